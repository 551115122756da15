/*
 * Tests the floating quick note feature, from its service through the singleton
 * FloatWindowManager. It covers turning the button on and off from the list's menu or the trash
 * can; the window's save, draft, clipboard and SMS paths; and the cases where overlay or storage
 * access is refused. The service reveals its button from a timer thread that posts to the main
 * looper, so the helpers alternate real sleeps with looper idling and poll for a visible result.
 * Each test first resets the manager's static instance and destroys any service it left running.
 */
package com.melrolia.quicknote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.melrolia.note.BaseNoteActivity;
import com.melrolia.note.NotesActivity;
import com.melrolia.note.R;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.provider.NoteContract;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QuickNoteServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<QuickNoteService> service;

    @Before
    public void newProcess() throws Exception {
        // The manager is a process-wide singleton; an earlier test's one holds that test's windows.
        Field instance = FloatWindowManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Setting the static field to null makes the next getInstance call build a fresh manager.
        instance.set(null, null);
        // The privacy flag is static as well, so it is cleared for each test; overlays are allowed
        // unless a test turns them off.
        BaseNoteActivity.privacyAccepted = false;
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopService() {
        // Tests that destroy the service themselves set this field to null, so it is not destroyed
        // twice.
        if (service != null) {
            service.destroy();
        }
    }

    /** Starts the list as the launcher does and answers the privacy dialog and the storage permission. */
    private static NotesActivity startList() {
        NotesActivity a = Robolectric.buildActivity(NotesActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Storage is granted in the shadow before the result reaches the list, so the list's later
        // checks see the permission as held.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        shadowOf(Looper.getMainLooper()).idle();
        // Clears what the first start launched, so the tests read only activities started after
        // it.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    /** Runs the service the app started, as the system does, until its button shows. */
    private FloatWindowManager run(Intent started) throws Exception {
        assertEquals(QuickNoteService.class.getName(), started.getComponent().getClassName());
        // Builds the service from the given intent by hand, since Robolectric only records started
        // services.
        service = Robolectric.buildService(QuickNoteService.class, started).create().startCommand(0, 1);
        FloatWindowManager manager = FloatWindowManager.getInstance();
        // Polls up to 500 times with 20 ms sleeps, about ten seconds, so the timer thread can post
        // and the main looper can run it. It returns the manager even if the button never showed,
        // so callers must assert on it.
        for (int i = 0; i < 500 && !manager.isFloatButtonShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return manager;
    }

    @Test
    public void theListMenuTurnsTheFloatingButtonOn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        NotesActivity a = startList();
        shadowOf(a).clickMenuItem(R.id.menu_enable_quicknote);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The enable dialog's positive button leads to a started service, which is then run by
        // hand.
        FloatWindowManager manager = run(shadowOf(app).getNextStartedService());
        assertTrue(manager.isFloatButtonShowing());
        assertTrue(QuickNoteSettings.isFloatButtonEnabled(app));
        // A fresh menu is created and prepared, so the item visibility reflects the setting that
        // is now on.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.menu_disable_quicknote).isVisible());
        assertFalse(menu.findItem(R.id.menu_enable_quicknote).isVisible());
    }

    @Test
    public void aRefusedOverlayStartsNothing() {
        ShadowSettings.setCanDrawOverlays(false);
        NotesActivity a = startList();
        shadowOf(a).clickMenuItem(R.id.menu_enable_quicknote);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With overlays refused, enabling opens the system overlay settings; a cancelled result
        // from there shows the denied toast and starts no service.
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.quick_note_draw_overlay_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theListMenuTurnsTheFloatingButtonOff() throws Exception {
        // The service is started directly, not from the menu, before the list is opened to turn it
        // off.
        FloatWindowManager manager = run(new Intent(app, QuickNoteService.class));
        NotesActivity a = startList();
        shadowOf(a).clickMenuItem(R.id.menu_disable_quicknote);
        // Turning off must request a stop of the service and clear the stored setting.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(QuickNoteService.class.getName(), stopped.getComponent().getClassName());
        assertFalse(QuickNoteSettings.isFloatButtonEnabled(app));
        // Robolectric only records the stop request, so the service is destroyed by hand; the
        // button is gone only after that.
        service.destroy();
        service = null;
        assertFalse(manager.isFloatButtonShowing());
    }

    @Test
    public void draggingTheButtonOntoTheTrashCanTurnsItOff() throws Exception {
        FloatWindowManager manager = run(new Intent(app, QuickNoteService.class));
        FloatButtonView button = manager.getFloatButton();
        // Pressing at y 600 and moving to y 10 makes the trash can appear; releasing there stops
        // the service and hides the trash can.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 600, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 10, 0));
        assertTrue(manager.isTrashCanShowing());
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 10, 0));
        assertEquals(QuickNoteService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(manager.isTrashCanShowing());
    }

    @Test
    public void theButtonDraggedOntoTheTrashCanAtOnceLeavesNoCrashBehind() throws Exception {
        FloatWindowManager manager = run(new Intent(app, QuickNoteService.class));
        FloatButtonView button = manager.getFloatButton();
        // Same gesture as above, but the service is destroyed right after the release, before the
        // delayed work scheduled at start has run.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 600, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 10, 0));
        service.destroy();
        service = null;
        // The flip the start scheduled for half a second later finds no button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(manager.isFloatButtonShowing());
    }

    @Test
    public void aServiceStoppedBeforeItsFirstPollRanShowsNoButton() throws Exception {
        service = Robolectric.buildService(QuickNoteService.class).create().startCommand(0, 1);
        // The timer's first poll has posted the reveal, which the main looper has not run yet.
        Thread.sleep(200);
        service.destroy();
        service = null;
        // Idling after destroy runs the posted reveal, which must find the service gone and show
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FloatWindowManager.getInstance().isFloatButtonShowing());
    }

    /** Taps the running service's button, which opens the window, and lays the window out as the system does. */
    private FloatWindowView openWindow() throws Exception {
        FloatWindowManager manager = run(new Intent(app, QuickNoteService.class));
        FloatButtonView button = manager.getFloatButton();
        // A down and an up at the same point, 10 ms apart, count as a tap on the button, which
        // opens the window.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        FloatWindowView window = manager.getFloatWindow();
        // Measured at exactly 480 by 400 and laid out at the origin, so its children have sizes
        // for the clicks and touches that follow.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 400);
        shadowOf(Looper.getMainLooper()).idle();
        return window;
    }

    /** Types into the window and taps OK; returns the toast the save shows. */
    private String save(FloatWindowView window, String title, String content) throws Exception {
        ((EditText) window.findViewById(R.id.memo_title_editor)).setText(title);
        ((EditText) window.findViewById(R.id.memo_content_editor)).setText(content);
        // Resetting the toast record makes the wait below end on this save's toast and not on an
        // earlier one.
        ShadowToast.reset();
        window.findViewById(R.id.float_window_ok).performClick();
        // Waits up to about ten seconds, in 20 ms steps, for the save to show its toast.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private int notes() {
        // Counts provider rows whose type column is 0, the same filter every save check in these
        // tests uses.
        try (Cursor c = app.getContentResolver().query(NoteContract.NOTES_CONTENT_URI, null, "type = 0", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void theFloatingWindowSavesAQuickNoteIntoANotebook() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The notebook is created before the window opens so the window's spinner lists it;
        // position 1 is expected to be this book.
        NoteUtils.getOrCreateBook(app, "Work");
        FloatWindowView window = openWindow();
        Spinner books = (Spinner) window.findViewById(R.id.book_list_spinner);
        books.setSelection(1);
        // Laid out again so the spinner applies the new selection before the save reads it.
        window.layout(0, 0, 480, 400);

        assertEquals(app.getString(R.string.quick_note_save_successed), save(window, "Call Ann", "About the budget"));
        try (Cursor c = app.getContentResolver().query(NoteContract.NOTES_CONTENT_URI,
                new String[] { "title", "content", "parent" }, "type = 0", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Call Ann", c.getString(0));
            assertEquals("About the budget", c.getString(1));
            // The parent column holds the book id, which is turned back into the book's name.
            assertEquals("Work", NoteUtils.getBookNameById(app, c.getInt(2)));
        }
    }

    @Test
    public void aTouchOutsideKeepsTheDraftForTheNextOpening() throws Exception {
        FloatWindowView window = openWindow();
        ((EditText) window.findViewById(R.id.memo_title_editor)).setText("Call Ann");
        // An outside touch closes the window after a delay, so two seconds of looper time pass
        // before checking that it is hidden.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        FloatWindowManager manager = FloatWindowManager.getInstance();
        assertFalse(manager.isFloatWindowShowing());

        FloatButtonView button = manager.getFloatButton();
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The reopened window must still hold the title typed before the outside touch.
        assertEquals("Call Ann", ((EditText) manager.getFloatWindow().findViewById(R.id.memo_title_editor))
                .getText().toString());
    }

    @Test
    public void copiedTextIsSavedByATapOnTheButton() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FloatButtonView button = run(new Intent(app, QuickNoteService.class)).getFloatButton();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", "Buy stamps"));
        // With text on the clipboard, a tap on the button saves that text as a note without any
        // typing; the loop waits up to about ten seconds for the row to appear.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        for (int i = 0; i < 500 && notes() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        try (Cursor c = app.getContentResolver().query(NoteContract.NOTES_CONTENT_URI,
                new String[] { "content" }, "type = 0", null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Buy stamps", c.getString(0));
        }
    }

    @Test
    public void duringACallTheArrowShowsTheSmsButtonWhichSendsTheNote() throws Exception {
        // Turns on the stored off-hook setting, which this test treats as a call in progress; with
        // it on, the menu arrow reveals the SMS button.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("setting_quick_note_phone_off_hook", true).commit();
        FloatWindowView window = openWindow();
        window.findViewById(R.id.float_window_menu_arrow).performClick();
        assertEquals(View.VISIBLE, window.findViewById(R.id.float_window_SMS).getVisibility());
        ((EditText) window.findViewById(R.id.memo_content_editor)).setText("See you at 5");
        window.findViewById(R.id.float_window_SMS).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent sms = shadowOf(app).getNextStartedActivity();
        // Sending opens an smsto Uri and carries the content as the sms_body extra.
        assertEquals("smsto", sms.getData().getScheme());
        assertEquals("See you at 5", sms.getStringExtra("sms_body"));
    }

    @Test
    public void anEmptyWindowSavesNothing() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FloatWindowView window = openWindow();
        ((EditText) window.findViewById(R.id.memo_content_editor)).setText(" ");
        // Content of a single space with no title counts as empty: after a second of real time and
        // an idle, there is no toast and no row.
        window.findViewById(R.id.float_window_ok).performClick();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, notes());
    }

    @Test
    public void withoutStorageNothingIsSaved() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied, the save shows the no-storage toast and writes no row.
        assertEquals(app.getString(R.string.quick_note_no_storage_permission), save(openWindow(), "Call Ann", ""));
        assertEquals(0, notes());
    }
}
