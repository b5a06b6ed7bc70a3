/*
 * Stand-in for MiPlatform's server library, which no registry serves. Built with the tests, not
 * packaged.
 */
package com.tobesoft.platform.data;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The variables (params/param) and datasets of one request.
 */
public class PlatformData {

	private VariableList variableList = new VariableList();

	private Map datasets = new HashMap();

	public PlatformData(Element root) {
		NodeList params = root.getElementsByTagName("param");
		for (int i = 0; i < params.getLength(); i++) {
			Element param = (Element) params.item(i);
			variableList.getVariableMap().put(param.getAttribute("id"), new Variant(param.getTextContent()));
		}
		NodeList sets = root.getElementsByTagName("dataset");
		for (int i = 0; i < sets.getLength(); i++) {
			Element set = (Element) sets.item(i);
			datasets.put(set.getAttribute("id"), new Dataset(set));
		}
	}

	public VariableList getVariableList() {
		return variableList;
	}

	public Dataset getDataset(String id) {
		return (Dataset) datasets.get(id);
	}
}
