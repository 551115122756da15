package com.melrolia.note.collage.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.Serializable;

/**
 * wrapper the designate as collage item
 * 
 */
public class CollageItem implements Serializable {
	Bitmap bitmap; // bitmap source

	int index = 0; // location in the view

	Matrix matrix = new Matrix(); // transform matrix

	/**
	 * CollageUtils stores the fit box width and height here, not a pixel offset.
	 */
	int translateX = 0, translateY = 0; // translate offset

	float scale = 1; // uniform scaling

	/**
	 * 1 means the layout turned the photo an extra 90 degrees.
	 */
	int rotation = 0; // 1 for landscape, 0 for portrait

	int id = -1; // id

	public CollageItem(Bitmap bm, int id, int index) {
		bitmap = bm;
		this.id = id;
		this.index = index;
	}

	public void setTransform(float scale, int translateX, int translateY) {
		this.scale = scale;
		this.translateX = translateX;
		this.translateY = translateY;
	}

	public float getScale() {
		return scale;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public int getTranslateX() {
		return translateX;
	}

	public int getTranslateY() {
		return translateY;
	}

	public int getIndex() {
		return index;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getId() {
		return id;
	}

	public Matrix getMatrix() {
		return matrix;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
