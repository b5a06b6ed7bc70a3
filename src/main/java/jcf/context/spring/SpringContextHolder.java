package jcf.context.spring;

import org.apache.struts2.ServletActionContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Getter class to use Spring's ApplicationContext or WebApplicationContext from anywhere.
 * 
 */
public class SpringContextHolder {

	private static WebApplicationContext context;

	/**
	 * Return a service (business or DAO) defined by configuration files.
	 *
	 * @param beanName
	 * @return the bean with the specified beanName
	 */
	public static Object getBean(String beanName) {
		// Looked up lazily and kept, so the first call must run inside a Struts2 request where
		// ServletActionContext has the servlet context.
		if (context == null) {
			context = WebApplicationContextUtils.getRequiredWebApplicationContext(ServletActionContext
					.getServletContext());
		}
		return context.getBean(beanName);
	}
}
