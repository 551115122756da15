/*
 * Row of three insert buttons, for contact, date and time, that reports which one was tapped as 0,
 * 1 or 2 to a listener. setSelected highlights one button with the same numbering, and tapping
 * never changes the highlight itself.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class TextInsertChooser extends LinearLayout implements View.OnClickListener{
	private ImageTextView contactView;
	private ImageTextView dateView;
	private ImageTextView timeView;
	private OnInsertClickListener listener;
	
	public TextInsertChooser(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater.from(getContext()).inflate(R.layout.text_insert_layout, this, true);
		contactView = (ImageTextView)findViewById(R.id.text_insert_contact);
		dateView = (ImageTextView)findViewById(R.id.text_insert_date);
		timeView=(ImageTextView)findViewById(R.id.text_insert_time);
		contactView.setOnClickListener(this);
		dateView.setOnClickListener(this);
		timeView.setOnClickListener(this);
	}
	
	public void setOnInsertClickListener(OnInsertClickListener listener){
		this.listener = listener;
	}
	
	public void setSelected(int which){
		// Out-of-range values are clamped, so -1 highlights contact and 3 highlights time; as in
		// TextAlignChooser, this overloads View.setSelected(boolean).
		switch (which<0?0:(which>2?2:which)) {
		case 0:
			contactView.setSelected(true);
			dateView.setSelected(false);
			timeView.setSelected(false);
			break;
		case 1:
			contactView.setSelected(false);
			dateView.setSelected(true);
			timeView.setSelected(false);
			break;
		case 2:
			contactView.setSelected(false);
			dateView.setSelected(false);
			timeView.setSelected(true);
			break;
		default:
			contactView.setSelected(false);
			dateView.setSelected(false);
			timeView.setSelected(false);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The cases are not in numeric order: time is checked before date, but the codes still
		// match setSelected, with date 1 and time 2.
		switch (v.getId()) {
		case R.id.text_insert_contact:
			if(listener!=null){
				listener.onInsertClicked(0);
			}
			break;
		case R.id.text_insert_time:
			if(listener!=null){
				listener.onInsertClicked(2);
			}
			break;
		case R.id.text_insert_date:
			if(listener!=null){
				listener.onInsertClicked(1);
			}
			break;
		}
	}
	
	public static interface OnInsertClickListener{
		public void onInsertClicked(int which);
	}
}
