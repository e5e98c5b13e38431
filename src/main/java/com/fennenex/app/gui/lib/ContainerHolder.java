/*
 * Holds one static LinearLayout so other code can make it visible later; setContainer must run
 * before showContainer.
 */
package com.fennenex.app.gui.lib;

import android.view.View;
import android.widget.LinearLayout;

public final class ContainerHolder {
    private static LinearLayout container;

    public static void showContainer() {
        container.setVisibility(View.VISIBLE);
    }

    public static void setContainer(final LinearLayout container) {
        ContainerHolder.container = container;
    }
}
