/*
 * Shares chosen note pages as PNG images. The constructor shows a spinner dialog. doInBackground
 * clears the temporary share folder and renders each requested page over its background into a
 * PNG. It collects a URI for each image in the shareUris field. onPostExecute closes the dialog
 * and opens a system chooser with one or several image streams. The background and UI steps
 * communicate only through that shared list.
 */
package com.melrolia.note.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.export.ExportTask;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.utility.ConstantValues;
import com.melrolia.note.util.ResourceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ShareNoteTask extends AsyncTask<Integer, Integer, Integer> {

	private Context context;
	private ProgressDialog progressDialog;
	private Note2 noteData;
	private ArrayList<Uri> shareUris;
	private final int maxCount = 26;

	@Override
	protected Integer doInBackground(Integer... params) {
		return collectShareUris(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		finishShare(result);
	}

	/**
	 * The dialog is created and shown immediately, so construct the task on the UI thread before
	 * calling execute().
	 */
	public ShareNoteTask(Context context, Note2 noteData) {
		this.context = context;
		this.noteData = noteData;
		showProgressDialog();
		shareUris = new ArrayList<Uri>();
	}

	private ProgressDialog createProgressDialog() {
		ProgressDialog ret = new ProgressDialog(context);
		ret.setIndeterminate(false);
		ret.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		ret.setCanceledOnTouchOutside(false);
		ret.setCancelable(false);
		ret.setMessage(context.getText(R.string.fih_notepad_wait_txt));
		return ret;
	}

	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = createProgressDialog();
		}
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * collect share uris
	 */
	protected Integer collectShareUris(Integer... indexes) {
		// clean all local images.
		CommonUtils.deleteFiles(new File(ConstantValues.NOTE_SHARE_TEMP_FOLDER), false);

		// Indexes at or beyond the page count are skipped, and a page whose render returns an
		// empty path adds nothing. URIs follow the order of the indexes given; for example,
		// indexes (0, 5) on a three-page note yield at most one URI.
		if (noteData != null && indexes != null && indexes.length > 0) {
			for (int index : indexes) {
				if (index < noteData.getPageCount()) {
					String path = renderNoteImage(noteData.getPage(index));
					if (!TextUtils.isEmpty(path)) {
						// From API 26 the file is exposed as a content URI through the app's
						// FileProvider authority; older versions share a plain file URI.
						if (Build.VERSION.SDK_INT >= 26) {
							Uri uri = FileProvider.getUriForFile(context, "com.melrolia.note.provider",
									new File(path));
							shareUris.add(uri);
						} else {
							shareUris.add(Uri.fromFile(new File(path)));
						}
					}
				}
			}
		}
		// The return value is unused; finishShare reads the collected list from shareUris instead.
		return null;
	}

	protected void finishShare(Integer result) {
		// Runs on the UI thread after collection; the dialog closes before the chooser opens.
		dismissProgressDialog();
		launchShareIntent(shareUris);
	}

	/**
	 * Renders the page over its background into a PNG file and returns its
	 * path, or an empty string when nothing was written.
	 */
	private String renderNoteImage(NotePage page) {
		// Stays empty when the preview is null or no background bitmap can be made, and
		// collectShareUris then adds no URI.
		String savePath = "";
		String backgroundId = page.getBackgroundName();

		Bitmap textBmp = page.getScaledPreview(false, 1);
		Date date = new Date();
		// A second-resolution timestamp becomes part of the name prefix; uniqueFileName receives
		// that prefix plus the ".png" suffix.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss");
		String time = formatter.format(date);

		if (null != textBmp) {
			// Background names starting with "R.drawable." are drawn from app resources at the
			// preview's size. Any other name uses the page's background bitmap.
			if (!TextUtils.isEmpty(backgroundId) && backgroundId.startsWith("R.drawable.")) {
				// The resource is scaled to the preview's width and height so the text layer lines
				// up when overlaid.
				Bitmap resBmp = ResourceUtil.drawableToBitmap(context.getResources(), NotesApplication.getInstance()
						.getDrawableId(backgroundId), textBmp.getWidth(), textBmp.getHeight());
				if (null != resBmp) {
					savePath = ExportTask.uniqueFileName(ConstantValues.NOTE_SHARE_TEMP_FOLDER + File.separator
							+ context.getString(R.string.fih_notepad_share_via) + time + "_", ".png");
					CommonUtils.overlayAndSave(resBmp, textBmp, savePath);
					resBmp.recycle();
				} else {
					// If the resource could not be turned into a bitmap, only a ColorDrawable is
					// handled: it is painted onto a new bitmap with the preview's size and config.
					// Any other drawable leaves the path empty.
					int resId = NotesApplication.getInstance().getDrawableId(backgroundId);
					Drawable drawable = context.getResources().getDrawable(resId);
					if (drawable instanceof ColorDrawable) {
						Bitmap bmp = Bitmap.createBitmap(textBmp.getWidth(), textBmp.getHeight(), textBmp.getConfig());

						Canvas canvas = new Canvas(bmp);
						drawable.setBounds(0, 0, textBmp.getWidth(), textBmp.getHeight());
						drawable.draw(canvas);
						if (null != bmp) {
							savePath = ExportTask.uniqueFileName(ConstantValues.NOTE_SHARE_TEMP_FOLDER + File.separator
									+ context.getString(R.string.fih_notepad_share_via) + time + "_", ".png");
							CommonUtils.overlayAndSave(bmp, textBmp, savePath);
							bmp.recycle();
						}
					}
				}
			} else {
				// Backgrounds without the resource prefix come from the page itself; this bitmap
				// is not recycled here.
				Bitmap thumbmail = page.getBackground(false, 1);
				if (null != thumbmail) {
					savePath = ExportTask.uniqueFileName(ConstantValues.NOTE_SHARE_TEMP_FOLDER + File.separator
							+ context.getString(R.string.fih_notepad_share_via) + time + "_", ".png");
					CommonUtils.overlayAndSave(thumbmail, textBmp, savePath);
				}
			}
		}
		return savePath;
	}

	private void launchShareIntent(ArrayList<Uri> shareUris) {
		// With no URIs, no intent is sent.
		if (null == shareUris || shareUris.size() < 1) {
			return;
		}
		Intent sharingIntent = new Intent();
		sharingIntent.setType("image/*");

		// Two or more images go out as one ACTION_SEND_MULTIPLE carrying the whole list; a single
		// image uses ACTION_SEND with that URI.
		if (shareUris.size() > 1) {
			sharingIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUris);
			for(int i=0;i<shareUris.size();i++){
				// Each URI is also granted read and write access for the com.android.mms package,
				// separately from the flag added to the intent.
				context.grantUriPermission("com.android.mms", shareUris.get(i), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		} else {
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUris.get(0));
			context.grantUriPermission("com.android.mms", shareUris.get(0), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		// Lets the chosen receiver read the content URIs produced on API 26 and later.
		sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(Intent.createChooser(sharingIntent, context
				.getString(R.string.fih_notepad_share_via)));
	}
}
