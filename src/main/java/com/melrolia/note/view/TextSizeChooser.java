/*
 * Vertical list of text sizes loaded from a string array resource, where tapping a row reports
 * that entry as an integer and stores its index. setSelectedSize moves the stored index to the
 * matching or nearest numeric entry. The inner adapter highlights the row whose index equals it.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.note.R;

public class TextSizeChooser extends LinearLayout implements AdapterView.OnItemClickListener{
	/**
	 * Index into sizes of the current choice, shared by the click handler, setSelectedSize and the
	 * adapter's highlighting.
	 */
	private int position=0;
	private String[] sizes;
	private OnSizeChangeListener sizeChangeListener;
	private TextSizeAdapter adapter;
	private ListView listView;
	
	public interface OnSizeChangeListener {
		public void onSizeChanged(int size);
	}
	
	public TextSizeChooser(Context context) {
		super(context);
		initViews();
	}
	
	private void initViews() {
		sizes = getResources().getStringArray(R.array.text_size);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);		
		LayoutInflater.from(getContext()).inflate(R.layout.textsizechoose, this, true);
		listView = (ListView) findViewById(R.id.textsize);
		adapter = new TextSizeAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
		// A negative row is treated as row 0. The entry is parsed without a guard, so a
		// non-numeric entry throws NumberFormatException here.
		int pos = row<0?0:row;
		position = pos;
		if (sizeChangeListener != null) {
			sizeChangeListener.onSizeChanged(Integer.valueOf(sizes[pos]));
		}
	}

	public void setSizeChangeListener(OnSizeChangeListener listener) {
		this.sizeChangeListener = listener;
	}
	
	
	public int getPosition() {
		return position;
	}

	/**
	 * Selects the entry equal to textSize, or else the nearest one. Entries that are not numbers
	 * are skipped.
	 */
	public void setSelectedSize(int textSize) {
		if (sizes == null || sizes.length == 0) {
			return;	
		}
		
		int defaultPosition = this.position;
		// Starting at Integer.MAX_VALUE means any numeric entry can be chosen. If no entry is a
		// number, the current position stays.
		int minDistance = Integer.MAX_VALUE;
		boolean exactly = false;
		for(int i=0;i<sizes.length; i++){			
			try {
				int size = Integer.valueOf(sizes[i]);
				if (size == textSize) { 
					exactly = true;
					this.position = i;
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// The first exact match wins and ends the scan at once.
					break;
				} else { 
					final int dis = Math.abs(size - textSize);
					// Strict less-than keeps the earliest of equally distant entries. With sizes
					// 12, 16, 20 and textSize 14, both 12 and 16 are 2 away, so index 0 is kept;
					// textSize 17 gives distances 5, 1, 3 and picks index 1.
					if (dis < minDistance) { 
						defaultPosition = i;
						minDistance = dis;
					}
				}
				
			} catch (NumberFormatException e) {
			}
				
		}
		 
		if (!exactly) {
			this.position = defaultPosition;
			if (adapter != null) {
				// The adapter is refreshed so the highlighted row follows the new position.
				adapter.notifyDataSetChanged();
			}			
		}
		
	}

	private class TextSizeAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return sizes == null?0:sizes.length;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getView index sizes directly, so rows must lie within 0 to getCount() -
			// 1.
			return sizes == null?null:sizes[position];		
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int row, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (null == convertView) {
				LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Rows are inflated without a parent and then reused through the ViewHolder tag,
				// so only the label text and its selected state change per row.
				convertView = inflater.inflate(R.layout.textsizeview,null);
				viewHolder = new ViewHolder();
				viewHolder.label = (TextView)convertView.findViewById(R.id.textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.label.setText(sizes[row]);
			// position here is the chooser's selected index, not the row being drawn.
			if (row==position) { 
				viewHolder.label.setSelected(true);
			} else {
				viewHolder.label.setSelected(false);
			} 
			return convertView;
		}

		
	}
	private class ViewHolder{
		TextView label;
	}
	
	
}
