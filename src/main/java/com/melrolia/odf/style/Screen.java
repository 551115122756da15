/*
 * Wraps a screen element: a start and end offset, an ordered list of draw:frame wrappers, an
 * optional thumbnail and an optional background, each backed by DOM children. Every move method
 * edits the frames list and the frame nodes under this node together, to keep them in the same
 * order. Setters for bounds, thumbnail and background write straight into DOM attributes. saveNode
 * rebuilds all children from the wrappers: frames first, then the thumbnail, then the background.
 */
package com.melrolia.odf.style;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import com.melrolia.odf.parse.OdfDocument;
import com.melrolia.odf.util.DomUtils;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Screen extends OdfElement {

    private boolean expanded = false;
    /**
     * Start and end offsets; -1 means the attribute was absent.
     */
    private int[] bounds;
    private String noteHint;
    private Thumbnail thumbnail;
    private Background background;
    private ArrayList<FrameElement> frames;
    private String screenType;
    
    public Screen(Node node, OdfDocument context) {
    	super(node, context);
    }
    
    @Override
    protected void parseAttributes(Node node) {
        // Both offsets start at -1, so a missing start or end attribute reads back as -1.
        bounds = new int[] {-1,-1};
        final NamedNodeMap attributes = node.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            final Node attr = attributes.item(i);
            final String name = attr.getNodeName();
            if (name.equals("melrolia:screen-start")) {
                // Integer.valueOf throws NumberFormatException on a non-integer value, which ends
                // construction.
                bounds[0] = Integer.valueOf(attr.getNodeValue());
            } else if (name.equals("melrolia:screen-end")) {
                bounds[1] = Integer.valueOf(attr.getNodeValue());
            } else if (name.equals("melrolia:note-hint")) {
                noteHint = attr.getNodeValue();
            } else if (name.equals("melrolia:screen-expanded")) {
                expanded = Boolean.parseBoolean(attr.getNodeValue());
            } else if (name.equals("melrolia:screen-type")) {
            	screenType = attr.getNodeValue();
            } else {
            	 Log.d("Melrolia__screen", "Find unknow attr " + name);
            }
        }
    }
    
    @Override
	protected void parseChildren(Node node) {
    	final NodeList children = node.getChildNodes();
    	// Created during construction, so addFrame and the move methods can rely on a non-null
    	// list.
    	frames = new ArrayList<FrameElement>();
		for (int i = 0; i < children.getLength(); i++) {
			final Node child = children.item(i);
			final String name = child.getNodeName();
			if (name.equals("draw:frame")) {
				final FrameElement frame = new FrameElement(child, getContext());
				frames.add(frame);
			} else if(name.equals("melrolia:thumbnail")) {
                thumbnail = new Thumbnail(child, getContext());
            } else if(name.equals("melrolia:background")) {
                background = new Background(child, getContext());
            } else {
            	Log.d("Melrolia__screen", "Find unknow child " + name);
            }
		}
    }

    /**
     * Returns a copy, so changing the result does not touch the stored offsets.
     */
    public int[] getBounds () {
        final int[] bounds = new int[2];
        bounds[0] = this.bounds[0];
        bounds[1] = this.bounds[1];
        return bounds;
    }
    
    /**
     * Writes both offsets as decimal strings, creating the attributes when missing.
     */
    public void setBounds(int start,int end) {
    	bounds[0] = start;
    	bounds[1] = end;
    	getOrCreateAttribute("melrolia:screen-start").setNodeValue( String.valueOf(start) );
    	getOrCreateAttribute("melrolia:screen-end").setNodeValue( String.valueOf(end) );
    }
    
    public void setThumbnail(String path) {
    	if(thumbnail == null) {
    		// When no thumbnail was parsed, a new melrolia:thumbnail child is created and appended.
    		thumbnail = new Thumbnail(node, this.getContext(), "melrolia:thumbnail");
    	}
    	thumbnail.setName(path);
    }
    
    public String getThumbnail() {
    	return (thumbnail == null) ? null : thumbnail.getName();
    }

    public void setBackground(String path) {
    	// A value with no separator is treated as a bare name under "Pictures". When no background
    	// was parsed, a new melrolia:background child is created and appended.
    	if(background == null) {
    		background = new Background(node, this.getContext(), "melrolia:background");
    	}
    	// With "/" as separator, "bg.png" becomes "Pictures/bg.png" and "Pictures/bg.png" is kept;
    	// a null path becomes "Pictures/null" by string concatenation.
    	if(path != null && path.contains(File.separator)) {
    		background.setName(path);
    	} else {
    		background.setName("Pictures" + File.separator + path);
    	}
    }
    
    public  String getBackground() {
    	return (background == null) ?  null : background.getName();
    }
    
    public ArrayList<FrameElement> getFrames() {
    	return frames;
    }
    
    /**
     * The frame joins the list before the DOM append. If the append throws, the list keeps the
     * frame and both node trees are logged as XML.
     */
    public void addFrame(FrameElement frame) {
    	frames.add(frame);
    	try {
    		this.getNode().appendChild(frame.getNode());
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    		Log.e("Melrolia__screen", "getOwnerNode:\n" + DomUtils.toXmlString(getNode()));
    		Log.e("Melrolia__screen", "drawFrame " + "getOwnerNode:\n" + DomUtils.toXmlString(frame.getNode()));
    	}
    }
    
    public void removeFrame(FrameElement frame) {
    	// The frame's node must be a child of this node for removeChild to succeed.
    	frames.remove(frame);
    	 this.getNode().removeChild(frame.getNode());
    }
    
    public void moveFrameToEnd(FrameElement frame) {
    	int index = frames.indexOf(frame);
    	// Skips a frame that is already last or is not in the list; otherwise the DOM node is
    	// appended after every existing child.
    	if (index != frames.size() -1 && index >= 0) {
    		frames.remove(frame);
        	frames.add(frame);
        	this.getNode().removeChild(frame.getNode());
        	this.getNode().appendChild(frame.getNode());
    	}
    }
    
    public void moveFrameToStart(FrameElement frame) {
    	int index = frames.indexOf(frame);
    	// Skips a frame that is already first or absent. After the insert at 0, the frame that was
    	// first sits at index 1, and the moved node goes before that frame's node.
    	if( index > 0 ) {	
			frames.remove(frame);
	    	frames.add(0, frame);
	    	Node nextSibling = frames.get(1).getNode();
	    	this.getNode().removeChild(frame.getNode());
	    	this.getNode().insertBefore(frame.getNode(), nextSibling);
    	}
    }
    
    public void moveFrameForward(FrameElement frame) {
    	int index = frames.indexOf(frame);
    	// With [A, B, C], moving A gives index 0 and a list of [B, A, C]; A's node goes before
    	// C's, found at index+2. When the frame lands last, it is appended instead.
    	if (index != frames.size() - 1 && index >= 0) {
			frames.remove(frame);
	    	frames.add(index + 1, frame);
	    	this.getNode().removeChild(frame.getNode());
	    	if(index + 1 == frames.size() - 1) {
	    		this.getNode().appendChild(frame.getNode());
	    	} else {
	    		Node nextSibling = frames.get(index+2).getNode();
	    		this.getNode().insertBefore(frame.getNode(), nextSibling);
	    	}
    	}
    }
    
    public void moveFrameBackward(FrameElement frame) {
    	int index = frames.indexOf(frame);
    	// With [A, B, C], moving C gives index 2 and a list of [A, C, B]; C's node is inserted
    	// before B, which now sits at the old index.
    	if( index > 0) {
    		frames.remove(frame);
        	frames.add(index -1, frame);
        	Node nextSibling = frames.get(index).getNode();
        	this.getNode().removeChild(frame.getNode());
        	this.getNode().insertBefore(frame.getNode(), nextSibling);
    	}
    }
    
    public void moveFrameTo(FrameElement frame, int position) {
    	// position indexes the list after the frame is removed. A position in the last slot
    	// appends the DOM node; otherwise it goes before the frame now at position+1.
    	frames.remove(frame);
    	this.getNode().removeChild(frame.getNode());
    	frames.add(position, frame);
    	if(position >= frames.size() - 1) {
    		this.getNode().appendChild(frame.getNode());
    	} else {
    		Node nextSibling = frames.get(position+1).getNode();
    		this.getNode().insertBefore(frame.getNode(), nextSibling);
    	}
    }
    
    public String getScreenType() {
    	return screenType;
    }
    
    @Override
    protected void saveNode() {
    	// Clear
    	NodeList children = this.getNode().getChildNodes();
		// Walks backwards so every DOM child, including text nodes, is dropped before re-adding.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			this.getNode().removeChild(children.item(i));
		}
		for (int i = 0; i < frames.size(); i++) {
			// Only TextBox frames write their content back; other frames are re-appended
			// unchanged.
			if(frames.get(i).content instanceof TextBox) {
				frames.get(i).saveNode();
			}
			this.getNode().appendChild(frames.get(i).getNode());
		}
		if(thumbnail != null) {
			this.getNode().appendChild(thumbnail.getNode());
		}
		if(background != null) {
			this.getNode().appendChild(background.getNode());
		}
    }
    
    public String getNoteHint() {
    	return noteHint;
    }
}
