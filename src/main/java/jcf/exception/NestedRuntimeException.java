package jcf.exception;

/**
 * Base of the framework's unchecked exceptions, keeping the underlying cause.
 */
public class NestedRuntimeException extends RuntimeException {

	public NestedRuntimeException(String msg) {
		super(msg);
	}

	public NestedRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}

	public NestedRuntimeException(Throwable cause) {
		super(cause);
	}
}
