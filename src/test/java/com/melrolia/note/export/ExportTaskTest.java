/*
 * Drives the note editor's print and export actions under Robolectric and checks the files they
 * produce. A shadow of PrintManager captures the PrintDocumentAdapter the editor hands to print,
 * and the print test then plays the spooler, calling onLayout and onWrite itself and reading the
 * resulting PDF with iText. The export tests pick a row of the export chooser and read the PNG and
 * text files left in the export folder, which a @Before step empties because its path is a static
 * shared by all tests. idle() lets the editor's queued work finish between steps.
 */
package com.melrolia.note.export;

import static com.melrolia.note.EditorPages.chooseRow;
import static com.melrolia.note.EditorPages.idle;
import static com.melrolia.note.EditorPages.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.widget.PopupMenu;

import com.itextpdf.text.pdf.PdfReader;
import com.melrolia.note.EditorPages;
import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.utility.ConstantValues;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ExportTaskTest.HostPrintManager.class)
public class ExportTaskTest {

    /** The host's print spooler: keeps the adapter the app hands over. */
    @Implements(PrintManager.class)
    public static class HostPrintManager {
        /**
         * Static so the test can reach the adapter the editor handed over; each print call
         * overwrites it.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            // No PrintJob is returned; the call is only captured and no print job is simulated.
            return null;
        }
    }

    @Before
    public void emptyExportFolder() {
        // ConstantValues.NOTE_EXPORT_FOLDER is a static, kept from the first test that loaded it.
        File[] old = new File(ConstantValues.NOTE_EXPORT_FOLDER).listFiles();
        // listFiles gives null when the folder does not exist yet, and the loop is then skipped.
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
    }

    @Test
    public void printHandsOverAPdfOfThePages() throws Exception {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk");
        editor.onItemClick(R.id.save, 0);
        idle();
        editor.getEditorToolView().findViewById(R.id.more).performClick();
        PopupMenu more = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the print item, as tapping that menu entry would.
        org.robolectric.Shadows.shadowOf(more).getOnMenuItemClickListener()
                .onMenuItemClick(more.getMenu().findItem(R.id.note_edit_print));
        idle();
        assertNotNull(HostPrintManager.adapter);

        final List<String> said = new ArrayList<String>();
        // onLayout gets a null old-attributes argument and a callback that overrides nothing,
        // since only the later onWrite result is checked.
        HostPrintManager.adapter.onLayout(null, new PrintAttributes.Builder().build(), new CancellationSignal(),
                new PrintDocumentAdapter.LayoutResultCallback() {
                }, new Bundle());
        File printed = new File(editor.getCacheDir(), "printed.pdf");
        // Creates the cache file if needed and opens it read-write for the adapter to write the
        // PDF into.
        ParcelFileDescriptor out = ParcelFileDescriptor.open(printed,
                ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_READ_WRITE);
        HostPrintManager.adapter.onWrite(new PageRange[] { PageRange.ALL_PAGES }, out, new CancellationSignal(),
                new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        said.add("finished");
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        said.add("failed");
                    }
                });
        // Exactly one write callback must fire, and it must be onWriteFinished.
        assertEquals(1, said.size());
        assertEquals("finished", said.get(0));
        PdfReader pdf = new PdfReader(printed.getPath());
        // The PDF holds one page for each page of the note.
        assertEquals(note().getPageCount(), pdf.getNumberOfPages());
        Bitmap preview = note().getPages().get(0).getScaledPreview(false, 1);
        // The first PDF page's width in points must equal the pixel width of the first page's
        // preview bitmap built with scale argument 1.
        assertEquals(preview.getWidth(), (int) pdf.getPageSize(1).getWidth());
    }

    @Test
    public void exportWritesOnePngPerPageAndTheText() throws Exception {
        NoteViewEditorActivity editor = EditorPages.openNote("Shopping", "Milk and bread");
        editor.onItemClick(R.id.save, 0);
        idle();
        editor.onItemClick(R.id.export, 0);
        chooseRow(0); // as images
        idle();
        // The folder was emptied before the test, so every PNG here comes from this export, one
        // per note page.
        String[] pngs = new File(ConstantValues.NOTE_EXPORT_FOLDER).list((d, n) -> n.endsWith(".png"));
        assertEquals(note().getPageCount(), pngs.length);
        // The toast appends the export folder's path to the export message.
        assertEquals(editor.getString(R.string.fih_notepad_export_to_path) + ConstantValues.NOTE_EXPORT_FOLDER,
                ShadowToast.getTextOfLatestToast());

        editor.onItemClick(R.id.export, 0);
        chooseRow(1); // as text
        idle();
        // The text export lands in the same folder as the PNGs; the .txt filter leaves those out.
        File[] txts = new File(ConstantValues.NOTE_EXPORT_FOLDER).listFiles((d, n) -> n.endsWith(".txt"));
        assertEquals(1, txts.length);
        String text = new String(Files.readAllBytes(txts[0].toPath()), StandardCharsets.UTF_8);
        // The file's text is the failure message, so a mismatch shows what was written.
        assertTrue(text, text.contains("Milk and bread"));
    }

    @Test
    public void emptyNoteExportsNoText() throws Exception {
        // The note is opened with an empty body and not saved; exporting it as text must give the
        // empty-note toast and write no .txt file.
        NoteViewEditorActivity editor = EditorPages.openNote("Empty", "");
        editor.onItemClick(R.id.export, 0);
        chooseRow(1); // as text
        idle();
        assertEquals(editor.getString(R.string.fih_notepad_export_empty_note), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(ConstantValues.NOTE_EXPORT_FOLDER).list((d, n) -> n.endsWith(".txt")).length);
    }
}
