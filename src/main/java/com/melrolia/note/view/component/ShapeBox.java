/*
 * Wraps one drawable shape, picked by an integer type code, inside a note object view and keeps
 * its stroke width, stroke color and fill color in step with the note object. The constructor
 * builds the shape through initView, then either copies the shape's own default style into the
 * note object (fromRes) or applies the style already stored there. The three setters restyle the
 * live shape, cache the new values and flag a pending change. A later setReDoUnDoAction call turns
 * that pending change into one undoable action holding the differences from the stored note object
 * values.
 */
package com.melrolia.note.view.component;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.action.ActionType;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.utility.ToastUtil;
import com.melrolia.note.utility.Utils;
import com.melrolia.note.view.ShapeFrame;
import com.melrolia.note.view.shape.Arrows;
import com.melrolia.note.view.shape.Book;
import com.melrolia.note.view.shape.BoubleArrow;
import com.melrolia.note.view.shape.CircleView;
import com.melrolia.note.view.shape.Diamond;
import com.melrolia.note.view.shape.Electricity;
import com.melrolia.note.view.shape.Face;
import com.melrolia.note.view.shape.Heart;
import com.melrolia.note.view.shape.Hexagon;
import com.melrolia.note.view.shape.Line;
import com.melrolia.note.view.shape.Moon;
import com.melrolia.note.view.shape.OneArrow;
import com.melrolia.note.view.shape.Parallel;
import com.melrolia.note.view.shape.Pentagon;
import com.melrolia.note.view.shape.Rectangle;
import com.melrolia.note.view.shape.Ring;
import com.melrolia.note.view.shape.RoundRectangle;
import com.melrolia.note.view.shape.RoundWord;
import com.melrolia.note.view.shape.Senven;
import com.melrolia.note.view.shape.Star;
import com.melrolia.note.view.shape.Sun;
import com.melrolia.note.view.shape.Ten;
import com.melrolia.note.view.shape.Triangle;
import com.melrolia.note.view.shape.TwoArrow;
import com.melrolia.note.view.shape.Word;

public class ShapeBox extends NoteObjectView {
    /**
     * Type codes chosen by initView; the number is also written as the note object's shape name
     * and returned by getContent, so renumbering changes what those carry.
     */
    public static final int SHAPE_LINE = 0;
    public static final int SHAPE_ONEARROW = 1;
    public static final int SHAPE_ARROW = 2;
    public static final int SHAPE_ARRAW = 3;
    public static final int SHAPE_DOUBLEARRAW = 4;
    public static final int SHAPE_RECTANGLE = 5;
    public static final int SHAPE_CIRCLE = 6;
    public static final int SHAPE_TRIANGLE = 7;
    public static final int SHAPE_DIAMOND = 8;
    public static final int SHAPE_PENTAGON = 9;
    public static final int SHAPE_PARALLEL = 10;
    public static final int SHAPE_ROUNDRECTANGLE = 11;
    public static final int SHAPE_WORD = 12;
    public static final int SHAPE_ROUNDWORD = 13;
    public static final int SHAPE_BOOK = 14;
    public static final int SHAPE_HEART = 15;
    public static final int SHAPE_STAR = 16;
    public static final int SHAPE_SENVEN = 17;
    public static final int SHAPE_ELECTRICITY = 18;
    public static final int SHAPE_SUN = 19;
    public static final int SHAPE_HEXAGON = 20;
    public static final int SHAPE_FACE = 21;
    public static final int SHAPE_RING = 22;
    public static final int SHAPE_TEN = 23;
    public static final int SHAPE_MOON = 24;
    private int mShapeType;
    /**
     * Set by any of the three style setters and cleared by setReDoUnDoAction; it decides whether
     * an action is recorded at all.
     */
    private boolean mIsSet = false;
    /**
     * Set only by setShapeStrokeWidth, so an action records a width delta only when the width
     * itself was changed.
     */
    private boolean mWidthSet = false;
    private Context mContext;
    /**
     * Cached style values: filled by the constructor, updated by the setters, read by the getters
     * and by setReDoUnDoAction.
     */
    private int mWidth;
    private int mStrokeColor;
    private int mFillColor;

