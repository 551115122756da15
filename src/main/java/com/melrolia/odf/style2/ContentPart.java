/*
 * Holds the parsed content.xml of a note and keeps it in step with in-memory lists of styles,
 * pages, tags and categories. load() parses the document and, when parseDocument() returns false,
 * fills the style map, page list, presentation node and tag lists. Callers change the lists
 * through insertPage, addPage, removePage and createStyle. register() then passes the first
 * screen's thumbnail to the owning document, empties the presentation and automatic-styles nodes
 * and refills them from the lists before the parent register() runs. removeUnusedMedia deletes
 * picture and thumbnail files that no collected reference still names.
 */
package com.melrolia.odf.style2;

import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ParagraphStyle;
import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;
import com.melrolia.odf.style.FrameElement;
import com.melrolia.odf.style.Note2;
import com.melrolia.odf.style.PageElement;
import com.melrolia.odf.style.RecordInfo;
import com.melrolia.odf.style.Screen;
import com.melrolia.odf.style.Style;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * class 'ContentPart' stores and serves 'content.xml' <br/>
 * 1. read from 'content.xml' <br/>
 * 2. save to the 'content.xml' <br/>
 * 3. provide members to access 'content.xml' <br/>
 */
public class ContentPart extends XmlFile {

    // stores all styles
    HashMap<String, Style> styles = new HashMap<String, Style>();

    // stores all pages
    private ArrayList<PageElement> pages = new ArrayList<PageElement>();

    // stores all tags of notes
    private ArrayList<RecordInfo> tags = new ArrayList<RecordInfo>();

    // stores all categories of notes
    private ArrayList<RecordInfo> categories = new ArrayList<RecordInfo>();

    /**
     * The first office:presentation element, whose children savePages() rebuilds from pages, tags
     * and categories; it stays null when the document has none, and savePages() then only logs an
     * error.
     */
    private Node presentation = null; 
    /**
     * The first office:automatic-styles element, looked up only when a presentation exists;
     * saveStyles() replaces its children with the style map.
     */
    private Node automaticStyles = null; 
    /**
     * Read from the presentation through Note2 during load; null when there is no presentation.
     */
    private String noteType = null;
    
    /**
     * @param input
     */
    public ContentPart(InputStream input, OdfDocument doc) {
        super(input, doc);
    }

    /**
     * Load from file
     */
    @Override
    public void load() {
        // The collectors run only when parseDocument() returns false; otherwise every list stays
        // empty and presentation stays null.
        if(!parseDocument()) {
            collectStyles();
            collectPages();
            loadPresentation();
            collectTags();
        }
    }

    /**
     * collect all styles in 'content.xml'
     */
    private void collectStyles() {
        int count = 0;
        Node node = null;
        NodeList list = getDocument().getElementsByTagName("style:style");
        count = list.getLength();
        for (int i = 0; i < count; i++) {
            node = list.item(i);
            Style style = new Style(node, getContext());
            // Keyed by style name, so a later style:style with the same name replaces an earlier
            // one in the map.
            styles.put(style.getName(), style);
        }
    }

    /**
     * collect all pages in 'content.xml'
     */
    public void collectPages() {
        int count = 0;
        Node node = null;
        NodeList list = getDocument().getElementsByTagName("draw:page");
        count = list.getLength();
        for (int i = 0; i < count; i++) {
            node = list.item(i);
            PageElement pageElement = new PageElement(node, getContext());
            // Pages keep document order, and savePages() writes them back in list order.
            pages.add(pageElement);
        }
    }

    /**
     * collect all tags in 'content.xml'
     */
    public void collectTags() {
        int count = 0;
        Node node = null;
        NodeList list = getDocument().getElementsByTagName("record:tag");
        count = list.getLength();
        for (int i = 0; i < count; i++) {
            node = list.item(i);
            // The attribute count decides the list: one attribute makes a category, two a tag, and
            // any other count is skipped.
            if(node.getAttributes().getLength() == 1) {
                RecordInfo tag = new RecordInfo(node, getContext());
                categories.add(tag);
            } else if (node.getAttributes().getLength() == 2) {
                RecordInfo tag = new RecordInfo(node, getContext());
                tags.add(tag);
            }   
        }
    }
    
    private void loadPresentation() {
        presentation = getDocument().getElementsByTagName("office:presentation").item(0);
        if(presentation!=null){
            Note2 note2 = new Note2(presentation, getContext());
            noteType = note2.getNoteType();
            automaticStyles = getDocument().getElementsByTagName("office:automatic-styles").item(0);
        }
    }

