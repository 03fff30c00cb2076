package com.cisco.n1kv.installerv2.objects;

import java.util.HashMap;
import java.util.Map;

/**
 * Holder of the wizard state shared by all pages, keyed by name. Null values are allowed.
 */
public class DataMap {

	private Map<String, Object> dataMap = new HashMap<String, Object>();

	public Map<String, Object> getDataMap() {
		return dataMap;
	}
}
