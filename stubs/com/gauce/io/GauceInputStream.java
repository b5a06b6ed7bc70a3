/*
 * Stand-in for Gauce's server library (com.gauce), which no registry serves. Built with the tests,
 * not packaged.
 *
 * Requests and responses use one plain text format, a line a record and a tab between fields. A
 * tab, line break or backslash inside a value is written as \t, \n, \r or \\.
 *
 *   DATASET<tab>users            a dataset's name
 *   id<tab>name                  its column names
 *   2<tab>u1<tab>John            a row: its job type (2 insert, 3 update, 4 delete, other numbers
 *                                for rows left unchanged), then a value a column
 *   (an empty line)              ends the dataset
 *   MESSAGE<tab>text             a message added to the response, after the datasets
 *   EXCEPTION<tab>detail code<tab>error code<tab>message
 *                                an exception added to the response, after the datasets
 */
package com.gauce.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.gauce.GauceDataRow;
import com.gauce.GauceDataSet;

/**
 * Reads the datasets a client sent.
 */
public class GauceInputStream {

	private Map dataSets = new HashMap();

	public GauceInputStream(Reader reader) throws IOException {
		BufferedReader in = new BufferedReader(reader);
		String line;
		while ((line = in.readLine()) != null) {
			String[] fields = split(line);
			if (!"DATASET".equals(fields[0])) {
				continue;
			}
			GauceDataSet dataSet = new GauceDataSet(fields[1]);
			String columnLine = in.readLine();
			String[] columns = columnLine == null || columnLine.length() == 0 ? new String[0] : split(columnLine);
			while ((line = in.readLine()) != null && line.length() > 0) {
				String[] values = split(line);
				GauceDataRow row = new GauceDataRow(Integer.parseInt(values[0]));
				for (int i = 0; i < columns.length; i++) {
					row.set(dataSet.addColumn(columns[i]), i + 1 < values.length ? values[i + 1] : "");
				}
				dataSet.addRow(row);
			}
			dataSets.put(dataSet.getName(), dataSet);
		}
	}

	/**
	 * Returns null when no dataset of that name was sent.
	 */
	public GauceDataSet read(String name) {
		return (GauceDataSet) dataSets.get(name);
	}

	static String join(List fields) {
		StringBuffer line = new StringBuffer();
		for (int i = 0; i < fields.size(); i++) {
			if (i > 0) {
				line.append('\t');
			}
			String field = (String) fields.get(i);
			for (int j = 0; field != null && j < field.length(); j++) {
				char c = field.charAt(j);
				switch (c) {
				case '\t': line.append("\\t"); break;
				case '\n': line.append("\\n"); break;
				case '\r': line.append("\\r"); break;
				case '\\': line.append("\\\\"); break;
				default: line.append(c);
				}
			}
		}
		return line.append('\n').toString();
	}

	static String[] split(String line) {
		List fields = new ArrayList();
		StringBuffer field = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t') {
				fields.add(field.toString());
				field.setLength(0);
			} else if (c == '\\' && i + 1 < line.length()) {
				char e = line.charAt(++i);
				field.append(e == 't' ? '\t' : e == 'n' ? '\n' : e == 'r' ? '\r' : e);
			} else {
				field.append(c);
			}
		}
		fields.add(field.toString());
		return (String[]) fields.toArray(new String[fields.size()]);
	}
}
