// Stand-in for the vendor framework class fih.android.widget.EditText (not served by any registry):
// only what this app calls. Like Android's EditText it is an editable TextView, here built on the
// vendor TextView stand-in, because the app uses one view as both types.
package fih.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.util.AttributeSet;

public class EditText extends TextView {

    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean getDefaultEditable() {
        return true;
    }

    @Override
    protected MovementMethod getDefaultMovementMethod() {
        return ArrowKeyMovementMethod.getInstance();
    }

    @Override
    public boolean getFreezesText() {
        return true;
    }

    @Override
    public Editable getText() {
        CharSequence text = super.getText();
        if (text == null || text instanceof Editable) {
            return (Editable) text;
        }
        // Text set before the editable buffer exists (e.g. during construction) is converted.
        super.setText(text, BufferType.EDITABLE);
        return (Editable) super.getText();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, BufferType.EDITABLE);
    }

    public void setSelection(int start, int stop) {
        Selection.setSelection(getText(), start, stop);
    }

    public void setSelection(int index) {
        Selection.setSelection(getText(), index);
    }

    public void addTextWatcher(TextWatcher watcher) {
        addTextChangedListener(watcher);
    }

    public void applyTextSize(int unit, int size) {
        setTextSize(unit, size);
    }

    public void setRange(int unit, int size) {
        setTextSize(unit, size);
    }

    public void setFontSizeRange(int unit, int size) {
        setTextSize(unit, size);
    }

    public void applyLineSpacing(float add, float mult) {
        setLineSpacing(add, mult);
    }

    public void enableSingleLine() {
        setSingleLine();
    }

    /** True while a range of text is selected. */
    public boolean isSelectionMode() {
        return hasSelection();
    }

    public int getTextLength() {
        return length();
    }

    public int getOffsetAt(float x, float y) {
        return getOffsetForPosition(x, y);
    }
}
