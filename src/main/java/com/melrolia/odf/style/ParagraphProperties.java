/*
 * Holds a paragraph's margin, indent, alignment and bullet attributes and converts the last two
 * into Android text spans. Parsing stores every recognised attribute as its raw string. Only
 * alignment and bullet type are read again, by getSpans, which maps them to an AlignmentSpan and a
 * FihBulletSpan. The two setters go the other way: each updates its field and mirrors the value
 * into the DOM attribute, so later getSpans calls and the DOM agree. The handwriting and checkbox
 * span getters always return null.
 */
package com.melrolia.odf.style;

import android.text.Layout;
import android.text.style.AlignmentSpan;

import com.melrolia.note.view.text.style.FihBulletSpan;
import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ParagraphProperties extends OdfElement implements SpanProvider {
    private String marginLeft;
    private String marginRight;
    private String marginTop;
    private String marginBottom;
    private String textIndent;
    private String textAlign;
    private String bulletType;
    
    private final String ATTR_MARGIN_LEFT = "fo:margin-left";
    private final String ATTR_MARGIN_RIGHT = "fo:margin-right";
    private final String ATTR_MARGIN_TOP = "fo:margin-top";
    private final String ATTR_MARGIN_BOTTOM = "fo:margin-bottom";
    private final String ATTR_TEXT_INDENT = "fo:text-indent";
    private final String ATTR_TEXT_ALIGN = "fo:text-align";
    /**
     * Holds the bullet shape as the toString of a FihBulletSpan.BulletShape constant, which
     * toBulletType matches back.
     */
    private final String ATTR_BULLET_TYPE = "fo:fih-bullet-type";
    
    public ParagraphProperties(Node dom, OdfDocument context) {
        super(dom, context);
    }
    
    @Override
    protected void parseAttributes(Node dom) {
        // The base class handles its own attributes first. The loop then picks out only the seven
        // names above and silently ignores the rest, unlike the layout classes, which log them.
        super.parseAttributes(dom);
        
        NamedNodeMap attributes = dom.getAttributes();
        
        for (int i=0; i<attributes.getLength(); i++) {
            Node a = attributes.item(i);
            String n = a.getNodeName();
            
            if (n.equals(ATTR_MARGIN_LEFT)) {
                marginLeft = a.getNodeValue();
            } else if (n.equals(ATTR_MARGIN_RIGHT)) {
                marginRight = a.getNodeValue();
            } else if (n.equals(ATTR_MARGIN_TOP)) {
                marginTop = a.getNodeValue();
            } else if (n.equals(ATTR_MARGIN_BOTTOM)) {
                marginBottom = a.getNodeValue();
            } else if (n.equals(ATTR_TEXT_INDENT)) {
                textIndent = a.getNodeValue();
            } else if (n.equals(ATTR_TEXT_ALIGN)) {
                textAlign = a.getNodeValue();
            } else if (n.equals(ATTR_BULLET_TYPE)) {
                bulletType = a.getNodeValue();
            }
        }
    }
    
    @Override
    public ArrayList<Object> getSpans() {
        ArrayList<Object> spans = new ArrayList<Object>();
        if (null != textAlign) {
            spans.add(new AlignmentSpan.Standard(toAlignment(textAlign)));
        }
        if (null != bulletType) {
            spans.add(new FihBulletSpan(toBulletType(bulletType)));
        }
        // An empty result becomes null, the same no-spans value the other providers use, and Style
        // skips null lists. With textAlign "center" and no bullet, the list holds one centred
        // AlignmentSpan.
        return spans.size() == 0 ? null : spans;
    }
    
    public void setTextAlign(String align) {
        // Expects a Layout.Alignment constant name: "ALIGN_OPPOSITE" is stored as "opposite", and
        // any unrecognised name is stored as "normal". Storing the converted token keeps textAlign
        // in the same form parsing produces, so getSpans converts it with toAlignment just as for
        // a parsed value.
        this.textAlign = fromAlignment(align);
        getOrCreateAttribute(ATTR_TEXT_ALIGN).setNodeValue(textAlign);
    }
    
    /**
     * Maps an fo:text-align token to an alignment. The five tokens pair one-to-one with
     * fromAlignment, and anything else, such as "justify", falls back to ALIGN_NORMAL. The value
     * must be non-null, which getSpans guarantees.
     */
    private Layout.Alignment toAlignment(String value) {
        if (value.equals("center")) {
            return Layout.Alignment.ALIGN_CENTER;
        } else if (value.equals("opposite")) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        } else if (value.equals("normal")) {
            return Layout.Alignment.ALIGN_NORMAL;
        } else if (value.equals("left")) {
            return Layout.Alignment.ALIGN_LEFT;
        } else if (value.equals("right")) {
            return Layout.Alignment.ALIGN_RIGHT;
        } else {
            return Layout.Alignment.ALIGN_NORMAL;
        }
    }
    
    private String fromAlignment(String value) {
        if (value.equals(Layout.Alignment.ALIGN_CENTER.name())) {
            return "center";
        } else if (value.equals(Layout.Alignment.ALIGN_OPPOSITE.name())) {
            return "opposite";
        } else if (value.equals(Layout.Alignment.ALIGN_NORMAL.name())) {
            return "normal";
        } else if (value.equals(Layout.Alignment.ALIGN_LEFT.name())) {
            return "left";
        } else if (value.equals(Layout.Alignment.ALIGN_RIGHT.name())) {
            return "right";
        } else {
            return "normal";
        }
    }
    
    /**
     * Matches by the constant's toString, the same form setBulletType receives from
     * Style.writeSpans. An unknown or misspelt value renders as FilledCircle rather than failing.
     */
    private FihBulletSpan.BulletShape toBulletType(String value) {
        if (value.equals(FihBulletSpan.BulletShape.FilledCircle.toString())) {
            return FihBulletSpan.BulletShape.FilledCircle;
        } else if (value.equals(FihBulletSpan.BulletShape.FilledDiamond.toString())) {
            return FihBulletSpan.BulletShape.FilledDiamond;
        } else if (value.equals(FihBulletSpan.BulletShape.FilledPentacle.toString())) {
            return FihBulletSpan.BulletShape.FilledPentacle;
        } else if (value.equals(FihBulletSpan.BulletShape.FilledSquare.toString())) {
            return FihBulletSpan.BulletShape.FilledSquare;
        } else if (value.equals(FihBulletSpan.BulletShape.FilledTriangle.toString())) {
            return FihBulletSpan.BulletShape.FilledTriangle;
        } else if (value.equals(FihBulletSpan.BulletShape.HollowCircle.toString())) {
            return FihBulletSpan.BulletShape.HollowCircle;
        } else if (value.equals(FihBulletSpan.BulletShape.HollowDiamond.toString())) {
            return FihBulletSpan.BulletShape.HollowDiamond;
        } else if (value.equals(FihBulletSpan.BulletShape.HollowPentacle.toString())) {
            return FihBulletSpan.BulletShape.HollowPentacle;
        } else if (value.equals(FihBulletSpan.BulletShape.HollowSquare.toString())) {
            return FihBulletSpan.BulletShape.HollowSquare;
        } else if (value.equals(FihBulletSpan.BulletShape.HollowTriangle.toString())) {
            return FihBulletSpan.BulletShape.HollowTriangle;
        } else {
            return FihBulletSpan.BulletShape.FilledCircle;
        }
    }

    @Override
    public ArrayList<Object> getHandwritingSpans(String text) {
        return null;
    }
    
    public void setBulletType(String type) {
        // Unlike setTextAlign, the value is stored unchecked; it is only mapped to a shape when
        // getSpans passes it through toBulletType.
        this.bulletType = type;
        getOrCreateAttribute(ATTR_BULLET_TYPE).setNodeValue(bulletType);
    }

    @Override
    public ArrayList<Object> getCheckBoxSpans(String text) {
        return null;
    }
}
