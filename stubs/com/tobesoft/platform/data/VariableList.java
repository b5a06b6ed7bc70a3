/*
 * Stand-in for MiPlatform's server library, which no registry serves. Built with the tests, not
 * packaged.
 */
package com.tobesoft.platform.data;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Variables by name, in the order they were sent.
 */
public class VariableList {

	private Map variables = new LinkedHashMap();

	/**
	 * Returns null when no variable has that name.
	 */
	public String getValueAsString(String name) {
		Variant value = (Variant) variables.get(name);
		return value == null ? null : value.getString();
	}

	public int size() {
		return variables.size();
	}

	public Map getVariableMap() {
		return variables;
	}
}
