/*
 * Lets the user pick a paper background from a Gallery of thumbnails and position a text-sized
 * frame over it. The thumbnail at each position maps by the same index to a full background shown
 * in the preview image, which a two-finger pinch scales. The frame, sized from the width and
 * height extras, is dragged within the preview's bounds. Selection changes after the first are
 * debounced through a handler before the preview image changes. Set crops the screen area inside
 * the frame into a bitmap, hands it to the application through setPreview and returns RESULT_OK;
 * the home button returns RESULT_CANCELED.
 */
package com.melrolia.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import fih.android.widget.TextView;

public class TextboxSetBackgroundActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

    private static final int SHOW_PREVIEW = 1;

    /**
     * Created on the main thread, so it uses the main looper; SHOW_PREVIEW applies pendingPosition
     * only if it is a valid background index, then resets it to -1, meaning nothing pending.
     */
    private Handler handler = new Handler(){
        
        public void handleMessage(Message msg){
            switch(msg.what){
            case SHOW_PREVIEW:{
                if(preview != null)
                    if(pendingPosition >=0 && pendingPosition < backgroundResIds.length)
                        preview.setImageResource(backgroundResIds[pendingPosition]);
                pendingPosition = -1;
                break;
            }
            default:;
            }
        }
    };
    
    private Intent intent;
    private TextView effectPreview;
    private ImageView preview;
    private Gallery gallery;
    private PaperGalleryAdapter adapter;
    private Matrix matrix;
    /**
     * Touch point of the drag's ACTION_DOWN, in the frame's own coordinates.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Accumulated zoom factor applied to the preview, kept between 0.5 and 3.0.
     */
    private float scale = 1.0f;
    /**
     * Finger spacing at the last pinch step; each zoom rate is measured against it.
     */
    private float lastSpacing = 0;
    private NotesApplication app;
    /**
     * Window offsets filled in by updateWindowOffsets and used to turn view positions into
     * decor-view bitmap coordinates.
     */
    private int statusBarTop = 0;
    private int titleBarHeight = 0;
    private int pendingPosition = -1;
    private boolean firstSelection = true;
    private DisplayMetrics metrics;
    /**
     * Gallery thumbnails; index i pairs with backgroundResIds[i], and the gallery's count is this
     * array's length.
     */
    private static final Integer[] paperResIds = { R.drawable.edit_select_paper_00,
        R.drawable.edit_select_paper_01,
        R.drawable.edit_select_paper_02,
        R.drawable.edit_select_paper_03,
        R.drawable.edit_select_paper_04,
        R.drawable.edit_select_paper_05,
        R.drawable.edit_select_paper_06,
        R.drawable.edit_select_paper_07,
        R.drawable.edit_select_paper_08,
        R.drawable.edit_select_paper_16,
        R.drawable.edit_select_paper_13,
        R.drawable.edit_select_paper_14,
        R.drawable.template_drawing_01,
        R.drawable.template_drawing_02,
        R.drawable.edit_select_paper_15};
    
    /**
     * Full-size backgrounds for the preview, indexed by gallery position.
     */
    private static final Integer[] backgroundResIds = { R.drawable.bg_notebook_00,
        R.drawable.bg_notebook_01,
        R.drawable.bg_notebook_02,
        R.drawable.bg_notebook_03,
        R.drawable.bg_notebook_04,
        R.drawable.bg_notebook_05,
        R.drawable.bg_notebook_06,
        R.drawable.bg_notebook_07,
        R.drawable.bg_notebook_08,
        R.drawable.bg_meeting_01,
        R.drawable.bg_meeting_02,
        R.drawable.bg_meeting_03,
        R.drawable.bg_drawing_01,
        R.drawable.bg_drawing_02,
        R.drawable.bg_diary_01,
        R.drawable.bg_diary_02};
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.textboxbackground);
        app = (NotesApplication)getApplication();
        // Shows the up affordance, whose taps arrive as android.R.id.home in
        // onOptionsItemSelected.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        matrix = new Matrix();
        int previewWidth = 0;
        int previewHeight = 0;
        intent = getIntent();
        if(intent != null){
            // Frame size in pixels for the layout params below, 320 when an extra is absent;
            // without an intent both stay 0.
            previewWidth = intent.getIntExtra("width", 320);
            previewHeight = intent.getIntExtra("height", 320);
        }
        preview = (ImageView)findViewById(R.id.preview);
        // Touches on the preview zoom it and touches on the frame drag it; onTouch tells them
        // apart by view id.
        preview.setOnTouchListener(this);
        preview.setImageMatrix(matrix);
        effectPreview = (TextView)findViewById(R.id.effect_preview);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(previewWidth, previewHeight);
        params.gravity = Gravity.CENTER;
        effectPreview.setLayoutParams(params);
        effectPreview.setOnTouchListener(this);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        findViewById(R.id.set).setOnClickListener(this);
        gallery = (Gallery) findViewById(R.id.selectors);
        adapter = new PaperGalleryAdapter(this);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                // Positions at or past the end of backgroundResIds are clamped to its last index.
                if(position >= backgroundResIds.length)
                    position = backgroundResIds.length - 1;
                // The first selection, normally from setSelection(2) below, shows at once. Later
                // ones only record the position and restart a 300 ms timer, so fast scrolling
                // loads just the final image. For example, selecting 3 and then 4 within 100 ms
                // shows only background 4, about 300 ms after the second selection.
                if(firstSelection){
                    preview.setImageResource(backgroundResIds[position]);
                    firstSelection = false;
                    return;
                }
                pendingPosition = position;
                handler.removeMessages(SHOW_PREVIEW);
                handler.sendEmptyMessageDelayed(SHOW_PREVIEW, 300L);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                
            }});
        // Starts on index 2, so the first preview is the third background.
        gallery.setSelection(2);
    }
    
    private Bitmap capturePreview(){
        // Offsets must be current before the crop, since the frame's x and y are relative to its
        // parent while the bitmap covers the whole decor view.
        updateWindowOffsets();
        Bitmap bitmap = getDecorViewBitmap();
        int originalWidth = effectPreview.getWidth();
        int originalHeight = effectPreview.getHeight();
        float px = effectPreview.getX();
        float py = effectPreview.getY();
        // Crops one pixel inside each edge of the frame; for example a 320 by 320 frame at (40,
        // 100), with status bar top 24 and title bar 56, gives a 318 by 318 bitmap starting at
        // (41, 181).
        return Bitmap.createBitmap(bitmap, 
                (int)px + 1, 
                (int)py + statusBarTop + titleBarHeight + 1, 
                originalWidth - 2, originalHeight - 2);
    }
    
    private void updateWindowOffsets() {
        // The visible display frame's top is the status bar height, and the content view's top
        // minus that is the title bar height; for example content top 80 and status top 24 give
        // 56.
        Rect frame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            statusBarTop = frame.top;
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT)
                .getTop();
            titleBarHeight= contentViewTop - statusBarTop;
    }
    
    private Bitmap getDecorViewBitmap(){
        View dv = getWindow().getDecorView();
        // Enables and builds the drawing cache so the returned bitmap holds the current rendering
        // of the whole window; the view owns that bitmap, and capturePreview crops a region from
        // it.
        dv.setDrawingCacheEnabled(true);
        dv.buildDrawingCache();
        return dv.getDrawingCache(); 
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        case android.R.id.home:
            // Up returns RESULT_CANCELED with no preview stored.
            setResult(RESULT_CANCELED);
            finish();
            break;
        default:;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Supplies the thumbnail views; each item and its id are both just the position.
     */
    public class PaperGalleryAdapter extends BaseAdapter {
        private final Context context;
        
        public PaperGalleryAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return paperResIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image;
            // New views get the fixed wallpaper overlay and wrap-content size once; every bind,
            // recycled or not, sets the thumbnail for its position as the background.
            if(convertView == null){
                image = new ImageView(context);
                image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                image.setImageResource(R.drawable.note_select_wallpaper);
            }else{
                image = (ImageView)convertView;
            }
            image.setBackgroundResource(paperResIds[position]);
            return image;
        }
        
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.set:{
            // The result carries no data; the caller gets the bitmap from the application object.
            Bitmap bitmap = capturePreview();
            app.setPreview(bitmap);
            setResult(RESULT_OK);
            finish();
            break;
        }
        default:;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = false;
        switch(v.getId()){
        case R.id.preview:
            consumed = zoomPreview(v, event);
            break;
        case R.id.effect_preview:
            consumed = dragPreview(v, event);
            break;
        default:;
        }
        // Both handlers return true, which consumes ACTION_DOWN so the view keeps receiving the
        // gesture's later events.
        return consumed;
    }
    
    private boolean dragPreview(View v, MotionEvent event){
        // Event coordinates are relative to the frame, which moves with the finger, so the
        // difference from the ACTION_DOWN point is the motion since the last move; lastTouchX and
        // lastTouchY therefore need no update.
        float x = event.getX(0);
        float y = event.getY(0);
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:{
            lastTouchX = x;
            lastTouchY = y;
            break;
        }
        case MotionEvent.ACTION_MOVE:{
            float deltaX = x - lastTouchX;
            float deltaY = y - lastTouchY;
            int left = preview.getLeft();
            int right = preview.getRight();
            int top = preview.getTop();
            int bottom = preview.getBottom();
            int width = v.getWidth();
            int height = v.getHeight();
            float dx = v.getX() + deltaX;
            float dy = v.getY() + deltaY;
            // Keeps the frame inside the preview's layout bounds, which ignore its zoom; for
            // example with the preview's right edge at 720 and a frame width of 320, a target x of
            // 450 becomes 400.
            if(dx < left)
                dx = left;
            if((dx + width) > right)
                dx = right - width;
            if(dy < top)
                dy = top;
            if(dy > (bottom - height))
                dy = bottom - height;
            v.setX(dx);
            v.setY(dy);
            break;
        }
        }
        return true;
    }
    
    private boolean zoomPreview(View v, MotionEvent event){
        int count = event.getPointerCount();
        switch(event.getAction()){
        // Only two-finger moves scale. The ratio of new to last spacing is held to 0.9 through 1.1
        // per event, then multiplied into scale and held to 0.5 through 3.0. For example, spacing
        // going from 200 to 260 gives 1.3, cut to 1.1; with scale 2.9 that makes 3.19, cut to 3.0.
        case MotionEvent.ACTION_MOVE:{
            if(count == 2){
                float spacing = getFingerDistance(event);
                float rate = Math.min(spacing / lastSpacing, 1.1f);
                rate = Math.max(rate, 0.9f);
                rate *= scale;
                rate = Math.max(0.5f, rate);
                    rate = Math.min(3.0f, rate);
                    v.setScaleX(rate);
                    v.setScaleY(rate);
                    // Storing the spacing at each step makes the next ratio incremental rather
                    // than relative to the start of the gesture.
                    lastSpacing = spacing;
                    scale = rate;
            }
            break;
        }
        // getAction is unmasked, so this matches the second pointer going down; it sets the base
        // spacing for the pinch.
        case MotionEvent.ACTION_POINTER_2_DOWN:{
            lastSpacing = getFingerDistance(event);
            break;
        }
        }
        
        return true;
    }
    
    /**
     * Straight-line distance between pointers 0 and 1; callers reach it only when at least two
     * pointers are down.
     */
    private float getFingerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }
    
}
