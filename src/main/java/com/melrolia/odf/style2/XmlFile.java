/*
 * Base class for one XML part of a package. It holds the input stream until parseDocument turns it
 * into a DOM Document, and register writes that Document back through the owning document's
 * package.
 */
package com.melrolia.odf.style2;

import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class XmlFile {
	private Document document;
	private InputStream mInStream = null;
	private OdfDocument context;
	// indicate XML parse succeeded or not
	private boolean parseFail = false;
	
	public XmlFile(InputStream inStream)
	{
		mInStream = inStream;
	}
	public XmlFile(InputStream inStream, OdfDocument odfContext) {
		mInStream = inStream;
		context = odfContext;
	}

	// return true for failed
	public boolean parseDocument() {
		// The input stream is consumed and closed here in every case, so it can be parsed only
		// once per instance.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Log.d("XMLFile", "builder = " + db);
			Log.d("XMLFile", "mInStream = " + mInStream);
			// save Document
			document = db.parse(mInStream);
			// success
			parseFail = false;
		} catch (Exception e) {
			parseFail = true;
			Log.w("XMLFile", "parseDoc()", e);
		} finally {
			try {
				mInStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return parseFail;
	}
	
	/**
	 * Subclasses override this to index the parsed DOM; the base version only parses.
	 */
	public void load() {
		parseDocument();
	}

	public Document getDocument() {
		return document;
	}
	
	protected OdfDocument getContext()
	{
		return context;
	}
	
	public void register()
	{
		// Needs the OdfDocument context, which only the two-argument constructor sets; the target
		// file is chosen from this object's runtime type.
		getContext().getPackage().saveDocument(this);
	}
}
