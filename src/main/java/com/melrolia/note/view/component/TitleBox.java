/*
 * Shows a note object's title in a single EditText inside a draggable note view, styled from the
 * object's font size, font color and fill color when built. The setters pass their values to that
 * EditText and ignore -1. setText keeps the given text as the content returned by getContent,
 * while the EditText may show a localized string instead.
 */
package com.melrolia.note.view.component;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melrolia.note.R;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.utility.ResourceUtil;

import fih.android.widget.EditText;

public class TitleBox extends NoteObjectView {

    private EditText mEditText;
    private int mMinWidth;
    private int mMinHeight;
    private SpannableStringBuilder mTitle;

    public TitleBox(Context context, ObjectLayout parent, INoteObject object) {
        super(context, parent, object);
        initView();
        // Both 0 (skipped here) and -1 (skipped in setTextSize) leave the layout's default size.
        if (object.getTextBoxFontSize() != 0) {
            setTextSize(object.getTextBoxFontSize());
        }
        setTextColor(object.getTextBoxFontColor());
        setBackground(object.getTextBoxColor());
    }

    public TitleBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void initView() {
        mEditText = (fih.android.widget.EditText) LayoutInflater.from(getContext()).inflate(R.layout.time_date_box, null, false);

        mMinWidth = (int) getResources().getDimensionPixelSize(R.dimen.textbox_min_width);
        // The minimum height fits one line plus three paddings; for example, a 40px line with 8px
        // padding gives 64px.
        mMinHeight = mEditText.getLineHeight() + getContext().getResources().getDimensionPixelSize(R.dimen.text_box_padding) * 3;

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setMin(mMinWidth, mMinHeight);
        setDragable(true);
        setContentView(mEditText, lp, false);
    }

    public void setHint(String text) {
        // If the text names a string resource, the localized string is used; otherwise getStrID
        // returns -1 and the text is shown as given.
        int id = ResourceUtil.getStrID(text);
        if (id != -1) {
            mEditText.setHint(id);
        } else {
            mEditText.setHint(text);
        }
    }

    public void setText(SpannableStringBuilder text) {
        String temp = text.toString();
        int id = ResourceUtil.getStrID(temp);
        if (id != -1) {
            temp = mContext.getString(id);
        }
        // The original text and its spans are stored as the content, but the EditText gets only a
        // plain, possibly localized string.
        mTitle = new SpannableStringBuilder(text);
        mEditText.setText(temp);
    }

    public void setBackground(int color) {
        if (color == -1) {
            return;
        }
        mEditText.setBackgroundColor(color);
    }

    public void setTextColor(int color) {
        if (color == -1) {
            return;
        }
        mEditText.setTextColor(color);
    }

    /*
     * set text size, units in pixels
     * 
     * @see com.melrolia.note.view.component.NoteObjectView#setTextSize(int)
     */
    @Override
    public void setTextSize(int fontSize) {
        if (fontSize == -1) {
            return;
        }
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
    }

    @Override
    protected void onObjectEdit() {
    }

    @Override
    protected SpannableStringBuilder getContent() {
        // Returns the text last passed to setText, null before any call, not what the user typed.
        return mTitle;
    }

    @Override
    protected void onRemoveCursor() {
    }

}
