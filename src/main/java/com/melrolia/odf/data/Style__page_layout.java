/*
 * Wraps a page-layout style: style:name goes into mName, and each style:page-layout-properties
 * child becomes a Style__page_layout_properties in mPageLayouts, in document order. Anything else,
 * attribute or child, is logged as unparsed.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Style__page_layout extends OdfElement {

    private static final String DEMO_LOG = "demotest";

    private static final String STYLE_NAME = "style:name";

    private static final String PAGE_LAYOUT_PROPERTIES = "style:page-layout-properties";

    private static final String TAG = "Style__page_layout";

    private String mName;

    private ArrayList<Style__page_layout_properties> mPageLayouts;

    public Style__page_layout(Node node, OdfDoc doc) {
        super(node, doc);
    }
    public Style__page_layout(Node node, OdfDoc doc, String TagName) {
        super(node, doc, TagName);
    }

    @Override
    protected void parseAttribute(final Node node) {
        final NamedNodeMap nodeMap = node.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            final Node attr = nodeMap.item(i);
            final String name = attr.getNodeName();

            if (name.equals(STYLE_NAME)) {
                mName = attr.getNodeValue();
                Log.d(DEMO_LOG, "Style_page_layout mName = " + mName);
            } else {
                Log.d(TAG, "Unparse " + name);
            }
        }
    }

    @Override
    protected void parseChildren(Node node) {
        final NodeList children = node.getChildNodes();
        // A fresh list on every parse, so it is empty, not null, when no properties child exists.
        mPageLayouts = new ArrayList<Style__page_layout_properties>();
        for (int j = 0; j < children.getLength(); j++) {
            final Node child = children.item(j);
            final String name = child.getNodeName();
            if (name.equals(PAGE_LAYOUT_PROPERTIES)) {
                // Each child is parsed at once by its own constructor with the same OdfDoc.
                mPageLayouts.add(new Style__page_layout_properties(child, getOwnerDoc()));
            } else {
                Log.d(TAG, "Unparse " + name);
            }
        }
    }
}
