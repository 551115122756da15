/*
 * Wraps a MyEditText in a movable, resizable note object so that a text element of a note can be
 * typed into, styled and recolored. The constructor inflates the edit text, registers this class
 * as its TextWatcher and applies font size, color and background from the NoteElement. Typing
 * flows through onTextChanged, which grows the holder to fit the lines and clamps it to the note,
 * and then through afterTextChanged, which records an undo action with the activity's note data.
 * The range styling methods and the color popup also push actions through the activity. The shared
 * AppFlags loading flag suppresses both resizing and undo recording while content is loaded
 * programmatically.
 */
package com.melrolia.note.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.TextboxSetBackgroundActivity;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.ResourceUtil;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.AnchorPopupWindow;
import com.melrolia.note.view.ColorPickerView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.text.MyEditText;
import com.melrolia.note.view.text.TextStyleWatcher;

/**
 * Many hooks act only when the context is a NoteViewEditorActivity; in any other context the text
 * can still be edited, but no undo actions are recorded and object edit mode is never toggled.
 */
public class TextBox extends NoteObjectView implements TextWatcher {

    private MyEditText editText;
    /**
     * True only inside setContent, when the caller asks for a resize, so onTextChanged resizes
     * even though the loading flag is up.
     */
    private boolean forceResize;
    /**
     * Last text seen by onTextChanged; it stays null until the first change, and afterTextChanged
     * records nothing while it is null.
     */
    private CharSequence lastText;
    private AnchorPopupWindow colorPopup;
    /**
     * Set by ACTION_DOWN and cleared by the next ACTION_UP; dispatchTouchEvent uses it to choose
     * how an UP is handled.
     */
    private boolean touchDown;
    /**
     * Color picked in the palette since the popup opened; Integer.MIN_VALUE means none, so
     * dismissing without a pick records no undo action.
     */
    private int pickedColor = Integer.MIN_VALUE;

    public MyEditText getmEditText() {
        return editText;
    }

    /**
     * initEditText must run first, because the three setters after it dereference editText.
     */
    public TextBox(Context context, ObjectLayout layout, NoteElement noteObject) {
        super(context, layout, noteObject);
        initEditText();
        setTextSize(noteObject.getFontSize());
        setTextColor(noteObject.getFontColor());
        setBackground(noteObject.getTextBoxColor());
    }

