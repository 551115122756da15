package com.melrolia.note;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melrolia.note.save.NoteSaveBuilder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorProbe {
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static NoteViewEditorActivity openEditor() {
        new NoteSaveBuilder(RuntimeEnvironment.getApplication()).withTitle("Shopping")
                .withBody("Milk").withCategory("Home").save();
        NotesActivity a = StartTest.start();
        ListView list = (ListView) a.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent open = shadowOf(a).getNextStartedActivity();
        NoteViewEditorActivity e = Robolectric.buildActivity(NoteViewEditorActivity.class, open).setup().get();
        idle();
        View root = e.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
        e.findViewById(R.id.enterEditBtn).performClick();
        idle();
        return e;
    }

    static void waitTasks(NoteViewEditorActivity e) throws Exception {
        for (int i = 0; i < 100; i++) { Thread.sleep(30); idle(); }
    }

    static int count(NoteViewEditorActivity e) {
        return ((ViewGroup) e.findViewById(R.id.edit_object_layout)).getChildCount();
    }

    interface Step { void run() throws Exception; }
    static void step(String name, NoteViewEditorActivity e, Step s) {
        int before = count(e);
        try { s.run(); idle(); System.out.println("PROBE " + name + ": ok, objects " + before + " -> " + count(e)); }
        catch (Throwable t) { System.out.println("PROBE " + name + ": FAIL " + t); t.printStackTrace(System.out); }
    }

    static void click(NoteViewEditorActivity e, int id) {
        View v = e.findViewById(id);
        if (v == null) { System.out.println("PROBE no view for " + id + ", calling onItemClick"); e.onItemClick(id, -1); }
        else v.performClick();
        idle();
    }

    @Test
    public void probe() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.WRITE_CALENDAR);
        final NoteViewEditorActivity e = openEditor();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        final File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888); b.eraseColor(0xffff0000);
        try (FileOutputStream o = new FileOutputStream(pic)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        step("date", e, () -> click(e, R.id.insert_date));
        step("time", e, () -> click(e, R.id.insert_time));
        step("image gallery", e, () -> {
            click(e, R.id.insert_image);
            Dialog d = ShadowDialog.getLatestDialog();
            ((AlertDialog) d).getListView().performItemClick(null, 0, 0); idle();
            Intent i = shadowOf(e).getNextStartedActivityForResult().intent;
            System.out.println("PROBE intent " + i);
            shadowOf(e).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
            waitTasks(e);
        });
        step("textbox", e, () -> {
            click(e, R.id.insert_textbox);
            Dialog d = ShadowDialog.getLatestDialog();
            ((AlertDialog) d).getListView().performItemClick(null, 1, 1);
        });
        step("weather", e, () -> {
            click(e, R.id.insert_weather);
            Dialog d = ShadowDialog.getLatestDialog();
            ((AlertDialog) d).getListView().performItemClick(null, 0, 0);
        });
        step("clipart", e, () -> {
            click(e, R.id.insert_clip_art);
            Intent i = shadowOf(e).getNextStartedActivityForResult().intent;
            System.out.println("PROBE intent " + i);
            shadowOf(e).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("type", 0).putExtra("res", R.drawable.stamp1));
            waitTasks(e);
        });
        step("shape", e, () -> {
            click(e, R.id.insert_shape);
            Intent i = shadowOf(e).getNextStartedActivityForResult().intent;
            System.out.println("PROBE intent " + i);
            shadowOf(e).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("res", 3));
        });
        step("contact", e, () -> click(e, R.id.insert_contact));
        step("location", e, () -> click(e, R.id.insert_location));
        step("map", e, () -> { click(e, R.id.insert_map); System.out.println("PROBE started " + shadowOf(e).getNextStartedActivityForResult()); });
        step("reminder", e, () -> { click(e, R.id.insert_reminder); System.out.println("PROBE started " + shadowOf(e).getNextStartedActivityForResult()); });
        step("collage", e, () -> { click(e, R.id.insert_collage_image); System.out.println("PROBE started " + shadowOf(e).getNextStartedActivityForResult()); });
        step("clipboard", e, () -> click(e, R.id.insert_clipboard));
    }
}
