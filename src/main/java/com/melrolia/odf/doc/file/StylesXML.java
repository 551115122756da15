package com.melrolia.odf.doc.file;

import android.util.Log;

import com.melrolia.odf.data.Draw__layer;
import com.melrolia.odf.data.Style__page_layout;
import com.melrolia.odf.data.Style__presentation_page_layout;
import com.melrolia.odf.data.Style__style;
import com.melrolia.odf.doc.OdfDoc;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class of styles.xml
 */
public class StylesXML extends XMLFile {

    private static final String TAG = "StyleXML";

    // XML Element List {{{
    private static final String OFFICE__AUTOMATIC_STYLES = "office:automatic-styles";
    private static final String STYLE__STYLE = "style:style";
    private static final String STYLE__DEFAULT_STYLE = "style:default-style";
    private static final String STYLE__PAGE_LAYOUT = "style:page-layout";
    private static final String DRAW__LAYER = "draw:layer";
    private static final String STYLE__PRESENTATION_PAGE_LAYOUT = "style:presentation-page-layout";
    private static final String FAMILY_GRAPHIC = "graphic";
    private static final String FAMILY_TEXT = "text";
    private static final String FAMILY_PARAGRAPH = "paragraph";

    // }}} XML Element List
    // members {{{
    private Style__style mTextFamilyStyle = null;
    private Style__style mParagraphFamilyStyle = null;
    private Style__style mGraphicFamilyStyle = null;

    private ArrayList<Style__presentation_page_layout> mPresentationPageLayout = new ArrayList<Style__presentation_page_layout>();
    private ArrayList<Style__page_layout> mStylePageLayouts = new ArrayList<Style__page_layout>();

    private HashMap<String, Style__style> mStyles = new HashMap<String, Style__style>();
    private ArrayList<Draw__layer> mDrawLayer = new ArrayList<Draw__layer>();
    // }}} members

    private static final String DEMO_LOG = "demotest";

    public StylesXML(InputStream in, OdfDoc owner) {
        super(in, owner);
    }

    /**
     * Order is office styles, then automatic styles, then master styles. On a failed parse all
     * three are skipped, leaving the lists empty and the default styles null.
     */
    public void parse() {
        if (!parseDoc()) {
            parseOfficeStyles();
            parseAutomaticStyles();
            parseMasterStyles();
        }
    }

    // parseOfficeStyles {{{
    private void parseOfficeStyles() {
        Document doc = document();

        // The search covers the whole document, so a default-style anywhere counts.
        NodeList nodes = doc.getElementsByTagName(STYLE__DEFAULT_STYLE);
        // get and get the family attribute
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node node = nodes.item(i);
            NamedNodeMap attr = node.getAttributes();
            // Every attribute value is compared, whatever the attribute's name. A later
            // default-style with the same family replaces the earlier one.
            for (int j = 0; j < attr.getLength(); ++j) {
                Node family = attr.item(j);
                String familyName = family.getNodeValue();
                if (familyName.equals(FAMILY_GRAPHIC)) {
                    mGraphicFamilyStyle = new Style__style(node, getOwnerDoc());
                } else if (familyName.equals(FAMILY_TEXT)) {
                    mTextFamilyStyle = new Style__style(node, getOwnerDoc());
                } else if (familyName.equals(FAMILY_PARAGRAPH)) {
                    mParagraphFamilyStyle = new Style__style(node, getOwnerDoc());
                }
            }
        }

