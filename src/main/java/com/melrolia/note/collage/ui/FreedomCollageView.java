/*
 * Draws collage pictures in a free layout and lets the user rearrange them by touch. Each
 * CollageItem carries a bitmap and a matrix, and its id is its z-order: 0 is the bottom and
 * itemCount - 1 the top. onDraw paints the background colour, then every item in ascending id. On
 * touch down, hitTest finds the topmost picture under the finger and raises it to the top. One
 * finger then drags it, and a second finger scales and rotates it around the two fingers'
 * midpoint, always starting from a matrix snapshot taken when the gesture began. replacePicture
 * swaps one item's bitmap while keeping its centre.
 */
package com.melrolia.note.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;

public class FreedomCollageView extends View {

    /**
     * Array order is what replacePicture indexes; z-order is held separately in each item's id.
     */
    private CollageItem[] items;
    private CollageItem selectedItem;
    /**
     * Ids are expected to run from 0 to itemCount - 1 exactly once each, because hitTest and
     * onTouchEvent look up every one of them.
     */
    private int itemCount;
    private Bitmap backgroundBitmap;
    private int backgroundColor = Color.GRAY;

    /**
     * Becomes 1 once a gesture moves more than 2 px or a second finger lands, and is cleared on
     * the next touch down. Callers read it through getLongClick.
     */
    int longClickState = 0;
    /**
     * Index of the item picked by the last touch down, or -1 when the touch missed every picture.
     */
    int longClickIndex = -1;
    boolean pressed;
    private boolean dragging;
    Canvas canvas = new Canvas();

    /**
     * 0 means no gesture, 1 a one-finger drag and 2 a two-finger scale and rotate.
     */
    private int touchMode;
    private float downX = 0;
    private float downY = 0;
    private Matrix currentMatrix = new Matrix();
    /**
     * Snapshot of the item's matrix at gesture start; each move rebuilds from it, so offsets are
     * never added twice.
     */
    private Matrix savedMatrix = new Matrix();
    private PointF midPoint = new PointF();

    private float baseScale = 1.0f;
    private float startSpread = 1.0f;
    private float startAngle = 0.0f;
    Context context;
    private NotesApplication app;

    private int viewWidth;
    private int viewHeight;

    public int getUse_W() {
        return this.viewWidth;
    };

    public int getUse_H() {
        return this.viewHeight;
    };

    public FreedomCollageView(Context context) {
        super(context);
        this.context = context;
        app = (NotesApplication) context.getApplicationContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The view is sized from the screen rather than its parent. For example, 1080 x 1920 gives
        // 960 x 1344 (88.9% of the width, 70% of the height).
        this.viewWidth = (int) (dm.widthPixels * 0.889);
        this.viewHeight = (int) (dm.heightPixels * 0.7);
    }

