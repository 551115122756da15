/*
 * Wraps a melrolia:background element and keeps its name. When built from an existing node, the
 * base constructor runs parseAttributes, which picks up melrolia:background-name. When built with
 * a tag name, a new empty child element is appended to the given parent and nothing is parsed.
 * setName keeps the field and the DOM attribute in step.
 */
package com.melrolia.odf.style;

import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds the name from melrolia:background-name. Any other attribute is only logged.
 */
public class Background extends OdfElement {

    /**
     * Wraps an existing element; the name is read during the superclass constructor.
     */
    protected Background(Node node, OdfDocument context) {
		super(node, context);
	}

    /**
     * Appends a new child element named by the third argument under node, so name starts null
     * until setName is called.
     */
    protected Background(Node node, OdfDocument context, String name) {
		super(node, context, name);
	}
    /**
     * Has no initializer, so the value set by parseAttributes inside the superclass constructor is
     * not reassigned afterwards.
     */
    private String name;
    
    @Override
    protected void parseAttributes(Node node) {
        final NamedNodeMap attributes = node.getAttributes();

        for (int i = 0; i < attributes.getLength(); i++) {
            final Node attr = attributes.item(i);
            final String name = attr.getNodeName();
            if (name.equals("melrolia:background-name")) {
                this.name = attr.getNodeValue();
            } else {
            	 Log.d("Melrolia__background", "Find unknow attr " + name);
            }
        }
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Creates the attribute when it is missing.
     */
    public void setName(String _name) {
    	name = _name;
    	getOrCreateAttribute("melrolia:background-name").setNodeValue(name);
    }
}
