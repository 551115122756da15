/*
 * Hosts the note objects of one page as full-size children stacked in a FrameLayout. A list keeps
 * their drawing order, with index 0 at the bottom. loadNoteObject picks a view class from the
 * element's NoteType, configures it, and passes it through attachObject and addObject. Objects
 * call back through the listener interfaces to reorder or delete themselves, and every such change
 * rebuilds the children from the list. editObject tracks the object whose controls are shown, and
 * editMode decides whether this layout handles touches itself.
 */
package com.melrolia.note.view.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.util.ActionCallback;
import com.melrolia.note.util.AppFlags;
import com.melrolia.note.view.EditorToolView;

import java.util.ArrayList;
import java.util.List;

public class ObjectLayout extends FrameLayout implements NoteObjectView.EditModeListener, NoteObjectView.ObjectChangeListener {
	/**
	 * Set by a manual add, onEditModeChanged, setEditView and activateLastObject. Cleared when
	 * that object reports edit mode off.
	 */
	private NoteObjectView editObject;
	private boolean editMode = false;
	/**
	 * These current* holders are only set and read through their accessors; a manual add also sets
	 * currentObject.
	 */
	private ImageBox currentImageBox;
	private ContactBox currentContactBox;
	private ShapeComponent currentShapeBox;
	private NoteObjectView currentObject;
	private ActionCallback contentChangeListener;
	/**
	 * List order is the z-order: refreshViews re-adds children in this order, so the last element
	 * draws on top.
	 */
	private List<NoteObjectView> objects;
	private EditorToolView optionMenu;

	/**
	 * Returns the live list itself, so changes a caller makes change this layout's order.
	 */
	public List<NoteObjectView> getmObjList() {
		return objects;
	}

	public ObjectLayout(Context context) {
		super(context);
		initView();
	}

