package com.melrolia.note;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.model.ParseUtils;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NoteInfo;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.template.TemplatePaths;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.FileEncryptor;
import com.melrolia.note.util.NoteInfoProvider;
import com.melrolia.note.util.OdfExporter;
import com.melrolia.note.util.OrientationManager;
import com.melrolia.note.util.ResourceUtil;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.component.ImageBox;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.text.MyEditText;

import java.io.File;
import java.util.ArrayList;

/**
 * Editor screen for one note. It implements many view and model callbacks, and background tasks
 * save, convert and load content while the orientation is locked and a progress view is shown.
 */
public class NoteViewEditorActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener,
        PopupMenu.OnMenuItemClickListener, ActionListener, NoteListener,
        DragSortGridView.DragListener, EditLayout.OnStateChangedListener,
        EditorToolView.ToolViewClickListener, EditorToolView.ItemClickListener,
        PageZoomView.OnDragZoomListener, ViewModeTopView.OnPlayTypeChangeListener,
        ZoomPanelLayout.OnZoomChangeListener {

    private static String sharedPath;
    private static final String TAG = NoteViewEditorActivity.class.getSimpleName();

    private EditLayout mEditLayout;
    private RelativeLayout mPageContainer;
    private MyEditText mTitleEditText;
    private ObjectLayout mObjectLayout;
    private Bitmap mPageBitmap;
    private Note2 mNoteObj;
    private ImageView mPlayMediaBtn;
    private ImageView mAddHarBtn;
    private ImageView mFromCutIcon;
    private FrameLayout mContentFrame;
    private RelativeLayout mRootLayout;
    private ActionManager mActionManager;
    private NoteInfo mNoteInfoObj;
    private Bitmap mBackgroundBitmap;
    private int mVisiableWidth;
    private int mVisiableHeight;
    private String mBookName;
    private String mNotePath;
    private String mFromClass;

    private ArrayList<Integer> mCheckedTags = null;
    /**
     * Page size in pixels as {width, height}. It is used for background bitmaps and when opening
     * the converted note.
     */
    private int[] mPageSize = {1080, 1311};
    private int mBgIndex = -1;
    private int mBgType = -1;
    /**
     * Starts at 1. The ODF conversion pre-decrements it before loading, so 1 becomes 0.
     */
    private int mCurrentPage = 1;
    private boolean isPreviewMode = false;
    private boolean mIsLoaded = false;
    private boolean mHasEverEdited = false;
    private boolean mActionBarHidden = false;
    private boolean mGridDragStarted = false;
    private boolean mShowHints = true;
    private boolean mEditable = true;
    private boolean mFinishAfterSavingNote = false;
    private OrientationManager mOrientationManager = null;
    private boolean mRestartForConfigurationChanged = false;
    private Uri mExportUri = null;

    /**
     * Writes the note to disk, then updates the note record and the UI on the main thread.
     */
    class SaveNoteTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... param) {
            Log.e(TAG, "SaveNoteAsyncTask=doInBackground=");
            // The note file is written only in preview mode. Otherwise nothing is saved here and
            // the result is still true.
            if (isPreviewMode) {
                mNoteObj.save();
                // A non-empty shared path produces the encrypted copy. Without one, any existing
                // copy is deleted so a stale shared file does not remain.
                if (sharedPath != null && !sharedPath.isEmpty()) {
                    FileEncryptor.encryptFile(mNotePath, mNotePath + "//" + "encrypt.ml", sharedPath);
                } else {
                    File sharedFile = new File(mNotePath + "//" + "encrypt.ml");
                    if (sharedFile.exists()) sharedFile.delete();
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onNoteSaved(result);
        }

        @Override
        protected void onPreExecute() {
            Log.e(TAG, "SaveNoteAsyncTask=onPreExecute=");
            // Any progress view is cleared before a new one is shown, so two never stack. Both
            // steps are skipped during a configuration restart.
            if (!mRestartForConfigurationChanged) {
                dismissProgress();
            }
            if (AppFlags.isEnabled() && !mRestartForConfigurationChanged) {
                mOrientationManager.lock();
                showProgress();
            }
            super.onPreExecute();
        }

        protected void onNoteSaved(Boolean result) {
            Log.e(TAG, "SaveNoteAsyncTask=result=" + result);
            if(!result){
                ToastUtil.showToast(NoteViewEditorActivity.this, R.string.fih_notepad_save_fail);
            }else{
                 if (AppFlags.isEnabled()) {
                     AppFlags.setEnabled(false);
                 }
                 Log.e(TAG, "SaveNoteAsyncTask=mSaveState=" + isPreviewMode);
                 // Checked tags force the record update below even when no file save happened, so
                 // tag changes are still stored.
                 if (mCheckedTags != null) {
                    isPreviewMode = true;
                 }
                 if (isPreviewMode) {
                    isPreviewMode = false;
                    Uri uri = getIntent().getData();
                    String title = mTitleEditText.getText().toString().trim();
                    // Drop the object replacement characters left by embedded objects.
                    StringBuilder resultTitle = new StringBuilder();  
                    for(int i =0; i< title.length(); i++){
                        char c = title.charAt(i);
                        if(c!='\ufffc'){
                          resultTitle.append(c);
                        }
                    }
                    title = resultTitle.toString();
                    Log.e(TAG, "SaveNoteAsyncTask=");
                    // Without intent data this is a new note, and the returned Uri is kept in
                    // mExportUri. For an existing note the return value is ignored.
                    if (uri == null) { // create a new note
                        Log.e(TAG, "*********2mBookName=" + mBookName);
                        mExportUri =
                                NoteUtils.saveNoteFile(NoteViewEditorActivity.this, mNotePath, title,
                                        getIntent().getLongExtra("folder_id", 0L), mCheckedTags, mBookName);
                    } else { // update the existing note
                        Log.e(TAG, "*********3mBookName=" + mBookName);
                        NoteUtils.saveNoteFile(NoteViewEditorActivity.this, mNotePath, title,
                                getIntent().getLongExtra("folder_id", 0L), mCheckedTags, mBookName);
                    }
                     updateEditState();
                    invalidateOptionsMenu();
                }
            }
            if (!mRestartForConfigurationChanged) {
                dismissProgress();
            }
            if (mFinishAfterSavingNote) {
                // The flag is cleared before finishing so a later save does not close the screen
                // again.
                mFinishAfterSavingNote = false;
                finish();
            } else {
                // After a configuration restart the views are rebuilt only once the save is done,
                // and then the progress view is dismissed.
                if (mRestartForConfigurationChanged) {
                    initViews();
                    applyLayoutSize();
                    dismissProgress();
                }
            }
            // The lock is released here even when onPreExecute did not take it.
            mOrientationManager.unlock();
        }
    }

    /**
     * Builds the page background off the UI thread and shows it through publishProgress.
     */
    class LoadBackgroundTask extends AsyncTask<Integer, BitmapDrawable, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mOrientationManager.lock();
            dismissProgress();
            showProgress();
        }

        @Override
        protected Boolean doInBackground(Integer... param) {
            if (mBgType == 2) {
                BitmapDrawable d = decodeSelectedImage();
                // A null image ends the task with false before the background is set or stored.
                if (d == null)
                    return false;
                publishProgress(d);
            } else {
                mBackgroundBitmap = ResourceUtil.drawableToBitmap(getResources(), mBgIndex,
                        mPageSize[0], mPageSize[1]);
                if (mBackgroundBitmap != null) {
                    publishProgress(new BitmapDrawable(mBackgroundBitmap));
                } else {
                    // The array cast passes a null varargs array rather than an array holding one
                    // null. onProgressUpdate handles both cases.
                    publishProgress((BitmapDrawable[]) null);
                }
            }
            // 0 restores the saved background and 1 applies it to every page. Any other value only
            // changes the displayed page.
            if (param[0] == 0) {
                restoreBackground();
            } else if (param[0] == 1) {
                applyBackgroundToAllPages();
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(BitmapDrawable... values) {
            super.onProgressUpdate(values);
            if (values == null || values[0] == null) {
                // A missing bitmap cancels the task, so onCancelled runs instead of onPostExecute
                // and still clears the progress view and unlocks.
                cancel(true);
                return;
            }
            mPageContainer.setBackgroundDrawable((BitmapDrawable) values[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dismissProgress();
            mOrientationManager.unlock();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissProgress();
            mOrientationManager.unlock();
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            dismissProgress();
            mOrientationManager.unlock();
        }
    }

    /**
     * Converts the note into a sibling "_odf" note and loads its info. The result is false when
     * the export fails or the info cannot be read.
     */
    class ConvertToOdfTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The style is chosen from the width of the note at the original path, so it must be
            // read before mNotePath changes.
            String styleAssetPath = TemplatePaths.getStyleAssetPath(ParseUtils.loadNote(mNotePath)
                    .getWidth());
            // Keeps the source path for the exporter, because from here on mNotePath points at the
            // converted copy.
            String tmpNotePath = mNotePath;
            mNotePath += "_odf";
            mNoteObj = NoteFactory.openNote(mNotePath, styleAssetPath, mPageSize);
            mNoteObj.setPath(NoteInfoProvider.getStoragePath(NoteViewEditorActivity.this));
            mActionManager = NotesApplication.getInstance()
                    .createActionManager(true, mNoteObj, NoteViewEditorActivity.this);
            boolean ok = OdfExporter.exportNotebook(NoteViewEditorActivity.this, mNoteObj, tmpNotePath);
            if (ok && mNoteObj == null) {
                ok = false;
            } else {
                mNoteObj.save();
                updateImageObjects();
                mNoteInfoObj = NoteFactory.loadNoteInfo(mNotePath);
                ok = mNoteInfoObj == null ? false : true;
            }
            return Boolean.valueOf(ok);
        }

        @Override
        protected void onPreExecute() {
            mOrientationManager.lock();
            dismissProgress();
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onOdfConverted(result);
        }

        protected void onOdfConverted(Boolean result) {
            // Short-circuit evaluation means the page index is decremented only when conversion
            // succeeded.
            if (result && loadNote(--mCurrentPage) == true) {
                mEditLayout.setVisibility(View.VISIBLE);
                mNoteLoader.setNote(mNoteObj);
                mNoteObj.setListener(NoteViewEditorActivity.this);
                setupPageGrid();
                updatePageNav();
                updateEditState();
                dismissProgress();
                mOrientationManager.unlock();
            } else {
                dismissProgress();
                uiHandler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Sets an image on the target box. The caller must call setTarget before execute, because
     * every path dereferences mImageObject.
     */
    private class SaveInsertImageTask extends AsyncTask<Object, Void, Boolean> {
        private ImageBox mImageObject;
        private boolean mFromUndo;

        @Override
        protected Boolean doInBackground(Object... param) {
            return saveImage(param);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onImageSaved(result);
        }

        protected void onImageSaved(Boolean result) {
            Log.e(TAG, "SaveInsertImageTask::doInBackground - 2");
            // New inserts are added to the layout here. Undo requests only go through the action
            // manager and add nothing.
            if (!mFromUndo) {
                mObjectLayout.addObject(mImageObject, true);
                mEditLayout.setState(1);
            }
            super.onPostExecute(result);
            dismissProgress();
            mOrientationManager.unlock();
            Log.e(TAG, "SaveInsertImageTask::doInBackground - 3");
        }

        @Override
        protected void onPreExecute() {
            mOrientationManager.lock();
            showProgress();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            dismissProgress();
            mOrientationManager.unlock();
            super.onCancelled();
        }

        @Override
        protected void onCancelled(Boolean result) {
            onImageSaveCancelled(result);
        }

        protected void onImageSaveCancelled(Boolean result) {
            dismissProgress();
            mOrientationManager.unlock();
            super.onCancelled(result);
        }

        protected Boolean saveImage(Object... param) {
            Log.e(TAG, "SaveInsertImageTask::doInBackground - 0");
            NoteElement object = mImageObject.getNoteObject();
            // param[0] may be a content Uri, a resource id or a Bitmap. Any other type leaves the
            // image unchanged, and the result is always true.
            if (param[0] instanceof Uri) {
                String uri = ((Uri) param[0]).toString();

                if (mFromUndo) {
                    mActionManager.perform(ActionType.NOTE_OBJECT_SETIMAGE,
                            mImageObject.getNoteObject(), null, uri, true, Integer
                                    .valueOf(mCurrentPage), NoteViewEditorActivity.this);
                } else {
                    if (uri != null && !TextUtils.isEmpty(uri)) {
                        // The decoded image is bounded by the visible area so a large photo is not
                        // loaded at full size.
                        Bitmap bitmap = decodeSampledBitmap(CommonUtils.getFilePathFromUri(
                                (Uri) param[0], NoteViewEditorActivity.this), mVisiableWidth,
                                mVisiableHeight);
                        object.setImage(bitmap);
                    }
                }
            } else if (param[0] instanceof Integer) {
                object.setImage(CommonUtils.decodeResource(NoteViewEditorActivity.this,
                        ((Integer) param[0]).intValue()));
            } else if (param[0] instanceof Bitmap) {
                if (mFromUndo) {
                    mActionManager.perform(ActionType.NOTE_OBJECT_SETIMAGE,
                            mImageObject.getNoteObject(), (Bitmap) param[0], null, false, Integer
                                    .valueOf(mCurrentPage), NoteViewEditorActivity.this);
                } else {
                    object.setImage((Bitmap) param[0]);
                }
            }
            Log.e(TAG, "SaveInsertImageTask::doInBackground - 1");
            return true;
        }

        /**
         * Decodes the file with a whole-number subsample so neither side exceeds the request by a
         * full factor. Smaller images are never scaled up.
         */
        Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
            Bitmap m_Bitmap = null;
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathName, options);
            // Calculate inSampleSize


            int heightRatio = (int) Math.ceil((float) options.outHeight / (float) reqHeight);
            int widthRatio = (int) Math.ceil((float) options.outWidth / (float) reqWidth);

            // When both ratios are 1 or less, inSampleSize keeps its default and the image decodes
            // at full size. This also covers an unreadable file, whose bounds are negative.
            if (heightRatio > 1 || widthRatio > 1) {
                if (heightRatio > widthRatio) {
                    options.inSampleSize = heightRatio;
                } else {
                    options.inSampleSize = widthRatio;
                }
            }
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            m_Bitmap = BitmapFactory.decodeFile(pathName, options);

            return m_Bitmap;
        }

        /**
         * Must be called before execute. fromUndo routes the change through the action manager
         * instead of setting the image directly.
         */
        public void setTarget(ImageBox imageBox, boolean fromUndo) {
            mImageObject = imageBox;
            mFromUndo = fromUndo;
        }
    }
}
