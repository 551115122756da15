/*
 * Exports a note's screens to files in the export folder on a background thread, while a
 * horizontal progress dialog counts screens, then reports the outcome and registers the new files
 * with the media scanner. The constructor builds the dialog and empties the list of written files.
 * doInBackground dispatches on the export type to a PDF, PNG or text writer, and each writer adds
 * every file it finishes to that list. The PDF and PNG paths composite each screen's thumbnail
 * over its theme or user background; the PDF path routes each composite through a temporary PNG
 * that is placed on a page sized to that image. onPostExecute reads the integer result and the
 * shared failure flag to choose the toast and to decide whether to scan the recorded files.
 */
package com.melrolia.note.asynchronize;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.data.old.NoteDataCache;
import com.melrolia.note.datainterface.INoteData;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.datainterface.NoteObjectType;
import com.melrolia.note.utility.ConstantValues;
import com.melrolia.note.utility.ResourceUtil;
import com.melrolia.note.utility.ToastUtil;
import com.melrolia.note.utility.Utils;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Result codes from doInBackground are 1 after a PDF or image export or a text export with
 * content, 2 when there is no note data, and 3 when the text export found no text.
 */
public class ExportAsyncTask  extends AsyncTask<Void, Void, Integer> {

    private static final String TAG = "ExportAsyncTask";

    /**
     * Always overwritten by the constructor argument.
     */
    private Export_Type mType = Export_Type.EXP_PDF;

    private Context mContext = null;

    private INoteData mINoteData = null;

    private ProgressDialog mProgressDialog = null;

    private String mSaveFile = null;

    private String mNoteName = null;

    /**
     * Set on the background thread when writing the PDF or text file throws, and read in
     * onPostExecute to suppress the success toast and the media scan.
     */
    private boolean mExportFailed = false;
    private final String EXTENSION_PDF = "pdf";
    private final String EXTENSION_IMAGE = "png";
    private final String EXTENSION_TEXT = "txt";

    /**
     * Pairs a written file's path with the MIME type handed to the media scanner for it.
     */
    private class ScanFileType {
    	String path;
    	String mimeType;
        public ScanFileType(String path, String mimeType) {
        	this.path = path;
        	this.mimeType = mimeType;
        }
    }
    /**
     * Filled on the background thread by the writers and read in onPostExecute; AsyncTask orders
     * those calls, so no locking is used.
     */
    private List<ScanFileType> mExpPathList = new ArrayList<ScanFileType>();
    
    public static enum Export_Type{
        EXP_PDF,
        EXP_IMAGE,
        EXP_TEXT
    }

    /**
     * The data field is assigned before initProgressDialog runs so that the dialog's maximum can
     * be set to the screen count, and the context must be able to host a dialog.
     */
    public ExportAsyncTask(Context context, final String notename, final INoteData notedata, Export_Type type) {
        mContext = context;
        mNoteName = notename;
        mINoteData = notedata;
        mType = type;
        initProgressDialog();
        clearExpList();
    }
    
    /**
     * Returns the first path of the form path + counter + ext, counting from 1, that does not
     * exist yet. For path "exports/" and ext ".png" with 1.png and 2.png present, it returns
     * "exports/3.png". The file is not created here, so the name is only taken once a caller
     * writes it.
     */
    public static String getUniformName(String path,String ext)
	{
		int i = 1; 
 		while(true)
 		{
 			File file = new File(path + i + ext);
 			if(!file.exists())
 			{
 				return path + i + ext;
 			}
 			else
 			{
 				i++;
 			}
        }
    } 
    
