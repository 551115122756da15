package com.melrolia.odf.parse;

import android.util.Log;

import com.melrolia.note.model2.NoteType;
import com.melrolia.odf.container.OdfPackage;
import com.melrolia.odf.node.NodeTemplateCache;
import com.melrolia.odf.style2.ContentPart;
import com.melrolia.odf.style2.EmptyPart;
import com.melrolia.odf.style2.ManifestPart;
import com.melrolia.odf.style2.MetaPart;
import com.melrolia.odf.style2.StylesDocument;
import com.melrolia.odf.style.FrameElement;
import com.melrolia.odf.style.PageElement;
import com.melrolia.odf.style.RecordInfo;
import com.melrolia.odf.style.Screen;
import com.melrolia.odf.style.Style;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Node;

/**
 * This class represents entire of ODF content documentation. It holds the
 * manifest, styles, content and meta parts of a note; the elements of the Odf
 * document are refreshed and saved to file by its save() method.
 */

public class OdfDocument {
    private final  OdfPackage odfPackage;
    ManifestPart manifest = null;
    ContentPart content = null;
    MetaPart    meta = null;
    EmptyPart          placeholder = null;
    StylesDocument styles = null;
    String title = null;

    // stores the scale information
    float scale = 0.0f;

    private NodeTemplateCache finder;

    /**
     * Constructor.
     *
     * @param basePath directory holding the package; not used here
     * @param pack package holding the document parts
     */
    OdfDocument(String basePath, OdfPackage pack) {
        odfPackage = pack;

        // With a null package no part is loaded, so every method that delegates to content or meta
        // needs a non-null package.
        if(odfPackage != null){
            initParts();
        }else {
            Log.d("OdfDoc", "OdfPackage is null");
        }

        // The finder is created whether or not the package was loaded.
        finder = new NodeTemplateCache();
    }

    /**
     * A convenient constructor that opens the package from the given paths.
     */
    public OdfDocument(String basePath, String packageName, String templatePath) {
        this(basePath, new OdfPackage(basePath, packageName, templatePath));
    }

    /**
     * Parse the XML documents of the package.
     */
    private void initParts() {
        // Parts load in this order: manifest, styles, content, meta. Each part receives this
        // document while the parts after it are still null.
        InputStream manifestStream = odfPackage.openFile("manifest.xml");
        manifest = new ManifestPart(manifestStream, this);
        manifest.load();

        InputStream stylesStream = odfPackage.openFile("styles.xml");
        styles = new StylesDocument(stylesStream, this);
        styles.load();

        InputStream contentStream = odfPackage.openFile("content.xml");
        content = new ContentPart(contentStream, this);
        content.load();
        
        InputStream metaStream = odfPackage.openFile("meta.xml");
        meta = new MetaPart(metaStream, this);
        meta.load();
    }

    /**
     * get all pages in one note 
     * @return ArrayList<PageElement> pages
     */
    public ArrayList<PageElement> getPages() {
        return content.getPages();
    }

    /**
     * get all tags
     * @return
     */
    public ArrayList<RecordInfo> getTags() {
        return content.getTags();
    }

    /**
     *  get all categories
     * @return
     */
    public ArrayList<RecordInfo> getCategories() {
        return content.getCategories();
    }

    /*
     * get page sizes
     * @return
     */
    public float[] getPageSize() {
        // The same fixed pair is returned whatever the loaded content. A new array is built on
        // each call, so callers may change it.
        return new float[] { 10.8f, 13.11f };
    }

    /**
     *  get the referred style
     * @param styleName
     * @param refer
     * @return style
     */
    public Style findStyle(String styleName, Object refer) {
        // Styles from content.xml take precedence, and the styles part is asked only when content
        // has no style of that name. The null checks below only log; they do not skip the fallback
        // call.
        Style style = content.resolveStyle(styleName, refer);

        if (style == null) {
            if(styleName == null) {
                Log.d("OdfDoc", "OdfPackage is null");
            }

            if(refer == null) {
                Log.d("OdfDoc", "refer is null");
            }

            if(styles == null) {
                Log.d("OdfDoc", "mStyles is null");
            }

            style = styles.applyStyle(styleName, refer);
        }

        return style;
    }

