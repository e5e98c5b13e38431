package com.fennenex.app.gui.lib.list;

import android.content.Context;
import android.widget.ListView;

import com.fennenex.app.gui.lib.DarkBackgroundDrawable;
import com.fennenex.app.gui.lib.items.SelectorDrawable;

/**
 * This class refers to a list screen element that fills its whole measured size.
 */
public class BaseListView extends ListView {
	
	/**
	 * Creates a list without dividers and fading edges.
	 * 
	 * @param context The application context.
	 */
	public BaseListView(Context context) {
		super(context);
		setBackgroundDrawable(new DarkBackgroundDrawable());
		setFadingEdgeLength(0);
		setDividerHeight(0);
		setSelector(new SelectorDrawable());
	}
	
	/**
	 * Children are laid out without calling the ListView implementation of this method.
	 */
	protected void onLayout(boolean hasChanged, int l, int t, int r, int b) {
		layoutChildren();
	}
	
	/**
	 * Always fills the size offered by the parent, whatever the measure mode.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		measureChildren(width, height);
		setMeasuredDimension(width, height);
	}
}
