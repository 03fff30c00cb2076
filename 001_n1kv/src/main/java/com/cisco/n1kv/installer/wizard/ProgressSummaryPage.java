/*
 * Shows a read-only summary of the installer choices held in the VSMInstallWizard.wizData data
 * map, and when the user moves forward runs the whole VSM deployment through a LoadData result.
 * initComponents builds the summary and also sets the netConfL3 and dns flags, which
 * LoadData.start, generateProps, initProgressComponents and ProgressThread read later. start then
 * swaps the page for a checklist built by initProgressComponents. It goes on to configure port
 * groups, VM properties, power-on, SSH setup, extension registration, the SVS connection, an
 * optional secondary VSM and cleanup, in that order. A ProgressThread polls volatile step flags
 * that start sets, and ticks the matching checklist icons on the Swing event thread.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installer.ExtensionInfo;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.cisco.n1kv.installer.N1KV;
import com.cisco.n1kv.installer.PortProfileInfo;
import com.cisco.n1kv.installer.SvsConnectionInfo;
import com.cisco.n1kv.installer.SvsDomainInfo;
import com.cisco.n1kv.installer.VCHelper;
import com.cisco.n1kv.installer.helper.Cluster;
import com.cisco.n1kv.installer.helper.Datacenter;
import com.cisco.n1kv.installer.helper.Datastore;
import com.cisco.n1kv.installer.helper.Folder;
import com.cisco.n1kv.installer.helper.Host;
import com.cisco.n1kv.installer.helper.VirtualMachine;
import com.cisco.n1kv.installer.helper.Vlan;
import com.cisco.n1kv.installer.helper.Vswitch;
import com.cisco.n1kv.installer.wizard.helper.Property;
import com.vmware.vim25.RuntimeFault;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.jnlp.FileContents;
import javax.jnlp.FileSaveService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A wizard page with two roles in turn: before forward navigation it is a summary form, and once
 * LoadData.start runs it is rebuilt as the progress checklist. All wizard input comes from the
 * static VSMInstallWizard.wizData map, so beyond the summary text fields and storeProps the page
 * keeps no copy of it.
 */
public class ProgressSummaryPage extends WizardPage {
    
    /** Serial */
    private static final long serialVersionUID = 1L;

    /** Logger */
    private static Logger N1KVLogger = Logger.getLogger(ProgressSummaryPage.class.getName());
    
    /* UI elements */
    
    // Summary page
    Properties storeProps = null;
    /**
     * Each summary field is given a new non-editable JTextField when initComponents builds its
     * row. Fields for sections that a deployment skips keep whatever an earlier build left in
     * them, because initComponents assigns them only inside their branches. storeProps, declared
     * just above, is replaced on every build and is what SaveListener writes out.
     */
    JTextField datastoreSummary = null;
    JTextField vmNameSummary = null;
    JTextField hostSummary = null;
    JTextField filepathSummary = null;
    JTextField vsmSwitchSummary = null;
    JTextField mgmtIpSummary = null;
    JTextField subnetSummary = null;
    JTextField packetVlanSummary = null;
    JTextField controlVlanSummary = null;
    JTextField mgmtVlanSummary = null;
    JTextField nativeVlanSummary = null;
    JTextField dataStoreField = null;
    JTextField gatewayIpSummary = null;
    JTextField dnsIpSummary = null;
    JTextField redRoleSummary = null;
    JTextField domainId = null;
    JTextField svsDcSummary = null;
    JTextField telnetSummary = null;
    JTextField sshSummary = null;
    JTextField controlVswitchSummary = null;
    JTextField managementVswitchSummary = null;
    JTextField packetVswitchSummary = null;
    
    // L3 Mode Summary
    JTextField l3InterfaceSummary = null;
    /**
     * Filled only in L3 mode. l3MgmtHostVlanSummary is used only for the mgmt0 interface, and the
     * four l3Control fields only for control0.
     */
    JTextField l3MgmtHostVlanSummary = null;
    JTextField l3ControlIpSummary = null;
    JTextField l3ControlSubnetSummary = null;
    JTextField l3ControlGatewaySummary = null;
    JTextField l3ControlVlanSummary = null;
    JTextField l3ControlHostVlanSummary = null;
    
    // Save button
    JButton saveButton = null;
    
    /**
     * Set by initComponents only when the vcType entry is exactly "hostname". The same flag
     * decides whether generateProps sends a DNSIp property to the VM and whether storeProps
     * records DNSIp.
     */
    private boolean dns;
    
    /**
     * After initComponents exactly one of these is true, because every branch of the
     * portgroupConfig check sets one. netConfL3 then decides which port groups start creates,
     * whether the SVS domain gets control and packet VLANs or L3 mode, and whether the checklist
     * draws a packet row.
     */
    private boolean netConfBasic, netConfAdv, netConfL3;

    /**
     * Registers the page under its class name, with the step text from getDescription. It attaches
     * the wizard's file handler to this class's logger and builds the summary at once, so every
     * map entry initComponents reads, such as vsmRedRole and selectedDatastore, must already be in
     * the map when the page is constructed.
     */
    public ProgressSummaryPage() {
        super(ProgressSummaryPage.class.getName(), getDescription());
        VSMInstallWizard.addFileHandler(N1KVLogger);
        initComponents();
    }

    /**
     * After the superclass step the whole form is rebuilt from the current data map, so a reused
     * page shows current values instead of those from its first build; this also resets netConfL3,
     * dns and storeProps.
     */
    @Override
    protected void recycle() {
        super.recycle();
        initComponents();
    }

    /**
     * Static so that the constructor can pass it to super before the instance exists.
     */
    public static String getDescription() {
        return "Review Configuration";
    }

    // This will allow anyone to forward on this page
    @Override
    protected String validateContents(Component component, Object event) {
        // The page has nothing to check, so every call returns null, which the wizard treats as
        // valid content; forward navigation is never blocked from here.
        setForwardNavigationMode(1);
        return null;
    }

