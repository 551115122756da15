/*
 * Collects a note's title, body and category through chained setters; save() then builds a
 * template asset path and a new file path under a hidden notes folder, and passes everything to
 * NoteSaveHelper.saveNote, returning what it returns.
 */
package com.melrolia.note.save;

import android.content.Context;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.template.TemplatePaths;

import java.io.File;

/**
 * @FileName: NoteSaveBuilder.java
 * @Description: Builder模式，建造保存数据所需要的信息。
 */
public class NoteSaveBuilder {
	/**
	 * Each builder instance keeps its own set of values.
	 */
	private Context context;
	private String title;
	private String body;
	private String category;
	/**
	 * Both template fields start at -1, so save() passes (-1, -1) and getAssetPath falls back to
	 * "/assets/Notebook_8/".
	 */
	private int templateType = -1;
	private int templateIndex = -1;
	private final static String baseDir;

	static {
		// Runs once when the class loads, so NotesApplication's instance must already exist; the
		// result has the form "<storage>/.notes/".
		baseDir = NotesApplication.getInstance().getStoragePath() + File.separator + ".notes"
				+ File.separator;
	}

	public NoteSaveBuilder(Context context) {
		this.context = context;
	}

	public NoteSaveBuilder withTitle(String title) {
		this.title = title;
		return this;
	}

	public NoteSaveBuilder withBody(String body) {
		this.body = body;
		return this;
	}

	public NoteSaveBuilder withCategory(String category) {
		this.category = category;
		return this;
	}

	private String buildFilePath() {
		String noteName = NoteUtils.generateNoteFileName();
		return baseDir + noteName;
	}

	/**
	 * Returns the new file path, or null when the helper caught an error.
	 */
	public String save() {
		String path = TemplatePaths.getAssetPath(templateType, templateIndex);
		String savedFilePath = buildFilePath();
		return NoteSaveHelper.saveNote(context, savedFilePath, path, title,
				body, category);
	}
}
