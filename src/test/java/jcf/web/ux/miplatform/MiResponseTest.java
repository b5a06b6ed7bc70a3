/*
 * Checks the XML that MiResponse writes. send writes params first and then datasets: a list gives
 * one record per element, and a map or bean gives one record. Each field gets a colinfo entry with
 * a type and size 255. error and the success methods write only ErrorMsg and ErrorCode params.
 * Before each test a new ActionContext is bound and the response is registered with
 * ServletActionContext. body() removes line breaks so the assertions can match the XML as one
 * string.
 */
package jcf.web.ux.miplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.struts2.ServletActionContext;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

import com.opensymphony.xwork2.ActionContext;

public class MiResponseTest {

	public static class Menu implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private String menuId;
		private int priority;

		public Menu(String menuId, int priority) {
			this.menuId = menuId;
			this.priority = priority;
		}

		public String getMenuId() {
			return menuId;
		}

		public int getPriority() {
			return priority;
		}
	}

	/**
	 * Replaced in resultMethodsWriteTheirParams and re-registered only with ServletActionContext.
	 * The later asserts read that new object, so they expect the result methods to write to the
	 * context's response rather than the one given to the constructor.
	 */
	private MockHttpServletResponse response = new MockHttpServletResponse();

	private MiResponse miResponse = new MiResponse(response);

	@Before
	public void enterAction() {
		// A fresh context map per test keeps the response and attributes of one test out of the
		// next.
		ActionContext.setContext(new ActionContext(new HashMap()));
		ServletActionContext.setResponse(response);
	}

	private String body() throws Exception {
		return response.getContentAsString().replaceAll("\n", "");
	}

	@Test
	public void sendWritesVariablesAndDatasets() throws Exception {
		HashMap variables = new HashMap();
		variables.put("HOME", "a<b");
		// "a<b" is expected back as a&lt;b, so param values are escaped.
		miResponse.send(Arrays.asList(new Object[] { new Menu("DAP", 1), new Menu("HR", 2) }), "DS_MENU", variables);

		// send declares euc-kr, while success declares UTF-8.
		assertEquals("text/xml; charset=euc-kr", response.getContentType());
		String xml = body();
		assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"euc-kr\" ?><root>"
				+ "<params><param id='HOME' type='STRING'>a&lt;b</param></params><dataset id=\"DS_MENU\">"));
		// A String field maps to STRING and an int field to INT, both with size 255.
		assertTrue(xml, xml.indexOf("<colinfo id=\"menuId\" size=\"255\" type=\"STRING\" />") > 0);
		assertTrue(xml, xml.indexOf("<colinfo id=\"priority\" size=\"255\" type=\"INT\" />") > 0);
		assertTrue(xml, xml.indexOf("<menuId>DAP</menuId>") > 0);
		assertTrue(xml, xml.indexOf("<menuId>HR</menuId>") > 0);
		assertTrue(xml, xml.indexOf("<priority>2</priority>") > 0);
		assertTrue(xml, xml.endsWith("</record></dataset></root>"));
	}

	@Test
	public void mapAndBeanAreOneRecordEach() throws Exception {
		HashMap datasets = new HashMap();
		// A TreeMap with one Integer value, expected as one INT colinfo and one record.
		Map map = new TreeMap();
		map.put("CODE", new Integer(7));
		datasets.put("DS_MAP", map);
		datasets.put("DS_BEAN", new Menu("DAP", 1));
		// A plain String value is expected to give no dataset at all.
		datasets.put("DS_SKIPPED", "text");
		miResponse.send(datasets);

		String xml = body();
		assertTrue(xml, xml.indexOf("<dataset id=\"DS_MAP\"><colinfo id=\"CODE\" size=\"255\" type=\"INT\" />"
				+ "<record><CODE>7</CODE></record></dataset>") > 0);
		assertTrue(xml, xml.indexOf("<dataset id=\"DS_BEAN\">") > 0);
		assertTrue(xml, xml.indexOf("DS_SKIPPED") < 0);
	}

	@Test
	public void resultMethodsWriteTheirParams() throws Exception {
		miResponse.error("E01", "failed & stopped");
		// ErrorMsg is written before ErrorCode, both as STRING params, and & is escaped as &amp;.
		assertEquals("<?xml version=\"1.0\" encoding=\"euc-kr\" ?><root><params>"
				+ "<param id='ErrorMsg' type='STRING'>failed &amp; stopped</param>"
				+ "<param id='ErrorCode' type='STRING'>E01</param></params></root>", body());

		// A fresh response per call, because the previous one already holds the earlier output.
		response = new MockHttpServletResponse();
		ServletActionContext.setResponse(response);
		miResponse.success();
		assertEquals("text/xml; charset=UTF-8", response.getContentType());
		// success writes the text SUCCESS with code 0, typed INTEGER.
		assertTrue(body().indexOf("<param id='ErrorMsg' type='STRING'>SUCCESS</param><param id='ErrorCode' type='INTEGER'>0</param>") > 0);

		response = new MockHttpServletResponse();
		ServletActionContext.setResponse(response);
		miResponse.successWithMsg("saved");
		assertTrue(body().indexOf("<param id='ErrorMsg' type='STRING'>saved</param><param id='ErrorCode' type='INTEGER'>0</param>") > 0);

		response = new MockHttpServletResponse();
		ServletActionContext.setResponse(response);
		// The code passed as the string "3" is written as an INTEGER param.
		miResponse.successWithCodeMessage("3", "rows");
		assertTrue(body().indexOf("<param id='ErrorMsg' type='STRING'>rows</param><param id='ErrorCode' type='INTEGER'>3</param>") > 0);
	}
}
