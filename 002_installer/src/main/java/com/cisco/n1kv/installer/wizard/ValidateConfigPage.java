/*
 * Lets the user pick a configuration file through the JNLP file-open service, loads it into a
 * Properties object and checks its keys and values before the wizard may move on. The file
 * listener sets the shared proceed flag only when validateProperties passes, and allowNext reads
 * that flag. With proceed set, allowNext hands back a LoadData result whose start method searches
 * the vCenter inventory through VcHelper for the named datacenters, virtual machine, host and port
 * groups. It then copies the found objects and config values into the shared
 * VSMInstallWizard.wizData map for later steps. LoadData assumes confProps was already loaded and
 * validated by the listener.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.jnlp.FileContents;
import javax.jnlp.FileOpenService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * The class read and validate data from the config file.
 */

public class ValidateConfigPage extends WizardPage {

	private static final long serialVersionUID = 1L;
	private static Logger N1KVLogger = Logger.getLogger(ValidateConfigPage.class.getName());
	/**
	 * Set true only after a file passes validateProperties; set false for an unreadable file, an
	 * invalid file or an IOException. A cancelled dialog leaves it unchanged.
	 */
	boolean proceed;

	public ValidateConfigPage() {
		super("three", "Choose Configuration File");
		// The file handler is attached to the shared static logger before any component is built,
		// so messages logged during setup reach it.
		VSMInstallWizard.addFileHandler(N1KVLogger);
		initComponents();
	}

	public static String getDescription() {
		return "Choose Configuration File";
	}

	/**
	 * Sets forward navigation mode to 1 on every validation call and returns null, so this check
	 * never reports a problem; the real gate on leaving the page is allowNext.
	 */
	protected String validateContents(Component component, Object event) {

		// Allow continuing to the next step
		setForwardNavigationMode(1);

		return null;
	}

