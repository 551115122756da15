/*
 * Captures the draw:fill, draw:fill-color and draw:auto-grow-height attributes of a
 * graphic-properties element as raw strings, after letting OdfElement parse its share. As a
 * SpanProvider it contributes nothing: all three span getters return null, which Style's
 * aggregation loops skip.
 */
package com.melrolia.odf.style;

import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class GraphicProperties extends OdfElement implements SpanProvider {
    private String fill;
    private String fillColor;
    private String autoGrowHeight;

    public GraphicProperties(Node dom, OdfDocument context) {
        super(dom, context);
    }
    
    @Override
    protected void parseAttributes(Node dom) {
        super.parseAttributes(dom);
        
        NamedNodeMap attributes = dom.getAttributes();
        
        for (int i=0; i<attributes.getLength(); i++) {
            Node a = attributes.item(i);
            String n = a.getNodeName();
            if (n.equals("draw:fill")) {
                fill = a.getNodeValue();
            } else if (n.equals("draw:fill-color")) {
                fillColor = a.getNodeValue();
            } else if (n.equals("draw:auto-grow-height")) {
                autoGrowHeight = a.getNodeValue();
            }
        }
    }
    
    @Override
    public ArrayList<Object> getSpans() {
        // Returning null rather than an empty list is the no-spans value Style.getSpans expects;
        // it checks for null before calling addAll.
        return null;
    }

    @Override
    public ArrayList<Object> getHandwritingSpans(String text) {
        return null;
    }

    @Override
    public ArrayList<Object> getCheckBoxSpans(String text) {
        return null;
    }
}
