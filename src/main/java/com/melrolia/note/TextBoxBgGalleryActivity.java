/*
 * Lets the user place a text-box-sized frame over an image and capture what lies under it as a
 * background. The image named by the "URI" extra is decoded into an ImageView that a two-finger
 * pinch scales. One-finger drags move the preview frame within the image view's bounds. On OK the
 * whole window is rendered to a bitmap and the frame's area is cut out. The result goes to the
 * application through setPreview, and the activity finishes with RESULT_OK.
 */
package com.melrolia.note;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrolia.note.util.ToastUtil;

import fih.android.widget.TextView;

import java.io.IOException;

public class TextBoxBgGalleryActivity extends BaseNoteActivity implements View.OnTouchListener {

    private ImageView baseImage;
    private TextView previewView;
    private ActionBar actionBar;
    /**
     * Display size, used by centerImage as the screen bounds.
     */
    DisplayMetrics displayMetrics;
    private Matrix imageMatrix;
    private Bitmap bitmap;
    /**
     * Quarter turns applied by centerImage; rotation only happens when this value is not a
     * multiple of 4.
     */
    private int quarterTurns = 0;
    /**
     * Touch point of the last ACTION_DOWN on the preview, in the preview's own coordinates.
     */
    private float lastTouchX;
    private float lastTouchY;
    private NotesApplication app;

    /**
     * Current view scale, kept within 0.5 to 3 by zoomImage; lastFingerDistance holds the pointer
     * spacing from the previous pinch event.
     */
    private float scale = 1;
    private float lastFingerDistance = 0;

    /**
     * Filled by measureWindowOffsets: the top of the visible frame and the content view's distance
     * below it. Both stay 0 until OK is chosen.
     */
    private int windowTop = 0;
    private int contentOffset = 0;

