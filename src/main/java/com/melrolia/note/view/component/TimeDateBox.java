/*
 * Shows a date or time string in a draggable note object whose text this class never edits.
 * setText keeps the raw text as the content that getContent returns, but displays the resource
 * string when the text names a hint resource. Activation and deactivation do nothing, and font
 * size, color and background come from the NoteElement at construction.
 */
package com.melrolia.note.view.component;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melrolia.note.R;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.util.ResourceUtil;
import com.melrolia.note.view.EditorToolView;

import fih.android.widget.EditText;

public class TimeDateBox extends NoteObjectView {

    private EditText editText;

    /**
     * The raw text as given to setText, which may differ from what is displayed.
     */
    private SpannableStringBuilder content;

    private int boxHeight;
    private int boxWidth;

    public TimeDateBox(Context context, ObjectLayout layout, NoteElement noteObject) {
        super(context, layout, noteObject);
        initViews();
        // A stored size of 0 is skipped here, and setTextSize also skips -1, so the layout's
        // default size stays.
        if(noteObject.getFontSize()!=0){
            setTextSize(noteObject.getFontSize());
        }
        setTextColor(noteObject.getFontColor());
        setBackground(noteObject.getTextBoxColor());
    }

    private void initViews() {
        editText = (EditText) LayoutInflater.from(getContext()).inflate(
                R.layout.time_date_box, null, false);
        this.boxWidth = getResources().getDimensionPixelSize(R.dimen.textbox_min_width);
        // The minimum size matches TextBox: the min-width resource, and one line plus three
        // paddings.
        this.boxHeight = editText.getLineHeight()
                + getContext().getResources().getDimensionPixelSize(R.dimen.text_box_padding) * 3;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setMinSize(boxWidth, boxHeight);
        setDragable(true);
        addContentView(editText, params, false);
    }

    public void setHint(String hint) {
        int resId = ResourceUtil.getHintResId(hint);
        if (resId != -1) {
            editText.setHint(resId);
        } else {
            editText.setHint(hint);
        }
    }

    public void setText(SpannableStringBuilder text) {
        String shownText = text.toString();
        // For example, a text that names a hint resource displays that resource's string, while
        // getContent still returns the original text.
        int resId = ResourceUtil.getHintResId(shownText);
        if (resId != -1) {
            shownText = mContext.getString(resId);
        }
        this.content = new SpannableStringBuilder(text);
        editText.setText(shownText);
    }

    public void setBackground(final int color) {
        // -1 leaves the inflated background unchanged; setTextColor treats -1 the same way.
        if (color != -1) {
            editText.setBackgroundColor(color);
        }
    }

    public void setTextColor(final int color) {
        if (color != -1) {
            editText.setTextColor(color);
        }
    }

    @Override
    public void setTextSize(final int size) {
        if (size != -1) {
            editText.applyTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    @Override
    protected void onActivate() {}

    @Override
    protected SpannableStringBuilder getContent() {
        return content;
    }

    @Override
    protected void onDeactivate() {}

    public void setOptionMenu(EditorToolView optionMenu) {
        editText.setOptionMenu(optionMenu);
    }
}