    private void initEditText() {
        editText = (MyEditText) LayoutInflater.from(getContext()).inflate(
                R.layout.text_box, mContainer, false);
        // Single-line boxes get a length filter and a fixed height, and their vertical resize
        // handles are hidden before the edit text is added to the holder.
        if (NoteType.NOTE_TEXT_BOX_SINGLE_LINE.equals(mNoteObject.getType())) {
            enableSingleLineMode();
        }

        editText.addTextWatcher(this);
        // Constructed only for its effect on editText; nothing here keeps a reference to it.
        new TextStyleWatcher(editText);

        // Focus changes drive the surrounding editor. Gaining focus hands this edit text to the
        // tool view for styling. Losing it detaches the edit text, moves the cursor to the start
        // and leaves object edit mode.
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.d("TextBox", "onFocusChange, hasFocus: " + hasFocus);
                mContainer.setTextBoxFocus(hasFocus);
                // In bounds mode the handles show while the box is unfocused and hide while it is
                // being typed in.
                if ( (mContext instanceof NoteViewEditorActivity)
                        && ((NoteViewEditorActivity)mContext).isObjectBoundsMode()) {
                    setBoundsState(!hasFocus);
                }
                
                if (!hasFocus) {
                    if (mContext instanceof NoteViewEditorActivity) {
                        ((NoteViewEditorActivity)mContext).getEditorToolView().clearTextboxEditText(editText);
                    }
                    editText.setSelection(0);
                    if(mContext instanceof NoteViewEditorActivity){
                        ((NoteViewEditorActivity)mContext).setObjectEditMode(false);
                    }
                } else if (mContext instanceof NoteViewEditorActivity) {
                    ((NoteViewEditorActivity)mContext).getEditorToolView().setTextboxEditText(editText);
                }
            }
        });

        int minTextBoxWidth = getResources().getDimensionPixelSize(R.dimen.textbox_min_width);
        // Minimum height is one line plus three paddings; for example, a 40 px line and 8 px
        // padding give 40 + 24 = 64 px.
        int minTextBoxHeight = editText.getLineHeight()
                + (CommonUtils.getDimensionPixelSize(getContext(),R.dimen.text_box_padding) * 3);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setMinSize(minTextBoxWidth, minTextBoxHeight);
        addContentView(editText, params, false);
    }
    
    /**
     * The rotate and side handles are removed from layout with GONE, while the corner and
     * top/bottom handles only become INVISIBLE. Fixed-height boxes never touch the vertical
     * handles, which enableSingleLineMode has already hidden.
     */
    public void setBoundsState(boolean show) {
        if (show) {
            mRotateHandle.setVisibility(View.VISIBLE);
            mLeftResize.setVisibility(View.VISIBLE);
            mRightResize.setVisibility(View.VISIBLE);
            if (!mIsFixedHeight) {
                mTopLeftResize.setVisibility(View.VISIBLE);
                mTopCenterResize.setVisibility(View.VISIBLE);
                mTopRightResize.setVisibility(View.VISIBLE);
                mBottomLeftResize.setVisibility(View.VISIBLE);
                mBottomCenterResize.setVisibility(View.VISIBLE);
                mBottomRightResize.setVisibility(View.VISIBLE);
            }
        } else {
            mRotateHandle.setVisibility(View.GONE);
            mLeftResize.setVisibility(View.GONE);
            mRightResize.setVisibility(View.GONE);
            if (!mIsFixedHeight) {
                mTopLeftResize.setVisibility(View.INVISIBLE);
                mTopCenterResize.setVisibility(View.INVISIBLE);
                mTopRightResize.setVisibility(View.INVISIBLE);
                mBottomLeftResize.setVisibility(View.INVISIBLE);
                mBottomCenterResize.setVisibility(View.INVISIBLE);
                mBottomRightResize.setVisibility(View.INVISIBLE);
            }
        }
    }

    public int getLineHeight() {
        return editText.getLineHeight();
    }

    @Override
    public void deactivate(boolean notify) {
        // Only multi-line boxes are snapped; a single-line box keeps its height.
        if (editText != null && editText.getLineCount() > 1) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolder.getLayoutParams();
            int buttonHeight = CommonUtils.getDimensionPixelSize(getContext(),R.dimen.rotate_button_height)
                    + CommonUtils.getDimensionPixelSize(getContext(),R.dimen.resize_button_width);

            // snap the text area height to a whole number of lines
            int extraHeight = params.height - buttonHeight - mMinHeight;
            int lineHeight = getLineHeight();
            // Example: height 250, buttonHeight 60 and mMinHeight 100 give extraHeight 90; with 40
            // px lines, round(2.25) is 2, so the height becomes 60 + 100 + 80 = 240.
            int roundLineHeight = Math.round((float) extraHeight / lineHeight);
            params.height = buttonHeight + mMinHeight + roundLineHeight * lineHeight;
            mHolder.setLayoutParams(params);
        }
        super.deactivate(notify);
    }

    @Override
    public void leaveEditMode() {
        // The keyboard is hidden only for an editable container; the superclass then leaves edit
        // mode in either case.
        if(mContainer.isEditable()){
            CommonUtils.hideSoftInput(mContext, editText);
        }
        super.leaveEditMode();
    }

    private void enableSingleLineMode() {
        editText.enableSingleLine();
        // The filter shows a toast when an edit would exceed the limit, then lets LengthFilter
        // trim the insertion.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                getResources().getInteger(R.integer.note_single_line_max_length)) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                // The resulting length is the current length minus the replaced span plus the
                // inserted span. For example, with a limit of 20, pasting 5 characters into 18
                // gives 18 - 0 + 5 = 23, and the toast appears.
                if (dest.length() - (dend - dstart) + (end - start) > getResources().getInteger(
                        R.integer.note_single_line_max_length)) {
                    ToastUtil.showToast(getContext(), R.string.fih_notepad_max_title_length);
                }
                return super.filter(source, start, end, dest, dstart, dend);
            }
        } });
        editText.setGravity(Gravity.CENTER_VERTICAL);
        // mIsFixedHeight keeps setBoundsState from showing the top and bottom handles again.
        mIsFixedHeight = true;
        mTopLeftResize.setVisibility(View.INVISIBLE);
        mTopCenterResize.setVisibility(View.INVISIBLE);
        mTopRightResize.setVisibility(View.INVISIBLE);
        mBottomLeftResize.setVisibility(View.INVISIBLE);
        mBottomCenterResize.setVisibility(View.INVISIBLE);
        mBottomRightResize.setVisibility(View.INVISIBLE);
    }

    public void setHint(String hint) {
        // A hint that names a known string resource is shown from that resource; for any other
        // hint getHintResId returns -1, and the raw text is used.
        int resId = ResourceUtil.getHintResId(hint);
        if (resId != -1) {
            editText.setHint(resId);
        } else {
            editText.setHint(hint);
        }
    }

    /**
     * A null content is ignored. The loading flag is raised around setText so that
     * afterTextChanged records no undo event and onTextChanged skips resizing. When resize is
     * true, forceResize lets this load resize the box anyway.
     */
    public void setContent(SpannableStringBuilder content, boolean resize) {
        if (content != null) {
            AppFlags.setLoading(true);
            forceResize = resize;
            editText.setText(content);
            int len=editText.getText().toString().length();
            // Places the cursor at the end of the loaded text.
            editText.setSelection(len);
            AppFlags.setLoading(false);
            // onTextChanged has already consumed the flag during setText, so it ends false for
            // later edits.
            if(forceResize){
                forceResize = false;
            }
        }
    }

    public void setBackground(int color) {
        // Unlike setTextBackgroundColor, this has no sentinel check: every value, -1 included, is
        // applied as a color.
        editText.setBackgroundColor(color);
    }

    public void setBackgroundBitmap(Bitmap bmp) {
        // A null or recycled bitmap is ignored, and the previous background stays.
        if (bmp != null && !bmp.isRecycled()) {
            editText.setBackground(new BitmapDrawable(getResources(), bmp));
        }
    }

    public void setTextColor(int color) {
        editText.setColor(color);
    }

    public int getTextColor() {
        return editText.getColor();
    }

    public void setTextBackgroundColor(int color) {
        // -1 means no text background and leaves the current one in place.
        if (color != -1) {
            editText.setTextBackgroundColor(color);
        }
    }

    public int getTextBackgroundColor() {
        return editText.getTextBackgroundColor();
    }

    @Override
    public void setTextSize(int size) {
        // -1 means no size; any other value is applied in pixels, not sp.
        if (size != -1) {
            editText.applyTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public int getTextSize() {
        // The float pixel size is truncated to an int.
        return (int) editText.getTextSize();
    }

    /**
     * Combines bold with the current italic state: NORMAL becomes BOLD and ITALIC becomes
     * BOLD_ITALIC, and turning bold off maps back the other way. A request that already matches
     * the current state changes nothing.
     */
    public void setTextBold(boolean bold) {
        int typeface = editText.getCurrentTypeface();
        if (bold) {
            if (typeface == Typeface.NORMAL) {
                editText.setCurrentTypeface(Typeface.BOLD);
            } else if (typeface == Typeface.ITALIC) {
                editText.setCurrentTypeface(Typeface.BOLD_ITALIC);
            }
        } else {
            if (typeface == Typeface.BOLD) {
                editText.setCurrentTypeface(Typeface.NORMAL);
            } else if (typeface == Typeface.BOLD_ITALIC) {
                editText.setCurrentTypeface(Typeface.ITALIC);
            }
        }
    }

    public boolean getTextBold() {
        return editText.getCurrentTypeface() == Typeface.BOLD
                || editText.getCurrentTypeface() == Typeface.BOLD_ITALIC;
    }

    /**
     * Same mapping as setTextBold with italic as the toggled bit; for example, BOLD plus italic
     * becomes BOLD_ITALIC.
     */
    public void setTextItalic(boolean italic) {
        int typeface = editText.getCurrentTypeface();
        if (italic) {
            if (typeface == Typeface.NORMAL) {
                editText.setCurrentTypeface(Typeface.ITALIC);
            } else if (typeface == Typeface.BOLD) {
                editText.setCurrentTypeface(Typeface.BOLD_ITALIC);
            }
        } else {
            if (typeface == Typeface.ITALIC) {
                editText.setCurrentTypeface(Typeface.NORMAL);
            } else if (typeface == Typeface.BOLD_ITALIC) {
                editText.setCurrentTypeface(Typeface.BOLD);
            }
        }
    }

    public boolean getTextItalic() {
        return editText.getCurrentTypeface() == Typeface.ITALIC
                || editText.getCurrentTypeface() == Typeface.BOLD_ITALIC;
    }

    public void setTextUnderline(boolean underlined) {
        editText.setTextUnderline(underlined);
    }

    public boolean getTextUnderlineMode() {
        return editText.isTextUnderline();
    }

    public int getTextSelectionStart() {
        return editText.getSelectionStart();
    }

    public int getTextSelectionEnd() {
        return editText.getSelectionEnd();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int eventAction = ev.getAction();
        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                touchDown = true;
                break;
            case MotionEvent.ACTION_UP:
                // An UP that follows a DOWN seen here, or any UP in a non-editable container, only
                // clears touchDown and goes to the normal dispatch below. The translated
                // forwarding runs only for an UP that arrives with touchDown false while the
                // container is editable.
                if (!mContainer.isEditable() || touchDown) {
                    touchDown = false;
                    break;
                }

                // translate the touch into the edit text's coordinates
                ev.setLocation(
                ev.getX()
                -mHolder.getX()
                -CommonUtils.getDimensionPixelSize(mContext,R.dimen.half_button_width),
                        ev.getY()
                        -mHolder.getY()
                        -CommonUtils.getDimensionPixelSize(mContext,R.dimen.rotate_button_height)
                        -CommonUtils.getDimensionPixelSize(mContext,R.dimen.half_button_width));
                // A negative Y means the touch lies in the rotate-handle strip above the text, so
                // it is left to the normal dispatch.
                if(ev.getY() >= 0){
                    return editText.dispatchTouchEvent(ev);
                }
                break;
        }
        // All other actions go through the superclass dispatch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void showPopupMenu() {
        super.showPopupMenu();
        CommonUtils.hideSoftInput(mContext,editText);
    }

    @Override
    protected void onActivate() {
        // A disabled edit text is never activated. Otherwise the box becomes the layout's current
        // object and takes focus, which fires the focus listener set in initEditText; the cursor
        // then moves to the end and the keyboard opens.
        if (editText.isEnabled()) {
            mObjectLayout.setCurrentObject(this);
            requestFocus();

            editText.requestFocus();
            editText.setCursorVisible(true);
            int len=editText.getText().toString().length();
            editText.setSelection(len);

            CommonUtils.showSoftInput(editText);
            // In the editor activity, activation also switches on object edit mode.
            if(mContext instanceof NoteViewEditorActivity){
                //set the currently active object
                mObjectLayout.setCurrentObject(this);
                ((NoteViewEditorActivity)mContext).setObjectEditMode(true);
            }
        }
    }

    @Override
    protected SpannableStringBuilder getContent() {
        // Relies on the editable being a SpannableStringBuilder; any other Editable would throw
        // ClassCastException here.
        return (SpannableStringBuilder) editText.getText();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // An undo action is recorded only when onTextChanged has run, no programmatic load is in
        // progress, and the text differs from the model's text. An edit that restores the model
        // text records nothing.
        if (lastText != null && lastText.length() >= 0
                && !AppFlags.isLoading()
                && !s.toString().equals(mNoteObject.getText().toString())) {
                if(mContext instanceof NoteViewEditorActivity){
                    NoteViewEditorActivity activity = (NoteViewEditorActivity) mContext;
                    int index = activity.getCurrentIndex();
                    // The text is copied into a new builder, so later typing does not change the
                    // recorded value.
                    activity.getNoteData().perform(ActionType.NOTE_OBJECT_SETTEXT, mNoteObject, new SpannableStringBuilder(s), index);
                }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lastText = s;

        // Templates never resize here, and loads resize only when setContent asked for it.
        if (!mTemplateFlag && (!AppFlags.isLoading() || forceResize)) {
            FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) mHolder.getLayoutParams();

            int newLineCount = this.editText.getLineCount();
            float holderY = mHolder.getY();
            float holderX = mHolder.getX();
            int buttonWidth = CommonUtils.getDimensionPixelSize(getContext(),R.dimen.half_button_width);
            int startHeight = CommonUtils.getDimensionPixelSize(getContext(),R.dimen.rotate_button_height) + buttonWidth;
            // Height is mMinHeight plus one line height per extra line plus three paddings,
            // clamped between mMinHeight and the note height. For example, mMinHeight 64, 40 px
            // lines, 8 px padding and 3 lines give 64 + 80 + 24 = 168.
            if (newLineCount >= 1) {
                int realHeight = mMinHeight + getLineHeight() * (newLineCount - 1)
                        + (CommonUtils.getDimensionPixelSize(getContext(),R.dimen.text_box_padding) * 3);
                // The note height comes from the grandparent view, or from its content height when
                // that view is an EditLayout.
                int noteHeight = ((View) mObjectLayout.getParent().getParent()).getHeight();
                if(mObjectLayout.getParent().getParent() instanceof EditLayout){
                    noteHeight = ((EditLayout)mObjectLayout.getParent().getParent()).getContentHeight();
                }
                if (realHeight > noteHeight) {
                    params.height = noteHeight;
                } else if (realHeight > mMinHeight) {
                    params.height = realHeight;
                } else if (realHeight <= mMinHeight) {
                    params.height = mMinHeight;
                }

                // If the grown box would cross the note's bottom edge, it is moved up so its
                // bottom sits on that edge.
                if (holderY + params.height >= noteHeight) {
                    float newY = noteHeight - params.height;
                    mHolder.setY(newY);
                }
            }

            // Width follows the text only while it fits on one line; once the text wraps, the
            // width is kept.
            if (newLineCount == 1) {
                float txtWidth = this.editText.getPaint().measureText(s.toString());
                // Width is the measured text plus three paddings and the resize button, clamped
                // between mMinWidth and the note width. For example, 200 px of text, 8 px padding
                // and a 30 px button give 254.
                int realWidth = (CommonUtils.getDimensionPixelSize(getContext(),R.dimen.text_box_padding) * 3)
                        + CommonUtils.getDimensionPixelSize(getContext(),R.dimen.resize_button_width);
                int noteWidth = ((View) mObjectLayout.getParent().getParent()).getWidth();
                if (txtWidth + realWidth > noteWidth) {
                    params.width = noteWidth;
                } else if (txtWidth + realWidth > mMinWidth) {
                    params.width = (int) txtWidth + realWidth;
                } else if (txtWidth + realWidth <= mMinWidth) {
                    params.width = mMinWidth;
                }

                // As with height, a box that would overflow the right edge is shifted left so it
                // ends at that edge.
                if (params.width + holderX >= noteWidth) {
                    float newx = noteWidth - params.width;
                    mHolder.setX(newx);
                }
            }
            
            mHolder.setLayoutParams(params);
            // Stored bounds exclude the handle margins. The origin is offset the same way as the
            // touch translation in dispatchTouchEvent, and the size drops widthOffset and
            // heightOffset.
            mNoteObject.setBounds(mHolder.getX() + buttonWidth, mHolder.getY() + startHeight,
                    params.width - widthOffset, params.height - heightOffset);
        }
    }

    @Override
    protected void onDeactivate() {
        // clearFocus runs the focus listener's loss branch if the edit text held focus.
        if (editText != null) {
            editText.clearFocus();
        }
    }

    public void showColorPopup() {
        CommonUtils.hideSoftInput(getContext(),editText);

        ColorPickerView paletteView = new ColorPickerView(getContext(), null, 16);
        // The popup and its listeners are built on the first call, and colorPopup is reused on
        // later calls.
        if (colorPopup == null) {
            paletteView.setItemClick(new ColorPickerView.OnColorChosenListener() {

                @Override
                public void onColorChosen(int position, int color) {
                    pickedColor = color;
                    setBackground(color);
                    mObjectLayout.notifyContentChanged();
                    closePopup(colorPopup);
                }
            });
            paletteView.setColor(new ColorPickerView.OnColorClickListener() {

                @Override
                public void onColorClick(int color) {
                    pickedColor = color;
                    setBackground(color);
                    mObjectLayout.notifyContentChanged();
                }
            });
            colorPopup = new AnchorPopupWindow(paletteView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Dismissing records one undo action with the last picked color, not one per click,
            // and then resets pickedColor to the sentinel.
            colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if(pickedColor != Integer.MIN_VALUE && mContext instanceof NoteViewEditorActivity){
                        NoteViewEditorActivity activity = (NoteViewEditorActivity) mContext;
                        int index = activity.getCurrentIndex();
                        // 设置text box背景变化
                        NotesApplication
                            .getInstance()
                            .createNoteCache(false, null, null)
                            .perform(ActionType.NOTE_OBJECT_SETTEXTBOXBACKGROUND, mNoteObject, null, pickedColor, true, index);
                    }
                    pickedColor = Integer.MIN_VALUE;
                }
            });
            colorPopup.setAnimationStyle(R.anim.up_out);
        }

        // The box bounds are mapped into the EditLayout's coordinates so they can be compared with
        // half the object layout's height.
        Rect boxRect = new Rect();
        ((EditLayout)mObjectLayout.getParent().getParent()).mapViewRect(mContainer, boxRect);

        int objectPanelHeight = mObjectLayout.getHeight();
        int dropDownHeight = 0;
        // A box that straddles the middle with its bottom inside the panel gets a negative offset,
        // so the popup starts at the middle. For example, a panel of 1000 and a box from 300 to
        // 700 give -(700 - 500) = -200.
        if (boxRect.bottom > (objectPanelHeight / 2) && boxRect.top <
                (objectPanelHeight / 2)
                && boxRect.bottom < objectPanelHeight) {
            dropDownHeight = -(boxRect.bottom - (objectPanelHeight / 2));
        } else if (boxRect.bottom > objectPanelHeight && boxRect.top < (objectPanelHeight / 2)) {
            colorPopup.showAtLocation(mObjectLayout, Gravity.TOP,
                    (int) mContainer.getX(),
(objectPanelHeight / 2));
            return;
        } else {
            // A box that starts in the lower half gets the popup above it. The offset subtracts
            // the box height and the palette's height, measured at most the layout width with
            // unconstrained height.
            if (boxRect.top > (objectPanelHeight / 2)) {
                View paletteContent = colorPopup.getContentView();
                paletteContent.measure(
                        View.MeasureSpec.makeMeasureSpec(mObjectLayout.getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                dropDownHeight = -mContainer.getHeight() - paletteContent.getMeasuredHeight();
            } else if (boxRect.top < 0 && boxRect.bottom > (objectPanelHeight / 2)) {
                dropDownHeight = -(boxRect.bottom - (objectPanelHeight / 2));
            }
        }
        colorPopup.showAsDropDown(mContainer, 0, dropDownHeight);
    }

    public void pickBackgroundImage() {
        // The chosen image comes back to the activity's onActivityResult under this request code;
        // mContext must be an Activity, or the cast throws.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*"); //从所有图片中进行选择
        ((Activity)mContext).startActivityForResult(intent, 1249);
    }

    public void openBackgroundEditor() {
        Intent intent = new Intent((Activity) mContext, TextboxSetBackgroundActivity.class);
        // The size excludes the handle offsets, matching the content size that onTextChanged
        // stores in the model.
        intent.putExtra("width", mHolder.getWidth() - widthOffset);
        intent.putExtra("height", mHolder.getHeight() - heightOffset);
        ((Activity)mContext).startActivityForResult(intent, 1248);
    }

    public void setOptionMenu(EditorToolView optionMenu) {
        editText.setOptionMenu(optionMenu);
    }

    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    public int getSelectionEnd() {
        return editText.getSelectionEnd();
    }

    public boolean applyColorRange(int start, int end, int styleValue) {
        // Each range method records a SETTEXT undo action only when the edit text reports that the
        // range was actually changed.
        boolean result = editText.setForegroundColor(start, end, styleValue);

        if (result) {
            if(mContext instanceof NoteViewEditorActivity){
                NoteViewEditorActivity activity = (NoteViewEditorActivity) mContext;
                int index = activity.getCurrentIndex();
                activity.getNoteData().perform(ActionType.NOTE_OBJECT_SETTEXT, mNoteObject, editText.getText(), index);
            }
        }

        return result;
    }

    public boolean applySizeRange(int start, int end, int styleValue) {
        boolean result = editText.setAbsoluteSize(start, end, styleValue);

        if (result) {
            if(mContext instanceof NoteViewEditorActivity){
                NoteViewEditorActivity activity = (NoteViewEditorActivity) mContext;
                int index = activity.getCurrentIndex();
                activity.getNoteData().perform(ActionType.NOTE_OBJECT_SETTEXT, mNoteObject, editText.getText(), index);
            }
        }

        return result;
    }

    public boolean applyBoldRange(int start, int end, boolean isBold) {
        boolean result = false;
        // Both the typing typeface and the range span are updated from the current typeface. When
        // the typeface already matches the request, result stays false and nothing is recorded.
        int typeface = editText.getCurrentTypeface();
        if (isBold) {
            if (typeface == Typeface.NORMAL) {
                editText.setCurrentTypeface(Typeface.BOLD);
                result = editText.setTypefaceStyle(start, end, Typeface.BOLD);
            } else if (typeface == Typeface.ITALIC) {
                editText.setCurrentTypeface(Typeface.BOLD_ITALIC);
                result = editText.setTypefaceStyle(start, end, Typeface.BOLD_ITALIC);
            }
        } else {
            if (typeface == Typeface.BOLD) {
                editText.setCurrentTypeface(Typeface.NORMAL);
                result = editText.setTypefaceStyle(start, end, Typeface.NORMAL);
            } else if (typeface == Typeface.BOLD_ITALIC) {
                editText.setCurrentTypeface(Typeface.ITALIC);
                result = editText.setTypefaceStyle(start, end, Typeface.ITALIC);
            }
        }

        if (result) {
            if(mContext instanceof NoteViewEditorActivity){
                NoteViewEditorActivity activity = (NoteViewEditorActivity) mContext;
                int index = activity.getCurrentIndex();
                activity.getNoteData().perform(ActionType.NOTE_OBJECT_SETTEXT, mNoteObject, editText.getText(), index);
            }
        }

        return result;
    }

    public boolean applyItalicRange(int start, int end, boolean isItalic) {
        boolean result = false;
        // Mirrors applyBoldRange with italic as the toggled bit.
        int typeface = editText.getCurrentTypeface();
        if (isItalic) {
            if (typeface == Typeface.NORMAL) {
                editText.setCurrentTypeface(Typeface.ITALIC);
                result = editText.setTypefaceStyle(start, end, Typeface.ITALIC);
            } else if (typeface == Typeface.BOLD) {
                editText.setCurrentTypeface(Typeface.BOLD_ITALIC);
                result = editText.setTypefaceStyle(start, end, Typeface.BOLD_ITALIC);
            }
        } else {
            if (typeface == Typeface.ITALIC) {
                editText.setCurrentTypeface(Typeface.NORMAL);
                result = editText.setTypefaceStyle(start, end, Typeface.NORMAL);
            } else if (typeface == Typeface.BOLD_ITALIC) {
                editText.setCurrentTypeface(Typeface.BOLD);
                result = editText.setTypefaceStyle(start, end, Typeface.BOLD);
            }
        }

        if (result) {
            if(mContext instanceof NoteViewEditorActivity){
                NoteViewEditorActivity activity = (NoteViewEditorActivity) mContext;
                int index = activity.getCurrentIndex();
                activity.getNoteData().perform(ActionType.NOTE_OBJECT_SETTEXT, mNoteObject, editText.getText(), index);
            }
        }

        return result;
    }

    public boolean applyUnderlineRange(int start, int end, boolean isUnderline) {
        // isUnderline is not passed on; setUnderline receives only the range.
        boolean result = editText.setUnderline(start, end);

        if (result) {
            if(mContext instanceof NoteViewEditorActivity){
                NoteViewEditorActivity activity = (NoteViewEditorActivity) mContext;
                int index = activity.getCurrentIndex();
                activity.getNoteData().perform(ActionType.NOTE_OBJECT_SETTEXT, mNoteObject, editText.getText(), index);
            }
        }

        return result;
    }

    public void closeColorPopup() {
        closePopup(colorPopup);
    }
}
