/*
 * Shows a read-only summary of the values that earlier wizard pages stored in
 * VSMInstallWizard.wizData's data map, lets the user save them as a properties file, and then runs
 * the VSM install against the VC. initComponents sets the shared dns and netConf flags and fills
 * storeProps, which SaveListener writes out. LoadData.start reads the same flags, so the summary
 * must be built before the install starts. During the install, start swaps in a checklist from
 * initProgressComponents and raises volatile flags on a ProgressThread. Once a second, that thread
 * turns the matching blank marks into ticks on the Swing event thread, and a finally block stops
 * it on every exit from start.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.objects.ExtensionInfo;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.PortProfileInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsDomainInfo;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.objects.Property;
import com.vmware.vim25.KeyValue;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.OvfNetworkMapping;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * The ProgressSummaryPage class shows the configuration that the user has entered as well as provides a button for
 * saving the configuration to a file. At the end of the wizard page, it will then do the following: 1) Create the new
 * VM on vCenter from the selected OVF template 2) Power on the VM 3) Configure the Nexus 1000V 4) Create the SVS
 * connection for the Nexus 1000V 5) Install the Nexus 1000V extension into vCenter
 */
public class ProgressSummaryPage extends WizardPage {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by every instance of the page. The constructor attaches the wizard's file handler to
     * it through VSMInstallWizard.addFileHandler, and every summary value and install step below
     * is logged through this logger.
     */
    private static Logger N1KVLogger = Logger.getLogger(ProgressSummaryPage.class.getName());

    /**
     * Builds the summary at once, so the data map must already hold every key that initComponents
     * reads when the page is created. A missing Datastore, Datacenter or telnet entry, or a
     * missing Boolean flag, makes construction throw a NullPointerException.
     */
    public ProgressSummaryPage() {
        super("six", "Review Configuration");
        VSMInstallWizard.addFileHandler(N1KVLogger);
        initComponents();
    }

    /**
     * Rebuilds the summary panel.
     */
    protected void recycle() {
        // Rebuilding rereads the data map, so the summary, storeProps and the dns and netConf
        // flags reflect the map as it is now. initComponents begins with removeAll, so the old
        // form is replaced rather than stacked under the new one.
        super.recycle();
        initComponents();
    }

    /**
     * Returns the same title that the constructor passes to the superclass.
     */
    public static String getDescription() {
        return "Review Configuration";
    }

    /**
     * This check never blocks leaving the page: the forward navigation mode is set on every
     * validation, and the null return reports no problem.
     */
    protected String validateContents(Component component, Object event) {
        // can continue
        setForwardNavigationMode(1);
        return null; // all is well
    }

