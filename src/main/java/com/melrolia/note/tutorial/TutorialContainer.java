/*
 * A bare ViewGroup that stacks every child over its own full bounds and turns the back key into a
 * dismiss call on its tutorial.
 */
package com.melrolia.note.tutorial;

import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;

public class TutorialContainer extends ViewGroup {

    private BaseTutorial tutorial;

    public TutorialContainer(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each child receives the exact rectangle passed to this container, so children
            // overlap rather than being arranged.
            getChildAt(i).layout(l, t, r, b);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every back-key event calls dismiss whatever its action; because super.dispatchKeyEvent
        // is not called, no key event reaches the child views.
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
            tutorial.dismiss();
            break;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        for (int i = 0; i < getChildCount(); i++) {
            // Children get the container's own specs unchanged, and super.onMeasure then sets this
            // view's size from those specs.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTutorial(BaseTutorial tutorial) {
        this.tutorial = tutorial;
    }
}
