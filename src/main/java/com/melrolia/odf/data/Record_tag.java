/*
 * Holds the record time and page-info strings of an element, read when an existing node is
 * wrapped; each setter updates both the field and the matching DOM attribute.
 */
package com.melrolia.odf.data;

import com.melrolia.odf.doc.OdfDoc;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Record_tag extends OdfElement {

   private static final String DEMO_LOG = "demotest";
   
   private static final String RECORD_TIME = "record:time";
   
   private static final String RECORD_PAGE_INFO = "record:page-info";
   
   private String mTime;
   
   private String mPageInfo;

   public Record_tag(Node node, OdfDoc doc) {
      super(node, doc);
   }

   public Record_tag(Node node, OdfDoc doc, String TagName) {
      super(node, doc, TagName);
   }

   @Override
   protected void parseAttribute(final Node node) {
      final NamedNodeMap nodeMap = node.getAttributes();
      // Cleared before the loop so that an attribute the node lacks reads back as null.
      mTime = null;
      mPageInfo = null;
      for (int i = 0; i < nodeMap.getLength(); i++) {
         final Node attr = nodeMap.item(i);
         final String name = attr.getNodeName();

         if (name.equals(RECORD_TIME)) {
            mTime = attr.getNodeValue();
         } else if (name.equals(RECORD_PAGE_INFO)) {
            mPageInfo = attr.getNodeValue();
         }
      }
   }
   
   public String getRecordTime(){
       return mTime;
   }
   /**
    * getAttrNodeByName creates the attribute when it is missing, so calling this on a new element
    * adds record:time.
    */
   public void setRecordTime(String time){
       mTime = time;
       Attr attr = getAttrNodeByName(RECORD_TIME);
       attr.setNodeValue(mTime);
   }
   
   public String getRecordPageInfo(){
       if (mPageInfo == null) {
           return null;
       }        
       return mPageInfo;
   }

   public void setRecordPageInfo(final String pageInfo) {
       // The same find-or-create write is used here for record:page-info.
       mPageInfo = pageInfo;
       final Attr attr = getAttrNodeByName(RECORD_PAGE_INFO);
       attr.setNodeValue(mPageInfo);
   }
}
