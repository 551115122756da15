/*
 * Single-method callback interface whose onAction takes no arguments and returns nothing.
 */
package com.melrolia.note.util;

public interface ActionCallback {
    public void onAction();
}
