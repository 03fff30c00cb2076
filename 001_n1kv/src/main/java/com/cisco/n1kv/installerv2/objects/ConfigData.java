package com.cisco.n1kv.installerv2.objects;

/**
 * Holds installer form values. Every field, including ports, VLAN IDs, IP addresses and yes/no
 * flags, is kept as a String exactly as given. Nothing here parses, trims or validates, and a
 * field never set stays null, so callers that need numbers or booleans must convert them and
 * handle null and non-numeric text themselves.
 */
public class ConfigData
{
	// IP address of vsm
	private String vIP;
	// internal port of vsm
	private String vPort;
	// user ID of vsm
	private String userID;
	// password of vsm
	private String password;
	// confirm password of vsm
	private String confirmPassword;
	// IP address of primary host
	private String primaryHostIP;
	// IP address of secondary host
	private String secHostIP;
	// virtual machine name
	private String vMName;
	// specify layer 2 or layer 3 mode
	private String modeL2L3;
	// IP address of virtual machine management IP
	private String mgmtIPAddress;
	// subnet mask of virtual machine
	private String subnetMask;
	// gateway of virtual machine
	private String gatewayIP;
	// OVA image location
	private String oVAImageLoc;
	// redundancy mode
	private String sysRedundancy;
	// data store location of VSM
	private String vsmDataStore;
	// system VLANs
	private String sysVlans;
	// control port group
	private String controlPortGroup;
	// management port group
	private String mgmtlPortGroup;
	// packet port group
	private String packet;
	// interface for L3 connection
	private String interfaceL3Connect;
	// switch name
	private String switchName;
	// admin username for VSM
	private String adminUserName;
	// admin password for VSM
	private String adminPassword;
	// data center for VSM
	private String sysDataCtr;
	// enable telnet access
	private String telnetEnable;
	// flag for DVS migration
	private String dvsMigrate;
	// virtual machine L3 IP
	private String vmL3IP;
	// virtual machine L3 subnet mask
	private String vmL3Subnet;
	// NIC name for primary host
	private String primaryVMNIC;
	// VLAN ID for primary host
	private String primaryMgmtVlan;
	// primary host data store
	private String primaryDataStore;
	// NIC name for secondary host
	private String secVMNIC;
	// secondary host management VLAN
	private String secMgmtVlan;
	// Data store name for secondary VSM
	private String secDataStore;
	// Domain ID
	private String domainID;
	// DVS deletion users
	private String dvsDeletionUsers;
	// management vlan for the server
	private String managementVLAN;
	// host migration to DVS
	private String migrateHostDVS;
	// control VLAN create new for system port profile
	private String priControlCreateNew;
	// native VLAN for vSwitch
	private String vSwitchNativeVLAN;
	// control VLAN use existing for system port profile
	private String priControlUseExist;
	// control VLAN create for system port profile
	private String priControlCreatenew;
	// control VLAN port group for system port profile
	private String priControlPGName;
	// control VLAN vlan for system port profile
	private String priControlVlan;
	// management VLAN create for system port profile
	private String priMgmtCreateNew;
	// management VLAN use existing for system port profile
	private String priMgmtUseExist;
	// management VLAN port group for system port profile
	private String priMgmtPGName;
	// management VLAN vlan for system port profile
	private String priMgmtVlan;
	// primary management VLAN ID
	private String priMgmtVlanID;
	// packet VLAN port group for system port profile
	private String priPacketPGName;
	// packet VLAN vlan for system port profile
	private String priPacketVlan;
	// Secondary control VLAN create for system port profile
	private String secControlCreateNew;
	// Secondary control VLAN use existing for system port profile
	private String secControlUseExist;
	// Secondary control VLAN port group for system port profile
	private String secControlPGName;
	// Secondary control VLAN vlan for system port profile
	private String secControlVlan;
	// Secondary management VLAN create for system port profile
	private String secMgmtCreateNew;
	// Secondary management VLAN use existing for system port profile
	private String secMgmtUseExist;
	// Secondary management VLAN port group for system port profile
	private String secMgmtPGName;
	// Secondary management VLAN vlan for system port profile
	private String secMgmtVlanID;
	// Secondary packet VLAN port group for system port profile
	private String secPacketPGName;
	// Secondary packet VLAN vlan for system port profile
	private String secPacketVlan;
	// primary packet create new
	private String priPacketCreateNew;
	// primary packet use existing
	private String priPacketUseExist;
	// Secondary packet create new
	private String secPacketCreateNew;
	// Secondary packet use existing
	private String secPacketUseExist;
	// Primary VMnic native VLAN
	private String primaryNativeVlan;
	// secondary VMnic native VLAN
	private String secNativeVlan;
	
