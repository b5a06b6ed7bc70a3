package jcf.util;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * String helpers for Velocity templates, where AttachmentListTag puts one as "util".
 */
public class StringUtil {

	public String escapeHtml(String text) {
		return StringEscapeUtils.escapeHtml(text);
	}
}
