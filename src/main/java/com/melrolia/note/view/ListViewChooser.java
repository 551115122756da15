/*
 * A row of five symbol choices: none, circle, diamond, square and triangle. setSelected marks one
 * as selected and clears the other four. A click sends the listener the symbol's constant and that
 * view's selected state from before the click, then flips that view's state. Only the clicked view
 * changes on a click, so a caller that wants exactly one choice shown calls setSelected
 * afterwards.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrolia.note.R;

public class ListViewChooser extends LinearLayout implements
		View.OnClickListener {
	private ImageView mCircle;
	private ImageView mDiamond;
	private ImageView mSquare;
	private ImageView mTriangle;
	private TextView mNone;
	private Integer[] mSelections = null;
	private OnChangeListener mListener;
	/**
	 * Holds the last clicked symbol constant. setSelected clamps it to 1 to 4 but chooses the
	 * highlight from item, not from this field.
	 */
	private int mCurrentPosition = 0;
	public final static int TEXT_SYMBOL_NONE = 0;
	public final static int TEXT_SYMBOL_CIRCLE = 1;
	public final static int TEXT_SYMBOL_DIAMOND = 2;
	public final static int TEXT_SYMBOL_SQUARE = 3;
	public final static int TEXT_SYMBOL_TRIANGLE = 4;

	public interface OnChangeListener {
		public void onChange(int position, boolean isSelected);
	}

	public ListViewChooser(Context context) {
		super(context);
		init(context);
	}

	public ListViewChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ListViewChooser(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {

		LayoutInflater.from(getContext())
				.inflate(R.layout.chooser_listview, this, true);
		mNone = (TextView) findViewById(R.id.text_symbol_none);
		mCircle = (ImageView) findViewById(R.id.text_symbol_circle);
		mDiamond = (ImageView) findViewById(R.id.text_symbol_diamond);
		mSquare = (ImageView) findViewById(R.id.text_symbol_square);
		mTriangle = (ImageView) findViewById(R.id.text_symbol_triangle);
		mCircle.setOnClickListener(this);
		mDiamond.setOnClickListener(this);
		mSquare.setOnClickListener(this);
		mTriangle.setOnClickListener(this);
		mNone.setOnClickListener(this);
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	/**
	 * item takes the TEXT_SYMBOL constants, 0 to 4. Any other value, such as 7, selects "none",
	 * the same as TEXT_SYMBOL_NONE.
	 */
	public void setSelected(int item) {
		if (mCurrentPosition < 1) {
			mCurrentPosition = TEXT_SYMBOL_CIRCLE;
		}
		if (mCurrentPosition > 4) {
			mCurrentPosition = TEXT_SYMBOL_TRIANGLE;
		}
		switch (item) {
		case TEXT_SYMBOL_CIRCLE:
			mCircle.setSelected(true);
			mDiamond.setSelected(false);
			mSquare.setSelected(false);
			mTriangle.setSelected(false);
			mNone.setSelected(false);
			break;
		case TEXT_SYMBOL_DIAMOND:
			mCircle.setSelected(false);
			mDiamond.setSelected(true);
			mSquare.setSelected(false);
			mTriangle.setSelected(false);
			mNone.setSelected(false);
			break;
		case TEXT_SYMBOL_SQUARE:
			mCircle.setSelected(false);
			mDiamond.setSelected(false);
			mSquare.setSelected(true);
			mTriangle.setSelected(false);
			mNone.setSelected(false);
			break;
		case TEXT_SYMBOL_TRIANGLE:
			mCircle.setSelected(false);
			mDiamond.setSelected(false);
			mSquare.setSelected(false);
			mTriangle.setSelected(true);
			mNone.setSelected(false);
			break;
		case TEXT_SYMBOL_NONE:
			mCircle.setSelected(false);
			mDiamond.setSelected(false);
			mSquare.setSelected(false);
			mTriangle.setSelected(false);
			mNone.setSelected(true);
			break;
		default:
			mCircle.setSelected(false);
			mDiamond.setSelected(false);
			mSquare.setSelected(false);
			mTriangle.setSelected(false);
			mNone.setSelected(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Read before the toggle at the end, so the listener gets the state from before this
		// click.
		boolean isSelected = v.isSelected();
		switch (id) {
		case R.id.text_symbol_none:
			mCurrentPosition = TEXT_SYMBOL_NONE;
			if (mListener != null) {
				mListener.onChange(TEXT_SYMBOL_NONE, isSelected);
			}
			break;
		case R.id.text_symbol_circle:
			mCurrentPosition = TEXT_SYMBOL_CIRCLE;
			if (mListener != null) {
				mListener.onChange(TEXT_SYMBOL_CIRCLE, isSelected);
			}
			break;
		case R.id.text_symbol_diamond:
			mCurrentPosition = TEXT_SYMBOL_DIAMOND;
			if (mListener != null) {
				mListener.onChange(TEXT_SYMBOL_DIAMOND, isSelected);
			}
			break;
		case R.id.text_symbol_square:
			mCurrentPosition = TEXT_SYMBOL_SQUARE;
			if (mListener != null) {
				mListener.onChange(TEXT_SYMBOL_SQUARE, isSelected);
			}
			break;
		case R.id.text_symbol_triangle:
			mCurrentPosition = TEXT_SYMBOL_TRIANGLE;
			if (mListener != null) {
				mListener.onChange(TEXT_SYMBOL_TRIANGLE, isSelected);
			}
			break;

		default:
			break;
		}
		// Flips only the clicked view. The other four keep whatever state they had.
		v.setSelected(isSelected ? false : true);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		// Sets the "none" label again from resources, so a configuration change such as a new
		// locale updates its text.
		super.onConfigurationChanged(newConfig);
		if (mNone != null) {
			mNone.setText(R.string.textbox_back_none);
		}
	}
}
