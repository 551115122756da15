/*
 * Represents one screen of a note page. It wraps a Melrolia__screen from the document, keeps a
 * list of NoteObject layers built from its draw frames, and holds a [start, end) range into the
 * page's text. Each layer change is applied both to mObject and to the screen's draw frames in the
 * same call, so the two lists keep the same order, with index 0 at the bottom. Text reads and
 * edits go through the owning NotePage using that range. Thumbnail and background images are PNG
 * files under the note directory; the screen stores their relative names and absolute paths are
 * kept here.
 */
package com.melrolia.note.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.datainterface.NoteObjectType;
import com.melrolia.note.datainterface.ScreenReferPosition;
import com.melrolia.note.view.HandWriteView;
import com.melrolia.note.view.text.style.ScrawlPathSpan;
import com.melrolia.odf.data.Draw__frame;
import com.melrolia.odf.data.Melrolia__screen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteScreen implements INoteScreen {
    /**
     * Marker that convertContentToSsb looks for inside a bracketed chunk, so that chunk is treated
     * as a stroke record rather than plain text.
     */
    private static final String SCRAWL_TEXT_SAVE_M_TAG = "img src=";
    /**
     * Tag and separators that convertPathString uses to cut a stroke record into its parts.
     */
    private static final String FIHPATH_TAG = "FIHPATH";
    private static final String PATH_SEPARATOR = "&";
    private static final String POINT_SEPARATOR = "|";
    private static final String RECT_SEPARATOR = "@";
    private static final String VALUE_SEPARATOR = ":";
    private NoteData mNoteData;
    private NotePage mNotePage;
    private Melrolia__screen mMelroliaScreen;
    /**
     * Layers in drawing order: index 0 is the bottom and the last element is the top, matching the
     * order of the screen's draw frames.
     */
    private ArrayList<INoteObject> mObject;
    /**
     * Absolute path of the thumbnail PNG, or null when the screen has none; the screen object
     * itself stores only the path relative to the note directory.
     */
    private String mThumbnail;
    /**
     * Absolute path of the background PNG, or null when none; like the thumbnail, the screen
     * stores only the relative name.
     */
    private String mBackground;
    /**
     * Start and end offsets of this screen's text within the page text; a negative value means the
     * screen is not typeset, as screenTypesetted checks.
     */
    private int[] mTextRange = null;
    /**
     * Text area in pixels, filled on the first getTextArea call and reused afterwards.
     */
    private float mTextArea[] = null;

    /**
     * Each draw frame becomes a NoteObject in document order, and stored relative image names are
     * joined to the note path; when the screen has no image name the path stays null.
     */
    NoteScreen(NoteData noteData, NotePage notePage, Melrolia__screen melroliaScreen) {
        mObject = new ArrayList<INoteObject>();
        mNoteData = noteData;
        mNotePage = notePage;
        mMelroliaScreen = melroliaScreen;

        ArrayList<Draw__frame> mDrawFrames = melroliaScreen.getDrawFrames();
        for (int i = 0; i < mDrawFrames.size(); i++) {
            Draw__frame drawFrame = mDrawFrames.get(i);
            mObject.add(new NoteObject(mNoteData, drawFrame));
        }
        if (mMelroliaScreen.getThumbnail() != null) {
            mThumbnail = mNoteData.getNotePath() + File.separator + mMelroliaScreen.getThumbnail();
        } else {
            mThumbnail = null;
        }

        if (mMelroliaScreen.getBackground() != null) {
            mBackground = mNoteData.getNotePath() + File.separator + mMelroliaScreen.getBackground();
        } else {
            mBackground = null;
        }
        // mTextRange holds what the screen's getRange returns; setRange writes both it and the
        // screen so the two agree.
        mTextRange = melroliaScreen.getRange();
    }

    /**
     * Builds a screen with no page, so getText, updateText and the other page-backed methods need
     * setNotePage to be called first.
     */
    public NoteScreen(NoteData noteData, Melrolia__screen melroliaScreen) {
        this(noteData, null, melroliaScreen);
    }

    @Override
    public ArrayList<INoteObject> getObject() {
        return mObject;
    }

    @Override
    public void addObject(INoteObject noteObject) {
        // A scrawl object replaces any scrawl objects already on the screen, leaving only the new
        // one. They are collected first and removed afterwards, because removing from mObject
        // while iterating it would throw ConcurrentModificationException.
        if (noteObject.getObjectType() == NoteObjectType.NOTE_SCRAWL) {
            ArrayList<INoteObject> inforObject = new ArrayList<INoteObject>();
            for (INoteObject iNoteObject : mObject) {
                if (iNoteObject.getObjectType() == NoteObjectType.NOTE_SCRAWL) {
                    inforObject.add(iNoteObject);
                }
            }
            for (int i = 0; i < inforObject.size(); i++) {
                removeObject(inforObject.get(i));
            }
        }
        // The new object goes on top in both lists; the cast requires every object passed in to be
        // a NoteObject.
        mObject.add(noteObject);
        mMelroliaScreen.appendDrawFrames(((NoteObject) noteObject).getFrame());
    }

    @Override
    public void removeObject(INoteObject noteObject) {
        // Drops the layer from both lists and deletes its image through NoteObject.removeImage.
        mObject.remove(noteObject);
        mMelroliaScreen.removeDrawFrames(((NoteObject) noteObject).getFrame());
        ((NoteObject) noteObject).removeImage();
    }

    /**
     * Walks mObject once to detach every frame and image, then clears the list, instead of calling
     * removeObject, which would change the list while iterating it.
     */
    public void removeAllObjects() {
        if (mObject != null && mObject.size() > 0) {
            for (INoteObject iNoteObject : mObject) {
                mMelroliaScreen.removeDrawFrames(((NoteObject) iNoteObject).getFrame());
                ((NoteObject) iNoteObject).removeImage();
            }
        }
        mObject.clear();

    }

    @Override
    public void moveObjectTop(INoteObject noteObject) {
        // Returns early when the object is not on the screen (-1) or is already the last, topmost
        // element.
        int indexBefor = mObject.indexOf(noteObject);
        if (indexBefor < 0 || indexBefor == mObject.size() - 1) {
            return;
        }
        mObject.remove(noteObject);
        mObject.add(noteObject);
        mMelroliaScreen.moveDrawFramesTop(((NoteObject) noteObject).getFrame());
    }

    @Override
    public void moveObjectBottom(INoteObject noteObject) {
        int indexBefor = mObject.indexOf(noteObject);
        // Index 0 is already the bottom and -1 means the object is absent, so both cases return
        // early.
        if (indexBefor <= 0) {
            return;
        }
        mObject.remove(noteObject);
        mObject.add(0, noteObject);
        mMelroliaScreen.moveDrawFramesBottom(((NoteObject) noteObject).getFrame());
    }

    @Override
    public void moveObjectUp(INoteObject noteObject) {
        // Example: with five layers, an object at index 2 is removed and reinserted at 3, one step
        // nearer the top; the last index returns early.
        int indexBefor = mObject.indexOf(noteObject);
        if (indexBefor < 0 || indexBefor == mObject.size() - 1) {
            return;
        }
        mObject.remove(noteObject);
        mObject.add(indexBefor + 1, noteObject);
        mMelroliaScreen.moveDrawFramesUp(((NoteObject) noteObject).getFrame());
    }

    @Override
    public void moveObjectDown(INoteObject noteObject) {
        // Mirror of moveObjectUp: an object at index 3 moves to 2, while index 0 or an absent
        // object returns early.
        int indexBefor = mObject.indexOf(noteObject);
        if (indexBefor <= 0) {
            return;
        }
        mObject.remove(noteObject);
        mObject.add(indexBefor - 1, noteObject);
        mMelroliaScreen.moveDrawFramesDown(((NoteObject) noteObject).getFrame());
    }

    @Override
    public SpannableStringBuilder getText() {
        // Reads the page text between the two range ends, so the page must be set and the screen
        // typeset.
        return mNotePage.getSubText(mTextRange[0], mTextRange[1]);
    }

    @Override
    public void updateText(SpannableStringBuilder text) {
        // Copies the text so later edits to the caller's builder do not reach the page, replaces
        // this screen's range in the page text, then re-typesets the page with a fixed template
        // folder.
        if (text != null) {
            SpannableStringBuilder cs = new SpannableStringBuilder(text);
            mNotePage.replaceNoteText(cs, mTextRange[0], mTextRange[1]);
            mNotePage.screenTypesetting("/assets/Notebook_8/");
        }
    }

    @Override
    public void updateText(SpannableStringBuilder text, String templete) {
        // Same as updateText(text), but re-typesets with the caller's template folder.
        if (text != null) {
            SpannableStringBuilder cs = new SpannableStringBuilder(text);
            mNotePage.replaceNoteText(cs, mTextRange[0], mTextRange[1]);
            mNotePage.screenTypesetting(templete);
        }
    }

    @Override
    public ScreenReferPosition updateTextAndTrackCursor(SpannableStringBuilder text, int cursorPos,
            String templete) {
        ScreenReferPosition out = null;
        // Runs only while this screen is still among the note's screens; otherwise the method
        // returns null.
        if (text != null && mNoteData.getAllScreens().contains(this)) {
            // The cursor is turned into a page offset before the update, and transScreenOffset
            // maps that page offset back to a screen position; e.g. a range start of 120 and
            // cursorPos 5 give 125.
            int cursorPosAllText = mTextRange[0] + cursorPos;
            updateText(text, templete);
            out = mNotePage.transScreenOffset(cursorPosAllText);
        }
        return out;
    }

    @Override
    public boolean connectWithPreScreen() {
        // True for every screen of the page except the first one.
        if (mNotePage.firstScreeen() != this) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean connectWithNextScreen() {
        // True for every screen of the page except the last one.
        if (mNotePage.lastScreen() != this) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Bitmap getThumbnail(boolean noUIThread) {
        // Full-size variant: sample size 1.
        return getThumbnail(noUIThread, 1);
    }

    @Override
    public boolean hasThumbnail() {
        return (mThumbnail != null);
    }

    @Override
    public Bitmap getThumbnail(boolean noUIThread, int sampleSize) {
        Bitmap thumbnail = null;
        if (mThumbnail == null) {
            thumbnail = null;
        } else {
            // Looks up the memory cache by path and sample size. On a miss or a recycled bitmap,
            // the file is decoded and cached, but only when noUIThread is false, so with true the
            // result is the cached bitmap or null.
            thumbnail = NotesApplication.getInstance().getBitmapFromMemCache(mThumbnail,
                    sampleSize);
            if (thumbnail == null || thumbnail.isRecycled()) {
                if (!noUIThread) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize scales the decode down; e.g. 2 gives half the width and half
                    // the height.
                    options.inSampleSize = sampleSize;
                    thumbnail = BitmapFactory.decodeFile(mThumbnail, options);
                    if (thumbnail != null) {
                        NotesApplication.getInstance().AddBitmapToMemCache(mThumbnail, sampleSize,
                                thumbnail);
                    }
                }
            }
        }
        return thumbnail;
    }

    @Override
    public void setThumbnail(Bitmap thumbnail) {
        // Picks a new random file name first and then writes the PNG to it, so each call creates a
        // new file instead of overwriting the previous one.
        setThumbnailAsyncPre();
        setThumbnailAsync(thumbnail);
    }

    @Override
    public void setThumbnail(String thumbnailName) {
        // The screen stores the thumbnail folder plus the name, relative to the note directory,
        // while mThumbnail keeps the full path.
        String innerPath = mNoteData.getThumbnailPath() + File.separator + thumbnailName;
        mThumbnail = mNoteData.getNotePath() + File.separator + innerPath;
        mMelroliaScreen.setThumbnail(innerPath);
    }

    @Override
    public void setThumbnailAsyncPre() {
        // Must run before setThumbnailAsync, which writes to whatever path mThumbnail holds; the
        // random UUID name gives every thumbnail its own file.
        UUID uuid = UUID.randomUUID();
        String innerPath = mNoteData.getThumbnailPath() + File.separator + uuid.toString() + ".png";
        String thumbnail = mNoteData.getNotePath() + File.separator + innerPath;
        mThumbnail = thumbnail;
        mMelroliaScreen.setThumbnail(innerPath);
    }

    @Override
    public void setThumbnailAsync(Bitmap thumbnail) {
        try {
            // Writes the bitmap as a PNG to the path in mThumbnail; I/O errors are printed and not
            // rethrown, so callers get no signal of failure.
            File tg = new File(mThumbnail);
            tg.createNewFile();
            FileOutputStream fos = new FileOutputStream(tg);
            try {
                thumbnail.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getBackgroundName() {
        String backName = mMelroliaScreen.getBackground();
        if (backName == null) {
            backName = null;
        } else if (backName.contains(File.separator)) {
            backName = backName.split(File.separator)[1];
        }
        return backName;

    }

    @Override
    public Bitmap getBackground(boolean noUIThread) {
        // Full-size variant: sample size 1.
        return getBackground(noUIThread, 1);
    }

    @Override
    public Bitmap getBackground(boolean noUIThread, int sampleSize) {
        Bitmap background = null;
        if (mBackground == null) {
            background = null;
        } else {
            // Same cache-then-decode rules as getThumbnail, keyed by the background path.
            background = NotesApplication.getInstance().getBitmapFromMemCache(mBackground,
                    sampleSize);
            if (background == null || background.isRecycled()) {
                if (!noUIThread) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    background = BitmapFactory.decodeFile(mBackground, options);
                    if (background != null) {
                        NotesApplication.getInstance().AddBitmapToMemCache(mBackground, sampleSize,
                                background);
                    }
                }
            }
        }
        return background;
    }

    @Override
    public void setBackground(Bitmap background) {
        // Unlike setThumbnail, the relative path reaches the screen only after the PNG is written,
        // while mBackground already points at the new file even if writing fails.
        UUID uuid = UUID.randomUUID();
        String innerPath = mNoteData.getBackgroundPath() + File.separator + uuid.toString()
                + ".png";
        String backgrundPath = mNoteData.getNotePath() + File.separator + innerPath;
        mBackground = backgrundPath;
        try {
            File bg = new File(backgrundPath);
            bg.createNewFile();
            FileOutputStream fos = new FileOutputStream(bg);
            try {
                background.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            mMelroliaScreen.setBackground(innerPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setBackground(String backgroundName) {
        // The name is stored in the screen as given, so it must already be relative to the note
        // directory.
        mBackground = mNoteData.getNotePath() + File.separator + backgroundName;
        mMelroliaScreen.setBackground(backgroundName);
    }

    @Override
    public String getScreenHint() {
        return mMelroliaScreen.getScreenHint();
    }

    @Override
    public boolean isScreenExpaned() {
        return mMelroliaScreen.getScreenExpaned();
    }

    @Override
    public boolean isTextVisible() {
        // Text counts as visible only when the page has a presentation part.
        return mNotePage.isPresentationExist();
    }

    public boolean screenTypesetted() {
        boolean result = false;
        // Typeset means both range ends are non-negative.
        if (mTextRange[0] >= 0 && mTextRange[1] >= 0) {
            result = true;
        }
        return result;
    }

    /**
     * Keeps the local range and the screen's stored range in step.
     */
    public void setRange(int start, int end) {
        mTextRange[0] = start;
        mTextRange[1] = end;
        mMelroliaScreen.setRange(start, end);
    }

    /**
     * Returns a copy, so callers cannot change the range without going through setRange.
     */
    public int[] getRange() {
        return new int[] {
                mTextRange[0], mTextRange[1]
        };
    }

    public void divideBefore() {
        mNotePage.divide(this, true);
    }

    public void divideAfter() {
        mNotePage.divide(this, false);
    }

    /**
     * Splits the page on both sides of this screen, before it first and then after it.
     */
    public void divide() {
        mNotePage.divide(this, true);
        mNotePage.divide(this, false);
    }

    public boolean continuousWithNextScreen() {
        // True while this screen is not the last one in the page's screen list.
        return mNotePage.getScreens().indexOf(this) < mNotePage.getScreens().size() - 1;
    }

    public boolean hasObject() {
        return (mObject.size() != 0);
    }

    public NotePage getNotePage() {
        return mNotePage;
    }

    public void setNotePage(NotePage notePage) {
        this.mNotePage = notePage;
    }

    public Melrolia__screen getMelroliaScreen() {
        return mMelroliaScreen;
    }

    @Override
    public float[] getTextArea() {
        // The page gives the area in length units; each of the four values is converted to pixels
        // in the order returned, and the result is cached after the first call.
        if (mTextArea == null) {
            float out[] = mNotePage.getTextArea(this);
            mTextArea = new float[] {
                    mNoteData.getMeasureConvert().lenToPixels(out[0]),
                    mNoteData.getMeasureConvert().lenToPixels(out[1]),
                    mNoteData.getMeasureConvert().lenToPixels(out[2]),
                    mNoteData.getMeasureConvert().lenToPixels(out[3])
            };
        }
        return mTextArea;
    }

    @Override
    public void syncContentFromOldVer(String content) {
        // Does nothing when the page has no presentation part; otherwise the content is parsed and
        // written through updateText with its default template.
        if (isTextVisible()) {
            SpannableStringBuilder ssb = convertContentToSsb(content);
            updateText(ssb);
        }
    }

    /**
     * [img src=FIHPATH:-1:-2&600|500@FIHPATH:200:300]
     */
    public SpannableStringBuilder convertContentToSsb(String content) {
        // Text between bracketed chunks is copied as is. A chunk holding SCRAWL_TEXT_SAVE_M_TAG
        // becomes a one-character stroke span, and any other chunk is kept with its brackets; e.g.
        // "a[b]c" comes back as "a[b]c".
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        if (content != null) {
            // Matches a '[' followed by one or more characters that are neither bracket, then ']',
            // so nested brackets never form one chunk.
            Pattern pattern = Pattern.compile("\\[[^\\[\\]]+\\]");
            Matcher matcher = pattern.matcher(content);
            int last_end = 0;
            while (matcher.find()) {
                ssb.append(content.subSequence(last_end, matcher.start()));
                last_end = matcher.end();
                String name = matcher.group();
                if (name != null) {
                    Object obj = name;
                    if (name.contains(SCRAWL_TEXT_SAVE_M_TAG)) {
                        obj = convertPathString(name);
                    }
                    if (obj != null) {
                        ssb.append((CharSequence) obj);
                    }
                }
            }
            // Appends the tail after the last chunk, or the whole string when nothing matched.
            ssb.append(content.subSequence(last_end, content.length()));
        } else {
            // Null content yields an empty builder.
            ssb.append("");
        }
        return ssb;
    }

    /**
     * size:1280@720@-1:-2&600|400@FIHPATH:200:300&300:600
     */
    private static Spanned convertPathString(String origin) {
        final String startTag = "[" + SCRAWL_TEXT_SAVE_M_TAG;
        // Strips the leading "[img src=" and the trailing "]" from the chunk.
        String title = origin.substring(startTag.length(), origin.length() - 1);
        // Takes the text between the first and second FIHPATH tags; its part before the first "|"
        // is the leading segment.
        String contan = title.split(FIHPATH_TAG)[1];
        String pathStart = contan.split(Pattern.quote(POINT_SEPARATOR))[0];
        String pathStartString = new StringBuilder(pathStart).append(POINT_SEPARATOR).toString();
        int index = 0;
        // Removes every occurrence of the leading segment followed by "|" from the record,
        // searching again from the start after each removal.
        while ((index = title.indexOf(pathStartString)) != -1) {
            int nextIndex = index + pathStartString.length();
            String pre = title.substring(0, index);
            String next = title.substring(nextIndex, title.length());
            title = new StringBuilder(pre).append(next).toString();
        }
        // The first two ':'-separated fields of the leading segment become width and height, which
        // are put in front of the record as width@height@.
        String[] infors = pathStart.split(VALUE_SEPARATOR);
        String width = infors[0];
        String height = infors[1];
        StringBuilder stringBuilder = new StringBuilder();
        // The span covers a single object replacement character, so the stroke occupies one
        // character of text.
        SpannableStringBuilder span = new SpannableStringBuilder("\ufffc");
        String scale = new StringBuilder(width).append(RECT_SEPARATOR).append(height)
                .append(RECT_SEPARATOR).toString();
        stringBuilder.append(scale).append(title);
        // A fixed style string is inserted right after the last '@' of the assembled record before
        // HandWriteView.HandWrite parses it.
        int indexs = stringBuilder.lastIndexOf(RECT_SEPARATOR);
        String textSizeBingw = "-16777216@28@12@";
        stringBuilder.insert(indexs + 1, textSizeBingw);
        ScrawlPathSpan scrawlPathSpan = new ScrawlPathSpan(
                new HandWriteView.HandWrite(stringBuilder.toString()));
        span.setSpan(scrawlPathSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    @Override
    public void moveObjectToLayer(INoteObject noteObject, int position) {
        // Positions outside the layer list, and the object's current index, are ignored.
        if (position < 0 || position >= mObject.size()) {
            return;
        }
        int indexBefor = mObject.indexOf(noteObject);
        if (position == indexBefor) {
            return;
        }
        if (position == 0) {
            moveObjectBottom(noteObject);
        }
        if (position == mObject.size() - 1) {
            moveObjectTop(noteObject);
        }
        mObject.remove(noteObject);
        mObject.add(position, noteObject);
        mMelroliaScreen.moveDrawFramesTo(((NoteObject) noteObject).getFrame(), position);
    }

    @Override
    public boolean setTextSymble(int type, int offset, boolean isAsync) {
        // Turns the screen-relative offset into a page offset; e.g. a range start of 40 and offset
        // 3 give 43.
        return mNotePage.setTextSymble(type, mTextRange[0] + offset, isAsync);
    }

}
