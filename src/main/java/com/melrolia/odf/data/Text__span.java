/*
 * Models one text span of the document: it resolves the span's style from its text:style-name
 * attribute and keeps its plain text. parseAttribute and parseChildren fill mText__style and
 * mContent from the DOM node. makeSpannableStringBuilder appends that text to a shared
 * SpannableStringBuilder and lays the style's spans over just the appended range. setContent and
 * setSpanStyle write changes straight back into mOwnerNode, and saveNode rewrites the node's text
 * from mContent.
 */
package com.melrolia.odf.data;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import com.melrolia.note.view.text.style.ScrawlPathSpan;
import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Text__span extends OdfElement {

    private final static String TEXT_STYLE_NAME = "text:style-name";

    private String mContent;

    private Style__style mText__style;

    private final static String DEMO_LOG = "demotest";

    public Text__span(Node node, OdfDoc odfDoc) {
        super(node, odfDoc);
    }

    public Text__span(Node node, OdfDoc odfDoc, String contentType) {
        super(node, odfDoc, contentType);
    }

    @Override
    protected void parseAttribute(Node node) {
        NamedNodeMap nodeMap = node.getAttributes();

        if (nodeMap != null) {
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Node attr = nodeMap.item(i);
                if (attr.getNodeName().equals(TEXT_STYLE_NAME)) {
                    mText__style = referStyle(attr.getNodeValue());
                    Log.d(DEMO_LOG, "Text__span mText__style = " + attr.getNodeValue());
                }
            }

        }
    }

    @Override
    protected void parseChildren(Node node) {
        String nodevalue = node.getTextContent();
        mContent = nodevalue;
        Log.d(DEMO_LOG, "Text__span mContent = " + mContent);
    }

    @Override
    protected void saveNode() {
        Node node = mOwnerNode;
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            node.removeChild(child);
        }

        // Per the DOM standard, setTextContent replaces all remaining children with a single text
        // node holding mContent.
        node.setTextContent(mContent);

    }

    public ArrayList<Object> getSpans() {
        if (mText__style == null)
            return null;
        return mText__style.getSpans();
    }


    private String getContent() {
        return mContent;
    }

    /**
     * Each call appends this span's text after whatever is already in the builder, so spans of one
     * paragraph can be chained by calling this on each in order. For example, with a builder of
     * length 5 and content "abc", idxfrom is 5, idxto is 8, and every style span covers [5, 8).
     */
    public void makeSpannableStringBuilder(SpannableStringBuilder spannableStringBuilder) {

        if (spannableStringBuilder == null)
            return;

        int idxfrom = spannableStringBuilder.length();

        String content = getContent();
        // A null content adds nothing and sets no spans, and a null builder is ignored in the same
        // way.
        if (content == null)
            return;

        spannableStringBuilder.append(content);
        int idxto = spannableStringBuilder.length();

        ArrayList<Object> styles = getSpans();
        if (styles != null) {
            for (int i = 0; i < styles.size(); i++) {
                Object object = styles.get(i);
                // ScrawlPathSpan is exclusive at both ends, so text typed next to it never joins
                // it; every other span is inclusive at the end, so text inserted right after the
                // range takes on its style.
                if (object instanceof ScrawlPathSpan) {
                    spannableStringBuilder.setSpan(object, idxfrom, idxto, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableStringBuilder.setSpan(object, idxfrom, idxto, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Both the cached field and the DOM node are updated at once, so a later saveNode writes the
     * same text.
     */
    public void setContent(String content) {
        mContent = content;

        mOwnerNode.setTextContent(mContent);
    }

    /**
     * addNewStyle builds and registers a fresh style from the span objects, and the span's
     * text:style-name attribute is then pointed at that style's generated name.
     */
    public void setSpanStyle(ArrayList<Object> objects) {
        mText__style = addNewStyle(objects);

        Attr attr = getAttrNodeByName(TEXT_STYLE_NAME);
        attr.setNodeValue(mText__style.getName());
    }

}
