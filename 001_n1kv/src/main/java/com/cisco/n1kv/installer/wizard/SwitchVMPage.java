/*
 * Builds and runs the networking step of an install wizard. For each of the control, management
 * and packet port groups, the user picks an existing port group or gives the name, VLAN ID and
 * vSwitch of a new one. The user also chooses an L2 or L3 setup and, for L3, the interface fields.
 * All state lives in the shared map from VSMInstallWizard.wizData.getDataMap(): initComponents
 * reads host, VM, switch and port group lists from it to build the widgets, validateContents
 * checks what was entered, allowNext writes the choices back under fixed keys, and recycle
 * rebuilds the widgets and restores them from those same keys. The "aHost" entry selects one of
 * two layouts: one with existing-or-new choices per group, or one with plain dropdowns for a
 * primary VM and, unless "vsmRedRole" is "standalone", a secondary VM. Inner listener classes
 * show, hide, enable or disable widgets as radio buttons and dropdowns change.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installer.helper.VirtualMachine;
import com.cisco.n1kv.installer.helper.Vlan;
import com.cisco.n1kv.installer.helper.Vswitch;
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
 * This panel lets user choose the vswitch, control/management/packet portgroups
 * or choose a network configuration method (i.e. layer 2 or 3)
 */
public class SwitchVMPage extends WizardPage {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance of the page; the constructor passes it to
	 * VSMInstallWizard.addFileHandler before initComponents runs, so the build's log messages
	 * already go through whatever that call set up.
	 */
	private static Logger N1KVLogger = Logger
			.getLogger(SwitchVMPage.class.getName());

	/**
	 * Registers the page under its class name and description, then builds the widgets. Any
	 * exception from initComponents, such as a null map entry or a failed remote call, is caught,
	 * so construction still completes. The user then sees a short problem message instead of a
	 * broken page.
	 */
	public SwitchVMPage() {
		super(SwitchVMPage.class.getName(), getDescription());
		VSMInstallWizard.addFileHandler(N1KVLogger);
		try {
			initComponents();
		} catch (Exception ex) {
			setProblem("Error during rendering page. Please go back and refresh data.");
			// The full stack trace goes to the log while the user only sees the short message
			// above.
			N1KVLogger.info(VSMInstallWizard.stack2string(ex));
		}
	}

	/**
	 * Static because the constructor passes its result to super(), where no instance method may
	 * yet be called.
	 */
	public static String getDescription() {
		return "Configure Networking";
	}

	/**
	 * Returns the first message that applies, or null when every entered value passes; it reads
	 * only widget state, so it can run before allowNext has stored anything. In the host layout
	 * with L3 chosen, only control and management are checked, then the fields of the selected L3
	 * interface; with L2 the packet group is checked as well. Outside the host layout only the L3
	 * fields are checked, and only when L3 is chosen.
	 */
	protected String validateContents(Component component, Object event) {
		// A missing "aHost" entry counts as the host layout; only the exact string "false"
		// switches to the other one. The same test is repeated in recycle, allowNext,
		// initComponents and NetworkConfigListener.
		boolean isHost = true;
		String h = (String) VSMInstallWizard.wizData.getDataMap()
				.get("aHost");
		if (h != null && h.equals("false")) {
			isHost = false;
		}
		if (isHost) {
			if (networkConfigL3.isSelected()) {
				// Counts the groups being created so the name comparison below runs only when both
				// control and management are new.
				int newPgs = 0;
				if (chooseControlNew.isSelected()) {
					newPgs++;
				}
				if (chooseManagementNew.isSelected()) {
					newPgs++;
				}
				if (newPgs > 1) {
					String controlName = null;
					String managementName = null;

					if (chooseControlNew.isSelected()) {
						controlName = controlNewName.getText();
					}
					if (chooseManagementNew.isSelected()) {
						managementName = managementNewName.getText();
					}
					if (controlName != null && managementName != null) {
						// String.equals is exact, so "PG1" and "pg1" count as different names, and
						// so do "pg1" and "pg1 " with a trailing space.
						if (controlName.equals(managementName)) {
							return "New port groups must have unique names.";
						}
					}
				}

				// One message covers both the character and length rule of validatePgName and the
				// VLAN range of validateText with zero allowed; e.g. name "ctrl" with VLAN "4000"
				// fails the second test because 4000 lies in the excluded band 3968 to 4047.
				if ((chooseControlNew.isSelected() && !validatePgName(controlNewName))
						|| (chooseControlNew.isSelected() && !validateText(
								controlNewVlan, true))) {
					// Logs only the VLAN half of the combined test, as true when the VLAN is
					// invalid.
					N1KVLogger.info("cont val: "
							+ !validateText(controlNewVlan, true));
					return "Please enter a control VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
				}

				// checkDupPgName returns false for a missing field or a name that is blank after
				// trimming; the message below is picked by testing the trimmed length again.
				if (chooseControlNew.isSelected()
						&& !checkDupPgName(controlNewName)) {
					N1KVLogger.info("Duplicated Control Pg Name");
					if (controlNewName.getText().trim().length() == 0) {
						return "Please enter a port group name";
					} else {
						return "A port group named " + controlNewName.getText()
								+ " already exists on the VSM's host.";
					}
				}

				if ((chooseManagementNew.isSelected() && !validatePgName(managementNewName))
						|| (chooseManagementNew.isSelected() && !validateText(
								managementNewVlan, true))) {
					N1KVLogger.info("Mgmt val: "
							+ !validateText(managementNewVlan, true));
					return "Please enter a management VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
				}

				// always need a port group name if management p.g. selected
				if (chooseManagementNew.isSelected()
						&& !checkDupPgName(managementNewName)) {
					N1KVLogger.info("Duplicated Management Pg Name");
					if (managementNewName.getText().trim().length() == 0) {
						return "Please enter a port group name";
					} else {
						return "A port group named "
								+ managementNewName.getText()
								+ " already exists on the VSM's host.";
					}
				}

				// l3Mgmt0 and l3Control0 share the l3Interface button group, so at most one branch
				// applies. The L3 host VLAN must be 1 to 3967 or 4048 to 4093; unlike the port
				// group VLANs above, zero is rejected here.
				if (l3Mgmt0.isSelected()) {
					// result is true when the text fails, so a true value leads to the error
					// return.
					boolean result = !validateText(l3MgmtHostVlanValue, false);
					if (result) {
						N1KVLogger.info("L3MgmtHostVlanValue val: " + result);
						return "Please enter a valid L3 management VLAN ID (range 1-3967, 4048-4093).";
					}
				} else if (l3Control0.isSelected()) {
					if (l3ControlIpValue == null
							|| !validateIp(l3ControlIpValue)) {
						return "Please enter a valid L3 control IP address. (i.e. 192.168.0.10)";
					} else if (l3ControlSubnetValue == null
							|| !validateIp(l3ControlSubnetValue)) {
						return "Please enter a valid L3 control subnet mask. (i.e. 255.255.255.0)";
					} else if (l3ControlGatewayValue == null
							|| !validateIp(l3ControlGatewayValue)) {
						return "Please enter a valid L3 control gateway. (i.e. 192.168.0.1)";
					}
					boolean result = !validateText(l3ControlHostVlanValue, false);
					if (result) {
						N1KVLogger.info("L3ControlHostVlanValue val: " + result);
						return "Please enter a valid L3 control VLAN ID (range 1-3967, 4048-4093).";
					}
				}
			} else {
				// Same counting as the L3 branch but over all three groups, so names are compared
				// pairwise once two or more are new; e.g. control "a", management "b" and packet
				// "a" fails on the control and packet pair.
				int newPgs = 0;
				if (chooseControlNew != null && chooseControlNew.isSelected()) {
					newPgs++;
				}
				if (chooseManagementNew != null
						&& chooseManagementNew.isSelected()) {
					newPgs++;
				}
				if (choosePacketNew != null && choosePacketNew.isSelected()) {
					newPgs++;
				}
				if (newPgs > 1) {
					String controlName = null;
					String managementName = null;
					String packetName = null;

					// A group that uses an existing port group keeps a null name here and drops
					// out of the comparisons.
					if (chooseControlNew.isSelected()) {
						controlName = controlNewName.getText();
					}
					if (chooseManagementNew.isSelected()) {
						managementName = managementNewName.getText();
					}
					if (choosePacketNew.isSelected()) {
						packetName = packetNewName.getText();
					}
					// The three pairwise tests cover every pair among control, management and
					// packet; any pair with a null side is skipped.
					if (controlName != null) {
						if (managementName != null) {
							if (controlName.equals(managementName)) {
								return "New port groups must have unique names.";
							}
						}
						if (packetName != null) {
							if (controlName.equals(packetName)) {
								return "New port groups must have unique names.";
							}
						}
					}
					if (managementName != null && packetName != null) {
						if (managementName.equals(packetName)) {
							return "New port groups must have unique names.";
						}
					}
				}
				// Same combined name and VLAN test as in the L3 branch, zero allowed; e.g. VLAN
				// "0" with name "ctl" passes.
				if ((chooseControlNew != null && chooseControlNew.isSelected() && !validatePgName(controlNewName))
						|| (chooseControlNew.isSelected() && !validateText(
								controlNewVlan, true))) {
					N1KVLogger.info("cont val: "
							+ !validateText(controlNewVlan, true));
					return "Please enter a control VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
				}

				// As above, a missing or blank name fails, and the trimmed length picks which
				// message is returned.
				if (chooseControlNew != null && chooseControlNew.isSelected()
						&& !checkDupPgName(controlNewName)) {
					N1KVLogger.info("Duplicated Control Pg Name");
					if (controlNewName.getText().trim().length() == 0) {
						return "Please enter a port group name";
					} else {
						return "A port group named " + controlNewName.getText()
								+ " already exists on the VSM's host.";
					}
				}

				// Management gets the same combined name and VLAN rule as control.
				if ((chooseManagementNew != null && chooseManagementNew.isSelected() && !validatePgName(managementNewName))
						|| (chooseManagementNew.isSelected() && !validateText(
								managementNewVlan, true))) {
					N1KVLogger.info("Mgmt val: "
							+ !validateText(managementNewVlan, true));
					return "Please enter a management VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
				}

				// always need a port group name if management p.g. selected
				if (chooseManagementNew != null
						&& chooseManagementNew.isSelected()
						&& !checkDupPgName(managementNewName)) {
					// Logged before the message is chosen, whichever of the two messages follows.
					N1KVLogger.info("Duplicated Management Pg Name");
					if (managementNewName.getText().trim().length() == 0) {
						return "Please enter a port group name";
					} else {
						return "A port group named "
								+ managementNewName.getText()
								+ " already exists on the VSM's host.";
					}
				}

				// The packet group is checked only in L2 mode, since the L3 branch above never
				// looks at it.
				if ((choosePacketNew != null && choosePacketNew.isSelected() && !validatePgName(packetNewName))
						|| (choosePacketNew.isSelected() && !validateText(
								packetNewVlan, true))) {
					N1KVLogger.info("Pack val: "
							+ !validateText(packetNewVlan, true));
					return "Please enter a packet VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
				}

				// Mirrors the control and management blank-name checks for the packet group.
				if (choosePacketNew != null && choosePacketNew.isSelected()
						&& !checkDupPgName(packetNewName)) {
					N1KVLogger.info("Duplicated Packet Pg Name");
					if (packetNewName.getText().trim().length() == 0) {
						return "Please enter a port group name";
					} else {
						return "A port group named " + packetNewName.getText()
								+ " already exists on the VSM's host.";
					}
				}
			}
		} else {
			// This layout offers no new-port-group fields, so only the L3 interface values are
			// checked; choosing L2 here always passes.
			if (networkConfigL3.isSelected()) {
				if (l3Mgmt0.isSelected()) {
					boolean result = !validateText(l3MgmtHostVlanValue, false);
					if (result) {
						N1KVLogger.info("L3MgmtHostVlanValue val: " + result);
						return "Please enter a valid L3 management VLAN ID (range 1-3967, 4048-4093).";
					}
				} else if (l3Control0.isSelected()) {
					if (l3ControlIpValue == null
							|| !validateIp(l3ControlIpValue)) {
						return "Please enter a valid L3 control IP address. (i.e. 192.168.0.10)";
					} else if (l3ControlSubnetValue == null
							|| !validateIp(l3ControlSubnetValue)) {
						return "Please enter a valid L3 control subnet mask. (i.e. 255.255.255.0)";
					} else if (l3ControlGatewayValue == null
							|| !validateIp(l3ControlGatewayValue)) {
						return "Please enter a valid L3 control gateway. (i.e. 192.168.0.1)";
					}
					boolean result = !validateText(l3ControlHostVlanValue, false);
					if (result) {
						N1KVLogger.info("L3ControlHostVlanValue val: " + result);
						return "Please enter a valid L3 control VLAN ID (range 1-3967, 4048-4093).";
					}
				}
			}
		}
		// Reached only when no check above returned a message; a null return tells the wizard the
		// page has no problem.
		setForwardNavigationMode(1);
		return null;
	}

