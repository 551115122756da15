/*
 * Wraps one Draw__frame from a note as an editable object, converting its area between the frame's
 * length units and pixels with the NoteMeasureConvert supplied by NoteData. The constructor reads
 * the type, template flag, hint, area, rotation and one type-specific content value from the frame
 * once. Most setters update the cached field and also write through to the frame, so the frame
 * stays the copy that gets stored. Image files are stored relative to the note directory in the
 * frame and turned into absolute paths here, with decoded bitmaps kept in the application's memory
 * cache keyed by that absolute path.
 */
package com.melrolia.note.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.NoteObjectType;
import com.melrolia.note.utility.Utils;
import com.melrolia.odf.data.Draw__frame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An Object is one of the component in a note.It represent one of the input e.g.
 * text, drawing and so on.It wraps a Draw__frame and converts its area
 * between length units and pixels.
 */
public class NoteObject implements INoteObject {
    /** Arrays for saving area */
    private float[] mArea = new float[] { -1, -1, -1, -1 };
    /** The type of the object */
    private NoteObjectType mType;
    /** The hint of the object */
    private String mHint;
    /** Whether this object belongs to a template */
    private boolean mTemplate;
    /** Stands for the Rotate */
    private float mRotate;
    /** Used for getting all the data */
    private NoteData mNoteData;
    private static final String TAG = "NoteObject";
    /** Path of the image */
    private String mImagePath = null;
    /** To contain text */
    private SpannableStringBuilder mSsb = null;
    /** Use to save the recorder */
    private Object mRecorder = null;
    /**
     * Backing frame; setters write through to it, and the shape and text box style getters read it
     * directly with no cached copy here.
     */
    private Draw__frame mDrawFrame;
    /**
     * Taken from NoteData once in the constructor; every conversion between frame lengths and
     * pixels goes through it.
     */
    private NoteMeasureConvert mMeasureConvert;

    /**
     * noteData must be non-null because its converter is fetched before anything else; the frame
     * is read only here, so later changes made directly on the frame are not reflected in the
     * cached fields.
     */
    public NoteObject(NoteData noteData, Draw__frame frame) {
        mNoteData = noteData;
        mDrawFrame = frame;
        mMeasureConvert = mNoteData.getMeasureConvert();
        mType = NoteObjectType.getType(mDrawFrame.getType());
        // A type the frame reports that NoteObjectType cannot map becomes NOTE_IMAGE, so such
        // frames take the image-path branch below.
        if (mType == null) {
            mType = NoteObjectType.NOTE_IMAGE;
        }
        mTemplate = mDrawFrame.isTemplate();
        mHint = mDrawFrame.getHint();
        // Frame area is ordered left, top, width, height; each value is converted on its own, and
        // from here on mArea holds pixels.
        float[] area = mDrawFrame.getArea();
        mArea[0] = mMeasureConvert.lenToPixels(area[0]);
        mArea[1] = mMeasureConvert.lenToPixels(area[1]);
        mArea[2] = mMeasureConvert.lenToPixels(area[2]);
        mArea[3] = mMeasureConvert.lenToPixels(area[3]);
        mRotate = mDrawFrame.getTransform();
        // Only one content field is filled per type: the text types and NOTE_SHAPE take the
        // spannable text, the image-like types an absolute image path, and NOTE_RECROD the
        // recorder; the others stay null.
        switch (mType) {
            case NOTE_TEXT_BOX:
            case NOTE_TEXT_BOX_SINGLE_LINE:
            case NOTE_EDIT_TEXT:
            case NOTE_TEXT_TITLE:
            case NOTE_TIME:
            case NOTE_DATE:
            case NOTE_LOCATION:
            case NOTE_CONTACT:
            case NOTE_WEATHER:
            case NOTE_WEATHER_COMPLEX:
            case NOTE_SHAPE:
                mSsb = mDrawFrame.getSsb();
                break;
            case NOTE_IMAGE:
            case NOTE_IMAGE_CLIPARTS:
            case NOTE_MAP:
            case NOTE_SCRAWL:
            case NOTE_CONTINUS:
            case NOTE_REMINDER:
                // With a note path of "/n" and a frame image path of "img/a.png", mImagePath
                // becomes "/n/img/a.png"; with no frame path it stays null and getImage returns
                // null.
                if (mDrawFrame.getImagePath() != null) {
                    mImagePath = mNoteData.getNotePath()
                            + File.separator + mDrawFrame.getImagePath();
                }
                break;
            case NOTE_RECROD:
                mRecorder = mDrawFrame.getRecorder();
                break;
            default:
                Log.d(TAG, "Unknow type");
                break;
        }
    }

