/*
 * Draws one of 25 shape types as a movable note object and keeps its stroke width, stroke colour
 * and fill colour in three places: private fields, the PaintStyleView and the NoteElement. The
 * constructor chooses the shape class from the type number. It then copies the view's default
 * style into the model, or applies the model's stored style to the view. The setShape* methods
 * change all three places and set a modified flag. commitShapeEdit later records one undo action
 * built from the differences between the fields and the model values. Activation enters the
 * editor's object edit mode only when the context is the editor activity.
 */
package com.melrolia.note.view.component;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.melrolia.note.NoteViewEditorActivity;
import com.melrolia.note.R;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.undo.ActionType;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.ToastUtil;
import com.melrolia.note.view.shape.ArrowShape;
import com.melrolia.note.view.shape.ArrowShape2;
import com.melrolia.note.view.shape.BubbleShape;
import com.melrolia.note.view.shape.CloudShape2;
import com.melrolia.note.view.shape.CrossShape;
import com.melrolia.note.view.shape.DiamondShape;
import com.melrolia.note.view.shape.HeartShape;
import com.melrolia.note.view.shape.HexagonShape;
import com.melrolia.note.view.shape.LeafShape;
import com.melrolia.note.view.shape.LineShape;
import com.melrolia.note.view.shape.OvalShape;
import com.melrolia.note.view.shape.OvalShape2;
import com.melrolia.note.view.shape.RibbonShape;
import com.melrolia.note.view.shape.StarShape;
import com.melrolia.note.view.shape.TrapezoidShape;
import com.melrolia.note.view.shape.PentagonShape;
import com.melrolia.note.view.shape.RectShape;
import com.melrolia.note.view.shape.RoundRectShape;
import com.melrolia.note.view.shape.CloudShape;
import com.melrolia.note.view.shape.StarShape2;
import com.melrolia.note.view.shape.LightningShape;
import com.melrolia.note.view.shape.CrossShape2;
import com.melrolia.note.view.shape.TriangleShape;
import com.melrolia.note.view.shape.SparkleShape;
import com.melrolia.note.view.shape.FlagShape;
import com.melrolia.note.view.PaintStyleView;

public class ShapeComponent extends NoteObjectView {
    private Context context;

    private boolean shapeModified = false;
    private int strokeWidth;
    private int strokeColor;
    private int fillColor;
    private int shapeType;
    PaintStyleView shapeView = null;

    /*** for common use, used to set the size. */
    private float scale = 1.0f;

    /**
     * The type number is also written into the element's file name, and getContent returns the
     * same string. With isScale the model takes the view's default style, with the width
     * multiplied by scale, while the field keeps the unscaled width. For example, a default width
     * of 4 at scale 1.5 stores 6 in the model and 4 in the field. Without isScale the saved style
     * is applied to the view.
     */
    public ShapeComponent(Context context, ObjectLayout layout, NoteElement data,
            int type, boolean isScale) {
        super(context, layout, data);
        shapeType = type;
        this.context = context;
        data.setFileName(String.valueOf(type));
        if (isScale) {
            scale = CommonUtils.getScale();
        }
        createShapeView();
        if (mNoteObject != null && isScale) {
            mNoteObject.setFillColor(shapeView.getFillColor());
            mNoteObject.setStrokeWidth(shapeView.getPaintWidth() * scale);
            mNoteObject.setStrokeColor(shapeView.getPaintColor());
            strokeWidth = (int) shapeView.getPaintWidth();
            strokeColor = shapeView.getPaintColor();
            fillColor = shapeView.getFillColor();
        } else if (!isScale) {
            setStyle(data);
        }
    }

    /**
     * Each type from 0 to 24 picks one shape class, and types 0, 1 and 2 also set mIsFixedHeight.
     * The minimum size is a square of the clip-art minimum dimension times scale, so scale must be
     * set before this runs.
     */
    private void createShapeView() {
        switch (shapeType) {
        case 0:
            shapeView = new LineShape(context);
            mIsFixedHeight = true;
            break;
        case 1:
            shapeView = new ArrowShape2(context);
            mIsFixedHeight = true;
            break;
        case 2:
            shapeView = new SparkleShape(context);
            mIsFixedHeight = true;
            break;
        case 3:
            shapeView = new ArrowShape(context);
            break;
        case 4:
            shapeView = new CrossShape(context);
            break;
        case 5:
            shapeView = new RectShape(context);
            break;
        case 6:
            shapeView = new OvalShape(context);
            break;
        case 7:
            shapeView = new TriangleShape(context);
            break;
        case 8:
            shapeView = new DiamondShape(context);
            break;
        case 9:
            shapeView = new PentagonShape(context);
            break;
        case 10:
            shapeView = new TrapezoidShape(context);
            break;
        case 11:
            shapeView = new RoundRectShape(context);
            break;
        case 12:
            shapeView = new FlagShape(context);
            break;
        case 13:
            shapeView = new CloudShape(context);
            break;
        case 14:
            shapeView = new RibbonShape(context);
            break;
        case 15:
            shapeView = new HeartShape(context);
            break;
        case 16:
            shapeView = new LightningShape(context);
            break;
        case 17:
            shapeView = new StarShape2(context);
            break;
        case 18:
            shapeView = new StarShape(context);
            break;
        case 19:
            shapeView = new CloudShape2(context);
            break;
        case 20:
            shapeView = new HexagonShape(context);
            break;
        case 21:
            shapeView = new BubbleShape(context);
            break;
        case 22:
            shapeView = new OvalShape2(context);
            break;
        case 23:
            shapeView = new CrossShape2(context);
            break;
        case 24:
            shapeView = new LeafShape(context);
            break;
        default:
            break;
        }

        int minSize = (int) (CommonUtils.getDimensionPixelSize(getContext(),
                R.dimen.cliparts_min_size) * scale);
        setMinSize(minSize, minSize);
        addContentView(shapeView, null, false);
    }

