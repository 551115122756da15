/*
 * Wraps one stored frame element as an editable note item, keeping its rectangle in view units and
 * writing every change back to the frame element in stored units through the editor's zoom
 * calculator. The constructor reads the type, template flag, hint, rectangle and rotation, then,
 * depending on the type, either the text or an image path built from the editor directory and the
 * frame's image reference. Image reads go through the application image cache: getImageAt and
 * getScaledImage go via getThumbnail to getImage, which decodes a downsampled file, stretches it
 * to the editor's width and height and caches it under its path. setImage, setContent and
 * setTextBoxBackground write files under the editor's cache directory and record the path relative
 * to the editor directory in the frame element.
 */
package com.melrolia.note.layout;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteType;
import com.melrolia.odf.style.FrameElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/*
 * NoteObject is the concrete class for framed element, note items.
 */
public class NoteObject implements NoteElement {
	/**
	 * Backing frame element; every setter below writes through to it, so it holds the stored-unit
	 * copy of the rectangle and the other attributes.
	 */
	private FrameElement data = null;
	private NoteEditor context = null;
	/**
	 * Four values in view units, in the frame rectangle's order; setSize writes width and height
	 * into slots 2 and 3, while setBounds writes right and bottom there.
	 */
	private float[] bounds = new float[] { -1, -1, -1, -1 };
	private float rotation;
	private NoteType type;
	private String label;
	private ZoomCalculator converter;
	private String imagePath = null;
	private boolean locked;
	private SpannableStringBuilder text = null;

	public NoteObject(NoteEditor source, FrameElement element) {
		context = source;
		data = element;
		converter = context.getScaler();
		// When no type is resolved the note is treated as an image note, so the switches below and
		// in setText never receive null.
		type = NoteType.fromTypeName(data.getNoteType());
		if (type == null) {
			type = NoteType.NOTE_IMAGE;
		}
		locked = data.getNoteTemplate();
		label = data.getNoteHint();

		// Each stored value is scaled on its own into view units; for example, if scaleValue
		// doubled values, a stored 10, 20, 100, 50 would become 20, 40, 200, 100.
		float[] r = data.getFrameRect();
		bounds[0] = converter.scaleValue(r[0]);
		bounds[1] = converter.scaleValue(r[1]);
		bounds[2] = converter.scaleValue(r[2]);
		bounds[3] = converter.scaleValue(r[3]);
		rotation = data.getTransform();
		// Text kinds, shapes included, take their spanned text from the frame; image-like kinds
		// get a path only when the frame has an image reference, otherwise imagePath stays null
		// and getImage returns null.
		switch (type) {
		case NOTE_TEXT_BOX:
		case NOTE_TEXT_BOX_SINGLE_LINE:
		case NOTE_EDIT_TEXT:
		case NOTE_TEXT_TITLE:
		case NOTE_TIME:
		case NOTE_DATE:
		case NOTE_LOCATION:
		case NOTE_CONTACT:
		case NOTE_SHAPE:
		case NOTE_WEATHER:
		case NOTE_WEATHER_COMPLEX:
			text = data.getText();
			break;
		case NOTE_REMINDER:
		case NOTE_IMAGE:
		case NOTE_IMAGE_CLIPARTS:
		case NOTE_MAP:
		case NOTE_SCRAWL:
		case NOTE_CONTINUS:
			if (data.getImageHref() != null) {
				imagePath = context.getDirectory() + File.separator
						+ data.getImageHref();
			}
			break;
		// A record note keeps neither text nor an image path.
		case NOTE_RECROD:
			break;
		default:
			Log.d("NoteObject", "Unknow type");
		}
	}

	@Override
	public float[] getBounds() {
		// Returns a copy, so callers cannot change the held bounds without going through the
		// setters that also update the frame.
		return new float[] { bounds[0], bounds[1], bounds[2], bounds[3] };
	}

	@Override
	public void moveBy(float x, float y) {
		// Only the first two slots move; the last two stay as they are, and the whole rectangle is
		// then unscaled and written to the frame.
		this.bounds[0] += x;
		this.bounds[1] += y;
		data.setFrameRect(new float[] { converter.unscaleValue(bounds[0]),
				converter.unscaleValue(bounds[1]),
				converter.unscaleValue(bounds[2]),
				converter.unscaleValue(bounds[3]) });
	}

	@Override
	public void setSize(float w, float h) {
		this.bounds[2] = w;
		this.bounds[3] = h;
		data.setFrameRect(new float[] { converter.unscaleValue(bounds[0]),
				converter.unscaleValue(bounds[1]),
				converter.unscaleValue(bounds[2]),
				converter.unscaleValue(bounds[3]) });
	}

	@Override
	public void setBounds(float l, float t, float r, float b) {
		bounds[0] = l;
		bounds[1] = t;
		bounds[2] = r;
		bounds[3] = b;
		data.setFrameRect(new float[] { converter.unscaleValue(bounds[0]),
				converter.unscaleValue(bounds[1]),
				converter.unscaleValue(bounds[2]),
				converter.unscaleValue(bounds[3]) });
	}