	/**
	 * migrateHostDVS and dvsMigrate are separate fields, so setting one leaves the other
	 * unchanged.
	 */
	public String getMigrateHostDVS(){
		return migrateHostDVS;
	}
	
	public void setMigrateHostDVS (String migrateHostDVS) {
		this.migrateHostDVS = migrateHostDVS;
	}
	
	public String getPriPacketCreateNew() {
		return priPacketCreateNew;
	}

	public void setPriPacketCreateNew(String priPacketCreateNew) {
		this.priPacketCreateNew = priPacketCreateNew;
	}

	public String getPriPacketUseExist() {
		return priPacketUseExist;
	}

	public void setPriPacketUseExist(String priPacketUseExist) {
		this.priPacketUseExist = priPacketUseExist;
	}

	public String getSecPacketCreateNew() {
		return secPacketCreateNew;
	}

	public void setSecPacketCreateNew(String secPacketCreateNew) {
		this.secPacketCreateNew = secPacketCreateNew;
	}

	public String getSecPacketUseExist() {
		return secPacketUseExist;
	}

	public void setSecPacketUseExist(String secPacketUseExist) {
		this.secPacketUseExist = secPacketUseExist;
	}
	
	public String getSecMgmtVlanID() {
		// secMgmtVlanID is stored apart from secMgmtVlan, and the two pairs of accessors do not
		// share storage. getPriMgmtVlanID and setPriMgmtVlanID read and write their own
		// field, priMgmtVlanID.
		return secMgmtVlanID;
	}

	public void setSecMgmtVlanID(String secMgmtVlanID) {
		this.secMgmtVlanID = secMgmtVlanID;
	}
	
	/**
	 * priControlCreatenew, with a lowercase n, is a different field from priControlCreateNew. Java
	 * names are case-sensitive, so a value set through this pair is not seen by
	 * getPriControlCreateNew, and the reverse is also true.
	 */
	public String getPriControlCreatenew() {
		return priControlCreatenew;
	}

	public void setPriControlCreatenew(String priControlCreatenew) {
		this.priControlCreatenew = priControlCreatenew;
	}
	
	/**
	 * primaryNativeVlan, secNativeVlan and vSwitchNativeVLAN are three independent values, and no
	 * accessor copies one into another.
	 */
	public String getPrimaryNativeVlan() {
		return primaryNativeVlan;
	}

	public void setPrimaryNativeVlan(String primaryNativeVlan) {
		this.primaryNativeVlan = primaryNativeVlan;
	}

	public String getSecNativeVlan() {
		return secNativeVlan;
	}

	public void setSecNativeVlan(String secNativeVlan) {
		this.secNativeVlan = secNativeVlan;
	}

	public String getPrimaryVMNIC() {
		return primaryVMNIC;
	}

	public void setPrimaryVMNIC(String primaryVMNIC) {
		this.primaryVMNIC = primaryVMNIC;
	}

	/**
	 * primaryMgmtVlan and priMgmtVlan are separate fields with their own accessors, and
	 * managementVLAN is a third.
	 */
	public String getPrimaryMgmtVlan() {
		return primaryMgmtVlan;
	}

	public void setPrimaryMgmtVlan(String primaryMgmtVlan) {
		this.primaryMgmtVlan = primaryMgmtVlan;
	}

	public String getPrimaryDataStore() {
		return primaryDataStore;
	}

	public void setPrimaryDataStore(String primaryDataStore) {
		this.primaryDataStore = primaryDataStore;
	}

	public String getSecVMNIC() {
		return secVMNIC;
	}

	public void setSecVMNIC(String secVMNIC) {
		this.secVMNIC = secVMNIC;
	}

	public String getSecMgmtVlan() {
		return secMgmtVlan;
	}

	public void setSecMgmtVlan(String secMgmtVlan) {
		this.secMgmtVlan = secMgmtVlan;
	}

	public String getSecDataStore() {
		return secDataStore;
	}

	public void setSecDataStore(String secDataStore) {
		this.secDataStore = secDataStore;
	}

	public String getDomainID() {
		return domainID;
	}

	public void setDomainID(String domainID) {
		this.domainID = domainID;
	}

