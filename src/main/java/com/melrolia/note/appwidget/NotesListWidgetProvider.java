package com.melrolia.note.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.widget.RemoteViews;

import com.melrolia.note.R;
import com.melrolia.note.permission.WidgetPermissionActivity;
import com.melrolia.note.provider.NoteContract;

/**
 * Notes list widget: a new-note button over the list of notes that NotesListWidgetService fills.
 * Both open WidgetPermissionActivity, the button with no action, a row with its fill-in intent.
 * The app registers one observer on the notes URI at start; each change tells the widget manager
 * that the widgets' list data changed.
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

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notes_list_widget);
            views.setRemoteAdapter(android.R.id.list, new Intent(context, NotesListWidgetService.class));
            Intent open = new Intent(context, WidgetPermissionActivity.class);
            views.setPendingIntentTemplate(android.R.id.list, PendingIntent.getActivity(context, 0, open,
                    PendingIntent.FLAG_MUTABLE));
            views.setOnClickPendingIntent(R.id.widget_new_note, PendingIntent.getActivity(context, 1, open,
                    PendingIntent.FLAG_IMMUTABLE));
            appWidgetManager.updateAppWidget(id, views);
        }
    }
}
