package com.melrolia.odf.style;

import java.util.ArrayList;

/*
 * Element which provides android text spans.
 */
public interface SpanProvider {

    /**
     * Implementations may return null instead of an empty list.
     */
    public ArrayList<Object> getSpans();
    
    public ArrayList<Object> getHandwritingSpans(String text);
    
    public ArrayList<Object> getCheckBoxSpans(String text);
}
