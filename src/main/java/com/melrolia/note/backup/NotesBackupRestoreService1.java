/*
 * Backs up notes, notebooks and tags from the notes content provider into an XML info file plus
 * copies of each note's media folder, kept either in a folder or in a zip, and restores them into
 * the provider and storage. backup() reads the three tables into one Notes object, serialises it
 * with Simple XML and hands it to backupzip() to copy or zip the media. restore() reads the info
 * file, picks a path by its version, and feeds restoreNotes2DBandFile(), which inserts rows first
 * and copies files second. Each long phase installs its own cancel listener in mCancelCallback
 * around a fresh flag that its loop polls, so cancel() reaches whichever phase started last.
 * Results go back as Bundles of counts.
 */
package com.melrolia.note.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.melrolia.backuprestore.BackupCancelCallback;
import com.melrolia.backuprestore.BackupRestoreService;
import com.melrolia.backuprestore.ZipUtils;
import com.melrolia.note.NotesApplication;
import com.melrolia.note.backup.refine.orm.Note;
import com.melrolia.note.backup.refine.orm.Notebook;
import com.melrolia.note.backup.refine.orm.Notes;
import com.melrolia.note.backup.refine.orm.Tag;
import com.melrolia.note.provider.NotesContract;
import com.melrolia.note.util.db.NoteDbUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.io.FileUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class NotesBackupRestoreService1 extends BackupRestoreService {
    public static final String TAG = "NoteBackupRestoreService";
    public static final String BACKUP_DIR = "notes";    
    public static final String INFO_FILE = "backupinfos.xml";
    /**
     * Restore mode codes matching the bit value restore() builds: bit 0 is set for a folder path
     * and bit 1 for a zip path, so folder-only gives 1 and zip-only gives 2.
     */
    private static final int RESTORE_FILE_TYPE = 1;
    private static final int RESOTRE_ZIP_TYPE = 2;
    /**
     * Listener of the phase that started last; backup, getNotesFromDB2Notes, backupzip,
     * backupinfo2Notes, restore and restoreNotes2DBandFile each replace it, so cancel() only
     * reaches the current phase.
     */
    public BackupCancelCallback mCancelCallback;

	@Override
    public Bundle backup(Bundle in) {
       // Stays installed only until getNotesFromDB2Notes replaces it; no loop in this class polls
       // its flag.
       mCancelCallback = new BackupCancelListener(this, new AtomicBoolean(false));
        Bundle resultBundle = new Bundle();
        // Exactly one of backupPath and backupZip must be set; both or neither fall to the error
        // branch, and an empty Bundle is returned.
        String backupFolder = (String)in.get("backupPath");
        String backupzipFile = (String)in.get("backupZip");

        Log.d("notesdebug","backupbackupbackup1 backupPath="+backupFolder);
        Log.d("notesdebug","backupbackupbackup1 backupZipFile="+backupzipFile);
        
        if(backupFolder != null && backupzipFile == null){
        	Serializer serializer = new Persister();
        	File xmlfiles = null;
        	try {
        		// Folder mode writes everything under <backupPath>/notes; backupzip() rebuilds the
        		// same directory from the unchanged input bundle.
        		backupFolder = backupFolder + File.separator + BACKUP_DIR;
        		xmlfiles = new File(backupFolder);
        		if(!xmlfiles.exists())
        			xmlfiles.mkdirs();
        		
        		// The three reads fill one Notes object stamped with version 4, which restore()
        		// later uses to choose the current restore path.
        		Notes notes =new Notes(getDbVersion());
        		getNotesFromDB2Notes(notes);
        		getNoteBookFromDB2Notes(notes);
        		getTagFromDB2Notes(notes);
        		
        		Log.d("notesdebug","backupbackupbackup2 backupPath="+backupFolder);
        		serializer.write(notes,new File(backupFolder + File.separator + INFO_FILE));
        		// Exceptions before this point, including a failed XML write, are only printed, so
        		// the caller then receives an empty Bundle with no counts.
        		resultBundle = backupzip(in,notes);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        else if(backupFolder == null && backupzipFile != null){
        	File zipFile = new File(backupzipFile);
        	// Zip mode stages the info file at <zip's folder>/notes/backupinfos.xml; backupzip()
        	// adds it to the archive under notes/ and then deletes it.
        	String backupFolderString = zipFile.getParent()+File.separator+BACKUP_DIR+File.separator+INFO_FILE;
        	File backupFile = new File(backupFolderString);
        	try {
        		File xmlDir = backupFile.getParentFile();
        		if (!xmlDir.exists()) {
        			xmlDir.mkdirs();
        		}
        		Notes notes =new Notes(getDbVersion());
        		getNotesFromDB2Notes(notes);
        		getNoteBookFromDB2Notes(notes);
        		getTagFromDB2Notes(notes);
        		Serializer serializer = new Persister();
        		serializer.write(notes, backupFile);
        		resultBundle = backupzip(in,notes);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }
        else{
        	Log.e(TAG, "BackupTools BUG!");
        }
        return  resultBundle;
    }
    

    /**
     * Reads every row of type 0 into Note objects; the notebook title and the tag names come from
     * separate NoteDbUtils lookups per row, by parent id and by note id.
     */
    public void getNotesFromDB2Notes(Notes notes){
    	AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        mCancelCallback = new GetNotesCancelListener(this, atomicBoolean);
    	ContentResolver resolver = getContentResolver();
    	Cursor cursor = null;
    	try {    		
    		cursor = resolver.query(NotesContract.CONTENT_URI,null,"type=?",new String[]{"0"},null);
           
            if ( cursor != null && cursor.moveToFirst()) {

            	do {
            		// A cancel returns with the notes gathered so far, and backup() still writes
            		// that partial list.
            		if (atomicBoolean.get()) {
            			return ;
            		}

            		// Columns are read by name; parent is the notebook row id, used only to look
            		// up the notebook title.
            		int id = cursor.getInt(cursor.getColumnIndex("_id"));
            		String title = cursor.getString(cursor.getColumnIndex("title"));
            		String content = cursor.getString(cursor.getColumnIndex("content"));
            		String mediaPath = cursor.getString(cursor.getColumnIndex("note"));
            		int parent = cursor.getInt(cursor.getColumnIndex("parent"));
            		String notebook = NoteDbUtils.getNotebookTitle(this, parent);
            		
            		List<String> tagList = NoteDbUtils.getTagNames(this, (long) id);
            		Note note = new Note();
            		
            		// Only non-empty values are copied into the Note; the others keep the Note's
            		// defaults.
            		if (title != null && !title.isEmpty()) {
            			note.setTitle(title);
            		}
            		if (content != null && !content.isEmpty()) {
            			note.setContent(content);
            		}
            		if (!notebook.isEmpty()) {
            			note.setNotebook(notebook);
            		}
            		if (!mediaPath.isEmpty()) {
            			note.setPath(mediaPath);
            		}
            		
            		if(tagList != null && tagList.size() > 0){
            			 for( int j = 0; j < tagList.size() ; ++j){
            				 Tag tag = new Tag();
            				 tag.setTag(tagList.get(j));
            				 note.addTag(tag);
            			 }
            		}
            		
            		notes.addNote(note);
            	} while (cursor.moveToNext());
            }			
		} catch (Exception e) {
		} finally {
			// Any query or column error ends the scan silently and keeps the notes already added;
			// the cursor is closed either way.
			if (cursor != null) {
				cursor.close();
			}
		}
    }
    
    /**
     * Every type 1 row becomes a Notebook that carries only its title; restore keys notebooks by
     * this title, so the title is their whole identity.
     */
    private void getNoteBookFromDB2Notes(Notes notes){
    	Cursor nbCursor = null;
    	try {
			nbCursor = getContentResolver().query( NotesContract.CONTENT_URI ,null,"type=?",new String[]{"1"},null);
			if (nbCursor != null && nbCursor.moveToFirst()) {
		            do {
		                String title = nbCursor.getString(nbCursor.getColumnIndex("title"));
		                Log.d("notesdebug","getNoteBook2Notes title =="+title);
		                Notebook notebook = new Notebook();
		                notebook.setNotebook(title);
		                notes.addNotebook(notebook);
		            } while (nbCursor.moveToNext());
		        }
		} catch (Exception e) {}
		finally{
			if (nbCursor != null) {
				nbCursor.close();
			}
		}
    }
    
    private void getTagFromDB2Notes(Notes notes){
    	Cursor cursor = null;
    	try {
            // Reads the tag table through the tag sub-path of the content URI with no filter,
            // keeping only tag_name.
            Uri uri = Uri.withAppendedPath(NotesContract.CONTENT_URI, "tag");    		
    		cursor = getContentResolver().query(uri, null, null, null, null);
    		
    		if (cursor != null && cursor.moveToFirst()) {
    			do {
    				String tagName = cursor.getString(cursor
    						.getColumnIndex("tag_name"));
    				Tag tag = new Tag();
    				tag.setTag(tagName);
            		notes.addTag(tag);
    			} while (cursor.moveToNext());
    		}
    	} catch (Exception e) {}
    	finally {
    		if (cursor != null) {
    			cursor.close();
    		}
    	}
    }
    
    /**
     * Format version written into each backup; restore() treats 4 as current, restores nothing for
     * 2 and 3, and converts any other value from the older BackupInfo layout.
     */
    private int getDbVersion(){
    	return 4;
    }
    
    
    /**
     * Copies or zips each note's media once the info file exists. Returns backupCount, the number
     * of notes in the list, and successCount, the items finished before a stop.
     */
    private Bundle backupzip(Bundle in,Notes notes)
    {
       AtomicBoolean atomicBoolean = new AtomicBoolean(false);
       mCancelCallback = new BackupZipCancelListener(this, atomicBoolean);
        Bundle resultBundle = new Bundle();
        
        String backupFolder = (String)in.get("backupPath");
        String backupZipFile = (String)in.get("backupZip");
        Log.d("notesdebug","backupzip backupPath =="+backupFolder+",backupZipFile="+backupZipFile);
        List<Note> noteList = notes.getNotes();
        int backupCount = noteList.size();
        int successCount = 0; 
        
        if(backupFolder != null && backupZipFile == null){//back to folder
        	String destFileName = backupFolder+File.separator+BACKUP_DIR;       	
        	File noteDestDir = new File(destFileName);
        	if(!noteDestDir.exists()){
        		noteDestDir.mkdirs();
        	}
        	
        	// A .nomedia file keeps Android media scanners from indexing the copied media folders.
        	File nomedia = new File(destFileName + File.separator + ".nomedia");
        	if(!nomedia.exists()){
        		boolean createSucess = false;
        		try {
        			createSucess = nomedia.createNewFile();
        			Log.e(TAG, "create .nomedia success: " + createSucess);
        		} catch (IOException e) {
        			Log.e(TAG, "create .nomedia fail");
        		}
        	}        	
        	
        	for(File file : new File(nomedia.getParent()).listFiles()) {
        		Log.e(TAG, "name: " + file.getAbsolutePath());
        	}
        	
            for (int i = 0; i < backupCount; i++) {	            	
            	String sourceFileName = noteList.get(i).getPath();
	            try {	 

            		File oldfile = new File(noteList.get(i).getPath());	            		
            		Log.d("notesdebug","backup copyDirectory =="+sourceFileName+",des="+destFileName + File.separator+oldfile.getName());
            		// Each note path is treated as a directory and copied whole into notes/<last
            		// path segment>, keeping file dates.
            		FileUtils.copyDirectory(new File(sourceFileName), new File(destFileName+File.separator+oldfile.getName()), true);
            		// Progress is reported before the item is counted, as i/backupCount: with 4
            		// notes the updates are 0, 25, 50 and 75, so this loop never reports 100.
            		Log.d(TAG, ""+Math.round(((float)i)/backupCount * 100f));
                	updateProgress(Math.round(((float)i)/backupCount * 100f));
				
            		// On cancel, successCount equals i, which leaves out the item just copied; the
            		// total goes under restoreCount, the key cancelBundle uses.
            		if (atomicBoolean.get()) {
                        return cancelBundle(backupCount, i);
                    }
                    successCount++;
            		
				} catch (IOException e) {
                    // The first copy failure stops the loop, and the remaining notes are not
                    // tried. The last reported fraction is scaled by 100 (0.5 becomes 50) and sent
                    // again with progressStatus 3.
                    e.printStackTrace();                
                    double originalPercent;
                    Bundle bundle = getProgressInfo();
                    originalPercent = bundle.getDouble("progressPercent",0);
                    bundle.putInt("progressStatus", 3);
                    updateProgress((int)(originalPercent*100), bundle);
                    break;
				}
            }	            
        }
        else if(backupFolder == null && backupZipFile != null){       
        	String xmlPath = new File(backupZipFile).getParent() + File.separator + BACKUP_DIR + File.separator + INFO_FILE;
        	Log.d("notesdebug","backup zip: infos.xml path "+ xmlPath);
			if (xmlPath != null) {
				try {
			        ZipUtils.addFiles(backupZipFile, BACKUP_DIR,new String[] { xmlPath });
			        Log.d("notesdebug","backup zip: add infos.xml");
			        // Add media file
			        Log.d("notesdebug","backup zip: backupCount: " + backupCount);
			        for (int i = 0; i < backupCount; i++) {
			            String mediaPath = noteList.get(i).getPath();
			            Log.d("notesdebug","backup zip: path of add file:  " +mediaPath);
			            String fileName = new File(mediaPath).getName();
                        Log.d("notesdebug","backup zip: path of add file name:  " +mediaPath);
			            ZipUtils.addFile(backupZipFile, BACKUP_DIR + File.separator + fileName, mediaPath);
			            updateProgress(Math.round(((float) i) / backupCount * 100f));
			            // Unlike the folder branch, the cancel check comes after the add, and
			            // successCount at return equals i.
			            if (atomicBoolean.get()) {
			                return cancelBundle(backupCount, i);
			            } else {
			                successCount++;
			            }
			        }
                    // The staged XML is removed only after every media file has been added; an
                    // exception leaves it on disk.
                    File infofile = new File(xmlPath);
                    if(infofile.exists()){
                        Log.d("notesdebug","backup zip: delete infos.xml");
                    	infofile.delete();
                    }
			        Log.d("notesdebug","backup zip: done");                    
				} catch (Exception e) {
                    // Any zip failure stops all further adds and re-reports the last percent with
                    // progressStatus 3; successCount keeps the files already added.
                    e.printStackTrace();                
                    double originalPercent;
                    Bundle bundle = getProgressInfo();
                    originalPercent = bundle.getDouble("progressPercent",0);
                    bundle.putInt("progressStatus", 3);
                    updateProgress((int)(originalPercent*100), bundle);
				}
			}
        }       

        // Reached after a full run, a folder copy failure or a zip failure; a cancel returns
        // earlier through cancelBundle.
        resultBundle.putInt("backupCount", backupCount);
        resultBundle.putInt("successCount", successCount);
        Log.d("notesdebug","backup zip: backupCount: " + backupCount);
        Log.d("notesdebug","backup zip: successCount: " + successCount);
       
        
        return resultBundle;
    }

    private String beforeBackupZip(List<Note> noteList,String backupFolder,AtomicBoolean atomicBoolean){
    	if (noteList != null && backupFolder != null && !backupFolder.isEmpty()) {
        	new File(backupFolder);
		}
    	return null;
    }
    
    /**
     * Converts the older BackupInfo layout into Notes. Tags become the tag list, each folder with
     * a non-empty title becomes a notebook, and each folder's notes carry the folder title plus
     * tags found by old note id. Only title and path move across; content is not copied.
     */
    private Notes backupinfo2Notes(BackupInfo backupinfo){  
    	AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        mCancelCallback = new BackupInfoCancelListener(this, atomicBoolean);
    	Notes notes = new Notes();   	
    	
    	ArrayList<BackupTagInfo> backupTags =backupinfo.getTagInfos(); 	
    	if(backupTags !=null && backupTags.size() != 0){
    		for (int i = 0; i < backupTags.size(); i++) {
    			BackupTagInfo backupTagInfo = backupTags.get(i);
    			Tag tag = new Tag();
    			tag.setTag(backupTagInfo.getTagName());   			
    			notes.addTag(tag);
    		}

    	}
    	
    	ArrayList<BackupFolderInfo> folderInfos =backupinfo.getFolderInfos();
    	if (folderInfos != null && folderInfos.size() != 0) {
			for (int i = 0; i < folderInfos.size(); i++) {
				BackupFolderInfo folderInfo = folderInfos.get(i);
				String folderTitle = folderInfo.getTitle();
				if (!folderTitle.isEmpty()) {
					Notebook notebook = new Notebook();
					notebook.setNotebook(folderTitle);
					notes.addNotebook(notebook);
					if (atomicBoolean.get()) {
						Log.d("notestrace","restore >>>>>>>>start4=");
					}
				}
				
				ArrayList<BackupNoteInfo> backupNoteInfos = folderInfo.getNoteInfos();
				if (backupNoteInfos != null && backupNoteInfos.size() > 0) {
					
					for (int j = 0; j < backupNoteInfos.size(); j++) {
						if (atomicBoolean.get()) {
							Log.d("notestrace","restore >>>>>>>>start5=");
						}
						BackupNoteInfo backupNoteInfo = backupNoteInfos.get(j);
						
						int noteId = backupNoteInfo.getId();
						Note note = new Note();
						note.setTitle(backupNoteInfo.getTitle());
						note.setPath(backupNoteInfo.getPath());
						// An empty folder title still becomes the note's notebook string;
						// restoreNote2DB then files the note under My Notes, because it only looks
						// up non-empty titles.
						note.setNotebook(folderTitle);
						
						List<Tag> tags = getOldTagFromInfos(backupinfo,noteId);
						note.setTags(tags);
						notes.addNote(note);
					}			
				}				
			}
    	}
    	
    	return notes;
    }
    
    /**
     * Joins note-tag links to tag infos by id: for each link whose note id matches, all tag infos
     * are scanned for the link's tag id. Example: link (note 7, tag 2) and tag info {id 2, work}
     * give note 7 a Tag named work. Repeated links yield repeated Tags.
     */
    private List<Tag> getOldTagFromInfos(BackupInfo backupinfo,int noteId){
    	List<Tag> list = new LinkedList<Tag>();
    	 	
    	ArrayList<BackupTagInfo> backupTags =backupinfo.getTagInfos(); 	
    	ArrayList<BackupNoteTagInfo> backupNoteTagInfos = backupinfo.getTagNoteInfos();
    	
    	if (backupNoteTagInfos != null) {
        	for (int i = 0; i < backupNoteTagInfos.size(); i++) {
        		Log.d("notesdebug","Old mBackupTag2NoteInfos i="+i);
        		BackupNoteTagInfo backupNoteTagInfo = backupNoteTagInfos.get(i);

        		int noteid = backupNoteTagInfo.getNoteId();
        		int tagid = backupNoteTagInfo.getTagId();
        		if (noteid == noteId) {
					
				
					for (int j = 0; j < backupTags.size(); j++) {
						Log.d("notesdebug","Old mBackupTagInfos j="+j);
						BackupTagInfo backupTagInfo = backupTags.get(j);
						int t = backupTagInfo.getId();
						if (t == tagid) {
							Tag tag = new Tag();
							Log.d("notesdebug","getOldTagFromInfos backupTagInfo.getmId() =="+backupTagInfo.getId() +",noteid="+noteid);
							tag.setTag(backupTagInfo.getTagName());
							list.add(tag);
						}
					}
				}
        	}		
    	}
    	return list;
    }
    
    /**
     * Restores a version 4 Notes. Notebooks and tags go first, so their title-to-id maps exist,
     * then each note's row and its media. RESOTRE_ZIP_TYPE reads media from the zip; any other
     * type reads from the folder path.
     */
    private Bundle restoreNotes2DBandFile(Bundle in,Notes notes, int type){
    	AtomicBoolean atomicBoolean = new AtomicBoolean(false);
    	mCancelCallback = new RestoreCancelListener(this, atomicBoolean);
    	Bundle resultBundle = new Bundle();
    	int restoreCount = 0;
    	int reCoveredCount = 0;
        String backupFolder = in.getString("backupPath", null);
        String backupZipFile = in.getString("backupZip", null);
    	
        Log.d("notesdebug","restore notes start");
    	List<Note> list = notes.getNotes();
    	List<Notebook> notebooks = notes.getNotebooks();
    	List<Tag> tags = notes.getTags();
    	
    	//记事本restore to db
    	HashMap<String, Long> oldnotebookidmaps = restoreNotebook2DB(notebooks);
    	//Tag restore to db
    	HashMap<String, Long> tagidmaps = restoreTag2DB(tags);
    	//Notes restore to db
    	int size = list.size();
    	// An empty note list returns zero counts through cancelBundle, even though notebooks and
    	// tags were already inserted above.
    	if (list != null && list.size() != 0){
    		restoreCount = list.size();
    		for (int i=0; i < restoreCount;++i) {
        		// A cancel returns restoreCount as the total, together with the notes recovered so
        		// far.
        		if (atomicBoolean.get()) {
        			Log.d("notesdebug","restore >>>>>>>>start4=");
        			return cancelBundle(restoreCount, reCoveredCount);
				}
    		    
        		try {       			
        			boolean isFromZip = type == RESOTRE_ZIP_TYPE;
            		String srcFolder = isFromZip ? backupZipFile : backupFolder;
                	Log.d("notesdebug","restore >>>>>>>>path="+srcFolder);
            		
        			Note note = list.get(i);
        			String filepath = note.getPath();
        			
        			if(filepath != null){
            			// When the saved media path is already taken, a new one is made by
            			// inserting the first three characters of a random UUID before
            			// PATH_SUFFIX. A path without PATH_SUFFIX gives lastIndexOf -1, substring
            			// throws, and the catch below skips that note.
            			if(BackupHelper.noteFileExists(this,filepath)){
            		    	int inforNumber = filepath.lastIndexOf(BackupHelper.PATH_SUFFIX);
            		    	UUID iconUUID = UUID.randomUUID();
            		    	String result = filepath.substring(0, inforNumber) + iconUUID.toString().substring(0,3) + BackupHelper.PATH_SUFFIX;
            		    	Log.d("notesdebug","Infor : " + inforNumber + " New values :" + result);
            		    	filepath = result;
            			}        				
        			}

        			// Paths that resolve outside the notes root are skipped with no row inserted
        			// and no count, though restoreCount still includes them. A null path passes
        			// this check, but new File(null) below throws, so that note is skipped too.
        			if (filepath != null && !isUnderNotesRoot(filepath)) {
        				continue;
        			}
        			// The source inside the backup is named after the original path's last
        			// segment, while the destination is the possibly renamed path.
        			File mNote = new File(note.getPath());
        			
        			note.setPath(filepath);
        			
        			// The row is inserted before the media is copied; a copy failure leaves the
        			// row in place and the note uncounted.
        			restoreNote2DB(note,oldnotebookidmaps,tagidmaps);
        			
                	Log.d("notesdebug","restore isFromZip="+isFromZip);
        			if(isFromZip){
                        Log.d("notesdebug","restoreextractFolder path ==" + srcFolder+",lastName="+filepath+",src==" + BACKUP_DIR+File.separator+ mNote.getName());
                        // Zip source: entries under notes/<original name> are extracted from the
                        // archive to the new path.
                        ZipUtils.extractFolder(srcFolder,filepath,BACKUP_DIR+File.separator+mNote.getName(),false,true);
        			}
        			else {
                        Log.d("notesdebug","restore copyDirectory ==" + srcFolder+File.separator+BACKUP_DIR+File.separator+ mNote.getName()+",des="+filepath);
                        File srcfile = new File(srcFolder+File.separator+BACKUP_DIR+File.separator+ mNote.getName());
                        File destfile = new File(filepath);
                        
                        // Folder source: the saved directory is copied to the new path with its
                        // file dates kept.
                        FileUtils.copyDirectory(srcfile,destfile , true);
					}
                    reCoveredCount++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
    	else {
			Log.d("notesdebug","restore >>>>>>>>start3="+size);
			return cancelBundle(0, 0);
		}
    	

    	Log.d("notesdebug","restoreNotes2DBandFile totalFileNote="+restoreCount+",reCoveredCount="+reCoveredCount);
        resultBundle.putInt("restoreCount", restoreCount);
        resultBundle.putInt("successCount", reCoveredCount);
        
    	
    	return resultBundle;
    }
    
    
    
    /**
     * Maps each notebook title to the id from NoteDbUtils.getOrCreateNotebookId, and a repeated
     * title rewrites its own entry. Returns null rather than an empty map when there are no
     * notebooks, and restoreNote2DB checks for that.
     */
    private HashMap<String, Long> restoreNotebook2DB(List<Notebook> notebooks){
    	
    	HashMap<String,Long> oldnotebookidmaps = null;
    	if (notebooks != null && notebooks.size() != 0) {
			Log.d("notesdebug","restoreNotebook2DB 1=");
			oldnotebookidmaps = new HashMap<String, Long>();
			for (int i = 0; i < notebooks.size(); i++) {
				Notebook notebook = notebooks.get(i);
				String tempString = notebook.getNotebook();
				long notebookId = NoteDbUtils.getOrCreateNotebookId(this,tempString);
				Log.d("notesdebug","restoreNotebook2DB ("+i+") notebook="+tempString+",id="+notebookId);
				
				oldnotebookidmaps.put(tempString, notebookId);
			}
			
		}
    	return oldnotebookidmaps;
    }
    
    /**
     * Same as restoreNotebook2DB, but for tags; a null result makes restoreNote2DB skip every tag
     * link.
     */
    private HashMap<String, Long> restoreTag2DB(List<Tag> tags){
    	
    	HashMap<String,Long> oldtagidmaps = null;
    	if (tags != null && tags.size() != 0) {
			Log.d("notesdebug","restoreTag2DB 1=");
			oldtagidmaps = new HashMap<String, Long>();
			for (int i = 0; i < tags.size(); i++) {
				Tag tag = tags.get(i);
				String tempString = tag.getTag();
				long tagId = NoteDbUtils.getOrCreateTagId(this,tempString);
				Log.d("notesdebug","restoreTag2DB ("+i+") tag="+tempString+",id="+tagId);
				
				oldtagidmaps.put(tempString, tagId);
			}			
		}
    	return oldtagidmaps;
    }
    
    /**
     * Inserts one note row with a fresh id from the application's id generator, both timestamps
     * set to now and type 0, then links its tags through tag_and_note using that same id.
     */
    private void restoreNote2DB(Note note,HashMap<String, Long> oldnotebookidmaps,HashMap<String, Long> oldtagidmaps){
    	Log.d("notesdebug","restoreNote2DB 1=");
    	ContentValues noteValues = new ContentValues();
    	long notecontentid = ((NotesApplication) getApplicationContext()).getIdGenerator().nextId();
    	Long createTime = System.currentTimeMillis();
    	noteValues.put("created", createTime);
    	noteValues.put("_id", notecontentid);
    	Log.d("notesdebug","restoreNote2DB 1note.getContent()=" + note.getContent());
    	if (note.getContent() != null && !note.getContent().isEmpty()) {
			noteValues.put("content", note.getContent());	
		}
    	noteValues.put("favorite", false);
    	noteValues.put("modified", createTime);
    	noteValues.put("type", 0);
    	Log.d("notesdebug","restoreNote2DB 1note.getPath()=" + note.getPath());
    	if (note.getPath() != null && !note.getPath().isEmpty()) {
    		noteValues.put("note", note.getPath());	
    	}  	
    	Log.d("notesdebug","restoreNote2DB 1note.getTitle()=" + note.getTitle());
    	if(note.getTitle() != null && !note.getTitle().isEmpty()){
    		noteValues.put("title", note.getTitle());	
    	}

    	String notebookString = note.getNotebook();
    	// Notes without a notebook, or restored with no notebooks at all, go to the notebook
    	// titled My Notes, which is created if needed.
    	if (notebookString != null && !notebookString.isEmpty() && oldnotebookidmaps != null) {
    		noteValues.put("parent", oldnotebookidmaps.get(notebookString));
		} else {
    		long defaultFolderId = NoteDbUtils.getOrCreateNotebookId(this,"My Notes");

    		noteValues.put("parent", defaultFolderId);
		}
    	
    	Uri noteUri = NotesContract.CONTENT_URI;
    	getContentResolver().insert(noteUri, noteValues);
    	
        // 向tag_and_note表中插入多组tag_id和note_id对应的记录
    	Uri tagAndNoteUri = Uri.withAppendedPath(
                NotesContract.CONTENT_URI, "tag_and_note");
    	List<Tag> tags  = note.getTags();
    	if (tags.size() > 0 && oldtagidmaps != null) {
			for (int i = 0; i < tags.size(); i++) {
				Tag tag = tags.get(i);
				String tagString = tag.getTag();
				// Tags missing from the map are dropped; the existence check keeps a tag listed
				// twice for one note from being linked twice.
				if (oldtagidmaps.containsKey(tagString)) {
					long oldtagId = oldtagidmaps.get(tagString);
					boolean relationExists = NoteDbUtils.tagNoteRelationExists(this,(int)oldtagId,notecontentid);
                    if (!relationExists) {
                    	ContentValues tagAndNoteValues = new ContentValues();
                    	tagAndNoteValues.put("tag_id", oldtagId);
                    	tagAndNoteValues.put("note_id", notecontentid);
                        Log.d("notesdebug","restoreNote2DB insert tag_and_note tagid="+oldtagId + ",note_new_id="+notecontentid);
                    	getContentResolver().insert(tagAndNoteUri, tagAndNoteValues);
					}
				}
			}			
		}   	
    }
    
    @Override
    public Bundle restore(Bundle in) {
    	mCancelCallback = new RestoreCancelListener(this, new AtomicBoolean(false));
    	Bundle resultBundle = new Bundle();
        
    	Notes notes = null;
    	BackupInfo backupInfo = null;
    	
    	int restoreCount = 0;
    	int reCoveredCount = 0;
    	
        String backupFolder = in.getString("backupPath", null);
        String backupZipFile = in.getString("backupZip", null);
        

        boolean isMediaMount = !TextUtils.isEmpty(backupFolder);
        boolean isBackupZip = !TextUtils.isEmpty(backupZipFile);
        int typeaux = isMediaMount ? 1 : 0;
        // type packs the two inputs into bits: folder only gives 1, zip only gives 2, both give 3
        // and neither gives 0; only 1 and 2 match a case below.
        int type = typeaux + ((isBackupZip ? 1 : 0) << 1);
        
        // When set, existing notes are cleared only after the backup has been read and its version
        // chosen, just before inserting.
        boolean replace = in.getBoolean("replace", false);
              
        
        
    	// Folder-mode info file location; the legacy path also rewrites the converted notes here.
    	String infofileString = backupFolder+File.separator+"notes"+ File.separator+"backupinfos.xml";
        Log.d("notesdebug","restore22 backupXmlPath="+infofileString);
        Log.d("notesdebug","restore22 backupZip="+backupZipFile);
        
        if(backupFolder != null && backupZipFile == null){
        	Serializer serializer = new Persister();  
        
            File file = new File(infofileString);  
            Log.d("notesdebug","restorerestorerestorerestore");
            try {  
            	// A read failure leaves notes null, which later counts as version 0.
            	notes = serializer.read(Notes.class, file);
            } catch (Exception e) {
				e.printStackTrace();
			}  
        }
        else if(backupFolder == null && backupZipFile != null){
        	// The info file goes to a temporary folder under the cache, not beside the zip where a folder backup may keep its own.
        	String tmpDir = new File(getCacheDir(), "restore_" + UUID.randomUUID()).getPath();
        	try {
        		boolean b = ZipUtils.extractFile(backupZipFile, tmpDir, BACKUP_DIR+File.separator+INFO_FILE);
        		Log.d("notesdebug","ZipUtils.extractFiles >>>>>>>> "+b);
        		if (b) {
            		Serializer serializer = new Persister();  
                    
                    File file = new File(tmpDir+File.separator+BACKUP_DIR+File.separator+INFO_FILE);  
                    Log.d("notesdebug","restorerestorerestorerestore");
                    try {  
                    	notes = serializer.read(Notes.class, file);
                    } catch (Exception e) {
        				e.printStackTrace();
        			}  
        		}				
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				// The staging folder is deleted whether or not extraction and parsing succeeded.
				FileUtils.deleteQuietly(new File(tmpDir));
			}
        }
        else{
            Log.e(TAG, "BackupTools bug, no restore type");
        }

        try {
        	int version = 0;
        	if (notes != null) {
    			version = notes.getVersion();    		
    		}
        	Log.d("notesdebug","restore notes version="+version);
        	// Versions 2 and 3 fall through to the zero-count result at the end.
        	if (version == 2 || version ==3) {
        		// versions 2 and 3 are not restored
			} else if (version == 4) {
				Log.d("notesdebug","restore >>>>>>>>version=4444444444=");
				if (replace) {
					clearExistingNotes();
				}
				return restoreNotes2DBandFile(in,notes,type);
			} else {
				Log.d("notesdebug","restore >>>>>>>>version=else0000=");
				
				switch (type) {
                case RESTORE_FILE_TYPE:{
                     // Folder mode parses the legacy info file where it lies.
                     backupInfo = BackupHelper.parseBackupInfo(new File(backupFolder+File.separator+BACKUP_DIR+File.separator+INFO_FILE));
                     Log.d("notesdebug","restore >>>>>>>>start2 backupInfo1="+backupInfo+"\n path="+backupFolder+File.separator+BACKUP_DIR+File.separator+INFO_FILE);
                    }
                    break;
                        
                case RESOTRE_ZIP_TYPE:{
                       File file = new File(backupZipFile);
                       if (!file.exists()) {
                    	   Log.d("notesdebug","restore >>>>>>>>start2=");
                    	   // A missing zip returns zero counts, since nothing has been restored
                    	   // yet.
                    	   return cancelBundle(reCoveredCount, restoreCount);
					}                           
                       // The info file goes to a temporary folder under the cache, not beside the zip where a folder backup may keep its own.
                       String tmpDir = new File(getCacheDir(), "restore_" + UUID.randomUUID()).getPath();
                       try {
                    	   boolean b = ZipUtils.extractFile(backupZipFile, tmpDir, BACKUP_DIR+File.separator+INFO_FILE);
                    	   Log.d("notesdebug","ZipUtils.extractFiles >>>>>>>> "+b);
                    	   if (b) {
                        	   backupInfo = BackupHelper.parseBackupInfo(new File(tmpDir+File.separator+BACKUP_DIR+File.separator+INFO_FILE));
                        	   Log.d("notesdebug","restore >>>>>>>>start2 backupInfo2="+backupInfo+"\n path="+tmpDir+File.separator+BACKUP_DIR+File.separator+INFO_FILE);
                               FileUtils.deleteQuietly(new File(tmpDir));
                           }
					} catch (Exception e) {
						e.printStackTrace();
						return cancelBundle(restoreCount, reCoveredCount);
					}
                   }
                   break;
			}	
				
				// For type 0 or 3 no case ran, so backupInfo is still null and this call throws;
				// the outer catch then leads to zero counts.
				notes = backupinfo2Notes(backupInfo);
				if (replace) {
					clearExistingNotes();
				}
				// The converted notes are stamped version 4, written to infofileString and passed
				// through backupzip() with the same input before the restore runs; this method
				// returns the restore's Bundle, not backupzip's.
				notes.setVersion(getDbVersion());
				Serializer serializer = new Persister();
	        	try {
	        		File tempfile = new File(infofileString);
	        		if (!tempfile.exists()) {
	        			tempfile.getParentFile().mkdirs();
	        		}
	        		Log.d("notesdebug","restore old data backupXmlPath="+infofileString);
					serializer.write(notes,new File(infofileString));
					resultBundle = backupzip(in,notes);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return restoreNotes2DBandFile(in,notes,type);
			}
        
		} catch (Exception e) {
			e.printStackTrace();
	        Log.d("notesdebug","restore notes e="+e.toString());
		}

        // Reached for versions 2 and 3 and after any exception, with both counts still 0.
        Log.d("notesdebug","totalFileNote="+restoreCount+",reCoveredCount="+reCoveredCount);
        resultBundle.putInt("restoreCount", restoreCount);
        resultBundle.putInt("successCount", reCoveredCount);
        return resultBundle;
    }

    @Override
    public Bundle isBackedUp(Bundle in) {
    		
        return new Bundle();
    }

    @Override
    public Bundle cancel(Bundle in) {
        Log.d(TAG, "-- Backup/Restore call log canceled");        
        if (mCancelCallback != null) {
            mCancelCallback.onCancel();
        }
        return new Bundle();
    }
    

    /**
     * Same keys as a normal restore result: restoreCount holds the total and successCount the
     * finished items. backupzip uses it too, so a cancelled backup reports its total under
     * restoreCount rather than backupCount.
     */
    private Bundle cancelBundle(int restoreCount,int successCount){
    	Bundle cancelBundle = new Bundle();
    	cancelBundle.putInt("restoreCount", restoreCount);
    	cancelBundle.putInt("successCount", successCount);
    	return cancelBundle;
    }

    private void clearExistingNotes() {
		// Clears note data under <root>/.notes/ through BackupHelper.
		final String destFileName = NotesApplication.getInstance().getRootPath() + File.separator +".notes"+ File.separator;
		BackupHelper.clearNotes(getApplicationContext(), destFileName);
    }

    private boolean isUnderNotesRoot(String path) throws IOException {
    	// Compares canonical paths against the root plus a trailing separator, so with root
    	// /data/r the path /data/r/x passes but /data/rx does not, and .. segments and symlinks
    	// are resolved first.
    	String root = new File(NotesApplication.getInstance().getRootPath() + "").getCanonicalPath() + File.separator;
    	return new File(path).getCanonicalPath().startsWith(root);
    }

}
