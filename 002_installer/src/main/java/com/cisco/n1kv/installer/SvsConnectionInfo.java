/*
 * Carries the settings and reported statuses of one named SVS connection as plain strings, which
 * are filled in and read through accessors. The fields are package-private, so classes in this
 * package may also read or write them directly and bypass the setters.
 */
package com.cisco.n1kv.installer;

import com.cisco.n1kv.installer.wizard.VSMInstallWizard;

import java.util.logging.Logger;

public class SvsConnectionInfo {
	// Logging
	private static Logger N1KVLogger = Logger
			.getLogger(SvsConnectionInfo.class.getName());

	String connectionName; // Default name as vcenter.
	String remoteIpAddress;
	/**
	 * Kept as text; no range or number check is made here.
	 */
	String remotePort;
	String protocol;
	String datacenterName;
	String uuid;
	/**
	 * The three status fields hold whatever text the caller supplies, and nothing here restricts
	 * them to a fixed set of values.
	 */
	String configStatus;
	String opStatus;
	String syncStatus;
	String vcVersion;

	public SvsConnectionInfo() {
		connectionName = "vcenter";
		// Called on every construction with no check for an existing handler, unlike
		// PortProfileInfo; the logger is static and shared by all instances.
		VSMInstallWizard.addFileHandler(N1KVLogger);
	}

	public String getVcVersion() {
		return vcVersion;
	}

	public void setVcVersion(String vcVersion) {
		this.vcVersion = vcVersion;
	}

	public String getRemoteIpAddress() {
		return remoteIpAddress;
	}

	public void setRemoteIpAddress(String remoteIpAddress) {
		this.remoteIpAddress = remoteIpAddress;
	}

	public String getDatacenterName() {
		return datacenterName;
	}

	public void setDatacenterName(String datacenterName) {
		this.datacenterName = datacenterName;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getRemotePort() {
		return remotePort;
	}

	public void setRemotePort(String remotePort) {
		this.remotePort = remotePort;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getConfigStatus() {
		return configStatus;
	}

	public void setConfigStatus(String configStatus) {
		this.configStatus = configStatus;
	}

	public String getOpStatus() {
		return opStatus;
	}

	public void setOpStatus(String opStatus) {
		this.opStatus = opStatus;
	}

	public String getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(String syncStatus) {
		this.syncStatus = syncStatus;
	}

}
