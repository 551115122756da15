/*
 * Lets the user pick a note template. A Gallery lists the templates, and a ViewPager shows the
 * chosen template's covers as pages of TemplateGridFragment grids. Gallery selections are
 * debounced through the handler, which reloads the cover and style ids and pushes them into every
 * grid already created. A second handler message carries the Intent that opens the chosen cover;
 * it is started at once or after the fine-location permission flow. The rows per page are measured
 * once after the first layout, and grids are removed before state is saved so that onResume can
 * rebuild a fresh adapter.
 */
package com.melrolia.note;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.permission.PermissionDialogs;
import com.melrolia.note.template.TemplateResources;
import com.melrolia.note.tutorial.TemplateTutorial;
import com.melrolia.note.util.AppConstants;
import com.melrolia.note.view.TemplateGridFragment;
import com.melrolia.note.view.adapter.TemplateGalleryAdapter;

import java.util.ArrayList;

/**
 * This class implements the template selector.
 */
public class TemplateSelectActivity extends BaseNoteActivity {

    private static final String TAG = TemplateSelectActivity.class.getSimpleName();
    /**
     * Target folder read from the "folder_id" extra, or -1 when the extra is absent; it is passed
     * to every grid as "dir".
     */
    private long folderId = -1;
    /**
     * Cover and style ids for the current template; they start empty, so getCount returns 0 pages
     * until the first selection is applied.
     */
    private int[] imageIds = new int[] {};
    private int[] textIds = new int[] {};
    /**
     * Gallery position of the template whose covers are shown; it is only set for positions inside
     * TemplateResources.templateTitleIds.
     */
    private int templateIndex;
    private Gallery gallery;
    private ViewPager viewPager;
    private FragmentAdapter pagerAdapter;
    /**
     * Last gallery position waiting for the delayed 1000 message; -1 means nothing is pending.
     */
    private int pendingPosition = -1;
    /**
     * Intent kept across the permission request so that onRequestPermissionsResult can still start
     * it.
     */
    private Intent launchIntent;
    /**
     * Cover rows that fit in the pager's height; it stays 0 until the first layout, and in that
     * case getCount lays out nine covers per page.
     */
    private int lineCount = 0;

