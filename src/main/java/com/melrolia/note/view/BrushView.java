/*
 * Implements a finger-drawing layer. Touch input becomes smoothed strokes drawn into an offscreen
 * contentBitmap, and onDraw copies that bitmap to the screen. Four pen types, 0 to 3, and an
 * eraser share one strokePaint. Type 0 is drawn piece by piece, types 1 and 2 are previewed and
 * written once on lift, and type 3 stamps a small bitmap along Bézier curves. Each finished stroke
 * goes with a copy of the paint and the page index to the application's note cache. Recorded
 * actions come back through addAction or drawOnBack and are replayed by replayAction, while blank
 * and opCount feed isBlank and hasUnsavedChanges.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.util.ActionCallback;
import com.melrolia.note.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class BrushView extends View {

    /**
     * Sample before the last one. Pen type 0 starts each restarted segment at the midpoint of this
     * and the last sample.
     */
    private float prevX;//前一个点x
    private float prevY;//前一个点y
    private float lastX;//现在的点x
    private float lastY;//现在的点y
    /**
     * End of the last stamped curve for pen 3. It is the start of the next Bézier in smoothSegment
     * and of gap filling in stampAlong, and it only moves when a segment was actually stamped.
     */
    private float lastMidX;//曲线平滑中所用
    private float lastMidY;
    //数据处理相关
    private List<Path> pathHistory;//path历史记录
    /**
     * Each entry is {x, y, width} for one pen-3 stamp, intermediate gap stamps included. A
     * stroke's entries are copied into its undo record.
     */
    private List<Float[]> stampHistory;//印章记录点
    /**
     * Counts committed strokes and counted replays since the last getBitmap. undo decrements it.
     */
    private int opCount;
    //绘图相关
    private Canvas drawCanvas;//后台canvas
    /**
     * Back layer. restoreFrom and resetCanvas draw it over the restored content, and drawOnBack
     * writes replayed actions into it.
     */
    private Bitmap backBitmap;
    /**
     * Holds every committed stroke. drawCanvas targets it except while drawOnBack has it pointed
     * at backBitmap.
     */
    private Bitmap contentBitmap;
    private Bitmap brushStamp;//画笔印章
    private Bitmap sourceBitmap;//背景图
    //画笔相关
    private Paint strokePaint;//笔的画笔
    private Paint bitmapPaint;//笔记的画笔
    private Path currentPath;
    private float scale;
    private float brushWidth;
    private float eraserWidth;
    private int penType;
    private int color;
    /**
     * 94 out of 255, or about 37% opacity, applied to highlighter strokes.
     */
    private final int highlighterAlpha = 94;
    private boolean eraserEnabled;
    private ActionCallback contentChangeListener;
    //状态判断相关
    private boolean blank;//是否空白
    private boolean editable;
    private boolean drawing;//是否绘画中
    /**
     * Set by clear(true) and reset by the next committed stroke. It alone makes hasUnsavedChanges
     * true even when opCount is 0.
     */
    private boolean cleared;
    private boolean showEraserCursor;//锁定是否显示橡皮擦指针
    private float cursorX, cursorY;

    public BrushView(Context context) {
        this(context, null);
    }

    public BrushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        blank = true;
        eraserWidth = 20;
        eraserEnabled = false;
        editable = true;
        drawing = false;
        cleared = false;
        scale = 1;//屏幕分辨率缩放参数
        init();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        if (!editable) {
            // remove cursor immediate when editable -> not editable
            showEraserCursor = false;
        }
    }

    public void setOnContentChange(ActionCallback listener) {
        contentChangeListener = listener;
    }

    /**
     * Public, so a repeat call replaces the histories and the current path. The paint defaults to
     * black at width 12, and setPenType(0) then adds the blur.
     */
    public void init() {
    	pathHistory = new ArrayList<Path>();
        stampHistory = new ArrayList<Float[]>();

        currentPath = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        color = Color.BLACK;
        brushWidth = 12;
        strokePaint.setStrokeWidth(brushWidth * scale);
        strokePaint.setColor(color);

        setPenType(0);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 尺寸改变时回调，这里创建画布
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmaps are created only for the first non-zero size, so later size changes keep the
        // original dimensions. A source image set before layout is drawn here.
        if (contentBitmap == null && w > 0 && h > 0) {
            // create drawCanvas and bitmap
            contentBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            backBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawCanvas = new Canvas(contentBitmap);
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                // draw the source bitmap to drawCanvas
                drawCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // clear default(backgroud) color
        canvas.drawColor(Color.TRANSPARENT);
        if (contentBitmap != null) {
            canvas.drawBitmap(contentBitmap, 0, 0, bitmapPaint);
        }
        // draw current path
        if (!eraserEnabled
                && penType != 0
                && penType != 3) {
            // Only pen types 1 and 2, without the eraser, are previewed from currentPath. Pen 0
            // and eraser strokes are already on the bitmap, and pen 3 shows only its stamps.
            canvas.drawPath(currentPath, strokePaint);
        }
        if (showEraserCursor)
            drawEraserCursor(canvas, cursorX, cursorY);
    }

    public void setSourceBitmap(Bitmap bitmap) {
        // A null bitmap is ignored. Without a canvas yet, onSizeChanged draws the image later.
        // blank turns false without scanning pixels.
        if (bitmap != null) {
            sourceBitmap = bitmap;
            if (drawCanvas != null && sourceBitmap != null) {
                drawCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            }
            blank = false;
        }
    }

    private void drawEraserCursor(Canvas canvas, float cursorX, float cursorY) {
        Paint eraserCursorPaint = new Paint();
        eraserCursorPaint.setAntiAlias(true);
        eraserCursorPaint.setDither(true);
        eraserCursorPaint.setStyle(Paint.Style.STROKE);
        // The outline is one pixel times scale. The radius is half of eraserWidth, so a width of
        // 20 draws a circle 20 across.
        eraserCursorPaint.setStrokeWidth(1 * this.scale);
        canvas.drawCircle(cursorX, cursorY, eraserWidth / 2, eraserCursorPaint);
    }

    // trigger by onTouch event.ACTION_DOWN, for touch/press
    private void startStroke(float x, float y) {
        // drawing stays false until the first move, except where a point is drawn at once below,
        // so that a tap with no move is still recorded in endStroke.
        drawing = false;
        // reset path
        currentPath.reset(); 
        currentPath.moveTo(x, y);
        // draw one point
        // for fountain pen, should move first until touch move
        if (penType != 3
                && penType != 1
                && penType != 0) {
            // After the checks only pen type 2 gets here, with or without the eraser, so only that
            // pen leaves a dot on touch-down and commits a tap with no move.
            drawCanvas.drawPoint(x, y, strokePaint);
            // As in continueStroke, an erase on a blank canvas records nothing.
            drawing = !(isBlank() && eraserEnabled);
        }
        // init points
        lastX = x;
        lastY = y;
        // All anchors start at the touch point, so the first curve and the first gap fill both
        // begin there.
        lastMidX = x;
        lastMidY = y;
        prevX = x;
        prevY = y;
        // need to set focus(to get key down or somethings)
        requestFocus();
        // A colour or width change or a replay may have recycled the stamp, so it is rebuilt from
        // the current paint.
        if (penType == 3 && brushStamp == null) {
            buildBrushStamp(strokePaint, brushWidth * scale);
        }
    }

    // trigger by onTouch event.ACTION_MOVE, for touch_move
    private void continueStroke(float x, float y) {
        // drawing stays false, so endStroke records nothing for an erase over a blank canvas.
        if (isBlank() && eraserEnabled) {
            // blank canvas + eraser, nothing to process
            return;
        }
        if (eraserEnabled || penType != 3) {
            // The last sample is the control point and the midpoint of the last and new samples is
            // the end, so consecutive curves join at midpoints. Example: last (10,10) and new
            // (20,30) give control (10,10) and end (15,20).
            currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            // draw the new path include current/new point
            if (eraserEnabled) {
                // The eraser redraws its whole growing path on every move. Pens 1 and 2 are not
                // written here, so a translucent stroke is composited only once, in endStroke.
                drawCanvas.drawPath(currentPath, strokePaint);
            } else if (penType == 0) {
                // avoid the line-overlap(it has color) by transparent draw
                drawCanvas.drawPath(currentPath, strokePaint);

                // init new path include current point
                Path tempPath = new Path(currentPath);
                // Each move saves a copy of what was just drawn as one history entry. It then
                // restarts the path at the midpoint of the previous two samples, with only the
                // newest curve, so the next draw covers the latest two curves rather than the
                // whole stroke.
                pathHistory.add(tempPath);
                currentPath.reset();
                currentPath.moveTo((prevX + lastX) / 2,
                        (prevY + lastY) / 2);
                currentPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
            }
            prevX = lastX;
            prevY = lastY;
            lastX = x;
            lastY = y;
            drawing = true;
        } else {
            // The width is cast to int first. Example: 12 times a scale of 1.5 gives 18.
            smoothSegment(x, y, (int) (brushWidth * scale));
            drawing = true;
            lastX = x;
            lastY = y;
        }
    }

    // trigger by onTouch event.ACTION_UP, for release/move_out
    private void endStroke(float x, float y) {
        if (drawing) {
    		// The path ends at the last sample, and the lift coordinates are not added for
    		// path-based pens.
    		currentPath.lineTo(lastX, lastY);
    		if (!eraserEnabled
    	            && penType == 3) {
                // The final stamp goes at the lift point and also fills any gap back to
                // lastMidX/Y.
                stampAlong(drawCanvas, strokePaint, x, y, (int) (brushWidth * scale), true, false);
            } else {
                drawCanvas.drawPath(currentPath, strokePaint);
            }
            lastX = x;
            lastY = y;
            if (contentChangeListener != null)
                contentChangeListener.onAction();

            // The path is copied because currentPath is reset below.
            Path tempPath = new Path(currentPath);
            if (!eraserEnabled && penType == 0) {
                pathHistory.add(tempPath);
            }
            // The view's context must be a NoteViewEditorActivity, otherwise this cast throws. The
            // index ties the action to the current page.
            int index = ((NoteViewEditorActivity) mContext).getCurrentIndex();
            Object data;
            // The eraser and pens 1 and 2 store one Path, pen 3 stores a copy of its stamp list,
            // and pen 0 stores a copy of its segment list. The lists are copied because both
            // histories are cleared next. The paint is copied so later setter calls do not change
            // the record, and replayAction tells the three shapes apart by type.
            if (eraserEnabled || penType != 0) {
                if (eraserEnabled || penType != 3) {
                    data = tempPath;
                } else {
                    data = new ArrayList<Float[]>(stampHistory);
                }
            } else {
                data = new ArrayList<Path>(pathHistory);
            }
            NotesApplication.getInstance().createNoteCache(false, null, null).perform(ActionType.NOTE_BRUSH_DRAW,
                    data, new Paint(strokePaint), index);

            opCount++;

            // clear
            pathHistory.clear();
            stampHistory.clear();
            // clear current path
            currentPath.reset();

            blank = false;
            cleared = false;

            drawing = false;
            // for eraser, if contentBitmap is empty, then blank is true
            if (eraserEnabled) {
                // Only erasing can empty the bitmap again, so the full pixel scan is paid only
                // here.
                blank = isBitmapEmpty();
            }
        }
    }

    /**
     * After this contentBitmap is null, so onTouchEvent returns at once.
     */
    public void release() {
        recycleStamp();
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (backBitmap != null) {
            backBitmap.recycle();
            backBitmap = null;
        }
        if (contentBitmap != null) {
            contentBitmap.recycle();
            contentBitmap = null;
        }
        if (pathHistory != null) {
            pathHistory.clear();
            pathHistory = null;
        }
        if (stampHistory != null) {
            stampHistory.clear();
            stampHistory = null;
        }
    }

    private boolean isParentZooming() {
        if (getParent().getParent() instanceof EditLayout) {
            EditLayout editLayout = (EditLayout) (getParent()
                    .getParent());
            return editLayout.isZooming();
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while not editable or while the grandparent EditLayout is zooming leaves
        // the event to other views. Returning true before the bitmap exists still consumes the
        // gesture.
        if (!editable)
            return false;

        if (isParentZooming())
            return false;

        if (contentBitmap == null)
            return true;

        float x = event.getX();
        float y = event.getY();

        // Coordinates are clamped to the view. Example: x = -5 becomes 0, and x = width + 3
        // becomes width.
        if (x < 0)
            x = 0;
        if (y < 0)
            y = 0;
        if (x > getWidth())
            x = getWidth();
        if (y > getHeight())
            y = getHeight();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (eraserEnabled) {
                    showEraserCursor = true;
                    cursorX = x;
                    cursorY = y;
                }
                startStroke(x, y);
                postInvalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                cursorX = x;
                cursorY = y;
                // currentPath is reset when each stroke ends, so moves after a lift are ignored
                // until the next touch-down.
                if (currentPath != null && !currentPath.isEmpty()) {
                    continueStroke(x, y);
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cursorX = x;
                cursorY = y;
                // CANCEL is handled like a lift, so a cancelled stroke is still committed and the
                // cursor is hidden.
                showEraserCursor = false;

                if (currentPath != null && !currentPath.isEmpty()) {
                    endStroke(x, y);
                }
                postInvalidate();
                break;
        }
        return true;
    }

    public void hideCursor() {
        showEraserCursor = false;
    }

    /**
     * Pairs recorded stroke data with the paint it was drawn with.
     */
    class DrawAction {
        //journal: the Path/List<Path>, or ArrayList<Float[]> for StampPath
        Object data;
        Paint paint;
        public DrawAction(Object data, Paint paint) {
            this.data = data;
            this.paint = paint;
        }
    }

    private void replayAction(DrawAction action){
        Object data = action.data;
        Paint paint = action.paint;
        // An ArrayList whose first element is a Path is pen 0's segment list, any other list is
        // stamp points, and anything else is a single Path.
        if(data instanceof ArrayList){
            if(((List<?>)data).get(0) instanceof Path){
                @SuppressWarnings("unchecked")
                List<Path> list = (List<Path>)data;
                for(Path p : list){
                    drawCanvas.drawPath(p, paint);
                }
            }else {
                @SuppressWarnings("unchecked")
                List<Float[]> points = (List<Float[]>)data;
                // The stamp is rebuilt from the recorded paint at the first point's width. Each
                // point is drawn without history or gap filling because the recorded points
                // already include the gap stamps.
                buildBrushStamp(paint, points.get(0)[2]);
                for (Float[] point : points) {
                    stampAlong(drawCanvas, paint, point[0], point[1], point[2], false, true);
                }
            }
        }else {
            drawCanvas.drawPath((Path) data, paint);
        }
        //for clear and eraser, we need check whether the contentBitmap is empty
        if(paint.getXfermode() != null || blank){
            // A non-null xfermode means an eraser paint, which may have emptied the bitmap.
            blank = isBitmapEmpty();
        }
        // Recycling forces the next live pen-3 stroke to rebuild its stamp from strokePaint
        // instead of the replayed paint.
        recycleStamp();
    }

    /** 
     * Replays an action; when reloading data it is not counted as a new operation. */
    public void addAction(Object path, Paint paint, boolean reloadData){
        // During a reload the replay is neither counted nor rescanned here, and only
        // replayActions's own check updates blank.
        replayAction(new DrawAction(path, paint));
        invalidate();
        if(!reloadData){
            opCount++;
            blank = isBitmapEmpty();
        }
        if(contentChangeListener != null){
            contentChangeListener.onAction();
        }
    }

    public void restoreFrom(Bitmap bitmap) {
        if (contentBitmap != null && !contentBitmap.isRecycled()) {
            // clear the items of contentBitmap.canvas
            // when you use canvas.drawBitmap(bitmap, 0, 0, null),
            // if the bitmap is transparent, the effect (draw on canvas)
            // is very different in the first time and the second time
            // so we need clear the canvas before draw operation, to meet
            // our desired(is always what or how we see in the first time)
            contentBitmap.eraseColor(Color.TRANSPARENT);
        }
        if (drawCanvas != null) {
            // The given bitmap goes first and the back layer is drawn over it.
            if (bitmap != null && !bitmap.isRecycled())
                drawCanvas.drawBitmap(bitmap, 0, 0, null);
            if (backBitmap != null && !backBitmap.isRecycled())
                drawCanvas.drawBitmap(backBitmap, 0, 0, null);
        }
        invalidate();
    }

    public void undo() {
        opCount--;
        blank = isBitmapEmpty();
    }

    public void drawOnBack(Object path, Paint paint, int index) {
        // drawCanvas is pointed at the back layer, the action is replayed there only when its
        // index is the page on screen, and then the canvas is pointed back so live strokes land in
        // contentBitmap.
        drawCanvas.setBitmap(backBitmap);
        DrawAction action = new DrawAction(path, paint);
        int screenIndex = ((NoteViewEditorActivity) mContext).getCurrentIndex();
        Log.d("nsjnsjloog","BrushView drawOnBack drawOnBack index=" + index + ",screenIndex=" + screenIndex);
        if (screenIndex == index) {
            replayAction(action);
        }
        drawCanvas.setBitmap(contentBitmap);
    }

    public void clearBackBuffer() {
        if (backBitmap != null && !backBitmap.isRecycled()) {
            backBitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    private void resetCanvas(boolean includeBackground) {
        // clear the contentBitmap
        if (contentBitmap != null && !contentBitmap.isRecycled()) {
            contentBitmap.eraseColor(Color.TRANSPARENT);
        }
        // bitmap and canvas are packaged together, so we reset the canvas in between
        if (drawCanvas != null && includeBackground) {
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                drawCanvas.drawBitmap(sourceBitmap, 0, 0, null);
            }
            if (backBitmap != null && !backBitmap.isRecycled())
                drawCanvas.drawBitmap(backBitmap, 0, 0, null);
        }
        invalidate();
    }

    public void clear(boolean record) {
        // With false, only contentBitmap is erased, and neither the source image nor the back
        // layer is redrawn.
        resetCanvas(false);
        blank = true;
        if (record) {
            cleared = true;

            // record the change, so we can undo the change
            int index = ((NoteViewEditorActivity) mContext).getCurrentIndex();
            // A NOTE_BRUSH_CLEAR entry with the page index goes to the note cache so the clear can
            // be undone.
            NotesApplication.getInstance().createNoteCache(false, null, null).perform(ActionType.NOTE_BRUSH_CLEAR, index);
        }
    }

    /**
     * Set your favorite color
     */
    public void setColor(int color) {
        this.color = color;
        // Paint.setColor also sets alpha from the colour, so the highlighter alpha is reapplied
        // afterwards. The stamp is recycled so pen 3 picks up the new colour.
        strokePaint.setColor(this.color);
        if (penType == 1) {
            strokePaint.setAlpha(highlighterAlpha);
        }
        recycleStamp();
    }

    public int getColor() {
        return this.color;
    }

    public void setWidth(float width) {
        brushWidth = width;

        // The fountain pen keeps its 1 px stroke. Its width comes from the stamp size.
        // The eraser keeps its own width.
        if (penType != 3 && !eraserEnabled)
            strokePaint.setStrokeWidth(width * scale);
        recycleStamp();
    }

    public float getBrushWidth() {
        return brushWidth;
    }

    public void setEarserWidth(float width) {
        eraserWidth = width;
        if (eraserEnabled)
            strokePaint.setStrokeWidth(width * scale);
    }

    public float getEraserWidth() {
        return eraserWidth;
    }

    public void setEarser(boolean enable) {
        eraserEnabled = enable;
        // The previous mode and alpha are cleared first, so both branches start from an opaque
        // paint with no blend mode.
        strokePaint.setXfermode(null);
        strokePaint.setAlpha(0xFF);
        if (enable) {
            strokePaint.setMaskFilter(null);
            strokePaint.setStrokeCap(Paint.Cap.ROUND);
            strokePaint.setStrokeWidth(eraserWidth * scale);
            // DST_OUT turns the canvas transparent wherever the stroke paints, so erasing removes
            // pixels instead of painting a colour.
            Xfermode eraseMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
            strokePaint.setXfermode(eraseMode);
        } else {
            strokePaint.setColor(color);
            strokePaint.setStrokeWidth(brushWidth * scale);
            // This reapplies the pen's blur, cap, alpha and width, including the one-pixel width
            // for pen 3.
            setPenType(penType);
        }
    }

    public boolean getEraserEnable() {
        return eraserEnabled;
    }

    /**
     * Values other than 0 to 3 leave penType unchanged but still reset the blur, alpha and width.
     */
    public void setPenType(int penType) {
        strokePaint.setMaskFilter(null);
        strokePaint.setAlpha(0xFF);
        strokePaint.setStrokeWidth(brushWidth * scale);
        switch (penType) {
            case 0: //铅笔
                this.penType = 0;
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                strokePaint.setMaskFilter(new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL));
                break;
            case 1://荧光笔
                this.penType = 1;
                strokePaint.setStrokeCap(Paint.Cap.SQUARE);
                strokePaint.setAlpha(highlighterAlpha);
                break;
            case 2://单线笔
                this.penType = 2;
                strokePaint.setStrokeCap(Paint.Cap.ROUND);
                break;
            case 3: //钢笔
                this.penType = 3;
                strokePaint.setStrokeWidth(1 * scale);
        }
    }

    public int getPenType() {
        return penType;
    }


    private void recycleStamp() {
        if (brushStamp != null && !brushStamp.isRecycled()) {
            brushStamp.recycle();
            brushStamp = null;
        }
    }

    private void buildBrushStamp(Paint paint, float brushWidth) {
        // The stamp is a square twice the width on each side, and the points are scaled by width/8
        // and shifted by width around its centre. The int cast comes before doubling, so 12.7
        // gives 24 by 24.
        brushStamp = Bitmap.createBitmap((int)brushWidth * 2, (int)brushWidth * 2,
                                         Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(brushStamp);
        for (int i = 0; i < CommonUtils.points.length; i++) {
            canvas.drawPoint(
                CommonUtils.points[i][0] * brushWidth / 8 + brushWidth,
                CommonUtils.points[i][1] * brushWidth / 8 + brushWidth, paint);
        }
    }

    private void stampAlong(Canvas canvas, Paint paint,
                            float x, float y, float brushWidth, boolean addHisotry,
                            boolean disableProcess) {
        // Live strokes record their stamps, and replays pass false. disableProcess is true for gap
        // and replay stamps so filling never recurses.
        if (addHisotry) {
            stampHistory.add(new Float[] { x, y, brushWidth });
        }
        // build the stamp if it is missing
        if (brushStamp == null) {
            buildBrushStamp(strokePaint, this.brushWidth * scale);
        }
        // Offsetting by the width centres the 2w-wide stamp on (x, y).
        canvas.drawBitmap(brushStamp, x - brushWidth, y - brushWidth, null);
        if (!disableProcess) {
            // Gap fill example: a width of 10 and a distance of 35 give round(3.5) = 4, so stamps
            // are added at 1/4, 2/4 and 3/4 of the way from lastMid to the point.
            int count = Math.round(distance(x, y, lastMidX, lastMidY) / brushWidth);
            if (count > 1) {
                for (int j = 1; j < count; j++) {
                    float midx =
                        (x - lastMidX) / count * j + lastMidX;
                    float midy =
                        (y - lastMidY) / count * j + lastMidY;
                    stampAlong(drawCanvas, strokePaint, midx, midy, (int) (this.brushWidth * scale),
                               true, true);
                }
            }
        }
    }

    private void smoothSegment(float curX, float curY, float brushWidth) {
        // Example: a width of 12 and a distance of 50 from lastMid give round(4.17) = 4, so stamps
        // go at t = 0.25, 0.5, 0.75 and 1, with at most 20 per move. When the count is 1 or less
        // nothing is drawn and lastMid stays put, so short moves build up until a segment is long
        // enough.
        int count = Math.round(distance(curX, curY, lastMidX, lastMidY) / brushWidth);
        if (count > 1) {
            if (count > 20)
                count = 20;
            for (float j = 1; j <= count; j++) {
                float midx = quadBezier(lastMidX, lastX, (lastX + curX) / 2,
                                        j / count);
                float midy = quadBezier(lastMidY, lastY, (lastY + curY) / 2,
                                        j / count);
                stampAlong(drawCanvas, strokePaint, midx, midy, (int) (this.brushWidth * scale), true, true);
            }
            lastMidX = (lastX + curX) / 2;
            lastMidY = (lastY + curY) / 2;
        }
    }

    private float quadBezier(float start, float ctrl, float end, float t) {
        // At t = 0 this gives start and at t = 1 it gives end. At t = 0.5 it gives 0.25·start +
        // 0.5·ctrl + 0.25·end.
        return (1 - t) * (1 - t) * start + 2 * t *
            (1 - t) * ctrl + t * t * end;
    }

    private float distance(float x, float y, float x2, float y2) {
        return (float)Math.abs(Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2)));
    }

    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        // A blank view returns null.
        if (!isBlank()) {
            try {
                bitmap =
                    Bitmap.createBitmap(getWidth(), getHeight(),
                                        Bitmap.Config.ARGB_8888);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
                try {
                    // If a full-size bitmap cannot be made, a 100 by 100 RGB_565 one is tried,
                    // then 1 by 1, so a non-blank view always returns a bitmap.
                    bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
                } catch (Exception | OutOfMemoryError e2) {
                    e.printStackTrace();
                }

            }
            if (bitmap == null) {
                Log.e("BrushView", "shit! OutOfMemoryError, can do nothing about it...");
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            }
            Canvas cvs = new Canvas(bitmap);
            // draw renders the whole view, including its background, the onDraw preview and any
            // visible eraser cursor.
            draw(cvs);
            // After a snapshot only later strokes, or a recorded clear, count as unsaved.
            opCount = 0;
        }
        return bitmap;
    }

    public boolean isBlank() {
        return blank;
    }

    private boolean isBitmapEmpty() {
        int width = contentBitmap.getWidth();
        int height = contentBitmap.getHeight();
        // This allocates one int per pixel. Example: 1080 by 1920 is 2,073,600 ints, about 8.3 MB
        // per scan.
        int[] pixels = new int[width * height];
        contentBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < width * height; i++) {
            // Color.TRANSPARENT is 0, so any pixel with a non-zero channel counts as content.
            if (pixels[i] != Color.TRANSPARENT)
                return false;
        }
        return true;
    }

    public boolean hasUnsavedChanges() {
        // A recorded clear or any counted operation since the last getBitmap counts as unsaved.
        return cleared || opCount > 0;
    }

    public boolean isDrawing() {
        return drawing;
    }

    public void setScale(float scale) {
        // This does not change the current paint; the new scale applies when widths or pen type
        // are set next.
        this.scale = scale;
    }
}
