/*
 * Holds the character properties of an ODF text-properties node (font style, weight, size, color,
 * underline, background and handwriting path size) and turns them into Android spans.
 * parseAttributes fills the fields from the XML attributes. getSpans, getCheckBoxSpans and
 * getHandwritingSpans read those fields to build span lists for SpanProvider. The setters change a
 * field together with its DOM attribute, so the two stay in step.
 */
package com.melrolia.odf.style;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.melrolia.note.NotesApplication;
import com.melrolia.note.view.text.style.CheckBoxClickableSpan;
import com.melrolia.note.view.text.style.CheckBoxImageSpan;
import com.melrolia.note.view.text.style.HandWriteSpan;
import com.melrolia.odf.parse.OdfDocument;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TextPropertiesElement extends OdfElement implements SpanProvider {
	public enum FontStyle {
		NORMAL("normal"), ITALIC("italic"), OBLIQUE("oblique");

		private String value;

		FontStyle(String value) {
			this.value = value;
		}

		/**
		 * Returns null for any string that matches no constant, null included, so an unrecognized
		 * fo:font-style leaves fontStyle null.
		 */
		public static FontStyle fromValue(String value) {
			for (FontStyle style : FontStyle.values()) {
				if (style.value.equals(value))
					return style;
			}

			return null;
		}
	}

	public enum FontWeight {
		/**
		 * Numeric weights parse, but only BOLD counts as bold in this class. fo:font-weight="700"
		 * gives W700, which getSpans maps to Typeface.NORMAL.
		 */
		NORMAL("normal"), BOLD("bold"), W100("100"), W200("200"), W300("300"), W400("400"), W500(
				"500"), W600("600"), W700("700"), W800("800"), W900("900");
		private String value;

		FontWeight(String value) {
			this.value = value;
		}

		public static FontWeight fromValue(String value) {
			for (FontWeight weight : FontWeight.values()) {
				if (weight.value.equals(value))
					return weight;
			}
			return null;
		}
	}

	public enum UnderlineStyle {
		NONE("none"), SOLID("solid"), DOTTED("dotted"), DASH("dash"), LONG_DASH(
				"long-dash"), DOT_DASH("dot-dash"), DOT_DOT_DASH("dot-dot-dash"), WAVE(
				"wave");

		private String value;

		UnderlineStyle(String value) {
			this.value = value;
		}

		/**
		 * An unrecognized underline value gives null, which getSpans and getHandwritingSpans treat
		 * as no underline.
		 */
		public static UnderlineStyle fromValue(String value) {
			for (UnderlineStyle style : UnderlineStyle.values()) {
				if (style.value.equals(value))
					return style;
			}
			return null;
		}
	}


	private FontStyle fontStyle;
	private FontWeight fontWeight;
	/**
	 * Font size in points, kept as text without its unit, e.g. "12" from "12pt".
	 */
	private String fontSize;

	private String color;
	private UnderlineStyle underlineStyle;
	private String backgroundColor;
	/**
	 * Handwriting canvas size. Both must be nonzero for getHandwritingSpans to build a span, and
	 * both stay zero until an attribute or a setter sets them.
	 */
	private int scrawlPathWidth;
	private int scrawlPathHeight;

	public TextPropertiesElement(Node node, OdfDocument doc) {
		super(node, doc);
	}

	@Override
	protected void parseAttributes(Node node) {
		super.parseAttributes(node);
		NamedNodeMap attrs = node.getAttributes();
		Node item;
		for (int i = 0; i < attrs.getLength(); i++) {
			item = attrs.item(i);
			String name = item.getNodeName();
			if (name.equals("fo:font-style")) {
				fontStyle = FontStyle.fromValue(item.getNodeValue());

			} else if (name.equals("fo:color")) {
				color = item.getNodeValue();
			} else if (name.equals("fo:font-weight")) {
				fontWeight = FontWeight.fromValue(item.getNodeValue());
			} else if (name.equals("style:text-underline-style")) {
				underlineStyle = UnderlineStyle.fromValue(item.getNodeValue());
			} else if (name.equals("fo:font-size")) {
				// A value shorter than two characters throws StringIndexOutOfBoundsException here.
				fontSize = item.getNodeValue().substring(0,
						item.getNodeValue().length() - 2); // We remove the last
															// two chars, which
															// lies for "pt".
			} else if (name.equals("fih:text-background-color")) {
				backgroundColor = item.getNodeValue();
			} else if (name.equals("fih:scrawl-path-width")) {
				// Integer.valueOf throws NumberFormatException on text that is not an integer.
				scrawlPathWidth = Integer.valueOf(item.getNodeValue());
			} else if (name.equals("fih:scrawl-path-height")) {
				scrawlPathHeight = Integer.valueOf(item.getNodeValue());
			}
		}
	}

	@Override
	public ArrayList<Object> getSpans() {
		// Builds new span objects on every call and returns null, not an empty list, when no
		// property is set.
		ArrayList<Object> spans = new ArrayList<Object>();
		if (fontSize != null) {
			// The size is multiplied by the document scale and truncated. 12 pt at scale 1.5 gives
			// 18, and 10.5 at 1.5 gives 15.75, cast to 15.
			float sp = Float.valueOf(fontSize)
					* getContext().getScale();
			spans.add(new AbsoluteSizeSpan((int) sp));
		}
		// Bold and italic combine into one StyleSpan. OBLIQUE and numeric weights fall through to
		// NORMAL, which still adds a StyleSpan.
		if (fontStyle != null || fontWeight != null) {
			StyleSpan span = null;
			if (fontStyle == FontStyle.ITALIC
					&& fontWeight == FontWeight.BOLD) {
				span = new StyleSpan(Typeface.BOLD_ITALIC);
			} else if (fontStyle == FontStyle.ITALIC) {
				span = new StyleSpan(Typeface.ITALIC);
			} else if (fontWeight == FontWeight.BOLD) {
				span = new StyleSpan(Typeface.BOLD);
			} else {
				span = new StyleSpan(Typeface.NORMAL);
			}
			if (span != null)
				spans.add(span);
		}
		// Every parsed underline style other than "none" maps to the same plain UnderlineSpan.
		if (underlineStyle != null && underlineStyle != UnderlineStyle.NONE) {
			spans.add(new UnderlineSpan());
		}
		if (color != null) {
			// Color.parseColor throws IllegalArgumentException on a color string it cannot parse.
			spans.add(new ForegroundColorSpan(Color.parseColor(color)));
		}

		if (backgroundColor != null) {
			spans.add(new BackgroundColorSpan(Color.parseColor(backgroundColor)));
		}
		return spans.size() == 0 ? null : spans;
	}

	public void setColor(int color) {
		if (color != 0) {
			// Zero leaves the color unchanged. The alpha byte is dropped: 0xFF112233 gives
			// "#112233".
			this.color = String.format("#%06x", color & 0xFFFFFF);
			Attr colorAttr = getOrCreateAttribute("fo:color");
			colorAttr.setNodeValue(this.color);
		}
	}

	public void setFontSize(float size) {
		// Float.toString turns 12f into "12.0", so the attribute becomes "12.0pt", and
		// parseAttributes strips the pt off again.
		this.fontSize = Float.toString(size);
		Attr fontSizeAttr = getOrCreateAttribute("fo:font-size");
		fontSizeAttr.setNodeValue((this.fontSize) + "pt");
	}

	/**
	 * Maps a Typeface style constant to weight and style. Any other value keeps the current fields
	 * and writes them back as they are, so they must already be set.
	 */
	public void setBoldItalic(int flag) {
		if (flag == Typeface.BOLD_ITALIC) {
			fontWeight = FontWeight.BOLD;
			fontStyle = FontStyle.ITALIC;
		} else if (flag == Typeface.BOLD) {
			fontWeight = FontWeight.BOLD;
			fontStyle = FontStyle.NORMAL;
		} else if (flag == Typeface.ITALIC) {
			fontWeight = FontWeight.NORMAL;
			fontStyle = FontStyle.ITALIC;
		} else if (flag == Typeface.NORMAL) {
			fontWeight = FontWeight.NORMAL;
			fontStyle = FontStyle.NORMAL;
		}
		Attr fontWeightAttr = getOrCreateAttribute("fo:font-weight");
		fontWeightAttr.setNodeValue(fontWeight.value);

		Attr fontStyleAttr = getOrCreateAttribute("fo:font-style");
		fontStyleAttr.setNodeValue(fontStyle.value);
	}

	public void setItalicAndBold(boolean italic, boolean bold) {
		// Unlike setBoldItalic, this resets both fields to NORMAL first, so every call writes a
		// defined pair.
		fontStyle = FontStyle.NORMAL;
		fontWeight = FontWeight.NORMAL;
		if (italic)
			fontStyle = FontStyle.ITALIC;
		if (bold)
			fontWeight = FontWeight.BOLD;
		Attr fontWeightAttr = getOrCreateAttribute("fo:font-weight");
		fontWeightAttr.setNodeValue(fontWeight.value);

		Attr fontStyleAttr = getOrCreateAttribute("fo:font-style");
		fontStyleAttr.setNodeValue(fontStyle.value);
	}

	public void setUnderline() {
		// Every underline written here is solid, and getSpans treats any kind other than none the
		// same way.
		underlineStyle = UnderlineStyle.SOLID;
		Attr underlineAttr = getOrCreateAttribute("style:text-underline-style");
		underlineAttr.setNodeValue(underlineStyle.value);
	}

	public void setBackgroundColor(int color) {
		if (color != 0) {
			// Same encoding as setColor: zero is ignored and the alpha byte is dropped.
			this.backgroundColor = String.format("#%06x", color & 0xFFFFFF);
			Attr backgroundAttr = getOrCreateAttribute("fih:text-background-color");
			backgroundAttr.setNodeValue(this.backgroundColor);
		}
	}

	public void setScrawlPathWidth(int width) {
		this.scrawlPathWidth = width;
		Attr widthAttr = getOrCreateAttribute("fih:scrawl-path-width");
		widthAttr.setNodeValue(Integer.toString(this.scrawlPathWidth));
	}

	public void setScrawlPathHeight(int height) {
		this.scrawlPathHeight = height;
		Attr heightAttr = getOrCreateAttribute("fih:scrawl-path-height");
		heightAttr.setNodeValue(Integer.toString(this.scrawlPathHeight));
	}

	@Override
	public ArrayList<Object> getCheckBoxSpans(String text) {
		
		// Always returns a clickable text span followed by an image span, so the list is never
		// empty and null is never returned. The state is the second @-separated part: "a@true"
		// builds a checked image span. "a@false" or anything else leaves it unchecked, and
		// anything else also logs an error. Null or empty text keeps the default image span
		// without calling setChecked.
		ArrayList<Object> spans = new ArrayList<Object>();
		CheckBoxClickableSpan textspan = new CheckBoxClickableSpan(NotesApplication.getInstance());
		CheckBoxImageSpan imagespan = new CheckBoxImageSpan(NotesApplication.getInstance());
		
		if (!TextUtils.isEmpty(text)) {
			String[] strs = text.split("@");
			String checkBoxState = strs.length > 1 ? strs[1] : null;
			boolean isChecked = false;
			
			if ("true".equals(checkBoxState)) {
				imagespan = new CheckBoxImageSpan(NotesApplication.getInstance(), true);
				isChecked = true;
			} else if ("false".equals(checkBoxState)) {
				isChecked = false;
			} else {
				Log.e("Style__text", "Invalid TODO value.");
			}
			imagespan.setChecked(isChecked);
		}
		spans.add(textspan);
		spans.add(imagespan);

		return spans.size() == 0 ? null : spans;
	}
	

	@Override
	public ArrayList<Object> getHandwritingSpans(String text) {
		// Returns null unless both scrawl dimensions are nonzero. Otherwise it returns one
		// HandWriteSpan built from text, height and width, with the properties mapped onto it.
		// Italic sets emphasis, bold a thick stroke, and any underline other than none sets
		// underline. Color and background are copied.
		HandWriteSpan attributespan = null;
		ArrayList<Object> spans = new ArrayList<Object>();
		if (this.scrawlPathHeight != 0 && scrawlPathWidth != 0) {
			attributespan = new HandWriteSpan(text,
				this.scrawlPathHeight, this.scrawlPathWidth);
		}
		if (attributespan == null) {
			return null;
		}

		if (fontStyle != null && fontStyle == FontStyle.ITALIC) {
			attributespan.setEmphasized(true);
		}
		if (fontWeight != null && fontWeight == FontWeight.BOLD) {
			attributespan.setThickStroke(true);
		}
		if (underlineStyle != null && underlineStyle != UnderlineStyle.NONE) {
			attributespan.setUnderline(true);
		}
		if (color != null) {
			attributespan.setColor(Color.parseColor(color));
		}
		if (backgroundColor != null) {
			attributespan.setBackground(Color.parseColor(backgroundColor));
		}
		if (fontSize != null) {
			float scaledDensity = getContext().getScale();
			// The pixel size is worked out as in getSpans: points times the document scale,
			// truncated to int.
			float px = Float.valueOf(fontSize) * scaledDensity;
			int pixlSize = (int) px;
			attributespan.setSize(pixlSize);
			Log.d("Span", "pixlSize =" + pixlSize);
		}
		spans.add(attributespan);

		return spans.size() == 0 ? null : spans;
	}

}