	/**
	 * Checks that a port group name was entered
	 * 
	 * @param jtf
	 *            Textfield for inputting port group name
	 * @return True if a non-blank name is present, false otherwise
	 */
	private boolean checkDupPgName(JTextField jtf) {
		// A missing field counts as failing, the same as blank text.
		if (jtf == null) {
			return false;
		}
		String text = jtf.getText();
		// trim() makes a name made only of spaces count as blank.
		if (text == null || text.trim().length() == 0) {
			return false;
		} else {
			@SuppressWarnings("unchecked")
			ArrayList<Vlan> allPgrps = (ArrayList<Vlan>) VSMInstallWizard.wizData
					.getDataMap().get("allPortGroups");
			return true;
		}
	}

	/**
	 * Validates port group name
	 * 
	 * @param jtf
	 *            Textfield containing port group name
	 * @return True if name is valid, false otherwise
	 */
	private boolean validatePgName(JTextField jtf) {
		// Accepts 1 to 64 characters drawn only from ASCII letters, digits, '-', '_' and space,
		// with at least one non-space character; e.g. "Control PG-1" passes, "ctl.pg" fails at the
		// '.', and "   " fails the blank test.
		if (jtf == null) {
			return false;
		}
		String text = jtf.getText();
		if (text == null || text.trim().length() == 0) {
			return false;
		} else {
			// Length is measured on the untrimmed text, so surrounding spaces count toward the 64
			// limit: 60 letters plus 5 spaces is 65 and fails.
			if (text.length() > 64) {
				return false;
			}
			// valid chars are letters, numbers, - , _ and space(" ")
			for (int i = 0; i < text.length(); i++) {
				// flag marks the current character as allowed; the first character that matches no
				// range ends the scan with false.
				boolean flag = false;
				if (text.charAt(i) >= 'a' && text.charAt(i) <= 'z') {
					flag = true;
				} else if (text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') {
					flag = true;
				} else if (text.charAt(i) >= '0' && text.charAt(i) <= '9') {
					flag = true;
				} else if (text.charAt(i) == '-' || text.charAt(i) == '_') {
					flag = true;
				} else if (text.charAt(i) == ' ') {
					flag = true;
				}
				if (!flag)
					return false;
			}
		}

		return true;
	}

