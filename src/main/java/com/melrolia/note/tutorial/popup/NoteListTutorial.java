/*
 * Displays the note-list tutorial as a translucent full-window overlay added through the
 * activity's window manager inside a TutorialContainer. The constructor inflates the layout once,
 * wires the checkbox and OK button to onClick, and gives the container a key listener that
 * dismisses on back. show locks the orientation and attaches the container. dismiss detaches the
 * container from the window and the content from the container, then releases the orientation
 * lock, so show can be called again. Both taps store the checkbox state under a note-list key in
 * the default shared preferences.
 */
package com.melrolia.note.tutorial.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.melrolia.note.R;
import com.melrolia.note.tutorial.BaseTutorial;
import com.melrolia.note.tutorial.TutorialContainer;
import com.melrolia.note.util.OrientationManager;

public class NoteListTutorial extends BaseTutorial implements View.OnClickListener {

    private final Context context;
    private final WindowManager windowManager;
    private final View contentView;
    private CheckBox checkBox;

    private TutorialContainer container;
    private Activity activity;
    private OrientationManager helper;

    public NoteListTutorial(Activity activity) {
        context = new ContextThemeWrapper(activity.getApplicationContext(),
                R.style.InLifeTheme);
        windowManager = activity.getWindowManager();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // createView both returns the content and assigns checkBox, so checkBox is available
        // before any click arrives.
        contentView = createView(context, decor);
        this.activity = activity;
        this.helper = new OrientationManager(this.activity);
        this.container = new TutorialContainer(context);
        container.setTutorial(this);
        // keyListener is a field initializer, and those run before the constructor body, so it is
        // already non-null here.
        container.setOnKeyListener(keyListener);
    }

    private View createView(Context inflaterContext, ViewGroup decor) {
        View view = LayoutInflater.from(inflaterContext).inflate(
                R.layout.tutorial_note3_notelist_activity, decor, false);
        checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        checkBox.setOnClickListener(this);
        view.findViewById(R.id.ok).setOnClickListener(this);
        return view;
    }

    public void show() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        // An earlier OrientationManager is unlocked and released first, so repeated shows do not
        // stack locks.
        if (helper != null) {
            helper.unlock();
            helper.release();
        }
        helper = new OrientationManager(activity);
        helper.lock();
        container.addView(contentView);
        // The container joins the window last, after it holds the content, using the full-screen
        // translucent parameters.
        windowManager.addView(container, params);
    }

    @Override
    public void dismiss() {
        windowManager.removeView(container);
        // The content is detached from the container after the window removal, so a later show can
        // add it again without it already having a parent.
        container.removeView(contentView);
        if (helper != null) {
            helper.unlock();
            helper.release();
            helper = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checkbox id saves immediately on every toggle; the ok id saves the current checkbox
        // state again and closes the overlay.
        if (R.id.checkbox == id) {
            saveNeverShowAgain(((CheckBox) v).isChecked());
        } else if (R.id.ok == id) {
            saveNeverShowAgain(checkBox.isChecked());
            dismiss();
        }
    }

    private void saveNeverShowAgain(boolean value) {
        // The value is written synchronously through commit, under a key separate from the other
        // tutorials' keys.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("tutorial_note3_notelist_never_show_again", value).commit();
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the key release triggers dismiss, so one back press leads to a single
                // dismiss from this listener.
                if (KeyEvent.ACTION_UP == event.getAction()) {
                    dismiss();
                }
                break;
            }
            // Returning false leaves the event unconsumed.
            return false;
        }

    };
}
