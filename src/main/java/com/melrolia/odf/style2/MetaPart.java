/*
 * Reads meta.xml into fields and a NoteInfo, and edits that same DOM through setters. load() runs
 * parseMeta() only when parseDocument() returns false; parseMeta() walks the children of each
 * office:meta element, copies known entries into both the fields and properties, and keeps each
 * entry's node. Each setter updates its field and properties, then either rewrites the kept node
 * or creates the element, appends it under metaNode and keeps it for the next call. Setters
 * therefore need load() to have set properties and metaNode first.
 */
package com.melrolia.odf.style2;

import android.util.Log;

import com.melrolia.note.model2.NoteInfo;
import com.melrolia.odf.parse.OdfDocument;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 'MetaPart' stores and serves 'meta.xml'
 * 1. read from 'meta.xml'
 * 2. save to the 'meta.xml'
 * 3. provide members to access 'meta.xml'
 *
 */
public class MetaPart extends XmlFile {


    /**
     * Mirrors every value read or set, so getProperties() reflects the current state.
     */
    private NoteInfo properties;
    private String creationDate;
    private String modifiedDate;
    private String noteName;
    private String favorite;
    private String generator;
    private String documentVersion;
    private String thumbnailPath;
    private String background;
    private String hasPicture;
    private String hasRecord;
    /**
     * The office:meta element new entries are appended to; with several office:meta elements it
     * ends as the last one.
     */
    private Node metaNode;
    /**
     * Each node field holds the element of one entry, null until parseMeta() finds it or its
     * setter creates it.
     */
    private Node modifiedDateNode;
    private Node creationDateNode;
    private Node noteNameNode;
    private Node hasRecordNode;
    private Node hasPictureNode;
    private Node favoriteNode;
    private Node thumbnailNode;
    private Node tagsNode;
    
    /**
     * Null until a tag list is read or set.
     */
    private ArrayList<String> tags;
    
    /**
     * @param input
     */
    public MetaPart(InputStream input, OdfDocument doc) {
        super(input, doc);
    }

    /**
     * @param input
     */
    public MetaPart(InputStream input) {
        // Passes no OdfDocument to XmlFile.
        super(input);
    }

    /**
     * Load from file
     */
    @Override
    public void load() {
        if(!parseDocument()) {
            // properties is created only here, so setters called without this step have no
            // NoteInfo to write to.
            properties = new NoteInfo();
            parseMeta();
        }
    }

