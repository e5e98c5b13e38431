package com.fennenex.app.gui.devices;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennenex.lib.ContextHolder;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.strings.Translations;

/**
 * Page showing a single measurement device with its photo, its name, a
 * subtitle, a measurement result and a footnote.
 */
public final class DevicePreviewView extends ViewGroup {

	/**
	 * The height of the title bar at the top. It is used to show the device
	 * name. The height is given in pixels and the value depends on the display
	 * density.
	 */
	static final int barHeight = (int) (80.0f * ContextHolder.getAnyContext()
			.getResources().getDisplayMetrics().density);

	/**
	 * The height reserved below the body when centering it. The height is given
	 * in pixels and the value depends on the display density.
	 */
	static final int footerHeight = (int) (30.0f * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);

	/**
	 * The height of the subtitle area at the bottom of the title bar. The height
	 * is given in pixels and depends on the display density.
	 */
	static final int titleOverlap = (int) (16.0f * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);

	/**
	 * The height for showing the measurement result. The height is given in
	 * pixels and the value depends on the display density.
	 */
	static final int bodyHeight = (int) (80.0f * ContextHolder.getAnyContext()
			.getResources().getDisplayMetrics().density);

	/**
	 * The font size for showing the subtitle. The size is given in pixels and
	 * depends on the display density.
	 */
	private static final int subtitleSize = (int) (16.0f * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);

	/**
	 * The font size to use for the device name. The size is given in pixels and
	 * depends on the display density.
	 */
	private static final int titleSize = (int) (20.0f * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);

	/**
	 * The horizontal margin between the two parts of the measurement result
	 * label. The width is given in pixels and the value depends on the display
	 * density.
	 */
	static final int detailGap = (int) (10.0f * ContextHolder.getAnyContext()
			.getResources().getDisplayMetrics().density);

	/**
	 * The spacing between the measurement result and the footnote. The spacing
	 * is given in pixels and depends on the display density.
	 */
	static final int lineSpacing = (int) (20.0f * ContextHolder
			.getAnyContext().getResources().getDisplayMetrics().density);

	/**
	 * Vertical scroll view containing the page.
	 */
	private ScrollView scrollView;

	/**
	 * Page containing the content.
	 */
	private DevicePreviewContent content;

	/**
	 * Description of the page for blind users.
	 */
	TextView infoView;

	/**
	 * The photo of the device to show.
	 */
	Bitmap photo;

	/**
	 * Information about the device name. It is displayed within the rectangle
	 * used as title bar.
	 */
	String title;

	/**
	 * Information about the device model. The information is shown at the
	 * bottom of the title bar.
	 */
	String subtitle;

	/**
	 * Footnote text shown below the measurement result.
	 */
	String footnote;

	/**
	 * The label of the measurement result.
	 */
	String label;

	/**
	 * The value of the measurement result.
	 */
	String detail;

	/**
	 * The rectangle into which the device photo is drawn. The rectangle is used
	 * to scale the photo.
	 */
	Rect imageRect;

	/**
	 * The rectangle containing the photo. It is used for determining the area
	 * within the photo that should be drawn.
	 */
	Rect photoRect;

	/**
	 * The rectangle used for the device name. The rectangle only determines the
	 * left and the right boundary of the area. The top and the bottom are
	 * located at or take into account the title bar boundaries.
	 */
	Rect titleRect;

	/**
	 * The rectangle used for the subtitle. As for the title rectangle it
	 * contains the left and the right boundary of the area with the other
	 * boundaries being aligned with the area boundaries of the title bar.
	 */
	Rect subtitleRect;

	/**
	 * The rectangle that is used for the content part of the page. The
	 * rectangle determines the whole area available for the measurement result
	 * including both, the value and the label for the value.
	 */
	Rect bodyRect;

	/**
	 * The rectangle containing the whole title bar area.
	 */
	Rect headerRect;

	/**
	 * The paint used for drawing the title bar background and the photo.
	 */
	Paint backgroundPaint;

	/**
	 * The paint used for drawing the device name.
	 */
	Paint titlePaint;

	/**
	 * The paint used for drawing the subtitle.
	 */
	Paint subtitlePaint;

