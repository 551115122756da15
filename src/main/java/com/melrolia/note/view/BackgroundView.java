/*
 * Renders note pages offscreen into one hidden, reused layout and stores a snapshot of it as each
 * page's thumbnail. Requests become messages on a single background handler thread: an open-page
 * message fills the layout with the page's text, components and scrawl bitmap, then posts an
 * output message 200 ms later that captures the drawing cache. While one page is being captured,
 * further requests wait in a list that drops duplicates. When a page finishes, the most recently
 * queued request is taken next. The layout is measured with a stored size, which is read from
 * preferences by initBackgroudView or set by setBackgroundEditLayoutSize.
 */
package com.melrolia.note.view;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.data.old.NoteDataCache;
import com.melrolia.note.data.old.PageObject;
import com.melrolia.note.datainterface.INoteData;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.datainterface.NoteObjectType;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.text.MyEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackgroundView {
	private static final String TAG = "BackgroundView";
	private static final String PFS_EDITLAYOUT_WIDTH_KEY = "PFS_EDITLAYOUT_WIDTH_KEY";
	private static final String PFS_EDITLAYOUT_HEIGHT_KEY = "PFS_EDITLAYOUT_HEIGHT_KEY";
	private static final int MSG_BACKGROUND_CAPTURE_PAGE = 1;
	private static final int MSG_BACKGROUND_OPEN_PAGE = 2;
	private static final int MSG_BACKGROUND_OUTPUT_VIEW = 3;
	private static final int MSG_BACKGROUND_CHANGE_NOTE = 4;
	private static final int MSG_BACKGROUND_STOP_GEN_THUMB = 5;
	/**
	 * Shared across the class, with -1 meaning no size has been loaded or set yet; these values
	 * are the exact measure and layout bounds for every render.
	 */
	private static int mEditLayoutWidth = -1;
	private static int mEditLayoutHeight = -1;
	private static BackgroundView mBackgroundViewInstance = null;
	/**
	 * Started when the class loads; every handler message runs on this one thread, so opening a
	 * page, capturing it and changing the queue run one at a time.
	 */
	private static final HandlerThread genBackgroundThread;
	static {
		genBackgroundThread = new HandlerThread("genBackgroundThread");
		genBackgroundThread.start();
	}

	/**
	 * One render request; queue de-duplication compares the note data by reference together with
	 * the page index.
	 */
	class BG_Item_Node {
		INoteData iNoteData;
		int index;
		public BG_Item_Node(INoteData noteData, int pageIndex) {
			iNoteData = noteData;
			index = pageIndex;
		}
	}

	private BackgroundView() {
	    inflateBackgroundView();
	}

	private View mBgView;
	private FrameLayout mBgEditLayout;
	private ObjectLayout mBgObjectLayout;
	private BrushView mBgBrushView;
	private MyEditText mBgEditText;

	/**
	 * Lazily created, and the constructor inflates the layout, so the first call inflates the
	 * views with the application context.
	 */
	public static BackgroundView getInstance() {
		if (mBackgroundViewInstance == null) {
			mBackgroundViewInstance = new BackgroundView();
		}
		return mBackgroundViewInstance;
	}
	
	public static void initBackgroudView() {
	    BackgroundView.getInstance().initEditLayoutSize();
	}

    private void inflateBackgroundView() {
        mBgView = View.inflate(NotesApplication.getInstance()
                .getApplicationContext(), R.layout.note_edit_bg_layout, null);

        mBgEditLayout = (FrameLayout) mBgView
                .findViewById(R.id.bg_edit_layout);
        mBgEditText = (MyEditText) mBgView
                .findViewById(R.id.bg_edit_text_layout);
        mBgObjectLayout = (ObjectLayout) mBgView
                .findViewById(R.id.bg_edit_object_layout);
        mBgBrushView = (BrushView) mBgView
                .findViewById(R.id.bg_edit_brush_layout);
    }
    
    private void initEditLayoutSize() {
        SharedPreferences pfs = PreferenceManager
                .getDefaultSharedPreferences(NotesApplication
                        .getInstance().getApplicationContext());
        mEditLayoutWidth = pfs.getInt(PFS_EDITLAYOUT_WIDTH_KEY, -1);
        mEditLayoutHeight = pfs.getInt(PFS_EDITLAYOUT_HEIGHT_KEY, -1);
    }

	/**
	 * Exact measure specs plus layout give the detached views real sizes and positions, which the
	 * drawing cache needs in order to capture anything.
	 */
	private void prepareBgView() {
	    if (mBgView != null) {
	        mBgView.measure(
                    View.MeasureSpec.makeMeasureSpec(mEditLayoutWidth,
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(mEditLayoutHeight,
                            View.MeasureSpec.EXACTLY));
            mBgView.layout(0, 0, mEditLayoutWidth, mEditLayoutHeight);
	    }
	}

	public void setBackgroundEditLayoutSize(int width, int height) {
	    // True when either stored side is not positive or either side differs; for example, stored
	    // -1x-1 with a call of 1080x1920 saves the new size, and repeating 1080x1920 writes
	    // nothing.
	    boolean isSizeChanged = !(mEditLayoutWidth > 0
                && mEditLayoutHeight > 0 && width == mEditLayoutWidth && height == mEditLayoutHeight);
	    if (isSizeChanged) {
	        mEditLayoutWidth = width;
	        mEditLayoutHeight = height;
	        // save value to preferences.
	        SharedPreferences pfs = PreferenceManager
	                .getDefaultSharedPreferences(NotesApplication
	                        .getInstance().getApplicationContext());
	        SharedPreferences.Editor editor = pfs.edit();
	        editor.putInt(PFS_EDITLAYOUT_WIDTH_KEY, width);
	        editor.putInt(PFS_EDITLAYOUT_HEIGHT_KEY, height);
	        // commit writes synchronously, so the saved size is on disk before this method
	        // returns.
	        editor.commit();
	    }
	}

	private PageObject mBgPageObject;
	private INoteScreen mINoteScreen;
	private ArrayList<INoteScreen> mAllScreens;
	private ArrayList<INoteObject> mArrNoteObject;
	private INoteObject mINoteObject;

	/**
	 * Only BUSY blocks new work, so IDLE, the initial state, and STANDBY, the state after a
	 * finished or failed page, behave the same.
	 */
	private enum BGVIEW_STATE {
		BGVIEW_STATE_IDLE, BGVIEW_STATE_STANDBY, BGVIEW_STATE_BUSY
	}

	private INoteData mCurINoteData, mNewINoteData;
	private BGVIEW_STATE mBgViewState = BGVIEW_STATE.BGVIEW_STATE_IDLE;
	private List<BG_Item_Node> mBgViewList = new ArrayList<BG_Item_Node>();
	private synchronized void clearBgViewListItem() {
		mBgViewList.clear();
	}

	/**
	 * A request matching a queued one by note reference and index is ignored; otherwise it goes to
	 * the end, which getBgViewListItem serves first.
	 */
	private synchronized void putBgViewListItem(BG_Item_Node item) {
		if (!mBgViewList.isEmpty()) {
			for (BG_Item_Node bg_item_node : mBgViewList) {
				if (bg_item_node.iNoteData == item.iNoteData && bg_item_node.index == item.index) {
					return;
				}
			}
			mBgViewList.add(item);
		} else {
			mBgViewList.add(item);
		}
	}

	/**
	 * Takes the last item, so the newest request is rendered first; returns null when the list is
	 * empty.
	 */
	private synchronized BG_Item_Node getBgViewListItem() {
		BG_Item_Node res = null;
		if (!mBgViewList.isEmpty()) {
			res = mBgViewList.remove(mBgViewList.size() - 1);
		}
		return res;
	}
	
	/**
	 * Only queued requests are dropped; a page already open still gets its thumbnail when its
	 * output message runs.
	 */
	private synchronized void removeINoteDataInList(INoteData iNoteData) {
		if (!mBgViewList.isEmpty()) {
			Iterator<BG_Item_Node> it = mBgViewList.iterator();
			while (it.hasNext()) {
				BG_Item_Node item = it.next();
				if (item.iNoteData == iNoteData) {
					it.remove();
				}
			}
		}
	}

	private Handler mGenBackgroundHandler = new Handler(genBackgroundThread.getLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BACKGROUND_OPEN_PAGE:
				// A request that arrives during a capture is parked and picked up later by
				// genNextBgView.
				if (isBusy()) {
					putBgViewListItem((BG_Item_Node)msg.obj);
				} else {
					changemBgViewState(BGVIEW_STATE.BGVIEW_STATE_BUSY);
					boolean openPage = openPageBackground((BG_Item_Node)msg.obj); // do not send msg if Page is not open
					// A failed open schedules no output message, so the state is reset here and
					// the next request started; otherwise the queue would not be drained.
					if (!openPage) {
						changemBgViewState(BGVIEW_STATE.BGVIEW_STATE_STANDBY);
						genNextBgView();
					}
				}
				break;
			case MSG_BACKGROUND_OUTPUT_VIEW:
				outputBgView((BG_Item_Node)msg.obj);
				// The state must leave BUSY before genNextBgView, because that method sends
				// nothing while busy.
				changemBgViewState(BGVIEW_STATE.BGVIEW_STATE_STANDBY);
				genNextBgView();
				break;
			case MSG_BACKGROUND_STOP_GEN_THUMB:
				removeINoteDataInList((INoteData)msg.obj);
				break;
			}
		}
	};

	/**
	 * The dequeued item is sent as a new message, so it runs after the current message returns
	 * rather than re-entering the handler.
	 */
	private void genNextBgView() {
		if (!isBusy() && !mBgViewList.isEmpty()) {
			Message msg = new Message();
			msg.what = MSG_BACKGROUND_OPEN_PAGE;
			msg.obj = getBgViewListItem();
			mGenBackgroundHandler.sendMessage(msg);
		}
	}

	/**
	 * Returns true only when the page was laid out and its capture scheduled; bad arguments or
	 * missing views return false.
	 */
	private boolean openPageBackground(BG_Item_Node item) {
		boolean errorOpen = true;
		if (item != null && item.iNoteData != null && item.index >= 0) {
			if (mBgView == null) {
				Log.e(TAG, "Did not init backgroundview");
			} else {
                // prepare the background view.
                prepareBgView();

                // The views are reused between pages, so components and strokes from the previous
                // page are removed first.
                mBgObjectLayout.clear();
                mBgBrushView.clear(false);

                mINoteScreen = item.iNoteData.getScreen(item.index);
                mBgEditLayout.setBackground(null);

                // When text is hidden, hint and text are still cleared so the previous page's text
                // cannot appear in this thumbnail.
                boolean isVisible = mINoteScreen.isTextVisible();
                if (isVisible) {
                    String hintText = mINoteScreen.getScreenHint();
                    initEditTextParam(item, mINoteScreen.getTextArea(),
                            mBgEditText);
                    if (hintText != null) {
                        mBgEditText.setHint(hintText);
                    } else {
                        mBgEditText.setHint("");
                    }
                    SpannableStringBuilder strings = mINoteScreen.getText();
                    if (strings != null) {
                        mBgEditText.setText(strings);
                    } else {
                        mBgEditText.setText("");
                    }
                } else {
                    mBgEditText.setHint("");
                    mBgEditText.setText("");
                }

                mArrNoteObject = mINoteScreen.getObject();
                if (mArrNoteObject != null && mArrNoteObject.size() > 0) {
                    for (INoteObject object : mArrNoteObject) {
                        // Scrawl objects supply a bitmap to the brush view; every other object
                        // type becomes a component in the object layout.
                        if (object.getObjectType() == NoteObjectType.NOTE_SCRAWL) {
                            Bitmap bmp = object.getImage(false);
                            if (bmp != null) {
                                mBgBrushView.setSourceBitmap(bmp);
                            }
                        } else {
                            mBgObjectLayout.setPageComponent(object,
                                    false, false);
                        }
                    }
                }
                // ------------- before capture the screen, make the backgroud view layout -----------
                prepareBgView();
                outputScreenshot(item);
                errorOpen = false;
			}
		} else {
			Log.e(TAG, "open page wrong with parameters");
		}
		return !errorOpen;
	}

	private void outputBgView(BG_Item_Node item) {
		// Only the edit layout's drawing cache becomes the thumbnail, and the cache is destroyed
		// after the screen has taken it.
		mBgEditLayout.buildDrawingCache();
        Bitmap b = mBgEditLayout.getDrawingCache();
        if (b!= null) {
            item.iNoteData.getScreen(item.index).setThumbnail(b);
        }
        mBgEditLayout.destroyDrawingCache();	
	}

    /**
     * Deletes any existing file and creates missing parent folders, then writes to path plus
     * ".tempcache" and compresses only if that write succeeded; the result reports the write.
     */
    private boolean saveBitmap2Path(Bitmap bitmap, String path) {
        Log.d(TAG, "saveBitmap2Path->[" + path + "]");
        boolean isSuccess = false;
        if (bitmap == null) {
            Log.e(TAG, "Bitmap is null");
            return isSuccess;
        }

        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        if (!((f.getParentFile()).exists())) {
            (f.getParentFile()).mkdirs();
        }
        isSuccess = NoteDataCache.writeBitmap2CacheData(bitmap, path + ".tempcache");

        if (isSuccess) {
            NoteDataCache.compress(path + ".tempcache");
        }
        Log.d(TAG, "saveBitmap2Path<-[" + isSuccess + "]");
        return isSuccess;
    }

	private void outputScreenshot(BG_Item_Node item) {
		Message msg = new Message();
		msg.what = MSG_BACKGROUND_OUTPUT_VIEW;
		msg.obj = item;
		// During these 200 ms the state stays BUSY, so new open requests are queued rather than
		// replacing the page being captured.
		mGenBackgroundHandler.sendMessageDelayed(msg, 200);
	}

	private void changemBgViewState(BGVIEW_STATE state) {
		mBgViewState = state;
	}

	private boolean isBusy() {
		return mBgViewState == BGVIEW_STATE.BGVIEW_STATE_BUSY ? true : false;
	}

	/**
	 * interface for outer invoker: generates the thumbnail of the given page
	 * in the background view.
	 */
	public void genPageThumbInBackgroundView(INoteData iNoteData, int index) {
	    // A null note or a negative index is dropped silently, and no message is sent.
	    if (iNoteData != null && index >= 0) {
	        BG_Item_Node item = new BG_Item_Node(iNoteData, index);
	        Message msg = new Message();
	        msg.what = MSG_BACKGROUND_OPEN_PAGE;
	        msg.obj = item;
	        mGenBackgroundHandler.sendMessage(msg);
	    }
	}

	/**
	 * interface for outer invoker: will stop generate page thumb for this iNoteData
	 */
	public void stopGenPageThumb(INoteData iNoteData) {
    	// Sent through the same handler, so the removal is ordered with the open and output
    	// messages already posted.
    	Message msg = new Message();
        msg.what = MSG_BACKGROUND_STOP_GEN_THUMB;
        msg.obj = iNoteData;
        mGenBackgroundHandler.sendMessage(msg);
	}

    /**
     * The text area is read as left, top, width, height; the right margin fills the rest of the
     * display width, so with display width 1080 and area {40, 100, 1000, 1600} the right margin is
     * 40.
     */
    private void initEditTextParam(BG_Item_Node item, float[] textArea,
            MyEditText editText) {
        // The default font size is truncated to whole pixels and applied as a pixel size, not
        // scaled by density.
        int fontSize = (int) (item.iNoteData.getDefaultFontSize());

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) editText.getLayoutParams();
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        editText.setLineSpacing(0, 1.3662f);
        lp.setMargins((int) textArea[0], (int) textArea[1],
                (int) (item.iNoteData.getDisplayWidth() - textArea[0] - textArea[2]),
                0);
        lp.width = (int) textArea[2];
        lp.height = (int) textArea[3];
        editText.setLayoutParams(lp);
    }
}
