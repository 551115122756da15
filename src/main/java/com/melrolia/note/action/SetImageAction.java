/*
 * Swaps the image of a note element for a given bitmap or for one decoded from a content URI. The
 * constructor captures the element's current image as oldImage; execute and undo set the new
 * image, and redo sets oldImage back. With fromUri set, execute resolves the path to a file and
 * decodes it subsampled toward 1920 pixels per side. It then replaces image with what the element
 * returns for its bounds, so later listener calls carry that image.
 */
package com.melrolia.note.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import com.melrolia.note.undo.ActionBase;
import com.melrolia.note.undo.ActionManager;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.util.CommonUtils;

/**
 * Replaces an element's image. oldImage holds the image the element had at construction, for
 * redo.
 */
public class SetImageAction extends ActionBase {
	NoteElement element;
	Bitmap image;
	String path;
	Bitmap oldImage;
	boolean fromUri;
	int layer;
	Context context;

	public static SetImageAction create(Object... params) {
		SetImageAction result = null;
		// Only the element, flag and layer slots are type-checked here; the bitmap, path and
		// context slots are cast directly, so null passes in those slots.
		if (params.length == 6 && params[0] instanceof NoteElement
				&& params[3] instanceof Boolean && params[4] instanceof Integer) {
			NoteElement element = (NoteElement) params[0];
			Bitmap image = (Bitmap) params[1];
			String path = (String) params[2];
			boolean fromUri = ((Boolean) params[3]).booleanValue();
			int layer = (Integer) params[4];
			Context context = (Context) params[5];
			result = new SetImageAction(element, image, path, fromUri, layer,
					context);
		} else {
			Log.d("Action_SetImage", "Can't create "
					+ ActionType.NOTE_OBJECT_SETIMAGE);
		}
		return result;
	}

	public SetImageAction(NoteElement element, Bitmap image,
			String path, boolean fromUri, int layer, Context context) {
		this.mType = ActionType.NOTE_OBJECT_SETIMAGE;
		this.element = element;
		this.image = image;
		// The image is taken at the size held in bounds slots 2 and 3, before any change.
		float[] bounds = this.element.getBounds();
		this.oldImage = this.element.getImageAt(bounds[2],
				bounds[3]);
		this.path = path;
		this.fromUri = fromUri;
		this.layer = layer;
		this.context = context;
	}

	@Override
	public Object execute(ActionManager manager) {
		if (this.fromUri) {
			String filePath = CommonUtils.getFilePathFromUri(Uri.parse(this.path),
					this.context);
			Bitmap bitmap = decodeScaled(filePath, 1920, 1920);
			this.element.setImage(bitmap);
			float[] bounds = this.element.getBounds();
			this.image = this.element.getImageAt(bounds[2],
					bounds[3]);
		} else {
			this.element.setImage(this.image);
		}
		return null;
	}

	@Override
	public void undo(ActionManager manager) {
		if (this.mListener != null) {
			mListener.onUndo(this.mType, this.element, this.image,
					Integer.valueOf(this.layer));
		}
		execute(manager);
	}

	@Override
	public void redo(ActionManager manager) {
		if (this.mListener != null) {
			mListener.onRedo(this.mType, this.element, this.oldImage, layer);
		}
		this.element.setImage(this.oldImage);
	}

	/**
	 * Reads only the file's dimensions first, then requests the larger of the two rounded-up
	 * ratios as inSampleSize. Example: a 4000 by 3000 file gives widthRatio 3 and heightRatio 2,
	 * so sampling 3 is requested; a file within 1920 on both sides keeps the default.
	 */
	Bitmap decodeScaled(String filePath, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		int heightRatio = (int) Math.ceil((float) options.outHeight / reqHeight);
		int widthRatio = (int) Math.ceil((float) options.outWidth / reqWidth);
		if ((heightRatio > 1) || (widthRatio > 1)) {
			if (heightRatio > widthRatio) {
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
		}
		options.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(filePath, options);
		return bitmap;
	}
}
