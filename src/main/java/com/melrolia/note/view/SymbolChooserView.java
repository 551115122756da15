/*
 * Routes taps on the five inflated options through onClick. onClick stores the option's type
 * number, passes it to the listener together with the option's selection state from before the
 * tap, and then flips that option's selected state. setSelected works on its own: it highlights
 * exactly the option for the given type, clears the other four, and never calls the listener.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.note.R;

/**
 * A view for choosing a symbol: none, circle, diamond, square or triangle.
 * Set an OnSymbolChangeListener to be told about clicks on the options.
 */
public class SymbolChooserView extends LinearLayout implements View.OnClickListener {
    
    public interface OnSymbolChangeListener {
        public void onSymbolChanged(int type, boolean newValue);
    }
    
    private ImageView  circleView;
    private ImageView  diamondView;
    private ImageView  squareView;
    private ImageView  triangleView;
    private TextView noneView;
    private OnSymbolChangeListener changeListener;
    /**
     * Type number of the last tapped option: 0 for none, then 1 to 4 for circle, diamond, square
     * and triangle.
     */
    private int selected = 0;
    
    public SymbolChooserView(Context context) {
        super(context);
        initViews(context);
    }
    
    private void initViews(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.chooser_listview, this, true);
        // A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so this measures the inflated
        // content with no size limit.
        view.measure(0,0);
        noneView = (TextView) findViewById(R.id.text_symbol_none);
        circleView = (ImageView) findViewById(R.id.text_symbol_circle);
        diamondView = (ImageView) findViewById(R.id.text_symbol_diamond);
        squareView = (ImageView) findViewById(R.id.text_symbol_square);
        triangleView = (ImageView) findViewById(R.id.text_symbol_triangle);
        circleView.setOnClickListener(this);
        diamondView.setOnClickListener(this);
        squareView.setOnClickListener(this);
        triangleView.setOnClickListener(this);
        noneView.setOnClickListener(this);
    }
    
    public void setOnChangeListener(OnSymbolChangeListener listener) {
        changeListener = listener;
    }

    /**
     * This overloads View.setSelected(boolean) rather than overriding it; an int argument picks
     * this version.
     */
    public void setSelected(int type){
        // The clamp applies to the stored field, not to type, so after this call the field is 1 to
        // 4 even when type picks none; the highlight below depends only on type.
        if(selected < 1){
            selected = 1;
        }
        if(selected > 4){
            selected = 4;
        }
        switch (type) {
            case 1:
                circleView.setSelected(true);
                diamondView.setSelected(false);
                squareView.setSelected(false);
                triangleView.setSelected(false);
                noneView.setSelected(false);
                break;
            case 2:
                circleView.setSelected(false);
                diamondView.setSelected(true);
                squareView.setSelected(false);
                triangleView.setSelected(false);
                noneView.setSelected(false);
                break;
            case 3:
                circleView.setSelected(false);
                diamondView.setSelected(false);
                squareView.setSelected(true);
                triangleView.setSelected(false);
                noneView.setSelected(false);
                break;
            case 4:
                circleView.setSelected(false);
                diamondView.setSelected(false);
                squareView.setSelected(false);
                triangleView.setSelected(true);
                noneView.setSelected(false);
                break;
            // Any value other than 1 to 4, including 0 and negative numbers, highlights the none
            // option.
            default://none
                circleView.setSelected(false);
                diamondView.setSelected(false);
                squareView.setSelected(false);
                triangleView.setSelected(false);
                noneView.setSelected(true);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The listener receives the state from before the tap, so true means the option was
        // selected and this tap turns it off.
        boolean selected = view.isSelected();
        switch (id) {
            case R.id.text_symbol_none:
                this.selected = 0;
                if (changeListener != null) {
                    changeListener.onSymbolChanged(0, selected);
                }
                break;
            case R.id.text_symbol_circle:
                this.selected = 1;
                if (changeListener != null) {
                    changeListener.onSymbolChanged(1, selected);
                }
                break;
            case R.id.text_symbol_diamond:
                this.selected = 2;
                if (changeListener != null) {
                    changeListener.onSymbolChanged(2, selected);
                }
                break;
            case R.id.text_symbol_square:
                this.selected = 3;
                if (changeListener != null) {
                    changeListener.onSymbolChanged(3, selected);
                }
                break;
            case R.id.text_symbol_triangle:
                this.selected = 4;
                if (changeListener != null) {
                    changeListener.onSymbolChanged(4, selected);
                }
                break;
        }
        // Only the tapped view flips, even for an id not handled above; the other options keep
        // their state, unlike in setSelected.
        view.setSelected(!selected);
    }
    
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The none label is reloaded from resources so that a changed locale or other
        // configuration shows the matching string.
        if (noneView != null){
            noneView.setText(R.string.textbox_back_none);
        }
    }
}
