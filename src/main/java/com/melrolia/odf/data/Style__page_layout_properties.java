/*
 * Maps a page-layout-properties element's margins, page size and print orientation between DOM
 * attributes and fields. Lengths are read as floats by dropping the last two characters, so the
 * unit is lost on reading; the setters write each new number back through withUnit, using the unit
 * the attribute already had, or cm. Getters return new arrays, and every setter updates its fields
 * before the DOM attributes, adding any attribute that is missing.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Style__page_layout_properties extends OdfElement {

    private static final String DEMO_LOG = "demotest";

    private static final String MARGIN_TOP = "fo:margin-top";

    private static final String MARGIN_BOTTOM = "fo:margin-bottom";

    private static final String MARGIN_LEFT = "fo:margin-left";

    private static final String MARGIN_RIGHT = "fo:margin-right";

    private static final String PAGE_WIDTH = "fo:page-width";

    private static final String PAGE_HEIGHT = "fo:page-height";

    private static final String PRINT_ORIENTATION = "style:print-orientation";

    private static final String TAG = "Style__page_layout_properties";

    /**
     * The length fields stay 0 when the matching attribute is absent, since they have no
     * initializer.
     */
    private float mTop;

    private float mBottom;

    private float mLeft;

    private float mRight;

    private float mWidth;

    private float mHeight;

    /**
     * Holds the attribute text when parsed, but a float's decimal text after setOrientation.
     */
    private String mOrientation;

    public Style__page_layout_properties(Node node, OdfDoc doc) {
        super(node, doc);
    }
    public Style__page_layout_properties(Node node, OdfDoc doc, String TagName) {
        super(node, doc, TagName);
    }

    @Override
    protected void parseAttribute(final Node node) {
        final NamedNodeMap nodeMap = node.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            final Node attr = nodeMap.item(i);
            final String name = attr.getNodeName();

            if (name.equals(MARGIN_TOP)) {
                // "2cm" becomes 2.0f and "10mm" becomes 10.0f; no conversion between units happens
                // here.
                mTop = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
                Log.d(DEMO_LOG, "Style__page_layout_properties mTop = " + mTop);
            } else if (name.equals(MARGIN_BOTTOM)) {
                mBottom = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
                Log.d(DEMO_LOG, "Style__page_layout_properties mBottom = " + mBottom);
            } else if (name.equals(MARGIN_LEFT)) {
                mLeft = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
                Log.d(DEMO_LOG, "Style__page_layout_properties mLeft = " + mLeft);
            } else if (name.equals(MARGIN_RIGHT)) {
                mRight = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
                Log.d(DEMO_LOG, "Style__page_layout_properties mRight = " + mRight);
            } else if (name.equals(PAGE_WIDTH)) {
                mWidth = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
                Log.d(DEMO_LOG, "Style__page_layout_properties mWidth = " + mWidth);
            } else if (name.equals(PAGE_HEIGHT)) {
                mHeight = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
                Log.d(DEMO_LOG, "Style__page_layout_properties mHeight = " + mHeight);
            } else if (name.equals(PRINT_ORIENTATION)) {
                mOrientation = attr.getNodeValue();
                Log.d(DEMO_LOG, "Style__page_layout_properties mOrientation = " + mOrientation);
            } else {
                // Unknown attributes are only logged.
                Log.d(TAG, "Unparse " + name);
            }
        }
    }

    /**
     * The order is top, bottom, left, right, matching the parameters of setMargins.
     */
    public float[] getMargin() {
        return new float[]{
                mTop, mBottom, mLeft, mRight
        };
    }

    public String getOrientation() {
        return mOrientation;
    }
    
    public float[] getSize(){
        return new float[]{mWidth, mHeight};
    }
    
    /**
     * Writes String.valueOf followed by the attribute's existing two-letter unit (cm when there is
     * none), e.g. 21.0f becomes "21.0cm". Either attribute is added when absent.
     */
    public void setSize(float width, float height){
        mWidth = width;
        mHeight = height;
        
        Attr attr = getAttrNodeByName(PAGE_WIDTH);
        // withUnit reads the attribute's old value before setNodeValue replaces it, which is what
        // lets the old unit be kept.
        attr.setNodeValue(withUnit(attr, mWidth));
        
        attr = getAttrNodeByName(PAGE_HEIGHT);
        attr.setNodeValue(withUnit(attr, mHeight));
    }
    
    /**
     * The float is stored as its decimal text, for example 1f becomes "1.0", with no unit.
     */
    public void setOrientation(float orientation){
        mOrientation = String.valueOf(orientation);  
        Attr attr = getAttrNodeByName(PRINT_ORIENTATION);
        attr.setNodeValue(mOrientation);
    }
    
    /**
     * Each margin keeps its own unit: with fo:margin-top at "1in" and top 2f, the attribute
     * becomes "2.0in".
     */
    public void setMargins(float top, float bottom, float left, float right){
        mTop = top;
        mBottom = bottom;
        mLeft = left;
        mRight = right;
        Attr attr = getAttrNodeByName(MARGIN_TOP);
        attr.setNodeValue(withUnit(attr, mTop));
        
        attr = getAttrNodeByName(MARGIN_BOTTOM);
        attr.setNodeValue(withUnit(attr, mBottom));
        
        attr = getAttrNodeByName(MARGIN_LEFT);
        attr.setNodeValue(withUnit(attr, mLeft));
        
        attr = getAttrNodeByName(MARGIN_RIGHT);
        attr.setNodeValue(withUnit(attr, mRight));
    }

    /**
     * The old value's last two characters are reused only when the value is longer than two
     * characters and both are letters; otherwise cm is used. Examples with 3f: "1.5pt" gives
     * "3.0pt", while "0.5" ends in ".5" and gives "3.0cm".
     */
    private static String withUnit(Attr attr, float value) {
        final String old = attr.getNodeValue();
        String unit = "cm";
        if (old != null && old.length() > 2) {
            final String suffix = old.substring(old.length() - 2);
            if (Character.isLetter(suffix.charAt(0)) && Character.isLetter(suffix.charAt(1))) {
                unit = suffix;
            }
        }
        return String.valueOf(value) + unit;
    }
}
