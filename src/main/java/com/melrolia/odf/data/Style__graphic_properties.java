/*
 * parseAttribute copies draw:fill, draw:fill-color and draw:auto-grow-height into string fields
 * and logs each one, and setDrawFillColor writes a color to the field and to the DOM attribute.
 * The Style__spannable methods return null rather than span lists.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Style__graphic_properties extends OdfElement implements Style__spannable {

    private static final String DEMO_LOG = "demotest";
    private static final String DRAW_FILL = "draw:fill";
    private static final String DRAW_FILL_COLOR = "draw:fill-color";
    private static final String DRAW_AUTO_GROW_HEIGHT = "draw:auto-grow-height";
    
    private String mDrawFill = null;
    private String mDrawFillColor = null;
    private String mDrawAutoGrowHeight = null;
    public Style__graphic_properties(Node node, OdfDoc doc) {
        super(node, doc);
    }

    public Style__graphic_properties(Node node, OdfDoc doc, String TagName) {
        super(node, doc, TagName);
    }

    @Override
    protected void parseAttribute(final Node node) {
        // The base hook only logs that no parser is defined, so this line adds a log entry and
        // nothing else.
        super.parseAttribute(node);
        final NamedNodeMap nodeMap = node.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            final Node attr = nodeMap.item(i);
            final String name = attr.getNodeName();

            // Attributes other than these three are skipped without logging.
            if (name.equals(DRAW_FILL)) {
                mDrawFill = attr.getNodeValue();
                Log.d(DEMO_LOG, "Style__graphic_properties mDrawFill = " + mDrawFill);
            } else if (name.equals(DRAW_FILL_COLOR)) {
                mDrawFillColor = attr.getNodeValue();
                Log.d(DEMO_LOG, "Style__graphic_properties mDrawFillColor = " + mDrawFillColor);
            } else if (name.equals(DRAW_AUTO_GROW_HEIGHT)) {
                mDrawAutoGrowHeight = attr.getNodeValue();
                Log.d(DEMO_LOG, "Style__graphic_properties mDrawAutoGrowHeight = " + mDrawAutoGrowHeight);
            }
        }
    }

    @Override
    public ArrayList<Object> getSpans() {
        // Null, not an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public ArrayList<Object> getPathSpans(String path) {
        return null;
    }

    /**
     * The attribute is created when absent; the value is written as given, with no format check.
     */
    public void setDrawFillColor(final String color) {
        mDrawFillColor = color;
        final Attr attr = getAttrNodeByName(DRAW_FILL_COLOR);
        attr.setNodeValue(mDrawFillColor);
    }

}
