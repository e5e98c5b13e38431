/*
 * Works like NavButton but adds a selected flag, with its own content image, beside the pressed
 * flag. Touches only drive the pressed flag, and selection changes only through setSelectedState.
 * Its statics are separate from NavButton's: the left and right edges use the same resources but
 * are decoded again, while the middle and pressed bitmaps come from the selectable resources. The
 * class and its onTouch and setPressed are not final, so subclasses can override them.
 */
package com.fennenex.app.gui.lib.navbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.fennenex.lib.ContextHolder;
import com.meldevio.fennenex.app.R;

public class SelectableNavButton extends Button implements
		View.OnTouchListener {
	static final int edgePx = (int) (5 * ContextHolder.getAnyContext().getResources()
			.getDisplayMetrics().density);

	static Bitmap leftBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext()
					.getResources(),
					R.drawable.gray_round_rect_navigation_button_left);
	static Bitmap rightBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext()
					.getResources(),
					R.drawable.gray_round_rect_navigation_button_right);

	static Bitmap leftPressedBitmap = BitmapFactory.decodeResource(
					ContextHolder.getAnyContext().getResources(),
					R.drawable.gray_round_rect_navigation_selectable_button_left_pressed);
	static Bitmap rightPressedBitmap = BitmapFactory.decodeResource(
					ContextHolder.getAnyContext().getResources(),
					R.drawable.gray_round_rect_navigation_selectable_button_right_pressed);
	static Bitmap middleBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(),
			R.drawable.gray_round_rect_navigation_selectable_button_middle);
	static Bitmap middlePressedBitmap = BitmapFactory.decodeResource(
					ContextHolder.getAnyContext().getResources(),
					R.drawable.gray_round_rect_navigation_selectable_button_middle_pressed);

	/**
	 * Source rects come from the pressed bitmaps and serve the unpressed ones too.
	 */
	static Rect leftSrcRect = new Rect(0, 0, leftPressedBitmap.getWidth(),
			leftPressedBitmap.getHeight());
	static Rect middleSrcRect = new Rect(0, 0, middlePressedBitmap.getWidth(),
			middlePressedBitmap.getHeight());
	static Rect rightSrcRect = new Rect(0, 0, rightPressedBitmap.getWidth(),
			rightPressedBitmap.getHeight());

	/**
	 * Static, so all instances share them; each draw rewrites them before reading them.
	 */
	static Rect leftDstRect = new Rect(0, 0, 0, 0);
	static Rect middleDstRect = new Rect(0, 0, 0, 0);
	static Rect rightDstRect = new Rect(0, 0, 0, 0);

	Rect contentSrcRect = new Rect(0, 0, 0, 0);
	Rect contentDstRect = new Rect(0, 0, 0, 0);

	Bitmap contentBitmap = null;
	Bitmap selectedContentBitmap = null;
	Bitmap pressedContentBitmap = null;

	boolean pressed = false;
	boolean selected = false;

	public SelectableNavButton(Context context) {
		super(context);

		setBackgroundDrawable(new SelectableNavButtonDrawable(this));

		setOnTouchListener(this);
	}

	public final void setContentBitmap(Bitmap contentBitmap) {
		this.contentBitmap = contentBitmap;

		// A null bitmap keeps the old size, and the selected and pressed images are drawn through
		// this same rect.
		if (contentBitmap != null) {
			contentSrcRect.right = contentBitmap.getWidth();
			contentSrcRect.bottom = contentBitmap.getHeight();
		}
	}

	/**
	 * Invalidates so the change shows at once; setting the bitmaps below does not trigger a
	 * redraw.
	 */
	public final void setSelectedState(boolean isSelected) {
		selected = isSelected;
		invalidate();
	}

	public final boolean getSelectedState() {
		return selected;
	}

	public final void setSelectedContentBitmap(Bitmap contentBitmap) {
		selectedContentBitmap = contentBitmap;
	}

	public final void setPressedContentBitmap(Bitmap contentBitmap) {
		pressedContentBitmap = contentBitmap;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN presses the button. ACTION_MOVE outside the view's 0..width by 0..height
		// bounds releases it, and moving back in presses it again.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			setPressed(true);
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
			if ((event.getX() < 0) || (event.getY() < 0)
					|| (event.getX() > getWidth())
					|| (event.getY() > getHeight())) {
				if (pressed)
					setPressed(false);
			} else {
				if (pressed == false)
					setPressed(true);
			}

		// Returning false lets the Button's own handling run, so clicks still fire.
		return false;
	}

	@Override
	public void setPressed(boolean isPressed) {
		// The field is set first because the drawable reads it rather than the view state, and
		// invalidate redraws.
		pressed = isPressed;
		super.setPressed(isPressed);
		invalidate();
	}
}
