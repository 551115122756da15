/*
 * Drives the note editor through every entry of its insert menu under Robolectric and checks the
 * object that ends up on the page, and for pictures where its file is saved. Each test opens an
 * EditorSession, calls insert with a menu id, then either picks a chooser row or takes the
 * activity started for result. It then answers that request directly, or opens the started screen,
 * works it and returns its result through answerFrom. Fake content providers (weather, contacts,
 * calendar) and a geocoder shadow supply the device data. Location fixes travel through JVM system
 * properties that the @After method clears, and the calendar counts inserts in a static field each
 * use resets.
 */
package com.melrolia.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.note.map.BaiduMapActivity;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.view.component.ContactBox;
import com.melrolia.note.view.component.ImageBox;
import com.melrolia.note.view.component.LocationTextBox;
import com.melrolia.note.view.component.ShapeComponent;
import com.melrolia.note.view.component.TextBox;
import com.melrolia.note.view.component.TextDateBox;
import com.melrolia.note.view.component.WeatherBox;

import java.io.File;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inserting each kind of object from the editor's insert menu. */
@RunWith(RobolectricTestRunner.class)
public class NoteObjectInsertTest {

    @After
    public void clearFix() {
        // System properties belong to the whole JVM, so a fix set by one test would still be there
        // in every later test of the run. @After runs even when the test fails, so all three keys
        // are always removed.
        System.clearProperty("baidu.location.fix");
        System.clearProperty("baidu.location.pois");
        System.clearProperty("gms.location.fix");
    }