    // Moving on starts the installation
    @Override
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // Both Next and Finish hand back a fresh LoadData. The wizard then calls its start method
        // with a progress handle, so the install begins from either button and each call builds a
        // new result object.
        return new LoadData();
    }
    
    // Installation begins
    @Override
    public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
        // Same result as allowNext, so pressing Finish on this page does not skip the installation
        // steps.
        return new LoadData();
    }
    
    // Progress icons
    private JLabel configPropIcon, configPropBlankIcon, configPgIcon, configPgBlankIcon,
            configPgControlIcon, configPgControlBlankIcon,
            configPgMgmtIcon, configPgMgmtBlankIcon,
            configPgPacketIcon, configPgPacketBlankIcon,
            setPropIcon, setPropBlankIcon, checkStatusRestartIcon,
            checkStatusRestartBlankIcon, checkStatusIcon,
            checkStatusBlankIcon, checkStatusVirtDeviceIcon,
            checkStatusVirtDeviceBlankIcon, checkStatusPropSpecIcon,
            checkStatusPropSpecBlankIcon, sshConnectIcon,
            sshConnectBlankIcon, sshConnectSvsIcon, sshConnectSvsBlankIcon,
            sshConnectRegisterIcon, sshConnectRegisterBlankIcon,
            cleanupIcon, cleanupBlankIcon, cleanupRemoveIcon,
            cleanupRemoveBlankIcon, cleanupRestartIcon,
            cleanupRestartBlankIcon, validateIcon, validateBlankIcon,
            installIcon, installBlankIcon;

    /**
     * Rebuilds the summary form from scratch and, along the way, sets
     * netConfBasic/netConfAdv/netConfL3, dns and storeProps, which the install and save code read
     * later. Rows are added as label/field pairs through addLabel and addLastField, so each pair
     * fills one GridBagLayout row in the order the code runs.
     */
    private void initComponents() {
        
        // Clearing first keeps a rebuild from stacking a second form under the first one when
        // recycle calls this again.
        removeAll();

        // The constraint objects must exist before the first addLabel or addLastField call below
        // uses them.
        initConstraints();

        // Need one big panel to put the other panels into --> the one being added to the page.
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());

        setLayout(new BorderLayout());

        /**
         * Add the any panels/components to the panel being added to the page.
         * Place them in the top so they don't take a huge amount of space.
         */
        add(form, BorderLayout.NORTH);

        // Chosen host
        String ha = (String) VSMInstallWizard.wizData.getDataMap().get("vsmRedRole");
        N1KVLogger.info("VSM deployment: " + ha);
        VirtualMachine vm1 = null;
        VirtualMachine vm2 = null;
        // vsmRedRole drives every HA branch in this method. "standalone" reads standaloneVm; any
        // other value reads primaryVm and secondaryVm, but the second-VM rows are drawn only for
        // the exact value "HA". ha itself must be non-null, since equals is called on it.
        if (ha.equals("standalone")) {
            vm1 = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("standaloneVm");
        }
        else {
            vm1 = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("primaryVm");
            vm2 = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("secondaryVm");
        }
        
        // A missing VM is only logged here; the vm1.getHost() call a few lines down still needs
        // vm1 to be set.
        if (vm1 == null) {
            N1KVLogger.info("VM info is null. Error.");
        }
        else {
            N1KVLogger.info("Chosen VM1 Info: " + vm1.getName());
        }
        
        if (ha.equals("HA") && vm2 == null) {
            N1KVLogger.info("VM info is null. Error.");
        }
        else if(ha.equals("HA")){
            N1KVLogger.info("Chosen VM2 Info: " + vm2.getName());
        }
        
        // The first VM's host IP fills the row labelled as the standalone or primary host,
        // depending on the role.
        String selectedHost = vm1.getHost().getIp();
        N1KVLogger.info("VSM1 Host: " + selectedHost);
        
        if (ha.equals("standalone")) {
            this.addLabel("Standalone Host IP Address", form);
        }
        else {
            this.addLabel("Primary Host IP Address", form);
        }
        hostSummary = new JTextField(15);
        hostSummary.setEditable(false);
        hostSummary.setText(selectedHost);
        N1KVLogger.info("Summary: Host1 IP Address, " + selectedHost);
        this.addLastField(hostSummary, form);
        
        // Only the exact value "HA" adds secondary rows. In that case vm2 must be set, because its
        // host and name are read without a check.
        if (ha.equals("HA")) {
            this.addLabel("Secondary Host IP Address", form);
            JTextField host2Summary = new JTextField(15);
            host2Summary.setEditable(false);
            host2Summary.setText(vm2.getHost().getIp());
            N1KVLogger.info("Summary: Host2 IP Address, " + vm2.getHost().getIp());
            this.addLastField(host2Summary, form);
        }
        
        // Name of VSM VM
        if (ha.equals("standalone")) {
            this.addLabel("Standalone VSM Virtual Machine", form);
        }
        else {
            this.addLabel("Primary VSM VM Name", form);
        }
        vmNameSummary = new JTextField(15);
        vmNameSummary.setEditable(false);
        vmNameSummary.setText(vm1.getName());
        N1KVLogger.info("Summary: VSM1 VSM VM Name, " + vm1.getName());
        this.addLastField(vmNameSummary, form);
        
        if (ha.equals("HA")) {
            this.addLabel("Secondary VSM VM Name", form);
            JTextField vmName2Summary = new JTextField(15);
            vmName2Summary.setEditable(false);
            vmName2Summary.setText(vm2.getName());
            N1KVLogger.info("Summary: VSM2 VSM VM Name, " + vm2.getName());
            this.addLastField(vmName2Summary, form);
        }
        
        // Selected Data Store
        this.addLabel("Datastore", form);
        datastoreSummary = new JTextField(15);
        datastoreSummary.setEditable(false);
        // selectedDatastore must hold a Datastore. Its name is read twice: once for the field and
        // once for the log line.
        datastoreSummary.setText(((Datastore) VSMInstallWizard.wizData.getDataMap().get("selectedDatastore")).getName());
        N1KVLogger.info("Summary: Datstore, " + ((Datastore) VSMInstallWizard.wizData.getDataMap().get("selectedDatastore")).getName());
        this.addLastField(datastoreSummary, form);
        
        // Holds the mode label for the properties file. It stays null when portgroupConfig is
        // absent, and storeProps then falls back to "Basic" for that case.
        String netConfStoreVal = null;
        
        // Advanced or basic or L3 config
        netConfBasic = false;
        netConfAdv = false;
        netConfL3 = false;
        // Checks run in this order: a missing entry gives Basic, then the exact matches "basic",
        // "advanced" and "L3", and any other text gives Basic. For example "Advanced" with a
        // capital A matches none of them and falls to Basic, because equals is case-sensitive.
        if (VSMInstallWizard.wizData.getDataMap().get("portgroupConfig") == null) {
            N1KVLogger.info("Default/Advanced config not detected. Reverting to default...");
            netConfBasic = true;
        }
        else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("basic")) {
            netConfBasic = true;
            netConfStoreVal = "Basic";
        }
        else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("advanced")) {
            netConfAdv = true;
            netConfStoreVal = "Advanced";
        }
        else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("L3")) {
            netConfL3 = true;
            netConfStoreVal = "L3";
        }
        else {
            N1KVLogger.info("Portgroup config type not found. Reverting to Basic.");
            netConfBasic = true;
            netConfStoreVal = "Basic";
        }
        
        // These hold the port-group names for the properties file: the typed name when a new group
        // was chosen, otherwise the chosen Vlan's name.
        String controlStoreVal = null;
        String mgmtStoreVal = null;
        String packetStoreVal = null;
        
        // Control Port Group Information
        if (netConfBasic || netConfAdv) {
            this.addLabel("Control Port Group", form);
            controlVlanSummary = new JTextField(15);
            // chooseControlNew must hold a Boolean. For a new group the row shows name, VLAN and
            // vswitch: name "ctl", VLAN 100 and vswitch "vSwitch1" give "ctl, VLAN: 100 on
            // vSwitch1". For an existing group the Vlan's toString is shown and its name is
            // stored.
            if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("chooseControlNew")) {
                String name = (String) VSMInstallWizard.wizData.getDataMap().get("controlName");
                String vlan = VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString();
                String vswitch = VSMInstallWizard.wizData.getDataMap().get("controlVswitch").toString();
                String controlSummary = name + ", VLAN: "+ vlan + " on " + vswitch;
                controlStoreVal = name;
                controlVlanSummary.setText(controlSummary);
            }
            else {
                controlVlanSummary.setText(VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString());
                // In this branch controlVLAN must be a Vlan object, because it is cast for its
                // name; in the new-group branch above it is only used through toString.
                controlStoreVal = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("controlVLAN")).getName();
            }
            controlVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Control Port Group, " + controlVlanSummary.getText());
            this.addLastField(controlVlanSummary, form);
            
            // Management Port Group Information
            this.addLabel("Management Port Group", form);
            mgmtVlanSummary = new JTextField(15);
            // The management row follows the control pattern, driven by chooseManagementNew and
            // the management* keys, and it sets mgmtStoreVal the same way.
            if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("chooseManagementNew")) {
                String name = (String) VSMInstallWizard.wizData.getDataMap().get("managementName");
                String vlan = VSMInstallWizard.wizData.getDataMap().get("managementVLAN").toString();
                String vswitch = VSMInstallWizard.wizData.getDataMap().get("managementVswitch").toString();
                String managementSummary = name + ", VLAN: "+ vlan + " on " + vswitch;
                mgmtStoreVal = name;
                mgmtVlanSummary.setText(managementSummary);
            }
            else {
                mgmtVlanSummary.setText(VSMInstallWizard.wizData.getDataMap().get("managementVLAN").toString());
                mgmtStoreVal = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("managementVLAN")).getName();
            }
            mgmtVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Management Port Group, " + mgmtVlanSummary.getText());
            this.addLastField(mgmtVlanSummary, form);
            
            // Packet Port Group Information
            this.addLabel("Packet Port Group", form);
            packetVlanSummary = new JTextField(15);
            // The packet row follows the same pattern with choosePacketNew and the packet* keys.
            // It exists only in Basic and Advanced mode.
            if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("choosePacketNew")) {
                String name = (String) VSMInstallWizard.wizData.getDataMap().get("packetName");
                String vlan = VSMInstallWizard.wizData.getDataMap().get("packetVLAN").toString();
                String vswitch = VSMInstallWizard.wizData.getDataMap().get("packetVswitch").toString();
                String packetSummary = name + ", VLAN: "+ vlan + " on " + vswitch;
                packetStoreVal = name;
                packetVlanSummary.setText(packetSummary);
            }
            else {
                packetVlanSummary.setText(VSMInstallWizard.wizData.getDataMap().get("packetVLAN").toString());
                packetStoreVal = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("packetVLAN")).getName();
            }
            packetVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Packet Port Group, " + packetVlanSummary.getText());
            this.addLastField(packetVlanSummary, form);
            
        }
        else if (netConfL3) {
            // L3 mode shows control and management rows built as above but no packet row, followed
            // by the L3 interface details.
            this.addLabel("Control Port Group", form);
            controlVlanSummary = new JTextField(15);
            if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("chooseControlNew")) {
                String name = (String) VSMInstallWizard.wizData.getDataMap().get("controlName");
                String vlan = VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString();
                String vswitch = VSMInstallWizard.wizData.getDataMap().get("controlVswitch").toString();
                String controlSummary = name + ", VLAN: "+ vlan + " on " + vswitch;
                controlStoreVal = name;
                controlVlanSummary.setText(controlSummary);
            }
            else {
                controlVlanSummary.setText(VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString());
                controlStoreVal = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("controlVLAN")).getName();
            }
            controlVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Control Port Group, " + controlVlanSummary.getText());
            this.addLastField(controlVlanSummary, form);
            
            // Management Port Group Information
            this.addLabel("Management Port Group", form);
            mgmtVlanSummary = new JTextField(15);
            if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("chooseManagementNew")) {
                String name = (String) VSMInstallWizard.wizData.getDataMap().get("managementName");
                String vlan = VSMInstallWizard.wizData.getDataMap().get("managementVLAN").toString();
                String vswitch = VSMInstallWizard.wizData.getDataMap().get("managementVswitch").toString();
                String managementSummary = name + ", VLAN: "+ vlan + " on " + vswitch;
                mgmtStoreVal = name;
                mgmtVlanSummary.setText(managementSummary);
            }
            else {
                mgmtVlanSummary.setText(VSMInstallWizard.wizData.getDataMap().get("managementVLAN").toString());
                mgmtStoreVal = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("managementVLAN")).getName();
            }
            mgmtVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Management Port Group, " + mgmtVlanSummary.getText());
            this.addLastField(mgmtVlanSummary, form);
            
            // L3 Interface
            this.addLabel("L3 Interface", form);
            l3InterfaceSummary = new JTextField(15);
            // l3Interface must be set in L3 mode, because equals is called on it below. "mgmt0"
            // adds a host VLAN row; "control0" adds IP, subnet, gateway and host VLAN rows; any
            // other value only logs.
            String intfL3 = (String) VSMInstallWizard.wizData.getDataMap().get("l3Interface");
            l3InterfaceSummary.setText(intfL3);
            l3InterfaceSummary.setEditable(false);
            N1KVLogger.info("Summary: L3 Interface, " + l3InterfaceSummary.getText());
            this.addLastField(l3InterfaceSummary, form);
            
            // Mgmt0 - Host VLAN
            if (intfL3.equals("mgmt0")) {
                this.addLabel("L3 Mgmt0 Host VLAN", form);
                l3MgmtHostVlanSummary = new JTextField(15);
                // Both interface choices show the same l3HostVlanValue entry as their host VLAN
                // row.
                l3MgmtHostVlanSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue"));
                l3MgmtHostVlanSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Mgmt0 Host Vlan, " + l3MgmtHostVlanSummary.getText());
                this.addLastField(l3MgmtHostVlanSummary, form);
            }
            else if (intfL3.equals("control0")) {
            // Control0 - IP Address
                this.addLabel("L3 Control0 IP Address", form);
                l3ControlIpSummary = new JTextField(15);
                l3ControlIpSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("l3ControlIp"));
                l3ControlIpSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 IP Address, " + l3ControlIpSummary.getText());
                this.addLastField(l3ControlIpSummary, form);
                
                // Control0 - Subnet mask
                this.addLabel("L3 Control0 Subnet Mask", form);
                l3ControlSubnetSummary = new JTextField(15);
                l3ControlSubnetSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("l3ControlSubnetValue"));
                l3ControlSubnetSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 Subnet, " + l3ControlSubnetSummary.getText());
                this.addLastField(l3ControlSubnetSummary, form);
                
                // Control0 - Default Gateway
                this.addLabel("L3 Control0 Gateway", form);
                l3ControlGatewaySummary = new JTextField(15);
                l3ControlGatewaySummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("l3ControlGatewayValue"));
                l3ControlGatewaySummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 Gateway, " + l3ControlGatewaySummary.getText());
                this.addLastField(l3ControlGatewaySummary, form);
                
                //Control0 - HostVlan
                this.addLabel("L3 Control0 Host Vlan", form);
                l3ControlHostVlanSummary = new JTextField(15);
                l3ControlHostVlanSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue"));
                l3ControlHostVlanSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 Host Vlan, " + l3ControlHostVlanSummary.getText());
                this.addLastField(l3ControlHostVlanSummary, form);
                
            }
            else {
                N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
            }
        }
        
        // VSM Switch Name
        this.addLabel("VSM Switch Name", form);
        // From the switch name onward these rows appear in every mode, and they read plain String
        // entries from the map.
        vsmSwitchSummary = new JTextField(15);
        vsmSwitchSummary.setEditable(false);
        vsmSwitchSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("switchName"));
        N1KVLogger.info("Summary: VSM Switch Name, " + (String) VSMInstallWizard.wizData.getDataMap().get("switchName"));
        this.addLastField(vsmSwitchSummary, form);

        // Management IP
        this.addLabel("Management IP Address", form);
        mgmtIpSummary = new JTextField(15);
        mgmtIpSummary.setEditable(false);
        mgmtIpSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp"));
        N1KVLogger.info("Summary: Management IP Address, " + (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp"));
        this.addLastField(mgmtIpSummary, form);

        // Subnet Mask IP
        this.addLabel("Subnet Mask IP Address", form);
        subnetSummary = new JTextField(15);
        subnetSummary.setEditable(false);
        subnetSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("subnetMask"));
        N1KVLogger.info("Summary: Subnet Mask IP Address, " + (String) VSMInstallWizard.wizData.getDataMap().get("subnetMask"));
        this.addLastField(subnetSummary, form);

        // Gateway IP
        this.addLabel("Gateway IP Address", form);
        gatewayIpSummary = new JTextField(15);
        gatewayIpSummary.setEditable(false);
        gatewayIpSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("gatewayIp"));
        N1KVLogger.info("Summary: Gateway IP Address, " + (String) VSMInstallWizard.wizData.getDataMap().get("gatewayIp"));
        this.addLastField(gatewayIpSummary, form);
        
        // DNS IP Address (if a hostname is used for the vCenter, then add the DNS field)
        String vcType = (String) VSMInstallWizard.wizData.getDataMap().get("vcType");
        // dns is reset before the check, so a rebuild after the user changes vcType away from
        // "hostname" drops the DNS row and the DNSIp properties again.
        dns = false;
        if (vcType != null && vcType.equals("hostname")) {
            dns = true;
            this.addLabel("DNS IP Address", form);
            dnsIpSummary = new JTextField(15);
            dnsIpSummary.setEditable(false);
            dnsIpSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("dnsIp"));
            N1KVLogger.info("Summary: DNS IP Address, " + (String) VSMInstallWizard.wizData.getDataMap().get("dnsIp"));
            this.addLastField(dnsIpSummary, form);
        }
        
        // System Redundancy Role
        this.addLabel("System Redundancy Role", form);
        redRoleSummary = new JTextField(15);
        redRoleSummary.setEditable(false);
        redRoleSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("vsmRedRole"));
        N1KVLogger.info("Summary: System Redundancy Role, " + (String) VSMInstallWizard.wizData.getDataMap().get("vsmRedRole"));
        this.addLastField(redRoleSummary, form);
        
        // Domain ID
        this.addLabel("Domain ID", form);
        domainId = new JTextField(15);
        domainId.setEditable(false);
        domainId.setText((String) VSMInstallWizard.wizData.getDataMap().get("domainId"));
        N1KVLogger.info("Summary: Domain ID, " + (String) VSMInstallWizard.wizData.getDataMap().get("domainId"));
        this.addLastField(domainId, form);
        
        // SVS DC Information
        this.addLabel("Datacenter (SVS)", form);
        svsDcSummary = new JTextField(15);
        // dcSvs must hold a Datacenter. Its toString is shown here, while storeProps records its
        // getName.
        svsDcSummary.setText(((Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs")).toString());
        svsDcSummary.setEditable(false);
        N1KVLogger.info("Summary: Datacenter (SVS), " + ((Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs")).toString());
        this.addLastField(svsDcSummary, form);
        
        // Always enable SSH
        this.addLabel("Enable SSH", form);
        sshSummary = new JTextField(15);
        sshSummary.setText("Yes");
        sshSummary.setEditable(false);
        N1KVLogger.info("Summary: Enable SSH, Yes");
        this.addLastField(sshSummary, form);
        
        // Enable Telnet
        this.addLabel("Enable Telnet", form);
        telnetSummary = new JTextField(15);
        // telnet must be non-null, since equals is called on it; any value other than "0" is shown
        // as Yes.
        String telnet = (String) VSMInstallWizard.wizData.getDataMap().get("telnet");
        if (telnet.equals("0")) {
            telnetSummary.setText("No");
        }
        else {
            telnetSummary.setText("Yes");
        }
        telnetSummary.setEditable(false);
        N1KVLogger.info("Summary: Enable Telnet, " + telnetSummary.getText());
        this.addLastField(telnetSummary, form);
        
        // Do we have a native vlan id for the vswitches?
        boolean controlFlag = (Boolean) VSMInstallWizard.wizData.getDataMap().get("controlNativeVlanFlag");
        boolean managementFlag = (Boolean) VSMInstallWizard.wizData.getDataMap().get("managementNativeVlanFlag");
        boolean packetFlag = (Boolean) VSMInstallWizard.wizData.getDataMap().get("packetNativeVlanFlag");
        
        String nativeVlanStoreVal = null;
        
        Boolean b = (Boolean) VSMInstallWizard.wizData.getDataMap().get("configFile");
        
        // When the settings came from a config file, its native VLAN is the starting value; any
        // vswitch row below that shows a native VLAN replaces it.
        if (b) {
            nativeVlanStoreVal = (String) VSMInstallWizard.wizData.getDataMap().get("ConfigNativeVlan");
        }
        
        // For a newly created control group the native VLAN is looked up by the chosen Vswitch's
        // name; otherwise it is looked up by the existing Vlan's vswitch. The key is the vswitch
        // name plus "NativeVlan", so vswitch "vSwitch1" reads "vSwitch1NativeVlan".
        if (controlFlag) {
            String vswitch = null;
            String vlan = null;
            
            boolean createControl = false;
            // createControlVLAN is read only when a new control group was chosen; otherwise the
            // existing-Vlan path runs whatever that flag holds.
            if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("chooseControlNew")) {
                createControl = (Boolean) VSMInstallWizard.wizData.getDataMap().get("createControlVLAN");
            }
            
            if (createControl) {
                Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("controlVswitch");
                vswitch = v.getName();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName()+"NativeVlan");
            }
            else {
                Vlan v = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("controlVLAN"));
                vswitch = v.getVswitch();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getVswitch()+"NativeVlan");
            }
            
            this.addLabel(vswitch+" Native VLAN ID", form);
            controlVswitchSummary = new JTextField(15);
            controlVswitchSummary.setText(vlan);
            controlVswitchSummary.setEditable(false);
            N1KVLogger.info("Summary: "+vswitch+" Native VLAN ID: "+vlan);
            
            // Store this value for the properties file as the native VLAN
            nativeVlanStoreVal = vlan;
            
            this.addLastField(controlVswitchSummary, form);
        }
        
        // The management value overwrites whatever the control row stored. With both flags set and
        // native VLANs "10" and "20", the file gets "20".
        if (managementFlag) {
            String vswitch = null;
            String vlan = null;
            
            boolean createManagement = false;
            if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("chooseManagementNew")) {
                createManagement = (Boolean) VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN");
            }
            
            if (createManagement) {
                Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("managementVswitch");
                vswitch = v.getName();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName()+"NativeVlan");
            }
            else {
                Vlan v = (Vlan) VSMInstallWizard.wizData.getDataMap().get("managementVLAN");
                vswitch = v.getVswitch();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getVswitch()+"NativeVlan");
            }
            
            this.addLabel(vswitch+" Native VLAN ID", form);
            managementVswitchSummary = new JTextField(15);
            managementVswitchSummary.setText(vlan);
            managementVswitchSummary.setEditable(false);
            N1KVLogger.info("Summary: "+vswitch+" Native VLAN ID: "+vlan);
            
            // Store this value for the properties file as the native VLAN
            nativeVlanStoreVal = vlan;
            
            this.addLastField(managementVswitchSummary, form);
        }
        
        // Unlike the two rows above, which always overwrite, the packet value fills the stored
        // native VLAN only when neither the config file, control nor management supplied one.
        if (packetFlag) {
            String vswitch = null;
            String vlan = null;
            
            boolean createPacket = false;
            if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("choosePacketNew")) {
                createPacket = (Boolean) VSMInstallWizard.wizData.getDataMap().get("createPacketVLAN");
            }
            
            if (createPacket) {
                Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("packetVswitch");
                vswitch = v.getName();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName()+"NativeVlan");
            }
            else {
                Vlan v = (Vlan) VSMInstallWizard.wizData.getDataMap().get("packetVLAN");
                vswitch = v.getVswitch();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getVswitch()+"NativeVlan");
            }
            
            this.addLabel(vswitch+" Native VLAN ID", form);
            packetVswitchSummary = new JTextField(15);
            packetVswitchSummary.setText(vlan);
            packetVswitchSummary.setEditable(false);
            N1KVLogger.info("Summary: "+vswitch+" Native VLAN ID: "+vlan);
            
            // Store this value for the properties file as the native VLAN if none was set yet
            if (nativeVlanStoreVal == null) {
                nativeVlanStoreVal = vlan;
            }
            
            this.addLastField(packetVswitchSummary, form);
        }
        
        // Collect the properties the save button writes out
        storeProps = new Properties();
        // selectedDatacenter and dcSvs are separate entries, recorded as Datacenter and
        // SvsDatacenter. Both must hold Datacenter objects, since getName is called on them.
        storeProps.setProperty("Datacenter",((Datacenter) VSMInstallWizard.wizData.getDataMap().get("selectedDatacenter")).getName());
        if (netConfStoreVal != null)
            storeProps.setProperty("NetConf", netConfStoreVal);
        else
            storeProps.setProperty("NetConf", "Basic");
        
        // Only Advanced and L3 record port-group names; Basic records none, so a Basic file
        // carries just the mode. Putting the constant first means a null netConfStoreVal simply
        // fails the comparison.
        if ("Advanced".equals(netConfStoreVal)) {
            storeProps.setProperty("Control", controlStoreVal);
            storeProps.setProperty("Management", mgmtStoreVal);
            storeProps.setProperty("Packet", packetStoreVal);
        }
        else if ("L3".equals(netConfStoreVal)) {
            storeProps.setProperty("Control", controlStoreVal);
            storeProps.setProperty("Management", mgmtStoreVal);
            storeProps.setProperty("L3Interface", (String) VSMInstallWizard.wizData.getDataMap().get("l3Interface"));
            storeProps.setProperty("L3Vlan", (String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue"));
            // control0 adds its IPv4 address, subnet and gateway; mgmt0 records only the interface
            // and L3Vlan.
            if (((String) VSMInstallWizard.wizData.getDataMap().get("l3Interface")).equals("control0")) {
                storeProps.setProperty("ControlIpV4", (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlIp"));
                storeProps.setProperty("ControlIpV4Subnet", (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlSubnetValue"));
                storeProps.setProperty("ControlIpV4Gateway", (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlGatewayValue"));
            }
        }
        storeProps.setProperty("HostName", (String) VSMInstallWizard.wizData.getDataMap().get("switchName"));
        storeProps.setProperty("ManagementIpV4", (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp"));
        storeProps.setProperty("ManagementIpV4Subnet", (String) VSMInstallWizard.wizData.getDataMap().get("subnetMask"));
        storeProps.setProperty("GatewayIpV4", (String) VSMInstallWizard.wizData.getDataMap().get("gatewayIp"));
        if (dns) {
            storeProps.setProperty("DNSIp", (String) VSMInstallWizard.wizData.getDataMap().get("dnsIp"));
        }
        storeProps.setProperty("DomainId", (String) VSMInstallWizard.wizData.getDataMap().get("domainId"));
        storeProps.setProperty("SvsDatacenter", ((Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs")).getName());
        storeProps.setProperty("HARole", (String) VSMInstallWizard.wizData.getDataMap().get("vsmRedRole"));
        String telnetStoreVal = (String) VSMInstallWizard.wizData.getDataMap().get("telnet");
        if (telnetStoreVal.equals("0")) {
            storeProps.setProperty("EnableTelnet","False");
        }
        else {
            storeProps.setProperty("EnableTelnet","True");
        }
        // When no source supplied a native VLAN, the file gets "1".
        if (nativeVlanStoreVal == null) {
            storeProps.setProperty("NativeVlan", "1");
        }
        else {
            storeProps.setProperty("NativeVlan", nativeVlanStoreVal);
        }
        
        // The save button sits right-aligned in its own panel. The panel is created hidden, and it
        // is added as the last row of the form.
        JPanel saveButtonPanel = new JPanel();
        saveButtonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        saveButton = new JButton("Save Configuration to File");
        saveButton.addActionListener(new SaveListener());
        saveButton.setActionCommand("save");
        saveButtonPanel.add(saveButton);
        saveButtonPanel.setVisible(false);
        this.addLastField(saveButtonPanel, form);       

    }
    
    /**
     *  This class implements an ActionListener to listen to the button clicks
     */
    class SaveListener implements ActionListener
    {

        /**
         * Saves the stored configuration properties to a file chosen by the user
         * @param e The action event object, basically an action object
         */
        @Override
        public void actionPerformed(ActionEvent e)
        {
            // Only react to the save command
            if (e.getActionCommand().equals("save")) 
            {
               FileSaveService fss = null;
               FileContents fileContents = null;
               
               // Properties.store writes a header comment line, a date comment and one key=value
               // line per entry into memory. Those bytes become the content the save dialog
               // writes. An IOException is only logged, and the possibly partial buffer is still
               // offered.
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               try {
                storeProps.store(baos, "Nexus 1000V Installation Config");
            } catch (IOException e1) {
                N1KVLogger.info(VSMInstallWizard.stack2string(e1));
            }

               // The stream is converted through toString and getBytes, so the content passes
               // through the platform default charset in both directions.
               ByteArrayInputStream is = new ByteArrayInputStream(baos.toString().getBytes());

               // The service exists only under a JNLP launcher. Elsewhere the lookup throws
               // UnavailableServiceException, fss stays null and no dialog appears.
               try { fss = (FileSaveService)ServiceManager.lookup("javax.jnlp.FileSaveService"); } catch (UnavailableServiceException exc) { }

               if (fss != null)
               {
                  try {             
                     // The two nulls leave the start path and the extension list to the service.
                     // "installer.conf" is the suggested file name, and a dismissed dialog returns
                     // null.
                     fileContents = fss.saveFileDialog(null,null,is,"installer.conf");
                  } 
                  catch (Exception exc) { N1KVLogger.severe("Save command failed: " + VSMInstallWizard.stack2string(exc)); }
               }

               // fileContents is null on cancel, when the service is missing and when the dialog
               // call threw, so all three cases log the cancel message.
               if (fileContents != null)
               {
                  try { N1KVLogger.info("Saved file: " + fileContents.getName()); } catch (IOException exc)
                  { N1KVLogger.severe("Problem saving file: " + VSMInstallWizard.stack2string(exc)); }
               }
               else
               {
                  N1KVLogger.info("User canceled save request.");
               }
            }
        }
        
    }
    
    /**
     * The deferred navigation result that performs the install. Its exits report either through
     * progress.failed, or through progress.finished(PROCEED) after complete=false and an
     * errorDetail are stored in the data map. The outer page's netConfL3 and dns values, fixed by
     * the last initComponents run, steer its branches.
     */
    class LoadData extends WizardPanelNavResult {
        
        LoadData() {
            // Busy state is set as soon as the result is created, before the wizard calls start.
            setBusy(true);
        }
        
        // Generate the properties for the corresponding VM
        private ArrayList<Property> generateProps(boolean primary) {
            
            // Builds the property list handed to VCHelper.configVSM (primary) or
            // configSecondaryVSM (secondary). The primary list resolves control and packet VLANs,
            // each of which may be stored either as a Vlan object (an existing port group) or as a
            // String id (a new one), so both shapes are handled.
            if (primary){
                Object controlVlanFinder = VSMInstallWizard.wizData.getDataMap().get("controlVLAN");
                Object packetVlanFinder = VSMInstallWizard.wizData.getDataMap().get("packetVLAN");
                String control=null;
                String packet=null;

                // A Vlan with a non-zero id gives that id as text, so id 100 gives "100". With id
                // 0 the value comes from the native VLAN entry of the Vlan's vswitch: a Vlan on
                // "vSwitch0" reads "vSwitch0NativeVlan".
                if (controlVlanFinder instanceof Vlan){
                    int controlVlanId = ((Vlan) controlVlanFinder).getId();
                    if (controlVlanId != 0) {
                        control=Integer.toString(((Vlan) controlVlanFinder).getId());
                    }
                    else {
                        String vswitch = ((Vlan) controlVlanFinder).getVswitch();
                        String tmp = (String) VSMInstallWizard.wizData.getDataMap().get(vswitch+"NativeVlan");
                        control = tmp;
                    }
                    if (control != null) {
                        N1KVLogger.info("1. Control vlan property: "+control);
                    }
                }
                else {
                    // A String id is parsed only to test for 0. "0" switches to the native VLAN of
                    // controlVswitch, and any other number is used exactly as typed, e.g. "200"
                    // stays "200". A null or non-numeric value makes parseInt throw; the catch
                    // logs it and control stays null.
                    try {
                        if (Integer.parseInt((String) controlVlanFinder) == 0) {
                            Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("controlVswitch");
                            if (v != null) {
                                String tmp = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName()+"NativeVlan");
                                control = tmp;
                            }
                            else {
                                N1KVLogger.severe("2. ERROR: No control vlan is set, you shouldn't be here.");
                            }
                            
                        }
                        else {     
                            control=(String) controlVlanFinder;
                        }
                        if (control != null) {
                            N1KVLogger.info("2: Control vlan property: "+control);
                        }
                    }
                    catch (Exception e) {
                        N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                    } 
                }

                // Packet follows the same rules as control, with packetVswitch as the fallback
                // vswitch for a String id of "0".
                if (packetVlanFinder instanceof Vlan){
                    int packetVlanId = ((Vlan) packetVlanFinder).getId();
                    if (packetVlanId != 0) {
                        packet=Integer.toString(((Vlan) packetVlanFinder).getId());
                    }
                    else {
                        String vswitch = ((Vlan) packetVlanFinder).getVswitch();
                        String tmp = (String) VSMInstallWizard.wizData.getDataMap().get(vswitch+"NativeVlan");
                        packet = tmp;
                    }
                    if (packet != null) {
                        N1KVLogger.info("1. Packet vlan property: "+packet);
                    }
                }
                else {
                    try {
                        if (Integer.parseInt((String) packetVlanFinder) == 0) {
                            Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("packetVswitch");
                            if (v != null) {
                                String tmp = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName()+"NativeVlan");
                                packet = tmp;
                            }
                            else {
                                N1KVLogger.severe("2. ERROR: No packet vlan is set, you shouldn't be here.");
                            }
                            
                        }
                        else {     
                            packet=(String) packetVlanFinder;
                        }
                        if (packet != null) {
                            N1KVLogger.info("2: Packet vlan property: "+packet);
                        }
                    }
                    catch (Exception e) {
                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                } 
                }
                
                // If no packet vlan is present, fall back to the control vlan
                if(packet == null) {
                    // When packetVLAN is null, parseInt throws and the catch leaves packet null,
                    // so this fallback sends the control VLAN as PacketVlan too.
                    packet = control;
                }

                N1KVLogger.info("Final Property Control Vlan: "+control);
                N1KVLogger.info("Final Property Packet Vlan: "+packet);

                ArrayList<Property> p = new ArrayList<Property>();
                // Each index from 0 to 13 matches one case, so the loop acts as fourteen steps in
                // a fixed order. Cases 11 and 13 may add nothing, so the list ends with 12 to 14
                // entries.
                for (int i=0;i<14;i++){
                    String tmp = null;
                    switch(i) {
                        case 0:
                            // Domain ID
                            p.add(new Property("DomainId",(String) VSMInstallWizard.wizData.getDataMap().get("domainId")));
                        break;
                        case 1:
                            // Packet Vlan
                            p.add(new Property("PacketVlan",packet));
                        break;
                        case 2:
                            // Control Vlan
                            p.add(new Property("ControlVlan",control));
                        break;

                        case 3:
                            // Management IP address
                            p.add(new Property("ManagementIpV4",(String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp")));
                        break;
                        case 4:
                            // Gateway IP address
                            p.add(new Property("GatewayIpV4",(String) VSMInstallWizard.wizData.getDataMap().get("gatewayIp")));
                        break;
                        case 5:
                            // Hostname
                            p.add(new Property("HostName",(String) VSMInstallWizard.wizData.getDataMap().get("switchName")));
                        break;
                        // The VM gets a fixed literal password. start logs in over SSH with that
                        // same literal and then changes it to vsmPassword through sendConfPass, so
                        // the literals here and in start must stay equal.
                        case 6:
                            // Password
                            p.add(new Property("Password","Cisco123"));
                        break;
                        case 7:
                            // vCenter IP
                            tmp = (String) VSMInstallWizard.wizData.getDataMap().get("vcUrl");
                            p.add(new Property("VcenterIpV4",tmp));
                        break;
                        case 8:
                            // vCenter Datacenter
                            p.add(new Property("DatacenterName",((Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs")).toString()));
                            N1KVLogger.info("svs datacenter: " + ((Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs")).toString());
                        break;
                        case 9:
                            // Management Vlan
                            Object mgmtVlan = VSMInstallWizard.wizData.getDataMap().get("managementVLAN");
                            // ManagementVlan is the numeric id of an existing Vlan, or the stored
                            // String for a new group. Unlike control and packet, an id of 0
                            // triggers no native VLAN lookup.
                            if (mgmtVlan instanceof Vlan){
                                p.add(new Property("ManagementVlan",Integer.toString(((Vlan) mgmtVlan).getId())));
                            }
                            else {
                            p.add(new Property("ManagementVlan",(String) mgmtVlan));
                            }
                        break;
                        case 10:
                            // IP Subnet
                            String netmask = (String) VSMInstallWizard.wizData.getDataMap().get("subnetMask");
                            N1KVLogger.info("ipsubnet:"+netmask);
                            p.add(new Property("ManagementIpV4Subnet",netmask));
                        break;
                        case 11:
                            String telnet = (String) VSMInstallWizard.wizData.getDataMap().get("telnet");
                            // Only "0" and "1" produce EnableTelnet; null or any other text leaves
                            // the property out. The summary, by contrast, shows Yes for any value
                            // except "0".
                            if (telnet != null) {
                                if (telnet.equals("0"))
                                    p.add(new Property("EnableTelnet","False"));
                                else if (telnet.equals("1"))
                                    p.add(new Property("EnableTelnet","True"));
                            }
                        break;
                        // The primary marks its deployment as "installer", while the secondary
                        // list below uses "ovf".
                        case 12:
                            // OVF Deployment
                            p.add(new Property("OvfDeployment","installer"));
                        break;
                        case 13:
                            // DNS (if hostname is provided instead of IP address)
                            if (dns) {
                                p.add(new Property("DNSIp",(String) VSMInstallWizard.wizData.getDataMap().get("dnsIp")));
                            }
                        break;
                        default:
                            // You shouldn't be here!
                            N1KVLogger.info("You shouldn't be here");
                            break;
                    }
                }
                
                return p;
            }
            else{
                // The secondary list holds four entries in this order: DomainId, the same fixed
                // Password, HARole "secondary" and OvfDeployment. Its port groups reach it
                // separately, through the secondaryPortgroups argument of configSecondaryVSM.
                ArrayList<Property> p = new ArrayList<Property>();

                for (int i=0;i<4;i++){
                    switch(i) {
                        case 0:
                            // Domain ID
                            p.add(new Property("DomainId",(String) VSMInstallWizard.wizData.getDataMap().get("domainId")));
                        break;
                        case 1:
                            // Password
                            p.add(new Property("Password","Cisco123"));
                        break;
                        case 2:
                            // HA Role
                            p.add(new Property("HARole","secondary"));
                        break;
                        case 3:
                            // OVF Deployment
                            p.add(new Property("OvfDeployment","ovf"));
                        break;
                        default:
                            // You shouldn't be here!
                            N1KVLogger.info("You shouldn't be here");
                            break;
                    }
                }
                return p;
            }
        }
        
        /**
         * Pulls a readable reason out of a stack-trace string: the text after "faultString: " up
         * to the end of that line. If that text contains "Permission", the privilege id from the
         * NoPermissionFault line is added with a fixed sentence. Returns an empty string when
         * there is no faultString line or it has no line end.
         */
        private String parseError(String error) {
            String outputMessage = new String();
            
            // Fault Reason
            int start = error.indexOf("faultString: ");
            if (start != -1) {
                int end = error.indexOf('\n', start);
                if (end != -1) {
                    // 13 is the length of "faultString: ", so the substring starts just after the
                    // label. "faultString: Permission to perform this operation was denied.\n"
                    // yields "Permission to perform this operation was denied."
                    outputMessage = error.substring(start+13, end);
                    
                    // If permissions are the reason for the error, add the permissions needed
                    if (outputMessage.contains("Permission")) {
                        int startPerm = error.indexOf("NoPermissionFault:");
                        if (startPerm != -1) {
                            int endPerm = error.indexOf('\n', startPerm);
                            if (endPerm != -1) {
                                // 18 skips "NoPermissionFault:" and the 13 below skips
                                // "<privilegeId>". A line "NoPermissionFault:
                                // <privilegeId>Host.Config</privilegeId>" leaves "Host.Config",
                                // which is added after the fixed sentence.
                                String permError = error.substring(startPerm+18, endPerm);
                                
                                // Get the specific permission
                                startPerm = permError.indexOf("<privilegeId>");
                                if (startPerm != -1) {
                                    endPerm = permError.indexOf("</privilegeId>", startPerm);
                                    if (endPerm != -1) {
                                        permError = permError.substring(startPerm+13, endPerm);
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
         * Deletes the OVF and VMDK temp files and then their directory. Returns false when dir is
         * not a directory or a file delete fails. Returns true whether or not the directory itself
         * goes, since File.delete refuses a directory that still has entries.
         */
        private boolean deleteOvfFiles(String dir, String ovf, String vmdk) {
            File dirFile = new File(dir);
            File ovfFile = new File(ovf);
            File vmdkFile = new File(vmdk);
            
            if (dirFile.isDirectory()) {
                // The files go first because File.delete only removes an empty directory. A file
                // that does not exist is skipped rather than counted as a failure.
                if (ovfFile.exists()) {
                    boolean success = ovfFile.delete();
                    if (!success) {
                        N1KVLogger.info("Failed to delete OVF.");
                        return false;
                    }
                    else {
                        N1KVLogger.info("Deleted OVF.");
                    }
                }
                if (vmdkFile.exists()) {
                    boolean success = vmdkFile.delete();
                    if (!success) {
                        N1KVLogger.info("Failed to delete VMDK.");
                        return false;
                    }
                    else {
                        N1KVLogger.info("Deleted VMDK.");
                    }
                }
                
                boolean success = dirFile.delete();
                if(success) {
                    N1KVLogger.info("Deleted temp folder n1k_install.");
                    return true;
                }
                else {
                    N1KVLogger.info("Did not delete temp folder due to existing files.");
                    return true;
                }
            }
            else{
                return false;
            }
        }
        
        /**
         * Runs the install in order, raising currentStep from 1 to 9 against totalSteps 9, so the
         * progress bar reads 9 of 9 at "Completing Installation...". The checklist ticks come from
         * the flags set on pt, which ProgressThread turns into icon changes.
         */
        public void start(java.util.Map settings, ResultProgressHandle progress) {
            
            // The page is rebuilt as the checklist first, so the icon labels exist before
            // ProgressThread starts reading them.
            renderProgress();
            setBusy(true);
            int currentStep = 1;
            int totalSteps = 9;
            
            // The poller is started before anything can fail. The finally block at the end
            // interrupts it on every way out of start, both returns and thrown exceptions.
            ProgressThread pt = new ProgressThread(progress);
            Thread runner = new Thread(pt);
            runner.start();
            try {
            
            // pt is handed to VCHelper before the first VCHelper call below; it is the same object
            // whose flags this method sets.
            VCHelper.initProgress(pt);
            
            String ha = (String) VSMInstallWizard.wizData.getDataMap().get("vsmRedRole");
            N1KVLogger.info("VSM deployment: " + ha);
            
            // Get only the first VM (VSM 1)
            VirtualMachine vm = null;
            // Only the first VSM VM is configured up to the SSH stage; the secondary is handled
            // later, and only for "HA".
            if (ha.equals("standalone")) {
                vm = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("standaloneVm");
            }
            else {
                vm = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("primaryVm");
            }

            if (vm == null) {
                N1KVLogger.info("VM info is null. Error.");
            }
            else {
                N1KVLogger.info("Chosen VM Info: " + vm.getName());
            }
            
            String selectedHost = vm.getHost().getIp();
            N1KVLogger.info("VSM1 Host: " + selectedHost);
            
            boolean createPortGroup=false;
            
            // Do we need to create the portgroups?
            boolean isHost = true;
            // aHost equal to "false" marks a non-host deployment; any other value, including none,
            // keeps isHost true. The same flag later decides whether port groups are created,
            // where the secondary's port-group names come from, and whether cluster anti-affinity
            // is set.
            String h = (String) VSMInstallWizard.wizData.getDataMap().get("aHost");
            if (h != null && h.equals("false"))
                isHost = false;
            
            if (isHost) {
                // Outside L3 mode, creation is needed when any of the three create flags is set;
                // L3 mode checks only control and management. Each flag it reads must be a Boolean
                // entry.
                if (!netConfL3) {
                    if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("createPacketVLAN") || (Boolean)VSMInstallWizard.wizData.getDataMap().get("createControlVLAN") || (Boolean)VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN")) {
                        createPortGroup=true;
                    }
                }
                else {
                    if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("createControlVLAN") || (Boolean)VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN")) {
                        createPortGroup=true;
                    }
                }
            }
            
            progress.setProgress("Configuring Properties...",currentStep,totalSteps);
            N1KVLogger.info("Configuring Properties...");
            vm.getName();
            // hostIp is the host that every port-group call below targets and that removeOvf later
            // cleans.
            String hostIp = vm.getHost().getIp();
            N1KVLogger.info("Processing on the selected host: "+hostIp);
            vm.getHost().getDatacenter().getName();
            N1KVLogger.info("Configuring Properties...completed");
            // Setting a flag only records the step; the icon changes on ProgressThread's next
            // one-second pass.
            pt.setConfPropFlag(true);
            
            currentStep++;
            
            // Create all port groups needed
            progress.setProgress("Configuring Network...",currentStep,totalSteps);
            if (createPortGroup) {
                N1KVLogger.info("Configuring Port Groups...");                
                // Control Port Group
                if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("createControlVLAN")){
                    String controlVswitch = ((Vswitch)VSMInstallWizard.wizData.getDataMap().get("controlVswitch")).getName();
                    String name = (String) VSMInstallWizard.wizData.getDataMap().get("controlName");
                    boolean found = false;
                    int pgId = -1;
                    // filteredPgrps may be absent. The loop condition checks for null, so a
                    // missing list counts as no match and the group is added.
                    ArrayList<Vlan> filteredPgrps = ((ArrayList<Vlan>)VSMInstallWizard.wizData.getDataMap().get("filteredPgrps"));
                    for(int count=0;filteredPgrps!=null && count<filteredPgrps.size();count++){
                        if (filteredPgrps.get(count).getName().equals(name)){
                            found = true;
                            pgId = filteredPgrps.get(count).getId();
                            break;
                        }
                    }
                    if (!found){
                       int vlan = Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get("controlVLAN"));
                       try {
                           int ret = VCHelper.addPortgroup(new Host(hostIp), controlVswitch, name, vlan);
                           // A non-zero return makes checkError mark the progress failed, and
                           // start then only clears busy and returns. RuntimeFault and
                           // RemoteException are logged and the install carries on.
                           boolean success = checkError(ret, progress);
                           if (!success) {
                               setBusy(false);
                               return;
                           }
                       } catch (RuntimeFault e) {
                               e.printStackTrace();
                               N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                       } catch (RemoteException e) {
                               e.printStackTrace();
                               N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                       }                       
                    }
                    else{
                        int vlan = Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get("controlVLAN"));
                        if (vlan != pgId) {                   
                            try {
                                int ret = VCHelper.reconfigPortgroup (new Host(hostIp), controlVswitch, name, vlan);
                                boolean success = checkError(ret, progress);
                                if (!success) {
                                    setBusy(false);
                                    return;
                                }
                            } catch (RuntimeFault e) {
                                e.printStackTrace();
                                N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                            }
                        }
                    }
                }
                // The control checkmark is set once this block ends, whether the group was added,
                // reconfigured or left as it was.
                pt.setConfigPgControlFlag(true);

                // Management Port Group
                if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN")){
                    String managementVswitch = ((Vswitch)VSMInstallWizard.wizData.getDataMap().get("managementVswitch")).getName();
                    String name = (String) VSMInstallWizard.wizData.getDataMap().get("managementName");
                    boolean found = false;
                    int pgId = -1;
                    ArrayList<Vlan> filteredPgrps = ((ArrayList<Vlan>)VSMInstallWizard.wizData.getDataMap().get("filteredPgrps"));
                    for(int count=0;filteredPgrps!=null && count<filteredPgrps.size();count++){
                        if (filteredPgrps.get(count).getName().equals(name)){
                            found = true;
                            pgId = filteredPgrps.get(count).getId();
                            break;
                        }
                    }
                    if (!found){
                       int vlan = Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get("managementVLAN"));
                       try {
                           int ret = VCHelper.addPortgroup(new Host(hostIp), managementVswitch, name, vlan);
                           boolean success = checkError(ret, progress);
                           if (!success) {
                               setBusy(false);
                               return;
                           }
                       } catch (RuntimeFault e) {
                               e.printStackTrace();
                               N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                       } catch (RemoteException e) {
                               e.printStackTrace();
                               N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                       }                       
                    }
                    else{
                        int vlan = Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get("managementVLAN"));
                        if (vlan != pgId) {
                            try {
                                int ret = VCHelper.reconfigPortgroup (new Host(hostIp), managementVswitch, name, vlan);
                                boolean success = checkError(ret, progress);
                                if (!success) {
                                    setBusy(false);
                                    return;
                                }
                            } catch (RuntimeFault e) {
                                e.printStackTrace();
                                N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                            } catch (RemoteException e) {
                                e.printStackTrace();
                                N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                            }
                        }
                    }
                }
                pt.setConfigPgMgmtFlag(true);
                
                // L3 mode creates no packet group and leaves configPgPacketFlag unset here, so
                // ProgressThread cannot derive configPgFlag; it is set directly below instead.
                if (!netConfL3) {
                    // Packet Port Group
                    if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("createPacketVLAN")) {
                       String packetVswitch = ((Vswitch)VSMInstallWizard.wizData.getDataMap().get("packetVswitch")).getName();
                       boolean found = false;
                       String name = (String) VSMInstallWizard.wizData.getDataMap().get("packetName");
                       int pgId = -1;
                       ArrayList<Vlan> filteredPgrps = ((ArrayList<Vlan>)VSMInstallWizard.wizData.getDataMap().get("filteredPgrps"));
                       for(int count=0;filteredPgrps!=null && count<filteredPgrps.size();count++){
                           if (filteredPgrps.get(count).getName().equals(name)){
                               found = true;
                               pgId = filteredPgrps.get(count).getId();
                               break;
                           }
                       }
                       if (!found){
                        int vlan = Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get("packetVLAN"));
                            try {
                                int ret = VCHelper.addPortgroup(new Host(hostIp), packetVswitch, name, vlan);
                                boolean success = checkError(ret, progress);
                                if (!success) {
                                    setBusy(false);
                                    return;
                                }
                            } catch (RuntimeFault e) {
                                    e.printStackTrace();
                                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                            } catch (RemoteException e) {
                                    e.printStackTrace();
                                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                            }
                        }
                        else{
                            int vlan = Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get("packetVLAN"));
                            if (vlan != pgId) {
                                try {
                                    int ret = VCHelper.reconfigPortgroup (new Host(hostIp), packetVswitch, name, vlan);
                                    boolean success = checkError(ret, progress);
                                    if (!success) {
                                        setBusy(false);
                                        return;
                                    }
                                } catch (RuntimeFault e) {
                                    e.printStackTrace();
                                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                                }
                            }
                        }
                    }
                    pt.setConfigPgPacketFlag(true);
                }
                
                pt.setConfigPgFlag(true);
                N1KVLogger.info("Creating Port Groups...completed");
            }
            else {
                // With no groups to create, every network flag is set at once, packet included. In
                // L3 mode the packet icon is still skipped by the check in ProgressThread.
                pt.setConfigPgControlFlag(true);
                pt.setConfigPgMgmtFlag(true);
                pt.setConfigPgPacketFlag(true);
                pt.setConfigPgFlag(true);
            }
            
            // If a temporary port group was created, delete it before the OVF configuration
            Boolean b = (Boolean) VSMInstallWizard.wizData.getDataMap().get("TempPortgroup");
            
            // TempPortgroup may be absent, hence the null check before unboxing. A failure to
            // remove the temporary group only logs, and the install continues.
            if (b != null && b) {
                String tempPgName = (String) VSMInstallWizard.wizData.getDataMap().get("TempPortgroupName");
                Host tempPgHost = (Host) VSMInstallWizard.wizData.getDataMap().get("TempPortgroupHost");
                
                try
                {
                    int tRet = VCHelper.removePortgroup (tempPgHost, tempPgName);
                    if (tRet != 0){
                        N1KVLogger.info("Failed to delete temp portgroup. Proceeding with warning.");
                    }
                }
                catch (Exception e) {
                    N1KVLogger.info(VSMInstallWizard.stack2string(e));
                }          
            }
            
            currentStep++;
            
            // Change props
            progress.setProgress("Setting Properties...",currentStep,totalSteps);
            N1KVLogger.info("Setting Properties...");
            // The primary property list is built only now, just before configVSM needs it. It
            // reads dns and the VLAN entries set on earlier pages.
            ArrayList<Property> props = generateProps(true);
            pt.setSetPropFlag(true);
            N1KVLogger.info("Setting Properties...completed");
            
            currentStep++;
            
            // Configure the VSM VM
            progress.setProgress("Checking VSM State...",currentStep,totalSteps);
            try {
                // A non-zero status goes through checkError and progress.failed. An exception
                // instead stores complete=false and the parsed fault text as errorDetail, then
                // finishes with PROCEED, so the wizard moves on with the error in the data map
                // instead of stopping at a failure.
                int ret = VCHelper.configVSM(vm, props);
                boolean success = checkError(ret, progress);
                if (!success) {
                    setBusy(false);
                    return;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                String error = VSMInstallWizard.stack2string(e);
                N1KVLogger.info(error);
                // Set 'complete' to false
                VSMInstallWizard.wizData.getDataMap().put("complete", false);
                // Fault Reason
                String errorDetail = parseError(error);
                VSMInstallWizard.wizData.getDataMap().put("errorDetail", errorDetail);
                // Done.
                setBusy(false);
                progress.finished(WizardPanelNavResult.PROCEED);
                return;
            }

            currentStep++;
            progress.setProgress("Powering On VSM...",currentStep,totalSteps);
            N1KVLogger.info("Powering On VSM...");
            try {
                // The same two failure styles apply: a non-zero status stores a fixed message,
                // while an exception stores the text that parseError pulls from the stack trace.
                int status = VCHelper.powerOnVapp(vm);
                if (status != 0){
                    String error = "Powering on VSM VM failed.";
                    N1KVLogger.info(error);
                    // Set 'complete' to false
                    VSMInstallWizard.wizData.getDataMap().put("complete", false);
                    // Fault Reason
                    VSMInstallWizard.wizData.getDataMap().put("errorDetail", error);
                    // Done.
                    setBusy(false);
                    progress.finished(WizardPanelNavResult.PROCEED);
                    return;
                }
            } catch (Exception e2) {
                String error = VSMInstallWizard.stack2string(e2);
                N1KVLogger.info(error);
                // Set 'complete' to false
                VSMInstallWizard.wizData.getDataMap().put("complete", false);
                // Fault Reason
                VSMInstallWizard.wizData.getDataMap().put("errorDetail", parseError(error));
                // Done.
                setBusy(false);
                progress.finished(WizardPanelNavResult.PROCEED);
                return;
            }
            
            // Only the restart sub-step is set here. The parent checkStatus row ticks once
            // ProgressThread also sees the virtual-device and property-spec flags.
            pt.setCheckStatusRestartFlag(true);
            currentStep++;
            
            // Done with the VM portion of the install, now with the N1K management portion
                        
            // Pause for 2min to allow VM to fully power on before SSH.
            try {
                N1KVLogger.info("Sleep start.");
                // 120000 ms is two minutes. An interrupt only logs, and the install goes on to SSH
                // sooner.
                Thread.currentThread().sleep(120000);
                N1KVLogger.info("Sleep end.");
            } catch (InterruptedException e) {
                N1KVLogger.info(VSMInstallWizard.stack2string(e));
            }
            
            progress.setProgress("Establishing SSH Connection...",currentStep,totalSteps);
            N1KVLogger.info("Establishing SSH Connection...");
            
            // Only the primary VSM is reached over SSH and configured
            String n1kIp = (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp");
            String n1kPass = (String) VSMInstallWizard.wizData.getDataMap().get("vsmPassword");
            
            boolean sshAuth;
            try {
                // The VM still has the fixed password from generateProps, so the first login uses
                // it, and sendConfPass then changes it to vsmPassword. A false result stops the
                // install; an exception anywhere in this block is only logged.
                sshAuth = N1KV.sshWaitForOnline(n1kIp, "admin", "Cisco123", 15);
                if (sshAuth == false){
                    String error = "Failed to connect to the VSM via SSH. Please check the IP address and corresponding VLANs.";
                    N1KVLogger.info(error);
                    // Set 'complete' to false
                    VSMInstallWizard.wizData.getDataMap().put("complete", false);
                    // Fault Reason
                    VSMInstallWizard.wizData.getDataMap().put("errorDetail", error);
                    // Done.
                    setBusy(false);
                    progress.finished(WizardPanelNavResult.PROCEED);
                    return;
                }
                N1KV.sendConfPass(n1kIp, "admin", "Cisco123", n1kPass);
                N1KVLogger.info("Temporary Password changed.");
            } catch (Exception e1) {
                N1KVLogger.info(VSMInstallWizard.stack2string(e1));
            }
            
            // Login using new password
            N1KV n1kv = new N1KV();
            // n1kv is given mgmtIp, "admin" and vsmPassword. Every later VSM call in start goes
            // through this instance, or, for sendCopyRun, through its getters.
            n1kv.setIpAddress(n1kIp);
            n1kv.setUsername("admin");
            n1kv.setPassword(n1kPass);
            
            try {
                N1KV.sshWaitForOnline(n1kIp, "admin", n1kPass, 10);
            } catch (Exception e1) {
                N1KVLogger.info(VSMInstallWizard.stack2string(e1));
            }
            
            ExtensionInfo extInfo = n1kv.getExtensionInfo();
            // A null extension info stops the install with progress.failed, before any
            // registration with the VC is attempted.
            if (extInfo == null){
                String tempDir = System.getProperty("java.io.tmpdir");
                progress.failed("Extension parse error. Please try configuration manually. See installer logs at "+tempDir,false);
                setBusy(false);
                return;
            }
            
            try {
                // Unregistering first removes an earlier registration of the same extension, so
                // the register call below starts fresh. A failure is expected when none exists and
                // is ignored.
                VCHelper.unregisterExtension(extInfo);
            } catch (Exception e) {
                N1KVLogger.info("Extension not found....ate the exception.");
            }

            try {
                VCHelper.registerExtension(extInfo);
                // The register flag is set only when registerExtension returns without an
                // exception.
                pt.setSshConnectRegisterFlag(true);
                N1KVLogger.info("Registered extension...");
            } catch (Exception e) {
                e.printStackTrace();
                String error = VSMInstallWizard.stack2string(e);
                N1KVLogger.info(error);
                // Set 'complete' to false
                VSMInstallWizard.wizData.getDataMap().put("complete", false);
                // Fault Reason
                String errorDetail = parseError(error);
                VSMInstallWizard.wizData.getDataMap().put("errorDetail", errorDetail);
                // Done.
                setBusy(false);
                progress.finished(WizardPanelNavResult.PROCEED);
            }
            
            ProgressSummaryPage.N1KVLogger.info("Sleep start.");
            try {
                // A fixed ten-second pause (10000 ms) before the L3 and SVS configuration is sent.
                Thread.currentThread().sleep(10000);
            } catch (Exception e) {
                ProgressSummaryPage.N1KVLogger.info(VSMInstallWizard.stack2string(e));
            }
            ProgressSummaryPage.N1KVLogger.info("Sleep end.");
            
            // If it is L3, then add the L3 interface
            if (netConfL3) {
                // For L3 mode the VSM gets a VLAN and a VEthernet access port profile named
                // "n1kv-L3" with L3 capability, whose allowed and system VLAN are both
                // l3HostVlanValue. The VLAN is created before the profile that names it, and the
                // running config is copied afterwards. l3HostVlanValue must parse as an int.
                PortProfileInfo ppf = new PortProfileInfo();
                ppf.setName("n1kv-L3");
                ppf.setType("VEthernet");
                ppf.setMode("access");
                ppf.setL3Capability(true);
                ppf.setAllowedVlan((String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue"));
                ppf.setSystemVlan((String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue"));
                
                n1kv.sendVlanCreation(Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue")));
                n1kv.sendPortProfileConfig(ppf);
                n1kv.sendCopyRunConfig();
                pt.setConfigPgFlag(true);
            }
                       
            ProgressSummaryPage.N1KVLogger.info(" n1kv.getXmlHandler().getXMLAgentSession().. ");
            // An XML agent session is requested on n1kv before the SVS domain and connection
            // details are prepared.
            n1kv.getXmlHandler().getXMLAgentSession();
            
            SvsDomainInfo dInfo = new SvsDomainInfo();
            dInfo.setDomainId((String) VSMInstallWizard.wizData.getDataMap().get("domainId"));
            N1KVLogger.info("Setting domain ID: "+dInfo.getDomainId());
            // Outside L3 mode the domain carries control and packet VLANs, resolved the same way
            // as in generateProps. Both entries must be non-null, because toString is logged
            // first. In L3 mode the domain carries mode "L3" and the interface name instead.
            if (!netConfL3) {
            
                N1KVLogger.info(VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString());
                N1KVLogger.info(VSMInstallWizard.wizData.getDataMap().get("packetVLAN").toString());
                Object controlVlan = VSMInstallWizard.wizData.getDataMap().get("controlVLAN");
                Object packetVlan = VSMInstallWizard.wizData.getDataMap().get("packetVLAN");

                if (controlVlan instanceof Vlan){
                    int controlVlanId = ((Vlan) controlVlan).getId();
                    if (controlVlanId != 0) {
                        dInfo.setControlVlan(Integer.toString(((Vlan) controlVlan).getId()));
                    }
                    else {
                        String vswitch = ((Vlan) controlVlan).getVswitch();
                        String tmp = (String) VSMInstallWizard.wizData.getDataMap().get(vswitch+"NativeVlan");
                        dInfo.setControlVlan(tmp);
                        
                    }
                    if (dInfo.getControlVlan() != null) {
                        N1KVLogger.info("1: Setting control vlan: "+dInfo.getControlVlan());
                    }
                }
                else {
                    try {
                        if (Integer.parseInt((String) controlVlan) == 0) {
                            Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("controlVswitch");
                            if (v != null) {
                                String tmp = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName()+"NativeVlan");
                                dInfo.setControlVlan(tmp);
                            }
                            else {
                                N1KVLogger.severe("2. ERROR: No control vlan is set, you shouldn't be here.");
                            }                   
                        }
                        else {     
                            dInfo.setControlVlan((String) controlVlan);
                        }
                        if (dInfo.getControlVlan() != null) {
                            N1KVLogger.info("2: Setting control vlan: "+dInfo.getControlVlan());
                        }
                    }
                    catch (Exception e) {
                        N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                    } 
                }

                if (packetVlan instanceof Vlan){
                    int packetVlanId = ((Vlan) packetVlan).getId();
                    if (packetVlanId != 0) {
                        dInfo.setPacketVlan(Integer.toString(((Vlan) packetVlan).getId()));
                    }
                    else {
                        String vswitch = ((Vlan) packetVlan).getVswitch();
                        String tmp = (String) VSMInstallWizard.wizData.getDataMap().get(vswitch+"NativeVlan");
                        dInfo.setPacketVlan(tmp);
                    }
                    if (dInfo.getPacketVlan() != null) {
                        N1KVLogger.info("1: Setting packet vlan: "+dInfo.getPacketVlan());
                    }
                }
                else {
                    try {
                        if (Integer.parseInt((String) packetVlan) == 0) {
                            Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("packetVswitch");
                            if (v != null) {
                                String tmp = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName()+"NativeVlan");
                                dInfo.setPacketVlan(tmp);
                            }
                            else {
                                N1KVLogger.severe("2. ERROR: No packet vlan is set, you shouldn't be here.");
                            }
                        }
                        else {
                            dInfo.setPacketVlan((String) packetVlan);
                        }
                        if (dInfo.getPacketVlan() != null) {
                            N1KVLogger.info("2: Setting packet vlan: "+dInfo.getPacketVlan());
                        }
                    }
                    catch (Exception e) {
                        N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                    } 
                }

                N1KVLogger.info("DINFO: domain ID<"+ dInfo.getDomainId() + "> control vlan<" + dInfo.getControlVlan() + "> packet vlan<" + dInfo.getPacketVlan() + ">");
            }
            else {
                dInfo.setMode("L3");
                dInfo.setL3intf((String) VSMInstallWizard.wizData.getDataMap().get("l3Interface"));
            }
            
            SvsConnectionInfo cInfo = new SvsConnectionInfo();
            // The connection is named "vcenter" and points at vcUrl; its datacenter is given as a
            // folder path.
            cInfo.setConnectionName("vcenter");
            Datacenter svsDc = (Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs");
            // The loop climbs from the datacenter's parent folder, putting each folder name in
            // front, and stops at the folder whose parent is null, which is left out. Slashes
            // inside names become "%2f". Datacenter "DC1" in folder "Site/A" in folder "Region"
            // under the root gives "Region/Site%2fA/DC1".
            String path = svsDc.getName();
            Folder f = svsDc.getParent();
            while (f.getParent() != null) {
                String tmp = f.getName();
                tmp = tmp.replace("/", "%2f");
                path = tmp + "/" + path;
                f = f.getParent();
            }
            
            N1KVLogger.info("FOLDER PATH CINFO: "+path);
            cInfo.setDatacenterName(path);
            String ip = (String) VSMInstallWizard.wizData.getDataMap().get("vcUrl");
            cInfo.setRemoteIpAddress(ip);
            n1kv.setSvsConnInfo(cInfo);
            n1kv.setSvsDomainInfo(dInfo);
            
            // Only an L3 domain on control0 gets the interface address, with IP and mask joined by
            // a space, and a default route via l3ControlGatewayValue. Failures here are only
            // logged.
            if (dInfo.getL3intf() != null && dInfo.getL3intf().equals("control0")) {
                try {
                    n1kv.sendIntfConf(dInfo.getL3intf(), (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlIp")+" "
                            + (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlSubnetValue"));
                    n1kv.sendIpRoute("0.0.0.0/0", (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlGatewayValue"));
                } catch (Exception e) {
                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                }
            }
            
            // Role change for a redundant pair
            String role = (String) VSMInstallWizard.wizData.getDataMap().get("vsmRedRole");
            // Any role other than "standalone" makes this VSM primary before the SVS config is
            // sent; a failure stops the install with progress.failed.
            if(!role.equals("standalone")) {
                try {
                    n1kv.sendChangeRoleConfig("primary"); // Change the role if the configuration is not standalone.
                }
                catch (Exception e) {
                    N1KVLogger.severe("BufferedReader Timeout. Terminating.");
                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                    String tempDir = System.getProperty("java.io.tmpdir");
                    progress.failed("Error changing the VSM role to primary. Please try manually. See installer logs at "+tempDir,false);
                    setBusy(false);
                    return;
                }
            }

            // Send config and validation
            boolean svsResponse = n1kv.sendConfig();
            if (svsResponse == false){
                String tempDir = System.getProperty("java.io.tmpdir");
                progress.failed("Error creating the SVS connection. Please check the VC and the installer logs at "+tempDir,false);
                setBusy(false);
                return;
            }
            
            pt.setSshConnectSvsFlag(true);
            pt.setSshConnectFlag(true);
            currentStep++;
            
            // Only "HA" configures and powers on the secondary. Step 7 covers this part,
            // anti-affinity and cleanup.
            if (ha.equals("HA")) {
                // Only need to power on second VM if in High Availability mode.
                progress.setProgress("Configuring Secondary VSM",currentStep,totalSteps);
                
                ArrayList<Property> secProps = generateProps(false); // Only including config info, domain, HA role, and password
                VirtualMachine secondaryVm = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("secondaryVm");
                
                String[] secondaryPortgroups = new String[3];
                // Host deployments name the secondary's port groups from the haControl,
                // haManagement and haPacket strings; other deployments use the names of the
                // controlVLAN2, managementVLAN2 and packetVLAN2 Vlan objects. The array order is
                // control, management, packet.
                if (isHost) {
                    secondaryPortgroups[0] = (String) VSMInstallWizard.wizData.getDataMap().get("haControl");
                    secondaryPortgroups[1] = (String) VSMInstallWizard.wizData.getDataMap().get("haManagement");
                    secondaryPortgroups[2] = (String) VSMInstallWizard.wizData.getDataMap().get("haPacket");
                }
                else {
                    secondaryPortgroups[0] = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("controlVLAN2")).getName();
                    secondaryPortgroups[1] = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("managementVLAN2")).getName();
                    secondaryPortgroups[2] = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("packetVLAN2")).getName();
                }
                
                // Configure the secondary VSM VM
                try {
                    int ret = VCHelper.configSecondaryVSM(secondaryVm, secProps, secondaryPortgroups);
                    boolean success = checkError(ret, progress);
                    if (!success) {
                        setBusy(false);
                        return;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    String error = VSMInstallWizard.stack2string(e);
                    N1KVLogger.info(error);
                    // Set 'complete' to false
                    VSMInstallWizard.wizData.getDataMap().put("complete", false);
                    // Fault Reason
                    String errorDetail = parseError(error);
                    VSMInstallWizard.wizData.getDataMap().put("errorDetail", errorDetail);
                    // Done.
                    setBusy(false);
                    progress.finished(WizardPanelNavResult.PROCEED);
                    return;
                }
                           
                try {
                    // Only a non-zero status records complete=false and stops the install; an
                    // exception during this power-on leaves the install running.
                    int status = VCHelper.powerOnVapp(secondaryVm);
                    if (status != 0){
                        String error = "Powering on Secondary VSM VM failed.";
                        N1KVLogger.info(error);
                        // Set 'complete' to false
                        VSMInstallWizard.wizData.getDataMap().put("complete", false);
                        // Fault Reason
                        VSMInstallWizard.wizData.getDataMap().put("errorDetail", error);
                        // Done.
                        setBusy(false);
                        progress.finished(WizardPanelNavResult.PROCEED);
                        return;
                    }
                } catch (Exception e2) {
                    VSMInstallWizard.stack2string(e2);
                }
                
                // Wait for secondary VSM VM to power on
                try {
                    N1KVLogger.info("Sleep start.");
                    // 180000 ms, three minutes, for the secondary VM to power on before
                    // anti-affinity and cleanup.
                    Thread.currentThread().sleep(180000);
                    N1KVLogger.info("Sleep end.");
                } catch (InterruptedException e) {
                    N1KVLogger.info(VSMInstallWizard.stack2string(e));
                }
            }
            
            // Change cluster settings, if a cluster is being used for an HA pair
            if (!isHost && ha.equals("HA")) {
                Cluster cluster = (Cluster) VSMInstallWizard.wizData.getDataMap().get("selectedCluster");
                
                /*
                 * If the cluster is running DRS, create the anti-affinity rule for DRS to bring the second
                 * VM to an alternate host.
                 */
                
                if (cluster.isDrs()) {
                    N1KVLogger.info("DRS cluster for HA Pair - setting anti-affinity rules.");
                    String vmName = (String) VSMInstallWizard.wizData.getDataMap().get("virtualMachineName");
                    VirtualMachine primaryVm = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("primaryVm");
                    VirtualMachine secondaryVm = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("secondaryVm");
                    
                    progress.setProgress("Setting Anti-affinity Rules...",currentStep,totalSteps);

                    try {
                        VCHelper.setAntiAffinity(cluster, vmName, primaryVm, secondaryVm);
                    } catch (Exception e) {
                        N1KVLogger.info(VSMInstallWizard.stack2string(e));
                    }

                }
            }
            
            // Clean up
            progress.setProgress("Cleaning Up...",currentStep,totalSteps);
            // The CD-ROM disconnect and the OVF removal are separate try blocks, so a failed
            // disconnect still lets the OVF files be removed.
            try {
                VCHelper.disconnectVirtualCdrom(vm);
                
                if (ha.equals("HA")) {
                    VirtualMachine secondaryVm = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("secondaryVm");
                    VCHelper.disconnectVirtualCdrom(secondaryVm);
                }
                
            } catch (Exception e) {
                N1KVLogger.warning("Could not disconnect Virtual CD from the VSM VM " + vm.getName());
                N1KVLogger.warning(VSMInstallWizard.stack2string(e));
            }
            try {
                // removeOvf on hostIp must return 0, or else checkError fails the install. The
                // local temp files are deleted after that, and a false result from deleteOvfFiles
                // only logs a hint.
                int ret = VCHelper.removeOvf(hostIp);
                boolean success = checkError(ret, progress);
                if (!success) {
                    setBusy(false);
                    return;
                }
                
                String ovfTmpDir = (String) VSMInstallWizard.wizData.getDataMap().get("ovfTmpDir");
                String ovfFile = (String) VSMInstallWizard.wizData.getDataMap().get("ovfFile");
                String vmdkFile = (String) VSMInstallWizard.wizData.getDataMap().get("vmdkFile");
                success = this.deleteOvfFiles(ovfTmpDir,ovfFile,vmdkFile);
                if (!success) {
                    N1KVLogger.info("Failed to delete temporary files. Please delete these files from the tmp directory.");
                }
                pt.setCleanupRestartFlag(true);
            }
            catch (Exception e) {
                e.printStackTrace();
                String error = VSMInstallWizard.stack2string(e);
                N1KVLogger.info(error);
            }
            // The cleanup parent row is set here whatever happened in the blocks above, while
            // cleanupRestartFlag is set only when both removeOvf and the file deletion returned.
            pt.setCleanupFlag(true);
            currentStep++;
            
            progress.setProgress("Validating Install...",currentStep,totalSteps);
                        
            // Double check the config
            String response = n1kv.getShowSvsConnection();
            N1KVLogger.info("First reponse: "+response);
            SvsConnectionInfo info = null;
            
            boolean flag = false;
            int timeout = 0;
            while (!flag) {
                if (response == null) {
                    N1KVLogger.info("Error: null svs conn response.");
                    if (++timeout > 25) {
                        N1KVLogger.info("Timeout reached "+timeout+". Throwing error.");
                        String tempDir = System.getProperty("java.io.tmpdir");
                        progress.failed("Timeout reached. Something went wrong. Please try manually. See installer logs at "+tempDir,false);
                        // Done.
                        setBusy(false);
                        return;
                    }
                    response = n1kv.getShowSvsConnection();
                    continue;
                }
                // Process data
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                try {
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    InputSource is = new InputSource();
                    is.setCharacterStream(new StringReader(response));
                    Document doc = db.parse(is);
                    doc.getDocumentElement().normalize();
                    NodeList nl = doc.getElementsByTagName("__readonly__");
                    Element e = (Element) nl.item(0);
                    info = new SvsConnectionInfo();
                    try {
                        // If we pass this block, it is okay.
                        timeout++;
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
                            // vc-version is optional: if it is missing the code only warns, and
                            // the read does not count as failed.
                            info.setVcVersion(e.getElementsByTagName("vc-version").item(0).getChildNodes().item(0).getNodeValue());
                        }
                        catch(Exception e3){
                            N1KVLogger.warning(VSMInstallWizard.stack2string(e3));
                        }
                        // A Disconnected status, or more than 25 attempts, becomes a
                        // ConnectException, so it takes the same resend-and-retry path as a
                        // missing field; in that path the timeout check then ends the install.
                        if (info.getOpStatus().equals("Disconnected")){
                            N1KVLogger.info("Still Disconnected, trying again. Timeout: "+timeout);
                            throw new ConnectException();
                        }
                        if (timeout > 25) {
                            N1KVLogger.info("Timeout reached "+timeout+". Throwing error.");
                            throw new ConnectException();
                        }
                        N1KVLogger.info("Timeout for ssh is at: "+timeout);
                    } catch (Exception p) {
                        N1KVLogger.severe(VSMInstallWizard.stack2string(p));
                        
                        boolean svs = n1kv.sendConfig();
                        if (svs == false){
                            String tempDir = System.getProperty("java.io.tmpdir");
                            progress.failed("Error creating the SVS connection. Please check the VC and the installer logs at "+tempDir,false);
                            setBusy(false);
                            return;
                        }
                        response = n1kv.getShowSvsConnection();
                        N1KVLogger.info("UUID null, reconnecting. Timeout at: "+timeout);
                        if (timeout > 25) {
                            String tempDir = System.getProperty("java.io.tmpdir");
                            progress.failed("Timeout reached. Something went wrong. Please try manually. See installer logs at "+tempDir,false);
                            setBusy(false);
                            return;
                        }
                        continue;
                    }
                    // Success ends the loop and saves the running config over a separate session
                    // built from n1kv's address and credentials. If that throws, the outer catch
                    // only logs, because flag is already true.
                    flag = true;
                    N1KV.sendCopyRun(n1kv.getIpAddress(), n1kv.getUsername(), n1kv.getPassword());
                }
                catch(Exception e) {
                    e.printStackTrace();
                    N1KVLogger.info(VSMInstallWizard.stack2string(e));
                    if (!flag) {
                        response = n1kv.getShowSvsConnection();
                        if (++timeout > 25) {
                            String tempDir = System.getProperty("java.io.tmpdir");
                            progress.failed("Timeout reached. Something went wrong. Please try manually. See installer logs at "+tempDir,false);
                            setBusy(false);
                            return;
                        }
                    }
                }
                
                // info is stored under svsConnInfo on each pass that is not cut short by continue
                // or return, so the last parsed connection remains in the map after the loop.
                VSMInstallWizard.wizData.getDataMap().put("svsConnInfo",info);
            }
            
            currentStep++;
            N1KVLogger.info("Configuring VSM...complete");
            // validateFlag and installFlag are set before the one-second pause, which matches
            // ProgressThread's one-second poll, so at least one pass can show them before the
            // interrupt.
            pt.setValidateFlag(true);
            
            progress.setProgress("Completing Installation...",currentStep,totalSteps);
            
            // Notify that the install process is finished
            pt.setInstallFlag(true);
            
            // Display finished message for 1 second
            try {
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
                 e.printStackTrace();
                 N1KVLogger.info(VSMInstallWizard.stack2string(e));
            }
            // run() makes one last pass over the checkmarks after the interrupt and then ends.
            runner.interrupt();
            
            setBusy(false);
            progress.finished(WizardPanelNavResult.PROCEED);
            } finally {
                runner.interrupt();
            }
        }
    }
    
    /**
     * Polls the step flags once a second and swaps each blank icon for a checkmark when its flag
     * is set. It runs until it is interrupted.
     */
    public class ProgressThread implements Runnable {
        
        /**
         * volatile because start writes these flags on its own thread, while run reads them on the
         * poller thread and again inside the invokeLater task on the Swing event thread.
         * configPgFlag, checkStatusFlag, sshConnectFlag and cleanupFlag can also be derived inside
         * run from their sub-step flags.
         */
        private volatile boolean confPropFlag,
            configPgFlag,
            configPgControlFlag,
            configPgMgmtFlag,
            configPgPacketFlag,
            setPropFlag,
            checkStatusFlag,
            checkStatusVirtDeviceFlag,
            checkStatusPropSpecFlag,
            checkStatusRestartFlag,
            sshConnectFlag,
            sshConnectRegisterFlag,
            sshConnectSvsFlag,
            cleanupFlag,
            cleanupRemoveFlag,
            cleanupRestartFlag,
            validateFlag, installFlag;
        private ResultProgressHandle threadProgress;
        
        /**
         * Every flag starts false, so each row shows its blank icon until start reports that step.
         */
        public ProgressThread(ResultProgressHandle tp) {
            threadProgress = tp;
            confPropFlag = false;
            configPgFlag = false;
            configPgControlFlag = false;
            configPgMgmtFlag = false;
            configPgPacketFlag = false;
            setPropFlag = false;
            checkStatusFlag = false;
            checkStatusVirtDeviceFlag = false;
            checkStatusPropSpecFlag = false;
            checkStatusRestartFlag = false;
            sshConnectFlag = false;
            sshConnectRegisterFlag = false;
            sshConnectSvsFlag = false;
            cleanupFlag = false;
            cleanupRemoveFlag = false;
            cleanupRestartFlag = false;
            validateFlag = false;
            installFlag = false;
        }
        
        @Override
        public void run() {
            // sleep clears the interrupt status when it throws, so the catch sets it again. That
            // lets the loop condition see the interrupt once the current pass finishes.
            while(!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                
                // A parent flag is derived only when all of its sub-step flags are true;
                // sshConnectFlag, for example, follows once both the register and the SVS flags
                // are set. run never clears a flag.
                if (configPgControlFlag && configPgMgmtFlag && configPgPacketFlag) {
                    configPgFlag = true;
                }
                
                if (checkStatusVirtDeviceFlag && checkStatusPropSpecFlag && checkStatusRestartFlag) { 
                    checkStatusFlag = true;
                }
                if (sshConnectRegisterFlag && sshConnectSvsFlag) {
                    sshConnectFlag = true;
                }
                if (cleanupRemoveFlag && cleanupRestartFlag) {
                    cleanupFlag = true;
                }
                
                // Label visibility is changed on the Swing event thread through invokeLater, not
                // on this poller thread. For each set flag the pass hides the blank and shows the
                // checkmark, so repeating it for a row that is already ticked changes nothing.
                SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                if (confPropFlag) {
                    configPropBlankIcon.setVisible(false);
                    configPropIcon.setVisible(true);
                }
                if (configPgFlag) {
                    configPgBlankIcon.setVisible(false);
                    configPgIcon.setVisible(true);
                }
                if (configPgControlFlag) {
                    configPgControlBlankIcon.setVisible(false);
                    configPgControlIcon.setVisible(true);
                }
                if (configPgMgmtFlag) {
                    configPgMgmtBlankIcon.setVisible(false);
                    configPgMgmtIcon.setVisible(true);
                }
                // L3 mode builds no packet row, so its labels are left alone even when the flag is
                // set.
                if (configPgPacketFlag && !netConfL3) {
                    configPgPacketBlankIcon.setVisible(false);
                    configPgPacketIcon.setVisible(true);
                }
                if (setPropFlag) {
                    setPropBlankIcon.setVisible(false);
                    setPropIcon.setVisible(true);
                }
                if (checkStatusFlag) {
                    checkStatusBlankIcon.setVisible(false);
                    checkStatusIcon.setVisible(true);
                }
                if (checkStatusVirtDeviceFlag) {
                    checkStatusVirtDeviceBlankIcon.setVisible(false);
                    checkStatusVirtDeviceIcon.setVisible(true);
                }
                if (checkStatusPropSpecFlag) {
                    checkStatusPropSpecBlankIcon.setVisible(false);
                    checkStatusPropSpecIcon.setVisible(true);
                }
                if (checkStatusRestartFlag) {
                    checkStatusRestartBlankIcon.setVisible(false);
                    checkStatusRestartIcon.setVisible(true);
                }
                if (sshConnectFlag) {
                    sshConnectBlankIcon.setVisible(false);
                    sshConnectIcon.setVisible(true);
                }
                if (sshConnectRegisterFlag) {
                    sshConnectRegisterBlankIcon.setVisible(false);
                    sshConnectRegisterIcon.setVisible(true);
                }
                if (sshConnectSvsFlag) {
                    sshConnectSvsBlankIcon.setVisible(false);
                    sshConnectSvsIcon.setVisible(true);
                }
                if (cleanupFlag) {
                    cleanupBlankIcon.setVisible(false);
                    cleanupIcon.setVisible(true);
                }
                if (cleanupRemoveFlag) {
                    cleanupRemoveBlankIcon.setVisible(false);
                    cleanupRemoveIcon.setVisible(true);
                }
                if (cleanupRestartFlag) {
                    cleanupRestartBlankIcon.setVisible(false);
                    cleanupRestartIcon.setVisible(true);
                }
                if (validateFlag) {
                    validateBlankIcon.setVisible(false);
                    validateIcon.setVisible(true);
                }
                if (installFlag) {
                    installBlankIcon.setVisible(false);
                    installIcon.setVisible(true);
                }
                }
                });
            }
        }

        /**
         * @return the validateFlag
         */
        public boolean isValidateFlag() {
            return validateFlag;
        }

        /**
         * @param validateFlag the validateFlag to set
         */
        public void setValidateFlag(boolean validateFlag) {
            this.validateFlag = validateFlag;
        }

        /**
         * @return the confPropFlag
         */
        public boolean isConfPropFlag() {
            return confPropFlag;
        }

        /**
         * @param confPropFlag the confPropFlag to set
         */
        public void setConfPropFlag(boolean confPropFlag) {
            this.confPropFlag = confPropFlag;
        }

        /**
         * @return the configPgFlag
         */
        public boolean isConfigPgFlag() {
            return configPgFlag;
        }

        /**
         * @param configPgFlag the configPgFlag to set
         */
        public void setConfigPgFlag(boolean configPgFlag) {
            this.configPgFlag = configPgFlag;
        }

        /**
         * @return the configPgControlFlag
         */
        public boolean isConfigPgControlFlag() {
            return configPgControlFlag;
        }

        /**
         * @param configPgControlFlag the configPgControlFlag to set
         */
        public void setConfigPgControlFlag(boolean configPgControlFlag) {
            this.configPgControlFlag = configPgControlFlag;
        }

        /**
         * @return the configPgMgmtFlag
         */
        public boolean isConfigPgMgmtFlag() {
            return configPgMgmtFlag;
        }

        /**
         * @param configPgMgmtFlag the configPgMgmtFlag to set
         */
        public void setConfigPgMgmtFlag(boolean configPgMgmtFlag) {
            this.configPgMgmtFlag = configPgMgmtFlag;
        }

        /**
         * @return the configPgPacketFlag
         */
        public boolean isConfigPgPacketFlag() {
            return configPgPacketFlag;
        }

        /**
         * @param configPgPacketFlag the configPgPacketFlag to set
         */
        public void setConfigPgPacketFlag(boolean configPgPacketFlag) {
            this.configPgPacketFlag = configPgPacketFlag;
        }

        /**
         * @return the setPropFlag
         */
        public boolean isSetPropFlag() {
            return setPropFlag;
        }

        /**
         * @param setPropFlag the setPropFlag to set
         */
        public void setSetPropFlag(boolean setPropFlag) {
            this.setPropFlag = setPropFlag;
        }

        /**
         * @return the checkStatusFlag
         */
        public boolean isCheckStatusFlag() {
            return checkStatusFlag;
        }

        /**
         * @param checkStatusFlag the checkStatusFlag to set
         */
        public void setCheckStatusFlag(boolean checkStatusFlag) {
            this.checkStatusFlag = checkStatusFlag;
        }

        /**
         * @return the checkStatusVirtDeviceFlag
         */
        public boolean isCheckStatusVirtDeviceFlag() {
            return checkStatusVirtDeviceFlag;
        }

        /**
         * @param checkStatusVirtDeviceFlag the checkStatusVirtDeviceFlag to set
         */
        public void setCheckStatusVirtDeviceFlag(boolean checkStatusVirtDeviceFlag) {
            this.checkStatusVirtDeviceFlag = checkStatusVirtDeviceFlag;
        }

        /**
         * @return the checkStatusPropSpecFlag
         */
        public boolean isCheckStatusPropSpecFlag() {
            return checkStatusPropSpecFlag;
        }

        /**
         * @param checkStatusPropSpecFlag the checkStatusPropSpecFlag to set
         */
        public void setCheckStatusPropSpecFlag(boolean checkStatusPropSpecFlag) {
            this.checkStatusPropSpecFlag = checkStatusPropSpecFlag;
        }

        /**
         * @return the checkStatusRestartFlag
         */
        public boolean isCheckStatusRestartFlag() {
            return checkStatusRestartFlag;
        }

        /**
         * @param checkStatusRestartFlag the checkStatusRestartFlag to set
         */
        public void setCheckStatusRestartFlag(boolean checkStatusRestartFlag) {
            this.checkStatusRestartFlag = checkStatusRestartFlag;
        }

        /**
         * @return the sshConnectFlag
         */
        public boolean isSshConnectFlag() {
            return sshConnectFlag;
        }

        /**
         * @param sshConnectFlag the sshConnectFlag to set
         */
        public void setSshConnectFlag(boolean sshConnectFlag) {
            this.sshConnectFlag = sshConnectFlag;
        }

        /**
         * @return the sshConnectRegisterFlag
         */
        public boolean isSshConnectRegisterFlag() {
            return sshConnectRegisterFlag;
        }

        /**
         * @param sshConnectRegisterFlag the sshConnectRegisterFlag to set
         */
        public void setSshConnectRegisterFlag(boolean sshConnectRegisterFlag) {
            this.sshConnectRegisterFlag = sshConnectRegisterFlag;
        }

        /**
         * @return the sshConnectSvsFlag
         */
        public boolean isSshConnectSvsFlag() {
            return sshConnectSvsFlag;
        }

        /**
         * @param sshConnectSvsFlag the sshConnectSvsFlag to set
         */
        public void setSshConnectSvsFlag(boolean sshConnectSvsFlag) {
            this.sshConnectSvsFlag = sshConnectSvsFlag;
        }

        /**
         * @return the cleanupFlag
         */
        public boolean isCleanupFlag() {
            return cleanupFlag;
        }

        /**
         * @param cleanupFlag the cleanupFlag to set
         */
        public void setCleanupFlag(boolean cleanupFlag) {
            this.cleanupFlag = cleanupFlag;
        }

        /**
         * @return the cleanupRemoveFlag
         */
        public boolean isCleanupRemoveFlag() {
            return cleanupRemoveFlag;
        }

        /**
         * @param cleanupRemoveFlag the cleanupRemoveFlag to set
         */
        public void setCleanupRemoveFlag(boolean cleanupRemoveFlag) {
            this.cleanupRemoveFlag = cleanupRemoveFlag;
        }

        /**
         * @return the cleanupRestartFlag
         */
        public boolean isCleanupRestartFlag() {
            return cleanupRestartFlag;
        }

        /**
         * @param cleanupRestartFlag the cleanupRestartFlag to set
         */
        public void setCleanupRestartFlag(boolean cleanupRestartFlag) {
            this.cleanupRestartFlag = cleanupRestartFlag;
        }

        /**
         * @return the installFlag
         */
        public boolean isInstallFlag() {
            return installFlag;
        }

        /**
         * @param installFlag the installFlag to set
         */
        public void setInstallFlag(boolean installFlag) {
            this.installFlag = installFlag;
        }

        /**
         * @return the threadProgress
         */
        public ResultProgressHandle getThreadProgress() {
            return threadProgress;
        }

        /**
         * @param threadProgress the threadProgress to set
         */
        public void setThreadProgress(ResultProgressHandle threadProgress) {
            this.threadProgress = threadProgress;
        }
    }
    
    /**
     * Turns a VCHelper status into go or stop. 0 passes. Any other value logs, calls
     * progress.failed with the temp directory so the user can find the logs, and returns false. -1
     * additionally logs that HostMOR was null.
     */
    private boolean checkError(int status, ResultProgressHandle progress){
        if (status != 0) {
            N1KVLogger.severe("An error has occured. The VC may have been modified during processing.");
            if (status == -1){
                N1KVLogger.severe("HostMOR found as null.");
            }
            String tempDir = System.getProperty("java.io.tmpdir");
            progress.failed("An error has occured. Please try manually. See installer logs at "+tempDir,false);
            return false;
        }
        return true;
    }
    
    /**
     * Used by start to replace the summary with the checklist before any flag can be set.
     */
    private void renderProgress() {
        removeAll();
        initProgressComponents();
    }
    
    /**
     * A null icon, as left when the resources could not be read, gives a label with no image, so
     * the checklist still builds.
     */
    private JLabel getIconLabel(ImageIcon i) {
        JLabel t = new JLabel();
        t.setIcon(i);
        return t;
    }
    
    /**
     * Builds one row per checklist step. Each row is a horizontal box holding an optional indent
     * label, a hidden checkmark, a visible blank and the step text. Only the two icon labels are
     * kept in fields, because ProgressThread swaps their visibility; rows are added in the order
     * the steps run.
     */
    private void initProgressComponents() {
        
        removeAll();
        updateUI();
        
        initConstraints();

        // Need one big panel to put the other panels into --> the one being added to the page.
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());

        setLayout(new BorderLayout());

        /**
         * Add the any panels/components to the panel being added to the page.
         * Place them in the top so they don't take a huge amount of space.
         */
        add(form, BorderLayout.NORTH);

        // Progress update
        byte[] icon1 = null;
        byte[] icon2 = null;
        byte[] icon3 = null;
        ImageIcon icon = null;
        ImageIcon iconBlank = null;
        ImageIcon tabbed = null;
        // All three images are read before any ImageIcon is made. If any read fails, all three
        // icons stay null, and every label built from them is simply empty.
        try {
            icon1 = ApplicationHelper.readResource("/resources/checkmark-small.png");
            icon2 = ApplicationHelper.readResource("/resources/checkmark-blank.png");
            icon3 = ApplicationHelper.readResource("/resources/tab-blank.png");
            icon = new ImageIcon(icon1);
            iconBlank = new ImageIcon(icon2);
            tabbed = new ImageIcon(icon3);
        } catch (Exception e) {
            e.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(e));
        }
        
        JLabel introText = new JLabel("Installation Progress: ");
        introText.setFont(new Font(introText.getFont().getName(),Font.BOLD,introText.getFont().getSize()));
        // Container.add returns the component it was given, so introText itself goes into the form
        // and the temporary JPanel is discarded.
        this.addLastField(new JPanel().add(introText), form);
        
        // The tab-blank image indents sub-step rows under their parent step. Each row needs its
        // own label, because a Swing component can sit in only one container.
        JLabel tabConfigPgControl = getIconLabel(tabbed);
        JLabel tabConfigPgMgmt = getIconLabel(tabbed);
        JLabel tabConfigPgPacket = getIconLabel(tabbed);
        JLabel tabCheckStatusVirtDevice = getIconLabel(tabbed);
        JLabel tabCheckStatusPropSpec = getIconLabel(tabbed);
        JLabel tabCheckStatusRestart = getIconLabel(tabbed);
        JLabel tabSshConnectRegister = getIconLabel(tabbed);
        JLabel tabSshConnectSvs = getIconLabel(tabbed);
        JLabel tabCleanupRemove = getIconLabel(tabbed);
        JLabel tabCleanupRestart = getIconLabel(tabbed);
        
        // A blank label is created for every row, including the packet row that L3 mode does not
        // add.
        configPropBlankIcon = getIconLabel(iconBlank);
        configPgBlankIcon = getIconLabel(iconBlank);
        configPgControlBlankIcon = getIconLabel(iconBlank);
        configPgMgmtBlankIcon = getIconLabel(iconBlank);
        configPgPacketBlankIcon = getIconLabel(iconBlank);
        setPropBlankIcon = getIconLabel(iconBlank);
        checkStatusBlankIcon = getIconLabel(iconBlank);
        checkStatusVirtDeviceBlankIcon = getIconLabel(iconBlank);
        checkStatusPropSpecBlankIcon = getIconLabel(iconBlank);
        checkStatusRestartBlankIcon = getIconLabel(iconBlank);
        sshConnectBlankIcon = getIconLabel(iconBlank);
        sshConnectRegisterBlankIcon = getIconLabel(iconBlank);
        sshConnectSvsBlankIcon = getIconLabel(iconBlank);
        cleanupBlankIcon = getIconLabel(iconBlank);
        cleanupRemoveBlankIcon = getIconLabel(iconBlank);
        cleanupRestartBlankIcon = getIconLabel(iconBlank);
        validateBlankIcon = getIconLabel(iconBlank);
        installBlankIcon = getIconLabel(iconBlank);
        
        JPanel configProp = new JPanel();
        configProp.setLayout(new BoxLayout(configProp, BoxLayout.X_AXIS));
        configPropIcon = new JLabel();
        configPropIcon.setIcon(icon);
        configPropIcon.setVisible(false);
        JLabel configPropText = new JLabel("  Configuring Properties");
        configProp.add(configPropIcon);
        configProp.add(configPropBlankIcon);
        configProp.add(configPropText);
        this.addLastField(configProp,form);
        
        JPanel configPg = new JPanel();
        configPg.setLayout(new BoxLayout(configPg, BoxLayout.X_AXIS));
        configPgIcon = new JLabel();
        configPgIcon.setIcon(icon);
        configPgIcon.setVisible(false);
        JLabel configPgText = new JLabel("  Configuring Network");
        configPg.add(configPgIcon);
        configPg.add(configPgBlankIcon);
        configPg.add(configPgText);
        this.addLastField(configPg,form);
        
        JPanel configPgControl = new JPanel();
        configPgControl.setLayout(new BoxLayout(configPgControl, BoxLayout.X_AXIS));
        configPgControlIcon = new JLabel();
        configPgControlIcon.setIcon(icon);
        configPgControlIcon.setVisible(false);
        JLabel configPgControlText = new JLabel("  Control VLAN");
        configPgControl.add(tabConfigPgControl);
        configPgControl.add(configPgControlIcon);
        configPgControl.add(configPgControlBlankIcon);
        configPgControl.add(configPgControlText);
        this.addLastField(configPgControl,form);

        JPanel configPgMgmt = new JPanel();
        configPgMgmt.setLayout(new BoxLayout(configPgMgmt, BoxLayout.X_AXIS));
        configPgMgmtIcon = new JLabel();
        configPgMgmtIcon.setIcon(icon);
        configPgMgmtIcon.setVisible(false);
        JLabel configPgMgmtText = new JLabel("  Management VLAN");
        configPgMgmt.add(tabConfigPgMgmt);
        configPgMgmt.add(configPgMgmtIcon);
        configPgMgmt.add(configPgMgmtBlankIcon);
        configPgMgmt.add(configPgMgmtText);
        this.addLastField(configPgMgmt,form);
        
        // L3 mode has no packet port group, so its row is not added; ProgressThread checks
        // netConfL3 before touching these labels.
        if (!netConfL3) {
            JPanel configPgPacket = new JPanel();
            configPgPacket.setLayout(new BoxLayout(configPgPacket, BoxLayout.X_AXIS));
            configPgPacketIcon = new JLabel();
            configPgPacketIcon.setIcon(icon);
            configPgPacketIcon.setVisible(false);
            JLabel configPgPacketText = new JLabel("  Packet VLAN");
            configPgPacket.add(tabConfigPgPacket);
            configPgPacket.add(configPgPacketIcon);
            configPgPacket.add(configPgPacketBlankIcon);
            configPgPacket.add(configPgPacketText);
            this.addLastField(configPgPacket,form);
        }
        
        JPanel setProp = new JPanel();
        setProp.setLayout(new BoxLayout(setProp, BoxLayout.X_AXIS));
        setPropIcon = new JLabel();
        setPropIcon.setIcon(icon);
        setPropIcon.setSize(40,40);
        setPropIcon.setVisible(false);
        JLabel setPropText = new JLabel("  Setting Properties");
        setProp.add(setPropIcon);
        setProp.add(setPropBlankIcon);
        setProp.add(setPropText);
        this.addLastField(setProp,form);
        
        JPanel checkStatus = new JPanel();
        checkStatus.setLayout(new BoxLayout(checkStatus, BoxLayout.X_AXIS));
        checkStatusIcon = new JLabel();
        checkStatusIcon.setIcon(icon);
        checkStatusIcon.setSize(40,40);
        checkStatusIcon.setVisible(false);
        JLabel checkStatusText = new JLabel("  Checking VSM Status");
        checkStatus.add(checkStatusIcon);
        checkStatus.add(checkStatusBlankIcon);
        checkStatus.add(checkStatusText);
        this.addLastField(checkStatus,form);
        
        JPanel checkStatusVirtDevice = new JPanel();
        checkStatusVirtDevice.setLayout(new BoxLayout(checkStatusVirtDevice, BoxLayout.X_AXIS));
        checkStatusVirtDeviceIcon = new JLabel();
        checkStatusVirtDeviceIcon.setIcon(icon);
        checkStatusVirtDeviceIcon.setSize(40,40);
        checkStatusVirtDeviceIcon.setVisible(false);
        JLabel checkStatusVirtDeviceText = new JLabel("  Configuring Virtual Device Specification");
        checkStatusVirtDevice.add(tabCheckStatusVirtDevice);
        checkStatusVirtDevice.add(checkStatusVirtDeviceIcon);
        checkStatusVirtDevice.add(checkStatusVirtDeviceBlankIcon);
        checkStatusVirtDevice.add(checkStatusVirtDeviceText);
        this.addLastField(checkStatusVirtDevice,form);
        
        JPanel checkStatusPropSpec = new JPanel();
        checkStatusPropSpec.setLayout(new BoxLayout(checkStatusPropSpec, BoxLayout.X_AXIS));
        checkStatusPropSpecIcon = new JLabel();
        checkStatusPropSpecIcon.setIcon(icon);
        checkStatusPropSpecIcon.setSize(40,40);
        checkStatusPropSpecIcon.setVisible(false);
        JLabel checkStatusPropSpecText = new JLabel("  Configuring Property Specification");
        checkStatusPropSpec.add(tabCheckStatusPropSpec);
        checkStatusPropSpec.add(checkStatusPropSpecIcon);
        checkStatusPropSpec.add(checkStatusPropSpecBlankIcon);
        checkStatusPropSpec.add(checkStatusPropSpecText);
        this.addLastField(checkStatusPropSpec,form);
        
        JPanel checkStatusRestart = new JPanel();
        checkStatusRestart.setLayout(new BoxLayout(checkStatusRestart, BoxLayout.X_AXIS));
        checkStatusRestartIcon = new JLabel();
        checkStatusRestartIcon.setIcon(icon);
        checkStatusRestartIcon.setSize(40,40);
        checkStatusRestartIcon.setVisible(false);
        JLabel checkStatusRestartText = new JLabel("  Powering On VSM");
        checkStatusRestart.add(tabCheckStatusRestart);
        checkStatusRestart.add(checkStatusRestartIcon);
        checkStatusRestart.add(checkStatusRestartBlankIcon);
        checkStatusRestart.add(checkStatusRestartText);
        this.addLastField(checkStatusRestart,form);
        
        JPanel sshConnect = new JPanel();
        sshConnect.setLayout(new BoxLayout(sshConnect, BoxLayout.X_AXIS));
        sshConnectIcon = new JLabel();
        sshConnectIcon.setIcon(icon);
        sshConnectIcon.setSize(40,40);
        sshConnectIcon.setVisible(false);
        JLabel sshConnectText = new JLabel("  Establishing SSH Connection (this may take a few minutes)");
        sshConnect.add(sshConnectIcon);
        sshConnect.add(sshConnectBlankIcon);
        sshConnect.add(sshConnectText);
        this.addLastField(sshConnect,form);
        
        JPanel sshConnectRegister = new JPanel();
        sshConnectRegister.setLayout(new BoxLayout(sshConnectRegister, BoxLayout.X_AXIS));
        sshConnectRegisterIcon = new JLabel();
        sshConnectRegisterIcon.setIcon(icon);
        sshConnectRegisterIcon.setSize(40,40);
        sshConnectRegisterIcon.setVisible(false);
        JLabel sshConnectRegisterText = new JLabel("  Registering Extension with vCenter");
        sshConnectRegister.add(tabSshConnectRegister);
        sshConnectRegister.add(sshConnectRegisterIcon);
        sshConnectRegister.add(sshConnectRegisterBlankIcon);
        sshConnectRegister.add(sshConnectRegisterText);
        this.addLastField(sshConnectRegister,form);
        
        JPanel sshConnectSvs = new JPanel();
        sshConnectSvs.setLayout(new BoxLayout(sshConnectSvs, BoxLayout.X_AXIS));
        sshConnectSvsIcon = new JLabel();
        sshConnectSvsIcon.setIcon(icon);
        sshConnectSvsIcon.setSize(40,40);
        sshConnectSvsIcon.setVisible(false);
        JLabel sshConnectSvsText = new JLabel("  Creating SVS Connection");
        sshConnectSvs.add(tabSshConnectSvs);
        sshConnectSvs.add(sshConnectSvsIcon);
        sshConnectSvs.add(sshConnectSvsBlankIcon);
        sshConnectSvs.add(sshConnectSvsText);
        this.addLastField(sshConnectSvs,form);
        
        JPanel cleanup = new JPanel();
        cleanup.setLayout(new BoxLayout(cleanup, BoxLayout.X_AXIS));
        cleanupIcon = new JLabel();
        cleanupIcon.setIcon(icon);
        cleanupIcon.setSize(40,40);
        cleanupIcon.setVisible(false);
        JLabel cleanupText = new JLabel("  Cleaning Up the Installation");
        cleanup.add(cleanupIcon);
        cleanup.add(cleanupBlankIcon);
        cleanup.add(cleanupText);
        this.addLastField(cleanup,form);
        
        JPanel cleanupRemove = new JPanel();
        cleanupRemove.setLayout(new BoxLayout(cleanupRemove, BoxLayout.X_AXIS));
        cleanupRemoveIcon = new JLabel();
        cleanupRemoveIcon.setIcon(icon);
        cleanupRemoveIcon.setSize(40,40);
        cleanupRemoveIcon.setVisible(false);
        JLabel cleanupRemoveText = new JLabel("  Removing OVF Properties");
        cleanupRemove.add(tabCleanupRemove);
        cleanupRemove.add(cleanupRemoveIcon);
        cleanupRemove.add(cleanupRemoveBlankIcon);
        cleanupRemove.add(cleanupRemoveText);
        this.addLastField(cleanupRemove,form);
        
        JPanel cleanupRestart = new JPanel();
        cleanupRestart.setLayout(new BoxLayout(cleanupRestart, BoxLayout.X_AXIS));
        cleanupRestartIcon = new JLabel();
        cleanupRestartIcon.setIcon(icon);
        cleanupRestartIcon.setSize(40,40);
        cleanupRestartIcon.setVisible(false);
        JLabel cleanupRestartText = new JLabel("  Deleting Temporary Files");
        cleanupRestart.add(tabCleanupRestart);
        cleanupRestart.add(cleanupRestartIcon);
        cleanupRestart.add(cleanupRestartBlankIcon);
        cleanupRestart.add(cleanupRestartText);
        this.addLastField(cleanupRestart,form);
        
        JPanel validate = new JPanel();
        validate.setLayout(new BoxLayout(validate, BoxLayout.X_AXIS));
        validateIcon = new JLabel();
        validateIcon.setIcon(icon);
        validateIcon.setSize(40,40);
        validateIcon.setVisible(false);
        JLabel validateText = new JLabel("  Validating Install");
        validate.add(validateIcon);
        validate.add(validateBlankIcon);
        validate.add(validateText);
        this.addLastField(validate,form);
        
        JPanel install = new JPanel();
        install.setLayout(new BoxLayout(install, BoxLayout.X_AXIS));
        installIcon = new JLabel();
        installIcon.setIcon(icon);
        installIcon.setSize(40,40);
        installIcon.setVisible(false);
        JLabel installText = new JLabel("  Installation Completed");
        install.add(installIcon);
        install.add(installBlankIcon);
        install.add(installText);
        this.addLastField(install,form);
    }
    
    /* Layout helpers */
    
    GridBagConstraints lastConstraints = null;
    /**
     * These constraint objects are created by initConstraints and shared by every row.
     * GridBagLayout.setConstraints stores a copy, so one object can serve many components.
     */
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
    
    /**
     * lastConstraints ends a row and takes extra width, middleConstraints is the next-to-last
     * cell, and labelConstraints is a fixed-width first cell. The two derived objects are clones,
     * so they keep the horizontal fill, the northwest anchor and the one-pixel insets on every
     * side.
     */
    public void initConstraints() {
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1.0;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER; //end row
        lastConstraints.insets = new Insets(1,1,1,1);
        
        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE; //next-to-last
        
        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        // Zero weight keeps labels at their preferred width, so extra horizontal space goes to the
        // field beside them.
        labelConstraints.weightx = 0.0;
        labelConstraints.gridwidth = 1;
    }
    
    /**
     * parent must use GridBagLayout, as the cast requires. The component closes the current row,
     * so the next label starts a new one.
     */
    public void addLastField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }
    
    /**
     * Puts the component in a row's first cell with labelConstraints; like the other helpers it
     * needs a GridBagLayout parent.
     */
    public void addLabel(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }
    
    /**
     * Returns the created JLabel so that a caller could change its text later; the layout work
     * goes through the Component overload.
     */
    public JLabel addLabel(String s, Container parent) {
        final JLabel c = new JLabel(s);
        addLabel(c, parent);
        return c;
    }
    
    /**
     * Places c as the next-to-last cell of a row, between a label and a closing field added with
     * addLastField.
     */
    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c,middleConstraints);
        parent.add(c);
    }
}
