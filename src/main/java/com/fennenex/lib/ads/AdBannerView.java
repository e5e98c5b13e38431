/*
 * Ad view that fits the library banner to the AdBanner contract, returning itself as its view and
 * reporting whether it currently holds children.
 */
package com.fennenex.lib.ads;

import android.view.View;

import com.google.ads.AdView;

public final class AdBannerView extends AdView implements AdBanner {

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void layout(final int t, final int r, final int b) {
        // The left edge centres a 320 dp banner: at density 2 it is 640 px, so on a 1080 px screen
        // left is 540 - 320 = 220, and a screen no wider starts at 0.
        final int width = (int)(320 * getResources().getDisplayMetrics().density);
        final int swidth = getResources().getDisplayMetrics().widthPixels;
        if (swidth > width) {
            super.layout(swidth / 2 - width / 2, t, r, b);
        } else {
            super.layout(0, t, r, b);
        }
    }

    @Override
    public void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean hasChildViews() {
        return getChildCount() > 0;
    }

    protected AdBannerView() {
        super(null, null);
    }

    /**
     * Pauses the ad timers.
     */
    public void pause() {
        a_3.l().pauseTimers();
    }
}
