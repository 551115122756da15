/*
 * Turns handwriting from HandWriteView into inline text pieces for MyEditText, and rewrites img
 * tags in note HTML into a bracketed save form. A HandWrite can become a one-character span
 * carrying a ScrawlPathSpan. It can also be rendered: its strokes are smoothed into Paths scaled
 * to the editor's content area, and the ink's bounding box is measured on a scratch bitmap and
 * cached on the HandWrite. The paths are then cropped and scaled into a strip one text size tall.
 * An image file is scaled to the font ascent, and both results end as a one-character
 * FihImageSpan. Colour, stroke width and text size live in static fields shared by every call, so
 * whatever was set last is what gets drawn.
 */
package com.melrolia.note.view.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ParagraphStyle;

import com.melrolia.note.R;
import com.melrolia.note.utility.Utils;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.HandWriteView;
import com.melrolia.note.view.HandWriteView.HandWrite;
import com.melrolia.note.view.text.style.FihImageSpan;
import com.melrolia.note.view.text.style.ScrawlPathSpan;

import java.util.ArrayList;
import java.util.List;

public class ScrawlText {
	
	/**
	 * Any img source containing ".png" or "FIHPATH" is written on save as "[img src=...]", built
	 * from the next three constants; other sources keep the HTML form built from the last two.
	 */
	public static final String SCRAWL_TEXT_FORMAT = ".png";
	public static final String SCRAWL_TEXT_SAVE_B_TAG = "[";
	public static final String SCRAWL_TEXT_SAVE_E_TAG = "]";
	public static final String SCRAWL_TEXT_SAVE_M_TAG = "img src=";
	public static final String SCRAWL_TEXT_HTML_B_TAG = "<img src=\"";
	public static final String SCRAWL_TEXT_HTML_E_TAG = "\">";

	/**
	 * Set from the HandWrite by generateBitmap(HandWrite, ...) just before rendering, and read by
	 * generateBitmap and resizeHandWrite; these initial values hold until the first set.
	 */
	private static int mTextFontSize = 28;
	private static int mTextColor = Color.BLACK;
	private static int mTextPaintWidth = 12;
	
	/**
	 * Example: "a<img src=\"x.png\">b" splits into "a" and "x.png\">b", then into "x.png" and "b",
	 * giving "a[img src=x.png]b". Null input returns null.
	 */
	public static String replaceScrawlTextInHtmlForSave(String str){
		String dest = null;
		if (str != null){
			StringBuffer stringbuffer = new StringBuffer();
			// split takes a regex, but neither tag holds metacharacters, so it matches literal
			// text; piece 0 is everything before the first img tag and is copied unchanged.
			String[] strl = str.split(SCRAWL_TEXT_HTML_B_TAG);
			stringbuffer.append(strl[0]);
			for(int i=1; i<strl.length; i++){
				String[] strr = strl[i].split(SCRAWL_TEXT_HTML_E_TAG);
				if (strr.length > 0){
					if (strr[0].contains("FIHPATH") || strr[0].contains(SCRAWL_TEXT_FORMAT)){
						stringbuffer.append(SCRAWL_TEXT_SAVE_B_TAG);
						stringbuffer.append(SCRAWL_TEXT_SAVE_M_TAG);
						stringbuffer.append(strr[0]);
						stringbuffer.append(SCRAWL_TEXT_SAVE_E_TAG);
					}else{
						stringbuffer.append(SCRAWL_TEXT_HTML_B_TAG);
						stringbuffer.append(strr[0]);
						stringbuffer.append(SCRAWL_TEXT_HTML_E_TAG);
					}
					// Later pieces are rejoined with the end tag between them, so a second "\">"
					// inside the same piece is kept; none is added after the last piece.
					for(int j=1; j< strr.length; j++){
						stringbuffer.append(strr[j]);
						if (j != strr.length - 1){
							stringbuffer.append(SCRAWL_TEXT_HTML_E_TAG);
						}
					}
				}
			}
			dest = stringbuffer.toString();
		}
		return dest;
	}
	
