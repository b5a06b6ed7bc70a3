/*
 * Checks that MiRequest reads an XML body. Params become variables, and the records of a named
 * dataset become value objects or HashMaps: extractObject gives the first record,
 * extractObjectList gives all of them. Each colinfo type decides the Java type a map value gets,
 * and the record's status attribute becomes the row status. The failure cases cover a field type
 * the reader cannot fill and a column type (LONG) it does not accept. Every test parses a fresh
 * request built from the same BODY, so no test sees another's reads.
 */
package jcf.web.ux.miplatform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class MiRequestTest {

	/**
	 * Getters and setters for each column. rowStatus is filled from the record's status, not from
	 * a name element.
	 */
	public static class User implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private int age;
		private Double score;
		private Date birth;
		/**
		 * A byte array, to receive the BLOB column.
		 */
		private byte[] photo;
		private String rowStatus;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public Double getScore() {
			return score;
		}

		public void setScore(Double score) {
			this.score = score;
		}

		public Date getBirth() {
			return birth;
		}

		public void setBirth(Date birth) {
			this.birth = birth;
		}

		public byte[] getPhoto() {
			return photo;
		}

		public void setPhoto(byte[] photo) {
			this.photo = photo;
		}

		public String getRowStatus() {
			return rowStatus;
		}

		public void setRowStatus(String rowStatus) {
			this.rowStatus = rowStatus;
		}
	}

	public static class Flag {
		private boolean on;

		public void setOn(boolean on) {
			this.on = on;
		}
	}

	/**
	 * Two params, then dataset users with seven columns and three records (status insert, none,
	 * delete), then dataset odd with one LONG column. The text is all ASCII, so the UTF-8 bytes
	 * agree with the declared euc-kr.
	 */
	private static final String BODY = "<?xml version=\"1.0\" encoding=\"euc-kr\" ?><root>"
			+ "<params><param id='userId' type='STRING'>u1</param><param id='mode' type='STRING'>save</param></params>"
			+ "<dataset id=\"users\">"
			+ "<colinfo id=\"name\" size=\"255\" type=\"STRING\" /><colinfo id=\"age\" size=\"255\" type=\"INT\" />"
			+ "<colinfo id=\"score\" size=\"255\" type=\"DECIMAL\" /><colinfo id=\"birth\" size=\"255\" type=\"DATE\" />"
			+ "<colinfo id=\"photo\" size=\"255\" type=\"BLOB\" /><colinfo id=\"price\" size=\"255\" type=\"CURRENCY\" />"
			+ "<colinfo id=\"RowStatus\" size=\"255\" type=\"STRING\" />"
			+ "<record status=\"insert\"><name>kim</name><age>30</age><score>1.5</score><birth>20240102</birth><photo>AQI=</photo>"
			+ "<price>12.50</price></record>"
			+ "<record><name>lee</name><age></age><score></score></record>"
			+ "<record status=\"delete\"><name>park</name><age>40</age></record>"
			+ "</dataset>"
			+ "<dataset id=\"odd\"><colinfo id=\"n\" size=\"255\" type=\"LONG\" /><record><n>1</n></record></dataset>"
			+ "</root>";

	/**
	 * The body is set as raw content on the mock; MiRequest is expected to parse it when it is
	 * constructed.
	 */
	private MiRequest request() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/save.action");
		request.setContent(BODY.getBytes("UTF-8"));
		return new MiRequest(request);
	}

	@Test
	public void variablesAreRead() throws Exception {
		MiRequest miRequest = request();
		assertEquals("u1", miRequest.getVariable("userId"));
		// An unknown param id gives null, not an exception; the map holds exactly the two params.
		assertNull(miRequest.getVariable("none"));
		Map variables = miRequest.getVariables();
		assertEquals(2, variables.size());
		assertEquals("save", variables.get("mode"));
	}

	@Test
	public void firstRowFillsValueObjectOrMap() throws Exception {
		User user = (User) request().extractObject(User.class.getName(), "users");
		assertEquals("kim", user.getName());
		assertEquals(30, user.getAge());
		assertEquals(new Double(1.5), user.getScore());
		// DATE text 20240102 is expected to parse as a day; the BLOB text is expected to become
		// the bytes {1, 2}.
		assertEquals("2024-01-02", new SimpleDateFormat("yyyy-MM-dd").format(user.getBirth()));
		assertArrayEquals(new byte[] { 1, 2 }, user.getPhoto());
		// The status attribute is copied as written, in lower case.
		assertEquals("insert", user.getRowStatus());

		// In a HashMap the colinfo type picks the value class: INT gives Integer, DECIMAL gives
		// Double, and CURRENCY gives BigDecimal that keeps the scale of "12.50".
		Map row = (Map) request().extractObject("java.util.HashMap", "users");
		assertEquals("kim", row.get("name"));
		assertEquals(new Integer(30), row.get("age"));
		assertEquals(new Double(1.5), row.get("score"));
		assertEquals(new BigDecimal("12.50"), row.get("price"));
		// A dataset id that is not in the body gives null rather than an error.
		assertNull(request().extractObject(User.class.getName(), "none"));
	}

	@Test
	public void listHoldsCurrentRowsThenDeletedRows() throws Exception {
		// Current records come first and deleted ones after; here that matches body order, with
		// park last.
		List users = request().extractObjectList(User.class.getName(), "users");
		assertEquals(3, users.size());
		User lee = (User) users.get(1);
		assertEquals("lee", lee.getName());
		// An empty age leaves the int at 0, while an empty score and a missing birth leave null.
		// With no status attribute, rowStatus stays null.
		assertEquals(0, lee.getAge());
		assertNull(lee.getScore());
		assertNull(lee.getBirth());
		assertNull(lee.getRowStatus());
		User park = (User) users.get(2);
		assertEquals("park", park.getName());
		assertEquals(40, park.getAge());
		assertEquals("delete", park.getRowStatus());

		List rows = request().extractObjectList("java.util.HashMap", "users");
		// Map rows carry the status under the RowStatus key.
		assertEquals("insert", ((Map) rows.get(0)).get("RowStatus"));
		assertEquals("delete", ((Map) rows.get(2)).get("RowStatus"));
	}

	@Test
	public void unsupportedTypesFail() throws Exception {
		try {
			// A boolean field cannot be filled; the message is expected to end with ":on", the
			// field name.
			request().extractObject(Flag.class.getName(), "users");
			fail();
		} catch (MiPlatformIntegrationException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith(":on"));
		}
		try {
			request().extractObject("java.util.HashMap", "odd");
			fail();
		} catch (MiPlatformIntegrationException e) {
			// The LONG colinfo is refused, and the type name appears in the cause's message, not
			// in the wrapper's.
			assertTrue(e.getCause().getMessage().indexOf("LONG") > 0);
		}
	}
}
