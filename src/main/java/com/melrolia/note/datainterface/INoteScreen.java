/*
 * Declares one screen of a note: its background and thumbnail images, its styled text, and an
 * ordered list of INoteObject layers that the move methods reorder. updateTextAndTrackCursor
 * returns a ScreenReferPosition pairing a screen with an offset, so a cursor can be reported
 * against a screen. connectWithNextScreen and connectWithPreScreen each return a boolean result.
 */
package com.melrolia.note.datainterface;

import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;

import java.util.ArrayList;

public interface INoteScreen {
	public boolean hasThumbnail();

	public Bitmap getThumbnail(boolean isMemCache);

	/**
	 * get background bitmap.
	 */
	public Bitmap getBackground(boolean isMemCache, int targetHeight);
	/**
	 * Unlike the overload above, which takes a target height, this one takes a flag asking for
	 * orientation correction.
	 */
	public Bitmap getBackground(boolean isMemCache, boolean needRectifyOrientation);

	public ArrayList<INoteObject> getObject();

	public void updateText(SpannableStringBuilder newText);

	public void updateText(SpannableStringBuilder newText, String exclusiveImePkg); // update current screen's text and cursor info to full sentence;

	public ScreenReferPosition updateTextAndTrackCursor(SpannableStringBuilder newText, int cursorPosition, String exclusiveImePkg);

	public SpannableStringBuilder getText();

	public String getBackgroundName();

	public void setBackground(Bitmap bkgd);
	public void setBackground(String imageName);

	public boolean isTextVisible();
	public float[] getTextArea();

	public void setThumbnail(Bitmap thumb);
	public void setThumbnail(String imageName);
	public void setThumbnailAsync(Bitmap thumb);
	public void setThumbnailAsyncPre();

    public void addObject(INoteObject object);

    public void moveObjectTop(INoteObject object);
    public void moveObjectUp(INoteObject object);
    public void moveObjectBottom(INoteObject object);
    public void moveObjectDown(INoteObject object);
    public void moveObjectToLayer(INoteObject object, int layerPosition);
    public boolean setTextSymble(int start, int end,boolean isSuperSection);
    public void removeObject(INoteObject object);

    public boolean connectWithNextScreen();
    public boolean connectWithPreScreen();
    
    public String getScreenHint();

    public void syncContentFromOldVer(String content);
    
    public boolean isScreenExpaned();

	/**
	 * Unlike the single-flag overload, this one also takes a wanted size.
	 */
	public Bitmap getThumbnail(boolean isMemCache, int wantSize);
}
