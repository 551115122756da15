/*
 * Lets the user pick two to six images from external storage for a collage and hands their paths
 * to CollageEditorActivity. A ScanThread walks storage and posts one cover thumbnail per folder to
 * the folder list through uiHandler. Tapping a folder lists its images in the detail grid, while a
 * ThumbnailTask decodes thumbnails in the background and scroll batches fetch more later. Picks
 * and removals update pickedPaths and the sample strip at once, and they are queued in
 * pendingPaths and pendingRemovals. Those queues are applied to the application's collage bitmap
 * list on the UI thread by handler messages 2 and 1, or by the start button.
 */
package com.melrolia.note.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.R;
import com.melrolia.note.collage.adapter.BitmapGridAdapter;
import com.melrolia.note.collage.adapter.BitmapListAdapter;
import com.melrolia.note.collage.adapter.FolderListAdapter;
import com.melrolia.note.collage.ui.CollageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class CollageSelectActivity extends Activity {

	/**
	 * Holds the shared collage bitmap list; this screen adds and removes entries and recycles them
	 * all when it closes.
	 */
	private NotesApplication app;
	
	private ListView folderList;
	private GridView detailGrid;
	private GridView sampleGrid;
	private ImageButton startButton;
	private HorizontalScrollView pickedScroll;
	LinearLayout pickedLayout;
	/**
	 * Paths in pick order; an index here matches the same position in sampleGrid, so a tap on a
	 * sample removes the same item from both.
	 */
	private ArrayList<String> pickedPaths = new ArrayList<String>();
	/**
	 * Kept equal to pickedPaths.size() after each add or remove; drives the limit checks and the
	 * sample strip width.
	 */
	private int pickedCount = 0;
	private Button pickedCountButton;
	
	private FolderListAdapter folderAdapter = null;
	private BitmapGridAdapter detailAdapter = null;
	private BitmapListAdapter sampleAdapter = null;
	
	private ArrayList<String> folderPaths = null;
	private ArrayList<String> folderNames = null;
	/**
	 * Maps a folder's absolute path to its first image found, so scanImages posts at most one
	 * cover per folder.
	 */
	private HashMap<String, String> folderCovers = null;
	
	private ScanThread scanThread;
	ThumbnailTask thumbnailTask;
	
	/**
	 * Paths picked but not yet passed to app; removed from the front as they are applied, so they
	 * are added in pick order.
	 */
	private ArrayList<String> pendingPaths = new ArrayList<String>();
	/**
	 * Sample positions removed but not yet applied to app; applied by index in the order they were
	 * queued.
	 */
	private ArrayList<Integer> pendingRemovals = new ArrayList<Integer>();
	
	/**
	 * Created on the UI thread, so every case runs there; background threads only post to it.
	 * Cases 3 and 4 carry a path-to-bitmap map, which is cleared once its bitmaps have been handed
	 * to the adapter.
	 */
	private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ScanThread.MSG_BITMAP_FOLDER:
                	HashMap<String, Bitmap> folderBitmaps = (HashMap<String, Bitmap>) msg.obj;
                	Iterator<Map.Entry<String, Bitmap>> folderEntries = folderBitmaps.entrySet().iterator();
                	while (folderEntries.hasNext()) {
                		Map.Entry<String, Bitmap> entry = folderEntries.next();
                		String path = entry.getKey();
                		Bitmap bitmap = entry.getValue();
                		folderAdapter.addItem(path, bitmap);
                		folderAdapter.notifyDataSetChanged();
                	}
                	folderBitmaps.clear();
                	break;
                case ScanThread.MSG_BITMAP_DETAIL:
                	HashMap<String, Bitmap> detailBitmaps = (HashMap<String, Bitmap>) msg.obj;
                	Iterator<Map.Entry<String, Bitmap>> detailEntries = detailBitmaps.entrySet().iterator();
                	while (detailEntries.hasNext()) {
                		Map.Entry<String, Bitmap> entry = detailEntries.next();
                		String path = entry.getKey();
                		Bitmap bitmap = entry.getValue();
                		detailAdapter.addBitmap(path, bitmap);
                		detailAdapter.notifyDataSetChanged();
                	}
                	detailBitmaps.clear();
                	break;
                // Applies queued removals to app. Later copies of this message find the queue
                // empty and only scroll the strip.
                case 1:
                	// Scrolls the picked strip toward its right end so the newest sample stays
                	// visible.
                	pickedScroll.scrollTo(2000, 0);
                	while (pendingRemovals != null && pendingRemovals.size() > 0) {
                		int item = Integer.parseInt(pendingRemovals.get(0).toString());
                		app.removeCollageBitmap(CollageSelectActivity.this, item);
                		pendingRemovals.remove(0);
                	}
                	break;
                // Applies queued picks to app. Once the queue is empty, the posting thread's loop
                // ends.
                case 2:
                	pickedScroll.scrollTo(2000, 0);
                	while (pendingPaths != null && pendingPaths.size() > 0) {
                		app.addCollageBitmap(CollageSelectActivity.this, pendingPaths.get(0));
                        pendingPaths.remove(0);
                	}
                	
                	break;
            }
        }
	};
	
	/**
	 * Standard Android on create method that gets called when the activity initialized.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views are looked up before initViews starts the scan thread, whose messages need
		// folderAdapter to exist.
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.collage_select_activity);
		
		app = (NotesApplication) getApplication();
		pickedLayout = (LinearLayout) findViewById(R.id.collage_picked_pictures_scrolllayout);
		startButton = (ImageButton) findViewById(R.id.collage_start);
		pickedScroll = (HorizontalScrollView) findViewById(R.id.collage_horizontal_scroll_picked_bitmaps);
		pickedCountButton = (Button) findViewById(R.id.collage_picked_nums);
		
		initViews();
		setListeners();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
        case android.R.id.home:
            // In folder mode, home releases the collage bitmaps and closes; in detail mode it goes
            // back to the folder list.
            if (!selectMode) {
                app.recycleCollageBitmaps();
				finish();
            } else {
				folderList.setVisibility(View.VISIBLE);
				detailGrid.setVisibility(View.GONE);
				selectMode = false;
            }
            break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Sets all the listeners for the activity.
	 */
	private void setListeners() {
		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Switches to detail mode; selectMode makes home and back return to the folder
				// list instead of closing.
				folderList.setVisibility(View.GONE);
				detailGrid.setVisibility(View.VISIBLE);
				loadFolderDetail(position);
				selectMode = true;
            }
        });
		
		detailGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				String picPath = (String) parent.getItemAtPosition(position);
				// Blank grid entries carry an empty path and can't be picked.
				if (picPath.equals(""))
					return;
				// Throttles the limit toast. The counter is reset on a tap while five are picked,
				// and then only even counts show the toast: after six, the first rejected tap
				// shows it, the second is silent and the third shows it.
				if (pickedCount == 5) {
					toastCounter = 0;
				}
				// Six is the maximum; further taps are rejected.
				if (pickedCount >= 6 ) {
			        if (toastCounter % 2 == 0) {
					    Toast.makeText(CollageSelectActivity.this, getResources()
					    		.getString(R.string.collage_pictures_out_of_amount),
					             Toast.LENGTH_SHORT).show();
			        }
			        toastCounter++;
					return;
				}
				// pickedPaths is what the editor receives; pendingPaths queues the same path for
				// app.
				pickedPaths.add(picPath);
				pendingPaths.add(picPath);
				pickedCount = pickedPaths.size();
				pickedCountButton.setText(pickedCount + "");
				
				// Samples are 86% of the start button height: a 100px button gives 86px. A height
				// of 0 gives 0, and createSampleBitmap then falls back to 80.
				sampleSize = (int) (startButton.getHeight() * 0.86);
			    Bitmap sampleBmp = createSampleBitmap(picPath);
			    
				// The first pick creates the adapter with its bitmap; later picks are appended.
				if (sampleAdapter == null) {
					sampleAdapter = new BitmapListAdapter(
							CollageSelectActivity.this, sampleBmp);
					sampleGrid.setAdapter(sampleAdapter);
				} else {
					sampleAdapter.addBitmap(sampleBmp);
					sampleAdapter.notifyDataSetChanged();
				}
				// Runs after pickedCount is updated so the strip width includes the new sample.
				updateSampleLayout();
				
				// Keeps posting message 2 until the handler has drained pendingPaths on the UI
				// thread.
				new Thread () {
					public void run() {
						while (pendingPaths != null && pendingPaths.size() > 0) {
							Message msg = uiHandler.obtainMessage();
							msg.what = 2;
							uiHandler.sendMessage(msg);
						}
					}
				}.start();
			}
		});
		
		sampleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// The tapped position indexes pickedPaths directly, because both are in pick
				// order.
				pickedPaths.remove(position);
				pickedCount = pickedPaths.size();
				pickedCountButton.setText(pickedCount + "");
				
				// The index, not the path, is queued, because app removes by position.
				pendingRemovals.add(position);
				
				// The width is computed from the already reduced pickedCount.
				updateSampleLayout();
				sampleAdapter.removeBitmap(position);
				sampleAdapter.notifyDataSetChanged();
				
				// Posts queued additions before removals, so app applies picks before removals.
				new Thread () {
					public void run() {
						while (pendingPaths != null && pendingPaths.size() > 0) {
							Message msg = uiHandler.obtainMessage();
							msg.what = 2;
							uiHandler.sendMessage(msg);
						}
						while (pendingRemovals != null && pendingRemovals.size() > 0) {
							Message msg = uiHandler.obtainMessage();
							msg.what = 1;
							uiHandler.sendMessage(msg);
						}
					}
				}.start();
			}
		});
		
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Drains both queues right away on the UI thread, so app's list matches
				// pickedPaths before the checks below.
				while (pendingPaths != null && pendingPaths.size() > 0) {
            		app.addCollageBitmap(CollageSelectActivity.this, pendingPaths.get(0));
                    pendingPaths.remove(0);
            	}
				while (pendingRemovals != null && pendingRemovals.size() > 0) {
            		int item = Integer.parseInt(pendingRemovals.get(0).toString());
            		app.removeCollageBitmap(CollageSelectActivity.this, item);
            		pendingRemovals.remove(0);
            	}
				
				// A collage needs at least two pictures.
				if (pickedCount < 2) {
				    Toast.makeText(CollageSelectActivity.this, 
				    		getResources().getString(R.string.collage_choose_pictures), Toast.LENGTH_SHORT).show();
					return;
				} else if ((pendingPaths != null && pendingPaths.size() >=
						1) || (pendingRemovals != null && pendingRemovals.size() >=
								1) || pickedPaths.size() > 6 || pickedPaths.size() < 2) {
					// Reached only if a queue still holds entries or the count is outside two to
					// six; nothing happens.
					return;
				} else {
					// The editor gets the paths and count; its result comes back in
					// onActivityResult under request code 2006.
					Intent intent = new Intent();
					intent.putStringArrayListExtra("picNames", pickedPaths);
					intent.putExtra("count", pickedCount);
					intent.setClass(CollageSelectActivity.this, CollageEditorActivity.class);
					startActivityForResult(intent, 2006);
				}
			}
		});

	}
	
	public void updateSampleLayout() {
		int numOfBitmaps = pickedCount;
		// Each sample takes a column of sampleSize+5 plus 4 spacing, with no spacing after the
		// last. With sampleSize 86 and 3 picks: 95*3-4 = 281 = 3*91 + 2*4.
		int width = (sampleSize + 9) * numOfBitmaps - 4;
	    LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
	    para.setMargins(0, 0, 0, 0);
	    sampleGrid.setLayoutParams(para);
	    sampleGrid.setHorizontalSpacing(4);
	    sampleGrid.setColumnWidth(sampleSize + 5);
	    // One column per pick keeps the samples in a single row inside the horizontal scroll.
	    sampleGrid.setNumColumns(numOfBitmaps);
	}

	/**
	 * Initializes all the basic views needed for the select and open a folder,
	 * the grid and list views, and related objects.
	 */
	private void initViews() {
		folderList = (ListView) findViewById(R.id.collage_folder);
		detailGrid = (GridView) findViewById(R.id.collage_detail);
		sampleGrid = (GridView) findViewById(R.id.collage_sample);
		
		folderPaths = new ArrayList<String>();
		folderNames = new ArrayList<String>();
		folderCovers = new HashMap<String, String>();
		
		// The adapter receives both folder lists; cover bitmaps arrive later through addItem from
		// the handler.
		folderAdapter = new FolderListAdapter(this, folderPaths, folderNames);
		folderList.setAdapter(folderAdapter);
		
		// Scanning starts at once; results reach the list only through uiHandler.
		scanThread = new ScanThread();
		scanThread.start();

	}
	
	/**
	 * Loads the folder contents that the user has clicked onto the detail view
	 * of the GridView which shows all the images inside a given folder
	 * 
	 * @param position
	 *            The position of the folder that was clicked
	 */
	private void loadFolderDetail(int position) {
			// Each opened folder gets a new adapter; its full path list is the source for later
			// scroll batches.
			String path = folderPaths.get(position);
			File folder = new File(path);
			ArrayList<String> tempPaths = new ArrayList<String>();
			tempPaths = listImages(folder);
			
			detailAdapter = new
					BitmapGridAdapter(this, tempPaths);
			detailGrid.setAdapter(detailAdapter);
			
			// The field holds the latest task so the back key and onDestroy can cancel it.
			thumbnailTask = new ThumbnailTask(tempPaths);
			new Thread(thumbnailTask).start();
	}
	
    int toastCounter = 0;
    /**
     * Sample edge in pixels; 80 until the first pick measures the start button.
     */
    int sampleSize = 80;
    /**
     * True while the detail grid is shown instead of the folder list.
     */
    boolean selectMode = false;
	
	/**
	 * Runs on a background thread: decodes paths one by one and posts each thumbnail. It stops
	 * after roughly enough to fill the screen plus twenty, then installs a scroll listener that
	 * loads the rest in batches.
	 */
	private void loadThumbnails(ArrayList<String> paths) {
		if (paths == null || paths.size() < 1)
			return;
		
		// Cell width assumes four columns across the screen less 12px. For example, width 1080
		// gives 267 and height 1600 gives ceil(5.99) = 6 rows, so loading stops once counter
		// exceeds 44, after 45 thumbnails.
		int width = (getResources().getDisplayMetrics().widthPixels - 12) / 4;
		int viewHeight = folderList.getHeight();
		
		double rows = (double) viewHeight / width; 
		rows = Math.ceil(rows);
		int counter = 0;
		ThumbnailTask task = thumbnailTask;
		
		for (String path : paths) {
			// This checks the task stored when this call began, so scroll batches stop when
			// that task is cancelled.
			if (task.isCancelled())
				return;
			
			Bitmap bitmap = decodeSampledBitmap(path);
			HashMap<String, Bitmap> pathWithBitmap = new HashMap<String, Bitmap>();
			pathWithBitmap.put(path, bitmap);
			Message msg = uiHandler.obtainMessage();
		    // The handler adds these bitmaps to detailAdapter.
		    msg.what = ScanThread.MSG_BITMAP_DETAIL;
		    msg.obj = pathWithBitmap;
		    uiHandler.sendMessage(msg);
		    
		    counter++;
		   
		    if (counter > (4.0 * rows + 20)) {
		    	
		    	detailGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
					private BitmapGridAdapter batchAdapter;
					private int batchEnd;
					
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
				        // 当不滚动时
					    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					    	return;
					    
					    //判断是否滚动到底部     
				        if (view.getLastVisiblePosition() > detailAdapter.getCount() - 20 
				        		&& detailAdapter.getCount() != detailAdapter.getPathCount()){
				     
				        	// Loads more only when scrolling has stopped, the last visible cell is
				        	// within 20 of the loaded count, and not every path is decoded yet.
				        	ArrayList<String> allPaths = detailAdapter.getPaths();
				        	ArrayList<String> paths = new ArrayList<String>();
				        	// Batches start at getCount(), the number of thumbnails already
				        	// decoded, or after the last batch requested for this adapter,
				        	// and take up to 24 further paths from the full list.
				        	int beginIerator = detailAdapter.getCount();
				        	if (batchAdapter == detailAdapter && batchEnd > beginIerator)
				        		beginIerator = batchEnd;
				        	// Example: 45 loaded and a previous batch ending at 69 gives indices
				        	// 69 to 92, cut short at the end of the list.
				        	for (int i = beginIerator; i < beginIerator + 24; i++) {
				        		if (i > allPaths.size() - 1)
				        			break;
				        		paths.add(allPaths.get(i));
				        	}
				        	
				        	// An empty batch means the end of the list; no thread is started and
				        	// batchEnd stays unchanged.
				        	if (paths.size() > 0) {
				        		batchAdapter = detailAdapter;
				        		batchEnd = beginIerator + paths.size();
				        		new Thread(new ThumbnailTask(paths)).start();
				        	}
				        }
					}
					
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}
				});  
				
				// The remaining paths are left for scroll batches.
				return;
		    }
		}
	}
	
	/**
	 * Scales to a square of sampleSize, so the aspect ratio is not kept.
	 */
	private Bitmap createSampleBitmap(String path) {
		Bitmap srcBmp = CollageUtils.loadSampledBitmap(this, path);
		if (sampleSize == 0)
			sampleSize = 80;
		Bitmap destBmp = Bitmap.createScaledBitmap(srcBmp, sampleSize, sampleSize, false);
		return destBmp;
	}

	/**
	 * Lists only the folder's direct files, not subfolders. An unreadable folder makes listFiles
	 * return null, which gives an empty list.
	 */
	private ArrayList<String> listImages(File folder) {
		ArrayList<String> paths = new ArrayList<String>();
		File[] files = folder.listFiles();

		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					String fileName = file.getName();
					// Suffix match ignores case and includes the dot, so "JPG" is taken and a
					// name ending in "xjpg" is skipped.
					String lowerName = fileName.toLowerCase(Locale.US);
					if (lowerName.endsWith(".jpg") || lowerName.endsWith(".png")
							|| lowerName.endsWith(".jpeg") || lowerName.endsWith(".bmp")) {
						fileName = folder.getPath() + "/" + fileName;
						paths.add(fileName);
					}
				}
			}
		}

		return paths;
	}
	
	/**
	 * Recurses depth-first through every subfolder, even after a cover is found. It checks the
	 * cancel flag before each entry, and the cover is the first matching file in listFiles order.
	 */
	private void scanImages(File folder) {
		File[] files = folder.listFiles();
		
		if (files != null) {
			for (File file : files) {
				if (scanThread.isCancelled()) {
					return;
				}
				if (file.isFile()) {
					String fileName = file.getName().toLowerCase(Locale.US);
					if (fileName.endsWith(".jpg") || fileName.endsWith(".png")
							|| fileName.endsWith(".jpeg") || fileName.endsWith(".bmp")) {
                        
						if (!folderCovers.containsKey(folder.getAbsolutePath())) {
							folderCovers.put(folder.getAbsolutePath(), file.getAbsolutePath());
							Bitmap bitmapThumbnail = decodeSampledBitmap(file
									.getAbsolutePath());
							HashMap<String, Bitmap> folderBitmapWithPath = new HashMap<String, Bitmap>();
							folderBitmapWithPath.put(folder.getAbsolutePath(), bitmapThumbnail);
							
							Message msg = uiHandler.obtainMessage();
							msg.what = ScanThread.MSG_BITMAP_FOLDER;
							msg.obj = folderBitmapWithPath;
							uiHandler.sendMessage(msg);
						}
					}
				} else {
					scanImages(file);
				}
			}
			
		}
	}

	/**
	 * Reads only the bounds first, then decodes with a sample factor that brings the larger side
	 * near 100px. For 4000x3000 the factor is max(40, 30) = 40, and the decoder may round it down
	 * to a power of two. Images smaller than 100px give 0, clamped to 1.
	 */
	public Bitmap decodeSampledBitmap(String filePath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		int height = 100;
		int width = 100;
		
		int outHeight = options.outHeight;
		int outWidth = options.outWidth;

		int inSampleSize = 1;

		inSampleSize = (outHeight / height) > (outWidth / width) 
						? (outHeight / height) : (outWidth / width);
		
		options.inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filePath, options);
		// An undecodable file is replaced by a bundled drawable, so callers get a bitmap whenever
		// that drawable decodes. The stream is closed in finally, and a close failure is ignored.
		if (bm == null) {
			InputStream is = getResources().
					openRawResource(R.drawable.template_travel_01);
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return bm;
	}
	
	@Override
	protected void onDestroy() {
		// The cancel flags are read by the loops at their next file, so background work stops
		// shortly after.
		super.onDestroy();
		if (thumbnailTask != null)
		    thumbnailTask.setCancelled(true);
		if (scanThread != null)
			scanThread.setCancelled(true);
        app.recycleCollageBitmaps();
        finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// In folder mode, back releases the bitmaps and lets default handling close the screen. In
		// detail mode it stops thumbnail loading and returns to the folder list. Other keys return
		// false without default handling.
		case KeyEvent.KEYCODE_BACK:
			if (!selectMode) {
				app.recycleCollageBitmaps();
				return super.onKeyDown(keyCode, event);
			} else {
				if (thumbnailTask != null)
				    thumbnailTask.setCancelled(true);
				folderList.setVisibility(View.VISIBLE);
				detailGrid.setVisibility(View.GONE);
				selectMode = false;
			}
		}

		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.d("nsjnsjlog", "requestCode=" + requestCode + ",resultCode="+resultCode);
		switch(requestCode) {
		// The editor's data Uri is passed back to this screen's caller under code 2006 and this
		// screen closes; with no data it stays open.
		case 2006:
			if (data != null) {
				Uri result = data.getData();
				Intent intent = new Intent();
				intent.setData(result);
				setResult(2006, intent);
				finish();
			}
			break;
		}
	}
	
	/**
	 * Holds a cancel flag polled by scanImages, plus message codes 3 and 4, which differ from
	 * codes 1 and 2 used for the queue drains.
	 */
	private class ScanThread extends Thread {
		private boolean cancelled;
		public static final int MSG_BITMAP_FOLDER = 3;
		public static final int MSG_BITMAP_DETAIL = 4;

		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		@Override
		public void run() {
			// Scanning starts at the external storage root; concatenating with "" turns the File
			// into its path string.
			File file = new File("" + Environment.getExternalStorageDirectory());
			scanImages(file);
			
		}
	}
	
	/**
	 * Wraps one path list for loadThumbnails. loadThumbnails reads the cancel flag through the
	 * thumbnailTask field, so scroll batches stop with the folder's task.
	 */
	private class ThumbnailTask implements Runnable {

        private boolean cancelled;
		
		public void setCancelled(boolean cancelled) {
			this.cancelled = cancelled;
		}

		public boolean isCancelled() {
			return cancelled;
		}
		
		private ArrayList<String> paths;
		
		public ThumbnailTask(ArrayList<String> keys) {
			paths = keys;
		}
		
		@Override
		public void run() {
			loadThumbnails(paths);
		}
		
	}
	
}
