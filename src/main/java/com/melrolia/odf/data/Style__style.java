/*
 * Represents one style element. parseAttribute reads its name and family. parseChildren wraps the
 * text, paragraph and graphic property children and collects them in one list of Style__spannable.
 * getSpans and getPathSpans merge the spans of every collected property, which is how the style is
 * applied to text. setProperties goes the other way: it builds a new property element from a list
 * of Android spans and appends it to this style's node. refer and unRefer track objects that use
 * the style.
 */
package com.melrolia.odf.data;

import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;

import com.melrolia.note.view.text.style.FihBulletSpan;
import com.melrolia.note.view.text.style.ScrawlPathSpan;
import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Style__style extends OdfElement {

	public static final String STYLE_NAME = "style:name";
	public static final String STYLE_FAMILY = "style:family";
	public static final String TEXT_PROPERTIES = "style:text-properties";
	public static final String PARAGRAPH_PROPERTIES = "style:paragraph-properties";
	public static final String GRAPHIC_PROPERTIES = "style:graphic-properties";
	private static final String TAG = "Style__style";
	private static final String DEMO_LOG = "demotest";

	/**
	 * Null when the family attribute is absent or names no known family.
	 */
	private Style__family mStyle__family;
	private String mStyle__name;
	private Style__text_properties mTextProperties = null;
	private Style__paragraph_properties mParagraphProperties = null;
	private Style__graphic_properties mGraphicProperties = null;
	/**
	 * Created in parseChildren; the span methods and setProperties depend on it having run.
	 */
	private ArrayList<Style__spannable> mProperties;
	/**
	 * Objects currently using this style; duplicates are allowed, and each unRefer call removes
	 * one occurrence.
	 */
	private ArrayList<Object> mRefs = new ArrayList<Object>();

	public Style__style(Node node, OdfDoc doc) {
		super(node, doc);
	}

	public Style__style(Node node, OdfDoc doc, String value) {
		super(node, doc, value);

	}

	/**
	 * get style name
	 */
	public String getName() {
		return mStyle__name;
	}

	/**
	 * get family name
	 */
	public String getFamily() {
		if (mStyle__family != null) {
			return mStyle__family.family();
		} else {
			return null;
		}
	}

	/**
	 * Style families keyed by their document string, so table-cell maps to TABLE_CELL.
	 */
	public enum Style__family {
		TEXT("text"), PARAGRAPH("paragraph"), SECTION("section"), RUBY("ruby"), TABLE(
				"table"), TABLE_COLUMN("table-column"), TABLE_ROW("table-row"), TABLE_CELL(
				"table-cell"), GRAPHIC("graphic"), PRESENTATION("presentation"), DRAWING_PAGE(
				"drawing-page"), CHART("chart");

		private String mFamily;

		Style__family(String family) {
			mFamily = family;
		}

		/**
		 * Linear search over all constants; returns null for an unknown or null string rather than
		 * throwing.
		 */
		public static Style__family getStyle(String family) {
			for (Style__family mFamily : Style__family.values()) {
				if (mFamily.family().equals(family)) {
					return mFamily;
				}
			}
			return null;
		}

		public String family() {
			return mFamily;
		}

	}

	@Override
	protected void parseAttribute(Node node) {
		NamedNodeMap mapAttr = node.getAttributes();
		for (int i = 0; i < mapAttr.getLength(); i++) {
			Node attr = mapAttr.item(i);

			String name = attr.getNodeName();
			if (name.equals(STYLE_NAME)) {
				mStyle__name = attr.getNodeValue();
				Log.d(DEMO_LOG, "Style__style mStyle__name =  " + mStyle__name);
			} else if (name.equals(STYLE_FAMILY)) {
				mStyle__family = Style__family.getStyle(attr.getNodeValue());
				Log.d(DEMO_LOG,
						"Style__style mStyle__family =  " + attr.getNodeValue());
			} else {
				Log.d(TAG, "Unparse " + name);
			}
		}
	}

	@Override
	protected void parseChildren(Node node) {
		NodeList nodelist = node.getChildNodes();
		// The list is replaced on each call, while each of the three typed fields keeps the last
		// child of its kind.
		mProperties = new ArrayList<Style__spannable>();
		for (int i = 0; i < nodelist.getLength(); i++) {
			Node attr = nodelist.item(i);
			String name = attr.getNodeName();

			if (name.equals(TEXT_PROPERTIES)) {
				mTextProperties = new Style__text_properties(attr,
						getOwnerDoc());
				mProperties.add(mTextProperties);
			} else if (name.equals(PARAGRAPH_PROPERTIES)) {
				mParagraphProperties = new Style__paragraph_properties(attr,
						getOwnerDoc());
				mProperties.add(mParagraphProperties);
			} else if (name.equals(GRAPHIC_PROPERTIES)) {
				mGraphicProperties = new Style__graphic_properties(attr,
						getOwnerDoc());
				mProperties.add(mGraphicProperties);
			} else {
				Log.d(TAG, "Unparse " + name);
			}
		}
	}

	public void refer(Object object) {
		mRefs.add(object);
	}

	public void unRefer(Object object) {
		mRefs.remove(object);
	}

	public ArrayList<Object> getSpans() {
		ArrayList<Object> spans = new ArrayList<Object>();
		// Null results are skipped, so a style whose properties yield nothing returns an empty
		// list, never null.
		for (Style__spannable pro : mProperties) {
			ArrayList<Object> tmp = pro.getSpans();
			if (tmp != null) {
				spans.addAll(tmp);
			}
		}
		return spans;
	}

	public ArrayList<Object> getPathSpans(String str) {
		ArrayList<Object> spans = new ArrayList<Object>();

		for (Style__spannable pro : mProperties) {
			// getPathSpans is evaluated twice per property, once for the null check and once to
			// add the result.
			if (pro.getPathSpans(str) != null) {

				spans.addAll(pro.getPathSpans(str));
			}
		}

		return spans;
	}

	public ArrayList<Style__spannable> getProperties() {
		return mProperties;
	}
	
	public Node getStyleNode(){
		return mOwnerNode;
	}

	/**
	 * value selects the kind: text builds style:text-properties, paragraph builds
	 * style:paragraph-properties, and any other value changes nothing. The new element is filled
	 * first and is appended to this style's node only at the end.
	 */
	public void setProperties(ArrayList<Object> properties, String value) {
		if (value.equals("text")) {
			Node node = (Node) getOwnerNode().getOwnerDocument()
					.createElement(
							"style:text-properties");
			Style__text_properties property = new Style__text_properties(node,
					getOwnerDoc());
			for (int i = 0; i < properties.size(); i++) {
				// Span sizes are multiplied by the document's pixel-to-point factor; for example,
				// a 24 px span with a factor of 0.75 is written as 18.
				if (properties.get(i) instanceof AbsoluteSizeSpan) {
					float textSize = ((AbsoluteSizeSpan) properties.get(i))
							.getSize() * getOwnerDoc().getPixlToPt();
					property.setTextSize(textSize);
				} else if (properties.get(i) instanceof UnderlineSpan) {
					property.setTextUnderLine();
				} else if (properties.get(i) instanceof BackgroundColorSpan) {
					property.setTextBackgroundColor(((BackgroundColorSpan) properties
							.get(i)).getBackgroundColor());
				} else if (properties.get(i) instanceof StyleSpan) {
					property.setTextStyle(((StyleSpan) properties.get(i))
							.getStyle());
				} else if (properties.get(i) instanceof ForegroundColorSpan) {
					property.setTextColor(((ForegroundColorSpan) properties
							.get(i)).getForegroundColor());
				} else if (properties.get(i) instanceof ScrawlPathSpan) {
					property.setTextBackgroundColor(((ScrawlPathSpan) properties
							.get(i)).getBackgroundColor());
					property.setTextColor(((ScrawlPathSpan) properties
							.get(i)).getForegroundColor());
					float textSize = ((ScrawlPathSpan) properties
							.get(i)).getTextSize() * getOwnerDoc().getPixlToPt();
					property.setTextSize(textSize);
					property.setTextStyle(((ScrawlPathSpan) properties
							.get(i)).getBold(), ((ScrawlPathSpan) properties
									.get(i)).getItalic());
					if (((ScrawlPathSpan) properties
							.get(i)).getUnderline()){
						property.setTextUnderLine();
					}
					property.setScrawlPathHeight(((ScrawlPathSpan) properties
							.get(i)).getHeight());
					property.setScrawlPathWidth(((ScrawlPathSpan) properties
							.get(i)).getWidth());
				}
			}
			// Adding the property to mProperties makes later getSpans calls include it.
			mProperties.add(property);
			getOwnerNode().appendChild(node);
		} else if (value.equals("paragraph")) {
			Node node = (Node) getOwnerNode().getOwnerDocument()
					.createElement(
							"style:paragraph-properties");
			Style__paragraph_properties property = new Style__paragraph_properties(
					node, getOwnerDoc());
			for (int i = 0; i < properties.size(); i++) {
				if (properties.get(i) instanceof AlignmentSpan.Standard) {
					// Passes the Alignment enum name, which setAlignment turns into the stored
					// word.
					property.setAlignment(((AlignmentSpan.Standard) properties
							.get(i)).getAlignment().name());
				} else if (properties.get(i) instanceof FihBulletSpan){
					property.setFihBulletType(((FihBulletSpan)properties.get(i)).getType().toString());
				}
			}
			mProperties.add(property);
			getOwnerNode().appendChild(node);
		}
	}

	public void setStyleName(String styleName) {
		mStyle__name = styleName;
		Attr mAttr = getAttrNodeByName(STYLE_NAME);
		// Writes the same value to the DOM attribute so the name is kept when the document is
		// written.
		mAttr.setNodeValue(mStyle__name);
	}
	
	public void setStyleFamily(String styleFamily){
		// An unknown family leaves the field null, yet the raw string is still written to the
		// attribute.
		mStyle__family = Style__family.getStyle(styleFamily);
		Attr mAttr = getAttrNodeByName(STYLE_FAMILY);
		mAttr.setNodeValue(styleFamily);
	}
}
