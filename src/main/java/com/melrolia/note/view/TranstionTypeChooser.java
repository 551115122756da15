/*
 * Lays out six transition-type buttons from one inflated layout and keeps one of them marked
 * selected, mapping each to a number from 0 to 5. init wires every button's clicks to this view
 * and preselects the type that ViewModeTopView.getPlayType reports, when that is non-negative. A
 * click maps the button id to its number, marks that button and passes the number to the
 * registered OnChangeListener. setSelectedStyle lets outside code move the mark without any
 * notification. Labels are reloaded from string resources when the configuration changes.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class TranstionTypeChooser extends LinearLayout implements View.OnClickListener{

	private ImageTextView mLeftCut;
	private ImageTextView mFadeIn;
	private ImageTextView mRightCut;
	private ImageTextView mRotate;
        private ImageTextView mTopCut;
        private ImageTextView mBottomCut;
	/**
	 * Stays null until setOnChangeListener is called; while it is null, clicks neither move the
	 * selection nor notify anyone.
	 */
	private OnChangeListener mListener = null;

	public TranstionTypeChooser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public TranstionTypeChooser(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public TranstionTypeChooser(Context context) {
		this(context, null, 0);
	}

	private void init(){
		// Attaching to this view makes the layout's buttons children of this LinearLayout, which
		// is why the findViewById calls below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.chooser_transiton_type_layout, this, true);
		
		mFadeIn = (ImageTextView)findViewById(R.id.play_type_fade_in);
		mFadeIn.setOnClickListener(this);
		mFadeIn.setTextColor(getResources().getColor(R.color.topbar_viewmode_animtype_color));
		mRotate = (ImageTextView)findViewById(R.id.play_type_rotate);
		mRotate.setOnClickListener(this);
		mRotate.setTextColor(getResources().getColor(R.color.topbar_viewmode_animtype_color));
		mLeftCut = (ImageTextView)findViewById(R.id.play_type_left_right);
		mLeftCut.setOnClickListener(this);
		mLeftCut.setTextColor(getResources().getColor(R.color.topbar_viewmode_animtype_color));
		mRightCut = (ImageTextView)findViewById(R.id.play_type_right_left);
		mRightCut.setOnClickListener(this);
		mRightCut.setTextColor(getResources().getColor(R.color.topbar_viewmode_animtype_color));
		mTopCut = (ImageTextView)findViewById(R.id.play_type_top_bottom);
		mTopCut.setOnClickListener(this);
		mTopCut.setTextColor(getResources().getColor(R.color.topbar_viewmode_animtype_color));
		mBottomCut = (ImageTextView)findViewById(R.id.play_type_bottom_top);
		mBottomCut.setOnClickListener(this);
		mBottomCut.setTextColor(getResources().getColor(R.color.topbar_viewmode_animtype_color));

		// Every constructor ends up here, so a new chooser starts on the shared play type; a
		// negative value leaves all buttons unmarked.
		int type = ViewModeTopView.getPlayType();
		if(type>=0)
			setSelected(type);
	}
	
	@Override
	public void onClick(View v) {
		// -1 stands for a click from a view that is not one of the six buttons; the type >= 0 test
		// below drops such clicks.
		int type = -1;
		switch (v.getId()) {
		// The numbering is 0 fade in, 1 rotate, 2 left-right, 3 right-left, 4 top-bottom and 5
		// bottom-top; setSelected and listeners use the same numbers.
		case R.id.play_type_fade_in:
			type = 0;
			break;
		case R.id.play_type_rotate:
			type = 1;
			break;
		case R.id.play_type_left_right:
			type = 2;
			break;
		case R.id.play_type_right_left:
			type = 3;
			break;
	  case R.id.play_type_top_bottom:
			type = 4;
			break;
	  case R.id.play_type_bottom_top:
			type = 5;
			break;
		default:
			break;
		}
		// The mark is moved before the listener runs, so a listener that reads the view sees the
		// new selection.
		if(mListener!=null&&type>=0){
			setSelected(type);
			mListener.onChange(type);
		}
	}
	
	/**
	 * Works like a radio group: each case marks one button and clears the other five. A type
	 * outside 0 to 5 matches no case and leaves the current marks unchanged.
	 */
	private void setSelected(int type){
		if(mLeftCut!=null&&mRightCut!=null
				&&mRotate!=null&&mFadeIn!=null){
			switch(type){
			case 0:
				mLeftCut.setSelected(false);
				mRightCut.setSelected(false);
				mRotate.setSelected(false);
                                mTopCut.setSelected(false);
                                mBottomCut.setSelected(false);
				mFadeIn.setSelected(true);
				break;
			case 1:
				mLeftCut.setSelected(false);
				mRightCut.setSelected(false);
                                mTopCut.setSelected(false);
                                mBottomCut.setSelected(false);
				mRotate.setSelected(true);
				mFadeIn.setSelected(false);
				break;
			case 2:
				mLeftCut.setSelected(true);
				mRightCut.setSelected(false);
				mRotate.setSelected(false);
				mFadeIn.setSelected(false);
                                mTopCut.setSelected(false);
                                mBottomCut.setSelected(false);
				break;
			case 3:
				mLeftCut.setSelected(false);
				mRightCut.setSelected(true);
				mRotate.setSelected(false);
				mFadeIn.setSelected(false);
                                mTopCut.setSelected(false);
                                mBottomCut.setSelected(false);
				break;
                        case 4:
				mLeftCut.setSelected(false);
				mRightCut.setSelected(false);
				mRotate.setSelected(false);
				mFadeIn.setSelected(false);
                                mTopCut.setSelected(true);
                                mBottomCut.setSelected(false);
				break;
                        case 5:
				mLeftCut.setSelected(false);
				mRightCut.setSelected(false);
				mRotate.setSelected(false);
				mFadeIn.setSelected(false);
                                mTopCut.setSelected(false);
                                mBottomCut.setSelected(true);
				break;
			}
		}
	}
	
	/**
	 * Unlike a click, this only moves the mark and never calls the listener, so callers can mirror
	 * a type chosen elsewhere without a feedback loop.
	 */
	public void setSelectedStyle(int type){
		setSelected(type);
	}
	
	public void setOnChangeListener(OnChangeListener listener){
		mListener = listener;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateText();
	}

	/**
	 * Setting the texts again from resources lets the labels follow a language change while this
	 * view is kept alive across the configuration change.
	 */
	private void updateText() {
		mLeftCut.setText(R.string.note_play_type_left_right);
		mRightCut.setText(R.string.note_play_type_right_left);
		mRotate.setText(R.string.note_play_type_rotate);
		mFadeIn.setText(R.string.note_play_type_fade_in);
		mTopCut.setText(R.string.note_play_type_top_bottom);
		mBottomCut.setText(R.string.note_play_type_bottom_top);
	}

	/**
	 * Receives the chosen type as a number from 0 to 5.
	 */
	public interface OnChangeListener{
		void onChange(int type);
	}
}
