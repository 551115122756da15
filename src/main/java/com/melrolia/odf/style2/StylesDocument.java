/*
 * Parses the styles part of a package and indexes its contents. It records default styles by
 * family, presentation page layouts, automatic page layouts, named automatic styles, and draw
 * layers kept as ignored elements. load must run before applyStyle, because the name map is filled
 * only while loading. applyStyle then attaches a span object to a named style.
 */
package com.melrolia.odf.style2;

import android.util.Log;

import com.melrolia.odf.parse.OdfDocument;
import com.melrolia.odf.style.IgnoredElement;
import com.melrolia.odf.style.PageLayout;
import com.melrolia.odf.style.PresentationPageLayout;
import com.melrolia.odf.style.Style;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StylesDocument extends XmlFile {

	private static final String TAG = "StyleXML";
	private Style mTextStyle = null;
	private Style mParaStyle = null;
	private Style mGraphicStyle = null;

	private ArrayList<PresentationPageLayout> mPresentationLayoutList = new ArrayList<PresentationPageLayout>();
	private ArrayList<PageLayout> mPageLayoutList = new ArrayList<PageLayout>();
	/**
	 * Keyed by style:name; a later style with the same name replaces an earlier one.
	 */
	private HashMap<String, Style> mStyleMap = new HashMap<String, Style>();

	private ArrayList<IgnoredElement> mIgnoredElementList = new ArrayList<IgnoredElement>();

	public StylesDocument(InputStream inStream, OdfDocument context) {
		super(inStream, context);
	}

	@Override
	public void load() {
		// parseDocument returns true on failure, so nothing is indexed when the XML cannot be
		// parsed.
		boolean parseFail = parseDocument();
		if (!parseFail) {
			// process parsed xml file
			loadDefaultStyles();
			loadAutomaticStyles();
			loadDrawLayers();
		}
	}

	private void loadDefaultStyles() {
		NodeList dStyles = getDocument().getElementsByTagName(
				"style:default-style");
		for (int i = 0; i < dStyles.getLength(); i++) {
			Node dNode = dStyles.item(i);
			NamedNodeMap attrList = dNode.getAttributes();
			// Every attribute value is compared, not only the family. A default style is picked up
			// when any attribute holds "graphic", "text" or "paragraph", and if several default
			// styles match one family, the last one wins.
			for (int j = 0; j < attrList.getLength(); j++) {
				String value = attrList.item(j).getNodeValue();
				if (value.equals("graphic")) {
					mGraphicStyle = new Style(dNode, getContext());
				} else if (value.equals("text")) {
					mTextStyle = new Style(dNode, getContext());
				} else if (value.equals("paragraph")) {
					mParaStyle = new Style(dNode, getContext());
				}
			}
		}
		// after default style loaded, we need load PresentationPageLayout
		NodeList pdStyles = getDocument().getElementsByTagName(
				"style:presentation-page-layout");
		for (int i = 0; i < pdStyles.getLength(); i++) {
			Node pNode = pdStyles.item(i);
			mPresentationLayoutList.add(new PresentationPageLayout(pNode,
					getContext()));
		}
	}

	private void loadAutomaticStyles() {
		// Only the first office:automatic-styles element is read; its direct children that are
		// neither page layouts nor styles, including whitespace text nodes, are skipped.
		Node autoNode = getDocument().getElementsByTagName(
				"office:automatic-styles").item(0);
		if (autoNode != null) {
			NodeList autoStyleList = autoNode.getChildNodes();
			for (int i = 0; i < autoStyleList.getLength(); i++) {
				Node autoStyleNode = autoStyleList.item(i);
				String autoStyleName = autoStyleNode.getNodeName();
				if (autoStyleName.equals("style:page-layout")) {
					mPageLayoutList.add(new PageLayout(autoStyleNode,
							getContext()));
				} else if (autoStyleName.equals("style:style")) {
					mStyleMap.put(((Element) autoStyleNode).getAttribute("style:name"), new Style(autoStyleNode,
							getContext()));
				} else {
					Log.d(TAG, "");
				}
			}
		}
	}

	private void loadDrawLayers() {
		NodeList drawLayers = getDocument()
				.getElementsByTagName("draw:layer");
		for (int i = 0; i < drawLayers.getLength(); i++) {
			Node dLNode = drawLayers.item(i);
			mIgnoredElementList.add(new IgnoredElement(dLNode, getContext()));
		}
	}

	/**
	 * Returns null and records nothing when no automatic style has this name. Otherwise it adds
	 * the span to the shared Style and returns that Style.
	 */
	public Style applyStyle(String styleName, Object spanObject) {
		Style result = null;
		Style style = mStyleMap.get(styleName);
		if (style != null) {
			style.addSpan(spanObject);
			result = style;
		}
		return result;
	}
}
