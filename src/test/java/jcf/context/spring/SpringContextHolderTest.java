/*
 * Checks that SpringContextHolder returns the beans of the root web application context reached
 * through Struts' ServletActionContext. The test builds a static context with one singleton,
 * stores it under the root context attribute of a mock servlet context, and makes that servlet
 * context the current one before the lookup.
 */
package jcf.context.spring;

import static org.junit.Assert.assertSame;

import java.util.HashMap;

import org.apache.struts2.ServletActionContext;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

import com.opensymphony.xwork2.ActionContext;

public class SpringContextHolderTest {

	@Test
	public void beanComesFromTheWebApplicationContext() {
		MockServletContext servletContext = new MockServletContext();
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.setServletContext(servletContext);
		context.registerSingleton("codeService", StringBuffer.class);
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		// ServletActionContext keeps the servlet context in the current thread's ActionContext, so
		// one has to be set first.
		ActionContext.setContext(new ActionContext(new HashMap()));
		ServletActionContext.setServletContext(servletContext);

		assertSame(context.getBean("codeService"), SpringContextHolder.getBean("codeService"));
	}
}
