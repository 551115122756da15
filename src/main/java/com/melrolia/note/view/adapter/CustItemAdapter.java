/*
 * Feeds a spinner used as an action-bar menu from two parallel resource arrays: item_list_value
 * holds each row's label and item_list_attr holds a flag for each row. The closed spinner always
 * shows a single title row, either the text given to setTitle or a default string, whatever
 * position is selected. Open rows whose flag equals the disable_item integer are drawn with a
 * separate disabled layout and reported as not enabled, so they cannot be picked. getItemMenuId
 * maps a row index to the ACTIONBAR_MENU_ID constant with the same ordinal.
 */
package com.melrolia.note.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.melrolia.note.R;

public class CustItemAdapter extends BaseAdapter implements SpinnerAdapter {
    private final LayoutInflater mInflater;
    /**
     * Indexed by the same position as mItemsValue in getDropDownView and isEnabled, so it must be
     * at least as long as the label array.
     */
    private int[] mItemsAttr;
    private String[] mItemsValue;
    private String mTitle;
    private int mDisableItemValue;
    Context mContext;

    public CustItemAdapter(Context context){
        mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemsAttr = mContext.getResources().getIntArray(R.array.item_list_attr);
        mItemsValue = mContext.getResources().getStringArray(R.array.item_list_value);
        mDisableItemValue = mContext.getResources().getInteger(R.integer.disable_item);
    }

    @Override
    public int getCount() {
        // The row count follows the label array alone.
        return mItemsValue.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public String getItemName(int index){
        // An index past the end gives null instead of throwing.
        return (index < mItemsValue.length ? mItemsValue[index] : null);
    }

    public ACTIONBAR_MENU_ID getItemMenuId(int index){
        // The mapping is by ordinal: index 4 gives ACTIONBAR_SORTBY_DATE_DESC, and any index of 9
        // or more throws.
        return ACTIONBAR_MENU_ID.values()[index];
    }

    public enum ACTIONBAR_MENU_ID{
        ACTIONBAR_VIEWAS,
        ACTIONBAR_VIEWAS_LIST,
        ACTIONBAR_VIEWAS_GRID,
        ACTIONBAR_SORTBY,
        ACTIONBAR_SORTBY_DATE_DESC,
        ACTIONBAR_SORTBY_DATE_ASC,
        ACTIONBAR_SORTBY_TITLE_ASC,
        ACTIONBAR_SORTBY_TITLE_DESC,
        ACTIONBAR_SORTBY_USER
}

    public void setTitle(String str){
        mTitle = str;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v;
        final TextView tv;

        v = mInflater.inflate(R.layout.cust_actionbar_title, null);
        tv = (TextView) v.findViewById(R.id.item_title);
        // A null or empty title falls back to the default spinner title.
        if (!TextUtils.isEmpty(mTitle)) {
            tv.setText(mTitle);
        } else {
            tv.setText(R.string.fih_note_spinner_title);
        }
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final View v;
        final TextView tv;
        if (mItemsAttr[position] != mDisableItemValue) {
            v = mInflater.inflate(R.layout.cust_actionbar_layout_enable, null);
            tv = (TextView) v.findViewById(R.id.title_enable);
        } else {
            v = mInflater.inflate(R.layout.cust_actionbar_layout_disable, null);
            tv = (TextView) v.findViewById(R.id.title_disable);
        }
        tv.setText(mItemsValue[position]);
        return v;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, which is how flagged rows
        // become unselectable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return (mItemsAttr[position] == mDisableItemValue ? false : super
                .isEnabled(position));

    }

}
