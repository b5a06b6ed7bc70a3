/*
 * Runs requests through the filter and, from the request object that reaches the rest of the
 * chain, checks which ones it wraps. One static filter is initialised with an empty mock config
 * before any test and destroyed after all of them, so every test shares its state. passOn captures
 * what the chain receives. assertSame means the request went on unchanged; an instance of
 * StrutsRequestWrapper means the filter wrapped it.
 */
package jcf.web.ux.gauce;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.struts2.dispatcher.StrutsRequestWrapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class GauceIntegrationFilterDispatcherTest {

	/**
	 * Static so that the class-level init and destroy methods act on the same instance the tests
	 * use.
	 */
	private static GauceIntegrationFilterDispatcher filter = new GauceIntegrationFilterDispatcher();

	@BeforeClass
	public static void init() throws Exception {
		filter.init(new MockFilterConfig());
	}

	@AfterClass
	public static void destroy() {
		filter.destroy();
	}

	/** Returns the request that reached the rest of the chain. */
	private ServletRequest passOn(MockHttpServletRequest request) throws Exception {
		// A one-element array lets the anonymous chain below hand the request back out, since it
		// can only capture final locals.
		final ServletRequest[] passed = new ServletRequest[1];
		// Overriding doFilter ends the chain here, so no servlet runs; if the filter never calls
		// the chain, passOn returns null.
		filter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain() {
			public void doFilter(ServletRequest request, ServletResponse response) {
				passed[0] = request;
			}
		});
		return passed[0];
	}

	/**
	 * With POST the X-UIClient header decides: "MiPlatform" and "G40" alone pass through
	 * unchanged, while "G40 GDTP" and a missing header are expected to be wrapped.
	 */
	@Test
	public void onlyGauceClientsAndUnnamedClientsAreWrapped() throws Exception {
		MockHttpServletRequest other = new MockHttpServletRequest("POST", "/page.jsp");
		other.addHeader("X-UIClient", "MiPlatform");
		assertSame(other, passOn(other));

		MockHttpServletRequest gauceOnlyG40 = new MockHttpServletRequest("POST", "/page.jsp");
		gauceOnlyG40.addHeader("X-UIClient", "G40");
		assertSame(gauceOnlyG40, passOn(gauceOnlyG40));

		MockHttpServletRequest gauce = new MockHttpServletRequest("POST", "/page.jsp");
		gauce.addHeader("X-UIClient", "G40 GDTP");
		assertTrue(passOn(gauce) instanceof StrutsRequestWrapper);

		MockHttpServletRequest unnamed = new MockHttpServletRequest("GET", "/page.jsp");
		assertTrue(passOn(unnamed) instanceof StrutsRequestWrapper);
	}

	/**
	 * For GET the header is expected to be ignored and the client named by the X-UIClient
	 * parameter instead: the header-only MiPlatform request is wrapped, the parameter one is not.
	 */
	@Test
	public void getRequestsNameTheClientByParameter() throws Exception {
		MockHttpServletRequest byHeader = new MockHttpServletRequest("GET", "/page.jsp");
		byHeader.addHeader("X-UIClient", "MiPlatform");
		assertNotSame(byHeader, passOn(byHeader));

		MockHttpServletRequest byParameter = new MockHttpServletRequest("GET", "/page.jsp");
		byParameter.addParameter("X-UIClient", "MiPlatform");
		assertSame(byParameter, passOn(byParameter));
	}
}
