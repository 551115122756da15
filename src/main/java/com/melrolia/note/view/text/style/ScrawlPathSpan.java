/*
 * Renders handwriting strokes as an inline bitmap inside text, as a DynamicDrawableSpan. A
 * constructor takes a HandWrite, or a string parsed into one, or another span's serialized string.
 * It copies color, text size and style flags, makes sure the HandWrite has a bounding rect, and
 * marks the span as "puncture" when that rect is small next to the text size. It then scales the
 * strokes into mPathList. getDrawable rasterizes those paths with mPaint onto a padded bitmap on
 * each call, while pathToString and getDocumentRaw hand the stored HandWrite back for saving.
 */
package com.melrolia.note.view.text.style;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import com.melrolia.note.view.HandWriteView;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * 手写路径Span
 * 使用方法<br>
 * <pre>
 *	//传入手写路径字符串，转换为手写对象
 *	HandWrite handWrite = new HandWrite(path);
 *	//构建手写路径span
 *	ScrawlPathSpan span = new ScrawlPathSpan(handWrite);
 * </pre>
 */
public class ScrawlPathSpan extends DynamicDrawableSpan {
	/**
	 * Stroke widths in pixels; setBold and initPaint switch between them.
	 */
	private static final int STROKE_NORMAL = 2;
	private static final int STROKE_BOLD = 4;
	
	
	private HandWriteView.HandWrite mHandWrite;  //这个存储了手写路径列表，以便编辑后保存
	/**
	 * Strokes already translated and scaled for drawing; filled once by the constructor and only
	 * read afterwards.
	 */
	private List<Path> mPathList;
    private int mWidth = 0;
    private int mHeight = 0;
    /**
     * Added on every side of the bitmap, so the drawable is mWidth + 8 by mHeight + 8 with the
     * default.
     */
    private int mPadding = 4;
    private int mFgColor = Color.BLACK;
    private int mBgColor = Color.TRANSPARENT;
    @Deprecated
    private int mStyle = 0; // not implement
    @Deprecated
    private int mStrokeWidth = STROKE_NORMAL; // not used
    /**
     * In the main constructors this also sets mWidth and mHeight, so the span is a square of the
     * text size.
     */
    private int mTextSize = 28;
    private boolean mBold = false;
    private boolean mItalic = false;
    private boolean mUnderLine = false;
    private final Paint mPaint;
    /**
     * Set by checkPuncture; makes getDrawable shift the strokes and underline down.
     */
    private boolean isPuncture = false;
	
	/**
	 * This method used to show the gesture projection on the layout
	 * @param handWrite
	 */
	public ScrawlPathSpan(HandWriteView.HandWrite handWrite) {
		super(DynamicDrawableSpan.ALIGN_BASELINE);
		if (handWrite == null) {
        	throw new NullPointerException("handwrite is null");
        }
		mHandWrite = handWrite;
		mFgColor = handWrite.getColor();
		mStrokeWidth = handWrite.getPaintWidth();
		mTextSize = handWrite.getTextFontSize();
		mBold = handWrite.getBold();
		mItalic = handWrite.getItalic();
		mUnderLine = handWrite.getUnderline();
		mPathList = new ArrayList<Path>(mHandWrite.pathCount());
		mWidth = mTextSize;
		mHeight = mTextSize;
		mPaint = new Paint();
		// Must follow the copying of mBold and mFgColor, because initPaint reads both.
		initPaint();
		// Has to come before checkPuncture and zoomFontPath, which both read the HandWrite's rect.
		computeHandWriteRect(handWrite);
		checkPuncture(mTextSize,handWrite.getRect());
		zoomFontPath(handWrite);
	}

	
	/**
	 * @deprecated 默认只传入一个字符串即可，字符串携带了所有的信息
	 * @param handWrite
	 * @param width
	 * @param height
	 */
    @Deprecated
    public ScrawlPathSpan(HandWriteView.HandWrite handWrite, int width, int height) {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        
        if (handWrite == null) {
        	throw new NullPointerException("handwrite is null");
        }
        if (width <= 0 || height <= 0) {
        	throw new InvalidParameterException("scrawl size must > 0");
        }
        mHandWrite = handWrite;
        mWidth = width;
        mHeight = height;
        mPaint = new Paint();
        init();
        
        mPathList = new ArrayList<Path>(mHandWrite.pathCount());
        List<Path> pathList = handWrite.toPath(new Matrix());
        
        if (!handWrite.hasRect()) {
        	Rect r = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        	RectF bounds = new RectF();
        	for (Path path: pathList) {
    			path.computeBounds(bounds, false);
    			if (bounds.top < r.top) {
    				r.top = (int)bounds.top;
    			}
    			if (bounds.left < r.left) {
    				r.left = (int)bounds.left;
    			}
    			if (bounds.right > r.right) {
    				r.right = (int)bounds.right;
    			}
    			if (bounds.bottom > r.bottom) {
    				r.bottom = (int)bounds.bottom;
    			}
        	}
        	assert (r.left <= r.right && r.top <= r.bottom);
        	handWrite.setRect(r);
        }
    	final Rect origRect = handWrite.getRect();
    	
    	//检查打孔字型
    	checkPuncture(mTextSize,handWrite.getRect());
    	

		// Fits the rect into width by height while keeping its aspect ratio: a 200×100 rect into
		// 40×40 gives scaleX 0.2 and scaleY 0.4, so scale is 0.2, and with the 0.9 factor strokes
		// span 36×18.
		final float scaleY = (float)height / origRect.height();
		final float scaleX = (float)width / origRect.width();
		float scale = scaleX < scaleY ? scaleX : scaleY;
		Matrix matrix = new Matrix();
		
		matrix.postTranslate(-origRect.left, -origRect.top);
		matrix.postScale(.9f * scale,.9f * scale);
    	
    	for (Path path: pathList) {
			Path p = new Path(path);
			p.transform(matrix);
			mPathList.add(p);
		}
    }
    