    /**
     * get a style with the given name or refer
     * 
     * @param styleName
     * @return
     */
    public Style resolveStyle(String styleName, Object refer) {
        Style style = styles.get(styleName);

        // On a hit the refer object is registered on the style through addSpan; a miss returns
        // null, which lets OdfDocument.findStyle fall back to the styles part.
        if (style != null) {
            style.addSpan(refer);
        } else {
            style = null;
        }

        return style;
    }

    /**
     * get the pages
     * 
     * @return
     */
    public ArrayList<PageElement> getPages() {
        return pages;
    }

    /**
     * get the tags
     * 
     * @return
     */
    public ArrayList<RecordInfo> getTags() {
        return tags;
    }

    /**
     * get the categories
     * 
     * @return
     */
    public ArrayList<RecordInfo> getCategories() {
        return categories;
    }

    /**
     * save to disk
     */
    @Override
    public void register() {
    	// Runs before the DOM rebuild; within OdfDocument.save the meta part registers after
    	// content, so it already holds the copied thumbnail then.
    	syncThumbnail();
        savePages();
        saveStyles();
        // The DOM is rebuilt first, so the parent register() sees the current pages and styles.
        super.register();
    }

    private void syncThumbnail() {
    	// Acts only when the first page's first screen exists and has a thumbnail; its background
    	// is passed on only when non-null, so otherwise the earlier background stays.
    	if (pages!=null&&pages.size()!=0&&pages.get(0)!=null 
    			&&pages.get(0).getScreens()!=null&&pages.get(0).getScreens().size()!=0&&pages.get(0).getScreens().get(0)!=null
    			&&pages.get(0).getScreens().get(0).getThumbnail()!=null	) {
    		getContext().setThumbnailPath(pages.get(0).getScreens().get(0).getThumbnail());
    		if (pages.get(0).getScreens().get(0).getBackground()!=null) {
        		getContext().setThumbnailBackground(pages.get(0).getScreens().get(0).getBackground());
			}
    		
		}

    }


    /**
     * save all pages
     */
    public void savePages() {
        try {
            NodeList list = presentation.getChildNodes();
            int count = list.getLength();
            // Removing from the end keeps the indices of the live child list valid while it
            // shrinks.
            for(int i = count - 1; i >= 0; i--) {
                try {
                    presentation.removeChild(list.item(i));
                } catch (Exception e) {
                    Log.e("ContentXML", "savePages removeChild error");
                    e.printStackTrace();
                }
            }
            for(int i = 0; i < pages.size(); i++) {
                // saveNode() lets each page write its state into its node before that node is
                // appended.
                pages.get(i).saveNode();
                presentation.appendChild(pages.get(i).getPageNode());
            }
			// Tags and then categories are appended after the pages. Any exception, including one
			// from a null presentation, is logged by the outer catch and leaves the children only
			// partly rebuilt.
			for (RecordInfo item : tags) {
				presentation.appendChild(item.getNode());
			}
			for (RecordInfo item : categories) {
				presentation.appendChild(item.getNode());
			}
        } catch (Exception e) {
			e.printStackTrace();
			Log.d("ContentXML", "savePages error");
        }
    }

    /**
     * save all styles
     */
    public void saveStyles(){
        try {
            NodeList list = automaticStyles.getChildNodes();
            int count = list.getLength();
            for(int i = count - 1; i >= 0; i--) {
                try {
                    automaticStyles.removeChild(list.item(i));
                } catch (Exception e) {
                    Log.e("ContentXML", "saveStyles removeChild error");
                    e.printStackTrace();
                }
            }

            // HashMap iteration order is unspecified, so styles may be written in a different
            // order than they were read.
            for (HashMap.Entry<String, Style> entry : styles.entrySet()) {
                Style style = entry.getValue();
                automaticStyles.appendChild(style.getNode());
            }
        } catch (Exception e) {
			e.printStackTrace();
			Log.d("ContentXML", "saveStyles error");
        }
    }

    /**
     * remove page
     * 
     * @param page
     */
    public void removePage(PageElement page) {
        // The node is also detached from its parent at once, so the page leaves the DOM even
        // before the next savePages().
        pages.remove(page);
        Node pageNode = page.getNode();

        if(pageNode != null) {
            if(pageNode.getParentNode() != null) {
                pageNode.getParentNode().removeChild(pageNode);
            }
        }
    }

