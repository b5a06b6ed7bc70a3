/*
 * Whole job in one call on the worker thread; throwing aborts it.
 */
package jcf.batch;

public interface Runner {
	public void runInThread(WorkerStatus status) throws Exception;
}
