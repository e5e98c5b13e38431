/*
 * Builds a stack-based page navigator: a NavigationBar of BAR_HEIGHT on top and a ViewFlipper
 * below that holds the page views. setRootPage must run first, since it creates the bar and
 * flipper that layout, measure and refresh use. popPage drops the top page, updates the bar from
 * the new top page and the page beneath it, then flips back. release pops down to the root, and
 * onClick pops one page, so the controller can serve as a back-button listener.
 */
package com.fennenex.app.gui.lib.navbar;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.fennenex.app.gui.lib.PickerLayout;

import java.util.Vector;

public class NavigationController extends PickerLayout implements View.OnClickListener {

    public NavigationController(final Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The root page becomes both the current page and the bottom of pageStack, and it is the page
     * release returns to.
     */
    public final void setRootPage(final PageContent page) {
        this.currentPage = page;
        this.rootPage = page;
        this.navBar = new NavigationBar(this.activity);
        this.navBar.setFadingEdgeLength(0);
        this.navBar.setNavItem(page.getNavBar());
        this.navBar.setTitle(page.getTitle());
        this.pageStack.add(this.currentPage);
        this.pageFlipper = new ViewFlipper(this.activity);
        this.pageFlipper.addView(page);
        this.pageFlipper.showNext();
        this.addView(this.navBar);
        this.addView(this.pageFlipper);
    }

    @Override
    public final void refresh() {
        ((PickerLayout) this.pageFlipper.getCurrentView()).refresh();
    }

    @Override
    public final void release() {
        // The loop ends because popPage moves currentPage one step down the stack, whose bottom is
        // rootPage.
        while (this.currentPage != this.rootPage) {
            this.popPage();
        }
    }

    public final void popPage() {
        PageContent prePre = null;
        final PageContent old = (PageContent) this.pageStack.lastElement();

        final InputMethodManager manager = (InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The soft keyboard is hidden for the outgoing page's window even when the stack holds
        // only the root and nothing else changes.
        manager.hideSoftInputFromWindow(old.getWindowToken(), 0);

        if (this.pageStack.size() != 1) {
            this.pageStack.removeElementAt(this.pageStack.size() - 1);
            final PageContent newPage = (PageContent) this.pageStack.lastElement();

            // prePre is the page beneath the new top. For example, popping C from [A, B, C] leaves
            // B as the top, and A's title goes into the center button.
            if (this.pageStack.size() > 1) {
                prePre = (PageContent) this.pageStack.elementAt(this.pageStack.size() - 2);
            }

            old.release();

            if (prePre == null) {
                this.navBar.hideCenterButton();
                this.navBar.setCenterButtonText("");
            } else {
                this.navBar.clearButtons();
                this.navBar.setCenterButtonText(prePre.getTitle());
            }

            this.navBar.setNavItem(newPage.getNavBar());
            this.navBar.setTitle(newPage.getTitle());
            this.currentPage = newPage;
            this.currentPage.refresh();
            // The flipper shows the previous child before the popped page's view, its last child,
            // is removed.
            this.pageFlipper.showPrevious();
            this.pageFlipper.removeViewAt(this.pageFlipper.getChildCount() - 1);
        }
    }

    public final Button getLeftButton() {
        return this.navBar.getLeftButton();
    }

    public final Button getRightButton() {
        return this.navBar.getRightButton();
    }

    @Override
    public void onClick(final View v) {
        this.popPage();
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // The children of the flipper are laid out in the flipper's own coordinates. With a height
        // of 800 and a bar of 88, the flipper spans 88 to 800 and each page is 712 high.
        this.navBar.layout(0, 0, r - l, NavigationBar.BAR_HEIGHT);
        this.pageFlipper.layout(0, NavigationBar.BAR_HEIGHT, r - l, b - t);

        for (int i = 0; i < this.pageFlipper.getChildCount(); i++) {
            this.pageFlipper.getChildAt(i).layout(0, 0, r - l, b - t - NavigationBar.BAR_HEIGHT);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        this.navBar.measure(w, NavigationBar.BAR_HEIGHT);
        this.pageFlipper.measure(w, h - NavigationBar.BAR_HEIGHT);

        for (int i = 0; i < this.pageFlipper.getChildCount(); i++) {
            this.pageFlipper.getChildAt(i).measure(w, h - NavigationBar.BAR_HEIGHT);
        }

        this.setMeasuredDimension(w, h);
    }

    private Activity activity;
    private NavigationBar navBar;
    /**
     * Page stack with the root at index 0 and the current page last.
     */
    private Vector pageStack = new Vector();
    private PageContent currentPage;
    private PageContent rootPage;
    private ViewFlipper pageFlipper;

}