    @Override
    public float[] getArea() {
        // Returns a copy, so callers can only change the area through the methods below, which
        // also update the frame.
        return new float[] { mArea[0], mArea[1], mArea[2], mArea[3] };
    }

    @Override
    public void move(float deltX, float deltY) {
        // Only left and top shift by the pixel deltas; all four values are then converted back,
        // with width and height written unchanged.
        mArea[0] += deltX;
        mArea[1] += deltY;
        mDrawFrame.setArea(new float[] {
            mMeasureConvert.pixelsToLen(mArea[0]),
            mMeasureConvert.pixelsToLen(mArea[1]),
            mMeasureConvert.pixelsToLen(mArea[2]),
            mMeasureConvert.pixelsToLen(mArea[3])
        });
    }

    @Override
    public void reSize(float width, float height) {
        // Position is kept; only width and height in pixels are replaced before the whole area is
        // written to the frame.
        mArea[2] = width;
        mArea[3] = height;
        mDrawFrame.setArea(new float[] {
            mMeasureConvert.pixelsToLen(mArea[0]),
            mMeasureConvert.pixelsToLen(mArea[1]),
            mMeasureConvert.pixelsToLen(mArea[2]),
            mMeasureConvert.pixelsToLen(mArea[3])
        });
    }

    @Override
    public void setArea(float left, float top, float width, float height) {
        mArea[0] = left;
        mArea[1] = top;
        mArea[2] = width;
        mArea[3] = height;
        mDrawFrame.setArea(new float[] {
            mMeasureConvert.pixelsToLen(mArea[0]),
            mMeasureConvert.pixelsToLen(mArea[1]),
            mMeasureConvert.pixelsToLen(mArea[2]),
            mMeasureConvert.pixelsToLen(mArea[3])
        });
    }

    @Override
    public float getRotate() {
        return mRotate;
    }
    @Override
    public void setRotate(float rotate) {
        // Rotation is passed to the frame's transform as given, without unit conversion.
        mRotate = rotate;
        mDrawFrame.setTransform(rotate);
    }

    @Override
    public String getHint() {
        return mHint;
    }
    @Override
    public SpannableStringBuilder getText() {
        return mSsb;
    }
    @Override
    public void setText(SpannableStringBuilder ssb) {
        // Only text types accept new text; NOTE_SHAPE is not among them here, although
        // setObjectContent accepts shape text. For any other type the call is logged and nothing
        // changes.
        switch (mType) {
            case NOTE_TEXT_BOX:
            case NOTE_TEXT_BOX_SINGLE_LINE:
            case NOTE_EDIT_TEXT:
            case NOTE_TEXT_TITLE:
            case NOTE_TIME:
            case NOTE_DATE:
            case NOTE_LOCATION:
            case NOTE_CONTACT:
            case NOTE_WEATHER:
            case NOTE_WEATHER_COMPLEX:
                mSsb = ssb;
                mDrawFrame.setSsb(ssb);
                break;
            default:
                Log.d(TAG, "The " + mType + " type has no ssb");
                break;
        }
    }
    @Override
    public Bitmap getImage() {
        // Passes false, which is the branch that decodes from disk on a cache miss.
        return getImage(false);
    }

    @Override
    public Bitmap getImage(float width, float height) {
        return getImage(false, width, height);
    }

