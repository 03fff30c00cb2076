/*
 * Builds and runs the networking step of a Swing install wizard, where the user assigns control,
 * management and packet port groups in one of three modes: Default L2, Advanced L2 or Advanced L3.
 * Each port group is either an existing one on the selected host or a new one, given a name, VLAN
 * ID and vSwitch. initComponents reads "selectedHost", "allSwitches" and "allPortGroups" from the
 * shared VSMInstallWizard.wizData map and keeps only that host's switches and port groups; the
 * inner listeners then toggle which rows are visible and which fields are enabled.
 * validateContents returns the first error message for the current inputs, or null to let the user
 * go on. allowNext writes the choices back into the same map, recycle rebuilds the form and reads
 * those keys to restore the choices, and allowBack returns a result that reloads the inventory
 * into "rootFolder".
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.vmware.vim25.RuntimeFault;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Virtual Network page.
 * 
 */
public class SwitchVMPage extends WizardPage {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all instances of the page; each constructor call passes it to
	 * VSMInstallWizard.addFileHandler before initComponents runs and starts logging.
	 */
	private static Logger N1KVLogger = Logger
			.getLogger(SwitchVMPage.class.getName());

	/** Creates a new instance of SwitchVMPage */
	public SwitchVMPage() {
		// The first argument is the step id given to the wizard framework and the second is the
		// title shown for the step; getDescription returns the same title text.
		super("three", "Configure Networking");
		VSMInstallWizard.addFileHandler(N1KVLogger);
		// initComponents declares RuntimeFault and RemoteException and reads lists out of the
		// shared map; the catch turns any exception into a problem message that asks the user to
		// go back and refresh, with the stack trace written to the log.
		try {
			initComponents();
		} catch (Exception e) {
			setProblem("Error during rendering page. Please go back and refresh data.");
			N1KVLogger.info(VSMInstallWizard.stack2string(e));
		}
	}

	/**
	 * Static copy of the step title, callable without an instance of the page.
	 */
	public static String getDescription() {
		return "Configure Networking";
	}

	/**
	 * The WizardPage logic triggers on a document update event of the text
	 * control.
	 */
	protected String validateContents(Component component, Object event) {

		// Checks run in a fixed order and the first failure wins, returning its message; a null
		// return means every check for the chosen mode passed. The L3 branch checks only the
		// control and management port groups plus the L3 interface fields, while the L2 branch,
		// Default or Advanced, also checks the packet port group. The result is decided from the
		// page's fields alone, so TextListener can pass two nulls.
		if (networkConfigL3.isSelected()) {
			// Counts the port groups set to Create New; names can only clash when at least two are
			// new, so the name comparison below is skipped for zero or one.
			int newPgs = 0;
			if (chooseControlNew.isSelected()) {
				newPgs++;
			}
			if (chooseManagementNew.isSelected()) {
				newPgs++;
			}
			/* program defense against duplicate NEW pg names */
			if (newPgs > 1) {
				// A name stays null when its port group uses an existing one, so only names typed
				// for new port groups take part in the comparison.
				String controlName = null;
				String managementName = null;

				if (chooseControlNew.isSelected()) {
					controlName = controlNewName.getText();
				}
				if (chooseManagementNew.isSelected()) {
					managementName = managementNewName.getText();
				}

				// The comparison is exact and case-sensitive on the raw text: "ctrl" against
				// "ctrl" is rejected, while "ctrl" against "Ctrl" or against "ctrl " passes this
				// check.
				if ((controlName != null) && (managementName != null)
						&& (controlName.equals(managementName))) {
					return "New port groups must have unique names.";
				}
			}
			// A new control port group needs a name accepted by validatePgName and a VLAN ID
			// accepted by validateText with zero allowed, that is 0 to 3967 or 4048 to 4093; for
			// example "4000" or an empty VLAN field leads to this message.
			if ((chooseControlNew.isSelected() && (!validatePgName(controlNewName)))
					|| (chooseControlNew.isSelected() && (!validateText(
							controlNewVlan, true)))) {
				// The logged flag re-runs the VLAN check, so it reads true when the VLAN ID caused
				// the failure and false when only the name did.
				N1KVLogger.info("cont val: "
						+ (!validateText(controlNewVlan, true)));
				return "Please enter a control VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
			} else if (chooseControlNew.isSelected()
					&& (!checkDupPgName(controlNewName))) {

				N1KVLogger.info("Duplicated Control Pg Name");
				// Separates a blank name, answered with a short prompt, from a non-blank name that
				// checkDupPgName turned down.
				if (controlNewName.getText().trim().length() == 0)
					return "Please enter a port group name";

				return "A port group named " + controlNewName.getText()
						+ " already exists on the VSM's host.";
			} else if ((chooseManagementNew.isSelected() && (!validatePgName(managementNewName)))
					|| (chooseManagementNew.isSelected() && (!validateText(
							managementNewVlan, true)))) {
				N1KVLogger.info("Mgmt val: "
						+ (!validateText(managementNewVlan, true)));
				return "Please enter a management VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
			} else if (chooseManagementNew.isSelected()
					&& (!checkDupPgName(managementNewName))) {

				N1KVLogger.info("Duplicated Management Pg Name");
				if (managementNewName.getText().trim().length() == 0)
					return "Please enter a port group name";

				return "A port group named " + managementNewName.getText()
						+ " already exists on the VSM's host.";
			} else if (l3Mgmt0.isSelected()) {
				boolean result = !validateText(l3MgmtHostVlanValue, false);
				if (result) {
					N1KVLogger.info("L3MgmtHostVlanValue val: " + result);
					return "Please enter a valid L3 management VLAN ID (range 1-3967, 4048-4093).";
				}
			} else {
				// Debugging and error checking
				if (l3Control0.isSelected()) {

					// The null tests cover fields that initComponents has not created; a built but
					// empty field fails inside validateIp instead.
					if ((l3ControlIpValue == null)
							|| (!validateIp(l3ControlIpValue))) {
						return "Please enter a valid L3 control IP address. (i.e. 192.168.0.10)";
					}

					if ((l3ControlSubnetValue == null)
							|| (!validateIp(l3ControlSubnetValue))) {
						return "Please enter a valid L3 control subnet mask. (i.e. 255.255.255.0)";
					}

					if ((l3ControlGatewayValue == null)
							|| (!validateIp(l3ControlGatewayValue))) {
						return "Please enter a valid L3 control gateway. (i.e. 192.168.0.1)";
					}

					// Same VLAN rule as the mgmt0 case: "1" passes, while "0" and "4000" fail.
					boolean result = !validateText(l3ControlHostVlanValue, false);
					if (result) {
						N1KVLogger.info("L3ControlHostVlanValue val: " + result);
						return "Please enter a valid L3 control VLAN ID (range 1-3967, 4048-4093).";
					}
				}
			}
		} else {
			// Default and Advanced L2 take this branch, which adds the packet port group to the
			// same checks as the L3 branch.
			int newPgs = 0;
			if (chooseControlNew.isSelected()) {
				newPgs++;
			}
			if (chooseManagementNew.isSelected()) {
				newPgs++;
			}
			if (choosePacketNew.isSelected()) {
				newPgs++;
			}

			/* program defense against duplicate NEW pg names */
			if (newPgs > 1) {
				String controlName = null;
				String managementName = null;
				String packetName = null;

				if (chooseControlNew.isSelected()) {
					controlName = controlNewName.getText();
				}
				if (chooseManagementNew.isSelected()) {
					managementName = managementNewName.getText();
				}
				if (choosePacketNew.isSelected()) {
					packetName = packetNewName.getText();
				}

				if (controlName != null) {
					if ((managementName != null)
							&& (controlName.equals(managementName))) {
						return "New port groups must have unique names.";
					}

					if ((packetName != null) && (controlName.equals(packetName))) {
						return "New port groups must have unique names.";
					}
				}

				if ((managementName != null) && (packetName != null)
						&& (managementName.equals(packetName))) {
					return "New port groups must have unique names.";
				}
			}

			// The checks for control, management and packet form one else-if chain, so at most one
			// message comes back, and a later port group is checked only once the earlier ones
			// pass.
			if ((chooseControlNew.isSelected() && (!validatePgName(controlNewName)))
					|| (chooseControlNew.isSelected() && (!validateText(
							controlNewVlan, true)))) {
				N1KVLogger.info("cont val: "
						+ (!validateText(controlNewVlan, true)));
				return "Please enter a control VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
			} else if (chooseControlNew.isSelected()
					&& (!checkDupPgName(controlNewName))) {

				N1KVLogger.info("Duplicated Control Pg Name");
				if (controlNewName.getText().trim().length() == 0)
					return "Please enter a port group name";

				return "A port group named " + controlNewName.getText()
						+ " already exists on the VSM's host.";
			} else if ((chooseManagementNew.isSelected() && (!validatePgName(managementNewName)))
					|| (chooseManagementNew.isSelected() && (!validateText(
							managementNewVlan, true)))) {
				N1KVLogger.info("Mgmt val: "
						+ (!validateText(managementNewVlan, true)));
				return "Please enter a management VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
			} else if (chooseManagementNew.isSelected()
					&& (!checkDupPgName(managementNewName))) {

				N1KVLogger.info("Duplicated Management Pg Name");
				if (managementNewName.getText().trim().length() == 0)
					return "Please enter a port group name";

				return "A port group named " + managementNewName.getText()
						+ " already exists on the VSM's host.";
			} else if ((choosePacketNew.isSelected() && (!validatePgName(packetNewName)))
					|| (choosePacketNew.isSelected() && (!validateText(
							packetNewVlan, true)))) {
				N1KVLogger.info("Pack val: "
						+ (!validateText(packetNewVlan, true)));
				return "Please enter a packet VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
			} else if (choosePacketNew.isSelected()
					&& (!checkDupPgName(packetNewName))) {

				N1KVLogger.info("Duplicated Packet Pg Name");
				if (packetNewName.getText().trim().length() == 0)
					return "Please enter a port group name";

				return "A port group named " + packetNewName.getText()
						+ " already exists on the VSM's host.";
			}
		}

		// Reached only when no check returned a message; every error return above leaves the
		// forward navigation mode as it was.
		setForwardNavigationMode(1);
		return null; // all is fine, allow progress
	}

