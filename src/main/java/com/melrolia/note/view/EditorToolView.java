/*
 * Provides the note editor's tool bar: a vertical layout, inflated from a resource, whose top row
 * picks a tool (keyboard text, handwriting, brush, insert) and whose lower rows show the matching
 * group of text, scrawl, object, textbox or shape buttons. Every button click goes through
 * onClick, which records the editor selection and then either forwards the id to the
 * ItemClickListener or opens a popup that is built on first use and kept. Popup callbacks apply
 * colors, sizes, bullets and alignment to the bound MyEditText, HandWriteView, BrushView or
 * current ObjectLayout object. The integer toolMode, set through setToolMode, decides which group
 * is shown and where the indicator sits. The host must bind the views and listeners with the
 * setters before the matching buttons are used, since many paths dereference them without null
 * checks.
 */
package com.melrolia.note.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.analysis.StatsReporter;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.view.component.NoteObjectView;
import com.melrolia.note.view.component.ObjectLayout;
import com.melrolia.note.view.component.ShapeComponent;
import com.melrolia.note.view.component.TextBox;
import com.melrolia.note.view.text.MyEditText;
import com.melrolia.note.view.text.TextRange;
import com.melrolia.note.view.text.style.CheckBoxClickableSpan;
import com.melrolia.note.view.text.style.FihBulletSpan;

import java.util.ArrayList;

/**
 * Acts as the click listener for every button it wires. It is also a SelectionListener, so caret
 * moves in any MyEditText it registers with push fresh button states through updateFromEditor.
 */
