/*
 * Lays out two to six photos as a tilted collage and loads photo files at bounded sizes.
 * createLayoutItems wraps each bitmap in a CollageItem, reads the drawing area from a new
 * FreedomCollageView and passes the items to a layout method chosen by the photo count. That
 * method sets each item's rotation flag, fit box and scale, and builds a matrix that centres,
 * rotates and scales the bitmap about a chosen point. loadScaledBitmap reads the box and scale
 * that layout stored, so it gives matching sizes only for items already laid out. The file loaders
 * fall back to a bundled drawable when decoding fails, and saveCollageImage renders a view to a
 * JPEG under external storage.
 */
package com.melrolia.note.collage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Environment;
import android.view.View;

import com.melrolia.note.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CollageUtils {

	/**
	 * creates the collage items and lays them out
	 * 
	 * @param context
	 * @param bitmaps
	 * @return
	 */
	public static CollageItem[] createLayoutItems(Context context, Bitmap[] bitmaps) {
		// Returns null rather than an empty array for null or empty input, so callers must check
		// before use.
		if (bitmaps == null || bitmaps.length == 0) {
			return null;
		}
		int count = bitmaps.length;
		CollageItem[] items = new CollageItem[count];
		// A view is built here only to read the width and height of the area the layouts fill.
		FreedomCollageView fcv = new FreedomCollageView(context);
		int w_width = fcv.getUse_W();
		int w_height = fcv.getUse_H();
		// initializes all the bitmaps
		for (int index = 0; index < count; index++) {
			Bitmap bitmap = bitmaps[index];
			// Both id and index are set to the array position.
			items[index] = new CollageItem(bitmap, index, index);
		}
		// lay out their matrices
		layoutByCount(items, count, w_width, w_height);
		return items;
	}

	/**
	 * loads bitmap with sampling
	 * 
	 * @param context
	 * @param filename
	 * @return
	 */
	public static Bitmap loadSampledBitmap(Context context, String filename) {
		Bitmap bitmap;

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// Each axis gives 1 + size / limit, rounded, with limit 1600 for width and 2400 for
		// height, and the larger result wins. A 4000x3000 file gives round(3.5) = 4 and
		// round(2.25) = 2, so the sample size is 4. Any width from 800 or height from 1200 already
		// yields 2.
		float scaleX = (width + 1600) / 1600.0F;
		int ceilX = Math.round(scaleX);
		float scaleY = (height + 2400) / 2400.0F;
		int ceilY = Math.round(scaleY);
		int ceil = ceilX > ceilY ? ceilX : ceilY;
		// Clamped to 1, the sample size that means no subsampling.
		int inSampleSize = ceil < 1 ? 1 : ceil;
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		bitmap = BitmapFactory.decodeFile(filename, options);
		// A file that cannot be decoded is replaced by the bundled template image.
		if (bitmap == null) {
			bitmap = decodeTemplate(context);
		}
		// check its ratio
		if (bitmap.getWidth() < 800 && bitmap.getHeight() < 800) {
			// Images under 800 pixels on both sides are stretched to 800 wide at the same aspect
			// ratio, so 400x300 becomes 800x600.
			double ratio = (double) bitmap.getHeight() / bitmap.getWidth();
			// A zero ratio is treated as square, giving an 800x800 target instead of a zero
			// height.
			if (ratio == 0) {
				ratio = 1;
			}
			int rWidth = 800;
			int rHeight = (int) (rWidth * ratio);
			bitmap = Bitmap.createScaledBitmap(bitmap, rWidth, rHeight, false);
		}
		return bitmap;
	}

	/**
	 * loads scaled bitmap becomes the same bitmap size
	 * 
	 * @param context
	 * @param filename
	 * @param item
	 * @return
	 */
	public static Bitmap loadScaledBitmap(Context context, String filename, CollageItem item) {
		Bitmap bitmap;
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, options);
		int width = options.outWidth;
		int height = options.outHeight;
		// This ratio from the file bounds only decides whether the final resize below runs; a
		// reported height of 0 skips it.
		double ratio = (double) height / width;
		// Same subsampling rule as loadSampledBitmap: 1 + size / limit per axis, rounded, larger
		// axis wins.
		float scaleX = (width + 1600) / 1600.0F;
		int ceilX = Math.round(scaleX);
		float scaleY = (height + 2400) / 2400.0F;
		int ceilY = Math.round(scaleY);
		int ceil = ceilX > ceilY ? ceilX : ceilY;
		int inSampleSize = ceil < 1 ? 1 : ceil;
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		bitmap = BitmapFactory.decodeFile(filename, options);
		// An undecodable file falls back to the bundled template, as in loadSampledBitmap.
		if (bitmap == null) {
			bitmap = decodeTemplate(context);
		}
		// scale it further if available
		if (ratio != 0) {
			// keeps the same size to all bitmaps
			float scale = fitScale(bitmap.getWidth(), bitmap.getHeight(), item.getBoxWidth(), item.getBoxHeight())
					/ item.getScale();
			// A zero factor is replaced by 1, leaving the decoded size unchanged.
			if (scale == 0) {
				scale = 1;
			}
			// The factor is the new image's own fit scale divided by the stored layout scale,
			// which resizes it to the size of the bitmap laid out in that box, so the item's
			// matrix still shows it at the same size. A 1000x1500 original in a 500x900 box had
			// scale 0.5; a 2000x3000 file fits at 0.25, so the factor is 0.5 and the result is
			// 1000x1500. Enlarged boxes from the five- and six-photo layouts work the same way
			// because box and scale were stored together.
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
					(int) (scale * bitmap.getHeight()), false);
		}
		return bitmap;
	}

	/**
	 * layouts by count of images
	 * 
	 * @param items
	 * @param count
	 * @param w_width
	 * @param w_height
	 */
	private static void layoutByCount(CollageItem[] items, int count, int w_width, int w_height) {
		// Only counts 2 to 6 get a layout. Any other count leaves every item with an identity
		// matrix, scale 1 and a 0x0 box, for which fitScale returns 1, so loadScaledBitmap keeps
		// such bitmaps at their decoded size.
		switch (count) {
		case 2:
			layoutTwo(items, count, w_width, w_height);
			break;
		case 3:
			layoutThree(items, count, w_width, w_height);
			break;
		case 4:
			layoutFour(items, count, w_width, w_height);
			break;
		case 5:
			layoutFive(items, count, w_width, w_height);
			break;
		case 6:
			layoutSix(items, count, w_width, w_height);
			break;
		default:
			break;
		}
	}

	/**
	 * layouts two photos
	 * 
	 * @param items
	 * @param count
	 * @param w_width
	 * @param w_height
	 */
	private static void layoutTwo(CollageItem[] items, int count, int w_width, int w_height) {
		// Tilt in degrees per slot. A landscape photo gets 90 more so it stands on end, which
		// matches the box sides that fitScale swaps for landscape input.
		int[] rotates = { -15, 12 };
		Point[] center = new Point[2];
		float scale;
		Point point;
		for (int index = 0; index < count; index++) {
			int pic_width = items[index].getBitmap().getWidth();
			int pic_height = items[index].getBitmap().getHeight();
			// The box is half the area wide, less a padding of a twentieth of the width, and half
			// the area high. For a 1000x1600 area that is a padding of 50 and a 450x800 box.
			int paddingX = w_width / 20;
			int paddingY = 0;
			int w = w_width / 2 - paddingX;
			int h = w_height / 2 - paddingY;
			// landscape
			if (pic_width > pic_height) {
				rotates[index] += 90;
				// The flag records the extra quarter turn: 1 when the photo is wider than tall,
				// else 0.
				items[index].setRotation(1);
			} else {
				items[index].setRotation(0);
			}
			scale = fitScale(pic_width, pic_height, w, h);
			// Storing scale and box lets loadScaledBitmap later size a replacement bitmap to
			// match.
			items[index].setTransform(scale, w, h);
			switch (index) {
			case 0:
				// The first photo sits upper right, pushed down a tenth of the height, and the
				// second lower left. For 1000x1600 the centres are (700, 560) and (300, 1040).
				point = new Point(w_width / 4 + w_width / 2 - paddingX, w_height / 10 + w_height / 4);
				center[0] = point;
				break;
			case 1:
				point = new Point(w_width / 4 + paddingX, w_height / 4 + w_height / 2 - w_height / 10);
				center[1] = point;
				break;
			default:
				break;
			}
			// Runs after the switch because it reads the centre just stored for this index.
			applyItemMatrix(items[index], center[index], pic_width, pic_height, rotates[index], scale);
		}
	}

	/**
	 * layouts three photos
	 * 
	 * @param items
	 * @param count
	 * @param w_width
	 * @param w_height
	 */
	private static void layoutThree(CollageItem[] items, int count, int w_width, int w_height) {
		int[] rotates = { 15, -12, -3 };
		Point[] center = new Point[3];
		float scale;
		Point point;
		for (int index = 0; index < count; index++) {
			int pic_width = items[index].getBitmap().getWidth();
			int pic_height = items[index].getBitmap().getHeight();
			// Same half-area box as the two-photo layout; with paddingY at 0 each box spans the
			// full half height.
			int paddingX = w_width / 20;
			int paddingY = 0;

			int w = w_width / 2 - paddingX;
			int h = w_height / 2 - paddingY;
			// landscape
			if (pic_width > pic_height) {
				rotates[index] += 90;
				items[index].setRotation(1);
			} else {
				items[index].setRotation(0);
			}
			scale = fitScale(pic_width, pic_height, w, h);
			items[index].setTransform(scale, w, h);
			switch (index) {
			case 0:
				// Centres go top left, right middle, then lower left shifted in by two paddings.
				// For 1000x1600 they are (300, 400), (700, 800) and (350, 1200).
				point = new Point(w_width / 4 + paddingX, w_height / 4 - paddingY);
				center[0] = point;
				break;
			case 1:
				point = new Point(w_width / 4 + w_width / 2 - paddingX, w_height / 2);
				center[1] = point;
				break;
			case 2:
				point = new Point(w_width / 4 + 2 * paddingX, w_height / 4 + w_height / 2 + paddingY);
				center[2] = point;
				break;
			default:
				break;
			}
			applyItemMatrix(items[index], center[index], pic_width, pic_height, rotates[index], scale);
		}
	}

	/**
	 * layouts four photos
	 * 
	 * @param items
	 * @param count
	 * @param w_width
	 * @param w_height
	 */
	private static void layoutFour(CollageItem[] items, int count, int w_width, int w_height) {
		int[] rotates = { -15, 15, 14, -10 };
		Point[] center = new Point[4];
		float scale;
		Point point;
		for (int index = 0; index < count; index++) {
			int pic_width = items[index].getBitmap().getWidth();
			int pic_height = items[index].getBitmap().getHeight();
			int paddingX = w_width / 20;
			// The vertical padding is the horizontal one scaled by the area's aspect ratio, so the
			// gaps look proportional. A 1000x1600 area gives paddings of 50 and 80 and a 450x720
			// box.
			int paddingY = (int) (paddingX * ((double) w_height / w_width));

			int w = w_width / 2 - paddingX;
			int h = w_height / 2 - paddingY;
			// landscape
			if (pic_width > pic_height) {
				rotates[index] += 90;
				items[index].setRotation(1);
			} else {
				items[index].setRotation(0);
			}
			scale = fitScale(pic_width, pic_height, w, h);
			items[index].setTransform(scale, w, h);
			switch (index) {
			case 0:
				// A two-by-two grid pulled inward by the paddings. For 1000x1600 the centres are
				// (300, 480), (700, 480), (300, 1120) and (700, 1120).
				point = new Point(w_width / 4 + paddingX, w_height / 4 + paddingY);
				center[0] = point;
				break;
			case 1:
				point = new Point(w_width / 4 + w_width / 2 - paddingX, w_height / 2 - w_height / 4 + paddingY);
				center[1] = point;
				break;
			case 2:
				point = new Point(w_width / 4 + paddingX, w_height / 2 + w_height / 4 - paddingY);
				center[2] = point;
				break;
			case 3:
				point = new Point(w_width / 4 + w_width / 2 - paddingX, w_height / 2 + w_height / 4 - paddingY);
				center[3] = point;
				break;
			default:
				break;
			}
			applyItemMatrix(items[index], center[index], pic_width, pic_height, rotates[index], scale);
		}
	}

	/**
	 * layouts five photos
	 * 
	 * @param items
	 * @param count
	 * @param w_width
	 * @param w_height
	 */
	private static void layoutFive(CollageItem[] items, int count, int w_width, int w_height) {
		// No tilt in this layout; only landscape photos turn, by 90 degrees.
		int[] rotates = { 0, 0, 0, 0, 0 };
		Point[] center = new Point[5];
		float scale;
		Point point;
		for (int index = 0; index < count; index++) {
			int pic_width = items[index].getBitmap().getWidth();
			int pic_height = items[index].getBitmap().getHeight();
			int paddingX = w_width / 20;
			int paddingY = (int) (paddingX * ((double) w_height / w_width));

			// Each box is a third of a side less padding, so 1000x1600 gives 283x453.
			int w = w_width / 3 - paddingX;
			int h = w_height / 3 - paddingY;
			// landscape
			if (pic_width > pic_height) {
				rotates[index] += 90;
				items[index].setRotation(1);
			} else {
				items[index].setRotation(0);
			}
			scale = fitScale(pic_width, pic_height, w, h);

			switch (index) {
			case 0:
				// Four corner slots of a three-by-three grid plus one centre slot. Multiplying
				// before dividing by 6 makes w_width * 5 / 6 equal 833, not 830, for a 1000-wide
				// area.
				point = new Point(w_width / 6 + paddingX, w_height / 6 + paddingY);
				center[0] = point;
				break;
			case 1:
				point = new Point(w_width * 5 / 6 - paddingX, w_height / 6 + paddingY);
				center[1] = point;
				break;
			case 2:
				point = new Point(w_width / 6 + paddingX, w_height * 5 / 6 - paddingY);
				center[2] = point;
				break;
			case 3:
				point = new Point(w_width * 5 / 6 - paddingX, w_height * 5 / 6 - paddingY);
				center[3] = point;
				break;
			case 4:
				point = new Point(w_width / 2, w_height / 2);
				center[4] = point;
				break;
			default:
				break;
			}
			// The centre photo is shown twice as large, and its box doubles with it so the stored
			// scale and box still agree for loadScaledBitmap. The transform is stored here, after
			// the doubling, so it matches the scale the matrix uses.
			if (index == 4) {
				scale *= 2;
				items[index].setTransform(scale, w * 2, h * 2);
			} else {
				items[index].setTransform(scale, w, h);
			}
			applyItemMatrix(items[index], center[index], pic_width, pic_height, rotates[index], scale);
		}
	}

	/**
	 * layouts six photos
	 * 
	 * @param items
	 * @param count
	 * @param w_width
	 * @param w_height
	 */
	private static void layoutSix(CollageItem[] items, int count, int w_width, int w_height) {
		int[] rotates = { 0, -12, 4, -8, -18, 18 };
		Point[] center = new Point[6];
		float scale;
		Point point;
		for (int index = 0; index < count; index++) {
			int pic_width = items[index].getBitmap().getWidth();
			int pic_height = items[index].getBitmap().getHeight();
			int paddingX = w_width / 20;
			int paddingY = (int) (paddingX * ((double) w_height / w_width));

			int w = w_width / 3 - paddingX;
			int h = w_height / 3 - paddingY;
			// landscape
			if (pic_width > pic_height) {
				rotates[index] += 90;
				items[index].setRotation(1);
			} else {
				items[index].setRotation(0);
			}
			scale = fitScale(pic_width, pic_height, w, h);

			switch (index) {
			case 0:
				// Index 0 takes the centre, indexes 1 to 3 the top row, and 4 and 5 the bottom
				// corners.
				point = new Point(w_width / 2, w_height / 2);
				center[0] = point;
				break;
			case 1:
				point = new Point(w_width / 6 + paddingX, w_height / 6 + paddingY);
				center[1] = point;
				break;
			case 2:
				point = new Point(w_width / 2, w_height / 6 + paddingY);
				center[2] = point;
				break;
			case 3:
				point = new Point(w_width * 5 / 6 - paddingX, w_height / 6 + paddingY);
				center[3] = point;
				break;
			case 4:
				point = new Point(w_width / 6 + paddingX, w_height * 5 / 6 - paddingY);
				center[4] = point;
				break;
			case 5:
				point = new Point(w_width * 5 / 6 - paddingX, w_height * 5 / 6 - paddingY);
				center[5] = point;
				break;
			default:
				break;
			}
			// The centre photo doubles and the two bottom photos grow by half, boxes included. w *
			// 3 / 2 is integer division, so a 283 box side becomes 424 while the scale grows by
			// exactly 1.5.
			if (index == 0) {
				scale *= 2;
				items[index].setTransform(scale, w * 2, h * 2);
			} else if (index == 4 || index == 5) {
				scale *= 3;
				scale /= 2;
				items[index].setTransform(scale, w * 3 / 2, h * 3 / 2);
			} else {
				items[index].setTransform(scale, w, h);
			}
			applyItemMatrix(items[index], center[index], pic_width, pic_height, rotates[index], scale);
		}
	}

	/**
	 * Replaces the item's matrix with one that moves the bitmap's middle onto the centre point,
	 * then rotates by degree and scales uniformly about that point; with post calls the
	 * translation acts first. A 900x1200 bitmap centred at (700, 560) is first shifted by (250,
	 * -40).
	 */
	private static void applyItemMatrix(CollageItem item, Point center, int pic_width, int pic_height, int degree, float scale) {
		item.matrix = new Matrix();
		item.matrix.preTranslate(center.x - pic_width / 2, center.y - pic_height / 2);
		item.matrix.postRotate(degree, center.x, center.y);
		item.matrix.postScale(scale, scale, center.x, center.y);
	}

	/**
	 * calculates the maximum ratio for the image to fit in rectangle
	 * 
	 * @param pic_width
	 * @param pic_height
	 * @param w
	 * @param h
	 * @return
	 */
	public static float fitScale(int pic_width, int pic_height, int w, int h) {
		int width;
		int height;
		// A landscape photo is laid out turned 90 degrees, so the box sides are swapped and its
		// width is compared with the box height.
		if (pic_width > pic_height) {
			width = pic_width;
			height = pic_height;
			int tmp = w;
			w = h;
			h = tmp;
		} else {
			width = pic_width;
			height = pic_height;
		}
		float scaleX = (float) w / width;
		float scaleY = (float) h / height;
		// The smaller ratio keeps the whole photo inside the box. For 1200x800 in a 450x800 box
		// the sides swap to 800x450, giving min(0.667, 0.5625) = 0.5625.
		float scale = scaleX < scaleY ? scaleX : scaleY;
		// A zero box side gives a scale of 0, which is returned as 1.
		return scale == 0 ? 1 : scale;
	}

	private static Bitmap decodeTemplate(Context context) {
		// The bundled drawable is read as a raw stream and decoded at full size. The stream is
		// closed in every case, and a close failure is only logged.
		InputStream is = context.getResources().openRawResource(R.drawable.template_travel_01);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static Bitmap captureView(View view) {
		// Unspecified measure specs let the view size itself to its content before it is drawn
		// into its drawing cache.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bmp = view.getDrawingCache();
		// Without a cache bitmap there is nothing to save; the cache is still released on this
		// path.
		if (bmp == null) {
			view.destroyDrawingCache();
			return null;
		}
		bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * 1, bmp.getHeight() * 1, true);
		// The cache is released only after the scaled bitmap has been made from it.
		view.destroyDrawingCache();
		return bmp;
	}

	/**
	 * Returns the absolute path of the written JPEG, or an empty string when no file is written:
	 * no external storage, an existing file of that name, a failed capture, or any exception.
	 */
	public static String saveCollageImage(Activity activity, View view) {
		Date now = new Date();
		// The name is the timestamp with a 24-hour clock; if that file already exists, nothing is
		// written.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String path = sdf.format(now);

		File sd = Environment.getExternalStorageDirectory();
		if (sd.exists()) {
			File saveFile = new File(sd.getPath() + "/NOTE_COLLAGE");
			if (!saveFile.exists()) {
				// The result of mkdir is not checked; if the folder is still missing,
				// createNewFile below throws IOException and the catch path runs.
				saveFile.mkdir();
			}
			saveFile = new File(sd.getPath() + "/NOTE_COLLAGE/" + path + ".jpeg");
			if (!saveFile.exists()) {
				FileOutputStream fos = null;
				try {
					Bitmap b = captureView(view);
					// The capture runs before the file is created, so a null capture leaves no
					// empty file.
					if (b == null) {
						return "";
					}
					saveFile.createNewFile();
					fos = new FileOutputStream(saveFile);
					// 100 is the highest JPEG quality setting.
					b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					fos.flush();
					fos.close();
					return saveFile.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException ce) {
							ce.printStackTrace();
						}
					}
					// Removing the file after a failure leaves no truncated image under that name.
					saveFile.delete();
				}
			}
		}
		return "";
	}
}
