package com.melrolia.note.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.melrolia.note.R;

/**
 * Search scope spinner of SearchActivity: search by title, or in all text. Labels come from
 * search_option, in MenuAction order.
 */
public class MenuAdapter extends BaseAdapter implements SpinnerAdapter {

    public enum MenuAction {
        ACTIONBAR_SORTBY_TITLE, ACTIONBAR_SORTBY_ALL
    }

    private final LayoutInflater mInflater;
    private String[] mTitles;

    public MenuAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mTitles = context.getResources().getStringArray(R.array.search_option);
    }

    public MenuAction getMenuAction(int position) {
        return MenuAction.values()[position];
    }

    @Override
    public int getCount() {
        return MenuAction.values().length;
    }

    @Override
    public Object getItem(int position) {
        return position < mTitles.length ? mTitles[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindTitle(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindTitle(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindTitle(int position, View convertView, ViewGroup parent, int layout) {
        if (convertView == null) {
            convertView = mInflater.inflate(layout, parent, false);
        }
        ((TextView) convertView).setText((CharSequence) getItem(position));
        return convertView;
    }
}
