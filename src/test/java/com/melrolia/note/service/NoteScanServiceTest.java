package com.melrolia.note.service;

import static com.melrolia.note.ListKit.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melrolia.note.NotesActivity;
import com.melrolia.note.R;
import com.melrolia.note.provider.NoteContract;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Refresh library" from the launcher's menu: the scan service indexes the note folders. */
@RunWith(RobolectricTestRunner.class)
public class NoteScanServiceTest {

    @Test
    public void refreshLibraryIndexesFoldersDropsMissingOnesAndRefreshesTheList() throws Exception {
        long kept = note("On the card", "text", "Home");
        long lost = note("Gone", "text", "Home");
        com.melrolia.note.util.CommonUtils.deleteFiles(new java.io.File(pathOf(lost)), true);
        app().getContentResolver().delete(NoteContract.NOTES_CONTENT_URI, "_id=?", new String[] { "" + kept });
        final NotesActivity a = start();
        assertEquals(Arrays.asList("Gone"), rows(a, R.id.tv_note_title));
        menu(a, R.id.menu_refresh_library);
        Intent asked = shadowOf(a).getNextStartedService();
        assertEquals(NoteScanService.class.getName(), asked.getComponent().getClassName());
        Robolectric.buildService(NoteScanService.class, asked).create().startCommand(0, 1);
        idleUntil(() -> rows(a, R.id.tv_note_title).equals(Arrays.asList("On the card")));
    }
}
