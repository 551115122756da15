/*
 * Reads a note's XML files into model objects. index.xml gives a NoteInfo with its page blocks,
 * each page file gives a NoteRecord with its layers and absolute asset paths, and content.xml
 * gives a PageList of text entries. All parsing goes through parseDocument, which returns null on
 * any failure, and each parser returns null when the root element count is wrong or a field read
 * throws, so callers only need null checks. Numbers go through SaveUtils, which turns bad or
 * missing attributes into -1 or 1.0 instead of failing. buildIndexTerms combines these, walking a
 * note's pages to collect file names and text into underscore-joined strings.
 */
package com.melrolia.note.model;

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

import com.melrolia.note.template.TemplatePaths;

public class ParseUtils {

    public static String TAG = "ParseUtils";

    /**
     * 解析xml
     * @param file
     * @return 解析失败时返回null
     */
    public static Document parseDocument(File file){
        // Errors from the factory, the parser or file I/O are all swallowed and leave doc null, so
        // null is the only failure signal.
        Document doc = null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // 禁止DOCTYPE, 防止外部实体注入; 不支持该特性的解析器照常解析
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
        }
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            doc = builder.parse(file);
        } catch (ParserConfigurationException | SAXException | IOException e) {
        }
        return doc;
    }

    /**
     * 加载便签
     */
    public static NoteInfo loadNote(String path) {
        // Expects index.xml directly inside the note directory; for example, /notes/n1 becomes
        // /notes/n1/index.xml.
        return parseNote(new File(path + File.separator + "index.xml"));
    }
    
    /**
     * 解析便签目录
     * @param file 索引文件
     */
    public static NoteInfo parseNote(File file) {
        Document doc = parseDocument(file);
        if (null == doc) {
            return null;
        }
        // Exactly one Note element is required; zero or several make the file invalid.
        NodeList noteNodeList = doc.getElementsByTagName("Note");
        if (noteNodeList == null || noteNodeList.getLength() != 1) {
            return null;
        }
        // getElementsByTagName searches the whole tree, so Page elements count wherever they sit;
        // at least one is required.
        NodeList pageNodeList = doc.getElementsByTagName("Page");
        if (pageNodeList == null || 0 == pageNodeList.getLength()) {
            return null;
        }
        int pageCount = pageNodeList.getLength();
        NoteInfo note = new NoteInfo();
        Element element = (Element) noteNodeList.item(0);
        note.setTitle(element.getAttribute("title"));
        // Missing or malformed numeric attributes become -1 through SaveUtils, so number="" gives
        // page number -1, while a missing version falls back to 1.0.
        note.setPageNumber(SaveUtils.parseInt(element.getAttribute("number")));
        note.setModifiedTime(SaveUtils.parseLong(element.getAttribute("timestamp")));
        note.setThumbnail(element.getAttribute("thumbnail"));
        // These flags are true only for the exact string "1"; any other value or a missing
        // attribute gives false.
        note.setHasRecord("1".equals(element.getAttribute("hasRecord")));
        note.setHasImage("1".equals(element.getAttribute("hasImage")));
        note.setFavorite("1".equals(element.getAttribute("isFav")));
        note.setEditFrameWidth(SaveUtils.parseInt(element.getAttribute("editFrameWidth")));
        note.setEditFrameHeight(SaveUtils.parseInt(element.getAttribute("editFrameHeight")));
        note.setEditLineHeight(SaveUtils.parseInt(element.getAttribute("editLineHeight")));
        note.setEditRotateSize(SaveUtils.parseInt(element.getAttribute("editRotateSize")));
        note.setReadTimes(SaveUtils.parseInt(element.getAttribute("readtimes")));
        note.setVersion(SaveUtils.parseFloat(element.getAttribute("version")));
        note.setTemplateId(element.getAttribute("templateid"));
        //设置录音文件路径
        String pagePath = file.getParent();
        // The record path sits in recs/ beside index.xml. getAttribute returns "" for a missing
        // attribute, so the path then ends in the separator.
        note.setRecordPath(pagePath + File.separator 
                + "recs" + File.separator + element.getAttribute("recordname"));
        // Each Page becomes a NoteBlock built from its index and description attributes; a
        // non-numeric index gives -1 rather than an exception.
        try {
            for (int x = 0; x < pageCount; x++) {
                Element element1 = (Element) pageNodeList.item(x);
                String text = element1.getAttribute("index");
                String thumb = element1.getAttribute("description");
                NoteBlock page = new NoteBlock(SaveUtils.parseInt(text), thumb);
                note.getBlocks().add(page);
            }
        } catch (Exception ex) {
            // A failure on any single page discards the whole note.
            note = null;
        }
        if (null == note) {
            return null;
        }
        return note;
    }

    /**
     * 解析Page文件
     * @param file page文件
     */
    public static NoteRecord parsePage(File file) {
        // 获取页的索引信息
        Document doc = parseDocument(file);

        if (null == doc) {
            return null;
        }
        // 笔记的根目录
        File notePath = file.getParentFile().getParentFile();
        // 特殊处理模板
        if (file.getName().equals(TemplatePaths.TEMPLATE_FILE_NAME)) {
            notePath = file.getParentFile();
        }
        NodeList pageNodeList = doc.getElementsByTagName("Page");
        // A null root, as when the file has no parent directory, or any Page count other than one
        // rejects the file.
        if (notePath == null || pageNodeList == null
                || pageNodeList.getLength() != 1) {
            return null;
        }
        // Component elements are collected from the whole document, not only from under the Page
        // element.
        NodeList layerNodeList = doc.getElementsByTagName("Component");
        NoteRecord record = new NoteRecord();
        Element element = (Element) pageNodeList.item(0);
        record.setBackground(element.getAttribute("background"));
        // Asset paths are built even when the attribute is missing; for example,
        // background="b.png" under /notes/n1 gives /notes/n1/background/b.png.
        record.setBackgroundAbsPath(notePath.getAbsolutePath() + File.separator +
                "background" +
                File.separator + record.getBackground());
        record.setScreenShot(element.getAttribute("screenshot"));
        record.setScreenShotAbsPath(notePath.getAbsolutePath() + File.separator +
                "screenshots" +
                File.separator + record.getScreenShot());
        record.setEditPaddingTop(SaveUtils.parseInt(element.getAttribute("editpaddingtop")));
        record.setEditPaddingLeft(SaveUtils.parseInt(element.getAttribute("editpaddingleft")));
        record.setEditPaddingRight(SaveUtils.parseInt(element.getAttribute("editpaddingright")));
        record.setEditHint(element.getAttribute("edithint"));
        // The hint color is parsed as a long, so a missing attribute gives -1.
        record.setHintColor(SaveUtils.parseLong(element.getAttribute("color")));
        // Any exception while reading layers drops the whole record, so callers get null rather
        // than a page with only some layers.
        try {
            // Any value but 0 counts as visible. A missing attribute parses to -1 and so also
            // counts as visible.
            record.setEditVisible(0 != SaveUtils.parseInt((element.getAttribute("editvisible"))));
            record.setTemplateId(element.getAttribute("templateid"));
            for (int i = 0, count = layerNodeList.getLength(); i < count; i++) {
                Element layerElement = (Element) layerNodeList.item(i);
                NoteLayer layer = new NoteLayer();
                String content = "";
                // Layer content is the value of the first child node, and an empty element has no
                // child, so content stays empty. If the first child is an element, its node value
                // is null and the length call below throws, which drops the record.
                Node node = layerElement.getFirstChild();
                if (null != node){
                    content = "".equals(node.getNodeValue().length()) ? "" : node.getNodeValue();
                }
                layer.setContent(content);
                layer.setType(SaveUtils.parseInt(layerElement.getAttribute("type")));
                layer.setLayer(SaveUtils.parseInt(layerElement.getAttribute("layer")));
                layer.setX(SaveUtils.parseFloat(layerElement.getAttribute("x")));
                layer.setY(SaveUtils.parseFloat(layerElement.getAttribute("y")));
                layer.setWidth(SaveUtils.parseInt(layerElement.getAttribute("w")));
                layer.setHeight(SaveUtils.parseInt(layerElement.getAttribute("h")));
                layer.setRotation(SaveUtils.parseInt(layerElement.getAttribute("rotation")));
                // A missing x, y or scale parses to 1.0, while a missing width, height or rotation
                // parses to -1.
                layer.setScale(SaveUtils.parseFloat(layerElement.getAttribute("scale")));
                layer.setBackgroundColor(SaveUtils.parseLong(layerElement.getAttribute("bgdcolor")));
                layer.setBaseline(layerElement.getAttribute("baseline"));
                layer.setTextColor(SaveUtils.parseLong(layerElement.getAttribute("color")));
                layer.setTextSize(SaveUtils.parseInt(layerElement.getAttribute("size")));
                layer.setTextFonts(SaveUtils.parseInt(layerElement.getAttribute("format")));
                // getAttribute returns "" for a missing attribute, so this comparison never
                // throws, and only the exact string "1" marks a template layer.
                layer.setTemplate(layerElement.getAttribute("template").equals("1"));
                layer.setHint(layerElement.getAttribute("hint"));
                //素材文件地址
                String layerPath = "";
                // Type 0 always gets a scrawls path, even with empty content. The types listed
                // under it get an imgs path only when their content is non-empty, and every other
                // type keeps an empty path.
                int intType = SaveUtils
                        .parseInt(layerElement.getAttribute("type"));
                //获取附件路径
                switch (intType) {
                    case 0: //涂鸦
                        layerPath = notePath.getAbsolutePath() + File.separator +
                                "scrawls" + File.separator + content;
                        break;
                    case 3:
                    case 14:
                    case 15:
                    case 16:
                        //根据type获取附件的名称
                        if (null != content && !"".equals(content)) {
                            layerPath = notePath.getAbsolutePath() + File.separator +
                                    "imgs" + File.separator + content;
                        }
                        break;
                }
                layer.setContentAbsPath(layerPath);
                record.getLayers().add(layer);
            }
        } catch (Exception e) {
            record = null;
        }
        return record;
    }

    /**
     * Expects content.xml inside the note directory.
     */
    public static PageList loadContents(String path) {
        return parseContents(new File(path + File.separator
                + "content.xml"));
    }

    public static PageList parseContents(File file) {
        Document doc = parseDocument(file);
        if (null == doc) {
            return null;
        }
        NodeList contentsNodeList = doc.getElementsByTagName("Contents");
        // Exactly one Contents element is required; Content elements are then read from anywhere
        // in the document.
        if (contentsNodeList == null || contentsNodeList.getLength() != 1) {
            return null;
        }
        NodeList contentNodeList = doc.getElementsByTagName("Content");
        PageList contents = new PageList();

        try {
            for (int i = 0, count = contentNodeList.getLength(); i < count; i++) {
                Element element2 = (Element) contentNodeList.item(i);
                PageData page = new PageData();
                page.setColor(SaveUtils.parseInt(element2.getAttribute("color")));
                page.setSize(SaveUtils.parseInt(element2.getAttribute("size")));
                page.setFormat(element2.getAttribute("format"));
                // An element with no child, or with an empty first text node, gives empty content.
                // A first child that is an element has a null value and throws, which nulls the
                // whole list.
                if (element2.getFirstChild() == null
                        || element2.getFirstChild().getNodeValue().length() == 0) {
                    page.setContent("");
                } else {
                    page.setContent(element2.getFirstChild().getNodeValue());
                }
                // The attribute name here is capitalized "Index", unlike the lower-case names used
                // by the other parsers.
                page.setIndex(SaveUtils.parseInt(element2.getAttribute("Index")));
                contents.getPages().add(page);
            }
        } catch (Exception e) {
            contents = null;
        }
        return contents;
    }

    /**
     * Returns seven strings, in order: page names, screenshot names, background names, scrawl
     * names, image names, record path, page text. Each starts with "_", and every item adds "_"
     * plus the item, e.g. pages a and b give "__a_b". Returns null when the directory is missing
     * or note is null.
     */
    public static String[] buildIndexTerms(String path, NoteInfo note) {
        String[] strs = new String[7];
        StringBuilder allScrawlName = new StringBuilder("_");
        StringBuilder allRecordPath = new StringBuilder("_");
        StringBuilder allImgName = new StringBuilder("_");
        StringBuilder allPngName = new StringBuilder("_");
        StringBuilder allBackgroundName = new StringBuilder("_");
        StringBuilder allPageName = new StringBuilder("_");
        StringBuilder allPageContent = new StringBuilder("_");
        // Page names are deduplicated by exact match through this list, while the other strings
        // test whether the name already occurs inside the accumulated text.
        ArrayList<String> pageNames = new ArrayList<String>();
        // 检测路径是否存在
        if (!new File(path).exists())
            return null;
        if (note == null) {
            return null;
        }
        String fileName = "";
        int count = note.getBlocks().size();
        // Only the starting "_" is searched here, so the record path is appended once;
        // /notes/n1/recs/r1 gives "__/notes/n1/recs/r1".
        if (!allRecordPath.toString().contains(note.getRecordPath())) {
            allRecordPath.append("_").append(note.getRecordPath());
        }
        String blockPath = "";
        for (int i = 0; i < count; i++) {
            // 获取page索引信息
            blockPath = note.getBlocks().get(i).getPageFile();
            // A name is left out when it equals an earlier one, or is empty.
            if (blockPath.length() != 0 && !pageNames.contains(blockPath)) {
                pageNames.add(blockPath);
                allPageName.append("_").append(blockPath); // page名称
                allPngName.append("_").append(blockPath).append(".png");// 截图名称
            }
            // Every block is parsed, including ones whose name was skipped above; a null record
            // from an unreadable or invalid page is passed over.
            NoteRecord record = parsePage(new File(path + File.separator
                    + "pages", blockPath));// 解析page信息
            if (record != null) {
                // A name already present anywhere in the accumulated string is not added again,
                // and an empty name is always contained, so it is never added.
                if (!allBackgroundName.toString().contains(record.getBackground())) {
                    allBackgroundName.append("_").append(record.getBackground()); // 背景图片名称
                }
                int countLayer = record.getLayers().size();
                for (int k = 0; k < countLayer; k++) {
                    NoteLayer layer = record.getLayers().get(k);
                    // 获取附件信息
                    switch (layer.getType()) {
                        // Types 0 and 3, 14, 15 and 16 follow the same folder rules as in
                        // parsePage; other layer types add nothing.
                        case 0: //涂鸦
                            fileName = layer.getContent();
                            if (!allScrawlName.toString().contains(fileName)) {
                                allScrawlName.append("_").append(fileName);
                            }
                            break;
                        case 3:
                        case 14:
                        case 15:
                        case 16:
                            fileName = layer.getContent();
                            // 备忘录图片
                            if (!allImgName.toString().contains(fileName)) {
                                allImgName.append("_").append(fileName);
                            }
                            break;
                    }
                }
            }
        }
        //获取所有的内容文本
        PageList pageList = ParseUtils.loadContents(path);
        if (pageList != null) {
            int y = pageList.getPages().size();
            for (int j = 0; j < y; j++) {
                PageData pageData = pageList.getPages().get(j);
                allPageContent.append("_").append(pageData.getContent());
            }
        }
        // The slot order must match the javadoc above, since callers read the result by index.
        strs[0] = allPageName.toString();
        strs[1] = allPngName.toString();
        strs[2] = allBackgroundName.toString();
        strs[3] = allScrawlName.toString();
        strs[4] = allImgName.toString();
        strs[5] = allRecordPath.toString();
        strs[6] = allPageContent.toString();
        return strs;
    }

}
