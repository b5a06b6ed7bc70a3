package jcf.batch;

import java.util.Stack;

import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

/**
 * Batch Worker 구현에 대한 추상 클래스이다.
 *
 */
public abstract class AbstractBatchWorker implements Worker {

    private static final Logger logger = Logger.getLogger(AbstractBatchWorker.class);

    private WorkerManager workerManager;

    private BatchRunner runner;

    private String name;

    /**
     * How long abort() waits, in milliseconds, for the worker thread to finish after interrupting
     * it.
     */
    private static final long MAX_WAIT_TO_DIE = 1000L;

    private Thread thread;

    /**
     * Two transaction levels: the session spans the whole run, while the record session wraps one
     * record so a failed record rolls back alone and the run continues.
     */
    protected abstract void beginSession();

    protected abstract void commitSession();

    protected abstract void rollbackSession();

    protected abstract void beginRecordSession();

    protected abstract void commitRecordSession();

    protected abstract void rollbackRecordSession();

    /**
     * One status per worker. It is also the lock for run(), so start checks on the same worker are
     * serialized.
     */
    private WorkerStatusImpl workerStatus = new WorkerStatusImpl();

    public AbstractBatchWorker(WorkerManager workerManager, String name, BatchRunner runner) {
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

    /**
     * @see jcf.batch.Worker#run()
     */
    public final void run() {
        synchronized (workerStatus) {
            if (logger.isDebugEnabled()) {
                logger.debug("run() - WorkerStatus : " + workerStatus.getStatus());
            }
            // Only a worker still in INIT starts a thread; a finished or aborted worker is never
            // rerun, so the manager must create a new one.
            if (workerStatus.getStatus() == WorkerStatus.INIT) {
                // Set under the lock, so a second run() before the thread starts finds it RUNNING.
                workerStatus.setStatus(WorkerStatus.RUNNING);
                // The NDC stack is cloned on the calling thread and inherited by the worker thread,
                // so the worker's log lines carry the caller's context.
                thread = new Thread(new BatchWorkerRunnable(workerStatus, NDC.cloneStack()), name);
                thread.start();
            } else {
                if (logger.isInfoEnabled()) {
                    logger.info("run() - worker(" + name + ") is already running.");
                }
            }
        }
    }

    /**
     * @see jcf.batch.Worker#abort()
     */
    public final void abort() {

        if (logger.isDebugEnabled()) {
            logger.debug("abort() - start");
        }

        // Does nothing before run() has started a thread.
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
            try {
                // Waits at most MAX_WAIT_TO_DIE; an InterruptedException here only cuts the wait
                // short.
                thread.join(MAX_WAIT_TO_DIE);
            } catch (InterruptedException e) {
            }
        }
        // A thread that ignores the interrupt keeps running. It is only demoted to minimum
        // priority, not stopped.
        if (thread != null && thread.isAlive()) {
            thread.setPriority(Thread.MIN_PRIORITY);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("abort() - end");
        }
    }

    /**
     * Runs the batch records in a separate thread.
     */
    protected class BatchWorkerRunnable implements Runnable {

        private final Logger logger = Logger.getLogger(BatchWorkerRunnable.class);

        private WorkerStatusImpl workerStatus;

        private Stack stack;

        /**
         * constructor for the class.
         *
         * @param workerStatus
         * @param stack the caller's NDC stack, inherited by the worker thread when it starts
         */
        public BatchWorkerRunnable(WorkerStatusImpl workerStatus, Stack stack) {
            this.workerStatus = workerStatus;
            this.stack = stack;
        }

        /**
         * @see java.lang.Runnable#run()
         */
        public void run() {

            NDC.inherit(stack);
            NDC.push("BT");
            if (logger.isDebugEnabled()) {
                logger.debug("run() - start");
            }

            try {
                workerStatus.setBeginTime(System.currentTimeMillis());
                // The outer session spans all records. It is committed only after every record is
                // handled and no interrupt is pending.
                beginSession();

                runner.setup();

                workerStatus.setTotalRecordCount(runner.getTotalRecordCount());

                while (runner.hasNextRecord()) {
                    try {
                        beginRecordSession();

                        runner.proccessRecord(runner.nextRecord(), workerStatus);

                        // .... receive INT Signal to all thread without an
                        // exception
                        if (Thread.interrupted()) {
                            // Thread.interrupted() clears the flag. The catch below rolls back
                            // this record and sets the flag again before leaving the loop.
                            throw new WorkerException("INT signal is received from runner.processReccord()");
                        }
                        commitRecordSession();
                    } catch (Throwable e) {
                        // Any failure first rolls back only this record's session.
                        rollbackRecordSession();
                        // .... to rollback the database sql job.

                        WorkerException we = extractWorkerException(e);

                        // An interrupt, or a WorkerException anywhere in the cause chain, stops the
                        // run: the flag is restored so the check after the loop aborts everything.
                        // Other errors are counted and logged, and the loop moves on to the next
                        // record.
                        if (we != null || e instanceof InterruptedException) {
                            if (logger.isInfoEnabled()) {
                                logger.info("record [" + workerStatus.getCurrentRecordCount() + "] interrupted : " + e.getMessage());
                            }
                            Thread.currentThread().interrupt();
                            break;
                        } else {
                            logger.error("run() - exception occurred", e);
                            workerStatus.increaseErrorRecordCount();

                            workerStatus.addMessage("record processing error", e);
                        }
                    }
                    // Counts every record, failed or not; a record that breaks the loop is not
                    // counted.
                    workerStatus.increaseCurrentRecordCount();
                } // while(runner.hasNextRecord())
                runner.teardown();

                // Clears the flag restored above and turns it into an abort, so the outer session
                // is rolled back rather than committed.
                if (Thread.interrupted()) {
                    throw new InterruptedException("aborted");
                }

                commitSession();

                workerStatus.setStatus(WorkerStatus.COMPLETED);
            } catch (InterruptedException e) {
                logger.error("run() - interrupted : " + e.getMessage());
                rollbackSession();
                workerStatus.setStatus(WorkerStatus.ABORTED);
            } catch (Throwable e) {
                logger.error("run() - exception occurred", e);
                rollbackSession();
                workerStatus.setStatus(WorkerStatus.ABORTED);
            } finally {
                // End time is set on every outcome, so getElapsedTime stops growing once the
                // status leaves RUNNING.
                workerStatus.setEndTime(System.currentTimeMillis());
                if (logger.isDebugEnabled()) {
                    logger.debug("run() - end");
                }
                // Pops the "BT" entry pushed above, then drops this thread's NDC storage.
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
            // Walks getCause() to the root and returns null when no WorkerException is found.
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