    /**
     * create a new style with the span in it
     */
    public Style createStyle(ArrayList<Object> paraSpans) {
        Style style = null;
        String styleName = "";
        String styleFamily = "";
        // paraSpans must hold at least one item; only the first decides the family, paragraph for
        // a ParagraphStyle and text for anything else.
        Object firstSpan = paraSpans.get(0);
        if(firstSpan instanceof ParagraphStyle) {
            styleFamily = "paragraph";
        } else {
            styleFamily = "text";
        }

        // The name follows the map size, so with 3 styles the new one is "style4", or the next
        // free number when that name is already taken.
        int nameIndex = styles.size() + 1;
        while (styles.containsKey("style" + nameIndex)) {
            nameIndex++;
        }
        styleName = "style" + nameIndex;
        // The element is created in this document but not attached; saveStyles() places it under
        // automatic styles on the next register().
        Element node = getDocument().createElement("style:style");
        style = new Style(node, getContext());
        style.setName(styleName);
        style.setFamily(styleFamily);
        style.writeSpans(paraSpans, styleFamily);
        styles.put(styleName, style);
        return style;
    }
    /**
     * insert a new page at
     * @param index
     * @param page
     */
    public void insertPage(int index, PageElement page) {
        // Only the list changes; the DOM follows on the next savePages().
        pages.add(index, page);
    }

    /**
     * add a new page
     * @param page
     */
    public void addPage(PageElement page) {
        pages.add(page);
    }

    /**
     * get the note type of the presentation
     * @return
     */
    public String getNoteType(){
        return noteType;
    }

    /**
     * get default font size
     * @return
     */
    public int getDefaultFontSize() {
        Style style = styles.get("DefaultFontSize");
        Object span;
        // 60 is returned when no DefaultFontSize style exists or it carries no AbsoluteSizeSpan;
        // with several such spans the last one wins.
        int fontSize = 60;
        if (style != null) {

            for (Object o : style.getSpans()) {
                span = o;
                if (span instanceof AbsoluteSizeSpan){
                    fontSize = ((AbsoluteSizeSpan) span).getSize();
                }
            }
        }
        return fontSize;
    }

    /**
     * get default component's font size
     * @return
     */
    public int getDefaultComponentFontSize() {
        Style style = styles.get("DefaultComponentFontSize");
        Object span;
        // Same rule as getDefaultFontSize, read from the DefaultComponentFontSize style.
        int fontSize = 60;
        if (style != null) {

            for (Object o : style.getSpans()) {
                span = o;
                if (span instanceof AbsoluteSizeSpan){
                    fontSize = ((AbsoluteSizeSpan) span).getSize();
                }
            }
        }
        return fontSize;
    }
    
    private  void deleteUnlistedFiles(String dir, ArrayList<String> usedFileNames) {	
		File file = new File(dir);
		File mFile;
	    // A missing folder or a path that is not a directory gives a null list, and nothing is
	    // deleted.
	    if (file.list() != null ) {
	    	int counts = file.list().length;
	    	String[] strFile = file.list();
	    	for (int i=0; i<counts; i++) {
	    		mFile = new File(dir, strFile[i]);
	    		// Only regular files are considered; subfolders are left alone, as are unlisted
	    		// files whose names start with template.
	    		if (mFile.isFile()) {
	    			String name = mFile.getName();
	    			if (!usedFileNames.contains(name)) {
						if (!name.startsWith("template")) {
				    		//if not include, delete it.
				    		mFile.delete();
						} 
	    			}
	    		}
	    	}
	    }            		
	}
    