    public FreedomCollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        app = (NotesApplication) context.getApplicationContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.viewWidth = (int) (dm.widthPixels * 0.889);
        this.viewHeight = (int) (dm.heightPixels * 0.7);
    }

    public FreedomCollageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        app = (NotesApplication) context.getApplicationContext();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.viewWidth = (int) (dm.widthPixels * 0.889);
        this.viewHeight = (int) (dm.heightPixels * 0.7);
    }

    public void setCanvasColor(int color) {
        backgroundColor = color;
        invalidate();
    }

    public int getLongClick() {
        return longClickState;
    }

    public int getLongClickId() {
        return longClickIndex;
    }

    public void setLongClickId(CollageItem item) {
        longClickIndex = item == null ? -1 : item.getIndex();
    }

    public void replacePicture(String path, int id) {
        // Here id is an array position, not a z-order; out-of-range ids change nothing but still
        // trigger a redraw.
        if (items != null && items.length >= id + 1) {
            CollageItem colItem = items[id];
            Bitmap bmp = CollageUtils.loadScaledBitmap(context, path, colItem);
            if (bmp != null) {
                // keep the picture centred where the old one was
                Point oldCenter = centerOf(colItem);
                colItem.setBitmap(bmp);
                Point newCenter = centerOf(colItem);
                // Shift by the difference between the centres so the new bitmap's centre lands
                // where the old one was.
                colItem.matrix.postTranslate(oldCenter.x - newCenter.x, oldCenter.y - newCenter.y);
                normalizeOrientation(colItem);
            }
        }
        invalidate();
    }

    public void setPictures(Context context) {
        // If no items are produced, itemCount keeps its earlier value.
        items = CollageUtils.createLayoutItems(context, app.getCollageBitmaps());

        if (null != items) {
            this.itemCount = items.length;
        }
        // Called from CollageEditorActivity's loader thread.
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size always comes from the screen-based size, whatever the parent allows.
        setMeasuredDimension(this.viewWidth, this.viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);

        // Drawing in ascending id puts higher z-order pictures on top. This loop reuses
        // selectedItem, so after a draw it refers to the topmost item.
        for (int index = 0; index < this.itemCount; index++) {
            selectedItem = findItemByZOrder(index);
            if (selectedItem != null) {

                canvas.save();
                // Draw edited layout.
                canvas.drawBitmap(selectedItem.getBitmap(), selectedItem.matrix, null);
                // Set previous canvas layout.
                canvas.restore();

            }
        }
    }

    private void setBackGroundImage(int index) {
        switch (index) {
            case 0:
                backgroundBitmap = BitmapFactory.decodeStream(getResources().openRawResource(
                        R.drawable.template_travel_01));
                break;

            default:
                break;
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // 手Touch到屏幕时
            case MotionEvent.ACTION_DOWN: {
                if (longClickState == 1) {// 当前为长按拖动Item状态，重置长按标志
                    longClickState = 0;
                }

                // hitTest also reorders ids, so a hit item is already at the top by the time it is
                // fetched below.
                pressed = hitTest(event);
                if (!pressed) {
                    this.setLongClickId(null);
                    break;
                } else {
                    // 先touch，再拖动
                    touchMode = 1;
                    downX = event.getX();
                    downY = event.getY();

                    // 找到拖动的Bitmap对象，给selectedItem
                    selectedItem = findItemByZOrder(itemCount - 1);
                    this.setLongClickId(selectedItem);
                    currentMatrix = selectedItem.getMatrix();
                    savedMatrix.set(currentMatrix);
                    break;
                }
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP: {
                dragging = false;
                touchMode = 0;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Moving more than 2 px on either axis from the down point counts as a drag.
                if (Math.abs(event.getX() - downX) > 2 || Math.abs(event.getY() - downY) > 2) {
                    longClickState = 1;// 长按标志
                }

                if (touchMode == 1) {
                    currentMatrix.set(savedMatrix);
                    // The translation is the total offset from the down point. For example, down
                    // at (100,100) and now at (130,90) gives (30,-10) on top of the snapshot.
                    currentMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    selectedItem.matrix.set(currentMatrix);
                    invalidate();
                    break;
                } else if (touchMode == 2) {
                    // Both values are relative to the pinch start: fingers going from 200 px to
                    // 300 px apart give scale 1.5, and the angle is the change in the line between
                    // the fingers, in degrees.
                    float scale = spanOf(event) / startSpread;
                    float angle = angleOf(event) - startAngle;
                    currentMatrix.set(savedMatrix);
                    currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    currentMatrix.postRotate(angle, midPoint.x, midPoint.y);
                    selectedItem.matrix.set(currentMatrix);
                    invalidate();
                    break;
                }
                break;
            }

            // 多点touch
            case MotionEvent.ACTION_POINTER_DOWN: {
                longClickState = 1;// 长按结束标志
                // A pinch starts only if the first finger hit a picture. The midpoint is fixed
                // here and does not follow the fingers afterwards.
                if (pressed) {
                    touchMode = 2;
                    startSpread = spanOf(event);
                    startAngle = angleOf(event);
                    selectedItem = findItemByZOrder(itemCount - 1);
                    midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    currentMatrix = selectedItem.getMatrix();
                    savedMatrix.set(currentMatrix);
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Direction of the line from pointer 0 to pointer 1, in degrees from -180 to 180, as atan2
     * returns.
     */
    private float angleOf(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Straight-line distance between the first two pointers.
     */
    private float spanOf(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x + y * y));
    }

    // test whether the touch point falls within the region in an picture
    // 测试正在被拖动的图片对应的像素区域是否falls那个正在被TouchDown的bitmap区域内
    private boolean hitTest(MotionEvent event) {
        int found = -1;
        float x = event.getX();
        float y = event.getY();
        // Scanning from bottom to top and keeping the last hit makes the topmost picture under the
        // point win.
        for (int i = 0; i < itemCount; i++) {
            CollageItem now = findItemByZOrder(i);
            if (containsPoint(now.getBitmap(), now.matrix, x, y)) {
                found = i;
            }
        }

        if (found != -1) {
            // move the touched item to the top of the z-order
            CollageItem item = findItemByZOrder(found);
            // Every item above the hit one drops one place and the hit one goes to the top. For
            // example, with ids 0 to 3 and a hit on 1, ids 2 and 3 become 1 and 2, and the hit
            // item becomes 3.
            for (int i = 0; i < itemCount; i++) {
                CollageItem now = findItemByZOrder(i);
                if (now.getId() > item.getId()) {
                    now.id--;
                }
            }
            item.id = itemCount - 1;
        }
        return found != -1;
    }

    private Point centerOf(CollageItem item) {

        // 图片拖动后的图片location，这里需要模板中图片的长和宽
        float[] values = new float[9];
        float w = (float) item.getBitmap().getWidth();
        float h = (float) item.getBitmap().getHeight();
        item.matrix.getValues(values);

        float mx0 = values[Matrix.MTRANS_X];
        float my0 = values[Matrix.MTRANS_Y];
        float mx1 = values[Matrix.MSCALE_X] * w + values[Matrix.MTRANS_X];
        float my1 = values[Matrix.MSKEW_Y] * w + values[Matrix.MTRANS_Y];
        float mx2 = values[Matrix.MSKEW_X] * h + values[Matrix.MTRANS_X];
        float my2 = values[Matrix.MSCALE_Y] * h + values[Matrix.MTRANS_Y];
        float mx3 = values[Matrix.MSCALE_X] * w + values[Matrix.MSKEW_X] * h + values[Matrix.MTRANS_X];
        float my3 = values[Matrix.MSKEW_Y] * w + values[Matrix.MSCALE_Y] * h + values[Matrix.MTRANS_Y];

        float mx;
        float my;
        // This compares squared distances from point 0 and keeps whichever of points 2 and 3 is
        // farther, normally the opposite corner 3.
        if ((mx0 - mx2) * (mx0 - mx2) + (my0 - my2) * (my0 - my2) - (mx0 - mx3) * (mx0 - mx3) < (my0 - my3) * (my0 - my3)) {
            mx = mx3;
            my = my3;
        } else {
            mx = mx2;
            my = my2;
        }
        // The cast applies to the sum before halving, so a sum of 301.6 becomes 301 and then 150.
        return new Point((int) (mx + mx0) / 2, (int) (my + my0) / 2);
    }

    private void normalizeOrientation(CollageItem item) {
        // 图片拖动后的图片location，这里需要模板中图片的长和宽
        float[] values = new float[9];
        float w = (float) item.getBitmap().getWidth();
        float h = (float) item.getBitmap().getHeight();
        item.matrix.getValues(values);

        float mx0 = values[Matrix.MTRANS_X];
        float my0 = values[Matrix.MTRANS_Y];
        float mx1 = values[Matrix.MSCALE_X] * w + values[Matrix.MTRANS_X];
        float my1 = values[Matrix.MSKEW_Y] * w + values[Matrix.MTRANS_Y];
        float mx2 = values[Matrix.MSKEW_X] * h + values[Matrix.MTRANS_X];
        float my2 = values[Matrix.MSCALE_Y] * h + values[Matrix.MTRANS_Y];
        float mx3 = values[Matrix.MSCALE_X] * w + values[Matrix.MSKEW_X] * h + values[Matrix.MTRANS_X];
        float my3 = values[Matrix.MSKEW_Y] * w + values[Matrix.MSCALE_Y] * h + values[Matrix.MTRANS_Y];

        float mx;
        float my;
        if ((mx0 - mx2) * (mx0 - mx2) + (my0 - my2) * (my0 - my2) - (mx0 - mx3) * (mx0 - mx3) < (my0 - my3) * (my0 - my3)) {
            mx = mx3;
            my = my3;
        } else {
            mx = mx2;
            my = my2;
        }

        // Same centre as in centerOf, used as the pivot for the quarter turn below.
        Point center = new Point((int) (mx + mx0) / 2, (int) (my + my0) / 2);
        // A rotation flag of 0 with a landscape bitmap turns it 90° and sets the flag to 1. A
        // nonzero flag with a portrait bitmap turns it back and clears the flag. A square bitmap
        // is never turned.
        if (item.getRotation() == 0) {
            if (w > h) {
                item.matrix.postRotate(90, center.x, center.y);
                item.setRotation(1);
            }
        } else {
            if (w < h) {
                item.matrix.postRotate(-90, center.x, center.y);
                item.setRotation(0);
            }
        }

    }

    private boolean containsPoint(Bitmap bmp, Matrix adjustMatrix, float px, float py) {
        final float m[] = new float[9];

        // 图片拖动后的图片location，这里需要模板中图片的长和宽
        float w = (float) bmp.getWidth();
        float h = (float) bmp.getHeight();
        adjustMatrix.getValues(m);
        float x0 = m[Matrix.MTRANS_X];
        float y0 = m[Matrix.MTRANS_Y];
        float x1 = m[Matrix.MSCALE_X] * w + m[Matrix.MTRANS_X];
        float y1 = m[Matrix.MSKEW_Y] * w + m[Matrix.MTRANS_Y];
        float x2 = m[Matrix.MSKEW_X] * h + m[Matrix.MTRANS_X];
        float y2 = m[Matrix.MSCALE_Y] * h + m[Matrix.MTRANS_Y];
        float x3 = m[Matrix.MSCALE_X] * w + m[Matrix.MSKEW_X] * h + m[Matrix.MTRANS_X];
        float y3 = m[Matrix.MSKEW_Y] * w + m[Matrix.MSCALE_Y] * h + m[Matrix.MTRANS_Y];

        float x, y;
        // The corner farther from point 0 is put third in the outline, so the four-sided path runs
        // around the picture without crossing itself.
        if ((x0 - x2) * (x0 - x2) + (y0 - y2) * (y0 - y2) - (x0 - x3) * (x0 - x3) < (y0 - y3) * (y0 - y3)) {
            x = x2;
            y = y2;
            x2 = x3;
            y2 = y3;
        } else {
            x = x3;
            y = y3;
        }

        Path outline = new Path();
        outline.moveTo(x0, y0);
        outline.lineTo(x1, y1);
        outline.lineTo(x2, y2);
        outline.lineTo(x, y);
        outline.close();

        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        Region region = new Region();
        // The path is clipped to its own bounds to form a region. The touch point is truncated to
        // whole pixels before testing.
        region.setPath(outline, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) px, (int) py);
    }

    /**
     * Linear search by z-order id that returns null when no item has it. items must already be
     * set.
     */
    private CollageItem findItemByZOrder(int i) {
        for (CollageItem item : items) {
            if (item.getId() == i) {
                return item;
            }
        }
        return null;
    }
}
