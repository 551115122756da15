/*
 * Applies or removes a bullet at a cursor position on a page through applyBullet. create needs a
 * page, an Integer bullet type, an Integer cursor position and a Boolean remove flag, plus an
 * optional fifth String layout key. If the first four arguments do not match, it logs and returns
 * null.
 */
package com.melrolia.note.action;

import android.util.Log;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NotePage;

/**
 * Applies a bullet on a page. undo and redo do nothing, so this entry cannot be
 * reversed through the manager.
 */
public class SetTextSymbolAction extends ActionBase {
	private boolean isRemove;
	private int bulletType, cursorPosition;
	private NotePage screen;
	/**
	 * Passed to applyBullet unchanged; null when create got only four arguments.
	 */
	String layoutKey = null;

	public static SetTextSymbolAction create(Object... params) {
		SetTextSymbolAction result = null;
		if ((params.length >= 4) && (params[0] instanceof NotePage)
				&& (params[1] instanceof Integer)
				&& (params[2] instanceof Integer)
				&& (params[3] instanceof Boolean)) {
			NotePage screen = (NotePage) params[0];
			int bulletType = (Integer) params[1];
			int cursorPosition = (Integer) params[2];
			boolean isRemove = (Boolean) params[3];
			// A fifth argument that is not a String throws on this cast, and arguments past the
			// fifth are ignored.
			String layoutKey = params.length > 4 ? (String) params[4] : null;
			result = new SetTextSymbolAction(screen, bulletType, cursorPosition, isRemove,
					layoutKey);
		} else {
			Log.d("Action_SetTextSymble", "Can't create "
					+ ActionType.NOTE_DATA_REMOVESCREEN);
		}
		return result;
	}

	public SetTextSymbolAction(NotePage screen, int bulletType, int cursorPosition,
			boolean isRemove, String layoutKey) {
		this.mType = ActionType.NOTE_DATA_REMOVESCREEN;
		this.screen = screen;
		this.bulletType = bulletType;
		this.cursorPosition = cursorPosition;
		this.isRemove = isRemove;
		this.layoutKey = layoutKey;
	}

	@Override
	public Object execute(ActionManager manager) {
		// The public constructor allows a null page, in which case execute does nothing.
		if (screen != null) {
			screen.applyBullet(bulletType, cursorPosition, isRemove, layoutKey);
		}

		return null;
	}

	@Override
	public void undo(ActionManager manager) {
	}

	@Override
	public void redo(ActionManager manager) {
	}

}
