/*
 * Saves text that another app shares as a new note. After the permission step, startSave picks one
 * of two paths. The quick-note path posts saveRunnable to resultHandler. The other path runs
 * ShareTask: it reads EXTRA_TEXT, or a plain-text EXTRA_STREAM, in the background, writes the note
 * file, looks up its provider row and opens NoteViewEditorActivity. Both paths report to
 * resultHandler, which shows a failure toast or hides the float share button, then finishes.
 * Permission results and the return from MainPermissionActivity both lead back to startSave.
 */
package com.melrolia.note;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.permission.MainPermissionActivity;
import com.melrolia.note.permission.PermissionChecker;
import com.melrolia.note.provider.NoteContract;
import com.melrolia.note.save.NoteSaveHelper;
import com.melrolia.note.template.TemplatePaths;
import com.melrolia.note.template.TemplateResources;
import com.melrolia.quicknote.FloatWindowManager;
import com.melrolia.quicknote.NoteSaver;
import com.melrolia.quicknote.QuickNoteSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class HandleSharingActivity extends BaseNoteActivity{

	/**
	 * Built with the no-argument constructor while the activity is created on the main thread, so
	 * messages that ShareTask sends from its background thread are handled on the main thread,
	 * where toasts and finish() may run.
	 */
	private final Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// quick note save finished
			case 0:
			// quickNote is assigned only on the float-button path of startSave, so the button is
			// hidden only while that setting is on.
			case 1:
				if (isFloatButtonEnabled())
					quickNote.hideButtonShareNow();
				finish();
				break;
			// shared stream is not plain text
			case 2335:
				// saveSharedNote returns null right after sending this code, so openNoteView
				// starts nothing and this finish() is what closes the activity.
				Toast.makeText(getApplicationContext(),
						R.string.fih_notepad_share_fail, Toast.LENGTH_LONG)
						.show();
				finish();
				break;
			// shared stream has no content
			case 2336:
				// Also reached when the stream lies in the app's data directory or cannot be read,
				// because readTextFromUri then returns an empty string.
				Toast.makeText(getApplicationContext(),
						R.string.fih_notepad_share_fail_empty, Toast.LENGTH_LONG)
						.show();
				finish();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/*
	 * this api will be invoked after permission check
	 */
	@Override
	public void onPermissionGranted() {
		startSave();
	}

	/**
	 * Chooses the save path by the float-button setting that isFloatButtonEnabled() reads.
	 * When it is on, the quick-note save runs on the main thread through resultHandler. When it is
	 * off, ShareTask saves and opens the note.
	 */
	private void startSave() {
		if (isFloatButtonEnabled()) {
			if (quickNote == null) {
				quickNote = FloatWindowManager.getInstance();
			}
			quickNote.hideButtonShare();
			resultHandler.post(saveRunnable);
		} else
			new ShareTask().execute(getIntent());
	}

	/**
	 * Returns the float-button setting.
	 */
	private boolean isFloatButtonEnabled() {
		return QuickNoteSettings
				.isFloatButtonEnabled(getApplicationContext());
	}

	FloatWindowManager quickNote;

	private final Runnable saveRunnable = new Runnable() {

		@Override
		public void run() {
			// Reads the same extras as ShareTask but never falls back to EXTRA_STREAM, and takes
			// its default title from quick_note_default_title instead.
			Intent intent = getIntent();
			String content = intent
					.getStringExtra(android.content.Intent.EXTRA_TEXT);
			String title = intent
					.getStringExtra(android.content.Intent.EXTRA_SUBJECT);
			String defTitle = getResources().getString(
					R.string.quick_note_default_title);
			NoteSaver saver = new NoteSaver(getApplicationContext(), title,
					content, defTitle);
			saver.save(resultHandler);
		}
	};

	/**
	 * Appends every line with a trailing \n, so "a\r\nb" becomes "a\nb\n" and an empty stream
	 * gives "". Closing the reader in finally also closes the stream when reading throws.
	 */
	public static String readStream(InputStream is) throws IOException {
		BufferedReader bf = new BufferedReader(new InputStreamReader(is));
		StringBuilder sbio = new StringBuilder();
		String line = null;
		try {
			while ((line = bf.readLine()) != null) {
				sbio.append(line).append("\n");
			}
		} finally {
			bf.close();
		}

		return sbio.toString();
	}

	/**
	 * Gives an empty string, never null, when the URI points into the app's data directory or when
	 * opening or reading throws, and the caller reports both as an empty share.
	 */
	private String readTextFromUri(Uri uri) {
		InputStream instream;
		String content = "";
		if (isInAppDataDir(uri)) {
			return content;
		}
		try {
			ContentResolver cr = getContentResolver();
			instream = cr.openInputStream(uri);
			content = readStream(instream);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return content;
	}
	
	/**
	 * Any failure yields a null Uri, and openNoteView then opens nothing.
	 */
	private class ShareTask extends AsyncTask<Intent, Void, Uri> {

		@Override
		protected Uri doInBackground(Intent... params) {
			return saveSharedNote(params);
		}

		@Override
		protected void onPostExecute(Uri uri) {
			openNoteView(uri);
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Only ACTION_SEND is handled; a null intent or any other action returns null. Example:
		 * sharing EXTRA_TEXT "hi" skips the stream branch, saves "hi" under a new file name and
		 * returns that note's URI.
		 */
		protected Uri saveSharedNote(Intent... params) {
			Intent intent = null;
			Uri uri = null;

			if (params == null)
				return null;
			else
				intent = params[0];
			if (intent != null
					&& Intent.ACTION_SEND.equals(intent.getAction())) {
				String content = intent
						.getStringExtra(android.content.Intent.EXTRA_TEXT);
				String title = intent
						.getStringExtra(android.content.Intent.EXTRA_SUBJECT);
				String defTitle = getResources().getString(
						TemplateResources.templateTitleIds[2]);
				Bundle b = intent.getExtras();
				// if content is empty, we will try to read from EXTRA_STREAM
				Uri streamUri = (Uri) b
						.getParcelable(Intent.EXTRA_STREAM);
				// The stream is read only when there is no inline text and its URI has a file or
				// content scheme, so a non-empty EXTRA_TEXT always wins.
				if (isLocalOrContentUri(streamUri) && !hasText(content)) {
					// The type is compared ignoring case: "TEXT/PLAIN" is read, while "text/html"
					// sends 2335.
					if ("text/plain".equalsIgnoreCase(intent.getType())) {
					    content = readTextFromUri(streamUri);
					    if (content == null || content.isEmpty()){
		                    resultHandler.sendEmptyMessage(2336);
		                    return null;
					    } 
					} else {
				        resultHandler.sendEmptyMessage(2335);
				        return null;
					}

				}

				String notePath = NotesApplication.getInstance().getStoragePath() + File.separator + ".notes" + File.separator;
				String fileName = notePath + NoteUtils.generateNoteFileName();
				String appType = TemplatePaths.getAssetPath(-1, -1);
				NoteSaveHelper.saveNote(getApplicationContext(), fileName, appType, title, content, defTitle);
				boolean isSuc = false;
				Cursor cursor = null;
				long rowId = 0;
				// The saved note is found by matching its file name in the provider's note column,
				// and the first row's _id is used.
				try {
					String[] projection = { "_id" };
					String selection = "note = '" + fileName
							+ "'";
					cursor = getContentResolver().query(
							NoteContract.NOTES_CONTENT_URI, projection,
							selection, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						rowId = cursor.getLong(cursor
								.getColumnIndex("_id"));
						isSuc = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
					isSuc = false;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// For row 42 the URI ends in /notes/42; if the query threw or found no row, the
				// result is null.
				uri = isSuc ? Uri
						.parse("content://com.melrolia.provider.Note/notes/" + rowId) : null;
			}
			return uri;
		}
		
		protected void openNoteView(Uri uri) {
		    if (uri != null) {
	            Intent intent = new Intent(Intent.ACTION_VIEW);
	            intent.setData(uri);
	            intent.putExtra("share_text", true);
	            intent.setClass(getApplicationContext(), NoteViewEditorActivity.class);

	            startActivity(intent);
	            finish();
		    }
			super.onPostExecute(uri);
		}
	}
	
	private boolean isLocalOrContentUri(Uri uri) {
		return null != uri && ("file".equalsIgnoreCase(uri.getScheme()) || "content".equalsIgnoreCase(uri.getScheme()));
	}
	
	private boolean hasText(String text) {
	    return null != text && !text.isEmpty();
	}

	/**
	 * Returns true for a file URI whose canonical path is the data directory or lies below it, and
	 * also when the path is missing or cannot be resolved; other schemes return false. Example:
	 * with data dir /d/app, /d/app/files/n.txt matches, but /d/apples.txt does not, because a
	 * separator is added before the prefix check.
	 */
	private boolean isInAppDataDir(Uri uri) {
		if (!"file".equalsIgnoreCase(uri.getScheme())) {
			return false;
		}
		String path = uri.getPath();
		if (path == null) {
			return true;
		}
		try {
			String target = new File(path).getCanonicalPath();
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (grantResults.length == 0 || grantResults == null)
			return;
		// Only the first result is checked. Any grant goes on to startSave. A denial of 2440 exits
		// if the rationale would still be shown and otherwise opens the permission page, while a
		// denial of 2441 always exits.
		switch (requestCode) {
		case 2440: {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				if (PermissionChecker.shouldShowRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE))
					exitApp();
				else {
					openPermissionPage();
				}
			} else {
				startSave();
			}
			break;
		}
		case 2441: {
			if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				exitApp();
			} else {
				startSave();
			}
			break;
		}
		}
	}
	private void openPermissionPage() {
		Intent intent = new Intent(HandleSharingActivity.this, MainPermissionActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 668 is matched in onActivityResult.
		startActivityForResult(intent, 668);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The permission is checked again rather than trusting resultCode, and the activity
		// finishes whatever the outcome.
		if (requestCode == 668 && PermissionChecker.hasPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			startSave();
		}
		finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
