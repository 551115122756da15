/*
 * Base activity that reacts to device storage running low. While an activity exists, a receiver
 * gets the storage low and OK broadcasts. On low storage it calls the stopWork hook and, through a
 * handler, shows a dialog that cannot be cancelled, whose OK button exits the whole app. On OK
 * storage it removes that dialog. The activity is also registered with the application's task
 * executor for its lifetime, from onCreate until onDestroy.
 */
package com.melrolia.note;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melrolia.note.utility.LogTool;

public abstract class CommonActivity extends Activity {
    private static final String TAG = "CommonActivity";
    protected static final int MSG_ID_BASE = 0;
    /**
     * A dialog id for showDialog and removeDialog, separate from MSG_MEMORY_LOW, which is a
     * handler message code. Both are offsets from MSG_ID_BASE.
     */
    protected static final int DIALOG_MEMORY_LOW = MSG_ID_BASE + 66;
    protected static final int MSG_MEMORY_LOW = MSG_ID_BASE + 0;
    private NotesApplication mApplication;
    /**
     * Hook that subclasses override to halt their work when storage runs low; by default it does
     * nothing.
     */
    protected void stopWork(){ };

    /*
     * receive android.intent.action.DEVICE_STORAGE_LOW msg,and show a
     * warning dialog when memory low;
     */
    private final BroadcastReceiver mStorageIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogTool.logD(TAG, "onReceive: " + action);
            if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(action)) {
                stopWork();
                // The dialog goes through the handler, so onDestroy can cancel it by removing the
                // pending message.
                mErrorHandler.sendEmptyMessage(MSG_MEMORY_LOW);
            }else if(Intent.ACTION_DEVICE_STORAGE_OK.equals(action)){
                // removeDialog dismisses the dialog and drops it, so the next low-storage event
                // builds a new one.
                removeDialog(DIALOG_MEMORY_LOW);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (NotesApplication) getApplication();
        // Paired with unregister in onDestroy.
        mApplication.getTaskExecutor().register(this);
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
        iFilter.addAction(Intent.ACTION_DEVICE_STORAGE_OK);
        registerReceiver(mStorageIntentReceiver, iFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApplication.getTaskExecutor().unregister(this);
        // Stops further broadcasts, then removes any queued message so no dialog is shown after
        // destruction.
        unregisterReceiver(mStorageIntentReceiver);
        //memory dialog
        mErrorHandler.removeMessages(MSG_MEMORY_LOW);
        removeDialog(DIALOG_MEMORY_LOW);
    }

    // handle exit when memory low
    private Handler mErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_MEMORY_LOW:
                showDialog(DIALOG_MEMORY_LOW);
                break;
            default:
                super.handleMessage(msg);
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_MEMORY_LOW:
            // Not cancellable, so the back key cannot dismiss it; the only way out is OK, which
            // calls exitApp.
            dialog = new AlertDialog.Builder(CommonActivity.this)
                    .setTitle(R.string.note_memory_low_confirm_title)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.note_memory_low_confirm)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mApplication.exitApp();
                        }})
                    .setCancelable(false).create();
            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
