/*
 * Holds the character formatting of an ODF style:text-properties element and turns it into Android
 * text spans. parseAttribute reads fo:, style: and fih: attributes from the DOM node into fields.
 * getSpans and getPathSpans then build spans from those fields, and both scale point sizes by the
 * owning document's getPtToPixl factor. Each setter updates its field and writes the matching
 * value back through the attribute node from getAttrNodeByName, so the field and the DOM attribute
 * change together. The three nested enums convert between attribute text and constants through
 * their mValue strings.
 */
package com.melrolia.odf.data;

import android.graphics.Color;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.melrolia.note.view.text.style.ScrawlPathSpan;
import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Style__text_properties extends OdfElement implements Style__spannable{

	/**
	 * Passed to Color.parseColor whenever spans or getTextColor need it; null means no color is
	 * set.
	 */
	private String mFo__color;
	/**
	 * Font size number with its two-character unit removed, e.g. "12" from "12pt"; null when
	 * unset.
	 */
	private String mFo__font_size;
	private FontStyle mFo__font_style;
	private FontWeight mFo__font_weight;
	private LineStyle mStyle__text_underline_style;
	private String mFih__text_background_color;
	
	/**
	 * Scrawl path dimensions, where 0 means not set; getPathSpans builds nothing unless both are
	 * non-zero.
	 */
	private int mFih__scrawl_path_width;
	private int mFih__scrawl_path_height;
	
	private static final String DEMO_LOG = "demotest";
	private static final String FO_FONT_STYLE = "fo:font-style";
	private static final String FO_COLOR = "fo:color";
	private static final String FO_FONT_WEIGHT = "fo:font-weight";
	private static final String STYLE_TEXT_UNDERLINE_STYLE = "style:text-underline-style";
	private static final String FO_FONT_SIZE = "fo:font-size";
	private static final String FIH_TEXT_BACKGROUND_COLOR = "fih:text-background-color";	
	private static final String FIH_SCRAWL_PATH_WIDTH = "fih:scrawl-path-width";
	private static final String FIH_SCRAWL_PATH_HEIGHT = "fih:scrawl-path-height";
	
	public Style__text_properties(Node node, OdfDoc parentDoc) {
		super(node, parentDoc);
		
	}

	public Style__text_properties(Node node, OdfDoc parentDoc, String name) {
		super(node, parentDoc, name);
		
	}

	
	@Override
	protected void parseAttribute(Node node) {
		super.parseAttribute(node);
		NamedNodeMap attrsMap = node.getAttributes();
		for(int i = 0; i<attrsMap.getLength();i++){
			
			Node attr = attrsMap.item(i);
			String attrName =  attr.getNodeName();
			if(attrName.equals(FO_FONT_STYLE)){
				mFo__font_style = FontStyle.getStyle(attr.getNodeValue());
				Log.d(DEMO_LOG, "Style__text_properties  mFo__font_style = " + attr.getNodeValue());
			}else if(attrName.equals(FO_COLOR)){
				mFo__color = attr.getNodeValue();
				Log.d(DEMO_LOG, "Style__text_properties  mFo__color = " + mFo__color );
			}else if(attrName.equals(FO_FONT_WEIGHT)){
				mFo__font_weight = FontWeight.getWeight(attr.getNodeValue());
				Log.d(DEMO_LOG, "Style__text_properties  mFo__font_weight = " + attr.getNodeValue());
			}else if(attrName.equals(STYLE_TEXT_UNDERLINE_STYLE)){
				mStyle__text_underline_style = LineStyle.getStyle(attr.getNodeValue());
				Log.d(DEMO_LOG, "Style__text_properties  mStyle__text_underline_style = " + attr.getNodeValue());
			}else if(attrName.equals(FO_FONT_SIZE)){
				// Drops the last two characters, which assumes a two-letter unit: "12pt" becomes
				// "12", and getSpans later reads that with Float.valueOf.
				mFo__font_size = attr.getNodeValue().substring(0,attr.getNodeValue().length()-2);
				Log.d(DEMO_LOG, "Style__text_properties  mFo__font_size = " + attr.getNodeValue());
			}else if(attrName.equals(FIH_TEXT_BACKGROUND_COLOR)){
				mFih__text_background_color = attr.getNodeValue();
				Log.d(DEMO_LOG, "Style__text_properties  mFih__text_background_color = " + attr.getNodeValue());
			}else if(attrName.equals(FIH_SCRAWL_PATH_WIDTH)){
				// Integer.valueOf throws NumberFormatException for a value such as "12.5", so both
				// scrawl attributes must be whole numbers.
				mFih__scrawl_path_width = Integer.valueOf(attr.getNodeValue());				
				Log.d(DEMO_LOG, "Style__text_properties  mFih__scrawl_path_width = " + attr.getNodeValue());
			}else if(attrName.equals(FIH_SCRAWL_PATH_HEIGHT)){
				mFih__scrawl_path_height = Integer.valueOf(attr.getNodeValue());
				Log.d(DEMO_LOG, "Style__text_properties  mFih__scrawl_path_height = " + attr.getNodeValue());
			}
		}
	}

	@Override
	public ArrayList<Object> getSpans(){
		ArrayList<Object> spans = new ArrayList<Object>();
		if(mFo__font_size != null){
			
			Float ptsize = Float.valueOf(mFo__font_size);
			// Example: "12" with a getPtToPixl factor of 2.0 gives 24.0, which the cast makes 24
			// pixels; any fraction is truncated.
			float pixlSize = ptsize * this.getOwnerDoc().getPtToPixl();
			AbsoluteSizeSpan span = new AbsoluteSizeSpan((int)pixlSize);
			spans.add(span);
		}
		// Only the exact constants BOLD and ITALIC count. Weight "700" parses to W700 and style
		// "oblique" to OBLIQUE, so either one on its own still yields a NORMAL StyleSpan.
		if(mFo__font_style != null || mFo__font_weight != null){
			StyleSpan span = null;
			if(mFo__font_style == FontStyle.ITALIC && mFo__font_weight == FontWeight.BOLD){
				span = new StyleSpan(android.graphics.Typeface.BOLD_ITALIC);
			}else if(mFo__font_style == FontStyle.ITALIC){
				span = new StyleSpan(android.graphics.Typeface.ITALIC);
			}else if(mFo__font_weight == FontWeight.BOLD){
				span = new StyleSpan(android.graphics.Typeface.BOLD);	
			}else{
				span = new StyleSpan(android.graphics.Typeface.NORMAL);
			}
			if(span != null){
				spans.add(span);
			}
		}
		// The line style kind is not carried over. Any parsed value but "none" gives a plain UnderlineSpan.
		if(mStyle__text_underline_style != null && mStyle__text_underline_style != LineStyle.NONE){
			UnderlineSpan span = new UnderlineSpan();
			spans.add(span);
		}
		if(mFo__color != null){
			ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(mFo__color));
			spans.add(span);
		}
		if(mFih__text_background_color != null){
			BackgroundColorSpan span = new BackgroundColorSpan(Color.parseColor(mFih__text_background_color));
			spans.add(span);
		}
		
		
		// Null, not an empty list, signals that no property is set.
		if(spans.size() == 0)
			spans = null;
	
		return spans;
	}
	
	public void setTextColor(int rgba){//set text color 
		// Color.TRANSPARENT (0) is skipped, so both the field and the attribute keep their old
		// value.
		if(rgba != Color.TRANSPARENT){
			
			// Alpha is masked off before formatting: 0xFF336699 becomes "#336699", and 0x80336699
			// gives the same string.
			mFo__color = String.format("#%06x", rgba & 0xFFFFFF);
			
			// Writes through the attribute node so the DOM matches the field just set.
			Attr attr =  (Attr) getAttrNodeByName(FO_COLOR);
	        attr.setNodeValue(mFo__color);
		}
	}
	
	public int getTextColor(){//get text color 
		// Black is returned when no color is stored.
		int color = Color.BLACK;
		if(mFo__color != null){
			 color =  Color.parseColor(mFo__color);
		}
	       
		return color;
	}
	
	public void setTextSize(float size){//set text size
		// Float.toString gives e.g. "12.0", so the attribute becomes "12.0pt". Parsing that again
		// strips it back to "12.0".
		mFo__font_size = Float.toString(size);
		
		Attr attr =  (Attr) getAttrNodeByName(FO_FONT_SIZE);
        attr.setNodeValue(mFo__font_size+"pt");
	}
	
	/**
	 * Returns pixels, not points: the stored point size times getPtToPixl, truncated, or 0 when no
	 * size is stored.
	 */
	public int getTextSize(){//get text size
		int piexlSize = 0;
		if(mFo__font_size != null){
			Float ptsize = Float.valueOf(mFo__font_size);
			piexlSize =  (int)(ptsize * this.getOwnerDoc().getPtToPixl());
		}
		return piexlSize;
	}
	
	/**
	 * Maps a Typeface constant to a weight and style pair. Any other value leaves both fields as
	 * they were, and those current values are still written back.
	 */
	public void setTextStyle(int style){//set text style
		if(android.graphics.Typeface.BOLD_ITALIC == style){
			mFo__font_weight = FontWeight.BOLD;
			mFo__font_style = FontStyle.ITALIC;
		}else if(android.graphics.Typeface.BOLD == style){
			mFo__font_weight = FontWeight.BOLD;
			mFo__font_style = FontStyle.NORMAL;
		}else if(android.graphics.Typeface.ITALIC == style){
			mFo__font_weight = FontWeight.NORMAL;
			mFo__font_style = FontStyle.ITALIC;
		}else if(android.graphics.Typeface.NORMAL == style){
			mFo__font_weight = FontWeight.NORMAL;
			mFo__font_style = FontStyle.NORMAL;
		}
	    
		Attr attr =  (Attr) getAttrNodeByName(FO_FONT_WEIGHT);
        attr.setNodeValue(mFo__font_weight.mValue);
		
        attr =  (Attr) getAttrNodeByName(FO_FONT_STYLE);
        attr.setNodeValue(mFo__font_style.mValue);
        
	}
	
	/**
	 * Resets both properties to NORMAL first, so each flag alone decides its half. For example
	 * (true, false) writes weight "normal" and style "italic".
	 */
	public void setTextStyle(boolean bItalic, boolean bBold){//set text style
		mFo__font_style = FontStyle.NORMAL;
		mFo__font_weight = FontWeight.NORMAL;
		
		if(bItalic){
			mFo__font_style = FontStyle.ITALIC;
		}
		
		if(bBold){
			mFo__font_weight = FontWeight.BOLD;
		}
		
	    
		Attr attr =  (Attr) getAttrNodeByName(FO_FONT_WEIGHT);
        attr.setNodeValue(mFo__font_weight.mValue);
		
        attr =  (Attr) getAttrNodeByName(FO_FONT_STYLE);
        attr.setNodeValue(mFo__font_style.mValue);
        
	}
	
	/**
	 * Makes the same choice as getSpans: NORMAL unless the style is ITALIC or the weight is BOLD,
	 * so W700 or OBLIQUE read back as NORMAL.
	 */
	public int getTextStyle(){
		int style = android.graphics.Typeface.NORMAL;
		if(mFo__font_style != null || mFo__font_weight != null){
		
			if(mFo__font_style == FontStyle.ITALIC && mFo__font_weight == FontWeight.BOLD){
				style = android.graphics.Typeface.BOLD_ITALIC;
			}else if(mFo__font_style == FontStyle.ITALIC){
				style = android.graphics.Typeface.ITALIC;
			}else if(mFo__font_weight == FontWeight.BOLD){
				style = android.graphics.Typeface.BOLD;	
			}
			
		}
			
		return style;
	}
	
	/**
	 * Always writes the solid line style.
	 */
	public void setTextUnderLine(){
		mStyle__text_underline_style =  LineStyle.SOLID;
		
		Attr    stylUnderLine		 =  (Attr) getAttrNodeByName(STYLE_TEXT_UNDERLINE_STYLE);
		stylUnderLine.setNodeValue(mStyle__text_underline_style.mValue);
	}
	
	public boolean getTextUnderLine(){ 
	    // True as soon as any recognized underline value is held, NONE included. getSpans, by
	    // contrast, skips NONE.
	    return mStyle__text_underline_style != null ;
	}
	
	public void setTextBackgroundColor(int rgba){//set text background color 
		// Same rule as setTextColor: transparent is ignored and alpha is dropped before the value
		// is written.
		if(rgba != Color.TRANSPARENT){
			mFih__text_background_color = String.format("#%06x", rgba & 0xFFFFFF);
			
			Attr attr =  (Attr) getAttrNodeByName(FIH_TEXT_BACKGROUND_COLOR);
	        attr.setNodeValue(mFih__text_background_color);
		}
	}
	
	public int getTextBackgroundColor(){//get text background color 
		// Black is also the default here when no background color is stored.
		int color = Color.BLACK;
		if(mFih__text_background_color != null){
			 color =  Color.parseColor(mFih__text_background_color);
		}
	       
		return color;
	}

	
	public void setScrawlPathWidth(int w){//set scrawl path width 
		mFih__scrawl_path_width = w;
		
		Attr attr =  (Attr) getAttrNodeByName(FIH_SCRAWL_PATH_WIDTH);
        attr.setNodeValue(Integer.toString(mFih__scrawl_path_width));
	}
	
	public int getScrawlPathWidth(){//get scrawl path width
		// The conditional returns the field unchanged, so 0 still means unset.
		return mFih__scrawl_path_width !=0 ? mFih__scrawl_path_width : 0; 
	}
	public void setScrawlPathHeight(int h){//set scrawl path height 
		mFih__scrawl_path_height = h;
		
		Attr attr =  (Attr) getAttrNodeByName(FIH_SCRAWL_PATH_HEIGHT);
        attr.setNodeValue(Integer.toString(mFih__scrawl_path_height));
	}
	
	public int getScrawlPathHeight(){//get scrawl path height
		return mFih__scrawl_path_height !=0 ? mFih__scrawl_path_height : 0; 
	}
	
	/**
	 * Values of fo:font-weight. Only BOLD is treated as bold when spans are built or the style is
	 * read back.
	 */
	public enum FontWeight{
		NORMAL("normal"),
		BOLD("bold"),
		W100("100"),
		W200("200"),
		W300("300"),
		W400("400"),
		W500("500"),
		W600("600"),
		W700("700"),
		W800("800"),
		W900("900");
		private FontWeight(String value){
			mValue = value;
		}
		private String mValue;
		/**
		 * Linear scan on mValue that returns null for unmatched text or null input.
		 */
		public static FontWeight getWeight(String valeu){
			FontWeight result = null;
			for(FontWeight w : FontWeight.values()){
				if(w.mValue.equals(valeu)){
					result = w;
					break;
				}
			}
			return result;
				
		}
	}
	
	public enum FontStyle{
		NORMAL("normal"),
		ITALIC("italic"),
		OBLIQUE("oblique");
		private FontStyle(String value){
			mValue = value;
		}
		private String mValue;
		/**
		 * Same lookup as FontWeight.getWeight: null when nothing matches.
		 */
		public static FontStyle getStyle(String valeu){
			FontStyle result = null;
			for(FontStyle w : FontStyle.values()){
				if(w.mValue.equals(valeu)){
					result = w;
					break;
				}
			}
			return result;
				
		}
	}
	
	/**
	 * Values of style:text-underline-style; mValue is the text that setTextUnderLine writes back.
	 */
	public enum LineStyle{
		NONE("none"),
		SOLID("solid"),
		DOTTED("dotted"),
		DASH("dash"),
		LONG_DASH("long-dash"),
		DOT_DASH("dot-dash"),
		DOT_DOT_DASH("dot-dot-dash"),
		WAVE("wave");
		private LineStyle(String value){
			mValue = value;
		}
		private String mValue;
		/**
		 * Null for unmatched text, which getSpans and getPathSpans treat as no underline.
		 */
		public static LineStyle getStyle(String valeu){
			LineStyle result = null;
			for(LineStyle w : LineStyle.values()){
				if(w.mValue.equals(valeu)){
					result = w;
					break;
				}
			}
			return result;
				
		}
	}

	@Override
	public ArrayList<Object> getPathSpans(String pathData) {//use for span path style
		ArrayList<Object> spans = new ArrayList<Object>();
		 ScrawlPathSpan  span =null;
		 if(mFih__scrawl_path_height != 0 && mFih__scrawl_path_width!= 0){
		   // Height is passed before width.
		   span =  new ScrawlPathSpan(pathData, mFih__scrawl_path_height, mFih__scrawl_path_width);

		   Log.d("Span", "ScrawlPathSpan  height= "+mFih__scrawl_path_height + " width ="+mFih__scrawl_path_width);
		 }else{
		   return null;
		 }
			
			if(mFo__font_style != null ){
				// Only ITALIC and BOLD switch these flags on; other styles and weights leave them
				// off.
				if(mFo__font_style == FontStyle.ITALIC ){
					span.setItalic( true);
				}
			}
			if(mFo__font_weight != null ){
				if(mFo__font_weight == FontWeight.BOLD){
					span.setBold( true);	
				}				
			}
			
			if(mStyle__text_underline_style != null && mStyle__text_underline_style != LineStyle.NONE){
				span.setUnderline(true);
			}
			if(mFo__color != null){
				span.setForegroundColor(Color.parseColor(mFo__color));
			}
			if(mFih__text_background_color != null){
				span.setBackgroundColor(Color.parseColor(mFih__text_background_color));
			}
			if(mFo__font_size != null){
				Float ptsize = Float.valueOf(mFo__font_size);
				// Same point-to-pixel scaling and truncation as getSpans.
				int pixlSize =  (int)(ptsize * this.getOwnerDoc().getPtToPixl());
				span.setTextSize(pixlSize);
				Log.d("Span", "pixlSize ="+pixlSize);
			}
			spans.add(span);
		
		
		if(spans.size() == 0)
			spans = null;
	
		return spans;
	}

}
