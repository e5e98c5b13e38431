/*
 * View that draws one bitmap stretched over its whole area and turns touches into clicks and long
 * presses. When a long-press listener is set, a press starts a 250 ms LongPressTask. If the task
 * fires first, it sets longPressed and the release produces no click; a quicker release does
 * click. Without a long-press listener, a release reports a click straight away.
 */
package com.fennenex.app.gui.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.fennenex.lib.listeners.ClickListener;
import com.fennenex.lib.listeners.ViewActionListener;

import java.util.Timer;

public final class PressableBitmapView extends View {
	private Bitmap bitmap;
	private Rect sourceRect;
	private Rect targetRect;

	private ClickListener clickListener;
	private Timer pressTimer;

	/**
	 * Package-visible so that LongPressTask, running on the timer thread, can set it and reach the
	 * listener.
	 */
	boolean longPressed;

	ViewActionListener longPressListener;

	public PressableBitmapView(final Context context, final Bitmap bitmap) {
		super(context);
		this.bitmap = bitmap;
		// Source covers the whole bitmap; the target starts empty and is sized in draw.
		sourceRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		targetRect = new Rect(0, 0, 0, 0);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public final void setClickListener(final ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public final void setLongPressListener(
			final ViewActionListener longPressListener) {
		this.longPressListener = longPressListener;
	}

	public final boolean dispatchPopulateAccessibilityEvent(
			final AccessibilityEvent event) {
		// Returning true marks the accessibility event as fully populated.
		super.dispatchPopulateAccessibilityEvent(event);
		return true;
	}

	@Override
	public final void draw(final Canvas canvas) {
		super.draw(canvas);
		// Target size follows the current view size on every draw, so the bitmap is scaled to fit
		// without keeping its aspect ratio.
		targetRect.right = this.getWidth();
		targetRect.bottom = this.getHeight();

		canvas.drawBitmap(bitmap, sourceRect, targetRect, null);
	}

	public final boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			this.longPressed = false;
			if (this.longPressListener != null) {
				this.pressTimer = new Timer();
				// Consuming the down event is needed to receive the matching up or cancel event.
				this.pressTimer.schedule(new LongPressTask(this), 250L);
				return true;
			}
			return this.clickListener != null;
		} else if ((event.getAction() == MotionEvent.ACTION_UP)
				|| (event.getAction() == MotionEvent.ACTION_CANCEL)) {
			if (this.pressTimer != null) {
				this.pressTimer.cancel();
				// With a long-press listener set, a click listener must also be set, because a
				// quick release calls it without a null check; the long-press listener is
				// refreshed on every release or cancel.
				this.longPressListener.onRefresh();
				// After a long press the release ends the gesture and produces no click.
				// ACTION_CANCEL produces no click.
				if ((longPressed == false)
						&& (event.getAction() == MotionEvent.ACTION_UP)) {
					this.clickListener.onClick(this);
				}
				return true;
			} else if (clickListener != null) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					this.clickListener.onClick(this);
				}
				return true;
			}
		}
		return false;
	}
}
