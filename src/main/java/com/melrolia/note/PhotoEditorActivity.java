/*
 * Edits the thumbnail bitmap held by NotesApplication and hands the result back through that same
 * application object. onCreate copies the source into a mutable workBitmap, wraps that copy in a
 * RenderScript input allocation and creates a matching output allocation. A tapped effect view
 * receives all three RenderScript objects, then ApplyEffectTask copies the output allocation into
 * workBitmap and shows it. Crop mode instead asks ShapeEditorView for a shape bitmap. The
 * `editing` flag decides whether OK and Cancel appear, so each change to it is followed by
 * invalidateOptionsMenu; the RenderScript objects live until onDestroy.
 */
package com.melrolia.note;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrolia.note.photoeditor.effects.GaussianBlurEffect;
import com.melrolia.note.photoeditor.effects.PhotoEffectView;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.ShapeEditorView;

public class PhotoEditorActivity extends BaseNoteActivity implements View.OnClickListener {

    private enum EditMode {
        EFFECT, CROP, FRAME
    }

    /**
     * Last mode set by switchMode or the frame button; it stays null until one of them runs, and
     * OK then returns workBitmap.
     */
    private EditMode mode;
    /**
     * True while OK and Cancel are offered: set on entering effect mode, but in crop mode only
     * after a shape is accepted; cleared by Cancel and by the back arrow.
     */
    private boolean editing = false;

    private LinearLayout modeBar;
    private RelativeLayout subModeBar;
    private HorizontalScrollView scrollView;
    private ImageView modeIcon;
    private ImageView effectButton, cropButton, frameButton;
    private ShapeEditorView sourcePreview;
    private ImageView effectPreview;
    private Bitmap sourceBitmap;
    /**
     * Mutable copy that receives effect results and is returned on OK outside crop mode; it is
     * replaced by a fresh copy of sourceBitmap whenever edits are discarded.
     */
    private Bitmap workBitmap;
    private RenderScript renderScript;
    private Allocation inputAllocation, outputAllocation;
    private NotesApplication app;

