/*
 * Takes a snapshot of a note element's bounds, rotation, text and other attributes, and copies the
 * element's data file into a temp folder under the app storage path. loadBitmap later decodes that
 * copy, adds it to the application image cache and scales it to the snapshot's width and height.
 * deleteTempFile removes the copy.
 */
package com.melrolia.note.view.component;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableStringBuilder;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.util.CommonUtils;

import java.io.File;

public class ImageCache {
	
	/**
	 * -1 marks bounds that have not been read yet; the constructor overwrites them from indexes 0
	 * to 3 of getBounds.
	 */
	private float x = -1;
	private float y = -1;
	private float width = -1;
	private float height = -1;
	private float rotation = 0;
	private String tag;
	private String url;
	private int lineCount;
	private String typeName;
	private int layer;
	private float size;
	private int order = 0;
	private boolean locked;
	private SpannableStringBuilder text;
	private NoteType type;
	private String filePath;

	private Bitmap cachedBitmap = null;

	public ImageCache(NoteElement element) {
		type = element.getType();
		float points[] = element.getBounds();
		x = points[0];
		y = points[1];
		width = points[2];
		height = points[3];
		rotation = element.getRotation();
		text = element.getText();
		tag = element.getTag();
		url = element.getUrl();
		// Each field is copied from the element accessor beside it as it stands, so each getter
		// returns that accessor's value.
		lineCount = element.getFillColor();
		typeName = element.getStroke();
		layer = element.getStrokeColor();
		size = element.getStrokeWidth();
		locked = element.isTemplate();
		order = element.getTextBoxColor();
		cachedBitmap = element.getTextBoxBackground();

		String originalPath = element.getData();
		// filePath stays null when the element has no data path or the file no longer exists.
		if (originalPath != null) {
			File originalFile = new File(originalPath);
			if (originalFile.exists()) {
				long originalLastModified = originalFile.lastModified();
				long originalLength = originalFile.length();

				String tempFolderPath = NotesApplication.getInstance().getStoragePath()
						+ File.separator + ".notes" + File.separator + "temp"
						+ File.separator;
				File tempFolder = new File(tempFolderPath);
				if (!tempFolder.exists()) {
					tempFolder.mkdirs();
				}

				// the copy's name is derived from the source's timestamp and size
				String newFilePath = tempFolderPath + originalLastModified
						+ originalLength + originalFile.getName();
				// Example: lastModified 5000, length 200 and name a.jpg give temp/5000200a.jpg,
				// with no separator between the parts.
				File newFile = new File(newFilePath);
				// An existing copy with that name is reused instead of being copied again.
				if (!newFile.exists()) {
					CommonUtils.copyFile(originalFile, newFile);
				}
				this.filePath = newFilePath;
			}
		}

	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getRotation() {
		return rotation;
	}

	public String getTag() {
		return tag;
	}

	public String getUrl() {
		return url;
	}

	public int getLineCount() {
		return lineCount;
	}

	public String getTypeName() {
		return typeName;
	}

	public int getLayer() {
		return layer;
	}

	public float getSize() {
		return size;
	}

	public SpannableStringBuilder getText() {
		return text;
	}

	public NoteType getType() {
		return type;
	}

	public int getOrder() {
		return order;
	}

	public Bitmap loadBitmap() {
		Bitmap fixedBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// The sample size targets the snapshot's pixel area, width * height truncated to an int.
		options.inSampleSize = CommonUtils.calculateInSampleSize(options, -1,
				(int) (width * height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);
			if (bitmap != null) {
				// The cache receives the sampled bitmap, not the scaled one returned below.
				NotesApplication.getInstance().getImageCache().put(filePath, bitmap);
			}

			if (bitmap == null) {
				return fixedBitmap;
			}
		} catch (OutOfMemoryError e) {
			// Running out of memory while decoding returns null, just as a failed decode does.
			return fixedBitmap;
		}

		// Scaling to the exact bounds uses no filtering and may change the aspect ratio.
		fixedBitmap = Bitmap.createScaledBitmap(bitmap, (int) width,
				(int) height, false);
		return fixedBitmap;
	}

	public Bitmap getCachedBitmap() {
		return cachedBitmap;
	}

	public void deleteTempFile() {
		// Only the temp copy is deleted; the element's own file is left in place.
		if (filePath != null) {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		}
	}
}
