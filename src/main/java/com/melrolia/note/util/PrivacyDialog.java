/*
 * Builds, without showing it, a confirmation dialog with a caller-chosen message and a checkbox,
 * and reports the user's choice through an optional ProgressCallback. Accepting records the
 * checkbox state in the default shared preferences before calling onComplete. The cancel button,
 * the back key and any other cancellation all end in onCancel.
 */
package com.melrolia.note.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.callback.Callbacks;

public class PrivacyDialog {

    public static boolean warningShown = false;

    public static Dialog createPrivacyDialog(final Context context, final int messageId, final Callbacks.ProgressCallback callback) {

        View layout = View.inflate(context, R.layout.permission_warn2, null);
        TextView message = (TextView)layout.findViewById(R.id.permission_message);
        message.setText(messageId);
        // Final so the button listener can read its state at click time.
        final CheckBox checkBox = (CheckBox)layout.findViewById(R.id.permission_checkbox);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.fih_note_data_warning_title_txt);
        builder.setView(layout);
        builder.setPositiveButton(R.string.fih_note_data_warning_ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
                // commit writes synchronously, so the stored flag is in place before onComplete
                // runs. An unchecked box stores false, which clears an earlier true.
                p.edit().putBoolean("com.melrolia.note.never.show.privacy.again", checkBox.isChecked()).commit();

                if (callback != null) {
                    callback.onComplete();
                }
            }
        });

        builder.setNegativeButton(R.string.fih_note_data_warning_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        builder.setCancelable(true);
        // Cancelling, for example with the back key, reaches the same onCancel as the cancel
        // button, so callers handle both cases alike.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        // The caller shows the dialog, and context must be one that can host a dialog window, such
        // as an Activity.
        return builder.create();
    }
}
