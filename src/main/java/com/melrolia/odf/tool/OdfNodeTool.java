/*
 * Produces fresh DOM nodes for building note pages from template XML: draw:page and
 * melrolia:screen from a type path's content.xml, and frame and record:tag nodes from the bundled
 * draw_frame.xml. When no template is cached, a factory parses its source, adopts the first
 * matching element into the caller's document, and caches it in mSrcNodeMap under a string key or
 * in mFrameNodeMap under a frame type. Each call returns a deep clone, so callers never alter the
 * cached template. Cached templates stay owned by the Document given on first use, so later clones
 * belong to that document too.
 */
package com.melrolia.odf.tool;

import android.util.Log;
import android.util.SparseArray;

import com.melrolia.note.datainterface.NoteObjectType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is to wrap function to get Node bean from file content.xml.
 */
public class OdfNodeTool {

	private static final String TAG = "OdfNodeTool";

	/**
	 * Normal template path.
	 */
	public final static String NORMAL_TEMPLATE = "/assets/Notebook_8/";

	/**
	 * Keys are the type path plus a suffix, such as "/assets/Notebook_8/_drawPage"; "record:tag"
	 * is shared across type paths.
	 */
	private HashMap<String, Node> mSrcNodeMap = new HashMap<String, Node>();
	private SparseArray<Node> mFrameNodeMap = new SparseArray<Node>();

	private static final String TAG_OFFICE_IMAGE_FRAME = "office:image-frame";
	private static final String TAG_OFFICE_TXT_FRAME = "office:txt-frame";
	private static final String TAG_OFFICE_SHAPE_FRAME = "office:shape-frame";
	
	public Node newPageNode(Document doc, String typePath) {
		Node templatePage = mSrcNodeMap.get(typePath + "_drawPage");
		if (templatePage == null) {
			// Adopting moves the template out of its parsed document so that clones can be
			// inserted into doc.
			templatePage = doc.adoptNode(createNode(typePath, "draw:page"));
			mSrcNodeMap.put(typePath + "_drawPage", templatePage);
		}
		return templatePage == null ? null : templatePage.cloneNode(true);
	}
	/***
	 * create empty node for note page with the presentation:notes node (parameter true) or without it
	 * (parameter false); the melrolia:screen node is always removed
	 */
	public Node newEmptyPageNode(Document doc, String typePath, boolean hasTextNode) {
		// Each type path gets two cached variants, one keeping presentation:notes and one without
		// it.
		Node templatePage = hasTextNode ? mSrcNodeMap.get(typePath + "_empty") : mSrcNodeMap.get(typePath + "_empty_noText");
		if (templatePage == null) {
			templatePage = doc.adoptNode(createNode(typePath, "draw:page"));
			NodeList childnodes = templatePage.getChildNodes();
			for(int i=0; i<childnodes.getLength(); i++){
				Node node = childnodes.item(i);
				if((!hasTextNode && node.getNodeName().equals("presentation:notes"))||node.getNodeName().equals("melrolia:screen")){
					templatePage.removeChild(node);
					// The NodeList is live, so removing a child shifts later items down. For [a,
					// screen, b], removing index 1 and stepping back makes the next pass examine
					// b.
					i--;
				}
			}
			if (hasTextNode) {
				mSrcNodeMap.put(typePath + "_empty", templatePage);
			} else{
				mSrcNodeMap.put(typePath + "_empty_noText", templatePage);
			}
		}
		return templatePage == null ? null : templatePage.cloneNode(true);
	}
	public Node newEmptyPageNode(Document doc, String typePath) {
		return newEmptyPageNode(doc, typePath, true);
	}
	public Node newScreenNode(Document doc, String typePath) {
		Node templateScreen = mSrcNodeMap.get(typePath + "_melroliaScreen");
		if (templateScreen == null) {
			templateScreen = doc.adoptNode(createNode(typePath, "melrolia:screen"));
			mSrcNodeMap.put(typePath + "_melroliaScreen", templateScreen);
		}
		return templateScreen == null ? null : templateScreen.cloneNode(true);
	}
	
