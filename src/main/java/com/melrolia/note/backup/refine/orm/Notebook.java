/*
 * Simple XML model of one notebook, written as a notebook element that holds an optional child
 * element also named notebook.
 */
package com.melrolia.note.backup.refine.orm;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "notebook")
public class Notebook {
	@Element(required = false, name="notebook")
	private String notebook;

	public String getNotebook() {
		return notebook;
	}

	public void setNotebook(String notebook) {
		this.notebook = notebook;
	}
}
