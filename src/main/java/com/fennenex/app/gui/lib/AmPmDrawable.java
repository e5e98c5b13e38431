/*
 * Draws the face of the am/pm toggle: a shared bitmap stretched over the bounds, with "am" or "pm"
 * centered on top. Every change to the am flag, and the paint setup, goes through
 * updateTextPosition, which caches the text origin. draw recomputes that origin whenever the
 * cached x is not positive, as it is before the bounds have any width.
 */
package com.fennenex.app.gui.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.fennenex.lib.ContextHolder;
import com.meldevio.fennenex.app.R;

public final class AmPmDrawable extends Drawable {

    /**
     * Decoded once at class load through ContextHolder, so a context must be available before this
     * class is first touched. All instances share this bitmap.
     */
    private static final Bitmap amPmBitmap = BitmapFactory.decodeResource(ContextHolder.getAnyContext().getResources(), R.drawable.am_pm_button, null);
    private static final Rect bitmapBounds = new Rect(0, 0, AmPmDrawable.amPmBitmap.getWidth(), AmPmDrawable.amPmBitmap.getHeight());
    private float textX;
    private float textY;
    private boolean isAm = false;
    private Paint textPaint = new Paint();

    private void updateTextPosition() {
        final String text;

        if (this.isAm) {
            text = "am";
        } else {
            text = "pm";
        }

        final float textLength = this.textPaint.measureText(text);
        this.textX = getBounds().width() / 2 - (textLength / 2f);
        final float ascent = this.textPaint.ascent();
        final float descent = this.textPaint.descent();
        final float height = getBounds().height();

        if (height <= 0) {
            return;
        }

        // Centers the text's ascent-to-descent box vertically and shifts down to the baseline.
        // With height 60, ascent -30 and descent 8 this gives 30.5 - 19 + 30 = 41.5.
        this.textY = ((height + 1) / 2) - ((descent - ascent) / 2) - ascent;
    }

    public final void initPaint() {
        this.textPaint.setTextSize(32);
        updateTextPosition();
    }

    public final void setAm(final boolean value) {
        this.isAm = value;
        updateTextPosition();
    }

    public final void toggleAmPm() {
        this.isAm = !this.isAm;
        updateTextPosition();
    }

    public final boolean isAm() {
        return this.isAm;
    }

    @Override
    public final void draw(final Canvas canvas) {
        canvas.drawBitmap(AmPmDrawable.amPmBitmap, AmPmDrawable.bitmapBounds, getBounds(), null);

        if (this.textX <= 0) {
            updateTextPosition();
        }

        canvas.drawText(this.isAm ? "am" : "pm", this.textX, this.textY, this.textPaint);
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
