/*
 * Shows a bitmap fitted and centred in the view, lets the user place a crop shape over it, and
 * cuts that shape out as a new bitmap. onTouchEvent does one of several things: it moves or
 * resizes the shape through hitTest and resizeBy, draws or edits a freehand outline, or
 * pinch-zooms the image. After each change buildShapePath rebuilds the paths that onDraw paints.
 * selectionRect, center, radius and points hold the shared shape state, and limitRect bounds every
 * edit. fitImageToView must run before layoutShape, because layoutShape sizes the shape from
 * limitRect; getShapeBitmap maps the same state back into bitmap pixels.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Region.Op;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.note.R;
import com.melrolia.note.util.ToastUtil;

import java.util.ArrayList;

public class ShapeEditorView extends View {

	private final float strokeWidth = 3f;
	/**
	 * Freehand point rings are drawn at radius 15 for the selected point, 7 (15*7/15) for its two
	 * neighbours and 4 (15*4/15) for further points, each with a white inner circle of half that
	 * radius.
	 */
	private final float largeHandleRadius = 15f;
	private final float mediumHandleRadius = largeHandleRadius * 7f / 15f;
	private final float smallHandleRadius = largeHandleRadius * 4f / 15f;
	
	private Paint dashedPaint; //画虚线
	private Paint shapePaint; //画图形
	private Paint handlePaint; //画控件
    private Paint bitmapPaint; //画位图

	private Bitmap sourceBitmap; //原图
	private Bitmap handleBitmap; //控件位图
	private Matrix imageMatrix = null; //图片矩阵
	
	/**
	 * Set in onSizeChanged; a freehand point is grabbed within 4x this distance, and a new point
	 * is recorded after moving 2x this distance.
	 */
	private int handleSize = 0; //位图控件的大小
	/**
	 * Distance on each axis, in view pixels, within which a touch counts as grabbing a corner
	 * handle in hitTest.
	 */
	private int touchTolerance = 20; //点击时多余的事件容差
	/**
	 * Scale that fits the whole bitmap in the view; onDraw multiplies it by zoomScale, which pinch
	 * keeps within 0.5 to 3.
	 */
	private float baseScale = 1f;  //基础缩放
	private float zoomScale = 1f; //缩放系数，基于baseScale的倍数

	/**
	 * The visible part of the image: imageRect clipped to the view bounds. Every shape edit is
	 * clamped to it.
	 */
	private RectF limitRect = new RectF(); //限制矩形，位图填充在这个矩形中
	private RectF imageRect = new RectF(); //图片矩形，位图在这个矩形中
	private RectF selectionRect = new RectF(); //图形矩形，图形被包裹在这个矩形里

    private float lastPinchDistance = 0f;
	private float lastTouchX = 0f;
	private float lastTouchY = 0f;
	private float lastPointerCount = 0f;
	/**
	 * 0 = nothing grabbed, 1 = moving the shape, 2 = top-left corner, 3 = bottom-right corner, 4 =
	 * drawing a freehand outline, 5 = dragging one freehand point.
	 */
	private int touchMode = 0; //触点模式
	/**
	 * Only meaningful while touchMode is 5.
	 */
	private int selectedPointIndex = -1; //被选中的点在点集中的下标

    /**
     * For STAR, ten offsets from center, alternating outer and inner tips. For RANDOM, absolute
     * view coordinates, possibly ending with the first PointF appended a second time.
     */
    private ArrayList<PointF> points = new ArrayList<PointF>(); //点集
	private ShapeType shapeType = ShapeType.NONE; //图形种类
	/**
	 * Circle radius, or for STAR the reference length that scaleStarPoints scales the offsets
	 * against.
	 */
	private float radius = 0f;
	private PointF center = new PointF(); //中点

	private Path shapePath; //路径：图形路劲
	private Path guidePath; //路径：虚线矩形路经
	private Path handleOuterPath; //路径：选中点控件的外轮廓
	private Path handleInnerPath; //路径：选中点控件的内轮廓
	
    private int viewWidth = 0; //当前视图宽度
    private int viewHeight = 0; //当前视图高度
    /**
     * Alpha of the black layer drawn over everything outside the shape.
     */
    private int overlayAlpha = 0x7f; //覆盖通透度
    /**
     * Minimum shape width and height in view pixels for resizing; setShape also requires the
     * bitmap to be at least this size in pixels.
     */
    private int minShapeSize = 60; //最小图形尺寸
    private final float heartRatio = 1.25f; //心型宽长比
    private final float diamondRatio = 1.56f; //菱形宽长比
    private final float cornerRatio = 0.05f; //圆角比例
    /**
     * ROUNDRECT is stored as RECTANGLE with this flag set, so rectangle code paths check it for
     * corner rounding.
     */
    private boolean roundCorners = false;
	
	/**
	 * ROUNDRECT is only accepted by setShape and is never kept in shapeType.
	 */
	public enum ShapeType {
		NONE, RECTANGLE, STAR, HEART, RANDOM, CIRCLE, DIAMOND, ROUNDRECT;
	}
	
	public ShapeEditorView(Context context) {
		super(context);
		initView(context);
	}

	public ShapeEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ShapeEditorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Shared by all three constructors. It creates the paints and reusable paths once so onDraw
	 * allocates nothing per frame.
	 */
	private void initView(Context context) {
		imageMatrix = new Matrix();
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG); //一个画位图的画笔
		
		//初始化一个虚线画笔
		dashedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setColor(Color.GRAY);
		dashedPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 1));
		
		//初始化一个图形画笔
		shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		shapePaint.setStyle(Paint.Style.STROKE);
		shapePaint.setColor(Color.BLACK);
		shapePaint.setStrokeWidth(strokeWidth);
		shapePaint.setStrokeJoin(Paint.Join.ROUND);
		
		//初始化一个控件画笔
		handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		handlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		handlePaint.setColor(Color.GREEN);
		
		//初始化路径
		guidePath = new Path();
		shapePath = new Path();
		handleOuterPath = new Path();
		handleInnerPath = new Path();

		// The decoded resize-handle image is copied into a mutable bitmap and the decoded one
		// recycled; drawHandles draws the copy.
		Bitmap handleBitmap1 = BitmapFactory.decodeResource(context.getResources(),R.drawable.note_resize2);
        handleBitmap = handleBitmap1.copy(handleBitmap1.getConfig(), true);
        handleBitmap1.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// Integer division: a 1080x1920 view gives min(22, 40) = 22, so freehand points are
		// grabbed within 88 px and sampled every 44 px.
		handleSize = Math.min(viewWidth / 48, viewHeight / 48);
		
		//根据视图大小改变图片显示大小，并改变图形
		fitImageToView();
		layoutShape(shapeType, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing at all is drawn until an image is set.
		if (sourceBitmap != null) {
			canvas.save(); //保存画布
			// Rebuilt every frame from the current scales and imageRect, because getShapeBitmap
			// reuses the same matrix with a different transform.
			imageMatrix.reset();
			//画图正确的裁减位置
			imageMatrix.postScale(baseScale * zoomScale, baseScale * zoomScale); 
			imageMatrix.postTranslate(imageRect.left, imageRect.top); 
			//根据矩阵画位图
			canvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
			
			if (shapeType == ShapeType.NONE) {
				//如果类型是NONE，不画任何其他东西
				canvas.restore();
			} else {
				// The overlay goes first so the outline, guide and handles are painted on top of
				// the dimmed area.
				drawOverlay(canvas);
				// The dashed bounding box is shown only for shapes whose outline does not fill the
				// box itself.
				if (shapeType != ShapeType.RECTANGLE && shapeType != ShapeType.RANDOM) {
					canvas.drawPath(guidePath, dashedPaint);
				}
				canvas.drawPath(shapePath, shapePaint);
				// Freehand outlines show point rings instead of the two corner handle bitmaps.
				if (shapeType != ShapeType.RANDOM) {
					drawHandles(canvas);
				} else {
					canvas.drawPath(handleOuterPath, handlePaint);
					// handlePaint is shared, so it is switched to white for the inner circles,
					// which turns them into rings, and set back to green for the next frame.
					handlePaint.setColor(Color.WHITE);
					canvas.drawPath(handleInnerPath, handlePaint);
					handlePaint.setColor(Color.GREEN);
				}
				canvas.restore();
			}
		}
	}

	/**
	 * The DIFFERENCE clip limits the dark fill to the area outside shapePath; save and restore
	 * keep that clip from affecting the outline drawn afterwards.
	 */
	private void drawOverlay(Canvas canvas) {
		if (canvas != null) {
			canvas.save();
			//画覆盖层，将shapePath区域的覆盖透明化
			canvas.clipPath(shapePath, Region.Op.DIFFERENCE);
			canvas.drawARGB(overlayAlpha, 0, 0, 0);
			canvas.restore();
		}
	}

	/**
	 * The handles sit centred on the top-left and bottom-right corners, the same two corners
	 * hitTest maps to modes 2 and 3.
	 */
	private void drawHandles(Canvas canvas) {
		if (canvas != null && handleBitmap != null) {
			int hbw = handleBitmap.getWidth();
			int hbh = handleBitmap.getHeight();
			canvas.drawBitmap(handleBitmap, selectionRect.left - hbw / 2, selectionRect.top - hbh / 2, bitmapPaint);
			canvas.drawBitmap(handleBitmap, selectionRect.right - hbw / 2, selectionRect.bottom - hbh / 2, bitmapPaint);
		}
	}

	/**
	 * Only pointer 0's position is used for dragging. Returning true keeps the view receiving the
	 * rest of each gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();
		float x = event.getX(0), y = event.getY(0);
		
		// The action is compared unmasked, so the pointer case matches only when the pointer with
		// index 1 goes down.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//保证点击点需要在矩形框内
			if (shapeType == ShapeType.RANDOM) {
				// Touches outside the visible image are pulled onto its edge so outline points
				// never leave limitRect.
				x = Math.max(limitRect.left, Math.min(x, limitRect.right));
				y = Math.max(limitRect.top, Math.min(y, limitRect.bottom));
				// With no outline yet, the first touch becomes its first point and starts drawing
				// mode 4.
				if (points.size() == 0) { //如果当前没有点，直接在本机下方注册一个点
					points.add(new PointF(x, y));
					selectionRect.set(x, y, x, y);
					touchMode = 4;
					lastTouchX = x;
					lastTouchY = y;
					buildShapePath(shapeType);
					invalidate();
				} else { //如果当前有点，需要进行选点操作
					// Looks for an existing point within handleSize*4, with the first match in
					// list order winning. If none is hit, touchMode keeps the 0 left by the last
					// up, and the following moves change nothing.
					for (int i = 0; i < points.size(); i++) {
						float dx = points.get(i).x - x;
						float dy = points.get(i).y - y;
						if ((float) Math.sqrt(dx * dx + dy * dy) < handleSize << 2) {
							touchMode = 5;
							selectedPointIndex = i;
							lastTouchX = x;
							lastTouchY = y;
							buildShapePath(shapeType);
							invalidate();
							break;
						}
					}
				}
			} else {
				// Decides from the touch position whether this drag moves the shape or resizes it
				// from a corner.
				touchMode = hitTest(x, y);
				lastTouchX = x;
				lastTouchY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			//选点模式抬起：使末尾点与起始点重合
			if (shapeType == ShapeType.RANDOM && points.size() > 0) {
				if (!points.get(0).equals(points.get(points.size() - 1))) {
					points.add(points.get(0));
					buildShapePath(shapeType);
					invalidate();
				}
			}
			touchMode = 0; 
			break;
		// A second finger cancels any drag and throws away a freehand outline, because the gesture
		// becomes a pinch.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			//多点触控
            lastPinchDistance = getPinchDistance(event); 
			touchMode = 0;
			if (shapeType == ShapeType.RANDOM) {
				points.clear();
				buildShapePath(shapeType);
				invalidate();
			}
			lastTouchX = x;
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pointerCount == 2) {
                // Kept so the new image size can be derived from the old one by the ratio of the
                // new to the old zoom.
                float lastScale = zoomScale; 
				//缩放
                float oldWidth = imageRect.width(); 
                float oldHeight = imageRect.height(); 
				//捏合操作
                float newDistance = getPinchDistance(event); 
                // Per event the factor is held within 0.9 to 1.1. Fingers moving from 200 px to
                // 300 px apart give 1.5, which is cut to 1.1, so zoomScale goes from 1.0 to 1.1.
                float scaleFactor = newDistance / lastPinchDistance;
                //limit scaleFactor
                scaleFactor = Math.max(0.9f, Math.min(scaleFactor, 1.1f));
                //can zoom in to 3X and out to 0.5X
                zoomScale = Math.max(0.5f, Math.min(zoomScale * scaleFactor, 3));
                lastPinchDistance = newDistance;
                //modify image rect
                imageRect.set((viewWidth - oldWidth * zoomScale / lastScale) / 2f,
                        (viewHeight - oldHeight * zoomScale / lastScale) / 2f,
                        (viewWidth + oldWidth * zoomScale / lastScale) / 2f,
                        (viewHeight + oldHeight * zoomScale / lastScale) / 2f);
				//limited rect must be inside the view 
                limitRect.left = Math.max(0, Math.min(viewWidth, imageRect.left));
                limitRect.top = Math.max(0, Math.min(viewHeight, imageRect.top));
                limitRect.right = Math.max(0, Math.min(viewWidth, imageRect.right));
                limitRect.bottom = Math.max(0, Math.min(viewHeight, imageRect.bottom));
				//make sure limited rect contains shape rect
                if (!limitRect.contains(selectionRect)) {
                    // If the shape no longer fits, it is laid out again centred in the new
                    // limitRect. Star offsets are rescaled, and a freehand outline is cleared.
                    layoutShape(shapeType, false);
                }
				lastTouchX = x;
				lastTouchY = y;
			} else {
				if (shapeType == ShapeType.RANDOM) {
					x = Math.max(limitRect.left, Math.min(x, limitRect.right));
					y = Math.max(limitRect.top, Math.min(y, limitRect.bottom));
					// Ignores the first single-pointer move after a two-finger gesture, when
					// pointer 0 may suddenly refer to the other finger.
					if (pointerCount == 1 && lastPointerCount < 2) {
						float dx = x - lastTouchX;
						float dy = y - lastTouchY;
						// The dragged point moves by the finger delta, clamped to limitRect.
						// selectionRect only grows to include it and never shrinks.
						if (touchMode == 5) {
							PointF point = points.get(selectedPointIndex);
							point.x = Math.max(limitRect.left, Math.min(limitRect.right, dx + point.x));
							point.y = Math.max(limitRect.top, Math.min(limitRect.bottom, dy + point.y));
							selectionRect.left = Math.min(selectionRect.left, point.x);
							selectionRect.top = Math.min(selectionRect.top, point.y);
							selectionRect.right = Math.max(selectionRect.right, point.x);
							selectionRect.bottom = Math.max(selectionRect.bottom, point.y);
							lastTouchX = x;
							lastTouchY = y;
						} else if (touchMode == 4) {
							// lastTouch is updated only when a point is added, so spacing is
							// measured from the last recorded point rather than the previous
							// event.
							if ((float) Math.sqrt(dx * dx + dy * dy) > handleSize << 1) {
								points.add(new PointF(x, y));
								selectionRect.left = Math.min(selectionRect.left, x);
								selectionRect.top = Math.min(selectionRect.top, y);
								selectionRect.right = Math.max(selectionRect.right, x);
								selectionRect.bottom = Math.max(selectionRect.bottom, y);
								lastTouchX = x;
								lastTouchY = y;
							}
						}
					}
				} else {
					// Re-hit-tests while nothing is grabbed, so a drag that starts outside the
					// shape picks it up once the finger reaches it.
					if (touchMode == 0) {
						touchMode = hitTest(x, y);
					}
					resizeBy(x - lastTouchX, y - lastTouchY);
					lastTouchX = x;
					lastTouchY = y;
				}
				// Single-finger edits rebuild the paths here; a pinch rebuilds them only through
				// layoutShape when the shape had to be relaid out.
				buildShapePath(shapeType);
			}
			invalidate();
			break;
		}
		lastPointerCount = pointerCount;
		return true;
	}

	/**
	 * Applies a drag delta according to touchMode: 1 moves the shape, 2 resizes from the top-left
	 * corner keeping the bottom-right fixed, and 3 does the reverse. Each shape keeps its own
	 * proportions and stays within limitRect and minShapeSize.
	 */
	private void resizeBy(float dx, float dy) {
		//根据dx和dy以及不同的操作模式改变selectionRect的大小
		switch (touchMode) {
		// Moves without resizing; each axis is clamped on the side it moves toward. For example,
		// width 100, right 450, limit right 460 and dx 30 give right 460 and left 360.
		case 1:
			RectF oldRect = new RectF();
			oldRect.set(selectionRect);
			float selectionWidth = selectionRect.width(); 
			float selectionHeight = selectionRect.height(); 
			if (dx >= 0) {
				selectionRect.right += dx;
				selectionRect.right = Math.min(limitRect.right, selectionRect.right);
				selectionRect.left = selectionRect.right - selectionWidth;
			} else {
				selectionRect.left += dx;
				selectionRect.left = Math.max(limitRect.left, selectionRect.left);
				selectionRect.right = selectionRect.left + selectionWidth;
			}
			if (dy >= 0) {
				selectionRect.bottom += dy;
				selectionRect.bottom = Math.min(limitRect.bottom, selectionRect.bottom);
				selectionRect.top = selectionRect.bottom - selectionHeight;
			} else {
				selectionRect.top += dy;
				selectionRect.top = Math.max(limitRect.top, selectionRect.top);
				selectionRect.bottom = selectionRect.top + selectionHeight;
			}
			// center shifts by the real displacement after clamping, which moves star, circle and
			// diamond paths along; right and top deltas equal the horizontal and vertical shift
			// because the size is kept.
			center.x += selectionRect.right - oldRect.right;
			center.y += selectionRect.top - oldRect.top;
			break;
		case 2:
			switch (shapeType) {
			case RECTANGLE:
				// Keeps the rectangle at least minShapeSize wide and tall, then clamps the corner
				// into limitRect.
				selectionRect.left = Math.min(selectionRect.right - minShapeSize, selectionRect.left + dx);
				selectionRect.top = Math.min(selectionRect.bottom - minShapeSize, selectionRect.top + dy);
				selectionRect.left = Math.min(limitRect.right, Math.max(selectionRect.left, limitRect.left));
				selectionRect.top = Math.min(limitRect.bottom, Math.max(selectionRect.top, limitRect.top));
				break;
			case STAR:
				// The smaller of the two deltas drives a uniform resize. Dragging the top-left
				// corner outward (negative delta) gives radius - dx, which is larger.
				dx = Math.min(dx, dy);
                // Star width and height per unit of radius, measured from points 2 to 6 and 0 to
                // 4; they convert the pixel limits below into radius limits.
                float baseRatio0 = (points.get(2).x - points.get(6).x) / radius; 
                float baseRatio1 = (points.get(0).y - points.get(4).y) / radius; 
                // Lower bounds keep the star at least minShapeSize across; the upper bounds stop
                // the left and top edges, including stroke padding, from passing limitRect.
                dx = Math.max(minShapeSize / baseRatio0, radius - dx);
                dx = Math.max(minShapeSize / baseRatio1, dx);
                dx = Math.min((selectionRect.right - limitRect.left - 2 * strokeWidth) / baseRatio0, dx);
                dx = Math.min((selectionRect.bottom - limitRect.top - 2 * strokeWidth) / baseRatio1, dx);
				scaleStarPoints(dx);
				// Re-anchors the star so its right and bottom edges, with stroke padding, stay
				// where they were, then derives the new left and top.
				center.x = selectionRect.right - points.get(2).x - strokeWidth;
				center.y = selectionRect.bottom - points.get(0).y - strokeWidth;
				selectionRect.left = center.x + points.get(6).x - strokeWidth;
				selectionRect.top = center.y + points.get(4).y - strokeWidth;
				break;
			case CIRCLE:
				dx = Math.min(dx, dy);
                // minShapeSize / 2 is integer 30. With radius 100 and a delta of -10, the new
                // radius is 110 unless the left or top limit is closer.
                dx = Math.max(minShapeSize / 2, radius - dx);
                dx = Math.min((selectionRect.right - limitRect.left - 2 * strokeWidth) / 2, dx);
                dx = Math.min((selectionRect.bottom - limitRect.top - 2 * strokeWidth) / 2, dx);
                radius = dx;
				center.x = selectionRect.right - radius - strokeWidth;
				center.y = selectionRect.bottom - radius - strokeWidth;
				selectionRect.left = selectionRect.right - 2 * radius - 2 * strokeWidth;
				selectionRect.top = selectionRect.bottom - 2 * radius - 2 * strokeWidth;
				break;
			case HEART:
				dx = Math.min(dx, dy);
                // dy is reused as the largest allowed shrink, which keeps width and height above
                // minShapeSize. The next line gives the largest growth before limitRect is
                // reached.
                dy = Math.min(selectionRect.right - selectionRect.left - minShapeSize,
                        (selectionRect.bottom - selectionRect.top - minShapeSize) * heartRatio);
                dx = Math.max(dx, Math.max(limitRect.left - selectionRect.left, (limitRect.top - selectionRect.top) * heartRatio));
                dx = Math.min(dx, dy);
                // Left and top move in the ratio heartRatio to 1, so dx = -10 moves left by 10 and
                // top by 8, keeping the heart's proportions.
                selectionRect.left += dx;
                selectionRect.top += dx / heartRatio;
				center.x = (selectionRect.left + selectionRect.right) / 2f;
				center.y = (selectionRect.top + selectionRect.bottom) / 2f;
				break;
			case DIAMOND:
				dx = Math.min(dx, dy);
                dy = Math.min(selectionRect.right - selectionRect.left - minShapeSize,
                        (selectionRect.bottom - selectionRect.top - minShapeSize) * diamondRatio);
                // Same bounds as the heart, using the diamond's width-to-height ratio.
                dx = Math.max(dx, Math.max(limitRect.left - selectionRect.left, (limitRect.top - selectionRect.top) * diamondRatio));
                dx = Math.min(dx, dy);
                selectionRect.left += dx;
                selectionRect.top += dx / diamondRatio;
				center.x = (selectionRect.left + selectionRect.right) / 2f;
				center.y = (selectionRect.top + selectionRect.bottom) / 2f;
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (shapeType) {
			case RECTANGLE:
                // Keeps minShapeSize from the fixed top-left corner, then clamps the dragged
                // corner into limitRect.
                selectionRect.right = Math.max(selectionRect.left + minShapeSize, selectionRect.right + dx);
                selectionRect.bottom = Math.max(selectionRect.top + minShapeSize, selectionRect.bottom + dy);
				selectionRect.right = Math.max(limitRect.left, Math.min(selectionRect.right, limitRect.right));
				selectionRect.bottom = Math.max(limitRect.top, Math.min(selectionRect.bottom, limitRect.bottom));
				break;
			case STAR:
				dx = Math.min(dx, dy);
                float baseRatio0 = (points.get(2).x - points.get(6).x) / radius; 
                float baseRatio1 = (points.get(0).y - points.get(4).y) / radius; 
                // A positive delta grows the star here. It is bounded below by minShapeSize and
                // above by the room left to limitRect's right and bottom edges.
                dx = Math.max(minShapeSize / baseRatio0, dx + radius);
                dx = Math.min((limitRect.right - selectionRect.left - 2 * strokeWidth) / baseRatio0, dx);
                dx = Math.min((limitRect.bottom - selectionRect.top - 2 * strokeWidth) / baseRatio1, dx);
				scaleStarPoints(dx);
				// Re-anchors on the fixed left and top edges, then places the right and bottom
				// edges from the rescaled extreme points.
				center.x = selectionRect.left - points.get(6).x + strokeWidth;
				center.y = selectionRect.top - points.get(4).y + strokeWidth;
				selectionRect.right = center.x + points.get(2).x + strokeWidth;
				selectionRect.bottom = center.y + points.get(0).y + strokeWidth;
				break;
			case CIRCLE:
				dx = Math.min(dx, dy);
                // Grows the circle by the smaller delta, bounded below by radius 30 and above by
                // the room left to limitRect's right and bottom edges.
                dx = Math.max(minShapeSize / 2, radius + dx);
                dx = Math.min((limitRect.right - selectionRect.left - 2 * strokeWidth) / 2, dx);
                dx = Math.min((limitRect.bottom - selectionRect.top - 2 * strokeWidth) / 2, dx);
                radius = dx;
				center.x = selectionRect.left + radius + strokeWidth;
				center.y = selectionRect.top + radius + strokeWidth;
				selectionRect.right = selectionRect.left + 2 * radius + 2 * strokeWidth;
				selectionRect.bottom = selectionRect.top + 2 * radius + 2 * strokeWidth;
				break;
			case HEART:
				dx = Math.min(dx, dy);
                // Here dy caps growth at the room left to limitRect; the next bound allows
                // shrinking only until width and height reach minShapeSize.
                dy = Math.min(limitRect.right - selectionRect.right, (limitRect.bottom - selectionRect.bottom) * heartRatio);
                dx = Math.max(dx,
                        Math.max((selectionRect.left - selectionRect.right) + minShapeSize, ((selectionRect.top - selectionRect.bottom) + minShapeSize) * heartRatio));
                dx = Math.min(dx, dy);
                selectionRect.right += dx;
                selectionRect.bottom += dx / heartRatio;
				center.x = (selectionRect.left + selectionRect.right) / 2f;
				center.y = (selectionRect.top + selectionRect.bottom) / 2f;
				break;
			case DIAMOND:
				dx = Math.min(dx, dy);
                dy = Math.min(limitRect.right - selectionRect.right, (limitRect.bottom - selectionRect.bottom) * diamondRatio);
                dx = Math.max(dx,
                        Math.max((selectionRect.left - selectionRect.right) + minShapeSize, ((selectionRect.top - selectionRect.bottom) + minShapeSize) * diamondRatio));
                dx = Math.min(dx, dy);
                selectionRect.right += dx;
                selectionRect.bottom += dx / diamondRatio;
				center.x = (selectionRect.left + selectionRect.right) / 2f;
				center.y = (selectionRect.top + selectionRect.bottom) / 2f;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Multiplies every star offset by size / radius and stores size as the new radius. For
	 * example, radius 100 to 150 turns offset (40, -80) into (60, -120). For other types only
	 * radius changes.
	 */
	private void scaleStarPoints(float size) {
		float oldRadius = radius;
		radius = size;
		switch (shapeType) {
		case STAR:
			for (int i = 0; i < points.size(); i++) {
				points.get(i).x *= radius / oldRadius;
				points.get(i).y *= radius / oldRadius;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The top-left corner is checked first, then the bottom-right, then the inside of
	 * selectionRect. A touch at (left+5, top+5) gives 2; one inside away from both corners gives
	 * 1; anything outside gives 0.
	 */
	private int hitTest(float x, float y) {
        return Math.abs(x - selectionRect.left) < touchTolerance && Math.abs(y - selectionRect.top) < touchTolerance ? 2 :
            Math.abs(x - selectionRect.right) < touchTolerance && Math.abs(y - selectionRect.bottom) < touchTolerance ? 3 :
            x < selectionRect.left || x > selectionRect.right || y < selectionRect.top || y > selectionRect.bottom ? 0 : 1;
	}

	/**
	 * Expects at least two pointers in the event.
	 */
	private float getPinchDistance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
    //根据适应调整缩放比例
	private void fitImageToView() {
        if (sourceBitmap != null) {
            int bw = sourceBitmap.getWidth();
            int bh = sourceBitmap.getHeight();
            baseScale = Math.min(viewWidth * 1f / sourceBitmap.getWidth(), viewHeight * 1f / sourceBitmap.getHeight());
            limitRect.left = (viewWidth - bw * baseScale) / 2f;
            limitRect.right = (viewWidth + bw * baseScale) / 2f;
            limitRect.top = (viewHeight - bh * baseScale) / 2f;
            limitRect.bottom = (viewHeight + bh * baseScale) / 2f;
            imageRect.set(limitRect);
        }
    }

    //重置矩形框，并重建图形路径
	private void layoutShape(ShapeType type, boolean newLayout) {
		selectionRect.set(0f, 0f, 0f, 0f);
		if (newLayout) {
			points.clear();
		}
		boolean padForStroke = true;
		switch (type) {
		case RECTANGLE:
			// A rectangle half the size of limitRect in each direction, centred. Limit 1000x500 at
			// (0, 550) gives (250, 675, 750, 925); int shifts drop fractions.
			selectionRect.left = limitRect.left + ((int) limitRect.width() >> 2);
			selectionRect.top = limitRect.top + ((int) limitRect.height() >> 2);
			selectionRect.right = selectionRect.left + ((int) limitRect.width() >> 1);
			selectionRect.bottom = selectionRect.top + ((int) limitRect.height() >> 1);
			padForStroke = false;
			break;
		case STAR:
			center.x = (limitRect.left + limitRect.right) / 2f;
			center.y = (limitRect.top + limitRect.bottom) / 2f;
			// Even indexes are outer tips at angles 36+72i degrees and odd indexes inner tips at
			// 72+72i, with sine for x and cosine for y. That makes index 2 the rightmost, 6 the
			// leftmost, 4 the top and 0 the bottom, as read below.
			float smallRadius = Math.min((int) limitRect.width() >> 1, (int) limitRect.height() >> 1);
			if (points.size() > 0) {
				scaleStarPoints(smallRadius);
			} else {
                radius = smallRadius;
                for (int i = 0; i < 5; i++) { // five positions
                    PointF point0 = new PointF(
                            (float) (Math.sin(54.0 * (Math.PI / 180)) * radius * Math.sin((i * 72.0 + 36.0) * (Math.PI / 180))),
                            (float) (Math.sin(54.0 * (Math.PI / 180)) * radius * Math.cos((i * 72.0 + 36.0) * (Math.PI / 180))));
                    PointF point1 = new PointF(
                            (float) (Math.sin(14.0 * (Math.PI / 180)) / Math.sin(54.0 * (Math.PI / 180)) * radius * Math.sin((i * 72.0 + 72.0) * (Math.PI / 180))),
                            (float) (Math.sin(14.0 * (Math.PI / 180)) / Math.sin(54.0 * (Math.PI / 180)) * radius * Math.cos((i * 72.0 + 72.0) * (Math.PI / 180))));
					points.add(i * 2, point0);
					points.add(i * 2 + 1, point1);
				}
			}
			selectionRect.left = center.x + points.get(6).x;
			selectionRect.top = center.y + points.get(4).y;
			selectionRect.right = center.x + points.get(2).x;
			selectionRect.bottom = center.y + points.get(0).y;
			break;
		case CIRCLE:
			center.x = (limitRect.left + limitRect.right) / 2f;
			center.y = (limitRect.top + limitRect.bottom) / 2f;
			// The circle's radius is a quarter of limitRect's shorter side.
			radius = Math.min((int) limitRect.width() >> 2, (int) limitRect.height() >> 2);
			selectionRect.left = center.x - radius;
			selectionRect.top = center.y - radius;
			selectionRect.right = center.x + radius;
			selectionRect.bottom = center.y + radius;
			break;
		case HEART:
			center.x = (limitRect.left + limitRect.right) / 2f;
			center.y = (limitRect.top + limitRect.bottom) / 2f;
			// Height is half of limitRect's shorter side and width is heartRatio times that; limit
			// 1000x500 gives h = 250 and w = 312.5.
			float h = Math.min((int) limitRect.width() >> 1, (int) limitRect.height() >> 1), w = heartRatio * h;
			selectionRect.left = center.x - w / 2f;
			selectionRect.top = center.y - h / 2f;
			selectionRect.right = center.x + w / 2f;
			selectionRect.bottom = center.y + h / 2f;
			break;
		case DIAMOND:
			center.x = (limitRect.left + limitRect.right) / 2f;
			center.y = (limitRect.top + limitRect.bottom) / 2f;
			h = Math.min((int) limitRect.width() >> 1, (int) limitRect.height() >> 1);
			w = diamondRatio * h;
			selectionRect.left = center.x - w / 2f;
			selectionRect.top = center.y - h / 2f;
			selectionRect.right = center.x + w / 2f;
			selectionRect.bottom = center.y + h / 2f;
			break;
		case RANDOM:
			points.clear();
			padForStroke = false;
			break;
		}
		// Grows the box by the stroke width so the outline is drawn inside it; resizeBy's 2 *
		// strokeWidth terms account for this padding.
		if (padForStroke) {
			selectionRect.left -= strokeWidth;
			selectionRect.top -= strokeWidth;
			selectionRect.right += strokeWidth;
			selectionRect.bottom += strokeWidth;
		}
		buildShapePath(type);
	}

	/**
	 * Clears all four paths first so a stale outline or ring never remains. The dashed guide box
	 * is added only for star, circle, heart and diamond; RANDOM and unlisted types return early.
	 */
	private void buildShapePath(ShapeType type) {
		guidePath.reset();
		shapePath.reset();
		handleOuterPath.reset();
		handleInnerPath.reset();
		boolean addGuidePath = true;
		switch (type) {
		case RECTANGLE:
            if (roundCorners) {
                // Corner radius is 5% of the shorter side; getShapeBitmap uses the same rule so
                // the cut matches the preview.
                float corner = Math.min(selectionRect.width(), selectionRect.height()) * cornerRatio;
                shapePath.addRoundRect(selectionRect, corner, corner, Direction.CW);
            } else {
                shapePath.addRect(selectionRect, Direction.CW);
            }
			addGuidePath = false;
			break;
		case STAR:
			// Star points are offsets, so they are placed relative to center.
			shapePath.moveTo(center.x + points.get(0).x, center.y + points.get(0).y);
			for (int i = 1; i < points.size(); i++) {
				shapePath.lineTo(center.x + points.get(i).x, center.y + points.get(i).y);
			}
			shapePath.close();
			break;
		case CIRCLE:
			shapePath.addCircle(center.x, center.y, radius, Direction.CW);
			break;
		case HEART:
            // Two open cubic curves run from a point a quarter down the top centre to the bottom
            // centre, one bulging right and one left, to form the heart.
            float w = selectionRect.width(),
                    h = selectionRect.height();
			PointF pointA = new PointF(selectionRect.left, selectionRect.top);
			PointF pointB = new PointF(pointA.x + w / 2f, pointA.y + h / 4f);
			PointF pointC = new PointF(pointA.x + w / 2f, pointA.y + h);
			shapePath.moveTo(pointB.x, pointB.y);
			shapePath.cubicTo(pointB.x + w / 6f, pointB.y - h / FloatMath.sqrt(3f), pointB.x + w, pointB.y, pointC.x, pointC.y);
			shapePath.moveTo(pointB.x, pointB.y);
			shapePath.cubicTo(pointB.x - w / 6f, pointB.y - h / FloatMath.sqrt(3f), pointB.x - w, pointB.y, pointC.x, pointC.y);
			break;
		case DIAMOND:
            float dw = selectionRect.width(),
                    dh = selectionRect.height();
			// Bottom tip, two side points 3/10 of the height from the top, and two top corners at
			// 11/50 and 39/50 of the width; getShapeBitmap uses the same fractions.
			PointF pointD = new PointF(center.x, center.y + dh / 2f);
			PointF pointE = new PointF(center.x + dw / 2f, center.y - dh / 5f);
			PointF pointF = new PointF(center.x - dw / 2f, center.y - dh / 5f);
			PointF pointG = new PointF(center.x + dw * 7f / 25f, center.y - dh / 2f);
			PointF pointH = new PointF(center.x - dw * 7f / 25f, center.y - dh / 2f);
			shapePath.moveTo(pointD.x, pointD.y);
			shapePath.lineTo(pointF.x, pointF.y);
			shapePath.lineTo(pointH.x, pointH.y);
			shapePath.lineTo(pointG.x, pointG.y);
			shapePath.lineTo(pointE.x, pointE.y);
			shapePath.close();
			break;
		case RANDOM:
			int count = points.size();
			if (count > 0) {
				// The path is not closed with close(); closing comes from the point appended on
				// ACTION_UP.
				shapePath.moveTo(points.get(0).x, points.get(0).y);
				for (int i = 1; i < count; i++) {
					shapePath.lineTo(points.get(i).x, points.get(i).y);
				}
				// Rings are shown only while a point is being dragged. Indexes wrap modulo count,
				// so neighbours of the first point include the last.
				if (touchMode == 5) {
					handleOuterPath.addCircle(points.get(selectedPointIndex).x,
							points.get(selectedPointIndex).y, largeHandleRadius, Direction.CW);
					handleInnerPath.addCircle(points.get(selectedPointIndex).x,
							points.get(selectedPointIndex).y, largeHandleRadius / 2f, Direction.CW);
					if (count >= 3) {
						handleOuterPath.addCircle(points.get((selectedPointIndex + 1) % count).x,
								points.get((selectedPointIndex + 1) % count).y, mediumHandleRadius, Direction.CW);
						handleInnerPath.addCircle(points.get((selectedPointIndex + 1) % count).x,
								points.get((selectedPointIndex + 1) % count).y, mediumHandleRadius / 2f, Direction.CW);
						handleOuterPath.addCircle(points.get((selectedPointIndex - 1 + count) % count).x,
								points.get((selectedPointIndex - 1 + count) % count).y, mediumHandleRadius, Direction.CW);
						handleInnerPath.addCircle(points.get((selectedPointIndex - 1 + count) % count).x,
								points.get((selectedPointIndex - 1 + count) % count).y, mediumHandleRadius / 2f, Direction.CW);
						// Outlines of more than 16 points also get small rings on the 7 points
						// beyond each neighbour.
						if (count > 16) {
							for (int i = 2; i <= 8; i++) {
								handleOuterPath.addCircle(points.get((selectedPointIndex + i) % count).x,
										points.get((selectedPointIndex + i) % count).y, smallHandleRadius, Direction.CW);
								handleInnerPath.addCircle(points.get((selectedPointIndex + i) % count).x,
										points.get((selectedPointIndex + i) % count).y, smallHandleRadius / 2f, Direction.CW);
								handleOuterPath.addCircle(points.get((selectedPointIndex - i + count) % count).x, 
										points.get((selectedPointIndex - i + count) % count).y, smallHandleRadius, Direction.CW);
								handleInnerPath.addCircle(points.get((selectedPointIndex - i + count) % count).x, 
										points.get((selectedPointIndex - i + count) % count).y, smallHandleRadius / 2f, Direction.CW);
							}
						}
					}
				}
			}
			return;
		default:
			return;
		}
		if (addGuidePath) {
			guidePath.addRect(selectionRect, Direction.CW);
		}
	}

	/**
	 * Refits the new bitmap and lays out the current shape type from scratch, discarding any
	 * edits.
	 */
	public void setImageResource(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
		fitImageToView();
		layoutShape(shapeType, true);
		invalidate();
	}
	
    //设置显示形式
	public boolean setShape(ShapeType type) {
		boolean success = true;
		
		//首先判空且图形大于最小图形大小
		if (sourceBitmap == null ||
			sourceBitmap.getWidth() < minShapeSize || 
			sourceBitmap.getHeight() < minShapeSize) {
            success = false; 
			ToastUtil.showToast(getContext(), R.string.note_cant_crop_image);
		} else { //不为空
			//如果不是同一种类型才能进行操作
			if (shapeType != type || shapeType == ShapeType.RECTANGLE && roundCorners) {
				if (type == ShapeType.ROUNDRECT) {
					shapeType = ShapeType.RECTANGLE;
					roundCorners = true;
				} else {
					shapeType = type;
					roundCorners = false;
				}
				layoutShape(shapeType, true);
				invalidate();
			}
		}
		
		return success;
	}
	
	/**
	 * Removes the shape and undoes any zoom, restoring the fitted image bounds used by
	 * fitImageToView.
	 */
	public void clearShape() {
		shapeType = ShapeType.NONE;
		points.clear();
		guidePath.reset();
		shapePath.reset();
		handleOuterPath.reset();
		handleInnerPath.reset();		
		if (sourceBitmap != null) {
			zoomScale = 1.0f;
			int bw = sourceBitmap.getWidth();
			int bh = sourceBitmap.getHeight();
			imageRect.set(
					(viewWidth - bw * baseScale) / 2f,
					(viewHeight - bh * baseScale) / 2f,
					(viewWidth + bw * baseScale) / 2f,
					(viewHeight + bh * baseScale) / 2f);
			limitRect.set(imageRect);
		}
		invalidate();
	}
	
	/**
	 * Cuts the shape out of the source bitmap into a new ARGB bitmap sized to selectionRect, with
	 * transparent pixels outside the shape. It expects an image to have been set.
	 */
	public Bitmap getShapeBitmap() {
		Path shapePathBmp = new Path();
		RectF imageRectBmp = new RectF();
		RectF selectionRectBmp = new RectF();
		// View coordinates become bitmap units by dividing by baseScale only. With baseScale 0.5
		// and imageRect top 550, selection (250, 675) maps to (500, 1350) and the image top to
		// 1100.
		imageRectBmp.left = imageRect.left / baseScale; 
		imageRectBmp.top = imageRect.top / baseScale; 
		imageRectBmp.right = imageRectBmp.left + sourceBitmap.getWidth() * zoomScale; 
		imageRectBmp.bottom = imageRectBmp.top + sourceBitmap.getHeight() * zoomScale; 
		selectionRectBmp.left = selectionRect.left / baseScale; 
		selectionRectBmp.top = selectionRect.top / baseScale; 
		selectionRectBmp.right = selectionRect.right / baseScale; 
		selectionRectBmp.bottom = selectionRect.bottom / baseScale; 
		
		Bitmap result = null;
		
		// With a zero-area selection the source bitmap itself is returned, not a copy.
		if (selectionRectBmp.width() * selectionRectBmp.height() == 0) {
			result = sourceBitmap;
		} else {
			// Output size is the selection size in bitmap units, truncated to whole pixels.
			result = Bitmap.createBitmap((int) selectionRectBmp.width(), (int) selectionRectBmp.height(), Config.ARGB_8888);
			Canvas resultCanvas = new Canvas(result);
			resultCanvas.drawColor(Color.TRANSPARENT);
			
			switch (shapeType) {
			case RECTANGLE:
				//画矩形
				RectF theRect = new RectF(0f, 0f, selectionRectBmp.width(), selectionRectBmp.height());
                //判断是否是一个圆角矩形框
                if (roundCorners) {
                    float corner = Math.min(theRect.width(), theRect.height()) * cornerRatio;
                    shapePathBmp.addRoundRect(theRect, corner, corner, Direction.CW);
                } else {
                    shapePathBmp.addRect(theRect, Direction.CW);
                }
				// REPLACE makes the shape the only drawable area, so the later drawBitmap fills
				// just the shape and the rest stays transparent.
				resultCanvas.clipPath(shapePathBmp, Op.REPLACE);
				break;
			case STAR:
				// Star offsets are added to center, scaled into bitmap units, then shifted so the
				// selection's top-left becomes the origin.
				shapePathBmp.moveTo((center.x + points.get(0).x) / baseScale - selectionRectBmp.left, (center.y + points.get(0).y) / baseScale - selectionRectBmp.top);
                //画五角星
				for (int i = 1; i < points.size(); i++) {
					PointF point = points.get(i);
					shapePathBmp.lineTo((center.x + point.x) / baseScale - selectionRectBmp.left, (center.y + point.y) / baseScale - selectionRectBmp.top);
				}
				shapePathBmp.close();
				resultCanvas.clipPath(shapePathBmp, Op.REPLACE);
				break;
			case CIRCLE:
				//画圆形
				shapePathBmp.addCircle(center.x / baseScale - selectionRectBmp.left, center.y / baseScale - selectionRectBmp.top, radius / baseScale, Direction.CW);
				resultCanvas.clipPath(shapePathBmp, Op.REPLACE);
				break;
			case HEART:
				//画心形图
                float heartW = selectionRectBmp.width(),
                        heartH = selectionRectBmp.height();
				PointF pointA = new PointF(0f, 0f);
				PointF pointB = new PointF(pointA.x + heartW / 2f, pointA.y + heartH / 4f);
				PointF pointC = new PointF(pointA.x + heartW / 2f, pointA.y + heartH);
				shapePathBmp.moveTo(pointB.x, pointB.y);
				shapePathBmp.cubicTo(pointB.x + heartW / 6f, pointB.y - heartH / FloatMath.sqrt(3f), pointB.x + heartW, pointB.y, pointC.x, pointC.y);
				shapePathBmp.moveTo(pointB.x, pointB.y);
				shapePathBmp.cubicTo(pointB.x - heartW / 6f, pointB.y - heartH / FloatMath.sqrt(3f), pointB.x - heartW, pointB.y, pointC.x, pointC.y);
				resultCanvas.clipPath(shapePathBmp, Op.REPLACE);
				break;
			case DIAMOND:
                float diamondW = selectionRectBmp.width(),
                        diamondH = selectionRectBmp.height();
				//画菱形
				PointF pointD = new PointF(diamondW / 2f, diamondH);
				PointF pointE = new PointF(diamondW, diamondH * 3f / 10f);

				PointF pointF = new PointF(0f, diamondH * 3f / 10f);
				PointF pointG = new PointF(diamondW * 39f / 50f, 0f);
				PointF pointH = new PointF(diamondW * 11f / 50f, 0f);
				shapePathBmp.moveTo(pointD.x, pointD.y);
				shapePathBmp.lineTo(pointF.x, pointF.y);
				shapePathBmp.lineTo(pointH.x, pointH.y);
				shapePathBmp.lineTo(pointG.x, pointG.y);
				shapePathBmp.lineTo(pointE.x, pointE.y);
				shapePathBmp.close();
				resultCanvas.clipPath(shapePathBmp, Op.REPLACE);
				break;
			case RANDOM:
				//画自动生成图形
				if (points.size() > 0) {
					shapePathBmp.reset();
					shapePathBmp.moveTo(points.get(0).x / baseScale - selectionRectBmp.left, points.get(0).y / baseScale - selectionRectBmp.top);
					for (int i = 1; i < points.size(); i++) {
						PointF point = points.get(i);
						shapePathBmp.lineTo(point.x / baseScale - selectionRectBmp.left, point.y / baseScale - selectionRectBmp.top);
					}
					resultCanvas.clipPath(shapePathBmp, Op.REPLACE);
				}
			// RANDOM falls through into default, which only breaks.
			default:
				break;
			}
			imageMatrix.reset();
			// The scale works out to zoomScale on both axes. In the example above, the translation
			// is (0-500, 1100-1350) = (-500, -250), so bitmap pixel (500, 250) lands at the output
			// origin.
			imageMatrix.postScale(imageRectBmp.width() * 1f / sourceBitmap.getWidth(), imageRectBmp.height() * 1f / sourceBitmap.getHeight());
			imageMatrix.postTranslate(imageRectBmp.left - selectionRectBmp.left, imageRectBmp.top - selectionRectBmp.top);
			resultCanvas.drawBitmap(sourceBitmap, imageMatrix, bitmapPaint);
		}
		
		return result;
	}
	
}
