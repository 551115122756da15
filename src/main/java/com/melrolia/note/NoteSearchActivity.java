/*
 * Lets the user search notes either by title through the notes content provider or by scanning
 * note folders on external storage for text in their meta.xml and content.xml files. A search runs
 * in SearchTask, whose progress updates replace the contents of mSearchList; SearchAdapter binds
 * its rows from that same list. Thumbnail decoding is queued to mDecodeHandler on a shared
 * background thread, which posts the row tag back to mCommonHandler so the UI thread can fill the
 * row's image views. On each resume a snapshot of the results is checked on the background thread,
 * and rows whose note files have vanished are then removed on the UI thread.
 */
package com.melrolia.note;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.melrolia.note.NotesActivity.ItemViewTag;
import com.melrolia.note.data.old.NoteDataCache;
import com.melrolia.note.data.old.NoteUtils;
import com.melrolia.note.datainterface.NoteDataFactory;
import com.melrolia.note.datainterface.NoteInfor;
import com.melrolia.note.provider.NotePadColumns;
import com.melrolia.note.utility.LogTool;
import com.melrolia.note.utility.NotePadFileFormat;
import com.melrolia.note.utility.ToastUtil;
import com.melrolia.note.utility.Utils;

import fih.android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NoteSearchActivity extends ListActivity {
	/**
	 * Message codes: mDecodeHandler handles decode start and the existence check, while
	 * mCommonHandler on the UI thread handles decode finish and the list refresh.
	 */
	private static final int MSG_DECODE_THUMB_START = 272;
	private static final int MSG_DECODE_THUMB_FINISH = 273;
	private static final int MSG_REFRESH_SEARCH_LIST = 274;
	private static final int MSG_REGRESH_LIST_UI = 275;
	private String TAG = "NoteSearchActivity";
	private TextView mEmpty;
	private ListView mList;
	private EditText mSearchContent;

	private SearchAdapter mAdapter;

	private SearchTask mSearchTask;

	private ArrayList<SearchListItemHolder> mSearchList;

	/**
	 * Timestamps in milliseconds used to drop editor actions that arrive within 200 ms of the last
	 * accepted search.
	 */
	private long mLastSearch = 0;
	private long mCurrentSearch = 0;
    /**
     * Last scroll state reported by the list; getView only queues thumbnail decodes while this is
     * SCROLL_STATE_IDLE.
     */
    private int m_iMyViewState = 0;
    /**
     * One background looper shared by every instance of the activity, started once when the class
     * loads, so mDecodeHandler can be built from its looper in a field initializer.
     */
    private final static HandlerThread searchlistDecodeThread = new HandlerThread("searchlistDecodeThread");
    static{
        searchlistDecodeThread.start();
    }
	private ActionBar mActionBar;
	private AbsListView.OnScrollListener mAbsListViewScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			m_iMyViewState = scrollState;
			// When scrolling stops, decode requests are queued for visible rows whose thumbnails
			// are not in memory; while scrolling, pending requests are dropped so rows already
			// scrolled past are not decoded.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if(mList == null){
					break;
				}
				int iFirst = mList.getFirstVisiblePosition();
				int iLast = mList.getLastVisiblePosition();
				if(iFirst< 0 || iLast < 0 || iFirst >= mList.getCount() || iLast >= mList.getCount()){
					break;
				}
				// Child views are indexed from the first visible row, so i running from iMax down
				// to iMin maps to children 0..(iMax-iMin); for rows 5..9, i=9 gives child 0 and
				// i=5 gives child 4.
				int iMin = ( iFirst < iLast ) ? iFirst:iLast;
				int iMax = ( iFirst < iLast ) ? iLast:iFirst;
				for(int i = iMax;i >= iMin; i--){
					View targetView = mList.getChildAt(iMax-i);
					if(targetView != null){
						ItemViewTag tag = (ItemViewTag) targetView.getTag();
						if (tag != null) {
							Bitmap thumb_memeory = NoteDataCache
									.getBitmapFromMemCache(tag.getThumbPath());
							if (thumb_memeory == null) {
								Message msg = new Message();
								msg.what = MSG_DECODE_THUMB_START;
								msg.obj = tag;
								mDecodeHandler.sendMessage(msg);
							}
						}
					}
					else{
						LogTool.logE(TAG, "Did not found target view at :["+i+"]");
						continue;
					}
				}
			
				break;
			default:
				mDecodeHandler.removeMessages(MSG_DECODE_THUMB_START);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};
	private Handler mDecodeHandler = new Handler(searchlistDecodeThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DECODE_THUMB_START:
				startDecodeThumbnail((ItemViewTag) msg.obj);
				break;
			// Runs on the background thread because it touches the file system for each row;
			// msg.obj is the snapshot list built in onResume.
			case MSG_REFRESH_SEARCH_LIST://check files exist
				ArrayList<SearchListItemHolder> unExistList = null;
				@SuppressWarnings("unchecked")
				ArrayList<SearchListItemHolder> checkList = (ArrayList<SearchListItemHolder>) msg.obj;
				if(checkList!=null){
					int size=checkList.size();
					for(int i=0;i<size;i++){
						if(		(i < checkList.size())&&
								(checkList.get(i)!=null)&&
								(	(new File(checkList.get(i).mFilePath)).exists()==false)
								){
							if(unExistList == null){
								unExistList= new ArrayList<SearchListItemHolder>();
							}
							unExistList.add(checkList.get(i));
						}
					}
				}
				if(unExistList != null){
					NoteUtils.clearNotExistFile(NoteSearchActivity.this);
					// The list change and notifyDataSetChanged must run on the UI thread, so the
					// missing rows are sent to mCommonHandler instead of being removed here.
					mCommonHandler.obtainMessage(MSG_REGRESH_LIST_UI, unExistList).sendToTarget();
				}
				unExistList=null;
				break;
			
			default:
				break;
			}
		}
	};

	/**
	 * Created on the main thread, so its messages run on the UI thread, where list views and
	 * adapter data may be changed.
	 */
	private Handler mCommonHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DECODE_THUMB_FINISH:
				updateItemThumbnail((ItemViewTag) msg.obj);
				break;
			case MSG_REGRESH_LIST_UI:
				if (msg.obj != null) {
					// remove relies on the default identity equality of SearchListItemHolder,
					// which works because the snapshot from onResume holds the same holder objects
					// as mSearchList.
					ArrayList<?> unExistList = (ArrayList<?>) msg.obj;
					for(int i=0;i<unExistList.size();i++){
						mSearchList.remove(unExistList.get(i));
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		CharSequence[] options = getResources().getStringArray(
				R.array.search_option);

		SpinnerAdapter adapter = new ArrayAdapter<CharSequence>(this,
				R.layout.menu_search_option, options);
		mActionBar.setListNavigationCallbacks(adapter, null);

		mActionBar.setCustomView(R.layout.menu_search);
		mActionBar.setDisplayShowCustomEnabled(true);
		
		mEmpty = (TextView) findViewById(R.id.empty);

		mSearchContent = (EditText) findViewById(R.id.search);
		// Caps the query at the note title's maximum length, taken from resources.
		mSearchContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.getResources().getInteger(R.integer.note_title_max_length))});

		mSearchContent.setOnEditorActionListener(new fih.android.widget.TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(fih.android.widget.TextView v, int actionId, KeyEvent event) {
				boolean ret = false;
				LogTool.logI(TAG, "onEditorAction...actionId = " + actionId);
				if (v.getId() == R.id.search) {
					// IME_NULL covers the hardware enter key as well as the keyboard's search
					// action; both are consumed by returning true even when the debounce
					// suppresses the search.
					if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
						mCurrentSearch = System.currentTimeMillis();
						// Example: actions at 1000 ms and 1150 ms start only one search; a third
						// at 1300 ms is 300 ms after the last accepted one and starts a new
						// search.
						if (mCurrentSearch - mLastSearch > 200) {
							LogTool.logI(TAG, "begin search");
							mLastSearch = mCurrentSearch;
							search();
						}
						
						ret = true;
					}
				}
				return ret;
			}
		});

		mList = getListView();

		mAdapter = new SearchAdapter(this);

		mList.setAdapter(mAdapter);
		mList.setOnScrollListener(mAbsListViewScrollListener);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		LogTool.logI(TAG, "onListItemClick...");
		// Rows whose note file no longer exists only show a toast; otherwise the row tag's id is
		// appended to the provider URI and the note is opened for viewing.
		if (mSearchList != null&& mSearchList.get(position) != null 
				&& ! (new File(mSearchList.get(position).mFilePath)).exists()) {
			
			ToastUtil.showToast(this, R.string.fih_waring_file_not_exist);
		} else {
			ItemViewTag tag = (ItemViewTag) v.getTag();
			String uri_id = String.valueOf(tag.getId());
			Uri uri = Uri.parse(NotePadColumns.CONTENT_URI + "/" + uri_id);
			LogTool.logI(TAG, "uri = " + uri);
	
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			intent.setClass(this, NoteViewEditorActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Empties the list and hides the empty text before the new task runs, so rows from the
	 * previous query never mix with new results.
	 */
	private void search() {
		LogTool.logI(TAG, "search()...");
		mAdapter.clearAll();
		mEmpty.setVisibility(View.GONE);
		// A running task is cancelled with interruption so only one search feeds mSearchList at a
		// time.
		if (mSearchTask != null && !mSearchTask.isCancelled()) {
			LogTool.logI(TAG, "cancel mSearchTask = " + mSearchTask);
			mSearchTask.cancel(true);
			mSearchTask = null;
		}
		mSearchTask = new SearchTask();
		LogTool.logI(TAG, "execute mSearchTask = " + mSearchTask);
		mSearchTask.execute();
		
		// Hides the soft keyboard so the result list is not covered.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchContent.getWindowToken(), 0);
	}

	/**
	 * Adapter over the activity's mSearchList; positions serve as both item and id.
	 */
	public class SearchAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;

		public SearchAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// mSearchList is created here, so the adapter must be constructed in onCreate before
			// onResume takes its snapshot.
			mSearchList = new ArrayList<SearchListItemHolder>();
		}
		
		/**
		 * Replaces the list contents instead of appending, since each progress update carries
		 * every result found so far; null or empty input leaves the list untouched.
		 */
		public void addSearchItems(ArrayList<SearchListItemHolder> searchList) {
			if ((searchList != null) && (searchList.size() > 0)) {
				LogTool.logI(TAG, "add " + searchList.size());
				mSearchList.clear();
				mSearchList.addAll(searchList);
				notifyDataSetChanged();
			}
		}
		
		public void clearAll() {
			mSearchList.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mSearchList.size();
		}

		@Override
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_item_new, null);
			}

			TextView tv_note_name = (TextView) convertView.findViewById(R.id.tv_note_name);
			TextView tv_note_time = (TextView) convertView.findViewById(R.id.tv_note_time);
			TextView tv_note_size = (TextView) convertView.findViewById(R.id.tv_note_size);
			TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);

			ImageView favovite_icon_l = (ImageView) convertView.findViewById(R.id.favovite_icon_l);
			ImageView file_icon_l = (ImageView) convertView.findViewById(R.id.file_icon_l);
			ImageView folder_icon_l = (ImageView) convertView.findViewById(R.id.folder_icon_l);
			
			SearchListItemHolder itemHolder = null;
			
			try {
				itemHolder = mSearchList.get(position);
			} catch (Exception e) {
				return null;
			}
			int type = itemHolder.mType;
			long id = itemHolder.mID;

			// type 1 is a sub folder
			if (type == 1) {
				folder_icon_l.setVisibility(View.VISIBLE);
				tv_count.setVisibility(View.VISIBLE);
				tv_count.setText(Integer.toString(NotesActivity.getFileCountInFolder(id, NoteSearchActivity.this.getContentResolver())));
			} else {
				folder_icon_l.setVisibility(View.GONE);
				tv_count.setVisibility(View.GONE);
			}

			// Each recycled row keeps one ItemViewTag, updated in place so decode requests and
			// updateItemThumbnail can find the row by its tag.
			Object ob = convertView.getTag();
			ItemViewTag tag;
			if (ob != null) {
				tag = (ItemViewTag) ob;
			} else {
				tag = new ItemViewTag();
				convertView.setTag(tag);
			}
			tag.setId(id);
			tag.setType(type);

			if (itemHolder.mFavorite > 0) {
				favovite_icon_l.setVisibility(View.VISIBLE);
			} else {
				favovite_icon_l.setVisibility(View.GONE);
			}

			ImageView file_icon_thumb = (ImageView) convertView.findViewById(R.id.file_icon_thumb);
			// The default icon is shown first so a recycled row never keeps the previous row's
			// thumbnail.
			file_icon_l.setVisibility(View.VISIBLE);
			file_icon_thumb.setVisibility(View.GONE);

			tag.setThumbPath(itemHolder.mThumbPath);
			tag.setmNoteDir(itemHolder.mFilePath);
			// Only a thumbnail that is already available is shown here; when it or its decoded
			// background is missing, a decode request is queued, and only while the list is idle.
			Bitmap thumb_memeory = getBitmap(tag.getThumbPath(),true);
			if (thumb_memeory != null) {
				String backgroundPath = getBackgroundPath(tag.getThumbPath());
				// A background path starting with "R.drawable." names a packaged resource,
				// resolved through getBackgroundResID; any other path needs a decoded background
				// bitmap.
				if (!TextUtils.isEmpty(backgroundPath) && backgroundPath.startsWith("R.drawable.")) {
					file_icon_l.setVisibility(View.GONE);
					file_icon_thumb.setVisibility(View.VISIBLE);
					file_icon_thumb.setBackgroundResource(NotesApplication.getInstance().getBackgroundResID(backgroundPath));
					file_icon_thumb.setImageBitmap(thumb_memeory);
				} else {
					Bitmap background = getBackground(tag.getThumbPath(), true);
					if (background != null) {
						file_icon_l.setVisibility(View.GONE);
						file_icon_thumb.setVisibility(View.VISIBLE);
						file_icon_thumb.setBackground(new BitmapDrawable(background));
						file_icon_thumb.setImageBitmap(thumb_memeory);
					} else {
						if (m_iMyViewState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							Message msg = new Message();
							msg.what = MSG_DECODE_THUMB_START;
							msg.obj = tag;
							mDecodeHandler.sendMessage(msg);
						}
					}
				}
			} else {
				if (m_iMyViewState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					Message msg = new Message();
					msg.what = MSG_DECODE_THUMB_START;
					msg.obj = tag;
					mDecodeHandler.sendMessage(msg);
				}
			}

			String name = itemHolder.mFileName;
			tv_note_name.setText(name);
			long date = 0;
			if (type == 1) {
				date = NotesActivity.getFolderUpdateTime(id, NoteSearchActivity.this.getContentResolver());
				// A folder update time of 0 falls back to the row's own modified date.
				if (date == 0) {
					date = itemHolder.mModifiedDate;
				}
			} else {
				date = itemHolder.mModifiedDate;
			}
			tv_note_time.setText(Utils.formateDate(date));

			long size = 0;

			if (type == 1) {
				size = NotesActivity.getFolderSize(id, NoteSearchActivity.this.getContentResolver());
			} else {
				size = itemHolder.mSize;
			}
			tv_note_size.setText(Utils.formatSize(size,this.mContext));

			return convertView;
		}
	}

	/**
	 * Publishes result lists as progress so the UI thread fills the adapter; the cursor field lets
	 * onPostExecute close a cursor left open by the title search.
	 */
	private class SearchTask extends AsyncTask<Void, ArrayList<SearchListItemHolder>, Void> {
		private Cursor c;

		@Override
		protected Void doInBackground(Void... params) {
			LogTool.logI(TAG, "searchTask...doInBackground");
			// Navigation index 0 selects title search through the provider; any other index scans
			// the note folders on external storage.
			int searchOption = mActionBar.getSelectedNavigationIndex();
			String searchContent = mSearchContent.getEditableText().toString();
			if (searchContent == null) return null;
			
			if (searchOption == 0) {
				ArrayList<SearchListItemHolder> itemHolderList = new ArrayList<SearchListItemHolder>();
				try {
					c = searchByTitle(searchContent);
					if (c == null || c.getCount() <= 0) return null;
	
					c.moveToFirst();
					do {
						SearchListItemHolder itemHolder = new SearchListItemHolder(c);
						itemHolderList.add(itemHolder);
					} while (c.moveToNext());
					// Title search publishes all matching rows once, after the whole cursor has
					// been read.
					publishProgress(itemHolderList);
				} catch (Exception e) {
					return null;
				} finally {
					if (c != null) {
						c.close();
						c = null;
					}
				}
			} else {
				String search = searchContent;
				// Folder search needs mounted external storage and the note root directory;
				// otherwise nothing is published and onPostExecute shows the empty text.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File directory = new File(NotePadFileFormat.NOTE_ROOT_PATH);
					if (!directory.exists()) {
						LogTool.logI(TAG, "searchByName directory is not exist");
						return null;
					}
					
					File[] noteFolders = directory.listFiles();
					int length = noteFolders.length;
					LogTool.logI(TAG, "searchByName length " + length);
					ArrayList<SearchListItemHolder> itemHolderList = new ArrayList<SearchListItemHolder>();
					for (int i = 0; i < length; i++) {
						File folder = noteFolders[i];
						
						// Only readable directories whose names end in ".note" are treated as
						// notes.
						if (!folder.exists() || !folder.canRead() || !folder.isDirectory() || !folder.getName().endsWith(".note")) continue;
						
						boolean result = false;
						String path = folder.getAbsolutePath() + File.separator + "meta.xml";
						// The content file is parsed only when the title does not match; with an
						// empty query, String.contains returns true for any non-null title, so
						// every note folder matches.
						String title = parseTitleXML(path);
						if (title != null) {
						  result = title.contains(search);
						}
						if (!result) {
							path = folder.getAbsolutePath() + File.separator + "content.xml";
							String content = parseContentXML(path);
							if (content != null) {
								result = result || content.contains(search);
							}
						}
						if (result) {
							Cursor c = null;
							try {
								// A matching folder is mapped back to its provider rows by its
								// absolute path in the note column.
								c = getContentResolver().query(NotePadColumns.CONTENT_URI, null, "note=?", new String[] {folder.getAbsolutePath()}, null);
								if (c != null && c.getCount() > 0) {
									c.moveToFirst();
									do {
										SearchListItemHolder itemHolder = new SearchListItemHolder(c);
										itemHolderList.add(itemHolder);
									} while (c.moveToNext());
									// Rows from every matching folder so far are gathered, and a
									// copy is published for each one through addSearchItems.
									publishProgress(new ArrayList<SearchListItemHolder>(itemHolderList));
								}
							} catch (Exception e) {
							} finally {
								if (c != null) {
									c.close();
								}
							}
						}
						LogTool.logI(TAG, "result is " + result);
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(ArrayList<SearchListItemHolder>... values) {
			super.onProgressUpdate(values);
			LogTool.logI(TAG, "searchTask...onProgressUpdate");
			if (values[0] != null) {
				mAdapter.addSearchItems(values[0]);
			}
		}
		
		@Override
		protected void onPostExecute(Void aVoid) {
			LogTool.logI(TAG, "searchTask...onPostExecute");
			// Shows the empty text only when no progress update added rows.
			if ((mAdapter != null) && (mAdapter.getCount() == 0)) {
				mEmpty.setVisibility(View.VISIBLE);
			}
			
			if (c != null) {
				LogTool.logI(TAG, "Cursor not null..");
				if (!c.isClosed()) {
					c.close();
				}
				c = null;
			}
		}
	}
	
	/**
	 * Matches rows of type 0 whose title contains the query anywhere; for "abc" the LIKE argument
	 * is "%abc%". Query failures are swallowed and give a null cursor.
	 */
	private Cursor searchByTitle(String search) {
		String selection = "title like ? AND type=?";
		String[] selectionArgs = new String[] {"%" + search + "%", Integer.toString(0)};
		Cursor cursor = null;
		
		try {
			cursor = this.getContentResolver().query(NotePadColumns.CONTENT_URI, null, selection, selectionArgs, null);
		} catch (Exception e) {
		}
		return cursor;
	}

	/**
	 * Joins the text of every note-name element in meta.xml and removes image markers. Returns
	 * null when the file parses but has no such element; when the file is missing or cannot be
	 * parsed, the empty string is returned instead.
	 */
	public String parseTitleXML(String path) {
		LogTool.logI(TAG, "parseTitleXML...path = " + path);
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {
			// Rejects documents that declare a DOCTYPE; if the parser does not support this
			// feature, the exception is ignored and parsing goes on.
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
	    String content = "";
		try {
			DocumentBuilder dombuilder=domfac.newDocumentBuilder();
			FileInputStream is=new FileInputStream(path);
			Document doc;
			try {
				doc=dombuilder.parse(is);
			} finally {
				is.close();
			}
			NodeList contentList = doc.getElementsByTagName("meta:fih-note-name");
			int len = contentList.getLength();
			if (len <= 0) {
				return null;
			}
			
			for (int i = 0; i < len; i++) {
				// A name element without a text child is skipped without stopping the loop.
				try {
					String title = contentList.item(i).getFirstChild().getNodeValue();
					content += title;
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		content = formatString(content);
		LogTool.logI(TAG, "content = " + content);
		return content;
	}
	
	/**
	 * Collects the text of the text:span elements inside draw:frame elements that have no
	 * note-type attribute or one of the two text-box types. Other frames are skipped, and null or
	 * empty results follow the same rules as parseTitleXML.
	 */
	public String parseContentXML(String path) {
		LogTool.logI(TAG, "parseContentXML...path = " + path);
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		try {
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
		}
	    String content = "";
		try {
			DocumentBuilder dombuilder=domfac.newDocumentBuilder();
			FileInputStream is=new FileInputStream(path);
			Document doc;
			try {
				doc=dombuilder.parse(is);
			} finally {
				is.close();
			}
			NodeList contentList = doc.getElementsByTagName("draw:frame");
			int len = contentList.getLength();
			if (len <= 0) {
				return null;
			}
			
			for (int i = 0; i < len; i++) {
				try {
					Element element = (Element) contentList.item(i);
            		String noteType = element.getAttribute("melrolia:note-type");
            		// getAttribute returns an empty string when the attribute is absent, so frames
            		// without a note type count as text.
            		if (noteType.isEmpty()
								|| (noteType.equals("note-text-box"))
								|| (noteType.equals("note-text-box-single-line"))) {
						NodeList childContentList = element.getElementsByTagName("text:span");
						int childlen = childContentList.getLength();
						if (childlen > 0) {
							for (int j = 0; j < childlen; j++) {
								Element childElement = (Element) childContentList.item(j);
								String text = childElement.getFirstChild().getNodeValue();
								content += text;
							}
						}
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		content = formatString(content);
		LogTool.logI(TAG, "content = " + content);
		return content;
	}

	/**
	 * Copies the text between matches of the lazy pattern, so each "[img...png]" marker is removed
	 * separately; "a[img1png]b[img2png]c" becomes "abc". Null or empty input is returned as is.
	 */
	private String formatString(String content) {
		if ((content == null) || (content.length() == 0)) {
			return content;
		}
		// strip embedded image markers
		String regex = "\\[img(.*?)png\\]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(content);
		StringBuilder stringBuilder = new StringBuilder();

		int index = 0;
		while (matcher.find()) {
			stringBuilder.append(content.subSequence(index, matcher.start()));
			index = matcher.end();
		}
		stringBuilder.append(content.subSequence(index, content.length()));
		return stringBuilder.toString();
	}

	/**
	 * Snapshot of one provider row, read once so binding and existence checks do not need an open
	 * cursor.
	 */
	private class SearchListItemHolder {
		private int mType = 0;
		private long mID = 0;
		private int mFavorite = 0;
		private String mThumbPath = "";
		private String mFileName = "";
		private long mModifiedDate = 0;
		private long mSize = 0;
		private String mFilePath = "";
		
		private SearchListItemHolder(Cursor cursor) {
			mType = cursor.getInt(cursor.getColumnIndex("type"));
			// The _id column is read as text and parsed, so a non-numeric value throws while the
			// row is read and the surrounding catch drops the search results.
			mID = Long.parseLong(cursor.getString(cursor.getColumnIndex("_id")));
			mFavorite = cursor.getInt(cursor.getColumnIndex("favorite"));
			mThumbPath = cursor.getString(cursor.getColumnIndex("screen_short_cut"));
			mFileName = cursor.getString(cursor.getColumnIndex("title"));
			mModifiedDate = cursor.getLong(cursor.getColumnIndex("modified"));
			mSize = cursor.getLong(cursor.getColumnIndex("memory"));;
			mFilePath = cursor.getString(cursor.getColumnIndex("note"));
			// For notes in the newer format, the note folder path doubles as the thumbnail key
			// passed to NoteDataFactory; older notes use the screenshot path column.
			if (!NoteDataFactory.isNewVersion(mFilePath)) {
				mThumbPath = cursor.getString(cursor.getColumnIndex("screen_short_cut"));
			}else{
				mThumbPath = mFilePath;
			}
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs on the decode thread and only warms the caches; the tag, not the bitmap, is posted
	 * back, and updateItemThumbnail reads the images again from the cache.
	 */
	private void startDecodeThumbnail(ItemViewTag tag) {
		Bitmap bmp = null;
		if (tag == null) {
			LogTool.logE(TAG, "tag was null!");
			return;
		}

		// The old-format path is decoded with isSync false, which lets getBitmapOldVersion decode
		// from the file on this background thread.
		if (NoteDataFactory.isNewVersion(tag.getmNoteDir())) {
			bmp = getCachedBmp(tag);
		} else {
			String path = tag.getThumbPath();
			bmp = getBitmapOldVersion(path,false);
		}
		if (bmp != null) {
			Message msg = new Message();
			msg.what = MSG_DECODE_THUMB_FINISH;
			msg.obj = tag;
			mCommonHandler.sendMessage(msg);
		}

	}

	/**
	 * Also loads a non-resource background so the later lookup on the UI thread can find it next
	 * to the thumbnail.
	 */
	private Bitmap getCachedBmp(ItemViewTag tag) {
		Bitmap bmp = null;
		String thumbPath = tag.getThumbPath();
		if (!TextUtils.isEmpty(thumbPath)) {
			bmp = getBitmap(thumbPath,false);
			String backgroundPath = getBackgroundPath(thumbPath);
			if (!TextUtils.isEmpty(backgroundPath) && !backgroundPath.startsWith("R.drawable.")) {
				getBackground(thumbPath,false);
			}
		}
		return bmp;
	}
	
	private Bitmap getBitmap(String thumbnailPath,boolean isSync) {
		NoteInfor noteInfor = NoteDataFactory.getNoteInfo(thumbnailPath);
		if(noteInfor != null){
			return noteInfor.getFihThumBitmap(thumbnailPath,4,isSync);
		}
		
		return null;

	}
	
	/**
	 * Reads the application memory cache under the path and the sample size of 4; only when isSync
	 * is false does a miss or a recycled bitmap lead to decoding the file at quarter size and
	 * caching it. With isSync true it is a lookup in the cache only.
	 */
	private Bitmap getBitmapOldVersion(String thumbnailPath,boolean isSync) {
		Bitmap b = NotesApplication.getInstance().getBitmapFromMemCache(thumbnailPath, 4);
		if ((b == null || b.isRecycled()) && !isSync) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 4;
			b = BitmapFactory.decodeFile(thumbnailPath, opts);
			if (b != null) {
				NotesApplication.getInstance().AddBitmapToMemCache(thumbnailPath, 4, b);
			}
		}
		return b;
	}
	
	/**
	 * Returns an empty string when no note info exists for the path, which callers treat as having
	 * no background.
	 */
	private String getBackgroundPath(String path){
		NoteInfor noteInfor = NoteDataFactory.getNoteInfo(path);
		if(noteInfor != null){
			return noteInfor.getmMainThubBackground();
		}
		
		return "";
	}
	
	private Bitmap getBackground( String path,boolean isSync){
		NoteInfor noteInfor = NoteDataFactory.getNoteInfo(path);
		if(noteInfor != null){
			return noteInfor.getFihThumBackgroundBitmap(path,4,isSync);
		}
		
		return null;
	}

	/**
	 * Runs on the UI thread after a decode; if the row has scrolled off and no view holds the tag,
	 * nothing is done.
	 */
	private void updateItemThumbnail(ItemViewTag tag) {
		Bitmap bmp = null;

		if (tag == null || mList == null) {
			LogTool.logE(TAG, "did not find abslistview or tag.");
			return;
		}

		View view = mList.findViewWithTag(tag);
        if (view == null) {
            LogTool.logE(TAG, "did not find view with tag");
            return;
        }
		
		ImageView file_icon_thumb = (ImageView) view.findViewById(R.id.file_icon_thumb);
		ImageView file_icon_l = (ImageView) view.findViewById(R.id.file_icon_l);

		if (file_icon_thumb == null || file_icon_l == null) {
			LogTool.logE(TAG, "did not find the imageview ");
			return;
		}

		// Old-format notes are tried in the memory cache first; clearing the background removes
		// any background left by the row's previous use.
		if (!NoteDataFactory.isNewVersion(tag.getmNoteDir())) {
			bmp = getBitmapOldVersion(tag.getThumbPath(),true);
			if (bmp != null) {
				file_icon_l.setVisibility(View.GONE);
				file_icon_thumb.setVisibility(View.VISIBLE);
				file_icon_thumb.setBackgroundColor(0);
				file_icon_thumb.setImageBitmap(bmp);
				return;
			}
		}
		bmp = getBitmap(tag.getThumbPath(),true);
		if (bmp != null) {
			String backgroundPath = getBackgroundPath(tag.getThumbPath());	
			if(!TextUtils.isEmpty(backgroundPath) && backgroundPath.startsWith("R.drawable.")){
				file_icon_l.setVisibility(View.GONE);
				file_icon_thumb.setVisibility(View.VISIBLE);
				file_icon_thumb.setBackgroundResource(NotesApplication
						.getInstance().getBackgroundResID(backgroundPath));
				file_icon_thumb.setImageBitmap(bmp);
			}else{
				Bitmap background = getBackground(tag.getThumbPath(), true);
				if (background != null) {
					file_icon_l.setVisibility(View.GONE);
					file_icon_thumb.setVisibility(View.VISIBLE);
					file_icon_thumb.setBackground(new BitmapDrawable(background));
					file_icon_thumb.setImageBitmap(bmp);
				} else {
					LogTool.logE(TAG, "can not get background");
					return;
				}
			}
		} else {
			LogTool.logE(TAG, "Did not find bmp in Cache");
			return;
		}
		// Rebinds the rows so getView also sees the newly cached images.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A copy of the list is sent so the background check iterates a list the UI thread does
		// not modify; rows are only removed later on the UI thread.
		mDecodeHandler.obtainMessage(MSG_REFRESH_SEARCH_LIST, new ArrayList<SearchListItemHolder>(mSearchList)).sendToTarget();
	}
}
