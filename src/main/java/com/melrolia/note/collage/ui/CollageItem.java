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
	 * The width and height of the box CollageUtils fits the photo into.
	 */
	int boxWidth = 0, boxHeight = 0;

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

	public void setTransform(float scale, int boxWidth, int boxHeight) {
		this.scale = scale;
		this.boxWidth = boxWidth;
		this.boxHeight = boxHeight;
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

	public int getBoxWidth() {
		return boxWidth;
	}

	public int getBoxHeight() {
		return boxHeight;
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
