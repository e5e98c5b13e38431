/*
 * An EditText that paints none of its own text, hint or cursor: their colours are made transparent
 * and a TextFieldDrawable built on this view becomes the background. Paints and measured positions
 * for text, hint and underline are kept in package-visible fields. Every setter that changes the
 * text, gravity, size or typeface recomputes those positions through updateHintLayout. While the
 * view is attached to a window, a Timer calls back into it every 500 ms, and requestRedraw passes
 * work to a handler on the main looper.
 */
package com.fennenex.app.gui.lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;

import com.fennenex.lib.CallbackTimerTask;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.listeners.TextWatcherBinder;

import java.util.Date;
import java.util.Timer;

/**
 * This class extends <code>EditText</code>.
 * 
 * <code>HintEditText</code> hides its native text, hint and cursor and keeps
 * the measurements (baseline, text and hint positions) needed to paint them itself.
 * 
 * @see EditText
 */
public final class HintEditText extends EditText implements TextWatcherBinder {
	Paint textPaint;
	Paint hintPaint;
	Paint underlinePaint;
	/**
	 * Measured positions stay at -1 until updateHintLayout has a height or a text to measure, and
	 * hintX is reset to -1 whenever the hint is empty.
	 */
	float baseline;
	float hintTop;
	float hintBottom;
	float hintX;
	float textX;
	float textEndX;
	/**
	 * A copy of the current text, used for measuring; setText maps null to an empty string.
	 */
	String text;
	boolean initialized;
	boolean hadFocus;
	boolean finished;
	boolean pending;
	
	private Handler handler;
	private CallbackTimerTask blinkTask;
	private Timer blinkTimer;

	/**
	 * Default constructor. Initialization of the class and timers.
	 * @param context
	 */
	public HintEditText(Context context) {
		// Field initialisers and these assignments run after the superclass constructor, so any
		// overridden setter it calls sees null paints, which is why those setters check textPaint.
		super(context);
		this.initialized = false;
		this.baseline = -1;
		this.hintX = -1;
		this.textX = -1;
		this.textEndX = -1;
		this.hintTop = -1;
		this.hintBottom = -1;
		this.text = "";
		this.hadFocus = false;
		this.pending = false;
		this.finished = false;

		this.textPaint = new Paint();
		this.hintPaint = new Paint();
		
		this.underlinePaint = new Paint();
		this.underlinePaint.setStrokeWidth(0);
		this.underlinePaint.setColor(0x80FFA500);
		
		this.hintPaint.setColor(getHintTextColors().getDefaultColor());
		
		// The call goes to super because this class's setTextColor would also make textPaint
		// transparent.
		super.setTextColor(Color.TRANSPARENT);
		setHintTextColor(Color.TRANSPARENT);
		setBackgroundDrawable(new TextFieldDrawable(this));
		
		setCursorVisible(false);
		
		
		
		if (FormatUtils.isHardKeyboardHidden()) {
			setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES); 
		} else {
			//This code to prevent virtual keyboard shown
			setInputType(0);
		}
		
