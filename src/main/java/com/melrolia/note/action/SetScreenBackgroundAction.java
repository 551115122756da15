package com.melrolia.note.action;

import android.graphics.Bitmap;
import android.util.Log;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NotePage;

import java.util.ArrayList;

/**
 * Sets the background of one page or of a list of pages. The old backgrounds are captured in the
 * constructor so redo can put them back.
 */
public class SetScreenBackgroundAction extends ActionBase {
	private boolean multiple;
	private boolean useBitmapInput;
	private boolean usesBitmap;
	private NotePage screen;
	private ArrayList<NotePage> screens;
	private String path;
	private String newPath;
	private Bitmap bitmap;
	private Bitmap newBitmap;
	private ArrayList<Object> backgrounds;
	private int index;
	private String backgroundName;
	private String savedName = "";

	public static SetScreenBackgroundAction create(Object... params) {
		int index = -1;
		SetScreenBackgroundAction result = null;
		// Needs exactly three params with an Integer third. The first two are sorted out by type
		// in the constructor.
		if ((params.length == 3) && (params[2] instanceof Integer)) {
			index = ((Integer) params[2]).intValue();
			result = new SetScreenBackgroundAction(params[0], params[1], index);
		} else {
			Log.d("Action_SetTextBoxBackground", "Can't create "
					+ ActionType.NOTE_SCREEN_SETBACKGROUND);
		}
		return result;
	}

	public SetScreenBackgroundAction(Object target, Object background,
			int index) {
		this.mType = ActionType.NOTE_SCREEN_SETBACKGROUND;
		// A NotePage target means single-page mode. An ArrayList target means every page in the
		// list.
		if ((target instanceof NotePage)) {
			this.screen = ((NotePage) target);
			this.multiple = false;
		} else if ((target instanceof ArrayList)) {
			this.screens = ((ArrayList) target);
			this.multiple = true;
		}
		// The new background is a Bitmap or a String path. Any other type leaves both unset and
		// useBitmapInput false.
		if ((background instanceof Bitmap)) {
			this.newBitmap = ((Bitmap) background);
			this.useBitmapInput = true;
		} else if ((background instanceof String)) {
			this.newPath = ((String) background);
			this.useBitmapInput = false;
		}
		// Runs before any change, so the captured backgrounds are the ones in place at
		// construction.
		loadBackgrounds();
		this.index = index;
	}

	private void loadBackgrounds() {
		if (this.multiple) {
			this.backgrounds = new ArrayList<Object>();
			for (NotePage page : this.screens) {
				// One entry per page, in page order, and null when the uid matches neither rule.
				// restoreBackgrounds reads this list in step with screens.
				Object background = loadBackground(page);
				this.backgrounds.add(background);
			}
		} else {
			Object background = loadBackground(this.screen);
			if ((background instanceof String)) {
				this.path = ((String) background);
				this.usesBitmap = false;
			} else if ((background instanceof Bitmap)) {
				this.bitmap = ((Bitmap) background);
				this.usesBitmap = true;
			}
		}
	}

	private Object loadBackground(NotePage page) {
		Object background = null;
		String name = page.getBackgroundName();
		// A name ending in .png or .jpg yields the background bitmap. A name starting with
		// "R.drawable." is kept as the string. A null or empty name yields null.
		if ((name != null) && (!"".equals(name))) {
			if ((name.endsWith(".png")) || (name.endsWith(".jpg"))) {
				background = page.getBackground(false, 1);
			} else if (name.startsWith("R.drawable.")) {
				background = name;
			}
		}
		return background;
	}

	private String applyNewBackground(NotePage page) {
		return this.useBitmapInput ? page.saveBackground(this.newBitmap)
				: page.setBackgroundName(this.newPath);
	}

	// The first page saves the bitmap; later pages are given its result.
	private String applySharedBackground(NotePage page, int pageNumber) {
		String name;
		if (this.useBitmapInput) {
			// pageNumber 1 is the first page in execute's 1-based count.
			if (pageNumber == 1) {
				this.savedName = page.saveBackground(this.newBitmap);
			} else {
				page.setBackgroundName(this.savedName);
			}
			name = this.savedName;
		} else {
			name = page.setBackgroundName(this.newPath);
		}
		return name;
	}

	@Override
	public Object execute(ActionManager manager) {
		if (this.multiple) {
			// pageNumber is incremented before use, so the first page gets 1. backgroundName ends up
			// holding the last page's result.
			int pageNumber = 0;
			for (NotePage page : this.screens) {
				pageNumber++;
				this.backgroundName = applySharedBackground(page, pageNumber);
			}
		} else {
			this.backgroundName = applyNewBackground(this.screen);
		}
		return this.backgroundName;
	}

	@Override
	public void undo(ActionManager manager) {
		// Reports the new background to the listener, then applies it through execute.
		Object background = this.useBitmapInput ? this.newBitmap
				: this.newPath;
		if (this.mListener != null) {
			mListener.onUndo(this.mType, background, Integer.valueOf(this.index));
		}
		execute(manager);
	}

	@Override
	public void redo(ActionManager manager) {
		Object background;
		if (this.multiple) {
			// In multi-page mode only the background at index is reported, so index must lie
			// within backgrounds.
			background = this.backgrounds.get(this.index);
		} else {
			background = this.usesBitmap ? this.bitmap : this.path;
		}
		if (this.mListener != null) {
			mListener.onRedo(this.mType, background, this.index);
		}
		restoreBackgrounds();
	}

	/**
	 * Restores the captured backgrounds. Pages whose captured entry was null get a null name, as
	 * in single-page mode.
	 */
	private void restoreBackgrounds() {
		if (this.multiple) {
			for (int i = 0; i < this.screens.size(); i++) {
				NotePage page = this.screens.get(i);
				Object background = this.backgrounds.get(i);
				if ((background instanceof String)) {
					page.setBackgroundName((String) background);
				} else if ((background instanceof Bitmap)) {
					page.saveBackground((Bitmap) background);
				} else {
					page.setBackgroundName(null);
				}
			}
		} else if (this.usesBitmap) {
			this.screen.saveBackground(this.bitmap);
		} else {
			this.screen.setBackgroundName(this.path);
		}
	}
}
