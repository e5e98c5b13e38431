/*
 * An abstract page: subclasses supply a title and a NavBarModel; getErrorMessage defaults to null,
 * which lets closing proceed.
 */
package com.fennenex.app.gui.lib.navbar;

import android.content.Context;

import com.fennenex.app.gui.lib.PickerLayout;

public abstract class PageContent extends PickerLayout {

    public PageContent(final Context context) {
        super(context);
    }

    public abstract void close();

    public abstract NavBarModel getNavBar();

    public abstract String getTitle();

    public String getErrorMessage() {
        return null;
    }
}
