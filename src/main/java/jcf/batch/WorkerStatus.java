/*
 * Shared view of one worker's run, handed to runners so they can report counts and messages and
 * check for abort. Status moves from INIT to RUNNING when run() starts the thread, then to
 * COMPLETED or ABORTED.
 */
package jcf.batch;

public interface WorkerStatus {
	public static final int	INIT =0; 
	public static final int	READY =1;
	public static final int	RUNNING =2;
	public static final int ABORTED = 5; 
	public static final int COMPLETED = 6;

	/**
	 * @return true if the current thread is interrupted
	 */
	public boolean isAborting();
	
	public int getStatus();
	
	public long getBeginTime();
	
	public long getElapsedTime();
	
	public long getEndTime();
	
	/**
	 * In the implementation, getEndProgress and setEndProgress read and write the same total as
	 * the record-count methods.
	 */
	public int getEndProgress();
	
	public void setEndProgress(int total);
	
	public int getProgress();
	
	public void incrementProgress();

	public float getProgressRatio();

	/**
	 * @param totalRecordCount
	 */
	public void setTotalRecordCount(int totalRecordCount);

	/**
	 * @return
	 */
	public int getTotalRecordCount();

	public void increaseCurrentRecordCount();

	/**
	 * @param bulkSize
	 */
	public void increaseCurrentRecordCount(int bulkSize);

	/**
	 * @return
	 */
	public int getCurrentRecordCount();

	public void increaseErrorRecordCount();

	/**
	 * @param errorCount
	 */
	public void increaseErrorRecordCount(int errorCount);
	
	/**
	 * @return
	 */
	public int getErrorRecordCount();

	public WorkerMessage[] getMessages();
}
