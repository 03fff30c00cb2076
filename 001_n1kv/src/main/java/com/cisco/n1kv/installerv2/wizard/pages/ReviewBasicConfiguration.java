/*
 * Shows, read-only, the values earlier wizard pages stored in the shared data map, then fills in
 * the settings the standard install assumes. initComponents rebuilds the form on each call and
 * reads each field by its key from ApplicationHelper.wizData. adaptInputs copies several user
 * values under second key names. setAssumedInputs checks the entered management VLAN against the
 * primary host's. It then writes the portgroup names and VLANs for both hosts, plus the switch
 * name, password and datacenter. All state passes through the static data map, not through this
 * page's widgets.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.objects.HostMgmtInfo;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Wizard panel for showing Simple configuration
 */

public class ReviewBasicConfiguration extends ReviewConfigurationPage 
{

	private static final long serialVersionUID = 1L;

	private static Logger N1KVLogger = Logger.getLogger(ReviewBasicConfiguration.class.getName());

	/**
	 * Grid of label/value rows; a new panel replaces it on every initComponents call.
	 */
	JPanel form;

	public ReviewBasicConfiguration()
	{
		super("com.cisco.n1kv.installer2.wizard.page.ReviewBasicConfiguration", "Review Standard Configuration");
		ApplicationHelper.addFileHandler(N1KVLogger);
	}

	public static String getDescription()
	{
		return "Standard Configuration Review";
	}