    /**
     *  create a new style
     * @param paraSpans
     * @return style
     */
    public Style createStyle(ArrayList<Object> paraSpans) {
        return content.createStyle(paraSpans);
    }

    /**
     * @return OdfPackage
     */
    public OdfPackage getPackage() {
        return odfPackage;
    }

    /**
     * save the document
     */
    public void save() {
        // Content must register first because syncThumbnail copies the first screen's thumbnail
        // into the meta part, which is only written later by meta.register. Media cleanup runs
        // before the other parts are written, and temp files are removed only after every part has
        // been registered.
        content.register();
        content.removeUnusedMedia(false, odfPackage.getPackageDir());
        manifest.register();
        meta.register();
        styles.register();
        odfPackage.removeTempFiles();
    }

    /**
     * create a new frame
     * @param noteType
     * @return FrameElement
     */
    public FrameElement createItem(NoteType noteType) {

        // The frame is built from the template node found for this note type.
        FrameElement item =  new FrameElement(getFrameNode(noteType), this);
        item.setNoteType(noteType);

        return item;
    }

    /**
     * get the note name stored in the meta part
     * @return
     */
    public String getNoteName() {
        return meta.getNoteName();
    }
    /**
     * @hide
     */
    public void setNoteName(String noteName){
        meta.setNoteName(noteName);
    }

    /**
     * @hide
     */
    public void setTags(ArrayList<String> tags){
        meta.setTags(tags);
    }

    /**
     * @hide
     */
    public void setThumbnailPath(String noteName){
        meta.setThumbnailPath(noteName);
    }
    
    /**
     * @hide
     */
    public void setThumbnailBackground(String background){
        meta.setThumbnailBackground(background);
    }
    

    /**
     * @hide
     */
    public void setFavorite(boolean isFavorite){
        meta.setFavorite(isFavorite);
    }

    /**
     * @hide
     */
    public void setHasRecord(boolean hasRecord){
        meta.setHasRecord(hasRecord);
    }

    /**
     * @hide
     */
    public void setHasPicture(boolean hasPicture){
        meta.setHasPicture(hasPicture);
    }

    /**
     * @hide
     */
    public void setCreationDate(String creationDate){
        meta.setCreationDate(creationDate);
    }

    /**
     * @hide
     */
    public void setModifiedDate(String modifiedDate){
        meta.setModifiedDate(modifiedDate);
    }

    /**
     * insert a new page before another page
     * @param base
     * @param newPage
     */
    public void insertPageBeforeOrAppend(PageElement base, PageElement newPage) {
        // indexOf compares with equals. When base is not in the list, the new page is appended
        // instead.
        int idx = content.getPages().indexOf(base);
        if(idx != -1) {
            content.insertPage(idx, newPage);
        } else {
            content.addPage(newPage);
        }
    }

    public void addPage(PageElement page) {
        content.addPage(page);
    }

    /**
     * delete a page
     * @param page
     */
    public void removePage(PageElement page) {
        content.removePage(page);
    }

    /**
     * move a page before another page
     * @param base
     * @param newPage
     */
    public void movePageBefore(PageElement base, PageElement newPage) {
        int pos = content.getPages().indexOf(newPage);
        int idx = content.getPages().indexOf(base);
        content.removePage(newPage);
        if(pos != -1 && pos < idx) {
            idx--;
        }
        if(idx != -1) {
            content.insertPage(idx, newPage);
        } else {
            content.addPage(newPage);
        }
    }

    /**
     * move a page after another page
     * @param base
     * @param newPage
     */
    public void movePageAfter(PageElement base, PageElement newPage) {
        // The page is removed before base is looked up, so idx refers to the list without it. For
        // example, moving A after C in [A, B, C] gives [B, C], where C sits at index 1, the last
        // index, so A is appended to give [B, C, A]. If base is absent, idx is -1 and the page
        // goes to the front of a non-empty list.
        content.removePage(newPage);
        int idx = content.getPages().indexOf(base);
        if(idx == content.getPages().size() - 1) {
            content.addPage(newPage);
        } else {
            content.insertPage(idx + 1, newPage);
        }
    }

