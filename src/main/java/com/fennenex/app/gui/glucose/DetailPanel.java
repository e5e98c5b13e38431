/*
 * Builds a vertical column of labels over a solid backdrop view. Each label is a single-line,
 * right-aligned TextView. There is one label for each row that the SettingsStore switches turn on,
 * plus one for each entry of FormatUtils.getActiveItems. The rows go in the order RecordGrid uses
 * to number its ColumnConfig rows: optional title, event, BeKhe, bolus, basal, blood pressure,
 * sport, active items, weight, remark. createRows makes the views, updateText writes their text,
 * and onMeasure and onLayout give each row a height of ButtonDimens.defaultSpacing. refresh reads
 * DisplaySettings flags to choose between a full rebuild, a text-only update or doing nothing.
 */
package com.fennenex.app.gui.glucose;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennenex.app.config.ButtonDimens;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.SettingsStore;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

public final class DetailPanel extends ViewGroup
{
	/**
	 * One label per active item, in the order FormatUtils.getActiveItems returned when createRows
	 * last ran. refresh sets it to null just before rebuilding.
	 */
	private TextView[] itemViews;
	/**
	 * Created once and kept across rebuilds. initViews adds it before any label, so it is drawn
	 * beneath them.
	 */
	private View background;
	private TextView titleView;
	private TextView bolusView;
	private TextView timeView;
	private TextView subtitleView;
	private TextView locationView;
	private TextView footerView;
	private TextView noteView;
	private TextView tagView;
	private TextView extraView;
	private Context context;
	/**
	 * Comes from the constructor's isTop flag and decides whether the title row exists. When the
	 * title row exists, every later row moves down by one and its shading parity flips.
	 */
	private boolean showTitle;
	/**
	 * Number of label rows made by the last createRows. It sets the measured height, and while it
	 * counts up it gives each new row its index for the alternating shade.
	 */
	private int visibleCount;

	public DetailPanel(Context context, boolean isTop)
	{
		super(context);

		this.context = context;
		this.showTitle = isTop;

		// Views must exist before updateText, which only writes to rows that are non-null.
		initViews();
		updateText();
	}

	// Helper methods
	// -------------------------------------------------------------------------

	private void initViews()
	{
		// The null check makes a rebuild from refresh reuse the same backdrop. removeAllViews only
		// detaches it, so it is added again below.
		if (this.background == null)
		{
			this.background = new View(this.context);
			this.background.setBackgroundColor(0xFF141414);
		}

		addView(this.background);

		createRows();

		setFocusable(true);

		// Clears the flag that refresh checks for a rebuild, so one set showTips flag leads to one
		// rebuild, not one per refresh call.
		DisplaySettings.getInstance().setShowTips(false);
	}

