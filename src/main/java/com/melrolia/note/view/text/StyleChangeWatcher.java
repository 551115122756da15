/*
 * Keeps the character styling of an editor's text in step with the format state held by a
 * MyEditText after each edit. The constructor registers the watcher, and onTextChanged does all
 * the work. First it drops zero-length spans left where text was replaced or deleted. Then, for
 * typeface, underline, size and color, it splits any span carrying the previous value around the
 * new text and lays a span with the current value over it. Each kind is handled only when the
 * editor reports a paste, a handwriting insert or a change to that kind, and the editor's flags
 * are synced at the end.
 */
package com.melrolia.note.view.text;

import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ParagraphStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

public class StyleChangeWatcher implements TextWatcher {
	static final private String TAG = StyleChangeWatcher.class.getSimpleName();
	static private final boolean DEBUG = true; 
	/**
	 * Editor that supplies the current and old format values and the mode flags; every handler
	 * reads it on every change.
	 */
	MyEditText mMyEditText;
	public StyleChangeWatcher(MyEditText textEdit) {
		assert(textEdit != null);
		mMyEditText = textEdit;
		// Registration happens here, so callbacks start as soon as the watcher is built; building
		// a second watcher for the same editor adds a second listener.
		mMyEditText.addTextChangedListener(this);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}
	
	//删除输入为空的spans
	private void removeSpans(Spannable spanStr, int start, int before, int count) {
			// Both character and paragraph span families are swept, so an empty span of either
			// kind at the edit point is removed.
			removeSpan(spanStr, start, before, count, CharacterStyle.class);
			removeSpan(spanStr, start, before, count, ParagraphStyle.class);
	}
	
	//删除输入为空的spans
	private void removeSpan(Spannable spanStr, int start, int before, int count, Class<?> type) {
		// The range start..start asks only for spans touching the single position where the
		// replacement began.
		Object[] objs = spanStr.getSpans(start, start , type);
		if (objs == null || before <= 0) {
			return;
		}
		for (Object obj : objs) {
			int spanstart = spanStr.getSpanStart(obj);
			int spanend = spanStr.getSpanEnd(obj);
			// Only spans whose text was wiped out entirely are removed: a bold span over "ab"
			// whose "ab" was deleted ends with start equal to end; a span that still covers text
			// stays.
			if (spanstart == spanend) {
				spanStr.removeSpan(obj);
			}
		}
	}
	
