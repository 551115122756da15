/*
 * Simple XML root for a backup, holding notes, notebooks and tags plus an optional version
 * attribute. The lists are inline, so each Note, Notebook and Tag element sits directly under the
 * notes root with no wrapper element. Every setter and adder throws NullPointerException with an
 * empty message on null, so those calls never make a list null. Getters return the live lists, so
 * a caller that changes a returned list changes this object.
 */
package com.melrolia.note.backup.refine.orm;

import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "notes")
public class Notes{
	/**
	 * Starts empty, so a new Notes can be filled with addNote right away.
	 */
	@ElementList(required = false, type = Note.class, inline=true)
	private List<Note> notes = new LinkedList<Note>();
	
	@ElementList(required = false, type = Notebook.class, inline=true)
	private List<Notebook> notebooks = new LinkedList<Notebook>();
	
	@ElementList(required = false, type = Tag.class, inline=true)
	private List<Tag> tags = new LinkedList<Tag>();
	
	/**
	 * Optional, so a document without a version attribute leaves this at 0, or at whatever the
	 * constructor set.
	 */
	@Attribute(required = false)
	private int version;

	public Notes(){
		
	}
	
	public Notes(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
	
	public List<Note> getNotes() {
		return notes;
	}

	/**
	 * Replaces the list by reference, so later changes to the passed list show up here.
	 */
	public void setNotes(List<Note> notes) {
		if ( notes != null ) {
			this.notes = notes;
		}
		else {
			throw new NullPointerException("");
		}
	}
	
	public void addNote(Note note) {
		if ( note != null ) {
			this.notes.add(note);
		}
		else {
			throw new NullPointerException("");
		}
	}
	
	public List<Notebook> getNotebooks() {
		return notebooks;
	}

	public void setNotebooks(List<Notebook> notebooks) {
		if ( notebooks != null ) {
			this.notebooks = notebooks;
		}
		else {
			throw new NullPointerException("");
		}
	}
	
	public void addNotebook(Notebook notebook) {
		if ( notebook != null ) {
			this.notebooks.add(notebook);
		}
		else {
			throw new NullPointerException("");
		}
	}

	public List<Tag> getTags() {
		return tags;
	}

	public void setTags(List<Tag> tags) {
		if ( tags != null ) {
			this.tags = tags;
		}
		else {
			throw new NullPointerException("");
		}
	}

	public void addTag(Tag tag) {
		if ( tag != null ) {
			this.tags.add(tag);
		}
		else {
			throw new NullPointerException("");
		}
	}

	/**
	 * Covers only the notes; notebooks, tags and version are left out.
	 */
	@Override
	public String toString() {
    	return notes.toString();
	}
}
