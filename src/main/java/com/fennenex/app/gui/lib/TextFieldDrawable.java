/*
 * Draws a HintEditText's content from fields the owner keeps. When focused it draws the text and a
 * cursor line; when not, it draws the text, or the hint in hintPaint if there is no text. The
 * owner's initialized flag, flipped by CursorBlinkHandler, makes the cursor blink, and a negative
 * baseline makes it ask the owner to compute its layout first.
 */
package com.fennenex.app.gui.lib;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

final class TextFieldDrawable extends Drawable {

    final HintEditText owner;

    TextFieldDrawable(final HintEditText owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void draw(final Canvas canvas) {
        if (this.owner.baseline < 0) {
            this.owner.updateHintLayout();
        }

        if (this.owner.hasFocus()) {
            canvas.drawText(this.owner.text, this.owner.textX, this.owner.baseline, this.owner.textPaint);

            if (this.owner.initialized) {
                canvas.drawLine(this.owner.textEndX, this.owner.hintTop, this.owner.textEndX, this.owner.hintBottom, this.owner.textPaint);
            }

            // pending is set when focus arrives while text already exists and is cleared on focus
            // loss. With finished also set, the existing text then gets a box in underlinePaint
            // reaching 5 px past each end.
            if (!this.owner.hadFocus && this.owner.text.length() > 0) {
                this.owner.pending = true;
            }

            this.owner.hadFocus = true;
        } else {
            if (this.owner.text.length() > 0) {
                canvas.drawText(this.owner.text, this.owner.textX, this.owner.baseline, this.owner.textPaint);
            } else if (this.owner.getHint() != null && this.owner.getHint().length() > 0) {
                canvas.drawText(this.owner.getHint().toString(), this.owner.hintX, this.owner.baseline, this.owner.hintPaint);
            }

            this.owner.pending = false;
            this.owner.hadFocus = false;
        }

        if (this.owner.finished && this.owner.pending && this.owner.text.length() > 0) {
            final float textLength = this.owner.textPaint.measureText(this.owner.text);
            canvas.drawRect(this.owner.textX - 5, this.owner.hintTop, this.owner.textX + textLength + 5, this.owner.hintBottom, this.owner.underlinePaint);
        }
    }

    @Override
    public final int getOpacity() {
        return 0;
    }

    @Override
    public final void setAlpha(final int alpha) {
    }

    @Override
    public final void setColorFilter(final ColorFilter cf) {
    }
}
