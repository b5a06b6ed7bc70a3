package jcf.web.ux.miplatform;

import jcf.exception.NestedRuntimeException;

/**
 * MiPlatform 연동 작업 중 발생한 예외
 * 
 * 연동 작업 중 발생한 예외를 전달하기 위한 용도로 사용한다.
 *
 */
public class MiPlatformIntegrationException extends NestedRuntimeException {

	/**
	 * 기본 생성자
	 *
	 * @param ex 연동 작업 중 발생한 예외
	 */
	public MiPlatformIntegrationException(final Exception ex) {
		// Lets checked failures such as IOException or reflection errors leave MiRequest
		// unchecked, keeping the original exception as the cause.
		super(ex);
	}
	
	/**
	 * 기본 생성자
	 *
	 * @param msg 예외 메시지
	 */
	public MiPlatformIntegrationException(final String msg) {
		super(msg);
	}
	
    /**
     * 예외 메시지를 갖는 사용자 정의 예외 객체를 생성한다.
     *
     * @param message 예외 메시지
     * @param cause 예외 객체
     */
	public MiPlatformIntegrationException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
