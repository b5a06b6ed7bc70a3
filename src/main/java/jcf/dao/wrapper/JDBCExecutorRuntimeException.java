/*
 * Unchecked DataAccessException carrying a message and optional cause for failures of the
 * query-by-id executor.
 */
package jcf.dao.wrapper;

import org.springframework.dao.DataAccessException;

public class JDBCExecutorRuntimeException extends DataAccessException {

	public JDBCExecutorRuntimeException(String msg) {
		super(msg);
	}

	public JDBCExecutorRuntimeException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
}
