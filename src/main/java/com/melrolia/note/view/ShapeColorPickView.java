/*
 * Shows a fixed palette of fourteen opaque colours in a grid and reports a tapped colour to a
 * registered OnColorItemClickListener. Taps are caught by a click listener set on each cell's
 * ColorView in the adapter, not by the grid's item click callback. The id passed to the listener
 * is -1 in every call. reset reports the first palette colour through the same listener.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.melrolia.note.R;

public class ShapeColorPickView extends LinearLayout implements
        AdapterView.OnItemClickListener {

    /**
     * The array order is the grid order: adapter position n shows mColors[n].
     */
    private static final int[] mColors = new int[] { 0xff000000, //Black

    0xff3e3e3e,
    0xff6e6e6e,
    0xff9a9a9a,
    0xffcecece,
    0xffe4e4e4,
    0xffffffff, //White

    0xffff00b4,
    0xffae00ff,
    0xff1200ff,
    0xff00e300,
    0xfff6ff00,
    0xffffa200,
    0xffff3000,

    };


    private ColorPickerAdapter mAdapter;

    private GridView mGridView;

    private OnColorItemClickListener mClick;

    /**
     * Kept for the adapter, which gets its inflater service from this context.
     */
    private Context mContext;

    public ShapeColorPickView(final Context context) {
        this(context, null);
    }

    public ShapeColorPickView(final Context context, final AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.shape_colorview,
                this, true);

        mGridView = (GridView) findViewById(R.id.color_grid);
        // The adapter reads mColors and mClick from the enclosing view, not from its constructor
        // arguments. mClick is still null here because setItemClick can only run after
        // construction, so no callback fires during init.
        mAdapter = new ColorPickerAdapter(mColors, getContext(), 0);
        mGridView.setAdapter(mAdapter);
    }

    /**
     * Reports the first colour with id -1, just as a tap on that cell would; nothing happens when
     * no listener is set.
     */
    public void reset() {
        if (mClick != null) {
            mClick.onItemClick(-1, mColors[0]);
        }
    }

    public interface OnColorItemClickListener {
        public abstract void onItemClick(int id, int color);
    }

    public void setItemClick(final OnColorItemClickListener click) {
        mClick = click;
    }

    /**
     * init never registers this as the grid's item click listener, so taps reach the caller
     * through the per-cell listeners set in getView.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
    }

    private class ColorPickerAdapter extends BaseAdapter {

        public ColorPickerAdapter(final int[] resource, final Context context,
                final int high) {

            if (mClick != null) {
                mClick.onItemClick(-1, mColors[0]);
            }
        }

        @Override
        public int getCount() {
            return mColors == null ? 0 : mColors.length;
        }

        @Override
        public Object getItem(final int position) {
            return mColors == null ? null : mColors[position];
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, final View convertView,
                final ViewGroup parent) {

            View view;
            ViewHolder viewHolder;

            // A recycled cell reuses the holder stored in its tag, which avoids another inflate
            // and findViewById.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.color_view, null);

                viewHolder = new ViewHolder();
                viewHolder.mIcon = (ColorView) view
                        .findViewById(R.id.color_item);

                view.setTag(viewHolder);

            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            // The click listener is replaced on every bind, so a recycled cell reports the colour
            // of its current position, not the one it was first built for.
            viewHolder.mIcon.setParam(mColors[position]);
            viewHolder.mIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mClick != null) {
                        mClick.onItemClick(-1, mColors[position]);
                    }
                }
            });

            return view;
        }
    }

    private class ViewHolder {
        ColorView mIcon;
    }

}
