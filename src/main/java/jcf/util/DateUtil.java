package jcf.util;

/**
 * The date patterns used to read and write dates as text.
 */
public class DateUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static String getDatePattern() {
		return DATE_PATTERN;
	}

	public static String getDateTimePattern() {
		return DATE_TIME_PATTERN;
	}
}
