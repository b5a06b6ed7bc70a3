/*
 * Stand-in for MiPlatform's server library, which no registry serves. Built with the tests, not
 * packaged.
 */
package com.tobesoft.platform.data;

/**
 * A dataset column as its colinfo element declares it.
 */
public class ColumnInfo {

	private String id;

	private String type;

	public ColumnInfo(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public String getColumnID() {
		return id;
	}

	public String getColumnTypeStr() {
		return type;
	}
}
