package com.melrolia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.PopupWindow;

import com.melrolia.note.NoteEditorTest.Steps;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A note's voice recording, notebook and tags, from the editor. */
@RunWith(RobolectricTestRunner.class)
public class NoteVoiceTagsTest {
    @Before
    public void setUp() {
        Steps.host();
    }

    /** The host's part: the recorder times the recording by the wall clock, so a second really passes. */
    static void talk() {
        try {
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        Steps.idleFor(1);
    }

    static View panel() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w.getContentView();
    }

    static ShadowActivity.PermissionsRequest tapRecord(NoteViewEditorActivity ed) {
        Steps.tap(ed, R.id.record);
        ShadowActivity.PermissionsRequest asked = shadowOf(ed).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        return asked;
    }

    @Test
    public void aRecordingIsSavedWithTheNoteAndPlaysBackTurningItsPages() {
        NoteViewEditorActivity ed = Steps.newNote();
        Steps.type(ed, "Talk");
        ShadowActivity.PermissionsRequest asked = tapRecord(ed);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        Steps.idle();
        View recorder = panel();
        recorder.findViewById(R.id.record_stop).performClick();
        talk();
        Steps.tap(ed, R.id.add);
        talk();
        recorder.findViewById(R.id.record_stop).performClick();
        Steps.tap(ed, R.id.save);
        String record = new File(Steps.lastNotePath(), "Attachfiles/Record.amr").getPath();
        assertTrue(new File(record).exists());
        Steps.close();

        // The host's part: the player is told how long the saved file plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record), new ShadowMediaPlayer.MediaInfo(3000, 0));
        NoteViewEditorActivity view = Steps.openSaved();
        assertTrue(view.isNormalMode());
        assertEquals(View.VISIBLE, view.findViewById(R.id.record).getVisibility());
        Steps.tap(view, R.id.record);
        panel().findViewById(R.id.play_pause).performClick();
        Steps.idleFor(Duration.ofMillis(500));
        assertEquals(0, view.getCurrentIndex());
        Steps.idleFor(Duration.ofMillis(1000));
        assertEquals(1, view.getCurrentIndex());
    }

    @Test
    public void noRecordingStartsWithoutThePermission() {
        NoteViewEditorActivity ed = Steps.newNote();
        ShadowActivity.PermissionsRequest asked = tapRecord(ed);
        ed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED });
        Steps.idle();
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(new File(ed.getNoteData().getDocument().getName()).exists());
    }
}