	private void createRows()
	{
		// Restarts the row index used for shading. Every row field is nulled so that a row
		// switched off since the last build leaves no old view for updateText, onMeasure or
		// onLayout to touch.
		this.visibleCount = 0;

		this.titleView = null;
		this.subtitleView = null;
		this.noteView = null;
		this.bolusView = null;
		this.timeView = null;
		this.locationView = null;
		this.extraView = null;
		this.tagView = null;
		this.footerView = null;

		// ---

		if (this.showTitle)
		{
			this.titleView = new TextView(this.context);
			this.titleView.setFocusable(false);
			// Each row gets a single non-breaking space as its content description in place of its
			// text.
			this.titleView.setContentDescription(Character.toString((char) 160));
			// When the font colour equals that one value, rows alternate between two shades by the
			// parity of their index. With any other font colour every row uses that colour as is.
			// With the title shown, the title is row 0 and takes the even shade, and the event
			// row, if on, is row 1 and takes the odd shade.
			if (SettingsStore.getInstance(this.context).getFontColor() == 0xFF0099CC)
			{
				if ((this.visibleCount % 2) == 1)
				{
					this.titleView.setTextColor(0xFC336699);
				}
				else
				{
					this.titleView.setTextColor(0xFC6699CC);
				}
			}
			else
			{
				this.titleView.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
			this.titleView.setBackgroundColor(0x00000000);
			// Right-aligned single-line text keeps each label inside the fixed row height that
			// onMeasure sets.
			this.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.titleView.setTextSize(12);
			this.titleView.setSingleLine();
			addView(this.titleView);

			// Counted only after the view is added, so the next row sees the next index when it
			// picks its shade.
			this.visibleCount++;
		}

		// ---

		if (SettingsStore.getInstance(this.context).isEventVisible())
		{
			// Event row. Its index is 0 or 1, depending on whether the title row was made.
			this.subtitleView = new TextView(this.context);
			this.subtitleView.setFocusable(false);
			this.subtitleView.setContentDescription(Character.toString((char) 160));
			if (SettingsStore.getInstance(this.context).getFontColor() == 0xFF0099CC)
			{
				if ((this.visibleCount % 2) == 1)
				{
					this.subtitleView.setTextColor(0xFC336699);
				}
				else
				{
					this.subtitleView.setTextColor(0xFC6699CC);
				}
			}
			else
			{
				this.subtitleView.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
			this.subtitleView.setBackgroundColor(0x00000000);
			this.subtitleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.subtitleView.setTextSize(12);
			this.subtitleView.setSingleLine();
			addView(this.subtitleView);

			this.visibleCount++;
		}

		// ---

		if (SettingsStore.getInstance(this.context).isBeKheVisible())
		{
			// BeKhe row. updateText may take its text from ProfileSettings instead of
			// Translations.
			this.noteView = new TextView(this.context);
			this.noteView.setFocusable(false);
			this.noteView.setContentDescription(Character.toString((char) 160));
			if (SettingsStore.getInstance(this.context).getFontColor() == 0xFF0099CC)
			{
				if ((this.visibleCount % 2) == 1)
				{
					this.noteView.setTextColor(0xFC336699);
				}
				else
				{
					this.noteView.setTextColor(0xFC6699CC);
				}
			}
			else
			{
				this.noteView.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
			this.noteView.setBackgroundColor(0x00000000);
			this.noteView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.noteView.setTextSize(12);
			this.noteView.setSingleLine();
			addView(this.noteView);

			this.visibleCount++;
		}

		// ---

		if (SettingsStore.getInstance(this.context).isBolusVisible())
		{
			// Bolus row.
			this.bolusView = new TextView(this.context);
			this.bolusView.setFocusable(false);
			this.bolusView.setContentDescription(Character.toString((char) 160));
			if (SettingsStore.getInstance(this.context).getFontColor() == 0xFF0099CC)
			{
				if ((this.visibleCount % 2) == 1)
				{
					this.bolusView.setTextColor(0xFC336699);
				}
				else
				{
					this.bolusView.setTextColor(0xFC6699CC);
				}
			}
			else
			{
				this.bolusView.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
			this.bolusView.setBackgroundColor(0x00000000);
			this.bolusView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.bolusView.setTextSize(12);
			this.bolusView.setSingleLine();
			addView(this.bolusView);

			this.visibleCount++;
		}

		// ---

		if (SettingsStore.getInstance(this.context).isBasalVisible())
		{
			// Basal row, kept in timeView.
			this.timeView = new TextView(this.context);
			this.timeView.setFocusable(false);
			this.timeView.setContentDescription(Character.toString((char) 160));
			if (SettingsStore.getInstance(this.context).getFontColor() == 0xFF0099CC)
			{
				if ((this.visibleCount % 2) == 1)
				{
					this.timeView.setTextColor(0xFC336699);
				}
				else
				{
					this.timeView.setTextColor(0xFC6699CC);
				}
			}
			else
			{
				this.timeView.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
			this.timeView.setBackgroundColor(0x00000000);
			this.timeView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.timeView.setTextSize(12);
			this.timeView.setSingleLine();
			addView(this.timeView);

			this.visibleCount++;
		}

		// ---

		if (SettingsStore.getInstance(this.context).isBloodPressureVisible())
		{
			// Blood pressure row, kept in locationView.
			this.locationView = new TextView(this.context);
			this.locationView.setFocusable(false);
			this.locationView.setContentDescription(Character.toString((char) 160));
			if (SettingsStore.getInstance(this.context).getFontColor() == 0xFF0099CC)
			{
				if ((this.visibleCount % 2) == 1)
				{
					this.locationView.setTextColor(0xFC336699);
				}
				else
				{
					this.locationView.setTextColor(0xFC6699CC);
				}
			}
			else
			{
				this.locationView.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
			this.locationView.setBackgroundColor(0x00000000);
			this.locationView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.locationView.setTextSize(12);
			this.locationView.setSingleLine();
			addView(this.locationView);

			this.visibleCount++;
		}

		// ---

		if (SettingsStore.getInstance(this.context).isSportVisible())
		{
			// Sport row, kept in tagView.
			this.tagView = new TextView(this.context);
			this.tagView.setFocusable(false);
			this.tagView.setContentDescription(Character.toString((char) 160));
			if (SettingsStore.getInstance(this.context).getFontColor() == 0xFF0099CC)
			{
				if ((this.visibleCount % 2) == 1)
				{
					this.tagView.setTextColor(0xFC336699);
				}
				else
				{
					this.tagView.setTextColor(0xFC6699CC);
				}
			}
			else
			{
				this.tagView.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
			this.tagView.setBackgroundColor(0x00000000);
			this.tagView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.tagView.setTextSize(12);
			this.tagView.setSingleLine();
			addView(this.tagView);

			this.visibleCount++;
		}

		// ---

		Vector activeItems = FormatUtils.getActiveItems(this.context);

		// Sized to the active item count at this moment. updateText and onLayout index it later,
		// so both rely on that count until the next rebuild.
		this.itemViews = new TextView[activeItems.size()];

		// Item rows carry on the shared index, so their shading continues from the rows above. For
		// example, three items following row 4 take rows 5, 6 and 7.
		for (int i = 0; i < activeItems.size(); i++)
		{
			this.itemViews[i] = new TextView(this.context);
			this.itemViews[i].setFocusable(false);
			this.itemViews[i].setContentDescription(Character.toString((char) 160));
			if (SettingsStore.getInstance(this.context).getFontColor() == 0xFF0099CC)
			{
				if ((this.visibleCount % 2) == 1)
				{
					this.itemViews[i].setTextColor(0xFC336699);
				}
				else
				{
					this.itemViews[i].setTextColor(0xFC6699CC);
				}
			}
			else
			{
				this.itemViews[i].setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
			this.itemViews[i].setBackgroundColor(0x00000000);
			this.itemViews[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.itemViews[i].setTextSize(12);
			this.itemViews[i].setSingleLine();
			addView(this.itemViews[i]);

			this.visibleCount++;
		}

		// ---

		if (SettingsStore.getInstance(this.context).isWeightVisible())
		{
			// Weight row, kept in extraView. It comes after the items, matching RecordGrid, where
			// the weight bar sits just below the cells.
			this.extraView = new TextView(this.context);
			this.extraView.setFocusable(false);
			this.extraView.setContentDescription(Character.toString((char) 160));
			if (SettingsStore.getInstance(this.context).getFontColor() == 0xFF0099CC)
			{
				if ((this.visibleCount % 2) == 1)
				{
					this.extraView.setTextColor(0xFC336699);
				}
				else
				{
					this.extraView.setTextColor(0xFC6699CC);
				}
			}
			else
			{
				this.extraView.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
			this.extraView.setBackgroundColor(0x00000000);
			this.extraView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.extraView.setTextSize(12);
			this.extraView.setSingleLine();
			addView(this.extraView);

			this.visibleCount++;
		}

		// ---

		if (SettingsStore.getInstance(this.context).isRemarkVisible())
		{
			// Remark row, kept in footerView. It is always last.
			this.footerView = new TextView(this.context);
			this.footerView.setFocusable(false);
			this.footerView.setContentDescription(Character.toString((char) 160));
			if (SettingsStore.getInstance(this.context).getFontColor() == 0xFF0099CC)
			{
				if ((this.visibleCount % 2) == 1)
				{
					this.footerView.setTextColor(0xFC336699);
				}
				else
				{
					this.footerView.setTextColor(0xFC6699CC);
				}
			}
			else
			{
				this.footerView.setTextColor(SettingsStore.getInstance(this.context).getFontColor());
			}
			this.footerView.setBackgroundColor(0x00000000);
			this.footerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
			this.footerView.setTextSize(12);
			this.footerView.setSingleLine();
			addView(this.footerView);

			this.visibleCount++;
		}
	}

	public void refresh()
	{
		// A pending showTips request tears down and rebuilds every row. initViews clears the flag
		// again.
		if (DisplaySettings.getInstance().isShowTips() == true)
		{
			// Drops the backdrop and all labels. The fields are nulled so that, if a switch is now
			// off, the old views are neither written to nor laid out.
			removeAllViews();

			this.titleView = null;
			this.bolusView = null;
			this.timeView = null;
			this.subtitleView = null;
			this.locationView = null;
			this.footerView = null;
			this.noteView = null;
			this.tagView = null;
			this.extraView = null;
			this.itemViews = null;

			initViews();
			// Re-measures with the previous measured size so the measured height follows the new
			// visibleCount.
			measure(getMeasuredWidth(), getMeasuredHeight());
		}
		else if ((DisplaySettings.getInstance().isUnregistered(this) == true)
				|| (DisplaySettings.getInstance().isConfirmDelete() == true))
		{
			// only the texts need updating
		}
		else
		{
			// With no flag set, neither the views nor their texts are touched.
			return;
		}

		// Reached both after a rebuild and in the text-only case.
		updateText();
	}

	public void updateText()
	{
		// Each label is written only if its row was created. The fixed rows take their text from
		// Translations by key.
		if (this.titleView != null)
		{
			this.titleView.setText(Translations.getInstance(this.context).getText(this.context, "50"));
		}

		// ---

		if (this.subtitleView != null)
		{
			this.subtitleView.setText(Translations.getInstance(this.context).getText(this.context, "43"));
		}

		// ---

		if (this.noteView != null)
		{
			// Shows the profile's exchange unit only when that option is enabled and the unit is
			// not empty. A disabled option and an empty unit both fall back to the same translated
			// text.
			if (ProfileSettings.getInstance(this.context).isExchangeUnitEnabled())
			{
				if (ProfileSettings.getInstance(this.context).getExchangeUnit().length() > 0)
				{
					this.noteView.setText(ProfileSettings.getInstance(this.context).getExchangeUnit());
				}
				else
				{
					this.noteView.setText(Translations.getInstance(this.context).getText(this.context, "240"));
				}
			}
			else
			{
				this.noteView.setText(Translations.getInstance(this.context).getText(this.context, "240"));
			}
		}

		if (this.bolusView != null)
		{
			this.bolusView.setText(Translations.getInstance(this.context).getText(this.context, "45"));
		}

		// ---

		if (this.timeView != null)
		{
			this.timeView.setText(Translations.getInstance(this.context).getText(this.context, "46"));
		}

		// ---

		if (this.locationView != null)
		{
			this.locationView.setText(Translations.getInstance(this.context).getText(this.context, "47"));
		}

		// ---

		if (this.tagView != null)
		{
			this.tagView.setText(Translations.getInstance(this.context).getText(this.context, "246"));
		}

		// ---

		if (this.extraView != null)
		{
			this.extraView.setText(Translations.getInstance(this.context).getText(this.context, "111"));
		}

		// ---

		if (this.footerView != null)
		{
			this.footerView.setText(Translations.getInstance(this.context).getText(this.context, "48"));
		}

		// ---

		Vector activeItems = FormatUtils.getActiveItems(this.context);

		// Titles come from a fresh getActiveItems call and are indexed into the itemViews made by
		// createRows. This expects the list to be no longer than it was at that point.
		for (int i = 0; i < activeItems.size(); i++)
		{
			this.itemViews[i].setText(((Element) activeItems.elementAt(i)).getTitle());
		}

		// ---

		DisplaySettings.getInstance().isUnregistered(this);
		// Clears the confirm-delete flag, so a later refresh stops taking the text-only path
		// because of it.
		DisplaySettings.getInstance().setConfirmDelete(false);
	}

	// Getters and setters
	// -------------------------------------------------------------------------

	public int getVisibleCount()
	{
		// After onMeasure, this equals the measured height divided by defaultSpacing.
		return this.visibleCount;
	}

	// Override methods
	// -------------------------------------------------------------------------

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// The backdrop fills the bounds exactly as passed in. The labels below are placed from
		// this view's own top-left corner.
		this.background.layout(left, top, right, bottom);

		int pos = 0; // next empty row
		// Turns right into an edge measured from this view's left with a 3 pixel margin. With a
		// width of 200, every label spans x from 3 to 197.
		right = right - left - 3;

		if (this.titleView != null)
		{
			// Each present row takes the next slot of defaultSpacing height. With a spacing of 40
			// and the title, event and bolus rows shown, they sit at 0 to 40, 40 to 80 and 80 to
			// 120.
			this.titleView.layout(3, pos, right, pos + ButtonDimens.defaultSpacing);
			pos = pos + ButtonDimens.defaultSpacing;
		}

		if (this.subtitleView != null)
		{
			this.subtitleView.layout(3, pos, right, pos + ButtonDimens.defaultSpacing);
			pos = pos + ButtonDimens.defaultSpacing;
		}

		if (this.noteView != null)
		{
			this.noteView.layout(3, pos, right, pos + ButtonDimens.defaultSpacing);
			pos = pos + ButtonDimens.defaultSpacing;
		}

		if (this.bolusView != null)
		{
			this.bolusView.layout(3, pos, right, pos + ButtonDimens.defaultSpacing);
			pos = pos + ButtonDimens.defaultSpacing;
		}

		if (this.timeView != null)
		{
			this.timeView.layout(3, pos, right, pos + ButtonDimens.defaultSpacing);
			pos = pos + ButtonDimens.defaultSpacing;
		}

		if (this.locationView != null)
		{
			this.locationView.layout(3, pos, right, pos + ButtonDimens.defaultSpacing);
			pos = pos + ButtonDimens.defaultSpacing;
		}

		if (this.tagView != null)
		{
			this.tagView.layout(3, pos, right, pos + ButtonDimens.defaultSpacing);
			pos = pos + ButtonDimens.defaultSpacing;
		}

		// Item rows go between the sport and weight rows, the same order createRows used, so each
		// row's position agrees with its shade.
		for (int i = 0; i < this.itemViews.length; i++)
		{
			this.itemViews[i].layout(3, pos, right, pos + ButtonDimens.defaultSpacing);
			pos = pos + ButtonDimens.defaultSpacing;
		}

		if (this.extraView != null)
		{
			this.extraView.layout(3, pos, right, pos + ButtonDimens.defaultSpacing);
			pos = pos + ButtonDimens.defaultSpacing;
		}

		if (this.footerView != null)
		{
			this.footerView.layout(3, pos, right, pos + ButtonDimens.defaultSpacing);
			pos = pos + ButtonDimens.defaultSpacing;
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		// Only the size of the width spec is used. The height depends only on the row count,
		// whatever the height spec says.
		final int maxSize = MeasureSpec.getSize(widthMeasureSpec);

		if (this.titleView != null)
		{
			// Each label gets the full width less 3 pixels on each side, matching the span
			// onLayout uses, and one fixed row height.
			this.titleView.measure(maxSize - 6, ButtonDimens.defaultSpacing);
			this.titleView.setHeight(ButtonDimens.defaultSpacing);
			this.titleView.setWidth(maxSize - 6);
		}

		if (this.subtitleView != null)
		{
			this.subtitleView.measure(maxSize - 6, ButtonDimens.defaultSpacing);
			this.subtitleView.setHeight(ButtonDimens.defaultSpacing);
			this.subtitleView.setWidth(maxSize - 6);
		}

		if (this.noteView != null)
		{
			this.noteView.measure(maxSize - 6, ButtonDimens.defaultSpacing);
			this.noteView.setHeight(ButtonDimens.defaultSpacing);
			this.noteView.setWidth(maxSize - 6);
		}

		if (this.bolusView != null)
		{
			this.bolusView.measure(maxSize - 6, ButtonDimens.defaultSpacing);
			this.bolusView.setHeight(ButtonDimens.defaultSpacing);
			this.bolusView.setWidth(maxSize - 6);
		}

		if (this.timeView != null)
		{
			this.timeView.measure(maxSize - 6, ButtonDimens.defaultSpacing);
			this.timeView.setHeight(ButtonDimens.defaultSpacing);
			this.timeView.setWidth(maxSize - 6);
		}

		if (this.locationView != null)
		{
			this.locationView.measure(maxSize - 6, ButtonDimens.defaultSpacing);
			this.locationView.setHeight(ButtonDimens.defaultSpacing);
			this.locationView.setWidth(maxSize - 6);
		}
		
		if (this.tagView != null)
		{
			this.tagView.measure(maxSize - 6, ButtonDimens.defaultSpacing);
			this.tagView.setHeight(ButtonDimens.defaultSpacing);
			this.tagView.setWidth(maxSize - 6);
		}

		if (this.extraView != null)
		{
			this.extraView.measure(maxSize - 6, ButtonDimens.defaultSpacing);
			this.extraView.setHeight(ButtonDimens.defaultSpacing);
			this.extraView.setWidth(maxSize - 6);
		}

		if (this.footerView != null)
		{
			this.footerView.measure(maxSize - 6, ButtonDimens.defaultSpacing);
			this.footerView.setHeight(ButtonDimens.defaultSpacing);
			this.footerView.setWidth(maxSize - 6);
		}

		for (int i = 0; i < this.itemViews.length; i++)
		{
			this.itemViews[i].measure(maxSize - 6, ButtonDimens.defaultSpacing);
			this.itemViews[i].setHeight(ButtonDimens.defaultSpacing);
			this.itemViews[i].setWidth(maxSize - 6);
		}

		// With 6 rows and a spacing of 40, the panel reports a height of 240.
		this.setMeasuredDimension(maxSize, this.visibleCount * ButtonDimens.defaultSpacing);
	}
}
