/*
 * Wraps a draw:layer element and keeps its draw:name value in mName, logging it; no other
 * attribute is read.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Draw__layer extends OdfElement{
	private static final String DEMO_LOG = "demotest";
	private static final String DRAW_NAME = "draw:name";
	
	/**
	 * Stays null when the element has no draw:name.
	 */
	private String mName;
	
	public Draw__layer(Node node, OdfDoc ownerDoc) {
		super(node, ownerDoc);
	}
	
	public Draw__layer(Node node, OdfDoc ownerDoc, String name) {
		super(node, ownerDoc, name);
	}

	@Override
	protected void parseAttribute(Node node) {
		NamedNodeMap attrmap = node.getAttributes();
		for(int i = 0; i < attrmap.getLength(); i++){
			Node attr = attrmap.item(i);
			String attrname = attr.getNodeName();
			if(attrname.equals(DRAW_NAME)){
				mName = attr.getNodeValue();
				Log.d(DEMO_LOG, "Draw__layer mName = "+mName);
			}
		}
	}

}
