/*
 * Returns a size in bytes. A file gives its own length. A directory is walked breadth-first,
 * adding every file's length and the length reported for each directory, including the starting
 * one.
 */
package com.melrolia.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSizeCalculator {
	public static long calculateSize( String pathname){
		long size = 0;
		// A null path gives 0. A path that does not exist also gives 0, since length() returns 0
		// and listFiles returns null.
		if(pathname == null){
			return size;
		}
		File file = new File(pathname);
		if(file.isFile()){
			return file.length();
		}
		// A work queue of directory paths. remove(0) takes the oldest entry, so traversal is
		// breadth-first.
		List<String> filePath = new ArrayList<String>();
		size = size + file.length();
		filePath.add(file.getAbsolutePath());
		
		while(!filePath.isEmpty()){
			String path = filePath.remove(0);
			File [] fileList = new File(path).listFiles();
			// listFiles returns null for a path it cannot list, and that entry is skipped.
			if(fileList == null){
				continue;
			}
			for(File tmpFile:fileList){
				 if(tmpFile.exists() && tmpFile.isFile()){ //only calclate the file size
					 size = size + tmpFile.length();
				 }else if(tmpFile.exists() && tmpFile.isDirectory()){
					 filePath.add(tmpFile.getAbsolutePath());
		             size = size + tmpFile.length();
				 }
			}
		}
		return size;
	}
}
