/*
 * Static helpers that convert between Calendar objects, dates packed as the int yyyymmdd, times
 * packed as the int hhmm, and display strings. packDate and dateKey build the packed dates;
 * formatDateKey, toEpochSeconds and toCalendar take them apart. These read the month as 1-based
 * while Calendar counts from 0, hence the +1 and -1 throughout. The display helpers read the
 * US-date and am/pm choices from SettingsStore on every call. No method keeps state.
 */
package com.fennenex.lib.time;

import android.content.Context;

import com.fennenex.lib.SettingsStore;

import java.util.Calendar;

public final class TimeUtils {

    /**
     * Rounds the minutes down to a multiple of five: a ones digit of 0 to 4 drops to 0, 6 to 9
     * drops to 5, and 5 stays; for example 1437 gives 1435 and 1449 gives 1445.
     */
    public final static int roundToFiveMinutes(int hhmm) {
        int h = hhmm / 100;
        int m = hhmm % 100;
        int x = m % 10;
        if (x < 5) {
            m = m - x;
        } else if (x > 5) {
            m = m - (x - 5);
        }
        if (m == 60) {
            m = 0;
            h = h + 1;
            if (h == 24) {
                h = 23;
                m = 55;
            }
        }
        return h * 100 + m;
    }

    public final static int packDate(int year, int month, int day) {
        return year * 10000 + month * 100 + day;
    }

    public final static int elapsedSeconds(Calendar calFrom, Calendar calTo) {
        long dt = calTo.getTimeInMillis() - calFrom.getTimeInMillis();
        if (dt < 0) dt = -dt;
        return (int)(dt / 1000);
    }

    public final static String toTimestampString(Calendar cal) {
        long year = cal.get(Calendar.YEAR) % 100;
        long month = cal.get(Calendar.MONTH) + 1;
        long day = cal.get(Calendar.DAY_OF_MONTH);
        long hour = cal.get(Calendar.HOUR_OF_DAY);
        long minute = cal.get(Calendar.MINUTE);
        long second = cal.get(Calendar.SECOND);
        long ts =
                year * 10000000000L +
                        month * 100000000 +
                        day * 1000000 +
                        hour * 10000 +
                        minute * 100 +
                        second;
        if (ts < 10000000000L) {
            return "0" + String.valueOf(ts);
        } else {
            return String.valueOf(ts);
        }
    }

