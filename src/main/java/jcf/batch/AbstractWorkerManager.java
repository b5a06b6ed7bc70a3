/*
 * Creates and tracks named workers in the shared ThreadFactory registry, with subclasses choosing
 * the concrete worker type through the two createWorker hooks. Each create call first asks remove
 * to clear the name. remove refuses only while the registered worker reports RUNNING, so a running
 * worker is handed back unchanged and any other worker is replaced by a fresh one.
 */
package jcf.batch;

import org.apache.log4j.Logger;

/**
 * Worker Manager 구현에 대한 추상 클래스
 *
 */
public abstract class AbstractWorkerManager implements WorkerManager {
    private static final Logger logger = Logger.getLogger(AbstractWorkerManager.class);

    protected abstract Worker createWorker(WorkerManager workerManager, String name, Runner runner);

    protected abstract Worker createWorker(WorkerManager workerManager, String name, BatchRunner runner);

    /**
     * @see jcf.batch.WorkerManager#remove(String)
     */
    public synchronized boolean remove(String name) {
        Worker worker = (Worker) ThreadFactory.get(name);
        if (worker != null) {
            // Workers in INIT, COMPLETED or ABORTED are dropped; an unknown name also counts as
            // removed and returns true.
            if (worker.getStatus().getStatus() == WorkerStatus.RUNNING) {
                if (logger.isInfoEnabled()) {
                    logger.info("remove - worker(" + name + ") is still running.");
                }
                return false;
            }
            ThreadFactory.remove(name);
        }
        return true;
    }

    /**
     * @param name
     * @param runner
     * @return the registered worker
     */
    private synchronized Worker getWorkerInternal(String name, Runner runner) {
        // Kept as the return value for when remove refuses: create("job", r2) while "job" is
        // RUNNING returns the old worker, and r2 is never used.
        Worker worker = get(name);
        if (remove(name)) {
            worker = createWorker(this, name, runner);
            ThreadFactory.put(name, worker);
        }
        return worker;
    }

    private synchronized Worker getWorkerInternal(String name, BatchRunner runner) {
        Worker worker = get(name);
        if (remove(name)) {
            worker = createWorker(this, name, runner);
            ThreadFactory.put(name, worker);
        }
        return worker;
    }

    /*
     * (non-Javadoc)
     * @see jcf.batch.WorkerManager#create(java.lang.String,
     * jcf.batch.Runner)
     */
    public Worker create(String name, Runner runner) {
        return getWorkerInternal(name, runner);
    }

    /*
     * (non-Javadoc)
     * @see jcf.batch.WorkerManager#create(java.lang.String,
     * jcf.batch.BatchRunner)
     */
    public Worker create(String name, BatchRunner runner) {
        return getWorkerInternal(name, runner);
    }

    /**
     * @see jcf.batch.WorkerManager#get(String)
     */
    public Worker get(String name) {
        return (Worker) ThreadFactory.get(name);
    }

}
