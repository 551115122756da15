/*
 * Offers four brush styles as image buttons and reports the tapped one to a listener as a number:
 * brush 0, marker 1, pen 2, pencil 3. The same number decides which button is shown as selected,
 * either after a tap or when the owner calls setSelectedStyle to match the current style.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class BrushStyleChooser extends LinearLayout implements View.OnClickListener {
    private ImageView pencilView;
    private ImageView penView;
    private ImageView brushView;
    private ImageView markerView;
    private OnStyleChangeListener listener = null;

    public interface OnStyleChangeListener {
        void onStyleChanged(int style);
    }

    public BrushStyleChooser(Context context) {
    	this(context, null, 0);
    }

    public BrushStyleChooser(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BrushStyleChooser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.chooser_brush_style, this, true);
        pencilView = (ImageView) findViewById(R.id.style_pencil);
        pencilView.setOnClickListener(this);
        penView = (ImageView) findViewById(R.id.style_pen);
        penView.setOnClickListener(this);
        brushView = (ImageView) findViewById(R.id.style_brush);
        brushView.setOnClickListener(this);
        markerView = (ImageView) findViewById(R.id.style_marker);
        markerView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays -1 for any other view id, and the check below ignores that value.
        int style = -1;
        switch (v.getId()) {
        	case R.id.style_pencil:
        		style = 3;
        		break;
            case R.id.style_pen:
                style = 2;
                break;
            case R.id.style_brush:
                style = 0;
                break;
            case R.id.style_marker:
                style = 1;
                break;
        }
        // With no listener registered, a tap changes nothing, not even the highlight.
        if (listener != null && style >= 0) {
            setSelected(style);
            listener.onStyleChanged(style);
        }
    }

    /**
     * Takes an int, so it overloads rather than overrides View.setSelected(boolean). For 0 to 3,
     * exactly one of the four buttons ends up selected. Any other value, or a button not yet
     * found, leaves every state as it was.
     */
    private void setSelected(int style) {
        if (brushView == null || markerView == null || penView == null || pencilView == null) {
            return;
        }
        switch (style) {
            case 0:
                brushView.setSelected(true);
                markerView.setSelected(false);
                penView.setSelected(false);
                pencilView.setSelected(false);
                break;
            case 1:
                brushView.setSelected(false);
                markerView.setSelected(true);
                penView.setSelected(false);
                pencilView.setSelected(false);
                break;
            case 2:
                brushView.setSelected(false);
                markerView.setSelected(false);
                penView.setSelected(true);
                pencilView.setSelected(false);
                break;
            case 3:
                brushView.setSelected(false);
                markerView.setSelected(false);
                penView.setSelected(false);
                pencilView.setSelected(true);
                break;
        }

    }

    public void setSelectedStyle(int style) {
        // Updates only the highlight and does not notify the listener. This lets the view follow a
        // style that was changed elsewhere without triggering a callback.
        setSelected(style);
    }

    public void setOnChangeListener(OnStyleChangeListener l) {
        // Replaces any earlier listener. Passing null makes taps do nothing.
        listener = l;
    }

}
