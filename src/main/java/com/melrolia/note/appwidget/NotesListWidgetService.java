package com.melrolia.note.appwidget;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.melrolia.note.R;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.util.CommonUtils;

import java.io.File;

/**
 * Gives the widget's list its rows: the notes newest first, each with its title and time. A row's
 * fill-in intent carries what WidgetPermissionActivity passes on: the note's uri, note_path and
 * folder_id, plus note_encrypted for a note with a password.
 */
public class NotesListWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new NotesFactory(getApplicationContext());
    }

    private static class NotesFactory implements RemoteViewsFactory {
        private final Context context;
        private Cursor cursor;

        NotesFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
            onDataSetChanged();
        }

        @Override
        public void onDataSetChanged() {
            if (cursor != null) {
                cursor.close();
            }
            // Called through the launcher's binder; the provider is not exported, so the query
            // runs as this app.
            long token = Binder.clearCallingIdentity();
            cursor = context.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null,
                    "type == ?", new String[] { "0" }, "modified DESC");
            Binder.restoreCallingIdentity(token);
        }

        @Override
        public void onDestroy() {
            cursor.close();
        }

        @Override
        public int getCount() {
            return cursor.getCount();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            cursor.moveToPosition(position);
            String note = cursor.getString(cursor.getColumnIndex("note"));
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.notes_list_widget_item);
            row.setTextViewText(R.id.tv_note_title, cursor.getString(cursor.getColumnIndex("title")));
            row.setTextViewText(R.id.tv_note_time,
                    CommonUtils.formatDate(cursor.getLong(cursor.getColumnIndex("modified"))));

            Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(
                    NoteContract.NOTES_CONTENT_URI, getItemId(position)));
            intent.putExtra("note_path", note);
            intent.putExtra("folder_id", cursor.getLong(cursor.getColumnIndex("parent")));
            // A note folder that holds an encrypt.ml file opens only through the password dialog.
            if (new File(note + "//encrypt.ml").exists()) {
                intent.putExtra("note_encrypted", true);
            }
            row.setOnClickFillInIntent(R.id.widget_item, intent);
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            cursor.moveToPosition(position);
            return cursor.getLong(cursor.getColumnIndex("_id"));
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
