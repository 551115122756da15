/*
 * Reads the manifest of a note and checks the note's folder against it. parse collects the
 * manifest:full-path value of each manifest:file-entry into mFileList. validateFileHealth walks
 * the folder tree recursively into mNoteFileList and reports whether every manifest path was found
 * there.
 */
package com.melrolia.odf.doc.file;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ManifestXML extends XMLFile {
    private final static String DEMO_LOG = "demotest";
    private String mNotePath;
    private final static String MANIFEST_FILE_ENTRY = "manifest:file-entry";
    private final static String MANIFEST_FULL_PATH = "manifest:full-path";

    /**
     * Paths listed in the manifest, in document order.
     */
    private ArrayList<String> mFileList = new ArrayList<String>();
    /**
     * Paths of the files found on disk, relative to mNotePath; rebuilt on each validateFileHealth
     * call.
     */
    private ArrayList<String> mNoteFileList = new ArrayList<String>();

    public ManifestXML(InputStream inputStream, OdfDoc odfDoc) {
        super(inputStream, odfDoc);
    }

    @Override
    public void parse() {
        if (!parseDoc()) {
            parseFileList();
        }
    }

    private void parseFileList() {
        Document doc = document();

        NodeList nodes = doc.getElementsByTagName(MANIFEST_FILE_ENTRY);
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);

            NamedNodeMap nodeMap = node.getAttributes();

            for (int j = 0; j < nodeMap.getLength(); j++) {
                Node attr = nodeMap.item(j);

                String name = attr.getNodeName();

                if (name.equals(MANIFEST_FULL_PATH)) {
                    mFileList.add(attr.getNodeValue());
                }
            }
        }
        for (int m = 0; m < mFileList.size(); m++) {
            Log.d(DEMO_LOG, mFileList.get(m));
        }

    }

    public ArrayList<String> getFileList() {
        return mFileList;
    }

    /**
     * Returns false at the first manifest path that has no matching file and true otherwise, so an
     * empty manifest always passes. Extra files on disk that the manifest does not list do not
     * affect the result.
     */
    public boolean validateFileHealth(String notePath) {
        mNotePath = notePath;
        mNoteFileList.clear();
        loadFileNode(mNotePath);
        if (mFileList != null) {
            for (int len = 0; len < mFileList.size(); len++) {
                if (!mNoteFileList.contains(mFileList.get(len))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Directories are entered recursively, and only regular files are recorded. Each path is cut
     * by the length of mNotePath, not of filePath, so nested files keep their subfolder. For
     * example, notePath "/x/note/" and the file "/x/note/Pictures/a.png" give "Pictures/a.png".
     */
    private void loadFileNode(String filePath) {
        File file = new File(filePath);

        // get the filelist from the dir...

        if (file.list() != null) {
            int nFileLength = file.list().length;
            String[] sFileName = file.list();

            // get each file name ...
            for (int i = 0; i < nFileLength; i++) {
                File child_file = new File(filePath, sFileName[i]);
                if (child_file.isDirectory()) {
                    String _path = child_file.getPath();
                    loadFileNode(_path);
                } else if (child_file.isFile()) {
                    String tmpfilestr = child_file.getPath();
                    String fileValue = tmpfilestr.substring(mNotePath.length());
                    mNoteFileList.add(fileValue);
                }
            }
        }
    }
}
