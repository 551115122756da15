/*
 * A relative layout inflated from the trash can layout that shows one of two icons, white or red,
 * switching by hiding the other. The constructor gets the window manager, inflates the layout into
 * itself and records the trash_can child's declared height in a static field that all instances
 * share. setParams only stores layout parameters for a caller to use with that window manager.
 */
package com.melrolia.quicknote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melrolia.note.R;

public class TrashCanView extends RelativeLayout {
    private ImageView trashIcon;
    private ImageView trashIconRed;
    public static int trashCanHeight;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;

    public TrashCanView(Context context) {
        super(context);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater
                .from(context).inflate(R.layout.trash_can, this);
        View layoutTrashCan = findViewById(R.id.trash_can);
        // Static, so each new instance overwrites it. It is the height declared in the layout
        // params, not a measured one.
        trashCanHeight = layoutTrashCan.getLayoutParams().height;
        trashIcon = (ImageView) findViewById(R.id.trash_can_icon);
        trashIconRed = (ImageView) findViewById(R.id.trash_can_icon_red);
    }

    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public void setTrashCanRed(Context context) {
        // The two icons swap visibility, so only one of them is shown at a time.
        trashIcon.setVisibility(View.GONE);
        trashIconRed.setVisibility(View.VISIBLE);
    }

    public void setTrashCanWhite(Context context) {
        trashIcon.setVisibility(View.VISIBLE);
        trashIconRed.setVisibility(View.GONE);
    }
}
