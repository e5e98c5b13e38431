package com.fennenex.app.gui.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.TextView;

public final class SlantedTextView extends TextView {

    private int slantAngle = -60;

    // -60 degrees in radians
    private double slantRadians = -1.0471975511965976;

    private double offsetX;

    private double offsetY;

    private boolean slanted;

    public SlantedTextView(final Context context) {
        super(context);

        // precalculate offset width and height to keep the upper left corner of
        // the text line at the beginning of the text

        final double scaleFactor = getTextSize() - getTextSize()
                * Math.cos(slantRadians);

        offsetX = Math.sin(slantRadians) * scaleFactor;
        offsetY = scaleFactor * Math.cos(slantRadians);

        slanted = true;

    }

    public final void setSlanted(final boolean b) {
        slanted = b;
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        if (!slanted) {
            super.onDraw(canvas);
        } else {
            canvas.save();

            // rotate text
            canvas.rotate(slantAngle, getWidth(), getTextSize());

            // move text right so text and text line starts at the same upper
            // left corner
            canvas.translate((float) -offsetX, (float) -offsetY);

            super.onDraw(canvas);

            canvas.restore();
        }
    }
}