	public String getSysRedundancy() {
		return sysRedundancy;
	}

	public void setSysRedundancy(String sysRedundancy) {
		this.sysRedundancy = sysRedundancy;
	}

	public String getVsmDataStore() {
		return vsmDataStore;
	}

	public void setVsmDataStore(String vsmDataStore) {
		this.vsmDataStore = vsmDataStore;
	}

	/**
	 * All system VLANs are held in one String, and any list format within it is left to callers.
	 */
	public String getSysVlans() {
		return sysVlans;
	}

	public void setSysVlans(String sysVlans) {
		this.sysVlans = sysVlans;
	}

	public String getControlPortGroup() {
		return controlPortGroup;
	}

	public void setControlPortGroup(String controlPortGroup) {
		this.controlPortGroup = controlPortGroup;
	}

	public String getMgmtlPortGroup() {
		return mgmtlPortGroup;
	}

	public void setMgmtlPortGroup(String mgmtlPortGroup) {
		this.mgmtlPortGroup = mgmtlPortGroup;
	}

	/**
	 * packet holds the packet port group name apart from priPacketPGName and secPacketPGName.
	 */
	public String getPacket() {
		return packet;
	}

	public void setPacket(String packet) {
		this.packet = packet;
	}

	public String getInterfaceL3Connect() {
		return interfaceL3Connect;
	}

	public void setInterfaceL3Connect(String interfaceL3Connect) {
		this.interfaceL3Connect = interfaceL3Connect;
	}

	public String getSwitchName() {
		return switchName;
	}

	public void setSwitchName(String switchName) {
		this.switchName = switchName;
	}

	public String getAdminUserName() {
		return adminUserName;
	}

	public void setAdminUserName(String adminUserName) {
		this.adminUserName = adminUserName;
	}

	/**
	 * adminPassword and password are separate fields, and each getter returns the stored text
	 * unchanged.
	 */
	public String getAdminPassword() {
		return adminPassword;
	}

	public void setAdminPassword(String adminPassword) {
		this.adminPassword = adminPassword;
	}

	public String getSysDataCtr() {
		return sysDataCtr;
	}

	/**
	 * The argument is stored in sysDataCtr, because the class has no separate svs field.
	 */
	public void setSysDataCtr(String svsDataCtr) {
		this.sysDataCtr = svsDataCtr;
	}

	public String getTelnetEnable() {
		return telnetEnable;
	}

	public void setTelnetEnable(String telnetEnable) {
		this.telnetEnable = telnetEnable;
	}

	public String getDvsMigrate() {
		return dvsMigrate;
	}

	public void setDvsMigrate(String dvsMigrate) {
		this.dvsMigrate = dvsMigrate;
	}

	public String getVmL3IP() {
		return vmL3IP;
	}

	public void setVmL3IP(String vmL3IP) {
		this.vmL3IP = vmL3IP;
	}

	public String getVmL3Subnet() {
		return vmL3Subnet;
	}

	public void setVmL3Subnet(String vmL3Subnet) {
		this.vmL3Subnet = vmL3Subnet;
	}

	public String getPrimaryHostIP() {
		return primaryHostIP;
	}

	public void setPrimaryHostIP(String primaryHostIP) {
		this.primaryHostIP = primaryHostIP;
	}

	public String getSecHostIP() {
		return secHostIP;
	}

	public void setSecHostIP(String secHostIP) {
		this.secHostIP = secHostIP;
	}

	/**
	 * For field names whose second letter is uppercase (vMName, oVAImageLoc, vIP, vPort,
	 * vSwitchNativeVLAN), the accessors keep the lowercase first letter after get/set. Under
	 * JavaBeans naming, the property name therefore equals the field name.
	 */
	public String getvMName() {
		return vMName;
	}

	public void setvMName(String vMName) {
		this.vMName = vMName;
	}

	public String getModeL2L3() {
		return modeL2L3;
	}

	public void setModeL2L3(String modeL2L3) {
		this.modeL2L3 = modeL2L3;
	}

	public String getMgmtIPAddress() {
		return mgmtIPAddress;
	}

	public void setMgmtIPAddress(String mgmtIPAddress) {
		this.mgmtIPAddress = mgmtIPAddress;
	}

	public String getSubnetMask() {
		return subnetMask;
	}

	public void setSubnetMask(String subnetMask) {
		this.subnetMask = subnetMask;
	}

	public String getGatewayIP() {
		return gatewayIP;
	}

