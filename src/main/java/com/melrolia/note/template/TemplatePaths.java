/*
 * Builds asset directory paths of the form "/assets/<TemplateName>_<style>/" from positions in
 * TemplateResources.templateNames, with "Notebook_8" as the fallback. A template position outside
 * that array throws ArrayIndexOutOfBoundsException.
 */
package com.melrolia.note.template;

public class TemplatePaths {
	public static String TAG = "TemplateUtils";
	public static String SEPARATOR = "_";
	public static String aliasSeparator = "@";
	public static String TEMPLATE_FILE_NAME = "template.xml";

	/**
	 * get the template directory path
	 */
	public static String getAssetPath(int templateType, int styleType) {
		String templateDirPath = TemplateResources.templateNames[2]
				+ TemplatePaths.SEPARATOR + String.valueOf(8);
		// The default is replaced only when both values differ from -1. For example, (4, 1) gives
		// "/assets/Travel_1/", while (4, -1) still gives "/assets/Notebook_8/".
		if (templateType != -1 && styleType != -1) {
			templateDirPath = TemplateResources.templateNames[templateType]
					+ TemplatePaths.SEPARATOR + String.valueOf(styleType);
		}
		String path = "/assets/" + templateDirPath + "/";
		return path;
	}

	public static String getTemplateDirPath(int templateType, int styleType) {
		String templateDirPath = TemplateResources.templateNames[2]
				+ TemplatePaths.SEPARATOR + String.valueOf(8);
		// Types 0, 1, 3 and 4 use the Notebook_8 default whatever the style. Any other type keeps
		// its own name; for example, (5, 0) gives "/assets/Painting_0/".
		if (templateType != 0 && templateType != 3 && templateType != 4
				&& templateType != 1) {
			templateDirPath = TemplateResources.templateNames[templateType]
					+ TemplatePaths.SEPARATOR + String.valueOf(styleType);
		}
		String path = "/assets/" + templateDirPath + "/";
		return path;
	}

	public static String getStyleAssetPath(String styleName) {
		// Meeting_0 maps to Travel_2, Meeting_1 to Meeting_0 and Meeting_2 to Meeting_1; any other
		// name is used unchanged.
		if ((TemplateResources.templateNames[3] + SEPARATOR + "0").equals(styleName)) {
			return "/assets/" + TemplateResources.templateNames[4] + SEPARATOR + "2/";
		} else if ((TemplateResources.templateNames[3] + SEPARATOR + "1").equals(styleName)) {
			return "/assets/" + TemplateResources.templateNames[3] + SEPARATOR + "0/";
		} else if ((TemplateResources.templateNames[3] + SEPARATOR + "2").equals(styleName)) {
			return "/assets/" + TemplateResources.templateNames[3] + SEPARATOR + "1/";
		} else {
			return "/assets/" + styleName + "/";
		}
	}
}
