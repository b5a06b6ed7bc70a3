package jcf.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers for building links from the current request.
 */
public class HttpUtil {

	/**
	 * Returns the request's parameters as URL query text, each pair followed by "&amp;" so that a
	 * further pair can be appended, leaving out the excluded names. For example a=1&amp;b=2
	 * without b gives "a=1&amp;".
	 */
	public static String createParameter(HttpServletRequest request, String[] excluded) {
		List excludedNames = Arrays.asList(excluded);
		StringBuffer query = new StringBuffer();
		try {
			for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) {
				String name = (String) names.nextElement();
				if (excludedNames.contains(name)) {
					continue;
				}
				String[] values = request.getParameterValues(name);
				for (int i = 0; i < values.length; i++) {
					query.append(URLEncoder.encode(name, "UTF-8")).append('=')
							.append(URLEncoder.encode(values[i], "UTF-8")).append('&');
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e.getMessage());
		}
		return query.toString();
	}
}
