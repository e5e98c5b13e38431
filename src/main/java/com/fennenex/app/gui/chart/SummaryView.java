/*
 * Shows summary statistics from a SummaryData as a list of labeled values. The data is set with
 * setSummary and shown only when rebuildList runs, which replaces the list view and adapter with
 * new ones filled from the summary and current profile settings. Each row has a short detail and a
 * longer extra text built from translated labels, in which the separator loaded by
 * loadUnitSeparator replaces '/'. refresh reloads that separator when the view was unregistered
 * from DisplaySettings, but it does not rebuild the rows.
 */
package com.fennenex.app.gui.chart;

import android.app.Activity;
import android.view.View;

import com.fennenex.app.gui.lib.list.GradientListView;
import com.fennenex.app.gui.lib.list.SectionListAdapter;
import com.fennenex.lib.DisplaySettings;
import com.fennenex.lib.FormatUtils;
import com.fennenex.lib.ProfileSettings;
import com.fennenex.lib.listitem.ButtonItem;
import com.fennenex.lib.listitem.ValueItem;
import com.fennenex.lib.stats.SummaryData;
import com.fennenex.lib.strings.Translations;

public final class SummaryView extends BaseSummaryView {
	private Activity activity;
	private GradientListView listView;
	private SectionListAdapter adapter;
	private View.OnClickListener clickListener;
	private SummaryData summary;
	/**
	 * Word placed between units in extra texts, padded with spaces; falls back to " per ".
	 */
	private String unitSeparator;
	
	public SummaryView(Activity activity, View.OnClickListener clickListener) {
		super(activity);
		this.activity = activity;
		this.clickListener = clickListener;
		
		// Opaque dark grey ARGB background.
		this.setBackgroundColor(0xFF333333);
		
		listView = new GradientListView(activity);
		adapter = new SectionListAdapter(activity);
		
		// Loaded before any rebuild, since the extra texts built by rebuildList use it.
		loadUnitSeparator();
		
		addView(listView);
	}
	
	/**
	 * Takes the second space-separated word of the translated text and uses it only if it is
	 * non-empty and not "/". So "a b c" gives " b ", while "a / c", a single word, or a double
	 * space after the first word give " per ".
	 */
	private void loadUnitSeparator() {
		String[] langEntries = Translations.getInstance(activity).getText(activity, "672").split(" ");
    	if(langEntries.length > 1) {
    		unitSeparator = langEntries[1];
    		
    		if(unitSeparator.length() != 0 && !unitSeparator.equals("/")) {
    			unitSeparator = " " + unitSeparator + " ";
    		} else {
    			unitSeparator = " per ";
    		}
    	} else {
    		unitSeparator = " per ";
    	}
	}
	
