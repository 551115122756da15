/*
 * Holds the styled text of a Presentation__notes part and edits it in place. replace swaps a range
 * for new text while keeping known character and paragraph styles that cross the range ends. It
 * removes the spans that touch the range, computes cloned pieces for the parts outside it in
 * post-edit positions, and sets those pieces back after the delete and insert. When the part is
 * null the text is null, and reads return null or zero.
 */
package com.melrolia.note.data;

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
import com.melrolia.note.view.text.style.ScrawlPathSpan;
import com.melrolia.odf.data.Presentation__notes;

import java.util.ArrayList;

public class NoteText {
    private static final String TAG = "NoteText";
    private Presentation__notes mPNote;
    /**
     * Null when the part was null; setContent then never replaces it.
     */
    private SpannableStringBuilder mEditText;

    public NoteText(Presentation__notes pn) {
        mPNote = pn;
        mEditText = ((mPNote == null) ? null : pn.getSpannableStringBuilder());
    }

    public SpannableStringBuilder getContent() {
        return mEditText;
    }

    public SpannableStringBuilder subContent(int from, int end) {
        SpannableStringBuilder out = null;
        if (mEditText != null) {
            // subSequence of a SpannableStringBuilder returns a SpannableStringBuilder carrying
            // the spans in range, so the cast holds. A bad range is logged and the empty builder
            // is returned; null is returned when there is no text.
            out = new SpannableStringBuilder();
            try {
                out = (SpannableStringBuilder) mEditText.subSequence(from, end);
            } catch (Exception e) {
                Log.e(TAG, "subContent range error");
                e.printStackTrace();
            }
        }
        return out;
    }

    private void addSpans(SpannableStringBuilder out, SpannableStringBuilder in, int from, int to) {
        // Copies character styles and then paragraph styles.
        addSpan(out, in, from, to, CharacterStyle.class);
        addSpan(out, in, from, to, ParagraphStyle.class);
    }

    /**
     * Copies the spans of the given type found in [from, to) of in onto out,
     * clipped to that range and shifted back by from.
     */
    private void addSpan(SpannableStringBuilder out, SpannableStringBuilder in, int from, int to,
            Class<?> cls) {
        Object[] spans = in.getSpans(from, to, cls);
        if (spans != null && spans.length > 0) {
            for (Object span : spans) {
                int start = in.getSpanStart(span);
                int end = in.getSpanEnd(span);
                int flag = in.getSpanFlags(span);
                // Clips the span to the range, then shifts it so that from becomes 0; e.g. span
                // [2,9) with range [5,12) becomes [0,4).
                if (start <= from) {
                    start = from;
                }
                start -= from;
                if (end >= to) {
                    end = to;
                }
                end -= from;
                // Spans left empty after clipping, and types getNewObject does not know, are
                // skipped.
                if (start < end) {
                    Object obj = getNewObject(span);
                    if (obj != null)
                        out.setSpan(obj, start, end, flag);
                }
            }
        }
    }

    /**
     * Builds a fresh span with the same settings, since one span object can be attached to a text
     * only once; types not listed give null, and callers drop them.
     */
    private Object getNewObject(Object obj) {
        Object ret = null;
        if (obj instanceof AbsoluteSizeSpan) {
            AbsoluteSizeSpan span = (AbsoluteSizeSpan) obj;
            ret = new AbsoluteSizeSpan(span.getSize());
        } else if (obj instanceof StyleSpan) {
            StyleSpan span = (StyleSpan) obj;
            ret = new StyleSpan(span.getStyle());
        } else if (obj instanceof ForegroundColorSpan) {
            ForegroundColorSpan span = (ForegroundColorSpan) obj;
            ret = new ForegroundColorSpan(span.getForegroundColor());
        } else if (obj instanceof BackgroundColorSpan) {
            BackgroundColorSpan span = (BackgroundColorSpan) obj;
            ret = new BackgroundColorSpan(span.getBackgroundColor());
        } else if (obj instanceof UnderlineSpan) {
            ret = new UnderlineSpan();
        } else if (obj instanceof FihBulletSpan) {
            FihBulletSpan span = (FihBulletSpan) obj;
            ret = new FihBulletSpan(span.getType());
        } else if (obj instanceof AlignmentSpan.Standard) {
            AlignmentSpan.Standard span = (AlignmentSpan.Standard) obj;
            ret = new AlignmentSpan.Standard(span.getAlignment());
        } else if (obj instanceof ScrawlPathSpan) {
            ScrawlPathSpan span = (ScrawlPathSpan) obj;
            ret = new ScrawlPathSpan(span.getDocumentRaw());
        }
        return ret;
    }

