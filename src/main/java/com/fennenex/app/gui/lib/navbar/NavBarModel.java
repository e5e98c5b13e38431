/*
 * Holds the state of a bar's two side buttons, each with a visibility flag, a title and a click
 * listener, plus an int mode and index. Every member only stores or returns a field, and nothing
 * is pushed to a view. Titles and listeners start null, flags start false, and mode and index
 * start at 0.
 */
package com.fennenex.app.gui.lib.navbar;

import android.view.View;

public final class NavBarModel {
	private boolean leftVisible;
	private boolean rightVisible;

	private String leftTitle;
	private String rightTitle;

	private int mode;
	private int index;

	private View.OnClickListener leftClickListener = null;
	private View.OnClickListener rightClickListener = null;

	public final void setLeftClickListener(View.OnClickListener listener) {
		leftClickListener = listener;
	}
	
	public final void setLeftTitle(String text) {
		leftTitle = text;
	}

	public final void setLeftVisible(boolean isVisible) {
		leftVisible = isVisible;
	}

	public final boolean getLeftVisible() {
		return leftVisible;
	}

	public final void setRightClickListener(View.OnClickListener listener) {
		rightClickListener = listener;
	}
	
	public final void setRightTitle(String text) {
		rightTitle = text;
	}

	public final void setRightVisible(boolean isVisible) {
		rightVisible = isVisible;
	}

	public final boolean getRightVisible() {
		return rightVisible;
	}

	public final String getLeftTitle() {
		return leftTitle;
	}

	public final String getRightTitle() {
		return rightTitle;
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * mode is assigned only here, so it stays at its initial 0.
	 */
	public final void resetMode() {
		mode = 0;
	}

	public final int getIndex() {
		return index;
	}

	/**
	 * Sets index to 1, while a new model starts at 0.
	 */
	public final void selectFirst() {
		index = 1;
	}
	
	public final View.OnClickListener getLeftClickListener() {
		return leftClickListener;
	}

	public final View.OnClickListener getRightClickListener() {
		return rightClickListener;
	}
}
