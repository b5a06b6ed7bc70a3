package jcf.batch;

import org.springframework.core.NestedRuntimeException;

/**
 * * <pre>
 * 배치 처리시 발생하는 모든 예외를 관리하는 클래스 </pre>
 *
 */
public class WorkerException extends NestedRuntimeException {

	/**
	 * * <pre>
	 * 예외가 발생한 message를 가르켜 상위 클래스를 호출한다.</pre>
	 *
	 * @param message
	 */
	public WorkerException(String message) {
		// Unchecked, so runners can throw it without declaring it. The workers search cause chains
		// for this type to decide that a run or record must stop.
		super(message);
	}

	/**
	 * * <pre>
	 * 예외가 발생한 message를 가르켜 상위 클래스를 호출한다.</pre>
	 *
	 * @param message
	 * @param throwable
	 */
	public WorkerException(String message, Throwable throwable) {

		super(message, throwable);
	}
}
