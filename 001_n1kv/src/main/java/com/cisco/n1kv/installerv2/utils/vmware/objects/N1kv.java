/*
 * Builds CLI command text for the switch supervisor and sends it through the static
 * XmlAgentHandler.send, either with this object's address and credentials (instance members) or
 * with ones passed on each call (static members). Most configuration paths pass the reply through
 * check, which turns a reply that XmlAgentHandler.isError flags into an IOException, while most
 * show paths return the raw reply text unchecked. Two polling loops wait for the switch to come
 * up: one reads the published extension over HTTP, the other tries SSH logins. sendConfig and
 * sendSvsConnectionConfig need setSvsConnInfo, and sendConfig also needs setSvsDomainInfo, called
 * first.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import com.trilead.ssh2.Connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The switch's supervisor (VSM): configuration and show commands over its XML agent
 * (see XmlAgentHandler), the vCenter extension over HTTP.
 * Instance members log failures and return false/null; static members throw.
 */
public class N1kv {

	/**
	 * Shared by all instances and static methods; each constructor call passes it to
	 * ApplicationHelper.addFileHandler.
	 */
	private static Logger N1KVLogger = Logger.getLogger(N1kv.class.getName());

	private String ipAddress;
	private String username;
	private String password;
	/**
	 * Read only by sendConfig and the connection CLI; if unset, those methods hit a
	 * NullPointerException, which is logged and reported as false.
	 */
	private SvsConnectionInfo svsConnInfo;
	private SvsDomainInfo svsDomainInfo;
	private XmlAgentHandler xmlHandler;

	public N1kv() {
		ApplicationHelper.addFileHandler(N1KVLogger);
		// The handler receives this instance, but every send in this class goes through the static
		// XmlAgentHandler.send instead.
		xmlHandler = new XmlAgentHandler(this);
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSvsConnInfo(SvsConnectionInfo svsConnInfo) {
		this.svsConnInfo = svsConnInfo;
	}

	public void setSvsDomainInfo(SvsDomainInfo svsDomainInfo) {
		this.svsDomainInfo = svsDomainInfo;
	}

	public XmlAgentHandler getXmlHandler() {
		return xmlHandler;
	}

	/**
	 * Reads the extension the switch publishes for vCenter (http://<vsm>/extension.xml),
	 * waiting up to 10 x 5 s for the switch to come up.
	 * @return the extension, null if it cannot be read
	 */
	public ExtensionInfo getExtensionInfo() {
		// Any exception in an attempt (connect, timeout, HTTP error, parse failure) is logged and
		// followed by a 5 s sleep, including after the tenth attempt, before null is returned.
		for (int count = 1; count <= 10; count++) {
			try {
				URLConnection uc = new URL("http://" + ipAddress + "/extension.xml").openConnection();
				// Each of connect and read can take up to 5 s, so one failing attempt can last
				// about 15 s with the sleep.
				uc.setConnectTimeout(5000);
				uc.setReadTimeout(5000);
				InputStream in = uc.getInputStream();
				Document doc;
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// With this feature a document carrying a DOCTYPE fails to parse, which counts
					// as a failed attempt and is retried.
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					doc = dbf.newDocumentBuilder().parse(in);
				} finally {
					in.close();
				}
				ExtensionInfo ext = new ExtensionInfo();
				ext.setKey(text(doc, "key"));
				ext.setVersion(text(doc, "version"));
				ext.setCompany(text(doc, "company"));
				ext.setLabel(text(doc, "label"));
				ext.setSummary(text(doc, "summary"));
				ext.setServerUrl(text(doc, "serverUrl"));
				ext.setCertificate(text(doc, "certificate"));
				// A missing key ends the method at once with null and no retry, unlike exceptions;
				// the other fields may stay null.
				if (ext.getKey() == null) {
					N1KVLogger.severe("Extension Parse Error: no key.");
					return null;
				}
				return ext;
			} catch (Exception e) {
				N1KVLogger.info("Waiting for VSM to come up, ignoring exception. #" + count);
				N1KVLogger.info(ApplicationHelper.stack2string(e));
			}
			sleep(5000);
		}
		return null;
	}

	/**
	 * Takes the first element with that tag anywhere in the document; "<key>  abc  </key>" gives
	 * "abc", and an absent tag gives null.
	 */
	private static String text(Document doc, String tag) {
		NodeList nl = doc.getElementsByTagName(tag);
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
	}

	/**
	 * show svs connections
	 * @return the XML reply, null if the VSM cannot be read
	 */
	public String getShowSvsConnection() {
		return show("show svs connections");
	}

