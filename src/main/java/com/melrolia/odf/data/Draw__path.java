/*
 * Wraps a text element holding flat text with an optional text:style-name. parseChildren keeps the
 * whole text content as one string, and the style is resolved through referStyle.
 * makeSpannableStringBuilder adds the element to a builder as a single object replacement
 * character covered by the spans the style builds from that text. setContent and setSpanStyle
 * write their changes to the DOM at once.
 */
package com.melrolia.odf.data;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Draw__path extends OdfElement{
	private static final String DEMO_LOG = "demotest";
	private static final String TEXT_STYLE_NAME = "text:style-name";
	
	private Style__style mText__style;
	private String mContent;

	public Draw__path(Node node, OdfDoc ownerDoc) {
		super(node, ownerDoc);
	}
	
	public Draw__path(Node node, OdfDoc ownerDoc, String name) {
		super(node, ownerDoc, name);
	}
	
	@Override
	protected void parseAttribute(Node node) {
		NamedNodeMap attrmap = node.getAttributes();
		// A node without attributes, such as a text node, yields a null map, which is skipped.
		if(attrmap != null){
    		for(int i = 0; i < attrmap.getLength(); i++){
    			Node attr = attrmap.item(i);
    			String attrname = attr.getNodeName();
    			if(attrname.equals(TEXT_STYLE_NAME)){
    				mText__style = referStyle(attr.getNodeValue());
    				Log.d(DEMO_LOG, "Text__span mText__style = "+attr.getNodeValue());
    			}
    		}
		}
	}


	@Override
	protected void parseChildren(Node node) {
		// getTextContent joins the text of all descendants, so nested markup is flattened into one
		// string.
		String nodevalue = node.getTextContent();
		mContent = nodevalue;
		Log.d(DEMO_LOG, "Text__span mContent = "+mContent);
	}
	
	@Override
	protected void saveNode(){
		NodeList children = mOwnerNode.getChildNodes();
		for(int i = 0; i < children.getLength(); i++){
			mOwnerNode.removeChild(children.item(i));
		}
		// setTextContent replaces the node's children with a single text node holding mContent.
		mOwnerNode.setTextContent(mContent);
	}
	
	public ArrayList<Object> getSpans(){
		if(mText__style != null)
			return mText__style.getPathSpans(mContent);
		return null;
	}
	
	private String getContent(){
		return mContent;
	}
	
	public void makeSpannableStringBuilder(SpannableStringBuilder ssb){
	    if(ssb != null){
            int start = ssb.length();
            if(getContent()!=null) {
                // U+FFFC is the object replacement character, and one of them stands for the whole
                // path; with a builder of length 5, the spans cover 5 to 6. Nothing is appended
                // when the content is null.
                ssb.append("\uFFFC");
                int end = ssb.length();
                if(getSpans()!=null) {
                    for(int i=0; i<getSpans().size(); i++) {
                        Object s = getSpans().get(i);
                        ssb.setSpan(s, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
	}
	
	public void setContent(String text){
		mContent = text;
		mOwnerNode.setTextContent(mContent);
	}
	
	public void setSpanStyle(ArrayList<Object> object){
		// addNewStyle builds a new style from the given span objects, and the attribute is set to
		// that style's name.
		mText__style = addNewStyle(object);
		Attr text_style_attr = getAttrNodeByName(TEXT_STYLE_NAME);
		text_style_attr.setNodeValue(mText__style.getName());
	}
}
