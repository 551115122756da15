/*
 * Vertical tool button with an icon above a highlight strip that shows only while the item is
 * selected; every constructor builds both children through init.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class SelectToolItem  extends LinearLayout {
    private ImageView mImageView;
    private ImageView mHighLight;

    public SelectToolItem(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    public SelectToolItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public SelectToolItem(final Context context) {
        super(context);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.VERTICAL);

        mImageView = new ImageView(getContext());
        // The height is a fixed 50 pixels, not density-scaled, and CENTER_INSIDE shrinks larger
        // icons to fit it.
        LinearLayout.LayoutParams imglp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, 50);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        imglp.gravity = Gravity.CENTER;
        addView(mImageView, imglp);

        mHighLight = new ImageView(getContext());
        mHighLight.setBackgroundResource(R.drawable.note_highlight);
        LinearLayout.LayoutParams highlp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(mHighLight, highlp);
        // INVISIBLE rather than GONE keeps the strip's space reserved, so selecting an item does
        // not change its height.
        mHighLight.setVisibility(View.INVISIBLE);
    }

    public void setImageResource(final int resid) {
        mImageView.setImageResource(resid);
    }

    /**
     * Only the strip's visibility changes; super.setSelected is not called, so the view's own
     * selected state stays as it was.
     */
    @Override
    public void setSelected(final boolean selected) {
        if (selected) {
            mHighLight.setVisibility(View.VISIBLE);
        } else {
            mHighLight.setVisibility(View.INVISIBLE);
        }
    }
}
