/*
 * Draws a row with a grey left text and a right text in the font color, each taking half the
 * width. The background cell switches to a selected variant after setSelected(true). The left text
 * goes through FormatUtils.ellipsizeText and the right through FormatUtils.shrinkTextSize with 14
 * as the size argument, both when the text is set and after measuring and layout. Pressing only
 * records the state and leaves the colors unchanged.
 */
package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;

/**
 * Simple view that displays 2 strings in a single line. Both strings will be positioned on opposite sides of
 * the view.
 */
public final class SplitTextItem extends BaseItemView
{
    /**
     * Final and shared by every instance; onDraw writes only some sides, so the tops of both
     * rectangles and the left side of srcRect keep their initial 0.
     */
    private static final Rect srcRect = new Rect(0, 0, 0, 0);
    private static final Rect dstRect = new Rect(0, 0, 0, 0);

    // Text views on the left and right half of the view
    public TextView leftText;
    /**
     * Public, so callers can change either text view directly, bypassing the sizing the setters
     * apply.
     */
    public TextView rightText;

    /**
     * Kept apart from the pressed flag; only this field decides between the selected and blank
     * cells in onDraw.
     */
    private boolean selected;
    private Context context;

    /** Constructor. */
    public SplitTextItem(Context context)
    {
        super(context);
        this.context = context;

        setBackgroundColor(0x00000000);

        this.leftText = new TextView(context);
        this.leftText.setPadding(PaddingDimens.paddingLarge, 0, 10, 0);
        this.leftText.setTextColor(0xFF939393);
        this.leftText.setTextSize(14f);
        this.leftText.setTypeface(typeface);
        this.leftText.setSingleLine();
        this.leftText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        this.rightText = new TextView(context);
        this.rightText.setPadding(0, 0, PaddingDimens.paddingLarge, 0);
        this.rightText.setTextColor(SettingsStore.getInstance(context).getFontColor());
        this.rightText.setTextSize(14f);
        this.rightText.setTypeface(typeface);
        this.rightText.setSingleLine();
        this.rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        this.addView(this.leftText);
        this.addView(this.rightText);
    }

    /** This method sets the string of the left text view. */
    public final void setLeftText(String text)
    {
        this.leftText.setText(text);
        FormatUtils.ellipsizeText(this.leftText, this.leftText.getWidth());
    }

    /** This method sets the string of the right text view. */
    public final void setRightText(String text)
    {
        // Resets the color to the current font color on every call, replacing any color a caller
        // set directly on the public field.
        this.rightText.setTextColor(SettingsStore.getInstance(context).getFontColor());

        this.rightText.setText(text);
        // The 14f argument matches the text size set in the constructor.
        FormatUtils.shrinkTextSize(this.rightText, this.rightText.getWidth(), 14f);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        Bitmap bitmap = null;

        // The selected and blank sets each cover iconType 1 to 3 only; 4 or any other value leaves
        // bitmap null, so no background is drawn.
        if (this.selected)
        {
            if (super.iconType == 1)
            {
                bitmap = BitmapCache.getBlackCellTopSelected();
            }
            else if (super.iconType == 2)
            {
                bitmap = BitmapCache.getBlackCellMiddleSelected();
            }
            else if (super.iconType == 3)
            {
                bitmap = BitmapCache.getBlackCellBottomSelected();
            }
        }
        else
        {
            if (super.iconType == 1)
            {
                bitmap = BitmapCache.getBlackCellTopBlank();
            }
            else if (super.iconType == 2)
            {
                bitmap = BitmapCache.getBlackCellMiddleBlank();
            }
            else if (super.iconType == 3)
            {
                bitmap = BitmapCache.getBlackCellBottomBlank();
            }
        }

        if (bitmap != null)
        {
            int width = this.getWidth() - (2 * PaddingDimens.paddingSmall);
            int left = PaddingDimens.paddingSmall;

            SplitTextItem.srcRect.right = bitmap.getWidth();
            SplitTextItem.srcRect.bottom = bitmap.getHeight();
            SplitTextItem.dstRect.left = left;
            SplitTextItem.dstRect.right = left + width;
            SplitTextItem.dstRect.bottom = this.getHeight();

            canvas.drawBitmap(bitmap, SplitTextItem.srcRect, SplitTextItem.dstRect, null);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (changed)
        {
            // Splits at the integer half; e.g. 481 px puts the left text at 0 to 240 and the right
            // text at 240 to 481.
            this.leftText.layout(0, 0, (r - l) / 2, b - t);
            this.rightText.layout((r - l) / 2, 0, r - l, b - t);

            FormatUtils.ellipsizeText(this.leftText, this.leftText.getWidth());
            FormatUtils.shrinkTextSize(this.rightText, this.rightText.getWidth(), 14f);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Both children get width / 2, so with an odd width the measured right text is one pixel
        // narrower than its layout range.
        this.leftText.setWidth(width / 2);
        this.leftText.setHeight(height);
        this.rightText.setWidth(width / 2);
        this.rightText.setHeight(height);
        this.leftText.measure(width / 2, height);
        this.rightText.measure(width / 2, height);
        // These helpers run after measure, while getWidth() still holds the width from the last
        // layout, which is 0 before the first one.
        FormatUtils.ellipsizeText(this.leftText, this.leftText.getWidth());
        FormatUtils.shrinkTextSize(this.rightText, this.rightText.getWidth(), 14f);

        this.setMeasuredDimension(width, height);
    }

    @Override
    public final void setPressed(boolean newState)
    {
        // No color change here, unlike the other item views; super.setPressed still receives each
        // real transition.
        if ((newState && this.pressed) || (!newState && !this.pressed))
        {
            return;
        }

        if (newState)
        {
            this.pressed = true;
            super.setPressed(true);
        }
        else
        {
            this.pressed = false;
            super.setPressed(false);
        }
    }

    /**
     * This method defines if the view is selected. If so, it is drawn with the selected cell background.
     * 
     * @param selected
     *            If the view is selected the selected cell background is drawn, else the blank one.
     */
    @Override
    public final void setSelected(boolean selected)
    {
        this.selected = selected;
        this.invalidate(); // Causes onDraw to be called where the background is chosen according to the selected boolean
    }
}
