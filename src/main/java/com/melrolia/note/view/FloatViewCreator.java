package com.melrolia.note.view;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public class FloatViewCreator implements com.melrolia.note.view.DragSortListView.i {

	// the list whose items are dragged
	private ListView listView;	
	
	// background color for floating View
	private int backgroundColor = 0xff000000;
	
	// snapshot of the dragged item
	private Bitmap dragBitmap;
	
	// the floating View, reused between drags
	private ImageView floatView;
	
	public FloatViewCreator(ListView listView) {
		this.listView = listView;
	}
	
	// setters
	
	/**
	 * This simple color setter should only be used when the background color of all
	 * items is the same.
	 * 
	 * @param color background color of the floating View
	 */
	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	@Override
	public View c(int position) {
		// get the child at this position
		View v = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
		
		// Null when the row is not on screen, so no float view is made.
		if (v == null) {
			return null;
		}
		
		// set its pressed state to false
		v.setPressed(false);
		
		// first, create the bitmap
		v.setDrawingCacheEnabled(true);
		// Copied before the drawing cache is disabled, because disabling it releases the cached
		// bitmap.
		dragBitmap = Bitmap.createBitmap(v.getDrawingCache());
		v.setDrawingCacheEnabled(false);

		if (floatView == null)
			floatView = new ImageView(listView.getContext());

		floatView.setBackgroundColor(backgroundColor);
		floatView.setPadding(0, 0, 0, 0);
		floatView.setImageBitmap(dragBitmap);

		// The float view takes the row's exact size.
		floatView.setLayoutParams(new ViewGroup.LayoutParams(v.getWidth(),
				v.getHeight()));
		
		return floatView;
	}
	
	@Override
	public void a(View view, Point currentFloatPoint, Point currentTouchPoint) {
	}

	@Override
	public void a(View view) {
		((ImageView) view).setImageDrawable(null);
		dragBitmap.recycle();
		dragBitmap = null;
	}

}
