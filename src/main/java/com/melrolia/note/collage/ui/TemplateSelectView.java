/*
 * Shows four template buttons: three layouts for the picture count given at construction and a
 * fourth showing the free-layout image. A click reports that button's position, 0 to 3, to the
 * registered listener. setSelected only changes the highlight, so the caller decides which button
 * is marked selected.
 */
package com.melrolia.note.collage.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class TemplateSelectView extends LinearLayout implements View.OnClickListener {

    private ImageView optionLeft, optionCenter, optionCenterRight, optionRight;
    private TemplateChangeListener listener;
    private int count;
    /**
     * One row per picture count from 2 to 6, at row count - 2, with three layout images per row.
     */
    private int[][] templateIds = {{R.drawable.collage_template_image_2_01,
            R.drawable.collage_template_image_2_02, R.drawable.collage_template_image_2_03
    }, {R.drawable.collage_template_image_3_01, R.drawable.collage_template_image_3_02,
            R.drawable.collage_template_image_3_03
    }, {R.drawable.collage_template_image_4_01, R.drawable.collage_template_image_4_02,
            R.drawable.collage_template_image_4_03
    }, {R.drawable.collage_template_image_5_01, R.drawable.collage_template_image_5_02,
            R.drawable.collage_template_image_5_03
    }, {R.drawable.collage_template_image_6_01, R.drawable.collage_template_image_6_02,
            R.drawable.collage_template_image_6_03
    }

    };

    /**
     * Receives the clicked position, 0 to 3, where 3 is the free-layout button.
     */
    public interface TemplateChangeListener {
        public void onTemplateSelected(int index);
    }

    public TemplateSelectView(Context context, int count) {
        super(context);
        this.count = count;
        initViews(context);
    }

    private void updateIcons() {
        Log.d("nsjnsjloglll", ">>>>.count" + this.count);
        // A count outside 2 to 6 matches no case, so the buttons keep whatever images the inflated
        // layout gives them. For example, count 4 uses row templateIds[2].
        switch (this.count) {
            case 2:
                optionLeft.setImageResource(templateIds[0][0]);
                optionCenter.setImageResource(templateIds[0][1]);
                optionCenterRight.setImageResource(templateIds[0][2]);
                optionRight.setImageResource(R.drawable.collage_template_image_free);
                break;
            case 3:
                optionLeft.setImageResource(templateIds[1][0]);
                optionCenter.setImageResource(templateIds[1][1]);
                optionCenterRight.setImageResource(templateIds[1][2]);
                optionRight.setImageResource(R.drawable.collage_template_image_free);
                break;
            case 4:
                optionLeft.setImageResource(templateIds[2][0]);
                optionCenter.setImageResource(templateIds[2][1]);
                optionCenterRight.setImageResource(templateIds[2][2]);
                optionRight.setImageResource(R.drawable.collage_template_image_free);
                break;
            case 5:
                optionLeft.setImageResource(templateIds[3][0]);
                optionCenter.setImageResource(templateIds[3][1]);
                optionCenterRight.setImageResource(templateIds[3][2]);
                optionRight.setImageResource(R.drawable.collage_template_image_free);
                break;
            case 6:
                optionLeft.setImageResource(templateIds[4][0]);
                optionCenter.setImageResource(templateIds[4][1]);
                optionCenterRight.setImageResource(templateIds[4][2]);
                optionRight.setImageResource(R.drawable.collage_template_image_free);
                break;

            default:
                break;
        }
    }

    private void initViews(Context context) {
        // The layout is inflated straight into this view, so the findViewById calls below search
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.collage_template_select_layout, this,
                true);
        // Positions map to views as follows: left is 0, center is 1, center_right is 2 and right
        // is 3, matching onClick and setSelected.
        optionLeft = (ImageView) findViewById(R.id.text_align_left_expand);
        optionCenter = (ImageView) findViewById(R.id.text_align_center_expand);
        optionRight = (ImageView) findViewById(R.id.text_align_right_expand);
        optionCenterRight = (ImageView) findViewById(R.id.text_align_center_right_expand);
        // Must run after the four views are found, since it sets their images.
        updateIcons();
        optionLeft.setOnClickListener(this);
        optionCenter.setOnClickListener(this);
        optionCenterRight.setOnClickListener(this);
        optionRight.setOnClickListener(this);
    }

    /**
     * Only one listener is kept; passing null makes clicks do nothing.
     */
    public void setOnChangeListener(TemplateChangeListener listener) {
        this.listener = listener;
    }

    public void setSelected(int index) {
        // The index is clamped to 0 to 3, so -1 selects the first button and 7 the last. Exactly
        // one button is then selected.
        index = index < 0 ? 0 : (index > 3 ? 3 : index);

        switch (index) {
            case 0:
                optionLeft.setSelected(true);
                optionCenter.setSelected(false);
                optionCenterRight.setSelected(false);
                optionRight.setSelected(false);
                break;
            case 1:
                optionLeft.setSelected(false);
                optionCenter.setSelected(true);
                optionCenterRight.setSelected(false);
                optionRight.setSelected(false);
                break;
            case 2:
                optionLeft.setSelected(false);
                optionCenter.setSelected(false);
                optionCenterRight.setSelected(true);
                optionRight.setSelected(false);
                break;
            case 3:
                optionLeft.setSelected(false);
                optionCenter.setSelected(false);
                optionCenterRight.setSelected(false);
                optionRight.setSelected(true);
                break;
            default:
                optionLeft.setSelected(false);
                optionCenter.setSelected(false);
                optionCenterRight.setSelected(false);
                optionRight.setSelected(false);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each button's view id is turned into its position before the listener is called.
        switch (id) {
            case R.id.text_align_right_expand:
                if (listener != null) {
                    listener.onTemplateSelected(3);
                }
                break;
            case R.id.text_align_center_expand:
                if (listener != null) {
                    listener.onTemplateSelected(1);
                }
                break;
            case R.id.text_align_left_expand:
                if (listener != null) {
                    listener.onTemplateSelected(0);
                }
                break;

            case R.id.text_align_center_right_expand:
                if (listener != null) {
                    listener.onTemplateSelected(2);
                }
                break;
            default:
                break;
        }
    }
}
