package com.fennenex.app.gui.gallery;

/**
 * Class is defining swipe geometry
 */
public final class SwipeDirection {

	// Direction
	private int direction = -1;
	
	public SwipeDirection()	{
		// 0 means no swipe; 1 to 4 are left-to-right, right-to-left, top-to-bottom and
		// bottom-to-top.
		this.direction = 0;
	}
	
	/**
	 * Getter
	 * @return direction
	 */
	public final int getDirection()	{
		return this.direction;
	}
	
	/**
	 * Setter
	 * @param aDirection direction
	 */
	public final void setDirection(int aDirection) {
		this.direction = aDirection;
	}
}
