/*
 * Collects string and integer constants naming the parts of a note's storage: folders, XML file
 * names, XML element and attribute names, and integer codes for page component types. It has no
 * methods. The only computed values are the two paths built when the class is first loaded. Any
 * value here that has been written into saved files must stay the same for those files to be read
 * back with it.
 */
package com.melrolia.note.utility;

import android.os.Environment;

import java.io.File;

public class NotePadFileFormat {
	public static final String TAG = "NotePadFileFormat";
	public static final String FOLDER_NOTE_BACKGROUND = "background";
	public static final String FOLDER_NOTE_TEMPLATE = "template";
	public static final String FOLDER_NOTE_SCRAWLS = "scrawls";
	public static final String FOLDER_NOTE_PAGES = "pages";
	public static final String FOLDER_NOTE_SCREENSHOTS = "screenshots";
	public static final String FOLDER_NOTE_RECS = "recs";
	public static final String FOLDER_NOTE_IMGS = "imgs";
	public static final String FOLDER_NOTE_HANDWRITE = "handwrite";
	public static final String FILE_WHOLE_CONTENT = "content.xml";
	public static final String FILE_POSTFIX = ".xml";
	public static final String NOTES = "index.xml";
	public static final String INFO = "thumbnail";
	public static final String NUMBER = "number";
	public static final String TITLE = "title";
	public static final String IS_FAV = "isFav";
	public static final String HAS_IMAGE = "hasImage";
	public static final String HAS_RECORDER = "hasRecord";
	public static final String CREATETIME = "timestamp";
	public static final String READTIMES = "readtimes";
	public static final String RECORDNAME  = "recordname";
	/**
	 * Evaluated once at class load from the external storage directory, with a trailing separator
	 * so file names can be appended directly; for a storage root <ext> it is <ext>/.notes/, a
	 * dot-prefixed folder.
	 */
	public static final String NOTE_ROOT_PATH = Environment.getExternalStorageDirectory() + File.separator + ".notes" + File.separator;
	/**
	 * Builds on NOTE_ROOT_PATH, giving <ext>/.notes/handwrite/ with its own trailing separator.
	 */
	public static final String NOTE_HANDWRITE_FOLDER_PATH = NOTE_ROOT_PATH + FOLDER_NOTE_HANDWRITE + File.separator;
	public static final String NOTE = "Note";
	/**
	 * Holds the same text as PAGE, so either constant matches the same element name; editing one
	 * does not change the other.
	 */
	public static final String TAG_PAGE = "Page";
	public static final String TAG_CONTENTS = "Contents";
	public static final String TAG_CONTENTS_CONTENT = "Content";
	public static final String TAG_TEMPLATE_CONFIG = "Config";

	public static final String TAG_PAGE_COMPONENT = "Component";
	public static final String ATTR_PAGE_ROTATION = "rotation";
	public static final String ATTR_PAGE_TYPE = "type";
	/**
	 * Same text as FOLDER_NOTE_BACKGROUND, just as ATTR_PAGE_TEMPLATE matches
	 * FOLDER_NOTE_TEMPLATE; each pair is two separate constants that diverge if only one is
	 * edited.
	 */
	public static final String ATTR_PAGE_BACKGROUND = "background";
	public static final String ATTR_PAGE_BGDCOLOR = "bgdcolor";
	public static final String ATTR_PAGE_POSITION_X="x";
	public static final String ATTR_PAGE_POSITION_Y="y";
	public static final String ATTR_PAGE_HEIGHT="h";
	public static final String ATTR_PAGE_WEIGHT="w";
	public static final String ATTR_PAGE_SCALE= "scale";
	public static final String ATTR_PAGE_TEMPLATE = "template";
	public static final String ATTR_PAGE_SCREENSHOT = "screenshot";
	public static final String ATTR_PAGE_HINT = "hint";
	public static final String ATTR_PAGE_EDITHINT = "edithint";
	public static final String ATTR_PAGE_EDITVISIBLE = "editvisible";
	public static final String ATTR_PAGE_EDITPADDINGLEFT = "editpaddingleft";
	public static final String ATTR_PAGE_EDITPADDINGTOP = "editpaddingtop";
	public static final String ATTR_PAGE_EDITPADDINGRIGHT = "editpaddingright";
	public static final String ATTR_PAGE_TEMPLATEID = "templateid";
	public static final String ATTR_PAGE_LAYER = "layer";
	public static final String ATTR_TEXT_BASELINE = "baseline";
	public static final String ATTR_CONTENTS_SIZE = "size";
	public static final String ATTR_CONTENTS_FORMAT = "format";
	/**
	 * Capitalised Index is a different name from the lower-case index in INDEX_PAGES_PAGE_NUMBER,
	 * since XML names are case-sensitive.
	 */
	public static final String ATTR_CONTENTS_INDEX = "Index";
	public static final String ATTR_CONTENTS_COLOR = "color";

	/**
	 * Component type codes run from 0 to 16 with no gaps or repeats, so each code maps back to
	 * exactly one type and a new type needs an unused value.
	 */
	public static final int COMPONENT_TYPE_SCRAWL = 0;
	public static final int COMPONENT_TYPE_RECORD = 1;
	public static final int COMPONENT_TYPE_TEXTBOX = 2;
	public static final int COMPONENT_TYPE_IMAGE = 3;
	public static final int COMPONENT_TYPE_TEXTBOX_SINGLE = 4;
	public static final int COMPONENT_TYPE_CONTACT = 5;
	public static final int COMPONENT_TYPE_TIME = 6;
	public static final int COMPONENT_TYPE_DATE = 7;
	public static final int COMPONENT_TYPE_CALENDAR = 8;
	public static final int COMPONENT_TYPE_WEATHER = 9;
	public static final int COMPONENT_TYPE_WEATHER_COMPLEX = 10;
	public static final int COMPONENT_TYPE_LOCATION = 11;
	public static final int COMPONENT_TYPE_MAP = 12;
	public static final int COMPONENT_TYPE_TEXTBOX_TITLE=13;
	public static final int COMPONENT_TYPE_CLIPARTS = 14;
	public static final int COMPONENT_TYPE_SHAPE = 15;
	public static final int COMPONENT_TYPE_CONTINUOUS = 16;
	/**
	 * These four values use camel case, unlike the lower-case attribute names above.
	 */
	public static final String EDIT_FRAME_WIDTH = "editFrameWidth";
	public static final String EDIT_FRAME_HEIGHT = "editFrameHeight";
	public static final String EDIT_COMPONENT_LINE_HEIGHT = "editLineHeight";
	public static final String EDIT_COMPONENT_ROTATE_SZIE = "editRotateSize";
	/**
	 * File extensions include the leading dot, so they are appended to a base name without adding
	 * a separator.
	 */
	public static final String JPG=".jpg";
	public static final String PNG=".png";

	public static final String INDEX_RESOURCE_SCRAWLS_SCRAWL = "Scrawl";
	public static final String INDEX_PAGES_PAGE_NUMBER = "index";
	public static final String INDEX_PAGES_PAGE_PATH = "description";

	public static final String INDEX_VERSION = "version";
	public static final String PAGE = "Page";

}
