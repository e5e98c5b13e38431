/*
 * Stacks a color-picking dialog body, with the gradient view at the bottom, a row of OK, Default
 * and Cancel buttons above it, and a preview panel on top when there is room. The gradient view
 * reports each pick through onColorChanged, which tints the OK button and forwards the color to
 * the panel. OK saves the chosen color as the font color, sets a series of DisplaySettings flags,
 * dismisses the dialog and advances the owner. setDialog must be called before OK or Cancel is
 * pressed.
 */
package com.fennenex.app.gui.lib.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fennenex.app.gui.lib.Steppable;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;

public final class ColorPickerPanel extends ViewGroup implements View.OnClickListener, ColorListener {

    public static int MODE_PICKER = 1;
    public static int MODE_PALETTE = 2;
    private static final int BUTTON_HEIGHT = (int) (46 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    private static final int PADDING = (int) (10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    private static final int GAP = (int) (20 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    private static final int BOTTOM_GAP = (int) (20 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    private static final int PANEL_GAP = (int) (30 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    private ColorGradientView picker;
    private PanelBase panel;
    private Button okButton;
    private Button defaultButton;
    private Button cancelButton;
    private int buttonWidth;
    /**
     * Starts true only when the start color differs from the default; applyColor sets it on every
     * pick and also on Default, so it stays false only until one of those happens.
     */
    private boolean customColor;
    private Dialog dialog;
    private Steppable owner;
    private Context context;
    private int defaultColor;

    public ColorPickerPanel(Context context, Steppable owner, int color, PanelBase panel) {
        super(context);
        customColor = false;
        this.context = context;
        defaultColor = Color.rgb(0, 153, 204);
        this.panel = panel;
        this.owner = owner;
        panel.setColor(color);
        okButton = new Button(context);
        okButton.setGravity(Gravity.CENTER);
        okButton.setSingleLine();
        defaultButton = new Button(context);
        defaultButton.setGravity(Gravity.CENTER);
        defaultButton.setSingleLine();
        cancelButton = new Button(context);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setSingleLine();
        defaultButton.setText("Default");
        okButton.setText(Translations.getInstance(context).getText(context, "530"));
        cancelButton.setText(Translations.getInstance(context).getText(context, "531"));
        // Default's tint is fixed, while OK starts tinted with the incoming color.
        defaultButton.getBackground().setColorFilter(Color.rgb(0, 153, 204), PorterDuff.Mode.MULTIPLY);
        okButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        defaultButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Text goes white when R+G+B is under 384, about half of 765; the default (0, 153, 204)
        // sums to 357, so Default gets white text.
        if ((Color.red(Color.rgb(0, 153, 204)) + Color.green(Color.rgb(0, 153, 204)) + Color.blue(Color.rgb(0, 153, 204))) < 384) {
            defaultButton.setTextColor(Color.WHITE);
        } else {
            defaultButton.setTextColor(Color.BLACK);
        }
        // Passing this as the listener routes every pick back to onColorChanged.
        picker = new ColorGradientView(context, this, color);
        if (color != Color.rgb(0, 153, 204)) {
            customColor = true;
        }
        if (panel != null) {
            panel.setColor(color);
        }
        this.addView(picker);
        this.addView(okButton);
        this.addView(defaultButton);
        this.addView(cancelButton);
    }

    /**
     * Tints OK with the color and picks its text color by the same R+G+B < 384 rule as Default, so
     * the label stays readable.
     */
    private void applyColor(int color) {
        customColor = true;
        okButton.getBackground().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        if ((Color.red(color) + Color.green(color) + Color.blue(color)) < 384) {
            okButton.setTextColor(Color.WHITE);
        } else {
            okButton.setTextColor(Color.BLACK);
        }
        panel.setColor(color);
        okButton.invalidate();
    }

    public final void onColorChanged(int color) {
        customColor = true;
        applyColor(color);
        if (panel != null) {
            panel.setColor(color);
        }
    }

    public final void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        if (picker != null) {
            if (view == okButton) {
                if (!customColor) {
                    // With no pick yet, the fixed default is saved instead of reading the picker.
                    SettingsStore.getInstance(context).setFontColor(Color.rgb(0, 153, 204));
                } else {
                    SettingsStore.getInstance(context).setFontColor(picker.getColor());
                }
                dialog.dismiss();
                DisplaySettings.getInstance().setShowTips(true);
                DisplaySettings.getInstance().setHints(true);
                DisplaySettings.getInstance().setShowGrid(true);
                DisplaySettings.getInstance().setReadOnly(true);
                DisplaySettings.getInstance().setLocked(true);
                DisplaySettings.getInstance().setZoom(true);
                DisplaySettings.getInstance().setPrivacy(true);
                DisplaySettings.getInstance().setReminders(true);
                owner.step();
            } else if (view == defaultButton) {
                customColor = false;
                // setColor on the picker does not call the listener, so applyColor is called here
                // to retint OK and update the panel.
                picker.setColor(defaultColor);
                applyColor(defaultColor);
            } else if (view == cancelButton) {
                this.dialog.dismiss();
            }
        }
    }

    /**
     * Anchors the gradient view to the bottom edge at its fixed TOTAL_HEIGHT and puts the button
     * row BOTTOM_GAP above it.
     */
    protected final void onLayout(boolean c, int l, int t, int r, int b) {
        int buttonY = 0;
        if (picker != null) {
            picker.layout(l, b - ColorGradientView.TOTAL_HEIGHT, r, b);
            buttonY = b - ColorGradientView.TOTAL_HEIGHT - BOTTOM_GAP - BUTTON_HEIGHT;
        }
        // Fits three equal buttons between two PADDINGs and two GAPs: at density 3 and 1080 pixels
        // wide, (1080 - 60 - 120) / 3 = 300, giving OK at 30-330, Default at 390-690 and Cancel at
        // 750-1050 from l.
        buttonWidth = (r - l - PADDING * 2 - GAP * 2) / 3;
        okButton.layout(l + PADDING, buttonY, l + PADDING + buttonWidth, buttonY + BUTTON_HEIGHT);
        defaultButton.layout(l + PADDING + GAP + buttonWidth, buttonY, l + PADDING + GAP + buttonWidth * 2, buttonY + BUTTON_HEIGHT);
        cancelButton.layout(l + PADDING + (GAP + buttonWidth) * 2, buttonY, l + PADDING + (GAP + buttonWidth) * 2 + buttonWidth, buttonY + BUTTON_HEIGHT);
        FormatUtils.shrinkTextSize(okButton, buttonWidth, 11.0f);
        FormatUtils.shrinkTextSize(defaultButton, buttonWidth, 11.0f);
        FormatUtils.shrinkTextSize(cancelButton, buttonWidth, 11.0f);
        if (panel != null) {
            // The panel above the buttons is only shown when there is room for it
            removeView(panel);
            // This compares the space between the top and the buttons, less PANEL_GAP.
            if (buttonY - PANEL_GAP - t >= panel.getPreferredHeight()) {
                // The panel fills from the top down to PANEL_GAP above the buttons.
                panel.layout(l, t, r, buttonY - PANEL_GAP);
                addView(panel);
            }
        }
    }

    /**
     * Takes the full size offered and measures the buttons and panel with plain pixel counts,
     * which MeasureSpec reads as UNSPECIFIED mode.
     */
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        buttonWidth = (w - PADDING * 2 - GAP * 2) / 3;
        okButton.setWidth(buttonWidth);
        okButton.setHeight(BUTTON_HEIGHT);
        okButton.measure(buttonWidth, BUTTON_HEIGHT);
        defaultButton.setWidth(buttonWidth);
        defaultButton.setHeight(BUTTON_HEIGHT);
        defaultButton.measure(buttonWidth, BUTTON_HEIGHT);
        cancelButton.setWidth(buttonWidth);
        cancelButton.setHeight(BUTTON_HEIGHT);
        cancelButton.measure(buttonWidth, BUTTON_HEIGHT);
        // This is the same space onLayout finds above the buttons, so the panel is measured for
        // the area it may be laid out in.
        int panelSpace = h - ColorGradientView.TOTAL_HEIGHT - BOTTOM_GAP - BUTTON_HEIGHT;
        panel.measure(w, panelSpace - PANEL_GAP);
        FormatUtils.shrinkTextSize(okButton, buttonWidth, 11.0f);
        FormatUtils.shrinkTextSize(defaultButton, buttonWidth, 11.0f);
        FormatUtils.shrinkTextSize(cancelButton, buttonWidth, 11.0f);
        setMeasuredDimension(w, h);
    }
}