	/**
	 * Returns an empty builder if decoding fails. Otherwise the bitmap is scaled to the font's
	 * ascent with its aspect kept, e.g. ascent -30 and a 200x100 file give 60x30, before being
	 * wrapped as an image span with the path as its source.
	 */
	public static Spanned getBitmapMime(String path, MyEditText textView){
		Bitmap bm;
		Options opt = new Options();
		opt.inPurgeable = true;
		bm = BitmapFactory.decodeFile(path, opt);
		if (bm == null){
			return new SpannableStringBuilder();
		}
		TextPaint p = textView.getPaint();
		FontMetricsInt fm = p.getFontMetricsInt();
		int height = 0 - fm.ascent;
		int width = height*bm.getWidth()/bm.getHeight();
		bm = Bitmap.createScaledBitmap(bm, width, height, false);
		return getBitmapMime(bm, textView, path);
	}
	
	/**
	 * Produces the object-replacement character with a ScrawlPathSpan covering it, copying colour
	 * and bold, italic and underline flags from the HandWrite; no bitmap is drawn here.
	 */
	public static Spanned getBitmapMime(HandWrite handWrite, MyEditText textView){
		int height = handWrite.getmHeight();
		int width = handWrite.getmWidth();
		int fontsize = handWrite.getTextFontSize();

		SpannableStringBuilder ssb = new SpannableStringBuilder("\uFFFC");
		ScrawlPathSpan ScrawlPathSpan = new ScrawlPathSpan(handWrite);
		ScrawlPathSpan.setForegroundColor(handWrite.getColor());
		ScrawlPathSpan.setBold(handWrite.getBold());
		ScrawlPathSpan.setItalic(handWrite.getItalic());
		ScrawlPathSpan.setUnderline(handWrite.getUnderline());
		ssb.setSpan(ScrawlPathSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
	
	/**
	 * Expects the view's grandparent to be an EditLayout. When the HandWrite has no cached rect,
	 * strokes are also drawn black, 12 wide, onto a content-sized scratch bitmap so the ink bounds
	 * can be measured.
	 */
	private static Bitmap generateBitmap(HandWrite handWrite, MyEditText textView){
		Bitmap targetBitmap = null; 
		Canvas cavas = null;
		Paint paint = null;
		List<Path> mPathList = new ArrayList<Path>(); 
		EditLayout mEditLayout = (EditLayout)textView.getParent().getParent();
		if (!handWrite.hasRect()){
			targetBitmap = Bitmap.createBitmap(mEditLayout.getContentWidth(), mEditLayout.getContentHeight(), Bitmap.Config.ARGB_4444);
			cavas = new Canvas(targetBitmap);
			cavas.drawColor(Color.TRANSPARENT);
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeWidth(12);
			paint.setColor(Color.BLACK);
		}
		
		Path path = new Path();
		List<HandWriteView.FihPath> pointList = handWrite.getFihPathList();
		float xpos, ypos, downX, downY; 
		float diffx, diffy;
		float[] point;
		// Stroke points are in the HandWrite's recorded size; e.g. content width 720 over recorded
		// 360 gives xratio 2.
		float xratio = (float)mEditLayout.getContentWidth()/(float)handWrite.getmWidth();
		float yratio = (float)mEditLayout.getContentHeight()/(float)handWrite.getmHeight();
		for (HandWriteView.FihPath fihPoint : pointList){
			if (!fihPoint.hasReset()){
				point = fihPoint.getDownPoint();
				downX = xpos = point[0];
				downY = ypos = point[1];
				path.reset();
				path.moveTo(xpos, ypos);
				// The 3-pixel stub makes a tap with no movement still leave a visible dot.
				path.lineTo(xpos + 3, ypos + 3);
				List<float[]> movePoints = fihPoint.getMovePoints();
				for (float[] movepoint : movePoints){
					xpos = movepoint[0];
					ypos = movepoint[1];
					diffx = Math.abs(xpos - downX);
					diffy = Math.abs(ypos - downY);
					// Points closer than 4 pixels on both axes to the last anchor are skipped;
					// otherwise a quadratic curve runs to the midpoint, with the old anchor as
					// control, which smooths the stroke.
					if (diffx >= 4 || diffy >= 4){
						path.quadTo(downX, downY, (xpos + downX)/2, (ypos + downY)/2);
						downX = xpos;
						downY = ypos;
					}
				}
				point = fihPoint.getUpPoint();
				path.lineTo(point[0], point[1]);
				// Scaling maps the path into content coordinates; a copy is stored because the
				// same Path object is reset and reused for the next stroke.
				Matrix matrix = new Matrix();
				matrix.postScale(xratio, yratio);
				path.transform(matrix);
				mPathList.add(new Path(path));
				if (!handWrite.hasRect()){
					cavas.drawPath(path, paint);
				}
				path.reset();
			}
		}
		
		
		// These must be set before the second generateBitmap, which reads them; the stroke width
		// is a quarter of the handwriting width, e.g. 16 becomes 4.
		setTextColor(handWrite.getColor());
		setTextPaintWidth(handWrite.getPaintWidth()/4);
		setTextFontSize(handWrite.getTextFontSize());
		Rect rect;
		if (handWrite.hasRect() && ((rect = handWrite.getRect()) != null)){
			return generateBitmap(mPathList, rect, textView);
		}else{
			// The scratch bitmap is only needed for measuring, so it is recycled here, and the
			// rect is stored so later renders skip this step.
			rect = getHandWriteValidRect(textView.getContext(), targetBitmap);
			targetBitmap.recycle();
			handWrite.setRect(rect);
			return generateBitmap(mPathList, rect, textView);
		}
	}
	
	// Bounding box of the non-transparent pixels, widened by the padding where it fits.
	private static Rect getHandWriteValidRect(Context c,Bitmap bitmap){
		// dev is the padding added around the ink on each side where it still fits in the bitmap;
		// a null bitmap yields an empty rect.
		int dev = Utils.getDimen(c, R.dimen.handwrite_bitmap_padding);
		Rect rect = new Rect();
		int left = 0, right = 0, top = 0, bottom = 0;
		int width,height;

		if(bitmap == null){
			return rect;
		}

		if(rect == null){
			return rect;
		}
		
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		int[] mIntArray=new int[width*height];
		bitmap.getPixels(mIntArray, 0, width, 0, 0, width, height);

		// Row-major scan: the first non-transparent pixel gives the top row, e.g. index 2530 at
		// width 100 is row 25.
		for (int c1 = 0;c1 < width*height; c1++) {
			if(mIntArray[c1] != 0){
  			    top = c1/width;
				if(top > dev)
					top = top - dev;
				break;
		    }
		}
		// Column-major scan finds the first column with ink; padding is subtracted only when the
		// result stays above zero, so ink at column 5 with padding 8 keeps left at 5.
		leftScan:
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				if(mIntArray[y*width+x] != 0){
					left = x;
					if(left-dev > 0)
						left = left-dev;
					break leftScan;
				}
			}
			if(left > 0)
				break;
		}

		// Scanning backwards from the last pixel gives the lowest inked row.
		for (int b = width*height-1; b >= 0; b--) {
			if(mIntArray[b] != 0){
				bottom = b/width;
				if(bottom < height-dev)
					bottom = bottom + dev;
				break;
		    }
		}

		// Index h*width-v is row h-1, column width-v, so v=1 scans the rightmost column first, top
		// to bottom.
		for (int v = 1; v <= width; v++) {
			for (int h = 1; h <= height; h++) {
				if(mIntArray[h*width-v] != 0){
					right = width-v;
					if(right < width-dev)
						right = right + dev;
					break;
				}
			}
			if(right > 0)
				break;
		}

		// right and bottom hold the last inked column and row, not one past them; an
		// all-transparent bitmap leaves all four at zero.
		rect.top = top;
		rect.left = left;
		rect.bottom = bottom;
		rect.right = right;

		return rect;
	}
	
