/*
 * Edits the meta.xml file of a note folder. The constructor parses it into a DOM once, and each
 * edit changes that DOM and then rewrites the whole file. setNoteName sets or creates the
 * note-name element, renameTag renames or adds tags under the tag-names container, and removeTag
 * deletes matching tags. If the file cannot be parsed, document and metaNode stay null and each
 * edit returns at its first check. New container elements are appended under metaNode.
 */
package com.melrolia.note.note3.store;

import android.util.Xml;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetaFile
{
    private Document document;

    private Node metaNode;

    private String path;

    public MetaFile(String baseDir)
    {
        path = baseDir + "/meta.xml";
        load();
    }

    public void setNoteName(final String oldNoteName, final String noteName)
    {
        // load sets metaNode only after a successful parse, so a null document implies a null
        // metaNode, and this skips edits when meta.xml could not be read.
        if (document == null && metaNode == null)
        {
            return;
        }

        // Only the first note-name element is updated. One is created only when none exists and an
        // office:meta node was found; with neither, nothing is saved.
        NodeList titles = document.getElementsByTagName("meta:fih-note-name");
        if (titles == null || titles.getLength() == 0)
        {
            if (metaNode == null)
            {
                return;
            }
            Element title = document.createElement("meta:fih-note-name");
            title.setTextContent(noteName);
            metaNode.appendChild(title);
        }
        else
        {
            titles.item(0).setTextContent(noteName);
        }

        save();
    }

    /**
     * Renames each tag whose text equals oldName and deletes other tags that then duplicate
     * newName. It adds newName as a new tag when oldName is absent.
     */
    public void renameTag(final String oldName, final String newName)
    {
        if (document == null && metaNode == null)
        {
            return;
        }

        NodeList tagNodes = document.getElementsByTagName("meta:fih-tag");
        if (tagNodes != null && tagNodes.getLength() != 0)
        {
            boolean updated = false;
            // getElementsByTagName returns a live list, so each removal shifts later items down,
            // and the index adjustments below keep both loops aligned.
            for (int i = 0; i < tagNodes.getLength(); ++i)
            {
                Element ele = (Element) tagNodes.item(i);
                if (ele.getTextContent().equals(oldName))
                {
                    ele.setTextContent(newName);

                    // drop other tags that now carry the same name
                    for (int j = 0; j < tagNodes.getLength(); ++j)
                    {
                        Element e = (Element) tagNodes.item(j);
                        if (e.getTextContent().equals(newName) && e != ele)
                        {
                            Element parent = (Element) document.getElementsByTagName(
                                    "meta:fih-tag-names").item(0);

                            parent.removeChild(e);
                            // A removal before i shifts ele down by one, so i follows it, and j
                            // always steps back to recheck the slot. Example: tags B, A, B renamed
                            // from A to B. At i=1, A becomes B, the first B is removed and i
                            // becomes 0, then the last B is removed, leaving a single B.
                            if (j < i)
                            {
                                --i;
                            }
                            --j;
                        }
                    }
                    updated = true;
                }
            }

            // Reached when no tag matched oldName. newName is appended to the first tag-names
            // container.
            if (!updated)
            {
                Element tagNode = document.createElement("meta:fih-tag");
                tagNode.setTextContent(newName);

                Element parent = (Element) document.getElementsByTagName("meta:fih-tag-names")
                        .item(0);

                parent.appendChild(tagNode);
            }
        }
        else
        {
            // No tag elements exist, so the first tag-names container is reused or a new one is
            // created under metaNode, and newName becomes its tag.
            Element parent;

            NodeList rootNodeList = document.getElementsByTagName("meta:fih-tag-names");
            if (rootNodeList == null || rootNodeList.getLength() == 0)
            {
                parent = document.createElement("meta:fih-tag-names");
                metaNode.appendChild(parent);
            }
            else
            {
                parent = (Element)rootNodeList.item( 0 );
            }

            Element tagNode = document.createElement("meta:fih-tag");
            tagNode.setTextContent(newName);
            parent.appendChild(tagNode);
        }

        save();
    }

    /**
     * Removes every tag whose text equals name from the first tag-names container. The file is
     * rewritten after each removal, so k matches cause k writes and no match causes none.
     */
    public void removeTag(final String name)
    {
        if (document == null && metaNode == null)
        {
            return;
        }

        NodeList nodeList = document.getElementsByTagName("meta:fih-tag");
        if (nodeList != null && nodeList.getLength() > 0)
        {
            for (int i = 0; i < nodeList.getLength(); ++i)
            {
                Element ele = (Element) nodeList.item(i);
                if (ele.getTextContent().equals(name))
                {
                    Element parent = (Element) document.getElementsByTagName("meta:fih-tag-names")
                            .item(0);

                    parent.removeChild(ele);
                    // The live list shifts left after a removal, so i steps back to examine the
                    // node that moved into this slot.
                    --i;

                    save();
                }
            }
        }

    }

    /**
     * Any parse or I/O failure is swallowed and leaves document null. The close in finally is
     * wrapped so that it cannot throw out of load either.
     */
    private void load()
    {
        InputStream in = null;

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try
        {
            DocumentBuilder parser = dbf.newDocumentBuilder();
            in = new FileInputStream(path);
            document = parser.parse(in);
        }
        catch (Exception e)
        {

        }
        finally
        {
            try
            {
                in.close();
            }
            catch (Exception e)
            {
            }
        }

        // When several office:meta elements exist, the last one becomes metaNode; with none, or
        // with no readable meta.xml, metaNode stays null.
        if (document == null)
        {
            return;
        }
        NodeList nodeList = document.getElementsByTagName("office:meta");
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            metaNode = nodeList.item(i);
        }

    }

    /**
     * Serialises the whole DOM back over meta.xml as UTF-8 without indentation. Errors are
     * printed, not thrown, so callers cannot tell whether the write succeeded.
     */
    private void save()
    {
        if (document != null)
        {
            TransformerFactory tFactory = TransformerFactory.newInstance();

            Transformer transform = null;
            try
            {
                transform = tFactory.newTransformer();
            }
            catch (TransformerConfigurationException e)
            {
                e.printStackTrace();
            }

            transform.setOutputProperty(OutputKeys.ENCODING, Xml.Encoding.UTF_8.toString());
            transform.setOutputProperty(OutputKeys.INDENT, "no");

            DOMSource tSource = new DOMSource(document);
            try
            {
                // Opening the PrintWriter truncates the file before the transform writes the new
                // contents.
                PrintWriter pw = new PrintWriter(path);
                transform.transform(tSource, new StreamResult(pw));
                pw.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

}
