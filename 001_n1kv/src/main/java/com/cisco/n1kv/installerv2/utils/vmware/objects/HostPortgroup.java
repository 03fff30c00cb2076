package com.cisco.n1kv.installerv2.utils.vmware.objects;

/**
 * A host's port group as it was before migration (name, VLAN and vswitch), kept so that the
 * migration can be undone.
 */
public class HostPortgroup {

	private String name;
	private int vlanId;
	private String vswitchName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVlanId() {
		return vlanId;
	}

	public void setVlanId(int vlanId) {
		this.vlanId = vlanId;
	}

	public String getVswitchName() {
		return vswitchName;
	}

	public void setVswitchName(String vswitchName) {
		this.vswitchName = vswitchName;
	}
}
