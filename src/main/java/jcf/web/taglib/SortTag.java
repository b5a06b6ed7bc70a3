/*
 * Wraps a tag body in a sortable-column control rendered by a Velocity template. doAfterBody reads
 * the request's sortKey and sortOrder parameters and builds a link URL from the context path, the
 * CURRENT_ACTION request attribute and HttpUtil.createParameter. It puts these values, with the
 * tag's key, type and rendered body, into a model that generate merges. The template comes from
 * the template attribute or, when that is unset, from the sort.template.location application
 * property.
 */
package jcf.web.taglib;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

import jcf.configuration.ApplicationProperty;
import jcf.util.HttpUtil;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.ui.velocity.VelocityEngineUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SortTag extends BodyTagSupport {

	private String key;
	private String type = "";
	private String template;

	/**
	 * @see javax.servlet.jsp.tagext.IterationTag#doAfterBody()
	 */
	public int doAfterBody() throws JspException {
		BodyContent bc = getBodyContent();

		try {
			HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();

			// Missing parameters become empty strings before HTML escaping, so the template never
			// receives null for sortKey or sortOrder and request text cannot inject markup.
			String sortKey = StringEscapeUtils.escapeHtml(StringUtils.defaultString(request.getParameter("sortKey")));
			String sortOrder = StringEscapeUtils.escapeHtml(StringUtils.defaultString(request.getParameter("sortOrder")));
			
			StringBuffer url = new StringBuffer();
            url.append(request.getContextPath());
            // The attribute must already be set on the request; when it is absent, string
            // appending writes the text "null" into the URL.
            url.append(request.getAttribute("CURRENT_ACTION"));
            url.append("?");
            url.append(HttpUtil.createParameter(request, new String[] {
                    "sortKey", "sortOrder", }));
            
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("sortKey", sortKey);
            data.put("sortOrder", sortOrder);
            data.put("thisKey", key);
            data.put("contextPath", request.getContextPath());
            // The buffered body text is passed to the template as data rather than written
            // directly, so the template decides where the label appears.
            data.put("body", bc.getString());
            data.put("url", url.toString());
            data.put("type", type);
            
            // Output goes to the enclosing writer because body content is only a buffer; returning
            // SKIP_BODY afterwards stops a second pass over the body.
            bc.getEnclosingWriter().println(generate(data));
		} catch (Exception e) {
			// Only the message is kept, so the cause's stack trace is not carried into the
			// JspException.
			throw new JspException(e.getMessage());
		}

		return SKIP_BODY;
	}

	/**
	 * Renders the sort template with the given model.
	 */
	public String generate(Map model) {
		// The engine is looked up from the Spring web application context on every call, and that
		// lookup throws when no context is registered.
		StringWriter w = new StringWriter();
		WebApplicationContext wac = 
			WebApplicationContextUtils.getRequiredWebApplicationContext(pageContext.getServletContext());
		VelocityEngine engine = (VelocityEngine) wac.getBean("velocityEngine");

		VelocityEngineUtils.mergeTemplate(engine, getTemplate(), model, w);
		
		return w.toString();
	}
	
	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
	
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * @return the template
	 */
	public String getTemplate() {
		if (template == null) {			  
            return ApplicationProperty.get("sort.template.location");

		}
		return template;
	}

	/**
	 * @param template the template to set
	 */
	public void setTemplate(String template) {
		this.template = template;
	}
}
