/*
 * Keeps an editable note as three ordered lists kept in step: items, the flat display-order list
 * of segments that every index argument refers to; sections, one layout page per document page;
 * and the document's own page list. The constructor fits the document's page size to the view,
 * sets the resulting scale on the document and then wraps each page. Insert, move and remove calls
 * may first split sections, then update all three lists at matching positions. Sections report
 * segment changes back through the page-listener methods, which resync items and notify the note
 * listener.
 */
package com.melrolia.note.layout;

import com.melrolia.note.model.NoteInfo;
import com.melrolia.note.model2.Note2;
import com.melrolia.note.model2.NoteListener;
import com.melrolia.note.model2.NoteType;
import com.melrolia.odf.parse.OdfDocument;
import com.melrolia.odf.style.FrameElement;
import com.melrolia.odf.style.PageElement;
import com.melrolia.odf.style.RecordInfo;
import com.melrolia.odf.style.Screen;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

public class NoteEditor implements NotePage.PageListener, Note2 {

    private OdfDocument document;
    /**
     * Entries are cast to NoteItem throughout, so only NoteItem instances may be stored here.
     */
    private ArrayList<com.melrolia.note.model2.NotePage> items = new ArrayList<com.melrolia.note.model2.NotePage>();

    private ArrayList<NotePage> sections = new ArrayList<NotePage>();

    private ZoomCalculator scaler;

    /**
     * getDirectory and getRecordPath join basePath and name with no separator between them, so
     * basePath must end with its own separator.
     */
    private String basePath;
    /**
     * Holds the constructor's file argument, not its name argument, which only selects the asset
     * path.
     */
    private String name;
    private int position = 0;

    public NoteEditor(String basePath, String file, int[] viewBounds){
        this(basePath, file, null, viewBounds);
    }

    /**
     * viewBounds needs the width at index 0 and the height at index 1. Example: a 595 by 842 page
     * in a 1080 by 1920 view compares 595*1920 with 842*1080, is width-bound, and gets zoom
     * 1080/595, about 1.815.
     */
    public NoteEditor(String basePath, String file, String name, int[] viewBounds){
        this.basePath =  basePath;
        this.name = file;
        document = new OdfDocument(basePath, file, normalizeAssetPath(name));
        float[] size = document.getPageSize();
        scaler = new ZoomCalculator(size[0], size[1], viewBounds[0], viewBounds[1]);
        document.setScale(scaler.getCmPerPoint());
        buildSections();
    }

    /**
     * Initial segments go into items directly, and the listener is attached only after they have
     * been read.
     */
    private void buildSections(){
        for (int i = 0; i < document.getPages().size(); i ++){
            PageElement page = document.getPages().get(i);
            NotePage section = new NotePage(this, page);
            items.addAll(section.getSegments());
            section.setListener(this);
            sections.add(section);
        }
    }

    public ZoomCalculator getScaler(){
        return scaler;
    }

    @Override
    public ArrayList<com.melrolia.note.model2.NotePage> getPages() {
        return items;
    }

    @Override
    public com.melrolia.note.model2.NotePage getPage(int index) {
        return index < 0 || index >= items.size() ? null : items.get(index);
    }

    @Override
    public int getPageCount() {
        return items.size();
    }

