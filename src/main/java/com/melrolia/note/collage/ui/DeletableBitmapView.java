/*
 * Shows a bitmap at its own pixel size with a round delete icon in its bottom-right corner, inset
 * by 2 pixels. The icon is decoded once in the constructor and scaled to a square a third of the
 * bitmap's width. With a null bitmap the view measures 0x0 and draws nothing.
 */
package com.melrolia.note.collage.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import com.melrolia.note.R;

public class DeletableBitmapView extends View {
	private Bitmap bitmap;
	private int width;
	private int height;
	int iconSize = 50;
	private Bitmap deleteIcon;
	

	public DeletableBitmapView(Context context, Bitmap bmp) {
		super(context);
		if (bmp != null) {
			bitmap = bmp;
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			// A 300-wide bitmap gets a 100-pixel icon.
			iconSize = width / 3;
			InputStream iconStream = getResources().openRawResource(R.drawable.collage_image_delect);
			try {
				deleteIcon = BitmapFactory.decodeStream(iconStream);
			} finally {
				try {
					iconStream.close();
				} catch (IOException e) {
				}
			}
			deleteIcon = Bitmap.createScaledBitmap(deleteIcon, iconSize, iconSize, false);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure specs are ignored and the bitmap size is used instead.
		int measuredWidth = width;
		int measuredHeight = height;
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, 0, 0, null);
            Path path = new Path();
            path.addCircle(width - iconSize / 2-2, height-iconSize / 2-2, iconSize / 2, Path.Direction.CW);
            // The circle's centre and radius match the icon's square, so clipping trims the icon
            // to a disc. The clip is set after the photo is drawn, so the photo itself is not
            // clipped.
            canvas.clipPath(path);
			canvas.drawBitmap(deleteIcon, width - iconSize-2, height - iconSize-2, null);
		}
	}
}