		// While the view is attached, a Timer thread fires every 500 ms. Its callback goes through a
		// handler on the main looper, so the view is touched only on the UI thread.
		handler  = new CursorBlinkHandler(this, Looper.getMainLooper());
		
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (blinkTimer == null) {
			blinkTask = new CallbackTimerTask();
			blinkTask.setCallback(this);
			blinkTimer = new Timer();
			// The first run is immediate and later runs follow every 500 ms; the null check stops
			// a second attach from starting another timer.
			blinkTimer.schedule(blinkTask, new Date(), 500);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (blinkTimer != null) {
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// attach creates a new one.
			blinkTimer.cancel();
			blinkTimer = null;
		}
		super.onDetachedFromWindow();
	}

	
	final void updateHintLayout () {

		if (textPaint != null) {
			
			// Vertical values are skipped until the view has a height, which leaves the earlier or
			// -1 values in place.
			float height = getHeight();
			if (height > 0) {
			
				// Ascent is negative, so with height 100, ascent -20 and descent 5, the centred
				// case gives 50.5 - 12.5 + 20 = 58 and hint bounds of 38 to 63, while top gravity
				// gives 20 and bottom gravity gives 95.
				float textAscent = textPaint.ascent();
				float textDescent = textPaint.descent();
				if ((getGravity() & Gravity.BOTTOM) == Gravity.BOTTOM) {
					baseline = height - textDescent;
				} else if ((getGravity() & Gravity.TOP) == Gravity.TOP) {
					baseline = -textAscent;
				} else {
					baseline = ((height + 1) / 2)
							- ((textDescent - textAscent) / 2) - textAscent;
				}
			
				hintTop =  baseline + textAscent;
				hintBottom = baseline + textDescent;
				
			}
		}
		
		String text = this.text;
		if (text != null && textPaint != null) {
			float width = textPaint.measureText(text);
			if ((getGravity() & Gravity.LEFT) == Gravity.LEFT) {
				textX = 0;
				textEndX = width;
				if (getHint() != null && getHint().length() > 0) {
					hintX = 0;
				} else {
					hintX = -1;
				}
			} else if ((getGravity() & Gravity.RIGHT) == Gravity.RIGHT) {
				textX = getWidth() - width;
				textEndX = textX + width;
				if (getHint() != null && getHint().length() > 0) {
					float hintWidth = hintPaint.measureText(getHint().toString());
					hintX = getWidth() - hintWidth;
				} else {
					hintX = -1;
				}
			} else {
				// getWidth() / 2 is integer division, so a 201-pixel view with 50-pixel text gives
				// textX 100 - 25 = 75 and textEndX 125.
				textX = getWidth() / 2 - width / 2;
				textEndX = textX + width;
				if (getHint() != null && getHint().length() > 0) {
					float hintWidth = hintPaint.measureText(getHint().toString());
					hintX = getWidth() / 2 - hintWidth / 2;
				} else {
					hintX = -1;
				}
			}
		}
	}

	/**
	 * Can be called from the Timer thread, because the message is handled on the main looper.
	 */
	public void requestRedraw() {
		Message message = this.handler.obtainMessage();
		if (message.getTarget() != null) {
			message.sendToTarget();
		}
	}

	/* (non-Javadoc)
	 * This method supported as TextWatcherBinder interface implementation.
	 * It stores the text to display, moves the selection to the end and updates the layout.
	 * 
	 * @see com.fennenex.lib.listeners.TextWatcherBinder#bindWatcher(android.text.TextWatcher, java.lang.String)
	 */
	@Override
	 public void bindWatcher(TextWatcher textWatcher, String text) {
		pending = false;
		// Stores the text for measuring without calling super.setText, then moves the cursor to
		// the end of the widget's own buffer.
		this.text = text;
		super.setSelection(super.getText().length());
		updateHintLayout();
	}
	
	public final void setPlainText (String text) {
		this.setText(text, BufferType.EDITABLE);
	}
	
	public final void markFinished () {
		this.finished = true;
	}
	
	public final boolean isPending () {
		return this.pending;
	}
	
	public final void clearPending () {
		this.pending = false;
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#setGravity(int)
	 */
	 public final void setGravity (int gravity) {
		super.setGravity(gravity);
		updateHintLayout();
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#setText(java.lang.CharSequence, android.widget.TextView.BufferType)
	 */
	 public final void setText (CharSequence text, BufferType type) {
	 	// The copy is taken before super.setText so that updateHintLayout measures the new value,
	 	// and the cursor is then moved to the end.
	 	this.text = text == null ? "" : text.toString();
		super.setText(text, type);
		super.setSelection(super.getText().length());
		updateHintLayout();
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#setTextColor(int)
	 */
	 public final void setTextColor (int color) {
		super.setTextColor(Color.TRANSPARENT);
		if (this.textPaint != null) this.textPaint.setColor(color);
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#setTextSize(float)
	 */
	 public final void setTextSize (float size) {
		if (this.textPaint != null) {
			// The paints are sized in pixels by scaling with display density, so 16 at density 2
			// gives 32, while the superclass gets the unscaled size; nothing is applied, not even
			// to the superclass, while textPaint is null.
			this.textPaint.setTextSize(size 
					* ContextHolder.getAnyContext().getResources().getDisplayMetrics ().density);
			this.hintPaint.setTextSize(size 
					* ContextHolder.getAnyContext().getResources().getDisplayMetrics ().density);
			updateHintLayout();
			super.setTextSize(size);
		}
		
	}

	/* (non-Javadoc)
	 * @see android.widget.TextView#setTypeface(android.graphics.Typeface)
	 */
	public final void setTypeface (Typeface tf) {
		super.setTypeface(tf);
		if (this.textPaint != null) {
			this.textPaint.setTypeface(tf);
			updateHintLayout();
		}
	} 
}
