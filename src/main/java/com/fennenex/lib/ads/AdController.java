package com.fennenex.lib.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.fennenex.lib.AppLogger;
import com.fennenex.lib.SettingsStore;

/**
 * Singleton that hands out the banner shown in a container; the container is static, so it
 * outlives a cleared instance.
 */
public final class AdController {
    /**
     * AdBanner view
     */
    private AdBannerView adView;
    private FallbackBanner bannerView;

    /**
     * Container view
     */
    private static ViewGroup container;

    /**
     * Ad Banner network code
     */
    private int[] networkCode;

    /**
     * Constructs the AdBanner controller
     * @param ctx the context
     */
    private AdController(final Context ctx) {
        loadConfig(ctx);
    }

    /**
     * AdController instance
     */
    private static AdController instance = null;

    /**
     * Returns the singleton instance fo the AdController
     * @param ctx the context
     * @return the AdController
     */
    public static AdController getInstance(final Context ctx) {
        // Lazily created on first call, and the context is only read here; a later call with
        // another context reuses the existing instance.
        if (instance == null) {
            instance = new AdController(ctx);
        }
        return instance;
    }
    
    /**
     * Loads the network codes 
     * @param ctx the context
     */
    private void loadConfig(final Context ctx) {
        // One slot per ad network; the distribution string is read as "NAME=number;" pairs,
        // matched case-insensitively.
        networkCode = new int[1];
        try {
            final String s = SettingsStore.getInstance(ctx).getAdDistribution();
            final String[] nwords = s.split(";");
            for (int i = 0; i < networkCode.length; i++) {
                final String[] n = nwords[i].split("=");
                // A missing "=" or a non-numeric value throws and drops into the catch, which sets
                // the default.
                final int num = Integer.parseInt(n[1]);                    
                if (n[0].toUpperCase().equals("ADWHIRL")) {
                    networkCode[0] = num;
                }
            }             
        } catch (Exception e) {
            networkCode[0] = 100;
        }
        
        // in case no config found
        for (int i = 0; i < networkCode.length; i++) {
            if (networkCode[i] > 0) {
                break;
            }
        }
        networkCode[0] = 100;
    }

    /**
     * Creates a AdBanner view
     * @param act the activity
     * @param containerView the container view
     * @return bannerView
     */
    public AdBanner createBanner(final Activity act, final ViewGroup containerView) {
        // Read before the banner is built, so the value reflects the config loaded at
        // construction.
        final int num = networkCode[0];

        // advance the ad cycle counter
        final int cycleCount = SettingsStore.getInstance(act).getAdCycleCount();
        // The counter wraps at 100: a stored 99 becomes 0.
        SettingsStore.getInstance(act).setAdCycleCount((cycleCount + 1) % 100);

        // The fallback banner is reused across calls; a reused one is detached from the previous
        // container before the new container is stored.
        if (bannerView == null) {
            bannerView = new FallbackBanner(act);
        } else {
            bannerView.setOnClickListener(null);
            container.removeView(bannerView);
        }

        // Must follow the removeView above, which still needs the old container.
        container = containerView;
        // Advances the frame so every banner request shows the next frame.
        bannerView.nextFrame();
        return bannerView;
    }

    /**
     * Pauses the controller
     */
    public void pause() {
        AppLogger.getInstance().logError("AdController", "pause");
        if (adView != null) {
            AppLogger.getInstance().logError("AdController", "stopping");
            adView.stopLoading();
            adView.pause();
        }
    }

    /**
     * Destroys the controller
     */
    public void destroy() {
        AppLogger.getInstance().logError("AdController", "destroy");
        if (adView != null) {
            // The container can be null if no banner was ever created.
            if (container != null) {
                container.removeView(adView);
            }
            // Errors from stopLoading are only logged so destroy still runs.
            try {
                adView.stopLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adView.destroy();
        }
        adView = null;
        bannerView = null;
        // Clearing the instance makes the next getInstance rebuild the controller and reload its
        // config.
        instance = null;
    }
}
