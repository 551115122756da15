/*
 * Wraps a draw:image element, keeping its xlink:href link as a string and wrapping each text:p
 * child as a Text__p. getImagePath returns the link as parsed or last set, and setImage changes
 * both the field and the DOM attribute.
 */
package com.melrolia.odf.data;

import android.graphics.Bitmap;
import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Draw__image extends OdfElement{
	private static final String DEMO_LOG = "demotest";
	private static final String XLINK_HREF = "xlink:href";
	private static final String TEXT_P = "text:p";
	private String mXlink__href;

	ArrayList<Text__p> mContents;

	
	public Draw__image(Node node, OdfDoc ownerDoc) {
		super(node, ownerDoc);
	}
	
	public Draw__image(Node node, OdfDoc ownerDoc, String name) {
		super(node, ownerDoc, name);
	}

	@Override
	protected void parseAttribute(Node node) {
		// The path is reset first, so an element without xlink:href leaves it null rather than
		// holding a stale value.
		mXlink__href = null;
		NamedNodeMap attrmap = node.getAttributes();
		for(int i = 0; i < attrmap.getLength(); i++){
			Node attr = attrmap.item(i);
			String attrname = attr.getNodeName();
			if(attrname.equals(XLINK_HREF)){
				mXlink__href = attr.getNodeValue();
				Log.d(DEMO_LOG, "Draw__image mXlink__href = "+mXlink__href);
			}
		}
	}

	@Override
	protected void parseChildren(Node node) {
		NodeList children = node.getChildNodes();
		// A new list is built on each parse, so it holds only this node's text:p children, in
		// document order; other children are skipped.
		mContents = new ArrayList<Text__p>();
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			String name = child.getNodeName();
			if(name.equals(TEXT_P)){
				mContents.add(new Text__p(child, getOwnerDoc()));
			}
		}
	}
	
	public String getImagePath(){
        return mXlink__href;
    }
	public Bitmap getImage(){
		return null;
	}
	public void setImage(String uri){
		mXlink__href = uri;
		Node hNode = getAttrNodeByName(XLINK_HREF);
		hNode.setNodeValue(uri);
	}
}