        // Presentation page layouts are collected from anywhere in the document, in document
        // order.
        nodes = doc.getElementsByTagName(STYLE__PRESENTATION_PAGE_LAYOUT);
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node node = nodes.item(i);
            mPresentationPageLayout.add(new Style__presentation_page_layout(node, getOwnerDoc()));
        }
    }

    // }}} parseOfficeStyles

    // parseAutomaticStyles {{{
    private void parseAutomaticStyles() {
        Document doc = document();
        // Only the first office:automatic-styles element is read. If there is none, no page
        // layouts or named styles are collected.
        Node node = doc.getElementsByTagName(OFFICE__AUTOMATIC_STYLES).item(0);
        if (node != null) {
            NodeList childNode = node.getChildNodes();
            for (int i = 0; i < childNode.getLength(); ++i) {
                node = childNode.item(i);
                String nodeName = node.getNodeName();
                if (nodeName.equals(STYLE__PAGE_LAYOUT)) {
                    // Page layouts are only listed, not keyed by name.
                    mStylePageLayouts.add(new Style__page_layout(node, getOwnerDoc()));
                } else if (nodeName.equals(STYLE__STYLE)) {
                    // styles are looked up by their style:name in referStyle/unReferStyle
                    mStyles.put(((Element) node).getAttribute("style:name"), new Style__style(node, getOwnerDoc()));
                } else {
                    // Any other child, including whitespace text nodes, is logged and ignored.
                    Log.d(TAG, "");
                }
            }
        }
    }
    // }}} parseAutomaticStyles

    // parseMasterStyles {{{
    private void parseMasterStyles() {
        Document doc = document();
        // Layers are collected from anywhere in the document, in document order.
        NodeList nodes = doc.getElementsByTagName(DRAW__LAYER);
        // parse and insert all draw:layer
        for (int i = 0; i < nodes.getLength(); ++i) {
            Node node = nodes.item(i);
            mDrawLayer.add(new Draw__layer(node, getOwnerDoc()));
        }
    }

    // }}} parseMasterStyles

    // public method {{{
    /**
     * @param family
     *            {@code family} can be one of "graphic", "text", "paragraph",
     *            Otherwise, this method will return null;
     * @return the default Style in the family {@code family} of this document
     */
    public Style__style getDefaultStyle(String family) {
        // Returns null for a null or unknown family, and also when no default-style of that family
        // was parsed.
        Style__style re = null;
        if (family == null) {
            return null;
        }

        if (family.equals(FAMILY_TEXT)) {
            re = mTextFamilyStyle;
        } else if (family.equals(FAMILY_PARAGRAPH)) {
            re = mParagraphFamilyStyle;
        } else if (family.equals(FAMILY_GRAPHIC)) {
            re = mGraphicFamilyStyle;
        }
        return re;
    }

    /**
     * Reference the style of name {@code styleName} in
     * <office:automatic-styles> and register the referencer {@code referer} in
     * this style
     * 
     * @param styleName
     *            the style name of the style you want to reference
     * @param referer
     *            the referencer of the style
     * @return the style which is referenced, or null if the style has not been
     *         found.
     */
    public Style__style referStyle(String styleName, Object referer) {
        // Only styles from office:automatic-styles are found. For an unknown name nothing is
        // registered and null is returned.
        Style__style re = null;
        Style__style st = mStyles.get(styleName);
        if (st != null) {
            st.refer(referer);
            re = st;
        }
        return re;
    }

    /**
     * cancels the registration of referencer of style in <office:automatic-styles>
     * 
     * @param style
     *            the style you want to cancel the registration
     * @param referer
     *            the referencer who registered in the style
     * @return true if the style {@code style} in
     *         <office:automatic-styles> contains and cancels
     *         successfully. False if the style has not been found.
     */
    public boolean unReferStyle(Style__style style, Object referer) {
        boolean re = false;
        // containsValue scans every entry and compares with equals. A style not held in this map
        // returns false and is left untouched.
        if (mStyles.containsValue(style)) {
            style.unRefer(referer);
            re = true;
        }
        return re;
    }

    /**
     * cancels the registration of referencer of style in
     * <office:automatic-styles>
     * 
     * @param styleName
     *            the name of the style
     * @param referer
     *            the referencer who registered in the style of {@code styleName}
     * @return true if the style with the name {@code styleName} in
     *         <office:automatic-styles> contains and cancels
     *         successfully. False if the style has not been found.
     */
    public boolean unReferStyle(String styleName, Object referer) {
        boolean re = false;
        // The name must be a style:name key collected from office:automatic-styles.
        if (mStyles.containsKey(styleName)) {
            Style__style st = mStyles.get(styleName);
            st.unRefer(referer);
            re = true;
        }
        return re;
    }
}
// }}} public method
