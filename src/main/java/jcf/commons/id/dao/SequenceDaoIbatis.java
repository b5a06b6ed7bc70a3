/*
 * Issues per-name counter values from a database row: getSequence reads it, createSequence adds it
 * when absent, and updateSequence stores the following value.
 */
package jcf.commons.id.dao;

import jcf.commons.id.model.Sequence;
import jcf.dao.ibatis.BaseSqlMapClientDAO;

public class SequenceDaoIbatis extends BaseSqlMapClientDAO implements
		SequenceDao {

	/**
	 * Locking this instance keeps two calls on the same object from reading one value before
	 * either stores its update.
	 */
	public synchronized int getNextId(String sequenceName) {
		int id;

		Sequence sequence = new Sequence(sequenceName, -1);
		sequence = (Sequence) executeQueryForObject("getSequence", sequence);

		// A missing row starts at 1 and then stores 2; a stored 7 is returned and 8 is written
		// back.
		if (sequence == null) {
			executeUpdate("createSequence", sequenceName);
			id = 1;
		} else {
			id = sequence.getNextId();
		}
		executeUpdate("updateSequence", new Sequence(sequenceName, id + 1));

		return id;
	}

	public synchronized String getNextId(String sequenceName, String prefix) {
		int id;

		Sequence sequence = new Sequence(sequenceName, -1);
		sequence = (Sequence) executeQueryForObject("getSequence", sequence);

		if (sequence == null) {
			executeUpdate("createSequence", sequenceName);
			id = 1;
		} else {
			id = sequence.getNextId();
		}
		executeUpdate("updateSequence", new Sequence(sequenceName, id + 1));

		return prefix + id;
	}
}
