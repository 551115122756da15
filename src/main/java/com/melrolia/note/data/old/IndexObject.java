/*
 * Holds a document's descriptive values (title, page count, timestamp, flags, sizes, version,
 * template and record names) plus a list of IndexPageInfo entries, each pairing a page index with
 * a description. getIndexPageInfo finds an entry by index. getPageObject turns an entry into a
 * PageObject by parsing the file named by its description inside a given directory with
 * ParseUtils.parsePage. Every numeric field except the version starts at -1, and every string
 * field starts empty.
 */
package com.melrolia.note.data.old;

import java.io.File;
import java.util.ArrayList;

public class IndexObject {
    private String mTitle = "";
    private int mPageNumber = -1;
    private long mTimestamp = -1;
    private String mThumbnail = "";
    private boolean mHasRecord = false;
    private boolean mHasImage = false;
    private boolean mIsFav = false;
    private int mReadtimes = -1;
    private int mWidth = -1;
    private int mHeight = -1;
    private int mLineHeight = -1;
    private int mRotateSize = -1;
    private float mVersion = 1.0f;
    private String mTemplateId = "";
    private String mRecordName = "";

    /**
     * Package-visible and created empty by the constructor. getmPageInfo returns this same list,
     * so changes made through the returned list change this object.
     */
    ArrayList<IndexPageInfo> mPageInfo = null;

    public IndexObject() {
        mPageInfo = new ArrayList<IndexPageInfo>();
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle == null ? "" : mTitle;
    }

    public int getmPageNumber() {
        return mPageNumber;
    }

    public void setmPageNumber(int mPageNumber) {
        this.mPageNumber = mPageNumber;
    }

    public long getmTimestamp() {
        return mTimestamp;
    }

    public void setmTimestamp(long mTimestamp) {
        this.mTimestamp = mTimestamp;
    }

    public String getmThumbnail() {
        return mThumbnail;
    }

    public void setmThumbnail(String mThumbnail) {
        this.mThumbnail = mThumbnail == null ? "" : mThumbnail;
    }

    public boolean getmHasRecord() {
        return mHasRecord;
    }

    public void setmHasRecord(boolean mHasRecord) {
        this.mHasRecord = mHasRecord;
    }

    public boolean getmHasImage() {
        return mHasImage;
    }

    public void setmHasImage(boolean mHasImage) {
        this.mHasImage = mHasImage;
    }

    public boolean getmIsFav() {
        return mIsFav;
    }

    public void setmIsFav(boolean mIsFav) {
        this.mIsFav = mIsFav;
    }

    public int getmReadtimes() {
        return mReadtimes;
    }

    public void setmReadtimes(int mReadtimes) {
        this.mReadtimes = mReadtimes;
    }

    public ArrayList<IndexPageInfo> getmPageInfo() {
        return mPageInfo;
    }

    /**
     * getIndexPageInfo iterates whatever list is stored here, so it must not be null when that
     * method is called.
     */
    public void setmPageInfo(ArrayList<IndexPageInfo> mPageInfo) {
        this.mPageInfo = mPageInfo;
    }

    public int getmWidth() {
        return mWidth;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getmLineHeight() {
        return mLineHeight;
    }

    public void setmLineHeight(int mLineHeight) {
        this.mLineHeight = mLineHeight;
    }

    public int getmRotateSize() {
        return mRotateSize;
    }

    public void setmRotateSize(int mRotateSize) {
        this.mRotateSize = mRotateSize;
    }

    public int getmHeight() {
        return mHeight;
    }

    public void setmHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public float getmVersion() {
        return mVersion;
    }

    public void setmVersion(float mVersion) {
        this.mVersion = mVersion;
    }

    public String getmTemplateId() {
        return mTemplateId;
    }

    /**
     * Unlike the other string setters, this stores the value as given, including null.
     */
    public void setmRecordName(String recordname) {
        mRecordName = recordname;
    }

    public String getmRecordName() {
        return mRecordName;
    }

    public void setmTemplateId(String mTemplateId) {
        this.mTemplateId = mTemplateId == null ? "" : mTemplateId;
    }

    /**
     * Returns null for a null entry. Otherwise it treats the entry's description as a file name
     * under filePath and returns what ParseUtils.parsePage yields for that file. For example,
     * description page1.xml with filePath /notes gives /notes/page1.xml.
     */
    public PageObject getPageObject(IndexPageInfo indexPageInfo, String filePath) {
        if (indexPageInfo == null) {
            return null;
        }

        File xml = new File(filePath, indexPageInfo.getmDescription());
        PageObject page = ParseUtils.parsePage(xml);

        return page;
    }
    
    /**
     * Scans the list in order and returns the first entry whose index equals pageIndex. It returns
     * null when nothing matches or the list is empty, and duplicate indexes resolve to the
     * earliest entry.
     */
    public IndexPageInfo getIndexPageInfo(int pageIndex) {
        IndexPageInfo indexPageInfo = null;
        for (IndexPageInfo pageInfo : mPageInfo) {
            if(pageInfo.getmIndex() == pageIndex) {
                indexPageInfo = pageInfo;
                break;
            }
        }
        
        return indexPageInfo;
    }
}