	/**
	 * This happens on validation; only checks that a port group name was
	 * entered.
	 */
	private boolean checkDupPgName(JTextField jtf) {
		// Returns false for a missing field or for null or whitespace-only text, and true for any
		// other text, such as "pg1".
		if (jtf == null) {
			return false;
		}

		String text = jtf.getText();
		if ((text == null) || (text.trim().length() == 0)) {
			return false;
		}

		@SuppressWarnings("unused")
		ArrayList<Vlan> allPgrps = (ArrayList<Vlan>) VSMInstallWizard.wizData.getDataMap().get(
				"allPortGroups");

		return true;
	}

	/**
	 * This happens on validation, to check if the entered port group name is
	 * valid
	 */
	private boolean validatePgName(JTextField jtf) {
		// Accepts a name of 1 to 64 characters made only of ASCII letters, digits, dashes and
		// underscores; a missing field or blank text is rejected first. For example "ctrl-pg_1"
		// passes, while "ctrl pg" fails on the space and "pg.1" fails on the dot.
		if (jtf == null) {
			return false;
		}

		String text = jtf.getText();
		if ((text == null) || (text.trim().length() == 0)) {
			return false;
		}

		// The limit counts the untrimmed text, so 64 characters is the most accepted, and a
		// 65-character name fails here before the character loop runs.
		if (text.length() > 64) {
			return false;
		}

		// Check that the name does not have any characters other than
		// Alphanumeric, dashes, and underscore.
		for (int i = 0; i < text.length(); i++) {
			// Each character must fall in one of the four accepted classes; the first character
			// outside them ends the check with false, and letters outside the ASCII ranges, such
			// as accented ones, count as outside.
			boolean flag = false;
			if ((text.charAt(i) >= 'a') && (text.charAt(i) <= 'z')) {
				flag = true;
			} else if ((text.charAt(i) >= 'A') && (text.charAt(i) <= 'Z')) {
				flag = true;
			} else if ((text.charAt(i) >= '0') && (text.charAt(i) <= '9')) {
				flag = true;
			} else if ((text.charAt(i) == '-') || (text.charAt(i) == '_')) {
				flag = true;
			}

			if (flag == false) {
				return false;
			}
		}

		return true;
	}

