/*
 * Draws the draggable floating note button as a window overlay and turns its touches into taps,
 * drags and trash-can drops. Each gesture runs onTouchDown, onTouchMove and onTouchUp, which move
 * the window through the layoutParams object shared with FloatWindowManager and show or highlight
 * the trash can. A drag ends with either stopping QuickNoteService or animating back to an edge; a
 * tap animates toward the top right through the points array. When pendingCopy is set, a tap
 * instead saves the clipboard text from QuickNotePrefs after a two-second progress animation. The
 * handler runs every delayed step, including the 500 ms dim to 40% alpha that each new touch
 * cancels.
 */
package com.melrolia.quicknote;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrolia.note.R;
import com.melrolia.note.util.ToastUtil;

/**
 * Implementation of the floatbutton. This is a touch sensitive child view of
 * the float window manager. It detects taps and drags on the button and
 * informs the float window manager.
 * 
 */
public class FloatButtonView extends RelativeLayout {
    private static final String TAG = FloatButtonView.class.getSimpleName();

    /*
     * Models and controllers
     */
    private Context context;
    private WindowManager windowManager;

    private FloatWindowManager floatManager;
    /**
     * Same object FloatWindowManager passes in through setParams, so alpha and position written
     * here or by the manager all land in one set of window parameters; it must be set before the
     * first touch.
     */
    private WindowManager.LayoutParams layoutParams;

    private FloatWindowAnimator floatAnimator;
    /*
     * Views
     */
    public View floatLayout;
    public ImageView buttonIcon;
    public ImageView shareIcon;

    /**
     * Fixed size read from the inflated layout; FloatWindowManager copies it into the button
     * window's width and height.
     */
    public int width;
    public int height;

    public int statusBarTop;

    /**
     * Set by showCopyPrompt so the next tap saves the clipboard text instead of animating; cleared
     * by saveRunnable or resetRunnable.
     */
    public boolean pendingCopy = false;
    public boolean touchLocked = false;
    /**
     * True from startSave until saveRunnable finishes; it blocks a second save and keeps
     * showCopyPrompt from arming the reset timer.
     */
    public boolean saving = false;

    /*
     * Touch detection
     */
    private float downRawX;
    /**
     * Raw screen positions of the down event and the latest event, with the visible-frame top
     * subtracted from Y; their difference decides tap, drag and trash-can display.
     */
    private float downRawY;
    private float currentX;
    private float currentY;
    /**
     * Touch point inside the button, kept so the window corner stays at the same distance from the
     * finger while dragging.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private int trashThreshold;

    /**
     * Indices 0 and 1 hold the start point and 2 and 3 the target point handed to animateMove.
     */
    private float[] points = new float[4];