    /**
     * Always creates a page from the asset at path and inserts it so that its segments start at
     * index, returning the first of them; a negative index returns null before anything is
     * created.
     */
    @Override
    public com.melrolia.note.model2.NotePage findPage(int index, String path) {
        if (index < 0){
            return null;
        }

        PageElement page = document.getPageByPath(normalizeAssetPath(path));
        NotePage section = new NotePage(this, page);

        boolean isInner = false;
        NoteItem item = null;
        NotePage last = null;
        if (items.size() != 0 && index > 0) {
            // isInner is true when the item before index is not the first segment of its page. New
            // pages then need a split via splitBefore.
            item = (NoteItem) items.get(index - 1);
            last = item.getSection();
            isInner = last != null && last.getSegments().indexOf(item) > 0;
        }

        // Three cases: append at the end, insert after the previous item's page, or insert before
        // the page the previous item sits in after splitBefore.
        if (index == items.size()){
            sections.add(section);
            document.addPage(page);
        } else if (!isInner){
            // When index is 0 on a non-empty list, last is null: indexOf gives -1 and pageIndex is
            // -1, so both the section and the page go in at position 0.
            int sectionIndex = sections.indexOf(last);
            sections.add(sectionIndex + 1, section);
            int pageIndex = last == null ? -1 : document.getPages().indexOf(last.getModel());
            document.getPages().add(pageIndex + 1, page);
        } else {
            item.splitBefore();
            NotePage section2 = item.getSection();
            sections.add(sections.indexOf(section2), section);
            document.insertPageBeforeOrAppend(section2.getModel(), page);
        }

        // The new segments go into items at index, so the returned segment lands at index.
        section.setListener(this);
        items.addAll(index, section.getSegments());
        return section.getSegments().get(0);
    }

    @Override
    public com.melrolia.note.model2.NotePage createPage(int index, String path) {
        com.melrolia.note.model2.NotePage page = findPage(index, path);
        ((NoteItem) page).clearElements();
        return page;
    }

    /**
     * Pages not in items are ignored. After removal, the section and its document page are dropped
     * once the section has no segments left.
     */
    @Override
    public void removeItem(com.melrolia.note.model2.NotePage page){
        NoteItem item = (NoteItem) page;
        if (!items.contains(item)){
            return;
        }

        // getSection is read after splitAround, so the page used is the one the item belongs to
        // after that call.
        item.splitAround();
        NotePage section = item.getSection();

        // The indexOf check leaves the section's list alone if the item is no longer listed there.
        int indexOfPage = section.getSegments().indexOf(page);
        if (indexOfPage >= 0){
            section.getSegments().remove(indexOfPage);
        }

        items.remove(item);

        if (section.getSegments().size() == 0){
            sections.remove(item.getSection());
            document.removePage(item.getSection().getModel());
        }
    }

    @Override
    public void removePage(int index) {
        if (index >= 0 && index < items.size()){
            NoteItem item = (NoteItem) getPage(index);
            removeItem(item);
        }
    }

    /**
     * Nothing changes when either index is out of range, page is not in items, or no move is
     * needed. Example: moving A to 2 in A, B, C removes it, giving B, C, then adds it at 2, giving
     * B, C, A.
     */
    @Override
    public void setPage(int destIndex, com.melrolia.note.model2.NotePage page) {
        NoteItem item = (NoteItem) page;
        int index = items.indexOf(item);

        if (destIndex < 0 || destIndex >= items.size() || index < 0 || destIndex == index){
            return;
        }

        // A section holding only this segment moves as it is; otherwise splitAround runs, and
        // later getSection calls see the item's page after that call.
        NotePage section = item.getSection();
        if (section != null && section.getSegments().size() > 1){
            item.splitAround();
        }

        // From here on, item is the destination segment, while page is still the one being moved.
        item = (NoteItem) items.get(destIndex);

        if (item.getSection() != null && item.getSection().getSegments().size() > 1){
            // Moving up uses splitBefore on the destination item and moving down uses splitAfter.
            // The page is then placed before or after the destination's page to match.
            if (destIndex < index){
                item.splitBefore();
            } else {
                item.splitAfter();
            }
        }

        items.remove((NoteItem) page);
        items.add(destIndex, (NoteItem) page);

        // The moved section is taken out first, so sectionIndex is measured without it.
        sections.remove(((NoteItem)page).getSection());
        int sectionIndex = sections.indexOf(item.getSection());
        sections.add(destIndex < index ? sectionIndex : sectionIndex + 1, ((NoteItem) page).getSection());

        // p1 is the destination's page and p2 the moved page; the document gets the same before or
        // after placement as sections.
        PageElement p1 = item.getSection().getModel();
        PageElement p2 = ((NoteItem) page).getSection().getModel();
        if (destIndex < index) {
            document.movePageBefore(p1, p2);
        } else {
            document.movePageAfter(p1, p2);
        }
    }

