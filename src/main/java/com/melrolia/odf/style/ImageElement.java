/*
 * Wraps an image node: parseAttributes takes its xlink:href, and parseChildren gathers its text:p
 * children as StyledTextElement paragraphs. setHref changes both the field and the DOM attribute.
 */
package com.melrolia.odf.style;

import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ImageElement extends OdfElement {
  private String href;
  /**
   * A new list is built on every parseChildren call. It holds only direct text:p children, in
   * document order.
   */
  ArrayList<StyledTextElement> paragraphs;

  public ImageElement(Node node, OdfDocument context) {
    super(node, context);
  }

  @Override
  protected void parseAttributes(Node node) {
    // Reset first, so a node without xlink:href yields a null href.
    href = null;
    NamedNodeMap attrs = node.getAttributes();
    for(int i = 0; i < attrs.getLength(); i++){
      Node child = attrs.item(i);
      if(child.getNodeName().equals("xlink:href"))
        href = child.getNodeValue();
    }
  }

  @Override
  protected void parseChildren(Node node) {
    NodeList nodes = node.getChildNodes();
    paragraphs = new ArrayList<StyledTextElement>();
    for(int i = 0; i < nodes.getLength(); i++){
      Node child = nodes.item(i);
      if(!child.getNodeName().equals("text:p"))
        continue;
      paragraphs.add(new StyledTextElement(child, getContext()));
    }
  }
  
  public String getHref(){
    return href;
  }
  
  public void setHref(String href){
    this.href = href;
    getOrCreateAttribute("xlink:href").setNodeValue(this.href);
  }
}
