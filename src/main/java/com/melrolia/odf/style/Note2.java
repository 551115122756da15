/*
 * Reads the note type of an element during the base constructor's parseAttributes call. It keeps
 * melrolia:note-type and logs every other attribute name, so getNoteType returns null when that
 * attribute was absent.
 */
package com.melrolia.odf.style;

import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads only melrolia:note-type. Any other attribute is logged.
 */
public class Note2 extends OdfElement {
	
	/**
	 * Has no initializer, so the value set while the superclass constructor parses is kept.
	 */
	private String noteType;

	public Note2(Node node, OdfDocument context) {
		super(node, context);
	}
	
	@Override
    protected void parseAttributes(Node node) {
        final NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            final Node attr = attributes.item(i);
            final String name = attr.getNodeName();
            if (name.equals("melrolia:note-type")) {
            	noteType = attr.getNodeValue();
            } else {
            	 Log.d("Office_presentation", "Find unknow attr " + name);
            }
        }
    }
	

	public String getNoteType() {
		return noteType;
	}
	
}