    @Override
    public void addPage(com.melrolia.note.model2.NotePage page) {
        insertPage(getPageCount(), page);
    }

    /**
     * Adds a segment that already has a section; index may equal the size to append, and anything
     * outside 0 to size is ignored.
     */
    @Override
    public void insertPage(int index, com.melrolia.note.model2.NotePage page) {
        NoteItem item = (NoteItem) page;
        if (index < 0 || index > items.size()){
            return;
        }

        items.add(index, item);

        if (index - 1 >= 0){
            // Looks for the previous item in this segment's own section; if it is there, the
            // segment goes right after it within that section.
            int i = item.getSection().getSegments().indexOf(items.get(index - 1));
            if (i == -1){
                // Otherwise the segment opens its section, and that section and its page go right
                // after the previous item's section and page.
                item.getSection().getSegments().add(0, item);
                NotePage previous = ((NoteItem)items.get(index - 1)).getSection();
                sections.add(sections.indexOf(previous) + 1, item.getSection());
                document.getPages().add(document.getPages().indexOf(previous.getModel()) + 1, item.getSection().getModel());
            } else {
                item.getSection().getSegments().add(i + 1, item);
            }
        } else {
            // At index 0 the section and page go first; an empty document has no first page to
            // insert before, so addPage is used.
            item.getSection().getSegments().add(0, item);
            sections.add(0, item.getSection());
            if (document.getPages().size() == 0){
                document.addPage(item.getSection().getModel());
            } else {
                document.insertPageBeforeOrAppend(document.getPages().get(0), item.getSection().getModel());
            }
        }
    }

    /**
     * Inserts a new page cloned from page's screen data at index; page itself is not added. An
     * index equal to the size appends.
     */
    @Override
    public void replacePage(int index, com.melrolia.note.model2.NotePage page) {
        if (index < 0 || index > items.size()){
            return;
        }

        // When the source section has content, the new segment gets the source item's text with
        // its range reset to 0, 0.
        boolean hasContent = ((NoteItem)page).getSection().hasContent();
        NoteItem item = (NoteItem) page;
        Screen frame = document.cloneItem(item.getStore());
        // A screen type of Travel_02 gives /assets/Travel_02/, which normalizeAssetPath remaps to
        // /assets/Travel_0/.
        String path = normalizeAssetPath("/assets/" + item.getStore().getScreenType() + "/");

        PageElement p = document.createPageWithItem(frame, hasContent, path);
        NotePage section = new NotePage(this, p);
        NoteItem item2 = section.getSegments().get(0);
        if (hasContent){
            item2.setRange(0, 0);
            item2.setPageText(item.getContentText());
        }

        if (index == items.size()){
            items.add(item2);
            document.addPage(item2.getSection().getModel());
            sections.add(section);
        } else {
            NoteItem other = (NoteItem) items.get(index);
            // After the split, the new section and page are placed ahead of the section that other
            // belongs to, in both sections and the document.
            other.splitBefore();
            items.add(index, item2);
            document.insertPageBeforeOrAppend(other.getSection().getModel(), item2.getSection().getModel());
            sections.add(sections.indexOf(other.getSection()), section);
        }
        section.setListener(this);
    }

    /**
     * Only that exact path is remapped; any other value, null included, comes back unchanged.
     */
    private String normalizeAssetPath(String path){
        return "/assets/Travel_02/".equals(path) ? "/assets/Travel_0/" : path;
    }

    NoteListener listener = null;
    @Override
    public void setListener(NoteListener listener) {
        this.listener = listener;
    }

    @Override
    public void save() {
        document.save();
    }

