/*
 * Lets the user pick a properties file through the JNLP file-open service, checks it for required
 * keys and valid values, and on forward navigation looks up the named datacenter, virtual machine,
 * host and port groups in the vCenter inventory, storing what it finds in the shared wizard data
 * map. The Open button's FileChooserListener loads the file into confProps and runs
 * validateProperties, which sets the proceed flag. allowNext reads proceed and either keeps the
 * user on the page or returns a LoadData, whose start method does the inventory lookup and ends
 * with PROCEED or REMAIN_ON_PAGE through the progress handle.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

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

public class ValidateConfigPage extends WizardPage {

	private static final long serialVersionUID = 1L;
	private static Logger N1KVLogger = Logger
			.getLogger(ValidateConfigPage.class.getName());
	/**
	 * Set true only after a file is read and passes validateProperties. It is cleared when the
	 * file is unreadable, invalid or raises an IOException. Cancelling the dialog leaves it
	 * unchanged, so a file loaded earlier still counts.
	 */
	boolean proceed;

	/**
	 * Attaches the application's file handler to the shared static logger before building the UI.
	 */
	public ValidateConfigPage() {
		super("com.cisco.n1kv.installer.wizard.ValidateConfigPage",
				"Choose Configuration File");
		ApplicationHelper.addFileHandler(N1KVLogger);
		initComponents();
	}

	public static String getDescription() {
		return ("Choose Configuration File");
	}

	/**
	 * Never reports a problem; forward navigation is gated in allowNext instead.
	 */
	protected String validateContents(Component component, Object event) {
		setForwardNavigationMode(1);
		return null;
	}

	/**
	 * If proceed is false the wizard stays here. Otherwise the returned LoadData, busy from
	 * construction, runs start to resolve inventory and decides the final outcome itself.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings,
			Wizard wizard) {

		if (!proceed) {
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
		return new LoadData();
	}

	private void initComponents() {
		// Must run before any add* helper: addLastField at the end of this method reads
		// lastConstraints, which is null until initConstraints sets it.
		initConstraints();
		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());
		this.setLayout(new BorderLayout());
		this.add(form, BorderLayout.NORTH);

		// Variable Values
		proceed = false;
		// Sub NetConf Panels
		JPanel confPanel = new JPanel();
		confPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		// Text Fields
		confFilePath = new JTextField(40);
		// Not editable, so the path only changes when a file is chosen through the Open button.
		confFilePath.setEditable(false);

		// Buttons
		loadButton = new JButton("Open");
		loadButton.setMaximumSize(new Dimension(5, 5));

		// Add listeners
		loadButton.addActionListener(new FileChooserListener());


		// Build Complex UI
		confPanel.add(new JLabel("Choose Configuration File"));
		confPanel.add(confFilePath);
		confPanel.add(loadButton);

		// Add Components to form
		addLastField(confPanel, form);
	}

	/**
	 * Builds three constraint sets from one base. "last" fills the rest of the row, "middle" takes
	 * the next-to-last cell (RELATIVE), and "label" takes one cell with zero horizontal weight, so
	 * extra width goes to fields. Cloning keeps later edits from leaking between the sets.
	 */
	public void initConstraints() {
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1.0;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);

		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		labelConstraints.weightx = 0.0;
		labelConstraints.gridwidth = 1;
	}

	/**
	 * The parent must already use a GridBagLayout, or the cast throws ClassCastException; the same
	 * holds for addLabel and addMiddleField.
	 */
	public void addLastField(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, lastConstraints);
		parent.add(c);
	}

	public void addLabel(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, labelConstraints);
		parent.add(c);
	}
	public JLabel addLabel(String s, Container parent) {
		JLabel c = new JLabel(s);
		addLabel(c,parent);
		return c;
	}
	public void addMiddleField(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, middleConstraints);
		parent.add(c);
	}

	class FileChooserListener implements ActionListener{
		/**
		 * Reacts only to loadButton. It picks a file, reads it into a fresh Properties, validates
		 * it and updates proceed and the page's problem text.
		 */
		public void actionPerformed(ActionEvent e) {
			if(e.getSource()==loadButton) {
				FileOpenService fos = null;
				FileContents fileContents = null;
				try {
					// Outside a JNLP launch the lookup fails and the exception is dropped. fos
					// stays null, fileContents stays null, and the event is logged as a cancelled
					// open request.
					fos = (FileOpenService) ServiceManager.lookup("javax.jnlp.FileOpenService");
				} catch (UnavailableServiceException exc) {	}

				if (fos != null) {
					try {
						// No starting path and no extension filter are passed, so any file can be
						// chosen.
						fileContents=fos.openFileDialog(null, null);
					} catch (Exception exc) {
						N1KVLogger.warning(ApplicationHelper.stack2string(exc));
					}
				}
				if (fileContents != null) {
					try {
						// The name is shown before the readability check.
						confFilePath.setText(fileContents.getName());
						// An unreadable file shows its name, but proceed is cleared.
						if(!fileContents.canRead()) {
							proceed = false;
							return;
						}
						N1KVLogger.info("Opened file: " + fileContents.getName());
						// The stream is opened twice: once here to log the text's length, and
						// again below for Properties.load.
						BufferedReader br = new BufferedReader(new InputStreamReader(fileContents.getInputStream()));

						String strLine;
						String tmpStr = new String();

						try {
							while ((strLine = br.readLine()) != null)
							{
								// Each line is re-joined with '\n' only to log a length. For
								// example, "a\r\nb" becomes "a\nb\n", which has length 4.
								tmpStr += (strLine + '\n');
							}
						} finally {
							br.close();
						}
						N1KVLogger.info("Configuration file length: " + tmpStr.length());

						// A new Properties object per load keeps keys from a previously opened
						// file from surviving into this one. Properties.load(InputStream) decodes
						// the bytes as ISO 8859-1.
						confProps = new Properties();
						InputStream in = fileContents.getInputStream();
						try {
							confProps.load(in);
						} finally {
							in.close();
						}
						// validateProperties reads the confProps just assigned, so this order
						// matters.
						boolean valid = validateProperties();
						if(valid) {
							proceed = true;
						}
						else {
							N1KVLogger.warning("Invalid configuration file.");
							setProblem("Invalid configuration file. " +
									"Please enter a valid configuration file.");
							proceed = false;
						}
					} catch (IOException e1) {
						N1KVLogger.warning(ApplicationHelper.stack2string(e1));
						setProblem("Please enter a valid configuration file.");
						proceed = false;
					}
				}
				else {
					N1KVLogger.info("User canceled open request.");
				}

			}
		}
	}

	/**
	 * Result object handed back by allowNext. Its start method gets the progress handle, and every
	 * exit path calls setBusy(false) and progress.finished.
	 */
	class LoadData extends WizardPanelNavResult {
		LoadData() {
			setBusy(true);
		}

		/**
		 * Steps: find the two datacenters by name, collect VMs from their hosts, find the named VM
		 * and its host, normalise NetConf, resolve the control, management and packet port groups,
		 * then copy the remaining file values into the data map. Any missing piece ends with
		 * REMAIN_ON_PAGE and a problem message.
		 */
		public void start(Map settings, ResultProgressHandle progress) {
			N1KVLogger.info(confProps.propertyNames().toString());
			progress.setBusy        ("Retrieving Inventory...");

			// Get Root Folder
			VcHelper vcConnection = ApplicationHelper.vcConnection;
			Folder root = VcHelper.getInventory();

			// Iterate to obtain the datacenter objects
			Datacenter dc = null;
			Datacenter svsDc = null;
			Host h = null;
			VirtualMachine vm = null;

			// If several datacenters share a name, the last match wins. Datacenter and
			// SvsDatacenter may name the same one. "dcSvs" is written into the map at once, even
			// when a later step fails.
			for (Datacenter tmpDc : root.getSubdc()) {
				if(tmpDc !=null && tmpDc.getName().equals(confProps.getProperty("Datacenter"))) {
					dc=tmpDc;
				}
				if(tmpDc !=null && tmpDc.getName().equals(confProps.getProperty("SvsDatacenter"))) {
					svsDc=tmpDc;
					ApplicationHelper.wizData.getDataMap().put("dcSvs", tmpDc);
				}
			}

			// Collect the VMs of all reachable hosts, including hosts inside clusters
			progress.setBusy        ("Retrieving VMs...");
			ArrayList<VirtualMachine> vmList = new ArrayList<VirtualMachine>();
			try {

				// If no datacenter matched, dc is null, so dc.getHosts() throws here. The catch
				// logs it and vmList stays empty, which then fails the null check below.
				for(int i=0;i<dc.getHosts().size();i++) {
					if(dc.getHosts().get(i) instanceof Cluster) {
						Cluster c = (Cluster) dc.getHosts().get(i);
						// A cluster entry is expanded into one temporary Host per IP, carrying the
						// cluster's datacenter. Hosts rejected by checkHost are skipped, and a
						// null VM list is ignored.
						for(String ip : c.getIps()) {
							Host temp = new Host();
							temp.setIp(ip);
							N1KVLogger.info("Cluster DC : " + c.getDatacenter().getName());
							temp.setDatacenter(c.getDatacenter());
							if(!VcHelper.checkHost(temp)) continue;
							ArrayList<VirtualMachine> vms = VcHelper.getVms(temp);
							if(vms!=null) vmList.addAll(vms);
						}
					}
					else {
						if(!VcHelper.checkHost((Host)dc.getHosts().get(i))) continue;
						ArrayList<VirtualMachine> vms = VcHelper.getVms((Host)dc.getHosts().get(i));
						if(vms!=null) vmList.addAll(vms);
					}
				}
			} catch(Exception e) {
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
			}

			// The last VM whose name matches wins. Its host becomes h, which later supplies the
			// port groups and switches.
			for (VirtualMachine tmpVm : vmList) {
				if(tmpVm !=null && tmpVm.getName().equals(confProps.getProperty("VirtualMachine"))) {
					vm=tmpVm;
					h = vm.getHost();
				}
			}
			
			// The datacenter, SVS datacenter, VM, host and host IP must all be found; any null
			// stops here.
			if (!(vm==null||h==null||dc==null||svsDc==null||h.getIp()==null)) {

				N1KVLogger.info("Datacenter found: " + dc.getName());
				N1KVLogger.info("Virtual Machine found: " + vm.getName());
				N1KVLogger.info("Host found: " + vm.getHost().getIp());
			
			}
			else {
				setProblem("Virtual Machine Inventory Information Not Found.");
				N1KVLogger.info("Virtual Machine Inventory Information Not Found.");
				setBusy (false);
				progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
				return;
			}

			// Write to data map
			ApplicationHelper.wizData.getDataMap().put("selectedVm", vm);
			ApplicationHelper.wizData.getDataMap().put("selectedDatacenter", dc);
			ApplicationHelper.wizData.getDataMap().put("vsmName", confProps.getProperty("VirtualMachine"));

			// Store portgroup configuration
			String portgroupConfig = confProps.getProperty("NetConf");
			// validateProperties allows only Basic, Advanced or L3. The first two are lower-cased,
			// and "L3" is kept as is, so later checks compare against "basic", "advanced" and
			// "L3".
			if(portgroupConfig.equals("Basic")) {
				portgroupConfig="basic";
			}
			else if(portgroupConfig.equals("Advanced")) {
				portgroupConfig="advanced";
			}
			else if(portgroupConfig.equals("L3")) {
				portgroupConfig="L3";
				ApplicationHelper.wizData.getDataMap().put("l3Interface", confProps.getProperty("L3Interface"));
				ApplicationHelper.wizData.getDataMap().put("l3HostVlanValue", confProps.getProperty("L3Vlan"));
				// Only the control0 interface carries its own IP, subnet and gateway. For mgmt0
				// these keys are not copied.
				if(confProps.getProperty("L3Interface").equals("control0")) {
					ApplicationHelper.wizData.getDataMap().put("l3ControlIp", confProps.getProperty("ControlIpV4"));
					ApplicationHelper.wizData.getDataMap().put("l3ControlSubnetValue", 
							confProps.getProperty("ControlIpV4Subnet"));
					ApplicationHelper.wizData.getDataMap().put("l3ControlGatewayValue", 
							confProps.getProperty("ControlIpV4Gateway"));
				}
			}
			ApplicationHelper.wizData.getDataMap().put("portgroupConfig", portgroupConfig);

			Vlan control = null;
			Vlan management = null;
			Vlan packet = null;
			ArrayList<Vlan> allPortgroups = null; 
			ArrayList<Vswitch> allSwitches = null; 
			Object[] mgmtConfig = null;

			try {
				progress.setBusy        ("Retrieving Networks...");

				allPortgroups = VcHelper.getPortGroups(h);
				allSwitches = VcHelper.getSwitches(h);
				ApplicationHelper.wizData.getDataMap().put("allPortGroups", allPortgroups);

				if(portgroupConfig.equals("basic")) {
					// Basic mode reads the VM's current networking. The second element of
					// getVmPg's list is taken as an array whose second entry, when it is a Vlan,
					// serves as control, management and packet together. Otherwise all three stay
					// null and the completeness check below fails.
					mgmtConfig = (Object[])VcHelper.getVmPg(vm, allPortgroups, allSwitches).get(1);

					if (mgmtConfig == null || mgmtConfig[1] == null || !(mgmtConfig[1] instanceof Vlan)) {
						N1KVLogger.severe("Null Objects found for Networking Basic.");
					}
					else {
						control = (Vlan) mgmtConfig[1];
						management = (Vlan) mgmtConfig[1];
						packet = (Vlan) mgmtConfig[1];
					}
				}
				else {
					// In advanced and L3 mode, port groups are matched by name, and the last match
					// wins. Packet is matched only in advanced mode; L3 falls back to the
					// management port group as packet.
					for (Vlan v : allPortgroups) {
						if(v !=null && v.getName().equals(confProps.getProperty("Control"))) {
							control=v;
						}
						if(v !=null && v.getName().equals(confProps.getProperty("Management"))) {
							management=v;
						}
						if(portgroupConfig.equals("advanced")) {
							if(v !=null && v.getName().equals(confProps.getProperty("Packet"))) {
								packet=v;
							}
						}
					}
					if(portgroupConfig.equals("L3")&&packet==null) packet=management;
				}
				
				progress.setBusy        ("Configuring Parameters...");
				
				// All three roles must have resolved, or navigation stops with "Complete network
				// settings not found."
				if (!(packet==null||management==null||control==null)) {
					ApplicationHelper.wizData.getDataMap().put("controlVLAN", control);
					ApplicationHelper.wizData.getDataMap().put("managementVLAN", management);

					ApplicationHelper.wizData.getDataMap().put("packetVLAN", packet);

					// A port group with VLAN id 0 sets its native flag to true. For example,
					// control id 0 gives controlNativeVlanFlag true, and id 100 gives false.
					if(control.getId()==0) {
						ApplicationHelper.wizData.getDataMap().put("controlNativeVlanFlag", true);
					}
					else {
						ApplicationHelper.wizData.getDataMap().put("controlNativeVlanFlag", false);
					}

					if(management.getId()==0) {
						ApplicationHelper.wizData.getDataMap().put("managementNativeVlanFlag", true);
					}
					else {
						ApplicationHelper.wizData.getDataMap().put("managementNativeVlanFlag", false);
					}

					if(packet.getId()==0) {
						ApplicationHelper.wizData.getDataMap().put("packetNativeVlanFlag", true);
					}
					else {
						ApplicationHelper.wizData.getDataMap().put("packetNativeVlanFlag", false);
					}

					String nativeVlan = confProps.getProperty("NativeVlan");
					ApplicationHelper.wizData.getDataMap().put("ConfigNativeVlan", nativeVlan);
					// Keys are the vswitch name plus "NativeVlan". When roles share a vswitch, the
					// same key is written again with the same value.
					ApplicationHelper.wizData.getDataMap().put(control.getVswitch() + "NativeVlan", nativeVlan);
					ApplicationHelper.wizData.getDataMap().put(management.getVswitch() + "NativeVlan", nativeVlan);
					ApplicationHelper.wizData.getDataMap().put(packet.getVswitch() + "NativeVlan", nativeVlan);
					ApplicationHelper.wizData.getDataMap().put("controlName", control.getName());
					ApplicationHelper.wizData.getDataMap().put("managementName", management.getName());
					ApplicationHelper.wizData.getDataMap().put("packetName", packet.getName());
				}
				else {
					setProblem("Complete network settings not found.");
					N1KVLogger.info("Complete network settings not found.");
					setBusy (false);
					progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
					return;
				}

			} catch(Exception e) {
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
				setProblem("Complete network settings not found.");
				setBusy (false);
				progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
				return;
			}

			// The three port groups stored above come from existing inventory, so each create and
			// choose-new flag is set to FALSE.
			ApplicationHelper.wizData.getDataMap().put("createControlVLAN", Boolean.FALSE);
			ApplicationHelper.wizData.getDataMap().put("chooseControlNew", Boolean.FALSE);
			ApplicationHelper.wizData.getDataMap().put("createManagementVLAN", Boolean.FALSE);
			ApplicationHelper.wizData.getDataMap().put("chooseManagementNew", Boolean.FALSE);
			ApplicationHelper.wizData.getDataMap().put("createPacketVLAN", Boolean.FALSE);
			ApplicationHelper.wizData.getDataMap().put("choosePacketNew", Boolean.FALSE);

			String telnet = confProps.getProperty("EnableTelnet");
			// validateProperties restricts EnableTelnet to "True" or "False", so one of these
			// branches always runs.
			if(telnet.equals("True")) {
				ApplicationHelper.wizData.getDataMap().put("telnet", "1");
			}
			else if(telnet.equals("False")) {
				ApplicationHelper.wizData.getDataMap().put("telnet", "0");
			}
			ApplicationHelper.wizData.getDataMap().put("mgmtIp", confProps.getProperty("ManagementIpV4"));
			ApplicationHelper.wizData.getDataMap().put("subnetMask", confProps.getProperty("ManagementIpV4Subnet"));
			ApplicationHelper.wizData.getDataMap().put("gatewayIp", confProps.getProperty("GatewayIpV4"));
			// DNSIp is only required when vcType is "hostname"; otherwise it may be absent and
			// null is stored.
			ApplicationHelper.wizData.getDataMap().put("dnsIp", confProps.getProperty("DNSIp"));
			ApplicationHelper.wizData.getDataMap().put("switchName", confProps.getProperty("HostName"));
			ApplicationHelper.wizData.getDataMap().put("domainId", confProps.getProperty("DomainId"));
			ApplicationHelper.wizData.getDataMap().put("vsmRedRole", confProps.getProperty("HARole"));

			setBusy (false);
			progress.finished(WizardPanelNavResult.PROCEED);
		}
	}



	/**
	 * Checks confProps in a fixed order: mandatory keys, DNS when connecting by hostname, IP
	 * fields, HARole, DomainId, EnableTelnet, HostName, NativeVlan, then NetConf-specific keys.
	 * The first failure is logged and returns false.
	 */
	private boolean validateProperties() {
		String[] mandatoryKeys = {
				"Datacenter",
				"VirtualMachine",
				"NetConf",
				"HostName",
				"ManagementIpV4",
				"ManagementIpV4Subnet",
				"GatewayIpV4",
				"DomainId",
				"SvsDatacenter",
				"HARole",
				"EnableTelnet",
				"NativeVlan"
		};

		for(int i=0;i<mandatoryKeys.length;i++) {
			if(!confProps.containsKey(mandatoryKeys[i])) {
				N1KVLogger.info("Missing Key: "+ mandatoryKeys[i]);
				return false;
			}
		}
		
		// vcType comes from the data map, written by other parts of the wizard. A missing value
		// skips the DNS check.
		String connType = (String) ApplicationHelper.wizData.getDataMap().get("vcType");
		if(connType!=null && connType.equals("hostname")) {
			if(!confProps.containsKey("DNSIp")) {
				N1KVLogger.info("Missing Key: DNSIp");
				return false;
			}
			
			// VsmConfigPage.validateIp takes a JTextField, so each string is wrapped in a
			// throwaway field before checking.
			JTextField tmp = new JTextField();
			tmp.setText(confProps.getProperty("DNSIp"));
			if(!VsmConfigPage.validateIp(tmp)) {
				N1KVLogger.info("Invalid DNSIp");
				return false;
			}
		}

		String tmpStr = confProps.getProperty("ManagementIpV4");
		if(tmpStr!=null) {
			JTextField tmp = new JTextField();
			tmp.setText(tmpStr);
			if(!VsmConfigPage.validateIp(tmp)) {
				N1KVLogger.info("Invalid ManagementIpV4");
				return false;
			}
		}

		tmpStr = confProps.getProperty("ManagementIpV4Subnet");
		if(tmpStr!=null) {
			JTextField tmp = new JTextField();
			tmp.setText(tmpStr);
			if(!VsmConfigPage.validateIp(tmp)) {
				N1KVLogger.info("Invalid ManagementIpV4Subnet");
				return false;
			}
		}

		tmpStr = confProps.getProperty("GatewayIpV4");
		if(tmpStr!=null) {
			JTextField tmp = new JTextField();
			tmp.setText(tmpStr);
			if(!VsmConfigPage.validateIp(tmp)) {
				N1KVLogger.info("Invalid GatewayIpV4");
				return false;
			}
		}

		tmpStr = confProps.getProperty("HARole");
		// Only "standalone" or "primary" is accepted, with case significant.
		if(tmpStr==null ||
				!(tmpStr.equals("standalone")||tmpStr.equals("primary"))) {
			N1KVLogger.info("Invalid HARole");
			return false;
		}

		// DomainId must parse as an integer from 1 to 4095. "0" and "4096" fail, and "12" passes.
		// A null or non-numeric value makes parseInt throw, which the catch turns into invalid.
		tmpStr = confProps.getProperty("DomainId");
		boolean validDom = true;
		if(tmpStr==null) {
			validDom = false;
		}
		try {
			int val = Integer.parseInt(tmpStr);
			if(val<1||val>4095) {
				validDom = false;
			}
		} catch(Exception e) {
			validDom = false;
		}
		if(!validDom) {
			N1KVLogger.info("Invalid Domain ID");
			return false;
		}

		tmpStr = confProps.getProperty("EnableTelnet");
		if(tmpStr==null|| !(tmpStr.equals("True")||tmpStr.equals("False"))) {
			N1KVLogger.info("Invalid Telnet");
			return false;
		}

		tmpStr = confProps.getProperty("HostName");
		if(tmpStr==null ||
				!VsmConfigPage.validateSwitchName(tmpStr)) {
			N1KVLogger.info("Invalid HostName");
			return false;
		}

		tmpStr = confProps.getProperty("NativeVlan");
		if(tmpStr==null || !VsmConfigPage.validateVlanId(tmpStr)) {
			N1KVLogger.info("Invalid NativeVlan");
			return false;
		}

		// netConf is non-null here because NetConf is among the mandatory keys checked above.
		// Basic needs no extra keys.
		String netConf = confProps.getProperty("NetConf");
		if(!netConf.equals("Basic")) {

			if(netConf.equals("Advanced")) {
				String[] advMandatoryKeys = {
						"Control",
						"Management",
						"Packet"
				};
				
				for(int i=0;i<advMandatoryKeys.length;i++) {
					if(!confProps.containsKey(advMandatoryKeys[i])) {
						N1KVLogger.info("Missing Key: (Advanced) "+ advMandatoryKeys[i]);
						return false;
					}
				}
			}
			else if(netConf.equals("L3")) {
				// L3 needs Control and Management, plus an interface and a VLAN. L3Vlan is checked
				// with the same VLAN validator as NativeVlan.
				String[] L3MandatoryKeys = {
						"Control",
						"Management",
						"L3Interface",
						"L3Vlan"
				};

				for(int i=0;i<L3MandatoryKeys.length;i++) {
					if(!confProps.containsKey(L3MandatoryKeys[i])) {
						N1KVLogger.info("Missing Key: (L3) "+ L3MandatoryKeys[i]);
						return false;
					}
				}

				tmpStr = confProps.getProperty("L3Vlan");
				if(tmpStr==null || !VsmConfigPage.validateVlanId(tmpStr)) {
					N1KVLogger.info("Invalid L3Vlan");
					return false;
				}
				tmpStr = confProps.getProperty("L3Interface");
				if(tmpStr==null) {
					
				}
				else if(tmpStr.equals("mgmt0") || tmpStr.equals("control0")) {
					if(tmpStr.equals("control0")) {
						// control0 additionally needs its own IP, subnet and gateway, each checked
						// with validateIp.
						String[] L3ControlMandatoryKeys = {
								"ControlIpV4",
								"ControlIpV4Subnet",
								"ControlIpV4Gateway"
						};

						for(int i=0;i<L3ControlMandatoryKeys.length;i++) {
							if(!confProps.containsKey(L3ControlMandatoryKeys[i])) {
								N1KVLogger.info("Missing Key: (L3 Control0) "+ L3ControlMandatoryKeys[i]);
								return false;
							}
						}
						tmpStr = confProps.getProperty("ControlIpV4");
						if(tmpStr!=null) {
							JTextField tmp = new JTextField();
							tmp.setText(tmpStr);
							if(!VsmConfigPage.validateIp(tmp)) {
								N1KVLogger.info("Invalid ControlIpV4");
								return false;
							}
						}
						tmpStr = confProps.getProperty("ControlIpV4Subnet");
						if(tmpStr!=null) {
							JTextField tmp = new JTextField();
							tmp.setText(tmpStr);
							if(!VsmConfigPage.validateIp(tmp)) {
								N1KVLogger.info("Invalid ControlIpV4Subnet");
								return false;
							}
						}
						tmpStr = confProps.getProperty("ControlIpV4Gateway");
						if(tmpStr!=null) {
							JTextField tmp = new JTextField();
							tmp.setText(tmpStr);
							if(!VsmConfigPage.validateIp(tmp)) {
								N1KVLogger.info("Invalid ControlIpV4Gateway");
								return false;
							}
						}
					}
				}
				else {
					N1KVLogger.info("Invalid L3Interface");
					return false;
				}
			}
			else {
				N1KVLogger.info("NetConf key invalid.");
				return false;
			}
		}
		return true;
	}

	/**
	 * Package-private fields shared with the inner listener and LoadData. confProps holds the last
	 * successfully opened file and is read by LoadData.start.
	 */
	JTextField confFilePath = null;
	JButton loadButton = null;
	Properties confProps = null;
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;

}
