/*
 * Wraps a record element's record:time and record:page-info attributes. Each is kept as a string
 * field that its getter returns and its setter writes back to the DOM through
 * getOrCreateAttribute.
 */
package com.melrolia.odf.style;

import com.melrolia.odf.parse.OdfDocument;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class RecordInfo extends OdfElement {
    
    private String time;
    private String pageInfo;

    public RecordInfo(Node dom, OdfDocument context) {
        super(dom, context);
    }
    
    @Override
    protected void parseAttributes(Node dom) {
        NamedNodeMap attributes = dom.getAttributes();
        
        // Cleared before the loop, so re-parsing an element that lacks either attribute leaves
        // that field null instead of keeping an old value.
        time = null;
        pageInfo = null;
        for (int i=0; i<attributes.getLength(); i++) {
            Node a = attributes.item(i);
            String n = a.getNodeName();
            if (n.equals("record:time")) {
                time = a.getNodeValue();
            } else if (n.equals("record:page-info")) {
                pageInfo = a.getNodeValue();
            }
        }
    }
    
    public String getTime() {
        return time;
    }
    
    public void setTime(String value) {
        this.time = value;
        getOrCreateAttribute("record:time").setNodeValue(this.time);
    }
    
    public String getPageInfo() {
        // Returns pageInfo unchanged either way, null when the attribute was absent.
        if (null != pageInfo) {
            return pageInfo;
        } else {
            return null;
        }
    }
    
    public void setPageInfo(String value) {
        this.pageInfo = value;
        getOrCreateAttribute("record:page-info").setNodeValue(this.pageInfo);
    }
}
