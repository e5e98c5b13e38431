/*
 * Checks an online subscription with a user name and password, which refresh loads from settings
 * and release writes back. The button first tries LicenseKey.validateStored; only when no valid
 * key is stored, or that check throws, does saveAndCheck store changed input, put a new
 * LicenseSyncer into response and start SubscriptionCheckThread. That thread fills error or the
 * syncer and posts the shared SubscriptionResultRunnable to the handler, which shows the outcome.
 * serialField holds the user name and transNumberField the password.
 */
package com.fennenex.app.gui.license;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.fennenex.app.config.ListDimens;
import com.fennenex.app.gui.lib.AlertDialogQueue;
import com.fennenex.app.gui.lib.DarkBackgroundDrawable;
import com.fennenex.app.gui.lib.GlassButton;
import com.fennenex.app.gui.lib.WaitingDialog;
import com.fennenex.app.gui.lib.items.EditTextItem;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBar;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.licence.LicenseKey;
import com.fennenex.lib.licence.LicenseSyncer;
import com.fennenex.lib.strings.Translations;

/**
 * GUI element to display a subscription for a web service
 *
 */
public final class SubscriptionView extends PageContent implements View.OnClickListener, View.OnKeyListener, TextView.OnEditorActionListener {
	/**
	 * Built with the view, so the check thread's post of resultRunnable runs on the thread that
	 * created it.
	 */
	final Handler handler=new Handler();
	final Runnable resultRunnable=new SubscriptionResultRunnable(this);
	NavigationBarActivity activity;
	private NavBarModel navBar;
	private EditTextItem serialField, transNumberField;
	private GlassButton actionButton;
	/**
	 * Cleared at the start of each check and set by SubscriptionCheckThread when sync throws.
	 */
	Throwable error;
	/**
	 * A fresh syncer replaces this before each check thread starts; SubscriptionResultRunnable
	 * reads its error, status and expiry date.
	 */
	LicenseSyncer response;

	// Resources
	private static final int buttonHeight= (int) (45 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	/**
	 * Pixel sizes as dp times display density, computed once at class load; 45 dp at density 2
	 * gives 90 px for buttonHeight.
	 */
	private static final int largeSpacing=(int) (20 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	private static final int smallSpacing = (int) (10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);

	/**
	 * Constructor
	 * @param activity Activity that will start view.
	 */
	public SubscriptionView(final NavigationBarActivity activity) {
		super(activity);
		this.activity=activity;
		this.setBackgroundDrawable(new DarkBackgroundDrawable());

		// Main view
		//
		navBar=new NavBarModel();
		navBar.setRightVisible(false);
		// Only blind mode shows a back button, whose clicks reach onClick and close the screen.
		if (SettingsStore.getInstance(this.activity).isBlindMode()) {
			// Add 'back' button
			navBar.setLeftVisible(true);
			navBar.setLeftClickListener(this);
			navBar.resetMode();
			navBar.setLeftTitle(Translations.getInstance(this.activity).getText(this.activity, "649"));
		} else {
			// No button
			navBar.setLeftVisible(false);
		}

		// Input field for license key
		serialField=new EditTextItem(this.activity, false);
		// Holds the online user name: refresh fills it from settings, and saveAndCheck and release
		// store it back.
		serialField.setIconType(1);

		// Input field for PIN
		transNumberField=new EditTextItem(this.activity, false);
		transNumberField.setIconType(3);
		transNumberField.setPasswordMode();
		// Only the password field gets the editor listener, so Done there hides the keyboard; both
		// fields get the key listener that swallows landscape Enter.
		transNumberField.getEditText().setOnEditorActionListener(this);
		serialField.setOnKeyListener(this);
		transNumberField.setOnKeyListener(this);

		// Update button
		actionButton=new GlassButton(this.activity);
		actionButton.setOnClickListener(this);
		actionButton.setTextSize(16);
		actionButton.setTextColor(Color.WHITE);
		actionButton.setGravity(Gravity.CENTER);

		// Get localized labels
		this.setLabels();

		// No error yet
		error=null;

		// Add elements to GUI.
		this.addView(actionButton);
		this.addView(serialField);
		this.addView(transNumberField);
	}

	/**
	 * Set localized labels.
	 */
	private void setLabels() {
		DisplaySettings.getInstance().registerView(this);
		this.serialField.setHint(Translations.getInstance(this.activity).getText(this.activity, "662"));
		this.transNumberField.setHint(Translations.getInstance(this.activity).getText(this.activity, "664"));
		this.actionButton.setText(Translations.getInstance(this.activity).getText(this.activity, "680"));
	}

	/**
	 * Retrieve status of subscription from server.
	 */
	private void saveAndCheck() {
		// Shown before the thread starts; SubscriptionResultRunnable hides it when the result
		// arrives.
		WaitingDialog.setDialogShowed(true, "AboView");

		//Save license data
		if(this.serialField.getText().length()>0 && !this.serialField.getText().equals(SettingsStore.getInstance(activity).getOnlineUserName())) {
			// Only a non-empty value that differs from the stored one is saved, so an empty field
			// leaves the stored user name in place; the password below follows the same rule.
			SettingsStore.getInstance(activity).setOnlineUserName(this.serialField.getText());
		}

		//Save password
		if(this.transNumberField.getText().length()>0 && !this.transNumberField.getText().equals(SettingsStore.getInstance(activity).getOnlinePassword())) {
			SettingsStore.getInstance(activity).setOnlinePassword(this.transNumberField.getText());
		}

		// Get subscription from server
		this.response=new LicenseSyncer();
		new SubscriptionCheckThread(this).start();
	}

	@Override
	public final void close() {
		// Nothing to do
	}

	@Override
	public final NavBarModel getNavBar() {
		return this.navBar;
	}

	@Override
	public final String getTitle() {
		return Translations.getInstance(this.activity).getText(this.activity, "680");
	}

	@Override
	public final void refresh() {
		// Set labels
		if(DisplaySettings.getInstance().isUnregistered(this)) {
			this.setLabels();
		}

		// Read user/license PIN
		this.serialField.setText(SettingsStore.getInstance(this.activity).getOnlineUserName());
		// Any unsaved edits are replaced by the stored user name and password on each refresh.
		this.transNumberField.setText(SettingsStore.getInstance(this.activity).getOnlinePassword());

		// Open keyboard
		new Thread(new KeyboardDelayRunnable(this)).start();
	}

	@Override
	public final void release() {
		// Unlike saveAndCheck, leaving the screen stores both fields whenever either differs from
		// settings, even an empty one; clearing the password and leaving stores an empty password.
		if(!SettingsStore.getInstance(this.activity).getOnlineUserName().equals(serialField.getText())
				|| !SettingsStore.getInstance(this.activity).getOnlinePassword().equals(transNumberField.getText())) {
			SettingsStore.getInstance(this.activity).setOnlinePassword(transNumberField.getText());
			SettingsStore.getInstance(this.activity).setOnlineUserName(serialField.getText());
		}
	}

	@Override
	public final void onClick(final View view) {
		if (view==this.actionButton) {
			// Check subscription unless a valid license key is stored
			LicenseKey keyChecker = new LicenseKey();
			// A stored key that validates skips the server and shows text 691; if no valid key is
			// found or the check throws, saveAndCheck runs.
			try {
				boolean foundValidKey = keyChecker.validateStored(this.activity);
				if(!foundValidKey) {
					this.saveAndCheck();
				} else {
					AlertDialogQueue.showInfo("", Translations.getInstance(this.activity).getText(this.activity, "691"));
				}
			} catch (Exception exception) {
				// Stored key could not be checked, ask the server
				this.saveAndCheck();
			}
		} else if (view==this.activity.getHost().getLeftButton()) {
			// Close
			this.activity.closeScreen();
		}
	}

	@Override
	public final boolean onEditorAction(final TextView viewItem, final int actionId, final KeyEvent event) {
		// Hardware Enter or the Done action hides the keyboard; returning false lets the editor
		// handle the event as well.
		if ((event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) || actionId==EditorInfo.IME_ACTION_DONE) {
			final InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.findFocus().getApplicationWindowToken(), 0);
		}
		return false;
	}

	@Override public final boolean onKey(final View view, final int keyCode, final KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_ENTER && this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
			return true;	// Key was consumed, no other action!
		}
		return false;
	}

