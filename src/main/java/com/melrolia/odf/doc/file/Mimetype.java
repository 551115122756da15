/*
 * Empty class: it declares no fields or methods and holds no state.
 */
package com.melrolia.odf.doc.file;

public class Mimetype {
}
