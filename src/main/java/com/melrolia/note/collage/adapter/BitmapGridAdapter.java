/*
 * Fills a grid of equal-size image cells from a list of bitmaps that grows through addBitmap,
 * while the path list handed to the constructor is kept alongside it. The cell count comes from
 * the bitmaps, not the paths. getItem therefore returns the path at the same index only once a
 * bitmap has been added there.
 */
package com.melrolia.note.collage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class BitmapGridAdapter extends BaseAdapter {
    Context context;
	ArrayList<Bitmap> bitmaps;
    ArrayList<String> paths;
    
    int columnWidth;

    public BitmapGridAdapter(Context c, ArrayList<String> imagePaths){
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        // Four columns with 4 px gaps: three gaps (12 px) are taken off the screen width and the
        // rest is split in four. For example, 1080 px gives (1080 - 12) / 4 = 267.
        columnWidth = (dm.widthPixels - 4*3)/4;
        context = c;
        paths = imagePaths;
        bitmaps = new ArrayList<Bitmap>();
    }

	@Override
	public int getCount() {
		return bitmaps.size();
	}
	
	public int getPathCount() {
		return paths.size();
	}
	
	public ArrayList<String> getPaths() {
		return paths;
	}

	@Override
	public Object getItem(int position) {
        String path = "";
        // Positions with no bitmap yet yield an empty string rather than a path.
        if(position < bitmaps.size()){
            path = paths.get(position);
        }
        return path;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = null;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            view = new ImageView(context);
            // Each cell is 6 px narrower than its column and as tall as the column is wide, so
            // every bitmap is stretched by FIT_XY into that box.
            view.setLayoutParams(new AbsListView.LayoutParams(columnWidth - 6, columnWidth));
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_XY);

        } else {
            view = (ImageView) convertView;
        }

        view.setImageBitmap(bitmaps.get(position));
        return view;
	}
	
	/**
	 * The path argument is not stored. getItem pairs bitmaps with paths by index alone, so bitmaps
	 * must be added in the same order as the constructor's path list.
	 */
	public void addBitmap(String path, Bitmap bitmap) {
		bitmaps.add(bitmap);
	}

}
