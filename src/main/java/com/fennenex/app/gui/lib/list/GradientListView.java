package com.fennenex.app.gui.lib.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.widget.ListView;

import com.fennenex.app.config.ImageDimens;

/**
 * This class represents a list screen element with a gradient background.
 */
public final class GradientListView extends BaseListView {
	
	/**
	 * Shared by all instances; each constructor replaces its shader.
	 */
	private static final Paint gradientPaint = new Paint();
	/**
	 * Only the top thumbnail-high band gets the gradient; the width is set on each draw.
	 */
	private static final Rect bounds = new Rect(0, 0, 0, ImageDimens.thumbnailHeight);
	
	/**
	 * Creates a list with a gradient background.
	 * 
	 * @param context The application context.
	 */
	public GradientListView(Context context) {
		super(context);
		
		// Gradient spans one thumbnail height and mirrors beyond it.
		gradientPaint.setShader(new LinearGradient(0, 0, 0, ImageDimens.thumbnailHeight, -16777216, -13421773, Shader.TileMode.MIRROR));
		setBackgroundColor(-13421773);
		// Clears the drawable set by the base class so the plain color from the previous line
		// shows.
		setBackgroundDrawable(null);
		setFadingEdgeLength(0);
		setChoiceMode(ListView.CHOICE_MODE_NONE);
		setDividerHeight(0);
		setDrawSelectorOnTop(false);
	}
	
	/**
	 * Returning false prevents layout animations for this list.
	 */
	public final boolean canAnimate() {
		return false;
	}
	
	/**
	 * Draws the gradient across the full width of the list.
	 * 
	 * @param canvas The canvas to draw on.
	 */
	public final void onDraw(Canvas canvas) {
		// The shared rectangle is adjusted to the current width before each draw.
		bounds.right = getWidth();
		canvas.drawRect(bounds, gradientPaint);
	}
}
