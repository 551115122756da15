package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads only melrolia:note-type; every other attribute is logged and dropped.
 */
public class Office_presentation extends OdfElement {

   private static final String TAG = "Office_presentation";

   private static final String MELROLIA_NOTE_TYPE = "melrolia:note-type";

   private String noteType;

   public Office_presentation(Node node, final OdfDoc doc) {
      super(node, doc);
   }

   @Override
   protected void parseAttribute(final Node node) {
      final NamedNodeMap nodeMap = node.getAttributes();
      for (int i = 0; i < nodeMap.getLength(); i++) {
         final Node attr = nodeMap.item(i);
         final String name = attr.getNodeName();

         if (name.equals(MELROLIA_NOTE_TYPE)) {
            noteType = attr.getNodeValue();
         } else {
            Log.d(TAG, "Find unknow attr " + name);
         }
      }
   }
   
   public String getNoteType() {
      return noteType;
   }
   
   /**
    * Changes only the field; the melrolia:note-type attribute in the DOM keeps its old value.
    */
   public void setNoteType(final String noteType) {
      this.noteType = noteType;
   }
}
