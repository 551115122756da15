/*
 * Converts a note saved in the old directory format into a new note object, copying its files into
 * a sibling directory named noteDir + "_odf". It parses the index and contents files, then
 * rebuilds each page as a screen. For each page it sets the background and thumbnail and
 * re-creates every component as a note object, with text styles, colors and a rescaled area. Old
 * component types are mapped to new ones by getTypeFromOldVer, and old coordinates are converted
 * by pureParameters.
 */
package com.melrolia.note.utility;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.melrolia.note.data.old.ContentsContentInfo;
import com.melrolia.note.data.old.ContentsObject;
import com.melrolia.note.data.old.IndexObject;
import com.melrolia.note.data.old.IndexPageInfo;
import com.melrolia.note.data.old.PageComponentInfo;
import com.melrolia.note.data.old.PageObject;
import com.melrolia.note.data.old.ParseUtils;
import com.melrolia.note.datainterface.INoteData;
import com.melrolia.note.datainterface.INoteObject;
import com.melrolia.note.datainterface.INoteScreen;
import com.melrolia.note.datainterface.NoteDataFactory;
import com.melrolia.note.datainterface.NoteObjectType;
import com.melrolia.note.template.TemplateUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * This tool used for transfer old version note to this version.
 *
 */
public class TransferUtils {

