/*
 * Lists the notebook rows (type 1) from the notes provider, sorted by title, and lets the user
 * pick one as the target of a file operation. The cursor opened in loadFolders backs the adapter
 * for as long as the activity lives, and onDestroy closes it. Tapping a row opens
 * NotesFileListActivity with the picked folder and with the FILE_IDS and OPERATION extras this
 * activity received. When that child returns under request code 1234, this activity finishes too.
 */
package com.melrolia.note.note3;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrolia.note.R;
import com.melrolia.note.note3.adapter.NotebookListAdapter;
import com.melrolia.note.note3.data.NoteSummary;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.util.ToastUtil;

import java.util.HashMap;

public class FolderListActivity extends Activity {
	private ListView folderList;
	private NotebookListAdapter folderAdapter;
	private Cursor folderCursor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.note_list);
		folderList = (ListView)this.findViewById(R.id.list);
		loadFolders();
	}
	private void loadFolders(){
		Cursor c = null;
		try {
			String[] projection = {"_id", "title"};
			c = getContentResolver().query(NoteContract.NOTES_CONTENT_URI, projection, "type=1", null, "title");
		} catch (Exception e) {;}
		folderCursor = c;
		folderAdapter = new NotebookListAdapter(this, c);
		folderList.setAdapter(folderAdapter);
		folderList.setEmptyView(this.findViewById(R.id.empty));
		folderList.setOnItemClickListener(itemClickListener);
	}
	@Override
	protected void onDestroy() {
		if (folderCursor != null) {
			folderCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requstCode, int resultCode, Intent intent) {
		switch (requstCode){
		// Any result from the file list closes this picker as well, whatever its resultCode, so
		// control goes back to whatever opened the picker.
		case 1234:
			this.finish();
			break;
		}
		super.onActivityResult(requstCode, resultCode, intent);
	}
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			final Object item = parent.getItemAtPosition(position);
            try {
            	 // A row that isn't a NoteSummary throws ClassCastException here, and the click
            	 // ends in the file-not-exist toast instead of a launch.
            	 NoteSummary folderInfo = (NoteSummary)item;
            	 Intent intent = new Intent();
            	 intent.putExtra("ID", folderInfo.getId());
            	 intent.putExtra("TITLE", folderInfo.getTitle());
            	 intent.putExtra("FILE_IDS", (HashMap)getIntent().getExtra("FILE_IDS", null));
            	 intent.putExtra("IS_FILE_OPERATION", true);
            	 intent.putExtra("OPERATION", getIntent().getStringExtra("OPERATION"));
            	 intent.setClass(FolderListActivity.this, NotesFileListActivity.class);
            	 startActivityForResult(intent, 1234);
             } catch (Exception e) {
            	 ToastUtil.showToast(FolderListActivity.this, R.string.fih_waring_file_not_exist);
             }
			
		}};
}
