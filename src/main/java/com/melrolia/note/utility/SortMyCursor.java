/*
 * Sorts the rows of a Cursor by one column without moving any data. It records each row's original
 * index in a SortEntry, sorts the entries, and then maps a sorted position back to that row index.
 * A single shared instance holds the cursor, column, direction and the sorted list.
 * startSortMyCursor must run before getSortedPostion, and each new call to it replaces the
 * previous result. Entries are grouped by their "type" column first, with higher type values
 * placed first, then ordered by the chosen key.
 */
package com.melrolia.note.utility;

import android.database.Cursor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class SortMyCursor {	
	private Locale mLocale;
	private Cursor mCursor;
	private String mColumnName;
	private boolean mIsASC = true;
	private Comparator mCmp;
	
	/**
	 * key is the sort value (String, or Long for "modified"); secKey is the "modified" time, used
	 * only when sorting by "title"; order is the row's original cursor position.
	 */
	public class SortEntry{
		public Object key;
		public Object secKey;
		public int order;
		public int type;
	}
	private ArrayList<SortEntry> mSortList = new ArrayList<SortEntry>();
	
	private static SortMyCursor singleInstance = null;
	
	public static SortMyCursor getSortInstance(){
		if (singleInstance == null) {
			singleInstance = new SortMyCursor();
		}
		return singleInstance;
	}
	private SortMyCursor(){
		
	}
	
	/**
	 * Compares strings with a Collator for the given locale, so ordering follows that language's
	 * rules rather than raw character codes. The list is cleared first so entries from an earlier
	 * cursor do not remain. When this returns, the cursor is left after its last row.
	 */
	public void startSortMyCursor(Cursor cursor, String col, Locale locale,
			boolean AscOrDesc) {
		mCursor = cursor;
		mColumnName = col;
		mLocale = locale;
		mIsASC = AscOrDesc;
		mCmp = Collator.getInstance(mLocale);
		mSortList.clear();
		doSort();
	}
	
	private void doSort(){
		boolean longSort = false;
		if (mCursor != null && mCursor.getCount() > 0) {
			int col = mCursor.getColumnIndexOrThrow(mColumnName);
			
			int i = 0;
			// Sorting by "title" also stores "modified", so titles that compare equal are ordered
			// by time. The cursor must therefore have "type", plus "modified" for title sorts, or
			// getColumnIndexOrThrow throws.
			if (mColumnName.equals("title")) {
				mCursor.moveToFirst();
				while(!mCursor.isAfterLast()){
					SortEntry entry = new SortEntry();
					entry.key = mCursor.getString(col);
					entry.secKey = mCursor.getLong(mCursor
							.getColumnIndexOrThrow("modified"));
					entry.type = mCursor.getInt(mCursor.getColumnIndexOrThrow("type"));
					entry.order = i;
					mSortList.add(entry);
					i++;
					mCursor.moveToNext();
				}
			} else if (mColumnName.equals("modified")) {
				// Only a "modified" sort keeps Long keys, so the sort must use comparatorLong;
				// comparator would cast these keys to String.
				longSort = true;
				mCursor.moveToFirst();
				while(!mCursor.isAfterLast()){
					SortEntry entry = new SortEntry();
					entry.key = mCursor.getLong(col);
					entry.type = mCursor.getInt(mCursor.getColumnIndexOrThrow("type"));
					entry.order = i;
					mSortList.add(entry);
					i++;
					mCursor.moveToNext();
				}
			} else {
				mCursor.moveToFirst();
				while (!mCursor.isAfterLast()) {
					SortEntry entry = new SortEntry();
					entry.key = mCursor.getString(col);
					entry.type = mCursor.getInt(mCursor.getColumnIndexOrThrow("type"));
					entry.order = i;
					mSortList.add(entry);
					i++;
					mCursor.moveToNext();
				}
			}
		}
		
		if (!mSortList.isEmpty()) {
			if (longSort) {
				Collections.sort(mSortList, comparatorLong);
			} else {
				Collections.sort(mSortList, comparator);
			}
		}
	}
		
	/**
	 * Reduces a long difference to -1, 0 or 1, because casting a large difference to int could
	 * flip its sign.
	 */
	private int longToCompareInt(long result) {
		if (result > 0) {
			return 1;
		} else if (result < 0) {
			return -1;
		} else {
		    return 0;
		}
	}
		
	public Comparator<SortEntry> comparatorLong = new Comparator<SortEntry>() {
	    @Override
	    public int compare(SortEntry e1, SortEntry e2) {
	        int res = 0;
	        
	        // entries of different types are ordered by type first
	        if(e1.type == e2.type) {
	        	if (mIsASC) {
					res = longToCompareInt((Long) e1.key - (Long) e2.key);
	            } else {
	            	res = longToCompareInt((Long) e2.key - (Long) e1.key);
	            }
	        } else {
	        	// Reversed subtraction puts higher type values first, whatever the sort direction;
	        	// for example, type 2 sorts before type 1.
	        	res = e2.type - e1.type;
	        }
	        
	        return res;
	    }
	};
		
	public Comparator<SortEntry> comparator = new Comparator<SortEntry>() {
		@Override
		public int compare(SortEntry e1, SortEntry e2) {
			int res = 0;
			if(e1.type == e2.type) {
				if (mIsASC) {
					res = mCmp.compare((String) e1.key,(String) e2.key);
					// The tie-break applies only when both entries carry secKey, which is the case
					// only when sorting by "title".
					if (res == 0 && e1.secKey != null && e2.secKey != null) {
						res = longToCompareInt((Long) e1.secKey - (Long) e2.secKey);
					}
				} else {				
					res = mCmp.compare((String) e2.key,(String) e1.key);
					if (res == 0 && e1.secKey != null && e2.secKey != null) {
						res = longToCompareInt((Long) e2.secKey - (Long) e1.secKey);
					}
				}
			} else {
				res = e2.type - e1.type;
			}
			
			return res;
		}
	};
	
	/**
	 * Maps a position in the sorted list to the original cursor row; for example, if the sorted
	 * list is [row 2, row 0, row 1], position 0 returns 2.
	 */
	public int getSortedPostion(int position) {
		return mSortList.get(position).order;
	}
}