	/**
	 * Validates port group VLAN ID
	 * 
	 * @param jtf
	 *            Textfield containing VLAN ID
	 * @param zero_valid
	 *            If true, then zero is valid
	 * @return True if VLAN ID is valid (range 0 or 1 to 3967, 4048-4093),
	 *         false otherwise
	 */
	private boolean validateText(JTextField jtf, boolean zero_valid) {
		// Parses the whole text as a decimal int and accepts 1 through 3967 or 4048 through 4093,
		// plus 0 when zero_valid is true; e.g. "0" passes for a port group VLAN but fails for the
		// L3 host VLAN, and "4050" passes both.
		if (jtf == null) {
			return false;
		}
		String text = jtf.getText();
		// getText() is read again inside the try; this first read only guards the null case.
		if (text == null) {
			return false;
		} else {
			try {
				// Integer.parseInt rejects empty text, spaces and non-digits with
				// NumberFormatException, which the catch turns into false; " 10" with a leading
				// space therefore fails, while "-5" parses and then fails the lower bound.
				int val = Integer.parseInt(jtf.getText());
				if (zero_valid) {
					if (val < 0 || val > 4093) { // allow 0
						return false;
					}
				} else {
					if (val < 1 || val > 4093) { // no 0
						return false;
					}
				}

				// Excludes the band 3968 through 4047 even though those values pass the bounds
				// test above; e.g. 3967 and 4048 pass, 4000 fails.
				if (val > 3967 && val < 4048) {
					return false;
				}

				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Validates an IP address
	 * 
	 * @param jtf
	 *            Textfield containing the IP address
	 * @return True if valid, false otherwise
	 */
	private boolean validateIp(JTextField jtf) {
		if (jtf == null) {
			return false;
		}
		String text = jtf.getText();
		if (text == null) {
			N1KVLogger.info("1");
			return false;
		} else {
			StringTokenizer st = new StringTokenizer(text, ".");
			if (st.countTokens() != 4) {
				return false;
			} else {
				// Stops at the first part that is not a number or lies outside 0 to 255.
				while (st.hasMoreTokens()) {
					try {
						int val = Integer.parseInt(st.nextToken());
						if (val < 0 || val > 255) {
							return false;
						}
					} catch (Exception e) {
						return false;
					}
				}

				return true;
			}
		}
	}

	/**
	 * Finds the vswitch its given port group resides on
	 * 
	 * @param v
	 *            Port group to search for
	 * @return Vswitch containing desired port group
	 */
	private Vswitch getVswitch(Vlan v) {
		// Scans the "allSwitches" list for a switch whose name equals the port group's vSwitch
		// name and whose parent host IP equals the port group's host IP. Requiring both keeps a
		// same-named switch on another host from matching. Returns null for a null argument or
		// when nothing matches; the list itself must be present in the map.
		if (v == null) {
			return null;
		}
		@SuppressWarnings("unchecked")
		ArrayList<Vswitch> switches = (ArrayList<Vswitch>) VSMInstallWizard.wizData
				.getDataMap().get("allSwitches");
		String vswitchName = v.getVswitch();
		for (Vswitch vs : switches) {
			if (vs.getName().equals(vswitchName)
					&& vs.getParent().getIp().equals(v.getHost().getIp())) {
				return vs;
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	/**
	 * Called every time the panel is loaded/reloaded/refreshed
	 */
	protected void recycle() {
		// Restores the page from the keys allowNext wrote: "portgroupConfig" picks the mode, the
		// create flags pick new or existing for each group, and each VLAN key holds either a Vlan
		// or the VLAN text that was typed.
		super.recycle();

		// Reset things to default
		try {
			// Rebuilds every widget first, which replaces all fields; the restore steps below then
			// overwrite the defaults that initComponents chose. A failure is shown as the page's
			// problem text and the method goes on.
			initComponents();
		} catch (Exception ex) {
			setProblem("Error during rendering page. Please go back and refresh data.");
			N1KVLogger.info(ex.toString());
		}

		boolean isHost = true;
		String h = (String) VSMInstallWizard.wizData.getDataMap()
				.get("aHost");
		if (h != null && h.equals("false")) {
			isHost = false;
		}
		if (isHost) {
			// These Booleans are unboxed in the if tests further down; in the host layout
			// allowNext stores all three on every forward step.
			Boolean cpv = (Boolean) VSMInstallWizard.wizData.getDataMap()
					.get("createPacketVLAN");
			Boolean ccv = (Boolean) VSMInstallWizard.wizData.getDataMap()
					.get("createControlVLAN");
			Boolean cmv = (Boolean) VSMInstallWizard.wizData.getDataMap()
					.get("createManagementVLAN");

			boolean netConfBasic = false;
			boolean netConfAdv = false;
			boolean netConfL3 = false;
			// A missing "portgroupConfig", which only allowNext stores, falls back to advanced; an
			// unknown value falls back to basic in this layout.
			if (VSMInstallWizard.wizData.getDataMap().get("portgroupConfig") == null) {
				N1KVLogger
						.info("Default/Advanced config not detected. Reverting to adv...");
				netConfAdv = true;
			} else {
				if (VSMInstallWizard.wizData.getDataMap()
						.get("portgroupConfig").equals("basic")) {
					netConfBasic = true;
				} else if (VSMInstallWizard.wizData.getDataMap()
						.get("portgroupConfig").equals("advanced")) {
					netConfAdv = true;
				} else if (VSMInstallWizard.wizData.getDataMap()
						.get("portgroupConfig").equals("L3")) {
					netConfL3 = true;
				} else {
					netConfBasic = true;
				}
			}

			// Basic mode returns at once, so the group radio buttons and their values stay as
			// initComponents built them.
			if (netConfBasic) {
				networkConfigBasic.setSelected(true);
				networkConfigAdv.setSelected(false);
				return;
			} else if (netConfAdv) {
				networkConfigBasic.setSelected(false);
				networkConfigAdv.setSelected(true);
				// Advanced shows every row for all three groups; which half of each row is enabled
				// is restored further down.
				showComps();
				controlPanel1.setVisible(true);
				controlPanel2.setVisible(true);
				managementPanel1.setVisible(true);
				managementPanel2.setVisible(true);
				packetPanel1.setVisible(true);
				packetPanel2.setVisible(true);
			} else if (netConfL3) {
				// Shows the control and management rows and hides the packet rows, matching the L3
				// checks in validateContents, which ignore packet.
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
				// Expected to hold "mgmt0" or "control0", the two values allowNext stores; any
				// other text is only logged, and none of the saved fields are reloaded.
				String intfL3 = (String) VSMInstallWizard.wizData.getDataMap()
						.get("l3Interface");
				if (intfL3.equals("mgmt0")) {
					l3Control0.setSelected(false);
					l3Mgmt0.setSelected(true);
					String tmp = (String) VSMInstallWizard.wizData
							.getDataMap().get("l3HostVlanValue");
					if (tmp != null) {
						l3MgmtHostVlanValue.setText(tmp);
					}
				} else if (intfL3.equals("control0")) {
					l3Mgmt0.setSelected(false);
					l3Control0.setSelected(true);
					String tmp = (String) VSMInstallWizard.wizData
							.getDataMap().get("l3ControlIp");
					if (tmp != null) {
						l3ControlIpValue.setText(tmp);
					}
					tmp = (String) VSMInstallWizard.wizData.getDataMap()
							.get("l3ControlSubnetValue");
					if (tmp != null) {
						l3ControlSubnetValue.setText(tmp);
					}
					tmp = (String) VSMInstallWizard.wizData.getDataMap()
							.get("l3ControlGatewayValue");
					if (tmp != null) {
						l3ControlGatewayValue.setText(tmp);
					}
					tmp = (String) VSMInstallWizard.wizData.getDataMap()
							.get("l3HostVlanValue");
					if (tmp != null) {
						l3ControlHostVlanValue.setText(tmp);
					}
				} else {
					N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
				}
				// Removing both data panels before adding one leaves exactly one of them under the
				// interface chooser; removing a panel that is not a child has no effect.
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
				// Index 10 puts the L3 panel between the packet chooser row and the packet detail
				// row of the order that initComponents builds. Because initComponents already
				// inserted l3Panel, Container.add moves it instead of adding it twice.
				form.add(l3Panel, 10);
				revalidate();
				updateUI();
			}

			// allowNext stores a Vlan when an existing group was chosen and the typed text when a
			// new one was. Text such as "120" becomes a new Vlan with id 120 so both cases can be
			// shown the same way; the text must parse as an int.
			Vlan pickedControl = null;
			Vlan pickedManagement = null;
			Vlan pickedPacket = null;
			if (VSMInstallWizard.wizData.getDataMap().get("controlVLAN") instanceof Vlan) {
				pickedControl = (Vlan) VSMInstallWizard.wizData.getDataMap().get(
						"controlVLAN");
			} else {
				pickedControl = new Vlan();
				pickedControl.setId(Integer.parseInt((String) VSMInstallWizard.wizData
						.getDataMap().get("controlVLAN")));
			}
			if (VSMInstallWizard.wizData.getDataMap().get("managementVLAN") instanceof Vlan) {
				pickedManagement = (Vlan) VSMInstallWizard.wizData
						.getDataMap().get("managementVLAN");
			} else {
				pickedManagement = new Vlan();
				pickedManagement.setId(Integer.parseInt((String) VSMInstallWizard.wizData
						.getDataMap().get("managementVLAN")));
			}
			// The packet value is read only outside L3, matching the packet rows that L3 hides.
			if (!netConfL3) {
				if (VSMInstallWizard.wizData.getDataMap().get("packetVLAN") instanceof Vlan) {
					pickedPacket = (Vlan) VSMInstallWizard.wizData.getDataMap()
							.get("packetVLAN");
				} else {
					pickedPacket = new Vlan();
					pickedPacket.setId(Integer.parseInt((String) VSMInstallWizard.wizData
							.getDataMap().get("packetVLAN")));
				}
			}

			N1KVLogger.info("RECYCLE:");
			N1KVLogger.info("CONTROL: " + ccv + " " + pickedControl.toString());
			N1KVLogger.info("MGMT: " + cmv + " " + pickedManagement.toString());
			if (!netConfL3) {
				N1KVLogger
						.info("PACKET: " + cpv + " " + pickedPacket.toString());
			}
			N1KVLogger.info("END");

			// A true flag re-selects Create New and refills name, vSwitch and VLAN; false
			// re-selects the saved existing port group. Enabled states are set here by hand
			// because ButtonGroup.setSelected does not fire the radio buttons' action listeners.
			if (ccv) {
				chooseControl.setSelected(chooseControlNew.getModel(), true);
				controlNewName
						.setText((String) VSMInstallWizard.wizData.getDataMap()
								.get("controlName"));
				controlNewVs
						.setSelectedItem((Vswitch) VSMInstallWizard.wizData
								.getDataMap().get("controlVswitch"));
				// Rebuilds the VLAN text from the Vlan id, so "0120" typed earlier comes back as
				// "120".
				controlNewVlan
						.setText(Integer.toString(pickedControl.getId()));

				controlOld.setEnabled(false);
				controlOldDesc.setEnabled(false);
				controlNewName.setEnabled(true);
				controlNewVlan.setEnabled(true);
				controlNewVs.setEnabled(true);
			} else {
				chooseControl.setSelected(chooseControlOld.getModel(), true);
				// JComboBox.setSelectedItem looks for an item equal to the saved Vlan; if the
				// rebuilt list holds no equal item, the current selection stays.
				controlOld.setSelectedItem((Vlan) VSMInstallWizard.wizData
						.getDataMap().get("controlVLAN"));

				controlNewName.setEnabled(false);
				controlNewVlan.setEnabled(false);
				controlNewVs.setEnabled(false);
				controlOld.setEnabled(true);
				controlOldDesc.setEnabled(true);
			}

			// Management follows the same pattern as control, using the management name, vSwitch
			// and VLAN keys.
			if (cmv) {
				chooseManagement
						.setSelected(chooseManagementNew.getModel(), true);
				managementNewName
						.setText((String) VSMInstallWizard.wizData.getDataMap()
								.get("managementName"));
				mgmtNewVs
						.setSelectedItem((Vswitch) VSMInstallWizard.wizData
								.getDataMap().get("managementVswitch"));
				managementNewVlan.setText(Integer.toString(pickedManagement
						.getId()));

				managementOld.setEnabled(false);
				managementOldDesc.setEnabled(false);
				managementNewName.setEnabled(true);
				managementNewVlan.setEnabled(true);
				mgmtNewVs.setEnabled(true);
			} else {
				chooseManagement
						.setSelected(chooseManagementOld.getModel(), true);
				managementOld.setSelectedItem((Vlan) VSMInstallWizard.wizData
						.getDataMap().get("managementVLAN"));

				managementNewName.setEnabled(false);
				managementNewVlan.setEnabled(false);
				mgmtNewVs.setEnabled(false);
				managementOld.setEnabled(true);
				managementOldDesc.setEnabled(true);
			}

			if (!netConfL3) {
				// Packet follows the same pattern, only outside L3.
				if (cpv) {
					choosePacket.setSelected(choosePacketNew.getModel(), true);
					packetNewName.setText((String) VSMInstallWizard.wizData
							.getDataMap().get("packetName"));
					packetNewVs
							.setSelectedItem((Vswitch) VSMInstallWizard.wizData
									.getDataMap().get("packetVswitch"));
					packetNewVlan
							.setText(Integer.toString(pickedPacket.getId()));

					packetOld.setEnabled(false);
					packetOldDesc.setEnabled(false);
					packetNewName.setEnabled(true);
					packetNewVlan.setEnabled(true);
					packetNewVs.setEnabled(true);
				} else {
					choosePacket.setSelected(choosePacketOld.getModel(), true);
					packetOld.setSelectedItem((Vlan) VSMInstallWizard.wizData
							.getDataMap().get("packetVLAN"));

					packetNewName.setEnabled(false);
					packetNewVlan.setEnabled(false);
					packetNewVs.setEnabled(false);
					packetOld.setEnabled(true);
					packetOldDesc.setEnabled(true);
				}
			}
		} else {
			// Restores the plain dropdowns by equality with the saved items.
			controlOld.setSelectedItem(VSMInstallWizard.wizData
					.getDataMap().get("controlVLAN"));
			managementOld.setSelectedItem(VSMInstallWizard.wizData
					.getDataMap().get("managementVLAN"));
			packetOld.setSelectedItem(VSMInstallWizard.wizData
					.getDataMap().get("packetVLAN"));

			String ha = (String) VSMInstallWizard.wizData.getDataMap()
					.get("vsmRedRole");
			// The secondary dropdowns exist only for a redundant pair, the same condition under
			// which initComponents builds them.
			if (!ha.equals("standalone")) {
				controlOld2.setSelectedItem(VSMInstallWizard.wizData
						.getDataMap().get("controlVLAN2"));
				managementOld2.setSelectedItem(VSMInstallWizard.wizData
						.getDataMap().get("managementVLAN2"));
				packetOld2.setSelectedItem(VSMInstallWizard.wizData
						.getDataMap().get("packetVLAN2"));
			}

			boolean netConfBasic = false;
			boolean netConfAdv = false;
			boolean netConfL3 = false;
			// Unlike the host layout, an unknown value here falls back to advanced, not basic.
			if (VSMInstallWizard.wizData.getDataMap().get("portgroupConfig") == null) {
				N1KVLogger
						.info("Default/Advanced config not detected. Reverting to adv...");
				netConfAdv = true;
			} else {
				if (VSMInstallWizard.wizData.getDataMap()
						.get("portgroupConfig").equals("basic")) {
					netConfBasic = true;
				} else if (VSMInstallWizard.wizData.getDataMap()
						.get("portgroupConfig").equals("advanced")) {
					netConfAdv = true;
				} else if (VSMInstallWizard.wizData.getDataMap()
						.get("portgroupConfig").equals("L3")) {
					netConfL3 = true;
				} else {
					netConfAdv = true;
				}
			}

			// l3Panel was already added to form by initComponents in this layout, so only its
			// selected interface, contents and visibility change.
			if (netConfL3) {
				networkConfigAdv.setSelected(false);
				networkConfigL3.setSelected(true);

				String intfL3 = (String) VSMInstallWizard.wizData.getDataMap()
						.get("l3Interface");
				// Same interface restore as in the host layout, reading the same keys.
				if (intfL3.equals("mgmt0")) {
					l3Control0.setSelected(false);
					l3Mgmt0.setSelected(true);
					String tmp = (String) VSMInstallWizard.wizData
							.getDataMap().get("l3HostVlanValue");
					if (tmp != null) {
						l3MgmtHostVlanValue.setText(tmp);
					}
				} else if (intfL3.equals("control0")) {
					l3Mgmt0.setSelected(false);
					l3Control0.setSelected(true);
					String tmp = (String) VSMInstallWizard.wizData
							.getDataMap().get("l3ControlIp");
					if (tmp != null) {
						l3ControlIpValue.setText(tmp);
					}
					tmp = (String) VSMInstallWizard.wizData.getDataMap()
							.get("l3ControlSubnetValue");
					if (tmp != null) {
						l3ControlSubnetValue.setText(tmp);
					}
					tmp = (String) VSMInstallWizard.wizData.getDataMap()
							.get("l3ControlGatewayValue");
					if (tmp != null) {
						l3ControlGatewayValue.setText(tmp);
					}
					tmp = (String) VSMInstallWizard.wizData.getDataMap()
							.get("l3HostVlanValue");
					if (tmp != null) {
						l3ControlHostVlanValue.setText(tmp);
					}
				} else {
					N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
				}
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
				revalidate();
				updateUI();
			}
		}
	}

	/**
	 * Always keeps the user on this page when they ask to go back.
	 */
	@Override
	public WizardPanelNavResult allowBack(String stepName, Map settings,
			Wizard wizard) {
		return WizardPanelNavResult.REMAIN_ON_PAGE;
	}

	@SuppressWarnings("unchecked")
	@Override
	/**
	 * Move to next panel and generate data
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings,
			Wizard wizard) {
		// Writes every choice into the shared map before the wizard moves on, then returns a
		// LoadData result. In the host layout it stores the mode, the selected vSwitch, three
		// create flags and, per group, either the new name, vSwitch and VLAN text or the chosen
		// existing port group, plus the L3 fields in L3 mode. These keys are the ones recycle
		// reads.
		boolean isHost = true;
		String h = (String) VSMInstallWizard.wizData.getDataMap()
				.get("aHost");
		if (h != null && h.equals("false")) {
			isHost = false;
		}
		if (isHost) {
			boolean networkl2Basic = false;
			boolean networkl2Advanced = false;
			boolean networkl3 = false;

			// network config options
			if (networkConfigBasic.isSelected()) {
				// Basic is reachable here only when recycle selected it from the map, because the
				// host layout does not add the basic button to its panel.
				VSMInstallWizard.wizData.getDataMap()
						.put("portgroupConfig", "basic");
				networkl2Basic = true;

				// choose mgmt vlan for all port groups
				Vlan mgmt = (Vlan) managementOld.getSelectedItem();
				// Basic mode makes control and packet use the management port group: each list is
				// searched for an item equal to the management choice and its index is selected.
				// Non-Vlan items are skipped and break stops at the first match. This must run
				// before the save steps below, which read controlOld and packetOld.
				for (int i = 0; i < controlOld.getItemCount(); i++) {
					Object item = controlOld.getItemAt(i);
					if (item instanceof Vlan) {
						if (mgmt.equals(item)) {
							N1KVLogger.info("Found matching (for Control)...");
							controlOld.setSelectedIndex(i);
							break;
						}
					}
				}
				for (int i = 0; i < packetOld.getItemCount(); i++) {
					Object item = packetOld.getItemAt(i);
					if (item instanceof Vlan) {
						if (mgmt.equals(item)) {
							N1KVLogger.info("Found matching (for Packet)...");
							packetOld.setSelectedIndex(i);
							break;
						}
					}
				}
			} else if (networkConfigAdv.isSelected()) {
				VSMInstallWizard.wizData.getDataMap().put("portgroupConfig",
						"advanced");
				networkl2Advanced = true;
			} else if (networkConfigL3.isSelected()) {
				VSMInstallWizard.wizData.getDataMap()
						.put("portgroupConfig", "L3");
				networkl3 = true;
			}

			// Copies the allPortGroups list reference under a second key; nothing is filtered at
			// this step.
			VSMInstallWizard.wizData.getDataMap().put("filteredPgrps",
					VSMInstallWizard.wizData.getDataMap().get("allPortGroups"));

			// save changes
			VSMInstallWizard.wizData.getDataMap().put("selectedVSwitch",
					dvs.getSelectedItem());

			// Stored for all three groups on every forward step, so recycle can always unbox them.
			VSMInstallWizard.wizData.getDataMap().put("createPacketVLAN",
					choosePacketNew.isSelected());
			VSMInstallWizard.wizData.getDataMap().put("createControlVLAN",
					chooseControlNew.isSelected());
			VSMInstallWizard.wizData.getDataMap().put("createManagementVLAN",
					chooseManagementNew.isSelected());
			// With Create New, controlVLAN gets the raw VLAN text, a String; otherwise it gets the
			// chosen existing item. recycle tells the two apart with instanceof.
			if (chooseControlNew.isSelected()) {
				VSMInstallWizard.wizData.getDataMap().put("chooseControlNew",
						Boolean.TRUE);
				VSMInstallWizard.wizData.getDataMap().put("controlName",
						controlNewName.getText());
				VSMInstallWizard.wizData.getDataMap().put("controlVswitch",
						controlNewVs.getSelectedItem());
				VSMInstallWizard.wizData.getDataMap().put("controlVLAN",
						controlNewVlan.getText());
			} else {
				VSMInstallWizard.wizData.getDataMap().put("chooseControlNew",
						Boolean.FALSE);
				VSMInstallWizard.wizData.getDataMap().put("controlVLAN",
						controlOld.getSelectedItem());
			}

			// Same pattern as control for management.
			if (chooseManagementNew.isSelected()) {
				VSMInstallWizard.wizData.getDataMap().put(
						"chooseManagementNew", Boolean.TRUE);
				VSMInstallWizard.wizData.getDataMap().put("managementName",
						managementNewName.getText());
				VSMInstallWizard.wizData.getDataMap().put("managementVswitch",
						mgmtNewVs.getSelectedItem());
				VSMInstallWizard.wizData.getDataMap().put("managementVLAN",
						managementNewVlan.getText());
			} else {
				VSMInstallWizard.wizData.getDataMap().put(
						"chooseManagementNew", Boolean.FALSE);
				VSMInstallWizard.wizData.getDataMap().put("managementVLAN",
						managementOld.getSelectedItem());
			}

			// Same pattern for packet, also in L3 mode, where the packet rows are hidden and the
			// packet choice stays at its default.
			if (choosePacketNew.isSelected()) {
				VSMInstallWizard.wizData.getDataMap().put("choosePacketNew",
						Boolean.TRUE);
				VSMInstallWizard.wizData.getDataMap().put("packetName",
						packetNewName.getText());
				VSMInstallWizard.wizData.getDataMap().put("packetVswitch",
						packetNewVs.getSelectedItem());
				VSMInstallWizard.wizData.getDataMap().put("packetVLAN",
						packetNewVlan.getText());
			} else {
				VSMInstallWizard.wizData.getDataMap().put("choosePacketNew",
						Boolean.FALSE);
				VSMInstallWizard.wizData.getDataMap().put("packetVLAN",
						packetOld.getSelectedItem());
			}

			// Logging only; no map entries change for L2 after this point.
			if (networkl2Basic || networkl2Advanced) {
				N1KVLogger.info("SAVING L2:");
				N1KVLogger.info("CONTROL: "
						+ chooseControlNew.isSelected()
						+ " "
						+ VSMInstallWizard.wizData.getDataMap().get("controlVLAN")
								.toString());
				N1KVLogger.info("MGMT: "
						+ chooseManagementNew.isSelected()
						+ " "
						+ VSMInstallWizard.wizData.getDataMap().get(
								"managementVLAN").toString());
				N1KVLogger.info("PACKET: "
						+ choosePacketNew.isSelected()
						+ " "
						+ VSMInstallWizard.wizData.getDataMap().get("packetVLAN")
								.toString());
				N1KVLogger.info("END L2");
			} else if (networkl3) {
				N1KVLogger.info("CONTROL: "
						+ chooseControlNew.isSelected()
						+ " "
						+ VSMInstallWizard.wizData.getDataMap().get("controlVLAN")
								.toString());
				N1KVLogger.info("MGMT: "
						+ chooseManagementNew.isSelected()
						+ " "
						+ VSMInstallWizard.wizData.getDataMap().get(
								"managementVLAN").toString());

				// Only the selected interface's fields are written; any values stored earlier for
				// the other interface stay in the map.
				if (l3Mgmt0.isSelected()) {
					VSMInstallWizard.wizData.getDataMap().put("l3Interface",
							"mgmt0");
					VSMInstallWizard.wizData.getDataMap().put("l3HostVlanValue",
							l3MgmtHostVlanValue.getText());
				} else if (l3Control0.isSelected()) {
					VSMInstallWizard.wizData.getDataMap().put("l3Interface",
							"control0");
					VSMInstallWizard.wizData.getDataMap().put("l3ControlIp",
							l3ControlIpValue.getText());
					VSMInstallWizard.wizData.getDataMap().put(
							"l3ControlSubnetValue",
							l3ControlSubnetValue.getText());
					VSMInstallWizard.wizData.getDataMap().put(
							"l3ControlGatewayValue",
							l3ControlGatewayValue.getText());
					VSMInstallWizard.wizData.getDataMap().put("l3HostVlanValue",
							l3ControlHostVlanValue.getText());
				} else {
					N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
				}

				N1KVLogger.info("SAVING L3:");
				if (l3Mgmt0.isSelected()) {
					N1KVLogger.info("L3 Interface: mgmt0");
					N1KVLogger.info("L3 Host VLAN ID: "
							+ l3MgmtHostVlanValue.getText());
				} else {
					N1KVLogger.info("L3 Interface: control0");
					N1KVLogger.info("L3 IP: " + l3ControlIpValue.getText());
					N1KVLogger.info("L3 Subnet: "
							+ l3ControlSubnetValue.getText());
					N1KVLogger.info("L3 Gateway: "
							+ l3ControlGatewayValue.getText());
					N1KVLogger.info("L3 Host VLAN ID: "
							+ l3ControlHostVlanValue.getText());
				}
				N1KVLogger.info("END L3");
			}
		} else {
			// This layout has no Create New option, so every choose-new and create flag is stored
			// as false and each VLAN key gets the selected existing item.
			boolean networkl2Advanced = false;
			boolean networkl3 = false;

			// network config options
			if (networkConfigAdv.isSelected()) {
				// Here the mode is either advanced or L3; the basic button is not shown in this
				// layout either.
				VSMInstallWizard.wizData.getDataMap().put("portgroupConfig",
						"advanced");
				networkl2Advanced = true;
			} else if (networkConfigL3.isSelected()) {
				VSMInstallWizard.wizData.getDataMap()
						.put("portgroupConfig", "L3");
				networkl3 = true;
			}
			VSMInstallWizard.wizData.getDataMap().put("chooseControlNew",
					Boolean.FALSE);
			VSMInstallWizard.wizData.getDataMap().put("createControlVLAN",
					Boolean.FALSE);
			VSMInstallWizard.wizData.getDataMap().put("controlVLAN",
					controlOld.getSelectedItem());

			VSMInstallWizard.wizData.getDataMap().put("chooseManagementNew",
					Boolean.FALSE);
			VSMInstallWizard.wizData.getDataMap().put("createManagementVLAN",
					Boolean.FALSE);
			VSMInstallWizard.wizData.getDataMap().put("managementVLAN",
					managementOld.getSelectedItem());
			VSMInstallWizard.wizData.getDataMap().put("choosePacketNew",
					Boolean.FALSE);
			VSMInstallWizard.wizData.getDataMap().put("createPacketVLAN",
					Boolean.FALSE);
			VSMInstallWizard.wizData.getDataMap().put("packetVLAN",
					packetOld.getSelectedItem());

			// Secondary keys carry a 2 suffix and are written only for a redundant pair, the same
			// test initComponents uses before building the second dropdowns.
			String ha = (String) VSMInstallWizard.wizData.getDataMap()
					.get("vsmRedRole");
			if (!ha.equals("standalone")) {
				VSMInstallWizard.wizData.getDataMap().put("chooseControlNew2",
						Boolean.FALSE);
				VSMInstallWizard.wizData.getDataMap().put("controlVLAN2",
						controlOld2.getSelectedItem());

				VSMInstallWizard.wizData.getDataMap().put(
						"chooseManagementNew2", Boolean.FALSE);
				VSMInstallWizard.wizData.getDataMap().put("managementVLAN2",
						managementOld2.getSelectedItem());
				VSMInstallWizard.wizData.getDataMap().put("choosePacketNew2",
						Boolean.FALSE);
				VSMInstallWizard.wizData.getDataMap().put("packetVLAN2",
						packetOld2.getSelectedItem());
			}

			// Same L3 save as the host layout, with the same keys.
			if (networkl3) {
				if (l3Mgmt0.isSelected()) {
					VSMInstallWizard.wizData.getDataMap().put("l3Interface",
							"mgmt0");
					VSMInstallWizard.wizData.getDataMap().put("l3HostVlanValue",
							l3MgmtHostVlanValue.getText());
				} else if (l3Control0.isSelected()) {
					VSMInstallWizard.wizData.getDataMap().put("l3Interface",
							"control0");
					VSMInstallWizard.wizData.getDataMap().put("l3ControlIp",
							l3ControlIpValue.getText());
					VSMInstallWizard.wizData.getDataMap().put(
							"l3ControlSubnetValue",
							l3ControlSubnetValue.getText());
					VSMInstallWizard.wizData.getDataMap().put(
							"l3ControlGatewayValue",
							l3ControlGatewayValue.getText());
					VSMInstallWizard.wizData.getDataMap().put("l3HostVlanValue",
							l3ControlHostVlanValue.getText());
				} else {
					N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
				}

				N1KVLogger.info("SAVING L3:");
				if (l3Mgmt0.isSelected()) {
					N1KVLogger.info("L3 Interface: mgmt0");
					N1KVLogger.info("L3 Host VLAN ID: "
							+ l3MgmtHostVlanValue.getText());
				} else {
					N1KVLogger.info("L3 Interface: control0");
					N1KVLogger.info("L3 IP: " + l3ControlIpValue.getText());
					N1KVLogger.info("L3 Subnet: "
							+ l3ControlSubnetValue.getText());
					N1KVLogger.info("L3 Gateway: "
							+ l3ControlGatewayValue.getText());
					N1KVLogger.info("L3 Host VLAN ID: "
							+ l3ControlHostVlanValue.getText());
				}
				N1KVLogger.info("END L3");
			}
		}

		// Returned on every path; it marks the wizard busy when created and proceeds once the
		// wizard starts it.
		return new LoadData();
	}

	/**
	 * Rendering panel components
	 * 
	 * @throws RuntimeFault
	 * @throws RemoteException
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() throws RuntimeFault, RemoteException {
		// Clears every child first so calls from recycle replace the old widgets instead of
		// stacking new ones. The constraint objects must exist before the first addLastField call,
		// which reads them.
		this.removeAll();
		initConstraints();
		form = new JPanel();
		form.setLayout(new GridBagLayout());

		// form sits at NORTH of a BorderLayout, so it keeps its preferred height at the top of the
		// page.
		setLayout(new BorderLayout());
		add(form, BorderLayout.NORTH);

		// Get VSM deployment keyword
		String ha = (String) VSMInstallWizard.wizData.getDataMap()
				.get("vsmRedRole");
		N1KVLogger.info("VSM deployment: " + ha);

		boolean isHost = true;
		String h = (String) VSMInstallWizard.wizData.getDataMap()
				.get("aHost");
		if (h != null && h.equals("false")) {
			isHost = false;
		}

		// Get VMs selected
		VirtualMachine vm = null;
		VirtualMachine vm_2 = null;
		// A standalone deployment reads one VM from "standaloneVm"; any other "vsmRedRole" reads
		// "primaryVm" and "secondaryVm". A null role throws here, and the caller turns that into
		// the page's problem text.
		if (ha.equals("standalone")) {
			vm = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get(
					"standaloneVm");
		} else {
			vm = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get(
					"primaryVm");
			vm_2 = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get(
					"secondaryVm");
		}
		// A null VM is only logged; the host IP lookup further down then throws, and the caller
		// reports it.
		if (vm == null) {
			N1KVLogger.info("VM info is null. Error.");
		} else {
			N1KVLogger.info("Chosen VM Info: " + vm.getName());
		}
		if (!ha.equals("standalone")) {
			if (vm_2 == null) {
				N1KVLogger.info("VM2 info is null. Error.");
			} else {
				N1KVLogger.info("Chosen VM2 Info: " + vm_2.getName());
			}
		}

		// Every list built in this branch is filtered to the IP of the first VM's host.
		if (isHost) {
			// Build display
			// First, get the host
			String selectedHost = vm.getHost().getIp();
			N1KVLogger.info("VSM1 Host: " + selectedHost);

			// check if previous temp pg created
			boolean tempPgCreated = false;
			// When "TempPortgroup" is true, the existing-port-group dropdowns get a single "Not
			// applicable." entry and Create New is forced for all three groups.
			Boolean b = (Boolean) VSMInstallWizard.wizData
					.getDataMap().get("TempPortgroup");
			if (b != null) {
				if (b.booleanValue()) {
					tempPgCreated = true;
				}
			}

			// Second, get the vswitch choices
			vswitchPanel = new JPanel();
			// vswitchPanel must exist because hideComps hides it; the dvs dropdown placed in it
			// feeds the "selectedVSwitch" key in allowNext.
			vswitchPanel.setLayout(new GridLayout(1, 2));
			Dimension labelSize = new Dimension(200, 25);
			vswitchPanel.add(new JLabel("Choose vSwitch Port Group:"));

			ArrayList<Vswitch> switches = (ArrayList<Vswitch>) VSMInstallWizard.wizData
					.getDataMap().get("allSwitches");
			ArrayList<Vswitch> chosenSwitches = new ArrayList<Vswitch>();
			// Keeps the switches whose parent host IP equals this host's IP; they fill dvs and the
			// three new-group vSwitch dropdowns.
			for (int p = 0; p < switches.size(); p++) {
				Vswitch aSwitch = switches.get(p);
				if (aSwitch.getParent().getIp().equals(selectedHost)) {
					chosenSwitches.add(aSwitch);
				}
			}
			dvs = new JComboBox(chosenSwitches.toArray());
			vswitchPanel.add(dvs);

			// Third, get the port groups
			// Generate options for old vlan port groups
			ArrayList<Vlan> allPgrps = (ArrayList<Vlan>) VSMInstallWizard.wizData
					.getDataMap().get("allPortGroups");

			ArrayList<Vswitch> hostSwitches = new ArrayList<Vswitch>();
			for (int e = 0; e < switches.size(); e++) {
				if (switches.get(e).getParent().getIp().equals(selectedHost)) {
					hostSwitches.add(switches.get(e));
				}
			}
			// Collects the port groups that sit on one of this host's switches, matched by switch
			// name and host IP. The result is ordered switch by switch. A null allPortGroups list
			// gives an empty result because of the null test in the loop condition.
			ArrayList<Vlan> chosenPgrps = new ArrayList<Vlan>();
			for (Vswitch foundVswitch : hostSwitches) {
				for (int e = 0; allPgrps != null && e < allPgrps.size(); e++) {
					if (allPgrps.get(e).getVswitch()
							.equals(foundVswitch.getName())
							&& allPgrps.get(e)
									.getHost()
									.getIp()
									.equals(foundVswitch.getParent().getIp())) {
						chosenPgrps.add(allPgrps.get(e));
					}
				}
			}

			// Logs the chosen port group names, each preceded by a space.
			String tmp = new String();
			for (int q = 0; q < chosenPgrps.size(); q++) {
				tmp = tmp + " " + chosenPgrps.get(q).getName();
			}
			N1KVLogger.info(tmp);

			// For filteredPgrps
			filteredPgrps = (ArrayList<Vlan>) chosenPgrps;

			// User config method (i.e. basic vs adv vs l3
			this.addLastField(new JLabel(), form);
			// Form children are added in a fixed order: a blank label, this panel, a blank label,
			// then the chooser row, detail row and blank label for control, then for management,
			// then the packet chooser and detail rows. That order makes index 10 land before the
			// packet detail row.
			JPanel netConfPanel = new JPanel();
			// The basic button is created and grouped but not added to netConfPanel, so only the
			// L2 and L3 buttons are shown; recycle can still select it.
			networkConfigBasic = new JRadioButton(
					"Default L2: Choose the Management VLAN for all port groups.",
					true);
			networkConfigBasic.setActionCommand("networkConfigBasic");
			networkConfigAdv = new JRadioButton(
					"L2: Configure port groups for L2.");
			networkConfigAdv.setActionCommand("networkConfigAdv");
			networkConfigL3 = new JRadioButton(
					"L3: Configure port groups for L3.");
			networkConfigL3.setActionCommand("networkConfigL3");
			networkConfigMethod = new ButtonGroup();
			networkConfigMethod.add(networkConfigBasic);
			networkConfigMethod.add(networkConfigAdv);
			networkConfigMethod.add(networkConfigL3);
			// One listener serves all three mode buttons and tells them apart by action command.
			NetworkConfigListener ncl = new NetworkConfigListener();
			networkConfigBasic.addActionListener(ncl);
			networkConfigAdv.addActionListener(ncl);
			networkConfigL3.addActionListener(ncl);
			netConfPanel.setLayout(new GridLayout(4, 1));
			netConfPanel
					.add(new JLabel("Please choose a configuration option: "));
			// These defaults are replaced further down, where L3 is selected.
			networkConfigAdv.setSelected(true);
			networkConfigL3.setSelected(false);
			networkConfigBasic.setSelected(false);
			netConfPanel.add(networkConfigAdv);
			netConfPanel.add(networkConfigL3);
			this.addLastField(netConfPanel, form);
			this.addLastField(new JLabel(""), form);

			// Each group row is a label plus Choose Existing and Create New buttons in one
			// ButtonGroup, followed by a detail row whose left half is the existing dropdown and
			// whose right half holds the new name, VLAN and vSwitch fields.
			controlLabel = new JLabel("Control Port Group:");
			// select existing control port group
			chooseControlOld = new JRadioButton("Choose Existing", true);
			chooseControlOld.setActionCommand("controlOld");
			chooseControlNew = new JRadioButton("Create New");
			chooseControl = new ButtonGroup();
			chooseControl.add(chooseControlOld);
			chooseControl.add(chooseControlNew);
			// Forces Create New and disables Choose Existing when a temporary port group was
			// already made.
			if (tempPgCreated) {
				chooseControlNew.setSelected(true);
				chooseControlOld.setSelected(false);
				chooseControlOld.setEnabled(false);
			}

			ControlListener cl = new ControlListener();
			chooseControlOld.addActionListener(cl);
			chooseControlNew.addActionListener(cl);
			// One PortGroupListener serves all three existing dropdowns, which it tells apart by
			// their action commands.
			PortGroupListener pgl = new PortGroupListener();
			chooseControlPanel = new JPanel();
			chooseControlPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
			chooseControlPanel.add(controlLabel);
			chooseControlPanel.add(chooseControlOld);
			chooseControlPanel.add(chooseControlNew);
			this.addLastField(chooseControlPanel, form);
			JPanel controlMain = new JPanel();
			controlMain.setLayout(new GridLayout(1, 2));
			// The placeholder is a String, not a Vlan, so PortGroupListener's instanceof test
			// ignores it, and getVswitch is never called on it.
			if (tempPgCreated) {
				String[] controlOldVals = { "Not applicable." };
				controlOld = new JComboBox(controlOldVals);
			} else {
				controlOld = new JComboBox(chosenPgrps.toArray());
			}
			// Shares the text "controlOld" with chooseControlOld's command, but the two go to
			// different listeners, so the values do not clash.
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
			if (tempPgCreated) {
				controlOldDesc.setText("Not accessible.");
			} else {
				// Shows the vSwitch of the first listed port group, shortened by truncatePnicList.
				// An empty list gives a null item, getVswitch returns null, and the label reads
				// "Not accessible.".
				Vswitch vs = getVswitch((Vlan) controlOld.getSelectedItem());
				if (vs == null) {
					controlOldDesc.setText("Not accessible.");
				} else {
					controlOldDesc
							.setText(SwitchVMPage.truncatePnicList(vs.toString()));
				}
			}
			controlPanel1right.add(new JLabel("vSwitch:      "));
			controlPanel1right.add(controlOldDesc);
			controlPanel1.add(controlPanel1drop);
			controlPanel1.add(controlPanel1right);
			controlPanel2 = new JPanel();
			controlPanel2.setLayout(new GridLayout(3, 2));
			JLabel newControlVlanLabel = new JLabel("VLAN ID:");
			JLabel newControlNameLabel = new JLabel("Port Group Name:");
			JLabel newControlVsLabel = new JLabel("vSwitch:");
			controlNewName = new JTextField(10);
			controlNewVlan = new JTextField(10);
			// Offers only this host's switches, the same list as dvs.
			controlNewVs = new JComboBox(chosenSwitches.toArray());
			controlPanel2.add(newControlNameLabel);
			controlPanel2.add(controlNewName);
			controlPanel2.add(newControlVlanLabel);
			controlPanel2.add(controlNewVlan);
			controlPanel2.add(newControlVsLabel);
			controlPanel2.add(controlNewVs);
			// Both halves start hidden; the mode handling at the end of this method decides which
			// rows show.
			controlPanel1.setVisible(false);
			controlPanel2.setVisible(false);

			controlMain.add(controlPanel1);
			controlMain.add(controlPanel2);
			this.addLastField(controlMain, form);

			// The new-group fields start disabled because Choose Existing is the default.
			controlNewName.setEnabled(false);
			controlNewVlan.setEnabled(false);
			controlNewVs.setEnabled(false);

			this.addLastField(new JLabel(), form);
			// The management row is built exactly like the control row, with its own listener and
			// the shared PortGroupListener.
			managementLabel = new JLabel("Management Port Group:");
			chooseManagementOld = new JRadioButton("Choose Existing", true);
			chooseManagementOld.setActionCommand("managementOld");
			chooseManagementNew = new JRadioButton("Create New");
			chooseManagement = new ButtonGroup();
			chooseManagement.add(chooseManagementOld);
			chooseManagement.add(chooseManagementNew);
			// Same temporary-port-group rule as control.
			if (tempPgCreated) {
				chooseManagementNew.setSelected(true);
				chooseManagementOld.setSelected(false);
				chooseManagementOld.setEnabled(false);
			}

			ManagementListener ml = new ManagementListener();
			chooseManagementOld.addActionListener(ml);
			chooseManagementNew.addActionListener(ml);
			chooseManagementPanel = new JPanel();
			chooseManagementPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
			chooseManagementPanel.add(managementLabel);
			chooseManagementPanel.add(chooseManagementOld);
			chooseManagementPanel.add(chooseManagementNew);
			this.addLastField(chooseManagementPanel, form);
			JPanel managementMain = new JPanel();
			managementMain.setLayout(new GridLayout(1, 2));
			if (tempPgCreated) {
				String[] managementOldVals = { "Not applicable." };
				managementOld = new JComboBox(managementOldVals);
			} else {
				managementOld = new JComboBox(chosenPgrps.toArray());
			}
			managementOld.setActionCommand("managementOld");
			managementOld.addActionListener(pgl);
			managementPanel1 = new JPanel();
			managementPanel1.setLayout(new GridLayout(2, 1));
			managementPanel1
					.setToolTipText("This network provides connectivity (ssh/telnet/scp) to the Cisco Nexus 1000V Virtual Supervisor Module. Please associate it with the port group that corresponds to the subnet, the \"interface mgmt0\" is configured within the VSM.");
			JLabel oldManagementLabel = new JLabel("Port Group:");
			JPanel managementPanel1drop = new JPanel();
			managementPanel1drop.setLayout(new FlowLayout(FlowLayout.LEADING));
			managementPanel1drop.add(oldManagementLabel);
			managementPanel1drop.add(managementOld);
			JPanel managementPanel1right = new JPanel();
			managementPanel1right.setLayout(new FlowLayout(FlowLayout.LEADING));
			managementOldDesc = new JLabel();
			if (tempPgCreated) {
				managementOldDesc.setText("Not accessible.");
			} else {
				// Same vSwitch label rule as control, written as a conditional expression.
				Vswitch vs = getVswitch((Vlan) managementOld.getSelectedItem());
				managementOldDesc.setText(vs == null ? "Not accessible."
						: SwitchVMPage.truncatePnicList(vs.toString()));
			}
			managementPanel1right.add(new JLabel("vSwitch:      "));
			managementPanel1right.add(managementOldDesc);
			managementPanel1.add(managementPanel1drop);
			managementPanel1.add(managementPanel1right);
			managementPanel2 = new JPanel();
			managementPanel2.setLayout(new GridLayout(3, 2));
			JLabel newMgmtVlanLabel = new JLabel("VLAN ID:");
			JLabel newMgmtNameLabel = new JLabel("Port Group Name:");
			JLabel newMgmtVsLabel = new JLabel("vSwitch:");
			managementNewVlan = new JTextField(10);
			managementNewName = new JTextField(10);
			mgmtNewVs = new JComboBox(chosenSwitches.toArray());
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
			this.addLastField(managementMain, form);

			managementNewName.setEnabled(false);
			managementNewVlan.setEnabled(false);
			mgmtNewVs.setEnabled(false);

			this.addLastField(new JLabel(), form);
			// The packet row follows the same construction as the other two groups.
			packetLabel = new JLabel("Packet Port Group:");
			choosePacketOld = new JRadioButton("Choose Existing", true);
			choosePacketOld.setActionCommand("packetOld");
			choosePacketNew = new JRadioButton("Create New");
			choosePacket = new ButtonGroup();
			choosePacket.add(choosePacketOld);
			choosePacket.add(choosePacketNew);
			if (tempPgCreated) {
				choosePacketNew.setSelected(true);
				choosePacketOld.setSelected(false);
				choosePacketOld.setEnabled(false);
			}

			PacketListener pl = new PacketListener();
			choosePacketOld.addActionListener(pl);
			choosePacketNew.addActionListener(pl);
			choosePacketPanel = new JPanel();
			choosePacketPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

			choosePacketPanel.add(packetLabel);
			choosePacketPanel.add(choosePacketOld);
			choosePacketPanel.add(choosePacketNew);
			this.addLastField(choosePacketPanel, form);

			if (tempPgCreated) {
				String[] packetOldVals = { "Not applicable." };
				packetOld = new JComboBox(packetOldVals);
			} else {
				packetOld = new JComboBox(chosenPgrps.toArray());
			}
			packetOld.setActionCommand("packetOld");
			packetOld.addActionListener(pgl);
			JPanel packetMain = new JPanel();
			packetMain.setLayout(new GridLayout(1, 2));
			packetPanel1 = new JPanel();
			packetPanel1
					.setToolTipText("Provides internal packet connectivity between the Nexus 1000V VSM and VEMs. Please associate it with the port group that corresponds to the \"packet VLAN\" configured in the VSM.");
			JLabel oldPacketLabel = new JLabel("Port Group:");
			packetPanel1.setLayout(new GridLayout(2, 1));
			JPanel packetPanel1drop = new JPanel();
			packetPanel1drop.setLayout(new FlowLayout(FlowLayout.LEADING));
			packetPanel1drop.add(oldPacketLabel);
			packetPanel1drop.add(packetOld);
			JPanel packetPanel1right = new JPanel();
			packetPanel1right.setLayout(new FlowLayout(FlowLayout.LEADING));
			packetOldDesc = new JLabel();
			if (tempPgCreated) {
				packetOldDesc.setText("Not accessible.");
			} else {
				// Same vSwitch label rule for packet.
				Vswitch vs = getVswitch((Vlan) packetOld.getSelectedItem());
				packetOldDesc.setText(vs == null ? "Not accessible."
						: SwitchVMPage.truncatePnicList(vs.toString()));
			}
			packetPanel1right.add(new JLabel("vSwitch:      "));
			packetPanel1right.add(packetOldDesc);
			packetPanel1.add(packetPanel1drop);
			packetPanel1.add(packetPanel1right);
			packetPanel2 = new JPanel();
			packetPanel2.setLayout(new GridLayout(3, 2));
			JLabel newPacketVlanLabel = new JLabel("VLAN ID:");
			JLabel newPacketNameLabel = new JLabel("Port Group Name:");
			JLabel newPacketVsLabel = new JLabel("vSwitch:");
			packetNewVlan = new JTextField(10);
			packetNewName = new JTextField(10);
			packetNewVs = new JComboBox(chosenSwitches.toArray());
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
			this.addLastField(packetMain, form);

			packetNewName.setEnabled(false);
			packetNewVlan.setEnabled(false);
			packetNewVs.setEnabled(false);

			// Pressing Enter in a VLAN field reruns validateContents. The returned message is not
			// used here; only the call's effect on navigation when everything passes remains.
			controlNewVlan.addActionListener(new TextListener());
			managementNewVlan.addActionListener(new TextListener());
			packetNewVlan.addActionListener(new TextListener());

			// L3 specific components.
			l3Panel = new JPanel();
			// l3Panel holds the interface chooser and one data panel. It starts with the mgmt0
			// data to match l3Mgmt0 being selected.
			l3Panel.setLayout(new BoxLayout(l3Panel, BoxLayout.Y_AXIS));
			l3Mgmt0 = new JRadioButton("mgmt0");
			l3Control0 = new JRadioButton("control0");
			l3Mgmt0.setActionCommand("l3Mgmt0");
			l3Control0.setActionCommand("l3Control0");
			L3Listener l3listener = new L3Listener();
			l3Mgmt0.addActionListener(l3listener);
			l3Control0.addActionListener(l3listener);
			// Selected before the ButtonGroup exists; adding a selected button to the group makes
			// it the group's selection.
			l3Mgmt0.setSelected(true);
			l3Interface = new ButtonGroup();
			l3Interface.add(l3Mgmt0);
			l3Interface.add(l3Control0);
			l3InterfacePanel = new JPanel();
			l3InterfacePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
			l3InterfacePanel
					.add(new JLabel("Choose an interface for L3 Connectivity: "));
			l3InterfacePanel.add(l3Mgmt0);
			l3InterfacePanel.add(l3Control0);

			l3MgmtData = new JPanel();
			JLabel l3MgmtHostVlan = new JLabel(
					"    Enter L3 mgmt0 Interface Port Profile VLAN ID: ");
			// Only a host VLAN is asked for with mgmt0, while control0 also needs an IP, mask and
			// gateway.
			l3MgmtHostVlanValue = new JTextField();
			l3MgmtData.setLayout(new GridLayout(1, 2));
			l3MgmtData.add(l3MgmtHostVlan);
			l3MgmtData.add(l3MgmtHostVlanValue);

			// Four label and field pairs in a 4 by 2 grid: IP, mask, gateway, host VLAN.
			l3ControlData = new JPanel();
			JLabel l3ControlIp = new JLabel(
					"    L3 interface control0 IP address: ");
			l3ControlIpValue = new JTextField();
			JLabel l3ControlSubnet = new JLabel(
					"    L3 interface control0 subnet mask: ");
			l3ControlSubnetValue = new JTextField();
			JLabel l3ControlGateway = new JLabel(
					"    L3 interface control0 gateway: ");
			l3ControlGatewayValue = new JTextField();
			JLabel l3ControlHostVlan = new JLabel(
					"    Enter L3 control0 Interface Port Profile VLAN ID: ");
			l3ControlHostVlanValue = new JTextField();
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

			// Initially everything will be hidden, then we will switch on what
			// we need.
			hideComps();

			// Calling setSelected(false) on a button inside a ButtonGroup leaves the group's
			// selection unchanged, so the true calls decide the outcome: the Choose Existing
			// buttons.
			chooseControlOld.setSelected(true);
			chooseControlNew.setSelected(false);
			chooseManagementOld.setSelected(true);
			chooseManagementNew.setSelected(false);
			choosePacketOld.setSelected(true);
			choosePacketNew.setSelected(false);
			// Re-applies the current selection so the combo's listeners see it again; skipped for
			// an empty list, whose index is -1.
			if (controlOld.getItemCount() > 0) {
				controlOld.setSelectedIndex(controlOld.getSelectedIndex());
			}
			if (packetOld.getItemCount() > 0) {
				packetOld.setSelectedIndex(packetOld.getSelectedIndex());
			}

			// L3 is forced here, so on every build of the host layout the L3 branch below runs and
			// the advanced branch does not; recycle later restores the saved mode.
			networkConfigL3.setSelected(true);
			networkConfigAdv.setSelected(false);
			if (networkConfigAdv.isSelected()) {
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
			} else if (networkConfigL3.isSelected()) {
				// Shows control and management rows, hides the packet rows and inserts l3Panel
				// into form.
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
				// Inserts l3Panel between the packet chooser row and the packet detail row, both
				// hidden in this mode.
				form.add(l3Panel, 10);
				chooseControlOld.setSelected(true);
				chooseControlNew.setSelected(false);
				chooseManagementOld.setSelected(true);
				chooseManagementNew.setSelected(false);
				choosePacketOld.setSelected(false);
				choosePacketNew.setSelected(false);
				controlPanel1.setVisible(true);
				controlPanel2.setVisible(true);
				managementPanel1.setVisible(true);
				managementPanel2.setVisible(true);
				chooseControlPanel.setVisible(true);
				chooseManagementPanel.setVisible(true);
				revalidate();
				updateUI();
			}

			// force new pg use if we already created a temp pg
			if (tempPgCreated) {
				// Selecting through the ButtonGroup does not fire ControlListener and its
				// siblings, so the enabled states they would set are applied directly.
				chooseControl.setSelected(chooseControlNew.getModel(), true);
				controlOld.setEnabled(false);
				controlOldDesc.setEnabled(false);
				controlNewName.setEnabled(true);
				controlNewVlan.setEnabled(true);
				controlNewVs.setEnabled(true);

				chooseManagement.setSelected(chooseManagementNew.getModel(),
						true);
				managementOld.setEnabled(false);
				managementOldDesc.setEnabled(false);
				managementNewName.setEnabled(true);
				managementNewVlan.setEnabled(true);
				mgmtNewVs.setEnabled(true);

				choosePacket.setSelected(choosePacketNew.getModel(), true);
				packetOld.setEnabled(false);
				packetOldDesc.setEnabled(false);
				packetNewName.setEnabled(true);
				packetNewVlan.setEnabled(true);
				packetNewVs.setEnabled(true);

				chooseControlNew.setSelected(true);
				chooseControlOld.setSelected(false);
				chooseControlOld.setEnabled(false);
				chooseManagementNew.setSelected(true);
				chooseManagementOld.setSelected(false);
				chooseManagementOld.setEnabled(false);
				choosePacketNew.setSelected(true);
				choosePacketOld.setSelected(false);
				choosePacketOld.setEnabled(false);
			}
		} else {
			// Non-host layout: the same L2 and L3 buttons, then labelled dropdowns of existing
			// port groups for each VM's host, and l3Panel added last and hidden until L3 is
			// chosen.
			JPanel netConfPanel = new JPanel();
			networkConfigBasic = new JRadioButton(
					"Default L2: Choose the Management VLAN for all port groups.",
					true);
			networkConfigBasic.setActionCommand("networkConfigBasic");
			networkConfigAdv = new JRadioButton(
					"L2: Configure port groups for L2.");
			networkConfigAdv.setActionCommand("networkConfigAdv");
			networkConfigL3 = new JRadioButton(
					"L3: Configure port groups for L3.");
			networkConfigL3.setActionCommand("networkConfigL3");
			networkConfigMethod = new ButtonGroup();
			networkConfigMethod.add(networkConfigBasic);
			networkConfigMethod.add(networkConfigAdv);
			networkConfigMethod.add(networkConfigL3);
			NetworkConfigListener ncl = new NetworkConfigListener();
			networkConfigBasic.addActionListener(ncl);
			networkConfigAdv.addActionListener(ncl);
			networkConfigL3.addActionListener(ncl);
			netConfPanel.setLayout(new GridLayout(4, 1));
			netConfPanel
					.add(new JLabel("Please choose a configuration option: "));
			networkConfigAdv.setSelected(true);
			networkConfigL3.setSelected(false);
			networkConfigBasic.setSelected(false);
			netConfPanel.add(networkConfigAdv);
			netConfPanel.add(networkConfigL3);
			this.addLastField(netConfPanel, form);
			this.addLastField(new JLabel(""), form);

			// Get the host
			String selectedHost1 = vm.getHost().getIp();
			// Port groups for the first VM come from its host's switches, matched by switch name
			// and host IP as in the host layout.
			N1KVLogger.info("VSM1 Host: " + selectedHost1);
			ArrayList<Vswitch> switches = (ArrayList<Vswitch>) VSMInstallWizard.wizData
					.getDataMap().get("allSwitches");
			ArrayList<Vswitch> chosenSwitches = new ArrayList<Vswitch>();
			for (int p = 0; p < switches.size(); p++) {
				Vswitch aSwitch = switches.get(p);
				if (aSwitch.getParent().getIp().equals(selectedHost1)) {
					chosenSwitches.add(aSwitch);
				}
			}

			// Get port groups
			ArrayList<Vlan> allPgrps = (ArrayList<Vlan>) VSMInstallWizard.wizData
					.getDataMap().get("allPortGroups");
			ArrayList<Vswitch> hostSwitches = new ArrayList<Vswitch>();
			for (int e = 0; e < switches.size(); e++) {
				if (switches.get(e).getParent().getIp().equals(selectedHost1)) {
					hostSwitches.add(switches.get(e));
				}
			}
			// Ordered switch by switch, as in the host layout.
			ArrayList<Vlan> chosenPgrps = new ArrayList<Vlan>();
			for (Vswitch foundVswitch : hostSwitches) {
				for (int e = 0; e < allPgrps.size(); e++) {
					if (allPgrps.get(e).getVswitch()
							.equals(foundVswitch.getName())
							&& allPgrps.get(e)
									.getHost()
									.getIp()
									.equals(foundVswitch.getParent().getIp())) {
						chosenPgrps.add(allPgrps.get(e));
					}
				}
			}

			// Generate first set
			controlOld = new JComboBox(chosenPgrps.toArray());
			// All three dropdowns start from the same port group list.
			managementOld = new JComboBox(chosenPgrps.toArray());
			packetOld = new JComboBox(chosenPgrps.toArray());
			this.addLastField(new JLabel("VSM 1 on Host " + selectedHost1 + ": "), form);
			this.addLastField(new JLabel(), form);
			// addLabel takes one grid cell and addLastField fills the rest of the row, so each
			// label sits beside its dropdown.
			this.addLabel("Primary Control Portgroup  ", form);
			this.addLastField(controlOld, form);
			this.addLabel("Primary Management Portgroup  ", form);
			this.addLastField(managementOld, form);
			this.addLabel("Primary Packet Portgroup  ", form);
			this.addLastField(packetOld, form);
			this.addLastField(new JLabel(), form);
			this.addLastField(new JLabel(), form);

			if (!ha.equals("standalone")) { // Get the host
				// The second VM's host is filtered the same way, so its dropdowns list only its
				// own host's port groups.
				String selectedHost2 = vm_2.getHost().getIp();
				N1KVLogger.info("VSM2 Host: " + selectedHost2);
				ArrayList<Vswitch> switches2 = (ArrayList<Vswitch>) VSMInstallWizard.wizData
						.getDataMap().get("allSwitches");
				ArrayList<Vswitch> chosenSwitches2 = new ArrayList<Vswitch>();
				for (int p = 0; p < switches2.size(); p++) {
					Vswitch aSwitch = switches2.get(p);
					if (aSwitch.getParent().getIp().equals(selectedHost2)) {
						chosenSwitches2.add(aSwitch);
					}
				}

				// Get port groups
				ArrayList<Vlan> allPgrps2 = (ArrayList<Vlan>) VSMInstallWizard.wizData
						.getDataMap().get("allPortGroups");
				ArrayList<Vswitch> hostSwitches2 = new ArrayList<Vswitch>();
				for (int e = 0; e < switches2.size(); e++) {
					if (switches2.get(e).getParent().getIp().equals(selectedHost2)) {
						hostSwitches2.add(switches2.get(e));
					}
				}
				ArrayList<Vlan> chosenPgrps2 = new ArrayList<Vlan>();
				for (Vswitch foundVswitch : hostSwitches2) {
					for (int e = 0; e < allPgrps2.size(); e++) {
						if (allPgrps2.get(e).getVswitch()
								.equals(foundVswitch.getName())
								&& allPgrps2.get(e)
										.getHost()
										.getIp()
										.equals(foundVswitch.getParent()
												.getIp())) {
							chosenPgrps2.add(allPgrps2.get(e));
						}
					}
				}

				// Generate second set
				controlOld2 = new JComboBox(chosenPgrps2.toArray());
				// Secondary dropdowns are assigned only here; allowNext and recycle touch them
				// under the same redundancy test.
				managementOld2 = new JComboBox(chosenPgrps2.toArray());
				packetOld2 = new JComboBox(chosenPgrps2.toArray());
				this.addLastField(new JLabel("VSM 2 on Host " + selectedHost2 + ": "),
						form);
				this.addLastField(new JLabel(), form);
				this.addLabel("Secondary Control Portgroup  ", form);
				this.addLastField(controlOld2, form);
				this.addLabel("Secondary Management Portgroup  ", form);
				this.addLastField(managementOld2, form);
				this.addLabel("Secondary Packet Portgroup  ", form);
				this.addLastField(packetOld2, form);
				this.addLastField(new JLabel(), form);
			}

			// L3 specific components.
			l3Panel = new JPanel();
			// Same L3 construction as the host layout; NetworkConfigListener only toggles its
			// visibility in this layout.
			l3Panel.setLayout(new BoxLayout(l3Panel, BoxLayout.Y_AXIS));
			l3Mgmt0 = new JRadioButton("mgmt0");
			l3Control0 = new JRadioButton("control0");
			l3Mgmt0.setActionCommand("l3Mgmt0");
			l3Control0.setActionCommand("l3Control0");
			L3Listener l3listener = new L3Listener();
			l3Mgmt0.addActionListener(l3listener);
			l3Control0.addActionListener(l3listener);
			l3Mgmt0.setSelected(true);
			l3Interface = new ButtonGroup();
			l3Interface.add(l3Mgmt0);
			l3Interface.add(l3Control0);
			l3InterfacePanel = new JPanel();
			l3InterfacePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
			l3InterfacePanel
					.add(new JLabel("Choose an interface for L3 Connectivity: "));
			l3InterfacePanel.add(l3Mgmt0);
			l3InterfacePanel.add(l3Control0);

			l3MgmtData = new JPanel();
			JLabel l3MgmtHostVlan = new JLabel(
					"    Enter L3 mgmt0 Interface Port Profile VLAN ID: ");
			l3MgmtHostVlanValue = new JTextField();
			l3MgmtData.setLayout(new GridLayout(1, 2));
			l3MgmtData.add(l3MgmtHostVlan);
			l3MgmtData.add(l3MgmtHostVlanValue);

			l3ControlData = new JPanel();
			JLabel l3ControlIp = new JLabel(
					"    L3 interface control0 IP address: ");
			l3ControlIpValue = new JTextField();
			JLabel l3ControlSubnet = new JLabel(
					"    L3 interface control0 subnet mask: ");
			l3ControlSubnetValue = new JTextField();
			JLabel l3ControlGateway = new JLabel(
					"    L3 interface control0 gateway: ");
			l3ControlGatewayValue = new JTextField();
			JLabel l3ControlHostVlan = new JLabel(
					"    Enter L3 control0 Interface Port Profile VLAN ID: ");
			l3ControlHostVlanValue = new JTextField();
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

			// The L3 panel stays hidden until L3 is chosen.
			l3Panel.setVisible(false);
			// Added as the last form row, after the optional secondary rows.
			this.addLastField(l3Panel, form);
		}
	}

	/**
	 * Shortens comma-separated text: up to three parts are returned unchanged, longer text keeps
	 * the first two parts followed by ",...". E.g. "a,b,c" stays as is and "a,b,c,d" becomes "a,
	 * b,...". Parts are not trimmed, so spaces that follow commas in the input remain.
	 */
	private static String truncatePnicList(String value) {
		StringTokenizer tokenizer = new StringTokenizer(value, ",");
		// countTokens counts the parts without consuming them, so the two nextToken calls below
		// still return the first and second parts.
		if (tokenizer.countTokens() <= 3) {
			return value;
		}

		return tokenizer.nextToken() + ", " + tokenizer.nextToken() + ",...";
	}

	/**
	 * Hides all the port group and vswitch components
	 */
	private void hideComps() {
		// Hides the row panels with their radio buttons and labels but not the detail panels such
		// as controlPanel1 and controlPanel2, which callers show or hide themselves. vswitchPanel
		// must already be built.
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

	/**
	 * Shows all port group components
	 */
	private void showComps() {

		// Does not touch vswitchPanel or the detail panels; callers set those.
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

	/**
	 * Gridbag constraints
	 **/
	public void initConstraints() {
		// lastConstraints ends a GridBag row (REMAINDER), fills horizontally and takes extra
		// width. middleConstraints is the same but RELATIVE, so it ends just before the last cell.
		// labelConstraints takes one cell and no extra width. Cloning keeps changes to the copies
		// from reaching lastConstraints.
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

	public void addLastField(Component c, Container parent) {
		// The parent must use GridBagLayout or the cast throws ClassCastException. setConstraints
		// stores a copy, so the shared constraint object can be reused for every row.
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, lastConstraints);
		parent.add(c);
	}

	/**
	 * Same as addLastField but with labelConstraints, so the next component shares the row.
	 */
	public void addLabel(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, labelConstraints);
		parent.add(c);
	}

	/**
	 * Convenience overload that creates the label, places it with label constraints and returns it
	 * to the caller.
	 */
	public JLabel addLabel(String s, Container parent) {
		JLabel c = new JLabel(s);
		addLabel(c, parent);
		return c;
	}

	/**
	 * Places a component in the next-to-last cell of its row.
	 */
	public void addMiddleField(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, middleConstraints);
		parent.add(c);
	}

	/**
	 * GridBag panel holding every row of the page; its child order matters because l3Panel is
	 * inserted at index 10 in the host layout.
	 */
	JPanel form = null;
	JComboBox dvs = null; // drop down to choose vswitch

	/**
	 * Added to netConfPanel in neither layout; recycle and allowNext still read and set it.
	 */
	JRadioButton networkConfigBasic = null; // Choose management vlan for all
											// port groups
	JRadioButton networkConfigAdv = null; // Choose port group advanced L2
	JRadioButton networkConfigL3 = null; // Choose port group for L3.
	ButtonGroup networkConfigMethod = null;

	JLabel controlLabel = null;
	JPanel controlPanel1 = null;
	JPanel controlPanel2 = null;
	JRadioButton chooseControlOld = null; // Choose existing vlan
	JRadioButton chooseControlNew = null; // Create new vlan

	JLabel managementLabel = null;
	JPanel managementPanel1 = null;
	JPanel managementPanel2 = null;
	JRadioButton chooseManagementOld = null; // Choose existing vlan
	JRadioButton chooseManagementNew = null; // Create new vlan

	JLabel packetLabel = null;
	JPanel packetPanel1 = null;
	JPanel packetPanel2 = null;
	JRadioButton choosePacketOld = null; // Choose existing vlan
	JRadioButton choosePacketNew = null; // Create new vlan

	/**
	 * Built in initComponents; l3Panel shows l3InterfacePanel plus exactly one of l3MgmtData or
	 * l3ControlData at a time.
	 */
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

	JComboBox controlOld = null; // drop down list of existing control vlans
	JComboBox managementOld = null; // drop down list of existing management
									// vlans
	JComboBox packetOld = null; // drop down list of existing packet vlans
	JComboBox controlOld2 = null; // secondary VSM control VLAN
	JComboBox managementOld2 = null; // secondary VSM management VLAN
	JComboBox packetOld2 = null; // secondary VSM packet VLAN
	JTextField controlNewName = null; // name of port group if user chooses to
										// create new control port group
	JTextField controlNewVlan = null; // vlan id of port group if user chooses
										// to create new control port group
	JComboBox controlNewVs = null; // Choose which vswitch the control vlan
									// resides on if creating a new one
	JTextField managementNewName = null; // name of port group if user chooses
											// to create new management port
											// group
	JTextField managementNewVlan = null; // vlan id of port group if user
											// chooses to create new management
											// port group
	JComboBox mgmtNewVs = null; // Choose which vswitch the management vlan
								// resides on if creating a new one
	JTextField packetNewName = null; // name of port group if user chooses to
										// create new packet port group
	JTextField packetNewVlan = null; // vlan id of port group if user chooses
										// to create new packet port group
	JComboBox packetNewVs = null; // Choose which vswitch the packet vlan
									// resides on if creating a new one
	JLabel controlOldDesc = null;
	/**
	 * managementOldDesc and its control and packet siblings show the vSwitch of the selected
	 * existing port group, shortened by truncatePnicList, or "Not accessible.".
	 */
	JLabel managementOldDesc = null;
	JLabel packetOldDesc = null;

	/**
	 * Row panels holding each group's label and its Choose Existing and Create New buttons;
	 * hideComps and showComps toggle them.
	 */
	JPanel chooseControlPanel = null;
	JPanel chooseManagementPanel = null;
	JPanel choosePacketPanel = null;

	ArrayList<Vlan> filteredPgrps = null; // port groups after filtering for
											// respective vswitch

	private GridBagConstraints lastConstraints = null;
	private GridBagConstraints middleConstraints = null;
	private GridBagConstraints labelConstraints = null;

	/**
	 * Reacts to the mode buttons by action command. In the host layout each mode first hides
	 * everything and then shows its own rows: basic hides all group rows and enables only the
	 * existing dropdowns, advanced shows all three groups, and L3 shows control and management
	 * plus l3Panel. Outside the host layout it only shows or hides l3Panel.
	 */
	class NetworkConfigListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			boolean isHost = true;
			String h = (String) VSMInstallWizard.wizData.getDataMap().get(
					"aHost");
			if (h != null && h.equals("false")) {
				isHost = false;
			}

			// "TempPortgroup" is read at event time, so Create New is forced again after every
			// mode switch.
			boolean tempPgCreated = false;
			Boolean b = (Boolean) VSMInstallWizard.wizData.getDataMap().get(
					"TempPortgroup");
			if (b != null) {
				if (b.booleanValue()) {
					tempPgCreated = true;
				}
			}

			if (isHost) {
				N1KVLogger.info("NetConf ActionEvent received: ");
				if (e.getActionCommand().equals("networkConfigBasic")) {
					hideComps();
					l3Panel.setVisible(false);
					// remove is called on the page itself, while initComponents inserted l3Panel
					// into form.
					remove(l3Panel);
					chooseControlOld.setSelected(true);
					chooseControlNew.setSelected(false);
					chooseManagementOld.setSelected(true);
					chooseManagementNew.setSelected(false);
					choosePacketOld.setSelected(true);
					choosePacketOld.setSelected(false);
					// Re-applies the current selections so listeners on the dropdowns see them
					// again, guarded against empty lists.
					if (controlOld.getItemCount() > 0)
						controlOld
								.setSelectedIndex(controlOld.getSelectedIndex());
					if (packetOld.getItemCount() > 0)
						packetOld
								.setSelectedIndex(packetOld.getSelectedIndex());
					// Basic hides every detail row; allowNext later copies the management choice
					// to control and packet.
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
					// Hides everything, then shows all group rows with Choose Existing selected
					// and the existing dropdowns enabled.
					hideComps();
					l3Panel.setVisible(false);
					remove(l3Panel);

					showComps();
					chooseControlOld.setSelected(true);
					controlOld.setEnabled(true);
					chooseControlNew.setSelected(false);
					chooseManagementOld.setSelected(true);
					managementOld.setEnabled(true);
					chooseManagementNew.setSelected(false);
					choosePacketOld.setSelected(true);
					packetOld.setEnabled(true);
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

					// force new pg use if we already created a temp pg
					if (tempPgCreated) {
						// These selections do not fire the row listeners, so the New fields keep
						// whatever enabled state they already had.
						chooseControlNew.setSelected(true);
						chooseControlOld.setSelected(false);
						chooseControlOld.setEnabled(false);
						chooseManagementNew.setSelected(true);
						chooseManagementOld.setSelected(false);
						chooseManagementOld.setEnabled(false);
						choosePacketNew.setSelected(true);
						choosePacketOld.setSelected(false);
						choosePacketOld.setEnabled(false);
					}
					revalidate();
					updateUI();
				} else if (e.getActionCommand().equals("networkConfigL3")) {
					// Shows control and management rows, hides packet rows and inserts l3Panel at
					// the same index 10 used in initComponents.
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
					// force new pg use if we already created a temp pg
					if (tempPgCreated) {
						chooseControlNew.setSelected(true);
						chooseControlOld.setSelected(false);
						chooseControlOld.setEnabled(false);
						chooseManagementNew.setSelected(true);
						chooseManagementOld.setSelected(false);
						chooseManagementOld.setEnabled(false);
						choosePacketNew.setSelected(true);
						choosePacketOld.setSelected(false);
						choosePacketOld.setEnabled(false);
					}
					revalidate();
					updateUI();
				}
			} else {
				N1KVLogger.info("NetConf ActionEvent received: ");
				// In this layout l3Panel was added to form once, so a mode change only flips its
				// visibility.
				if (e.getActionCommand().equals("networkConfigAdv")) {
					l3Panel.setVisible(false);

					revalidate();
					updateUI();
				} else if (e.getActionCommand().equals("networkConfigL3")) {
					l3Panel.setVisible(true);

					revalidate();
					updateUI();
				}
			}
		}
	}

	class ControlListener implements ActionListener {
		/**
		 * Chooses between the two halves of the control row: "controlOld" enables the existing
		 * dropdown and its vSwitch label, while any other command, such as the Create New button's
		 * default command (its text), enables the name, VLAN and vSwitch fields.
		 */
		public void actionPerformed(ActionEvent e) {
			System.out.print("ActionEvent received: ");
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
		/**
		 * Same behaviour as ControlListener for the management row, keyed on "managementOld".
		 */
		public void actionPerformed(ActionEvent e) {
			System.out.print("ActionEvent received: ");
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
		/**
		 * Same behaviour as ControlListener for the packet row, keyed on "packetOld".
		 */
		public void actionPerformed(ActionEvent e) {
			System.out.print("ActionEvent received: ");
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

	/**
	 * Swaps the data panel under the interface chooser. Removing both first means repeated clicks
	 * never stack panels. updateUI is called on the page afterwards.
	 */
	class L3Listener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			System.out.print("L3 ActionEvent received: ");
			if (e.getActionCommand().equals("l3Mgmt0")) {
				N1KVLogger.info("L3 Interface change: mgmt0");
				l3Panel.remove(l3MgmtData);
				l3Panel.remove(l3ControlData);
				l3Panel.add(l3MgmtData);
				updateUI();
			} else {
				if (e.getActionCommand().equals("l3Control0")) {
					N1KVLogger.info("L3 Interface change: control0");
					l3Panel.remove(l3MgmtData);
					l3Panel.remove(l3ControlData);
					l3Panel.add(l3ControlData);
					updateUI();
				}
			}
		}
	}
	
	/**
	 * Shared by the three existing dropdowns and told apart by action command; each change
	 * refreshes the matching vSwitch label through getVswitch and truncatePnicList.
	 */
	class PortGroupListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getActionCommand().equals("controlOld")) {
				N1KVLogger.info("Control Old Pg ActionEvent received: ");
				// A null selection, or one that is not a Vlan such as the "Not applicable."
				// placeholder, leaves the label as it is.
				if (controlOld.getSelectedItem() == null || !(controlOld.getSelectedItem() instanceof Vlan)) {
					return;
				}
				controlOldDesc.setText(SwitchVMPage.truncatePnicList(getVswitch((Vlan) controlOld.getSelectedItem())
						.toString()));
			} else {
				if (e.getActionCommand().equals("managementOld")) {
					N1KVLogger.info("Management Old Pg ActionEvent received: ");
					if (managementOld.getSelectedItem() == null || !(managementOld.getSelectedItem() instanceof Vlan)) {
						return;
					}
					managementOldDesc.setText(SwitchVMPage.truncatePnicList(getVswitch(
							(Vlan) managementOld.getSelectedItem()).toString()));
				} else {
					if (e.getActionCommand().equals("packetOld")) {
						N1KVLogger.info("Packet Old Pg ActionEvent received: ");
						if (packetOld.getSelectedItem() == null || !(packetOld.getSelectedItem() instanceof Vlan)) {
							return;
						}
						packetOldDesc.setText(SwitchVMPage
								.truncatePnicList(getVswitch((Vlan) packetOld.getSelectedItem())
										.toString()));
					}
				}
			}
			
		}
	}

	class TextListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Passes nulls because validateContents reads only fields and ignores both arguments.
			validateContents(null, null);
		}
	}

	/**
	 * Deferred result that clears the busy state and proceeds to the next
	 * page.
	 */
	class LoadData extends WizardPanelNavResult {
		/**
		 * Created by allowNext only after every value has been written to the map.
		 */
		LoadData() {
			setBusy(true); // lets wizard know something is in progress
		}

		@SuppressWarnings("unchecked")
		public void start(Map settings, ResultProgressHandle progress) {
			// Clears the busy flag set by the constructor before reporting PROCEED, so the wizard
			// leaves its busy state and moves to the next page.
			setBusy(false);
			progress.finished(WizardPanelNavResult.PROCEED);
		}
	}
}
