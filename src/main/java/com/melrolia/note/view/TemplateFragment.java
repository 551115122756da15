/*
 * Shows one page of a paged template grid. newInstance packs the page number, the image and text
 * resource id arrays, the chosen template, a directory id and a small-screen flag into the
 * arguments. onCreate reads them back, and onCreateView passes them to a TemplateGridAdapter along
 * with the page's first item index. datasetChange swaps the arrays and template in both the
 * adapter and the arguments, so a recreated fragment shows the new data.
 */
package com.melrolia.note.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.melrolia.note.R;
import com.melrolia.note.view.adapter.TemplateGridAdapter;

public class TemplateFragment extends Fragment {
    private int mPosition = 0;
    private int mTemplate = -1;
    private boolean mIsSmallScreen;
    private TemplateGridAdapter mAdapter;
    private int[]imageIds;
    private int[]textIds;
    private long mDirId = -1;

    /**
     * Values travel in the arguments bundle rather than only in fields, so they survive the system
     * recreating the fragment.
     */
    public static  TemplateFragment newInstance(int position,int[] imageIds,int[] textIds,int template,long dir, boolean isSmallScreen) {
        TemplateFragment f = new TemplateFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putIntArray("imageIds", imageIds);
        args.putIntArray("textIds", textIds);
        args.putInt("template", template);
        args.putLong("dir", dir);
        args.putBoolean("isSmallScreen", isSmallScreen);
        f.setArguments(args);

        return f;
    }

    /**
     * When creating, retrieve this instance's values from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each read falls back to the field's own default when no arguments are set.
        mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
        imageIds = getArguments() !=null?getArguments().getIntArray("imageIds"):null;
        textIds = getArguments() !=null?getArguments().getIntArray("textIds"):null;
        mTemplate = getArguments() != null ? getArguments().getInt("template") : -1;
        mDirId = getArguments() != null ? getArguments().getLong("dir") : -1;
        mIsSmallScreen = getArguments() !=null?getArguments().getBoolean("isSmallScreen"):false;
    }
    /**
     * The Fragment's UI is a grid of templates for this page.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_template, container, false);
        // The adapter gets the page's first item index, mPosition*3 on small screens and
        // mPosition*6 otherwise, so page 2 starts at 6 or 12. The layout's root must be a
        // GridView, because it is cast to one before the adapter is set.
        if(mIsSmallScreen){
            mAdapter = new TemplateGridAdapter(getActivity(),imageIds,textIds,mPosition*3,mTemplate,mDirId, mIsSmallScreen);
        } else {
            mAdapter = new TemplateGridAdapter(getActivity(),imageIds,textIds,mPosition*6,mTemplate,mDirId, mIsSmallScreen);
        }
         ((GridView)v).setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void datasetChange(int[] images, int[] texts, int template) {
        // Before onCreateView has built the adapter, the call is ignored entirely, including the
        // argument update, and the grid built later uses the creation-time arguments.
        if(mAdapter != null) {
            imageIds = images;
            textIds = texts;
            mTemplate = template;
            // Writing into the same bundle keeps a recreated fragment in step with the data now
            // shown.
            Bundle args = getArguments();
            if (args != null) {
                args.putIntArray("imageIds", images);
                args.putIntArray("textIds", texts);
                args.putInt("template", template);
            }
            mAdapter.datasetChange(images, texts,template);
            mAdapter.notifyDataSetChanged();
        }
    }
}
