/*
 * Writes a note's index, pages and contents to XML files, and edits single attributes of existing
 * XML files in place. The three save methods each build a fresh DOM Document with one root element
 * and one child element per list entry, then write it to the target file as UTF-8 with an identity
 * Transformer. Before any XML is built, missing parent directories and the file itself are
 * created. The update methods reparse a file through ParseUtils.getDocumentFromFile, change one
 * attribute on the single matching element and rewrite the whole file. Failures are logged through
 * LogTool and reported as a false return rather than thrown; the string parsers fall back to
 * default values instead.
 */
package com.melrolia.note.data.old;

import com.melrolia.note.utility.LogTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static helpers; the sole shared state is the log tag, and nothing is cached between
 * calls, so each save builds its own factories and Document.
 */
public class SaveUtils
{
    /**
     * Tag passed as the first argument to every LogTool call in this class.
     */
    public static String TAG = "SaveUtils";

    /**
     * Parses a decimal int through Integer.valueOf, which is auto-unboxed. Any
     * NumberFormatException is logged as a warning and gives -1. This covers "abc", "", null and
     * out-of-range text such as "3000000000". A stored "-1" therefore looks the same to callers as
     * a failed parse.
     */
    public static int getIntFromString(String intValue)
    {
        int result = -1;
        try
        {
            result = Integer.valueOf(intValue);
        }
        catch (NumberFormatException e)
        {
            LogTool.logW(TAG, "getIntFromString ", e);
        }
        return result;
    }

    /**
     * Null or empty input returns 1.0f at once without logging. Unparsable text such as "x" is
     * logged and also yields 1.0f, because result starts at that value. Float.valueOf accepts
     * forms like "2.5", "1e3" and "NaN", so "2.5" gives 2.5f.
     */
    public static float getFloatFromString(String floatValue)
    {
        float result = 1.0f;
        if (floatValue == null || "".equals(floatValue))
        {
            return 1.0f;
        }
        try
        {
            result = Float.valueOf(floatValue);
        }
        catch (NumberFormatException e)
        {
            LogTool.logW(TAG, "getFloatFromString ", e);
        }

        return result;
    }

    /**
     * Works the same way as getIntFromString but for long: null, empty or malformed text is logged
     * and returns -1L.
     */
    public static long getLongFromString(String longValue)
    {
        long result = -1L;
        try
        {
            result = Long.valueOf(longValue);
        }
        catch (NumberFormatException e)
        {
            LogTool.logW(TAG, "getLongFromString ", e);
        }
        return result;
    }