    /**
     * Remains null if mShapeType matches no case in initView.
     */
    ShapeFrame shape = null;

    public ShapeBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapeBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * When fromRes is true the shape's built-in defaults are copied into the note object; when
     * false the stored style is applied to the shape.
     */
    public ShapeBox(Context context, ObjectLayout parent, INoteObject hwnoteObject, int shapeType,
            boolean fromRes) {
        super(context, parent, hwnoteObject);
        this.mShapeType = shapeType;
        this.mContext = context;
        // Writes the type code on hwnoteObject directly, before initView, so hwnoteObject must not
        // be null here even though the next branch checks mNoteObject.
        hwnoteObject.setShapeName(String.valueOf(mShapeType));
        initView();
        // The defaults are read only after initView has created the shape.
        if (mNoteObject != null && fromRes) {
            mNoteObject.setShapeFillColor(shape.getFillColor());
            mNoteObject.setShapeStrokeWidth(shape.getPaintWidth());
            mNoteObject.setShapeStrokeColor(shape.getPaintColor());
            mWidth = (int) shape.getPaintWidth();
            mStrokeColor = shape.getPaintColor();
            mFillColor = shape.getFillColor();
        } else if (!fromRes) {// existing object: restore width/color from
                              // the note object
            setStyle(hwnoteObject);
        }
    }

    private void initView() {
        switch (mShapeType) {
            case SHAPE_LINE:
                shape = new Line(mContext);
                // Only the line and the two arrow codes (0 to 2) set mSingleLine; every other
                // shape leaves it as inherited.
                mSingleLine = true;
                break;
            case SHAPE_ONEARROW:
                shape = new OneArrow(mContext);
                mSingleLine = true;
                break;
            case SHAPE_ARROW:
                shape = new TwoArrow(mContext);
                mSingleLine = true;
                break;
            case SHAPE_ARRAW:
                shape = new Arrows(mContext);
                break;
            case SHAPE_DOUBLEARRAW:
                shape = new BoubleArrow(mContext);
                break;
            case SHAPE_RECTANGLE:
                shape = new Rectangle(mContext);
                break;
            case SHAPE_CIRCLE:
                shape = new CircleView(mContext);
                break;
            case SHAPE_TRIANGLE:
                shape = new Triangle(mContext);
                break;
            case SHAPE_DIAMOND:
                shape = new Diamond(mContext);
                break;
            case SHAPE_PENTAGON:
                shape = new Pentagon(mContext);
                break;
            case SHAPE_PARALLEL:
                shape = new Parallel(mContext);
                break;
            case SHAPE_ROUNDRECTANGLE:
                shape = new RoundRectangle(mContext);
                break;
            case SHAPE_WORD:
                shape = new Word(mContext);
                break;
            case SHAPE_ROUNDWORD:
                shape = new RoundWord(mContext);
                break;
            case SHAPE_BOOK:
                shape = new Book(mContext);
                break;
            case SHAPE_HEART:
                shape = new Heart(mContext);
                break;
            case SHAPE_STAR:
                shape = new Star(mContext);
                break;
            case SHAPE_SENVEN:
                shape = new Senven(mContext);
                break;
            case SHAPE_ELECTRICITY:
                shape = new Electricity(mContext);
                break;
            case SHAPE_SUN:
                shape = new Sun(mContext);
                break;
            case SHAPE_HEXAGON:
                shape = new Hexagon(mContext);
                break;
            case SHAPE_FACE:
                shape = new Face(mContext);
                break;
            case SHAPE_RING:
                shape = new Ring(mContext);
                break;
            case SHAPE_TEN:
                shape = new Ten(mContext);
                break;
            case SHAPE_MOON:
                shape = new Moon(mContext);
                break;
        }
        // The same dimension is used for both minimum width and height, so every shape gets a
        // square minimum size.
        int size = Utils.getDimen(getContext(), R.dimen.cliparts_min_size);
        this.setMin(size, size);
        setContentView(shape, null, false);
    }