	@Override
	public float getRotation() {
		return rotation;
	}

	@Override
	public void setRotation(float angle) {
		rotation = angle;
		// The angle is stored as given, with no zoom conversion.
		data.setTransform(angle);
	}

	@Override
	public String getTag() {
		return label;
	}

	@Override
	public SpannableStringBuilder getText() {
		return text;
	}

	@Override
	public void setText(SpannableStringBuilder value) {
		// NOTE_SHAPE is not listed here even though the constructor loads text for shapes, so for
		// a shape this call only logs and leaves the text unchanged.
		switch (type) {
		case NOTE_TEXT_BOX:
		case NOTE_TEXT_BOX_SINGLE_LINE:
		case NOTE_EDIT_TEXT:
		case NOTE_TEXT_TITLE:
		case NOTE_TIME:
		case NOTE_DATE:
		case NOTE_LOCATION:
		case NOTE_CONTACT:
		case NOTE_WEATHER:
		case NOTE_WEATHER_COMPLEX:
			text = value;
			data.setText(value);
			break;
		default:
			Log.d("NoteObject", "The " + type + " type has no ssb");
		}
	}

	@Override
	public Bitmap getThumbnail() {
		return getImage(false);
	}

	@Override
	public Bitmap getImageAt(float h, float v) {
		return getScaledImage(false, h, v);
	}

	@Override
	public Bitmap getImage(boolean fullSize) {
		// With fullSize true nothing is decoded, so the result is whatever the cache holds for
		// this path, possibly null.
		if (imagePath == null) {
			return null;
		}
		Bitmap b = null;
		b = NotesApplication.getInstance().getImageCache().get(imagePath);
		if (b == null || b.isRecycled()) {
			if (!fullSize) {
				try {
					// Decodes to within about 1920 pixels, then stretches with filtering to
					// exactly the editor's width and height, ignoring aspect ratio; a 1920x1440
					// decode on a 1080x1920 editor scales by 0.5625 across and about 1.333 down.
					b = decodeSampledBitmap(imagePath, 1920, 1920);
					if (b != null) {
						float im_w = b.getWidth();
						float im_h = b.getHeight();
						Matrix matrix = new Matrix();
						matrix.postScale(context.getWidth() / im_w,
								context.getHeight() / im_h);
						b = Bitmap.createBitmap(b, 0, 0, (int) im_w,
								(int) im_h, matrix, true);
						// The stretched bitmap is cached under the full path, so later calls skip
						// the decode until it is evicted or recycled.
						NotesApplication.getInstance().getImageCache().put(imagePath, b);
					}
				} catch (OutOfMemoryError e) {
					b = null;
				}
			}
		}
		return b;
	}

