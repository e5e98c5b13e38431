package com.fennenex.app.gui.gallery;

import android.widget.ImageView;

/**
 * Represents one page in gallery
 */
public final class GalleryPage {
	
	/**
	 * A page pairs the displayed ImageView with the stored file name, which is used to find the
	 * entry again for deletion.
	 */
	private ImageView view = null;
	private String fileName = "";
	
	/**
	 * Constructor
	 * @param view image view
	 * @param fileName file name
	 */
	public GalleryPage(ImageView view, String fileName) {
		this.view = view;
		this.fileName = fileName;
	}
	
	/**
	 * Accessor to view member variable
	 * @return view, instance of ImageView
	 */
	public final ImageView getView() {
		return view;
	}
	
	/**
	 * Accessor to fileName member variable
	 * @return file name
	 */
	public final String getFileName() {
		return this.fileName;
	}
}
