package com.melrolia.note.model2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melrolia.note.NotesApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Note metadata. The image, preview and thumbnail names are resolved against an anchor directory
 * passed in by the caller.
 */
public class NoteInfo {

    private String mTitle;
    private String mPath;
    private String mDate;
    private String mTime;
    private String mLocation;
    private ArrayList<String> attachments;
    private String mAuthor;
    private String mPreview;
    private String mImage;
    private String mThumbnail;
    private String mImageFile;

    public String getImageFile() {
        if (mImageFile == null)
            return null;

        if (mImageFile != null && mImageFile.contains(File.separator)) {
            return mImageFile.substring(mImageFile.lastIndexOf(File.separator) + 1);
        }

        return mImageFile;
    }

    public void setImageFile(String image) {
        mImageFile = image;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setPreview(String preview) {
        mPreview = preview;
    }

    public void setThumbnail(String thumbnail) {
        mThumbnail = thumbnail;
    }

    public void setImage(String image) {
        mImage = image;
    }

    /**
     * Looks in the shared bitmap cache, keyed by path and sample size, so the same file at two
     * sample sizes gives two entries. With islist true it only reads the cache, so it returns null
     * until a non-list call has decoded the image.
     */
    public Bitmap loadImage(String anchor, int sample, boolean islist) {

        if (mImage == null)
            return null;

        String path = anchor + File.separator + mImage;

        Bitmap b = NotesApplication.getInstance().getImageCache().getScaled(path, sample);

        // A recycled bitmap can no longer be drawn, so it counts as a cache miss.
        if (b == null || b.isRecycled()) {
            if (!islist) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample of 4 decodes the image at a quarter of its width and height, one
                // sixteenth of the pixels. Values below 1 act as 1.
                options.inSampleSize = sample;

                b = BitmapFactory.decodeFile(path, options);

                // Only successful decodes are cached. A missing or undecodable file returns null
                // each time and is tried again.
                if (b != null) {
                    NotesApplication.getInstance().getImageCache().putScaled(path, sample, b);
                }
            }
        }

        return b;
    }

    /**
     * Same cache and decode rules as loadImage, applied to mImageFile as it is stored.
     */
    public Bitmap loadImageFile(String anchor, int sample, boolean islist) {

        if (mImageFile == null)
            return null;
        String path = anchor + File.separator + mImageFile;

        Bitmap b = NotesApplication.getInstance().getImageCache().getScaled(path, sample);

        if (b == null || b.isRecycled()) {
            if (!islist) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;

                b = BitmapFactory.decodeFile(path, options);

                if (b != null) {
                    NotesApplication.getInstance().getImageCache().putScaled(path, sample, b);
                }
            }
        }

        return b;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public void setAttachments(ArrayList<String> attachments) {
        this.attachments = attachments;
    }

    public void setAuthor(String author) {
        this.mAuthor = author;
    }
}