	public final void rebuildList() {
		// Does nothing until a summary is set; each call discards the previous list and adapter
		// and builds new ones.
		if(summary != null) {
    		removeView(listView);
			
			listView = new GradientListView(activity);
			adapter = new SectionListAdapter(activity);
			
			// The list's content description and the header's title and subtitle all use the same
			// translated text.
			listView.setContentDescription(Translations.getInstance(activity).getText(activity, "5066"));
			
			// Header row whose clicks go to the listener passed to the constructor.
			ButtonItem item1 = new ButtonItem(clickListener);
			item1.setTitle(Translations.getInstance(activity).getText(activity, "5066"));
			item1.setSubtitle(Translations.getInstance(activity).getText(activity, "5066"));
			item1.setDetail(Translations.getInstance(activity).getText(activity, "199") + " " +
							Translations.getInstance(activity).getText(activity, "28"));
			
			adapter.addHeaderEntry(item1);
			
			// Rows are added in this fixed order, all in section 0, after the header entry.
			ValueItem countItem = new ValueItem();
			countItem.setName(Translations.getInstance(activity).getText(activity, "88"));
			countItem.setDetail(String.valueOf(summary.getCount()));
			countItem.setExtra(Translations.getInstance(activity).getText(activity, "88") + ", " + summary.getCount());
			
			adapter.addEntry(countItem, 0);
			
			String description;
			
			// Unit 0 means mg/dl; the description spells out the unit around the separator, giving
			// " mg  per  dl" with the default separator.
			if(ProfileSettings.getInstance(activity).getGlucoseUnit() == 0) {
				description = " mg " + unitSeparator + " dl";
			} else {
				description = " mmol" + unitSeparator + "l";
			}
			
			if(ProfileSettings.getInstance(activity).getGlucoseUnit() == 0) {
				ValueItem lowItem = new ValueItem();
				lowItem.setName(Translations.getInstance(activity).getText(activity, "86"));
				// In mg/dl, minimum and maximum are truncated to integers, so 95.7 becomes 95,
				// while the average keeps one decimal.
				lowItem.setDetail(String.valueOf((int)summary.getMinValue()) + " mg/dl");
				lowItem.setExtra(Translations.getInstance(activity).getText(activity, "86") + ", " +
							 String.valueOf((int)summary.getMinValue()) + description
							);
				
				adapter.addEntry(lowItem, 0);
				
				ValueItem highItem = new ValueItem();
				highItem.setName(Translations.getInstance(activity).getText(activity, "164"));
				highItem.setDetail(String.valueOf((int)summary.getMaxValue()) + " mg/dl");
				highItem.setExtra(Translations.getInstance(activity).getText(activity, "164") + ", " +
								  String.valueOf((int)summary.getMaxValue()) + description
						 );
				
				adapter.addEntry(highItem, 0);
				
				ValueItem avgItem = new ValueItem();
				avgItem.setName(Translations.getInstance(activity).getText(activity, "89"));
				avgItem.setDetail(FormatUtils.formatOneDecimal(summary.getAverage()) + " mg/dl");
				avgItem.setExtra(Translations.getInstance(activity).getText(activity, "89") + ", " +
								FormatUtils.formatOneDecimal(summary.getAverage()) + description
					 );
				
				adapter.addEntry(avgItem, 0);
			} else {
				ValueItem lowItem = new ValueItem();
				lowItem.setName(Translations.getInstance(activity).getText(activity, "86"));
				// In mmol/l all three values use one decimal.
				lowItem.setDetail(FormatUtils.formatOneDecimal(summary.getMinValue()) + " mmol/l");
				lowItem.setExtra(Translations.getInstance(activity).getText(activity, "86") + ", " +
							 FormatUtils.formatOneDecimal(summary.getMinValue()) + description
							);
				
				adapter.addEntry(lowItem, 0);
				
				ValueItem highItem = new ValueItem();
				highItem.setName(Translations.getInstance(activity).getText(activity, "164"));
				highItem.setDetail(FormatUtils.formatOneDecimal(summary.getMaxValue()) + " mmol/l");
				highItem.setExtra(Translations.getInstance(activity).getText(activity, "164") + ", " +
								  FormatUtils.formatOneDecimal(summary.getMaxValue()) + description
						 );
				
				adapter.addEntry(highItem, 0);
				
				ValueItem avgItem = new ValueItem();
				avgItem.setName(Translations.getInstance(activity).getText(activity, "89"));
				avgItem.setDetail(FormatUtils.formatOneDecimal(summary.getAverage()) + " mmol/l");
				avgItem.setExtra(Translations.getInstance(activity).getText(activity, "89") + ", " +
								FormatUtils.formatOneDecimal(summary.getAverage()) + description
					 );
				
				adapter.addEntry(avgItem, 0);
			}
			
			// Shows the standard deviation with one decimal; the extra text reuses this detail, so
			// both show the same value.
			ValueItem totalItem = new ValueItem();
			totalItem.setName(Translations.getInstance(activity).getText(activity, "160"));
			totalItem.setDetail(FormatUtils.formatOneDecimal(summary.getStdDev()));
			totalItem.setExtra(Translations.getInstance(activity).getText(activity, "160") + ", " + totalItem.getDetail());
			
			adapter.addEntry(totalItem, 0);
			
			ValueItem ratioItem = new ValueItem();
			ratioItem.setName(Translations.getInstance(activity).getText(activity, "159"));
			// The grade gets one decimal and a trailing " %".
			ratioItem.setDetail(FormatUtils.formatOneDecimal(summary.getGrade()) + " %");
			ratioItem.setExtra(Translations.getInstance(activity).getText(activity, "159") + ", " + ratioItem.getDetail());
			adapter.addEntry(ratioItem, 0);
			
			String label = "";
			String value = "";
			String unit = "";
			ValueItem dailyAvgItem = new ValueItem();
			
			// With an exchange unit enabled, the label uses that unit; otherwise the value gets "
			// gr" and the label a translated unit word.
			if(ProfileSettings.getInstance(activity).isExchangeUnitEnabled()) {
				value = FormatUtils.formatSum(FormatUtils.formatTwoDecimals(summary.getDailyAverage()), activity);
				unit = ProfileSettings.getInstance(activity).getExchangeUnit();
				label = Translations.getInstance(activity).getTextWithOneArg(activity, "5126", unit);
			} else {
				value = FormatUtils.formatSum(FormatUtils.formatTwoDecimals(summary.getDailyAverage()), activity) + " gr";
				unit = Translations.getInstance(activity).getText(activity, "240");
				label = Translations.getInstance(activity).getTextWithOneArg(activity, "5126", unit);
			}
			
			// Joins translation 89 with the same one-argument label text, then cleans the result
			// below.
			String extra = Translations.getInstance(activity).getText(activity, "89") + " " +
						   Translations.getInstance(activity).getTextWithOneArg(activity, "5126", unit);
			
			// Removes the Ø character and "Cp.", and replaces each '/' with the unit separator.
			extra = extra.replace("\u00d8", "");
			extra = extra.replace("/", unitSeparator);
			extra = extra.replace("Cp.", "");
			
			dailyAvgItem.setDetail(value);
			dailyAvgItem.setName(label);
			dailyAvgItem.setExtra(extra + ", " + value);
			
			adapter.addEntry(dailyAvgItem, 0);
			
			ValueItem avgItem = new ValueItem();
			// The name gets a "1" or "2" suffix, and the '/' in the extra text becomes ":1" or
			// ":2" plus the separator; with the default, "x/y" gives "x:1  per y".
			avgItem.setName(Translations.getInstance(activity).getText(activity, "156") + "1");
			avgItem.setDetail(FormatUtils.formatTwoDecimals(summary.getNormalAverage()));
			
			extra  = Translations.getInstance(activity).getText(activity, "89") + " " +
					 Translations.getInstance(activity).getText(activity, "156");
			extra = extra.replace("\u00d8", "");
			extra = extra.replace("/", ":1" + " " + unitSeparator);
			extra = extra.replace("Cp.", "");
			
			avgItem.setExtra(extra + ", " + FormatUtils.formatTwoDecimals(summary.getNormalAverage()));
			
			adapter.addEntry(avgItem, 0);
			
			ValueItem avgItem2 = new ValueItem();
			avgItem2.setName(Translations.getInstance(activity).getText(activity, "156") + "2");
			avgItem2.setDetail(FormatUtils.formatTwoDecimals(summary.getStarAverage()));
			
			extra  = Translations.getInstance(activity).getText(activity, "89") + " " +
					 Translations.getInstance(activity).getText(activity, "156");
			extra = extra.replace("\u00d8", "");
			extra = extra.replace("/", ":2" + " " + unitSeparator);
			extra = extra.replace("Cp.", "");
			
			avgItem2.setExtra(extra + ", " + FormatUtils.formatTwoDecimals(summary.getStarAverage()));
			
			adapter.addEntry(avgItem2, 0);
			
			ValueItem avgItem3 = new ValueItem();
			avgItem3.setName(Translations.getInstance(activity).getText(activity, "157") + "1");
			avgItem3.setDetail(FormatUtils.formatTwoDecimals(summary.getAltAverage()));
			
			extra  = Translations.getInstance(activity).getText(activity, "89") + " " +
 					 Translations.getInstance(activity).getText(activity, "157");
			extra = extra.replace("\u00d8", "");
			extra = extra.replace("/", ":1" + " " + unitSeparator);
			extra = extra.replace("Cp.", "");
			
			avgItem3.setExtra(extra + ", " + FormatUtils.formatTwoDecimals(summary.getAltAverage()));
			
			adapter.addEntry(avgItem3, 0);
			
			ValueItem avgItem4 = new ValueItem();
			avgItem4.setName(Translations.getInstance(activity).getText(activity, "157") + "2");
			avgItem4.setDetail(FormatUtils.formatTwoDecimals(summary.getAltStarAverage()));
			
			extra  = Translations.getInstance(activity).getText(activity, "89") + " " +
 					 Translations.getInstance(activity).getText(activity, "157");
			extra = extra.replace("\u00d8", "");
			extra = extra.replace("/", ":2" + " " + unitSeparator);
			extra = extra.replace("Cp.", "");
			
			avgItem4.setExtra(extra + ", " + FormatUtils.formatTwoDecimals(summary.getAltStarAverage()));
			
			adapter.addEntry(avgItem4, 0);
			
			ValueItem avgItem5 = new ValueItem();
			avgItem5.setName(Translations.getInstance(activity).getText(activity, "158"));
			avgItem5.setDetail(FormatUtils.formatTwoDecimals(summary.getTotal()));
			
			extra  = Translations.getInstance(activity).getText(activity, "89") + " " +
 					 Translations.getInstance(activity).getText(activity, "158");
			extra = extra.replace("\u00d8", "");
			extra = extra.replace("/", unitSeparator);
			extra = extra.replace("Cp.", "");
			
			avgItem5.setExtra(extra + ", " + FormatUtils.formatTwoDecimals(summary.getTotal()));
			
			adapter.addEntry(avgItem5, 0); 
			
			ValueItem weightAvgItem = new ValueItem();
			weightAvgItem.setName(Translations.getInstance(activity).getText(activity, "5125"));
			// The average weight goes through formatTwoDecimals and then formatInteger, with kg or
			// lbs chosen by the profile.
			weightAvgItem.setDetail(FormatUtils.formatInteger(FormatUtils.formatTwoDecimals(summary.getWeightAverage()), activity) + (ProfileSettings.getInstance(activity).usesKg() ?
									" kg" :
									" lbs")
					 );
			
			extra  = Translations.getInstance(activity).getText(activity, "89") + " " +
					 Translations.getInstance(activity).getText(activity, "5125");
			extra = extra.replace("\u00d8", "");
			extra = extra.replace("/", unitSeparator);
			extra = extra.replace("Cp.", "");
			
			weightAvgItem.setExtra(extra + ", " + weightAvgItem.getDetail());
			
			adapter.addEntry(weightAvgItem, 0);
			
			ValueItem ratioItem2 = new ValueItem();
			ratioItem2.setName(Translations.getInstance(activity).getText(activity, "116"));
			ratioItem2.setDetail(FormatUtils.formatTwoDecimals(summary.getRatio()));
			
			extra  = Translations.getInstance(activity).getText(activity, "89") + " " +
 					 Translations.getInstance(activity).getText(activity, "116");
			extra = extra.replace("\u00d8", "");
			extra = extra.replace("/", unitSeparator);
			extra = extra.replace("Cp.", "");
			
			ratioItem2.setExtra(extra + ", " + ratioItem2.getDetail());
			
			adapter.addEntry(ratioItem2, 0);
			
			ValueItem dashItem = new ValueItem();
			dashItem.setName(Translations.getInstance(activity).getText(activity, "235"));
			
			// The detail shows both counts as "a/b", while the extra text labels each count
			// separately.
			dashItem.setDetail(summary.getDashCount() + "/" + summary.getDoubleDashCount());
			dashItem.setExtra(Translations.getInstance(activity).getText(activity, "235") + ", " +
					 Translations.getInstance(activity).getText(activity, "357")  + " " + summary.getDashCount() + ", " +
					 Translations.getInstance(activity).getText(activity, "358")  + " " + summary.getDoubleDashCount()
					);
			
			adapter.addEntry(dashItem, 0);
			
			// Registers with DisplaySettings again and adds the new list once its adapter is
			// attached.
			DisplaySettings.getInstance().registerView(this);
			listView.setAdapter(adapter);
			addView(listView);
    	}
	}
	
	public final void setSummary(SummaryData summary) {
		this.summary = summary;
	}
	
	@Override
	public final void refresh() {
		// Re-registration and reloading the separator happen only when DisplaySettings reports
		// this view as unregistered; existing rows keep the old separator until rebuildList runs.
		if(DisplaySettings.getInstance().isUnregistered(this)) {
			DisplaySettings.getInstance().registerView(this);
			loadUnitSeparator();
		}
	}
	
	@Override
	public final void release() {
		
	}
	
	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// The list fills the whole view.
		listView.layout(0, 0, r - l, b - t);
	}
	
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec); 
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		// Passes the sizes taken from the measure specs to the list, and this view takes the full
		// available size.
		listView.measure(width, height);
		
		setMeasuredDimension(width, height);
	}
}