    @Override
    public String getNoteName() {
        return document.getNoteName();
    }

    @Override
    public void setNoteName(String noteName) {
        document.setNoteName(noteName);
    }

    @Override
    public void setTags(ArrayList<String> tags) {
        document.setTags(tags);
    }

    /**
     * Inserts at the items index of the section's first segment plus the offset of the new
     * segments within the section: first segment at 5 and offset 2 gives 7. If the first segment
     * is missing from items, -1 plus offset 0 falls back to 0.
     */
    @Override
    public void onSegmentsAdded(ArrayList<NoteItem> items) {
        if (items == null || items.size() == 0){
            return;
        }

        NoteItem firstPage = items.get(0);
        int offset = firstPage.getSection().indexOfSegment(firstPage);

        NoteItem item = firstPage.getSection().getFirstSegment();
        int index = this.items.indexOf(item);

        if (index + offset >= 0){
            this.items.addAll(index + offset, items);
        } else {
            this.items.addAll(0, items);
        }

        if (listener != null && items.size() != 0){
            // Listener gets the count added here and a negated count from onSegmentsRemoved.
            listener.onPageSelected(items.size());
        }
    }

    @Override
    public void onSegmentsRemoved(ArrayList<NoteItem> item) {
        items.removeAll(item);

        if (listener != null && item.size() != 0){
            listener.onPageSelected(- item.size());
        }
    }

    public NoteObject createItemFrom(NoteType type){
        FrameElement frame = document.createItem(type);
        return new NoteObject(this, frame);
    }

    /**
     * Creates a page with no frames and moves the given segments into it; the section goes into
     * neither sections nor the document.
     */
    public NotePage createSection(List<NoteItem> items){
        ArrayList<Screen> frames = new ArrayList<Screen>();

        PageElement p = document.createPageWithItems(frames);
        NotePage section = new NotePage(this, p);

        for (NoteItem item: items){
            section.addSegment(item);
            item.setSection(section);
        }

        section.setListener(this);
        return section;
    }

    public NoteItem createLayoutItem(String path){
        return new NoteItem(this, new Screen(document.getScreenNode(path), document));
    }

    /**
     * A null page is ignored. A null or unknown previous appends; otherwise page goes in ahead of
     * previous in both lists. items is not touched.
     */
    public void insertSection(NotePage previous, NotePage page){
        if (page != null){
            if (previous == null || !sections.contains(previous)){
                sections.add(page);
                document.addPage(page.getModel());
            } else {
                int index = sections.indexOf(previous);
                sections.add(index, page);
                document.insertPageBeforeOrAppend(previous.getModel(), page.getModel());
            }
        }
    }

    public NotePage getNextSection(NotePage section){
        NotePage page = null;
        int index = sections.indexOf(section);
        if (index != sections.size() - 1 && index >= 0){
            page = sections.get(index + 1);
        }
        return page;
    }

    /**
     * Reports the positions in items of the first and last visible segments; either is -1 if that
     * segment is not in items.
     */
    @Override
    public void onSegmentsChanged(ArrayList<NoteItem> itemsInScreen) {
        if (listener != null && itemsInScreen.size() != 0){
            int from = items.indexOf(itemsInScreen.get(0));
            int to = items.indexOf(itemsInScreen.get(itemsInScreen.size() - 1));
            listener.onVisiblePagesChanged(from, to);
        }
    }

    /**
     * Example: basePath /notes/ and name a give /notes/a/Attachfiles/Record.amr where the
     * separator is /.
     */
    @Override
    public String getRecordPath() {
        return basePath + name + File.separator + "Attachfiles" + File.separator + "Record.amr";
    }

    @Override
    public void setCreationDate(String creationDate) {
        document.setCreationDate(creationDate);
    }

    @Override
    public void setModifiedDate(String modifiedDate) {
        document.setModifiedDate(modifiedDate);
    }

