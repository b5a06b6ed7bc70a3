/*
 * Worker manager that builds transactional workers, handing each the transaction manager held at
 * creation time.
 */
package jcf.batch;

import org.springframework.transaction.PlatformTransactionManager;

public class PlatformTransactionWorkerManager extends AbstractWorkerManager {

    PlatformTransactionManager platformTransactionManager;

    /**
     * Must be called before create; workers made earlier keep the previous value, or null if none
     * was set.
     */
    public void setTransactionManager(PlatformTransactionManager platformTransactionManager) {
        this.platformTransactionManager = platformTransactionManager;
    }

    @Override
    protected Worker createWorker(WorkerManager manager, String name, Runner runner) {
        return new PlatformTransactionWorker(manager, name, runner, platformTransactionManager);
    }

    @Override
    protected Worker createWorker(WorkerManager workerManager, String name, BatchRunner runner) {
        return new PlatformTransactionBatchWorker(workerManager, name, runner, platformTransactionManager);
    }

}
