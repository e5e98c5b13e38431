/*
 * Activates the app with a license key in two stages, sharing package-level fields with
 * LicenseRequestThread and LicenseResultRunnable. In stage 1 the button takes the device key as
 * serial number and the uppercased entry as transaction number and starts the request thread,
 * whose outcome is shown through the handler. An error result opens an OK/Cancel alert whose
 * positive button, via onClick(DialogInterface, int), adds the PIN and license fields and moves to
 * stage 2, where the button validates the typed key locally through activate.
 */
package com.fennenex.app.gui.license;

import android.content.Context;
import android.content.DialogInterface;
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
import com.fennenex.app.gui.lib.items.TextRow;
import com.fennenex.app.gui.lib.navbar.NavBarModel;
import com.fennenex.app.gui.lib.navbar.NavigationBar;
import com.fennenex.app.gui.lib.navbar.NavigationBarActivity;
import com.fennenex.app.gui.lib.navbar.PageContent;
import com.fennenex.lib.BitmapCache;
import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.licence.LicenceException;
import com.fennenex.lib.licence.LicenseKey;
import com.fennenex.lib.strings.Translations;

/**
 * GUI element to get new license for application.
 * 
 */
public final class LicenseView extends PageContent implements View.OnClickListener, View.OnKeyListener,
		TextView.OnEditorActionListener, DialogInterface.OnClickListener {
	/**
	 * Built with the view, so posts run on the thread that created it; LicenseRequestThread hands
	 * results back through it.
	 */
	final Handler handler=new Handler();
	final Runnable resultRunnable=new LicenseResultRunnable(this);
	NavigationBarActivity activity;
	/**
	 * Shared with LicenseRequestThread and LicenseResultRunnable; onClick always sets serialNumber
	 * to the device key and transactionNumber to an uppercased entry first.
	 */
	String serialNumber, transactionNumber, errorMessage, response;
	private NavBarModel navBar;
	private TextRow infoField;
	private EditTextItem serialField, pinField, licenseField;
	private GlassButton actionButton;
	/**
	 * 1 while only serialField is shown, 2 after the error alert's positive button; onClick(View)
	 * picks the online request or the local check from it.
	 */
	private int stage;
	private String licenseCode;

	// Resources
	private static final int buttonHeight=(int) (45 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	/**
	 * These sizes, and buttonHeight above, are dp times display density, truncated once at class
	 * load; 20 dp at density 1.5 gives 30 px.
	 */
	private static final int largeSpacing = (int) (20 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	private static final int smallSpacing = (int) (10 * ContextHolder.getAnyContext().getResources().getDisplayMetrics().density);
	
	/**
	 * Constructor
	 * @param activity Activity that will start view.
	 */
	public LicenseView(final NavigationBarActivity activity) {
		super(activity);

		this.activity=activity;

		// Main view
		//
		this.setBackgroundDrawable(new DarkBackgroundDrawable());

		navBar=new NavBarModel();

		// Add 'back' button
		if (SettingsStore.getInstance(this.activity).isBlindMode()) {
			// Only blind mode shows a back button; its clicks reach onClick(View), which closes
			// the screen.
			navBar.setLeftVisible(true);
			navBar.setLeftClickListener(this);
			navBar.resetMode();
			navBar.setLeftTitle(Translations.getInstance(this.activity).getText(this.activity, "649"));
		} else {
			navBar.setLeftVisible(false);
		}
		navBar.setRightVisible(false);
		navBar.setRightClickListener((View.OnClickListener)null);

		// Input fields for license data
		//
		this.infoField=new TextRow(this.activity);
		this.infoField.setIconType(2);
		this.infoField.setIconType(1);

		// Serial number
		this.serialField=new EditTextItem(activity, false);
		this.serialField.setIconType(3);
		this.serialField.setText(SettingsStore.getInstance(this.activity).getTransactionNumber());
		this.serialField.getEditText().setOnEditorActionListener(this);
		this.serialField.setOnKeyListener(this);

		// PIN
		this.pinField=new EditTextItem(activity, false);
		this.pinField.setText(SettingsStore.getInstance(this.activity).getTransactionNumber());
		this.pinField.setIconType(2);
		this.pinField.getEditText().setOnEditorActionListener(this);
		this.pinField.setOnKeyListener(this);

		// License number
		this.licenseField=new EditTextItem(activity, false);
		this.licenseField.setText(SettingsStore.getInstance(this.activity).getLicenseNumber());
		this.licenseField.setIconType(3);
		this.licenseField.getEditText().setOnEditorActionListener(this);
		this.licenseField.setOnKeyListener(this);

		// Button
		this.actionButton=new GlassButton(this.activity);
		this.actionButton.setOnClickListener(this);
		this.actionButton.setTextSize(16);
		this.actionButton.setTextColor(Color.WHITE);
		this.actionButton.setGravity(Gravity.CENTER);

		// Use automatic values from stored license files.
		this.serialField.setText(SettingsStore.getInstance(this.activity).getTransactionNumber());
		this.licenseField.setText(SettingsStore.getInstance(this.activity).getLicenseNumber());

		// Get localized labels
		this.setLabels();

		// Add elements to GUI
		this.stage=1;
		// Stage 1 attaches the info row, the button and serialField only; pinField and
		// licenseField stay detached until onClick(DialogInterface, int) adds them.
		this.addView(infoField);
		this.addView(this.actionButton);
		this.addView(this.serialField);
	}

  /**
   * Checks code against serial and transaction with LicenseKey; on success stores the code as
   * given and the other two uppercased, on failure stores nothing. Called from
   * LicenseRequestThread's background thread and from stage 2 of onClick(View).
   */
  final boolean activate (final String serial, final String transaction, final String code)
      throws LicenceException
  {
    LicenseKey keyChecker = new LicenseKey();
    boolean result = keyChecker.validate(serial, transaction, code);
    if (result)
    {
      // Save data
      SettingsStore.getInstance(this.activity).setLicenseNumber(code);
      SettingsStore.getInstance(this.activity).setTransactionNumber(transaction.toUpperCase());
      SettingsStore.getInstance(this.activity).setSerialNumber(serial.toUpperCase());
    }
    return result;
  }

  /**
	 * Set labels according to token translations for current language.
	 */
	private void setLabels() {
		// Registers the view with DisplaySettings; refresh calls this again whenever
		// isUnregistered reports the view.
		DisplaySettings.getInstance().registerView(this);
		this.serialField.setHint(Translations.getInstance(this.activity).getText(this.activity, "687"));
		this.pinField.setHint(Translations.getInstance(this.activity).getText(this.activity, "687"));
		this.licenseField.setHint(Translations.getInstance(this.activity).getText(this.activity, "689"));
		// Every colon in text 685 is removed and one colon plus space is put back before the
		// device key, so the label ends in exactly one.
		this.infoField.setText(Translations.getInstance(this.activity).getText(this.activity, "685").replaceAll(":", "")+": "+FormatUtils.getDeviceKey(this.activity));
		this.actionButton.setText(Translations.getInstance(this.activity).getText(this.activity, "680"));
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
		// Labels are re-read only for an unregistered view; the keyboard thread then waits 250 ms
		// before opening the keyboard.
		if(DisplaySettings.getInstance().isUnregistered(this)) {
			setLabels();
		}
		
		// Open keyboard
		new Thread(new LicenseKeyboardDelayRunnable(this)).start();
	}

	@Override
	public final void release() {
		// Nothing to do
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Called by the OK/Cancel alert LicenseResultRunnable shows on error; only the positive
		// button starts stage 2, any other button leaves stage 1 as it is.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			this.pinField.setText(this.serialField.getText());
			// serialField is detached first because pinField takes the same row in onLayout.
			this.removeView(this.serialField);
			this.addView(this.pinField);
			this.addView(this.licenseField);

			this.stage=2;
		}
	}

	@Override
	public final void onClick(final View view) {
    if (view==this.actionButton) {
			// Stage 1: an empty entry does nothing, without any message; otherwise the waiting
			// dialog is shown and the request thread started.
			if (this.stage==1) {
				this.serialNumber=FormatUtils.getDeviceKey(this.activity);
				this.transactionNumber=this.serialField.getText().toUpperCase();

				if (this.transactionNumber.length()!=0) {
					WaitingDialog.setDialogShowed(true, "LizenzView");
					new LicenseRequestThread(this).start();
				}
			} else {
				this.serialNumber=FormatUtils.getDeviceKey(this.activity);
				this.transactionNumber=this.pinField.getText().toUpperCase();
				this.licenseCode=this.licenseField.getText();

				try {
					// Stage 2 needs no network: the PIN as transaction number and the typed code,
					// both uppercased, are validated and stored by activate directly.
					if(this.activate(this.serialNumber.toUpperCase(), this.transactionNumber.toUpperCase(), this.licenseCode.toUpperCase())) {
						AlertDialogQueue.showInfo("", Translations.getInstance(this.activity).getText(this.activity, "691"));
						SettingsStore.getInstance(this.activity).setAppMode(4);
					} else {
						AlertDialogQueue.showInfo("", Translations.getInstance(this.activity).getText(this.activity, "683"));
					}
				} catch(final Throwable exception) {
					// Any throwable, such as LicenceException from activate, is shown as class and
					// message inside text 256.
					this.errorMessage = exception.getClass() + " - " + exception.getMessage();
					AlertDialogQueue.showInfo("", Translations.getInstance(this.activity).getTextWithTwoArgs(this.activity, "256", "", errorMessage));
				}
			} 
		} else if (view==this.activity.getHost().getLeftButton()) {
			// close
			this.activity.closeScreen();
		}
	}

	@Override
	public final boolean onEditorAction(final TextView viewItem, final int actionId, 
			final KeyEvent event) {
		// Reacts to a hardware Enter key or the Done action by hiding the keyboard; returning
		// false still lets the editor handle the event.
		if ((event!=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) || actionId==EditorInfo.IME_ACTION_DONE) {
			final InputMethodManager imm=(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.findFocus().getApplicationWindowToken(), 0);
		}
		return false;
	}

	@Override
	public final boolean onKey(final View arg0, final int keyCode, final KeyEvent event) {
		// Enter is swallowed only in landscape; in portrait it passes on to the focused field.
		if (keyCode==KeyEvent.KEYCODE_ENTER && this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {

			return true;	// Key was consumed, no other action!
		}
		return false;
	}

	@Override
	protected final void onLayout(final boolean b, final int arg1, final int arg2, final int r, final int arg4) {
		// b is the changed flag; when position and size are unchanged the children keep their
		// earlier layout.
		if (!b) {
			return;
		}

		// Align with end of the panel
		int maxX=r;

		// Device identifier
		this.infoField.layout(0, smallSpacing, maxX, smallSpacing+ListDimens.listIconSize);

		// License data
		this.serialField.layout(0, smallSpacing+ListDimens.listIconSize, maxX, smallSpacing+ListDimens.listIconSize*2);
		// Shares serialField's row; only one of the two is attached in each stage.
		this.pinField.layout(0, smallSpacing+ListDimens.listIconSize, maxX, smallSpacing+ListDimens.listIconSize*2);
		this.licenseField.layout(0, smallSpacing+ListDimens.listIconSize*2, maxX, smallSpacing+ListDimens.listIconSize*3);

		// Main button
		Bitmap button=BitmapCache.getBlackCellBottomBlank();
		int btnEndX=button.getWidth();
		// arg1 is the left edge, so this is the room beside a bitmap-wide button; r 720, l 0 and
		// width 400 give 320, halved to start 160 and end 560.
		int btnStartX=maxX-arg1-button.getWidth();
		if (btnStartX<0) {
			// When the bitmap is wider than the room, the button spans the view with 10 px
			// margins.
			btnStartX=10;
			btnEndX=btnStartX+getWidth()-20;
		} else {
			btnStartX=btnStartX/2;
			btnEndX=btnStartX+btnEndX;
		}
		// The top counts largeSpacing, the nav bar height, three cell bitmap heights and 20 px,
		// independent of where the field rows were placed.
		int startY= largeSpacing +NavigationBar.BAR_HEIGHT+BitmapCache.getBlackCellBottomSelected().getHeight()*3+20;
		this.actionButton.layout(btnStartX, startY, btnEndX, startY+ LicenseView.buttonHeight);
		this.actionButton.setText(Translations.getInstance(this.activity).getText(this.activity,"680"));
	}

	@Override
	protected final void onMeasure(final int width, final int height) {
		final int maxWidth=MeasureSpec.getSize(width);
		final int maxHeight=MeasureSpec.getSize(height);

		this.infoField.measure(maxWidth, ListDimens.listIconSize);
		this.serialField.measure(maxWidth, ListDimens.listIconSize);
		this.pinField.measure(maxWidth, ListDimens.listIconSize);
		this.licenseField.measure(maxWidth, ListDimens.listIconSize);

		// Buttons in cloud mode
		int button=BitmapCache.getBlackCellBottomBlank().getWidth();
		// The button is as wide as the blank cell bitmap and buttonHeight tall.
		this.actionButton.setWidth(button);
		this.actionButton.setHeight(buttonHeight);
		this.actionButton.measure(button, buttonHeight);

		// Set dimensions of the view and we are done
		this.setMeasuredDimension(maxWidth, maxHeight);
	}
}