    // implement allowNext and allowFinish to instruct the wizard how to
    // retrieve data from the wizard and/or how to perform background
    // processing
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // Both Next and Finish return a fresh LoadData, so either button starts the full install.
        // Its constructor has already marked the result busy, and its start method does the work
        // and reports through the progress handle.
        return new LoadData(); // load the data in the background
    }

    /**
     * Finish starts exactly the same install as Next; each call creates its own LoadData.
     */
    public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
        return new LoadData();
    }

    // Builds the summary form and the properties that can be saved to a file
    private void initComponents() {
        // Clearing first means that a rebuild from recycle replaces the page contents instead of
        // adding a second form to the panel.
        removeAll();

        // addLabel and addLastField read the constraint fields set here, so this must run before
        // the first row is added. The constraint objects are recreated on every build.
        initConstraints();

        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());

        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);

        // Each row is a label in a one-cell column followed by a field that ends the row, using
        // the constraints from initConstraints. Every summary field is made non-editable, so the
        // page only shows values and never writes back to the data map.
        addLabel("Host IP Address", form);
        hostSummary = new JTextField(15);
        hostSummary.setEditable(false);
        // selectedHost is shown as the raw string stored in the map. A null value leaves the field
        // empty and logs the word null.
        hostSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("selectedHost"));
        N1KVLogger.info("Summary: Host IP Address, " + (String) VSMInstallWizard.wizData.getDataMap().get("selectedHost"));
        addLastField(hostSummary, form);

        addLabel("Datastore", form);
        datastoreSummary = new JTextField(15);
        datastoreSummary.setEditable(false);
        // selectedDatastore must hold a Datastore. Only its name is shown, and a missing entry
        // makes getName throw.
        datastoreSummary.setText(((Datastore) VSMInstallWizard.wizData.getDataMap().get("selectedDatastore")).getName());
        N1KVLogger.info("Summary: Datstore, "
                + ((Datastore) VSMInstallWizard.wizData.getDataMap().get("selectedDatastore")).getName());
        addLastField(datastoreSummary, form);

        // The VM name shown here is the same virtualMachineName that start later deploys and
        // powers on.
        addLabel("VSM Virtual Machine", form);
        vmNameSummary = new JTextField(15);
        vmNameSummary.setEditable(false);
        vmNameSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("virtualMachineName"));
        N1KVLogger.info("Summary: VSM Virtual Machine, "
                + (String) VSMInstallWizard.wizData.getDataMap().get("virtualMachineName"));
        addLastField(vmNameSummary, form);

        /*
         * portgroupConfig holds the port group config type; when it is missing the basic config is assumed
         */
        String netConfStoreVal = null;
        // These three flags are fields rather than locals because LoadData and ProgressThread read
        // them later. netConfL3 decides whether the packet port group and the packet checklist row
        // exist, and whether the SVS domain uses L3 mode. Exactly one of the three is true once
        // the block below finishes.
        netConfBasic = false;
        netConfAdv = false;
        netConfL3 = false;
        // portgroupConfig is resolved as follows. Null gives basic but leaves netConfStoreVal
        // null, and the NetConf property still falls back to Basic later. The strings 'basic',
        // 'advanced' and 'L3' are matched case-sensitively, and any other string also falls back
        // to basic. For example, a lower-case 'l3' selects basic, not L3.
        if (VSMInstallWizard.wizData.getDataMap().get("portgroupConfig") == null) {
            // default config was chosen, which is basic config
            N1KVLogger.info("Default/Advanced config not detected. Reverting to default...");
            netConfBasic = true;
        } else {
            if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("basic")) {
                netConfBasic = true;
                netConfStoreVal = "Basic";
            } else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("advanced")) {
                netConfAdv = true;
                netConfStoreVal = "Advanced";
            } else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("L3")) {
                netConfL3 = true;
                netConfStoreVal = "L3";
            } else {
                N1KVLogger.info("Portgroup config type not found. Reverting to Basic.");
                netConfBasic = true;
                netConfStoreVal = "Basic";
            }
        }

        String controlStoreVal = null;
        String mgmtStoreVal = null;
        String packetStoreVal = null;
        // Basic and advanced show the same three rows. They differ only in what goes into
        // storeProps later, where only Advanced stores the port-group names.
        if (netConfBasic || netConfAdv) {
            addLabel("Control Port Group", form);
            controlVlanSummary = new JTextField(15);
            // chooseControlNew must be a non-null Boolean. For a new port group the row reads like
            // 'ctrl, VLAN: 260 on vSwitch0', built from controlName, the controlVLAN value and the
            // toString of the controlVswitch object. Otherwise, controlVLAN holds an existing Vlan
            // whose toString is shown and whose name is stored.
            if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("chooseControlNew")) {
                String name = (String) VSMInstallWizard.wizData.getDataMap().get("controlName");
                String vlan = VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString();
                String vswitch = VSMInstallWizard.wizData.getDataMap().get("controlVswitch").toString();
                String controlSummary = name + ", VLAN: " + vlan + " on " + vswitch;
                controlStoreVal = name;
                controlVlanSummary.setText(controlSummary);
            } else {
                controlVlanSummary.setText(VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString());
                // The cast ties the shape of the data to the choice flag: when chooseControlNew is
                // false, controlVLAN must be a Vlan, or this throws ClassCastException.
                controlStoreVal = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("controlVLAN")).getName();
            }
            controlVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Control Port Group, " + controlVlanSummary.getText());
            addLastField(controlVlanSummary, form);

            addLabel("Management Port Group", form);
            mgmtVlanSummary = new JTextField(15);
            // Follows the same pattern as the control row, keyed by chooseManagementNew,
            // managementName, managementVLAN and managementVswitch. The same Vlan-or-string shape
            // rule applies.
            if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("chooseManagementNew")) {
                String name = (String) VSMInstallWizard.wizData.getDataMap().get("managementName");
                String vlan = VSMInstallWizard.wizData.getDataMap().get("managementVLAN").toString();
                String vswitch = VSMInstallWizard.wizData.getDataMap().get("managementVswitch").toString();
                String managementSummary = name + ", VLAN: " + vlan + " on " + vswitch;
                mgmtStoreVal = name;
                mgmtVlanSummary.setText(managementSummary);
            } else {
                mgmtVlanSummary.setText(VSMInstallWizard.wizData.getDataMap().get("managementVLAN").toString());
                mgmtStoreVal = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("managementVLAN")).getName();
            }
            mgmtVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Management Port Group, " + mgmtVlanSummary.getText());
            addLastField(mgmtVlanSummary, form);

            addLabel("Packet Port Group", form);
            packetVlanSummary = new JTextField(15);
            // Follows the same pattern again for the packet port group. This row exists only in
            // basic and advanced mode, never in L3.
            if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("choosePacketNew")) {
                String name = (String) VSMInstallWizard.wizData.getDataMap().get("packetName");
                String vlan = VSMInstallWizard.wizData.getDataMap().get("packetVLAN").toString();
                String vswitch = VSMInstallWizard.wizData.getDataMap().get("packetVswitch").toString();
                String packetSummary = name + ", VLAN: " + vlan + " on " + vswitch;
                packetStoreVal = name;
                packetVlanSummary.setText(packetSummary);
            } else {
                packetVlanSummary.setText(VSMInstallWizard.wizData.getDataMap().get("packetVLAN").toString());
                packetStoreVal = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("packetVLAN")).getName();
            }
            packetVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Packet Port Group, " + packetVlanSummary.getText());
            addLastField(packetVlanSummary, form);
        }
        //L3 config
        else if (netConfL3) {
            // L3 shows the control and management rows exactly as the other modes do, but has no
            // packet row. It then adds the L3 interface and the fields that interface needs.
            addLabel("Control Port Group", form);
            controlVlanSummary = new JTextField(15);
            if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("chooseControlNew")) {
                String name = (String) VSMInstallWizard.wizData.getDataMap().get("controlName");
                String vlan = VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString();
                String vswitch = VSMInstallWizard.wizData.getDataMap().get("controlVswitch").toString();
                String controlSummary = name + ", VLAN: " + vlan + " on " + vswitch;
                controlStoreVal = name;
                controlVlanSummary.setText(controlSummary);
            } else {
                controlVlanSummary.setText(VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString());
                controlStoreVal = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("controlVLAN")).getName();
            }
            controlVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Control Port Group, " + controlVlanSummary.getText());
            addLastField(controlVlanSummary, form);

            addLabel("Management Port Group", form);
            mgmtVlanSummary = new JTextField(15);
            if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("chooseManagementNew")) {
                String name = (String) VSMInstallWizard.wizData.getDataMap().get("managementName");
                String vlan = VSMInstallWizard.wizData.getDataMap().get("managementVLAN").toString();
                String vswitch = VSMInstallWizard.wizData.getDataMap().get("managementVswitch").toString();
                String managementSummary = name + ", VLAN: " + vlan + " on " + vswitch;
                mgmtStoreVal = name;
                mgmtVlanSummary.setText(managementSummary);
            } else {
                mgmtVlanSummary.setText(VSMInstallWizard.wizData.getDataMap().get("managementVLAN").toString());
                mgmtStoreVal = ((Vlan) VSMInstallWizard.wizData.getDataMap().get("managementVLAN")).getName();
            }
            mgmtVlanSummary.setEditable(false);
            N1KVLogger.info("Summary: Management Port Group, " + mgmtVlanSummary.getText());
            addLastField(mgmtVlanSummary, form);

            // l3Interface is both shown here and used just below to choose the extra rows, so it
            // must be non-null in L3 mode.
            addLabel("L3 Interface", form);
            l3InterfaceSummary = new JTextField(15);
            String intfL3 = (String) VSMInstallWizard.wizData.getDataMap().get("l3Interface");
            l3InterfaceSummary.setText(intfL3);
            l3InterfaceSummary.setEditable(false);
            N1KVLogger.info("Summary: L3 Interface, " + l3InterfaceSummary.getText());
            addLastField(l3InterfaceSummary, form);

            // 'mgmt0' adds only the host VLAN row, and 'control0' adds IP, subnet, gateway and
            // host VLAN rows. Any other value adds no extra rows and is only logged. The same
            // interface string later decides whether start sends an interface address and route.
            if (intfL3.equals("mgmt0")) {
                addLabel("L3 Mgmt0 Host Vlan", form);
                l3MgmtHostVlanSummary = new JTextField(15);
                l3MgmtHostVlanSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue"));
                l3MgmtHostVlanSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Mgmt0 Host Vlan, " + l3MgmtHostVlanSummary.getText());
                addLastField(l3MgmtHostVlanSummary, form);
            }

            else if (intfL3.equals("control0")) {
                addLabel("L3 Control0 IP Address", form);
                l3ControlIpSummary = new JTextField(15);
                l3ControlIpSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("l3ControlIp"));
                l3ControlIpSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 IP Address, " + l3ControlIpSummary.getText());
                addLastField(l3ControlIpSummary, form);

                addLabel("L3 Control0 Subnet Mask", form);
                l3ControlSubnetSummary = new JTextField(15);
                l3ControlSubnetSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("l3ControlSubnetValue"));
                l3ControlSubnetSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 Subnet, " + l3ControlSubnetSummary.getText());
                addLastField(l3ControlSubnetSummary, form);

                addLabel("L3 Control0 Gateway", form);
                l3ControlGatewaySummary = new JTextField(15);
                l3ControlGatewaySummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("l3ControlGatewayValue"));
                l3ControlGatewaySummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 Gateway, " + l3ControlGatewaySummary.getText());
                addLastField(l3ControlGatewaySummary, form);

                addLabel("L3 Control0 Host Vlan", form);
                l3ControlHostVlanSummary = new JTextField(15);
                l3ControlHostVlanSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue"));
                l3ControlHostVlanSummary.setEditable(false);
                N1KVLogger.info("Summary: L3 Control0 Host Vlan, " + l3ControlHostVlanSummary.getText());
                addLastField(l3ControlHostVlanSummary, form);
            }

            else {
                N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
            }

        }

        // These rows appear in every mode. Each key is shown as a plain string, and a null value
        // leaves its field empty.
        addLabel("VSM Switch Name", form);
        vsmSwitchSummary = new JTextField(15);
        vsmSwitchSummary.setEditable(false);
        vsmSwitchSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("switchName"));
        N1KVLogger.info("Summary: VSM Switch Name, "
                + (String) VSMInstallWizard.wizData.getDataMap().get("switchName"));
        addLastField(vsmSwitchSummary, form);

        // The management IP shown here is the address that start later uses for every session to
        // the deployed switch.
        addLabel("Management IP Address", form);
        mgmtIpSummary = new JTextField(15);
        mgmtIpSummary.setEditable(false);
        mgmtIpSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp"));
        N1KVLogger.info("Summary: Management IP Address, "
                + (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp"));
        addLastField(mgmtIpSummary, form);

        addLabel("Subnet Mask IP Address", form);
        subnetSummary = new JTextField(15);
        subnetSummary.setEditable(false);
        subnetSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("subnetMask"));
        N1KVLogger.info("Summary: Subnet Mask IP Address, "
                + (String) VSMInstallWizard.wizData.getDataMap().get("subnetMask"));
        addLastField(subnetSummary, form);

        addLabel("Gateway IP Address", form);
        gatewayIpSummary = new JTextField(15);
        gatewayIpSummary.setEditable(false);
        gatewayIpSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("gatewayIp"));
        N1KVLogger.info("Summary: Gateway IP Address, "
                + (String) VSMInstallWizard.wizData.getDataMap().get("gatewayIp"));
        addLastField(gatewayIpSummary, form);

        // vcType may be null
        String vcType = (String) VSMInstallWizard.wizData.getDataMap().get("vcType");
        // dns is false unless vcType is hostname
        dns = false;
        // The DNS row, and the DNSIp entries in storeProps, generateProps and
        // genInitialOvfProperties, all depend on the dns field set here. So what gets deployed and
        // saved matches what this summary shows.
        if (vcType != null) {
            if (vcType.equals("hostname")) {
                dns = true;
                addLabel("DNS IP Address", form);
                dnsIpSummary = new JTextField(15);
                dnsIpSummary.setEditable(false);
                dnsIpSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("dnsIp"));
                N1KVLogger.info("Summary: DNS IP Address, "
                        + (String) VSMInstallWizard.wizData.getDataMap().get("dnsIp"));
                addLastField(dnsIpSummary, form);
            }
        }

        // The role is shown as stored. Later, any role other than exactly 'standalone' becomes
        // primary, both in storeProps and in start.
        addLabel("System Redundancy Role", form);
        redRoleSummary = new JTextField(15);
        redRoleSummary.setEditable(false);
        redRoleSummary.setText((String) VSMInstallWizard.wizData.getDataMap().get("vsmRedRole"));
        N1KVLogger.info("Summary: System Redundancy Role, "
                + (String) VSMInstallWizard.wizData.getDataMap().get("vsmRedRole"));
        addLastField(redRoleSummary, form);

        addLabel("Domain ID", form);
        domainId = new JTextField(15);
        domainId.setEditable(false);
        domainId.setText((String) VSMInstallWizard.wizData.getDataMap().get("domainId"));
        N1KVLogger.info("Summary: Domain ID, "
                + (String) VSMInstallWizard.wizData.getDataMap().get("domainId"));
        addLastField(domainId, form);

        // dcSvs must be a Datacenter. The row shows its toString, while storeProps stores its
        // getName, and the SVS connection path is built from its name and its parent folders.
        addLabel("Datacenter (SVS)", form);
        svsDcSummary = new JTextField(15);
        svsDcSummary.setText(((Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs")).toString());
        svsDcSummary.setEditable(false);
        N1KVLogger.info("Summary: Datacenter (SVS), "
                + ((Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs")).toString());
        addLastField(svsDcSummary, form);

        // SSH is shown as enabled regardless of the data map; no key is read for it.
        addLabel("Enable SSH", form);
        sshSummary = new JTextField(15);
        sshSummary.setText("Yes");
        sshSummary.setEditable(false);
        N1KVLogger.info("Summary: Enable SSH, Yes");
        addLastField(sshSummary, form);

        addLabel("Enable Telnet", form);
        telnetSummary = new JTextField(15);
        // telnet must be non-null. '0' shows No, and any other string, such as '1', shows Yes.
        // generateProps and genInitialOvfProperties are stricter and add EnableTelnet only for '0'
        // or '1'.
        String telnet = (String) VSMInstallWizard.wizData.getDataMap().get("telnet");
        if (telnet.equals("0")) {
            telnetSummary.setText("No");
        } else {
            telnetSummary.setText("Yes");
        }
        telnetSummary.setEditable(false);
        N1KVLogger.info("Summary: Enable Telnet, " + telnetSummary.getText());
        addLastField(telnetSummary, form);

        // These three flags say which port groups report a native VLAN row. Each must be a
        // non-null Boolean or the unboxing throws.
        boolean controlFlag = (Boolean) VSMInstallWizard.wizData.getDataMap().get("controlNativeVlanFlag");
        boolean managementFlag = (Boolean) VSMInstallWizard.wizData.getDataMap().get("managementNativeVlanFlag");
        boolean packetFlag = (Boolean) VSMInstallWizard.wizData.getDataMap().get("packetNativeVlanFlag");

        String nativeVlanStoreVal = null;
        // configFile must be non-null. When it is true, the native VLAN from the loaded file is
        // the starting value, which the control and management blocks below can overwrite.
        Boolean b = (Boolean) VSMInstallWizard.wizData.getDataMap().get("configFile");
        // a loaded config file supplies its own native vlan
        if (b) {
            nativeVlanStoreVal = (String) VSMInstallWizard.wizData.getDataMap().get("ConfigNativeVlan");
        }

        // Each enabled block finds the vswitch name in one of two ways. For a new port group it
        // takes the chosen Vswitch; otherwise it takes the vswitch of the existing Vlan. It then
        // reads the '<vswitch>NativeVlan' key. For example, an existing control Vlan on vSwitch1
        // reads vSwitch1NativeVlan, and its row is labelled 'vSwitch1 Native VLAN ID'.
        if (controlFlag) {
            String vswitch = null;
            String vlan = null;
            boolean createControl = (Boolean) VSMInstallWizard.wizData.getDataMap().get("createControlVLAN");
            if (createControl) {
                Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("controlVswitch");
                vswitch = v.getName();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName() + "NativeVlan");
            } else {
                Vlan v = (Vlan) VSMInstallWizard.wizData.getDataMap().get("controlVLAN");
                vswitch = v.getVswitch();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
            }
            addLabel(vswitch + " Native VLAN ID", form);
            controlVswitchSummary = new JTextField(15);
            controlVswitchSummary.setText(vlan);
            controlVswitchSummary.setEditable(false);
            N1KVLogger.info("Summary: " + vswitch + " Native VLAN ID: " + vlan);
            // Control always replaces the stored value, and management after it replaces it again.
            // So when both flags are set, the native VLAN of the management vswitch is the one
            // stored.
            nativeVlanStoreVal = vlan;
            addLastField(controlVswitchSummary, form);
        }

        if (managementFlag) {
            String vswitch = null;
            String vlan = null;
            boolean createManagement =
                    (Boolean) VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN");
            if (createManagement) {
                Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("managementVswitch");
                vswitch = v.getName();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName() + "NativeVlan");
            } else {
                Vlan v = (Vlan) VSMInstallWizard.wizData.getDataMap().get("managementVLAN");
                vswitch = v.getVswitch();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
            }
            addLabel(vswitch + " Native VLAN ID", form);
            managementVswitchSummary = new JTextField(15);
            managementVswitchSummary.setText(vlan);
            managementVswitchSummary.setEditable(false);
            N1KVLogger.info("Summary: " + vswitch + " Native VLAN ID: " + vlan);
            nativeVlanStoreVal = vlan;
            addLastField(managementVswitchSummary, form);
        }

        if (packetFlag) {
            String vswitch = null;
            String vlan = null;
            boolean createPacket = (Boolean) VSMInstallWizard.wizData.getDataMap().get("createPacketVLAN");
            if (createPacket) {
                Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("packetVswitch");
                vswitch = v.getName();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName() + "NativeVlan");
            } else {
                Vlan v = (Vlan) VSMInstallWizard.wizData.getDataMap().get("packetVLAN");
                vswitch = v.getVswitch();
                vlan = (String) VSMInstallWizard.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
            }
            addLabel(vswitch + " Native VLAN ID", form);
            packetVswitchSummary = new JTextField(15);
            packetVswitchSummary.setText(vlan);
            packetVswitchSummary.setEditable(false);
            N1KVLogger.info("Summary: " + vswitch + " Native VLAN ID: " + vlan);
            // Packet fills the value only while it is still null. The resulting precedence is
            // management, then control, then a non-null config-file value, then packet, and
            // finally the default of 1.
            if (nativeVlanStoreVal == null) {
                nativeVlanStoreVal = vlan;
            }
            addLastField(packetVswitchSummary, form);
        }

        // populate the storeProps with the values from above
        // values may not exist for certain fields, depending on user selections
        storeProps = new Properties();
        // Properties.setProperty rejects null values with a NullPointerException, so every key
        // written unconditionally below must be present in the data map. The optional entries are
        // guarded. selectedDatacenter must hold a Datacenter.
        storeProps.setProperty("Datacenter", ((Datacenter) VSMInstallWizard.wizData.getDataMap().get(
                "selectedDatacenter")).getName());

        if (netConfStoreVal != null) {
            storeProps.setProperty("NetConf", netConfStoreVal);
        } else {
            // that means that the default config was chosen
            storeProps.setProperty("NetConf", "Basic");
        }

        // Port-group names are stored only for Advanced and L3. Basic stores none, and L3 stores
        // no Packet. For L3 with 'control0', the control interface address, subnet and gateway are
        // added as well.
        if ("Advanced".equals(netConfStoreVal)) {
            storeProps.setProperty("Control", controlStoreVal);
            storeProps.setProperty("Management", mgmtStoreVal);
            storeProps.setProperty("Packet", packetStoreVal);
        } else if ("L3".equals(netConfStoreVal)) {
            storeProps.setProperty("Control", controlStoreVal);
            storeProps.setProperty("Management", mgmtStoreVal);
            storeProps.setProperty("L3Interface", (String) VSMInstallWizard.wizData.getDataMap().get("l3Interface"));
            storeProps.setProperty("L3Vlan", (String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue"));
            if (((String) VSMInstallWizard.wizData.getDataMap().get("l3Interface")).equals("control0")) {
                storeProps.setProperty("ControlIpV4", (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlIp"));
                storeProps.setProperty("ControlIpV4Subnet",
                        (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlSubnetValue"));
                storeProps.setProperty("ControlIpV4Gateway",
                        (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlGatewayValue"));
            }
        }

        // Host name, management IP, subnet, gateway, domain id, VM name and password are written
        // on every build. Each of these must therefore be a non-null string in the map.
        storeProps.setProperty("HostName", (String) VSMInstallWizard.wizData.getDataMap().get("switchName"));
        storeProps.setProperty("ManagementIpV4", (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp"));
        storeProps.setProperty("ManagementIpV4Subnet", (String) VSMInstallWizard.wizData
                .getDataMap().get("subnetMask"));
        storeProps.setProperty("GatewayIpV4", (String) VSMInstallWizard.wizData.getDataMap().get("gatewayIp"));
        if (dns) {
            storeProps.setProperty("DNSIp", (String) VSMInstallWizard.wizData.getDataMap().get("dnsIp"));
        }
        storeProps.setProperty("DomainId", (String) VSMInstallWizard.wizData.getDataMap().get("domainId"));
        // SvsDatacenter uses getName here, while the summary row above shows the toString of the
        // same dcSvs object.
        storeProps.setProperty("SvsDatacenter", ((Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs")).getName());
        // the role the switch is given, one that ValidateConfigPage takes: standalone or primary
        storeProps.setProperty("HARole", "standalone".equals(VSMInstallWizard.wizData.getDataMap().get("vsmRedRole"))
                ? "standalone" : "primary");
        // The password chosen for the switch is included, so the saved file carries it alongside
        // the rest of the configuration.
        storeProps.setProperty("VirtualMachine", (String) VSMInstallWizard.wizData.getDataMap().get("virtualMachineName"));
        storeProps.setProperty("Password", (String) VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));

        String telnetStoreVal = (String) VSMInstallWizard.wizData.getDataMap().get("telnet");
        // EnableTelnet mirrors the summary row: '0' is False and every other value is True.
        if (telnetStoreVal.equals("0")) {
            storeProps.setProperty("EnableTelnet", "False");
        } else {
            storeProps.setProperty("EnableTelnet", "True");
        }

        // native vlan defaults to 1
        if (nativeVlanStoreVal == null) {
            storeProps.setProperty("NativeVlan", "1");
        } else {
            storeProps.setProperty("NativeVlan", nativeVlanStoreVal);
        }

        // The save button sits in a right-aligned panel that ends the last grid row.
        JPanel saveButtonPanel = new JPanel();
        saveButtonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
        saveButton = new JButton("Save Configuration to File");
        saveButton.addActionListener(new SaveListener());
        // SaveListener acts only on the action command 'save', so these two strings must match.
        saveButton.setActionCommand("save");
        saveButtonPanel.add(saveButton);
        addLastField(saveButtonPanel, form);
    }

    /**
     * Wraps an icon in a label. A null icon, as left when resource loading fails, gives an empty
     * label that still holds its place in the row.
     */
    private JLabel getIconLabel(ImageIcon i) {
        JLabel t = new JLabel();
        t.setIcon(i);
        return t;
    }

    private void initProgressComponents() {
        // Builds the install checklist in the same grid layout as the summary and replaces it
        // entirely. Each row holds a tick label that starts hidden, a blank-mark label that starts
        // shown, and its text, and sub-steps get a tab-blank label in front as an indent.
        // ProgressThread later hides the blank and shows the tick, so both labels must stay in the
        // row and be stored in the fields it reads.
        removeAll();
        updateUI();

        initConstraints();

        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());

        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);

        // Import images
        ImageIcon icon = null;
        ImageIcon iconBlank = null;
        ImageIcon tabbed = null;
        // The ImageIcons are built only after all three reads succeed. A failure in any read
        // therefore leaves all three icons null, and the checklist still renders, only without
        // images.
        try {
            byte[] icon1 = ApplicationHelper.readResource("/resources/checkmark-small.png");
            byte[] icon2 = ApplicationHelper.readResource("/resources/checkmark-blank.png");
            byte[] icon3 = ApplicationHelper.readResource("/resources/tab-blank.png");

            icon = new ImageIcon(icon1);
            iconBlank = new ImageIcon(icon2);
            tabbed = new ImageIcon(icon3);
        } catch (Exception e) {
            e.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(e));
        }

        // The heading keeps the label's current font name and size and switches only the style to
        // bold.
        JLabel introText = new JLabel("Installation Progress: ");
        introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText
                .getFont().getSize()));
        // JPanel.add returns the component it was given, so this adds the bold label itself to the
        // form, not the new panel.
        addLastField(new JPanel().add(introText), form);

        // Each sub-step row needs its own indent label because a Swing component can sit in only
        // one container at a time. The same holds for the separate blank labels below.
        JLabel tabConfigPgControl = getIconLabel(tabbed);
        JLabel tabConfigPgMgmt = getIconLabel(tabbed);
        JLabel tabConfigPgPacket = getIconLabel(tabbed);

        JLabel tabCheckStatusPower = getIconLabel(tabbed);
        JLabel tabCheckStatusVirtDevice = getIconLabel(tabbed);
        JLabel tabCheckStatusPropSpec = getIconLabel(tabbed);
        JLabel tabCheckStatusRestart = getIconLabel(tabbed);

        JLabel tabSshConnectRegister = getIconLabel(tabbed);
        JLabel tabSshConnectSvs = getIconLabel(tabbed);

        JLabel tabCleanupPower = getIconLabel(tabbed);
        JLabel tabCleanupRemove = getIconLabel(tabbed);
        JLabel tabCleanupRestart = getIconLabel(tabbed);

        // Blank checkmarks
        configPropBlankIcon = getIconLabel(iconBlank);
        // These labels are fields because ProgressThread hides them. A new set is created on every
        // render, and ProgressThread reads the fields when its runnable runs, so it works on the
        // labels of the latest checklist.
        configPgBlankIcon = getIconLabel(iconBlank);
        configPgControlBlankIcon = getIconLabel(iconBlank);
        configPgMgmtBlankIcon = getIconLabel(iconBlank);
        configPgPacketBlankIcon = getIconLabel(iconBlank);
        setPropBlankIcon = getIconLabel(iconBlank);
        checkStatusBlankIcon = getIconLabel(iconBlank);
        checkStatusPowerBlankIcon = getIconLabel(iconBlank);
        checkStatusVirtDeviceBlankIcon = getIconLabel(iconBlank);
        checkStatusPropSpecBlankIcon = getIconLabel(iconBlank);
        checkStatusRestartBlankIcon = getIconLabel(iconBlank);
        sshConnectBlankIcon = getIconLabel(iconBlank);
        sshConnectRegisterBlankIcon = getIconLabel(iconBlank);
        sshConnectSvsBlankIcon = getIconLabel(iconBlank);
        cleanupBlankIcon = getIconLabel(iconBlank);
        cleanupPowerBlankIcon = getIconLabel(iconBlank);
        cleanupRemoveBlankIcon = getIconLabel(iconBlank);
        cleanupRestartBlankIcon = getIconLabel(iconBlank);
        validateBlankIcon = getIconLabel(iconBlank);
        installBlankIcon = getIconLabel(iconBlank);

        // Rows are added top to bottom in this order: properties, network with control, management
        // and packet sub-rows, set properties, VSM status with four sub-rows, SSH with two,
        // cleanup with three, then validation and completion.
        JPanel configProp = new JPanel();
        configProp.setLayout(new BoxLayout(configProp, BoxLayout.X_AXIS));
        configPropIcon = new JLabel();
        configPropIcon.setIcon(icon);
        // A tick label starts hidden and its blank partner starts visible, so each row shows
        // exactly one mark until its flag is raised.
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
        JLabel configPgControlText = new JLabel("  Control Vlan");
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
        JLabel configPgMgmtText = new JLabel("  Management Vlan");
        configPgMgmt.add(tabConfigPgMgmt);
        configPgMgmt.add(configPgMgmtIcon);
        configPgMgmt.add(configPgMgmtBlankIcon);
        configPgMgmt.add(configPgMgmtText);

        addLastField(configPgMgmt, form);

        // The packet row is built only outside L3. In L3, configPgPacketIcon is not replaced on
        // this render, which is why ProgressThread checks netConfL3 before touching the packet
        // tick.
        if (!netConfL3) {
            JPanel configPgPacket = new JPanel();
            configPgPacket.setLayout(new BoxLayout(configPgPacket, BoxLayout.X_AXIS));
            configPgPacketIcon = new JLabel();
            configPgPacketIcon.setIcon(icon);
            configPgPacketIcon.setVisible(false);
            JLabel configPgPacketText = new JLabel("  Packet Vlan");
            configPgPacket.add(tabConfigPgPacket);
            configPgPacket.add(configPgPacketIcon);
            configPgPacket.add(configPgPacketBlankIcon);
            configPgPacket.add(configPgPacketText);

            addLastField(configPgPacket, form);
        }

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
        JLabel checkStatusText = new JLabel("  Checking VSM Status");
        checkStatus.add(checkStatusIcon);
        checkStatus.add(checkStatusBlankIcon);
        checkStatus.add(checkStatusText);

        addLastField(checkStatus, form);

        JPanel checkStatusPower = new JPanel();
        checkStatusPower.setLayout(new BoxLayout(checkStatusPower, BoxLayout.X_AXIS));
        checkStatusPowerIcon = new JLabel();
        checkStatusPowerIcon.setIcon(icon);
        checkStatusPowerIcon.setSize(40, 40);
        checkStatusPowerIcon.setVisible(false);
        JLabel checkStatusPowerText = new JLabel("  VSM Powered Off");
        checkStatusPower.add(tabCheckStatusPower);
        checkStatusPower.add(checkStatusPowerIcon);
        checkStatusPower.add(checkStatusPowerBlankIcon);
        checkStatusPower.add(checkStatusPowerText);

        addLastField(checkStatusPower, form);

        JPanel checkStatusVirtDevice = new JPanel();
        checkStatusVirtDevice
                .setLayout(new BoxLayout(checkStatusVirtDevice, BoxLayout.X_AXIS));
        checkStatusVirtDeviceIcon = new JLabel();
        checkStatusVirtDeviceIcon.setIcon(icon);
        checkStatusVirtDeviceIcon.setSize(40, 40);
        checkStatusVirtDeviceIcon.setVisible(false);
        JLabel checkStatusVirtDeviceText =
                new JLabel("  Configuring Virtual Device Specification");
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
        JLabel checkStatusRestartText = new JLabel("  Restarting VSM");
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
        JLabel sshConnectText =
                new JLabel("  Establishing SSH Connection (this may take a few minutes)");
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

        JPanel cleanupPower = new JPanel();
        cleanupPower.setLayout(new BoxLayout(cleanupPower, BoxLayout.X_AXIS));
        cleanupPowerIcon = new JLabel();
        cleanupPowerIcon.setIcon(icon);
        cleanupPowerIcon.setSize(40, 40);
        cleanupPowerIcon.setVisible(false);
        JLabel cleanupPowerText = new JLabel("  Powering Off VSM");
        cleanupPower.add(tabCleanupPower);
        cleanupPower.add(cleanupPowerIcon);
        cleanupPower.add(cleanupPowerBlankIcon);
        cleanupPower.add(cleanupPowerText);

        addLastField(cleanupPower, form);

        JPanel cleanupRemove = new JPanel();
        cleanupRemove.setLayout(new BoxLayout(cleanupRemove, BoxLayout.X_AXIS));
        cleanupRemoveIcon = new JLabel();
        cleanupRemoveIcon.setIcon(icon);
        cleanupRemoveIcon.setSize(40, 40);
        cleanupRemoveIcon.setVisible(false);
        JLabel cleanupRemoveText = new JLabel("  Removing Ovf Properties");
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
        JLabel cleanupRestartText = new JLabel("  Restarting VSM");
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
        JLabel validateText = new JLabel("  Validating Install (this may take a few minutes)");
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
        JLabel installText = new JLabel("  Installation Completed");
        install.add(installIcon);
        install.add(installBlankIcon);
        install.add(installText);

        addLastField(install, form);

    }

    /**
     * Clears the panel and then fills it again with the additional progress information. Place calls to this wherever
     * you need to update the screen
     */
    private void renderProgress() {
        // start calls this once, before the install begins, to replace the summary form with the
        // checklist. After that, the progress thread updates the labels in place rather than
        // rebuilding the checklist.
        removeAll();
        initProgressComponents();
    }

    /**
     * Sets up the GridBag constraints for drawing the screen
     */
    public void initConstraints() {
        // lastConstraints ends a row (REMAINDER) and takes all spare width. middleConstraints is a
        // clone that stops one cell short of the end (RELATIVE). labelConstraints is a clone one
        // cell wide with no spare width. Cloning shares the fill, the north-west anchor and the
        // 1-pixel insets, and because GridBagLayout copies constraints in setConstraints, the same
        // objects are reused for every component.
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
     * The parent must use GridBagLayout, or the cast throws ClassCastException. The component
     * closes the current row, so the next component starts a new one.
     */
    public void addLastField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }

    /**
     * Places a component in the next single grid cell without ending the row, so it is followed by
     * addLastField to complete a label-field pair.
     */
    public void addLabel(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }

    /**
     * Creates the label from the text, places it with the label constraints and returns it.
     */
    public JLabel addLabel(String s, Container parent) {
        JLabel c = new JLabel(s);
        addLabel(c, parent);
        return c;
    }

    /**
     * Places a component with RELATIVE width, which leaves only the last cell of the row for the
     * following addLastField.
     */
    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }

    // 0 is success, -1 means the host was not found
    private boolean checkError(int status, ResultProgressHandle progress) {
        // Checks the status codes returned by VcHelper calls. A status of 0 returns true. Any
        // other value is logged, with a second line added for -1. The progress handle is then
        // failed with a message naming the temp folder, and false is returned. The caller must
        // then clear busy and return, as every call site in start does. For example, a status of 2
        // fails without the host line.
        if (status != 0) {
            N1KVLogger
                    .severe("An error has occured. The VC may have been modified during processing.");
            if (status == -1) {
                N1KVLogger.severe("HostMOR found as null.");
            }
            String tempDir = System.getProperty("java.io.tmpdir");
            progress.failed("An error has occured. Please try manually. See installer logs at "
                    + tempDir, false);
            return false;
        }

        return true;
    }

    /**
     * Holds the Properties object holding the values to be written to the installer.conf file.
     */
    Properties storeProps = null;

    /**
     * Read-only text fields for the summary rows, replaced on every initComponents. A
     * mode-specific field keeps whatever an earlier build left in it when the current mode skips
     * that row.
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
    JTextField l3InterfaceSummary = null;
    JTextField l3MgmtHostVlanSummary = null;
    JTextField l3ControlIpSummary = null;
    JTextField l3ControlSubnetSummary = null;
    JTextField l3ControlGatewaySummary = null;
    JTextField l3ControlVlanSummary = null;
    JTextField l3ControlHostVlanSummary = null;
    JButton saveButton = null;

    // need to display the dnsIp textbox conditionally, depending on if vcType
    // is hostname or not
    private boolean dns;

    /**
     * Exactly one of these is true after initComponents. netConfL3 is also read by
     * initProgressComponents, LoadData.start and ProgressThread, so they all follow the
     * configuration that the summary last showed.
     */
    private boolean netConfBasic;
    private boolean netConfAdv;
    private boolean netConfL3;

    // Progress labels
    private JLabel configPropIcon;
    /**
     * Each step has a pair of labels. The ...Icon label carries the tick and starts hidden, and
     * the ...BlankIcon label carries the blank mark and starts shown. initProgressComponents
     * writes each pair, and the runnable that ProgressThread posts to the event thread reads them.
     */
    private JLabel configPropBlankIcon;
    private JLabel configPgIcon;
    private JLabel configPgBlankIcon;
    private JLabel configPgControlIcon;
    private JLabel configPgControlBlankIcon;
    private JLabel configPgMgmtIcon;
    private JLabel configPgMgmtBlankIcon;
    private JLabel configPgPacketIcon;
    private JLabel configPgPacketBlankIcon;
    private JLabel setPropIcon;
    private JLabel setPropBlankIcon;
    private JLabel checkStatusIcon;
    private JLabel checkStatusBlankIcon;
    private JLabel checkStatusPowerIcon;
    private JLabel checkStatusPowerBlankIcon;
    private JLabel checkStatusVirtDeviceIcon;
    private JLabel checkStatusVirtDeviceBlankIcon;
    private JLabel checkStatusPropSpecIcon;
    private JLabel checkStatusPropSpecBlankIcon;
    private JLabel checkStatusRestartIcon;
    private JLabel checkStatusRestartBlankIcon;
    private JLabel sshConnectIcon;
    private JLabel sshConnectBlankIcon;
    private JLabel sshConnectRegisterIcon;
    private JLabel sshConnectRegisterBlankIcon;
    private JLabel sshConnectSvsIcon;
    private JLabel sshConnectSvsBlankIcon;
    private JLabel cleanupIcon;
    private JLabel cleanupBlankIcon;
    private JLabel cleanupPowerIcon;
    private JLabel cleanupPowerBlankIcon;
    private JLabel cleanupRemoveIcon;
    private JLabel cleanupRemoveBlankIcon;
    private JLabel cleanupRestartIcon;
    private JLabel cleanupRestartBlankIcon;
    private JLabel validateIcon;
    private JLabel validateBlankIcon;
    private JLabel installIcon; // "Complete"
    private JLabel installBlankIcon;

    /**
     * Shared templates set by initConstraints and applied by the add helpers to each new
     * component.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;

    /**
     * Writes storeProps in Properties text format, with a header comment, into memory. It then
     * offers the result through the JNLP save dialog with installer.conf as the suggested file
     * name.
     */
    class SaveListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("save")) {
                FileSaveService fss = null;
                FileContents fileContents = null;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    // If storing fails, the error is only logged, and whatever had been written to
                    // the buffer is still offered for saving.
                    storeProps.store(baos, "Nexus 1000V Installation Config");
                } catch (IOException e1) {
                    N1KVLogger.info(VSMInstallWizard.stack2string(e1));
                }
                // The JNLP save call takes an InputStream, so the in-memory text is turned back
                // into bytes for it.
                ByteArrayInputStream is = new ByteArrayInputStream(baos.toString().getBytes());
                try {
                    // ServiceManager.lookup throws when the application is not running under JNLP.
                    // The exception is dropped, fss stays null and no dialog opens, so the else
                    // branch below logs a cancelled request.
                    fss =
                            (FileSaveService) ServiceManager
                                    .lookup("javax.jnlp.FileSaveService");
                } catch (UnavailableServiceException exc) {
                }

                // Any exception from the dialog is logged, and fileContents stays null.
                if (fss != null) {
                    try {
                        fileContents = fss.saveFileDialog(null, null, is, "installer.conf");
                    } catch (Exception exc) {
                        N1KVLogger.severe("Save command failed: "
                                + VSMInstallWizard.stack2string(exc));
                    }
                }

                // saveFileDialog returns null when the user cancels. fileContents is also null
                // after a dialog failure, so only a non-null result is logged as saved.
                if (fileContents != null) {
                    try {
                        N1KVLogger.info("Saved file: " + fileContents.getName());
                    } catch (IOException exc) {
                        N1KVLogger.severe("Problem saving file: "
                                + VSMInstallWizard.stack2string(exc));
                    }
                } else {
                    N1KVLogger.info("User canceled save request.");
                }
            }

        }
    }

    /**
     * Runs the installation in the background
     */
    class LoadData extends WizardPanelNavResult {

        /**
         * The result is already flagged busy when allowNext or allowFinish returns it. start sets
         * busy again, and each return in start clears it.
         */
        LoadData() {
            setBusy(true);
        }

        // This method creates the list of properties to populate the OVF
        // template
        private ArrayList<Property> generateProps() {
            // Builds the properties handed to VcHelper.configVSM. The control and packet VLANs are
            // stored in one of two shapes: a Vlan object for an existing port group, or a string
            // for a new one. Both shapes resolve to a VLAN id string, and an id of 0 is replaced
            // by the native VLAN from the '<vswitch>NativeVlan' key.
            Object controlVlanFinder = VSMInstallWizard.wizData.getDataMap().get("controlVLAN");
            Object packetVlanFinder = VSMInstallWizard.wizData.getDataMap().get("packetVLAN");
            String control = null;
            String packet = null;

            if (controlVlanFinder instanceof Vlan) {

                int controlVlanId = ((Vlan) controlVlanFinder).getId();
                // For example, an existing Vlan with id 0 on vSwitch0 yields the value stored
                // under vSwitch0NativeVlan, while an id of 260 yields '260'.
                if (controlVlanId != 0)
                    control = (Integer.toString(((Vlan) controlVlanFinder).getId()));
                else {
                    String vswitch = ((Vlan) controlVlanFinder).getVswitch();
                    control = (String) VSMInstallWizard.wizData.getDataMap().get(vswitch + "NativeVlan");
                }
                if (control != null) {
                    N1KVLogger.info("1. Control vlan property: " + control);
                }

            } else {
                try {
                    // In the string shape, '0' looks up the native VLAN of controlVswitch, and any
                    // other number is used as given. A non-number or a null throws into the catch,
                    // which leaves control null, and the property is still added with that null
                    // value.
                    if (Integer.parseInt((String) controlVlanFinder) == 0) {
                        Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("controlVswitch");
                        if (v != null) {
                            control =
                                    (String) VSMInstallWizard.wizData.getDataMap().get(v.getName() + "NativeVlan");
                        } else {
                            N1KVLogger
                                    .severe("2. ERROR: No control vlan is set, you shouldn't be here.");
                        }
                    } else {
                        control = (String) controlVlanFinder;
                    }
                    if (control != null) {
                        N1KVLogger.info("2: Control vlan property: " + control);
                    }
                } catch (Exception e) {
                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                }
            }

            // Packet resolves exactly as control does, using packetVLAN and packetVswitch.
            if (packetVlanFinder instanceof Vlan) {

                int packetVlanId = ((Vlan) packetVlanFinder).getId();
                if (packetVlanId != 0)
                    packet = (Integer.toString(((Vlan) packetVlanFinder).getId()));
                else {
                    String vswitch = ((Vlan) packetVlanFinder).getVswitch();
                    packet = (String) VSMInstallWizard.wizData.getDataMap().get(vswitch + "NativeVlan");
                }
                if (packet != null) {
                    N1KVLogger.info("1. Packet vlan property: " + packet);
                }
            } else {
                try {
                    if (Integer.parseInt((String) packetVlanFinder) == 0) {
                        Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("packetVswitch");
                        if (v != null) {
                            packet =
                                    (String) VSMInstallWizard.wizData.getDataMap().get(v.getName() + "NativeVlan");
                        } else {
                            N1KVLogger
                                    .severe("2. ERROR: No packet vlan is set, you shouldn't be here.");
                        }
                    } else {
                        packet = (String) packetVlanFinder;
                    }
                    if (packet != null) {
                        N1KVLogger.info("2: Packet vlan property: " + packet);
                    }
                } catch (Exception e) {
                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                }
            }

            N1KVLogger.info("Final Property Control Vlan: " + control);
            N1KVLogger.info("Final Property Packet Vlan: " + packet);

            // The switch over indices 0 to 13 fixes the property order. Twelve entries are always
            // added. EnableTelnet is added only for a telnet value of '0' or '1', and DNSIp only
            // when dns is set, so the list holds 12 to 14 properties.
            ArrayList<Property> p = new ArrayList<Property>();
            for (int i = 0; i < 14; i++) {
                String tmp = null;
                switch (i) {
                case (0):
                    p.add(new Property("DomainId",
                            (String) VSMInstallWizard.wizData.getDataMap().get("domainId")));
                    break;
                case (1):// packet
                    p.add(new Property("PacketVlan", packet));
                    break;
                case (2):// control
                    p.add(new Property("ControlVlan", control));
                    break;
                case (3):
                    p.add(new Property("ManagementIpV4",
                            (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp")));
                    break;
                case (4):
                    p.add(new Property("GatewayIpV4",
                            (String) VSMInstallWizard.wizData.getDataMap().get("gatewayIp")));
                    break;
                case (5):
                    p.add(new Property("HostName",
                            (String) VSMInstallWizard.wizData.getDataMap().get("switchName")));
                    break;
                case (6):
                    p.add(new Property("Password",
                            (String) VSMInstallWizard.wizData.getDataMap().get("vsmPassword")));
                    break;
                case (7):
                    // VcenterIpV4 takes the raw vcUrl string, which the SVS connection in start
                    // also uses as its remote address.
                    tmp = (String) VSMInstallWizard.wizData.getDataMap().get("vcUrl");
                    p.add(new Property("VcenterIpV4", tmp));
                    break;
                case (8):
                    p.add(new Property("DatacenterName",
                            ((Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs")).toString()));
                    N1KVLogger.info("svs datacenter: "
                            + ((Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs")).toString());
                    break;
                case (9):
                    // mgmt vlan
                    Object mgmtVlan = VSMInstallWizard.wizData.getDataMap().get("managementVLAN");
                    // managementVLAN uses the same two shapes, but a Vlan id is used as it is: an
                    // id of 0 is not replaced by a native VLAN here.
                    if (mgmtVlan instanceof Vlan) {
                        p.add(new Property("ManagementVlan", Integer
                                .toString(((Vlan) mgmtVlan).getId())));
                    } else {
                        p.add(new Property("ManagementVlan", (String) mgmtVlan));
                    }
                    break;
                case (10):
                    // A null subnet mask is logged and passed through unchanged as the property
                    // value.
                    String netmask = (String) VSMInstallWizard.wizData.getDataMap().get("subnetMask");
                    N1KVLogger.info("ipsubnet:" + netmask);
                    p.add(new Property("ManagementIpV4Subnet", netmask));
                    break;
                case (11):
                    // A telnet value other than '0' or '1', including null, adds no EnableTelnet
                    // property at all.
                    String telnet = (String) VSMInstallWizard.wizData.getDataMap().get("telnet");
                    if (telnet != null) {
                        if (telnet.equals("0")) {
                            p.add(new Property("EnableTelnet", "False"));
                        } else if (telnet.equals("1")) {
                            p.add(new Property("EnableTelnet", "True"));
                        }
                    }
                    break;
                case (12):
                    p.add(new Property("OvfDeployment", "installer"));
                    break;
                case (13):
                    // DNSIp follows the dns field that the last initComponents set, so the summary
                    // must have been built before this runs.
                    if (dns) {
                        p.add(new Property("DNSIp",
                                (String) VSMInstallWizard.wizData.getDataMap().get("dnsIp")));
                    }
                    break;
                default:
                    N1KVLogger.info("You shouldn't be here");
                    break;
                }
            }
            return p;
        }

        private String parseError(String error) {

            // Pulls a readable message out of a stack-trace string. The text after 'faultString: '
            // up to the next newline becomes the message; 13 is the length of that marker. If the
            // marker is missing, or no newline follows it, the result is the empty string. For
            // example, 'faultString: Bad request' followed by a newline gives 'Bad request'.
            String outputMessage = new String();
            int start = error.indexOf("faultString: ");
            if (start != -1) {
                int end = error.indexOf('\n', start);
                if (end != -1) {
                    outputMessage = error.substring(start + 13, end);
                    // Permission faults get a second pass. The line after 'NoPermissionFault:' (18
                    // characters) is searched for a privilegeId element, and its content after the
                    // 13-character opening tag is appended. For example, a line holding
                    // '<privilegeId>Extension.Register</privilegeId>' adds 'Extension.Register'
                    // after the fixed sentence. If any marker is missing, only the fault string is
                    // returned.
                    if (outputMessage.contains("Permission")) {
                        // parse the permission error even more
                        int startPerm = error.indexOf("NoPermissionFault:");
                        if (startPerm != -1) {
                            int endPerm = error.indexOf('\n', startPerm);
                            if (endPerm != -1) {
                                String permError = error.substring(startPerm + 18, endPerm);
                                startPerm = permError.indexOf("<privilegeId>");
                                if (startPerm != -1) {
                                    endPerm = permError.indexOf("</privilegeId>", startPerm);
                                    if (endPerm != -1) {
                                        permError =
                                                permError.substring(startPerm + 13, endPerm);
                                        outputMessage +=
                                                " The selected vCenter user needs the following permission: ";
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

        private OvfNetworkMapping[] genInitialNetworkMapping() {
            // This method creates the list of labels for initial network
            // mapping to the OVF
            // template
            ArrayList<OvfNetworkMapping> networks = new ArrayList<OvfNetworkMapping>();
            // Creates three mappings named Control, Management and Packet, in that order, each
            // with a null network reference. The copy into the array keeps that order.
            networks.add(createNetwork("Control", null));
            networks.add(createNetwork("Management", null));
            networks.add(createNetwork("Packet", null));

            OvfNetworkMapping[] networkMapping = new OvfNetworkMapping[networks.size()];
            for (int i = 0; i < networkMapping.length; i++) {
                networkMapping[i] = networks.get(i);
            }
            return networkMapping;
        }

        // create this ovf property list
        private KeyValue[] genInitialOvfProperties() {
            // These are the values the VM is deployed with through importVApp. HARole starts as
            // standalone, and the password starts as a fixed default with user admin. Later, the
            // role is changed only for a non-standalone choice, and sendConfPass replaces the
            // password. Nine entries are always present, EnableTelnet only for '0' or '1', and
            // DNSIp only when dns is set.
            String ip = (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp");
            String netmask = (String) VSMInstallWizard.wizData.getDataMap().get("subnetMask");
            String gateway = (String) VSMInstallWizard.wizData.getDataMap().get("gatewayIp");
            String domainId = (String) VSMInstallWizard.wizData.getDataMap().get("domainId");
            String hostName = (String) VSMInstallWizard.wizData.getDataMap().get("switchName");
            String telnet = (String) VSMInstallWizard.wizData.getDataMap().get("telnet");

            ArrayList<KeyValue> props = new ArrayList<KeyValue>();
            props.add(createProp("OvfDeployment", "installer"));
            props.add(createProp("HARole", "standalone")); // standalone first
            props.add(createProp("DomainId", domainId));
            props.add(createProp("Password", "Cisco123")); // DEFAULT,
            // overwritten
            // later
            props.add(createProp("ManagementIpV4", ip));
            props.add(createProp("ManagementIpV4Subnet", netmask));
            props.add(createProp("GatewayIpV4", gateway));
            // VcenterIpV4, DatacenterName not set here
            props.add(createProp("Username", "admin"));
            props.add(createProp("HostName", hostName));
            if (telnet != null) {
                if (telnet.equals("0")) {
                    props.add(createProp("EnableTelnet", "False"));
                } else if (telnet.equals("1")) {
                    props.add(createProp("EnableTelnet", "True"));
                }
            }
            // dns is initialized to false
            if (dns) {
                props.add(createProp("DNSIp",
                        (String) VSMInstallWizard.wizData.getDataMap().get("dnsIp")));
            }

            // Copies the list, in order, into the array form that importVApp takes.
            KeyValue[] keys = new KeyValue[props.size()];
            for (int i = 0; i < keys.length; i++) {
                keys[i] = (KeyValue) props.get(i);
            }
            return keys;
        }

        /**
         * Pairs an OVF network name with a network reference, which genInitialNetworkMapping
         * passes as null.
         */
        private OvfNetworkMapping createNetwork(String name, ManagedObjectReference networkMor) {
            OvfNetworkMapping onm = new OvfNetworkMapping();
            onm.setName(name);
            onm.setNetwork(networkMor);
            return onm;
        }

        /**
         * Builds one key/value entry for the OVF property list.
         */
        private KeyValue createProp(String key, String value) {
            KeyValue kv = new KeyValue();
            kv.setKey(key);
            kv.setValue(value);
            return kv;
        }

        public void start(Map settings, ResultProgressHandle progress) {
            // Swaps the summary for the checklist first, because the runnable that the progress
            // thread posts reads the label fields set by initProgressComponents. There are ten
            // steps: deploy, power on, properties, network, set properties, VSM state, SSH,
            // cleanup, validation and completion. currentStep is incremented before each one, so
            // it reaches 10 at the end.
            renderProgress();
            setBusy(true);
            int currentStep = 1;
            int totalSteps = 10;
            // pt drives the checklist and is also handed to VcHelper.initProgress, so code holding
            // it there can raise flags too. start itself never raises the four VSM-status flags or
            // the three cleanup sub-flags.
            ProgressThread pt = new ProgressThread(progress);

            // background thread that updates the progress checkmarks

            Thread runner = new Thread(pt);
            runner.start();
            // The finally block at the end interrupts the runner on every way out of this try.
            // That includes the early returns after failures and any exception that is not caught.
            try {

            VcHelper.initProgress(pt);

            String vmName = (String) VSMInstallWizard.wizData.getDataMap().get("virtualMachineName");
            String hostName = (String) VSMInstallWizard.wizData.getDataMap().get("selectedHost");
            Datastore ds = (Datastore) VSMInstallWizard.wizData.getDataMap().get("selectedDatastore");
            String ovfFile = (String) VSMInstallWizard.wizData.getDataMap().get("ovfFile");
            String vmdkFile = (String) VSMInstallWizard.wizData.getDataMap().get("vmdkFile");

            // Import VApp
            progress.setProgress("Deploying VSM VM...", currentStep, totalSteps);
            // The log line reaches the datacenter through the datastore's host, so
            // selectedDatastore must have a host with a datacenter, or this throws before
            // deployment.
            N1KVLogger.info("Deploying VSM VM...");
            N1KVLogger.info("Datacenter: " + ds.getHost().getDatacenter().getName());
            N1KVLogger.info("OVF: " + ovfFile);
            N1KVLogger.info("VMDK: " + vmdkFile);
            // A failed import ends the install at once. The step is failed with the temp folder in
            // the message, busy is cleared, and no later step runs. Deployment uses the host of
            // the datastore and the initial OVF properties; vmdkFile is only logged.
            try {
                VcHelper.importVApp(ds.getHost(), ovfFile, vmName, ds, genInitialOvfProperties());
            } catch (Exception e2) {
                N1KVLogger.severe(VSMInstallWizard.stack2string(e2));
                String tempDir = System.getProperty("java.io.tmpdir");
                progress.failed("Error deploying the VSM VM. Please try manually. See installer logs at "
                                + tempDir, false);
                setBusy(false);
                return;
            }

            // Power on the VSM
            currentStep++;
            progress.setProgress("Powering On VSM...", currentStep, totalSteps);
            N1KVLogger.info("Powering On VSM...");
            // A power-on failure ends the install in the same way as a failed import.
            try {
                VcHelper.powerOnVapp(ds.getHost(), vmName);
            } catch (Exception e2) {
                N1KVLogger.severe(VSMInstallWizard.stack2string(e2));
                String tempDir = System.getProperty("java.io.tmpdir");
                progress.failed("Error powering on the VSM VM. Please try manually. See installer logs at "
                                + tempDir, false);
                setBusy(false);
                return;
            }
            // the migration pages work on the deployed VM
            VSMInstallWizard.wizData.getDataMap().put("selectedVm", VcHelper.getVMByName(vmName));

            try {
                N1KVLogger.info("Sleep start.");
                // Waits 90000 ms (90 seconds) after power-on before any further step. An interrupt
                // only prints its trace, and the install then continues at once.
                Thread.currentThread().sleep(90000);
                N1KVLogger.info("Sleep end.");
            } catch (InterruptedException e2) {
                e2.printStackTrace();
            }

            // Configure Network
            currentStep++;
            // True when any port group used by this mode is to be created; L3 ignores
            // createPacketVLAN. Each flag that is read must be a non-null Boolean. The || stops at
            // the first true flag, so later keys are not unboxed.
            boolean createPortGroup = false;
            if (!netConfL3) {
                if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("createPacketVLAN")
                        || (Boolean) VSMInstallWizard.wizData.getDataMap().get("createControlVLAN")
                        || (Boolean) VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN")) {
                    createPortGroup = true;
                }
            } else
            // L3
            {
                if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("createControlVLAN")
                        || (Boolean) VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN")) {
                    createPortGroup = true;
                }
            }

            // Properties
            progress.setProgress("Configuring Properties...", currentStep, totalSteps);
            N1KVLogger.info("Configuring Properties...");

            String vsmName = (String) VSMInstallWizard.wizData.getDataMap().get("virtualMachineName");
            String hostIp = (String) VSMInstallWizard.wizData.getDataMap().get("selectedHost");

            // This step only logs and raises its tick. The datacenter lookup below still requires
            // selectedDatacenter to hold a Datacenter, or it throws out of start.
            N1KVLogger.info("Processing on the selected host: " + hostIp);
            ((Datacenter) VSMInstallWizard.wizData.getDataMap().get("selectedDatacenter"))
                    .getName();

            N1KVLogger.info("Configuring Properties...completed");
            pt.setConfPropFlag(true);

            // Port Groups
            currentStep++;
            progress.setProgress("Configuring Network...", currentStep, totalSteps);
            if (createPortGroup) {
                N1KVLogger.info("Configuring Port Groups...");
                // When a port group is to be created, controlVLAN must hold a numeric string.
                // filteredPgrps is searched by exact name. If the name is not found, addPortgroup
                // runs on the selected host. If it is found with a different id, reconfigPortgroup
                // moves it to the new VLAN. If it is found with the same id, nothing is sent. For
                // example, 'ctrl' listed with id 100 and controlVLAN '200' is reconfigured to 200.
                if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("createControlVLAN")) {
                    String controlVswitch = ((Vswitch) VSMInstallWizard.wizData.getDataMap().get(
                            "controlVswitch")).getName();
                    String name = (String) VSMInstallWizard.wizData.getDataMap().get("controlName");
                    boolean found = false;
                    int pgId = -1;
                    // filteredPgrps must be present in the data map. A null list would throw at
                    // size(), before any port group is sent.
                    ArrayList<Vlan> filteredPgrps = (ArrayList<Vlan>) VSMInstallWizard.wizData.getDataMap().get(
                            "filteredPgrps");
                    for (int count = 0; count < filteredPgrps.size(); count++) {
                        if (filteredPgrps.get(count).getName().equals(name)) {
                            found = true;
                            pgId = filteredPgrps.get(count).getId();
                            break;
                        }
                    }
                    if (found == false) {
                        // add a portgroup here
                        int vlan =
                                Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get(
                                        "controlVLAN"));
                        try {
                            int ret = VcHelper.addPortgroup(new Host(hostIp),
                                    controlVswitch, name, vlan);

                            // Only a nonzero status stops the install here. A RuntimeFault or
                            // RemoteException from the call is logged, and the flow goes on to the
                            // next port group.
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
                    } else {
                        int vlan =
                                Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get(
                                        "controlVLAN"));
                        // pgId is compared with the parsed VLAN id as integers, so '0200' and 200
                        // count as the same and no reconfiguration is sent.
                        if (vlan != pgId) {
                            try {
                                // the vlan id needs to be modified
                                int ret = VcHelper.reconfigPortgroup(new Host(
                                        hostIp),
                                        controlVswitch, name, vlan);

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
                // The control tick is raised whether or not a control port group was created, so a
                // skipped step still shows as done.
                pt.setConfigPgControlFlag(true);
                // Management repeats the control logic with managementVswitch, managementName and
                // managementVLAN, and it stops the install under the same conditions.
                if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN")) {
                    String managementVswitch = ((Vswitch) VSMInstallWizard.wizData.getDataMap().get(
                            "managementVswitch")).getName();
                    String name = (String) VSMInstallWizard.wizData.getDataMap().get("managementName");
                    boolean found = false;
                    int pgId = -1;
                    ArrayList<Vlan> filteredPgrps = (ArrayList<Vlan>) VSMInstallWizard.wizData.getDataMap().get(
                            "filteredPgrps");
                    for (int count = 0; count < filteredPgrps.size(); count++) {
                        if (filteredPgrps.get(count).getName().equals(name)) {
                            found = true;
                            pgId = filteredPgrps.get(count).getId();
                            break;
                        }
                    }
                    if (found == false) {
                        // add a portgroup here
                        int vlan =
                                Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get(
                                        "managementVLAN"));
                        try {
                            int ret = VcHelper.addPortgroup(new Host(hostIp),
                                    managementVswitch, name, vlan);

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
                    } else {
                        int vlan =
                                Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get(
                                        "managementVLAN"));
                        if (vlan != pgId) {

                            // the vlan id needs to be modified
                            try {
                                int ret = VcHelper.reconfigPortgroup(new Host(
                                        hostIp),
                                        managementVswitch, name, vlan);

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
                // The packet port group is handled only outside L3. In L3, the packet flag stays
                // down on this path, and the network row relies on the explicit setConfigPgFlag
                // below.
                if (!netConfL3) {
                    if ((Boolean) VSMInstallWizard.wizData.getDataMap().get("createPacketVLAN")) {
                        String packetVswitch = ((Vswitch) VSMInstallWizard.wizData.getDataMap().get(
                                "packetVswitch")).getName();
                        boolean found = false;
                        String name =
                                (String) VSMInstallWizard.wizData.getDataMap().get("packetName");
                        int pgId = -1;
                        ArrayList<Vlan> filteredPgrps = (ArrayList<Vlan>) VSMInstallWizard.wizData.getDataMap().get(
                                "filteredPgrps");
                        for (int count = 0; count < filteredPgrps.size(); count++) {
                            if (filteredPgrps.get(count).getName().equals(name)) {
                                found = true;
                                pgId = filteredPgrps.get(count).getId();
                                break;
                            }
                        }
                        if (found == false) {
                            // add a portgroup here
                            int vlan =
                                    Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get(
                                            "packetVLAN"));
                            try {
                                int ret = VcHelper.addPortgroup(new Host(hostIp),
                                        packetVswitch, name, vlan);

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
                        } else {
                            int vlan =
                                    Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get(
                                            "packetVLAN"));
                            if (vlan != pgId) {
                                try {
                                    // the vlan id needs to be
                                    // modified
                                    int ret = VcHelper.reconfigPortgroup(new Host(
                                            hostIp), packetVswitch, name,
                                            vlan);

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
            } else {
                // portgroups already exist, return tick marks
                pt.setConfigPgControlFlag(true);
                pt.setConfigPgMgmtFlag(true);
                pt.setConfigPgPacketFlag(true);
                pt.setConfigPgFlag(true);
            }

            // if it's L3, we need to make vlan, port profile here first
            if (netConfL3) {
                // In L3, the switch is configured directly before the properties are set. A
                // session to the management IP, using the deployed default credentials, creates
                // the host VLAN. It then creates an access-mode VEthernet port profile that is L3
                // capable, with that VLAN as both the allowed and the system VLAN, and saves the
                // running configuration. For example, l3HostVlanValue '10' creates VLAN 10 and a
                // profile allowing VLAN 10.
                N1kv n1kv = new N1kv();
                n1kv.setIpAddress((String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp"));
                n1kv.setUsername("admin");
                // the user's password is only set later by sendConfPass, so the deployed default applies here
                n1kv.setPassword("Cisco123");

                PortProfileInfo ppf = new PortProfileInfo();
                ppf.setName("n1kv-L3");
                ppf.setType("VEthernet");
                ppf.setMode("access");
                ppf.setL3Capability(true);
                ppf.setAllowedVlan((String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue"));
                ppf.setSystemVlan((String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue"));

                // parseInt throws on a non-numeric host VLAN. Nothing here catches it, so it
                // leaves start, and only the finally block runs.
                n1kv.sendVlanCreation(Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get(
                        "l3HostVlanValue")));
                n1kv.sendPortProfileConfig(ppf);
                n1kv.sendCopyRunConfig();
                pt.setConfigPgFlag(true);
            }

            // Set Properties
            currentStep++;
            progress.setProgress("Setting Properties...", currentStep, totalSteps);
            N1KVLogger.info("Setting Properties...");
            // The properties are only built here. They reach the VM through configVSM in the next
            // step.
            ArrayList<Property> props = generateProps();
            pt.setSetPropFlag(true);
            N1KVLogger.info("Setting Properties...completed");

            // Configure the VSM
            currentStep++;
            progress.setProgress("Checking VSM State...", currentStep, totalSteps);
            try {
                // A nonzero status fails through checkError. An exception takes a different exit:
                // complete is set to false and errorDetail to the message from parseError in the
                // data map. The step then finishes with PROCEED instead of failing, so the wizard
                // moves on with those two entries set.
                int ret = VcHelper.configVSM(hostIp, props);

                boolean success = checkError(ret, progress);
                if (!success) {
                    setBusy(false);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                String error = VSMInstallWizard.stack2string(e);
                N1KVLogger.severe(error);
                VSMInstallWizard.wizData.getDataMap().put("complete", Boolean.FALSE);
                String errorDetail = parseError(error);
                VSMInstallWizard.wizData.getDataMap().put("errorDetail", errorDetail);
                setBusy(false);
                progress.finished(WizardPanelNavResult.PROCEED);
                return;
            }

            // SVS connection, extension install
            currentStep++;
            progress.setProgress("Establishing SSH Connection...", currentStep,
                    totalSteps);
            N1KVLogger.info("Configuring VSM...");
            String n1kIp = (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp");
            String n1kPass = (String) VSMInstallWizard.wizData.getDataMap().get("vsmPassword");

            try {
                // The VM was deployed with the default password from genInitialOvfProperties. This
                // logs in with that default and sets the password the user chose, so it must run
                // before any session that uses n1kPass. A failure here ends the install.
                N1kv.sendConfPass(n1kIp, "admin", "Cisco123", n1kPass);
            } catch (Exception e1) {
                e1.printStackTrace();
                N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
                String tempDir = System.getProperty("java.io.tmpdir");
                progress.failed("Error setting the VSM password. Please try configuration manually. See installer logs at "
                                + tempDir, false);
                setBusy(false);
                return;
            }
            // now use the right password
            N1kv n1kv = new N1kv();
            n1kv.setIpAddress(n1kIp);
            n1kv.setUsername("admin");
            n1kv.setPassword(n1kPass);
            ExtensionInfo extInfo = n1kv.getExtensionInfo();

            // Without extension info nothing can be registered, so the install stops here with an
            // extension parse error message.
            if (extInfo == null) {
                String tempDir = System.getProperty("java.io.tmpdir");
                progress.failed("Extension parse error. Please try configuration manually. See installer logs at "
                                + tempDir, false);
                setBusy(false);
                return;
            }

            // extension registration

            try {
                // Any existing registration is removed first, and an error from that step, such as
                // no registration existing, is ignored. Registration itself must then succeed.
                // Otherwise the install finishes with PROCEED and complete set to false, as for
                // configVSM.
                VcHelper.unregisterExtension(extInfo);
            } catch (Exception e) {
                N1KVLogger.info("Extension not found....ate the exception.");
            }
            try {
                VcHelper.registerExtension(extInfo);
                pt.setSshConnectRegisterFlag(true);
                N1KVLogger.info("Registered extension...");
            } catch (Exception e) {
                e.printStackTrace();
                String error = VSMInstallWizard.stack2string(e);
                N1KVLogger.severe(error);
                VSMInstallWizard.wizData.getDataMap().put("complete", Boolean.FALSE);
                String errorDetail = parseError(error);
                VSMInstallWizard.wizData.getDataMap().put("errorDetail", errorDetail);
                setBusy(false);
                progress.finished(WizardPanelNavResult.PROCEED);
                return;
            }

            N1KVLogger.info("Sleep start.");
            try {
                // Pauses 10 seconds after registration, before opening the XML agent session that
                // the SVS configuration below relies on.
                Thread.currentThread().sleep(10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            N1KVLogger.info("Sleep end.");

            N1KVLogger.info(" n1kv.getXmlHandler().getXMLAgentSession().. ");
            n1kv.getXmlHandler().getXMLAgentSession();
            // The SVS domain always carries the domain id. Outside L3, it gets control and packet
            // VLANs resolved exactly as in generateProps, including the native-VLAN substitution
            // for an id of 0. In L3, it gets mode L3 and the chosen interface instead, and no
            // VLANs.
            SvsDomainInfo dInfo = new SvsDomainInfo();
            dInfo.setDomainId((String) VSMInstallWizard.wizData.getDataMap().get("domainId"));
            N1KVLogger.info("Setting domain ID: " + dInfo.getDomainId());
            if (!netConfL3) {
                // Outside L3, both entries must be non-null here, since toString is called on them
                // for the log.
                N1KVLogger.info(VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString());
                N1KVLogger.info(VSMInstallWizard.wizData.getDataMap().get("packetVLAN").toString());

                Object controlVlan = VSMInstallWizard.wizData.getDataMap().get("controlVLAN");
                Object packetVlan = VSMInstallWizard.wizData.getDataMap().get("packetVLAN");

                if (controlVlan instanceof Vlan) {

                    int controlVlanId = ((Vlan) controlVlan).getId();
                    if (controlVlanId != 0)
                        dInfo.setControlVlan(Integer.toString(((Vlan) controlVlan).getId()));
                    else {
                        String vswitch = ((Vlan) controlVlan).getVswitch();
                        dInfo.setControlVlan((String) VSMInstallWizard.wizData.getDataMap().get(
                                vswitch + "NativeVlan"));
                    }
                    if (dInfo.getControlVlan() != null) {
                        N1KVLogger.info("1: Setting control vlan: " + dInfo.getControlVlan());
                    }
                } else {
                    try {
                        if (Integer.parseInt((String) controlVlan) == 0) {
                            Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("controlVswitch");
                            if (v != null) {
                                dInfo.setControlVlan((String) VSMInstallWizard.wizData.getDataMap().get(
                                        v.getName() + "NativeVlan"));
                            } else {
                                N1KVLogger
                                        .severe("2. ERROR: No control vlan is set, you shouldn't be here.");
                            }
                        } else {
                            dInfo.setControlVlan((String) controlVlan);
                        }
                        if (dInfo.getControlVlan() != null) {
                            N1KVLogger.info("2: Setting control vlan: "
                                    + dInfo.getControlVlan());
                        }
                    } catch (Exception e) {
                        N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                    }
                }
                if (packetVlan instanceof Vlan) {
                    int packetVlanId = ((Vlan) packetVlan).getId();
                    if (packetVlanId != 0)
                        dInfo.setPacketVlan(Integer.toString(((Vlan) packetVlan).getId()));
                    else {
                        String vswitch = ((Vlan) packetVlan).getVswitch();
                        dInfo.setPacketVlan((String) VSMInstallWizard.wizData.getDataMap().get(
                                vswitch + "NativeVlan"));
                    }
                    if (dInfo.getPacketVlan() != null) {
                        N1KVLogger.info("1: Setting packet vlan: " + dInfo.getPacketVlan());
                    }
                } else {
                    try {
                        if (Integer.parseInt((String) packetVlan) == 0) {
                            Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("packetVswitch");
                            if (v != null) {
                                dInfo.setPacketVlan((String) VSMInstallWizard.wizData.getDataMap().get(
                                        v.getName() + "NativeVlan"));
                            } else {
                                N1KVLogger
                                        .severe("2. ERROR: No packet vlan is set, you shouldn't be here.");
                            }
                        } else {
                            dInfo.setPacketVlan((String) packetVlan);
                        }
                        if (dInfo.getPacketVlan() != null) {
                            N1KVLogger.info("2: Setting packet vlan: " + dInfo.getPacketVlan());
                        }
                    } catch (Exception e) {
                        N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                    }
                }
                N1KVLogger.info("DINFO: domain ID<" + dInfo.getDomainId()
                        + "> control vlan<" + dInfo.getControlVlan() + "> packet vlan<"
                        + dInfo.getPacketVlan() + ">");
            } else {
                // L3 setting the interface
                dInfo.setMode("L3");
                // Setting the L3 interface is what makes the control0 interface and route block
                // below run; outside L3 the interface stays unset.
                dInfo.setL3intf((String) VSMInstallWizard.wizData.getDataMap().get("l3Interface"));
            }

            SvsConnectionInfo cInfo = new SvsConnectionInfo();
            cInfo.setConnectionName("vcenter");
            Datacenter svsDc = (Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs");

            // find the path of the datacenter
            String path = svsDc.getName();
            // Builds the datacenter path by walking up the parent folders and prefixing each name,
            // with any '/' inside a name escaped as '%2f'. The walk stops at the folder that has
            // no parent, so that topmost folder is not part of the path. For example, 'DC1' in
            // folder 'Lab/East', whose parent is the top folder, gives 'Lab%2fEast/DC1'.
            Folder f = svsDc.getParent();
            while (f.getParent() != null) {
                String tmp = f.getName();
                tmp = tmp.replace("/", "%2f");
                path = tmp + "/" + path;
                f = f.getParent();
            }
            N1KVLogger.info("FOLDER PATH CINFO: " + path);
            cInfo.setDatacenterName(path);
            // The connection's remote address is the same vcUrl string that generateProps passes
            // as VcenterIpV4.
            String ip = (String) VSMInstallWizard.wizData.getDataMap().get("vcUrl");
            cInfo.setRemoteIpAddress(ip);
            n1kv.setSvsConnInfo(cInfo);

            n1kv.setSvsDomainInfo(dInfo);

            // for control0, send the interface address and a default route
            if (dInfo.getL3intf() != null) {
                if (dInfo.getL3intf().equals("control0")) {
                    try {
                        n1kv.sendIntfConf(dInfo.getL3intf(),
                                (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlIp")
                                        + " "
                                        + (String) VSMInstallWizard.wizData.getDataMap().get(
                                                "l3ControlSubnetValue"));
                        n1kv.sendIpRoute("0.0.0.0/0",
                                (String) VSMInstallWizard.wizData.getDataMap().get("l3ControlGatewayValue"));
                    } catch (Exception e) {
                        N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                    }
                }
            }

            // system redundancy role, set after SVS domain and extension
            String role = (String) VSMInstallWizard.wizData.getDataMap().get("vsmRedRole");
            // The VM is always deployed with HARole "standalone" (see genInitialOvfProperties).
            // Any other choice makes it primary here. The role string must be non-null, since
            // equals is called on it.
            if (!role.equals("standalone")) {

                try {
                    n1kv.sendChangeRoleConfig("primary");
                } catch (Exception e) {
                    N1KVLogger.severe("BufferedReader Timeout. Terminating.");
                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                    String tempDir = System.getProperty("java.io.tmpdir");
                    progress.failed("Error changing the VSM role to primary. Please try manually. See installer logs at "+tempDir,false);
                    setBusy(false);
                    return;
                }
            }

            // sendConfig pushes the SVS connection and the domain set above, and a false result
            // fails the install. On success, both the SVS tick and the parent SSH tick are raised;
            // the register tick was already raised earlier.
            boolean svsResponse = n1kv.sendConfig();
            if (!svsResponse) {

                String tempDir = System.getProperty("java.io.tmpdir");
                progress.failed("Error creating the SVS connection. Please check the VC and the installer logs at "
                                + tempDir, false);
                setBusy(false);
                return;
            }

            pt.setSshConnectSvsFlag(true);
            pt.setSshConnectFlag(true);

            // cleanup: remove the OVF properties
            currentStep++;
            progress.setProgress("Cleaning Up...", currentStep, totalSteps);
            try {
                // removeOvf runs for the selected host. A nonzero status fails the install, while
                // an exception is only logged and cleanup is still ticked.
                int ret = VcHelper.removeOvf(hostIp);

                boolean success = checkError(ret, progress);
                if (!success) {
                    setBusy(false);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                String error = VSMInstallWizard.stack2string(e);
                N1KVLogger.severe(error);
            }
            pt.setCleanupFlag(true);

            // poll for the SVS connection after the cleanup is done
            currentStep++;
            progress.setProgress("Validating Install...", currentStep, totalSteps);
            // The first status is fetched once, before the loop. After that, each branch fetches
            // the next status itself before looping again.
            String response = n1kv.getShowSvsConnection();
            N1KVLogger.info("First reponse: " + response);
            SvsConnectionInfo info = null;
            boolean flag = false;
            int timeout = 0;
            // Validation loop. Each pass either gives up or reads the SVS connection state. The
            // timeout counter increments once per null, unreadable or parsed response, and
            // every check fails once it passes 25. So at most 26 counted passes happen before the
            // install is reported as failed.
            while (flag != true) {

                // A null response counts one attempt and fetches again, without resending the
                // configuration.
                if (response == null) {
                    N1KVLogger.info("Error: null svs conn response.");
                    timeout++;

                    if (timeout > 25) {
                        N1KVLogger.info("Timeout reached " + timeout + ". Throwing error.");
                        String tempDir = System.getProperty("java.io.tmpdir");
                        progress.failed("Timeout reached. Something went wrong. Please try manually. See installer logs at "
                                        + tempDir, false);
                        setBusy(false);
                        return;
                    }
                    response = n1kv.getShowSvsConnection();
                } else {
                    // The response is parsed as XML with an entity resolver that answers every
                    // external entity with empty input. Only the first __readonly__ element is
                    // used. If there is none, e is null, and the first field read throws into the
                    // inner catch.
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db;
                    try {
                        db = dbf.newDocumentBuilder();
                        db.setEntityResolver(new EntityResolver() {
                            public InputSource resolveEntity(String publicId, String systemId) {
                                // external entities are never fetched
                                return new InputSource(new StringReader(""));
                            }
                        });
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(response));
                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();
                        NodeList nl = doc.getElementsByTagName("__readonly__");
                        Element e = (Element) nl.item(0); // just get the first
                                                          // one
                        info = new SvsConnectionInfo(); // populate this one
                        try {
                            // The attempt is counted before any field is read, so a parsed
                            // response uses one attempt of the budget whether it is disconnected,
                            // incomplete or connected. For example, a connected state on the third
                            // parse, with no earlier failures, gives a timeout of 3 and ends the
                            // loop.
                            timeout++;
                            info.setConnectionName(e.getElementsByTagName("conn-name")
                                    .item(0).getChildNodes().item(0).getNodeValue());
                            info.setRemoteIpAddress(e.getElementsByTagName("ipaddress")
                                    .item(0).getChildNodes().item(0).getNodeValue());
                            info.setRemotePort(e.getElementsByTagName("port").item(0)
                                    .getChildNodes().item(0).getNodeValue());
                            info.setProtocol(e.getElementsByTagName("proto-type").item(0)
                                    .getChildNodes().item(0).getNodeValue());
                            info.setDatacenterName(e.getElementsByTagName(
                                    "datacenter-name").item(0).getChildNodes().item(0).getNodeValue());
                            info.setUuid(e.getElementsByTagName("dvs-uuid").item(0)
                                    .getChildNodes().item(0).getNodeValue());
                            info.setConfigStatus(e.getElementsByTagName(
                                    "conn-conf-status").item(0).getChildNodes().item(0).getNodeValue());
                            info.setOpStatus(e.getElementsByTagName("conn-oper-status")
                                    .item(0).getChildNodes().item(0).getNodeValue());
                            info.setSyncStatus(e.getElementsByTagName("conn-sync-status")
                                    .item(0).getChildNodes().item(0).getNodeValue());
                            // vc-version is optional, and its absence only logs a warning. Any
                            // other missing field sends this pass to the inner catch.
                            try {
                                info.setVcVersion(e.getElementsByTagName("vc-version").item(0)
                                        .getChildNodes().item(0)
                                        .getNodeValue());
                            } catch (Exception e3) {
                                N1KVLogger.warning(VSMInstallWizard.stack2string(e3));
                            }
                            // Both a disconnected state and a connected state over budget throw
                            // ConnectException, which reuses the resend-and-retry path in the
                            // catch. A connected state within budget sets flag and ends the loop.
                            if (info.getOpStatus().equals("Disconnected")) {
                                N1KVLogger
                                        .info("Still Disconnected, trying again. Timeout: "
                                                + timeout);
                                // try sending the xml again
                                throw new ConnectException(); // force itself into
                                                              // the catch block
                                // statement
                            } else {
                                // give up after 25 attempts
                                if (timeout > 25) {
                                    N1KVLogger.info("Timeout reached " + timeout
                                            + ". Throwing error.");
                                    throw new ConnectException();
                                } else {
                                    N1KVLogger.info("Timeout for ssh is at: " + timeout);
                                    flag = true;
                                }

                            }

                        } catch (Exception p) {
                            // might not match
                            N1KVLogger.severe(VSMInstallWizard.stack2string(p));

                            // resend svs connection
                            boolean svs = n1kv.sendConfig();
                            // Each retry resends the SVS configuration before fetching a new
                            // status. A failed resend ends the install, even when budget is left.
                            if (!svs) {
                                String tempDir = System.getProperty("java.io.tmpdir");
                                progress.failed("Error creating the SVS connection. Please check the VC and the installer logs at "
                                                + tempDir, false);
                                setBusy(false);
                                return;
                            }

                            response = n1kv.getShowSvsConnection();
                            N1KVLogger.info("UUID null, reconnecting. Timeout at: "
                                    + timeout);
                            // The budget is checked only after the resend and the refetch, so the
                            // last attempt over budget still sends the configuration once more
                            // before failing.
                            if (timeout > 25) {
                                String tempDir = System.getProperty("java.io.tmpdir");
                                progress.failed("Timeout reached. Something went wrong. Please try manually. See installer logs at "
                                                + tempDir, false);
                                setBusy(false);
                                return;
                            } else {
                                // continue skips the svsConnInfo store below, which happens only
                                // after a connected response.
                                continue; // recheck
                            }

                        }
                    } catch (Exception e) {
                        // This is reached when building the parser or parsing the text fails. It
                        // counts an attempt and refetches, without resending the configuration.
                        e.printStackTrace();
                        N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                        timeout++;
                        if (timeout > 25) {
                            String tempDir = System.getProperty("java.io.tmpdir");
                            progress.failed("Timeout reached. Something went wrong. Please try manually. See installer logs at "
                                            + tempDir, false);
                            setBusy(false);
                            return;
                        }
                        response = n1kv.getShowSvsConnection();
                        continue;
                    }

                    // Stores the parsed connection details in the shared data map. This line runs
                    // only on the pass that sets flag, because every other path returns or
                    // continues first.
                    VSMInstallWizard.wizData.getDataMap().put("svsConnInfo", info);
                }
            }

            // installation finished
            currentStep++;
            N1KVLogger.info("Configuring VSM...complete");
            // The validation and completion ticks are raised together once a connected status has
            // been read.
            pt.setValidateFlag(true);

            progress.setProgress("Completing Installation...", currentStep, totalSteps);
            pt.setInstallFlag(true);
            try {
                // The runner's last pass after the interrupt still reads installFlag, so the
                // completion tick is posted even if the thread was asleep when it was interrupted.
                Thread.currentThread().sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                N1KVLogger.severe(VSMInstallWizard.stack2string(e));
            }
            runner.interrupt();
            setBusy(false);
            // Success finishes with PROCEED. The finally block below interrupts the runner again,
            // which has no effect on a thread that has already ended.
            progress.finished(WizardPanelNavResult.PROCEED);
            } finally {
                runner.interrupt();
            }
        }
    }

    /**
     * Polls its flags once a second and posts one runnable to the Swing event thread, which swaps
     * blank marks for ticks. The flags are volatile because start writes them from another thread.
     * run never lowers a flag, so a tick that has been shown stays shown.
     */
    public class ProgressThread implements Runnable {

        private volatile boolean confPropFlag;
        private volatile boolean configPgFlag;
        private volatile boolean configPgControlFlag;
        private volatile boolean configPgMgmtFlag;
        private volatile boolean configPgPacketFlag;
        private volatile boolean setPropFlag;

        private volatile boolean checkStatusFlag;
        private volatile boolean checkStatusPowerFlag;
        private volatile boolean checkStatusVirtDeviceFlag;
        private volatile boolean checkStatusPropSpecFlag;
        private volatile boolean checkStatusRestartFlag;

        private volatile boolean sshConnectFlag;
        private volatile boolean sshConnectRegisterFlag;
        private volatile boolean sshConnectSvsFlag;

        private volatile boolean cleanupFlag;
        private volatile boolean cleanupPowerFlag;
        private volatile boolean cleanupRemoveFlag;
        private volatile boolean cleanupRestartFlag;

        private volatile boolean validateFlag;
        private volatile boolean installFlag;

        /**
         * Kept only for the getter and setter; run does not use it.
         */
        private ResultProgressHandle threadProgress;

        /**
         * Every flag starts lowered, so each step shows its blank mark until it is raised.
         */
        public ProgressThread(ResultProgressHandle tp) {
            this.threadProgress = tp;
            confPropFlag = false;

            configPgFlag = false;
            configPgControlFlag = false;
            configPgMgmtFlag = false;
            configPgPacketFlag = false;

            setPropFlag = false;

            checkStatusFlag = false;
            checkStatusPowerFlag = false;
            checkStatusVirtDeviceFlag = false;
            checkStatusPropSpecFlag = false;
            checkStatusRestartFlag = false;

            sshConnectFlag = false;
            sshConnectRegisterFlag = false;
            sshConnectSvsFlag = false;

            cleanupFlag = false;
            cleanupPowerFlag = false;
            cleanupRemoveFlag = false;
            cleanupRestartFlag = false;

            validateFlag = false;
            installFlag = false;
        }

        @Override
        public void run() {
            // Each pass sleeps first, so the first update comes one second after start launches
            // the thread. Parent flags are derived from their children: network needs control,
            // management and packet; VSM status needs all four checks; SSH needs register and SVS;
            // cleanup needs power, remove and restart. Derivation only ever raises a parent, so
            // start can also raise parents directly, as it does for network in L3.
            boolean running = true;
            while (running) {
                // once a second, check which flags are raised and update the
                // checkmarks
                try {
                    // The interrupt from start ends the thread after one last pass.
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException e) {
                    running = false;
                }
                if (configPgControlFlag && configPgMgmtFlag && configPgPacketFlag)
                    configPgFlag = true;
                if (checkStatusPowerFlag && checkStatusVirtDeviceFlag
                        && checkStatusPropSpecFlag && checkStatusRestartFlag)
                    checkStatusFlag = true;
                if (sshConnectRegisterFlag && sshConnectSvsFlag)
                    sshConnectFlag = true;
                if (cleanupPowerFlag && cleanupRemoveFlag && cleanupRestartFlag)
                    cleanupFlag = true;
                // The label changes are posted to the event thread rather than made on this
                // thread. Each runnable reads the flags and label fields when it runs, so it
                // updates the labels of the checklist built most recently.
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
                // In L3, the packet row was not built in this render, so its tick is left
                // untouched even when the flag is set. The else branch in start sets it whenever
                // no port group is created.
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
                if (checkStatusPowerFlag) {
                    checkStatusPowerBlankIcon.setVisible(false);
                    checkStatusPowerIcon.setVisible(true);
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
                if (cleanupPowerFlag) {
                    cleanupPowerBlankIcon.setVisible(false);
                    cleanupPowerIcon.setVisible(true);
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

        public boolean isValidateFlag() {
            return validateFlag;
        }

        /**
         * A setter called with true is how a step reports completion; its tick appears on the next
         * one-second pass.
         */
        public void setValidateFlag(boolean validateFlag) {
            this.validateFlag = validateFlag;
        }

        public boolean isConfPropFlag() {
            return confPropFlag;
        }

        public void setConfPropFlag(boolean confPropFlag) {
            this.confPropFlag = confPropFlag;
        }

        public boolean isConfigPgFlag() {
            return configPgFlag;
        }

        /**
         * Raising the parent directly shows its tick even while some child flags stay down, as in
         * L3, where the port-group path never raises packet.
         */
        public void setConfigPgFlag(boolean configPgFlag) {
            this.configPgFlag = configPgFlag;
        }

        public boolean isConfigPgControlFlag() {
            return configPgControlFlag;
        }

        public void setConfigPgControlFlag(boolean configPgControlFlag) {
            this.configPgControlFlag = configPgControlFlag;
        }

        public boolean isConfigPgMgmtFlag() {
            return configPgMgmtFlag;
        }

        public void setConfigPgMgmtFlag(boolean configPgMgmtFlag) {
            this.configPgMgmtFlag = configPgMgmtFlag;
        }

        public boolean isConfigPgPacketFlag() {
            return configPgPacketFlag;
        }

        public void setConfigPgPacketFlag(boolean configPgPacketFlag) {
            this.configPgPacketFlag = configPgPacketFlag;
        }

        public boolean isSetPropFlag() {
            return setPropFlag;
        }

        public void setSetPropFlag(boolean setPropFlag) {
            this.setPropFlag = setPropFlag;
        }

        public boolean isCheckStatusFlag() {
            return checkStatusFlag;
        }

        public void setCheckStatusFlag(boolean checkStatusFlag) {
            this.checkStatusFlag = checkStatusFlag;
        }

        public boolean isCheckStatusPowerFlag() {
            return checkStatusPowerFlag;
        }

        /**
         * start raises none of the four VSM-status flags. Ticks on those rows appear only if a
         * holder of this object, such as the code given it through VcHelper.initProgress, raises
         * them.
         */
        public void setCheckStatusPowerFlag(boolean checkStatusPowerFlag) {
            this.checkStatusPowerFlag = checkStatusPowerFlag;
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

        public void setCheckStatusRestartFlag(boolean checkStatusRestartFlag) {
            this.checkStatusRestartFlag = checkStatusRestartFlag;
        }

        public boolean isSshConnectFlag() {
            return sshConnectFlag;
        }

        /**
         * start raises this together with setSshConnectSvsFlag after sendConfig succeeds. run
         * would also derive it once both register and SVS are up.
         */
        public void setSshConnectFlag(boolean sshConnectFlag) {
            this.sshConnectFlag = sshConnectFlag;
        }

        public boolean isSshConnectRegisterFlag() {
            return sshConnectRegisterFlag;
        }

        public void setSshConnectRegisterFlag(boolean sshConnectRegisterFlag) {
            this.sshConnectRegisterFlag = sshConnectRegisterFlag;
        }

        public boolean isSshConnectSvsFlag() {
            return sshConnectSvsFlag;
        }

        public void setSshConnectSvsFlag(boolean sshConnectSvsFlag) {
            this.sshConnectSvsFlag = sshConnectSvsFlag;
        }

        public boolean isCleanupFlag() {
            return cleanupFlag;
        }

        /**
         * start raises cleanup directly after removeOvf without raising any of the three cleanup
         * sub-flags. Those sub-rows keep their blank marks unless another holder of this object
         * raises them.
         */
        public void setCleanupFlag(boolean cleanupFlag) {
            this.cleanupFlag = cleanupFlag;
        }

        public boolean isCleanupPowerFlag() {
            return cleanupPowerFlag;
        }

        public void setCleanupPowerFlag(boolean cleanupPowerFlag) {
            this.cleanupPowerFlag = cleanupPowerFlag;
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

        public void setCleanupRestartFlag(boolean cleanupRestartFlag) {
            this.cleanupRestartFlag = cleanupRestartFlag;
        }

        public boolean isInstallFlag() {
            return installFlag;
        }

        public void setInstallFlag(boolean installFlag) {
            this.installFlag = installFlag;
        }

        public ResultProgressHandle getThreadProgress() {
            return threadProgress;
        }

        /**
         * Replaces the held handle. run never reads it, so this changes nothing that the checklist
         * shows.
         */
        public void setThreadProgress(ResultProgressHandle threadProgress) {
            this.threadProgress = threadProgress;
        }
    }
}
