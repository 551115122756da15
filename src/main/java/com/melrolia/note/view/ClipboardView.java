/*
 * A frame layout that shows a list of bitmaps in a grid and reports which grid cell the user
 * tapped. The bitmap list passed to the constructor feeds a ClipboardAdapter, and updateItems
 * later swaps in a new list and tells the adapter to redraw. The clear button empties
 * ClipboardCache and then shows an empty list. setClipboardClick must be called before any grid
 * item is tapped, because the item handler calls the listener directly.
 */
package com.melrolia.note.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.view.adapter.ClipboardAdapter;
import com.melrolia.note.view.component.ClipboardCache;

import java.util.ArrayList;
import java.util.List;

public class ClipboardView extends FrameLayout implements View.OnClickListener{
    private Context context;
    private List<Bitmap> bitmaps;
    private TextView clearButton;
    private GridView itemGrid;
    private OnClipboardClickListener clickListener;
    private ClipboardAdapter adapter;
    
    public interface OnClipboardClickListener{
        public void onClipboardClick(int index);
    }
    
    
    public ClipboardView(Context context, AttributeSet attrs, int defStyle,List<Bitmap> bitmap) {
        super(context, attrs, defStyle);
        this.context = context;
        bitmaps=bitmap;
        initViews();
    }
    
    public ClipboardView(Context context,List<Bitmap> bitmap) {
        this(context, null, 0, bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.clear:
            ClipboardCache.clear();
            // A fresh empty list is handed over, so the grid shows nothing once the cache has been
            // cleared.
            updateItems(new ArrayList<Bitmap>());
            break;

        default:
            break;
        }
    }
    
    private void initViews() {
        // Inflation must come first, since the findViewById calls below look up children that
        // R.layout.clipboard adds to this view.
        inflate(context,R.layout.clipboard,this);
        clearButton=(TextView)findViewById(R.id.clear);
        clearButton.setOnClickListener(this);
        itemGrid = (GridView)findViewById(R.id.clipboard_item);
        adapter = new ClipboardAdapter(context,bitmaps);
        itemGrid.setAdapter(adapter);
        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                clickListener.onClipboardClick(position);
            }
            
        });
        
    }
    
    public void setClipboardClick(OnClipboardClickListener listener){
        clickListener= listener;
    }
    
    public void updateItems(List<Bitmap> bitmaps){
        this.bitmaps=bitmaps;
        // adapter is null only before initViews has built it; the new list is still kept in the
        // field either way.
        if(adapter!=null){
            adapter.setBitmaps(bitmaps);
            adapter.notifyDataSetChanged();
        }
    }
}
