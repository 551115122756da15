package com.melrolia.note;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.melrolia.note.undo.ActionListener;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.permission.PermissionDialogs;
import com.melrolia.note.stats.StatsReporter;
import com.melrolia.note.tutorial.TutorialType;
import com.melrolia.note.tutorial.popup.BrushSwitchPopup;
import com.melrolia.note.tutorial.popup.TutorialManager;
import com.melrolia.note.util.AppConstants;
import com.melrolia.note.view.DragSortGridView;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.EditorToolView;
import com.melrolia.note.view.ImageTextView;
import com.melrolia.note.view.PageZoomView;
import com.melrolia.note.view.ViewModeTopView;
import com.melrolia.note.view.ZoomPanelLayout;
import com.melrolia.note.view.text.MyEditText;
import java.util.ArrayList;

public class NoteViewEditorActivity extends BaseActivity implements TextWatcher,
        View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, PopupMenu.OnMenuItemClickListener,
        ActionListener, NoteListener, DragSortGridView.DragListener, EditLayout.OnStateChangedListener,
        EditorToolView.ItemClickListener, EditorToolView.ToolViewClickListener, PageZoomView.OnDragZoomListener,
        ViewModeTopView.OnPlayTypeChangeListener, ZoomPanelLayout.OnZoomChangeListener {

    private String noteName;
    private MyEditText editText;
    private ArrayList<NotePage> pageList;
    private NoteGridAdapter pageAdapter;
    private ArrayList<Integer> checkedTagIds = null;
    private ArrayList<String> selectedPaths = null;
    private int pendingAction = -1;
    private int shareType = 3;
    private boolean flagOne = false;

    private int[] pageSize2 = {
            1080, 1311
    };

    private Note2 noteDocument;
    private NotePage currentPage3;
    private int backgroundId = -1;
    /*-------- 和布局相关的 --------*/
    private RelativeLayout bottomBar2;
    private ImageView addButton;
    private ImageView nextButton;
    private ImageView bgImage;
    private FrameLayout overlayFrame;
    private ZoomPanelLayout zoomPanel;
    private ImageTextView imageTextView;
    private SeekBar seekBar;
    private ViewModeTopView viewModeTopView;
    private boolean g_check = false;

    private int currentPage = 1;
    private boolean animating = false;
    private boolean stateFlag = false;
    private boolean loadEnabled = true;
    private BrushSwitchPopup brushPopupMenu;

    /**
     * Moves stats page timing between the two tool states: statKeys[7] pairs with id 438 and
     * statKeys[6] with 437. Only 0 to 1 and 1 to 0 report; any other pair does nothing.
     */
    private void swapToolState(int from, int to) {
        if (from == 0 && to == 1) {
            StatsReporter.pageEnd(this, AppConstants.statKeys[7]);
            StatsReporter.pageEndById(this, 438);
            StatsReporter.pageStart(this, AppConstants.statKeys[6]);
            StatsReporter.pageStartById(this, 437);
        }
        if (from == 1 && to == 0) {
            StatsReporter.pageEnd(this, AppConstants.statKeys[6]);
            StatsReporter.pageEndById(this, 437);
            StatsReporter.pageStart(this, AppConstants.statKeys[7]);
            StatsReporter.pageStartById(this, 438);
        }
    }

    /**
     * Ends timing for the given state; 0 maps to statKeys[7] and 438, every other value to
     * statKeys[6] and 437.
     */
    private void applyToolState(int state) {
        if (state == 0) {
            StatsReporter.pageEnd(this, AppConstants.statKeys[7]);
            StatsReporter.pageEndById(this, 438);
        } else {
            StatsReporter.pageEnd(this, AppConstants.statKeys[6]);
            StatsReporter.pageEndById(this, 437);
        }
    }

    /**
     * Restarts the timing that applyToolState ended for the same state, using the same mapping.
     */
    private void revertToolState(int state) {
        if (state == 0) {
            StatsReporter.pageStart(this, AppConstants.statKeys[7]);
            StatsReporter.pageStartById(this, 438);
        } else {
            StatsReporter.pageStart(this, AppConstants.statKeys[6]);
            StatsReporter.pageStartById(this, 437);
        }
    }

    /*菜单项的响应*/
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_more_viewer_share:
                StatsReporter.countEvent(NoteViewEditorActivity.this, "preview_mode_share_btn", "preview_mode_share_btn", 1);
                StatsReporter.logEvent(NoteViewEditorActivity.this, 437, 4296, "preview_mode_share_btn");
                setPlayVisible(true);
                showDialog(4);
                viewModeTopView.dismissAll();
                break;
            case R.id.menu_more_viewer_export:
                StatsReporter.countEvent(NoteViewEditorActivity.this, "preview_mode_export_btn", "preview_mode_export_btn", 1);
                StatsReporter.logEvent(NoteViewEditorActivity.this, 437, 4295, "preview_mode_export_btn");
                setPlayVisible(true);
                showDialog(5);
                viewModeTopView.dismissAll();
                break;
        }
        return false;
    }

    /**
     * Builds text on a background thread from exactly one source and inserts it at the caret when
     * done.
     */
    public class InsertTextTask extends AsyncTask<String, Integer, String> {
        private Uri uri = null;
        private ArrayList<Integer> itemIds = null;
        private long[] timestamps = null;

        public InsertTextTask(Uri uri, ArrayList<Integer> ids, long[] timestamps) {
            this.uri = uri;
            this.itemIds = ids;
            this.timestamps = timestamps;
        }

        @Override
        protected void onPreExecute() {
            /*
             * onPreExecute方法用于在执行后台任务前做一些UI操作
             */
            super.onPreExecute();
            showProgress();
        }

        protected String buildInsertText(String... params) {
            /*
             * 在后台线程中执行耗时的操作
             */
            String result = "";
            try {
                // Exactly one of the three inputs must be set; any other mix leaves the result
                // empty and an empty string is inserted.
                if (itemIds != null && uri == null && timestamps == null) {
                    result = joinContactUris(itemIds);
                } else if (itemIds == null && uri == null && timestamps != null) {
                    result = joinContactIds(timestamps);
                } else if (itemIds == null && uri != null && timestamps == null) {
                    result = readContactLabel(uri);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * 在光标处（无选中文本时）插入结果文本
         */
        protected void insertText(String result) {
            /* onPostExecute方法用于在执行完后台任务后更新UI,显示结果 */
            super.onPostExecute(result);
            int start = NoteViewEditorActivity.this.editText.getSelectionStart();
            int end = NoteViewEditorActivity.this.editText.getSelectionEnd();
            // Text goes in only at a plain caret; with a selection or no cursor (-1) the result is
            // dropped, but the progress is dismissed either way.
            if (start == end && start != -1 && end != -1) {
                NoteViewEditorActivity.this.editText.getText().insert(start, result);
            }
            dismissProgress();
        }

        @Override
        protected String doInBackground(String... arg0) {
            return buildInsertText(arg0);
        }

        @Override
        protected void onPostExecute(String result) {
            insertText(result);
        }
    }

    private void showBrushPopup(View anchor) {
        // The popup is shown only once the brush-switch tutorial is marked never-show-again;
        // otherwise nothing happens.
        if (!TutorialManager.isNeverShowAgain(this, TutorialType.BRUSH_SWITCH)) {
            return;
        }
        // Created on first use and reused for later calls.
        if (brushPopupMenu == null) {
            brushPopupMenu = new BrushSwitchPopup(this);
        }
        brushPopupMenu.showAt(anchor);
    }

    /**
     * Any broadcast with the checkbox action redraws the text; the intent contents are not read.
     */
    private final BroadcastReceiver checkboxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshText(false);
        }
    };
    private boolean canEdit = true;

    private void registerCheckboxReceiver() {
        IntentFilter filter = new IntentFilter("com.melrolia.note.CBoxClickableSpan");
        registerReceiver(checkboxReceiver, filter);
    }

    /**
     * Must follow registerCheckboxReceiver; unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void unregisterCheckboxReceiver() {
        unregisterReceiver(checkboxReceiver);
    }

    private void saveLocationPermissionState() {
        boolean granted = PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        android.content.SharedPreferences prefs =
                android.preference.PreferenceManager.getDefaultSharedPreferences(this);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("location_permission_state", granted);
        // commit writes synchronously, so the value is stored before the result handling that
        // follows continues.
        editor.commit();
    }

    // Checks the permission needed for the request code and runs its action once granted
    private void dispatchPermissionRequest(int requestCode) {
        // Codes come in pairs: the even code is the first request and code + 1 is the retry after
        // the rationale dialog. Codes not listed here do nothing.
        switch (requestCode) {
            case 666:
            case 668:
                handleLocationPermission(requestCode);
                break;
            case 670:
                handleRecordAudioPermission(requestCode);
                break;
            case 672:
                handleStoragePermission(requestCode);
                break;
            case 674:
                handleContactsRequest(requestCode);
                break;
            case 676:
                handleCalendarPermission(requestCode);
                break;
            case 680:
                handleSecondContactsRequest(requestCode);
                break;
            default:
                break;
        }
    }

    private void handleCalendarPermission(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.WRITE_CALENDAR)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.WRITE_CALENDAR)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_CALENDAR }, requestCode);
            }
        } else {
            openReminderSetting();
        }
    }

    private void handleContactsRequest(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.READ_CONTACTS)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.READ_CONTACTS }, requestCode);
            }
        } else if (requestCode == 674) {
            insertContactObject();
        }
    }

    private void handleSecondContactsRequest(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.READ_CONTACTS)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.READ_CONTACTS)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.READ_CONTACTS }, requestCode);
            }
        } else if (requestCode == 680) {
            pickContacts();
        }
    }

    public void handleLocationPermission(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, requestCode);
            }
        } else if (requestCode == 666) {
            insertLocationObject();
        } else {
            insertMapObject();
        }
    }

    private void handleRecordAudioPermission(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.RECORD_AUDIO }, requestCode);
            }
        } else {
            showTagPopup();
        }
    }

    private void handleStoragePermission(int requestCode) {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                retryPermissionRequest(requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                        requestCode);
            }
        } else {
            initViews();
        }
    }

    /**
     * Shows a rationale dialog for the permission behind requestCode, then re-requests from the
     * handler once the dialog sends a message. The permission asked for is chosen by msg.what, not
     * by requestCode, so the two must agree.
     */
    private void retryPermissionRequest(final int requestCode) {
        // The Handler binds to the looper of the calling thread, so when called from the activity
        // the re-request runs on the UI thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // Retries always use requestCode + 1, e.g. 672 becomes 673, so the answer
                        // lands in the odd branch of onRequestPermissionsResult, which never opens
                        // the settings dialog a second time.
                        ActivityCompat.requestPermissions(NoteViewEditorActivity.this,
                                new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                requestCode + 1);
                        break;
                    case 2:
                        ActivityCompat.requestPermissions(NoteViewEditorActivity.this,
                                new String[] { Manifest.permission.RECORD_AUDIO }, requestCode + 1);
                        break;
                    case 3:
                        ActivityCompat.requestPermissions(NoteViewEditorActivity.this,
                                new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                                requestCode + 1);
                        break;
                    case 4:
                        ActivityCompat.requestPermissions(NoteViewEditorActivity.this,
                                new String[] { Manifest.permission.READ_CONTACTS }, requestCode + 1);
                        break;
                    case 5:
                        ActivityCompat.requestPermissions(NoteViewEditorActivity.this,
                                new String[] { Manifest.permission.WRITE_CALENDAR }, requestCode + 1);
                        break;
                    default:
                        break;
                }
            }
        };
        switch (requestCode) {
            case 666:
            case 668:
                PermissionDialogs.showRationaleDialog(this,
                        Manifest.permission.ACCESS_FINE_LOCATION, handler);
                break;
            case 670:
                PermissionDialogs.showRationaleDialog(this, Manifest.permission.RECORD_AUDIO, handler);
                break;
            case 672:
                PermissionDialogs.showRationaleDialog(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, handler);
                break;
            case 674:
            case 680:
                PermissionDialogs.showRationaleDialog(this, Manifest.permission.READ_CONTACTS, handler);
                break;
            case 676:
                PermissionDialogs.showRationaleDialog(this, Manifest.permission.WRITE_CALENDAR, handler);
                break;
            default:
                break;
        }
    }

    /**
     * Each request asks for a single permission, so only grantResults[0] is read. An empty result
     * array, as when the request is interrupted, is ignored entirely and nothing is saved.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0) {
            // Runs for every request code, not only the location ones, so the stored location
            // state is refreshed after any permission answer.
            saveLocationPermissionState();
            switch (requestCode) {
                case 666:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertLocationObject();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 667:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertLocationObject();
                    }
                    break;
                case 668:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertMapObject();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 669:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertMapObject();
                    }
                    break;
                case 670:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showTagPopup();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 671:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        showTagPopup();
                    }
                    break;
                case 672:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initViews();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                // Storage refused after the rationale leaves the editor unable to build its views,
                // so the activity closes instead of staying empty.
                case 673:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        initViews();
                    } else {
                        finish();
                    }
                    break;
                case 674:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertContactObject();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.READ_CONTACTS)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 675:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        insertContactObject();
                    }
                    break;
                case 676:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openReminderSetting();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.WRITE_CALENDAR)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 677:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openReminderSetting();
                    }
                    break;
                case 680:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickContacts();
                    } else if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.READ_CONTACTS)) {
                        PermissionDialogs.showSettingsDialog(this);
                    }
                    break;
                case 681:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        pickContacts();
                    }
                    break;
            }
        }
    }

    /**
     * Fills missing thumbnail and preview bitmaps for the given grid positions off the UI thread.
     */
    private class BitmapLoadTask extends AsyncTask<Integer, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Integer... positions) {
            return loadBitmaps(positions);
        }

        /**
         * Skips positions past the end of the list or with no page, and stops early once
         * loadEnabled turns false. The calls with false build the bitmaps that getView's lookups
         * with true did not find.
         */
        protected Bitmap loadBitmaps(Integer... positions) {
            if (positions != null) {
                for (int i = 0; i < positions.length && loadEnabled; i++) {
                    if (pageAdapter == null || pageAdapter.getItems() == null
                            || positions[i] >= pageAdapter.getItems().size()
                            || pageAdapter.getItems().get(positions[i]) == null) {
                        continue;
                    }
                    pageAdapter.getItems().get(positions[i]).getThumbnail(false, 4);
                    pageAdapter.getItems().get(positions[i]).getScaledPreview(false, 4);
                    // Publishes per position so each grid cell is rebound as soon as its own
                    // bitmaps are ready rather than after the whole batch.
                    publishProgress(positions[i]);
                }
            }
            // The task yields no bitmap; results reach the grid only through onProgressUpdate.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateItem(values);
        }

        protected void updateItem(Integer... values) {
            bindThumbnail(values[0]);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onBitmapLoaded(result);
        }

        protected void onBitmapLoaded(Bitmap bitmap) {
        }
    }

    private class NoteGridAdapter extends BaseAdapter {
        ArrayList<NotePage> items;

        public NoteGridAdapter(ArrayList<NotePage> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the page; pages are read through getItems.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public ArrayList<NotePage> getItems() {
            return items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Views are inflated once and their children cached in the tag, so recycled rows skip
            // the lookups.
            if (convertView == null) {
                holder = new ItemHolder();
                LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                convertView = li.inflate(R.layout.emotion_grid_item, parent, false);
                ImageView image = (ImageView) convertView.findViewById(R.id.grids_item);
                ImageView selImg = (ImageView) convertView.findViewById(R.id.grids_item_bg);
                TextView indicator = (TextView) convertView.findViewById(R.id.page_indicator);
                holder.icon = image;
                holder.label = indicator;
                holder.badge = selImg;
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            if (items != null && items.size() > 0 && position < items.size()) {
                String str = items.get(position).getUid();
                // A uid of the form "R.drawable.<name>" names a bundled drawable, resolved by name
                // instead of loading a thumbnail.
                if (!TextUtils.isEmpty(str) && str.startsWith("R.drawable.")) {
                    holder.icon.setBackgroundResource(NotesApplication.getInstance().getDrawableId(str));
                } else {
                    Bitmap bitmap = items.get(position).getThumbnail(true, 4);
                    if (bitmap != null) {
                        holder.icon.setBackground(new BitmapDrawable(bitmap));
                    } else if (canEdit && loadEnabled) {
                        new BitmapLoadTask().execute(position);
                    }
                }
                Bitmap bmp = items.get(position).getScaledPreview(true, 4);
                if (bmp == null) {
                    if (canEdit && loadEnabled) {
                        new BitmapLoadTask().execute(position);
                    }
                } else {
                    holder.icon.setImageBitmap(bmp);
                }
                // currentPage is matched against the 0-based position; the badge is cleared
                // otherwise because a recycled view may still carry it.
                if (currentPage == position) {
                    holder.badge.setImageResource(R.drawable.note_list_press);
                } else {
                    holder.badge.setImageBitmap(null);
                }
                // Labels are 1-based: position 0 shows "1".
                holder.label.setText(String.valueOf(position + 1));
                holder.label.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private class ItemHolder {
        TextView label;
        ImageView icon;
        ImageView badge;
    }
}
