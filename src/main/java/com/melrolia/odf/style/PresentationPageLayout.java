/*
 * Models a presentation page layout. The element's style:name is kept, and each
 * presentation:placeholder child becomes a PresentationPlaceholder built with the same document
 * context. Other attributes and child nodes, including text nodes, are logged at debug level and
 * otherwise ignored.
 */
package com.melrolia.odf.style;

import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Represents a presentation layout in style info.
 */
public class PresentationPageLayout extends OdfElement {
    private String name;
    private ArrayList<PresentationPlaceholder> placeholders;

    public PresentationPageLayout(Node dom, OdfDocument context) {
        super(dom, context);
    }

    @Override
    protected void parseAttributes(Node dom) {
        NamedNodeMap attributes = dom.getAttributes();
        
        for (int i=0; i<attributes.getLength(); i++) {
            Node a = attributes.item(i);
            String n = a.getNodeName();
            if (n.equals("style:name")) {
                name = a.getNodeValue();
            } else {
                Log.d("Style__presentation_page_layout", "Unparse "+n);
            }
        }
    }

    @Override
    protected void parseChildren(Node dom) {
        NodeList children = dom.getChildNodes();
        
        // Recreated on every parseChildren call, so a second parse replaces the placeholders
        // rather than appending to them. List order follows child order in the DOM.
        placeholders = new ArrayList<PresentationPlaceholder>();
        
        for (int i=0; i<children.getLength(); i++) {
            Node cn = children.item(i);
            String n = cn.getNodeName();
            if (n.equals("presentation:placeholder")) {
                placeholders.add(new PresentationPlaceholder(cn, getContext()));
            } else {
                Log.d("Style__presentation_page_layout", "Unparse "+n);
            }
        }
    }
}
