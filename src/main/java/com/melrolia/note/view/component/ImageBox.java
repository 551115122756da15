/*
 * Shows a picture inside a note object view and hands it to the photo editor or to the gallery
 * picker. The image view is built once, lazily, by initImageView on the first setImageBitmap or
 * setImageResource call, and is sized to the bitmap times sizeScale. loadImageFromUri downsamples
 * a content URI to fit the parent area, then passes the result to setImageBitmap. updateBitmap
 * later swaps the picture and resizes the holder around it. Before each activity request the box
 * registers itself with the object layout through setCurrentImageBox.
 */
package com.melrolia.note.view.component;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.PhotoEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.EditLayout;

import java.io.File;

public class ImageBox extends NoteObjectView implements View.OnClickListener {
	private ImageView imageView;
	private Bitmap bitmap;
	/**
	 * Set by a template click that launches the picker, and reset only by clearGrabbing; while it
	 * is true, clicks activate the box instead of picking again.
	 */
	private boolean grabbing;
	/**
	 * The current bitmap is written to this file before the editor starts; getImagePath exposes
	 * the same path.
	 */
	private String imagePath;
	/**
	 * Multiplies both the view size and the minimum size; it stays 1 unless the constructor is
	 * asked to scale.
	 */
	private float sizeScale = 1;
	LinearLayout layout;

	public ImageBox(Context context, ObjectLayout objectLayout,
			NoteElement noteElement, boolean needScale) {
		super(context, objectLayout, noteElement);

		// Unless imagePath was already set during super, every box gets the same temp.jpg path in
		// the external cache directory.
		if (imagePath == null) {
			imagePath = mContext.getExternalCacheDir() + File.separator
					+ "temp.jpg";
		}

		if (needScale) {
			sizeScale = CommonUtils.getScale();
		}
	}