	/**
	 * Sends the SVS domain and the SVS connection (with connect).
	 * @return false if the VSM refused it or cannot be reached
	 */
	public boolean sendConfig() {
		try {
			// The commands are joined with newlines into one submission; e.g. domain id 100, mode
			// L2, control 260, packet 261 yields "configure terminal\nsvs-domain\ndomain id
			// 100\ncontrol vlan 260\npacket vlan 261\nsvs mode L2" followed by the connection
			// lines.
			String cli = "configure terminal\nsvs-domain";
			if (svsDomainInfo.getDomainId() != null)
				cli += "\ndomain id " + svsDomainInfo.getDomainId();
			// Only the exact string "L3" selects L3; any other mode, null included, takes the L2
			// branch.
			if ("L3".equals(svsDomainInfo.getMode())) {
				cli += "\nsvs mode L3 interface " + svsDomainInfo.getL3intf();
			} else {
				if (svsDomainInfo.getControlVlan() != null)
					cli += "\ncontrol vlan " + svsDomainInfo.getControlVlan();
				if (svsDomainInfo.getPacketVlan() != null)
					cli += "\npacket vlan " + svsDomainInfo.getPacketVlan();
				cli += "\nsvs mode L2";
			}
			return config(cli + "\n" + connectionCli());
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}

	/**
	 * Sends the SVS connection (with connect) to a VSM whose domain is set.
	 */
	public boolean sendSvsConnectionConfig() {
		try {
			return config("configure terminal\n" + connectionCli());
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}

	/**
	 * Same as sendSvsConnectionConfig (appliance flow).
	 */
	public boolean sendConnectConfig() {
		return sendSvsConnectionConfig();
	}

	private String connectionCli() {
		String cli = "svs connection " + svsConnInfo.getConnectionName() + "\nprotocol vmware-vim"
				+ "\nremote ip address " + svsConnInfo.getRemoteIpAddress();
		if (svsConnInfo.getRemotePort() != null)
			cli += " port " + svsConnInfo.getRemotePort();
		return cli + "\nvmware dvs datacenter-name " + svsConnInfo.getDatacenterName() + "\nconnect";
	}

	/**
	 * Unlike sendConfig, this throws on an error reply or failed send instead of returning false;
	 * the same holds for sendIntfConf and sendIpRoute.
	 */
	public void sendChangeRoleConfig(String role) throws Exception {
		check(XmlAgentHandler.send(ipAddress, username, password, "system redundancy role " + role));
	}

	/**
	 * @param ipAndMask "address mask"
	 */
	public void sendIntfConf(String intf, String ipAndMask) throws Exception {
		check(XmlAgentHandler.send(ipAddress, username, password,
				"configure terminal\ninterface " + intf + "\nip address " + ipAndMask));
	}

	public void sendIpRoute(String prefix, String gw) throws Exception {
		check(XmlAgentHandler.send(ipAddress, username, password,
				"configure terminal\nip route " + prefix + " " + gw));
	}

	/**
	 * The boolean from config is dropped, so a failure shows only in the log.
	 */
	public void sendVlanCreation(int vlan) {
		config("configure terminal\nvlan " + vlan);
	}

	/**
	 * Creates or updates a port profile, exported to vCenter as a port group and enabled.
	 */
	public void sendPortProfileConfig(PortProfileInfo ppf) {
		try {
			// Only the exact mode "trunk" gets trunk allowed/native VLAN lines; any other mode
			// sets an access VLAN from the same allowed-VLAN value.
			boolean trunk = "trunk".equals(ppf.getMode());
			// A null type throws here; the exception is caught below and logged.
			String cli = "configure terminal\nport-profile type " + ppf.getType().toLowerCase() + " " + ppf.getName()
					+ "\nvmware port-group\nswitchport mode " + ppf.getMode();
			if (trunk) {
				cli += "\nswitchport trunk allowed vlan " + ppf.getAllowedVlan();
				if (ppf.getNativeVlan() != null && ppf.getNativeVlan().length() > 0)
					cli += "\nswitchport trunk native vlan " + ppf.getNativeVlan();
			} else {
				cli += "\nswitchport access vlan " + ppf.getAllowedVlan();
			}
			// The channel-group mode is appended only when non-null, giving "channel-group auto
			// mode on" or "channel-group auto mode on <mode>".
			if (ppf.isChannelGroup())
				cli += "\nchannel-group auto mode on" + (ppf.getChannelGroupMode() == null ? "" : " " + ppf.getChannelGroupMode());
			if (ppf.isL3Capability())
				cli += "\ncapability l3control";
			if (ppf.isMaxPortsSet())
				cli += "\nmax-ports " + ppf.getMaxPorts();
			if (ppf.isMinPortsSet())
				cli += "\nmin-ports " + ppf.getMinPorts();
			if (ppf.getSystemVlan() != null && ppf.getSystemVlan().length() > 0)
				cli += "\nsystem vlan " + ppf.getSystemVlan();
			// Every profile ends enabled and not shut down; the result is not reported to the
			// caller.
			config(cli + "\nno shutdown\nstate enabled");
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
	}

	public void sendCopyRunConfig() {
		config("copy running-config startup-config");
	}

	public String sendShowVlanAllPorts() {
		return show("show vlan all-ports");
	}

	public String sendShowPortProfileUsage() {
		return show("show port-profile usage");
	}

	public String sendShowPortProfileByName(String name) {
		return show("show port-profile name " + name);
	}

	public String sendShowPortProfileBrief() {
		return show("show port-profile brief");
	}

	/**
	 * The reply is not checked, so an error reply comes back as text; null means only that the
	 * send threw.
	 */
	private String show(String cmd) {
		try {
			return XmlAgentHandler.send(ipAddress, username, password, cmd);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return null;
		}
	}

	/**
	 * True only when the send returned and check found no error in the reply.
	 */
	private boolean config(String cli) {
		try {
			check(XmlAgentHandler.send(ipAddress, username, password, cli));
			return true;
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}

	/**
	 * Returns the reply unchanged when it is not flagged, so callers can chain on it.
	 */
	private static String check(String reply) throws IOException {
		if (XmlAgentHandler.isError(reply)) {
			throw new IOException("VSM error: " + reply);
		}
		return reply;
	}

	/**
	 * Restores the interrupt flag instead of propagating it; with the flag set, later sleeps in
	 * the same loop return at once, so the remaining tries run without delay.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Waits until the VSM accepts an SSH login, one try every 10 s.
	 * @return true once logged in; false if the password is refused or all tries fail
	 */
	public static boolean sshWaitForOnline(String ip, String user, String pass, int tries) throws Exception {
		// Both "no answer" (1) and "password refused" (2) map to false.
		return sshWaitForOnlineForVCInstall(ip, user, pass, tries) == 0;
	}

	/**
	 * @return 0 logged in, 1 the VSM does not answer, 2 the password is refused
	 */
	public static int sshWaitForOnlineForVCInstall(String ip, String user, String pass, int tries) throws Exception {
		// With tries of 0 or less no connection is attempted and 1 is returned.
		for (int i = 1; i <= tries; i++) {
			Connection conn = new Connection(ip);
			try {
				// A null host-key verifier accepts any server key; 10 s is the connect timeout and
				// 30 s the key-exchange timeout.
				conn.connect(null, 10000, 30000);
				// A refused password returns 2 at once without further tries; an IOException
				// during login counts as no answer and is retried.
				return conn.authenticateWithPassword(user, pass) ? 0 : 2;
			} catch (IOException e) {
				N1KVLogger.info("Waiting to SSH, ignore timeout exception. #" + i);
			} finally {
				// Each try opens a fresh Connection and closes it here, whether it succeeded or
				// not.
				conn.close();
			}
			// No sleep after the last try: tries = 3 means at most 3 connects and 2 waits of 10 s.
			if (i < tries)
				sleep(10000);
		}
		return 1;
	}

	/**
	 * Logs in with oldPass and sets newPass as user's password.
	 */
	public static void sendConfPass(String ip, String user, String oldPass, String newPass) throws Exception {
		// The session logs in with oldPass, because the change only takes effect after this
		// command.
		check(XmlAgentHandler.send(ip, user, oldPass, "configure terminal\nusername " + user + " password " + newPass));
	}

	public static void sendCopyRun(String ip, String user, String pass) throws Exception {
		check(XmlAgentHandler.send(ip, user, pass, "copy running-config startup-config"));
	}

	public static String getMgmtIpv4(String ip, String user, String pass) throws Exception {
		return XmlAgentHandler.send(ip, user, pass, "show ip interface mgmt0");
	}

	public static String getMgmtIpv6(String ip, String user, String pass) throws Exception {
		return XmlAgentHandler.send(ip, user, pass, "show ipv6 interface mgmt0");
	}

	/**
	 * @param sup "sup-1" or "sup-2"
	 * @return text with "kickstart variable = ..." and "system variable = ..." lines
	 */
	public static String sendShowBoot(String ip, String user, String pass, String sup) throws Exception {
		return XmlAgentHandler.send(ip, user, pass, "show boot " + sup);
	}

	public static String getRedStatus(String ip, String user, String pass) throws Exception {
		return XmlAgentHandler.send(ip, user, pass, "show system redundancy status");
	}

	/**
	 * svs upgrade start with the temporary addresses given (null ones are left out).
	 */
	public static void sendSvsUpgrade(String ip, String user, String pass, String mgmtIpv4, String mgmtIpv6,
			String controlIpv4) throws Exception {
		String cmd = "svs upgrade start";
		if (mgmtIpv4 != null)
			cmd += " mgmt0 ipv4 " + mgmtIpv4;
		if (mgmtIpv6 != null)
			cmd += " mgmt0 ipv6 " + mgmtIpv6;
		if (controlIpv4 != null)
			cmd += " control0 ipv4 " + controlIpv4;
		check(XmlAgentHandler.send(ip, user, pass, "configure terminal\nsvs-domain\n" + cmd));
	}

	public static String sendShowSvsConnection(String ip, String user, String pass) throws Exception {
		return XmlAgentHandler.send(ip, user, pass, "show svs connections");
	}

	public static void setNoSvsConnect(String ip, String user, String pass, String connName) throws Exception {
		check(XmlAgentHandler.send(ip, user, pass, "configure terminal\nsvs connection " + connName + "\nno connect"));
	}

	public static void sendChangeRole(String ip, String user, String pass, String role) throws Exception {
		check(XmlAgentHandler.send(ip, user, pass, "system redundancy role " + role));
	}

	/**
	 * @return the reply; it holds "invalid-value" if the images are refused
	 */
	public static String sendInstall(String ip, String user, String pass, String kickstart, String system)
			throws Exception {
		// Returned without check so the caller can look for "invalid-value" itself.
		return XmlAgentHandler.send(ip, user, pass, "install all kickstart " + kickstart + " system " + system);
	}

	/**
	 * @param module "sup-1"/"sup-2", or "null" for the boot variables of both
	 */
	public static void sendNoBoot(String ip, String user, String pass, String module) throws Exception {
		// Compares with the literal text "null", not a null reference; that case sends "no boot
		// kickstart\nno boot system" with no module.
		String sup = "null".equals(module) ? "" : " " + module;
		check(XmlAgentHandler.send(ip, user, pass,
				"configure terminal\nno boot kickstart" + sup + "\nno boot system" + sup));
	}

	public static void sendBoot(String ip, String user, String pass, String module, String kickstart,
			String system) throws Exception {
		// Here the module follows the image name on each line, and kickstart is set before system.
		check(XmlAgentHandler.send(ip, user, pass, "configure terminal\nboot kickstart " + kickstart + " " + module
				+ "\nboot system " + system + " " + module));
	}

	public static void sendBootAll(String ip, String user, String pass, String kickstart, String system)
			throws Exception {
		// No module is named, and system is set before kickstart.
		check(XmlAgentHandler.send(ip, user, pass,
				"configure terminal\nboot system " + system + "\nboot kickstart " + kickstart));
	}

	public static String getShowSvsDomain(String ip, String user, String pass) throws Exception {
		return XmlAgentHandler.send(ip, user, pass, "show svs domain");
	}

	/**
	 * reload module <module>; with wait false the session may drop, which is not an error.
	 */
	public static void sendReloadModule(String ip, String user, String pass, String module, boolean wait)
			throws Exception {
		String reply;
		try {
			// The reload may end the session before a reply arrives.
			reply = XmlAgentHandler.send(ip, user, pass, "reload module " + module);
		} catch (IOException e) {
			// With wait true the IOException propagates; with wait false the method returns
			// without a reply to check. Other exception types propagate either way.
			if (wait)
				throw e;
			N1KVLogger.info("Session closed by reload of module " + module);
			return;
		}
		check(reply);
	}

	public static void sendRestoreConf(String ip, String user, String pass, String file) throws Exception {
		check(XmlAgentHandler.send(ip, user, pass, "copy " + file + " running-config"));
	}

	public static String getShowVersion(String ip, String user, String pass) throws Exception {
		return XmlAgentHandler.send(ip, user, pass, "show version");
	}

	public static String sendSvsUpgradeComplete(String ip, String user, String pass) throws Exception {
		// The reply is returned unchecked; the caller must inspect it for errors.
		return XmlAgentHandler.send(ip, user, pass, "configure terminal\nsvs-domain\nsvs upgrade complete");
	}

	public static String getShowModule(String ip, String user, String pass) throws Exception {
		return XmlAgentHandler.send(ip, user, pass, "show module");
	}

	public static String getShowModuleVem(String ip, String user, String pass) throws Exception {
		return XmlAgentHandler.send(ip, user, pass, "show module vem");
	}
}
