/*
 * Keeps installer state in one shared, lazily created object. getInstance builds it on the first
 * call and returns that same object on later calls. clear drops the static reference, so the next
 * getInstance starts with every field null. Fields are public and also reachable through plain
 * accessors, so a write by either route is seen by both. Code still holding the old reference
 * after clear keeps reading the old object.
 */
package com.cisco.n1kv.installerv2.objects;

import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;

import java.util.ArrayList;
import java.util.List;

public class InstallerData {
	
	/**
	 * Null until the first getInstance call, and null again after clear.
	 */
	private static InstallerData instance;

	public String n1kvIp;
	public String n1kvIpv6Address;
	public String systemRole;
	public String mgmt0Ip;
	public String mgmt0Subnet;
	public String mgmt0Gateway;
	public String wizardWidth;
	public String wizardHeight;
	/**
	 * setUpgradeFiles stores the caller's list reference itself, so later changes the caller makes
	 * to that list show up here.
	 */
	public List<String> upgradeFiles;
	public String appliance;
	/**
	 * These flags are boxed Booleans that start null, so a test such as if (isVemInstall()) throws
	 * NullPointerException until the setter has run.
	 */
	public Boolean vemInstall;
	public Boolean vcInstall;
	public Boolean complete;
	public SvsConnectionInfo svsConnectionInfo;
	public Boolean migrateNetworks;
	/**
	 * No lists are created here, so each summary list stays null until its setter supplies one;
	 * adding to it before then throws NullPointerException.
	 */
	public ArrayList<String> migrationSummaryN1k;
	public ArrayList<String> migrationSummaryVnic;
	public ArrayList<String> migrationSummaryPnic;
	public String finalMessage;
	public String errorDetail;
	public ArrayList<VemNode> vemInstallHosts;
	public Boolean configFile;
	
	public String vcUrl;
	public String vcUsername;
	public String vcPassword;
	/**
	 * vcPort is an Integer, null until setVcPort is called, so unboxing it earlier fails.
	 */
	public Integer vcPort;
	
	/**
	 * Get shared instance
	 * Lazy-load instance
	 * 
	 * @return instance
	 */
    public static InstallerData getInstance() {
    	// An object is created only when none exists, so every call between two clears returns the
    	// same object.
    	if (null == instance) {
    		instance = new InstallerData();
    	}
    	return instance;
    }
    
    /**
     * Clear this instance in order to reuse
     */
    public void clear() {
    	// Although clear is an instance method, it resets the static field and leaves this
    	// object's own fields untouched. Any reference obtained earlier still sees the old values,
    	// while the next getInstance returns a new object with all fields null.
    	instance = null;
    }
    
    /*
     * Simple getters and setters
     */
	public String getN1kvIp() {
		return n1kvIp;
	}

	public void setN1kvIp(String n1kvIp) {
		this.n1kvIp = n1kvIp;
	}

	public String getN1kvIpv6Address() {
		return n1kvIpv6Address;
	}

	public void setN1kvIpv6Address(String n1kvIpv6Address) {
		this.n1kvIpv6Address = n1kvIpv6Address;
	}

	public String getSystemRole() {
		return systemRole;
	}

	public void setSystemRole(String systemRole) {
		this.systemRole = systemRole;
	}

	public String getMgmt0Ip() {
		return mgmt0Ip;
	}

	public void setMgmt0Ip(String mgmt0Ip) {
		this.mgmt0Ip = mgmt0Ip;
	}

	public String getMgmt0Subnet() {
		return mgmt0Subnet;
	}

	public void setMgmt0Subnet(String mgmt0Subnet) {
		this.mgmt0Subnet = mgmt0Subnet;
	}

	public String getMgmt0Gateway() {
		return mgmt0Gateway;
	}

	public void setMgmt0Gateway(String mgmt0Gateway) {
		this.mgmt0Gateway = mgmt0Gateway;
	}

	public String getWizardWidth() {
		return wizardWidth;
	}

