/*
 * Runs on the UI thread after KeyboardDelayTask's delay. It forces the soft keyboard open for the
 * form's focused view and attaches the form's editor listener to both text fields.
 */
package com.fennenex.app.gui.settings3;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask implements Runnable {

  final KeyboardDelayTask task;

  ShowKeyboardTask(KeyboardDelayTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    InputMethodManager immManager = (InputMethodManager)this.task.form.activity
      .getSystemService(Context.INPUT_METHOD_SERVICE);
    immManager.showSoftInput(this.task.form.findFocus(), 
      InputMethodManager.SHOW_FORCED);
    // editorListener is the form itself, so Enter or Done in either field reaches
    // SyncSettingsForm.onEditorAction, which hides the keyboard.
    this.task.form.firstField.getEditText().setOnEditorActionListener(
      this.task.form.editorListener);
    this.task.form.secondField.getEditText().setOnEditorActionListener(
      this.task.form.editorListener);
  }
}
