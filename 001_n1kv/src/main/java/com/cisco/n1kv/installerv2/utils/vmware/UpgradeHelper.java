package com.cisco.n1kv.installerv2.utils.vmware;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Module;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.PortProfileInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UpgradeHelper {

	/** logging **/
	private Logger N1KVLogger = Logger.getLogger(UpgradeHelper.class.getName());
	
	/** vsm ip **/
	private String vsmIp;
	
	/** user name **/
	private String user;
	
	/** password **/
	private String pass;
	
	/**
	 * constructor
	 */
	public UpgradeHelper() {
		ApplicationHelper.addFileHandler(N1KVLogger);
	}
	
	/**
	 * constructor for testing only
	 * @param testOnly
	 */
	public UpgradeHelper(boolean testOnly) {}

	/**
	 * Creates a document builder factory that does not resolve
	 * external entities or DTDs.
	 * @return DocumentBuilderFactory
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Every setFeature call sits in one try, so if the parser rejects one feature the ones
		// after it are not applied, and the factory is returned with whatever was set before the
		// failure.
		try {
			dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// parser does not support one of these features, keep its defaults
		}
		return dbf;
	}

	/**
	 * @return the vsmIp
	 */
	public String getVsmIp() {
		return vsmIp;
	}

	/**
	 * @param vsmIp The vsmIp to set
	 */
	public void setVsmIp(String vsmIp) {
		this.vsmIp = vsmIp;
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @param user The user to set
	 */
	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * @return the pass
	 */
	public String getPass() {
		return pass;
	}

	/**
	 * @param pass The pass to set
	 */
	public void setPass(String pass) {
		this.pass = pass;
	}
	
	/**
	 * Does this switch have an mgmt IPV4
	 * address configured.
	 * @return boolean
	 * @throws Exception
	 */
	public boolean containsMgmtIpv4() throws Exception {

		// first request to get the list of links and their status
		String ipv4 = N1kv.getMgmtIpv4(vsmIp, user, pass);

		// parse xml to find if mgmt 0 has an IPV4 address
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;

		// Only the N1kv request can throw out of this method; every parsing failure is caught and
		// turned into false.
		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(ipv4));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();

			// get the ROW_intf , there should be
			// at least 1
			NodeList ipInfo = doc.getElementsByTagName("ROW_intf");

			// retrieve info one element at a time
			// since each value could have a set of more 
			// nodes holding the actual values.
			// there is actually only one, but this 
			// is how to grab it if there were more
			Element e = (Element) ipInfo.item(0);
			String val = e.getElementsByTagName("link-state").item(0).getChildNodes().item(0).getNodeValue();

			// Only the first ROW_intf and its first link-state text are read, and the match is
			// case-sensitive. Parse errors and unexpected values also yield false, so false alone
			// does not mean the address is absent.
			if ((val).equals("TRUE")){
				return true;
			}
			if ((val).equals("FALSE")) {
				return false;
			}

			N1KVLogger.severe("Error - You shouldn't be here: IPV4, no TRUE or FALSE");
			return false;

		} catch (Exception e) {

			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}
	
	/**
	 * Does this switch have an mgmt IPV6
	 * address configured.
	 * @return boolean
	 * @throws Exception
	 *
	 */
	public boolean containsMgmtIpv6() throws Exception {

		// first request to get the list of links and their status
		String ipv6 = N1kv.getMgmtIpv6(vsmIp, user, pass);

		// parse xml to find if mgmt 0 has an IPV6 address
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;

		try {

			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(ipv6));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();

			// get the ROW_intf , there should be
			// at least 1
			NodeList ipInfo = doc.getElementsByTagName("ROW_intf");
			
			// retrieve info one element at a time
			// since each value could have a set of more 
			// nodes holding the actual values.
			// there is actually only one, but this 
			// is how to grab it if there were more
			Element e = (Element) ipInfo.item(0);
			String val = e.getElementsByTagName("link-state").item(0).getChildNodes().item(0).getNodeValue();

			// Same rules as containsMgmtIpv4: first row only, exact "TRUE" or "FALSE", and false
			// on any parse failure.
			if ((val).equals("TRUE")){
				return true;
			}
			if ((val).equals("FALSE")) {
				return false;
			}

			N1KVLogger.severe("Error - You shouldn't be here: IPV6, no TRUE or FALSE");
			return false;

		} catch (Exception e) {

			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}
	
	/**
	 * show boot of module mod
	 * @param mod
	 * @return String[] kickstart, system
	 * @throws Exception
	 */
	public String[] showBootVar(String mod) 
			throws Exception {

		String boot = N1kv.sendShowBoot(vsmIp, user, pass, mod);

		String searchStr = "kickstart variable = bootflash:/";
		int start = boot.indexOf(searchStr);
		// The +4 keeps the ".bin" extension inside the extracted name.
		int end = boot.indexOf(".bin", start);
		String kickstart = null;

		if (start != -1 && end != -1) {

			kickstart = boot.substring(start + searchStr.length(), end + 4);
		}

		searchStr = "system variable = bootflash:/";
		start = boot.indexOf(searchStr);
		end = boot.indexOf(".bin", start);
		String system = null;

		if (start != -1 && end != -1) {

			// For example, "system variable = bootflash:/s.bin" yields "s.bin", which is returned
			// as "bootflash:s.bin".
			system = boot.substring(start + searchStr.length(), end + 4);
		}

		// The prefix is added even when a value was not found, so both entries are always non-null
		// strings.
		String[] ret = {"bootflash:" + kickstart, "bootflash:" + system};
		return ret;
	}

	
	/**
	 * run show sys int red status
	 * @return Object[] {{String thisSup, String thisSupState},{String otherSup, String otherSupState}}
	 * @throws Exception
	 */
	public Object[] showRedStatus() throws Exception {

		String redStatus = N1kv.getRedStatus(vsmIp, user, pass);

		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(redStatus));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();

			NodeList nl = doc.getElementsByTagName("__readonly__");
			Element e = (Element) nl.item(0);
			String thisSup = e.getElementsByTagName("this_sup").item(0).getChildNodes().item(0).getNodeValue();
			String thisSupState = e.getElementsByTagName("this_sup_rd_st").item(0).getChildNodes().item(0).getNodeValue();
			String otherSup = e.getElementsByTagName("oth_sup").item(0).getChildNodes().item(0).getNodeValue();
			String otherSupState = e.getElementsByTagName("oth_sup_rd_st").item(0).getChildNodes().item(0).getNodeValue();	

			// The first and last characters of each slot value are dropped. A value shorter than
			// two characters makes substring throw, and the method then returns null.
			String[] ret1 = {thisSup.substring(1,thisSup.length()-1), thisSupState};
			String[] ret2 = {otherSup.substring(1,otherSup.length()-1), otherSupState};
			Object[] ret = {ret1, ret2};
			return ret;

		} catch (Exception e) {

			// Any parse or lookup failure yields null rather than an exception, and install and
			// changeBootActive treat null as failure.
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return null;
		}

	}

	/**
	 * Send svs-domain sequence of cmds to start. Part 1
	 * @param mgmtIpv4
	 * @param mgmtIpv6
	 * @param controlIpv4
	 * @throws Exception 
	 */
	public void sendSvsUpgradeStart(String mgmtIpv4, String mgmtIpv6, String controlIpv4) throws Exception {

		N1kv.sendSvsUpgrade(vsmIp, user, pass, mgmtIpv4, mgmtIpv6, controlIpv4);

	}

	/**
	 * Send no svs conn for the current svs connection
	 * @return boolean
	 * @throws Exception 
	 */
	public boolean sendNoSvsConnect() throws Exception {

		String svsConn = N1kv.sendShowSvsConnection(vsmIp, user, pass);

		String connName = null;

		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(svsConn));
		Document doc = db.parse(is);
		doc.getDocumentElement().normalize();

		NodeList nl = doc.getElementsByTagName("__readonly__");
		Element e = (Element) nl.item(0);
		connName = e.getElementsByTagName("conn-name").item(0).getChildNodes().item(0).getNodeValue();

		// False only when conn-name's first child has no value. Parse errors, or a reply without
		// __readonly__ or conn-name, throw to the caller instead.
		if (connName == null){
			return false;
		}

		N1kv.setNoSvsConnect(vsmIp, user, pass, connName);

		return true;

	}

	public boolean sendChangeRole(String role) {

		try {
			N1kv.sendChangeRole(vsmIp, user, pass, role);
		} catch (Exception e) {

			// Any exception, whatever its cause, logs this same message and returns false.
			N1KVLogger.severe("BufferedReader Timeout. Terminating.");
			return false;
		}

		return true;
	}

	/**
	 * method calls install on nexus switch
	 * Also validates that an installation
	 * like this is possible.
	 * @param kickstart
	 * @param system
	 * @throws Exception 
	 */
	public boolean install(String kickstart, String system) throws Exception {

		Object[] mods = showRedStatus();
		String activeModule = null;
		String standbyModule = null;
		if (mods != null) {
			// Index 0 is this supervisor and index 1 the other, each as {slot, state}, as built by
			// showRedStatus.
			String[] mod1 = (String[])mods[0];
			String[] mod2 = (String[])mods[1];
			activeModule = mod1[0];

			// If the standby module isn't present
			if (mod2[1].equals("Not present")) {
				// Only the exact state text "Not present" stops the upgrade here; any other
				// standby state is let through.
				N1KVLogger.info("Standby not detected.");
				return false;
			}

			// If we don't have the slot numbers
			standbyModule = mod2[0];
			if (activeModule == null || standbyModule == null) {
				return false;
			}

			// Get current variables
			String[] oldVars = showBootVar(activeModule);
			// The slots and current boot variables are stored before install is sent, so that
			// cleanBootVars can read them later under these keys. The old variables come from the
			// active slot only.
			ApplicationHelper.wizData.getDataMap().put("activeModSlot", activeModule);
			ApplicationHelper.wizData.getDataMap().put("standbyModSlot", standbyModule);
			ApplicationHelper.wizData.getDataMap().put("oldBootVariables", oldVars);

			// call install
			String ret = N1kv.sendInstall(vsmIp, user, pass, kickstart, system);
			// The install reply is checked only for "invalid-value"; any other text counts as
			// success.
			if (ret.contains("invalid-value")) {

				return false;
			}
		}
		else {
			return false;
		}

		return true;
	}

	/**
	 * Reads the saved boot variables and module slots,
	 * then saves the running config.
	 * @param kickstart
	 * @param system
	 * @return boolean
	 * @throws Exception 
	 */
	public boolean cleanBootVars(String kickstart, String system) throws Exception {

		// These keys are filled by install. If it has not run, all three are null and no exception
		// is raised here.
		String[] oldVars = (String[])ApplicationHelper.wizData.getDataMap().get("oldBootVariables");
		String activeModule = (String)ApplicationHelper.wizData.getDataMap().get("activeModSlot");
		String standbyModule = (String)ApplicationHelper.wizData.getDataMap().get("standbyModSlot");

		// Only the copy of the running config reaches the switch. The method returns true whenever
		// that call does not throw.
		N1kv.sendCopyRun(vsmIp, user, pass);
		return true;
	}

	/**
	 * This method clears the boot variables in slot 1
	 * @return boolean
	 * @throws Exception 
	 */
	public boolean cleanBoot() throws Exception {
		
		// send no boot command on sup-1
		N1kv.sendNoBoot(vsmIp, user, pass, "sup-1");
		return true;
	}
	
	/**
	 * This method sets the boot variables of a single module.
	 * @param kickstart
	 * @param system
	 * @param module
	 * @return boolean
	 * @throws Exception 
	 */
	public boolean setSingleBootVars(String kickstart, String system, 
			String module) throws Exception {
		
		// No boot is sent before boot so that the module's old variables are cleared first. Copy
		// run comes last so that the saved config holds the new values.
		N1kv.sendNoBoot(vsmIp, user, pass, module);
		N1kv.sendBoot(vsmIp, user, pass, module, kickstart, system);
		N1kv.sendCopyRun(vsmIp, user, pass);
		return true;
	}
	
	/**
	 * This method sets all vars to the specified values.
	 * @param kickstart
	 * @param system
	 * @return boolean
	 * @throws Exception 
	 */
	public boolean setAllBootVars(String kickstart, String system) throws Exception {

		// The literal string "null", not a null reference, is passed as the module.
		N1kv.sendNoBoot(vsmIp, user, pass, "null");
		N1kv.sendBootAll(vsmIp, user, pass, kickstart, system);
		N1kv.sendCopyRun(vsmIp, user, pass);
		return true;

	}
	
	/**
	 * This method points the boot variables of the
	 * active module at the given images.
	 * @param kickstart
	 * @param system
	 * @throws Exception 
	 */
	public boolean changeBootActive(String kickstart, String system) throws Exception {

		Object[] mods = showRedStatus();
		String activeModule = null;
		if (mods != null) {

			String[] mod1 = (String[])mods[0];
			// Only the active slot is touched, using the same clear, set and save order as
			// setSingleBootVars.
			activeModule = mod1[0];

			// just return since we couldn't get the active module
			// slot #'s.
			if (activeModule == null) {
				return false;
			}

			// turn off active module bootvars and point to new kickstart and system

			N1kv.sendNoBoot(vsmIp, user, pass, activeModule);
			N1kv.sendBoot(vsmIp, user, pass, activeModule,kickstart,system);
			N1kv.sendCopyRun(vsmIp, user, pass);
		}
		else {
			return false;
		}

		return true;
	}

	/**
	 * method returns the string mode between <svs_mode></svs_mode> tags
	 * @returns String[] ret: ret[0]= mode, ret[1] = interface (null if none)
	 * @throws Exception 
	 */
	public String[] getSvsDomainInfo() throws Exception {

		String svsDomainXml = N1kv.getShowSvsDomain(vsmIp, user, pass);
		String searchStr = "<svs_mode>";
		// The reply is searched as text, not parsed, and only the first <svs_mode> is read. The
		// mode comparison below is case-sensitive.
		int start = svsDomainXml.indexOf(searchStr);
		int end = -1;
		if (start != -1) {
			end = svsDomainXml.indexOf("</svs_mode>",start);
		}

		if (start != -1 && end != -1) {
			String mode = svsDomainXml.substring(start + searchStr.length(), end);
			N1KVLogger.info("SVS Mode: " + mode);
			String[] ret = new String[2];
			ret[0] = mode;
			ret[1]=null;
			if (mode.equals("L3")) {
				searchStr = "<intf>";
				// The <intf> search starts at the <svs_mode> position, so an <intf> tag before it
				// is not found. For example, "<svs_mode>L3</svs_mode><intf>X</intf>" returns
				// {"L3", "X"}.
				start = svsDomainXml.indexOf(searchStr,start);
				end = svsDomainXml.indexOf("</intf>",start);
				if (start != -1 && end != -1) {
					String l3interface = svsDomainXml.substring(start + searchStr.length(), end);
					N1KVLogger.info("L3 Interface: " + l3interface);
					ret[1] = l3interface;
				}
				else {
					// L3 mode without an <intf> pair returns null for the whole result, not {mode,
					// null}.
					return null;
				}
			}
			return ret;
		}
		// Null when no complete <svs_mode> pair exists; non-L3 modes return {mode, null}.
		return null;
	}

	/**
	 * reload the module
	 * @param module
	 * @param wait
	 * @throws Exception 
	 */
	public void sendReloadModule(String module, boolean wait) throws Exception {

		N1kv.sendReloadModule(vsmIp,user, pass, module, wait);

	}
	
	/**
	 * restore previous saved configuration to switch
	 * @param file
	 * @throws Exception 
	 */
	public void sendRestoreConfig(String file) throws Exception {

		N1kv.sendRestoreConf(vsmIp, user, pass, file);

	}

	/**
	 * this runs show svs connection and returns
	 * an object with the interesting pieces.
	 * @return SvsConnectionInfo
	 * @throws Exception 
	 */
	public SvsConnectionInfo sendShowSvsConnection() throws Exception {

		String data = N1kv.sendShowSvsConnection(vsmIp, user, pass);

		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;
		SvsConnectionInfo info = null;

		try {

			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(data));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();

			NodeList nl = doc.getElementsByTagName("__readonly__");
			Element e = (Element) nl.item(0);
			String tmp = null;
			if (e == null) {

				N1KVLogger.severe("SVS Connection: was not present");
				// A reply without __readonly__ returns null instead of an object.
				return null;
			}
			else {

				// The object is created before its fields are read. If a later tag is missing, the
				// exception is logged and a partly filled object is returned.
				info = new SvsConnectionInfo();

				// conn name
				tmp = e.getElementsByTagName("conn-name").item(0).getChildNodes().item(0).getNodeValue();
				info.setConnectionName(tmp);

				// vc ip
				tmp = e.getElementsByTagName("ipaddress").item(0).getChildNodes().item(0).getNodeValue();
				info.setRemoteIpAddress(tmp);

				// port
				tmp = e.getElementsByTagName("port").item(0).getChildNodes().item(0).getNodeValue();
				info.setRemotePort(tmp);

				// protocol
				tmp = e.getElementsByTagName("proto-type").item(0).getChildNodes().item(0).getNodeValue();
				info.setProtocol(tmp);

				// datacenter
				tmp = e.getElementsByTagName("datacenter-name").item(0).getChildNodes().item(0).getNodeValue();
				info.setDatacenterName(tmp);

				// dvs-uuid
				tmp = e.getElementsByTagName("dvs-uuid").item(0).getChildNodes().item(0).getNodeValue();
				info.setUuid(tmp);
				
				// status
				tmp = e.getElementsByTagName("conn-conf-status").item(0).getChildNodes().item(0).getNodeValue();
				info.setConfigStatus(tmp);
				
				// oper-status
				tmp = e.getElementsByTagName("conn-oper-status").item(0).getChildNodes().item(0).getNodeValue();
				info.setOpStatus(tmp);

				// sync-status
				tmp = e.getElementsByTagName("conn-sync-status").item(0).getChildNodes().item(0).getNodeValue();
				info.setSyncStatus(tmp);

				// version
				tmp = e.getElementsByTagName("vc-version").item(0).getChildNodes().item(0).getNodeValue();
				info.setVcVersion(tmp);
			}

		} catch (Exception p) {

			N1KVLogger.severe(ApplicationHelper.stack2string(p));
		}

		return info;
	}
	
	/**
	 * returns the kickstart and system versions
	 * @return String[2]: arr[0] = kickstart, arr[1] = system
	 * @throws Exception 
	 */
	public String[] getShowVersion() throws Exception {

		String showVer = N1kv.getShowVersion(vsmIp, user, pass);

		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;
		// The array is created up front, so on any failure it is returned with null entries and
		// never as null.
		String[] version = new String[2];

		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(showVer));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();

			NodeList nl = doc.getElementsByTagName("__readonly__");
			Element e = (Element) nl.item(0);
			String ks = e.getElementsByTagName("kickstart_ver_str").item(0).getChildNodes().item(0).getNodeValue();
			String sys = e.getElementsByTagName("sys_ver_str").item(0).getChildNodes().item(0).getNodeValue();
			version[0] = ks;
			version[1] = sys;

		} catch (Exception e) {

			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}

		return version;
	}
	
	/**
	 * This is the 2nd sequence of commands
	 * during the VSM upgrade process, followed
	 * by copy run start.
	 * @throws Exception 
	 */
	public void sendSvsUpgradeComplete() throws Exception {

		// The svs-domain completion reply is logged before the config is saved.
		String temp = N1kv.sendSvsUpgradeComplete(vsmIp, user, pass);
		N1KVLogger.info(temp);
		N1kv.sendCopyRun(vsmIp, user, pass);
	}
	
	/**
	 * This utility returns the modules of the switch
	 * keyed by module number, parsed from show module.
	 * 
	 * @return HashMap of module number to module info
	 * @throws Exception 
	 */
	public HashMap<Integer, Module> getModules() 
			throws Exception {
		
		String showModXml = N1kv.getShowModule(vsmIp, user, pass);
		// On any failure this map is returned partly filled or empty, never null.
		HashMap<Integer, Module> modules = new HashMap<Integer,Module>();
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;
		
		try {
			
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(showModXml));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			
			// Get the tables
			NodeList modInfo = doc.getElementsByTagName("TABLE_modinfo");
			NodeList modwwninfo = doc.getElementsByTagName("TABLE_modwwninfo");
			NodeList modmacinfo = doc.getElementsByTagName("TABLE_modmacinfo");
			NodeList modsrvinfo = doc.getElementsByTagName("TABLE_modsrvinfo");
			Element e;
			
			
			// Get a list of rows under that table
			NodeList modInfoRow = ((Element) modInfo.item(0)).getElementsByTagName("ROW_modinfo");
			
			// For each row in this table, create a module obj
			for (int i = 0; i < modInfoRow.getLength();i++) {
				
				Module m = new Module();
				e = (Element) modInfoRow.item(i);
				
				// add values
				m.setModuleNumber(Integer.parseInt(e.getElementsByTagName("modinf").item(0).getChildNodes().item(0).getNodeValue()));
				m.setPorts(Integer.parseInt(e.getElementsByTagName("ports").item(0).getChildNodes().item(0).getNodeValue()));
				m.setType(e.getElementsByTagName("modtype").item(0).getChildNodes().item(0).getNodeValue());
				m.setModel(e.getElementsByTagName("model").item(0).getChildNodes().item(0).getNodeValue());
				m.setStatus(e.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue());

				// Modules are keyed by module number, so a repeated number in ROW_modinfo replaces
				// the earlier entry.
				modules.put(m.getModuleNumber(), m);
			}
			
			// The later tables only fill in modules created above, so they must be read after
			// ROW_modinfo. A row whose number has no module throws, the exception is caught, and
			// the map is returned with whatever was filled so far.
			NodeList modwwninfoRow = ((Element) modwwninfo.item(0)).getElementsByTagName("ROW_modwwninfo");
			for (int i = 0; i < modwwninfoRow.getLength(); i++) {

				e = (Element) modwwninfoRow.item(i);
				Integer modKey = Integer.parseInt(e.getElementsByTagName("modwwn").item(0).getChildNodes().item(0).getNodeValue());
				
				Module m = modules.get(modKey);
				m.setSwVersion(e.getElementsByTagName("sw").item(0).getChildNodes().item(0).getNodeValue());
				m.setHwVersion(e.getElementsByTagName("hw").item(0).getChildNodes().item(0).getNodeValue());
			}
			
			NodeList modmacinfoRow = ((Element) modmacinfo.item(0)).getElementsByTagName("ROW_modmacinfo");
			for (int i = 0; i < modmacinfoRow.getLength(); i++) {

				e = (Element) modmacinfoRow.item(i);
				Integer modKey = Integer.parseInt(e.getElementsByTagName("modmac").item(0).getChildNodes().item(0).getNodeValue());
				
				Module m = modules.get(modKey);
				m.setMac(e.getElementsByTagName("mac").item(0).getChildNodes().item(0).getNodeValue());
				m.setSerialNo(e.getElementsByTagName("serialnum").item(0).getChildNodes().item(0).getNodeValue());
			}
			
			NodeList modsrvinfoRow = ((Element) modsrvinfo.item(0)).getElementsByTagName("ROW_modsrvinfo");
			for (int i = 0; i < modsrvinfoRow.getLength(); i++) {

				e = (Element) modsrvinfoRow.item(i);
				Integer modKey = Integer.parseInt(e.getElementsByTagName("modsrv").item(0).getChildNodes().item(0).getNodeValue());
				
				Module m = modules.get(modKey);
				m.setSrvrIp(e.getElementsByTagName("srvip").item(0).getChildNodes().item(0).getNodeValue());
				m.setSrvrUuid(e.getElementsByTagName("srvuuid").item(0).getChildNodes().item(0).getNodeValue());
				m.setSrvrName(e.getElementsByTagName("srvname").item(0).getChildNodes().item(0).getNodeValue());
			}
			
		} catch (Exception e) {
			
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		return modules;
	}
	
	/**
	 * Same as getModules, but parses the output of
	 * show module vem.
	 * 
	 * @return HashMap of module number to module info
	 * @throws Exception 
	 */
	public HashMap<Integer, Module> getModulesBl() 
			throws Exception {
		
		String showModXml = N1kv.getShowModuleVem(vsmIp, user, pass);
		HashMap<Integer, Module> modules = new HashMap<Integer,Module>();
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;
		
		// different tables and values have different names
		// across these platforms
		try {
			
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(showModXml));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			
			// Get the tables
			NodeList modInfo = doc.getElementsByTagName("TABLE_modinfo");
			NodeList modver = doc.getElementsByTagName("TABLE_modver");
			NodeList modmacinfo = doc.getElementsByTagName("TABLE_modmacinfo");
			NodeList modsrvinfo = doc.getElementsByTagName("TABLE_modsrvinfo");
			Element e;
			
			// Get a list of rows under that table
			NodeList modInfoRow = ((Element) modInfo.item(0)).getElementsByTagName("ROW_modinfo");
			
			// For each row in this table, create a module obj
			for (int i = 0; i < modInfoRow.getLength();i++) {
				
				Module m = new Module();
				e = (Element) modInfoRow.item(i);
				
				// add values
				m.setModuleNumber(Integer.parseInt(e.getElementsByTagName("modinf").item(0).getChildNodes().item(0).getNodeValue()));
				m.setPorts(Integer.parseInt(e.getElementsByTagName("ports").item(0).getChildNodes().item(0).getNodeValue()));
				m.setType(e.getElementsByTagName("modtype").item(0).getChildNodes().item(0).getNodeValue());
				m.setModel(e.getElementsByTagName("model").item(0).getChildNodes().item(0).getNodeValue());
				m.setStatus(e.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue());

				modules.put(m.getModuleNumber(), m);
			}
			
			// Unlike getModules, versions come from TABLE_modver rows keyed by modver; the merge
			// and failure rules are the same.
			NodeList modwwninfoRow = ((Element) modver.item(0)).getElementsByTagName("ROW_modver");
			for (int i = 0; i < modwwninfoRow.getLength(); i++) {

				e = (Element) modwwninfoRow.item(i);
				Integer modKey = Integer.parseInt(e.getElementsByTagName("modver").item(0).getChildNodes().item(0).getNodeValue());
				
				Module m = modules.get(modKey);
				m.setSwVersion(e.getElementsByTagName("sw").item(0).getChildNodes().item(0).getNodeValue());
				m.setHwVersion(e.getElementsByTagName("hw").item(0).getChildNodes().item(0).getNodeValue());
			}
			
			NodeList modmacinfoRow = ((Element) modmacinfo.item(0)).getElementsByTagName("ROW_modmacinfo");
			for (int i = 0; i < modmacinfoRow.getLength(); i++) {

				e = (Element) modmacinfoRow.item(i);
				Integer modKey = Integer.parseInt(e.getElementsByTagName("modmac").item(0).getChildNodes().item(0).getNodeValue());
				
				Module m = modules.get(modKey);
				m.setMac(e.getElementsByTagName("mac").item(0).getChildNodes().item(0).getNodeValue());
				m.setSerialNo(e.getElementsByTagName("serialnum").item(0).getChildNodes().item(0).getNodeValue());
			}
			
			NodeList modsrvinfoRow = ((Element) modsrvinfo.item(0)).getElementsByTagName("ROW_modsrvinfo");
			for (int i = 0; i < modsrvinfoRow.getLength(); i++) {

				e = (Element) modsrvinfoRow.item(i);
				Integer modKey = Integer.parseInt(e.getElementsByTagName("modsrv").item(0).getChildNodes().item(0).getNodeValue());
				
				Module m = modules.get(modKey);
				m.setSrvrIp(e.getElementsByTagName("srvip").item(0).getChildNodes().item(0).getNodeValue());
				m.setSrvrUuid(e.getElementsByTagName("srvuuid").item(0).getChildNodes().item(0).getNodeValue());
				m.setSrvrName(e.getElementsByTagName("srvname").item(0).getChildNodes().item(0).getNodeValue());
			}
			
		} catch (Exception e) {
			
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		return modules;
	}
	
	/**
	 * Show vlan all port brief
	 * find interfaces carrying a given VLAN
	 * @param n1kv
	 * @param vlan
	 * @return list of ports
	 */
	public List<String> getPorts(N1kv n1kv, String vlan) {
		String vlanAllPortsXml = n1kv.sendShowVlanAllPorts();
		
		// parse xml
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(vlanAllPortsXml));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			
			// Get the tables and the rows
			NodeList vlanAllPortsTable = 
					doc.getElementsByTagName("TABLE_vlanbriefallports");
			NodeList vlanAllPortsRows =
					((Element) vlanAllPortsTable.item(0))
					.getElementsByTagName("ROW_vlanbriefallports");
			
			for (int i = 0; i < vlanAllPortsRows.getLength(); i++) {
				
				Element e = (Element) vlanAllPortsRows.item(i);
				String vlanId = e.getElementsByTagName("vlanshowbr-vlanid")
						.item(0).getChildNodes().item(0).getNodeValue();
				
				// The VLAN is compared as an exact string, and the first matching row wins.
				if (vlan.equals(vlanId)) {
					String portList = 
							e.getElementsByTagName("vlanshowplist-ifidx")
							.item(0).getChildNodes().item(0).getNodeValue();
					return getPortListFromString(portList);
				}
			}
		}
		catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		
		// Empty list both when no row carries the VLAN and when parsing fails.
		return new ArrayList<String>();
	}
	
	/**
	 * Given the chasis exploded format, create a list of ports carrying
	 * a particular VLAN.
	 * @param ports
	 * @return list of ports
	 */
	private List<String> getPortListFromString(String ports) {
		
		List<String> portList = new ArrayList<String>();
		String portChannel = "port-channel";
		String vEthernet = "Vethernet";
		
		// For example, "port-channel1-3,Vethernet5" gives port-channel1, port-channel2,
		// port-channel3 and Vethernet5. Entries with any other prefix, including one with a space
		// after the comma, are dropped.
		String[] csvPorts = ports.split(",");
		for (int i = 0; i < csvPorts.length; i++) {
			
			String csvPort = csvPorts[i];
			if (csvPort.startsWith(portChannel)) {
				
				// Get the numeric suffix
				String suffix = csvPort.substring(portChannel.length());
				// either range or single port-channel
				if (suffix.contains("-")) {
					
					// Only the first two parts of the range are used, and a range whose low end
					// exceeds its high end adds nothing.
					String [] range = suffix.split("-");
					int lo = Integer.parseInt(range[0]);
					int hi = Integer.parseInt(range[1]);
					
					for (int j = lo; j <= hi; j++) {
						portList.add(portChannel + Integer.toString(j));
					}
				}
				else {
					portList.add(csvPort);
				}
			}
			else if (csvPort.startsWith(vEthernet)) {
				
				// Get the numeric suffix
				String suffix = csvPort.substring(vEthernet.length());
				// either range or single vethernet
				if (suffix.contains("-")) {
					
					String [] range = suffix.split("-");
					int lo = Integer.parseInt(range[0]);
					int hi = Integer.parseInt(range[1]);
					
					for (int j = lo; j <= hi; j++) {
						portList.add(vEthernet + Integer.toString(j));
					}
				}
				else {
					portList.add(csvPort);
				}
			}
		}
		return portList;
	}
	
	/**
	 * Show port profile usage - find port-profiles
	 * for a list of ports
	 * @param n1kv
	 * @param ports
	 * @return list of port-profile names
	 */
	public List<String> getPortProfileNames(N1kv n1kv, List<String> ports) {
		String portProfileUsageXml = n1kv.sendShowPortProfileUsage();
		List<String> ret = new ArrayList<String>();
		// A set, so that a profile used by several ports is listed once. The returned order is
		// therefore not the order of the ports.
		HashSet<String> portProfileNames = new HashSet<String>();
		
		// parse xml
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(portProfileUsageXml));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			
			NodeList interfaces = doc.getElementsByTagName("interface");
			
			for (String port: ports) {
				
				for (int j = 0; j < interfaces.getLength(); j++) {
					
					Element interfaceEl = (Element) interfaces.item(j);
					// Interface elements with no child are skipped.
					Node underlyingValue = interfaceEl.getFirstChild();
					if (underlyingValue != null) {
						String interfaceName = 
								interfaceEl.getFirstChild().getNodeValue();
						// The profile element is taken as the third ancestor of the interface
						// element, so this relies on that nesting depth in the reply.
						if (port.equals(interfaceName)) {
							
							// we have a port-profile with the same port
							Element portProfileEl = 
									(Element) interfaceEl.getParentNode()
									.getParentNode().getParentNode();
							
							// Get port profile name
							String portProfileName = portProfileEl.getElementsByTagName("profile_name")
									.item(0).getFirstChild().getNodeValue();
							portProfileNames.add(portProfileName);
						}
					}
					
				}
				
			}
			ret.addAll(portProfileNames);
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		
		return ret;
	}
	
	/**
	 * Show port-profile for each of the given names
	 * @param n1kv
	 * @param ppfNames
	 * @return list of PortProfileInfo
	 */
	public List<PortProfileInfo> getPortProfilesByNames(N1kv n1kv,
			List<String> ppfNames) {

		List<PortProfileInfo> portProfileList = new ArrayList<PortProfileInfo>();

		for (String ppfName : ppfNames) {

			// Names whose lookup returns null are left out, so the result can be shorter than
			// ppfNames; the order follows ppfNames.
			PortProfileInfo ppf = getPortProfileByName(n1kv, ppfName);
			if (ppf!= null) {
				portProfileList.add(ppf);
			}
		}

		return portProfileList;

	}
	
	/**
	 * Show port-profile
	 * @param n1kv
	 * @param ppfName
	 * @return PortProfileInfo
	 */
	public PortProfileInfo getPortProfileByName(N1kv n1kv, String ppfName) {
		
		String portProfileXml = n1kv.sendShowPortProfileByName(ppfName);
		PortProfileInfo ppf;
		
		// parse xml
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(portProfileXml));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			
			NodeList portProfiles = doc.getElementsByTagName("port-profile");
			if (portProfiles.getLength() > 0) {
				
				ppf = new PortProfileInfo();
				// Name, type, cap_l3 and sys_vlans are read from the first matching tag anywhere
				// in the reply, not scoped to the port-profile element.
				String profileName = doc.getElementsByTagName("profile_name")
						.item(0).getFirstChild().getNodeValue();
				String type = doc.getElementsByTagName("type")
						.item(0).getFirstChild().getNodeValue();
				ppf.setName(profileName);
				ppf.setType(type);
				
				// Port profile mode and allowed vlans
				
				NodeList ppfConfig = doc.getElementsByTagName("eval_cfg");
				final String accessMode = "switchport mode access";
				final String trunkMode = "switchport mode trunk";
				
				// Port profile in access or trunk mode?
				String mode = "";
				// The first access or trunk line decides the mode.
				for (int i = 0; i < ppfConfig.getLength(); i++) {
					String ppfConfigLine = ppfConfig.item(i).getFirstChild().getNodeValue();
					if (ppfConfigLine.equals(accessMode)) {
						mode = "access";
						break;
					}
					else if (ppfConfigLine.equals(trunkMode)) {
						mode = "trunk";
						break;
					}
				}
				
				// Get the allowed vlan(s)
				String allowedVlan = "";
				String nativeVlan = "";
				String accessAllowedVlan = "switchport access vlan ";
				String trunkAllowedVlans = "switchport trunk allowed vlan ";
				String trunkNativeVlan = "switchport trunk native vlan ";
				if (mode.length() > 0) {
					
					ppf.setMode(mode);
					// When several lines set the allowed or native VLAN, the last one wins. The
					// native VLAN is read only in trunk mode.
					for (int i = 0; i < ppfConfig.getLength(); i++) {
						String ppfConfigLine = ppfConfig.item(i)
								.getFirstChild().getNodeValue();
						if (mode.equals("access")) {
							
							if (ppfConfigLine.startsWith(accessAllowedVlan)) {
								allowedVlan = ppfConfigLine.substring(accessAllowedVlan.length());
							}
						}
						else if (mode.equals("trunk")){
							
							if (ppfConfigLine.startsWith(trunkAllowedVlans)) {
								allowedVlan = ppfConfigLine.substring(trunkAllowedVlans.length());
							}
							
							if (ppfConfigLine.startsWith(trunkNativeVlan)) {
								nativeVlan = ppfConfigLine.substring(trunkNativeVlan.length());
							}
						}
					}
				}
				else {
					// A profile with neither mode line yields null, as does a reply with no
					// port-profile element.
					return null;
				}
				ppf.setAllowedVlan(allowedVlan);
				ppf.setNativeVlan(nativeVlan);
				String capL3 = doc.getElementsByTagName("cap_l3")
						.item(0).getFirstChild().getNodeValue();
				// Only the exact text "yes" counts as L3 capable.
				boolean l3Capability = capL3.equals("yes") ? true : false;
				ppf.setL3Capability(l3Capability);
				String sysVlans = doc.getElementsByTagName("sys_vlans")
						.item(0).getFirstChild().getNodeValue();
				ppf.setSystemVlan(sysVlans);
				return ppf;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}

		return null;
	}
	
	/**
	 * Find port profile among the most relevant ones
	 * @param n1kv
	 * @param ppfInfo
	 * @return name of the matching port profile, or null
	 */
	public String getPortProfileNameIfMatchFound(N1kv n1kv, PortProfileInfo ppfInfo) {
		
		HashMap<String,List<PortProfileInfo>> vlanPpfMap = ApplicationHelper.getPortProfilemap();
		// The allowed VLAN string is split on commas only, so a token such as "10-20" is used as
		// one key, as written.
		String[] vlans = ppfInfo.getAllowedVlan().split(",");
		for (int i = 0; i < vlans.length; i++) {
			String vlan = vlans[i];
			List<PortProfileInfo> vlanPpfList;
			// Results are cached per VLAN token in the shared map, so each token triggers the
			// switch queries at most once while the map lives.
			if (vlanPpfMap.containsKey(vlan)) {
				vlanPpfList = vlanPpfMap.get(vlan);
			}
			else {
				vlanPpfList = getPortProfileListByVlan(n1kv, vlan);
				vlanPpfMap.put(vlan, vlanPpfList);
			}
			
			// equals of the object does heavy lifting
			int match = vlanPpfList.indexOf(ppfInfo);
			if (match != -1) {
				return vlanPpfList.get(match).getName();
			}
		}
		
		return null;
	}
	
	/**
	 * Add the port profile to map
	 * @param ppfInfo
	 */
	public void addPortProfileToMap(PortProfileInfo ppfInfo) {
		HashMap<String,List<PortProfileInfo>> vlanPpfMap = ApplicationHelper.getPortProfilemap();
		String[] vlans = ppfInfo.getAllowedVlan().split(",");
		for (int i = 0; i < vlans.length; i++) {
			
			String vlan = vlans[i];
			// The same profile object is appended under every VLAN token it allows, so one object
			// can sit in several lists, and a repeated call adds it again.
			if (vlanPpfMap.containsKey(vlan)) {
				List<PortProfileInfo> vlanPpfList = vlanPpfMap.get(vlan);
				vlanPpfList.add(ppfInfo);
				vlanPpfMap.put(vlan, vlanPpfList);
			}
			else {
				// modifiable list, more profiles may be added for this vlan
				vlanPpfMap.put(vlan, new ArrayList<PortProfileInfo>(Arrays.asList(ppfInfo)));
			}
		}
	}

	/**
	 * Find all the port profiles where the given vlan is part 
	 * of the allowed vlan list
	 * @param n1kv
	 * @param vlan
	 * @return list of PortProfileInfo
	 */
	public List<PortProfileInfo> getPortProfileListByVlan(N1kv n1kv, String vlan) {
		N1KVLogger.info("Getting port profiles by vlan " + vlan);
		// Each step turns its own failure into an empty result, so this chain returns an empty
		// list rather than throwing.
		List<String> ports = getPorts(n1kv, vlan);
		N1KVLogger.info("List of ports carrying vlan " + vlan);
		N1KVLogger.info(ports.toString());
		
		List<String> ppfNames = getPortProfileNames(n1kv, ports);
		N1KVLogger.info("Port profile names used by above ports");
		N1KVLogger.info(ppfNames.toString());
		
		List<PortProfileInfo> ppfList = getPortProfilesByNames(n1kv, ppfNames);
		return ppfList;
	}
	
	/**
	 * Get profile count from show port-profile brief
	 * @param n1kv
	 * @return Ethernet profile count
	 */
	public int getEthernetPortProfileCount(N1kv n1kv) {
		
		String portProfileBriefXml = n1kv.sendShowPortProfileBrief();
		// parse xml
		DocumentBuilderFactory dbf = newDocumentBuilderFactory();
		DocumentBuilder db;
		try {
			db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(portProfileBriefXml));
			Document doc = db.parse(is);
			doc.getDocumentElement().normalize();
			
			NodeList interfaceCounts = doc.getElementsByTagName("ROW_intf_count");
			for (int j = 0; j < interfaceCounts.getLength(); j++) {
				
				Element interfaceCountEl = (Element) interfaceCounts.item(j);
				NodeList types = interfaceCountEl.getElementsByTagName("intf_type");
				if (types.getLength() > 0) {
					String type = types.item(0).getFirstChild().getNodeValue();
					if (type.equals("Ethernet")) {
						String profileCount = interfaceCountEl.getElementsByTagName("prfl_count")
								.item(0).getFirstChild().getNodeValue();
						// Only the first Ethernet row is used.
						return Integer.parseInt(profileCount);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		
		// Zero is returned both when no Ethernet row exists and when parsing fails.
		return 0;
	}
	
	/**
	 * 
	 * Namespace context for xpath
	 *
	 */
	protected class N1kvNamespaceContext implements NamespaceContext {

		@Override
		public String getNamespaceURI(String prefix) {
			
			// Null prefixes are rejected, and any prefix not listed maps to an empty URI.
			if (prefix == null) {
				throw new NullPointerException("Null prefix");
			} else if ("pre".equals(prefix)) {
				return "vlan_mgr_cli";
			} else if ("nf".equals(prefix)) {
				return "urn:ietf:params:xml:ns:netconf:base:1.0";
			} else if ("xml".equals(prefix)) {
				return "http://www.w3.org/XML/1998/namespace";
			}
			return "";
		}

		@Override
		public String getPrefix(String uri) {
			
			// Only prefix-to-URI lookup is supported; reverse lookups throw.
			throw new UnsupportedOperationException();
		}

		@Override
		public Iterator getPrefixes(String uri) {
			
			throw new UnsupportedOperationException();
		}
		
	}
	
	/**
	 * main method for testing
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		// The testing constructor skips the file handler setup done by the default constructor.
		UpgradeHelper test = new UpgradeHelper(true);
		
		test.setVsmIp("203.0.113.64");
		test.setUser("admin");
		test.setPass("PASSWORD");
		
		System.out.println(test.sendShowSvsConnection().getOpStatus());
	}
}