	/**
	 * The paint used for drawing the footnote.
	 */
	Paint footnotePaint;

	/**
	 * The paint used for drawing the measurement label.
	 */
	Paint labelPaint;

	/**
	 * The paint used for drawing the result value.
	 */
	Paint detailPaint;

	/**
	 * The context in which the view is created.
	 */
	private Context context;

	/**
	 * The rectangle object that is used for determining the size of some text.
	 */
	final Rect textBounds = new Rect();

	/**
	 * Creates a new page to show the information about a measurement device.
	 * 
	 * @param context
	 *            The context in which the view is created.
	 * @param photo
	 *            The photo to display for the device.
	 * @param title
	 *            The device name.
	 * @param subtitle
	 *            The model description.
	 * @param footnote
	 *            The footnote text.
	 * @param label
	 *            The label for the measurement result.
	 * @param detail
	 *            The result.
	 */
	public DevicePreviewView(final Context context, final Bitmap photo,
			final String title, final String subtitle, final String footnote,
			final String label, final String detail) {
		// Every dimension constant is the dp value times the display density, truncated to whole
		// pixels: at density 1.5, barHeight becomes 120.
		super(context);

		this.context = context;

		// set a black background
		setBackgroundColor(Color.BLACK);

		scrollView = new ScrollView(context);
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.setHorizontalFadingEdgeEnabled(false);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setSmoothScrollingEnabled(true);
		// The page is drawn into a cached bitmap while scrolling.
		scrollView.setAlwaysDrawnWithCacheEnabled(true);
		scrollView.setDrawingCacheEnabled(true);

		infoView = new TextView(context);
		infoView.setTextColor(Color.BLACK);

		// store the photo; the rectangles used to draw and scale it are set up
		// below
		this.photo = photo;

		// set up rectangle that is used to draw the device name
		this.title = title;
		// All rectangles start empty and get their real bounds in DevicePreviewContent.onLayout;
		// only the header height is known up front.
		titleRect = new Rect(0, 0, 0, 0);

		// set up rectangle holding the title bar of the page
		headerRect = new Rect(0, 0, 0, barHeight);

		// set up rectangle that is used to scale the photo
		imageRect = new Rect(0, 0, 0, 0);

		// set up rectangle that holds the original photo size
		photoRect = new Rect(0, 0, 0, 0);

		// set up rectangle that includes the subtitle information. The rectangle
		// is used for drawing the subtitle in the title bar on the right of the
		// photo.
		subtitleRect = new Rect(0, 0, 0, 0);

		// set up rectangle that includes the result of a measurement
		bodyRect = new Rect(0, 0, 0, 0);

		// set up paints used in the view
		titlePaint = new Paint();
		backgroundPaint = new Paint();
		subtitlePaint = new Paint();
		footnotePaint = new Paint();
		labelPaint = new Paint();
		detailPaint = new Paint();

		// set attributes required to draw the page rectangle
		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setStyle(Paint.Style.FILL);

		// determine the size of the photo
		photoRect.right = photo.getWidth();
		// The photo must be non-null; its full pixel size becomes the source rectangle so that the
		// whole image is drawn.
		photoRect.bottom = photo.getHeight();

		// scale the photo to the height of the title bar
		float scale = (float) barHeight / photo.getHeight();
		imageRect.bottom = barHeight;
		// The title and subtitle rectangles start at this right edge during layout, so it has to
		// be set before the content is laid out.
		imageRect.right = (int) (scale * photo.getWidth());

		// set attributes required to draw the device name
		titlePaint.setColor(SettingsStore.getInstance(context).getFontColor());
		titlePaint.setTextSize(titleSize);
		titlePaint.setTextAlign(Paint.Align.CENTER);

		// set attributes required to draw the subtitle information
		subtitlePaint.setColor(SettingsStore.getInstance(context).getFontColor());
		subtitlePaint.setTextSize(subtitleSize);
		subtitlePaint.setTextAlign(Paint.Align.CENTER);

		// set attributes required to draw the footnote
		footnotePaint.setColor(SettingsStore.getInstance(context).getFontColor());
		// These sizes are computed inline rather than as constants, but they follow the same
		// dp-times-density rule.
		footnotePaint.setTextSize(16.0f * ContextHolder.getAnyContext().getResources()
				.getDisplayMetrics().density);
		footnotePaint.setTextAlign(Paint.Align.CENTER);

		// set attributes required to draw the label of the measurement result
		labelPaint.setColor(SettingsStore.getInstance(context).getFontColor());
		labelPaint.setTextSize(60.0f * ContextHolder.getAnyContext().getResources()
				.getDisplayMetrics().density);
		// The label uses a much larger bold face than the detail, which is drawn left-aligned
		// right after the centred label's half-width.
		labelPaint.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		labelPaint.setTextAlign(Paint.Align.CENTER);

		// set attributes required to draw the measurement result
		detailPaint.setColor(SettingsStore.getInstance(context).getFontColor());
		detailPaint.setTextSize(16.0f * ContextHolder.getAnyContext().getResources()
				.getDisplayMetrics().density);
		detailPaint.setTextAlign(Paint.Align.LEFT);

		// set subtitle information
		this.subtitle = subtitle;

		// set footnote text
		this.footnote = footnote;

		// set measurement result label
		this.label = label;

		// set measurement result value
		this.detail = detail;

		// The content reads its fields from this view while drawing and laying out, so every field
		// and rectangle has to be set before it is created.
		content = new DevicePreviewContent(this, context);
		content.setFocusable(true);
		// updateDescription writes to both content and infoView, so it can only run after both
		// exist.
		updateDescription();
		// infoView holds the spoken description; its black text on the black background keeps it
		// out of sight.
		content.addView(infoView);
		scrollView.addView(content);
		addView(scrollView);

	}

