/*
 * Builds the last page of the VSM installer wizard. initComponents reads the shared wizard data
 * map into a read-only, two-column summary form. It also fills a Properties set that SaveListener
 * can write to a file through the JNLP FileSaveService. Next and Finish both return a LoadData
 * result. Its start method replaces the form with a checklist of steps and drives
 * VsmInstallationController through port groups, properties, power-on, SSH, the SVS connection,
 * cleanup and validation. A ProgressThread reads volatile step flags once a second and swaps blank
 * markers for checkmarks on the Swing event thread; the summary must be built first because it
 * sets the network-mode flags those later stages read.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.objects.Property;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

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
import java.io.IOException;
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

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
* Class ProgressSummaryPage creates an area to display the configuration the user has chosen. This page must check the 
* page view data and return the relevant information to the user in a logical order. This page creates a way to store the configuration 
* to a file on the user's machine using the JNLP FileSaveService. The page also starts the installation upon completion of the wizard.
*
*/
public class ProgressSummaryPage extends WizardPage {

    private static final long serialVersionUID = 1L;
    private static Logger N1KVLogger = Logger.getLogger(ProgressSummaryPage.class.getName());

    /**
     * Initializes the WizardPage with its name and description and adds the application's log file handler.
     */
    public ProgressSummaryPage() {
        // The first argument is the step id given to WizardPage. The description comes from the
        // static getDescription, so it is available before the instance exists and can be passed
        // to super.
        super("com.cisco.n1kv.installer.wizard.ProgressSummaryPage", getDescription());
        // The application's file handler is added to the shared static logger once, so summary
        // and progress lines reach the application log file.
        ApplicationHelper.addFileHandler(N1KVLogger);
        // Building the summary also sets the netConf flags, dns and storeProps. LoadData,
        // initProgressComponents and SaveListener all read these, so this build must happen before
        // allowNext or allowFinish can start an install.
        initComponents();
    }

    /**
     * Reinitializes the WizardPage's GUI components after refreshing.  
     */
    @Override
    protected void recycle() {
        super.recycle();
        // Rebuilding from the current wizard data makes the summary show values changed on earlier
        // pages. initComponents calls removeAll first, so rows from the previous build do not pile
        // up.
        initComponents();
    }

    /**
     * Returns the description string of the page.
     * @return A string that is the description of the page.
     */
    public static String getDescription() {
        return "Review Configuration";
    }

    /**
     * Allows forward navigation; the page has no inputs to validate.
     * @param component The current component that may be validated
     * @param event The current event signaling the validation
     * @return null, as there is never a validation problem
     */
    @Override
    protected String validateContents(Component component, Object event) {
        // The forward navigation mode is set again on every validation pass. Returning null
        // reports no problem text, so the wizard never blocks leaving this page on account of its
        // contents.
        setForwardNavigationMode(1);
        return null;
    }

    /**
     * Overrides the allowNext function of WizardPage, which allows the wizard to progress to next page.
     * @param stepName A string indicating the name of the wizard step where the allowNext is called
     * @param settings A Map containing the settings of the wizard
     * @param wizard The instance of the Wizard calling allowNext
     * @return A new instance of the LoadData class
     */
    @Override
    public WizardPanelNavResult allowNext(String stepName, Map settings,
            Wizard wizard) {
        // Next and Finish both return a fresh LoadData, so either button starts the same
        // installation. The LoadData constructor marks the page busy before the wizard calls its
        // start method.
        return new LoadData();
    }

    /**
     * Overrides the allowFinish function of WizardPage, which allows the wizard to finish installation.
     * @param stepName A string indicating the name of the wizard step where the allowFinish is called
     * @param settings A Map containing the settings of the wizard
     * @param wizard The instance of the Wizard calling allowFinish
     * @return A new instance of the LoadData class
     */
    @Override
    public WizardPanelNavResult allowFinish(String stepName, Map settings,
            Wizard wizard) {
        return new LoadData();
    }

    /**
     * Built by initComponents and read by SaveListener. Each rebuild replaces the whole object, so
     * a save writes the values the summary currently shows.
     */
    Properties storeProps = null;
    /**
     * Each summary field is replaced by a new instance on every initComponents run. The fields are
     * only written during that build and hold what the form shows.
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
    
    /**
     * L3-only summary fields. They are assigned only when portgroupConfig is L3; the three
     * control0 fields are assigned only when the L3 interface is control0.
     */
    JTextField l3InterfaceSummary = null;
    JTextField l3MgmtHostVlanSummary = null;
    JTextField l3ControlIpSummary = null;
    JTextField l3ControlSubnetSummary = null;
    JTextField l3ControlGatewaySummary = null;
    JTextField l3ControlVlanSummary = null;
    JTextField l3ControlHostVlanSummary = null;
    
    /**
     * Recreated on every build and wired to SaveListener with the save action command that the
     * listener checks for.
     */
    JButton saveButton = null;
    /**
     * True only when vcType is exactly hostname. It decides both whether a DNS row is shown and
     * whether DNSIp is written to storeProps.
     */
    private boolean dns;
    /**
     * Exactly one of the three netConf flags ends up true after initComponents, because the
     * portgroupConfig chain sets one in every branch. netConfL3 is later read by
     * initProgressComponents, LoadData.start and ProgressThread to leave out packet port group
     * work.
     */
    private boolean netConfBasic;
    private boolean netConfAdv;
    private boolean netConfL3;

    
    /**
     * Each progress row has a checkmark label, hidden at first, and a blank label shown in its
     * place. ProgressThread swaps their visibility when the row's flag is true. These labels are
     * created by initProgressComponents, so they stay null until LoadData.start renders the
     * progress view.
     */
    private JLabel configPropIcon, configPropBlankIcon;
    private JLabel configPgIcon, configPgBlankIcon;
    private JLabel configPgControlIcon, configPgControlBlankIcon;
    private JLabel configPgMgmtIcon, configPgMgmtBlankIcon;
    private JLabel configPgPacketIcon, configPgPacketBlankIcon;
    private JLabel setPropIcon, setPropBlankIcon;
    private JLabel checkStatusIcon, checkStatusBlankIcon;
    private JLabel checkStatusVirtDeviceIcon, checkStatusVirtDeviceBlankIcon;
    private JLabel checkStatusPropSpecIcon, checkStatusPropSpecBlankIcon;
    private JLabel checkStatusRestartIcon, checkStatusRestartBlankIcon;
    private JLabel sshConnectIcon, sshConnectBlankIcon;
    private JLabel sshConnectRegisterIcon, sshConnectRegisterBlankIcon;
    private JLabel sshConnectSvsIcon, sshConnectSvsBlankIcon;
    private JLabel cleanupIcon, cleanupBlankIcon;
    private JLabel cleanupRemoveIcon, cleanupRemoveBlankIcon;
    private JLabel cleanupRestartIcon, cleanupRestartBlankIcon;
    private JLabel validateIcon, validateBlankIcon;
    private JLabel installIcon, installBlankIcon;

