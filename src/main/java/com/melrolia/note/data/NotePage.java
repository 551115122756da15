/*
 * Keeps one page of a note in step with its Draw__page model by wrapping the page's screens as
 * NoteScreen objects and its notes text as a NoteText, then spreading that text over the screens
 * by layout height. The constructor builds the screens and converts the text area sizes to pixels.
 * It then typesets at once unless every screen reports it is already typeset. screenTypesetting
 * lays the whole text out once, gives each screen a character range, adds or drops screens on both
 * this list and the Draw__page, and then tells the listener. Other methods map text offsets to
 * screens, split the page in two at a screen boundary, and put bullet spans on the line at the
 * cursor.
 */
package com.melrolia.note.data;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.melrolia.note.datainterface.ScreenReferPosition;
import com.melrolia.note.view.text.style.FihBulletSpan;
import com.melrolia.odf.data.Draw__page;
import com.melrolia.odf.data.Melrolia__screen;

import java.util.ArrayList;
import java.util.List;

public class NotePage {
    private static final String TAG = "NotePage";

    /**
     * Paint used for the layout; its text size is set once from the note's default font size in
     * Init.
     */
    private TextPaint mPaint;
    /**
     * Pixel width used to wrap lines and pixel height of the first screen's text window, taken
     * from entries 2 and 3 of the page text area; both stay 0 when the page has no text.
     */
    private int mTextWidth, mTextHeight;
    /**
     * Height in pixels given to each screen after the first, taken from entry 3 of the extended
     * text area.
     */
    private int mExtendedTextHeight;
    private float mTextSize;
    private Layout.Alignment mAlignment;
    private NoteData mNoteData;
    NoteMeasureConvert mConvert;
    private NoteText mNoteText;
    private Draw__page mDrawPage;
    /**
     * Screens in page order; index 0 uses the main text area and later ones use the extended area.
     */
    private ArrayList<NoteScreen> mScreens = new ArrayList<NoteScreen>();
    /**
     * Screens created during the current screenTypesetting run; the list is cleared at its start
     * and passed to the listener as added.
     */
    private ArrayList<NoteScreen> newScreens = new ArrayList<NoteScreen>();

    NotePage(NoteData notedata, Draw__page page) {
        this.mNoteData = notedata;
        this.mDrawPage = page;
        // The converter must be set before Init, which uses it to turn text area lengths into
        // pixels.
        this.mConvert = mNoteData.getMeasureConvert();
        Init();
    }

    /**
     * Screens are wrapped before typesetting because screenTypesetting fills them by index and
     * only creates the ones past the end.
     */
    private void Init() {
        ArrayList<Melrolia__screen> screens = mDrawPage.getScreens();

        for (int i = 0; i < screens.size(); i++) {
            Melrolia__screen screen = screens.get(i);
            mScreens.add(new NoteScreen(mNoteData, this, screen));
        }

        mNoteText = new NoteText(mDrawPage.getNotes());
        mTextSize = mNoteData.getDefaultFontSize();

        if (mNoteText.hasContent()) {
            mTextWidth = (int) mConvert.lenToPixels(mDrawPage.getTextArea()[2]);
            mTextHeight = (int) mConvert.lenToPixels(mDrawPage.getTextArea()[3]);
            mExtendedTextHeight = (int) mConvert.lenToPixels(mDrawPage
                    .getTextAreaExt()[3]);
        }
        mPaint = new TextPaint();
        mPaint.setTextSize(mTextSize);

        // typesetting all text to screens when page is created!
        if (!screenTypesetted()) {
            // The path is the type handed to createNewScreen for any screen the layout needs
            // beyond the existing ones.
            screenTypesetting("/assets/Notebook_8/");
        }
    }

    /**
     * Returns true for an empty list, so a page with no screens skips the first typesetting.
     */
    private boolean screenTypesetted() {
        for (int i = 0; i < mScreens.size(); i++) {
            if (!mScreens.get(i).screenTypesetted())
                return false;
        }
        return true;
    }

    public ArrayList<NoteScreen> getScreens() {
        return mScreens;
    }

