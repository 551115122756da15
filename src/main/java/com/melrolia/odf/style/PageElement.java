/*
 * Models one page node. Its attributes resolve the page's name, style, master page and layout
 * through findStyleByName. Its children become a list of Screen objects and an optional notes
 * Page. addScreen and removeScreen keep the list and the DOM in step. saveNode rebuilds the node's
 * children from that model, screens first and then notes.
 */
package com.melrolia.odf.style;

import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PageElement extends OdfElement {
  private String name = null;
  private Style styleRef = null, masterPageRef = null, layoutRef = null;
  /**
   * Null when the page has no presentation:notes child. In that case getNotesFrameBounds and
   * getNotesScreenBounds throw NullPointerException.
   */
  private Page notes;
  private ArrayList<Screen> screens;

  public PageElement(Node node, OdfDocument context) {
    super(node, context);
  }

  @Override
  protected void parseAttributes(Node node) {
    // Parse the attributes of this page node
    NamedNodeMap attrs = node.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node attr = attrs.item(i);
      String attrName = attr.getNodeName();
      if (attrName.equals("draw:name"))
        name = attr.getNodeValue();
      else if (attrName.equals("draw:style-name"))
        styleRef = findStyleByName(attr.getNodeValue());
      else if (attrName.equals("draw:master-page-name"))
        masterPageRef = findStyleByName(attr.getNodeValue());
      else if (attrName.equals("presentation:presentation-page-layout-name"))
        layoutRef = findStyleByName(attr.getNodeValue());
    }
  }

  @Override
  protected void parseChildren(Node node) {
    NodeList nodes = node.getChildNodes();
    // Rebuilt on each parse. When there are several presentation:notes children, the last one
    // replaces the earlier ones.
    screens = new ArrayList<Screen>();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node child = nodes.item(i);
      String name = child.getNodeName();
      if (name.equals("melrolia:screen")) {
        screens.add(new Screen(child, getContext()));
      } else if (name.equals("presentation:notes"))
        notes = new Page(child, getContext());
      else
        Log.d("Draw__page", "Find unknow child " + name);
    }
  }
  
  public Page getNotes() {
    return notes;
  }

  public float[] getNotesFrameBounds() {
    return notes.getFrameBounds();
  }
  
  public float[] getNotesScreenBounds() {
    return notes.getScreenBounds();
  }
  
  public ArrayList<Screen> getScreens() {
    return screens;
  }
  
  /**
   * Returns the same object as getNotes.
   */
  public Page getNotesElement() {
    return notes;
  }
  
  public Node getPageNode() {
    return node;
  }
  
  /**
   * Uses Screen equality, so a screen already in the list is not appended to the node a second
   * time.
   */
  public void addScreen(Screen screen) {
    if(screens.contains(screen))
      return;
    screens.add(screen);
    node.appendChild(screen.getNode());
  }
  
  /**
   * Detaches the screen's node from whatever parent it currently has, which need not be this
   * page's node.
   */
  public void removeScreen(Screen screen) {
    screens.remove(screen);
    Node parent = screen.getNode().getParentNode();
    if (parent != null) {
      parent.removeChild(screen.getNode());
    }
  }
  
  @Override
  
  public void saveNode(){
    // Every child is removed and the children are rebuilt from the model. Unrecognised children
    // logged during parsing are therefore dropped on save.
    NodeList nodes = node.getChildNodes();
    for(int i = nodes.getLength() - 1; i >= 0; i--)
      node.removeChild(nodes.item(i));
    for(int i = 0; i < screens.size(); i++){
      screens.get(i).saveNode();
      node.appendChild(screens.get(i).node);
    }
    if(notes != null){
      notes.saveNode();
      node.appendChild(notes.node);
    }
  }

}
