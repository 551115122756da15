/*
 * Holds the paragraph-level formatting of one style element. parseAttribute copies the recognised
 * fo: attributes into string fields, each setter updates both a field and the matching DOM
 * attribute, and getSpans turns alignment and bullet type into Android spans. Alignment exists in
 * two forms: the Alignment enum name used by spans, and the short word stored in the document.
 * alignmentToString and getTextAlignment convert between them. Bullet types are stored as the
 * string form of FihBulletSpan.Type and read back by stringToBulletType. Style__style builds these
 * objects both from parsed children and from spans when writing.
 */
package com.melrolia.odf.data;

import android.text.Layout.Alignment;
import android.text.style.AlignmentSpan;

import com.melrolia.note.view.text.style.FihBulletSpan;
import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class Style__paragraph_properties extends OdfElement implements Style__spannable {
	/**
	 * Qualified attribute names are matched exactly against getNodeName, so the prefix must appear
	 * as written.
	 */
	private final String FO_MARGIN_LEFT = "fo:margin-left";
	private final String FO_MARGIN_RIGHT = "fo:margin-right";
	private final String FO_MARGIN_TOP = "fo:margin-top";
	private final String FO_MARGIN_BOTTOM = "fo:margin-bottom";
	private final String FO_TEXT_INDENT = "fo:text-indent";
	private final String FO_TEXT_ALIGN = "fo:text-align";
	private final String FO_FIH_BULLET_TYPE = "fo:fih-bullet-type";

	/**
	 * Raw attribute text as found in the document, or null when the attribute was absent; no units
	 * are parsed.
	 */
	private String mMarginLeft;
	private String mMarginRight;
	private String mMarginTop;
	private String mMarginBottom;
	private String mTextIndent;
	/**
	 * Holds the short document word, such as center, not the Alignment enum name.
	 */
	private String mFo_Text_Align;
	private String mFo_Fih_Bullet_Type;
	
	private static final String DEMO_LOG = "demotest";

	public Style__paragraph_properties(Node node, OdfDoc doc) {
		super(node, doc);
	}

	public Style__paragraph_properties(Node node, OdfDoc doc, String name) {
		super(node, doc, name);

	}

	@Override
	protected void parseAttribute(Node node) {
		// Lets the base class read its attributes first; names not matched in the loop below are
		// ignored without logging.
		super.parseAttribute(node);
		
		NamedNodeMap mapNode = node.getAttributes();
		
		for (int i = 0; i < mapNode.getLength(); i++) {
			Node attr = mapNode.item(i);
			
			String name = attr.getNodeName();
			if (name.equals(FO_MARGIN_LEFT)) {
				mMarginLeft = attr.getNodeValue();
			} else if (name.equals(FO_MARGIN_RIGHT)) {
				mMarginRight = attr.getNodeValue();
			} else if (name.equals(FO_MARGIN_TOP)) {
				mMarginTop = attr.getNodeValue();
			} else if (name.equals(FO_MARGIN_BOTTOM)) {
				mMarginBottom = attr.getNodeValue();
			} else if (name.equals(FO_TEXT_INDENT)) {
				mTextIndent = attr.getNodeValue();
			} else if (name.equals(FO_TEXT_ALIGN)) {
				mFo_Text_Align = attr.getNodeValue();
			} else if(name.equals(FO_FIH_BULLET_TYPE)){
				mFo_Fih_Bullet_Type = attr.getNodeValue();
			}
		}
	}
	
	public void setMarginTop(String marginTop){
		mMarginTop = marginTop;
		// Keeps the DOM attribute in step with the field, so a later write of the document carries
		// the new value.
		Attr mAttr = getAttrNodeByName(FO_MARGIN_TOP);
		mAttr.setNodeValue(mMarginTop);
	}
	
	public void setMarginBottom(String marginBottom){
		mMarginBottom = marginBottom;
		Attr mAttr = getAttrNodeByName(FO_MARGIN_BOTTOM);
		mAttr.setNodeValue(mMarginBottom);
	}
	
	public void setMarginLeft(String marginLeft){
		mMarginLeft = marginLeft;
		Attr mAttr = getAttrNodeByName(FO_MARGIN_LEFT);
		mAttr.setNodeValue(mMarginLeft);
	}
	
	public void setMarginRight(String marginRight){
		mMarginRight = marginRight;
		Attr mAttr = getAttrNodeByName(FO_MARGIN_RIGHT);
		mAttr.setNodeValue(mMarginRight);
	}
	
	@Override
	public ArrayList<Object> getSpans() {
		ArrayList<Object> spans = new ArrayList<Object>();
		// Only alignment and bullet type become spans; margins and indent stay as stored text.
		if (mFo_Text_Align != null) {
			AlignmentSpan span = new AlignmentSpan.Standard(
					getTextAlignment(mFo_Text_Align));
			spans.add(span);
		}
				
		if (mFo_Fih_Bullet_Type != null) {
			FihBulletSpan span = new FihBulletSpan(
					stringToBulletType(mFo_Fih_Bullet_Type));
			spans.add(span);
		}
		
		// Returns null rather than an empty list when no span applies; Style__style.getSpans skips
		// null results.
		if (spans.size() == 0) {
			spans = null;
		}
		
		return spans;
	}
	
	public void setAlignment(String alignment){
		// Expects an Alignment enum name such as ALIGN_CENTER and stores the word center; any
		// other name is stored as normal.
		mFo_Text_Align = alignmentToString(alignment);
		Attr mAttr = getAttrNodeByName(FO_TEXT_ALIGN);
		mAttr.setNodeValue(mFo_Text_Align);
	}

	/**
	 * Maps the stored word back to an Alignment and falls back to ALIGN_NORMAL for unknown words,
	 * so ALIGN_CENTER round-trips as center and then ALIGN_CENTER.
	 */
	private Alignment getTextAlignment(String name) {
		Alignment alignment;
		if (name.equals("center")) {
			alignment = Alignment.ALIGN_CENTER;
		} else if (name.equals("opposite")) {
			alignment = Alignment.ALIGN_OPPOSITE;
		} else if (name.equals("normal")) {
			alignment = Alignment.ALIGN_NORMAL;
		} else if (name.equals("left")) {
			alignment = Alignment.ALIGN_LEFT;
		} else if (name.equals("right")) {
			alignment = Alignment.ALIGN_RIGHT;
		} else {
			alignment = Alignment.ALIGN_NORMAL;
		}

		return alignment;
	}
	
	private String alignmentToString(String alignment) {
		if (alignment.equals(Alignment.ALIGN_CENTER.name())) {
			alignment = "center";
		} else if (alignment.equals(Alignment.ALIGN_OPPOSITE.name())) {
			alignment = "opposite";
		} else if (alignment.equals(Alignment.ALIGN_NORMAL.name())) {
			alignment = "normal";
		} else if (alignment.equals(Alignment.ALIGN_LEFT.name())) {
			alignment = "left";
		} else if (alignment.equals(Alignment.ALIGN_RIGHT.name())) {
			alignment = "right";
		} else {
			alignment = "normal";
		}

		return alignment;
	}
	
	/**
	 * Matches the stored text against each Type's toString form, the same form setProperties
	 * writes; an unrecognised value yields FilledCircle.
	 */
	private FihBulletSpan.Type stringToBulletType(String bullet){
		FihBulletSpan.Type type;
		if(bullet.equals(FihBulletSpan.Type.FilledCircle.toString())){
			type = FihBulletSpan.Type.FilledCircle;
		} else if (bullet.equals(FihBulletSpan.Type.FilledDiamond.toString())){
			type = FihBulletSpan.Type.FilledDiamond;
		} else if (bullet.equals(FihBulletSpan.Type.FilledPentacle.toString())){
			type = FihBulletSpan.Type.FilledPentacle;
		} else if (bullet.equals(FihBulletSpan.Type.FilledSquare.toString())){
			type = FihBulletSpan.Type.FilledSquare;
		} else if (bullet.equals(FihBulletSpan.Type.FilledTriangle.toString())){
			type = FihBulletSpan.Type.FilledTriangle;
		} else if (bullet.equals(FihBulletSpan.Type.HollowCircle.toString())){
			type = FihBulletSpan.Type.HollowCircle;
		} else if (bullet.equals(FihBulletSpan.Type.HollowDiamond.toString())){
			type = FihBulletSpan.Type.HollowDiamond;
		} else if (bullet.equals(FihBulletSpan.Type.HollowPentacle.toString())){
			type = FihBulletSpan.Type.HollowPentacle;
		} else if (bullet.equals(FihBulletSpan.Type.HollowSquare.toString())){
			type = FihBulletSpan.Type.HollowSquare;
		} else if (bullet.equals(FihBulletSpan.Type.HollowTriangle.toString())){
			type = FihBulletSpan.Type.HollowTriangle;
		} else {
			type = FihBulletSpan.Type.FilledCircle;
		}
		
		return type;
	}

	@Override
	public ArrayList<Object> getPathSpans(String text) {
		return null;
	}
	
	public void setFihBulletType(String bulletType){
		// Stores the value unchanged; it is only interpreted later, when stringToBulletType reads
		// it.
		mFo_Fih_Bullet_Type = bulletType;
		Attr mAttr = getAttrNodeByName(FO_FIH_BULLET_TYPE);
		mAttr.setNodeValue(mFo_Fih_Bullet_Type);
	}
	
	public String getFihBulletType(){
		return mFo_Fih_Bullet_Type;
	}
}
