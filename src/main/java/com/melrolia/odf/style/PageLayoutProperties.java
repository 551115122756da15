/*
 * Reads page size, the four margins and print orientation from a page-layout-properties element.
 * Length attributes are turned into floats by dropping the last two characters of the value, so
 * the unit is discarded rather than converted. The orientation is kept as given. Unknown
 * attributes are logged and skipped, and any length the element lacks keeps the float default of
 * 0.
 */
package com.melrolia.odf.style;

import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/*
 * Represents a page layout item in style info.
 */
public class PageLayoutProperties extends OdfElement {
    
    private float marginTop;
    private float marginBottom;
    private float marginLeft;
    private float marginRight;
    private float pageWidth;
    private float pageHeight;
    private String printOrientation;
    
    public PageLayoutProperties(Node dom, OdfDocument context) {
        super(dom, context);
    }
    
    @Override
    protected void parseAttributes(Node dom) {
        NamedNodeMap attributes = dom.getAttributes();
        
        for (int i=0; i<attributes.getLength(); i++) {
            Node a = attributes.item(i);
            String n = a.getNodeName();
            if (n.equals("fo:margin-top")) {
                // Example: "2.5cm" becomes "2.5" and then 2.5f. A value under two characters
                // throws StringIndexOutOfBoundsException. One whose remaining text is not a
                // number, such as "auto", throws NumberFormatException.
                marginTop = Float.valueOf(a.getNodeValue().substring(0, a.getNodeValue().length()-2));
            } else if (n.equals("fo:margin-bottom")) {
                marginBottom = Float.valueOf(a.getNodeValue().substring(0, a.getNodeValue().length()-2));
            } else if (n.equals("fo:margin-left")) {
                marginLeft = Float.valueOf(a.getNodeValue().substring(0, a.getNodeValue().length()-2));
            } else if (n.equals("fo:margin-right")) {
                marginRight = Float.valueOf(a.getNodeValue().substring(0, a.getNodeValue().length()-2));
            } else if (n.equals("fo:page-width")) {
                pageWidth = Float.valueOf(a.getNodeValue().substring(0, a.getNodeValue().length()-2));
            } else if (n.equals("fo:page-height")) {
                pageHeight = Float.valueOf(a.getNodeValue().substring(0, a.getNodeValue().length()-2));
            } else if (n.equals("style:print-orientation")) {
                printOrientation = a.getNodeValue();
            } else {
                Log.d("Style__page_layout_properties", "Unparse "+n);
            }
        }
    }
    
}