	/**
	 * Updates the description for blind users.
	 */
	public void updateDescription() {
		// set description text
		String description = Translations.getInstance(context).getText(context, "430") + " " + title
				+ ", ";
		// The strings are looked up by numeric key. A null title, label, detail or footnote is
		// appended as the text "null".
		description += Translations.getInstance(context).getText(context, "939") + " " + label
				+ ", " + detail + ", ";
		description += Translations.getInstance(context).getText(context, "50") + " " + footnote;

		content.setContentDescription(description);
		infoView.setContentDescription(description);
		infoView.setText(description);
	}

	/**
	 * Updates the view with a new device photo.
	 * 
	 * @param photo
	 *            The new device photo.
	 */
	public void setPhoto(final Bitmap photo) {
		// The setters only store values; nothing here asks for a redraw, nor do they refresh the
		// description.
		this.photo = photo;
	}

	/**
	 * Updates the subtitle information for the model.
	 * 
	 * @param newSubtitle
	 *            The new subtitle information.
	 */
	public void setSubtitle(final String newSubtitle) {
		subtitle = newSubtitle;
	}

	/**
	 * Sets the footnote text that is displayed to the user.
	 * 
	 * @param newFootnote
	 *            The new footnote.
	 */
	public void setFootnote(final String newFootnote) {
		footnote = newFootnote;
	}

	/**
	 * Sets the label for the measurement result that is displayed to the user.
	 * 
	 * @param newLabel
	 *            The new label for the measurement result.
	 */
	public void setLabel(final String newLabel) {
		label = newLabel;
	}

	/**
	 * Sets the measurement result value that is displayed to the user.
	 * 
	 * @param newDetail
	 *            The new measurement result value.
	 */
	public void setDetail(final String newDetail) {
		detail = newDetail;
	}

	/**
	 * Assigns new device name to the view.
	 * 
	 * @param newTitle
	 *            The new title for the device being shown in the view.
	 */
	public void setTitle(final String newTitle) {
		title = newTitle;
	}

	/**
	 * Lays out the children of this view group.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Both children fill this view's whole area, in coordinates relative to the view itself.
		scrollView.layout(0, 0, right - left, bottom - top);
		content.layout(0, 0, right - left, bottom - top);
	}

	/**
	 * Determines the size of the child views of this view group.
	 */
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int width = View.MeasureSpec.getSize(widthSpec);
		int height = View.MeasureSpec.getSize(heightSpec);

		// measure child views
		scrollView.measure(width, height);
		content.measure(width, height);

		// set size of view
		setMeasuredDimension(width, height);
	}

}
