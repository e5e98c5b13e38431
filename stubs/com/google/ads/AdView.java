/*
 * Stand-in for the ad SDK (com.google.ads.AdView of the legacy AdMob SDK), which can't be had
 * here. It keeps only what lib/ads/AdBannerView and AdController call: the constructor, the
 * SDK-internal field a_3 (whose l() is the ad's WebView), stopLoading(), destroy() and onLayout.
 * It shows no ads and loads nothing.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.google.ads.internal.AdWebViewHolder;

public class AdView extends RelativeLayout {

    /**
     * The SDK internal that holds the ad's WebView.
     */
    protected final AdWebViewHolder a_3;

    /**
     * Unlike the SDK, this stub reads no ad size or unit id from attrs.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.a_3 = new AdWebViewHolder(context);
        if (this.a_3.l() != null) {
            addView(this.a_3.l());
        }
    }

    /**
     * Stops loading the current ad.
     */
    public void stopLoading() {
        if (this.a_3.l() != null) {
            this.a_3.l().stopLoading();
        }
    }

    /**
     * Releases the ad's WebView.
     */
    public void destroy() {
        if (this.a_3.l() != null) {
            removeView(this.a_3.l());
            this.a_3.l().destroy();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
