package jcf.web.ux.gauce;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.dispatcher.Dispatcher;
import org.apache.struts2.dispatcher.FilterDispatcher;

/**
 * <p>
 * Gauce 프레임워크와의 연동을 위한 필터 디스패쳐 구현 클래스.
 * </p>
 *
 */
public class GauceIntegrationFilterDispatcher extends FilterDispatcher {

	private static final Log LOG = LogFactory.getLog(FilterDispatcher.class);
	
	/**
	 * 다음을 수행한다.
	 *
	 * 1) Dispatcher 초기화
	 *
	 * 2) 'X-UIClient' 값이 없거나 'G40'과 'GDTP'를 모두 포함하는 경우, 전달받은 HttpServletRequest 객체를 Dispatcher를 통해 재포장.
	 *
	 *
	 * @param req HttpServletRequest
	 * @param res HttpServletResponse
	 * @return 이후 처리에 적용되어야 할 Request 객체
	 * @throws ServletException Struts2 프레임워크 오류
	 */
	protected HttpServletRequest prepareDispatcherAndWrapRequest( HttpServletRequest req,
					   HttpServletResponse res ) throws ServletException {

		// The first request registers this filter's dispatcher and prepares it; every later
		// request replaces the field with the registered instance instead.
		Dispatcher instance = Dispatcher.getInstance();
		
		// 등록된 Dispatcher가 없으면 현재 dispatcher를 등록하고 준비시킨다.
		if (instance == null) {
			Dispatcher.setInstance(dispatcher);
			dispatcher.prepare(req, res);
			
		} else {
			// 이미 등록되어 있는 경우는 instance로 dispatcher를 초기화.
			dispatcher = instance;
		}

		// NOTE: GET 요청은 파라미터에서, 그 외의 요청은 헤더에서 'X-UIClient' 값을 읽는다.
		String uiClient = null;
		if (req.getMethod().equalsIgnoreCase("GET")) {
			uiClient = req.getParameter("X-UIClient");
		} else {
			uiClient = req.getHeader("X-UIClient");
		}

		// NOTE: UIClient 값이 있으면서 G40, GDTP 중 하나라도 포함하지 않으면 재포장하지 않고 그대로 리턴한다.
		if (uiClient != null
			&& (uiClient.indexOf("G40") == -1
			|| uiClient.indexOf("GDTP") == -1)) {

			// For example, "G40" alone returns here unwrapped, while "G40 GDTP" or no value at all
			// goes on to be wrapped.
			return req;
		}

		// NOTE: 해당 요청을 처리할 수 있도록 재포장한다.
		try {
			req = dispatcher.wrapRequest(req, getServletContext());

		} catch (IOException e) {
			String errorMessage = "Could not wrap servlet request with MultipartRequestWrapper!";
			LOG.error(errorMessage, e);
			// The IOException is rethrown as ServletException, the only checked exception this
			// method declares.
			throw new ServletException(errorMessage, e);
		}

		return req;
	}
}
