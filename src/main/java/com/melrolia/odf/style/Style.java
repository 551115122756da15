/*
 * Models a named style with a family and its properties children, bridging ODF style XML and
 * Android text spans. parseChildren builds one SpanProvider per text, paragraph or graphic
 * properties child and keeps them in parts in document order. The three span getters walk parts
 * and concatenate what each provider returns. writeSpans goes the other way: it builds a new
 * properties element from a list of spans, appends it to this node and adds it to parts, so later
 * getSpans calls include it. The name and family setters keep fields and DOM attributes in step.
 */
package com.melrolia.odf.style;

import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.melrolia.note.view.text.style.FihBulletSpan;
import com.melrolia.note.view.text.style.HandWriteSpan;
import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Style extends OdfElement {
    
    /**
     * Maps each family token used in style:family to a constant. The string in brackets is the
     * exact XML value that fromValue compares against.
     */
    public static enum StyleFamily {
        TEXT("text"),
        PARAGRAPH("paragraph"),
        SECTION("section"),
        RUBY("ruby"),
        TABLE("table"),
        TABLE_COLUMN("table-column"),
        TABLE_ROW("table-row"),
        TABLE_CELL("table-cell"),
        GRAPHIC("graphic"),
        PRESENTATION("presentation"),
        DRAWING_PAGE("drawing-page"),
        CHART("chart");
        
        private String value;
        
        private StyleFamily(String family) {
            this.value = family;
        }
        
        /**
         * Linear scan over all twelve constants with exact, case-sensitive matching. "paragraph"
         * yields PARAGRAPH, while an unknown token or null yields null.
         */
        public static StyleFamily fromValue(String v) {
            for (StyleFamily f : StyleFamily.values()) {
                if (f.value.equals(v)) {
                    return f;
                }
            }
            return null;
        }
    }
    
    private String name;
    private StyleFamily family;
    
    /**
     * Each holds the last child of its kind seen during parsing. parts keeps every such child, so
     * with two text-properties children only the second is held here, but both supply spans.
     */
    private TextPropertiesElement textProperties = null;
    private ParagraphProperties paragraphProperties = null;
    private GraphicProperties graphicProperties = null;
    
    // spans added through addSpan
    private ArrayList<Object> pendingSpans = new ArrayList<Object>();
    
    private ArrayList<SpanProvider> parts;
    
    public Style(Node dom, OdfDocument context) {
        super(dom, context);
    }
    
    public String getName() {
        return name;
    }
    
    @Override
    protected void parseAttributes(Node dom) {
        NamedNodeMap attributes = dom.getAttributes();
        
        for (int i=0; i<attributes.getLength(); i++) {
            Node a = attributes.item(i);
            String n = a.getNodeName();
            if (n.equals("style:name")) {
                name = a.getNodeValue();
            } else if (n.equals("style:family")) {
                family = StyleFamily.fromValue(a.getNodeValue());
            } else {
                Log.d("Style__style", "Unparse "+n);
            }
        }
        
    }
    
    @Override
    protected void parseChildren(Node dom) {
        NodeList children = dom.getChildNodes();
        
        // Reset on each call so parts mirrors the current children; writeSpans later appends to
        // this same list.
        parts = new ArrayList<SpanProvider>();
        
        for (int i=0; i<children.getLength(); i++) {
            Node n = children.item(i);
            String name = n.getNodeName();
            if (name.equals("style:text-properties")) {
                textProperties = new TextPropertiesElement(n, getContext());
                parts.add(textProperties);
            } else if (name.equals("style:paragraph-properties")) {
                paragraphProperties = new ParagraphProperties(n, getContext());
                parts.add(paragraphProperties);
            } else if (name.equals("style:graphic-properties")) {
                graphicProperties = new GraphicProperties(n, getContext());
                parts.add(graphicProperties);
            } else {
                Log.d("Style__style", "Unparse "+name);
            }
        }
    }
    
    public void addSpan(Object span) {
        pendingSpans.add(span);
    }
    
    /**
     * Returns an empty list, never null, when no part has spans. Order follows parts: for a style
     * whose children are text then paragraph properties, text spans come first.
     */
    public ArrayList<Object> getSpans() {
        ArrayList<Object> spans = new ArrayList<Object>();
        for (SpanProvider p : parts) {
            ArrayList<Object> newSpans = p.getSpans();
            if (null != newSpans) {
                spans.addAll(newSpans);
            }
        }
        return spans;
    }
    
    public ArrayList<Object> getHandwritingSpans(String text) {
        ArrayList<Object> spans = new ArrayList<Object>();
        for (SpanProvider p: parts) {
            if (null != p.getHandwritingSpans(text)) {
                spans.addAll(p.getHandwritingSpans(text));
            }
        }
        return spans;
    }
    
    public ArrayList<Object> getCheckBoxSpans(String text) {
        ArrayList<Object> spans = new ArrayList<Object>();
        for (SpanProvider p : parts) {
            ArrayList<Object> newSpans = p.getCheckBoxSpans(text);
            if (null != newSpans) {
                spans.addAll(newSpans);
            }
        }
        return spans;
    }
    
    /**
     * Turns editor spans back into a new properties child. "text" writes a style:text-properties
     * element and "paragraph" writes a style:paragraph-properties element; any other family does
     * nothing. Each call appends a further child rather than replacing an existing one.
     */
    public void writeSpans(ArrayList<Object> spans, String familyName) {
        if (familyName.equals("text")) {
            // working on font style
            Element p = getNode().getOwnerDocument().createElement("style:text-properties");
            TextPropertiesElement properties = new TextPropertiesElement(p, getContext());
            
            for (int i=0; i<spans.size(); i++) {
                if (spans.get(i) instanceof AbsoluteSizeSpan) {
                    // Span sizes are multiplied by the context's inverse scale before storing; for
                    // example, a 30 pixel span with an inverse scale of 0.5 is written as 15.
                    properties.setFontSize(((AbsoluteSizeSpan)spans.get(i)).getSize()*getContext().getInverseScale());
                } else if (spans.get(i) instanceof UnderlineSpan) {
                    properties.setUnderline();
                } else if (spans.get(i) instanceof BackgroundColorSpan) {
                    properties.setBackgroundColor(((BackgroundColorSpan) spans.get(i)).getBackgroundColor());
                } else if (spans.get(i) instanceof StyleSpan) {
                    properties.setBoldItalic(((StyleSpan)spans.get(i)).getStyle());
                } else if (spans.get(i) instanceof ForegroundColorSpan) {
                    properties.setColor(((ForegroundColorSpan)spans.get(i)).getForegroundColor());
                } else if (spans.get(i) instanceof HandWriteSpan) {
                    // A handwriting span carries a whole set of text attributes, so it fills
                    // colour, size, weight, underline and the scrawl path's width and height in
                    // one step.
                    properties.setBackgroundColor(((HandWriteSpan)spans.get(i)).getBackground());
                    properties.setColor(((HandWriteSpan)spans.get(i)).getColor());
                    properties.setFontSize(((HandWriteSpan)spans.get(i)).getSize()*getContext().getInverseScale());
                    properties.setItalicAndBold(((HandWriteSpan)spans.get(i)).isThickStroke(), ((HandWriteSpan)spans.get(i)).isEmphasized());
                    if (((HandWriteSpan)spans.get(i)).isUnderline()) {
                        properties.setUnderline();
                    }
                    properties.setScrawlPathHeight(((HandWriteSpan)spans.get(i)).getHeight());
                    properties.setScrawlPathWidth(((HandWriteSpan)spans.get(i)).getWidth());
                }
            }
            // Registering the new provider in parts makes its spans visible to the getters at
            // once, without re-parsing the node.
            this.parts.add(properties);
            getNode().appendChild(p);
        } else if (familyName.equals("paragraph")) {
            // alignment and bullet style
            Element p = getNode().getOwnerDocument().createElement("style:paragraph-properties");
            ParagraphProperties properties = new ParagraphProperties(p, getContext());
            
            for (int i=0; i<spans.size(); i++) {
                if (spans.get(i) instanceof AlignmentSpan.Standard) {
                    // The alignment is passed as its enum name, such as "ALIGN_CENTER", which
                    // setTextAlign converts to the "center" token.
                    properties.setTextAlign(((AlignmentSpan.Standard)spans.get(i)).getAlignment().name());
                } else if (spans.get(i) instanceof FihBulletSpan) {
                    // The shape's toString is stored, which is the form toBulletType matches when
                    // the paragraph spans are rebuilt.
                    properties.setBulletType(((FihBulletSpan)spans.get(i)).getShape().toString());
                }
            }
            this.parts.add(properties);
            getNode().appendChild(p);
        }
    }
    
    public void setName(String name) {
        this.name = name;
        getOrCreateAttribute("style:name").setNodeValue(this.name);
    }
    
    public void setFamily(String family) {
        // The raw string is written to the DOM even if fromValue does not recognise it and leaves
        // family null.
        this.family = StyleFamily.fromValue(family);
        getOrCreateAttribute("style:family").setNodeValue(family);
    }
}