    /**
     * Records a span, with its position and flags, to set back after replace changes the text.
     */
    private class SpanObj {
        Object obj;
        int start;
        int end;
        int flag;

        public SpanObj(Object obj, int start, int end, int flag) {
            this.obj = obj;
            this.start = start;
            this.end = end;
            this.flag = flag;
        }
    }

    private ArrayList<SpanObj> splitSpan(SpannableStringBuilder spannable, int from, int to,
            int len, Class<?> cls) {
        ArrayList<SpanObj> list = new ArrayList<SpanObj>();
        Object[] spans = spannable.getSpans(from, to, cls);
        if (spans != null && spans.length > 0) {
            for (Object span : spans) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                int flag = spannable.getSpanFlags(span);
                // Every span found is removed. Only its parts outside [from, to) are recreated, in
                // positions after the range has been replaced by len characters, so spans wholly
                // inside the range are lost.
                spannable.removeSpan(span);
                // need split
                if (start < from && end <= to) {
                    Object obj = getNewObject(span);
                    if (obj != null)
                        list.add(new SpanObj(obj, start, from, flag));
                } else if (start >= from && end > to) {
                    Object obj = getNewObject(span);
                    if (obj != null)
                        list.add(new SpanObj(obj, from + len, end - to + from + len, flag));
                } else if (start < from && end > to) {
                    Object obj = getNewObject(span);
                    if (obj != null)
                        list.add(new SpanObj(obj, start, from, flag));
                    Object obj2 = getNewObject(span);
                    if (obj2 != null)
                        list.add(new SpanObj(obj2, from + len, end - to + from + len, flag));
                }
            }
        }
        return list;
    }

    /**
     * remove span in the range(from, to) and move the following span to
     * modify span's length. split may be created.
     */
    private ArrayList<SpanObj> splitSpans(SpannableStringBuilder spannable, int from, int to,
            int len) {
        // Collects pieces for character styles first and then for paragraph styles.
        ArrayList<SpanObj> list = new ArrayList<SpanObj>();
        ArrayList<SpanObj> needs = splitSpan(spannable, from, to, len, CharacterStyle.class);
        if (needs != null && !needs.isEmpty()) {
            list.addAll(needs);
        }
        needs = splitSpan(spannable, from, to, len, ParagraphStyle.class);
        if (needs != null && !needs.isEmpty()) {
            list.addAll(needs);
        }
        return list;
    }

    public SpannableStringBuilder replace(int from, int to, SpannableStringBuilder replace) {
        SpannableStringBuilder ret = null;
        if (mEditText != null) {
            // Clamps both ends into the text; if the range is still reversed after clamping, the
            // text is returned unchanged.
            if (from < 0) {
                Log.w(TAG, "replace with start(" + from + ") < 0");
                from = 0;
            }
            if (to > mEditText.length()) {
                Log.w(TAG, "replace with end(" + to + ") > length(" + mEditText.length() + ")");
                to = mEditText.length();
            }
            if (from > to) {
                Log.w(TAG, "replace with start(" + from + ") >= end(" + to + ")");
                ret = mEditText;
            } else {
                // Spans are split before the delete, while their old positions are still valid;
                // replace must not be null, since its length is read here.
                ArrayList<SpanObj> list = splitSpans(mEditText, from, to, replace.length());
                // SpannableStringBuilder itself shifts the spans outside the range during delete
                // and insert; the removed ones are set back afterwards at their precomputed
                // positions.
                mEditText.delete(from, to);
                // Inserting also copies the spans carried by replace.
                mEditText.insert(from, replace, 0, replace.length());
                if (list != null && list.size() > 0) {
                    for (SpanObj spanObj : list) {
                        mEditText.setSpan(spanObj.obj, spanObj.start, spanObj.end, spanObj.flag);
                    }
                }
                ret = mEditText;
            }
        }
        return ret;
    }

    public void setContent(SpannableStringBuilder text) {
        if (mEditText != null) {
            // Replaces the text here and in the part, but only when text already exists.
            mEditText = text;
            mPNote.setSpannableStringBuilder(text);
        }
    }

    public int length() {
        return (mEditText != null ? mEditText.length() : 0);
    }

    /**
     * True even for empty text; false only when the part was null.
     */
    public boolean hasContent() {
        return (mEditText != null);
    }
}
