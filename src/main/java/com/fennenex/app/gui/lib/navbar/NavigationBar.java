/*
 * Builds a white top bar that shows a one-line title across the middle half of its width, with
 * optional left and right buttons, each one fifth of the width, centred in the outer quarters.
 * setNavItem reads a NavBarModel and creates, swaps or removes the side buttons. Each side keeps
 * one cached instance per button kind, so switching kinds reuses views instead of rebuilding them.
 * onMeasure sizes the children and onLayout places them, and both re-run text shrinking once real
 * widths exist. onDraw stretches a cached bitmap over the whole bar.
 */
package com.fennenex.app.gui.lib.navbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;

public final class NavigationBar extends ViewGroup {

    /**
     * Converts 44 dp to pixels using the screen density, so a density of 2.0 gives 88. It is
     * computed once at class load, so ContextHolder must already hold a context by then.
     */
    public static final int BAR_HEIGHT = (int) (44 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
    public static final int BUTTON_HEIGHT = BAR_HEIGHT;

    public NavigationBar(final Context context) {
        super(context);
        this.context = context;

        this.setBackgroundColor(Color.WHITE);

        this.titleView = new TextView(context);
        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
        this.titleView.setTextColor(Color.WHITE);

        this.titleView.setSingleLine();
        this.titleView.setPadding(0, 0, 0, 0);
        this.titleView.setGravity(Gravity.CENTER);
        this.addView(this.titleView);
    }

    /**
     * Detaches both button views but keeps their references and kinds, so a later setNavItem with
     * the same kind reuses the same instance. Clearing the visible flags makes onMeasure skip the
     * buttons.
     */
    public final void clearButtons() {
        if (this.leftButton != null) {
            this.removeView(this.leftButton);
        }

        if (this.rightButton != null) {
            this.removeView(this.rightButton);
        }

        this.leftVisible = false;
        this.rightVisible = false;
    }

    public final void setNavItem(final NavBarModel model) {
        // A null model is handled like clearButtons: the buttons are detached but their references
        // stay.
        if (model == null) {
            this.clearButtons();
            return;
        }

        if (model.getLeftVisible()) {
            int kind = model.getMode();
            // While centerVisible is set, the left button is not created, swapped or added. The
            // text and listener below still go to whatever leftButton currently holds.
            if (!this.centerVisible) {
                this.leftVisible = true;
                // The button is rebuilt when there is none yet or the kind has changed. For
                // example, with leftKind 1 and a model kind of 2, the rounded button is removed
                // and the cached wide one is used, while the rounded one stays cached for later.
                if (this.leftButton == null || kind != this.leftKind) {
                    if (this.leftButton != null) {
                        this.removeView(this.leftButton);
                    }
                    this.leftKind = kind;
                    // Kind 1 uses the rounded navigation button, any other kind the plain one
                    if (kind == 1) {
                        if (this.leftSimpleButton == null) {
                            this.leftSimpleButton = new NavigationButton(this.context);
                        }

                        this.leftButton = this.leftSimpleButton;
                    } else {
                        if (this.leftWideButton == null) {
                            this.leftWideButton = new NavButton(this.context);
                        }

                        this.leftButton = this.leftWideButton;
                    }

                    // Styling is applied only when a button is newly selected, not on every call.
                    this.leftButton.setPadding(5, 0, 5, 0);
                    this.leftButton.setTextColor(Color.WHITE);
                    this.leftButton.setGravity(Gravity.CENTER);
                    this.leftButton.setSingleLine();
                }

                // Added only when the button is not already a child.
                if (this.leftButton.getParent() != this) {
                    this.addView(this.leftButton);
                }
            }

            final String text = model.getLeftTitle();
            this.leftButton.setText(text);
            // Before the first layout getWidth returns 0, so onLayout repeats this shrink with the
            // laid-out width.
            FormatUtils.shrinkTextSize(this.leftButton, this.leftButton.getWidth(), 16);

            // If the model gives a null listener, any earlier click handler on the reused button
            // is cleared.
            final OnClickListener listener = model.getLeftClickListener();
            this.leftButton.setOnClickListener(listener);
        } else {
            // The view is removed before the reference is dropped.
            if (this.leftButton != null) {
                this.removeView(this.leftButton);
            }
            // A null reference with a kind of 0 forces the next visible model to rebuild the
            // button; the per-kind cached instances are kept for reuse.
            this.leftButton = null;
            this.leftVisible = false;
            this.leftKind = 0;
        }

        if (model.getRightVisible()) {
            this.rightVisible = true;
            // The right kind comes from getIndex, while the left comes from getMode; both are
            // tested against 1 in the same way.
            int kind = model.getIndex();
            // Unlike the left side, the right button is set up whatever the value of
            // centerVisible.
            if (this.rightButton == null || kind != this.rightKind) {
                if (this.rightButton != null) {
                    this.removeView(this.rightButton);
                }
                this.rightKind = kind;
                if (kind == 1) {
                    if (this.rightSimpleButton == null) {
                        this.rightSimpleButton = new NavigationButton(this.context);
                    }

                    this.rightButton = this.rightSimpleButton;
                } else {
                    if (this.rightWideButton == null) {
                        this.rightWideButton = new NavButton(this.context);
                    }

                    this.rightButton = this.rightWideButton;
                }

                this.rightButton.setPadding(5, 0, 5, 0);
                this.rightButton.setTextColor(Color.WHITE);
                this.rightButton.setGravity(Gravity.CENTER);
                this.rightButton.setSingleLine();
            }

            // This check is needed because clearButtons and a null model detach the button but
            // keep its reference. addView throws if the child already has a parent, so the check
            // stops a second add.
            if (this.rightButton.getParent() != this) {
                this.addView(this.rightButton);
            }

            final String text = model.getRightTitle();
            this.rightButton.setText(text);
            FormatUtils.shrinkTextSize(this.rightButton, this.rightButton.getWidth(), 16);

            final OnClickListener listener = model.getRightClickListener();
            this.rightButton.setOnClickListener(listener);
        } else {
            if (this.rightButton != null) {
                this.removeView(this.rightButton);
            }
            this.rightButton = null;
            this.rightVisible = false;
            this.rightKind = 0;
        }
    }

    /**
     * The same string is used as the accessibility content description. The shrink here uses the
     * current width, which is 0 before the first layout.
     */
    public final void setTitle(final String title) {
        this.titleView.setText(title);
        this.titleView.setContentDescription(title);
        FormatUtils.shrinkTextSize(this.titleView, this.titleView.getWidth(), 20);
    }

    /**
     * This only detaches the view. The centerButton reference is kept, so onLayout still positions
     * it while it is non-null.
     */
    public final void hideCenterButton() {
        if (this.centerButton != null) {
            this.removeView(this.centerButton);
        }

        this.centerVisible = false;
    }

    public final void setCenterButtonText(final String text) {
        // Without a center button there is no text to set, as in hideCenterButton and onLayout.
        if (this.centerButton != null) {
            this.centerButton.setText(text);
            FormatUtils.shrinkTextSize(this.centerButton, this.centerButton.getWidth(), 16);
        }
    }

    public final Button getLeftButton() {
        return this.leftButton;
    }

    public final Button getRightButton() {
        return this.rightButton;
    }

    /**
     * A null canvas is skipped. Otherwise the whole cached bitmap is scaled into the bar's current
     * size on top of the white background. DRAW_RECT is static and shared by every bar.
     */
    @Override
    public final void onDraw(final Canvas graphics) {
        if (graphics != null) {
            super.onDraw(graphics);

            NavigationBar.DRAW_RECT.right = this.getWidth();
            NavigationBar.DRAW_RECT.bottom = this.getHeight();
            graphics.drawBitmap(BitmapCache.getNavigationBar(), NavigationBar.SCREEN_RECT, NavigationBar.DRAW_RECT, null);
        }
    }

    @Override
    protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        // Shifts bind more loosely than subtraction, so these are half and a quarter of the width.
        // A width of 480 gives w2 = 240 and w4 = 120, so the title spans 120 to 360.
        int w2 = r - l >> 1;
        int w4 = r - l >> 2;
        this.titleView.layout(w4, 0, w2 + w4, NavigationBar.BAR_HEIGHT);
        FormatUtils.shrinkTextSize(this.titleView, this.titleView.getWidth(), 20);

        if (this.leftButton != null) {
            // With a width of 480, w is 96 and x is (120 - 96) >> 1 = 12, so the left button spans
            // 12 to 108.
            int w = (r - l) / 5;
            int x = w4 - w >> 1;
            this.leftButton.layout(x, 0, x + w, NavigationBar.BUTTON_HEIGHT);
            FormatUtils.shrinkTextSize(this.leftButton, this.leftButton.getWidth(), 16);
        }

        if (this.rightButton != null) {
            // With a width of 480, this gives x = 240 + 120 + 12 = 372, so the right button spans
            // 372 to 468.
            int w = (r - l) / 5;
            // Centred within the last quarter, right of the title
            int x = w2 + w4 + (w4 - w >> 1);
            this.rightButton.layout(x, 0, x + w, NavigationBar.BUTTON_HEIGHT);
            FormatUtils.shrinkTextSize(this.rightButton, this.rightButton.getWidth(), 16);
        }

        // The center button takes exactly the same slot as the left button.
        if (this.centerButton != null) {
            int w = (r - l) / 5;
            int x = w4 - w >> 1;
            this.centerButton.layout(x, 0, x + w, NavigationBar.BUTTON_HEIGHT);
            FormatUtils.shrinkTextSize(this.centerButton, this.centerButton.getWidth(), 16);
        }
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // The sizes are taken straight from the specs whatever their mode, and the bar reports
        // them unchanged as its measured size.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        if (this.leftButton != null && this.leftVisible) {
            this.leftButton.setWidth(w / 5);
            this.leftButton.setHeight(NavigationBar.BUTTON_HEIGHT);
            this.leftButton.measure(w / 5, NavigationBar.BUTTON_HEIGHT);
        }

