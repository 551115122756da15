/*
 * Drives one picture edit from end to end under Robolectric: a gallery picture is inserted into a
 * note, tapped to open PhotoEditorActivity, blurred, cropped through every shape and returned to
 * the editor. The note's ImageBox is reached through the editor's private objectLayout field by
 * reflection. The bitmaps the screens share sit on the NotesApplication singleton, and
 * getThumbnail is read before and after the crop. Compatibility overrides set for the photo editor
 * are cleared after each test.
 */
package com.melrolia.note;

import static com.melrolia.note.EditorPages.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.renderscript.RenderScriptCacheDir;
import android.view.ViewGroup;

import com.melrolia.note.photoeditor.effects.GaussianBlurEffect;
import com.melrolia.note.view.ShapeEditorView;
import com.melrolia.note.view.component.ImageBox;
import com.melrolia.note.view.component.ObjectLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {

    @After
    public void clearOverrides() {
        // Overrides are process-wide, so without this the change set inside the test would stay in
        // force for every test run afterwards.
        Compatibility.clearOverrides();
    }

    @Test
    public void croppedImageReplacesTheOneInTheNote() throws Exception {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        editor.onItemClick(R.id.insert_image, 0);
        EditorPages.chooseRow(0); // from the gallery
        File pic = EditorPages.picture(new File(editor.getCacheDir(), "pic.png"), 0xff3366cc);
        EditorPages.answer(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // objectLayout is private, so reflection is the only way to reach the selected object;
        // renaming that field makes this lookup throw NoSuchFieldException.
        Field f = NoteViewEditorActivity.class.getDeclaredField("objectLayout");
        f.setAccessible(true);
        ImageBox box = (ImageBox) ((ObjectLayout) f.get(editor)).getCurrentObject();
        // Kept so the end of the test can check that the note now holds a different bitmap from
        // the one inserted here.
        Bitmap inserted = box.getNoteObject().getImage(false);

        box.activate(); // a tap on the picture opens the photo editor
        // The host's part: an app targeting API 33 runs ScriptC, and the framework sets the
        // RenderScript cache folder up before any activity starts.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.<Long>emptySet(),
                Collections.singleton(297019750L)));
        // Uses the editor's code cache folder and runs before startedScreen, so the folder is
        // already set when the photo editor starts.
        RenderScriptCacheDir.setupDiskCache(editor.getCodeCacheDir());
        PhotoEditorActivity photo = EditorPages.startedScreen(editor, PhotoEditorActivity.class);

        photo.findViewById(R.id.effect_btn).performClick();
        ViewGroup effects = (ViewGroup) ((ViewGroup) photo.findViewById(R.id.scroll)).getChildAt(0);
        // Nine effect views are expected, so index 8 is the last effect in the row.
        assertEquals(9, effects.getChildCount());
        effects.getChildAt(8).performClick(); // the blur needs no compiled kernel
        assertTrue(effects.getChildAt(8) instanceof GaussianBlurEffect);
        idle();

        // Leaves the effect list first; tapping crop then puts the shapes in the scroll row, read
        // again below as its first child.
        photo.findViewById(R.id.leftarrow).performClick();
        photo.findViewById(R.id.crop_btn).performClick();
        ViewGroup shapes = (ViewGroup) ((ViewGroup) photo.findViewById(R.id.scroll)).getChildAt(0);
        ShapeEditorView preview = (ShapeEditorView) photo.findViewById(R.id.source_preview);
        Bitmap source = NotesApplication.getInstance().getThumbnail();
        // Starts at 1 and taps each later shape in turn, so the last shape tapped is still
        // selected when OK is pressed.
        for (int i = 1; i < shapes.getChildCount(); i++) {
            shapes.getChildAt(i).performClick();
            idle();
            assertNotSame(source, preview.getShapeBitmap()); // each shape gives its own crop
        }
        shadowOf(photo).clickMenuItem(R.id.edit_ok); // the last shape: a star
        EditorPages.returnResult(editor, photo);
        // The same ImageBox is still current, so the crop changed its image rather than adding a
        // new object.
        assertSame(box, ((ObjectLayout) f.get(editor)).getCurrentObject());
        Bitmap star = NotesApplication.getInstance().getThumbnail();
        // The cropped thumbnail must differ in width from the uncropped source, which shows it was
        // replaced by the crop.
        assertNotEquals(source.getWidth(), star.getWidth());
        assertNotSame(inserted, box.getNoteObject().getImage(false)); // the star replaced the picture
    }
}
