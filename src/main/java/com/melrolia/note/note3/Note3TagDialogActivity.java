/*
 * Shows every tag from the notes provider as a checkable list, pre-checking the tags already
 * linked to the note whose id arrives in the note_id extra. The user can also add new tags inline.
 * onCreate wires the views and hands a TagLoaderThread to runOnUiThread; its run fills the shared
 * tags list and posts it through loadHandler, which gives it to the adapter. New tags go into the
 * provider at once and are appended already checked. OK returns the checked ids and names with
 * result code 2010; cancel just finishes.
 */
package com.melrolia.note.note3;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.note.R;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.note3.model.SelectableItem;
import com.melrolia.note.note3.view.adapter.TagAdapter;
import com.melrolia.note.provider.NoteContract;

import java.util.ArrayList;
import java.util.List;

public class Note3TagDialogActivity extends Activity {
	/**
	 * Stays -1 when the intent carries no note_id, and then only link rows whose note_id is -1
	 * count as linked.
	 */
	private int noteId = -1;
	private Button cancelButton;
	private Button okButton;
	RelativeLayout editPanel;
	LinearLayout editTipsPanel;
	TextView editTips;
	EditText editText;
	Context context = this;
	ListView tagList;
	List<SelectableItem> tags;
	TagAdapter tagAdapter;
	boolean inEditMode = false;
	InputMethodManager inputMethodManager;
	ArrayList<String> checkedNames;
	ArrayList<Integer> checkedIds;
	List<SelectableItem> initialTags = new ArrayList<SelectableItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note3_tag_dialog_select_notes);
		initViews();
		
		cancelButton = (Button) findViewById(R.id.cancelbtn);
		okButton = (Button) findViewById(R.id.okbtn);
		cancelButton.setOnClickListener(cancelListener);
		okButton.setOnClickListener(okListener);
		inputMethodManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		
		//default mode
		editPanel.setVisibility(View.GONE);
		editTipsPanel.setVisibility(View.VISIBLE);
		// Tapping the tips panel swaps it for the edit panel, focuses the text field and toggles
		// the soft keyboard so it opens for typing.
		editTipsPanel.setOnClickListener((new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editPanel.setVisibility(View.VISIBLE);
				editTipsPanel.setVisibility(View.GONE);
				editText.requestFocus();
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}));
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				// Runs on the keyboard's Done action or on a hardware Enter key-down; the matching
				// key-up fails the ACTION_DOWN test, so one Enter press submits once.
				if(actionId == EditorInfo.IME_ACTION_DONE ||
						(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
					String tag = editText.getText().toString();
					if(!"".equals(tag)){
						addTag(tag);
						// After a submission cancel is disabled, leaving OK as the way out; any
						// tag addTag inserted is already stored in the provider, and finishing
						// does not remove it.
						cancelButton.setEnabled(false);
						editText.setText("");
					}
					// The action is consumed even for empty text, so the editor's default handling
					// of Done does not run.
					ret = true;
				}

				return ret;
			}
		});
		
		tags = new ArrayList<SelectableItem>();
		noteId = getIntent().getIntExtra("note_id", -1);
		tagAdapter = new TagAdapter(this, tags);
		tagList = (ListView)findViewById(R.id.listView);
		tagList.setAdapter(tagAdapter);
		tagList.setOnItemClickListener(itemClickListener);
		runOnUiThread(new TagLoaderThread());
	}
	
	
	
	private void initViews(){
		editPanel = (RelativeLayout)findViewById(R.id.editPanel);
		editTipsPanel = (LinearLayout)findViewById(R.id.editTipsPanel);
		editTips = (TextView)findViewById(R.id.editTips);
		editText = (EditText)findViewById(R.id.editText);
		// Converts 24dp to pixels with rounding: at density 2.0, 24*2.0+0.5 = 48.5, which the cast
		// truncates to 48 px.
		int actionHeight = (int)(24*context.getResources().getDisplayMetrics().density+0.5f);
		editText.setHeight(actionHeight);
	}
	View.OnClickListener cancelListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			
		}
	};
	
	View.OnClickListener okListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 checkedIds = new ArrayList<Integer>();
			 checkedNames = new ArrayList<String>();
			// Walks the adapter in display order, so the two result lists stay parallel: entry n
			// of checkTagsId belongs with entry n of checkTagsNames.
			for (int i = 0; i < tagAdapter.getCount(); i++) {
				if (((SelectableItem) tagAdapter.getItem(i)).checked) {
					String name = ((SelectableItem) tagAdapter.getItem(i)).name;
					int id = ((SelectableItem) tagAdapter.getItem(i)).id;
					checkedIds.add(id);
					checkedNames.add(name);
				}
			}
			Intent i = new Intent();
			i.putIntegerArrayListExtra("checkTagsId", checkedIds);
			i.putStringArrayListExtra("checkTagsNames", checkedNames);
			Note3TagDialogActivity.this.setResult(2010, i);
			finish();
			
		}
	};
	
	public void addTag(String name){
		createTag(name);
		tagAdapter.notifyDataSetChanged();
	}
	
	/**
	 * When NoteUtils.tagExists finds the name, nothing is inserted or added, so retyping an
	 * existing tag does not check it; addTag still refreshes the list. Otherwise the new row's id
	 * is parsed from the Uri that insert returns, and the item is appended already checked.
	 */
	private void createTag(String name) {
		if (!NoteUtils.tagExists(this, name)) {
			Uri uri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag");
			ContentValues values = new ContentValues();
			values.put("tag_name", name);
			Uri result = this.getContentResolver().insert(uri, values);
			int idOfNew = (int) ContentUris.parseId(result);
			SelectableItem item = new SelectableItem(idOfNew, name, true);
			tags.add(item);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The checked flag lives on the SelectableItem itself, which is what okListener reads
			// when building the result.
			if (((SelectableItem) tagAdapter.getItem(position)).checked) {
				((SelectableItem) tagAdapter.getItem(position)).setChecked(false);
			}else {
				((SelectableItem) tagAdapter.getItem(position)).setChecked(true);
			}
			tagAdapter.notifyDataSetChanged();
		}
	};


	private Handler loadHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only a message with what 1 and a non-null list replaces the adapter's items;
			// anything else is ignored.
			switch (msg.what) {
			case 1:
				if(msg!=null && msg.obj!= null){
					tagAdapter.setItems((List<SelectableItem>)msg.obj);
					tagAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	private class TagLoaderThread extends Thread{
		@Override
		public void run() {
			Uri uri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag");
			Cursor cursor = getContentResolver().query(uri, null, null, null, null);
			
			String tagName = null;
			int tagId;
			boolean linked;
			// Each tag row triggers one more provider query through isTagLinkedToNote, so loading
			// costs one extra query per tag.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					tagName = cursor.getString(cursor.getColumnIndex("tag_name"));
					tagId = cursor.getInt(cursor.getColumnIndex("_id"));
					linked = isTagLinkedToNote(tagId);
					SelectableItem item = new SelectableItem(tagId, tagName, linked);
					tags.add(item);
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			
                       // The filled list goes out through loadHandler, whose handleMessage passes
                       // it to the adapter with setItems.
                       Message message = loadHandler.obtainMessage();
                       message.what = 1;
                       message.obj = tags;
                       loadHandler.sendMessage(message);
                    
		}
	}
	
	/**
	 * Queries the link rows for this tag and scans them for a note_id equal to noteId, stopping at
	 * the first match; a tag with no link rows yields false.
	 */
	private boolean isTagLinkedToNote(int tagId){
		boolean ret = false;
		Uri uri = Uri.withAppendedPath(NoteContract.NOTES_CONTENT_URI, "tag_and_note");
		String selection = "tag_id=" + tagId;
		Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
		if(cursor != null && cursor.moveToFirst()){
			while (!cursor.isAfterLast()) {
				int insertNoteID = cursor.getInt(cursor.getColumnIndex("note_id"));
				if(insertNoteID == noteId){
					ret = true;
					break;
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return ret;
	}
	@Override
	public void finish() {
		// Hides the soft keyboard from the edit field's window before closing, since the tips
		// handler's toggle may have left it open.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		super.finish();
		tagList = null;
		tagAdapter = null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
