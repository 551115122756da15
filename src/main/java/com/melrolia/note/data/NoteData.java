/*
 * Models an open note as an ordered list of screens grouped into pages, all backed by an OdfDoc
 * that owns the stored draw pages. The constructor loads the document, derives a page-to-display
 * scale and builds mPages and the flat mScreens list page by page. Insert, copy, move and remove
 * keep three lists in step: mScreens, the owning NotePage's screen list and the document's page
 * list. Divide calls split a multi-screen page before it is reordered. addScreens, removeScreens
 * and updateScreens adjust mScreens for screens that pages gain or lose, and notify the optional
 * OnScreenUpdateListener.
 */
package com.melrolia.note.data;

import android.text.SpannableStringBuilder;

import com.melrolia.note.data.old.IndexObject;
import com.melrolia.note.datainterface.INoteData;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.datainterface.NoteObjectType;
import com.melrolia.note.datainterface.OnScreenUpdateListener;
import com.melrolia.odf.data.Draw__frame;
import com.melrolia.odf.data.Draw__page;
import com.melrolia.odf.data.Melrolia__screen;
import com.melrolia.odf.data.Record_tag;
import com.melrolia.odf.doc.OdfDoc;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NoteData implements NotePage.PageUpdateListener, INoteData {

    private static final String TAG = "NoteData";
    /**
     * Flat list of every screen in note order; initScreens fills it page by page, so it follows
     * mPages and each page's own screen list.
     */
    private ArrayList<INoteScreen> mScreens = new ArrayList<INoteScreen>();
    /**
     * Kept in the same order as mDoc.getPages().
     */
    private ArrayList<NotePage> mPages = new ArrayList<NotePage>();
    private String mPath;
    private String mName;
    private OdfDoc mDoc;
    private long mCreateTime;
    private long mEditTime;
    OnScreenUpdateListener mOnScreenUpdateListener = null;
    private NoteMeasureConvert mMeasureConvert;

    public NoteData(String path, String noteName, int[] displaySize) {
        this(path, noteName, null, displaySize);
    }

    /**
     * noteType is null when the shorter constructor is used; displaySize[0] is width and
     * displaySize[1] height. The font scale reaches the document before initScreens builds pages
     * from it.
     */
    public NoteData(String path, String noteName, String noteType, int[] displaySize) {
        mPath = path;
        mName = noteName;

        mDoc = new OdfDoc(path, noteName, noteType);
        float[] pageSize = mDoc.getPageSize();
        
        mMeasureConvert = new NoteMeasureConvert(pageSize[0], pageSize[1], displaySize[0], displaySize[1]);
        mDoc.setFontConvert(mMeasureConvert.fontConvert());
        initScreens();
    }

    private void initScreens() {
        for (int i = 0; i < mDoc.getPages().size(); i++) {
            Draw__page dPage = mDoc.getPages().get(i);
            // Each draw page becomes one NotePage whose screens, possibly several, are appended to
            // mScreens in order.
            NotePage nPage = new NotePage(this, dPage);
            mScreens.addAll(nPage.getScreens());
            nPage.setPageUpdateListener(this);
            mPages.add(nPage);
        }
    }

    public NoteMeasureConvert getMeasureConvert() {
        return mMeasureConvert;
    }

    @Override
    public ArrayList<INoteScreen> getAllScreens() {
        return mScreens;
    }

    @Override
    public INoteScreen getScreen(int index) {
        return index >= 0 && index < mScreens.size() ? mScreens.get(index) : null;
    }

    @Override
    public int getScreenCount() {
        return mScreens.size();
    }

    @Override
    public INoteScreen addNewScreen(int index, String type) {
        // index counts screens, not pages; the value equal to the screen count appends.
        if (index < 0) {
            return null;
        }
        Draw__page newDraw__page = mDoc.createNewPage(type);
        NotePage notePage = new NotePage(this, newDraw__page);
        boolean divider = false;
        NoteScreen referScreen = null;
        NotePage referPage = null;
        // The screen just before the insertion point decides placement. If it is not the first on
        // its page (referIndexItself > 0), that page must be split, so divider is set.
        if (mScreens.size() != 0 && index > 0) {
            referScreen = (NoteScreen) mScreens.get(index - 1);
            referPage = referScreen.getNotePage();
            if (referPage != null) {
                int referIndexItself = referPage.getScreens().indexOf(referScreen);
                if (referIndexItself > 0) {
                    divider = true;
                }
            }
        }

        // add page node & draw page
        if (index == mScreens.size()) {
            // add at the end
            mPages.add(notePage);
            // Appending at the end needs no split.
            mDoc.addNewPage(newDraw__page);
        } else if (!divider) {
            // The new page goes right after the previous screen's page. At index 0 referPage is
            // null, both indexOf results are -1, and both inserts land at position 0.
            int pageIndex = mPages.indexOf(referPage);
            mPages.add(pageIndex + 1, notePage);
            int drawPageIndex = referPage == null ? -1 : mDoc.getPages().indexOf(referPage.getDrawPage());
            mDoc.getPages().add(drawPageIndex + 1, newDraw__page);
        } else {
            // divideBefore splits the page at referScreen, and the new page takes the index of the
            // page referScreen belongs to after the split.
            referScreen.divideBefore();
            NotePage referNotePage = referScreen.getNotePage();
            mPages.add(mPages.indexOf(referNotePage), notePage);
            mDoc.addNewPage(referNotePage.getDrawPage(), newDraw__page);
        }

        notePage.setPageUpdateListener(this);
        // All screens of the new page enter mScreens at the requested index, and the first of them
        // is returned.
        mScreens.addAll(index, notePage.getScreens());

        INoteScreen newScreen = notePage.getScreens().get(0);
        return newScreen;
    }

    @Override
    public INoteScreen addEmptyScreen(int index, String type) {
        // The new screen is then stripped of every object its page type placed on it.
        INoteScreen iScreen = addNewScreen(index, type);
        final NoteScreen screen = (NoteScreen) iScreen;
        screen.removeAllObjects();
        return iScreen;
    }

    @Override
    public void removeScreen(INoteScreen iScreen) {
        NoteScreen screen = (NoteScreen) iScreen;
        if (mScreens.contains(screen)) {
        		
            // divide runs before the screen leaves its page's list. A page left with no screens is
            // dropped from mPages and from the document, and a screen not in mScreens is ignored.
            screen.divide();
            int index = screen.getNotePage().getScreens().indexOf(iScreen);
            if (index >= 0) {
                screen.getNotePage().getScreens().remove(index);
            }
            mScreens.remove(screen);
            if (screen.getNotePage().getScreens().size() == 0) {
            		//delete page
                mPages.remove(screen.getNotePage());
                mDoc.removePage(screen.getNotePage().getDrawPage());
            }
        }
    }

    @Override
    public void removeScreen(int index) {
        if (index >= 0 && index < mScreens.size()) {
            removeScreen(mScreens.get(index));
        }
    }

    @Override
    public void moveScreen(int index, INoteScreen iScreen) {
        NoteScreen screen = (NoteScreen) iScreen;
        int sourceIndex = mScreens.indexOf(screen);

        // An out-of-range target, an unknown screen or a move onto itself does nothing.
        if (index < 0 || index >= mScreens.size() || sourceIndex < 0 || index == sourceIndex) {
            return;
        }

        NotePage notePage = (NotePage) screen.getNotePage();
        // Both the moved screen and the target are split off multi-screen pages so whole pages can
        // be reordered. The target is split before itself when moving up and after itself when
        // moving down.
        if (notePage != null && notePage.getScreens().size() > 1) {
            screen.divide();
        }
        NoteScreen referScreen = (NoteScreen) mScreens.get(index);
        if (referScreen.getNotePage() != null && referScreen.getNotePage().getScreens().size() > 1) {
            if (index < sourceIndex) {
                referScreen.divideBefore();
            } else {
                referScreen.divideAfter();
            }
        }
        // Example: screens A,B,C with C moved to 0 become C,A,B. C's page is then placed before
        // A's page, and its draw page is moved before A's draw page.
        mScreens.remove(screen);
        mScreens.add(index, screen);
        
        mPages.remove(screen.getNotePage());
        if (index < sourceIndex) {
            mPages.add(mPages.indexOf(referScreen.getNotePage()), screen.getNotePage());
        } else {
            mPages.add(mPages.indexOf(referScreen.getNotePage()) + 1, screen.getNotePage());
        }

		Draw__page referPage = referScreen.getNotePage().getDrawPage();
		Draw__page movePage = screen.getNotePage().getDrawPage();
		if (index < sourceIndex) {
		    mDoc.movePageBefore(referPage, movePage);
		} else {
		    mDoc.movePageAfter(referPage, movePage);
		}

    }

    @Override
    public void addScreen(int index, INoteScreen iScreen) {
        NoteScreen screen = (NoteScreen) iScreen;
        // index may equal the size, which appends.
        if (index < 0 || index > mScreens.size()) { 
            return;
        }

        mScreens.add(index, screen);
        if (index - 1 >= 0) {
            // The screen already carries its page. It goes back into that page right after the
            // previous screen when they share the page, otherwise at the front.
            int newIndex = ((NotePage) screen.getNotePage()).getScreens().indexOf(
                    mScreens.get(index - 1));
            if (newIndex == -1) {
                ((NotePage) screen.getNotePage()).getScreens().add(0, screen);
            } else {
                ((NotePage) screen.getNotePage()).getScreens().add(newIndex + 1, screen);
            }
            // Inserting at the index of the previous screen's page puts the page ahead of it in
            // mPages, and the document insert uses the same reference page.
            mPages.add(mPages.indexOf(((NoteScreen) mScreens.get(index - 1)).getNotePage()),
                        ((NotePage) screen.getNotePage()));
            mDoc.addNewPage(((NoteScreen) mScreens.get(index - 1)).getNotePage().getDrawPage(), ((NotePage) screen.getNotePage()).getDrawPage());
        } else {
            ((NotePage) screen.getNotePage()).getScreens().add(0, screen);
            mPages.add(0, ((NotePage) screen.getNotePage()));
            mDoc.addNewPage(mDoc.getPages().get(0), ((NotePage) screen.getNotePage()).getDrawPage());
        }

    }

    @Override
    public void copyScreen(int index, INoteScreen iScreen) {
        if (index < 0 || index > mScreens.size()) {
            return;
        }
        // Text is copied only when the source page has presentation text; the copy's range is
        // reset to 0,0 before it takes the source screen's text.
        boolean needText = ((NoteScreen) iScreen).getNotePage().isPresentationExist();
        NoteScreen screen = (NoteScreen) iScreen;

        Melrolia__screen newMelroliaScreen = mDoc.copyScreen(screen.getMelroliaScreen());
        // The screen type selects an asset folder, e.g. type "grid" gives "/assets/grid/".
        String type = "/assets/" + screen.getMelroliaScreen().getScreenType() + "/";
        Draw__page drawPage = mDoc.createContainPage(newMelroliaScreen, needText, type);
        NotePage notePage = new NotePage(this, drawPage);
        final NoteScreen newScreen = notePage.getScreens().get(0);
        if (needText) {
            newScreen.setRange(0, 0);
            newScreen.updateText(screen.getText());
        }

        if (index == mScreens.size()) {
            mScreens.add(newScreen);
            mPages.add(notePage);
            mDoc.addNewPage(newScreen.getNotePage().getDrawPage());
        } else {
            // Inserting before an existing screen splits its page there, so the copy's page can go
            // in front of it.
            NoteScreen referScreen = (NoteScreen) mScreens.get(index);
            referScreen.divideBefore();
            mScreens.add(index, newScreen);
            mPages.add(mPages.indexOf(referScreen.getNotePage()), notePage);
			mDoc.addNewPage(referScreen.getNotePage().getDrawPage(), newScreen.getNotePage()
                    .getDrawPage());
        }
        notePage.setPageUpdateListener(this);
    }

    @Override
    public void setOnScreenUpdateListener(OnScreenUpdateListener listener) {
        mOnScreenUpdateListener = listener;
    }

    @Override
    public void saveNote() {
        mDoc.saveNoteDoc();
    }

    @Override
    public String getNoteName() {
        return mDoc.getNoteName();
    }

    @Override
    public void saveNoteName(String name) {
        mDoc.setNoteName(name);
    }

    public NoteObject createNewObject(NoteObjectType type) {
        Draw__frame draw__frame = mDoc.createNewFrame(type);
        NoteObject noteObject = new NoteObject(this, draw__frame);
        return noteObject;
    }

    /**
     * The page is built empty and then takes the given screens, each re-pointed at it. It is not
     * added to mPages or the document here; addNewPage does that.
     */
    public NotePage createNewPage(List<NoteScreen> screens) {

        ArrayList<Melrolia__screen> newMelroliaScreens = new ArrayList<Melrolia__screen>();

        Draw__page drawPage = mDoc.createContainPage(newMelroliaScreens);
        NotePage notePage = new NotePage(this, drawPage);

        for (NoteScreen screen : screens) {
            notePage.addScreen(screen);
            screen.setNotePage(notePage);
        }

        notePage.setPageUpdateListener(this);
        return notePage;
    }

    public NoteScreen createNewScreen(String type) {
        return new NoteScreen(this, new Melrolia__screen(mDoc.newScreenNode(type), mDoc));
    }

    public void addNewPage(NotePage referPage, NotePage newPage) {
        if (newPage == null) {
            return;
        }
        // A null or unknown reference page appends; otherwise the new page takes the reference
        // page's index, ahead of it.
        if (referPage == null || referPage != null && !mPages.contains(referPage)) {
            mPages.add(newPage);
            mDoc.addNewPage(newPage.getDrawPage());
        } else {
            int referIndex = mPages.indexOf(referPage);
            mPages.add(referIndex, newPage);
			Draw__page referDrawPage = referPage.getDrawPage();
            mDoc.addNewPage(referDrawPage, newPage.getDrawPage());
        }
    }

    public NotePage getNextPage(NotePage page) {
        NotePage nextPage = null;
        int index = mPages.indexOf(page);
        // null for the last page or for a page not in the list.
        if (index != mPages.size() - 1 && index >= 0) {
            nextPage = mPages.get(index + 1);
        }
        return nextPage;
    }

    public void mergePage(NotePage page) {
        int index = mPages.indexOf(page);
        // Index 0 or -1 has no previous page to merge into. Text is appended and screens are moved
        // before the page leaves mPages and the document, while mScreens is left unchanged.
        if (index > 0) {
            NotePage prePage = mPages.get(index - 1);
            SpannableStringBuilder ssb = prePage.getText();
            
            ssb.append(page.getText());
            ArrayList<NoteScreen> screens = (ArrayList<NoteScreen>)page.getScreens();
            prePage.addAllScreen(screens);
            prePage.setContentText(ssb);

            mPages.remove(page);
            mDoc.removePage(page.getDrawPage());
        }
    }

    @Override
    public void addScreens(ArrayList<NoteScreen> screens) {
        if (screens == null || screens.size() == 0) {
            return;
        }
        NoteScreen newScreen = screens.get(0);
        
		// The position is the index of the page's first screen in mScreens plus the new screen's
		// place in its page, e.g. 4 + 1 = 5. A first screen missing from mScreens gives -1, and a
		// sum below zero inserts at 0.
		int subIndex = newScreen.getNotePage().screenIndex(newScreen);

		NoteScreen firstScreen = newScreen.getNotePage().firstScreeen();
        int baseIndex = mScreens.indexOf(firstScreen);
        if (baseIndex + subIndex < 0) {
            mScreens.addAll(0, screens);
        } else {
            mScreens.addAll(baseIndex + subIndex, screens);

        }
        if (mOnScreenUpdateListener != null && screens.size() != 0) {
            mOnScreenUpdateListener.onScreenCountUpdate(screens.size());
        }
    }

    @Override
    public void removeScreens(ArrayList<NoteScreen> screens) {
    		// Screens not present are skipped by removeAll, yet the listener gets the negated size
    		// of the list passed in.
    		mScreens.removeAll(screens);
        if (mOnScreenUpdateListener != null && screens.size() != 0) {
            mOnScreenUpdateListener.onScreenCountUpdate(-screens.size());
        }
    }

    @Override
    public void updateScreens(ArrayList<NoteScreen> screens) {
        if (mOnScreenUpdateListener != null && screens.size() != 0) {
            // start or end is -1 for a screen not in mScreens.
            int start = mScreens.indexOf(screens.get(0));
            int end = mScreens.indexOf(screens.get(screens.size() - 1));
            mOnScreenUpdateListener.onScreenContentUpdate(start, end);
        }

    }

    @Override
    public String getRecordPath() {
        // mPath and mName are joined with no separator, so "/notes/" and "n1" give
        // "/notes/n1/Attachfiles/Record.amr" on a "/" file system.
        return mPath + mName + File.separator + "Attachfiles" + File.separator + "Record.amr";
    }

    @Override
    public String getNoteCreateTime() {
        return mDoc.getNoteCreateTime();
    }

    @Override
    public String getNoteModifyTime() {
        return mDoc.getNoteModifyTime();
    }

    @Override
    public void setNoteCreateTime(String createTime) {
        mDoc.setNoteCreateTime(createTime);
    }

    @Override
    public void setNoteModifyTime(String modifyTime) {
        mDoc.setNoteModifyTime(modifyTime);
    }

    @Override
    public void setIsFav(boolean isFav) {
        mDoc.setIsFav(isFav);
    }

    @Override
    public void setHasRecord(boolean hasRecord) {
        mDoc.setHasRecord(hasRecord);
    }

    @Override
    public void setHasPic(boolean hasPic) {
        mDoc.setHasPic(hasPic);
    }

    public String getNotePath() {
        return mPath + mName;
    }

    public String getImagePath() {
        return mDoc.getImagePath();
    }
    
    public String getThumbnailPath() {
        return mDoc.getThumbnailPath();
    }

    public String getBackgroundPath() {
        return mDoc.getBackgroundPath();
    }

    @Override
    public String getNoteType() {
        return mDoc.getNoteType();
    }

    @Override
    public boolean isDataBroken() {
        return mDoc.isOdfBroken();
    }

    @Override
    public float getDisplayWidth() {
        return mMeasureConvert.getDisplayWidth();
    }

    @Override
    public float getDisplayHeight() {
        return mMeasureConvert.getDisplayHeight();
    }

    @Override
    public int getDefaultFontSize() {
        return mDoc.getDefaultFontSize();
    }

    public int getDefaultComponentFontSize() {
        return mDoc.getDefaultComponentFontSize();
    }

    public void clearNoteData() {
        // Iterates over a copy because removeScreen removes from mScreens while looping; both
        // lists are cleared afterward in any case.
        for (INoteScreen screen : new ArrayList<INoteScreen>(mScreens)) {
            removeScreen(screen);
        }
        mScreens.clear();
        mPages.clear();
    }

    @Override
    public void syncInfoFromOldVer(IndexObject io) {
        setNoteModifyTime(String.valueOf(io.getmTimestamp()));
        mDoc.setMainThumbPath(io.getmThumbnail());
        setHasPic(io.getmHasImage());
        setHasRecord(io.getmHasRecord());
        setIsFav(io.getmIsFav());
        saveNoteName(io.getmTitle());
    }

    @Override
    public LinkedHashMap<String, String> getRecordAutoTags() {
        LinkedHashMap<String, String> recordTags = new LinkedHashMap<String, String>();
        ArrayList<Record_tag> tagList = (ArrayList<Record_tag>) mDoc.getRecordAutoTags();
        if (tagList != null) {
            for (int i = 0; i < tagList.size(); i++) {
                // LinkedHashMap keeps document order; a repeated time keeps its first position but
                // takes the last page info.
                recordTags.put(tagList.get(i).getRecordTime(), tagList.get(i).getRecordPageInfo());
            }
        }
        return recordTags;
    }

    @Override
    public String[] getRecordManualTags() {
        ArrayList<Record_tag> tagList = (ArrayList<Record_tag>) mDoc.getRecordManualTags();
        // A null tag list gives null rather than an empty array.
        String[] recordTags = null;
        if (tagList != null) {
            recordTags = new String[tagList.size()];
            for (int i = 0; i < tagList.size(); i++) {
                recordTags[i] = tagList.get(i).getRecordTime();
            }
        }
        return recordTags;
    }

    @Override
    public void refreshRecordAutoTags(LinkedHashMap<String, String> autoTags) {
        // Old tags are cleared first, so a null or empty map leaves no auto tags; each entry then
        // gets a new tag node.
        mDoc.getRecordAutoTags().clear();
        if (autoTags == null || autoTags.size() == 0) {
            return;
        }
        Iterator<Map.Entry<String, String>> iter = autoTags.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
            String time = entry.getKey();
            String pageInfo = entry.getValue();
            Record_tag tag = new Record_tag(mDoc.newRecordTagNode(), mDoc);
            tag.setRecordTime(time);
            tag.setRecordPageInfo(pageInfo);
            mDoc.getRecordAutoTags().add(tag);
        }
    }

    @Override
    public void refreshRecordManualTags(String[] manualTags) {
        // As with auto tags, a null array clears every manual tag.
        mDoc.getRecordManualTags().clear();
        if (manualTags == null) {
            return;
        }
        for (String time : manualTags) {
            Record_tag tag = new Record_tag(mDoc.newRecordTagNode(), mDoc);
            tag.setRecordTime(time);
            mDoc.getRecordManualTags().add(tag);
        }

    }

}
