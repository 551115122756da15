/*
 * Wraps one frame node of the document: parseAttributes reads its position, size, rotation,
 * styles, layer and note attributes, and parseChildren keeps the first text box, image or shape
 * child as its content. Most getters and setters pass through to that content after a type check,
 * and return null, 0 or black when the content is of another kind. Setters for the frame's own
 * values update the field and the matching DOM attribute together, so the node stays in step with
 * the object. saveNode rebuilds the node's children from the content before the document is
 * written.
 */
package com.melrolia.odf.style;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.melrolia.note.model2.NoteType;
import com.melrolia.odf.parse.OdfDocument;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FrameElement extends OdfElement {
  /**
   * Holds the TextBox, ImageElement or Shape chosen by parseChildren. It is null when no such
   * child exists, and then every content accessor returns its fallback value.
   */
  Object content;
  private String layer = "layout";
  /**
   * Plain numbers with the unit suffix removed. setFrameRect writes them back with "cm" appended.
   */
  private float x, y, width, height, rotate;
  Style drawStyle, presentationStyle;
  private boolean noteTemplate;
  private String noteHint, noteType;
  public FrameElement(Node node, OdfDocument context) {
    super(node, context);
  }

  @Override
  protected void parseAttributes(Node node) {
    NamedNodeMap attrs = node.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++) {
      Node attr = attrs.item(i);
      String name = attr.getNodeName();
      // Length values lose their last two characters before parsing, so "12.5cm" becomes 12.5 and
      // the unit is not kept. draw:transform is parsed as a bare float, so any non-numeric text
      // makes Float.valueOf throw NumberFormatException.
      if (name.equals("draw:style-name"))
        drawStyle = findStyleByName(attr.getNodeValue());
      else if (name.equals("draw:layer"))
        layer = attr.getNodeValue();
      else if (name.equals("svg:width"))
        width = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length() - 2));
      else if (name.equals("svg:height"))
        height = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length() - 2));
      else if (name.equals("svg:x"))
        x = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length() - 2));
      else if (name.equals("svg:y"))
        y = Float.valueOf(attr.getNodeValue().substring(0, attr.getNodeValue().length() - 2));
      else if (name.equals("draw:transform"))
        rotate = Float.valueOf(attr.getNodeValue());
      else if (name.equals("presentation:style-name"))
        presentationStyle = findStyleByName(attr.getNodeValue());
      else if(name.equals("melrolia:note-hint"))
        noteHint = attr.getNodeValue();
      else if(name.equals("melrolia:note-template"))
        noteTemplate = Boolean.valueOf(attr.getNodeValue());
      else if(name.equals("melrolia:note-type"))
        noteType = attr.getNodeValue();
      else
        Log.d("Draw__frame", "Find unknow attribute " + name);
    }
  }
  
  @Override
  protected void saveNode(){
    // Children are removed from the last index down because the NodeList is live. Removing an item
    // shifts only the items after it, so a backward loop visits each child exactly once.
    NodeList nodes = node.getChildNodes();
    for(int i = nodes.getLength() - 1; i >= 0; i--)
      node.removeChild(nodes.item(i));
    // Only TextBox content is saved and re-attached. Image or shape content stays detached after
    // the removal loop above.
    if(content instanceof TextBox){
      ((TextBox)content).saveNode();
      node.appendChild(((TextBox) content).node);
    }
  }

  @Override
  protected void parseChildren(Node node) {
    // The break ends the scan at the first recognised child, so any later text box, image or shape
    // is ignored. Children with other names that come before it are skipped.
    NodeList nodes = node.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++) {
      Node child = nodes.item(i);
      String name = child.getNodeName();
      if (name.equals("draw:text-box")) {
        content = new TextBox(child, getContext());
        break;
      } else if (name.equals("draw:image")) {
        content = new ImageElement(child, getContext());
        break;
      } else if (name.equals("melrolia:shape")){
        content = new Shape(child, getContext());
        break;
      }
    }
  }
  
  public SpannableStringBuilder getText(){
    if(content instanceof TextBox)
      return ((TextBox) content).getText();
    return null;
  }
  
  public void setText(SpannableStringBuilder ssb){
    if(content instanceof TextBox)
      ((TextBox)content).replaceText(ssb);
  }
  
  public String getImageHref(){
    if(content instanceof ImageElement)
      return ((ImageElement) content).getHref();
    return null;
  }
  
  public void setImageHref(String hRef){
    if(content instanceof ImageElement)
      ((ImageElement) content).setHref(hRef);
  }
  
  public void setTextBoxBackground(String background){
    if(content instanceof TextBox)
      ((TextBox) content).setBackground(background);
  }
  
  public String getTextBoxBackground(){
    if(content instanceof TextBox)
      return ((TextBox)content).getBackground();
    return null;
  }
  
  /**
   * The frame-level setters below write the new value to both the field and the DOM attribute. The
   * attribute is created if it is missing, so the next save carries the change.
   */
  public boolean getNoteTemplate(){
    return noteTemplate;
  }
  
  public void setNoteTemplate(boolean template){
    noteTemplate = template;
    getOrCreateAttribute("melrolia:note-template").setNodeValue(String.valueOf(this.noteTemplate));
  }

  public String getNoteHint() {
    return noteHint;
  }

  public void setNoteHint(String noteHint) {
    this.noteHint = noteHint;
    getOrCreateAttribute("melrolia:note-hint").setNodeValue(noteHint);
  }

  public String getNoteType() {
    return noteType;
  }

  /**
   * Only the type's typeName is stored. type must not be null.
   */
  public void setNoteType(NoteType type) {
    this.noteType = type.typeName;
    getOrCreateAttribute("melrolia:note-type").setNodeValue(this.noteType);
  }
  
  public int getTextBoxFontSize(){
    if(content instanceof TextBox)
      return ((TextBox) content).getFontSize();
    return 0;
  }

  /**
   * Returns a new array in the order x, y, width, height, the same order setFrameRect expects.
   */
  public float[] getFrameRect(){
    return new float[]{x, y, width, height};
  }
  
  /**
   * rects must hold at least four values. For example, a width of 2.0 is written as "2.0cm".
   */
  public void setFrameRect(float[] rects){
    x = rects[0];
    y = rects[1];
    width = rects[2];
    height = rects[3];
    getOrCreateAttribute("svg:x").setNodeValue(String.valueOf(x) + "cm");
    getOrCreateAttribute("svg:y").setNodeValue(String.valueOf(y) + "cm");
    getOrCreateAttribute("svg:width").setNodeValue(String.valueOf(width) + "cm");
    getOrCreateAttribute("svg:height").setNodeValue(String.valueOf(height) + "cm");
  }
  
  public float getTransform(){
    return rotate;
  }
  
  /**
   * The rotation is written as a bare number with no unit, matching how parseAttributes reads
   * draw:transform.
   */
  public void setTransform(float transform){
    rotate = transform;
    getOrCreateAttribute("draw:transform").setNodeValue(String.valueOf(rotate));
  }
  
  public String getShapeName(){
    if(content instanceof Shape)
      return ((Shape) content).getName();
    return null;
  }
  
  public void setShapeName(String name){
    if(content instanceof Shape){
      ((Shape) content).setName(name);
    }
  }
  
  /**
   * The Shape getters return 0 or null when the content is not a Shape, so a result of 0 cannot be
   * told apart from a real zero colour or width.
   */
  public int getShapeFillColor(){
    if(content instanceof Shape){
      return ((Shape) content).getFillColor();
    }
    return 0;
  }
  
  public void setShapeFillColor(int color){
    if(content instanceof Shape)
      ((Shape) content).setFillColor(color);
  }
  
  public String getShapeStroke(){
    if(content instanceof Shape)
      return ((Shape) content).getStroke();
    return null;
  }
  
  public void setShapeStroke(String stroke){
    if(content instanceof Shape)
      ((Shape) content).setStroke(stroke);
  }
  
  public int getShapeStrokeColor(){
    if(content instanceof Shape)
      return ((Shape) content).getStrokeColor();
    return 0;
  }
  
  public void setShapeStrokeColor(int color){
    if(content instanceof Shape)
      ((Shape) content).setStrokeColor(color);
  }
  
  public float getShapeStrokeWidth(){
    if(content instanceof Shape)
      return ((Shape) content).getStrokeWidth();
    return 0;
  }
  
  public void setShapeStrokeWidth(float strokeWidth){
    if(content instanceof Shape)
      ((Shape) content).setStrokeWidth(strokeWidth);
  }
  
  public int getTextBoxColor(){
    if(content instanceof TextBox)
      return ((TextBox) content).getColor();
    return 0;
  }
  
  public void setTextBoxColor(int color){
    if(content instanceof TextBox)
      ((TextBox) content).setColor(color);
  }
  
  /**
   * Unlike getTextBoxColor, this falls back to Color.BLACK rather than 0 when the content is not a
   * TextBox.
   */
  public int getTextColor(){
    if(content instanceof TextBox)
      return ((TextBox) content).getFontColor();
    return Color.BLACK;
  }
}
