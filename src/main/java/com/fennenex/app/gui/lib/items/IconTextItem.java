/*
 * Draws one list row: a single-line TextView over a background cell bitmap chosen by iconType,
 * with an optional disclosure arrow at the right edge. The constructor builds and adds the text
 * view. onMeasure and onLayout size it to the row width minus the room kept for the arrow, and
 * onDraw paints the cell and arrow behind it. The text color follows the font color from
 * SettingsStore and turns white while the row is pressed, using the pressed flag inherited from
 * BaseItemView.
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
 * Displays just a simple String, optionally with a disclosure arrow on the right side.
 */
public final class IconTextItem extends BaseItemView
{
    /**
     * Drawing rectangles shared by every instance; onDraw rewrites all four sides of srcRect and
     * dstRect before each use, so no value from another row carries over.
     */
    private static Rect srcRect = new Rect();
    private static Rect dstRect = new Rect();
    /**
     * Covers the whole arrow bitmap and is read once when the class loads, so BitmapCache must be
     * able to return the arrow at that point.
     */
    private static Rect iconSrcRect = new Rect(0, 0, BitmapCache.getDisclosureArrow().getWidth(), BitmapCache
            .getDisclosureArrow().getHeight());
    private static Rect iconDstRect = new Rect();

    private TextView text;
    private Paint paint = new Paint();
    private Context context;
    /**
     * Only onDraw reads this; the text width in onMeasure and onLayout leaves room for the arrow
     * whether or not it is shown.
     */
    private boolean showIcon = true;

    /** Constructor. */
    public IconTextItem(Context context)
    {
        // Delegates with use_icon true, so rows made this way show the arrow.
        this(context, true);
    }

    /** Constructor. */
    public IconTextItem(Context context, boolean use_icon)
    {
        super(context);

        this.showIcon = use_icon;
        this.context = context;
        this.setBackgroundColor(0x00000000);

        this.text = new TextView(context);
        this.text.setPadding(PaddingDimens.paddingLarge, 0, 0, 0);
        this.text.setTextColor(SettingsStore.getInstance(context).getFontColor());
        this.text.setTextSize(16f);
        this.text.setTypeface(typeface);
        this.text.setSingleLine();
        this.text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        this.addView(this.text);
    }

    /** This method sets the color of the text. */
    public final void setTextColor(int color)
    {
        this.text.setTextColor(color);
    }

    /** This method sets the content of this view. */
    public final void setText(String value)
    {
        this.text.setText(value);
        // Uses the current width, which is 0 before the first layout; onLayout passes the text
        // view to the same helper again once it has its real width.
        FormatUtils.ellipsizeText(this.text, this.text.getWidth());
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        Bitmap bitmap = null;

        // iconType 1 to 4 pick the top, middle, bottom or single (top and bottom) cell; any other
        // value, including the default 0, leaves bitmap null and nothing is drawn, not even the
        // arrow.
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
            // The cell is inset by paddingSmall on both sides and stretched to the full height;
            // e.g. a 480 px row with paddingSmall 8 gets a cell from x 8 to 472.
            int width = this.getWidth() - (2 * PaddingDimens.paddingSmall);
            int left = PaddingDimens.paddingSmall;

            IconTextItem.srcRect.left = 0;
            IconTextItem.srcRect.right = bitmap.getWidth();
            IconTextItem.srcRect.top = 0;
            IconTextItem.srcRect.bottom = bitmap.getHeight();
            IconTextItem.dstRect.left = left;
            IconTextItem.dstRect.right = left + width;
            IconTextItem.dstRect.top = 0;
            IconTextItem.dstRect.bottom = this.getHeight();

            canvas.drawBitmap(bitmap, IconTextItem.srcRect, IconTextItem.dstRect, this.paint);

            if (this.showIcon)
            {
                Bitmap iconBitmap = BitmapCache.getDisclosureArrow();

                // Right-aligns the arrow paddingStart from the edge and centres it vertically,
                // rounding half up; e.g. a 480x61 row, a 20x30 arrow and paddingStart 10 give xPos
                // 450, y 15.5 and yPos 16.
                int xPos = this.getWidth() - iconBitmap.getWidth() - PaddingDimens.paddingStart;
                float y = (this.getHeight() - iconBitmap.getHeight()) / 2f;
                int yPos = (int) (y + 0.5f);

                IconTextItem.iconDstRect.left = xPos;
                IconTextItem.iconDstRect.top = yPos;
                IconTextItem.iconDstRect.right = xPos + iconBitmap.getWidth();
                IconTextItem.iconDstRect.bottom = yPos + iconBitmap.getHeight();

                canvas.drawBitmap(iconBitmap, IconTextItem.iconSrcRect, IconTextItem.iconDstRect, null);
            }
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (changed)
        {
            // Ends the text exactly where the arrow starts (the same formula as xPos in onDraw),
            // so the two never overlap.
            int text_width = (r - l) - BitmapCache.getDisclosureArrow().getWidth() - PaddingDimens.paddingStart;

            this.text.layout(0, 0, text_width, b - t);
            FormatUtils.ellipsizeText(this.text, this.text.getWidth());
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Takes the sizes from the specs as given, whatever their mode, and reports them unchanged
        // as this view's own size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int text_width = width - BitmapCache.getDisclosureArrow().getWidth() - PaddingDimens.paddingStart;

        FormatUtils.ellipsizeText(this.text, this.text.getWidth());
        this.text.setWidth(text_width);
        this.text.setHeight(height);
        this.text.measure(text_width, height);

        this.setMeasuredDimension(width, height);
    }

    @Override
    public final void setPressed(boolean newState)
    {
        // Returns early when the state is unchanged, so the text color is only rewritten on a real
        // transition.
        if ((newState && this.pressed) || (!newState && !this.pressed))
        {
            return;
        }

        if (newState)
        {
            this.pressed = newState;
            super.setPressed(newState);
            this.text.setTextColor(0xFFFFFFFF);
        }
        else
        {
            this.pressed = newState;
            super.setPressed(newState);
            // Reads the font color again from SettingsStore on each release instead of keeping a
            // copy.
            this.text.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
        }
    }
}