    /**
     * Maps the bitmap's bounds through imageMatrix and posts a translation. An axis smaller than
     * the screen is centered; otherwise a gap at the near edge is closed. For example, a 1000 px
     * tall image with top 0 on a 1920 px screen, with windowTop 0, moves down (1920 - 1000) / 2 =
     * 460 px.
     */
    protected void centerImage(boolean horizontal, boolean vertical) {
        Matrix m = new Matrix();
        m.set(imageMatrix);
        // With no bitmap, the matrix is left untouched.
        if (bitmap != null) {
            RectF rect = new RectF(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            m.mapRect(rect);

            float height = rect.height();
            float width = rect.width();

            float deltaX = 0, deltaY = 0;

            if (vertical) {
                int screenHeight = displayMetrics.heightPixels;
                if (height < screenHeight) {
                    deltaY = (screenHeight - height - windowTop) / 2 - rect.top;
                } else if (rect.top > 0) {
                    deltaY = -rect.top;
                } else if (rect.bottom < screenHeight) {
                    deltaY = baseImage.getHeight() - rect.bottom;
                }
            }

            if (horizontal) {
                int screenWidth = displayMetrics.widthPixels;
                if (width < screenWidth) {
                    deltaX = (screenWidth - width) / 2 - rect.left;
                } else if (rect.left > 0) {
                    deltaX = -rect.left;
                } else if (rect.right > screenWidth) {
                    deltaX = (screenWidth - width) / 2 - rect.left;
                }
            }

            imageMatrix.postTranslate(deltaX, deltaY);

            // Rotation about the view's center is added after the centering translation, and only
            // when quarterTurns is not a multiple of 4.
            boolean isPortrait = quarterTurns % 4 == 0;
            boolean normal = !isPortrait;
            if(normal == true){
                imageMatrix.postRotate(-90 * (quarterTurns % 4) , baseImage.getWidth() / 2, baseImage.getHeight() / 2);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        return true;
    }

    /**
     * A null URI leaves the view as it is, since setBitmap ignores null. An undecodable or
     * zero-sized image shows a toast, and any exception is printed, so no failure reaches the
     * caller.
     */
    private void loadImage(Uri imageUri) {
        if (imageUri == null) {
            setBitmap(null);
            return;
        } else {
            ContentResolver resolver = getContentResolver();
            ParcelFileDescriptor pfd = null;
            try {
                pfd = resolver.openFileDescriptor(imageUri, "r");
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferQualityOverSpeed = false;
                options.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
                if (bitmap == null || bitmap.getWidth() < 1 || bitmap.getHeight() < 1) {
                    ToastUtil.showToast(TextBoxBgGalleryActivity.this, R.string.image_is_invalid);
                } else {
                    setBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Once opened, the descriptor is closed on every path.
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Null is ignored, so the previous bitmap and drawable stay in place.
     */
    public void setBitmap(Bitmap newBitmap) {
        if (newBitmap != null) {
            bitmap = newBitmap;
            BitmapDrawable drawable = new BitmapDrawable(getResources(), newBitmap);
            baseImage.setImageDrawable(drawable);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.map_ok:
                // The crop reads the screen as it is drawn now, so it includes the current zoom
                // and frame position.
                Bitmap bitmap = cropPreviewFromScreen();
                app.setPreview(bitmap);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.map_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case android.R.id.home:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * windowTop is the top of the visible display frame, and contentOffset is how far below that
     * the content view starts. cropPreviewFromScreen adds both to turn the preview's y into
     * decor-view pixels.
     */
    private void measureWindowOffsets() {
        Rect r = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        windowTop = r.top;
        View contentView = window.findViewById(Window.ID_ANDROID_CONTENT);
        contentOffset = contentView.getTop() - windowTop;
    }

    /**
     * Renders the decor view into its drawing cache and returns that bitmap, so the capture
     * includes the action bar and every overlay.
     */
    private Bitmap captureWindow() {
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    private Bitmap cropPreviewFromScreen() {
        measureWindowOffsets();
        Bitmap screenBitmap = captureWindow();
        int width = previewView.getWidth();
        int height = previewView.getHeight();
        float left = previewView.getX();
        float top = previewView.getY();
        // Cuts out the preview's rectangle, inset by 2 px. For example, a 320 x 320 preview at x
        // 100, y 200, with windowTop 50 and contentOffset 100, yields a 318 x 318 crop starting at
        // (102, 352).
        Bitmap clipFromScreen = Bitmap.createBitmap(screenBitmap, (int) (left + 2),
                (int) (top + windowTop + contentOffset + 2), width - 2, height - 2);
        return clipFromScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_textbox_gallery_bg);
        app = (NotesApplication) getApplication();
        baseImage = (ImageView) findViewById(R.id.base_image);
        baseImage.setOnTouchListener(this);
        imageMatrix = new Matrix();
        displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The "URI" extra is read as a String and parsed before decoding.
        Uri uri = Uri.parse((String) bundle.get("URI"));
        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        loadImage(uri);
        // Centering runs before any window measurement, so windowTop is still 0 here.
        centerImage(true, true);
        baseImage.setImageMatrix(imageMatrix);

        previewView = (TextView) findViewById(R.id.textbox_preview);

        int width = 0, height = 0;
        if (intent != null) {
            // Without an intent both sizes stay 0; missing extras default to 320 px.
            width = intent.getIntExtra("width", 320);
            height = intent.getIntExtra("height", 320);
        }
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
        // The frame starts centered over the image.
        p.gravity = Gravity.CENTER;
        previewView.setLayoutParams(p);
        previewView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean ret = false;
        // The image and the frame share this listener and are told apart by view id; an event on
        // any other view is not consumed.
        switch (view.getId()) {
            case R.id.base_image:
                ret = zoomImage(view, event);
                break;
            case R.id.textbox_preview:
                ret = dragPreview(view, event);
                break;
        }
        return ret;
    }

    /**
     * The delta is taken from the ACTION_DOWN point, and lastTouch is not updated on moves,
     * because event coordinates are relative to the moving view: once the view has moved, the
     * finger is again near that original point.
     */
    private boolean dragPreview(View view, MotionEvent event) {
        float ex = event.getX(0);
        float ey = event.getY(0);

        int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = ex;
                lastTouchY = ey;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float deltaX = ex - lastTouchX;
                float deltaY = ey - lastTouchY;
                int baseImageLeft = baseImage.getLeft();
                int baseImageRight = baseImage.getRight();
                int baseImageTop = baseImage.getTop();
                int baseImageBottom = baseImage.getBottom();

                float viewWidth = view.getWidth();
                float viewHeight = view.getHeight();
                float left = view.getX() + deltaX;
                float top = view.getY() + deltaY;

                // Clamps against the image view's layout edges, which ignore its pinch scale, so
                // the frame stays inside the unscaled bounds.
                if (left < baseImageLeft) {
                    left = baseImageLeft;
                }
                if (left + viewWidth > baseImageRight) {
                    left = baseImageRight - viewWidth;
                }

                if (top < baseImageTop) {
                    top = baseImageTop;
                }
                if (top > baseImageBottom - viewHeight) {
                    top = baseImageBottom - viewHeight;
                }

                view.setX(left);
                view.setY(top);

                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * A second finger going down stores the starting spacing. Each two-finger move scales by the
     * spacing ratio, limited to 0.9–1.1 per event, with the total limited to 0.5–3. For example,
     * scale 2.9 with ratio 1.2 becomes 2.9 × 1.1 = 3.19, capped at 3.
     */
    private boolean zoomImage(View view, MotionEvent event) {
        int eventcount = event.getPointerCount();
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                if (eventcount == 2) {
                    float distance = fingerSpacing(event);
                    float scaleChange = distance / lastFingerDistance;
                    
                    float limitChange = Math.max(Math.min(scaleChange, 1.1f), 0.9f);
                    float newScale = scale * limitChange;
                    float limitNewScale = Math.max(0.5f, newScale);
                    limitNewScale = Math.min(3f, limitNewScale);
                    // Scaling the view rather than imageMatrix zooms around the view's pivot.
                    view.setScaleX(limitNewScale);
                    view.setScaleY(limitNewScale);
                    // Storing the new spacing makes the next ratio relative to this event, not to
                    // the start of the pinch.
                    lastFingerDistance = distance;
                    scale = limitNewScale;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                lastFingerDistance = fingerSpacing(event);
                break;
            }
            default:
                // do nothing
                break;
        }
        return true;
    }

    /**
     * Euclidean distance between pointers 0 and 1; both callers only invoke it when a second
     * pointer is present.
     */
    private float fingerSpacing(MotionEvent event) {
        float part1 = event.getX(0) - event.getX(1);
        float part2 = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(part1 * part1 + part2 * part2);
    }

}
