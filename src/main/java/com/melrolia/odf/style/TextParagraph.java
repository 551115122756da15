/*
 * Holds one paragraph node's plain text and its style. applySpans adds the paragraph to a
 * SpannableStringBuilder as a single U+FFFC character and covers that character with the style's
 * handwriting spans. setText and setSpans update both the object and the DOM node.
 */
package com.melrolia.odf.style;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextParagraph extends OdfElement {
  private Style styleRef;
  private String text;
  public TextParagraph(Node node, OdfDocument context) {
    super(node, context);
  }

  public TextParagraph(Node node, OdfDocument context, String tag) {
    super(node, context, tag);
  }

  @Override
  protected void parseAttributes(Node node) {
    NamedNodeMap attrs = node.getAttributes();
    if(attrs != null){
      for(int i = 0; i < attrs.getLength(); i++){
        Node attr = attrs.item(i);
        if(attr.getNodeName().equals("text:style-name"))
          styleRef = findStyleByName(attr.getNodeValue());
      }
    }
  }

  @Override
  protected void parseChildren(Node node) {
    // The concatenated text of all descendants, so any markup inside the paragraph is flattened.
    text = node.getTextContent();
  }
  
  @Override
  protected void saveNode(){
    NodeList nodes = node.getChildNodes();
    for(int i = 0; i < nodes.getLength(); i++)
      node.removeChild(nodes.item(i));
    node.setTextContent(text);
  }
  
  /**
   * The style builds its handwriting spans from this paragraph's text. The result is null when
   * there is no style.
   */
  public ArrayList<Object> getSpans(){
    if(styleRef == null)
      return null;
    else
      return styleRef.getHandwritingSpans(text);
  }
  
  private String getText(){
    return text;
  }
  
  /**
   * The text itself is not appended, only one U+FFFC placeholder. If ssb has length 5, the spans
   * cover [5, 6). When text is null, nothing is appended. getSpans is called again on each loop
   * pass.
   */
  public void applySpans(SpannableStringBuilder ssb){
    if(ssb == null)
      return;
    int start = ssb.length();
    if(getText() == null)
      return;
    ssb.append("\uFFFC");
    int end = ssb.length();
    if(getSpans() == null)
      return;
    for(int i = 0; i < getSpans().size(); i++)
      ssb.setSpan(getSpans().get(i), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
  }
  
  /**
   * setTextContent replaces all of the node's children with a single text node.
   */
  public void setText(String text){
    this.text = text;
    node.setTextContent(this.text);
  }
  
  /**
   * findStyleForSpans must return a non-null style, otherwise getName throws.
   */
  public void setSpans(ArrayList<Object> spans){
    styleRef = findStyleForSpans(spans);
    getOrCreateAttribute("text:style-name").setNodeValue(styleRef.getName());
  }
}
