/*
 * Formats, parses and compares dates for display, mostly through the deprecated Date getters,
 * whose year counts from 1900 and month from 0, with appendZero padding numbers to two digits.
 * String input goes through the parse methods, which turn ParseException into RuntimeException, so
 * text that does not match the pattern throws instead of giving null. The relative-time methods
 * measure against the current clock and switch to absolute dates for older or cross-month values.
 * The expiry checks compare the absolute gap in seconds with a threshold.
 */
package io.cynoto.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	// 毫秒/天
	private static final int MILLS_IN_DAY = 1000 * 60 * 60 * 24;
	// 短横线
	private static final char SEPATATOR = '-';
	// 英文空格
	private static final char SPACE = ' ';
	// 英文冒号
	private static final char SEPATATOR2 = ':';
	// 日期时间默认格式
	private static final java.text.SimpleDateFormat DEFAULT_FORMAT = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	//默认失效间隔
	private static final long FIVE_DAY_THRESHOLD = 24*60*60*7;

	/**
	 * Like the value above, these thresholds are in seconds, matching the diff/1000 values they
	 * are compared with; this one is 172800.
	 */
	private static final long TWO_DAY_THRESHOLD = 24*60*60*2;

	private static final long ONE_DAY_THRESHOLD = 24*60*60*1;

	private static final long ONE_HOUR_THRESHOLD = 60*60;

	private static final long ONE_MINUTE_THRESHOLD = 60;
	
	/** 禁止初始化 */
	private DateUtils() {
	}

	/**
	 * 获取当前日期当前时间默认格式
	 * 
	 * @return
	 */
	public static String formatCurrentDateTime() {
		return format(new java.util.Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * 将指定日期格式化为默认格式
	 * 
	 * @return
	 */
	public static String formatDateTime(Date date) {
		return format(date, "yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Uses the same clock as formatCurrentDateTime but puts colons between year, month and day,
	 * the layout EXIF date fields use.
	 */
	public static String getCurrentExifDate() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy:MM:dd HH:mm:ss");
		return sDateFormat.format(new java.util.Date());
	}

	/**
	 * 返回格式化的日期
	 * 
	 * @param year
	 * @param month
	 * @param dayOfMonth
	 * @return
	 */
	public static String getFormmattedDate(int year, int month, int dayOfMonth) {
		// Month is appended as given, so callers pass it 1-based; month 8 and day 9 give
		// year-08-09.
		StringBuilder sb = new StringBuilder();
		sb.append(year).append(SEPATATOR).append(appendZero(month))
				.append(SEPATATOR).append(appendZero(dayOfMonth));
		return sb.toString();
	}

	/**
	 * 返回格式yyyy-MM-dd，其中月份或者日小于10自动补零 例如输入1997-8-9，则返回1997-08-09
	 * 若输入的时间为空（即null），则返回null
	 * 
	 * @param date
	 * @return
	 */
	public static String getFormmattedDate(Date date) {
		// getYear counts from 1900 and getMonth from 0, hence the +1900 and +1 before padding.
		return date == null ? null : getFormmattedDate((date.getYear() + 1900),
				date.getMonth() + 1, date.getDate());
	}

	/**
	 * 返回格式yyyy-MM-dd，其中月份或者日小于10自动补零 例如输入1997-8-9，则返回1997-08-09
	 * 若输入的字符串为空，则返回null
	 * 
	 * @param dateStr
	 * @return
	 */
	public static String getFormmattedDate(String dateStr) {
		String formattedString = null;
		if (TextUtils.isEmpty(dateStr)) {
		} else {
			// With "yy", SimpleDateFormat takes a four-digit year literally and maps a two-digit
			// one into the century around now, and single-digit month and day parse too. A string
			// that doesn't match throws RuntimeException from parse.
			Date date = parse(dateStr, "yy-MM-dd");
			formattedString = getFormmattedDate(date.getYear() + 1900,
					date.getMonth() + 1, date.getDate());
		}
		return formattedString;
	}

	/**
	 * 返回格式为yyyy-MM-dd HH:mm:ss，其中月份或者日小于10自动补零，小时时分秒同理，如果参数为null，则返回null
	 * 
	 * @param date
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getFormmattedDateEx(Date date) {
		String formattedString = null;
		if (date == null) {
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append((date.getYear() + 1900)).append(SEPATATOR)
					.append(appendZero((date.getMonth() + 1)))
					.append(SEPATATOR).append(appendZero(date.getDate()))
					.append(SPACE).append(appendZero(date.getHours()))
					.append(SEPATATOR2).append(appendZero(date.getMinutes()))
					.append(SEPATATOR2).append(appendZero(date.getSeconds()));
			formattedString = sb.toString();
		}
		return formattedString;
	}

	/**
	 * 返回一个指定格式的字符串用来显示时间/日期
	 * 
	 * @param date
	 *            The given date
	 * @param pattern
	 *            String contains: y(year);M(month);d(date);h(hour);m(minite);s(second)
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String format(Date date, String pattern) {
		// A new SimpleDateFormat per call avoids sharing one instance, since the class is not
		// thread-safe, at the cost of one allocation each time.
		return new java.text.SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 将符合给定形式的"2011-08-03"这样的字符串转换成日期类
	 * 
	 * @param date
	 * @param pattern
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Date parse(String date, String pattern) {
		try {
			return new java.text.SimpleDateFormat(pattern).parse(date);
		} catch (java.text.ParseException e) {
			// Wrapping as unchecked means callers get a RuntimeException, not null, for input that
			// doesn't match the pattern.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 将符合默认格式的字符串转换成日期对象
	 * 
	 * @param date
	 * @return
	 */
	public static Date parse(String date) {
		try {
			// DEFAULT_FORMAT is one shared instance and SimpleDateFormat keeps parse state, so
			// concurrent callers are serialized on it.
			synchronized (DEFAULT_FORMAT) {
				return DEFAULT_FORMAT.parse(date);
			}
		} catch (java.text.ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 对时间进行转换
	 * @param date 时间表示
	 * @return
	 */
	public static String parse(Date date){
		return getFormmattedDateEx(date);
    }

	/**
	 * 返回"02/01"这样的字符串形式的月日表示
	 * 
	 * @param dateStr
	 * @return
	 */
	public static String getMonthAndDate(String dateStr) {
		// Parses with "yyyy-MM-dd", unlike the "yy-MM-dd" used by getMonthAndDateEx(String); month
		// 2 and day 1 give "02/01".
		return getMonthAndDate(parse(dateStr, "yyyy-MM-dd"), '/');
	}

	/**
	 * 返回"02/01"这样的字符串形式的月日表示，如果参数为null，则抛出IllegalArgumentException
	 * 
	 * @param date
	 * @return
	 */
	public static String getMonthAndDate(Date date) {
		return getMonthAndDate(date, '/');
	}

	/**
	 * 返回"08/02"这样的字符串形式的月日表示
	 * 
	 * @param date
	 * @return
	 */
	private static String getMonthAndDate(Date date, char separtor) {
		if (date == null) {
			throw new IllegalArgumentException("date should not be null");
		}
		int month = date.getMonth() + 1;
		int day = date.getDate();
		StringBuilder sb = new StringBuilder();
		sb.append(appendZero(month)).append(separtor).append(appendZero(day));
		return sb.toString();
	}

	/**
	 * 返回"08月15日"这样的月日表示
	 * 
	 * @param date
	 * @return
	 */
	public static String getMonthAndDateEx(Date date) {
		if (date == null) {
			throw new IllegalArgumentException("date should not be null");
		}
		int month = date.getMonth() + 1;
		int day = date.getDate();
		StringBuilder sb = new StringBuilder();
		sb.append(appendZero(month)).append("月").append(appendZero(day))
				.append("日");
		return sb.toString();
	}

	/**
	 * 返回"08月15日"这样的月日表示
	 * 
	 * @param dateStr
	 * @return
	 */
	public static String getMonthAndDateEx(String dateStr) {
		if (dateStr == null) {
			throw new IllegalArgumentException("date should not be null");
		}
		// Uses the same "yy" parsing as getFormmattedDate(String), so a mismatched string throws
		// RuntimeException rather than the IllegalArgumentException used for null.
		Date date = parse(dateStr, "yy-MM-dd");
		int month = date.getMonth() + 1;
		int day = date.getDate();
		StringBuilder sb = new StringBuilder();
		sb.append(appendZero(month)).append("月").append(appendZero(day))
				.append("日");
		return sb.toString();
	}

	/**
	 * 返回"8-05 10:25"这样的时间表示
	 * 
	 * @param date
	 * @return
	 */
	public static String getMonthDateHourMinute(Date date) {
		String str = "";
		if (date == null) {
		} else {
			int month = date.getMonth() + 1;
			int day = date.getDate();
			int hour = date.getHours();
			int minute = date.getMinutes();
			StringBuilder sb = new StringBuilder();
			// Month is not padded while day, hour and minute are: month 8, day 5 at 10:25 gives
			// "8-05 10:25"; a null date gives "".
			sb.append(month).append("-").append(appendZero(day)).append(" ")
					.append(appendZero(hour)).append(":")
					.append(appendZero(minute));
			str = sb.toString();
		}
		return str;
	}

	private static String appendZero(int digit) {
		// Pads to two digits: 7 becomes "07" and 12 stays "12".
		return digit < 10 ? ("0" + digit) : String.valueOf(digit);
	}

	public static String getWeekdayPresentation(int weekday) {
		// Numbering follows Date.getDay, 0 for Sunday through 6, not Calendar.DAY_OF_WEEK, which
		// runs 1 to 7 from Sunday.
		switch (weekday) {
		case 0:
			return "星期天";
		case 1:
			return "星期一";
		case 2:
			return "星期二";
		case 3:
			return "星期三";
		case 4:
			return "星期四";
		case 5:
			return "星期五";
		case 6:
			return "星期六";
		default:
			throw new IllegalArgumentException("weekday must between 0 to 6");
		}
	}

	public static String getHourPresentation(int hour) {
		// Hours 18 to 23 and any value outside 0 to 23 fall through to "晚上".
		if (hour >= 0 && hour <= 5) {
			return "凌晨";
		} else if (hour >= 6 && hour <= 8) {
			return "早上";
		} else if (hour >= 9 && hour <= 11) {
			return "上午";
		} else if (hour >= 12 && hour <= 14) {
			return "中午";
		} else if (hour >= 15 && hour <= 17) {
			return "下午";
		} else {
			return "晚上";
		}
	}

	/**
	 * 根据年月日获取日期对象
	 * 
	 * @param year
	 * @param month
	 * @param dayOfMonth
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static Date getDate(int year, int month, int dayOfMonth) {
		// Calendar.MONTH is 0-based, unlike the month in getFormmattedDate(int, int, int). The
		// time of day stays at the current time because only the date fields are set.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DATE, dayOfMonth);
		return calendar.getTime();
	}

	public static int getDifferDays(Date d1, Date d2) {
		// Counts whole days by truncation, whatever the argument order: 47 hours apart gives 1.
		return (int) (Math.abs(d1.getTime() - d2.getTime()) / MILLS_IN_DAY);
	}

	@SuppressWarnings("deprecation")
	public static String getCostomizePostTime(Date date) {
		Calendar cal = Calendar.getInstance();
		Date nowDate = cal.getTime();
		int monthGap = nowDate.getMonth() - date.getMonth();
		int yearGap = nowDate.getYear() - date.getYear();
		int dayGap = nowDate.getDate() - date.getDate();
		long secondGap = (long) Math
				.floor((nowDate.getTime() - date.getTime()) / 1000);
		long minuteGap = (long) Math
				.floor((nowDate.getTime() - date.getTime()) / 1000 / 60);
		long hourGap = (long) Math
				.floor((nowDate.getTime() - date.getTime()) / 1000 / 60 / 60);
		// Within the same month the calendar-day gap decides first. A gap of 1 to 3 gives "N天前",
		// while a same-day value gives the elapsed seconds (1 to 59), minutes or hours.
		if (yearGap == 0 && monthGap == 0) {
			if (dayGap <= 3 && dayGap >= 1) {
				return String.valueOf(dayGap) + "天前";
			}
			if (dayGap == 0) {
				if (secondGap < 60 && secondGap > 0) {
					return secondGap < 0 ? "1秒前"
							: String.valueOf(secondGap) + "秒前";
				} else if (minuteGap < 60 && minuteGap >= 1) {
					return String.valueOf(minuteGap) + "分钟前";
				} else if (hourGap < 24 && hourGap >= 1) {
					return String.valueOf(hourGap) + "小时前";
				}
			}
		}
		// Reached when no branch above returned. Days now come from elapsed hours, so 50 hours
		// across a month boundary gives "2天前", while 4 or more days, or a gap under one second,
		// gives the full timestamp.
		dayGap = (int) (hourGap / (long) 24);
		if (dayGap <= 3 && dayGap >= 1) {
			return String.valueOf(dayGap) + "天前";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	@SuppressWarnings("deprecation")
	public static String getStreamDatePresent(Date date) {
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		if (date.getTime() > currentDate.getTime()) {
			return "1秒前";
		}
		int yearGap = currentDate.getYear() - date.getYear();
		int monthGap = currentDate.getMonth() - date.getMonth();
		int dayGap = currentDate.getDate() - date.getDate();
		if (monthGap == 0 && yearGap == 0) {
			long diff = Math.abs(date.getTime() - currentDate.getTime());
			long diffSeconds = diff / 1000;
			// Calendar-day gap and elapsed time both count. From 23:50 to 00:10 on the next day of
			// the same month is 1200 seconds but dayGap 1, so the result is "1天前". Two calendar
			// days or 48 hours give only the date.
			if (diffSeconds >= 24 * 60 * 60 * 2 || dayGap >= 2) {
				return format(date, "yyyy-MM-dd");
			} else if (diffSeconds > 24 * 60 * 60 || dayGap == 1) {
				return "1天前";
			} else if (diffSeconds > 60 * 60) {
				return diffSeconds / (60 * 60) + "小时前";
			} else if (diffSeconds > 60) {
				return diffSeconds / 60 + "分钟前";
			} else {
				return diffSeconds + "秒前";
			}
		} else {
			return format(date, "yyyy-MM-dd HH:mm");
		}
	}
	
	/**
	 * 判断是否超过默认失效间隔
	 * @param dateNow
	 * @param dateStart
	 * @return
	 */
	public static boolean isExpTimeExpired(Date dateNow, Date dateStart){
		// abs makes argument order irrelevant; the threshold FIVE_DAY_THRESHOLD holds 24*60*60*7 =
		// 604800 seconds.
		long diff = Math.abs(dateNow.getTime() - dateStart.getTime());
		long diffSeconds = diff / 1000;
		return diffSeconds >=  FIVE_DAY_THRESHOLD;
	}
	
	/**
     * 判断生日是否晚于当前时间
     * @param birthTime
     * @param DateFormat
     * @return
     */
    public static boolean isBirthdayInvalid(String birthTime, String DateFormat){
    	Calendar cal = Calendar.getInstance();
		Date nowDate = cal.getTime();
		// birthTime must match DateFormat or parse throws RuntimeException; the result is true
		// only when the birth moment is after now.
		Date birthDate = parse(birthTime, DateFormat);
		
		return (nowDate.getTime()-birthDate.getTime())<0;
    }
    
    public static Date getFormmattedDateMonthAgo(){
    	Date d = null;
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Calendar c = Calendar.getInstance();
    	// Calendar.add clamps the day when the earlier month is shorter, so the 31st maps to the
    	// 30th of a 30-day month.
    	c.add(Calendar.MONTH, -1);
    	long time = c.getTimeInMillis();
    	try {
			// Formatting and reparsing drops the milliseconds; d stays null only if that parse
			// fails.
			d = dateFormat.parse(dateFormat.format(new Date(time)));
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	return d;
    }
    
    /**
	 * 返回格式为yyyy-MM-dd HH:mm:ss，其中月份从0开始，月份或者日小于10自动补零，小时时分秒同理，如果参数为null，则返回null
	 * 
	 * @param date
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getFormmattedDateExEx(Date date) {
		String formattedString = null;
		if (date == null) {
		} else {
			StringBuilder sb = new StringBuilder();
			// Month is left 0-based here, so January prints as "00", unlike getFormmattedDateEx.
			sb.append((date.getYear() + 1900)).append(SEPATATOR)
					.append(appendZero((date.getMonth())))
					.append(SEPATATOR).append(appendZero(date.getDate()))
					.append(SPACE).append(appendZero(date.getHours()))
					.append(SEPATATOR2).append(appendZero(date.getMinutes()))
					.append(SEPATATOR2).append(appendZero(date.getSeconds()));
			formattedString = sb.toString();
		}
		return formattedString;
	}
	
	/**
	 * 判断是否超过给定的失效时间（秒），未给定时视为已失效
	 * @param dateNow
	 * @param dateStart
	 * @return
	 */
	public static boolean isTimeExpired(Date dateNow, Date dateStart,
			String expireTime) {
		boolean isExpired = true;
		if (!TextUtils.isEmpty(expireTime)) {
			// expireTime is a count of seconds as decimal text, and Long.valueOf throws
			// NumberFormatException for anything else. Null or "" keeps the result true.
			long expireSeconds = Long.valueOf(expireTime);
			long diff = Math.abs(dateNow.getTime() - dateStart.getTime());
			long diffSeconds = diff / 1000;
			System.out.println(diffSeconds);
			isExpired = diffSeconds >= expireSeconds;
		}
		return isExpired;
	}
}
