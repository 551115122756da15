/*
 * Lays out two to six photos as a bordered collage, lets the user pan, pinch-zoom and drag-swap
 * them, and renders the result to a bitmap that saveImage writes as JPEG. setFilePaths must run
 * first: it sizes the area from the display, builds each cell's path, offset and inner size, loads
 * the photos and fits each one to cover its cell. onDraw repaints everything into collageBitmap,
 * clipping each photo to its path so the background color shows through the gaps. Touch handling
 * edits each cell's matrix in place, while swapTemplates, replaceBitmap and setLayoutMode keep the
 * parallel per-slot arrays in step.
 */
package com.melrolia.note.collage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.collage.CollageEditorActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TemplateCollageView extends View {

	private final String tag = "TemplateCollageView";
	private CollageEditorActivity activity;
	/**
	 * The rendered collage, replaced by a new bitmap of totalWidth by totalHeight on every onDraw;
	 * saveImage writes whatever was drawn last, so this is null until the first draw.
	 */
	private Bitmap collageBitmap;
	/**
	 * Per-slot photos taken from the application object; slot i is paired with templateBitmaps[i],
	 * and swapTemplates and replaceBitmap update both so drawTemplate shows the same image
	 * whichever array it reads.
	 */
	private Bitmap[] bitmaps;
	/**
	 * Pixel sizes of the photos as loaded, by slot; the cover fit in initPaths, replaceBitmap and
	 * setLayoutMode compares them with the cell sizes.
	 */
	private int[] bitmapWidths;
	private int[] bitmapHeights;
	/**
	 * Inner width and height of each cell, written by the layout methods and compared with the
	 * photo's aspect ratio to choose the fit scale.
	 */
	private float[] templateWidths;
	private float[] templateHeights;
	ArrayList<String> filePaths;

	/**
	 * Outline of each cell in collage coordinates: the clip used when drawing and the area hitTest
	 * checks touches against.
	 */
	private Path[] paths;
	/**
	 * Fitted matrix per slot, scale then offset, as recorded when the slot was last fitted;
	 * swapTemplates resets both cells from these.
	 */
	private Matrix[] matrices;
	/**
	 * One cell per slot, holding the photo drawn there, its identifier (stored through
	 * setRotation) and the matrix the photo is drawn with.
	 */
	CollageCell[] templateBitmaps;
	/**
	 * Top-left corner of each cell's inner area as [x, y]; every fit translates the scaled photo
	 * here so its top-left corner meets the cell's.
	 */
	private float[][] translations;
	/**
	 * Extra per-cell drag offsets, zeroed on init and after a swap; the drag branch of
	 * onTouchEvent adds entry 0 to the finger movement.
	 */
	private float[][] dragOffsets;
	/**
	 * Set once a touch lands in a cell; drawTemplate then draws that cell's own bitmap instead of
	 * bitmaps[idx].
	 */
	private boolean[] hitFlags;
	/**
	 * Collage size in pixels, derived from the display in initScreenSize; every layout and the
	 * measured view size use it.
	 */
	private int totalWidth, totalHeight;
	/**
	 * Where the gesture's first finger went down; the drag distance and getLongClickId both work
	 * from this point.
	 */
	private float touchDownX, touchDownY;
	private float dragDx, dragDy;
	private int screenWidth, screenHeight;
	private double scaleRatio;
	/**
	 * Number of photos and slots; setFilePaths replaces this default with the list size, and every
	 * per-slot array is sized to it.
	 */
	int templateCount = 4;
	/**
	 * Gap width in pixels: the layout paths are inset by it, and onDraw uses it as the stroke
	 * width of the highlight outline.
	 */
	private int border = 6;
	/**
	 * Finger spacing at the start of a pinch; the zoom factor is the current spacing divided by
	 * this.
	 */
	private float baseDistance = 1f;
	/**
	 * Pinch pivot, fixed when the second finger goes down and not moved during the pinch.
	 */
	private PointF midPoint = new PointF();
	/**
	 * Points at the touched cell's own Matrix object, not a copy, so setting it moves the photo
	 * directly; startMatrix holds the copy taken when the gesture began, and each move rebuilds
	 * from it so changes do not compound.
	 */
	private Matrix activeMatrix = new Matrix();
	private Matrix startMatrix = new Matrix();
	/**
	 * 0 means no gesture, 1 a single-finger drag of the selected cell, 2 a pinch within one cell.
	 */
	private int touchMode = 0;
	/**
	 * The cell index under each finger, with -1 for none. Both being -1 is what marks a
	 * single-finger gesture for the drag branch.
	 */
	private int firstFingerCell = -1, secondFingerCell = -1;
	/**
	 * selectedIndex is the cell the drag began in; highlightIndex is the cell currently under the
	 * finger during a drag, or -1.
	 */
	private int selectedIndex = -1, highlightIndex = -1;
	/**
	 * True while the dragging finger is outside the selected cell's path; it turns on the
	 * unclipped overlay and the red outline.
	 */
	private boolean dragOutside = false;
	/**
	 * Fills the collage bitmap before the photos are drawn, so it is the color of the borders
	 * between cells; setCanvasColor changes it.
	 */
	private int backgroundColor = 0xFFFFFF00;
	/**
	 * Fills the view itself behind the collage bitmap.
	 */
	private int paintColor = 0xFF888888;

	private boolean initialized = false;
	/**
	 * Layout variant passed to setLayout; setLayoutMode changes it.
	 */
	private int layoutMode = 0;
	/**
	 * 0 until the finger moves more than 2 pixels or a second finger goes down, then 1 for the
	 * rest of the gesture; getLongClickState exposes it.
	 */
	private int longClickState = 0;
	private int lastTouchedId = -1;
	/**
	 * When true, the next draw refits every cell to its photo and offset, discarding pans and
	 * zooms.
	 */
	private boolean refitPending = false;
	private Context context;

	/**
	 * Each constructor only keeps the context; nothing can be drawn or touched until setFilePaths
	 * has run.
	 */
	public TemplateCollageView(Context context) {
		super(context);
		this.context = context;
		Log.d(tag, "TemplateCollageView");
	}

	public TemplateCollageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		Log.d(tag, "TemplateCollageView");
	}

	public TemplateCollageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		Log.d(tag, "TemplateCollageView");
	}

	/**
	 * Sets up the view for one set of photos. The order matters: initScreenSize must run before
	 * initPaths because the layouts read totalWidth and totalHeight. The photos themselves come
	 * from the application object; here only the list's size is used, and the application must
	 * hold at least that many bitmaps.
	 */
	public void setFilePaths(CollageEditorActivity activity, ArrayList<String> filePaths) {
		Log.d(tag, "setFilePaths");
		this.activity = activity;
		Log.d("nsjnsjlopoo", "setFilePaths setFilePathssetFilePathssetFilePathssetFilePaths");
		this.filePaths = filePaths;

		// With 4 paths, for example, the view uses the four-photo layouts and builds four slots.
		templateCount = this.filePaths.size();
		templateBitmaps = new CollageCell[templateCount];

		initScreenSize();
		initPaths();
		initialized = true;
	}

	/**
	 * Takes the shared bitmaps from the application object and records their sizes; bitmaps[j]
	 * must exist for each j below templateCount or the size loop fails.
	 */
	private void initBitmaps() {
		Log.d(tag, "initBitmaps");
		bitmaps = new Bitmap[templateCount];

		bitmaps = ((NotesApplication) context.getApplicationContext()).getCollageBitmaps();

		bitmapWidths = new int[templateCount];
		bitmapHeights = new int[templateCount];

		for (int j = 0; j < templateCount; j++) {
			bitmapWidths[j] = bitmaps[j].getWidth();
			bitmapHeights[j] = bitmaps[j].getHeight();
			Log.d("nsjnsjlopas", "bmpWdh=" + bitmapWidths[j] + ",bmpHgt=" + bitmapHeights[j] + ",mBmpHW=" + scaleRatio);
		}

	}

	/**
	 * Builds the whole initial state: empty paths and zeroed offsets, then the layout, which fills
	 * paths, translations and cell sizes, then the photos, then one fitted cell per slot. The
	 * layout must come before the fit because the fit reads templateWidths, templateHeights and
	 * translations.
	 */
	private void initPaths() {
		Log.d(tag, "initPath");

		// Fresh Path objects are needed here because every layout method only appends to them.
		paths = new Path[templateCount];
		for (int i = 0; i < templateCount; i++) {
			paths[i] = new Path();
		}
		hitFlags = new boolean[templateCount];
		translations = new float[templateCount][2];
		dragOffsets = new float[templateCount][2];
		for (int i = 0; i < templateCount; i++) {
			hitFlags[i] = false;
			translations[i][0] = 0;
			translations[i][1] = 0;
			dragOffsets[i][0] = 0;
			dragOffsets[i][1] = 0;
		}
		setLayout(templateCount, layoutMode);

		initBitmaps();
		Log.d("nsjnsjlop", "mPath.length=" + paths.length);
		matrices = new Matrix[templateCount];
		for (int i = 0; i < templateCount; i++) {
			// Slot i's photo gets identifier i; swaps move identifiers together with photos, so
			// the identifier later tells which loaded photo a cell shows.
			templateBitmaps[i] = new CollageCell(bitmaps[i]);
			templateBitmaps[i].setRotation(i);
			Matrix matrix = new Matrix();
			float scale;
			Log.d("nsjnsjlllo", "mTemplateW[i]==" + templateWidths[i] + ",mTemplateH[i]=" + templateHeights[i]);
			Log.d("nsjnsjlllo", "mTemplateW[i]/mTemplateH[i]====" + templateWidths[i] / templateHeights[i]);
			Log.d("nsjnsjlllo", "mAspectRatio[i]===" + bitmapWidths[i] / bitmapHeights[i]);

			// Cover fit: when the cell is relatively wider than the photo, scale to the cell
			// width, else to the cell height, so the photo fills the cell and the excess is
			// clipped. With a 471 by 1332 cell (ratio about 0.35) and a 4000 by 3000 photo (about
			// 1.33), the else branch gives 1332 / 3000 = 0.444, a 1776 by 1332 image whose sides
			// are cut off by the clip path.
			if (templateWidths[i] / templateHeights[i] >= (float) bitmapWidths[i] / bitmapHeights[i]) {
				scale = templateWidths[i] / bitmapWidths[i];
				Log.d("nsjnsjlllo", ">>>>>>>....i=" + i + ",scale1=" + scale);
			} else {
				scale = templateHeights[i] / bitmapHeights[i];
				Log.d("nsjnsjlllo", "<<<<<<<....i=" + i + ",scale1=" + scale);
			}

			Log.d("nsjnsjlopas", "scale1=" + scale + ",totalW=" + totalWidth + ",bmpWdh=" + bitmapWidths[i]);
			// The cell's matrix is what drawing uses and what gestures edit; matrix below records
			// the same scale-then-offset fit as the slot's reset state in matrices.
			templateBitmaps[i].scale(scale, scale);
			templateBitmaps[i].translate(translations[i][0], translations[i][1]);
			Log.d("nsjnsjlopas", "Translate " + i + " x=" + translations[i][0] + ",y=" + translations[i][1] + ",scale1="
					+ scale);
			matrix.postScale(scale, scale);
			matrix.postTranslate(translations[i][0], translations[i][1]);
			matrices[i] = matrix;
		}
		for (int i = 0; i < templateCount; i++) {
			Log.d("nsjnsjloho", "WWWWWWWWWW=" + (templateBitmaps[i].getBitmap().getWidth()));
		}

		Log.d("nsjnsjlopas", "mBmp.postScale scale=" + (float) (totalWidth / bitmapHeights[0]));
	}

	// Builds the cell paths, offsets and sizes for the given photo count and layout variant.
	private void setLayout(int count, int variant) {
		// Only variants 0 to 2 build anything. The layout methods append to paths, so callers
		// must supply empty Path objects first, as initPaths, setBorder and setLayoutMode do.
		switch (count) {
		// Photo counts outside 2 to 6 match no case, so nothing is built and the paths stay empty.
		case 2:
			if (variant == 0) {
				layoutTwoVertical();
			} else if (variant == 1) {
				layoutTwoHorizontal();
			} else if (variant == 2) {
				layoutTwoCorner();
			}
			break;
		case 3:
			if (variant == 0) {
				layoutThreeRows();
			} else if (variant == 1) {
				layoutThreeLeft();
			} else if (variant == 2) {
				layoutThreeRight();
			}
			break;
		case 4:
			if (variant == 0) {
				layoutFourGrid();
			} else if (variant == 1) {
				layoutFourRight();
			} else if (variant == 2) {
				layoutFourBottom();
			}
			break;
		case 5:
			if (variant == 0) {
				layoutFiveGrid();
			} else if (variant == 1) {
				layoutFiveRight();
			} else if (variant == 2) {
				layoutFiveBottom();
			}
			break;
		case 6:
			if (variant == 0) {
				layoutSixGrid();
			} else if (variant == 1) {
				layoutSixRight();
			} else if (variant == 2) {
				layoutSixBottom();
			}
			break;
		}
	}

	/**
	 * Two side-by-side halves. Path edges use this.border while offsets and sizes use the literals
	 * 6 and 3, which equal border and border / 2 only at the default border of 6. With totalWidth
	 * 960, totalHeight 1344 and border 6, cell 0 spans x 6 to 477 and cell 1 x 483 to 954, each
	 * 471 wide and 1332 tall, leaving a 6-pixel gap.
	 */
	private void layoutTwoVertical() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template----1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		// totalWidth / 2 and border / 2 are int divisions, so odd sizes round down before the Path
		// receives the value.
		paths[0].lineTo(totalWidth / 2 - this.border / 2, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, totalHeight - this.border);
		paths[0].lineTo(this.border, totalHeight - this.border);
		paths[0].close();
		templateWidths[0] = totalWidth / 2 - 3 - 6;
		templateHeights[0] = totalHeight - 6 - 6;

		//template-----2
		translations[1][0] = totalWidth / 2 + 3;
		translations[1][1] = 6.0f;
		paths[1].moveTo(totalWidth / 2 + this.border / 2, this.border);
		paths[1].lineTo(totalWidth - this.border, this.border);
		paths[1].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[1].lineTo(totalWidth / 2 + this.border / 2, totalHeight - this.border);
		paths[1].close();
		templateWidths[1] = totalWidth / 2 - 3 - 6;
		templateHeights[1] = totalHeight - 6 - 6;
	}

	/**
	 * Two stacked full-width halves; the lower cell's height is measured from the bottom edge up,
	 * so with totalHeight 1344 it is 1344 - 6 - 672 - 3 = 663, matching the path from y 675 to
	 * 1338.
	 */
	private void layoutTwoHorizontal() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template---1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, totalHeight / 2 - this.border / 2);
		paths[0].lineTo(this.border, totalHeight / 2 - this.border / 2);
		paths[0].close();
		templateWidths[0] = totalWidth - 12;
		templateHeights[0] = totalHeight / 2 - 3 - 6;

		//template----2
		translations[1][0] = 6.0f;
		translations[1][1] = totalHeight / 2 + 3;
		paths[1].moveTo(this.border, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth - this.border, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[1].lineTo(this.border, totalHeight - this.border);
		paths[1].close();
		templateWidths[1] = totalWidth - 12;
		templateHeights[1] = totalHeight - 6 - totalHeight / 2 - 3;

	}

	/**
	 * An L-shaped cell 0 covering the top half and the left half, with a rectangle in the
	 * bottom-right quarter. Cell 0's size is the whole inner area, so its photo is fitted to the
	 * L's bounding box and the clip cuts the missing quarter away.
	 */
	private void layoutTwoCorner() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template---1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, totalHeight / 2);
		// The inner corner of the L sits exactly at the centre, while cell 1 starts a full border
		// further right and down, so the gap around cell 1 is border wide on both sides.
		paths[0].lineTo(totalWidth / 2, totalHeight / 2);
		paths[0].lineTo(totalWidth / 2, totalHeight - this.border);
		paths[0].lineTo(this.border, totalHeight - this.border);
		paths[0].close();
		templateWidths[0] = totalWidth - 12;
		templateHeights[0] = totalHeight - 6 - 6;

		//template-----2
		translations[1][0] = totalWidth / 2 + 6;
		translations[1][1] = totalHeight / 2 + 6;
		paths[1].moveTo(totalWidth / 2 + this.border, totalHeight / 2 + this.border);
		paths[1].lineTo(totalWidth - this.border, totalHeight / 2 + this.border);
		paths[1].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[1].lineTo(totalWidth / 2 + this.border, totalHeight - this.border);
		paths[1].close();
		// With totalWidth 960 this is 960 - 6 - 480 - 6 = 468, the width of the path from x 486 to
		// 954.
		templateWidths[1] = totalWidth - 6 - totalWidth / 2 - 6;
		templateHeights[1] = totalHeight - 6 - totalHeight / 2 - 6;

	}

	/**
	 * Three full-width rows. Each inner boundary splits the gap unevenly so the gaps stay border
	 * wide: a row ends at a third minus border / 3 and the next starts at a third plus border * 2
	 * / 3. With totalHeight 1344 and border 6, row 0 ends at 446, row 1 runs 452 to 892 and row 2
	 * starts at 898.
	 */
	private void layoutThreeRows() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template--1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, totalHeight / 3 - this.border / 3);
		paths[0].lineTo(this.border, totalHeight / 3 - this.border / 3);
		paths[0].close();
		templateWidths[0] = totalWidth - 12;
		templateHeights[0] = totalHeight / 3 - 2 - 6;

		//template----2
		translations[1][0] = 6.0f;
		translations[1][1] = totalHeight / 3 + 4;
		paths[1].moveTo(this.border, totalHeight / 3 + this.border * 2 / 3);
		paths[1].lineTo(totalWidth - this.border, totalHeight / 3 + this.border * 2 / 3);
		paths[1].lineTo(totalWidth - this.border, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[1].lineTo(this.border, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[1].close();
		templateWidths[1] = totalWidth - 12;
		templateHeights[1] = totalHeight * 2 / 3 - 4 - totalHeight / 3 - 4;

		//template----3
		translations[2][0] = 6.0f;
		translations[2][1] = totalHeight * 2 / 3 + 2;
		paths[2].moveTo(this.border, totalHeight * 2 / 3 + this.border / 3);
		paths[2].lineTo(totalWidth - this.border, totalHeight * 2 / 3 + this.border / 3);
		paths[2].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[2].lineTo(this.border, totalHeight - this.border);
		paths[2].close();
		templateWidths[2] = totalWidth - 12;
		templateHeights[2] = totalHeight - 6 - totalHeight * 2 / 3 - 2;

	}

	/**
	 * A full-width top half above two bottom quarters side by side.
	 */
	private void layoutThreeLeft() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template----1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, totalHeight / 2 - this.border / 2);
		paths[0].lineTo(this.border, totalHeight / 2 - this.border / 2);
		paths[0].close();
		templateWidths[0] = totalWidth - 12;
		templateHeights[0] = totalHeight / 2 - 3 - 6;

		//template-----2
		translations[1][0] = 6.0f;
		translations[1][1] = (int) (totalHeight / 2) + 3;
		paths[1].moveTo(this.border, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth / 2 - this.border / 2, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth / 2 - this.border / 2, totalHeight - this.border);
		paths[1].lineTo(this.border, totalHeight - this.border);
		paths[1].close();
		templateWidths[1] = totalWidth / 2 - 3 - 6;
		templateHeights[1] = totalHeight - 6 - totalHeight / 2 - 3;

		//template----3
		translations[2][0] = totalWidth / 2 + 3;
		translations[2][1] = totalHeight / 2 + 3;
		paths[2].moveTo(totalWidth / 2 + this.border / 2, totalHeight / 2 + this.border / 2);
		paths[2].lineTo(totalWidth - this.border, totalHeight / 2 + this.border / 2);
		paths[2].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[2].lineTo(totalWidth / 2 + this.border / 2, totalHeight - this.border);
		paths[2].close();
		templateWidths[2] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[2] = totalHeight - 6 - totalHeight / 2 - 3;
	}
	
	
	/**
	 * Two stacked quarters in the left half beside a full-height right half.
	 */
	private void layoutThreeRight() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template---1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, totalHeight / 2 - this.border / 2);
		paths[0].lineTo(this.border, totalHeight / 2 - this.border / 2);
		paths[0].close();
		templateWidths[0] = totalWidth / 2 - 3 - 6;
		templateHeights[0] = totalHeight / 2 - 3 - 6;

		//template----2
		translations[1][0] = 6.0f;
		translations[1][1] = totalHeight / 2  + 3;
		paths[1].moveTo(this.border, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth / 2 - this.border / 2, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth / 2 - this.border / 2, totalHeight - this.border);
		paths[1].lineTo(this.border, totalHeight - this.border);
		paths[1].close();
		templateWidths[1] = totalWidth / 2 - 3 - 6;
		templateHeights[1] = totalHeight - 6 - totalHeight / 2 - 3;

		//template---3
		translations[2][0] = totalWidth / 2  + 3;
		translations[2][1] = 6.0f;
		paths[2].moveTo(totalWidth / 2 + this.border / 2, this.border);
		paths[2].lineTo(totalWidth - this.border, this.border);
		paths[2].lineTo(totalWidth - this.border, totalHeight - border);
		paths[2].lineTo(totalWidth / 2 + this.border / 2, totalHeight - border);
		paths[2].close();
		templateWidths[2] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[2] = totalHeight - 6 - 6;
	}

	/**
	 * A 2 by 2 grid of equal quarters, each totalWidth / 2 - 9 by totalHeight / 2 - 9, which is
	 * 471 by 663 at 960 by 1344.
	 */
	private void layoutFourGrid() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template----1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, totalHeight / 2 - this.border / 2);
		paths[0].lineTo(this.border, totalHeight / 2 - this.border / 2);
		paths[0].close();
		templateWidths[0] = totalWidth / 2 - 3 - 6;
		templateHeights[0] = totalHeight / 2 - 3 - 6;

		//template----2
		translations[1][0] = totalWidth / 2 + 3;
		translations[1][1] = 6.0f;
		paths[1].moveTo(totalWidth / 2 + this.border / 2, this.border);
		paths[1].lineTo(totalWidth - this.border, this.border);
		paths[1].lineTo(totalWidth - this.border, totalHeight / 2 - this.border / 2);
		paths[1].lineTo(totalWidth / 2 + this.border / 2, totalHeight / 2 - this.border / 2);
		paths[1].close();
		templateWidths[1] = totalWidth / 2 - 3 - 6;
		templateHeights[1] = totalHeight / 2 - 3 - 6;

		//template----3
		translations[2][0] = 6.0f;
		translations[2][1] = totalHeight / 2 + 3;
		paths[2].moveTo(this.border, totalHeight / 2 + this.border / 2);
		paths[2].lineTo(totalWidth / 2 - this.border / 2, totalHeight / 2 + this.border / 2);
		paths[2].lineTo(totalWidth / 2 - this.border / 2, totalHeight - this.border);
		paths[2].lineTo(this.border, totalHeight - this.border);
		paths[2].close();
		templateWidths[2] = totalWidth / 2 - 3 - 6;
		templateHeights[2] = totalHeight / 2 - 3 - 6;

		//template----4
		translations[3][0] = totalWidth / 2 + 3;
		translations[3][1] = totalHeight / 2 + 3;
		paths[3].moveTo(totalWidth / 2 + this.border / 2, totalHeight / 2 + this.border / 2);
		paths[3].lineTo(totalWidth - this.border, totalHeight / 2 + this.border / 2);
		paths[3].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[3].lineTo(totalWidth / 2 + this.border / 2, totalHeight - this.border);
		paths[3].close();
		templateWidths[3] = totalWidth / 2 - 3 - 6;
		templateHeights[3] = totalHeight / 2 - 3 - 6;
	}

	/**
	 * A full-height left half beside a right column of three stacked thirds, whose boundaries
	 * follow the same uneven split as layoutThreeRows.
	 */
	private void layoutFourRight() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template---1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, totalHeight - this.border);
		paths[0].lineTo(this.border, totalHeight - this.border);
		paths[0].close();
		templateWidths[0] = totalWidth / 2 - 3 - 6;
		templateHeights[0] = totalHeight - 6 - 6;

		//template---2
		translations[1][0] = totalWidth / 2 + 3;
		translations[1][1] = 6.0f;
		paths[1].moveTo(totalWidth / 2 + this.border / 2, this.border);
		paths[1].lineTo(totalWidth - this.border, this.border);
		paths[1].lineTo(totalWidth - this.border, totalHeight / 3 - this.border / 3);
		paths[1].lineTo(totalWidth / 2 + this.border / 2, totalHeight / 3 - this.border / 3);
		paths[1].close();
		templateWidths[1] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[1] = totalHeight / 3 - 2 - 6;

		//template---3
		translations[2][0] = totalWidth / 2 + 3;
		translations[2][1] = totalHeight / 3 + 4;
		paths[2].moveTo(totalWidth / 2 + this.border / 2, totalHeight / 3 + this.border * 2 / 3);
		paths[2].lineTo(totalWidth - this.border, totalHeight / 3 + this.border * 2 / 3);
		paths[2].lineTo(totalWidth - this.border, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[2].lineTo(totalWidth / 2 + this.border / 2, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[2].close();
		templateWidths[2] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[2] = totalHeight * 2 / 3 - 4 - totalHeight / 3 - 4;

		//template---4
		translations[3][0] = totalWidth / 2 + 3;
		translations[3][1] = totalHeight * 2 / 3 + 2;
		paths[3].moveTo(totalWidth / 2 + this.border / 2, totalHeight * 2 / 3 + this.border / 3);
		paths[3].lineTo(totalWidth - this.border, totalHeight * 2 / 3 + this.border / 3);
		paths[3].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[3].lineTo(totalWidth / 2 + this.border / 2, totalHeight - this.border);
		paths[3].close();
		templateWidths[3] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[3] = totalHeight - 6 - totalHeight * 2 / 3 - 2;

	}

	/**
	 * A full-width top half above three bottom cells in thirds of the width.
	 */
	private void layoutFourBottom() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template---1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, totalHeight / 2 - this.border / 2);
		paths[0].lineTo(this.border, totalHeight / 2 - this.border / 2);
		paths[0].close();
		templateWidths[0] = totalWidth - 12;
		templateHeights[0] = totalHeight / 2 - 3 - 6;

		//template-----2
		translations[1][0] = 6.0f;
		translations[1][1] = totalHeight / 2 + 3;
		paths[1].moveTo(this.border, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth / 3 - this.border / 3, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth / 3 - this.border / 3, totalHeight - this.border);
		paths[1].lineTo(this.border, totalHeight - this.border);
		paths[1].close();
		templateWidths[1] = totalWidth / 3 - 2 - 6;
		templateHeights[1] = totalHeight / 2 - 3 - 6;

		//template---3
		translations[2][0] = totalWidth / 3 - 2 + 6;
		translations[2][1] = totalHeight / 2 + 3;
		// A third minus border / 3 plus border is where the middle column starts; at 960 with
		// border 6 it is 320 - 2 + 6 = 324, equal to translations[2][0] and leaving a 6-pixel gap
		// after cell 1, which ends at 318.
		paths[2].moveTo(totalWidth / 3 - this.border / 3 + this.border, totalHeight / 2 + this.border / 2);
		paths[2].lineTo(totalWidth * 2 / 3 - this.border * 2 / 3, totalHeight / 2 + this.border / 2);
		paths[2].lineTo(totalWidth * 2 / 3 - this.border * 2 / 3, totalHeight - this.border);
		paths[2].lineTo(totalWidth / 3 - this.border / 3 + this.border, totalHeight - this.border);
		paths[2].close();
		templateWidths[2] = totalWidth / 3 - 2 - 6;
		templateHeights[2] = totalHeight / 2 - 3 - 6;

		//template---4
		translations[3][0] = totalWidth * 2 / 3 + 2;
		translations[3][1] = totalHeight / 2 + 3;
		paths[3].moveTo(totalWidth * 2 / 3 + this.border / 3, totalHeight / 2 + this.border / 2);
		paths[3].lineTo(totalWidth - this.border, totalHeight / 2 + this.border / 2);
		paths[3].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[3].lineTo(totalWidth * 2 / 3 + this.border / 3, totalHeight - this.border);
		paths[3].close();
		templateWidths[3] = totalWidth / 3 - 2 - 6;
		templateHeights[3] = totalHeight / 2 - 3 - 6;
	}

	/**
	 * A top row of two halves above a bottom row of three thirds.
	 */
	private void layoutFiveGrid() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template---1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, totalHeight / 2 - this.border / 2);
		paths[0].lineTo(this.border, totalHeight / 2 - this.border / 2);
		paths[0].close();
		templateWidths[0] = totalWidth / 2 - 3 - 6;
		templateHeights[0] = totalHeight / 2 - 3 - 6;

		//template---2
		translations[1][0] = totalWidth / 2 + 3;
		translations[1][1] = 6.0f;
		paths[1].moveTo(totalWidth / 2 + this.border / 2, this.border);
		paths[1].lineTo(totalWidth - this.border, this.border);
		paths[1].lineTo(totalWidth - this.border, totalHeight / 2 - this.border / 2);
		paths[1].lineTo(totalWidth / 2 + this.border / 2, totalHeight / 2 - this.border / 2);
		paths[1].close();
		templateWidths[1] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[1] = totalHeight / 2 - 3 - 6;

		//template---3
		translations[2][0] = 6.0f;
		translations[2][1] = totalHeight / 2 + 3;
		paths[2].moveTo(this.border, totalHeight / 2 + this.border / 2);
		paths[2].lineTo(totalWidth / 3 - this.border / 3, totalHeight / 2 + this.border / 2);
		paths[2].lineTo(totalWidth / 3 - this.border / 3, totalHeight - this.border);
		paths[2].lineTo(this.border, totalHeight - this.border);
		paths[2].close();
		templateWidths[2] = totalWidth / 3 - 2 - 6;
		templateHeights[2] = totalHeight - 6 - totalHeight / 2 - 3;

		//template---4
		translations[3][0] = totalWidth / 3 + 4;
		translations[3][1] = totalHeight / 2 + 3;
		paths[3].moveTo(totalWidth / 3 + this.border * 2 / 3, totalHeight / 2 + this.border / 2);
		paths[3].lineTo(totalWidth * 2 / 3 - this.border * 2 / 3, totalHeight / 2 + this.border / 2);
		paths[3].lineTo(totalWidth * 2 / 3 - this.border * 2 / 3, totalHeight - this.border);
		paths[3].lineTo(totalWidth / 3 + this.border * 2 / 3, totalHeight - this.border);
		paths[3].close();
		// Middle bottom cell: from a third plus 4 to two thirds minus 4, which is 324 to 636 and
		// so 312 wide at totalWidth 960.
		templateWidths[3] = totalWidth * 2 / 3 - 4 - totalWidth / 3 - 4;
		templateHeights[3] = totalHeight - 6 - totalHeight / 2 - 3;

		//template---5
		translations[4][0] = totalWidth * 2 / 3 + 2;
		translations[4][1] = totalHeight / 2 + 3;
		paths[4].moveTo(totalWidth * 2 / 3 + this.border / 3, totalHeight / 2 + this.border / 2);
		paths[4].lineTo(totalWidth - this.border, totalHeight / 2 + this.border / 2);
		paths[4].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[4].lineTo(totalWidth * 2 / 3 + this.border / 3, totalHeight - this.border);
		paths[4].close();
		templateWidths[4] = totalWidth - 6 - totalWidth * 2 / 3 - 2;
		templateHeights[4] = totalHeight - 6 - totalHeight / 2 - 3;

	}

	/**
	 * A left column of two stacked halves beside a right column of three stacked thirds.
	 */
	private void layoutFiveRight() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template---1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, totalHeight / 2 - this.border / 2);
		paths[0].lineTo(this.border, totalHeight / 2 - this.border / 2);
		paths[0].close();

		templateWidths[0] = totalWidth / 2 - 3 - 6;
		templateHeights[0] = totalHeight / 2 - 3 - 6;

		//template---2
		translations[1][0] = 6.0f;
		translations[1][1] = totalHeight / 2 + 3;
		paths[1].moveTo(this.border, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth / 2 - this.border / 2, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth / 2 - this.border / 2, totalHeight - this.border);
		paths[1].lineTo(this.border, totalHeight - this.border);
		paths[1].close();

		templateWidths[1] = totalWidth / 2 - 3 - 6;
		templateHeights[1] = totalHeight - 6 - totalHeight / 2 - 3;

		//template---3
		translations[2][0] = totalWidth / 2 + 3;
		translations[2][1] = 6.0f;
		paths[2].moveTo(totalWidth / 2 + this.border / 2, this.border);
		paths[2].lineTo(totalWidth - this.border, this.border);
		paths[2].lineTo(totalWidth - this.border, totalHeight / 3 - this.border / 3);
		paths[2].lineTo(totalWidth / 2 + this.border / 2, totalHeight / 3 - this.border / 3);
		paths[2].close();

		templateWidths[2] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[2] = totalHeight / 3 - 2 - 6;

		//template---4
		translations[3][0] = totalWidth / 2 + 3;
		translations[3][1] = totalHeight / 3 + 4;
		paths[3].moveTo(totalWidth / 2 + this.border / 2, totalHeight / 3 + this.border * 2 / 3);
		paths[3].lineTo(totalWidth - this.border, totalHeight / 3 + this.border * 2 / 3);
		paths[3].lineTo(totalWidth - this.border, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[3].lineTo(totalWidth / 2 + this.border / 2, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[3].close();

		templateWidths[3] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[3] = totalHeight * 2 / 3 - 4 - totalHeight / 3 - 4;

		//template---5
		translations[4][0] = totalWidth / 2 + 3;
		translations[4][1] = totalHeight * 2 / 3 + 2;
		paths[4].moveTo(totalWidth / 2 + this.border / 2, totalHeight * 2 / 3 + this.border / 3);
		paths[4].lineTo(totalWidth - this.border, totalHeight * 2 / 3 + this.border / 3);
		paths[4].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[4].lineTo(totalWidth / 2 + this.border / 2, totalHeight - this.border);
		paths[4].close();

		templateWidths[4] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[4] = totalHeight - 6 - totalHeight * 2 / 3 - 2;

	}

	/**
	 * A full-width top half above a 2 by 2 grid filling the lower half, whose rows split at three
	 * quarters of the height.
	 */
	private void layoutFiveBottom() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template----1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, this.border);
		paths[0].lineTo(totalWidth - this.border, totalHeight / 2 - this.border / 2);
		paths[0].lineTo(this.border, totalHeight / 2 - this.border / 2);
		paths[0].close();
		templateWidths[0] = totalWidth - 12;
		templateHeights[0] = totalHeight / 2 - 3 - 6;

		//template---2
		translations[1][0] = 6.0f;
		translations[1][1] = totalHeight / 2 + 3;
		paths[1].moveTo(this.border, totalHeight / 2 + this.border / 2);
		paths[1].lineTo(totalWidth / 2 - this.border / 2, totalHeight / 2 + this.border / 2);
		// With border 6, border * 3 / 4 is 18 / 4 = 4 and border / 4 is 1 in int arithmetic, so
		// the two lower rows meet with a 5-pixel gap: at totalHeight 1344, 1008 - 4 = 1004 and
		// 1008 + 1 = 1009.
		paths[1].lineTo(totalWidth / 2 - this.border / 2, totalHeight * 3 / 4 - this.border * 3 / 4);
		paths[1].lineTo(this.border, totalHeight * 3 / 4 - this.border * 3 / 4);
		paths[1].close();
		templateWidths[1] = totalWidth / 2 - 3 - 6;
		templateHeights[1] = totalHeight * 3 / 4 - 4 - totalHeight / 2 - 3;

		//template---3
		translations[2][0] = totalWidth / 2 + 3;
		translations[2][1] = totalHeight / 2 + 3;
		paths[2].moveTo(totalWidth / 2 + this.border / 2, totalHeight / 2 + this.border / 2);
		paths[2].lineTo(totalWidth - this.border, totalHeight / 2 + this.border / 2);
		paths[2].lineTo(totalWidth - this.border, totalHeight * 3 / 4 - this.border * 3 / 4);
		paths[2].lineTo(totalWidth / 2 + this.border / 2, totalHeight * 3 / 4 - this.border * 3 / 4);
		paths[2].close();
		templateWidths[2] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[2] = totalHeight * 3 / 4 - 4 - totalHeight / 2 - 3;

		//template---4
		translations[3][0] = 6.0f;
		translations[3][1] = totalHeight * 3 / 4 + 1;
		paths[3].moveTo(this.border, totalHeight * 3 / 4 + this.border / 4);
		paths[3].lineTo(totalWidth / 2 - this.border / 2, totalHeight * 3 / 4 + this.border / 4);
		paths[3].lineTo(totalWidth / 2 - this.border / 2, totalHeight - border);
		paths[3].lineTo(this.border, totalHeight - border);
		paths[3].close();
		templateWidths[3] = totalWidth / 2 - 3 - 6;
		templateHeights[3] = totalHeight - 6 - totalHeight * 3 / 4 - 1;

		//template---5
		translations[4][0] = totalWidth / 2 + 3;
		translations[4][1] = totalHeight * 3 / 4 + 1;
		paths[4].moveTo(totalWidth / 2 + this.border / 2, totalHeight * 3 / 4 + this.border / 4);
		paths[4].lineTo(totalWidth - this.border, totalHeight * 3 / 4 + this.border / 4);
		paths[4].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[4].lineTo(totalWidth / 2 + this.border / 2, totalHeight - this.border);
		paths[4].close();
		templateWidths[4] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[4] = totalHeight - 6 - totalHeight * 3 / 4 - 1;
	}

	/**
	 * A full-height left half beside a right column of five stacked fifths.
	 */
	private void layoutSixGrid() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template---1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, this.border);
		paths[0].lineTo(totalWidth / 2 - this.border / 2, totalHeight - this.border);
		paths[0].lineTo(this.border, totalHeight - this.border);
		paths[0].close();
		templateWidths[0] = totalWidth / 2 - 3 - 6;
		templateHeights[0] = totalHeight - 6 - 6;

		//template--2
		translations[1][0] = totalWidth / 2 + 3;
		translations[1][1] = 6.0f;
		paths[1].moveTo(totalWidth / 2 + this.border / 2, this.border);
		paths[1].lineTo(totalWidth - this.border, this.border);
		// Fifth boundaries split the gap as border / 5 above and border * 4 / 5 below; with border
		// 6 these are 1 and 4 in int arithmetic, so this gap is 5 pixels. At totalHeight 1344,
		// cell 1 ends at 268 - 1 = 267 and cell 2 starts at 268 + 4 = 272.
		paths[1].lineTo(totalWidth - this.border, totalHeight / 5 - this.border / 5);
		paths[1].lineTo(totalWidth / 2 + this.border / 2, totalHeight / 5 - this.border / 5);
		paths[1].close();
		templateWidths[1] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[1] = totalHeight / 5 - 1 - 6;

		//template---3
		translations[2][0] = totalWidth / 2 + 3;
		translations[2][1] = totalHeight / 5 + 4;
		paths[2].moveTo(totalWidth / 2 + this.border / 2, totalHeight / 5 + this.border * 4 / 5);
		paths[2].lineTo(totalWidth - this.border, totalHeight / 5 + this.border * 4 / 5);
		paths[2].lineTo(totalWidth - this.border, totalHeight * 2 / 5 - this.border * 2 / 5);
		paths[2].lineTo(totalWidth / 2 + this.border / 2, totalHeight * 2 / 5 - this.border * 2 / 5);
		paths[2].close();
		templateWidths[2] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[2] = totalHeight * 2 / 5 - 2 - totalHeight / 5 - 4;

		//template---4
		translations[3][0] = totalWidth / 2 + 3;
		translations[3][1] = totalHeight * 2 / 5 + 3;
		paths[3].moveTo(totalWidth / 2 + this.border / 2, totalHeight * 2 / 5 + this.border * 3 / 5);
		paths[3].lineTo(totalWidth - this.border, totalHeight * 2 / 5 + this.border * 3 / 5);
		paths[3].lineTo(totalWidth - this.border, totalHeight * 3 / 5 - this.border * 3 / 5);
		paths[3].lineTo(totalWidth / 2 + this.border / 2, totalHeight * 3 / 5 - this.border * 3 / 5);
		paths[3].close();
		templateWidths[3] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[3] = totalHeight * 3 / 5 - 3 - totalHeight * 2 / 5 - 3;

		//template---5
		translations[4][0] = totalWidth / 2 + 3;
		translations[4][1] = totalHeight * 3 / 5 + 2;
		paths[4].moveTo(totalWidth / 2 + this.border / 2, totalHeight * 3 / 5 + this.border * 2 / 5);
		paths[4].lineTo(totalWidth - this.border, totalHeight * 3 / 5 + this.border * 2 / 5);
		paths[4].lineTo(totalWidth - this.border, totalHeight * 4 / 5 - this.border * 4 / 5);
		paths[4].lineTo(totalWidth / 2 + this.border / 2, totalHeight * 4 / 5 - this.border * 4 / 5);
		paths[4].close();
		// Uses border where its neighbours use the literal 6; the two agree at the default of 6.
		templateWidths[4] = totalWidth - border - totalWidth / 2 - 3;
		templateHeights[4] = totalHeight * 4 / 5 - 4 - totalHeight * 3 / 5 - 2;

		//template---6
		translations[5][0] = totalWidth / 2 + 3;
		translations[5][1] = totalHeight * 4 / 5 + 1;
		paths[5].moveTo(totalWidth / 2 + this.border / 2, totalHeight * 4 / 5 + this.border / 5);
		paths[5].lineTo(totalWidth - this.border, totalHeight * 4 / 5 + this.border / 5);
		paths[5].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[5].lineTo(totalWidth / 2 + this.border / 2, totalHeight - this.border);
		paths[5].close();
		templateWidths[5] = totalWidth - 6 - totalWidth / 2 - 3;
		templateHeights[5] = totalHeight - 6 - totalHeight * 4 / 5 - 1;

	}

	/**
	 * Three rows of thirds in which the wide cell alternates: two thirds then one third on the top
	 * row, one third then two thirds in the middle, and two thirds then one third again at the
	 * bottom.
	 */
	private void layoutSixRight() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template---1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth * 2 / 3 - this.border * 2 / 3, this.border);
		paths[0].lineTo(totalWidth * 2 / 3 - this.border * 2 / 3, totalHeight / 3 - this.border / 3);
		paths[0].lineTo(this.border, totalHeight / 3 - this.border / 3);
		paths[0].close();
		templateWidths[0] = totalWidth * 2 / 3 - 4 - 6;
		templateHeights[0] = totalHeight / 3 - 2 - 6;

		//template---2
		translations[1][0] = totalWidth * 2 / 3 + 2;
		translations[1][1] = 6.0f;
		paths[1].moveTo(totalWidth * 2 / 3 + this.border / 3, this.border);
		paths[1].lineTo(totalWidth - this.border, this.border);
		paths[1].lineTo(totalWidth - this.border, totalHeight / 3 - this.border / 3);
		paths[1].lineTo(totalWidth * 2 / 3 + this.border / 3, totalHeight / 3 - this.border / 3);
		paths[1].close();
		templateWidths[1] = totalWidth - 6 - totalWidth * 2 / 3 - 2;
		templateHeights[1] = totalHeight / 3 - 2 - 6;

		//template---3
		translations[2][0] = 6.0f;
		translations[2][1] = totalHeight / 3 + 4;
		paths[2].moveTo(this.border, totalHeight / 3 + this.border * 2 / 3);
		paths[2].lineTo(totalWidth / 3 - this.border / 3, totalHeight / 3 + this.border * 2 / 3);
		paths[2].lineTo(totalWidth / 3 - this.border / 3, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[2].lineTo(this.border, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[2].close();
		templateWidths[2] = totalWidth / 3 - 2 - 6;
		templateHeights[2] = totalHeight * 2 / 3 - 4 - totalHeight / 3 - 4;

		//template---4
		translations[3][0] = totalWidth / 3 + 4;
		translations[3][1] = totalHeight / 3 + 4;
		paths[3].moveTo(totalWidth / 3 + this.border * 2 / 3, totalHeight / 3 + this.border * 2 / 3);
		paths[3].lineTo(totalWidth - this.border, totalHeight / 3 + this.border * 2 / 3);
		paths[3].lineTo(totalWidth - this.border, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[3].lineTo(totalWidth / 3 + this.border * 2 / 3, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[3].close();
		templateWidths[3] = totalWidth - 6 - totalWidth / 3 - 4;
		templateHeights[3] = totalHeight * 2 / 3 - 4 - totalHeight / 3 - 4;

		//template---5
		translations[4][0] = 6.0f;
		translations[4][1] = totalHeight * 2 / 3 + 2;
		paths[4].moveTo(this.border, totalHeight * 2 / 3 + this.border / 3);
		paths[4].lineTo(totalWidth * 2 / 3 - this.border * 2 / 3, totalHeight * 2 / 3 + this.border / 3);
		paths[4].lineTo(totalWidth * 2 / 3 - this.border * 2 / 3, totalHeight - this.border);
		paths[4].lineTo(this.border, totalHeight - this.border);
		paths[4].close();
		templateWidths[4] = totalWidth * 2 / 3 - 4 - 6;
		templateHeights[4] = totalHeight - 6 - totalHeight * 2 / 3 - 2;

		//template---6
		translations[5][0] = totalWidth * 2 / 3 + 2;
		translations[5][1] = totalHeight * 2 / 3 + 2;
		paths[5].moveTo(totalWidth * 2 / 3 + this.border / 3, totalHeight * 2 / 3 + this.border / 3);
		paths[5].lineTo(totalWidth - this.border, totalHeight * 2 / 3 + this.border / 3);
		paths[5].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[5].lineTo(totalWidth * 2 / 3 + this.border / 3, totalHeight - this.border);
		paths[5].close();
		templateWidths[5] = totalWidth - 6 - totalWidth * 2 / 3 - 2;
		templateHeights[5] = totalHeight - 6 - totalHeight * 2 / 3 - 2;
	}

	/**
	 * A top row of three thirds, a left column of two cells below it, and a large cell 5 filling
	 * the lower-right two-thirds area; that large cell is last in slot order although it is not
	 * last in reading order.
	 */
	private void layoutSixBottom() {
		templateWidths = new float[templateCount];
		templateHeights = new float[templateCount];

		//template---1
		translations[0][0] = 6.0f;
		translations[0][1] = 6.0f;
		paths[0].moveTo(this.border, this.border);
		paths[0].lineTo(totalWidth / 3 - this.border / 3, this.border);
		paths[0].lineTo(totalWidth / 3 - this.border / 3, totalHeight / 3 - this.border / 3);
		paths[0].lineTo(this.border, totalHeight / 3 - this.border / 3);
		paths[0].close();
		templateWidths[0] = totalWidth / 3 - 2 - 6;
		templateHeights[0] = totalHeight / 3 - 2 - 6;

		//template---2
		translations[1][0] = totalWidth / 3 + 4;
		translations[1][1] = 6.0f;
		paths[1].moveTo(totalWidth / 3 + this.border * 2 / 3, this.border);
		paths[1].lineTo(totalWidth * 2 / 3 - this.border * 2 / 3, this.border);
		paths[1].lineTo(totalWidth * 2 / 3 - this.border * 2 / 3, totalHeight / 3 - this.border / 3);
		paths[1].lineTo(totalWidth / 3 + this.border * 2 / 3, totalHeight / 3 - this.border / 3);
		paths[1].close();
		templateWidths[1] = totalWidth * 2 / 3 - 4 - totalWidth / 3 - 4;
		templateHeights[1] = totalHeight / 3 - 2 - 6;

		//template---3
		translations[2][0] = totalWidth * 2 / 3 + 2;
		translations[2][1] = 6.0f;
		paths[2].moveTo(totalWidth * 2 / 3 + this.border / 3, this.border);
		paths[2].lineTo(totalWidth - this.border, this.border);
		paths[2].lineTo(totalWidth - this.border, totalHeight / 3 - this.border / 3);
		paths[2].lineTo(totalWidth * 2 / 3 + this.border / 3, totalHeight / 3 - this.border / 3);
		paths[2].close();
		templateWidths[2] = totalWidth - 6 - totalWidth / 3 - 2;
		templateHeights[2] = totalHeight / 3 - 2 - 6;

		//template---4
		translations[3][0] = 6.0f;
		translations[3][1] = totalHeight / 3 + 4;
		paths[3].moveTo(this.border, totalHeight / 3 + this.border * 2 / 3);
		paths[3].lineTo(totalWidth / 3 - this.border / 3, totalHeight / 3 + this.border * 2 / 3);
		paths[3].lineTo(totalWidth / 3 - this.border / 3, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[3].lineTo(this.border, totalHeight * 2 / 3 - this.border * 2 / 3);
		paths[3].close();
		templateWidths[3] = totalWidth / 3 - 2 - 6;
		templateHeights[3] = totalHeight * 2 / 3 - 4 - totalHeight / 3 - 4;

		//template---5
		translations[4][0] = 6.0f;
		translations[4][1] = totalHeight * 2 / 3 + 2;
		paths[4].moveTo(this.border, totalHeight * 2 / 3 + this.border / 3);
		paths[4].lineTo(totalWidth / 3 - this.border / 3, totalHeight * 2 / 3 + this.border / 3);
		paths[4].lineTo(totalWidth / 3 - this.border / 3, totalHeight - this.border);
		paths[4].lineTo(this.border, totalHeight - this.border);
		paths[4].close();
		templateWidths[4] = totalWidth / 3 - 2 - 6;
		templateHeights[4] = totalHeight - 6 - totalHeight * 2 / 3 - 2;

		//template---6
		translations[5][0] = totalWidth / 3 + 4;
		translations[5][1] = totalHeight / 3 + 4;
		paths[5].moveTo(totalWidth / 3 + this.border * 2 / 3, totalHeight / 3 + this.border * 2 / 3);
		paths[5].lineTo(totalWidth - this.border, totalHeight / 3 + this.border * 2 / 3);
		paths[5].lineTo(totalWidth - this.border, totalHeight - this.border);
		paths[5].lineTo(totalWidth / 3 + this.border * 2 / 3, totalHeight - this.border);
		paths[5].close();
		templateWidths[5] = totalWidth - 6 - totalWidth / 3 - 4;
		templateHeights[5] = totalHeight - 6 - totalHeight / 3 - 4;
	}

	/**
	 * Derives the collage size from the whole display, not from the view's parent: 88.9 percent of
	 * the width and 70 percent of the height, truncated. A 1080 by 1920 display gives 960 by 1344.
	 */
	private void initScreenSize() {
		Log.d(tag, "initialView");
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		totalWidth = (int) (displayMetrics.widthPixels * 0.889);
		totalHeight = (int) (displayMetrics.heightPixels * 0.700);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		Log.d("nsjnsjlopoo", " initialView totalW = " + totalWidth + ":totalH = " + totalHeight);
	}

	/**
	 * Reports the fixed collage size whatever the parent allows, so the view measures 0 by 0 until
	 * setFilePaths has set totalWidth and totalHeight.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d(tag, "onMeasure");
		Log.d("nsjnsjlopoo", " onMeasure totalW = " + totalWidth + ":totalH = " + totalHeight);
		setMeasuredDimension(totalWidth, totalHeight);
	}

	/**
	 * Paints the view with paintColor, then rebuilds the collage off-screen: a new bitmap filled
	 * with backgroundColor, each photo clipped into its cell, and the result drawn at the view's
	 * origin. Because it is drawn at the origin, view touch coordinates, cell paths and the saved
	 * bitmap all share one coordinate system.
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.d(tag, "onDraw");

		canvas.drawColor(paintColor);
		Paint p = new Paint();
		p.setColor(paintColor);
		// This paint is handed on to drawTemplate and used for the red highlight outline, so the
		// outline is border pixels wide.
		p.setStrokeWidth(border);
		canvas.drawPaint(p);

		// A new bitmap on each draw is what keeps saveImage's output equal to the last frame
		// shown.
		collageBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
		Canvas tempCanvas = new Canvas(collageBitmap);
		tempCanvas.drawColor(backgroundColor);
		drawTemplates(tempCanvas, p);
		canvas.drawBitmap(collageBitmap, 0, 0, null);
	}

	/**
	 * Changes the border color seen in the gaps between cells and redraws.
	 */
	public void setCanvasColor(int color) {
		backgroundColor = color;
		invalidate();
	}

	public int getPaintColor() {
		return paintColor;
	}

	public int getBorder() {
		return border;
	}

	/**
	 * photoId is a photo identifier (the setRotation value, as returned by getLongClickId), not a
	 * cell index. It must match some cell; if none matches, i is set to -1. The matched cell gets
	 * the new bitmap and a fresh fit, and matrices[i] records that fit as the cell's reset state.
	 */
	public void replaceBitmap(Bitmap resultBit, int photoId) {
		int i;
		// Linear search for the cell now holding photoId, since swaps may have moved the photo
		// away from its first slot.
		for (i = 0; i < templateCount; i++) {
			if (photoId == templateBitmaps[i].getRotation()) {
				break;
			}
		}
		if (i == templateCount) {
			i = -1;
		}

		Log.d(tag, "changeBitmap0 id=" + photoId + ",i=" + i);
		Log.d(tag, "changeBitmap1 id=" + i + ",i=" + i);
		templateBitmaps[i].setBitmap(resultBit);
		bitmaps[i] = resultBit;
		bitmapWidths[i] = resultBit.getWidth();
		bitmapHeights[i] = resultBit.getHeight();
		Matrix matrix = new Matrix();
		float scale;
		// Same cover fit as initPaths, now for the new photo's size.
		if (templateWidths[i] / templateHeights[i] >= (float) bitmapWidths[i] / bitmapHeights[i]) {
			scale = (float) templateWidths[i] / bitmapWidths[i];
		} else {
			scale = (float) templateHeights[i] / bitmapHeights[i];
		}
		Log.d(tag, "scale1=" + scale + ",totalW=" + totalWidth + ",bmpWdh=" + bitmapWidths[i]);
		// setScale replaces the whole matrix, so any pan or zoom on that cell is discarded before
		// the offset is applied.
		templateBitmaps[i].matrix.setScale(scale, scale);
		templateBitmaps[i].translate(translations[i][0], translations[i][1]);
		matrix.postScale(scale, scale);
		matrix.postTranslate(translations[i][0], translations[i][1]);
		matrices[i] = matrix;
		invalidate();
	}

	/**
	 * Rebuilds only the paths, offsets and sizes for the new gap width; the cells' matrices keep
	 * their current placement, so photos are not refitted to the new cell sizes until refitPending
	 * is set or another refit runs.
	 */
	public void setBorder(int border) {

		this.border = border;
		paths = new Path[templateCount];
		for (int i = 0; i < templateCount; i++) {
			paths[i] = new Path();
		}
		setLayout(templateCount, layoutMode);
		invalidate();
	}

	/**
	 * The cells are rebuilt in slot order from bitmaps[i], which swapTemplates keeps paired with
	 * the cells. The identifiers are carried over so each photo keeps its identifier. refitPending
	 * makes the next draw refit all the cells.
	 */
	public void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
		paths = new Path[templateCount];
		for (int i = 0; i < templateCount; i++) {
			paths[i] = new Path();
		}
		setLayout(templateCount, layoutMode);
		// Set before the cells are rebuilt, so the next draw fits every cell again from its actual
		// bitmap size, clearing the flag after the last slot.
		refitPending = true;
		matrices = new Matrix[templateCount];
		// Identifiers are read before the loop below replaces every cell object, then written onto
		// the new cells.
		int[] rotations = new int[templateCount];
		for (int i = 0; i < templateCount; i++) {
			rotations[i]= templateBitmaps[i].getRotation();
		}
		for (int i = 0; i < templateCount; i++) {
			templateBitmaps[i] = new CollageCell(bitmaps[i]);
			templateBitmaps[i].setRotation(rotations[i]);
			Matrix matrix = new Matrix();
			float scale;
			if (templateWidths[i] / templateHeights[i] >= (float) bitmapWidths[i] / bitmapHeights[i]) {
			scale = (float) templateWidths[i] / bitmapWidths[i];
			} else {
			scale = (float) templateHeights[i] / bitmapHeights[i];
			}
			templateBitmaps[i].scale(scale, scale);
			templateBitmaps[i].translate(translations[i][0], translations[i][1]);
			matrix.postScale(scale, scale);
			matrix.postTranslate(translations[i][0], translations[i][1]);
			matrices[i] = matrix;
		}
		invalidate();
	}

	/**
	 * Writes the last drawn collage as a JPEG at quality 90, replacing any existing file. It
	 * relies on onDraw having run at least once, because collageBitmap is created only there. A
	 * failure to open the file propagates as FileNotFoundException; a failure on close is only
	 * printed.
	 */
	public void saveImage(String filePath) throws FileNotFoundException {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream imgOut = new FileOutputStream(new File(filePath));
		collageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imgOut);
		try {
			imgOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws the slots in index order, each between save and restore so one cell's clip does not
	 * carry over to the next.
	 */
	private void drawTemplates(Canvas canvas, Paint paint) {

		for (int i = 0; i < templateCount; i++) {
			canvas.save();
			drawTemplate(canvas, paint, i, false);
			canvas.restore();
		}

		// the dragged cell is drawn once more, unclipped, on top of the others
		if (dragOutside) {
			canvas.save();
			drawTemplate(canvas, paint, selectedIndex, dragOutside);
			canvas.restore();
		}

	}

	/**
	 * Draws one slot: clipped to its path in the normal pass, unclipped in the drag overlay pass,
	 * and refitted first when refitPending is set.
	 */
	private void drawTemplate(Canvas canvas, Paint paint, int idx, boolean isOutside) {
		if (dragOutside && isOutside) {
			paint.setAlpha(50);
		} else {
			canvas.clipPath(paths[idx]);
		}
		Log.d(tag, "templateBmp[idx].scale=" + templateBitmaps[idx].scale+",,isinit="+initialized);
		Log.d(tag, "templateBmp[idx].matrix=" + templateBitmaps[idx].matrix.toString());
		Log.d(tag, ">>>>>>>>>.isFreedom="+refitPending);
		// Each slot is refitted as it is drawn and the flag is cleared only at the last slot, so
		// one full pass of drawTemplates refits all cells. The fit reads the cell's current
		// bitmap, so it stays right after swaps and replacements.
		if(refitPending==true){
			int bitmapWidthR = templateBitmaps[idx].getBitmap().getWidth();
			int bitmapHeightR = templateBitmaps[idx].getBitmap().getHeight();
			float scale;
			if (templateWidths[idx] / templateHeights[idx] >= (float) bitmapWidthR / bitmapHeightR) {
			scale = (float) templateWidths[idx] / bitmapWidthR;
			} else {
			scale = (float) templateHeights[idx] / bitmapHeightR;
			}
			templateBitmaps[idx].matrix.setScale(scale, scale);
			templateBitmaps[idx].translate(translations[idx][0], translations[idx][1]);
			if(idx == templateCount-1){
				refitPending=false;
			}
		}
		// Both branches show the same photo as long as bitmaps and the cells stay paired, as
		// swapTemplates and replaceBitmap keep them.
		if (hitFlags[idx]) {
			canvas.drawBitmap(templateBitmaps[idx].getBitmap(), templateBitmaps[idx].matrix, null);
		} else {
			canvas.drawBitmap(bitmaps[idx], templateBitmaps[idx].matrix, null);
		}
		// During an outside drag, outlines in red the bounding box of the cell under the finger;
		// for layoutTwoCorner's L-shaped cell the box covers the whole inner area.
		if (dragOutside && isOutside && highlightIndex != -1) {
			RectF bounds = new RectF();
			paths[highlightIndex].computeBounds(bounds, true);
			int origColor = paint.getColor();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFFF0000);
			canvas.drawRect(bounds, paint);
			paint.setColor(origColor);
		}
	}

	/**
	 * Runs three gestures: one finger in a cell drags its photo, two fingers in the same cell
	 * pinch-zoom it about their midpoint, and lifting a drag over another cell swaps the two
	 * photos. Because getAction() carries the pointer index in its upper byte, the pointer-down
	 * cases match only index 0 or index 1 going down, and the pointer-up case matches only index 0
	 * lifting.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			// Resets the flag at the start of each gesture; it only ever holds 0 or 1.
			if (this.longClickState == 1) {
				this.longClickState = 0;
			}

			firstFingerCell = secondFingerCell = -1;
			touchDownX = event.getX();
			touchDownY = event.getY();
			selectedIndex = 0;
			// Finds the first cell whose path contains the touch point; if none does, the loop
			// ends at templateCount and no gesture starts.
			for (selectedIndex = 0; selectedIndex < templateCount; selectedIndex++) {
				if (hitTest(paths[selectedIndex], touchDownX, touchDownY, "DOWN")) {
					hitFlags[selectedIndex] = true;
					break;
				}
			}

			if (selectedIndex == templateCount || selectedIndex == -1) {
				Log.d(tag, " mode = NONE ACTION_DOWN");
				touchMode = 0;
				break;
			}
			touchMode = 1;
			// activeMatrix now aliases the cell's matrix, while startMatrix keeps the untouched
			// copy each move starts from.
			activeMatrix = templateBitmaps[selectedIndex].matrix;
			dragDx = dragDy = 0.0f;
			startMatrix.set(activeMatrix);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case (MotionEvent.ACTION_POINTER_DOWN + 256):
			longClickState = 1;

			// Each finger is located separately; a pinch needs both in the same cell, so fingers
			// in different cells or outside all cells set mode 0.
			for (firstFingerCell = 0; firstFingerCell < templateCount; firstFingerCell++) {
				if (hitTest(paths[firstFingerCell], event.getX(0), event.getY(0), "ACTION_POINTER_DOWN")) {
					hitFlags[firstFingerCell] = true;
					break;
				}
			}
			for (secondFingerCell = 0; secondFingerCell < templateCount; secondFingerCell++) {
				if (hitTest(paths[secondFingerCell], event.getX(1), event.getY(1), "ACTION_POINTER_DOWN")) {
					hitFlags[secondFingerCell] = true;
					break;
				}
			}
			if (firstFingerCell >= templateCount)
				firstFingerCell = -1;
			if (secondFingerCell >= templateCount)
				secondFingerCell = -1;
			if (firstFingerCell == secondFingerCell && firstFingerCell != -1) {
				touchMode = 2;
				activeMatrix = templateBitmaps[firstFingerCell].matrix;
				// Fingers 200 pixels apart here and 300 apart on a later move zoom the photo by
				// 1.5 about the midpoint fixed now.
				baseDistance = computeSpacing(event);
				computeMidpoint(midPoint, event);
				startMatrix.set(activeMatrix);
			} else {
				touchMode = 0;
				Log.d(tag, " mode = NONE ACTION_POINTER_DOWN");
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			dragOutside = false;
			// Only a drag can end in a swap, and the point where the finger lifts decides the
			// target cell.
			if (touchMode == 1) {
				for (highlightIndex = 0; highlightIndex < templateCount; highlightIndex++) {
					if (hitTest(paths[highlightIndex], event.getX(), event.getY(), "ACTION_POINTER_UP")) {
						hitFlags[highlightIndex] = true;
						break;
					}
				}
				if (highlightIndex == templateCount)
					highlightIndex = -1;
				// Dropping on another cell, for example dragging from cell 0 and lifting over cell
				// 2, swaps the two photos and refits both; dropping on the same cell or outside
				// all cells leaves the photo where the drag put it.
				if (highlightIndex >= 0 && !(selectedIndex == highlightIndex)) {
					swapTemplates(selectedIndex, highlightIndex);
					dragOffsets[highlightIndex][0] = 0;
					dragOffsets[highlightIndex][1] = 0;
					dragOffsets[selectedIndex][0] = 0;
					dragOffsets[selectedIndex][1] = 0;
				}
			}
			highlightIndex = -1;
			touchMode = 0;
			invalidate();
			break;

		case MotionEvent.ACTION_MOVE:
			dragOutside = false;
			// Any move more than 2 pixels from the touch-down point on either axis marks the
			// gesture as no longer a long click.
			if (Math.abs(event.getX() - touchDownX) > 2 || Math.abs(event.getY() - touchDownY) > 2) {
				longClickState = 1;
			}

			// Pinch branch: rebuilding from startMatrix on every move makes the zoom relative to
			// the pinch start rather than cumulative.
			if (touchMode == 2 && firstFingerCell == secondFingerCell && firstFingerCell != -1) {
				activeMatrix.set(startMatrix);
				float scale = computeSpacing(event) / baseDistance;
				// computeSpacing returns 0 when the second pointer is gone, and scaling by 0 would
				// shrink the photo to nothing; scale 1 keeps it as it was at the pinch start.
				if(scale==0){
					scale=1;
				}
				activeMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
				templateBitmaps[firstFingerCell].matrix.set(activeMatrix);
				invalidate();
			} else if (touchMode == 1 && firstFingerCell == -1 && secondFingerCell == -1) {
				activeMatrix.set(startMatrix);
				dragDx = event.getX() - touchDownX;
				dragDy = event.getY() - touchDownY;

				// Tracks the cell under the finger so the red outline can show the swap target.
				for (highlightIndex = 0; highlightIndex < templateCount; highlightIndex++) {
					if (hitTest(paths[highlightIndex], event.getX(), event.getY(), "ACTION_POINTER_UP")) {
						hitFlags[highlightIndex] = true;
						break;
					}
				}
				if (highlightIndex == templateCount)
					highlightIndex = -1;

				if (hitFlags[selectedIndex]) {
					activeMatrix.postTranslate(dragDx + dragOffsets[0][0], dragDy + dragOffsets[0][1]);
					templateBitmaps[selectedIndex].matrix.set(activeMatrix);
					Log.d(tag, "ACTION_POINTER_UP cflag=" + selectedIndex);
					// Leaving the selected cell's path turns on the unclipped overlay so the
					// dragged photo stays visible over other cells.
					if (!hitTest(paths[selectedIndex], event.getX(), event.getY(), "DOWN")) {
						dragOutside = true;
					}
					invalidate();
				}
			}
			invalidate();
			break;
		}
		// Returns View's default handling, which is true only when the view is clickable or
		// long-clickable; if it returns false for ACTION_DOWN, the rest of the gesture is not
		// delivered here.
		return super.onTouchEvent(event);
	}

	/**
	 * Exchanges the photos and identifiers of two slots, swaps their bitmaps entries to match, and
	 * refits each photo to cover its new cell. The refit uses each cell's new bitmap, so a
	 * portrait photo moved into a wide cell is scaled by width.
	 */
	private void swapTemplates(int fromIndex, int toIndex) {
		Bitmap temp = templateBitmaps[fromIndex].getBitmap();

		int tempId;
		tempId = templateBitmaps[fromIndex].getRotation();
		templateBitmaps[fromIndex].setBitmap(templateBitmaps[toIndex].getBitmap());
		templateBitmaps[fromIndex].setRotation(templateBitmaps[toIndex].getRotation());
		templateBitmaps[toIndex].setBitmap(temp);
		templateBitmaps[toIndex].setRotation(tempId);
		templateBitmaps[toIndex].matrix.set(matrices[toIndex]);
		templateBitmaps[fromIndex].matrix.set(matrices[fromIndex]);
		
		Bitmap temp2 = bitmaps[fromIndex];
		bitmaps[fromIndex] = bitmaps[toIndex];
		bitmaps[toIndex] = temp2;
		
		int bitmapWidthR = templateBitmaps[fromIndex].getBitmap().getWidth();
		int bitmapHeightR = templateBitmaps[fromIndex].getBitmap().getHeight();
		int bitmapWidthS = templateBitmaps[toIndex].getBitmap().getWidth();
		int bitmapHeightS = templateBitmaps[toIndex].getBitmap().getHeight();
		
		float fromScale;
		// Cover fit for the new occupant of fromIndex; toScale below does the same for toIndex.
		// For a 471 by 1332 cell and a 3000 by 4000 photo, 0.354 is below 0.75, so the scale is
		// 1332 / 4000 = 0.333 and the 1000-pixel width is cropped by the clip.
		if (templateWidths[fromIndex] / templateHeights[fromIndex] >= (float) bitmapWidthR / bitmapHeightR) {
		fromScale = (float) templateWidths[fromIndex] / bitmapWidthR;
		} else {
		fromScale = (float) templateHeights[fromIndex] / bitmapHeightR;
		}		
		templateBitmaps[fromIndex].matrix.setScale(fromScale, fromScale);
		templateBitmaps[fromIndex].translate(translations[fromIndex][0], translations[fromIndex][1]);
		
		float toScale;
		if (templateWidths[toIndex] / templateHeights[toIndex] >= (float) bitmapWidthS / bitmapHeightS) {
		toScale = (float) templateWidths[toIndex] / bitmapWidthS;
		} else {
		toScale = (float) templateHeights[toIndex] / bitmapHeightS;
		}
		templateBitmaps[toIndex].matrix.setScale(toScale, toScale);
		templateBitmaps[toIndex].translate(translations[toIndex][0], translations[toIndex][1]);
	}

	public int getLongClickState() {
		return this.longClickState;
	}

	/**
	 * Returns the identifier of the photo in the cell under the touch-down point, or -1 if that
	 * point is in no cell. The identifier follows the photo: after photos 0 and 2 were swapped, a
	 * press on slot 2 returns 0, which replaceBitmap then finds again in slot 2.
	 */
	public int getLongClickId() {
		int longClickId;

		for (longClickId = 0; longClickId < templateCount; longClickId++) {
			if (hitTest(paths[longClickId], touchDownX, touchDownY, "ACTION_POINTER_UP")) {
				hitFlags[longClickId] = true;
				Log.d("nsjnsjlopoqq", "getLongClickId longClickId=" + longClickId);
				break;
			}
		}

		return longClickId == templateCount ? -1 : templateBitmaps[longClickId].getRotation();

	}

	/**
	 * Lets callers request that the next draw refit every cell, discarding pans and zooms.
	 */
	public void setRefitPending(boolean refitPending) {
		this.refitPending = refitPending;
	}

	/**
	 * Averages pointers 0 and 1; fingers at (100, 200) and (300, 400) give (200, 300).
	 */
	private void computeMidpoint(PointF midPoint, MotionEvent event) {
		float x0 = event.getX(0);
		float y0 = event.getY(0);
		float x1 = event.getX(1);
		float y1 = event.getY(1);

		midPoint.set((x0 + x1) / 2, (y0 + y1) / 2);
	}

	/**
	 * Straight-line distance between pointers 0 and 1; differences of 120 and 160 give 200.
	 */
	private float computeSpacing(MotionEvent event) {
		float dx = 0.0f, dy = 0.0f;
		try {
			dx = event.getX(0) - event.getX(1);
			dy = event.getY(0) - event.getY(1);
		} catch (IllegalArgumentException e) {
			// fewer than two pointers: the missing difference stays 0
		}

		return (float) Math.sqrt(dy * dy + dx * dx);
	}

	/**
	 * Tests against the path's exact area rather than its box: the path becomes a Region clipped
	 * to its bounding rectangle, so a point in the missing quarter of layoutTwoCorner's L-shaped
	 * cell is not a hit. Coordinates are truncated to int before the test.
	 */
	private boolean hitTest(Path p, float x, float y, String flag) {
		RectF bounds = new RectF();
		p.computeBounds(bounds, true);
		Region r = new Region();
		r.setPath(p, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
		return r.contains((int) x, (int) y);
	}

}
