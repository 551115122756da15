/*
 * Three inflated image buttons choose left, center or right text alignment and report the choice
 * to an OnItemChangeListener as 0, 1 or 2. A click only records the position and notifies the
 * listener. The highlighted button changes only through setSelected, so showing a click's result
 * takes a separate call with the same index.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class TextAlignView extends LinearLayout implements View.OnClickListener{
    /**
     * The values sent to the listener, which are also the indexes setSelected accepts.
     */
    private static final int TEXT_ALIGN_LEFT = 0;
    private static final int TEXT_ALIGN_CENTER = 1;
    private static final int TEXT_ALIGN_RIGHT = 2;

    private ImageView mLeft, mRight, mCenter;

    private OnItemChangeListener mListener;

    private Integer[] mSelections = null;
    /**
     * The last clicked alignment; it is written only by clicks, not by setSelected.
     */
    private int mCurrentPosition = 0;


    public TextAlignView(Context context) {
        super(context);

        init(context);
    }

    public TextAlignView(Context context, AttributeSet attr) {
        super(context, attr);

        init(context);
    }

    public TextAlignView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);

        init(context);
    }

    private void init(Context c) {
        LayoutInflater.from(getContext()).inflate(R.layout.text_align_layout,
                this, true);

        mLeft   = (ImageView) findViewById(R.id.text_align_left_expand);
        mCenter = (ImageView) findViewById(R.id.text_align_center_expand);
        mRight  = (ImageView) findViewById(R.id.text_align_right_expand);

        mLeft.setOnClickListener(this);
        mCenter.setOnClickListener(this);
        mRight.setOnClickListener(this);
    }

    public void setOnChangeListener(OnItemChangeListener listener) {
        mListener = listener;
    }


    public interface OnItemChangeListener {
        public abstract  void onChange(int position);
    }

    /**
     * Overloads View.setSelected with an int index. Out-of-range values are clamped first, so -3
     * selects left and 7 selects right, and exactly one button ends up selected.
     */
    public void setSelected(int index) {
        if (index < 0) {
            index = 0;
        } else if (index > 2) {
            index = 2;
        }
        switch (index) {
            case 0:
                mLeft.setSelected(true);
                mCenter.setSelected(false);
                mRight.setSelected(false);
                break;
            case 1:
                mLeft.setSelected(false);
                mCenter.setSelected(true);
                mRight.setSelected(false);
                break;
            case 2:
                mLeft.setSelected(false);
                mCenter.setSelected(false);
                mRight.setSelected(true);
                break;
            default:
                mLeft.setSelected(false);
                mCenter.setSelected(false);
                mRight.setSelected(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Buttons are told apart by their layout ids; a click from any other view changes nothing.
        switch(id) {
            case R.id.text_align_left_expand:
                mCurrentPosition = TEXT_ALIGN_LEFT;
                if(mListener != null) {
                    mListener.onChange(TEXT_ALIGN_LEFT);
                }

                 break;
            case R.id.text_align_right_expand:
                mCurrentPosition = TEXT_ALIGN_RIGHT;
                if(mListener != null) {
                    mListener.onChange(TEXT_ALIGN_RIGHT);
                }
                break;
            case R.id.text_align_center_expand:
                mCurrentPosition = TEXT_ALIGN_CENTER;
                if(mListener != null) {
                    mListener.onChange(TEXT_ALIGN_CENTER);
                }
                break;
        }
    }

}