	@Override
	protected final void onLayout(final boolean changed, final int arg1, final int arg2, final int r, final int b) {
		// When position and size are unchanged, the children keep their earlier layout.
		if (!changed) {
			return;
		}
		int maxX=r;	// Ends at right side of the panel

		this.serialField.layout(0, smallSpacing, maxX, smallSpacing+ListDimens.listIconSize);
		this.transNumberField.layout(0, smallSpacing+ListDimens.listIconSize, maxX, smallSpacing+ListDimens.listIconSize*2);

		// Main button
		Bitmap button=BitmapCache.getBlackCellBottomBlank();
		int btnEndX=button.getWidth();
		// arg1 is the left edge: r 480, l 0 and width 300 leave 180, halved to start 90 and end
		// 390, centering the button.
		int btnStartX=maxX-arg1-button.getWidth();
		if (btnStartX<0) {
			// Wider bitmap than room: the button spans the view with 10 px margins.
			btnStartX=10;
			btnEndX=btnStartX+getWidth()-20;
		} else {
			btnStartX=btnStartX/2;
			btnEndX=btnStartX+btnEndX;
		}
		// The top counts largeSpacing, the nav bar, two cell bitmap heights and 20 px, not the
		// field rows' positions.
		int startY=largeSpacing+NavigationBar.BAR_HEIGHT+BitmapCache.getBlackCellBottomSelected().getHeight()*2+20;
		this.actionButton.layout(btnStartX, startY, btnEndX, startY+buttonHeight);
		this.actionButton.setText(Translations.getInstance(this.activity).getText(this.activity, "680"));
	}

	@Override
	protected final void onMeasure(final int width, final int height) {
		final int maxWidth=MeasureSpec.getSize(width);
		final int maxHeight=MeasureSpec.getSize(height);

		this.serialField.measure(maxWidth, ListDimens.listIconSize);
		this.transNumberField.measure(maxWidth, ListDimens.listIconSize);

		// Buttons in cloud mode
		int button=BitmapCache.getBlackCellBottomBlank().getWidth();
		this.actionButton.setHeight(buttonHeight);
		this.actionButton.setWidth(button);
		this.actionButton.measure(button, buttonHeight);

		// Set dimensions of the view and we are done
		this.setMeasuredDimension(maxWidth, maxHeight);
	}
}
