/*
 * Runs on a background thread, waits about 250 ms, then posts a ShowKeyboardTask to the UI thread
 * of the form's activity.
 */
package com.fennenex.app.gui.settings3;

final class KeyboardDelayTask implements Runnable {

  final SyncSettingsForm form;

  KeyboardDelayTask(SyncSettingsForm form) {
    this.form = form;
  }

  @Override
  public synchronized void run() {
    try {
      // Waits on this task's own monitor, which run holds because it is synchronized; an
      // interruption is only printed, and the keyboard task is still posted.
      wait(250L);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    this.form.activity.runOnUiThread(new ShowKeyboardTask(this));
  }
}
