// Stand-in for the vendor framework class fih.android.widget.TextView (not served by any registry):
// only what this app calls, written on top of Android's own TextView.
package fih.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class TextView extends android.widget.TextView {

    /** Editor action callback that hands over the vendor view. */
    public interface OnEditorActionListener {
        boolean onEditorAction(TextView v, int actionId, KeyEvent event);
    }

    /** The editor toolbar this field is linked to. */
    private View optionMenu;

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOptionMenu(View optionMenu) {
        this.optionMenu = optionMenu;
    }

    /** Scrolls so that the character at offset is visible. */
    public void scrollToOffset(int offset) {
        bringPointIntoView(offset);
    }

    public void setOnEditorActionListener(final OnEditorActionListener listener) {
        super.setOnEditorActionListener(listener == null ? null
                : new android.widget.TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(android.widget.TextView v, int actionId, KeyEvent event) {
                        return listener.onEditorAction(TextView.this, actionId, event);
                    }
                });
    }
}