    /**
     * Writes one PNG per screen into the export folder and records each one; progress rises once
     * per screen whether or not a file was written.
     */
    private void export2PNG() {

        ArrayList<INoteScreen> screenlist = mINoteData.getAllScreens();
        if(screenlist == null || screenlist.isEmpty())    return;

        int progress = 0;
        for(INoteScreen oneScreen : screenlist) {
            String bgname = oneScreen.getBackgroundName();
            Bitmap foreground = oneScreen.getThumbnail(false, 1);
            // A screen without a thumbnail produces no file but still advances the bar, so the bar
            // can reach the screen count.
            if(foreground == null){
                mProgressDialog.setProgress(++progress);
                continue;
            }
            // Backgrounds named with the "R.drawable." prefix are app resources; anything else is
            // read from the screen as a user bitmap.
            if(!TextUtils.isEmpty(bgname) && bgname.startsWith("R.drawable.")) { //theme background
                // The resource is rendered at the thumbnail's size so that the two bitmaps line up
                // when they are combined.
                Bitmap mBitmap = ResourceUtil.drawable2Bitmap(mContext.getResources(), NotesApplication.getInstance().getBackgroundResID(bgname), foreground.getWidth(), foreground.getHeight());
    	        if(mBitmap != null) {
    	        	String exp_savefile = ConstantValues.NOTE_EXPORT_FOLDER + File.separator;
    	        	exp_savefile = ExportAsyncTask.getUniformName(exp_savefile,"." + EXTENSION_IMAGE);
    	            Utils.combineBitmap2Path(mBitmap, foreground, exp_savefile);
                    add2ExpList(exp_savefile, MimeTypeMap.getSingleton().getMimeTypeFromExtension(EXTENSION_IMAGE));
    	            // Only this scaled copy is recycled; the thumbnail and the screen's own
    	            // bitmaps are left alone.
    	            mBitmap.recycle();
    	        } else {
                    // deal with ColorDrawable
                    mBitmap = null;
                    // When the resource could not be turned into a bitmap, a plain colour drawable
                    // is painted onto a blank bitmap with the thumbnail's size and config; any
                    // other drawable kind leaves mBitmap null and the screen gets no file.
                    int id = NotesApplication.getInstance().getBackgroundResID(bgname);
                    Drawable mDrawable = mContext.getResources().getDrawable(id);
                    if (mDrawable instanceof ColorDrawable) {
                        mBitmap = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), foreground.getConfig());
                        Canvas _canvas = new Canvas(mBitmap);
                        mDrawable.setBounds(0, 0, foreground.getWidth(), foreground.getHeight());
                        mDrawable.draw(_canvas);
                    }
                    if(mBitmap != null) {
                        String exp_savefile = ConstantValues.NOTE_EXPORT_FOLDER + File.separator;
                        exp_savefile = ExportAsyncTask.getUniformName(exp_savefile,"." + EXTENSION_IMAGE);
                        Utils.combineBitmap2Path(mBitmap, foreground, exp_savefile);
                        add2ExpList(exp_savefile, MimeTypeMap.getSingleton().getMimeTypeFromExtension(EXTENSION_IMAGE));
                        mBitmap.recycle();
                    }
                }
            } else {    //user-defined background
                // A null user background means no file is written for this screen.
                Bitmap background = oneScreen.getBackground(false, 1);
    	        if(background != null) {
    	        	String exp_savefile = ConstantValues.NOTE_EXPORT_FOLDER + File.separator;
    	        	exp_savefile = ExportAsyncTask.getUniformName(exp_savefile,"." + EXTENSION_IMAGE);
    	            Utils.combineBitmap2Path(background, foreground, exp_savefile);
                    add2ExpList(exp_savefile, MimeTypeMap.getSingleton().getMimeTypeFromExtension(EXTENSION_IMAGE));
    	        }
            }
            mProgressDialog.setProgress(++progress);
    	}
    }
    
    /**
     * Builds a single PDF in the export folder with one page for each screen that has both a
     * thumbnail and a usable background, each page sized to that screen's composite image.
     */
    private void export2PDF() {
        File exportPath = null;
        File filetemp = null;
        Document document = new Document();

        exportPath = new File(ConstantValues.NOTE_EXPORT_FOLDER);
        // Created here because the PDF stream is opened in this folder straight away.
        if(!exportPath.exists()){
            exportPath.mkdirs();
        }

        filetemp = new File(ExportAsyncTask.getUniformName(ConstantValues.NOTE_EXPORT_FOLDER + File.separator, ".pdf"));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filetemp.getPath());
            // iText needs the writer bound before open. If the stream or the writer cannot be
            // created, the method returns before any file is recorded.
            PdfWriter.getInstance(document, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "FileNotFoundException " + e.getMessage());
            return;
        } catch (DocumentException e) {
            e.printStackTrace();
            Log.e(TAG, "DocumentException " + e.getMessage());
            return;
        }
        try {
            document.open();
            
            // Set page paddings
                document.setMargins(10, 10, 10, 10);
    
                // Create noteScreen list
                ArrayList<INoteScreen> screenlist = mINoteData.getAllScreens();
                if(screenlist != null && !screenlist.isEmpty()) {
    
                //Add screens into pdf
                int progress = 0;
                for(INoteScreen oneScreen : screenlist) {
                    String bgname = oneScreen.getBackgroundName();
                    Bitmap foreground = oneScreen.getThumbnail(false, 1);
                    if(foreground == null){
                        mProgressDialog.setProgress(++progress);
                        continue;
                    }
                    if(!TextUtils.isEmpty(bgname) && bgname.startsWith("R.drawable.")) { //theme background
                        Bitmap mBitmap = ResourceUtil.drawable2Bitmap(mContext.getResources(), NotesApplication.getInstance().getBackgroundResID(bgname), foreground.getWidth(), foreground.getHeight());
                        if(mBitmap != null) {
                            // Composites go to the share temp folder rather than the export
                            // folder, and each is deleted once toPDF has placed it, so only the
                            // PDF remains.
                            String exp_savefile = ExportAsyncTask.getUniformName(ConstantValues.NOTE_SHARE_TEMP_FOLDER + File.separator, ".png");
                            Utils.combineBitmap2Path(mBitmap, foreground, exp_savefile);
                            toPDF(exp_savefile, document);
                            new File(exp_savefile).delete();
                            mBitmap.recycle();
                        } else {
                            // deal with ColorDrawable
                            mBitmap = null;
                            int id = NotesApplication.getInstance().getBackgroundResID(bgname);
                            Drawable mDrawable = mContext.getResources().getDrawable(id);
                            if (mDrawable instanceof ColorDrawable) {
                                mBitmap = Bitmap.createBitmap(foreground.getWidth(), foreground.getHeight(), foreground.getConfig());
                                Canvas _canvas = new Canvas(mBitmap);
                                mDrawable.setBounds(0, 0, foreground.getWidth(), foreground.getHeight());
                                mDrawable.draw(_canvas);
                            }
                            if(mBitmap != null) {
                                String exp_savefile = ExportAsyncTask.getUniformName(ConstantValues.NOTE_SHARE_TEMP_FOLDER + File.separator, ".png");
                                Utils.combineBitmap2Path(mBitmap, foreground, exp_savefile);
                                toPDF(exp_savefile, document);
                                new File(exp_savefile).delete();
                                mBitmap.recycle();
                            }
                        }
                    } else {    //user-defined background
                        Bitmap background = oneScreen.getBackground(false, 1);
                        if(background != null) {
                            String exp_savefile = ExportAsyncTask.getUniformName(ConstantValues.NOTE_SHARE_TEMP_FOLDER + File.separator, ".png");
                            Utils.combineBitmap2Path(background, foreground, exp_savefile);

                            toPDF(exp_savefile, document);
                            new File(exp_savefile).delete();
                        }
                    }
                    mProgressDialog.setProgress(++progress);
                }
                }

                document.close();
                // Recorded only after close succeeds, since close writes the rest of the PDF.
                add2ExpList(filetemp.getAbsolutePath(), MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf"));
        } catch(Exception e) {
            Log.e(TAG, "Exception " + e.getMessage());
            mExportFailed = true;
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {
                }
            }
            filetemp.delete();
        }
    }
    
    /**
     * Joins every screen's text into one .txt named after the note and returns 1, or returns 3
     * without writing anything when the joined text is empty.
     */
    private int export2Text() {
        int result = 1;
        StringBuilder sb = new StringBuilder();
        ArrayList<INoteScreen> screenlist = mINoteData.getAllScreens();

        int progress = 0;
        if(screenlist != null && !screenlist.isEmpty()) {
        for (INoteScreen oneScreen : screenlist) {
            StringBuilder content = getScreenText(oneScreen);
            if (content != null) {
                sb.append(content);
                // Progress counts only screens that produced a builder; getScreenText returns null
                // only for a null screen.
                progress++;
                mProgressDialog.setProgress(progress);
            }
        }
        }
        if( sb.length() > 0 ){
            toTEXT(sb);
        }else{
            result = 3;
        }
        return result;
    }
    
    /**
     * get string of all the texts and TextBox in the screen
     */
    private StringBuilder getScreenText(INoteScreen noteScreen) {
        // The screen's free text comes first, then the text of each single-line box, box and title
        // object in list order, each followed by a newline. A screen with none of these yields an
        // empty builder, which adds nothing to the export but still counts toward progress.
        if (noteScreen == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        SpannableStringBuilder texts = noteScreen.getText();
        if ( texts != null && texts.length() > 0) {
            sb.append(texts.toString());
            sb.append("\n");
        }

        List<INoteObject> objects = noteScreen.getObject();
        for (INoteObject obj : objects) {
            NoteObjectType type = obj.getObjectType();
            if (NoteObjectType.NOTE_TEXT_BOX_SINGLE_LINE.equals(type)
                    || NoteObjectType.NOTE_TEXT_BOX.equals(type)
                    || NoteObjectType.NOTE_TEXT_TITLE.equals(type)) {
                sb.append(obj.getText().toString());
                sb.append("\n");
            }
        }
        return sb;
    }
    
    /**
     * Maps the export type to a result code. The PDF and image writers return nothing, so their
     * result is always 1, and a PDF write failure is signalled through mExportFailed instead.
     */
    private Integer export() {
        Integer result = 0;
        if(mINoteData == null) {
            result = 2;
        } else {
            // A null type throws here on the background thread.
            switch(mType){
            case EXP_PDF:
                export2PDF();
                result = 1;
                break;

            case EXP_IMAGE:
                export2PNG();
                result = 1;
                break;
                
            case EXP_TEXT:
                result = export2Text();
                break;
                
            default:
                result = 2;
            }
        }
        return result;
    }
    
    /**
     * Writes the text to the export folder under the note's file name, with its extension replaced
     * by txt. For a note file "Meeting.note" it tries Meeting.txt, then Meeting(1).txt, then
     * Meeting(2).txt until a name is free. The file name must contain a dot, because it is cut at
     * the last one and a missing dot makes substring throw.
     */
    private void toTEXT( StringBuilder name ) {
        String path = ConstantValues.NOTE_EXPORT_FOLDER;
        mSaveFile = path;
        File fatherFile = new File(mNoteName);
        String fathername =fatherFile.getName();
        String textname = fathername.substring(0, fathername
                .lastIndexOf("."));
        int i = 1;
        File file = new File(ConstantValues.NOTE_EXPORT_FOLDER
                + File.separator
                + textname + "." + EXTENSION_TEXT);
        
        while( file.exists()){
            file = new File(ConstantValues.NOTE_EXPORT_FOLDER + File.separator
                    + textname + "(" + i + ")" + "."
                    + EXTENSION_TEXT);
            i++;
        }
        File parenet = new File(file.getParent());
        if (!parenet.exists()) {
            parenet.mkdirs();
        }
        // If creation throws, only the trace is printed; opening the stream below is what decides
        // whether the export fails.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        
        // getBytes encodes with the platform default charset.
        byte[] b = name.toString().getBytes();
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            bos.write(b);
        } catch (Exception e) {
            e.printStackTrace();
            mExportFailed = true;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                    // The path is recorded whenever the stream closes cleanly, even if the write
                    // above failed and set the flag; in that case onPostExecute skips the scan
                    // anyway.
                    add2ExpList(file.getAbsolutePath(), MimeTypeMap.getSingleton().getMimeTypeFromExtension(EXTENSION_TEXT));
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Adds the image at path as a new page whose size equals the image's dimensions. If the file
     * is missing, it falls back to a cached bitmap stored at path plus ".tempcache" and rewrites
     * it as a temporary PNG in the export folder. It returns false only when neither exists, and
     * load errors are printed and leave no image added.
     */
    private boolean toPDF(String path, Document document) {
        Image image = null;
        File tempFile = null;
        try {
            File file = new File(path);
            Bitmap tempbitmap = null;
            if( !file.exists() || file.length() < 0) {
                tempbitmap = NoteDataCache.readBitmapFromCacheData(path + ".tempcache");
                if(tempbitmap != null) {
                    // write the cached bitmap to a temporary png
                    tempFile = new File(ConstantValues.NOTE_EXPORT_FOLDER + File.separator + "temp" + ".png");
                    FileOutputStream out = null;
                    out = new FileOutputStream(tempFile);
                    // PNG is lossless, so the quality argument of 0 does not lower the output
                    // quality.
                    tempbitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
                    out.close();
                    path = ConstantValues.NOTE_EXPORT_FOLDER + File.separator + "temp" + ".png";
                } else{
                    if(file.exists()) {
                        image = Image.getInstance(path);
                        image.setAlignment(5);
                        Rectangle pSize = new Rectangle(image.getWidth(),image.getHeight());//判断page size
                        document.setPageSize(pSize);
                    } else {
                        return false;
                    }
                }
            }
            image = Image.getInstance(path);
            image.setAlignment(5);
            Rectangle pSize = new Rectangle(image.getWidth(),image.getHeight());//判断page size 
            // The size is set before newPage so that the page created there takes the image's
            // dimensions.
            document.setPageSize(pSize);
        } catch (BadElementException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        document.newPage();
        if (tempFile != null && tempFile.exists()) {
            tempFile.delete();
        }
        
      //添加到document

        if(image != null) {
            try {
                document.add(image);
            } catch(DocumentException de) {
                de.printStackTrace();
            }
        }
        
        return true;
    }

    /**
     * Runs on the UI thread before the export; any error while showing the dialog is swallowed so
     * that the export still starts.
     */
    @Override
    protected void onPreExecute() {
        try {
            mProgressDialog.setProgress(0);
            mProgressDialog.show();
        } catch (Exception e) {
        }
        super.onPreExecute();
    }

    /**
     * Runs off the UI thread; the writers update the dialog's progress from here.
     */
    @Override
    protected Integer doInBackground(Void... params) {
        Integer result = export();
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            try {
                // The progress is clamped to the maximum taken from the screen count, and the
                // reference is cleared once the dialog is dismissed.
                mProgressDialog.setProgress(100);
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }catch (Exception e){
            }
        }
        // Every result other than 3, including 2, reports the export folder and scans whatever was
        // recorded, unless writing the export failed.
        if (result != null && result == 3) {
            // A result of 3 comes only from a text export with no text; nothing was written, so
            // nothing is scanned.
            ToastUtil.showToast(mContext, R.string.fih_notepad_export_empty_note);
        } else if (mExportFailed) {
            Log.e(TAG, "export failed");
        } else {
            // The toast names the export folder, not the individual files written.
            ToastUtil.showToast(mContext,mContext.getResources().getString(R.string.fih_notepad_export_to_path) +ConstantValues.NOTE_EXPORT_FOLDER);
            scanExpList2MediaStore();
        }
        super.onPostExecute(result);
    }
    
    /**
     * Replaces any dialog that is showing with a determinate horizontal one that the back key and
     * outside taps cannot cancel, so the user waits for the export. Its maximum is the screen
     * count, which matches the one step per screen that the writers take; without note data the
     * default maximum stays.
     */
    private void initProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(mContext
                .getText(R.string.fih_notepad_wait_txt));
        if (mINoteData != null) {
            mProgressDialog.setMax(mINoteData.getScreenCount());
        }
    }
    
    private void clearExpList() {
    	mExpPathList.clear();
    }
    
    private void add2ExpList(String path, String mimeType) {
    	mExpPathList.add(new ScanFileType(path, mimeType));
    }

    /** scans the exported files into the media store **/
    private void scanExpList2MediaStore() {
	    // Builds parallel path and MIME arrays in list order so that each file is scanned with its
	    // own type; no completion callback is passed.
	    if(!mExpPathList.isEmpty()) {
			String[] pathArray = new String[mExpPathList.size()];
			String[] mimeArray = new String[mExpPathList.size()];
			int index = 0;
			for(ScanFileType oneFile : mExpPathList) {
				pathArray[index] = oneFile.path;
				mimeArray[index] = oneFile.mimeType;
				index++;
			}
			MediaScannerConnection.scanFile(mContext, pathArray, mimeArray, null);
	    } else {
	    	Log.w(TAG, "mExpPathList IS EMPTY!!");
	    }
   }
}
