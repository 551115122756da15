/*
 * Reads a presentation page layout element. parseAttribute keeps the style:name value and logs
 * every other attribute. parseChildren wraps each presentation:placeholder child in a
 * Presentation__placeholder, and only logs other children, including whitespace text nodes.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Style__presentation_page_layout extends OdfElement {
	
	private static final String STYLE_NAME = "style:name";
	private static final String PLACEHOLDER = "presentation:placeholder";
	private static final String TAG = "Style__presentation_page_layout";
	
	private static final String DEMO_LOG = "demotest";
	
	private String mName;
	/**
	 * Rebuilt from scratch on each parseChildren call, so a reparse does not duplicate
	 * placeholders.
	 */
	private ArrayList<Presentation__placeholder> mPlaceHolders;

	public Style__presentation_page_layout(Node node, OdfDoc doc) {
		super(node, doc);
	}
	
	public Style__presentation_page_layout(Node node, OdfDoc doc, String value) {
		super(node, doc, value);
	}

	@Override
	protected void parseAttribute(Node node) {
		// Reads attributes itself, without calling the base parseAttribute.
		NamedNodeMap mapAttr = node.getAttributes();
		for (int i = 0; i < mapAttr.getLength(); i++) {
			Node attr = mapAttr.item(i);
			String name = attr.getNodeName();
			if (name.equals(STYLE_NAME)) {
				mName = attr.getNodeValue();
				
				Log.d(DEMO_LOG, "Style__presentation_page_layout mName = " + mName);
			} else {
				Log.d(TAG, "Unparse " + name);
			}
		}
	}
	
	@Override
	protected void parseChildren(Node node){
		NodeList nodelist = node.getChildNodes();
		mPlaceHolders = new ArrayList<Presentation__placeholder>();
		
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node attr = nodelist.item(i);
			String name = attr.getNodeName();
			if (name.equals(PLACEHOLDER)) {
				// Each placeholder is built with the same owning document as this layout.
				mPlaceHolders.add(new Presentation__placeholder(attr, getOwnerDoc()));
			} else {
				Log.d(TAG, "Unparse " + name);
			}
		}
	}

}
