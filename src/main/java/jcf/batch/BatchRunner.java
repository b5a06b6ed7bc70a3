/*
 * Record-by-record job: the batch worker calls setup, loops
 * hasNextRecord/nextRecord/proccessRecord, then teardown.
 */
package jcf.batch;

public interface BatchRunner {

	public void setup();

	public void teardown();

	public int getTotalRecordCount();

	public void proccessRecord(Object data, WorkerStatus status) throws Exception;

	public Object nextRecord();

	public boolean hasNextRecord();
}
