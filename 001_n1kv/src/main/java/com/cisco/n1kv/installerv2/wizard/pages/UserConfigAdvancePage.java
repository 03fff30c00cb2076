/*
 * Builds a wizard page that collects every setting for installing a pair of supervisor virtual
 * machines on two hosts, and checks those settings before the wizard may move on. initComponents
 * lays out the form. validateContents checks it field by field on each edit. recycle refills it
 * from the shared ApplicationHelper.wizData map, and allowNext writes it back to that map before
 * handing off to LoadData, which loads host data and cross-checks names. Browse buttons open
 * pop-up frames listing datastores, vSwitches, data centers or port groups, or a host tree built
 * from the stored rootFolder inventory, and a choice there writes into the form. The static
 * browseType and showDialog fields record which pop-up is active and whether a new list pop-up may
 * open.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.ConfigData;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.objects.TreeDataCenter;
import com.cisco.n1kv.installerv2.objects.TreeHostSystem;
import com.cisco.n1kv.installerv2.utils.FileChooser;
import com.cisco.n1kv.installerv2.utils.StatusDialog;
import com.cisco.n1kv.installerv2.utils.Validations;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.RuntimeFault;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * The page is its own ActionListener, but only for the OVA Browse button. It is also its own
 * TreeSelectionListener for the host tree, but valueChanged does nothing, so a host is taken only
 * when Select Host is pressed.
 */