	/**
	 * Returns the height above the baseline, the negated ascent of the view's text paint.
	 */
	private static int getHandWriteWidthHeight(MyEditText textView){
		TextPaint p = textView.getPaint();
		FontMetricsInt fm = p.getFontMetricsInt();
		int height = 0 - fm.ascent ;
		return height;
	}

	/**
	 * Applies the same crop and scale as generateBitmap, measured against the parent's full size
	 * instead of its content size, but writes transformed copies into destPathlist and the strip
	 * size into destRect. It does not draw; srcRect may be enlarged in place.
	 */
	private static void resizeHandWrite(List<Path> destPathlist, Rect destRect, List<Path> srcPathList, Rect srcRect, MyEditText textView){
		boolean ispunctuation = false;
		EditLayout parent=(EditLayout)textView.getParent().getParent();
		Context mContext = textView.getContext();
		int dev = Utils.getDimen(mContext, R.dimen.handwrite_padding);
		float scaleX, scaleY;
		float srcWidth = srcRect.right - srcRect.left;
		float srcHeight = srcRect.bottom - srcRect.top;
		// rat is a fifth of the parent width; below it on both axes a mark counts as punctuation.
		int rat = (int)(parent.getWidth() / 5);
		// Small strokes are treated as punctuation and measured against the whole area
		if (srcWidth < rat && srcHeight < rat){
			srcWidth = parent.getWidth();
			srcHeight = parent.getHeight();
			ispunctuation = true;
		}else if(srcHeight < rat){
			float extraY = (rat-srcHeight);
			float topduext = srcRect.top*extraY/parent.getHeight();
			srcRect.top = (int)(srcRect.top - topduext);
			float bottomduext = (parent.getHeight()-srcRect.bottom);
			bottomduext = bottomduext*extraY/parent.getHeight();
			srcRect.bottom = (int)(srcRect.bottom + bottomduext);
			srcHeight = srcRect.bottom - srcRect.top;
		}
		int dstHeight = getHandWriteWidthHeight(textView);
		// The ascent result is replaced, so the strip height is the static font size.
		dstHeight = mTextFontSize;
		
        // Uniform scale, e.g. font 28 over source height 140 gives 0.2, so 500 source pixels of
        // width become 100.
        scaleX = scaleY = (float) dstHeight / srcHeight;
		
		int dstWidth = (int)(srcWidth * scaleX);
		destRect.set(0, 0, dstWidth, dstHeight);
		
		if (srcPathList != null && !srcPathList.isEmpty()){
			Matrix matrix = new Matrix();
			matrix.postTranslate(-srcRect.left, -srcRect.top);
			matrix.postScale(scaleX, scaleY);
			// Punctuation is placed where it sits relative to the whole area, then grown three
			// times from its top-left corner.
			if (ispunctuation){
				matrix.postScale(3, 3);
				int SCRAWL_PUNCT_RETANGLE_W=srcRect.right-srcRect.left;
				int SCRAWL_PUNCT_RETANGLE_H=srcRect.bottom-srcRect.top;
				float extraW=0;
				float extraH=0;
				// If the tripled box would pass the area's edge, it is shifted back by the growth,
				// 2 times its scaled size.
				if ((srcRect.left + SCRAWL_PUNCT_RETANGLE_W * 3) > srcWidth){
					extraW = 2 * SCRAWL_PUNCT_RETANGLE_W * scaleX;
				}
				if ((srcRect.top + SCRAWL_PUNCT_RETANGLE_H * 3) > srcHeight){
					extraH = 2 * SCRAWL_PUNCT_RETANGLE_H * scaleY;
				}
				matrix.postTranslate(srcRect.left * scaleX - extraW, srcRect.top * scaleY - extraH);				
			}
			// Leaves a dev-wide margin on the left.
			matrix.postTranslate(dev, 0);
			for (Path path : srcPathList){
				Path p = new Path(path);
				p.transform(matrix);
				destPathlist.add(p);
			}
		}
	}

