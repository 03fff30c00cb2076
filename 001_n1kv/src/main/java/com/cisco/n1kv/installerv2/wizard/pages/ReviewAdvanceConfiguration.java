/*
 * Shows a read-only summary of the custom installation settings gathered earlier in the wizard,
 * then copies those settings onto other key names. initComponents rebuilds the page on each call.
 * It copies each value from the wizard data map into a disabled or non-editable Swing control
 * inside a scrolling form. adaptInputs renames the same settings and derives the packet port group
 * and the second host's port groups from the primary host's choices. setAssumedInputs must run
 * after adaptInputs, because it reads the userEnteredVlan key that adaptInputs writes. It rejects
 * an entered VLAN that differs from the primary host's management VLAN on the chosen vSwitch.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.objects.HostMgmtInfo;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ReviewAdvanceConfiguration  extends ReviewConfigurationPage {

	private static final long serialVersionUID = 1L;
	
	private static Logger N1KVLogger = Logger.getLogger(ReviewBasicConfiguration.class.getName());

	JPanel form;

    public ReviewAdvanceConfiguration()
    {
    	super("com.cisco.n1kv.installer2.wizard.page.ReviewAdvanceConfiguration","Review Custom Configuration");
    	ApplicationHelper.addFileHandler(N1KVLogger);
    }

	public static String getDescription()
	{
		return "Custom Configuration Review";
	}

	/**
	 * Rebuilds the whole page from the current wizard data. removeAll clears the previous build
	 * first, so visiting the page again does not stack a second copy of every row. initConstraints
	 * runs before any addLabel call. Each value is copied into its control at build time, so later
	 * changes to the wizard data appear only after the next call.
	 */
	protected void initComponents() {
    	this.removeAll();
        initConstraints();

		// form collects the rows. Each row is an addLabel caption followed by an addLastField
		// control, and two-control rows put their first control through addMiddleField.
		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());

		// form is placed in the NORTH region here, but it is later wrapped in the scroll pane. A
		// Swing component added to a new container leaves its old one, so the finished page holds
		// form only inside the scroll pane.
		setLayout(new BorderLayout());
		this.add(form, BorderLayout.NORTH);

		// Set characteristics for primary host from wizData
		addLabel("Host 1 (Primary VSM's Host)", form);
		// A blank label fills the field column of the section heading row, so the heading takes a
		// row of its own.
		empty = new JLabel(" ");
		addLastField(empty, form);

		addLabel("      IP Address / Name", form);
		primaryHostIP = new JTextField(15);
		primaryHostIP.setEditable(false);
		// Each value is cast to String, so a non-String entry throws ClassCastException. A missing
		// key gives setText(null), which leaves the field empty.
		primaryHostIP.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryHostIP"));
		addLastField(primaryHostIP, form);

		addLabel("      Data Store", form);
		primaryDataStore = new JTextField(15);
		primaryDataStore.setEditable(false);
		primaryDataStore.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryDataStore"));
		addLastField(primaryDataStore, form);

		addLabel("      vSwitch", form);
		primaryVMNIC = new JTextField(15);
		primaryVMNIC.setEditable(false);
		// This row shows the primaryVMNIC value. adaptInputs copies the same key to vSwitch-1,
		// which setAssumedInputs compares with the vSwitch recorded for the host's management
		// interface.
		primaryVMNIC.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryVMNIC"));
		addLastField(primaryVMNIC, form);

        // Set characteristics for Secondary host from wizData
		addLabel("Host 2 (Secondary VSM's Host)", form);
		empty = new JLabel(" ");
		addLastField(empty, form);

		addLabel("      IP Address / Name", form);
		secHostIP = new JTextField(15);
		secHostIP.setEditable(false);
		secHostIP.setText((String) ApplicationHelper.wizData.getDataMap().get("secHostIP"));
		addLastField(secHostIP, form);

		addLabel("      Data Store", form);
		secDataStore = new JTextField(15);
		secDataStore.setEditable(false);
		secDataStore.setText((String) ApplicationHelper.wizData.getDataMap().get("secDataStore"));
		addLastField(secDataStore, form);

		addLabel("      vSwitch", form);
		secVMNIC = new JTextField(15);
		secVMNIC.setEditable(false);
		secVMNIC.setText((String) ApplicationHelper.wizData.getDataMap().get("secVMNIC"));
		addLastField(secVMNIC, form);

		// Set characteristics for Switch Name from wizData
        addLabel(" Switch Name", form);
        switchName = new JTextField(15);
        switchName.setText((String) ApplicationHelper.wizData.getDataMap().get("switchName"));
        switchName.setEditable(false);
        addLastField(switchName, form);

        // Set characteristics for Admin User Name from wizData
        addLabel(" Admin User Name", form);
        adminUserName = new JTextField(15);
        adminUserName.setText((String) ApplicationHelper.wizData.getDataMap().get("adminUserName"));
        adminUserName.setEditable(false);
        addLastField(adminUserName, form);

        // Set characteristics for Admin Password from wizData
        addLabel(" Admin Password", form);
        // A JPasswordField with '*' as the echo character displays the stored password masked,
        // even though the field holds the full text.
        adminPassword = new JPasswordField(15);
        adminPassword.setText((String) ApplicationHelper.wizData.getDataMap().get("adminPassword"));
        adminPassword.setEditable(false);
        adminPassword.setEchoChar('*');
        addLastField(adminPassword, form);

        //Set characteristics for Virtual machine name from wizData
        JLabel placeholder = addLabel(" Virtual Machine Name", form);
        placeholder.setToolTipText("This is VM");
        vMName = new JTextField(15);
        vMName.setText((String) ApplicationHelper.wizData.getDataMap().get("vMName"));
        vMName.setEditable(false);
        addLastField(vMName, form);

        // Set characteristics for OVA Image Location from wizData
        addLabel("OVA Image Location", form);
        oVAImageLoc = new JTextField(15);
        oVAImageLoc.setText((String) ApplicationHelper.wizData.getDataMap().get("oVAImageLoc"));
        oVAImageLoc.setEditable(false);
        addLastField(oVAImageLoc, form);

        //Set  characteristics of L2L3  Layer from wizData
		addLabel("Layer 2 / Layer 3 Connectivity", form);
		// Add Radio Button for L2 and L3
		modeL2 = new JRadioButton("L2");
		modeL3 = new JRadioButton("L3");
		ButtonGroup group = new ButtonGroup();
		group.add(modeL2);
		group.add(modeL3);
		// Create a new ButtonGroup so that only one at a time can be selected
		String L2orL3 = (String) ApplicationHelper.wizData.getDataMap().get("modeL2L3");
		if (L2orL3 != null) {
			if (L2orL3.equalsIgnoreCase("L2")) {
				modeL2.setSelected(true);
				modeL3.setSelected(false);
				modeL2.setEnabled(false);
				modeL3.setEnabled(false);
			}
			else {
				modeL2.setSelected(false);
				modeL3.setSelected(true);
				modeL2.setEnabled(false);
				modeL3.setEnabled(false);
			}
		}
		else {
			modeL2.setSelected(false);
			modeL3.setSelected(true);
			modeL2.setEnabled(false);
			modeL3.setEnabled(false);
		}
		// L2 goes through addMiddleField and L3 through addLastField, so both buttons share the
		// row captioned above.
		addMiddleField(modeL2, form);
		addLastField(modeL3, form);

		//Set characteristics of VSM IP Address and Subnet Mask
        addLabel("VSM IP Address", form);
        mgmtIPAddress = new JTextField(15);
        mgmtIPAddress.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmtIPAddress"));
        mgmtIPAddress.setEditable(false);
        addLastField(mgmtIPAddress, form);

        addLabel("Subnet Mask", form);
        subnetMask = new JTextField(15);
        subnetMask.setText((String) ApplicationHelper.wizData.getDataMap().get("subnetMask"));
        subnetMask.setEditable(false);
        addLastField(subnetMask, form);

	    addLabel("Gateway IP Address", form);
	    gatewayIP = new JTextField(15);
	    gatewayIP.setText((String) ApplicationHelper.wizData.getDataMap().get("gatewayIP"));
	    gatewayIP.setEditable(false);
	    addLastField(gatewayIP, form);

        //Set characteristics of Domain ID  from wizData
		addLabel("Domain ID", form);
        domainID = new JTextField(15);
        domainID.setText((String) ApplicationHelper.wizData.getDataMap().get("domainID"));
        domainID.setEditable(false);
        addLastField(domainID, form);

		// Set characteristics for SVS Datacenter Name from wizData
        addLabel("SVS Datacenter Name", form);
        svsDataCtr = new JTextField(15);
        svsDataCtr.setText((String) ApplicationHelper.wizData.getDataMap().get("svsDataCtr"));
        svsDataCtr.setEditable(false);
        addLastField(svsDataCtr, form);

        //Set characteristics of Enable  Telnet
		addLabel("Enable Telnet", form);
		telnetEnable = new JCheckBox();
		// The map must hold a Boolean under telnetEnable; unboxing a missing value throws
		// NullPointerException and the page is not built. The checkbox mirrors the value and is
		// disabled so it cannot be toggled.
		boolean telnet = (Boolean) ApplicationHelper.wizData.getDataMap().get("telnetEnable");
		if (telnet) {
			telnetEnable.setSelected(true);
		}
		else {
			telnetEnable.setSelected(false);
		}
		telnetEnable.setEnabled(false);
		addLastField(telnetEnable, form);

	    /* Select and set characteristics for Control Port Group */
        addLabel("Control Port Group", form);

        // A leading-aligned FlowLayout keeps the pair of radio buttons left-justified at their
        // preferred size instead of stretched across the field column.
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEADING));

		// Select the appropriate option to set the proper radio buttons
        priControlCreateNew = new JRadioButton("Create New");
		priControlUseExist = new JRadioButton("Choose Existing");
		// true selects Create New and false selects Choose Existing. As with telnetEnable, the key
		// must hold a Boolean.
		boolean priConRadio = (Boolean) ApplicationHelper.wizData.getDataMap().get("priControlCreateNew");
		if(priConRadio){
			priControlCreateNew.setSelected(true);
			priControlUseExist.setSelected(false);
		}
		else
		{
			priControlCreateNew.setSelected(false);
			priControlUseExist.setSelected(true);
		}
		priControlCreateNew.setEnabled(false);
		priControlUseExist.setEnabled(false);

		// The group allows only one of the two buttons to be selected at a time.
		btnGroup = new ButtonGroup();
		btnGroup.add(priControlCreateNew);
		btnGroup.add(priControlUseExist);
		// Create a panel to add the appropriate radio button to one line
	    JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1,2));
		buttonPanel.add(priControlCreateNew);
		buttonPanel.add(priControlUseExist);

		panel.add(buttonPanel);
		addLastField(panel, form);

		// A blank caption gives the name/VLAN grid its own row beneath the radio buttons.
		addLabel("", form);

		JPanel PPPanel = new JPanel();
		// GridLayout(2,2) fills row by row, so the four adds below give a "Port Group Name:" row
		// and a "VLAN ID:" row.
		PPPanel.setLayout(new GridLayout(2,2));
		JLabel pgNameL = new JLabel("Port Group Name:");
		priControlPGName = new JTextField();
		priControlPGName.setText((String) ApplicationHelper.wizData.getDataMap().get("priControlPGName"));
		priControlPGName.setEditable(false);
		vlanL = new JLabel("VLAN ID:");
		priControlVlan = new JTextField();
		priControlVlan.setText((String) ApplicationHelper.wizData.getDataMap().get("priControlVlan"));
		priControlVlan.setEditable(false);
		PPPanel.add(pgNameL);
		PPPanel.add(priControlPGName);
		PPPanel.add(vlanL);
		PPPanel.add(priControlVlan);
		addLastField(PPPanel, form);

	    /* Select and set characteristics for Management Port Group */
		addLabel("Management Port Group", form);
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.LEADING));

		priMgmtCreateNew = new JRadioButton("Create New");
		priMgmtUseExist = new JRadioButton("Choose Existing");
		boolean priMgmtRadio = (Boolean) ApplicationHelper.wizData.getDataMap().get("priMgmtCreateNew");
		if (priMgmtRadio) {
			priMgmtCreateNew.setSelected(true);
			priMgmtUseExist.setSelected(false);
		} else {
			priMgmtCreateNew.setSelected(false);
			priMgmtUseExist.setSelected(true);
		}
		priMgmtCreateNew.setEnabled(false);
		priMgmtUseExist.setEnabled(false);

		btnGroup2 = new ButtonGroup();
		btnGroup2.add(priMgmtCreateNew);
		btnGroup2.add(priMgmtUseExist);

		JPanel buttonPanel2 = new JPanel();
		buttonPanel2.setLayout(new GridLayout(1, 2));
		buttonPanel2.add(priMgmtCreateNew);
		buttonPanel2.add(priMgmtUseExist);

		panel2.add(buttonPanel2);
		addLastField(panel2, form);

		addLabel("", form);
		JPanel PPPanel2 = new JPanel();
		PPPanel2.setLayout(new GridLayout(2, 2));
		JLabel pgNameL2 = new JLabel("Port Group Name:");
		priMgmtPGName = new JTextField();
		priMgmtPGName.setText((String) ApplicationHelper.wizData.getDataMap().get("priMgmtPGName"));
		priMgmtPGName.setEditable(false);

		vlanL2 = new JLabel("VLAN ID:");
		priMgmtVlan = new JTextField();
		priMgmtVlan.setText((String) ApplicationHelper.wizData.getDataMap().get("priMgmtVlan"));

		PPPanel2.add(pgNameL2);
		PPPanel2.add(priMgmtPGName);
		PPPanel2.add(vlanL2);
		PPPanel2.add(priMgmtVlan);
		addLastField(PPPanel2, form);

		// Read-only is set after the panel is added. Swing applies setEditable at any time, so
		// this VLAN field ends up non-editable like the others.
		priMgmtVlan.setEditable(false);

		/* Select and set characteristics for packet Port Group */
		addLabel("Packet Port Group", form);
		JPanel panel3 = new JPanel();
		panel3.setLayout(new FlowLayout(FlowLayout.LEADING));
		createNew3 = new JRadioButton("Create New");
		useExist3 = new JRadioButton("Choose Existing");
		// The packet group's choice comes from the createNew3 key. adaptInputs reads the same key
		// for the packet settings outside L3 mode.
		boolean priPackerRadio = (Boolean) ApplicationHelper.wizData.getDataMap().get("createNew3");
		if (priPackerRadio) {
			createNew3.setSelected(true);
			useExist3.setSelected(false);
		} else {
			createNew3.setSelected(false);
			useExist3.setSelected(true);
		}

		btnGroup3 = new ButtonGroup();
		btnGroup3.add(createNew3);
		btnGroup3.add(useExist3);

		JPanel buttonPanel3 = new JPanel();
		buttonPanel3.setLayout(new GridLayout(1, 2));
		buttonPanel3.add(createNew3);
		buttonPanel3.add(useExist3);

		panel3.add(buttonPanel3);
		addLastField(panel3, form);

		createNew3.setEnabled(false);
		useExist3.setEnabled(false);

		addLabel("", form);

		JPanel PPPanel3 = new JPanel();
		PPPanel3.setLayout(new GridLayout(2, 2));
		JLabel pgNameL3 = new JLabel("Port Group Name:");
		priPacketPGName = new JTextField();
		priPacketPGName.setText((String) ApplicationHelper.wizData.getDataMap().get("priPacketPGName"));
		priPacketPGName.setEditable(false);

		vlanL3 = new JLabel("VLAN ID:");
		priPacketVlan = new JTextField();
		priPacketVlan.setText((String) ApplicationHelper.wizData.getDataMap().get("priPacketVlan"));
		priPacketVlan.setEditable(false);

		PPPanel3.add(pgNameL3);
		PPPanel3.add(priPacketPGName);
		PPPanel3.add(vlanL3);
		PPPanel3.add(priPacketVlan);
		addLastField(PPPanel3, form);

		// Set characteristics of Management VLAN  from wizData
		addLabel("Management VLAN", form);
		managementVLAN = new JTextField(15);
		managementVLAN.setEditable(false);
		managementVLAN.setText((String) ApplicationHelper.wizData.getDataMap().get("managementVLAN"));
		addLastField(managementVLAN, form);

		// Set Characteristic of Migrate Host(s) to DVS
		addLabel("Migrate Host(s) to DVS", form);
		migrateHostYes = new JRadioButton("Yes");
		migrateHostNo = new JRadioButton("No");
		ButtonGroup group2 = new ButtonGroup();
		// Create a new ButtonGroup so that only one at a time can be selected
		group2.add(migrateHostYes);
		group2.add(migrateHostNo);
		addMiddleField(migrateHostYes, form);
		addLastField(migrateHostNo, form);
		// The selection is set after both buttons are added, and the group allows only one. A
		// missing migrateNetworks value fails on unboxing, as with telnetEnable.
		boolean nwMigration = (Boolean) ApplicationHelper.wizData.getDataMap().get("migrateNetworks");
		if(nwMigration){
			migrateHostYes.setSelected(true);
		}
		else{
			migrateHostNo.setSelected(true);
		}
		migrateHostYes.setEnabled(false);
		migrateHostNo.setEnabled(false);

		// Display appropriate assumption in context of 'Migrate Host(s) to DVS'
		addLabel(" ", form);
		empty = new JLabel(" ");
		addLastField(empty, form);
		addLabel("Notes", form);

		String contents = "";
		// Process Migrate Host(s) to DVS
		boolean dVSMigration = (Boolean) ApplicationHelper.wizData.getDataMap().get("migrateNetworks");
		if (dVSMigration) {
			contents += "<html>The interfaces on the selected vSwitch will be migrated to the Nexus 1000V vDS only <br />";
			contents += "if the selected vSwitch is having management interface of the esx/esxi.</html>";
		}

		JLabel assumptionText = new JLabel("This is assumption:", JLabel.LEFT);
		assumptionText.setVerticalAlignment(JLabel.TOP);
		// setText replaces the label's initial caption, so only contents is shown.
		assumptionText.setText(contents);
		addLastField(assumptionText, form);

		//Scroll Pane for adding scroll bars..
		JScrollPane scrPane = new JScrollPane(form);
		scrPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
	    this.add(scrPane);

		}


        /**
         * Component fields are package-private and start null. initComponents assigns the ones it
         * displays each time it runs.
         */
        JTextField primaryLabel = null;
        JTextField primaryNativeVlan = null;
        //**** Secondary ****//
        JTextField secNativeVlan = null;
        //**** Placement ****//
        JTextField sysRedundancy = null;
        JTextField vsmDataStore = null;
        //**** Networking ****//
        JTextField sysVlans = null;
        JTextField controlPortGroup = null;
        JTextField mgmtlPortGroup = null;
        JTextField packet = null;
        JTextField interfaceL3Connect = null;
        // **** Advance Networking ****//
        JTextField switchName = null;
        JTextField adminUserName = null;
        JPasswordField adminPassword = null;
        JTextField svsDataCtr = null;
        JCheckBox  telnetEnable = null;
        JTextField dvsMigrate = null;
        JTextField vmL3IP = null;
        JTextField vmL3Subnet = null;
        JRadioButton migrateHostYes = null;
        JRadioButton migrateHostNo = null;
        JTextField managementVLAN = null;
		/**
		 * initComponents fills btnGroup, btnGroup2 and btnGroup3 with the Create New / Choose
		 * Existing pairs for the control, management and packet port groups.
		 */
		ButtonGroup btnGroup = null;
		JRadioButton priControlCreateNew  = null;
		JRadioButton priControlUseExist = null;
	    JTextField priControlPGName = null;
	    JLabel vlanL = null ;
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
	    JRadioButton secControlCreateNew = null;
	    JRadioButton secControlUseExist = null;
	    JTextField secControlPGName = null;
	    JLabel vlanL4 = null;
		JTextField secControlVlan = null;
		ButtonGroup btnGroup5 = null;
		JRadioButton secMgmtCreateNew = null;
		JRadioButton secMgmtUseExist = null;
		JTextField secMgmtPGName = null;
		JLabel vlanL5 = null;
		JTextField secMgmtVlanID = null;
		ButtonGroup btnGroup6 = null;
		JRadioButton createNew6 = null;
		JRadioButton useExist6 = null;
		JTextField secPacketPGName = null;
		JLabel vlanL6 = null;
		JTextField secPacketVlan = null;
		JLabel configLabel = null;
		JRadioButton chooseConfig = null;
	    JRadioButton chooseNoConfig = null;
	    ButtonGroup configFile = null;
	    Properties storeProps = null;
	    JTextField primaryHostIP = null;

	    JTextField secHostIP = null;

	    JTextField vMName = null;
	    JTextField mgmtIPAddress = null;
	    JTextField subnetMask = null;
	    JTextField gatewayIP = null;
	    JTextField oVAImageLoc = null;

	    JTextField primaryVMNIC = null ;

	    JTextField primaryDataStore = null;

	    JTextField secVMNIC = null ;

	    JTextField secDataStore = null;
	    JTextField domainID = null;


	    /**
	     * Set by initComponents from modeL2L3. Both buttons are disabled once the selection is
	     * made.
	     */
	    JRadioButton modeL2 = null;
	    JRadioButton modeL3 = null;
	    JLabel empty = null ;
	    JTextArea assumptionText = null ;

	/**
	 * Copies the reviewed settings to the key names used from here on, reading and writing through
	 * ApplicationHelper.getData and setData. Statement order matters, because later lines read
	 * keys that earlier ones wrote, such as portgroupConfig and the control keys.
	 */
	public void adaptInputs()
    {
		ApplicationHelper.setData("portgroupConfig", ApplicationHelper.getData("modeL2L3"));

        // Port-Group related values.
        String userEnteredVlan = (String) ApplicationHelper.getData("managementVLAN");
        if(userEnteredVlan == null || userEnteredVlan.equals(""))
            userEnteredVlan = (String)ApplicationHelper.getData("priMgmtVlan");
        ApplicationHelper.setData("userEnteredVlan", userEnteredVlan);
        // chooseManagementNew and createManagementVLAN both take the same priMgmtCreateNew flag.
        // The control keys below follow the same pattern with priControlCreateNew.
        ApplicationHelper.setData("chooseManagementNew", ApplicationHelper.getData("priMgmtCreateNew"));
        ApplicationHelper.setData("createManagementVLAN", ApplicationHelper.getData("priMgmtCreateNew"));
        // This overwrites the managementVLAN value read above with priMgmtVlan, so the value shown
        // on the page survives only in userEnteredVlan.
        ApplicationHelper.setData("managementVLAN", ApplicationHelper.getData("priMgmtVlan"));
        ApplicationHelper.setData("managementName", ApplicationHelper.getData("priMgmtPGName"));
        ApplicationHelper.setData("chooseControlNew", ApplicationHelper.getData("priControlCreateNew"));
        ApplicationHelper.setData("createControlVLAN", ApplicationHelper.getData("priControlCreateNew"));
        ApplicationHelper.setData("controlVLAN", ApplicationHelper.getData("priControlVlan"));
        ApplicationHelper.setData("controlName", ApplicationHelper.getData("priControlPGName"));
        // The comparison is case-sensitive: only exactly "L3" takes the L3 branches below, and any
        // other value, including "L2", takes the else branches.
        boolean l3Mode = ApplicationHelper.getData("portgroupConfig").equals("L3");
        if(l3Mode)
        {
            // In L3 mode the packet port group reuses the control port group's settings, so these
            // lines depend on the control keys written just above.
            ApplicationHelper.setData("choosePacketNew", ApplicationHelper.getData("chooseControlNew"));
            ApplicationHelper.setData("createPacketVLAN", ApplicationHelper.getData("createControlVLAN"));
            ApplicationHelper.setData("packetVLAN", ApplicationHelper.getData("controlVLAN"));
            ApplicationHelper.setData("packetName", ApplicationHelper.getData("priControlPGName"));
        } else
        {
            // Otherwise the packet settings come from the separate packet group on the page: the
            // createNew3 flag, priPacketVlan and priPacketPGName.
            ApplicationHelper.setData("choosePacketNew", ApplicationHelper.getData("createNew3"));
            ApplicationHelper.setData("createPacketVLAN", ApplicationHelper.getData("createNew3"));
            ApplicationHelper.setData("packetVLAN", ApplicationHelper.getData("priPacketVlan"));
            ApplicationHelper.setData("packetName", ApplicationHelper.getData("priPacketPGName"));
        }
        // The -2 keys are filled from the same primary values, so both sets of keys carry
        // identical management and control port groups.
        ApplicationHelper.setData("chooseManagementNew-2", ApplicationHelper.getData("priMgmtCreateNew"));
        ApplicationHelper.setData("createManagementVLAN-2", ApplicationHelper.getData("priMgmtCreateNew"));
        ApplicationHelper.setData("managementVLAN-2", ApplicationHelper.getData("priMgmtVlan"));
        ApplicationHelper.setData("managementName-2", ApplicationHelper.getData("priMgmtPGName"));
        ApplicationHelper.setData("chooseControlNew-2", ApplicationHelper.getData("priControlCreateNew"));
        ApplicationHelper.setData("createControlVLAN-2", ApplicationHelper.getData("priControlCreateNew"));
        ApplicationHelper.setData("controlVLAN-2", ApplicationHelper.getData("priControlVlan"));
        ApplicationHelper.setData("controlName-2", ApplicationHelper.getData("priControlPGName"));
        // This repeats the L3/L2 choice for the -2 packet keys. The L3 branch reads the -2 control
        // keys written just before it.
        if(l3Mode)
        {
            ApplicationHelper.setData("choosePacketNew-2", ApplicationHelper.getData("chooseControlNew-2"));
            ApplicationHelper.setData("createPacketVLAN-2", ApplicationHelper.getData("createControlVLAN-2"));
            ApplicationHelper.setData("packetVLAN-2", ApplicationHelper.getData("controlVLAN-2"));
            ApplicationHelper.setData("packetName-2", ApplicationHelper.getData("controlName-2"));
        } else
        {
            ApplicationHelper.setData("choosePacketNew-2", ApplicationHelper.getData("createNew3"));
            ApplicationHelper.setData("createPacketVLAN-2", ApplicationHelper.getData("createNew3"));
            ApplicationHelper.setData("packetVLAN-2", ApplicationHelper.getData("priPacketVlan"));
            ApplicationHelper.setData("packetName-2", ApplicationHelper.getData("priPacketPGName"));
        }

        //VSM related values.
        ApplicationHelper.setData("mgmtIp", ApplicationHelper.getData("mgmtIPAddress"));
        ApplicationHelper.setData("gatewayIp", ApplicationHelper.getData("gatewayIP"));
        ApplicationHelper.setData("domainId", ApplicationHelper.getData("domainID"));
        ApplicationHelper.setData("vsmPassword", ApplicationHelper.getData("adminPassword"));
        // The Boolean flag becomes the string "1" when true and "0" when false. A missing value
        // fails on unboxing.
        boolean telnet = (Boolean)ApplicationHelper.getData("telnetEnable");
        if(telnet)
        	ApplicationHelper.setData("telnet", "1");
        else
        	ApplicationHelper.setData("telnet", "0");
        ApplicationHelper.setData("svsDatacenter", ApplicationHelper.getData("svsDataCtr"));

        //Host related values.
        ApplicationHelper.setData("vSwitch-1", ApplicationHelper.getData("primaryVMNIC"));
        ApplicationHelper.setData("vSwitch-2", ApplicationHelper.getData("secVMNIC"));
    }

	/**
	 * Sets the assumed inputs that will be taken as the values needed
	 * by the installer engine to perform the installation.
	 * @throws InstallerException
	 */
	public void setAssumedInputs() throws InstallerException
	{

		// The L3 interface is always set to mgmt0, whatever was chosen on the page.
		ApplicationHelper.setData("l3Interface", "mgmt0");
		// userEnteredVlan holds the VLAN typed on the page, or priMgmtVlan when none was typed.
		ApplicationHelper.setData("l3HostVlanValue", ApplicationHelper.getData("userEnteredVlan"));

		// HostManagementInfo-1 must hold a HostMgmtInfo, because its mgmtVlan and Vswitch fields
		// are read below.
		HostMgmtInfo primaryMgmtInfo = (HostMgmtInfo) ApplicationHelper.getData("HostManagementInfo-1");

		//comparing primary host's management vlan id and vlan id entered by user
		int primaryManagementVlan = primaryMgmtInfo.mgmtVlan;
		// userEnteredVlan must be a decimal integer string. Integer.parseInt throws
		// NumberFormatException otherwise, including for null or empty text.
		int userEnteredVlan = Integer.parseInt((String)
				ApplicationHelper.getData("userEnteredVlan"));

		// The check applies only when the host reports a nonzero VLAN that differs from the
		// entered one, and the host's Vswitch equals vSwitch-1. Example: host VLAN 20 on vSwitch0,
		// entered 10, vSwitch-1 vSwitch0 throws. With vSwitch-1 vSwitch1, a host VLAN of 0, or an
		// entered 20, the method returns normally.
		if(primaryManagementVlan != userEnteredVlan && primaryManagementVlan != 0)
		{
			// if user selected vswitch from where the migration
			// need to take place
			String userSelectedVswitch = (String) ApplicationHelper.getData("vSwitch-1");
			// equals is called on the host's Vswitch, so a null vSwitch-1 compares unequal and no
			// exception is thrown.
			if(primaryMgmtInfo.Vswitch.equals(userSelectedVswitch))
				throw new InstallerException("The primary host management VLAN and the VLAN entered by the user don't match.");
		}
	}
}
