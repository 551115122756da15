/*
 * A vertical panel that lets the user pick a color from a fixed grid of swatches or from a free
 * color picker, with a section that slides out and back through the up and down buttons. Grid
 * swatch taps go to the OnColorChosenListener set through setItemClick, always with index -1.
 * Picks from the free picker go to the OnColorClickListener set through setColor. The style value
 * decides which swatches the grid shows: with style 16 the grid starts at the first table entry,
 * otherwise it skips it.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class ColorPickerView extends LinearLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    public interface OnColorClickListener {
        void onColorClick(int color);
    }

    public interface OnColorChosenListener {
        void onColorChosen(int index, int color);
    }

    /**
     * Swatch table; the grid shows one entry fewer than its length, leaving out the last entry
     * when style is 16 and the first entry otherwise.
     */
    private static final int[] colors = {0x00000000, 0xff000000, 0xff3e3e3e, 0xff6e6e6e, 0xff9a9a9a,
            0xffcecece, 0xffe4e4e4, 0xffffffff, 0xffff00b4, 0xffae00ff,
            0xff1200ff ,0xff00e300 ,0xfff6ff00 ,0xffffa200 ,0xffff3000};

    private GridView grid;
    private ImageView upButton;
    private LinearLayout colorPick;
    /**
     * Only the value 16 changes behaviour; it is read by the adapter each time a swatch is bound.
     */
    private int style = 32;
    private LinearLayout bellow;
    private OnColorChosenListener colorSelectedListener;
    private ColorFreePickerView freePicker;
    private Context context;
    private ColorAdapter adapter;
    private OnColorClickListener colorClickListener;
    private ImageView downButton;
    private LinearLayout animLayout;

    public ColorPickerView(Context context, AttributeSet attrs, int style) {
        // defStyle is passed as 0; the style parameter here is this view's own palette mode, not
        // an Android style attribute.
        super(context, attrs,0);
        this.context = context;
        this.style = style;


        initViews();
    }

    private void initViews() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.color_picker_grid, this, true);
        colorPick = (LinearLayout)findViewById(R.id.color_pick);
        grid = (GridView) findViewById(R.id.grid);
        upButton = (ImageView)findViewById(R.id.up);
        bellow = (LinearLayout)findViewById(R.id.bellow);
        downButton=(ImageView)findViewById(R.id.down);
        animLayout=(LinearLayout)findViewById(R.id.anmilayout);
        downButton.setOnClickListener(this);
        upButton.setOnClickListener(this);

        freePicker=(ColorFreePickerView)findViewById(R.id.colorpick);
        if(colorPick.getVisibility()==View.GONE){
            colorPick.setVisibility(View.VISIBLE);
        }
        
        freePicker.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        freePicker.setColorClick(new ColorFreePickerView.ColorPickListener() {
            @Override
            public void onColorPicked(int color) {
                // Picks from the free picker are ignored until setColor has been called.
                if (ColorPickerView.this.colorClickListener != null) {
                    ColorPickerView.this.colorClickListener.onColorClick(color);
                }
            }
        });
        // The adapter is built inside this view's constructor, before setItemClick can have been
        // called.
        adapter = new ColorAdapter(colors, getContext(), 0);
        grid.setAdapter(adapter);

    }

    public void setItemClick(OnColorChosenListener listener) {
        this.colorSelectedListener = listener;
    }
    
    public void setColor(OnColorClickListener listener){
        colorClickListener = listener;
    }

    private class ColorAdapter extends BaseAdapter {

        /**
         * Reports a default color with index -1 when a chosen listener is already set: the first
         * table entry for style 16, the second otherwise.
         */
        public ColorAdapter(int[] colors, Context paramContext, int paramColor) {
            if (colorSelectedListener != null) {
                // Default color depends on style
                int color = (style == 16) ? colors[0] : colors[1];
                colorSelectedListener.onColorChosen(-1, color);
            }
        }

        @Override
        public int getCount() {
            // One entry of the array is always left out
            return (colors == null) ? 0 : colors.length - 1;
        }

        /*
         * Outside highlight style, offset the position by 1 to skip over the
         * first entry of the array.
         * 
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            // Example: outside style 16, position 0 yields colors[1] and the last position, 13,
            // yields colors[14].
            position = (style == 16) ? position : position + 1;
            return (colors == null) ? null : colors[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * Outside highlight style, offset the position by 1 to skip over the
         * first entry of the array.
         * 
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int index;
            ColorViewHolder holder;
            // A new swatch is inflated only when the grid offers no recycled view; a recycled view
            // already carries its holder as its tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.color_view, null);
                holder = new ColorViewHolder();
                holder.colorView = (ColorView)convertView.findViewById(R.id.color_item);
                convertView.setTag(holder);
            } else {
                holder = (ColorViewHolder)convertView.getTag();
            }

            position = (style == 16) ? position : position + 1;
            holder.colorView.setParam(colors[position]);
            // The shifted position is copied into a final local so the click listener below
            // reports the color this cell actually shows.
            index = position;
            // A new listener replaces the old one on every bind, so a recycled view never reports
            // the color of the cell it showed before.
            holder.colorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (colorSelectedListener != null) {
                        colorSelectedListener.onColorChosen(-1, colors[index]);
                    }
                }
            });
            return convertView;
        }
    }

    private class ColorViewHolder {
        ColorView colorView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up:
                // The section slides out first and is hidden only when the animation ends; the
                // down button then appears so the section can be reopened.
                Animation animation = AnimationUtils.loadAnimation(context,R.anim.up_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        animLayout.setVisibility(View.GONE);
                        downButton.setVisibility(View.VISIBLE);
                    }
                });
                bellow.startAnimation(animation);
                break;
            case R.id.down:
                // Reverse order on the way back: the section is made visible before the slide-in
                // animation is attached, so the animation can be seen.
                animLayout.setVisibility(View.VISIBLE);
                downButton.setVisibility(View.GONE);
                Animation animation1 = AnimationUtils.loadAnimation(context,R.anim.down_in);
                bellow.setAnimation(animation1);
                break;
        }
    }

    /**
     * The grid picks up the new value only when it next binds its swatches; the adapter's default
     * color report is not sent again.
     */
    public void setStyle(int Style){
        style=Style;
    }
}
