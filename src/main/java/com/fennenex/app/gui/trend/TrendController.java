package com.fennenex.app.gui.trend;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ViewFlipper;

import com.fennenex.app.config.DialogDimens;
import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.tab.TrendActivity;
import com.fennenex.lib.ads.AdBanner;
import com.fennenex.lib.ads.AdController;
import com.fennenex.lib.report.ReportLoader;
import com.fennenex.lib.strings.Translations;

/**
 * Trend view container holding the trend list in a view flipper and an ad banner.
 */
public final class TrendController extends PickerLayout implements DialogInterface.OnDismissListener, View.OnClickListener {
    
    //
    // Members.
    //
    TrendActivity activity;
    ViewFlipper flipper;
    TrendListView trendList;
	String errorMessage;
    private AdBanner banner;

	/** Current load state. */
	int state;

    //
	// Constructors.
    //
    
    /**
     * Constructor.
     * 
     * @param activity
     * 		The activity to be used.
     */
    public TrendController(TrendActivity activity) {
        // The flipper is created here but added to this layout only by RefreshTask, after the
        // first data load.
        super(activity);

        // Save given arguments.
        this.activity = activity;

        // Create the view flipper.
        this.flipper = new ViewFlipper(activity);
        this.flipper.setBackgroundColor(Color.WHITE);
        
        // Create the individual views.
        this.trendList = new TrendListView(activity, this);
        // The trend list is the flipper's only child, so refresh() treats the current flipper view
        // as this list.
        this.flipper.addView(this.trendList);
        
        // The list itself does not take the focus.
        this.trendList.setFocusable(false);
        
        // Make sure this view can take the focus.
        setFocusable(true);
        // Focusable in touch mode so FocusTask's requestFocus() succeeds after the waiting dialog
        // closes, even without a hardware keyboard.
        setFocusableInTouchMode(true);
    }
            
    /**
     * Handles clicks on the list buttons and the ad banner.
     */
    @Override
    public void onClick(View view) {
        
        // Call the navigation bar with page 14, the trend options.
        Intent intent = new Intent(getContext(), NavigationBarActivity.class);
        // The navigation bar activity reads the "ViewToShow" extra to pick its page; every click,
        // list button or banner, opens the same page.
        intent.putExtra("ViewToShow", 14);
        this.activity.startActivityForResult(intent, 0);
    }

    /**
     * Handles dismiss of the waiting dialog.
     * Must be public because needed for interface implementation.
     * @param dialog The dialog that was dismissed will be passed into the method.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // Restore the focus after a short delay.
        this.postDelayed(new FocusTask(this), 500);
    }
	
    /**
     * May be called off the UI thread, so the view update is posted to the activity's UI thread.
     */
    public void refreshData() {
    	this.activity.runOnUiThread(new RefreshTask(this));
    }
    
    //
    // Implementation of PickerLayout.
    //

    /**
     * Creates the banner, refreshes the current view and starts loading the data.
     */
    @Override
    public void refresh() {
        
        // Create the banner for advertisement.
        this.banner = AdController.getInstance(this.activity).createBanner(this.activity, this);
        // A new banner is created and added on every refresh, and it replaces the field used by
        // measure and layout.
        addView(this.banner.getView());

        // Init the current view.
        ((PickerLayout)this.flipper.getCurrentView()).refresh();
        // Sets the accessibility description before the list is filled by the asynchronous load.
        this.trendList.setContentDescription(Translations.getInstance(this.activity).getText(this.activity, "29"));

        // Show the waiting dialog while the data is loaded.
        WaitingDialog.setDialogShowedWithMessage(true, "TrendController", Translations.getInstance(this.activity).getText(this.activity, "957").replaceAll("\\.", ""));

        // Start loading the data.
        ReportLoader.instance.start(this, this.activity);
    }

    @Override
    public void release() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Space is reserved for the banner only when it has content; otherwise the flipper takes
        // the full height.
        if (this.banner != null && this.banner.hasChildViews()) {
            // The banner height comes off the bottom; with 800 px and dialogHeight 100, the
            // flipper gets 700.
            this.flipper.measure(parentWidth, parentHeight - DialogDimens.dialogHeight);
            for (int i = 0; i < this.flipper.getChildCount(); i++) {
                this.flipper.getChildAt(i).measure(parentWidth, parentHeight - DialogDimens.dialogHeight);
            }
            this.banner.measure(parentWidth, DialogDimens.dialogHeight);
        } else {
            this.flipper.measure(parentWidth, parentHeight);
            for (int i = 0; i < this.flipper.getChildCount(); i++) {
                this.flipper.getChildAt(i).measure(parentWidth, parentHeight);
            }
        }

        // Always takes the full size offered by the parent, whatever the spec mode.
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (this.banner != null && this.banner.hasChildViews()) {
            // Children are laid out in this view's own coordinates, so the origin is 0,0 rather
            // than l,t.
            this.flipper.layout(0, 0, r - l, b - t - DialogDimens.dialogHeight);
            for (int i = 0; i < this.flipper.getChildCount(); i++) {
                this.flipper.getChildAt(i).layout(0, 0, r - l, b - t - DialogDimens.dialogHeight);
            }
            this.banner.measure(r - l, DialogDimens.dialogHeight);
            this.banner.layout(b - t - DialogDimens.dialogHeight, r - l, b - t);
        } else {
            this.flipper.layout(0, 0, r - l, b - t);
            for (int i = 0; i < this.flipper.getChildCount(); i++) {
                this.flipper.getChildAt(i).layout(0, 0, r - l, b - t);
            }
        }
    }
}
