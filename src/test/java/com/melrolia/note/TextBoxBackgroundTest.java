/*
 * Covers the three kinds of text-box background the editor offers: paper picked in
 * TextboxSetBackgroundActivity, a gallery photo confirmed in TextBoxBgGalleryActivity, and a
 * colour from a popup palette. newTextBox inserts a new box, asserts it starts with no background
 * and opens the background menu. Each test then picks a menu row by index: 0 none, 1 colour, 2
 * paper, 3 photo. It checks the box's NoteElement once the result is back in the editor.
 */
package com.melrolia.note;

import static com.melrolia.note.EditorPages.chooseRow;
import static com.melrolia.note.EditorPages.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.component.TextBox;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Text-box backgrounds from the editor's text-box background menu: paper and photo. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxBackgroundTest {

    /** Inserts a multi-line text box and opens the text-box background menu. */
    private static NoteElement newTextBox(NoteViewEditorActivity editor) throws Exception {
        editor.onItemClick(R.id.insert_textbox, 0);
        chooseRow(1);
        // objectLayout is private, so reflection is used to read the current object, which the
        // cast expects to be the new TextBox.
        Field f = NoteViewEditorActivity.class.getDeclaredField("objectLayout");
        f.setAccessible(true);
        NoteElement box = ((TextBox) ((ObjectLayout) f.get(editor)).getCurrentObject()).getNoteObject();
        assertNull(box.getTextBoxBackground());
        // The menu is left open on return, so each caller's first chooseRow answers it.
        editor.onItemClick(R.id.textbox_bg, 0);
        return box;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void paperReachesTheBox() throws Exception {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        NoteElement box = newTextBox(editor);
        chooseRow(2); // paper
        TextboxSetBackgroundActivity papers = EditorPages.startedScreen(editor, TextboxSetBackgroundActivity.class);
        idle();
        papers.findViewById(R.id.set).performClick();
        Bitmap crop = NotesApplication.getInstance().getPreview();
        // The preview is two pixels narrower than the width the editor passed in: a width extra of
        // 300 gives a 298-pixel crop.
        assertEquals(papers.getIntent().getIntExtra("width", 0) - 2, crop.getWidth());
        assertEquals(0xff80628d, crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2)); // bg_notebook_02
        EditorPages.returnResult(editor, papers);
        assertNotNull(box.getTextBoxBackground());
    }

    @Test
    public void photoReachesTheBox() throws Exception {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        NoteElement box = newTextBox(editor);
        chooseRow(3); // photo
        File pic = EditorPages.picture(new File(editor.getCacheDir(), "pic.png"), 0xff3366cc);
        EditorPages.answer(editor, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        TextBoxBgGalleryActivity photo = EditorPages.startedScreen(editor, TextBoxBgGalleryActivity.class);
        idle();
        // map_ok confirms the photo, and the screen's result must be RESULT_OK before it is handed
        // back to the editor.
        shadowOf(photo).clickMenuItem(R.id.map_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        EditorPages.returnResult(editor, photo);
        assertNotNull(box.getTextBoxBackground());
    }

    @Test
    public void closingThePaletteWithoutAPickKeepsTheBoxBackground() throws Exception {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        NoteElement box = newTextBox(editor);
        chooseRow(1); // colour
        View palette = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = (GridView) palette.findViewById(R.id.grid);
        // Builds palette cell 1 straight from the adapter and clicks its colour item, instead of
        // relying on the grid's laid-out children.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.color_item).performClick(); // black
        idle();
        assertNotEquals(0, box.getTextBoxColor());
        editor.onItemClick(R.id.textbox_bg, 0);
        chooseRow(0); // none
        // Row 0, none, resets the box colour to 0.
        assertEquals(0, box.getTextBoxColor());
        // The palette opened again and closed without a pick leaves the box as it is.
        editor.onItemClick(R.id.textbox_bg, 0);
        chooseRow(1);
        // Dismissing the popup closes the palette without a pick, so the colour set to 0 by none
        // must stay 0.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        idle();
        assertEquals(0, box.getTextBoxColor());
    }
}