    /**
     * Indexed by a cut-bar child's position, which is stored as its tag, so the layout's child
     * order must follow this array: the third child, index 2, requests ROUNDRECT.
     */
    private final ShapeEditorView.ShapeType[] shapeTypes = {
            ShapeEditorView.ShapeType.RANDOM, ShapeEditorView.ShapeType.RECTANGLE,
            ShapeEditorView.ShapeType.ROUNDRECT, ShapeEditorView.ShapeType.CIRCLE,
            ShapeEditorView.ShapeType.HEART, ShapeEditorView.ShapeType.DIAMOND,
            ShapeEditorView.ShapeType.STAR
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (NotesApplication) getApplication();
        setContentView(R.layout.photoeditor);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The bitmap comes from the application object, not from intent extras; when it is missing
        // the activity finishes before any view or RenderScript object is set up.
        if (getIntent() != null) {
            sourceBitmap = app.getThumbnail();
        }
        if (sourceBitmap == null) {
            ToastUtil.showToast(this, R.string.fih_notepad_file_destoryed);
            finish();

        } else {

            // getConfig can return null for formats without a public config, so ARGB_8888 is the
            // fallback; the copy is mutable so effect output can be written into it.
            Bitmap.Config config = sourceBitmap.getConfig();
            if (config == null) {
                config = Bitmap.Config.ARGB_8888;
            }
            workBitmap = sourceBitmap.copy(config, true);

            renderScript = RenderScript.create(this);
            // From API 19 the input allocation is also flagged shared and graphics-texture; older
            // levels get script usage only.
            if (Build.VERSION.SDK_INT >= 19) {
                inputAllocation = Allocation.createFromBitmap(renderScript,
                        workBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                        Allocation.USAGE_SHARED | Allocation.USAGE_GRAPHICS_TEXTURE
                                | Allocation.USAGE_SCRIPT);
            } else {
                inputAllocation = Allocation.createFromBitmap(renderScript,
                        workBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            }
            // Same type as the input, so its size and element match workBitmap for the later
            // copyTo.
            outputAllocation = Allocation.createTyped(renderScript,
                    inputAllocation.getType());

            modeBar = (LinearLayout) findViewById(R.id.modeBar);
            subModeBar = (RelativeLayout) findViewById(R.id.sub_modebar);
            scrollView = (HorizontalScrollView) findViewById(R.id.scroll);
            modeIcon = ((ImageView) findViewById(R.id.modeicon));
            modeIcon.setSelected(true);
            findViewById(R.id.leftarrow).setOnClickListener(this);
            effectButton = ((ImageView) findViewById(R.id.effect_btn));
            effectButton.setOnClickListener(this);
            cropButton = ((ImageView) findViewById(R.id.crop_btn));
            cropButton.setOnClickListener(this);
            frameButton = ((ImageView) findViewById(R.id.frame_btn));
            frameButton.setOnClickListener(this);

            sourcePreview = (ShapeEditorView) findViewById(R.id.source_preview);
            effectPreview = ((ImageView) findViewById(R.id.effect_preview));
            effectPreview.setImageBitmap(sourceBitmap);
        }
    }

    @Override
    protected void onDestroy() {
        // Allocations are destroyed before the RenderScript context that made them; the null
        // checks cover the early finish in onCreate, where none exist.
        if (inputAllocation != null) {
            inputAllocation.destroy();
            inputAllocation = null;
        }
        if (outputAllocation != null) {
            outputAllocation.destroy();
            outputAllocation = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photoeditor, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem cancel = menu.findItem(R.id.edit_cancel);
        MenuItem ok = menu.findItem(R.id.edit_ok);
        // Runs after each invalidateOptionsMenu, so OK and Cancel track the editing flag.
        if (editing) {
            cancel.setVisible(true);
            ok.setVisible(true);
        } else {
            cancel.setVisible(false);
            ok.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;

            case R.id.edit_ok:
                Intent data = new Intent();
                // Crop returns the shape cut by ShapeEditorView; every other mode, FRAME and null
                // included, returns workBitmap. The result intent carries no extras, since the
                // bitmap travels through the application object.
                if (mode == EditMode.CROP) {
                  Bitmap shapeBitmap = sourcePreview.getShapeBitmap();
                  app.setThumbnail(shapeBitmap);
                } else {
                  app.setThumbnail(workBitmap);
                }
                setResult(Activity.RESULT_OK, data);
                finish();
                break;

            case R.id.edit_cancel:
                // Cancel undoes only the current mode: crop clears the shape, while any other mode
                // restores the preview and replaces workBitmap with a fresh copy of the source.
                if(mode == EditMode.CROP){
                    sourcePreview.clearShape();
                }else{
                    effectPreview.setImageBitmap(sourceBitmap);
                    Bitmap.Config config = sourceBitmap.getConfig();
                    if (config == null) {
                        config = Bitmap.Config.ARGB_8888;
                    }
                    workBitmap = sourceBitmap.copy(config, true);
                }
                subModeBar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.right_out));
                subModeBar.setVisibility(View.GONE);
                effectButton.setSelected(false);
                cropButton.setSelected(false);
                modeBar.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
                modeBar.setVisibility(View.VISIBLE);
                editing = false;
                invalidateOptionsMenu();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftarrow:
                // The back arrow resets both kinds of edit at once, whatever mode was active; mode
                // keeps its last value.
                sourcePreview.clearShape();
                subModeBar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.right_out));
                subModeBar.setVisibility(View.GONE);
                effectButton.setSelected(false);
                cropButton.setSelected(false);
                modeBar.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
                modeBar.setVisibility(View.VISIBLE);

                effectPreview.setImageBitmap(sourceBitmap);
                Bitmap.Config config = sourceBitmap.getConfig();
                if (config == null) {
                    config = Bitmap.Config.ARGB_8888;
                }
                workBitmap = sourceBitmap.copy(config, true);
                editing = false;
                invalidateOptionsMenu();
                break;