	public ObjectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ObjectLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		if (objects == null) {
			objects = new ArrayList<NoteObjectView>();
		}
		setBackgroundColor(Color.TRANSPARENT);
		setOnClickListener(null);
		// Focusable in touch mode so the layout itself can take focus.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setCurrentContactBox(ContactBox contactBox) {
		currentContactBox = contactBox;
	}

	public ContactBox getCurrentContactBox() {
		return currentContactBox;
	}

	public void setCurrentShapeBox(ShapeComponent shapeBox) {
		currentShapeBox = shapeBox;
	}

	public ShapeComponent getCurrentShapeBox() {
		return currentShapeBox;
	}

	public void setCurrentImageBox(ImageBox imageBox) {
		currentImageBox = imageBox;
	}

	public ImageBox getCurrentImageBox() {
		return currentImageBox;
	}

	public void setCurrentObject(NoteObjectView object) {
		currentObject = object;
	}

	public NoteObjectView getCurrentObject() {
		return currentObject;
	}

	/**
	 * Wires this layout in as both listeners and adds the view at full size, appended to the end
	 * of the list. Inside NoteViewEditorActivity, the object's view mode is the opposite of the
	 * activity's isEditing flag.
	 */
	public void addObject(NoteObjectView obj, boolean isFromManualInput) {
		if (obj == null)
			return;

		obj.setOnObjectChangedListener(this);
		obj.setOnImageEditModeChangeListener(this);
		objects.add(obj);
		super.addView(obj, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		if (mContext instanceof NoteViewEditorActivity) {
			obj.setViewMode(!((NoteViewEditorActivity) mContext).isEditing);
		}

		// Only a manual add makes the object current and the edit target, shows its controls and
		// enters edit mode. It also notifies the content listener, activates text boxes and
		// records NOTE_SCREEN_ADDOBJECT with the current page and index.
		if (isFromManualInput) {
			obj.showControls();
			obj.requestFocus();
			this.currentObject = obj;
			this.editObject = obj;
			setEditMode(true);
			// objects.add already put the view last, so moving the child to the front keeps child
			// order and list order in step.
			super.bringChildToFront(obj);
			if (contentChangeListener != null) {
				contentChangeListener.onAction();
			}
			if (obj.getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX_SINGLE_LINE)||obj.getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX)) {
				((TextBox)obj).activate();
			}
			
			
			int pageIndex=((NoteViewEditorActivity)mContext).getCurrentIndex();
			NotePage page=((NoteViewEditorActivity)mContext).getCurrentPage();
			// Nothing is recorded when the activity has no current page.
			if (page!=null) {
				
				((NoteViewEditorActivity)mContext).getNoteData().perform(ActionType.NOTE_SCREEN_ADDOBJECT,
						obj.getNoteObject(),page,pageIndex);
			}
			

		}

	}

	/**
	 * Removes every child and re-adds each one in list order, so the child order matches the
	 * objects list. Focus requests run in that same order, and the content listener is notified at
	 * the end.
	 */
	private void refreshViews() {
		super.removeAllViews();
		for (NoteObjectView obj : objects) {
			super.addView(obj);
			obj.requestFocus();
		}
		notifyContentChanged();

	}

	public void notifyContentChanged() {
		if (contentChangeListener != null) {
			contentChangeListener.onAction();
		}
	}

	@Override
	public void onMoveForward(NoteObjectView view,Boolean isNeedRecorded) {
		NoteElement obj = view.mNoteObject;
		int insertIndex = -1;

		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).mNoteObject.equals(obj)) {
				insertIndex = i;
			}
		}

		if (insertIndex != -1) {
			NoteObjectView exchangeNoteObjectView = objects.get(insertIndex + 1);
			objects.set(insertIndex, exchangeNoteObjectView);
			objects.set(insertIndex + 1, view);
			refreshViews();
			
			// The move is recorded only when isNeedRecorded is true and the activity has a current
			// page.
			if (isNeedRecorded) {
				NotePage page = ((NoteViewEditorActivity) mContext).getCurrentPage();
				if (page != null) {
					int pageIndex = ((NoteViewEditorActivity) mContext).getCurrentIndex();
					((NoteViewEditorActivity) mContext).getNoteData().perform(ActionType.NOTE_SCREEN_MOVEOBJECTUP, page,
							view, pageIndex);
				}
			}
			
		}
	}

	@Override
	public void onMoveBackward(NoteObjectView view,Boolean isNeedRecorded) {
		NoteElement obj = view.mNoteObject;
		int insertIndex = -1;

		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).mNoteObject.equals(obj)) {
				insertIndex = i;
			}
		}

		if (insertIndex != -1) {
			NoteObjectView exchangeNoteObjectView = objects.get(insertIndex - 1);
			objects.set(insertIndex, exchangeNoteObjectView);
			objects.set(insertIndex - 1, view);
			refreshViews();
			
			if (isNeedRecorded) {
				NotePage page = ((NoteViewEditorActivity) mContext).getCurrentPage();
				if (page != null) {
					int pageIndex = ((NoteViewEditorActivity) mContext).getCurrentIndex();
					((NoteViewEditorActivity) mContext).getNoteData().perform(ActionType.NOTE_SCREEN_MOVEOBJECTDOWN, page,
							view, pageIndex);
				}
			}
			
	                  
		}
	}

	@Override
	public void onMoveToTop(NoteObjectView view,Boolean isNeedRecorded) {
		int size = objects.size();
		NoteElement obj = view.mNoteObject;
		// Starting at size means a view that is not found fails the size - 1 test, and nothing
		// moves.
		int insertIndex = size;

		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).mNoteObject.equals(obj)) {
				insertIndex = i;
			}
		}

		// Example: [A,B,C,D] with B gives index 1, which is below 3. Removing it leaves [A,C,D],
		// and adding at 3 gives [A,C,D,B]. The old index 1 goes into the record.
		if (insertIndex < size - 1) {
			objects.remove(insertIndex);
			objects.add(size - 1, view);
			refreshViews();
			
			if (isNeedRecorded) {
				NotePage page = ((NoteViewEditorActivity) mContext).getCurrentPage();
				if (page != null) {
					int pageIndex = ((NoteViewEditorActivity) mContext).getCurrentIndex();
					((NoteViewEditorActivity) mContext).getNoteData().perform(ActionType.NOTE_SCREEN_MOVEOBJECTTOP, page,
							view, insertIndex,pageIndex);
				}
			}
			

		}
	}

	@Override
	public void onMoveToBottom(NoteObjectView view,Boolean isNeedRecorded) {
		NoteElement obj = view.mNoteObject;
		int insertIndex = -1;

		for (int i = 0; i < objects.size(); i++) {
			if (objects.get(i).mNoteObject.equals(obj)) {
				insertIndex = i;
			}
		}

		// The test skips both a missing view (-1) and one already at the bottom. Example: [A,B,C]
		// with C removes index 2 and inserts at 0, giving [C,A,B]. The record gets old index 2.
		if (insertIndex > 0) {
			objects.remove(insertIndex);
			objects.add(0, view);
			refreshViews();
			
			if (isNeedRecorded) {
				NotePage page = ((NoteViewEditorActivity) mContext).getCurrentPage();
				if (page != null) {
					int pageIndex = ((NoteViewEditorActivity) mContext).getCurrentIndex();
					((NoteViewEditorActivity) mContext).getNoteData().perform(ActionType.NOTE_SCREEN_MOVEOBJECTBOTTOM, page,
							view,insertIndex, pageIndex);
				}
			}
			

		}
	}
	
	/**
	 * Removes by identity and then inserts, so toIndex counts positions in the list after the
	 * removal. Nothing is recorded here.
	 */
	public void moveObjectTo(NoteObjectView noteObjectView, int toIndex) {
		objects.remove(noteObjectView);
		objects.add(toIndex, noteObjectView);
		refreshViews();
	}	

	@Override
	public void onDelete(NoteObjectView view) {
		objects.remove(view);
		refreshViews();

		activateLastObject();
		int pageIndex=((NoteViewEditorActivity)mContext).getCurrentIndex();
		NotePage page=((NoteViewEditorActivity)mContext).getCurrentPage();
		if (page!=null) {
			((NoteViewEditorActivity)mContext).getNoteData().perform(ActionType.NOTE_SCREEN_REMOVEOBJECT,
					view.getNoteObject(), page, pageIndex);
		}

		
	}

	@Override
	public int indexOf(NoteObjectView noteObjectView) {

		return objects.indexOf(noteObjectView);
	}

	@Override
	public int getObjectCount() {
		return objects.size();
	}

	/**
	 * Unlike onDelete, this records nothing and detaches both listeners from the removed view. The
	 * children are rebuilt even when no view matches.
	 */
	public void removeObjectByNote(NoteElement note) {
		NoteObjectView objectView = findObject(note);
		if (objectView != null) {
			objects.remove(objectView);
			objectView.clearObjectChangeListener();
			objectView.clearEditModeListener();
		}
		refreshViews();
	}

	public List<NoteObjectView> getObjList() {
		return objects;
	}

	public void activateLastObject() {
		if (getObjectCount() > 0) {
			// An existing edit target is kept; only when there is none does the topmost object
			// become it.
			if (editObject == null) {
				editObject = objects.get(getObjectCount() - 1);

			}
			editObject.showControls();
			setEditMode(true);

		}
	}

	public void setEditView(NoteObjectView obj) {

		editObject = obj;
	}

	/**
	 * deactivate(true) goes to the edit target, and edit mode is turned off, so onTouchEvent stops
	 * handling touches.
	 */
	public void clearEditState() {
		if (editObject != null) {
			editObject.deactivate(true);
		}
		setEditMode(false);
	}
	
	public void confirmEdit() {
		if (editObject != null) {
			editObject.dismissMenu();
		}
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Children still get events either way. With edit mode off, onTouchEvent also returns
		// false, so touches no child claims go back up to the parent.
		if (!editMode) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!editMode) {
			return false;
		} else {
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void onEditModeChanged(NoteObjectView view, boolean on) {
		// Only one object stays active: turning one on deactivates every other object with
		// deactivate(false).
		if (on) {
			editObject = view;
			for (NoteObjectView obj : objects) {
				if (obj != view) {
					obj.deactivate(false);
				}
			}

		} else {
			editObject = null;
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	public void setObjectsViewMode(boolean viewMode) {
		for (NoteObjectView view : objects) {
			view.setViewMode(viewMode);
		}
	}
	
	/**
	 * Reapplies each box's stored value to itself. Titles get their text, text boxes get their
	 * hint from the element tag, and complex weather boxes get their content; other types are
	 * untouched.
	 */
	public void refreshTextContent() {
		for (NoteObjectView noteView : objects) {
			NoteType type = noteView.getNoteObjectType();
			if (type.equals(NoteType.NOTE_TEXT_TITLE)) {
				TimeDateBox titleBox = (TimeDateBox)noteView;
				titleBox.setText(titleBox.getContent());
			} else if (type.equals(NoteType.NOTE_TEXT_BOX)
					|| type.equals(NoteType.NOTE_TEXT_BOX_SINGLE_LINE) ) {
				TextBox textBox = (TextBox) noteView;
				textBox.setHint(textBox.getNoteObject().getTag());
			} else if (type.equals(NoteType.NOTE_WEATHER_COMPLEX)){
				WeatherBox weatherBox = (WeatherBox)noteView;
				weatherBox.setContent(weatherBox.getContent());
			}
		}
	}

	/**
	 * Always builds a ContactBox, whatever the element's type. An inactive box is deactivated
	 * before it is attached.
	 */
	public void addNoteObject(NoteElement noteObject, boolean active, boolean isFromManualInput) {

		Context context = this.getContext();
		SpannableStringBuilder content = noteObject.getText();
		ContactBox contactBox = new ContactBox(context, this, noteObject, false);
		contactBox.setText(content);
		if (!active) {
			contactBox.deactivate(false);
		}
		attachObject(noteObject, contactBox, isFromManualInput);
	}

	public void loadNoteObject(NoteElement note, boolean withLoc,boolean isFromManualInput) {
		Context context = this.getContext();
		SpannableStringBuilder content = note.getText();
		// A null text becomes an empty builder, so the setContent calls and the length check below
		// never see null.
		if (content == null) {
			content = new SpannableStringBuilder();
		}
		NoteType type = note.getType();
		switch (type) {
		// All five image-like types share ImageBox. The bitmap loads on a background task after
		// the box is attached, so the box is added before its image is set.
		case NOTE_IMAGE:
		case NOTE_IMAGE_CLIPARTS:
		case NOTE_CONTINUS:
		case NOTE_MAP:
		case NOTE_REMINDER:
			ImageBox imageBox = new ImageBox(context, this, note, false);
			attachObject(note, imageBox, isFromManualInput);
			BitmapLoadTask bitmapLoadTask = new BitmapLoadTask();
			bitmapLoadTask.execute(imageBox);
			break;
			
		case NOTE_TEXT_TITLE:
			TimeDateBox titleBox = new TimeDateBox( context, this, note);
			titleBox.setOptionMenu(optionMenu);
			titleBox.setText(content);
			
			titleBox.setHint(note.getTag());
			titleBox.setBackground(note.getTextBoxColor());
			titleBox.setTextColor(note.getFontColor());
			// A stored font size of 0 keeps the box's default size.
			if(note.getFontSize() != 0)
				titleBox.setTextSize(note.getFontSize());
			attachObject(note, titleBox, isFromManualInput);

			break;
		case NOTE_TEXT_BOX	:
			TextBox textBox = new TextBox( context, this, note);
			textBox.setOptionMenu(optionMenu);
			textBox.setContent(content, false);
			
			textBox.setHint(note.getTag());
			setTextBoxBgBmp(textBox);
			// Stored color and size only apply while the box is still empty
			if(content.length() == 0){
				textBox.setTextColor(note.getFontColor());
				if(note.getFontSize() != 0)
					textBox.setTextSize(note.getFontSize());
			}
			attachObject(note, textBox, isFromManualInput);

			break;
		case NOTE_WEATHER:
			WeatherBox weatherBox = new WeatherBox( context, this, note);
			weatherBox.setOptionMenu(optionMenu);
			
			
			// The loading flag is on only for the setContent call and must be reset right after
			// it, because it is global.
			AppFlags.setLoading(true);
			weatherBox.setContent(content);
			AppFlags.setLoading(false);
			weatherBox.setTextColor(note.getFontColor());
			if(note.getFontSize() != 0)
				weatherBox.setTextSize(note.getFontSize());
			attachObject(note, weatherBox, isFromManualInput);
			
			break;
		case NOTE_WEATHER_COMPLEX:
			WeatherBox weatherBox2 = new WeatherBox( context, this, note);
			// Unlike plain weather, the content is set after attaching, and the loading flag is
			// not set around it.
			attachObject(note, weatherBox2, isFromManualInput);
			weatherBox2.setContent(content);
			
			break;

		case NOTE_TEXT_BOX_SINGLE_LINE:
			TextBox textBoxOneLine = new TextBox( context, this, note);
			textBoxOneLine.setOptionMenu(optionMenu);
			textBoxOneLine.setContent(content, false);
			textBoxOneLine.setHint(note.getTag());
			setTextBoxBgBmp(textBoxOneLine);
			attachObject(note, textBoxOneLine, isFromManualInput);

			break;
		case NOTE_DATE:
			TextDateBox dateBox = new TextDateBox(context, this, note);
			// The first argument of setType is 1 for the date box and 0 for the time box below;
			// both pass false as the second.
			dateBox.setType(1, false);
			dateBox.setBackground(note.getTextBoxColor());
			dateBox.setTextColor(note.getFontColor());
			if(note.getFontSize() != 0)
				dateBox.setTextSize(note.getFontSize());
			AppFlags.setLoading(true);
			dateBox.setContent(content);
			AppFlags.setLoading(false);
			attachObject(note, dateBox, isFromManualInput);
			break;
		case NOTE_TIME:
			TextDateBox timebox = new TextDateBox(context, this, note);
			timebox.setType(0, false);
			timebox.setOptionMenu(optionMenu);
			timebox.setBackground(note.getTextBoxColor());
			timebox.setTextColor(note.getFontColor());
			if(note.getFontSize() != 0)
				timebox.setTextSize(note.getFontSize());
			AppFlags.setLoading(true);
			timebox.setContent(content);
			AppFlags.setLoading(false);
			attachObject(note, timebox, isFromManualInput);
			break;

		case NOTE_LOCATION:
			LocationTextBox locationTextBox = new LocationTextBox(context, this, note, false);
			locationTextBox.setOptionMenu(optionMenu);
			AppFlags.setLoading(true);
			locationTextBox.setContent(content);
			AppFlags.setLoading(false);
			locationTextBox.setTextColor(note.getFontColor());
			if(note.getFontSize() != 0)
				locationTextBox.setTextSize(note.getFontSize());
			// Only locked notes get the request type, and the location lookup starts only when
			// withLoc is set.
			if(note.isTemplate()){
				locationTextBox.setRequestType(4098);
				if (withLoc) {
					locationTextBox.initLocation(4098);
				}
			}
			attachObject(note, locationTextBox, isFromManualInput);
			break;

		case NOTE_SHAPE:
			int shapeType = 0;
			try {
				// The shape type is parsed from the url field. A non-numeric value throws
				// NumberFormatException, which is caught, so no shape view is added.
				shapeType = Integer.valueOf(note.getUrl());
				ShapeComponent shapeBox = new ShapeComponent(getContext(), this, note, shapeType, false);
				attachObject(note, shapeBox, isFromManualInput);
			} catch (NumberFormatException e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the first object whose element equals note, or null if none does.
	 */
	public NoteObjectView findObject(NoteElement note) {

		for (NoteObjectView obj : objects) {
			NoteElement no = obj.getNoteObject();
			if (no.equals(note)) {
				return obj;
			}
		}

		return null;
	}

	private void setTextBoxBgBmp(TextBox textBox) {
		Bitmap bmp = textBox.getNoteObject().getTextBoxBackground();
		int bgColor = textBox.getNoteObject().getTextBoxColor();
		// A background color takes precedence over a cached bitmap; with neither, the background
		// is left alone.
		if (bgColor != 0) {
			textBox.setBackground(bgColor);
		} else {
			if (bmp != null) {
				textBox.setBackgroundBitmap(bmp);
			}
		}
	}

	/**
	 * doInBackground runs loadBitmap on a worker thread; onPostExecute runs applyBitmap on the UI
	 * thread. Each task serves one image box, so its fields are set once in loadBitmap.
	 */
	class BitmapLoadTask extends AsyncTask<ImageBox, Void, Bitmap> {

		private ImageBox imageBox;
		private NoteElement noteObject;

		@Override
		protected Bitmap doInBackground(ImageBox... params) {
			return loadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {

			applyBitmap(result);
		}

		protected Bitmap loadBitmap(ImageBox... params) {

			this.imageBox = params[0];
			this.noteObject = imageBox.getNoteObject();
			if (noteObject == null) {
				return null;
			}

			// Elements 2 and 3 of the bounds array are passed as the two size arguments of
			// getScaledImage.
			float[] matrix = noteObject.getBounds();

			return noteObject.getScaledImage(false, matrix[2], matrix[3]);
		}

		protected void applyBitmap(Bitmap bitmap) {
			// A null result, as when the box has no element, is still passed to setImageBitmap.
			imageBox.setImageBitmap(bitmap);
			imageBox.requestLayout();
		}

	}

	public void clearAll() {
		// Edit state is cleared first, while the edit target is still a child. Listeners are
		// detached before removal, so dropped views no longer call back into this layout.
		this.clearEditState();
		for (NoteObjectView objectView : objects) {
			if (objectView != null) {
				objectView.clearObjectChangeListener();
				objectView.clearEditModeListener();
			}
		}
		this.removeAllViews();
		objects.clear();
	}

	private void attachObject(NoteElement noteObject, NoteObjectView view, boolean isFromManualInput) {
		// The view is laid out from its element before addObject adds it and, for manual input,
		// records it.
		view.updateLayout(noteObject, isFromManualInput);
		addObject(view, isFromManualInput);
	}


	public void setOnContentChange(ActionCallback callback) {
		contentChangeListener = callback;
	}

	public void setOptionMenu(EditorToolView optionMenu) {
		this.optionMenu = optionMenu;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Only when this layout's bounds changed is every object asked to lay itself out again.
		if (changed) {
			for (int i = 0; i < objects.size(); i++) {
				objects.get(i).requestLayout();
			}
		}
	}
}
