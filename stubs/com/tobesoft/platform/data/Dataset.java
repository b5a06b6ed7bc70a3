/*
 * Stand-in for MiPlatform's server library, which no registry serves. Built with the tests, not
 * packaged.
 */
package com.tobesoft.platform.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The columns (colinfo) and records of one dataset element. A record whose status attribute is
 * "delete" is a deleted row, addressed by its own index; the others are current rows.
 */
public class Dataset {

	private List columns = new ArrayList();

	private List rows = new ArrayList();

	private List deletedRows = new ArrayList();

	public Dataset(Element dataset) {
		NodeList colinfos = dataset.getElementsByTagName("colinfo");
		for (int i = 0; i < colinfos.getLength(); i++) {
			Element colinfo = (Element) colinfos.item(i);
			columns.add(new ColumnInfo(colinfo.getAttribute("id"), colinfo.getAttribute("type")));
		}
		NodeList records = dataset.getElementsByTagName("record");
		for (int i = 0; i < records.getLength(); i++) {
			Element record = (Element) records.item(i);
			if ("delete".equals(record.getAttribute("status"))) {
				deletedRows.add(record);
			} else {
				rows.add(record);
			}
		}
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getDeleteRowCount() {
		return deletedRows.size();
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnID(int index) {
		return getColumnInfo(index).getColumnID();
	}

	public ColumnInfo getColumnInfo(int index) {
		return (ColumnInfo) columns.get(index);
	}

	/**
	 * Returns "insert" or "update" as the record's status attribute says, or null when it has none.
	 */
	public String getRowStatus(int row) {
		String status = ((Element) rows.get(row)).getAttribute("status");
		return status.length() == 0 ? null : status;
	}

	public Variant getDeleteColumn(int row, String column) {
		return cell((Element) deletedRows.get(row), column);
	}

	public String getColumnAsString(int row, String column) {
		return cell((Element) rows.get(row), column).getString();
	}

	public Date getColumnAsDate(int row, String column) {
		return cell((Element) rows.get(row), column).getDate();
	}

	public byte[] getColumnAsByteArray(int row, String column) {
		return cell((Element) rows.get(row), column).getBinary();
	}

	/**
	 * The text of the record's element named after the column; a missing one reads as empty.
	 */
	private static Variant cell(Element record, String column) {
		for (Node node = record.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && column.equals(node.getNodeName())) {
				return new Variant(node.getTextContent());
			}
		}
		return new Variant("");
	}
}