	@Override
	protected void initComponents() 
	{
		// Clears widgets from an earlier build, so a repeated call does not stack a second copy of
		// every row.
		removeAll();
		initConstraints();
		form = new JPanel();
		form.setLayout(new GridBagLayout());
		setLayout(new BorderLayout());
		// Placed at NORTH here, then wrapped in the scroll pane at the end. Adding form to the
		// scroll pane takes it off this page, and adding the pane at NORTH replaces whatever held
		// that region, so only the scroll pane remains.
		add(form, BorderLayout.NORTH);

		empty = new JLabel("  ");

		addLabel( "Host 1 (Primary VSM's Host)", form );
		addLastField( empty, form);

		addLabel( "      IP Address / Name", form );
		primaryHostIP = new JTextField(15);
		primaryHostIP.setEditable(false);
		// Each value is cast to String, so a non-String value under the key throws
		// ClassCastException; a missing key gives null, which leaves the field empty.
		primaryHostIP.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryHostIP"));
		addLastField(primaryHostIP, form);

		addLabel( "      Data Store", form );
		primaryDataStore = new JTextField(15);
		primaryDataStore.setEditable(false);
		primaryDataStore.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryDataStore"));
		addLastField(primaryDataStore, form);

		addLabel( "Host 2 (Secondary VSM's Host)", form );
		empty = new JLabel(" ");
		addLastField(empty, form);

		addLabel( "      IP Address / Name", form );
		secHostIP = new JTextField(15);
		secHostIP.setEditable(false);
		secHostIP.setText((String) ApplicationHelper.wizData.getDataMap().get("secHostIP"));
		addLastField(secHostIP, form);

		addLabel( "      Data Store", form );
		secDataStore = new JTextField(15);
		secDataStore.setEditable(false);
		secDataStore.setText((String) ApplicationHelper.wizData.getDataMap().get("secDataStore"));
		addLastField(secDataStore, form);

		addLabel( "Virtual Machine Name", form );
		vMName = new JTextField(15);
		vMName.setEditable(false);
		vMName.setText((String) ApplicationHelper.wizData.getDataMap().get("vMName"));
		addLastField(vMName, form);

		addLabel( "OVA Image Location", form );
		oVAImageLoc = new JTextField(15);
		oVAImageLoc.setEditable(false);
		oVAImageLoc.setText((String) ApplicationHelper.wizData.getDataMap().get("oVAImageLoc"));
		addLastField(oVAImageLoc, form);

		addLabel("Layer 2 / Layer 3 Connectivity", form);
		modeL2 = new JRadioButton("Layer 2");
		modeL3 = new JRadioButton("Layer 3");
		ButtonGroup group = new ButtonGroup();
		group.add(modeL2);
		group.add(modeL3);

		// Only "L2", in any letter case, shows Layer 2; null, a missing key or any other value
		// shows Layer 3. Both buttons are disabled in either branch, so they only display the
		// choice.
		String check = (String) ApplicationHelper.wizData.getDataMap().get("modeL2L3");
		if( check != null && check.equalsIgnoreCase("L2") )
		{
			modeL2.setSelected(true);
			modeL3.setSelected(false);
			modeL2.setEnabled(false);
			modeL3.setEnabled(false);
		}
		else
		{
			modeL2.setSelected(false);
			modeL3.setSelected(true);
			modeL2.setEnabled(false);
			modeL3.setEnabled(false);
		}

		// The middle and last placements put both buttons on the label's row.
		addMiddleField(modeL2, form);
		addLastField(modeL3, form);

		addLabel( "VSM IP Address", form );
		mgmtIPAddress = new JTextField(15);
		mgmtIPAddress.setEditable(false);
		mgmtIPAddress.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmtIPAddress"));
		addLastField(mgmtIPAddress, form);

		addLabel( "Subnet Mask", form );
		subnetMask = new JTextField(15);
		subnetMask.setEditable(false);
		subnetMask.setText((String) ApplicationHelper.wizData.getDataMap().get("subnetMask"));
		addLastField(subnetMask, form);

		addLabel( "Gateway IP Address", form );
        gatewayIP = new JTextField(15);
        gatewayIP.setEditable(false);
		gatewayIP.setText((String) ApplicationHelper.wizData.getDataMap().get("gatewayIP"));
        addLastField(gatewayIP, form);

		addLabel( "Domain ID", form);
		domainID = new JTextField(15);
		domainID.setEditable(false);
		domainID.setText((String) ApplicationHelper.wizData.getDataMap().get("domainID"));
		addLastField(domainID, form);

		addLabel( "Management VLAN", form );
        managementVLAN = new JTextField(15);
		managementVLAN.setEditable(false);
		managementVLAN.setText((String) ApplicationHelper.wizData.getDataMap().get("managementVLAN"));
        addLastField(managementVLAN, form);

		addLabel("Migrate Host(s) to DVS", form);
		migrateHostYes = new JRadioButton("Yes");
		migrateHostNo = new JRadioButton("No");
		ButtonGroup group2 = new ButtonGroup();
		group2.add(migrateHostYes);
		group2.add(migrateHostNo);

		addMiddleField(migrateHostYes, form);
		addLastField(migrateHostNo, form);

		// Unboxes the stored Boolean, so migrateNetworks must be present; a missing key throws
		// NullPointerException here.
		if((Boolean)ApplicationHelper.wizData.getDataMap().get("migrateNetworks"))
			migrateHostYes.setSelected(true);
		else
			migrateHostNo.setSelected(true);

		migrateHostYes.setEnabled(false);
		migrateHostNo.setEnabled(false);

		addLabel( " ", form);
		empty = new JLabel(" ");
		addLastField(empty, form);

		addLabel( "Notes", form );
		// The name comes from the same vMName key shown above. The password in the text matches
		// the value setAssumedInputs stores as vsmPassword.
		String contents = "<html>The Nexus 1000V VSM will be named \"" + ApplicationHelper.getData("vMName") +
			"\" and its ";
		contents += "password will be set to \"admin\". <br />";
		contents += "The portgroups n1kv-mgmt and n1kv-ctrl will be created with the above Management VLAN on both the hosts. <br />";
		contents += "They will be used for the VSM's network connectivity.</html>";
		// The HTML content lets the label break onto several lines at each <br /> instead of one
		// wide line.
		JLabel assumptionText = new JLabel( "This is assumption:", SwingConstants.LEFT );
		assumptionText.setVerticalAlignment( SwingConstants.TOP );
		assumptionText.setText( contents );
		addLastField(assumptionText, form);

		JScrollPane scrPane = new JScrollPane( form );
		scrPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
		add( scrPane, BorderLayout.NORTH );
	}