            case R.id.effect_btn:
                sourcePreview.setVisibility(View.GONE);
                effectPreview.setVisibility(View.VISIBLE);
                effectButton.setSelected(true);
                modeBar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.left_out));
                modeBar.setVisibility(View.GONE);
                // switchMode fills the scroll view before the sub-mode bar is shown, and scrollTo
                // returns the bar to its left edge.
                switchMode(EditMode.EFFECT);
                subModeBar.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
                subModeBar.setVisibility(View.VISIBLE);
                scrollView.scrollTo(0, 0);
                // OK and Cancel appear at once in effect mode, so OK can return the unchanged copy
                // before any effect is applied.
                editing = true;
                invalidateOptionsMenu();
                break;

            case R.id.crop_btn:
                // Crop mode loads the original source into the shape editor; editing stays false
                // until a shape is accepted in switchMode's listener.
                sourcePreview.setImageResource(sourceBitmap);
                sourcePreview.setVisibility(View.VISIBLE);
                effectPreview.setVisibility(View.GONE);
                cropButton.setSelected(true);
                modeBar.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.left_out));
                modeBar.setVisibility(View.GONE);
                switchMode(EditMode.CROP);
                subModeBar.startAnimation(AnimationUtils.loadAnimation(this,
                        android.R.anim.fade_in));
                subModeBar.setVisibility(View.VISIBLE);
                scrollView.scrollTo(0, 0);
                break;

            case R.id.frame_btn:
                // Frame only records the mode and selects the button; no bar is swapped in and
                // editing is unchanged.
                mode = EditMode.FRAME;
                frameButton.setSelected(true);
                break;

            default:
                break;
        }
    }

    private void switchMode(EditMode target) {
        // Clears the previous bar so the newly inflated one does not stack beside it.
        scrollView.removeAllViews();
        switch (target) {
            case EFFECT:
                // With attachToRoot true, inflate returns scrollView itself, so getChildAt(0) is
                // the inflated bar's root; every child of that root must be a PhotoEffectView for
                // the cast.
                ViewGroup bar = (ViewGroup) LayoutInflater.from(this).inflate(
                        R.layout.photoeditor_effectbar, scrollView, true);
                ViewGroup l = (ViewGroup) bar.getChildAt(0);
                int childCount = l.getChildCount();
                // Runs backwards so a removal does not shift indices still to visit: with five
                // children and the blur at index 2, removing it leaves indices 1 and 0 in place.
                for (int i = childCount - 1; i >= 0; i--) {
                    PhotoEffectView v = (PhotoEffectView) l.getChildAt(i);
                    if (v instanceof GaussianBlurEffect) {
                        if (Integer.parseInt(Build.VERSION.SDK) < 17) {
                            l.removeViewAt(i);
                            continue;
                        }
                    }
                    v.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PhotoEffectView effectView = (PhotoEffectView) v;
                            // applyEffect runs on the UI thread; the task afterwards only copies
                            // outputAllocation into workBitmap and redraws.
                            effectView.applyEffect(renderScript, inputAllocation,
                                    outputAllocation);
                            (new ApplyEffectTask()).execute();
                        }
                    });

                }
                modeIcon.setImageResource(R.drawable.note_photoedit_effect);
                break;

            case FRAME:
                modeIcon.setImageResource(R.drawable.note_photoedit_frame);
                break;

            case CROP:
                ViewGroup cutbarLayout = (ViewGroup) LayoutInflater.from(this)
                        .inflate(R.layout.photoeditor_cutbar, scrollView, true);
                ViewGroup linearLayout = (ViewGroup) cutbarLayout.getChildAt(0);
                int count = linearLayout.getChildCount();
                for(int i=0; i<count; i++){
                    View child = linearLayout.getChildAt(i);
                    // The child's index becomes its tag, read back on tap to pick the entry in
                    // shapeTypes.
                    child.setTag(i);
                    child.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            int pos = ((Integer)v.getTag()).intValue();
                            if(sourcePreview.setShape(shapeTypes[pos])){
                                editing = true;
                                invalidateOptionsMenu();
                            }
                        }
                    });
                }
                modeIcon.setImageResource(R.drawable.note_photoedit_crop);
                break;

            default:
                break;
        }
        this.mode = target;

    }

    /**
     * A blocking spinner covers the copy out of the output allocation, which runs off the UI
     * thread; a new instance is made per tap, since an AsyncTask executes once.
     */
    private class ApplyEffectTask extends AsyncTask {

        private ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // The dialog is neither cancelable nor dismissed by outside touches, so nothing else
            // can be tapped until the copy ends.
            if (pd != null && !pd.isShowing()) {
                pd.show();
            } else if (pd == null) {
                pd = new ProgressDialog(PhotoEditorActivity.this);
                pd.setIndeterminate(true);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setCanceledOnTouchOutside(false);
                pd.setCancelable(false);
                pd.setMessage(getText(R.string.fih_notepad_wait_txt));
                pd.show();
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            outputAllocation.copyTo(workBitmap);
            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the UI thread, so the dialog and the ImageView can be touched
            // here.
            showResult((Boolean) result);
        }

        protected void showResult(Boolean succeed) {
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
            effectPreview.setImageBitmap(workBitmap);
            super.onPostExecute(succeed);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change delivered here ends the activity with no result set, dropping
        // unsaved edits.
        finish();
    }

}
