package com.melrolia.note;

/**
 * Attribute sets of the app's custom views, read by position.
 */
public final class Styleables {

	public static final class ImageTextStyleables {
		/**
		 * ImageTextView reads index 0 as the image drawable, 1 as the image background and 2 as
		 * the label, so the styleable declares its three attributes in that order.
		 */
		public static final int[] ImageTextView = R.styleable.ImageTextView;
	}
}
