/*
 * Checks both sides of the form integration. TrustRequest exposes request parameters as a map and
 * fills a value object from them. TrustResponse writes a map of entries as XML under root/resData,
 * one element per entry. Lists become item elements, while maps and beans become child elements
 * named after their keys or fields. Text is escaped, and a null or unreadable value is written as
 * an empty element.
 */
package jcf.web.ux.trustform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class TrustTest {

	public static class User implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	/**
	 * secret has no getter, yet the expected output still lists it, as an empty element.
	 */
	public static class Account {
		private String login = "kim01";
		private String secret = "hidden";

		public String getLogin() {
			return login;
		}
	}

	/**
	 * An int field cannot be filled from a parameter; getObject is expected to fail with "Type
	 * can't be handled."
	 */
	public static class Aged {
		private int age;

		public void setAge(int age) {
			this.age = age;
		}
	}

	@Test
	public void requestGivesParametersAsMapAndValueObject() {
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addParameter("id", "u1");
		request.addParameter("extra", "x");
		TrustRequest trustRequest = new TrustRequest(request);

		Map params = trustRequest.getParamMap();
		// One entry per parameter name, including extra, which matches no field.
		assertEquals(2, params.size());
		assertEquals("x", params.get("extra"));
		User user = (User) trustRequest.getObject(User.class);
		assertEquals("u1", user.getId());
		// A field with no parameter gets "" rather than null.
		assertEquals("", user.getName());
		try {
			trustRequest.getObject(Aged.class);
			fail();
		} catch (TrustIntegrationException e) {
			assertEquals("Type can't be handled.", e.getMessage());
		}
	}

	@Test
	public void sendWritesEveryEntryEscapedAndUnreadableFieldsEmpty() throws Exception {
		User user = new User();
		user.setId("a&b");
		Map codes = new LinkedHashMap();
		codes.put("c1", "<one>");
		codes.put("c2", null);
		// LinkedHashMaps keep entry order, which the single expected string depends on.
		Map data = new LinkedHashMap();
		data.put("codes", codes);
		data.put("users", Arrays.asList(new Object[] { user }));
		data.put("user", user);
		data.put("account", new Account());
		MockHttpServletResponse response = new MockHttpServletResponse();

		new TrustResponse(response).send(data);

		assertEquals("text/xml; charset=UTF-8", response.getContentType());
		// Each list element is wrapped in item, a null map value gives an empty element, and &, <
		// and > are escaped.
		assertEquals("<root><resData><codes><c1>&lt;one&gt;</c1><c2></c2></codes>"
				+ "<users><item><id>a&amp;b</id><name></name></item></users>"
				+ "<user><id>a&amp;b</id><name></name></user>"
				+ "<account><login>kim01</login><secret></secret></account></resData></root>", response.getContentAsString());
	}
}
