/*
 * Builds and shows a one-field text input dialog entirely within the constructor, and the caller
 * keeps no reference to it. Results come back only as Handler messages. The cancel id is sent for
 * the Cancel button or a cancel such as Back. The ok id is sent with the trimmed text in obj. OK
 * stays disabled while the field is empty or holds only whitespace, and the keyboard opens with
 * the dialog.
 */
package com.melrolia.note.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melrolia.note.R;
import com.melrolia.note.utility.ToastUtil;

public class CommonInputDialog {

	private Activity mActivity;
	private Handler mHandler;
	private int mCancelMsgId;
	private int mOkMsgId;

	public CommonInputDialog(Activity activity, Handler handler,
			String oldName, String title, int cancelMsgId, int okMsgId) {
		mActivity = activity;
		mHandler = handler;
		mCancelMsgId = cancelMsgId;
		mOkMsgId = okMsgId;
		// getActionBar() must return non-null. The light device-default theme is set on the
		// returned context before inflation, so the field takes that theme.
		Context mContext = activity.getActionBar().getThemedContext();
		mContext.setTheme(android.R.style.Theme_DeviceDefault_Light);
		View view = android.view.View.inflate(mContext,
				R.layout.common_input_dialog, null);
		final EditText name = (EditText) view
				.findViewById(R.id.common_input_dlg_edit_text);

		if (!TextUtils.isEmpty(oldName)) {
			// rename
			name.setText(oldName);
			// Selects the whole prefilled name, so typing replaces it.
			name.setSelection(0, name.getText().length());
		}

		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_NEGATIVE:
					if (mActivity != null) {
						InputMethodManager imm = (InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// Closes the keyboard before the handler is told, so it doesn't stay up
						// after the dialog closes.
						imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
					}
					if (mHandler != null) {
						mHandler.sendEmptyMessage(mCancelMsgId);
					}
					break;

				case DialogInterface.BUTTON_POSITIVE:
					if (mActivity != null) {
						InputMethodManager imm = (InputMethodManager) mActivity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
					}
					// Trimmed before sending, so "  Work  " arrives as "Work". obj is always a
					// String.
					String strNewName = name.getText().toString().trim();
					if (mHandler != null) {
						Message msg = mHandler.obtainMessage();
						msg.what = mOkMsgId;
						msg.obj = strNewName;
						mHandler.sendMessage(msg);
					}
					break;
				}
			}
		};

		// A Back press or touch outside is reported with the same cancel id as the Cancel button.
		DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (mHandler != null) {
					mHandler.sendEmptyMessage(mCancelMsgId);
				}
			}
		};
		final AlertDialog mNewFolderDialog = new AlertDialog.Builder(activity)
				.setTitle(title).setView(view)
				.setNegativeButton(android.R.string.cancel, listener)
				.setPositiveButton(android.R.string.ok, listener)
				.setOnCancelListener(mCancelListener).create();

		// Asks for the keyboard to show at once without resizing the window.
		mNewFolderDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		mNewFolderDialog.show();
		// getButton returns the button only after show(), so this initial disable has to follow
		// it. With no old name the OK button starts disabled.
		if (name.getText().length() == 0) {
			mNewFolderDialog.getButton(AlertDialog.BUTTON_POSITIVE)
					.setEnabled(false);
		}

		// The watcher runs only on edits, which is why the initial state is set separately above.
		name.addTextChangedListener(new TextWatcher() {

			// OK is enabled only when the trimmed text is non-empty. For example, "   " keeps it
			// disabled and " a" enables it.
			@Override
			public void afterTextChanged(Editable s) {
				if (s == null) {
					mNewFolderDialog
							.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				} else if (s.toString().length() == 0
						|| s.toString().trim().length() == 0) {
					mNewFolderDialog
							.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
				} else {
					mNewFolderDialog
					.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
				}

				if (name.getText().toString().trim().length() == 0) {
					mNewFolderDialog
					.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
							false);
				}
				// The toast fires when the length equals the limit. For example, with a limit of
				// 20 it shows as the 20th character is typed. The text itself is not cut here.
				int max_length = mActivity.getResources().getInteger(
						R.integer.note_title_max_length);
				if (name.length() == max_length) {
					ToastUtil.showToast(mActivity, mActivity.getString(R.string.fih_notepad_max_title_length));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

}
