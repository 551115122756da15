/*
 * Holds the rich text of one stored page and edits it in place, keeping styling in place when a
 * range is replaced. replaceText collects the character and paragraph spans that touch the range
 * and removes them, swaps the text, and then sets copies back at shifted positions. The slice
 * methods return parts of the text. With a null source the text stays null: readers return null or
 * 0, and edits do nothing.
 */
package com.melrolia.note.layout;

import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ParagraphStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.melrolia.note.view.text.style.FihBulletSpan;
import com.melrolia.note.view.text.style.HandWriteSpan;
import com.melrolia.odf.style.Page;

import java.util.ArrayList;

public class TextContent {

	private Page source;
	private SpannableStringBuilder text;
	
	public TextContent(Page source)
	{
		this.source = source;
		this.text = source == null ? null : source.getText();
	}
	
	public SpannableStringBuilder getText()
	{
		return text;
	}

	public SpannableStringBuilder subText(int start, int end)
	{
		SpannableStringBuilder result = null;
		if (text != null)
		{
			// On a bad range the exception is printed and this empty builder is returned instead
			// of null.
			result = new SpannableStringBuilder();			
			try{
				result = (SpannableStringBuilder)text.subSequence(start, end);
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		return result;
	}

	public SpannableStringBuilder subTextTrimmed(int start, int end)
	{
		SpannableStringBuilder result = null;
		if (text != null)
		{
			// An empty slice throws on charAt(-1); the catch then returns that empty slice
			// unchanged.
			result = new SpannableStringBuilder();
			try{
				result = (SpannableStringBuilder)text.subSequence(start, end);
				
				if (result.charAt(result.length()-1) == '\n') { // remove trailing new line for content range
					result = (SpannableStringBuilder) result.subSequence(0, result.length() - 1);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		return result;
	}
	
	/**
	 * Makes a new span of the same kind and value so it can be set on the text again; kinds not
	 * listed give null and are dropped by collectSpans.
	 */
	private Object copySpan(Object span) {
		Object result = null;
		if (span instanceof AbsoluteSizeSpan)
		{
			result = new AbsoluteSizeSpan(((AbsoluteSizeSpan)span).getSize());
		}
		else if (span instanceof StyleSpan)
		{
			result = new StyleSpan(((StyleSpan)span).getStyle());
		}
		else if (span instanceof ForegroundColorSpan)
		{
			result = new ForegroundColorSpan(((ForegroundColorSpan)span).getForegroundColor());
		}
		else if (span instanceof BackgroundColorSpan)
		{
			result = new BackgroundColorSpan(((BackgroundColorSpan)span).getBackgroundColor());
		}
		else if (span instanceof UnderlineSpan)
		{
			result = new UnderlineSpan();
		}
		else if (span instanceof FihBulletSpan)
		{
			result = new FihBulletSpan(((FihBulletSpan)span).getShape());
		}
		else if (span instanceof AlignmentSpan.Standard)
		{
			result = new AlignmentSpan.Standard(((AlignmentSpan.Standard)span).getAlignment());		
		}
		
		else if (span instanceof HandWriteSpan)
		{
			HandWriteSpan handwriteSpan = (HandWriteSpan)span;
			result = new HandWriteSpan(handwriteSpan.getLabel());
		}
		
		
		return result;
	}
	
	private class SpanEntry { // hold span information
		Object span;
		int start;
		int end;
		int flags;

		public SpanEntry(Object span, int start, int end, int flags) {
			this.span = span;
			this.start = start;
			this.end = end;
			this.flags = flags;
		}
	}
	
	/**
	 * Removes every span of the given kind that touches start..end and returns copies of the parts
	 * outside the range, with the part after it moved to follow the inserted text of length
	 * offset. For start 10, end 15 and offset 3, a span at 12..20 becomes 13..18. Spans lying
	 * wholly inside the range are removed and not restored.
	 */
	private ArrayList<SpanEntry> collectSpans(SpannableStringBuilder builder, int start, int end, int offset, Class<?> kind)
	{
		ArrayList<SpanEntry> spans = new ArrayList<SpanEntry>();
		Object[] spansToCopy = builder.getSpans(start, end, kind);  // gather span with kind
 
		if (spansToCopy != null && spansToCopy.length > 0)
		{
			for (Object span : spansToCopy)
			{
				int spanStart = builder.getSpanStart(span);
				int spanEnd = builder.getSpanEnd(span);
				int spanFlags = builder.getSpanFlags(span);			
				builder.removeSpan(span); // remove old span

				if (spanStart < start && spanEnd <= end) // keep the part before the replaced range
				{
					Object temp = copySpan(span);
					if (temp != null)
					{
						spans.add(new SpanEntry(temp, spanStart, start, spanFlags));
					}
				}
				
				else if (spanStart >= start && spanEnd > end) // shift the part after the replaced range
				{
					Object temp = copySpan(span);
					if (temp != null)
					{
						spans.add(new SpanEntry(temp, start + offset, start + spanEnd - end + offset, spanFlags));
					}
				}
				
				else if (spanStart < start && spanEnd > end) // break span into two
				{
					Object temp = copySpan(span);
					if (temp != null)
					{
						spans.add(new SpanEntry(temp, spanStart, start, spanFlags));
					}
					
					temp = copySpan(span);
					if (temp != null)
					{
						spans.add(new SpanEntry(temp, start + offset, start + spanEnd - end + offset, spanFlags));
					}
				}
			}
		}
		
		return spans;
	}
	/**
	 * Character spans are collected before paragraph spans; both kinds are removed from builder as
	 * a side effect.
	 */
	private ArrayList<SpanEntry> collectAllSpans(SpannableStringBuilder builder, int start, int end, int offset)
	{
		ArrayList<SpanEntry> allspans = new ArrayList<SpanEntry>();

		ArrayList<SpanEntry> spans = collectSpans(builder, start, end, offset, CharacterStyle.class);
		if (spans != null && !spans.isEmpty())
		{
			allspans.addAll(spans);
		}
		
		spans = collectSpans(builder, start, end, offset, ParagraphStyle.class);
		if (spans != null && !spans.isEmpty())
		{
			allspans.addAll(spans);
		}
		return allspans;
	}

	public SpannableStringBuilder replaceText(int start, int end, SpannableStringBuilder builder)
	{
		SpannableStringBuilder result = null;
		if (this.text != null)
		{
			// Ends outside the text are clamped with a warning; a start beyond end leaves the text
			// unchanged and returns it. builder must not be null.
			if (start < 0)
			{
				Log.w("NoteText", "replace with start(" + start + ") < 0");
				start = 0;
			}
			if (end > this.text.length())
			{
				Log.w("NoteText", "replace with end(" + end + ") > length(" + this.text.length() + ")");
				end = this.text.length();
			}
			
			if (start > end) {
				Log.w("NoteText", "replace with start(" + start + ") >= end(" + end + ")");
				result = this.text;
			}
			else
			{
				// Spans are taken off before the delete so the delete cannot shrink or drop them;
				// builder.length() is the offset because the inserted text then fills
				// start..start+length.
				ArrayList<SpanEntry> targets = collectAllSpans(text, start, end, builder.length()); // backup relevant spans first
				
				text.delete(start, end);		
				text.insert(start, builder, 0, builder.length());	// insert range into page content
				
				if (targets != null && targets.size() > 0) {
					// rebuild span with old spans
					for (SpanEntry entry : targets) {
						text.setSpan(entry.span, entry.start, entry.end, entry.flags);
					}
				}
			
				result = this.text;
			}
			
		}
		return result;
	}

	public void setText(SpannableStringBuilder text)
	{
		// text is non-null only when source was non-null, so source is present whenever the new
		// text is passed on to it.
		if (this.text != null)
		{
			this.text = text;
			source.setText(text);
		}
		
	}
	
	public int length()
	{
		return text != null ? text.length() : 0;
	}
	
	public boolean hasText()
	{
		return text != null;
	}
	
	/**
	 * Deletes characters only; spans are left for the builder to adjust by itself.
	 */
	public void deleteRange(int start, int end)
	{
		if (text != null)
		{
			text.delete(start, end);
		}
	}
	
	public int textLength()
	{
		return text == null ? 0 : text.length();
	}
}
