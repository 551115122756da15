/*
 * Shows the brush-switch tip in a focusable PopupWindow placed just below an anchor view. The
 * popup is centred horizontally on the anchor, and its arrow is moved so it still points at the
 * anchor when the popup runs past a screen edge. The back key closes the popup. On close, a
 * checked box writes a boolean to the NoteTutorialManager preferences under the BRUSH_SWITCH name.
 */
package com.melrolia.note.tutorial.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.tutorial.TutorialType;

public class BrushSwitchPopup implements View.OnKeyListener, PopupWindow.OnDismissListener {

    private PopupWindow popup;
    private TextView summaryText;
    private Context context;
    private TutorialType type;
    private CheckBox notShowCheckBox;

    public BrushSwitchPopup(Activity activity) {
        type = TutorialType.BRUSH_SWITCH;
        context = activity.getApplicationContext();
    }

    public void showAt(View anchor) {
        int location[] = new int[2];
        // getLocationOnScreen fills location with the anchor's absolute x and y.
        anchor.getLocationOnScreen(location);
        View v = LayoutInflater
                .from(
                        new ContextThemeWrapper(context,
                                R.style.CustomDialogTheme)).inflate(
                        R.layout.navi_detail_brush_switch, null);
        View arrow = v.findViewById(R.id.memo_navi_detail_05_arrow);
        notShowCheckBox = (CheckBox) v.findViewById(R.id.navi_detail_notshow);
        summaryText = (TextView) v.findViewById(R.id.memo_navi_detail_5_sum_01);
        arrow.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The fourth argument makes the popup focusable, so the back key reaches the content
        // view's key listener.
        popup = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        v.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int w = v.getMeasuredWidth();
        // The popup is centred on the anchor: with the anchor at x 300, anchor width 100 and popup
        // width 400, x = 300 - 150 = 150, and y is the anchor's bottom edge.
        int x = location[0] - (w - anchor.getWidth()) / 2;
        int y = location[1] + anchor.getHeight();
        // Gravity 0 places the popup using x and y measured from the screen's top-left corner.
        popup.showAtLocation(anchor, 0, x, y);

        // keep the arrow centred on the anchor when the popup is clamped to the screen edge
        int right = x + w;
        int sw = context.getResources().getDisplayMetrics().widthPixels;
        // If the popup is at least as wide as the screen, the arrow is put at the anchor's centre
        // in screen coordinates.
        if (w >= sw) {
            arrow.setX(location[0] + anchor.getWidth() / 2 - arrow.getMeasuredWidth() / 2);
        } else if (right <= sw && x >= 0) {
            arrow.setX(w / 2 - arrow.getMeasuredWidth() / 2);
        } else if (x >= 0) {
            arrow.setX(w / 2 - arrow.getMeasuredWidth() / 2 + (x - (sw - w)));
        } else {
            arrow.setX(w / 2 - arrow.getMeasuredWidth() / 2 + (x - 0));
        }

        popup.setOnDismissListener(this);
        v.setOnKeyListener(this);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key release closes the popup; returning true marks every key event as handled.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                popup.dismiss();
                break;
            }
        }
        return true;
    }

    private void saveNeverShowAgain(TutorialType type, boolean value) {
        if (context != null) {

            // The same preference file and type-name key are used by
            // TutorialManager.isNeverShowAgain, which reads this flag.
            context.getSharedPreferences("NoteTutorialManager", Context.MODE_PRIVATE)
                    .edit().putBoolean(type != null ? type.toString() : "", value).commit();
        }
    }

    @Override
    public void onDismiss() {
        // The reference is cleared after saving, so a later dismiss callback writes nothing until
        // showAt inflates a new view.
        if (notShowCheckBox != null && notShowCheckBox.isChecked()) {
            saveNeverShowAgain(TutorialType.BRUSH_SWITCH, false);
            notShowCheckBox = null;
        }
    }
}
