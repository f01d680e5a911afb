package com.valsaro.services.nameid.utility;

import android.content.Context;

import com.valsaro.services.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {
	public static final Long MILLIS_PER_SECOND = 1000L;
	public static final Long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * (long)60;
	public static final Long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * (long)60;
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000.
	 */
	public static final Long MILLIS_PER_DAY = MILLIS_PER_HOUR * (long)24;

	private DateUtils() {
		// Throwing here also blocks creating an instance through reflection.
		throw new IllegalAccessError("This is a utility class, it shouldn't be created");
	}

	/**
	 * Adds the number of days from the endDate to a new date and returns that new date.
	 *
	 * @param endDate
	 * 			the date to be added
	 * @param days
	 * 			the number of days to add
	 * @return Date
	 * 			the date with the days added to it
	 */
	public static Date addDays(final Date endDate, final int days) {
		Calendar c = Calendar.getInstance();
		// Works on a copy so the caller's Date is never changed.
		Date incrementedDate = new Date(endDate.getTime());

		c.setTime(incrementedDate);
		// Adds calendar days in the default time zone, so across a daylight-saving change the
		// result can differ from days * MILLIS_PER_DAY. Negative days move backwards.
		c.add(Calendar.DATE, days);
		incrementedDate.setTime(c.getTime().getTime());

		return incrementedDate;
	}

	/**
	 * Returns true if date is older than 48 hours, otherwise false.
	 *
	 * @param date
	 * 			the date to check
	 * @return boolean
	 *          true if the date is older than 48 hours
	 */
	public static boolean isOlderThan48Hours(final Date date) {
		Calendar c = Calendar.getInstance();
		Date twentyFourHoursAgo = new Date();

		c.setTime(twentyFourHoursAgo);
		// Holds now minus 48 hours despite its name. The comparison is strict, so a date exactly
		// at the cutoff is not older.
		c.add(Calendar.HOUR, -48);
		twentyFourHoursAgo.setTime(c.getTime().getTime());
		return date.compareTo(twentyFourHoursAgo) < 0;
	}

	/**
	 * Returns true if date is the same day, otherwise false.
	 *
	 * @param firstDate
	 * 			the first date to compare
	 * @param secondDate
	 * 			the second date to compare
	 * @return boolean
	 *           true if the date are the same day/year
	 */
	public static boolean isSameDay(final Date firstDate, final Date secondDate) {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTime(firstDate);
		c2.setTime(secondDate);

		// Both fields are needed because a day-of-year number repeats every year. Both dates are
		// read in the default time zone.
		return c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR);
	}

	/***
	 * Formats a date as "Today", "Yesterday", the weekday, or if not within a week, the date and
	 * if not this year, then the year.
	 * @param timestamp
	 * 			the date to format 
	 * @return 
	 * 			the formatted date
	 */
	public static String formatRelativeDate(final Date timestamp, final Context context) {
		RelativeDateInfo relativeDateInfo = getRelativeDateInfo(timestamp);
		SimpleDateFormat dateFormatter;

        //return the year if not this year
        if(!relativeDateInfo.isSameYear()) {
        	dateFormatter = new SimpleDateFormat("MMMM d, yyyy", DeviceInfoUtils.getLocale());
        	return dateFormatter.format(timestamp);
        }

        //return 'today' if today
        if(relativeDateInfo.isToday()) {
        	return context.getString(R.string.general_text_today);
        }

        //return 'yesterday' if yesterday
        if(relativeDateInfo.isYesterday()) {
        	return context.getString(R.string.general_text_yesterday);
        }

        //not 'today' and not 'yesterday', return weekday if within last week
        if(relativeDateInfo.isWithinWeek()) {
    		dateFormatter = new SimpleDateFormat("EEEE", DeviceInfoUtils.getLocale());
    		return dateFormatter.format(timestamp);
        }

        //final else, return "MMMM d"
		dateFormatter = new SimpleDateFormat("MMMM d", DeviceInfoUtils.getLocale());
		return dateFormatter.format(timestamp);
	}

	/***
	 * Formats a date as the time if today, "Yesterday", the weekday if within a week,
	 * otherwise as "MMM d". Formats date as "MMM d, yyyy" if not this year
     *
	 * @param timestamp
	 * 			the date to format
	 * @return
	 * 			the formatted date
	 */
	public static String formatRelativeDateShort(final Date timestamp, final Context context) {
		RelativeDateInfo relativeDateInfo = getRelativeDateInfo(timestamp);
		SimpleDateFormat dateFormatter;

        //return the year if not this year
        if(!relativeDateInfo.isSameYear()) {
        	dateFormatter = new SimpleDateFormat("MMM d, yyyy", DeviceInfoUtils.getLocale());
        	return dateFormatter.format(timestamp);
        }

        //return the time if today
        if(relativeDateInfo.isToday()) {
        	return formatTime(timestamp);
        }

        //return 'yesterday' if yesterday
        if(relativeDateInfo.isYesterday()) {
        	return context.getString(R.string.general_text_yesterday);
        }

        //not 'today' and not 'yesterday', return weekday if within last week
        if(relativeDateInfo.isWithinWeek()) {
    		dateFormatter = new SimpleDateFormat("EEEE", DeviceInfoUtils.getLocale());
    		return dateFormatter.format(timestamp);
        }

        //final else, return "MMM d"
		dateFormatter = new SimpleDateFormat("MMM d", DeviceInfoUtils.getLocale());
		return dateFormatter.format(timestamp);
	}

	/***
	 * Formats a date as "Today" or "Yesterday" plus the time, the weekday, or if not within a week,
	 * the date, and if not this year, the short numeric date.
	 * @param timestamp
	 * 			the date to format
	 * @return
	 * 			the formatted date, with the time for today and yesterday
	 */
	public static String formatRelativeDateWithTime(final Date timestamp, final Context context) {
		RelativeDateInfo relativeDateInfo = getRelativeDateInfo(timestamp);
		SimpleDateFormat dateFormatter;

        //return the year if not this year
        if(!relativeDateInfo.isSameYear()) {
        	// Two-digit month, unpadded day and two-digit year.
        	dateFormatter = new SimpleDateFormat("MM/d/yy", DeviceInfoUtils.getLocale());
        	return dateFormatter.format(timestamp);
        }

        //return 'today' if today
        if(relativeDateInfo.isToday()) {
        	return context.getString(R.string.general_text_today) + " " + formatTime(timestamp);
        }

        //return 'yesterday' if yesterday
        if(relativeDateInfo.isYesterday()) {
        	return context.getString(R.string.general_text_yesterday) + " " + formatTime(timestamp);
        }

        //not 'today' and not 'yesterday', return weekday if within last week
        if(relativeDateInfo.isWithinWeek()) {
    		dateFormatter = new SimpleDateFormat("EEEE", DeviceInfoUtils.getLocale());
    		return dateFormatter.format(timestamp);
        }

        //final else, return "MMM d"
		dateFormatter = new SimpleDateFormat("MMM d", DeviceInfoUtils.getLocale());
		return dateFormatter.format(timestamp);
	}

	public static String formatTime(final Date timestamp) {
		SimpleDateFormat dateFormatter;
		// 12-hour clock with an AM/PM marker, for example 3:05 PM. A new formatter is built on
		// each call because SimpleDateFormat is not thread-safe.
		dateFormatter = new SimpleDateFormat("h:mm a", DeviceInfoUtils.getLocale());
		return dateFormatter.format(timestamp);
	}

	/***
	 * Calculates and packs various relative date information into a data class.
	 * @param compareDate
	 * 			the date to calculate date info
	 * @return
	 * 			a class with information about the provided date.
	 */
	private static RelativeDateInfo getRelativeDateInfo(Date compareDate) {

		Calendar todaysCalendar = Calendar.getInstance();
		// Uses the default time zone, as todaysCalendar does, so both day-of-year values come from
		// the same zone.
		Calendar compareToCalendar = new GregorianCalendar(Calendar.getInstance().getTimeZone());
		compareToCalendar.setTime(compareDate);

		int todaysDay = todaysCalendar.get(Calendar.DAY_OF_YEAR);
		// Calendar.MONTH is zero-based, so January becomes 1.
		int todaysMonth = todaysCalendar.get(Calendar.MONTH) + 1;
		int todaysYear = todaysCalendar.get(Calendar.YEAR);
		int compareToDay = compareToCalendar.get(Calendar.DAY_OF_YEAR);
		int compareToMonth = compareToCalendar.get(Calendar.MONTH) + 1;
		int compareToYear = compareToCalendar.get(Calendar.YEAR);

		RelativeDateInfo relativeDateInfo = new RelativeDateInfo();
		relativeDateInfo.setSameYear( todaysYear == compareToYear );
		relativeDateInfo.setSameMonth( relativeDateInfo.isSameYear() ? todaysMonth == compareToMonth : false );
		// Only meaningful within the same year, which callers check first. True when the date
		// falls up to 6 days before today: with today as day 100, day 94 gives 100 < 101 (true)
		// and day 93 gives 100 < 100 (false).
		relativeDateInfo.setWithinWeek( todaysDay < compareToDay + 7 );
		relativeDateInfo.setToday( todaysDay == compareToDay );
		// A date on the first day of the year is never yesterday here; it is only reached when the
		// year matches.
		relativeDateInfo.setYesterday( todaysDay == compareToDay + 1 );

		return relativeDateInfo;
	}

	private static class RelativeDateInfo
	{
		private boolean withinWeek;
		private boolean sameYear;
		private boolean today;
		private boolean yesterday;

		public boolean isWithinWeek() {
			return withinWeek;
		}
		public boolean isSameYear() {
			return sameYear;
		}
		public boolean isToday() {
			return today;
		}
		public boolean isYesterday() {
			return yesterday;
		}
		public void setWithinWeek(boolean withinWeek) {
			this.withinWeek = withinWeek;
		}
		public void setSameYear(boolean sameYear) {
			this.sameYear = sameYear;
		}
		// The same-month flag is not stored
		public void setSameMonth(boolean sameMonth) {
		}
		public void setToday(boolean today) {
			this.today = today;
		}
		public void setYesterday(boolean yesterday) {
			this.yesterday = yesterday;
		}
	}
	
	public static long getStartOfDayMillis(String timezoneId) {
		// TimeZone.getTimeZone falls back to GMT for an unknown ID.
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone(timezoneId));
		// Clears the time fields, giving midnight at the start of the current day in that zone.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

}
