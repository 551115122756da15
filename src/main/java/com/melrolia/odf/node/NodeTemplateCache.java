/*
 * Loads template XML elements, either from a template's content.xml or from the bundled
 * draw_frame.xml, and keeps one parsed master per key. Each getter parses only on a cache miss,
 * adopts the found element into the Document passed on that call, and stores it. Every call
 * returns a deep clone, so callers can insert and change the result without touching the master.
 * Most keys combine the template path with a suffix. The record tag and the frames are read from
 * draw_frame.xml, so they are shared across templates.
 */
package com.melrolia.odf.node;

import android.util.Log;
import android.util.SparseArray;

import com.melrolia.note.model2.NoteType;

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

public class NodeTemplateCache {

	/**
	 * frame templates, keyed by note type level
	 */
	private SparseArray<Node> frameCache = new SparseArray<Node>();
	/**
	 * Keyed by templatePath plus a suffix such as "_drawPage", or by the tag name alone for the
	 * record tag.
	 */
	private HashMap<String, Node> nodeCache = new HashMap<String, Node>();

	public NodeTemplateCache() {

	}

	/**
	 * Returns a deep copy of the first draw:page in the template's content.xml; the cached master
	 * stays owned by the document given on the first call for this path.
	 */
	public Node getDrawPage(Document document, String templatePath) {
		Node node = nodeCache.get(templatePath + "_drawPage");
		if (node == null) {
			node = findElement(templatePath, "draw:page");
			node = document.adoptNode(node);
			nodeCache.put(templatePath + "_drawPage", node);
		}
		return node == null ? null : node.cloneNode(true);
	}

	/**
	 * Builds a blank page from the template's first draw:page, with two variants cached under
	 * separate keys. The "_empty" variant keeps presentation:notes, while "_empty_noText" removes
	 * it.
	 */
	public Node getEmptyPage(Document document, String templatePath, boolean withText) {
		Node node = null;
		if (withText) {
			node = nodeCache.get(templatePath + "_empty");
		} else {
			node = nodeCache.get(templatePath + "_empty_noText");
		}

		if (node == null) {
			node = findElement(templatePath, "draw:page");
			node = document.adoptNode(node);
			NodeList children = node.getChildNodes();
			// Walks backwards because removing a child from the live NodeList shifts the indexes
			// of the children after it.
			for (int j = children.getLength() - 1; j >= 0; j--) {
				Node child = children.item(j);
				// melrolia:screen is always stripped; presentation:notes is stripped only when
				// withText is false.
				if ((!withText && child.getNodeName().equals("presentation:notes")) || child.getNodeName().equals("melrolia:screen")) 
					node.removeChild(child);
			}
			if (withText) {
				nodeCache.put(templatePath + "_empty", node);
			} else {
				nodeCache.put(templatePath + "_empty_noText", node);
			}
		}
		return node == null ? null : node.cloneNode(true);
	}
	
	public Node getEmptyPageWithText(Document document, String templatePath) {
		return getEmptyPage(document, templatePath, true); 
	}

	/**
	 * The screen element is cached on its own because the empty-page variants have it removed.
	 */
	public Node getScreen(Document document, String templatePath) {
		Node node = nodeCache.get(templatePath + "_melroliaScreen");
		if (node == null) {
			node = findElement(templatePath, "melrolia:screen");
			node = document.adoptNode(node);
			nodeCache.put(templatePath + "_melroliaScreen", node);
		}
		return node == null ? null : node.cloneNode(true);
	}

	/**
	 * Taken from draw_frame.xml rather than a template, so one cached copy serves every template.
	 */
	public Node getRecordTag(Document document) {
		Node node = nodeCache.get("record:tag");
		if (node == null) {
			node = loadTemplate("record:tag");
			node = document.adoptNode(node);
			nodeCache.put("record:tag", node);
		}
		return node == null ? null : node.cloneNode(true);
	}
	
	/**
	 * @return a copy of the frame template for the note type's level
	 */
	public Node getFrame(Document document, NoteType noteType) {
		// check if cached
		int level = NoteType.getLevel(noteType);
		// Frames are cached per level in a SparseArray, so each level parses draw_frame.xml only
		// once.
		Node node = frameCache != null ? frameCache.get(level) : null;
		if (node == null) {
			String tag = null;
			// Levels 0, 1 and 2 select the text, image and shape frame wrappers; any other level
			// gives a null tag.
			switch (level) {
			case 0:
				tag = "office:txt-frame";
				break;
			case 1:
				tag = "office:image-frame";
				break;
			case 2:
				tag = "office:shape-frame";
				break;
			default:
				tag = null;
				break;
			}

			InputStream stream = null;
			try {
				stream = getClass().getResourceAsStream(
						"/assets/draw_frame.xml");
				DocumentBuilderFactory dbf = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder db = null;

				db = dbf.newDocumentBuilder();
				Document doc = db.parse(stream);
				if (doc != null) {
					NodeList nodes = doc.getElementsByTagName(tag);
					if (nodes.getLength() > 0) {
						node = nodes.item(0);
					}
					// The cached template is the wrapper's first child, not the wrapper itself;
					// e.g. level 1 caches the first child node of office:image-frame.
					NodeList children = node.getChildNodes();
					if (children.getLength() > 0) {
						node = document.adoptNode(children.item(0));
						frameCache.put(level, node);
					}
				}
			} catch (Exception e) {
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return node == null ? null : node.cloneNode(true);
	}

	/**
	 * Appends "content.xml", so templatePath must end with a separator. Paths containing "assets"
	 * are opened as classpath resources and all others from disk. Returns null if reading or
	 * parsing fails.
	 */
	private Document parseContentXml(String templatePath) {
		Document doc = null;
		templatePath += "content.xml";
		DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
		InputStream stream = null;
		try {
			if(templatePath.contains("assets")) {
				stream = this.getClass().getResourceAsStream(templatePath);
			} else {
				stream = new FileInputStream(new File(templatePath));
			}
			DocumentBuilder db = fac.newDocumentBuilder();
			doc = db.parse(stream);
		} catch (Exception e) {
			Log.d("OdfNodeTool", "parseToDocument error: "+e.toString());
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					Log.d("OdfNodeTool", "close input stream error: "+e.toString());
					e.printStackTrace();
				}
			}
		}

		return doc;
	}

	/**
	 * Parses the template again on each call and returns the first element with the tag in
	 * document order, or null.
	 */
	private Node findElement(String templatePath, String tagName) {
		Node node = null;
		Document doc = parseContentXml(templatePath);
		if (doc != null) {
			NodeList nodes = doc.getElementsByTagName(tagName);
			if (nodes.getLength() > 0) {
				node = nodes.item(0);
			}
		}

		return node;
	}

	/**
	 * Returns the first element with the tag from draw_frame.xml in document order, or null if it
	 * is absent or parsing fails.
	 */
	private Node loadTemplate(String tagName) {
		Node node = null;
		InputStream stream = null;
		try {
			stream = getClass().getResourceAsStream(
					"/assets/draw_frame.xml");
			DocumentBuilderFactory dbf = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder db = null;

			db = dbf.newDocumentBuilder();
			Document doc = db.parse(stream);
			if (doc != null) {
				NodeList nodes = doc.getElementsByTagName(tagName);
				if (nodes.getLength() > 0) {
					node = nodes.item(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return node;
	}

}
