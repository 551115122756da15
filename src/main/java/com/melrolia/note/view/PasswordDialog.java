/*
 * Builds a dialog that either creates a note password or changes an existing one, depending on
 * whether a non-empty password was passed in. Both forms validate the typed fields inside the OK
 * handler, showing a toast and returning on each failure. On success they post the new password to
 * the supplied handler and mark the note as modified. A show-password checkbox switches every
 * field between masked and plain text.
 */
package com.melrolia.note.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.melrolia.note.R;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.ToastUtil;

public class PasswordDialog {
	
	private final Context context;
	private final AlertDialog.Builder builder;
	private final LayoutInflater inflater;
	private final Handler handler;
	private Dialog dialog;
	/**
	 * Current password; null or empty selects the create form, otherwise typed old passwords are
	 * compared to it.
	 */
	private String password;
	
	public PasswordDialog(Context context, Handler handler, String password) {
		this.context = context;
		this.password = password;
		this.handler = handler;
		this.builder = new AlertDialog.Builder(this.context);
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Each call builds a new dialog from the same builder, replacing the one previously stored in
	 * the field.
	 */
	public Dialog getDialog() {
		buildDialog();
		return this.dialog;
	}

	private void buildDialog() {
		if(this.password != null && ! this.password.isEmpty()) {
			buildChangePasswordDialog();
		} else {
			buildCreatePasswordDialog();
		}
	}

	private void buildChangePasswordDialog() {
			
		// The change form holds three fields: the old password, the new one and its confirmation.
		final View passwordView = this.inflater.inflate(R.layout.change_password, null);
		final EditText original = (EditText) passwordView.findViewById(R.id.original_password);
		final EditText password = (EditText) passwordView.findViewById(R.id.password);
		final EditText passwordConfirm = (EditText) passwordView.findViewById(R.id.confirm_password);
		final CheckBox showPassword = (CheckBox) passwordView.findViewById(R.id.show_password);		
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					original.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					original.setTransformationMethod(PasswordTransformationMethod.getInstance());
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
			}
		});
		this.builder.setTitle(R.string.note_change_password)
			.setView(passwordView)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Validation runs in a fixed order: old password present, old password
					// matching, both new fields filled, then both new fields equal. Each failing
					// step calls setDialogNotShowing before returning, while success leaves this
					// setDialogShowing call in effect.
					CommonUtils.setDialogShowing(dialog);
					
					String oPassword = original.getText().toString();
					
					if(oPassword == null || oPassword.isEmpty()) {
						ToastUtil.showToast(PasswordDialog.this.context, R.string.note_old_password_not_input);
						CommonUtils.setDialogNotShowing(dialog);
						return;
					}
					
					// Comparison is exact and case-sensitive via String.equals, so "abc" does not
					// match "ABC".
					if(! oPassword.equals(PasswordDialog.this.password)) {
						ToastUtil.showToast(PasswordDialog.this.context, R.string.note_old_password_wrong);
						CommonUtils.setDialogNotShowing(dialog);
						return;
					}
					
					String psdString = password.getText().toString();
					String confirmPsdString = passwordConfirm.getText().toString();
					if(psdString == null || confirmPsdString == null || psdString.isEmpty() || confirmPsdString.isEmpty()) {
						ToastUtil.showToast(PasswordDialog.this.context, R.string.note_password_not_fulfill);
						CommonUtils.setDialogNotShowing(dialog);
						return;
					}
					
					// On success the new password goes to the handler first, then the note is
					// flagged modified and the soft keyboard is hidden for the dialog's view.
					if(psdString.equals(confirmPsdString)) {
						sendPasswordMessage(psdString);
						AppFlags.setNoteModified(true);
						CommonUtils.hideSoftInput(PasswordDialog.this.context, passwordView);
					} else {
						ToastUtil.showToast(PasswordDialog.this.context, R.string.note_password_not_same);
						CommonUtils.setDialogNotShowing(dialog);
					}
					
				}

			}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					// Cancel also calls setDialogShowing and hides the keyboard, with no message
					// sent.
					CommonUtils.setDialogShowing(dialog);	
					CommonUtils.hideSoftInput(PasswordDialog.this.context, passwordView);
				}				
			});
		// The change dialog is created here but not shown by this method; getDialog returns it.
		this.dialog = this.builder.create();
		CommonUtils.setDialogSoftInputVisible(this.dialog);
	}
	
	/**
	 * Create form: only the new password and its confirmation, with no check against an existing
	 * password.
	 */
	private void buildCreatePasswordDialog() {
		
		final View passwordView = this.inflater.inflate(R.layout.create_password, null);
		final EditText password = (EditText) passwordView.findViewById(R.id.password);
		final EditText passwordConfirm = (EditText) passwordView.findViewById(R.id.confirm_password);
		final CheckBox showPassword = (CheckBox)passwordView.findViewById(R.id.show_password);
		
		showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {

					// Each field's cursor position is read before the transformation changes and
					// restored after, so toggling visibility keeps the cursor where it was.
					int start = password.getSelectionStart();
					int confirmStart = passwordConfirm.getSelectionStart();
					
					password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					passwordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					
					password.setSelection(start);
					passwordConfirm.setSelection(confirmStart);		
					
				} else {

					int start = password.getSelectionStart();
					int confirmStart = passwordConfirm.getSelectionStart();
				
					password.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
					
					password.setSelection(start);
					passwordConfirm.setSelection(confirmStart);	
					
				}
			}
		});
		this.builder.setTitle(R.string.note_create_password)
		.setView(passwordView)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				CommonUtils.setDialogShowing(dialog);
				
				String psdString = password.getText().toString();
				String confirmPsdString = passwordConfirm.getText().toString();
				// Both fields must be non-empty before they are compared; one empty field gives
				// the not-fulfilled toast rather than the mismatch toast.
				if(psdString == null || confirmPsdString == null || psdString.isEmpty() || confirmPsdString.isEmpty()) {
					ToastUtil.showToast(PasswordDialog.this.context, R.string.note_password_not_fulfill);
					CommonUtils.setDialogNotShowing(dialog);
					return;
				}
				
				if(psdString.equals(confirmPsdString)) {
					sendPasswordMessage(psdString);  
					AppFlags.setNoteModified(true);
					CommonUtils.hideSoftInput(PasswordDialog.this.context, passwordView);
				} else {
					ToastUtil.showToast(PasswordDialog.this.context, R.string.note_password_not_same);
					CommonUtils.setDialogNotShowing(dialog);
				}
				
			}
			
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				CommonUtils.setDialogShowing(dialog);
				CommonUtils.hideSoftInput(PasswordDialog.this.context, passwordView);					
			}				
		});
		this.dialog = this.builder.create();
		CommonUtils.setDialogSoftInputVisible(this.dialog);
		// Unlike the change dialog, this one is shown as soon as it is built.
		this.dialog.show();
	}

	/**
	 * Sends a new Message whose what is 12 and whose obj is the password string, through the
	 * handler given to the constructor.
	 */
	private void sendPasswordMessage(String password) {
		Message msg = new Message();
		msg.what = 12;
		msg.obj = password;
		this.handler.sendMessage(msg);
	}
}
