package com.fennenex.app.gui.gallery;

/**
 * Receives the direction detected by GallerySwipeListener.
 */
public interface SwipeCallback {
	
	/**
	 * Swipe listener
	 * @param aDirection direction
	 */
	public void onSwipe(SwipeDirection aDirection);
}
