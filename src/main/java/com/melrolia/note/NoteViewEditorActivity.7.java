package com.melrolia.note;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import com.melrolia.note.action.ActionDispatcher;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model.NoteDocument;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.share.ShareType;
import com.melrolia.note.share.ShareNoteTask;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.OrientationManager;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.AttachmentPanel;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.ContactBox;
import com.melrolia.note.view.component.ImageBox;
import com.melrolia.note.view.component.LocationTextBox;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.component.ShapeComponent;
import com.melrolia.note.view.component.TextBox;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NoteViewEditorActivity extends BaseActivity implements
        TextWatcher, View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        PopupMenu.OnMenuItemClickListener, ActionListener, NoteListener,
        DragSortGridView.DragListener, EditLayout.OnStateChangedListener,
        EditorToolView.ItemClickListener, EditorToolView.ToolViewClickListener,
        PageZoomView.OnDragZoomListener, ViewModeTopView.OnPlayTypeChangeListener,
        ZoomPanelLayout.OnZoomChangeListener {

    private final static String TAG = NoteViewEditorActivity.class
            .getSimpleName();

    private ArrayList<Integer> checkedTagIds = null;
    private ArrayList<String> selectedPaths = null;
    /**
     * Request codes must stay distinct, since onActivityResult routes on them alone. The 2000
     * range holds the insert-into-text requests.
     */
    private static final int PICK_IMAGE_REQUEST = 1234;
    private static final int CAPTURE_IMAGE_REQUEST = 1235;
    private static final int REQUEST_PICK_CONTACT_EMAILL = 1236;
    private static final int EXTERNL_IMAGE_EDITOR = 1237;
    private static final int PICK_BACKGROUND_REQUEST = 1238;
    private static final int PICK_IMAGE_BACKGROUND_REQUEST = 1239;

    private static final int REQUEST_SELECT_TAG = 1240;
    private static final int REQUEST_SELECT_MULTIPLE = 1241;
    private static final int REQUEST_PICK_CONTACT_SMSS = 1242;
    private static final int REQUEST_PICK_LOCATION = 1243;
    private static final int REQUEST_ADD_CLIPART = 1244;
    private static final int REQUEST_GET_MAP = 1245;
    private static final int REQUEST_ADD_SHAPE = 1246;
    private static final int REQUEST_PICK_MULTIPLE_CONTACT_SMSS = 1247;
    private static final int REQUEST_PICK_TEXTBOX_BACKGROUND = 1248;
    private static final int REQUEST_PICK_TEXTBOX_IMAGE_BACKGROUND = 1249;
    private static final int REQUEST_IMAGE_EDIT_EDITOR = 1250;
    private static final int REQUEST_PICK_REMIND = 1251;
    private static final int REQUEST_PICK_TO_INSERT_CONTACT_SMSS = 2000;
    private static final int REQUEST_PICK_TO_INSERT_MULTIPLE_CONTACT_SMSS = 2001;
    private static final int REQUEST_PICK_TO_INSERT_CONTACT_TEL = 2002;
    private static final int REQUEST_PICK_TO_INSERT_TEL = 2003;
    private static final int REQUEST_PICK_TO_INSERT_CONTACT_EMAIL = 2004;
    private static final int REQUEST_PICK_TO_INSERT_MULTIPLE_CONTACT_EMAIL = 2005;
    private static final int REQUEST_PICK_TO_INSERT_IMAGE = 2006;
    private static final int REQUEST_SELECT_TAG_REQUEST = 2010;
    private static final int REQUEST_PICK_ANOTHER_NOTEBOOK = 2011;

    private static final int[] FONT_SIZES = new int[] {
            3, 5, 8, 10, 12
    };

    private static final int DIALOG_OVER_SHARE_LIMIT = 11;

    private EditLayout editLayout;
    private TextView titleText;
    private ObjectLayout objectLayout;
    private NoteDocument noteDocument;
    private SaveInsertImageTask backgroundTask;
    private ImageView coverImage;
    private TextView dateText;
    private TextView bookNameText;
    private ImageView backIcon;
    private ImageView undoIcon;
    private ImageView redoIcon;
    private ImageView menuIcon;
    private ImageView doneIcon;
    private AttachmentPanel attachmentPanel;
    private ActionDispatcher actionDispatcher;
    private String bookName;

    private Uri sharedUri = null; // a copy of picked URI

    private OrientationManager busyIndicator = null;

    private boolean isSlideshowRunning = false;

    private boolean isRecording = false;
    
    private Uri cameraUri = null;

    /** this is used to read image pixel size selected from gallery */
    private int[] pageSize2 = new int[] {
            1080, 1311
    };
    private int backgroundId = -1;
    private int backgroundType = -1;

    private class ItemHolder {
        TextView label;
        ImageView icon;
        ImageView badge;
    }

    /**
     * Decodes the background chosen for the page. The crop output file is tried first. If its
     * bounds do not decode, width or height below 1, sharedUri is tried instead. If neither
     * decodes, a toast is shown and null is returned. Any exception also yields null.
     */
    private BitmapDrawable decodeSelectedImage() {
        ContentResolver resolver = this.getContentResolver();

        ParcelFileDescriptor fileDescriptor = null;
        BitmapDrawable drawable = null;
        try {
            fileDescriptor = resolver.openFileDescriptor(
                    Uri.fromFile(cameraImageFile), "r");

            BitmapFactory.Options rhead = new BitmapFactory.Options();
            rhead.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(
                    fileDescriptor.getFileDescriptor(), null, rhead);
            if (rhead.outWidth < 1 || rhead.outHeight < 1) {
                fileDescriptor = resolver.openFileDescriptor(sharedUri, "r");

                BitmapFactory.decodeFileDescriptor(
                        fileDescriptor.getFileDescriptor(), null, rhead);
                if (rhead.outWidth < 1 || rhead.outHeight < 1) {
                    ToastUtil.showToast(this, R.string.image_is_invalid);
                    fileDescriptor.close();
                    return null;
                }
            }

            // Decoded at full size, then forced to exactly pageSize2 if either side is larger. For
            // example, 2160x2622 becomes 1080x1311, and 1200x900 also becomes 1080x1311 because
            // its width exceeds 1080. Images within both limits keep their size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            int scale = 1;
            options.inSampleSize = scale;
            options.inPreferQualityOverSpeed = false;
            options.inPurgeable = true;
            backgroundBitmap = BitmapFactory.decodeFileDescriptor(
                    fileDescriptor.getFileDescriptor(), null, options);
            if (backgroundBitmap.getWidth() > pageSize2[0]
                    || backgroundBitmap.getHeight() > pageSize2[1]) {
                backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap,
                        pageSize2[0], pageSize2[1], false);
            }

            fileDescriptor.close();
            // Cached under the crop file's path, even when the pixels came from sharedUri.
            BitmapCache.getInstance().put(
                    cameraImageFile.getAbsolutePath(), backgroundBitmap);
            drawable = new BitmapDrawable(backgroundBitmap);
        } catch (Exception e) {
        }

        return drawable;
    }

    private File cameraImageFile;
    private Bitmap backgroundBitmap;

    /**
     * Each call replaces cameraImageFile. The picker is asked to crop to the pageSize2 ratio and
     * size and to write JPEG output into that file.
     */
    private Intent createCropIntent() {
        cameraImageFile = createBackgroundFile(".jpg");

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("aspectX", pageSize2[0]);
        intent.putExtra("aspectY", pageSize2[1]);
        intent.putExtra("outputX", pageSize2[0]);
        intent.putExtra("outputY", pageSize2[1]);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(cameraImageFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        return intent;
    }

    private void pickImageFromGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            this.startActivityForResult(intent, PICK_IMAGE_REQUEST);
            // The busy lock is taken only after the picker starts, so a missing picker shows a
            // toast without locking.
            busyIndicator.lock();
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToast(this, R.string.fih_notepad_ap_not_available);
        }
    }

    private String cameraUriString;

    /**
     * Nothing happens if no camera app resolves the intent. The FileProvider authority string must
     * match the provider declared for this app, or getUriForFile throws.
     */
    private void captureImageFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            File imageFile = createCameraImageFile();
            if (imageFile != null) {
                Uri imageUri = FileProvider.getUriForFile(this,
                        "com.melrolia.note.provider", imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, CAPTURE_IMAGE_REQUEST);
                busyIndicator.lock();
            }
        }
    }

    private File createCameraImageFile() {
        String name = buildCameraFileName();
        File picturDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDir = new File(picturDir, "Camera");
        File imageFile = new File(cameraDir, name);
        // Side effect: the result handler turns this string back into a file URI. The camera
        // itself receives the content URI of the same file.
        cameraUriString = "file:" + imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Produces names like IMG_yyyyMMdd_HHmmss.jpg. 'IMG' is quoted so it is taken as literal text.
     * Locale.US keeps the digits ASCII on any device locale. Two captures in the same second get
     * the same name.
     */
    private String buildCameraFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss", Locale.US);
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * Inserts the image stashed while the layout was unmeasured. cameraUri is cleared afterwards
     * so the image is inserted only once.
     */
    private void insertPendingImage() {
        NoteElement element = NoteFactory.createElement(noteDocument,
                NoteType.NOTE_IMAGE);
        ImageBox insertImage = new ImageBox(this, objectLayout, element, true);

        if (insertImage.loadImageFromUri(cameraUri) == 0) {
            backgroundTask = new SaveInsertImageTask();
            backgroundTask.setTarget(insertImage, false);
            backgroundTask.execute(cameraUri);
        }
        cameraUri = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // While a slideshow is running, only image, capture, multi-select and insert-image results
        // are handled here. Any other result goes straight to the superclass and ends the
        // slideshow state.
        if (isSlideshowRunning && requestCode != REQUEST_SELECT_MULTIPLE
                && requestCode != PICK_IMAGE_REQUEST
                && requestCode != CAPTURE_IMAGE_REQUEST
                && requestCode != REQUEST_PICK_TO_INSERT_IMAGE) {
            super.onActivityResult(requestCode, resultCode, data);
            isSlideshowRunning = false;
            return;
        }

        // The flag is cleared before dispatch, so every result received ends the slideshow state
        // whichever branch runs.
        isSlideshowRunning = false;
        // Branches that end in break reach the log line and super.onActivityResult below. Branches
        // that return skip both. Keep that split when adding cases.
        switch (requestCode) {
            case PICK_IMAGE_REQUEST:
            case CAPTURE_IMAGE_REQUEST: {
                if (resultCode == RESULT_OK && objectLayout != null) {
                    // The new image is placed only once the layout has a measured size. Before
                    // that, the URI is stashed in cameraUri and inserted later by
                    // insertPendingImage.
                    if (objectLayout.getWidth() > 0
                            && objectLayout.getHeight() > 0) {
                        // For a capture, data can be null because the photo goes to the
                        // EXTRA_OUTPUT file. cameraUriString is then the only source. With neither
                        // one, nothing was picked: release the busy lock and reactivate the last
                        // image, if there is one.
                        if (data == null && cameraUriString == null) {
                            if (busyIndicator != null) {
                                busyIndicator.unlock();
                            }
                            if (objectLayout.getImageCount() > 0) {
                                objectLayout.activateLastObject();
                            }
                        } else {
                            Uri imageUri = null;
                            switch (requestCode) {
                                case PICK_IMAGE_REQUEST:
                                    imageUri = data.getData();
                                    break;
                                case CAPTURE_IMAGE_REQUEST:
                                    imageUri = Uri.parse(cameraUriString);
                                    break;
                            }
                            if (imageUri != null) {
                                insertImageFromUri(imageUri);
                            }
                        }
                    } else {
                        if (data == null && cameraUriString == null) {
                            return;
                        }

                        // layout not measured yet: keep the URI to insert it later
                        Uri imageUri = null;
                        switch (requestCode) {
                            case PICK_IMAGE_REQUEST:
                                imageUri = data.getData();
                                break;
                            case CAPTURE_IMAGE_REQUEST:
                                imageUri = Uri.parse(cameraUriString);
                                break;
                        }
                        // isRecording marks that a pending image is waiting in cameraUri.
                        isRecording = true;
                        cameraUri = imageUri;
                        return;
                    }
                } else {
                    // A cancelled or failed pick still has to release the lock taken when the
                    // picker was started.
                    if (busyIndicator != null) {
                        busyIndicator.unlock();
                    }
                    return;
                }
                break;
            }
            case REQUEST_PICK_CONTACT_EMAILL: {
                // The popup menu is rebuilt even when the pick was cancelled, as long as a contact
                // box is current.
                ContactBox reference = objectLayout.getCurrentContactBox();
                if (reference == null) {
                    return;
                }
                reference.buildPopupMenu();

                if (resultCode == RESULT_OK && data != null) {
                    Uri contactData = data.getData();
                    Cursor c = getContentResolver().query(contactData, null,
                            null, null, null);
                    if (c != null && c.moveToFirst()) {
                        // Reads the name and address columns of the first row of the picked
                        // contact data.
                        String name = c.getString(c.getColumnIndexOrThrow("display_name"));
                        String address = c.getString(c.getColumnIndexOrThrow("data1"));
                        reference.addRecipient(name, address);
                        c.close();
                        reference.requestFocus();
                    }
                    break;
                }
                return;
            }
            case EXTERNL_IMAGE_EDITOR: {
                if (resultCode == RESULT_OK && data != null) {
                    if (data != null) {
                        final ImageBox component = objectLayout
                                .getCurrentImageBox();
                        // The edited image is read from BitmapCache, not from the result intent.
                        // It is shown at once and saved in the background. The second setTarget
                        // argument is true here, as for other results that change an existing box.
                        // New boxes pass false.
                        Bitmap bitmap = BitmapCache.getEditedBitmap();
                        component.showBitmap(bitmap);
                        backgroundTask = new SaveInsertImageTask();
                        backgroundTask.setTarget(component, true);
                        backgroundTask.execute(bitmap);
                    }
                    break;
                }
                return;
            }
            case PICK_BACKGROUND_REQUEST: {
                if (resultCode == RESULT_OK && data != null) {
                    // backgroundType 1 is a built-in background. backgroundId changes only when
                    // the returned "type" extra is 1. Otherwise the previous id is kept.
                    backgroundType = 1;
                    Bundle bundle = data.getExtras();
                    if (bundle.getInt("type") == 1) {
                        backgroundId = bundle.getInt("res");
                    }
                    showDialog(3);
                    break;
                }
                return;
            }
            case PICK_IMAGE_BACKGROUND_REQUEST: {
                // cameraImageFile is set by createCropIntent, and the crop output is written
                // there. sharedUri is kept only as the fallback that decodeSelectedImage reads
                // when that file does not decode.
                if (resultCode == RESULT_OK && cameraImageFile != null) {
                    if (data != null) {
                        sharedUri = data.getData();
                    }
                    backgroundType = 2;
                    showDialog(3);
                    break;
                }
                return;
            }
            case REQUEST_SELECT_TAG: // Tag
            {
                if (resultCode == RESULT_OK && data != null) {
                    if (data.getBooleanExtra("is_edit", false) == true) {
                        ArrayList<String> tags = data
                                .getStringArrayListExtra("tag_track");

                        attachmentPanel.addTagNames(tags);

                        reloadPages();
                    }
                    break;
                }
                return;
            }
            case REQUEST_SELECT_MULTIPLE: // Menu--Share
            {
                if (resultCode == RESULT_OK && data != null) {
                    Integer[] selectedIds;
                    ArrayList<Integer> checkedIds = data
                            .getIntegerArrayListExtra("checked_list");

                    int flag = data.getIntExtra("type", ShareType.DEFAULT_TYPE);

                    // An empty or missing selection shares nothing and returns. DEFAULT_TYPE
                    // shares whole notes by boxed id array. Any other type shares individual
                    // pages.
                    if (checkedIds != null && checkedIds.size() > 0) {

                        if (flag == ShareType.DEFAULT_TYPE) {
                            selectedIds = new Integer[checkedIds.size()];
                            for (int i = 0; i < checkedIds.size(); i++) {
                                selectedIds[i] = checkedIds.get(i);
                            }

                            new ShareNoteTask(this, noteDocument)
                                    .execute(selectedIds);
                        } else {
                            shareSelectedPages(checkedIds);
                        }
                        break;
                    }
                }
                return;
            }
            case REQUEST_PICK_CONTACT_SMSS: {
                ImageBox imageBox = objectLayout.getCurrentImageBox();
                if (imageBox == null) {
                    return;
                }
                imageBox.buildPopupMenu();
                if (resultCode == RESULT_OK && data != null) {
                    try {
                        Uri imageUri = data.getData();
                        AppFlags.setChanged(true);
                        // Unlike the insert paths, which need a result of 0, any result other than
                        // -1 starts the save here.
                        if (imageBox.loadImageFromUri(imageUri) != -1) {
                            backgroundTask = new SaveInsertImageTask();
                            backgroundTask.setTarget(imageBox, true);
                            backgroundTask.execute(imageUri);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                return;
            }
            case REQUEST_PICK_LOCATION: {
                LocationTextBox box = (LocationTextBox) objectLayout
                        .getCurrentObject();
                if (box != null) {
                    if (resultCode == RESULT_OK) {
                        if (data != null && box != null) {
                            box.setLocationText(data.getStringExtra("location"));
                        }
                    }
                    break;
                }
                return;
            }
            case REQUEST_ADD_CLIPART: {
                if (resultCode == RESULT_OK && data != null) {

                    int id = R.drawable.stamp1;
                    NoteType cate = NoteType.NOTE_IMAGE_CLIPARTS;
                    Bundle bundle = data.getExtras();
                    int type = bundle.getInt("type");
                    // Type 0 is clipart and type 2 is NOTE_CONTINUS, both inserted as an ImageBox.
                    // Type 1 is a shape, added directly, and it returns before the superclass
                    // call. Any other type falls through with the default stamp1 resource as a
                    // clipart.
                    if (type == 0 || type == 2) {
                        id = bundle.getInt("res");
                        cate = type == 0 ? NoteType.NOTE_IMAGE_CLIPARTS
                                : NoteType.NOTE_CONTINUS;

                    } else if (type == 1) {
                        id = bundle.getInt("res");
                        NoteElement element = NoteFactory.createElement(
                                this.noteDocument, NoteType.NOTE_SHAPE);
                        ShapeComponent shapeComponent = new ShapeComponent(
                                this, objectLayout, element, id, true);
                        objectLayout.addObject(shapeComponent, true);

                        editLayout.setState(1);
                        return;
                    }

                    NoteElement element = NoteFactory.createElement(
                            noteDocument, cate);
                    ImageBox insertImage = new ImageBox(this, objectLayout,
                            element, true);
                    insertImage.setImageResource(id);
                    backgroundTask = new SaveInsertImageTask();
                    backgroundTask.setTarget(insertImage, false);
                    backgroundTask.execute(Integer.valueOf(id));
                    break;
                }
                return;
            }
            case REQUEST_GET_MAP: {
                if (resultCode == RESULT_OK) {
                    NoteElement element = NoteFactory.createElement(
                            noteDocument, NoteType.NOTE_MAP);
                    ImageBox insertImage = new ImageBox(this, objectLayout,
                            element, true);

                    // The map image is taken from BitmapCache, so the result intent is not read.
                    Bitmap bitmap = BitmapCache.getMapBitmap();
                    insertImage.setImageBitmap(bitmap);
                    backgroundTask = new SaveInsertImageTask();
                    backgroundTask.setTarget(insertImage, false);
                    backgroundTask.execute(bitmap);
                    break;
                }
                return;
            }
            case REQUEST_ADD_SHAPE: {
                if (resultCode == RESULT_OK && data != null) {
                    Bundle bundle = data.getExtras();
                    int id = bundle.getInt("res");

                    NoteElement element = NoteFactory.createElement(
                            noteDocument, NoteType.NOTE_SHAPE);
                    ShapeComponent shapeComponent = new ShapeComponent(this,
                            objectLayout, element, id, true);
                    objectLayout.addObject(shapeComponent, true);

                    editLayout.setState(1);
                    break;
                }
                return;
            }
            case REQUEST_PICK_MULTIPLE_CONTACT_SMSS: {

                ContactBox reference = objectLayout.getCurrentContactBox();

                if (reference != null) {
                    reference.buildPopupMenu();

                    if (resultCode == RESULT_OK) {
                        ArrayList<Integer> ids = data.getIntegerArrayListExtra("android.intent.action.multiselect.phonenumberid");
                        if (ids != null && ids.size() >= 0) {
                            // At most 50 picked numbers are resolved. Larger picks show
                            // DIALOG_OVER_SHARE_LIMIT instead.
                            if (ids.size() <= 50) {
                                ContactBox.ContactIdTask task = reference.new ContactIdTask(ids);
                                task.start();
                            } else {
                                showDialog(DIALOG_OVER_SHARE_LIMIT);
                            }
                        }
                    }
                    break;
                }
                return;
            }
            case REQUEST_PICK_TEXTBOX_BACKGROUND: {
                if (resultCode == RESULT_OK) {
                    applyTextBoxBackground();
                    break;
                }
                return;
            }
            case REQUEST_PICK_TEXTBOX_IMAGE_BACKGROUND: {
                if (resultCode == RESULT_OK) {
                    String s = null;
                    if (data != null) {
                        // The picked image URI, or null when nothing came back, is passed on for
                        // editing. Its result arrives as REQUEST_IMAGE_EDIT_EDITOR, which applies
                        // the background the same way as a direct pick.
                        s = data.getData().toString();
                    }
                    Intent intent = new Intent(this,
                            TextBoxBgGalleryActivity.class);
                    int width = objectLayout.getCurrentObject().getViewHolder()
                            .getWidth(), height = objectLayout
                            .getCurrentObject().getViewHolder().getHeight();
                    intent.putExtra("URI", s);
                    // The target size is the current object's view size minus its offsets. For
                    // example, a 400x300 view with offsets of 20 and 20 gives 380x280.
                    intent.putExtra("width", width
                            - objectLayout.getCurrentObject()
                                    .getmWidthOffset());
                    intent.putExtra("height", height
                            - objectLayout.getCurrentObject()
                                    .getmHeightOffset());
                    startActivityForResult(intent,
                            REQUEST_IMAGE_EDIT_EDITOR);
                    break;
                }
                return;
            }
            case REQUEST_IMAGE_EDIT_EDITOR: {
                if (resultCode == RESULT_OK) {
                    applyTextBoxBackground();
                    break;
                }
                return;
            }
            case REQUEST_PICK_REMIND: {
                if (resultCode == RESULT_OK) {
                    NoteElement element = NoteFactory.createElement(
                            noteDocument, NoteType.NOTE_REMINDER);
                    ImageBox insertImage = new ImageBox(this, objectLayout,
                            element, true);
                    insertImage.setImageResource(R.drawable.note_object_remind_normal);
                    backgroundTask = new SaveInsertImageTask();
                    backgroundTask.setTarget(insertImage, false);
                    backgroundTask.execute(Integer.valueOf(R.drawable.note_object_remind_normal));
                    break;
                }
                return;
            }
            case REQUEST_PICK_TO_INSERT_CONTACT_SMSS: {
                if (resultCode == RESULT_OK && data != null) {
                    // Each InsertTextTask gets exactly one source: a URI, an Integer list, or a
                    // long array of picked data ids.
                    long ids[] = data
                            .getLongArrayExtra("com.mediatek.contacts.list.pickdataresult");
                    if (ids != null && ids.length > 0) {
                        (new InsertTextTask(null, null, ids)).execute(new String[0]);
                    }
                }
                break;
            }
            case REQUEST_PICK_TO_INSERT_MULTIPLE_CONTACT_SMSS: {
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<Integer> ids = data
                            .getIntegerArrayListExtra("android.intent.action.multiselect.phonenumberid");
                    if (ids != null && ids.size() > 0) {
                        (new InsertTextTask(null, ids, null)).execute(new String[0]);
                    }
                }
                break;
            }
            case REQUEST_PICK_TO_INSERT_CONTACT_TEL:
            case REQUEST_PICK_TO_INSERT_MULTIPLE_CONTACT_EMAIL: {
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        InsertTextTask task = new InsertTextTask(uri, null,
                                null);
                        task.execute(new String[0]);
                    }
                }

                break;
            }
            case REQUEST_PICK_TO_INSERT_TEL: {
                ContactBox reference = objectLayout.getCurrentContactBox();

                if (reference != null) {
                    reference.buildPopupMenu();

                    if (resultCode == RESULT_OK && data != null) {
                        long ids[] = data
                                .getLongArrayExtra("com.mediatek.contacts.list.pickdataresult");
                        if (ids != null && ids.length > 0) {
                            // Same limit of 50 as the multi-contact pick, here for picked data
                            // ids.
                            if (ids.length <= 50) {
                                new ContactBox.PickDataResultTask(reference, ids)
                                        .execute(new Void[0]);
                            } else {
                                showDialog(DIALOG_OVER_SHARE_LIMIT);
                            }
                        }
                    }
                    break;
                }
                return;
            }
            case REQUEST_PICK_TO_INSERT_CONTACT_EMAIL: {
                ContactBox reference = objectLayout.getCurrentContactBox();

                if (reference != null) {
                    reference.buildPopupMenu();

                    if (resultCode == RESULT_OK && data != null) {
                        ArrayList<Integer> ids = data
                                .getIntegerArrayListExtra("android.intent.action.multiselect.phonenumberid");
                        if (ids != null && ids.size() > 0) {
                            if (ids.size() <= 50) {
                                new ContactBox.PhoneNumberIdTask(reference, ids)
                                        .execute(new Void[0]);
                                objectLayout.activateLastObject();
                            } else {
                                showDialog(DIALOG_OVER_SHARE_LIMIT);
                            }
                        }
                    }
                    break;
                }
                return;
            }
            case REQUEST_PICK_TO_INSERT_IMAGE: {
                // No result code is checked here. A null intent is treated as cancel and releases
                // the busy lock.
                if (data != null) {
                    Uri imageUri = data.getData();
                    if (imageUri != null) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        NoteElement element = NoteFactory.createElement(
                                noteDocument, NoteType.NOTE_IMAGE);
                        ImageBox insertImage = new ImageBox(this,
                                objectLayout, element, true);

                        if (insertImage.loadImageFromUri(imageUri) == 0) {
                            backgroundTask = new SaveInsertImageTask();
                            backgroundTask.setTarget(insertImage, false);
                            backgroundTask.execute(imageUri);
                        }
                    } else if (objectLayout.getImageCount() > 0) {
                        objectLayout.activateLastObject();
                    }
                } else {
                    /* if not insert image, click other icon, set configuration change */
                    if (busyIndicator != null) {
                        busyIndicator.unlock();
                    }
                }
                break;
            }
            case REQUEST_SELECT_TAG_REQUEST: {
                if (data != null) {
                    AppFlags.setChanged(true);
                    checkedTagIds = data.getIntegerArrayListExtra("checkTagsId");
                    selectedPaths = data.getStringArrayListExtra("checkTagsNames");
                    // checkedTagIds is assumed non-null whenever data is present. The badge count
                    // is its size.
                    updateTagCount(checkedTagIds.size());
                }
                break;
            }

            case REQUEST_PICK_ANOTHER_NOTEBOOK: {
                if (data != null) {
                    AppFlags.setChanged(true);
                    String noteBookName = data
                            .getStringExtra("note_book_intent");
                    if (noteBookName != null) {
                        bookNameText.setText(noteBookName);
                        bookName = noteBookName;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
        Log.e(TAG, "onActivityResult - 10");
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The image is saved in the background only when loadImageFromUri returns 0. Otherwise the box
     * is left unsaved.
     */
    private void insertImageFromUri(Uri uri) {
        NoteElement element = NoteFactory.createElement(noteDocument,
                NoteType.NOTE_IMAGE);
        ImageBox insertImage = new ImageBox(this, objectLayout, element, true);

        if (insertImage.loadImageFromUri(uri) == 0) {
            backgroundTask = new SaveInsertImageTask();
            backgroundTask.setTarget(insertImage, false);
            backgroundTask.execute(uri);
        }
    }

    /**
     * The current object must be a TextBox, or the cast throws. The bitmap comes from the shared
     * BitmapCache slot and is recorded through actionDispatcher with the current page index.
     */
    private void applyTextBoxBackground() {
        Bitmap bitmap = BitmapCache.getTextBoxBackground();
        TextBox textBox = (TextBox) objectLayout.getCurrentObject();
        textBox.setBackgroundBitmap(bitmap);

        int index = getCurrentIndex();
        actionDispatcher.perform(
                ActionType.NOTE_OBJECT_SETTEXTBOXBACKGROUND,
                textBox.getNoteObject(), bitmap, null, false, index);
    }
}