    /**
     * Writes a Note root element whose attributes come from the index object, plus one Page child
     * per page-info entry. It returns false for a null object or a null page list. When the page
     * list is empty, it deletes any existing file and returns true, so a note with no pages ends
     * up with no index file at all.
     */
    public static boolean saveIndex(File indexFile, IndexObject indexObj)
    {
        if (indexObj == null || indexObj.getmPageInfo() == null)
        {
            return false;
        }
        // The size is read once, and the loop below relies on it, so the page list must not change
        // while the file is being written.
        int count = indexObj.getmPageInfo().size();
        if (0 == count)
        {
            // The result of delete() is ignored; an empty list reports true whether or not a file
            // existed or could be removed.
            if (indexFile.exists())
            {
                indexFile.delete();
            }
            return true;
        }
        // indexFile must have a parent path component; getParentFile() is dereferenced without a
        // check.
        if (!indexFile.getParentFile().exists())
        {
            indexFile.getParentFile().mkdirs();
        }
        // Creates an empty file first so that a creation failure, such as a missing permission, is
        // caught and reported before any XML is built. The transformer later overwrites this file.
        if (!indexFile.exists())
        {
            try
            {
                indexFile.createNewFile();
            }
            catch (IOException e)
            {
                LogTool.logW(TAG, "createNewFile error:  ", e);
                return false;
            }
        }
        DocumentBuilderFactory docFactory = DocumentBuilderFactory
                .newInstance();
        Document document = null;
        try
        {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            document = docBuilder.newDocument();
        }
        catch (ParserConfigurationException e)
        {
            LogTool.logW(TAG, "saveIndex error:  ", e);
            return false;
        }
        // Title, template id and record name are set as returned by the getters, while thumbnail
        // below is set only when non-null.
        Element root = document.createElement("Note");
        root.setAttribute("title", indexObj.getmTitle());
        root.setAttribute("number", String.valueOf(indexObj.getmPageNumber()));
        String fileDir = indexFile.getParent();
        // Takes the part of the parent path after "notes/" for the debug log only. For
        // "/sdcard/app/notes/abc", indexOf gives 12, plus 5 plus 1 is 18, and substring(18) is
        // "abc". The path therefore needs at least one character after "notes", or substring
        // throws.
        String tempTest = fileDir.substring(fileDir
                .indexOf("notes")
                + "notes".length() + 1);
        LogTool.logD(TAG, "saveIndex, file: " + tempTest);
        root.setAttribute("timestamp", String.valueOf(indexObj.getmTimestamp()));
        if (indexObj.getmThumbnail() != null)
        {
            root.setAttribute("thumbnail", indexObj.getmThumbnail());
        }
        else
        {
            LogTool.logD(TAG, "111");
        }
        // Booleans are stored as "1" or "0" rather than "true" or "false", so readers must compare
        // against those digits.
        root.setAttribute("hasRecord", indexObj.getmHasRecord() ? "1" : "0");
        root.setAttribute("hasImage", indexObj.getmHasImage() ? "1" : "0");
        root.setAttribute("isFav", indexObj.getmIsFav() ? "1" : "0");
        // Numeric fields are written with String.valueOf, so float values keep their decimal form,
        // such as "1.0", and must be read back with the matching parser.
        root.setAttribute("editFrameWidth",
                String.valueOf(indexObj.getmWidth()));
        root.setAttribute("editFrameHeight",
                String.valueOf(indexObj.getmHeight()));
        root.setAttribute("editLineHeight",
                String.valueOf(indexObj.getmLineHeight()));
        root.setAttribute("editRotateSize",
                String.valueOf(indexObj.getmRotateSize()));
        root.setAttribute("readtimes", String.valueOf(indexObj.getmReadtimes()));
        root.setAttribute("version", String.valueOf(indexObj.getmVersion()));
        root.setAttribute("templateid", indexObj.getmTemplateId());
        root.setAttribute("recordname", indexObj.getmRecordName());
        // Pages are written in list order, each with its numeric index and its description text;
        // no sorting or deduplication is applied.
        for (int i = 0; i < count; i++)
        {
            Element pageElement = document.createElement("Page");
            LogTool.logD(
                    TAG,
                    "saveIndex, index: "
                            + indexObj.getmPageInfo().get(i).getmIndex()
                            + "; description: "
                            + indexObj.getmPageInfo().get(i).getmDescription());
            pageElement.setAttribute("index", String.valueOf(indexObj
                    .getmPageInfo().get(i).getmIndex()));
            pageElement.setAttribute("description", indexObj.getmPageInfo()
                    .get(i).getmDescription());
            root.appendChild(pageElement);
        }
        // The root is attached only after all its children are built; a Document accepts a single
        // root element.
        document.appendChild(root);

        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
        try
        {
            // newTransformer() with no stylesheet returns an identity transform that serializes
            // the DOM unchanged.
            transformer = tFactory.newTransformer();
            if (null == transformer)
            {
                return false;
            }
        }
        catch (TransformerConfigurationException e)
        {
            LogTool.logW(TAG, "TAG", e);
            return false;
        }
        // Sets both the XML declaration's encoding and the byte encoding of the written file.
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

        DOMSource domSource = new DOMSource(document);
        // A File-backed StreamResult sends the output to the file path, replacing the empty or old
        // content created above.
        StreamResult streamResult = new StreamResult(indexFile);
        try
        {
            transformer.transform(domSource, streamResult);
            return true;
        }
        catch (TransformerException e)
        {
            LogTool.logW(TAG, "TAG", e);
            return false;
        }
    }

