/*
 * Draws a list row with a label in the left three fifths and a grey, right-aligned value in the
 * rest, over a background cell chosen by iconType and with an optional disclosure arrow. onMeasure
 * and onLayout split the width the same way, end the value where the arrow begins, and run both
 * texts through FormatUtils.ellipsizeText once they have widths. onDraw paints the cell and arrow
 * behind the children. Pressing turns only the label white, and releasing restores the font color
 * from SettingsStore.
 */
package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;

/**
 * A LabeledValueItem is a widget for displaying labels and values in a list.
 */
public final class LabeledValueItem extends BaseItemView
{
    /**
     * Shared by every instance; onDraw sets all four sides before drawing.
     */
    private static Rect srcRect = new Rect();
    private static Rect dstRect = new Rect();
    /**
     * Spans the whole arrow bitmap and is taken once when the class loads.
     */
    private static Rect iconSrcRect = new Rect(0, 0, BitmapCache.getDisclosureArrow().getWidth(), BitmapCache
            .getDisclosureArrow().getHeight());
    private static Rect iconDstRect = new Rect();

    private TextView leftText;
    private TextView rightText;
    /**
     * Only onDraw reads this; the value column keeps the arrow's space even when the arrow is
     * hidden.
     */
    private boolean showIcon = true;
    private Paint paint = new Paint();
    private Context context;

    /** Constructor. */
    public LabeledValueItem(Context context)
    {
        super(context);
        this.context = context;

        this.setBackgroundColor(0x00000000);

        this.leftText = new TextView(context);
        // The 10 px right padding keeps the label text off the left edge of the value column.
        this.leftText.setPadding(PaddingDimens.paddingLarge, 0, 10, 0);
        this.leftText.setTextColor(SettingsStore.getInstance(context).getFontColor());
        this.leftText.setTextSize(16f);
        this.leftText.setTypeface(typeface);
        this.leftText.setSingleLine();
        this.leftText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        this.rightText = new TextView(context);
        this.rightText.setPadding(0, 0, 10, 0);
        this.rightText.setTextColor(0xFFCCCCCC);
        this.rightText.setTextSize(16f);
        this.rightText.setTypeface(typeface);
        this.rightText.setSingleLine();
        this.rightText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        this.addView(this.leftText);
        this.addView(this.rightText);
    }

    /** This method returns the text of the left text view. */
    public final String getLeftText()
    {
        // Returns null only if the TextView itself reports null text; otherwise the text is turned
        // into a String.
        if (this.leftText.getText() == null)
        {
            return null;
        }

        return this.leftText.getText().toString();
    }

    /** This method sets the text of the left text view. */
    public final void setLeftText(String text)
    {
        this.leftText.setText(text);
        // Before the first layout the width is 0; onMeasure and onLayout apply the same helper
        // again with the real widths.
        FormatUtils.ellipsizeText(this.leftText, this.leftText.getWidth());
    }

    /** This method can be used to decide if we display a disclosure icon. */
    public final void setShowIcon(boolean value)
    {
        // Takes effect the next time onDraw runs; this method does not itself request a redraw.
        this.showIcon = value;
    }

    /** This method returns the text of the right text view. */
    public final String getRightText()
    {
        if (this.rightText.getText() == null)
        {
            return null;
        }

        return this.rightText.getText().toString();
    }

    /** This method sets the text of the right text view. */
    public final void setRightText(String text)
    {
        this.rightText.setText(text);
        FormatUtils.ellipsizeText(this.rightText, this.rightText.getWidth());
    }

