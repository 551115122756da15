/*
 * Reads a placeholder's object kind and its position and size (svg:x, svg:y, svg:width and
 * svg:height) from a presentation:placeholder element. Lengths lose their last two characters
 * before Float.valueOf parses them, so the unit is dropped rather than converted. Unknown
 * attributes are logged and skipped.
 */
package com.melrolia.odf.style;

import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/*
 * Represents a placeholder for presentation in style info.
 */
public class PresentationPlaceholder extends OdfElement {
    private String presentationObject = null;
    private float left = -1;
    private float top = -1;
    private float width = -1;
    private float height = -1;

    public PresentationPlaceholder(Node dom, OdfDocument context) {
        super(dom, context);
    }

    @Override
    protected void parseAttributes(Node dom) {
        NamedNodeMap attributes = dom.getAttributes();
        
        for (int i=0; i<attributes.getLength(); i++) {
            Node a = attributes.item(i);
            String n = a.getNodeName();
            if (n.equals("presentation:object")) {
                presentationObject = a.getNodeValue();
            } else if (n.equals("svg:x")) {
                // For "1.5in" the substring is "1.5", giving 1.5f. A value shorter than two
                // characters, or not numeric after trimming, throws and aborts the parse.
                left = Float.valueOf(a.getNodeValue().substring(0, a.getNodeValue().length()-2));
            } else if (n.equals("svg:y")) {
                top = Float.valueOf(a.getNodeValue().substring(0, a.getNodeValue().length()-2));
            } else if (n.equals("svg:width")) {
                width = Float.valueOf(a.getNodeValue().substring(0, a.getNodeValue().length()-2));
            } else if (n.equals("svg:height")) {
                height = Float.valueOf(a.getNodeValue().substring(0, a.getNodeValue().length()-2));
            } else {
                Log.d("Presentation__placeholder", "Unparse "+n);
            }
        }
    }
    
    
    

}
