/*
 * Check box that forwards pressed-state changes only while it has focus; when unfocused, every
 * setPressed call is dropped, including one that would clear an earlier pressed state.
 */
package com.melrolia.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class NofocusableCheckBox extends CheckBox {

    public NofocusableCheckBox(Context context) {
        super(context);
    }

    public NofocusableCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NofocusableCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setPressed(boolean pressed) {
        if (isFocused()) {
            super.setPressed(pressed);
        }
    }
}
