/*
 * Holds one text span node's text and style. applySpans appends the text to a
 * SpannableStringBuilder. Handwriting spans are attached to the builder at once, and other spans
 * are queued as SpanRange entries for the caller to apply.
 */
package com.melrolia.odf.style;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.melrolia.note.view.text.style.HandWriteSpan;
import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TextSpan extends OdfElement {
  private Style style;
  private String text;
  public TextSpan(Node node, OdfDocument context) {
    super(node, context);
  }

  public TextSpan(Node node, OdfDocument context, String tag) {
    super(node, context, tag);
  }

  @Override
  protected void parseAttributes(Node node) {
    NamedNodeMap attrs = node.getAttributes();
    if(attrs != null){
      for(int i = 0; i < attrs.getLength(); i++){
        Node attr = attrs.item(i);
        if(attr.getNodeName().equals("text:style-name"))
          style = findStyleByName(attr.getNodeValue());
      }
    }
  }

  @Override
  protected void parseChildren(Node node) {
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
   * Unlike TextParagraph, the style's spans are taken without passing the text.
   */
  public ArrayList<Object> getSpans(){
    if(style == null)
      return null;
    else
      return style.getSpans();
  }
  
  private String getText(){
    return text;
  }
  
  /**
   * If ssb has length 3 and the text is "abc", the range is [3, 6). HandWriteSpan objects are set
   * right away as exclusive-exclusive. All other spans go into ranges as exclusive-inclusive, so
   * ranges must be non-null whenever the style has spans.
   */
  public void applySpans(SpannableStringBuilder ssb, ArrayList<SpanRange> ranges){
    if(ssb == null)
      return;
    int start = ssb.length();
    if(getText() == null)
      return;
    ssb.append(getText());
    int end = ssb.length();
    ArrayList<Object> spans = getSpans();
    if(spans == null)
      return;
    Object span;
    for(int i = 0; i < spans.size(); i++){
      span = spans.get(i);
      if(span instanceof HandWriteSpan)
        ssb.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      else 
        ranges.add(new SpanRange(span, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE));
    }
  }
  
  public void setText(String text){
    this.text = text;
    node.setTextContent(this.text);
  }
  
  public void setSpans(ArrayList<Object> spans){
    style = findStyleForSpans(spans);
    getOrCreateAttribute("text:style-name").setNodeValue(style.getName());
  }

}
