/*
 * Manages one note as an unpacked directory on disk, located at the note path plus the note name
 * plus a separator. When it is constructed with a type path, it creates that directory and its
 * Pictures, Thumbnails and Attachfiles folders. It then copies content.xml from the type path and
 * the other four XML parts from bundled /assets/ resources, and fills Pictures from the matching
 * "_res" asset folder. Callers later read parts through getInputStream and write DOM documents
 * back with saveToXml, which picks the target file from the XMLFile subclass. Most I/O failures
 * are logged or printed rather than thrown.
 */
package com.melrolia.odf.pkg;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.melrolia.note.NotesApplication;
import com.melrolia.odf.doc.file.ContentXML;
import com.melrolia.odf.doc.file.ManifestXML;
import com.melrolia.odf.doc.file.MetaXML;
import com.melrolia.odf.doc.file.SettingsXML;
import com.melrolia.odf.doc.file.StylesXML;
import com.melrolia.odf.doc.file.XMLFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class OdfPackage {
	
	private static final String TAG = "OdfPackage";
	/**
	 * clearOldData treats everything before the first occurrence of this suffix in the inner path
	 * as the previous note directory.
	 */
	public static final String SUFFIX_TRANSFERRED = "_odf";
	public static final String XML_META = "meta.xml";
	public static final String XML_CONTENT = "content.xml";
	public static final String XML_STYLES = "styles.xml";
	public static final String XML_MANIFEST = "manifest.xml";
	public static final String XML_SETTINGS = "settings.xml";
	public static final String PICTURES = "Pictures";
	public static final String ATTACHFILE = "Attachfiles";
	public static final String THUMBNAILS = "Thumbnails";
	public static final String RECORD_NAME = "Record.amr";

	private String mNotePath;
	private String mNoteName;
	/**
	 * Every part path is built by appending a relative name to this value, so mNotePath must end
	 * with a separator: "/sdcard/notes/" plus "n1" gives "/sdcard/notes/n1/".
	 */
	private String mNoteInnerPath;

	/**
	 * A null value opens an existing package without creating any files.
	 */
	private String mTypePath = null;

	
	public String getmNoteInnerPath() {
		return mNoteInnerPath;
	}

	public OdfPackage(String notePath, String noteName, String typePath) {
		mNotePath = notePath;
		mNoteName = noteName;
		mTypePath = typePath;
		mNoteInnerPath = mNotePath + mNoteName + File.separator;
		Log.d(TAG, "OdfPackage ... " + mNoteInnerPath);
		// Directories and template files are created only when a type path is given, and files
		// already on disk are overwritten.
		if (null != typePath) {
			createNoteFiles();
		}

	}

	/**
	 * Return an file inputstream from the note package.
	 * 
	 * @param fileName
	 *            The relative path to the root path of the note( the children
	 *            file of note) .eg:content.xml, styles.xml, Thumbnails
	 *            /thumbnail.jpg,Pictures/*.amr
	 * @return if the file exist ,return an input stream, else return null.
	 */
	public InputStream getInputStream(String fileName) {
		InputStream ins = null;
		File file = new File(mNoteInnerPath + fileName);
		// The caller gets null both when the file is missing and when opening it fails, and must
		// close any stream it receives.
		if (!file.exists()) {
			return null;
		}else{
			try {
				ins = new FileInputStream(file);
			} catch (Exception e) {
				Log.d(TAG,"getInputStream error");
				e.printStackTrace();
			}
		}
		return ins;
	}

	/**
	 * save the xml.The files exist in note root dir.
	 * 
	 * @param xmlfile
	 *            is the concrete class extends XMLFile
	 */
	public void saveToXml(XMLFile xmlfile) {
		// Nothing is written when the file object or its document is null.
		if (xmlfile != null) {
			Document doc = xmlfile.document();
			if (doc != null) {
				Transformer tff = null;
				TransformerFactory tf = TransformerFactory.newInstance();
				try {
					tff = tf.newTransformer();
				} catch (Exception e) {
					Log.d(TAG,"save to xml error ...",e);
				}
				Source source = new DOMSource(doc);
				tff.setOutputProperty(OutputKeys.ENCODING,
						Xml.Encoding.UTF_8.toString());
				tff.setOutputProperty(OutputKeys.INDENT, "no");

				// An empty path means the subclass is not one of the five known parts, and the
				// document is silently not written.
				String path = getFileName(xmlfile);
				if (!TextUtils.isEmpty(path)) {
					PrintWriter pw = null;
					try {
						// Opening a FileOutputStream truncates the existing part, so a transform
						// that fails midway leaves a partial file.
						pw = new PrintWriter(new FileOutputStream(
								path));
						Result result = new StreamResult(pw);
						tff.transform(source, result);
					} catch (Exception e) {
						Log.d(TAG,"Save to xml error 2",e);
					} finally {
						if (pw != null) {
							pw.close();
						}
					}
				}
			}
		}
	}

	/**
	 * Maps the subclass to a file in the note directory, for example StylesXML to
	 * "/sdcard/notes/n1/styles.xml", and returns "" for any other type.
	 */
	private String getFileName(XMLFile xmlfile) {
		String fileName = "";
		if (xmlfile instanceof ContentXML) {
			fileName = mNoteInnerPath + XML_CONTENT;
		} else if (xmlfile instanceof StylesXML) {
			fileName = mNoteInnerPath + XML_STYLES;
		} else if (xmlfile instanceof MetaXML) {
			fileName = mNoteInnerPath + XML_META;
		} else if (xmlfile instanceof ManifestXML) {
			fileName = mNoteInnerPath + XML_MANIFEST;
		} else if (xmlfile instanceof SettingsXML) {
			fileName = mNoteInnerPath + XML_SETTINGS;
		}
		return fileName;
	}

	private void createNoteFiles() {
		Log.d(TAG, "createNoteFiles ... ");

		// mkdirs also creates missing parents, and the part folders must exist before copyFile
		// writes files such as "Pictures/x" into them.
		File noteFileDir = new File(mNotePath + mNoteName);
		if (!noteFileDir.exists()) {
			noteFileDir.mkdirs();
		}

		File picFileDir = new File(mNoteInnerPath + PICTURES);
		if (!picFileDir.exists()) {
			picFileDir.mkdirs();
		}

		File thumbnailFiledir = new File(mNoteInnerPath + THUMBNAILS);
		if (!thumbnailFiledir.exists()) {
			thumbnailFiledir.mkdirs();
		}

		File attachFiledir = new File(mNoteInnerPath + ATTACHFILE);
		if (!attachFiledir.exists()) {
			attachFiledir.mkdirs();
		}

		String path = mTypePath;
		// Only content.xml depends on the type path; the other four parts always come from the
		// bundled /assets/ resources.
		createXMLFile(mTypePath + XML_CONTENT, XML_CONTENT);
		createXMLFile("/assets/" + XML_STYLES, XML_STYLES);
		createXMLFile("/assets/" + XML_MANIFEST, XML_MANIFEST);
		createXMLFile("/assets/" + XML_META, XML_META);
		createXMLFile("/assets/" + XML_SETTINGS, XML_SETTINGS);

		try {

			String[] strSplit = path.split("/");
			// For "/assets/Notebook_8/" the split gives ["", "assets", "Notebook_8"], so the path
			// becomes "/assets/Notebook_8_res/" and every asset listed in "Notebook_8_res" is
			// copied into Pictures; other path shapes copy nothing.
			if (strSplit != null && strSplit.length == 3) {
				path = path.replace(strSplit[2], strSplit[2] + "_res");
				String[] arrResName = NotesApplication.getInstance()
						.getAssets()
						.list(strSplit[2] + "_res");
				int length = arrResName.length;
				for (int i = 0; i < length; i++) {
					createXmlFromAssets(
							path + arrResName[i],
							PICTURES + File.separator + arrResName[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private void createXMLFile( String typePath,
			String xmlFileName) {
		// if typePath contains "/assets/",we use getResourceAsStream(), otherwise
		// we use FileInputStream()
		boolean isAssets = typePath.contains("/assets/");
		if (isAssets) {
			createXmlFromAssets(typePath, xmlFileName);
		} else {
			File file = new File(typePath);
			// A missing file-system content.xml is skipped, and no content part is created.
			if (file.exists()) {
				InputStream in = null;
				try {
					in = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if (null != in) {
					copyFile(in, xmlFileName);
				}
			}
		}
	}

	private void createXmlFromAssets(String typePath, String xmlName) {
		// If the resource is missing the stream is null, so copyFile creates an empty target file
		// and logs the exception raised by the read.
		InputStream in = getClass().getResourceAsStream(typePath);
		copyFile(in, xmlName);
	}

	/**
	 * Closes both streams whether or not the copy succeeds. Any exception is logged and not
	 * rethrown, so the caller cannot tell whether the target was written.
	 */
	private void copyFile(InputStream in, String xmlFileName) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(mNoteInnerPath
					+ xmlFileName));

			byte buffer[] = new byte[2048];
			int bytesRead;
			// Copies in 2048-byte chunks until read returns -1 at end of stream.
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			out.flush();

		} catch (Exception e) {
			Log.e("OdfPackage", "e : " + e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				Log.e("OdfPackage", "e : " + e.toString());
			}
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				Log.e("OdfPackage", "e : " + e.toString());
			}
		}
	}

	public void clearOldData() {
		if (mNoteInnerPath.contains(SUFFIX_TRANSFERRED)) {
			// For "/sdcard/notes/n1_odf/" this deletes "/sdcard/notes/n1"; a path without the
			// suffix leaves everything in place.
			String oldPath = mNoteInnerPath.substring(0,
					mNoteInnerPath.indexOf(SUFFIX_TRANSFERRED));
			File file = new File(oldPath);
			deleteFile(file);
		}
	}

	/**
	 * Recursively deletes the given file or directory with all its contents.
	 * 
	 * @param dir
	 *            the file or directory to delete
	 * @return whether the given file or directory itself was deleted
	 */
	private boolean deleteFile(File dir) {
		boolean deleteSuccess = false;
		if (dir.exists()) {
			if (dir.isDirectory()) {
				File[] children = dir.listFiles();
				// Children are deleted first because File.delete fails on a non-empty directory,
				// and their results are ignored.
				for (File child : children) {
					deleteFile(child);
				}
			}
			deleteSuccess = dir.delete();
		}
		return deleteSuccess;
	}

}