	/**
	 * This tool method will transfer a old version note to new version.
	 * the specify directory of old version note is noteDir. Copied files
	 * are written next to noteDir, in noteDir + "_odf".
	 * @param ind The note info be transfer to.
	 * @param noteDir Old version note directory.
	 * @return true if transfer success.
	 */
	public static boolean transToODF(Context cxt, INoteData ind, String noteDir) {
		boolean isAddRecord = false;
		
		IndexObject io = ParseUtils.parseIndex(noteDir);
		ContentsObject co = ParseUtils.parseContent(noteDir);
		
		// Contents info is later read at index i for each page, so it must have at least as many
		// entries as there are pages.
		if (io == null || co == null
				|| co.getmContentsContentInfo().size() < io.getmPageInfo().size()) {
			return false;
		}
		
		String tempnateType = TemplateUtils.getTemplateNameFromOldVersion(io.getmTemplateId());
		ArrayList<IndexPageInfo> ipi = io.getmPageInfo();
		
		ind.syncInfoFromOldVer(io);
		
		for (int i = 0, len = ipi.size(); i < len; i++) {
			// Each page file sits under "pages" and is named by the page's description, which also
			// names its thumbnail.
			File pageFile = new File(noteDir + File.separator + "pages", ipi.get(i).getmDescription());
			PageObject po = ParseUtils.parsePage(pageFile);
			
			//this note is damaged.
			if (po == null) {
				return false;
			}
			
			String template = po.getmTemplateId();
			
			// An empty template uses this fixed path for this page only; later pages keep the default.
			String pageTemplate = tempnateType;
			if (template.equals("")) {
				pageTemplate = "/assets/Notebook_8/";
			}
			
			// Appending at getScreenCount() adds the pages in their old order.
			INoteScreen ins = ind.addEmptyScreen(ind.getScreenCount(), pageTemplate);
			
			String background = po.getmBackground();
			// An empty background name falls back to "R.drawable.bg_notebook_08", a name that
			// ResourceUtil.getDrawableID can resolve.
			if (background.equals("")) {
				background = "R.drawable.bg_notebook_08";
			} 
			
			ins.setBackground(background);	
			
			String tmbName = ipi.get(i).getmDescription() + ".png";
			ins.setThumbnail(tmbName);
			
			File oldBgd = new File(noteDir + File.separator + "background", background);
			
			if (oldBgd.exists() && oldBgd.isFile()) {
				File destBgd = 
						new File(noteDir + "_odf" + File.separator + "Pictures", 
								background);
				Utils.copyFile(oldBgd, destBgd);
			}
			
			File oldTmb = new File(noteDir + File.separator + "screenshots", tmbName);
			
			if (oldTmb.exists() && oldTmb.isFile()) {
				File destTmb = 
						new File(noteDir + "_odf" + File.separator + "Thumbnails", 
								tmbName);
				Utils.copyFile(oldTmb, destTmb);
			}
			
			for (int j = 0; j < po.getmPageComponentInfo().size(); j++) {
				PageComponentInfo pci = (PageComponentInfo) po.getmPageComponentInfo().get(j);
				NoteObjectType not = getTypeFromOldVer(pci.getmType());
				
				// isAddRecord turns true only after a successful copy, so only the first record is
				// kept. If a copy fails, the next record component is tried.
				if (!isAddRecord && not == NoteObjectType.NOTE_RECROD) {
					File oldRcd = 
							new File(noteDir + File.separator + "recs", pci.getmContent());
					
					if (oldRcd.exists() && oldRcd.isFile()) {
						//Only one record for a note
						File destRcd = 
								new File(noteDir + "_odf" + File.separator + "Attachfiles", 
										"Record.amr");
						if (Utils.copyFile(oldRcd, destRcd)) {
							isAddRecord = true;
						}
					}
				}
				
				INoteObject ino = NoteDataFactory.createNoteObject(ind, not);
				
				ino.setIsTmplate(pci.ismTemplete());
					
				ino.setRotate(pci.getmRotation());
				
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append(pci.getmContent());
				
				int fontSize = ino.getDefaultComponentFontSize();
				
				// An old color of -1 means "unset": the background becomes 0, which is fully
				// transparent, and the text becomes opaque black 0xFF000000.
				int backgroundcolor = 
						(pci.getmBackgroundColor() == -1 ? 0 : (int)pci.getmBackgroundColor());
				int textColor = 
						(pci.getmTextColor() == -1 ? 0xFF000000 : (int)pci.getmTextColor());
				
				AbsoluteSizeSpan asp = new AbsoluteSizeSpan(fontSize);
				// With SPAN_EXCLUSIVE_INCLUSIVE, text typed at the end of the span takes on the
				// same size and color.
				ssb.setSpan(asp, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				
				ForegroundColorSpan fcs = new ForegroundColorSpan(textColor);
				ssb.setSpan(fcs, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				
				ino.setText(ssb);	
					
				//text box color === background color
				ino.setTextBoxColor(backgroundcolor);
								
				ino.setImage(pci.getmContentAbsPath());
				
				ino.setHint(pci.getmHint());
	
				// Returns {x, y, width, height} in the new display's coordinates.
				float[] area = pureParameters(ind, pci, io);
				ino.setArea(area[0], area[1], area[2], area[3]);
				
				ins.addObject(ino);
			}
			
			//page number in index and content should be same.
			ins.syncContentFromOldVer(((ContentsContentInfo) co.getmContentsContentInfo()
					.get(i)).getmContent());

		}
		return true;
	}
	
	
	/**
	 * Scales old coordinates by displaySize / oldNoteSize after removing the rotate margin and
	 * line height. For example, with X=100, rotateSize=20 and offsetW=1.5, x is (100+10)*1.5=165,
	 * and width 200 becomes (200-20)*1.5=270. The top also shifts down by lineHeight, and the
	 * height shrinks by it.
	 */
	public static float[] pureParameters(INoteData ind, PageComponentInfo pci, IndexObject io) {
		float[] paras = {0, 0, 0, 0};	
		
		float offsetW = ind.getDisplayWidth() / io.getmWidth();
		float offsetH = ind.getDisplayHeight() / io.getmHeight();
		
		paras[0] = (pci.getmX() + io.getmRotateSize() / 2) * offsetW;
		paras[1] = (pci.getmY() + io.getmRotateSize() / 2 + io.getmLineHeight()) * offsetH;
		paras[2] = (pci.getmWidth() - io.getmRotateSize()) * offsetW;
		paras[3] = (pci.getmHeight() - io.getmRotateSize() - io.getmLineHeight()) * offsetH;
		
		return paras;
	}
	
	
	/**
	 * Maps a component type of the old note format to a note object type.
	 */
	public static NoteObjectType getTypeFromOldVer(int oldType) {
		NoteObjectType type;
		
		switch(oldType) {
			case 0:
				type = NoteObjectType.NOTE_SCRAWL;
				break;
			case 1:
				type = NoteObjectType.NOTE_RECROD;
				break;
			case 2:
				type = NoteObjectType.NOTE_TEXT_BOX;
				break;
			case 3:
				type = NoteObjectType.NOTE_IMAGE;
				break;
			case 4:
				type = NoteObjectType.NOTE_TEXT_BOX_SINGLE_LINE;
				break;
			case 5:
				type = NoteObjectType.NOTE_CONTACT;
				break;
			case 6:
				type = NoteObjectType.NOTE_TIME;
				break;
			case 7:
				type = NoteObjectType.NOTE_DATE;
				break;
			case 9:
				type = NoteObjectType.NOTE_WEATHER;
				break;
			case 10:
				type = NoteObjectType.NOTE_WEATHER_COMPLEX;
				break;
			case 11:
				type = NoteObjectType.NOTE_LOCATION;
				break;
			case 12:
				type = NoteObjectType.NOTE_MAP;
				break;
			case 13:
				type = NoteObjectType.NOTE_TEXT_TITLE;
				break;
			case 14:
				type = NoteObjectType.NOTE_IMAGE_CLIPARTS;
				break;
			case 15:
				type = NoteObjectType.NOTE_IMAGE_CLIPARTS;
				break;
			case 16:
				type = NoteObjectType.NOTE_CONTINUS;
				break;
			default :
				type = NoteObjectType.NOTE_UNKONOWN;
				break;
		}
		
		return type;
		
	}
}
