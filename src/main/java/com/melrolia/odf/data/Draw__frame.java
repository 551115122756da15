/*
 * Wraps one draw:frame element. parseAttribute reads its style references, layer, position, size,
 * rotation and the melrolia note attributes into fields. parseChildren keeps the first text box,
 * image or shape child as the single content object. Frame setters update both the field and the
 * matching DOM attribute, while content accessors check the content's runtime type and forward to
 * it, falling back to null, 0 or a fixed color for any other kind. saveNode clears the frame node
 * and re-attaches the content's freshly saved node, so edits made through the content object reach
 * the DOM tree when it runs.
 */
package com.melrolia.odf.data;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.melrolia.note.datainterface.NoteObjectType;
import com.melrolia.odf.doc.OdfDoc;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Draw__frame extends OdfElement{
	private static final String TAG = "Draw__frame";
	private static final String DEMO_LOG = "demotest";
	private static final String DRAW_STYLE_NAME = "draw:style-name";
	private static final String DRAW_LAYER = "draw:layer";
	private static final String SVG_WIDTH = "svg:width";
	private static final String SVG_HEIGHT = "svg:height";
	private static final String SVG_X = "svg:x";
	private static final String SVG_Y = "svg:y";
	private static final String DRAW_TRANSFORM = "draw:transform";
	private static final String PRESENTATION_STYLE_NAME = "presentation:style-name";
	private static final String HINT = "melrolia:note-hint";
	private static final String TEMPLATE = "melrolia:note-template";
	private static final String TYPE = "melrolia:note-type";
	private static final String DRAW_TEXT_BOX = "draw:text-box";
	private static final String DRAW_IMAGE = "draw:image";
	private static final String MELROLIA_SHAPE = "melrolia:shape";
	
	/**
	 * These are the kinds of content addFrameChildren can create; shapes have no entry here and
	 * come only from parsing.
	 */
	public enum FrameChildrenType{
		CHILDREN_TEXT_BOX, CHILDREN_IMAGE;
	}
	
	Style__style mDraw__text_style;
	private String mDraw__layer = "layout";
	Style__style mPresentation__style;
	/**
	 * Holds a Draw__text_box, Draw__image or Melrolia__shape, or null when no such child was
	 * found; every content accessor branches on its instanceof.
	 */
	Object mContent;
	/**
	 * Geometry is kept as plain numbers with the unit stripped; getArea and setArea use the order
	 * x, y, width, height.
	 */
	private float mHeight, mWidth, mX, mY;
	private float mDraw_transform;
	private boolean mTemplate;
	private String mHint;
	private String mType;
	
	public Draw__frame(Node node, OdfDoc ownerDoc) {
		super(node, ownerDoc);
	}
	
	public Draw__frame(Node node, OdfDoc ownerDoc, String name) {
		super(node, ownerDoc, name);
	}

	@Override
	protected void parseAttribute(Node node) {
		NamedNodeMap attrmap = node.getAttributes();
		for(int i = 0; i < attrmap.getLength(); i++){
			Node attr = attrmap.item(i);
			String attrname = attr.getNodeName();
			// Style names are resolved to Style__style objects through referStyle as they are
			// read; draw:style-name and presentation:style-name fill separate fields.
			if(attrname.equals(DRAW_STYLE_NAME)){
				mDraw__text_style = referStyle(attr.getNodeValue());
				Log.d(DEMO_LOG, "Draw__frame mDraw__text_style = "+attr.getNodeValue());
			}
			else if(attrname.equals(DRAW_LAYER)){
				mDraw__layer = attr.getNodeValue();
				Log.d(DEMO_LOG, "Draw__frame mDraw__layer = "+attr.getNodeValue());
			}
			else if(attrname.equals(SVG_WIDTH)){
				// Length values are assumed to end in a two-character unit: "12.5cm" loses its
				// last two characters and parses to 12.5f. A value shorter than two characters, or
				// one whose remainder is not numeric, throws.
				mWidth = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
				Log.d(DEMO_LOG, "Draw__frame mWidth = "+mWidth);
			}
			else if(attrname.equals(SVG_HEIGHT)){
				mHeight = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
				Log.d(DEMO_LOG, "Draw__frame mHeight = "+mHeight);
			}
			else if(attrname.equals(SVG_X)){
				mX = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
				Log.d(DEMO_LOG, "Draw__frame mX = "+mX);
			}
			else if(attrname.equals(SVG_Y)){
				mY = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
				Log.d(DEMO_LOG, "Draw__frame mY = "+mY);
			}
			else if(attrname.equals(DRAW_TRANSFORM)){
				// The transform is read as one bare number with no unit to strip; setTransform
				// writes it back the same way.
				mDraw_transform = Float.valueOf(attr.getNodeValue());
				Log.d(DEMO_LOG, "Draw__frame mDraw_transform = "+mDraw_transform);
			}
			else if(attrname.equals(PRESENTATION_STYLE_NAME)){
				mPresentation__style = referStyle(attr.getNodeValue());
				Log.d(DEMO_LOG, "Draw__frame mPresentation__style = "+attr.getNodeValue());
			}
			else if(attrname.equals(HINT)){
				mHint = attr.getNodeValue();
				Log.d(DEMO_LOG, "Draw__frame mHint = "+attr.getNodeValue());
			}
			else if(attrname.equals(TEMPLATE)){
				// Boolean.valueOf yields true only for "true" in any letter case, so any other
				// value makes the frame a non-template.
				mTemplate = Boolean.valueOf(attr.getNodeValue());
				Log.d(DEMO_LOG, "Draw__frame mTemplate = "+attr.getNodeValue());
			}
			else if(attrname.equals(TYPE)){
				mType = attr.getNodeValue();
				Log.d(DEMO_LOG, "Draw__frame mType = "+attr.getNodeValue());
			}
			else{
				// Attributes not matched above are only logged; they remain on the DOM node but
				// get no field.
				Log.d(TAG, "Find unknow attribute "+attrname);
			}
		}
	}
	
	@Override
	protected void saveNode(){
		// The content element is saved and re-appended; with no content the frame ends up with
		// no children.
		NodeList children = mOwnerNode.getChildNodes();
		// the child list is live, so remove from the end
		for(int i = children.getLength() - 1; i >= 0; i--){
			mOwnerNode.removeChild(children.item(i));
		}
		// The content saves its own subtree first, so the node appended here carries its current
		// state; null content adds nothing.
		if(mContent instanceof OdfElement){
			((OdfElement)mContent).saveNode();
			mOwnerNode.appendChild(((OdfElement)mContent).mOwnerNode);
		}
	}

	/**
	 * Only the first child named draw:text-box, draw:image or melrolia:shape becomes content, and
	 * the loop stops there, so later matching children are not wrapped. If none matches, mContent
	 * stays as it was.
	 */
	@Override
	protected void parseChildren(Node node) {
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			String name = child.getNodeName();
			if(name.equals(DRAW_TEXT_BOX)){
				mContent = new Draw__text_box(child, getOwnerDoc());
				break;
			}
			else if(name.equals(DRAW_IMAGE)){
				mContent = new Draw__image(child, getOwnerDoc());
				break;
			}
			else if (name.equals(MELROLIA_SHAPE)) {
                mContent = new Melrolia__shape(child, getOwnerDoc());
                break;
            }
		}
	}
	
	/**
	 * Returns the text box's spannable text, or null for image, shape or missing content.
	 */
	public SpannableStringBuilder getSsb(){
		if(mContent instanceof Draw__text_box){
			return ((Draw__text_box)mContent).getSpannableStringBuilder();
		}
		return null;
	}

	/**
	 * The parameter shadows the content field, hence this.mContent; text is set only when the
	 * content is a text box, and otherwise the call does nothing.
	 */
	public void setSsb(SpannableStringBuilder mContent) {
		if(this.mContent instanceof Draw__text_box){
			((Draw__text_box)this.mContent).setObjectSpannableStringBuilder(mContent);
		}
	}
	
	public Bitmap getImage(){
		if(mContent instanceof Draw__image){
			return ((Draw__image)mContent).getImage();
		}
		return null;
	}
	
	public String getImagePath() {
	    if(mContent instanceof Draw__image){
            return ((Draw__image)mContent).getImagePath();
        }
        return null;
	}
	
	public void setImage(String name){
		if(mContent instanceof Draw__image){
			((Draw__image)mContent).setImage(name);
		}
	}
	
	public void setBackground(String name){
		if(mContent instanceof Draw__text_box){
			((Draw__text_box)mContent).setTextBoxBackground(name);
		}
		return;
	}
	public String getBackground(){
		if(mContent instanceof Draw__text_box){
			return ((Draw__text_box)mContent).getTextBoxBackground();
		}
		return null;
	}
	
	public Object getRecorder(){
		return null;
	}
	
	public void setRecorder(String uuid){
		
	}

	public boolean isTemplate() {
		return mTemplate;
	}

	/**
	 * Each attribute setter updates the field and then the DOM attribute fetched by
	 * getAttrNodeByName, so the two stay in step without waiting for saveNode.
	 */
	public void setIsTemplate(boolean template) {
		mTemplate = template;
		Attr template_node = getAttrNodeByName(TEMPLATE);
		template_node.setNodeValue(String.valueOf(mTemplate));
	}

	public String getHint() {
		return mHint;
	}

	public void setHint(String hint) {
		mHint = hint;
		Attr hint_node = getAttrNodeByName(HINT);
		hint_node.setNodeValue(hint);
	}

	public String getType() {
		return mType;
	}

	/**
	 * Stores the enum's mValue string, which is also what getType returns and what the attribute
	 * holds.
	 */
	public void setType(NoteObjectType type) {
		mType = type.mValue;
		Attr type_node = getAttrNodeByName(TYPE);
		type_node.setNodeValue(mType);
	}

	public int getTextBoxFontSize() {
		if(mContent instanceof Draw__text_box){
			return ((Draw__text_box)mContent).getTextBoxFontSize();
		}
		return 0;
	}

	/**
	 * Returns a new array on each call, so changing it does not move the frame; pass it to setArea
	 * to apply a change.
	 */
	public float[] getArea() {
		return new float[]{mX, mY, mWidth, mHeight};
	}

	/**
	 * Needs an array of at least four values in getArea's order. Each value is written with a "cm"
	 * suffix, so 3.0f becomes "3.0cm", which parseAttribute reads back as 3.0f after dropping the
	 * two unit characters.
	 */
	public void setArea(float[] area) {
		mX = area[0];
		mY = area[1];
		mWidth = area[2];
		mHeight = area[3];
		Attr x_node = getAttrNodeByName(SVG_X);
		x_node.setNodeValue(String.valueOf(mX)+"cm");
		Attr y_node = getAttrNodeByName(SVG_Y);
		y_node.setNodeValue(String.valueOf(mY)+"cm");
		Attr width_node = getAttrNodeByName(SVG_WIDTH);
		width_node.setNodeValue(String.valueOf(mWidth)+"cm");
		Attr height_node = getAttrNodeByName(SVG_HEIGHT);
		height_node.setNodeValue(String.valueOf(mHeight)+"cm");
	}

	/**
	 * The size is multiplied by the owner document's getPixlToPt factor before the text box stores
	 * it; with a factor of 2, a size of 12 would become 24.
	 */
	public void setTextBoxFontSize(int size) {
		if(mContent instanceof Draw__text_box){
			((Draw__text_box)mContent).setTextBoxFontSize(size * getOwnerDoc().getPixlToPt());
		}
	}

	public float getTransform() {
		return mDraw_transform;
	}

	public void setTransform(float degree) {
		mDraw_transform = degree;
		Attr transform_node = getAttrNodeByName(DRAW_TRANSFORM);
		transform_node.setNodeValue(String.valueOf(mDraw_transform));
	}
	public String getShapeName() {
        if (mContent instanceof Melrolia__shape) {
            return ((Melrolia__shape) mContent).getName();
        }
        return null;
    }

    public void setShapeName(String name) {
        if (mContent instanceof Melrolia__shape) {
            ((Melrolia__shape) mContent).setName(name);
        }
    }

    /**
     * Shape accessors forward only when the content is a Melrolia__shape. Otherwise numeric
     * getters return 0, string getters return null, and setters do nothing.
     */
    public int getShapeFillColor() {
        if (mContent instanceof Melrolia__shape) {
            return ((Melrolia__shape) mContent).getFillColor();
        }
        return 0;
    }

    public void setShapeFillColor(int fillColor) {
        if (mContent instanceof Melrolia__shape) {
            ((Melrolia__shape) mContent).setFillColor(fillColor);
        }
    }

    public String getShapeStroke() {
        if (mContent instanceof Melrolia__shape) {
            return ((Melrolia__shape) mContent).getStroke();
        }
        return null;
    }

    public void setShapeStroke(String stroke) {
        if (mContent instanceof Melrolia__shape) {
            ((Melrolia__shape) mContent).setStroke(stroke);
        }
    }

    public int getShapeStrokeColor() {
        if (mContent instanceof Melrolia__shape) {
            return ((Melrolia__shape) mContent).getStrokeColor();
        }
        return 0;
    }

    public void setShapeStrokeColor(int color) {
        if (mContent instanceof Melrolia__shape) {
            ((Melrolia__shape) mContent).setStrokeColor(color);
        }
    }

    public float getShapeStrokeWidth() {
        if (mContent instanceof Melrolia__shape) {
            return ((Melrolia__shape) mContent).getStrokeWidth();
        }
        return 0.0f;
    }

    public void setShapeStrokeWidth(float width) {
        if (mContent instanceof Melrolia__shape) {
            ((Melrolia__shape) mContent).setStrokeWidth(width);
        }
    }

    public void setDrawLayer(String layer){
        mDraw__layer = layer;
        Attr attr = getAttrNodeByName(DRAW_LAYER);
        attr.setNodeValue(mDraw__layer);
    }
    /**
     * Replaces mContent with a new text box or image built through the three-argument constructor
     * from this frame's node and the element name; the previous content object is dropped from the
     * field.
     */
    public void addFrameChildren(FrameChildrenType iType) {
        if (iType == FrameChildrenType.CHILDREN_TEXT_BOX) {
            Draw__text_box text_box = new Draw__text_box(mOwnerNode, getOwnerDoc(), "draw:text-box");
            mContent = text_box;
        } else if (iType == FrameChildrenType.CHILDREN_IMAGE) {
            Draw__image image = new Draw__image(mOwnerNode, getOwnerDoc(), "draw:image");
            mContent = image;
        }
    }

    public int getTextBoxColor() {
        if (mContent instanceof Draw__text_box) {
            return ((Draw__text_box) mContent).getTextBoxColor();
        }
        return 0;
    }

    public void setTextBoxColor(int color) {
        if (mContent instanceof Draw__text_box) {
            ((Draw__text_box) mContent).setTextBoxColor(color);
        }
    }

    /**
     * Unlike the other color getters, which fall back to 0, this one falls back to Color.BLACK
     * when the content is not a text box.
     */
    public int getTextBoxFontColor() {
        if (mContent instanceof Draw__text_box) {
            return ((Draw__text_box) mContent).getTextBoxFontColor();
        }
        return Color.BLACK;
    }

    public void setTextBoxFontColor(int color) {
        if (mContent instanceof Draw__text_box) {
            ((Draw__text_box) mContent).setTextBoxFontColor(color);
        }
    }

}
