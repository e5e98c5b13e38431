/*
 * Timer task that, when it fires on the timer thread, marks its owner view as long-pressed and
 * notifies the owner's long-press listener.
 */
package com.fennenex.app.gui.lib;

import java.util.TimerTask;

final class LongPressTask extends TimerTask {

  final PressableBitmapView owner;

  LongPressTask(final PressableBitmapView owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    this.owner.longPressed = true;
    this.owner.longPressListener.onViewReady(this.owner);
  }
}