	public void setGatewayIP(String gatewayIP) {
		this.gatewayIP = gatewayIP;
	}

	public String getoVAImageLoc() {
		return oVAImageLoc;
	}

	public void setoVAImageLoc(String oVAImageLoc) {
		this.oVAImageLoc = oVAImageLoc;
	}

	public String getvIP() {
		return vIP;
	}

	public void setvIP(String vIP) {
		this.vIP = vIP;
	}

	/**
	 * vPort is a String. Integer.parseInt on it throws NumberFormatException for null, an empty
	 * string or non-numeric text.
	 */
	public String getvPort() {
		return vPort;
	}

	public void setvPort(String vPort) {
		this.vPort = vPort;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * @return the priControlCreateNew
	 */
	public String getPriControlCreateNew() {
		return priControlCreateNew;
	}

	/**
	 * @param priControlCreateNew the priControlCreateNew to set
	 */
	public void setPriControlCreateNew(String priControlCreateNew) {
		this.priControlCreateNew = priControlCreateNew;
	}

	/**
	 * @return the vSwitchNativeVLAN
	 */
	public String getvSwitchNativeVLAN() {
		return vSwitchNativeVLAN;
	}

	/**
	 * @param vSwitchNativeVLAN the vSwitchNativeVLAN to set
	 */
	public void setvSwitchNativeVLAN(String vSwitchNativeVLAN) {
		this.vSwitchNativeVLAN = vSwitchNativeVLAN;
	}

	/**
	 * @return the priControlUseExist
	 */
	public String getPriControlUseExist() {
		return priControlUseExist;
	}

	/**
	 * @param priControlUseExist the priControlUseExist to set
	 */
	public void setPriControlUseExist(String priControlUseExist) {
		this.priControlUseExist = priControlUseExist;
	}

	/**
	 * @return the priControlPGName
	 */
	public String getPriControlPGName() {
		return priControlPGName;
	}

	/**
	 * @param priControlPGName the priControlPGName to set
	 */
	public void setPriControlPGName(String priControlPGName) {
		this.priControlPGName = priControlPGName;
	}

	/**
	 * @return the priControlVlan
	 */
	public String getPriControlVlan() {
		return priControlVlan;
	}

	/**
	 * @param priControlVlan the priControlVlan to set
	 */
	public void setPriControlVlan(String priControlVlan) {
		this.priControlVlan = priControlVlan;
	}

	/**
	 * @return the priMgmtCreateNew
	 */
	public String getPriMgmtCreateNew() {
		return priMgmtCreateNew;
	}

	/**
	 * @param priMgmtCreateNew the priMgmtCreateNew to set
	 */
	public void setPriMgmtCreateNew(String priMgmtCreateNew) {
		this.priMgmtCreateNew = priMgmtCreateNew;
	}

	/**
	 * @return the priMgmtUseExist
	 */
	public String getPriMgmtUseExist() {
		return priMgmtUseExist;
	}

	/**
	 * @param priMgmtUseExist the priMgmtUseExist to set
	 */
	public void setPriMgmtUseExist(String priMgmtUseExist) {
		this.priMgmtUseExist = priMgmtUseExist;
	}

	/**
	 * @return the priMgmtPGName
	 */
	public String getPriMgmtPGName() {
		return priMgmtPGName;
	}

	/**
	 * @param priMgmtPGName the priMgmtPGName to set
	 */
	public void setPriMgmtPGName(String priMgmtPGName) {
		this.priMgmtPGName = priMgmtPGName;
	}

	/**
	 * @return the priMgmtVlan
	 */
	public String getPriMgmtVlan() {
		return priMgmtVlan;
	}

	/**
	 * @param priMgmtVlan the priMgmtVlan to set
	 */
	public void setPriMgmtVlan(String priMgmtVlan) {
		this.priMgmtVlan = priMgmtVlan;
	}

	/**
	 * @return the priPacketPGName
	 */
	public String getPriPacketPGName() {
		return priPacketPGName;
	}

	/**
	 * @param priPacketPGName the priPacketPGName to set
	 */
	public void setPriPacketPGName(String priPacketPGName) {
		this.priPacketPGName = priPacketPGName;
	}

	/**
	 * @return the priPacketVlan
	 */
	public String getPriPacketVlan() {
		return priPacketVlan;
	}

	/**
	 * @param priPacketVlan the priPacketVlan to set
	 */
	public void setPriPacketVlan(String priPacketVlan) {
		this.priPacketVlan = priPacketVlan;
	}

	/**
	 * @return the secControlCreateNew
	 */
	public String getSecControlCreateNew() {
		return secControlCreateNew;
	}

	/**
	 * @param secControlCreateNew the secControlCreateNew to set
	 */
	public void setSecControlCreateNew(String secControlCreateNew) {
		this.secControlCreateNew = secControlCreateNew;
	}

	/**
	 * @return the secControlUseExist
	 */
	public String getSecControlUseExist() {
		return secControlUseExist;
	}

	/**
	 * @param secControlUseExist the secControlUseExist to set
	 */
	public void setSecControlUseExist(String secControlUseExist) {
		this.secControlUseExist = secControlUseExist;
	}

	/**
	 * @return the secControlPGName
	 */
	public String getSecControlPGName() {
		return secControlPGName;
	}

	/**
	 * @param secControlPGName the secControlPGName to set
	 */
	public void setSecControlPGName(String secControlPGName) {
		this.secControlPGName = secControlPGName;
	}

	/**
	 * @return the secControlVlan
	 */
	public String getSecControlVlan() {
		return secControlVlan;
	}

	/**
	 * @param secControlVlan the secControlVlan to set
	 */
	public void setSecControlVlan(String secControlVlan) {
		this.secControlVlan = secControlVlan;
	}

	/**
	 * @return the secMgmtCreateNew
	 */
	public String getSecMgmtCreateNew() {
		return secMgmtCreateNew;
	}

	/**
	 * @param secMgmtCreateNew the secMgmtCreateNew to set
	 */
	public void setSecMgmtCreateNew(String secMgmtCreateNew) {
		this.secMgmtCreateNew = secMgmtCreateNew;
	}

	/**
	 * @return the secMgmtUseExist
	 */
	public String getSecMgmtUseExist() {
		return secMgmtUseExist;
	}

	/**
	 * @param secMgmtUseExist the secMgmtUseExist to set
	 */
	public void setSecMgmtUseExist(String secMgmtUseExist) {
		this.secMgmtUseExist = secMgmtUseExist;
	}

	/**
	 * @return the secMgmtPGName
	 */
	public String getSecMgmtPGName() {
		return secMgmtPGName;
	}

	/**
	 * @param secMgmtPGName the secMgmtPGName to set
	 */
	public void setSecMgmtPGName(String secMgmtPGName) {
		this.secMgmtPGName = secMgmtPGName;
	}

	/**
	 * @return the priMgmtVlanID
	 */
	public String getPriMgmtVlanID() {
		// This returns priMgmtVlanID, kept apart from the value getSecMgmtVlanID returns.
		return priMgmtVlanID;
	}

	/**
	 * @param priMgmtVlanID the priMgmtVlanID to set
	 */
	public void setPriMgmtVlanID(String priMgmtVlanID) {
		// setPriMgmtVlanID and setSecMgmtVlanID write separate fields, so neither overwrites
		// the other.
		this.priMgmtVlanID = priMgmtVlanID;
	}

	/**
	 * @return the secPacketPGName
	 */
	public String getSecPacketPGName() {
		return secPacketPGName;
	}

	/**
	 * @param secPacketPGName the secPacketPGName to set
	 */
	public void setSecPacketPGName(String secPacketPGName) {
		this.secPacketPGName = secPacketPGName;
	}

	/**
	 * @return the secPacketVlan
	 */
	public String getSecPacketVlan() {
		return secPacketVlan;
	}

	/**
	 * @param secPacketVlan the secPacketVlan to set
	 */
	public void setSecPacketVlan(String secPacketVlan) {
		this.secPacketVlan = secPacketVlan;
	}

	/**
	 * password and confirmPassword are stored independently, and nothing here checks that they
	 * match.
	 */
	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	/**
	 * @return the managementVLAN
	 */
	public String getManagementVLAN() {
		return managementVLAN;
	}

	/**
	 * @param managementVLAN the managementVLAN to set
	 */
	public void setManagementVLAN(String managementVLAN) {
		this.managementVLAN = managementVLAN;
	}

	/**
	 * @return the dvsDeletionUsers
	 */
	public String getDvsDeletionUsers() {
		return dvsDeletionUsers;
	}

	/**
	 * @param dvsDeletionUsers the dvsDeletionUsers to set
	 */
	public void setDvsDeletionUsers(String dvsDeletionUsers) {
		this.dvsDeletionUsers = dvsDeletionUsers;
	}
}