	public Node newRecordTagNode(Document doc){
		// This template comes from draw_frame.xml and does not depend on any type path.
		Node tag_record = mSrcNodeMap.get("record:tag");
		if(tag_record == null){
			tag_record = doc.adoptNode(createNode("record:tag"));
			mSrcNodeMap.put("record:tag", tag_record);
		}
		return tag_record==null?null:tag_record.cloneNode(true);
	}
	
	public Node createNewFrameNode(Document doc, NoteObjectType type){
		int objectframeType = NoteObjectType.getDrawFrameType(type);
		Node frameNode = null;
		if(mFrameNodeMap!=null){
			frameNode = mFrameNodeMap.get(objectframeType);
		}
		
		if(frameNode == null){
			String frameTag = null;
			// Frame type 0 selects the text frame, 1 the image frame and 2 the shape frame; any
			// other value leaves frameTag null.
			switch(objectframeType){
			case 0:
				frameTag = TAG_OFFICE_TXT_FRAME;
				break;
			case 1:
				frameTag = TAG_OFFICE_IMAGE_FRAME;
				break;
			case 2:
				frameTag = TAG_OFFICE_SHAPE_FRAME;
				break;
			default:
				break;
			}
			// Any exception here is swallowed, so a parse failure leaves frameNode null and the
			// method returns null.
			try{
				String frameFile = "/assets/draw_frame.xml";
				InputStream ins = getClass().getResourceAsStream(frameFile);
				Document document = null;
				try{
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					document = db.parse(ins);
				}finally{
					if(ins!=null){
						ins.close();
					}
				}
				if(document!=null){
					NodeList frameElements = document.getElementsByTagName(frameTag);
					if(frameElements.getLength()>0){
						frameNode = frameElements.item(0);
					}
					// The cached template is the first child of the matched frame element, not the
					// element itself.
					NodeList nodeList = frameNode.getChildNodes();
					if(nodeList.getLength()>0){
					    frameNode = doc.adoptNode(nodeList.item(0));
					    mFrameNodeMap.put(objectframeType, frameNode);
					}
				}
			}catch(Exception e){
				
			}
		}
		return frameNode==null?null:frameNode.cloneNode(true);
	}

	/**
	 * Any "assets" substring selects a class-path resource; otherwise the content is read from the
	 * file system, for example "/assets/Notebook_8/content.xml". Returns null on any failure.
	 */
	private Document parseToDocument(String typePath) {
		String contentPath = typePath + "content.xml";
		InputStream ins = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;
		Document document = null;
		try {
			boolean isAssets = contentPath.contains("assets");
			if (isAssets) {
				ins = getClass().getResourceAsStream(contentPath);
			} else {
				ins = new FileInputStream(new File(contentPath));
			}
			db = dbf.newDocumentBuilder();
			document = db.parse(ins);
		} catch (Exception e) {
			Log.d(TAG,"parseToDocument error: "+e.toString());
			e.printStackTrace();
		} finally {
			try {
				if(ins!=null){
					ins.close();
				}
			} catch (IOException e) {
				Log.d(TAG,"close input stream error: "+e.toString());
				e.printStackTrace();
			}
		}

		return document;
	}

	// create node for the given tag from draw_frame.xml, e.g. record:tag
	private Node createNode(String tagName) {
		// Parses draw_frame.xml again on every call; caching is left to the public factories.
		Node templateNode = null;
		try {
			String frameFile = "/assets/draw_frame.xml";
			InputStream ins = getClass().getResourceAsStream(frameFile);
			Document document = null;
			try {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				document = db.parse(ins);
			} finally {
				if (ins != null) {
					ins.close();
				}
			}
			if (document != null) {
				NodeList elements = document.getElementsByTagName(tagName);
				if (elements.getLength() > 0) {
					templateNode = elements.item(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return templateNode;
	}

	/**
	 * Returns null when parsing fails or no element carries the tag.
	 */
	private Node createNode(String typePath, String tagName) {
		Document document = parseToDocument(typePath);
		Node templateNode = null;
		if (document != null) {
			// Get the first node with the given tag
			NodeList elements = document.getElementsByTagName(tagName);
			if (elements.getLength() > 0) {
				templateNode = elements.item(0);
			}
		}
		return templateNode;
	}
}
