/*
 * Static helpers that convert between Dates or epoch milliseconds and one fixed date-time text
 * form, and that compare dates at day level. All calendar work uses GregorianCalendar in the
 * default time zone, so results follow the device's zone setting.
 */
package se.talviren.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DateUtil {
	
	private static final Logger logger = LoggerFactory.getLogger(DateUtil.class);
	
	/**
	 * The pattern has no zone and no milliseconds: formatting uses the device time zone and drops
	 * the milliseconds. SimpleDateFormat is not thread-safe, so the methods using it are
	 * synchronized.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	
	public static synchronized String format(long timestamp) {
		return dateFormat.format(new Date(timestamp));
	}
	
	public static synchronized String format(Date date) {
		return dateFormat.format(date);
	}
	
	public static synchronized Date parse(String date) {
		// Returns epoch zero, after logging, when the text does not match the pattern or is null.
		Date result = new Date(0);
		try {
			result = dateFormat.parse(date);
		} catch(Exception e) {
			logger.error("parse()", e);
		}
		return result;
	}

	/**
	 * Inclusive day range: the start is widened to 00:00:00 of its day and the end to 23:59:59 of
	 * its day, with milliseconds zero. Because after and before are strict, the equals checks
	 * admit exact boundary hits. Example: a start at 14:30 and an end at 09:00 two days later
	 * accept any moment from midnight of the first day to 23:59:59 of the third.
	 */
	public static boolean isDateWithinDates(Date date, Date startDate, Date endDate) {
		final GregorianCalendar gregorianDate = new GregorianCalendar();
	    gregorianDate.setTime(date);

	    final GregorianCalendar gregorianStartDate = new GregorianCalendar();
	    gregorianStartDate.setTime(startDate);

	    final GregorianCalendar gregorianEndDate = new GregorianCalendar();
	    gregorianEndDate.setTime(endDate);
	    
	    final GregorianCalendar startOfStartDay = new GregorianCalendar(gregorianStartDate.get(GregorianCalendar.YEAR), gregorianStartDate.get(GregorianCalendar.MONTH), gregorianStartDate.get(GregorianCalendar.DAY_OF_MONTH), 0, 0, 0);
		final GregorianCalendar endOfEndDay = new GregorianCalendar(gregorianEndDate.get(GregorianCalendar.YEAR), gregorianEndDate.get(GregorianCalendar.MONTH), gregorianEndDate.get(GregorianCalendar.DAY_OF_MONTH), 23, 59, 59);
	    
	    return gregorianDate.equals(startOfStartDay)
	           || gregorianDate.equals(endOfEndDay)
	           || (gregorianDate.after(startOfStartDay) && gregorianDate.before(endOfEndDay));
	}
	
	public static boolean isSameDay(Date date1, Date date2) {
		final GregorianCalendar gc1 = new GregorianCalendar();
	    gc1.setTime(date1);
	    
	    final GregorianCalendar gc2 = new GregorianCalendar();
	    gc2.setTime(date2);
	    
		// Compares year, month and day in the default time zone and ignores the time of day; the
		// -1900 on both sides cancels out.
		return gc1.get(GregorianCalendar.YEAR)-1900 == gc2.get(GregorianCalendar.YEAR)-1900 
			   && gc1.get(GregorianCalendar.MONTH) == gc2.get(GregorianCalendar.MONTH)
			   && gc1.get(GregorianCalendar.DAY_OF_MONTH) == gc2.get(GregorianCalendar.DAY_OF_MONTH);
	}
}
