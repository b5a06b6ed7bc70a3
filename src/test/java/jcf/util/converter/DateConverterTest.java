/*
 * Registers one DateConverter with BeanUtils' global ConvertUtils for Date, Timestamp and String.
 * It then checks that text in the yyyy-MM-dd and yyyy-MM-dd HH:mm:ss patterns turns into dates and
 * timestamps, that they turn back into the same text, and what empty and unreadable text give.
 */
package jcf.util.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.beanutils.ConversionException;
import org.apache.commons.beanutils.ConvertUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateConverterTest {

	@Before
	public void register() {
		DateConverter converter = new DateConverter();
		ConvertUtils.register(converter, Date.class);
		ConvertUtils.register(converter, Timestamp.class);
		// Registering for String makes ConvertUtils.convert(Object) go through this converter,
		// which must then also turn other objects, such as the Integer 7, into plain text.
		ConvertUtils.register(converter, String.class);
	}

	@After
	public void deregister() {
		// ConvertUtils is global, so the default converters are put back to keep these
		// registrations out of other tests.
		ConvertUtils.deregister();
	}

	@Test
	public void convertsTextToDatesAndBack() throws Exception {
		Date date = (Date) ConvertUtils.convert("2024-03-05", Date.class);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-05"), date);
		Timestamp timestamp = (Timestamp) ConvertUtils.convert("2024-03-05 14:30:15", Timestamp.class);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-05 14:30:15").getTime(), timestamp.getTime());

		assertEquals("2024-03-05", ConvertUtils.convert(date));
		assertEquals("2024-03-05 14:30:15", ConvertUtils.convert(timestamp));
		assertEquals("7", ConvertUtils.convert(new Integer(7)));
	}

	@Test
	public void emptyTextIsNullAndUnparsableTextFails() {
		// Empty text is expected to give null and not an exception, while text that fits no
		// pattern gives a ConversionException with a fixed message.
		assertNull(ConvertUtils.convert("", Date.class));
		try {
			ConvertUtils.convert("5th of March", Date.class);
			fail();
		} catch (ConversionException e) {
			assertEquals("Error converting String to Date", e.getMessage());
		}
	}
}
