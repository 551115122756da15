package com.melrolia.note.appwidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;

import com.melrolia.note.save.NoteSaveBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NotesListWidgetProviderTest.RecordingAppWidgetManager.class)
public class NotesListWidgetProviderTest {

    /** Records what the widget manager is told; Robolectric's shadow has no service behind it. */
    @Implements(AppWidgetManager.class)
    public static class RecordingAppWidgetManager extends ShadowAppWidgetManager {
        static int[] changed;

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] ids, int viewId) {
            changed = ids;
        }
    }

    @Before
    public void newProcess() {
        RecordingAppWidgetManager.changed = null;
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void aSavedNoteTellsTheWidget() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(7,
                new ComponentName(app, NotesListWidgetProvider.class));
        assertNull(RecordingAppWidgetManager.changed);
        new NoteSaveBuilder(app).withTitle("Diary").withBody("Sunny").withCategory("Home").save();
        assertArrayEquals(new int[] { 7 }, RecordingAppWidgetManager.changed);
    }
}