    /**
     * Applies the saved stroke colour, fill colour and width to the view, and copies them into the
     * fields; the width is cut to an int in the field.
     */
    private void setStyle(NoteElement data) {
        shapeView.setPaintColor(data.getStrokeColor());
        shapeView.setFillColor(data.getFillColor());
        shapeView.setPaintWidth(data.getStrokeWidth());
        strokeWidth = (int) data.getStrokeWidth();
        strokeColor = data.getStrokeColor();
        fillColor = data.getFillColor();
    }

    /**
     * Edit mode is turned off before the base deactivate runs.
     */
    @Override
    public void deactivate(boolean notify) {
        if (context instanceof NoteViewEditorActivity) {
            ((NoteViewEditorActivity) context).setObjectEditMode(false);
        }
        super.deactivate(notify);
    }

    /**
     * Outside the editor activity the shape does not become current; a toast says clip art cannot
     * be edited.
     */
    protected void onActivate() {
        if (context instanceof NoteViewEditorActivity) {
            mObjectLayout.setCurrentObject(this);
            ((NoteViewEditorActivity) context).setObjectEditMode(true);
        } else {
            ToastUtil
                    .showToast(getContext(), R.string.cannot_edit_cliparts);
        }
    }

    /**
     * Marks the shape as modified so commitShapeEdit records an undo entry. The model is updated
     * before the layout is notified.
     */
    public void setShapeStrokeWidth(int width) {
        shapeModified = true;
        strokeWidth = width;
        shapeView.setPaintWidth(width);
        shapeView.postInvalidate();
        mNoteObject.setStrokeWidth(shapeView.getPaintWidth());

        mObjectLayout.notifyContentChanged();
    }

    /**
     * Same pattern as setShapeStrokeWidth: flag, field, view and redraw first, then the model
     * reads the value back from the view, then the layout is notified.
     */
    public void setShapeStrokeColor(int color) {
        shapeModified = true;
        strokeColor = color;
        shapeView.setPaintColor(color);
        shapeView.postInvalidate();
        mNoteObject.setStrokeColor(shapeView.getPaintColor());

        mObjectLayout.notifyContentChanged();
    }

    public void setShapeFillColor(int color) {
        shapeModified = true;
        fillColor = color;
        shapeView.setFillColor(color);
        shapeView.postInvalidate();
        mNoteObject.setFillColor(shapeView.getFillColor());

        mObjectLayout.notifyContentChanged();
    }

    public PaintStyleView getView() {
        return shapeView;
    }

    protected SpannableStringBuilder getContent() {
        return new SpannableStringBuilder(String.valueOf(shapeType));
    }

    protected void onDeactivate() {
    }

    protected void setTextSize(int size) {
    }

    /**
     * Changes only the view: the fields, the model and the modified flag stay as they are, so
     * commitShapeEdit records nothing for this call.
     */
    public void applyStyle(int width, int color, int fill) {
        shapeView.setPaintWidth(width);
        shapeView.setPaintColor(color);
        shapeView.setFillColor(fill);
        shapeView.postInvalidate();
    }

    /**
     * The flag is cleared before perform, so each batch of setShape* edits is recorded at most
     * once. The context is cast to the editor activity without a check. The action gets the
     * differences between the field values and the model values, along with the current index.
     */
    public void commitShapeEdit() {
        if (shapeModified) {
            shapeModified = false;
            int index = ((NoteViewEditorActivity) context).getCurrentIndex();
            ((NoteViewEditorActivity) context).getNoteData().perform(
                    ActionType.NOTE_OBJECT_SETSHAPECONTENTEDIT, mNoteObject,
                    this, strokeWidth - mNoteObject.getStrokeWidth(),
                    strokeColor - mNoteObject.getStrokeColor(),
                    fillColor - mNoteObject.getFillColor(), index);
        }
    }

    /**
     * These getters return the field values, which can differ from the model after a scaled
     * construction.
     */
    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