    /**
     * Writes a Page root holding page-level layout attributes and one Component child per
     * component, with the shape of each child chosen by its type. pageObject and its component
     * list must be non-null, because size() is read before any file work. A type of -1 aborts the
     * save, and unknown types are left out of the file.
     */
    public static boolean savePage(File pageFile, PageObject pageObject)
    {
        PageObject mPage = pageObject;
        if (mPage != null)
        {
            mPage.getmPageComponentInfo();
        }
        int count = mPage.getmPageComponentInfo().size();
        if (!pageFile.getParentFile().exists())
        {
            pageFile.getParentFile().mkdirs();
        }
        if (!pageFile.exists())
        {
            try
            {
                pageFile.createNewFile();
            }
            catch (IOException e1)
            {
                LogTool.logW(TAG, "savePage error: ", e1);
                return false;
            }
        }
        DocumentBuilderFactory docFactory = DocumentBuilderFactory
                .newInstance();
        Document document = null;
        try
        {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            document = docBuilder.newDocument();
        }
        catch (ParserConfigurationException e1)
        {
            LogTool.logW(TAG, "savePage error: ", e1);
            return false;
        }
        // Background, screenshot, hint and template id strings are written directly; padding,
        // color and the visibility flag go through String.valueOf.
        Element root = document.createElement("Page");
        root.setAttribute("background", pageObject.getmBackground());
        root.setAttribute("screenshot", pageObject.getmScreenShot());
        root.setAttribute("editpaddingtop",
                String.valueOf(pageObject.getmEditPaddingTop()));
        root.setAttribute("editpaddingleft",
                String.valueOf(pageObject.getmEditPaddingLeft()));
        root.setAttribute("editpaddingright",
                String.valueOf(pageObject.getmEditPaddingRight()));
        root.setAttribute("edithint", pageObject.getmEditHint());
        root.setAttribute("color", String.valueOf(pageObject.getmHintColor()));
        // The visibility flag is written as an int, 1 or 0, through String.valueOf.
        root.setAttribute("editvisible",
                String.valueOf(pageObject.ismEditVisible() ? 1 : 0));
        root.setAttribute("templateid", pageObject.getmTemplateId());

        String fileDir = pageFile.toString();
        // For the log only, takes the path text after "pages/". For "/x/pages/p1.xml", indexOf
        // gives 3, plus 6 is 9, and substring(9) is "p1.xml".
        String tempTest = fileDir.substring(fileDir.indexOf("pages") + 5 + 1);
        LogTool.logD(
                TAG,
                "savePage, file: "
                        + tempTest
                        + "; background: "
                        + pageObject.getmBackground()
                        + "; screenshot: "
                        + pageObject.getmScreenShot());
        for (int i = 0; i < count; i++)
        {
            Element pageComponentElement = document.createElement("Component");
            // The type decides which attributes the Component element gets; the switch below is
            // the only branch that appends it to the root.
            int type = pageObject.getmPageComponentInfo().get(i).getmType();
            LogTool.logD(
                    TAG,
                    "savePage, type: "
                            + type
                            + "; content: "
                            + pageObject.getmPageComponentInfo().get(i)
                                    .getmContent());
            // Type 0 stores only its content; types 2..16 store full layout; others are skipped
            switch (type)
            {
                case 0:
                    // A type-0 component keeps only its text and type, with no position or size,
                    // so readers must not expect x, y, w or h on it.
                    pageComponentElement.setTextContent(pageObject
                            .getmPageComponentInfo().get(i).getmContent());
                    pageComponentElement.setAttribute("type",
                            String.valueOf(type));
                    root.appendChild(pageComponentElement);
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                    // Every type from 2 through 16 gets the same full set of content, geometry,
                    // rotation, scale, template flag, hint, colors, baseline, text size and font
                    // attributes.
                    pageComponentElement.setTextContent(pageObject
                            .getmPageComponentInfo().get(i).getmContent());
                    pageComponentElement.setAttribute("type",
                            String.valueOf(type));
                    pageComponentElement.setAttribute("layer",
                            String.valueOf(pageObject.getmPageComponentInfo()
                                    .get(i).getmLayer()));
                    pageComponentElement.setAttribute("x",
                            String.valueOf(pageObject.getmPageComponentInfo()
                                    .get(i).getmX()));
                    pageComponentElement.setAttribute("y",
                            String.valueOf(pageObject.getmPageComponentInfo()
                                    .get(i).getmY()));
                    pageComponentElement.setAttribute("w",
                            String.valueOf(pageObject.getmPageComponentInfo()
                                    .get(i).getmWidth()));
                    pageComponentElement.setAttribute("h",
                            String.valueOf(pageObject.getmPageComponentInfo()
                                    .get(i).getmHeight()));
                    pageComponentElement
                            .setAttribute(
                                    "rotation",
                                    String.valueOf(pageObject
                                            .getmPageComponentInfo().get(i)
                                            .getmRotation()));
                    pageComponentElement.setAttribute("scale",
                            String.valueOf(pageObject.getmPageComponentInfo()
                                    .get(i).getmScale()));
                    // The template flag is stored as "1" or "0", like the boolean attributes in
                    // saveIndex.
                    pageComponentElement
                            .setAttribute(
                                    "template",
                                    pageObject.getmPageComponentInfo().get(i)
                                            .ismTemplete() ? "1" : "0");
                    pageComponentElement.setAttribute("hint", pageObject
                            .getmPageComponentInfo().get(i).getmHint());
                    pageComponentElement.setAttribute("bgdcolor", String
                            .valueOf(pageObject.getmPageComponentInfo().get(i)
                                    .getmBackgroundColor()));
                    // The baseline getter's value is written directly, with no String.valueOf
                    // conversion.
                    pageComponentElement.setAttribute("baseline", pageObject
                            .getmPageComponentInfo().get(i).getmBaseline());
                    pageComponentElement.setAttribute("color",
                            String.valueOf(pageObject.getmPageComponentInfo()
                                    .get(i).getmTextColor()));
                    pageComponentElement.setAttribute("size",
                            String.valueOf(pageObject.getmPageComponentInfo()
                                    .get(i).getmTextSize()));
                    pageComponentElement.setAttribute("format",
                            String.valueOf(pageObject.getmPageComponentInfo()
                                    .get(i).getmTextFonts()));
                    root.appendChild(pageComponentElement);
                    break;
                // Type -1 stops the whole save and returns false before anything is written. The
                // file created earlier stays on disk in its prior state, empty if it was just
                // created.
                case -1:
                    return false;
            }
        }
        // The root is appended only after the loop, so an early return above leaves the Document
        // unused.
        document.appendChild(root);

        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
        try
        {
            transformer = tFactory.newTransformer();
            if (null == transformer)
            {
                return false;
            }
        }
        catch (TransformerConfigurationException e)
        {
            LogTool.logW(TAG, "savePage error: ", e);
            return false;
        }
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

        DOMSource domSource = new DOMSource(document);
        StreamResult streamResult = new StreamResult(pageFile);
        try
        {
            transformer.transform(domSource, streamResult);
            return true;
        }
        catch (TransformerException e)
        {
            // Only the exception message is logged here, not the stack trace as in saveIndex.
            LogTool.logE(TAG, "savePage error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Writes a Contents root with one Content child per entry. A null object or null list leaves
     * the count at 0, which writes an empty Contents element. Unlike saveIndex, an empty list
     * still creates the file rather than deleting it.
     */
    public static boolean saveContent(File contentFile,
            ContentsObject contentObject)
    {
        ContentsObject mContents = contentObject;
        int count = 0;
        if (mContents != null && mContents.getmContentsContentInfo() != null)
        {
            count = mContents.getmContentsContentInfo().size();
        }

        if (!contentFile.getParentFile().exists())
        {
            contentFile.getParentFile().mkdirs();
        }
        if (!contentFile.exists())
        {
            try
            {
                contentFile.createNewFile();
            }
            catch (IOException e)
            {
                LogTool.logE(TAG, "savePage error: " + e.getMessage());
                return false;
            }
        }
        DocumentBuilderFactory docFactory = DocumentBuilderFactory
                .newInstance();
        Document document = null;
        try
        {
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            document = docBuilder.newDocument();
        }
        catch (ParserConfigurationException e)
        {
            LogTool.logE(TAG, "saveContent error: " + e.getMessage());
            return false;
        }
        Element root = document.createElement("Contents");
        String fileDir = contentFile.getParent();
        // Extracts the segment after "notes/" of the parent path for the verbose log only, in the
        // same way as in saveIndex, so the same requirement on the path applies.
        String tempTest = fileDir.substring(fileDir
                .indexOf("notes")
                + "notes".length() + 1);
        LogTool.logV(TAG, "saveContent, file: " + tempTest);
        for (int i = 0; i < count; i++)
        {
            Element contentElement = document.createElement("Content");
            // The text content holds the content string itself; color, size, format and position
            // are stored as attributes.
            contentElement.setTextContent(mContents.getmContentsContentInfo()
                    .get(i).getmContent());
            LogTool.logV(TAG, "saveContent, content: "
                    + mContents.getmContentsContentInfo().get(i).getmContent());
            contentElement.setAttribute("color", String.valueOf(mContents
                    .getmContentsContentInfo().get(i).getmColor()));
            contentElement.setAttribute("size", String.valueOf(mContents
                    .getmContentsContentInfo().get(i).getmSize()));
            contentElement.setAttribute("format", mContents
                    .getmContentsContentInfo().get(i).getmFormat());
            // This attribute is spelled with a capital I, unlike the lowercase "index" on
            // index-file Page elements; readers must match that spelling.
            contentElement.setAttribute("Index", String.valueOf(mContents
                    .getmContentsContentInfo().get(i).getIndex()));
            root.appendChild(contentElement);
        }
        document.appendChild(root);

        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = null;
        try
        {
            transformer = tFactory.newTransformer();
            if (null == transformer)
            {
                return false;
            }
        }
        catch (TransformerConfigurationException e)
        {
            LogTool.logE(TAG, "saveContent error: " + e.getMessage());
            return false;
        }
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

        DOMSource domSource = new DOMSource(document);
        StreamResult streamResult = new StreamResult(contentFile);
        try
        {
            transformer.transform(domSource, streamResult);
            return true;
        }
        catch (TransformerException e)
        {
            LogTool.logE(TAG, "saveContent error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Reparses the XML at the given path and sets the background attribute, but only when the
     * document contains exactly one Page element. With zero or several Page elements, the file is
     * left untouched and false is returned. Any exception, whether from parsing, transforming or
     * I/O, is caught, logged and turned into false.
     */
    public static boolean updateBackground(String indexXml, String backName)
    {
        boolean result = false;
        try
        {
            File index = new File(indexXml);
            Document indexDocument = ParseUtils.getDocumentFromFile(index);
            if (indexDocument != null)
            {
                NodeList nodes = indexDocument.getElementsByTagName("Page");
                if (nodes.getLength() == 1)
                {
                    Node node = nodes.item(0);
                    Element element = (Element)node;
                    element.setAttribute("background", backName);
                    TransformerFactory tFormer = TransformerFactory
                            .newInstance();
                    Transformer transformer = tFormer.newTransformer();
                    DOMSource source = new DOMSource(indexDocument);
                    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                    // Opening the FileOutputStream truncates the file before the transform writes
                    // to it. The stream is closed in finally, whether or not the transform
                    // succeeds.
                    FileOutputStream out = new FileOutputStream(indexXml);
                    try
                    {
                        StreamResult xmlResult = new StreamResult(out);
                        transformer.transform(source, xmlResult);
                    }
                    finally
                    {
                        out.close();
                    }
                    // true is set only after the transform has finished and the stream has closed
                    // without throwing.
                    result = true;
                }
            }
        }
        catch (Exception e)
        {
            LogTool.logE(TAG, "updateBackground occur error: " + e.getMessage());
            result = false;
        }
        return result;
    }

    public static boolean setTitleWithDir(String noteDir, String title)
    {
        // Builds the index path from the note directory, for example "/a/n1" becomes
        // "/a/n1/index.xml", and delegates to setTitleWithFile.
        String indexXml = noteDir + File.separator + "index.xml";
        return setTitleWithFile(indexXml, title);
    }

    /**
     * Works the same way as updateBackground, but targets the single Note root element and sets
     * its title attribute. It returns false when the file cannot be parsed, when there is not
     * exactly one Note element, or when writing fails. All other attributes and the Page children
     * are written back as they were parsed.
     */
    public static boolean setTitleWithFile(String indexXml, String title)
    {
        boolean result = false;
        try
        {
            File index = new File(indexXml);
            Document indexDocument = ParseUtils.getDocumentFromFile(index);
            if (indexDocument != null)
            {
                NodeList nodes = indexDocument.getElementsByTagName("Note");
                if (nodes.getLength() == 1)
                {
                    Node node = nodes.item(0);
                    Element element = (Element)node;
                    element.setAttribute("title", title);
                    TransformerFactory tFormer = TransformerFactory
                            .newInstance();
                    Transformer transformer = tFormer.newTransformer();
                    DOMSource source = new DOMSource(indexDocument);
                    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                    // As in updateBackground, the file is truncated as soon as the stream opens
                    // and the new document is then streamed into it.
                    FileOutputStream out = new FileOutputStream(indexXml);
                    try
                    {
                        StreamResult xmlResult = new StreamResult(out);
                        transformer.transform(source, xmlResult);
                    }
                    finally
                    {
                        out.close();
                    }
                    result = true;
                }
            }
        }
        catch (Exception e)
        {
            LogTool.logE(TAG,
                    "setTitleIndexXML occur error: " + e.getMessage());
            result = false;
        }
        return result;
    }
}
