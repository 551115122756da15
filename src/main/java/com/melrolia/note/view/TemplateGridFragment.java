/*
 * Fragment showing one page of a template grid. It reads the page index, image and text resource
 * id arrays, selected template, directory id and line count from its arguments. It hands them to a
 * grid adapter together with the host activity's handler.
 */
package com.melrolia.note.view;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.melrolia.note.R;
import com.melrolia.note.TemplateSelectActivity;
import com.melrolia.note.view.adapter.TemplateGridAdapter;

public class TemplateGridFragment extends Fragment {
	private Handler handler;
	private TemplateGridAdapter adapter;
	private int position =0;
	private int[] textIds;
	private int[] imageIds;
	private int template =-1;
	private long dirId = -1;
	private int lineCount;
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a TemplateSelectActivity; any other activity makes this cast throw
		// ClassCastException.
		TemplateSelectActivity act = (TemplateSelectActivity) activity;
		this.handler = act.getHandler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments at all these fall back to page 0, null arrays, template -1, directory
		// -1 and line count 0. A bundle that only lacks a key yields 0 from getInt and getLong
		// instead.
		position = (getArguments() != null) ?  getArguments().getInt("position") : 0;
		imageIds = (getArguments() != null) ? getArguments().getIntArray("imageIds") : null;
		textIds = (getArguments() != null) ? getArguments().getIntArray("textIds") : null;
		template =  (getArguments() != null) ?  getArguments().getInt("template"):-1;
		dirId = (getArguments() != null) ? getArguments().getLong("dir"):-1;
		lineCount = (getArguments() != null) ? getArguments().getInt("lineCount"):0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_template, container, false);
		// The adapter's start index is the page times the items per page, chosen by line count: 3
		// for one line, 6 for two, 9 for any other value including 0. Page 2 with two lines starts
		// at 12.
		if(lineCount == 1){
			adapter = new TemplateGridAdapter(getActivity(),handler,imageIds,textIds,position*3,template,dirId,lineCount);
		}else if(lineCount == 2){
			adapter = new TemplateGridAdapter(getActivity(),handler,imageIds,textIds,position*6,template,dirId,lineCount);
		}else{
			adapter = new TemplateGridAdapter(getActivity(),handler,imageIds,textIds,position*9,template,dirId,lineCount);
		}
		 
		GridView gridView = (GridView) v;
		gridView.setAdapter(adapter);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}
	
	public void updateTemplates(int[] newImageIds, int[] newTextIds, int template){
        // Before onCreateView has made the adapter, the call is dropped entirely, including the
        // stored fields.
        if(adapter!=null){
        	this.imageIds = newImageIds;
        	this.textIds = newTextIds;
        	this.template = template;
            adapter.datasetChange(newImageIds, newTextIds,template);
            adapter.notifyDataSetChanged();
        }		
	}
}
