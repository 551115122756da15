/*
 * Shows folders as rows of thumbnail, folder name and full path, built from a path list and a
 * thumbnail list that addItem grows together. The constructor adopts the caller's path list as it
 * is but starts the thumbnail list empty. getView reads both lists at the same position, so they
 * must stay the same length. Rows are recycled through a ViewHolder stored as each row's tag.
 */
package com.melrolia.note.collage.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.note.R;

import java.util.ArrayList;

public class FolderListAdapter extends BaseAdapter {
    private Context context;
	private ArrayList<String> paths = null;
	private ArrayList<Bitmap> bitmaps = null;
	
	/**
	 * folderPaths is kept as the same list, so addItem also grows the caller's list.
	 */
	public FolderListAdapter(Context c, ArrayList<String> folderPaths, ArrayList<String> folderNames){
		paths = folderPaths;
		bitmaps = new ArrayList<Bitmap>();
        context = c;
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is filled only for newly inflated rows; for recycled rows it is replaced
		// by the holder already stored in the tag.
		ViewHolder holder = new ViewHolder();

		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.
                    collage_folder_list, null);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.bmp);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.pathText = (TextView) convertView.findViewById(R.id.path);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		String path = paths.get(position);
		Bitmap bitmap = bitmaps.get(position);
		// The name is the text after the last slash, e.g. "/sdcard/DCIM/Camera" gives "Camera".
		// With no slash, lastIndexOf returns -1 and the whole path is used.
		String name = path.substring(path.lastIndexOf("/") + 1, path.length());
		
		// The path line is indented with a tab character.
		holder.pathText.setText("\t" + path);
		holder.nameText.setText(name);
		holder.thumbnail.setImageBitmap(bitmap);
		
		return convertView;
	}
	
	public void addItem(String path, Bitmap bitmap) {
		paths.add(path);
		bitmaps.add(bitmap);
	}

	/**
	 * Caches the three child views of one row layout so a recycled row needs no findViewById
	 * calls.
	 */
	public final class ViewHolder {
		public ImageView thumbnail;
        public TextView nameText;
        public TextView pathText;
	}
}
