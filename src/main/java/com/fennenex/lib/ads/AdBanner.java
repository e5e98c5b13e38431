/*
 * Contract for a banner that can be measured, placed by top/right/bottom and inspected.
 */
package com.fennenex.lib.ads;

import android.view.View;

public interface AdBanner {
    void measure(int widthMeasureSpec, int heightMeasureSpec);
    void layout(int t, int r, int b);
    View getView();
    boolean hasChildViews();
}
