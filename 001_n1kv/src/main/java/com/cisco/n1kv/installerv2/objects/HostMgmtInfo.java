package com.cisco.n1kv.installerv2.objects;

/**
 * mgmtVlan and nativeVlan are primitives, so an unset value reads as 0 rather than null.
 */
public class HostMgmtInfo {

	/** The host ip. */
	public String hostIp;

	/** The vmknic. */
	public String vmknic;

	/** The host subnet. */
	public String hostSubnet;

	/** The port group. */
	public String portGroup;

	/** The Vswitch. */
	public String Vswitch;

	/** The mgmt vlan. */
	public int mgmtVlan;

	/** The native vlan. */
	public int nativeVlan;
}
