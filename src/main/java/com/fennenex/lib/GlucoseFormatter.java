/*
 * Turns stored glucose readings and entry records into numbers and display text. Parsers strip
 * signs and trailing '*' and '>' markers before handing the rest to FormatUtils.parseLeadingFloat.
 * Formatters read ProfileSettings for units, target bounds and the exchange unit, and
 * SettingsStore for clock style and which record kinds are shown. Labels come from Translations by
 * numeric key, and record lookups go through the RecordTable accessors.
 */
package com.fennenex.lib;

import android.content.Context;

import com.fennenex.lib.layout.ParseResult;
import com.fennenex.lib.model.Element;
import com.fennenex.lib.model.Record;
import com.fennenex.lib.model.RecordTable;
import com.fennenex.lib.strings.Translations;

import java.util.Vector;

public final class GlucoseFormatter {
	
	// Parse Blutzucker wert
	public static float parseGlucoseValue(String value) {
		// Dashes and plus signs are blanked and the ends trimmed, so "+120" reaches the parser as
		// "120". A lone "-" yields 55 and "--" yields 40 in place of a number.
		if (!value.equals("-") && !value.equals("--")) {
			String subj = value.replaceAll("-", " ").replaceAll("\\+", " ");
			subj = subj.trim();
			return FormatUtils.parseLeadingFloat(subj);
		} else {
			if (value.length() == 1) {
				return 55.0f;
			}
			return 40.0f;
		}
	}
	
	/**
	 * Level 0 is the range minimum, 2 the maximum and 3 the upper limit; any other level gives -1.
	 * Level 1 is the midpoint with integer division, e.g. 51 and 150 give 201 / 2 = 100.
	 */
	public static float getTargetBound(int level, Context context) {
    	switch(level) {
    		case 0:
    			return ProfileSettings.getInstance(context).getTargetRangeMin();
    		case 1:
    			return (int)((ProfileSettings.getInstance(context).getTargetRangeMax() + ProfileSettings.getInstance(context).getTargetRangeMin()) / 2);
    		case 2:
    			return ProfileSettings.getInstance(context).getTargetRangeMax();
    		case 3:
    			return ProfileSettings.getInstance(context).getTargetLimitMax();
    	}
    	return -1.0f;
    }
	
	public static String formatGlucose(float x, Context context) {
		// Any non-zero unit divides by 18.0182, e.g. 180 becomes about 9.99 before formatting;
		// unit 0 keeps the value as given.
		if (ProfileSettings.getInstance(context).getGlucoseUnit() != 0) { // mmol/l
			x /= 18.0182f;
		}
		return FormatUtils.formatTwoDecimals(x);
	}
	
