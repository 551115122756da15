/*
 * Models a page layout from style info. parseAttributes keeps only style:name and logs every other
 * attribute. parseChildren wraps each style:page-layout-properties child in a PageLayoutProperties
 * that shares the same document context. Any other child is logged at debug level and otherwise
 * ignored, so unknown markup does not stop parsing.
 */
package com.melrolia.odf.style;

import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Represents a page layout in style info.
 */
public class PageLayout extends OdfElement {
    private String name;
    private ArrayList<PageLayoutProperties> properties;

    public PageLayout(Node dom, OdfDocument context) {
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
                Log.d("Style__page_layout", "Unparse "+n);
            }
        }
    }
    
    @Override
    protected void parseChildren(Node dom) {
        NodeList children = dom.getChildNodes();
        
        // The list is recreated on each call, so a repeat parse replaces earlier entries rather
        // than adding to them.
        properties = new ArrayList<PageLayoutProperties>();
        
        for (int i=0; i<children.getLength(); i++) {
            Node cn = children.item(i);
            String n = cn.getNodeName();
            if (n.equals("style:page-layout-properties")) {
                properties.add(new PageLayoutProperties(cn, getContext()));
            } else {
                Log.d("Style__page_layout", "Unparse "+n);
            }
        }
        
    }

}
