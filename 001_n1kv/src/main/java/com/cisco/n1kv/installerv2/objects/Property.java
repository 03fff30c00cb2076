package com.cisco.n1kv.installerv2.objects;

import com.vmware.vim25.KeyValue;

/**
 * One vApp property of the VSM (key and value) handed to the vCenter layer. Being a KeyValue it
 * also fits where a KeyValue[] is expected.
 */
public class Property extends KeyValue {

	public Property(String key, String value) {
		setKey(key);
		setValue(value);
	}
}
