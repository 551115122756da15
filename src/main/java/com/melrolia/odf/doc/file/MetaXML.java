/*
 * Reads the metadata part of a note document: once the inherited DOM parse succeeds, the children
 * of each office:meta element are matched by tag name, and their text is copied into fields and
 * into a NoteInfor while the matching DOM nodes are remembered. Setters later change a value in
 * three places at once (the field, the NoteInfor and the remembered node), and when no node was
 * found they create one and append it under the last office:meta element. So parse must succeed
 * before any setter is called, and edits only reach a file when the inherited save methods
 * serialize the DOM.
 */
package com.melrolia.odf.doc.file;

import android.util.Log;

import com.melrolia.note.datainterface.NoteInfor;
import com.melrolia.odf.doc.OdfDoc;

import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MetaXML extends XMLFile {
    // logging {{{
    private static final String DEMO_LOG = "demotest";
    // }}} logging

    // XML tag list {{{
    private static final String OFFICE_META = "office:meta";
    /**
     * Tag names are compared exactly against the node names of office:meta children, so the prefix
     * must be the one written in the parsed file.
     */
    private static final String META_GENERATOR = "meta:generator";
    private static final String META_CREATION_DATE = "meta:creation-date";
    private static final String DC_DATE = "dc:date";
    private static final String META_DOCUMENT_VERSION = "meta:document-version";
    private static final String META_FIH_THUMBNAIL_PATH = "meta:fih-thumbnail-path";
    private static final String META_FIH_IS_FAVORITE = "meta:fih-is-favorite";
    private static final String META_FIH_HAS_RECORD = "meta:fih-has-record";
    private static final String META_FIH_NOTE_NAME = "meta:fih-note-name";
    private static final String META_FIH_HAS_PICTURE = "meta:fih-has-picture";
    // }}} XML tag list

    // information node and string definition {{{
    private String mGenerator = null;
    /**
     * String copies of parsed or set values; each stays null until parse finds its tag or its
     * setter runs.
     */
    private String mCreateDate = null;
    private String mModifyDate = null;
    private String mDocVersion = null;

    /**
     * Remembered thumbnail element; the thumbnail setters write into it when it is set, otherwise
     * they create and append a new element and store it here so later calls reuse it.
     */
    private Node mMainTubNode = null;
    private String mFihThumPath = null;
    /**
     * Value of the thumbnail element's background attribute, null when that attribute is absent.
     */
    private String mMainThubBackground = null;

    private Node mFavNode = null;
    private String mFihIsFav = null;

    private Node mHasRecordNode = null;
    private String mFihHasRecord = null;

    private Node mNameNode = null;
    private String mFihNoteName = null;

    private Node mHasPicNode = null;
    private String mFihHasPic = null;

    /**
     * Last office:meta element visited by parse; every setter appends newly created child elements
     * to it.
     */
    private Node mMetaNode = null;
    // }}} information node and string definition

    private Node mCreateTimeNode = null;
    /**
     * The date elements are kept so setCreateDate and setModifyData can rewrite them in place
     * instead of appending duplicates.
     */
    private Node mModifyTimeNode = null;

    /**
     * Mirror of the parsed and set values handed out by getNoteInfor; it is created only after a
     * successful parse, so it stays null if parsing failed or parse was never called.
     */
    private NoteInfor mNoteInfor;

    // constructor of MetaXML {{{
    public MetaXML(InputStream inStream, OdfDoc owner) {
        // Keeps the owning document so the inherited save can reach its package.
        super(inStream, owner);
    }
    /**
     * Without an owner, the inherited save has no package to write through; saveSelf writes to an
     * explicit path instead.
     */
    public MetaXML(InputStream inStream) {
        super(inStream);
    }
    // }}} constructor of MetaXML

    // parse meta.xml {{{
    public void parse() {
        // parseDoc returns true on failure, so this branch runs only when the DOM was built.
        if (!parseDoc()) {
            mNoteInfor = new NoteInfor();

            // The NoteInfor must exist before this call because parseInformation fills it as each
            // tag is found.
            parseInformation();
        }
    }
    // }}} parse meta.xml

    // parse Information for meta.xml {{{
    private void parseInformation() {
        Document doc = document();
        Node tempNode;
        // parse the information of note {{{
        NodeList nodes = doc.getElementsByTagName(OFFICE_META);
        // Every office:meta element is visited; if there are several, values from later ones
        // overwrite earlier ones and mMetaNode ends up as the last one.
        for (int i = 0; i < nodes.getLength(); ++i) {
            mMetaNode = nodes.item(i);
            NodeList subNode = mMetaNode.getChildNodes();
            // Only direct children are examined, so metadata nested deeper is not picked up, and
            // text nodes between elements simply match no tag.
            for (int j = 0; j < subNode.getLength(); ++j) {
                tempNode = subNode.item(j);
                String itemName = tempNode.getNodeName();
                if (itemName.equals(META_CREATION_DATE)) {
                    // getTextContent returns the concatenated text of the element and its
                    // descendants, for example an empty string for an empty element.
                    mCreateDate = subNode.item(j).getTextContent();
                    if (mCreateDate != null) {
                        Log.d(DEMO_LOG, mCreateDate);
                    } else {
                        Log.d(DEMO_LOG, "mCreateDate is null");
                    }
                    // Kept so a later setCreateDate edits this element instead of appending a
                    // second one.
                    mCreateTimeNode = tempNode;
                    mNoteInfor.setCreateDate(mCreateDate);
                } else if (itemName.equals(DC_DATE)) {
                    mModifyDate = subNode.item(j).getTextContent();
                    if (mModifyDate != null) {
                        Log.d(DEMO_LOG, mModifyDate);
                    } else {
                        Log.d(DEMO_LOG, "mModifyData is null");
                    }
                    mModifyTimeNode = tempNode;
                    mNoteInfor.setModifyDate(mModifyDate);
                } else if (itemName.equals(META_GENERATOR)) {
                    mGenerator = subNode.item(j).getTextContent();
                    if (mGenerator != null) {
                        Log.d(DEMO_LOG, mGenerator);
                    } else {
                        Log.d(DEMO_LOG, "mGenerator is null");
                    }
                    mNoteInfor.setGenerator((mGenerator));
                } else if (itemName.equals(META_DOCUMENT_VERSION)) {
                    mDocVersion = subNode.item(j).getTextContent();
                    mNoteInfor.setDocVersion(mDocVersion);
                } else if (itemName.equals(META_FIH_THUMBNAIL_PATH)) {
                    mFihThumPath = subNode.item(j).getTextContent();
                    // Remembered before the attribute is read so that both thumbnail setters share
                    // this one element.
                    mMainTubNode = tempNode;
                    // the thumbnail node may have been written without a background attribute
                    Node backgroundAttr = tempNode.getAttributes().getNamedItem("background");
                    mMainThubBackground = backgroundAttr != null ? backgroundAttr.getNodeValue() : null;
                    mNoteInfor.setFihThumPath(mFihThumPath);
                    mNoteInfor.setmMainThubBackground(mMainThubBackground);
                } else if (itemName.equals(META_FIH_IS_FAVORITE)) {
                    mFihIsFav = subNode.item(j).getTextContent();
                    mFavNode = tempNode;
                    mNoteInfor.setFihIsFav(mFihIsFav);
                } else if (itemName.equals(META_FIH_HAS_RECORD)) {
                    mFihHasRecord = subNode.item(j).getTextContent();
                    mHasRecordNode = tempNode;
                    mNoteInfor.setFihHasRecord(mFihHasRecord);
                } else if (itemName.equals(META_FIH_NOTE_NAME)) {
                    mFihNoteName = subNode.item(j).getTextContent();
                    mNameNode = tempNode;
                    mNoteInfor.setFihNoteName(mFihNoteName);
                } else if (itemName.equals(META_FIH_HAS_PICTURE)){
                    mFihHasPic = subNode.item(j).getTextContent();
                    mHasPicNode = tempNode;
                    mNoteInfor.setFihHasPic(mFihHasPic);
                }
            }
        }
        // }}} parse the information of note
    }
    // }}} parse Information for meta.xml

    // getter and setter {{{
    /**
     * Get mNoteInfor instance
     * @return mNoteInfor which stores the necessary info produced in the process of self parsing  
     */
    public NoteInfor getNoteInfor() {
        // Null unless parse has succeeded.
        return mNoteInfor;
    }
    /**
     * Get the noteName string
     * @return  the name of the note
     */
    public String getNoteName() {
        // Returns the value last parsed or set, or null if neither happened.
        return mFihNoteName;
    }

    /**
     * set the mainThumbPath through document class, the xml file will be modified
     * @param mainThumbnailPath the relative path, e.g. "ODFNote/Thumbnails/thumbnai.png" 
     */
    public void setMainThumbPath(String mainThumbnailPath) {
        // Field, NoteInfor and DOM are updated together so getters, NoteInfor users and the saved
        // file agree.
        mFihThumPath = mainThumbnailPath;
        mNoteInfor.setFihThumPath(mainThumbnailPath);
        if (mMainTubNode != null) {
            mMainTubNode.setTextContent(mainThumbnailPath);
        } else {
            // No thumbnail element was parsed, so a new one is created under mMetaNode, which is
            // only set by a prior successful parse.
            Document doc = document();
            Element thumbNode = doc.createElement(META_FIH_THUMBNAIL_PATH);
            thumbNode.setTextContent(mainThumbnailPath);
            mMetaNode.appendChild(thumbNode);
            mMainTubNode = thumbNode;
        }
    }

    /**
     * set the background attribute of the main thumbnail node
     * @param mainThumbBackground
     */
    public void setMainThumbBackgroundPath(String mainThumbBackground) {
        mMainThubBackground = mainThumbBackground;
        mNoteInfor.setmMainThubBackground(mainThumbBackground);
        if (mMainTubNode != null) {
            ((Element)mMainTubNode).setAttribute("background", mainThumbBackground);
        } else {
            // The element created here carries only the background attribute and no text; a later
            // setMainThumbPath fills in its text because mMainTubNode now points to it.
            Document doc = document();
            Element thumbNode = doc.createElement(META_FIH_THUMBNAIL_PATH);
            thumbNode.setAttribute("background", mainThumbBackground);
            mMetaNode.appendChild(thumbNode);
            mMainTubNode = thumbNode;
        }
    }

    /**
     * set the note name 
     * @param noteName
     */
    public void setNoteName(String noteName) {
        mFihNoteName = noteName;
        mNoteInfor.setFihNoteName(noteName);
        if (mNameNode != null) {
            mNameNode.setTextContent(noteName);
        } else {
            Document doc = document();
            Element nameNode = doc.createElement(META_FIH_NOTE_NAME);
            nameNode.setTextContent(noteName);
            mMetaNode.appendChild(nameNode);
            mNameNode = nameNode;
        }
    }

    /**
     * set the value of isFavorite of note
     * @param isFav
     */
    public void setIsFav(boolean isFav) {
        // Booleans are stored in their string form, "true" or "false", matching how parsed text is
        // kept.
        mFihIsFav = String.valueOf(isFav);
        mNoteInfor.setFihIsFav(String.valueOf(isFav));
        if (mFavNode != null) {
            mFavNode.setTextContent(String.valueOf(isFav));
        } else {
            Document doc = document();
            Element favNode = doc.createElement(META_FIH_IS_FAVORITE);
            favNode.setTextContent(String.valueOf(isFav));
            mMetaNode.appendChild(favNode);
            mFavNode = favNode;
        }
    }

    /**
     * set the value of hasRecord 
     * @param hasRecord
     */
    public void setHasRecord(boolean hasRecord) {
        mFihHasRecord = String.valueOf(hasRecord);
        mNoteInfor.setFihHasRecord(mFihHasRecord);
        if (mHasRecordNode != null) {
            mHasRecordNode.setTextContent(mFihHasRecord);
        } else {
            // Appended after any existing children, so a created element always ends up last
            // inside office:meta.
            Document doc = document();
            Element hasRecordNode = doc.createElement(META_FIH_HAS_RECORD);
            hasRecordNode.setTextContent(mFihHasRecord);
            mMetaNode.appendChild(hasRecordNode);
            mHasRecordNode = hasRecordNode;
        }
    }

    /**
     * set the value of hasPic
     * @param hasPic
     */
    public void setHasPic(boolean hasPic) {
        mFihHasPic = String.valueOf(hasPic);
        mNoteInfor.setFihHasPic(mFihHasPic);
        if (mHasPicNode != null) {
            mHasPicNode.setTextContent(mFihHasPic);
        } else {
            Document doc = document();
            Element hasPicNode = doc.createElement(META_FIH_HAS_PICTURE);
            hasPicNode.setTextContent(mFihHasPic);
            mMetaNode.appendChild(hasPicNode);
            mHasPicNode = hasPicNode;
        }
    }

    /**
     * Get & Set created date and modified date
     */
    public String getCreateDate() {
        return mCreateDate;
    }
    /**
     * Unlike the other setters, this one writes the DOM before updating NoteInfor; the outcome is
     * the same once both steps finish.
     */
    public void setCreateDate (String createDate) {
        this.mCreateDate = createDate;

        if (mCreateTimeNode != null) {
            mCreateTimeNode.setTextContent(createDate);
        } else {
            Document doc = document();
            Element createTimeNode = doc.createElement(META_CREATION_DATE);
            createTimeNode.setTextContent(createDate);
            mMetaNode.appendChild(createTimeNode);
            mCreateTimeNode = createTimeNode;
        }
        mNoteInfor.setCreateDate(createDate);
    }

    public String getModifyDate() {
        return mModifyDate;
    }
    /**
     * Writes the dc:date element, the same tag that parse reads into mModifyDate.
     */
    public void setModifyData(String modifyDate) {
        this.mModifyDate = modifyDate;

        if (mModifyTimeNode != null) {
            mModifyTimeNode.setTextContent(modifyDate);
        } else {
            Document doc = document();
            Element modifyTimeNode = doc.createElement(DC_DATE);
            modifyTimeNode.setTextContent(modifyDate);
            mMetaNode.appendChild(modifyTimeNode);
            mModifyTimeNode = modifyTimeNode;
        }
        mNoteInfor.setModifyDate(modifyDate);
    }
    // }}} getter and setter
}
