package com.fennenex.app.gui.lib.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.ViewGroup;

/**
 * Common base class of the list item views. It holds the shared typeface, the background cell type and the pressed
 * state.
 */
public abstract class BaseItemView extends ViewGroup
{
    /**
     * Created once and shared by every item view subclass.
     */
    protected static Typeface typeface = Typeface.create("Helvetica", Typeface.NORMAL);

    // Selects the background cell bitmap: 1 = top, 2 = middle, 3 = bottom, 4 = top and bottom
    protected int iconType;
    
    // Indicates if this view is pressed or not
    protected boolean pressed = false;

    /**
     * Constructor of the BaseItemView class.
     * 
     * @param context
     *            The context in which this view is created.
     */
    public BaseItemView(Context context)
    {
        super(context);
    }

    /**
     * This method can be used to change the background cell of the view.
     * 
     * @param icon_type
     *            Type of the background cell drawn in onDraw
     */
    public final void setIconType(int icon_type)
    {
        this.iconType = icon_type;
    }
}
