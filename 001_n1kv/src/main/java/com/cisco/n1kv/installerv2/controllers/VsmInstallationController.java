package com.cisco.n1kv.installerv2.controllers;

import com.cisco.n1kv.installerv2.objects.HostMgmtInfo;
import com.cisco.n1kv.installerv2.objects.HostNetworkingInfo;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.objects.PortGroup;
import com.cisco.n1kv.installerv2.objects.ProceedWithInstallation;
import com.cisco.n1kv.installerv2.objects.Property;
import com.cisco.n1kv.installerv2.utils.Helpers;
import com.cisco.n1kv.installerv2.utils.Validations;
import com.cisco.n1kv.installerv2.utils.vmware.UpgradeHelper;
import com.cisco.n1kv.installerv2.utils.vmware.VemHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installerv2.utils.vmware.objects.DeflateOva;
import com.cisco.n1kv.installerv2.utils.vmware.objects.ExtensionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.HostPortgroup;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.PortProfileInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsDomainInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsVemInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.cisco.n1kv.installerv2.wizard.pages.ReviewConfigurationPage;
import com.vmware.vim25.KeyValue;
import com.vmware.vim25.RuntimeFault;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.NotImplementedException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VsmInstallationController {

	/**
	 * Static, so every instance writes to one logger; setHandler has to run before
	 * ApplicationHelper.addFileHandler's handler receives any of these records.
	 */
	private static Logger N1KVLogger = Logger.getLogger(VsmInstallationController.class.getName());
	private static Helpers helpers = new Helpers();
	/**
	 * Used only by setVcUrlTypeFromInput, to decide whether the vCenter input is already a literal
	 * IP address.
	 */
	private static Validations validations = new Validations();

	public static void setHandler() {
		ApplicationHelper.addFileHandler(N1KVLogger);
	}

	/**
	 * Seeds three keys that later checks read. "aHost" is a string: elsewhere only the exact text
	 * "false" selects cluster mode, so "true" keeps host mode. "vsmRedRole" set to "HA" makes
	 * vmAlreadyExists, getDeployedVsmVms and undoMigration treat the install as a
	 * primary/secondary pair. "hasPgs" stays true until checkDeploymentReadiness recomputes it.
	 */
	public void setDerivedBasicInputs(){
		ApplicationHelper.setData("aHost", "true");
	
		ApplicationHelper.setData("vsmRedRole", "HA");
		
		ApplicationHelper.setData("hasPgs", true);
	}

	/**
	 * Returns true only when the address step succeeded and initVcHelper did not throw. A failed
	 * hostname lookup sets ret to false but does not stop the connection attempt below, so the
	 * method can return false even after initVcHelper succeeds. Errors are reported to the user in
	 * a modal dialog on form rather than thrown.
	 */
	public boolean createVcConnection(JPanel form) throws InstallerException {
		boolean ret = true;

		String url = (String) ApplicationHelper.wizData.getDataMap().get("vcUrl");
		String userName = (String) ApplicationHelper.wizData.getDataMap().get("vcUserField");
		String password = (String) ApplicationHelper.wizData.getDataMap().get("vcPassField");
		// Unboxed from an Integer, so "vcPort" must already be stored in the wizard data or this
		// line throws NullPointerException.
		int port = (Integer) ApplicationHelper.wizData.getDataMap().get("vcPort");

		String vmName = "vm";
		String hostName = "host";

		// May replace "vcUrl" in the data map with the resolved address, while this method keeps
		// connecting with the text it read above.
		ret = setVcUrlTypeFromInput(url);
		
		N1KVLogger.info("new url: " + url + ":" + port);

		try {
			ApplicationHelper.vcConnection.initVcHelper(url, userName, password, vmName, hostName, port);
		} catch (Exception e) {
			// handleVcConnectionException turns the stack trace into one readable line, so the
			// dialog never shows a raw exception.
			JOptionPane.showMessageDialog(form, new JComponent[] { new JLabel(handleVcConnectionException(e)) }, "Error",
                    JOptionPane.ERROR_MESSAGE);

			ret = false;
		}

		return ret;
	}
	
	/**
	 * Stores "vcType" as "ip" on both successful paths. A literal IP is kept as typed, and a
	 * hostname is resolved through InetAddress.getByName with its textual address replacing
	 * "vcUrl". Returns false only when resolution throws UnknownHostException, and in that case
	 * neither key is touched. Because both branches store "ip", generateProps adds its DNSIp
	 * property only if some other step stores "hostname" here.
	 */
	private boolean setVcUrlTypeFromInput(String vcUrl) {
		if (validations.isValidIp(vcUrl)) {
			N1KVLogger.info("VC Input: IP address");
			ApplicationHelper.wizData.getDataMap().put("vcType", "ip");
		} else {
			try {
				String vcIp = InetAddress.getByName(vcUrl).getHostAddress();
				N1KVLogger.info("Converted VC Input: Hostname to IP");
				N1KVLogger.info("IP: " + vcIp);
				ApplicationHelper.wizData.getDataMap().put("vcType", "ip");
				ApplicationHelper.setData("vcUrl", vcIp);
			} catch (UnknownHostException e) {
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
				return false;
			}
		}
		
		return true;
	}

	/**
	 * Finds the first "faultString: " marker in the stack text and takes the rest of that line. 13
	 * is the marker's length, so for a line reading "faultString: java.net.ConnectException:
	 * refused" the extracted text is "java.net.ConnectException: refused". Text containing
	 * "ConnectException" gets the fixed connection-refused advice. Any other fault text is shown
	 * followed by a retry hint. A missing marker, or a marker with no newline after it, yields the
	 * generic unknown-error message.
	 */
	private String handleVcConnectionException(Exception e) throws InstallerException {
		String errMsg = "";
		
		String stackTrace = ApplicationHelper.stack2string(e);
		N1KVLogger.severe(stackTrace);

		boolean isUnknownFailure = false;
		String outputMessage;

		int start = stackTrace.indexOf("faultString: ");
		if (start != -1) {
			int end = stackTrace.indexOf('\n', start);
			if (end != -1) {

				// Trimmed so leading blanks after the marker and a trailing carriage return do not
				// reach the dialog.
				outputMessage = stackTrace.substring(start + 13, end).trim();
				N1KVLogger.info(outputMessage);
				
				if (outputMessage.contains("ConnectException")) {
					N1KVLogger.info("Connection failed.");
					errMsg = "Connection refused - please check your IP address and port." +
							" Please check your entry and try again.";
				} else {
					errMsg = outputMessage + "\nPlease check your entry and try again.";
				}
			} else {
				isUnknownFailure = true;
			}
		} else {
			isUnknownFailure = true;
		}

		if (isUnknownFailure) {
			errMsg = "An unknown error has occurred. Please check your entry and try again.";
		}
		
		return errMsg;
		
	}

	/**
	 * Returns false in two cases, each with its own dialog: validateVcSever reports the address is
	 * not a vCenter, or the check itself throws, in which case the exception is logged first. form
	 * may be null, as validateVcConnection passes; JOptionPane then centres the dialog on a
	 * default frame.
	 */
	public boolean validateVcServer(JPanel form) throws InstallerException {
		boolean ret = true;

		try {
			boolean vcValidation = ApplicationHelper.vcConnection.validateVcSever();

			if (!vcValidation) {
				ret = false;
				JOptionPane.showMessageDialog(form, new JComponent[] { new JLabel("The provided IP address is not a VC Server instance. "
										+ "Please provide a VC server IP address and try again.") }, "Error",
                                JOptionPane.ERROR_MESSAGE);
			}
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			ret = false;
			JOptionPane.showMessageDialog(form,
					new JComponent[] { new JLabel("Error in validating VC server. Please verify your entry and try again.") }, "Error",
					JOptionPane.ERROR_MESSAGE);
		}

		return ret;
	}
	
	/**
	 * When "configFile" is true the inventory fetch is skipped, "rootFolder" keeps whatever it
	 * held, and true is returned. Otherwise the whole inventory tree is fetched and cached under
	 * "rootFolder". Any exception gives false plus a dialog.
	 */
	public boolean loadVcInventory(JPanel form) {
		boolean ret = true;
		
		Boolean b = (Boolean) ApplicationHelper.wizData.getDataMap().get("configFile");
		if (b == null || b == false) {
			try {
				Folder rootFolder = ApplicationHelper.vcConnection.getInventory();	
				
				ApplicationHelper.wizData.getDataMap().put("rootFolder", rootFolder);
				
			} catch (Exception e) {
				ret = false;
				JOptionPane.showMessageDialog(form, new JComponent[] { new JLabel("Error in loading VC inventory. Please verify your entry and try again.") }, "Error",
	                                JOptionPane.ERROR_MESSAGE);
			}
		}
		
		return ret;
	}
	
	/**
	 * Stores the list under "datacenters" only when it is non-empty; getDatacenterByName and
	 * gatherVmData read that key later. An empty result leaves the key as it was, shows a dialog
	 * and returns false.
	 */
	public boolean loadDatacenters(JPanel form) throws InstallerException {
		boolean ret = true;
		
		ArrayList<Datacenter> allDC = ApplicationHelper.vcConnection.getVcDatacenter();
		
		if (allDC.size() > 0) {
			ApplicationHelper.wizData.getDataMap().put("datacenters", allDC);
		} else {
			ret = false;
			JOptionPane.showMessageDialog(form, new JComponent[] { new JLabel("The chosen VC has no datacenters. Please "
										+ "choose a different VC and try again.") }, "Error",
                                JOptionPane.ERROR_MESSAGE);
		}
		
		return ret;
	}

	/**
	 * Searches the cached "datacenters" list by exact, case-sensitive name and returns the first
	 * match. It throws a bare InstallerException both when the list was never loaded and when no
	 * name matches, so callers cannot tell the two cases apart by type.
	 */
	public Datacenter getDatacenterByName(String datacenterName) throws InstallerException{
		Datacenter datacenter = null;
		ArrayList<Datacenter> allDC = (ArrayList<Datacenter>) ApplicationHelper.getData("datacenters");
		if(allDC != null){
			for(Datacenter dc : allDC){
				if(dc.getName().equals(datacenterName)){
					return dc;
				}
			}
		}else{
			throw new InstallerException();
		}
		throw new InstallerException();
	}
	
	/**
	 * Unlike loadVcInventory, it ignores "configFile" and has no catch, so any runtime failure in
	 * getInventory reaches the caller and "rootFolder" keeps its old value.
	 */
	public void refreshVcInventory(){
		N1KVLogger.info("Starting to re-retrieve inventory");
		Folder rootFolder = ApplicationHelper.vcConnection.getInventory();

		ApplicationHelper.wizData.getDataMap().put("rootFolder", rootFolder);
		
		N1KVLogger.info("Done re-retrieving inventory");
	}
	
	/**
	 * Each entry from retrieveVnics is a String array; only element 0 is compared, by exact
	 * equality, and the first match ends the scan.
	 */
	public boolean isVnicPresent(Host host, String vmnic) {
		ArrayList<String[]> hostVnics = ApplicationHelper.vcConnection.retrieveVnics(host);
		
		for (String[] vnic : hostVnics) {
			if (vnic[0].equals(vmnic))
				return true;
		}

		return false;
	}

	public boolean isValidVnic(Host host, String vmnic) {
		ArrayList<String[]> hostVnics = ApplicationHelper.vcConnection.retrieveVnics(host);
		
		for (String[] vnic: hostVnics) {
			// TODO complete
		}
		
		return true;
	}
	
	/**
	 * The finally block stores whatever vm holds under index. On failure that is null, written
	 * before the wrapped InstallerException propagates, so readers of index must handle null.
	 */
	public void loadVms(Host host, String index) throws InstallerException {
		ArrayList<VirtualMachine> vm = null;

		try {
			vm = ApplicationHelper.vcConnection.getVms(host);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		} finally {
			ApplicationHelper.wizData.getDataMap().put(index, vm);
		}
	}

	/**
	 * getVswitches already logs and wraps failures. The finally block still writes null under
	 * index before such an exception leaves this method.
	 */
	public void loadVswitches(Host host, String index) throws InstallerException {
		List<Vswitch> switches = null;
		
		try {
			switches = getVswitches(host);
		} finally {
			ApplicationHelper.wizData.getDataMap().put(index, switches);
		}
	}
	
	/**
	 * Logs and wraps any failure of getSwitches in an InstallerException that carries the cause; a
	 * successful result is returned as given.
	 */
	public List<Vswitch> getVswitches(Host host) throws InstallerException {
		List<Vswitch> switches = null;

		try {
			switches = ApplicationHelper.vcConnection.getSwitches(host);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		}

		return switches;
	}

	/**
	 * Starts from an empty list, so if getPortGroups throws, the finally block stores that empty
	 * list (not null) under index before the exception continues upward. The log line in finally
	 * runs on every path.
	 */
	public void loadPortGroups(Host host, String index) throws InstallerException {
		List<Vlan> pgrps = new ArrayList<Vlan>();

		try {
			pgrps = getPortGroups(host);
		} finally {
			N1KVLogger.info("No vSwitches/Pgs found.");
			ApplicationHelper.wizData.getDataMap().put(index, pgrps);
		}
	}
	
	/**
	 * Per-host lookup used by hostHasPgs, getPortgroupNames and getPortgroupsOfSwitch. Any failure
	 * is logged and wrapped with its cause.
	 */
	public List<Vlan> getPortGroups(Host host) throws InstallerException {
		List<Vlan> pgrps = null;

		try {
			pgrps = ApplicationHelper.vcConnection.getPortGroups(host);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		}

		return pgrps;
	}

	/**
	 * Returns the first datastore on h whose name matches exactly. It returns null when none match
	 * or the host has none. Any exception during the fetch or the scan is logged and wrapped in
	 * InstallerException.
	 */
	public Datastore getDatastoreByName(Host h, String name) throws InstallerException{
		N1KVLogger.info("Searching for " + name);

		ArrayList<Datastore> datastores = null;
		Datastore ds = null;
		
		try {
			datastores = ApplicationHelper.vcConnection.getDatastores(h);
			
			if (datastores != null && datastores.size() != 0) {
				for (Datastore d : datastores) {
					N1KVLogger.info("In datastore " + d.getName());
					if (d.getName().equals(name)) {
						ds = d;
						break;
					}
				}
			}
			
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		}
		
		return ds;
	}
	
	/**
	 * As with loadVms, a failed fetch leaves null stored under index before the InstallerException
	 * propagates.
	 */
	public void loadDatastores(Host host, String index) throws InstallerException {
		ArrayList<Datastore> datastores = null;

		try {
			datastores = ApplicationHelper.vcConnection.getDatastores(host);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		} finally {
			ApplicationHelper.wizData.getDataMap().put(index, datastores);
		}
	}
	
	/**
	 * Returns whatever searchInventoryHostObject finds for the address; both *ForUi loaders treat
	 * a null result as an invalid host.
	 */
	public Host getHostByIp(String ip) {
		return ApplicationHelper.vcConnection.searchInventoryHostObject(ip);
	}
	
	/**
	 * Loads the host's VMs, vSwitches, port groups and datastores under the "-1" keys, in that
	 * order. If checkHost rejects the host, it returns false with nothing loaded. A failure
	 * partway leaves the earlier keys written; the exception is logged again here and replaced by
	 * an InstallerException with no cause attached.
	 */
	public boolean loadPrimaryHostInfo(Host h) throws InstallerException {
		
		 try {
			 if (!ApplicationHelper.vcConnection.checkHost(h)) {
				 N1KVLogger.severe("Invalid host. Abort installation");
				 return false;
			 }
			 
			loadVms(h, "VirtualMachines-1");
			loadVswitches(h, "Switches-1");
			loadPortGroups(h, "PortGroups-1");
			loadDatastores(h, "Datastores-1");
			
			return true;
		 } catch (Exception e) {
			 N1KVLogger.severe(ApplicationHelper.stack2string(e));
			 throw new InstallerException();
		 }
	}
	
	/**
	 * Same sequence as loadPrimaryHostInfo, writing the "-2" keys for the secondary host.
	 */
	public boolean loadSecondaryHostInfo(Host h) throws InstallerException {
		try {
			if (!ApplicationHelper.vcConnection.checkHost(h)) {
				N1KVLogger.severe("Invalid host. Abort installation");
				return false;
			}

			loadVms(h, "VirtualMachines-2");
			loadVswitches(h, "Switches-2");
			loadPortGroups(h, "PortGroups-2");
			loadDatastores(h, "Datastores-2");

			return true;
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException();
		}
	}
	
	/**
	 * Reads "allDatacenters", a key separate from the "datacenters" list that loadDatacenters
	 * fills, and uses each Datacenter's toString rather than getName. The loop needs that key to
	 * be present; the names are stored under "allDatacenterNames".
	 */
	public void loadDatacenterNames() {
		ArrayList<Datacenter> dcList = (ArrayList<Datacenter>) ApplicationHelper.wizData.getDataMap().get("allDatacenters");
		List<String> dcNames = new ArrayList<String>();
		
		for (Datacenter dc : dcList) {
			dcNames.add(dc.toString());
		}
		
		ApplicationHelper.setData("allDatacenterNames", dcNames);
	}
	
	/**
	 * Resolves the address to a Host first and fails fast with the address in the message, then
	 * caches UI choice lists under the "-1" keys. The datastore list is fetched once and reused
	 * for both the name list and the default pick. Any later failure becomes a cause-less
	 * InstallerException after the keys set so far remain.
	 */
	public void loadPrimaryHostInfoForUi(String hostIp) throws InstallerException {
		Host h = getHostByIp(hostIp);
		if (h == null) {
			throw new InstallerException("Invalid Host " + hostIp);
		}
		ApplicationHelper.setData("Host-1", h);
		
		try {
			List<Datastore> datastores = ApplicationHelper.vcConnection.getDatastores(h);
			ApplicationHelper.setData("datastoreNames-1", getDatastoreNames(datastores));
			ApplicationHelper.setData("compatibleDatastore-1", getFirstCompatibleDatastoreName(datastores));
			ApplicationHelper.setData("vswitchNames-1", getVswitchNames(h));
			ApplicationHelper.setData("portgroupNames-1", getPortgroupNames(h));
			ApplicationHelper.setData("HostManagementInfo-1", ApplicationHelper.vcConnection.getHostManagementInfo(h.getIp()));
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException();
		}
	}
	
	private List<String> getVmnicNames(Host host) throws InstallerException {
		List<String> vmnicNames = null;

		try {
			vmnicNames = ApplicationHelper.vcConnection.getPnicNames(host);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		}

		return vmnicNames;
	}
	
	/**
	 * Keeps the order of the input list, so the UI lists datastores in the order the connection
	 * returned them.
	 */
	private List<String> getDatastoreNames(List<Datastore> datastores) throws InstallerException {
		List<String> datastoreNames = new ArrayList<String>();
		
		for (Datastore datastore: datastores) {
			datastoreNames.add(datastore.getName());
		}

		return datastoreNames;
	}
	
	/**
	 * With the threshold at 0, the first datastore reporting any free space at all is chosen; free
	 * space [0, 500, 900] picks the second name. The empty string means none qualified, and that
	 * is what the "compatibleDatastore" key then holds.
	 */
	private String getFirstCompatibleDatastoreName(List<Datastore> datastores) {
		//TODO: we probably should make this a configurable variable
		long requiredFreeSpace = 0L;
		
		for (Datastore datastore : datastores) {
			if (datastore.getFreespace() > requiredFreeSpace) {
				return datastore.getName();
			}
		}
		
		return "";
	}
	
	/**
	 * A failure from getVswitches has already been logged and wrapped; it is logged again and
	 * wrapped a second time here.
	 */
	private List<String> getVswitchNames(Host host) throws InstallerException {
		List<Vswitch> vswitches = null;
		try {
			vswitches = getVswitches(host);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		}

		List<String> vswitchNames = new ArrayList<String>();
		
		for (Vswitch vswitch : vswitches) {
			vswitchNames.add(vswitch.getName());
		}

		return vswitchNames;
	}
	
	/**
	 * Same as getVswitchNames, for port groups: names keep the order returned by getPortGroups.
	 */
	private List<String> getPortgroupNames(Host host) throws InstallerException {
		List<Vlan> portgroups = null;
		try {
			portgroups = getPortGroups(host);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		}
		
		List<String> portgroupNames = new ArrayList<String>();
		
		for (Vlan portgroup: portgroups){
			portgroupNames.add(portgroup.getName());
		}

		return portgroupNames;
	}
	
	/**
	 * Mirror of loadPrimaryHostInfoForUi that fills "Host-2" and the "-2" UI keys for the
	 * secondary host.
	 */
	public void loadSecondaryHostInfoForUi(String hostIp) throws InstallerException {
		Host h = getHostByIp(hostIp);
		if (h == null) {
			throw new InstallerException("Invalid Host " + hostIp);
		}
		ApplicationHelper.setData("Host-2", h);
		
		try {
			List<Datastore> datastores = ApplicationHelper.vcConnection.getDatastores(h);
			ApplicationHelper.setData("datastoreNames-2", getDatastoreNames(datastores));
			ApplicationHelper.setData("compatibleDatastore-2", getFirstCompatibleDatastoreName(datastores));
			ApplicationHelper.setData("vswitchNames-2", getVswitchNames(h));
			ApplicationHelper.setData("portgroupNames-2", getPortgroupNames(h));
			ApplicationHelper.setData("HostManagementInfo-2", ApplicationHelper.vcConnection.getHostManagementInfo(h.getIp()));
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException();
		}
	}
	
	/**
	 * Reads mgmtVlan from the primary host's HostMgmtInfo. Only positive values are offered: 100
	 * gives "100", while 0, a negative value or missing info all give "".
	 */
	public String getManagementVlanForUi() {
		HostMgmtInfo primaryMgmtInfo = (HostMgmtInfo) ApplicationHelper.getData("HostManagementInfo-1");
		if (primaryMgmtInfo != null) {
			int mgmtVlan = primaryMgmtInfo.mgmtVlan;
			if (mgmtVlan > 0) {
				return Integer.toString(mgmtVlan);
			}
		}
		return "";
	}
	
	
	/**
	 * A port group counts as common when a group with the same name and the same VLAN id exists on
	 * the named vSwitch of each host. Every pair is compared, so a duplicate match on host 2 adds
	 * the host-1 entry again. Example: host1 {A/10, B/20} against host2 {A/10, B/30} gives [A/10].
	 */
	public List<Vlan> loadCommonPortgroups(String host1, String vSwitch1, String host2, String vSwitch2)
			throws InstallerException {
	
		List<Vlan> commonPortgroups = new ArrayList<Vlan>();

		List<Vlan> chosenPgrps1 = getPortgroupsOfSwitch(host1, vSwitch1);
		List<Vlan> chosenPgrps2 = getPortgroupsOfSwitch(host2, vSwitch2);

		for (Vlan portgroup1 : chosenPgrps1) {
			for (Vlan portgroup2 : chosenPgrps2) {
				if (portgroup1.getName().equals(portgroup2.getName())
						&& portgroup1.getId() == portgroup2.getId()) {
					commonPortgroups.add(portgroup1);
				}
			}
		}

		return commonPortgroups;
	}
	
	/**
	 * Resolves the host by address on every call, fetches all its port groups and keeps those
	 * whose getVswitch equals vSwitch exactly. The loop guard turns a null list into an empty
	 * result.
	 */
	private List<Vlan> getPortgroupsOfSwitch(String host, String vSwitch) throws InstallerException {
		List<Vlan> chosenPgrps = new ArrayList<Vlan>();

 		List<Vlan> allPgrps = getPortGroups(getHostByIp(host));

		for (int e = 0; allPgrps != null && e < allPgrps.size(); e++) {
			if (allPgrps.get(e).getVswitch().equals(vSwitch)) {
				chosenPgrps.add(allPgrps.get(e));
			}
		}

		return chosenPgrps;
	}
	
	/**
	 * The chosen vSwitches come from "primaryVMNIC" and "secVMNIC". The name is valid only if
	 * neither host has a port group with that name on a different VLAN, so a name found on neither
	 * host passes. Example: vlan "10", with host1 holding ctrl/10 and host2 holding ctrl/20,
	 * returns false.
	 */
	public boolean isPortgroupValid(String portgroup, String vlan) throws InstallerException {
		String host1 = (String) ApplicationHelper.getData("primaryHostIP");
		String vSwitch1 = (String) ApplicationHelper.getData("primaryVMNIC");
		List<Vlan> chosenPgrps1 = getPortgroupsOfSwitch(host1, vSwitch1);

		String host2 = (String) ApplicationHelper.getData("secHostIP");
		String vSwitch2 = (String) ApplicationHelper.getData("secVMNIC");
		List<Vlan> chosenPgrps2 = getPortgroupsOfSwitch(host2, vSwitch2);

		return isPortgroupOk(portgroup, vlan, chosenPgrps1) && isPortgroupOk(portgroup, vlan, chosenPgrps2);
	}
	
	/**
	 * The id is compared as decimal text, so a vlan argument of "010" never matches id 10. Any
	 * same-named entry with another id fails the whole list.
	 */
	private boolean isPortgroupOk(String portgroup, String vlan, List<Vlan> portgroups) {
		for (Vlan pgrp : portgroups) {
			if (pgrp.getName().equals(portgroup)
					&& !(Integer.toString(pgrp.getId()).equals(vlan))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Any failure is logged and replaced by an InstallerException with no cause.
	 */
	public List<Host> getClusterHosts(final Cluster cluster) throws InstallerException {
		try {
			return ApplicationHelper.vcConnection.getClusterHosts(cluster);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException();
		} 
	}
	
	/**
	 * Collects VMs from every host that passes checkHost and skips the rest without notice. The
	 * combined list goes under the fixed key "allVirtualMachines". If a later host fails, the
	 * finally block still stores the VMs gathered so far.
	 */
	public void loadVms(final List<Host> hosts, String index) throws InstallerException {
		ArrayList<VirtualMachine> vm = new ArrayList<VirtualMachine>();
		
		try {
			for (Host host : hosts) {
				if (!ApplicationHelper.vcConnection.checkHost(host)) {
					continue;
				}
				
				ArrayList<VirtualMachine> vms = ApplicationHelper.vcConnection.getVms(host);
				if (vms != null) {
					vm.addAll(vms);
				}
			}	
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException();
		} finally {
			ApplicationHelper.wizData.getDataMap().put("allVirtualMachines", vm);
		}
	}
	
	/**
	 * Same aggregation as loadVms over hosts. On failure, the vSwitches gathered before it are
	 * still stored under index.
	 */
	public void loadVswitches(final List<Host> hosts, String index) throws InstallerException {		
		ArrayList<Vswitch> switches = new ArrayList<Vswitch>();
		
		try {
			for (Host host : hosts) {
				if (!ApplicationHelper.vcConnection.checkHost(host)) {
					continue;
				}
				
				ArrayList<Vswitch> s = ApplicationHelper.vcConnection.getSwitches(host);
				if (s != null) {
					switches.addAll(s);
				}
			}
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException();
		} finally {
			ApplicationHelper.wizData.getDataMap().put(index, switches);
		}
	}
	
	/**
	 * pgrps starts as an empty list, so the size logged in finally is 0 when getPortGroups throws,
	 * and that empty list is what gets stored.
	 */
	public void loadPortGroups(final List<Host> hosts, String index) throws InstallerException {
		List<Vlan> pgrps = new ArrayList<Vlan>();
		
		try {
			pgrps = getPortGroups(hosts);
		} finally {
			N1KVLogger.info("Pgrp size: " + pgrps.size());
			ApplicationHelper.wizData.getDataMap().put(index, pgrps);	
		}
	}
	
	/**
	 * Skips hosts that fail checkHost. Null lists from individual hosts are ignored. Any failure
	 * discards the partial list and throws an InstallerException without a cause.
	 */
	public List<Vlan> getPortGroups(final List<Host> hosts) throws InstallerException {
		ArrayList<Vlan> pgrps = new ArrayList<Vlan>();
		
		try {
			for (Host host : hosts) {
				if (!ApplicationHelper.vcConnection.checkHost(host)) {
					continue;
				}

				ArrayList<Vlan> p = ApplicationHelper.vcConnection.getPortGroups(host);
				if (p != null) {
					pgrps.addAll(p);
				}
			}	
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException();
		} 

		return pgrps;
	}
	
	/**
	 * Cluster-wide datastore fetch; on failure null is stored under index before the cause-less
	 * InstallerException leaves.
	 */
	public void loadDatastores(final Cluster cluster, String index) throws InstallerException {
		ArrayList<Datastore> datastores = null;
		
		try {
			datastores = ApplicationHelper.vcConnection.getDatastores(cluster);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException();
		} finally {
			ApplicationHelper.wizData.getDataMap().put(index, datastores);
		}
	}
	
	/**
	 * Needs "vsmRedRole" to be set, since equals is called on it, and treats only the text "false"
	 * in "aHost" as cluster mode. It first rejects a VM name already in use; in HA both name-1 and
	 * name-2 are checked. It then looks for port groups on the selected datastore's host, or
	 * across all cluster hosts. A lookup failure is only logged and leaves hasPgs true. Only
	 * cluster mode turns "no port groups" into an error; host mode just stores false, which
	 * deployVsmVm answers by creating a temporary port group.
	 */
	public void checkDeploymentReadiness() throws InstallerException {
		String vmName = (String) ApplicationHelper.wizData.getDataMap().get("virtualMachineName");
		String hostName = (String) ApplicationHelper.wizData.getDataMap().get("selectedHost");
		Datastore ds = (Datastore) ApplicationHelper.wizData.getDataMap().get("selectedDatastore");
		String ha = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
		
		Cluster cluster = null;
		boolean isHa = ha.equals("HA");
		String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
		boolean isHost = true;
		if (h != null && h.equals("false")) {
			isHost = false;
		}

		if (!isHost) {
			cluster = (Cluster) ApplicationHelper.wizData.getDataMap().get("selectedCluster");
		}
		
		if (vmAlreadyExists(vmName, isHa)) {
			throw new InstallerException("Virtual machine(s) with the selected name existed in the chosen resource. "
					+ "Please choose an alternate name.");
		}
		
		boolean hasPgs = true;
		try {
			List<Vlan> pgList = null;

			if (isHost) {
				pgList = getPortGroups(ds.getHost());
			} else {
				List<Host> clusterHosts = getClusterHosts(cluster);
				pgList = getPortGroups(clusterHosts);
			}

			if (pgList != null && pgList.size() > 0) {
				hasPgs = true;
			} else {
				hasPgs = false;
			}
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		ApplicationHelper.wizData.getDataMap().put("hasPgs", hasPgs);
		
		// The non-short-circuit & evaluates both sides; for booleans the result is the same as &&.
		if (!hasPgs & !isHost) {
			throw new InstallerException("All hosts in the chosen cluster do not have portgroups. "
					+ "Please create valid portgroups on each host prior to continuing.");
		}
	}
	
	/**
	 * Same checks as checkDeploymentReadiness, but port groups are looked up per chosen host
	 * ("Host-1", plus "Host-2" only in HA) and recorded as "hasPgs-1"/"hasPgs-2" as well as the
	 * combined "hasPgs". If the secondary lookup throws, "hasPgs-1" may already be stored while
	 * "hasPgs" stays true.
	 */
	public void checkDeploymentReadinessv2() throws InstallerException {
		Datastore ds = (Datastore) ApplicationHelper.wizData.getDataMap().get("selectedDatastore");
		String ha = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
		
		boolean isHa = ha.equals("HA");
		String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
		
		boolean isHost = true;
		if (h != null && h.equals("false")) {
			isHost = false;
		}

		Cluster cluster = null;
		if (!isHost) {
			cluster = (Cluster) ApplicationHelper.wizData.getDataMap().get("selectedCluster");
		}

		String vmName = (String) ApplicationHelper.wizData.getDataMap().get("virtualMachineName");

		if (vmAlreadyExists(vmName, isHa)) {
			throw new InstallerException("Virtual machine(s) with the selected name existed in the chosen resource. "
					+ "Please choose an alternate name.");
		}

		boolean hasPgs = true;
		try {
			// PRIMARY
			Host primary = (Host) ApplicationHelper.getData("Host-1");
			boolean hasPgs1 = hostHasPgs(primary);
			
			ApplicationHelper.wizData.getDataMap().put("hasPgs-1", hasPgs1);

			// SECONDARY
			boolean hasPgs2 = true;
			if (isHa) {
				Host secondary = (Host) ApplicationHelper.getData("Host-2");

				hasPgs2 = hostHasPgs(secondary);
				ApplicationHelper.wizData.getDataMap().put("hasPgs-2", hasPgs2);
			}
			
			hasPgs = hasPgs1 && hasPgs2;
			
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		
		ApplicationHelper.wizData.getDataMap().put("hasPgs", hasPgs);

		if (!hasPgs & !isHost) {
			throw new InstallerException("All hosts in the chosen cluster do not have portgroups. "
					+ "Please create valid portgroups on each host prior to continuing.");
		}
	}

	/**
	 * In HA the base name is never deployed itself, so only the suffixed names are checked: "vsm"
	 * tests "vsm-1" and "vsm-2", and a clash on either blocks the install.
	 */
	public boolean vmAlreadyExists(String vmName, boolean isHa) {
		boolean vmMatch = false;

		if (isHa) {
			String primVmName = vmName + "-1";
			String secVmName = vmName + "-2";

			vmMatch = vmByNameExists(primVmName) || vmByNameExists(secVmName);
		} else {
			vmMatch = vmByNameExists(vmName);
		}

		return vmMatch;
	}
	
	/**
	 * A non-null result from getVMByName is treated as "name taken".
	 */
	private boolean vmByNameExists(String vmName) {
		return ApplicationHelper.vcConnection.getVMByName(vmName) != null;
	}
	
	/**
	 * True only for a non-null, non-empty port group list; lookup errors propagate as
	 * InstallerException.
	 */
	private boolean hostHasPgs(Host h) throws InstallerException {
		List<Vlan> pgList = getPortGroups(h);
		if (pgList != null && pgList.size() > 0) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Extracts the OVA named by "oVAImageLoc" into <tempDir>/n1k_install and returns the entry
	 * names that DeflateOva.untar reports. A null list becomes an InstallerException.
	 * loadInstallationFiles must receive the same tempDir, because it rebuilds paths under that
	 * folder.
	 */
	public ArrayList<String> unpackOva(String tempDir) throws InstallerException {
		String ovaFileField = (String) ApplicationHelper.wizData.getDataMap().get("oVAImageLoc");
		ArrayList<String> files = DeflateOva.untar(ovaFileField, new File(tempDir + File.separatorChar + "n1k_install"));

		if (files == null) {
			throw new InstallerException("Error unpacking the OVA. Please ensure file integrity and try again.");
		}
		
		return files;
	}
	
	public void loadInstallationFiles(ArrayList<String> files, String tempDir) {
		// Suffix-only patterns with no dot and no case folding: "a.ovf" and "aovf" both match,
		// while "A.OVF" does not.
		Pattern ovfPattern = Pattern.compile(".*ovf$");
		Pattern vmdkPattern = Pattern.compile(".*vmdk$");
		String ovfFile = null;
		String vmdkFile = null;
		Matcher matcher = null;

		/*
		 * Loads the proper objects for the relevant files.
		 */
		for (String f : files) {
			// If several names match, the last one in list order wins; if none match, the key
			// below is stored as null. Example: ["vsm.ovf", "vsm-disk1.vmdk", "vsm.mf"] sets
			// ovfFile to <tempDir>/n1k_install/vsm.ovf and ignores the .mf entry.
			matcher = ovfPattern.matcher(f);
			if (matcher.matches()) {
				ovfFile = tempDir + File.separatorChar + "n1k_install" + File.separatorChar + f;
			} else {
				matcher = vmdkPattern.matcher(f);
				if (matcher.matches()) {
					vmdkFile = tempDir + File.separatorChar + "n1k_install" + File.separatorChar + f;
				}
			}
		}

		N1KVLogger.info("OVF file: " + ovfFile);
		N1KVLogger.info("VMDK file: " + vmdkFile);

		String ovfTmp = tempDir + File.separatorChar + "n1k_install";

		// importVapp reads "ovfFile", while cleanup later reads all three keys to delete the
		// extracted files and folder.
		ApplicationHelper.wizData.getDataMap().put("ovfTmpDir", ovfTmp);
		ApplicationHelper.wizData.getDataMap().put("ovfFile", ovfFile);
		ApplicationHelper.wizData.getDataMap().put("vmdkFile", vmdkFile);
	}
	
	/**
	 * Deploys a single VM under vmName unchanged, looks it up by name, and stores it under both
	 * the standalone and the primary keys. Code that reads only "primaryVm", such as
	 * getDeployedVsmVms and moveVsmVmsToVswitch, therefore also finds a standalone VM. The
	 * datastore's host must have a datacenter, since its name is logged first.
	 */
	public void deployStandaloneVm(boolean isHost, String vmName, boolean hasPgs, Datastore ds, Cluster cluster) throws InstallerException {
		String ovfFile = (String) ApplicationHelper.wizData.getDataMap().get("ovfFile");
		String vmdkFile = (String) ApplicationHelper.wizData.getDataMap().get("vmdkFile");
		
		N1KVLogger.info("Deploying VSM VM...");
		N1KVLogger.info("Standalone Datacenter: " + ds.getHost().getDatacenter().getName());
		N1KVLogger.info("Standalone OVF: " + ovfFile);
		N1KVLogger.info("Standalone VMDK: " + vmdkFile);
		N1KVLogger.info("Standalone VM Name: " + vmName);

		deployVsmVm(isHost, hasPgs, vmName, ds.getHost(), cluster, ds);

		ApplicationHelper.wizData.getDataMap().put("standaloneVmName", vmName);
		
		VirtualMachine vm = gatherVmData(vmName);
		ApplicationHelper.wizData.getDataMap().put("standaloneVm", vm);

		// TODO: Verify correctness of retrieved VM
		ApplicationHelper.wizData.getDataMap().put("primaryVmName", vmName);
		ApplicationHelper.wizData.getDataMap().put("primaryVm", vm);
	}
	
	/**
	 * In host mode with no port groups, a temporary "n1kTemp" port group on VLAN 1 is added to the
	 * first vSwitch listed for the host. A host with no vSwitch at all stops the deployment. The
	 * group's host and name are recorded both in the flat "TempPortgroup*" keys and in that host's
	 * HostNetworkingInfo, so removeTempPortGroup or removeTempPortGroupv2 can delete it later.
	 * Cluster mode never creates the temporary group.
	 */
	private void deployVsmVm(boolean isHost, boolean hasPgs, String vmName, Host host, Cluster cluster, Datastore ds) throws InstallerException {
		if (isHost) {
			int ret = 0;
			if (!hasPgs) {
				List<Vswitch> h_vs = getVswitches(host);
				if (h_vs == null || h_vs.isEmpty()) {
					throw new InstallerException("The selected host must have at least one vSwitch created.");
				}

				String vs = h_vs.get(0).getName();

				try {
					ret = ApplicationHelper.vcConnection.addPortgroup(ds.getHost(), vs, "n1kTemp", 1);
				} catch (RuntimeFault e) {
					N1KVLogger.severe(ApplicationHelper.stack2string(e));
					throw new InstallerException(e);
				} catch (RemoteException e) {
					N1KVLogger.severe(ApplicationHelper.stack2string(e));
					throw new InstallerException(e);
				}

				// Any nonzero code from addPortgroup counts as failure, and the temporary-group
				// keys are written only after it succeeded.
				if (ret != 0) {
					throw new InstallerException("Failed to deploy vApp. Portgroup creation failed.");
				} else {
					ApplicationHelper.wizData.getDataMap().put("TempPortgroup", Boolean.TRUE);
					ApplicationHelper.wizData.getDataMap().put("TempPortgroupHost", host);
					ApplicationHelper.wizData.getDataMap().put("TempPortgroupName", "n1kTemp");
					
					HostNetworkingInfo networkingInfo = ApplicationHelper.getNetworkingInfo(host.getIp());
					networkingInfo.TempPortgroup = Boolean.TRUE;
					networkingInfo.TempPortgroupHost = host;
					networkingInfo.TempPortgroupName = "n1kTemp";
				}
			}

			importVapp(host, vmName, ds, false);
		} else {
			// Cluster is passed where importVapp expects a Host, so a single import path serves
			// both modes, with the isCluster flag telling the connection helper which one it got.
			importVapp(cluster, vmName, ds, true);
		}
	}
	
	/**
	 * Imports the OVF from "ovfFile" with the fixed property set from genInitialOvfProperties.
	 * Negative codes map to a message through generateImportErrorString and are thrown. Zero and
	 * positive codes are treated as success, and a thrown exception is wrapped with its cause.
	 */
	private void importVapp(Host host, String vmName, Datastore ds, boolean isCluster) throws InstallerException {
		String ovfFile = (String) ApplicationHelper.wizData.getDataMap().get("ovfFile");

		int ret;
		try {
			ret = ApplicationHelper.vcConnection.importVApp(host, ovfFile, vmName, ds, genInitialOvfProperties(), isCluster);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		}

		if (ret < 0) {
			String retString = generateImportErrorString(ret);
			if (retString != null) {
				throw new InstallerException(retString);
			}
		}
	}
	
	/**
	 * Searches the datacenters cached under "datacenters" by VM name; not finding the VM just
	 * deployed is reported as an InstallerException rather than returned as null.
	 */
	public VirtualMachine gatherVmData(String vmName) throws InstallerException {
		N1KVLogger.info("Gathering VM Data...");

		ArrayList<Datacenter> dc = (ArrayList<Datacenter>) ApplicationHelper.wizData.getDataMap().get("datacenters");
		VirtualMachine vm1 = null;

		vm1 = ApplicationHelper.vcConnection.retrieveVirtualMachineByName(vmName, dc);

		if (vm1 == null) {
			throw new InstallerException("Unable to retrieve deployed VM. Please check VC connection");
		}
		
		return vm1;	
	}
	
	/**
	 * The VM is named vmName + "-1". "Datacenter-1" must be present, because its name is read for
	 * the log line before deployment starts. The found VM is stored under "primaryVm", which
	 * getDeployedVsmVms and the migration steps read.
	 */
	public void deployPrimaryVm(boolean isHost, String vmName, boolean hasPgs, Datastore ds, Cluster cluster)
			throws InstallerException {
		String primaryVmName = vmName + "-1";

		String ovfFile = (String) ApplicationHelper.wizData.getDataMap().get("ovfFile");
		String vmdkFile = (String) ApplicationHelper.wizData.getDataMap().get("vmdkFile");
		String datacenterName = ((Datacenter) ApplicationHelper.wizData.getDataMap().get("Datacenter-1")).getName();

		N1KVLogger.info("Primary Datacenter: " + datacenterName);
		N1KVLogger.info("Primary OVF: " + ovfFile);
		N1KVLogger.info("Primary VMDK: " + vmdkFile);
		N1KVLogger.info("Primary VM Name: " + primaryVmName);

		N1KVLogger.info("Deploying Primary VSM VM...");
		deployVsmVm(isHost, hasPgs, primaryVmName, ds.getHost(), cluster, ds);

		ApplicationHelper.wizData.getDataMap().put("primaryVmName", primaryVmName);

		// return retrieved VM
		VirtualMachine vm = gatherVmData(primaryVmName);
		ApplicationHelper.wizData.getDataMap().put("primaryVm", vm);
	}
	
	/**
	 * Mirror of deployPrimaryVm with the "-2" suffix, "Datacenter-2", and the
	 * "secondaryVmName"/"secondaryVm" keys.
	 */
	public void deploySecondaryVm(boolean isHost, String vmName, boolean hasPgs, Datastore ds, Cluster cluster)
			throws InstallerException {
		String secondaryVmName = vmName + "-2";

		String ovfFile = (String) ApplicationHelper.wizData.getDataMap().get("ovfFile");
		String vmdkFile = (String) ApplicationHelper.wizData.getDataMap().get("vmdkFile");
		String datacenterName = ((Datacenter) ApplicationHelper.wizData.getDataMap().get("Datacenter-2")).getName();

		N1KVLogger.info("Secondary Datacenter: " + datacenterName);
		N1KVLogger.info("Secondary OVF: " + ovfFile);
		N1KVLogger.info("Secondary VMDK: " + vmdkFile);
		N1KVLogger.info("Secondary VM Name: " + secondaryVmName);

		N1KVLogger.info("Deploying Secondary VSM VM...");
		deployVsmVm(isHost, hasPgs, secondaryVmName, ds.getHost(), cluster, ds);

		ApplicationHelper.wizData.getDataMap().put("secondaryVmName", secondaryVmName);

		VirtualMachine vm1 = gatherVmData(secondaryVmName);
		ApplicationHelper.wizData.getDataMap().put("secondaryVm", vm1);
	}
	
	/**
	 * Codes -1 to -4 each get a specific message and any other negative code gets the generic one;
	 * -7, for example, yields the unknown-error text. Zero or positive returns null, which
	 * importVapp never reaches since it only asks for negative codes.
	 */
	private String generateImportErrorString(int retCode) {
		// TODO do we want to switch to error codes instead of strings?
		if (retCode == -1) {
			return "Invalid Host Discovered. Please validate the host connectivity and try again.";
		} else if (retCode == -2) {
			return "No networks found on the selected hosts. Please create at least one vSwitch network to deploy the initial VM.";
		} else if (retCode == -3) {
			return "Invalid OVF descriptor. Please check the OVF file for validity and try again.";
		} else if (retCode == -4) {
			return "Import OVA failed. Please check the VC and host and try again.";
		} else if (retCode < 0) {
			return "Unknown error code. Import failed, please try again.";
		}

		return null;
	}
	
	/**
	 * Needs "vsmRedRole" set. In HA it returns whichever of the two stored VMs are non-null, so a
	 * pair with only the primary deployed yields one entry. Otherwise only "primaryVm" is read,
	 * which deployStandaloneVm also fills.
	 */
	public static List<VirtualMachine> getDeployedVsmVms() {
		List<VirtualMachine> deployedVsmVms = new ArrayList<VirtualMachine>();

		boolean isHa = false;

		String ha = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
		if (ha.equals("HA")) {
			isHa = true;
		}

		if (isHa) {
			VirtualMachine primaryVm = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("primaryVm");
			VirtualMachine secondaryVm = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("secondaryVm");
			if (primaryVm != null)
				deployedVsmVms.add(primaryVm);
			if (secondaryVm != null)
				deployedVsmVms.add(secondaryVm);
		} else {
			VirtualMachine standaloneVm = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("primaryVm");
			if (standaloneVm != null)
				deployedVsmVms.add(standaloneVm);
		}

		return deployedVsmVms;
	}
	
	/**
	 * Passes the list from getDeployedVsmVms straight to deleteVms, which may be empty when
	 * nothing was deployed. Any failure is logged and wrapped with its cause.
	 */
	public static boolean deleteVsmVms() throws InstallerException {
		List<VirtualMachine> vsmVms = getDeployedVsmVms();

		try {
			ApplicationHelper.vcConnection.deleteVms(vsmVms);
			return true;
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		}
	}
	
	/**
	 * Builds ten fixed key/value pairs for the first import, marking the deployment as "installer"
	 * with HA role "standalone" and domain 1, whatever the user chose. The list is then copied
	 * into an array in insertion order.
	 */
	private KeyValue[] genInitialOvfProperties() {
		ArrayList<KeyValue> props = new ArrayList<KeyValue>();
		props.add(createProp("OvfDeployment", "installer"));
		props.add(createProp("HARole", "standalone"));
		props.add(createProp("DomainId", "1"));
		props.add(createProp("Password", "Cisco123"));
		props.add(createProp("ManagementIpV4", "1.1.1.1"));
		props.add(createProp("ManagementIpV4Subnet", "1.1.1.1"));
		props.add(createProp("GatewayIpV4", "1.1.1.1"));
		props.add(createProp("Username", "admin"));
		props.add(createProp("HostName", "null"));
		props.add(createProp("EnableTelnet", "False"));

		KeyValue[] keys = new KeyValue[props.size()];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = (KeyValue) props.get(i);
		}
		return keys;
	}
	
	/**
	 * Wraps one key/value pair in the vSphere KeyValue type that importVApp accepts.
	 */
	private KeyValue createProp(String key, String value) {
		KeyValue kv = new KeyValue();
		kv.setKey(key);
		kv.setValue(value);

		return kv;
	}
	
	/**
	 * Hands the review page's progress thread to the connection helper.
	 */
	public void initProgress(ReviewConfigurationPage.ProgressThread pt) {
		ApplicationHelper.vcConnection.initProgress(pt);
	}
	
	/**
	 * "standalone" selects "standaloneVm"; any other role text selects "primaryVm". A missing VM
	 * is only logged, so callers must check for null.
	 */
	public VirtualMachine getVsmVm(String ha) {
		VirtualMachine vm = null;

		if (ha.equals("standalone")) {
			vm = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("standaloneVm");
		} else {
			vm = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("primaryVm");
		}

		if (vm == null) {
			N1KVLogger.info("VM info is null. Error.");
		} else {
			N1KVLogger.info("Chosen VM Info: " + vm.getName());
		}

		return vm;
	}
	
	/**
	 * Only host mode can require creation; cluster mode returns false. In L2 mode any of the
	 * packet, control or management create flags triggers it; L3 ignores the packet flag.
	 * "portgroupConfig" and each flag that gets read must be present, because they are
	 * dereferenced and unboxed; evaluation stops at the first true flag.
	 */
	public boolean isPortGroupCreationRequired() {
		boolean createPortGroup = false;

		// are we in the Host or Cluster case?
		boolean isHost = true;
		String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
		if (h != null && h.equals("false")) {
			isHost = false;
		}

		boolean netConfL3 = ApplicationHelper.wizData.getDataMap().get("portgroupConfig").equals("L3");

		if (isHost) {
			if (!netConfL3) {
				if ((Boolean) ApplicationHelper.wizData.getDataMap().get("createPacketVLAN")
						|| (Boolean) ApplicationHelper.wizData.getDataMap().get("createControlVLAN")
						|| (Boolean) ApplicationHelper.wizData.getDataMap().get("createManagementVLAN")) {
					createPortGroup = true;
				}
			} else {
				if ((Boolean) ApplicationHelper.wizData.getDataMap().get("createControlVLAN")
						|| (Boolean) ApplicationHelper.wizData.getDataMap().get("createManagementVLAN")) {
					createPortGroup = true;
				}
			}
		}
		
		return createPortGroup;
	}
	
	/**
	 * Same rule as isPortGroupCreationRequired(), but the create flags come from the given host's
	 * HostNetworkingInfo port groups instead of the flat keys.
	 */
	public boolean isPortGroupCreationRequired(String hostIp) {
		boolean createPortGroup = false;

		// are we in the Host or Cluster case?
		boolean isHost = true;
		String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
		if (h != null && h.equals("false")) {
			isHost = false;
		}

		boolean netConfL3 = ApplicationHelper.wizData.getDataMap().get("portgroupConfig").equals("L3");

		if (isHost) {
			HostNetworkingInfo hostNetInfo = ApplicationHelper.getNetworkingInfo(hostIp);
			if (!netConfL3) {
				if (hostNetInfo.control.createVlan
						|| hostNetInfo.management.createVlan
						|| hostNetInfo.packet.createVlan) {
					createPortGroup = true;
				}
			} else {
				if (hostNetInfo.control.createVlan
						|| hostNetInfo.management.createVlan) {
					createPortGroup = true;
				}
			}
		}
		
		return createPortGroup;
	}
	
	/**
	 * Acts only when "createControlVLAN" is true. It checks whether a port group with that name is
	 * among the cached "filteredPgrps" and parses the VLAN text, which throws
	 * NumberFormatException if it is not numeric. configurePortGroup then adds the group, retags
	 * it or leaves it alone. Example: existing "ctrl" on VLAN 10 with "controlVLAN" "20" leads to
	 * a reconfigure to 20.
	 */
	public void configureControlPortGroup(String hostIp) throws InstallerException {
		
		if ((Boolean) ApplicationHelper.wizData.getDataMap().get("createControlVLAN")) {
			String controlVswitch = ((Vswitch) ApplicationHelper.wizData.getDataMap().get("controlVswitch")).getName();
			
			String name = (String) ApplicationHelper.wizData.getDataMap().get("controlName");
			int pgId = getVlanIdIfPortGroupFound(name);
			boolean found = (pgId == -1)? false : true;
			
			int vlan = Integer.parseInt((String)ApplicationHelper.wizData.getDataMap().get("controlVLAN"));
			
			configurePortGroup(hostIp, controlVswitch, name, vlan, pgId, found);
		}
	}
	
	/**
	 * v2 form: reads the control PortGroup of that host's HostNetworkingInfo and acts only on its
	 * createVlan flag.
	 */
	public void configureControlPortGroupv2(String hostIp) throws InstallerException {
		PortGroup control = ApplicationHelper.getNetworkingInfo(hostIp).control;
		if (control.createVlan) {
			configurePortGroupv2(hostIp, control);
		}
	}
	
	/**
	 * -1 is the not-found result. Otherwise it returns the id of the first cached port group whose
	 * name matches exactly, so a group on VLAN 0 still counts as found.
	 */
	@SuppressWarnings("unchecked")
	private int getVlanIdIfPortGroupFound(String name) {
		int pgId = -1;
		
		ArrayList<Vlan> filteredPgrps = (ArrayList<Vlan>) ApplicationHelper.wizData.getDataMap().get("filteredPgrps");

		for (int count = 0; filteredPgrps != null && count < filteredPgrps.size(); count++) {
			if (filteredPgrps.get(count).getName().equals(name)) {
				pgId = filteredPgrps.get(count).getId();
				break;
			}
		}
		
		return pgId;
	}
	
	/**
	 * Same lookup as getVlanIdIfPortGroupFound, but over the filteredPgrps list of one host's
	 * HostNetworkingInfo.
	 */
	private int getVlanIdIfPortGroupFoundv2(String name, String hostIp) {
		int pgId = -1;
		
		List<Vlan> filteredPgrps = ApplicationHelper.getNetworkingInfo(hostIp).filteredPgrps;

		for (int count = 0; filteredPgrps != null && count < filteredPgrps.size(); count++) {
			if (filteredPgrps.get(count).getName().equals(name)) {
				pgId = filteredPgrps.get(count).getId();
				break;
			}
		}
		
		return pgId;
	}

	/**
	 * Three outcomes: absent leads to addPortgroup; present on a different VLAN leads to
	 * reconfigPortgroup; present on the same VLAN makes no call, so ret stays 0 and the check
	 * passes. The host is passed as a new Host built from the address alone. A nonzero return
	 * becomes an InstallerException pointing to the temp-directory logs.
	 */
	private void configurePortGroup(String hostIp, String vswitch, String pgName, int vlan, int pgId, boolean found) throws InstallerException {
		
		try {
			int ret = 0;
			if (!found) {
				ret = ApplicationHelper.vcConnection.addPortgroup(new Host(hostIp),
						vswitch, pgName, vlan);
			} else if (vlan != pgId) {
				ret = ApplicationHelper.vcConnection.reconfigPortgroup(new Host(
						hostIp), vswitch, pgName, vlan);
			}
			
			checkErrorsAndThrowException(ret);
			
		} catch (RuntimeFault e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		} catch (RemoteException e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		}
	
	}
	
	/**
	 * Same add/retag/skip decision as configurePortGroup, but vswitch, name and VLAN come from the
	 * PortGroup, and existing groups are looked up in that host's filteredPgrps. pg.vlan is turned
	 * into text and then parsed, so its toString must be a plain number.
	 */
	private void configurePortGroupv2(String hostIp, PortGroup pg) throws InstallerException {
		
		try {
			int ret = 0;
			String vswitch = pg.vswitch.getName();
			String pgName = pg.name;
			int pgId = getVlanIdIfPortGroupFoundv2(pgName, hostIp);
			boolean found = (pgId != -1);
			int vlan = Integer.parseInt((pg.vlan).toString());
			
			if (!found) {
				ret = ApplicationHelper.vcConnection.addPortgroup(new Host(hostIp),
						vswitch, pgName, vlan);
			} else if (vlan != pgId) {
				ret = ApplicationHelper.vcConnection.reconfigPortgroup(new Host(
						hostIp), vswitch, pgName, vlan);
			}
			
			checkErrorsAndThrowException(ret);
			
		} catch (RuntimeFault e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		} catch (RemoteException e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e);
		}
	
	}
	
	/**
	 * Turns any nonzero status into an InstallerException whose message names the JVM temp
	 * directory where the installer logs are written.
	 */
	private void checkErrorsAndThrowException(int returnValue) throws InstallerException {
		boolean success = checkErrors(returnValue);
		String tempDir = System.getProperty("java.io.tmpdir");
		if (!success) {
			throw new InstallerException("An error has occured. Please try manually. See installer "
					+ "logs at " + tempDir);
		}
	}
	
    /**
     * Processes ERROR Code to check what the error is.
     * @param returnValue Error code
     * @return Status: true means the process is a success, false otherwise
     */
    private boolean checkErrors(int returnValue) throws InstallerException {
        //We will process return values <0 and >0 (0 is SUCCESS)
        if (returnValue != 0) {
            N1KVLogger.severe("An error has occured. The VC may have been modified during processing.");
            // Only -1 gets a specific diagnosis; every other nonzero code, positive or negative,
            // falls through to the same false result.
            if (returnValue == -1) {
                N1KVLogger.severe("HostMOR found as null.");
            }
            return false;
        }
        return true; //Everything went fine/SUCCESS
    }

	/**
	 * Management counterpart of configureControlPortGroup, gated by "createManagementVLAN" and
	 * using the "managementVswitch", "managementName" and "managementVLAN" keys.
	 */
	public void configureManagementPortGroup(String hostIp) throws InstallerException {
		
		if ((Boolean) ApplicationHelper.wizData.getDataMap().get("createManagementVLAN")) {
			String managementVswitch = ((Vswitch) ApplicationHelper.wizData.getDataMap().get("managementVswitch")).getName();
			String name = (String) ApplicationHelper.wizData.getDataMap().get("managementName");
			
			int pgId = getVlanIdIfPortGroupFound(name);
			boolean found = (pgId == -1)? false : true;
			
			int vlan = Integer.parseInt((String) ApplicationHelper.wizData.getDataMap().get("managementVLAN"));
			
			configurePortGroup(hostIp, managementVswitch, name, vlan, pgId, found);
		}
		
	}
	
	/**
	 * v2 form for the management PortGroup of the host's HostNetworkingInfo.
	 */
	public void configureManagementPortGroupv2(String hostIp) throws InstallerException {
		PortGroup management = ApplicationHelper.getNetworkingInfo(hostIp).management;
		if (management.createVlan) {
			configurePortGroupv2(hostIp, management);
		}
	}
	
	/**
	 * Packet counterpart of configureControlPortGroup, gated by "createPacketVLAN" and using the
	 * "packetVswitch", "packetName" and "packetVLAN" keys.
	 */
	public void configurePacketPortGroup(String hostIp) throws InstallerException {
		
		if ((Boolean) ApplicationHelper.wizData.getDataMap().get("createPacketVLAN")) {
			String packetVswitch = ((Vswitch) ApplicationHelper.wizData.getDataMap().get("packetVswitch")).getName();
			
			String name = (String) ApplicationHelper.wizData.getDataMap().get("packetName");
			
			int pgId = getVlanIdIfPortGroupFound(name);
			boolean found = (pgId == -1)? false : true;
			
			int vlan = Integer.parseInt((String) ApplicationHelper.wizData.getDataMap().get("packetVLAN"));
			
			configurePortGroup(hostIp, packetVswitch, name, vlan, pgId, found);
		}
		
	}
	
	/**
	 * v2 form for the packet PortGroup of the host's HostNetworkingInfo.
	 */
	public void configurePacketPortGroupv2(String hostIp) throws InstallerException {
		PortGroup packet = ApplicationHelper.getNetworkingInfo(hostIp).packet;
		if (packet.createVlan) {
			configurePortGroupv2(hostIp, packet);
		}
	}
	
	/**
	 * Acts only if deployVsmVm recorded a temporary port group. A nonzero code or an exception
	 * during removal is only logged, so this step cannot stop the install. The "TempPortgroup"
	 * flag is not reset, so calling it again retries the removal.
	 */
	public void removeTempPortGroup() {
		Boolean b = (Boolean) ApplicationHelper.wizData.getDataMap().get("TempPortgroup");
		
		if (b != null && b) {
			String tempPgName = (String) ApplicationHelper.wizData.getDataMap().get("TempPortgroupName");
			Host tempPgHost = (Host) ApplicationHelper.wizData.getDataMap().get("TempPortgroupHost");
			
			try {
				int tRet = ApplicationHelper.vcConnection.removePortgroup(tempPgHost, tempPgName);
				if (tRet != 0) {
					N1KVLogger.info("Failed to delete temp portgroup. Proceeding with warning.");
				}
			} catch (Exception e) {
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
			}
		}
	}
	
	/**
	 * Same removal as removeTempPortGroup, but the flag, name and host come from that host's
	 * HostNetworkingInfo, which deployVsmVm fills alongside the flat keys.
	 */
	public void removeTempPortGroupv2(String hostIp) {
		HostNetworkingInfo networkingInfo = ApplicationHelper.getNetworkingInfo(hostIp);

		Boolean b = networkingInfo.TempPortgroup;

		if (b != null && b) {
			String tempPgName = networkingInfo.TempPortgroupName;
			Host tempPgHost = networkingInfo.TempPortgroupHost;

			try {
				int tRet = ApplicationHelper.vcConnection.removePortgroup(tempPgHost, tempPgName);
				if (tRet != 0) {
					N1KVLogger.info("Failed to delete temp portgroup. Proceeding with warning.");
				}
			} catch (Exception e) {
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
			}
		}
	}
	
	/**
	 * Applies props to the VM through configVSM. A nonzero code becomes an InstallerException via
	 * checkErrorsAndThrowException and passes through unchanged. Any other exception is first
	 * recorded by logError, which sets "complete" to false and fills "errorDetail", and is then
	 * rethrown carrying only its message.
	 */
	public void checkVsmState(VirtualMachine vm, ArrayList<Property> props) throws InstallerException {
		
		try {
			int ret = ApplicationHelper.vcConnection.configVSM(vm, props);
			checkErrorsAndThrowException(ret);
		} catch (InstallerException e) {
			throw e;
		} catch (Exception e) {
			logError(e);
			throw new InstallerException(e.getMessage());
		}
	
	}
	
	private void logError(Exception e) {
		String error = ApplicationHelper.stack2string(e);
		logError(error);
	}
	
	/**
	 * Records the failure for the wizard: "complete" becomes false and "errorDetail" gets the
	 * fault text that parseError pulls out. A plain message without a "faultString: " marker
	 * leaves errorDetail empty.
	 */
	private void logError(String error) {
		N1KVLogger.info(error);
		ApplicationHelper.wizData.getDataMap().put("complete", Boolean.FALSE);
		String errorDetail = parseError(error);
		ApplicationHelper.wizData.getDataMap().put("errorDetail", errorDetail);
	}
	
	/**
	 * A nonzero status from powerOnVapp is recorded through logError and thrown. That throw sits
	 * inside the try, so the catch below logs it again and rethrows a new InstallerException with
	 * the same message; callers see the same text either way.
	 */
	public void powerOnVsm(VirtualMachine vm) throws InstallerException {
		N1KVLogger.info("Powering On VSM...");
		
		try {
			int status = ApplicationHelper.vcConnection.powerOnVapp(vm);
			if(status != 0){
				String error = "Powering on VSM VM failed.";
				logError(error);
				
				throw new InstallerException(error);
			}			
			
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e.getMessage());
		}

	
	}
	
	/**
	 * Thread.sleep is static, so calling it through the current thread's reference just pauses the
	 * caller. An interruption ends the pause early and is only logged, not rethrown.
	 */
	public void sleep(long millis) {
		try {
			N1KVLogger.info("Sleep start.");
			Thread th = Thread.currentThread();
			th.sleep(millis);
			N1KVLogger.info("Sleep end.");
		} catch (InterruptedException e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
	}
	
	/**
	 * Copies the management IP and chosen password into the keys other steps read, with "vsmUser"
	 * fixed to admin. It then replaces the image's initial password before building the N1kv
	 * handle. The second wait, using the new password and a limit argument of 10, is best-effort:
	 * a failure is only logged and the handle is still returned.
	 */
	public N1kv establishSshConnection() throws InstallerException {

		N1KVLogger.info("Establishing SSH Connection...");
		String n1kIp = (String) ApplicationHelper.wizData.getDataMap().get("mgmtIp");
		String n1kPass = (String) ApplicationHelper.wizData.getDataMap().get("vsmPassword");

		ApplicationHelper.wizData.getDataMap().put("N1KVIP", n1kIp);
		ApplicationHelper.wizData.getDataMap().put("sshIp", n1kIp);
		ApplicationHelper.wizData.getDataMap().put("vsmUser", "admin");
		ApplicationHelper.wizData.getDataMap().put("vsmPassword", n1kPass);
		
		changeVsmPassword(n1kIp, n1kPass);

		// ssh connect works
		N1kv n1kv = new N1kv();
		n1kv.setIpAddress(n1kIp);
		n1kv.setUsername("admin");
		n1kv.setPassword(n1kPass);

		try {
			n1kv.sshWaitForOnline(n1kIp, "admin", n1kPass, 10);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		
		return n1kv;
	}
	
	/**
	 * Waits for SSH to accept the image's initial credentials, with a limit argument of 15. If it
	 * never does, the wizard is marked incomplete with an errorDetail and the step fails. The
	 * InstallerException thrown inside the try is caught by the generic handler and rethrown with
	 * its message only.
	 */
	private void changeVsmPassword(String n1kIp, String n1kPass) throws InstallerException {
		try {
			boolean sshAuth = N1kv.sshWaitForOnline(n1kIp, "admin", "Cisco123", 15);

			if (!sshAuth) {
				String error = "Failed to connect to the VSM via SSH. Please check the IP address and corresponding VLANs.";
				N1KVLogger.info(error);
				
				ApplicationHelper.wizData.getDataMap().put("complete", Boolean.FALSE);
				ApplicationHelper.wizData.getDataMap().put("errorDetail", error);
				
				throw new InstallerException(error);
			}

			// replace the temporary password with the chosen one
			N1kv.sendConfPass(n1kIp, "admin", "Cisco123", n1kPass);
			N1KVLogger.info("Temporary Password changed.");
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException(e.getMessage());
		} 
	}
	
	/**
	 * Host mode takes the secondary port group names from "haControl", "haManagement" and
	 * "haPacket". Cluster mode takes them from the Vlan objects under "controlVLAN2" and the
	 * matching keys. Either way the array order is control, management, packet, as
	 * configSecondaryVSM receives it. After power-on the calling thread is blocked for the whole
	 * wait.
	 */
	public void powerOnSecondaryVsm() throws InstallerException {
		boolean isHost = true;
		String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
		if (h != null && h.equals("false")) {
			isHost = false;
		}

		ArrayList<Property> secProps = generateProps(false);
		VirtualMachine secondaryVm = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("secondaryVm");
		
		String[] secondaryPortgroups = new String[3];
		
		if (isHost) {
			secondaryPortgroups[0] = (String) ApplicationHelper.wizData.getDataMap().get("haControl");
			secondaryPortgroups[1] = (String) ApplicationHelper.wizData.getDataMap().get("haManagement");
			secondaryPortgroups[2] = (String) ApplicationHelper.wizData.getDataMap().get("haPacket");
		} else {
			secondaryPortgroups[0] = ((Vlan) ApplicationHelper.wizData.getDataMap().get("controlVLAN2")).getName();
			secondaryPortgroups[1] = ((Vlan) ApplicationHelper.wizData.getDataMap().get("managementVLAN2")).getName();
			secondaryPortgroups[2] = ((Vlan) ApplicationHelper.wizData.getDataMap().get("packetVLAN2")).getName();
		}

		try {
			// A nonzero code is rethrown as is by the first catch; any other failure is recorded
			// through logError and wrapped with its cause.
			int ret = ApplicationHelper.vcConnection.configSecondaryVSM(secondaryVm, secProps, secondaryPortgroups);
			checkErrorsAndThrowException(ret);
		} catch (InstallerException e) {
			throw e;
		} catch (Exception e) {
			logError(e);
			throw new InstallerException(e);
		}

		N1KVLogger.info("Powering on Secondary VSM VM...");
		powerOnVsm(secondaryVm);

		sleep(180000L); // 3 minutes
	}
	
	/**
	 * Both branches read the same secondary HostNetworkingInfo, so host and cluster mode build the
	 * same port group array here. A non-InstallerException failure from configSecondaryVSM is
	 * recorded through logError and signalled as ProceedWithInstallation instead of
	 * InstallerException. A power-on failure still throws InstallerException.
	 */
	public void powerOnSecondaryVsmv2() throws InstallerException, ProceedWithInstallation {
		boolean isHost = true;
		String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
		if (h != null && h.equals("false")) {
			isHost = false;
		}

		ArrayList<Property> secProps = generateProps(false);
		VirtualMachine secondaryVm = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("secondaryVm");
		
		String[] secondaryPortgroups = new String[3];
		
		if (isHost) {
			// config for the secondary host
			HostNetworkingInfo secondaryInfo = ApplicationHelper.getSecondaryHostNetworkingInfo();
			secondaryPortgroups[0] = secondaryInfo.control.name;
			secondaryPortgroups[1] = secondaryInfo.management.name;
			secondaryPortgroups[2] = secondaryInfo.packet.name;
			
		} else {
			HostNetworkingInfo secondaryInfo = ApplicationHelper.getSecondaryHostNetworkingInfo();
			secondaryPortgroups[0] = secondaryInfo.control.name;
			secondaryPortgroups[1] = secondaryInfo.management.name;
			secondaryPortgroups[2] = secondaryInfo.packet.name;
		}

		try {
			int ret = ApplicationHelper.vcConnection.configSecondaryVSM(secondaryVm, secProps, secondaryPortgroups);
			checkErrorsAndThrowException(ret);
		} catch (InstallerException e) {
			throw e;
		} catch (Exception e) {
			logError(e);
			throw new ProceedWithInstallation();
		}

		N1KVLogger.info("Powering on Secondary VSM VM...");
		powerOnVsm(secondaryVm);

		sleep(90000L); // 1.5 minutes
	}
	
	/**
	 * Missing extension info stops the step before any vCenter call. A failed unregister, such as
	 * when no extension exists yet, is ignored. A failed registration is recorded through logError
	 * and rethrown with its cause.
	 */
	public void registerN1kvExtension(N1kv n1kv) throws InstallerException {

		ExtensionInfo extInfo = n1kv.getExtensionInfo();

		if (extInfo == null) {
			String tempDir = System.getProperty("java.io.tmpdir");
			throw new InstallerException("Extension parse error. Please try configuration manually. "
					+ "See installer logs at " + tempDir);
		}

		// unregister to remove extension if it already exists.
		try {
			ApplicationHelper.vcConnection.unregisterExtension(extInfo);
		} catch (Exception e) {
			N1KVLogger.info("Extension not found....ate the exception.");
		}

		try {
			ApplicationHelper.vcConnection.registerExtension(extInfo);
			N1KVLogger.info("Registered extension...");
		} catch (Exception e) {
			logError(e);
			throw new InstallerException(e);
		}

	}
	
	/**
	 * Creates the VLAN from "l3HostVlanValue", sends a VEthernet access port profile "n1kv-L3"
	 * with L3 capability using that VLAN as both allowed and system VLAN, then saves the running
	 * configuration. The VLAN text is parsed before anything is sent, so non-numeric input throws
	 * NumberFormatException with no change made on the switch.
	 */
	public void configureL3Networking(N1kv n1kv) {
		PortProfileInfo ppf = new PortProfileInfo();
		ppf.setName("n1kv-L3");
		ppf.setType("VEthernet");
		ppf.setMode("access");
		ppf.setL3Capability(true);
		ppf.setAllowedVlan((String) ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue"));
		ppf.setSystemVlan((String) ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue"));
		n1kv.sendVlanCreation(Integer.parseInt(((String) ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue"))));
		n1kv.sendPortProfileConfig(ppf);
		n1kv.sendCopyRunConfig();
	}
	
	/**
	 * "portgroupConfig" must be set. The domain id always comes from "domainId". L2 mode then
	 * fills the control and packet VLANs, while L3 mode sets mode "L3" and the interface from
	 * "l3Interface".
	 */
	public SvsDomainInfo getSvsDomainInfo() {
		boolean netConfL3 = false;
		
		if (((String)ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("L3")) {
			netConfL3 = true;	
		}
		
		SvsDomainInfo dInfo = new SvsDomainInfo();
		dInfo.setDomainId((String)ApplicationHelper.wizData.getDataMap().get("domainId"));
		N1KVLogger.info("Setting domain ID: " + dInfo.getDomainId());

		if (!netConfL3) {
			configureL2Networking(dInfo);
		} else {
			dInfo.setMode("L3");
			dInfo.setL3intf((String) ApplicationHelper.wizData.getDataMap().get("l3Interface"));
		}
		
		return dInfo;
	}
	
	/**
	 * Resolves the control VLAN before the packet VLAN; each step handles its own failures, so one
	 * unresolved value does not stop the other.
	 */
	private void configureL2Networking(SvsDomainInfo dInfo) {
		setControlVlan(dInfo);
		setPacketVlan(dInfo);
		
		N1KVLogger.info("DINFO: domain ID<" + dInfo.getDomainId() + "> control vlan<" + dInfo.getControlVlan()+ "> packet vlan<" + dInfo.getPacketVlan() +">");
	 
	}
	
	/**
	 * "controlVLAN" holds either a Vlan (an existing port group) or the typed VLAN text, and must
	 * be present because toString is called on it first. VLAN 0 in either form is replaced by the
	 * native VLAN stored under "<vswitch>NativeVlan". Example: a Vlan on "vSwitch0" with id 0,
	 * where "vSwitch0NativeVlan" is "1", gives control VLAN "1". Non-numeric text is logged and
	 * leaves the control VLAN unset.
	 */
	private void setControlVlan(SvsDomainInfo dInfo) {
		Object controlVlan = ApplicationHelper.wizData.getDataMap().get("controlVLAN");
		N1KVLogger.info(controlVlan.toString());
		if (controlVlan instanceof Vlan) {
			int controlVlanId = ((Vlan) controlVlan).getId();
			if (controlVlanId != 0) {
				dInfo.setControlVlan(Integer.toString(((Vlan) controlVlan).getId()));
			} else {
				String vswitch = ((Vlan) controlVlan).getVswitch();
				String tmp = (String) ApplicationHelper.wizData.getDataMap().get(vswitch + "NativeVlan");
				dInfo.setControlVlan(tmp);
			}
			if (dInfo.getControlVlan() != null) {
				N1KVLogger.info("1: Setting control vlan: " + dInfo.getControlVlan());
			}
		} else {
			try {
				if (Integer.parseInt((String) controlVlan) == 0) {
					Vswitch v = (Vswitch) ApplicationHelper.wizData.getDataMap().get("controlVswitch");
					if (v != null) {
						String tmp = (String) ApplicationHelper.wizData.getDataMap().get(v.getName() + "NativeVlan");
						dInfo.setControlVlan(tmp);
					} else {
						N1KVLogger.severe("2. ERROR: No control vlan is set, you shouldn't be here.");
					}
				} else {
					dInfo.setControlVlan((String) controlVlan);
				}
				if (dInfo.getControlVlan() != null) {
					N1KVLogger.info("2: Setting control vlan: " + dInfo.getControlVlan());
				}
			} catch (Exception e) {
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
			}
		}
	}
	
	/**
	 * Same resolution rules as setControlVlan, applied to "packetVLAN" and "packetVswitch".
	 */
	private void setPacketVlan(SvsDomainInfo dInfo) {
		Object packetVlan = ApplicationHelper.wizData.getDataMap().get("packetVLAN");

		N1KVLogger.info(packetVlan.toString());
		if (packetVlan instanceof Vlan) {
			int packetVlanId = ((Vlan) packetVlan).getId();
			if (packetVlanId != 0) {
				dInfo.setPacketVlan(Integer.toString(((Vlan) packetVlan).getId()));
			} else {
				String vswitch = ((Vlan) packetVlan).getVswitch();
				String tmp = (String) ApplicationHelper.wizData.getDataMap().get(vswitch + "NativeVlan");
				dInfo.setPacketVlan(tmp);
			}
			if (dInfo.getPacketVlan() != null) {
				N1KVLogger.info("1: Setting packet vlan: " + dInfo.getPacketVlan());
			}
		} else {
			try {
				if (Integer.parseInt((String) packetVlan) == 0) {
					Vswitch v = (Vswitch) ApplicationHelper.wizData.getDataMap().get("packetVswitch");
					if (v != null) {
						String tmp = (String) ApplicationHelper.wizData.getDataMap().get(v.getName() + "NativeVlan");
						dInfo.setPacketVlan(tmp);
					} else {
						N1KVLogger.severe("2. ERROR: No packet vlan is set, you shouldn't be here.");
					}
				} else {
					dInfo.setPacketVlan((String) packetVlan);
				}
				if (dInfo.getPacketVlan() != null) {
					N1KVLogger.info("2: Setting packet vlan: " + dInfo.getPacketVlan());
				}
			} catch (Exception e) {
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
			}
		}
		
	}
	
	/**
	 * Builds the datacenter path by prefixing the names of the enclosing folders, stopping before
	 * the topmost folder (the one whose parent is null), and escaping "/" inside names as "%2f".
	 * Example: root, then folder "Prod/East", then folder "Lab", then datacenter "DC1" gives
	 * "Prod%2fEast/Lab/DC1". "dcSvs" must be set and its datacenter must have a parent folder.
	 */
	public SvsConnectionInfo getSvsConnectionInfo() {
		SvsConnectionInfo cInfo = new SvsConnectionInfo();
		cInfo.setConnectionName("vcenter");
		
		Datacenter svsDc = (Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs");
		String path = svsDc.getName();
		Folder f = svsDc.getParent();

		while (f.getParent() != null) {
			String tmp = f.getName();
			tmp = tmp.replace("/", "%2f");
			path = tmp + "/" + path;
			f = f.getParent();
		}
		N1KVLogger.info("FOLDER PATH CINFO: " + path);
		cInfo.setDatacenterName(path);
		// "vcUrl" may already hold the address that setVcUrlTypeFromInput resolved rather than the
		// text the user typed.
		String ip = (String) ApplicationHelper.wizData.getDataMap().get("vcUrl");
		cInfo.setRemoteIpAddress(ip);
		
		return cInfo;
	}
	
	/**
	 * Opens the XML agent session first, then attaches domain info and connection info, adding the
	 * optional "networkAdmin" if present. In L3 mode with interface "control0", it sends that
	 * interface's address and subnet plus a default route via the control gateway, logging but
	 * ignoring any failure. For any role other than "standalone", the VSM is switched to primary
	 * before sendConfig. A false reply from sendConfig is fatal.
	 */
	public void createSvsConection(N1kv n1kv) throws InstallerException {
		
		N1KVLogger.info(" n1kv.getXmlHandler().getXMLAgentSession().. ");
		n1kv.getXmlHandler().getXMLAgentSession();


		SvsDomainInfo dInfo = getSvsDomainInfo();
		n1kv.setSvsDomainInfo(dInfo);
		
		SvsConnectionInfo cInfo = getSvsConnectionInfo();
		String nwAdmin = (String) ApplicationHelper.wizData.getDataMap().get("networkAdmin");
		if (nwAdmin != null)
			cInfo.setAdmin(nwAdmin);
		n1kv.setSvsConnInfo(cInfo);
		
		if (dInfo.getL3intf() != null && dInfo.getL3intf().equals("control0")) { //Only need this if control0 on l3 domain mode
			try{
			n1kv.sendIntfConf(dInfo.getL3intf(), (String)ApplicationHelper.wizData.getDataMap().get("l3ControlIp") + " " + (String)ApplicationHelper.wizData.getDataMap().get("l3ControlSubnetValue"));
			n1kv.sendIpRoute("0.0.0.0/0", (String)ApplicationHelper.wizData.getDataMap().get("l3ControlGatewayValue"));
			} catch (Exception e){
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
			}
		}
		
		String role = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
		if (!role.equals("standalone")) { //sending config for primary VSM in HA Pair case
			try {
				n1kv.sendChangeRoleConfig("primary");
			} catch(Exception e){
				N1KVLogger.severe("BufferedReader Timeout. Terminating.");
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
				String tempDir = System.getProperty("java.io.tmpdir");
				throw new InstallerException("Error changing the VSM role to primary. Please try manually. See installer logs at " + tempDir);
			}
		}

		boolean svsResponse = n1kv.sendConfig();
		if (!svsResponse) {
			String tempDir = System.getProperty("java.io.tmpdir");
			throw new InstallerException("Error creating the SVS connection. Please check the VC and the installer logs at " + tempDir);
		}
	}
	
	/**
	 * Uses "virtualMachineName" with the stored primary and secondary VMs; any failure is only
	 * logged, so the install goes on without the rule.
	 */
	public void setAntiAffinityRules(Cluster cluster) {
		N1KVLogger.info("DRS cluster for HA Pair - setting anti-affinity rules.");
		String vmName = (String) ApplicationHelper.wizData.getDataMap().get("virtualMachineName");
		VirtualMachine primaryVm = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("primaryVm");
		VirtualMachine secondaryVm = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("secondaryVm");
		try {
			ApplicationHelper.vcConnection.setAntiAffinity(cluster, vmName, primaryVm, secondaryVm);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
	}
	
	/**
	 * A nonzero code from removeOvf is fatal, but failing to delete the local files is only
	 * logged. Other exceptions are logged and swallowed, for example a missing path key that makes
	 * new File(null) throw NullPointerException.
	 */
	public void cleanup(String hostIp) throws InstallerException {
		try {

			// removes the OVF stored on the host
			int ret = ApplicationHelper.vcConnection.removeOvf(hostIp);
			checkErrorsAndThrowException(ret);

			String ovfTmpDir = (String) ApplicationHelper.wizData.getDataMap().get("ovfTmpDir");
			String ovfFile = (String) ApplicationHelper.wizData.getDataMap().get("ovfFile");
			String vmdkFile = (String) ApplicationHelper.wizData.getDataMap().get("vmdkFile");

			boolean success = deleteOvfFiles(ovfTmpDir, ovfFile, vmdkFile);

			if (!success) {
				// TODO handle errors
				N1KVLogger.info("Failed to delete temporary files. Please delete these files from the tmp directory.");
			}
		} catch (InstallerException th) {
			throw th;
		} catch (Exception e) {
			String error = ApplicationHelper.stack2string(e);
			N1KVLogger.info(error);
		}
	}
	
	/**
	 * Polls the switch's SVS connection report until it parses and shows a status other than
	 * "Disconnected", sharing one counter capped at 25. A null reply bumps the counter and
	 * refetches. A parsed reply also bumps it, and a "Disconnected" status re-sends the SVS config
	 * before refetching. Example: 3 null replies, then 2 Disconnected, then Connected ends with
	 * timeout at 6. Once connected, the running config is saved over SSH, and the uuid and
	 * datacenter name are stored and passed to the connection helper.
	 */
	public void validateInstall(N1kv n1kv) throws InstallerException {
		String response = n1kv.getShowSvsConnection();
		N1KVLogger.info("First reponse: " + response);

		SvsConnectionInfo info = null;
		boolean flag = false;
		int timeout = 0;

		while (!flag) {
			if (response == null) {
				N1KVLogger.info("Error: null svs conn response.");
				timeout++;
				if (timeout > 25) {
					N1KVLogger.info("Timeout reached " + timeout + ". Throwing error.");
					String tempDir = System.getProperty("java.io.tmpdir");
					throw new InstallerException("Timeout reached. Something went wrong. Please try manually. "
							+ "See installer logs at " + tempDir);
				}
				response = n1kv.getShowSvsConnection();
			} else {
				try {
					Element e = getRootElementFromResponse(response);

					info = new SvsConnectionInfo();
					try {
						timeout++;
						info = loadConnectionParameters(info, e);

						// Throwing ConnectException here sends control to the catch below, which
						// re-sends the config and refetches instead of failing at once.
						if (info.getOpStatus().equals("Disconnected")) {
							N1KVLogger.info("Still Disconnected, trying again. Timeout: " + timeout);
							throw new ConnectException();
						} else if (timeout > 25) {
							N1KVLogger.info("Timeout reached " + timeout + ". Throwing error.");
							throw new ConnectException();
						} else {
							N1KVLogger.info("Timeout for ssh is at: " + timeout);
						}
					} catch (Exception ex) {
						// Any failure reading the parsed reply is handled the same way as a
						// "Disconnected" status, including a required tag missing in
						// loadConnectionParameters.
						N1KVLogger.severe(ApplicationHelper.stack2string(ex));
						// re-send config step
						boolean svs = n1kv.sendConfig();
						
						if(!svs){
							String tempDir = System.getProperty("java.io.tmpdir");
							throw new InstallerException("Error creating the SVS connection. Please check the VC and the installer logs at " + tempDir);
						}
						
						response = n1kv.getShowSvsConnection();
						N1KVLogger.info("UUID null, reconnecting. Timeout at: " + timeout);
						
						if(timeout > 25){
							String tempDir = System.getProperty("java.io.tmpdir");
							throw new InstallerException("Timeout reached. Something went wrong. Please try manually. See installer logs at " + tempDir);
						}
						continue;
						
					}
					// Set before the copy-run so that, if sendCopyRun throws, the outer catch only
					// logs it and the connection details below are still stored.
					flag = true;
					
					N1kv.sendCopyRun(n1kv.getIpAddress(), n1kv.getUsername(),
							n1kv.getPassword());
				} catch (InstallerException th) {
					throw th;
					
				} catch (Exception e) {
					// A parse failure of the reply arrives here with flag still false and ends
					// validation with the cause attached.
					N1KVLogger.severe(ApplicationHelper.stack2string(e));
					if (!flag) {
						throw new InstallerException(e);
					}
				}
				// "dvs_uuid" is read later by completeMigrationProcess when it moves the VSM VMs
				// onto the switch's port profiles.
				ApplicationHelper.wizData.getDataMap().put("svsConnInfo", info);
				ApplicationHelper.wizData.getDataMap().put("dvs_uuid", info.getUuid());
				setDvsUuidInVcHelper();
				ApplicationHelper.wizData.getDataMap().put("svs-datacenter-name", info.getDatacenterName());
			}
		}
	}
	
	/**
	 * Parses the reply and returns the first "__readonly__" element. It returns null when there is
	 * none, and loadConnectionParameters then fails on that null.
	 */
	private Element getRootElementFromResponse(String response) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// the response needs no external entities or DTDs
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is = new InputSource();
		is.setCharacterStream(new StringReader(response));

		Document doc = db.parse(is);
		doc.getDocumentElement().normalize();
		NodeList nl = doc.getElementsByTagName("__readonly__");

		Element e = (Element) nl.item(0);
		
		return e;
	}
	
	/**
	 * The first nine fields are required: a missing tag, or an element with no text, makes item(0)
	 * null and throws NullPointerException, which validateInstall treats as not yet connected. The
	 * last four are optional: the first missing one is logged as a warning and the ones after it
	 * are skipped.
	 */
	private SvsConnectionInfo loadConnectionParameters(SvsConnectionInfo info, Element e) {
		info.setConnectionName(e.getElementsByTagName("conn-name").item(0).getChildNodes().item(0).getNodeValue());
		info.setRemoteIpAddress(e.getElementsByTagName("ipaddress").item(0).getChildNodes().item(0).getNodeValue());
		info.setRemotePort(e.getElementsByTagName("port").item(0).getChildNodes().item(0).getNodeValue());
		info.setProtocol(e.getElementsByTagName("proto-type").item(0).getChildNodes().item(0).getNodeValue());
		info.setDatacenterName(e.getElementsByTagName("datacenter-name").item(0).getChildNodes().item(0).getNodeValue());
		info.setUuid(e.getElementsByTagName("dvs-uuid").item(0).getChildNodes().item(0).getNodeValue());
		info.setConfigStatus(e.getElementsByTagName("conn-conf-status").item(0).getChildNodes().item(0).getNodeValue());
		info.setOpStatus(e.getElementsByTagName("conn-oper-status").item(0).getChildNodes().item(0).getNodeValue());
		info.setSyncStatus(e.getElementsByTagName("conn-sync-status").item(0).getChildNodes().item(0).getNodeValue());

		try {
			info.setVcVersion(e.getElementsByTagName("vc-version").item(0).getChildNodes().item(0).getNodeValue());
			info.setVcUuid(e.getElementsByTagName("vc-uuid").item(0).getChildNodes().item(0).getNodeValue());

			info.setAdmin(e.getElementsByTagName("admin").item(0).getChildNodes().item(0).getNodeValue());
			info.setMaxPorts(e.getElementsByTagName("dvs_max_ports").item(0).getChildNodes().item(0).getNodeValue());
		} catch (Exception ex) {
			N1KVLogger.warning(ApplicationHelper.stack2string(ex));
		}
		
		return info;
	}
	
	/**
	 * Returns the rest of the first line after "faultString: " (13 characters), untrimmed, or an
	 * empty string when there is no marker or newline. If that text contains "Permission", the
	 * privilege named between "<privilegeId>" tags on the "NoPermissionFault:" line is appended.
	 * The 18 and 13 offsets are the lengths of those markers. Example: fault "Permission denied."
	 * and privilege Host.Config.Network give "Permission denied. The selected vCenter user needs
	 * the following permission: Host.Config.Network".
	 */
	private String parseError(String error) {
		String outputMessage = new String();
		int start = error.indexOf("faultString: ");
		if (start != -1) {
			int end = error.indexOf('\n', start);
			if (end != -1) {
				outputMessage = error.substring(start + 13, end);
				if (outputMessage.contains("Permission")) {
					int startPerm = error.indexOf("NoPermissionFault:");
					if (startPerm != -1) {
						int endPerm = error.indexOf('\n', startPerm);
						if (endPerm != -1) {
							String permError = error.substring(startPerm + 18, endPerm);
							startPerm = permError.indexOf("<privilegeId>");
							if (startPerm != -1) {
								endPerm = permError.indexOf("</privilegeId>", startPerm);
								if (endPerm != -1) {
									permError = permError.substring(startPerm + 13, endPerm);
									outputMessage += " The selected vCenter user needs the following permission: ";
									outputMessage += permError;
								}
							}
						}
					}
				}
			}
		}
		return outputMessage;
	}
	
	/**
	 * Returns false when dir is not an existing directory or either file fails to delete. Once the
	 * files are handled it returns true whether or not the folder itself was removed, because
	 * File.delete removes only an empty directory. A null path makes new File throw
	 * NullPointerException, which cleanup catches.
	 */
	private boolean deleteOvfFiles(String dir, String ovf, String vmdk) {
		File dirFile = new File(dir);
		File ovfFile = new File(ovf);
		File vmdkFile = new File(vmdk);

		boolean success = false;

		if (dirFile.isDirectory()) {
			if (ovfFile.exists()) {
				success = ovfFile.delete();
				
				if (!success) {
					N1KVLogger.info("Failed to delete OVF.");
					return false;
				} else {
					N1KVLogger.info("Deleted OVF.");
				}
			}

			if (vmdkFile.exists()) {
				success = vmdkFile.delete();
				
				if (!success) {
					N1KVLogger.info("Failed to delete VMDK.");
					return false;
				} else {
					N1KVLogger.info("Deleted VMDK.");
				}
			}

			success = dirFile.delete();
			
			if (success) {
				N1KVLogger.info("Deleted temp folder n1k_install.");
				return true;
			} else {
				N1KVLogger.info("Did not delete temp folder due to existing files.");
				return true;
			}
		}

		return false;
	}
	
	/**
	 * For the primary VM it builds up to 14 properties in a fixed order, taking control and packet
	 * VLANs with the same rules as setControlVlan. EnableTelnet is added only for telnet "0" or
	 * "1", and DNSIp only when "vcType" is "hostname", so as few as 12 may result. For the
	 * secondary it returns four fixed properties: domain, password, HA role "secondary" and
	 * deployment "ovf".
	 */
	public ArrayList<Property> generateProps(boolean primary) {
		if (primary) {
			Object controlVlanFinder = ApplicationHelper.wizData.getDataMap().get("controlVLAN");
			Object packetVlanFinder = ApplicationHelper.wizData.getDataMap().get("packetVLAN");

			String control = null;
			String packet = null;

			if (controlVlanFinder instanceof Vlan) {
				int controlVlanId = ((Vlan) controlVlanFinder).getId();
				if (controlVlanId != 0) {
					control = Integer.toString(((Vlan) controlVlanFinder).getId());
				} else {
					String vswitch = ((Vlan) controlVlanFinder).getVswitch();
					String tmp = (String) ApplicationHelper.wizData.getDataMap().get(vswitch + "NativeVlan");
					control = tmp;
				}
				if (control != null) {
					N1KVLogger.info("1. Control vlan property: " + control);
				}
			} else {
				try {
					if (Integer.parseInt((String) controlVlanFinder) == 0) {
						Vswitch v = (Vswitch) ApplicationHelper.wizData.getDataMap().get("controlVswitch");
						if (v != null) {
							String tmp = (String) ApplicationHelper.wizData.getDataMap().get(v.getName() + "NativeVlan");
							control = tmp;
						} else {
							N1KVLogger.severe("2. ERROR: No control vlan is set, you shouldn't be here.");
						}
					} else {
						control = (String) controlVlanFinder;
					}
					if (control != null) {
						N1KVLogger.info("2: Control vlan property: " + control);
					}
				} catch (Exception e) {
					N1KVLogger.severe(ApplicationHelper.stack2string(e));
				}
			}

			if (packetVlanFinder instanceof Vlan) {
				int packetVlanId = ((Vlan) packetVlanFinder).getId();
				if (packetVlanId != 0) {
					packet = Integer.toString(((Vlan) packetVlanFinder).getId());
				} else {
					String vswitch = ((Vlan) packetVlanFinder).getVswitch();
					String tmp = (String) ApplicationHelper.wizData.getDataMap().get(vswitch + "NativeVlan");
					packet = tmp;
				}
				if (packet != null) {
					N1KVLogger.info("1. Packet vlan property: " + packet);
				}
			} else {
				try {
					if (Integer.parseInt((String) packetVlanFinder) == 0) {
						Vswitch v = (Vswitch) ApplicationHelper.wizData.getDataMap().get("packetVswitch");
						if (v != null) {
							String tmp = (String) ApplicationHelper.wizData.getDataMap().get(v.getName() + "NativeVlan");
							packet = tmp;
						} else {
							N1KVLogger.severe("2. ERROR: No packet vlan is set, you shouldn't be here.");
						}
					} else {
						packet = (String) packetVlanFinder;
					}
					if (packet != null) {
						N1KVLogger.info("2: Packet vlan property: " + packet);
					}
				} catch (Exception e) {
					N1KVLogger.severe(ApplicationHelper.stack2string(e));
				}
			}

			// An unresolved packet VLAN falls back to the control VLAN, so a control value of
			// "100" with no packet value sends "100" for both properties.
			if (packet == null) {
				packet = control;
			}

			N1KVLogger.info("Final Property Control Vlan: " + control);
			N1KVLogger.info("Final Property Packet Vlan: " + packet);

			ArrayList<Property> p = new ArrayList<Property>();

			// The index loop with a switch just appends properties in a fixed order; the default
			// branch is never reached for i from 0 to 13.
			for (int i = 0; i < 14; i++) {
				String tmp = null;
				switch (i) {
				case 0:
					p.add(new Property("DomainId", (String) ApplicationHelper.wizData.getDataMap().get("domainId")));
					break;
				case 1:
					p.add(new Property("PacketVlan", packet));
					break;
				case 2:
					p.add(new Property("ControlVlan", control));
					break;
				case 3:
					p.add(new Property("ManagementIpV4", (String) ApplicationHelper.wizData.getDataMap().get("mgmtIp")));
					break;
				case 4:
					p.add(new Property("GatewayIpV4", (String) ApplicationHelper.wizData.getDataMap().get("gatewayIp")));
					break;
				case 5:
					p.add(new Property("HostName", (String) ApplicationHelper.wizData.getDataMap().get("switchName")));
					break;
				case 6:
					p.add(new Property("Password", "Cisco123"));
					break;
				case 7:
					tmp = (String) ApplicationHelper.wizData.getDataMap().get("vcUrl");
					p.add(new Property("VcenterIpV4", tmp));
					break;
				case 8:
					// "dcSvs" must be set. Its toString, not getName, becomes the DatacenterName
					// property.
					p.add(new Property("DatacenterName", ((Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs")).toString()));
					N1KVLogger.info("svs datacenter: " + ((Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs")).toString());
					break;
				case 9:
					Object mgmtVlan = ApplicationHelper.wizData.getDataMap().get("managementVLAN");
					// Management VLAN may be stored as a Vlan (existing port group) or as text;
					// the Vlan form contributes its numeric id.
					if(mgmtVlan instanceof Vlan){
						p.add(new Property("ManagementVlan", Integer.toString(((Vlan)mgmtVlan).getId())));
					} else {
						p.add(new Property("ManagementVlan", (String) mgmtVlan));
					}
					break;
				case 10:
					String netmask = (String) ApplicationHelper.wizData.getDataMap().get("subnetMask");
					N1KVLogger.info("ipsubnet:" + netmask);
					p.add(new Property("ManagementIpV4Subnet", netmask));
					break;
				case 11:
					String telnet = (String) ApplicationHelper.wizData.getDataMap().get("telnet");
					// A missing telnet value, or any text other than "0" or "1", leaves
					// EnableTelnet out of the property list.
					if (telnet != null) {
						if (telnet.equals("0")) {
							p.add(new Property("EnableTelnet", "False"));
						} else if (telnet.equals("1")) {
							p.add(new Property("EnableTelnet", "True"));
						}
					}
					break;
				case 12:
					p.add(new Property("OvfDeployment", "installer"));
					break;
				case 13:
					String vcType = (String) ApplicationHelper.wizData.getDataMap().get("vcType");
					boolean dns = false;
					// Only a stored "vcType" of "hostname" adds DNSIp; setVcUrlTypeFromInput
					// itself stores "ip".
					if (vcType != null && vcType.equals("hostname")) {
						dns = true;
					}
					if (dns) {
						p.add(new Property("DNSIp", (String) ApplicationHelper.wizData.getDataMap().get("dnsIp")));
					}
					break;
				default:
					N1KVLogger.info("You shouldn't be here");
					break;
				}
			}
			return p;
		} else {

			ArrayList<Property> p = new ArrayList<Property>();

			for (int i = 0; i < 4; i++) {
				switch (i) {
				case 0:
					p.add(new Property("DomainId", (String) ApplicationHelper.wizData.getDataMap().get("domainId")));
					break;
				case 1:
					p.add(new Property("Password", "Cisco123"));
					break;
				case 2:
					p.add(new Property("HARole", "secondary"));
					break;
				case 3:
					p.add(new Property("OvfDeployment", "ovf"));
					break;
				default:
					N1KVLogger.info("You shouldn't be here");
					break;
				}
			}
			return p;
		}
	}
	
	/**
	 * Reports success as a boolean instead of throwing; any failure is only logged.
	 */
	public boolean deleteDvs() {
		try {
			ApplicationHelper.vcConnection.deleteDvs();
			return true;
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}
	
	/**
	 * Powers off the VMs that getDeployedVsmVms reports, returning false if the call throws.
	 */
	public boolean powerOffVsmVms() {		
		try {
			ApplicationHelper.vcConnection.powerOffVms(getDeployedVsmVms());
			return true;
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}
	
	/**
	 * Copies the uuid that validateInstall stored under "dvs_uuid" into the connection helper.
	 */
	public void setDvsUuidInVcHelper() {
		String uuid = (String) ApplicationHelper.wizData.getDataMap().get("dvs_uuid");
		ApplicationHelper.vcConnection.setDvsUuid(uuid);
	}
	
	/**
	 * Both "selectedDatacenter" and "dcSvs" must be set. Their names are compared exactly and
	 * case-sensitively.
	 */
	public boolean isDatacenterValid() {
		String vsmDatacenter = ((Datacenter) ApplicationHelper.wizData.getDataMap()
                .get("selectedDatacenter")).getName();
        String svsDatacenter = ((Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs")).getName();

		N1KVLogger.info("VSM Datacenter: " + vsmDatacenter);
		N1KVLogger.info("SVS Datacenter: " + svsDatacenter);

		if (vsmDatacenter.equals(svsDatacenter)) {
			return true;
		}
		
		return false;
	}
	
    /**
     * vms needs at least two slots, but the second may be null. On a shared host one diagnosis
     * covers both VMs. Otherwise the first VM is checked alone, and the second only if the first
     * passed. Any exception, such as an array that is too short, gives false.
     */
    public boolean isNetworkConfigurationFine(VirtualMachine[] vms) {
        boolean diagnosis = false;
        try{
        	N1KVLogger.info("Analyzing Network Configuration...");
            VirtualMachine vm1 = vms[0];
            VirtualMachine vm2 = vms[1];

            boolean sameHost = sameHost(vm1, vm2);

            if (sameHost) {
                diagnosis = ApplicationHelper.vcConnection.diagnoseNetworkConfig(vm1, vm2);
            } else {
                diagnosis = ApplicationHelper.vcConnection.diagnoseNetworkConfig(vm1, null);
                if (diagnosis && vm2!=null)
                    diagnosis = ApplicationHelper.vcConnection.diagnoseNetworkConfig(vm2, null);
            }
            N1KVLogger.info("Analyzing Network Configuration...done");
        } catch (Exception e) {
            N1KVLogger.severe(ApplicationHelper.stack2string(e));
        }
        return diagnosis;
    }

    /**
     * Always returns two slots so callers can index [1]; the second is null for a standalone
     * install.
     */
    public VirtualMachine[] getVsmVms() {
        VirtualMachine vm1 = null;
        VirtualMachine vm2 = null;
		String ha = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
		if (ha.equals("standalone")) {
			vm1 = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("standaloneVm");
		} else {
			vm1 = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("primaryVm");
			vm2 = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("secondaryVm");
		}
		VirtualMachine[] vms = {vm1, vm2};
		
		return vms;
    }

    /**
     * Compares the hosts' IP strings. vm1 and its host must be non-null, while a null vm2 counts
     * as not the same host.
     */
    public boolean sameHost(VirtualMachine vm1, VirtualMachine vm2) {
        if (vm2 != null && vm1.getHost().getIp().equals(vm2.getHost().getIp())) {
            // then VSM VM1 & VM2 are on same host
            return true;
        }

        return false;
    }

	/**
	 * If VUM is absent, installs VEM on vm1's host and then checks for a VIB matching vem-v
	 * followed by three digits and -n1kv, such as "vem-v152-n1kv". A true result can mean either
	 * that VUM is present or that the VIB is on the host, whatever installVem itself returned.
	 */
	public boolean isVumInstalled(VirtualMachine vm1) {
		N1KVLogger.info("Detecting VUM Installation...");

		boolean vum = ApplicationHelper.vcConnection.detectVum();

		if (vum == false) {
			N1KVLogger.info("VUM not installed. Install VEM using VEM installer.");

			// Install VEM on the VSM server
			VemNode vn = new VemNode(vm1.getHost().getIp(), vm1.getHost());

			if (!installVem(vn)) {
				N1KVLogger.info("VEM installation failed on VSM host.");
			} else {
				N1KVLogger.info("VEM installation succeeded on VSM host.");
			}

			String VEM_MODULE_PATTERN = "vem-v\\d\\d\\d-n1kv";

			vum = ApplicationHelper.vcConnection.isVibInstalled(vn, VEM_MODULE_PATTERN);
		}

		N1KVLogger.info("Detecting VUM Installation...done");

		return vum;
	}

	/**
	 * Detection only: unlike the overload taking a VM, it installs nothing when VUM is absent.
	 */
	public boolean isVumInstalled() {
		N1KVLogger.info("Detecting VUM Installation...");

		boolean vum = ApplicationHelper.vcConnection.detectVum();

		if (vum == false) {
			N1KVLogger.info("VUM not installed. Install VEM using VEM installer.");
		}

		N1KVLogger.info("Detecting VUM Installation...done");

		return vum;
	}
	
	/**
	 * The result comes from the VIB check, not the install: if installVem fails but a matching VIB
	 * is already on the host, true is still returned.
	 */
	public boolean installVem(Host host) {
		// Install VEM on the VSM server
		N1KVLogger.info("VUM not installed. Install VEM using VEM installer.");
		VemNode vn = new VemNode(host.getIp(), host);

		if (!installVem(vn)) {
			N1KVLogger.info("VEM installation failed on VSM host.");
		} else {
			N1KVLogger.info("VEM installation succeeded on VSM host.");
		}

		String VEM_MODULE_PATTERN = "vem-v\\d\\d\\d-n1kv";

		return ApplicationHelper.vcConnection.isVibInstalled(vn, VEM_MODULE_PATTERN);
	}

	/**
	 * Builds three display tables for the migration page and stores them under "n1kPgSummary",
	 * "vnicSummary" and "pnicSummary". "migrateVswitches" must hold the vSwitches chosen for
	 * migration.
	 */
	public void prepareForMigration(Host host) {
		ArrayList<String[]> n1kPgSummary = getN1kPgSummary();
		ArrayList<Vswitch> migrateVs = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get("migrateVswitches");
		ArrayList<String[]> preMigrateVnicSummary = getPreMigrateVnicSummary(host, migrateVs);
		ArrayList<String[]> preMigratePhysSummary = getPreMigratePhysSummary(migrateVs);
		
		ApplicationHelper.wizData.getDataMap().put("n1kPgSummary", n1kPgSummary);
		ApplicationHelper.wizData.getDataMap().put("vnicSummary", preMigrateVnicSummary);
		ApplicationHelper.wizData.getDataMap().put("pnicSummary", preMigratePhysSummary);
	}

	/**
	 * Three fixed rows pairing each traffic type with the port group name shown to the user.
	 */
	private ArrayList<String[]> getN1kPgSummary() {
		ArrayList<String[]> n1kPgSummary = new ArrayList<String[]>();
		String[] n1kControl = new String[2];
		n1kControl[0] = "Control";
		n1kControl[1] = "n1kv-system-control";
		n1kPgSummary.add(n1kControl);
		String[] n1kManagement = new String[2];
		n1kManagement[0] = "Management";
		n1kManagement[1] = "n1kv-system-management";
		n1kPgSummary.add(n1kManagement);
		String[] n1kPacket = new String[2];
		n1kPacket[0] = "Packet";
		n1kPacket[1] = "n1kv-system-packet";
		n1kPgSummary.add(n1kPacket);

		return n1kPgSummary;
	}

	/**
	 * Each vnic array is read by index: [0] the device name, [2] the display name, [5] the owning
	 * vSwitch. Only vnics on a vSwitch chosen for migration are listed, and entries with no
	 * vSwitch are skipped. The "n1kv-pp-" name shown is only a preview:
	 * createVnicPortProfileOnHost later reuses a matching profile or names a new one
	 * "n1kv-veth-vlan-...".
	 */
	private ArrayList<String[]> getPreMigrateVnicSummary(Host host, ArrayList<Vswitch> migrateVs) {
		ArrayList<String[]> preMigrateVnicSummary = new ArrayList<String[]>();
		ArrayList<String[]> hostVnics = ApplicationHelper.vcConnection.retrieveVnics(host);
		for (String[] vnic : hostVnics) {
			String[] vnicSummary = new String[3];
			vnicSummary[0] = vnic[2]; // display name of the vnic
			vnicSummary[1] = vnic[0]; // dvport name of the vnic
			vnicSummary[2] = "n1kv-pp-" + vnic[0];
			if (vnic[5] != null) {
				boolean add = false;
				for (Vswitch vs : migrateVs) {
					if (vs.getName().equals(vnic[5])) {
						add = true;
						break;
					}
				}
				if (add)
					preMigrateVnicSummary.add(vnicSummary);
			}
		}

		return preMigrateVnicSummary;
	}

	/**
	 * One row per migrated vSwitch: its physical NICs joined with ", " and the label n1kv-uplink
	 * plus the list index. Example: pnics [vmnic0, vmnic1] at index 0 give "vmnic0, vmnic1" and
	 * "n1kv-uplink0". createPnicPortProfileOnHost later names the actual profiles "n1kv-eth-<n>".
	 */
	private ArrayList<String[]> getPreMigratePhysSummary(ArrayList<Vswitch> migrateVs) {
		ArrayList<String[]> preMigratePhysSummary = new ArrayList<String[]>();

		for (int j = 0; j < migrateVs.size(); j++) {
			Vswitch v = migrateVs.get(j);
			String[] pnicSummary = new String[2];

			pnicSummary[0] = new String();

			for (int s=0; s<v.getPnics().size(); s++) {
				if (s!=0) {
					pnicSummary[0]+=", ";
				}
				pnicSummary[0]+=(String) v.getPnics().get(s);
			}
			pnicSummary[1] = "n1kv-uplink" + j; 
			preMigratePhysSummary.add(pnicSummary);
		}

		return preMigratePhysSummary;
	}
	
	/**
	 * The host version must be retrievable first. The VIB map path is tried next, and only an
	 * InstallerException from it, such as a missing or empty map, triggers the metadata fallback.
	 * A patch that returns false or fails otherwise does not fall back.
	 */
	private boolean installVem(VemNode vemnode) {
		N1KVLogger.info("Installing VEM...start");

		try {
			ApplicationHelper.vcConnection.retrieveHostVersion(vemnode);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}

		try {
			return installVemUsingVibMap(vemnode);
		} catch (InstallerException e) {
			N1KVLogger.info(e.getMessage());
			N1KVLogger.info("Trying to install using metadata files");
			return installVemUsingMetadata(vemnode);
		}
	}

	private boolean installVemUsingVibMap(VemNode vemnode) throws InstallerException {
		try {
			String n1kIp = (String) ApplicationHelper.wizData.getDataMap().get("mgmtIp");

			// Download VEM map from VSM server
			HashMap<String, String> vibMap = VemHelper.getVibMap(n1kIp);
			if (vibMap == null || vibMap.size() == 0) {
				throw new InstallerException("VEM Map file not found on VSM.");
			}

			VemHelper.setIsVersion50(vemnode);

			String hostVersion = vemnode.getVersion();

			vemnode.setVemUrl("http://" + n1kIp + "/" + vibMap.get(hostVersion));
			N1KVLogger.info("Found matching VIB for Host version: " + hostVersion);
			N1KVLogger.info(vemnode.getVemUrl());

			boolean result = ApplicationHelper.vcConnection.patchHost(vemnode);

			if (result) {
				N1KVLogger.info("Installing VEM...complete");
			} else {
				N1KVLogger.severe("Installing VEM...failed");
			}

			return result;

		} catch (InstallerException e) {
			throw e;
		} catch (Exception e) {
			N1KVLogger.info("Installing VEM...failed");
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}

		return false;
	}

	/**
	 * Fetches the VEM index from the VSM and requires a match for this host. It downloads
	 * metadata.zip into <tmp>/n1k_install, unpacks it into its vem subfolder, and reads vmware.xml
	 * there for the VIB path matching the host. It patches the host from the base URL plus that
	 * path and then deletes the vem subfolder. Any exception gives false.
	 */
	private boolean installVemUsingMetadata(VemNode vemnode) {
		String n1kIp = (String) ApplicationHelper.wizData.getDataMap().get("mgmtIp");

		// Get the VEM data from VSM 
		SvsVemInfo svi = VemHelper.getVemIndexInfo(n1kIp);
		if (svi == null) {
			N1KVLogger.info("Unable to retrieve VEM data. Please check the VSM and try again.");
			return false;
		}

		N1KVLogger.info(svi.toString());
		
		// match the host with VEM
		boolean match = VemHelper.matchVem(svi, vemnode);
		if (!match) {
			N1KVLogger.info("Matching VEM not found for " + vemnode.getDisplayName());
			return false;
		}
		N1KVLogger.info("Matching VEM found for " + vemnode.getDisplayName());

		String tempDir = System.getProperty("java.io.tmpdir");
		File dest;

		try {
			StringBuilder url = new StringBuilder();
			 
	        dest = new File(tempDir + File.separatorChar + "n1k_install");
            url.append(vemnode.getVemInfo().getBaseUrl());
            url.append("/");
            url.append(vemnode.getVemInfo().getFilename());
	        N1KVLogger.info("File location" + url.toString());
	        
	        // download the vem data to tmp folder	
	        VemHelper.downloadFile(url.toString(), dest, "metadata.zip");
	        String file = dest.toString() + File.separatorChar + "metadata.zip";
			File dest2 = new File(tempDir + File.separatorChar + "n1k_install" + File.separatorChar + "vem");
			VemHelper.unzipFile(file, dest2);
			String dest3 = tempDir + File.separatorChar + "n1k_install" + File.separatorChar + "vem" + File.separatorChar + "vmware.xml";
			
			// retrieve VIB url from metadata file, based on the host version
			String data = VemHelper.getVemVibPath(dest3, vemnode);
			N1KVLogger.info(data);
			// patch the VIB on to the ESX host
			vemnode.setVemUrl(vemnode.getVemInfo().getBaseUrl() + "/" + data);
			boolean result = ApplicationHelper.vcConnection.patchHost(vemnode);
			
			N1KVLogger.info("Deleting VEM files from tmp directory ...");
			VemHelper.deleteDir(dest2); // Delete tmp folder
			
			if (result) {
				N1KVLogger.info("Installing VEM...complete");
			} else {
				N1KVLogger.severe("Installing VEM...failed");
			}

			return result;
		} catch (Exception e) {
			N1KVLogger.info("Installing VEM...failed");
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}

		return false;
	}
	
	/**
	 * A newly created control VLAN takes the native VLAN of the chosen "controlVswitch"; an
	 * existing port group takes the native VLAN of its own vSwitch. Both come from the
	 * "<vswitch>NativeVlan" key, so the result is null when that key was never stored.
	 */
	public String getNativeControlVlanId() {
		String nativeControl = null;

		boolean createControl = (Boolean) ApplicationHelper.wizData.getDataMap().get("createControlVLAN");
		if (createControl) {
			Vswitch v = (Vswitch) ApplicationHelper.wizData.getDataMap().get("controlVswitch");
			nativeControl = (String) ApplicationHelper.wizData.getDataMap().get(v.getName() + "NativeVlan");
		} else {
			Vlan v = (Vlan) ApplicationHelper.wizData.getDataMap().get("controlVLAN");
			nativeControl = (String) ApplicationHelper.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
		}

		return nativeControl;
	}

	/**
	 * Management counterpart of getNativeControlVlanId, using "createManagementVLAN",
	 * "managementVswitch" and "managementVLAN".
	 */
	public String getNativeManagementVlanId() {
		String nativeManagement = null;

		boolean createManagement = (Boolean) ApplicationHelper.wizData.getDataMap().get("createManagementVLAN");
		if (createManagement) {
			Vswitch v = (Vswitch) ApplicationHelper.wizData.getDataMap().get("managementVswitch");
			nativeManagement = (String) ApplicationHelper.wizData.getDataMap().get(v.getName() + "NativeVlan");
		} else {
			Vlan v = (Vlan) ApplicationHelper.wizData.getDataMap().get("managementVLAN");
			nativeManagement = (String) ApplicationHelper.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
		}

		return nativeManagement;
	}

	/**
	 * Packet counterpart of getNativeControlVlanId, using "createPacketVLAN", "packetVswitch" and
	 * "packetVLAN".
	 */
	public String getNativePacketVlanId() {
		String nativePacket = null;

		boolean createPacket = (Boolean) ApplicationHelper.wizData.getDataMap().get("createPacketVLAN");
		if (createPacket) {
			Vswitch v = (Vswitch) ApplicationHelper.wizData.getDataMap().get("packetVswitch");
			nativePacket = (String) ApplicationHelper.wizData.getDataMap().get(v.getName() + "NativeVlan");
		} else {
			Vlan v = (Vlan) ApplicationHelper.wizData.getDataMap().get("packetVLAN");
			nativePacket = (String) ApplicationHelper.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
		}

		return nativePacket;
	}

	/**
	 * Per-host form that reads the control PortGroup from that host's HostNetworkingInfo.
	 */
	public String getNativeControlVlanId(String hostIp) {
		HostNetworkingInfo networkingInfo = ApplicationHelper.getNetworkingInfo(hostIp);
		return getNativeVlanId(networkingInfo.control, networkingInfo);
	}
	
	/**
	 * Both branches return the host's single vswitchNativeVlan, so which port group is passed does
	 * not change the result.
	 */
	public String getNativeVlanId(PortGroup pg, HostNetworkingInfo networkingInfo) {
		String nativeVlan = null;
		
		boolean createVlan = (pg.createVlan);
		if (createVlan) {
			Vswitch v = pg.vswitch;
			nativeVlan = networkingInfo.vswitchNativeVlan;
		} else {
			Vlan v = (Vlan) pg.vlan;
			nativeVlan = networkingInfo.vswitchNativeVlan;
		}

		return nativeVlan;
	}
	
	public String getNativeManagementVlanId(String hostIp) {
		HostNetworkingInfo networkingInfo = ApplicationHelper.getNetworkingInfo(hostIp);
		return getNativeVlanId(networkingInfo.management, networkingInfo);
	}
	
	public String getNativePacketVlanId(String hostIp) {
		HostNetworkingInfo networkingInfo = ApplicationHelper.getNetworkingInfo(hostIp);
		return getNativeVlanId(networkingInfo.packet, networkingInfo);
	}
	
	/**
	 * Adds vm1's host to the DVS, and vm2's host only when the secondary runs elsewhere; vm2 must
	 * then be non-null. Any failure is replaced by a message pointing to the manual migration
	 * guide.
	 */
	public void addHostToDvs(boolean isSecondaryOnDifferentHost, VirtualMachine vm1,
             VirtualMachine vm2) throws InstallerException {
		try {
			N1KVLogger.info("Adding Host to DVS...");

			ApplicationHelper.vcConnection.addHostDvs(vm1.getHost());
			if (isSecondaryOnDifferentHost) {
				ApplicationHelper.vcConnection.addHostDvs(vm2.getHost());
			}

			N1KVLogger.info("Adding Host to DVS...done");
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			throw new InstallerException("An error has occurred during migration. "
                    + "Please see the migration guide to finish the migration process.");			
		}

	}
	
	/**
	 * Rewrites VLAN 0 as 1 in the six primary and secondary VLAN keys, whether they hold text or
	 * Vlan objects: "0" becomes "1", "20" is unchanged and null stays null. The results are then
	 * copied into both hosts' HostNetworkingInfo. A Vlan object is changed in place, so every
	 * other holder of that same object also sees id 1.
	 */
	public void translateVlan0To1ForN1kv() {
		//neeed to do this to both setData and also Vlan objects
		ApplicationHelper.setData("managementVLAN", translateVlanId(ApplicationHelper.getData("managementVLAN")));
		ApplicationHelper.setData("managementVLAN-2", translateVlanId(ApplicationHelper.getData("managementVLAN-2")));
		
		ApplicationHelper.setData("controlVLAN", translateVlanId(ApplicationHelper.getData("controlVLAN")));
		ApplicationHelper.setData("controlVLAN-2", translateVlanId(ApplicationHelper.getData("controlVLAN-2")));
		
		ApplicationHelper.setData("packetVLAN", translateVlanId(ApplicationHelper.getData("packetVLAN")));
		ApplicationHelper.setData("packetVLAN-2", translateVlanId(ApplicationHelper.getData("packetVLAN-2")));

		HostNetworkingInfo primaryInfo = ApplicationHelper.getPrimaryHostNetworkingInfo();
        primaryInfo.management.vlan = ApplicationHelper.getData("managementVLAN");
		primaryInfo.control.vlan = ApplicationHelper.getData("controlVLAN");
		primaryInfo.packet.vlan = ApplicationHelper.getData("packetVLAN");
		
		HostNetworkingInfo secondaryInfo = ApplicationHelper.getSecondaryHostNetworkingInfo();
        secondaryInfo.management.vlan = ApplicationHelper.getData("managementVLAN-2");
        secondaryInfo.control.vlan = ApplicationHelper.getData("controlVLAN-2");
        secondaryInfo.packet.vlan = ApplicationHelper.getData("packetVLAN-2");
	}
	
	/**
	 * Only the exact text "0" or a Vlan with id 0 is changed; other values and other types are
	 * returned unchanged.
	 */
	private Object translateVlanId(Object vlan) {
		if (vlan instanceof String) {
			// handle case where vlan is String - Vlan id
			if (((String)vlan).equals("0")) {
				vlan = "1";
			}
		} else if (vlan instanceof Vlan) {
			// handle case where vlan is Vlan object 
			Vlan pgObject = ((Vlan)vlan);
			
			if (pgObject.getId() == 0) {
				pgObject.setId(1);
				vlan = pgObject;
			}
		}
		
		return vlan;
	}

	/**
	 * Order matters here. Native VLANs are looked up first. The three VSM profiles are then
	 * created, which also records each VLAN under its vSwitch in vsVlans. Next come vnic profiles
	 * per host, which add their VLANs, and only then the uplink trunk profiles, built from vsVlans
	 * so they carry every VLAN gathered before. The secondary host uses its own vsVlans2, filled
	 * from the "-2" keys without sending VLANs again. The method ends with a fixed 10-second
	 * pause.
	 */
	public void createPortProfiles(N1kv n1kv, VirtualMachine[] vms,
			boolean isSecondaryOnDifferentHost, String controlPpf,
			String managementPpf, String packetPpf) {
		String nativeControl = getNativeControlVlanId();
		String nativeManagement = getNativeManagementVlanId();
		String nativePacket = getNativePacketVlanId();
		
		N1KVLogger.info("Control vSwitch Native VLAN ID: " + nativeControl);
		N1KVLogger.info("Management vSwitch Native VLAN ID: " + nativeManagement);
		N1KVLogger.info("Packet vSwitch Native VLAND ID: " + nativePacket);
		
		N1KVLogger.info("Creating Port Profiles...");
		
		// vsVlans maps a vSwitch name to the set of VLAN ids (as text) that its uplink profile
		// must trunk.
		ArrayList<Vswitch> migrateVs = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get("migrateVswitches");
		HashMap<String, HashSet<String>> vsVlans = new HashMap<String, HashSet<String>>();	
		
		n1kv.setIpAddress((String) ApplicationHelper.wizData.getDataMap().get("mgmtIp"));
		n1kv.setUsername("admin");
		n1kv.setPassword((String) ApplicationHelper.wizData.getDataMap().get("vsmPassword"));
		
		createPortProfilesOnN1k(n1kv, controlPpf, managementPpf, packetPpf, nativeControl, nativeManagement, nativePacket, vsVlans);
		
		ArrayList<Vswitch> migrateVs2 = null;
		HashMap<String, HashSet<String>> vsVlans2 = null;
		
		if (isSecondaryOnDifferentHost) {
			migrateVs2 = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get("migrateVswitches2");	
			vsVlans2 = new HashMap<String, HashSet<String>>();
			// vms[1] must be non-null whenever the secondary is on a different host, because its
			// host IP is read here.
			populateVsVlans2(vms[1].getHost().getIp(), vsVlans2);
		}
		
		VirtualMachine vm1 = vms[0];
		VirtualMachine vm2 = vms[1];
		
		// Do for primary vm1
		String portProfileNamePrefix = "n1kv-pp-";
		createVnicPortProfileOnHost(n1kv, vm1.getHost(), portProfileNamePrefix, migrateVs, vsVlans);
		
		if (isSecondaryOnDifferentHost) {
			// Do for secondary vm2
			portProfileNamePrefix = "n1kv-pp2-";
			createVnicPortProfileOnHost(n1kv, vm2.getHost(), portProfileNamePrefix, migrateVs2, vsVlans2);
		}
		
		String l3Vlan = (String) ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue");
		
		boolean l3UplinkVlan = false; 
		// Any non-null L3 host VLAN makes every uplink trunk also carry that VLAN.
		if (l3Vlan != null) {
			l3UplinkVlan = true;
		}
		
		// Do for primary vm1
		portProfileNamePrefix = "n1kv-uplink";
		
		String vswitchNativeVlan1 = ApplicationHelper.getPrimaryHostNetworkingInfo().vswitchNativeVlan;
		
		createPnicPortProfileOnHost(n1kv, vm1.getHost(), portProfileNamePrefix, migrateVs, vsVlans, l3UplinkVlan, l3Vlan, vswitchNativeVlan1);
		
		if (isSecondaryOnDifferentHost) {
			// Do for secondary vm2
			String vswitchNativeVlan2 = ApplicationHelper.getSecondaryHostNetworkingInfo().vswitchNativeVlan;
			portProfileNamePrefix = "n1kv-uplink2";
			createPnicPortProfileOnHost(n1kv, vm2.getHost(), portProfileNamePrefix, migrateVs2, vsVlans2, l3UplinkVlan, l3Vlan, vswitchNativeVlan2);
		}
		
		N1KVLogger.info("Creating Port Profiles...done");
		
		N1KVLogger.info("Waiting for 10 seconds for the Port Profiles to be created...");
		sleep(10000);
		N1KVLogger.info("Done.");
		
	}

	/**
	 * Each VLAN is created on the switch and recorded in vsVlans first. One VEthernet access
	 * profile is then sent per role, with 0 or -1 replaced by that role's native VLAN; for
	 * example, control 0 with native "1" gives profile controlPpf on VLAN "1". A null native value
	 * in that case makes parseInt throw NumberFormatException.
	 */
	private void createPortProfilesOnN1k(N1kv n1kv, String controlPpf,
			String managementPpf, String packetPpf, String nativeControl,
			String nativeManagement, String nativePacket,
			HashMap<String, HashSet<String>> vsVlans) {
		int controlVlan = setN1kControlVlan(n1kv, nativeControl, vsVlans);
		int managementVlan = setN1kManagementVlan(n1kv, nativeManagement, vsVlans);
		int packetVlan = setN1kPacketVlan(n1kv, nativePacket, vsVlans);
		
		for(int i=0; i < 3; i++ ) {
			String name = new String();
			String vlan = new String();

			switch(i) {
			case 0:
				name += controlPpf;
				if(controlVlan == -1 || controlVlan == 0) {
					vlan += nativeControl;
				} else {
					vlan += Integer.toString(controlVlan);
				}
				break;
			case 1:
				name += managementPpf;
				if(managementVlan == -1 || managementVlan == 0) {
					vlan += nativeManagement;
				} else {
					vlan += Integer.toString(managementVlan);
				}				
				break;
			case 2: 
				name += packetPpf;
				if(packetVlan == -1 || packetVlan == 0) {
					vlan += nativePacket;
				} else {
					vlan += Integer.toString(packetVlan);
				}
				break;
			default:
				N1KVLogger.severe("You reached the default case, you shouldn't be here. Something went wrong.");
				break;
			}
			
			PortProfileInfo ppf = new PortProfileInfo();
			ppf.setName(name);
			ppf.setType("VEthernet");
			ppf.setMode("access");
			ppf.setAllowedVlan(vlan);
			ppf.setSystemVlan(vlan);
			n1kv.sendVlanCreation(Integer.parseInt(vlan));
			n1kv.sendPortProfileConfig(ppf);
		}
	}
	
	/**
	 * When "chooseControlNew" is true, the VLAN is parsed from the text of "controlVLAN" and the
	 * vSwitch comes from "controlVswitch". Otherwise both come from the existing Vlan object. It
	 * creates that VLAN, or the native one when the id is 0, and adds it to vsVlans under the
	 * vSwitch. Example: new VLAN "30" on vSwitch1 gives vsVlans {vSwitch1: {"30"}}. The raw id, 0
	 * included, is returned for createPortProfilesOnN1k to choose the profile VLAN.
	 */
	private int setN1kControlVlan(N1kv n1kv, String nativeControl, HashMap<String, HashSet<String>> vsVlans){
		int controlVlan = -1;
		String dataVs = null;
		
		if ((Boolean)ApplicationHelper.wizData.getDataMap().get("chooseControlNew")) {
			controlVlan = Integer.parseInt((ApplicationHelper.wizData.getDataMap().get("controlVLAN")).toString());
			
			Vswitch tmp = (Vswitch) (ApplicationHelper.wizData.getDataMap().get("controlVswitch"));
			dataVs = tmp.getName();

		} else {
			Vlan cv = (Vlan) ApplicationHelper.wizData.getDataMap().get("controlVLAN");
			controlVlan = cv.getId();

			dataVs = cv.getVswitch();

		}
		
		if (dataVs != null) {
		    N1KVLogger.info("vSwitch: " + dataVs);

			N1KVLogger.info("Control vlan is: " + controlVlan);

			if (controlVlan!=0) {
				n1kv.sendVlanCreation(controlVlan);
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(Integer.toString(controlVlan));
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(Integer.toString(controlVlan));
					vsVlans.put(dataVs, aSet);
				}
			} else {
				// create n1k native vlan
				n1kv.sendVlanCreation(Integer.parseInt(nativeControl));
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(nativeControl);
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(nativeControl);
					vsVlans.put(dataVs, aSet);
				}
			}		
		}

		return controlVlan;
	}
	
	/**
	 * Same steps as setN1kControlVlan, for the management keys and "chooseManagementNew".
	 */
	private int setN1kManagementVlan(N1kv n1kv, String nativeManagement, HashMap<String, HashSet<String>> vsVlans) {
		int managementVlan = -1;
		String dataVs = null;
		
		if ((Boolean)ApplicationHelper.wizData.getDataMap().get("chooseManagementNew")) {
			managementVlan = Integer.parseInt((ApplicationHelper.wizData.getDataMap().get("managementVLAN")).toString());

			Vswitch tmp = (Vswitch) (ApplicationHelper.wizData.getDataMap().get("managementVswitch"));
			dataVs = tmp.getName();			
		} else {
			Vlan mv = (Vlan) ApplicationHelper.wizData.getDataMap().get("managementVLAN");
			managementVlan = mv.getId();

			dataVs = mv.getVswitch();	
		}
		
		if (dataVs != null) {
            N1KVLogger.info("vSwitch: " + dataVs);
			N1KVLogger.info("Management vlan is: " + managementVlan);

			if (managementVlan != 0) {
				n1kv.sendVlanCreation(managementVlan);
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(Integer.toString(managementVlan));
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);
					HashSet<String> aSet = new HashSet<String>();
					aSet.add(Integer.toString(managementVlan));
					vsVlans.put(dataVs, aSet);
				}
			} else {
				// we need to create n1k native vlan
				n1kv.sendVlanCreation(Integer.parseInt(nativeManagement));
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(nativeManagement);
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(nativeManagement);
					vsVlans.put(dataVs, aSet);
				}
			}		
		}

		return managementVlan;
	}
	
	/**
	 * Same steps as setN1kControlVlan, for the packet keys and "choosePacketNew".
	 */
	private int setN1kPacketVlan(N1kv n1kv, String nativePacket, HashMap<String, HashSet<String>> vsVlans) {
		int packetVlan = -1;
		String dataVs = null;
		
		if ((Boolean)ApplicationHelper.wizData.getDataMap().get("choosePacketNew")) {
			packetVlan = Integer.parseInt((ApplicationHelper.wizData.getDataMap().get("packetVLAN")).toString());

			Vswitch tmp = (Vswitch) ApplicationHelper.wizData.getDataMap().get("packetVswitch");
			dataVs = tmp.getName();
		} else {
			Vlan pv = (Vlan) (ApplicationHelper.wizData.getDataMap().get("packetVLAN"));
			packetVlan = pv.getId();

			dataVs = pv.getVswitch();
		}
		
		if (dataVs != null) {
            N1KVLogger.info("vSwitch: " + dataVs);
        	N1KVLogger.info("Packet vlan is: " + packetVlan);
			
			if (packetVlan != 0) {
				n1kv.sendVlanCreation(packetVlan);
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(Integer.toString(packetVlan));
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(Integer.toString(packetVlan));
					vsVlans.put(dataVs, aSet);
				}
			} else {
				// create n1k native vlan
				n1kv.sendVlanCreation(Integer.parseInt(nativePacket));
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(nativePacket);
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(nativePacket);
					vsVlans.put(dataVs, aSet);
				}
			}		
		}
		
		return packetVlan;
	}

	/**
	 * Fills vsVlans2 for the secondary host from its own native VLANs and the "-2" keys; it sends
	 * nothing to the switch.
	 */
	private void populateVsVlans2(String hostIp, HashMap<String, HashSet<String>> vsVlans2) {
		String nativeControl = getNativeControlVlanId(hostIp);
		String nativeManagement = getNativeManagementVlanId(hostIp);
		String nativePacket = getNativePacketVlanId(hostIp);

		setN1kControlVlan2Dummy(nativeControl, vsVlans2);
		setN1kManagementVlan2Dummy(nativeManagement, vsVlans2);
		setN1kPacketVlan2Dummy(nativePacket, vsVlans2);
	}

	/**
	 * Same selection and vsVlans bookkeeping as setN1kControlVlan, but reads the "-2" keys and
	 * sends no VLAN creation.
	 */
	private int setN1kControlVlan2Dummy(String nativeControl, HashMap<String, HashSet<String>> vsVlans) {
		int controlVlan = -1;
		
		String dataVs = null;				
		if ((Boolean)ApplicationHelper.wizData.getDataMap().get("chooseControlNew-2")) {
			controlVlan = Integer.parseInt((ApplicationHelper.wizData.getDataMap().get("controlVLAN-2")).toString());
			
			Vswitch tmp = (Vswitch) (ApplicationHelper.wizData.getDataMap().get("controlVswitch-2"));
			dataVs = tmp.getName();

		} else {
			Vlan cv = (Vlan) ApplicationHelper.wizData.getDataMap().get("controlVLAN-2");
			controlVlan = cv.getId();

			dataVs = cv.getVswitch();

		}
		
		if (dataVs != null) {
		    N1KVLogger.info("vSwitch: " + dataVs);

			N1KVLogger.info("Control vlan is: " + controlVlan);

			if (controlVlan!=0) {
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(Integer.toString(controlVlan));
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(Integer.toString(controlVlan));
					vsVlans.put(dataVs, aSet);
				}
			} else {
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(nativeControl);
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(nativeControl);
					vsVlans.put(dataVs, aSet);
				}
			}		
		}

		return controlVlan;
	}
	
	/**
	 * Management form of setN1kControlVlan2Dummy, reading the "-2" management keys.
	 */
	private int setN1kManagementVlan2Dummy(String nativeManagement, HashMap<String, HashSet<String>> vsVlans) {
		int managementVlan = -1;
		
		String dataVs = null;
		
		if ((Boolean)ApplicationHelper.wizData.getDataMap().get("chooseManagementNew-2")) {
			managementVlan = Integer.parseInt((ApplicationHelper.wizData.getDataMap().get("managementVLAN-2")).toString());

			Vswitch tmp = (Vswitch) (ApplicationHelper.wizData.getDataMap().get("managementVswitch-2"));
			dataVs = tmp.getName();			
		} else {
			Vlan mv = (Vlan) ApplicationHelper.wizData.getDataMap().get("managementVLAN-2");
			managementVlan = mv.getId();

			dataVs = mv.getVswitch();	
		}
		
		if (dataVs != null) {
            N1KVLogger.info("vSwitch: " + dataVs);
			N1KVLogger.info("Management vlan is: " + managementVlan);

			if (managementVlan != 0) {
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(Integer.toString(managementVlan));
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(Integer.toString(managementVlan));
					vsVlans.put(dataVs, aSet);
				}
			} else {
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(nativeManagement);
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(nativeManagement);
					vsVlans.put(dataVs, aSet);
				}
			}		
		}

		return managementVlan;
	}
	
	/**
	 * Packet form of setN1kControlVlan2Dummy, reading the "-2" packet keys.
	 */
	private int setN1kPacketVlan2Dummy(String nativePacket, HashMap<String, HashSet<String>> vsVlans) {
		int packetVlan = -1;
		
		String dataVs = null; 
		
		if ((Boolean)ApplicationHelper.wizData.getDataMap().get("choosePacketNew-2")) {
			packetVlan = Integer.parseInt((ApplicationHelper.wizData.getDataMap().get("packetVLAN-2")).toString());

			Vswitch tmp = (Vswitch) ApplicationHelper.wizData.getDataMap().get("packetVswitch-2");
			dataVs = tmp.getName();
		} else {
			Vlan pv = (Vlan) (ApplicationHelper.wizData.getDataMap().get("packetVLAN-2"));
			packetVlan = pv.getId();

			dataVs = pv.getVswitch();
		}
		
		if (dataVs != null) {
            N1KVLogger.info("vSwitch: " + dataVs);
        	N1KVLogger.info("Packet vlan is: " + packetVlan);
			
			if (packetVlan != 0) {
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(Integer.toString(packetVlan));
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(Integer.toString(packetVlan));
					vsVlans.put(dataVs, aSet);
				}
			} else {
				if(vsVlans.containsKey(dataVs)) {
					vsVlans.get(dataVs).add(nativePacket);
				} else {
		            N1KVLogger.info("Insert new vSwitch: " + dataVs);

					HashSet<String> aSet = new HashSet<String>();
					aSet.add(nativePacket);
					vsVlans.put(dataVs, aSet);
				}
			}		
		}
		
		return packetVlan;
	}
	
	/**
	 * Handles only vnics on a vSwitch being migrated. Their VLAN comes from vnic[3]; a value of 0
	 * or below, or unparseable text, uses that vSwitch's native VLAN. The VLAN is created,
	 * recorded in vsVlans, and given a VEthernet access profile; an existing matching profile is
	 * reused, otherwise a new one named "n1kv-veth-vlan-<vlan>", with "-l3" for the L3 management
	 * vnic, is sent. Example: vmk0 with VLAN "0", native "1", as the L3 management vnic gives
	 * "n1kv-veth-vlan-1-l3". The vnic-to-profile map goes under "<hostIp>vnicPpfMap".
	 */
	private void createVnicPortProfileOnHost(N1kv n1kv, Host host,
									String portProfileNamePrefix, ArrayList<Vswitch> migrateVs, HashMap<String, HashSet<String>> vsVlans) {
		String managementVnic = ApplicationHelper.vcConnection.getHostManagementInfo(host.getIp()).vmknic;
		
		ArrayList<String[]> hostVnics = ApplicationHelper.vcConnection.retrieveVnics(host);
		HashMap<String, String> vnicPpfMap = new HashMap<String, String>();
		UpgradeHelper uh = new UpgradeHelper();
		
		for (String[] vnic: hostVnics) {
			String vmkName = vnic[2];
			String portProfName = portProfileNamePrefix + vnic[0];
			
			PortProfileInfo ppf = new PortProfileInfo();
			ppf.setName(portProfName);
			ppf.setType("VEthernet");
			ppf.setMode("access");
			
			boolean netConfL3 = ApplicationHelper.wizData.getDataMap().get("portgroupConfig").equals("L3");
			// In L3 mode only the vnic matching the host's management vmknic gets L3 capability,
			// which also adds the "-l3" suffix to a newly created profile's name.
			if (netConfL3 && managementVnic.equals(vnic[0])) { // we need to set this as the L3 vnic
				ppf.setL3Capability(true);
			}
			
			ppf.setMaxPorts(256);
			ppf.setMinPorts(16);
			
			int vlan = -1;
			try {
				vlan = Integer.parseInt(vnic[3]);
			} catch (Exception e) {
				N1KVLogger.warning(ApplicationHelper.stack2string(e));
			}
			
			boolean add = false;
			
			if (vnic[5] != null) {
				for (Vswitch vs : migrateVs) {
					if (vs.getName().equals(vnic[5])) {
						add = true;
						break;
					}
				}
			}
			
			if (add) {
				String nativeVnicVswitch = vnic[5];
				String nativeVnicVlan = (String) ApplicationHelper.wizData.getDataMap().get(nativeVnicVswitch + "NativeVlan");
				
				// VLAN 0, a negative value or an unparsed -1 all select the vSwitch's native VLAN,
				// which must then be numeric for the parseInt below.
				if (vlan <= 0) {
		            N1KVLogger.info("vSwitch: " + nativeVnicVswitch + " for " + vmkName);
					N1KVLogger.info("Native VLAN ID: " + nativeVnicVlan);
					
					if(vsVlans.containsKey(nativeVnicVswitch)) {
						vsVlans.get(nativeVnicVswitch).add(nativeVnicVlan);
					} else {
						HashSet<String> aSet = new HashSet<String>();
						aSet.add(nativeVnicVlan);
						vsVlans.put(nativeVnicVswitch, aSet);
					}
				
					ppf.setAllowedVlan(nativeVnicVlan);
					ppf.setSystemVlan(nativeVnicVlan);
					n1kv.sendVlanCreation(Integer.parseInt(nativeVnicVlan));
					
				} else {
					ppf.setAllowedVlan(Integer.toString(vlan));
					ppf.setSystemVlan(Integer.toString(vlan));
					n1kv.sendVlanCreation(vlan);
					
		            N1KVLogger.info("vSwitch: " + nativeVnicVswitch + " for " + vmkName);
					N1KVLogger.info("VLAN ID: " + vlan);
					
					if(vsVlans.containsKey(nativeVnicVswitch)) {
						vsVlans.get(nativeVnicVswitch).add(Integer.toString(vlan));
					} else {
						HashSet<String> aSet = new HashSet<String>();
						aSet.add(Integer.toString(vlan));
						vsVlans.put(nativeVnicVswitch, aSet);
					}
				}
				
				// When a matching profile already exists, its name is used and nothing new is
				// sent; otherwise the profile is renamed before it is sent.
				String ppfName = uh.getPortProfileNameIfMatchFound(n1kv, ppf);
				
				if (ppfName == null) {
					String suffix = "";
					if (vlan <= 0) {
						suffix = nativeVnicVlan;
					} else {
						suffix = "" + vlan;
					}
					if (ppf.isL3Capability()) {
						suffix = suffix + "-l3";
					}
					
					ppf.setName("n1kv-veth-vlan-" + suffix);
					
					n1kv.sendPortProfileConfig(ppf);
					
					uh.addPortProfileToMap(ppf);
					ppfName = ppf.getName();
				}
				
				vnicPpfMap.put(vnic[0], ppfName);
			}
		}
		
		ApplicationHelper.setData(host.getIp() + "vnicPpfMap", vnicPpfMap);
	}
	
	/**
	 * Builds one Ethernet trunk profile per migrated vSwitch. Its allowed and system VLANs are the
	 * comma-joined vsVlans set for that vSwitch, plus the L3 VLAN when it is missing, or just the
	 * native VLAN when the set is absent. Example: {"10","20"} with L3 VLAN "30" gives "10,20,30";
	 * HashSet order means 10 and 20 may swap. An existing matching profile is reused, otherwise it
	 * is named "n1kv-eth-" plus one more than the current Ethernet profile count. The
	 * vSwitch-to-profile map goes under "<hostIp>vswitchUplinkPpfMap".
	 */
	private void createPnicPortProfileOnHost(N1kv n1kv, Host host,
			String portProfileNamePrefix, ArrayList<Vswitch> migrateVs, HashMap<String, HashSet<String>> vsVlans, boolean l3UplinkVlan, String l3Vlan, String vswitchNativeVlan) {
		HashMap<String, String> vswitchUplinkPpfMap = new HashMap<String, String>();
		UpgradeHelper uh = new UpgradeHelper();
		
		for (int j = 0; j < migrateVs.size(); j++) {
			Vswitch v = migrateVs.get(j);
			
			String portProfName = portProfileNamePrefix + j;
			
			PortProfileInfo ppf = new PortProfileInfo();
			ppf.setName(portProfName);
			ppf.setType("Ethernet");
			ppf.setMode("trunk");
			
			if(vsVlans.containsKey(v.getName())) {
				HashSet<String> vlanList = vsVlans.get(v.getName());
				
				String list = new String();
				for (String s : vlanList) {
					if (list.length() > 0) {
						list += ",";
					}
					list += s;
				}
				
				// The L3 VLAN is appended after the set, which is assumed non-empty here because
				// vsVlans entries are created holding one value.
				if (l3UplinkVlan && !vlanList.contains(l3Vlan)) {
					list+= "," + l3Vlan;
				}

				N1KVLogger.info("Trunk vlan list for " + v.getName() + ": " + list);
				
				ppf.setAllowedVlan(list);
				ppf.setSystemVlan(list);
			} else {
				N1KVLogger.info("Didn't find vlan list for " + v.getName());
				ppf.setAllowedVlan(vswitchNativeVlan);
				ppf.setSystemVlan(vswitchNativeVlan);
			}
			
			//If nicTeamingPolicy is not null set channel-group settings for Virtual mac pinning 
			if (v.getNicTeamingPolicy() != null) {
				N1KVLogger.info("Nic Policy: " + v.getNicTeamingPolicy());
				
				// Source-MAC, port-ID and explicit-failover teaming all map to a mac-pinning
				// channel group; other policies, or no policy, leave the channel group unset.
				if (v.getNicTeamingPolicy().equals("loadbalance_srcmac")) {
					ppf.setChannelGroup(true);
					ppf.setChannelGroupMode("mac-pinning");
				} else if (v.getNicTeamingPolicy().equals("loadbalance_ip")) {
					
					boolean val = false;
					try{
						// A null vendor array fails at the index below and is caught, leaving val
						// false, so the channel group is still enabled but without a mode.
						String[] hostVendorInfo = ApplicationHelper.vcConnection.retrieveHostVendorInfo(v.getParent().getIp());
						if(hostVendorInfo != null) {
							if(hostVendorInfo[0] != null) {
								N1KVLogger.info("Host Vendor: " + hostVendorInfo[0]);
							}
							if(hostVendorInfo[1] != null) {
								N1KVLogger.info("Host Model: " + hostVendorInfo[1]);
							}
						} 
						val = Host.checkUCSHost(hostVendorInfo[0], hostVendorInfo[1]);
						if(!val){
							N1KVLogger.info("Not detected to be a UCS Host.");
						}
					} catch (Exception e) {
						N1KVLogger.severe(ApplicationHelper.stack2string(e));
					}
					
					// IP-hash teaming always enables the channel group; only hosts accepted by
					// Host.checkUCSHost also get mac-pinning.
					ppf.setChannelGroup(true);
					if(val)
						ppf.setChannelGroupMode("mac-pinning");
				} else if (v.getNicTeamingPolicy().equals("loadbalance_srcid")) {
					ppf.setChannelGroup(true);
					ppf.setChannelGroupMode("mac-pinning");
				} else if (v.getNicTeamingPolicy().equals("failover_explicit")) {
					ppf.setChannelGroup(true);
					ppf.setChannelGroupMode("mac-pinning");
				}
			}
			
			try {
				// A native VLAN that does not parse, including null, falls back to creating VLAN
				// 1, while the profile below still records the original text as its native VLAN.
				n1kv.sendVlanCreation(Integer.parseInt(vswitchNativeVlan));
			} catch (Exception e) {
				N1KVLogger.severe("Number format exception when parsing Native VLAN ID for vSwitch. Defaulting to 1.");
				n1kv.sendVlanCreation(1);
			}
			
			ppf.setNativeVlan(vswitchNativeVlan);
			
			String ppfName = uh.getPortProfileNameIfMatchFound(n1kv, ppf);
			
			if (ppfName == null) {
				// The new profile number is one past the current Ethernet profile count: with 2
				// existing profiles the new one is "n1kv-eth-3".
				int count = uh.getEthernetPortProfileCount(n1kv);
				
				count++;
				ppf.setName("n1kv-eth-" + count);
				
				n1kv.sendPortProfileConfig(ppf);
				
				uh.addPortProfileToMap(ppf);
				ppfName = ppf.getName();
			}
			
			vswitchUplinkPpfMap.put(v.getName(), ppfName);
		}

		ApplicationHelper.setData(host.getIp() + "vswitchUplinkPpfMap", vswitchUplinkPpfMap);
	}

	/**
	 * Moves nothing by itself: it fills the caller's index-aligned lists of vSwitches and uplink
	 * profile names for migrate to use. The secondary host is added only when it differs from the
	 * primary.
	 */
	public void migratePhysicalAdapters(boolean isSecondaryOnDifferentHost,
			VirtualMachine[] vms, ArrayList<Vswitch> listof_switches, ArrayList<String> listof_uplinkPpfName, ArrayList<Vswitch> listof_switches2, ArrayList<String> listof_uplinkPpfName2) {

		N1KVLogger.info("Migrating Physical Adapters...");
		
		ArrayList<Vswitch> migrateVs = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get("migrateVswitches");
		
		// For primary first
		String portProfileNamePrefix = "n1kv-uplink";
		
		Host host1 = vms[0].getHost();
		migratePhysicalAdaptersOnHost(host1, ApplicationHelper.getPrimaryHostNetworkingInfo(), portProfileNamePrefix, migrateVs, listof_switches, listof_uplinkPpfName);
		
		// For secondary next
		if (isSecondaryOnDifferentHost) {
			ArrayList<Vswitch> migrateVs2 = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get("migrateVswitches2"); 
			
			portProfileNamePrefix = "n1kv-uplink2";
			
			Host host2 = vms[1].getHost();			
			migratePhysicalAdaptersOnHost(host2, ApplicationHelper.getSecondaryHostNetworkingInfo(), portProfileNamePrefix, migrateVs2, listof_switches2, listof_uplinkPpfName2);
		}
		
		N1KVLogger.info("Migrating Physical Adapters...done");
		
	}
	
	/**
	 * Requires createPnicPortProfileOnHost to have run for this host, since its
	 * "<hostIp>vswitchUplinkPpfMap" is read without a null check. Each migrated vSwitch's pnics
	 * are also recorded in the host's HostNetworkingInfo.
	 */
	private void migratePhysicalAdaptersOnHost(Host host, HostNetworkingInfo hostNetworkingInfo, 
			String portProfileNamePrefix, ArrayList<Vswitch> migrateVs, ArrayList<Vswitch> listof_switches, ArrayList<String> listof_uplinkPpfName) {
		HashMap<String, String> vswitchUplinkPpfMap = (HashMap<String, String>) ApplicationHelper.getData(host.getIp() + "vswitchUplinkPpfMap");
		
		for (int i=0; i<migrateVs.size(); i++) {
			Vswitch v = migrateVs.get(i);
			String portProfName = vswitchUplinkPpfMap.get(v.getName());
			
			listof_switches.add(v);
			listof_uplinkPpfName.add(portProfName);
			
			hostNetworkingInfo.vswitchPnics.put(v.getName(), v.getPnics());
		}
	}

	/**
	 * Fills the caller's lists so that vmkName[i] pairs with ppfName[i] for migrate; the secondary
	 * host's pairs go into the second pair of lists only when it is a different host.
	 */
	public void migrateVirtualAdapters(boolean isSecondaryOnDifferentHost,
			VirtualMachine[] vms, ArrayList<String> listof_vmkName, ArrayList<String> listof_ppfName, ArrayList<String> listof_vmkName2, ArrayList<String> listof_ppfName2) {
		
		N1KVLogger.info("Migrating Virtual Adapters...");
		
		ArrayList<Vswitch> migrateVs = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get("migrateVswitches");
		
		// handle primary first
		Host host1 = vms[0].getHost();		
		String portProfileNamePrefix = "n1kv-pp-";
		
		migrateVirtualAdaptersOnHost(host1, portProfileNamePrefix, migrateVs, listof_vmkName, listof_ppfName);

		// handle secondary next
		if (isSecondaryOnDifferentHost) {
			ArrayList<Vswitch> migrateVs2 = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get("migrateVswitches2");
			Host host2 = vms[1].getHost();
			portProfileNamePrefix = "n1kv-pp2-";
			
			migrateVirtualAdaptersOnHost(host2, portProfileNamePrefix, migrateVs2, listof_vmkName2, listof_ppfName2);
		}
	}
	
	/**
	 * Uses the same vSwitch filter as createVnicPortProfileOnHost, so every vnic listed here has
	 * an entry in the "<hostIp>vnicPpfMap" stored then. Each one is also recorded as a
	 * HostPortgroup in the host's networking info, and this requires vnic[3] to be numeric.
	 */
	private void migrateVirtualAdaptersOnHost(Host host, String portProfileNamePrefix,
			ArrayList<Vswitch> migrateVs, ArrayList<String> listof_vmkName, ArrayList<String> listof_ppfName) {
		
		ArrayList<String[]> hostVnics = ApplicationHelper.vcConnection.retrieveVnics(host);
		HashMap<String, String> vnicPpfMap = (HashMap<String, String>) ApplicationHelper.getData(host.getIp() + "vnicPpfMap");
		
		HostNetworkingInfo hostNetworkingInfo = ApplicationHelper.getNetworkingInfo(host.getIp());
		
		for (String[] vnic: hostVnics) {
			String vmkName = vnic[2];
			String portProfName = vnicPpfMap.get(vnic[0]);
			
			boolean add = false;
			
			if (vnic[5] != null) {
				for (Vswitch vs : migrateVs) {
					if (vs.getName().equals(vnic[5])) {
						add = true;
						break;
					}
				}
			}
			
			if (add) {
				listof_vmkName.add(vmkName);
				listof_ppfName.add(portProfName);
				
				// record these in the host networking info
				HostPortgroup hostPortgroup = new HostPortgroup();
				hostPortgroup.setName(vmkName);
				hostPortgroup.setVlanId(Integer.parseInt(vnic[3]));
				hostPortgroup.setVswitchName(vnic[5]);
				hostNetworkingInfo.vnicPgs.put(vnic[0], hostPortgroup);
			}
		}
	}
	
	/**
	 * Moves each host's listed vmknics and uplinks onto the DVS, primary first, then the secondary
	 * when it is on another host. The L3 address values read below are cleared before use, so both
	 * hosts take migrateHost's branch without an address. Any failure ends in one
	 * InstallerException pointing to the manual migration guide.
	 */
	public void migrate(VirtualMachine[] vms, boolean isSecondaryOnDifferentHost, 
			ArrayList<String> listof_vmkName, ArrayList<String> listof_ppfName, ArrayList<Vswitch> listof_switches, 
			ArrayList<String> listof_uplinkPpfName, ArrayList<String> listof_vmkName2, ArrayList<String> listof_ppfName2, 
			ArrayList<Vswitch> listof_switches2, ArrayList<String> listof_uplinkPpfName2) throws InstallerException {
		try {
			N1KVLogger.info("Starting migration finally...");
			
			String ip = null;
			String subnet = null;
			String ip2 = null;
			String subnet2 = null;
			
			String L3_config = (String) ApplicationHelper.wizData.getDataMap().get("portgroupConfig");

			boolean isConfigL3 = L3_config.equals("L3");
			
			if (isConfigL3) {
				ip = (String) ApplicationHelper.wizData.getDataMap().get("vmk_l3IpValue");
				subnet = (String) ApplicationHelper.wizData.getDataMap().get("vmk_l3SubnetValue");

				// With ip and subnet null, migrateHost's L3 condition is false.
				ip = null;
				subnet = null;
				
				ip2 = (String) ApplicationHelper.wizData.getDataMap().get("vmk_l3IpValue2");
				subnet2 = (String) ApplicationHelper.wizData.getDataMap().get("vmk_l3SubnetValue2");

				ip2 = null;
				subnet2 = null;
			}	
			
			// For primary first
			migrateHost(vms[0].getHost(), listof_vmkName, listof_ppfName, listof_switches, listof_uplinkPpfName, 
					isConfigL3, ip, subnet);

			// For secondary next
			if (isSecondaryOnDifferentHost) {
				migrateHost(vms[1].getHost(), listof_vmkName2, listof_ppfName2, listof_switches2, listof_uplinkPpfName2, 
						isConfigL3, ip2, subnet2);
			}

			N1KVLogger.info("migration done...");
		} catch (Exception e1) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e1));
			throw new InstallerException("An error has occurred during migration: Unable to move network adapters. "
                    + "Please see the migration guide to finish the migration process.");
		}
	}

	/**
	 * Copies the four lists into arrays in the same order, so index i of the vmknic names still
	 * pairs with index i of the profiles, and likewise for the vSwitches and uplink profiles.
	 */
	private void migrateHost(Host host, ArrayList<String> listof_vmkName, ArrayList<String> listof_ppfName, 
			ArrayList<Vswitch> listof_switches, ArrayList<String> listof_uplinkPpfName, 
			boolean isConfigL3, String ip, String subnet) throws Exception {

		String[] ppfNames = new String[listof_ppfName.size()];

		for (int q = 0; q < ppfNames.length; q++) {
			ppfNames[q] = listof_ppfName.get(q);
		}

		String[] vmkNames = new String[listof_vmkName.size()];

		for (int q = 0; q < vmkNames.length; q++) {
			vmkNames[q] = listof_vmkName.get(q);
		}

		Vswitch[] array_switches = new Vswitch[listof_switches.size()];

		for (int q = 0; q < array_switches.length; q++) {
			array_switches[q] = listof_switches.get(q);
		}

		String[] array_uplinks = new String[listof_uplinkPpfName.size()];

		for (int q = 0; q < array_uplinks.length; q++) {
			array_uplinks[q] = listof_uplinkPpfName.get(q);
		}

		// The L3 variant is used only when both an address and a subnet were supplied; otherwise
		// the move passes false with no address.
		if (isConfigL3 && ip != null && subnet != null) {
			
			ApplicationHelper.vcConnection.autonomousMoveToDvs(host, vmkNames, ppfNames, array_switches, array_uplinks, true, ip, subnet);
		} else {
			ApplicationHelper.vcConnection.autonomousMoveToDvs(host, vmkNames, ppfNames, array_switches, array_uplinks, false, null, null);
		}
	}

	/**
	 * Reattaches each VSM VM's adapters to the three given profiles on the DVS identified by
	 * "dvs_uuid", which validateInstall stored. The second VM is skipped when null. The running
	 * config is then saved. Any exception, its cause dropped, becomes a message pointing to the
	 * migration guide.
	 */
	public void completeMigrationProcess(N1kv n1kv, VirtualMachine[] vms, 
			String controlPpf, String managementPpf, String packetPpf) throws InstallerException {
        
		N1KVLogger.info("Completing Migration Process...");
        
		try {
			VirtualMachine vm1 = vms[0];
			VirtualMachine vm2 = vms[1];
			
			// remove VSM VMs from Vswitch(es) and put them on N1K
			N1KVLogger.info("VM1 migrated: " + vm1.getName());
			
			String uuid = (String) ApplicationHelper.wizData.getDataMap().get("dvs_uuid");
			
			ApplicationHelper.vcConnection.changeVsmPpf(vm1, controlPpf, managementPpf, packetPpf, uuid);
			
			if (vm2 != null) {
				N1KVLogger.info("VM2 migrated: " + vm2.getName());
				ApplicationHelper.vcConnection.changeVsmPpf(vm2, controlPpf, managementPpf, packetPpf, uuid);
			}
			
            N1KVLogger.info("Starting copy run: " + new Date(System.currentTimeMillis()));
			n1kv.sendCopyRunConfig();
            N1KVLogger.info("Finished copy run: " + new Date(System.currentTimeMillis()));
		} catch (Exception e) {
			throw new InstallerException("An error has occurred during migration. Please see the migration guide to finish the migration process.");
		}
	}

	/**
	 * Two VMs on different hosts get one call per host. Otherwise a single call covers vm1's host
	 * with one or both VMs. Failures are only logged, since the install continues.
	 */
	public void setVsmVmRebootParameters(VirtualMachine[] vms) {
        N1KVLogger.info("Setting VSM VM Reboot Parameters...");
		try {
			VirtualMachine vm1 = vms[0];
			VirtualMachine vm2 = vms[1];

			List<VirtualMachine> vsmVms = new ArrayList<VirtualMachine>();
			vsmVms.add(vm1);
			Host host = vm1.getHost();

			boolean sameHost = sameHost(vm1, vm2);
			boolean isSecondaryOnDifferentHost = !sameHost && vm2 != null;
						
			// On HA Pair deployment
			if (isSecondaryOnDifferentHost) {
				ApplicationHelper.vcConnection.setVmRebootParametersForHost(host, vsmVms);
				vsmVms.clear();
				vsmVms.add(vm2);
				host = vm2.getHost();
				ApplicationHelper.vcConnection.setVmRebootParametersForHost(host, vsmVms);
			} else {
				if (vm2 != null) {
					vsmVms.add(vm2);
				}
				ApplicationHelper.vcConnection.setVmRebootParametersForHost(host, vsmVms);
			}
		} catch (Exception e) {
			N1KVLogger.severe("Failed to set VSM VM reboot parameters. Continuing...");
		}
	}
	
	/**
	 * Both VMs are moved to the primary host's control, management and packet port group names,
	 * the second only when "vsmRedRole" is "HA". Failures are only logged.
	 */
	public void moveVsmVmsToVswitch() {
        String[] portgroups = new String[3];
        portgroups[0] = ApplicationHelper.getPrimaryHostNetworkingInfo().control.name;
        portgroups[1] = ApplicationHelper.getPrimaryHostNetworkingInfo().management.name;
        portgroups[2] = ApplicationHelper.getPrimaryHostNetworkingInfo().packet.name;

        String ha = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
        try {
            VirtualMachine vm1 = (VirtualMachine) ApplicationHelper.getData("primaryVm");
            ApplicationHelper.vcConnection.moveVsmVmToVswitch(vm1, portgroups);
            
    		if (ha.equals("HA")) {
    			VirtualMachine vm2 = (VirtualMachine) ApplicationHelper.getData("secondaryVm");    			
    			ApplicationHelper.vcConnection.moveVsmVmToVswitch(vm2, portgroups);
    		}
        } catch (Exception e) {
            N1KVLogger.severe(ApplicationHelper.stack2string(e));
        }
    }
	
	/**
	 * Reverts "Host-1", plus "Host-2" in HA, and only logs any failure, so this can run while
	 * other cleanup steps continue.
	 */
	public void undoMigration() {
		try {
			String ha = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");			

			Host host1 = (Host) ApplicationHelper.getData("Host-1");			
			ApplicationHelper.vcConnection.undoMigration(host1);
			
			if (ha.equals("HA")) {
				Host host2 = (Host) ApplicationHelper.getData("Host-2");			
				ApplicationHelper.vcConnection.undoMigration(host2);
			}
        } catch (Exception e) {
            N1KVLogger.severe(ApplicationHelper.stack2string(e));
        }
	}

	/**
	 * Drops the first user name equal to the connected one, ignoring case, from the returned list.
	 * Breaking right after remove keeps the for-each from hitting ConcurrentModificationException.
	 */
	public List<String> getOtherVcUserNames() throws InstallerException {
		try {
			List<String> vcUsernames = ApplicationHelper.vcConnection.getVcUsernames();
			String currentUsername = ApplicationHelper.vcConnection.getVcUser();

			for (String vcUsername : vcUsernames) {
				if (currentUsername.toLowerCase().equals(vcUsername.toLowerCase())) {
					vcUsernames.remove(vcUsername);
					break;
				}
			}

			return vcUsernames;
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));

			throw new InstallerException(e.getMessage());
		}
	}
	
	/**
	 * Failures are logged as warnings and do not stop the install.
	 */
	public void disconnectVirtualCd(VirtualMachine vm) {
		try {
			ApplicationHelper.vcConnection.disconnectVirtualCdrom(vm);
		} catch (Exception e) {
			N1KVLogger.warning("Could not disconnect Virtual CD from the VSM VM " + vm.getName());
			N1KVLogger.warning(ApplicationHelper.stack2string(e));
		}	
	}
	
	/**
	 * Checks the host for a VIB named vem-v, three digits, then -n1kv.
	 */
	public boolean isVibInstalled(Host h) {
		String VEM_MODULE_PATTERN = "vem-v\\d\\d\\d-n1kv";
		return ApplicationHelper.vcConnection.isVibInstalled(h, VEM_MODULE_PATTERN);
	}
	
	public boolean isHostInMaintenanceMode(Host h){
		return ApplicationHelper.vcConnection.isHostInMaintenanceMode(h);
	}
	
	public boolean isHostConnected(Host h) {
		return ApplicationHelper.vcConnection.isHostConnected(h);
	}
	
	/**
	 * Reads "modeL2L3", a key distinct from "portgroupConfig". True means the host is ineligible:
	 * in L3 mode that is a host isCostHost flags, and also any host whose check throws.
	 */
	public boolean isCosHostIfL3(Host h){
		boolean l3Mode = ApplicationHelper.wizData.getDataMap().get("modeL2L3").equals("L3");
		if(!l3Mode){
			return false;
		} else {
			try {
				boolean isCosHost = ApplicationHelper.vcConnection.isCostHost(h);
				if (isCosHost) {
					N1KVLogger.info("Host "+h.getIp()+"not eligible - COS host (L3 mode).");
					return true;
				}else{
					return false;
				}
			} catch (Exception e) {
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
				return true;
			}

		}
	}
	
	/**
	 * Counts the address as free when InetAddress.isReachable gets no reply within 10000 ms, or
	 * when resolution or I/O fails. A device that ignores those probes therefore also looks free.
	 */
	public boolean isVsmIpAvailable(String ip) {
		try {
			if (!InetAddress.getByName(ip).isReachable(10000)) {
				return true;
			}
		} catch (UnknownHostException e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return true;
		} catch (IOException e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return true;
		}

		return false;
	}
	
	/**
	 * Throws NotImplementedException on every call; createVcConnection(JPanel) reads these values
	 * from the wizard data instead.
	 */
	@Deprecated
	public void createVcConnection(String url, int port, String username, String password) {
		throw new NotImplementedException();
	}

	/**
	 * Passes a null parent, so any error dialog from validateVcServer is centred on a default
	 * frame.
	 */
	public void validateVcConnection() throws InstallerException {
		validateVcServer(null);
	}
	

}
