/*
 * A wizard page collects an OVA file path, a redundancy mode, a VM name and a datastore, then
 * deploys one or two VMs from that OVA. Everything passes through the shared map in
 * VSMInstallWizard.wizData: allowNext writes the user's choices, and LoadData.start reads them
 * together with entries set by earlier pages (selectedHost, aHost, selectedCluster, datacenters).
 * LoadData.start then writes back file paths, VM names, VM objects and temporary portgroup
 * markers. initComponents needs "allDatastores" in the map before the page is built. Going back
 * runs RefreshInventory, which reloads the inventory root into the map.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installer.VCHelper;
import com.cisco.n1kv.installer.helper.Cluster;
import com.cisco.n1kv.installer.helper.Datacenter;
import com.cisco.n1kv.installer.helper.Datastore;
import com.cisco.n1kv.installer.helper.DeflateOva;
import com.cisco.n1kv.installer.helper.Folder;
import com.cisco.n1kv.installer.helper.Host;
import com.cisco.n1kv.installer.helper.VirtualMachine;
import com.cisco.n1kv.installer.helper.Vlan;
import com.cisco.n1kv.installer.helper.Vswitch;
import com.cisco.n1kv.installer.wizard.helper.ISOFileFilter;
import com.vmware.vim25.KeyValue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Page that lets the user select the VSM OVA file, redundancy mode, VM name
 * and datastore, and then deploys the VSM VM(s).
 */
