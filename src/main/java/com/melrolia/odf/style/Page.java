/*
 * Wraps a page element holding one draw:frame, plus layout and draw styles resolved by name
 * through the document. Attribute parsing starts by resetting all state, so both external screen
 * values default to -1, meaning unset. Text access goes through the frame's content only when that
 * content is a TextBox. getScreenBounds overlays the external y and height onto the frame
 * rectangle when both are set. saveNode rebuilds the DOM children from the frame.
 */
package com.melrolia.odf.style;

import android.text.SpannableStringBuilder;

import com.melrolia.odf.parse.OdfDocument;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Page extends OdfElement {

	private Style layoutStyle; 
	private Style drawStyle;
	private FrameElement frame;
	private float externalScreenY;
	private float externalScreenHeight;
	
	public Page(Node node, OdfDocument context) {
		super(node, context);
	}
	
	@Override
	protected void parseAttributes(Node node) {
		// Clears every parsed value first, so an attribute that is absent from the node leaves
		// null or -1 behind.
		reset();
		final NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attr = attributes.item(i);
			final String name = attr.getNodeName();
			if (name.equals("style:page-layout-name")) {
				layoutStyle = findStyleByName(attr.getNodeValue());
				continue;
			}
			if (name.equals("draw:style-name")) {
				drawStyle = findStyleByName(attr.getNodeValue());
				continue;
			}
			if (name.equals("melrolia:external-screen-y")) {
				// The last two characters, a unit suffix, are cut before parsing: "2.5cm" gives
				// 2.5.
				externalScreenY = Float.valueOf(attr.getNodeValue().substring(0,attr.getNodeValue().length()-2));
			} else if (name.equals("melrolia:external-screen-height")) {
				externalScreenHeight = Float.valueOf(attr.getNodeValue().substring(0,attr.getNodeValue().length()-2));
			}
		}
	}
	
	private void reset() {
		layoutStyle = null; 
		drawStyle = null;
		// -1 marks a value as absent; getScreenBounds only applies values that are at least 0.
		externalScreenY = -1;
		externalScreenHeight = -1;
	}
	
	@Override
	protected void parseChildren(Node node) {
		final  NodeList children = node.getChildNodes();		
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			final String name = child.getNodeName();
			// When several draw:frame children exist, the last one is kept.
			if (name.equals("draw:frame")) {
				frame = new FrameElement(child, getContext());
			}
		}
	}
	
	public SpannableStringBuilder getText() {
		return (frame.content instanceof  TextBox) ? ((TextBox)frame.content).getText() : null;
	}
	
	public void setText(SpannableStringBuilder text) {
		if (frame.content instanceof TextBox) {
			((TextBox)frame.content).setText(text);
		}
	}
	
	public float[]  getFrameBounds() {
		return frame.getFrameRect();
	}
	
	public float[]  getScreenBounds() {
		// Entries 1 and 3 of the frame rectangle are replaced. With y 4.0 and height 10.0, {a, b,
		// c, d} becomes {a, 4.0, c, 10.0}. If either value is -1, the frame rectangle is returned
		// as it is.
		float[] bounds = getFrameBounds();
		if(externalScreenY >= 0 && externalScreenHeight >= 0) {
			bounds[1] = externalScreenY;
			bounds[3] = externalScreenHeight;
		}
		return bounds;
	}

	@Override
	protected void saveNode() {
		NodeList children = getNode().getChildNodes();
		// Removes children from the last index down, so the live NodeList's remaining indexes stay
		// valid.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			this.getNode().removeChild(children.item(i));
		}
		// Only a frame holding a TextBox writes its content back before the frame node is
		// reattached.
		if (frame.content instanceof TextBox) {
			frame.saveNode();
		}
		this.getNode().appendChild(frame.getNode());
	}
}
