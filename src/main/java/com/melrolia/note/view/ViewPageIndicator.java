/*
 * Draws one dot per page in a horizontal container and lets a listener learn which dot was tapped.
 * Each dot's view id is its page index, which is how a tap is turned back into an index. Selection
 * is shown by marking the matching dot as selected.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class ViewPageIndicator extends LinearLayout implements View.OnClickListener {
	private Context context;
	private LinearLayout indicatorContainer;
	private int pageCount = 0;
	private int selectedIndex = 0;
	private OnIndicatorClickListener listener;

	public ViewPageIndicator(Context context) {
		super(context);
		init(context);
	}

	public ViewPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ViewPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public interface OnIndicatorClickListener {
		void onIndicatorClick(int index);
	} 

	private void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.pagedview_indicator, this, true);
		indicatorContainer = (LinearLayout) findViewById(R.id.indicator_container);
	}

	public void setPageCount(int count) {
		// Rebuilds only when the count changes. Rebuilt dots start unselected, so the selection
		// must be applied again with setSelect.
		if (count != pageCount) {
			pageCount = count;
			updateIndicators(pageCount);
		}
	}

	public int getPageCount() {
		return pageCount;
	}

	public void updateIndicators(int count) {
		indicatorContainer.removeAllViews();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels and are not scaled for screen density.
			params.leftMargin = 6;
			params.rightMargin = 6;
			View indicator = createIndicatorView(i);
			indicatorContainer.addView(indicator, params);
		}
	}

	public void setSelect(int index) {
		int count = indicatorContainer.getChildCount();
		// The index is stored even when no dot matches it; in that case every dot ends up
		// unselected.
		selectedIndex = index;
		for (int i = 0; i < count; i++) {
			View view = indicatorContainer.getChildAt(i);
			if (i == index) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
	}

	public int getSelect() {
		return selectedIndex;
	}

	public void setOnSelectListner(OnIndicatorClickListener listener) {
		this.listener = listener;
	}

	private ImageView createIndicatorView(int id) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.fih_viewpager_indicator_selector);
		// Using the index as the id lets onClick recover the index from the tapped view.
		imageView.setId(id);
		imageView.setOnClickListener(this);
		return imageView;
	}

	@Override
	public void onClick(View v) {
		int index = v.getId();
		// Taps are dropped when no listener is set. Moving the highlight is left to the listener,
		// since this method does not call setSelect.
		if (listener != null) {
			listener.onIndicatorClick(index);
		}
	}
}
