/*
 * Stand-in for Gauce's server library, which no registry serves. Built with the tests, not
 * packaged.
 */
package com.gauce;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A named table of rows. put fills the current row, adding the column on its first use; heap ends
 * the row. The column size given to put is not kept: the text format has no widths.
 */
public class GauceDataSet {

	private String name;

	private List columns = new ArrayList();

	private List rows = new ArrayList();

	private GauceDataRow current;

	public GauceDataSet(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List getColumns() {
		return columns;
	}

	public GauceDataRow[] getDataRows() {
		return (GauceDataRow[]) rows.toArray(new GauceDataRow[rows.size()]);
	}

	/**
	 * Returns -1 when the dataset has no such column.
	 */
	public int indexOfColumn(String column) {
		return columns.indexOf(column);
	}

	public void put(String column, String value, double size, int jobType) {
		putText(column, value, jobType);
	}

	public void put(String column, int value, double size, int jobType) {
		putText(column, String.valueOf(value), jobType);
	}

	public void put(String column, double value, double size, int jobType) {
		putText(column, String.valueOf(value), jobType);
	}

	public void put(String column, long value, double size, int jobType) {
		putText(column, String.valueOf(value), jobType);
	}

	/**
	 * Dates are sent as yyyyMMddHHmmss.
	 */
	public void put(String column, Date value, double size, int jobType) {
		putText(column, value == null ? null : new SimpleDateFormat("yyyyMMddHHmmss").format(value), jobType);
	}

	public void heap() {
		rows.add(current == null ? new GauceDataRow(0) : current);
		current = null;
	}

	public int addColumn(String column) {
		if (indexOfColumn(column) < 0) {
			columns.add(column);
		}
		return indexOfColumn(column);
	}

	public void addRow(GauceDataRow row) {
		rows.add(row);
	}

	private void putText(String column, String value, int jobType) {
		if (current == null) {
			current = new GauceDataRow(jobType);
		}
		current.setJobType(jobType);
		current.set(addColumn(column), value);
	}
}
