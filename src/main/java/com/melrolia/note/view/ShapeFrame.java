/*
 * Abstract base view that declares what a shape view must offer: fill colour, stroke colour and
 * stroke width accessors, plus a call that switches its paint to a fill style. It stores none of
 * these values, so each subclass holds and applies them itself.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class ShapeFrame extends View {
    public ShapeFrame(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShapeFrame(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeFrame(final Context context) {
        super(context);
    }

    public abstract void setFillColor(int fillcolor);

    public abstract int getFillColor();

    public abstract int getPaintColor();

    public abstract void setPaintColor(int color);

    public abstract float getPaintWidth();

    public abstract void setPaintWidth(float width);

    public abstract void setPaintFillStyle();
}
