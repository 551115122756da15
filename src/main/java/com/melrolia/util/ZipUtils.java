package com.melrolia.util;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Zip helpers of the backup service, on zip4j. Entries can be files or whole folders (a note is a
 * folder). Entry names use "/"; an existing zip is added to, not replaced.
 */
public final class ZipUtils {

    private static ZipParameters parameters(String folderInZip) {
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
        parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
        if (folderInZip != null) {
            parameters.setRootFolderInZip(folderInZip);
        }
        return parameters;
    }

    private static ZipFile open(String zipFile) throws ZipException {
        return new ZipFile(new File(zipFile).getAbsoluteFile());
    }

    /**
     * Adds each file as folderInZip/<file name>, creating the zip if absent.
     */
    public static boolean addFilesToZip(String zipFile, String folderInZip, String[] files)
            throws ZipException {
        ArrayList<File> list = new ArrayList<File>();
        for (String file : files) {
            list.add(new File(file).getAbsoluteFile());
        }
        open(zipFile).addFiles(list, parameters(folderInZip));
        return true;
    }

    /**
     * Adds a file or a whole folder under entryName. The entry keeps the source's own name inside
     * the entry's parent folder, so entryName should end with that name.
     */
    public static boolean addFileToZip(String zipFile, String entryName, String srcPath)
            throws ZipException {
        File src = new File(srcPath).getAbsoluteFile();
        ZipParameters parameters = parameters(new File(entryName).getParent());
        if (src.isDirectory()) {
            open(zipFile).addFolder(src, parameters);
        } else {
            open(zipFile).addFile(src, parameters);
        }
        return true;
    }

    /**
     * Extracts the one entry into destDir, keeping its path in the zip.
     */
    public static boolean extractFiles(String zipFile, String destDir, String entryName)
            throws ZipException {
        open(zipFile).extractFile(entryName, destDir);
        return true;
    }

    /**
     * Extracts entryName, a file or a folder with everything under it, to destPath. With
     * keepFolderName the entry's path is kept below destPath, else its content becomes destPath.
     * Without overwrite, files already there are left alone. Throws if the zip has no such entry.
     */
    public static boolean extractFile(String zipFile, String destPath, String entryName,
            boolean keepFolderName, boolean overwrite) throws ZipException {
        ZipFile zip = open(zipFile);
        String folder = entryName.endsWith("/") ? entryName : entryName + "/";
        File dest = new File(destPath).getAbsoluteFile();
        boolean found = false;
        List<?> headers = zip.getFileHeaders();
        for (Object o : headers) {
            FileHeader header = (FileHeader) o;
            String name = header.getFileName();
            if (!name.equals(entryName) && !name.startsWith(folder)) {
                continue;
            }
            found = true;
            File target;
            if (keepFolderName) {
                target = new File(dest, name);
            } else if (name.equals(entryName) || name.equals(folder)) {
                target = dest;
            } else {
                target = new File(dest, name.substring(folder.length()));
            }
            if (header.isDirectory()) {
                // zip4j ignores a new name for folder entries
                target.mkdirs();
            } else if (overwrite || !target.exists()) {
                zip.extractFile(header, target.getParent(), null, target.getName());
            }
        }
        if (!found) {
            throw new ZipException("no entry " + entryName + " in " + zipFile);
        }
        return true;
    }
}
