package com.cisco.n1kv.installerv2.utils.vmware.objects;

/**
 * One row of the switch's module table: the module itself, its versions, its hardware identity
 * and the server it runs on. Import this class by name: with a wildcard import of this package
 * the name clashes with java.lang.Module.
 */
public class Module {

	private int moduleNumber;
	private int ports;
	private String type;
	private String model;
	private String status;
	private String swVersion;
	private String hwVersion;
	private String mac;
	private String serialNo;
	private String srvrIp;
	private String srvrUuid;
	private String srvrName;

	public int getModuleNumber() {
		return moduleNumber;
	}

	public void setModuleNumber(int moduleNumber) {
		this.moduleNumber = moduleNumber;
	}

	public void setPorts(int ports) {
		this.ports = ports;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSwVersion() {
		return swVersion;
	}

	public void setSwVersion(String swVersion) {
		this.swVersion = swVersion;
	}

	public String getHwVersion() {
		return hwVersion;
	}

	public void setHwVersion(String hwVersion) {
		this.hwVersion = hwVersion;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public String getSrvrIp() {
		return srvrIp;
	}

	public void setSrvrIp(String srvrIp) {
		this.srvrIp = srvrIp;
	}

	public void setSrvrUuid(String srvrUuid) {
		this.srvrUuid = srvrUuid;
	}

	public void setSrvrName(String srvrName) {
		this.srvrName = srvrName;
	}
}
