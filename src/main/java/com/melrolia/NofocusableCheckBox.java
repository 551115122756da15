/*
 * A CheckBox that passes pressed-state changes to the base class only while it has focus; when it
 * is unfocused, both pressing and releasing are ignored, so its pressed state stays unchanged.
 */
package com.melrolia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class NofocusableCheckBox extends CheckBox {
	public NofocusableCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NofocusableCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NofocusableCheckBox(Context context) {
		super(context);
	}

	@Override
	public void setPressed(boolean pressed) {
		if (this.isFocused())
			super.setPressed(pressed);
	}

}
