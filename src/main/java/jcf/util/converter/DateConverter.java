/*
 * Converts values for a bean Converter in both directions between strings and java.util.Date or
 * java.sql.Timestamp, picking the pattern from DateUtil by target type. convert routes each
 * request to convertToDate or convertToString, and any target other than Timestamp, Date or String
 * raises ConversionException.
 */
package jcf.util.converter;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import jcf.util.DateUtil;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.Converter;
import org.apache.commons.lang.StringUtils;

public class DateConverter implements Converter {
	public Object convert(Class dest, Object orig) {

		if (null == orig) {
			return null;
		}

		// Timestamp is checked by exact class, so it gets the date-time pattern while a plain Date
		// target gets the shorter date pattern.
		if (dest == Timestamp.class) {
			return convertToDate(dest, orig, DateUtil.getDateTimePattern());
		} else if (dest == Date.class) {
			return convertToDate(dest, orig, DateUtil.getDatePattern());
		} else if (dest == String.class) {
			return convertToString(dest, orig);
		}

		throw new ConversionException("Could not convert "
				+ orig.getClass().getName() + " to " + dest.getName());
	}

	protected Object convertToDate(Class type, Object value, String format) {
		DateFormat df = new SimpleDateFormat(format);

		// Only String input is parsed; an empty string yields null rather than a parse error.
		if (value instanceof String) {
			try {
				if (StringUtils.isEmpty(value.toString())) {
					return null;
				}

				Date date = df.parse((String) value);
				// The parsed Date is rewrapped by its millisecond value when a Timestamp was
				// requested.
				if (type.equals(Timestamp.class)) {
					return new Timestamp(date.getTime());
				}

				return date;
			} catch (Exception pe) {
				pe.printStackTrace();
				throw new ConversionException("Error converting String to Date");
			}
		}

		// A non-String value, such as a Date passed with a Date target, reaches here and is
		// rejected.
		throw new ConversionException("Could not convert "
				+ value.getClass().getName() + " to " + type.getName());
	}

	protected Object convertToString(Class type, Object value) {
		if (value instanceof Date) {
			DateFormat df = new SimpleDateFormat(DateUtil.getDatePattern());
			// Timestamp extends Date, so this check must follow the Date test; it swaps in the
			// date-time pattern.
			if (value instanceof Timestamp) {
				df = new SimpleDateFormat(DateUtil.getDateTimePattern());
			}
			try {
				return (df.format(value));
			} catch (Exception e) {
				e.printStackTrace();
				throw new ConversionException("Error converting Date to String");
			}
		} else {
			// Non-Date values fall back to their own toString.
			return value.toString();
		}
	}
}
