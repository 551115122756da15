/*
 * Holds one bitmap with a matrix that builds up every translate and scale call, while the plain
 * fields keep only the latest offsets, scale factor and rotation.
 */
package com.melrolia.note.collage.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

class CollageCell {
	Matrix matrix = new Matrix();

	Bitmap bitmap;

	float translateX, translateY;

	int rotation;

	/**
	 * Stays -1 until scale is first called.
	 */
	float scale = -1;

	public CollageCell(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setRotation(int rotate) {
		rotation = rotate;
	}

	public int getRotation() {
		return rotation;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void translate(float x, float y) {
		translateX = x;
		translateY = y;
		matrix.postTranslate(x, y);
	}

	public void scale(float sx, float sy) {
		scale = sx;
		matrix.postScale(sx, sy);
	}
}
