/*
 * Wraps a text box: color or background, font color and font size attributes, and a list of text:p
 * paragraph wrappers. getText fills a SpannableStringBuilder from the paragraphs while that
 * builder is still empty and unmodified; setText swaps the builder and marks it modified. Writing
 * back goes the other way. rebuildParagraphs splits the current builder at line breaks into new
 * paragraph elements, cutting each line into runs at every character-span boundary. saveNode or
 * replaceText then replace the DOM children with those paragraphs.
 */
package com.melrolia.odf.style;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;

import java.util.ArrayList;
import java.util.Arrays;

import com.melrolia.odf.parse.OdfDocument;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextBox extends OdfElement {

	private SpannableStringBuilder text = new SpannableStringBuilder();
    private String color;
    private String fontColor;
    private String fontSize;
    private String background;
    private boolean modified = false;
	private ArrayList<StyledTextElement> paragraphs;

	public TextBox(Node node, OdfDocument context) {
		super(node, context);
	}
	
	@Override
    protected void parseAttributes(Node node) {
        final NamedNodeMap attributes = node.getAttributes();
        String name;
        for (int i = 0; i < attributes.getLength(); i++) {
            final Node attr = attributes.item(i);
            name = attr.getNodeName();
            if (name.equals("melrolia:textbox-color")) {
            	color = attr.getNodeValue();
            } else if (name.equals("melrolia:textbox-background")) {
                background = attr.getNodeValue();
            } else if (name.equals("melrolia:textbox-fontsize")) {
                // Cuts a two-character unit suffix; getFontSize later parses and scales the
                // number.
                fontSize = attr.getNodeValue().substring(0,attr.getNodeValue().length()-2);
            } else if (name.equals("melrolia:textbox-fontcolor")) {
                fontColor = attr.getNodeValue();
            }
        }
    }
	
	@Override
	protected void parseChildren(Node node) {
		final NodeList children = node.getChildNodes();
		paragraphs = new ArrayList<StyledTextElement>();
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			final String name = child.getNodeName();
			// Only text:p children become paragraphs; other children are skipped.
			if (name.equals("text:p")) {
				final StyledTextElement paragraph = new StyledTextElement(child, getContext());
				paragraphs.add(paragraph);
			}
		}
	} 
	
	/**
	 * All paragraphs except the last are appended with true, the last with false. The collected
	 * spans are set only after all text is in place, so their offsets refer to the finished
	 * builder.
	 */
	private void applySpans(SpannableStringBuilder text) {
		if (text != null) {
			ArrayList<SpanRange> spanRanges = new ArrayList<SpanRange>();
			for (int i = 0; i < paragraphs.size(); i++) {
				if (i < paragraphs.size() - 1) {
					paragraphs.get(i).appendTo(text, spanRanges, true);
				} else {
					paragraphs.get(i).appendTo(text, spanRanges, false);
				}
			}
			for (SpanRange spanRange : spanRanges) {
				text.setSpan(spanRange.span, spanRange.start, spanRange.end, spanRange.flags);
			}
		}
	}
	
	public SpannableStringBuilder getText() {
		SpannableStringBuilder text = this.text;
		// Fills only while empty and unmodified, so text given through setText is never
		// overwritten by paragraph content.
		if (!modified && text != null && text.length() == 0) {
			applySpans(text);
		}
		return text;
	}
	
	/**
	 * Only swaps the builder; the DOM is not touched until saveNode.
	 */
	public void setText(SpannableStringBuilder text) {
		this.text = text;
		modified = true;
	}
	
	/**
	 * Unlike setText, rewrites the DOM children right away from the new builder.
	 */
	public void replaceText(SpannableStringBuilder text) {
		this.text = text;
		rebuildParagraphs();
		NodeList children = node.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			node.removeChild(children.item(i));
		}
		for (int i = 0; i < paragraphs.size(); i++) {
			paragraphs.get(i).saveNode();
			node.appendChild(paragraphs.get(i).node);
		}
	}
	
	public void rebuildParagraphs() {
		SpannableStringBuilder text = new SpannableStringBuilder();
		// Works on a subSequence copy, so the newline appended below does not change this.text.
		text = (SpannableStringBuilder) (this.text.subSequence(0, this.text.length()));
		paragraphs.clear();
		// An empty builder leaves no paragraphs, so saving produces a box with no children.
		if (text.length() == 0) {
			return;
		}
		// The extra newline ends the last line too, so every line ends at a '\n' the loop splits
		// on: "ab\ncd" becomes "ab\ncd\n" and yields lines [0,2) and [3,5).
		text.append('\n');
		
		int paragraphStart = -1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\n') {
				int start = paragraphStart + 1, end = i;
				// The tag-name constructor appends each new text:p under this box's node as soon
				// as it is created.
				StyledTextElement paragraph = new StyledTextElement(getNode(), getContext(), "text:p");
				paragraphStart = i;
				Object[] paragraphSpans = text.getSpans(start, end, ParagraphStyle.class);
				// Spans found here may extend beyond the line; the cut points below are clipped to
				// the line's own bounds.
				Object[] characterSpans = text.getSpans(start, end, CharacterStyle.class);
				if (paragraphSpans.length != 0) {
					ArrayList<Object> spans = new ArrayList<Object>();
					for (Object span : paragraphSpans) {
						spans.add(span);
					}
					paragraph.setStyle(spans);
				}
				if (characterSpans.length == 0) {
					paragraph.addText(text.substring(start, end));
				} else {
					int starts[] = new int[characterSpans.length];
					int ends[] = new int[characterSpans.length];
					
					for (int j = 0; j < characterSpans.length; j++) {
						starts[j] = text.getSpanStart(characterSpans[j]);
						ends[j] = text.getSpanEnd(characterSpans[j]);
					}
					// All starts and ends are merged and sorted; only values strictly inside the
					// line become cut points, between the line's own start and end.
					int[] spanIndexes = new int[starts.length + ends.length];
					System.arraycopy(starts, 0, spanIndexes, 0, starts.length);
					System.arraycopy(ends, 0, spanIndexes, starts.length, ends.length);
					Arrays.sort(spanIndexes);
					
					ArrayList<Integer> spanList = new ArrayList<Integer>();
					// For line [0,10) with spans over [2,6) and [4,12), the cut points are
					// 0,2,4,6,10. The runs are [0,2) plain, [2,4) first span, [4,6) both spans and
					// [6,10) second span.
					spanList.add(start);
					for (int j = 0; j < spanIndexes.length; j++) {
						// The contains check drops duplicate boundaries, so no zero-length run is
						// produced.
						if (!spanList.contains(spanIndexes[j])) {
							if (spanIndexes[j] < end && spanIndexes[j] > start) {
								spanList.add(Integer.valueOf(spanIndexes[j]));
							}
						}
					}
					spanList.add(end);
					
					for (int k = 0; k < spanList.size() - 1; k++) {
						ArrayList<Object> spans = new ArrayList<Object>();
						for (int j = 0; j < characterSpans.length; j++) {
							// A span applies to a run only if it covers the whole run.
							if (spanList.get(k) >= starts[j] && spanList.get(k+1) <= ends[j]) {
								spans.add(characterSpans[j]);
							}
						}
						String string = text.subSequence(spanList.get(k), spanList.get(k+1)).toString();
						// A run with no covering span becomes plain text; otherwise it becomes a
						// styled span element.
						if (spans.size() == 0) {
							paragraph.addText(string);
						} else {
							paragraph.addSpan(spans, string);
						}
					}
				}
				paragraphs.add(paragraph);
			}
		}
	}
	
	@Override
	protected void saveNode() {
		// Rebuilds from the current builder first, so text given through setText reaches the DOM.
		rebuildParagraphs();
		// Clear child node.
		NodeList children = node.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			node.removeChild(children.item(i));
		}
		for (int i = 0; i < paragraphs.size(); i++) {
			paragraphs.get(i).saveNode();
			node.appendChild(paragraphs.get(i).node);
		}
	}
	
    public void setColor(int _color) {
    	// Color and background are exclusive: the background is cleared in both the field and the
    	// attribute below.
    	background = null;
    	// Zero is stored as an empty string, which getColor maps back to 0.
    	if( _color == 0x00000000 ){
    		color = "";
    	} else {
    		// Drops the alpha byte: 0xFF3366CC gives "#3366cc".
    		color = String.format("#%06x", _color & 0xFFFFFF);
    	}
    	getOrCreateAttribute("melrolia:textbox-color").setNodeValue(color);
    	getOrCreateAttribute("melrolia:textbox-background").setNodeValue("");
    }
    
    public int getColor() {
    	if(null == color || color.equals("")){
    		return 0x00000000;
    	} else {
    		// Color.parseColor throws IllegalArgumentException on an unrecognised color string.
    		return Color.parseColor(color);
    	}
    }
    public int getFontColor() {
    	if(null == fontColor || fontColor.equals("")){
    		// Falls back to opaque black when no font color is set.
    		return 0xff000000;
    	} else {
    		return Color.parseColor(fontColor);
    	}
    }
    public int getFontSize() {
    	if(null == fontSize){
    		return 0;
    	} else {
    		// Scales by the document's scale and truncates: "12" with scale 1.5 gives 18.
    		return (int)(Float.valueOf(fontSize) * this.getContext().getScale());
    	}
    }
    public void setBackground(String _background) {
    	// A null background is ignored, and color is left as it is.
    	if( _background != null ) {
    		color = null;
    		background = _background;
    		getOrCreateAttribute("melrolia:textbox-background").setNodeValue(background);
        	// background exist , color will not exist
    		getOrCreateAttribute("melrolia:textbox-color").setNodeValue("");
    	}
    }
    
    public String getBackground() {
    	return background;
    }
}