    public ScrawlPathSpan(ScrawlPathSpan span) {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        
        // The copy parses the source's serialized string into a new HandWrite, so its style values
        // come from that string, not from setters called on the source span.
        mHandWrite = new HandWriteView.HandWrite(span.pathToString());

		mFgColor = mHandWrite.getColor();
		mStrokeWidth = mHandWrite.getPaintWidth();
		mTextSize = mHandWrite.getTextFontSize();
		mBold = mHandWrite.getBold();
		mItalic = mHandWrite.getItalic();
		mUnderLine = mHandWrite.getUnderline();
		mPathList = new ArrayList<Path>(mHandWrite.pathCount());
		mWidth = mTextSize;
		mHeight = mTextSize;
		mPaint = new Paint();
		initPaint();
		computeHandWriteRect(mHandWrite);
		checkPuncture(mTextSize,mHandWrite.getRect());
		zoomFontPath(mHandWrite);
    }
    
    @Deprecated
    public ScrawlPathSpan(String path, int width, int height) {
    	this(new HandWriteView.HandWrite(path), width, height);
    }
    
    @Deprecated
    public ScrawlPathSpan(String path) {
    	// Falls back to a 40×40 box.
    	this(path, 40, 40);
    }
    
    /**
     * Used only by the width and height constructor: fixed normal width, no dither, and mBold is
     * not consulted.
     */
    private void init() {
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_NORMAL);
        mPaint.setColor(mFgColor);
    }
    
    private void initPaint() {
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(mBold ? STROKE_BOLD : STROKE_NORMAL);
        mPaint.setColor(mFgColor);
    }
    
    private void computeHandWriteRect(HandWriteView.HandWrite handWrite) {
    	if (!handWrite.hasRect()) {
        	List<Path> pathList = handWrite.toPath(new Matrix());
        	// The rect starts inverted, MAX then MIN, so the first path's bounds replace every
        	// side; bounds are truncated to int.
        	Rect r = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        	RectF bounds = new RectF();
        	for (Path path: pathList) {
    			path.computeBounds(bounds, false);
    			if (bounds.top < r.top) {
    				r.top = (int)bounds.top;
    			}
    			if (bounds.left < r.left) {
    				r.left = (int)bounds.left;
    			}
    			if (bounds.right > r.right) {
    				r.right = (int)bounds.right;
    			}
    			if (bounds.bottom > r.bottom) {
    				r.bottom = (int)bounds.bottom;
    			}
        	}
        	assert (r.left <= r.right && r.top <= r.bottom);
        	handWrite.setRect(r);
        }
    }

    private void checkPuncture(final int textSize,Rect hwRect)
    {
    	// Puncture when the rect fits within three times the text size both ways: with size 28 the
    	// limit is 84, so a 60×80 rect is puncture and a 100×50 rect is not.
    	if( textSize*3 >= hwRect.width() && textSize*3 >= hwRect.height() )  //打孔字型
    	{
    		isPuncture = true;
    	}
    	else
    	{
    		isPuncture = false;
    	}
    }

    private void zoomFontPath(HandWriteView.HandWrite handWrite)
    {
    	//按手写路径的矩形缩放到字号大小
    	Rect hwRect = handWrite.getRect();
    	// With size 28, a 10×14 rect gives scale 2.0, so it takes the 0.9 branch. A 200×100 rect
    	// gives scale 0.14 and ends up at 0.126. Above 1 the factor is fixed, so small strokes
    	// stay near their own size.
    	final float scaleY = (float)mTextSize / hwRect.height();
    	final float scaleX = (float)mTextSize / hwRect.width();
    	float scale = scaleX < scaleY ? scaleX : scaleY;
    	Matrix matrix = new Matrix();
    	matrix.postTranslate(-hwRect.left, -hwRect.top);
    	if(scale > 2)
    	{
    		matrix.postScale(0.72f,0.72f);
    	}
    	else if(scale > 1.0f)
    	{
    		//其他字体按照0.9缩放
    		matrix.postScale(0.9f, 0.9f);
    	}
    	else
    	{
    		matrix.postScale(scale * 0.9f, scale * 0.9f);
    	}
    	List<Path>  pathList = handWrite.toPath(new Matrix());
    	for (Path path: pathList) {
			// Each path is copied before transforming, so only the copies in mPathList are moved.
			Path p = new Path(path);
			p.transform(matrix);
			mPathList.add(p);
		}
    }
    
    public int getWidth() {
        return mWidth;
    }

    /**
     * Only changes the bitmap size at the next getDrawable; the paths are not rescaled.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
    
    public int getStrokeColor() {
        return mFgColor;
    }
    
    /**
     * Updates the paint as well as the field, so the next getDrawable uses the new color;
     * setForegroundColor does the same.
     */
    public void setStrokeColor(int color) {
    	mFgColor = color;
    	mPaint.setColor(mFgColor);
    }
    
    @Deprecated
    public float getStrokeWidth() {
        return mPaint.getStrokeWidth();
    }
    
    @Deprecated
    public void setStrokeWidth(float strokeWidth) {
    	mPaint.setStrokeWidth(strokeWidth);
    }
    /**
     * Changes the paint width at once, so bold takes effect at the next getDrawable.
     */
    public void setBold(boolean bold) {
    	mBold = bold;
    	if (bold) {
    		mPaint.setStrokeWidth(STROKE_BOLD);
    	}
    	else {
    		mPaint.setStrokeWidth(STROKE_NORMAL);
    	}
    }
    public boolean getBold() {
    	return mBold;
    }
    
    public String pathToString() {
        return mHandWrite.toStringFormat();
    }

    // DynamicDrawableSpan related
    @Override
    public Drawable getDrawable() {
        // A new bitmap is made on every call; with size 28 and padding 4 it is 36×36.
        Bitmap b = Bitmap.createBitmap(mWidth + mPadding * 2, mHeight + mPadding * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        canvas.drawColor(mBgColor);
        
        canvas.save();
        
        //打孔字型向下偏移显示
        if(isPuncture)
        {
        	 // Puncture strokes are moved down by two thirds of the height plus padding: 28 gives
        	 // 56/3 = 18, plus 4 = 22.
        	 canvas.translate(mPadding, mHeight*2/3 + mPadding);
        }
        else
        {
        	canvas.translate(mPadding, mPadding);
        }
        
        for (Path path: mPathList) {
        	canvas.drawPath(path, mPaint);
        }
        //绘制下划线
        if(mUnderLine)
        {
        	// Drawn 2 px above the box height of the unshifted frame, with the stroke paint.
        	int lineY = isPuncture ? mHeight - 2 - mHeight * 2 / 3 : mHeight - 2;
        	// Drawn with the stroke paint, so the line takes the current color and bold width.
        	canvas.drawLine(0,lineY,mWidth,lineY,mPaint);
        }
        canvas.restore();
        Drawable drawable = new BitmapDrawable(b);
        // Bounds match the bitmap size so the span's measured box includes the padding.
        drawable.setBounds(0, 0, mWidth + mPadding * 2, mHeight + mPadding * 2);
        return drawable;
    }
	
    public void setTextSize(int size)
    {
    	// Only stores the value; mPathList, mWidth and mHeight keep what the constructor set.
    	mTextSize = size;
    }
    
    public int getTextSize()
    {
    	return mTextSize;
    }
    
    //是否显示下划线
    public void setUnderline(boolean underline)
    {
    	// Read by the next getDrawable call.
    	mUnderLine = underline;
    }
    public boolean getUnderline()
    {
    	return mUnderLine;
    }
    
    @Deprecated
    public void setStyle(int style) {
    	mStyle = style;
        // The value is stored before the exception is thrown.
        throw new RuntimeException("not implemented");
    }

    /**
     * 代表字体式样，例如粗体（Bold）或者斜体（Italic）等等。
     */
    public int getStyle() {
    	// Codes: 3 for bold with italic, 1 for bold, 2 for italic, 0 for neither.
    	return mBold && mItalic ? 3 : (mBold ? 1 : (mItalic ? 2 : 0));
    }
    
    public void setForegroundColor(int color) {
    	mFgColor = color;
    	mPaint.setColor(mFgColor);
    }
    
    public int getForegroundColor() {
    	return mFgColor;
    }
    
    public void setBackgroundColor(int color)
    {
    	mBgColor = color;
    }
    
    public int getBackgroundColor() {
    	return mBgColor;
    }
    
    public void setItalic(boolean italic)
    {
    	// Only getStyle reads this flag; drawing does not change with it.
    	mItalic = italic;
    }
    
    public boolean getItalic() {
    	return mItalic;
    }
    
    public String getDocumentRaw() {
    	return mHandWrite.getDocumentRaw();
    }
    

}