    /**
     * Reads ts as yyyyMMddHHmm, with a four-digit year and no seconds, which is not the
     * yyMMddHHmmss layout toTimestampString writes. Seconds and milliseconds are cleared so that
     * equal inputs give equal calendars.
     */
    public final static Calendar calendarFromTimestamp(long ts) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, (int)(ts / 100000000));    // yyyy
        // mm
        cal.set(Calendar.MONTH, (int)(ts % 100000000) / 1000000 - 1);
        // dd
        cal.set(Calendar.DAY_OF_MONTH, (int)(ts % 1000000) / 10000);
        // HH
        cal.set(Calendar.HOUR_OF_DAY, (int)(ts % 10000) / 100);
        // MM
        cal.set(Calendar.MINUTE, (int)(ts % 100));
        // 00
        cal.set(Calendar.SECOND, 0);
        // 00
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public final static String monthKey(Calendar cal) {
        return formatMonthKey(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH));
    }

    /**
     * Takes a 0-based month as Calendar gives it, so month 0 yields year-01 and month 11 yields
     * year-12.
     */
    public final static String formatMonthKey(int year, int month) {
        // start with 0
        month++;
        String s = "";
        if (month < 10) {  // yyyy-MM append a 0
            s = year + "-" + "0" + month;
        } else {
            s = year + "-" + month;
        }
        return s;
    }

    /**
     * Month is 1-based. The date order follows the US date format setting, not the locale. Day and
     * month are not zero-padded.
     */
    public final static String formatDate(int year, int month, int day, Context context) {
        String s;
        // date order from settings
        String loc = SettingsStore.getInstance(context).isUsDateFormat() ? "en" : "de";
        if (loc.equalsIgnoreCase("en")) {
            // MM-dd-yyyy
            s = month + "-" + day + "-" + year;
        } else {
            // dd.MM.yyyy
            s = day + "." + month + "." + year;
        }
        return s;
    }

    /**
     * ymd uses the packDate layout; mmdd 0307 prints as 3-7-year with the US setting and as
     * 7.3.year otherwise, without zero padding.
     */
    public final static String formatDateKey(int ymd, Context context) {
        String s;
        int y = ymd / 10000;
        int mmdd = ymd % 10000;
        int m = mmdd / 100;
        int d = mmdd % 100;
        // date order from settings
        String loc = SettingsStore.getInstance(context).isUsDateFormat() ? "en" : "de";
        if (loc.equalsIgnoreCase("en")) {
            // MM-dd-yyyy
            s = m + "-" + d + "-" + y;
        } else {
            // dd.MM.yyyy
            s = d + "." + m + "." + y;
        }
        return s;
    }

    public final static String formatCalendarDate(Calendar cal, Context context) {
        return formatDate(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, // start with 0
                cal.get(Calendar.DAY_OF_MONTH),
                context);
    }

    /**
     * Hours are not zero-padded, but minutes always have two digits. In am/pm mode hour 0 becomes
     * 12 am, 12 stays 12 pm, and 13 to 23 drop by 12; for example 1305 gives 1:05 pm, and 905
     * gives 9:05 in 24-hour mode.
     */
    public final static String formatTime(int hhmm, Context context) {
        String s = "";
        int h = hhmm / 100;
        int m = hhmm % 100;
        boolean amPm = SettingsStore.getInstance(context).isAmPm();
        if (amPm) {
            String suffix = "am";
            if (h > 11) {
                suffix = "pm";
                if (h > 12) {
                    h = h - 12;
                }
            } else {
                if (h == 0) h = 12;
            }
            if (m == 0) {
                s = h + ":" + "00" + " " + suffix;
            } else if (m < 10) {
                s = h + ":" + "0" + m + " " + suffix;
            } else {
                s = h + ":" + "" + m + " " + suffix;
            }
        } else {
            if (m == 0) {
                s = h + ":" + "00";
            } else if (m < 10) {
                s = h + ":" + "0" + m;
            } else {
                s = h + ":" + "" + m;
            }
        }
        return s;
    }

    /**
     * Only a string that splits at dots into exactly three parts changes: its first two parts are
     * padded to two digits and joined with slashes, so 7.3.yyyy becomes 07/03/yyyy. Anything else,
     * such as the US dash form, comes back unchanged.
     */
    public final static String toSlashDate(String s) {
        String result = s;
        String[] parts = s.split("\\.");
        if (parts.length == 3) {
            result = "";
            if (parts[0].length() == 1) {
                result = result + "0";
            }
            result = result + parts[0] + "/";
            if (parts[1].length() == 1) {
                result = result + "0";
            }
            result = result + parts[1] + "/" + parts[2];
        }
        return result;
    }

    public final static String formatDateDescription(String s) {
        return toSlashDate(s);
    }

    public final static int dateKey(Calendar cal) {
        return packDate(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, // start with 0
                cal.get(Calendar.DAY_OF_MONTH));
    }

    public final static int differenceSeconds(Calendar cal1, Calendar cal2) {
        long diff = cal1.getTimeInMillis() - cal2.getTimeInMillis();
        diff = diff / 1000;
        return Math.abs((int)(diff));
    }

    /**
     * Reads the packed values in the default time zone. The lenient Calendar resolves the fields
     * only at getTimeInMillis, so setting the day before the month does no harm.
     */
    public final static int toEpochSeconds(int ymd, int hhmm) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, ymd % 100);   // dd
        int my = ymd / 100;
        cal.set(Calendar.MONTH, (my % 100) - 1);     // MM start with 0
        cal.set(Calendar.YEAR, my / 100);            // yyyy
        cal.set(Calendar.HOUR_OF_DAY, hhmm / 100);   // HH
        cal.set(Calendar.MINUTE, hhmm % 100);        // mm
        cal.set(Calendar.SECOND, 0);                 // 00
        cal.set(Calendar.MILLISECOND, 0);            // 000
        long ms = cal.getTimeInMillis();
        return (int) (ms / 1000);
    }

    public final static String formatEpochSeconds(int epochSeconds, Context context) {
        // Widens to long before multiplying, so epoch seconds above about 2.1 million do not
        // overflow int arithmetic.
        long ms = ((long)epochSeconds) * 1000L;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ms);
        return formatDate(
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH) + 1, // start with 0
                cal.get(Calendar.DAY_OF_MONTH),
                context);
    }

    public final static Calendar toCalendar(int ymd, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        int day = ymd % 100;
        cal.set(Calendar.DAY_OF_MONTH, day);
        int my = ymd / 100;
        int month = (my % 100) - 1;
        cal.set(Calendar.MONTH, month);
        int year = my / 100;
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Carries or borrows at most one hour and wraps at midnight: 2350 + 15 gives 5, meaning 00:05,
     * and 10 - 15 gives 2355. The minute sum must stay within -60 to 119 for the result to be a
     * proper hhmm.
     */
    public final static int addMinutes(int then, int minutes) {
        int h = then / 100;
        int m = (then % 100) + minutes;
        if (minutes >= 0) {
            if (m >= 60) {
                m = m - 60;
                h = h + 1;
                if (h == 24) h = 0;
            }
        } else {
            if (m < 0) {
                m = 60 + m;
                h = h - 1;
                if (h == -1) h = 23;
            }
        }
        return h * 100 + m;
    }

}
