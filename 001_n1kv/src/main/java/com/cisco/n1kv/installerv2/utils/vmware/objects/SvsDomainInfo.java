/*
 * Holds domain settings as strings: an identifier, packet and control VLANs, a mode that starts as
 * "L2", and an interface name read through getL3intf.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.util.logging.Logger;

/**This object holds the Domain information
 *
 */
public class SvsDomainInfo {
	private static Logger N1KVLogger = Logger.getLogger(SvsDomainInfo.class.getName());
	String domainId;
	String packetVlan;
	String controlVlan;
	String mode;
	/**
	 * Package-private and capitalised; the setter assigns it without "this" because the parameter
	 * name differs in case.
	 */
	String L3intf;
	
	public SvsDomainInfo(){
            ApplicationHelper.addFileHandler(N1KVLogger);
		mode="L2";
		
		
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getL3intf() {
		return L3intf;
	}

	public void setL3intf(String l3intf) {
		L3intf = l3intf;
	}

	public String getDomainId() {
		return domainId;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public String getPacketVlan() {
		return packetVlan;
	}

	public void setPacketVlan(String packetVlan) {
		this.packetVlan = packetVlan;
	}

	public String getControlVlan() {
		return controlVlan;
	}

	public void setControlVlan(String controlVlan) {
		this.controlVlan = controlVlan;
	}
	

}
