/*
 * Checks the text that GauceResponse writes to a mock response through HttpGauceResponse. A list
 * becomes a dataset with one row per element, and a bean or a map becomes a dataset with one row.
 * MESSAGE and EXCEPTION lines come after the datasets. Each test gets fresh response fields, so
 * output never carries over.
 */
package jcf.web.ux.gauce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.gauce.http.HttpGauceResponse;

public class GauceResponseTest {

	public static class User implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private int age;
		/**
		 * Has no getter, and the expected output has no rowStatus column; every row's job type is
		 * written as 0.
		 */
		private String rowStatus = "UPDATE";

		public User(String name, int age) {
			this.name = name;
			this.age = age;
		}

		public String getName() {
			return name;
		}

		public int getAge() {
			return age;
		}
	}

	public static class Flag {
		private boolean on;

		public boolean isOn() {
			return on;
		}
	}

	private MockHttpServletResponse response = new MockHttpServletResponse();

	private GauceResponse gauceResponse = new GauceResponse(new HttpGauceResponse(response));

	@Test
	public void listIsADatasetAndTheMessageFollowsIt() throws Exception {
		gauceResponse.send("users", Arrays.asList(new Object[] { new User("kim", 30), new User("lee", 0) }));
		gauceResponse.success("saved");

		// Each row starts with its job type 0, an empty line closes the dataset, and the message
		// is written after it.
		assertEquals("DATASET\tusers\nname\tage\n0\tkim\t30\n0\tlee\t0\n\nMESSAGE\tsaved\n", response.getContentAsString());
	}

	@Test
	public void beanIsOneRowAndTheErrorFollowsIt() throws Exception {
		gauceResponse.send("user", new User("kim", 30));
		gauceResponse.error("E1", "bad\tinput");

		// The tab inside the error text goes out escaped as backslash-t; the empty field is the
		// detail code, with E1 as the error code.
		assertEquals("DATASET\tuser\nname\tage\n0\tkim\t30\n\nEXCEPTION\t\tE1\tbad\\tinput\n", response.getContentAsString());
	}

	@Test
	public void mapIsOneRowTypedByItsValues() throws Exception {
		// A LinkedHashMap fixes the column order to insertion order, which the expected string
		// depends on.
		Map codes = new LinkedHashMap();
		codes.put("code", "A1");
		codes.put("count", new Integer(3));
		codes.put("rate", new Double(0.5));
		// A null value still adds its column and is written as an empty cell.
		codes.put("none", null);
		gauceResponse.send("codes", codes);

		assertEquals("DATASET\tcodes\ncode\tcount\trate\tnone\n0\tA1\t3\t0.5\t\n\n", response.getContentAsString());
	}

	@Test
	public void unsupportedFieldTypeFails() {
		try {
			gauceResponse.send("flags", new Flag());
			fail();
		} catch (GauceIntegrationException e) {
			// Using > 0 rather than >= 0 means the field name must come after the start of the
			// message.
			assertTrue(e.getMessage(), e.getMessage().indexOf("fieldName : on") > 0);
		}
	}
}