    /**
     * The cast on the stroke width drops any fraction, so a stored 2.7 is cached as 2 while the
     * shape itself gets the uncast value.
     */
    private void setStyle(INoteObject hwnoteObject) {
        shape.setPaintColor(hwnoteObject.getShapeStrokeColor());
        shape.setFillColor(hwnoteObject.getShapeFillColor());
        shape.setPaintWidth(hwnoteObject.getShapeStrokeWidth());
        mWidth = (int) hwnoteObject.getShapeStrokeWidth();
        mStrokeColor = hwnoteObject.getShapeStrokeColor();
        mFillColor = hwnoteObject.getShapeFillColor();
    }

    @Override
    public void hideControlBtn(boolean boolFromeClick) {
        // Clears the editor's top bar before the base class hides its controls; outside the editor
        // activity only the base handling runs.
        if (mContext instanceof NoteViewEditorActivity) {
            ((NoteViewEditorActivity) mContext).updateEditTopBar(false);
        }
        super.hideControlBtn(boolFromeClick);
    }

    @Override
    protected void onObjectEdit() {
        // Inside the editor the shape becomes the parent's current object and the top bar switches
        // to edit mode; any other host just shows a toast saying cliparts cannot be edited.
        if (mContext instanceof NoteViewEditorActivity) {
            mParent.setCurrentObject(this);
            ((NoteViewEditorActivity) mContext).updateEditTopBar(true);
        } else {
            ToastUtil.showToast(getContext(), R.string.cannot_edit_cliparts);
        }
    }

    /**
     * Each setter follows the same order: flag the change, cache the value, restyle the shape,
     * request a redraw with postInvalidate, and tell the parent the object changed.
     */
    public void setShapeStrokeWidth(int width) {
        mIsSet = true;
        mWidthSet = true;
        mWidth = width;
        shape.setPaintWidth(width);
        shape.postInvalidate();
        mParent.onObjectChange();
    }

    public void setShapeStrokeColor(int color) {
        mIsSet = true;
        mStrokeColor = color;
        shape.setPaintColor(color);
        shape.postInvalidate();
        mParent.onObjectChange();
    }

    public void setShapeFillColor(int color) {
        mIsSet = true;
        mFillColor = color;
        shape.setFillColor(color);
        shape.postInvalidate();
        mParent.onObjectChange();
    }

    /**
     * Exposes the hosted shape view, or null when no case in initView matched.
     */
    public ShapeFrame getView() {
        return shape;
    }

    @Override
    protected SpannableStringBuilder getContent() {
        // The content is the type code as text, for example "15" for a heart.
        return new SpannableStringBuilder(String.valueOf(mShapeType));
    }

    @Override
    protected void setTextSize(int size) {
    }

    @Override
    protected void onRemoveCursor() {
    }

    /**
     * Restyles the shape without touching the cached values, the flags or the parent, so
     * setReDoUnDoAction records nothing for changes made here.
     */
    public void editShape(int width, int strokecolor, int fillcolor) {
        shape.setPaintWidth(width);
        shape.setPaintColor(strokecolor);
        shape.setFillColor(fillcolor);
        shape.postInvalidate();
    }

    /**
     * Requires mContext to be the editor activity, since it is cast without a check.
     */
    public void setReDoUnDoAction() {
        // Does nothing unless a setter ran since the last call, so repeated calls record at most
        // one action.
        if (mIsSet) {
            mIsSet = false;
            // The width flag is copied before clearing so the action below still sees it.
            boolean widthSet = mWidthSet;
            mWidthSet = false;
            // Records the deltas between the cached values and the note object's stored values:
            // with a stored width of 4 and mWidth of 6 the width delta is 2, and it is 0 whenever
            // only colors changed.
            int index = ((NoteViewEditorActivity) mContext).getCurrentScreenIndex();
            ((NoteViewEditorActivity) mContext).getActionProxy().doAction(
                    ActionType.NOTE_OBJECT_SETSHAPECONTENTEDIT, mNoteObject, this,
                    widthSet ? mWidth - mNoteObject.getShapeStrokeWidth() : 0,
                    mStrokeColor - mNoteObject.getShapeStrokeColor(),
                    mFillColor - mNoteObject.getShapeFillColor(), index);
        }
    }

    /**
     * Returns the cached value, which reflects the constructor and the setters but not editShape.
     */
    public int getStrokeColor() {
        return mStrokeColor;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeWidth() {
        return mWidth;
    }
}
