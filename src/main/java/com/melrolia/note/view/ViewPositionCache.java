package com.melrolia.note.view;

/**
 * Shared store for the last scroll position of the editor page.
 */
public class ViewPositionCache {

	private static ViewPositionCache instance;
	private int x;
	private int y;

	public static synchronized ViewPositionCache getInstance() {
		if (instance == null) {
			instance = new ViewPositionCache();
		}
		return instance;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
