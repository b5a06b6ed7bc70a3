package jcf.batch;

import java.util.Stack;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 *
 * Abstract class for Worker Implementation (Template Method pattern)
 *
 */

public abstract class AbstractWorker implements Worker {
	private static final Logger logger = Logger.getLogger(AbstractWorker.class);
	/**
	 * How long abort() waits, in milliseconds, for the worker thread after interrupting it.
	 */
	private static final long MAX_WAIT_TO_DIE = 1000L;

	private Thread thread;

	private WorkerStatusImpl workerStatus = new WorkerStatusImpl();

	private String name;

	private Runner runner;

	private WorkerManager workerManager;

	public AbstractWorker(WorkerManager workerManager, String name, Runner runner) {
		this.workerManager = workerManager;
		this.runner = runner;
		this.name = name;
	}

	/**
	 * @see jcf.batch.Worker#getStatus()
	 */
	public WorkerStatus getStatus() {
		return workerStatus;
	}

	/*
	 * (non-Javadoc)
	 * @see jcf.batch.Worker#run()
	 */
	public final void run() {
		synchronized (workerStatus) {
			if (logger.isDebugEnabled()) {
			    logger.debug("run() - WorkerStatus : " + workerStatus.getStatus());
			}
			// Only a worker in INIT starts a thread; a finished or aborted worker is not rerun.
			if (workerStatus.getStatus() == WorkerStatus.INIT) {
				// Set under the lock, so a second run() before the thread starts finds it RUNNING.
				workerStatus.setStatus(WorkerStatus.RUNNING);
				thread = new Thread(new WorkerRunnable(workerStatus, NDC.cloneStack()),name);
				thread.start();
			} else {
				if (logger.isInfoEnabled()){
				    logger.info("run() - worker(" + name + ") is already running.");
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see jcf.batch.Worker#abort()
	 */
	public final void abort() {

	    if (logger.isDebugEnabled()) {
	        logger.debug("abort() - start");
	    }

		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			try {
				thread.join(MAX_WAIT_TO_DIE);
			} catch (InterruptedException e) {
			}
		}
		if (thread != null && thread.isAlive()) {
			thread.setPriority(Thread.MIN_PRIORITY);
		}

		if (logger.isDebugEnabled()) {
		    logger.debug("abort() - end");
		}
	}

	protected abstract void beginSession();

	protected abstract void commitSession();

	protected abstract void rollbackSession();

	/**
	 * Runs the runner in a separate thread.
	 */
	protected class WorkerRunnable implements Runnable {
		private final Logger logger = Logger.getLogger(WorkerRunnable.class);

		private WorkerStatusImpl workerStatus;

		private Stack stack;

		/**
		 * @param workerStatus
		 * @param stack the caller's NDC stack, inherited by the worker thread when it starts
		 */
		public WorkerRunnable(WorkerStatusImpl workerStatus, Stack stack) {
			this.workerStatus = workerStatus;
			this.stack = stack;
		}

		/*
		 * (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		public void run() {

			//*******************************************************************************************
			//** Template method pattern
			//***
			//***   1. Work Status initialize & setting
			//***   2. ABSTRACT method ( database session, implemented by subclasses)
			//***   3. Runner.runInThread() run service impl
			//*******************************************************************************************

			NDC.inherit(stack);
			NDC.push("WT");
			if (logger.isDebugEnabled()){
			    logger.debug("run() - start");
			}

			workerStatus.setBeginTime(System.currentTimeMillis());

			try {
				try {
					// A failing begin is handled like any other failure below.
					beginSession();

					// The runner is expected to poll status.isAborting() itself. The worker checks
					// the flag only once, after the runner returns.
					runner.runInThread(workerStatus);
					//throw aborted exception if required.
					if (workerStatus.isAborting()) {
						// isAborting reads the interrupt flag without clearing it.
						throw new WorkerException("aborted");
					}
					commitSession();
					workerStatus.setStatus(WorkerStatus.COMPLETED);
				} catch (Throwable e) {
					// Any failure, interrupt or not, rolls back the whole session and ends
					// ABORTED. The cause chain decides only how it is logged.
					WorkerException we = extractWorkerException(e);
					if (we != null) {
					    logger.error("run() - interrupted : " + we.getMessage());
					} else {
					    logger.error("run() - exception occurred", e);
					}
					Thread.currentThread().interrupt();
					rollbackSession();
					workerStatus.setStatus(WorkerStatus.ABORTED);
				}
			} finally {
				// End time is recorded on every path out of the try.
				workerStatus.setEndTime(System.currentTimeMillis());
				if (logger.isDebugEnabled()) {
				    logger.debug("run() - end");
				}
				NDC.pop();
				NDC.remove();
			}
		}

		/**
		 * Finds a WorkerException in the cause chain.
		 *
		 * @param e
		 * @return the WorkerException found, or null
		 */
		private WorkerException extractWorkerException(Throwable e) {
			// Returns the first WorkerException in the cause chain, or null.
			Throwable t = e;
			while (t != null) {
				if (t instanceof WorkerException) {
					return (WorkerException) t;
				}
				t = t.getCause();
			}
			return null;
		}
	}

}