    @Override
    public void setFavorite(boolean favorite) {
        document.setFavorite(favorite);
    }

    public String getDirectory(){
        return basePath + name;
    }

    public void setHasPicture(boolean hasPicture) {
        document.setHasPicture(hasPicture);
    }

    @Override
    public void setHasRecord(boolean hasRecord) {
        document.setHasRecord(hasRecord);
    }

    public String getCacheDirectory(){
        return document.getPicturesFolder();
    }

    public String getThumbnailPath(){
        return document.getThumbnailsFolder();
    }

    public String getExportPath(){
        return document.getPictureFolder();
    }

    @Override
    public String getContentName() {
        return document.getNoteType();
    }

    @Override
    public float getWidth() {
        return scaler.getScaledWidth();
    }

    @Override
    public float getHeight() {
        return scaler.getScaledHeight();
    }

    @Override
    public int getDefaultFontSize() {
        return document.getDefaultFontSize();
    }

    public int getPageSize() {
        return document.getDefaultComponentFontSize();
    }

    /**
     * Iterates over a copy because removeItem changes items; each removal can also drop sections
     * and pages, and the final clears empty both lists whatever is left.
     */
    public void clearAll(){
        for (com.melrolia.note.model2.NotePage item: new ArrayList<com.melrolia.note.model2.NotePage>(items)){
            removeItem(item);
        }
        items.clear();
        sections.clear();
    }

    @Override
    public void setNoteInfo(NoteInfo info){
        setModifiedDate(String.valueOf(info.getModifiedTime()));
        document.setThumbnailPath(info.getThumbnail());
        setHasPicture(info.hasImage());
        setHasRecord(info.hasRecord());
        setFavorite(info.isFavorite());
        setNoteName(info.getTitle());
    }

    /**
     * A repeated time keeps its first position but takes the later page info. A null tag list
     * gives an empty map.
     */
    @Override
    public LinkedHashMap<String, String> getAutoTags() {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        ArrayList<RecordInfo> info = document.getTags();
        if (info != null){
            for (int i = 0; i < info.size(); i ++){
                map.put(info.get(i).getTime(), info.get(i).getPageInfo());
            }
        }
        return map;
    }

    /**
     * Returns null, not an empty array, when there is no category list; each entry is a record's
     * time value.
     */
    @Override
    public String[] getManualTags() {
        ArrayList<RecordInfo> records = document.getCategories();
        String[] result = null;
        if (records != null){
            result = new String[records.size()];
            for (int i = 0; i < records.size(); i ++){
                result[i] = records.get(i).getTime();
            }
        }
        return result;
    }

    /**
     * Clearing first means a null or empty map leaves no tags; each entry becomes a new record, in
     * the map's order.
     */
    @Override
    public void setAutoTags(LinkedHashMap<String, String> properties) {
        document.getTags().clear();
        if (properties != null && properties.size() != 0){
            Iterator<Entry<String, String>> iterator = properties.entrySet().iterator();
            while (iterator.hasNext()){
                Entry<String, String> entry = iterator.next();
                String time = entry.getKey();
                String pageInfo = entry.getValue();
                RecordInfo record = new RecordInfo(document.getRecordTagNode(), document);
                record.setTime(time);
                record.setPageInfo(pageInfo);
                document.getTags().add(record);
            }

        }
    }

    /**
     * Each id is stored in a new record's time field; null leaves the list empty.
     */
    @Override
    public void setManualTags(String[] groupIds) {
        document.getCategories().clear();
        if (groupIds != null){
            for (String id: groupIds){
                RecordInfo record = new RecordInfo(document.getRecordTagNode(), document);
                record.setTime(id);
                document.getCategories().add(record);
            }
        }
    }

    @Override
    public void setCurrentPage(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public int getTextLength() {
        int total = 0;
        if (sections != null && sections.size() > 0){
            for (NotePage section: sections){
                total += section.getTextLength();
            }
        }
        return total;
    }
}
