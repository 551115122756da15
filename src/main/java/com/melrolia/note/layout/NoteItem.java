/*
 * Wraps one stored screen as an editable note page: its frames become elements, its bounds pick a
 * slice of the owning section's text, and its thumbnail and background names become file paths
 * under the notebook directory. Each method that adds, removes or reorders elements changes the
 * items list first and then makes the same change to the store's frames, so both keep one order.
 * Text reads and writes go through the section, using the page range as offsets, and writes lay
 * the section out again. Bitmaps come from the application image cache, keyed by path and scale,
 * with a file decode on a miss.
 */
package com.melrolia.note.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.model2.NoteElement;
import com.melrolia.note.model2.NotePage;
import com.melrolia.note.model2.NoteType;
import com.melrolia.note.model2.PageHit;
import com.melrolia.note.view.HandWriteView;
import com.melrolia.note.view.text.style.HandWriteSpan;
import com.melrolia.odf.style.FrameElement;
import com.melrolia.odf.style.Screen;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteItem implements NotePage {

	private NoteEditor notebook;
	private com.melrolia.note.layout.NotePage section;
	private Screen store;
	/**
	 * Two values, start and end, giving this page's slice of the section text; loaded from the
	 * store's bounds and changed through setRange.
	 */
	private int[] range = null;
	private ArrayList<NoteElement> items = new ArrayList<NoteElement>();
	/**
	 * Full path of the preview PNG, built from the store's thumbnail name; null when the store has
	 * none, which hasThumbnail reports.
	 */
	private String imagePath;
	/**
	 * Full path of the background image, built from the store's background name; null when the
	 * store has none.
	 */
	private String thumbPath;
	/**
	 * Scaled text area, filled on the first getTextArea call; nothing in this class resets it.
	 */
	private float[] margins = null;
	
	
	/**
	 * Builds one NoteObject per store frame in frame order, so items index i matches frame i. The
	 * public constructor passes a null section, so setSection must run before any method that
	 * reads section.
	 */
	NoteItem(NoteEditor notebook, com.melrolia.note.layout.NotePage section, Screen store)
	{
		this.notebook = notebook;
		this.section = section;
		this.store = store;
		ArrayList<FrameElement> frames = store.getFrames();
		for (int i = 0; i < frames.size(); i++)
		{
			FrameElement frame = frames.get(i); 
			items.add(new NoteObject(notebook, frame));
		}
		
		if (this.store.getThumbnail() != null)
		{
			imagePath = notebook.getDirectory() + File.separator + this.store.getThumbnail();
		}
		else
		{
			imagePath = null;
		}
		if (this.store.getBackground() != null)
		{
			thumbPath = notebook.getDirectory() + File.separator + this.store.getBackground();
		}
		else
		{
			thumbPath = null;
		}
		
		range = store.getBounds();
	}
	
	public NoteItem(NoteEditor notebook, Screen store)
	{
		this(notebook, null, store);
	}
	
	@Override
	public ArrayList<NoteElement> getElements() {
		return items;
	}
	
	@Override
	public void moveElementDown(NoteElement element) {
		// Moves the element one step toward index 0; an element already at 0, or absent (index
		// -1), is left alone.
		int index = items.indexOf(element);
		if (index > 0) {
			items.remove(element);
			items.add(index - 1, element);

			store.moveFrameBackward(((NoteObject) element).getFrameElement());
		}
	}

	public int[] getRange()
	{
		// Returns a copy, so callers can change the bounds only through setRange.
		return new int[] { range[0], range[1] };
	}
	
	public void splitBefore()
	{
		section.splitPage(this, true);
	}
	
	public void splitAfter()
	{
		section.splitPage(this, false);
	}

	public void splitAround()
	{
		// Splits on both sides by running the before split and then the after split on this same
		// page.
		section.splitPage(this, true);
		section.splitPage(this, false);
	}
	

	public boolean hasItems()
	{
		return items.size() != 0;
	}
	
	
	@Override
	public void addElement(NoteElement obj)
	{
		// Adding a scrawl replaces any scrawls already on the page; each is removed through
		// removeElement, which also drops its frame and image.
		if (obj.getType() == NoteType.NOTE_SCRAWL)
		{
			// Matches are gathered first because removeElement edits items, which cannot change
			// while it is being iterated.
			ArrayList<NoteElement> temp = new ArrayList<NoteElement>();
			for (NoteElement element: items)
			{
				if (element.getType() == NoteType.NOTE_SCRAWL)
				{
					temp.add(element);
				}
			}
			for (int i = 0; i < temp.size(); i++)
			{
				removeElement(temp.get(i));
			}
		}
		
		items.add(obj);
		
		// The cast reaches the frame that must be added to the store; elements passed here are
		// expected to be NoteObject instances.
		NoteObject label = (NoteObject)obj;

		store.addFrame(label.getFrameElement());
	
	}
	
	@Override
	public void removeElement(NoteElement obj)
	{
		items.remove(obj);
		
		NoteObject label = (NoteObject)obj;

		store.removeFrame(label.getFrameElement());
		
		label.releaseImage();
		
	}
	
	public void clearElements()
	{
		// Each element's frame and image are released before the list is emptied, so the store
		// keeps no frames for removed elements.
		if (items != null && items.size() > 0)
		{
			for (NoteElement item: items)
			{
				NoteObject label = (NoteObject)item;

				store.removeFrame(label.getFrameElement());
				
				label.releaseImage();
			}
			
		}
		items.clear();
	}

	@Override
	public void setTopElement(NoteElement obj)
	{
		int size = items.size();
		int index = items.indexOf(obj);
		// The top is the last index. With 4 items, an element at index 1 moves to index 3; one
		// already at 3, or absent, is ignored.
		if (index >=0 && index != size-1)
		{
			items.remove(obj);
			items.add(obj);
			
			NoteObject label = (NoteObject)obj;

			store.moveFrameToEnd(label.getFrameElement());
		}
		
	}
	
	@Override
	public void moveElementToBottom(NoteElement obj)
	{
		int index = items.indexOf(obj);
		// index > 0 skips both an absent element (-1) and one already first.
		if (index > 0)
		{
			items.remove(obj);
			items.add(0, obj);

			NoteObject label = (NoteObject)obj;
			
			store.moveFrameToStart(label.getFrameElement());
		}
		
	}
	
	@Override
	public void moveElementUp(NoteElement obj)
	{
		int index = items.indexOf(obj);
		// With 3 items, an element at index 0 moves to 1; one at index 2 is already last and is
		// skipped.
		if (index >= 0 && index != items.size() - 1)
		{
			items.remove(obj);
			items.add(index+1, obj);

			NoteObject label = (NoteObject)obj;
			store.moveFrameForward(label.getFrameElement());
		}
		
	}
	
	
	@Override
	public SpannableStringBuilder getTitleText()
	{
		return section.subText(range[0], range[1]);
	}
	
	@Override
	public boolean applyBullet(int bulletType, int cursorPosition, boolean isRemove, String layoutKey) 
	{
		boolean result = false;
		
		// Only pages still held by the notebook are matched. The cursor position is offset by the
		// page start, but the bullet type is passed unchanged.
		if (this.notebook.getPages().contains(this))
		{
			result = section.applyBullet(bulletType, cursorPosition + range[0], isRemove);
			
			if (result)
			{
				section.layoutText(layoutKey);
			}
		}
		
		return result;
	}
	
	public boolean isRangeValid()
	{
		// Both ends only need to be zero or above; end is not compared with start.
		return range[0] >= 0 && range[1] >= 0;
	}
	
	public void setRange(int start, int end)
	{
		// The local range and the store bounds are set together so they stay equal.
		range[0] = start;
		range[1] = end;
		store.setBounds(start, end);
	}
	
	@Override
	public SpannableStringBuilder getContentText()
	{
		return section.getSegmentText(this, range[0], range[1]);
	}
	
	@Override
	public void setPageText(SpannableStringBuilder ssb)
	{
		if (ssb == null)
		{
			return;
		}
		// A copy of ssb is handed to the section rather than the caller's builder.
		SpannableStringBuilder text = new SpannableStringBuilder(ssb);
		
		section.replaceText(text, range[0], range[1]);
		section.layoutText("/assets/Notebook_8/");
	}
	
	public void setPageTextWithLayout(SpannableStringBuilder ssb, String path)
	{
		if (ssb == null)
		{
			return;
		}
		SpannableStringBuilder text = new SpannableStringBuilder(ssb);
		
		section.replaceText(text, range[0], range[1]);
		section.layoutText(path);
	}
	
	@Override
	public PageHit updateTextAndTrackCursor(SpannableStringBuilder ssb, int position, String path)
	{
		// A null builder, or a page no longer in the notebook's page list, returns null without
		// changing any text.
		if (ssb == null)
		{
			return null;
		}
		if (!this.notebook.getPages().contains(this))
		{
			return null;
		}
		
		// position is relative to the page start. For example, range[0] = 120 and position = 15
		// give offset 135. The text is laid out again first so the cursor lookup sees the current
		// text.
		int offset = range[0]+position;
		
		setPageTextWithLayout(ssb, path);
		return section.getCursorAt(offset);
	}
	
	@Override
	public boolean hasPreviousSegment()
	{
		// Compared by identity: only the section's first segment has no previous one.
		return section.getFirstSegment() != this;
	}
	
	
	@Override
	public boolean hasNextSegment() {
		return section.getLastSegment() != this;
	}
	
	@Override
	public Bitmap getPreview(boolean justCache)
	{
		// Scale 1 asks for the preview at full size.
		return getScaledPreview(justCache, 1);
	}
	
	@Override
	public boolean hasThumbnail()
	{
		return imagePath != null;
	}
	
	@Override
	public Bitmap getScaledPreview(boolean justCache, int scale)
	{
		// With justCache set, only the cache is read. Otherwise a miss decodes the file with
		// inSampleSize = scale, so scale 4 gives about a quarter of the width and height, and the
		// result is cached under that scale.
		if (imagePath == null)
		{
			return null;
		}
		NotesApplication app = NotesApplication.getInstance();
		Bitmap bitmap = app.getImageCache().getScaled(imagePath, scale);
		if (bitmap == null || bitmap.isRecycled())
		{
			if (!justCache)
			{
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = scale;
				
				bitmap = BitmapFactory.decodeFile(imagePath, option);
				
				if (bitmap != null)
				{
					app.getImageCache().putScaled(imagePath, scale, bitmap);
				}
			}
		}
		return bitmap;
	}
	
	@Override
	public void setThumbnail(Bitmap bitmap)
	{
		// clear picks a new random file name first, so each saved preview goes to a new PNG
		// instead of the old file.
		clear();
		savePreviewBitmap(bitmap);
	}
	
	@Override
	public void setThumbnailName(String name)
	{
		// The store keeps the path relative to the notebook directory, while imagePath holds the
		// full path.
		String innerPath = notebook.getThumbnailPath() + File.separator + name;
		imagePath = notebook.getDirectory() + File.separator + innerPath;
		store.setThumbnail(innerPath);
	}

	@Override
	public void clear()
	{
		// Only assigns a new random PNG name in the thumbnail folder; savePreviewBitmap writes the
		// file later.
		UUID id = UUID.randomUUID();
		
		String name = notebook.getThumbnailPath() + File.separator + id.toString() + ".png";
		imagePath = notebook.getDirectory() + File.separator + name;
		store.setThumbnail(name);
		
	}
	
	
	public void savePreviewBitmap(Bitmap bitmap)
	{
		// Writes the bitmap as a PNG at quality 100 to imagePath, which clear or setThumbnailName
		// must set first. The finally block closes the stream even if compress or flush throws;
		// errors are printed, so callers see no failure.
		try
		{
			File file = new File(imagePath);
			file.createNewFile();
	
			FileOutputStream os = new FileOutputStream(file);
			
			try
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
			}
			finally
			{
				os.close();
			}
			
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public String getBackgroundName()
	{
		// A name containing the separator is split on it and its second part is returned, for
		// example "export/abc.png" gives "abc.png". A name with no separator is returned whole,
		// and a null name gives null.
		String background = store.getBackground();
		String result = null;
		if (background != null)
		{
			if (background.contains(File.separator))
			{
				String[] temp = background.split(File.separator);
				if (temp.length > 1)
				{
					result = temp[1];
				}
			}
			else
			{
				result = background;
			}
		}
		return result;
	}
	
	@Override
	public Bitmap getBackground(boolean justCache, int scale)
	{
		// Works like getScaledPreview but on the background path and the same shared cache.
		if (thumbPath == null)
		{
			return null;
		}
		NotesApplication app = NotesApplication.getInstance();
		Bitmap bitmap = app.getImageCache().getScaled(thumbPath, scale);
		if (bitmap == null || bitmap.isRecycled())
		{
			if (!justCache)
			{
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = scale;
				
				bitmap = BitmapFactory.decodeFile(thumbPath, option);
				
				if (bitmap != null)
				{
					app.getImageCache().putScaled(thumbPath, scale, bitmap);
				}
			}
		}
		return bitmap;
	}

	@Override
	public String saveBackground(Bitmap bitmap)
	{
		// The PNG goes to a new random name in the export folder. thumbPath and the returned name
		// change before writing, but the store's background is set only after the write finishes
		// without error.
		UUID id = UUID.randomUUID();
		
		String name = notebook.getExportPath() + File.separator + id.toString() + ".png";
		thumbPath = notebook.getDirectory() + File.separator + name;
		
		try
		{
			File file = new File(thumbPath);
			file.createNewFile();
	
			FileOutputStream os = new FileOutputStream(file);
			
			try
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
			}
			finally
			{
				os.close();
			}

			store.setBackground(name);
			
		}
		catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return name;
	}

	@Override
	public String setBackgroundName(String uid)
	{
		// uid is a path relative to the notebook directory; it is stored as given and returned
		// unchanged.
		thumbPath = notebook.getDirectory() + File.separator + uid;
		store.setBackground(uid);
		
		return uid;
	}
	
	@Override
	public String getHint()
	{
		return store.getNoteHint();
	}
	
	@Override
	public boolean isTextVisible()
	{
		return section.hasContent();
	}

	@Override
	public float [] getTextArea()
	{
		// The section gives left, right and two margins; each passes through the notebook scaler
		// once, and the cached array is returned from then on.
		if (margins == null)
		{
			float[] temp = section.getTextArea(this);
			
			float left = notebook.getScaler().scaleValue(temp[0]);
        	float right = notebook.getScaler().scaleValue(temp[1]);
			float leftMargin = notebook.getScaler().scaleValue(temp[2]);
        	float rightMargin = notebook.getScaler().scaleValue(temp[3]);
			
			margins = new float[] { left, right, leftMargin, rightMargin };
		}

		return margins;
	}
	
	@Override
	public void setTextFromOldVersion(String name)
	{
		// Text is only applied when the section has content.
		if (!isTextVisible())
		{
			return;
		}
		
		// The stored string is turned into spans and written over this page's slice.
		setPageText(parseRichText(name));
		
	}
	

	/**
	 * Scans for bracketed runs with no nested brackets and copies the text between runs as it is.
	 * A run containing "img src=" becomes a one-character image span. For example "a[b]c" gives
	 * "a[b]c" with no spans, and null gives an empty builder.
	 */
	public SpannableStringBuilder parseRichText(String str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		if (str == null) {
			ssb.append("");
			return ssb;
		}
		int start = 0;
		Pattern imagepattern = Pattern.compile("\\["
				+ "[^\\[\\]]+" + "\\]");
		Matcher matcher = imagepattern.matcher(str);
		while (matcher.find()) {
			ssb.append(str.subSequence(start, matcher.start()));

			start = matcher.end();

			String subString = matcher.group();

			// bracketed text that is not an image is kept as it is
			CharSequence span = subString;

			if (subString != null) {
				if (subString.contains("img src=")) {
					span = buildImageSpan(subString);
				}
				if (span != null) {
					ssb.append(span);
				}
			}
		}
		ssb.append(str.subSequence(start, str.length()));

		return ssb;
	}
	

	/**
	 * Strips the prefix and closing bracket, takes the width:height pair from the part after the
	 * first "FIHPATH" up to "|", and cuts every "pair|" out of the body. For "[img
	 * src=xFIHPATH10:20|y]" the body becomes "xFIHPATHy" and the data "10@20@" plus three fixed
	 * values plus "xFIHPATHy". The input must hold "FIHPATH" and a ":" in the pair, or the array
	 * lookups throw.
	 */
	private static Spanned buildImageSpan(String subString) {
		final String IMGSTR = "[img src=";

		Spanned span = null;
		String temStr = subString.substring(IMGSTR.length(),
				subString.length() - 1);
		String[] temStrList = temStr.split("FIHPATH");
		String widStr = temStrList[1].split("\\|")[0];
		String alignStr = widStr + "|";
		while (temStr.indexOf(alignStr) != -1) {
			temStr = temStr.substring(0, temStr.indexOf(alignStr))
					+ temStr.substring(temStr.indexOf(alignStr)
							+ alignStr.length(), temStr.length());
		}

		String[] newWidStr = widStr.split("\\:");
		String widTh = newWidStr[0];
		String hiHt = newWidStr[1];

		StringBuilder sb = new StringBuilder();
		sb.append(widTh + "@" + hiHt + "@").append(temStr);

		// insert fixed span attributes after the last '@'
		sb.insert(sb.lastIndexOf("@") + 1, -16777216 + "@" + 28 + "@" + 12
				+ "@");
		// The span is attached to a single object replacement character, so the whole image takes
		// one text position.
		span = new SpannableStringBuilder("\uFFFC");
		((SpannableStringBuilder) span).setSpan(new HandWriteSpan(
				new HandWriteView.DoodleData(sb.toString())), 0, 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;
	}

	public Screen getStore()
	{
		return store;
	}

	public com.melrolia.note.layout.NotePage getSection()
	{
		return section;
	}
	
	public void setSection(com.melrolia.note.layout.NotePage section)
	{
		this.section = section;
	}

	@Override
	public void addElementAt(NoteElement obj, int index)
	{
		// index must already be an occupied position, so this cannot append; an index out of
		// range, or equal to the current one, returns at once.
		if (index < 0 || index >= items.size())
		{
			return;
		}
		int current = items.indexOf(obj);
		
		if (index == current)
		{
			return;
		}
		
		if (index == 0)
		{
			moveElementToBottom(obj);
		}
		
		if (index == items.size()-1)
		{
			setTopElement(obj);
		}
		
		// The final remove and insert and the store move run for every index that passes the
		// checks, including after the bottom or top moves above.
		items.remove(obj);
		items.add(index, obj);
		
		NoteObject label = (NoteObject)obj;

		store.moveFrameTo(label.getFrameElement(), index);

	}
	
}