    /**
     * Edits the text and copies the result into the page's presentation notes so the stored model
     * matches; screen ranges are not recomputed here.
     */
    public void replaceNoteText(SpannableStringBuilder ssb, int start, int end) {
        mNoteText.replace(start, end, ssb);
        mDrawPage.getPresentationNotes().setSpannableStringBuilder(
                mNoteText.getContent());
    }

    public SpannableStringBuilder getSubText(int start, int end) {
        return mNoteText.subContent(start, end);
    }

    public SpannableStringBuilder getText() {
        return mNoteText.getContent();
    }

    /**
     * Returns the main text area for the first screen and the extended area for any other; for a
     * screen not on this page it logs and returns null.
     */
    public float[] getTextArea(NoteScreen screen) {
        float ret[] = null;
        int index = mScreens.indexOf(screen);
        if (index < 0) {
            Log.d(TAG, "getTextArea error");
        } else if (index == 0) {
            ret = mDrawPage.getTextArea();
        } else {
            ret = mDrawPage.getTextAreaExt();
        }
        return ret;
    }

    /**
     * Maps a page-wide text offset to a screen and an offset local to it. Negative offsets count
     * as 0, and offsets at or past the text length go to the end of the last screen. Otherwise the
     * first screen whose range end is at least the offset wins: with ranges [0,119] and [120,300],
     * offset 150 gives the second screen and local offset 30. Returns null when there are no
     * screens or no range reaches the offset.
     */
    public ScreenReferPosition transScreenOffset(int offset) {
        ScreenReferPosition position = null;
        int offset_temp = Math.max(0, offset);
        if (mScreens.size() == 0)
            return position;

        if (offset_temp < mNoteText.length()) {
            for (NoteScreen screen : mScreens) {
                int[] range = screen.getRange();
                if (offset_temp <= range[1]) {
                    position = new ScreenReferPosition(screen, offset_temp
                            - range[0]);
                    break;
                }
            }
        } else {
            NoteScreen screen = mScreens.get(mScreens.size() - 1);
            int[] range = screen.getRange();
            position = new ScreenReferPosition(screen, range[1] - range[0]);
        }

        return position;
    }

    public void screenTypesetting(String type) {
        if (!mNoteText.hasContent())
            return;
        // 1.TextPaint using mTextSize
        // 2.mAlignment
        // 3.mTextWidth
        StaticLayout layout = new StaticLayout(mNoteText.getContent(), mPaint,
                (int) mTextWidth, mAlignment, 1.3662f, 0, false);
        int line = 0;
        int bottom = mTextHeight;
        int screen_index = 0;
        newScreens.clear();
        // An empty layout still gives the first screen an empty range.
        if (layout.getLineCount() == 0) {
            getScreen(0).setRange(0, 0);
        } else {
            while (line < layout.getLineCount()) {
                // line_end won't contain "\n" on the press of enter!
                int line_end = layout.getLineForVertical(bottom - 1);
                if (layout.getLineBottom(line_end) >= bottom)
                    line_end = line_end - 1;
                // The last line ends the text, so the range runs to its end unchanged.
                if (line_end == layout.getLineCount() - 1) {
                    getScreen(screen_index, type).setRange(
                            layout.getLineStart(line),
                            layout.getLineEnd(line_end));
                } else {
                    char check_enter = mNoteText.getContent().charAt(
                            layout.getLineEnd(line_end) - 1);
                    // When a screen ends at a hard line break, the '\n' is left out of its range;
                    // the next screen starts after it, so that character belongs to no range.
                    if (check_enter == '\n') {
                        getScreen(screen_index, type).setRange(
                                layout.getLineStart(line),
                                layout.getLineEnd(line_end) - 1);
                    } else {
                        getScreen(screen_index, type).setRange(
                                layout.getLineStart(line),
                                layout.getLineEnd(line_end));
                    }
                }
                screen_index++;
                line = line_end + 1;
                bottom = layout.getLineBottom(line_end) + mExtendedTextHeight;
            }
        }
        // remove invalid screens
        ArrayList<NoteScreen> removedS = removeEmptyScreens(screen_index);
        if (removedS.size() != 0) {
            notifyScreenRemoved(removedS);
        }

        // notify added and updated screens
        if (newScreens.size() != 0) {
            notifyScreenAdded(newScreens);
        }
        // The listener hears removed screens first, then added ones, then always the full list as
        // updated.
        notifyScreenUpdated(mScreens);
    }

