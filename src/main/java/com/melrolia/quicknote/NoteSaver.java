/*
 * Saves a quick note off the main thread and reports how it went. The constructor keeps the
 * context, title, content and notebook, and save(Handler) stores the handler, packs those three
 * strings into an array and starts an AsyncTask. In the background, saveNote checks the input and
 * the storage permission, then writes through NoteSaveBuilder and returns a result code. Back on
 * the main thread, notifyResult turns that code into a handler message, a toast and, on success, a
 * local refresh broadcast.
 */
package com.melrolia.quicknote;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.melrolia.note.R;
import com.melrolia.note.save.NoteSaveBuilder;
import com.melrolia.note.permission.PermissionChecker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NoteSaver {
    /**
     * Stays null until save is called; notifyResult skips the message when it is null.
     */
    private Handler handler = null;
    private LocalBroadcastManager broadcastManager;
    private Context context;
    private String title;
    private String content;
    private String notebook;
    private String[] fields;

    public NoteSaver(Context context, String title, String content, String notebook) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        this.title = title;
        this.content = content;
        this.notebook = notebook;
        this.context = context;
    }

    /**
     * get the current timestamp by local.
     */
    private String formatTimestamp(){
        Locale local = Locale.getDefault();
        // Four-digit year, month and day, an underscore, then 24-hour hours, minutes and seconds,
        // so each stamp is 15 characters and sorts in time order as text.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", local).format(new Date());
        return time;
    }

    public void save(Handler handler){
        this.handler = handler;
        // The order matters: saveNote reads index 0 as title, 1 as body and 2 as category.
        fields = new String [3];
        fields [ 0 ] = title;
        fields [ 1 ] = content;
        fields [ 2 ] = notebook;
        // An AsyncTask instance can run only once, so each save creates a new task.
        new SaveNoteTask().execute(fields);
    }

    class SaveNoteTask extends AsyncTask <String, Void, Integer > {
        @Override
        protected Integer doInBackground(String... text) {
            return saveNote(text);
        }

        @Override
        protected void onPostExecute(Integer result) {
            notifyResult(result);
        }

        // Result codes: 0 saved, 1 save failed, 2 nothing to save, 3 no storage permission
        protected Integer saveNote(String ...text){
            Integer ret = 0;

            // Returns 2 only when both title and content are null or empty, so a note with just
            // one of them still goes on. The check runs before the permission check, so an empty
            // note never shows the permission toast.
            if (isBlank(text)) {
                return 2;
            }

            if (!PermissionChecker.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return 3;
            }
            String title = text[ 0 ];
            String category = text[ 2 ];
            String body = text[ 1 ];

            NoteSaveBuilder builder = new NoteSaveBuilder(context);

            // A missing title becomes the default title text plus "_" plus the 15-character
            // timestamp, so untitled notes get distinct titles down to the second.
            if (title == null || title.isEmpty()) {
                title = context.getResources().getString(R.string.quick_note_default_title)
                        + "_" + formatTimestamp();
                builder.withTitle(title);
            } else {
                builder.withTitle(title);
            }

            // Turns a null or empty category into the quick note notebook name, so the builder
            // never receives null.
            if (category == null || category.isEmpty()) {
                category = context.getResources().getString(R.string.note3_fih_notebook_name_quicknote);
                builder.withCategory(category);
            } else {
                builder.withCategory(category);
            }

            if (null == notebook || notebook.isEmpty()) {
                notebook = context.getResources().getString(R.string.note3_fih_notebook_name_quicknote);
            }

            // A null result from save() counts as failure (1); any non-null result keeps the
            // initial 0.
            if (builder.withBody(body).save() == null) {
                ret = 1;
            }

            return ret;
        }

        protected void notifyResult(Integer result){
            if (null != handler) {
                // The handler only ever gets what 0 for success or 1 for any other code, including
                // 2 and 3.
                if (result == 0) {
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
            switch (result) {
                case 0:
                    Toast.makeText(context, R.string.quick_note_save_successed, Toast.LENGTH_SHORT).show();
                    sendRefreshBroadcast();
                    break;
                case 1:
                    Toast.makeText(context, R.string.quick_note_save_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, R.string.quick_note_no_storage_permission,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Code 2 (nothing to save) shows no toast.
                default:
                    break;
            }
            super.onPostExecute(result);
        }
    }

    private void sendRefreshBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.melrolia.note.quicknote.request.refresh");
        broadcastManager.sendBroadcast(intent);
    }

    private boolean isBlank(String ...content){
        // Reads only indices 0 and 1, so the array needs at least two elements; the notebook at
        // index 2 plays no part.
        return ( null == content[ 0 ] || content[ 0 ].isEmpty())
                && (null == content[ 1 ] || content[ 1 ].isEmpty());
    }
}
