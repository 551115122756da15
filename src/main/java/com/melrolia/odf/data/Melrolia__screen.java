/*
 * Models one screen: a range read from its start and end attributes, an optional hint, type and
 * expanded flag, an ordered list of draw:frame children, and optional thumbnail and background
 * children. The frame methods change the Java list and the DOM together so the relative order of
 * frames matches in both, with the end of the list being what the method names call top. saveNode
 * rebuilds the element's children from this state, so any child not held in these fields is
 * dropped on save.
 */
package com.melrolia.odf.data;

import android.util.Log;

import com.melrolia.odf.doc.OdfDoc;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Melrolia__screen extends OdfElement {

	private static final String TAG = "Melrolia__screen";

	private static final String MELROLIA_SCREEN_START = "melrolia:screen-start";
	private static final String MELROLIA_SCREEN_END = "melrolia:screen-end";
	private static final String MELROLIA_SCREEN_BACKGROUND = "melrolia:background";
	private static final String MELROLIA_SCREEN_TYPE = "melrolia:screen-type";
	private static final String DRAW_FRAME = "draw:frame";
	private static final String MELROLIA_SCREEN_THUMBNAIL = "melrolia:thumbnail";
	private static final String MELROLIA_SCREEN_EXPANDED = "melrolia:screen-expanded";
	private static final String HINT = "melrolia:note-hint";
	
	/**
	 * Holds start and end, each -1 while unset; typeSetted needs both to be 0 or above.
	 */
	private int[] mRange;
	private String mScreenType;
	private ArrayList<Draw__frame> mDrawFrames;
	private Melrolia__background mBackground;
	private Melrolia__thumbnail mThumbnail;
	
	private String mScreenHint;
	// No initializer, which would run after the super constructor's parse.
	private boolean mIsScreenExpanded;
	
	public Melrolia__screen(Node ownerNode, OdfDoc ownerDoc) {
		super(ownerNode, ownerDoc);
	}

	@Override
	protected void parseAttribute(Node ownerNode) {
		// Reset before reading, so a missing start or end attribute stays -1.
		mRange = new int[]{-1,-1};
		NamedNodeMap attrs = ownerNode.getAttributes();
		for(int i = 0; i < attrs.getLength(); i++) {
			Node attrNode = attrs.item(i);
			String 	name = attrNode.getNodeName();
			if(name.equals(MELROLIA_SCREEN_START)) {
				// A non-numeric value throws NumberFormatException out of the parse.
				mRange[0] = Integer.valueOf(attrNode.getNodeValue());
			} else if(name.equals(MELROLIA_SCREEN_END)) {
				mRange[1] = Integer.valueOf(attrNode.getNodeValue());
			} else if(name.equals(HINT)) {
				mScreenHint = attrNode.getNodeValue();
			}  else if(name.equals(MELROLIA_SCREEN_EXPANDED)) {
				mIsScreenExpanded = Boolean.parseBoolean(attrNode.getNodeValue());
			} else if(name.equals(MELROLIA_SCREEN_TYPE)) {
				mScreenType = attrNode.getNodeValue();
			} else {
				Log.d(TAG, "Find unknow attr " + name);
			}
		}
	}
	
	@Override
	protected void parseChildren(Node ownerNode) {
		NodeList children = ownerNode.getChildNodes();
		mDrawFrames = new ArrayList<Draw__frame>();
		for(int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String 	name = child.getNodeName();
			// Frames are kept in document order, which is the order the move methods work on.
			if(name.equals(DRAW_FRAME)) {
				mDrawFrames.add(new Draw__frame(child, getOwnerDoc()));
			} else if(name.equals(MELROLIA_SCREEN_THUMBNAIL)) {
				mThumbnail = new Melrolia__thumbnail(child, getOwnerDoc());
			} else if(name.equals(MELROLIA_SCREEN_BACKGROUND)) {
				mBackground = new Melrolia__background(child, getOwnerDoc());
			} else {
				Log.d(TAG, "Find unknow child " + name);
			}
		}
	}

	public boolean typeSetted() {
		return mRange[0] >= 0 && mRange[1] >= 0;
	}
	
	public int[] getRange() {
		// Returns a copy, so callers cannot change mRange except through setRange.
		return new int[]{mRange[0],mRange[1]};
	}

	public void setRange(int start,int end) {
		mRange[0] = start;
		mRange[1] = end;
		Attr nodeStart = getAttrNodeByName(MELROLIA_SCREEN_START);
		nodeStart.setNodeValue(String.valueOf(start));
		Attr nodeEnd = getAttrNodeByName(MELROLIA_SCREEN_END);
		nodeEnd.setNodeValue(String.valueOf(end));
	}

	public void setThumbnail(String thumbnail) {
		if(mThumbnail == null) {
			// Created on first use from this screen's node and the thumbnail tag name.
			mThumbnail = new Melrolia__thumbnail(mOwnerNode, getOwnerDoc(), MELROLIA_SCREEN_THUMBNAIL);
		}
		mThumbnail.setThumbnail(thumbnail);
	}
	
	public String getThumbnail() {
		return mThumbnail == null ? null : mThumbnail.getThumnailName();
	}
	
	public void setBackground(String background) {
		if(mBackground == null) {
			mBackground = new Melrolia__background(mOwnerNode, getOwnerDoc(), MELROLIA_SCREEN_BACKGROUND);
		}
		// A value that contains the path separator is stored as given. A bare name gets a
		// "Pictures" folder prefix, so "sky.png" becomes "Pictures/sky.png" where the separator is
		// "/". A null argument takes the else branch and is concatenated as "null".
		if (background != null && background.contains(File.separator)) {
			mBackground.setBackground(background);
		} else {
			mBackground.setBackground("Pictures" + File.separator + background);
		}
	}

	public String getBackground() {
		return mBackground == null ? null : mBackground.getBackground();
	}
	
	public ArrayList<Draw__frame> getDrawFrames() { return mDrawFrames; }
	
	public void appendDrawFrames(Draw__frame drawFrame) {
		mDrawFrames.add(drawFrame);
		getOwnerNode().appendChild(drawFrame.getOwnerNode());
	}
	
	public void removeDrawFrames(Draw__frame drawFrame) {
		mDrawFrames.remove(drawFrame);
		getOwnerNode().removeChild(drawFrame.getOwnerNode());
	}
	
	public void moveDrawFramesTop(Draw__frame drawFrame) {
		int index = mDrawFrames.indexOf(drawFrame);
		// Does nothing when the frame is already last or is not in the list.
		if(index == mDrawFrames.size()-1 || index < 0) {
			return;
		}
		mDrawFrames.remove(drawFrame);
		mDrawFrames.add(drawFrame);
		getOwnerNode().removeChild(drawFrame.getOwnerNode());
		getOwnerNode().appendChild(drawFrame.getOwnerNode());
	}

	public void moveDrawFramesBottom(Draw__frame drawFrame) {
		int index = mDrawFrames.indexOf(drawFrame);
		// Does nothing when the frame is already first or is absent (index -1).
		if(index <= 0) {
			return;
		}
		mDrawFrames.remove(drawFrame);
		mDrawFrames.add(0, drawFrame);
		// After the list move, the old first frame is at index 1. For [A,B,C], moving C gives
		// [C,A,B], and C's node goes before A's.
		Node nextNode = mDrawFrames.get(1).getOwnerNode();
		getOwnerNode().removeChild(drawFrame.getOwnerNode());
		getOwnerNode().insertBefore(drawFrame.getOwnerNode(), nextNode);
	}
	
	public void moveDrawFramesUp(Draw__frame drawFrame) {
		int index = mDrawFrames.indexOf(drawFrame);
		if(index == mDrawFrames.size()-1 || index < 0) {
			return;
		}
		mDrawFrames.remove(drawFrame);
		// Swaps the frame with the next one. For [A,B,C,D], moving B gives [A,C,B,D] and B's node
		// goes before D's; moving C instead makes it last, so its node is appended.
		mDrawFrames.add(index+1, drawFrame);
		getOwnerNode().removeChild(drawFrame.getOwnerNode());
		if(index+1 == mDrawFrames.size()-1) {
			getOwnerNode().appendChild(drawFrame.getOwnerNode());
		} else {
			Node nextNode = mDrawFrames.get(index+2).getOwnerNode();
			getOwnerNode().insertBefore(drawFrame.getOwnerNode(), nextNode);
		}
	}
	
	public void moveDrawFramesDown(Draw__frame drawFrame) {
		int index = mDrawFrames.indexOf(drawFrame);
		if(index <= 0) {
			return;
		}
		mDrawFrames.remove(drawFrame);
		// For [A,B,C], moving C gives [A,C,B]; the frame now at the old index is B, and C's node
		// goes before it.
		mDrawFrames.add(index-1, drawFrame);
		Node nextNode = mDrawFrames.get(index).getOwnerNode();
		getOwnerNode().removeChild(drawFrame.getOwnerNode());
		getOwnerNode().insertBefore(drawFrame.getOwnerNode(), nextNode);
	}
	
	public void moveDrawFramesTo(Draw__frame drawFrame, int index) {
		// The frame is not looked up first. The index counts positions after removal, so it must
		// lie between 0 and the reduced size. For [A,B,C], moving A to 2 gives [B,C,A], and the
		// node is appended.
		mDrawFrames.remove(drawFrame);
		getOwnerNode().removeChild(drawFrame.getOwnerNode());
		mDrawFrames.add(index, drawFrame);
		if(index >= mDrawFrames.size()-1) {
			getOwnerNode().appendChild(drawFrame.getOwnerNode());
		} else {
			Node nextNode = mDrawFrames.get(index+1).getOwnerNode();
			getOwnerNode().insertBefore(drawFrame.getOwnerNode(), nextNode);
		}
	}
	
	public String getScreenType() {
		return mScreenType;
	}
	
	@Override
	protected void saveNode() {
		NodeList children = mOwnerNode.getChildNodes();
		// Clears every child, including whitespace and unrecognised ones. It then appends the
		// frames in list order, followed by the thumbnail and then the background. Walking
		// backwards avoids skips in the live NodeList.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			mOwnerNode.removeChild(child);
		}
		for (int i = 0; i < mDrawFrames.size(); i++) {
			// Only text-box frames are saved first, so their text:p children are rebuilt from the
			// edited text; other frames are re-attached as they are.
			if(mDrawFrames.get(i).mContent instanceof Draw__text_box){
				mDrawFrames.get(i).saveNode();
			}	
			mOwnerNode.appendChild(mDrawFrames.get(i).mOwnerNode);
		}
		if(mThumbnail != null) {
			mOwnerNode.appendChild(mThumbnail.mOwnerNode);
		}
		if(mBackground != null) {
			mOwnerNode.appendChild(mBackground.mOwnerNode);
		}
	}
	
	public String getScreenHint() {
		return mScreenHint;
	}
	
	public boolean getScreenExpaned() {
		return mIsScreenExpanded;
	}
}