	/**
	 * Widgets for the review form; initComponents recreates each one it fills with a fresh value.
	 */
	JRadioButton  migrateHostYes  = null;
	JRadioButton  migrateHostNo  = null;
	Properties storeProps  = null;
	JTextField primaryHostIP = null;
	JTextField secHostIP = null;
	JTextField vMName = null;
	JTextField mgmtIPAddress = null;
	JTextField subnetMask = null;
	JTextField gatewayIP = null;
	JTextField managementVLAN = null;
	JTextField oVAImageLoc = null;
	JTextField primaryVMNIC = null;
	JTextField primaryMgmtVlan = null;
	JTextField primaryDataStore = null;
	JTextField secVMNIC = null;
	JTextField secMgmtVlan = null;
	JTextField secDataStore = null;
	JTextField domainID = null;
	JRadioButton modeL2 = null;
	JRadioButton modeL3 = null;
	JTextField primaryNativeVlan = null;
	JTextField secNativeVlan = null;
	JLabel empty = null;

	@Override
	public void adaptInputs()
	{
		// Each value is copied under a second key and the original key keeps its value; e.g.
		// modeL2L3 "L2" becomes portgroupConfig "L2".
		ApplicationHelper.setData("portgroupConfig", ApplicationHelper.getData("modeL2L3"));
		ApplicationHelper.setData( "managementVLAN-2", ApplicationHelper.getData("managementVLAN") );
		ApplicationHelper.setData( "mgmtIp", ApplicationHelper.getData("mgmtIPAddress") );
		ApplicationHelper.setData( "gatewayIp", ApplicationHelper.getData("gatewayIP") );
		ApplicationHelper.setData( "domainId", ApplicationHelper.getData("domainID") );
	}

