package com.fennenex.app.gui.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.fennenex.app.gui.lib.PickerLayout;
import com.fennenex.lib.AppLogger;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.messwert.MonthMesswertHandler;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.strings.Translations;
import com.meldevio.fennenex.app.R;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Shows the pictures recorded in the monthly data in a swipeable ViewFlipper and offers to delete
 * the visible one. The constructor publishes itself as the static instance used by GalleryActivity
 * and DeleteClickListener. It then calls reload, which scans every day entry for record 11,
 * decodes the named file from SD-card or private storage, and keeps each ImageView with its file
 * name as a GalleryPage. Swipes page through the flipper, and a click shows a confirm dialog whose
 * positive button runs DeleteClickListener, which uses getCurrentPage and then reloads.
 */
public final class GalleryView extends PickerLayout implements View.OnClickListener, SwipeCallback {
	
	/** Singleton */
	private static GalleryView instance;
	
	/** Bounds */
	private static Rect bounds = new Rect();
	
	/**
	 * Member variables and constants
	 */
	Context context;
	private ViewFlipper flipper;
	/**
	 * Kept parallel to the flipper's children: each page is added together with its view, and both
	 * are cleared together, so getCurrentPage can match by identity.
	 */
	private ArrayList pages = new ArrayList();	
	
	/**
	 * Returns an instance
	 * @return instance of GalleryView
	 */
	public static GalleryView getInstance() {
		return instance;
	}
	
	/**
     * Constructor with context, loads the gallery
     * @param aContext context parameter
     */
    public GalleryView(Context aContext) {
		super(aContext);
		
		this.context = aContext;
		// The most recently constructed gallery becomes the shared instance; getInstance returns
		// null until one is built.
		instance = this;

		this.flipper = new ViewFlipper(context);
		this.addView(this.flipper);
		
		// At first construction the static bounds may still be empty, so views get zero size until
		// onLayout lays them out again.
		this.reload();
		
		// Swipe detection
		this.setOnTouchListener(new GallerySwipeListener(this));
	}
    
    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
	@Override
	public final void onClick(View aView) {
		// Delete
		if (pages.size() > 0) {
			// The prompt appears only when at least one page exists, so DeleteClickListener is
			// never offered on an empty gallery.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(Translations.getInstance(context).getText(context, "925"))
					.setCancelable(false)
					.setPositiveButton(Translations.getInstance(context).getText(context, "926"),
							new DeleteClickListener(this))
					.setNegativeButton(Translations.getInstance(context).getText(context, "927"),
							new CancelClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();
			
		}
	}

	/**
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected final void onLayout(boolean aChanged, int aLeft, int aTop, int aRight, int aBottom) {
		// Save bounds
		bounds.left = aLeft;
		// Bounds are static and shared, and reload uses them to size views it creates later.
		bounds.top = aTop;
		bounds.right = aRight;
		bounds.bottom = aBottom;
		
		// Children are positioned relative to this view, so only width and height matter, for
		// example 0..480 by 0..734.
		flipper.layout(0, 0, aRight - aLeft, aBottom - aTop);
		
		GalleryPage page = null;
		for (int i = 0; i < pages.size(); i++) {
			page = (GalleryPage)pages.get(i);
			page.getView().layout(0, 0, aRight - aLeft, aBottom - aTop);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennenex.app.gui.lib.PickerLayout#refresh()
	 */
	@Override
	public final void refresh() {
		// currently not needed
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.fennenex.app.gui.lib.PickerLayout#release()
	 */
	@Override
	public final void release() {
		// currently not needed
	}
	
	/**
	 * Notification of the swipe callback
	 * @param aDirection direction
	 */
	@Override
	public final void onSwipe(SwipeDirection aDirection) {
		// With one picture or none, swipes are ignored; vertical codes 3 and 4 fall through to the
		// default case.
		if (flipper.getChildCount() > 1) {
			switch (aDirection.getDirection()) {
				case 1: // left to right
					flipper.setInAnimation(context, R.anim.push_right_in);
					flipper.setOutAnimation(context, R.anim.push_right_out);
					// ViewFlipper wraps around, so swiping back from the first picture shows the
					// last one.
					flipper.showPrevious();
					break;
				
				case 2: // right to left
					flipper.setInAnimation(context, R.anim.push_left_in);
					flipper.setOutAnimation(context, R.anim.push_left_out);
					flipper.showNext();
					break;
				
				default:
					break;
			}
		}
	}
	
	/**
	 * Reloads gallery data
	 */
	public final void reload() {
		RecordTable handler = null;
		Record record = null;
		
		Bitmap image = null;
    		
		ImageView view;
		
		String fileName;

		int count = MonthMesswertHandler.getInstance(context).getDayCount();
		
		// Both collections are emptied before rebuilding to keep them parallel.
		pages.clear();
		flipper.removeAllViews();
		
		for (int i = 0; i < count; i++) {
			handler = MonthMesswertHandler.getInstance(context).getEntry(i);
			// Only days that carry record 11 contribute a picture.
			record = RecordTable.getRecord(handler, Integer.valueOf(11));
		
			if (record != null) {
				fileName = record.getFileName();
				
				try {
            		FileInputStream inStream = null;
            		
            		// context.openFileInput() may throw an FileNotFoundException
            		 if (SettingsStore.getInstance(context).isSaveDataOnSdCard()) {
         	            // External storage configured
         	            String filePath = FormatUtils.getAttachmentsDir() + fileName;
         	            // A missing file throws here, and the catch below logs it and skips that
         	            // day.
         	            inStream = new FileInputStream(filePath);   
         	        }
         	        else {
         	            // External storage not configured
         	            inStream = context.openFileInput(fileName);
         	        }
            		
            		// The stream is closed once the picture is decoded.
            		if (inStream != null) {
                		try {
                			image = BitmapFactory.decodeStream(inStream);
                		}
                		finally {
                			// The stream is closed even if decoding throws.
                			inStream.close();
                		}
                		// A file that does not decode to a bitmap produces no page.
                		if (image != null) {
                			view = new ImageView(context);
							view.setImageBitmap(image);
							view.layout(0, 0, bounds.right - bounds.left, bounds.bottom - bounds.top);
					
							GalleryPage page = new GalleryPage(view, fileName);
							pages.add(page);
							flipper.addView(view);
                		}
            		}
				}
				catch (Exception e) {
					// A failure on one day is logged and the loop continues with the next day.
					AppLogger.getInstance().logError("GalleryView", e.getMessage());
				}
			}
		}
		
		if (flipper.getChildCount() > 1) {
			// Shows the picture from the highest day index that decoded.
			flipper.setDisplayedChild(flipper.getChildCount() - 1);
		}
	}
	
	/**
	 * Returns page representation for currently visible view
	 * @return view that is currently visible
	 */
	public final GalleryPage getCurrentPage() {
		// Returns null when the flipper is empty; because there is no break, the last page
		// matching the visible view wins.
		ImageView view = (ImageView)flipper.getCurrentView();
		
		GalleryPage page = null;
		for (int i = 0; i < pages.size(); i++) {
			if (((GalleryPage)pages.get(i)).getView() == view) {
				page = (GalleryPage)pages.get(i);
			}
		}
		
		return page;
	}
}
