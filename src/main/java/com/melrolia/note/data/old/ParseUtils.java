/*
 * Reads a note directory's XML files into objects: index.xml into IndexObject, one page file into
 * PageObject and content.xml into ContentsObject. Every parse starts with getDocumentFromFile and
 * returns null when it fails. It also returns null when the expected root element is not present
 * exactly once, or when reading any single element throws, so callers get either a complete object
 * or null. File names taken from attributes become paths through getPathInDir, which returns ""
 * for names that resolve outside their folder. getPageBackgroundString and getPageResourceString
 * chain parseIndex, then parsePage once per listed page, then (for resources) parseContent.
 */
package com.melrolia.note.data.old;

import com.melrolia.note.template.TemplatePaths;
import com.melrolia.note.utility.LogTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ParseUtils {

	public static String TAG = "ParseUtils";

	
	/**
	 * Builds a new factory on each call and returns null, after logging, when no parser can be
	 * created, when the file is not well-formed XML or when it cannot be read.
	 */
	public static Document getDocumentFromFile(File f) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		// keep external entities out where the parser supports it
		try {
			// A ParserConfigurationException from either setFeature call is ignored, so parsing
			// goes ahead with the factory's default entity handling.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException ignored) {
		}
		
		Document document = null;
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(f);
		} catch (ParserConfigurationException e) {
			LogTool.logW(TAG, "getDocumentFromFile ",e);
		} catch (SAXException e) {
			LogTool.logW(TAG, "getDocumentFromFile ",e);
		} catch (IOException e) {
			LogTool.logW(TAG, "getDocumentFromFile ",e);
		}
		
		return document;
	}
	
	/**
	 * Joins dir/folder/name and returns that uncanonicalised path only if its canonical form
	 * equals the folder or lies beneath it. For example, "a.png" gives dir/folder/a.png, while
	 * "../x" gives "". An empty name gives "dir/folder/" (not ""), because it canonicalises to the
	 * folder itself. Adding the separator to basePath stops a sibling such as "imgs2" from
	 * matching "imgs".
	 */
	private static String getPathInDir(String dir, String folder, String name) {
		String base = dir + File.separator + folder;
		String path = base + File.separator + name;
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			if (targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator)) {
				return path;
			}
		} catch (IOException e) {
			LogTool.logW(TAG, "getPathInDir ", e);
		}
		return "";
	}
	
	
	/**
	 * notepath该路径须是手工笔记集合中的笔记名（例如：/mnt/sdcard/note/Note1/）
	 * @param notePath
	 * @return IndexObject
	 */
	public static IndexObject parseIndex(String notePath) {
		File f = new File(notePath + File.separator +  "index.xml");
		
		return parseIndex(f);
	}
	
	public static IndexObject parseIndex(File indexFile) {
		
		LogTool.logD(TAG, "parseIndex file: "+indexFile.getAbsolutePath());
		Document document = getDocumentFromFile(indexFile);
		if (document == null) {
			return null;
		}
		
		// Exactly one Note element and at least one Page element are required; any other count
		// yields null.
		NodeList notelist = document.getElementsByTagName("Note");
		if (notelist == null || notelist.getLength()!= 1) {
			return null;
		}
		
		NodeList pagelist = document.getElementsByTagName("Page");
		if (pagelist == null || pagelist.getLength() == 0) {
			return null;
		}
		
		IndexObject io = new IndexObject();
		
		Element e = null;
		// A missing attribute reads as "" under the DOM API. The three flags become true only for
		// the exact string "1".
		e =(Element) notelist.item(0);

		io.setmTitle(
				e.getAttribute("title")
				);
		io.setmPageNumber(
				SaveUtils.getIntFromString(e.getAttribute("number"))
				);
		io.setmTimestamp(
				SaveUtils.getLongFromString(e.getAttribute("timestamp"))
				);
		io.setmThumbnail(
				e.getAttribute("thumbnail")
						);
		io.setmHasRecord(
				"1".equals(e.getAttribute("hasRecord"))
				);
		io.setmHasImage(
				"1".equals(e.getAttribute("hasImage"))
				);
		io.setmIsFav(
				"1".equals(e.getAttribute("isFav"))
				);
		io.setmWidth(
				SaveUtils.getIntFromString(e.getAttribute("editFrameWidth"))
				);
		io.setmHeight(
				SaveUtils.getIntFromString(e.getAttribute("editFrameHeight"))
				);
		io.setmLineHeight(
				SaveUtils.getIntFromString(e.getAttribute("editLineHeight"))
				);
		io.setmRotateSize(
				SaveUtils.getIntFromString(e.getAttribute("editRotateSize"))
				);
		io.setmReadtimes(
				SaveUtils.getIntFromString(e.getAttribute("readtimes"))
				);
		io.setmVersion(
				SaveUtils.getFloatFromString(e.getAttribute("version"))
				);
		io.setmTemplateId(
				e.getAttribute("templateid")
						);
		
		// The recording is resolved under a recs folder beside index.xml.
		String mRecordName = getPathInDir(indexFile.getParent(), "recs", e.getAttribute("recordname"));
		io.setmRecordName(mRecordName);
		
		int count = pagelist.getLength();
		// Page entries are kept in document order, not sorted by their index attribute; one
		// failing entry discards the whole index.
		for (int i = 0; i < count; i++) {
			try{
				e =(Element) pagelist.item(i);

				String tempIndex = e.getAttribute("index");
				String tempDesc = e.getAttribute("description");
				IndexPageInfo ipi = 
						new IndexPageInfo( 
								SaveUtils.getIntFromString(tempIndex), 
								tempDesc );
				io.getmPageInfo().add(ipi);
			}catch(Exception e2){
				LogTool.logW(TAG, "getDocumentFromFile ",e2);
				return null;
			}
		}
		
		return io;
	}

	public static PageObject parsePage(File f) {
		LogTool.logD(TAG, "parsePage file: "+f.getAbsolutePath());
		Document document = getDocumentFromFile(f);
		if (document == null) {
			return null;
		}
		
		// A page file normally sits in note/pages/, so its grandparent is the note directory; for
		// example, note/pages/p1.xml gives note.
		File noteDir = f.getParentFile().getParentFile();
		f.getName();
		// the static template page sits directly in its note directory
		if(f.getName().equals(TemplatePaths.TEMPLATE_FILE_NAME)){
			noteDir = f.getParentFile();
		}
		
		NodeList pagelist = document.getElementsByTagName("Page");
		// noteDir is null when the page file has no grandparent directory; exactly one Page
		// element is required.
		if ( noteDir == null ||
				pagelist == null || pagelist.getLength() !=1 ) {
			return null;
		}
		
		// Component elements can sit anywhere in the document; having none is allowed and gives an
		// empty component list.
		NodeList compentlist = document.getElementsByTagName("Component");
		
		
		PageObject po = new PageObject();
		Element e = null;
		e =(Element) pagelist.item(0);
		po.setmBackground(
				e.getAttribute("background")
				);
		// The background name is read first because its resolved path is derived from it under
		// noteDir/background; the screenshot is handled the same way under screenshots.
		po.setmBackgroundAbsPath(
				getPathInDir(noteDir.getAbsolutePath(), "background", po.getmBackground()));
		po.setmScreenShot(
				e.getAttribute("screenshot")
				);
		po.setmScreenShotAbsPath(
				getPathInDir(noteDir.getAbsolutePath(), "screenshots", po.getmScreenShot()));
		po.setmEditPaddingTop(
				SaveUtils.getIntFromString(e.getAttribute("editpaddingtop"))
				);
		po.setmEditPaddingLeft(
				SaveUtils.getIntFromString(e.getAttribute("editpaddingleft"))
				);
		po.setmEditPaddingRight(
				SaveUtils.getIntFromString(e.getAttribute("editpaddingright"))
				);
		po.setmEditHint(
				e.getAttribute("edithint")
				);
		po.setmHintColor(
				SaveUtils.getLongFromString(e.getAttribute("color"))
				);
		

		try {
			// Only a converted value of 0 hides the edit area; any other number leaves it visible.
			po.setmEditVisible(SaveUtils.getIntFromString(e.getAttribute("editvisible")) == 0 ? false: true);
			po.setmTemplateId(
					e.getAttribute("templateid")
					);
		} catch (Exception ex) {
			LogTool.logW(TAG, "parsePage error: ",ex);
			return null;
		}
		
		int count = compentlist.getLength();
		for (int i = 0; i < count; i++) {
			try {
				e = (Element) compentlist.item(i);
				PageComponentInfo pci = new PageComponentInfo();
				
				LogTool.logI(TAG, "index i = "+i+" e "+e+" e.getFirstChild() "+e.getFirstChild());
				String content = "";
				
				// Only the first child node's value becomes the content. If that node's value is
				// null, for example because it is an element, length() throws and the catch below
				// turns the whole page into null.
				Node cn = e.getFirstChild();
				if (cn != null && cn.getNodeValue().length() != 0 ) {
					content = cn.getNodeValue();
				}
				
				pci.setmContent(content);
				
				pci.setmType(
						SaveUtils.getIntFromString(e.getAttribute("type"))
						);
				pci.setmLayer(
						SaveUtils.getIntFromString(e.getAttribute("layer"))
						);
				pci.setmX(
						SaveUtils.getFloatFromString(e.getAttribute("x"))
						);
				pci.setmY(
						SaveUtils.getFloatFromString(e.getAttribute("y"))
						);
				pci.setmWidth(
						SaveUtils.getIntFromString(e.getAttribute("w"))
						);
				pci.setmHeight(
						SaveUtils.getIntFromString(e.getAttribute("h"))
						);
				pci.setmRotation(
						SaveUtils.getIntFromString(e.getAttribute("rotation"))
						);
				pci.setmScale(
						SaveUtils.getFloatFromString(e.getAttribute("scale"))
						);
				pci.setmBackgroundColor(
						SaveUtils.getLongFromString(e.getAttribute("bgdcolor"))
						);
				pci.setmBaseline(
						e.getAttribute("baseline")
						);
				pci.setmTextColor(
						SaveUtils.getLongFromString(e.getAttribute("color"))
						);
				pci.setmTextSize(
						SaveUtils.getIntFromString(e.getAttribute("size"))
						);
				pci.setmTextFonts(
						SaveUtils.getIntFromString(e.getAttribute("format"))
						);
				// Missing attributes read as "", so a component counts as a template only when the
				// attribute is exactly "1".
				pci.setmTemplete(
						e.getAttribute("template").equals("1")
						);
				pci.setmHint(
						e.getAttribute("hint")
						);
				
				// The type chooses the resource folder. Type 0 always resolves under scrawls, even
				// with empty content (giving "scrawls/"). Types 3, 14, 15 and 16 resolve under
				// imgs only when the content is non-empty. Every other type keeps "".
				int type=SaveUtils.getIntFromString(e.getAttribute("type"));
				String path = "";
				switch (type) {
				case 0:
					path = getPathInDir(noteDir.getAbsolutePath(), "scrawls", content);
					break;
				case 3:
				case 14:
				case 15:
				case 16:
						if(content != null && !"".equals(content)){
							path = getPathInDir(noteDir.getAbsolutePath(), "imgs", content);
						}
						break;
				default:
					break;
				}
				
				pci.setmContentAbsPath(
						path
						);
				
				// Any exception for one component discards the whole page, not just that
				// component.
				po.getmPageComponentInfo().add(pci);
			} catch (Exception ex) {
				LogTool.logW(TAG, "parsePage error: ",ex);
				return null;
			}
		}
		
		return po;
	}

	public static ContentsObject parseContent(String notePath) {
		File f = new File(notePath + File.separator +  "content.xml");
		
		return parseContent(f);
	}
	
	public static ContentsObject parseContent(File f) {
		LogTool.logD(TAG, "parseContent file: "+f.getAbsolutePath());
		Document document = getDocumentFromFile(f);
		if (document == null) {
			return null;
		}
		NodeList contentslist = 
				document.getElementsByTagName("Contents");
		// Exactly one Contents element is required; Content entries are then collected from
		// anywhere in the document.
		if( contentslist == null || contentslist.getLength() !=1  ){
			return null;
		}
		
		NodeList contentlist = 
					document.getElementsByTagName("Content");
		
		ContentsObject co = new ContentsObject();
		Element e = null;
		int count = contentlist.getLength();
		for (int i = 0; i < count; i++) {
			try {
				e =(Element) contentlist.item(i);

				ContentsContentInfo cci = new ContentsContentInfo();
				cci.setmColor(
						SaveUtils.getIntFromString(e.getAttribute("color"))
						);
				cci.setmSize(
						SaveUtils.getIntFromString(e.getAttribute("size"))
						);
				cci.setmFormat(
						e.getAttribute("format")
						);
				String content = ""; 
				// The same first-child rule as in parsePage applies; the else branch leaves
				// content as "".
				if (e.getFirstChild() != null && e.getFirstChild().getNodeValue().length() != 0 ) {
					content = e.getFirstChild().getNodeValue();
				}else{
					content="";
				}
				
				cci.setmContent(content);
				// DOM attribute names are case-sensitive, so this reads "Index" with a capital I,
				// unlike the "index" attribute of index pages.
				cci.setIndex(SaveUtils.getIntFromString(e.getAttribute("Index")));
				
				co.getmContentsContentInfo().add(cci);
			} catch (Exception e2) {
				LogTool.logW(TAG, "parseContent error: ",e2);
				return null;
			}
			
		}
		
		return co;
	}

	

	/**
	 * Returns null when the file is missing or fails to parse; otherwise returns the parsed page's
	 * own component list.
	 */
	public static ArrayList<PageComponentInfo> getPageComponentInfoList(String path) {
		ArrayList<PageComponentInfo> rtnList = null;
		File f = new File(path);
		if(f.exists()){
			PageObject po = ParseUtils.parsePage(f);
			if(po!=null){
				rtnList =  po.getmPageComponentInfo();
			}
		}
		
		return rtnList;
	}

	/**
	 * path is the note directory. Background names are concatenated with no separator, and a name
	 * already contained as a substring is skipped; for example, b1.png, b1.png, b2.png gives
	 * "b1.pngb2.png". An empty background is never appended, because every string contains "". The
	 * result is null if the directory is missing or the index fails to parse.
	 */
	public static String getPageBackgroundString(String path) {
		String s=null;
		File f = new File(path);
		if(f.exists()){
			StringBuilder sb = new StringBuilder();
			IndexObject io = ParseUtils.parseIndex(path);
			if(io != null){
				int pageNum = io.getmPageInfo().size();
				for (int j = 0; j < pageNum; j++) {
					String pageName = io.getmPageInfo().get(j).getmDescription();
					String pagePath = getPathInDir(path, "pages", pageName);
					// The page description is used as the file name under pages; a name that
					// resolves outside pages gives "", and that page is skipped.
					PageObject po = pagePath.length() == 0 ? null : ParseUtils.parsePage(new File(pagePath));
					if(po!= null && !sb.toString().toString().contains(po.getmBackground())){
						sb.append(po.getmBackground());
					}
				}
				s = sb.toString();
			}
		}
		
		return s;
	}
	
	/**
	 * Returns seven strings in this order: pages, screenshots, backgrounds, scrawls, images,
	 * recording and content texts. Each string starts as "_", and every entry is appended as
	 * "_"+name, so pages p1 and p2 give "__p1_p2" and their screenshots give "__p1.png_p2.png".
	 * The result is null when path does not exist or io is null.
	 */
	public static String[]getPageResourceString(String path,IndexObject io){
		String[] all = new String[7];
		StringBuilder sbScrl = new StringBuilder("_");
		StringBuilder sbRecs = new StringBuilder("_");
		StringBuilder sbImgs = new StringBuilder("_");
		StringBuilder sbShot = new StringBuilder("_"); // each page only one
		StringBuilder sbBkg = new StringBuilder("_"); // each page only one
		StringBuilder sbPages = new StringBuilder("_");
		StringBuilder sbIndex = new StringBuilder("_"); // content.xml
		ArrayList<String> pageNames = new ArrayList<String>();

		File f = new File(path);
		if(!f.exists()){
			all=null;
		} else{
			if(io != null){
				int pageNum = io.getmPageInfo().size();
				
				
				// The record name is already a resolved path; when it is "", nothing is appended,
				// because contains("") is true.
				if(!sbRecs.toString().contains(io.getmRecordName())){
					sbRecs.append("_").append(io.getmRecordName());
				}

				for (int j = 0; j < pageNum; j++) {
					String pageName = io.getmPageInfo().get(j).getmDescription();
					// Page names are deduplicated exactly through the list, and empty names are
					// skipped; the pages are still parsed either way.
					if(pageName.length() != 0 && !pageNames.contains(pageName)){
						pageNames.add(pageName);
						sbPages.append("_").append(pageName);
						sbShot.append("_").append(pageName).append(".png");
					}
					String pagePath = getPathInDir(path, "pages", pageName);
					PageObject po = pagePath.length() == 0 ? null : ParseUtils.parsePage(new File(pagePath));
					if(po!=null){
						// Like the checks below, this deduplicates by substring, so "a.png" is
						// skipped once "ba.png" is present, and an empty name is never added.
						if(!sbBkg.toString().contains(po.getmBackground())){
							sbBkg.append("_").append(po.getmBackground());
						}

						int size = po.getmPageComponentInfo().size();
						for (int i = 0; i < size; i++) {
							PageComponentInfo pci = po.getmPageComponentInfo().get(i);
							int type = pci.getmType();
							switch (type) {
							case 0:
								if(!sbScrl.toString().contains(pci.getmContent())){
									sbScrl.append("_").append(pci.getmContent());
								}
								break;
							case 3:
							case 14:
							case 15:
							case 16:
								// Only types 3, 14, 15 and 16 are collected here, deduplicated by
								// substring as above.
								if(!sbImgs.toString().contains(pci.getmContent())){
									sbImgs.append("_").append(pci.getmContent());
								}
								break;
							default:
								break;
							}
						}
					}
				}
				
				// Content texts are appended in document order with no deduplication; the array
				// slots are filled even when parseContent returns null.
				ContentsObject co = ParseUtils.parseContent(path);
				if(co != null){
					int size = co.getmContentsContentInfo().size();
					for (int i = 0; i < size; i++) {
						sbIndex.append("_").append(co.getmContentsContentInfo().get(i).getmContent());
					}
				}
				
				all[0]=sbPages.toString();
				all[1]=sbShot.toString();
				all[2]=sbBkg.toString();
				all[3]=sbScrl.toString();
				all[4]=sbImgs.toString();
				all[5]=sbRecs.toString();
				all[6]=sbIndex.toString();
			}else{
				all=null;
			}
			
			
		}
		
		return all;
	}

}
