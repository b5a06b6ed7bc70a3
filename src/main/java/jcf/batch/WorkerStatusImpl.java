/*
 * Holds one worker's run state, written by the worker thread and read by any thread that polls it.
 * The worker sets begin time, status and end time. Runners and the batch loop bump the record
 * counters, and each bump also stamps lapTime and lastBulk for getProgressRatio's estimate. Only
 * status is volatile.
 */
package jcf.batch;

import java.util.ArrayList;
import java.util.List;

public class WorkerStatusImpl implements WorkerStatus {
	/**
	 * volatile because managers and pollers read it from other threads while the worker thread
	 * writes it.
	 */
	private volatile int status = INIT;
	private long beginTime = 0l;
	private long endTime = 0l;
	private long lapTime = 0l;
	/**
	 * Starts at 1, so the progress ratio divides by a nonzero total until setTotalRecordCount
	 * replaces it; a total of 0 makes getProgressRatio return 0.
	 */
	private int totalRecordCount = 1;
	private int currentRecordCount = 0;
	private int errorRecordCount = 0;
	/**
	 * Size of the last counter increase; caps how far the progress estimate may run ahead of the
	 * counted records.
	 */
	private float lastBulk=1;

	private List messages = new ArrayList();

	/**
	 * @see jcf.batch.WorkerStatus#getElapsedTime()
	 */
	public long getElapsedTime() {
		long end = endTime;
		if (status == RUNNING) {
			end = System.currentTimeMillis();
		}
		return end - beginTime;
	}

	/*
	 * (non-Javadoc)
	 * @see jcf.batch.WorkerStatus#isAborting()
	 */
	public boolean isAborting() {
		return Thread.currentThread().isInterrupted();
	}

	/**
	 * @return Returns the beginTime.
	 */
	public long getBeginTime() {
		return beginTime;
	}

	/**
	 * @param beginTime
	 *            The beginTime to set.
	 */
	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
		this.lapTime = beginTime;
	}
	
	public int getEndProgress() {
		return totalRecordCount;
	}	

	public void setEndProgress(int total){
		totalRecordCount = total;
	}
	
	/**
	 * @return Returns the endTime.
	 */
	public long getEndTime() {
		return endTime;
	}

	/**
	 * @param endTime
	 *            The endTime to set.
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public int getProgress() {
		return currentRecordCount;
	}
	/**
	 * @return Returns the status.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status
	 *            The status to set.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	public void incrementProgress() {
		increaseCurrentRecordCount();
	}
	
	public float getProgressRatio() {
	    
		if(totalRecordCount == 0 || beginTime == 0|| currentRecordCount == 0){ 	        
		    return 0f;
		}
		long now = getElapsedTime() + beginTime;
		float progressRatio = 1f * currentRecordCount / totalRecordCount;
		// Records expected since the last count, as a share of the total: the time since lapTime
		// divided by the average time per counted record. E.g. begin 1000, 10 of 100 records
		// counted by lapTime 3000, now 3100: 100*10/(2000*100) = 0.005, below the 1/100 cap,
		// giving 100*(0.10+0.005) = 10.5; at now 3500, 0.025 is capped to 0.01, giving 11.0.
		float expectedRatio = 1f * (now - lapTime) * currentRecordCount / ((lapTime - beginTime) * totalRecordCount);
		float noticePoint = lastBulk/totalRecordCount;
		if (expectedRatio>noticePoint){
		    progressRatio = progressRatio + noticePoint;
		} else {
		    progressRatio = progressRatio + expectedRatio;
		}
		if (progressRatio > 1f) {
		    progressRatio = 1f; 
		}
		
		return 100f * progressRatio;
	}

	/**
	 * @see jcf.batch.WorkerStatus#setTotalRecordCount(int)
	 */
	public void setTotalRecordCount(int totalRecordCount) {
		this.totalRecordCount = totalRecordCount;
	}

	/**
	 * @see jcf.batch.WorkerStatus#getTotalRecordCount()
	 */
	public int getTotalRecordCount() {
		return totalRecordCount;
	}

	/*
	 * (non-Javadoc)
	 * @see jcf.batch.WorkerStatus#increaseCurrentRecordCount()
	 */
	public void increaseCurrentRecordCount() {
		lastBulk = 1;
		currentRecordCount++;
		lapTime = System.currentTimeMillis();
	}
	/**
	 * @see jcf.batch.WorkerStatus#getCurrentRecordCount()
	 */
	public int getCurrentRecordCount() {
		return currentRecordCount;
	}

	/**
	 * @see jcf.batch.WorkerStatus#increaseErrorRecordCount()
	 */
	public void increaseErrorRecordCount() {
		errorRecordCount++;
	}

	/**
	 * @see jcf.batch.WorkerStatus#getErrorRecordCount()
	 */
	public int getErrorRecordCount() {
		return errorRecordCount;
	}
	
	/*
	 * (non-Javadoc)
	 * @see jcf.batch.WorkerStatus#increaseCurrentRecordCount(int)
	 */
	public void increaseCurrentRecordCount(int bulkSize) {
		lastBulk = bulkSize;
		currentRecordCount += bulkSize;
		lapTime = System.currentTimeMillis();		
	}

	/*
	 * (non-Javadoc)
	 * @see jcf.batch.WorkerStatus#increaseErrorRecordCount(int)
	 */
	public void increaseErrorRecordCount(int errorCount) {
		errorRecordCount += errorCount;
	}

	public void addMessage(int record, String messageString, Throwable throwable) {
		// A null messageString drops the message entirely, even with a throwable.
		if (messageString == null) {
			return;
		}
		WorkerMessage message = new WorkerMessage();
		message.setMessageString(messageString);
		message.setRecord(record);
		message.setThrowable(throwable);
		messages.add(message);
	}

	public void addMessage(String messageString, Throwable throwable) {
		// Uses the count before the failing record is counted; the batch loop calls this before
		// increaseCurrentRecordCount, so a failing third record is logged as record 2.
		addMessage(getCurrentRecordCount(), messageString, throwable);
	}

	public void addMessage(String messageString) {
		addMessage(messageString, null);
	}

	public void addMessage(int record, String messageString) {
		addMessage(record, messageString, null);
	}

	public WorkerMessage[] getMessages() {
		// Returns null, not an empty array, when no message was added.
		if (messages.size() == 0) {
			return null;
		}
		return (WorkerMessage[]) messages.toArray(new WorkerMessage[messages
				.size()]);
	}
}
