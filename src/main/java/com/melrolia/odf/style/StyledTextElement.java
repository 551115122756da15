/*
 * Represents an ODF text element that carries a text:style-name and an ordered list of child runs,
 * and converts it between the XML DOM and an Android SpannableStringBuilder. Parsing resolves the
 * style reference and wraps each recognized child node as a TextSpan, a TextParagraph (draw:path)
 * or a Span (placeholder:span). saveNode rebuilds the DOM children from that same list, in the
 * same order. appendTo lets each child write its text and spans, tidies the spans in the new range
 * through applySpans and mergeSpans, and finally lays the paragraph style's spans over it. addText
 * and addSpan grow the child list before a write-back.
 */
package com.melrolia.odf.style;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.melrolia.note.view.text.style.CheckBoxClickableSpan;
import com.melrolia.note.view.text.style.CheckBoxImageSpan;
import com.melrolia.note.view.text.style.FihBulletSpan;
import com.melrolia.note.view.text.style.HandWriteSpan;
import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StyledTextElement extends OdfElement {
	/**
	 * Paragraph style resolved from text:style-name. It stays null if that attribute was not
	 * parsed and setStyle was not called, and then getSpans returns null and appendTo adds no
	 * paragraph-level spans.
	 */
	Style styleRef;
	/**
	 * Child runs in document order, each a TextSpan, TextParagraph or Span. saveNode and appendTo
	 * both walk this order. It is null until parseChildren, addText or addSpan creates it.
	 */
	ArrayList<Object> children;

	public StyledTextElement(Node node, OdfDocument doc) {
		super(node, doc);
	}
	
	public StyledTextElement(Node node, OdfDocument doc,String tag) {
		super(node, doc,tag);
	}

	@Override
	protected void parseAttributes(Node node) {
		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node item = attrs.item(i);
			if (item.getNodeName().equals("text:style-name")) {
				styleRef = findStyleByName(item.getNodeValue());
			}
		}
	}

	@Override
	protected void parseChildren(Node node) {
		NodeList nodes = node.getChildNodes();
		children = new ArrayList<Object>();
		// Child nodes with any other name are not kept. Because saveNode clears the DOM and writes
		// back only this list, such nodes are lost on save.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node currNode = nodes.item(i);
			String nodeName = currNode.getNodeName();
			if (nodeName.equals("text:span")) {
				children.add(new TextSpan(currNode, getContext()));
			} else if (nodeName.equals("#text")) {
				children.add(new TextSpan(currNode, getContext()));
			} else if(nodeName.equals("draw:path")){
				children.add(new TextParagraph(currNode, getContext()));
			} else if(nodeName.equals("placeholder:span")){
				children.add(new Span(currNode, getContext()));
			}
		}
	}

	@Override
	protected void saveNode() {
		NodeList list = node.getChildNodes();
		// Removal goes from the last index down because the NodeList is live. Removing upward from
		// index 0 would shift later nodes down and skip every other one.
		for (int i = list.getLength() - 1; i >= 0; i--) {
			node.removeChild(list.item(i));
		}
		// If children was never created, the node is left with no children.
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				Object obj = children.get(i);
				if (obj instanceof TextSpan) {
					((TextSpan) obj).saveNode();
					node.appendChild(((TextSpan) obj).node);
				} else if (obj instanceof TextParagraph){
					TextParagraph span = (TextParagraph)obj;
					span.saveNode();
					node.appendChild(span.node);
				} else if (obj instanceof Span){
					Span span = (Span)obj;
					span.saveNode();
					node.appendChild(span.node);
				}
			}
		}
	}

	public ArrayList<Object> getSpans() {
		return styleRef == null ? null : styleRef.getSpans();
	}

	public void appendTo(SpannableStringBuilder spannableStringBuilder,
			ArrayList<SpanRange> spanRanges, boolean last) {
		if (spannableStringBuilder == null) {
			return;
		}
		// start and end bound exactly the characters this element's children add, so the span
		// rework below stays inside this paragraph.
		int start = spannableStringBuilder.length();
		for (int j = 0; j < children.size(); j++) {
			Object obj = children.get(j);
			if (obj instanceof TextSpan) {
				((TextSpan) obj).applySpans(spannableStringBuilder, spanRanges);
			} else if(obj instanceof TextParagraph){
				((TextParagraph) obj).applySpans(spannableStringBuilder);
			} else if(obj instanceof Span){
				((Span) obj).appendTo(spannableStringBuilder);
			}
		}
		int end = spannableStringBuilder.length();
		// The spans are tidied before the newline is appended, and the paragraph spans below end
		// at end. The trailing newline sits at index end, outside every range set here.
		applySpans(spannableStringBuilder, start, end);
		if (last) {
			spannableStringBuilder.append('\n');
		}
		// Each paragraph-style span covers start..end with SPAN_EXCLUSIVE_INCLUSIVE, so text
		// inserted at the paragraph's end later takes on the style.
		if (getSpans() != null) {
			for (int j = 0; j < getSpans().size(); j++) {
				spannableStringBuilder.setSpan(getSpans().get(j), start, end,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		}
	}

	/**
	 * Decides whether two touching ranges may be joined. It compares by the class of first and
	 * casts second to that same class, so both must be of one class. Underline spans always match,
	 * while HandWriteSpan and any unlisted class never match. The others match on size, style,
	 * color or bullet shape.
	 */
	private boolean sameSpanValue(SpanRange first, SpanRange second) {
		boolean equal = true;
		if (first.span instanceof AbsoluteSizeSpan) {
			equal = ((AbsoluteSizeSpan) first.span).getSize() == ((AbsoluteSizeSpan) second.span)
					.getSize();
		} else if (first.span instanceof StyleSpan) {
			if (((StyleSpan) first.span).getStyle() != ((StyleSpan) second.span).getStyle()) {
				equal = false;
			}
		} else if (first.span instanceof UnderlineSpan) {
			// underline spans always compare equal
		} else if (first.span instanceof ForegroundColorSpan) {
			if (((ForegroundColorSpan) first.span).getForegroundColor() != ((ForegroundColorSpan) second.span)
					.getForegroundColor()) {
				equal = false;
			}
		} else if (first.span instanceof HandWriteSpan) {
			equal = false;
		} else if (first.span instanceof FihBulletSpan) {
			if (((FihBulletSpan) first.span).getShape() != ((FihBulletSpan) second.span)
					.getShape()) {
				equal = false;
			}
		} else {
			equal = false;
		}
		return equal;
	}

	/**
	 * Copies input into result in list order, joining runs where the next range starts exactly at
	 * the current end and sameSpanValue agrees. The joined range is widened in place, which works
	 * because that same object is already in result. Each kept range except a HandWriteSpan gets
	 * SPAN_EXCLUSIVE_INCLUSIVE. Only list neighbours are compared. Example: equal bullets at
	 * [0,3), [3,5), [7,9) yield [0,5) and [7,9).
	 */
	private void mergeSpans(ArrayList<SpanRange> result, ArrayList<SpanRange> input) {
		if (input.size() == 0) {
			return;
		}
		if (!(input.get(0).span instanceof HandWriteSpan)) {
			input.get(0).flags = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
		}
		result.add(input.get(0));
		outer:
		for (int k = 1; k < input.size();) {
			SpanRange first = input.get(k - 1);
			int delta = k;
			for (; k < input.size(); k++) {
				SpanRange second = input.get(k);
				if (second.start == first.end && sameSpanValue(first, second)) {
					first.end = second.end;
					delta++;
				} else {
					if (!(second.span instanceof HandWriteSpan)) {
						second.flags = Spannable.SPAN_EXCLUSIVE_INCLUSIVE;
					}
					result.add(second);
					k++;
					// After a range is kept, k already points past it, so the outer loop restarts
					// with that range as first.
					continue outer;
				}
			}
			// This is reached only when every remaining range merged into first. delta then equals
			// input.size(), which ends the outer loop.
			k = delta;
		}
	}

	/**
	 * Takes every CharacterStyle and FihBulletSpan overlapping start..end off the builder and
	 * sorts them by class. Only bullet, handwriting, checkbox-text and checkbox-image spans are
	 * set back, and any other class found here is removed for good. Positions are the spans' full
	 * extents, so a span reaching outside start..end is restored whole, not clipped.
	 */
	public void applySpans(SpannableStringBuilder spannableStringBuilder,
			int start, int end) {
		ArrayList<SpanRange> removedRanges = new ArrayList<SpanRange>();
		Object[] spans = spannableStringBuilder.getSpans(start, end,
				CharacterStyle.class);
		Object[] bulletSpans = spannableStringBuilder.getSpans(start, end,
				FihBulletSpan.class);
		for (int i = 0; i < spans.length; i++) {
			// Start, end and flags are read before removeSpan, because a removed span no longer
			// has a position in the builder.
			int sstart = spannableStringBuilder.getSpanStart(spans[i]);
			int send = spannableStringBuilder.getSpanEnd(spans[i]);
			int flags = spannableStringBuilder.getSpanFlags(spans[i]);
			SpanRange span = new SpanRange(spans[i], sstart, send, flags);
			removedRanges.add(span);
			spannableStringBuilder.removeSpan(spans[i]);
		}
		for (int i = 0; i < bulletSpans.length; i++) {
			int sstart = spannableStringBuilder.getSpanStart(bulletSpans[i]);
			int send = spannableStringBuilder.getSpanEnd(bulletSpans[i]);
			int flags = spannableStringBuilder.getSpanFlags(bulletSpans[i]);
			SpanRange span = new SpanRange(bulletSpans[i], sstart, send, flags);
			removedRanges.add(span);
			spannableStringBuilder.removeSpan(bulletSpans[i]);
		}
		
		ArrayList<SpanRange> bulletSpanRanges = new ArrayList<SpanRange>();
		ArrayList<SpanRange> handwritingRanges = new ArrayList<SpanRange>();
		ArrayList<SpanRange> checkboxTextRanges = new ArrayList<SpanRange>();
		ArrayList<SpanRange> checkboxImageRanges = new ArrayList<SpanRange>();
		
		for (SpanRange spanRange : removedRanges) {
			if (spanRange.span instanceof HandWriteSpan) {
				handwritingRanges.add(spanRange);
			} else if (spanRange.span instanceof FihBulletSpan) {
				bulletSpanRanges.add(spanRange);
			} else if (spanRange.span instanceof CheckBoxClickableSpan) {
				checkboxTextRanges.add(spanRange);
			} else if (spanRange.span instanceof CheckBoxImageSpan) {
				checkboxImageRanges.add(spanRange);
			}
		}
		
		ArrayList<SpanRange> result = new ArrayList<SpanRange>();
		
		// Setting order is merged bullets first, then handwriting, checkbox text and checkbox
		// image spans. Those last three keep the flags they had.
		mergeSpans(result, bulletSpanRanges);
		result.addAll(handwritingRanges);
		result.addAll(checkboxTextRanges);
		result.addAll(checkboxImageRanges);
		
		for (int i = 0; i < result.size(); i++) {
			SpanRange s = result.get(i);
			spannableStringBuilder.setSpan(s.span, s.start, s.end, s.flags);
		}
	}
	
	/**
	 * Stores the style matched to the spans and writes its name into text:style-name, creating the
	 * attribute if it is absent.
	 */
	public void setStyle(ArrayList<Object> spans) {
		styleRef = findStyleForSpans(spans);
		getOrCreateAttribute("text:style-name").setNodeValue(
				styleRef.getName());
	}

	public void addText(String str) {
		// The new run is built on this element's node under the text:span tag and goes after the
		// existing children.
		TextSpan span = new TextSpan(this.getNode(), getContext(),"text:span");
		span.setText(str);
		if (children == null) {
			children = new ArrayList<Object>();
		}
		children.add(span);
	}
	
	/**
	 * Chooses the child type from the spans. Any HandWriteSpan makes a draw:path TextParagraph
	 * holding the handwriting's own text. Otherwise any CheckBoxImageSpan makes a placeholder:span
	 * holding the image's span marker. Otherwise a text:span holds text, the only case where text
	 * is used. When several spans of one kind are present, the last one in the list wins.
	 */
	public void addSpan(ArrayList<Object> spans, String text){
		boolean isPath = false;
		boolean isCheckBox = false;
		HandWriteSpan span = null;
		CheckBoxImageSpan imageSpan = null;
		//a HandWriteSpan is saved as draw:path
		for (int i = 0; i < spans.size(); i++) {
			if(spans.get(i)instanceof HandWriteSpan){
				isPath = true;
				span = (HandWriteSpan)spans.get(i);
			}
		}
		//a CheckBoxImageSpan is saved as placeholder:span
		for (int i = 0; i < spans.size(); i++) {
			if(spans.get(i)instanceof CheckBoxImageSpan){
				isCheckBox = true;
				imageSpan = (CheckBoxImageSpan)spans.get(i);
			}
		}
		OdfElement element = null;
		// Handwriting takes precedence when both handwriting and checkbox spans are present.
		if(isPath){
			element = new TextParagraph(this.getNode(), getContext(),"draw:path");
			((TextParagraph)element).setText(span.getText());
			((TextParagraph)element).setSpans(spans);
		}
		else if (isCheckBox) {
			element = new Span(this.getNode(), getContext(),"placeholder:span");
			((Span)element).setText(imageSpan.getSpanMarker());
			((Span)element).setStyle(spans);
		} 
		else{
			element = new TextSpan(this.getNode(), getContext(),"text:span");
			((TextSpan)element).setText(text);
			((TextSpan)element).setSpans(spans);
		}
		if (children == null) {
			children = new ArrayList<Object>();
		}
		children.add(element);
	}

}
