package com.melrolia.odf.style2;

import com.melrolia.odf.parse.OdfDocument;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 'ManifestPart' holds 'manifest.xml'
 * 1. read from 'manifest.xml'
 * 2. save to the 'manifest.xml'
 * 3. provide members to access the 'manifest.xml'
 *
 */
public class ManifestPart extends XmlFile {

    // stores all file path in full 
    private ArrayList<String> fullPaths = new ArrayList<String>();
    
    private ArrayList<String> pendingPaths = new ArrayList<String>();
    
    /**
     * @param input
     */
    public ManifestPart(InputStream input, OdfDocument doc) {
        super(input, doc);
    }
    
    /**
     * Load from file
     */
    @Override
    public void load() {
        if(!parseDocument()) {
            collectEntries();
        }
    }
    
    /**
     * collect all entries in manifest.xml
     */
    private void collectEntries() {
        int count = 0;
        Node node = null;
        // Every file-entry's manifest:full-path value is added in document order. Entries without
        // that attribute add nothing.
        NodeList list = getDocument().getElementsByTagName("manifest:file-entry");
        count = list.getLength();
        for (int i = 0; i < count; i++) {
            node = list.item(i);
            NamedNodeMap map = node.getAttributes();
            int attrCount = map.getLength();
            for (int j = 0; j < attrCount; j++) {
                // node is reused here for each attribute of the entry.
                node = map.item(j);
                if(node.getNodeName().equals("manifest:full-path")) {
                    fullPaths.add(node.getNodeValue());
                }
            }
        }
    }
}
