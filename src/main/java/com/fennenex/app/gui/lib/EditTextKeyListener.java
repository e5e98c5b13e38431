/*
 * Turns key codes from an on-screen KeyboardView into edits of one EditText, and acts only when a
 * key is released. Codes 0–15 and 18 each insert one character (digits, + - * / , > and .), 16
 * deletes, and 17 is an accept key that closes the navigation bar screen and passes a synthetic
 * Enter to a listener. setEditText must be called before the first key release, because onRelease
 * reads that field without a null check. The navigation bar and the Enter listener are optional,
 * and setEnterBlocked turns the accept key off.
 */
package com.fennenex.app.gui.lib;

import android.inputmethodservice.KeyboardView;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;

/**
 * This class is a Listener for the on-screen keyboard. It listens to keyboard events and
 * applies them to an <code>EditText</code>
 * 
 * @see KeyboardView
 */
public final class EditTextKeyListener implements KeyboardView.OnKeyboardActionListener {
	
	/**
	 * Receives the synthetic Enter from code 17, with the field's root view as its source; when
	 * null, code 17 only closes the navigation bar screen.
	 */
	private View.OnKeyListener enterKeyListener;
	private EditText editText;
	/**
	 * Left null by the no-argument constructor, in which case code 17 closes no screen.
	 */
	private NavigationBarActivity navigationBar;
	/**
	 * While true, code 17 does nothing at all: it neither closes the screen nor calls the Enter
	 * listener.
	 */
	private boolean enterBlocked;
	
	public EditTextKeyListener() {
		super();
	}
	
	public EditTextKeyListener(NavigationBarActivity navigationBar) {
		super();
		this.navigationBar = navigationBar;
	}
	
	public EditText getEditText() {
		return this.editText;
	}
	
	public void setEnterKeyListener(View.OnKeyListener onClickListener) {
		this.enterKeyListener = onClickListener;
	}
	
	public void setEditText(EditText editText) {
		this.editText = editText;
	}
	
	public void setEnterBlocked(boolean enterBlocked) {
		this.enterBlocked = enterBlocked;
	}
	
	/**
	 * Every edit happens in onRelease, so this callback and onPress leave the text unchanged.
	 */
	public void onKey(int primaryCode, int[] keyCodes) {
	}

	public void onPress(int primaryCode) {
	}
   
	/**
	 * The key code selects the action, and the selection is read once up front so that each branch
	 * works from the positions before the edit.
	 */
	public void onRelease(int keyCode) {
		CharSequence content;
		int indexStart;
		int indexEnd;
		
		indexStart = editText.getSelectionStart();
		indexEnd = editText.getSelectionEnd();
		switch (keyCode) {
			case 0: //0
				// A non-empty selection is replaced by the character and the cursor lands just
				// after it: "1234" with 1..3 selected and key 9 gives "194" with the cursor at 2.
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "0"));
				} else {
					editText.setText(editText.getText().append('0'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 1: //1
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "1"));
				} else {
					editText.setText(editText.getText().append('1'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 2: //2
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "2"));
				} else {
					editText.setText(editText.getText().append('2'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 3: //3
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "3"));
				} else {
					editText.setText(editText.getText().append('3').toString(), TextView.BufferType.EDITABLE);
				}
				editText.setSelection(indexStart + 1);
				break;
			case 4: //4
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "4"));
				} else {
					editText.setText(editText.getText().append('4'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 5: //5
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "5"));
				} else {
					editText.setText(editText.getText().append('5'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 6: //6
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "6"));
				} else {
					editText.setText(editText.getText().append('6'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 7: //7
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "7"));
				} else {
					editText.setText(editText.getText().append('7'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 8: //8
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "8"));
				} else {
					editText.setText(editText.getText().append('8'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 9: //9
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "9"));
				} else {
					editText.setText(editText.getText().append('9'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 10: //+
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "+"));
				} else {
					editText.setText(editText.getText().append('+'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 11: //-
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "-"));
				} else {
					editText.setText(editText.getText().append('-'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 12: //*
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "*"));
				} else {
					editText.setText(editText.getText().append('*'));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 13: // /
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "/"));
				} else {
					editText.setText(editText.getText().append('/'));
				}
				editText.setSelection(indexStart + 1);
				break;	
			case 14: //,
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, ","));
				} else {
					editText.setText(editText.getText().append(','));
				}
				editText.setSelection(indexStart + 1);
				break;
			case 15: //>
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, ">"));
				} else {
					editText.setText(editText.getText().append('>'));
				}
				editText.setSelection(indexStart + 1);
				break;
			// With a selection, backspace removes the selected range and leaves the cursor where
			// the range began; a field that ends up empty is cleared through
			// TextKeyListener.clear.
			case 16: //backspace
				if (indexStart != indexEnd) {
					content = editText.getText().delete(indexStart, indexEnd);
					if (content.length() == 0) {
						TextKeyListener.clear(editText.getText());
					} else {
						editText.setText(content);
					}
					editText.setSelection(indexStart);
				} else {
					// Without a selection, backspace removes the character before the cursor and
					// does nothing at position 0: "123" with the cursor at 3 becomes "12" with the
					// cursor at 2.
					if (indexStart > 0) {
						if (indexStart == editText.getText().length()) {
							content = editText.getText().subSequence(0, indexStart - 1);
							if (content.length() == 0) {
								editText.setText("");
								TextKeyListener.clear(editText.getText());
							} else {
								editText.setText(content);
							}
							editText.setSelection(indexStart - 1);
						} else {
							// A cursor inside the text deletes the one character before it in
							// place, so "123" with the cursor at 1 becomes "23" with the cursor at
							// 0.
							editText.setText(editText.getText().delete(indexStart - 1, indexStart));
							editText.setSelection(indexStart - 1);
						}
					}
				}
				break;
			case 17: //Enter accept
				   // The navigation bar screen is closed before the Enter listener runs, and both
				   // steps are skipped while enterBlocked is set.
				   if (navigationBar != null && !enterBlocked) {
					   this.navigationBar.closeScreen();
				   }
				if (enterKeyListener != null && !enterBlocked) {
					enterKeyListener.onKey(editText.getRootView(), 
                            KeyEvent.KEYCODE_ENTER, 
                            new KeyEvent (6, KeyEvent.KEYCODE_ENTER));
				}
				break;
			case 18: //.
				if (indexStart != indexEnd) {
					editText.setText(editText.getText().replace(indexStart, indexEnd, "."));
				} else {
					editText.setText(editText.getText().append('.'));
				}
				editText.setSelection(indexStart + 1);
				
				break;
	
			// Any code outside 0–18 is ignored.
			default:
				break;
		}
	}

	/**
	 * Text and swipe callbacks are not used, because this listener takes its input only as key
	 * codes in onRelease.
	 */
	public void onText(CharSequence text) {
	}

	public void swipeDown() {
	}

	public void swipeLeft() {
	}

	public void swipeRight() {
	}

	public void swipeUp() {
	}
}