    /**
     * Initializes all GUI components into the main panel.  Depending on the data in the wizard, this function will create
     * the appropriate options to the page.  Also manages the storing of properties for the configuration file.
     */
    private void initComponents() {
        // removeAll clears the previous build so recycle can call this repeatedly. initConstraints
        // must run before the first addLabel or addLastField, because those apply the constraint
        // objects it creates.
        removeAll();
        initConstraints();
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        setLayout(new BorderLayout());
        // The form sits in the NORTH slot of the BorderLayout, so rows keep their preferred height
        // instead of being stretched over the whole page.
        add(form, BorderLayout.NORTH);
        
        VirtualMachine vm1 = null;
        VirtualMachine vm2 = null;
        // vsmRedRole decides which VM keys are read. The value standalone reads standaloneVm; any
        // other value reads primaryVm and secondaryVm. The key must be present, since the value is
        // compared with equals right away.
        String ha = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
        N1KVLogger.info("VSM deployment: " + ha);
        
        if (ha.equals("standalone")) {
            vm1 = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("standaloneVm");
        } else {
            vm1 = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("primaryVm");
            vm2 = (VirtualMachine) ApplicationHelper.wizData.getDataMap().get("secondaryVm");
        }
        
        if (vm1 == null) {
            N1KVLogger.info("VM info is null. Error.");
        } else {
            N1KVLogger.info("Chosen VM1 Info: " + vm1.getName());
        }
        // The second VM is checked and logged only for the exact value HA. Other values that are
        // not standalone read both VM keys above but skip the secondary host and VM rows below.
        if(ha.equals("HA") && vm2 == null) {
            N1KVLogger.info("VM info is null. Error.");
        } else if (ha.equals("HA")) {
            N1KVLogger.info("Chosen VM2 Info: " + vm2.getName());
        }
        
        // vm1 and its host are read here without a check, so the earlier pages must have stored
        // the chosen VM under the key picked above.
        String selectedHost = vm1.getHost().getIp();
        N1KVLogger.info("VSM1 Host: " + selectedHost);

        // Only the label text depends on the role. The same hostSummary field follows in both
        // cases.
        if (ha.equals("standalone")) {
            addLabel("Standalone Host IP Address", form);
        } else {
            addLabel("Primary Host IP Address", form);
        }

        // Each row is a label in the first cell followed by a read-only 15-column field.
        // addLastField ends the row with that field, and the same value is logged as a Summary
        // line.
        hostSummary = new JTextField(15);
        hostSummary.setEditable(false);
        hostSummary.setText(selectedHost);
        N1KVLogger.info("Summary: Host1 IP Address, " + selectedHost);
        addLastField(hostSummary, form);

        // HA adds a second host row. vm2 must then be present, because its host IP is read without
        // a check.
        if (ha.equals("HA")) {
            addLabel("Secondary Host IP Address", form);
            JTextField host2Summary = new JTextField(15);
            host2Summary.setEditable(false);
            host2Summary.setText(vm2.getHost().getIp());
            N1KVLogger.info("Summary: Host2 IP Address, " + vm2.getHost().getIp());
            addLastField(host2Summary, form);
        }

        if (ha.equals("standalone")) {
            addLabel("Standalone VSM Virtual Machine", form);
        } else {
            addLabel("Primary VSM VM Name", form);
        }

        vmNameSummary = new JTextField(15);
        vmNameSummary.setEditable(false);
        vmNameSummary.setText(vm1.getName());
        N1KVLogger.info("Summary: VSM1 VSM VM Name, " + vm1.getName());
        addLastField(vmNameSummary, form);

        // The secondary VM name row is added on the same HA condition as the secondary host row,
        // so the two always appear together.
        if (ha.equals("HA")) {
            addLabel("Secondary VSM VM Name", form);
            JTextField vmName2Summary = new JTextField(15);
            vmName2Summary.setEditable(false);
            vmName2Summary.setText(vm2.getName());
            N1KVLogger.info("Summary: VSM2 VSM VM Name, " + vm2.getName());
            addLastField(vmName2Summary, form);
        }

        addLabel("Datastore", form);

        datastoreSummary = new JTextField(15);
        datastoreSummary.setEditable(false);
        // selectedDatastore must hold a Datastore. Only its name is shown and logged.
        datastoreSummary.setText(((Datastore) ApplicationHelper.wizData.getDataMap().get("selectedDatastore")).getName());
        N1KVLogger.info("Summary: Datstore, " + ((Datastore) ApplicationHelper.wizData.getDataMap().get("selectedDatastore")).getName());
        addLastField(datastoreSummary, form);

        String netConfStoreVal = null;
            
        // All three flags are reset before the chain below, so a rebuild after the user changes
        // the mode never leaves two flags true.
        netConfBasic = false;
        netConfAdv = false;
        netConfL3 = false;
        
        // No basic/advanced/L3 choice recorded; fall back to basic.
        if (ApplicationHelper.wizData.getDataMap().get("portgroupConfig") == null) {
            N1KVLogger.info("Default/Advanced config not detected. Reverting to default...");
            netConfBasic = true;
        } else if (((String) ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("basic")) {
            netConfBasic = true;
            netConfStoreVal = "Basic";
        } else if (((String) ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("advanced")) {
            netConfAdv = true;
            netConfStoreVal = "Advanced";
        } else if (((String) ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("L3")) {
            netConfL3 = true;
            netConfStoreVal = "L3";
        } else {
            N1KVLogger.info("Portgroup config type not found. Reverting to Basic.");
            netConfBasic = true;
            netConfStoreVal = "Basic";
        }
        
        // Port group names for the configuration file
        String controlStoreVal = null;
        // These names are written to storeProps only for Advanced (control, management and packet)
        // and for L3 (control and management). Basic keeps them out of the file.
        String mgmtStoreVal = null;
        String packetStoreVal = null;
        
        // Basic and advanced show the same three port group rows. L3, in the next branch, shows
        // control and management plus interface rows, and no packet row.
        if ( (netConfBasic == true) || (netConfAdv == true) ) {
            addLabel("Control Port Group", form);
            controlVlanSummary = new JTextField(15);
            // chooseControlNew is unboxed, so the key must hold a Boolean. A new port group is
            // shown as name, VLAN and vswitch: name ctrl, VLAN 260 and vswitch vs1 give "ctrl,
            // VLAN: 260 on vs1". An existing one shows the toString of controlVLAN, which here
            // must be a Vlan so that getName can supply the stored name.
            if ((Boolean) ApplicationHelper.wizData.getDataMap().get("chooseControlNew") == true) {
                String name = (String) ApplicationHelper.wizData.getDataMap().get("controlName");
                String vlan = ApplicationHelper.wizData.getDataMap().get("controlVLAN").toString();
                String vswitch = ApplicationHelper.wizData.getDataMap().get("controlVswitch").toString();
                String controlSummary = name + ", VLAN: " + vlan + " on " + vswitch;
                controlStoreVal = name;
                controlVlanSummary.setText(controlSummary);
            } else {
                controlVlanSummary.setText(ApplicationHelper.wizData.getDataMap().get("controlVLAN").toString());
                controlStoreVal = ((Vlan) ApplicationHelper.wizData.getDataMap().get("controlVLAN")).getName();
            }
            controlVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Control Port Group, " + controlVlanSummary.getText());
            addLastField(controlVlanSummary, form);

            addLabel("Management Port Group", form);

            mgmtVlanSummary = new JTextField(15);
            // Same pattern as the control row, using chooseManagementNew and the management keys.
            // The stored name is either the new name or the existing Vlan's getName.
            if ((Boolean) ApplicationHelper.wizData.getDataMap().get("chooseManagementNew") == true) {
                String name = (String) ApplicationHelper.wizData.getDataMap().get("managementName");
                String vlan = ApplicationHelper.wizData.getDataMap().get("managementVLAN").toString();
                String vswitch = ApplicationHelper.wizData.getDataMap().get("managementVswitch").toString();
                String managementSummary = name + ", VLAN: " + vlan + " on " + vswitch;
                mgmtStoreVal = name;
                mgmtVlanSummary.setText(managementSummary);
            } else {
                mgmtVlanSummary.setText(ApplicationHelper.wizData.getDataMap().get("managementVLAN").toString());
                mgmtStoreVal = ((Vlan) ApplicationHelper.wizData.getDataMap().get("managementVLAN")).getName();
            }
            mgmtVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Management Port Group, " + mgmtVlanSummary.getText());
            addLastField(mgmtVlanSummary, form);
            
            addLabel("Packet Port Group", form);

            packetVlanSummary = new JTextField(15);
            // Same pattern again for the packet keys. packetStoreVal is only written to the file
            // in Advanced mode.
            if ((Boolean) ApplicationHelper.wizData.getDataMap().get("choosePacketNew") == true) {
                String name = (String) ApplicationHelper.wizData.getDataMap().get("packetName");
                String vlan = ApplicationHelper.wizData.getDataMap().get("packetVLAN").toString();
                String vswitch = ApplicationHelper.wizData.getDataMap().get("packetVswitch").toString();
                String packetSummary = name + ", VLAN: " + vlan + " on " + vswitch;
                packetStoreVal = name;
                packetVlanSummary.setText(packetSummary);

            } else {
                packetVlanSummary.setText(ApplicationHelper.wizData.getDataMap().get("packetVLAN").toString());
                packetStoreVal = ((Vlan) ApplicationHelper.wizData.getDataMap().get("packetVLAN")).getName();
            }
            packetVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Packet Port Group, " + packetVlanSummary.getText());
            addLastField(packetVlanSummary, form);
        } else if (netConfL3 == true) {
            // track created Control/Mgmt port groups
            addLabel("Control Port Group", form);
            // The L3 branch repeats the control and management rows and then adds L3 interface
            // rows. The L3 keys are read as Strings.
            controlVlanSummary = new JTextField(15);
            if ((Boolean) ApplicationHelper.wizData.getDataMap().get("chooseControlNew") == true) {
                String name = (String) ApplicationHelper.wizData.getDataMap().get("controlName");
                String vlan = ApplicationHelper.wizData.getDataMap().get("controlVLAN").toString();
                String vswitch = ApplicationHelper.wizData.getDataMap().get("controlVswitch").toString();
                String controlSummary = name + ", VLAN: " + vlan + " on " + vswitch;
                controlStoreVal = name;
                controlVlanSummary.setText(controlSummary);
            } else {
                controlVlanSummary.setText(ApplicationHelper.wizData.getDataMap().get("controlVLAN").toString());
                controlStoreVal = ((Vlan) ApplicationHelper.wizData.getDataMap().get("controlVLAN")).getName();
            }
            controlVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Control Port Group, " + controlVlanSummary.getText());
            addLastField(controlVlanSummary, form);

            addLabel("Management Port Group", form);

            mgmtVlanSummary = new JTextField(15);
            if ((Boolean) ApplicationHelper.wizData.getDataMap().get("chooseManagementNew") == true) {
                String name = (String) ApplicationHelper.wizData.getDataMap().get("managementName");
                String vlan = ApplicationHelper.wizData.getDataMap().get("managementVLAN").toString();
                String vswitch = ApplicationHelper.wizData.getDataMap().get("managementVswitch").toString();
                String managementSummary = name + ", VLAN: " + vlan + " on " + vswitch;
                mgmtStoreVal = name;
                mgmtVlanSummary.setText(managementSummary);
            } else {
                mgmtVlanSummary.setText(ApplicationHelper.wizData.getDataMap().get("managementVLAN").toString());
                mgmtStoreVal = ((Vlan) ApplicationHelper.wizData.getDataMap().get("managementVLAN")).getName();
            }
            mgmtVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Management Port Group, " + mgmtVlanSummary.getText());
            addLastField(mgmtVlanSummary, form);
            
            addLabel("L3 Interface", form);

            l3InterfaceSummary = new JTextField(15);
            
            // l3Interface must be non-null in L3 mode, because it is compared with equals below
            // and again when storeProps is filled.
            String intfL3 = (String) ApplicationHelper.wizData.getDataMap().get("l3Interface");
            
            l3InterfaceSummary.setText(intfL3);
            l3InterfaceSummary.setEditable(false);
            N1KVLogger.info("Summary: L3 Interface, " + l3InterfaceSummary.getText());
            addLastField(l3InterfaceSummary, form);
            
            // mgmt0 needs only the host VLAN row. control0 adds its IP, subnet and gateway rows,
            // and also the host VLAN, which is read from the same l3HostVlanValue key.
            if( intfL3.equals("mgmt0") ) {
                addLabel("L3 Mgmt0 Host VLAN", form);
                l3MgmtHostVlanSummary = new JTextField(15);
                l3MgmtHostVlanSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue"));
                l3MgmtHostVlanSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Mgmt0 Host Vlan, " + l3MgmtHostVlanSummary.getText());
                addLastField(l3MgmtHostVlanSummary, form);
            } else if( intfL3.equals("control0") ) {
                addLabel("L3 Control0 IP Address", form);
                l3ControlIpSummary = new JTextField(15);
                l3ControlIpSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("l3ControlIp"));
                l3ControlIpSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 IP Address, " + l3ControlIpSummary.getText());
                addLastField(l3ControlIpSummary, form);
                
                addLabel("L3 Control0 Subnet Mask", form);
                l3ControlSubnetSummary = new JTextField(15);
                l3ControlSubnetSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("l3ControlSubnetValue"));
                l3ControlSubnetSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 Subnet, " + l3ControlSubnetSummary.getText());
                addLastField(l3ControlSubnetSummary, form);

                addLabel("L3 Control0 Gateway", form);
                l3ControlGatewaySummary = new JTextField(15);
                l3ControlGatewaySummary.setText((String) ApplicationHelper.wizData.getDataMap().get("l3ControlGatewayValue"));
                l3ControlGatewaySummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 Gateway, " + l3ControlGatewaySummary.getText());
                addLastField(l3ControlGatewaySummary, form);
                
                addLabel("L3 Control0 Host Vlan", form);
                l3ControlHostVlanSummary = new JTextField(15);
                l3ControlHostVlanSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue"));
                l3ControlHostVlanSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 Host Vlan, " + l3ControlHostVlanSummary.getText());
                addLastField(l3ControlHostVlanSummary, form);
                
            } else {
                // Any other interface name adds no L3-specific rows; only this line is logged.
                N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
            }
        }

        // The rows from here on are shown in every network mode.
        addLabel("VSM Switch Name", form);

        vsmSwitchSummary = new JTextField(15);
        vsmSwitchSummary.setEditable(false);
        vsmSwitchSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("switchName"));
        N1KVLogger.info("Summary: VSM Switch Name, " + (String) ApplicationHelper.wizData.getDataMap().get("switchName"));
        addLastField(vsmSwitchSummary, form);

        addLabel("Management IP Address", form);

        mgmtIpSummary = new JTextField(15);
        mgmtIpSummary.setEditable(false);
        mgmtIpSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmtIp"));
        N1KVLogger.info("Summary: Management IP Address, " + (String) ApplicationHelper.wizData.getDataMap().get("mgmtIp"));
        addLastField(mgmtIpSummary, form);

        addLabel("Subnet Mask IP Address", form);

        subnetSummary = new JTextField(15);
        subnetSummary.setEditable(false);
        subnetSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("subnetMask"));
        N1KVLogger.info("Summary: Subnet Mask IP Address, " + (String) ApplicationHelper.wizData.getDataMap().get("subnetMask"));
        addLastField(subnetSummary, form);

