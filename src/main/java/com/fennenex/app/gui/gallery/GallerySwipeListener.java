package com.fennenex.app.gui.gallery;

import android.view.MotionEvent;
import android.view.View;

/**
 * Turns touch events into a SwipeDirection and passes one to the callback on every event,
 * returning true so the view keeps receiving the gesture. Codes are 0 for none, 1 left-to-right, 2
 * right-to-left, 3 top-to-bottom and 4 bottom-to-top. A movement counts only when it exceeds 100
 * pixels along its axis.
 */
public final class GallerySwipeListener implements View.OnTouchListener {
	
	/**
	 * Settings for swipe functionality (photo gallery)
	 */
	private float startX;
	private float endX;
	private float startY;
	private float endY;
	private SwipeCallback listener;
	
	/**
	 * Constructor
	 * @param aListener listener
	 */
	public GallerySwipeListener(SwipeCallback aListener) {
		this.listener = aListener;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public final boolean onTouch(View aView, MotionEvent aEvent) {
		// A fresh object per event starts at 0, so moves and other actions report no direction.
		SwipeDirection swipeDirection = new SwipeDirection();
		
		switch (aEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.startX =aEvent.getX();
				this.startY = aEvent.getY();
				
			case MotionEvent.ACTION_UP:
				endX =aEvent.getX();
				endY = aEvent.getY();
				
				float deltaX = this.startX - this.endX;
				float deltaY = this.startY - this.endY;
				
				if (Math.abs(deltaX) > 100.0F) {
					if (deltaX < 0)	{
						// left to right
						swipeDirection.setDirection(1);
					}
					if (deltaX > 0)	{
						// right to left
						swipeDirection.setDirection(2);
					}
				}
				
				// The vertical check runs last and overwrites the horizontal code, so a drag with
				// deltaX -150 and deltaY -120 reports 3, not 1.
				if (Math.abs(deltaY) > 100.0F) {
					if (deltaY < 0) {
						// top to bottom
						swipeDirection.setDirection(3);
					}
					if (deltaY > 0)	{
						// bottom to top
						swipeDirection.setDirection(4);
					}
				}
				break;
			default:
				break;
		}
		
		listener.onSwipe(swipeDirection);
		
		return true;
	}
}
