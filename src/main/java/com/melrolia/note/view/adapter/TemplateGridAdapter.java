/*
 * Shows one page of template styles in a grid: each cell pairs an image and a label taken from two
 * parallel resource-id arrays, starting mStartIndex entries into them. getCount caps the page at 3
 * cells on small screens and at mPageSize otherwise. Tapping a cell's image builds an ACTION_EDIT
 * intent for NoteViewEditorActivity carrying the template, the absolute style index and, when one
 * is set, the folder id. With a handler the intent is posted as message 1024; without one, the
 * adapter starts the activity itself and finishes the hosting Activity.
 */
package com.melrolia.note.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;

public class TemplateGridAdapter extends BaseAdapter {

	private int [] mTextIds;
	private int [] mImageIds;
        private int mStartIndex = 0;
        private int mTemplate = -1;
        /**
         * -1 means no folder, and the folder_id extra is then left out.
         */
        private long mDirId = -1;
        private boolean mIsSmallScreen = false;
        /**
         * The first constructor keeps 6; the fragment constructor replaces it.
         */
        private int mPageSize = 6;
        private Handler mHandler;
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	public TemplateGridAdapter(Context context,int [] imageIds,int [] textIds ,int startIndex, int template, long dir, boolean isSmallScreen){
            mContext = context;
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mImageIds = imageIds;
            mTextIds = textIds;
            mStartIndex = startIndex;
            mTemplate = template;
            mDirId = dir;
            mIsSmallScreen = isSmallScreen;
	}

	/** TemplateGridFragment's pages: lineCount rows of 3 (0 counts as 3); a tap goes to the handler as 1024. */
	public TemplateGridAdapter(Activity context, Handler handler, int [] imageIds, int [] textIds, int startIndex, int template, long dir, int lineCount){
            this(context, imageIds, textIds, startIndex, template, dir, lineCount == 1);
            // lineCount 1 also turns on the small-screen cap of 3, lineCount 2 gives 6 cells and
            // any other value gives 9.
            mPageSize = lineCount == 2 ? 6 : 9;
            mHandler = handler;
	}
	
	/**
	 * Replaces only the arrays and the template; the start index, folder and page size stay as
	 * they were, and observers are not notified from here.
	 */
	public void datasetChange(int [] imageIds, int [] textIds, int template){
	    mTemplate = template;
            mImageIds = imageIds;
            mTextIds = textIds;
	}
	
	@Override
	public int getCount() {
            // Example: 10 images with mStartIndex 3 leaves 7 items, capped at 6 (9 on the
            // fragment's pages with lineCount 0), or at 3 on a small screen.
            int templateCount = mImageIds.length -  mStartIndex;
            if(mIsSmallScreen){
                if(templateCount>3){
                    templateCount = 3;            
                }
            }else{
                if (templateCount>mPageSize){
                    templateCount = mPageSize;
                } 
            }                
            return templateCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView==null){
			convertView = mInflater.inflate(R.layout.template_style_item, null, false);
		}
		
		// Example: with mStartIndex 6, position 2 gives index 8, which picks both resources and
		// becomes the STYLE extra.
		final int index = position+mStartIndex;

		ImageView imageView = (ImageView)convertView.findViewById(R.id.image);
		imageView.setImageResource(mImageIds[index]);

		TextView textView = (TextView)convertView.findViewById(R.id.text);
		textView.setText(mTextIds[index]);

		// The listener is set again on every bind, so a recycled view always carries the index of
		// its current cell.
		imageView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("TEMPLATE",mTemplate);
				intent.putExtra("STYLE", index);
				if(mDirId!=-1){
				    intent.putExtra("folder_id", mDirId);
				}
				intent.setAction(Intent.ACTION_EDIT);
				intent.setClass(mContext, NoteViewEditorActivity.class);
				if(mHandler!=null){
				    mHandler.obtainMessage(1024, intent).sendToTarget();
				    return;
				}
				// This path casts the context to Activity in order to finish it, so an adapter
				// without a handler needs an Activity context.
				mContext.startActivity(intent);
				((Activity)mContext).finish();
			}
		});
		
		return convertView;
	}

}