    /**
     * set scale
     * @param scale
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * get scale
     * @return float
     */
    public float getScale() {
        return this.scale;
    }

    /**
     * get reverse scale
     * @return
     */
    public float getInverseScale() {
        // The scale starts at 0.0f, so before setScale is called this float division yields
        // Infinity. A scale of 0.5 gives 2.0.
        return 1 / this.scale;
    }

    /**
     * get an empty page with its notes from the template
     * @param templatePath
     * @return
     */
    public Node getEmptyPageWithTextNode(String templatePath) {
        // All finder lookups search the DOM of the content part.
        return finder.getEmptyPageWithText(content.getDocument(), templatePath);
    }

    /**
     * get an empty page from the template, with or without its notes
     * @param templatePath
     * @param withText
     * @return
     */
    public Node getEmptyPageNode(String templatePath, boolean withText) {
        return finder.getEmptyPage(content.getDocument(), templatePath, withText);
    }

    /**
     * get Draw page by Path
     * @param path
     * @return
     */
    public Node getDrawPageNode(String path) {
        return finder.getDrawPage(content.getDocument(), path);
    }

    /**
     * get a screen from the template
     * @param templatePath
     * @return
     */
    public Node getScreenNode(String templatePath) {
        return finder.getScreen(content.getDocument(), templatePath);
    }

    /**
     * get Frame element by noteType
     * @param noteType
     * @return
     */
    public Node getFrameNode(NoteType noteType) {
        return finder.getFrame(content.getDocument(), noteType);
    }

    /**
     * get record tag
     * @return
     */
    public Node getRecordTagNode() {
        return finder.getRecordTag(content.getDocument());
    }

    /**
     * get or create page element
     * @param templatePath
     * @return
     */
    public PageElement getPage(String templatePath) {
        // Each call wraps the found node in a new PageElement. It is not added to the page list
        // until addPage or insertPageBeforeOrAppend is called.
        return new PageElement(getEmptyPageWithTextNode(templatePath), this);
    }
    public PageElement createPage(String templatePath , boolean withText) {
        return new PageElement(getEmptyPageNode(templatePath, withText), this);
    }
    public PageElement getPageByPath(String path) {
        return new PageElement(getDrawPageNode(path), this);
    }
    public PageElement createPageWithItems(ArrayList<Screen> items) {
        // The page is looked up by a fixed name, and the screens are added in list order.
        PageElement page = getPage("/assets/Notebook_8/");
        for (Screen item : items) {
            page.addScreen(item);
        }

        return page;
    }

    /**
     * create a new page with item
     * @param item
     * @param withText
     * @param pageName
     * @return
     */
    public PageElement createPageWithItem(Screen item, boolean withText, String pageName) {
        // The page is created from the name and then gets the single screen.
        PageElement page = createPage(pageName, withText);
        page.addScreen(item);
        return page;
    }
    

    /**
     * deep-copy a screen
     * @param screen
     * @return
     */
    public Screen cloneItem(Screen screen) {
        // The deep copy includes all descendants and has no parent, so it is not in the document
        // until it is attached somewhere.
        Node n = screen.getNode().cloneNode(true);
        return new Screen(n, this);
    }

    /**
     * get folder Pictures
     * @return
     */
    public String getPicturesFolder() {
        // This name must match the folder that removeUnusedMedia cleans under the package
        // directory.
        return "Pictures";
    }    
    /**
     * get folder Thumbnails
     * @return
     */
    public String getThumbnailsFolder() {
        return "Thumbnails";
    }

    /**
     * get folder Pictures
     * @return
     */
    public String getPictureFolder(){
        // This returns the same folder name as getPicturesFolder.
        return "Pictures";
    }

    /**
     * get the note type of the presentation
     * @return
     */
    public String getNoteType() {
        return content.getNoteType();
    }

    /**
     * get default font size
     * @return
     */
    public int getDefaultFontSize() {
        return content.getDefaultFontSize();
    }

    /**
     * get default component's font size
     * @return
     */
    public int getDefaultComponentFontSize() {
        return content.getDefaultComponentFontSize();
    }
}