	/**
	 * Builds one line for an entry: an optional time, then ': '-separated parts in fixed order
	 * from the first table, then weight and remark from the second. Apart from the type 1 record,
	 * each part is added only when its setting is visible and its record exists.
	 */
	public static String buildEntrySummary(Context context, RecordTable bloodRecord, RecordTable exchangeRecord, int time) {
		String res = "";
		// time is hours*100+minutes and a negative value leaves the time out. Minutes are not
		// padded, so 905 passes 9 and 5 to text 356.
		if (time >= 0) {
			int hours = time / 100;
			int minutes = time % 100;
			if (SettingsStore.getInstance(context).isAmPm()) {
				String ampm = "am";
				// Hours from 12 switch to pm, with hour 12 staying "12pm", and hour 0
				// becomes 12am. Example: 1305 gives 1 and 5 with pm.
				if (hours >= 12) {
					hours = (hours == 12 ? 12 : hours - 12);
					ampm = "pm";
				} else {
					hours = (hours == 0 ? 12 : hours);
				}
				res = Translations.getInstance(context).getTextWithTwoArgs(context, "356", String.valueOf(hours), String.valueOf(minutes)) + ampm;
			} else {
				res = Translations.getInstance(context).getTextWithTwoArgs(context, "356", String.valueOf(hours), String.valueOf(minutes));
			}
		}
		boolean hasRecord1 = false;
		if (bloodRecord != null) {
			// The type 1 record is added without any visibility check.
			Record t = RecordTable.getRecordType1(bloodRecord);
			if (t != null) {
				hasRecord1 = true;
				res += ": " + Translations.getInstance(context).getText(context, "234") + " " + FormatUtils.convertSignedNumber(t.getValue(), context);
			}
			if (SettingsStore.getInstance(context).isEventVisible()) {
				t = RecordTable.getRecordType2(bloodRecord);
				if (t != null) {
					hasRecord1 = true;
					res += ": " + Translations.getInstance(context).getText(context, "43") + " " + t.getValue();
				}
			}
			if (SettingsStore.getInstance(context).isBeKheVisible()) {
				t = RecordTable.getRecordType3(bloodRecord);
				if (t != null) {
					hasRecord1 = true;
					String insulinType  = null;
					if (ProfileSettings.getInstance(context).isExchangeUnitEnabled()) {
						insulinType = ProfileSettings.getInstance(context).getExchangeUnit();
					}
					// A custom exchange unit label replaces text 240 only when the unit is enabled
					// and the label is non-empty.
					boolean exists = (insulinType != null) && (insulinType.length() > 0);
					if (exists) {
						res += ": " + insulinType + " " + FormatUtils.formatExchangeValue(t.getValue(), context);
					} else {
						res += ": " + Translations.getInstance(context).getText(context, "240") + " " + FormatUtils.formatExchangeValue(t.getValue(), context);
					}
				}
			}
			if (SettingsStore.getInstance(context).isBolusVisible()) {
				t = RecordTable.getRecordType4(bloodRecord);
				if (t != null) {
					hasRecord1 = true;
					res += ": " + Translations.getInstance(context).getText(context, "45") + " " + t.getValue();
				}
			}
			if (SettingsStore.getInstance(context).isBasalVisible()) {
				t = RecordTable.getRecordType5(bloodRecord);
				if (t != null) {
					hasRecord1 = true;
					res += ": " + Translations.getInstance(context).getText(context, "46") + " " + t.getValue();
				}
			}
			if (SettingsStore.getInstance(context).isBloodPressureVisible()) {
				t = RecordTable.getRecordType6(bloodRecord);
				if (t != null) {
					hasRecord1 = true;
					res += ": " + Translations.getInstance(context).getText(context, "916") + " " + t.getValue();
				}
			}
			if (SettingsStore.getInstance(context).isSportVisible()) {
				t = RecordTable.getRecordType8(bloodRecord);
				if (t != null) {
					hasRecord1 = true;
					res += ": " + Translations.getInstance(context).getText(context, "246") + " " + FormatUtils.formatReading(t, context);
				}
			}
			
			// Extra items from getActiveItems are looked up by their level. A MODE_3 record prints
			// text 926 for "1" and 927 for "0"; any other value adds nothing but still counts as a
			// record.
			Vector elements = FormatUtils.getActiveItems(context);
			for (int j = 0; j < elements.size(); j++) {
				Element e = (Element)elements.elementAt(j);
				t = RecordTable.getRecord(bloodRecord, Integer.valueOf(e.getLevel()));
				if (t != null) {
					hasRecord1 = true;
					if (e.getIndex() == Element.MODE_3) {
						if (t.getValue().equals("1")){
							res += ": " + e.getSubtitle() + " " + Translations.getInstance(context).getText(context, "926");
						}
						if (t.getValue().equals("0")) {
							res += ": " + e.getSubtitle() + " " + Translations.getInstance(context).getText(context, "927");
						}
					} else {
						res += ": " + e.getSubtitle() + " " + t.getValue();
					}
				}
			}
		}
		boolean hasRecord2 = false;
		if (exchangeRecord != null) {
			if (SettingsStore.getInstance(context).isWeightVisible()) {
				Record t = RecordTable.getRecordType9(exchangeRecord);
				if (t != null) {
					hasRecord2 = true;
					res += ": " + Translations.getInstance(context).getText(context, "111") + " " + FormatUtils.formatDecimal(t.getValue(), 1, context);
				}
			}
			if (SettingsStore.getInstance(context).isRemarkVisible()) {
				Record t = RecordTable.getRecordType7(exchangeRecord);
				if (t != null) {
					hasRecord2 = true;
					res += ": " + Translations.getInstance(context).getText(context, "172") + " " + FormatUtils.decodeNewlines(t.getValue());
				}
			}
		}
		// When no part was added, text 97 follows; with a time prefix the separator doubles to ':
		// : '.
		if (!hasRecord1 && !hasRecord2) {
			if (res.length() > 0) {
				res += ": : " + Translations.getInstance(context).getText(context, "97");
			} else {
				res += ": " + Translations.getInstance(context).getText(context, "97");
			}
		}
		return res;
	}
	
	/**
	 * Adds one line for each of kinds 1, 2 and 7 whose count is above zero, built from template
	 * 5057 with count and label, then a blank line and text 309. With all counts zero, only the
	 * line separator and text 309 remain.
	 */
	public static String buildDayTotalsSummary(ParseResult c, Context context) {
		String res = "";
		String nl = System.getProperty("line.separator");
		if (c.getCount(1) > 0) {
			res = Translations.getInstance(context).getTextWithTwoArgs(context, "5057", String.valueOf(c.getCount(1)), Translations.getInstance(context).getText(context, "234")) + nl;
		}
		if (c.getCount(2) > 0) {
			res += Translations.getInstance(context).getTextWithTwoArgs(context, "5057", String.valueOf(c.getCount(2)), Translations.getInstance(context).getText(context, "43")) + nl;
		}
		if (c.getCount(7) > 0) {
			res += Translations.getInstance(context).getTextWithTwoArgs(context, "5057", String.valueOf(c.getCount(7)), Translations.getInstance(context).getText(context, "172")) + nl;
		}
		return res + nl + Translations.getInstance(context).getText(context, "309");
	}
	
	// "a-b" gives the mean of both values, "a+b" their sum
	public static float parseValueRange(String value) {
		float res = 0.0f;
		if (value.length() == 0) {
			return res;
		}
		// The star is stripped before '>', so "120>*" loses both but "120*>" keeps its star.
		if (value.endsWith("*")) { 
			value = value.substring(0, value.length() - 1);
		}
		if (value.endsWith(">")) { 
			value = value.substring(0, value.length() - 1);
		}
		// Searching from index 1 skips a leading minus, so "-5" is parsed as one value. "100-"
		// splits into one part and returns 100 without halving, and parts after the second are
		// ignored.
		if (value.indexOf("-", 1) >= 0) {
			String[] arr = value.split("-");
			if (arr.length > 0) {
				res = FormatUtils.parseLeadingFloat(arr[0]);
				if (arr.length >= 2) {
					res += FormatUtils.parseLeadingFloat(arr[1]);
					res = res / 2.0f;
				}
			}
		} else {
			// "3+4" gives 7, and "3+4+5" also gives 7 because only the first two parts are added.
			String[] arr = value.split("\\+");
			if (arr.length > 1) {
				res = FormatUtils.parseLeadingFloat(arr[0]) + FormatUtils.parseLeadingFloat(arr[1]);	
			} else {
				res = FormatUtils.parseLeadingFloat(value);
			}
		}
		return res;
	}
}
