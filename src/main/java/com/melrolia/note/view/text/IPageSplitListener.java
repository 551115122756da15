package com.melrolia.note.view.text;

import android.text.SpannableStringBuilder;

/**
 * Callbacks for moving text between consecutive pages. Used when an EditText overflows its line
 * limit, or when a deletion leaves room to pull text back.
 */
public interface IPageSplitListener {

	/**
	 * called when text is split
	 * <br>Customer should override this method with the exceeding content in the EditText
	 * @param str, the beyond content in the EditText
	 */
	public void onPageSplit(SpannableStringBuilder str);
	
	/**
	 * called to check cursor reach the first line of EditText
	 */
	public void onPageSplitIn();
	
	/**
	 * called when cursor reach the second line
	 * <br> It is used to inform customer get the second line's content in current page that needs to move to next page
	 * @param str, the second line content and it's followed lines in current page
	 */
	public void onNextPageChange(SpannableStringBuilder str);
	
	/**
	 * called when cursor reach the first line
	 * <br> It is used to inform customer get the first line's content in next page that needs to move to current page
	 * @param count, indicate get the first $count$ characters in the first line in next page
	 * @return the $count$ chracters in the first line in next page
	 */
	public SpannableStringBuilder onPrePageChange(int count);

}
