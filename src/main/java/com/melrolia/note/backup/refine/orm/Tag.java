package com.melrolia.note.backup.refine.orm;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Maps <tag> with a child element of the same name holding the tag name, like Notebook.
 */
@Root(name = "tag", strict = false)
public class Tag {
	@Element(required = false, name = "tag")
	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