public class EditorToolView extends LinearLayout implements View.OnClickListener,
MyEditText.SelectionListener{

    /**
     * Base for the text scale: setDefaultMyEditTextSize divides the editor's size by this value.
     * For example, an editor size of 40 gives textScale 2.0, so picking 20 in the size chooser
     * writes 40 back to the editor. It is public, static and mutable, so a change affects every
     * instance.
     */
    public static int defaultTextSize = 20;
    /**
     * Divisor used by updateLayerVisibility when textScale has not been set yet and a textbox is
     * current. A textbox size of 27 gives a scale of 27/18 = 1.5.
     */
    public static int fallbackTextSize = 18;
    /**
     * Indexed directly by the style number that BrushStyleChooser reports, in step with
     * penStyleCodes. Both arrays must keep four entries in the same order, or the reporting lookup
     * throws.
     */
    private static final String[] penStyleNames = {"drawing_pencil", "drawing_marker", "drawing_paint", "drawing_symbol"}; 
    /**
     * Indexed by the TextInsertChooser position (0 to 2), paired index by index with
     * textInsertCodes. The handwriting array below is used instead while handWriteMode is set.
     */
    private static final String[] textInsertNames = {"text_insert_contact_btn", "text_insert_time_btn", "text_insert_date_btn"};
    private static final String[] handwriteInsertNames = {"handwriting_insert_contact_btn", "handwriting_insert_time_btn", "handwriting_insert_date_btn"};
    /**
     * Indexed by the symbol position minus one, because position 0 means "no bullet" and is never
     * reported. The four entries follow the order circle, diamond, square, triangle, as used by
     * symbolFromIndex.
     */
    private static final String[] textSymbolNames = {"text_circle_symbol_btn", "text_diamond_symbol_btn", "text_square_symbol_btn", "text_triangle_symbol_btn"};
    private static final String[] handwriteSymbolNames = {"handwriting_circle_symbol_btn", "handwriting_diamond_symbol_btn", "handwriting_square_symbol_btn", "handwriting_triangle_symbol_btn"};
    /**
     * Indexed by the align position 0 to 2 (left, center, right), the same order as alignIcons and
     * alignmentToIndex.
     */
    private static final String[] textAlignNames = {"text_left_alignment_btn", "text_center_alignment_btn", "text_right_alignment_btn"};
    private static final String[] handwriteAlignNames = {"handwriting_left_align_btn", "handwriting_center_align_btn", "handwriting_right_align_btn"};
    /**
     * Each code array is passed to StatsReporter.onDataEvent together with the entry at the same
     * index of its name array. Each code array must stay as long as its name array and in the same
     * order.
     */
    private static final int[] penStyleCodes = {4267, 4268, 4269, 4270};
    private static final int[] textInsertCodes = {4240, 4241, 4242};
    private static final int[] handwriteInsertCodes = {4257, 4258, 4259};
    private static final int[] textSymbolCodes = {4243, 4244, 4245, 4246};
    private static final int[] handwriteSymbolCodes = {4260, 4261, 4262, 4263};
    private static final int[] textAlignCodes = {4247, 4248, 4249};
    private static final int[] handwriteAlignCodes = {4264, 4265, 4266};

    /**
     * Divisor for the horizontal offset of the symbol and align popups. An offset of -width / 2
     * shifts the popup left by half its measured width, so a chooser 200 px wide opens 100 px left
     * of its anchor.
     */
    private final int colSize;
    private ImageView textKeyboardButton;
    private ImageView textHandwriteButton;
    private ImageView scrawlBrushButton;
    private ImageView insertButton;
    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView okButton;
    private ImageView moreButton;
    /**
     * Alternate bar that bindTextTodo shows in place of mainBarLayout, and that showMainBar hides
     * again.
     */
    private View toolBarLayer3;
    private TextView linkView1;
    private TextView linkView2;
    private TextView linkView3;
    private TextView linkView4;
    /**
     * The four link labels, in the order btn1 to btn4. bindTextTodo shows the first ranges.size()
     * of them, and onClick maps btn1 to btn4 to textRanges indexes 0 to 3, so this order must
     * match.
     */
    private ArrayList<TextView> linkViews = new ArrayList<TextView>();
    private View divider1;
    private View divider2;
    private View divider3;
    /**
     * Divider i - 1 sits before link i. It is shown only when link i is shown, so there is never a
     * leading or trailing divider.
     */
    private ArrayList<View> dividerViews = new ArrayList<View>();
    private ViewGroup mainBarLayout;
    private View textGroup;
    private ImageTextView textTodoButton = null;
    private ImageTextView textSizeButton = null;
    private ImageTextView textColorButton = null;
    private ImageTextView textBoldButton;
    private ImageTextView textItalicButton;
    private ImageTextView textUnderlineButton;
    public ImageTextView textHighlightButton;
    private ImageTextView textSymbolButton;
    private ImageTextView textAlignButton;
    private ImageTextView textInsertButton;
    private View scrawlGroup;
    private ImageTextView brushStyleButton;
    private ImageTextView brushColorButton;
    private ImageTextView brushSizeButton;
    private ImageTextView eraserSizeButton;
    private ImageTextView eraserAllButton;
    private View objectGroup;
    private View textboxGroup;
    private View shapeGroup;
    private ImageTextView insertTextboxButton;
    private ImageTextView insertImageButton;
    private ImageTextView insertCollageImageButton;
    private ImageTextView insertContactButton;
    private ImageTextView insertClipArtButton;
    private ImageTextView insertShapeButton;
    private ImageTextView insertClipboardButton;
    private ImageTextView insertTimeButton;
    private ImageTextView insertDateButton;
    private ImageTextView insertReminderButton;
    private ImageTextView insertWeatherButton;
    private ImageTextView insertLocationButton;
    private ImageTextView insertMapButton;
    private ImageTextView textboxMoreButton;
    private ImageTextView textboxColorButton;
    private ImageTextView textboxSizeButton;
    private ImageTextView textboxBoldButton;
    private ImageTextView textboxItalicButton;
    private ImageTextView textboxUnderlineButton;
    private ImageTextView textboxBgButton;
    private ImageTextView shapeMoreButton;
    private ImageTextView shapeLineWidthButton;
    private ImageTextView shapeLineColorButton;
    private ImageTextView shapeAreaColorButton;
    /**
     * Each popup is created on its first show and reused afterwards. releasePopups dismisses each
     * one and sets it to null, so the next show builds a new chooser.
     */
    private AnchorPopupWindow penStylePopup;
    private AnchorPopupWindow brushStylePopup;
    private AnchorPopupWindow brushSizePopup;
    private AnchorPopupWindow shapeWidthPopup;
    private AnchorPopupWindow eraserSizePopup;
    private AnchorPopupWindow textSizePopup;
    private AnchorPopupWindow colorPopup;
    private AnchorPopupWindow symbolPopup;
    private AnchorPopupWindow alignPopup;
    private AnchorPopupWindow extraPopup;
    private AnchorPopupWindow insertPopup;
    private BrushView brushView;
    private HandWriteView handWriteView = null;
    private Paint brushIconPaint = null;
    /**
     * Built on the first erase-all click and then reused. dismissEraseDialog sets it to null, so
     * the next click builds a new dialog.
     */
    AlertDialog eraseDialog = null;
    /**
     * A mutable copy of the brush color icon, made in initViews. colorRect marks its middle area
     * from 27.1% to 73.1% of the width and 25% to 75% of the height.
     */
    private Bitmap colorIconBitmap = null;
    private Bitmap highlightBitmap = null;
    private Paint iconPaint = null;
    private Paint textPaint = null;
    /**
     * Current text size in dp, taken from the editor in setEditText or reset to defaultTextSize by
     * setDefaultMyEditTextSize.
     */
    private int currentTextSize = defaultTextSize;
    /**
     * Bullet index at the caret when the symbol popup was opened: 0 is none and 1 to 4 are circle,
     * diamond, square and triangle, as in symbolToIndex. onSymbolChanged acts only when the chosen
     * position differs from this value.
     */
    private int currentSymbolIndex = -1;
    /**
     * Ratio between the editor's real text size and the labels in the size chooser. Sizes are
     * written as round(size * textScale) and read back as round(editorSize / textScale). 0 means
     * not yet set; updateLayerVisibility fills it from a textbox in that case.
     */
    private float textScale;
    /**
     * Mode values used in the switches: 0 keyboard text, 1 insert/object group, 2 brush, 3
     * handwriting, 10 brush with the eraser on. 11 and 12 show the textbox and shape groups in
     * switchToolPanel and updateLayerVisibility.
     */
    private int toolMode = 0;
    private MyEditText editText = null;
    private MyEditText textboxEditText = null;
    private Context context;
    /**
     * Set by the top-row clicks. It only decides which event names and codes (handwriting or text)
     * are reported for the formatting buttons and choosers.
     */
    private boolean handWriteMode;
    /**
     * Set by a text_highlight click. When colorPopup is dismissed, the chosen highlight is applied
     * to the saved selection only while this flag is true, and the flag is cleared there.
     */
    private boolean highlightPending = false;
    /**
     * Selection captured on each click before the soft keyboard is hidden. The popup callbacks
     * later apply colors, sizes and typefaces to this range, not to the live selection. -1 means
     * no saved range.
     */
    private int selStartSaved = -1;
    private int selEndSaved = -1;
    /**
     * Set by a text_symbol click and cleared once a different symbol has been applied. It gates
     * onSymbolChanged, so a symbol click that did not come from that button does nothing to the
     * text.
     */
    private boolean symbolPending = false;
    private int todoPosition = -1;
    /**
     * Works like symbolPending for alignment: set by a text_align click and consumed by the first
     * onAlignChanged, which uses alignSelStart and alignSelEnd as its range.
     */
    private boolean alignPending = false;
    private int pendingIndex = -1;
    private int alignSelStart = -1;
    private int alignSelEnd = -1;
    /**
     * Integer.MIN_VALUE marks that no highlight color has been chosen yet. Until one has, the
     * colorPopup dismiss listener skips its whole body, including the reset of the saved
     * selection.
     */
    private int pendingHighlightColor = Integer.MIN_VALUE;
    /**
     * Indexed by bullet index 0 to 4, in the same order as symbolFromIndex and symbolToIndex;
     * index 0 is the "no symbol" icon.
     */
    private final Integer[] symbolIcons = {
            R.drawable.edit_text_symbol_none_expand,
            R.drawable.edit_text_symbol_circle_expand,
            R.drawable.edit_text_symbol_diamond_expand,
            R.drawable.edit_text_symbol_square_expand,
            R.drawable.edit_text_symbol_triangle_expand,
    };
    private SymbolChooserView symbolChooser;
    /**
     * Indexed by the align position 0 to 2: left, center, right. updateFromEditor maps an unknown
     * alignment (-1) to index 0.
     */
    private final Integer[] alignIcons = {
            R.drawable.edit_text_align_left,
            R.drawable.edit_text_align_center,
            R.drawable.edit_text_align_right,
    };
    private TextAlignChooser alignChooser;
    private TextInsertChooser insertChooser;
    private ObjectLayout objectLayout;
    private RectF colorRect = new RectF();
    /**
     * After initViews, outWidth and outHeight hold the note_edit_size drawable's scaled size. Both
     * icon builders use them as the canvas size.
     */
    private BitmapFactory.Options boundsOptions;
    /**
     * Each label is parsed with Integer.valueOf in updateFromEditor and indexed by the size
     * chooser's position, so every entry must be a plain integer string.
     */
    private String[] textSizeLabels;
    private com.google.analytics.tracking.android.EasyTracker tracker;
    /**
     * Password state seen by the previous showMoreMenu call. When it changes, extraPopup is
     * dropped so that it is rebuilt.
     */
    private boolean cachedEncrypted = false;

    /**
     * The listener receives the ids of actions handled outside this view. onClick calls it without
     * a null check for most ids, so it must be set before any button is pressed.
     */
    public void setOnItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    /**
     * Optional. When it is set, onClick passes it every clicked id before doing anything else.
     */
    public void setOnToolViewClickListener(ToolViewClickListener l) {
        toolViewClickListener = l;
    }

    public EditorToolView(Context context) {
        this(context, null);
    }

    public EditorToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews runs before this.context is assigned, so it relies only on getContext() and
     * getResources(); methods that use the context field are safe only after construction.
     */
    public EditorToolView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        colSize = 2;
        textScale = 0; // 0 for uninitialized.
        initViews();
        this.context = context;
        this.tracker = com.google.analytics.tracking.android.EasyTracker.getInstance(context);
    }

    /**
     * Inflates the tool bar layout directly into this view (attach is true) and wires each button
     * to onClick. It then builds the shared paints and the measured icon bounds, and ends in tool
     * mode 0.
     */
    private void initViews() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.topbar_editor, this, true);
        textSizeLabels = getResources().getStringArray(R.array.text_size);
        // With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight and
        // allocates no pixels. inScaled makes those sizes density-scaled. The flag is cleared
        // again so the options object could decode real bitmaps later.
        boundsOptions = new BitmapFactory.Options();
        boundsOptions.inScaled = true;
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(),
                R.drawable.note_edit_size, boundsOptions);
        boundsOptions.inJustDecodeBounds = false;

        mainBarLayout = (ViewGroup) findViewById(R.id.tool_bar_layer_1);
        textKeyboardButton = (ImageView) findViewById(R.id.text_keyboard);
        textKeyboardButton.setOnClickListener(this);
        textHandwriteButton = (ImageView) findViewById(R.id.text_handwrite);
        textHandwriteButton.setOnClickListener(this);
        scrawlBrushButton = (ImageView) findViewById(R.id.scrawl_brush);
        scrawlBrushButton.setOnClickListener(this);
        insertButton = (ImageView) findViewById(R.id.insert);
        insertButton.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        undoButton = (ImageView) findViewById(R.id.undo);
        undoButton.setOnClickListener(this);
        // Undo and redo start disabled, and only updateUndoRedo enables them.
        undoButton.setEnabled(false);
        redoButton = (ImageView) findViewById(R.id.redo);
        redoButton.setOnClickListener(this);
        redoButton.setEnabled(false);
        moreButton = (ImageView) findViewById(R.id.more);
        moreButton.setOnClickListener(this);

        toolBarLayer3 = findViewById(R.id.tool_bar_layer_3);
        linkView1 = (TextView) findViewById(R.id.btn1);
        linkView1.setOnClickListener(this);
        linkView2 = (TextView) findViewById(R.id.btn2);
        linkView2.setOnClickListener(this);
        linkView3 = (TextView) findViewById(R.id.btn3);
        linkView3.setOnClickListener(this);
        linkView4 = (TextView) findViewById(R.id.btn4);
        linkView4.setOnClickListener(this);
        // Added in order btn1 to btn4, the order that bindTextTodo and the btn1 to btn4 cases rely
        // on.
        linkViews.add(linkView1);
        linkViews.add(linkView2);
        linkViews.add(linkView3);
        linkViews.add(linkView4);
        divider1 = findViewById(R.id.divider1);
        divider2 = findViewById(R.id.divider2);
        // Divider k separates link k from link k + 1, which is why bindTextTodo reads
        // dividerViews.get(i - 1).
        divider3 = findViewById(R.id.divider3);
        dividerViews.add(divider1);
        dividerViews.add(divider2);
        dividerViews.add(divider3);
        okButton = (ImageView) findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        textGroup = findViewById(R.id.text_group);

        textTodoButton = (ImageTextView) findViewById(R.id.text_todo);
        textTodoButton.setOnClickListener(this);
        textSizeButton = (ImageTextView) findViewById(R.id.text_size);
        textSizeButton.setOnClickListener(this);
        textColorButton = (ImageTextView) findViewById(R.id.text_color);
        textColorButton.setOnClickListener(this);
        textBoldButton = (ImageTextView) findViewById(R.id.text_bold);
        textBoldButton.setOnClickListener(this);
        textItalicButton = (ImageTextView) findViewById(R.id.text_italic);
        textItalicButton.setOnClickListener(this);
        textUnderlineButton = (ImageTextView) findViewById(R.id.text_underline);
        textUnderlineButton.setOnClickListener(this);
        textHighlightButton = (ImageTextView) findViewById(R.id.text_highlight);
        textHighlightButton.setOnClickListener(this);
        textSymbolButton = (ImageTextView) findViewById(R.id.text_symbol);
        textSymbolButton.setOnClickListener(this);
        textAlignButton = (ImageTextView) findViewById(R.id.text_align);
        textAlignButton.setOnClickListener(this);
        textInsertButton = (ImageTextView) findViewById(R.id.text_insert);
        textInsertButton.setOnClickListener(this);

        scrawlGroup = findViewById(R.id.scrawl_group);

        brushStyleButton = (ImageTextView) findViewById(R.id.brush_style);
        brushStyleButton.setOnClickListener(this);
        brushColorButton = (ImageTextView) findViewById(R.id.brush_color);
        brushColorButton.setOnClickListener(this);
        brushSizeButton = (ImageTextView) findViewById(R.id.brush_size);
        brushSizeButton.setOnClickListener(this);
        eraserSizeButton = (ImageTextView) findViewById(R.id.eraser_size);
        eraserSizeButton.setOnClickListener(this);
        eraserAllButton = (ImageTextView) findViewById(R.id.eraser_all);
        eraserAllButton.setOnClickListener(this);

        objectGroup = findViewById(R.id.object_group);
        insertTextboxButton = (ImageTextView) findViewById(R.id.insert_textbox);
        insertTextboxButton.setOnClickListener(this);
        insertImageButton = (ImageTextView) findViewById(R.id.insert_image);
        insertImageButton.setOnClickListener(this);
        insertCollageImageButton = (ImageTextView) findViewById(R.id.insert_collage_image);
        insertCollageImageButton.setOnClickListener(this);
        insertContactButton = (ImageTextView) findViewById(R.id.insert_contact);
        insertContactButton.setOnClickListener(this);
        insertClipArtButton = (ImageTextView) findViewById(R.id.insert_clip_art);
        insertClipArtButton.setOnClickListener(this);
        insertShapeButton = (ImageTextView) findViewById(R.id.insert_shape);
        insertShapeButton.setOnClickListener(this);
        insertClipboardButton = (ImageTextView)findViewById(R.id.insert_clipboard);
        insertClipboardButton.setOnClickListener(this);
        insertTimeButton = (ImageTextView) findViewById(R.id.insert_time);
        insertTimeButton.setOnClickListener(this);
        insertDateButton = (ImageTextView) findViewById(R.id.insert_date);
        insertDateButton.setOnClickListener(this);
        
        insertReminderButton = (ImageTextView) findViewById(R.id.insert_reminder);
        insertReminderButton.setOnClickListener(this);
        insertWeatherButton = (ImageTextView) findViewById(R.id.insert_weather);
        insertWeatherButton.setOnClickListener(this);
        insertLocationButton = (ImageTextView) findViewById(R.id.insert_location);
        insertLocationButton.setOnClickListener(this);
        insertMapButton = (ImageTextView) findViewById(R.id.insert_map);
        insertMapButton.setOnClickListener(this);

        textboxGroup = findViewById(R.id.textbox_group);

        textboxMoreButton = (ImageTextView) findViewById(R.id.textbox_more);
        textboxMoreButton.setOnClickListener(this);
        textboxColorButton = (ImageTextView) findViewById(R.id.textbox_color);
        textboxColorButton.setOnClickListener(this);
        textboxSizeButton = (ImageTextView) findViewById(R.id.textbox_size);
        textboxSizeButton.setOnClickListener(this);
        textboxBoldButton = (ImageTextView) findViewById(R.id.textbox_bold);
        textboxBoldButton.setOnClickListener(this);
        textboxItalicButton = (ImageTextView) findViewById(R.id.textbox_italic);
        textboxItalicButton.setOnClickListener(this);
        textboxUnderlineButton = (ImageTextView) findViewById(R.id.textbox_underline);
        textboxUnderlineButton.setOnClickListener(this);
        textboxBgButton = (ImageTextView) findViewById(R.id.textbox_bg);
        textboxBgButton.setOnClickListener(this);

        shapeGroup = findViewById(R.id.shape_group);

        shapeMoreButton = (ImageTextView) findViewById(R.id.shape_more);
        shapeMoreButton.setOnClickListener(this);
        shapeLineWidthButton = (ImageTextView) findViewById(R.id.shape_line_width);
        shapeLineWidthButton.setOnClickListener(this);
        shapeLineColorButton = (ImageTextView) findViewById(R.id.shape_line_color);
        shapeLineColorButton.setOnClickListener(this);
        shapeAreaColorButton = (ImageTextView) findViewById(R.id.shape_area_color);
        shapeAreaColorButton.setOnClickListener(this);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.textsizeview_item_press_color));

        brushIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushIconPaint.setColor(0xff9d9d9d);

        toolIndicator = (ImageView)findViewById(R.id.tool_bar_indicator);
        // decodeResource returns an immutable bitmap, so a mutable copy with the same config is
        // kept and the decoded original is recycled to free its pixels at once.
        Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.note_brush_color_normal);
        colorIconBitmap = tempBitmap.copy(tempBitmap.getConfig(), true);
        tempBitmap.recycle();
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // For a 100 x 80 icon the rectangle becomes (27.1, 20) to (73.1, 60), the middle area of
        // the icon.
        colorRect.set(colorIconBitmap.getWidth() * 0.271f,
                colorIconBitmap.getHeight() * 0.25f,
                colorIconBitmap.getWidth() * 0.731f,
                colorIconBitmap.getHeight() * 0.75f);
        // An empty ARGB_8888 bitmap of the highlight drawable's intrinsic size. The drawable is
        // loaded twice, once for each dimension.
        highlightBitmap = Bitmap.createBitmap(this.getResources().getDrawable(R.drawable.edit_text_highlight_normal).getIntrinsicWidth(), this.getResources().getDrawable(R.drawable.edit_text_highlight_normal).getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        // Runs last because resetToolStateIcons touches buttons that must already be found above.
        resetToolState();
    }

    /**
     * Returns to keyboard-text mode and syncs the selected states of the top buttons with it.
     */
    private void resetToolState() {
        toolMode = 0;
        resetToolStateIcons();
    }

    private ImageView toolIndicator;

    /**
     * Draws a filled circle on a transparent canvas sized like note_edit_size. The circle is
     * centred horizontally at y = varHeight * outHeight / 75 (integer division) with radius width
     * / varSize. For example, with outWidth 60, outHeight 75, varHeight 30, varSize 2 and width
     * 10, the circle sits at (30, 30) with radius 5. It returns null when the width is 0 or less,
     * and it changes the color of the shared brushIconPaint.
     */
    private Bitmap createBrushIcon(float width, int sColor) {
        if (brushIconPaint == null || width <= 0)
            return null;
        else
            brushIconPaint.setColor(sColor);

        Bitmap result = Bitmap.createBitmap(boundsOptions.outWidth,
                boundsOptions.outHeight, Bitmap.Config.ARGB_8888);
        Canvas bitmapCanvas = new Canvas(result);
        int varHeight = getResources().getInteger(R.integer.brush_size_icon_height);
        int varSize = getResources().getInteger(R.integer.brush_size_icon_size);
        bitmapCanvas.drawCircle(boundsOptions.outWidth / 2, varHeight * boundsOptions.outHeight / 75, width / varSize, brushIconPaint);
        return result;
    }

    /**
     * Renders the size number right-aligned at 30 px in the top bar color. Below API 21 the right
     * edge is at outWidth / 2 + 3 and the baseline at two thirds of the height minus an offset;
     * from API 21 on they are at outWidth and outHeight minus the offset. With outWidth 60, older
     * devices end the text at x = 33.
     */
    private Bitmap createTextSizeIcon(int size) {
        textPaint.setTextSize(30);
        textPaint.setColor(getResources().getColor(R.color.top_bar_bg_color));
        textPaint.setTextAlign(Paint.Align.RIGHT);
        Bitmap result = Bitmap.createBitmap(boundsOptions.outWidth,
                boundsOptions.outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        String szText = String.valueOf(size);
        if (Build.VERSION.SDK_INT < 21)
            canvas.drawText(szText, boundsOptions.outWidth / 2 + 3, boundsOptions.outHeight / 3
                    * 2.0f - getResources().getDimensionPixelOffset(R.dimen.textsize_view_textoffset),
                    textPaint);
        else
            canvas.drawText(szText, boundsOptions.outWidth, boundsOptions.outHeight
                    - getResources().getDimensionPixelOffset(R.dimen.textsize_view_textoffset),
                    textPaint);
        return result;
    }

    /**
     * Enables or disables only the two text-tool buttons (keyboard and handwriting). The other
     * tools keep their state.
     */
    public void setEditTextEnable(boolean isEnable) {
        textKeyboardButton.setEnabled(isEnable);
        textHandwriteButton.setEnabled(isEnable);
    }

    /**
     * Maps a pen type to its expanded button icon: 1 marker, 2 pen, 3 pencil. Any other value, 0
     * included, gives the brush icon.
     */
    private int penTypeDrawable(int penType) {
        switch (penType) {
            case 1:
                return R.drawable.note_tool_marker_expand;
            case 3:
                return R.drawable.note_tool_pencil_expand;
            case 2:
                return R.drawable.note_tool_pen_expand;
            default:
                return R.drawable.note_tool_brush_expand;
        }
    }

    /**
     * The parameters come in the order redo, undo. Erase-all is also re-enabled here from
     * brushView.isBlank(), so setBrushView must have run first.
     */
    public void updateUndoRedo(boolean enableRedo, boolean enableUndo) {
        if (enableRedo)
            redoButton.setEnabled(true);
        else
            redoButton.setEnabled(false);

        if (enableUndo)
            undoButton.setEnabled(true);
        else
            undoButton.setEnabled(false);
        if (brushView.isBlank()) {
            eraserAllButton.setEnabled(false);
        } else {
            eraserAllButton.setEnabled(true);
        }
    }

    /**
     * Keeps erase-all disabled while the brush canvas is blank, so the confirm dialog never opens
     * for an empty drawing.
     */
    public void updateEraseAllState() {
        if (eraserAllButton != null) {
            eraserAllButton.setEnabled(!brushView.isBlank());
        }
    }

    /**
     * Syncs the brush size, color and style icons with the view's current state. The width is cut
     * to an int before the size icon is drawn, so 7.8 is drawn as 7.
     */
    public void setBrushView(BrushView brushView) {
        this.brushView = brushView;
        if (eraserAllButton != null) {
            eraserAllButton.setEnabled(this.brushView.isBlank() != true);
        }
        brushSizeButton.setImageBitmap(createBrushIcon(
                (int) this.brushView.getBrushWidth(), this.brushView.getColor()));
        brushColorButton.setImageColor(this.brushView.getColor());
        brushStyleButton.setImageResource(penTypeDrawable(this.brushView.getPenType()));
    }

    /**
     * Only the text color icon follows the handwriting paint color. Size and typeface are not read
     * here.
     */
    public void setHandWriteView(HandWriteView handWriteView) {
        this.handWriteView  = handWriteView;
        textColorButton.setImageColor(this.handWriteView.getPaintColor());
    }
    
    /**
     * Registers this view for selection changes and converts the editor's pixel size to dp for the
     * size icon, for example 40 px at density 2.0 gives 20. The highlight icon starts transparent,
     * meaning no background color.
     */
    public void setEditText(MyEditText editText) {
        this.editText  = editText;
        editText.addSelectionListener(this);
        textHighlightButton.setImageColor(Color.TRANSPARENT);

        currentTextSize = CommonUtils.pxToDp(context, this.editText.getCurrentTextSize());
        textSizeButton.setImageBitmap(createTextSizeIcon(currentTextSize));
    }
    
    /**
     * The textbox editor is also listened to, so updateFromEditor refreshes the textbox buttons
     * while it is set. clearTextboxEditText must be passed the same editor to unregister it.
     */
    public void setTextboxEditText(MyEditText editText) {
        this.textboxEditText = editText;
        editText.addSelectionListener(this);
    }

    public void clearTextboxEditText(MyEditText editText) {
        textboxEditText = null;
        editText.removeSelectionListener(this);
    }

    /**
     * Fixes the scale between the chooser labels and real sizes. For example, a size of 30 gives
     * textScale 1.5, and the icon shows 20. The size argument is not stored as currentTextSize;
     * that field is reset to the default instead.
     */
    public void setDefaultMyEditTextSize(int size) {
        currentTextSize = defaultTextSize;
        textScale  = (float)size / defaultTextSize;
        textSizeButton.setImageBitmap(createTextSizeIcon(defaultTextSize));
    }
    
    public void setObjectLayout(ObjectLayout objectLayout) {
        this.objectLayout = objectLayout;
    }

    /**
     * Hides objectGroup first in every case, then clears the selected state and the group of the
     * mode being left, and finally selects and shows the target mode's button and group. Modes 2
     * and 10 share scrawlGroup, and modes 1, 11 and 12 share the insert button. An unknown target
     * changes no group and only moves the indicator to the keyboard button.
     */
    private void switchToolPanel(int from, int to) {
        objectGroup.setVisibility(View.GONE);
        switch (from) {
            case 0:
                textKeyboardButton.setSelected(false);
                textGroup.setVisibility(View.GONE);
                break;
            case 10:
                eraserSizeButton.setSelected(false);
                scrawlGroup.setVisibility(View.GONE);
                break;
            case 2:
                scrawlBrushButton.setSelected(false);
                scrawlGroup.setVisibility(View.GONE);
                break;
            case 3:
                textHandwriteButton.setSelected(false);
                textGroup.setVisibility(View.GONE);
                break;
            case 1:
                insertButton.setSelected(false);
                objectGroup.setVisibility(View.GONE);
                break;
            case 11:
                insertButton.setSelected(false);
                textboxGroup.setVisibility(View.GONE);
                break;
            case 12:
                insertButton.setSelected(false);
                shapeGroup.setVisibility(View.GONE);
                break;
        }
        View ref = null;
        switch (to) {
            case 0:
                textKeyboardButton.setSelected(true);
                textGroup.setVisibility(View.VISIBLE);
                ref = findViewById(R.id.text_keyboard);
                break;
            case 1:
                insertButton.setSelected(true);
                objectGroup.setVisibility(View.VISIBLE);
                ref = findViewById(R.id.insert);
                break;
            case 2:
                scrawlBrushButton.setSelected(true);
                scrawlGroup.setVisibility(View.VISIBLE);
                ref = findViewById(R.id.scrawl_brush);
                break;
            case 3:
                textHandwriteButton.setSelected(true);
                textGroup.setVisibility(View.VISIBLE);
                ref = findViewById(R.id.text_handwrite);
                break;
            // The eraser belongs to the brush tool, so the indicator stays under the brush button
            // while the eraser is active.
            case 10:
                eraserSizeButton.setSelected(true);
                scrawlGroup.setVisibility(View.VISIBLE);
                ref = findViewById(R.id.scrawl_brush);
                break;
            case 11:
                insertButton.setSelected(true);
                textboxGroup.setVisibility(View.VISIBLE);
                ref = findViewById(R.id.insert);
                break;
            case 12:
                insertButton.setSelected(true);
                shapeGroup.setVisibility(View.VISIBLE);
                ref = findViewById(R.id.insert);
                break;
            default:
                ref = findViewById(R.id.text_keyboard);
                break;
        }
        updateIndicator(ref);
    }

    /**
     * Sets the top-bar selected states from toolMode alone. In mode 3 the bold button is selected
     * only when the handwriting paint width equals 24, and that case needs handWriteView to be
     * set. Modes 11 and 12 change nothing.
     */
    private void resetToolStateIcons() {
        switch (toolMode) {
            case 0:
                textBoldButton.setSelected(false);
                textKeyboardButton.setSelected(true);
                textHandwriteButton.setSelected(false);
                brushStyleButton.setSelected(false);
                eraserSizeButton.setSelected(false);
                insertButton.setSelected(false);
                break;
            case 1:
                textKeyboardButton.setSelected(false);
                textHandwriteButton.setSelected(false);
                brushStyleButton.setSelected(false);
                eraserSizeButton.setSelected(false);
                insertButton.setSelected(true);
                break;
            case 2:
                textKeyboardButton.setSelected(false);
                textHandwriteButton.setSelected(false);
                scrawlBrushButton.setSelected(true);
                eraserSizeButton.setSelected(false);
                insertButton.setSelected(false);
                break;
            case 3:
                textBoldButton.setSelected(handWriteView.getPaintWidth() == 24);
                textKeyboardButton.setSelected(false);
                textHandwriteButton.setSelected(true);
                brushStyleButton.setSelected(false);
                eraserSizeButton.setSelected(false);
                insertButton.setSelected(false);
                break;
            case 10:
                textKeyboardButton.setSelected(false);
                textHandwriteButton.setSelected(false);
                scrawlBrushButton.setSelected(true);
                eraserSizeButton.setSelected(true);
                insertButton.setSelected(false);
                break;
            default:
                break;
        }
    }

    /**
     * Order matters: the optional tool listener is told first, the indicator moves (only top-row
     * ids affect it), and the editor selection is saved before the soft keyboard is hidden. The
     * switch below then routes the id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (toolViewClickListener != null) {
            toolViewClickListener.onToolViewClick(id);
        }
        updateIndicator(view);
        // Saved before hideSoftInput, so later popup callbacks style the range the user had
        // selected even if hiding the keyboard changes focus.
        if (editText != null){
           selStartSaved = editText.getSelectionStart();
           selEndSaved = editText.getSelectionEnd();
        }
        CommonUtils.hideSoftInput(context, editText);
        switch (id) {
            case R.id.scrawl_brush:
                handWriteMode = false;
                if (brushView != null && brushView.getEraserEnable()) {
                    brushView.setEarser(false);
                }
                setBrushToolsSelectState(id);
                itemClickListener.onItemClick(id, 0);
                break;
            case R.id.text_keyboard:
                handWriteMode = false;
                itemClickListener.onItemClick(id, 0);
                break;
            case R.id.text_handwrite:
                handWriteMode = true;
                itemClickListener.onItemClick(id, 0);
                break;
            // insert and save clear handWriteMode and then fall through to the undo/redo case, so
            // all four ids are forwarded with flag 0.
            case R.id.insert:
            case R.id.save:
            	handWriteMode = false;
            case R.id.redo:
            case R.id.undo:
                itemClickListener.onItemClick(id, 0);
                break;
            case R.id.ok:
                showMainBar();
                break;
            case R.id.more:
                showMoreMenu(view);
                break;
            // Each link scrolls the bound text view to the start of the range at the same index.
            // bindTextTodo must have set targetView and textRanges, and showMainBar clears them
            // again.
            case R.id.btn1:
                targetView.scrollToOffset(textRanges.get(0).start);
                break;
            case R.id.btn2:
                targetView.scrollToOffset(textRanges.get(1).start);
                break;
            case R.id.btn3:
                targetView.scrollToOffset(textRanges.get(2).start);
                break;
            case R.id.btn4:
                targetView.scrollToOffset(textRanges.get(3).start);
                break;
            // Object-insert buttons are forwarded with -1 as the layerVisibility argument, unlike
            // the 0 used by the top-row buttons.
            case R.id.insert_textbox:
            case R.id.insert_image:
            case R.id.insert_collage_image:
            case R.id.insert_contact:
            case R.id.insert_clip_art:
            case R.id.insert_shape:
            case R.id.insert_clipboard:
            case R.id.insert_time:
            case R.id.insert_date:
            case R.id.insert_reminder:
            case R.id.insert_weather:
            case R.id.insert_location:
            case R.id.insert_map:
                itemClickListener.onItemClick(id, -1);
                break;

            case R.id.textbox_bg:
                itemClickListener.onItemClick(id, 0);
                break;

            case R.id.brush_style:
                setBrushToolsSelectState(id);
                showBrushStylePopup();
                break;
            // Opening the size popup also switches the eraser off. The click is forwarded as
            // scrawl_brush, so the host treats it as picking the brush tool.
            case R.id.brush_size:
                showBrushSizePopup();
                if (brushView != null){
                    brushView.setEarser(false);
                    setBrushToolsSelectState(id);
                }
                itemClickListener.onItemClick(R.id.scrawl_brush, 0);
                break;
            case R.id.brush_color:
                // The picker opens before the eraser check, and the eraser is switched off only if
                // it was on, so a plain color change leaves the button selection as it was.
                showColorPicker(view, 32);
                if (brushView != null) {
                    if(brushView.getEraserEnable())
                    {
                        brushView.setEarser(false);
                        setBrushToolsSelectState(id);
                    }
                }
                itemClickListener.onItemClick(R.id.scrawl_brush, 0);
                break;
            // The first click turns the eraser on and forwards a brush selection. A click while
            // the button is already selected opens the eraser-size popup instead.
            case R.id.eraser_size:
                if (view.isSelected()) {
                    showEraserSizePopup();
                } else {
                    if (brushView != null) {
                        if(!brushView.getEraserEnable()){
                            brushView.setEarser(true);
                            setBrushToolsSelectState(id);
                        }
                    }
                    itemClickListener.onItemClick(R.id.scrawl_brush, 0);
                }
                break;
            case R.id.eraser_all:
                // Built once and kept; choosing OK clears the drawing through
                // brushView.clear(true), while cancel just closes the dialog.
                if (eraseDialog == null) {
                    eraseDialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.fih_notepad_edit_clear_scrawl_title)
                            .setMessage(R.string.fih_notepad_edit_clear_scrawl_notice)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (brushView != null) {
                                        brushView.clear(true);
                                    }
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();
                }
                eraseDialog.show();
                break;

            // Leaves the shape row and returns to the object-insert row without changing toolMode.
            case R.id.shape_more:
                shapeGroup.setVisibility(View.GONE);
                objectGroup.setVisibility(View.VISIBLE);
                break;

            case R.id.shape_line_width:
                showShapeWidthPopup();
                break;

            case R.id.shape_line_color:
            case R.id.shape_area_color:
                showColorPicker(view, 32);
                break;

            // Reports the event, then inserts a checkbox only at a collapsed caret (start equals
            // end and neither is -1); a ranged selection inserts nothing. The editor text is cast
            // to SpannableStringBuilder and the context to NoteViewEditorActivity.
            case R.id.text_todo:
                if (handWriteMode){
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"handwriting_todo_btn", "handwriting_todo_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4250, "handwriting_todo_btn");
                }else{
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"text_todo_btn", "text_todo_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4233, "text_todo_btn");
                }
                if(editText != null){
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    if (start == end && start != -1 && end != -1) {
                        todoPosition = start;
                        CheckBoxClickableSpan.insertCheckBox((NoteViewEditorActivity) context,
                                (SpannableStringBuilder) editText.getText(), todoPosition);
                    }
                }
                break;
            // Reports the event and opens the shared picker with style 32. The color is applied
            // later by the picker callback, which checks the popup's anchor id to tell the main
            // text from a textbox.
            case R.id.text_color:
            case R.id.textbox_color:
                if (handWriteMode){
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"handwriting_color_btn", "handwriting_color_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4251, "handwriting_color_btn");
                }else{
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"text_color_btn", "text_color_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4234, "text_color_btn");
                }
                showColorPicker(view, 32);
                break;
            // The same chooser serves both size buttons; showTextSizePopup preselects from the
            // main editor or from the current textbox, depending on the anchor.
            case R.id.text_size:
            case R.id.textbox_size:
                if (handWriteMode){
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"handwriting_size_btn", "handwriting_size_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4252, "handwriting_size_btn");
                }else{
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"text_size_btn", "text_size_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4235, "text_size_btn");
                }
                showTextSizePopup(view);
                break;
            case R.id.text_bold:
            case R.id.textbox_bold:
                if (handWriteMode){
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"handwriting_bold_btn", "handwriting_bold_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4253, "handwriting_bold_btn");
                }else{
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"text_bold_btn", "text_bold_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4236, "text_bold_btn");
                }
                setTextBold(view);
                break;
            case R.id.text_italic:
            case R.id.textbox_italic:
                if (handWriteMode){
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"handwriting_italic_btn", "handwriting_italic_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4254, "handwriting_italic_btn");
                }else{
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"text_italic_btn", "text_italic_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4237, "text_italic_btn");
                }
                setTextItalic(view);
                break;
            case R.id.text_underline:
            case R.id.textbox_underline:
                if (handWriteMode){
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"handwriting_underline_btn", "handwriting_underline_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4255, "handwriting_underline_btn");
                }else{
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"text_underline_btn", "text_underline_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4238, "text_underline_btn");
                }
                setTextUnderline(view);
                break;
            // Marks the highlight as pending and opens the picker with style 16. The chosen color
            // is written to the saved range only when the popup is dismissed.
            case R.id.text_highlight:
                if (handWriteMode){
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"handwriting_background_btn", "handwriting_background_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4256, "handwriting_background_btn");
                }else{
                    StatsReporter.trackEvent((NoteViewEditorActivity) context,"text_background_btn", "text_background_btn", 1);
                    StatsReporter.onDataEvent((NoteViewEditorActivity) context,437, 4239, "text_background_btn");
                }
                highlightPending = true;
                showColorPicker(view, 16);
                break;
            // symbolPending is set before the selection is checked, so it can stay true after an
            // invalid selection breaks out. For a range, the bullet position is the selection
            // start. symbolChooser exists only after showSymbolPicker has run, so the current
            // bullet is marked after showing.
            case R.id.text_symbol:
                symbolPending = true;
                if (editText != null){
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    if (start > end || start <= -1 || end <= -1)
                        break;
                    todoPosition = start;
                    showSymbolPicker(view);

                    if (editText != null) {
                        currentSymbolIndex = symbolToIndex(editText.getBulletTypeAtOrNone(todoPosition));
                        symbolChooser.setSelected(currentSymbolIndex);
                    }
                }
                break;
            // The range is stored so that onAlignChanged can apply alignment to every paragraph it
            // covers. alignChooser is created inside showAlignPicker, so setSelected must follow
            // it.
            case R.id.text_align:
                alignPending = true;
                if (editText != null){
                    int start = editText.getSelectionStart();
                    int end = editText.getSelectionEnd();
                    if (start > end || start <= -1 || end <= -1)
                        break;
                    alignSelStart = start;
                    alignSelEnd = end;
                    showAlignPicker(view);
                    if (editText != null) {
                        alignChooser.setSelected(alignmentToIndex(
                                editText.getAlignmentAt(alignSelStart)));
                    }
                }
                break;
            case R.id.text_insert:
                showInsertPicker(view);
                break;
            // Returns to the object row and makes the current textbox leave edit mode, so its
            // keyboard editing ends together with its format row.
            case R.id.textbox_more:
                textboxGroup.setVisibility(View.GONE);
                objectGroup.setVisibility(View.VISIBLE);
                NoteObjectView object = objectLayout.getCurrentObject();
                if (object instanceof TextBox) {
                    ((TextBox) object).leaveEditMode();
                }
                break;
        }
    }

    /**
     * Keeps the two brush-row buttons mutually exclusive and the BrushView eraser flag in step
     * with them. It dereferences brushView for both branches, so the brush view must be bound; any
     * other id is ignored.
     */
    private void setBrushToolsSelectState(int id){
    	switch (id){
            default:
                break;
            case R.id.eraser_size:
                eraserSizeButton.setSelected(true);
                brushStyleButton.setSelected(false);
                brushView.setEarser(true);
                break;
            case R.id.scrawl_brush:
            case R.id.brush_style:
            case R.id.brush_size:
            case R.id.brush_color:
                eraserSizeButton.setSelected(false);
                brushStyleButton.setSelected(true);
                brushView.setEarser(false);
                break;
    	}
    }

    PopupMenu moreMenu;

    /**
     * Builds a new PopupMenu on each call. Only one of the encrypt and cancel-encrypt items stays,
     * chosen from the activity's password state. Each remaining item is forwarded as a different
     * R.id with flag 0, and returning false leaves the event unconsumed.
     */
    private void showMoreMenu(View anchorView) {
        moreMenu = new PopupMenu(context, anchorView);
        boolean isEncrypted = ((NoteViewEditorActivity)context).hasPassword();
        if (isEncrypted != cachedEncrypted) {
            extraPopup = null;
            cachedEncrypted = isEncrypted;
        }
        moreMenu.inflate(R.menu.menu_more_editor);
        Menu menu = moreMenu.getMenu();
        if (cachedEncrypted)
            menu.removeItem(R.id.menu_more_edit_encrypt);
        else
            menu.removeItem(R.id.menu_more_edit_cancel_encrypt);

        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.menu_more_edit_share:
                    itemClickListener.onItemClick(R.id.share, 0);
                    break;
                case R.id.menu_more_edit_rename:
                    itemClickListener.onItemClick(R.id.rename, 0);
                    break;
                case R.id.menu_more_edit_delete_page:
                    itemClickListener.onItemClick(R.id.delete_page, 0);
                    break;
                case R.id.menu_more_edit_background:
                    itemClickListener.onItemClick(R.id.setbg, 0);
                    break;
                case R.id.menu_more_edit_export:
                    itemClickListener.onItemClick(R.id.export, 0);
                    break;
                case R.id.note_edit_print:
                    itemClickListener.onItemClick(R.id.note_edit_print, 0);
                    break;
                case R.id.menu_more_edit_encrypt:
                    itemClickListener.onItemClick(R.id.note_edit_encrypt, 0);
                    break;
                case R.id.menu_more_edit_cancel_encrypt:
                    itemClickListener.onItemClick(R.id.note_edit_cancel_encrypt, 0);
                    break;
                default:
                }
                return false;
            }
        });
        moreMenu.show();
    }

    /**
     * The picker and popup are built once, with the first call's style; later calls only change
     * the style. onColorChosen applies the color and closes the popup, while onColorClick applies
     * it and keeps the popup open. Both callbacks branch on the id of colorPopup.getAnchor(), so
     * one picker can serve seven buttons.
     */
    private void showColorPicker(View anchor, int style) {
        if (colorPopup == null) {
            final ColorPickerView colorPicker = new ColorPickerView(getContext(), null, style);
            colorPicker.setItemClick(new ColorPickerView.OnColorChosenListener() {

                @Override
                public void onColorChosen(int position, int color) {
                    switch (colorPopup.getAnchor().getId()) {
                    case R.id.text_color:
                        if(handWriteView != null) {
                            handWriteView.setPaintColor(color);
                        }
                        // setColor sets the color for new typing, and setForegroundColor recolors
                        // the saved range. The text is refreshed only when that call reports a
                        // change.
                        editText.setColor(color);
                        if (editText.setForegroundColor(selStartSaved,
                                selEndSaved, color)) {
                            ((NoteViewEditorActivity) context).refreshText(false);
                        }
                        textColorButton.setImageColor(color);
                        break;
                    // The background color is set for new typing right away, and the saved range
                    // is colored later by the dismiss listener through pendingHighlightColor.
                    case R.id.text_highlight:
                        editText.setTextBackgroundColor(color);
                        textHighlightButton.setImageColor(color);
                        pendingHighlightColor = color;
                        break;
                    // The size icon is redrawn as well, because createBrushIcon paints the circle
                    // in the brush color.
                    case R.id.brush_color:
                        if (brushView != null) {
                            brushView.setColor(color);
                            brushSizeButton.setImageBitmap(createBrushIcon(
                                    brushView.getBrushWidth(), color));
                        }
                        brushColorButton.setImageColor(color);
                        break;
                    // The color goes to the textbox's own selection first and then becomes its
                    // default for new text, so the main editor's saved range is not involved.
                    case R.id.textbox_color: {
                        NoteObjectView object = objectLayout.getCurrentObject();
                        if (object instanceof TextBox) {
                            TextBox textbox = (TextBox) object;
                            textbox.applyColorRange(textbox.getSelectionStart(),
                                    textbox.getSelectionEnd(), color);
                            textboxColorButton.setImageColor(color);
                            textbox.setTextColor(color);
                        }
                    }
                        break;
                    // The width icon is redrawn in the new stroke color so that both shape icons
                    // show the same color.
                    case R.id.shape_line_color: {
                        NoteObjectView object = objectLayout.getCurrentObject();
                        if (object instanceof ShapeComponent) {
                            shapeLineColorButton.setImageColor(color);
                            ShapeComponent shape = (ShapeComponent) object;
                            shape.setShapeStrokeColor(color);
                            shapeLineWidthButton.setImageBitmap(createBrushIcon(
                                    shape.getStrokeWidth(), color));
                        }
                    }
                        break;
                    case R.id.shape_area_color: {
                        NoteObjectView object = objectLayout.getCurrentObject();
                        if (object instanceof ShapeComponent) {
                            shapeAreaColorButton.setImageColor(color);
                            ShapeComponent shape = (ShapeComponent) object;
                            shape.setShapeFillColor(color);
                        }
                    }
                        break;
                    }
                    dismissPopup(colorPopup);
                }
            });
            colorPicker.setColor(new ColorPickerView.OnColorClickListener() {

                @Override
                public void onColorClick(int color) {
                    // Mirrors onColorChosen for a color tap that does not close the popup. Each
                    // branch must stay in step with the one above, or a tap and a pick would
                    // differ.
                    switch (colorPopup.getAnchor().getId()) {
                    case R.id.text_color:
                        if(handWriteView != null) {
                            handWriteView.setPaintColor(color);
                        }
                        editText.setColor(color);
                        if (editText.setForegroundColor(selStartSaved,
                                selEndSaved, color)) {
                            ((NoteViewEditorActivity) context).refreshText(false);
                        }
                        textColorButton.setImageColor(color);
                        break;
                    case R.id.text_highlight:
                        editText.setTextBackgroundColor(color);
                        textHighlightButton.setImageColor(color);
                        pendingHighlightColor = color;
                        break;
                    case R.id.brush_color:
                        if (brushView != null) {
                            brushView.setColor(color);
                            brushSizeButton.setImageBitmap(createBrushIcon(
                                    brushView.getBrushWidth(), color));
                        }
                        brushColorButton.setImageColor(color);
                        break;
                    case R.id.textbox_color: {
                        textboxColorButton.setImageColor(color);
                        NoteObjectView object = objectLayout.getCurrentObject();
                        if (object instanceof TextBox) {
                            TextBox textbox = (TextBox) object;
                            textbox.applyColorRange(textbox.getSelectionStart(),
                                    textbox.getSelectionEnd(), color);
                            textbox.setTextColor(color);
                            textboxColorButton.setImageColor(color);
                        }
                    }
                        break;
                    case R.id.shape_line_color: {
                        NoteObjectView object = objectLayout.getCurrentObject();
                        if (object instanceof ShapeComponent) {
                            shapeLineColorButton.setImageColor(color);
                            ShapeComponent shape = (ShapeComponent) object;
                            shape.setShapeStrokeColor(color);
                            shapeLineWidthButton.setImageBitmap(createBrushIcon(
                                    shape.getStrokeWidth(), color));
                        }
                    }
                        break;
                    case R.id.shape_area_color: {
                        NoteObjectView object = objectLayout.getCurrentObject();
                        if (object instanceof ShapeComponent) {
                            shapeAreaColorButton.setImageColor(color);
                            ShapeComponent shape = (ShapeComponent) object;
                            shape.setShapeFillColor(color);
                        }
                    }
                        break;
                    }
                }
            });
            colorPopup = new AnchorPopupWindow(colorPicker, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Applies the pending highlight once per highlight session, then forgets the saved
            // selection. The body runs only after some highlight color has been chosen.
            colorPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                
                @Override
                public void onDismiss() {
                    if (pendingHighlightColor != Integer.MIN_VALUE) {
                        if (editText != null && highlightPending){
                            highlightPending = false;
                            if (editText.setBackgroundColor(selStartSaved, selEndSaved,
                                    pendingHighlightColor)){
                                ((NoteViewEditorActivity)context).refreshText(false);
                            }
                        }
                        selStartSaved = -1;
                        selEndSaved = -1;
                    }
                }
            });
            colorPopup.setAnimationStyle(R.anim.up_out);
        } else {
            ColorPickerView colorPicker = (ColorPickerView) colorPopup.getContentView();
            colorPicker.setStyle(style);
        }
        colorPopup.showAsDropDown(anchor);
    }

    /**
     * The chooser reads its selected style only when it is built, from brushView or 0 if none is
     * bound. The chosen index sets the pen type, selects the button icon and indexes the reporting
     * arrays, so it must stay in 0 to 3.
     */
    private void showBrushStylePopup() {
        if (brushStylePopup == null) {
            BrushStyleChooser chooser = new BrushStyleChooser(getContext());
            chooser.setOnChangeListener(new BrushStyleChooser.OnStyleChangeListener() {

                @Override
                public void onStyleChanged(int style) {
                    if (brushView != null) {
                        StatsReporter.trackEvent((NoteViewEditorActivity)context, penStyleNames[style], penStyleNames[style], 1);
                        StatsReporter.onDataEvent((NoteViewEditorActivity)context, 437, penStyleCodes[style], penStyleNames[style]);

                        brushView.setPenType(style);
                    }
                    brushStyleButton.setImageResource(penTypeDrawable(style));
                    dismissPopup(brushStylePopup);
                }
            });
            chooser.setSelectedStyle(brushView != null ? brushView.getPenType() : 0);
            brushStylePopup = new AnchorPopupWindow(chooser, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The horizontal offset comes from a dimension resource, so each screen configuration can
        // position the popup under the button.
        int xOff = getResources().getDimensionPixelOffset(R.dimen.popup_brushstyle_xoff);
        brushStylePopup.showAsDropDown(brushStyleButton, xOff, 0);
    }

    /**
     * The chooser counts in steps of 2 up to half the maximum size. Before each show, its progress
     * is set to half the current stroke width, so a stroke of 8 shows as progress 4.
     */
    private void showShapeWidthPopup() {
        if (shapeWidthPopup == null) {
            int maxSize = getResources().getDimensionPixelSize(R.dimen.shape_max_size);
            final CircleSizeChooser chooser = new CircleSizeChooser(getContext());
            chooser.setMaxAndUnit(maxSize / 2, 2);
            chooser.setPreviewVisible(false);
            chooser.setOnSizeChangeListener(new CircleSizeChooser.OnSizeChangeListener() {

                @Override
                public void onSizeChanged(int size) {
                    NoteObjectView object = objectLayout.getCurrentObject();
                    // Only while shown, so setting the shape's width before showing changes nothing.
                    if (object instanceof ShapeComponent && shapeWidthPopup.isShowing()) {
                        ((ShapeComponent) object).setShapeStrokeWidth(size);
                        shapeLineWidthButton.setImageBitmap(createBrushIcon(size,
                                ((ShapeComponent) object).getStrokeColor()));
                    }
                }
            });
            shapeWidthPopup = new AnchorPopupWindow(chooser, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        NoteObjectView object = objectLayout.getCurrentObject();
        if (object instanceof ShapeComponent) {
            ((CircleSizeChooser) shapeWidthPopup.getContentView()).setProgress(
                    (int) (((ShapeComponent) object).getStrokeWidth() / 2));
        }
        shapeWidthPopup.showAsDropDown(shapeLineWidthButton);
    }

    /**
     * The chooser's progress and summary text are read only when it is built; later shows keep
     * what the chooser last showed. Each change redraws the size icon, sets the brush width and
     * updates the summary.
     */
    private void showBrushSizePopup() {
        if (brushSizePopup == null) {
            int maxSize = getResources().getDimensionPixelSize(R.dimen.brush_max_size);
            final CircleSizeChooser chooser = new CircleSizeChooser(getContext());
            chooser.setMaxAndUnit(maxSize / 2, 2);
            chooser.setPreviewVisible(false);
            if (brushView != null) {
                chooser.setProgress((int) (brushView.getBrushWidth() / 2));
            }
            chooser.setOnSizeChangeListener(new CircleSizeChooser.OnSizeChangeListener() {

                @Override
                public void onSizeChanged(int size) {
                    brushSizeButton.setImageBitmap(createBrushIcon(size, brushView.getColor()));
                    if (brushView != null) {
                        brushView.setWidth(size);
                        chooser.setSumText(R.string.topbar_eraser_preview_sum, size);
                    }
                }
            });
            chooser.setSumText(R.string.topbar_eraser_preview_sum, (int) brushView.getBrushWidth());
            brushSizePopup = new AnchorPopupWindow(chooser, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        brushSizePopup.showAsDropDown(brushSizeButton);
    }

    /**
     * Works like the brush size chooser but with a gray preview color, and it sets the eraser
     * width instead of the brush width.
     */
    private void showEraserSizePopup() {
        if (eraserSizePopup == null) {
            int maxSize = getResources().getDimensionPixelSize(R.dimen.eraser_max_size);
            final CircleSizeChooser chooser = new CircleSizeChooser(
                    getContext(), getResources().getColor(
                            android.R.color.darker_gray));
            chooser.setMaxAndUnit(maxSize / 2, 2);
            chooser.setPreviewVisible(false);
            if (brushView != null) {
                chooser.setProgress((int) (brushView.getEraserWidth() / 2));
            }
            chooser.setOnSizeChangeListener(new CircleSizeChooser.OnSizeChangeListener() {

                @Override
                public void onSizeChanged(int size) {
                    if (brushView != null) {
                        brushView.setEarserWidth(size);
                        chooser.setSumText(R.string.topbar_eraser_preview_sum, size);
                    }
                }
            });
            chooser.setSumText(R.string.topbar_eraser_preview_sum, (int) brushView.getEraserWidth());
            eraserSizePopup = new AnchorPopupWindow(chooser, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        eraserSizePopup.showAsDropDown(eraserSizeButton);
    }

    /**
     * Chooser sizes are label sizes. On a pick, each target gets round(size * textScale); with
     * textScale 1.5, picking 20 writes 30 while the icon shows 20. Before showing, the current
     * size is divided back by the scale to preselect the label.
     */
    private void showTextSizePopup(View anchor) {
        int viewId = anchor.getId();
        
        if (textSizePopup == null) {
            TextSizeChooser chooser = new TextSizeChooser(getContext());
            chooser.setSizeChangeListener(new TextSizeChooser.OnSizeChangeListener() {

                @Override
                public void onSizeChanged(int size) {
                    switch (textSizePopup.getAnchor().getId()) {
                    case R.id.text_size:
                        if(handWriteView != null) {
                            // The handwriting view, the typing size and the saved range all get
                            // the same scaled size, so the three stay consistent.
                            handWriteView.setHWriteFontSize(Math.round(size * textScale));
                        }
                        if(editText != null)
                        {
                            editText.setCurrentTextSize(Math.round(size * textScale));
                            if (editText.setAbsoluteSize(selStartSaved, selEndSaved, Math
                                    .round(size * textScale))) {
                                ((NoteViewEditorActivity)context).refreshText(true);
                            }
                        }
                        textSizeButton.setImageBitmap(createTextSizeIcon(size));
                        break;
                    case R.id.textbox_size: {
                        NoteObjectView object = objectLayout.getCurrentObject();
                        if (object instanceof TextBox) {
                            TextBox textbox = (TextBox) object;
                            textbox.applySizeRange(textbox.getSelectionStart(),
                                    textbox.getSelectionEnd(), Math.round(size
                                            * textScale));
                            textboxSizeButton.setImageBitmap(createTextSizeIcon(size));
                            textbox.setTextSize(Math.round(size * textScale));
                        }
                    }
                        break;
                    }
                    dismissPopup(textSizePopup);
                }
            });
            textSizePopup = new AnchorPopupWindow(chooser,
                    getResources().getDimensionPixelOffset(R.dimen.textsize_view_window_width),
                    getResources().getDimensionPixelOffset(R.dimen.textsize_bar_height));
        }

        if (viewId == R.id.text_size) {
            ((TextSizeChooser)textSizePopup.getContentView()).setSelectedSize(Math.round(editText.getCurrentTextSize() / textScale));
        } else if (viewId == R.id.textbox_size) {
            NoteObjectView object = objectLayout.getCurrentObject();
            if (object instanceof TextBox) {
                TextBox textbox = (TextBox)object;
                ((TextSizeChooser)textSizePopup.getContentView())
                    .setSelectedSize(Math.round(textbox.getmEditText().getCurrentTextSize()
                            / textScale));
            }
        }
        textSizePopup.showAsDropDown(anchor);
    }

    /**
     * Returns true only if the popup existed and was showing, so it can be called on any popup
     * field, built or not.
     */
    private boolean dismissPopup(AnchorPopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Closes each shown popup but keeps it built, unlike releasePopups, which also discards them.
     */
    private void dismissAllPopups() {
        dismissPopup(brushStylePopup);
        dismissPopup(brushSizePopup);
        dismissPopup(eraserSizePopup);
        dismissPopup(penStylePopup);
        dismissPopup(colorPopup);
        dismissPopup(textSizePopup);
        dismissPopup(symbolPopup);
        dismissPopup(alignPopup);
        dismissPopup(shapeWidthPopup);
        dismissPopup(insertPopup);
    }
    
    private void dismissPopupsNow() {
        dismissAllPopups();
    }

    /**
     * Reacts only to this view's own visibility. When it is hidden, every popup closes. When it is
     * shown again, the current mode's top button is re-sent to the host, with flag -1 for insert
     * mode and 0 otherwise, and the indicator moves under it. Modes 11 and 12 fall back to the
     * keyboard id.
     */
    @Override
    protected void onVisibilityChanged(View view, int visibility) {
        int flag = 0;
        int viewId =  R.id.text_keyboard;
        if (view == this) {
            if (visibility != View.VISIBLE) {
                dismissPopupsNow();
            } else {
                switch (toolMode) {
                    case 1:
                        viewId = R.id.insert;
                        flag = -1;
                        break;
                    case 10:
                    case 2:
                        viewId = R.id.scrawl_brush;
                        break;
                    case 3:
                        viewId = R.id.text_handwrite;
                        break;
                    case 0:
                    default:
                        break;
                }
                updateIndicator(findViewById(viewId));
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(viewId, flag);
                }
            }
        }
        super.onVisibilityChanged(view, visibility);
    }

    public void dismissPopups() {
        dismissPopupsNow();
    }

    /**
     * Accepts modes 0 to 3 only; any other value leaves toolMode unchanged. Mode 2 becomes 10 when
     * the bound brush view already has its eraser on, so the eraser panel state survives the
     * switch.
     */
    public void setToolMode(int oldMode, int newMode) {
        switch (newMode) {
            case 0:
            case 1:
            case 3:
                toolMode = newMode;
                switchToolPanel(oldMode, toolMode);
                break;
            case 2:
                if (brushView != null && brushView.getEraserEnable()) {
                    toolMode = 10;
                } else {
                    toolMode = newMode;
                }
                switchToolPanel(oldMode, toolMode);
                break;
            default:
                break;
        }
    }

    /**
     * type -1 shows the current mode's group. 1 toggles the object row, and the mode group is
     * shown again only when that row is hidden. 11 shows the textbox row and syncs its buttons. 12
     * shows the shape row and syncs it only when it becomes visible. Any other type hides the
     * textbox and shape rows, and the object row too unless in mode 1. For example, type 1 with
     * the object row hidden shows it and hides the mode group.
     */
    public void updateLayerVisibility(int type) {
        int visibility = View.GONE;
        if (type == -1) {
            visibility = View.VISIBLE;
        }
        switch (type) {
        case 1:
            if (objectGroup.getVisibility() != View.VISIBLE) {
                objectGroup.setVisibility(View.VISIBLE);
            } else {
                objectGroup.setVisibility(View.GONE);
                visibility = View.VISIBLE;
            }
            break;
        case 11: {
            if(textboxGroup.getVisibility() != View.VISIBLE)
                textboxGroup.setVisibility(View.VISIBLE);
            NoteObjectView object = objectLayout.getCurrentObject();
            if (object instanceof TextBox) {
                TextBox textbox = (TextBox) object;
                textboxColorButton.setImageColor(textbox.getTextColor());
                textboxBoldButton.setSelected(textbox.getTextBold());
                textboxItalicButton.setSelected(textbox.getTextItalic());
                textboxUnderlineButton.setSelected(textbox.getTextUnderlineMode());
                // The rounded check is true for any scale below 0.5, not only 0. With a textbox
                // size of 27 the scale becomes 1.5. The icon always shows the fallback label 18,
                // whatever the textbox's size is.
                if (Math.round(textScale) == 0) {
                    textScale = (float) textbox.getTextSize() / fallbackTextSize;
                }
                textboxSizeButton.setImageBitmap(createTextSizeIcon(fallbackTextSize));
            }
        }
            break;
        case 12: {
            if(shapeGroup.getVisibility() != View.VISIBLE) {
                shapeGroup.setVisibility(View.VISIBLE);
                NoteObjectView object = objectLayout.getCurrentObject();
                if (object instanceof ShapeComponent) {
                    ShapeComponent shape = (ShapeComponent) object;
                    shapeAreaColorButton.setImageColor(shape.getFillColor());
                    shapeLineColorButton.setImageColor(shape.getStrokeColor());
                    shapeLineWidthButton.setImageBitmap(createBrushIcon(
                            shape.getStrokeWidth(), shape.getStrokeColor()));
                }
            }
        }
            break;
        default:
            textboxGroup.setVisibility(View.GONE);
            shapeGroup.setVisibility(View.GONE);
            if (toolMode != 1)
                objectGroup.setVisibility(View.GONE);
            break;
        }
        // The mode's group gets the visibility chosen above. Modes 10, 11 and 12 point the
        // indicator at the insert button, and modes 0, 2 and 3 at their own top button.
        int viewId = R.id.insert;
        switch (toolMode) {
        case 0:
            textGroup.setVisibility(visibility);
            viewId = R.id.text_keyboard;
            break;
        case 1:
            objectGroup.setVisibility(visibility);
            viewId = R.id.insert;
            break;
        case 2:
            scrawlGroup.setVisibility(visibility);
            viewId = R.id.scrawl_brush;
            break;
        case 10:
            scrawlGroup.setVisibility(visibility);
            viewId = R.id.insert;
            break;
        case 11:
            textboxGroup.setVisibility(visibility);
            viewId = R.id.insert;
            break;
        case 12:
            shapeGroup.setVisibility(visibility);
            viewId = R.id.insert;
            break;
        case 3:
            textGroup.setVisibility(visibility);
            viewId = R.id.text_handwrite;
            break;
        }
        View ref = findViewById(viewId);
        // The insert button owns the indicator while the object group shows.
        if (objectGroup.getVisibility() ==  VISIBLE) {
            ref = insertButton;
        } 
        updateIndicator(ref);
    }

    /**
     * Also nulls the dialog after dismissing it, so the next erase-all click builds a new one.
     */
    public void dismissEraseDialog() {
        if (eraseDialog != null && eraseDialog.isShowing()) {
            eraseDialog.dismiss();
            eraseDialog = null;
        }
    }

	/**
	 * Flips the button's selected state first and uses the new value. For the main text it
	 * combines with italic: on, NORMAL becomes BOLD and ITALIC becomes BOLD_ITALIC; off, BOLD
	 * becomes NORMAL and BOLD_ITALIC becomes ITALIC. A typeface that already matches is left alone
	 * and nothing is refreshed. In mode 3 the handwriting view is set as well.
	 */
	private void setTextBold(View view){

	    boolean bNewValue = !view.isSelected();
	    view.setSelected(bNewValue);
        switch (view.getId()) {
            case R.id.text_bold:
                int typeface;
                if(toolMode == 3){
                    handWriteView.setBold(bNewValue);
                }
                boolean bUpdateState = false;
                typeface = editText.getCurrentTypeface();
                if (bNewValue){
                    if (typeface == Typeface.NORMAL){
                        editText.setCurrentTypeface(Typeface.BOLD);                    
                        if (editText.setTypefaceStyle(selStartSaved, selEndSaved, Typeface.BOLD)) {
                            bUpdateState = true;
                        }
                    }else if (typeface == Typeface.ITALIC){
                        editText.setCurrentTypeface(Typeface.BOLD_ITALIC);
                        if (editText.setTypefaceStyle(selStartSaved, selEndSaved, Typeface.BOLD_ITALIC)) {
                            bUpdateState = true;
                        }
                    }                    
                }else{
                    if (typeface == Typeface.BOLD){
                        editText.setCurrentTypeface(Typeface.NORMAL);     
                        if (editText.setTypefaceStyle(selStartSaved, selEndSaved, Typeface.NORMAL)) {
                            bUpdateState = true;
                        }
                    }else if (typeface == Typeface.BOLD_ITALIC){
                        editText.setCurrentTypeface(Typeface.ITALIC);     
                        if (editText.setTypefaceStyle(selStartSaved, selEndSaved, Typeface.ITALIC)) {
                            bUpdateState = true;
                        }
                    }
                }
                if (bUpdateState){
                    ((NoteViewEditorActivity)context).refreshText(false);
                }
                break;
            // For a textbox, bold is applied to its own selection and then becomes its default for
            // new text.
            case R.id.textbox_bold:
                NoteObjectView object = objectLayout.getCurrentObject();
                if (object instanceof TextBox) {
                    TextBox textbox = (TextBox) object;
                    textbox.applyBoldRange(textbox.getSelectionStart(), textbox.getSelectionEnd(), bNewValue);
                    textbox.setTextBold(bNewValue);
                }
                break;
        }
    }

    /**
     * Mirror of setTextBold for italic: on, NORMAL becomes ITALIC and BOLD becomes BOLD_ITALIC;
     * off, ITALIC becomes NORMAL and BOLD_ITALIC becomes BOLD. The text is refreshed only when the
     * saved range actually changed.
     */
    private void setTextItalic(View view){

        boolean bNewValue = !view.isSelected();
        view.setSelected(bNewValue);
        switch (view.getId()) {
            case R.id.text_italic:
                int typeface;
                if(toolMode == 3){
                    handWriteView.setItalic(bNewValue);
                }
                boolean bUpdateState = false;
                
                typeface = editText.getCurrentTypeface();
                if (bNewValue){
                    if (typeface == Typeface.NORMAL){
                        editText.setCurrentTypeface(Typeface.ITALIC);
                        if (editText.setTypefaceStyle(selStartSaved, selEndSaved, Typeface.ITALIC)) {
                            bUpdateState = true;
                        }
                    }else if (typeface == Typeface.BOLD){
                        editText.setCurrentTypeface(Typeface.BOLD_ITALIC);
                        if (editText.setTypefaceStyle(selStartSaved, selEndSaved, Typeface.BOLD_ITALIC)) {
                            bUpdateState = true;
                        }
                    }
                }else{
                    if (typeface == Typeface.ITALIC){
                        editText.setCurrentTypeface(Typeface.NORMAL);    
                        if (editText.setTypefaceStyle(selStartSaved, selEndSaved, Typeface.NORMAL)) {
                            bUpdateState = true;
                        }
                    }else if (typeface == Typeface.BOLD_ITALIC){
                        editText.setCurrentTypeface(Typeface.BOLD);        
                        if (editText.setTypefaceStyle(selStartSaved, selEndSaved, Typeface.BOLD)) {
                            bUpdateState = true;
                        }
                    }
                }
                if (bUpdateState){
                    ((NoteViewEditorActivity)context).refreshText(false);
                }
                
                break;
            case R.id.textbox_italic:
                NoteObjectView object = objectLayout.getCurrentObject();
                if (object instanceof TextBox) {
                    TextBox textbox = (TextBox) object;
                    textbox.applyItalicRange(textbox.getSelectionStart(), textbox.getSelectionEnd(), bNewValue);
                    textbox.setTextItalic(bNewValue);
                }
                break;
        }
	}
	
	/**
	 * The new flag is stored on the editor for new typing, and setUnderline is then called on the
	 * saved range with no value of its own. For a textbox, the default is set before the range is
	 * styled, the reverse of the bold and italic order.
	 */
	private void setTextUnderline(View view){

	    boolean bNewValue = !view.isSelected();
	    view.setSelected(bNewValue);
        switch (view.getId()) {
            case R.id.text_underline:
                if(toolMode == 3){
                    handWriteView.setUnderline(bNewValue);
                }
                editText.setTextUnderline(bNewValue);
                if (editText.setUnderline(selStartSaved, selEndSaved)){
                    ((NoteViewEditorActivity)context).refreshText(false);
                }
                break;
            case R.id.textbox_underline:
                NoteObjectView object = objectLayout.getCurrentObject();
                if (object instanceof TextBox) {
                    TextBox textbox = (TextBox) object;
                    int start = textbox.getSelectionStart();
                    int end = textbox.getSelectionEnd();
                    textbox.setTextUnderline(bNewValue);
                    textbox.applyUnderlineRange(start, end, bNewValue);
                }
                break;
        }
    }

    private void showSymbolPicker(View anchor) {
        if (symbolPopup == null) {
            symbolChooser = new SymbolChooserView(getContext());
            symbolChooser.setOnChangeListener(new SymbolChooserView.OnSymbolChangeListener() {

                @Override
                public void onSymbolChanged(int position, boolean selected) {
                    textSymbolButton.setImageResource(symbolIcons[position]);
                    boolean bSelChanged = (editText != null && symbolPending &&
                            (currentSymbolIndex != position));
                    if (bSelChanged){
                        switch (position){
                        case 0:
                            symbolPending = false;
                            if (editText.removeBulletSpans(todoPosition)) {
                                ((NoteViewEditorActivity) context).refreshText(true);
                            }
                            break;
                        default:
                            if (handWriteMode){
                                StatsReporter.trackEvent((NoteViewEditorActivity)context,handwriteSymbolNames[position - 1], handwriteSymbolNames[position-1], 1);
                                StatsReporter.onDataEvent((NoteViewEditorActivity)context,437, handwriteSymbolCodes[position - 1], handwriteSymbolNames[position - 1]);

                            }else{
                                StatsReporter.trackEvent((NoteViewEditorActivity)context,textSymbolNames[position - 1], textSymbolNames[position-1], 1);
                                StatsReporter.onDataEvent((NoteViewEditorActivity)context,437, textSymbolCodes[position - 1], textSymbolNames[position - 1]);
                            }
                            symbolPending = false;
                            ((NoteViewEditorActivity) context).setTextSymbol(position, todoPosition,
                                    selected);
                            editText.setCurrentSymbol(symbolFromIndex(position));
                            break;
                        }
                    }
                    dismissPopup(symbolPopup);
                }
            });
            symbolPopup = new AnchorPopupWindow(symbolChooser,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final int width = symbolChooser.getMeasuredWidth();
        symbolPopup.showAsDropDown(anchor, -width / colSize, 0);
    }

    /**
     * Built once. The position (0 to 2) indexes the reporting arrays, and the insertion itself
     * happens in the activity's insertTextByType, only while a main editor is bound.
     */
    private void showInsertPicker(View anchor) {
        if (insertPopup == null) {
            insertChooser = new TextInsertChooser(getContext());
            insertChooser.setOnInsertClickListener(new TextInsertChooser.OnInsertClickListener() {
                @Override
                public void onInsertClicked(int position) {
                    if (handWriteMode){
                        StatsReporter.trackEvent((NoteViewEditorActivity)context,handwriteInsertNames[position], handwriteInsertNames[position], 1);
                        StatsReporter.onDataEvent((NoteViewEditorActivity)context,437, handwriteInsertCodes[position], handwriteInsertNames[position]);

                    }else{
                        StatsReporter.trackEvent((NoteViewEditorActivity)context,textInsertNames[position], textInsertNames[position], 1);
                        StatsReporter.onDataEvent((NoteViewEditorActivity)context,437, textInsertCodes[position], textInsertNames[position]);

                    }
                    if (editText != null) {
                        ((NoteViewEditorActivity) context).insertTextByType(position);
                    }
                    dismissPopup(insertPopup);
                }
            });
		    insertPopup = new AnchorPopupWindow(insertChooser,
	                ViewGroup.LayoutParams.WRAP_CONTENT,
	                ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        insertPopup.showAsDropDown(anchor);
    }
	
	/**
	 * Built once. Every pick updates the icon and is reported, but alignment is applied only once
	 * per text_align click, guarded by alignPending, over the stored range. editText is then
	 * unfocused without a null check.
	 */
	private void showAlignPicker(View anchor) {
        if (alignPopup == null) {
            alignChooser = new TextAlignChooser(getContext());
            alignChooser.setOnChangeListener(new TextAlignChooser.OnAlignChangeListener() {

                @Override
                public void onAlignChanged(int position) {
                    textAlignButton.setImageResource(alignIcons[position]);
                    if (handWriteMode){
                        StatsReporter.trackEvent((NoteViewEditorActivity)context,handwriteAlignNames[position], handwriteAlignNames[position], 1);
                        StatsReporter.onDataEvent((NoteViewEditorActivity)context,437, handwriteAlignCodes[position], handwriteAlignNames[position]);

                    }else{
                        StatsReporter.trackEvent((NoteViewEditorActivity)context,textAlignNames[position], textAlignNames[position], 1);
                        StatsReporter.onDataEvent((NoteViewEditorActivity)context,437, textAlignCodes[position], textAlignNames[position]);

                    }
                    if (editText != null && alignPending == true) {
                        alignPending = false;
                        if (editText.setAlignment(position, alignSelStart, alignSelEnd)){
                            ((NoteViewEditorActivity)context).refreshText(false);
                        }
                    }
                    dismissPopup(alignPopup);
                    editText.clearFocus();
                }
            });
            alignPopup = new AnchorPopupWindow(alignChooser,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        final int width = alignChooser.getMeasuredWidth();
        alignPopup.showAsDropDown(anchor, -width / colSize, 0);
    }
	
    /**
     * The caret position argument is ignored; updateFromEditor reads the selection itself.
     */
    @Override
    public void onSelectionChanged(int pos){
        updateFromEditor();
    }
    
    /**
     * Re-syncs every text button from the editors. The size icon is updated only when the editor
     * reports a size change and the size chooser exists: the chooser is preselected first and the
     * icon is then read from that label. Bullet and align icons use the caret when collapsed, or
     * offset 0 for a range. An empty text forces the "none" and left icons. The textbox buttons
     * are refreshed only while a textbox editor is bound.
     */
    public void updateFromEditor(){
        int typeface;
    	if (textHighlightButton != null){
            textHighlightButton.setImageColor(editText.getTextBackgroundColor());
            textColorButton.setImageColor(editText.getColor());
            Log.e("Edit", "Typeface:" + editText.getCurrentTypeface());
            typeface = editText.getCurrentTypeface();
            textBoldButton.setSelected(typeface == Typeface.BOLD ||
                                    typeface == Typeface.BOLD_ITALIC);
            textItalicButton.setSelected(typeface == Typeface.ITALIC  ||
                        typeface == Typeface.BOLD_ITALIC);
            textUnderlineButton.setSelected(editText.isTextUnderline());
            if (editText.hasSizeChanged() && textSizePopup != null) {
            	TextSizeChooser chooser = (TextSizeChooser)textSizePopup.getContentView();
            	chooser.setSelectedSize(Math.round(editText.getCurrentTextSize() / textScale));
            	textSizeButton.setImageBitmap(createTextSizeIcon(Integer.valueOf(textSizeLabels[chooser.getPosition()])));
            }

            if (editText != null){
                int start = -1;
                int end = -1;
                int pos;
                int sym;
                int ali;
                if (editText != null){
                    start = editText.getSelectionStart();
                    end = editText.getSelectionEnd();
                }
                int textLen = editText.getText().length();
                if (start == end && start != -1 && end != -1){
                    pos = start;
                }
                else{
                    pos = 0;
                }

                sym = symbolToIndex(editText.getBulletTypeAt(pos));
                textSymbolButton.setImageResource(symbolIcons[sym]);
                
                ali = alignmentToIndex(editText.getAlignmentAt(pos));
                // alignmentToIndex gives -1 for a null or unmapped alignment, which would index
                // outside alignIcons, so it is shown as left.
                if (ali == -1)
                    ali = 0;
                textAlignButton.setImageResource(alignIcons[ali]);
                if (start == end && start != -1 && end != -1 && start == 0
                    && textLen == 0){
                    textSymbolButton.setImageResource(symbolIcons[0]);  
                    textAlignButton.setImageResource(alignIcons[0]);
                }
            }
            if(textboxEditText != null) {
                textboxColorButton.setImageColor(textboxEditText.getColor());
                typeface = textboxEditText.getCurrentTypeface();
                textboxBoldButton.setSelected(typeface == Typeface.BOLD ||
                            typeface == Typeface.BOLD_ITALIC);
                textboxItalicButton.setSelected(typeface == Typeface.ITALIC  ||
                           typeface == Typeface.BOLD_ITALIC);
                textboxUnderlineButton.setSelected(textboxEditText.isTextUnderline());
                
                // The size is divided back by the shared scale; with textScale 1.5 and a textbox
                // at 30, the icon shows 20.
                int size = Math.round(textboxEditText.getCurrentTextSize()
                        / textScale);
                textboxSizeButton.setImageBitmap(createTextSizeIcon(size));
            }
    	}
    }
    
    /**
     * Only the four top-row buttons move the indicator; any other anchor is ignored. The indicator
     * is centred under the anchor at x = anchor.x + width / 2 - indicatorWidth / 2, using integer
     * division of the widths. An anchor at 100 with width 80 and an indicator 20 wide gives 130.
     */
    private void updateIndicator(View anchor) {
        if (anchor == null)
            return;
        int viewId = anchor.getId();
        switch (viewId) {
        case R.id.text_keyboard:
        case R.id.text_handwrite:
        case R.id.scrawl_brush:
        case R.id.insert: {
            float newX = anchor.getX() + anchor.getMeasuredWidth() / 2 - toolIndicator.getMeasuredWidth() / 2;
            if (newX != toolIndicator.getX()) {
                toolIndicator.setX(newX);
            }
        }
            break;
        }
    }

    /**
     * Child positions are known only after layout, so the indicator is re-centred under the
     * current mode's button here. Modes 11 and 12 keep the keyboard id.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int viewId = R.id.text_keyboard;
        switch (toolMode) {
        case 0:
            viewId = R.id.text_keyboard;
            break;
        case 3:
            viewId = R.id.text_handwrite;
            break;
        case 10:
            viewId = R.id.scrawl_brush;
            break;
        case 2:
            viewId = R.id.scrawl_brush;
            break;
        case 1:
            viewId = R.id.insert;
            break;
        }
        updateIndicator(findViewById(viewId));
    }

    /**
     * When eight copies of the first child's width would not fit, every child of the top row is
     * forced to one eighth of the row. For example, a row of 640 with children of 90 gives 720 >
     * 640, so each child becomes 80. The indicator and bullet icon are then re-synced; here mode
     * 10 falls back to the keyboard id.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int width = mainBarLayout.getMeasuredWidth();
        final int SIZE = mainBarLayout.getChildCount();
        if (SIZE > 0) {
            if (mainBarLayout.getChildAt(0).getMeasuredWidth() * 8 > width) {
                for (int i = 0; i < SIZE; i++) {
                    mainBarLayout.getChildAt(i).getLayoutParams().width = width / 8;
                }
            }
        }
        int viewId = R.id.text_keyboard;
        switch (toolMode) {
        case 0:
            viewId = R.id.text_keyboard;
            break;
        case 3:
            viewId = R.id.text_handwrite;
            break;
        case 2:
            viewId = R.id.scrawl_brush;
            break;
        case 1:
            viewId = R.id.insert;
            break;
        }
        updateIndicator(findViewById(viewId));
        
        if (editText != null){
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            int sym;
            
            // A collapsed caret gives the bullet at that offset; for a range or no selection,
            // offset 0 is used.
            if (start == end && start != -1 && end != -1){
                sym = start;
            }
            else{
                sym = 0;
            }
            
            sym = symbolToIndex(editText.getBulletTypeAt(sym));
            textSymbolButton.setImageResource(symbolIcons[sym]); 
        }
    }

    /**
     * Reassigns every label from resources so that the texts follow the new configuration, for
     * example a locale change.
     */
    private void refreshLabels() {
        textTodoButton.setText(R.string.topbar_texttodo);
        textSizeButton.setText(R.string.topbar_textsize);
        textColorButton.setText(R.string.topbar_textcolor);
        textBoldButton.setText(R.string.topbar_textbold);
        textItalicButton.setText(R.string.topbar_textitalic);
        textUnderlineButton.setText(R.string.topbar_textunderline);
        textHighlightButton.setText(R.string.topbar_texthighlight);
        textSymbolButton.setText(R.string.topbar_textsymbol);
        textAlignButton.setText(R.string.topbar_textalign);
        textInsertButton.setText(R.string.topbar_textinsert);

        textboxColorButton.setText(R.string.topbar_textcolor);
        textboxSizeButton.setText(R.string.topbar_textsize);
        textboxBoldButton.setText(R.string.topbar_textbold);
        textboxItalicButton.setText(R.string.topbar_textitalic);
        textboxUnderlineButton.setText(R.string.topbar_textunderline);

        textboxBgButton.setText(R.string.topbar_textboxbg);

        shapeLineWidthButton.setText(R.string.topbar_shapelinewidth);
        shapeLineColorButton.setText(R.string.topbar_shapelinecolor);
        shapeAreaColorButton.setText(R.string.topbar_shapeareacolor);

        brushColorButton.setText(R.string.topbar_brushcolor);
        brushStyleButton.setText(R.string.topbar_brushstyle);
        brushSizeButton.setText(R.string.topbar_brushsize);
        eraserSizeButton.setText(R.string.topbar_erasersize);
        eraserAllButton.setText(R.string.topbar_eraserall);

        shapeMoreButton.setText(R.string.topbar_more_in_layer2);
        textboxMoreButton.setText(R.string.topbar_more_in_layer2);
        insertTextboxButton.setText(R.string.note_object_textbox);
        insertImageButton.setText(R.string.note_object_image);
        insertContactButton.setText(R.string.note_object_contact);
        insertClipArtButton.setText(R.string.note_object_clip);
        insertShapeButton.setText(R.string.note_object_clip_shape);
        insertClipboardButton.setText(R.string.note_object_clipboard);
        insertTimeButton.setText(R.string.note_object_time);
        insertDateButton.setText(R.string.note_object_date);
        insertReminderButton.setText(R.string.reminder);
        insertWeatherButton.setText(R.string.note_object_weather);
        insertLocationButton.setText(R.string.note_object_location);
        insertMapButton.setText(R.string.note_object_map);
    }

    /**
     * The more menu is closed before relabelling because its items were inflated under the old
     * configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (moreMenu != null)
            moreMenu.dismiss();
        refreshLabels();
    }

    /**
     * Inverse of symbolToIndex: 1 to 4 map to the filled circle, diamond, square and triangle, and
     * any other index gives None.
     */
    private FihBulletSpan.BulletShape symbolFromIndex(int index) {
        FihBulletSpan.BulletShape shape;
        switch (index) {
        case 1:
            shape = FihBulletSpan.BulletShape.FilledCircle;
            break;
        case 2:
            shape = FihBulletSpan.BulletShape.FilledDiamond;
            break;
        case 3:
            shape = FihBulletSpan.BulletShape.FilledSquare;
            break;
        case 4:
            shape = FihBulletSpan.BulletShape.FilledTriangle;
            break;
        case 0:
        default:
            shape = FihBulletSpan.BulletShape.None;
            break;
        }
        return shape;
    }

    /**
     * A null shape counts as index 0 (no bullet), so callers can index symbolIcons with the result
     * without another check.
     */
    private int symbolToIndex(FihBulletSpan.BulletShape shape) {
        int result = 0;
        if (shape == null)
            return 0;
        switch (shape) {
        case FilledCircle:
            result = 1;
            break;
        case FilledDiamond:
            result = 2;
            break;
        case FilledSquare:
            result = 3;
            break;
        case FilledTriangle:
            result = 4;
            break;
        default:
        case None:
        	result = 0;
            break;
        }
        return result;
    }

    /**
     * Returns -1 for null and for any value other than left, center and right, such as
     * ALIGN_NORMAL or ALIGN_OPPOSITE, so callers must handle -1 before indexing alignIcons.
     */
    private int alignmentToIndex(Layout.Alignment alignment) {
        int result = -1;
        if (alignment == null)
            return -1;
        switch (alignment) {
        case ALIGN_LEFT:
            result = 0;
            break;
        case ALIGN_CENTER:
            result = 1;
            break;
        case ALIGN_RIGHT:
            result = 2;
            break;
        default:
        	result = -1;
        }
        return result;
    }

    /**
     * Set together by bindTextTodo and cleared together by showMainBar. The btn1 to btn4 clicks
     * read them only while the link bar is showing.
     */
    private ArrayList<TextRange> textRanges;
    private fih.android.widget.TextView targetView;

    /**
     * Replaces the main bar with the link bar and shows one link per range, at most four; extra
     * ranges are not shown. Each shown link gets its text from the range's end field and its tag
     * from its start. For example, two ranges show links 1 and 2 with divider 1, and hide links 3
     * and 4 and dividers 2 and 3.
     */
    public void bindTextTodo(fih.android.widget.TextView targetTextView, ArrayList<TextRange> ranges) {
        targetView = targetTextView;
        textRanges = ranges;
        mainBarLayout.setVisibility(View.GONE);
        toolBarLayer3.setVisibility(View.VISIBLE);
        int size = ranges.size();
        int maxSize = linkViews.size();
        for (int i = 0; i < maxSize; ++i) {
            TextView v = linkViews.get(i);
            if (i < size) {
                if (i > 0) {
                    dividerViews.get(i - 1).setVisibility(View.VISIBLE);
                }
                v.setTextSize(13);
                v.setVisibility(View.VISIBLE);
                TextRange r = ranges.get(i);
                v.setText(r.end);
                v.setTag(r.start);
            } else {
                if (i > 0) {
                    dividerViews.get(i - 1).setVisibility(View.GONE);
                }
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Restores the main bar and drops the bound text view and ranges, so link clicks can no longer
     * scroll it.
     */
    public void showMainBar() {
        mainBarLayout.setVisibility(View.VISIBLE);
        toolBarLayer3.setVisibility(View.GONE);
        textRanges = null;
        targetView = null;
    }
    
    /**
     * Checks only the color, text size, symbol and align popups; the brush, eraser, shape-width
     * and insert popups do not count here.
     */
    public boolean isPopupShowing() {
        return ((colorPopup != null && colorPopup.isShowing()) || 
                (textSizePopup != null && textSizePopup.isShowing()) || 
                (symbolPopup != null && symbolPopup.isShowing()) ||
                (alignPopup != null && alignPopup.isShowing()));
    }

    /**
     * layerVisibility is 0 for most ids and -1 for the object-insert buttons and for the insert
     * mode re-sent when this view becomes visible again.
     */
    public interface ItemClickListener {
        void onItemClick(int viewId, int layerVisibility);
    }

    /**
     * Receives every clicked view id before this view handles the click.
     */
    public interface ToolViewClickListener {
        void onToolViewClick(int viewId);
    }

    private ItemClickListener itemClickListener;
    private ToolViewClickListener toolViewClickListener;

    /**
     * Dismisses each built popup and sets it to null, so the next use builds a new chooser. The
     * more menu is dismissed but kept, because showMoreMenu creates a new one each time anyway.
     */
    public void releasePopups() {
        if (penStylePopup != null) {
            penStylePopup.dismiss();
            penStylePopup = null;
        }
        if (brushStylePopup != null) {
            brushStylePopup.dismiss();
            brushStylePopup = null;
        }
        if (brushSizePopup != null) {
            brushSizePopup.dismiss();
            brushSizePopup = null;
        }
        if (shapeWidthPopup != null) {
            shapeWidthPopup.dismiss();
            shapeWidthPopup = null;
        }
        if (eraserSizePopup != null) {
            eraserSizePopup.dismiss();
            eraserSizePopup = null;
        }
        if (textSizePopup != null) {
            textSizePopup.dismiss();
            textSizePopup = null;
        }
        if (colorPopup != null) {
            colorPopup.dismiss();
            colorPopup = null;
        }
        if (symbolPopup != null) {
            symbolPopup.dismiss();
            symbolPopup = null;
        }
        if (alignPopup != null) {
            alignPopup.dismiss();
            alignPopup = null;
        }
        if (extraPopup != null) {
            extraPopup.dismiss();
            extraPopup = null;
        }
        if (insertPopup != null) {
            insertPopup.dismiss();
            insertPopup = null;
        }
        if (moreMenu != null) {
            moreMenu.dismiss();
        }
    }
}
