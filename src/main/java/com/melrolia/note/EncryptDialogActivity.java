/*
 * Asks for an encrypted note's password in a dialog and, when it matches, opens the note in
 * NoteViewEditorActivity with the password passed along. The launching intent supplies the note
 * Uri as data and the note's folder as the note_path extra. Managed dialog id 17 is used
 * throughout: onCreate shows it, onPrepareDialog clears the field before each display, and
 * onDestroy removes it. Every way out of the dialog finishes this activity. The wrong-password,
 * cancel-button and back paths also clear BaseNoteActivity.privacyAccepted when the launch came
 * from the widget.
 */
package com.melrolia.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.FileEncryptor;

public class EncryptDialogActivity extends Activity {

    /**
     * Stays 0 in this class; it is forwarded to the editor as folder_id.
     */
    private long folderId = 0L;
    private Uri uri;
    private String notePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        uri = intent.getData();
        // Folder of the note; the password check reads encrypt.ml inside it.
        notePath = intent.getStringExtra("note_path");

        // showDialog builds the dialog through onCreateDialog on first use; onPrepareDialog then
        // runs before each display.
        showDialog(17);
    }


    @Override
    protected void onDestroy() {
        // removeDialog drops the managed dialog so it is not kept or restored once the activity is
        // gone.
        removeDialog(17);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;

        switch (id) {
            case 17:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = getLayoutInflater();
                View layout = inflater.inflate(R.layout.verify_password, null);
                // Declared final so the listeners below can read the field.
                final EditText passwordField =
                        (EditText) layout.findViewById(R.id.password);
                final CheckBox showPassword =
                        (CheckBox) layout.findViewById(R.id.show_password);
                showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Checked shows the password as plain text; unchecked masks it again.
                        if (isChecked) {
                            passwordField.setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                        } else {
                            passwordField.setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                        }
                    }
                });

                dialog = builder
                        .setTitle(R.string.note_password_verification)
                        .setView(layout)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String password = passwordField.getText().toString();
                                // The file path is the folder followed by //encrypt.ml, e.g. /a/b
                                // becomes /a/b//encrypt.ml, checked together with the folder and
                                // the typed password.
                                if (FileEncryptor.verifyPassword(notePath + "//encrypt.ml", notePath,
                                        password)) {
                                    // Hides the keyboard before leaving so it does not stay up
                                    // over the next screen.
                                    CommonUtils.hideSoftInput(EncryptDialogActivity.this,
                                            passwordField);
                                    // password is correct.
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.putExtra("folder_id", folderId);
                                    intent.putExtra("password", password);
                                    intent.setData(uri);
                                    intent.setClass(EncryptDialogActivity.this,
                                            NoteViewEditorActivity.class);

                                    // The widget flag is forwarded only when it was set, so the
                                    // editor sees the same launch origin.
                                    if (getIntent().getBooleanExtra("com.melrolia.note.is.from.widget", false)) {
                                        intent.putExtra("com.melrolia.note.is.from.widget",true);
                                    }

                                    startActivity(intent);

                                    finish();
                                } else {
                                    // Password incorrect
                                    Toast.makeText(getApplicationContext(),
                                            R.string.note_password_wrong, Toast.LENGTH_SHORT)
                                            .show();

                                    // A wrong password also finishes the activity, so there is no
                                    // retry inside this dialog.
                                    resetPrivacyAccepted();

                                    finish();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                resetPrivacyAccepted();

                                finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            // Cancel covers Back and touches outside the dialog, which the
                            // negative button does not, so both reset and finish.
                            @Override
                            public void onCancel(DialogInterface dialog) {

                                resetPrivacyAccepted();

                                finish();
                            }
                        })
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id, args);
                break;
        }

        return dialog;
    }

    private void resetPrivacyAccepted(){

        if (getIntent().getBooleanExtra("com.melrolia.note.is.from.widget", false)) {

            // Static flag shared with BaseNoteActivity; cleared only for widget launches, so
            // launches from inside the app keep their current state.
            BaseNoteActivity.privacyAccepted = false;

        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
            case 17:
                // The managed dialog is reused between showings, so clearing here keeps an earlier
                // entry from reappearing.
                EditText et = (EditText) dialog.findViewById(R.id.password);
                et.setText("");
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

}
