/*
 * Checks that GauceRequest turns the datasets in a Gauce text body into value objects, filling
 * fields by column name. extractObject is expected to return the first row and extractObjectList
 * all of them, in body order. Each row's job type (2, 3, 4) sets rowStatus to INSERT, UPDATE or
 * DELETE. The failure cases check which part of the error text names the problem: a missing
 * dataset, a field with no column, an unsupported field type or a row left unchanged.
 */
package jcf.web.ux.gauce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

import com.gauce.http.HttpGauceRequest;

public class GauceRequestTest {

	/**
	 * Setters only; the tests read the private fields directly, which works because this is a
	 * nested class of the test. rowStatus has no matching column and comes from the row's job
	 * type.
	 */
	public static class User implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private int age;
		private Double score;
		private Long visits;
		private String rowStatus;

		public void setId(String id) {
			this.id = id;
		}

		public void setAge(int age) {
			this.age = age;
		}

		public void setScore(Double score) {
			this.score = score;
		}

		public void setVisits(Long visits) {
			this.visits = visits;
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

	public static class Named {
		private String nickname;

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}

	/**
	 * Wrapping the mock in HttpGauceRequest makes the body parse as Gauce text; with no encoding
	 * set on the mock, the stub reads it as UTF-8.
	 */
	private static GauceRequest request(String body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/save.action");
		request.setContent(body.getBytes("UTF-8"));
		return new GauceRequest(new HttpGauceRequest(request));
	}

	/**
	 * Columns are id, age, score, visits and on. The rows are job 2 (u1, all values), job 3 (u2,
	 * only id) and job 4 (u3, on empty). The trailing empty line ends the dataset.
	 */
	private static final String USERS = "DATASET\tusers\nid\tage\tscore\tvisits\ton\n"
			+ "2\tu1\t30\t1.5\t7\ttrue\n3\tu2\t\t\t\t\n4\tu3\t40\t2\t9\t\n\n";

	@Test
	public void rowsFillObjectsWithTheirRowStatus() throws Exception {
		User first = (User) request(USERS).extractObject(User.class, "users");
		assertEquals("u1", first.id);
		assertEquals(30, first.age);
		assertEquals(new Double(1.5), first.score);
		assertEquals(new Long(7), first.visits);
		assertEquals("INSERT", first.rowStatus);

		List users = request(USERS).extractObjectList(User.class, "users");
		assertEquals(3, users.size());
		User blank = (User) users.get(1);
		// An empty cell leaves an int field at 0 and sets a Double or Long field to null.
		assertEquals(0, blank.age);
		assertNull(blank.score);
		assertNull(blank.visits);
		assertEquals("UPDATE", blank.rowStatus);
		assertEquals("DELETE", ((User) users.get(2)).rowStatus);
	}

	@Test
	public void missingDatasetColumnUnsupportedTypeAndUnchangedRowFail() throws Exception {
		// In order: no dataset "none" exists; Named's nickname has no column; Flag's boolean field
		// type is refused; dataset "unchanged" has a row with job type 1.
		assertFails(User.class, "none", "Given dataSetName couldn't be found");
		assertFails(Named.class, "users", "doesn't have a column 'nickname'");
		assertFails(Flag.class, "users", "field Type : boolean");
		assertFails(User.class, "unchanged", "Job Type");
	}

	private void assertFails(Class target, String dataSet, String message) throws Exception {
		try {
			// Appends a second dataset whose single row has job type 1, which matches none of 2, 3
			// or 4.
			request(USERS + "DATASET\tunchanged\nid\tage\tscore\tvisits\n1\tu9\t1\t1\t1\n\n").extractObjectList(target, dataSet);
			fail();
		} catch (GauceIntegrationException e) {
			// The expected words may sit in the exception or in its cause, so both messages are
			// joined before the search.
			String text = e.getMessage() + (e.getCause() == null ? "" : e.getCause().getMessage());
			assertTrue(text, text.indexOf(message) >= 0);
		}
	}
}