	//处理字体的粗细与倾斜(1.普通 2.加粗 3.倾斜 4.粗与倾斜)
	private void doTypefaceChanged(Spannable spanStr,int start, int before, int count) {
		// Looks at spans overlapping the new text, the range start to start+count.
		Object[] objs = spanStr.getSpans(start, start + count ,StyleSpan.class);
		StyleSpan OldStyle = null;
		StyleSpan curStyle = null;
		if (objs != null && objs.length > 0) {
			for( Object obj : objs) {
				// If several spans carry the current style, the last one found is kept.
				if (((StyleSpan)obj).getStyle() == mMyEditText.getCurrentTypeface() ) {
					curStyle = (StyleSpan)obj;
				}
				if( ((StyleSpan)obj).getStyle() == mMyEditText.getOldTypeface() ) {
					 OldStyle = (StyleSpan)obj;
				}
			}
		}
		// Splits the old-style span around the new text: an old span 0..10 with start 4 and count
		// 3 is removed and replaced by old-style spans 0..4 and 7..10, leaving 4..7 for the
		// current style.
		if ( OldStyle != null ) {
			int oldStyleEnd   = spanStr.getSpanEnd(OldStyle);
			int oldStyleStart = spanStr.getSpanStart(OldStyle);
			int oldStyleFlags = spanStr.getSpanFlags(OldStyle);
			spanStr.removeSpan(OldStyle);
			if( start > oldStyleStart) {			//添加一个原spanstyle---焦点之前
				StyleSpan beforeSpan = new StyleSpan(mMyEditText.getOldTypeface());
				spanStr.setSpan(beforeSpan, oldStyleStart, start, oldStyleFlags);
			}
			if( oldStyleEnd > start+count ) {		//添加一个原spanstyle---焦点之后
				StyleSpan afterSpan = new StyleSpan(mMyEditText.getOldTypeface());
				spanStr.setSpan(afterSpan, start+count, oldStyleEnd, oldStyleFlags);
			}
		}
		// A new span is added only when no overlapping span already has the current style, and
		// never for handwriting or paste, so that content keeps the spans it brought.
		if( curStyle == null  && !mMyEditText.isHandWrite() && !mMyEditText.isDoPaste() ) {
			curStyle = new StyleSpan(mMyEditText.getCurrentTypeface()); //添加一个选中span---不包含焦点之前及之后的字体
			// SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the span's end fall inside it, so the
			// next keystroke finds it as curStyle instead of adding another span.
			spanStr.setSpan(curStyle, start,start+count,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}
	
	//处理下划线的输入显示
	private void doUnderlineModeChanged(Spannable spanStr, int start, int before, int count) {
		// In underline mode a fresh UnderlineSpan is laid over the inserted text on every change,
		// with no check for one already present.
		if (mMyEditText.underlineMode() && !mMyEditText.isHandWrite() && !mMyEditText.isDoPaste())
		{	//下划线模式下添加
			UnderlineSpan curStyle = new UnderlineSpan(); //添加一个选中span---不包含焦点之前及之后的字体
			spanStr.setSpan(curStyle, start,start+count,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		else 
		{		//非下划线模式下删除
			// Outside underline mode only the first underline span returned is split around the
			// new text; any further ones are left as they are.
			Object[] objs = spanStr.getSpans(start, start + count ,UnderlineSpan.class);
			if (objs != null && objs.length > 0) {
				UnderlineSpan OldStyle = (UnderlineSpan)objs[0];
				int oldStyleEnd   = spanStr.getSpanEnd(OldStyle);
				int oldStyleStart = spanStr.getSpanStart(OldStyle);
				int oldStyleFlags = spanStr.getSpanFlags(OldStyle);
				spanStr.removeSpan(OldStyle);
				if( start > oldStyleStart) 				//添加一个原spanstyle---焦点之前
				{			
					UnderlineSpan beforeSpan = new UnderlineSpan();
					spanStr.setSpan(beforeSpan, oldStyleStart, start, oldStyleFlags);
				}
				if( oldStyleEnd > start+count )		//添加一个原spanstyle---焦点之后
				{		
					UnderlineSpan afterSpan = new UnderlineSpan();
					spanStr.setSpan(afterSpan, start+count, oldStyleEnd, oldStyleFlags);
				}
			}
		}	
	}
	
	//处理字体的大小
	//this method used to handle the case of:when font size changed,span not change while text has changed
	private void doTextSizeChanged(Spannable spanStr,int start, int before, int count) {
		// Same split-and-cover pattern as the typeface handler, keyed on the pixel size values
		// from the editor.
		Object[] objs = spanStr.getSpans(start, start + count,AbsoluteSizeSpan.class);
		AbsoluteSizeSpan OldSize = null;
		AbsoluteSizeSpan curSize = null;
		if( objs != null && objs.length > 0 ) {
			//获取当前span字体大小(操作时使用的)和原字体大小
			for ( Object obj : objs) {
					if(((AbsoluteSizeSpan)obj).getSize() == mMyEditText.getCurrentTextSize() ) {
						curSize = (AbsoluteSizeSpan)obj;
					}
					if(((AbsoluteSizeSpan)obj).getSize() == mMyEditText.getOldTextSize())
					{
						OldSize = (AbsoluteSizeSpan)obj;
					}
			}
		}
		if( OldSize != null) //获取到原size
		{
			int oldSizeEnd   = spanStr.getSpanEnd(OldSize);
			int oldSizeStart = spanStr.getSpanStart(OldSize);
			int oldSizeFlags = spanStr.getSpanFlags(OldSize);
			spanStr.removeSpan(OldSize);
			if( start > oldSizeStart) {			//添加一个原spanstyle---焦点之前
				AbsoluteSizeSpan beforeSpan = new AbsoluteSizeSpan(mMyEditText.getOldTextSize());
				spanStr.setSpan(beforeSpan, oldSizeStart, start, oldSizeFlags);
			}
			if( oldSizeEnd > start+count ) 	 {		//添加一个原spanstyle---焦点之后
				AbsoluteSizeSpan afterSpan = new AbsoluteSizeSpan(mMyEditText.getOldTextSize());
				spanStr.setSpan(afterSpan, start+count, oldSizeEnd, oldSizeFlags);
			}
		}
		if( curSize == null  && !mMyEditText.isHandWrite() && !mMyEditText.isDoPaste() ) {
			curSize = new AbsoluteSizeSpan(mMyEditText.getCurrentTextSize()); //添加一个选中span---不包含焦点之前及之后的字体
			spanStr.setSpan(curSize, start,start+count,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	}
	
	//用于处理字体的颜色
	private void doTextColorChanged(Spannable spanStr,int start, int before, int count) {
		// Same pattern again, keyed on ARGB color values: getColor for the current one,
		// getOldTextColor for the previous one.
		Object[] objs = spanStr.getSpans(start, start + count,ForegroundColorSpan.class);
		ForegroundColorSpan OldColor = null;
		ForegroundColorSpan curColor = null;
		if( objs != null && objs.length > 0 ) {
			//获取当前span字体颜色(操作时使用的)和原字体颜色
			for ( Object obj : objs) {
					if(((ForegroundColorSpan)obj).getForegroundColor() == mMyEditText.getColor())
					{
						curColor = (ForegroundColorSpan)obj;
					}
					if(((ForegroundColorSpan)obj).getForegroundColor() == mMyEditText.getOldTextColor())
					{
						OldColor = (ForegroundColorSpan)obj;
					}
			}
		}
		if( OldColor != null)
		{
			int oldColorEnd   = spanStr.getSpanEnd(OldColor);
			int oldColorStart = spanStr.getSpanStart(OldColor);
			int oldColorFlags = spanStr.getSpanFlags(OldColor);
			spanStr.removeSpan(OldColor);
			if( start > oldColorStart) {			//添加一个原spanstyle---焦点之前
				ForegroundColorSpan beforeSpan = new ForegroundColorSpan(mMyEditText.getOldTextColor());
				spanStr.setSpan(beforeSpan, oldColorStart, start, oldColorFlags);
			}
			if( oldColorEnd > start+count ) 	 {		//添加一个原spanstyle---焦点之后
				ForegroundColorSpan afterSpan = new ForegroundColorSpan(mMyEditText.getOldTextColor());
				spanStr.setSpan(afterSpan, start+count, oldColorEnd, oldColorFlags);
			}
		}
		if( curColor == null  && !mMyEditText.isHandWrite() && !mMyEditText.isDoPaste() ) {
			curColor  = new ForegroundColorSpan(mMyEditText.getColor()); //添加一个选中span---不包含焦点之前及之后的字体
			spanStr.setSpan(curColor, start,start+count,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		
	}
	
	@Override  //start为被替换文字的起始位置，before为被替换文字的长度，count为替换后文字的长度
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		Log.e(TAG, "start "+start+", before: "+before +", count: "+count);
		
		
		// The ignore flag is one-shot: it is cleared and this change is skipped, so exactly one
		// edit after it is set gets no styling.
		if (mMyEditText.isNeedIgnor())
		{
			mMyEditText.setIgnorStatus(false); //输入结束后回复原始状态
			return;
		}
		if (s.length() <= 0 || !(s instanceof Spanned)) {
			return;
		}
		Spannable spanStr = (Spannable) s;
		// A positive before means characters were replaced or deleted, the only case that can
		// leave empty spans.
		if (before > 0) { // before > 0 ,说明更改了内容或者删除了内容
			removeSpans(spanStr, start, before, count); // 删除已有的span
		}
		// Runs before the four checks below, all of which read isHandWrite.
		mMyEditText.doHandWriteChanged();
		if(mMyEditText.isDoPaste() || mMyEditText.isTypefaceChanged() || mMyEditText.isHandWrite())
		{
			//处理字体的粗细与倾斜
			doTypefaceChanged(spanStr, start, before, count);
		}
		if(mMyEditText.isDoPaste() || mMyEditText.isUnderlineModeChanged() || mMyEditText.isHandWrite())
		{
			//下划线
			doUnderlineModeChanged(spanStr, start, before, count);
		}		
		if(mMyEditText.isDoPaste() || mMyEditText.isSizeChanged() || mMyEditText.isHandWrite())
		{
			//处理字体的大小
			doTextSizeChanged(spanStr, start, before, count);
		}
		
		if(mMyEditText.isDoPaste() || mMyEditText.isColorChanged() || mMyEditText.isHandWrite())
		{
			doTextColorChanged(spanStr,start,before,count);
		}
		
		
		// Runs last, after every handler has read both the old and the current values.
		mMyEditText.syncEditTextFlags(); //每次输入操作完成之后，都做一次字体的同步
	}
	
	
	/**
	 * True only when both selection ends are set and equal, i.e. a collapsed cursor; -1 at either
	 * end gives false.
	 */
	boolean isSelection() {
		int selStart = mMyEditText.getSelectionStart();
		int selEnd = mMyEditText.getSelectionEnd();
		return (selStart != -1 && selEnd != -1 && selStart == selEnd);
	}
	
}
