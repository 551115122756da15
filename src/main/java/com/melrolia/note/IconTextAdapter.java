/*
 * Adapter for icon-and-label rows inflated from the dialog_item layout, where each item is an int
 * array whose element 0 is a drawable resource and element 1 a string resource.
 */
package com.melrolia.note;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class IconTextAdapter extends ArrayAdapter<int[]>{
    
    public IconTextAdapter(Context context) {
        super(context, 0);
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_item, parent, false);
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView text = (TextView) convertView.findViewById(R.id.text);
        // Each item needs at least two elements; recycled rows are rebound in place.
        icon.setImageResource(getItem(position)[0]);
        text.setText(getItem(position)[1]);
        return convertView;
    }
}
