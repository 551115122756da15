/*
 * Runs a note export off the UI thread as an AsyncTask. The constructor builds a non-cancellable
 * progress dialog whose maximum is the page count, and onPreExecute shows it. doInBackground
 * dispatches on the ExportType to write PNG images, a PDF, a text file or a print job.
 * onPostExecute dismisses the dialog and shows a toast chosen by the returned code: 1 exported, 2
 * failed or nothing saved, 3 empty content, 4 printing. Each writer records the files it produced,
 * with their MIME types, in exportedFiles, which showResult passes to the media scanner at the
 * end.
 */
package com.melrolia.note.export;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.utility.ConstantValues;
import com.melrolia.note.util.ResourceUtil;
import com.melrolia.note.util.ToastUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ExportTask extends AsyncTask<Void, Void, Integer> {

    /**
     * PRINT_PDF writes the same PDF as EXP_PDF and then hands it to the system print service,
     * whose onFinish callback deletes it.
     */
    public static enum ExportType {
        EXP_PDF, EXP_IMAGE, EXP_TEXT, PRINT_PDF
    }

    /**
     * Extensions are kept without the dot: they are prefixed with "." to build file names and
     * passed bare to MimeTypeMap to look up the MIME type.
     */
    private final String pdfExt = "pdf", pngExt = "png", txtExt = "txt";

    private ExportType type = ExportType.EXP_PDF;

    private Context context = null;
    private ProgressDialog progressDialog = null;
    /**
     * Only writeTextFile reads this path, to take the text file's base name from it.
     */
    private String sourcePath = null;
    private Note2 note;

    private class ExportItem {
        String path;
        String mimeType;

        public ExportItem(String ph, String mt) {
            path = ph;
            mimeType = mt;
        }
    }

    /**
     * Cleared in the constructor, appended to by each writer as files are saved, and read once by
     * scanExportedFiles after the task ends.
     */
    private List<ExportItem> exportedFiles = new ArrayList<ExportItem>();
    /**
     * Shared between printDocument and the print adapter's callbacks: onWrite copies from this
     * file, and onFinish deletes it and sets the field back to null.
     */
    private String printTempPath = null;

    public ExportTask(Context context, String path, Note2 note, ExportType type) {
        this.context = context;
        this.sourcePath = path;
        this.note = note;
        this.type = type;
        initProgressDialog();
        clearExportedFiles();
    }

    /**
     * Appends a counter that starts at 1 to location, adds ext, and returns the first path that
     * does not exist yet. For location "/x/" and ext ".png", with "/x/1.png" present, it checks
     * "/x/1.png" and then "/x/2.png", and returns "/x/2.png". It neither creates the file nor
     * checks the folder.
     */
    public static String uniqueFileName(String location, String ext) {
        int i = 1;
        String fileName = "";
        while (true) {
            fileName = location + (i++) + ext;
            File file = new File(fileName);
            if (!file.exists()) {
                break;
            }
        }

        return fileName;
    }

    /**
     * Saves one PNG per page that has a preview, by passing a background bitmap and the preview to
     * CommonUtils.overlayAndSave. result holds only the boolean from the most recent save, so the
     * code is 1 when that save returned true and 2 otherwise, including when no page produced a
     * file.
     */
    private int exportImages() {
        ArrayList<NotePage> pages = note.getPages();
        if (pages == null || pages.isEmpty()) {
            return 2;
        }
        boolean result = false;
        int cnt = 0;
        String path = "";
        for (NotePage page : pages) {
            String backgroundId = page.getBackgroundName();
            Bitmap preview = page.getScaledPreview(false, 1);
            if (preview != null) {
                // A background name naming a drawable resource is drawn at the preview's size as the
                // background beneath the page.
                if (!TextUtils.isEmpty(backgroundId) && backgroundId.startsWith("R.drawable.")) {
                    // The resource is rendered at the preview's width and height. When that yields
                    // null, the fallback below handles the resource as a Drawable.
                    Bitmap drawable = ResourceUtil.drawableToBitmap(context.getResources(), NotesApplication.getInstance().getDrawableId(backgroundId), preview.getWidth(), preview.getHeight());
                    if (drawable != null) {
                        path = uniqueFileName(ConstantValues.NOTE_EXPORT_FOLDER + File.separator, "." + pngExt);
                        result = CommonUtils.overlayAndSave(drawable, preview, path);
                        addExportedFile(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(pngExt));
                        drawable.recycle();
                    } else {
                      // Only a ColorDrawable is painted onto a new bitmap with the preview's size
                      // and config. Any other kind of drawable saves no file for this page.
                      int res = NotesApplication.getInstance().getDrawableId(backgroundId);
                      Drawable background = context.getResources().getDrawable(res);
                      if(background instanceof ColorDrawable) {
                        Bitmap backg = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), preview.getConfig());
                        Canvas canvas = new Canvas(backg);
                        background.setBounds(0,0,preview.getWidth(), preview.getHeight());
                        background.draw(canvas);
                        if(backg != null) {
                          path = uniqueFileName(ConstantValues.NOTE_EXPORT_FOLDER + File.separator, "." + pngExt);
                          result = CommonUtils.overlayAndSave(backg, preview, path);
                          addExportedFile(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(pngExt));
                          backg.recycle();
                        }
                      }
                    }
                } else {
                    // Pages without a resource background use their own background bitmap. When it
                    // is null, the page is skipped and no PNG is written for it.
                    Bitmap b = page.getBackground(false, 1);
                    if (b != null) {
                        path = uniqueFileName(ConstantValues.NOTE_EXPORT_FOLDER + File.separator, "." + pngExt);
                        result = CommonUtils.overlayAndSave(b, preview, path);
                        addExportedFile(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(pngExt));
                    }
                }
            }
            // Progress advances once per page, including pages skipped for lacking a preview or
            // background, so it reaches the dialog's maximum of getPageCount.
            progressDialog.setProgress(++cnt);
        }

        return result ? 1 : 2;
    }

    /**
     * Writes one PDF page per page that has a preview, sized to it: the background (as in
     * exportImages) under the preview, added as one image. Returns the file's path, or null when
     * it can't be written.
     */
    private String exportPdf() {
        File folder = new File(ConstantValues.NOTE_EXPORT_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The PDF gets the first free numbered name in the export folder, for example "1.pdf", or
        // "2.pdf" if that one exists.
        String path = uniqueFileName(ConstantValues.NOTE_EXPORT_FOLDER + File.separator, "." + pdfExt);
        Document document = new Document();
        // With zero margins, the page image placed at the page origin covers the whole page.
        document.setMargins(0, 0, 0, 0);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            PdfWriter.getInstance(document, out);
            document.open();
            int cnt = 0;
            for (NotePage page : note.getPages()) {
                Bitmap preview = page.getScaledPreview(false, 1);
                if (preview != null) {
                    // Background and preview are composed on this ARGB_8888 canvas, so each PDF
                    // page receives a single flattened image.
                    Bitmap pdfPage = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(pdfPage);
                    String backgroundId = page.getBackgroundName();
                    if (!TextUtils.isEmpty(backgroundId) && backgroundId.startsWith("R.drawable.")) {
                        Drawable background = context.getResources().getDrawable(
                                NotesApplication.getInstance().getDrawableId(backgroundId));
                        // The resource drawable is stretched to the preview's bounds, whatever its
                        // own size.
                        background.setBounds(0, 0, preview.getWidth(), preview.getHeight());
                        background.draw(canvas);
                    } else {
                        Bitmap b = page.getBackground(false, 1);
                        if (b != null) {
                            // A null source rect scales the whole background bitmap into the
                            // preview-sized destination.
                            canvas.drawBitmap(b, null, new Rect(0, 0, preview.getWidth(), preview.getHeight()), null);
                        }
                    }
                    // The preview is drawn last, at the origin, so it lies over the background.
                    canvas.drawBitmap(preview, 0, 0, null);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument has no effect. The bitmap can be
                    // recycled right away because the encoded bytes now live in png.
                    pdfPage.compress(Bitmap.CompressFormat.PNG, 100, png);
                    pdfPage.recycle();
                    // The size is set before newPage so that the page which receives this image
                    // takes the preview's pixel dimensions as its size in points.
                    document.setPageSize(new Rectangle(preview.getWidth(), preview.getHeight()));
                    document.newPage();
                    document.add(Image.getInstance(png.toByteArray()));
                }
                progressDialog.setProgress(++cnt);
            }
            // Closing the document completes the file, and the path is recorded for scanning only
            // after that succeeds.
            document.close();
            addExportedFile(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(pdfExt));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                new File(path).delete();
            }
            path = null;
        }
        return path;
    }

    @TargetApi(19)
    private int printDocument() {
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);

        // A random UUID gives each print job a distinct name.
        String jobName = (UUID.randomUUID()) + " PRINT";

        printTempPath = exportPdf();

        printManager.print(jobName, new PrintDocumentAdapter() {
            @Override
            public void onFinish() {
                super.onFinish();

                // The temporary PDF is removed once the framework finishes the job. After this,
                // onWrite reports failure because printTempPath is empty.
                if (!TextUtils.isEmpty(printTempPath)) {
                    File file = new File(printTempPath);
                    if (file.exists()) {
                        file.delete();
                    }

                    printTempPath = null;
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                    CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                // A cancelled layout must be answered with onLayoutCancelled, without reporting
                // any document info.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    return;
                }

                // The document is named after the note, or "note" when the note's name is null or
                // empty.
                String path = note.getNoteName();
                String name = "note";
                if (path != null && !path.isEmpty()) {
                    name = path;
                }
                PrintDocumentInfo info = new PrintDocumentInfo.Builder(name).setContentType(
                        PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                // The content is reported as changed so that the framework goes on to call
                // onWrite.
                callback.onLayoutFinished(info, true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                    CancellationSignal cancellationSignal, WriteResultCallback callback) {
                // Copies the whole PDF in 1 KB chunks into the destination descriptor, whatever
                // page ranges were requested, and reports ALL_PAGES. The loop stops when read
                // returns -1 at end of stream.
                if (!TextUtils.isEmpty(printTempPath)) {
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        input = new FileInputStream(printTempPath);
                        output = new FileOutputStream(destination.getFileDescriptor());
                        byte[] buf = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = input.read(buf)) > 0) {
                            output.write(buf, 0, bytesRead);
                        }

                        output.flush();

                        callback.onWriteFinished(new PageRange[] {
                            PageRange.ALL_PAGES
                        });
                    } catch (Exception ex) {
                        // The exception's toString becomes the failure message shown by the print
                        // framework.
                        callback.onWriteFailed(ex.toString());
                    } finally {
                        try {
                            if (input != null) {
                                input.close();
                            }

                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    // When no PDF was produced, the write fails with a null message.
                    callback.onWriteFailed(null);
                }
            }
        }, null);
        return 4;
    }

    /**
     * Joins the text of all pages. It returns 3 when there are no pages or the joined text is
     * empty. Because writeTextFile returns nothing, success is detected by whether it added an
     * entry to exportedFiles, and 2 is returned when it did not.
     */
    private int exportText() {
        StringBuilder sb = new StringBuilder();
        ArrayList<NotePage> pages = note.getPages();
        if (pages == null || pages.isEmpty()) {
            return 3;
        }
        
        int count = 0;
        
        for (NotePage page : pages) {
            StringBuilder s = pageText(page);

            if (s != null) {
                sb.append(s);
                // Progress advances only for non-null pages.
                progressDialog.setProgress(++count);
            }
        }

        if (sb.length() > 0) {
            int saved = exportedFiles.size();
            writeTextFile(sb);
            if (exportedFiles.size() == saved) {
                return 2;
            }
        } else {
            return 3;
        }
        return 1;
    }

    /**
     * Builds the title followed by a newline, then one line for each single-line text box, text
     * box or title element. All other element types add nothing. A page with no text gives an
     * empty builder rather than null, and exportText's length check treats it as empty.
     */
    private StringBuilder pageText(NotePage page) {
        if (page == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        SpannableStringBuilder title = page.getTitleText();
        if (title != null && title.length() > 0) {
            sb.append(title.toString());
            sb.append("\n");
        }

        ArrayList<NoteElement> items = page.getElements();
        for (NoteElement item : items) {
            NoteType t = item.getType();

            if (NoteType.NOTE_TEXT_BOX_SINGLE_LINE.equals(t) || NoteType.NOTE_TEXT_BOX.equals(t)
                    || NoteType.NOTE_TEXT_TITLE.equals(t)) {
                sb.append(item.getText().toString());
                sb.append("\n");
            }
        }

        return sb;
    }

    /**
     * Maps the export type to a result code. A null note gives 2 before any file work, and for
     * EXP_PDF the returned path becomes 1 when non-null and 2 when null.
     */
    private Integer exportByType() {
        if (note == null) {
            return 2;
        }

        int result = 2;

        switch (type) {
            case EXP_IMAGE:
                result = exportImages();
                break;

            case EXP_PDF:
                result = exportPdf() != null ? 1 : 2;
                break;

            case EXP_TEXT:
                result = exportText();
                break;

            case PRINT_PDF:
                result = printDocument();
                break;

            default:
                result = 2;
                break;
        }

        return result;
    }

    /**
     * Names the file after the source file without its extension. For sourcePath "/a/Trip.note" it
     * tries "Trip.txt", then "Trip(1).txt", "Trip(2).txt" and so on until a name is free. A
     * failure of createNewFile is only logged, and the stream then attempts the write anyway.
     */
    private void writeTextFile(StringBuilder sbBuilder) {
        File folder = null;
        File file = null;
        String name, path;
        int c = 1;

        File src = new File(sourcePath);

        name = src.getName();
        path = name.substring(0, name.lastIndexOf("."));

        String filePath = ConstantValues.NOTE_EXPORT_FOLDER + File.separator + path + "." + txtExt;
        file = new File(filePath);

        while (file.exists()) {
            file = new File(ConstantValues.NOTE_EXPORT_FOLDER + File.separator + path + "(" + c + ")" + "." + txtExt);
            c++;
        }
        folder = new File(file.getParent());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream fos = null;
        BufferedOutputStream bfos = null;
        // getBytes uses the platform's default charset.
        byte bytes[] = sbBuilder.toString().getBytes();
        boolean written = false;
        try {
            fos = new FileOutputStream(file);
            bfos = new BufferedOutputStream(fos);
            bfos.write(bytes);
            written = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (bfos != null) {
                try {
                    bfos.close();
                    // The file is queued for media scanning only when the stream opened, wrote and
                    // closed without an exception.
                    if (written) {
                        addExportedFile(file.getAbsolutePath(), MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(txtExt));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPreExecute()
     */
    @Override
    protected void onPreExecute() {
        // Progress restarts at 0, and any exception from showing the dialog is ignored so that the
        // export still runs.
        try {
            progressDialog.setProgress(0);
            progressDialog.show();
        } catch (Exception ex) {
            ;
        }
        super.onPreExecute();
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected Integer doInBackground(Void... params) {
        // Runs on the worker thread, and its code is delivered to onPostExecute on the UI thread.
        return exportByType();
    }

    /*
     * (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Integer result) {
        showResult(result);

        super.onPostExecute(result);
    }

    /**
     * Dismisses the dialog and clears the field, then acts on the code: 3 shows the empty-note
     * toast, 4 only scans, 1 shows the export folder path, and 2 shows the empty-note toast. For
     * every code except 3, the files recorded in exportedFiles are then scanned.
     */
    protected void showResult(Integer result) {

        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ex) {
                ;
            }
        }

        if (result == 3) {
            ToastUtil.showToast(context, R.string.fih_notepad_export_empty_note);

            return;
        }

        if (result == 4) {
            scanExportedFiles();
            return;
        }

        if (result == 1) {
            ToastUtil.showToast(context, context.getResources().getString(R.string.fih_notepad_export_to_path)
                    + ConstantValues.NOTE_EXPORT_FOLDER);
        } else if (result == 2) {
            ToastUtil.showToast(context, R.string.fih_notepad_export_empty_note);
        }
        scanExportedFiles();
    }

    /**
     * Dismisses any dialog still showing before building a new one. The maximum is the page count
     * because each writer advances progress once per page. When the note is null, the dialog's
     * default maximum stays.
     */
    private void initProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setIndeterminate(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getText(R.string.fih_notepad_wait_txt));

        if (note != null) {

            progressDialog.setMax(note.getPageCount());
        }
    }

    private void clearExportedFiles() {
        exportedFiles.clear();
    }

    private void addExportedFile(String path, String mt) {
        exportedFiles.add(new ExportItem(path, mt));
    }

    /**
     * Builds parallel arrays of paths and MIME types in list order and hands them to
     * MediaScannerConnection with no completion callback. An empty list is only logged.
     */
    private void scanExportedFiles() {
        if (exportedFiles.isEmpty()) {
            Log.w("ExportAsyncTask", "mExpPathList IS EMPTY!!");
        } else {
            String[] paths = new String[exportedFiles.size()];
            String[] mtypes = new String[exportedFiles.size()];
            int i = 0;
            for (ExportItem it : exportedFiles) {
                paths[i] = it.path;
                mtypes[i] = it.mimeType;
                i++;
            }
            MediaScannerConnection.scanFile(context, paths, mtypes, null);
        }
    }
}
