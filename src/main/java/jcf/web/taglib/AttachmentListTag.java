/*
 * Renders a list of attachments into the page through a Velocity template read from the classpath.
 * doStartTag looks up the bean named by name in scope, then its property, and casts that value to
 * a List. It places the list, the request context path and a StringUtil instance in a
 * VelocityContext. It then merges the template using the velocityEngine bean from the Spring web
 * application context and prints the result. The tag body is always skipped.
 */
package jcf.web.taglib;

import java.io.StringWriter;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import jcf.util.StringUtil;
import jcf.web.taglib.util.TagUtils;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class AttachmentListTag extends TagSupport {

	private static final String TEMPLATE_CLASSPATH = "com/example/jcf/web/taglib/templates/attachment_list.vm";
	
	private String name = null;
	private String property = null;
	private String scope = null;
	
	public int doStartTag() throws JspException {
		String templateClasspath = getVelocityClasspathResource(TEMPLATE_CLASSPATH);
		Object fileList;

		try {
			// If the bean itself is absent, nothing is written and no property lookup is
			// attempted.
			if(TagUtils.lookup(pageContext, name, scope) == null)
				return SKIP_BODY;
		
			fileList = TagUtils.lookup(pageContext, name, property, scope);
			if(fileList == null)
				return SKIP_BODY;

			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
			// A value that is not a List throws ClassCastException here, which surfaces as a
			// JspException from the catch below.
			List files = (List)fileList;
			
			VelocityContext context = getVelocityContext();
			context.put("contextPath", request.getContextPath());
			context.put("files", files);
			context.put("util", new StringUtil());
			
			StringWriter w = new StringWriter();
	        
			// This throws if no Spring web application context is registered for the servlet
			// context.
			WebApplicationContext wac = WebApplicationContextUtils.getRequiredWebApplicationContext(pageContext.getServletContext());
	        VelocityEngine engine = (VelocityEngine) wac.getBean("velocityEngine");
	        engine.mergeTemplate(templateClasspath, context, w);
	        
	        pageContext.getOut().print(w);
	        
	        return SKIP_BODY;
		} catch (Exception e) {
			throw new JspException(e);
		}
	}

	public String getName() {
		return name;
	}

	public String getProperty() {
		return property;
	}

	public String getScope() {
		return scope;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * Each call registers a classpath resource loader on the static Velocity runtime, sets the
	 * foreach counter to start at 0, calls Velocity.init, and returns an empty context.
	 */
	private static VelocityContext getVelocityContext() throws Exception {
		Velocity.addProperty("resource.loader", "classpath");
		Velocity
				.addProperty(
						"classpath.resource.loader.class",
						"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
		Velocity.setProperty("directive.foreach.counter.initial.value",
				new Integer(0));
		Velocity.init();

		return new VelocityContext();
	}
	
	/**
	 * Strips a leading slash so the path can be used as a classpath resource.
	 */
	protected static String getVelocityClasspathResource(String template) {
		// An empty path is returned unchanged; otherwise one leading slash is dropped, e.g.
		// "/a/b.vm" becomes "a/b.vm".
		if (template.length() < 1) {
			return template;
		}

		if (template.startsWith("/")) {
			return template.substring(1);
		} else {
			return template;
		}
	}
}