    public FloatButtonView(Context context, FloatWindowManager floatManager) {
        super(context);

        this.context = context;
        this.floatManager = floatManager;
        floatAnimator = new FloatWindowAnimator(this.floatManager);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater.from(context).inflate(R.layout.float_button, this);

        shareIcon = (ImageView) findViewById(R.id.share_icon);
        floatLayout = findViewById(R.id.float_button_layout);
        buttonIcon = (ImageView) findViewById(R.id.button_icon);

        width = floatLayout.getLayoutParams().width;
        height = floatLayout.getLayoutParams().height;
        trashThreshold = (int) dpToPx(60f);

        // A stored draft title or content shows the buffer icon from the start.
        if (!QuickNotePrefs.isBufferEmpty(context)) {
            Log.d(TAG, "Buffer is not empty");
            showBufferIcon();
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        cancelFadeOut();
        super.onDetachedFromWindow();
    }

    @Override
    /**
     * Repositions the float button for the new screen size when the config changes. 
     */
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration sizes are in dp, so they are converted to pixels first; newHeight / 2 puts
        // the button at mid-height on the new right edge.
        int newHeight = (int) floatAnimator.dpToPx(context, newConfig.screenHeightDp);
        int newWidth = (int) floatAnimator.dpToPx(context, newConfig.screenWidthDp);
        
        // With the note window open the button is not moved now; only the stored start and target
        // points are refreshed for the next animateMove.
        if (floatManager.isFloatWindowShowing()) {
            getTargetPoint();
            points[0] = newWidth;
            points[1] = newHeight / 2;
        } else {
            floatManager.setButtonPosition(newWidth, newHeight / 2);
            floatManager.updateFloatButton(context);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claims every touch for this layout so the child image views never take the gesture.
        return true;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            onTouchDown(event);
            break;
        case MotionEvent.ACTION_MOVE:
            onTouchMove(event);
            break;
        case MotionEvent.ACTION_UP:
            onTouchUp(event);
            break;
        // A cancelled gesture ends like a drag that missed the trash: back to an edge, dimmed
        // later, trash can removed.
        case MotionEvent.ACTION_CANCEL:
            floatAnimator.animateButtonToEdge(context);
            scheduleFadeOut();
            floatManager.dismissTrashCan(context);
            break;
        }
        // Returning true for the down event keeps the move and up events coming to this view.
        return true;
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // What 0 shows the save-success toast, 1 and 2 the failure toast; other codes are
            // ignored.
            case 0:
                ToastUtil.showToast(context, R.string.quick_note_save_successed);
                break;
            case 1:
            case 2:
                ToastUtil.showToast(context, R.string.quick_note_save_failed);
                break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Dims to 40% alpha, skipped if the manager has already removed the button.
     */
    private Runnable fadeRunnable = new Runnable() {
        public void run() {
            if (floatManager.isFloatButtonShowing()) {
                floatManager.setButtonAlpha(context, 0.4f);
            }
        }
    };

    public void playFlipAnimation() {
        // One full spin around the X axis in 300 ms; FloatWindowManager calls this 500 ms after
        // creating the button.
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(floatLayout, "rotationX", 0, 360).setDuration(300);
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator arg0) {
                float rotationX = (Float) arg0.getAnimatedValue();
                floatLayout.setRotationX(rotationX);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scheduleFadeOut();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    public void showCopyPrompt() {
        pendingCopy = true;
        floatManager.setButtonAlpha(context, 1.0f);
        buttonIcon.setImageResource(R.drawable.q_note_copy_to);
        // Restarts the three-second timer, so repeated prompts push the deadline back; during a
        // save the prompt waits for saveRunnable instead.
        handler.removeCallbacks(resetRunnable);
        if (!saving) {
            handler.postDelayed(resetRunnable, 3000);
        }
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void showIdleIcon() {
        buttonIcon.setImageResource(R.drawable.q_note_icn);
    }

    public void showBufferIcon() {
        buttonIcon.setImageResource(R.drawable.q_note_buffer_icn);
    }

    public void animateToEdge(Context context) {
        floatAnimator.animateMove(context, false, points);
    }

    public void hideShareIcon() {
        shareIcon.setVisibility(View.GONE);
    }
    
    public void scheduleFadeOut() {
        handler.postDelayed(fadeRunnable, 500);
    }

    public void cancelFadeOut() {
        handler.removeCallbacks(fadeRunnable);
    }

    private void onTouchDown(MotionEvent event) {
        layoutParams.alpha = 1.0f;
        windowManager.updateViewLayout(this, layoutParams);

        // Stops a queued dim so the button does not fade mid-gesture.
        cancelFadeOut();

        touchOffsetX = event.getX();
        touchOffsetY = event.getY();
        downRawX = event.getRawX();
        downRawY = event.getRawY() - getStatusBarHeight();
        // Current starts equal to the down point, so an up with no move in between always counts
        // as a tap.
        currentX = event.getRawX();
        currentY = event.getRawY() - getStatusBarHeight();
    }

    private void onTouchMove(MotionEvent event) {
        currentX = event.getRawX();
        currentY = event.getRawY() - getStatusBarHeight();

        cancelFadeOut();
        moveWindow();

        // The trash can appears only after more than 100 dp of travel on either axis, and starts
        // unhighlighted.
        if (hasMoved()) {
            if (!floatManager.isTrashCanShowing()) {
                floatManager.showTrashCan(context);
                floatManager.unhighlightTrashCan(context);
            }
        }

        // The highlight follows the finger in and out of the zone, but only while the can is
        // shown.
        if (isInTrashZone()) {
            if (floatManager.isTrashCanShowing()) {
                floatManager.highlightTrashCan(context);
            }
        }

        if (!isInTrashZone()) {
            if (floatManager.isTrashCanShowing()) {
                floatManager.unhighlightTrashCan(context);
            }
        }
    }

    private void onTouchUp(MotionEvent event) {
        if (isTap()) {
            handleRelease();
        } else {
            handleDragEnd();
        }
    }

    private void handleRelease() {
        // A tap during a copy prompt saves the clipboard; otherwise the button animates from its
        // current corner toward the top-right target.
        if (pendingCopy) {
            startSave();
        } else {
            cancelFadeOut();
            getInAndOutPoints();
            floatAnimator.animateMove(context, true, points);
        }
    }

    private void handleDragEnd() {
        // A drop in the zone before the 100 dp travel showed the can falls through to the edge
        // animation.
        if (isInTrashZone() && floatManager.isTrashCanShowing()) {
            context.stopService(new Intent(context, QuickNoteService.class));
        } else {
            floatAnimator.animateButtonToEdge(context);
            scheduleFadeOut();
        }
        floatManager.dismissTrashCan(context);
    }

    private void startSave() {
        Log.d(TAG, "save clip content into note");
        // The saving flag makes repeated taps during the progress animation do nothing.
        if (saving == false) {
            handler.removeCallbacks(resetRunnable);

            buttonIcon.setImageResource(R.drawable.quick_note_progress_cycle);
            ((AnimationDrawable) buttonIcon.getDrawable()).start();
            saving = true;
            // The save runs two seconds later, after the progress drawable has played.
            handler.postDelayed(saveRunnable, 2000);
        }
    }

    private Runnable saveRunnable = new Runnable() {
        public void run() {
            String defaultTitle = context.getResources().getString(
                    R.string.quick_note_default_title);
            String content = QuickNotePrefs.getClipboard(context);
            // Title is null and the default-title string goes in the last argument; the clipboard
            // text is null if nothing was stored.
            NoteSaver saver = new NoteSaver(context, null, content, defaultTitle);
            saver.save(handler);

            ((AnimationDrawable) buttonIcon.getDrawable()).stop();
            if (QuickNotePrefs.isBufferEmpty(context))
                buttonIcon.setImageResource(R.drawable.q_note_icn);
            else
                buttonIcon.setImageResource(R.drawable.q_note_buffer_icn);

            // Dims right away instead of after the usual 500 ms.
            handler.post(fadeRunnable);

            pendingCopy = false;
            saving = false;
        }
    };

    private Runnable resetRunnable = new Runnable() {
        public void run() {
            pendingCopy = false;
            // An unused prompt also discards the stored clipboard text, so a later tap cannot save
            // it.
            QuickNotePrefs.clearClipboard(context);
            buttonIcon.setImageResource(R.drawable.q_note_icn);
            if (floatManager.isFloatButtonShowing()) {
                floatManager.setButtonAlpha(context, 0.4f);
            }
        }
    };

    private boolean isTap() {
        float xdiff = Math.abs(downRawX - currentX);
        float ydiff = Math.abs(downRawY - currentY);
        // Within 5 px on both axes is a tap: down at (100, 200) and up at (103, 204) is a tap, up
        // at (106, 200) is a drag.
        return xdiff <= 5 && ydiff <= 5;
    }

    private boolean isInTrashZone() {
        int trashZoneTop = getStatusBarHeight() + trashThreshold;
        // Example: frame top 72 and a 180 px threshold (60 dp at density 3) make the zone every
        // currentY below 252.
        return currentY < trashZoneTop;
    }

    private boolean hasMoved() {
        // At density 2.0 this is 200 px, so the can waits until the finger is more than 200 px
        // from where it went down.
        float moveThreshold = floatAnimator.dpToPx(context, 100);
        float xdiff = Math.abs(downRawX - currentX);
        float ydiff = Math.abs(downRawY - currentY);

        return xdiff > moveThreshold || ydiff > moveThreshold;
    }

    private void moveWindow() {
        // Subtracting the offsets keeps the touched point under the finger: raw (500, 750) with
        // offset (20, 30) puts the window at (480, 720).
        int x = (int) (currentX - touchOffsetX);
        int y = (int) (currentY - touchOffsetY);

        layoutParams.x = x;
        layoutParams.y = y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    private int getStatusBarHeight() {
        Rect rectangle = new Rect();
        this.getWindowVisibleDisplayFrame(rectangle);
        statusBarTop = rectangle.top;

        return statusBarTop;
    }

    private float dpToPx(float dp) {
        DisplayMetrics metrics = new DisplayMetrics();
        floatManager.getWindowManager(context).getDefaultDisplay().getMetrics(metrics);

        // Example: 60 dp at density 2.75 gives 165 px.
        return (metrics.density * dp);
    }

    private void getInAndOutPoints() {
        getOriginalPoint();
        getTargetPoint();
    }

    private void getOriginalPoint() {
        float x = currentX - touchOffsetX;
        float y = currentY - touchOffsetY;

        points[0] = (int) x;
        points[1] = (int) y;
    }

    private void getTargetPoint() {
        // Target is 54 dp in from the screen's right edge and 29.5 dp down, truncated to whole
        // pixels.
        float x = floatManager.getScreenWidth(context) - dpToPx(54f);
        float y = dpToPx(29.5f);

        points[2] = (int) x;
        points[3] = (int) y;
    }
}
