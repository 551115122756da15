/*
 * Adds nothing to XMLFile; it only passes the stream and owner document through to it.
 */
package com.melrolia.odf.doc.file;

import com.melrolia.odf.doc.OdfDoc;

import java.io.InputStream;

public class SettingsXML extends XMLFile {
    public SettingsXML(InputStream inStream, OdfDoc owner) {
        super(inStream, owner);
    }
}
