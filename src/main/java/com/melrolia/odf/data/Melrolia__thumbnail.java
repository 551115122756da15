/*
 * The constructor that wraps an existing node gets the thumbnail name through the base class's
 * parseAttribute hook, while the constructor taking a tag name appends a new empty element and
 * leaves the name null until setThumbnail is called; setThumbnail keeps the field and the DOM
 * attribute equal.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Wraps an element whose only recognized attribute is melrolia:thumbnail-name; any other attribute
 * is only logged.
 */
public class Melrolia__thumbnail extends OdfElement {
    private static final String TAG = "Melrolia__thumbnail";
    private static final String THUMBNAIL_NAME = "melrolia:thumbnail-name";
    private String mThumbnailName;
    protected Melrolia__thumbnail(Node node, OdfDoc doc) {
        super(node, doc);
    }

    protected Melrolia__thumbnail(Node node, OdfDoc doc, String name) {
        super(node, doc, name);
    }

    @Override
    protected void parseAttribute(Node node) {
        final NamedNodeMap nodeMap = node.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            final Node attr = nodeMap.item(i);
            final String name = attr.getNodeName();
     
            if (name.equals(THUMBNAIL_NAME)) {
                mThumbnailName = attr.getNodeValue();
            } else {
                Log.d(TAG, "Find unknow attr " + name);
            }
        }
    }
    public String getThumnailName(){
    	return mThumbnailName;
    }
    /**
     * getAttrNodeByName adds the attribute to the owner element when it is missing, so this works
     * on a freshly created element too.
     */
    public void setThumbnail(String thumbnail){
    	mThumbnailName = thumbnail;
    	final Attr attr = getAttrNodeByName(THUMBNAIL_NAME);
    	attr.setNodeValue(thumbnail);
    }
}
