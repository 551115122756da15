/*
 * Reads a page's name and its style, master-page and layout references. Each screen child goes
 * into a list, and the notes child becomes the notes object. The screen list is the page's working
 * model: addScreen and removeScreen change it together with the DOM, and saveNode rebuilds the
 * page node's screen and notes children from the list and the notes field. Children of other kinds
 * are logged on parse and left in place on save.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import java.util.ArrayList;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps a draw:page element whose children are melrolia:screen entries and an optional
 * presentation:notes.
 */
public class Draw__page extends OdfElement{
	private static final String DEMO_LOG = "demotest";
	private static final String DRAW_NAME = "draw:name";
	private static final String DRAW_STYLE_NAME = "draw:style-name";
	private static final String DRAW_MASTER_PAGE_NAME = "draw:master-page-name";
	private static final String PRESENTATION_PRESENTATION_PAGE_LAYOUT_NAME = "presentation:presentation-page-layout-name";
	private static final String MELROLIA_SCREEN = "melrolia:screen";
	private static final String PRESENTATION_NOTES = "presentation:notes";	
	
	private static final String TAG = "Draw__page";
    /**
     * These are the kinds addPageChildren can be asked for; it acts on the notes kind.
     */
    public enum PageChildrenType {
        CHILDREN_DRAW_FRAME, CHILDREN_PRESENTATION_NOTES;
    }
	public Draw__page(Node node, OdfDoc ownerDoc) {
		super(node, ownerDoc);
	}
	
	private boolean mEdited = false;
	// Parsed fields have no initializer, which would run after the super constructor's parse.
	private String mDraw__Name;
	private Style__style mStyle;
	private Style__style mDraw__master_page;
	private Style__style mPresentation__presentation_page_layout;
	private String mDraw__id;
	private OdfDoc mDoc;	
	private ArrayList<Melrolia__screen> mMelroliaScreens;
	
	@Override
	protected void parseAttribute(Node node) {
		NamedNodeMap attrmap = node.getAttributes();
		for(int i = 0; i < attrmap.getLength(); i++){
			Node attr = attrmap.item(i);
			String attrname = attr.getNodeName();
			if(attrname.equals(DRAW_NAME)){
				mDraw__Name = attr.getNodeValue();
				Log.d(DEMO_LOG, "Draw__page mDraw__Name = "+mDraw__Name);
			}
			else if(attrname.equals(DRAW_STYLE_NAME)){
				mStyle = referStyle(attr.getNodeValue());
				Log.d(DEMO_LOG, "Draw__page mStyle = "+attr.getNodeValue());
			}
			else if(attrname.equals(DRAW_MASTER_PAGE_NAME)){
			    Log.e(DEMO_LOG,"attr.getNodeValue() "+ attr.getNodeValue() );
				// Master-page and layout names are resolved through referStyle like the page
				// style, so all three getters return Style__style objects rather than names.
				mDraw__master_page = referStyle(attr.getNodeValue());
				Log.d(DEMO_LOG, "Draw__page mDraw__master_page = "+attr.getNodeValue());
			}
			else if(attrname.equals(PRESENTATION_PRESENTATION_PAGE_LAYOUT_NAME)){
				mPresentation__presentation_page_layout = referStyle(attr.getNodeValue());
				Log.d(DEMO_LOG, "Draw__page mPresentation__presentation_page_layout = "+attr.getNodeValue());
			}
		}
	}

	@Override
	protected void parseChildren(Node node) {
		NodeList children = node.getChildNodes();
		// The list is built fresh here; addScreen, removeScreen and saveNode all rely on it being
		// non-null.
		mMelroliaScreens = new ArrayList<Melrolia__screen>();
		for(int i = 0; i < children.getLength(); i++){
			Node child = children.item(i);
			String nameString = child.getNodeName();
			if (nameString.equals(MELROLIA_SCREEN)) {
                mMelroliaScreens.add(new Melrolia__screen(child, getOwnerDoc()));
            } else if (nameString.equals(PRESENTATION_NOTES)) {
                // If several notes children exist, the last one read is kept.
                mPresentation__notes = new Presentation__notes(child, getOwnerDoc());
            } else {
                Log.d(TAG, "Find unknow child " + nameString);
            }
		}
	}
	
