/*
 * Backs the batch worker's session hooks with Spring transactions from one
 * PlatformTransactionManager. The outer session is a PROPAGATION_REQUIRED transaction around the
 * whole run. Each record gets its own PROPAGATION_REQUIRES_NEW transaction, which suspends the
 * outer one, so a record committed before a later failure stays committed even when the outer
 * session rolls back.
 */
package jcf.batch;

import org.apache.log4j.Logger;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

public class PlatformTransactionBatchWorker extends AbstractBatchWorker {

	private static final Logger logger = Logger.getLogger(PlatformTransactionBatchWorker.class);

	private PlatformTransactionManager platformTransactionManager;

	/**
	 * Set in beginSession. Commit and rollback use it, so they must follow a begin on the same
	 * worker; it stays null when the begin fails.
	 */
	protected TransactionStatus transactionStatus;

	/**
	 * Replaced on each beginRecordSession; the record commit or rollback that follows acts on the
	 * latest one.
	 */
	protected TransactionStatus recordTransactionStatus;

	public PlatformTransactionBatchWorker(WorkerManager manager, String name, BatchRunner runner, PlatformTransactionManager platformTransactionManager) {
		super(manager, name, runner);
		this.platformTransactionManager = platformTransactionManager;
	}

	@Override
	protected void beginSession() {
		if (logger.isInfoEnabled()) {
			logger.info("database session - begin");
		}
		// Called once on the worker thread before runner.setup; the status is kept for the closing
		// commit or rollback.
		transactionStatus = platformTransactionManager.getTransaction(new DefaultTransactionDefinition(DefaultTransactionDefinition.PROPAGATION_REQUIRED));
	}

	@Override
	protected void commitSession() {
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

	@Override
	protected void beginRecordSession() {
		if (logger.isInfoEnabled()) {
			logger.info("Record session - begin");
		}
		// REQUIRES_NEW opens a separate physical transaction per record, so rolling back one
		// record leaves earlier committed records and the outer transaction untouched.
		recordTransactionStatus = platformTransactionManager.getTransaction(new DefaultTransactionDefinition(DefaultTransactionDefinition.PROPAGATION_REQUIRES_NEW));
	}

	@Override
	protected void commitRecordSession() {
		platformTransactionManager.commit(recordTransactionStatus);
		if (logger.isInfoEnabled()) {
			logger.info("Record session - end - committing");
		}
	}

	@Override
	protected void rollbackRecordSession() {
		platformTransactionManager.rollback(recordTransactionStatus);
		if (logger.isInfoEnabled()) {
			logger.info("Record session - end - rollback");
		}
	}

}
