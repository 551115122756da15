/*
 * Animates the floating quick-note button and window through ObjectAnimators whose update
 * listeners apply each value to view alpha, view scale or the manager's button coordinates.
 * animateMove slides the button between two screen points. On arrival it either runs animateSwitch
 * to open the window or asks the manager to fade the button. animateSwitch cross-fades the float
 * button with the window's ok button and scales the window; when closing it reverses the order and
 * then notifies a handler. animateButtonToEdge snaps the button horizontally to the nearer screen
 * side, and the class keeps no state beyond the manager passed in.
 */
package com.melrolia.quicknote;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;

public class FloatWindowAnimator {

    private static final String TAG = FloatWindowAnimator.class.getSimpleName();
    private FloatWindowManager manager;

    public FloatWindowAnimator(FloatWindowManager manager) {
        this.manager = manager;
    }

    /**
     * Pixels equal dp times the display density, so 16 dp at density 2.0 gives 32.
     */
    public float dpToPx(Context context, float dp) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        manager.getWindowManager(context).getDefaultDisplay().getMetrics(displaymetrics);

        return (dp * displaymetrics.density);
    }

    /**
     * Animates from start to end: start < end (0 to 1) opens the window and the reverse closes it.
     * The handler is used only when closing, so a null handler is acceptable only for an opening
     * call like the one animateMove makes.
     */
    public void animateSwitch(final Handler handler, final float start, final float end) {
        final FloatButtonView button = manager.getFloatButton();
        final FloatWindowView window = manager.getFloatWindow();
        // The button fade takes 100 ms at a constant rate, and the window transition below takes
        // 160 ms.
        ObjectAnimator contractButton = ObjectAnimator.ofFloat(button.floatLayout, "button", start, end);
        contractButton.setDuration(100);

        ObjectAnimator transition = ObjectAnimator.ofFloat(window.rootView, "window", start, end);
        transition.setDuration(160);

        contractButton.setInterpolator(new LinearInterpolator());
        // Opening accelerates into full size. Closing uses AnticipateInterpolator, which first
        // pushes the value slightly past start, so the scale briefly exceeds 1 before shrinking.
        if (start < end)
            transition.setInterpolator(new AccelerateInterpolator());
        else
            transition.setInterpolator(new AnticipateInterpolator());

        contractButton.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Cross-fade: at value 0.25 the ok button is 25% opaque and the float button 75%.
                float value = (Float) animation.getAnimatedValue();
                window.okButton.setAlpha(value);
                button.floatLayout.setAlpha(1 - value);
            }
        });

        transition.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                window.rootView.setAlpha(value);
                window.rootView.setScaleX(value);
                window.rootView.setScaleY(value);
            }
        });

        contractButton.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Moves the window's pivot to the ok button's on-screen position once the fade
                // finishes; when opening, that is just before the window scale begins.
                int[] location = new int[2];
                window.okButton.getLocationOnScreen(location);
                window.rootView.setPivotX(location[0]);
                window.rootView.setPivotY(location[1]);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Opening fades the button first and then grows the window; closing shrinks the window
        // first and then brings the button back.
        AnimatorSet animatorSet = new AnimatorSet();
        if (start < end)
            animatorSet.play(contractButton).before(transition);
        else
            animatorSet.play(transition).before(contractButton);

        animatorSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Only a closing run (start > end) reports completion, with message what 292.
                if (start > end) {
                    handler.sendEmptyMessage(292);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.start();

    }

    /**
     * values holds two points: (values[0], values[1]) and (values[2], values[3]). Showing the
     * window moves the button from the first point to the second, and hiding moves it back.
     */
    public void animateMove(final Context context, final boolean showWindow, float[] values) {
        if (showWindow) {
            Log.i(TAG, "Show window anim，In：(" + values[0] + "," + values[1] + ")" + ", Out：(" + values[2] + "," + values[3] + ")");
        } else {
            Log.i(TAG, "show button anim，In：(" + values[2] + "," + values[3] + ")" + ", Out：(" + values[0] + "," + values[1] + ")");
        }

        final FloatButtonView button = manager.getFloatButton();
        ObjectAnimator xAnimator;
        ObjectAnimator yAnimator;

        if (showWindow) {
            // The window is shown before the slide, ahead of the fade-in that animateSwitch runs
            // at the end.
            manager.showFloatWindow(context);
            xAnimator = ObjectAnimator.ofFloat(button.floatLayout, "xMove", values[0], values[2]).setDuration(320);
            yAnimator = ObjectAnimator.ofFloat(button.floatLayout, "yMove", values[1], values[3]).setDuration(320);
        } else {
            xAnimator = ObjectAnimator.ofFloat(button.floatLayout, "xMove", values[2], values[0]).setDuration(320);
            yAnimator = ObjectAnimator.ofFloat(button.floatLayout, "yMove", values[3], values[1]).setDuration(320);
        }
        AnimatorSet animatorSet = new AnimatorSet();
        // Both 320 ms axes share one accelerate-decelerate curve, so the button travels in a
        // straight line.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(xAnimator, yAnimator);
        animatorSet.start();

        // This listener is registered after start() and still gets the end callback, because the
        // run finishes on a later frame.
        animatorSet.addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (showWindow) {
                    // A null handler is fine here because 0 < 1 means opening, which never
                    // messages the handler.
                    animateSwitch(null, 0, 1f);

                    // A saved draft is restored only when the buffer has content and the phone is
                    // not off hook.
                    if (!QuickNotePrefs.isBufferEmpty(context) && !QuickNoteSettings.isPhoneOffHook(context)) {
                        manager.getFloatWindow().restoreDraft();
                    }
                } else {
                    manager.scheduleFloatButtonFade();
                }
            }
        });

        xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Each axis pushes its own update, so the button layout is refreshed twice per
                // frame.
                manager.setButtonX((int) value);
                manager.updateFloatButton(context);
            }
        });

        yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                manager.setButtonY((int) value);
                manager.updateFloatButton(context);
            }
        });
    }

    /**
     * Animates only x; y is left where it is.
     */
    public void animateButtonToEdge(final Context context) {
        int[] values = new int[2];
        final FloatButtonView button = manager.getFloatButton();
        button.floatLayout.getLocationOnScreen(values);
        int startValue = values[0];
        Log.d(TAG, "buttonGoEdgeAnimRun x = " + startValue);
        int screenWidth = manager.getScreenWidth(context);
        Log.d(TAG, "screenWidth = " + screenWidth);
        int targetValue = 0;
        // The screen midpoint decides the edge: on a 1080-wide screen, x = 600 goes to 1080, x =
        // 300 goes to 0, and exactly 540 goes right.
        if (startValue >= manager.getScreenWidth(context) / 2) {
            targetValue = manager.getScreenWidth(context);
        }

        ObjectAnimator moveButton = ObjectAnimator.ofFloat(button.floatLayout, "move", startValue, targetValue);
        moveButton.setDuration(240);
        moveButton.setInterpolator(new AccelerateInterpolator());

        moveButton.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        moveButton.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                manager.setButtonX((int) value);
                manager.updateFloatButton(context);
            }
        });

        moveButton.start();
    }
}
