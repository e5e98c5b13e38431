/*
 * Keeps the value bar's bottom text in step with the exchange unit typed into
 * ReminderSettingsView's editor.
 */
package com.fennenex.app.gui.settings2;

import android.text.Editable;
import android.text.TextWatcher;

import com.fennenex.lib.strings.Translations;

final class LabelTextWatcher implements TextWatcher {
	final ReminderSettingsView outer;

	LabelTextWatcher(ReminderSettingsView outer) {
		this.outer = outer;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// Fills template "5026" with the new text and with the factor the bar shows, which is
		// progress plus 5. With progress 3, the arguments are the typed text and "8".
		this.outer.valueBar.setBottomText(Translations.getInstance(this.outer.activity).getTextWithTwoArgs(this.outer.activity, "5026",
				s.toString(),
				String.valueOf(String.valueOf(this.outer.valueBar.getProgress() + 5))
			));
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