    /**
     * remove empty screens from the given index on
     *
     * @param screen_index
     */
    private ArrayList<NoteScreen> removeEmptyScreens(int screen_index) {
        ArrayList<NoteScreen> removeS = new ArrayList<NoteScreen>();
        // Starting at index 1 or later keeps the first screen even when no text was placed. Later
        // screens are dropped only when hasObject is false, so screens past the text that still
        // hold objects stay.
        int count = Math.max(1, screen_index);
        NoteScreen screen;
        for (int i = count; i < mScreens.size(); i++) {
            screen = mScreens.get(i);
            if (!screen.hasObject()) {
                mScreens.remove(screen);
                mDrawPage.removeScreen(screen.getMelroliaScreen());
                removeS.add(screen);
                // Removing shifts the next screen into index i, so the index steps back to check
                // it.
                i--;
            }
        }
        return removeS;
    }

    private NoteScreen getScreen(int index) {
        return getScreen(index, "/assets/Notebook_8/");
    }

    /**
     * Appends new screens until the index exists and registers each one on the list, in newScreens
     * for the added notice, and on the Draw__page. A null type falls back to the default asset
     * path.
     */
    private NoteScreen getScreen(int index, String type) {
        // create screen if need
        while (mScreens.size() - 1 < index) {
            if (type == null)
                type = "/assets/Notebook_8/";
            NoteScreen screen = mNoteData.createNewScreen(type);
            screen.setNotePage(this);
            mScreens.add(screen);
            newScreens.add(screen);
            mDrawPage.addScreen(screen.getMelroliaScreen());
        }
        return mScreens.get(index);
    }

    public int screenCount() {
        return mScreens.size();
    }

    public void merge() {
        mNoteData.mergePage(this);
    }

    public void addScreen(NoteScreen screen) {
        mScreens.add(screen);
        mDrawPage.addScreen(screen.getMelroliaScreen());
    }

    public void addAllScreen(ArrayList<NoteScreen> screens) {
        for (NoteScreen screen : screens) {
            addScreen(screen);
        }
    }

    /**
     * Splits this page in two at a screen boundary: with before set, the given screen starts the
     * new page; otherwise the screen after it does. Nothing happens for a screen not on this page,
     * for the first screen with before, or for the last screen without it.
     */
    public void divide(NoteScreen screen, boolean before) {
        int index = mScreens.indexOf(screen);
        if (index < 0)
            return;

        NoteScreen divScreen = null;
        if (before) {
            if (index == 0)
                return;
            divScreen = screen;
        } else {
            if (index == mScreens.size() - 1)
                return;
            divScreen = mScreens
                    .get(mScreens.indexOf(screen) + 1);
        }

        // The split point is the first character of the first moved screen; text before it stays
        // here and the rest goes to the new page.
        int divisor = divScreen.getRange()[0];
        SpannableStringBuilder ssb1 = getSubText(0, divisor);
        SpannableStringBuilder ssb2 = getSubText(divisor, mNoteText.length());

        // The sublist is copied so it survives removeAll on mScreens.
        List<NoteScreen> divScreens = new ArrayList<NoteScreen>(mScreens.subList(
                mScreens.indexOf(divScreen), mScreens.size()));
        mScreens.removeAll(divScreens);

        // remove
        for (int i = 0; i < divScreens.size(); i++) {
            NoteScreen scrn = divScreens.get(i);
            getDrawPage().removeScreen(scrn.getMelroliaScreen());
        }

        // reset
        mNoteText.setContent(ssb1);

        // Moved ranges are shifted to count from the new page's text; for example, divisor 300
        // turns [300,450] into [0,150].
        for (int i = 0; i < divScreens.size(); i++) {
            NoteScreen scrn = divScreens.get(i);
            int[] rang = scrn.getRange();
            scrn.setRange(rang[0] - divisor, rang[1] - divisor);
        }

        // insert
        NotePage newPage = mNoteData.createNewPage(divScreens);
        newPage.mNoteText.setContent(ssb2);
        // The new page is added relative to the page that followed this one.
        NotePage referPage = mNoteData.getNextPage(this);

        mNoteData.addNewPage(referPage, newPage);
    }

