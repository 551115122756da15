/*
 * Row of three alignment buttons, left, center and right, numbered 0, 1 and 2. Clicks report the
 * number to a listener, and setSelected marks one button using the same numbering; a click does
 * not change the selection by itself.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class TextAlignChooser extends LinearLayout implements View.OnClickListener {
	private ImageView leftView;
	private ImageView centerView;
	private ImageView rightView;
	private OnAlignChangeListener listener;

	public TextAlignChooser(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		View inflatedView = LayoutInflater.from(getContext()).inflate(
				R.layout.text_align_layout, this, true);
		// Zero for both arguments is an UNSPECIFIED measure spec, so the inflated row is measured
		// at its natural size.
		inflatedView.measure(0, 0);
		leftView = (ImageView) findViewById(R.id.text_align_left_expand);
		centerView = (ImageView) findViewById(R.id.text_align_center_expand);
		rightView = (ImageView) findViewById(R.id.text_align_right_expand);
		leftView.setOnClickListener(this);
		centerView.setOnClickListener(this);
		rightView.setOnClickListener(this);
	}

	public void setOnChangeListener(OnAlignChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Takes an int, so it overloads View.setSelected(boolean) instead of overriding it.
	 * Out-of-range values are clamped first: -3 selects left and 7 selects right.
	 */
	public void setSelected(int which) {
		switch (which<0?0:(which>2?2:which)) {
		case 0:
			leftView.setSelected(true);
			centerView.setSelected(false);
			rightView.setSelected(false);
			break;
		case 1:
			leftView.setSelected(false);
			centerView.setSelected(true);
			rightView.setSelected(false);
			break;
		case 2:
			leftView.setSelected(false);
			centerView.setSelected(false);
			rightView.setSelected(true);
			break;
		default:
			leftView.setSelected(false);
			centerView.setSelected(false);
			rightView.setSelected(false);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three buttons fall through with no callback.
		switch (v.getId()) {
		case R.id.text_align_left_expand:
			if (this.listener != null) {
				listener.onAlignChanged(0);
			}
			break;
		case R.id.text_align_center_expand:
			if (this.listener != null) {
				listener.onAlignChanged(1);
			}
			break;
		case R.id.text_align_right_expand:
			if (listener != null) {
				listener.onAlignChanged(2);
			}
			break;
		}
	}

	public static interface OnAlignChangeListener {
		public void onAlignChanged(int which);
	}

	

}
