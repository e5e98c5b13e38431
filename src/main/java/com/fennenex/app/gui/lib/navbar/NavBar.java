/*
 * Stacks a title bar above a page view inside a PickerLayout. setPage builds a NavigationBar from
 * the page's getNavBar() value and title, then adds the bar and then the page as children. The
 * button getters read the bar's buttons. onMeasure and onLayout give the bar a BAR_HEIGHT strip
 * across the top and give the page the rest.
 */
package com.fennenex.app.gui.lib.navbar;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.fennenex.app.gui.lib.PickerLayout;

public final class NavBar extends PickerLayout {
	/**
	 * Stays null until setPage runs, and the button getters, onMeasure and onLayout all
	 * dereference it, so setPage has to come first.
	 */
	private NavigationBar titleBar;
	private PageContent page;
	private Activity activity;

	public NavBar(Activity parentActivity) {
		super(parentActivity);
		this.activity = parentActivity;
    }

	public final void resetPage() {
		page.close();
	}

	public final void setPage(PageContent page) {
		titleBar = new NavigationBar(activity);
		titleBar.setFadingEdgeLength(0);
		titleBar.setNavItem(page.getNavBar());
		titleBar.setTitle(page.getTitle());

		this.page = page;

		// Focus goes to the title bar, which is announced by the page title, rather than to this
		// container.
		setFocusable(false);
		titleBar.setFocusable(true);
		titleBar.setFocusableInTouchMode(true);
		titleBar.setContentDescription(page.getTitle());

		addView(titleBar);
		addView(this.page);
	}

	public final PageContent getPage() {
		return page;
	}

	public final Button getLeftButton() {
		return titleBar.getLeftButton();
	}
	
	@Override
	public final void refresh() {
		destroyDrawingCache();
		invalidate();
		forceLayout();
	}
	
	@Override
	public final void release() {
	}

	public final Button getRightButton() {
		return titleBar.getRightButton();
	}

	// The pages call the right button by these names too.
	public final Button getButton() {
		return getRightButton();
	}

	public final Button getTargetView() {
		return getRightButton();
	}

	public final Button resetMode() {
		return getRightButton();
	}

	public final Button save() {
		return getRightButton();
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Coordinates are relative to this view: with l=0, r=480, t=0, b=800 the bar fills 0..480
		// by 0..BAR_HEIGHT and the page fills 0..480 by BAR_HEIGHT..800.
		titleBar.layout(0, 0, r - l, NavigationBar.BAR_HEIGHT);
		page.layout(0, NavigationBar.BAR_HEIGHT, r - l, b - t);
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Spec modes are ignored, so the view always reports the full sizes it was offered.
		int maxWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int maxHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		// Each child is measured with exact specs built from the sizes it is laid out at.
		titleBar.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(NavigationBar.BAR_HEIGHT, View.MeasureSpec.EXACTLY));
		page.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(maxHeight - NavigationBar.BAR_HEIGHT, View.MeasureSpec.EXACTLY));

		setMeasuredDimension(maxWidth, maxHeight);
	}
}
