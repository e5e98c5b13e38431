/*
 * Draws one grid column: a shared background bitmap scaled into a fixed tab-width by panel-height
 * box, a label placed at one of six heights picked from a numeric value, and a smaller unit text.
 * setValues and setThresholds store what onDraw reads. Lifting a finger reports the column index
 * to the PageHost. The bitmap, paints and text offsets are static and are set up by the first
 * instance constructed.
 */
package com.fennenex.app.gui.glucose;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.fennenex.app.config.ButtonDimens;
import com.fennenex.lib.FormatUtils;
import com.meldevio.fennenex.app.R;

public final class GridColumnView extends View {

    private static final Rect drawBounds = new Rect(0, 0, ButtonDimens.tabHeight, ButtonDimens.panelHeight);
    private static final float centerX = ButtonDimens.tabHeight / 2.0F;
    private static final Paint fillPaint = new Paint();
    private static final Paint labelPaint = new Paint();
    private static final Paint valuePaint = new Paint();
    private static Bitmap columnBitmap;
    private static Rect bitmapBounds;
    /**
     * Computed from the display density by the first constructor call and shared by all instances
     * afterwards.
     */
    private static float labelOffsetY = 0.0F;
    private static float valueY = 0.0F;

    private PageHost listener;
    private int columnIndex;
    private String label;
    private String numericText;
    private String unit;
    private int greenLimit;
    private int yellowLimit;
    private int orangeLimit;

    public GridColumnView(Context context, PageHost listener) {
        super(context);
        this.listener = listener;
        setBackgroundColor(-1509949440);
        setFocusable(false);

        if (columnBitmap == null) {
            float density = context.getResources().getDisplayMetrics().density;
            // Baseline for 16-unit text centred in a margin-high row: margin 40 and density 2 give
            // 40 - (40 - 32) / 2 = 36.
            labelOffsetY = ButtonDimens.margin - (ButtonDimens.margin - density * 16.0F) / 2.0F;
            valueY = (ButtonDimens.iconSize + density * 12.0F) / 2.0F;

            columnBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.data_column);
            bitmapBounds = new Rect(0, 0, columnBitmap.getWidth(), columnBitmap.getHeight());

            labelPaint.setTextSize(getResources().getDisplayMetrics().density * 16.0F);
            labelPaint.setTextAlign(Paint.Align.CENTER);

            valuePaint.setColor(-1073741825);
            valuePaint.setTextAlign(Paint.Align.CENTER);
            valuePaint.setTextSize(getResources().getDisplayMetrics().density * 12.0F);
        }
    }

    /**
     * onDraw tests the parsed value against these with <= in this order, so the value falls in the
     * first band whose limit it does not exceed.
     */
    public final void setThresholds(int green, int yellow, int orange) {
        greenLimit = green;
        yellowLimit = yellow;
        orangeLimit = orange;
    }

    public final void setValues(int index, String numericText, String label, String unit) {
        columnIndex = index;
        this.label = label;
        this.numericText = numericText;
        this.unit = unit;
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        canvas.drawBitmap(columnBitmap, bitmapBounds, drawBounds, fillPaint);

        // Band 5, the lowest position, also covers text that cannot be parsed, since the exception
        // is swallowed.
        int band = 5;
        try {
            int value = FormatUtils.parseLeadingInt(numericText);
            if (value <= greenLimit) {
                band = 5;
            } else if (value <= yellowLimit) {
                band = 4;
            } else if (value <= orangeLimit) {
                band = 3;
            } else if (value <= 200) {
                band = 2;
            } else if (value <= 260) {
                band = 1;
            } else {
                band = 0;
            }
        } catch (Exception ignored) {
        }

        // "Breakfast" becomes "Bre.."; the field is overwritten, and the five-character result is
        // not shortened again on later draws.
        if (label.length() > 5) {
            label = label.substring(0, 3) + "..";
        }

        float textY = ButtonDimens.iconSize + band * ButtonDimens.margin + labelOffsetY;
        canvas.drawText(label, centerX, textY, labelPaint);
        canvas.drawText(unit, centerX, valueY, valuePaint);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Returning true for other actions keeps the gesture routed here so the release can be
        // seen.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            listener.selectPage(columnIndex);
            return false;
        }
        return true;
    }
}
