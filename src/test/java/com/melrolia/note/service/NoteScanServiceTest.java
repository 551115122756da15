/*
 * Checks the library refresh from start to finish. One note keeps its folder but loses its
 * provider row. Another keeps its row and a tag but loses its folder. The list's refresh menu item
 * must start the scan service in the foreground. The scan must add back the note found on storage,
 * drop the one whose folder is gone, and drop that note's tag link with it.
 */
package com.melrolia.note.service;

import static com.melrolia.note.ListKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melrolia.note.NotesActivity;
import com.melrolia.note.R;
import com.melrolia.note.provider.NoteContract;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Refresh library" from the launcher's menu: the scan service indexes the note folders. */
@RunWith(RobolectricTestRunner.class)
public class NoteScanServiceTest {

    @After
    public void closeList() {
        close();
    }

    @Test
    public void refreshLibraryIndexesFoldersDropsMissingOnesAndRefreshesTheList() throws Exception {
        long kept = note("On the card", "text", "Home");
        long lost = note("Gone", "text", "Home");
        tag(lost, "old");
        com.melrolia.note.util.CommonUtils.deleteFiles(new java.io.File(pathOf(lost)), true);
        // Deletes only the provider row of the first note and leaves its files, so only a scan can
        // bring it back.
        app().getContentResolver().delete(NoteContract.NOTES_CONTENT_URI, "_id=?", new String[] { "" + kept });
        final NotesActivity a = start();
        assertEquals(Arrays.asList("Gone"), rows(a, R.id.tv_note_title));
        menu(a, R.id.menu_refresh_library);
        Intent asked = shadowOf(a).getNextStartedService();
        assertEquals(NoteScanService.class.getName(), asked.getComponent().getClassName());
        // Robolectric only records started services, so the service is built from the same intent
        // the menu sent.
        NoteScanService service = Robolectric.buildService(NoteScanService.class, asked).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        idleUntil(() -> rows(a, R.id.tv_note_title).equals(Arrays.asList("On the card")));
        menu(a, R.id.menu_sort_by);
        choose(3); // by tag: the lost note's tag link went with it
        assertEquals(Arrays.asList("On the card"), rows(a, R.id.tv_note_title));
    }
}
