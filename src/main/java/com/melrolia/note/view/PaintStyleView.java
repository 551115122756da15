/*
 * Abstract View base that makes subclasses expose stroke color, fill color and stroke width
 * through paired setters and getters, with no drawing of its own.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.view.View;

public abstract class PaintStyleView extends View {

	public PaintStyleView(Context context) {
		super(context);
	}
	
	public abstract void setPaintColor(int color);
	
	public abstract void setFillColor(int color);
	
	public abstract void setPaintWidth(float width);
		
	public abstract int getPaintColor();
	
	public abstract int getFillColor();
	
	public abstract float getPaintWidth();

}
