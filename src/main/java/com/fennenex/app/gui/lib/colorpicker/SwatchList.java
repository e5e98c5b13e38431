/*
 * Shows a preview list of five translated text rows whose text takes the picked color. setColor
 * recolors the text of all five rows while mode is 1, the value the constructor sets. onLayout
 * shows as many whole rows as fit, up to five, and re-adds only those as children.
 */
package com.fennenex.app.gui.lib.colorpicker;

import android.content.Context;

import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.items.IconTextItem;
import com.fennenex.lib.strings.Translations;

public final class SwatchList extends PanelBase {

    /**
     * Set to 1 here and not changed in this class; setColor acts only for 1 and does nothing for
     * 2.
     */
    private int mode;
    private IconTextItem[] swatches;

    public SwatchList(Context context) {
        super(context);
        swatches = new IconTextItem[5];
        mode = 1;
        swatches[0] = new IconTextItem(context, false);
        swatches[1] = new IconTextItem(context, false);
        swatches[2] = new IconTextItem(context, false);
        swatches[3] = new IconTextItem(context, false);
        swatches[4] = new IconTextItem(context, false);
        swatches[0].setText(Translations.getInstance(context).getText(context, "50"));
        swatches[1].setText(Translations.getInstance(context).getText(context, "234"));
        swatches[2].setText(Translations.getInstance(context).getText(context, "43"));
        swatches[3].setText(Translations.getInstance(context).getText(context, "44"));
        swatches[4].setText(Translations.getInstance(context).getText(context, "45"));
    }

    /**
     * Asks for three rows, so a layout at exactly this height shows three.
     */
    public final int getPreferredHeight() {
        return ListDimens.listIconSize * 3;
    }

    public final void setColor(int color) {
        if (mode == 1) {
            swatches[0].setTextColor(color);
            swatches[1].setTextColor(color);
            swatches[2].setTextColor(color);
            swatches[3].setTextColor(color);
            swatches[4].setTextColor(color);
            swatches[0].invalidate();
            swatches[1].invalidate();
            swatches[2].invalidate();
            swatches[3].invalidate();
            swatches[4].invalidate();
        } else if (mode == 2) {
        }
    }

    protected final void onLayout(boolean c, int l, int t, int r, int b) {
        // Counts the whole rows that fit: a height of 2.5 rows gives 2, and anything over five
        // rows is capped at five.
        int size = (b - t) / ListDimens.listIconSize;
        if (size > 5) {
            size = 5;
        }
        // All five are detached first, so rows that no longer fit do not stay as children from an
        // earlier layout.
        for (int i = 0; i < 5; i++) {
            removeView(swatches[i]);
        }
        for (int i = 0; i < size; i++) {
            swatches[i].layout(0, ListDimens.listIconSize * i, r - l, ListDimens.listIconSize * (i + 1));
            // Pick the item shape by its position in the visible list
            if (i == 0) {
                // A lone row gets type 4; otherwise the first row gets 1, the last 3 and any
                // middle row 2, so with two rows item 0 is 1 and item 1 is 3.
                if (size == 1) {
                    swatches[i].setIconType(4);
                } else {
                    swatches[i].setIconType(1);
                }
            } else if (i == size - 1) {
                    swatches[i].setIconType(3);
            } else {
                    swatches[i].setIconType(2);
            }
            addView(swatches[i]);
        }
    }

    /**
     * Each row is measured one icon size tall with plain pixel counts, while the list itself keeps
     * the full size offered.
     */
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        swatches[0].measure(w, ListDimens.listIconSize);
        swatches[1].measure(w, ListDimens.listIconSize);
        swatches[2].measure(w, ListDimens.listIconSize);
        swatches[3].measure(w, ListDimens.listIconSize);
        swatches[4].measure(w, ListDimens.listIconSize);
        setMeasuredDimension(w, h);
    }
}