    public Handler getHandler() {
        return handler;
    }

    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Debounced template change: only the latest in-range pending position is applied,
                // and the pending position is cleared even when out of range so a stale value is
                // never reused.
                case 1000:
                    if (pendingPosition != -1
                            && pendingPosition < TemplateResources.templateTitleIds.length) {
                        templateIndex = pendingPosition;
                        imageIds = TemplateResources
                                .getCoverIds(TemplateResources.templateTitleIds[pendingPosition]);
                        textIds = TemplateResources.getCurrentStyleIds();
                        pagerAdapter.notifyDataSetChanged();
                        // New covers always start on the first page.
                        viewPager.setCurrentItem(0);
                    }
                    pendingPosition = -1;
                    break;
                case 1024:
                    // A 1024 message must carry the Intent to start in obj; it is stored before
                    // the permission check because the permission callbacks start the stored
                    // Intent.
                    launchIntent = (Intent) msg.obj;
                    if (needsLocationPermission(launchIntent)) {
                        checkLocationPermissionAndLaunch();
                    } else {
                        startActivity(launchIntent);
                        // The selector closes once the chosen note has been opened.
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Each selection cancels the pending 1000 message and reposts it 450 ms later, so a fling
     * through several templates reloads the pages only once, for the template where the gallery
     * stops.
     */
    private class SelectionListener implements Gallery.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            pendingPosition = position;
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000, 450);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.template_selector);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new TemplateGalleryAdapter(this));
        // Full alpha keeps unselected gallery items looking the same as the selected one.
        gallery.setUnselectedAlpha(1.0f);
        gallery.setSelection(2);
        viewPager = (ViewPager) findViewById(R.id.template);
        Intent intent = getIntent();
        if (intent != null) {
            folderId = intent.getLongExtra("folder_id", -1);
        }
        // The row count depends on the pager's measured height, which is zero before layout; the
        // flag limits the measurement to the first global layout, so later layouts never change
        // lineCount.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean firstLayout = true;

            @Override
            public void onGlobalLayout() {
                if (firstLayout) {
                    firstLayout = false;
                    lineCount = countFittingCoverRows();
                }
            }
        });
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // A tap only changes templateIndex; the covers themselves are swapped by the
                // selection listener's delayed message.
                if (pos < TemplateResources.templateTitleIds.length) {
                    templateIndex = pos;
                }
            }
        });
        gallery.setOnItemSelectedListener(new SelectionListener());
    }

    @Override
    protected void onBeforePermissions() {
        // The tutorial appears on every start until the "never show again" preference becomes
        // true.
        boolean needShow = !PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "tutorial_template_never_show_again", false);
        if (needShow) {
            new TemplateTutorial(this).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up in the action bar closes the selector instead of navigating to a parent screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);

    }


    /**
     * Pager adapter that turns imageIds into pages of cover grids and remembers every fragment it
     * creates, so later template changes can be pushed into those fragments.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is a ceiling division by the covers per page: 3 for one row, 6 for
            // two rows, 9 otherwise. For example, 10 covers with two rows give 10/6 = 1, plus 1
            // for the remainder 4, so 2 pages.
            if (lineCount == 1)
                return imageIds.length / 3 + ((imageIds.length % 3) > 0 ? 1 : 0);
            if (lineCount == 2)
                return imageIds.length / 6 + ((imageIds.length % 6) > 0 ? 1 : 0);
            return imageIds.length / 9 + ((imageIds.length % 9) > 0 ? 1 : 0);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only for pages it has no fragment for, so each new
            // grid receives a snapshot of the current ids, template, folder and row count in its
            // arguments.
            final Fragment fragment = new TemplateGridFragment();
            fragment.setArguments(new Bundle());
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putIntArray("imageIds", imageIds);
            bundle.putIntArray("textIds", textIds);
            bundle.putInt("template", templateIndex);
            bundle.putLong("dir", folderId);
            bundle.putInt("lineCount", lineCount);
            fragment.setArguments(bundle);
            // Tracked so that notifyDataSetChanged and onSaveInstanceState can reach every created
            // grid.
            fragments.add(fragment);
            return fragment;
        }

        @Override
        public void notifyDataSetChanged() {
            // FragmentPagerAdapter does not recreate existing grids, so the new ids and template
            // index are handed to each one directly before the page count is refreshed.
            for (int i = 0, k = fragments.size(); i < k; i++) {
                ((TemplateGridFragment) fragments.get(i)).updateTemplates(imageIds, textIds,
                        templateIndex);
            }
            super.notifyDataSetChanged();
        }

        public ArrayList<Fragment> getFragments() {
            return fragments;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page-start tracking here pairs with trackPageEnd in onPause.
        StatsReporter.trackPageStart(this, AppConstants.PAGE_NAMES[5]);
        StatsReporter.onDataResume(this, 436);
        // A fresh adapter, with an empty fragment list, is set only when no pages are tracked.
        if (pagerAdapter == null || pagerAdapter.getFragments().isEmpty()) {
            pagerAdapter = new FragmentAdapter(getFragmentManager());
            viewPager.setAdapter(pagerAdapter);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatsReporter.trackPageEnd(this, AppConstants.PAGE_NAMES[5]);
        StatsReporter.onDataPause(this, 436);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Every tracked grid is removed and the list cleared before state is saved, so no grid is
        // restored with stale arguments and onResume finds an empty list and installs a new
        // adapter.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        ArrayList<Fragment> fragments = pagerAdapter.getFragments();
        for (int i = 0; i < fragments.size(); i++) {
            fragmentTransaction.remove(fragments.get(i));
        }
        fragmentTransaction.commit();
        fragments.clear();
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true only when the "STYLE" extra is 1 and the "TEMPLATE" extra is 0, 3 or 4. For
     * example, STYLE 1 with TEMPLATE 3 needs the permission, while STYLE 2 with TEMPLATE 0 does
     * not.
     */
    private boolean needsLocationPermission(Intent launchIntent) {
        int temp = launchIntent.getExtras().getInt("TEMPLATE");
        int style = launchIntent.getExtras().getInt("STYLE");
        int rightTemp = 0;
        int rightStyle = 1;
        if (style == rightStyle && (temp == rightTemp ||
                temp == 3 ||
                temp == 4)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Starts launchIntent at once when fine location is already granted. Otherwise it asks for the
     * permission, through the rationale dialog (request 669) when the system wants a rationale, or
     * directly (request 668).
     */
    private void checkLocationPermissionAndLaunch() {
        if (!PermissionChecker.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (PermissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                showLocationRationaleDialog();
            } else {
                ActivityCompat.requestPermissions(this, new String[] {
                        Manifest.permission.ACCESS_FINE_LOCATION, }, 668);
            }
        } else {
            startActivity(launchIntent);
            finish();
        }

    }

    private void showLocationRationaleDialog() {
        // The dialog cannot be cancelled, so OK, which sends the 669 request, is its only way out.
        new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage(R.string.permission_request_rationale).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(TemplateSelectActivity.this,
                                new String[] {
                                        Manifest.permission.ACCESS_FINE_LOCATION }, 669);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // An empty result, as when the request is interrupted, changes nothing and the selector
        // stays open.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case 668:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startActivity(launchIntent);
                        finish();
                    } else {
                        // Only a denial of the direct request is followed up; a denial after the
                        // rationale dialog leaves the selector open.
                        showPermissionRationale();
                    }
                    break;
                case 669:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        startActivity(launchIntent);
                        finish();
                    }
                    break;
            }
        }
    }

    /**
     * When the system will no longer show a rationale, a further request could not reach the user,
     * so the settings dialog is shown instead.
     */
    private void showPermissionRationale() {
        if (!PermissionChecker.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            PermissionDialogs.showSettingsDialog(this);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        android.util.Log.d(TAG, "onRestoreInstanceState");
        // A restored selector without write-external-storage permission is closed at once.
        if (!PermissionChecker.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            finish();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = getIntent();
        boolean isFromWidget = intent.getBooleanExtra("com.melrolia.note.is.from.widget",
                false);
        // Selectors opened from the widget reset privacyAccepted when they are destroyed.
        if (isFromWidget) {
            privacyAccepted = false;
        }
    }

    /**
     * Decodes only the bounds of a sample cover, adds the template text size, and divides the
     * pager height by that row height. For example, a 900 px pager with 250 px covers and 50 px
     * text gives 900 / 300 = 3 rows.
     */
    private int countFittingCoverRows() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.edit_select_paper_00, o);
        int lineSpacingHeight = o.outHeight + getResources().getDimensionPixelSize(R.dimen.template_text_size);
        return viewPager.getHeight() / lineSpacingHeight;
    }
}
