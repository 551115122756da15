/*
 * Wraps a screen's background element, holding the image name or path from the
 * melrolia:background-name attribute. setBackground updates the field and the DOM attribute
 * together, while Melrolia__screen decides any path prefix before calling it.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Melrolia__background extends OdfElement {

	private static final String TAG = "Melrolia__background";
	
	private static final String BACKGROUND_IMAGE = "melrolia:background-name";
    private String mBackgroundImage;
    
	protected Melrolia__background(Node ownerNode, OdfDoc ownerDoc) {
		super(ownerNode, ownerDoc);
	}

	protected Melrolia__background(Node ownerNode, OdfDoc ownerDoc, String tagName) {
		super(ownerNode, ownerDoc, tagName);
	}

	@Override
	protected void parseAttribute(Node ownerNode) {
		NamedNodeMap attrs = ownerNode.getAttributes();
		for(int i = 0; i < attrs.getLength(); i++) {
			Node attrNode = attrs.item(i);
			String 	name = attrNode.getNodeName();
			if(name.equals(BACKGROUND_IMAGE)) {
				mBackgroundImage = attrNode.getNodeValue();
			} else {
				// Other attributes are only logged and stay on the node unchanged.
				Log.d(TAG, "Find unknow attr " + name);
			}
		}
	}

	public String getBackground() {
		return mBackgroundImage;
	}

	public void setBackground(String thumbnail) {
		mBackgroundImage = thumbnail;
		Attr nodeImage = getAttrNodeByName(BACKGROUND_IMAGE);
		nodeImage.setNodeValue(thumbnail);		
	}
}
