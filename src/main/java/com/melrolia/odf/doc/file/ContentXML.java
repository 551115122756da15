/*
 * Loads and saves the main content document of a note: the style table, the pages, the record tags
 * and the type of the presentation. parse reads styles, then pages, then the presentation element
 * and the automatic-styles element, then record tags. The in-memory lists are edited through the
 * add, remove and reorder methods, and save writes them back by emptying the presentation and
 * automatic-styles elements and appending the current page, tag and style nodes. validExtraFiles
 * collects every picture and thumbnail file name still in use and deletes all other files from the
 * note's Pictures and Thumbnails folders.
 */
package com.melrolia.odf.doc.file;

import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ParagraphStyle;
import android.util.Log;

import com.melrolia.odf.data.Draw__frame;
import com.melrolia.odf.data.Draw__page;
import com.melrolia.odf.data.Melrolia__screen;
import com.melrolia.odf.data.Office_presentation;
import com.melrolia.odf.data.Record_tag;
import com.melrolia.odf.data.Style__style;
import com.melrolia.odf.doc.OdfDoc;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContentXML extends XMLFile {

    private final static String TEMPLATE = "template";

    private final static String MELROLIA_BACKGROUND = "melrolia:background";
    private final static String MELROLIA_BACKGROUND_NAME = "melrolia:background-name";
    private final static String MELROLIA_THUMBNAIL = "melrolia:thumbnail";
    private final static String MELROLIA_THUMBNAIL_NAME = "melrolia:thumbnail-name";
    private final static String DRAW_IMAGE = "draw:image";
    private final static String DRAW_TEXTBOX = "draw:text-box";
    private final static String MELROLIA_TEXTBOX_BACKGROUND = "melrolia:textbox-background";

    private final static String SPEC_CHAR = "/";
    private final static String DEMO_LOG = "demotest";
    private final static String DRAW_PAGE = "draw:page";
    private final static String STYLE_STYLE = "style:style";
    private final static String OFFICE_PRESENTATION = "office:presentation";
    private final static String RECORD_TAG = "record:tag";
    private final static String OFFICE_AUTOMATIC_STYLES = "office:automatic-styles";
    private final static String DEFAULT_FONT_SIZE = "DefaultFontSize";
    private final static String DEFAULT_COMPONENT_FONT_SIZE = "DefaultComponentFontSize";
    private final static String XLINK_HREF = "xlink:href";

    /**
     * Styles keyed by their name; a later style:style element with the same name replaces the
     * earlier one.
     */
    HashMap<String, Style__style> mStyles = new HashMap<String, Style__style>();

    private ArrayList<Draw__page> mPages = new ArrayList<Draw__page>();
    private ArrayList<Record_tag> mRecordAutoTags = new ArrayList<Record_tag>();
    private ArrayList<Record_tag> mRecordManualTags = new ArrayList<Record_tag>();

    /**
     * The first office:presentation element; pages and record tags are reattached under it on
     * save.
     */
    private Node mOfficeNode = null;
    /**
     * The first office:automatic-styles element; all styles are reattached under it on save.
     */
    private Node mStyleNode = null;
    private String mNoteType = null;

    public ContentXML(InputStream inputStream, OdfDoc odfDoc) {
        super(inputStream, odfDoc);

    }

    @Override
    public void parse() {
        // The rest of parsing runs only when parseDoc returns false. referStyle reads mStyles, so
        // styles are loaded first and any style lookup before parseStyles has run gets null.
        if (!parseDoc()) {
            parseStyles();
            parsePages();
            parseParent();
            parseRecordTag();
        }
    }

    private void parseStyles() {
        Document doc = document();
        // getElementsByTagName searches the whole document, so style:style elements are collected
        // wherever they sit.
        NodeList nodes = doc.getElementsByTagName(STYLE_STYLE);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);

            Style__style style = new Style__style(node, getOwnerDoc());
            mStyles.put(style.getName(), style);
        }
    }

    public void parsePages() {
        Document doc = document();

        // Pages are stored in document order, and that order is the order savePagesAndRecordTags
        // appends them back.
        NodeList pageNodeList = doc.getElementsByTagName(DRAW_PAGE);

        for (int j = 0; j < pageNodeList.getLength(); j++) {
            Node node = pageNodeList.item(j);

            mPages.add(new Draw__page(node, getOwnerDoc()));

        }

    }

    public void parseRecordTag() {
        Document doc = document();

        NodeList record_tag_list = doc.getElementsByTagName(RECORD_TAG);

        // one attribute marks a manual tag, two attributes an automatic one
        for (int i = 0; i < record_tag_list.getLength(); i++) {
            Node node = record_tag_list.item(i);
            // Tags with any other number of attributes are put in neither list, so they are not
            // written back on save.
            if (node.getAttributes().getLength() == 1) {
                mRecordManualTags.add(new Record_tag(node, getOwnerDoc()));
            } else if (node.getAttributes().getLength() == 2) {
                mRecordAutoTags.add(new Record_tag(node, getOwnerDoc()));
            }
        }
    }

    private void parseParent() {
        NodeList officePresentationNodeList = document().getElementsByTagName(OFFICE_PRESENTATION);

        // Only the first office:presentation is used; when there is none, mNoteType and mStyleNode
        // stay null.
        mOfficeNode = officePresentationNodeList.item(0);

        if (mOfficeNode != null) {
            Office_presentation office = new Office_presentation(mOfficeNode, getOwnerDoc());
            mNoteType = office.getNoteType();
            NodeList styleNodeList = document().getElementsByTagName(OFFICE_AUTOMATIC_STYLES);
            mStyleNode = styleNodeList.item(0);
        }
    }

    /**
     * Returns null for an unknown name; otherwise the reference is recorded on the style before it
     * is returned.
     */
    public Style__style referStyle(String styleName, Object reference) {
        Style__style style = mStyles.get(styleName);
        if (style != null) {
            style.refer(reference);
        }
        return style;
    }

    public boolean unReferStyle(Style__style style, Object reference) {
        // containsValue scans every style in the map, so this overload costs time linear in the
        // number of styles.
        if (mStyles.containsValue(style)) {
            style.unRefer(reference);
            return true;
        }
        return false;
    }

    public boolean unReferStyle(String styleName, Object reference) {
        if (mStyles.containsKey(styleName)) {
            mStyles.get(styleName).unRefer(reference);
            return true;
        }
        return false;
    }

    public ArrayList<Draw__page> getPageList() {
        return mPages;
    }

    public ArrayList<Record_tag> getRecordAutoTagList() {
        return mRecordAutoTags;
    }

    public ArrayList<Record_tag> getRecordManualTagList() {
        return mRecordManualTags;
    }

    @Override
    public void save() {
        // The thumbnail paths are handed to the owner document first, then pages and tags, then
        // styles are rebuilt in the DOM, and only after that does the parent save run, so it sees
        // the updated tree.
        saveMainThumbnail();
        savePagesAndRecordTags();
        saveStyles();
        super.save();
    }

    private void saveMainThumbnail() {
        // The thumbnail comes from the first screen of the first page, and the background path is
        // set only when that screen has one.
        if (mPages != null && mPages.size() != 0 && mPages.get(0) != null
                && mPages.get(0).getScreens() != null && mPages.get(0).getScreens().get(0) != null
                && mPages.get(0).getScreens().get(0).getThumbnail() != null) {
            getOwnerDoc().setMainThumbPath(mPages.get(0).getScreens().get(0).getThumbnail());
            if (mPages.get(0).getScreens().get(0).getBackground() != null) {
                getOwnerDoc().setMainThumbBackgroundPath(mPages.get(0).getScreens().get(0).getBackground());
            }

        }
    }

    public void savePagesAndRecordTags() {
        try {
            // getChildNodes is live, so children are removed from the last index down; removing
            // upward would shift the indexes and skip nodes. Each removal has its own try, so one
            // failure does not stop the rest.
            NodeList pageNodeOldList = mOfficeNode.getChildNodes();
            int len = pageNodeOldList.getLength();
            for (int i = len - 1; i >= 0; i--) {
                try {
                    mOfficeNode.removeChild(pageNodeOldList.item(i));
                } catch (Exception e) {
                    Log.e("ContentXML", "savePages removeChild error");
                    e.printStackTrace();
                }
            }

            // Each page first saves its own node, then is appended in mPages order, so reordering
            // done with changePagePosition or addPage shows up here. Automatic tags follow the
            // pages, then manual tags.
            for (int j = 0; j < mPages.size(); j++) {
                mPages.get(j).saveNode();

                mOfficeNode.appendChild(mPages.get(j).getPageNode());

            }
            for (Record_tag tag : mRecordAutoTags) {
                mOfficeNode.appendChild(tag.getOwnerNode());
            }

            for (Record_tag tag : mRecordManualTags) {
                mOfficeNode.appendChild(tag.getOwnerNode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ContentXML", "savePages error");
        }

    }


    public void saveStyles() {
        try {
            // The old style elements are cleared in the same backward way as in
            // savePagesAndRecordTags.
            NodeList styleOldList = mStyleNode.getChildNodes();
            int len = styleOldList.getLength();
            for (int i = len - 1; i >= 0; i--) {
                try {
                    mStyleNode.removeChild(styleOldList.item(i));
                } catch (Exception e) {
                    Log.e("ContentXML", "saveStyles removeChild error");
                    e.printStackTrace();
                }
            }
            // The styles come out in HashMap order, so their order in the output is not defined
            // and can differ from the input.
            Iterator<Map.Entry<String, Style__style>> iter = mStyles.entrySet()
                    .iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Style__style> entry = iter.next();
                String key = entry.getKey();
                Style__style val = (Style__style) entry.getValue();
                mStyleNode.appendChild(val.getStyleNode());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ContentXML", "saveStyles error");
        }
    }

    /**
     * The page is dropped from the list and also detached from its DOM parent at once, without
     * waiting for save.
     */
    public void removePage(Draw__page draw__page) {
        mPages.remove(draw__page);
        Node node = draw__page.getOwnerNode();
        if (node != null) {
            if (node.getParentNode() != null)
                node.getParentNode().removeChild(node);
        }
    }

    /**
     * newindex is read against the list after removal. For example, with pages [A, B, C], oldindex
     * 0 and newindex 2 remove A to give [B, C], then insert it at 2 to give [B, C, A].
     */
    public void changePagePosition(int newindex, int oldindex) {
        Draw__page draw__page = mPages.get(oldindex);
        mPages.remove(oldindex);
        mPages.add(newindex, draw__page);
    }

    /**
     * The first span object picks the family: a ParagraphStyle gives "paragraph", anything else
     * "text". The list has to hold at least one element, because get(0) is read.
     */
    public Style__style addNewStyle(ArrayList<Object> objects) {
        String StyleFamily;
        if (objects.get(0) instanceof ParagraphStyle) {
            StyleFamily = "paragraph";
        } else {
            StyleFamily = "text";
        }
        // The name is derived from the map size. For example, with 3 styles the new name is
        // "style4", or the next free number when that name is already taken.
        int nameIndex = mStyles.size() + 1;
        String newName = "style" + nameIndex;
        while (mStyles.containsKey(newName)) {
            nameIndex++;
            newName = "style" + nameIndex;
        }
        // The new element is not attached to the tree here; it enters the DOM only when saveStyles
        // appends every style in mStyles.
        Node node = document().createElement("style:style");
        Style__style style = new Style__style(node, getOwnerDoc());
        style.setStyleName(newName);
        style.setStyleFamily(StyleFamily);
        style.setProperties(objects, StyleFamily);
        mStyles.put(newName, style);
        return style;
    }

    public void addPage(int index, Draw__page draw__page) {
        mPages.add(index, draw__page);
    }

    public void addPage(Draw__page draw__page) {
        mPages.add(draw__page);

    }

    public String getNoteType() {
        return mNoteType;
    }

    /**
     * The size falls back to 60 when no style is named DefaultFontSize or it holds no
     * AbsoluteSizeSpan. When there are several such spans the last one wins; for example, sizes 40
     * then 48 give 48.
     */
    public int getDefaultFontSize() {
        Style__style defalutFontStyle = mStyles.get(DEFAULT_FONT_SIZE);
        int fontsize = 60;
        if (defalutFontStyle != null) {
            ArrayList<Object> spans = defalutFontStyle.getSpans();
            for (Object object : spans) {
                if (object instanceof AbsoluteSizeSpan) {
                    AbsoluteSizeSpan mySpan = (AbsoluteSizeSpan) object;
                    fontsize = mySpan.getSize();
                }
            }
            return fontsize;
        } else {
            return fontsize;
        }
    }

    /**
     * Works like getDefaultFontSize but reads the DefaultComponentFontSize style, with the same
     * fallback of 60.
     */
    public int getDefaultComponentFontSize() {
        Style__style defalutFontStyle = mStyles.get(DEFAULT_COMPONENT_FONT_SIZE);
        int fontsize = 60;
        if (defalutFontStyle != null) {
            ArrayList<Object> spans = defalutFontStyle.getSpans();
            for (Object object : spans) {
                if (object instanceof AbsoluteSizeSpan) {
                    AbsoluteSizeSpan mySpan = (AbsoluteSizeSpan) object;
                    fontsize = mySpan.getSize();
                }
            }
            return fontsize;
        } else {
            return fontsize;
        }
    }

    /**
     * Only regular files directly in the folder are looked at; subfolders are never entered or
     * deleted. A file is deleted unless its name is in the list or begins with "template". When
     * the folder does not exist, list() returns null and nothing happens.
     */
    private void deleteExtraFiles(String strFileDir, ArrayList<String> nameArrayList) {
        // read the dir...
        File picFileDir = new File(strFileDir);

        if (picFileDir.list() != null) {
            int nFileLength = picFileDir.list().length;
            String[] sFileName = picFileDir.list();

            // get each file name ...
            for (int i = 0; i < nFileLength; i++) {
                File child_file = new File(strFileDir, sFileName[i]);
                if (child_file.isFile()) {
                    String fileName = child_file.getName();
                    if (!nameArrayList.contains(fileName) && !fileName.startsWith(TEMPLATE)) {
                        child_file.delete();
                    }
                }
            }
        }

    }

    /**
     * The names in use come either from the attributes in the DOM (fromDocument true) or from the
     * in-memory pages, screens and frames. One combined list then guards both folders, so a name
     * found anywhere protects a file of that name in either folder.
     */
    public void validExtraFiles(boolean fromDocument, String fileName) {

        Long.valueOf(System.currentTimeMillis());

        ArrayList<String> nameArrayList = new ArrayList<String>();
        if (fromDocument) {
            // parse document ...
            // read draw:image element
            NodeList drawImageNodeList = document().getElementsByTagName(DRAW_IMAGE);

            for (int i = 0; i < drawImageNodeList.getLength(); i++) {
                Node drawImageNode = drawImageNodeList.item(i);

                NamedNodeMap nodeMap = drawImageNode.getAttributes();

                for (int j = 0; j < nodeMap.getLength(); j++) {
                    Node attr = nodeMap.item(j);

                    String name = attr.getNodeName();
                    if (name.equals(XLINK_HREF)) {
                        // A path is kept only by the segment after its first "/": "Pictures/a.png"
                        // gives "a.png", and "a/b/c" gives "b". Values without "/" add nothing.
                        if (attr.getNodeValue().contains(SPEC_CHAR)) {
                            String[] picturePath = attr.getNodeValue().split(SPEC_CHAR);

                            nameArrayList.add(picturePath[1]);
                        }
                    }
                }
            }

            // read melrolia:thumbnail element
            NodeList fihThumNodeList = document().getElementsByTagName(MELROLIA_THUMBNAIL);

            for (int i = 0; i < fihThumNodeList.getLength(); i++) {
                Node fihThumNode = fihThumNodeList.item(i);

                NamedNodeMap nodeMap = fihThumNode.getAttributes();

                for (int j = 0; j < nodeMap.getLength(); j++) {
                    Node attr = nodeMap.item(j);

                    String name = attr.getNodeName();
                    if (name.equals(MELROLIA_THUMBNAIL_NAME)) {
                        if (attr.getNodeValue().contains(SPEC_CHAR)) {
                            String[] thumPath = attr.getNodeValue().split(SPEC_CHAR);

                            nameArrayList.add(thumPath[1]);
                        }
                    }
                }
            }

            // read melrolia:background element
            NodeList fihbackgroundNodeList = document().getElementsByTagName(MELROLIA_BACKGROUND);

            for (int i = 0; i < fihbackgroundNodeList.getLength(); i++) {
                Node fihBackNode = fihbackgroundNodeList.item(i);

                NamedNodeMap nodeMap = fihBackNode.getAttributes();

                for (int j = 0; j < nodeMap.getLength(); j++) {
                    Node attr = nodeMap.item(j);

                    String name = attr.getNodeName();
                    if (name.equals(MELROLIA_BACKGROUND_NAME)) {
                        if (attr.getNodeValue().contains(SPEC_CHAR)) {
                            String[] backPath = attr.getNodeValue().split(SPEC_CHAR);

                            nameArrayList.add(backPath[1]);
                        }
                    }
                }
            }

            // read draw:text-box element
            NodeList textboxNodeList = document().getElementsByTagName(DRAW_TEXTBOX);

            for (int i = 0; i < textboxNodeList.getLength(); i++) {
                Node textboxNode = textboxNodeList.item(i);

                NamedNodeMap nodeMap = textboxNode.getAttributes();

                for (int j = 0; j < nodeMap.getLength(); j++) {
                    Node attr = nodeMap.item(j);

                    String name = attr.getNodeName();
                    if (name.equals(MELROLIA_TEXTBOX_BACKGROUND)) {
                        // Unlike the other branches, this one checks only for a non-empty value
                        // before splitting on "/".
                        if (attr.getNodeValue() != null && !attr.getNodeValue().equals("")) {
                            String[] textboxBackPath = attr.getNodeValue().split(SPEC_CHAR);

                            nameArrayList.add(textboxBackPath[1]);
                        }

                    }
                }
            }

        } else {
            // read page list
            if (mPages != null) {
                for (int i = 0; i < mPages.size(); i++) {
                    Draw__page page = mPages.get(i);
                    ArrayList<Melrolia__screen> screenArrayList = page.getScreens();
                    if (screenArrayList != null && screenArrayList.size() != 0) {
                        for (int j = 0; j < screenArrayList.size(); j++) {
                            Melrolia__screen screen = screenArrayList.get(j);
                            if (screen != null) {
                                String backGround = screen.getBackground();
                                String thumbnail = screen.getThumbnail();
                                // The in-memory branch reads the same two-part paths: screen
                                // background and thumbnail, then each frame's image and
                                // background. A screen with no frames skips only the frame step.
                                if (backGround != null && !TextUtils.isEmpty(backGround) && backGround.contains(SPEC_CHAR)) {
                                    String[] imagePath = backGround.split(SPEC_CHAR);
                                    nameArrayList.add(imagePath[1]);
                                }
                                if (thumbnail != null && !TextUtils.isEmpty(thumbnail) && thumbnail.contains(SPEC_CHAR)) {
                                    String[] thumbnailPath = thumbnail.split(SPEC_CHAR);
                                    nameArrayList.add(thumbnailPath[1]);
                                }
                                ArrayList<Draw__frame> drawArrayList = screen.getDrawFrames();
                                if (drawArrayList == null || drawArrayList.size() == 0) {
                                    continue;
                                }
                                for (int k = 0; k < drawArrayList.size(); k++) {
                                    Draw__frame frame = drawArrayList.get(k);
                                    if (frame != null) {
                                        String imagePath = frame.getImagePath();
                                        if (imagePath != null && !TextUtils.isEmpty(imagePath) && imagePath.contains(SPEC_CHAR)) {
                                            String[] imagePathArray = imagePath.split(SPEC_CHAR);
                                            nameArrayList.add(imagePathArray[1]);
                                        }
                                        String background = frame.getBackground();
                                        if (background != null && !TextUtils.isEmpty(background) && background.contains(SPEC_CHAR)) {
                                            String[] backPathArray = background.split(SPEC_CHAR);
                                            nameArrayList.add(backPathArray[1]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // fileName is joined to the folder names as it is, so it has to end with a path separator
        // for these to name folders inside the note.
        deleteExtraFiles(fileName + "Pictures", nameArrayList);
        deleteExtraFiles(fileName + "Thumbnails", nameArrayList);

        Long.valueOf(System.currentTimeMillis());
    }
}