	/**
	 * Draws the paths into a bitmap one text size tall using the static colour and width. The
	 * paths are transformed in place and the list is cleared afterwards, so the caller's list is
	 * used up.
	 */
	private static Bitmap generateBitmap(List<Path> srcPathList, Rect srcRect, MyEditText textView){
		boolean ispunctuation = false;
		EditLayout parent=(EditLayout)textView.getParent().getParent();
		Context mContext = textView.getContext();
		int dev = Utils.getDimen(mContext, R.dimen.handwrite_padding);
		float scaleX, scaleY;
		float srcWidth = srcRect.right - srcRect.left;
		float srcHeight = srcRect.bottom - srcRect.top;
		int rat = (int)(parent.getWidth() / 5);
		// Small strokes are treated as punctuation and measured against the whole content area
		if (srcWidth < rat && srcHeight < rat){
			srcWidth = parent.getContentWidth();
			srcHeight = parent.getContentHeight();
			ispunctuation = true;
		}else if(srcHeight < rat){
			float extraY = (rat-srcHeight);
			float topduext = srcRect.top*extraY/parent.getContentHeight();
			srcRect.top = (int)(srcRect.top - topduext);
			float bottomduext = (parent.getContentHeight()-srcRect.bottom);
			bottomduext = bottomduext*extraY/parent.getContentHeight();
			srcRect.bottom = (int)(srcRect.bottom + bottomduext);
			srcHeight = srcRect.bottom - srcRect.top;
		}
		int dstHeight = getHandWriteWidthHeight(textView);
		dstHeight = mTextFontSize;
		
        scaleX = scaleY = (float) dstHeight / srcHeight;
		
		int dstWidth = (int)(srcWidth * scaleX);
		// dev is added on both sides, and the paths are shifted right by dev, so there is margin
		// left and right.
		Bitmap targetBitmap = Bitmap.createBitmap(dstWidth + 2*dev, dstHeight, Bitmap.Config.ARGB_8888);
		Canvas cavas = new Canvas(targetBitmap);
			
		if (srcPathList != null && !srcPathList.isEmpty()){
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setColor(mTextColor);
			paint.setStrokeWidth(mTextPaintWidth);
			Matrix matrix = new Matrix();
			matrix.postTranslate(-srcRect.left, -srcRect.top);
			matrix.postScale(scaleX, scaleY);
			if (ispunctuation){
				matrix.postScale(3, 3);
				int SCRAWL_PUNCT_RETANGLE_W=srcRect.right-srcRect.left;
				int SCRAWL_PUNCT_RETANGLE_H=srcRect.bottom-srcRect.top;
				float extraW=0;
				float extraH=0;
				if ((srcRect.left + SCRAWL_PUNCT_RETANGLE_W * 3) > srcWidth){
					extraW = 2 * SCRAWL_PUNCT_RETANGLE_W * scaleX;
				}
				if ((srcRect.top + SCRAWL_PUNCT_RETANGLE_H * 3) > srcHeight){
					extraH = 2 * SCRAWL_PUNCT_RETANGLE_H * scaleY;
				}
				matrix.postTranslate(srcRect.left * scaleX - extraW, srcRect.top * scaleY - extraH);				
			}
			matrix.postTranslate(dev, 0);
			for (Path path : srcPathList){
				path.transform(matrix);
				cavas.drawPath(path, paint);
			}
			
		}else{
			// A null or empty list yields a blank, transparent bitmap of the computed size.
			return targetBitmap;
		}
		srcPathList.clear();
		
		return targetBitmap;
	}


