/*
 * Wraps one note element in a draggable, resizable and rotatable holder on an editing canvas: a
 * subclass supplies the content through addContentView, and this class places it in a holder
 * ringed by eight resize handles and a rotate handle. Touches on the container drag the holder,
 * touches on a handle scale it with rotation-aware math, and the rotate handle snaps the angle to
 * 5-degree steps. When a gesture ends, the change is recorded as an action through the hosting
 * editor activity's note data, and the object layout is told its content changed. A long press
 * builds an expandable popup menu whose entries depend on the note type and the element's layer
 * index, and the chosen action is passed to the ObjectChangeListener.
 */
package com.melrolia.note.view.component;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.AnchorPopupWindow;

import java.util.ArrayList;
import java.util.List;

public abstract class NoteObjectView extends FrameLayout implements
		View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

    /**
     * Element this view shows; getNoteObjectType and the move, resize and rotate actions all read
     * it, so most methods need it to be non-null.
     */
    protected NoteElement mNoteObject;
    /**
     * Scale factor built up during one corner or edge drag: reset to 1 on ACTION_DOWN, raised or
     * lowered by each move step, and rolled back when a step breaks a size limit.
     */
    private float mScaleRatio = 1.0f;
    /**
     * Container drags keep the down point here for the whole gesture, while the resize handlers
     * overwrite it after every move so each step is measured from the previous event.
     */
    private float mTouchDownRawX, mTouchDownRawY;// 触摸参考坐标
    /**
     * Total finger offset since ACTION_DOWN for a container drag; it is the delta recorded with
     * the move action on release.
     */
    private float mTouchDeltaX, mTouchDeltaY;
    private int mWidthOnStart;// 起点位置width
    private int mHeightOnStart;// 起点位置height
    private float mHolderStartX, mHolderStartY;// 图片View的起点位置坐标x、y
    private float mTranslationXOnStart, mTranslationYOnStart;// 按下时mHolder的平移量
    /**
     * commitResize subtracts these from the holder's final X/Y to get the position change of the
     * resize.
     */
    private float mResizeStartX, mResizeStartY;// 缩放开始时mHolder的位置

    private TextView mDegreeText;

    /**
     * Groups and children are parallel lists: the children at index i belong to group i, and a
     * null entry marks a group that acts directly when tapped.
     */
    private List<String> mFuncGroups;
    private List<List<String>> mFuncChildren;
    private ExpandableListView mLvGrpFunc;
    private ObjectMenuAdapter mObjectMenuAdapter;
    /**
     * Rebuilt on every showPopupMenu call, so it always reflects the current layer position.
     */
    protected AnchorPopupWindow mPopupMenu;
    private View mContentView;

    /**
     * True while the handles are shown; the constructor's deactivate(true) starts it at false, and
     * showControls and deactivate switch it.
     */
    protected boolean mIsEditMode = true;
    /**
     * When set, onTouch routes every touch except the rotate handle to the container drag, and
     * showControls leaves all resize handles hidden.
     */
    private boolean mEnableDrag = false;
    /**
     * Hides the top and bottom handle rows, and the resize handlers then leave the holder height
     * unchanged.
     */
    protected boolean mIsFixedHeight = false;
    /**
     * True until a container drag passes the 5 px threshold; while false, long clicks and plain
     * clicks on the container do nothing.
     */
    private boolean mMove = true;
    protected RelativeLayout mHolder;
    protected Container mContainer;
    protected ObjectLayout mObjectLayout;
    private EditModeListener mEditModeListener;
    private ObjectChangeListener mObjectChangeListener;// ObjectView长按对应的事件监听
    protected ImageButton mTopLeftResize;
    protected ImageButton mTopCenterResize;
    protected ImageButton mTopRightResize;
    protected ImageButton mLeftResize;
    protected ImageButton mRightResize;
    protected ImageButton mBottomLeftResize;
    protected ImageButton mBottomCenterResize;
    protected ImageButton mBottomRightResize;
    protected ImageButton mRotateHandle;
    /**
     * Minimum holder size, stored with the handle offsets added so it compares directly with
     * holder layout sizes.
     */
    protected int mMinWidth, mMinHeight;
    /**
     * Holder size set by updateLayout: the element's bounds plus the handle offsets.
     */
    protected int mLayoutWidth, mLayoutHeight;
    protected boolean mTemplateFlag = false;
    /**
     * Cleared when an ACTION_DOWN has just revealed the handles, so the click that ends that same
     * tap only re-arms it instead of activating editing.
     */
    protected boolean mClickEnabled = true;
    /**
     * Size of the object layout's grandparent, read once in the constructor.
     */
    protected int mParentWidth, mParentHeight;

    /**
     * Current rotation in whole degrees; the resize handlers use it to turn finger movement into
     * growth, and release of the rotate handle compares it with the element's stored rotation.
     */
    private int mRotateDegree;

    /**
     * Indicator, text size and padding are measured once and kept for later menu builds.
     */
    private int mIndicatorWidth = 0;

    private float mPopuMenuTextSize = 0;

    /**
     * Pixel width of the widest menu label, recomputed on every build.
     */
    private float mMenuMaxWidth = 0;

    private int mPadding = 0;

    /**
     * Latest holder size accepted during a resize; commitResize records it on release.
     */
    private int mNewWidth = 0;

    private int mNewHeight = 0;

    private static final String TAG = NoteObjectView.class.getSimpleName();

    /**
     * Listener is called by showControls and by deactivate when notify is true.
     */
    public void setOnImageEditModeChangeListener(EditModeListener listener) {
        mEditModeListener = listener;
    }

    public void clearEditModeListener() {
        mEditModeListener = null;
    }

    /**
     * Receives layer, delete and cut actions from the popup menu and supplies the index and count
     * used to build the layer group.
     */
    public void setOnObjectChangedListener(ObjectChangeListener listener) {
        mObjectChangeListener = listener;
    }

    public void clearObjectChangeListener() {
        mObjectChangeListener = null;
    }

    /**
     * Subclass hooks: onActivate runs after activate has turned on container editing, and
     * onDeactivate runs from leaveEditMode just before container editing is turned off.
     */
    protected abstract void setTextSize(int size);

    protected abstract void onActivate();

    protected abstract void onDeactivate();

    protected abstract SpannableStringBuilder getContent();

    /**
     * Empty here; getNoteObjectType reads the type from the note element instead.
     */
    protected void setNoteObjectType(NoteType type) {

    }

    public NoteType getNoteObjectType() {
        return mNoteObject.getType();
    }

    /**
     * The layout must already sit two levels below a parent view, because its grandparent's size
     * is read here. setIsTemplate runs after initViews because it needs the inflated container.
     */
    public NoteObjectView(Context context, ObjectLayout layout, NoteElement nd) {
        super(context);
        mContext = context;

        if (layout != null) {
            mObjectLayout = layout;
            mParentHeight = ((View) mObjectLayout.getParent().getParent()).getHeight();
            mParentWidth = ((View) mObjectLayout.getParent().getParent()).getWidth();
        }

        setNoteObject(nd);
        initViews();
        if (nd != null) {
            setIsTemplate(nd.isTemplate());
        }
    }

    private void setNoteObject(NoteElement nd) {
        mNoteObject = nd;
    }

    /**
     * Turns element bounds {x, y, width, height} into holder geometry. The origin moves up and
     * left so the handles surround the content, and the size grows by the handle offsets. Example
     * with half button width 10, rotate height 30, widthOffset 20, heightOffset 50: bounds (100,
     * 200, 300, 150) give position (90, 160) and size 320 by 200. The position is only stored in
     * layoutX/layoutY, and the pending-show path of onSizeChanged applies it.
     */
    public void updateLayout(NoteElement nd, boolean showImmediately) {
        float[] bounds = nd.getBounds();
        int halfBtnWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.half_button_width);
        int halfBtnHeight = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.rotate_button_height) + halfBtnWidth;

        float contentX = (bounds[0] - halfBtnWidth);
        float contentY = (bounds[1] - halfBtnHeight);
        mLayoutWidth = (int) bounds[2] + widthOffset;
        mLayoutHeight = (int) bounds[3] + heightOffset;

        float rotate = nd.getRotation();
        ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();
        layoutParamsSuper.width = mLayoutWidth;
        layoutParamsSuper.height = mLayoutHeight;
        ((FrameLayout.LayoutParams) layoutParamsSuper).gravity = Gravity.CENTER;

        mHolder.setLayoutParams(layoutParamsSuper);
        mHolder.setRotation(rotate);
        // Truncated to whole degrees, so a stored rotation of 12.7 becomes 12.
        mRotateDegree = (int) rotate;

        this.layoutX = contentX;
        this.layoutY = contentY;
        // Kept invisible until the first size change, so the holder does not flash at its default
        // centered spot.
        if (!showImmediately) {
            this.setVisibility(INVISIBLE);
            pendingShow = true;
        }
    }

    /**
     * Set by updateLayout when the view should wait for its first layout; it also makes the
     * container's first-size listener skip writing bounds back.
     */
    private boolean pendingShow;

    protected float layoutX;

    protected float layoutY;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Acts only on the first sizing (old width 0) after a deferred updateLayout. The 1 ms
        // animator moves placement and reveal into its end callback, which runs after this layout
        // callback has returned.
        if (oldw == 0 && pendingShow) {
            ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mHolder.setX(layoutX);
                    mHolder.setY(layoutY);
                    NoteObjectView.this.setVisibility(View.VISIBLE);
                    pendingShow = false;
                }
            });
            anim.setDuration(1);
            anim.start();
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public NoteElement getNoteObject() {
        return mNoteObject;
    }

    /**
     * getX/getY include translation, so this is where the holder is drawn after drags and resizes.
     */
    public float[] getPosition() {
        return new float[] { mHolder.getX(), mHolder.getY() };
    }

    /**
     * Sizes come from layout params and include the handle offsets.
     */
    public int[] getSize() {
        ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();
        return new int[] { layoutParamsSuper.width, layoutParamsSuper.height };
    }

    public float getRotateDegree() {
        return mRotateDegree;
    }

    /**
     * Inflates the container layout into this view, finds the holder, the handles and the degree
     * label, and sends all their touches to onTouch.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.container, this, true);
        mContainer = (Container) findViewById(R.id.container);
        mHolder = (RelativeLayout) findViewById(R.id.holder);

        mTopLeftResize = (ImageButton) findViewById(R.id.resize_left_top);
        mTopCenterResize = (ImageButton) findViewById(R.id.resize_center_top);
        mTopRightResize = (ImageButton) findViewById(R.id.resize_right_top);
        mLeftResize = (ImageButton) findViewById(R.id.resize_left_center);
        mRightResize = (ImageButton) findViewById(R.id.resize_right_center);
        mBottomLeftResize = (ImageButton) findViewById(R.id.resize_left_bottom);
        mBottomCenterResize = (ImageButton) findViewById(R.id.resize_center_bottom);
        mBottomRightResize = (ImageButton) findViewById(R.id.resize_right_bottom);
        mRotateHandle = (ImageButton) findViewById(R.id.rotate);
        mDegreeText = (TextView) findViewById(R.id.degree);

        mTopLeftResize.setOnTouchListener(this);
        mTopCenterResize.setOnTouchListener(this);
        mTopRightResize.setOnTouchListener(this);
        mLeftResize.setOnTouchListener(this);
        mRightResize.setOnTouchListener(this);
        mBottomLeftResize.setOnTouchListener(this);
        mBottomCenterResize.setOnTouchListener(this);
        mBottomRightResize.setOnTouchListener(this);
        mContainer.setOnTouchListener(this);
        mRotateHandle.setOnTouchListener(this);
        mContainer.setOnLongClickListener(this);
        mContainer.setOnClickListener(this);
        // Inverse of updateLayout: when the container is first sized, the element's bounds are
        // taken from the holder. Holder (90, 160) at 320 by 200 gives back (100, 200, 300, 150).
        // It is skipped while a deferred show is pending, because the holder is not placed yet.
        mContainer.setOnFirstSizeChangeListener(new Container.OnFirstSizeChangeListener() {
            @Override
            public void onFirstSizeChanged() {
                if (pendingShow) {
                    return;
                }
                if (mNoteObject != null) {
                    int halfBtnWidth = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.half_button_width);
                    int halfBtnHeight = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.rotate_button_height) + halfBtnWidth;

                    float newX = mHolder.getX() + halfBtnWidth;
                    float newY = mHolder.getY() + halfBtnHeight;
                    ViewGroup.LayoutParams params = mHolder.getLayoutParams();
                    int newWidth = params.width - widthOffset;
                    int newHeight = params.height - heightOffset;

                    mNoteObject.setBounds(newX, newY, newWidth, newHeight);
                }
            }
        });

        // Fills the parent, so the holder's CENTER gravity and its X/Y place it within the whole
        // layout.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Starts with handles hidden; the offsets are still 0 at this point because they are set
        // at the end of this method.
        deactivate(true);

        setFocusable(true);
        setFocusableInTouchMode(true);

        // Horizontal room the side handles add around the content; the vertical offset also
        // includes the rotate handle strip above.
        widthOffset = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.resize_button_width);

        heightOffset = CommonUtils.getDimensionPixelSize(getContext(), R.dimen.rotate_button_height) + widthOffset;
    }

    public View getContentView() {
        return mContentView;
    }

    public View getViewHolder() {
        return mHolder;
    }

    /**
     * Content always fills the container. Holder size depends on type: image, clipart, continuous
     * and map take the given params plus offsets, raised to the minimum; reminders take params
     * plus offsets unclamped; every other type gets the minimum size. Example: params 200 by 100,
     * offsets 20/50, minimum 120 by 170 give 220 by 170.
     */
    protected void addContentView(View contentView, FrameLayout.LayoutParams params, boolean useParams) {
        mContentView = contentView;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        mContainer.addView(mContentView, layoutParams);

        ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();
        NoteType type = getNoteObjectType();
        if (params != null
                && (type.equals(NoteType.NOTE_IMAGE_CLIPARTS) || type.equals(NoteType.NOTE_IMAGE) || type.equals(NoteType.NOTE_CONTINUS)) || type.equals(NoteType.NOTE_MAP)) {
            int width = params.width + widthOffset;
            layoutParamsSuper.width = width < mMinWidth ? mMinWidth : width;
            int height = params.height + heightOffset;
            layoutParamsSuper.height = height < mMinHeight ? mMinHeight : height;
        } else if (type.equals(NoteType.NOTE_REMINDER)) {
            layoutParamsSuper.width = params.width + widthOffset;
            layoutParamsSuper.height = params.height + heightOffset;
        } else {
            layoutParamsSuper.width = mMinWidth;
            layoutParamsSuper.height = mMinHeight;
        }
        ((FrameLayout.LayoutParams) layoutParamsSuper).gravity = Gravity.CENTER;

        mHolder.setLayoutParams(layoutParamsSuper);
        // In onTouch, a view without an id is passed through to its own handling while the
        // container is in edit mode.
        mContentView.setOnTouchListener(this);
    }

    /**
     * Low-quality drawing cache of the content, stored with the element on copy and cut.
     */
    private Bitmap getThumbnail() {
        mContentView.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_LOW);
        mContentView.buildDrawingCache();
        return mContentView.getDrawingCache();
    }

    /**
     * Offsets are added so the limits compare directly with holder sizes in the resize checks.
     */
    protected void setMinSize(int minWidth, int minHeight) {
        mMinWidth = minWidth + widthOffset;
        mMinHeight = minHeight + heightOffset;
    }

    protected void setMinWidth(int minWidth) {
        mMinWidth = minWidth + widthOffset;
    }

    protected void setMinHeight(int minHeight) {
        mMinHeight = minHeight + heightOffset;
    }

    /**
     * Cap on height for text box types only: the object layout height plus the rotate strip.
     */
    private int getMaxHeight() {
        return CommonUtils.getDimensionPixelSize(getContext(), R.dimen.rotate_button_height) + mObjectLayout.getHeight();
    }

    /**
     * Cap on width for text box types only.
     */
    private int getMaxWidth() {
        return mObjectLayout.getWidth();
    }

    /**
     * False when the direct parent is not an ObjectLayout.
     */
    public boolean isParentEnabled() {
        if (getParent() != null && getParent() instanceof ObjectLayout) {
            return ((ObjectLayout) getParent()).isEnabled();
        }
        return false;
    }

    /**
     * True only when the host is the editor activity and it reports a zoomed state.
     */
    public boolean isEditorMode() {
        if (getContext() instanceof NoteViewEditorActivity) {
            return ((NoteViewEditorActivity) getContext()).isZoomed();
        }
        return false;
    }

    /**
     * Only the container reacts. A disabled parent, a zoomed editor or a drag that has passed the
     * threshold consumes the long press with no action. Returning false after showing the menu
     * leaves the press unconsumed, so the click on release can still run.
     */
    @Override
    public boolean onLongClick(View v) {
        if (!mIsEditMode) {
            return false;
        }
        switch (v.getId()) {
        case R.id.container:
            if (!isParentEnabled()) {
                return true;
            }
            if (isEditorMode()) {
                return true;
            }
            if (!mMove) {
                return true;
            }
            if (!mIsEditMode) {
                showControls();
            } else {
                showPopupMenu();
            }
            return false;
        default:
            return false;
        }
    }

    /**
     * The first click after a down that revealed the handles only re-arms mClickEnabled; later
     * clicks without a drag start inline editing.
     */
    @Override
    public void onClick(View v) {
        if (!mClickEnabled) {
            mClickEnabled = true;
        } else if (mMove) {
            activate();
        }
    }

    /**
     * Container editing must be on before the subclass hook runs.
     */
    public void activate() {
        enableEditMode();
        onActivate();
    }

    /**
     * 构建长按菜单，宽度取最长的菜单项
     */
    private void buildPopupMenu() {

        // The inflated ListView is only used to find the ExpandableListView inside it, and that
        // inner list becomes the popup content.
        ListView contentView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.object_popup, null, false);
        mLvGrpFunc = (ExpandableListView) contentView.findViewById(R.id.list);
        mFuncGroups = buildMenuGroups();
        mFuncChildren = buildMenuChildren();

        mObjectMenuAdapter = new ObjectMenuAdapter();
        mLvGrpFunc.setAdapter(mObjectMenuAdapter);

        // Throwaway row inflated only to measure the indicator and read the text size and padding
        // of a menu item.
        View temp = LayoutInflater.from(mContext).inflate(R.layout.object_popup_item, null);
        TextView tempTextView = (TextView) temp.findViewById(R.id.text);
        ImageView imageView = (ImageView) temp.findViewById(R.id.indicator);
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(R.drawable.memo_arrow_outspread);

        if (mIndicatorWidth == 0) {
            imageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mIndicatorWidth = imageView.getMeasuredWidth();
        }

        if ((int) mPopuMenuTextSize == 0) {
            mPopuMenuTextSize = tempTextView.getTextSize();
            int paddingleft = tempTextView.getPaddingLeft();
            int paddingRight = tempTextView.getPaddingRight();
            mPadding = paddingleft + paddingRight;
        }

        // The label with the most characters wins, not the one with the widest pixels. A group
        // sets the width to its text plus the indicator, while a child that has more characters
        // than every earlier label replaces it only if its own text is wider. Example: "Edit" then
        // "Manage", then a child "Move to top" with 11 characters gets measured.
        int maxLength = 0;
        for (int i = 0; i < mFuncGroups.size(); i++) {

            String content = mFuncGroups.get(i);
            int l = content.length();
            if (l > maxLength) {
                maxLength = l;
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(mPopuMenuTextSize);
                float tempW = textPaint.measureText(mFuncGroups.get(i));
                mMenuMaxWidth = tempW + mIndicatorWidth;
            }

        }

        for (int i = 0; i < mFuncChildren.size(); i++) {
            if (mFuncChildren.get(i) == null)
                continue;
            for (int j = 0; j < mFuncChildren.get(i).size(); j++) {
                String content = mFuncChildren.get(i).get(j);
                int l = content.length();
                if (l > maxLength) {
                    maxLength = l;
                    TextPaint textPaint = new TextPaint();
                    textPaint.setTextSize(mPopuMenuTextSize);
                    float tempW = textPaint.measureText(mFuncChildren.get(i).get(j));
                    if (mMenuMaxWidth < tempW) {
                        mMenuMaxWidth = tempW;
                    }
                }

            }

        }

        // Left plus right padding is counted twice.
        mMenuMaxWidth = mMenuMaxWidth + mPadding * 2;

        Log.d(TAG, "mMenuMaxWidth: " + mMenuMaxWidth + "; dimen: " + CommonUtils.getDimensionPixelSize(getContext(), R.dimen.popup_menu_width));
        // 40 extra pixels are added on top of the measured width; the height follows the list.
        mPopupMenu = new AnchorPopupWindow(mLvGrpFunc, (int) mMenuMaxWidth + 40, LayoutParams.WRAP_CONTENT);
    }

    private String getMenuString(int id) {
        return getResources().getString(id);
    }

    private void dismissPopup(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * Rebuilt each time so the menu matches the current type, layer index and object count.
     */
    protected void showPopupMenu() {
        buildPopupMenu();
        mLvGrpFunc.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Actions are found by comparing the tapped label with resource strings, so each
                // label must differ from the others.
                List<String> children = mObjectMenuAdapter.getChildList().get(groupPosition);
                if (children == null) {
                    return false;
                }
                String func = children.get(childPosition);
                if (getMenuString(R.string.menu_move_forward).equals(func)) {
                    mObjectChangeListener.onMoveForward(NoteObjectView.this, true);
                } else if (getMenuString(R.string.menu_move_top).equals(func)) {
                    mObjectChangeListener.onMoveToTop(NoteObjectView.this, true);
                } else if (getMenuString(R.string.menu_move_backward).equals(func)) {
                    mObjectChangeListener.onMoveBackward(NoteObjectView.this, true);
                } else if (getMenuString(R.string.menu_move_bottom).equals(func)) {
                    mObjectChangeListener.onMoveToBottom(NoteObjectView.this, true);
                } else if (getMenuString(R.string.menu_delete).equals(func)) {
                    mObjectChangeListener.onDelete(NoteObjectView.this);
                } else if (getMenuString(R.string.menu_copy).equals(func)) {
                    // Copy stores the element and a thumbnail, then shows the clipboard toast.
                    ClipboardCache.addNote(getNoteObject(), getThumbnail(), getContext());
                    ToastUtil.showToast(getContext(),R.string.copy_to_clipboard);
                } else if (getMenuString(R.string.menu_cut).equals(func)) {

                    // Cut is copy followed by the delete callback.
                    ClipboardCache.addNote(getNoteObject(), getThumbnail(), getContext());
                    ToastUtil.showToast(getContext(),R.string.copy_to_clipboard);
                    mObjectChangeListener.onDelete(NoteObjectView.this);
                }
                dismissPopup(mPopupMenu);
                return true;
            }
        });

        // Edit and change act as soon as they are tapped and close the menu; returning false for
        // other groups lets the list expand them.
        mLvGrpFunc.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                String group = mObjectMenuAdapter.getGroupList().get(groupPosition);
                // Re-arms clicks and starts inline editing.
                if (getMenuString(R.string.menu_edit).equals(group)) {
                    mClickEnabled = true;
                    activate();
                    dismissPopup(mPopupMenu);
                    return true;
                } else if (getMenuString(R.string.menu_change).equals(group)) {
                    // Only ImageBox can pick an image; on other subclasses the cast fails, the
                    // stack trace is printed and the menu just closes.
                    try {
                        ((ImageBox) NoteObjectView.this).pickImage();
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }

                    dismissPopup(mPopupMenu);
                    return true;
                }
                return false;
            }
        });

        // Places the menu against the middle of the object layout, using the content's rect in
        // EditLayout coordinates.
        Rect rect = new Rect();
        ((EditLayout) (mObjectLayout.getParent().getParent())).mapViewRect(mContentView, rect);
        int maxHeight = mObjectLayout.getHeight();
        int top = rect.top;
        int bottom = rect.bottom;
        int distanceY = 0;
        // Content spans the middle and ends inside the layout: the menu moves up to start at the
        // middle. Example: height 1000, rect 300 to 700 gives distanceY -200.
        if (bottom > (maxHeight / 2) && top < (maxHeight / 2) && bottom < maxHeight) {
            distanceY = (bottom - (maxHeight / 2));
            distanceY = -distanceY;
        } else if (bottom > maxHeight && top < maxHeight / 2) {

            mPopupMenu.showAtLocation(mObjectLayout, Gravity.TOP, (int) mContentView.getX(), maxHeight / 2);
            return;
        } else {
            // Content starts below the middle: the menu is lifted above the content by the content
            // height plus the list height.
            if (top > maxHeight / 2) {
                distanceY = -mContentView.getHeight() - mLvGrpFunc.getHeight();
            } else if (top < 0 && bottom > maxHeight / 2) {
                distanceY = (bottom - (maxHeight / 2));
                distanceY = -distanceY;
            }
        }
        // Inline editing is closed before the menu appears.
        leaveEditMode();
        mPopupMenu.showAsDropDown(mContentView, 0, distanceY);
    }

    /**
     * Returns true only when it actually dismissed a showing popup.
     */
    protected boolean closePopup(AnchorPopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * An open menu is rebuilt and placed again for the new configuration.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshPopup();
    }

    private void refreshPopup() {
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dismiss();
            showPopupMenu();
        }
    }

    /**
     * Turns on inline editing in the container, which is separate from handle visibility
     * (mIsEditMode).
     */
    public void enableEditMode() {
        mContainer.setEditMode(true);
    }

    /**
     * Hides every handle, closes inline editing, disables this view and the container's editing,
     * and notifies the listener only when asked.
     */
    public void deactivate(boolean notify) {
        mTopLeftResize.setVisibility(View.GONE);
        mTopCenterResize.setVisibility(View.GONE);
        mTopRightResize.setVisibility(View.GONE);
        mLeftResize.setVisibility(View.GONE);
        mRightResize.setVisibility(View.GONE);
        mBottomLeftResize.setVisibility(View.GONE);
        mBottomCenterResize.setVisibility(View.GONE);
        mBottomRightResize.setVisibility(View.GONE);
        mRotateHandle.setVisibility(View.GONE);

        mIsEditMode = false;

        leaveEditMode();
        setEnabled(false);
        mContainer.setEditable(false);
        if (notify && mEditModeListener != null) {
            mEditModeListener.onEditModeChanged(this, mIsEditMode);
        }
    }

    /**
     * Drag mode shows only the rotate handle; fixed-height views skip the top and bottom rows;
     * otherwise all eight handles appear. The listener is always notified.
     */
    public void showControls() {
        if (!mEnableDrag) {
            if (!mIsFixedHeight) {
                mTopLeftResize.setVisibility(View.VISIBLE);
                mTopCenterResize.setVisibility(View.VISIBLE);
                mTopRightResize.setVisibility(View.VISIBLE);

                mBottomLeftResize.setVisibility(View.VISIBLE);
                mBottomCenterResize.setVisibility(View.VISIBLE);
                mBottomRightResize.setVisibility(View.VISIBLE);
            }

            mLeftResize.setVisibility(View.VISIBLE);
            mRightResize.setVisibility(View.VISIBLE);
        }

        mRotateHandle.setVisibility(View.VISIBLE);

        setEnabled(true);
        mIsEditMode = true;
        mContainer.setEditable(true);
        // Focus moves here so key and focus events reach the active object.
        requestFocus();
        if (mEditModeListener != null) {
            mEditModeListener.onEditModeChanged(this, mIsEditMode);
        }
    }

    /**
     * Dismisses without checking whether the menu is showing.
     */
    public void dismissMenu() {
        if (mPopupMenu != null) {
            mPopupMenu.dismiss();
        }
    }

    public interface EditModeListener {
        void onEditModeChanged(NoteObjectView view, boolean isEditMode);
    }

    /**
     * 设置是否可拖动、缩放，默认为不可拖动、缩放
     */
    public void setDragable(boolean enable) {
        mEnableDrag = enable;
    }

    /**
     * Kept here and also passed to the container.
     */
    public void setIsTemplate(boolean isTemplate) {
        mTemplateFlag = isTemplate;
        mContainer.setTemplate(isTemplate);
    }

    public boolean getIsTemplate() {
        return mTemplateFlag;
    }

    public void setViewMode(boolean isViewMode) {
        mContainer.setViewMode(isViewMode);
    }

    /**
     * With handles hidden nothing is intercepted, so children receive touches first.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mIsEditMode) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * When the EditLayout content is taller than the layout itself, each event while handles are
     * hidden is rewritten as ACTION_DOWN and handled as a fresh container press. That press only
     * resets the drag reference, may reveal the handles as a real down would, and returns false,
     * so this view never consumes the gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        EditLayout parentl = (EditLayout) (mObjectLayout.getParent().getParent());
        if (parentl.getHeight() < parentl.getContentHeight()) {
            if (!mIsEditMode && event.getAction() != MotionEvent.ACTION_DOWN) {
                event.setAction(MotionEvent.ACTION_DOWN);
                return onTouch(mContainer, event);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Drag mode sends everything but the rotate handle to the container drag. The holder
     * translation is saved on ACTION_DOWN before dispatch, and the resize handlers add their
     * offsets to that saved value.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (mEnableDrag && v.getId() != R.id.rotate) {
            return onContainerTouch(event);
        }
        if (mContainer.isEditModeOn() && v.getId() == View.NO_ID) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTranslationXOnStart = mHolder.getTranslationX();
            mTranslationYOnStart = mHolder.getTranslationY();
        }
        switch (v.getId()) {
        case R.id.container:
            return onContainerTouch(event);
        case R.id.rotate:
            return onRotateTouch(event);
        case R.id.resize_left_top:
            return onTopLeftResize(event);
        case R.id.resize_center_top:
            return onTopResize(event);
        case R.id.resize_right_top:
            return onTopRightResize(event);
        case R.id.resize_left_center:
            return onLeftResize(event);
        case R.id.resize_right_center:
            return onRightResize(event);
        case R.id.resize_left_bottom:
            return onBottomLeftResize(event);
        case R.id.resize_center_bottom:
            return onBottomResize(event);
        case R.id.resize_right_bottom:
            return onBottomRightResize(event);
        default:
            return onContainerTouch(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Moves through margins, not through X/Y translation, and shifts the element by the same
     * amount.
     */
    public void moveBy(int dx, int dy) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolder.getLayoutParams();
        params.leftMargin += dx;
        params.topMargin += dy;
        mHolder.setLayoutParams(params);
        mNoteObject.moveBy(dx, dy);
    }

    /**
     * Acts only while inline editing is on: the subclass hook runs first, then focus returns to
     * this view before editing is switched off.
     */
    public void leaveEditMode() {
        if (mContainer.isEditModeOn()) {
            onDeactivate();
            requestFocus();
            mContainer.setEditMode(false);
        }
    }

    /**
     * ACTION_DOWN records the start and returns false, so click and long-click detection keep
     * running. A down on an inactive object while the layout is in edit mode reveals the handles
     * and swallows the click of that tap.
     */
    public boolean onContainerTouch(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchDeltaX = 0;
            mTouchDeltaY = 0;
            mTouchDownRawX = event.getRawX();
            mTouchDownRawY = event.getRawY();
            mHolderStartX = mHolder.getX();
            mHolderStartY = mHolder.getY();
            mMove = true;

            if (mObjectLayout.isEditMode() && !mContainer.isEditModeOn() && !mIsEditMode) {
                showControls();
                mClickEnabled = false;
            }

            return false;
        case MotionEvent.ACTION_CANCEL:
        // Release after a real drag records one move action with the total delta and notifies the
        // layout; a tap leaves the event unconsumed.
        case MotionEvent.ACTION_UP:
            if (mMove) {
                return false;
            }

            mObjectLayout.notifyContentChanged();
            // Assumes the host is the editor activity; it supplies the current index stored with
            // the action.
            int id = ((NoteViewEditorActivity) mContext).getCurrentIndex();
            ((NoteViewEditorActivity) mContext).getNoteData().perform(ActionType.NOTE_OBJECT_MOVE, mNoteObject, mTouchDeltaX, mTouchDeltaY, id);

            break;
        case MotionEvent.ACTION_MOVE:
            // Without handles shown there is no drag, and the event is left to others.
            if (!mIsEditMode) {
                mMove = true;
                return false;
            }
            mTouchDeltaX = event.getRawX() - mTouchDownRawX;
            mTouchDeltaY = event.getRawY() - mTouchDownRawY;
            // Each axis must pass 5 px before the holder moves. Example: delta (3, 4) stays put,
            // while (6, 0) moves.
            if (Math.abs(mTouchDeltaX) > 5 || Math.abs(mTouchDeltaY) > 5) {
                mMove = false;
            } else {
                mMove = true;
                return false;
            }

            // Position is start plus total delta, so small move steps do not build up errors.
            mHolder.setX(mHolderStartX + mTouchDeltaX);
            mHolder.setY(mHolderStartY + mTouchDeltaY);
            dismissPopup(mPopupMenu);
            if (mContainer.isEditModeOn()) {
                leaveEditMode();
            }
            break;
        }
        return true;
    }

    /**
     * Sets an absolute content size of w by h plus the offsets.
     */
    public void resizeBy(int w, int h) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mHolder.getLayoutParams();
        params.width = w + widthOffset;
        params.height = h + heightOffset;
        mHolder.setLayoutParams(params);
    }

    /**
     * Relative move of the holder through X/Y.
     */
    public void translateBy(float dx, float dy) {
        mHolder.setX(mHolder.getX() + dx);
        mHolder.setY(mHolder.getY() + dy);
    }

    protected int widthOffset;

    protected int heightOffset;

    /**
     * Changes only the view rotation; mRotateDegree and the element are not updated.
     */
    public void setDegree(float rotateDegree) {
        mHolder.setRotation(rotateDegree);
    }

    /**
     * Records the position change since ACTION_DOWN and the new content size without offsets.
     * Example: X from 90 to 80 and width 340 with widthOffset 20 give dx -10 and width 320.
     */
    private void commitResize() {
        int id = ((NoteViewEditorActivity) mContext).getCurrentIndex();
        ((NoteViewEditorActivity) mContext).getNoteData()
                .perform(ActionType.NOTE_OBJECT_RESIZE, mNoteObject, mHolder.getX() - mResizeStartX, mHolder.getY() - mResizeStartY, mNewWidth - widthOffset,
                        mNewHeight - heightOffset, id);
    }

    /**
     * Proportional corner resize. The finger step, as fractions of the start size, is projected
     * onto the handle's outward direction, which is rotated by mRotateDegree + 315. Example at 0
     * degrees, 200 by 100: step (-10, -10) gives 0.05·0.707 + 0.1·0.707 ≈ 0.106, so the size
     * becomes 221 by 110.
     */
    private boolean onTopLeftResize(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float scaleDistanceX, scaleDistanceY;
        float scale, scale2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            mWidthOnStart = mHolder.getWidth();
            mHeightOnStart = mHolder.getHeight();
            mNewWidth = mWidthOnStart;
            mNewHeight = mHeightOnStart;
            mResizeStartX = mHolder.getX();
            mResizeStartY = mHolder.getY();
            mScaleRatio = 1.0f;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mNewWidth > 0 && mNewHeight > 0) {
                commitResize();
                mObjectLayout.notifyContentChanged();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scaleDistanceX = (rawX - mTouchDownRawX);
            scaleDistanceY = (rawY - mTouchDownRawY);
            scale = scaleDistanceX / (float) mWidthOnStart;
            scale2 = -scaleDistanceY / (float) mHeightOnStart;
            scale = (float) (scale * Math.sin(Math.toRadians(mRotateDegree + 315)) + scale2 * Math.cos(Math.toRadians(mRotateDegree + 315)));
            mScaleRatio += scale;

            int newWidth = (int) (mScaleRatio * mWidthOnStart);
            int newHeight = (int) (mScaleRatio * mHeightOnStart);
            // A step that goes under the minimum, or over the layout size for text boxes, is
            // undone so the ratio stays at its last valid value.
            if (newWidth < mMinWidth || newHeight < mMinHeight || ((getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX_SINGLE_LINE) || getNoteObjectType().equals(
                    NoteType.NOTE_TEXT_BOX)) && (newWidth > getMaxWidth() || newHeight > getMaxHeight()))) {
                mScaleRatio -= scale;
                break;
            }

            mNewWidth = newWidth;
            mNewHeight = newHeight;

            ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();
            layoutParamsSuper.width = mNewWidth;
            // With a fixed height only the width is applied.
            if (!mIsFixedHeight) {
                layoutParamsSuper.height = mNewHeight;
            }
            leaveEditMode();
            mHolder.setLayoutParams(layoutParamsSuper);
            // Half of the growth, with the integer difference divided before conversion, so growth
            // of 21 gives 10.
            float scaledxX = (layoutParamsSuper.width - mWidthOnStart) / 2;
            float scaledxY = (layoutParamsSuper.height - mHeightOnStart) / 2;

            // The center-gravity holder grows about its center, so shifting by the half-growth
            // rotated by mRotateDegree keeps the opposite corner in place. At 0 degrees, width 200
            // to 220 gives tx -10.
            float tx = (-scaledxX * (cosDegrees(mRotateDegree)) + (sinDegrees(mRotateDegree)) * scaledxY);
            float ty = (-scaledxX * sinDegrees(mRotateDegree) - (cosDegrees(mRotateDegree)) * scaledxY);
            // The start translation is taken on ACTION_DOWN in onTouch. Each move sets the
            // translation from that base rather than adding to the last move.
            mHolder.setTranslationX(tx + mTranslationXOnStart);
            mHolder.setTranslationY(ty + mTranslationYOnStart);

            // The reference moves to this event, so the next step is measured from here and added
            // to the ratio.
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            break;
        }
        return true;
    }

    /**
     * Top edge changes height only; the outward direction is straight up rotated by mRotateDegree.
     * Example at 0 degrees, height 100: dragging up 10 px gives scale 0.1 and height 110.
     */
    private boolean onTopResize(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float scaleDistanceX, scaleDistanceY;
        float scale, scale2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            mWidthOnStart = mHolder.getWidth();
            mHeightOnStart = mHolder.getHeight();
            mNewWidth = mWidthOnStart;
            mNewHeight = mHeightOnStart;
            mResizeStartX = mHolder.getX();
            mResizeStartY = mHolder.getY();
            mScaleRatio = 1.0f;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mNewWidth > 0 && mNewHeight > 0) {
                commitResize();
                mObjectLayout.notifyContentChanged();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scaleDistanceY = (rawY - mTouchDownRawY);
            scaleDistanceX = (rawX - mTouchDownRawX);
            scale2 = -scaleDistanceY / (float) mHeightOnStart;
            scale = scaleDistanceX / (float) mWidthOnStart;
            scale = (float) (scale2 * (Math.cos(Math.toRadians(mRotateDegree))) + scale * Math.sin(Math.toRadians(mRotateDegree)));
            mScaleRatio += scale;

            int newHeight = (int) (mScaleRatio * (mHeightOnStart));
            if (newHeight < mMinHeight || ((getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX_SINGLE_LINE) || getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX)) && (newHeight > getMaxHeight()))) {
                mScaleRatio -= scale;
                break;
            }

            mNewHeight = newHeight;

            ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();
            if (!mIsFixedHeight) {
                layoutParamsSuper.height = mNewHeight;
            }
            leaveEditMode();
            mHolder.setLayoutParams(layoutParamsSuper);
            // Width is unchanged, so only the vertical half-growth moves the holder: at 0 degrees,
            // 10 px of growth gives ty -5 and keeps the bottom edge fixed.
            float scaledxX = (layoutParamsSuper.width - mWidthOnStart) / 2;
            float scaledxY = (layoutParamsSuper.height - mHeightOnStart) / 2;

            float tx = (scaledxX * cosDegrees(mRotateDegree) + sinDegrees(mRotateDegree) * scaledxY);
            float ty = (scaledxX * sinDegrees(mRotateDegree) - cosDegrees(mRotateDegree) * scaledxY);
            mHolder.setTranslationX(tx + mTranslationXOnStart);
            mHolder.setTranslationY(ty + mTranslationYOnStart);

            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            break;
        }
        return true;
    }

    /**
     * Proportional resize with outward direction mRotateDegree + 45, so at 0 degrees dragging up
     * and right grows the box.
     */
    private boolean onTopRightResize(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float scaleDistanceX, scaleDistanceY;
        float scale, scale2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            mWidthOnStart = mHolder.getWidth();
            mHeightOnStart = mHolder.getHeight();
            mNewWidth = mWidthOnStart;
            mNewHeight = mHeightOnStart;
            mResizeStartX = mHolder.getX();
            mResizeStartY = mHolder.getY();
            mScaleRatio = 1.0f;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mNewWidth > 0 && mNewHeight > 0) {
                commitResize();
                mObjectLayout.notifyContentChanged();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scaleDistanceX = (rawX - mTouchDownRawX);
            scaleDistanceY = (rawY - mTouchDownRawY);
            scale = scaleDistanceX / (float) mWidthOnStart;
            scale2 = -scaleDistanceY / (float) mHeightOnStart;
            scale = (float) ((scale * (Math.sin(Math.toRadians(mRotateDegree + 45))) + scale2 * (Math.cos(Math.toRadians(mRotateDegree + 45)))));
            mScaleRatio += scale;
            int newWidth = (int) (mScaleRatio * mWidthOnStart);
            int newHeight = (int) (mScaleRatio * mHeightOnStart);
            if (newWidth < mMinWidth || newHeight < mMinHeight || ((getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX_SINGLE_LINE) || getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX)) && (newWidth > getMaxWidth() || newHeight > getMaxHeight()))) {
                mScaleRatio -= scale;
                break;
            }
            mNewWidth = newWidth;
            mNewHeight = newHeight;
            ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();
            layoutParamsSuper.width = mNewWidth;
            if (!mIsFixedHeight) {
                layoutParamsSuper.height = mNewHeight;
            }
            leaveEditMode();
            mHolder.setLayoutParams(layoutParamsSuper);
            // At 0 degrees the shift is right by half the width growth and up by half the height
            // growth, which keeps the bottom-left corner fixed.
            float scaledxX = (layoutParamsSuper.width - mWidthOnStart) / 2;
            float scaledxY = (layoutParamsSuper.height - mHeightOnStart) / 2;

            float tx = (scaledxX * cosDegrees(mRotateDegree) + sinDegrees(mRotateDegree) * scaledxY);
            float ty = (scaledxX * sinDegrees(mRotateDegree) - cosDegrees(mRotateDegree) * scaledxY);
            mHolder.setTranslationX(tx + mTranslationXOnStart);
            mHolder.setTranslationY(ty + mTranslationYOnStart);
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            break;
        }
        return true;
    }

    /**
     * Width-only resize with direction mRotateDegree + 270: at 0 degrees sin is -1, so dragging
     * left 10 px on width 200 gives scale 0.05 and width 210.
     */
    private boolean onLeftResize(MotionEvent event) {// 点中控制点左
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float scaleDistanceX, scaleDistanceY;
        float scale, scale2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            mWidthOnStart = mHolder.getWidth();
            mHeightOnStart = mHolder.getHeight();
            mNewWidth = mWidthOnStart;
            mNewHeight = mHeightOnStart;
            mResizeStartX = mHolder.getX();
            mResizeStartY = mHolder.getY();
            mScaleRatio = 1.0f;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mNewWidth > 0 && mNewHeight > 0) {
                commitResize();
                mObjectLayout.notifyContentChanged();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scaleDistanceX = (rawX - mTouchDownRawX);
            scaleDistanceY = (rawY - mTouchDownRawY);
            scale = scaleDistanceX / (float) mWidthOnStart;
            scale2 = -scaleDistanceY / (float) mHeightOnStart;
            scale = (float) (scale * Math.sin(Math.toRadians(mRotateDegree + 270)) + scale2 * Math.cos(Math.toRadians(mRotateDegree + 270)));
            mScaleRatio += scale;
            int newWidth = (int) (mScaleRatio * mWidthOnStart);
            if (newWidth < mMinWidth || ((getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX_SINGLE_LINE) || getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX)) && newWidth > getMaxWidth())) {
                mScaleRatio -= scale;
                break;
            }

            mNewWidth = newWidth;

            ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();
            layoutParamsSuper.width = mNewWidth;
            leaveEditMode();
            mHolder.setLayoutParams(layoutParamsSuper);
            float scaledxX = (layoutParamsSuper.width - mWidthOnStart) / 2;
            // Height stays the same here, so this term is normally 0 and the shift is along the
            // rotated width axis.
            float scaledxY = (layoutParamsSuper.height - mHeightOnStart) / 2;

            float tx = (-scaledxX * cosDegrees(mRotateDegree) - sinDegrees(mRotateDegree) * scaledxY);
            float ty = (-scaledxX * sinDegrees(mRotateDegree) + cosDegrees(mRotateDegree) * scaledxY);
            mHolder.setTranslationX(tx + mTranslationXOnStart);
            mHolder.setTranslationY(ty + mTranslationYOnStart);
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;

            break;
        }
        return true;
    }

    /**
     * Width-only resize with direction mRotateDegree + 90, so at 0 degrees dragging right grows
     * the width and the left edge stays fixed.
     */
    private boolean onRightResize(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float scaleDistanceX, scaleDistanceY;
        float scale, scale2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            mWidthOnStart = mHolder.getWidth();
            mHeightOnStart = mHolder.getHeight();
            mNewWidth = mWidthOnStart;
            mNewHeight = mHeightOnStart;
            mResizeStartX = mHolder.getX();
            mResizeStartY = mHolder.getY();
            mScaleRatio = 1.0f;
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mNewWidth > 0 && mNewHeight > 0) {
                commitResize();
                mObjectLayout.notifyContentChanged();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scaleDistanceX = (rawX - mTouchDownRawX);
            scaleDistanceY = (rawY - mTouchDownRawY);
            scale = scaleDistanceX / (float) mWidthOnStart;
            scale2 = -scaleDistanceY / (float) mHeightOnStart;
            scale = (float) (scale * Math.sin(Math.toRadians(mRotateDegree + 90)) + scale2 * Math.cos(Math.toRadians(mRotateDegree + 90)));
            mScaleRatio += scale;
            int newWidth = (int) ((mScaleRatio * mWidthOnStart));
            if (newWidth < mMinWidth || ((getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX_SINGLE_LINE) || getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX)) && newWidth > getMaxWidth())) {
                mScaleRatio -= scale;
                break;
            }

            mNewWidth = newWidth;
            ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();

            layoutParamsSuper.width = (mNewWidth);
            leaveEditMode();
            mHolder.setLayoutParams(layoutParamsSuper);
            float scaledxX = (layoutParamsSuper.width - (mWidthOnStart)) / 2;
            float scaledxY = (layoutParamsSuper.height - mHeightOnStart) / 2;

            float tx = (scaledxX * cosDegrees(mRotateDegree) + sinDegrees(mRotateDegree) * scaledxY);
            float ty = (scaledxX * sinDegrees(mRotateDegree) - cosDegrees(mRotateDegree) * scaledxY);
            mHolder.setTranslationX(tx + mTranslationXOnStart);
            mHolder.setTranslationY(ty + mTranslationYOnStart);

            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            break;
        }
        return true;
    }

    /**
     * Proportional resize with direction mRotateDegree + 135, so at 0 degrees dragging down and
     * right grows the box.
     */
    private boolean onBottomRightResize(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float scaleDistanceX, scaleDistanceY;
        float scale, scale2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            mWidthOnStart = mHolder.getWidth();
            mHeightOnStart = mHolder.getHeight();
            mNewWidth = mWidthOnStart;
            mNewHeight = mHeightOnStart;
            mScaleRatio = 1.0f;
            mResizeStartX = mHolder.getX();
            mResizeStartY = mHolder.getY();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mNewWidth > 0 && mNewHeight > 0) {
                commitResize();
                mObjectLayout.notifyContentChanged();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scaleDistanceX = (rawX - mTouchDownRawX);
            scaleDistanceY = (rawY - mTouchDownRawY);
            scale = scaleDistanceX / (float) mWidthOnStart;
            scale2 = -scaleDistanceY / (float) mHeightOnStart;
            scale = (float) ((scale * (Math.sin(Math.toRadians(mRotateDegree + 135))) + scale2 * (Math.cos(Math.toRadians(mRotateDegree + 135)))));
            mScaleRatio += scale;

            int newWidth = (int) (mScaleRatio * mWidthOnStart);
            int newHeight = (int) (mScaleRatio * mHeightOnStart);
            if (newWidth < mMinWidth || newHeight < mMinHeight || ((getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX_SINGLE_LINE) || getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX)) && (newWidth > getMaxWidth() || newHeight > getMaxHeight()))) {
                mScaleRatio -= scale;
                break;
            }

            mNewWidth = newWidth;
            mNewHeight = newHeight;

            ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();

            layoutParamsSuper.width = (mNewWidth);
            if (!mIsFixedHeight) {
                layoutParamsSuper.height = mNewHeight;
            }
            leaveEditMode();
            mHolder.setLayoutParams(layoutParamsSuper);
            float scaledxX = (layoutParamsSuper.width - (mWidthOnStart)) / 2;
            float scaledxY = (layoutParamsSuper.height - mHeightOnStart) / 2;

            // At 0 degrees the shift is right and down by half the growth, which keeps the
            // top-left corner fixed.
            float tx = (scaledxX * cosDegrees(mRotateDegree) - sinDegrees(mRotateDegree) * scaledxY);
            float ty = (scaledxX * sinDegrees(mRotateDegree) + cosDegrees(mRotateDegree) * scaledxY);
            mHolder.setTranslationX(tx + mTranslationXOnStart);
            mHolder.setTranslationY(ty + mTranslationYOnStart);

            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            break;
        }
        return true;
    }

    /**
     * Height-only resize with direction mRotateDegree + 180: cos is -1 and the vertical term is
     * negated, so dragging down 10 px on height 100 gives scale 0.1.
     */
    private boolean onBottomResize(MotionEvent event) {// 点中控制点下
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float scaleDistanceX, scaleDistanceY;
        float scale, scale2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            mWidthOnStart = mHolder.getWidth();
            mHeightOnStart = mHolder.getHeight();
            mNewWidth = mWidthOnStart;
            mNewHeight = mHeightOnStart;
            mResizeStartX = mHolder.getX();
            mResizeStartY = mHolder.getY();
            mScaleRatio = 1.0f;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mNewWidth > 0 && mNewHeight > 0) {
                commitResize();
                mObjectLayout.notifyContentChanged();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scaleDistanceX = (rawX - mTouchDownRawX);
            scaleDistanceY = (rawY - mTouchDownRawY);
            scale2 = -scaleDistanceY / (float) mHeightOnStart;
            scale = scaleDistanceX / (float) mWidthOnStart;
            scale = (float) (scale2 * Math.cos(Math.toRadians(mRotateDegree + 180)) + scale * Math.sin(Math.toRadians(mRotateDegree + 180)));
            mScaleRatio += scale;

            int newHeight = (int) (mScaleRatio * mHeightOnStart);

            if (newHeight < mMinHeight || ((getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX_SINGLE_LINE) || getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX)) && (newHeight > getMaxHeight()))) {
                mScaleRatio -= scale;
                break;
            }

            mNewHeight = newHeight;

            ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();
            if (!mIsFixedHeight) {
                layoutParamsSuper.height = mNewHeight;
            }
            leaveEditMode();
            mHolder.setLayoutParams(layoutParamsSuper);
            float scaledxX = (layoutParamsSuper.width - (mWidthOnStart)) / 2;
            float scaledxY = (layoutParamsSuper.height - mHeightOnStart) / 2;

            // At 0 degrees this gives ty equal to half the growth, which keeps the top edge fixed.
            float tx = (-scaledxX * cosDegrees(mRotateDegree) - sinDegrees(mRotateDegree) * scaledxY);
            float ty = (-scaledxX * sinDegrees(mRotateDegree) + cosDegrees(mRotateDegree) * scaledxY);
            mHolder.setTranslationX(tx + mTranslationXOnStart);
            mHolder.setTranslationY(ty + mTranslationYOnStart);

            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            break;
        }
        return true;
    }

    /**
     * Proportional resize with direction mRotateDegree + 225, so at 0 degrees dragging down and
     * left grows the box.
     */
    private boolean onBottomLeftResize(MotionEvent event) {
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        float scaleDistanceX, scaleDistanceY;
        float scale, scale2;
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            mWidthOnStart = mHolder.getWidth();
            mHeightOnStart = mHolder.getHeight();
            mNewWidth = mWidthOnStart;
            mNewHeight = mHeightOnStart;
            mScaleRatio = 1.0f;
            mResizeStartX = mHolder.getX();
            mResizeStartY = mHolder.getY();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mNewWidth > 0 && mNewHeight > 0) {
                commitResize();
                mObjectLayout.notifyContentChanged();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            scaleDistanceX = (rawX - mTouchDownRawX);
            scaleDistanceY = (rawY - mTouchDownRawY);
            scale = scaleDistanceX / (float) mWidthOnStart;
            scale2 = -scaleDistanceY / (float) mHeightOnStart;
            scale = (float) (scale * Math.sin(Math.toRadians(mRotateDegree + 225)) + scale2 * Math.cos(Math.toRadians(mRotateDegree + 225)));
            mScaleRatio += scale;

            int newWidth = (int) (mScaleRatio * mWidthOnStart);
            int newHeight = (int) (mScaleRatio * mHeightOnStart);

            if (newWidth < mMinWidth || newHeight < mMinHeight || ((getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX_SINGLE_LINE) || getNoteObjectType().equals(NoteType.NOTE_TEXT_BOX)) && (newWidth > getMaxWidth() || newHeight > getMaxHeight()))) {
                mScaleRatio -= scale;
                break;
            }

            mNewWidth = newWidth;
            mNewHeight = newHeight;

            ViewGroup.LayoutParams layoutParamsSuper = mHolder.getLayoutParams();

            layoutParamsSuper.width = (mNewWidth);
            if (!mIsFixedHeight) {
                layoutParamsSuper.height = mNewHeight;
            }
            leaveEditMode();
            mHolder.setLayoutParams(layoutParamsSuper);
            float scaledxX = (layoutParamsSuper.width - (mWidthOnStart)) / 2;
            float scaledxY = (layoutParamsSuper.height - mHeightOnStart) / 2;

            // At 0 degrees the shift is left and down by half the growth, which keeps the
            // top-right corner fixed.
            float tx = (-scaledxX * cosDegrees(mRotateDegree) - sinDegrees(mRotateDegree) * scaledxY);
            float ty = (-scaledxX * sinDegrees(mRotateDegree) + cosDegrees(mRotateDegree) * scaledxY);
            mHolder.setTranslationX(tx + mTranslationXOnStart);
            mHolder.setTranslationY(ty + mTranslationYOnStart);

            mTouchDownRawX = rawX;
            mTouchDownRawY = rawY;
            break;
        }
        return true;
    }

    /**
     * ACTION_DOWN shows the degree label. Each move sets the angle from the holder's center to the
     * finger. Release records the change against the element's stored rotation and hides the
     * label.
     */
    private boolean onRotateTouch(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            updateDegreeText();
            mDegreeText.setVisibility(View.VISIBLE);
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            int id = ((NoteViewEditorActivity) mContext).getCurrentIndex();
            // Example: stored rotation 30 and current 45 record a delta of 15.
            float deltaRotate = (mRotateDegree - mNoteObject.getRotation());
            ((NoteViewEditorActivity) mContext).getNoteData().perform(ActionType.NOTE_OBJECT_SETROTATE, mNoteObject, deltaRotate, id);
            mObjectLayout.notifyContentChanged();
            mDegreeText.setVisibility(View.GONE);
            break;
        case MotionEvent.ACTION_MOVE:
            float holderX = mHolder.getX();
            // The pivot is built from holder X/Y plus half of the size and offsets, then moved
            // toward screen coordinates by adding the content view's top and the EditLayout's Y,
            // so it can be compared with raw touch points.
            float pivotX = holderX + (mHolder.getWidth() + widthOffset) / 2;
            float holderY = mHolder.getY();
            View contentView = ((Activity) getContext()).getWindow().findViewById(android.R.id.content);

            float holderY1 = holderY + contentView.getTop();
            float pivotY = holderY1 + (mHolder.getHeight() + heightOffset) / 2;
            float editLayoutY = ((EditLayout) (mObjectLayout.getParent().getParent())).getY();

            pivotY = pivotY + editLayoutY;

            float degree = angleBetween(event.getRawX(), event.getRawY(), pivotX, pivotY);
            // Keeps the angle in the range 0 to 360.
            if (degree < 0) {
                degree += 360f;
            }
            // Rounds down to a multiple of 5, so 47.3 becomes 45.
            float remainder = degree % 5;
            mRotateDegree = (int) (degree - remainder);
            updateDegreeText();
            leaveEditMode();

            mHolder.setRotation(mRotateDegree);
            break;
        }
        return true;
    }

    /**
     * The modulo keeps the label below 360.
     */
    private void updateDegreeText() {
        int textDegree = mRotateDegree % 360;
        String text = textDegree + "°";
        mDegreeText.setText(text);
    }

    /**
     * Angle of the finger around the pivot, measured from straight up and growing clockwise on
     * screen. Finger above gives 0, right gives 90, below gives -180 (180 after the caller adds
     * 360), left gives -90 (270). Example: offset (1, 1) gives asin 45, so 180 - 45 = 135. When
     * the points coincide the ratio is NaN and 0 is returned.
     */
    private float angleBetween(float tx1, float ty1, float tx2, float ty2) {
        float t = tx1 - tx2;
        float u = ty1 - ty2;
        double v = Math.sqrt(t * t + u * u);
        float angle = (float) Math.toDegrees(Math.asin(t / v));
        if (!Float.isNaN(angle)) {
            if ((t >= 0 && u <= 0) || (t <= 0 && u <= 0)) {// 1,4象限直接返回角度
                return angle;
            } else if (t <= 0 && u >= 0) {// 第2象限
                return -180 - angle;
            } else if (t >= 0 && u >= 0) {// 第3象限
                return 180 - angle;
            }
        }
        return 0;

    }

    /**
     * Degree-based sin and cos used by the translation math of the resize handlers.
     */
    float sinDegrees(float degree) {
        return (float) Math.sin(Math.toRadians(degree));
    }

    float cosDegrees(float degree) {
        return (float) Math.cos(Math.toRadians(degree));
    }

    /**
     * Exposes the handle offsets so callers can convert between holder and content sizes.
     */
    public int getmWidthOffset() {
        return widthOffset;
    }

    public int getmHeightOffset() {
        return heightOffset;
    }

    /**
     * Layer moves from the menu always pass true for isNotify; indexOf and getObjectCount decide
     * which layer entries are built.
     */
    public static interface ObjectChangeListener {
        public void onMoveForward(NoteObjectView view, Boolean isNotify);

        public void onMoveBackward(NoteObjectView view, Boolean isNotify);

        public void onMoveToTop(NoteObjectView view, Boolean isNotify);

        public void onMoveToBottom(NoteObjectView view, Boolean isNotify);

        public void onDelete(NoteObjectView view);

        public int indexOf(NoteObjectView view);

        public int getObjectCount();
    }

    /**
     * Reads the outer group and child lists directly and inflates a new row on every call.
     */
    public class ObjectMenuAdapter extends BaseExpandableListAdapter {
        public List<String> getGroupList() {
            return mFuncGroups;
        }

        public List<List<String>> getChildList() {
            return mFuncChildren;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<String> children = mFuncChildren.get(groupPosition);
            // Groups with a null child list report no children, so they cannot expand.
            return children != null ? children.get(childPosition) : null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.object_popup_item, null);
            TextView textView = (TextView) layout.findViewById(R.id.text);
            Object o = getChild(groupPosition, childPosition);
            if (o != null) {
                textView.setText(o.toString());
            }
            return layout;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<String> children = mFuncChildren.get(groupPosition);
            return children != null ? children.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mFuncGroups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mFuncGroups.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View layout = LayoutInflater.from(mContext).inflate(R.layout.object_popup_item, null);
            TextView textView = (TextView) layout.findViewById(R.id.text);
            // The expand arrow is shown only for groups that have children.
            if (getChildrenCount(groupPosition) > 0) {
                ImageView indicator = (ImageView) layout.findViewById(R.id.indicator);
                indicator.setVisibility(View.VISIBLE);
                if (isExpanded) {
                    indicator.setImageResource(R.drawable.memo_arrow_outspread);
                } else {
                    indicator.setImageResource(R.drawable.memo_arrow_furl);
                }
            }
            textView.setText(getGroup(groupPosition).toString());
            return layout;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Order: change (plain images only), edit (all types except title, continuous, clipart, map
     * and reminder), manage (always), layer (only with more than one object). This must stay
     * index-aligned with buildMenuChildren.
     */
    private List<String> buildMenuGroups() {
        List<String> groups = new ArrayList<String>();
        if (getNoteObjectType().equals(NoteType.NOTE_IMAGE)) {
            groups.add(getMenuString(R.string.menu_change));
        }
        if (!getNoteObjectType().equals(NoteType.NOTE_TEXT_TITLE) && !getNoteObjectType().equals(NoteType.NOTE_CONTINUS) && !getNoteObjectType().equals(NoteType.NOTE_IMAGE_CLIPARTS) && !getNoteObjectType().equals(NoteType.NOTE_MAP) && !getNoteObjectType().equals(NoteType.NOTE_REMINDER)) {
            groups.add(getMenuString(R.string.menu_edit));
        }
        groups.add(getMenuString(R.string.menu_manage));
        if (mObjectChangeListener.getObjectCount() > 1)
            groups.add(getMenuString(R.string.menu_layer));
        return groups;
    }

    /**
     * Adds null entries for change and edit under the same type tests, so the manage and layer
     * lists line up with their groups. The layer list is added even when its group is absent; the
     * adapter's group count comes from the groups list, so that extra entry is never shown.
     */
    private List<List<String>> buildMenuChildren() {
        List<List<String>> fChildren = new ArrayList<List<String>>();
        if (getNoteObjectType().equals(NoteType.NOTE_IMAGE)) {
            fChildren.add(null);
        }
        if (!getNoteObjectType().equals(NoteType.NOTE_TEXT_TITLE) && !getNoteObjectType().equals(NoteType.NOTE_CONTINUS) && !getNoteObjectType().equals(NoteType.NOTE_IMAGE_CLIPARTS) && !getNoteObjectType().equals(NoteType.NOTE_MAP) && !getNoteObjectType().equals(NoteType.NOTE_MAP)
                && !getNoteObjectType().equals(NoteType.NOTE_REMINDER)) {
            fChildren.add(null);
        }
        List<String> manage = new ArrayList<String>();
        // Reminders get only delete under manage.
        if (!getNoteObjectType().equals(NoteType.NOTE_REMINDER)) {
            manage.add(getMenuString(R.string.menu_copy));
            manage.add(getMenuString(R.string.menu_cut));
        }
        manage.add(getMenuString(R.string.menu_delete));
        fChildren.add(manage);
        // Forward and top are offered unless the view is last; backward and bottom unless it is
        // first. Example with 3 objects: index 0 gets forward and top, index 2 gets backward and
        // bottom, index 1 gets all four.
        int indexOf = mObjectChangeListener.indexOf(this);
        int count = mObjectChangeListener.getObjectCount();
        List<String> layer = new ArrayList<String>();
        if (indexOf < count - 1) {
            layer.add(getMenuString(R.string.menu_move_forward));
        }
        if (indexOf > 0) {
            layer.add(getMenuString(R.string.menu_move_backward));
        }
        // Count becomes the last valid index for the top and bottom tests.
        count--;
        if (indexOf != count) {
            layer.add(getMenuString(R.string.menu_move_top));
        }
        if (indexOf != 0) {
            layer.add(getMenuString(R.string.menu_move_bottom));
        }
        fChildren.add(layer);
        return fChildren;
    }
}
