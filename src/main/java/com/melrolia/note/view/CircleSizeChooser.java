/*
 * Seek bar chooser for a size value, where the size is the progress times a unit step. Each
 * progress change redraws a filled circle preview of that diameter on a square bitmap and reports
 * the size to a listener. The bitmap's side is read from the bounds of the indicator background
 * drawable when the views are inflated.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrolia.note.R;

public class CircleSizeChooser extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Size step per seek bar notch; setMaxAndUnit replaces it only with a positive value.
	 */
	private int unitSize=2;
	private int maxProgress=24;
	private SeekBar seekBar;
	private ImageView preview;
	private float maxSize;
	private TextView previewSum;
	private boolean hollow=false;
	private Paint circlePaint;
	private int paintColor=0xFF9D9D9D;
	private OnSizeChangeListener sizeChangeListener;
	
	/**
	 * constructor
	 */
	public CircleSizeChooser(Context context) {
		super(context);
		initViews();
	}

	/**
	 * The color argument is ignored.
	 */
	public CircleSizeChooser(Context context, int color) {
		super(context);		
		initViews();
	}
	
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.chooser_seekbar,
				this, true);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		preview = (ImageView) findViewById(R.id.preview);
		previewSum = (TextView) findViewById(R.id.preview_sum);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.note_seekbar_indicator_bg,options);
		options.inJustDecodeBounds = false;
		// Only the image bounds are decoded, so no pixels are loaded; the smaller side becomes
		// both the width and the height of the preview bitmap.
		maxSize = Math.min(options.outWidth, options.outHeight);	
		circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);		
		circlePaint.setColor(paintColor);
	}
	
	/**
	 * Returns null for non-positive sizes, which clears the preview image. The circle is centered
	 * and its radius is size / 2 in integer math, so size 5 gives radius 2.
	 */
	private Bitmap createPreviewBitmap(int size){
		if (size <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap((int) this.maxSize,
				(int) this.maxSize, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);		
		if (!hollow) {
			canvas.drawCircle(this.maxSize / 2, this.maxSize / 2, size / 2,
					circlePaint);
		}
		return bitmap;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress 0 still yields one unit rather than zero: with unitSize 2, progress 0 gives 2
		// and progress 5 gives 10.
		int sum = unitSize;
		if (progress > 0) {
			sum = unitSize * progress;
		}
		if(preview != null && preview.getVisibility() == VISIBLE) {
			preview.setImageBitmap(createPreviewBitmap(sum));
		}
		if (sizeChangeListener != null) {
			sizeChangeListener.onSizeChanged(sum);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		
	}

	public void setOnSizeChangeListener(OnSizeChangeListener listener) {
		this.sizeChangeListener = listener;
	}

	/**
	 * Non-positive arguments keep the current values, and the stored maximum is pushed to the seek
	 * bar only here, not at construction.
	 */
	public void setMaxAndUnit(int max, int unit) {
		if (max > 0) {
			this.maxProgress = max;
		}
		if (unit > 0) {
			this.unitSize = unit;
		}
		if (seekBar != null) {
			seekBar.setMax(maxProgress);
		}
	}

	public void setProgress(int progress){
		if (seekBar!=null) {
			seekBar.setProgress(progress);
		}
	}
	
	public void setPreviewVisible(boolean show){
		if (preview != null) {
			int visibility;
			if (show) {
				visibility = VISIBLE;
			}else {
				visibility = GONE;
			}
			preview.setVisibility(visibility);
			previewSum.setVisibility(visibility);
		}
	}	
	
	public void setSumText(int resId,int value){
		previewSum.setText(getResources().getString(resId,value));
	}
	
	public static interface OnSizeChangeListener {
		public void onSizeChanged(int size);
	}
}
