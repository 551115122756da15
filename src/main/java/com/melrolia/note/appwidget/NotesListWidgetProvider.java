package com.melrolia.note.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;

import com.melrolia.note.provider.NoteContract;

/**
 * Notes list widget. The app registers one observer on the notes URI at start; each change
 * tells the widget manager that the widgets' list data changed.
 */
public class NotesListWidgetProvider extends AppWidgetProvider {

    private static ContentObserver observer;

    public static synchronized void registerObserver(Context context) {
        final Context appContext = context.getApplicationContext();
        observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
                int[] ids = manager.getAppWidgetIds(
                        new ComponentName(appContext, NotesListWidgetProvider.class));
                manager.notifyAppWidgetViewDataChanged(ids, android.R.id.list);
            }
        };
        appContext.getContentResolver().registerContentObserver(NoteContract.NOTES_CONTENT_URI,
                true, observer);
    }
}
