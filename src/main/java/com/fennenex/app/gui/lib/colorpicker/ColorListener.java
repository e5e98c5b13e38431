/*
 * Callback through which ColorGradientView reports each color a touch picks.
 */
package com.fennenex.app.gui.lib.colorpicker;

public interface ColorListener {

    void onColorChanged(int color);

}
