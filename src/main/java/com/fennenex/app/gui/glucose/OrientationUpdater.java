package com.fennenex.app.gui.glucose;

import android.content.res.Configuration;

/**
 * Rebuilds the panels when the displayed layout does not match the current
 * orientation.
 */
final class OrientationUpdater implements Runnable {

    /**
     * The timer task which uses this updater. Its owner is checked and
     * updated.
     */
    final GridTimerTask owner;

    /**
     * Create a new orientation updater.
     *
     * @param timerTask
     *            The task which uses this updater.
     */
    OrientationUpdater(final GridTimerTask timerTask) {
        this.owner = timerTask;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // the view with this id only exists in the landscape layout
        final boolean isLandscape = owner.owner.findViewById(86483) != null;
        // Rebuilds only when the device orientation and the shown layout disagree, so a run with
        // matching layouts does nothing and repeated runs do not keep rebuilding.
        if (
                (owner.owner.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !isLandscape)
                || (owner.owner.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && isLandscape)
        ) {
            // The shown layout is landscape exactly when the device is not, so its negation is the
            // orientation to build.
            owner.owner.rebuildPanels(!isLandscape);
        }
    }
}