	public Presentation__notes getNotes(){
		return mPresentation__notes;
	}

	private Presentation__notes mPresentation__notes;	
	/**
	 * Screen areas come from the notes object, so these need a parsed or added presentation:notes.
	 */
	public float[] getTextArea(){
		return mPresentation__notes.getScreenArea();
	}
	public float[] getTextAreaExt(){
		return mPresentation__notes.getExtScreenArea();
	}
	
	public void edited(){
		mEdited = true;
	}
	
	public float getPageHeight(){
		return 18.0f;
	}
	
	public String getDrawname(){
		return mDraw__Name;
	}
	
	public Style__style getDrawStyle(){
		return mStyle;
	}
	
	public Style__style getDrawMasterPage(){
		return mDraw__master_page;
	}
	
	public Style__style getPageLayout(){
		return mPresentation__presentation_page_layout;
	}
	
	public ArrayList<Melrolia__screen> getScreens(){
		return mMelroliaScreens;
	}
	
	public Presentation__notes getPresentationNotes(){
		return mPresentation__notes;
	}
	
	public Node getPageNode() {
	    return mOwnerNode;
	}
	
 public void addPageChildren(int i, PageChildrenType iType) {
        if (iType == PageChildrenType.CHILDREN_PRESENTATION_NOTES) {
            // Builds a new notes element from the page node through the named constructor and
            // makes it the page's notes, replacing any parsed one in the field; saveNode then
            // writes it after the screens.
            Presentation__notes Presentation__notes = new Presentation__notes(mOwnerNode, getOwnerDoc(), "presentation:notes");
            mPresentation__notes = Presentation__notes;
        }
    }

    public void addScreen(Melrolia__screen screen) {
        // contains compares by equals, so a screen already in the list is neither added again nor
        // appended a second time to the page node.
        if (!mMelroliaScreens.contains(screen)) {
            mMelroliaScreens.add(screen);
            mOwnerNode.appendChild(screen.getOwnerNode());
        }
    }
    public void removeScreen(Melrolia__screen screen) {
        mMelroliaScreens.remove(screen);
        // The node is detached only if it has a parent, so a screen whose node is already detached
        // is still removed from the list without error.
        Node parent = screen.getOwnerNode().getParentNode();
        if (parent != null) {
            parent.removeChild(screen.getOwnerNode());
        }
    }

    public void removeScreen(int index) {
        // The screen is fetched before removal so its node can still be detached; an index outside
        // the list throws IndexOutOfBoundsException from ArrayList.
        Melrolia__screen screen = mMelroliaScreens.get(index);
        mMelroliaScreens.remove(index);
        Node parent = screen.getOwnerNode().getParentNode();
        if (parent != null) {
            parent.removeChild(screen.getOwnerNode());
        }
    }
	@Override
	public void saveNode(){
		NodeList children = mOwnerNode.getChildNodes();
		// the child list is live, so remove from the end
		for(int i = children.getLength() - 1; i >= 0; i--){
			Node child = children.item(i);
			String childName = child.getNodeName();
			// Only screen and notes children are removed, and any other child stays. After saving,
			// the page node holds those other children first, then the screens in list order, then
			// the notes.
			if(childName.equals(MELROLIA_SCREEN) || childName.equals(PRESENTATION_NOTES)){
				mOwnerNode.removeChild(child);
			}
		}
		for(int i = 0; i < mMelroliaScreens.size(); i++){
			// Each screen saves its own subtree before its node is appended.
			mMelroliaScreens.get(i).saveNode();
			mOwnerNode.appendChild(mMelroliaScreens.get(i).mOwnerNode);
		}
		if(mPresentation__notes != null){
			mPresentation__notes.saveNode();
			mOwnerNode.appendChild(mPresentation__notes.mOwnerNode);
		}
		}
	
	
}