        if (this.rightButton != null && this.rightVisible) {
            this.rightButton.setWidth(w / 5);
            this.rightButton.setHeight(NavigationBar.BUTTON_HEIGHT);
            this.rightButton.measure(w / 5, NavigationBar.BUTTON_HEIGHT);
        }

        // This is gated by the flag alone, not by a null check as for the side buttons.
        if (this.centerVisible) {
            this.centerButton.setWidth(w / 5);
            this.centerButton.setHeight(NavigationBar.BUTTON_HEIGHT);
            this.centerButton.measure(w / 5, NavigationBar.BUTTON_HEIGHT);
        }

        // The title gets half the width, matching the span onLayout gives it.
        this.titleView.setWidth(w / 2);
        this.titleView.setHeight(NavigationBar.BAR_HEIGHT);
        this.titleView.measure(w / 2, NavigationBar.BAR_HEIGHT);

        this.setMeasuredDimension(w, h);
    }

    private Context context;
    private TextView titleView;

    /**
     * Each of these points at one of the cached per-kind instances below, or is null.
     */
    private Button leftButton = null;
    private Button rightButton = null;

    /**
     * These are lazily created caches, one per side and kind. They outlive kind switches so views
     * are reused.
     */
    private Button leftSimpleButton = null;
    private Button leftWideButton = null;
    private Button rightSimpleButton = null;
    private Button rightWideButton = null;

    private Button centerButton = null;

    /**
     * A kind of 0 means no kind has been chosen yet for that side.
     */
    private int leftKind = 0;
    private int rightKind = 0;

    private boolean leftVisible = false;
    private boolean rightVisible = false;
    /**
     * While this is true, setNavItem leaves the left button as it is; hideCenterButton resets it
     * to false.
     */
    private boolean centerVisible = false;

    /**
     * This source rect covers the whole bitmap and is computed once at class load. Only
     * DRAW_RECT's right and bottom change, rewritten on each onDraw.
     */
    private final static Rect SCREEN_RECT = new Rect(0, 0, BitmapCache.getNavigationBar().getWidth(),
            BitmapCache.getNavigationBar().getHeight());
    private final static Rect DRAW_RECT = new Rect(0, 0, 0, 0);

}
