/*
 * Lets the user pick a note background from a horizontal Gallery of thumbnails and returns the
 * chosen drawable to the caller. The adapter draws PAPER_THUMBNAILS, while selection positions
 * index BACKGROUNDS, so the two arrays are matched by position. The first selection updates the
 * large preview at once. Later selections are delayed through a Handler message, so fast scrolling
 * loads only the final image. The set button finishes with RESULT_OK and the extras type and res;
 * Up finishes with RESULT_CANCELED.
 */
package com.melrolia.note;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class BackgroundSelectActivity extends Activity implements View.OnClickListener {

    /**
     * Thumbnail for gallery position i; its length is the adapter count, so it bounds every
     * position the gallery can report.
     */
    private static final Integer[] PAPER_THUMBNAILS = {
            R.drawable.edit_select_paper_00, R.drawable.edit_select_paper_01,
            R.drawable.edit_select_paper_02, R.drawable.edit_select_paper_03,
            R.drawable.edit_select_paper_04, R.drawable.edit_select_paper_05,
            R.drawable.edit_select_paper_06, R.drawable.edit_select_paper_07,
            R.drawable.edit_select_paper_08, R.drawable.edit_select_paper_16,
            R.drawable.edit_select_paper_13, R.drawable.edit_select_paper_14,
            R.drawable.template_drawing_01, R.drawable.template_drawing_02,
            R.drawable.edit_select_paper_15,
    };
    /**
     * Full-size background for position i, and the drawable id returned as res. It holds 16
     * entries against 15 thumbnails, and positions are clamped to its last index before use.
     */
    private static final Integer[] BACKGROUNDS = {
            R.drawable.bg_notebook_00, R.drawable.bg_notebook_01,
            R.drawable.bg_notebook_02, R.drawable.bg_notebook_03,
            R.drawable.bg_notebook_04, R.drawable.bg_notebook_05,
            R.drawable.bg_notebook_06, R.drawable.bg_notebook_07,
            R.drawable.bg_notebook_08, R.drawable.bg_meeting_01,
            R.drawable.bg_meeting_02, R.drawable.bg_meeting_03,
            R.drawable.bg_drawing_01, R.drawable.bg_drawing_02,
            R.drawable.bg_diary_01, R.drawable.bg_diary_02,
    };

    // Updates the preview once the selection has settled
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Message 1 is the delayed preview update; pendingPosition holds the index captured
            // when it was queued.
            switch (msg.what) {
                case 1:
                    // The bounds check also rejects the -1 reset value, so a message arriving with
                    // nothing pending changes nothing.
                    if ((null != preview) && 0 <= pendingPosition && pendingPosition < BACKGROUNDS.length) {
                        preview.setImageResource(BACKGROUNDS[pendingPosition]);
                    }
                    // Back to -1, meaning no update is waiting.
                    pendingPosition = -1;
                    break;
                default:
                    break;
            }
        }

    };
    private Gallery gallery;
    private ImageView preview;
    /**
     * -1 means no preview update is waiting; onItemSelected sets it and the handler consumes it.
     */
    private int pendingPosition = -1;
    /**
     * Lets the first selection, the one from setSelection(2) in onCreate, show its preview without
     * the 300 ms delay.
     */
    private boolean firstSelection = true;
    private BackgroundAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.background_selector);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        preview = (ImageView) findViewById(R.id.preview);

        findViewById(R.id.set).setOnClickListener(this);
        gallery = (Gallery) findViewById(R.id.selectors);
        adapter = new BackgroundAdapter(this);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A position past the end of BACKGROUNDS uses its last entry instead of throwing.
                if (position >= BACKGROUNDS.length) {
                    position = BACKGROUNDS.length - 1;
                }
                if (firstSelection) {
                    preview.setImageResource(BACKGROUNDS[position]);
                    firstSelection = false;
                } else {
                    pendingPosition = position;
                    // Removing any queued message before sending a new one restarts the 300 ms
                    // wait. For example, selections at 0, 100 and 250 ms produce a single update
                    // at 550 ms, showing the last position.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 300);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // This initial selection reaches onItemSelected while firstSelection is still true, so its
        // preview shows immediately.
        gallery.setSelection(2);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up counts as a cancel, and no result extras are returned.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set:
                Intent ret = new Intent();
                ret.putExtra("type", 1);
                // Reads the gallery's current position, not pendingPosition, so the result is
                // right even if the delayed preview has not fired yet; type is always 1 on this
                // path.
                ret.putExtra("res", BACKGROUNDS[gallery.getSelectedItemPosition()]);
                setResult(RESULT_OK, ret);
                finish();
                break;
        }
    }

    /**
     * Adapter whose items and ids are just their positions. Each view is an ImageView that shows
     * the thumbnail as its background, with a fixed overlay image on top.
     */
    public class BackgroundAdapter extends BaseAdapter {
        /** The parent context */
        private final Context context;

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return PAPER_THUMBNAILS.length;
        }


        /**
         * Constructor
         */
        public BackgroundAdapter(Context c) {
            context = c;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return position;
        }


        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }


        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i;
            // A new view gets its layout, scale type and overlay image once; a recycled view
            // already has them, so only the background is changed below.
            if (null == convertView) {
                i = new ImageView(context);

                i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                i.setImageResource(R.drawable.note_select_wallpaper);
            } else {
                i = (ImageView) convertView;
            }
            // Set on every call, new or recycled, because a recycled view still shows the
            // thumbnail of its previous position.
            i.setBackgroundResource(PAPER_THUMBNAILS[position]);
            return i;
        }
    }
}
