package jcf.web.taglib;

import java.io.StringWriter;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import jcf.configuration.ApplicationProperty;
import jcf.model.PaginatedArrayList;
import jcf.util.HttpUtil;
import jcf.web.taglib.util.TagUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.ui.velocity.VelocityEngineUtils;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class PagingTag extends TagSupport {
	private static final int DEFAULT_PAGE_INDEX_SIZE = 10;

	private static final String SEARCH_FORM_TYPE = "SF";
	

	private String name;
	private String property;
	private String action;
	private String scope;
	private int indexSize = -1;
	private String type = "";
	private String template;

	/**
	 * @see javax.servlet.jsp.tagext.Tag#doStartTag()
	 */
	public int doStartTag() throws JspException {
		int pageNum = 1;
		StringBuffer baseUrlBuffer = new StringBuffer(0);

		try {
			if (TagUtils.lookup(pageContext, name, scope) == null) {
				return SKIP_BODY;
			}

			HttpServletRequest request = (HttpServletRequest) pageContext
					.getRequest();

			PaginatedArrayList bean = (PaginatedArrayList) TagUtils.lookup(
					pageContext, name, property, scope);

			if (StringUtils.isNotEmpty(request.getParameter("page"))) {
				pageNum = Integer.parseInt(request.getParameter("page"));
			}
			
			if (StringUtils.isNotEmpty(action)) {
				String actionUrl = TagUtils.getActionMappingURL(action, null,
						this.pageContext, false);
				baseUrlBuffer.append(actionUrl);
			}else{
				baseUrlBuffer.append(request.getContextPath());
				baseUrlBuffer.append(request.getAttribute("CURRENT_ACTION"));
			}
			baseUrlBuffer.append(".action");

			String links = generate(pageNum, bean.getTotalSize(), bean
					.getPageSize(), baseUrlBuffer.toString(), request, type);

			pageContext.getOut().println(links);
		} catch (Exception e) {
			throw new JspException(e);
		}

		return SKIP_BODY;
	}

	/**
	 * 
	 * @param pageNum
	 * @param totalSize
	 * @param pageSize
	 * @param baseUrl
	 *            <action name>.action
	 * @param request
	 * @param type
	 * @return
	 */
	public String generate(int pageNum, int totalSize, int pageSize,
			String baseUrl, HttpServletRequest request, String type) {
		if (pageNum > 0 && pageSize > 0 && getIndexSize() > 0) {

			// A local, so the configured size is used and the tag's own setting is kept.
			int indexSize = getIndexSize();
			if (indexSize < 1) {
				indexSize = DEFAULT_PAGE_INDEX_SIZE;
			}

			StringBuffer sb = new StringBuffer();
			sb.append(baseUrl);
			sb.append("?");
			sb.append(HttpUtil.createParameter(request, new String[] {
					"page", }));

			int totalPage = totalSize / pageSize;
			// 게시물이 심어져 있지 않거나 나머지 페이지가 있을때 0보다 크면
			if (totalSize % pageSize > 0) {
				++totalPage;
			}
			if (totalPage <= 0) {
				totalPage = 1;
			}
			int currentPageCount = pageNum / indexSize;
			// 남은 페이지가 있으면
			if (pageNum % indexSize > 0) {
				++currentPageCount;
			}

			int lastPageCount = totalPage / indexSize;
			// 나머지 값이 있으면 마지막 페이지가 존재한다는 의미이므로
			if (totalPage % indexSize > 0) {
				++lastPageCount;
			}
			// 현재 인덱스 블록의 시작/끝 페이지
			int startPage = (currentPageCount - 1) * indexSize + 1;
			int endPage = (currentPageCount - 1) * indexSize + indexSize;

			if (endPage > totalPage) {
				endPage = totalPage;
			}
			
			HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("startPage", new Integer(startPage));
			data.put("page", new Integer(pageNum));
			data.put("endPage", new Integer(endPage));
			data.put("url", sb.toString());
			data.put("contextPath", request.getContextPath());
			data.put("indexSize", new Integer(this.getIndexSize()));
			data.put("currentPageCount", new Integer(currentPageCount));
			data.put("lastPageCount", new Integer(lastPageCount));
			data.put("totalPage", new Integer(totalPage));
			data.put("totalSize", new Integer(totalSize));
			data.put("type", type);

			StringWriter w = new StringWriter();
			WebApplicationContext wac = WebApplicationContextUtils
					.getRequiredWebApplicationContext(pageContext
							.getServletContext());
			VelocityEngine engine = (VelocityEngine) wac.getBean("velocityEngine");

			VelocityEngineUtils.mergeTemplate(engine, getTemplate(), data, w);

			return w.toString();
		}

		return "";
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the property.
	 */
	public String getProperty() {
		return property;
	}

	/**
	 * @return Returns the scope.
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param property
	 *            The property to set.
	 */
	public void setProperty(String property) {
		this.property = property;
	}

	/**
	 * @param scope
	 *            The scope to set.
	 */
	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * @return the action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * @param action
	 *            the action to set
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type
	 *            the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the indexSize
	 */
	public int getIndexSize() {
		if (this.indexSize == -1) {
				return ApplicationProperty.getInt("page.index.size");
		}
		return indexSize;		
	}

	/**
	 * @param indexSize
	 *            the indexSize to set
	 */
	public void setIndexSize(int indexSize) {
		this.indexSize = indexSize;
	}

	/**
	 * @return the template
	 */
	public String getTemplate() {
		if (template == null) {		    
            return ApplicationProperty.get("page.template.location");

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
