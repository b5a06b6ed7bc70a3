/*
 * Stand-in for Gauce's server library, which no registry serves. Built with the tests, not
 * packaged. The format is described in GauceInputStream.
 */
package com.gauce.io;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.gauce.GauceDataRow;
import com.gauce.GauceDataSet;

/**
 * Collects the datasets written and the messages added, and sends them on each close, datasets
 * first, so that what is added after a close goes out with the next one.
 */
public class GauceOutputStream {

	private PrintWriter writer;

	private StringBuffer dataSets = new StringBuffer();

	private StringBuffer trailer = new StringBuffer();

	public GauceOutputStream(PrintWriter writer) {
		this.writer = writer;
	}

	/**
	 * Announces a dataset whose rows follow. This stand-in sends each dataset whole on write, so
	 * there is nothing to do yet.
	 */
	public void fragment(GauceDataSet dataSet) {
	}

	public void write(GauceDataSet dataSet) {
		dataSets.append(GauceInputStream.join(Arrays.asList(new String[] { "DATASET", dataSet.getName() })));
		dataSets.append(GauceInputStream.join(dataSet.getColumns()));
		GauceDataRow[] rows = dataSet.getDataRows();
		for (int i = 0; i < rows.length; i++) {
			List fields = new ArrayList();
			fields.add(String.valueOf(rows[i].getJobType()));
			for (int column = 0; column < dataSet.getColumns().size(); column++) {
				fields.add(rows[i].getString(column));
			}
			dataSets.append(GauceInputStream.join(fields));
		}
		dataSets.append('\n');
	}

	/**
	 * Queues a MESSAGE or EXCEPTION line to follow the datasets.
	 */
	public void addLine(String[] fields) {
		trailer.append(GauceInputStream.join(Arrays.asList(fields)));
	}

	public void close() throws IOException {
		writer.print(dataSets);
		writer.print(trailer);
		writer.flush();
		dataSets.setLength(0);
		trailer.setLength(0);
		if (writer.checkError()) {
			throw new IOException("Cannot write the Gauce response.");
		}
	}
}