	/**
	 * This happens on validation, to check if the entered VLAN ID is in a
	 * valid range
	 */
	private boolean validateText(JTextField jtf, boolean zero_valid) {
		// Parses the field as a decimal integer and accepts it when it lies in the lower range,
		// which starts at 0 if zero_valid is true and at 1 otherwise and runs to 3967, or in 4048
		// to 4093. For example 3967 and 4048 pass, while 3968, 4047 and 4094 fail.
		if (jtf == null) {
			return false;
		}

		String text = jtf.getText();
		if (text == null) {
			return false;
		}

		// Any parse failure, such as an empty field, " 10" with a leading space, or "12a", lands
		// in the catch and returns false.
		try {
			int val = Integer.parseInt(jtf.getText());

			if (zero_valid) {
				if (val < 0 || val > 4093) {
					return false;
				}
			} else {
				if (val < 1 || val > 4093) {
					return false;
				}
			}

			// Applies in both modes and cuts 3968 through 4047 out of the range allowed above.
			if (val > 3967 && val < 4048) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Checks that the text is four dot-separated decimal fields, each from 0 to 255; it does not
	 * look at what the address means, so a mask or gateway is tested the same way as an IP
	 * address.
	 */
	private boolean validateIp(JTextField jtf) {
		if (jtf == null) {
			return false;
		}

		String text = jtf.getText();
		if (text == null) {
			N1KVLogger.info("1");
			return false;
		}

		// The limit of -1 keeps trailing empty strings, so "10.0.0." splits into four fields whose
		// last one is empty and then fails to parse, while "10.0.0.1.5" gives five fields and
		// fails the count.
		String[] fields = text.split("\\.", -1);
		// If there are not exactly 4 fields...
		if (fields.length != 4) {
			return false;
		} else {
			for (String field : fields) {
				try {
					// Leading zeros are accepted, so a field of "010" counts as 10.
					int val = Integer.parseInt(field);
					if (val < 0 || val > 255) {
						return false;
					}
				} catch (Exception e) {
					// Not a number
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * This will return the Vswitch associated with the VLAN provided.
	 * 
	 * @param v
	 *            The Vlan to use for searching through all port groups.
	 * @return A Vswitch object to return, or null if can't be found.
	 */
	private Vswitch getVswitch(Vlan v) {
		// Searches the "allSwitches" list for the first switch whose name equals the port group's
		// vSwitch name and whose parent IP equals the port group's host IP; matching both keeps a
		// same-named switch on another host from being picked. Returns null for a null port group
		// or when nothing matches.
		if (v == null) {
			return null;
		}

		ArrayList<Vswitch> switches = (ArrayList<Vswitch>) VSMInstallWizard.wizData.getDataMap()
				.get("allSwitches");
		String vswitchName = v.getVswitch();

		for (Vswitch vs : switches) {
			if (vs.getName().equals(vswitchName)
					&& vs.getParent().getIp().equals(v.getHost().getIp())) {
				return vs;
			}
		}

		return null;
	}

	/**
	 * Rebuilds the whole form first, which resets it to Default L2 with existing port groups
	 * chosen, then reads the keys stored by allowNext to put the earlier choices back; the order
	 * matters because initComponents would overwrite any state restored before it.
	 */
	@Override
	protected void recycle() {
		super.recycle();

		try {
			initComponents();
		} catch (Exception e) {
			setProblem("Error during rendering page. Please go back and refresh data.");
			N1KVLogger.info(e.toString());
		}

		// These flags are stored by allowNext as Boolean objects and are unboxed by the tests
		// further down.
		Boolean cpv = (Boolean) VSMInstallWizard.wizData.getDataMap().get("createPacketVLAN");
		Boolean ccv = (Boolean) VSMInstallWizard.wizData.getDataMap().get("createControlVLAN");
		Boolean cmv = (Boolean) VSMInstallWizard.wizData.getDataMap()
				.get("createManagementVLAN");

		boolean netConfBasic = false;
		boolean netConfAdv = false;
		boolean netConfL3 = false;
		// A missing or unrecognized "portgroupConfig" falls back to Default L2; allowNext writes
		// the strings "basic", "advanced" and "L3".
		if (VSMInstallWizard.wizData.getDataMap().get("portgroupConfig") == null) {
			N1KVLogger.info("Default/Advanced config not detected. Reverting to default...");
			netConfBasic = true;
		} else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig"))
				.equals("basic")) {
			netConfBasic = true;
		} else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig"))
				.equals("advanced")) {
			netConfAdv = true;
		} else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig"))
				.equals("L3")) {
			netConfL3 = true;
		} else {
			netConfBasic = true;
		}

		// Default L2 returns here, so no port group choice is restored; initComponents has already
		// left the chooser rows and detail panels hidden, with existing port groups selected.
		if (netConfBasic) {
			networkConfigBasic.setSelected(true);
			networkConfigAdv.setSelected(false);
			return;
		} else if (netConfAdv) {
			networkConfigBasic.setSelected(false);
			networkConfigAdv.setSelected(true);
			showComps();
			controlPanel1.setVisible(true);
			controlPanel2.setVisible(true);
			managementPanel1.setVisible(true);
			managementPanel2.setVisible(true);
			packetPanel1.setVisible(true);
			packetPanel2.setVisible(true);
		} else {
			// L3 shows the control and management rows and hides the packet ones, the same steps
			// NetworkConfigListener takes when the L3 button is clicked, and then refills the L3
			// fields.
			if (netConfL3) {
				hideComps();
				remove(l3Panel);

				networkConfigBasic.setSelected(false);
				networkConfigAdv.setSelected(false);
				networkConfigL3.setSelected(true);
				chooseControlPanel.setVisible(true);
				chooseControlOld.setVisible(true);
				chooseControlNew.setVisible(true);
				controlLabel.setVisible(true);
				chooseManagementPanel.setVisible(true);
				chooseManagementOld.setVisible(true);
				chooseManagementNew.setVisible(true);
				managementLabel.setVisible(true);
				controlPanel1.setVisible(true);
				controlPanel2.setVisible(true);
				managementPanel1.setVisible(true);
				managementPanel2.setVisible(true);
				packetLabel.setVisible(false);
				packetPanel1.setVisible(false);
				packetPanel2.setVisible(false);
				choosePacketPanel.setVisible(false);

				// "l3Interface" holds "mgmt0" or "control0" as written by allowNext; only that
				// interface's fields are refilled, and each one only when a saved value exists.
				String intfL3 = (String) VSMInstallWizard.wizData.getDataMap().get("l3Interface");
				String tmp = null;
				if (intfL3.equals("mgmt0")) {
					l3Control0.setSelected(false);
					l3Mgmt0.setSelected(true);
					tmp = (String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue");
					if (tmp != null) {
						l3MgmtHostVlanValue.setText(tmp);
					}
				} else if (intfL3.equals("control0")) {
					l3Mgmt0.setSelected(false);
					l3Control0.setSelected(true);

					tmp = (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlIp");
					if (tmp != null) {
						l3ControlIpValue.setText(tmp);
					}

					tmp = (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlSubnetValue");
					if (tmp != null) {
						l3ControlSubnetValue.setText(tmp);
					}

					tmp = (String) VSMInstallWizard.wizData.getDataMap().get(
							"l3ControlGatewayValue");
					if (tmp != null) {
						l3ControlGatewayValue.setText(tmp);
					}
					tmp = (String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue");
					if (tmp != null) {
						l3ControlHostVlanValue.setText(tmp);
					}
				} else {
					N1KVLogger
							.info("L3 with no control0 and mgmt0. Error.");
				}
				// Both data panels are removed before one is added, so l3Panel ends up holding the
				// interface chooser plus exactly one data panel; L3Listener makes the same swap.
				if (intfL3.equals("mgmt0")) {
					N1KVLogger.info("L3 Interface change: mgmt0");
					l3Panel.remove(l3MgmtData);
					l3Panel.remove(l3ControlData);
					l3Panel.add(l3MgmtData);
					updateUI();
				} else if (intfL3.equals("control0")) {
					N1KVLogger.info("L3 Interface change: control0");
					l3Panel.remove(l3MgmtData);
					l3Panel.remove(l3ControlData);
					l3Panel.add(l3ControlData);
					updateUI();
				}

				l3Panel.setVisible(true);
				// Index 10 puts the L3 panel just before the packet detail row. initComponents
				// adds eleven rows to form: a blank label, the mode panel and a spacer, then a
				// chooser, a detail row and a spacer each for control and for management, then the
				// packet chooser at 9 and the packet details at 10.
				form.add(l3Panel, 10);
				revalidate();
				updateUI();
			}
		}

		Vlan pickedControl = null;
		Vlan pickedManagement = null;
		Vlan pickedPacket = null;
		// First get old VLANs if available, and use blindly.
		if (VSMInstallWizard.wizData.getDataMap().get("controlVLAN") instanceof Vlan) {
			pickedControl = (Vlan) VSMInstallWizard.wizData.getDataMap().get("controlVLAN");
		} else {
			// A new VLAN ID was entered; create temp VLAN.
			pickedControl = new Vlan();
			pickedControl.setId(Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap()
					.get("controlVLAN")));
		}

		if (VSMInstallWizard.wizData.getDataMap().get("managementVLAN") instanceof Vlan) {
			pickedManagement = (Vlan) VSMInstallWizard.wizData.getDataMap().get("managementVLAN");
		} else {
			// A new VLAN ID was entered; create temp VLAN.
			pickedManagement = new Vlan();
			pickedManagement.setId(Integer.parseInt((String) VSMInstallWizard.wizData
					.getDataMap().get("managementVLAN")));
		}
		// Packet data is read only outside L3, the modes where the packet rows are in use.
		if (!netConfL3) {
			if (VSMInstallWizard.wizData.getDataMap().get("packetVLAN") instanceof Vlan) {
				pickedPacket = (Vlan) VSMInstallWizard.wizData.getDataMap().get("packetVLAN");
			} else {
				// A new VLAN ID was entered; create temp VLAN.
				pickedPacket = new Vlan();
				pickedPacket.setId(Integer.parseInt((String) VSMInstallWizard.wizData
						.getDataMap().get("packetVLAN")));
			}
		}

		N1KVLogger.info("RECYCLE:");
		N1KVLogger.info("CONTROL: " + ccv + " " + pickedControl.toString());
		N1KVLogger
				.info("MGMT: " + cmv + " " + pickedManagement.toString());
		if (!netConfL3) {
			N1KVLogger.info("PACKET: " + cpv + " "
					+ pickedPacket.toString());
		}
		N1KVLogger.info("END");

		// ButtonGroup.setSelected changes the radio state without firing action events, so
		// ControlListener does not run, and the enabled states are set here by hand to match.
		if (ccv) {
			chooseControl.setSelected(chooseControlNew.getModel(), true);
			controlNewName.setText((String) VSMInstallWizard.wizData.getDataMap().get(
					"controlName"));
			// On a non-editable JComboBox, setSelectedItem changes the selection only when an
			// equal item is in the list, so a stored vSwitch that is not among the rebuilt host
			// switches leaves the current selection, the first entry after a rebuild.
			controlNewVs.setSelectedItem((Vswitch) VSMInstallWizard.wizData.getDataMap().get(
					"controlVswitch"));
			controlNewVlan.setText(Integer.toString(pickedControl.getId()));
			controlOld.setEnabled(false);
			controlOldDesc.setEnabled(false);
			controlNewName.setEnabled(true);
			controlNewVlan.setEnabled(true);
			controlNewVs.setEnabled(true);
		} else {
			// Selecting the stored Vlan in controlOld fires an action event, so PortGroupListener
			// refreshes the vSwitch description beside it.
			chooseControl.setSelected(chooseControlOld.getModel(), true);
			controlOld.setSelectedItem((Vlan) VSMInstallWizard.wizData.getDataMap().get(
					"controlVLAN"));
			controlNewName.setEnabled(false);
			controlNewVlan.setEnabled(false);
			controlNewVs.setEnabled(false);
			controlOld.setEnabled(true);
			controlOldDesc.setEnabled(true);
		}

		if (cmv) {
			chooseManagement.setSelected(chooseManagementNew.getModel(), true);
			managementNewName.setText((String) VSMInstallWizard.wizData.getDataMap().get(
					"managementName"));
			mgmtNewVs.setSelectedItem((Vswitch) VSMInstallWizard.wizData.getDataMap().get(
					"managementVswitch"));
			managementNewVlan.setText(Integer.toString(pickedManagement.getId()));
			managementOld.setEnabled(false);
			managementOldDesc.setEnabled(false);
			managementNewName.setEnabled(true);
			managementNewVlan.setEnabled(true);
			mgmtNewVs.setEnabled(true);

		} else {
			chooseManagement.setSelected(chooseManagementOld.getModel(), true);
			managementOld.setSelectedItem((Vlan) VSMInstallWizard.wizData.getDataMap().get(
					"managementVLAN"));
			managementNewName.setEnabled(false);
			managementNewVlan.setEnabled(false);
			mgmtNewVs.setEnabled(false);
			managementOld.setEnabled(true);
			managementOldDesc.setEnabled(true);
		}

		if (!netConfL3) {
			if (cpv) {
				choosePacket.setSelected(choosePacketNew.getModel(), true);
				packetNewName.setText((String) VSMInstallWizard.wizData.getDataMap().get(
						"packetName"));
				packetNewVs.setSelectedItem((Vswitch) VSMInstallWizard.wizData.getDataMap().get(
						"packetVswitch"));
				packetNewVlan.setText(Integer.toString(pickedPacket.getId()));
				packetOld.setEnabled(false);
				packetOldDesc.setEnabled(false);
				packetNewName.setEnabled(true);
				packetNewVlan.setEnabled(true);
				packetNewVs.setEnabled(true);
			} else {
				choosePacket.setSelected(choosePacketOld.getModel(), true);
				packetOld.setSelectedItem((Vlan) VSMInstallWizard.wizData.getDataMap().get(
						"packetVLAN"));
				packetNewName.setEnabled(false);
				packetNewVlan.setEnabled(false);
				packetNewVs.setEnabled(false);
				packetOld.setEnabled(true);
				packetOldDesc.setEnabled(true);
			}
		}
	}

	/**
	 * Going back returns a RefreshInventory result: its constructor marks the page busy right
	 * away, and its start method reloads the inventory before the wizard proceeds.
	 */
	public WizardPanelNavResult allowBack(String stepName, Map settings,
			Wizard wizard) {
		return new RefreshInventory();
	}

	/**
	 * Saves the page's choices into the shared data map in three steps. First come the mode and,
	 * for Default L2, the alignment of all three port groups with the management one. Next come
	 * the create flags, each with either the new name, vSwitch and VLAN ID text or the chosen
	 * existing port group. For L3, the interface fields follow. recycle reads the same keys back.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings,
			Wizard wizard) {
		boolean networkl2Basic = false;
		boolean networkl2Advanced = false;
		boolean networkl3 = false;

		if (networkConfigBasic.isSelected()) {
			VSMInstallWizard.wizData.getDataMap().put("portgroupConfig", "basic");
			networkl2Basic = true;

			//Set all PGs to management VLAN. 
			Vlan mgmt = (Vlan) managementOld.getSelectedItem();

			// Each loop selects the first item in its combo that equals the management choice, and
			// that selection fires PortGroupListener to refresh the row's description; if no item
			// matches, the combo keeps its current selection.
			for (int i = 0; i < controlOld.getItemCount(); i++) {
				Object item = controlOld.getItemAt(i);
				if (item instanceof Vlan && mgmt.equals(item)) {
					N1KVLogger.info("Found matching (for Control)...");
					controlOld.setSelectedIndex(i);
					break;
				}
			}

			for (int i = 0; i < packetOld.getItemCount(); i++) {
				Object item = packetOld.getItemAt(i);
				if (item instanceof Vlan && mgmt.equals(item)) {
					N1KVLogger.info("Found matching (for Packet)...");
					packetOld.setSelectedIndex(i);
					break;
				}
			}
		} else if (networkConfigAdv.isSelected()) {
			VSMInstallWizard.wizData.getDataMap().put("portgroupConfig", "advanced");
			networkl2Advanced = true;
		} else if (networkConfigL3.isSelected()) {
			VSMInstallWizard.wizData.getDataMap().put("portgroupConfig", "L3");
			networkl3 = true;
		}

		//Save all Port Groups and vSwitch. 
		VSMInstallWizard.wizData.getDataMap()
				.put("filteredPgrps", VSMInstallWizard.wizData.getDataMap().get("allPortGroups"));
		// "filteredPgrps" receives the list stored under "allPortGroups", and "selectedVSwitch"
		// receives the item chosen in dvs, the combo of switches on the selected host.
		VSMInstallWizard.wizData.getDataMap().put("selectedVSwitch", dvs.getSelectedItem());
		
		//Save whether to create new port groups. 
		VSMInstallWizard.wizData.getDataMap().put("createPacketVLAN",
				choosePacketNew.isSelected());
		// The three create flags are autoboxed into Boolean objects; recycle reads them back as
		// ccv, cmv and cpv.
		VSMInstallWizard.wizData.getDataMap().put("createControlVLAN",
				chooseControlNew.isSelected());
		VSMInstallWizard.wizData.getDataMap().put("createManagementVLAN",
				chooseManagementNew.isSelected());
		//Save selected Port Group and vSwitch. 
		if (chooseControlNew.isSelected()) {
			// "controlVLAN" holds the typed VLAN ID as a String when a new port group is requested
			// and the selected Vlan otherwise, which is why recycle tests it with instanceof;
			// management and packet follow the same pattern below.
			VSMInstallWizard.wizData.getDataMap()
					.put("chooseControlNew", Boolean.TRUE);
			VSMInstallWizard.wizData.getDataMap().put("controlName",
					controlNewName.getText());
			VSMInstallWizard.wizData.getDataMap().put("controlVswitch",
					controlNewVs.getSelectedItem());
			VSMInstallWizard.wizData.getDataMap()
					.put("controlVLAN", controlNewVlan.getText());
		} else {
			// Only the flag and "controlVLAN" change on this path; name and vSwitch keys written
			// by an earlier Create New choice are left in the map.
			VSMInstallWizard.wizData.getDataMap().put("chooseControlNew",
					Boolean.FALSE);
			VSMInstallWizard.wizData.getDataMap().put("controlVLAN",
					controlOld.getSelectedItem());
		}

		if (chooseManagementNew.isSelected()) {
			VSMInstallWizard.wizData.getDataMap().put("chooseManagementNew",
					Boolean.TRUE);
			VSMInstallWizard.wizData.getDataMap().put("managementName",
					managementNewName.getText());
			VSMInstallWizard.wizData.getDataMap().put("managementVswitch",
					mgmtNewVs.getSelectedItem());
			VSMInstallWizard.wizData.getDataMap()
					.put("managementVLAN", managementNewVlan.getText());
		} else {
			VSMInstallWizard.wizData.getDataMap().put("chooseManagementNew",
					Boolean.FALSE);
			VSMInstallWizard.wizData.getDataMap().put("managementVLAN",
					managementOld.getSelectedItem());
		}
		if (choosePacketNew.isSelected()) {
			VSMInstallWizard.wizData.getDataMap().put("choosePacketNew", Boolean.TRUE);
			VSMInstallWizard.wizData.getDataMap().put("packetName", packetNewName.getText());
			VSMInstallWizard.wizData.getDataMap().put("packetVswitch",
					packetNewVs.getSelectedItem());
			VSMInstallWizard.wizData.getDataMap().put("packetVLAN", packetNewVlan.getText());
		} else {
			VSMInstallWizard.wizData.getDataMap().put("choosePacketNew",
					Boolean.FALSE);
			VSMInstallWizard.wizData.getDataMap().put("packetVLAN", packetOld.getSelectedItem());
		}

		//L2 - L3 logging and saving of data. 	
		if (networkl2Basic || networkl2Advanced) {
			N1KVLogger.info("SAVING L2:");
			// toString is called on whatever each key holds: a String for new port groups and a
			// Vlan for existing ones.
			N1KVLogger.info("CONTROL: "
					+ Boolean.valueOf(chooseControlNew.isSelected()) + " "
					+ VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString());
			N1KVLogger
					.info("MGMT: "
							+ Boolean.valueOf(chooseManagementNew.isSelected())
							+ " "
							+ VSMInstallWizard.wizData.getDataMap().get("managementVLAN")
									.toString());
			N1KVLogger.info("PACKET: "
					+ Boolean.valueOf(choosePacketNew.isSelected()) + " "
					+ VSMInstallWizard.wizData.getDataMap().get("packetVLAN").toString());
			N1KVLogger.info("END L2");
		} else if (networkl3) {
			N1KVLogger.info("CONTROL: "
					+ Boolean.valueOf(chooseControlNew.isSelected()) + " "
					+ VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString());
			N1KVLogger
					.info("MGMT: "
							+ Boolean.valueOf(chooseManagementNew.isSelected())
							+ " "
							+ VSMInstallWizard.wizData.getDataMap().get("managementVLAN")
									.toString());

			// Only the selected interface's values are written; the other interface's keys keep
			// any earlier values, and "l3HostVlanValue" is shared by both interfaces.
			if (l3Mgmt0.isSelected()) {
				VSMInstallWizard.wizData.getDataMap().put("l3Interface", "mgmt0");
				VSMInstallWizard.wizData.getDataMap().put("l3HostVlanValue", l3MgmtHostVlanValue.getText());
			} else if (l3Control0.isSelected()) {
				VSMInstallWizard.wizData.getDataMap().put("l3Interface", "control0");
				VSMInstallWizard.wizData.getDataMap().put("l3ControlIp", l3ControlIpValue.getText());
				VSMInstallWizard.wizData.getDataMap().put("l3ControlSubnetValue",
						l3ControlSubnetValue.getText());
				VSMInstallWizard.wizData.getDataMap().put("l3ControlGatewayValue",
						l3ControlGatewayValue.getText());
				VSMInstallWizard.wizData.getDataMap().put("l3HostVlanValue", l3ControlHostVlanValue.getText());
			} else {
				N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
			}

			N1KVLogger.info("SAVING L3:");
			// The log takes the control0 path whenever mgmt0 is not selected.
			if (l3Mgmt0.isSelected()) {
				N1KVLogger.info("L3 Interface: mgmt0");
				N1KVLogger
						.info("L3 Host VLAN ID: " + l3MgmtHostVlanValue.getText());
			} else {
				N1KVLogger.info("L3 Interface: control0");
				N1KVLogger.info("L3 IP: " + l3ControlIpValue.getText());
				N1KVLogger.info("L3 Subnet: " + l3ControlSubnetValue.getText());
				N1KVLogger.info("L3 Gateway: "
						+ l3ControlGatewayValue.getText());
				N1KVLogger.info("L3 Host VLAN ID: "
						+ l3ControlHostVlanValue.getText());
			}
			N1KVLogger.info("END L3");
		}

		// LoadData marks the page busy on construction and, when started, clears the busy state
		// and lets the wizard continue.
		return new LoadData();
	}

	private void initComponents() throws RuntimeFault, RemoteException {
		// removeAll empties the page so a rebuild from recycle starts fresh; initConstraints must
		// run before the first addLastField, which applies lastConstraints.
		removeAll();
		initConstraints();

		form = new JPanel();
		form.setLayout(new GridBagLayout());
		setLayout(new BorderLayout());
		add(form, BorderLayout.NORTH);

		// The selected host's IP; switches and port groups below are kept only when their host IP
		// equals it.
		String selectedHost = (String) VSMInstallWizard.wizData.getDataMap().get("selectedHost");

		// Choose vSwitch port group
		final String CHOOSE_VSWITCH_PANEL_NAME = "Choose vSwitch Port Group";
		this.vswitchPanel = new JPanel();
		vswitchPanel.setLayout(new GridLayout(1, 2));
		Dimension d = new Dimension(200, 25);
		vswitchPanel.add(new JLabel(CHOOSE_VSWITCH_PANEL_NAME + ":"));
		ArrayList<Vswitch> switches = (ArrayList<Vswitch>) VSMInstallWizard.wizData.getDataMap()
				.get("allSwitches");
		ArrayList<Vswitch> chosenSwitches = new ArrayList<Vswitch>();
		// Display only the vSwitches on the selected host
		for (int p = 0; p < switches.size(); p++) {
			Vswitch aSwitch = (Vswitch) switches.get(p);

			if (aSwitch.getParent().getIp().equals(selectedHost)) {
				chosenSwitches.add(aSwitch);
			}
		}
		this.dvs = new JComboBox(chosenSwitches.toArray());
		vswitchPanel.add(dvs);

		ArrayList<Vlan> allPgrps = (ArrayList<Vlan>) VSMInstallWizard.wizData.getDataMap().get(
				"allPortGroups");

		// get only the vlan from the selected host
		// first build the arraylist of the switches of the selected host
		ArrayList<Vswitch> hostSwitches = new ArrayList<Vswitch>();
		// hostSwitches is built with the same host test as chosenSwitches, so both lists end up
		// holding the same switches.
		for (int e = 0; e < switches.size(); e++) {
			if (((Vswitch) switches.get(e)).getParent().getIp().equals(selectedHost)) {
				hostSwitches.add((Vswitch) switches.get(e));
			}
		}
		// build the arraylist of the allowed port groups
		ArrayList<Vlan> chosenPgrps = new ArrayList<Vlan>();
		// A port group is kept when its vSwitch name and host IP match one of the host's switches;
		// for example, a port group on a switch named vSwitch0 of the selected host is kept, while
		// one on vSwitch0 of another host is dropped. The kept list, in switch order, fills all
		// three existing port group combos.
		for (Vswitch foundVswitch : hostSwitches) {
			for (int e = 0; e < allPgrps.size(); e++) {
				if (((Vlan) allPgrps.get(e)).getVswitch()
						.equals(foundVswitch.getName())
						&& ((Vlan) allPgrps.get(e)).getHost().getIp()
								.equals(foundVswitch.getParent().getIp())) {
					chosenPgrps.add((Vlan) allPgrps.get(e));
				}
			}
		}
		// Builds a space-separated list of the kept port group names for the log.
		String tmp = new String();
		for (int q = 0; q < chosenPgrps.size(); q++) {
			tmp = tmp + " " + ((Vlan) chosenPgrps.get(q)).getName();
		}
		N1KVLogger.info(tmp);
		this.filteredPgrps = chosenPgrps;
		// This blank label is row 0 of form; the row count matters because the L3 panel is later
		// inserted at index 10.
		addLastField(new JLabel(), form);

		// Enable basic configuration. Add radio button for clean configuration.
		JPanel netConfPanel = new JPanel();

		// The three mode buttons share one ButtonGroup, so selecting one clears the others, and a
		// single NetworkConfigListener switches the layout by action command.
		networkConfigBasic = new JRadioButton(
				"Default L2: Choose the Management VLAN for all port groups.",
				true);
		networkConfigBasic.setActionCommand("networkConfigBasic");
		networkConfigAdv = new JRadioButton(
				"Advanced L2: Configure each port group individually.");
		networkConfigAdv.setActionCommand("networkConfigAdv");
		networkConfigL3 = new JRadioButton(
				"Advanced L3: Configure port groups for L3.");
		networkConfigL3.setActionCommand("networkConfigL3");
		networkConfigMethod = new ButtonGroup();
		networkConfigMethod.add(networkConfigBasic);
		networkConfigMethod.add(networkConfigAdv);
		networkConfigMethod.add(networkConfigL3);
		NetworkConfigListener ncl = new NetworkConfigListener();
		networkConfigBasic.addActionListener(ncl);
		networkConfigAdv.addActionListener(ncl);
		networkConfigL3.addActionListener(ncl);

		// Four rows: the prompt label and the three mode buttons.
		netConfPanel.setLayout(new GridLayout(4, 1));
		netConfPanel.add(new JLabel("Please choose a configuration option: "));
		networkConfigAdv.setSelected(false);
		networkConfigL3.setSelected(false);
		networkConfigBasic.setSelected(true);
		netConfPanel.add(networkConfigBasic);
		netConfPanel.add(networkConfigAdv);
		netConfPanel.add(networkConfigL3);

		addLastField(netConfPanel, form);
		addLastField(new JLabel(""), form);

		// Configure control port group
		controlLabel = new JLabel("Control Port Group:");
		// The Create New button gets no action command, so its events carry the button text and
		// fall into the else branch of ControlListener; the management and packet pairs work the
		// same way.
		chooseControlOld = new JRadioButton("Choose Existing", true);
		chooseControlOld.setActionCommand("controlOld");
		chooseControlNew = new JRadioButton("Create New");
		chooseControl = new ButtonGroup();
		chooseControl.add(chooseControlOld);
		chooseControl.add(chooseControlNew);
		ControlListener cl = new ControlListener();
		chooseControlOld.addActionListener(cl);
		chooseControlNew.addActionListener(cl);

		PortGroupListener pgl = new PortGroupListener();

		chooseControlPanel = new JPanel();
		chooseControlPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		chooseControlPanel.add(controlLabel);
		chooseControlPanel.add(chooseControlOld);
		chooseControlPanel.add(chooseControlNew);
		addLastField(chooseControlPanel, form);

		JPanel controlMain = new JPanel();
		controlMain.setLayout(new GridLayout(1, 2));

		// Each combo gets its own array copy of the kept port groups, so selections in the
		// control, management and packet combos are independent of one another.
		controlOld = new JComboBox(chosenPgrps.toArray());
		controlOld.setActionCommand("controlOld");
		controlOld.addActionListener(pgl);
		controlPanel1 = new JPanel();
		controlPanel1
				.setToolTipText("Provides control connectivity between the Nexus 1000V VSM and VEMs. Please associate it with the port group that corresponds to the \"control VLAN\" configured in the VSM.");
		JLabel oldControlLabel = new JLabel("Port Group:");
		controlPanel1.setLayout(new GridLayout(2, 1));
		JPanel controlPanel1drop = new JPanel();
		controlPanel1drop.setLayout(new FlowLayout(FlowLayout.LEADING));
		controlPanel1drop.add(oldControlLabel);
		controlPanel1drop.add(controlOld);
		JPanel controlPanel1right = new JPanel();
		controlPanel1right.setLayout(new FlowLayout(FlowLayout.LEADING));
		controlOldDesc = new JLabel();
		// The description shows the vSwitch of the first port group; with an empty list the
		// selection is null, getVswitch returns null, and the label reads "Not accessible."
		Vswitch vs = getVswitch((Vlan) controlOld.getSelectedItem());
		if (vs == null) {
			controlOldDesc.setText("Not accessible.");
		} else {
			// truncatePnicList shortens the vSwitch text when it holds more than three
			// comma-separated parts.
			controlOldDesc.setText(truncatePnicList(vs.toString()));
		}

		controlPanel1right.add(new JLabel("vSwitch:      "));
		controlPanel1right.add(controlOldDesc);
		controlPanel1.add(controlPanel1drop);
		controlPanel1.add(controlPanel1right);

		controlPanel2 = new JPanel();
		controlPanel2.setLayout(new GridLayout(3, 2));
		final JLabel newControlVlanLabel = new JLabel("VLAN ID:");
		final JLabel newControlNameLabel = new JLabel("Port Group Name:");
		final JLabel newControlVsLabel = new JLabel("vSwitch:");
		// These locals shadow the same-named members until they are stored into them further down;
		// the listeners and validation read the members.
		final JTextField controlNewName = new JTextField(10);
		final JTextField controlNewVlan = new JTextField(10);
		final JComboBox controlNewVs = new JComboBox(chosenSwitches.toArray());
		controlPanel2.add(newControlNameLabel);
		controlPanel2.add(controlNewName);
		controlPanel2.add(newControlVlanLabel);
		controlPanel2.add(controlNewVlan);
		controlPanel2.add(newControlVsLabel);
		controlPanel2.add(controlNewVs);

		// Detail panels start hidden; Advanced L2 and L3 make them visible.
		controlPanel1.setVisible(false);
		controlPanel2.setVisible(false);

		controlMain.add(controlPanel1);
		controlMain.add(controlPanel2);
		addLastField(controlMain, form);

		this.controlNewName = controlNewName;
		this.controlNewVlan = controlNewVlan;
		this.controlNewVs = controlNewVs;
		// Entry fields stay disabled until Create New is chosen, to match Choose Existing as the
		// default.
		controlNewName.setEnabled(false);
		controlNewVlan.setEnabled(false);
		controlNewVs.setEnabled(false);
		addLastField(new JLabel(), form);

		// Configure management port group
		managementLabel = new JLabel("Management Port Group:");
		chooseManagementOld = new JRadioButton("Choose Existing", true);
		chooseManagementOld.setActionCommand("managementOld");
		chooseManagementNew = new JRadioButton("Create New");
		chooseManagement = new ButtonGroup();
		chooseManagement.add(chooseManagementOld);
		chooseManagement.add(chooseManagementNew);
		ManagementListener ml = new ManagementListener();
		chooseManagementOld.addActionListener(ml);
		chooseManagementNew.addActionListener(ml);

		chooseManagementPanel = new JPanel();
		chooseManagementPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		chooseManagementPanel.add(managementLabel);
		chooseManagementPanel.add(chooseManagementOld);
		chooseManagementPanel.add(chooseManagementNew);
		addLastField(chooseManagementPanel, form);

		JPanel managementMain = new JPanel();
		managementMain.setLayout(new GridLayout(1, 2));
		managementOld = new JComboBox(chosenPgrps.toArray());
		managementOld.setActionCommand("managementOld");
		managementOld.addActionListener(pgl);
		managementPanel1 = new JPanel();
		managementPanel1.setLayout(new GridLayout(2, 1));
		managementPanel1.setToolTipText("This network provides connectivity (ssh/telnet/scp) to the Cisco Nexus 1000V Virtual Supervisor Module. Please associate it with the port group that corresponds to the subnet, the \"interface mgmt0\" is configured within the VSM.");
		JLabel oldManagementLabel = new JLabel("Port Group:");
		JPanel managementPanel1drop = new JPanel();
		managementPanel1drop.setLayout(new FlowLayout(FlowLayout.LEADING));
		managementPanel1drop.add(oldManagementLabel);
		managementPanel1drop.add(managementOld);
		JPanel managementPanel1right = new JPanel();
		managementPanel1right.setLayout(new FlowLayout(FlowLayout.LEADING));
		managementOldDesc = new JLabel();
		Vswitch mgmtVs = getVswitch((Vlan) managementOld.getSelectedItem());
		if (mgmtVs == null) {
			managementOldDesc.setText("Not accessible.");
		} else {
			managementOldDesc.setText(truncatePnicList(mgmtVs.toString()));
		}
		managementPanel1right.add(new JLabel("vSwitch:      "));
		managementPanel1right.add(managementOldDesc);
		managementPanel1.add(managementPanel1drop);
		managementPanel1.add(managementPanel1right);

		managementPanel2 = new JPanel();
		managementPanel2.setLayout(new GridLayout(3, 2));
		final JLabel newMgmtVlanLabel = new JLabel("VLAN ID:");
		final JLabel newMgmtNameLabel = new JLabel("Port Group Name:");
		final JLabel newMgmtVsLabel = new JLabel("vSwitch:");
		final JTextField managementNewVlan = new JTextField(10);
		final JTextField managementNewName = new JTextField(10);
		final JComboBox mgmtNewVs = new JComboBox(chosenSwitches.toArray());
		managementPanel2.add(newMgmtNameLabel);
		managementPanel2.add(managementNewName);
		managementPanel2.add(newMgmtVlanLabel);
		managementPanel2.add(managementNewVlan);
		managementPanel2.add(newMgmtVsLabel);
		managementPanel2.add(mgmtNewVs);

		managementPanel1.setVisible(false);
		managementPanel2.setVisible(false);

		managementMain.add(managementPanel1);
		managementMain.add(managementPanel2);
		addLastField(managementMain, form);

		this.managementNewName = managementNewName;
		this.managementNewVlan = managementNewVlan;
		this.mgmtNewVs = mgmtNewVs;
		managementNewName.setEnabled(false);
		managementNewVlan.setEnabled(false);
		mgmtNewVs.setEnabled(false);
		addLastField(new JLabel(), form);

		// Configure packet port group
		packetLabel = new JLabel("Packet Port Group:");
		choosePacketOld = new JRadioButton("Choose Existing", true);
		choosePacketOld.setActionCommand("packetOld");
		choosePacketNew = new JRadioButton("Create New");
		choosePacket = new ButtonGroup();
		choosePacket.add(choosePacketOld);
		choosePacket.add(choosePacketNew);
		PacketListener pl = new PacketListener();
		choosePacketOld.addActionListener(pl);
		choosePacketNew.addActionListener(pl);

		choosePacketPanel = new JPanel();
		choosePacketPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		choosePacketPanel.add(packetLabel);
		choosePacketPanel.add(choosePacketOld);
		choosePacketPanel.add(choosePacketNew);
		addLastField(choosePacketPanel, form);

		packetOld = new JComboBox(chosenPgrps.toArray());
		packetOld.setActionCommand("packetOld");
		packetOld.addActionListener(pgl);
		JPanel packetMain = new JPanel();
		packetMain.setLayout(new GridLayout(1, 2));
		packetPanel1 = new JPanel();
		packetPanel1.setToolTipText("Provides internal packet connectivity between the Nexus 1000V VSM and VEMs. Please associate it with the port group that corresponds to the \"packet VLAN\" configured in the VSM.");
		JLabel oldPacketLabel = new JLabel("Port Group:");
		packetPanel1.setLayout(new GridLayout(2, 1));
		JPanel packetPanel1drop = new JPanel();
		packetPanel1drop.setLayout(new FlowLayout(FlowLayout.LEADING));
		packetPanel1drop.add(oldPacketLabel);
		packetPanel1drop.add(packetOld);
		JPanel packetPanel1right = new JPanel();
		packetPanel1right.setLayout(new FlowLayout(FlowLayout.LEADING));
		packetOldDesc = new JLabel();
		Vswitch packetVs = getVswitch((Vlan) packetOld.getSelectedItem());
		if (packetVs == null) {
			packetOldDesc.setText("Not accessible.");
		} else {
			packetOldDesc.setText(truncatePnicList(packetVs.toString()));
		}
		packetPanel1right.add(new JLabel("vSwitch:      "));
		packetPanel1right.add(packetOldDesc);
		packetPanel1.add(packetPanel1drop);
		packetPanel1.add(packetPanel1right);

		packetPanel2 = new JPanel();
		packetPanel2.setLayout(new GridLayout(3, 2));
		final JLabel newPacketVlanLabel = new JLabel("VLAN ID:");
		final JLabel newPacketNameLabel = new JLabel("Port Group Name:");
		final JLabel newPacketVsLabel = new JLabel("vSwitch:");
		final JTextField packetNewVlan = new JTextField(10);
		final JTextField packetNewName = new JTextField(10);
		final JComboBox packetNewVs = new JComboBox(chosenSwitches.toArray());
		packetPanel2.add(newPacketNameLabel);
		packetPanel2.add(packetNewName);
		packetPanel2.add(newPacketVlanLabel);
		packetPanel2.add(packetNewVlan);
		packetPanel2.add(newPacketVsLabel);
		packetPanel2.add(packetNewVs);

		packetPanel1.setVisible(false);
		packetPanel2.setVisible(false);

		packetMain.add(packetPanel1);
		packetMain.add(packetPanel2);
		addLastField(packetMain, form);

		this.packetNewName = packetNewName;
		this.packetNewVlan = packetNewVlan;
		this.packetNewVs = packetNewVs;
		packetNewName.setEnabled(false);
		packetNewVlan.setEnabled(false);
		packetNewVs.setEnabled(false);

		// Pressing Enter in a new VLAN ID field fires an action event, which re-runs
		// validateContents.
		controlNewVlan.addActionListener(new TextListener());
		managementNewVlan.addActionListener(new TextListener());
		packetNewVlan.addActionListener(new TextListener());

		// Create L3 panel.
		l3Panel = new JPanel();
		// The vertical box holds the interface chooser on top and a single data panel under it,
		// which L3Listener swaps.
		l3Panel.setLayout(new BoxLayout(l3Panel, BoxLayout.Y_AXIS));

		l3Mgmt0 = new JRadioButton("mgmt0");
		l3Control0 = new JRadioButton("control0");
		l3Mgmt0.setActionCommand("l3Mgmt0");
		l3Control0.setActionCommand("l3Control0");
		L3Listener l3listener = new L3Listener();
		l3Mgmt0.addActionListener(l3listener);
		l3Control0.addActionListener(l3listener);
		// mgmt0 is the default, matching l3MgmtData as the data panel added first below.
		l3Mgmt0.setSelected(true);
		l3Interface = new ButtonGroup();
		l3Interface.add(l3Mgmt0);
		l3Interface.add(l3Control0);

		l3InterfacePanel = new JPanel();
		l3InterfacePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		l3InterfacePanel.add(new JLabel("Choose an interface for L3 Connectivity: "));
		l3InterfacePanel.add(l3Mgmt0);
		l3InterfacePanel.add(l3Control0);

		l3MgmtData = new JPanel();
		final JLabel l3MgmtHostVlan = new JLabel(
				"    Enter L3 mgmt0 Interface Port Profile VLAN ID: ");
		l3MgmtHostVlanValue = new JTextField();
		l3MgmtData.setLayout(new GridLayout(1, 2));
		l3MgmtData.add(l3MgmtHostVlan);
		l3MgmtData.add(l3MgmtHostVlanValue);

		l3ControlData = new JPanel();
		final JLabel l3ControlIp = new JLabel("    L3 interface control0 IP address: ");
		l3ControlIpValue = new JTextField();
		final JLabel l3ControlSubnet = new JLabel("    L3 interface control0 subnet mask: ");
		l3ControlSubnetValue = new JTextField();
		final JLabel l3ControlGateway = new JLabel("    L3 interface control0 gateway: ");
		l3ControlGatewayValue = new JTextField();
		final JLabel l3ControlHostVlan = new JLabel(
				"    Enter L3 control0 Interface Port Profile VLAN ID: ");
		l3ControlHostVlanValue = new JTextField();
		// Four rows of label and field, for the IP address, mask, gateway and VLAN ID.
		l3ControlData.setLayout(new GridLayout(4, 2));
		l3ControlData.add(l3ControlIp);
		l3ControlData.add(l3ControlIpValue);
		l3ControlData.add(l3ControlSubnet);
		l3ControlData.add(l3ControlSubnetValue);
		l3ControlData.add(l3ControlGateway);
		l3ControlData.add(l3ControlGatewayValue);
		l3ControlData.add(l3ControlHostVlan);
		l3ControlData.add(l3ControlHostVlanValue);

		l3Panel.add(l3InterfacePanel);
		l3Panel.add(l3MgmtData);

		// Resetting the radios with setSelected fires no action events, which is why the entry
		// fields were disabled directly when they were built.
		hideComps();
		chooseControlOld.setSelected(true);
		chooseControlNew.setSelected(false);
		chooseManagementOld.setSelected(true);
		chooseManagementNew.setSelected(false);
		choosePacketOld.setSelected(true);
		choosePacketNew.setSelected(false);

		// Re-selecting the current index fires an action event even though the item is unchanged,
		// so PortGroupListener recomputes the description; the guard skips empty combos.
		if (controlOld.getItemCount() > 0) {
			controlOld.setSelectedIndex(controlOld.getSelectedIndex());
		}

		if (packetOld.getItemCount() > 0) {
			packetOld.setSelectedIndex(packetOld.getSelectedIndex());
		}

		networkConfigBasic.setSelected(true);
	}

	/**
	 * Hides the chooser rows and vswitchPanel but not the detail panels, whose visibility callers
	 * set on their own; showComps undoes everything here except vswitchPanel.
	 */
	private void hideComps() {
		vswitchPanel.setVisible(false);
		chooseControlPanel.setVisible(false);
		chooseControlOld.setVisible(false);
		chooseControlNew.setVisible(false);
		controlLabel.setVisible(false);
		chooseManagementPanel.setVisible(false);
		chooseManagementOld.setVisible(false);
		chooseManagementNew.setVisible(false);
		managementLabel.setVisible(false);
		choosePacketPanel.setVisible(false);
		choosePacketOld.setVisible(false);
		choosePacketNew.setVisible(false);
		packetLabel.setVisible(false);
	}

	private void showComps() {
		chooseControlPanel.setVisible(true);
		chooseControlOld.setVisible(true);
		chooseControlNew.setVisible(true);
		controlLabel.setVisible(true);
		chooseManagementPanel.setVisible(true);
		chooseManagementOld.setVisible(true);
		chooseManagementNew.setVisible(true);
		managementLabel.setVisible(true);
		choosePacketPanel.setVisible(true);
		choosePacketOld.setVisible(true);
		choosePacketNew.setVisible(true);
		packetLabel.setVisible(true);
	}

	public void initConstraints() {

		// Template for a component that ends its row: REMAINDER width, horizontal fill and all the
		// spare width. The other two templates are clones with one or two fields changed, so
		// editing them leaves this one intact.
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1.0;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);

		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		// RELATIVE makes the component the next-to-last one in its row.
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		// Labels take one column and no spare width, so the fields to their right grow instead.
		labelConstraints.weightx = 0.0;
		labelConstraints.gridwidth = 1;
	}

	public void addLastField(Component c, Container parent) {
		// The parent must use GridBagLayout or the cast fails; setConstraints stores a copy, so
		// one template can serve every component added this way.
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
	 * Creates the label, places it with labelConstraints and returns it to the caller.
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
	 * Widget references that each initComponents call rebuilds; the listeners and validation read
	 * whichever set was built last.
	 */
	JPanel form = null;
	JComboBox dvs = null;
	JRadioButton networkConfigBasic = null;
	JRadioButton networkConfigAdv = null;
	JRadioButton networkConfigL3 = null;
	ButtonGroup networkConfigMethod = null;
	JLabel controlLabel = null;
	JPanel controlPanel1 = null;
	JPanel controlPanel2 = null;
	JRadioButton chooseControlOld = null;
	JRadioButton chooseControlNew = null;
	JLabel managementLabel = null;
	JPanel managementPanel1 = null;
	JPanel managementPanel2 = null;
	JRadioButton chooseManagementOld = null;
	JRadioButton chooseManagementNew = null;
	JLabel packetLabel = null;
	JPanel packetPanel1 = null;
	JPanel packetPanel2 = null;
	JRadioButton choosePacketOld = null;
	JRadioButton choosePacketNew = null;
	JPanel l3Panel = null;
	JPanel l3MgmtData = null;
	JPanel l3ControlData = null;
	JPanel l3InterfacePanel = null;
	JRadioButton l3Mgmt0 = null;
	JRadioButton l3Control0 = null;
	ButtonGroup l3Interface = null;
	JTextField l3MgmtIpValue = null;
	JTextField l3MgmtSubnetValue = null;
	JTextField l3MgmtHostVlanValue = null;
	JTextField l3ControlIpValue = null;
	JTextField l3ControlSubnetValue = null;
	JTextField l3ControlGatewayValue = null;
	JTextField l3ControlHostVlanValue = null;
	JPanel vswitchPanel = null;
	ButtonGroup chooseControl = null;
	ButtonGroup choosePacket = null;
	ButtonGroup chooseManagement = null;
	JComboBox controlOld = null;
	JComboBox managementOld = null;
	JComboBox packetOld = null;
	JTextField controlNewName = null;
	JTextField controlNewVlan = null;
	JComboBox controlNewVs = null;
	JTextField managementNewName = null;
	JTextField managementNewVlan = null;
	JComboBox mgmtNewVs = null;
	JTextField packetNewName = null;
	JTextField packetNewVlan = null;
	JComboBox packetNewVs = null;
	JLabel controlOldDesc = null;
	JLabel managementOldDesc = null;
	JLabel packetOldDesc = null;
	JPanel chooseControlPanel = null;
	JPanel chooseManagementPanel = null;
	JPanel choosePacketPanel = null;
	/**
	 * Host-filtered port groups kept by initComponents.
	 */
	ArrayList<Vlan> filteredPgrps = null;

	/**
	 * Layout templates set by initConstraints; null until it runs.
	 */
	private GridBagConstraints lastConstraints = null;
	private GridBagConstraints middleConstraints = null;
	private GridBagConstraints labelConstraints = null;

	/**
	 * Returns a comma-separated String of physical NICs; lists with more than
	 * three entries are cut to the first two.
	 * 
	 * @param value
	 *            Comma-separated list of NICs
	 * @return Truncated String of pNICs
	 */
	private static String truncatePnicList(String value) {
		// Tokens keep their spaces, so "a, b, c, d" becomes "a,  b,..." with two spaces, while a
		// string of three or fewer parts, or an empty string, comes back unchanged.
		StringTokenizer tokenizer = new StringTokenizer(value, ",");
		if (tokenizer.countTokens() <= 3) {
			return value;
		} else {
			return tokenizer.nextToken() + ", " + tokenizer.nextToken() + ","
					+ "...";
		}
	}

	/**
	 * This refreshes all inventory.
	 */
	class RefreshInventory extends WizardPanelNavResult {

		RefreshInventory() {
			// Runs when allowBack creates the result, before the framework calls start.
			SwitchVMPage.this.setBusy(true);
		}

		@Override
		public void start(Map settings, ResultProgressHandle progress) {
			progress.setBusy("Refreshing Inventory...");
			N1KVLogger.info("Starting to re-retrieve inventory");
			VcHelper vcConnection = VSMInstallWizard.vcConnection;
			// The reloaded inventory replaces "rootFolder" in the shared map, and the page is
			// marked not busy before PROCEED is reported.
			Folder rootFolder = VcHelper.getInventory();
			VSMInstallWizard.wizData.getDataMap().put("rootFolder", rootFolder);
			SwitchVMPage.this.setBusy(false);
			N1KVLogger.info("Finished re-retrieving inventory.");
			progress.finished(WizardPanelNavResult.PROCEED);
		}
	}

	/**
	 * Allows the user to proceed past this page.
	 * 
	 */
	class LoadData extends WizardPanelNavResult {

		LoadData() {
			// LoadData does no work of its own; it only toggles busy and proceeds.
			SwitchVMPage.this.setBusy(true);
		}

		@Override
		public void start(Map settings, ResultProgressHandle progress) {
			SwitchVMPage.this.setBusy(false);
			progress.finished(WizardPanelNavResult.PROCEED);
		}
	}

	// Listeners
	class ControlListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.out.print("ActionEvent received: ");
			// Of the two buttons, only Choose Existing sets "controlOld". Any other command, such
			// as the default text of Create New, enables the entry fields and disables the
			// existing port group combo and its description.
			if (e.getActionCommand().equals("controlOld")) {
				N1KVLogger.info("choose existing control");
				controlNewName.setEnabled(false);
				controlNewVlan.setEnabled(false);
				controlNewVs.setEnabled(false);
				controlOld.setEnabled(true);
				controlOldDesc.setEnabled(true);
			} else {
				N1KVLogger.info("create new control");
				controlOld.setEnabled(false);
				controlOldDesc.setEnabled(false);
				controlNewName.setEnabled(true);
				controlNewVlan.setEnabled(true);
				controlNewVs.setEnabled(true);
			}
		}
	}

	class ManagementListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.out.print("ActionEvent received: ");
			// Same toggling as ControlListener, applied to the management rows.
			if (e.getActionCommand().equals("managementOld")) {
				N1KVLogger.info("choose existing management");
				managementNewName.setEnabled(false);
				managementNewVlan.setEnabled(false);
				mgmtNewVs.setEnabled(false);
				managementOld.setEnabled(true);
				managementOldDesc.setEnabled(true);
			} else {
				N1KVLogger.info("create new management");
				managementOld.setEnabled(false);
				managementOldDesc.setEnabled(false);
				managementNewName.setEnabled(true);
				managementNewVlan.setEnabled(true);
				mgmtNewVs.setEnabled(true);
			}
		}
	}

	class PacketListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.out.print("ActionEvent received: ");
			// Same toggling as ControlListener, applied to the packet rows.
			if (e.getActionCommand().equals("packetOld")) {
				N1KVLogger.info("choose existing packet");
				packetNewName.setEnabled(false);
				packetNewVlan.setEnabled(false);
				packetNewVs.setEnabled(false);
				packetOld.setEnabled(true);
				packetOldDesc.setEnabled(true);
			} else {
				N1KVLogger.info("create new packet");
				packetOld.setEnabled(false);
				packetOldDesc.setEnabled(false);
				packetNewName.setEnabled(true);
				packetNewVlan.setEnabled(true);
				packetNewVs.setEnabled(true);
			}
		}
	}