public class SelectVSMImagePage extends WizardPage implements
		ActionListener {

	private static final long serialVersionUID = 1L;

	private static Logger N1KVLogger = Logger.getLogger(SelectVSMImagePage.class
			.getName());

	public SelectVSMImagePage() {
		super("com.cisco.n1kv.installer.wizard.SelectVSMImagePage",
				"Select OVA file for VSM");
		// Registers this page's logger with the wizard's shared handler before any widgets are
		// built, so messages from construction onward go through it.
		VSMInstallWizard.addFileHandler(N1KVLogger);
		this.initComponents();
	}

	public static String getDescription() {
		return "Select OVA File to create VSM";
	}

	/**
	 * The OVA path is checked first, then the VM name, so only the first problem is reported. The
	 * datastore choice is not checked here. Forward navigation mode 1 is set only when both checks
	 * pass and null marks the page valid.
	 */
	protected String validateContents(Component component, Object event) {
		if (ovaFileField == null || ovaFileField.getText().length() == 0) {
			return "No OVA file selected.";
		} else if (!this.checkVmName(vmName)) {
			return "Please enter a valid VM name.";
		} else {
			setForwardNavigationMode(1);
			return null;
		}
	}

	/**
	 * Rebuilding the widgets gives a fresh form when the page is revisited; initComponents clears
	 * the old components first, so nothing is added twice.
	 */
	@Override
	protected void recycle() {
		super.recycle();
		this.initComponents();
	}

	/**
	 * Stores the user's choices in the shared map and returns a LoadData, which does the
	 * deployment with a progress handle. The path is stored under the field's name,
	 * "ovaFileField", which LoadData does not read back; it uses the live field instead.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings,
			Wizard wizard) {
		if (ovaFileField != null && ovaFileField.getText().length() != 0) {
			VSMInstallWizard.wizData.getDataMap().put(
					ovaFileField.getName(), ovaFileField.getText());
			try {
				String vmNameParam = vmName.getText();
				N1KVLogger.info("Original VmName :" + vmNameParam);
				// Later name checks, imports and lookups all use this encoded form, e.g. "vsm 1"
				// becomes "vsm+1". If encoding throws, "virtualMachineName" keeps whatever value
				// it held before, or stays absent.
				vmNameParam = URLEncoder.encode(vmNameParam, "UTF-8");
				N1KVLogger.info("Encoded VmName :" + vmNameParam);
				VSMInstallWizard.wizData.getDataMap().put(
						"virtualMachineName", vmNameParam);
			} catch (Exception e) {
				N1KVLogger.info(VSMInstallWizard.stack2string(e));
			}
			// The stored text is either "standalone" or "HA", and LoadData.start compares against
			// these exact strings.
			VSMInstallWizard.wizData.getDataMap().put("vsmRedRole",
					haField.getSelectedItem().toString());
			// When the datastore list is empty the combo has no selection and null is stored.
			Datastore ds = (Datastore) dsField.getSelectedItem();
			VSMInstallWizard.wizData.getDataMap().put("selectedDatastore", ds);
			return new LoadData();
		} else {
			// A missing path keeps the wizard on this page after telling the user.
			JOptionPane
					.showMessageDialog(
							this,
							"No OVA file selected. Please enter a filepath.");
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
	}

	/**
	 * Going back always reloads the inventory first, so the earlier page sees the current
	 * inventory rather than the copy loaded before this deployment.
	 */
	public WizardPanelNavResult allowBack(String stepName, Map settings,
			Wizard wizard) {
		return new RefreshInventory();
	}

    /**
     * Rejects a null field, text that is empty or only whitespace, and text longer than 80
     * characters. Length is measured before URL encoding and includes surrounding spaces, so an
     * 81-character name fails while the encoded value stored later may be longer than 80.
     */
    private boolean checkVmName(JTextField jtf)
    {
        if (jtf == null) return false;
        String str = jtf.getText();
        if ((str == null)||(str.trim().length() == 0)) return false;
        if (str.length()>80) return false;
        return true;
    }

	private void initComponents() {
		removeAll(); // clear existing components when the page is reused

		this.initConstraints();
		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());
		setLayout(new BorderLayout());
		this.add(form, BorderLayout.NORTH);

		JButton browseButton = new JButton("Browse OVA");
		browseButton.setActionCommand("FileChooserOVA");
		browseButton.addActionListener(this);

		addLabel("OVA Image", form);
		ovaFileField = new JTextField(15);
		ovaFileField.setName("ovaFileField");
		// The chooser is created once with the page and survives recycles, so its filters are
		// reset before one ISOFileFilter is added. Otherwise filters would pile up on every
		// rebuild.
		ovaChooser.resetChoosableFileFilters();
		ovaChooser.addChoosableFileFilter(new ISOFileFilter());
		ovaChooser.setAcceptAllFileFilterUsed(false);
		// Middle constraints leave the row's last cell free, so the Browse button sits on the same
		// row as the path field.
		addMiddleField(ovaFileField, form);
		addLastField(browseButton, form);

		addLabel("System Redundancy", form);
		String[] haChoices = { "standalone", "HA" };
		haField = new JComboBox<String>(haChoices);
		// Index 1 is "HA", so redundancy defaults to HA.
		haField.setSelectedIndex(1);
		addLastField(haField, form);

        addLabel("Virtual Machine Name", form);
        vmName = new JTextField();
        addLastField(vmName, form);

		// The list must already be in the map. If it is absent, datastores.size() throws
		// NullPointerException and the page cannot be built.
		@SuppressWarnings("unchecked")
		ArrayList<Datastore> datastores = (ArrayList<Datastore>) VSMInstallWizard.wizData
				.getDataMap().get("allDatastores");
		Datastore[] dsChoices = new Datastore[datastores.size()];
		for (int i = 0; i < datastores.size(); i++) {
			dsChoices[i] = datastores.get(i);
		}
		addLabel("VSM Datastore", form);
		dsField = new JComboBox<Datastore>(dsChoices);
		addLastField(dsField, form);
	}

	/**
	 * Builds three constraint templates that share fill, anchor and insets through clone. "last"
	 * stretches and ends the row, "middle" takes every cell but the last one, and "label" keeps a
	 * fixed width of one column with no stretch.
	 */
	public void initConstraints() {
		lastConstraints = new GridBagConstraints();
		// set up components that will line up nicely in left & right columns
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		// must set at least one component to a nonzero weight, else they'll
		// huddle in the middle!
		lastConstraints.weightx = 1;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER; // end row
		lastConstraints.insets = new Insets(1, 1, 1, 1);

		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		labelConstraints.weightx = 0;
		labelConstraints.gridwidth = 1;
	}

	/**
	 * This helper and the two adders below cast the parent's layout to GridBagLayout. They must
	 * only be given a container that uses that layout, or the cast throws ClassCastException.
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

	/**
	 * Wraps the text in a JLabel, places it in the label column and returns it in case the caller
	 * wants to change it later.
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
	 * These widgets and constraints are set in initComponents and replaced on every recycle, so
	 * they are null only before the first build.
	 */
	JComboBox haField = null;
	JComboBox dsField = null;
    JTextField vmName = null;
	JFileChooser ovaChooser = new JFileChooser();
	JTextField ovaFileField = null;
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;

	/**
	 * Only the Browse button's command is handled. If the user cancels the dialog, the path field
	 * is left as it was; an approved file is entered as its absolute path.
	 */
	public void actionPerformed(ActionEvent event) {
		if ("FileChooserOVA".equals(event.getActionCommand())) {
			int returnVal = ovaChooser.showOpenDialog(SelectVSMImagePage.this);
			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = ovaChooser.getSelectedFile();
				ovaFileField.setText(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Created busy so the wizard blocks input until start finishes. Every path through start ends
	 * in either progress.failed(..., false) or progress.finished(PROCEED).
	 */
	class LoadData extends WizardPanelNavResult {
		LoadData() {
			setBusy(true);
		}

		/**
		 * Returns a new array of the same ten fixed properties on every call, and every import in
		 * start uses it. The copy loop gives the same result as props.toArray.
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
				keys[i] = props.get(i);
			}

			return keys;
		}

		private KeyValue createProp(String key, String value) {
			KeyValue kv = new KeyValue();
			kv.setKey(key);
			kv.setValue(value);
			return kv;
		}

		/**
		 * Maps -1 to -4 to specific messages and any other negative code to a generic one, e.g. -7
		 * gives "Unknown error code". Zero or a positive code gives null. Callers only call it
		 * with negative codes, so a failed import always produces a message.
		 */
		private String generateImportErrorString(int retCode) {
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
			} else {
				return null;
			}
		}

		/**
		 * Runs in order: read the choices from the map, check port groups, check name clashes,
		 * unpack the OVA, import one or two VMs, and look up each deployed VM. It stops at the
		 * first failure with a message.
		 */
		public void start(Map settings, ResultProgressHandle progress) {
			progress.setBusy("Loading...");
			setBusy(true);
			String vmName = (String) VSMInstallWizard.wizData.getDataMap().get(
					"virtualMachineName");

			String hostName = (String) VSMInstallWizard.wizData.getDataMap()
					.get("selectedHost");

			Datastore ds = (Datastore) VSMInstallWizard.wizData.getDataMap()
					.get("selectedDatastore");

			String ha = (String) VSMInstallWizard.wizData.getDataMap().get(
					"vsmRedRole");

			Cluster cluster = null;
			boolean isHost = true;
			boolean isHa = false;
			// ha comes from allowNext, which always stores one of the two combo strings before
			// LoadData is created.
			if (ha.equals("HA")) {
				isHa = true;
			}

			String aHostValue = (String) VSMInstallWizard.wizData.getDataMap()
					.get("aHost");
			// Only the exact string "false" switches to cluster mode; a missing or any other value
			// keeps host mode.
			if (aHostValue != null && aHostValue.equals("false")) {
				isHost = false;
			}
			if (!isHost) {
				cluster = (Cluster) VSMInstallWizard.wizData.getDataMap().get(
						"selectedCluster");
			}

			boolean vmMatch = false;
			boolean hasPgs = true;
			ArrayList<Vlan> pgList = null;

			// In host mode a null result from getPortGroups means the host has none. In cluster
			// mode one null result clears hasPgs, while the other hosts' groups are still
			// collected. A non-null empty list still counts as having port groups, and any
			// exception counts as having none.
			try {
				// Check whether the selected host, or every host in the
				// selected cluster, has port groups
				if (isHost) {
					pgList = VCHelper.getPortGroups(ds.getHost());
					if (pgList == null) {
						hasPgs = false;
					}
				} else {
					ArrayList<Host> cHosts = VCHelper.getClusterHosts(cluster);
					pgList = new ArrayList<Vlan>();
					for (Host host : cHosts) {
						ArrayList<Vlan> hostPg = VCHelper.getPortGroups(host);
						if (hostPg == null) {
							hasPgs = false;
						} else {
							pgList.addAll(hostPg);
						}
					}
				}
			} catch (Exception e) {
				N1KVLogger.info(VSMInstallWizard.stack2string(e));
				hasPgs = false;
			}

			// Verify that the VM names do not already exist
			if (isHa) {
				String primVmName = vmName + "-" + 1;
				String secVmName = vmName + "-" + 2;

				if (VCHelper.getVMByName(primVmName) != null) {
					vmMatch = true;
				} else {
					if (VCHelper.getVMByName(secVmName) != null) {
						vmMatch = true;
					}
				}
			} else {
				String saVmName = vmName;
				if (VCHelper.getVMByName(saVmName) != null) {
					vmMatch = true;
				}
			}

			if (vmMatch) {
				setBusy(false);
				progress
						.failed("Virtual machine(s) with the selected name existed in the chosen resource. Please choose an alternate name.",
								false);
				return;
			}

			// A cluster without port groups aborts the run. A single host goes on and gets a
			// temporary portgroup before import. hasPgs is stored in every case that continues.
			if (!hasPgs) {
				if (!isHost) {
					VSMInstallWizard.wizData.getDataMap().put("hasPgs",
							Boolean.FALSE);
					setBusy(false);
					progress
							.failed("All hosts in the chosen cluster do not have portgroups. Please create valid portgroups on each host prior to continuing.",
									false);
					return;
				} else {
					VSMInstallWizard.wizData.getDataMap().put("hasPgs",
							Boolean.FALSE);
				}
			} else {
				VSMInstallWizard.wizData.getDataMap().put("hasPgs",
						Boolean.TRUE);
			}

			try {
				String tempDir = System.getProperty("java.io.tmpdir");

				progress.setBusy("Unpacking OVA...");
				// Unpacks into java.io.tmpdir/n1k_install; a null list means unpacking failed. The
				// returned names are joined to that same directory below.
				ArrayList<String> files = DeflateOva.untar(ovaFileField.getText(),
						new File(tempDir + File.separatorChar + "n1k_install"));
				if (files == null) {
					setBusy(false);
					progress.failed("Error unpacking the OVA. Please ensure file integrity and try again.", false);
					return;
				}
				Pattern ovfPattern = Pattern
						.compile(".*ovf$");
				Pattern vmdkPattern = Pattern
						.compile(".*vmdk$");
				String ovfFile = null;
				String vmdkFile = null;
				Matcher matcher = null;
				// Matching is case-sensitive on the name's ending. If several files match, the
				// last one listed wins, and either path stays null when nothing matches.
				for (String f : files) {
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
				VSMInstallWizard.wizData.getDataMap().put("ovfTmpDir", ovfTmp);
				VSMInstallWizard.wizData.getDataMap().put("ovfFile", ovfFile);
				VSMInstallWizard.wizData.getDataMap()
						.put("vmdkFile", vmdkFile);

				N1KVLogger.info("vmName: " + vmName);
				N1KVLogger.info("hostName: " + hostName + " "
						+ ds.getHost().getMor().get_value());
				N1KVLogger.info("ds: " + ds.getName());
				N1KVLogger.info("HA: " + ha);
				N1KVLogger.info("isHost: " + isHost);
				if (!isHost) {
					N1KVLogger.info("Cluster: " + cluster.getName() + " MOR: "
							+ cluster.getMor().get_value());
				}

				// Only "standalone" and "HA" can reach here from the combo, so one of the two
				// branches always runs.
				if (ha.equals("standalone")) {
					progress.setBusy("Deploying VSM VM...");
					N1KVLogger.info("Deploying VSM VM...");

					N1KVLogger.info("Standalone Datacenter: "
							+ ds.getHost().getDatacenter().getName());
					N1KVLogger.info("Standalone OVF: " + ovfFile);
					N1KVLogger.info("Standalone VMDK: " + vmdkFile);
					N1KVLogger.info("Standalone VM Name: " + vmName);

					try {
						if (isHost) {
							try {
								int ret = 0;
								// With no port groups on the host, an "n1kTemp" portgroup is added
								// to the host's first vSwitch. The map entries record that it
								// exists and where, so later steps can find it. In HA mode this
								// happens only before the primary import.
								if (!hasPgs) {
									ArrayList<Vswitch> hostVswitch = VCHelper
											.getSwitches(ds.getHost());
									if (hostVswitch == null
											|| hostVswitch.isEmpty()) {
										setBusy(false);
										progress.failed("The selected host must have at least one vSwitch created.", false);
										return;
									}
									String vsName = hostVswitch.get(0).getName();
									ret = VCHelper.addPortgroup(ds.getHost(),
											vsName, "n1kTemp", 1);
									if (ret != 0) {
										setBusy(false);
										progress.failed("Failed to deploy vApp. Portgroup creation failed.", false);
										return;
									}
									VSMInstallWizard.wizData.getDataMap().put(
											"TempPortgroup", Boolean.TRUE);
									VSMInstallWizard.wizData.getDataMap().put(
											"TempPortgroupHost", ds.getHost());
									VSMInstallWizard.wizData.getDataMap().put(
											"TempPortgroupName", "n1kTemp");
								}

								// A negative code ends the run with its message. An exception in
								// this inner block is only logged; the lookup of the VM by name
								// further down then decides whether the run succeeds.
								ret = VCHelper.importVApp(ds.getHost(),
										ovfFile, vmName, ds,
										genInitialOvfProperties(), false);
								if (ret < 0) {
									String retString = this
											.generateImportErrorString(ret);
									if (retString != null) {
										setBusy(false);
										progress.failed(retString, false);
										return;
									}
								}
							} catch (Exception e) {
								N1KVLogger
										.info(VSMInstallWizard.stack2string(e));
							}
						} else {
							// Cluster deployments pass true as the last import flag, where host
							// deployments pass false.
							int ret = VCHelper.importVApp(cluster, ovfFile,
									vmName, ds, this.genInitialOvfProperties(),
									true);
							if (ret < 0) {
								String retString = this
										.generateImportErrorString(ret);
								if (retString != null) {
									setBusy(false);
									progress.failed(retString, false);
									return;
								}
							}
						}
					} catch (Exception e) {
						N1KVLogger.info(VSMInstallWizard.stack2string(e));
						setBusy(false);
						progress.failed("Import OVA failed. Please check the VC and host and try again.", false);
						return;
					}

					// The name is stored before the lookup, so it is in the map even if retrieving
					// the VM fails.
					VSMInstallWizard.wizData.getDataMap().put(
							"standaloneVmName", vmName);

					progress.setBusy("Gathering VM Data...");
					N1KVLogger.info("Gathering VM Data...");
					@SuppressWarnings("unchecked")
					ArrayList<Datacenter> dc = (ArrayList<Datacenter>) VSMInstallWizard.wizData
							.getDataMap().get("datacenters");

					VirtualMachine standaloneVm = null;
					// Searches the datacenters stored by an earlier page. A null result means the
					// VM could not be found after import.
					standaloneVm = VCHelper
							.retrieveVirtualMachineByName(vmName, dc);

					if (standaloneVm == null) {
						setBusy(false);
						progress.failed("Unable to retrieve deployed VM. Please check VC connection", false);
						return;
					}

					VSMInstallWizard.wizData.getDataMap().put("standaloneVm",
							standaloneVm);

				} else if (ha.equals("HA")) {

					// The primary VM is deployed with the same "-1" suffix that the clash check
					// used.
					String primaryVmName = vmName + "-" + 1;
					N1KVLogger.info("Primary Datacenter: "
							+ ds.getHost().getDatacenter().getName());
					N1KVLogger.info("Primary OVF: " + ovfFile);
					N1KVLogger.info("Primary VMDK: " + vmdkFile);
					N1KVLogger.info("Primary VM Name: " + primaryVmName);

					progress.setBusy("Deploying Primary VSM VM...");
					N1KVLogger.info("Deploying Primary VSM VM...");
					try {
						if (isHost) {
							int ret = 0;
								if (!hasPgs) {
									ArrayList<Vswitch> hostVswitch = VCHelper
											.getSwitches(ds.getHost());
									if (hostVswitch == null
											|| hostVswitch.isEmpty()) {
										setBusy(false);
										progress.failed("The selected host must have at least one vSwitch created.", false);
										return;
									}
									String vsName = hostVswitch.get(0).getName();
									ret = VCHelper.addPortgroup(ds.getHost(),
											vsName, "n1kTemp", 1);
									if (ret != 0) {
										setBusy(false);
										progress.failed("Failed to deploy vApp. Portgroup creation failed.", false);
										return;
									}
									VSMInstallWizard.wizData.getDataMap().put(
											"TempPortgroup", Boolean.TRUE);
									VSMInstallWizard.wizData.getDataMap().put(
											"TempPortgroupHost", ds.getHost());
									VSMInstallWizard.wizData.getDataMap().put(
											"TempPortgroupName", "n1kTemp");
								}
								ret = VCHelper.importVApp(ds.getHost(),
										ovfFile, primaryVmName, ds,
										this.genInitialOvfProperties(), false);
								if (ret < 0) {
									String retString = this
											.generateImportErrorString(ret);
									if (retString != null) {
										setBusy(false);
										progress.failed(retString, false);
										return;
									}
								}
						} else {
							int ret = VCHelper.importVApp(cluster, ovfFile,
									primaryVmName, ds,
									this.genInitialOvfProperties(), true);
							if (ret < 0) {
								String retString = this
										.generateImportErrorString(ret);
								if (retString != null) {
									setBusy(false);
									progress.failed(retString, false);
									return;
								}
							}
						}
					} catch (Exception e) {
						N1KVLogger.info(VSMInstallWizard.stack2string(e));
						setBusy(false);
						progress.failed("Import OVA failed. Please check the VC and host and try again.", false);
						return;
					}

					VSMInstallWizard.wizData.getDataMap().put("primaryVmName",
							primaryVmName);

					String secondaryVmName = vmName + "-" + 2;
					N1KVLogger.info("Secondary Datacenter: "
							+ ds.getHost().getDatacenter().getName());
					N1KVLogger.info("Secondary OVF: " + ovfFile);
					N1KVLogger.info("Secondary VMDK: " + vmdkFile);
					N1KVLogger.info("Secondary VM Name: " + secondaryVmName);

					progress.setBusy("Deploying Secondary VSM VM...");
					N1KVLogger.info("Deploying Secondary VSM VM...");
					// The secondary import reuses any temporary portgroup made for the primary. An
					// exception here does not stop the run; the lookup below fails if the
					// secondary VM was not created.
					try {
						if (isHost) {
							int ret = VCHelper.importVApp(ds.getHost(),
									ovfFile, secondaryVmName, ds,
									this.genInitialOvfProperties(), false);
							if (ret < 0) {
								String retString = this
										.generateImportErrorString(ret);
								if (retString != null) {
									setBusy(false);
									progress.failed(retString, false);
									return;
								}
							}
						} else {
							int ret = VCHelper.importVApp(cluster, ovfFile,
									secondaryVmName, ds,
									this.genInitialOvfProperties(), true);
							if (ret < 0) {
								String retString = this
										.generateImportErrorString(ret);
								if (retString != null) {
									setBusy(false);
									progress.failed(retString, false);
									return;
								}
							}
						}
					} catch (Exception e) {
						VSMInstallWizard.stack2string(e);
					}

					VSMInstallWizard.wizData.getDataMap().put(
							"secondaryVmName", secondaryVmName);
					progress.setBusy("Gathering VM Data...");
					N1KVLogger.info("Gathering VM Data...");
					@SuppressWarnings("unchecked")
					ArrayList<Datacenter> dc = (ArrayList<Datacenter>) VSMInstallWizard.wizData
							.getDataMap().get("datacenters");
					VirtualMachine primaryVm = null;
					VirtualMachine secondaryVm = null;

					// Both VMs must be found, and the primary is checked first; they are stored
					// only after both lookups succeed.
					primaryVm = VCHelper.retrieveVirtualMachineByName(
							primaryVmName, dc);
					if (primaryVm == null) {
						setBusy(false);
						progress.failed("Unable to retrieve deployed VM. Please check VC connection", false);
						return;
					}

					secondaryVm = VCHelper.retrieveVirtualMachineByName(
							secondaryVmName, dc);
					if (secondaryVm == null) {
						setBusy(false);
						progress.failed("Unable to retrieve deployed VM. Please check VC connection", false);
						return;
					}
					VSMInstallWizard.wizData.getDataMap().put("primaryVm",
							primaryVm);
					VSMInstallWizard.wizData.getDataMap().put("secondaryVm",
							secondaryVm);
				}
			} catch (Exception e) {
				// Anything thrown outside the inner handlers, such as an unpacking error, ends the
				// run with a general deploy failure.
				N1KVLogger.info(VSMInstallWizard.stack2string(e));
				setBusy(false);
				progress.failed("Failed to deploy VSM VM. Please check the OVA file, datastore and VC connection and try again.", false);
				return;
			}

			// This is reached only after success.
			setBusy(false);
			// PROCEED lets the wizard advance past this page.
			progress.finished(PROCEED);
		}
	}

	/**
	 * Re-fetches the whole inventory and stores its root under "rootFolder". It has no failure
	 * path, so it always finishes with PROCEED.
	 */
	class RefreshInventory extends WizardPanelNavResult {
		RefreshInventory() {
			setBusy(true);
		}

		public void start(Map settings, ResultProgressHandle progress) {
			progress.setBusy("Refreshing Inventory...");
			N1KVLogger.info("Starting to re-retrieve inventory");
			Folder rootFolder = VCHelper.getInventory();
			VSMInstallWizard.wizData.getDataMap()
					.put("rootFolder", rootFolder);
			setBusy(false);
			N1KVLogger.info("Finished re-retrieving inventory.");
			progress.finished(PROCEED);
		}
	}
}
