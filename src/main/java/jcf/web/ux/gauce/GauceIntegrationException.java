package jcf.web.ux.gauce;

import jcf.exception.NestedRuntimeException;

/**
 * Gauce 프레임워크와의 연동시에 발생하는 일체의 오류를 의미하는 예외 클래스
 *
 */
public class GauceIntegrationException extends NestedRuntimeException {

	/**
	 * 생성자
	 *
	 * @param msg 예외 메시지
	 */
	public GauceIntegrationException(String msg) {
		super(msg);
	}

	/**
	 * 생성자
	 *
	 * @param msg 예외 메시지
	 * @param cause 예외 원인
	 */
	public GauceIntegrationException(String msg, Throwable cause) {
		// Keeps the original failure as the cause, so callers can still reach the Gauce or
		// reflection exception underneath.
		super(msg, cause);
	}

	/**
	 * 생성자
	 *
	 * @param cause 예외 원인
	 */
	public GauceIntegrationException(Exception cause) {
		super(cause);
	}

}