	private void initImageView(int width, int height) {
		// Only the first call builds the layout; later calls ignore width and height, so later
		// resizing goes through updateBitmap.
		if (imageView == null) {
			layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(
					R.layout.image_box, null, false);
			imageView = (ImageView) layout.findViewById(R.id.image);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					width, height);

			int size = CommonUtils.getDimensionPixelSize(getContext(),
					R.dimen.image_min_size);
			NoteType noteType = getNoteObjectType();
			// Clipart and continuous objects use the clipart minimum instead of image_min_size;
			// reminder objects become draggable and keep the image minimum.
			if (noteType.equals(NoteType.NOTE_IMAGE_CLIPARTS)
					|| noteType.equals(NoteType.NOTE_CONTINUS)) {
				size = CommonUtils.getDimensionPixelSize(getContext(),
						R.dimen.cliparts_min_size);
			} else if (noteType.equals(NoteType.NOTE_REMINDER)) {
				setDragable(true);
			}

			// The compound assignment truncates the float product: a 45 px minimum with scale 1.5
			// gives 67.5, stored as 67.
			size *= sizeScale;
			setMinSize(size, size);
			addContentView(layout, params, false);
		}
	}

	public void showBitmap(Bitmap bm) {
		// Before initImageView has run this does nothing, and it does not even store the bitmap;
		// it never resizes the view.
		if (imageView != null) {
			this.bitmap = bm;
			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
					bitmap);
			imageView.setBackground(bitmapDrawable);
		}
	}

	public void setImageResource(int resId) {
		Drawable drawable = getResources().getDrawable(resId);
		initImageView(
				(int) (drawable.getIntrinsicWidth() * sizeScale),
				(int) (drawable.getIntrinsicHeight() * sizeScale));
		imageView.setBackground(drawable);
	}

	/**
	 * Returns 0 when the picture is shown and -1 when the bounds or the decoded bitmap are empty
	 * or any exception is thrown; the two empty cases also show a toast.
	 */
	public int loadImageFromUri(Uri uri) {
		int res = 0;
		ContentResolver cr = this.getContext().getContentResolver();
		ParcelFileDescriptor parcelFD = null;
		try {
			parcelFD = cr.openFileDescriptor(uri, "r");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the dimensions, so an unreadable file fails the size
			// check below without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFileDescriptor(parcelFD.getFileDescriptor(),
					null, options);
			if (options.outWidth < 1 || options.outHeight < 1) {
				ToastUtil.showToast(getContext(), R.string.image_is_invalid);
				res = -1;
			} else {
				int bx = CommonUtils.getDimensionPixelSize(getContext(),
						R.dimen.resize_button_width);
				int by = CommonUtils.getDimensionPixelSize(getContext(),
						R.dimen.rotate_button_height)
						+ bx;
				Log.i("ImageBox", "options.outWidth = " + options.outWidth
						+ " options.outHeight = " + options.outHeight);
				// The pixel budget is the parent area less a button margin on every side, with by
				// = rotate height + bx. Example: parent 1080x1920, bx 40 and rotate 60 give (1080
				// - 80) * (1920 - 200) = 1,720,000 pixels. onClick fills in the parent size when
				// it is zero.
				options.inSampleSize = CommonUtils.calculateInSampleSize(
						options, -1, (mParentWidth - (bx << 1))
								* (mParentHeight - (by << 1)));
				options.inJustDecodeBounds = false;
				options.inPreferQualityOverSpeed = false;
				options.inPurgeable = true;
				options.inDensity = 1;

				// The expected size after sampling uses integer division: a 4000x3000 image with
				// sample size 3 expects 1333x1000.
				int scaleWidth = options.outWidth / options.inSampleSize;
				int scaleHeight = options.outHeight / options.inSampleSize;
				Bitmap bitmap = BitmapFactory.decodeFileDescriptor(
						parcelFD.getFileDescriptor(), null, options);
				parcelFD.close();

				if (bitmap != null) {
					Log.i("ImageBox", "bitmap.getWidth() = " + bitmap.getWidth()
							+ " bitmap.getHeight() = " + bitmap.getHeight());
				}

				if (bitmap == null || bitmap.getWidth() < 1
						|| bitmap.getHeight() < 1) {
					ToastUtil.showToast(getContext(), R.string.image_is_invalid);
					res = -1;
				} else {
					// When the decoder returns a size other than the expected one, the bitmap is
					// rescaled to exactly that size and the decoded copy is recycled.
					if (bitmap.getWidth() != scaleWidth
							|| bitmap.getHeight() != scaleHeight) {

						Bitmap scaledBitmap = Bitmap.createScaledBitmap(
								bitmap, scaleWidth, scaleHeight, true);
						bitmap.recycle();
						bitmap = scaledBitmap;
					}

					Log.i("ImageBox", "actual bitmap.getWidth() = "
							+ bitmap.getWidth() + " bitmap.getHeight() = "
							+ bitmap.getHeight());
					setImageBitmap(bitmap);
				}
			}
		} catch (Exception e) {
			res = -1;
		} finally {
			if (parcelFD != null) {
				try {
					parcelFD.close();
				} catch (Exception ignored) {
				}
			}
		}
		return res;
	}

	@Override
	protected void onActivate() {
		// Only plain images can be edited; clipart and other types just show a toast.
		if (getNoteObjectType().equals(NoteType.NOTE_IMAGE)) {// can edit
			mObjectLayout.setCurrentImageBox(this);
			NotesApplication.getInstance().setThumbnail(bitmap);
			Intent intent = new Intent(getContext(), PhotoEditorActivity.class);
			// The bitmap is written to imagePath and set as the application thumbnail before the
			// editor starts under request code 1237.
			CommonUtils.saveBitmap(bitmap, imagePath);

			((Activity) getContext()).startActivityForResult(intent, 1237);
		} else {
			ToastUtil.showToast(getContext(), R.string.cannot_edit_cliparts);
		}

	}

	public void setImageBitmap(Bitmap bitmap) {
		// A null bitmap builds an empty 0x0 view and leaves the previous bitmap field unchanged.
		if (bitmap == null) {
			initImageView(0, 0);
		} else {
			this.bitmap = bitmap;
			initImageView(
					(int) (bitmap.getWidth() * sizeScale),
					(int) (bitmap.getHeight() * sizeScale));

			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
					bitmap);
			imageView.setBackground(bitmapDrawable);
		}
	}

	public void updateBitmap(Bitmap bitmap) {
		// initImageView must have run first, because imageView is used at the end; a null bitmap
		// is ignored.
		if (bitmap != null) {
			this.bitmap = bitmap;
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolder
					.getLayoutParams();

			int rotateHeight = CommonUtils.getDimensionPixelSize(getContext(),
					R.dimen.rotate_button_height);
			int resizeWidth = CommonUtils.getDimensionPixelSize(getContext(),
					R.dimen.resize_button_width);

			// The holder size is the bitmap plus the resize button on the right, and vertically
			// the bitmap plus the rotate and resize buttons.
			int newWidth = bitmap.getWidth() + resizeWidth;
			int newHeight = rotateHeight + bitmap.getHeight() + resizeWidth;

			// Each minimum is enforced while keeping the ratio. Example: a 100x50 bitmap with a 40
			// px resize button and a 60 px rotate button gives 140x150; a 200 px minimum width
			// scales this by 1.43 to 200x214.
			if (newWidth < mMinWidth) {
				float scale = (float) mMinWidth / newWidth;
				newWidth = mMinWidth;
				newHeight *= scale;
			}
			if (newHeight < mMinHeight) {
				float scale = (float) mMinHeight / newHeight;
				newHeight = mMinHeight;
				newWidth *= scale;
			}
			// These offsets are computed from the old width and height before they are
			// overwritten, so moveBy shifts the object by half the change and its center stays
			// put; growing makes both offsets negative.
			float newX = (params.width - newWidth) / 2.0f;
			float newY = (params.height - newHeight) / 2.0f;

			params.width = newWidth;
			params.height = newHeight;
			mHolder.setLayoutParams(params);

			// The note object stores the raw bitmap size, not the holder size that includes the
			// buttons.
			mNoteObject.setSize(bitmap.getWidth(), bitmap.getHeight());
			mNoteObject.moveBy(newX, newY);

			BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),
					bitmap);
			imageView.setBackground(bitmapDrawable);

		}
	}

	@Override
	protected void setTextSize(int textSize) {

	}

	@Override
	public SpannableStringBuilder getContent() {
		return null;
	}

	@Override
	public void onClick(View v) {
		// The parent size comes from the EditLayout two levels up and is read lazily on click; it
		// stays zero if the object layout is missing.
		if (mParentWidth == 0 || mParentHeight == 0) {
			if (mObjectLayout != null) {
				EditLayout llEdit = (EditLayout) (mObjectLayout.getParent()
						.getParent());

				mParentHeight = llEdit.getHeight();
				mParentWidth = llEdit.getWidth();
			}
		}
		// A click while mClickEnabled is false only sets it. A template box then launches the
		// picker (request 1242), and once it is grabbing, the next click activates it.
		if (!mClickEnabled) {
			mClickEnabled = true;
		} else if (mTemplateFlag && !grabbing) {
			grabbing = true;
			pickImage();
		} else if (grabbing) {
			activate();
		}
	}

	public void pickImage() {
		mObjectLayout.setCurrentImageBox(this);
		// Opens ACTION_PICK over external images; the result arrives under request code 1242,
		// after the box has registered itself as current.
		Intent intent = getAddImageIntent();
		((Activity) getContext()).startActivityForResult(intent, 1242);
	}

	public void clearGrabbing() {
		grabbing = false;
	}

	@Override
	protected void onDeactivate() {

	}

	public String getImagePath() {
		return imagePath;
	}

	private Intent getAddImageIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		return intent;
	}
}
