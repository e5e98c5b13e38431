/*
 * Runnable that, after a one-second pause, makes a view send an accessibility focus event every
 * five seconds for as long as stopped stays false and the view is shown.
 */
package com.fennenex.lib.accessibility;

import android.view.View;

public final class AccessibilityPinger implements Runnable {

  private boolean stopped = false;
  private View mView;
  private int eventType;
  private int interval;

  public AccessibilityPinger(final View view) {
    this.mView = view;
    // AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED
    this.eventType = 32768;
    this.interval = 5000;
  }

  @Override
  public final void run() {
    try {
      Thread.sleep(1000L);
    } catch (final Exception ex) {
    }
    // Interrupted sleeps are swallowed, so only these two checks end the loop; a failed send is
    // printed and the loop goes on.
    while (!this.stopped && this.mView.isShown()) {
      try {
        this.mView.sendAccessibilityEvent(this.eventType);
      } catch (final Throwable exception) {
        exception.printStackTrace();
      }
      try {
        Thread.sleep(this.interval);
      } catch (Exception ex2) {
      }
    }
  }

}
