/*
 * Runs the app as a walkthrough rather than an assertion test: it saves two notes with
 * NoteSaveBuilder, starts NotesActivity, clicks through the privacy dialog and the permission
 * request when they appear, then measures, lays out and draws the window. Results go to standard
 * out as printed lines and to a PNG drawn with native graphics. Unlike StartTest.start, each step
 * copes with a missing dialog or request, so the run still reaches the screenshot.
 */
package com.melrolia.note;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app as its host does (NotesApplication, then the launcher NotesActivity),
 * answers the privacy dialog and the storage permission as a user would, prints what the list shows
 * and saves target/screen.png. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Two notes already on the device, saved by the app's own code (as a shared text is saved).
        android.content.Context app = RuntimeEnvironment.getApplication();
        // save() returns the note's path as a String, printed so the run shows where each note was
        // stored.
        System.out.println("saved: " + new com.melrolia.note.save.NoteSaveBuilder(app).withTitle("Shopping")
                .withBody("Milk, bread and eggs").withCategory("Home").save());
        System.out.println("saved: " + new com.melrolia.note.save.NoteSaveBuilder(app).withTitle("Meeting")
                .withBody("Monday at ten: plan the release").withCategory("Work").save());
        ActivityController<NotesActivity> c = Robolectric.buildActivity(NotesActivity.class).setup();
        NotesActivity a = c.get();
        android.app.Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("privacy dialog shown: " + (privacy != null && privacy.isShowing()));
        // Only an AlertDialog has the positive button clicked here; a missing dialog or any other
        // kind is left alone.
        if (privacy instanceof AlertDialog) {
            ((AlertDialog) privacy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String[] asked = shadowOf(a).getLastRequestedPermission() == null ? null
                : shadowOf(a).getLastRequestedPermission().requestedPermissions;
        System.out.println("permission asked: " + (asked == null ? "none" : String.join(",", asked)));
        // The grant is made before the callback, so a permission check inside
        // onRequestPermissionsResult already sees it as granted.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (asked != null) {
            // Robolectric does not answer the request itself, so the activity's callback is
            // invoked by hand with the request's own code and permissions.
            a.onRequestPermissionsResult(shadowOf(a).getLastRequestedPermission().requestCode, asked,
                    new int[] { PackageManager.PERMISSION_GRANTED });
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        // Fixes the window at 480 by 800 so the layout and the bitmap drawn below have the same
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        ListView list = (ListView) a.findViewById(R.id.list);
        System.out.println("list rows: " + (list.getAdapter() == null ? 0 : list.getAdapter().getCount()));
        printTexts(root, "");
        Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("target/screen.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen saved: target/screen.png");
    }

    /**
     * Walks the tree depth first and prints each visible TextView that has text; a view that is
     * not visible returns before its children are visited, so its whole subtree is skipped. indent
     * is passed on unchanged, so every line has the same prefix.
     */
    private static void printTexts(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + "text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
