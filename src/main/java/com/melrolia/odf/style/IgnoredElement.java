/*
 * Accepts a node but reads none of its attributes, so it keeps no parsed state.
 */
package com.melrolia.odf.style;

import com.melrolia.odf.parse.OdfDocument;

import org.w3c.dom.Node;

public class IgnoredElement extends OdfElement {
  public IgnoredElement(Node node, OdfDocument context) {
    super(node, context);
  }

  @Override
  protected void parseAttributes(Node node) {
  }

}
