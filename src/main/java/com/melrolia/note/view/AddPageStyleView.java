/*
 * Shows two page-style choices, blank and template, and reports a tap on either to one registered
 * listener as type 0 for blank or 1 for template. The template image starts with a fixed drawable
 * and can be swapped through setImageSourceId.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrolia.note.R;

public class AddPageStyleView extends FrameLayout implements View.OnClickListener {

	private Context context;
	private ImageView blankStyleView;
	private ImageView templateStyleView;
	private OnStyleSelectedListener listener;

	public AddPageStyleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	public AddPageStyleView(Context context) {
		this(context, null, 0);
	}

	public interface OnStyleSelectedListener {
		void onStyleSelected(int type);
	}

	private void initViews() {
		inflate(context, R.layout.addpagestyle, this);
		blankStyleView = (ImageView) findViewById(R.id.blankstyle);
		templateStyleView = (ImageView) findViewById(R.id.templatestyle);
		templateStyleView.setImageResource(R.drawable.edit_select_paper_08);
		blankStyleView.setOnClickListener(this);
		templateStyleView.setOnClickListener(this);
	}

	// 点击页面样式之后效果
	public void setViewClick(OnStyleSelectedListener listener) {
		// Only one listener is kept, and a later call replaces it. It must be set before the first
		// tap, because onClick calls it without checking.
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.blankstyle:
			listener.onStyleSelected(0);
			break;
		case R.id.templatestyle:
			listener.onStyleSelected(1);
			break;
		default:
			break;
		}
	}

	public void setImageSourceId(int id) {
		templateStyleView.setImageResource(id);
	}

}
