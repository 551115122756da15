/*
 * Base wrapper that pairs one DOM node with its OdfDoc, giving subclasses hooks to read the node
 * and helpers to edit it. Wrapping an existing node runs parseAttribute then parseChildren;
 * building a new element appends it under a given parent and runs neither hook. The find-or-create
 * helpers for attributes and child elements let setters write into the DOM whether or not the item
 * was already there, and style lookups are delegated to the OdfDoc.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OdfElement {
    private static final String TAG = "OdfElement";
	protected Node mOwnerNode;
	
	private OdfDoc mDoc;
	
	/**
	 * Both hooks run inside this constructor, before any subclass field initializers, so a
	 * subclass field with an initializer is reset after parsing has filled it.
	 */
	protected OdfElement(Node node, OdfDoc doc){
	    mOwnerNode = node;
	    mDoc = doc;
	    parseAttribute(node);
	    parseChildren(node);
	}
	
	protected OdfElement(Node node, OdfDoc doc, String TagName){
	    mOwnerNode = addOwnerNode(node, TagName);
	    mDoc = doc;
	}
	
	/**
	 * The new element comes from the parent's owner document and becomes the parent's last child.
	 */
	private Node addOwnerNode(Node node, String TagName){
	    Document parent = node.getOwnerDocument();
	    Element newNode = parent.createElement(TagName);
	    node.appendChild(newNode);
	    return newNode;
	}
	
	protected void parseAttribute(Node node){
	    Log.d(TAG, "Doesn't define the parseAttribute for " + mOwnerNode.getNodeName());
	}

	protected void parseChildren(Node node) {
        Log.d(TAG, "Doesn't define the parseChildren for " + mOwnerNode.getNodeName());
	}
	
	protected OdfDoc getOwnerDoc(){
	    return mDoc;
	}
	
	protected Style__style referStyle(String stylename){
	    return mDoc.referStyle(stylename, this);
	}
	
	protected Style__style addNewStyle(ArrayList<Object> spans){
	    return mDoc.addNewStyle(spans);
	}
	/**
	 * Update the child nodes to owner node,
	 * The child nodes may be removed or created.
	 * */
	protected void saveNode(){
        Log.d(TAG, "Doesn't define the saveNode for " + mOwnerNode.getNodeName());
	}
	
	/**
	 * Returns the existing attribute or creates an empty one and attaches it; the cast means the
	 * owner node must be an Element.
	 */
	protected Attr getAttrNodeByName(String name){
	    final NamedNodeMap nodeMaps = mOwnerNode.getAttributes();	    
        Attr attr =  (Attr)nodeMaps.getNamedItem(name);
        if(attr == null){
            Document doc = mOwnerNode.getOwnerDocument();
            attr = doc.createAttribute(name);            
            ((Element)mOwnerNode).setAttributeNode(attr);
        }
        return attr;
	}
	
	/**
	 * Only direct children are searched, and the first match wins.
	 */
	protected Element getElementNodeByName(String name){
        Element element = null;
        final NodeList children = mOwnerNode.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            if (name.equals(child.getNodeName())) {
                element = (Element) child;
                break;
            }
        }
        // Create the element only when no child carries the name
        if (element == null) {
            Document doc = mOwnerNode.getOwnerDocument();
            element = doc.createElement(name);
            mOwnerNode.appendChild(element);
        }
        return element;
	}
	
	/**
	 * The deep copy includes all descendants and attributes.
	 */
	public Node duplicateNode() {
	    return mOwnerNode.cloneNode(true);
	}
	
	public Node getOwnerNode(){
	    return mOwnerNode;
	}
}
