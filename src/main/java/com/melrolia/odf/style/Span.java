/*
 * Wraps a text span whose text is kept as a string and whose look comes from a named style found
 * through the document. When appended to a SpannableStringBuilder, it adds a single U+FFFC
 * object-replacement character rather than its text. The style's spans are attached over that one
 * character. setText and setStyle write straight to the DOM, and saveNode rewrites the node's text
 * content.
 */
package com.melrolia.odf.style;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import java.util.ArrayList;

import com.melrolia.odf.parse.OdfDocument;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Span extends OdfElement {

	private Style style;
	private String text;
	
	public Span(Node node, OdfDocument context) {
		super(node, context);
	}
	
	public Span(Node node, OdfDocument context, String tag) {
		super(node, context, tag);
	}

	@Override
	protected void parseAttributes(Node node) {
		final NamedNodeMap attributes = node.getAttributes();
		// getAttributes returns null for nodes that are not elements, so this check lets a span
		// wrap any node type.
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				Node attr = attributes.item(i);
				final String name = attr.getNodeName();
				if (name.equals("text:style-name")) {
					style = findStyleByName(attr.getNodeValue());
				} 
			}
		}
	}
	
	@Override
	protected void parseChildren(Node node) {
		// Takes the concatenated text of all descendants, so nested markup is flattened into one
		// string.
		text = node.getTextContent();
	}
	
	@Override
	protected void saveNode() {
		// Clear
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			node.removeChild(children.item(i));
		}
		node.setTextContent(text);
	}

	public ArrayList<Object> getSpans() {
		// Null when no style was resolved; otherwise the style's getCheckBoxSpans supplies span
		// objects for the text.
		return (style == null) ? null : style.getCheckBoxSpans(text);
	}

	private String getText() {
		return text;
	}

	public void appendTo(SpannableStringBuilder builder) {
		if (builder != null) {
			int start = builder.length();
			String str = this.getText();
			// A null text adds nothing; any non-null text, even an empty one, adds exactly one
			// placeholder character.
			if (str != null) {
				builder.append('\ufffc');
				int end = builder.length();
				ArrayList<Object> spans = getSpans();
				if (spans != null) {
					for (int i = 0; i < spans.size(); i++) {
						Object span = spans.get(i);
						Log.d("SpanDebug", "placeholder :" + span);
						// Each span covers only the placeholder, from start to end.
						// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside it.
						builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
	}

	public void setText(String str) {
		this.text = str;
		node.setTextContent(text);
	}

	public void setStyle(ArrayList<Object> spans) {
		style = findStyleForSpans(spans);
		// The resolved style's name is what links this span to its style in the document.
		getOrCreateAttribute("text:style-name").setNodeValue(style.getName());
	}

}
