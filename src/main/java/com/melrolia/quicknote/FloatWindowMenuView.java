/*
 * Menu strip for the floating note window, with three image buttons. One opens the full notes
 * activity, one shares as SMS, and an arrow expands or collapses the others. The arrow's rotation
 * is the only expand state: attaching resets it to 180, and each arrow tap flips it between 180
 * and 0, toggles the open button and re-evaluates the SMS button. The window controller used for
 * SMS is fetched from the manager on each attach.
 */
package com.melrolia.quicknote;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.NotesActivity;
import com.melrolia.note.R;

public class FloatWindowMenuView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private FloatWindowManager floatWindow;

    private ImageView arrowView;
    private ImageView openView;
    private ImageView smsView;

    private FloatWindowView controller;

    public FloatWindowMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Shared manager singleton, used to close the window and to look up the controller.
        this.floatWindow = FloatWindowManager.getInstance();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.float_window_menu_view, this);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        // Resets the arrow to 180 on every attach; toggleArrow and updateSmsVisibility compare
        // against exactly 180 and 0.
        arrowView.setRotation(180);
        controller = floatWindow.getFloatWindow();
        super.onAttachedToWindow();
    }

    private void initViews() {
        arrowView = (ImageView) findViewById(R.id.float_window_menu_arrow);
        openView = (ImageView) findViewById(R.id.float_window_open);
        smsView = (ImageView) findViewById(R.id.float_window_SMS);

        arrowView.setOnClickListener(this);
        openView.setOnClickListener(this);
        smsView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.float_window_open: {
                // Closes the floating window before opening NotesActivity. NEW_TASK is required to
                // start an activity from a non-Activity context, and SINGLE_TOP reuses an instance
                // already on top.
                floatWindow.closeFloatWindow();
                Intent intent = new Intent();
                intent.setClass(context, NotesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
                break;
            case R.id.float_window_menu_arrow: {
                toggleArrow();
                toggleOpenView();
                updateSmsVisibility();
            }
                break;
            case R.id.float_window_SMS:
                controller.shareAsSms();
                break;
        }
    }

    private void toggleOpenView() {
        // isShown also requires every ancestor to be visible, so a hidden parent makes this branch
        // set VISIBLE.
        if (openView.isShown()) {
            openView.setVisibility(View.GONE);
        } else {
            openView.setVisibility(View.VISIBLE);
        }

    }

    private void updateSmsVisibility() {
        // The SMS button appears only while a call is off hook and the arrow is at 0, which is
        // after an odd number of arrow taps since attach.
        if (QuickNoteSettings.isPhoneOffHook(context)) {
            if (arrowView.getRotation() == 0) {
                smsView.setVisibility(View.VISIBLE);
            } else {
                smsView.setVisibility(View.GONE);
            }
        } else {
            smsView.setVisibility(View.GONE);
        }
    }

    private void toggleArrow() {
        if (arrowView.getRotation() == 180) {
            arrowView.setRotation(0);
        } else {
            arrowView.setRotation(180);
        }
    }

}