	public void setWizardWidth(String wizardWidth) {
		this.wizardWidth = wizardWidth;
	}

	public String getWizardHeight() {
		return wizardHeight;
	}

	public void setWizardHeight(String wizardHeight) {
		this.wizardHeight = wizardHeight;
	}

	public List<String> getUpgradeFiles() {
		return upgradeFiles;
	}

	public void setUpgradeFiles(List<String> upgradeFiles) {
		this.upgradeFiles = upgradeFiles;
	}

	public String getAppliance() {
		return appliance;
	}

	public void setAppliance(String appliance) {
		this.appliance = appliance;
	}

	public Boolean isVemInstall() {
		return vemInstall;
	}

	public void setVemInstall(Boolean vemInstall) {
		this.vemInstall = vemInstall;
	}

	public Boolean isVcInstall() {
		return vcInstall;
	}

	public void setVcInstall(Boolean vcInstall) {
		this.vcInstall = vcInstall;
	}

	public Boolean isComplete() {
		return complete;
	}

	public void setComplete(Boolean complete) {
		this.complete = complete;
	}

	public SvsConnectionInfo getSvsConnectionInfo() {
		return svsConnectionInfo;
	}

	public void setSvsConnectionInfo(SvsConnectionInfo svsConnectionInfo) {
		this.svsConnectionInfo = svsConnectionInfo;
	}

	/**
	 * This getter has no get or is prefix and returns null until setMigrateNetworks has been
	 * called.
	 */
	public Boolean migrateNetworks() {
		return migrateNetworks;
	}

	public void setMigrateNetworks(Boolean migrateNetworks) {
		this.migrateNetworks = migrateNetworks;
	}

	public ArrayList<String> getMigrationSummaryN1k() {
		return migrationSummaryN1k;
	}

	public void setMigrationSummaryN1k(ArrayList<String> migrationSummaryN1k) {
		this.migrationSummaryN1k = migrationSummaryN1k;
	}

	public ArrayList<String> getMigrationSummaryVnic() {
		return migrationSummaryVnic;
	}

	public void setMigrationSummaryVnic(ArrayList<String> migrationSummaryVnic) {
		this.migrationSummaryVnic = migrationSummaryVnic;
	}

	public ArrayList<String> getMigrationSummaryPnic() {
		return migrationSummaryPnic;
	}

	public void setMigrationSummaryPnic(ArrayList<String> migrationSummaryPnic) {
		this.migrationSummaryPnic = migrationSummaryPnic;
	}

	public String getFinalMessage() {
		return finalMessage;
	}

	public void setFinalMessage(String finalMessage) {
		this.finalMessage = finalMessage;
	}

	public String getErrorDetail() {
		return errorDetail;
	}

	public void setErrorDetail(String errorDetail) {
		this.errorDetail = errorDetail;
	}

	public ArrayList<VemNode> getVemInstallHosts() {
		return vemInstallHosts;
	}

	public void setVemInstallHosts(ArrayList<VemNode> vemInstallHosts) {
		this.vemInstallHosts = vemInstallHosts;
	}

	/**
	 * Returns a boxed Boolean that is null until setConfigFile is called.
	 */
	public Boolean getConfigFile() {
		return configFile;
	}

	public void setConfigFile(Boolean configFile) {
		this.configFile = configFile;
	}

	public String getVcUrl() {
		return vcUrl;
	}

	public void setVcUrl(String vcUrl) {
		this.vcUrl = vcUrl;
	}

	public String getVcUsername() {
		return vcUsername;
	}

	public void setVcUsername(String vcUsername) {
		this.vcUsername = vcUsername;
	}

	public String getVcPassword() {
		return vcPassword;
	}

	public void setVcPassword(String vcPassword) {
		this.vcPassword = vcPassword;
	}

	public Integer getVcPort() {
		return vcPort;
	}

	public void setVcPort(Integer vcPort) {
		this.vcPort = vcPort;
	}
}