    private void removeScreen(ArrayList<NoteScreen> screens) {
        mScreens.removeAll(screens);
        for (NoteScreen screen : screens) {
            getDrawPage().removeScreen(screen.getMelroliaScreen());
        }
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        for (NoteScreen screen : mScreens) {
            ssb.append(screen.getText());
        }
        mNoteText.setContent(ssb);
    }

    /**
     * screen updated listener
     */
    private PageUpdateListener mPageUpdateListener = null;

    public void setPageUpdateListener(PageUpdateListener listener) {
        mPageUpdateListener = listener;
    }

    public interface PageUpdateListener {
        public void updateScreens(ArrayList<NoteScreen> screens);

        public void removeScreens(ArrayList<NoteScreen> screens);

        public void addScreens(ArrayList<NoteScreen> screens);
    }

    /**
     * Each notify helper does nothing while no listener is set.
     */
    private void notifyScreenUpdated(ArrayList<NoteScreen> screens) {
        if (mPageUpdateListener != null) {
            mPageUpdateListener.updateScreens(screens);
        }
    }

    private void notifyScreenRemoved(ArrayList<NoteScreen> screens) {
        if (mPageUpdateListener != null) {
            mPageUpdateListener.removeScreens(screens);
        }
    }

    private void notifyScreenAdded(ArrayList<NoteScreen> screens) {
        if (mPageUpdateListener != null) {
            mPageUpdateListener.addScreens(screens);
        }
    }

    public Draw__page getDrawPage() {
        return mDrawPage;
    }

    public void setContentText(SpannableStringBuilder ssb) {
        mNoteText.setContent(ssb);
    }

    public int screenIndex(NoteScreen screen) {
        return mScreens.indexOf(screen);
    }

    /**
     * Throws IndexOutOfBoundsException when the page has no screens, unlike lastScreen, which
     * returns null.
     */
    public NoteScreen firstScreeen() {
        return mScreens.get(0);
    }

    public NoteScreen lastScreen() {
        return mScreens.size() > 0 ? mScreens.get(mScreens.size() - 1) : null;
    }

	public boolean isPresentationExist() {
		return mNoteText.hasContent();
	}

    // ++++++++++++++++++++++++++++++++++++++++++++++
    // Text Bullet Symble
    // ++++++++++++++++++++++++++++++++++++++++++++++

    public static void outputFihBulletSpan(SpannableStringBuilder ssb) {
        // get all FihBulletSpans in the record
        Object[] fihBulletSpans = ssb.getSpans(0, ssb.length(),
                FihBulletSpan.class);
        int i = 0;
        if (fihBulletSpans != null && fihBulletSpans.length > 0) {
            for (Object span : fihBulletSpans) {
                int spanStartLP = ssb.getSpanStart(span);
                int spanEndLP = ssb.getSpanEnd(span);
                int spanFlags = ssb.getSpanFlags(span);
                i++;
            }
        }
    }

    /**
     * remove duplicated FihBulletSpan
     */
    private void removeDuplicateFihBulletSpans(int cursorPosLP) {
        SpannableStringBuilder ssb = getText();
        if (ssb == null || ssb.length() <= 0)
            return;

        Object[] sameSSbans = ssb.getSpans(cursorPosLP - 1, cursorPosLP,
                FihBulletSpan.class);
        if (sameSSbans != null && sameSSbans.length > 0) {
            for (Object span : sameSSbans) {
                int spanStart = ssb.getSpanStart(span);
                int spanEnd = ssb.getSpanEnd(span);
                if (spanStart == spanEnd) {
                    ssb.removeSpan(span);
                    continue;
                }
            }
        } else {
            return;
        }
    }

