/*
 * Base class for the DOM-backed wrappers: each holds a DOM node and the OdfDocument it belongs to.
 * There are two construction paths. Wrapping an existing node runs the parseAttributes and then
 * the parseChildren hooks. The tag-name constructor creates and appends a fresh child element and
 * runs no hooks. Subclasses override the hooks and saveNode, whose defaults only log. Style lookup
 * and creation are delegated to the document context.
 */
package com.melrolia.odf.style;

import android.util.Log;

import java.util.ArrayList;

import com.melrolia.odf.parse.OdfDocument;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class OdfElement {
    private OdfDocument context;
    protected Node node;

    protected OdfElement(Node node, OdfDocument context, String name) {
		// No parse hook runs on this path, so the new element starts with no attributes and no
		// children.
		this.node = createChildElement(node, name);
		this.context = context;
	}

	protected OdfElement(Node node, OdfDocument context) {
    	this.node = node;
        this.context = context;
        // These hooks run inside this constructor, before subclass field initializers execute, so
        // a subclass field with an explicit initializer is reassigned after the hook has set it.
        parseAttributes(node);
        parseChildren(node);
    }
    
    /**
     * The element comes from the parent's owner document and becomes the parent's last child.
     */
    private Node createChildElement(Node owner, String name) {
		Document doc = owner.getOwnerDocument();
		Element el = doc.createElement(name);
		owner.appendChild(el);
		return el;
	}

	protected void parseAttributes(Node node) {
    	Log.d("OdfElement", "Doesn't define the parseAttribute for " + this.node.getNodeName());
    }
    
    protected void parseChildren(Node node) {
    	Log.d("OdfElement", "Doesn't define the parseChildren for " + this.node.getNodeName());
    }
    
    /**
    * The OdfDocument in which this node is contained.
    */
    
    protected OdfDocument getContext() {
        return context;
    }
    
    /**
     * The lookup is delegated to the document, with this element passed along.
     */
    protected Style findStyleByName(final String name) {
        return context.findStyle(name, this);
    }
    
    protected Style findStyleForSpans(ArrayList<Object> spans) {
    	// The document context supplies a style for the given span objects.
    	return context.createStyle(spans);
    }
    
    protected void saveNode() {
    	Log.d("OdfElement", "Doesn't define the saveNode for " + this.node.getNodeName());
    }
    
    /**
     * Reuses the attribute when present; otherwise creates one in the owner document and attaches
     * it, which requires node to be an Element.
     */
    protected Attr getOrCreateAttribute(String name) {
        Attr attr = (Attr)node.getAttributes().getNamedItem(name);
		if (attr == null) {
			Document doc = node.getOwnerDocument();
			attr = doc.createAttribute(name);
			((Element) node).setAttributeNode(attr);
		}
		return attr;
    }

	public Node getNode() {
		return node;
	}

}
