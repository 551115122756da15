/*
 * Creates a note file at a destination path from a template directory, sets its dates, name and
 * first-page text, writes it, then records it through NoteUtils. Returns the destination path on
 * success, or null if any step throws.
 */
package com.melrolia.note.save;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;

import com.melrolia.note.model.NoteUtils;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.util.NoteInfoProvider;

/**
 * @FileName: NoteSaveHelper.java
 * @Description: 执行具体的数据保存操作。
 */
public class NoteSaveHelper {
	private static Note2 noteFile;
	private static final int kPageInkReference = 0x0438;

	private static final int kPageInkReference2 = 0x051F;
	/**
	 * Passed unchanged to NoteFactory.createNote together with the destination and template paths.
	 */
	private static final int formatVersions[] = { kPageInkReference, kPageInkReference2 };

	public static String saveNote(Context context, String dstPath, String path,
			String title, String body, String category) {
		String ret = dstPath;
		try {
			noteFile = NoteFactory.createNote(dstPath, path, formatVersions);
			noteFile.setCreationDate(NoteInfoProvider.getCreationStamp(context));
			noteFile.setCreationDate(String.valueOf(System.currentTimeMillis()));
			noteFile.setModifiedDate(String.valueOf(System.currentTimeMillis()));
			// 标题
			noteFile.setNoteName(title);
			// 内容
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(body);
			noteFile.getPage(0).setPageText(ssb);
			// The file is written before NoteUtils is called, so a failure here skips that call; a
			// failure inside NoteUtils still returns null even though the file was written.
			noteFile.save();
			NoteUtils.saveNoteFile(context, dstPath, body,
					0L, null, category);
		} catch (Exception e) {
			Log.e("NoteSaveHelper", e.toString());
			ret = null;
		}
		return ret;
	}
}