public class UserConfigAdvancePage extends WizardPage implements
		ActionListener, TreeSelectionListener {
	private static final long serialVersionUID = 1L;
	/**
	 * The logger is static, so all instances share it; each constructor call passes it to
	 * ApplicationHelper.addFileHandler again.
	 */
	private static Logger N1KVLogger = Logger
			.getLogger(UserConfigBasicPage.class.getName());

	/**
	 * Creates new WizardPage
	 */
	public UserConfigAdvancePage() {
		// The first argument is the step identifier handed to the wizard framework; the page
		// description is left empty.
		super("com.cisco.n1kv.installer.wizard.UserConfigAdvancePage", "");
		ApplicationHelper.addFileHandler(N1KVLogger);
		// The form is built first, so the text fields already exist when the host-tree frame's
		// Select Host button writes a chosen IP into them.
		initComponents();
		// Builds the separate host chooser frame once per page; it stays hidden until an IP Browse
		// button shows it.
		initHostIPChooser();
	}

	/**
	 * Static text naming this page; it reads no instance state.
	 */
	public static String getDescription() {
		return "Custom Configuration Data";
	}

	/**
	 * Checks fields in a fixed order and returns the message for the first one that fails, or null
	 * when all pass, with the returned text serving as the page's problem message. Every failing
	 * branch also disables Save Configuration, and only the all-pass path enables it. The order is
	 * host 1, host 2, switch and credentials, VM name and OVA, network addresses, data center,
	 * port groups, then the host management VLAN. The null tests cover calls made before
	 * initComponents has created the widgets.
	 */
	protected String validateContents(Component component, Object event) { // Happens
																			// every
																			// time
																			// a
																			// component
																			// is
																			// modified
		String PriHostActName = "Enter a valid primary host IP address.";
		String SecHostActName = "Enter a valid secondary host IP address";

		String priDataStoreActName = "Enter a valid primary data store.";
		String secDataStoreActName = "Enter a valid seconday data store.";
		String priVMNicActName = "Enter a valid primary vSwitch.";
		String secVMNicActName = "Enter a valid seconday vSwitch.";

		// The limits quoted in these messages are the ones passed to validateInputLength below: 32
		// for the switch name, 28 for the user name and 78 for the VM name. The 64-character
		// password limit is tested separately, after the confirm check.
		String switchNameActName = "Please enter a valid switch name (Maximum 32 characters).";
		String adminUserNameActName = "Enter a valid admin user name (Maximum 28 characters).";
		String adminPasswordActName = "Please enter a valid password (Must contain 1 number, 1 lowercase, 1 uppercase. Min length: 8). No $ \\ ? & < or >.";
		String confirmPasswordActName = "Passwords do not match.";
		String vmNameActName = "Enter a valid Virtual Machine Name (only support: a-z,A-Z,0-9 and . - _, Max 78 characters).";
		String ovaImageActName = "Enter a valid OVA image location";
		String mgmntIPAddressActName = "Please enter a valid management IP address. (i.e. 192.168.0.10)";
		String subNetMaskActName = "Please enter a valid subnet mask. (i.e. 255.255.255.0)";
		String gatewayIPActName = "Please enter a valid gateway IP address. (i.e. 192.168.0.1)";
		String domainIdActName = "Please enter a valid Domain ID <1-4095>.";
		String svsDataCTRActName = "Enter a valid System Data Center.";

		String priControlPGActName = "Enter a valid control port group.";
		// These three port-group VLAN messages are returned only when validateVlanId rejects the
		// field text. The Browse hint points at the pop-up that fills both the name and the VLAN
		// from the common port-group list.
		String priControlVlanActName = "Enter a valid Control port group VLAN ID <1-3967,4048-4093> or 0. (click 'Browse' to choose from list)";
		String priMgmtPGActName = "Enter a valid management port group.";
		String priMgmtVLanActName = "Enter a valid Management port group VLAN ID <1-3967,4048-4093> or 0. (click 'Browse' to choose from list)";
		String priPacketPGActName = "Enter a valid packet port group.";
		String priPacketVLanActName = "Enter a valid Packet port group VLAN ID <1-3967,4048-4093> or 0. (click 'Browse' to choose from list)";
		String managementVLanActName = "Enter the Management VLAN ID of the host <1-3967,4048-4093>.";

		// Host, datastore and vSwitch fields only need to be non-empty here; whether the names
		// exist on the host is checked later in LoadData against lists fetched for each host.
		if (primaryHostIP == null || primaryHostIP.getText().length() == 0) { // Host
																				// 1
																				// IP
			generateConfigButton.setEnabled(false);
			return PriHostActName;
		}
		if (primaryDataStore == null || primaryDataStore.getText().length() == 0) { // Host
																					// 1
																					// Data
																					// Store
			generateConfigButton.setEnabled(false);
			return priDataStoreActName;
		}
		if (primaryVMNIC == null || primaryVMNIC.getText().length() == 0) { // Host
																			// 1
																			// VSwitch
			generateConfigButton.setEnabled(false);
			return priVMNicActName;
		}
		if (secHostIP == null || secHostIP.getText().length() == 0) { // Host 2
																		// IP
			generateConfigButton.setEnabled(false);
			return SecHostActName;
		}
		if (secDataStore == null || secDataStore.getText().length() == 0) { // Host
																			// 2
																			// Data
																			// Store
			generateConfigButton.setEnabled(false);
			return secDataStoreActName;
		}
		if (secVMNIC == null || secVMNIC.getText().length() == 0) { // Host 2
																	// VSwitch
			generateConfigButton.setEnabled(false);
			return secVMNicActName;
		}

		// The switch name must pass both the character check and the 32-character limit, and a
		// missing field fails as well.
		if (switchName == null || !Validations.validateSwitchName(switchName.getText())
				|| !Validations.validateInputLength(switchName.getText(), 32)) { // Switch
																	// Name
			generateConfigButton.setEnabled(false);
			return switchNameActName;
		}
		// initComponents fills this field with admin and makes it read-only, so a different value
		// can come only from recycle or from an imported configuration.
		if (adminUserName == null
				|| !Validations.validateInputLength(adminUserName.getText(), 28)) { // Admin
			generateConfigButton.setEnabled(false);
			return adminUserNameActName; // user
			// name
		}
		// validatePassword is given the whole JPasswordField, not its text.
		if (adminPassword == null || !Validations.validatePassword(adminPassword)) { // Admin
			generateConfigButton.setEnabled(false);
			return adminPasswordActName; // password
		}

		// Confirm password of Admin user
		if (adminPassword != null && adminConfirmPassword != null) {
			if (adminPassword.getPassword().length != adminConfirmPassword
					.getPassword().length) {
				generateConfigButton.setEnabled(false);
				return confirmPasswordActName;

			} else {
				// Copies both passwords character by character into strings of the same length;
				// tmp serves only for its length. For example, Abcdefg1 against Abcdefg2 passes
				// the length test with 8 and 8, then fails the equals test and returns the
				// mismatch message.
				char[] tmp = new char[adminPassword.getPassword().length];
				String pass1 = new String();
				String pass2 = new String();
				for (int i = 0; i < tmp.length; i++) {
					pass1 += adminPassword.getPassword()[i];
					pass2 += adminConfirmPassword.getPassword()[i];
				}
				if (!pass1.equals(pass2)) {
					generateConfigButton.setEnabled(false);
					return confirmPasswordActName;
				}
				// The 64-character limit is checked only after the two entries match, so a long
				// pair that also differs reports the mismatch message instead.
				if (pass1.length() > 64) {
					generateConfigButton.setEnabled(false);
					return "Password length is too long (Maximum 64 characters).";
				}
			}
		}
		// isInvalid returns true for a bad name, so its result is used without negation, unlike
		// the validate methods around it.
		if (vMName == null || Validations.isInvalid(vMName.getText())
				|| !Validations.validateInputLength(vMName.getText(), 78)) { // Virtual
																	// Machine
																	// Name
			generateConfigButton.setEnabled(false);
			return vmNameActName;
		}
		// The OVA location only needs text here; LoadData later runs isOVAFileValid on it.
		if (oVAImageLoc == null || oVAImageLoc.getText().length() == 0) { // OVAImageLoction
			generateConfigButton.setEnabled(false);
			return ovaImageActName;
		}
		// validateIp takes the text field itself, and the same check covers the management
		// address, the subnet mask and the gateway.
		if (mgmtIPAddress == null || !Validations.validateIp(mgmtIPAddress)) { // Management
																				// IP
																				// address
			generateConfigButton.setEnabled(false);
			return mgmntIPAddressActName;
		}
		if (subnetMask == null || !Validations.validateIp(subnetMask)) { // Subnet
																			// Mask
			generateConfigButton.setEnabled(false);
			return subNetMaskActName;
		}
		if (gatewayIP == null || !Validations.validateIp(gatewayIP)) { // Gateway
																		// IP
			generateConfigButton.setEnabled(false);
			return gatewayIPActName;
		}
		// The domain ID check is delegated to validateDomainId, which also receives the field
		// itself rather than its text.
		if (domainID == null || !Validations.validateDomainId(domainID)) { // Domain
			generateConfigButton.setEnabled(false);
			return domainIdActName; // ID
		}
		// The data center only needs text here; LoadData later matches it against the data center
		// names loaded from the server.
		if (sysDataCtr == null || sysDataCtr.getText().length() == 0) { // System
																		// Data
																		// Center
			generateConfigButton.setEnabled(false);
			return svsDataCTRActName;
		}

		// Port-group names only need text here. LoadData checks whether an existing pair is in the
		// common list, or whether a new one can be created.
		if (priControlPGName == null || priControlPGName.getText().length() == 0) { // Control
																					// Port
																					// Group
																					// Name
			generateConfigButton.setEnabled(false);
			return priControlPGActName;
		}
		if (priControlVlan == null || !Validations.validateVlanId(priControlVlan.getText())) { // Control
			generateConfigButton.setEnabled(false); // Port
			return priControlVlanActName; // Group
		} // VLAN
		if (priMgmtPGName == null || priMgmtPGName.getText().length() == 0) { // Management
																				// Port
			generateConfigButton.setEnabled(false);
			return priMgmtPGActName; // Group Name
		}
		if (priMgmtVlan == null || !Validations.validateVlanId(priMgmtVlan.getText())) { // Management
			generateConfigButton.setEnabled(false);
			return priMgmtVLanActName; // Port Group VLAN
		}
		// Packet port-group fields are checked only in Layer 2 mode, matching initComponents,
		// which disables them while Layer 3 is selected.
		if (modeL2.isSelected()) { // only check L2 Mode
			if (priPacketPGName == null || priPacketPGName.getText().length() == 0) { // Packet
																						// Port
																						// Group
																						// Name
				generateConfigButton.setEnabled(false);
				return priPacketPGActName;
			}
			if (priPacketVlan == null || !Validations.validateVlanId(priPacketVlan.getText())) { // Packet
				generateConfigButton.setEnabled(false); // Port
				return priPacketVLanActName; // Group
			} // VLAN
		}
		// The host management VLAN uses validateMgnmtVlanId, separate from the port-group VLAN
		// check, and its message offers no 0 option.
		if (managementVLAN == null || !Validations.validateMgnmtVlanId(managementVLAN.getText())) { // Management
			generateConfigButton.setEnabled(false);
			return managementVLanActName; // VLAN
		}
		// Reached only when every check above has passed, so this is the only place that enables
		// the button.
		generateConfigButton.setEnabled(true);
		setForwardNavigationMode(1);
		return null;
	}

	/**
	 * Rebuilding through initComponents throws away every widget and any edits not yet saved, so
	 * each field is refilled from the map key that allowNext writes under that field's component
	 * name.
	 */
	@Override
	protected void recycle() {
		// Rebuilds the form and restores the saved values
		super.recycle();

		// Any failure is caught here and shown as a page problem, and the fields after the failing
		// one stay at their initComponents defaults. A missing Boolean key is one such failure,
		// because unboxing null throws.
		try {
			initComponents();
			primaryHostIP.setText((String) ApplicationHelper.wizData
					.getDataMap().get("primaryHostIP"));
			secHostIP.setText((String) ApplicationHelper.wizData.getDataMap()
					.get("secHostIP"));
			vMName.setText((String) ApplicationHelper.wizData.getDataMap().get(
					"vMName"));

			mgmtIPAddress.setText((String) ApplicationHelper.wizData
					.getDataMap().get("mgmtIPAddress"));
			subnetMask.setText((String) ApplicationHelper.wizData.getDataMap()
					.get("subnetMask"));
			gatewayIP.setText((String) ApplicationHelper.wizData.getDataMap()
					.get("gatewayIP"));
			oVAImageLoc.setText((String) ApplicationHelper.wizData.getDataMap()
					.get("oVAImageLoc"));
			primaryVMNIC.setText((String) ApplicationHelper.wizData
					.getDataMap().get("primaryVMNIC"));
			primaryDataStore.setText((String) ApplicationHelper.wizData
					.getDataMap().get("primaryDataStore"));
			secVMNIC.setText((String) ApplicationHelper.wizData.getDataMap()
					.get("secVMNIC"));
			secDataStore.setText((String) ApplicationHelper.wizData
					.getDataMap().get("secDataStore"));
			domainID.setText((String) ApplicationHelper.wizData.getDataMap()
					.get("domainID"));
			managementVLAN.setText((String) ApplicationHelper.wizData
					.getDataMap().get("managementVLAN"));

			priControlVlan.setText((String) ApplicationHelper.wizData
					.getDataMap().get("priControlVlan"));
			priMgmtPGName.setText((String) ApplicationHelper.wizData
					.getDataMap().get("priMgmtPGName"));
			priMgmtVlan.setText((String) ApplicationHelper.wizData.getDataMap()
					.get("priMgmtVlan"));
			priPacketPGName.setText((String) ApplicationHelper.wizData
					.getDataMap().get("priPacketPGName"));
			priPacketVlan.setText((String) ApplicationHelper.wizData
					.getDataMap().get("priPacketVlan"));

			// Each Boolean cast is unboxed directly, so these keys must be present in the map; a
			// missing one throws and lands in the catch block.
			if ((Boolean) ApplicationHelper.wizData.getDataMap().get(
					"migrateNetworks"))
				migrateHostYes.setSelected(true);
			else
				migrateHostNo.setSelected(true);

			// The mode is stored as the text L2 or L3, and only L2 needs action, because
			// initComponents already leaves Layer 3 selected with the packet widgets disabled.
			String L2L3 = (String) ApplicationHelper.wizData.getDataMap().get(
					"modeL2L3");

			// setSelected fires no action event, so the modeL2 listener does not run; these calls
			// re-enable part of what that listener would enable.
			if (L2L3 != null && L2L3.equalsIgnoreCase("L2")) {
				modeL2.setSelected(true);
				createNew3.setEnabled(true);
				useExist3.setEnabled(true);
				priPacketPGName.setEditable(true);
				priPacketPGName.setEditable(true);
			}

			if ((Boolean) ApplicationHelper.wizData.getDataMap().get(
					"telnetEnable"))
				telnetEnable.setSelected(true);

			// Selecting a radio this way also fires no action event, so PortGroupListener does not
			// run, and the VLAN field's editable state stays as initComponents set it.
			if ((Boolean) ApplicationHelper.wizData.getDataMap().get(
					"priControlCreateNew"))
				priControlCreateNew.setSelected(true);
			if ((Boolean) ApplicationHelper.wizData.getDataMap().get(
					"priMgmtCreateNew"))
				priMgmtCreateNew.setSelected(true);
			if ((Boolean) ApplicationHelper.wizData.getDataMap().get(
					"createNew3"))
				createNew3.setSelected(true);

			switchName.setText((String) ApplicationHelper.wizData.getDataMap()
					.get("switchName"));
			adminUserName.setText((String) ApplicationHelper.wizData
					.getDataMap().get("adminUserName"));

			// Both password fields are filled from the single adminPassword key, so after a reload
			// they match and pass the confirm check in validateContents.
			adminPassword.setText((String) ApplicationHelper.wizData
					.getDataMap().get("adminPassword"));
			adminConfirmPassword.setText((String) ApplicationHelper.wizData
					.getDataMap().get("adminPassword"));
			// The key is svsDataCtr because that is the component name initComponents gives
			// sysDataCtr, and allowNext stores each field under its component name.
			sysDataCtr.setText((String) ApplicationHelper.wizData.getDataMap()
					.get("svsDataCtr"));
			priControlPGName.setText((String) ApplicationHelper.wizData
					.getDataMap().get("priControlPGName"));
		} catch (Exception e) {
			// The same message is shown whatever failed; the exception text goes only to the log.
			setProblem("Error during rendering page. Please go back and refresh data.");
			N1KVLogger.info(e.toString());
		}
	}

	/**
	 * Copies every form value into the shared data map under each component's name and logs them.
	 * It then returns a LoadData result, so the host lookups and cross-checks run under the
	 * wizard's progress handling instead of here. Storing first matters, because LoadData reads
	 * most values back from the map rather than from the widgets.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings,
			Wizard wizard) {
		ApplicationHelper.setData(primaryHostIP.getName(),
				primaryHostIP.getText());
		ApplicationHelper.setData(secHostIP.getName(), secHostIP.getText());
		ApplicationHelper.setData(vMName.getName(), vMName.getText());
		String L2L3Mode = null;

		// The mode goes under modeL2L3 as L2 or L3, the key that recycle and LoadData read. The
		// modeL3 entry on the next line stores the button's label, not whether it is selected.
		ApplicationHelper.setData("modeL2L3", modeL2.isSelected() ? "L2" : "L3");
		ApplicationHelper.setData(modeL3.getName(), modeL3.getText());

		ApplicationHelper.setData(mgmtIPAddress.getName(),
				mgmtIPAddress.getText());
		ApplicationHelper.setData(subnetMask.getName(), subnetMask.getText());
		ApplicationHelper.setData(gatewayIP.getName(), gatewayIP.getText());
		ApplicationHelper.setData(oVAImageLoc.getName(), oVAImageLoc.getText());
		ApplicationHelper.setData(primaryVMNIC.getName(),
				primaryVMNIC.getText());
		ApplicationHelper.setData(primaryDataStore.getName(),
				primaryDataStore.getText());
		ApplicationHelper.setData(secVMNIC.getName(), secVMNIC.getText());
		ApplicationHelper.setData(secDataStore.getName(), secDataStore.getText());
		ApplicationHelper.setData(domainID.getName(), domainID.getText());

		// These two values are fixed and do not depend on anything entered on the form.
		ApplicationHelper.setData("aHost", "true");
		ApplicationHelper.setData("vsmRedRole", "HA");

		ApplicationHelper.setData(switchName.getName(), switchName.getText());
		ApplicationHelper.setData(adminUserName.getName(),
				adminUserName.getText());
		ApplicationHelper.setData(adminPassword.getName(),
				adminPassword.getText());
		ApplicationHelper.setData(sysDataCtr.getName(), sysDataCtr.getText());

		// Check box and radio states are stored as Boolean objects, which is the type the casts in
		// recycle require.
		ApplicationHelper.setData(telnetEnable.getName(),
				telnetEnable.isSelected());
		ApplicationHelper.setData(priControlCreateNew.getName(),
				priControlCreateNew.isSelected());
		ApplicationHelper.setData(priControlPGName.getName(),
				priControlPGName.getText());
		ApplicationHelper.setData(priControlVlan.getName(),
				priControlVlan.getText());
		ApplicationHelper.setData(priMgmtCreateNew.getName(),
				priMgmtCreateNew.isSelected());
		ApplicationHelper
				.setData(priMgmtPGName.getName(), priMgmtPGName.getText());
		ApplicationHelper.setData(priMgmtVlan.getName(), priMgmtVlan.getText());
		ApplicationHelper.setData(priPacketPGName.getName(),
				priPacketPGName.getText());
		ApplicationHelper.setData(priPacketVlan.getName(),
				priPacketVlan.getText());
		ApplicationHelper
				.setData(createNew3.getName(), createNew3.isSelected());

		// migrateNetworks is put straight into the map rather than through setData, still as a
		// Boolean. Yes and No share a ButtonGroup, so testing Yes alone decides the value.
		if (migrateHostYes.isSelected()) {
			ApplicationHelper.wizData.getDataMap().put("migrateNetworks", true);
		} else {
			ApplicationHelper.wizData.getDataMap().put("migrateNetworks", false);
		}
		ApplicationHelper.setData(managementVLAN.getName(),
				managementVLAN.getText());

		// Logging the same.
		N1KVLogger.info(primaryHostIP.getName() + ": " + primaryHostIP.getText());
		N1KVLogger.info(secHostIP.getName() + ": " + secHostIP.getText());
		N1KVLogger.info(vMName.getName() + ": " + vMName.getText());
		// Repeats the ternary used for the stored modeL2L3 value, so the log shows the same L2 or
		// L3 text.
		L2L3Mode = modeL2.isSelected() ? "L2" : "L3";
		N1KVLogger.info("modeL2L3: " + L2L3Mode);
		N1KVLogger.info(modeL3.getName() + ": " + modeL3.getText());
		N1KVLogger.info(mgmtIPAddress.getName() + ": " + mgmtIPAddress.getText());
		N1KVLogger.info(subnetMask.getName() + ": " + subnetMask.getText());
		N1KVLogger.info(gatewayIP.getName() + ": " + gatewayIP.getText());
		N1KVLogger.info(oVAImageLoc.getName() + ": " + oVAImageLoc.getText());
		N1KVLogger.info(primaryVMNIC.getName() + ": " + primaryVMNIC.getText());
		N1KVLogger.info(primaryDataStore.getName() + ": "
				+ primaryDataStore.getText());
		N1KVLogger.info(secVMNIC.getName() + ": " + secVMNIC.getText());
		N1KVLogger.info(secDataStore.getName() + ": " + secDataStore.getText());
		N1KVLogger.info(domainID.getName() + ": " + domainID.getText());
		N1KVLogger.info(managementVLAN.getName() + ": "
				+ managementVLAN.getText());
		N1KVLogger.info("aHost: " + "true");
		N1KVLogger.info("vsmRedRole: " + "HA");
		N1KVLogger.info(switchName.getName() + ": " + switchName.getText());
		N1KVLogger.info(adminUserName.getName() + ": " + adminUserName.getText());
		N1KVLogger.info(adminPassword.getName() + ": " + adminPassword.getPassword());
		N1KVLogger.info(sysDataCtr.getName() + ": " + sysDataCtr.getText());
		N1KVLogger.info(telnetEnable.getName() + ": " + telnetEnable.isSelected());
		N1KVLogger.info(priControlCreateNew.getName() + ": "
				+ priControlCreateNew.isSelected());
		N1KVLogger.info(priControlPGName.getName() + ": "
				+ priControlPGName.getText());
		N1KVLogger.info(priControlVlan.getName() + ": "
				+ priControlVlan.getText());
		N1KVLogger.info(priMgmtCreateNew.getName() + ": "
				+ priMgmtCreateNew.isSelected());
		N1KVLogger.info(priMgmtPGName.getName() + ": "
				+ priMgmtPGName.getText());
		N1KVLogger.info(priMgmtVlan.getName() + ": " + priMgmtVlan.getText());
		N1KVLogger.info(priPacketPGName.getName() + ": "
				+ priPacketPGName.getText());
		N1KVLogger.info(priPacketVlan.getName() + ": "
				+ priPacketVlan.getText());
		N1KVLogger.info(createNew3.getName() + ": " + createNew3.isSelected());
		N1KVLogger.info(migrateHostYes.getName() + ": "
				+ migrateHostYes.isSelected());
		N1KVLogger.info(migrateHostNo.getName() + ": "
				+ migrateHostNo.isSelected());
		N1KVLogger.info(managementVLAN.getName() + ": "
				+ managementVLAN.getText());

		if (primaryHostIP.getText().equals(secHostIP.getText())) {

		}
		// Constructing LoadData marks the page busy at once; each outcome handled inside start
		// clears it again.
		return new LoadData();
	}

	/**
	 * A navigation result whose start method runs the slow checks and reports through the progress
	 * handle. It finishes with REMAIN_ON_PAGE to keep the wizard on this page, or with PROCEED to
	 * advance. It reads most values from ApplicationHelper.wizData, which allowNext has just
	 * filled, and a few straight from the page's widgets.
	 */
	class LoadData extends WizardPanelNavResult {
		LoadData() {
			// Busy is set in the constructor, before start runs, so the page is locked for the
			// whole time the checks are pending.
			UserConfigAdvancePage.this.setBusy(true);
		}

		/**
		 * Loads data for both hosts, then checks the stored names against the lists that are then
		 * available, then runs Validations.validateConfigInputs as the last gate.
		 */
		public void start(Map settings, ResultProgressHandle progress) {
			boolean exception = false;

			// Both hosts are loaded before the -1 and -2 datastore and vSwitch lists are read
			// below, the same order createDialogBox follows before it reads them.
			try {
				progress.setBusy("Validating primary host input data...");
				new VsmInstallationController()
						.loadPrimaryHostInfoForUi((String) ApplicationHelper.wizData
								.getDataMap().get("primaryHostIP"));
				progress.setBusy("Validating secondary host input data...");
				new VsmInstallationController()
						.loadSecondaryHostInfoForUi((String) ApplicationHelper.wizData
								.getDataMap().get("secHostIP"));

			} catch (InstallerException e) {
				// On a load failure the page is unlocked, the error is shown and the wizard stays
				// here. The exception flag then skips every later check in this method.
				exception = true;
				UserConfigAdvancePage.this.setBusy(false);
				JOptionPane.showMessageDialog(frame, new JComponent[] { new JLabel(
						"Error  " + e.getMessage()) }, "Error", JOptionPane.ERROR_MESSAGE);
				progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
			}
			List<Vlan> vlanList = null;
			if (!exception) {
				// The lists come back as Object from getData and are cast without checking; the
				// keys end in -1 for the primary host and -2 for the secondary.
				List<String> priDSPopup = (List<String>) ApplicationHelper
						.getData("datastoreNames-1");
				List<String> priVswitchPopup = (List<String>) ApplicationHelper
						.getData("vswitchNames-1");
				List<String> secDSPopup = (List<String>) ApplicationHelper
						.getData("datastoreNames-2");
				List<String> secVswitchPopup = (List<String>) ApplicationHelper
						.getData("vswitchNames-2");
				// Data center names are reloaded before allDatacenterNames is read, as
				// createDialogBox also does.
				new VsmInstallationController().loadDatacenterNames();
				List<String> dataCtrPopup = (List<String>) ApplicationHelper
						.getData("allDatacenterNames");
				// The port groups are requested using the widgets' current text for both hosts and
				// both vSwitches. If the call throws, the stack trace is printed and vlanList
				// stays null for the matches further down.
				try {
					vlanList = new VsmInstallationController()
							.loadCommonPortgroups(
									UserConfigAdvancePage.this.primaryHostIP
											.getText(),
									UserConfigAdvancePage.this.primaryVMNIC
											.getText(),
									UserConfigAdvancePage.this.secHostIP
											.getText(),
									UserConfigAdvancePage.this.secVMNIC
											.getText());
					System.out.println("vlanList 2: " + vlanList.size());

				} catch (InstallerException e) {
					e.printStackTrace();
				}

				// invalidFields builds one HTML line per failed cross-check, each ending in a br
				// tag. msg is appended to port groups that could not be created.
				String invalidFields = "";
				String msg = "(Can't create. Already exist)";

				// Compares the raw text of the two password fields once more, outside the
				// character loop used in validateContents.
				if (!UserConfigAdvancePage.this.adminPassword.getText().equals(
						UserConfigAdvancePage.this.adminConfirmPassword
								.getText())) {
					invalidFields += "Admin Password is different with Confirm Admin Password<br>";
				}
				// A failed match adds a line naming the field and its stored value; for example, a
				// primaryDataStore of ds3 adds the text Host 1 data store: ds3 followed by a br
				// tag.
				if (!Validations.isMatchPopupList(
						priDSPopup,
						(String) ApplicationHelper.wizData
								.getDataMap()
								.get("primaryDataStore"))) {
					invalidFields += "Host 1 data store: "
							+ (String) ApplicationHelper.wizData
									.getDataMap()
									.get("primaryDataStore") + "<br>";
				}
				if (!Validations.isMatchPopupList(
						priVswitchPopup,
						(String) ApplicationHelper.wizData
								.getDataMap().get("primaryVMNIC"))) {
					invalidFields += "Host 1 vSwitch: "
							+ (String) ApplicationHelper.wizData
									.getDataMap().get("primaryVMNIC") + "<br> ";
				}
				if (!Validations
						.isMatchPopupList(
								secDSPopup,
								(String) ApplicationHelper.wizData
										.getDataMap()
										.get("secDataStore"))) {
					invalidFields += "Host 2 data store: "
							+ (String) ApplicationHelper.wizData
									.getDataMap()
									.get("secDataStore") + "<br> ";
				}
				if (!Validations.isMatchPopupList(
						secVswitchPopup,
						(String) ApplicationHelper.wizData
								.getDataMap().get("secVMNIC"))) {
					invalidFields += "Host 2 vSwitch: "
							+ (String) ApplicationHelper.wizData
									.getDataMap().get("secVMNIC") + "<br> ";
				}
				// The OVA path is read from the widget for the check, but the line it adds shows
				// the value stored in the map under oVAImageLoc.
				if (UserConfigAdvancePage.this.oVAImageLoc != null
						&& !Validations
								.isOVAFileValid(UserConfigAdvancePage.this.oVAImageLoc
										.getText())) {
					invalidFields += "OVA File Location: "
							+ (String) ApplicationHelper.wizData
									.getDataMap().get("oVAImageLoc")
							+ "<br> ";
				}
				// The data center name is read from the widget here rather than from the map;
				// allowNext stored the same text under svsDataCtr just before.
				if (!Validations.isMatchPopupList(dataCtrPopup,
						UserConfigAdvancePage.this.sysDataCtr.getText())) {
					invalidFields += "Data Center Name: "
							+ UserConfigAdvancePage.this.sysDataCtr.getText()
							+ "<br> ";
				}

				// With Choose Existing, the name and VLAN pair must be in the list
				// loadCommonPortgroups returned for the two hosts and vSwitches. With Create New,
				// the controller is asked whether the pair is valid to create, and a refusal is
				// reported together with msg.
				if (!UserConfigAdvancePage.this.priControlCreateNew.isSelected()) {
					if (!Validations.isMatchPortGroupList(vlanList,
							(String) ApplicationHelper.wizData
									.getDataMap().get("priControlPGName"),
							(String) ApplicationHelper.wizData
									.getDataMap().get("priControlVlan"))) {
						invalidFields += "Control port group and VLAN ID<br> ";
					}
				} else {
					try {
						// The isSelected test repeats the condition of the enclosing else branch.
						// An InstallerException from isPortgroupValid is only printed and adds no
						// line.
						if (UserConfigAdvancePage.this.priControlCreateNew
								.isSelected()
								&& !new VsmInstallationController()
										.isPortgroupValid(
												(String) ApplicationHelper.wizData
														.getDataMap()
														.get("priControlPGName"),
												(String) ApplicationHelper.wizData
														.getDataMap()
														.get("priControlVlan"))) {
							invalidFields += "Control port group " + msg + "<br> ";
						}
					} catch (InstallerException e) {
						e.printStackTrace();
					}
				}
				// The management port group follows the same two paths as the control port group
				// above, keyed on priMgmtCreateNew.
				if (!UserConfigAdvancePage.this.priMgmtCreateNew.isSelected()) {
					if (!Validations.isMatchPortGroupList(vlanList,
							(String) ApplicationHelper.wizData
									.getDataMap().get("priMgmtPGName"),
							(String) ApplicationHelper.wizData
									.getDataMap().get("priMgmtVlan"))) {
						invalidFields += "Management port group and VLAN ID<br> ";
					}
				} else {
					try {
						if (UserConfigAdvancePage.this.priMgmtCreateNew
								.isSelected()
								&& !new VsmInstallationController()
										.isPortgroupValid(
												(String) ApplicationHelper.wizData
														.getDataMap()
														.get("priMgmtPGName"),
												(String) ApplicationHelper.wizData
														.getDataMap()
														.get("priMgmtVlan"))) {
							invalidFields += "Management port group " + msg + "<br> ";
						}
					} catch (InstallerException e) {
						e.printStackTrace();
					}
				}

				// The packet port group is cross-checked only when the stored mode is L2; trim
				// tolerates spaces around the stored text.
				String L2 = (String) ApplicationHelper.wizData.getDataMap().get(
						"modeL2L3");
				if (L2 != null && L2.trim().equalsIgnoreCase("L2")) {
					if (!UserConfigAdvancePage.this.createNew3.isSelected()) {
						if (!Validations.isMatchPortGroupList(vlanList,
								(String) ApplicationHelper.wizData
										.getDataMap().get("priPacketPGName"),
								(String) ApplicationHelper.wizData
										.getDataMap().get("priPacketVlan"))) {
							invalidFields += "Packet port group and VLAN ID<br> ";
						}
					} else {
						try {
							if (L2 != null
									&& L2.trim().equalsIgnoreCase("L2")
									&& UserConfigAdvancePage.this.createNew3
											.isSelected()
									&& !new VsmInstallationController()
											.isPortgroupValid(
													(String) ApplicationHelper.wizData
															.getDataMap()
															.get("priPacketPGName"),
													(String) ApplicationHelper.wizData
															.getDataMap()
															.get("priPacketVlan"))) {
								invalidFields += "Packet port group "
										+ msg + "<br> ";
							}
						} catch (InstallerException e) {
							e.printStackTrace();
						}
					}
				}

				invalidFields = "";
				if (!invalidFields.equals("")) {
					UserConfigAdvancePage.this.setBusy(false);
					JOptionPane
							.showMessageDialog(
									frame,
									new JComponent[] { new JLabel(
											"<html><br>The following input data is incorrect, please try again:<br><br>"
													+ invalidFields + "</html>") },
									"Error", JOptionPane.ERROR_MESSAGE);
					progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
				}

				if (invalidFields.equals("")) {
					progress.setBusy("Validating config data...");
					// validateConfigInputs takes no arguments. Any non-empty string it returns is
					// shown inside html tags and keeps the wizard on this page; an empty string
					// unlocks the page and lets the wizard proceed.
					String invalidConfigInputs = Validations.validateConfigInputs();
					if (!invalidConfigInputs.equals("")) {
						UserConfigAdvancePage.this.setBusy(false);
						JOptionPane.showMessageDialog(frame,
								new JComponent[] { new JLabel("<html>"
										+ invalidConfigInputs + "</html>") },
								"Error", JOptionPane.ERROR_MESSAGE);
						progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
					} else {
						UserConfigAdvancePage.this.setBusy(false);
						progress.finished(WizardPanelNavResult.PROCEED);
					}
				}
			}
		}
	}

	/**
	 * Removes everything from the page and lays out the form again on a GridBagLayout, one row per
	 * setting: a label cell, then either one field spanning the row or a field followed by its
	 * Browse button. Each field gets a component name that doubles as its data-map key. It runs
	 * from the constructor and again from recycle, so each widget field is replaced by a new
	 * object on every rebuild.
	 */
	private void initComponents() {
		removeAll();
		// The constraint templates must exist before the first addLabel or add*Field call below.
		initConstraints();
		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());
		setLayout(new BorderLayout());
		add(form, BorderLayout.NORTH);

		// Adding Labels
		empty = new JLabel("");

		// Imports a saved configuration through loadConfigFile, which hands FileChooser the live
		// widgets rather than copies of their values.
		loadConfigButton = new JButton();
		loadConfigButton.setText("Import Configuration");
		loadConfigButton
				.setToolTipText("Allows the import of a predefined configuration");
		loadConfigButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						loadConfigFile(evt);
					}
				});

		// The save button is created before any form row because validateContents enables and
		// disables it on every check.
		generateConfigButton = new JButton();
		generateConfigButton.setText("Save Configuration");
		generateConfigButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				generateBasicConfig(evt);
			}
		});

		// The three port-group Browse buttons are fields rather than locals, because the mode
		// listeners and PortGroupListener enable and disable them. Each passes the primary host
		// IP, but browsePopup also requires both hosts' IPs and vSwitches before listing port
		// groups.
		browseControlPortGroup = new JButton("Browse");
		browseControlPortGroup.setActionCommand("browseControlPortGroup");
		browseControlPortGroup
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						browsePopup(evt, primaryHostIP.getText());
					}
				});

		browseMgmtPortGroup = new JButton("Browse");
		browseMgmtPortGroup.setActionCommand("browseMgmtPortGroup");
		browseMgmtPortGroup
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						browsePopup(evt, primaryHostIP.getText());
					}
				});

		browsePacketPortGroup = new JButton("Browse");
		browsePacketPortGroup.setActionCommand("browsePacketPortGroup");
		browsePacketPortGroup
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						browsePopup(evt, primaryHostIP.getText());
					}
				});

		// Both IP Browse buttons show the single host-tree frame. Their action command is kept in
		// browseType, so fillIPInput knows which IP field to fill.
		JButton browsePriIP = new JButton("Browse");
		browsePriIP.setActionCommand("browsePriIP");
		browsePriIP.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				browseIpPopup(evt);
			}
		});

		JButton browseSecIP = new JButton("Browse");
		browseSecIP.setActionCommand("browseSecIP");
		browseSecIP.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				browseIpPopup(evt);
			}
		});

		// Datastore and vSwitch buttons pass the IP of the host whose list they show, so
		// browsePopup can refuse to open while that IP is empty.
		JButton browsePriDS = new JButton("Browse");
		browsePriDS.setActionCommand("browsePriDS");
		browsePriDS.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				browsePopup(evt, primaryHostIP.getText());
			}
		});

		JButton browseSecDS = new JButton("Browse");
		browseSecDS.setActionCommand("browseSecDS");
		browseSecDS.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				browsePopup(evt, secHostIP.getText());
			}
		});

		JButton browsePriVMNIC = new JButton("Browse");
		browsePriVMNIC.setActionCommand("browsePriVMNIC");
		browsePriVMNIC.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				browsePopup(evt, primaryHostIP.getText());
			}
		});

		JButton browseSecVMNIC = new JButton("Browse");
		browseSecVMNIC.setActionCommand("browseSecVMNIC");
		browseSecVMNIC.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				browsePopup(evt, secHostIP.getText());
			}
		});

		// browsePopup skips the empty-IP test for browseDataCtr, and createDialogBox loads data
		// center names without using the host, so the IP passed here does not affect the list.
		JButton browseDataCtr = new JButton("Browse");
		browseDataCtr.setActionCommand("browseDataCtr");
		browseDataCtr.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				browsePopup(evt, secHostIP.getText());
			}
		});

		// Each row starts with addLabel. addLastField ends the row, so a row with no middle field
		// gets one field spanning the rest of the width.
		addLabel(loadConfigButton, form);
		addLastField(empty, form);
		addLabel("Host 1 (Primary VSM's Host)", form).setToolTipText(
				"Host IP address for frist supervisor.  Format: xx.xx.xx.xx");
		// A spacer label ends each host header row, so the next label starts a new row.
		empty = new JLabel("                             ");
		addLastField(empty, form);
		addLabel("      IP Address / Name", form);
		// The name set with setName is the key under which allowNext stores this field's text and
		// from which recycle reads it back.
		primaryHostIP = new JTextField(15);
		primaryHostIP.setName("primaryHostIP");
		addMiddleField(primaryHostIP, form);
		addLastField(browsePriIP, form);
		addLabel("      Data Store", form);
		primaryDataStore = new JTextField(15);
		primaryDataStore.setName("primaryDataStore");
		addMiddleField(primaryDataStore, form);
		addLastField(browsePriDS, form);
		addLabel("      vSwitch", form);
		primaryVMNIC = new JTextField(15);
		primaryVMNIC.setName("primaryVMNIC");
		addMiddleField(primaryVMNIC, form);
		addLastField(browsePriVMNIC, form);
		addLabel("Host 2 (Secondary VSM's Host)", form).setToolTipText(
				"Host IP address for backup supervisor.  Format: xx.xx.xx.xx");
		empty = new JLabel("                             ");
		addLastField(empty, form);
		addLabel("      IP Address / Name", form);
		secHostIP = new JTextField(15);
		secHostIP.setName("secHostIP");
		addMiddleField(secHostIP, form);
		addLastField(browseSecIP, form);
		addLabel("      Data Store", form);
		secDataStore = new JTextField(15);
		secDataStore.setName("secDataStore");
		addMiddleField(secDataStore, form);
		addLastField(browseSecDS, form);
		addLabel("      vSwitch", form);
		secVMNIC = new JTextField(15);
		secVMNIC.setName("secVMNIC");
		addMiddleField(secVMNIC, form);
		addLastField(browseSecVMNIC, form);
		addLabel(" Switch Name", form);
		switchName = new JTextField(15);
		switchName.setName("switchName");
		addLastField(switchName, form);
		addLabel(" Admin User Name", form);
		adminUserName = new JTextField(15);
		// The user name is preset and read-only; validateContents still checks its length, because
		// recycle or an import can overwrite it.
		adminUserName.setText("admin");
		adminUserName.setEditable(false);
		adminUserName.setName("adminUserName");
		addLastField(adminUserName, form);
		addLabel(" Admin Password", form);
		adminPassword = new JPasswordField(15);
		adminPassword.setName("adminPassword");
		// Both password fields echo an asterisk for each typed character.
		adminPassword.setEchoChar('*');
		addLastField(adminPassword, form);
		addLabel(" Confirm Admin Password", form);
		adminConfirmPassword = new JPasswordField(15);
		adminConfirmPassword.setName("adminConfirmPassword");
		adminConfirmPassword.setEchoChar('*');
		addLastField(adminConfirmPassword, form);
		addLabel(" Virtual Machine Name", form).setToolTipText(
				"Virtual Machine Name (no special charachters allowed)");
		vMName = new JTextField(15);
		vMName.setName("vMName");
		vMName.setName("vMName");
		addLastField(vMName, form);

		// The OVA button uses the page itself as listener, and actionPerformed recognises it by
		// the FileChooserOVA command.
		JButton browseOVA = new JButton("Browse");
		browseOVA.setActionCommand("FileChooserOVA");
		browseOVA.addActionListener(this);
		addLabel("OVA Image Location", form);
		oVAImageLoc = new JTextField(15);
		oVAImageLoc.setName("oVAImageLoc");
		addMiddleField(oVAImageLoc, form);
		addLastField(browseOVA, form);

		// L2 / L3 Radio Buttons
		addLabel("Layer 2 / Layer 3 Connectivity", form);
		// The two mode buttons share a ButtonGroup, so only one can be selected. Layer 3 is
		// selected at build time, which is why the packet widgets are disabled further down.
		modeL2 = new JRadioButton("Layer 2");
		modeL2.setToolTipText("Communication mode between the hosts and the supervisior modules.  (Layer 2 will be deprecated in future releases, Layer 3 is recommended)");
		modeL3 = new JRadioButton("Layer 3");
		modeL3.setToolTipText("Communication mode between the hosts and the supervisior modules.  (Layer 3 is recommended)");
		ButtonGroup group = new ButtonGroup();
		group.add(modeL2);
		group.add(modeL3);
		modeL2.setName("modeL2");
		addMiddleField(modeL2, form);
		// Choosing Layer 2 enables the packet choice, its name field and its Browse button. The
		// packet VLAN stays read-only until Create New is picked, which PortGroupListener handles.
		modeL2.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				priPacketPGL.setEnabled(true);
				createNew3.setEnabled(true);
				useExist3.setEnabled(true);
				pgNameL3.setEnabled(true);
				priPacketPGName.setEditable(true);
				browsePacketPortGroup.setEnabled(true);
			}
		});

		modeL3.setName("modeL3");
		modeL3.setSelected(true);
		addLastField(modeL3, form);
		// Choosing Layer 3 disables every packet widget and forces Choose Existing, so switching
		// back to Layer 2 starts from Choose Existing with a read-only VLAN field.
		modeL3.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {

				priPacketPGL.setEnabled(false);
				createNew3.setEnabled(false);
				useExist3.setEnabled(false);
				pgNameL3.setEnabled(false);
				priPacketPGName.setEditable(false);

				browsePacketPortGroup.setEnabled(false);

				priPacketVlan.setEditable(false);
				vlanL3.setEnabled(false);

				createNew3.setSelected(false);
				useExist3.setSelected(true);
			}
		});

		addLabel("VSM IP Address", form).setToolTipText(
				"Management IP address for the Cisco Nexus 1000v");
		// Management address, mask and gateway each take a row of their own and are checked with
		// validateIp in validateContents.
		mgmtIPAddress = new JTextField(15);
		mgmtIPAddress.setName("mgmtIPAddress");
		addLastField(mgmtIPAddress, form);
		addLabel("Subnet Mask", form);
		subnetMask = new JTextField(15);
		subnetMask.setName("subnetMask");
		addLastField(subnetMask, form);
		addLabel("Gateway IP Address", form);
		gatewayIP = new JTextField(15);
		gatewayIP.setName("gatewayIP");
		addLastField(gatewayIP, form);
		addLabel("Domain ID", form);
		domainID = new JTextField(15);
		domainID.setName("domainID");
		addLastField(domainID, form);
		
		JButton browseVCUsers = new JButton("Browse");
		browseVCUsers.setActionCommand("browseVCUsers");
		browseVCUsers.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				browseDVSDeletionUsers(evt);
			}
		});
		
		addLabel("Data Center Name", form).setToolTipText(
				"This is the data center to which the guest VMs are a part.");
		// The component name svsDataCtr differs from the field's own name, and it is the component
		// name that serves as the map key.
		sysDataCtr = new JTextField(15);
		sysDataCtr.setName("svsDataCtr");
		addMiddleField(sysDataCtr, form);
		addLastField(browseDataCtr, form);
		addLabel("Enable Telnet", form);
		telnetEnable = new JCheckBox();
		telnetEnable.setName("telnetEnable");
		addLastField(telnetEnable, form);

		addLabel("Control Port Group", form);

		// The Control Port Group row holds a FlowLayout panel with the two radios side by side in
		// a one-by-two grid.
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEADING));
		priControlCreateNew = new JRadioButton("Create New");
		priControlCreateNew.setName("priControlCreateNew");
		priControlUseExist = new JRadioButton("Choose Existing");

		// btnGroup is a field because PortGroupListener reads its selection.
		btnGroup = new ButtonGroup();
		btnGroup.add(priControlCreateNew);
		btnGroup.add(priControlUseExist);

		// One PortGroupListener serves all three port-group rows and tells them apart by action
		// command: createNew and useExist, createNew2 and useExist2, createNew3 and useExist3.
		PortGroupListener pgListener = new PortGroupListener();
		priControlCreateNew.addActionListener(pgListener);
		priControlUseExist.addActionListener(pgListener);
		// Choose Existing is the default, which matches the VLAN field being made read-only just
		// below.
		priControlUseExist.setSelected(true);

		priControlCreateNew.setActionCommand("createNew");
		priControlUseExist.setActionCommand("useExist");

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		buttonPanel.add(priControlCreateNew);
		buttonPanel.add(priControlUseExist);
		panel.add(buttonPanel);
		addLastField(panel, form);

		// Creating an empty label to make the screen look a like
		addLabel("", form);
		// A two-by-three grid: name label, name field and Browse on the first row, then the VLAN
		// label and field on the second. Five cells are filled, so the last cell stays empty.
		JPanel PPPanel = new JPanel();
		PPPanel.setLayout(new GridLayout(2, 3));
		JLabel pgNameL = new JLabel("Port Group Name:");
		priControlPGName = new JTextField();
		priControlPGName.setName("priControlPGName");
		vlanL = new JLabel("VLAN ID:");
		priControlVlan = new JTextField();
		priControlVlan.setName("priControlVlan");

		PPPanel.add(pgNameL);
		PPPanel.add(priControlPGName);
		PPPanel.add(browseControlPortGroup);
		PPPanel.add(vlanL);
		PPPanel.add(priControlVlan);
		addLastField(PPPanel, form);

		// Starts in the Choose Existing state, with the VLAN filled only by the Browse pop-up
		// until Create New is chosen.
		vlanL.setEnabled(false);
		priControlVlan.setEditable(false);
		addLabel("Management Port Group", form);
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.LEADING));
		priMgmtCreateNew = new JRadioButton("Create New");
		priMgmtCreateNew.setName("priMgmtCreateNew");
		priMgmtUseExist = new JRadioButton("Choose Existing");

		// The management row repeats the control row's structure with its own group, which
		// PortGroupListener reads as btnGroup2.
		btnGroup2 = new ButtonGroup();
		btnGroup2.add(priMgmtCreateNew);
		btnGroup2.add(priMgmtUseExist);

		priMgmtCreateNew.addActionListener(pgListener);
		priMgmtUseExist.addActionListener(pgListener);
		priMgmtUseExist.setSelected(true);

		priMgmtCreateNew.setActionCommand("createNew2");
		priMgmtUseExist.setActionCommand("useExist2");

		JPanel buttonPanel2 = new JPanel();
		buttonPanel2.setLayout(new GridLayout(1, 2));
		buttonPanel2.add(priMgmtCreateNew);
		buttonPanel2.add(priMgmtUseExist);
		panel2.add(buttonPanel2);
		addLastField(panel2, form);

		// Creating an empty label to make the screen look a like
		addLabel("", form);
		JPanel PPPanel2 = new JPanel();
		PPPanel2.setLayout(new GridLayout(2, 3));
		JLabel pgNameL2 = new JLabel("Port Group Name:");
		priMgmtPGName = new JTextField();
		priMgmtPGName.setName("priMgmtPGName");
		vlanL2 = new JLabel("VLAN ID:");
		priMgmtVlan = new JTextField();
		priMgmtVlan.setName("priMgmtVlan");

		PPPanel2.add(pgNameL2);
		PPPanel2.add(priMgmtPGName);
		PPPanel2.add(browseMgmtPortGroup);
		PPPanel2.add(vlanL2);
		PPPanel2.add(priMgmtVlan);
		addLastField(PPPanel2, form);

		vlanL2.setEnabled(false);
		priMgmtVlan.setEditable(false);

		// The packet label is kept in a field so the mode listeners can grey it out.
		priPacketPGL = new JLabel("Packet Port Group");
		addLabel(priPacketPGL, form);
		JPanel panel3 = new JPanel();
		panel3.setLayout(new FlowLayout(FlowLayout.LEADING));
		createNew3 = new JRadioButton("Create New");
		createNew3.setName("createNew3");
		useExist3 = new JRadioButton("Choose Existing");

		btnGroup3 = new ButtonGroup();
		btnGroup3.add(createNew3);
		btnGroup3.add(useExist3);

		createNew3.addActionListener(pgListener);
		useExist3.addActionListener(pgListener);
		useExist3.setSelected(true);
		createNew3.setActionCommand("createNew3");
		useExist3.setActionCommand("useExist3");

		JPanel buttonPanel3 = new JPanel();
		buttonPanel3.setLayout(new GridLayout(1, 2));
		buttonPanel3.add(createNew3);
		buttonPanel3.add(useExist3);
		panel3.add(buttonPanel3);
		addLastField(panel3, form);

		// Creating an empty label to make the screen look a like
		addLabel("", form);
		PPPanel3 = new JPanel();
		PPPanel3.setLayout(new GridLayout(2, 3));
		pgNameL3 = new JLabel("Port Group Name:");
		priPacketPGName = new JTextField();
		priPacketPGName.setName("priPacketPGName");
		vlanL3 = new JLabel("VLAN ID:");
		priPacketVlan = new JTextField();
		priPacketVlan.setName("priPacketVlan");

		PPPanel3.add(pgNameL3);
		PPPanel3.add(priPacketPGName);
		PPPanel3.add(browsePacketPortGroup);
		PPPanel3.add(vlanL3);
		PPPanel3.add(priPacketVlan);

		addLastField(PPPanel3, form);

		// All packet widgets start disabled because Layer 3 is the default mode; the modeL2
		// listener and recycle re-enable them.
		priPacketPGL.setEnabled(false);
		createNew3.setEnabled(false);
		useExist3.setEnabled(false);
		pgNameL3.setEnabled(false);
		priPacketPGName.setEditable(false);
		vlanL3.setEnabled(false);
		priPacketVlan.setEditable(false);
		browsePacketPortGroup.setEnabled(false);

		addLabel("Management VLAN", form);
		managementVLAN = new JTextField(15);
		managementVLAN.setName("managementVLAN");
		addLastField(managementVLAN, form);
		addLabel("Migrate Host(s) to DVS", form);
		migrateHostYes = new JRadioButton("Yes");
		migrateHostNo = new JRadioButton("No");
		ButtonGroup group2 = new ButtonGroup();
		group2.add(migrateHostYes);
		group2.add(migrateHostNo);

		migrateHostYes.setName("migrateHostYes");
		addMiddleField(migrateHostYes, form);
		migrateHostNo.setName("migrateHostNo");
		// Migration defaults to No, which allowNext stores as migrateNetworks false.
		migrateHostNo.setSelected(true);
		addLastField(migrateHostNo, form);

		// Save Configuration closes the form; validateContents decides whether it is enabled.
		addLabel(generateConfigButton, form);
		// Wrapping the form in a scroll pane moves it out of the page, because a Swing component
		// has only one parent; the scroll pane is then added to the page's centre.
		JScrollPane scrPane = new JScrollPane(form);
		scrPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		add(scrPane);
	}

	/**
	 * Builds three GridBagConstraints templates that differ only in width and weight. A last field
	 * takes the rest of the row and the spare width, a middle field stops one cell before the end,
	 * and a label takes one cell with no spare width. Both clones start from the last-field
	 * settings, so fill, anchor and insets are shared.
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
		labelConstraints.weightx = 0;
		labelConstraints.gridwidth = 1;
	}

	/**
	 * Casts the parent's layout, so the parent must use a GridBagLayout. setConstraints stores a
	 * copy of the template, which lets one template object serve every component.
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
	 * Returns the new label so callers can attach a tooltip to it.
	 */
	public JLabel addLabel(String text, Container parent) {
		JLabel c = new JLabel(text);
		addLabel(c, parent);
		return c;
	}

	public void addMiddleField(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, middleConstraints);
		parent.add(c);
	}

	// Variables declaration
	JTextField primaryLabel = null;
	/**
	 * Widgets created by initComponents. All start null, which is what the null tests in
	 * validateContents guard against, and recycle replaces them with new objects.
	 */
	JTextField primaryHostIP = null;
	JTextField secHostIP = null;
	JTextField vMName = null;
	JRadioButton modeL2 = null;
	JRadioButton modeL3 = null;
	JTextField mgmtIPAddress = null;
	JTextField subnetMask = null;
	JTextField gatewayIP = null;
	JTextField oVAImageLoc = null;
	JTextField primaryVMNIC = null;
	JTextField primaryDataStore = null;
	JTextField secVMNIC = null;
	JTextField secDataStore = null;
	JTextField domainID = null;

	JTextField sysRedundancy = null;
	JTextField vsmDataStore = null;
	JTextField sysVlans = null;
	JTextField controlPortGroup = null;
	JTextField mgmtlPortGroup = null;
	JTextField packet = null;
	JTextField interfaceL3Connect = null;
	JTextField switchName = null;
	JTextField adminUserName = null;
	JPasswordField adminPassword = null;
	JPasswordField adminConfirmPassword = null;
	JTextField sysDataCtr = null;
	JCheckBox telnetEnable = null;
	JTextField dvsMigrate = null;
	JTextField vmL3IP = null;
	JTextField vmL3Subnet = null;

	JRadioButton migrateHostYes = null;
	JRadioButton migrateHostNo = null;
	JTextField managementVLAN = null;
	ButtonGroup btnGroup = null;
	JRadioButton priControlCreateNew = null;
	JRadioButton priControlUseExist = null;
	JTextField priControlPGName = null;
	JLabel vlanL = null;
	JTextField priControlVlan = null;
	ButtonGroup btnGroup2 = null;

	JRadioButton priMgmtCreateNew = null;
	JRadioButton priMgmtUseExist = null;
	JTextField priMgmtPGName = null;
	JLabel vlanL2 = null;
	JTextField priMgmtVlan = null;
	ButtonGroup btnGroup3 = null;

	JRadioButton createNew3 = null;
	JRadioButton useExist3 = null;
	JTextField priPacketPGName = null;
	JLabel vlanL3 = null;
	JTextField priPacketVlan = null;
	ButtonGroup btnGroup4 = null;

	JButton loadConfigButton = null;
	JButton generateConfigButton = null;
	JLabel empty = null;

	JLabel configLabel = null;
	JRadioButton chooseConfig = null;
	JRadioButton chooseNoConfig = null;
	ButtonGroup configFile = null;
	JPanel PPPanel3 = null;
	JLabel priPacketPGL = null;
	JLabel pgNameL3 = null;
	JButton browsePacketPortGroup = null;
	JPanel PPPanel6 = null;

	JButton browseControlPortGroup = null;
	JButton browseMgmtPortGroup = null;

	/**
	 * Records which IP field the host tree should fill and shows the host-tree frame built in the
	 * constructor. A click while the frame is already visible only updates browseType.
	 */
	private void browseIpPopup(ActionEvent evt) {
		browseType = evt.getActionCommand();

		if (!frame.isVisible()) {
			frame.setSize(350, 500);
			frame.setVisible(true);
		}
	}

	/**
	 * Opens a user-list pop-up only when no other list pop-up is open, and closes the gate until
	 * it is dismissed.
	 */
	private void browseDVSDeletionUsers(ActionEvent evt) {
		browseType = evt.getActionCommand();
		if (showDialog) {
			initNetworkAdminPopup();
			showDialog = false;
			frame2.setSize(350, 500);
			frame2.setVisible(true);
		}
	}

	/**
	 * Static, so all instances of the page share it. It is false while a list pop-up is open, and
	 * the Select button or closing the pop-up window sets it back to true.
	 */
	private static boolean showDialog = true;

	/**
	 * Stores the action command, then refuses the datastore and vSwitch lists while their host IP
	 * is empty, and the port-group lists unless both hosts' IP and vSwitch are filled. Otherwise
	 * it builds and shows one pop-up if none is open. For example, browseSecDS with an empty Host
	 * 2 IP shows the secondary-IP error and opens nothing.
	 */
	private void browsePopup(ActionEvent evt, String hostIP) {
		browseType = evt.getActionCommand();

		if (browseType != null && !browseType.equalsIgnoreCase("browseDataCtr")) {
			// Port-group commands pass the primary IP, and when it is empty they return here with
			// no message, because neither message branch matches their commands.
			if (hostIP == null || (hostIP != null && hostIP.equals(""))) {
				if (browseType != null
						&& ((browseType.equalsIgnoreCase("browsePriDS") || browseType
								.equalsIgnoreCase("browsePriVMNIC")))) {
					JOptionPane.showMessageDialog(frame, new JComponent[] { new JLabel(
							"Please enter a valid Primary IP and try again.") },
							"Error", JOptionPane.ERROR_MESSAGE);
				}

				if (browseType != null
						&& ((browseType.equalsIgnoreCase("browseSecDS") || (browseType
								.equalsIgnoreCase("browseSecVMNIC"))))) {
					JOptionPane.showMessageDialog(frame, new JComponent[] { new JLabel(
							"Please enter a valid Secondary IP and try again.") },
							"Error", JOptionPane.ERROR_MESSAGE);
				}

				return;
			}
		}

		if (browseType != null
				&& ((browseType.equalsIgnoreCase("browseControlPortGroup")
						|| browseType.equalsIgnoreCase("browseMgmtPortGroup") || (browseType
						.equalsIgnoreCase("browsePacketPortGroup"))))) {
			if (primaryHostIP.getText().equals("")
					|| primaryVMNIC.getText().equals("")
					|| secHostIP.getText().equals("")
					|| secVMNIC.getText().equals("")) {
				JOptionPane
						.showMessageDialog(
								frame,
								new JComponent[] { new JLabel(
										"Host 1 IP Address, vSwitch Name and Host 2 IP Address, vSwitch Name are required") },
								"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// A status dialog is created before the list is loaded. If createDialogBox fails, frame2
		// is an empty new frame and the method returns with showDialog still true, so the user can
		// try again.
		if (showDialog) {
			new StatusDialog().initDialog();
			initPopup(hostIP);
			if (frame2.getContentPane().getComponentCount() == 0) {
				return;
			}
			showDialog = false;
			frame2.setSize(350, 500);
			frame2.setVisible(true);
			// Each opening registers a close listener on the new frame2, so closing the window
			// restores showDialog and does not block later pop-ups.
			frame2.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent winEvt) {
					UserConfigAdvancePage.showDialog = true;
				}
			});

		}
	}

	/**
	 * Copies every field into a ConfigData and hands it to a FileChooser in advance mode; the
	 * FileChooser object is then hidden.
	 */
	private void generateBasicConfig(ActionEvent evt) {

		ConfigData config = new ConfigData();

		config.setPrimaryHostIP(primaryHostIP.getText());
		config.setSecHostIP(secHostIP.getText());
		config.setvMName(vMName.getText());
		config.setModeL2L3(modeL2.isSelected() ? "L2" : "L3");
		config.setMgmtIPAddress(mgmtIPAddress.getText());
		config.setSubnetMask(subnetMask.getText());
		config.setGatewayIP(gatewayIP.getText());
		config.setoVAImageLoc(oVAImageLoc.getText());
		config.setPrimaryVMNIC(primaryVMNIC.getText());
		config.setPrimaryDataStore(primaryDataStore.getText());
		config.setSecVMNIC(secVMNIC.getText());
		config.setSecDataStore(secDataStore.getText());
		config.setDomainID(domainID.getText());
		config.setManagementVLAN(managementVLAN.getText());
		config.setSwitchName(switchName.getText());
		config.setAdminUserName(adminUserName.getText());
		config.setAdminPassword(adminPassword.getText());
		config.setSysDataCtr(sysDataCtr.getText());
		config.setTelnetEnable(telnetEnable.getText());

		// Radio choices are stored as the text New or Exist rather than as booleans, and migration
		// as Yes or No.
		config.setPriControlCreateNew(priControlCreateNew.isSelected() ? "New"
				: "Exist");
		config.setPriControlPGName(priControlPGName.getText());
		config.setPriControlVlan(priControlVlan.getText());

		config.setPriMgmtCreateNew(priMgmtCreateNew.isSelected() ? "New"
				: "Exist");
		config.setPriMgmtPGName(priMgmtPGName.getText());
		config.setPriMgmtVlan(priMgmtVlan.getText());

		config.setPriPacketPGName(priPacketPGName.getText());
		config.setPriPacketVlan(priPacketVlan.getText());

		config.setTelnetEnable(telnetEnable.isSelected() ? "1" : "0");
		config.setPriPacketCreateNew(createNew3.isSelected() ? "New" : "Exist");

		config.setConfirmPassword(adminConfirmPassword.getText());
		config.setMigrateHostDVS(migrateHostYes.isSelected() ? "Yes" : "No");

		FileChooser fileFrame = new FileChooser(config, "advance");
		fileFrame.setVisible(false);

	}

	/**
	 * Gives FileChooser the current widgets themselves, grouped by type, together with the
	 * host-chooser frame as parent. After recycle rebuilds the form, the next click builds these
	 * arrays from the new widgets.
	 */
	private void loadConfigFile(ActionEvent evt) {
		final JTextField[] textFields = new JTextField[] { primaryHostIP,
				secHostIP, vMName, mgmtIPAddress, subnetMask, gatewayIP,
				oVAImageLoc, primaryVMNIC, primaryDataStore, secVMNIC,
				secDataStore, domainID, switchName, adminUserName,
				adminPassword, sysDataCtr, priControlPGName, priControlVlan,
				priMgmtPGName, priPacketPGName, priPacketVlan,
				adminConfirmPassword, priMgmtVlan, managementVLAN };

		final JRadioButton[] radioFields = new JRadioButton[] { modeL2,
				modeL3, priControlCreateNew, priControlUseExist,
				priMgmtCreateNew, priMgmtUseExist, createNew3, useExist3,
				migrateHostYes, migrateHostNo };

		final JButton[] jButton = new JButton[] { browsePacketPortGroup };

		final JLabel[] jLabel = new JLabel[] { vlanL, vlanL2, priPacketPGL,
				pgNameL3, vlanL3 };

		final JCheckBox[] checkboxFields = new JCheckBox[] { telnetEnable };
		FileChooser fileFrame = new FileChooser(textFields, radioFields,
				checkboxFields, jButton, jLabel, "advance", frame);
		fileFrame.setVisible(false);
	}

	/**
	 * Only the OVA button is routed here; other commands are ignored.
	 */
	public void actionPerformed(ActionEvent evt) {
		if ("FileChooserOVA".equals(evt.getActionCommand())) {

			// The FileChooser receives the OVA field itself and is then hidden.
			FileChooser fileFrame = new FileChooser(oVAImageLoc);
			fileFrame.setVisible(false);
		}
	}

	/**
	 * Holds whichever list pop-up was built last; initPopup and initNetworkAdminPopup each replace
	 * it with a new frame.
	 */
	private JFrame frame2 = null;
	/**
	 * Passes a null host IP, so createDialogBox skips its host-loading step and uses the
	 * browseVCUsers branch.
	 */
	private void initNetworkAdminPopup() {
		frame2 = new JFrame("Nexus 1000V Installation");

		frame2.add(createDialogBox(null));
		frame2.setSize(100, 250);
		frame2.pack();
		frame2.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent winEvt) {
				UserConfigAdvancePage.showDialog = true;
			}
		});
	}
	
	/**
	 * On failure frame2 is left as an empty new frame, which browsePopup detects from its
	 * component count.
	 */
	private void initPopup(String hostIP) {
		frame2 = new JFrame("Nexus 1000V Installation");

		JScrollPane pane = createDialogBox(hostIP);
		if (pane == null) {
			return;
		}
		frame2.add(pane);
		frame2.setSize(100, 250);
		frame2.pack();
	}

	/**
	 * Holds a port-group list exposed through its getter and setter; the pop-ups and LoadData
	 * build their own lists instead.
	 */
	private List<Vlan> CommonPortGroup = new ArrayList<Vlan>();

	public List<Vlan> getCommonPortGroup() {
		return CommonPortGroup;
	}

	public void setCommonPortGroup(List<Vlan> commonPortGroup) {
		CommonPortGroup = commonPortGroup;
	}

	/**
	 * Refreshes the selected host's data for the datastore and vSwitch commands, picks the list
	 * for browseType and turns each entry into a radio button in one group. Port-group entries
	 * carry name and VLAN joined by a comma as their action command. It returns null only when the
	 * host load fails.
	 */
	private JScrollPane createDialogBox(String hostIP) {

		try {
			if (hostIP != null && !hostIP.equals("") && browseType != null
					&& !browseType.equalsIgnoreCase("browseDataCtr")) {
				if (browseType != null
						&& (browseType.equalsIgnoreCase("browsePriDS") || browseType
								.equalsIgnoreCase("browsePriVMNIC"))) {
					new VsmInstallationController()
							.loadPrimaryHostInfoForUi(hostIP);
				}
				if (browseType != null
						&& (browseType.equalsIgnoreCase("browseSecDS") || browseType
								.equalsIgnoreCase("browseSecVMNIC"))) {
					new VsmInstallationController()
							.loadSecondaryHostInfoForUi(hostIP);
				}

			}
		} catch (InstallerException e) {

			JOptionPane.showMessageDialog(frame, new JComponent[] { new JLabel(
					"Error  " + e.getMessage()) }, "Error",
					JOptionPane.ERROR_MESSAGE);
			return null;
		}

		final ButtonGroup group = new ButtonGroup();
		JButton selectButton = null;
		List<String> retList = new ArrayList<String>();
		List<Vlan> vlanList = null;
		// retList starts as an empty list, so a command that matches no branch gives a pop-up with
		// no choices; each branch replaces it with a stored or fetched list.
		if (browseType != null && browseType.equalsIgnoreCase("browsePriDS")) {
			retList = (List<String>) ApplicationHelper.getData("datastoreNames-1");
		} else if (browseType != null
				&& browseType.equalsIgnoreCase("browseSecDS")) {
			retList = (List<String>) ApplicationHelper.getData("datastoreNames-2");
		} else if (browseType != null
				&& browseType.equalsIgnoreCase("browsePriVMNIC")) {
			retList = (List<String>) ApplicationHelper.getData("vswitchNames-1");
		} else if (browseType != null
				&& browseType.equalsIgnoreCase("browseSecVMNIC")) {
			retList = (List<String>) ApplicationHelper.getData("vswitchNames-2");
		} else if (browseType != null
				&& browseType.equalsIgnoreCase("browseDataCtr")) {
			new VsmInstallationController().loadDatacenterNames();
			retList = (List<String>) ApplicationHelper.getData("allDatacenterNames");
		} else if (browseType != null
				&& ((browseType.equalsIgnoreCase("browseControlPortGroup")
						|| browseType.equalsIgnoreCase("browseMgmtPortGroup") || (browseType
						.equalsIgnoreCase("browsePacketPortGroup"))))) {

			// When the lookup fails, the list becomes empty, so the pop-up still opens with no
			// choices rather than failing on size below.
			try {
				vlanList = new VsmInstallationController()
						.loadCommonPortgroups(primaryHostIP.getText(),
								primaryVMNIC.getText(), secHostIP.getText(),
								secVMNIC.getText());
				System.out.println("vlanList: " + vlanList.size());
			} catch (InstallerException e) {
				e.printStackTrace();
				// show an empty list instead of failing below
				vlanList = new ArrayList<Vlan>();
			}

		} else if (browseType != null && browseType.equalsIgnoreCase("browseVCUsers")) {
			try {
				retList = new VsmInstallationController().getOtherVcUserNames();
			} catch (InstallerException e) {
				e.printStackTrace();
			}
		}
		JRadioButton[] radioButtons = null;
		if (browseType != null
				&& ((browseType.equalsIgnoreCase("browseControlPortGroup")
						|| browseType.equalsIgnoreCase("browseMgmtPortGroup") || (browseType
						.equalsIgnoreCase("browsePacketPortGroup"))))) {
			radioButtons = new JRadioButton[vlanList.size()];

			for (int j = 0; j < vlanList.size(); j++) {
				// The label reads, for example, Mgmt (VLAN ID: 100) while the action command is
				// Mgmt,100; the Select handler splits that command at the first comma.
				radioButtons[j] = new JRadioButton("<html>"
						+ vlanList.get(j).getName() + " (VLAN ID: "
						+ vlanList.get(j).getId() + ")</html>");
				radioButtons[j].setActionCommand(vlanList.get(j).getName()
						+ "," + vlanList.get(j).getId());
				group.add(radioButtons[j]);
			}
		} else {

			radioButtons = new JRadioButton[retList.size()];

			for (int i = 0; i < retList.size(); i++) {
				radioButtons[i] = new JRadioButton("<html>" + retList.get(i)
						+ "</html>");
				radioButtons[i].setActionCommand(retList.get(i));
				group.add(radioButtons[i]);
			}
		}

		selectButton = new JButton("Select");

		// With nothing selected, the pop-up just closes. Otherwise the selected command goes to
		// the field for browseType; a port-group command such as Ctrl,10 is split into the name
		// Ctrl and the VLAN 10. browseType is static and read when Select is clicked, not when the
		// pop-up was built.
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				if (group.getSelection() == null) {
					showDialog = true;
					frame2.setVisible(false);
					return;
				}
				String selectedVal = group.getSelection().getActionCommand();
				if (browseType != null
						&& browseType.equalsIgnoreCase("browsePriDS")) {
					primaryDataStore.setText(selectedVal);
				} else if (browseType != null
						&& browseType.equalsIgnoreCase("browseSecDS")) {
					secDataStore.setText(selectedVal);
				} else if (browseType != null
						&& browseType.equalsIgnoreCase("browsePriVMNIC")) {
					primaryVMNIC.setText(selectedVal);
				} else if (browseType != null
						&& browseType.equalsIgnoreCase("browseSecVMNIC")) {
					secVMNIC.setText(selectedVal);
				} else if (browseType != null
						&& browseType.equalsIgnoreCase("browseDataCtr")) {
					sysDataCtr.setText(selectedVal);
				} else if (browseType != null
						&& browseType.equalsIgnoreCase("browseControlPortGroup")) {
					priControlPGName.setText(selectedVal.substring(0, selectedVal.indexOf(",")));
					priControlVlan.setText(selectedVal.substring(selectedVal.indexOf(",") + 1,
									selectedVal.length()));
				} else if (browseType != null
						&& browseType.equalsIgnoreCase("browseMgmtPortGroup")) {
					priMgmtPGName.setText(selectedVal.substring(0, selectedVal.indexOf(",")));
					priMgmtVlan.setText(selectedVal.substring(selectedVal.indexOf(",") + 1,
									selectedVal.length()));
				} else if (browseType != null
						&& browseType.equalsIgnoreCase("browsePacketPortGroup")) {
					priPacketPGName.setText(selectedVal.substring(0, selectedVal.indexOf(",")));
					priPacketVlan.setText(selectedVal.substring(selectedVal.indexOf(",") + 1,
									selectedVal.length()));
				}
				// Reopening the gate before hiding lets the next Browse click build a new pop-up.
				showDialog = true;
				frame2.setVisible(false);
			}
		});

		return createPane("Please make a selection:", radioButtons, selectButton);
	}

	/**
	 * Stacks the prompt and the radios vertically, puts the button at the bottom, and wraps it all
	 * in a scroll pane whose vertical bar is always shown.
	 */
	private JScrollPane createPane(String description, JRadioButton[] radioButtons, JButton showButton) {
		int numChoices = radioButtons.length;
		JPanel box = new JPanel();
		JLabel label = new JLabel(description);
		box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
		box.add(label);
		for (int i = 0; i < numChoices; i++) {
			box.add(radioButtons[i]);
		}

		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.add(box, BorderLayout.NORTH);
		pane.add(showButton, BorderLayout.SOUTH);

		JScrollPane scrPane = new JScrollPane(pane);
		scrPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		return scrPane;
	}

	/**
	 * Builds the hidden host-tree frame: loads four icons, builds the tree from the stored
	 * rootFolder inventory, expands it fully and adds a Select Host button below it.
	 */
	private void initHostIPChooser() {
		frame = new JFrame("Nexus 1000V Installation");
		try {

			// Each resource is read fully and closed.
			byte[] icon1 = ApplicationHelper.readResource("/resources/datacenter.png");
			byte[] icon2 = ApplicationHelper.readResource("/resources/folder.png");
			byte[] icon3 = ApplicationHelper.readResource("/resources/host.png");
			byte[] icon4 = ApplicationHelper.readResource("/resources/cluster.png");

			// Icons are built from raw image bytes; a read failure is logged and leaves the icons
			// null.
			datacenterIcon = new ImageIcon(icon1);
			folderIcon = new ImageIcon(icon2);
			hostIcon = new ImageIcon(icon3);
			clusterIcon = new ImageIcon(icon4);
		}catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		// Missing icons are only logged; the renderer then sets a null icon for that kind of node.
		if(datacenterIcon==null || folderIcon==null || hostIcon==null || clusterIcon==null) {
			N1KVLogger.info("One of the icons didn't load.");
		}
		selectedHost = null;

		setLayout(new GridLayout(1, 0));

		DefaultMutableTreeNode top = new DefaultMutableTreeNode(
				"vCenter Inventory");
		createNodes(top);

		// The system look and feel applies to Swing components created afterwards, such as the
		// tree and the Select Host button.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}

		tree = new JTree(top);
		tree.setName("selectedHost");
		tree.setFont(new Font("SansSerif", Font.PLAIN, 12));
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new InventoryRenderer());
		tree.addTreeSelectionListener(this);

		// getRowCount grows as each row opens, so this loop reaches nested nodes and ends only
		// when the whole tree is expanded.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}

		JScrollPane treeView = new JScrollPane(tree);
		selectButton = new JButton();

		selectButton.setText("Select Host");
		selectButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectActionPerformed(evt);
			}
		});

		leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.setBackground(Color.white);
		leftPanel.add(treeView, BorderLayout.CENTER);
		leftPanel.add(selectButton, BorderLayout.PAGE_END);
		frame.add(leftPanel);
		frame.setSize(200, 350);
		frame.pack();
	}

	// Variables declaration for InventoryBrowser
	private ImageIcon datacenterIcon = null;
	private ImageIcon folderIcon = null;
	private ImageIcon hostIcon = null;
	private ImageIcon clusterIcon = null;
	private TreeHostSystem selectedHost = null;
	private JTree tree = null;
	private JPanel leftPanel = null;
	private JFrame frame = null;

	private JButton selectButton = null;

	private static String browseType;
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;

	/* ~InventoryBrowser Variables */

	public void valueChanged(TreeSelectionEvent event) {
	}

	/**
	 * Turns the inventory stored under rootFolder into tree nodes. Top-level folders are added
	 * first, through addDCFolder, then each datacenter with a fixed Hosts/Folders/Clusters child
	 * that holds clusters, folders and standalone hosts. Any exception stops the build and is
	 * logged, keeping the nodes added so far.
	 */
	public void createNodes(DefaultMutableTreeNode top) {
		try {
			DefaultMutableTreeNode dmtn;
			Folder root = (Folder) ApplicationHelper.wizData.getDataMap()
					.get("rootFolder");

			// Only Folder entries from the root's subhosts are added; other entries at that level
			// are skipped.
			if (root.getSubhosts() != null && root.getSubhosts().size() > 0) {
				for (int p = 0; p < root.getSubhosts().size(); p++) {
					Host h = root.getSubhosts().get(p);

					if (h instanceof Folder) {
						String name = ((Folder) h).getName();
						DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(
								name.replace("%2f", "/"));
						addDCFolder((Folder) h, folderNode);
						top.add(folderNode);

					}
				}
			}

			if (root.getSubdc() != null && root.getSubdc().size() > 0) {
				ArrayList<Datacenter> dcs = root.getSubdc();
				DefaultMutableTreeNode dcNode = null;
				DefaultMutableTreeNode clusterNode;
				for (int i = 0; i < dcs.size(); i++) {

					Datacenter dc = dcs.get(i);
					dcNode = new DefaultMutableTreeNode(new TreeDataCenter(dc));
					top.add(dcNode);
					DefaultMutableTreeNode hostsNode = new DefaultMutableTreeNode(
							"Hosts/Folders/Clusters");
					dcNode.add(hostsNode);

					// This is hosts in a particular datacenter
					ArrayList<Host> hosts = dc.getHosts();
					Host host = null;
					for (int j = 0; j < hosts.size(); j++) {
						host = hosts.get(j);

						/* Start Adding cluster hosts */
						if (host instanceof Cluster) {
							N1KVLogger.info("CLUSTER!!!!!!!!!!!");
							Cluster c = (Cluster) host;
							// Each cluster and host is tagged with its datacenter before it is
							// wrapped, so a selected host carries its datacenter with it.
							c.setDatacenter(dc);

							clusterNode = new DefaultMutableTreeNode(c);
							hostsNode.add(clusterNode);

							ArrayList<Host> clusterHosts = null;
							// Get hosts in the cluster
							try {

								// If listing a cluster's hosts fails, the return ends the whole
								// build, so later hosts and datacenters are not added.
								clusterHosts = VcHelper.getClusterHosts(c);
							} catch (Exception e) {
								N1KVLogger.severe(ApplicationHelper.stack2string(e));
								return;
							}

							try {
								for (int itr = 0; itr < clusterHosts.size(); itr++) {
									Host clusterhost = clusterHosts.get(itr);
									// Only hosts that VcHelper.checkHost accepts are listed under
									// the cluster; a failure partway through keeps those already
									// added.
									if (VcHelper.checkHost(clusterHosts.get(itr))) {
										N1KVLogger.info(" Adding hosts to cluster");
										clusterhost.setDatacenter(dc);
										dmtn = new DefaultMutableTreeNode(new TreeHostSystem(
												clusterhost));
										clusterNode.add(dmtn);
									}
								}
							} catch (Exception e) {
								N1KVLogger.severe(ApplicationHelper.stack2string(e));
							}
						}
						/* Ends Adding cluster hosts */
						else if (host instanceof Folder) {
							N1KVLogger.info("Folder");
							host.setDatacenter(dc);
							String nm = ((Folder) host).getName();
							DefaultMutableTreeNode f = new DefaultMutableTreeNode(
									nm.replace("%2f", "/"));
							addFolder((Folder) host, f);
							hostsNode.add(f);
						}

						else {
							N1KVLogger.info("dmtn");
							host.setDatacenter(dc);
							dmtn = new DefaultMutableTreeNode(new TreeHostSystem(
									host));
							hostsNode.add(dmtn);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
	}

	/**
	 * Adds child folders first, recursing into each, and then each child datacenter with the same
	 * layout createNodes uses.
	 */
	private void addDCFolder(Folder f, DefaultMutableTreeNode node) {

		ArrayList<Host> subH = f.getSubhosts();

		// This is to add child folders.
		for (int i = 0; i < subH.size(); i++) {
			if (subH.get(i) instanceof Folder) {
				String nm = ((Folder) subH.get(i)).getName();
				DefaultMutableTreeNode subnode = new DefaultMutableTreeNode(
						nm.replace("%2f", "/"));
				addDCFolder((Folder) subH.get(i), subnode);
				node.add(subnode);
			}
		}

		DefaultMutableTreeNode dmtn;
		DefaultMutableTreeNode clusterNode;
		ArrayList<Datacenter> dcs = f.getSubdc();

		// This is to add child datacenters
		DefaultMutableTreeNode dcNode = null;

		for (int i = 0; i < dcs.size(); i++) {

			Datacenter dc = dcs.get(i);
			dcNode = new DefaultMutableTreeNode(new TreeDataCenter(dc));
			node.add(dcNode);
			DefaultMutableTreeNode hostsNode = new DefaultMutableTreeNode(
					"Hosts/Folders/Clusters");
			dcNode.add(hostsNode);

			// This is hosts in a particular datacenter
			ArrayList<Host> hosts = dc.getHosts();
			Host host = null;
			for (int j = 0; j < hosts.size(); j++) {
				host = hosts.get(j);

				/* Start Adding cluster hosts */
				if (host instanceof Cluster) {
					N1KVLogger.info("CLUSTER!!!!!!!!!!!");
					Cluster c = (Cluster) host;
					c.setDatacenter(dc);

					clusterNode = new DefaultMutableTreeNode(c);
					hostsNode.add(clusterNode);

					ArrayList<Host> clusterHosts = null;
					// Get hosts in the cluster

					try {
						clusterHosts = VcHelper.getClusterHosts(c);
					} catch (Exception e) {
						N1KVLogger.severe(ApplicationHelper.stack2string(e));
						// As in createNodes, a failed cluster lookup returns from this call, so
						// the rest of this folder's datacenters are skipped.
						return;
					}

					try {
						for (int itr = 0; itr < clusterHosts.size(); itr++) {
							Host clusterhost = clusterHosts.get(itr);
							if (VcHelper.checkHost(clusterHosts.get(itr))) {
								N1KVLogger.info(" Adding hosts to cluster");
								clusterhost.setDatacenter(dc);
								dmtn = new DefaultMutableTreeNode(new TreeHostSystem(
										clusterhost));
								clusterNode.add(dmtn);
							}
						}
					} catch (Exception e) {
						N1KVLogger.severe(ApplicationHelper.stack2string(e));
					}
				}
				/* Ends Adding cluster hosts */
				else if (host instanceof Folder) {
					host.setDatacenter(dc);
					String nm = ((Folder) host).getName();
					DefaultMutableTreeNode f1 = new DefaultMutableTreeNode(nm
							.replace("%2f", "/"));
					addFolder((Folder) host, f1);
					hostsNode.add(f1);
				}

				else {
					host.setDatacenter(dc);
					dmtn = new DefaultMutableTreeNode(new TreeHostSystem(host));
					hostsNode.add(dmtn);
				}
			}
		}
	}

	/**
	 * Handles folders inside a datacenter. Subfolders recurse and inherit the folder's datacenter,
	 * clusters list their accepted hosts, and any other entry becomes a new Host that copies only
	 * its IP and the folder's datacenter.
	 */
	private void addFolder(Folder f, DefaultMutableTreeNode hostsNode) {

		ArrayList<Host> subhosts = f.getSubhosts();
		DefaultMutableTreeNode dmtn;
		DefaultMutableTreeNode clusterNode;
		for (int i = 0; i < subhosts.size(); i++) {

			if (subhosts.get(i) instanceof Folder) {
				subhosts.get(i).setDatacenter(f.getDatacenter());
				String nm = ((Folder) subhosts.get(i)).getName();
				DefaultMutableTreeNode subfolder = new DefaultMutableTreeNode(
						nm.replace("%2f", "/"));
				addFolder((Folder) subhosts.get(i), subfolder);
				hostsNode.add(subfolder);
			} else if (subhosts.get(i) instanceof Cluster) {
				N1KVLogger.info("folder-cluster");
				Cluster c = (Cluster) subhosts.get(i);
				c.setDatacenter(f.getDatacenter());

				clusterNode = new DefaultMutableTreeNode(c);
				hostsNode.add(clusterNode);

				ArrayList<Host> clusterHosts = null;
				// Get hosts in the cluster

				try {

					clusterHosts = VcHelper.getClusterHosts(c);

				} catch (Exception e) {

					N1KVLogger.severe(ApplicationHelper.stack2string(e));
					return;
				}

				try {
					for (int itr = 0; itr < clusterHosts.size(); itr++) {
						Host clusterhost = clusterHosts.get(itr);
						if (VcHelper.checkHost(clusterHosts.get(itr))) {
							N1KVLogger.info(" Adding hosts to cluster");
							clusterhost.setDatacenter(f.getDatacenter());
							dmtn = new DefaultMutableTreeNode(new TreeHostSystem(
									clusterhost));
							clusterNode.add(dmtn);
						}
					}
				} catch (Exception e) {
					N1KVLogger.severe(ApplicationHelper.stack2string(e));
				}
			}

			else {
				// A fresh Host holding only the IP and datacenter is wrapped, not the original
				// entry.
				Host h = new Host();
				h.setIp(subhosts.get(i).getIp());
				h.setDatacenter(f.getDatacenter());
				dmtn = new DefaultMutableTreeNode(new TreeHostSystem(h));
				hostsNode.add(dmtn);
			}

		}

	}

	/**
	 * The last node chosen in the tree; it is static, so all instances share it.
	 */
	private static DefaultMutableTreeNode node;

	/**
	 * Accepts only a host node. A host that VcHelper.checkHost reports as unreachable gets an
	 * error, and so do folders, clusters and datacenters. If checkHost throws a RuntimeFault or
	 * RemoteException, the error is logged and the host is still accepted.
	 */
	private void selectActionPerformed(ActionEvent evt) {
		node = null;
		node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

		String errMsg = "";
		if (node == null) {
			errMsg = "Please select a valid host.";
			JOptionPane.showMessageDialog(frame, errMsg, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		Object nodeInfo = node.getUserObject();
		if (nodeInfo instanceof TreeHostSystem) {
			selectedHost = (TreeHostSystem) nodeInfo;
			try {
				if (VcHelper.checkHost(selectedHost.getHost()) == false) {
					errMsg = "This host is not connected or is not accessible.";
					JOptionPane.showMessageDialog(frame, errMsg, "Error",
							JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (RuntimeFault e) {
				e.printStackTrace();
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
			} catch (RemoteException e) {
				e.printStackTrace();
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
			}

		} else {
			errMsg = "Please select valid host.";
			JOptionPane.showMessageDialog(frame, errMsg, "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Shows a status dialog, fills the IP field and its datastore, then hides the tree frame.
		new StatusDialog().initDialog();
		fillIPInput(selectedHost.getHost().getIp());

		frame.setVisible(false);

	}

	/**
	 * Writes the chosen IP into the field named by browseType, reloads that host's data, and puts
	 * the compatibleDatastore-1 or -2 value into the matching datastore field. If the load fails,
	 * the IP stays filled and the datastore field is left unchanged.
	 */
	private void fillIPInput(String input) {
		if (browseType != null && browseType.equalsIgnoreCase("browsePriIP")) {
			primaryHostIP.setText(input);
			try {
				new VsmInstallationController()
						.loadPrimaryHostInfoForUi(input);
				primaryDataStore.setText((String) ApplicationHelper.getData("compatibleDatastore-1"));
			} catch (InstallerException e1) {

				e1.printStackTrace();
			}

		} else if (browseType != null
				&& browseType.equalsIgnoreCase("browseSecIP")) {
			secHostIP.setText(input);
			try {
				new VsmInstallationController()
						.loadSecondaryHostInfoForUi(input);
				secDataStore
						.setText((String) ApplicationHelper.getData("compatibleDatastore-2"));
			} catch (InstallerException e1) {

				e1.printStackTrace();
			}
		}

	}

	// Sub classes

	public class InventoryRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * Lets the default renderer set the text, then forces black text for unselected rows and
		 * white for selected ones, and picks an icon from the node's user object. Cluster and
		 * Folder are tested before Host because both are stored in Host lists and would otherwise
		 * get the host icon. Plain-string nodes, such as the vCenter Inventory root and the
		 * Hosts/Folders/Clusters headers, get the folder icon.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean bSelected, boolean bExpanded, boolean bLeaf, int iRow,
				boolean bHasFocus) {

			super.getTreeCellRendererComponent(tree, value, bSelected,
					bExpanded, bLeaf, iRow, bHasFocus);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObj = node.getUserObject();
			if (!bSelected)
				setForeground(Color.black);
			else
				setForeground(Color.white);

			// A node with a null user object keeps the icon the default renderer chose.
			if (userObj == null) {
				N1KVLogger.info("user obj null. terminate.");
				return this;
			}

			if (userObj instanceof Cluster)
				setIcon(clusterIcon);
			else if (userObj instanceof Datacenter
					|| userObj instanceof TreeDataCenter)
				setIcon(datacenterIcon);
			else if (userObj instanceof Folder || userObj instanceof String)
				setIcon(folderIcon);
			else if (userObj instanceof Host || userObj instanceof TreeHostSystem)
				setIcon(hostIcon);
			return this;
		}
	}

	/**
	 * Switches the VLAN field of the row whose radio was clicked. Create New makes it editable and
	 * enables its label, while Choose Existing makes it read-only and greys the label. For the
	 * packet row, both choices enable its Browse button.
	 */
	class PortGroupListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			if (e.getActionCommand().equals("createNew")) {
				String command = btnGroup.getSelection().getActionCommand();
				System.out.println("command..." + command);
				vlanL.setEnabled(true);
				priControlVlan.setEditable(true);
			} else if (e.getActionCommand().equals("useExist")) {
				String command = btnGroup.getSelection().getActionCommand();
				System.out.println("command..." + command);

				vlanL.setEnabled(false);
				priControlVlan.setEditable(false);

			} else if (e.getActionCommand().equals("createNew2")) {
				String command = btnGroup2.getSelection().getActionCommand();
				System.out.println("command..." + command);
				vlanL2.setEnabled(true);
				priMgmtVlan.setEditable(true);
			} else if (e.getActionCommand().equals("useExist2")) {
				String command = btnGroup2.getSelection().getActionCommand();
				System.out.println("command..." + command);
				vlanL2.setEnabled(false);
				priMgmtVlan.setEditable(false);

			} else if (e.getActionCommand().equals("createNew3")) {
				String command = btnGroup3.getSelection().getActionCommand();
				System.out.println("command..." + command);
				vlanL3.setEnabled(true);
				priPacketVlan.setEditable(true);
				browsePacketPortGroup.setEnabled(true);
			} else if (e.getActionCommand().equals("useExist3")) {
				String command = btnGroup3.getSelection().getActionCommand();
				System.out.println("command..." + command);
				vlanL3.setEnabled(false);
				priPacketVlan.setEditable(false);
				browsePacketPortGroup.setEnabled(true);

			} else if (e.getActionCommand().equals("createNew4")) {
				String command = btnGroup4.getSelection().getActionCommand();
				System.out.println("command..." + command);

			} else if (e.getActionCommand().equals("useExist4")) {
				String command = btnGroup4.getSelection().getActionCommand();
				System.out.println("command..." + command);

			}

		}
	}

}
