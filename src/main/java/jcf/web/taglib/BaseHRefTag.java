/*
 * Writes an HTML base element whose href is the application root built from the current request's
 * scheme, host, port and context path, then lets the tag body render.
 */
package jcf.web.taglib;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class BaseHRefTag extends TagSupport {

	/* (non-Javadoc)
	 * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
	 */
	public int doStartTag() throws JspException {
		JspWriter out = pageContext.getOut();
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		
		StringBuffer buffer = new StringBuffer("<base href=\"");
		buffer.append(request.getScheme());
		buffer.append("://");
		buffer.append(request.getServerName());
		
		if(!("http".equals(request.getScheme()) && 80 == request.getServerPort()) &&
		   !("https".equals(request.getScheme()) && 443 == request.getServerPort())) {
			buffer.append(":");
			buffer.append(request.getServerPort());
		}
		
		buffer.append(request.getContextPath());
		buffer.append("/");
		buffer.append("\"");
		buffer.append(">");
		
		try {
			out.write(buffer.toString());	
		}
		catch (IOException e) {
			throw new JspException(e.toString());
		}
		
		return EVAL_BODY_INCLUDE;
	}

}
