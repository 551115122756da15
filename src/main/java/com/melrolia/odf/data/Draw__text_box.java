/*
 * Keeps a text box's styled text in two forms: a list of Text__p paragraphs parsed from text:p
 * children, and a SpannableStringBuilder for display and editing. getSpannableStringBuilder builds
 * the builder from the paragraphs on first use. setObjectSpannableStringBuilder and saveNode go
 * the other way: they split the builder into paragraphs with parseSsb and replace the DOM children
 * with the new text:p nodes. Background colour, background texture, font size and font colour come
 * from melrolia attributes, and each setter writes both the field and its attribute. Colour and
 * texture are kept exclusive, each setter clearing the other.
 */
package com.melrolia.odf.data;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ParagraphStyle;

import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;
import java.util.Arrays;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Draw__text_box extends OdfElement {
	

	private static final String TEXT_P = "text:p";
	private static final String TEXTBOX_BACKGROUND_COLOR = "melrolia:textbox-color";
	private static final String TEXTBOX_BACKGROUND = "melrolia:textbox-background";
	
	private static final String TEXTBOX_FONT_SIZE = "melrolia:textbox-fontsize";
	private static final String TEXTBOX_FONT_COLOR = "melrolia:textbox-fontcolor";
	private String mTextBox_Color;
	private String mTextBox_Background;
	private String mTextBox_FontSize;
	private String mTextBox_FontColor;
	/**
	 * The display text. It stays empty until getSpannableStringBuilder fills it or a setter
	 * replaces it, and parseSsb treats it as the source of the paragraphs when saving.
	 */
	private SpannableStringBuilder mSsb = new SpannableStringBuilder();
	private ArrayList<Text__p> mContents;
	/**
	 * Set only by setSpannableStringBuilder; once true, getSpannableStringBuilder no longer
	 * rebuilds from mContents.
	 */
	private boolean mTextEdited = false;

	public Draw__text_box(Node ownerNode, OdfDoc ownerDoc) {
		super(ownerNode, ownerDoc);
	}
	
	public Draw__text_box(Node ownerNode, OdfDoc ownerDoc, String tagName) {
		super(ownerNode, ownerDoc, tagName);
	}
	
	@Override
	protected void parseAttribute(Node ownerNode) {
		NamedNodeMap attributes = ownerNode.getAttributes();
		for(int i = 0; i < attributes.getLength(); i++) {
			Node attrNode = attributes.item(i);
			String 	name = attrNode.getNodeName();
			if(name.equals(TEXTBOX_BACKGROUND_COLOR)) {
				mTextBox_Color = attrNode.getNodeValue(); 
			} else if(name.equals(TEXTBOX_BACKGROUND)) {
				mTextBox_Background = attrNode.getNodeValue();
			} else if(name.equals(TEXTBOX_FONT_SIZE)) {
				// strip the two-character unit suffix ("pt")
				mTextBox_FontSize = attrNode.getNodeValue().substring(0, attrNode.getNodeValue().length() - 2);
			} else if(name.equals(TEXTBOX_FONT_COLOR)) {
				mTextBox_FontColor = attrNode.getNodeValue();
			}
		}
	}

	@Override
	protected void parseChildren(Node ownerNode) {
		NodeList children = ownerNode.getChildNodes();
		// Keeps only text:p children, in document order; whitespace text nodes and other elements
		// are skipped.
		mContents = new ArrayList<Text__p>();
		for(int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String 	name = child.getNodeName();
			if(name.equals(TEXT_P)) {
				mContents.add(new Text__p(child, getOwnerDoc()));
			}
		}
	}
	
	private void makeSpannableStringBuilder(SpannableStringBuilder ssb){
		if(ssb != null){
			for(int i = 0; i < mContents.size(); i++){
				// Every paragraph except the last is passed true and the last is passed false, so
				// with three paragraphs the flags are true, true, false. A null builder gets
				// nothing.
				if(i < mContents.size() - 1){
					mContents.get(i).makeSpannableStringBuilder(ssb, true);
				} else {
					mContents.get(i).makeSpannableStringBuilder(ssb, false);
				}
			}
		}
	}

	public SpannableStringBuilder getSpannableStringBuilder() {
		// Builds only while the text is unedited and the builder is empty. A builder from
		// setSpannableStringBuilder is returned untouched, and a later call does not append the
		// paragraphs a second time.
		if (!mTextEdited && mSsb != null && mSsb.length() == 0) {
			makeSpannableStringBuilder(mSsb);
		}
		return mSsb;
	}

	public void setSpannableStringBuilder(SpannableStringBuilder ssb) {
		mSsb = ssb;
		// Marks the text edited without touching mContents or the DOM; parseSsb rewrites those
		// from this builder when saveNode runs.
		mTextEdited = true;
	}
	
	/**
	 * Unlike setSpannableStringBuilder, this leaves mTextEdited unchanged and rewrites the text:p
	 * children at once.
	 */
	public void setObjectSpannableStringBuilder(SpannableStringBuilder ssb) {
		mSsb = ssb;
		parseSsb();
		// remove mOwnerNode all children and add content.mOwnerNode to mOwnerNode
		NodeList children = mOwnerNode.getChildNodes();
		// Removal runs backwards because the child NodeList is live; removing from the front would
		// shift later children down and skip every other one.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			mOwnerNode.removeChild(child);
		}
		for (int i = 0; i < mContents.size(); i++) {
			mContents.get(i).saveNode();
			mOwnerNode.appendChild(mContents.get(i).mOwnerNode);
		}
	}
	
	public boolean hasEdited(){
		return mTextEdited;
	}

	public void parseSsb() {
	
		SpannableStringBuilder sString;
		int start = -1;
		int end = -1;
		int[] spanStart;
		int[] spanEnd;
		SpannableStringBuilder tmp = new SpannableStringBuilder();
		// Works on a copy, so the newline appended below does not change mSsb.
		tmp = (SpannableStringBuilder) mSsb.subSequence(0, mSsb.length());
		// Clears first, so an empty builder leaves the box with no paragraphs.
		mContents.clear();
		if (tmp.length() == 0) {
			return;
		}
		// The added newline closes the last line, so text without a trailing newline still yields
		// its final paragraph.
		tmp.append('\n');
		for (int i = 0; i < tmp.length(); i++) {
			if (tmp.charAt(i) == 0x0a) {
				// Each newline ends a paragraph [start, end) that begins one past the previous
				// newline. For "ab\ncd" the copy is "ab\ncd\n" and the paragraphs are [0,2) and
				// [3,5).
				start = end + 1;
				end = i;
				Text__p content = new Text__p(getOwnerNode(), getOwnerDoc(), TEXT_P);
				Object[] paraSpan = tmp.getSpans(start, end, ParagraphStyle.class);
				Object[] charSpan = tmp.getSpans(start, end, CharacterStyle.class);

				if (paraSpan.length != 0) {
					ArrayList<Object> paraStyle = new ArrayList<Object>();
					for (Object it : paraSpan) {
						paraStyle.add(it);
					}
					content.setParagraphStyle(paraStyle);
				}
				if (charSpan.length != 0) {
					spanStart = new int[charSpan.length];
					spanEnd = new int[charSpan.length];
					for (int j = 0; j < charSpan.length; j++) {
						spanStart[j] = tmp.getSpanStart(charSpan[j]);
						spanEnd[j] = tmp.getSpanEnd(charSpan[j]);
					}
					// Gathers and sorts every span edge; edges strictly inside the paragraph
					// become borders between runs, so each run carries one fixed set of character
					// styles.
					int[] allSpans = new int[spanStart.length + spanEnd.length];
					System.arraycopy(spanStart, 0, allSpans, 0,
							spanStart.length);
					System.arraycopy(spanEnd, 0, allSpans, spanStart.length,
							spanEnd.length);
					Arrays.sort(allSpans);
					ArrayList<Integer> borderNums = new ArrayList<Integer>();
					borderNums.add(start);
					for (int k = 0; k < allSpans.length; k++) {
						if (!borderNums.contains(allSpans[k])) {
							if (allSpans[k] < end && allSpans[k] > start) {
								borderNums.add(allSpans[k]);
							}
						}
					}
					borderNums.add(end);
					// A run gets each span that fully covers it. For paragraph [0,10) with bold
					// [2,6) and italic [4,12), the borders are 0,2,4,6,10 and the runs are [0,2)
					// plain, [2,4) bold, [4,6) bold and italic, and [6,10) italic.
					for (int l = 0; l < borderNums.size() - 1; l++) {
						ArrayList<Object> charStyle = new ArrayList<Object>();
						for (int m = 0; m < charSpan.length; m++) {
							if (borderNums.get(l) >= spanStart[m]
									&& borderNums.get(l + 1) <= spanEnd[m]) {
								charStyle.add(charSpan[m]);
							}
						}
						sString = (SpannableStringBuilder) tmp.subSequence(
								borderNums.get(l), borderNums.get(l + 1));
						String sTring = sString.toString();
						if (charStyle.size() == 0) {
							content.newText(sTring);
						} else {
							content.newTextSpan(charStyle, sTring);
						}
					}
				} else {
					sString = (SpannableStringBuilder) tmp.subSequence(start,
							end);
					String sTring = sString.toString();
					content.newText(sTring);
				}
				mContents.add(content); 
			}
		}
	}

	@Override
	protected void saveNode() {
		// mSsb must hold the box's text before saving, because parseSsb rebuilds the paragraphs
		// from it and an empty builder removes every text:p child.
		parseSsb();
		// remove mOwnerNode all children and add content.mOwnerNode to mOwnerNode
		NodeList children = mOwnerNode.getChildNodes();
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			mOwnerNode.removeChild(child);
		}
		
		for (int i = 0; i < mContents.size(); i++) {
			mContents.get(i).saveNode();
			mOwnerNode.appendChild(mContents.get(i).mOwnerNode);
		}
	}

	public void setTextBoxColor(int textboxBackground) {
		// Colour and texture exclude each other: the texture is cleared here, and
		// setTextBoxBackground clears the colour.
		mTextBox_Background = null;
		// Zero is stored as an empty string, which getTextBoxColor reads back as transparent.
		if (textboxBackground == 0) {
			mTextBox_Color = "";
		} else {
			// Drops the alpha byte. For example, 0xFFFF0000 gives "#ff0000".
			mTextBox_Color = String.format("#%06x", textboxBackground & 0xFFFFFF);
		}
		
		Attr nodeName = getAttrNodeByName(TEXTBOX_BACKGROUND_COLOR);
		nodeName.setNodeValue(mTextBox_Color);
		nodeName = getAttrNodeByName(TEXTBOX_BACKGROUND);
		nodeName.setNodeValue("");
	}

	public int getTextBoxColor() {
		int textboxBackground;
		// An unset or empty colour gives transparent. A stored "#rrggbb" parses as fully opaque,
		// so any alpha passed to setTextBoxColor is lost.
		if (mTextBox_Color == null || mTextBox_Color.equals("")) {
			textboxBackground = Color.TRANSPARENT;
		} else {
			textboxBackground = Color.parseColor(mTextBox_Color);
		}
		return textboxBackground;
	}
	
	public void setTextBoxFontColor(int textboxFontColor) {
		// Uses the same encoding as setTextBoxColor: zero becomes an empty string and other values
		// drop their alpha byte.
		if (textboxFontColor == 0) {
			mTextBox_FontColor = "";
		} else {
			mTextBox_FontColor = String.format("#%06x", textboxFontColor & 0xFFFFFF);
		}
		
		Attr nodeName = getAttrNodeByName(TEXTBOX_FONT_COLOR);
		nodeName.setNodeValue(mTextBox_FontColor);
	}
	
	public int getTextBoxFontColor() {
		int textboxFontColor;
		// An unset or empty colour falls back to a fixed default.
		if (mTextBox_FontColor == null || mTextBox_FontColor.equals("")) {
			textboxFontColor = -16777216;
		} else {
			textboxFontColor = Color.parseColor(mTextBox_FontColor);
		}
		return textboxFontColor;
	}

	public void setTextBoxFontSize(float textboxFontSize) {
		// Zero is ignored and the previous size stays. Otherwise 14f is stored as "14.0" and
		// written as "14.0pt", which parseAttribute strips back to "14.0".
		if (textboxFontSize != 0){
			mTextBox_FontSize = Float.toString(textboxFontSize);
			Attr nodeName = getAttrNodeByName(TEXTBOX_FONT_SIZE);
			nodeName.setNodeValue(new StringBuilder(mTextBox_FontSize).append("pt").toString());
		}	
	}

	public int getTextBoxFontSize() {
		int textboxFontSize = 0;
		if(mTextBox_FontSize != null){
			float ptSize =Float.valueOf(mTextBox_FontSize);
			// Multiplies the point size by the document's conversion factor and truncates, so 12
			// pt with a factor of 1.5 gives 18. An unset size gives 0.
			textboxFontSize = (int) (getOwnerDoc().getPtToPixl() * ptSize);
		}
		return textboxFontSize;
	}

	public void setTextBoxBackground(String textboxTexture) {
		// A null texture is ignored. Otherwise the colour is cleared in the field and emptied in
		// its attribute, so getTextBoxColor then reports transparent.
		if (textboxTexture != null){
			mTextBox_Color = null;
			mTextBox_Background = textboxTexture;
			Attr nodeName = getAttrNodeByName(TEXTBOX_BACKGROUND);
			nodeName.setNodeValue(mTextBox_Background);
			nodeName = getAttrNodeByName(TEXTBOX_BACKGROUND_COLOR);
			nodeName.setNodeValue("");
		}
	}

	public String getTextBoxBackground() {
		return mTextBox_Background;
	}
}
