/*
 * Wraps a notes element: its attributes give two styles, looked up through the owning document,
 * and an optional external-screen y and height, while its draw:frame child becomes a Draw__frame
 * that supplies the text and the area. Text reads and writes pass through to the frame's content
 * only when that content is a Draw__text_box. saveNode rebuilds the DOM so that the frame's node
 * is the only child. An element created with a tag name has no frame until addPresentationChildren
 * is called, and the methods that use mFrame need one.
 */
package com.melrolia.odf.data;

import android.text.SpannableStringBuilder;
import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Presentation__notes extends OdfElement {

    private static final String DEMO_LOG = "demotest";

    private static final String DRAW_FRAME = "draw:frame";

    private static final String DRAW_STYLE_NAME = "draw:style-name";


    private static final String STYLE_PAGE_LAYOUT_NAME = "style:page-layout-name";

    private static final String MELROLIA_EXTERNAL_Y = "melrolia:external-screen-y";

    private static final String MELROLIA_EXTERNAL_HEIGHT = "melrolia:external-screen-height";

    private Style__style mStyle_page_layout;

    private Draw__frame mFrame;

    private Style__style mDraw__style;

    /**
     * -1 marks the value as absent; getExtScreenArea uses the two external values only when both
     * are zero or more.
     */
    private float mExtScreenY;

    private float mExtScreenHeight;

    public Presentation__notes(Node node, OdfDoc doc) {
        super(node, doc);
    }

    public Presentation__notes(Node node, OdfDoc doc, String TagName) {
        super(node, doc, TagName);
        mExtScreenY = -1;
        mExtScreenHeight = -1;
    }

    @Override
    protected void parseAttribute(final Node node) {
        // Resetting first means attributes missing from the node leave the styles null and the
        // external values at -1.
        initAttribute();
        final NamedNodeMap nodeMap = node.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            final Node attr = nodeMap.item(i);
            final String name = attr.getNodeName();

            if (name.equals(STYLE_PAGE_LAYOUT_NAME)) {
                mStyle_page_layout = referStyle(attr.getNodeValue());
                Log.d(DEMO_LOG, "Presentation__notes mStyle_page_layout = " + attr.getNodeValue());
            } else if (name.equals(DRAW_STYLE_NAME)) {
                mDraw__style = referStyle(attr.getNodeValue());
                Log.d(DEMO_LOG, "Presentation__notes mDraw__style = " + attr.getNodeValue());
            } else if (name.equals(MELROLIA_EXTERNAL_Y)) {
                // The last two characters, taken as a unit, are dropped: "3.5cm" becomes 3.5f; a
                // value shorter than two characters makes substring throw.
                mExtScreenY = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
            } else if (name.equals(MELROLIA_EXTERNAL_HEIGHT)) {
                mExtScreenHeight = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length()-2));
            }
        }
    }

    private void initAttribute() {
        mStyle_page_layout = null;
        mDraw__style = null;
        mExtScreenY = -1;
        mExtScreenHeight = -1;
    }
    /**
     * With several draw:frame children the last one is kept; with none, mFrame stays unset.
     */
    @Override
    protected void parseChildren(Node node) {
        final NodeList children = node.getChildNodes();
        for (int j = 0; j < children.getLength(); j++) {
            final Node child = children.item(j);
            final String name = child.getNodeName();
            if(name.equals(DRAW_FRAME)){
                mFrame = new Draw__frame(child, getOwnerDoc());
            }
        }
    }
    
    public SpannableStringBuilder getSpannableStringBuilder(){
        if(mFrame.mContent instanceof Draw__text_box){
            return ((Draw__text_box)mFrame.mContent).getSpannableStringBuilder();
        } else {
            return null;
        }
    }
    
    public void setSpannableStringBuilder(SpannableStringBuilder ssb){
        if(mFrame.mContent instanceof Draw__text_box){
            ((Draw__text_box)mFrame.mContent).setSpannableStringBuilder(ssb);
        }
    }

    public float[] getScreenArea() {
        return mFrame.getArea();
    }
    
    //just use for external screen area
    public float[] getExtScreenArea() {
        final float[] area = getScreenArea();        
        // Example: frame area {1, 2, 10, 4} with external y 6 and height 8 gives {1, 6, 10, 8}; x
        // and width always come from the frame.
        if ((mExtScreenY >= 0) && (mExtScreenHeight >= 0)) {
            area[1] = mExtScreenY;
            area[3] = mExtScreenHeight;
        }
        return area;
    }

    public Style__style getPageLayoutName() {
        return mStyle_page_layout;
    }

    public Style__style getDrawStyle() {
        return mDraw__style;
    }

    public void addPresentationChildren(){
        mFrame = new Draw__frame(mOwnerNode, getOwnerDoc(), DRAW_FRAME);
    }
    @Override
    protected void saveNode() {
        // Every existing child is removed, so any child other than the frame is dropped from the
        // saved document.
        while (mOwnerNode.hasChildNodes()) {
            mOwnerNode.removeChild(mOwnerNode.getFirstChild());
        }
        
        // The frame's own saveNode runs only for text-box content; otherwise its node is
        // re-appended as it stands.
        if(mFrame.mContent instanceof Draw__text_box){
            mFrame.saveNode();
        }
        mOwnerNode.appendChild(mFrame.mOwnerNode);
    }
}