    /**
     * When synchronous is true only the memory cache is consulted, and a cache miss returns null;
     * when false a miss is decoded from disk and cached.
     */
    @Override
    public Bitmap getImage(boolean synchronous) {
        Bitmap b = null;
        if (mImagePath == null) {
            b = null;
        } else {
            b = NotesApplication.getInstance().getBitmapFromMemCache(mImagePath);
            if (b == null || b.isRecycled()) {
                // Not cached, so decode from disk, sampled down to the display size
                if (!synchronous) {
                    BitmapFactory.Options preOpt = new BitmapFactory.Options();
                    // The first decode reads only the image bounds, so the sample size can be
                    // chosen before any pixels are allocated.
                    preOpt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mImagePath, preOpt);
                    // The pixel budget is the display area, for example 1080 by 1920 gives
                    // 2073600, and the sample size from Utils shrinks larger images toward it.
                    preOpt.inSampleSize = Utils.computeSampleSize(preOpt, -1,
                            (int) (mNoteData.getDisplayHeight() * mNoteData.getDisplayWidth()));
                    preOpt.inJustDecodeBounds = false;
                    try {
                        b = BitmapFactory.decodeFile(mImagePath, preOpt);
                        if (b != null) {
                            NotesApplication.getInstance().AddBitmapToMemCache(mImagePath, b);
                        }
                    } catch (OutOfMemoryError ofme) {
                        // Running out of memory yields null instead of an error, and nothing is
                        // added to the cache.
                        b = null;
                    }
                }
            }
        }
        return b;
    }

    @Override
    public Bitmap getImage(boolean synchronous, float width, float height) {
        // The base bitmap comes from getImage(), the decoding path; width and height are truncated
        // to int, so 99.7 becomes 99, and Bitmap.createScaledBitmap rejects sizes of zero or less.
        Bitmap b = getImage();
        if (b == null) {
            b = null;
        } else {
            b = Bitmap.createScaledBitmap(b, (int) width, (int) height, false);
        }
        return b;
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // Each call writes a new PNG with a random name; the previous image file is not removed
        // here, and the parent directory must already exist or createNewFile throws and is caught.
        UUID id = UUID.randomUUID();
        String innerPath = mNoteData.getImagePath() + File.separator + id.toString() + ".png";
        // mImagePath changes only after the write, so a failed write leaves it and the frame alone.
        String target = mNoteData.getNotePath() + File.separator + innerPath;
        try {
            File f = new File(target);
            f.createNewFile();
            FileOutputStream os = new FileOutputStream(f);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            mDrawFrame.setImage(innerPath);
            mImagePath = target;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setImage(String path) {
        try {
            UUID id = UUID.randomUUID();
            // The extension is the text after the last dot, so "/sdcard/p.jpg" gives "jpg" and the
            // copy becomes "<uuid>.jpg".
            String expend = path.substring(path.lastIndexOf(".") + 1);
            // The source is opened first, so a missing source file jumps to the outer catch before
            // any field or the frame changes.
            FileInputStream input = new FileInputStream(path);
            String innerPath = mNoteData.getImagePath()
                    + File.separator + id.toString() + "." + expend;
            String imagePath = mNoteData.getNotePath() + File.separator + innerPath;
            // The new name is random, so this compares against any previous image; removeImage
            // deletes that file only when its name starts with "template_".
            if (!imagePath.equals(mImagePath) && mImagePath != null) {
                removeImage();
            }
            // Path and frame are switched before the copy, so they name the new file even if the
            // copy below throws.
            mImagePath = imagePath;
            FileOutputStream fos = null;
            mDrawFrame.setImage(innerPath);
            try {
                File file = new File(mImagePath);
                // Unlike setImage(Bitmap), missing parent directories are created here.
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                // Bytes are copied in 1 KB chunks only when the target does not exist yet.
                if (!file.exists()) {
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = input.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed here whatever happens above, and errors while closing
                // are ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getShapeName() {
        // Only a NOTE_SHAPE object reports a shape name; the setter below writes to the frame for
        // any type.
        return mType == NoteObjectType.NOTE_SHAPE ? mDrawFrame.getShapeName() : null;
    }

    @Override
    public void setShapeName(String name) {
        mDrawFrame.setShapeName(name);
    }

    @Override
    public int getShapeFillColor() {
        return mDrawFrame.getShapeFillColor();
    }

    @Override
    public void setShapeFillColor(int color) {
        mDrawFrame.setShapeFillColor(color);
    }

    @Override
    public String getShapeStroke() {
        return mDrawFrame.getShapeStroke();
    }

    @Override
    public void setShapeStroke(String stroke) {
        mDrawFrame.setShapeStroke(stroke);
    }

    @Override
    public int getShapeStrokeColor() {
        return mDrawFrame.getShapeStrokeColor();
    }

    @Override
    public void setShapeStrokeColor(int color) {
        mDrawFrame.setShapeStrokeColor(color);
    }

    @Override
    public float getShapeStrokeWidth() {
        // The frame stores stroke width in length units; the getter and setter convert through the
        // same converter used for the area.
        return mMeasureConvert.lenToPixels(mDrawFrame.getShapeStrokeWidth());
    }

    @Override
    public void setShapeStrokeWidth(float width) {
        mDrawFrame.setShapeStrokeWidth(mMeasureConvert.pixelsToLen(width));
    }

    @Override
    public NoteObjectType getObjectType() {
        return mType;
    }

    @Override
    public boolean isTemplate() {
        return mTemplate;
    }

    /**
     * Writes content to the frame only; mSsb and mImagePath are not updated, so getText and
     * getImage keep returning the earlier values.
     */
    public void setObjectContent(Object content) {
        switch (mType) {
            case NOTE_TEXT_BOX:
            case NOTE_TEXT_BOX_SINGLE_LINE:
            case NOTE_EDIT_TEXT:
            case NOTE_TEXT_TITLE:
            case NOTE_TIME:
            case NOTE_DATE:
            case NOTE_LOCATION:
            case NOTE_CONTACT:
            case NOTE_WEATHER:
            case NOTE_WEATHER_COMPLEX:
            case NOTE_SHAPE:
                // For text types, content that is not a SpannableStringBuilder is ignored without
                // a log entry.
                if (content instanceof SpannableStringBuilder) {
                    mDrawFrame.setSsb((SpannableStringBuilder) content);
                }
                break;
            case NOTE_IMAGE:
            case NOTE_IMAGE_CLIPARTS:
            case NOTE_MAP:
            case NOTE_SCRAWL:
            case NOTE_CONTINUS:
            case NOTE_REMINDER:
                // Image and record types cast content to String, so a content value of any other
                // class throws ClassCastException, while null is passed through.
                mDrawFrame.setImage((String) content);
                break;
            case NOTE_RECROD:
                mDrawFrame.setRecorder((String) content);
                break;
            default:
                Log.d(TAG, "Unknow type");
                break;
        }
    }

    /**
     * Returns the live frame, not a copy, so changes made on it bypass the cached fields of this
     * object.
     */
    public Draw__frame getFrame() {
        return mDrawFrame;
    }

    @Override
    public void setHint(String hint) {
        mHint = hint;
        mDrawFrame.setHint(hint);
    }

    @Override
    public void setIsTmplate(boolean isTemplate) {
        mTemplate = isTemplate;
        mDrawFrame.setIsTemplate(mTemplate);
    }

    public void removeImage() {
        // Only an image whose file name starts with "template_" is deleted. Any other image file
        // stays on disk.
        if (mImagePath != null && new File(mImagePath).getName().startsWith("template_")) {
            // mImagePath is left unchanged after the file is deleted, so it can still name a file
            // that no longer exists.
            File imageF = new File(mImagePath);
            if (imageF.exists()) {
                imageF.delete();
            }
        }
    }
    @Override
    public int getTextBoxColor() {
        return mDrawFrame.getTextBoxColor();
    }
    @Override
    public void setTextBoxColor(int color) {
        mDrawFrame.setTextBoxColor(color);
    }

    @Override
    public Bitmap getTextBoxBackground() {
        Bitmap b = null;
        // A background is stored in the frame as a path relative to the note directory; a null or
        // empty value means no background, and null is returned.
        if (mDrawFrame.getBackground() != null && !mDrawFrame.getBackground().equals("")) {
            String path = mNoteData.getNotePath() + File.separator + mDrawFrame.getBackground();
            if (path != null) {
                b = NotesApplication.getInstance().getBitmapFromMemCache(path);
                if (b == null || b.isRecycled()) {
                    // On a cache miss the file is decoded at full size, without the sampling that
                    // getImage uses.
                    b = BitmapFactory.decodeFile(path);
                    NotesApplication.getInstance().AddBitmapToMemCache(path, b);
                }
            }
        }
        return b;
    }
    @Override
    public void setTextBoxBackground(Bitmap bitmap) {
        // Each call writes a new PNG with a random name next to the image files; only the frame's
        // background path changes, and the previous background file stays on disk.
        UUID id = UUID.randomUUID();
        String innerPath = mNoteData.getImagePath() + File.separator + id.toString() + ".png";
        String backgroundPath = mNoteData.getNotePath() + File.separator + innerPath;
        try {
            File f = new File(backgroundPath);
            f.createNewFile();
            FileOutputStream os = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            mDrawFrame.setBackground(innerPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void setTextBoxFontSize(int fontSize) {
        mDrawFrame.setTextBoxFontSize(fontSize);
    }
    @Override
    public int getTextBoxFontSize() {
        int size = mDrawFrame.getTextBoxFontSize();
        // A stored size of 0 means none was set, so the note's default component font size is
        // returned in its place.
        if (size == 0) {
            size = getDefaultComponentFontSize();
        }
        return size;
    }
    @Override
    public int getDefaultComponentFontSize() {
        return mNoteData.getDefaultComponentFontSize();
    }
    @Override
    public int getTextBoxFontColor() {
        return mDrawFrame.getTextBoxFontColor();
    }
    @Override
    public void setTextBoxFontColor(int color) {
        mDrawFrame.setTextBoxFontColor(color);
    }
}
