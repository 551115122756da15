/*
 * Reads a placeholder's object name and its svg position and size from attributes, turning lengths
 * into floats by dropping a two-character unit, and returns the box from getArea. The tag-name
 * constructor creates a new element and leaves every value at its default.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Presentation__placeholder extends OdfElement {

    private static final String DEMO_LOG = "demotest";

    private static final String OBJECT = "presentation:object";

    private static final String SVG_X = "svg:x";

    private static final String SVG_Y = "svg:y";

    private static final String SVG_WIDTH = "svg:width";

    private static final String SVG_HEIGHT = "svg:height";

    private static final String TAG = "Presentation__placeholder";

    private String mName = null;

    /**
     * -1 stands for a value the element did not give.
     */
    private float mX = -1;

    private float mY = -1;

    private float mWidth = -1;

    private float mHeight = -1;

    public Presentation__placeholder(Node node, OdfDoc doc) {
        super(node, doc);
        // Needed because the field initializers run after the superclass constructor and reset
        // what its parseAttribute call stored; this second pass fills the fields again.
        parseAttribute(node);
    }

    public Presentation__placeholder(Node node, OdfDoc doc, String TagName) {
        super(node, doc, TagName);
    }

    @Override
    protected void parseAttribute(final Node node) {
        final NamedNodeMap nodeMap = node.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            final Node attr = nodeMap.item(i);
            final String name = attr.getNodeName();

            if (name.equals(OBJECT)) {
                mName = attr.getNodeValue();
                Log.d(DEMO_LOG, "Presentation__placeholder mName = " + mName);
            }else if (name.equals(SVG_X)) {
                // For example "2.5cm" gives 2.5f; the unit is discarded, not converted.
                mX = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
                Log.d(DEMO_LOG, "Presentation__placeholder mX = " + mX);
            }else if (name.equals(SVG_Y)) {
                mY = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
                Log.d(DEMO_LOG, "Presentation__placeholder mY = " + mY);
            }else if (name.equals(SVG_WIDTH)) {
                mWidth = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
                Log.d(DEMO_LOG, "Presentation__placeholder mWidth = " + mWidth);
            }else if (name.equals(SVG_HEIGHT)) {
                mHeight = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
                Log.d(DEMO_LOG, "Presentation__placeholder mHeight = " + mHeight);
            } else {
                // Any other attribute is only logged.
                Log.d(TAG, "Unparse " + name);
            }
        }
    }


    public String getName() {
        return mName;
    }

    /**
     * A new array on each call, ordered x, y, width, height.
     */
    public float[] getArea() {
        return new float[] {
                mX, mY, mWidth, mHeight
        };
    }
}
