/*
 * Reads and writes shape styling kept in melrolia:shape-* attributes: a name, fill color, stroke,
 * stroke color and stroke width. Parsing happens once, in the base constructor. Each setter then
 * updates its field and writes the matching attribute, creating it when absent. Colors are
 * "#rrggbb" strings in the document and Android int colors in the object, with an empty string
 * standing for the zero color.
 */
package com.melrolia.odf.style;

import android.graphics.Color;
import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Shape styling read from melrolia:shape-* attributes.
 */
public class Shape extends OdfElement {
	private String name;
	private int fillColor;
	private String stroke;
	private int strokeColor;
	private float strokeWidth;
	
	protected Shape(Node node, OdfDocument context) {
		super(node, context);
	}
	
	@Override
    protected void parseAttributes(Node node) {
        final NamedNodeMap attributes = node.getAttributes();
        // A failure while parsing one attribute, such as a bad color or width, is logged and its
        // field keeps its default; the remaining attributes are still read.
        for (int i = 0; i < attributes.getLength(); i++) {
            final Node attr = attributes.item(i);
            final String name = attr.getNodeName();
            try {

            if (name.equals("melrolia:shape-name")) {
                this.name = attr.getNodeValue();
            } else if (name.equals("melrolia:shape-fill-color")) {
            	// An empty value maps to 0, which setFillColor writes back as an empty string, so
            	// the two round-trip.
            	if(attr.getNodeValue().equals("")) {
            		fillColor = 0x00000000;
            	} else {
            		// Color.parseColor throws IllegalArgumentException on an unrecognised color;
            		// the catch below logs it.
            		fillColor = Color.parseColor(attr.getNodeValue());
            	}
            } else if (name.equals("melrolia:shape-stroke")) {
                this.stroke = attr.getNodeValue();
            } else if (name.equals("melrolia:shape-stroke-color")) {
            	if(attr.getNodeValue().equals("")) {
            		strokeColor = 0x00000000;
            	} else {
            		strokeColor = Color.parseColor(attr.getNodeValue());
            	}
            } else if (name.equals("melrolia:shape-stroke-width")) {
            	// Drops a two-character unit: "0.1cm" gives 0.1, which matches the "cm" written by
            	// setStrokeWidth.
            	strokeWidth = Float.valueOf(attr.getNodeValue().substring(0,attr.getNodeValue().length()-2));
            } else {
            	 Log.d("Melrolia__shape", "Find unknow attribute " + name);
            }
            } catch (Exception ex) {
            	Log.w("Melrolia__shape", "Bad value for attribute " + name, ex);
            }
        }
    }
	
	String getName() {
        return name;
    }
	
	public void setName(String _name) {
    	name = _name;
    	getOrCreateAttribute("melrolia:shape-name").setNodeValue(name);
    }
    

    public int getFillColor() {
        return fillColor;	
    }
    
    public void setFillColor(int _fillColor) {
    	// Zero clears both the attribute and the field.
    	fillColor = _fillColor;
    	// The test is on the whole int, so opaque black 0xFF000000 is not zero and is written as
    	// "#000000".
    	if(_fillColor == 0x00000000) {
    		getOrCreateAttribute("melrolia:shape-fill-color").setNodeValue("");
    	} else {
    		// Drops the alpha byte.
    		getOrCreateAttribute("melrolia:shape-fill-color").setNodeValue(String.format("#%06x", _fillColor & 0xFFFFFF));
    	}
    }
    
    public String getStroke() {
        return stroke;
    }
    
    public void setStroke(String _stroke) {
    	stroke = _stroke;
    	getOrCreateAttribute("melrolia:shape-stroke").setNodeValue(stroke);
    }
    
    public int getStrokeColor() {
        return strokeColor;
    }
    
    public void setStrokeColor(int _strokeColor) {
    	strokeColor = _strokeColor;
    	// Uses the same mapping as setFillColor: 0x8000FF00 is written as "#00ff00", and reading
    	// that back through Color.parseColor gives an opaque 0xFF00FF00.
    	if(_strokeColor == 0x00000000) {
    		getOrCreateAttribute("melrolia:shape-stroke-color").setNodeValue("");
    	} else {
    		getOrCreateAttribute("melrolia:shape-stroke-color").setNodeValue(String.format("#%06x", _strokeColor & 0xFFFFFF));
    	}
    }
    
    public float getStrokeWidth() {
        return strokeWidth;
    }
    
    public void setStrokeWidth(float _strokeWidth) {
    	strokeWidth = _strokeWidth;
    	// Float concatenation gives e.g. "0.5cm"; parseAttributes strips the two unit characters
    	// back off.
    	getOrCreateAttribute("melrolia:shape-stroke-width").setNodeValue("" + strokeWidth + "cm");
    }
}