    /**
     * delete files in the Pictures and Thumbnails folders that the note no longer references
     */
    public void removeUnusedMedia(boolean clearAll, String notePath) {

    	// One name list serves both folders, so a name found in any reference keeps files of that
    	// name in Pictures and in Thumbnails.
    	ArrayList<String> usedMediaFiles = new ArrayList<String>();
    	
    	// With clearAll the attributes of every matching element in the DOM are scanned; the other
    	// branch walks the in-memory pages, screens and frames and covers only what those lists
    	// hold. OdfDocument.save passes false.
    	if (clearAll) {
    		NodeList lists = getDocument().getElementsByTagName("draw:image");
    		int count = lists.getLength();
    		for (int i = 0; i < count; i++) {
    			Node item = lists.item(i);
    			NamedNodeMap attrList =  item.getAttributes();
    			int leng = attrList.getLength();
    			for (int j = 0; j < leng ; j++) {
    				Node node = attrList.item(j);
    				// Only values containing a slash count, and the second segment is kept:
    				// Pictures/a.png gives a.png, while a/b/c gives b.
    				if (node.getNodeName().equals("xlink:href")&&node.getNodeValue().contains("/")) {
    					String[] paths = node.getNodeValue().split("/");
    					usedMediaFiles.add(paths[1]);
    				}			
    			}
    		}
    		
    		lists = getDocument().getElementsByTagName("melrolia:thumbnail");
    		count = lists.getLength();
    		for (int i = 0; i < count; i++) {
    			Node item = lists.item(i);
    			NamedNodeMap attrList =  item.getAttributes();
    			int leng = attrList.getLength();
    			for (int j = 0; j < leng ; j++) {
    				Node node = attrList.item(j);
    				if (node.getNodeName().equals("melrolia:thumbnail-name")&&node.getNodeValue().contains("/")) {
    					String[] paths = node.getNodeValue().split("/");
    					usedMediaFiles.add(paths[1]);
    				}			
    			}
    		}
    		
    		lists = getDocument().getElementsByTagName("melrolia:background");
    		count = lists.getLength();
    		for (int i = 0; i < count; i++) {
    			Node item = lists.item(i);
    			NamedNodeMap attrList =  item.getAttributes();
    			int leng = attrList.getLength();
    			for (int j = 0; j < leng ; j++) {
    				Node node = attrList.item(j);
    				if (node.getNodeName().equals("melrolia:background-name")&&node.getNodeValue().contains("/")) {
    					String[] paths = node.getNodeValue().split("/");
    					usedMediaFiles.add(paths[1]);
    				}			
    			}
    		}
    		
    		lists = getDocument().getElementsByTagName("draw:text-box");
    		count = lists.getLength();
    		for (int i = 0; i < count; i++) {
    			Node item = lists.item(i);
    			NamedNodeMap attrList =  item.getAttributes();
    			int leng = attrList.getLength();
    			for (int j = 0; j < leng ; j++) {
    				Node node = attrList.item(j);
    				if (node.getNodeName().equals("melrolia:textbox-background")&&node.getNodeValue()!=null&&!node.getNodeValue().equals("")&&node.getNodeValue().contains("/")) {
    					String[] paths = node.getNodeValue().split("/");
    					usedMediaFiles.add(paths[1]);
    				}			
    			}
    		}
    	}
    	else if (pages != null){
            for(int i = 0; i < pages.size(); i ++) {
                ArrayList<Screen> screens = pages.get(i).getScreens();
                // Pages without screens are skipped; a screen without frames still has its
                // background and thumbnail recorded before the continue below.
                if(screens == null || screens.size() == 0) {
                    continue;
                }

                for(int j = 0; j < screens.size(); j ++) {
                    Screen screen = screens.get(j);

                    if(screen == null) {
                        continue;
                    }

                    // Get picture and thumbnail file names from screen.
                    String screenPicture = screen.getBackground();
                    String screenThumbnail = screen.getThumbnail();

                    // The slash check makes split return at least two parts here, so paths[1]
                    // exists.
                    if(screenPicture != null && !TextUtils.isEmpty(screenPicture) && screenPicture.contains("/")) {
						String[] paths = screenPicture.split("/");
						usedMediaFiles.add(paths[1]);
					}

                    if(screenThumbnail != null && !TextUtils.isEmpty(screenThumbnail) && screenThumbnail.contains("/")) {
						String[] paths = screenThumbnail.split("/");
	                    usedMediaFiles.add(paths[1]);
					}
                    
            		ArrayList<FrameElement> frames = screen.getFrames();
            		if (frames==null || frames.size() == 0) {
            			continue;
            		}
            		
                    for(int k = 0; k < frames.size(); k ++) {
                    	FrameElement f = frames.get(k);
                    	
                    	if(f == null) {
                            continue;
                        }
                    	
                    	// Get media file names referenced by the frame.
                    	String imageHref = f.getImageHref();
                    	if(imageHref != null && !TextUtils.isEmpty(imageHref) && imageHref.contains("/")) {
							String[] paths = imageHref.split("/");
							usedMediaFiles.add(paths[1]);
						}
                    	
                    	// A text box background containing a slash is also treated as a media path.
                    	String background = f.getTextBoxBackground();
                    	if(background != null && !TextUtils.isEmpty(background)&& background.contains("/")) {
                    		String[] paths = background.split("/");
                    		usedMediaFiles.add(paths[1]);
                    	}
                    }
                }
            }
    	}
    	
    	// notePath is joined to the folder name without a separator, so it must already end with
    	// one.
    	deleteUnlistedFiles(notePath + "Pictures", usedMediaFiles);
    	deleteUnlistedFiles(notePath + "Thumbnails", usedMediaFiles);
    }
}
