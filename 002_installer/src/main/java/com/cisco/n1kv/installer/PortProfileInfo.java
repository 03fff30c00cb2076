/*
 * Holds one port profile's settings as plain mutable values that are set and read through
 * accessors, with no validation or parsing. Constructing an instance also passes the class logger
 * to the installer wizard's file-handler setup when the wizard has a handler.
 */
package com.cisco.n1kv.installer;

import com.cisco.n1kv.installer.wizard.VSMInstallWizard;

import java.util.Arrays;
import java.util.logging.Logger;

public class PortProfileInfo {
	// Logging
	private static Logger N1KVLogger = Logger
			.getLogger(PortProfileInfo.class.getName());

	private String name;
	private String type;
	private String mode;
	private String allowedVlan;
	private String systemVlan;
	// Required for Port Channels only. If not present, then assume not
	// port-channel.
	private boolean isChannelGroup;
	/**
	 * Set independently of isChannelGroup; nothing here clears or checks this value when that flag
	 * is false.
	 */
	private String channelGroupMode;
	private boolean l3Capability;

	public PortProfileInfo() {
		// Attaches only when the wizard has a file handler and the logger does not already hold
		// it, so building many profiles does not add it twice.
		if (VSMInstallWizard.getFileHandler() != null
				&& !Arrays.asList(N1KVLogger.getHandlers()).contains(
						VSMInstallWizard.getFileHandler()))
			VSMInstallWizard.addFileHandler(N1KVLogger);
		l3Capability = false;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getAllowedVlan() {
		return allowedVlan;
	}

	public void setAllowedVlan(String allowedVlan) {
		this.allowedVlan = allowedVlan;
	}

	public String getSystemVlan() {
		return systemVlan;
	}

	public void setSystemVlan(String systemVlan) {
		this.systemVlan = systemVlan;
	}

	public boolean isChannelGroup() {
		return isChannelGroup;
	}

	public void setChannelGroup(boolean isChannelGroup) {
		this.isChannelGroup = isChannelGroup;
	}

	public String getChannelGroupMode() {
		return channelGroupMode;
	}

	public void setChannelGroupMode(String channelGroupMode) {
		this.channelGroupMode = channelGroupMode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isL3Capability() {
		return l3Capability;
	}

	public void setL3Capability(boolean l3Capability) {
		this.l3Capability = l3Capability;
	}

}
