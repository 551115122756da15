/*
 * Robolectric tests of the editor's set-background item. One test picks a bundled paper, applies
 * it to all pages, then saves and reopens the note to check that it persisted. The other feeds in
 * a cropped picture that cannot be decoded and expects the background left unchanged and an
 * invalid-image toast. Both open a saved note through EditorPages and read the live document
 * through note.
 */
package com.melrolia.note;

import static com.melrolia.note.EditorPages.chooseRow;
import static com.melrolia.note.EditorPages.idle;
import static com.melrolia.note.EditorPages.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Gallery;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSelectActivityTest {

    @Test
    public void paperForAllPagesIsSavedAndReloaded() {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        String before = note().getPages().get(0).getBackgroundName();
        editor.onItemClick(R.id.setbg, 0);
        // Row 0 picks the bundled papers, which starts BackgroundSelectActivity for a result.
        chooseRow(0);
        BackgroundSelectActivity papers = EditorPages.startedScreen(editor, BackgroundSelectActivity.class);
        ((Gallery) papers.findViewById(R.id.selectors)).setSelection(4);
        // The set button returns the selected paper's drawable id as the res extra; gallery
        // position 4 maps to bg_notebook_04.
        papers.findViewById(R.id.set).performClick();
        assertEquals(R.drawable.bg_notebook_04, shadowOf(papers).getResultIntent().getIntExtra("res", 0));
        // The result goes back to the editor, which then asks where to apply it.
        EditorPages.returnResult(editor, papers);
        chooseRow(1); // all pages
        String applied = note().getPages().get(0).getBackgroundName();
        assertNotEquals(before, applied);
        // The new name must also resolve to a background, not just be stored.
        assertNotNull(note().getPages().get(0).getBackground(false, 1));

        editor.onItemClick(R.id.save, 0);
        // idle loops the main looper and sleeps between rounds, so the save's background work
        // finishes before the editor is rebuilt.
        idle();
        // A new editor built from the same intent reloads the note from storage.
        Robolectric.buildActivity(NoteViewEditorActivity.class, editor.getIntent()).setup();
        idle();
        // note now returns the document that the reopened editor registered.
        assertEquals(applied, note().getPages().get(0).getBackgroundName());
    }

    @Test
    public void unreadablePictureIsRefusedWithAMessage() throws Exception {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        String before = note().getPages().get(0).getBackgroundName();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // bytes that are no picture don't decode
        editor.onItemClick(R.id.setbg, 0);
        chooseRow(1); // a picture from the gallery, cropped
        // The crop request's EXTRA_OUTPUT names the file that the result will point back to.
        Uri out = shadowOf(editor).peekNextStartedActivityForResult().intent
                .getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The gallery's crop writes something that is no picture.
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            o.write("not a picture".getBytes());
        }
        // The gallery answers RESULT_OK with that same uri as data.
        EditorPages.answer(editor, Activity.RESULT_OK, new Intent().setData(out));
        chooseRow(0); // this page
        // The refused picture must leave the name it had before the dialog.
        assertEquals(before, note().getPages().get(0).getBackgroundName());
        assertEquals(editor.getString(R.string.image_is_invalid), ShadowToast.getTextOfLatestToast());
    }
}
