/*
 * Page content for the input screen that stacks a GalleryView above a full-width camera button.
 * The constructor ensures the attachments directory exists, configures the NavBarModel, and routes
 * the left navigation button to the gallery's delete prompt. Pressing the camera button launches
 * the system image-capture activity with request code 16, whose result GalleryActivity saves and
 * shows. Layout gives the button a fixed 44 dp strip at the bottom and the gallery the space above
 * it.
 */
package com.fennenex.app.gui.inputscreen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.fennenex.app.gui.gallery.GalleryStorage;
import com.fennenex.app.gui.gallery.GalleryView;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.NavigationButton;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;

/**
 * NavigationBar extension for input screen (camera & gallery support)
 */
public final class InputScreenNavBar extends PageContent implements View.OnClickListener {
	
	/** Used resources */
	public static final int BUTTON_HEIGHT = 
		(int) (44 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
		
	/**
	 * Static, so every instance shares one title; getTitle returns null until setTitle is called.
	 */
	private static String title;
	
	/** navigation bar model, contains the button configurations */
	private NavBarModel actionBar;
	
	private NavigationBarActivity activity;
	
	private GalleryView galleryView;
	private Button cameraButton;
	
	/**
	 * Constructor
	 * @param activity instance of NavigationBarActivity
	 */
	public InputScreenNavBar(NavigationBarActivity activity) { 
		super(activity);
		
		this.activity = activity;
		
		// Creates the data directory if needed
		GalleryStorage.isSdCardUsable(this.activity);
		
    	actionBar = new NavBarModel();
		setBackgroundColor(Color.TRANSPARENT);
		
		// Camera button
		cameraButton = new NavigationButton(activity);
		cameraButton.setPadding(5, 0, 5, 0);
		cameraButton.setTextColor(Color.WHITE);
		cameraButton.setGravity(Gravity.CENTER);
		cameraButton.setSingleLine();
		cameraButton.setText(Translations.getInstance(this.activity).getText(this.activity, "127"));
		FormatUtils.shrinkTextSize(cameraButton, cameraButton.getWidth(), 16.0F);
					
        // Navigation with left arrow to event input view and title
        actionBar.setLeftTitle(Translations.getInstance(this.activity).getText(this.activity, "129"));
		actionBar.setLeftVisible(true);
		
		// In blind mode a right-hand button is shown, and its clicks arrive in this class's
		// onClick.
		if (SettingsStore.getInstance(this.activity).isBlindMode()) {
		    actionBar.setRightVisible(true);
			actionBar.setRightClickListener(this);
			actionBar.selectFirst();
			actionBar.setRightTitle(Translations.getInstance(this.activity).getText(this.activity, "174"));
		}
		else {
			actionBar.setRightVisible(false);
		}
		
		// Building the view loads all pictures at once and makes it the GalleryView singleton.
		galleryView = new GalleryView(this.activity);
		// The left button's click reaches GalleryView.onClick, which asks before deleting the
		// visible picture.
		actionBar.setLeftClickListener(galleryView);
		
		this.addView(galleryView);
		this.addView(cameraButton);
		
		cameraButton.setOnClickListener(this);
	}
	
	/**
	 * Title setter
	 * @param newTitle new title
	 */
	public static void setTitle(String newTitle) {
		title = newTitle;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public final void onClick(View aView) {
		// Any clicked view other than the host's save() result, including the camera button and
		// the blind-mode right button, falls through to the capture branch.
		if (aView == activity.getHost().save()) {
			this.activity.closeScreen();
		}
		else {
			// Camera capture button
			PackageManager packageManager = this.activity.getPackageManager();
			Intent intent = null;
			
			// Checks for an activity that handles image capture; if none exists, the click does
			// nothing.
			boolean deviceHasCamera = 
				(packageManager.queryIntentActivities(new Intent("android.media.action.IMAGE_CAPTURE"), 
					PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
	        
			if (deviceHasCamera) {
	        	intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        	// 16: picture request code handled by GalleryActivity
	        	activity.startActivityForResult(intent, 16);
	        }
		} 
	}

	/*
	 * (non-Javadoc)
	 * @see com.fennenex.app.gui.lib.navbar.PageContent#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected final void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
		// Relays out only when the bounds changed. At density 1.5 BUTTON_HEIGHT is 66, so on a
		// 480x800 area the button covers y 734 to 800 and the gallery covers 0 to 734.
		if (aChanged) {
			cameraButton.layout(
	    			0, 
	    			(aBottom - aTop) - InputScreenNavBar.BUTTON_HEIGHT,
	    			(aRight - aLeft),
	    			(aBottom - aTop));
			
			galleryView.layout(
	    			0, 
	    			0,
	    			(aRight - aLeft),
	    			(aBottom - aTop) - InputScreenNavBar.BUTTON_HEIGHT);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.fennenex.app.gui.lib.navbar.PageContent#onMeasure(int, int)
	 */
	@Override
	protected final void onMeasure(final int aWidthMeasureSpec, final int aHeightMeasureSpec) {
		// Only the sizes are read; the measure modes are ignored and the whole offered area is
		// claimed.
		final int width = MeasureSpec.getSize(aWidthMeasureSpec);
		final int height = MeasureSpec.getSize(aHeightMeasureSpec);
		
		cameraButton.setWidth(width);
		cameraButton.setHeight(InputScreenNavBar.BUTTON_HEIGHT);
		
		cameraButton.measure(width, InputScreenNavBar.BUTTON_HEIGHT);
        
        // Set measured dimension
        setMeasuredDimension(width, height);
	}

	/*
	 * (non-Javadoc)
	 * @see com.fennenex.app.gui.lib.navbar.PageContent#close()
	 */
	@Override
	public final void close() {
		// currently not needed
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennenex.app.gui.lib.navbar.PageContent#getNavBar()
	 */
	@Override
	public final NavBarModel getNavBar() {
		return this.actionBar;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennenex.app.gui.lib.navbar.PageContent#getTitle()
	 */
	@Override
	public final String getTitle() {
		// Returns the shared static title set through setTitle.
		return title;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennenex.app.gui.lib.navbar.PageContent#refresh()
	 */
	@Override
	public final void refresh() {
		// currently not needed
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennenex.app.gui.lib.navbar.PageContent#release()
	 */
	@Override
	public final void release() {
		// currently not needed
	}
}
