/*
 * Stand-in for an internal class of the ad SDK (legacy AdMob), which can't be had here: the
 * holder of the WebView an ad is shown in, reached by AdBannerView as AdView.a_3.l().
 */
package com.google.ads.internal;

import android.content.Context;
import android.webkit.WebView;

public final class AdWebViewHolder {

    private final WebView webView;

    /**
     * Without a context (AdBannerView passes none) there is no WebView.
     */
    public AdWebViewHolder(Context context) {
        this.webView = context == null ? null : new WebView(context);
    }

    /**
     * The ad's WebView, or null.
     */
    public WebView l() {
        return this.webView;
    }
}