    @Test
    public void galleryPictureIsInsertedAndSavedIntoTheNote() throws Exception {
        EditorSession s = new EditorSession();
        // The file made here is what the gallery hands back below; the colour only fills its
        // pixels so it decodes as a real image.
        File pic = EditorSession.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.jpg"), 0xff3366cc);
        s.insert(R.id.insert_image);
        // Row 0 of the image chooser is the gallery (it starts ACTION_PICK). The camera test uses
        // row 1.
        s.pickRow(0);
        ShadowActivity.IntentForResult gallery = s.started();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The gallery's answer carries the picked picture as a file URI in the result's data.
        s.answer(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        assertTrue(s.last() instanceof ImageBox);
        assertEquals(NoteType.NOTE_IMAGE, s.last().getNoteObject().getType());
        assertSavedInPictures(s);
    }

    /** Saves the note; the picture lies in the note folder's Pictures/. */
    private static void assertSavedInPictures(EditorSession s) {
        // The path is read before saving and checked after it, so the object's data must already
        // name the picture's final place. For example, a path like .../X.note/Pictures/a.jpg has
        // parent "Pictures" and grandparent "X.note".
        File pic = new File(s.last().getNoteObject().getData());
        s.save();
        assertTrue(pic.isFile());
        assertEquals("Pictures", pic.getParentFile().getName());
        assertTrue(pic.getParentFile().getParentFile().getName().endsWith(".note"));
    }

    @Test
    public void cameraPictureComesBackThroughTheFileProvider() throws Exception {
        // The device keeps DCIM on its external storage (Robolectric keeps them apart).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM).getParentFile().toPath());
        EditorSession s = new EditorSession();
        // Registers one activity that resolves ACTION_IMAGE_CAPTURE, so the package manager
        // reports a camera when the camera row is chosen.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        s.insert(R.id.insert_image);
        s.pickRow(1);
        ShadowActivity.IntentForResult capture = s.started();
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output location handed to the camera must be a content URI under the app's own
        // provider authority, not a file URI.
        assertEquals("com.melrolia.note.provider", out.getAuthority());
        // The camera writes its photo through the content URI it was given.
        File shot = EditorSession.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "c.jpg"), 0xff22aa22);
        // The Camera folder under DCIM is created first so the file behind the content URI can be
        // created when the stream is opened.
        new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "Camera").mkdirs();
        try (OutputStream o = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
            o.write(java.nio.file.Files.readAllBytes(shot.toPath()));
        }
        // The capture result carries no data intent; the editor has to read the picture from the
        // URI it put in EXTRA_OUTPUT.
        s.answer(capture, Activity.RESULT_OK, null);
        assertEquals(NoteType.NOTE_IMAGE, s.last().getNoteObject().getType());
        assertSavedInPictures(s);
    }

    @Test
    public void pictureThatCannotBeDecodedIsRefused() throws Exception {
        EditorSession s = new EditorSession();
        File bad = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bad.jpg");
        // The file gets plain text bytes with a .jpg name, so only decoding can reveal it is no
        // image.
        java.nio.file.Files.write(bad.toPath(), "not a picture".getBytes());
        // As the device's decoder does, refuse data that is no image.
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        s.insert(R.id.insert_image);
        s.pickRow(0);
        s.answer(s.started(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
        // A refused picture leaves the page with no child objects at all and shows the
        // invalid-image toast instead.
        assertEquals(0, s.objects().getChildCount());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.image_is_invalid),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textBoxStartsWithTheNoteTextSize() {
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_textbox);
        // Row 1 of the text box chooser is used here, and again in the colour test.
        s.pickRow(1);
        TextBox box = (TextBox) s.last();
        assertEquals(NoteType.NOTE_TEXT_BOX, box.getNoteObject().getType());
        // A size above zero shows the box's EditText received a size when the box was created.
        assertTrue(box.getmEditText().getTextSize() > 0);
    }

    @Test
    public void whiteIsSetAsTheTextColourOfATextBox() {
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_textbox);
        s.pickRow(1);
        s.editor.findViewById(R.id.textbox_color).performClick();
        // Clicking the colour button opens a popup window; its grid of swatches is taken from the
        // latest popup the application shadow recorded.
        GridView colours = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.grid);
        // getView with a null convertView builds a fresh item view for position 6, and the click
        // goes to its color_item child.
        colours.getAdapter().getView(6, null, colours).findViewById(R.id.color_item).performClick(); // white
        assertEquals(android.graphics.Color.WHITE, ((TextBox) s.last()).getTextColor());
    }

    /** The weather app's provider: one automatic city, where it rains (AccuWeather code 12). */
    public static class Weather extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query is answered from the URI path alone. A path ending in "selectedcities"
         * returns one city with _id 3; any other path is the condition query.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.getPath().endsWith("selectedcities")) {
                MatrixCursor c = new MatrixCursor(new String[] { "_id" });
                c.addRow(new Object[] { 3 });
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] { "condition" });
            // The condition row 12 is added only when the first selection argument is "3", the
            // city id returned above; any other city gets an empty cursor.
            if ("3".equals(a[0])) c.addRow(new Object[] { 12 });
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void weatherBoxShowsTheConditionFromTheWeatherApp() {
        EditorSession s = new EditorSession();
        // The provider is registered under the weather app's authority, so the editor's queries to
        // that authority reach the class above.
        Robolectric.setupContentProvider(Weather.class, "com.melrolia.providers.weather");
        // The geocoder is reported present for this test only through Robolectric's shadow switch.
        org.robolectric.shadows.ShadowGeocoder.setIsPresent(true);
        s.insert(R.id.insert_weather);
        s.pickRow(0);
        WeatherBox box = (WeatherBox) s.last();
        // Saved as the type digit and the label: rain is type 4.
        assertEquals("4" + RuntimeEnvironment.getApplication().getString(R.string.weather_rain),
                box.getNoteObject().getText().toString());
    }

    @Test
    public void timeBoxHoldsTheMomentInMilliseconds() {
        EditorSession s = new EditorSession();
        // The time is taken before the insert so the stored value can be bounded on both sides.
        long before = System.currentTimeMillis();
        s.insert(R.id.insert_time);
        TextDateBox box = (TextDateBox) s.last();
        assertEquals(NoteType.NOTE_TIME, box.getNoteObject().getType());
        long stored = Long.parseLong(box.getNoteObject().getText().toString());
        // The window runs from a minute before the insert to the moment of the check. For example,
        // with before = 1,000,000 any stored value from 940,000 up to the current time passes.
        assertTrue(stored >= before - 60000 && stored <= System.currentTimeMillis());
    }

    /** The device's contacts: one phone number row. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Whatever the URI or selection, every query returns the same single row, with _id 7 and
         * the number in data1.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] { "_id", "display_name", "data1" });
            c.addRow(new Object[] { 7, "Ann Lee", "555-0100" });
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactBoxAddsThePickedContact() {
        EditorSession s = new EditorSession();
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        // Only the plain picker is on the device; the vendor pickers are missing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent plain = new Intent(Intent.ACTION_GET_CONTENT).setType(
                android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.example.contacts";
        picker.activityInfo.name = "Picker";
        // Only the plain GET_CONTENT intent for phone items gets a resolving activity; any other
        // picker intent would fail to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(plain, picker);
        s.insert(R.id.insert_contact);
        ContactBox box = (ContactBox) s.last();
        // The box's button starts the picker for result, which started() then returns.
        box.findViewById(R.id.btn).performClick();
        ShadowActivity.IntentForResult asked = s.started();
        s.answer(asked, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        TextView text = (TextView) box.findViewById(R.id.text);
        // The box's text is passed as the failure message, so a failed run shows what the box
        // holds.
        assertTrue(text.getText().toString(), text.getText().toString().contains("555-0100"));
    }

    @Test
    public void locationBoxTakesThePlaceChosenNearTheFix() {
        System.setProperty("baidu.location.fix", "31.23,121.47");
        System.setProperty("baidu.location.pois", "People's Square|Nanjing Road");
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_location);
        LocationTextBox box = (LocationTextBox) s.last();
        box.activate();
        ShadowActivity.IntentForResult asked = s.started();
        // The selection screen is built from the exact intent the box started, and setup runs it
        // through create, start and resume.
        LocationSelectionActivity places = Robolectric.buildActivity(LocationSelectionActivity.class, asked.intent).setup().get();
        System.gc(); // before the request the screen makes 1 s after it shows
        EditorSession.settle();
        ListView list = (ListView) places.findViewById(R.id.alternative_location_list);
        // Position 1 is the second name in the pois property, which the box is expected to show
        // below.
        list.performItemClick(null, 1, 1);
        // answerFrom hands the selection screen's result back to the editor as the answer to the
        // box's request.
        s.answerFrom(asked, places);
        assertEquals("Nanjing Road", box.getNoteObject().getText().toString());
    }

    /** The device's geocoding backend: every place is on the same two-line address. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class DeviceGeocoder {
        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() {
            return true;
        }

        @org.robolectric.annotation.Implementation
        protected java.util.List<android.location.Address> getFromLocation(double lat, double lng, int max) {
            android.location.Address address = new android.location.Address(java.util.Locale.US);
            address.setAddressLine(0, "5 Avenue Anatole France");
            address.setAddressLine(1, "Paris");
            return java.util.Collections.singletonList(address);
        }
    }

    @Test
    @org.robolectric.annotation.Config(shadows = DeviceGeocoder.class)
    public void locationBoxWritesTheAddressOfTheFixWithPlayServices() {
        // The fix here uses the gms property; the location box test above uses the other one.
        System.setProperty("gms.location.fix", "48.8584,2.2945");
        EditorSession s = new EditorSession();
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        // Installing a package with this name is what the test relies on to send the location box
        // down the gms path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        s.insert(R.id.insert_location);
        LocationTextBox box = (LocationTextBox) s.last();
        box.activate();
        // settle runs pending work, so the fix and the geocoder lookup have finished before the
        // box text is read.
        EditorSession.settle();
        // The expected text is the geocoder's two address lines joined with ", ", in order.
        assertEquals("5 Avenue Anatole France, Paris", box.getNoteObject().getText().toString());
    }

    @Test
    public void mapSnapshotIsInsertedAsAMapImage() {
        System.setProperty("baidu.location.fix", "31.23,121.47");
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_map);
        ShadowActivity.IntentForResult asked = s.started();
        // The map insert must start the map activity by explicit component, which is checked by
        // its class name.
        assertEquals(BaiduMapActivity.class.getName(), asked.intent.getComponent().getClassName());
        BaiduMapActivity map = s.open(BaiduMapActivity.class, asked);
        // The OK menu item takes the snapshot; settle then lets pending work finish before the
        // result is read.
        shadowOf(map).clickMenuItem(R.id.map_ok);
        EditorSession.settle();
        s.answerFrom(asked, map);
        assertEquals(NoteType.NOTE_MAP, s.last().getNoteObject().getType());
        // A map object stores the snapshot file's path as its data, and that file must exist on
        // disk.
        assertTrue(new File(s.last().getNoteObject().getData()).exists());
    }

    @Test
    public void googleMapSnapshotIsInsertedWhenPlayServicesArePresent() {
        System.setProperty("gms.location.fix", "31.23,121.47");
        EditorSession s = new EditorSession();
        android.content.pm.PackageInfo gms = new android.content.pm.PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        s.insert(R.id.insert_map);
        ShadowActivity.IntentForResult asked = s.started();
        // With the gms package installed, the map insert starts the other map activity instead.
        assertEquals(com.melrolia.note.map.GoogleMapActivity.class.getName(), asked.intent.getComponent().getClassName());
        com.melrolia.note.map.GoogleMapActivity map = s.open(com.melrolia.note.map.GoogleMapActivity.class, asked);
        shadowOf(map).clickMenuItem(R.id.map_ok);
        EditorSession.settle();
        s.answerFrom(asked, map);
        assertEquals(NoteType.NOTE_MAP, s.last().getNoteObject().getType());
        assertTrue(new File(s.last().getNoteObject().getData()).exists());
    }

    @Test
    public void stampFromTheClipArtPickerIsInserted() {
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_clip_art);
        ShadowActivity.IntentForResult asked = s.started();
        SelectClipArtActivity art = s.open(SelectClipArtActivity.class, asked);
        GridView stamps = (GridView) art.findViewById(R.id.grid);
        // Position 2 of the clip art grid is chosen; any stamp is expected to give a clip art
        // image object.
        stamps.performItemClick(null, 2, 2);
        s.answerFrom(asked, art);
        assertEquals(NoteType.NOTE_IMAGE_CLIPARTS, s.last().getNoteObject().getType());
    }

    @Test
    public void shapeIsDrawnAndReloadedFromTheSavedNote() {
        EditorSession s = new EditorSession();
        // Shape 15 is the one that draws a HeartShape, as the check after reopening asserts.
        insertShape(s, 15);
        assertTrue(s.last() instanceof ShapeComponent);
        s.save();
        // reopen loads the saved note into a new session, so these checks see only what the save
        // wrote.
        EditorSession again = EditorSession.reopen();
        assertTrue(again.last() instanceof ShapeComponent);
        // The shape's index is kept as the object's URL text, here "15", and rebuilt from it on
        // load.
        assertEquals("15", again.last().getNoteObject().getUrl());
        assertTrue(holds(again.last(), com.melrolia.note.view.shape.HeartShape.class));
    }

    @Test
    public void crossShapeDrawsItsOutlineOverItsFill() {
        EditorSession s = new EditorSession();
        insertShape(s, 23); // cross
        // A 90 by 90 ARGB bitmap gives the view a real canvas whose shadow records each path and
        // its paint.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(90, 90, android.graphics.Bitmap.Config.ARGB_8888));
        ((ShapeComponent) s.last()).getView().draw(canvas);
        org.robolectric.shadows.ShadowCanvas drawn = shadowOf(canvas);
        // The last path drawn must use a STROKE paint, so the outline is painted after, and on top
        // of, the fill.
        assertEquals(android.graphics.Paint.Style.STROKE,
                drawn.getDrawnPathPaint(drawn.getPathPaintHistoryCount() - 1).getStyle());
    }

    /** Picks shape i from the insert menu's shape screen. */
    private static void insertShape(EditorSession s, int i) {
        s.insert(R.id.insert_shape);
        ShadowActivity.IntentForResult asked = s.started();
        SelectShapePathActivity shapes = s.open(SelectShapePathActivity.class, asked);
        // The shape grid has no id; it is taken as the first child of the screen's content root.
        GridView grid = (GridView) ((android.view.ViewGroup) shapes.findViewById(android.R.id.content)).getChildAt(0);
        // Position and id are both i, so the grid reports the same index that was asked for.
        grid.performItemClick(null, i, i);
        s.answerFrom(asked, shapes);
    }

    /**
     * Walks the view tree depth first and stops at the first view of the given type; the starting
     * view itself counts.
     */
    private static boolean holds(android.view.View v, Class<?> type) {
        if (type.isInstance(v)) return true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (holds(g.getChildAt(i), type)) return true;
            }
        }
        return false;
    }

    /** The device calendar: one writable calendar; events and alerts are taken. */
    public static class Calendar extends ContentProvider {
        /**
         * The counter is static because Robolectric creates the provider instance; the calendar
         * test resets it after registering the provider.
         */
        static int inserts;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] { "_id" });
            // Every query returns one row with _id 1, which is the one writable calendar.
            c.addRow(new Object[] { 1L });
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Each insert bumps the counter and returns the URI with the new count appended, so the
         * second insert returns .../2.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { inserts++; return Uri.withAppendedPath(uri, "" + inserts); }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void reminderSetInTheCalendarIsMarkedOnThePage() {
        EditorSession s = new EditorSession();
        Robolectric.setupContentProvider(Calendar.class, "com.android.calendar");
        Calendar.inserts = 0;
        s.insert(R.id.insert_reminder);
        ShadowActivity.IntentForResult asked = s.started();
        SetReminderActivity reminder = s.open(SetReminderActivity.class, asked);
        for (int picker = 0; picker < 2; picker++) { // the date, then the time
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            EditorSession.idle();
        }
        s.answerFrom(asked, reminder);
        // Two inserts are expected, one event and one alert for the reminder.
        assertEquals(2, Calendar.inserts);
        assertEquals(NoteType.NOTE_REMINDER, s.last().getNoteObject().getType());
    }

    /** Pictures in a folder of the device's storage, where the collage picker looks. */
    private static void picturesOnTheDevice(int count) throws Exception {
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Trip");
        for (int k = 0; k < count; k++) {
            // Each picture gets its own colour with full alpha. For example, k = 1 gives
            // 0xff203040 and k = 2 gives 0xff406080.
            EditorSession.picture(new File(dir, "p" + k + ".jpg"), 0xff000000 | (k * 0x203040));
        }
    }

    /** Opens the collage picker from the insert menu and taps the first folder and n pictures. */
    private static com.melrolia.note.collage.CollageSelectActivity pickForCollage(EditorSession s,
            ShadowActivity.IntentForResult asked, int n) {
        com.melrolia.note.collage.CollageSelectActivity picker =
                s.open(com.melrolia.note.collage.CollageSelectActivity.class, asked);
        ((ListView) picker.findViewById(R.id.collage_folder)).performItemClick(null, 0, 0);
        EditorSession.settle();
        GridView grid = (GridView) picker.findViewById(R.id.collage_detail);
        for (int k = 0; k < n; k++) {
            // Pictures are tapped one by one with a settle after each, so each selection completes
            // before the next tap.
            grid.performItemClick(null, k, k);
            EditorSession.settle();
        }
        return picker;
    }

    /** Picks three pictures, lays them out (template or free mode), saves and inserts the collage. */
    private static void insertCollage(boolean free) throws Exception {
        picturesOnTheDevice(3);
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_collage_image);
        ShadowActivity.IntentForResult asked = s.started();
        com.melrolia.note.collage.CollageSelectActivity picker = pickForCollage(s, asked, 3);
        picker.findViewById(R.id.collage_start).performClick();
        // The start button launches the collage editor for result from the picker, not from the
        // note editor.
        ShadowActivity.IntentForResult edit = shadowOf(picker).getNextStartedActivityForResult();
        com.melrolia.note.collage.CollageEditorActivity editor =
                s.open(com.melrolia.note.collage.CollageEditorActivity.class, edit);
        if (free) {
            // Free mode is chosen from the mode popup; the layout pass that follows gives the
            // pictures real sizes before saving.
            editor.findViewById(R.id.collage_mode).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.text_align_right_expand).performClick();
            EditorSession.layout(editor);
            EditorSession.settle();
        }
        shadowOf(editor).clickMenuItem(R.id.collage_save);
        // The save result carries the written collage file as its data URI, and that file must
        // exist.
        Uri saved = shadowOf(editor).getResultIntent().getData();
        assertTrue(new File(saved.getPath()).isFile());
        // Only a collage saved in free mode has NOTE_COLLAGE in its path; a template collage must
        // not.
        assertEquals(free, saved.getPath().contains("NOTE_COLLAGE"));
        // The editor's result goes back to the picker first; the picker's own result then answers
        // the note editor.
        shadowOf(picker).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        s.answerFrom(asked, picker);
        assertEquals(NoteType.NOTE_IMAGE, s.last().getNoteObject().getType());
        assertSavedInPictures(s);
    }

    @Test
    public void templateCollageIsLaidOutSavedAndInserted() throws Exception {
        insertCollage(false);
    }

    @Test
    public void freeCollageIsLaidOutSavedAndInserted() throws Exception {
        insertCollage(true);
    }

    @Test
    public void templateCollageThatCannotBeSavedReturnsNoPicture() throws Exception {
        picturesOnTheDevice(3);
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_collage_image);
        com.melrolia.note.collage.CollageSelectActivity picker = pickForCollage(s, s.started(), 3);
        picker.findViewById(R.id.collage_start).performClick();
        com.melrolia.note.collage.CollageEditorActivity editor = s.open(
                com.melrolia.note.collage.CollageEditorActivity.class,
                shadowOf(picker).getNextStartedActivityForResult());
        // Pictures on storage that takes no new files (read-only): the collage file cannot be opened.
        File pictures = android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_PICTURES);
        // The Pictures directory is removed and replaced by a link into /proc, so the collage file
        // cannot be created there.
        assertTrue(pictures.delete());
        java.nio.file.Files.createSymbolicLink(pictures.toPath(), new File("/proc").toPath());
        shadowOf(editor).clickMenuItem(R.id.collage_save);
        // A failed save sets no result intent and leaves the editor open.
        assertEquals(null, shadowOf(editor).getResultIntent());
        assertTrue(!editor.isFinishing());
        // The editor stays open with its pictures, for another try.
        assertTrue(!((NotesApplication) editor.getApplication()).getCollageBitmaps()[0].isRecycled());
    }

    @Test
    public void seventhCollagePictureIsRefused() throws Exception {
        picturesOnTheDevice(7);
        EditorSession s = new EditorSession();
        s.insert(R.id.insert_collage_image);
        // All seven pictures are tapped; the seventh is refused with the out-of-amount toast.
        com.melrolia.note.collage.CollageSelectActivity picker = pickForCollage(s, s.started(), 7);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.collage_pictures_out_of_amount),
                ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.collage_start).performClick();
        // The editor is started with a count of 6, the pictures accepted before the refusal.
        assertEquals(6, shadowOf(picker).getNextStartedActivityForResult().intent.getIntExtra("count", 0));
    }

    @Test
    public void copiedShapeIsDrawnAtItsSizeAndPastedFromTheClipboardPanel() {
        EditorSession s = new EditorSession();
        insertShape(s, 8); // diamond
        EditorSession.layout(s.editor);
        // Bounds hold the width at index 2 and the height at index 3; after layout the content
        // view must match them, cut to whole pixels.
        float[] bounds = s.last().getNoteObject().getBounds();
        assertEquals((int) bounds[2], s.last().getContentView().getWidth());
        assertEquals((int) bounds[3], s.last().getContentView().getHeight());
        // The object's menu is followed through manage to copy, and copying is confirmed by the
        // clipboard toast.
        EditorSession.objectMenu(s.last(), R.string.menu_manage, R.string.menu_copy);
        assertEquals(s.editor.getString(R.string.copy_to_clipboard), ShadowToast.getTextOfLatestToast());
        s.insert(R.id.insert_clipboard);
        android.widget.PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView items = (GridView) panel.getContentView().findViewById(R.id.clipboard_item);
        // Tapping the first clipboard item pastes it; settle lets the paste finish.
        items.performItemClick(null, 0, 0);
        EditorSession.settle();
        // Two objects are expected on the page: the original shape and its pasted copy.
        assertEquals(2, s.objects().getChildCount());
        assertTrue(s.last() instanceof ShapeComponent);
    }
}
