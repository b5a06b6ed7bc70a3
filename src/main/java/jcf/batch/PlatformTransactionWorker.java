/*
 * Wraps a Runner's whole runInThread call in one Spring transaction: it begins before the runner,
 * commits when the runner returns without the thread being interrupted, and rolls back on any
 * failure or abort.
 */
package jcf.batch;

import org.apache.log4j.Logger;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class PlatformTransactionWorker extends AbstractWorker {

    static final Logger logger = Logger.getLogger(PlatformTransactionWorker.class);

    protected TransactionStatus transactionStatus;

    private PlatformTransactionManager platformTransactionManager;

    public PlatformTransactionWorker(WorkerManager manager, String name, Runner runner, PlatformTransactionManager platformTransactionManager) {
        super(manager, name, runner);
        this.platformTransactionManager = platformTransactionManager;
    }

    @Override
    protected void beginSession() {
        if (logger.isInfoEnabled()) {
            logger.info("database session - begin");
        }
        // PROPAGATION_REQUIRED joins a transaction already bound to the worker thread or starts a
        // new one.
        transactionStatus = platformTransactionManager.getTransaction(new DefaultTransactionDefinition(DefaultTransactionDefinition.PROPAGATION_REQUIRED));
    }

    @Override
    protected void commitSession() {
        // A commit that throws reaches the worker's catch, which calls rollbackSession and ends
        // the run as ABORTED.
        platformTransactionManager.commit(transactionStatus);
        if (logger.isInfoEnabled()) {
            logger.info("database session - end - committing");
        }
    }

    @Override
    protected void rollbackSession() {
        // Nothing to roll back when beginSession failed.
        if (transactionStatus != null) {
            platformTransactionManager.rollback(transactionStatus);
        }
        if (logger.isInfoEnabled()) {
            logger.info("database session - end - rollback");
        }
    }
}
