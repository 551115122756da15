/*
 * Holds a note's metadata as plain strings: creation and modification dates, favorite, record and
 * picture flags, name, tags, generator, document version, thumbnail path and background. It also
 * loads the thumbnail and background bitmaps through the application's image cache. Both loaders
 * resolve the stored relative path against the anchor directory supplied by the caller. They use
 * the cache entry keyed by path and sample size, decode the file only on a miss, and store the
 * decoded bitmap back in the cache.
 */
package com.melrolia.note.model2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melrolia.note.NotesApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Note metadata. The thumbnail and background names are resolved against an anchor directory
 * passed in by the caller.
 */
public class NoteInfo {

    private String mCreationDate;
    private String mModifiedDate;
    private String mFavorite;
    private String mHasRecord;
    private String mNoteName;
    private ArrayList<String> tags;
    private String mHasPicture;
    private String mGenerator;
    private String mThumbnailPath;
    private String mDocVersion;
    private String mBackground;

    public String getBackground() {
        // A null background stays null.
        if (mBackground == null)
            return null;

        // Only the last path segment is returned: "Backgrounds/b1.png" becomes "b1.png", while a
        // bare name is returned unchanged.
        if (mBackground != null && mBackground.contains(File.separator)) {
            return mBackground.substring(mBackground.lastIndexOf(File.separator) + 1);
        }

        return mBackground;
    }

    public void setBackground(String background) {
        mBackground = background;
    }

    public String getCreationDate() {
        return mCreationDate;
    }

    public void setCreationDate(String creationDate) {
        mCreationDate = creationDate;
    }

    public String getModifiedDate() {
        return mModifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        mModifiedDate = modifiedDate;
    }

    public void setGenerator(String generator) {
        mGenerator = generator;
    }

    public void setDocVersion(String docVersion) {
        mDocVersion = docVersion;
    }

    public void setThumbnailPath(String thumbnailPath) {
        mThumbnailPath = thumbnailPath;
    }

    /**
     * Looks in the image cache first, keyed by the full path and the sample size. On a miss or a
     * recycled hit, it decodes from disk only when islist is false, so in list mode a cache miss
     * yields null. inSampleSize 4 decodes at a quarter of each dimension. A successfully decoded
     * bitmap is put back in the cache under the same key.
     */
    public Bitmap loadThumbnail(String anchor, int sample, boolean islist) {

        if (mThumbnailPath == null)
            return null;

        // mThumbnailPath is treated as relative to anchor and joined with a separator.
        String path = anchor + File.separator + mThumbnailPath;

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

    /**
     * Same cache and decode rules as loadThumbnail, applied to mBackground as it is stored.
     */
    public Bitmap loadBackground(String anchor, int sample, boolean islist) {

        if (mBackground == null)
            return null;
        String path = anchor + File.separator + mBackground;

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

    public String getFavorite() {
        return mFavorite;
    }

    public void setFavorite(String favorite) {
        mFavorite = favorite;
    }

    public String getHasRecord() {
        return mHasRecord;
    }

    public void setHasRecord(String hasRecord) {
        this.mHasRecord = hasRecord;
    }

    public String getNoteName() {
        return mNoteName;
    }

    public void setNoteName(String noteName) {
        this.mNoteName = noteName;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setHasPicture(String hasPicture) {
        this.mHasPicture = hasPicture;
    }
}
