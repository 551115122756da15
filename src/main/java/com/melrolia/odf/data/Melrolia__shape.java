/*
 * Holds a shape's name, fill colour, stroke, stroke width and stroke colour, parsed from melrolia
 * attributes into ints and a float. Each setter updates its field and writes the matching
 * attribute. Colours are written as "#rrggbb", or as an empty string for transparent, and the
 * width gets a "cm" suffix; these are the same forms parseAttribute reads.
 */
package com.melrolia.odf.data;

import android.graphics.Color;
import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Melrolia__shape extends OdfElement {

	private static final String TAG = "Melrolia__shape";

	private static final String NAME = "melrolia:shape-name";
	private static final String FILL_COLOR = "melrolia:shape-fill-color";
	private static final String STROKE = "melrolia:shape-stroke";
	private static final String STROKE_WIDTH = "melrolia:shape-stroke-width";
	private static final String STROKE_COLOR = "melrolia:shape-stroke-color";

	private String mShapeName;
	private int mFillColor;
	private String mStroke;
	private float mStrokeWidth;
	private int mStrokeColor;

	protected Melrolia__shape(Node ownerNode, OdfDoc ownerDoc) {
		super(ownerNode, ownerDoc);
	}

	@Override
	protected void parseAttribute(Node ownerNode) {
		NamedNodeMap attrs = ownerNode.getAttributes();
		// Any exception, such as an unparsable colour or width, silently ends the loop. Attributes
		// already read keep their values and the rest stay at their defaults.
		try {
			for (int i = 0; i < attrs.getLength(); i++) {
				Node attrNode = attrs.item(i);
				String name = attrNode.getNodeName();
				if (name.equals(NAME)) {
					mShapeName = attrNode.getNodeValue();
				} else if (name.equals(FILL_COLOR)) {
					// An empty colour means transparent, matching what the setters write.
					if (attrNode.getNodeValue().equals("")) {
						mFillColor = Color.TRANSPARENT;
					} else {
						mFillColor = Color.parseColor(attrNode.getNodeValue());
					}
				} else if (name.equals(STROKE)) {
					mStroke = attrNode.getNodeValue();
				} else if (name.equals(STROKE_COLOR)) {
					if (attrNode.getNodeValue().equals("")) {
						mStrokeColor = Color.TRANSPARENT;
					} else {
						mStrokeColor = Color.parseColor(attrNode.getNodeValue());
					}
				} else if (name.equals(STROKE_WIDTH)) {
					// strip the two-character unit suffix ("cm")
					mStrokeWidth = Float.valueOf(attrNode.getNodeValue().substring(0, attrNode.getNodeValue().length() - 2));
				} else {
					Log.d(TAG, "Find unknow attribute " + name);
				}
			}
		} catch (Exception e) {
		}
	}

	String getName() {
		return mShapeName;
	}

	public void setName(String name) {
		mShapeName = name;
		Node nodeName = getAttrNodeByName(NAME);
		nodeName.setNodeValue(mShapeName);
	}

	public int getFillColor() {
		return mFillColor;
	}

	public void setFillColor(int fillColor) {
		// Transparent is written as an empty string. Other colours drop their alpha and are padded
		// to six hex digits: 0x1000000 forces a leading digit that substring(1) then removes. So
		// 0xFF0000FF becomes "10000ff", then "0000ff", then "#0000ff". The field keeps the full
		// value with alpha.
		if (fillColor == Color.TRANSPARENT) {
			mFillColor = fillColor;
			Node nodeName = getAttrNodeByName(FILL_COLOR);
			nodeName.setNodeValue("");
		} else {
			mFillColor = fillColor;
			Node nodeName = getAttrNodeByName(FILL_COLOR);
			nodeName.setNodeValue(new StringBuilder(Character.toString('#'))
					.append(Integer.toHexString(0x1000000 | (fillColor & 0xFFFFFF)).substring(1)).toString());
		}
	}

	public String getStroke() {
		return mStroke;
	}

	public void setStroke(String stroke) {
		mStroke = stroke;
		Node nodeName = getAttrNodeByName(STROKE);
		nodeName.setNodeValue(mStroke);

	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		// Uses the same encoding as setFillColor: transparent becomes an empty string, and other
		// colours become zero-padded "#rrggbb" without alpha.
		if (strokeColor == Color.TRANSPARENT) {
			mStrokeColor = strokeColor;
			Node nodeName = getAttrNodeByName(STROKE_COLOR);
			nodeName.setNodeValue("");
		} else {
			mStrokeColor = strokeColor;
			Node nodeName = getAttrNodeByName(STROKE_COLOR);
			nodeName.setNodeValue(new StringBuilder(Character.toString('#'))
					.append(Integer.toHexString(0x1000000 | (strokeColor & 0xFFFFFF)).substring(1))
					.toString());
		}
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	/**
	 * For 0.5f the attribute becomes "0.5cm", which parseAttribute strips back to 0.5.
	 */
	public void setStrokeWidth(float strokeWidth) {
		mStrokeWidth = strokeWidth;
		Node nodeName = getAttrNodeByName(STROKE_WIDTH);
		nodeName.setNodeValue(new StringBuilder(String.valueOf(mStrokeWidth)).append("cm").toString());
	}
}