        addLabel("Gateway IP Address", form);

        gatewayIpSummary = new JTextField(15);
        gatewayIpSummary.setEditable(false);
        gatewayIpSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("gatewayIp"));
        N1KVLogger.info("Summary: Gateway IP Address, " + (String) ApplicationHelper.wizData.getDataMap().get("gatewayIp"));
        addLastField(gatewayIpSummary, form);
        
        // Check to see if DNS is being used. Null means FQDN wasn't chosen.
        String vcType = (String) ApplicationHelper.wizData.getDataMap().get("vcType");
        // dns is reset on each build, so switching away from hostname on an earlier page removes
        // both the DNS row and the DNSIp property.
        dns = false;
        if ( vcType != null && vcType.equals("hostname") ) {
            dns = true;
            addLabel("DNS IP Address", form);

            dnsIpSummary = new JTextField(15);
            dnsIpSummary.setEditable(false);
            dnsIpSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("dnsIp"));
            N1KVLogger.info("Summary: DNS IP Address, " + (String) ApplicationHelper.wizData.getDataMap().get("dnsIp"));
            addLastField(dnsIpSummary, form);
        }
        
        addLabel("System Redundancy Role", form);
        redRoleSummary = new JTextField(15);
        redRoleSummary.setEditable(false);
        // The raw vsmRedRole value is shown as it is, for example standalone or HA.
        redRoleSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole"));
        N1KVLogger.info("Summary: System Redundancy Role, " + (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole"));
        addLastField(redRoleSummary, form);
        
        addLabel("Domain ID", form);
        domainId = new JTextField(15);
        domainId.setEditable(false);
        domainId.setText((String) ApplicationHelper.wizData.getDataMap().get("domainId"));
        N1KVLogger.info("Summary: Domain ID, " + (String) ApplicationHelper.wizData.getDataMap().get("domainId"));
        addLastField(domainId, form);
        

        addLabel("Datacenter (SVS)", form);
        svsDcSummary = new JTextField(15);
        // dcSvs is shown through toString but stored below through getName, so the summary text
        // and the file value come from different methods of the same Datacenter.
        svsDcSummary.setText( ((Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs")).toString() );
        svsDcSummary.setEditable(false);
        N1KVLogger.info("Summary: Datacenter (SVS), " + ((Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs")).toString());
        addLastField(svsDcSummary, form);
        
        // SSH is always shown as Yes; no wizard key is read for it, and it is not written to
        // storeProps.
        addLabel("Enable SSH", form);
        sshSummary = new JTextField(15);
        sshSummary.setText("Yes");
        sshSummary.setEditable(false);
        N1KVLogger.info("Summary: Enable SSH, Yes");
        addLastField(sshSummary, form);
        
        addLabel("Enable Telnet", form);
        telnetSummary = new JTextField(15);

        // telnet is kept as a String. Only the exact value 0 shows No; any other value shows Yes.
        // The key must be present for equals to be called.
        String telnet = (String) ApplicationHelper.wizData.getDataMap().get("telnet");
        if( telnet.equals("0") ) {
            telnetSummary.setText("No");
        } else {
            telnetSummary.setText("Yes");
        }
        telnetSummary.setEditable(false);
        N1KVLogger.info("Summary: Enable Telnet, " + telnetSummary.getText());
        addLastField(telnetSummary, form);
        
        // The three native VLAN flags are unboxed, so each key must hold a Boolean. Each true flag
        // adds one row naming its vswitch.
        boolean controlFlag = (Boolean) ApplicationHelper.wizData.getDataMap().get("controlNativeVlanFlag");
        boolean managementFlag =(Boolean) ApplicationHelper.wizData.getDataMap().get("managementNativeVlanFlag");
        boolean packetFlag = (Boolean) ApplicationHelper.wizData.getDataMap().get("packetNativeVlanFlag");
        
        // Native VLAN precedence, traced through the blocks below. The config file value is taken
        // first; control overwrites it; management overwrites that; packet is used only if nothing
        // has been set yet. Example: configFile true giving 10, control flag with 20 and packet
        // flag with 40 store 20. No flags and no config file store the default 1.
        String nativeVlanStoreVal = null;
        Boolean configFile = (Boolean) ApplicationHelper.wizData.getDataMap().get("configFile");
        if (configFile == true) {
            nativeVlanStoreVal = (String) ApplicationHelper.wizData.getDataMap().get("ConfigNativeVlan");
        }

        // The vswitch is taken from controlVswitch only when the port group is new and
        // createControlVLAN is true. Otherwise controlVLAN is read as a Vlan and its vswitch name
        // is used.
        if (controlFlag == true) {
            String vswitch = null;
            String vlan = null;
            boolean createControl = false;
            if ((Boolean) ApplicationHelper.wizData.getDataMap().get("chooseControlNew") == true) {
                createControl = (Boolean) ApplicationHelper.wizData.getDataMap().get("createControlVLAN");
            }

            if (createControl == true) {
                 Vswitch v = (Vswitch) ApplicationHelper.wizData.getDataMap().get("controlVswitch");
                 vswitch = v.getName();
                 // The native VLAN key is the vswitch name with NativeVlan appended. For example,
                 // vswitch vs1 reads vs1NativeVlan.
                 vlan = (String) ApplicationHelper.wizData.getDataMap().get(v.getName() + "NativeVlan");
            } else {
                 Vlan v = (Vlan) ApplicationHelper.wizData.getDataMap().get("controlVLAN");
                 vswitch = v.getVswitch();
                 vlan = (String) ApplicationHelper.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
            }
            
            // The label is built from the vswitch name, for example "vs1 Native VLAN ID". Two port
            // groups on one vswitch therefore give two rows with the same label and value.
            String nativeVlanLabel = vswitch + " Native VLAN ID";
            addLabel(nativeVlanLabel, form);
            controlVswitchSummary = new JTextField(15);
            controlVswitchSummary.setText(vlan);
            controlVswitchSummary.setEditable(false);
            N1KVLogger.info("Summary: " + vswitch + " Native VLAN ID: " + vlan);
            nativeVlanStoreVal = vlan;
            addLastField(controlVswitchSummary, form);
        }
        
        // Management follows the control pattern with the management keys. Its value overwrites
        // any control or config-file native VLAN chosen above.
        if (managementFlag == true) {
            String vswitch = null;
            String vlan = null;
            boolean createManagement = false;
            if ((Boolean) ApplicationHelper.wizData.getDataMap().get("chooseManagementNew") == true) {
                createManagement = (Boolean) ApplicationHelper.wizData.getDataMap().get("createManagementVLAN");
            }

            if (createManagement == true) {
                 Vswitch v = (Vswitch) ApplicationHelper.wizData.getDataMap().get("managementVswitch");
                 vswitch = v.getName();
                 vlan = (String) ApplicationHelper.wizData.getDataMap().get(v.getName() + "NativeVlan");
            } else {
                 Vlan v = (Vlan) ApplicationHelper.wizData.getDataMap().get("managementVLAN");
                 vswitch = v.getVswitch();
                 vlan = (String) ApplicationHelper.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
            }
            String nativeVlanLabel = vswitch + " Native VLAN ID";
            addLabel(nativeVlanLabel, form);
            managementVswitchSummary = new JTextField(15);
            managementVswitchSummary.setText(vlan);
            managementVswitchSummary.setEditable(false);
            N1KVLogger.info("Summary: " + vswitch + " Native VLAN ID: " + vlan);
            nativeVlanStoreVal = vlan;
            addLastField(managementVswitchSummary, form);
        }
        
        // Packet follows the same pattern with the packet keys. Unlike control and management, it
        // does not overwrite a value that is already set.
        if (packetFlag == true) {
            String vswitch = null;
            String vlan = null;
            boolean createPacket = false;
            if ((Boolean) ApplicationHelper.wizData.getDataMap().get("choosePacketNew") == true) {
                createPacket = (Boolean) ApplicationHelper.wizData.getDataMap().get("createPacketVLAN");
            }

            if (createPacket == true) {
                 Vswitch v = (Vswitch) ApplicationHelper.wizData.getDataMap().get("packetVswitch");
                 vswitch = v.getName();
                 vlan = (String) ApplicationHelper.wizData.getDataMap().get(v.getName() + "NativeVlan");
            } else {
                 Vlan v = (Vlan) ApplicationHelper.wizData.getDataMap().get("packetVLAN");
                 vswitch = v.getVswitch();
                 vlan = (String) ApplicationHelper.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
            }
            String nativeVlanLabel = vswitch + " Native VLAN ID";
            addLabel(nativeVlanLabel, form);
            packetVswitchSummary = new JTextField(15);
            packetVswitchSummary.setText(vlan);
            packetVswitchSummary.setEditable(false);
            N1KVLogger.info("Summary: " + vswitch + " Native VLAN ID: " + vlan);
            if (nativeVlanStoreVal == null) {
                nativeVlanStoreVal = vlan;
            }
            addLastField(packetVswitchSummary, form);
        }

        // Add all relevant information to the storeProps file.  If we support L3, then the L3 ip, vlan, etc. need to be stored.
        storeProps = new Properties();
        // selectedDatacenter is a different key from dcSvs, which is stored below as
        // SvsDatacenter.
        storeProps.setProperty("Datacenter", ((Datacenter) ApplicationHelper.wizData.getDataMap().get("selectedDatacenter")).getName());
        if (netConfStoreVal != null) {
             storeProps.setProperty("NetConf", netConfStoreVal);
        } else {
             storeProps.setProperty("NetConf", "Basic");
        }
        // Putting the constant first in equals keeps a null netConfStoreVal from throwing.
        // Properties rejects null values, so in these branches the chosen port group names must be
        // set.
        if( "Advanced".equals(netConfStoreVal) ) {
            storeProps.setProperty("Control", controlStoreVal);
            storeProps.setProperty("Management", mgmtStoreVal);
            storeProps.setProperty("Packet", packetStoreVal);
        } else if( "L3".equals(netConfStoreVal) ) {
            storeProps.setProperty("Control", controlStoreVal);
            storeProps.setProperty("Management", mgmtStoreVal);
            // L3Interface and L3Vlan are written for every L3 setup. The control0 IP, subnet and
            // gateway are added only when the interface is control0, which matches the rows shown
            // in the summary.
            storeProps.setProperty("L3Interface", (String) ApplicationHelper.wizData.getDataMap().get("l3Interface"));
            storeProps.setProperty("L3Vlan", (String) ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue"));
                    
            if( ((String) ApplicationHelper.wizData.getDataMap().get("l3Interface")).equals("control0") ) {
                storeProps.setProperty("ControlIpV4", (String) ApplicationHelper.wizData.getDataMap().get("l3ControlIp"));
                storeProps.setProperty("ControlIpV4Subnet", (String) ApplicationHelper.wizData.getDataMap().get("l3ControlSubnetValue"));
                storeProps.setProperty("ControlIpV4Gateway", (String) ApplicationHelper.wizData.getDataMap().get("l3ControlGatewayValue"));
            }
        }
        // The keys from here on are written in every mode. Because Properties rejects null values,
        // switchName, mgmtIp, subnetMask, gatewayIp, domainId and vsmRedRole must all be set by
        // the earlier pages.
        storeProps.setProperty("HostName", (String) ApplicationHelper.wizData.getDataMap().get("switchName"));
        storeProps.setProperty("ManagementIpV4", (String) ApplicationHelper.wizData.getDataMap().get("mgmtIp"));
        storeProps.setProperty("ManagementIpV4Subnet", (String) ApplicationHelper.wizData.getDataMap().get("subnetMask"));
        storeProps.setProperty("GatewayIpV4", (String) ApplicationHelper.wizData.getDataMap().get("gatewayIp"));
        if (dns == true) {
            storeProps.setProperty("DNSIp", (String) ApplicationHelper.wizData.getDataMap().get("dnsIp"));
        }
        storeProps.setProperty("DomainId", (String) ApplicationHelper.wizData.getDataMap().get("domainId"));
        storeProps.setProperty("SvsDatacenter", ((Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs")).getName());
        storeProps.setProperty("HARole", (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole"));
        
        // EnableTelnet mirrors the summary row: 0 gives False, and any other value gives True.
        String telnetStoreVal = (String) ApplicationHelper.wizData.getDataMap().get("telnet");
        if ( telnetStoreVal.equals("0") ) {
            storeProps.setProperty("EnableTelnet", "False");
        } else {
            storeProps.setProperty("EnableTelnet", "True");
        }
        
        // A null value here means no native VLAN source applied, so 1 is written as the default.
        if (nativeVlanStoreVal == null) {
            storeProps.setProperty("NativeVlan", "1");
        } else {
            storeProps.setProperty("NativeVlan", nativeVlanStoreVal);
        }
        
        // The save button sits right-aligned in its own FlowLayout panel, which is added as one
        // full-width row.
        JPanel saveButtonPanel = new JPanel();
        saveButtonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        saveButton = new JButton("Save Configuration to File");
        saveButton.addActionListener(new SaveListener());
        saveButton.setActionCommand("save");
        saveButtonPanel.add(saveButton);
        // GridBagLayout skips components that are not visible, so the hidden panel takes no space
        // in the form.
        saveButtonPanel.setVisible(false);
        addLastField(saveButtonPanel, form);

    }
    
    /**
     * Writes storeProps to a file that the user picks. The properties are serialized into memory
     * first, because saveFileDialog takes the file content as an InputStream.
     */
    class SaveListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Only the save command set on saveButton triggers the write; any other command does
            // nothing.
            if (e.getActionCommand().equals("save")) {  
                FileSaveService fss = null;
                FileContents fileContents = null;

                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                try {
                    // store writes a comment header and a timestamp line before the key=value
                    // pairs. An IOException is only logged, and the dialog still opens with
                    // whatever was written to the buffer.
                    storeProps.store(baos, "Nexus 1000V Installation Config");
                } catch (IOException e1) {
                    N1KVLogger.info(ApplicationHelper.stack2string(e1));
                }
                // store(OutputStream) escapes every character outside printable ASCII, so the
                // buffer is plain ASCII and survives the conversion through the default charset in
                // toString and getBytes.
                ByteArrayInputStream is = 
                    new ByteArrayInputStream(baos.toString().getBytes());

                // When there is no FileSaveService, the exception is swallowed and fss stays null.
                // That case then reaches the same log line as a canceled dialog.
                try { 
                    fss = (FileSaveService)ServiceManager.lookup(
                    "javax.jnlp.FileSaveService" ); 
                } catch (UnavailableServiceException exc) { 
                }
                
                // saveFileDialog is given no path hint and no extension filter and suggests
                // installer.conf as the file name. It returns null when the user cancels.
                if (fss != null) { 
                    try { 
                        // Ask the user to choose the file to create
                        fileContents = fss.saveFileDialog(null, null,
                        is, "installer.conf"); 
                    } catch (Exception exc) {
                        N1KVLogger.severe("Save command failed: " + ApplicationHelper.stack2string(exc));
                    }
                }
                // A null fileContents covers a canceled dialog, a missing service and a dialog
                // that threw. getName can throw IOException, which is only logged.
                if (fileContents != null) {
                    try {
                        N1KVLogger.info("Saved file: " + fileContents.getName());
                    } catch (IOException exc) {
                        N1KVLogger.severe("Problem saving file: " + ApplicationHelper.stack2string(exc));
                    }
                } else {
                    N1KVLogger.info("User canceled save request.");
                }
            }    
        }
    }

    /**
     * Each call makes a new label because a Swing component can have only one parent, so every row
     * needs its own instance. A null icon gives a label with no image.
     */
    private JLabel getIconLabel(ImageIcon icon){
        JLabel label = new JLabel();
        label.setIcon(icon);
        return label;
    }

    /**
     * Reads a class-path resource completely and closes its stream.
     */

    /**
     * Creates all GUI components that manage the display of the installation process with icons.   
     */
    private void initProgressComponents() {
        // Replaces the summary form with the progress checklist. initConstraints runs again so the
        // new form is laid out with fresh constraint objects.
        removeAll();
        updateUI();
        initConstraints();
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);
        
        ImageIcon icon = null;
        ImageIcon iconBlank = null;
        ImageIcon tabbed = null;
        
        // All three images are read before any ImageIcon is built. If any read throws, all three
        // icons stay null, and the rows show their text without checkmark, blank or indent images.
        try {
            byte[] icon1 = ApplicationHelper.readResource("/resources/checkmark-small.png");
            byte[] icon2 = ApplicationHelper.readResource("/resources/checkmark-blank.png");
            byte[] icon3 = ApplicationHelper.readResource("/resources/tab-blank.png");

            icon = new ImageIcon(icon1);
            iconBlank = new ImageIcon(icon2);
            tabbed = new ImageIcon(icon3);
        } catch (Exception e) {
            e.printStackTrace();
            N1KVLogger.severe(ApplicationHelper.stack2string(e));
        }
        
        JLabel introText = new JLabel("Installation Progress: ");
        introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont().getSize()));
        // Container.add returns the component it was given, so this call adds introText itself to
        // the form as a full-width row. The new JPanel only serves as the object the call is made
        // on.
        addLastField(new JPanel().add(introText), form);
        
        // Set space for properly indented icons
        JLabel tabConfigPgControl = getIconLabel(tabbed);
        // The tab-blank labels go first in the sub-step rows and indent them under their parent
        // step; top-level rows have no such label.
        JLabel tabConfigPgMgmt = getIconLabel(tabbed);
        JLabel tabConfigPgPacket = getIconLabel(tabbed);
        
        JLabel tabCheckStatusVirtDevice = getIconLabel(tabbed);
        JLabel tabCheckStatusPropSpec = getIconLabel(tabbed);
        JLabel tabCheckStatusRestart = getIconLabel(tabbed);
        
        JLabel tabSshConnectRegister = getIconLabel(tabbed);
        JLabel tabSshConnectSvs = getIconLabel(tabbed);
        
        JLabel tabCleanupRemove = getIconLabel(tabbed);
        JLabel tabCleanupRestart = getIconLabel(tabbed);
        
        // Set the empty images
        configPropBlankIcon = getIconLabel(iconBlank);
        // Blank labels are visible from the start. ProgressThread hides each one when the matching
        // flag turns true, and shows the checkmark in the same update.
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
        
        // Each row is a horizontal BoxLayout panel holding, in order, the optional indent, the
        // hidden checkmark, the visible blank and the step text. The row is added as one
        // full-width form row.
        JPanel configProp = new JPanel();
        configProp.setLayout(new BoxLayout(configProp, BoxLayout.X_AXIS));
        configPropIcon = new JLabel();
        configPropIcon.setIcon(icon);
        configPropIcon.setVisible(false);
        JLabel configPropText = new JLabel("  Configuring Properties");
        configProp.add(configPropIcon);
        configProp.add(configPropBlankIcon);
        configProp.add(configPropText);
        addLastField(configProp, form);
        
        JPanel configPg = new JPanel();
        configPg.setLayout(new BoxLayout(configPg, BoxLayout.X_AXIS));
        configPgIcon = new JLabel();
        configPgIcon.setIcon(icon);
        configPgIcon.setVisible(false);
        JLabel configPgText = new JLabel("  Configuring Network");
        configPg.add(configPgIcon);
        configPg.add(configPgBlankIcon);
        configPg.add(configPgText);
        addLastField(configPg, form);
        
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
        addLastField(configPgControl, form);
        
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
        addLastField(configPgMgmt, form);
        
        // L3 has no packet port group, so its row is left out. configPgPacketIcon is then not
        // created on this run, which is why ProgressThread checks netConfL3 before touching the
        // packet labels.
        if(!netConfL3) {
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
            addLastField(configPgPacket, form);
        }
        
        // From here on the rows follow the installer's order: properties, state check and
        // power-on, SSH, cleanup, validation and completion.
        JPanel setProp = new JPanel();
        setProp.setLayout(new BoxLayout(setProp, BoxLayout.X_AXIS));
        setPropIcon = new JLabel();
        setPropIcon.setIcon(icon);
        setPropIcon.setSize(40, 40);
        setPropIcon.setVisible(false);
        JLabel setPropText = new JLabel("  Setting Properties");
        setProp.add(setPropIcon);
        setProp.add(setPropBlankIcon);
        setProp.add(setPropText);
        addLastField(setProp, form);
        
        JPanel checkStatus = new JPanel();
        checkStatus.setLayout(new BoxLayout(checkStatus, BoxLayout.X_AXIS));
        checkStatusIcon = new JLabel();
        checkStatusIcon.setIcon(icon);
        checkStatusIcon.setSize(40, 40);
        checkStatusIcon.setVisible(false);
        JLabel checkStatusText = new JLabel("  Checking Virtual Supervisor Module Status");
        checkStatus.add(checkStatusIcon);
        checkStatus.add(checkStatusBlankIcon);
        checkStatus.add(checkStatusText);
        addLastField(checkStatus, form);
        
        JPanel checkStatusVirtDevice = new JPanel();
        checkStatusVirtDevice.setLayout(new BoxLayout(checkStatusVirtDevice, BoxLayout.X_AXIS));
        checkStatusVirtDeviceIcon = new JLabel();
        checkStatusVirtDeviceIcon.setIcon(icon);
        checkStatusVirtDeviceIcon.setSize(40, 40);
        checkStatusVirtDeviceIcon.setVisible(false);
        JLabel checkStatusVirtDeviceText = new JLabel("  Configuring Virtual Device Specification");
        checkStatusVirtDevice.add(tabCheckStatusVirtDevice);
        checkStatusVirtDevice.add(checkStatusVirtDeviceIcon);
        checkStatusVirtDevice.add(checkStatusVirtDeviceBlankIcon);
        checkStatusVirtDevice.add(checkStatusVirtDeviceText);
        addLastField(checkStatusVirtDevice, form);
        
        JPanel checkStatusPropSpec = new JPanel();
        checkStatusPropSpec.setLayout(new BoxLayout(checkStatusPropSpec, BoxLayout.X_AXIS));
        checkStatusPropSpecIcon = new JLabel();
        checkStatusPropSpecIcon.setIcon(icon);
        checkStatusPropSpecIcon.setSize(40, 40);
        checkStatusPropSpecIcon.setVisible(false);
        JLabel checkStatusPropSpecText = new JLabel("  Configuring Property Specification");
        checkStatusPropSpec.add(tabCheckStatusPropSpec);
        checkStatusPropSpec.add(checkStatusPropSpecIcon);
        checkStatusPropSpec.add(checkStatusPropSpecBlankIcon);
        checkStatusPropSpec.add(checkStatusPropSpecText);
        addLastField(checkStatusPropSpec, form);
        
        JPanel checkStatusRestart = new JPanel();
        checkStatusRestart.setLayout(new BoxLayout(checkStatusRestart, BoxLayout.X_AXIS));
        checkStatusRestartIcon = new JLabel();
        checkStatusRestartIcon.setIcon(icon);
        checkStatusRestartIcon.setSize(40, 40);
        checkStatusRestartIcon.setVisible(false);
        JLabel checkStatusRestartText = new JLabel("  Powering On Virtual Supervisor Module");
        checkStatusRestart.add(tabCheckStatusRestart);
        checkStatusRestart.add(checkStatusRestartIcon);
        checkStatusRestart.add(checkStatusRestartBlankIcon);
        checkStatusRestart.add(checkStatusRestartText);
        addLastField(checkStatusRestart, form);
        
        JPanel sshConnect = new JPanel();
        sshConnect.setLayout(new BoxLayout(sshConnect, BoxLayout.X_AXIS));
        sshConnectIcon = new JLabel();
        sshConnectIcon.setIcon(icon);
        sshConnectIcon.setSize(40, 40);
        sshConnectIcon.setVisible(false);
        JLabel sshConnectText = new JLabel("  Establishing SSH Connection (this might take a few minutes)");
        sshConnect.add(sshConnectIcon);
        sshConnect.add(sshConnectBlankIcon);
        sshConnect.add(sshConnectText);
        addLastField(sshConnect, form);
        
        JPanel sshConnectRegister = new JPanel();
        sshConnectRegister.setLayout(new BoxLayout(sshConnectRegister, BoxLayout.X_AXIS));
        sshConnectRegisterIcon = new JLabel();
        sshConnectRegisterIcon.setIcon(icon);
        sshConnectRegisterIcon.setSize(40, 40);
        sshConnectRegisterIcon.setVisible(false);
        JLabel sshConnectRegisterText = new JLabel("  Registering Extension with vCenter");
        sshConnectRegister.add(tabSshConnectRegister);
        sshConnectRegister.add(sshConnectRegisterIcon);
        sshConnectRegister.add(sshConnectRegisterBlankIcon);
        sshConnectRegister.add(sshConnectRegisterText);
        addLastField(sshConnectRegister, form);
        
        JPanel sshConnectSvs = new JPanel();
        sshConnectSvs.setLayout(new BoxLayout(sshConnectSvs, BoxLayout.X_AXIS));
        sshConnectSvsIcon = new JLabel();
        sshConnectSvsIcon.setIcon(icon);
        sshConnectSvsIcon.setSize(40, 40);
        sshConnectSvsIcon.setVisible(false);
        JLabel sshConnectSvsText = new JLabel("  Creating SVS Connection");
        sshConnectSvs.add(tabSshConnectSvs);
        sshConnectSvs.add(sshConnectSvsIcon);
        sshConnectSvs.add(sshConnectSvsBlankIcon);
        sshConnectSvs.add(sshConnectSvsText);
        addLastField(sshConnectSvs, form);
        
        JPanel cleanup = new JPanel();
        cleanup.setLayout(new BoxLayout(cleanup, BoxLayout.X_AXIS));
        cleanupIcon = new JLabel();
        cleanupIcon.setIcon(icon);
        cleanupIcon.setSize(40, 40);
        cleanupIcon.setVisible(false);
        JLabel cleanupText = new JLabel("  Cleaning Up the Installation");
        cleanup.add(cleanupIcon);
        cleanup.add(cleanupBlankIcon);
        cleanup.add(cleanupText);
        addLastField(cleanup, form);
        
        JPanel cleanupRemove = new JPanel();
        cleanupRemove.setLayout(new BoxLayout(cleanupRemove, BoxLayout.X_AXIS));
        cleanupRemoveIcon = new JLabel();
        cleanupRemoveIcon.setIcon(icon);
        cleanupRemoveIcon.setSize(40, 40);
        cleanupRemoveIcon.setVisible(false);
        JLabel cleanupRemoveText = new JLabel("  Removing OVF Properties");
        cleanupRemove.add(tabCleanupRemove);
        cleanupRemove.add(cleanupRemoveIcon);
        cleanupRemove.add(cleanupRemoveBlankIcon);
        cleanupRemove.add(cleanupRemoveText);
        addLastField(cleanupRemove, form);
        
        JPanel cleanupRestart = new JPanel();
        cleanupRestart.setLayout(new BoxLayout(cleanupRestart, BoxLayout.X_AXIS));
        cleanupRestartIcon = new JLabel();
        cleanupRestartIcon.setIcon(icon);
        cleanupRestartIcon.setSize(40, 40);
        cleanupRestartIcon.setVisible(false);
        JLabel cleanupRestartText = new JLabel("  Deleting Temporary Files");
        cleanupRestart.add(tabCleanupRestart);
        cleanupRestart.add(cleanupRestartIcon);
        cleanupRestart.add(cleanupRestartBlankIcon);
        cleanupRestart.add(cleanupRestartText);
        addLastField(cleanupRestart, form);
        
        JPanel validate = new JPanel();
        validate.setLayout(new BoxLayout(validate, BoxLayout.X_AXIS));
        validateIcon = new JLabel();
        validateIcon.setIcon(icon);
        validateIcon.setSize(40, 40);
        validateIcon.setVisible(false);
        JLabel validateText = new JLabel("  Validating Installation");
        validate.add(validateIcon);
        validate.add(validateBlankIcon);
        validate.add(validateText);
        addLastField(validate, form);
        
        JPanel install = new JPanel();
        install.setLayout(new BoxLayout(install, BoxLayout.X_AXIS));
        installIcon = new JLabel();
        installIcon.setIcon(icon);
        installIcon.setSize(40, 40);
        installIcon.setVisible(false);
        JLabel installText = new JLabel("  Virtual Supervisor Module Installation Complete");
        install.add(installIcon);
        install.add(installBlankIcon);
        install.add(installText);
        addLastField(install, form);
    }

    /**
     * Reinitializes the main panel to ensure everything changes properly.
     */
    private void renderProgress() {
        // Called only from LoadData.start. initProgressComponents clears the page again itself, so
        // the two removeAll calls together leave only the new checklist.
        removeAll();
        initProgressComponents();
    }
    
    //Function to initialize constraints for the GUI
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
    
    /**
     * Creates three constraint objects for a two-column form. Labels take one cell and do not
     * grow; middle fields take the next-to-last cell; last fields take the rest of the row and
     * absorb the extra width. For example, addLabel followed by addLastField gives one row with
     * the label at its preferred width and the field stretched to the right edge.
     */
    public void initConstraints() {
	lastConstraints = new GridBagConstraints();
	lastConstraints.fill = GridBagConstraints.HORIZONTAL;
	lastConstraints.anchor = GridBagConstraints.NORTHWEST;
	lastConstraints.weightx = 1.0;
	lastConstraints.gridwidth = GridBagConstraints.REMAINDER; // end row
	lastConstraints.insets = new Insets(1, 1, 1, 1);
	
	// clone copies fill, anchor, weightx and insets, so each variant differs only in the settings
	// changed after it: gridwidth, and weightx for labels.
	middleConstraints = (GridBagConstraints) lastConstraints.clone();
	middleConstraints.gridwidth = GridBagConstraints.RELATIVE; // next to last
	
	labelConstraints = (GridBagConstraints) lastConstraints.clone();
	labelConstraints.weightx = 0; // don't grow this one
	labelConstraints.gridwidth = 1;
	}
    
    /**
     * parent must use a GridBagLayout or the cast fails. setConstraints keeps its own copy of the
     * constraints, so one lastConstraints object serves every row.
     */
    public void addLastField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }
    
    /**
     * Same as addLastField but with the label constraints, so the component fills one non-growing
     * cell and the row continues.
     */
    public void addLabel(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }
    
    /**
     * Creates the label, places it as a label cell and returns it to the caller. The summary code
     * ignores the returned label.
     */
    public JLabel addLabel(String text, Container parent) {
        JLabel c = new JLabel(text);
        addLabel(c, parent);
        return c;
    }
    
    /**
     * Places a component in the next-to-last cell of a row, leaving the last cell to a following
     * addLastField call.
     */
    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }

    /**
     * Helper function to set the busy status of the page
     *
     * @param status A boolean
     */
    public void setPageBusy(boolean status) {
        // Public wrapper that sets the page's busy state through setBusy.
        setBusy(status);
    }
    

    /**
     * Deferred navigation result. The wizard calls start with a progress handle, and start ends
     * with either finished(PROCEED) or failed with a message and no way back.
     */
    class LoadData extends WizardPanelNavResult {
        
        LoadData() {
            // Marks the page busy as soon as Next or Finish creates the result, before start runs.
            setBusy(true);
        }
        
        
        /**
         * Runs the whole installation in a fixed order. Each step reports to the wizard's progress
         * handle and sets the ProgressThread flag for its checklist row. Any InstallerException
         * from the port group block or the main try block stops the ticker and fails the wizard,
         * and no later step runs.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void start(Map settings, ResultProgressHandle progress) {
            // The checklist is built before the ticker starts, because the ticker's updates touch
            // the icon labels that initProgressComponents creates.
            renderProgress();
            setBusy(true);
            // Step trace: 1 Configuring Properties, 2 Configuring Network, 3 Setting Properties, 4
            // state check, 5 power-on, 6 SSH, 7 anti-affinity and cleanup, 8 validation, 9
            // completion. The last step equals totalSteps, so the bar ends full.
            int currentStep = 1;
            int totalSteps = 9;
            
            
            // All installer actions below go through this one controller instance.
            VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

            // Background thread that updates the progress icons
            ProgressThread pt = new ProgressThread(progress);
            // The ticker loops until it is interrupted, and every exit path of this method
            // interrupts it.
            Thread runner = new Thread(pt);
            runner.start();
            
            // Redundancy role of the deployment
            String ha = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
            N1KVLogger.info("VSM deployment: " + ha);
            
            // getVsmVm picks the VM to work on from the redundancy role. For HA, the secondary VM
            // is powered on later, after SSH to this one succeeds.
            VirtualMachine vm = vsmInstallationController.getVsmVm(ha);

            // Whether port groups must be created is decided once, before any network work. When
            // it is false, every port group flag is set at once so those rows show as done.
            boolean isPortGroupCreationRequired = vsmInstallationController.isPortGroupCreationRequired();

            // setProgress updates the wizard's own bar and message. The checklist rows are driven
            // separately through the ticker's flags.
            progress.setProgress("Configuring Properties...", currentStep, totalSteps);
            N1KVLogger.info("Configuring Properties...");
            
            vm.getName();
            
            // hostIp is used by the host-scoped calls: port group creation and cleanup.
            String hostIp = vm.getHost().getIp();
            N1KVLogger.info("Processing on the selected host: " + hostIp);
            
            vm.getHost().getDatacenter().getName();
            N1KVLogger.info("Configuring Properties...completed");
            
            // Set flags
            pt.setConfPropFlag(true);
            
            currentStep += 1;
            progress.setProgress("Configuring Network...", currentStep, totalSteps);
            
            // 3. Create Port Groups.
            if (isPortGroupCreationRequired == true) {
                // Port groups are created in the order control, management, then packet. Each flag
                // is set right after its call returns, so the checklist shows partial progress if
                // a later call fails.
                N1KVLogger.info("Configuring Port Groups...");
                try {
                    vsmInstallationController.configureControlPortGroup(hostIp);
                    pt.setConfigPgControlFlag(true);
                    
                    vsmInstallationController.configureManagementPortGroup(hostIp);
                    pt.setConfigPgMgmtFlag(true);
                    
                    // L3 skips the packet port group, matching the summary and the checklist,
                    // which both leave out the packet row in that mode.
                    if (!netConfL3) {
                        vsmInstallationController.configurePacketPortGroup(hostIp);
                        pt.setConfigPgPacketFlag(true);
                    }
                    
                    pt.setConfigPgFlag(true);
                } catch (InstallerException e) {
                    // On failure, the ticker is interrupted, the wizard shows the exception
                    // message with no way back, the page is released, and none of the later steps
                    // run.
                    runner.interrupt();
                    progress.failed(e.getMessage(), false);
                    setBusy(false);
                    return;
                }
                
                N1KVLogger.info("Creating Port Groups...completed");
            } else {
                // Without port group creation, the packet flag is set even for L3.
                // ProgressThread's netConfL3 check keeps that from touching packet labels that the
                // L3 layout does not create.
                pt.setConfigPgControlFlag(true);
                pt.setConfigPgMgmtFlag(true);
                pt.setConfigPgPacketFlag(true); 
                pt.setConfigPgFlag(true);
            }
            
            // 4-Remove Temp Port Group.
            // Remove our Port Group from the list of the port groups.
           vsmInstallationController.removeTempPortGroup();
            
            // removeTempPortGroup, just above, runs whether or not port groups were created here.
            currentStep += 1;
            progress.setProgress("Setting Properties...", currentStep, totalSteps);
            // generateProps runs outside the try block, and its list is passed to checkVsmState
            // below.
            N1KVLogger.info("Setting Properties...");
            
            // 5. Set ovf environment variables.
            ArrayList<Property> props = vsmInstallationController.generateProps(true);
            
            // Set flags
            pt.setSetPropFlag(true);
            
            N1KVLogger.info("Setting Properties...completed");
            currentStep += 1;
            
            // Every step from the state check to validation shares this one handler. A failure
            // anywhere leaves the later flags false and their rows blank.
            try {
                //Check if the VM needs to be deleted and recreated.
                progress.setProgress("Checking Virtual Supervisor Module State...", currentStep, totalSteps);
                // checkVsmState receives both the VM and the generated property list. No checklist
                // flag is set for this step here.
                vsmInstallationController.checkVsmState(vm, props);
                currentStep += 1;
                
                // Power-on sets only the restart sub-row. The parent status row turns only when
                // all three of its sub-flags are true, through the derivation in
                // ProgressThread.run.
                progress.setProgress("Powering On Virtual Supervisor Module...", currentStep, totalSteps);
                //5. Power On the Virtual Switch.
                vsmInstallationController.powerOnVsm(vm);
                pt.setCheckStatusRestartFlag(true);
                currentStep += 1;
                
                // Waits 90,000 ms (90 seconds) between power-on and the SSH attempt. During this
                // time the checklist keeps updating, because the ticker runs on its own thread.
                vsmInstallationController.sleep(90000);
                
                // The N1kv returned by establishSshConnection is passed to every later SSH-based
                // step: registration, L3 setup, the SVS connection and validation.
                progress.setProgress("Establishing SSH Connection...", currentStep, totalSteps);
                
                // 6. Establish SSH Connection
                N1kv n1kv = vsmInstallationController.establishSshConnection();
                
                // 7. Power-on Secondary VM if redundancy is HA.
                if(ha.equals("HA")) {
                    // Only the exact value HA powers on the secondary VM, and this happens after
                    // SSH to the primary succeeds.
                    vsmInstallationController.powerOnSecondaryVsm();
                }
                
                // Registration sets the register sub-row; the parent SSH row is set after the SVS
                // connection below.
                vsmInstallationController.registerN1kvExtension(n1kv);
                
                pt.setSshConnectRegisterFlag(true);
                
                
                // 8. Establish n1k, svs connection
                // 9. Configure vsm to use layer 3 communication.
                vsmInstallationController.sleep(10000);
                // In L3 mode, L3 networking is configured over SSH before the SVS connection, and
                // configPgFlag is set again. The other modes set it in the port group step.
                if(netConfL3) {
                    vsmInstallationController.configureL3Networking(n1kv);
                    pt.setConfigPgFlag(true);
                }
                
                vsmInstallationController.createSvsConection(n1kv);
                pt.setSshConnectSvsFlag(true);
                // The SVS flag and the parent SSH flag are set together, so the SSH row turns on
                // the next tick without waiting for the derivation in run.
                pt.setSshConnectFlag(true);
                
                currentStep += 1;
                
                // 10. If anti affinity is a domain object/drs enabled then run it.
                boolean isHost = true;
                // Host mode is the default: only the exact string false marks a target that is not
                // a single host. Anti-affinity runs only for HA on such a target when the selected
                // cluster has DRS, and selectedCluster must then hold a Cluster.
                final String aHost = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
                if(aHost != null && aHost.equals("false")) {
                    isHost = false;
                }
                if(!isHost && ha.equals("HA")) { // Non-host VCs
                    Cluster cluster = (Cluster) ApplicationHelper.wizData.getDataMap().get("selectedCluster");
                    if(cluster.isDrs()) {
                        // This message and Cleaning Up share step 7, so the bar does not move
                        // between them.
                        progress.setProgress("Setting Anti-affinity Rules...", currentStep, totalSteps);
                        // Invoke Backend API to apply the anti affinity rules.
                         vsmInstallationController.setAntiAffinityRules(cluster);
                    }
                }
                progress.setProgress("Cleaning Up...", currentStep, totalSteps);
                
                //11. Cleanup
                vsmInstallationController.cleanup(hostIp);
                // After cleanup, the temporary-files sub-row and the parent cleanup row are both
                // set directly.
                pt.setCleanupRestartFlag(true);
                pt.setCleanupFlag(true);
                currentStep += 1;
                // Validation is step 8. Its flag is set only after validateInstall returns without
                // throwing.
                progress.setProgress("Validating Installation...", currentStep, totalSteps);
                // 12. Validate the installation.
                vsmInstallationController.validateInstall(n1kv);
                
                // currentStep reaches 9 here, so the completion message below shows a full bar.
                currentStep += 1;
                N1KVLogger.info("Configuring VSM...complete");
                
                pt.setValidateFlag(true);
            } catch (InstallerException e) {
                runner.interrupt();
                progress.failed(e.getMessage(), false);
                setBusy(false);
                return;
            }
            
            // Complete the installation
            progress.setProgress("Completing Installation...", currentStep, totalSteps);
            // The one-second sleep gives the ticker a tick in which to draw the install checkmark.
            // After the interrupt the ticker still queues one last update, so every flag set so
            // far is drawn before the thread ends.
            pt.setInstallFlag(true);
            vsmInstallationController.sleep(1000);
            // Interrupting ends the ticker's loop after its final update; without it the thread
            // would keep queuing updates after the wizard moved on.
            runner.interrupt();

            // The page is released before finished, so the wizard is no longer busy when it
            // proceeds.
            setBusy(false);
            progress.finished(WizardPanelNavResult.PROCEED);
        }
    }
    
    /**
     * Updates the progress checklist once a second from its own thread and applies the changes on
     * the Swing event thread. The flags are volatile so that the event-thread Runnable sees the
     * writes made by the code running LoadData.start. threadProgress is set from the constructor
     * argument.
     */
    public class ProgressThread implements Runnable { 
        
        /**
         * Each flag maps to one checklist row. Some parent flags are also derived in run from
         * their sub-step flags.
         */
        private volatile boolean confPropFlag;
        
        private volatile boolean configPgFlag;
        private volatile boolean configPgControlFlag;
        private volatile boolean configPgMgmtFlag;
        private volatile boolean configPgPacketFlag;
        
        private volatile boolean setPropFlag;
        
        private volatile boolean checkStatusFlag;
        private volatile boolean checkStatusVirtDeviceFlag;
        private volatile boolean checkStatusPropSpecFlag;
        private volatile boolean checkStatusRestartFlag;
        
        private volatile boolean sshConnectFlag;
        private volatile boolean sshConnectRegisterFlag;
        private volatile boolean sshConnectSvsFlag;
        
        private volatile boolean cleanupFlag;
        private volatile boolean cleanupRemoveFlag;
        private volatile boolean cleanupRestartFlag;
        
        private volatile boolean validateFlag;
        
        private volatile boolean installFlag;
        
        private ResultProgressHandle threadProgress;
       
        /**
         * Every flag starts false, so a new ticker shows no checkmarks until start sets them.
         */
        public ProgressThread (ResultProgressHandle tp) {
            this.threadProgress = tp;
            
            this.confPropFlag = false;
            
            this.configPgFlag = false;
            this.configPgControlFlag = false;
            this.configPgMgmtFlag = false;
            this.configPgPacketFlag = false;
            
            this.setPropFlag = false;
            
            this.checkStatusFlag = false;
            this.checkStatusVirtDeviceFlag = false;
            this.checkStatusPropSpecFlag = false;
            this.checkStatusRestartFlag = false;
            
            this.sshConnectFlag = false;
            this.sshConnectRegisterFlag = false;
            this.sshConnectSvsFlag = false;
            
            this.cleanupFlag = false;
            this.cleanupRemoveFlag = false;
            this.cleanupRestartFlag = false;
            
            this.validateFlag = false;
            
            this.installFlag = false;
        }
        
        /**
         * The loop ends only by interruption. The sleep throws InterruptedException, running
         * becomes false, and the update below is still queued once more before the loop test
         * fails. An interrupt that arrives between sleeps is kept as the thread's interrupt
         * status, so the next sleep throws at once.
         */
        public void run() { 
          boolean running = true;
          while (running) { 
             try { 
                Thread.currentThread().sleep(1000); 
             } catch (InterruptedException ex) {
                running = false;
             } 
             // A new Runnable is queued each second. It first derives the parent flags and then
             // shows a checkmark for each true flag. Every setter call in start passes true, so
             // repeating the same work on each tick changes nothing once a row is drawn.
             SwingUtilities.invokeLater(new Runnable() { public void run() {

             // configPgFlag is derived only when all three port group flags are true. In L3 with
             // port group creation, the packet flag stays false, which is why start also sets
             // configPgFlag directly.
             if (configPgControlFlag && configPgMgmtFlag && configPgPacketFlag) { 
                configPgFlag = true;
             }
             
             // checkStatusFlag is not set directly in start, so its row turns only through this
             // derivation once all three sub-flags are true.
             if (checkStatusVirtDeviceFlag && checkStatusPropSpecFlag && checkStatusRestartFlag) { 
                 checkStatusFlag = true;
             }
             
             // The SSH parent row is also derived here from registration and SVS, in addition to
             // the direct set after the SVS connection.
             if (sshConnectRegisterFlag && sshConnectSvsFlag) {
                 sshConnectFlag = true;
             }
             
             // The cleanup parent follows the same rule from its two sub-rows, in addition to the
             // direct set after cleanup.
             if (cleanupRemoveFlag && cleanupRestartFlag) {
                 cleanupFlag = true;
             }
             
             // Hiding the blank and showing the checkmark in the same task means each row shows
             // one marker at a time.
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
             
             // The netConfL3 check keeps L3 from touching the packet checkmark, which
             // initProgressComponents does not create in that mode.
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
            
             // The install row turns last, after start sets installFlag just before the final
             // sleep and interrupt.
             if (installFlag) {
                 installBlankIcon.setVisible(false);
                 installIcon.setVisible(true);
             }
             } });
          } 
       } 
        
        /**
         * The is* getters read the same volatile fields that the event-thread update reads, so
         * they report the state the next tick will draw.
         */
        public boolean isValidateFlag() {
            return validateFlag;
        }

        /**
         * Set by start only after validateInstall returns without throwing.
         */
        public void setValidateFlag(boolean validateFlag) {
            this.validateFlag = validateFlag;
        }
        
        public boolean isConfPropFlag() {
            return confPropFlag;
        }

        /**
         * Set by start once the host lookups of the first step are done.
         */
        public void setConfPropFlag(boolean confPropFlag) {
            this.confPropFlag = confPropFlag;
        }
        
        public boolean isConfigPgFlag() {
            return configPgFlag;
        }

        /**
         * Set directly after port group creation, in the branch without creation, and again after
         * L3 networking. It is also derived in run.
         */
        public void setConfigPgFlag(boolean configPgFlag) {
            this.configPgFlag = configPgFlag;
        }
        
        public boolean isConfigPgControlFlag() {
            return configPgControlFlag;
        }

        /**
         * Set right after configureControlPortGroup, or at once when no port group creation is
         * needed.
         */
        public void setConfigPgControlFlag(boolean configPgControlFlag) {
            this.configPgControlFlag = configPgControlFlag;
        }
        
        public boolean isConfigPgMgmtFlag() {
            return configPgMgmtFlag;
        }

        /**
         * Set right after configureManagementPortGroup, or at once when no port group creation is
         * needed.
         */
        public void setConfigPgMgmtFlag(boolean configPgMgmtFlag) {
            this.configPgMgmtFlag = configPgMgmtFlag;
        }
        
        public boolean isConfigPgPacketFlag() {
            return configPgPacketFlag;
        }

        /**
         * Set after the packet port group in modes other than L3, and in the branch without
         * creation even for L3.
         */
        public void setConfigPgPacketFlag(boolean configPgPacketFlag) {
            this.configPgPacketFlag = configPgPacketFlag;
        }
        
        public boolean isSetPropFlag() {
            return setPropFlag;
        }

        /**
         * Set after generateProps returns, before the VM state check.
         */
        public void setSetPropFlag(boolean setPropFlag) {
            this.setPropFlag = setPropFlag;
        }
        
        public boolean isCheckStatusFlag() {
            return checkStatusFlag;
        }

        public void setCheckStatusFlag(boolean checkStatusFlag) {
            this.checkStatusFlag = checkStatusFlag;
        }
        
        public boolean isCheckStatusVirtDeviceFlag() {
            return checkStatusVirtDeviceFlag;
        }

        public void setCheckStatusVirtDeviceFlag(boolean checkStatusVirtDeviceFlag) {
            this.checkStatusVirtDeviceFlag = checkStatusVirtDeviceFlag;
        }
        
        public boolean isCheckStatusPropSpecFlag() {
            return checkStatusPropSpecFlag;
        }

        public void setCheckStatusPropSpecFlag(boolean checkStatusPropSpecFlag) {
            this.checkStatusPropSpecFlag = checkStatusPropSpecFlag;
        }
        
        public boolean isCheckStatusRestartFlag() {
            return checkStatusRestartFlag;
        }

        /**
         * Set right after powerOnVsm returns.
         */
        public void setCheckStatusRestartFlag(boolean checkStatusRestartFlag) {
            this.checkStatusRestartFlag = checkStatusRestartFlag;
        }
        
        public boolean isSshConnectFlag() {
            return sshConnectFlag;
        }

        /**
         * Set directly after the SVS connection, and also derived in run from the register and SVS
         * flags.
         */
        public void setSshConnectFlag(boolean sshConnectFlag) {
            this.sshConnectFlag = sshConnectFlag;
        }
        
        public boolean isSshConnectRegisterFlag() {
            return sshConnectRegisterFlag;
        }

        /**
         * Set after registerN1kvExtension, before the L3 setup and the SVS connection.
         */
        public void setSshConnectRegisterFlag(boolean sshConnectRegisterFlag) {
            this.sshConnectRegisterFlag = sshConnectRegisterFlag;
        }   
        
        public boolean isSshConnectSvsFlag() {
            return sshConnectSvsFlag;
        }

        /**
         * Set right after createSvsConection returns.
         */
        public void setSshConnectSvsFlag(boolean sshConnectSvsFlag) {
            this.sshConnectSvsFlag = sshConnectSvsFlag;
        }
                    
        public boolean isCleanupFlag() {
            return cleanupFlag;
        }

        /**
         * Set directly after cleanup together with the temporary-files flag, and also derived in
         * run.
         */
        public void setCleanupFlag(boolean cleanupFlag) {
            this.cleanupFlag = cleanupFlag;
        }
        
        public boolean isCleanupRemoveFlag() {
            return cleanupRemoveFlag;
        }

        public void setCleanupRemoveFlag(boolean cleanupRemoveFlag) {
            this.cleanupRemoveFlag = cleanupRemoveFlag;
        }
        
        public boolean isCleanupRestartFlag() {
            return cleanupRestartFlag;
        }

        /**
         * Set right after the cleanup call returns.
         */
        public void setCleanupRestartFlag(boolean cleanupRestartFlag) {
            this.cleanupRestartFlag = cleanupRestartFlag;
        }
        
        public boolean isInstallFlag() {
            return installFlag;
        }

        /**
         * Set at the very end of a successful start, just before the final one-second pause.
         */
        public void setInstallFlag(boolean installFlag) {
            this.installFlag = installFlag;
        }
        
        public ResultProgressHandle getThreadProgress() {
            return threadProgress;
        }

        public void setThreadProgress(ResultProgressHandle threadProgress) {
            this.threadProgress = threadProgress;
        }
    }   
}
