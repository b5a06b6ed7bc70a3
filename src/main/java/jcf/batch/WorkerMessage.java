package jcf.batch;

/**
 * A message a worker kept during its run, with the index of the record it concerns.
 */
public class WorkerMessage {

	private int record;

	private String messageString;

	private Throwable throwable;

	public int getRecord() {
		return record;
	}

	public void setRecord(int record) {
		this.record = record;
	}

	public String getMessageString() {
		return messageString;
	}

	public void setMessageString(String messageString) {
		this.messageString = messageString;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public void setThrowable(Throwable throwable) {
		this.throwable = throwable;
	}
}
