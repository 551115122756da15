/*
 * Lists the text sizes from the text_size string array in a ListView and reports a tapped size,
 * parsed as an int, to a SizeChangeListener. The adapter marks the row at mCurrentPosition as
 * selected. setSelectedSize moves that position to the matching or nearest listed size and
 * refreshes the list, and getPosition exposes it. A tap updates the position but does not refresh
 * the list itself.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.note.R;

public class TextSizeChooseView extends LinearLayout implements AdapterView.OnItemClickListener{

    private ListView mListView;
    private TextSizeAdapter mAdapter;

    private SizeChangeListener mListener;

    /**
     * Size labels from resources; onItemClick and setSelectedSize both parse them as decimal
     * integers.
     */
    private String[] res;

    /**
     * Index into res of the row shown as selected, starting at the first entry.
     */
    private int mCurrentPosition = 0;

    public TextSizeChooseView(Context context) {
        super(context);

        init();
    }

    public TextSizeChooseView(Context context, AttributeSet attr) {
        super(context, attr);

        init();
    }

    public TextSizeChooseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }


    private void init() {

        res = getResources().getStringArray(R.array.text_size);

        // Sets MATCH_PARENT both ways before the layout is inflated into this view.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.textsizechoose, this, true);

        mListView = (ListView)findViewById(R.id.textsize);
        mAdapter = new TextSizeAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // A negative position is treated as the first row.
        if (position < 0) {
            position = 0;
        }

        mCurrentPosition = position;
        if (mListener != null) {
            // The listener gets the parsed size, not the position: tapping a row labelled 18
            // reports 18.
            mListener.onChange(Integer.valueOf(res[position]));
        }
    }

    public interface SizeChangeListener {
        public abstract void onChange(int size);
    }

    public void setSizeChangeListener(SizeChangeListener listener) {
        mListener = listener;
    }

    private class TextSizeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return res == null ? 0 : res.length;
        }

        @Override
        public Object getItem(int i) {
            return res == null ? null : res[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;
            TextSizeChooseView.ViewHolder viewHolder;

            // A row is inflated only when no recycled view is offered; recycled rows reuse the
            // holder in their tag.
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.textsizeview, null);

                viewHolder = new TextSizeChooseView.ViewHolder();
                viewHolder.mIcon = (TextView) view
                        .findViewById(R.id.textview);
                viewHolder.mLayout = (LinearLayout) view.findViewById(R.id.linearlayout);

                view.setTag(viewHolder);

            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.mIcon.setText(res[i]);
            // The selected state is set on every bind, so a recycled row never keeps the highlight
            // of the row it showed before.
            if(i == mCurrentPosition) {
                viewHolder.mIcon.setSelected(true);
            } else {
                viewHolder.mIcon.setSelected(false);
            }

            return view;
        }

    }

    // Selects the exact size if listed, otherwise the closest one.
    public void setSelectedSize(int selectSize) {
        // With no sizes there is nothing to select, and the position stays as it was.
        if(res == null || res.length == 0) return;
        boolean found = false;
        // Starting at Integer.MAX_VALUE means any numeric entry can be chosen. For example,
        // selectSize 14 with sizes 10, 20, 30 gives differences 4, 6, 16 and picks 10.
        int diffSize = Integer.MAX_VALUE;
        // Stays at the current position if no entry parses as a number.
        int pos = mCurrentPosition;
        for(int i = 0; i < res.length; i ++) {
            // Entries that do not parse are skipped by the empty catch and can never be chosen.
            try {
                int size = Integer.valueOf(res[i]);
                // An exact match is selected at once and ends the scan.
                if(size == selectSize) {
                    found = true;
                    mCurrentPosition = i;
                    if(mAdapter != null) mAdapter.notifyDataSetChanged();
                    break;
                } else {
                    int tempDiff = Math.abs(size - selectSize);
                    // Strict less-than keeps the earlier entry on a tie: 15 with sizes 10 and 20
                    // picks 10.
                    if(tempDiff < diffSize) {
                        diffSize = tempDiff;
                        pos = i;
                    }
                }

            } catch (NumberFormatException e) {

            }
        }
        // Reached only without an exact match; the nearest numeric entry becomes selected.
        if(!found) {
            mCurrentPosition = pos;
            if(mAdapter != null) mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the row index, not the size; res holds the size at that index.
     */
    public int getPosition() {
        return mCurrentPosition;
    }

    private class ViewHolder {
        TextView mIcon;
        LinearLayout mLayout;
    }

}
