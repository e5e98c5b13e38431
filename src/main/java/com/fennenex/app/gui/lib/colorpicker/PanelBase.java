/*
 * Preview base: ColorPickerPanel sends it each picked color and shows it only when
 * getPreferredHeight fits.
 */
package com.fennenex.app.gui.lib.colorpicker;

import android.content.Context;
import android.view.ViewGroup;

public abstract class PanelBase extends ViewGroup {

    public PanelBase(Context context) {
        super(context);
    }

    public abstract void setColor(int color);

    public abstract int getPreferredHeight();

}