	@Override
	public void setAssumedInputs() throws InstallerException
	{
		String n1kvControlPgName = "n1kv-ctrl";
		String n1kvManagementPgName = "n1kv-mgmt";
		
		String chooseManagementNew = "chooseManagementNew";
		String createManagementVLAN = "createManagementVLAN";
		String chooseControlNew = "chooseControlNew";
		String createControlVLAN = "createControlVLAN";
		String choosePacketNew = "choosePacketNew";
		String createPacketVLAN = "createPacketVLAN";
		String packetVLAN = "packetVLAN";
		String chooseManagementNew2 = "chooseManagementNew-2";
		String createManagementVLAN2 = "createManagementVLAN-2";
		String managementVLAN2 = "managementVLAN-2";
		String managementName2 = "managementName-2";
		String chooseControlNew2 = "chooseControlNew-2";
		String createControlVLAN2 = "createControlVLAN-2";
		String controlVLAN2 = "controlVLAN-2";
		String controlName2 = "controlName-2";
		String choosePacketNew2 = "choosePacketNew-2";
		String createPacketVLAN2 = "createPacketVLAN-2";
		String packetVLAN2 = "packetVLAN-2";
		String packetName2 = "packetName-2";
		String l3Interface = "l3Interface";
		String l3HostVlanValue = "l3HostVlanValue";

		// HostManagementInfo-1 must hold a HostMgmtInfo, or the field read below throws.
		HostMgmtInfo primaryMgmtInfo = (HostMgmtInfo)ApplicationHelper.getData("HostManagementInfo-1");
		int primaryManagementVlan = primaryMgmtInfo.mgmtVlan;
		// managementVLAN must be a numeric String; null or text such as "abc" makes parseInt throw
		// NumberFormatException.
		int userEnteredVlan = Integer.parseInt((String)ApplicationHelper.getData("managementVLAN"));

		// Equal VLANs change nothing. A host VLAN that is not 0 and differs throws and stops the
		// step. A host VLAN of 0 keeps the user's number in userEnteredVlan and rewrites
		// managementVLAN as "0". For example, host 0 and user 100 give userEnteredVlan "100", and
		// every VLAN key set below becomes "0".
		if ( primaryManagementVlan != userEnteredVlan )
		{
			if ( primaryManagementVlan != 0 )
			{
				throw new InstallerException("The primary host management VLAN and the VLAN entered by the user don't match.");
			}
			else
			{
				ApplicationHelper.setData( "userEnteredVlan", Integer.toString(userEnteredVlan) );
				ApplicationHelper.setData( "managementVLAN", "0" );
			}
		}
		// Each getData below reads a key set a line or two earlier: controlVLAN copies
		// managementVLAN, packetVLAN copies controlVLAN, and packetName copies controlName. Moving
		// a line above the one it reads would copy a missing or stale value.
		ApplicationHelper.setData(chooseManagementNew, true);
		ApplicationHelper.setData(createManagementVLAN, true);
		ApplicationHelper.setData("managementName", n1kvManagementPgName);
		ApplicationHelper.setData(chooseControlNew, true);
		ApplicationHelper.setData(createControlVLAN, true);
		ApplicationHelper.setData("controlVLAN", ApplicationHelper.getData("managementVLAN"));
		ApplicationHelper.setData("controlName", n1kvControlPgName);
		ApplicationHelper.setData(choosePacketNew, true);
		ApplicationHelper.setData(createPacketVLAN, true);
		ApplicationHelper.setData(packetVLAN, ApplicationHelper.getData("controlVLAN"));
		ApplicationHelper.setData("packetName", ApplicationHelper.getData("controlName"));
		// The "-2" keys repeat the same portgroup choices, names and VLAN for the second host.
		ApplicationHelper.setData(chooseManagementNew2, true);
		ApplicationHelper.setData(createManagementVLAN2, true);
		ApplicationHelper.setData(managementVLAN2, ApplicationHelper.getData("managementVLAN"));
		ApplicationHelper.setData(managementName2, n1kvManagementPgName);
		ApplicationHelper.setData(chooseControlNew2, true);
		ApplicationHelper.setData(createControlVLAN2, true);
		ApplicationHelper.setData(controlVLAN2, ApplicationHelper.getData(managementVLAN2));
		ApplicationHelper.setData(controlName2, n1kvControlPgName);
		ApplicationHelper.setData(choosePacketNew2, true);
		ApplicationHelper.setData(createPacketVLAN2, true);
		ApplicationHelper.setData(packetVLAN2, ApplicationHelper.getData(controlVLAN2));
		ApplicationHelper.setData(packetName2, ApplicationHelper.getData(controlName2));
		ApplicationHelper.setData(l3Interface, "mgmt0");
		// Takes managementVLAN after the check above, so it may be "0" instead of the user's
		// number.
		ApplicationHelper.setData(l3HostVlanValue, ApplicationHelper.getData("managementVLAN"));

		// The switch takes the VM name, and the password matches the value stated in the Notes
		// text.
		ApplicationHelper.setData("switchName", ApplicationHelper.getData("vMName"));
		ApplicationHelper.setData("vsmPassword", "admin");
		// Host-1 must be present; its datacenter is stored as both dcSvs and selectedDatacenter.
		// SelectVsmImagePage.allowNext later copies selectedDatacenter into Datacenter-1 and
		// Datacenter-2.
		Host host1 = (Host)ApplicationHelper.getData("Host-1");
		ApplicationHelper.setData("dcSvs", host1.getDatacenter());
		ApplicationHelper.setData("selectedDatacenter", ApplicationHelper.getData("dcSvs"));
		// Set here regardless of the migrate choice displayed on the form.
		ApplicationHelper.setData( "telnet", "0" );
		ApplicationHelper.setData("migrateYes", false);
	}
}
