/*
 * Text watcher for a one- or two-digit hour or minute field that rewrites each edit into an
 * allowed value and then reports the final text to its binders. beforeTextChanged saves the old
 * text and whether the edit inserted nothing. afterTextChanged compares the new text with the old,
 * either in a pending mode set on the owner or in a normal append mode. Every rewrite it makes is
 * flagged through ignoreNext, so the callback that the rewrite itself triggers is skipped.
 */
package com.fennenex.lib;

import android.text.Editable;
import android.text.TextWatcher;

import com.fennenex.app.gui.lib.HintEditText;
import com.fennenex.lib.listeners.TextWatcherBinder;

import java.util.Vector;

public final class TimeFieldWatcher implements TextWatcher {

    private HintEditText owner;
    private String previousText;
    /**
     * True when the last edit inserted no characters, as set by beforeTextChanged.
     */
    private boolean isDeleting = false;
    private boolean hasHours;
    /**
     * Set just before each replace or clear made here; the nested afterTextChanged that the change
     * fires resets it and skips all work, including notifying binders.
     */
    private boolean ignoreNext = false;
    /**
     * When false, afterTextChanged does nothing and binders are not told of changes.
     */
    private boolean enabled = true;
    private Vector listeners = new Vector();
    /**
     * Stays 0 until updateMaxValue runs, and with 0 every appended value above zero is rejected,
     * so call updateMaxValue before the user edits.
     */
    private int maxValue;

    public TimeFieldWatcher(HintEditText owner, boolean hasHours) {
        this.owner = owner;
        this.hasHours = hasHours;
    }

    public final int getMaxValue() {
        return maxValue;
    }

    public final void addListener(TextWatcherBinder binder) {
        listeners.add(binder);
    }

    /**
     * Hours allow up to 12 in 12-hour mode and 23 otherwise; minutes allow 59. With 12, the value
     * 0 is also rejected later.
     */
    public final void updateMaxValue(boolean is12HourFormat) {
        if (hasHours) {
            maxValue = is12HourFormat ? 12 : 23;
        } else {
            maxValue = 59;
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (enabled) {
            if (ignoreNext) {
                ignoreNext = false;
                System.out.println("ignoreNext: " + editable);
            } else {
                // An empty previous text skips all rewriting and leaves the owner's pending mark
                // untouched, so the first typed characters are kept as entered and only passed to
                // binders.
                if (previousText.length() > 0) {
                    System.out.println("afterTextChanged: " + editable);
                    // The owner's pending mark is read and cleared here, so it affects exactly one
                    // edit.
                    boolean pending = owner.isPending();
                    owner.clearPending();
                    if (pending && editable != null) {
                        if (!isDeleting) {
                            boolean found = false;
                            char charAt = '\0';
                            // Pending mode: the first character absent from the old text replaces
                            // the whole field, e.g. old "12" with 5 typed becomes "5"; a non-digit
                            // empties the field.
                            for (int i = 0; i < editable.length(); i++) {
                                charAt = editable.charAt(i);
                                boolean located = false;
                                for (int j = 0; j < previousText.length(); j++) {
                                    if (previousText.charAt(j) == charAt) {
                                        located = true;
                                        break;
                                    }
                                }
                                if (!located) {
                                    System.out.println("Not found: " + charAt);
                                    try {
                                        String value = new String(new char[]{charAt});
                                        Integer.parseInt(value);
                                        ignoreNext = true;
                                        editable.replace(0, editable.length(), value);
                                    } catch (Exception e) {
                                        ignoreNext = true;
                                        editable.clear();
                                    }
                                    found = true;
                                    break;
                                }
                            }
                            // Without new chars, a repeated digit resets the field to it, e.g.
                            // "11" becomes "1". A non-digit clears the field.
                            if (!found) {
                                boolean[] digitSeen = new boolean[10];
                                for (int i = 0; i < editable.length(); i++) {
                                    int charNumber = editable.charAt(i) - '0';
                                    if (charNumber < 0 || charNumber > 9) {
                                        ignoreNext = true;
                                        editable.clear();
                                        break;
                                    }
                                    if (digitSeen[charNumber]) {
                                        System.out.println("Found double: " + charAt);
                                        try {
                                            String value = new String(new char[]{editable.charAt(i)});
                                            Integer.parseInt(value);
                                            ignoreNext = true;
                                            editable.replace(0, editable.length(), value);
                                            break;
                                        } catch (Exception e) {
                                            ignoreNext = true;
                                            editable.clear();
                                            break;
                                        }
                                    }
                                    digitSeen[charNumber] = true;
                                }
                            }
                        } else {
                            // In pending mode any edit that inserts nothing empties the field.
                            editable.clear();
                        }
                    } else {
                        // Normal mode, shrinking: a changed first character is put back, so old
                        // "45" losing the 4 becomes "4", and losing the 5 also leaves "4";
                        // shrinking to empty is allowed, and same-length edits pass untouched.
                        if (editable != null && editable.length() > 0 && editable.length() < previousText.length()) {
                            if (editable.charAt(0) != previousText.charAt(0)) {
                                ignoreNext = true;
                                editable.replace(0, editable.length(), previousText.substring(0, 1));
                            }
                        } else {
                            // Normal mode, growing: only the first new character is appended to
                            // the old text, wherever it was typed, e.g. old "1" with 5 typed in
                            // front gives "15".
                            if (editable != null && editable.length() > previousText.length()) {
                                String newString = previousText;
                                for (int i = 0; i < editable.length(); i++) {
                                    char charAt = editable.charAt(i);
                                    boolean found = false;
                                    for (int j = 0; j < previousText.length(); j++) {
                                        if (previousText.charAt(j) == charAt) {
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found) {
                                        System.out.println("Not found2: " + charAt);
                                        try {
                                            newString = newString + new String(new char[]{charAt});
                                        } catch (Exception e) {
                                            editable.clear();
                                        }
                                        break;
                                    }
                                }
                                // When no new character is found the old text stands, unless the
                                // field now holds exactly two equal characters such as "11".
                                if (newString.equals(previousText)) {
                                    System.out.println("newString.equals(oldString)");
                                    if (editable.length() == 2 && editable.charAt(0) == editable.charAt(1)) {
                                        newString = editable.toString();
                                    }
                                }
                                boolean hasError = false;
                                int value = 0;
                                try {
                                    value = Integer.parseInt(newString);
                                } catch (Exception e) {
                                    hasError = true;
                                }
                                // Rejected text restores the old value: with maxValue 23, old "2"
                                // plus 7 gives 27 and reverts to "2", and a three-character result
                                // also reverts.
                                if (hasError || value > maxValue || (maxValue == 12 && value == 0) || newString.length() > 2) {
                                    ignoreNext = true;
                                    editable.replace(0, editable.length(), previousText);
                                } else {
                                    // Replaces only when the result differs, which avoids a
                                    // needless nested callback.
                                    if (!editable.toString().equals(newString)) {
                                        ignoreNext = true;
                                        editable.replace(0, editable.length(), newString);
                                    }
                                }
                            }
                        }
                    }
                }
                // Binders get the text after any rewrite, including on the first edit and when
                // nothing was changed.
                if (editable != null) {
                    // listeners holds only TextWatcherBinder objects added through addListener,
                    // which is what makes this cast hold.
                    for (TextWatcherBinder binder : (Vector<TextWatcherBinder>) listeners) {
                        binder.bindWatcher(this, editable.toString());
                    }
                }
            }
        }
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        previousText = charSequence.toString();
        isDeleting = after == 0;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
