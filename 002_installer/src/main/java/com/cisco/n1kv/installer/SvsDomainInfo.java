/*
 * Holds an SVS domain's ID, VLANs, mode and L3 interface as strings. Mode defaults to L2, and each
 * construction passes the logger to the wizard's file-handler setup.
 */
package com.cisco.n1kv.installer;

import com.cisco.n1kv.installer.wizard.VSMInstallWizard;

import java.util.logging.Logger;

public class SvsDomainInfo {
	// Logging
	private static Logger N1KVLogger = Logger
			.getLogger(SvsDomainInfo.class.getName());

	String domainId;
	String packetVlan;
	String controlVlan;
	String mode;
	String L3intf;

	public SvsDomainInfo() {
		VSMInstallWizard.addFileHandler(N1KVLogger);
		mode = "L2";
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
		// The field name is capitalised, so the lowercase parameter does not shadow it and no this
		// prefix is needed.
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