    /** This function sets the hint text of the right text view. */
    public final void setRightHint(String text)
    {
        // The hint shows in the value column while its text is empty.
        this.rightText.setHint(text);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        Bitmap bitmap = null;

        // Values 1 to 4 choose the top, middle, bottom or single cell; any other iconType, such as
        // the default 0, draws neither the background nor the arrow.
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
        else if (super.iconType == 4)
        {
            bitmap = BitmapCache.getBlackCellTopAndBottom();
        }

        if (bitmap != null)
        {
            int width = this.getWidth() - (2 * PaddingDimens.paddingSmall);
            int left = PaddingDimens.paddingSmall;

            LabeledValueItem.srcRect.left = 0;
            LabeledValueItem.srcRect.right = bitmap.getWidth();
            LabeledValueItem.srcRect.top = 0;
            LabeledValueItem.srcRect.bottom = bitmap.getHeight();
            LabeledValueItem.dstRect.left = left;
            LabeledValueItem.dstRect.right = left + width;
            LabeledValueItem.dstRect.top = 0;
            LabeledValueItem.dstRect.bottom = this.getHeight();

            canvas.drawBitmap(bitmap, LabeledValueItem.srcRect, LabeledValueItem.dstRect, this.paint);

            if (this.showIcon)
            {
                Bitmap iconBitmap = BitmapCache.getDisclosureArrow();

                // Places the arrow paddingStart in from the right edge and centres it vertically
                // with half-up rounding; e.g. height 61 and arrow height 30 give y 15.5 and yPos
                // 16.
                int xPos = this.getWidth() - iconBitmap.getWidth() - PaddingDimens.paddingStart;
                float y = (this.getHeight() - iconBitmap.getHeight()) / 2f;
                int yPos = (int) (y + 0.5f);

                LabeledValueItem.iconDstRect.left = xPos;
                LabeledValueItem.iconDstRect.top = yPos;
                LabeledValueItem.iconDstRect.right = xPos + iconBitmap.getWidth();
                LabeledValueItem.iconDstRect.bottom = yPos + iconBitmap.getHeight();

                canvas.drawBitmap(iconBitmap, LabeledValueItem.iconSrcRect, LabeledValueItem.iconDstRect, null);
            }
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (changed)
        {
            // Integer three-fifths split; e.g. a 500 px row gives the label 0 to 300 and the value
            // 300 up to 500 minus paddingStart minus the arrow width.
            int width = (3 * (r - l)) / 5;

            this.leftText.layout(0, 0, width, b - t);
            this.rightText.layout(width, 0, (r - l) - PaddingDimens.paddingStart
                    - BitmapCache.getDisclosureArrow().getWidth(), b - t);

            FormatUtils.ellipsizeText(this.leftText, this.leftText.getWidth());
            FormatUtils.ellipsizeText(this.rightText, this.rightText.getWidth());
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int width3 = (3 * width) / 5;

        // Lays the children out while measuring, so getWidth() already returns the split widths
        // when the ellipsize helper runs just below.
        this.leftText.layout(0, 0, width3, height);
        this.rightText.layout(width3, 0, width - PaddingDimens.paddingStart
                - BitmapCache.getDisclosureArrow().getWidth(), height);

        FormatUtils.ellipsizeText(this.leftText, this.leftText.getWidth());
        FormatUtils.ellipsizeText(this.rightText, this.rightText.getWidth());

        this.leftText.setWidth(width3);
        this.leftText.setHeight(height);
        // The same width as the value's layout range above: width minus paddingStart minus width3
        // minus the arrow width.
        this.rightText.setWidth(width - PaddingDimens.paddingStart - width3
                - BitmapCache.getDisclosureArrow().getWidth());
        this.rightText.setHeight(height);
        this.leftText.measure(width3, height);
        this.rightText.measure(
                width - PaddingDimens.paddingStart - width3 - BitmapCache.getDisclosureArrow().getWidth(), height);

        this.setMeasuredDimension(width, height);
    }

    @Override
    public final void setPressed(boolean newState)
    {
        // Returns early when the state is unchanged, so colors are only touched on a real change.
        if ((newState && this.pressed) || (!newState && !this.pressed))
        {
            return;
        }

        if (newState)
        {
            this.pressed = newState;
            super.setPressed(newState);
            this.leftText.setTextColor(0xFFFFFFFF);
        }
        else
        {
            this.pressed = newState;
            super.setPressed(newState);
            this.leftText.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
        }
    }
}
