package jcf.web.taglib.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Bean lookups and URLs for the JSP tags.
 */
public class TagUtils {

	private static final String[] SCOPE_NAMES = { "page", "request", "session", "application" };

	private static final int[] SCOPES = { PageContext.PAGE_SCOPE, PageContext.REQUEST_SCOPE,
			PageContext.SESSION_SCOPE, PageContext.APPLICATION_SCOPE };

	/**
	 * Finds the attribute in the named scope, or in every scope from page to application when
	 * scope is null.
	 */
	public static Object lookup(PageContext pageContext, String name, String scope) throws JspException {
		if (scope == null) {
			return pageContext.findAttribute(name);
		}
		for (int i = 0; i < SCOPE_NAMES.length; i++) {
			if (SCOPE_NAMES[i].equalsIgnoreCase(scope)) {
				return pageContext.getAttribute(name, SCOPES[i]);
			}
		}
		throw new JspException("Invalid scope name: " + scope);
	}

	/**
	 * Reads the property of the bean found, or returns the bean itself when property is null.
	 */
	public static Object lookup(PageContext pageContext, String name, String property, String scope)
			throws JspException {
		Object bean = lookup(pageContext, name, scope);
		if (bean == null || property == null) {
			return bean;
		}
		try {
			return PropertyUtils.getProperty(bean, property);
		} catch (Exception e) {
			throw new JspException("Cannot read property " + property + " of bean " + name, e);
		}
	}

	/**
	 * Returns the context path, then the module prefix unless the action is context relative, then
	 * the action path.
	 */
	public static String getActionMappingURL(String action, String module, PageContext pageContext,
			boolean contextRelative) {
		StringBuffer url = new StringBuffer(((HttpServletRequest) pageContext.getRequest()).getContextPath());
		if (module != null && !contextRelative) {
			url.append(module);
		}
		if (!action.startsWith("/")) {
			url.append('/');
		}
		return url.append(action).toString();
	}
}
