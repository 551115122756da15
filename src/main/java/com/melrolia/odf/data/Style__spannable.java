/*
 * Lets property elements supply text spans; null means none applies.
 */
package com.melrolia.odf.data;

import java.util.ArrayList;

public interface Style__spannable {
	
	public ArrayList<Object> getSpans();
	
	public ArrayList<Object> getPathSpans(String text);

}
