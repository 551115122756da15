/*
 * XmlFile subclass built from a null input, adding no behaviour.
 */
package com.melrolia.odf.style2;

public class EmptyPart extends XmlFile {

    protected EmptyPart() {
        super(null);
    }

}
