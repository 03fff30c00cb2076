package com.cisco.n1kv.installerv2.utils;

import com.cisco.n1kv.installerv2.objects.ConfigData;
import com.cisco.n1kv.installerv2.objects.IsoFileFilter;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Import / Save Configuration and the OVA Browse button of the user configuration pages. Each
 * constructor asks the user for a file and does its work before it returns.
 * 
 * A configuration is a java.util.Properties file. Values that ValidateConfigPage reads use its
 * keys (VirtualMachine, ManagementIpV4, ManagementIpV4Subnet, GatewayIpV4, DomainId, HostName,
 * SvsDatacenter, EnableTelnet True/False, NetConf Basic/Advanced/L3, Control, Management,
 * Packet); the other page fields have keys of their own.
 */
public class FileChooser extends JFrame {

	private static final long serialVersionUID = 1L;
	private static Logger N1KVLogger = Logger.getLogger(FileChooser.class.getName());

	/** Keys of the text fields, in the order UserConfigBasicPage passes them. */
	private static final String[] BASIC_FIELDS = { "PrimaryHostIp", "SecondaryHostIp", "VirtualMachine", "ManagementIpV4",
			"ManagementIpV4Subnet", "GatewayIpV4", "OvaFile", "PrimaryDatastore", "SecondaryDatastore", "DomainId", "ManagementVlan" };

	/** Keys of the text fields, in the order UserConfigAdvancePage passes them. */
	private static final String[] ADVANCE_FIELDS = { "PrimaryHostIp", "SecondaryHostIp", "VirtualMachine", "ManagementIpV4",
			"ManagementIpV4Subnet", "GatewayIpV4", "OvaFile", "PrimaryVswitch", "PrimaryDatastore", "SecondaryVswitch",
			"SecondaryDatastore", "DomainId", "HostName", "AdminUser", "AdminPassword", "SvsDatacenter", "Control", "ControlVlan",
			"Management", "Packet", "PacketVlan", "ConfirmPassword", "ManagementPortGroupVlan", "ManagementVlan" };

	/**
	 * Keys of the radio button pairs (the pages pass the buttons two by two, e.g. Layer 2, Layer 3)
	 * and the value that selects the second button of the pair.
	 */
	private static final String[] BASIC_PAIRS = { "NetConf", "MigrateHosts" };
	private static final String[] BASIC_SECOND = { "L3", "No" };
	private static final String[] ADVANCE_PAIRS = { "NetConf", "ControlPortGroup", "ManagementPortGroup", "PacketPortGroup", "MigrateHosts" };
	private static final String[] ADVANCE_SECOND = { "L3", "Exist", "Exist", "Exist", "No" };

	/**
	 * Save: writes config to the file the user chooses. mode is "basic" or "advance".
	 */
	public FileChooser(ConfigData config, String mode) {
		boolean basic = "basic".equals(mode);
		String[] values;
		if (basic) {
			values = new String[] { config.getPrimaryHostIP(), config.getSecHostIP(), config.getvMName(), config.getMgmtIPAddress(),
					config.getSubnetMask(), config.getGatewayIP(), config.getoVAImageLoc(), config.getPrimaryDataStore(),
					config.getSecDataStore(), config.getDomainID(), config.getManagementVLAN() };
		} else {
			values = new String[] { config.getPrimaryHostIP(), config.getSecHostIP(), config.getvMName(), config.getMgmtIPAddress(),
					config.getSubnetMask(), config.getGatewayIP(), config.getoVAImageLoc(), config.getPrimaryVMNIC(),
					config.getPrimaryDataStore(), config.getSecVMNIC(), config.getSecDataStore(), config.getDomainID(),
					config.getSwitchName(), config.getAdminUserName(), config.getAdminPassword(), config.getSysDataCtr(),
					config.getPriControlPGName(), config.getPriControlVlan(), config.getPriMgmtPGName(), config.getPriPacketPGName(),
					config.getPriPacketVlan(), config.getConfirmPassword(), config.getPriMgmtVlan(), config.getManagementVLAN() };
		}
		String[] keys = basic ? BASIC_FIELDS : ADVANCE_FIELDS;

		Properties props = new Properties();
		for (int i = 0; i < keys.length; i++) {
			put(props, keys[i], values[i]);
		}
		put(props, "NetConf", "L3".equals(config.getModeL2L3()) ? "L3" : (basic ? "Basic" : "Advanced"));
		put(props, "MigrateHosts", config.getMigrateHostDVS());
		if (!basic) {
			put(props, "ControlPortGroup", config.getPriControlCreateNew());
			put(props, "ManagementPortGroup", config.getPriMgmtCreateNew());
			put(props, "PacketPortGroup", config.getPriPacketCreateNew());
			put(props, "EnableTelnet", "1".equals(config.getTelnetEnable()) ? "True" : "False");
		}

		JFileChooser chooser = new JFileChooser();
		chooser.setSelectedFile(new File("installer.conf"));
		if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		try (OutputStream out = new FileOutputStream(chooser.getSelectedFile())) {
			props.store(out, "Installer configuration");
			N1KVLogger.info("Configuration saved to " + chooser.getSelectedFile());
		} catch (IOException e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			JOptionPane.showMessageDialog(this, "The configuration could not be saved: " + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Import: fills the page's widgets from the file the user chooses, positionally (see the key
	 * arrays above). Keys missing from the file leave their widget as it is. Radio buttons are
	 * clicked so that the page's own listeners enable or disable the dependent labels, fields and
	 * the packet Browse button; buttons and labels are therefore not set here.
	 */
	public FileChooser(JTextField[] textFields, JRadioButton[] radioFields, JCheckBox[] checkboxFields, JButton[] buttons,
			JLabel[] labels, String mode, JFrame parent) {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(chooser.getSelectedFile())) {
			props.load(in);
		} catch (IOException | IllegalArgumentException e) { // IllegalArgumentException: a malformed unicode escape
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			JOptionPane.showMessageDialog(parent, "The configuration could not be read: " + e.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		N1KVLogger.info("Configuration loaded from " + chooser.getSelectedFile());

		boolean basic = "basic".equals(mode);
		String[] keys = basic ? BASIC_FIELDS : ADVANCE_FIELDS;
		for (int i = 0; i < keys.length; i++) {
			if (props.getProperty(keys[i]) != null) {
				textFields[i].setText(props.getProperty(keys[i]));
			}
		}

		// In page order: the Layer 3 listener resets the packet choice, so the mode comes first.
		String[] pairs = basic ? BASIC_PAIRS : ADVANCE_PAIRS;
		String[] second = basic ? BASIC_SECOND : ADVANCE_SECOND;
		for (int i = 0; i < pairs.length; i++) {
			String value = props.getProperty(pairs[i]);
			if (value != null) {
				radioFields[2 * i + (value.equals(second[i]) ? 1 : 0)].doClick(0);
			}
		}

		if (checkboxFields != null && props.getProperty("EnableTelnet") != null) {
			checkboxFields[0].setSelected("True".equals(props.getProperty("EnableTelnet")));
		}
	}

	/**
	 * Browse: puts the path of the OVA file the user chooses into target.
	 */
	public FileChooser(JTextField target) {
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new IsoFileFilter("ova"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			target.setText(chooser.getSelectedFile().getAbsolutePath());
		}
	}

	/** Properties takes no null value: a field never set is left out of the file. */
	private static void put(Properties props, String key, String value) {
		if (value != null) {
			props.setProperty(key, value);
		}
	}
}
