/*
 * Checks the worker manager from the shared test context by running Runner and BatchRunner work on
 * worker threads and then looking at the status each worker ends with and at the rows left in the
 * item table. The tests expect work that returns to be committed and work that throws or is
 * aborted to be rolled back. They also expect a running worker's name to be held by the manager,
 * and a batch run to count, report and roll back records one at a time. The item table's primary
 * key serves as a probe: a key whose insert was rolled back can be inserted again.
 */
package jcf.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class WorkerManagerTest {

	/**
	 * Static, so every test instance JUnit creates shares one manager and one data source; names
	 * and rows can outlast a test unless it removes or drops them.
	 */
	private static final ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("jcf/test-context.xml");

	private WorkerManager manager = (WorkerManager) context.getBean("workerManager");

	private JdbcTemplate jdbc = new JdbcTemplate((DataSource) context.getBean("dataSource"));

	@Before
	public void createTable() {
		// Clears every object left by earlier tests, including tests in other classes that use the
		// same database, before the table is made again.
		jdbc.execute("DROP ALL OBJECTS");
		jdbc.execute("CREATE TABLE item (id INT PRIMARY KEY)");
	}

	/**
	 * Starts the worker, then polls every 10 ms until it reports ABORTED or COMPLETED or ten
	 * seconds pass; on timeout it returns the status as it stands, so the caller's assertion fails
	 * instead of the test hanging.
	 */
	private WorkerStatus runToEnd(Worker worker) throws InterruptedException {
		worker.run();
		long deadline = System.currentTimeMillis() + 10000;
		while (worker.getStatus().getStatus() != WorkerStatus.ABORTED && worker.getStatus().getStatus() != WorkerStatus.COMPLETED
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		return worker.getStatus();
	}

	private int items() {
		return jdbc.queryForInt("select count(*) from item");
	}

	@Test
	public void runnerIsCommittedWhenItReturnsAndRolledBackWhenItThrows() throws Exception {
		// The first runner returns after its insert and the second throws after its own, so a
		// count that stays at 1 means only the first insert was kept.
		Worker worker = manager.create("commit", new Runner() {
			public void runInThread(WorkerStatus status) {
				jdbc.update("insert into item values (1)");
			}
		});
		assertEquals(WorkerStatus.COMPLETED, runToEnd(worker).getStatus());
		assertEquals(1, items());

		worker = manager.create("rollback", new Runner() {
			public void runInThread(WorkerStatus status) {
				jdbc.update("insert into item values (2)");
				throw new IllegalStateException("fails");
			}
		});
		assertEquals(WorkerStatus.ABORTED, runToEnd(worker).getStatus());
		assertEquals(1, items());
	}

	@Test
	public void abortRollsBackAndTheNameIsHeldWhileRunning() throws Exception {
		// Inserts a row, then spins until the worker reports that it is aborting, which keeps the
		// worker RUNNING for as long as the test needs.
		Runner polling = new Runner() {
			public void runInThread(WorkerStatus status) {
				jdbc.update("insert into item values (1)");
				while (!status.isAborting()) {
					Thread.yield();
				}
			}
		};
		Worker worker = manager.create("abort", polling);
		worker.run();
		// The name checks below are made only once the worker reports RUNNING.
		while (worker.getStatus().getStatus() != WorkerStatus.RUNNING) {
			Thread.sleep(10);
		}
		// While the worker runs, get returns it, create with the same name returns the same worker
		// and no new one, and remove refuses it.
		assertSame(worker, manager.get("abort"));
		assertSame(worker, manager.create("abort", polling));
		assertFalse(manager.remove("abort"));

		// The runner's loop sees isAborting and returns; the test expects ABORTED, its insert
		// rolled back, and the name free to remove.
		worker.abort();
		assertEquals(WorkerStatus.ABORTED, runToEnd(worker).getStatus());
		assertEquals(0, items());
		assertTrue(manager.remove("abort"));
		assertNull(manager.get("abort"));
	}

	@Test
	public void runCalledTwiceStartsOneThread() throws Exception {
		// Atomic because the increments happen on worker threads while the total is read on the
		// test thread.
		final AtomicInteger runs = new AtomicInteger();
		Runner counting = new Runner() {
			public void runInThread(WorkerStatus status) throws Exception {
				runs.incrementAndGet();
				Thread.sleep(20);
			}
		};
		// The second call nearly always comes before the new thread has begun to run.
		for (int i = 0; i < 10; i++) {
			// Each round reuses the name "twice", which create is expected to accept once the
			// previous worker has completed.
			Worker worker = manager.create("twice", counting);
			worker.run();
			worker.run();
			assertEquals(WorkerStatus.COMPLETED, runToEnd(worker).getStatus());
		}
		// Leaves time for a second thread, had a doubled run call started one, to count before the
		// total is checked; ten rounds must give exactly ten runs.
		Thread.sleep(100);
		assertEquals(10, runs.get());
	}

	@Test
	public void sessionThatCannotBeginEndsAborted() throws Exception {
		// A manager built by hand whose data source URL names no installed JDBC driver, so no
		// connection and no transaction can be had.
		PlatformTransactionWorkerManager down = new PlatformTransactionWorkerManager();
		down.setTransactionManager(new DataSourceTransactionManager(new DriverManagerDataSource("jdbc:none:jcf", "sa", "")));
		WorkerStatus status = runToEnd(down.create("no database", new Runner() {
			public void runInThread(WorkerStatus status) {
			}
		}));
		// Even when the transaction cannot begin, the worker is expected to end ABORTED with an
		// end time set; the last line expects the same for batch work.
		assertEquals(WorkerStatus.ABORTED, status.getStatus());
		assertTrue(status.getEndTime() > 0);
		assertEquals(WorkerStatus.ABORTED, runToEnd(down.create("no database batch", records(1, -1, null))).getStatus());
	}

	@Test
	public void abortWhileTheRunnerSleepsRollsBackAndEndsAborted() throws Exception {
		// Lets the test abort only after the runner's insert, so the rollback has a row to undo.
		final CountDownLatch inserted = new CountDownLatch(1);
		Worker worker = manager.create("sleep", new Runner() {
			public void runInThread(WorkerStatus status) throws Exception {
				jdbc.update("insert into item values (1)");
				inserted.countDown();
				while (!status.isAborting()) {
					// Checks the flag every 50 ms, so the runner returns within about one sleep of
					// the abort.
					Thread.sleep(50);
				}
			}
		});
		worker.run();
		inserted.await();
		worker.abort();
		assertEquals(WorkerStatus.ABORTED, runToEnd(worker).getStatus());
		// The insert is rolled back and its lock released, so the key can be inserted again.
		jdbc.update("insert into item values (1)");
		assertEquals(1, items());
		assertTrue(manager.remove("sleep"));
	}

	/**
	 * Runs records 0 to count - 1, inserting each; the record given fails as failure says, or
	 * sleeps until it is aborted when failure is null.
	 */
	private BatchRunner records(final int count, final int failing, final RuntimeException failure) {
		return new BatchRunner() {
			// Records are the Integers 0 to count - 1, so a failing index of -1 matches none of
			// them.
			int next = 0;

			public void setup() {
				// The setup row is written in the run's own transaction, so whether id -1 survives
				// shows whether that transaction was committed.
				jdbc.update("insert into item values (-1)");
			}

			public void teardown() {
			}

			public int getTotalRecordCount() {
				return count;
			}

			public boolean hasNextRecord() {
				return next < count;
			}

			public Object nextRecord() {
				return new Integer(next++);
			}

			// The record's id is inserted before the failure, so a record rolled back alone shows
			// up as its id missing.
			public void proccessRecord(Object data, WorkerStatus status) throws Exception {
				jdbc.update("insert into item values (?)", new Object[] { data });
				if (((Integer) data).intValue() == failing) {
					// With a null failure this loop has no exit, so the record can end only when
					// Thread.sleep throws InterruptedException.
					while (failure == null) {
						Thread.sleep(50);
					}
					throw failure;
				}
			}
		};
	}

	/**
	 * Four records with record 2 throwing: the run still completes with 4 of 4 counted (100
	 * percent), one error kept for record 2, and the rows -1, 0, 1 and 3, which is 4.
	 */
	@Test
	public void failedRecordIsRolledBackAloneAndTheRunIsCommitted() throws Exception {
		Worker worker = manager.create("batch", records(4, 2, new IllegalArgumentException("bad record")));
		WorkerStatus status = runToEnd(worker);

		assertEquals(WorkerStatus.COMPLETED, status.getStatus());
		assertEquals(4, status.getTotalRecordCount());
		assertEquals(4, status.getCurrentRecordCount());
		assertEquals(100f, status.getProgressRatio(), 0.001f);
		assertEquals(1, status.getErrorRecordCount());
		assertEquals(1, status.getMessages().length);
		assertEquals(2, status.getMessages()[0].getRecord());
		assertEquals("bad record", status.getMessages()[0].getThrowable().getMessage());
		assertEquals(0, jdbc.queryForInt("select count(*) from item where id = 2"));
		assertEquals(4, items());
	}

	/**
	 * A WorkerException on record 1 ends the run ABORTED with only record 0 counted and no error
	 * recorded; only record 0's row is left.
	 */
	@Test
	public void workerExceptionStopsTheRunAndRollsBackItsSession() throws Exception {
		Worker worker = manager.create("stop", records(4, 1, new WorkerException("stop")));
		WorkerStatus status = runToEnd(worker);

		assertEquals(WorkerStatus.ABORTED, status.getStatus());
		assertEquals(1, status.getCurrentRecordCount());
		assertEquals(0, status.getErrorRecordCount());
		// The setup row of the run session is rolled back; record 0, committed on its own, stays.
		assertEquals(0, jdbc.queryForInt("select count(*) from item where id = -1"));
		assertEquals(1, items());
	}

	@Test
	public void abortWhileARecordSleepsRollsBackThatRecordAndTheRun() throws Exception {
		// Three records where record 1 sleeps until aborted.
		Worker worker = manager.create("sleeping batch", records(3, 1, null));
		worker.run();
		// Aborts only once record 0 has been counted; the count is expected to stay at 1, and
		// afterwards key 1 is free while record 0's row stays, giving 2 rows.
		while (worker.getStatus().getCurrentRecordCount() < 1) {
			Thread.sleep(10);
		}
		worker.abort();
		WorkerStatus status = runToEnd(worker);

		assertEquals(WorkerStatus.ABORTED, status.getStatus());
		assertEquals(1, status.getCurrentRecordCount());
		assertEquals(0, status.getErrorRecordCount());
		// Record 1's transaction has ended, so its key is free; record 0 stays, the setup row not.
		jdbc.update("insert into item values (1)");
		assertEquals(2, items());
		assertTrue(manager.remove("sleeping batch"));
	}
}