    /**
     * collect all kinds of meta
     */
    private void parseMeta(){
        int count = 0;
        Node node = null;
        NodeList list = getDocument().getElementsByTagName("office:meta");
        count = list.getLength();
        for (int i = 0; i < count; i++) {
            node = list.item(i);
            metaNode = node;
            NodeList nodeList = node.getChildNodes();
            String meta;

            for(int j = 0; j < nodeList.getLength(); j++) {
                node = nodeList.item(j);
                // Children are matched by qualified node name; other names, text nodes included,
                // are ignored.
                meta = node.getNodeName();
                if(meta.equals("meta:creation-date")){
                    creationDate = nodeList.item(j).getTextContent();
                    creationDateNode = node;
                    properties.setCreationDate(creationDate);
                } else if(meta.equals("dc:date")){
                    modifiedDate = nodeList.item(j).getTextContent();
                    modifiedDateNode = node;
                    properties.setModifiedDate(modifiedDate);
                } else if(meta.equals("meta:generator")){
                    generator = nodeList.item(j).getTextContent();
                    properties.setGenerator(generator);
                } else if(meta.equals("meta:document-version")){
                    documentVersion = nodeList.item(j).getTextContent();
                    properties.setDocVersion(documentVersion);
                } else if(meta.equals("meta:fih-thumbnail-path")){
                    thumbnailPath = nodeList.item(j).getTextContent();
                    thumbnailNode = node;
                    // The background attribute may be missing; then background is null.
                    Node backgroundAttr = thumbnailNode.getAttributes().getNamedItem("background");
                    background = backgroundAttr != null ? backgroundAttr.getNodeValue() : null;
                    properties.setThumbnailPath(thumbnailPath);
                    properties.setBackground(background);
                } else if(meta.equals("meta:fih-is-favorite")){
                    favorite = nodeList.item(j).getTextContent();
                    favoriteNode = node;
                    properties.setFavorite(favorite);
                } else if(meta.equals("meta:fih-has-record")){
                    hasRecord = nodeList.item(j).getTextContent();
                    hasRecordNode = node;
                    properties.setHasRecord(hasRecord);
                } else if(meta.equals("meta:fih-note-name")){
                    noteName = nodeList.item(j).getTextContent();
                    noteNameNode = node;
                    properties.setNoteName(noteName);
                } else if(meta.equals("meta:fih-has-picture")){
                    hasPicture = nodeList.item(j).getTextContent();
                    hasPictureNode = node;
                    properties.setHasPicture(hasPicture);
                } else if(meta.equals("meta:fih-tag-names")){
                	tagsNode = node;
                	NodeList tagNodes = tagsNode.getChildNodes();
                	int num = tagNodes.getLength();
                	// Created once, so a second meta:fih-tag-names element adds its tags to the
                	// same list.
                	if (tags==null) {
						tags = new ArrayList<String>();
					}
                	for (int times = 0; times < num; times++) {
                		// Each tag's text is its first child's value; children with no first
                		// child, such as whitespace text nodes, are skipped.
                		if (tagNodes.item(times).getFirstChild()!=null) {
							String item = tagNodes.item(times).getFirstChild().getNodeValue();
							tags.add(item);
							Log.d("nsjnsjbug", ">>>tagname="+item);
						}
					}
                	properties.setTags(tags);
                }
            }

        }
    }

    /**
     * @return NoteInfo - the information of note
     */
    public NoteInfo getProperties() {
        return properties;
    }

    /**
     * @return String - the name of meta of note
     */
    public String getNoteName(){
        return noteName;
    }


