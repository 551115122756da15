package com.melrolia.quicknote;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.melrolia.note.R;

/**
 * float window
 * 
 */

public class FloatWindowView extends RelativeLayout implements
        View.OnClickListener {
    private static final String TAG = FloatWindowView.class.getSimpleName();

    /** Views **/
    public View rootView;
    public ImageView okButton;
    private EditText contentEditor;
    private EditText titleEditor;
    private Spinner notebookSpinner;
    
    public int width;

    /** Managers and models **/
    private NotebookSpinnerAdapter notebookAdapter;
    private FloatWindowAnimator floatAnimator;
    private FloatWindowManager floatManager;
    private FloatButtonView floatButton;

    /** Data objects **/
    private Context context;
    private String selectedNotebook;
    
    /**
     * Keeps the back key from closing the window twice. It is cleared when saveHandler receives
     * 292.
     */
    private boolean isClosing = false;

    public FloatWindowView(Context context,
            FloatWindowManager floatWindowManager) {
        super(context);

        this.context = context;
        
        LayoutInflater.from(context).inflate(R.layout.float_window_view, this);

        bindViews();
        // The spinner is built before floatManager is set, so its listener must not use the
        // manager.
        setupSpinner();

        this.floatManager = floatWindowManager;
        // Taken once here, so the float button must already exist before this window is built.
        floatButton = floatManager.getFloatButton();
        this.floatAnimator = new FloatWindowAnimator(floatManager);
    }

    /**
     * Maps instance variables to views
     */
    private void bindViews() {
        rootView = findViewById(R.id.float_window_view);
        okButton = (ImageView) findViewById(R.id.float_window_ok);
        titleEditor = (EditText) findViewById(R.id.memo_title_editor);
        contentEditor = (EditText) findViewById(R.id.memo_content_editor);

        okButton.setOnClickListener(this);
        titleEditor.setOnKeyListener(keyListener);
        contentEditor.setOnKeyListener(keyListener);

        width = rootView.getLayoutParams().width;
    }

    /**
     * Sets up the spinner to display a list of notebooks.
     */
    private void setupSpinner() {
        notebookSpinner = (Spinner) findViewById(R.id.book_list_spinner);
        notebookAdapter = new NotebookSpinnerAdapter(context);
        notebookSpinner.setAdapter(notebookAdapter);
        notebookAdapter.notifyDataSetChanged();
        notebookSpinner.setOnItemSelectedListener(spinnerListener);
        // Index 0 is the quick note notebook, since the adapter moves it to the top.
        // selectedNotebook stays null until the spinner reports a selection.
        notebookSpinner.setSelection(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.float_window_ok:
            Log.i(TAG, "float_window_ok pressed");
            saveAndClose();
            break;
        default:
            break;
        }
    }

    /**
     * A touch outside the window stores the draft and closes the window.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Outside touches are only delivered because the manager sets FLAG_WATCH_OUTSIDE_TOUCH on
        // this window.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
            cancelAndClose();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Saves a note and closes the float window.
     */
    public void saveAndClose() {
        saveNote();
        fadeOut();
    }

    /**
     * Stores a draft and closes the float window.
     */
    public void cancelAndClose() {
        saveDraft();
        fadeOut();
    }

    /**
     * Dismisses the window from the user's screen
     */
    private void fadeOut() {
        // Fades alpha from 1 to 0. Removing the window happens in saveHandler on message 292.
        floatAnimator.animateSwitch(saveHandler, 1f, 0f);
    }

    /**
     * Saves the contents of the editors to a note and updates the float
     * button's icon.
     */
    private void saveNote() {
        String content = contentEditor.getText().toString().trim();
        String title = titleEditor.getText().toString().trim();
        
        NoteSaver saver = new NoteSaver(context, title, content, selectedNotebook);
        saver.save(saveHandler);
        // Reads the buffered preferences, not the editors, to choose the icon.
        updateButtonForBuffer();
    }

    @SuppressLint("HandlerLeak")
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 292 is the only code acted on. Any other message is ignored.
                case 292:
                    floatManager.dismissFloatWindow(context);
                    floatButton.animateToEdge(context);
                    isClosing = false;
                    break;
            }

        }

    };

    /**
     * Stores the content of each editor as a draft when no draft is buffered
     * yet, then updates the float button's icon.
     */
    private void saveDraft() {
        // An already buffered draft is never overwritten. In that case the current editor text is
        // dropped.
        if (QuickNotePrefs.isBufferEmpty(context)) {
            String content = contentEditor.getText().toString().trim();
            String title = titleEditor.getText().toString().trim();
            QuickNotePrefs.setContent(context, content);
            QuickNotePrefs.setTitle(context, title);
        }
        // The icon follows the editors' text, even when that text was not stored.
        updateFloatButton();
    }

    /**
     * Uses the contents of shared preferences to restore the draft. Any
     * previous state of the editors is lost.
     */
    public void restoreDraft() {
        titleEditor.setText(QuickNotePrefs.getTitle(context));
        contentEditor.setText(QuickNotePrefs.getContent(context));
        // The buffer is cleared after loading, so a draft is restored at most once.
        QuickNotePrefs.clearContentAndTitle(context);
    }

    /**
     * Creates an intent for a sharing via SMS. Shared text will include the
     * contents of both editors.
     */
    public void shareAsSms() {
        // Nothing is shared, and the window stays open, when both editors are blank.
        if (!areEditorsBlank()) {
            String body = contentEditor.getText().toString().trim();
            String title = titleEditor.getText().toString().trim();

            // No separator is added. For example, "Hi" and "there" give "Hithere".
            String smsBody = title + body;
            openSmsComposer(QuickNotePrefs.getPhoneNumber(context), smsBody);

            fadeOut();
        }
    }

    private boolean areEditorsBlank() {
        return titleEditor.getText().toString().trim().isEmpty()
                && contentEditor.getText().toString().trim().isEmpty();
    }

    private void updateFloatButton() {
        if (!areEditorsBlank()) {
            floatButton.showBufferIcon();
        } else {
            floatButton.showIdleIcon();
        }
    }

    private void updateButtonForBuffer() {
        if (!QuickNotePrefs.isBufferEmpty(context)) {
            floatButton.showBufferIcon();
        } else {
            floatButton.showIdleIcon();
        }
    }

    /**
     * Creates an Intent containing the phone number and body. Launches an
     * activity which starts a SMS draft and steals focus from the currently
     * focused activity.
     * 
     * @param number
     *            the phone number to send to
     * @param body
     *            the body of the SMS
     */
    private void openSmsComposer(String number, String body) {
        Uri smsNumber = Uri.parse("smsto:" + number);
        Intent smsIntent = new Intent(Intent.ACTION_VIEW, smsNumber);
        smsIntent.putExtra("sms_body", body);
        // NEW_TASK is needed because the context may not be an Activity.
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(smsIntent);
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Acts only on ACTION_UP, so one press closes once. Returning false still lets the
                // editor see the key.
                if (event.getAction() == KeyEvent.ACTION_UP && !isClosing) {
                    isClosing = true;
                    cancelAndClose();
                }
                break;
            }

            return false;
        }
    };

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos,
                long id) {
            selectedNotebook = notebookAdapter.getItem(pos).toString();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        	selectedNotebook = context
                    .getResources()
                    .getString(R.string.note3_fih_notebook_name_quicknote);
        }
    };

    /**
     * Resizes the float window for the new orientation when the config
     * changes.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // True means landscape (height < width). The manager then uses 45% of the height instead
        // of 50%.
        boolean orientation = floatManager.getScreenHeight(context) < floatManager
                .getScreenWidth(context);

        floatManager.resizeFloatWindow(context, orientation);

        super.onConfigurationChanged(newConfig);
    }
}
