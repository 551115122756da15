/*
 * Keeps an unpacked ODF-style package as a directory on disk. The constructor builds packageDir
 * from the base path and name. When a template path is given, it also creates the folder tree and
 * copies the XML parts into it. Parts are read back with openFile and written with saveDocument,
 * which picks the target file from the XmlFile's runtime type. Every path is plain string
 * concatenation onto packageDir. removeTempFiles deletes the folder named by the part of
 * packageDir before "_odf".
 */
package com.melrolia.odf.container;

import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.melrolia.odf.style2.ContentPart;
import com.melrolia.odf.style2.EmptyPart;
import com.melrolia.odf.style2.ManifestPart;
import com.melrolia.odf.style2.MetaPart;
import com.melrolia.odf.style2.StylesDocument;
import com.melrolia.odf.style2.XmlFile;
import com.melrolia.note.NotesApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class OdfPackage {
	
	private String packageName = null;
	private String basePath = null;
	private String packageDir = null;
	private String templatePath = null;

	public OdfPackage(String path, String name, String templateUri) {
		basePath = path;
		packageName = name;
		templatePath = templateUri;
		// basePath is joined directly to the name, so it must already end with a separator; e.g.
		// "/base/" and "n1" give "/base/n1/".
		packageDir = path + packageName + File.separator;
		Log.d("OdfPackage", "OdfPackage ... " + packageDir);		
		// Without a template nothing is created on disk, and openFile only finds files that are
		// already present.
		if (templatePath != null)
			createPackageFiles();
	}
	
	/**
	 * Returns null when the file is missing or cannot be opened; the caller owns the returned
	 * stream and must close it.
	 */
	public InputStream openFile(String fileName) {
		InputStream result = null;
		File f = new File(packageDir + fileName);

		if (f.exists()) {
			try {
				result = new FileInputStream(f);
			} catch (Exception e) {
				Log.d("OdfPackage", "getInputStream error");
				e.printStackTrace();
			}
		}

		return result;
	}
	
	public void saveDocument(XmlFile file)
	{
		if (file != null) {
			Document doc = file.getDocument();
			if (doc != null) {
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = null;
				try {
					transformer = transformerFactory.newTransformer();
				} catch (Exception e) {
					Log.d("OdfPackage", "save to xml error ...", e);
				}
				DOMSource source = new DOMSource(doc);
				// Output is UTF-8 with no added indentation, so the DOM's own whitespace is
				// written as it is.
				transformer.setOutputProperty(OutputKeys.ENCODING, Xml.Encoding.UTF_8.toString());
				transformer.setOutputProperty(OutputKeys.INDENT, "no");
				
				// An empty path means the XmlFile is none of the known part types, and nothing is
				// written.
				String path = getXmlPath(file);
				
				if (!TextUtils.isEmpty(path)) {
					try {
						// Opening the stream replaces any existing file at this path.
						PrintWriter oPW = new PrintWriter(new FileOutputStream(path));
						transformer.transform(source, new StreamResult(oPW));
						oPW.close();
					} catch (Exception e) {
						Log.d("OdfPackage", "Save to xml error 2", e);
					}
				}
			}
		}
		
	}
	
	/**
	 * Maps the part type to a file name inside packageDir. ManifestPart goes to manifest.xml at
	 * the package root, EmptyPart is stored as settings.xml, and any other type gives an empty
	 * string.
	 */
	private String getXmlPath(XmlFile file) {
		String xmlUri = new String("");
		if (file instanceof ContentPart) {
			xmlUri = packageDir + "content.xml";
		} else if (file instanceof StylesDocument) {
			xmlUri = packageDir + "styles.xml";
		} else if (file instanceof MetaPart) {
			xmlUri = packageDir + "meta.xml";
		} else if (file instanceof ManifestPart) {
			xmlUri =  packageDir + "manifest.xml";
		} else if (file instanceof EmptyPart) {
			xmlUri =  packageDir + "settings.xml";
		} 
		return xmlUri;
	}
	
	/**
	 * Creates the package directory and its Pictures, Thumbnails and Attachfiles subfolders. It
	 * then copies content.xml from the template and the other four parts from bundled resources,
	 * and finally copies the template's companion resource folder into Pictures.
	 */
	private void createPackageFiles() {
		Log.d("OdfPackage", "createNoteFiles ... ");
		File packageFile = new File(basePath + packageName);

		if (!packageFile.exists()) {
			packageFile.mkdirs();
		}
		
		File packageFilePictures = new File(packageDir + "Pictures");
		if (!packageFilePictures.exists()) {
			packageFilePictures.mkdirs();
		}
		
		File packageFileThumbnails = new File(packageDir + "Thumbnails");
		if (!packageFileThumbnails.exists()) {
			packageFileThumbnails.mkdirs();
		}
		
		File packageFileAttach = new File(packageDir + "Attachfiles");
		if (!packageFileAttach.exists()) {
			packageFileAttach.mkdirs();
		}
		
		// Only content.xml comes from the template; styles, manifest, meta and settings are the
		// same bundled copies for every package.
		copyFile(templatePath + "content.xml",  "content.xml");
		copyFile("/assets/styles.xml", "styles.xml");
		copyFile("/assets/manifest.xml", "manifest.xml");
		copyFile("/assets/meta.xml", "meta.xml");
		copyFile("/assets/settings.xml", "settings.xml");
		
		try {
			// Resources are copied only when the template path splits into exactly three parts.
			// E.g. "/assets/t1/" splits into "", "assets", "t1" (trailing empties are dropped), so
			// asset folder "t1_res" is listed and each entry is copied from "/assets/t1_res/" plus
			// its name.
			String[] folderNames = templatePath.split("/");
			if (folderNames != null && folderNames.length == 3) {
				String resPath = templatePath.replace(folderNames[2], folderNames[2] + "_res");
				String[] names = NotesApplication.getInstance().getAssets().list(folderNames[2] + "_res");
				int length = names.length;
				for(int i = 0; i < length; i++) {
					String target = resPath + names[i];
					copyAsset(target, "Pictures" + File.separator + names[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sources containing "/assets/" are read as classpath resources; anything else is read from
	 * the file system, and a missing file is skipped without notice.
	 */
	private void copyFile(String source, String dest) {
		FileInputStream fis = null;
		if (source.contains("/assets/")) {
			copyAsset(source, dest);
		} else {
			File srcFile = new File(source);
			if (srcFile.exists()) {
				try {
					fis = new FileInputStream(srcFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}	
				if (fis != null) 
					copyStream(fis, dest);
			}
		}
	}
	
	private void copyAsset(String source, String dest) {
		copyStream(this.getClass().getResourceAsStream(source), dest);
	}

	
	/**
	 * Copies in 2048-byte chunks to packageDir plus out, replacing any existing file. Errors are
	 * only logged, so a failed copy can leave a partial file. Both streams are closed whether or
	 * not the copy succeeds.
	 */
	private void copyStream(InputStream inputStream, String out) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(new File(packageDir + out));
			byte[] buffer = new byte[2048];
			int rb;
			while ((rb = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, rb);
			}
			fos.flush();
		} catch(Exception e) {
			Log.e("OdfPackage", "e : " + e.toString());
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				Log.e("OdfPackage", "e : " + e.toString());
			}
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				Log.e("OdfPackage", "e : " + e.toString());
			}
		}
	}
	
	/**
	 * Deletes everything under packageDir's prefix up to the first "_odf"; e.g. "/base/n1_odf/x/"
	 * removes "/base/n1" recursively. If the path has no "_odf", nothing is deleted.
	 */
	public void removeTempFiles() {
		if(packageDir.contains("_odf")) {
			String folder =  packageDir.substring(0, packageDir.indexOf("_odf"));
			deleteRecursive(new File(folder));
		}
	}
	
	/**
	 * Children are removed first because a directory can only be deleted once it is empty; the
	 * result reports only whether f itself was deleted.
	 */
	private boolean deleteRecursive(File f) {
		boolean result = false;
		if(f.exists()) {
			if(f.isDirectory()) {
				for(File child : f.listFiles()){
					deleteRecursive(child);
				}
			}
			result = f.delete();
		}
		return result;
	}

	public String getPackageDir() {
		return packageDir;
	}

}
