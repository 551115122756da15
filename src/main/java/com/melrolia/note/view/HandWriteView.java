/*
 * Captures finger strokes as freehand ink and hands them to a listener in batches. Each touch
 * sequence builds a smoothed Path that onDraw paints live; when the finger lifts, the path is
 * drawn into an off-screen bitmap and its points are recorded as a StrokePath. Lifting schedules a
 * delayed dispatch, and touching again within that delay cancels it, so quick successive strokes
 * collect into one batch that DoodleListener receives before it is erased. StrokePath and
 * DoodleData turn recorded strokes into a text form and back, and rebuild Path objects from them.
 * A single tap, detected by GestureListener, moves the editor cursor instead of inking.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.note.NoteViewEditorActivity;

import fih.android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HandWriteView extends View {

	private final String tag = "HandWriteView";

	/**
	 * Milliseconds to wait after a stroke ends before the batch is dispatched and cleared; a new
	 * ACTION_DOWN inside this window cancels the pending dispatch.
	 */
	private final int dispatchDelay = 400;

	private boolean editable = true;

	private Context context;

	/**
	 * 画布
	 */
	private Bitmap bitmap;
	/**
	 * 画笔
	 */
	private Paint paint;

	/**
	 * 画一笔的路径
	 */
	private Path path;

	/**
	 * 当前笔上个点x坐标
	 */
	private float lastX;
	/**
	 * 当前笔上个点y坐标
	 */
	private float lastY;

	/**
	 * 当前所有的笔迹记录
	 */
	private List<StrokePath> paths;
	/**
	 * 当前笔迹记录
	 */
	private StrokePath currentPath;

	/**
	 * 关联的文本编辑框
	 */
	private TextView linkTextView;
	/**
	 * 手写数据空白建议颜色
	 */
	private int blankColor;

	private DoodleListener listener;
	/**
	 * tapHandled is set by the gesture listener when a touch was taken as a single tap, so the
	 * ACTION_UP branch skips finishing and dispatching. Besides double taps, doubleTapped is also
	 * set by any movement of 4 pixels or more, which stops onSingleTapUp from treating a drag as a
	 * tap; reset clears it.
	 */
	private boolean tapHandled = false;
	private boolean doubleTapped = false;

	private int paintColor = android.graphics.Color.BLACK;
	private int paintWidth = 12;
	private int hWriteFontSize = 28;

	private boolean bold = false;
	private boolean underline = false;
	private boolean italic = false;

	private Handler handler;
	private Runnable dispatchRunnable;

	private Canvas canvas;
	
	private GestureDetector gestureDetector;

	public HandWriteView(Context context, AttributeSet set) {
		super(context, set);
		path = new Path();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(paintWidth);
		paint.setColor(paintColor);
		// Must match the colour the bitmap is erased to in reset, since isBlank treats only pixels
		// equal to it as empty.
		blankColor = android.graphics.Color.TRANSPARENT;
		handler = new Handler();
		this.context = context;
		paths = new ArrayList<StrokePath>();
		// Runs dispatchDelay ms after the last lift: delivers the batch, then wipes paths, bitmap
		// and live path.
		dispatchRunnable = new Runnable() {
			@Override
			public void run() {
				dispatchPaths();
				reset();
			}
		};
		gestureDetector = new GestureDetector(this.context, new GestureListener(this.context) );
	}

	public void setLinkTextView(TextView view) {
		this.linkTextView = view;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setListener(DoodleListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Finished strokes live in the bitmap; the stroke still under the finger exists only in
		// path and is drawn over it.
		if (bitmap != null && !bitmap.isRecycled()) {
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}
		if (!path.isEmpty())
			canvas.drawPath(path, paint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The backing bitmap is created once, at the first non-zero size, and is not resized on
		// later size changes; canvas draws into it from finishPath.
		if (bitmap == null) {
			if (w > 0 && h > 0) {
				try {
					bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError e) {
				}
				canvas = new Canvas(bitmap);
			}
		}

	}

	private void startPath(float x, float y) {
		path.reset();
		path.moveTo(x, y);
		// This tiny diagonal segment makes a tap without movement non-empty, so the tap still
		// leaves a visible dot and passes the isEmpty check on ACTION_UP.
		path.lineTo(x + 3, y + 3);

		// A fresh StrokePath per stroke; earlier strokes are kept as copies in paths.
		currentPath = new StrokePath();
		currentPath.setStart(x, y);

		lastX = x;
		lastY = y;
	}

	private void extendPath(float x, float y) {
		float dx = Math.abs(x - lastX);
		float dy = Math.abs(y - lastY);

		// Moves under 4 pixels on both axes are dropped. Example: with the last point at (10,10),
		// an event at (12,13) is ignored; an event at (15,11) gives dx 5, adds a quadratic curve
		// with control (10,10) ending at the midpoint (12.5,10.5), and (15,11) becomes the new
		// last point.
		if (dx >= 4 || dy >= 4) {
			// Any accepted movement marks the stroke as a drag, so onSingleTapUp will not move the
			// cursor.
			doubleTapped = true;
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			if (currentPath != null)
				currentPath.addPoint(x, y);

			lastX = x;
			lastY = y;
		}
	}

	private void finishPath() {
		// Closes the curve to the last accepted point, which the midpoint curves stop short of.
		path.lineTo(lastX, lastY);
		if (currentPath != null) {
			currentPath.setEnd(lastX, lastY);
			// A copy is stored because currentPath.clear() below empties its points list; the copy
			// gets its own list of points but shares the start and end arrays.
			paths.add(new StrokePath(currentPath));
			currentPath.clear();
		}
		// Draws the stroke into the bitmap and empties the live path so onDraw does not paint it
		// twice.
		canvas.drawPath(path, paint);
		path.reset();
	}

	private void dispatchPaths() {
		Bitmap doodle = getDoodleBitmap();
		// Nothing is delivered if every pixel of the bitmap still equals blankColor. The same list
		// object that reset clears right afterwards is passed, so a listener that keeps it must
		// copy it during the callback.
		if (doodle != null && !isBlank(doodle) && listener != null) {
			listener.onPathsChanged(paths);
		}
	}

	private Bitmap getDoodleBitmap() {
		return bitmap;
	}

	private boolean isBlank(Bitmap bitmap) {
		boolean flag = false;
		if (bitmap != null) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			// Reads every pixel into one array and stops at the first non-blank one; for a
			// 1080x1920 view that is 2,073,600 ints, about 8 MB.
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			flag = true;
			for (int p : pixels) {
				if (p != blankColor) {
					flag = false;
					break;
				}
			}
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		// Returning false outside the edit state lets the touch go to other views; isEditing
		// requires the grandparent to be an EditLayout whose state is 3.
		if (!editable || !isEditing()) {
			return ret;
		}
		ret = true;
		
		// Fed before the switch so that on ACTION_UP, onSingleTapUp can already have set
		// tapHandled and reset the view before the UP branch runs.
		gestureDetector.onTouchEvent(event);

		float x = event.getX();
		float y = event.getY();
		
		// Points are clamped into 0..width and 0..height so strokes stay on the bitmap; for
		// example x = -5 becomes 0.
		if(x < 0){
			x = 0;
		}
		
		if(y < 0){
			y = 0;
		}
		
		if(x > getWidth()){
			x = getWidth();
		}
		
		if(y > getHeight()){
			y = getHeight();
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (null != linkTextView) {
				// The linked text cursor is hidden while inking and shown again in reset.
				linkTextView.setCursorVisible(false);
			}

			tapHandled = false;
			// Cancelling the pending dispatch keeps the previous strokes in paths and in the
			// bitmap, so this stroke joins the same batch.
			handler.removeCallbacks(dispatchRunnable);

			startPath(x, y);

			postInvalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			extendPath(x, y);
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!tapHandled) {
				if (!path.isEmpty()) {
					finishPath();
					postInvalidate();
				}
				// Each lift restarts the 400 ms window, and the listener is told at once that a
				// stroke ended.
				handler.postDelayed(dispatchRunnable, dispatchDelay);
				listener.onStrokeFinished();
			}
			break;
		}

		return ret;
	}

	/**
	 * Ends the stroke at once without waiting for the delay: the live path is drawn into the
	 * bitmap, then reset wipes paths and bitmap without calling onPathsChanged.
	 */
	public void commit() {
		finishPath();
		postInvalidate();
		reset();
		listener.onStrokeFinished();
	}

	/**
	 * Clears everything a batch has gathered; the bitmap must already exist, since it is erased
	 * unconditionally.
	 */
	private void reset() {
		if (null != linkTextView) {
			linkTextView.setCursorVisible(true);
		}
		paths.clear();
		bitmap.eraseColor(android.graphics.Color.TRANSPARENT);
		path.reset();
		postInvalidate();
		doubleTapped = false;
	}

	public int getPaintColor() {
		return paintColor;
	}

	public void setPaintColor(int paintColor) {
		this.paintColor = paintColor;
		this.paint.setColor(this.paintColor);
	}

	public int getPaintWidth() {
		return paintWidth;
	}

	public void setPaintWidth(int paintWidth) {
		this.paintWidth = paintWidth;
		this.paint.setStrokeWidth(this.paintWidth);
	}

	public int getHWriteFontSize() {
		return hWriteFontSize;
	}

	public void setHWriteFontSize(int size) {
		this.hWriteFontSize = size;
	}

	/**
	 * Bold switches between fixed widths of 24 and 12 pixels, overwriting any width set through
	 * setPaintWidth.
	 */
	public void setBold(boolean bold) {
		this.bold = bold;
		if (this.bold) {
			this.paintWidth = 24;
			this.paint.setStrokeWidth(this.paintWidth);
		} else {
			this.paintWidth = 12;
			this.paint.setStrokeWidth(this.paintWidth);
		}
	}

	public boolean getBold() {
		return bold;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}

	public boolean getUnderline() {
		return underline;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean getItalic() {
		return italic;
	}

	private boolean isEditing() {
		return (this.getParent().getParent() instanceof EditLayout) 
				&& ((((EditLayout) this.getParent().getParent()).getState() == 3)) ? true
					: false;
	}

	/**
	 * onPathsChanged gets the batched strokes after the delay; onStrokeFinished fires on each lift
	 * and on commit.
	 */
	public static interface DoodleListener {
		void onPathsChanged(List<StrokePath> paths);

		void onStrokeFinished();
	}

	/**
	 * A stroke recorded as a start point, the accepted intermediate points and an end point, each
	 * an [x, y] array.
	 */
	public static class StrokePath {
		private float[] start;
		private float[] end;
		private List<float[]> points;

		private boolean empty;

		public StrokePath() {
			start = new float[2];
			end = new float[2];
			points = new ArrayList<float[]>();
			empty = true;
		}

		/**
		 * new ArrayList copies the point list, but getStart and getEnd return the source's arrays,
		 * so both objects share them.
		 */
		public StrokePath(StrokePath path) {
			start = path.getStart();
			end = path.getEnd();
			points = new ArrayList<float[]>(path.getPoints());
			empty = path.isEmpty();
		}

		/**
		 * Parses the toString form. Example: "FIHPATH1.0:2.0|5.0:6.0|9.0:9.0" splits on | into
		 * start (1,2), one point (5,6) and end (9,9). A null string, or one without the marker,
		 * leaves start and end at 0.
		 */
		public StrokePath(String str) {
			this();
			empty = false;
			if (str != null) {
				if (str.contains("FIHPATH")) {
					str = str.replace("FIHPATH", "");
				} else {
					return;
				}
				String[] points = str.split("\\|");
				String[] start = points[0].split("\\:");
				this.start[0] = Float.valueOf(start[0]);
				this.start[1] = Float.valueOf(start[1]);
				String[] end = points[points.length - 1].split("\\:");
				this.end[0] = Float.valueOf(end[0]);
				this.end[1] = Float.valueOf(end[1]);
				for (int i = 1; i < points.length - 1; i++) {
					String point[] = points[i].split("\\:");
					this.addPoint(Float.valueOf(point[0]),
							Float.valueOf(point[1]));
				}
			}
		}

		public void setStart(float x, float y) {
			start[0] = x;
			start[1] = y;
			empty = false;
			// Starting a stroke discards points left over from earlier use.
			points.clear();
		}

		public float[] getStart() {
			return start;
		}

		public void setEnd(float x, float y) {
			end[0] = x;
			end[1] = y;
			empty = false;
		}

		public float[] getEnd() {
			return end;
		}

		public void addPoint(float x, float y) {
			float[] point = new float[2];
			point[0] = x;
			point[1] = y;
			points.add(point);
			empty = false;
		}

		public List<float[]> getPoints() {
			return points;
		}

		public void clear() {
			empty = true;
			points.clear();
		}

		public boolean isEmpty() {
			return empty;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("FIHPATH");
			builder.append(start[0] + ":" + start[1]);
			for (float[] point : points) {
				builder.append("|");
				builder.append(point[0] + ":" + point[1]);
			}
			builder.append("|");
			builder.append(end[0] + ":" + end[1]);
			return builder.toString();
		}

		/**
		 * Rebuilds the curve exactly as startPath, extendPath and finishPath draw it, with the
		 * same 4 pixel threshold and midpoint curves, then maps it through matrix; an empty stroke
		 * gives an empty Path.
		 */
		public Path toPath(Matrix matrix) {
			Path ret = new Path();
			if (!isEmpty()) {
				float[] start = getStart();
				float lastX = start[0];
				float lastY = start[1];
				float x;
				float y;
				float dx;
				float dy;

				ret.reset();
				ret.moveTo(lastX, lastY);
				ret.lineTo(lastX + 3, lastY + 3);

				for (float[] point : getPoints()) {
					x = point[0];
					y = point[1];

					dx = Math.abs(x - lastX);
					dy = Math.abs(y - lastY);
					if (dx >= 4 || dy >= 4) {
						ret.quadTo(lastX, lastY, (x + lastX) / 2,
								(y + lastY) / 2);
						lastX = x;
						lastY = y;
					}
				}
				float[] end = getEnd();
				ret.lineTo(end[0], end[1]);
				ret.transform(matrix);
			}
			return ret;
		}
	}

	/**
	 * Strokes plus canvas size, an optional clip rectangle, colour, font size and mode, encoded as
	 * fields joined by @, with the strokes joined by & in the last field; bold, underline and
	 * italic are not part of the encoded text.
	 */
	public static class DoodleData {
		private String text;
		private List<StrokePath> paths;
		private int width;
		private int height;
		private boolean hasRect;
		private Rect clipRect;
		private int color;
		private int mode;
		private int fontSize;
		private boolean bold;
		private boolean underline;
		private boolean italic;

		public DoodleData(String text) {
			paths = new ArrayList<StrokePath>();
			hasRect = false;
			color = android.graphics.Color.BLACK;
			mode = 2;
			fontSize = 28;
			bold = false;
			underline = false;
			italic = false;
			if (text == null) {
				throw new IllegalArgumentException("invalid scrawl text path");
			}
			if (text.contains("FIHPATH")) {
				this.text = text;

				// Example: "300@200@-16777216@28@2@FIHPATH..." has 6 fields, so no clip rect; with
				// a rect, fields 2 to 5 hold left, top, right and bottom, making 10 fields.
				// Colour, font size and mode are read from the end so that both layouts parse, and
				// the last field holds the strokes.
				String[] ds = text.split("@");
				width = Integer.valueOf(ds[0]);
				height = Integer.valueOf(ds[1]);
				if (ds != null && ds.length > 6) {
					clipRect = new Rect();
					clipRect.left = Integer.valueOf(ds[2]);
					clipRect.top = Integer.valueOf(ds[3]);
					clipRect.right = Integer.valueOf(ds[4]);
					clipRect.bottom = Integer.valueOf(ds[5]);
					hasRect = true;
				}

				color = Integer.valueOf(ds[ds.length - 4]);
				fontSize = Integer.valueOf(ds[ds.length - 3]);
				mode = Integer.valueOf(ds[ds.length - 2]);

				String[] strPaths = ds[ds.length - 1].split("\\&");
				paths = new ArrayList<HandWriteView.StrokePath>();
				for (String s : strPaths) {
					paths.add(new StrokePath(s));
				}
			} else {
				throw new IllegalArgumentException("invalid scrawl text path");
			}
		}

		public DoodleData(List<StrokePath> paths, int width, int height) {
			this.paths = new ArrayList<HandWriteView.StrokePath>();
			hasRect = false;
			color = android.graphics.Color.BLACK;
			mode = 2;
			fontSize = 28;
			bold = false;
			underline = false;
			italic = false;
			this.paths.addAll(paths);
			this.width = width;
			this.height = height;
			StringBuilder builder = new StringBuilder();
			builder.append(this.width);
			builder.append("@");
			builder.append(this.height);
			builder.append("@");
			// hasRect was just set to false, so text built here never has a rect; a rect set later
			// with setClipRect appears only in encode().
			if (hasRect) {
				builder.append(clipRect.left);
				builder.append("@");
				builder.append(clipRect.top);
				builder.append("@");
				builder.append(clipRect.right);
				builder.append("@");
				builder.append(clipRect.bottom);
				builder.append("@");
			}

			builder.append(color);
			builder.append("@");
			builder.append(fontSize);
			builder.append("@");
			builder.append(mode);
			builder.append("@");

			int size = this.paths.size();
			for (int i = 0; i < size; i++) {
				StrokePath sp = this.paths.get(i);
				builder.append(sp.toString());
				if (i != size - 1) {
					builder.append("&");
				}
			}
			// text is fixed here; later setters change the output of encode() but not of
			// getText().
			this.text = builder.toString();
		}

		public String getText() {
			return text;
		}

		public boolean hasRect() {
			return hasRect;
		}

		public void setClipRect(Rect rect) {
			hasRect = true;
			this.clipRect = rect;
		}

		public Rect getClipRect() {
			return clipRect;
		}

		/**
		 * Builds the same layout as the list constructor, but from the current field values,
		 * including a clip rect if one is set.
		 */
		public String encode() {
			StringBuilder builder = new StringBuilder();
			builder.append(width);
			builder.append("@");
			builder.append(height);
			builder.append("@");
			if (hasRect) {
				builder.append(clipRect.left);
				builder.append("@");
				builder.append(clipRect.top);
				builder.append("@");
				builder.append(clipRect.right);
				builder.append("@");
				builder.append(clipRect.bottom);
				builder.append("@");
			}
			builder.append(color);
			builder.append("@");
			builder.append(fontSize);
			builder.append("@");
			builder.append(mode);
			builder.append("@");

			int size = paths.size();
			for (int i = 0; i < size; i++) {
				StrokePath sp = paths.get(i);
				builder.append(sp.toString());
				if (i != size - 1) {
					builder.append("&");
				}
			}
			return builder.toString();
		}

		public int getColor() {
			return color;
		}

		public void setColor(int c) {
			color = c;
		}

		@Deprecated
		public int getMode() {
			return mode;
		}

		public void setBold(boolean b) {
			this.bold = b;
		}

		public boolean isBold() {
			return bold;
		}

		public int getFontSize() {
			return fontSize;
		}

		public void setFontSize(int i) {
			this.fontSize = i;
		}

		public void setUnderline(boolean u) {
			this.underline = u;
		}

		public boolean isUnderline() {
			return underline;
		}

		public void setItalic(boolean i) {
			this.italic = i;
		}

		public boolean isItalic() {
			return italic;
		}

		public List<Path> toPaths(Matrix matrix) {
			List<Path> retPaths = new ArrayList<Path>(paths.size());
			for (StrokePath path : paths) {
				retPaths.add(path.toPath(matrix));
			}
			return retPaths;
		}

		public int getPathCount() {
			return paths.size();
		}
	}
	
	 /**
	  * An inner class, so tap handling can change the view's tapHandled and doubleTapped flags and
	  * call reset.
	  */
	 class GestureListener extends GestureDetector.SimpleOnGestureListener {
		private Context context;
		public GestureListener(Context context){
			this.context = context;
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (context != null && context instanceof NoteViewEditorActivity) {
				// Only a touch with no accepted movement and no double tap moves the cursor; the
				// view is then reset, and ACTION_UP skips finishing and dispatching.
				if(!doubleTapped){
					((NoteViewEditorActivity) context).setCursorAt(e);
				    tapHandled = true;
				    reset();
				}
			}
			return true;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Marks the sequence so the tap it ends does not move the cursor.
			doubleTapped = true;
			return super.onDoubleTap(e);
		}
		
	}
}
