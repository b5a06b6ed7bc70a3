/*
 * Runs the JSP tags against Spring's mock servlet objects and compares the HTML they write. The
 * tests share one GET request for /shop/list.action with context path /shop and a CURRENT_ACTION
 * attribute of /list. Before each test a root web application context holding a Velocity engine
 * that loads templates from the classpath is stored in the servlet context. The output helper
 * flushes the page writer and removes line breaks together with the spaces around them, so
 * template layout does not affect the comparisons.
 */
package jcf.web.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;

import javax.servlet.jsp.PageContext;

import jcf.configuration.ApplicationProperty;
import jcf.model.PaginatedArrayList;

import org.apache.velocity.app.VelocityEngine;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockBodyContent;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

public class TagsTest {

	private MockServletContext servletContext = new MockServletContext();

	private MockHttpServletRequest request = new MockHttpServletRequest(servletContext, "GET", "/shop/list.action");

	private MockHttpServletResponse response = new MockHttpServletResponse();

	private PageContext pageContext = new MockPageContext(servletContext, request, response);

	@Before
	public void velocityEngine() throws Exception {
		Properties properties = new Properties();
		properties.setProperty("resource.loader", "class");
		properties.setProperty("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.getBeanFactory().registerSingleton("velocityEngine", new VelocityEngine(properties));
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		request.setContextPath("/shop");
		request.setAttribute("CURRENT_ACTION", "/list");
	}

	private String output() throws Exception {
		pageContext.getOut().flush();
		return response.getContentAsString().replaceAll("\\s*\n\\s*", "");
	}

	/**
	 * Sets scheme and port on the shared request and makes a fresh response and page context, so
	 * each call's output holds only its own tag.
	 */
	private String baseHref(String scheme, int port) throws Exception {
		request.setScheme(scheme);
		request.setServerPort(port);
		response = new MockHttpServletResponse();
		pageContext = new MockPageContext(servletContext, request, response);
		BaseHRefTag tag = new BaseHRefTag();
		tag.setPageContext(pageContext);
		tag.doStartTag();
		return output();
	}

	@Test
	public void baseHrefLeavesOutOnlyTheSchemesDefaultPort() throws Exception {
		// The port is left out only when it is the scheme's default, 80 for http and 443 for
		// https; http on 443 keeps it.
		assertEquals("<base href=\"http://localhost/shop/\">", baseHref("http", 80));
		assertEquals("<base href=\"https://localhost/shop/\">", baseHref("https", 443));
		assertEquals("<base href=\"http://localhost:443/shop/\">", baseHref("http", 443));
		assertEquals("<base href=\"https://localhost:8443/shop/\">", baseHref("https", 8443));
	}

	/**
	 * Puts a map in request scope whose "orders" entry is an empty PaginatedArrayList; only its
	 * page size of 10 and its total matter to the links. The request's page parameter is the
	 * current page, and q is expected back in each link as q=a+b.
	 */
	private String paging(int page, int totalSize) throws Exception {
		request.setParameter("page", String.valueOf(page));
		request.setParameter("q", "a b");
		pageContext.setAttribute("result", Collections.singletonMap("orders",
				new PaginatedArrayList(new ArrayList(), 10, totalSize)), PageContext.REQUEST_SCOPE);
		PagingTag tag = new PagingTag();
		tag.setPageContext(pageContext);
		tag.setName("result");
		tag.setProperty("orders");
		tag.setScope("request");
		tag.setAction("list");
		tag.doStartTag();
		return output();
	}

	@Test
	public void pagingLinksTheIndexBlockOfTheCurrentPage() throws Exception {
		String url = "<a href=\"/shop/list.action?q=a+b&page=";
		// 250 rows at 10 a page is 25 pages; with an index size of 10, page 12 lies in block 11 to
		// 20, so « leads to 10, 12 is shown in bold, and » leads to 21.
		String links = paging(12, 250);
		assertEquals("<div class=\"paging\">" + url + "10\">&laquo;</a>" + url + "11\">11</a><strong>12</strong>"
				+ url + "13\">13</a>", links.substring(0, links.indexOf(url + "14")));
		assertTrue(links, links.endsWith(url + "20\">20</a>" + url + "21\">&raquo;</a></div>"));
	}

	@Test
	public void indexBlockEndsAtItsLastPageAndAtTheTotal() throws Exception {
		String url = "<a href=\"/shop/list.action?q=a+b&page=";
		// Page 10 is in the first block, so there is no « link and » leads to 11. 243 rows make 25
		// pages, so page 21's block ends at 25 with no » link.
		String firstBlock = paging(10, 250);
		assertTrue(firstBlock, firstBlock.startsWith("<div class=\"paging\">" + url + "1\">1</a>"));
		assertTrue(firstBlock, firstBlock.endsWith("<strong>10</strong>" + url + "11\">&raquo;</a></div>"));

		// A fresh response and page context, so the second call's output is not appended to the
		// first one's.
		response = new MockHttpServletResponse();
		pageContext = new MockPageContext(servletContext, request, response);
		String lastBlock = paging(21, 243);
		assertTrue(lastBlock, lastBlock.startsWith("<div class=\"paging\">" + url + "20\">&laquo;</a><strong>21</strong>"));
		assertTrue(lastBlock, lastBlock.endsWith(url + "25\">25</a></div>"));
	}

	@Test
	public void indexBlockTakesTheConfiguredSize() throws Exception {
		// Reaches ApplicationProperty's private static props by reflection to set an index size of
		// 5. The Properties object is shared with other tests, so the finally restores 10, which
		// valuesComeFromAppProperties expects. With blocks of 5, page 7 lies in 6 to 10, so «
		// leads to 5 and » to 11.
		Field field = ApplicationProperty.class.getDeclaredField("props");
		field.setAccessible(true);
		Properties props = (Properties) field.get(null);
		props.setProperty("page.index.size", "5");
		try {
			String url = "<a href=\"/shop/list.action?q=a+b&page=";
			String links = paging(7, 250);
			assertTrue(links, links.startsWith("<div class=\"paging\">" + url + "5\">&laquo;</a>" + url + "6\">6</a><strong>7</strong>"));
			assertTrue(links, links.endsWith(url + "10\">10</a>" + url + "11\">&raquo;</a></div>"));
		} finally {
			props.setProperty("page.index.size", "10");
		}
	}

	@Test
	public void sortLinksTheBodyReversingTheCurrentOrder() throws Exception {
		// With the list sorted by name ascending, the link for the name key is expected to ask for
		// desc. It keeps page=2 and points at CURRENT_ACTION /list, with the later ampersand
		// written as &amp;.
		request.setParameter("sortKey", "name");
		request.setParameter("sortOrder", "asc");
		request.setParameter("page", "2");
		SortTag tag = new SortTag();
		tag.setPageContext(pageContext);
		tag.setKey("name");
		tag.setBodyContent(new MockBodyContent("Name", response));
		tag.doAfterBody();

		assertEquals("<a href=\"/shop/list?page=2&sortKey=name&amp;sortOrder=desc\">Name</a>", output());
	}

	@Test
	public void attachmentListNamesEachFile() throws Exception {
		// The second name holds markup, which is expected to appear escaped in the list.
		request.setAttribute("files", Arrays.asList(new Object[] { new File("a.txt"), new File("<b>.pdf") }));
		AttachmentListTag tag = new AttachmentListTag();
		tag.setPageContext(pageContext);
		tag.setName("files");
		tag.doStartTag();

		assertEquals("<ul class=\"attachments\"><li>a.txt</li><li>&lt;b&gt;.pdf</li></ul>", output());
	}
}
