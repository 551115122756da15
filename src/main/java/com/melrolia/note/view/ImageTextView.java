/*
 * Compound button made of an image and a label inflated from a layout, with image, background and
 * text read from styled attributes at indices 0, 1 and 2. setImageBitmap overlays a caller's
 * bitmap, scaled to fit, on the original image drawable. Background colour and enabled state go to
 * the inner image rather than the layout, and focus is reported to a PressListener whenever
 * drawable state refreshes.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.RemotableViewMethod;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.note.R;

/**
 * 复杂按钮视图
 * 
 */
public class ImageTextView extends RelativeLayout {
	private TextView textView;
	private ImageView image;
	private Drawable imageDrawable;
	private CharSequence label;
	private Drawable backgroundDrawable;
	/**
	 * The image's first bitmap, captured on the first setImageBitmap call, so every later overlay
	 * is composited onto the original rather than onto the previous result.
	 */
	private Bitmap baseBitmap = null;
	private PressListener pressListener;

	public interface PressListener { // Focus state listener
		void onFocusChanged(boolean focused);
	}

	public ImageTextView(Context context) {
		super(context);
		initViews();
	}

	public ImageTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ImageTextView, defStyle, 0);
		imageDrawable = a.getDrawable(0);
		backgroundDrawable = a.getDrawable(1);
		label = a.getText(2);
		a.recycle();
		initViews();
	}

	private void initViews() {
		LayoutInflater factory = LayoutInflater.from(getContext());
		factory.inflate(R.layout.image_text_view, this, true);

		image = (ImageView) findViewById(R.id.image);
		image.setBackground(backgroundDrawable);
		image.setImageDrawable(imageDrawable);
		textView = (TextView) findViewById(R.id.text);
		textView.setText(label);
	}

	/**
	 * Requires the image's current drawable to be a BitmapDrawable. The given bitmap is scaled to
	 * the base size and drawn over a copy of the base; with no drawable it is shown as is. The
	 * passed bitmap is recycled when scaling produces a new one, so the caller must not use it
	 * afterwards.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		Bitmap b = bitmap;
		Drawable d = image.getDrawable();
		if (d != null) {
			if (baseBitmap == null) {
				baseBitmap = ((BitmapDrawable) d.getCurrent()).getBitmap();
			}
			Bitmap newBitmap = Bitmap.createBitmap(baseBitmap.getWidth(),
					baseBitmap.getHeight(), baseBitmap.getConfig());
			Bitmap scaleBitmap = scaleBitmap(b, baseBitmap.getWidth(),
					baseBitmap.getHeight());

			Canvas canvas = new Canvas(newBitmap);
			canvas.drawBitmap(baseBitmap, 0, 0, new Paint());
			canvas.drawBitmap(scaleBitmap, 0, 0, new Paint());
			b = newBitmap;
		}
		if (image != null) {
			image.setImageBitmap(b);
		}
	}

	/**
	 * 缩放图片到指定宽高
	 * 
	 * @param bitmap
	 *            原图
	 * @param newWidth
	 *            新图的宽
	 * @param newHeight
	 *            新图的高
	 * @return new Bitmap
	 */
	private Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap origin = bitmap;
		int width = origin.getWidth();
		int height = origin.getHeight();
		// Separate factors stretch the image to the exact target size; for example 50x50 into
		// 100x80 scales by 2.0 and 1.6.
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
				false);
		// createBitmap may hand back the source itself; it must not be recycled then
		if (newBM.equals(origin)) {
			return newBM;
		}
		origin.recycle();
		return newBM;
	}

	public void setImageResource(int id) {
		if (image != null) {
			image.setImageResource(id);
		}
	}

	@Override
	public void refreshDrawableState() {
		// Each refresh reports the current focus before super runs, even when focus is unchanged.
		boolean focus = isFocused();
		if (pressListener != null) {
			pressListener.onFocusChanged(focus);
		}
		super.refreshDrawableState();
	}

	public void setPressLisener(PressListener listener) {
		pressListener = listener;
	}

	@Override
	public void setBackgroundColor(int color) {
		if (color == Color.TRANSPARENT) {
			image.setBackground(null);	
		}else{
			image.setBackgroundColor(color);
		}
	}

	public void setText(int id) {
		if (textView != null) {
			textView.setText(id);
		}
	}

	public void setTextColor(int color) {
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	public void setImageColor(int color) {
		// Both branches end up colouring the inner image's background; the older one goes through
		// the overridden setBackgroundColor, which also handles transparent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			((ImageView) findViewById(R.id.image)).setBackgroundColor(color);
		} else {
			ImageTextView.this.setBackgroundColor(color);
		}
	}

	@RemotableViewMethod
	@Override
	public void setEnabled(boolean enabled) {
		// Keeps the image's enabled state, and so any state-based drawable, in step with the
		// layout.
		image.setEnabled(enabled);
		super.setEnabled(enabled);
	}
}