	// L3 Listener
	class L3Listener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.out.print("L3 ActionEvent received: ");

			// Removing both data panels before adding the chosen one keeps exactly one under the
			// chooser, whichever was shown before; updateUI then refreshes the page.
			if (e.getActionCommand().equals("l3Mgmt0")) {
				N1KVLogger.info("L3 Interface change: mgmt0");
				l3Panel.remove(l3MgmtData);
				l3Panel.remove(l3ControlData);
				l3Panel.add(l3MgmtData);
				updateUI();
			} else if (e.getActionCommand().equals("l3Control0")) {
				N1KVLogger.info("L3 Interface change: control0");
				l3Panel.remove(l3MgmtData);
				l3Panel.remove(l3ControlData);
				l3Panel.add(l3ControlData);
				updateUI();
			}
		}
	}

	// Re-validates the page when a VLAN ID field fires an action
	class TextListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// validateContents decides from the page's fields alone, so no component or event is
			// passed.
			validateContents(null, null);
		}
	}

	// Switches the page layout between Default L2, Advanced L2 and Advanced L3
	class NetworkConfigListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			N1KVLogger.info("NetConf ActionEvent received: ");

			// Default L2 hides the chooser rows, detail panels and L3 panel, returns each port
			// group to Choose Existing and disables all entry fields, which leaves only the
			// existing combos enabled.
			if (e.getActionCommand().equals("networkConfigBasic")) {
				hideComps();
				l3Panel.setVisible(false);
				remove(l3Panel);
				chooseControlOld.setSelected(true);
				chooseControlNew.setSelected(false);
				chooseManagementOld.setSelected(true);
				chooseManagementNew.setSelected(false);
				choosePacketOld.setSelected(true);
				choosePacketOld.setSelected(false);

				// NEEDS TO BE REFACTORED INTO A FUNCTION
				if (controlOld.getItemCount() > 0) {
					controlOld.setSelectedIndex(controlOld.getSelectedIndex());
				}

				if (packetOld.getItemCount() > 0) {
					packetOld.setSelectedIndex(packetOld.getSelectedIndex());
				}

				controlPanel1.setVisible(false);
				controlPanel2.setVisible(false);
				managementPanel1.setVisible(false);
				managementPanel2.setVisible(false);
				packetPanel1.setVisible(false);
				packetPanel2.setVisible(false);

				chooseControlPanel.setVisible(false);
				chooseManagementPanel.setVisible(false);
				choosePacketPanel.setVisible(false);

				controlNewName.setEnabled(false);
				controlNewVlan.setEnabled(false);
				controlNewVs.setEnabled(false);
				managementNewName.setEnabled(false);
				managementNewVlan.setEnabled(false);
				mgmtNewVs.setEnabled(false);
				packetNewName.setEnabled(false);
				packetNewVlan.setEnabled(false);
				packetNewVs.setEnabled(false);

				controlOld.setEnabled(true);
				controlOldDesc.setEnabled(true);
				managementOld.setEnabled(true);
				managementOldDesc.setEnabled(true);
				packetOld.setEnabled(true);
				packetOldDesc.setEnabled(true);

				revalidate();
				updateUI();
			} else if (e.getActionCommand().equals("networkConfigAdv")) {
				// Advanced L2 first hides and then shows the chooser rows, and makes all six
				// detail panels visible with Choose Existing selected.
				hideComps();
				l3Panel.setVisible(false);
				remove(l3Panel);
				showComps();
				chooseControlOld.setSelected(true);
				chooseControlNew.setSelected(false);
				chooseManagementOld.setSelected(true);
				chooseManagementNew.setSelected(false);
				choosePacketOld.setSelected(true);
				choosePacketNew.setSelected(false);
				controlPanel1.setVisible(true);
				controlPanel2.setVisible(true);
				managementPanel1.setVisible(true);
				managementPanel2.setVisible(true);
				packetPanel1.setVisible(true);
				packetPanel2.setVisible(true);

				chooseControlPanel.setVisible(true);
				chooseManagementPanel.setVisible(true);
				choosePacketPanel.setVisible(true);

				revalidate();
				updateUI();
			} else if (e.getActionCommand().equals("networkConfigL3")) {
				// L3 shows the control and management rows, hides the packet rows and inserts
				// l3Panel at form index 10, ahead of the packet detail row; recycle repeats these
				// steps when it restores L3.
				hideComps();
				remove(l3Panel);

				chooseControlPanel.setVisible(true);
				chooseControlOld.setVisible(true);
				chooseControlNew.setVisible(true);
				controlLabel.setVisible(true);
				chooseManagementPanel.setVisible(true);
				chooseManagementOld.setVisible(true);
				chooseManagementNew.setVisible(true);
				managementLabel.setVisible(true);
				controlPanel1.setVisible(true);
				controlPanel2.setVisible(true);
				managementPanel1.setVisible(true);
				managementPanel2.setVisible(true);
				packetLabel.setVisible(false);
				packetPanel1.setVisible(false);
				packetPanel2.setVisible(false);
				choosePacketPanel.setVisible(false);

				l3Panel.setVisible(true);
				form.add(l3Panel, 10);
				revalidate();
				updateUI();
			}
		}
	}

	// Updates the vswitch associated with a portgroup during selections
	class PortGroupListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// The combos share their action commands with the Choose Existing buttons, but only
			// the combos are wired to this listener, so each command here means an existing port
			// group was picked. A null selection, as in an empty combo, returns early; otherwise
			// the description shows the matched vSwitch text, shortened by truncatePnicList.
			if (e.getActionCommand().equals("controlOld")) {
				N1KVLogger
						.info("Control Old Pg ActionEvent received: ");
				if (controlOld.getSelectedItem() == null) {
					return;
				}
				controlOldDesc.setText(truncatePnicList(getVswitch(
						(Vlan) controlOld.getSelectedItem()).toString()));
			} else if (e.getActionCommand().equals("managementOld")) {
				N1KVLogger
						.info("Management Old Pg ActionEvent received: ");
				if (managementOld.getSelectedItem() == null) {
					return;
				}
				managementOldDesc.setText(truncatePnicList(getVswitch(
						(Vlan) managementOld.getSelectedItem()).toString()));
			} else if (e.getActionCommand().equals("packetOld")) {
				N1KVLogger
						.info("Packet Old Pg ActionEvent received: ");
				if (packetOld.getSelectedItem() == null) {
					return;
				}
				packetOldDesc.setText(truncatePnicList(getVswitch(
						(Vlan) packetOld.getSelectedItem()).toString()));
			}

		}
	}
}
