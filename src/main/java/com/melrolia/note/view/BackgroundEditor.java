/*
 * Renders note pages off screen on one shared background thread so that each page's thumbnail can
 * be captured without showing the page. Callers post a page with submitTask. The handler loads the
 * page's text, scrawl bitmap and objects into a detached view tree sized from saved preferences.
 * About 200 ms later it captures the container's drawing cache into that page's thumbnail. A busy
 * state serializes the work: pages that arrive during a render wait in a list and start one at a
 * time after each capture. The single instance and its views are reused for every page.
 */
package com.melrolia.note.view;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.FrameLayout;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.text.MyEditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BackgroundEditor {

	/**
	 * Started once in the static block, so the handler runs every render and capture message in
	 * order on this one thread.
	 */
	private static final HandlerThread backgroundThread = new HandlerThread("genBackgroundThread");
	/**
	 * Both sizes stay -1 until loadSize or saveSize sets them. layoutRoot uses them as exact
	 * measure sizes.
	 */
	private static int savedWidth = -1;
	private static int savedHeight = -1;
	static {
		backgroundThread.start();
	}

	/**
	 * Only BUSY is ever tested, so IDLE (the starting state) and STANDBY (set when a task ends)
	 * behave the same.
	 */
	private enum State {
		BGVIEW_STATE_IDLE, BGVIEW_STATE_STANDBY, BGVIEW_STATE_BUSY;
	}

	private static BackgroundEditor instance;

	private FrameLayout bgContainer;

	private MyEditText textEditor;

	private BrushView brushView;

	private ObjectLayout objectLayout;
	private ArrayList<NoteElement> currentObjects;
	private NotePage currentNote;

	private View rootView;

	private State state = State.BGVIEW_STATE_IDLE;

	public static BackgroundEditor getInstance() {
		if (instance == null) {
			instance = new BackgroundEditor();
		}
		return instance;
	}

	public static void reloadSize() {
		BackgroundEditor editor = getInstance();
		editor.loadSize();
	}

	private BackgroundEditor() {
		initViews();
	}

	private void initViews() {
		rootView = View.inflate(NotesApplication.getInstance().getApplicationContext(),
		        R.layout.note_edit_bg_layout, null);
		bgContainer = (FrameLayout) rootView.findViewById(R.id.bg_edit_layout);

		textEditor = (MyEditText) rootView.findViewById(R.id.bg_edit_text_layout);

		objectLayout = (ObjectLayout) rootView.findViewById(R.id.bg_edit_object_layout);

		brushView = (BrushView) rootView.findViewById(R.id.bg_edit_brush_layout);
	}

	private void loadSize() {
		SharedPreferences preferences = PreferenceManager
		        .getDefaultSharedPreferences(NotesApplication.getInstance().getApplicationContext());
		savedWidth = preferences.getInt("PFS_EDITLAYOUT_WIDTH_KEY", -1);
		savedHeight = preferences.getInt("PFS_EDITLAYOUT_HEIGHT_KEY", -1);
	}

	/**
	 * Forces the detached root to the saved size and lays it out at the origin. The tree is never
	 * attached to a window, so no window would do this for it.
	 */
	private void layoutRoot() {
		if (rootView != null) {
			rootView.measure(View.MeasureSpec.makeMeasureSpec(savedWidth, View.MeasureSpec.EXACTLY),
			        View.MeasureSpec.makeMeasureSpec(savedHeight, View.MeasureSpec.EXACTLY));
			rootView.layout(0, 0, savedWidth, savedHeight);
		}
	}

	public void saveSize(int width, int height) {
		// Skips the preference write when a valid size is already saved and unchanged. The first
		// call, or any change, stores both values and commits synchronously.
		if (savedWidth > 0 && savedHeight > 0 && width == savedWidth && height == savedHeight) {
			return;
		}
		savedWidth = width;
		savedHeight = height;
		SharedPreferences.Editor editor = PreferenceManager
		        .getDefaultSharedPreferences(NotesApplication.getInstance().getApplicationContext()).edit();
		editor.putInt("PFS_EDITLAYOUT_WIDTH_KEY", width);
		editor.putInt("PFS_EDITLAYOUT_HEIGHT_KEY", height);
		editor.commit();
	}

	private List<PendingTask> pendingTasks = new ArrayList<PendingTask>();
	private Handler handler = new Handler(backgroundThread.getLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// 2: render a page, 3: capture the rendered page, 5: drop queued pages of a note
			switch (msg.what) {
			// A render request that arrives during another page is queued. Otherwise the state
			// turns busy and stays busy until message 3 for this page. If loading fails, the next
			// queued page starts at once instead.
			case 2: {
				if (isBusy()) {
					addPendingTask((PendingTask) msg.obj);
					break;
				}
				setState(State.BGVIEW_STATE_BUSY);
				if (!loadTask((PendingTask) msg.obj)) {
					setState(State.BGVIEW_STATE_STANDBY);
					processNextTask();
				}
				break;
			}
			case 3: {
				saveTask((PendingTask) msg.obj);
				setState(State.BGVIEW_STATE_STANDBY);
				processNextTask();
				break;
			}
			case 5: {
				removeTasks((Note2) msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};

	class PendingTask {
		public PendingTask(Note2 note, int index) {
			this.note = note;
			this.pageIndex = index;
		}

		Note2 note;
		int pageIndex;
	}

	// queues the task unless the same page of the same note is already waiting
	private synchronized void addPendingTask(PendingTask task) {
		if (!pendingTasks.isEmpty()) {
			Iterator<PendingTask> iterator = pendingTasks.iterator();
			while (iterator.hasNext()) {
				PendingTask pending = iterator.next();
				// A duplicate is matched by note identity, not equality, plus the page index.
				if (pending.note == task.note && pending.pageIndex == task.pageIndex) {
					return;
				}
			}
		}
		pendingTasks.add(task);
	}

	private synchronized PendingTask pollPendingTask() {
		// Takes the most recently added task, so queued pages run newest first.
		return pendingTasks.isEmpty() ? null : pendingTasks.remove(pendingTasks.size() - 1);
	}

	private synchronized void removeTasks(Note2 note) {
		if (!pendingTasks.isEmpty()) {
			Iterator<PendingTask> iterator = pendingTasks.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().note == note) {
					iterator.remove();
				}
			}
		}
	}

	private void processNextTask() {
		if (!isBusy() && !pendingTasks.isEmpty()) {
			Message message = new Message();
			message.what = 2;
			message.obj = pollPendingTask();
			handler.sendMessage(message);
		}
	}

	private boolean loadTask(PendingTask task) {
		// A null task or note, a negative index or a missing root ends the task without scheduling
		// a capture.
		if (task == null || task.note == null || task.pageIndex < 0 || rootView == null) {
			return false;
		}

		// The first layout gives the views a size before content is placed. The second, after
		// loading, positions the added objects for the capture.
		layoutRoot();
		
		// Clears the previous page's objects, strokes and background, because the same views are
		// reused for every page.
		objectLayout.clearAll();
		brushView.clear(false);
		currentNote = task.note.getPage(task.pageIndex);
		bgContainer.setBackground(null);

		if (currentNote.isTextVisible()) {
			String kind = currentNote.getHint();
			float[] transform = currentNote.getTextArea();
			applyLayout(task, transform, textEditor);

			if (kind != null) {
				textEditor.setHint(kind);
			} else {
				textEditor.setHint("");
			}
			SpannableStringBuilder text = currentNote.getTitleText();
			if (text == null) {
				textEditor.setText("");
			} else {
				textEditor.setText(text);
			}
		}

		currentObjects = currentNote.getElements();

		if (currentObjects != null && currentObjects.size() > 0) {
			Iterator<NoteElement> iterator = currentObjects.iterator();
			while (iterator.hasNext()) {
				NoteElement element = iterator.next();
				// Scrawl elements become the brush view's bitmap, contacts go through
				// addNoteObject, and every other type goes through loadNoteObject.
				if (element.getType() == NoteType.NOTE_SCRAWL) {
					Bitmap scrawl = element.getImage(false);
					if (scrawl != null) {
						brushView.setSourceBitmap(scrawl);
					}
				} else if (element.getType() == NoteType.NOTE_CONTACT) {
					objectLayout.addNoteObject(element, false, false);
				} else {
					objectLayout.loadNoteObject(element, false, false);
				}
			}
		}

		layoutRoot();

		scheduleSave(task);
		return true;
	}

	private void applyLayout(PendingTask task, float[] transform, MyEditText editText) {
		// The note's default font size is passed as setRange's second argument. The text area
		// array is used as left, top, width and height. The right margin is the rest of the note
		// width: for example, width 800, left 40 and area width 700 give 60.
		int pageIndex = task.note.getDefaultFontSize();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editText.getLayoutParams();
		editText.setRange(0, pageIndex);
		editText.applyLineSpacing(0.0f, 1.3662f);
		params.setMargins((int) transform[0], (int) transform[1],
		        (int) (task.note.getWidth() - transform[0] - transform[2]), 0);
		params.width = (int) transform[2];
		params.height = (int) transform[3];
		editText.setLayoutParams(params);
	}

	private void saveTask(PendingTask task) {
		// If the cache is null, the page's thumbnail is left unchanged. The cache is destroyed
		// either way, so the next page builds a fresh one.
		bgContainer.buildDrawingCache();
		Bitmap bmp = bgContainer.getDrawingCache();
		if (bmp != null) {
			NotePage page = task.note.getPage(task.pageIndex);
			page.setThumbnail(bmp);
		}
		bgContainer.destroyDrawingCache();
	}

	private void scheduleSave(PendingTask task) {
		Message message = new Message();
		message.what = 3;
		message.obj = task;
		// The capture runs as a separate message 200 ms later. The editor stays busy until then,
		// so other requests queue behind it.
		handler.sendMessageDelayed(message, 200);
	}

	private void setState(State state) {
		this.state = state;
	}

	private boolean isBusy() {
		return state == State.BGVIEW_STATE_BUSY;
	}

	public void submitTask(Note2 note, int pageIndex) {
		// Null notes and negative indexes are dropped. Valid requests are posted to the background
		// thread's handler, so no rendering runs on the caller's thread.
		if (note != null && pageIndex >= 0) {
			PendingTask task = new PendingTask(note, pageIndex);
			Message message = new Message();
			message.what = 2;
			message.obj = task;
			handler.sendMessage(message);
		}
	}

}
