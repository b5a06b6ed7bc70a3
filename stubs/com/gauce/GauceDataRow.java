/*
 * Stand-in for Gauce's server library, which no registry serves. Built with the tests, not
 * packaged.
 */
package com.gauce;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a dataset: its job type and its values as text, by column index.
 */
public class GauceDataRow {

	private int jobType;

	private List values = new ArrayList();

	public GauceDataRow(int jobType) {
		this.jobType = jobType;
	}

	public int getJobType() {
		return jobType;
	}

	/**
	 * A value never set, or set to null, reads as empty.
	 */
	public String getString(int index) {
		Object value = index < values.size() ? values.get(index) : null;
		return value == null ? "" : (String) value;
	}

	public void set(int index, String value) {
		while (values.size() <= index) {
			values.add(null);
		}
		values.set(index, value);
	}

	void setJobType(int jobType) {
		this.jobType = jobType;
	}
}
