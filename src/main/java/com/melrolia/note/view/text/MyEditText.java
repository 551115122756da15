/*
 * An Android EditText subclass that formats ranges and whole lines with spans and tracks the style
 * that newly typed text should get. Each caret move goes through onSelectionChanged, which posts a
 * delayed message, and the handler then calls applyStyleAt. applyStyleAt reads the spans just
 * before the caret into the current style fields, tells the selection listeners, and then copies
 * the current style into the old fields with saveOldStyle. The has*Changed methods compare the
 * current fields with that copy. Every range setter cuts same-type spans out of the target range,
 * keeps the parts outside it, then adds one new EXCLUSIVE_INCLUSIVE span.
 */
package com.melrolia.note.view.text;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.melrolia.note.util.ActionCallback;
import com.melrolia.note.util.CommonUtils;
import com.melrolia.note.util.ResourceUtil;
import com.melrolia.note.view.EditLayout;
import com.melrolia.note.view.text.style.FihBulletSpan;
import com.melrolia.note.view.text.style.FihBulletSpan.BulletShape;
import com.melrolia.note.view.text.style.HandWriteSpan;

import fih.android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MyEditText extends EditText {
    private static final String TAG = MyEditText.class.getSimpleName();
    /**
     * Size in dp used for text that has no size span; initView and applyStyleAt pass it through
     * CommonUtils.dpToPx before storing it in currentTextSize.
     */
    private final int defaultTextSize=20;
    /**
     * Stroke paint for a baseline; initView sets its style and color, and setBaselineStyle and
     * setBaselineColor change them later.
     */
    private final Paint baselinePaint=new Paint();
    private ActionCallback contentChangeListener;
    /**
     * Wait in milliseconds between a caret change and the style lookup; scheduleSelectionMessage
     * drops the earlier message, so quick repeated moves lead to one lookup at the last caret.
     */
    private final int messageDelay=100;//100ms
    /**
     * Handles only what == 1, the message that scheduleSelectionMessage posts with the caret index
     * in arg1; other message codes are ignored.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                    applyStyleAt(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Compared with each collapsed selection in onSelectionChanged; nothing in this class assigns
     * it, so any caret other than 0 passes that test.
     */
    private int previousSelectionStart=0;
    /**
     * Holds no nulls and no duplicates, because addSelectionListener rejects both.
     */
    private List<SelectionListener> selectionListeners=new ArrayList<MyEditText.SelectionListener>(1);
    // style for  newly input text
    private int color=Color.BLACK;
    /**
     * 0 stands for "no background span found"; applyStyleAt sets this value when the character
     * before the caret has no BackgroundColorSpan.
     */
    private int textBackgroundColor=0;
    private int currentTextSize=defaultTextSize;
    /**
     * A StyleSpan style value, 0 when the character before the caret has no StyleSpan.
     */
    private int currentTypeface=0;
    private boolean textUnderline=false;
    /**
     * Bullet shape chosen for new text; saveOldStyle copies it into oldSymbolType, which
     * getBulletTypeAt returns for an empty line.
     */
    private FihBulletSpan.BulletShape currentSymbol=null;
    /**
     * Set by setText for non-empty text and by setIgnorStatus; cleared again by saveOldStyle after
     * the next settled caret move.
     */
    private boolean ignorStatus=false;
    /**
     * True only while super.onTextContextMenuItem handles a paste; pasteMarked stays set after
     * that until saveOldStyle, so isPasteMarked needs both.
     */
    private boolean pasting=false;
    private boolean pasteMarked=false;
    private boolean handWriting=false;
    // style saved at the last cursor position
    private int oldTextColor=Color.BLACK;
    private int oldTextBackgroundColor=0;
    /**
     * Starts at 0, so hasSizeChanged reports a change against any non-zero currentTextSize until
     * the first saveOldStyle.
     */
    private int oldTextSize=0;
    private int oldTypeface=0;
    private boolean oldTextUnderline=false;
    private FihBulletSpan.BulletShape oldSymbolType=null;
    /**
     * Caret index of the latest scheduled lookup; applyStyleAt ignores a message whose index no
     * longer matches it.
     */
    private int pendingSelectionStart=0;
    /**
     * Set when hand-writing turns on and cleared only by resetHandWriteState, so the end of a
     * hand-writing session can be detected once.
     */
    private boolean previousHandWrite=false;

    public MyEditText(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        initView();
    }
    
    public MyEditText(Context context, AttributeSet attrs){
        super(context,attrs);
        initView();
        
    }
    
    public MyEditText(Context context){
        super(context);
        initView();
    }
    
    /**
     * Runs after the superclass constructor in all three constructors, and replaces the field's dp
     * value with its pixel size.
     */
    private void initView(){
        baselinePaint.setStyle(Paint.Style.STROKE);
        baselinePaint.setColor(0x800000ff);
        setHintTextColor(Color.GRAY);
        currentTextSize = CommonUtils.dpToPx(getContext(),defaultTextSize);
    }
    
    /**
     * Calls the listeners in the order they were added, on the thread that delivered the handler
     * message.
     */
    private void notifySelectionChanged(int index){
        if(selectionListeners!=null){
            for(SelectionListener selectionListener:selectionListeners){
                selectionListener.onSelectionChanged(index);
            }
       }
    }
    
    /**
     * A null listener throws at once, and a listener that is already registered is not added a
     * second time.
     */
    public void addSelectionListener(SelectionListener selectionListener){
        if(selectionListener==null){
            throw(new NullPointerException("selction listener can't be null"));
        }
        if(!selectionListeners.contains(selectionListener)){
            selectionListeners.add(selectionListener);
        }
    }
    
    public void removeSelectionListener(SelectionListener selectionListener){
        if(selectionListeners.contains(selectionListener)){
            selectionListeners.remove(selectionListener);
        }
    }

    public void setBaselineStyle(Paint.Style style) {
        baselinePaint.setStyle(style);
    }

    public void setBaselineColor(int color) {
        baselinePaint.setColor(color);
    }
    
    /**
     * When ResourceUtil.getHintResId returns -1, the string itself is shown; otherwise the hint
     * comes from the resource id, which lets the hint follow the resources.
     */
    public void setHint(String hint){
        int hintId=ResourceUtil.getHintResId(hint);
        if(hintId!=-1){
            super.setHint(hintId);
        }else{
           super.setHint(hint);
        }
    }
    
    /**
     * Looks two levels up the view tree; only an EditLayout grandparent can lock this view, and
     * any other grandparent means unlocked.
     */
    private boolean isParentLocked(){
        if(getParent().getParent() instanceof EditLayout){
            return ((EditLayout)getParent().getParent()).isLocked();
        }
        return false;

    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Returning false without calling super drops the gesture, so a locked layout keeps
        // touches from moving the caret or opening the editor.
        if(isParentLocked()){
            return false;
        }
        return super.onTouchEvent(event);
    }

    /** Registers the style watcher of this editor as a text watcher. */
    public void setStyleWatcher(TextWatcher watcher){
        // Each call adds one more watcher, so calling it twice with the same watcher registers it
        // twice.
        addTextChangedListener(watcher);
    }

    public void setOnContentChange(ActionCallback listener){
        contentChangeListener=listener;
    }

    public void notifyContentChange(){
        // Does nothing when no listener is set.
        if(contentChangeListener!=null){
            contentChangeListener.onAction();
        }
    }
    
    /**
     * Clears bullets from the line that holds index start, which runs from the character after the
     * previous '\n' (or 0) to the next '\n' (or the text end). Spans that reach past the line are
     * put back for their outside parts with their old shape and flags. Example: in "ab\ncd" with
     * start 4, the line is [3,5), and a bullet over [0,5) becomes [0,3). Returns false only for an
     * empty line and true when nothing was found.
     */
    public boolean removeBulletSpans(int start){
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        int end=-1;
        String str=text.toString();
        for(int i=start-1;i>=0;i--){
            if(i>=0&&str.charAt(i)=='\n'){
                start=i+1;
                break;
            }
            if(i==0){
                start=i;
                break;
            }
        }
        end=str.length();
        for(int i=start;i<str.length();i++){
           if(str.charAt(i)=='\n'){
               end=i;
               break;
           }
        }
        // An empty line, such as the caret right after a trailing '\n', has nothing to remove and
        // reports false.
        if(!(start<end)){
            return false;
        }


        
        Object[] spans=
                text.getSpans(start, end, FihBulletSpan.class);
        if(spans==null||spans.length<=0){
            return true;
        }
        for(Object span:spans){
            int tmpStart=text.getSpanStart(span);
            int tmpEnd=text.getSpanEnd(span);
            int flag=text.getSpanFlags(span);
            FihBulletSpan.BulletShape shape=((FihBulletSpan)span).getShape();
            text.removeSpan(span);
            // Keeps the part of the span before the line and the part after it, so bullets on
            // neighbouring lines are left alone.
            if(start>tmpStart){
                text.setSpan(new FihBulletSpan(shape), tmpStart, start, flag);
            }
            if(tmpEnd>end){
                text.setSpan(new FihBulletSpan(shape), end, tmpEnd, flag);
            }
        }
        return true;
    }
    
    /**
     * Returns the index after the nearest '\n' before cursor, or 0 when there is none; for
     * "ab\ncd" and cursor 5 this gives 3.
     */
    private int getLineStart(int cursor){
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        int start=0;
        String str=text.toString();
        for(int i=cursor-1;i>=0;i--){
            if(i>=0&&str.charAt(i)=='\n'){
                start=i+1;
                break;
            }else{
                start=0;
            }
        }
        return start;
    }
    
    /**
     * Returns the index of the first '\n' at or after cursor, or the text length; for "ab\ncd" and
     * cursor 1 this gives 2.
     */
    private int getLineEnd(int cursor){
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        int end=text.length();
        String str=text.toString();
        for(int i=cursor;i<str.length();i++){
            if(str.charAt(i)=='\n'){
                end=i;
                break;
            }
        }
        return end;
    }
    
    /**
     * Returns the shape of the last bullet span on the cursor's line, or null when the line has
     * none. An empty line returns the shape saved by saveOldStyle, so a blank line keeps the
     * bullet of the last settled caret. A cursor of -1 gives null.
     */
    public BulletShape getBulletTypeAt(int cursor){
        if (cursor == -1){
            return null;
        }
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        int start=getLineStart(cursor);
        int end=getLineEnd(cursor);
        BulletShape shape=null;
        if(start<end){
            Object[] spans=
                    text.getSpans(start, end, FihBulletSpan.class);
            if(spans!=null&&spans.length>0){
                for(Object span:spans){
                    shape=((FihBulletSpan)span).getShape();
                }
            }else{
                shape=null;
            }
        }
        if(start == end){
            shape = oldSymbolType;
        }
        
        return shape;
    }
    
    /**
     * Same lookup as getBulletTypeAt, except that an empty line returns BulletShape.None and not
     * the saved shape.
     */
    public BulletShape getBulletTypeAtOrNone(int cursor){
        if (cursor == -1){
            return null;
        }
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        int start=getLineStart(cursor);
        int end=getLineEnd(cursor);
        BulletShape shape=null;
        if(start<end){
            Object[] spans=
                    text.getSpans(start, end, FihBulletSpan.class);
            if(spans!=null&&spans.length>0){
                for(Object span:spans){
                    shape=((FihBulletSpan)span).getShape();
                }
            }else{
                shape=null;
            }
        }
        if(start == end){
            shape = BulletShape.None;
        }
        
        return shape;
    }
    
    /**
     * Maps 0, 1 and 2 to left, center and right; any other value gives ALIGN_NORMAL. The range is
     * widened to whole lines: the first line starts after the '\n' before start, and each later
     * line that starts before end is added up to its '\n' or the text end. Only start < 0 or end
     * past the text length is rejected.
     */
    public boolean setAlignment(int alignment,int start,int end){
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        if(start<0||end>text.length()){
            return false;
        }
        Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
        switch(alignment){
            case 0:
                align=Layout.Alignment.ALIGN_LEFT;
                break;
            case 1:
                align=Layout.Alignment.ALIGN_CENTER;
                break;
            case 2:
                align=Layout.Alignment.ALIGN_RIGHT;
                break;
        }
        AlignmentSpan.Standard alignmentSpan=new AlignmentSpan.Standard(align);
        
        String str=text.toString();
        List<LineRange> rangeList=new ArrayList<LineRange>();
        int lineStart=0;
        // Walks back from start to the previous '\n' to find where the first line begins; when
        // start is 0 the loop does not run and lineStart stays 0.
        for(int i=start-1;i>=0;i--){
            if(str.charAt(i)=='\n'){
                lineStart=i+1;
                break;
            }else if(i==0){
                lineStart=0;
            }
        }
        // A '\n' closes the current line and sets lineStart to -1; the next character opens a new
        // line only if it lies before end. Example: "ab\ncd\nef" with [1,4) gives lines [0,2) and
        // [3,5), and the span covers [0,5).
        for(int i=start;i<str.length();i++){
            if(lineStart==-1){
                if(i>=end){
                    break;
                }
                lineStart=i;
            }
            if(str.charAt(i)=='\n'){
                LineRange range=new LineRange();
                range.start=lineStart;
                range.end=i;
                rangeList.add(range);
                lineStart=-1;
            }
        }
        // Closes a last line that has no '\n'. On an empty final line, such as start 3 in "ab\n",
        // this gives [3,3), so the span starts with zero length and grows as text is typed there.
        if(lineStart!=-1){
            LineRange range=new LineRange();
            range.start=lineStart;
            range.end=str.length();
            rangeList.add(range);
        }
        if(rangeList.size()==0){
            return false;
        }
        start=rangeList.get(0).start;
        end=rangeList.get(rangeList.size()-1).end;
        
        // Alignment spans on the affected lines are cut to the parts outside [start,end), so each
        // line keeps only one alignment.
        Object[] spans=
                text.getSpans(start, end, AlignmentSpan.Standard.class);
        if(spans!=null&&spans.length>0){
            for (Object span : spans) {
                int tmpStart = text.getSpanStart(span);
                int tmpEnd = text.getSpanEnd(span);
                int flag = text.getSpanFlags(span);
                Layout.Alignment tmpAlignment = ((AlignmentSpan.Standard) span).getAlignment();
                text.removeSpan(span);
                if (start > tmpStart) {
                    text.setSpan(new AlignmentSpan.Standard(tmpAlignment), tmpStart, start, flag);
                }
                if (tmpEnd > end) {
                    text.setSpan(new AlignmentSpan.Standard(tmpAlignment), end, tmpEnd, flag);
                }
            }
        }
        // EXCLUSIVE_INCLUSIVE lets text typed at the end of the range take on the new span.
        text.setSpan(alignmentSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        
        return true;
    }
    
    /**
     * A half-open line range [start,end) without its '\n'; -1 means not yet set.
     */
    public class LineRange{
        public int start=-1;
        public int end=-1;
    }
    
    /**
     * Finds the line that holds index start in the same way as getLineStart and getLineEnd, and
     * returns the alignment of the last alignment span on it, or null when there is none.
     */
    public Alignment getAlignmentAt(int start){
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        String str=text.toString();
        for(int i=start-1;i>=0;i--){
            if(str.charAt(i)=='\n'){
                start=i+1;
                break;
            }else{
                start=0;
            }
        }
        int end=str.length();
        for(int i=start;i<str.length();i++){
           if(str.charAt(i)=='\n'){
               end=i;
               break;
           }
        }
        if(!(start<=end)){
            return null;
        }
        Object[] spans=text.getSpans(start, end, AlignmentSpan.Standard.class);
        if(!(spans!=null&&spans.length>0)){
            return null;
        }
        Alignment ali=null;
        for(Object span:spans){
            ali=((AlignmentSpan.Standard)span).getAlignment();
        }
        return ali;
    }
    
    /**
     * Gives [start,end) the new background and cuts old background spans around it. Example: an
     * old span [2,10) and a new range [4,6) leave [2,4) and [6,10) with the old color and their
     * old flags. Returns false when CommonUtils.isValidSpanRange rejects the range.
     */
    public boolean setBackgroundColor(int start,int end,int backgroundColor){
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        if(!CommonUtils.isValidSpanRange(start, end, text)){
            return false;
        }
        Object[] spans=
                text.getSpans(start, end, BackgroundColorSpan.class);
        if(spans!=null&&spans.length>0){
            for(Object span:spans){
                int tmpStart=text.getSpanStart(span);
                int tmpEnd=text.getSpanEnd(span);
                int flag=text.getSpanFlags(span);
                int color=((BackgroundColorSpan)span).getBackgroundColor();
                text.removeSpan(span);
                if(start>tmpStart){
                    text.setSpan(new BackgroundColorSpan(color), tmpStart, start, flag);
                }
                if(tmpEnd>end){
                    text.setSpan(new BackgroundColorSpan(color), end, tmpEnd, flag);
                }
            }
        }
        // EXCLUSIVE_INCLUSIVE lets text typed at the range end get this background too.
        text.setSpan(new BackgroundColorSpan(backgroundColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return true;
    }
    
    /**
     * Works like setBackgroundColor, but for ForegroundColorSpan: old colors are cut to the parts
     * outside [start,end), and the new color covers the range.
     */
    public boolean setForegroundColor(int start,int end,int foregroundColor){
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        if(!CommonUtils.isValidSpanRange(start, end, text)){
            return false;
        }
        Object[] spans=
                text.getSpans(start, end, ForegroundColorSpan.class);
        if(spans!=null&&spans.length>0){
            for(Object span:spans){
                int tmpStart=text.getSpanStart(span);
                int tmpEnd=text.getSpanEnd(span);
                int flag=text.getSpanFlags(span);
                int color=((ForegroundColorSpan)span).getForegroundColor();
                text.removeSpan(span);
                if(start>tmpStart){
                    text.setSpan(new ForegroundColorSpan(color), tmpStart, start, flag);
                }
                if(tmpEnd>end){
                    text.setSpan(new ForegroundColorSpan(color), end, tmpEnd, flag);
                }
            }
        }
        text.setSpan(new ForegroundColorSpan(foregroundColor), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return true;
    }
    
    /**
     * Works like setBackgroundColor for AbsoluteSizeSpan; sizes are copied with getSize only, so
     * each piece that is put back is built with the single-argument AbsoluteSizeSpan constructor.
     */
    public boolean setAbsoluteSize(int start,int end,int absoluteSize){
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        if(!CommonUtils.isValidSpanRange(start, end, text)){
            return false;
        }
        Object[] spans=
                text.getSpans(start, end, AbsoluteSizeSpan.class);
        if(spans!=null&&spans.length>0){
            for(Object span:spans){
                int tmpStart=text.getSpanStart(span);
                int tmpEnd=text.getSpanEnd(span);
                int flag=text.getSpanFlags(span);
                int size=((AbsoluteSizeSpan)span).getSize();
                text.removeSpan(span);
                if(start>tmpStart){
                    text.setSpan(new AbsoluteSizeSpan(size), tmpStart, start, flag);
                }
                if(tmpEnd>end){
                    text.setSpan(new AbsoluteSizeSpan(size), end, tmpEnd, flag);
                }
            }
        }
        text.setSpan(new AbsoluteSizeSpan(absoluteSize), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return true;
    }
    
    /**
     * Replaces every StyleSpan in the range with one span, so styles are not merged; bold and
     * italic together need the combined style value.
     */
    public boolean setTypefaceStyle(int start,int end,int typefaceStyle){
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        if(!CommonUtils.isValidSpanRange(start, end, text)){
            return false;
        }
        Object[] spans=
                text.getSpans(start, end, StyleSpan.class);
        if(spans!=null&&spans.length>0){
            for(Object span:spans){
                int tmpStart=text.getSpanStart(span);
                int tmpEnd=text.getSpanEnd(span);
                int flag=text.getSpanFlags(span);
                int style=((StyleSpan)span).getStyle();
                text.removeSpan(span);
                if(start>tmpStart){
                    text.setSpan(new StyleSpan(style), tmpStart, start, flag);
                }
                if(tmpEnd>end){
                    text.setSpan(new StyleSpan(style), end, tmpEnd, flag);
                }
            }
        }
        text.setSpan(new StyleSpan(typefaceStyle), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return true;
    }
    
    /**
     * Always removes underline spans inside [start,end), and adds a new one only when
     * isTextUnderline is true, so the same call also turns underlining off.
     */
    public boolean setUnderline(int start,int end){
        SpannableStringBuilder text=(SpannableStringBuilder)getEditableText();
        if(!CommonUtils.isValidSpanRange(start, end, text)){
            return false;
        }
        Object[] spans=
                text.getSpans(start, end, UnderlineSpan.class);
        if(spans!=null&&spans.length>0){
            for(Object span:spans){
                int tmpStart=text.getSpanStart(span);
                int tmpEnd=text.getSpanEnd(span);
                int flag=text.getSpanFlags(span);
                text.removeSpan(span);
                if(start>tmpStart){
                    text.setSpan(new UnderlineSpan(), tmpStart, start, flag);
                }
                if(tmpEnd>end){
                    text.setSpan(new UnderlineSpan(), end, tmpEnd, flag);
                }
            }
        }
        if(isTextUnderline()){
            text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return true;
    }
    
    
    /**
     * The current-style setters and getters below only store values; applyStyleAt overwrites
     * color, size, typeface and underline each time the caret settles.
     */
    public void setColor(int color){
        this.color=color;
    }
    
    public int getColor(){
        return color;
    }
    
    public void setTextBackgroundColor(int color){
        this.textBackgroundColor=color;
    }
    
    public int getTextBackgroundColor(){
        return textBackgroundColor;
    }
    
    public void setCurrentTextSize(int textSize){
        this.currentTextSize=textSize;
    }
    
    public int getCurrentTextSize(){
        return currentTextSize;
    }
    
    public void setCurrentTypeface(int currentTypeface){
        this.currentTypeface=currentTypeface;
    }
    
    public int getCurrentTypeface(){
        return currentTypeface;
    }
    
    public void setTextUnderline(boolean textUnderline){
        this.textUnderline=textUnderline;
    }
    
    public boolean isTextUnderline(){
        return textUnderline;
    }

    public interface SelectionListener {
        public void onSelectionChanged(int index);
    }
    
    /**
     * True only while a paste is being inserted and before saveOldStyle has cleared the mark,
     * which lets text watchers tell pasted text apart from typing.
     */
    public boolean isPasteMarked(){
        return pasting&&pasteMarked;
    }
    
    /**
     * Compares with the copy from the last saveOldStyle; for example, choosing a new color after
     * the caret settles makes this true until the next settled caret move.
     */
    public boolean hasColorChanged(){
        return color!=oldTextColor;
    }
    
    public boolean hasBackgroundChanged(){
        return textBackgroundColor!=oldTextBackgroundColor;
    }
    
    public boolean hasSizeChanged(){
        return currentTextSize!=oldTextSize;
    }
    
    public boolean hasTypefaceChanged(){
        return currentTypeface!=oldTypeface;
    }
    
    public boolean hasUnderlineChanged(){
        return textUnderline!=oldTextUnderline;
    }
    
    public int getOldTypeface(){
        return oldTypeface;
    }
    
    public int getOldTextSize(){
        return oldTextSize;
    }
    
    public int getOldTextColor(){
        return oldTextColor;
    }
    
    public int getOldTextBackgroundColor(){
        return oldTextBackgroundColor;
    }
    
    public FihBulletSpan.BulletShape getOldSymbolType(){
        return oldSymbolType;
    }
    
    /**
     * Copies the current style into the old fields and resets the three one-shot flags. Only this
     * method updates oldSymbolType.
     */
    public void saveOldStyle(){
        oldTextColor=color;
        oldTextBackgroundColor=textBackgroundColor;
        oldTextSize=currentTextSize;
        oldTypeface=currentTypeface;
        oldTextUnderline=textUnderline;
        ignorStatus=false;
        pasteMarked=false;
        handWriting=false;
        oldSymbolType=currentSymbol;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public boolean onTextContextMenuItem(int id){
        // pasting is set before super runs, so listeners called while the pasted text is inserted
        // see isPasteMarked as true; it is cleared right after that call returns.
        switch(id){
            case android.R.id.paste:
                pasting=true;
                pasteMarked=true;
                break;
        }
        boolean ret=super.onTextContextMenuItem(id);
        pasting=false;
        return ret;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void setTextSize(int unit, float size){
        // Only PX (truncated to int) and DIP update currentTextSize. Any other unit leaves it
        // unchanged before super.setTextSize is called.
        switch(unit){
            case TypedValue.COMPLEX_UNIT_PX:
                currentTextSize=(int)size;
                break;
            case TypedValue.COMPLEX_UNIT_DIP:
                currentTextSize =CommonUtils.dpToPx(getContext(), size);
                break;
        }
        // super still gets the original unit and size, so the shown text size follows every unit
        // even when currentTextSize does not.
        super.setTextSize(unit, size);
    }
    
    // TextView.setText(CharSequence) is final and passes through here.
    @Override
    public void setText(CharSequence text, BufferType type){
        // Sets the flag before super replaces the text, so watchers called during the replacement
        // can see it; null or empty text leaves the flag as it was.
        if(text!=null&&text.length()>0){
            ignorStatus=true;
        }
        super.setText(text, type);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onSelectionChanged(int start, int end) {
        // Only a collapsed selection (a caret) schedules a style lookup. A caret at 0 would
        // otherwise match previousSelectionStart, so it is let through when the pending caret was
        // elsewhere, e.g. after deleting the first character.
        if((start==end)&&(start!=previousSelectionStart||(start==0&&end==0&&previousSelectionStart==0&&pendingSelectionStart!=0))){
            // Stored before scheduling so that applyStyleAt can drop a message whose caret is no
            // longer the latest one.
            pendingSelectionStart=start;
            scheduleSelectionMessage(pendingSelectionStart);
        }
    }
    
    /**
     * Drops any pending lookup before posting a new one, so only the last of several quick caret
     * moves reaches applyStyleAt after messageDelay.
     */
    private void scheduleSelectionMessage(int index){
        handler.removeMessages(1);
        Message msg=new Message();
        msg.arg1=index;
        msg.what=1;
        handler.sendMessageDelayed(msg, messageDelay);
    }
    
    /**
     * Reads the style of the character before the caret, or of the character at 0 when index is 0;
     * caret 5 looks at spans over [4,5). A HandWriteSpan there wins and sets typeface, underline,
     * size and color, but leaves the background as it was. Otherwise each style field comes from
     * its own span type, with a default when none is found.
     */
    private void applyStyleAt(int index){
        // A message older than the latest caret move is ignored, so a stale index never changes
        // the current style.
        if (index == pendingSelectionStart){
            int tmpIndex=index;
            if(tmpIndex>0){
                tmpIndex=tmpIndex-1;
            }
            // If it is a hand-writing text,then using handwritespan
            Object[] spans=getEditableText().getSpans(tmpIndex,
                    tmpIndex+1, HandWriteSpan.class);
            if(spans!=null&&spans.length>0){
                currentTypeface=((HandWriteSpan)spans[0]).getStyleFlags();// typefaceStyle
                textUnderline=((HandWriteSpan)spans[0]).isUnderline();
                currentTextSize=((HandWriteSpan)spans[0]).getSize();
                color=((HandWriteSpan)spans[0]).getColor();
            }else{
            // If it is a normal text
                // TypeFaceStyle
                spans=getEditableText().getSpans(tmpIndex,
                        tmpIndex+1, StyleSpan.class);
                if(spans!=null&&spans.length>0){
                    // When several StyleSpans cover the character, the last one returned sets the
                    // typeface.
                    for(Object span:spans){
                        currentTypeface=((StyleSpan)span).getStyle();// typefaceStyle
                    }
                }else{
                    currentTypeface=0;
                }
                
                // UnderLine
                spans=getEditableText().getSpans(tmpIndex,
                        tmpIndex+1, UnderlineSpan.class);
                if(spans!=null&&spans.length>0){
                    textUnderline=true;
                }else{
                    textUnderline=false;
                }
                
                // TextSize
                spans=getEditableText().getSpans(tmpIndex,
                        tmpIndex+1, AbsoluteSizeSpan.class);
                if(spans!=null&&spans.length>0){
                    currentTextSize=((AbsoluteSizeSpan)spans[0]).getSize();
                }else{
                    // With no size span the default 20 dp is used, converted to pixels, to match
                    // the value set in initView.
                    currentTextSize =CommonUtils.dpToPx(getContext(), defaultTextSize);
                }
                
                // Color
                spans=getEditableText().getSpans(tmpIndex,
                        tmpIndex+1, ForegroundColorSpan.class);
                if(spans!=null&&spans.length>0){
                    color=((ForegroundColorSpan)spans[0]).getForegroundColor();// color
                }else{
                    color=Color.BLACK;
                }
                // BackgroundColor
                spans=getEditableText().getSpans(tmpIndex,
                        tmpIndex+1, BackgroundColorSpan.class);
                if(spans!=null&&spans.length>0){
                    textBackgroundColor=((BackgroundColorSpan)spans[0]).getBackgroundColor();// color
                }else{
                    textBackgroundColor=0;
                }
            }
            
            // Listeners run before saveOldStyle, so inside them the has*Changed methods compare
            // the new caret style with the one from the previous caret.
            notifySelectionChanged(index);
            // Remember the current style as the old style
            saveOldStyle();
        }    
        
    }
    
    public boolean isIgnorStatus(){
        return ignorStatus;
    }
    
    public void setIgnorStatus(boolean ignor){
        ignorStatus=ignor;
    }
    
    public void setCurrentSymbol(BulletShape shape){
        currentSymbol=shape;
    }
    
    /**
     * Turning hand-writing on also sets previousHandWrite; turning it off leaves that flag, which
     * resetHandWriteState then uses.
     */
    public void setHandWriteStatus(boolean writing){
        handWriting=writing;
        if(handWriting) {
            setPreviousHandWrite(true);
        }
    }
    
    public boolean isHandWriting(){
        return handWriting;
    }
    
    /**
     * Casts the text to Spannable and removes every bullet span over the whole text, starting from
     * the last one found; null text is skipped.
     */
    public void clearBulletSpans() {
        CharSequence txt = getText();
        if(txt != null) {
            Spannable text = (Spannable)txt;
            FihBulletSpan[] obj = text.getSpans(0, text.length(), FihBulletSpan.class);
            int i = obj.length-1;
            for(; i >= 0; i--) {
                text.removeSpan(obj[i]);
            }
        }
    }
    
    /**
     * Same as clearBulletSpans, but for AlignmentSpan.Standard.
     */
    public void clearAlignmentSpans() {
        CharSequence txt = getText();
        if(txt != null) {
            Spannable text = (Spannable)txt;
            AlignmentSpan.Standard[] obj = text.getSpans(0, text.length(), AlignmentSpan.Standard.class);
            int i = obj.length-1;
            for(; i >= 0; i--) {
                text.removeSpan(obj[i]);
            }
        }
    }
    
    /**
     * Same as clearBulletSpans, but for URLSpan, so links stay as plain text.
     */
    public void clearUrlSpans() {
        CharSequence txt = getText();
        if(txt != null) {
            Spannable text = (Spannable)txt;
            URLSpan[] obj = text.getSpans(0, text.length(), URLSpan.class);
            int i = obj.length-1;
            for(; i >= 0; i--) {
                text.removeSpan(obj[i]);
            }
        }
    }
    
    private void setPreviousHandWrite(boolean isHandWrite) {
        previousHandWrite = isHandWrite;
    }
    
    /**
     * Sets the old style back to its starting values but leaves oldSymbolType unchanged.
     */
    private void resetOldStyleValues() {
        oldTextColor=Color.BLACK;
        oldTextBackgroundColor=0;
        oldTextSize=0;
        oldTypeface=0;
        oldTextUnderline=false;
    }
    
    /**
     * Returns true once when hand-writing has been turned off after being on. It then resets the
     * old style to its starting values, so the has*Changed checks compare against those values;
     * for example, oldTextSize 0 makes hasSizeChanged true.
     */
    public boolean resetHandWriteState() {
        boolean changed = false;
        if ((!handWriting) && previousHandWrite){
            resetOldStyleValues();
            setPreviousHandWrite(false); 
            changed = true;
        }
        return changed;
    }
}
