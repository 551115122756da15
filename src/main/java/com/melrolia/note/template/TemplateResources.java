package com.melrolia.note.template;

import com.melrolia.note.R;

public class TemplateResources {

	/*
	 * Template includes diary,to do list,note book,meeting,travel,painting
	 */
	public static final int[] templateTitleIds = {
			R.string.fih_notepad_template_diary,
			R.string.fih_notepad_template_todo,
			R.string.fih_notepad_template_notebook,
			R.string.fih_notepad_template_meeting,
			R.string.fih_notepad_template_travel,
			R.string.fih_notepad_template_painting };

	/**
	 * Same order as templateTitleIds; a position here is the template type used by TemplatePaths
	 * and getCoverResource.
	 */
	public static final String[] templateNames = { "Diary", "ToDo", "Notebook",
			"Meeting", "Travel", "Painting" };

	public static final int[] templateCoverIds = {
			R.drawable.template_diary_01,
			R.drawable.template_diary_02 };

	public static final int[] templateStyleIds = {
			R.string.fih_notepad_style_diary_01, R.string.fih_notepad_style_diary_02 };

	public static final int[] paperIds = {
			R.drawable.edit_select_paper_00,
	        R.drawable.edit_select_paper_01,
			R.drawable.edit_select_paper_02,
			R.drawable.edit_select_paper_03,
			R.drawable.edit_select_paper_04,
			R.drawable.edit_select_paper_05,
			R.drawable.edit_select_paper_06,
			R.drawable.edit_select_paper_07,
			R.drawable.edit_select_paper_08 };

	/**
	 * Nine notebook styles, one for each entry in paperIds, which serves as the notebook cover
	 * list.
	 */
	public static final int[] notebookStyleIds = {
			R.string.fih_notepad_style_notebook_01,
			R.string.fih_notepad_style_notebook_02,
			R.string.fih_notepad_style_notebook_03,
			R.string.fih_notepad_style_notebook_04,
			R.string.fih_notepad_style_notebook_05,
			R.string.fih_notepad_style_notebook_06,
			R.string.fih_notepad_style_notebook_07,
			R.string.fih_notepad_style_notebook_08,
			R.string.fih_notepad_style_notebook_09 };

	public static final int[] meetingCoverIds = {
			R.drawable.template_meeting_01,
			R.drawable.template_meeting_02 };

	public static final int[] meetingStyleIds = {
			R.string.fih_notepad_style_meeting_01, R.string.fih_notepad_style_meeting_02 };

	/**
	 * Travel covers are ordered 02, 01, 03, so style 0 shows template_travel_02.
	 */
	public static final int[] travelCoverIds = {
			R.drawable.template_travel_02, R.drawable.template_travel_01,
			R.drawable.template_travel_03 };

	public static final int[] travelStyleIds = { R.string.fih_notepad_style_travel_01,
			R.string.fih_notepad_style_travel_02, R.string.fih_notepad_style_travel_03 };

	public static final int[] paintingCoverIds = {
			R.drawable.template_drawing_01, R.drawable.template_drawing_02 };

	public static final int[] paintingStyleIds = {
			R.string.fih_notepad_style_painting_01, R.string.fih_notepad_style_painting_02 };

	public static final int[] waitCover = {
			R.drawable.template_wait };

	public static final int[] todoStyleIds = { R.string.fih_notepad_template_todo };
	
	/**
	 * Empty until getCoverIds matches a template; a lookup with no match leaves the previous value
	 * in place.
	 */
	private static int[] currentStyleIds = new int[]{};

	/**
	 * get covers of the template the user clicked and remember its styles
	 * 
	 * @param templateId
	 * @return cover resource ids
	 */
	public static int[] getCoverIds(int templateId) {
		// Takes a string resource id from templateTitleIds, not a position. For example, the
		// painting title id matches i = 5 and returns paintingCoverIds. With no match the result
		// is a new empty array. On a match the caller receives the shared static array itself.
		int[] coverids = new int[] {};
		for (int i = 0; i < templateTitleIds.length; i++) {
			if (templateTitleIds[i] == templateId) {
				switch (i) {
					case 0:
							coverids = templateCoverIds;
							currentStyleIds = templateStyleIds;
							break;
					case 1:
						    coverids = TemplateResources.waitCover;
						    currentStyleIds = todoStyleIds;
						    break;
					case 2:
							coverids = TemplateResources.paperIds;
							currentStyleIds = notebookStyleIds;
							break;
					case 3:
							coverids = meetingCoverIds;
							currentStyleIds = meetingStyleIds;
							break;
					case 4:
							coverids = travelCoverIds;
							currentStyleIds = travelStyleIds;
							break;
					case 5:
							coverids = paintingCoverIds;
							currentStyleIds = paintingStyleIds;
							break;
				}
			}
		}
		return coverids;
	}

	/**
	 * Call getCoverIds first; before any match this returns the initial empty array.
	 */
	public static int[] getCurrentStyleIds() {
		return currentStyleIds;
	}

	/**
	 * get cover resource
	 */
	public static int getCoverResource(int tempType, int styleType) {
		// Fallback for an unknown type or an out-of-range style. For example, (1, 1) overruns the
		// one-entry waitCover; the exception is caught and edit_select_paper_08 is returned. By
		// contrast, (2, 3) gives edit_select_paper_03.
		int id = R.drawable.edit_select_paper_08;
		try {
			switch (tempType) {
				case 0:
					id = TemplateResources.templateCoverIds[styleType];
					break;
				case 1:
					id = TemplateResources.waitCover[styleType];
					break;
				case 2:
					id = TemplateResources.paperIds[styleType];
					break;
				case 3:
					id = TemplateResources.meetingCoverIds[styleType];
					break;
				case 4:
					id = TemplateResources.travelCoverIds[styleType];
					break;
				case 5:
					id = TemplateResources.paintingCoverIds[styleType];
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * Exact, case-sensitive match; an unknown or null name returns -1.
	 */
	public static int indexOfTemplate(String name) {
		for (int i = 0; i < templateNames.length; i++) {
			if (templateNames[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
