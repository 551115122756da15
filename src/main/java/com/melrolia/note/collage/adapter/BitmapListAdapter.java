/*
 * Lists bitmaps, starting with the one passed to the constructor, and draws each as a
 * DeletableBitmapView built from that bitmap. addBitmap and removeBitmap change the list but do
 * not notify the adapter's observers themselves.
 */
package com.melrolia.note.collage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melrolia.note.collage.ui.DeletableBitmapView;

import java.util.ArrayList;

public class BitmapListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Bitmap> bitmaps;
    
    public BitmapListAdapter(Context c, Bitmap bitmap){
        context = c;
        bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bitmap);
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeletableBitmapView view = null;

        // A recycled cell is reused only while it still shows this position's bitmap.
        if(convertView == null || convertView.getTag() != bitmaps.get(position)){
            view = new DeletableBitmapView(context, bitmaps.get(position));
            // The tag holds the bitmap object itself, and the check above compares it by
            // reference. A recycled cell is therefore reused only when it was built for the very
            // same bitmap.
            view.setTag(bitmaps.get(position));
        }else{
            view = (DeletableBitmapView) convertView;
        }

        return view;
    }

    public void addBitmap(Bitmap bitmap) {
        bitmaps.add(bitmap);
    }
    
    /**
     * Removal is by position, so every later bitmap shifts down one index.
     */
    public void removeBitmap(int index) {
        bitmaps.remove(index);
    }
}
