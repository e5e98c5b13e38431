/*
 * Draws a two-line row: a title in the upper half and a smaller grey subtitle in the lower half,
 * both in the left three fifths, over a background cell chosen by iconType. A disclosure arrow is
 * drawn at the right edge whenever the cell is. Each setter also rebuilds the row's content
 * description from both texts, so accessibility services read them together. onMeasure and
 * onLayout give each line half the height, with the subtitle 2 px shorter, and pass both texts
 * through FormatUtils.ellipsizeText.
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
 * Item view that displays a title line above a subtitle line and a disclosure arrow on the right side.
 */
public final class TitleSubtitleItem extends BaseItemView
{
    /**
     * Shared by every instance; onDraw writes only the right and bottom sides and dstRect.left, so
     * srcRect.left and both tops stay 0.
     */
    private static final Rect srcRect = new Rect(0, 0, 0, 0);
    private static final Rect dstRect = new Rect(0, 0, 0, 0);
    /**
     * Spans the full arrow bitmap and is read once when the class loads.
     */
    private static final Rect iconSrcRect = new Rect(0, 0, BitmapCache.getDisclosureArrow().getWidth(), BitmapCache
            .getDisclosureArrow().getHeight());
    private static final Rect iconDstRect = new Rect(0, 0, 0, 0);

    private TextView titleText;
    private TextView subtitleText;

    /**
     * Basic view constructor with Context as argument. Only sets the layout.
     * 
     * @param context
     *            in which the view is created.
     */
    public TitleSubtitleItem(Context context)
    {
        super(context);

        this.setBackgroundColor(0x00000000);

        this.titleText = new TextView(context);
        // The 1 px bottom padding lifts the title slightly above the half-height boundary.
        this.titleText.setPadding(PaddingDimens.paddingLarge, 0, 0, 1);
        this.titleText.setTextColor(SettingsStore.getInstance(context).getFontColor());
        this.titleText.setTextSize(16f);
        this.titleText.setTypeface(typeface);
        this.titleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        this.subtitleText = new TextView(context);
        this.subtitleText.setPadding(PaddingDimens.paddingLarge, 0, 0, 0);
        this.subtitleText.setTextColor(0xFF808080);
        this.subtitleText.setTextSize(14f);
        this.subtitleText.setTypeface(typeface);
        this.subtitleText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        this.addView(this.titleText);
        this.addView(this.subtitleText);
    }

    /** This function sets the title text. */
    public final void setTitle(String text)
    {
        this.titleText.setText(text);
        FormatUtils.ellipsizeText(this.titleText, this.titleText.getWidth());

        if (this.subtitleText.getText() != null)
        {
            // Joins the texts as "title; subtitle"; e.g. "Inbox" and "3 new" give "Inbox; 3 new".
            this.setContentDescription(text + "; " + this.subtitleText.getText().toString());
        }
        else
        {
            // Reached only if the subtitle view reports null text; then the description is the
            // title alone.
            this.setContentDescription(text);
        }
    }

    /** This method sets the subtitle text. */
    public final void setSubtitle(String text)
    {
        this.subtitleText.setText(text);
        FormatUtils.ellipsizeText(this.subtitleText, this.subtitleText.getWidth());

        // With a null title the description is left as it was; otherwise whichever setter runs
        // last writes the combined text.
        if (this.titleText.getText() != null)
        {
            this.setContentDescription(this.titleText.getText() + "; " + this.subtitleText.getText());
        }
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        Bitmap bitmap = null;

        // iconType 1 to 4 choose the cell; any other value leaves bitmap null and skips both the
        // cell and the arrow.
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

            TitleSubtitleItem.srcRect.right = bitmap.getWidth();
            TitleSubtitleItem.srcRect.bottom = bitmap.getHeight();
            TitleSubtitleItem.dstRect.left = left;
            TitleSubtitleItem.dstRect.right = left + width;
            TitleSubtitleItem.dstRect.bottom = this.getHeight();

            canvas.drawBitmap(bitmap, TitleSubtitleItem.srcRect, TitleSubtitleItem.dstRect, null);

            // This class has no flag for the arrow, so it is drawn every time a cell is.
            Bitmap iconBitmap = BitmapCache.getDisclosureArrow();

            // Places the arrow paddingStart from the right edge and centres it vertically with
            // half-up rounding; e.g. height 64 and arrow height 30 give yPos 17.
            int xPos = this.getWidth() - iconBitmap.getWidth() - PaddingDimens.paddingStart;
            float y = (this.getHeight() - iconBitmap.getHeight()) / 2f;
            int yPos = (int) (y + 0.5f);

            TitleSubtitleItem.iconDstRect.left = xPos;
            TitleSubtitleItem.iconDstRect.top = yPos;
            TitleSubtitleItem.iconDstRect.right = xPos + iconBitmap.getWidth();
            TitleSubtitleItem.iconDstRect.bottom = yPos + iconBitmap.getHeight();

            canvas.drawBitmap(iconBitmap, TitleSubtitleItem.iconSrcRect, TitleSubtitleItem.iconDstRect, null);
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (changed)
        {
            // Both lines share the left three fifths; e.g. a 500x61 row gives width 300, the title
            // from 0 to 30 and the subtitle from 30 to 59, since (b - t) >> 1 is 30.
            int width = (3 * (r - l)) / 5;
            this.titleText.layout(0, 0, width, (b - t) >> 1);
            this.subtitleText.layout(0, (b - t) >> 1, width, (b - t) - 2);
            FormatUtils.ellipsizeText(this.titleText, this.titleText.getWidth());
            FormatUtils.ellipsizeText(this.subtitleText, this.subtitleText.getWidth());
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int title_width = (3 * width) / 5;

        // Runs before the new widths are set below, so it uses the width from the last layout.
        FormatUtils.ellipsizeText(this.titleText, this.titleText.getWidth());
        FormatUtils.ellipsizeText(this.subtitleText, this.subtitleText.getWidth());

        this.titleText.setWidth(title_width);
        this.titleText.setHeight(height >> 1);
        this.subtitleText.setWidth(title_width);
        // Two pixels shorter than the title, matching the subtitle's layout bottom of (b - t) - 2.
        this.subtitleText.setHeight((height >> 1) - 2);
        this.titleText.measure(title_width, height >> 1);
        this.subtitleText.measure(title_width, (height >> 1) - 2);

        this.setMeasuredDimension(width, height);
    }
}
