/*
 * Wraps one XML input stream: parseDoc builds a DOM document from it and closes the stream,
 * document() then hands that DOM to subclasses, and the save methods serialize a DOM back to a
 * file. document() returns null until a parse succeeds, and save goes through the owning
 * document's package, so it needs the owner given at construction.
 */
package com.melrolia.odf.doc.file;

import android.util.Log;
import android.util.Xml;

import com.melrolia.odf.doc.OdfDoc;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class XMLFile {

    private static final String TAG = "XMLFile";

    /* Field definition of XMLFILE */
    private InputStream mInStream;
    private Document mDocument;
    private OdfDoc mOwner;

    /**
     * Set by parseDoc: true after a failed parse and false after a successful one.
     */
    private boolean mIsErrorHandled = false;

    // Constructor {{{
    /**
     * Construct a XML file
     * 
     * @param inStream
     *            The input stream of the XML
     */
    public XMLFile(InputStream inStream) {
        mInStream = inStream;
    }

    public XMLFile(InputStream in, OdfDoc owner) {
        mInStream = in;
        mOwner = owner;
    }
    // }}} Constructor

    //getIsErrorHandled {{{
    public boolean getIsErrorHandled() {
        return mIsErrorHandled;
    }
    //}}} getIsErrorHandled

    /**
     * parse to get the DOM structure of the document
     * 
     */
    public void parse() {
        parseDoc();
    }

    /**
     * Returns true on failure and false on success, the same value that is kept in
     * mIsErrorHandled.
     */
    public boolean parseDoc() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // do not resolve DOCTYPE or external entities; parsers without this feature keep going
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // This is the fallback when the factory rejects the feature: entity references are
            // left unexpanded instead.
            dbf.setExpandEntityReferences(false);
        }
        try {
            DocumentBuilder db;
            db = dbf.newDocumentBuilder();
            mDocument = db.parse(mInStream);
            mIsErrorHandled = false;
        } catch (Exception e) {
            mIsErrorHandled = true;
            Log.w(TAG, "", e);
        } finally {
            try {
                // The stream is closed whether or not parsing succeeded, so a second parse has
                // nothing left to read.
                mInStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mIsErrorHandled;
    }

    // Gettter & Setter {{{
    public Document document() {
        return mDocument;
    }

    protected OdfDoc getOwnerDoc() {
        return mOwner;
    }
    // }}} Gettter & Setter

    public void saveToXml(String filePath, XMLFile mainXML) {
        Document mainDoc;

        if(null == mainXML) {
            return;
        }

        mainDoc = mainXML.document();

        if(null == mainDoc) {
            return;
        }

        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transFormer = null;

        try {
            transFormer = transFactory.newTransformer();
        } catch (Exception e) {
            Log.d(TAG, "save to xml error ...");
            e.printStackTrace();
        }

        DOMSource domSource = new DOMSource(mainDoc);
        transFormer.setOutputProperty(OutputKeys.ENCODING, Xml.Encoding.UTF_8.toString());
        // No indentation is added, so the output keeps the DOM's whitespace as it was parsed.
        transFormer.setOutputProperty(OutputKeys.INDENT, "no");
        try {
            PrintWriter pw = new PrintWriter(new FileOutputStream(filePath));
            try {
                StreamResult stream = new StreamResult(pw);
                transFormer.transform(domSource, stream);
            } finally {
                // Closed in finally so the file handle is released even when transform throws.
                pw.close();
            }
            if (pw.checkError()) {
                Log.d(TAG, "Save to xml error: write failed");
            }
        } catch (Exception e) {
            Log.d(TAG, "Save to xml error 2");
            e.printStackTrace();
        }
    }

    public void save() {
        // Delegates to the owner's package, which decides where this file is written.
        mOwner.getOdfPackage().saveToXml(this);
    }

    public void saveSelf(String filePath) {
        // Writes this file's own DOM to an explicit path and needs no owner.
        saveToXml(filePath, this);
    }

}