	/**
	 * A new LoadData is built on each Next press with a valid file, so the inventory lookup
	 * repeats every time rather than reusing earlier results.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		// If config file is valid
		if (proceed == false)
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		else
			return new LoadData();
	}

	private void initComponents() {

		// Must run before addLastField below, which reads lastConstraints; called later, the
		// constraints would still be null.
		initConstraints();

		// Creating various panels required for this step
		JPanel form = new JPanel();
		// GridBagLayout is required here because addLastField and the other add helpers cast the
		// parent's layout to GridBagLayout.
		form.setLayout(new GridBagLayout());

		// Add panels to the main panel
		setLayout(new BorderLayout());
		add(form, BorderLayout.NORTH);

		// No valid configuration file has been loaded yet
		proceed = false;

		// Config File : [conf file text] [load button]
		JPanel confPanel = new JPanel();
		confPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		confFilePath = new JTextField(40);
		// The field is read-only; only the file listener writes the chosen file's name into it.
		confFilePath.setEditable(false);
		loadButton = new JButton("Open");
		// FlowLayout sizes components from their preferred sizes, so this maximum size does not
		// shrink the button.
		loadButton.setMaximumSize(new Dimension(5, 5));
		loadButton.addActionListener(new FileChooserListener());
		confPanel.add(new JLabel("Choose Configuration File"));
		confPanel.add(confFilePath);
		confPanel.add(loadButton);
		// The path row spans the whole grid row of the form, using lastConstraints.
		addLastField(confPanel, form);

	}

	/**
	 * Builds three constraint templates; the middle and label ones are cloned from the full-width
	 * one, so they keep its fill, anchor and insets and differ only where reassigned below.
	 */
	public void initConstraints() {
		// Constraints for a full-width component
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);
		// Constraints for middle component that is not last
		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		// -1 is GridBagConstraints.RELATIVE, making a middle field the next-to-last cell of its
		// row.
		middleConstraints.gridwidth = -1;
		// Initializing new label constraint
		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		// Labels take one cell and get no extra horizontal space, so the fields beside them absorb
		// the width.
		labelConstraints.weightx = 0;
		labelConstraints.gridwidth = 1;
	}

	/**
	 * The parent must use GridBagLayout, or the cast throws ClassCastException.
	 */
	public void addLastField(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, lastConstraints);
		parent.add(c);
	}

	/**
	 * Constraints for label.
	 */

	public void addLabel(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, labelConstraints);
		parent.add(c);
	}

	/**
	 * Convenience overload that wraps the text in a new JLabel, places it with labelConstraints
	 * and returns it so the caller can change it later.
	 */
	public JLabel addLabel(String s, Container parent) {
		JLabel c = new JLabel(s);
		addLabel(c, parent);
		return c;
	}

	public void addMiddleField(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, middleConstraints);
		parent.add(c);
	}

	/**
	 * Validating the contents of the loaded Properties file.
	 * 
	 * @return true if all required properties are present and valid
	 */

	private boolean validateProperties() {
		// containsKey only checks presence, so a key with an empty value passes this loop; values
		// are checked one by one further down.
		String[] mandatoryKeys = { "Datacenter", "VirtualMachine", "NetConf", "HostName", "ManagementIpV4",
				"ManagementIpV4Subnet", "GatewayIpV4", "DomainId", "SvsDatacenter", "HARole", "EnableTelnet",
				"NativeVlan" };

		for (int i = 0; i < mandatoryKeys.length; i++) {
			if (!confProps.containsKey(mandatoryKeys[i])) {
				N1KVLogger.info("Missing Key: " + mandatoryKeys[i]);
				return false;
			}
		}

		String connType;

		// vcType comes from the shared map filled by an earlier step; only the value "hostname"
		// makes DNSIp required, and when vcType is absent DNSIp is not checked at all.
		if ((connType = (String) VSMInstallWizard.wizData.getDataMap().get("vcType")) != null) {
			if (connType.equals("hostname")) {
				if (!confProps.containsKey("DNSIp")) {
					N1KVLogger.info("Missing Key: " + "DNSIp");
					return false;
				}
				// validateIp takes a text field, so each value is wrapped in a throwaway
				// JTextField just for the check.
				JTextField tmp = new JTextField();
				tmp.setText(confProps.getProperty("DNSIp"));

				if (!VSMConfigPage.validateIp(tmp)) {
					N1KVLogger.info("Invalid DNSIp");
					return false;
				}
			}
		}

		String tmpStr;

		if ((tmpStr = confProps.getProperty("ManagementIpV4")) != null) {
			JTextField tmp = new JTextField();
			tmp.setText(tmpStr);

			if (!VSMConfigPage.validateIp(tmp)) {
				N1KVLogger.info("Invalid ManagementIpV4");
				return false;
			}
		}

		if ((tmpStr = confProps.getProperty("ManagementIpV4Subnet")) != null) {
			JTextField tmp = new JTextField();
			tmp.setText(tmpStr);

			if (!VSMConfigPage.validateIp(tmp)) {
				N1KVLogger.info("Invalid ManagementIpV4Subnet");
				return false;
			}
		}

		if ((tmpStr = confProps.getProperty("GatewayIpV4")) != null) {
			JTextField tmp = new JTextField();
			tmp.setText(tmpStr);

			if (!VSMConfigPage.validateIp(tmp)) {
				N1KVLogger.info("Invalid GatewayIpV4");
				return false;
			}
		}

		// The match is case-sensitive: "primary" passes, "Primary" fails.
		if ((tmpStr = confProps.getProperty("HARole")) == null
				|| (!tmpStr.equals("standalone") && !tmpStr.equals("primary"))) {
			N1KVLogger.info("Invalid HARole");
			return false;
		}

		// Validate Domain ID
		tmpStr = confProps.getProperty("DomainId");
		// A null value also fails, because Integer.parseInt(null) throws NumberFormatException,
		// which the catch turns into validDom = false.
		boolean validDom = true;
		if (tmpStr == null) {
			validDom = false;
		}
		try {
			int val = Integer.parseInt(tmpStr);
			// Accepted range is 1 to 4095 inclusive: "4095" passes, "0" and "4096" fail, and " 12"
			// fails because parseInt does not trim spaces.
			if (val < 1 || val > 4095) {
				validDom = false;
			}
		} catch (Exception e) {
			validDom = false;
		}
		if (validDom == false) {
			N1KVLogger.info("Invalid Domain ID");
			return false;
		}

		// Only the exact strings "True" and "False" are accepted; LoadData later relies on this to
		// map the value to "1" or "0".
		if ((tmpStr = confProps.getProperty("EnableTelnet")) == null
				|| (!tmpStr.equals("True") && !tmpStr.equals("False"))) {
			N1KVLogger.info("Invalid Telnet");
			return false;
		}

		if ((tmpStr = confProps.getProperty("HostName")) == null || !VSMConfigPage.validateSwitchName(tmpStr)) {
			N1KVLogger.info("Invalid HostName");
			return false;
		}

		if ((tmpStr = confProps.getProperty("NativeVlan")) == null || !VSMConfigPage.validateVlanId(tmpStr)) {
			N1KVLogger.info("Invalid NativeVlan");
			return false;
		}

		// Network Configuration parameters
		String netConf = confProps.getProperty("NetConf");
		// NetConf is never null here since it is a mandatory key. "Basic" needs no further keys,
		// "Advanced" and "L3" add their own, and any other value, including a different case, is
		// rejected.
		if (!netConf.equals("Basic")) {
			if (netConf.equals("Advanced")) {
				// For Advanced only the presence of the three port group names is checked;
				// LoadData later matches them against the host's port groups by name.
				String[] advMandatoryKeys = { "Control", "Management", "Packet" };

				for (int i = 0; i < advMandatoryKeys.length; i++) {
					if (!confProps.containsKey(advMandatoryKeys[i])) {
						N1KVLogger.info("Missing Key: (Advanced) " + advMandatoryKeys[i]);
						return false;
					}
				}
			} else if (netConf.equals("L3")) {
				String[] L3MandatoryKeys = { "Control", "Management", "L3Interface", "L3Vlan" };

				for (int i = 0; i < L3MandatoryKeys.length; i++) {
					if (!confProps.containsKey(L3MandatoryKeys[i])) {
						N1KVLogger.info("Missing Key: (L3) " + L3MandatoryKeys[i]);
						return false;
					}
				}

				// L3Vlan goes through the same VLAN check as NativeVlan.
				tmpStr = confProps.getProperty("L3Vlan");
				if (tmpStr == null || !VSMConfigPage.validateVlanId(tmpStr)) {
					N1KVLogger.info("Invalid L3Vlan");
					return false;
				}

				if ((tmpStr = confProps.getProperty("L3Interface")) != null) {
					// Only mgmt0 and control0 are accepted; control0 additionally requires its own
					// IPv4 address, subnet and gateway, checked below.
					if (!tmpStr.equals("mgmt0") && !tmpStr.equals("control0")) {
						N1KVLogger.info("Invalid L3Interface");
						return false;
					}

					if (tmpStr.equals("control0")) {
						String[] L3ControlMandatoryKeys = { "ControlIpV4", "ControlIpV4Subnet", "ControlIpV4Gateway" };

						for (int i = 0; i < L3ControlMandatoryKeys.length; i++) {
							if (!confProps.containsKey(L3ControlMandatoryKeys[i])) {
								N1KVLogger.info("Missing Key: (L3 Control0) " + L3ControlMandatoryKeys[i]);
								return false;
							}
						}

						if ((tmpStr = confProps.getProperty("ControlIpV4")) != null) {
							JTextField tmp = new JTextField();
							tmp.setText(tmpStr);

							if (!VSMConfigPage.validateIp(tmp)) {
								N1KVLogger.info("Invalid ControlIpV4");
								return false;
							}
						}

						if ((tmpStr = confProps.getProperty("ControlIpV4Subnet")) != null) {
							JTextField tmp = new JTextField();
							tmp.setText(tmpStr);

							if (!VSMConfigPage.validateIp(tmp)) {
								N1KVLogger.info("Invalid ControlIpV4Subnet");
								return false;
							}
						}

						if ((tmpStr = confProps.getProperty("ControlIpV4Gateway")) != null) {
							JTextField tmp = new JTextField();
							tmp.setText(tmpStr);

							if (!VSMConfigPage.validateIp(tmp)) {
								N1KVLogger.info("Invalid ControlIpV4Gateway");
								return false;
							}
						}
					}
				}
			} else {
				N1KVLogger.info("NetConf key invalid.");
				return false;
			}
		}

		// Reached only when every check above passed for the chosen NetConf mode.
		return true;
	}

	/* Various Declarations for the GUI components */

	JTextField confFilePath = null;
	JButton loadButton = null;
	/**
	 * Replaced with a new object on every successful read; null until a file has been loaded, and
	 * read by LoadData.start.
	 */
	Properties confProps = null;
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;

	/* Action Listener to perform actions on the File Chooser Button */

	class FileChooserListener implements ActionListener {

		/**
		 * Opens the JNLP file dialog, shows the chosen name, loads the file into confProps and
		 * runs validateProperties, setting proceed from the result.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == loadButton) {
				FileOpenService fos = null;
				FileContents fileContents = null;

				try {
					// Outside a JNLP launch the lookup throws, fos stays null, fileContents stays
					// null and the click ends in the "User canceled" log branch.
					fos = (FileOpenService) ServiceManager.lookup("javax.jnlp.FileOpenService");
				} catch (UnavailableServiceException exc) {
					// Don't handle it, just check for null
				}

				if (fos != null) {
					try {
						// Null is passed for both the start path and the extension filter; the
						// dialog returns null when the user cancels.
						fileContents = fos.openFileDialog(null, null);
					} catch (Exception exc) {
						N1KVLogger.warning(VSMInstallWizard.stack2string(exc));
					}
				}

				if (fileContents != null) {
					try {
						// The name is shown before the readability check, so an unreadable file
						// still appears in the field, but proceed is cleared.
						confFilePath.setText(fileContents.getName());
						// An unreadable file returns early without calling setProblem, so no
						// message is shown for it.
						if (!fileContents.canRead()) {
							proceed = false;
							return;
						}

						N1KVLogger.info("Opened file: " + fileContents.getName());

						// The file is read once to log its length, and again from a new stream
						// from getInputStream for Properties.load.
						BufferedReader br = new BufferedReader(new InputStreamReader(fileContents.getInputStream()));
						// tmpStr only serves the length log; each line adds one newline, so the
						// two lines "a=1" and "b=2" give a length of 8.
						String tmpStr = new String();
						String strLine;

						try {
							while ((strLine = br.readLine()) != null) {
								tmpStr += strLine + '\n';
							}
						} finally {
							br.close();
						}
						N1KVLogger.info("Configuration file length: " + tmpStr.length());

						// A fresh Properties object each time keeps keys from a previously chosen
						// file from mixing with the new one.
						confProps = new Properties();
						InputStream in = fileContents.getInputStream();
						try {
							confProps.load(in);
						} finally {
							in.close();
						}
						// The result decides proceed, and with it whether allowNext lets the
						// wizard advance.
						boolean valid = validateProperties();

						if (valid) {
							proceed = true;
						} else {
							N1KVLogger.warning("Invalid configuration file.");
							setProblem("Invalid configuration file. Please enter a valid configuration file.");
							proceed = false;
						}
					} catch (IOException exc) {
						N1KVLogger.warning(VSMInstallWizard.stack2string(exc));
						setProblem("Please enter a valid configuration file.");
						proceed = false;
					}
				} else {
					// Also reached when the file service was unavailable or the dialog threw,
					// since fileContents stays null in both cases.
					N1KVLogger.info("User canceled open request.");
				}
			}
		}
	}

	/**
	 * A deferred navigation result; the wizard calls start with a progress handle, and every path
	 * through start ends with progress.finished, either REMAIN_ON_PAGE or PROCEED.
	 */
	class LoadData extends WizardPanelNavResult {

		LoadData() {
			// Setting the progress bar to busy state
			setBusy(true);
		}

		/**
		 * Retrieving Vsm Name, Port Group Name for storage.
		 * 
		 * @see org.netbeans.spi.wizard.WizardPanelNavResult#start(java.util.Map,
		 *      org.netbeans.spi.wizard.ResultProgressHandle)
		 */

		public void start(Map settings, ResultProgressHandle progress) {

			N1KVLogger.info(confProps.propertyNames().toString());

			// Getting the Inventory Information
			progress.setBusy("Retrieving Inventory...");

			// The root folder's datacenters are searched by name for both the Datacenter and
			// SvsDatacenter values.
			Folder root = VcHelper.getInventory();

			Datacenter dc = null;
			Datacenter svsDc = null;
			Host h = null;
			VirtualMachine vm = null;

			// The loop does not stop at a match, so with duplicate names the last match wins; both
			// keys may name the same datacenter, giving dc and svsDc the same object. dcSvs is
			// stored in the map even if the later checks fail.
			for (Datacenter tmpDc : root.getSubdc()) {
				if (tmpDc != null && tmpDc.getName().equals(confProps.getProperty("Datacenter")))
					dc = tmpDc;
				if (tmpDc != null && tmpDc.getName().equals(confProps.getProperty("SvsDatacenter"))) {
					svsDc = tmpDc;
					VSMInstallWizard.wizData.getDataMap().put("dcSvs", tmpDc);
				}

			}

			progress.setBusy("Retrieving VMs...");
			ArrayList<VirtualMachine> vmList = new ArrayList<VirtualMachine>();

			// If no datacenter matched, dc is null and dc.getHosts() throws NullPointerException;
			// the catch logs it, vmList stays empty, and the check below reports the inventory as
			// not found.
			try {
				for (int i = 0; i < dc.getHosts().size(); i++) {
					// A datacenter's host list can hold clusters; each cluster IP becomes a
					// temporary Host carrying the cluster's datacenter so VcHelper can check it
					// and list its VMs.
					if (dc.getHosts().get(i) instanceof Cluster) {
						Cluster c = (Cluster) dc.getHosts().get(i);
						for (String ip : c.getIps()) {
							Host temp = new Host();
							temp.setIp(ip);
							N1KVLogger.info("Cluster DC : " + c.getDatacenter().getName());
							temp.setDatacenter(c.getDatacenter());
							if (VcHelper.checkHost(temp)) {
								ArrayList<VirtualMachine> vms = VcHelper.getVms(temp);
								if (vms != null)
									vmList.addAll(vms);
							}
						}
					} else if (VcHelper.checkHost((Host) dc.getHosts().get(i))) {
						ArrayList<VirtualMachine> vms = VcHelper.getVms((Host) dc.getHosts().get(i));
						if (vms != null)
							vmList.addAll(vms);
					}
				}
			} catch (Exception e) {
				N1KVLogger.severe(VSMInstallWizard.stack2string(e));
			}

			// Without a break, the last VM with the configured name wins, and its host becomes the
			// target host.
			for (VirtualMachine tmpVm : vmList) {
				if (tmpVm != null && tmpVm.getName().equals(confProps.getProperty("VirtualMachine"))) {
					vm = tmpVm;
					h = vm.getHost();
				}
			}

			// Any missing piece keeps the wizard on this page with one message, without saying
			// which lookup failed.
			if (vm == null || h == null || dc == null || svsDc == null || h.getIp() == null) {
				setProblem("Virtual Machine Inventory Information Not Found.");
				N1KVLogger.info("Virtual Machine Inventory Information Not Found.");
				setBusy(false);
				progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
			} else {
				N1KVLogger.info("Datacenter found: " + dc.getName());
				N1KVLogger.info("Virtual Machine found: " + vm.getName());
				N1KVLogger.info("Host found: " + vm.getHost().getIp());
				VSMInstallWizard.wizData.getDataMap().put("selectedVm", vm);
				VSMInstallWizard.wizData.getDataMap().put("selectedDatacenter", dc);
				VSMInstallWizard.wizData.getDataMap().put("virtualMachineName", confProps.getProperty("VirtualMachine"));
				// Password is not among the validated keys, so getProperty yields null when the
				// file lacks it.
				VSMInstallWizard.wizData.getDataMap().put("vsmPassword", confProps.getProperty("Password"));
				VSMInstallWizard.wizData.getDataMap().put("selectedHost", h.getIp());

				// Network Configuration
				String portgroupConfig = confProps.getProperty("NetConf");
				// Validation allows only these three values, so one branch always applies; Basic
				// and Advanced become lower-case while L3 keeps its spelling.
				if (portgroupConfig.equals("Basic"))
					portgroupConfig = "basic";
				else if (portgroupConfig.equals("Advanced"))
					portgroupConfig = "advanced";
				else if (portgroupConfig.equals("L3")) {
					portgroupConfig = "L3";
					VSMInstallWizard.wizData.getDataMap().put("l3Interface", confProps.getProperty("L3Interface"));
					VSMInstallWizard.wizData.getDataMap().put("l3HostVlanValue", confProps.getProperty("L3Vlan"));

					// The control0 values were required by validateProperties, so they are present
					// when this branch runs.
					if (confProps.getProperty("L3Interface").equals("control0")) {
						VSMInstallWizard.wizData.getDataMap().put("l3ControlIp", confProps.getProperty("ControlIpV4"));
						VSMInstallWizard.wizData.getDataMap().put("l3ControlSubnetValue", confProps.getProperty("ControlIpV4Subnet"));
						VSMInstallWizard.wizData.getDataMap().put("l3ControlGatewayValue", confProps.getProperty("ControlIpV4Gateway"));
					}
				}
				VSMInstallWizard.wizData.getDataMap().put("portgroupConfig", portgroupConfig);

				Vlan control = null;
				Vlan management = null;
				Vlan packet = null;
				ArrayList<Vlan> allPortgroups = null;
				ArrayList<Vswitch> allSwitches = null;
				Object[] mgmtConfig = null;

				// Basic: find network details
				// Advanced and L3: find interface details from config
				try {
					progress.setBusy("Retrieving Networks...");

					allPortgroups = VcHelper.getPortGroups(h);
					allSwitches = VcHelper.getSwitches(h);
					VSMInstallWizard.wizData.getDataMap().put("allPortGroups", allPortgroups);
					// The first datastore of the host is taken; if the host has none, get(0)
					// throws and the catch below reports incomplete network settings.
					VSMInstallWizard.wizData.getDataMap().put("selectedDatastore", VcHelper.getDatastores(h).get(0));

					if (portgroupConfig.equals("basic")) {

						// In basic mode the element at index 1 of the array in the second entry of
						// getVmPg's result serves as control, management and packet alike; if it
						// is missing or not a Vlan, all three stay null and the null check below
						// stops the wizard.
						mgmtConfig = (Object[]) (VcHelper.getVmPg(vm, allPortgroups, allSwitches)).get(1);
						if (mgmtConfig != null && mgmtConfig[1] != null && mgmtConfig[1] instanceof Vlan) {
							control = (Vlan) mgmtConfig[1];
							management = (Vlan) mgmtConfig[1];
							packet = (Vlan) mgmtConfig[1];
						} else {
							N1KVLogger.severe("Null Objects found for Networking Basic.");
						}
					} else {

						// The same port group could be both control and
						// management - so no else-if, etc.
						for (Vlan v : allPortgroups) {
							// Without a break, the last port group with a matching name wins, and
							// one port group may fill several roles.
							if (v != null && v.getName().equals(confProps.getProperty("Control"))) {
								control = v;
							}

							if (v != null && v.getName().equals(confProps.getProperty("Management"))) {
								management = v;
							}

							// Packet is matched only in advanced mode, since L3 does not require a
							// Packet key.
							if (portgroupConfig.equals("advanced") && v != null && v.getName().equals(confProps.getProperty("Packet"))) {
								packet = v;
							}
						}

						// Set packet to management network.
						if (portgroupConfig.equals("L3") && packet == null) {
							// In L3 mode packet is always still null here, so it always takes the
							// management port group.
							packet = management;
						}
					}

					progress.setBusy("Configuring Parameters...");

					// Report error if we could not find all networks.
					if (packet == null || management == null || control == null) {

						// Also reached in basic mode when getVmPg gave no usable Vlan, and in the
						// other modes when a configured name matched no port group.
						setProblem("Complete network settings not found.");
						N1KVLogger.info("Complete network settings not found.");
						setBusy(false);
						progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
						return;
					}

					VSMInstallWizard.wizData.getDataMap().put("controlVLAN", control);
					VSMInstallWizard.wizData.getDataMap().put("managementVLAN", management);
					VSMInstallWizard.wizData.getDataMap().put("packetVLAN", packet);

					// An id of 0 sets the native VLAN flag for that role; for example, a control
					// port group with id 0 stores TRUE under controlNativeVlanFlag.
					if (control.getId() == 0)
						VSMInstallWizard.wizData.getDataMap().put("controlNativeVlanFlag", Boolean.TRUE);
					else
						VSMInstallWizard.wizData.getDataMap().put("controlNativeVlanFlag", Boolean.FALSE);

					if (management.getId() == 0)
						VSMInstallWizard.wizData.getDataMap().put("managementNativeVlanFlag", Boolean.TRUE);
					else
						VSMInstallWizard.wizData.getDataMap().put("managementNativeVlanFlag", Boolean.FALSE);

					if (packet.getId() == 0)
						VSMInstallWizard.wizData.getDataMap().put("packetNativeVlanFlag", Boolean.TRUE);
					else
						VSMInstallWizard.wizData.getDataMap().put("packetNativeVlanFlag", Boolean.FALSE);

					String nativeVlan = confProps.getProperty("NativeVlan");
					VSMInstallWizard.wizData.getDataMap().put("ConfigNativeVlan", nativeVlan);

					// The key is the vswitch value followed by "NativeVlan"; when two or three
					// roles share a vswitch, the same key is written more than once with the same
					// value.
					VSMInstallWizard.wizData.getDataMap().put(control.getVswitch() + "NativeVlan", nativeVlan);
					VSMInstallWizard.wizData.getDataMap().put(management.getVswitch() + "NativeVlan", nativeVlan);
					VSMInstallWizard.wizData.getDataMap().put(packet.getVswitch() + "NativeVlan", nativeVlan);

					VSMInstallWizard.wizData.getDataMap().put("controlName", control.getName());
					VSMInstallWizard.wizData.getDataMap().put("managementName", management.getName());
					VSMInstallWizard.wizData.getDataMap().put("packetName", packet.getName());

				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					setProblem("Complete network settings not found.");
					setBusy(false);
					progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
					return;
				}

				// All six create and choose-new flags are set false, since all three networks here
				// are existing port groups found in the inventory.
				VSMInstallWizard.wizData.getDataMap().put("createControlVLAN", false);
				VSMInstallWizard.wizData.getDataMap().put("chooseControlNew", false);
				VSMInstallWizard.wizData.getDataMap().put("createManagementVLAN", false);
				VSMInstallWizard.wizData.getDataMap().put("chooseManagementNew", false);
				VSMInstallWizard.wizData.getDataMap().put("createPacketVLAN", false);
				VSMInstallWizard.wizData.getDataMap().put("choosePacketNew", false);

				// Validation accepted only "True" or "False", so exactly one branch stores the
				// telnet value.
				String tmpStr = confProps.getProperty("EnableTelnet");
				if (tmpStr.equals("True"))
					VSMInstallWizard.wizData.getDataMap().put("telnet", "1");
				else if (tmpStr.equals("False"))
					VSMInstallWizard.wizData.getDataMap().put("telnet", "0");

				VSMInstallWizard.wizData.getDataMap().put("mgmtIp", confProps.getProperty("ManagementIpV4"));
				VSMInstallWizard.wizData.getDataMap().put("subnetMask", confProps.getProperty("ManagementIpV4Subnet"));
				VSMInstallWizard.wizData.getDataMap().put("gatewayIp", confProps.getProperty("GatewayIpV4"));
				// DNSIp is required only for a hostname vCenter connection, so this can store
				// null.
				VSMInstallWizard.wizData.getDataMap().put("dnsIp", confProps.getProperty("DNSIp"));
				VSMInstallWizard.wizData.getDataMap().put("switchName", confProps.getProperty("HostName"));
				VSMInstallWizard.wizData.getDataMap().put("domainId", confProps.getProperty("DomainId"));
				VSMInstallWizard.wizData.getDataMap().put("vsmRedRole", confProps.getProperty("HARole"));

				setBusy(false);
				// Reached only when the inventory lookup, the network lookup and every map update
				// above completed.
				progress.finished(WizardPanelNavResult.PROCEED);
			}
		}

	}

}