    /**
     * set FihBulletSpan for text
     *
     * @param symbleIdx
     * @param cursorPosLP
     * @param isDeleteFlag
     */
    public boolean setTextSymble(int symbleIdx, int cursorPosLP,
            boolean isDeleteFlag) {
        // Applies or clears a bullet on the line holding cursorPosLP. symbleIdx 1 to 4 picks a
        // filled circle, diamond, square or triangle; any other value returns false with no
        // change.
        SpannableStringBuilder ssb = getText();
        FihBulletSpan.Type symbleType;

        switch (symbleIdx) {
        case 1:
            symbleType = FihBulletSpan.Type.FilledCircle;
            break;
        case 2:
            symbleType = FihBulletSpan.Type.FilledDiamond;
            break;
        case 3:
            symbleType = FihBulletSpan.Type.FilledSquare;
            break;
        case 4:
            symbleType = FihBulletSpan.Type.FilledTriangle;
            break;
        default:
            symbleType = FihBulletSpan.Type.None;
            break;
        }

        if (symbleType == FihBulletSpan.Type.None)
            return false;

        // create FihBulletSpan
        FihBulletSpan fbs = new FihBulletSpan(symbleType);
        // Line bounds come from a String copy of the content. With isDeleteFlag set, the line's
        // bullets are only removed; otherwise a new span is added with SPAN_EXCLUSIVE_INCLUSIVE,
        // so text typed at the line end stays inside it.
        String ssbTemp = mNoteText.getContent().toString();

        Log.e("VIEW", "before set Symbol");
        NotePage.outputFihBulletSpan(mNoteText.getContent());

        // set position 1
        int spanStartLPTemp = 0;
        // The line starts after the nearest '\n' before the cursor, or at 0; for "ab\ncd\nef" with
        // cursor 4, the start is 3.
        for (int i = cursorPosLP - 1; i >= 0; i--) {
            if (i < 0)
                break;

            char charTemp = ssbTemp.charAt(i);
            if (charTemp != '\n')
                continue;

            spanStartLPTemp = i + 1;
            break;
        }

        // set position 2
        int spanEndLPTemp = ssbTemp.length();
        // The line ends at the next '\n' at or after the cursor (excluded), or at the text length;
        // in the example the end is 5, so the line is "cd".
        for (int i = cursorPosLP; i < ssbTemp.length(); i++) {
            if (i >= ssbTemp.length())
                break;

            char charTemp = ssbTemp.charAt(i);
            if (charTemp != '\n')
                continue;

            spanEndLPTemp = i;
            break;
        }

        // setSpan
        if (spanStartLPTemp < spanEndLPTemp) {
            // step1: get All FihBulletSpans from SSB
            Object[] results = mNoteText.getContent().getSpans(spanStartLPTemp,
                    spanEndLPTemp, FihBulletSpan.class);
            // Each bullet span found for the line is removed, and any part of it before or after
            // the line is put back as a new span with the same type and flags. A bullet over three
            // lines therefore keeps the other two when the middle one changes. Empty spans are not
            // restored.
            if (results != null && results.length > 0) {
                // step2: go through the FihBulletSpans
                for (Object span : results) {
                    int spanStart = ssb.getSpanStart(span);
                    int spanEnd = ssb.getSpanEnd(span);
                    int spanFlag = ssb.getSpanFlags(span);
                    FihBulletSpan.Type type = ((FihBulletSpan) span).getType();

                    // step3: remove FihBulletSpan From SSB
                    ssb.removeSpan(span);

                    // step4: add the parts of the old FihBulletSpan outside the line back into SSB
                    boolean isNeedInsert = (spanStart != spanEnd);
                    if (isNeedInsert) {
                        if (spanStartLPTemp > spanStart) {
                            FihBulletSpan sss = new FihBulletSpan(type);
                            ssb.setSpan(sss, spanStart, spanStartLPTemp,
                                    spanFlag);
                        }

                        if (spanEnd > spanEndLPTemp) {
                            FihBulletSpan eee = new FihBulletSpan(type);
                            ssb.setSpan(eee, spanEndLPTemp, spanEnd, spanFlag);
                        }
                    }
                }
            }

            // step5: do add spans for spanStartLPTemp~spanEndLPTemp
            if (!isDeleteFlag)
                ssb.setSpan(fbs, spanStartLPTemp, spanEndLPTemp,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // step6: log the spans
            Log.e("VIEW", "after set Symbol");
            NotePage.outputFihBulletSpan(ssb);

            return true;
        } else {
            // An empty line, where start equals end, gets no span and returns false.
            return false;
        }
    }
}
