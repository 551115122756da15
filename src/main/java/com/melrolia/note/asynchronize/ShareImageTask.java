/*
 * Builds PNG images of chosen note screens on a background thread and then offers them to other
 * apps through a share chooser. The constructor shows a blocking spinner at once. doInBackground
 * empties the share temp folder, draws each requested screen's thumbnail over a background into a
 * new file, and collects the file URIs in mSharedFileList. onPostExecute, on the UI thread, closes
 * the spinner and then sends one share intent for all collected files.
 */
package com.melrolia.note.asynchronize;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.datainterface.INoteData;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.utility.ConstantValues;
import com.melrolia.note.utility.ResourceUtil;
import com.melrolia.note.utility.Utils;

import java.io.File;
import java.util.ArrayList;

/**
 * The Integer inputs are screen indexes passed to execute; the result is always null and
 * onPostExecute does not use it.
 */
public class ShareImageTask extends AsyncTask<Integer, Void, Integer> // <input, progress, result>
{
	/**
	 * Filled by doInBackground and read only by onPostExecute, so the two never touch it at the
	 * same time.
	 */
	private ArrayList<Uri> mSharedFileList;
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private INoteData mINoteData;
	
	/**
	 * Not cancelable by back press or outside touch, so the spinner stays up until onPostExecute
	 * dismisses it.
	 */
	private ProgressDialog createProgressDialog()
	{
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setIndeterminate(false);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setCanceledOnTouchOutside(false);
		pd.setCancelable(false);
		pd.setMessage(mContext.getText(R.string.fih_notepad_wait_txt));
		return pd;
	}
	
	private void showWaitingDialog()
	{
		if (this.mProgressDialog == null)
		{
			this.mProgressDialog = createProgressDialog();
		}
		this.mProgressDialog.show();
	}
	
	/**
	 * Any exception from dismiss is only printed, so sendShareIntent still runs after it.
	 */
	private void dismissWaitingDialog()
	{
		if (this.mProgressDialog != null && this.mProgressDialog.isShowing())
		{
			try
			{
				this.mProgressDialog.dismiss();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public ShareImageTask(Context context, INoteData iNoteData)
	{
		this.mContext = context;
		this.mINoteData = iNoteData;
		// The dialog appears when the task is built, before execute, so the Context must be able
		// to show a window.
		showWaitingDialog();
		this.mSharedFileList = new ArrayList<Uri>();
	}
	
	@Override
	protected Integer doInBackground(Integer... arg0) 
	{
		// Files from an earlier share are removed first, so the folder holds only this run's
		// images.
		Utils.removeFolder(new File(ConstantValues.NOTE_SHARE_TEMP_FOLDER), false);
		
		if (mINoteData != null && arg0 != null && arg0.length > 0)
		{
			for (int item : arg0)
			{
				// Only indexes no greater than getScreenCount() are rendered; others are skipped
				// silently.
				if (mINoteData.getScreenCount() - item >= 0)
				{
					INoteScreen iNoteScreen = mINoteData.getScreen(item);
					String filePath = createScreenShotFile(iNoteScreen);
					// An empty path means no image was written for this screen, so no URI is added
					// for it.
					if (!TextUtils.isEmpty(filePath))
					{
						File file = new File(filePath);
						Uri uri = Uri.fromFile(file);
						mSharedFileList.add(uri);
					}
				}
			}
		}
		return null;
	}
	
	@Override
    protected void onPostExecute(Integer result)
	{
		dismissWaitingDialog();
		sendShareIntent(mSharedFileList);
	}
	
	/**
	 * Picks one of three backgrounds: a named "R.drawable." resource scaled to the thumbnail's
	 * size; if that bitmap is null and the resource is a ColorDrawable, a fresh bitmap filled with
	 * that color; otherwise the screen's own background bitmap. It returns "" when no file was
	 * written.
	 */
	private String createScreenShotFile(INoteScreen iNoteScreen)
	{
		String filePath = "";
		String backGroundName = iNoteScreen.getBackgroundName();
		Bitmap thumbnail = iNoteScreen.getThumbnail(false, 1);
		if (thumbnail != null)
		{
			if (!TextUtils.isEmpty(backGroundName) && backGroundName.startsWith("R.drawable."))
			{
				Bitmap bg = ResourceUtil.drawable2Bitmap(mContext.getResources(), NotesApplication.getInstance().getBackgroundResID(backGroundName), thumbnail.getWidth(), thumbnail.getHeight());
				if (bg != null)
				{
					// The file lives in the share temp folder; getUniformName gets a prefix made
					// of the localized share text plus "_", and a ".png" suffix.
					filePath = ExportAsyncTask.getUniformName(ConstantValues.NOTE_SHARE_TEMP_FOLDER + File.separator + mContext.getString(R.string.fih_notepad_share_via) + "_", ".png");
					Utils.combineBitmap2Path(bg, thumbnail, filePath);
					// The scaled background is needed only to build the image, so it is recycled
					// after writing.
					bg.recycle();
				}
				else
				{
					int backgroundResId = NotesApplication.getInstance().getBackgroundResID(backGroundName);
					Drawable drawable = mContext.getResources().getDrawable(backgroundResId);
					if (drawable instanceof ColorDrawable)
					{
						// Same width, height and config as the thumbnail, so the overlay lines up
						// pixel for pixel.
						Bitmap bmpBG = Bitmap.createBitmap(thumbnail.getWidth(), thumbnail.getHeight(), thumbnail.getConfig());
						Canvas canvas = new Canvas(bmpBG);
						drawable.setBounds(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
						drawable.draw(canvas);

						if (bmpBG != null)
						{
							filePath = ExportAsyncTask.getUniformName(ConstantValues.NOTE_SHARE_TEMP_FOLDER + File.separator + mContext.getString(R.string.fih_notepad_share_via) + "_", ".png");
							Utils.combineBitmap2Path(bmpBG, thumbnail, filePath);
							bmpBG.recycle();
						}
					}
				}
			}
			else
			{
				Bitmap bg = iNoteScreen.getBackground(false, 1);
				if (bg != null)
				{
					filePath =  ExportAsyncTask.getUniformName(ConstantValues.NOTE_SHARE_TEMP_FOLDER + File.separator + mContext.getString(R.string.fih_notepad_share_via) + "_", ".png");
					Utils.combineBitmap2Path(bg, thumbnail, filePath);
				}
			}
		}
		return filePath;
	}
	
	/**
	 * A single URI goes out as ACTION_SEND with that Uri; two or more, for example three shared
	 * screens, go out as ACTION_SEND_MULTIPLE with the whole list. A null or empty list starts
	 * nothing.
	 */
	private void sendShareIntent(ArrayList<Uri> iUriList)
	{
		Intent shareIntent = null;
		boolean hasShareFile = false;
		if (iUriList != null && iUriList.size() >= 1)
		{
			shareIntent = new Intent();
			shareIntent.setType("image/*");
			if (iUriList.size() > 1)
			{
				shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
				shareIntent.putExtra(Intent.EXTRA_STREAM, iUriList);
			}
			else
			{
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_STREAM, iUriList.get(0));
			}
			hasShareFile = true;
		}
		
		if (hasShareFile) // does send intent
		{
			// The chooser is titled with the same share text that prefixes the file names.
			mContext.startActivity(Intent.createChooser(shareIntent, mContext.getString(R.string.fih_notepad_share_via)));
		}
	}
}
