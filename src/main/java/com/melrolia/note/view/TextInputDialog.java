/*
 * Shows a text prompt as soon as it is constructed and reports the result to a Handler as
 * messages. Cancel sends an empty message with cancelWhat; OK sends a message with okWhat whose
 * obj is the entered text with surrounding spaces trimmed. Both buttons hide the soft keyboard
 * before sending. While the dialog is open, a text watcher keeps OK disabled whenever the field is
 * empty or holds only whitespace, and shows a toast when the length reaches the note title limit.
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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melrolia.note.R;
import com.melrolia.note.util.ToastUtil;

public class TextInputDialog {

    private Activity activity;
    private Handler handler;
    private int okWhat;
    private int cancelWhat;
    public TextInputDialog(Activity activity, Handler handler,String content, String title, int cancelWhat, int okWhat) {
        this.activity = activity;
        this.handler = handler;
        this.cancelWhat = cancelWhat;
        this.okWhat = okWhat;

        // Create the dialog and EditText
        Context dialogContext = activity;

        // The themed wrapper is used only when the activity has an action bar; otherwise the
        // dialog takes the activity's own theme.
        if (activity.getActionBar() != null){
            dialogContext = new ContextThemeWrapper(activity, R.style.CustomDialogTheme);
        }

        View inputDialogView = View.inflate(dialogContext,
                R.layout.common_input_dialog, null);
        
    	final EditText editText = (EditText) inputDialogView
                .findViewById(R.id.common_input_dlg_edit_text);
        if (!TextUtils.isEmpty(content)){
        	editText.setText(content);
        	// Selects all of the preset text, so typing replaces it instead of adding to it.
        	editText.setSelection(0,editText.getText().length());
        }
            
        

        // Create the dialog
        DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if(activity != null){
                        InputMethodManager imm = (InputMethodManager) activity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                    
                    if (TextInputDialog.this.handler != null) {
                        // Report the cancellation to the handler
                        TextInputDialog.this.handler.sendEmptyMessage(TextInputDialog.this.cancelWhat);
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                	if(activity != null){
                        InputMethodManager imm = (InputMethodManager) activity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    }
                	
                	// Trimmed before sending, so "  abc " arrives at the handler as "abc".
                	String text = editText.getText().toString().trim();
                    if (TextInputDialog.this.handler != null) {
                    	// Send the entered text to the handler
                    	Message m = TextInputDialog.this.handler.obtainMessage();
                    	m.what = TextInputDialog.this.okWhat;
                    	m.obj = text;
                    	TextInputDialog.this.handler.sendMessage(m);
                    }
                    break;
                }
            }
        };

        AlertDialog dialog = new AlertDialog.Builder(dialogContext).setTitle(title).setView(inputDialogView)
                .setNegativeButton(android.R.string.cancel, l)
                .setPositiveButton(android.R.string.ok, l)
                .create();
        // Asks for the keyboard to show together with the dialog, and keeps the window from
        // resizing or panning for it.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE|
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        dialog.show();
        // This must run after show, because AlertDialog creates its buttons only when it is shown;
        // with no preset content, OK starts disabled.
        if(editText.getText().length()==0){
        	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
       
        editText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				if(s==null){
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				}else{
					// A field that holds only spaces counts as empty here, matching the trimmed
					// text that OK would send.
					if(s.toString().length()==0 
							  ||s.toString().trim().length()==0){
						 dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					}else{
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					}
				}
					
				if(editText.getText().toString().trim().length()==0)
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				
				// The limit is read on every change, and the toast appears each time an edit
				// leaves the length exactly at that limit.
				int note_max_length = activity.getResources().getInteger(R.integer.note_title_max_length);
				if(editText.length() == note_max_length){
					ToastUtil.showToast(activity, activity.getString(R.string.fih_notepad_max_title_length));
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
