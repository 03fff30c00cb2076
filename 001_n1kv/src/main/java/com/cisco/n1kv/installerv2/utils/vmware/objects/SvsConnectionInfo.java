/*
 * Carries the settings and status of a connection as plain string fields with getters and setters.
 * These cover the remote address, port, protocol, datacenter name and identifiers, the reported
 * config, operational and sync status, a version, an admin name and a maximum port count. Only the
 * connection name and admin fields start with defaults, and every other field is null until set.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.util.logging.Logger;

/**This object holds the SVS connection information 
 *
 */
public class SvsConnectionInfo {

	private static Logger N1KVLogger = Logger.getLogger(SvsConnectionInfo.class.getName());
	/**
	 * Fields have package access, so classes in this package can read them without the getters;
	 * this default connection name holds until setConnectionName replaces it.
	 */
	String connectionName="vcenter";
	String remoteIpAddress;
	String remotePort;
	String protocol;
	String datacenterName;
	String uuid;
	String configStatus;
	String opStatus;
	String syncStatus;
	String vcVersion;
	String vcUuid;
	/**
	 * Default admin name, used until setAdmin is called.
	 */
	String admin="n1kUser";
	/**
	 * Kept as text, unlike the int port limits in PortProfileInfo, so callers parse it if they
	 * need a number.
	 */
	String maxPorts;

	
	/**
	 * Only registers the logger; every field not given a default above stays null.
	 */
	public SvsConnectionInfo(){
            ApplicationHelper.addFileHandler(N1KVLogger);
            
		
		
	}




	public String getMaxPorts() {
		return maxPorts;
	}




	public void setMaxPorts(String maxPorts) {
		this.maxPorts = maxPorts;
	}




	public String getVcVersion() {
		return vcVersion;
	}




	public void setVcVersion(String vv) {
		this.vcVersion = vv;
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


	public String getAdmin() {
		return admin;
	}


	public void setAdmin(String admin) {
		this.admin = admin;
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


	public String getVcUuid() {
		return vcUuid;
	}


	public void setVcUuid(String vcUuid) {
		this.vcUuid = vcUuid;
	}


	
}
