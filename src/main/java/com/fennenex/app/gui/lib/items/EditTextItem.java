package com.fennenex.app.gui.lib.items;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.method.TransformationMethod;
import android.view.Gravity;
import android.widget.EditText;

import com.fennenex.app.config.PaddingDimens;
import com.fennenex.app.gui.lib.HintEditText;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.SettingsStore;

/**
 * This class represents a single item with an edittext that is shown in lists like value or setting lists.
 */
public final class EditTextItem extends BaseItemView
{
    /**
     * A separate Helvetica instance, not the shared typeface from BaseItemView.
     */
    private static Typeface typeface2 = Typeface.create("Helvetica", Typeface.NORMAL);
    private static final Rect srcRect = new Rect(0, 0, 0, 0);
    private static final Rect dstRect = new Rect(0, 0, 0, 0);

    // The edittext that is drawn in this widget
    private EditText editText;

    /**
     * Constructor.
     * 
     * @param activity
     *            The activity that creates this view.
     * @param useHintAndBorders
     *            If this parameter is true a HintEditText is used, otherwise a plain edittext with a transparent
     *            background.
     */
    public EditTextItem(Activity activity, boolean useHintAndBorders)
    {
        super(activity);

        this.setBackgroundColor(0x00000000);

        // Create the components of this view
        if (useHintAndBorders)
        {
            this.editText = new HintEditText(activity);
        }
        else
        {
            this.editText = new EditText(activity);
            // The plain EditText gets a transparent background so that the cell bitmap shows
            // through.
            this.editText.setBackgroundColor(0x00000000);
        }

        this.editText.setTextSize(16f);
        this.editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        this.editText.setTextColor(SettingsStore.getInstance(activity).getFontColor());
        this.editText.setTypeface(EditTextItem.typeface2);
        this.editText.setSingleLine();
        // Padding is removed; the horizontal inset comes from onLayout placing the field
        // paddingLarge from each side.
        this.editText.setPadding(0, 0, 0, 0);

        this.addView(this.editText);
    }

    /** This method returns the text in the edittext of this widget. */
    public final String getText()
    {
        // Always returns a String and never null, even for an empty field.
        return this.editText.getText().toString();
    }

    /**
     * This method can set the character mode of the edittext. It can replace text characters with bullets etc. as
     * used by: Password masks, text masks etc.
     */
    public final void setTransformationMethod(TransformationMethod method)
    {
        this.editText.setTransformationMethod(method);
    }

    /** This function sets the listener of the edittext that is called when a key is pressed. */
    public final void setEditKeyListener(OnKeyListener listener)
    {
        this.editText.setOnKeyListener(listener);
    }

    /** This method sets the string that is displayed when there is no text in the edittext. */
    public final void setHint(String value)
    {
        this.editText.setHint(value);
    }

    /** Returns the edittext of this widget, e.g. to set up an input filter. */
    public final EditText getEditText()
    {
        return this.editText;
    }

    /** This function can be used to pre-define the edittext content. */
    public final void setText(String text)
    {
        this.editText.setText(text);
    }

    /** This method sets up the edittext in password mode. */
    public final void setPasswordMode()
    {
        // Setting a new input type replaces the previous mode rather than adding to it.
        this.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    /** This method sets up the edittext in a plain text mode. */
    public final void setPlainTextMode()
    {
        this.editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /** This method sets up the edittext in a numeric mode. */
    public final void setNumberMode()
    {
        this.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        Bitmap bitmap = null;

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

            EditTextItem.srcRect.right = bitmap.getWidth();
            EditTextItem.srcRect.bottom = bitmap.getHeight();
            EditTextItem.dstRect.left = left;
            EditTextItem.dstRect.right = left + width;
            EditTextItem.dstRect.bottom = this.getHeight();

            canvas.drawBitmap(bitmap, EditTextItem.srcRect, EditTextItem.dstRect, null);
        }
        else
        {
            // An iconType other than 1 to 4, including the default 0, throws on the first draw, so
            // setIconType must be called before the view is shown.
            throw new RuntimeException();
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (changed)
        {
            int textoffset = PaddingDimens.paddingLarge;

            this.editText.layout(textoffset, 0, r - l - textoffset, b - t);
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Leaves paddingLarge free on both sides, e.g. 320 px with paddingLarge 15 gives a 290 px
        // field, matching onLayout.
        this.editText.setWidth(width - (2 * PaddingDimens.paddingLarge));
        this.editText.setHeight(height);
        this.editText.measure(width - (2 * PaddingDimens.paddingLarge), height);

        this.setMeasuredDimension(width, height);
    }
}