	/**
	 * Reads the file twice: the first pass with inJustDecodeBounds only fills the dimensions, and
	 * the second decodes pixels with the chosen sample size.
	 */
	Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		// The larger ratio wins so both sides fit. A 4000x3000 file with 1920 limits gives
		// widthRatio=3 and heightRatio=2, so the sample size is 3. Images within the limits decode
		// at full size.
		int heightRatio = (int) Math.ceil((float) options.outHeight / reqHeight);
		int widthRatio = (int) Math.ceil((float) options.outWidth / reqWidth);
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
		}
		// Must be reset, or the second decode would again return only sizes and no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}

	@Override
	public Bitmap getScaledImage(boolean fullSize, float w, float h) {
		// The fullSize argument is not consulted; the source is always the editor-sized thumbnail,
		// resized without filtering to w by h truncated to ints.
		Bitmap bitmap = getThumbnail();
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, (int) w, (int) h, false);
	}

	@Override
	public void setImage(Bitmap bitmap) {
		// Saves the bitmap as a quality-100 PNG under a random name in the cache directory; the
		// frame keeps the relative name while imagePath gets the full path, and neither changes
		// when an I/O error occurs.
		UUID uuid = UUID.randomUUID();
		String cacheName = context.getCacheDirectory() + File.separator
				+ uuid.toString() + ".png";
		String target = context.getDirectory() + File.separator + cacheName;
		try {
			File o = new File(target);
			o.createNewFile();
			FileOutputStream fos = new FileOutputStream(o);
			bitmap.compress(CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			data.setImageHref(cacheName);
			imagePath = target;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setContent(String content) {
		// some code to copy resource files into object dir.
		try {
			UUID uuid = UUID.randomUUID();

			// The text after the last dot becomes the extension, so a.jpg gives <uuid>.jpg; with
			// no dot, lastIndexOf gives -1 and the whole path is used as the extension.
			String extension = content.substring(content.lastIndexOf(".") + 1);
			// Opening the source first means a missing file throws before imagePath or the href
			// change, and the outer catch handles it.
			FileInputStream fis = new FileInputStream(content);

			String href = context.getCacheDirectory() + File.separator
					+ uuid.toString() + "." + extension;
			String target = context.getDirectory() + File.separator + href;
			// the previous file is only released when the target changes
			if (!target.equals(imagePath)) {
				if (imagePath != null) {
					releaseImage();
				}
			}

			// The path and href are updated before the copy, so they name the new file even if the
			// copy below fails.
			imagePath = target;
			data.setImageHref(href);

			FileOutputStream out = null;
			try {
				File o = new File(imagePath);
				if (!o.getParentFile().exists()) {
					o.getParentFile().mkdirs();
				}

				// An existing target is kept as is; the early return still runs the finally block,
				// which closes the input.
				if (o.exists()) {
					return;
				}

				o.createNewFile();
				out = new FileOutputStream(o);
				byte[] buffer = new byte[1024];
				int read;
				// Copies in 1024-byte chunks until read returns -1 at the end of the source.
				while ((read = fis.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getUrl() {
		if (type == NoteType.NOTE_SHAPE) {
			return data.getShapeName();
		}
		return null;
	}

	@Override
	public String getData() {
		// Returns the full image path, not the relative href stored in the frame.
		return imagePath;
	}

	@Override
	public void setFileName(String fileName) {
		// A shape keeps its index where getUrl reads it.
		if (type == NoteType.NOTE_SHAPE) {
			data.setShapeName(fileName);
			return;
		}
		// For every other type the name goes to the text box background field, which
		// getTextBoxBackground resolves against the editor directory.
		data.setTextBoxBackground(fileName);
	}

	@Override
	public int getFillColor() {
		return data.getShapeFillColor();
	}

	@Override
	public void setFillColor(int color) {
		data.setShapeFillColor(color);
	}

	@Override
	public String getStroke() {
		return data.getShapeStroke();
	}

	@Override
	public void setStroke(String value) {
		data.setShapeStroke(value);
	}

	@Override
	public int getStrokeColor() {
		return data.getShapeStrokeColor();
	}

	@Override
	public void setStrokeColor(int color) {

		data.setShapeStrokeColor(color);
	}

	@Override
	public float getStrokeWidth() {
		// The value is stored unscaled and read back in view units; setStrokeWidth converts the other
		// way.
		return converter.scaleValue(data.getShapeStrokeWidth());
	}

	@Override
	public void setStrokeWidth(float value) {
		data.setShapeStrokeWidth(converter.unscaleValue(value));
	}

	@Override
	public NoteType getType() {
		return type;
	}

	@Override
	public boolean isTemplate() {
		return locked;
	}

	public FrameElement getFrameElement() {
		return data;
	}

	@Override
	public void setHint(String value) {
		label = value;
		data.setNoteHint(value);
	}

	@Override
	public void setTemplate(boolean b) {
		// This sets the same template flag that isTemplate reports.
		locked = b;
		data.setNoteTemplate(locked);
	}

	public void releaseImage() {
		// Only images whose file name begins with template_ are deleted. Any other image stays on disk.
		if (imagePath != null && new File(imagePath).getName().startsWith("template_")) {
			File of = new File(imagePath);
			if (of.exists()) {
				of.delete();
			}
		}
	}

	@Override
	public int getTextBoxColor() {
		return data.getTextBoxColor();
	}

	@Override
	public void setTextBoxColor(int z) {
		data.setTextBoxColor(z);
	}

	@Override
	public int getAlpha() {
		return data.getTextBoxColor();
	}

	@Override
	public Bitmap getTextBoxBackground() {
		// The text box background field holds the background path written by setTextBoxBackground,
		// relative to the editor directory. A null or empty value means no background.
		Bitmap bitmap = null;
		if (data.getTextBoxBackground() != null
				&& !data.getTextBoxBackground().equals("")) {
			String bitmapCache = context.getDirectory() + File.separator
					+ data.getTextBoxBackground();

			if (bitmapCache != null) {
				// On a cache miss or recycled entry the file is decoded at full size, with no
				// sampling, and cached under its full path.
				bitmap = NotesApplication.getInstance().getImageCache().get(bitmapCache);
				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = BitmapFactory.decodeFile(bitmapCache);
					NotesApplication.getInstance().getImageCache().put(bitmapCache, bitmap);
				}
			}
		}
		return bitmap;
	}

	@Override
	public void setTextBoxBackground(Bitmap bitmap) {
		// Same save steps as setImage, but only the frame's background field gets the relative
		// name; imagePath is left unchanged.
		UUID uuid = UUID.randomUUID();
		String cacheName = context.getCacheDirectory() + File.separator
				+ uuid.toString() + ".png";
		String target = context.getDirectory() + File.separator + cacheName;
		try {
			File o = new File(target);
			o.createNewFile();
			FileOutputStream fos = new FileOutputStream(o);
			bitmap.compress(CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
			data.setTextBoxBackground(cacheName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// falls back to the page size when no value is stored
	@Override
	public int getFontSize() {
		// Zero is the only value treated as unset; any other stored size, negative included, is
		// returned as is.
		int x = data.getTextBoxFontSize();
		if (x == 0) {
			x = getDefaultFontSize();
		}
		return x;
	}

	@Override
	public int getDefaultFontSize() {
		return context.getPageSize();
	}

	@Override
	public int getFontColor() {
		return data.getTextColor();
	}

}
