package com.melrolia.note.backup.refine.orm;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One note of a backup: its text, notebook name, folder path and tag names. Unset fields are not
 * written; the tag list is never null.
 */
@Root(name = "note", strict = false)
public class Note {
	@Element(required = false)
	private String title;

	@Element(required = false)
	private String content;

	@Element(required = false)
	private String notebook;

	@Element(required = false)
	private String path;

	@ElementList(required = false, type = Tag.class, inline = true)
	private List<Tag> tags = new LinkedList<Tag>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNotebook() {
		return notebook;
	}

	public void setNotebook(String notebook) {
		this.notebook = notebook;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void addTag(Tag tag) {
		tags.add(tag);
	}
}
