package com.fennenex.app.gui.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.strings.Translations;

/**
 * Selector view to choose between different options.
 */
public final class ValueSelectorView extends ViewGroup implements View.OnClickListener {

    /**
     * The width of the minus button in pixels
     */
    private static final int edgeWidth = (int) (50 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

    /**
     * The width of the middle buttons in pixels
     */
    private static final int middleWidth = (int) (50 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

    /**
     * The width of the plus button in pixels
     */
    private static final int plusWidth = (int) (50 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

    /**
     * The minus selector button
     */
    private SelectorButton minusButton;

    /**
     * The plus selector button
     */
    private SelectorButton plusButton;

    /**
     * The step buttons between minus and plus
     */
    private SelectorButton[] stepButtons;

    /**
     * The number of buttons
     */
    private int count;

    /**
     * Constructor to create an instance.
     *
     * @param context The general application context
     */
    public ValueSelectorView(Context context, String[] values) {
        // At least three values are required: index 2 and count - 2 step buttons would fail on
        // fewer.
        super(context);

        count = values.length;

        // Types 0 and 2 select the left and right edge bitmaps; every step button uses type 1 for
        // the middle one.
        minusButton = new SelectorButton(context, 0);
        plusButton = new SelectorButton(context, 2);
        minusButton.setText(values[0]);
        minusButton.setContentDescription(Translations.getInstance(context).getText(context,"248") + " minus");
        // The plus button shows the last value.
        plusButton.setText(values[count - 1]);
        plusButton.setContentDescription(Translations.getInstance(context).getText(context,"248") + " +");
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        addView(minusButton);
        addView(plusButton);

        // With exactly three values there is one step button, showing values[1].
        stepButtons = new SelectorButton[count - 2];
        for (int counter = 0; counter < stepButtons.length; counter++) {
            stepButtons[counter] = new SelectorButton(context, 1);
            stepButtons[counter].setText(values[counter + 1]);
            stepButtons[counter].setContentDescription(Translations.getInstance(context).getText(context,"248") + " 0");
            stepButtons[counter].setOnClickListener(this);
            addView(stepButtons[counter]);
        }
    }

    /**
     * Get the index of the active segment: -1 for no segment is active, 0 for the left
     * button, the number of middle buttons plus one for the right button, 1 and more
     * for the middle buttons
     *
     * @return The index as described above
     */
    public int getSelectedIndex() {
        if (minusButton.isSegmentSelected()) {
            return 0;
        }
        if (plusButton.isSegmentSelected()) {
            // The plus index is one past the last step index, e.g. 4 when there are three step
            // buttons.
            return (stepButtons.length + 1);
        }
        for (int counter = 0; counter < stepButtons.length; counter++) {
            if (stepButtons[counter].isSegmentSelected()) {
                return (counter + 1);
            }
        }
        // -1 is returned when nothing is selected, which is the state right after construction.
        return -1;
    }

    /**
     * Set the selected button for the value selector
     *
     * @param index The index of the button which shall be selected as described in method
     *              getSelectedIndex of the class
     */
    public void setSelectedIndex(int index) {
        if (index == 0) {
            minusButton.setSegmentSelected(true);
            plusButton.setSegmentSelected(false);
            for (int counter = 0; counter < stepButtons.length; counter++) {
                stepButtons[counter].setSegmentSelected(false);
            }
        } else if (index == (stepButtons.length + 1)) {
            minusButton.setSegmentSelected(false);
            plusButton.setSegmentSelected(true);
            for (int counter = 0; counter < stepButtons.length; counter++) {
                stepButtons[counter].setSegmentSelected(false);
            }
        } else {
            minusButton.setSegmentSelected(false);
            plusButton.setSegmentSelected(false);
            for (int counter = 0; counter < stepButtons.length; counter++) {
                if (index == (counter + 1)) {
                    stepButtons[counter].setSegmentSelected(true);
                } else {
                    stepButtons[counter].setSegmentSelected(false);
                }
            }
        }
    }

    /**
     * Overwritten onClick() method of the View.OnClickListener interface to catch click
     * events to the segmented buttons.
     *
     * @param v The view which has been clicked
     */
    @Override
    public void onClick(View v) {
        // process the click to the button: deselect all other buttons
        SelectorButton btn = (SelectorButton) v;
        // A click on an already selected edge changes nothing, so a segment can never be
        // deselected by clicking it again.
        if (btn == minusButton) {
            if (minusButton.isSegmentSelected() == false) {
                minusButton.setSegmentSelected(true);
                plusButton.setSegmentSelected(false);
                for (int counter = 0; counter < stepButtons.length; counter++) {
                    stepButtons[counter].setSegmentSelected(false);
                }
            }
        } else if (btn == plusButton) {
            if (plusButton.isSegmentSelected() == false) {
                plusButton.setSegmentSelected(true);
                minusButton.setSegmentSelected(false);
                for (int counter = 0; counter < stepButtons.length; counter++) {
                    stepButtons[counter].setSegmentSelected(false);
                }
            }
        } else {
            plusButton.setSegmentSelected(false);
            minusButton.setSegmentSelected(false);
            for (int counter = 0; counter < stepButtons.length; counter++) {
                if (stepButtons[counter].isSegmentSelected()) {
                    // Clicking the selected step button returns early; since the edges were
                    // cleared just before, its selection stays unchanged.
                    if (btn == stepButtons[counter]) {
                        return;
                    } else {
                        stepButtons[counter].setSegmentSelected(false);
                    }
                }
            }
            btn.setSegmentSelected(true);
        }
    }

    /**
     * Overwritten callback method onLayout() from the ViewGroup class
     *
     * @param changed Flag to indicate that something has changed
     * @param l       Left position
     * @param t       Top position
     * @param r       Right position
     * @param b       Bottom position
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed only when the bounds change, so a change in count needs a new layout
        // pass to take effect.
        if (changed) {
            // update the bounds of the selection buttons
            minusButton.layout(0, 0, edgeWidth, SelectorButton.defaultSize);
            // The plus button starts after the edge and all middle buttons, e.g. 50 + 2 * 50 = 150
            // dp with four values.
            plusButton.layout(edgeWidth + ((count - 2) * middleWidth), 0, edgeWidth + ((count - 2) * middleWidth) + plusWidth, SelectorButton.defaultSize);
            for (int counter = 0; counter < stepButtons.length; counter++) {
                // Step button n spans edgeWidth + n * middleWidth up to the start of the next one,
                // so the buttons touch without gaps.
                stepButtons[counter].layout(edgeWidth + (counter * middleWidth), 0, edgeWidth + ((counter + 1) * middleWidth), SelectorButton.defaultSize);
            }
        }
    }

    /**
     * Overwritten callback method onMeasure() from the ViewGroup class
     *
     * @param widthMeasureSpec  Width measure specification as int value
     * @param heightMeasureSpec Height measure specification as int value
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        // These raw pixel sizes are passed as measure specs without a mode, so they are read as
        // UNSPECIFIED specs of that size.
        minusButton.measure(edgeWidth, SelectorButton.defaultSize);
        plusButton.measure(plusWidth, SelectorButton.defaultSize);
        for (int counter = 0; counter < stepButtons.length; counter++) {
            stepButtons[counter].measure(middleWidth, SelectorButton.defaultSize);
        }

        // The view takes the whole offered size, regardless of the total width of its buttons.
        setMeasuredDimension(width, height);
    }
}