    /**
     * @hide
     */
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
        properties.setThumbnailPath(thumbnailPath);
        if (thumbnailNode!=null) {
        	// setTextContent replaces all children of the kept node, so the old path is fully
        	// overwritten.
        	thumbnailNode.setTextContent(thumbnailPath);
		} else {
	        Element thumbnailPathElement = getDocument().createElement("meta:fih-thumbnail-path");
	        thumbnailPathElement.setTextContent(thumbnailPath);
	        metaNode.appendChild(thumbnailPathElement);
	        thumbnailNode = thumbnailPathElement;
		}
    }
    
    /**
     * @hide
     */
    public void setThumbnailBackground(String background) {
        this.background = background;
        properties.setBackground(background);
        // Shares thumbnailNode with setThumbnailPath; when none exists the new element holds only
        // the background attribute until a path is set.
        if (thumbnailNode!=null) {
        	((Element)thumbnailNode).setAttribute("background", background);
		} else {
	        Element thumbnailPathElement = getDocument().createElement("meta:fih-thumbnail-path");
	        thumbnailPathElement.setAttribute("background", background);
	        metaNode.appendChild(thumbnailPathElement);
	        thumbnailNode = thumbnailPathElement;
		}
    }    

    /**
     * @hide
     */
    public void setNoteName(String name) {
        this.noteName = name;
        properties.setNoteName(name);
        if(noteNameNode != null) {
            noteNameNode.setTextContent(name);
        } else {
            Element noteNameElement = getDocument().createElement("meta:fih-note-name");
            noteNameElement.setTextContent(name);
            metaNode.appendChild(noteNameElement);
            noteNameNode = noteNameElement;
        }
    }

    /**
     * @hide
     */
    public void setTags(ArrayList<String> inputTags){
    	this.tags = inputTags;
    	properties.setTags(tags);
    	// Old children go first, so the element ends with one meta:fih-tag per list entry, in list
    	// order.
    	clearTags();
        if (tagsNode!=null) {
        	for (int i = 0; i < tags.size(); i++) {
        		Element tagElement = getDocument().createElement("meta:fih-tag");
        		tagElement.setTextContent(tags.get(i));
            	tagsNode.appendChild(tagElement);
			}
		} else {
			Element tagsXMLElement = getDocument().createElement("meta:fih-tag-names");
			for (int i = 0; i < tags.size(); i++) {
				Element tagElement = getDocument().createElement("meta:fih-tag");
				tagElement.setTextContent(tags.get(i));
				tagsXMLElement.appendChild(tagElement);
			}
			metaNode.appendChild(tagsXMLElement);
			tagsNode = tagsXMLElement;
		}
    }
    
    /**
     * @hide
     */
    public void clearTags(){
    	// Does nothing when no tag list element exists yet; setTags then creates one.
    	if (tagsNode!=null) {
        	NodeList list = tagsNode.getChildNodes();
        	int leng = list.getLength();
            // remove from the end, the child list shrinks while removing
            for(int i = leng - 1; i >= 0; i--) {
            	tagsNode.removeChild(list.item(i));
			}
		} 
    }    

    /**
     * @hide
     */
    public void setFavorite(boolean favorite) {
        // Stored as the text true or false, the same string form parseMeta reads back.
        this.favorite = String.valueOf(favorite);
        properties.setFavorite(String.valueOf(favorite));
        if(favoriteNode != null){
            favoriteNode.setTextContent(String.valueOf(favorite));
        } else {
            Element favoriteElement = getDocument().createElement("meta:fih-is-favorite");
            favoriteElement.setTextContent(String.valueOf(favorite));
            metaNode.appendChild(favoriteElement);
            favoriteNode = favoriteElement;
        }
    }

    /**
     * @hide
     */
    public void setHasRecord(boolean hasRecord) {
        this.hasRecord = String.valueOf(hasRecord);
        properties.setHasRecord(this.hasRecord);
        if(hasRecordNode != null) {
            hasRecordNode.setTextContent(this.hasRecord);
        } else {
            Element hasRecordElement = getDocument().createElement("meta:fih-has-record");
            hasRecordElement.setTextContent(this.hasRecord);
            metaNode.appendChild(hasRecordElement);
            hasRecordNode = hasRecordElement;
        }
    }

    /**
     * @hide
     */
    public void setHasPicture(boolean hasPicture) {
        this.hasPicture = String.valueOf(hasPicture);
        properties.setHasPicture(this.hasPicture);
        if(hasPictureNode != null){
            hasPictureNode.setTextContent(this.hasPicture);
        } else {
            Element hasPictureElement = getDocument().createElement("meta:fih-has-picture");
            hasPictureElement.setTextContent(this.hasPicture);
            metaNode.appendChild(hasPictureElement);
            hasPictureNode = hasPictureElement;
        }
    }

    /**
     * @hide
     */
    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
        if(creationDateNode != null){
            creationDateNode.setTextContent(creationDate);
        } else {
            Element creationDateElement = getDocument().createElement("meta:creation-date");
            creationDateElement.setTextContent(creationDate);
            metaNode.appendChild(creationDateElement);
            creationDateNode = creationDateElement;
        }
        properties.setCreationDate(creationDate);
    }

    /**
     * @hide
     */
    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
        if(modifiedDateNode != null){
            modifiedDateNode.setTextContent(modifiedDate);
        } else {
            // The modified date lives in dc:date, the name parseMeta reads it from.
            Element modifiedDateElement = getDocument().createElement("dc:date");
            modifiedDateElement.setTextContent(modifiedDate);
            metaNode.appendChild(modifiedDateElement);
            modifiedDateNode = modifiedDateElement;
        }
        properties.setModifiedDate(modifiedDate);
    }


}
