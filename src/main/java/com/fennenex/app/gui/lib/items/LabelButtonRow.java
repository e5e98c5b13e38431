package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.app.gui.lib.IconButton;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;

/**
 * This class represents a very simple widget that can be used like a single line of a text. Each line has a label and
 * a button.
 */
public final class LabelButtonRow extends ViewGroup
{
    // We create a typeface and store some pixel values that will be used
    // frequently.
    private static final int smallGap = (int) (5f
            * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    /**
     * Used as both the width and the height of the square button, e.g. 150 dp at density 2.0 gives
     * 300 px.
     */
    private static final int barWidth = (int) (150f
            * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

    private static Typeface typeface = Typeface.create("Helvetica", Typeface.NORMAL);
    private static final Rect srcRect = new Rect(0, 0, 0, 0);
    private static final Rect dstRect = new Rect(0, 0, 0, 0);

    private TextView label;
    private IconButton button;
    private int contentLeft = 0;
    private int contentWidth = 0;

    /**
     * Constructor of the LabelButtonRow class.
     * 
     * @param context
     *            The context in which this view is created (usually an Activity).
     */
    public LabelButtonRow(Context context)
    {
        super(context);

        this.setBackgroundColor(0x00000000);

        this.label = new TextView(context);
        this.label.setPadding(PaddingDimens.paddingEnd, 0, 0, 0);
        this.label.setTextColor(0xFFFFFFFF);
        this.label.setTextSize(17f);
        this.label.setTypeface(LabelButtonRow.typeface);
        this.label.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        this.button = new IconButton(context);

        this.addView(this.label);
        this.addView(this.button);

        // A negative value marks it as not computed yet; onDraw or onLayout sets it once, while
        // contentWidth is still 0.
        this.contentLeft = -1; // Recomputed in onDraw/onLayout while contentWidth is not set
    }

    /** This method defines the listener that must be called when user hits the button. */
    public final void setButtonClickListener(View.OnClickListener listener)
    {
        this.button.setOnClickListener(listener);
    }

    /** This method sets the text that is displayed in the label. */
    public final void setLabel(String value)
    {
        this.label.setText(value);
    }

    /** Sets the content description of the button. */
    public final void setButtonDescription(String value)
    {
        this.button.setContentDescription(value);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        // Draw black background view
        Bitmap bitmap = BitmapCache.getBlackCellHeader();

        // Computed once and kept, so a later change in size does not move the background.
        if (this.contentWidth <= 0)
        {
            this.contentWidth = this.getWidth() - (2 * PaddingDimens.paddingSmall);
            this.contentLeft = PaddingDimens.paddingSmall;
        }

        LabelButtonRow.srcRect.right = bitmap.getWidth();
        LabelButtonRow.srcRect.bottom = bitmap.getHeight();
        LabelButtonRow.dstRect.left = this.contentLeft;
        LabelButtonRow.dstRect.right = this.contentLeft + this.contentWidth;
        LabelButtonRow.dstRect.bottom = this.getHeight();

        canvas.drawBitmap(bitmap, LabelButtonRow.srcRect, LabelButtonRow.dstRect, null);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        this.label.layout(0, 0, r - l, b - t);
        // Centers the button vertically; if the row is shorter than barWidth, button_top is
        // negative and the button extends past the top.
        int button_top = (b - t - LabelButtonRow.barWidth) / 2;
        // Places the button at the right edge, inset by paddingSmall and smallGap, and offset by
        // half of barWidth plus IconButton.iconSizePx.
        int button_left = (r - l) - PaddingDimens.paddingSmall - LabelButtonRow.smallGap
                - (LabelButtonRow.barWidth + IconButton.iconSizePx) / 2;

        if (this.contentWidth <= 0)
        {
            this.contentWidth = (r - l) - (2 * PaddingDimens.paddingSmall);
            this.contentLeft = PaddingDimens.paddingSmall;
        }

        this.button.layout(button_left, button_top, button_left + LabelButtonRow.barWidth, button_top
                + LabelButtonRow.barWidth);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The label spans the whole row, so the button is drawn on top of it. The button is never
        // measured here.
        this.label.setWidth(width);
        this.label.setHeight(height);
        this.label.measure(width, height);

        this.setMeasuredDimension(width, height);
    }
}
