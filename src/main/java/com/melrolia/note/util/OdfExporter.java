package com.melrolia.note.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import com.melrolia.note.model.NoteBlock;
import com.melrolia.note.model.NoteInfo;
import com.melrolia.note.model.NoteLayer;
import com.melrolia.note.model.NoteRecord;
import com.melrolia.note.model.PageList;
import com.melrolia.note.model.ParseUtils;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NoteFactory;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.template.TemplatePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Builds Note2 pages from the notebook stored under path, and copies its backgrounds, thumbnails
 * and one recording into the sibling directory path + "_odf".
 */
public class OdfExporter {

    /**
     * Returns false if the note info can't be loaded, or any listed page fails to parse or has no
     * contents entry. Pages created before such a failure stay in note.
     */
    public static boolean exportNotebook(Context context, Note2 note, String path) {
        boolean write = false;
        String bg;
        // Only the first recording of the whole notebook is copied
        boolean hasRecord = false;

        NoteInfo noteInfo = ParseUtils.loadNote(path);
        PageList pageList = ParseUtils.loadContents(path);
        if (noteInfo != null) {
            // This is the default background. A page with an empty template id uses a fixed path
            // below instead, and later pages go back to this default.
            bg = TemplatePaths.getStyleAssetPath(noteInfo.getTemplateId());
            ArrayList<NoteBlock> contents = noteInfo.getBlocks();
            note.setNoteInfo(noteInfo);

            // Block i names the page file under pages/. Page i is also paired with pageList
            // entry i when the page name is set.
            int count = contents.size();
            for (int i = 0; i < count; i++) {
                NoteRecord page = ParseUtils.parsePage(
                        new File(path + File.separator + "pages", contents.get(i).getPageFile()));
                if (page == null) {
                    return false;
                }
            
                
                String pageBg = bg;
                if(page.getTemplateId().equals("")){
                	pageBg="/assets/Notebook_8/";
                }
                // Each page is appended at the current page count, so pages keep block order.
                NotePage target = note.createPage(note.getPageCount(), pageBg);
                String bgName = page.getBackground();
                // An empty background name falls back to a fixed drawable name. That name is also the
                // file looked up under background/.
                if (bgName.equals("")) {
                    bgName = "R.drawable.bg_notebook_08";
                }
                target.setBackgroundName(bgName);
                // The page file name plus ".png" is used as both the page title and the screenshot
                // file name.
                String thumname = contents.get(i).getPageFile() + ".png";
                target.setThumbnailName(thumname);
            
                File bgPath = new File(path + File.separator + "background", bgName);
                // Missing background or screenshot files are skipped. The copy result is not
                // checked.
                if (bgPath.exists() && bgPath.isFile()) {
                    File out = new File(path + "_odf" + File.separator + "Pictures", bgName);
                    CommonUtils.copyFile(bgPath, out);
                }
                File argPath = new File(path + File.separator + "screenshots", thumname);
                if (argPath.exists() && argPath.isFile()) {
                    File out = new File(path + "_odf" + File.separator + "Thumbnails", thumname);
                    CommonUtils.copyFile(argPath, out);
                }
                
                for (int j = 0; j < page.getLayers().size(); j++) {
                    NoteLayer layer = page.getLayers().get(j);
                    NoteType type = toElementType(layer.getType());
                    // Only the first recording copied successfully is kept, always as Record.amr.
                    // If a copy fails, hasRecord stays false and a later recording layer is tried.
                    if (!hasRecord && type == NoteType.NOTE_RECROD) {
                        File src = new File(path + File.separator + "recs", layer.getContent());
                        if (src.exists() && src.isFile()) {
                            write = CommonUtils.copyFile(src, new File(path + "_odf" + File.separator + "Attachfiles", "Record.amr"));
                            if (write) {
                                hasRecord = true;
                            }
                        }
                    }

                    // An element is created for every layer, including layers whose type maps to
                    // NOTE_UNKONOWN.
                    NoteElement elem = NoteFactory.createElement(note, type);
                    elem.setTemplate(layer.isTemplate());
                    elem.setRotation(layer.getRotation());

                    SpannableStringBuilder str = new SpannableStringBuilder(layer.getContent());
                    int fSize = elem.getDefaultFontSize();
                    // A value of -1 means unset. The background colour then defaults to 0 and text colour to
                    // Color.BLACK. Other values are narrowed to int.
                    int backgroundColor = layer.getBackgroundColor() == -1 ? 0 : (int) layer.getBackgroundColor();
                    int textColor = layer.getTextColor() == -1 ? Color.BLACK : (int) layer.getTextColor();
                    // With SPAN_EXCLUSIVE_INCLUSIVE, text appended at the end keeps this size and
                    // colour.
                    str.setSpan(new AbsoluteSizeSpan(fSize), 0, str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    str.setSpan(new ForegroundColorSpan(textColor), 0, str.length(),
                            Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    elem.setText(str);

                    elem.setTextBoxColor(backgroundColor);
                    elem.setContent(layer.getContentAbsPath());
                    elem.setHint(layer.getHint());

                    float[] bounds = computeBounds(note, layer, noteInfo);
                    elem.setBounds(bounds[0], bounds[1], bounds[2], bounds[3]);

                    target.addElement(elem);
                }
                if (pageList == null || i >= pageList.getPages().size()) {
                    return false;
                }
                target.setTextFromOldVersion(pageList.getPages().get(i).getContent());
            }
            return true;
        }
        return false;
    }

    /**
     * x is scaled by note width over edit frame width, and y by note height over edit frame height.
     * Rotate size acts as a margin, and line height adds a vertical offset. Example: width 800,
     * frame width 400, layer x 10, rotate size 4 gives scaleW 2 and bounds[0] = 2 * (10 + 2) = 24.
     */
    public static float[] computeBounds(Note2 note, NoteLayer layer, NoteInfo info) {
        float[] bounds = new float[] {
                0,
                0,
                0,
                0
        };
        float scaleW = note.getWidth() / info.getEditFrameWidth();
        float scaleH = note.getHeight() / info.getEditFrameHeight();
        bounds[0] = scaleW * (layer.getX() + info.getEditRotateSize() / 2);
        bounds[1] = scaleH * (layer.getY() + info.getEditRotateSize() / 2 + info.getEditLineHeight());
        bounds[2] = scaleW * (layer.getWidth() - info.getEditRotateSize());
        bounds[3] = scaleH * (layer.getHeight() - info.getEditRotateSize() - info.getEditLineHeight());
        return bounds;
    }
    /**
     * Never returns null. 8 and any unlisted value map to NOTE_UNKONOWN, and both 14 and 15 map to
     * NOTE_IMAGE_CLIPARTS.
     */
    public static NoteType toElementType(int layerType) {
        NoteType type = null;

        switch (layerType) {
            case 0:
                type = NoteType.NOTE_SCRAWL;
                break;
            case 1:
                type = NoteType.NOTE_RECROD;
                break;
            case 2:
                type = NoteType.NOTE_TEXT_BOX;
                break;
            case 3:
                type = NoteType.NOTE_IMAGE;
                break;
            case 4:
                type = NoteType.NOTE_TEXT_BOX_SINGLE_LINE;
                break;
            case 5:
                type = NoteType.NOTE_CONTACT;
                break;
            case 6:
                type = NoteType.NOTE_TIME;
                break;
            case 7:
                type = NoteType.NOTE_DATE;
                break;
            case 9:
                type = NoteType.NOTE_WEATHER;
                break;
            case 10:
                type = NoteType.NOTE_WEATHER_COMPLEX;
                break;
            case 11:
                type = NoteType.NOTE_LOCATION;
                break;
            case 12:
                type = NoteType.NOTE_MAP;
                break;
            case 13:
                type = NoteType.NOTE_TEXT_TITLE;
                break;
            case 14:
                type = NoteType.NOTE_IMAGE_CLIPARTS;
                break;
            case 15:
                type = NoteType.NOTE_IMAGE_CLIPARTS;
                break;
            case 16:
                type = NoteType.NOTE_CONTINUS;
                break;
            default:
                type = NoteType.NOTE_UNKONOWN;
        }
        return type;
    }
}