	/**
	 * Returns an empty builder for a null bitmap; otherwise a single replacement character with a
	 * baseline-aligned FihImageSpan sized to the bitmap and tagged with source.
	 */
	private static Spanned getBitmapMime(Bitmap bit, MyEditText textView, String source){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(bit != null){
			Drawable drawable = new BitmapDrawable(bit);
			if(drawable != null)
				drawable.setBounds(0, 0, bit.getWidth(), bit.getHeight());
			ssb.append("\uFFFC");
			FihImageSpan imageSpan = new FihImageSpan(drawable, source, DynamicDrawableSpan.ALIGN_BASELINE);
			ssb.setSpan(imageSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Any paragraph span ending in two newlines is shortened by one; a span left empty is
			// removed, and the rest are set again as SPAN_PARAGRAPH.
			Object ob[] = ssb.getSpans(0, ssb.length(), ParagraphStyle.class);
			for(int i=0; i<ob.length; i++){				
				int s = ssb.getSpanStart(ob[i]);
				int e = ssb.getSpanEnd(ob[i]);
				if ((e - 2 >= 0) && ssb.charAt(e - 1) == '\n'
						&& ssb.charAt(e - 2) == '\n') {
					e--;
				}
				if( e == s){
					ssb.removeSpan(ob[i]);
				}else{
					ssb.setSpan(ob[i], s, e, Spanned.SPAN_PARAGRAPH);
				}
			}		
		}
		return ssb;
	}	
	
	public static int getTextFontSize() {
		return mTextFontSize;
	}
	public static void setTextFontSize(int mTextSize) {
		ScrawlText.mTextFontSize = mTextSize;
	}
	public static int getTextColor() {
		return mTextColor;
	}
	public static void setTextColor(int mTextColor) {
		ScrawlText.mTextColor = mTextColor;
	}
	public static int getTextPaintWidth() {
		return mTextPaintWidth;
	}
	/**
	 * generateBitmap(HandWrite, ...) passes the handwriting width already divided by four; it is
	 * used as the stroke width when drawing.
	 */
	public static void setTextPaintWidth(int mTextPaintWidth) {
		ScrawlText.mTextPaintWidth = mTextPaintWidth;
	}
}
