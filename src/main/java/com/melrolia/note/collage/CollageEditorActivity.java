/*
 * Collage editor that arranges the pictures named in the intent extra picNames either in a
 * template layout or as a free collage, and saves the result as an image. isFreedomMode picks
 * which of the two views gets background colour changes and is saved, and currentColor carries the
 * chosen colour across mode switches. A long press on a picture stores its slot id and opens the
 * gallery. onActivityResult then loads the picked image into that slot of both views. Saving
 * writes a file and, on success, returns its file URI with result code 2006 and closes the editor.
 */
package com.melrolia.note.collage;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.collage.ui.CollageUtils;
import com.melrolia.note.collage.ui.FreedomCollageView;
import com.melrolia.note.collage.ui.TemplateCollageView;
import com.melrolia.note.collage.ui.TemplateSelectView;
import com.melrolia.note.view.AnchorPopupWindow;
import com.melrolia.note.view.CircleSizeChooser;
import com.melrolia.note.view.ImageTextView;
import com.melrolia.note.view.ColorPickerView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CollageEditorActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
	private static final String TAG = CollageEditorActivity.class.getSimpleName();
	
	private FreedomCollageView freedomCollageView;
	private TemplateCollageView templateCollageView;
	private HorizontalScrollView scrollView;
	private FrameLayout collageFrame;
	/**
	 * Picture paths from the intent; the mode menu needs this non-null, since it reads its size.
	 */
	ArrayList<String> picNames = null;
	int count = 0;
	boolean isFreedomMode = false;
	private TemplateSelectView modeMenuView;
	private AnchorPopupWindow modeMenuPopup;
	private AnchorPopupWindow bgColorPopup;
    private ImageTextView collageModeButton;
    private ImageTextView bgColorButton;
    private ImageTextView brushSizeButton;
    private AnchorPopupWindow brushSizePopup;
    private BitmapFactory.Options brushOptions;
    /**
     * Slot long-pressed in the template view, kept until the gallery result with request code 3000
     * arrives.
     */
    private int templateChangeId ;
    /**
     * Slot long-pressed in the freedom view, used by the result with request code 3001.
     */
    private int freedomChangeId;
   /**
    * Any message resets the template view's pictures from picNames.
    */
   private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			templateCollageView.setFilePaths(CollageEditorActivity.this, picNames);
		}
	};
	/**
	 * Integer.MIN_VALUE marks that no colour is pending; the colour popup's dismiss listener
	 * checks it.
	 */
	private int pendingColor = Integer.MIN_VALUE;
	private Paint brushPaint = null;
	/**
	 * Shared background colour: each mode switch applies it to the view being shown.
	 */
	private int currentColor = Color.YELLOW;
	private final int defaultMode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collage_editor_activity);
		ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.note_object_collage);
  
		picNames = getIntent().getStringArrayListExtra("picNames");
		count = getIntent().getIntExtra("count", 12);
		isFreedomMode = false;

		freedomCollageView = (FreedomCollageView) findViewById(R.id.mFreedomCollageView);
		freedomCollageView.setOnLongClickListener(this);
		scrollView = (HorizontalScrollView) findViewById(R.id.hScrollView);
		collageFrame = (FrameLayout)findViewById(R.id.collage_framelayout);
		collageModeButton = (ImageTextView)findViewById(R.id.collage_mode);
		collageModeButton.setOnClickListener(this);
		bgColorButton = (ImageTextView)findViewById(R.id.collage_bg_color);
		bgColorButton.setOnClickListener(this);
		brushSizeButton = (ImageTextView)findViewById(R.id.collage_brush_size);
		brushSizeButton.setOnClickListener(this);

		brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		brushPaint.setColor(Color.GRAY);
        // Decoding only the bounds fills outWidth and outHeight without allocating the drawable's
        // pixels. The flag is then reset, and these sizes set the brush preview bitmap's size.
        brushOptions = new BitmapFactory.Options();
        brushOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.note_edit_size, brushOptions);
        brushOptions.inJustDecodeBounds = false;

		templateCollageView = (TemplateCollageView) findViewById(R.id.mTemplateCollageView);
		templateCollageView.setFilePaths(this, picNames);
		
		// Freedom pictures load on a separate thread after a 200 ms sleep, so onCreate returns
		// without waiting. An interrupted sleep is only printed, and loading still goes ahead.
		Thread thread = new Thread(){
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			freedomCollageView.setPictures(CollageEditorActivity.this);
			}
		};
		thread.start();
		
		templateCollageView.setOnLongClickListener(this);
		
		// The editor always opens in template mode, whatever it showed before.
		showTemplateMode();
	    bgColorButton.setBackgroundColor(currentColor);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.collage_mode:
				showModeMenu(v);
				break;
			case R.id.collage_bg_color:
				// The second argument is passed on to ColorPickerView as its style.
				showColorPanel(v, 32);
				break;
			case R.id.collage_brush_size:
				showBrushSizePanel();
				break;
			default:
				break;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();;
	}
	
	/**
	 * A result is returned and the activity closed only when urlString is non-empty. In either
	 * mode a failed save leaves it empty, so the editor stays open. In freedom mode the collage
	 * bitmaps are recycled after saving. In template mode they are recycled after a save that
	 * succeeds.
	 */
	private void saveCollage() {
		String urlString = "";
		if (isFreedomMode) {
			try {
				// If this throws, urlString stays empty and the editor stays open. If only the
				// recycle call throws, the saved path is still returned.
				urlString = CollageUtils.saveCollageImage(this, collageFrame);
				((NotesApplication) getApplication()).recycleCollageBitmaps();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Template saves go to the public Pictures directory as TemplateCollage_ followed by
			// the current milliseconds and .jpg, so each save gets a new name.
			File myDir = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			myDir.mkdirs();
			urlString = myDir.getPath() + "/" + "TemplateCollage" + "_"
					+ System.currentTimeMillis() + ".jpg";
			try {
				templateCollageView.saveImage(urlString);
				// Recycled only once saved: after a failed save the editor stays open and draws them.
				((NotesApplication) getApplication()).recycleCollageBitmaps();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				urlString = "";
			}
		}
		if (!urlString.equals("")) {
			Uri uri = Uri.parse("file://" + urlString);
			Log.d("nsjnsjlog", "collage   name=-" + urlString);
			Intent it = new Intent();
			it.setData(uri);
			setResult(2006, it);
			Log.d("nsjnsjlog", "collage   UUUU=-" + uri);
			finish();
		}
	}
	
	private void showFreedomMode() {
		freedomCollageView.setVisibility(View.VISIBLE);
		templateCollageView.setVisibility(View.INVISIBLE);
        // The border size applies only to the template view, so its button is hidden in freedom
        // mode.
        brushSizeButton.setVisibility(View.GONE);
		isFreedomMode = true;
		// isFreedomMode is true at this point, so this always passes true.
		templateCollageView.setRefitPending(isFreedomMode);
		freedomCollageView.setCanvasColor(currentColor);
	}

	private void showTemplateMode() {
		freedomCollageView.setVisibility(View.INVISIBLE);
		templateCollageView.setVisibility(View.VISIBLE);
		brushSizeButton.setVisibility(View.VISIBLE);
		isFreedomMode = false;
		templateCollageView.setCanvasColor(currentColor);
	}

	@SuppressLint("ShowToast")
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.mTemplateCollageView:
				templateChangeId = templateCollageView.getLongClickId();
				Log.d("nsjnsjlloj", "mTemplateChangeId="+ templateChangeId);
				// The gallery opens only when the view's long-click state is not 1 and a slot was
				// hit; an id of -1 means no picture to replace. The request codes 3000 and 3001
				// tell onActivityResult which view's slot id to use.
				if (templateCollageView.getLongClickState() != 1 && templateChangeId != -1) {
					try {
						Intent intent = new Intent("android.intent.action.PICK",
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, 3000);
					} catch (Exception e) {
						e.printStackTrace(); 
						// Shown when no activity can handle the pick intent, or the launch fails
						// for another reason.
						Toast.makeText(this, R.string.toast_not_found_gallery, Toast.LENGTH_SHORT).show();
						Log.e(TAG, "long click mTemplateCollageView e:"+e.toString());
					}
				}
				break;
			case R.id.mFreedomCollageView:
				freedomChangeId = freedomCollageView.getLongClickId();
				if (freedomCollageView.getLongClick() != 1 && freedomChangeId != -1) {
					try {
						Intent intent = new Intent("android.intent.action.PICK",
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, 3001);
					} catch (Exception e) {
						e.printStackTrace(); 
						Toast.makeText(this, R.string.toast_not_found_gallery, Toast.LENGTH_SHORT).show();
						Log.e(TAG, "long click mFreedomCollageView e:"+e.toString());
					}
				}
				break;
			default:
				break;
		}
		// Returns true either way, so every long press counts as handled, even one that opens
		// nothing.
		return true;
	}
	
	/**
	 * The mode menu popup is built once, and later calls only show it again.
	 */
	private void showModeMenu(View anchor) {
		if (modeMenuPopup == null) {
			// The size of picNames is passed to TemplateSelectView; a missing picNames extra would
			// throw here.
			modeMenuView = new TemplateSelectView(this, picNames.size());
			modeMenuView.setOnChangeListener(new TemplateSelectView.TemplateChangeListener() {
				@Override
				public void onTemplateSelected(final int mode) {
					// mode 3 is the freedom collage
					if (mode == 3) {
						showFreedomMode();
					} else {
						showTemplateMode();
						templateCollageView.setLayoutMode(mode);
					}
					// The popup closes after any choice, whichever mode it selects.
					hidePopup(modeMenuPopup);
				}
			});
			
			modeMenuPopup = new AnchorPopupWindow(modeMenuView, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
		}
		modeMenuPopup.showAsDropDown(anchor);
	}

	/**
	 * Returns true only if the popup existed, was showing and was dismissed.
	 */
	private boolean hidePopup(AnchorPopupWindow popup) {
		boolean hiden = false;
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
			hiden = true;
		}
		return hiden;
	}
	
	private void showColorPanel(View anchor, int style) {
		// The picker is built once. Later calls only pass the new style to the existing picker
		// view before showing it again.
		if (bgColorPopup == null) {
			ColorPickerView  mColorPickerView = new ColorPickerView(this, null, style);
			// A chosen colour is applied and closes the popup. Both listeners act only when the
			// popup's anchor is the background colour button.
			mColorPickerView.setItemClick(new ColorPickerView.OnColorChosenListener() {
				@Override
				public void onColorChosen(final int style, final int color) {
					int id = bgColorPopup.getAnchor().getId();
					switch (id) {
						case R.id.collage_bg_color:
							if (isFreedomMode) {
								freedomCollageView.setCanvasColor(color);
							} else {
								templateCollageView.setCanvasColor(color);
							}
							// Stored so that switching modes later applies the same colour to the
							// other view.
							currentColor = color;
							bgColorButton.setBackgroundColor(color);
							break;
						default:
							break;
					}

					hidePopup(bgColorPopup);
				}
			});
			
			// A clicked colour is applied at once but leaves the popup open, so the user can try
			// several.
			mColorPickerView.setColor(new ColorPickerView.OnColorClickListener() {
				@Override
				public void onColorClick(int color) {
					int id = bgColorPopup.getAnchor().getId();
					switch (id) {
						case R.id.collage_bg_color:
							if (isFreedomMode) {
								freedomCollageView.setCanvasColor(color);
							} else {
								templateCollageView.setCanvasColor(color);
							}
							currentColor = color;
							bgColorButton.setBackgroundColor(color);
							break;
						default:
							break;
					}
				}
			});
			bgColorPopup = new AnchorPopupWindow(mColorPickerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			bgColorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (pendingColor == Integer.MIN_VALUE) {
						return;
					}
				}
			});
			bgColorPopup.setAnimationStyle(R.anim.up_out);
		} else {
			ColorPickerView mColorPickerView = (ColorPickerView) bgColorPopup.getContentView();
			mColorPickerView.setStyle(style);
		}
		bgColorPopup.showAsDropDown(anchor);
	}

	private void showBrushSizePanel() {
	    if (brushSizePopup == null) {
	    	int maxSize = getResources()
	                .getDimensionPixelSize(R.dimen.brush_max_size);
	    	final CircleSizeChooser sizeChooser = new CircleSizeChooser(this);
	    	// Progress starts at 1, while the sum text below shows the template view's current
	    	// border.
	    	sizeChooser.setMaxAndUnit(maxSize / 4, 2);
	    	sizeChooser.setPreviewVisible(false);
	    	Log.d("nsjnsjkll", "changeBorder setProgress="+ templateCollageView.getBorder());
	    	sizeChooser.setProgress(1);
	    	sizeChooser.setOnSizeChangeListener(new CircleSizeChooser.OnSizeChangeListener() {
				@Override
				public void onSizeChanged(final int size) {
	                // The preview uses the template view's paint colour. The border is the chosen
	                // size plus 4: size 6 gives a border of 10.
	                brushSizeButton.setImageBitmap(createBrushBitmap(size, templateCollageView.getPaintColor()));
	            	Log.d("nsjnsjkll", "changeBorder size="+size);
	                templateCollageView.setBorder(size+4);
	        		sizeChooser.setSumText(R.string.topbar_eraser_preview_sum,size);
				}
			});
	    	sizeChooser.setSumText(R.string.topbar_eraser_preview_sum,templateCollageView.getBorder());
	    	
	        brushSizePopup = new AnchorPopupWindow(sizeChooser, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    }
	    brushSizePopup.showAsDropDown(brushSizeButton);
	}

	/**
	 * Returns null when size is not positive. Otherwise it returns a bitmap the size of the
	 * note_edit_size drawable. The circle, of diameter size, is centred horizontally at 37/75 of
	 * the height: for a drawable 75 px tall its centre is at y 37.
	 */
	private Bitmap createBrushBitmap(final float size, final int color) {
	    Bitmap b = null;
	    if ((brushPaint != null) && (size > 0)) {
	        brushPaint.setColor(color);
	        b = Bitmap.createBitmap(brushOptions.outWidth, brushOptions.outHeight, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(b);
	        canvas.drawCircle(brushOptions.outWidth / 2, brushOptions.outHeight * 37 / 75f, size / 2, brushPaint);
	    }
	    return b;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.collage_save, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation finishes with no result set. A save finishes only when it succeeds.
			finish();
			break;
		case R.id.collage_save:
			saveCollage();
			break;
		default:
			break;
		}
		// Calls super for every item, after handling it here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Uri uri;
		ContentResolver cr;
		Cursor cursor;
		String path = null;
		switch (requestCode) {
		// Cancelled picks and unknown request codes are ignored.
		case 3000:
			if (resultCode == RESULT_OK) {
				uri = data.getData();
				cr = this.getContentResolver();

				// The MediaStore DATA column gives the picked image's file path, which the freedom
				// view needs. The template view takes the decoded bitmap.
				String[] proj = { MediaStore.Images.Media.DATA };
				cursor = managedQuery(uri, proj, null, null, null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);

				try {
					Log.d("nsjnsjkll", "REQUESTCODE_CHANGE_TEMPLAT uri=" + uri);
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr,
							uri);
					// Both views take the same slot id, so a replacement made in template mode
					// also shows in freedom mode.
					templateCollageView.replaceBitmap(bitmap,
							templateChangeId);
					freedomCollageView.replacePicture(path, templateChangeId);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		case 3001:
			if (resultCode == RESULT_OK) {
				uri = data.getData();
				cr = this.getContentResolver();
				try {
					Log.d("nsjnsjkll", "REQUESTCODE_CHANGE_TEMPLATE");
					// Here the bitmap is decoded before the path lookup, so a failed decode skips
					// both replacements. Any IOException is only printed.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr,
							uri);

					String[] proj = { MediaStore.Images.Media.DATA };
					cursor = managedQuery(uri, proj, null, null, null);
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
					// Same slot id in both views, so the two layouts keep the same set of
					// pictures.
					freedomCollageView.replacePicture(path,
							freedomChangeId);
					templateCollageView.replaceBitmap(bitmap,
							freedomChangeId);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
