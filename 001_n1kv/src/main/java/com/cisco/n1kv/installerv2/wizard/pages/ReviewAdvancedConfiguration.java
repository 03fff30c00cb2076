/*
 * Shows the VSM installation values collected earlier in the wizard as a read-only form, and on
 * Next hands back a navigation result that does the long-running work. Every value comes from the
 * shared map in ApplicationHelper.wizData, and the heavy lifting goes through the controller
 * returned by ApplicationHelper.getVsmInstallationController(). For appliance "1000V", LoadData
 * checks the VM name, hosts and datastores, stores the resolved objects back into the map, unpacks
 * the OVA and deploys the VM or VMs. For "1010", Load1010Data only connects to vCenter and loads
 * datacenters. Step3 swaps the form for a checklist, and a ProgressThread polls its flags once a
 * second to turn blank markers into check marks.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.objects.Property;
import com.cisco.n1kv.installerv2.utils.Helpers;
import com.cisco.n1kv.installerv2.utils.Validations;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * A wizard page whose Swing form is rebuilt from the data map whenever it is constructed or
 * recycled; the work itself runs in the inner navigation-result classes, which reach back into
 * this instance through ReviewAdvancedConfiguration.this.
 */
public class ReviewAdvancedConfiguration extends WizardPage {
    private static final long serialVersionUID = 1L;
    /**
     * One logger shared by all instances; each constructor call passes it to
     * ApplicationHelper.addFileHandler, so building the page several times repeats that call.
     */
    private static Logger N1KVLogger = Logger.getLogger(ReviewAdvancedConfiguration.class.getName());
    private static Validations validations = new Validations();
    /**
     * Used by loadInputs to encode the VM name before it is checked against existing VMs and
     * stored for deployment.
     */
    private static Helpers helpers = new Helpers();

    /**
     * Registers the page id and title with the wizard library, then builds the form at once, so
     * the fields show whatever the map holds at construction time.
     */
    public ReviewAdvancedConfiguration() {
        super("com.cisco.n1kv.installer2.wizard.page.ReviewBasicConfiguration", "Review Basic Configuration");
        ApplicationHelper.addFileHandler(ReviewAdvancedConfiguration.N1KVLogger);
        initComponents();
    }

    /**
     * When the wizard recycles the page, initComponents runs again so the fields pick up map
     * values changed on earlier pages since the first build. Because initComponents begins with
     * removeAll, the new form replaces the old one rather than stacking under it.
     */
    @Override
    protected void recycle() {
        super.recycle();
        initComponents();
    }

    /**
     * Static so the title can be read without building a page; it matches the title passed to the
     * super constructor.
     */
    public static String getDescription() {
        return "Review Basic Configuration";
    }

    /**
     * Returning null reports no problem for any component or event, so this read-only page never
     * blocks navigation by its contents. The forward navigation mode is set again to the same
     * value on every check.
     */
    @Override
    protected String validateContents(Component component, Object event) {
        setForwardNavigationMode(1);
        return null;
    }

    @Override
    public WizardPanelNavResult allowNext(final String stepName, final Map settings, final Wizard wizard) {
        String appliance = (String) ApplicationHelper.wizData.getDataMap().get("appliance");
        if (appliance != null) {
            if (appliance.equals("1000V"))
                return new LoadData();
            if (appliance.equals("1010"))
                return new Load1010Data();
        }
        return null;
    }

    /**
     * Rebuilds the whole review form. removeAll drops any earlier form, and initConstraints must
     * run before any add helper because those helpers pass the constraint fields to the layout.
     * The form goes in BorderLayout.NORTH so its rows keep their preferred height instead of
     * stretching over the page.
     */
    private void initComponents() {
        removeAll();
        initConstraints();

        final JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);

        empty = new JLabel("");
        // Section heading row: the label takes one cell, and the padded blank label is added as
        // the row's last field so the next label starts on a fresh row.
        addLabel("Primary Host", form);
        empty = new JLabel("                             ");
        addLastField(empty, form);

        // The leading spaces in the label text indent the host's own fields under the "Primary
        // Host" heading.
        addLabel("      IP Address", form);
        primaryHostIP = new JTextField(15);
        primaryHostIP.setEditable(false);
        // The map entry is cast to String, so a value of another type would throw
        // ClassCastException; a missing key gives null, which JTextField.setText treats as
        // clearing the text, leaving the field empty.
        primaryHostIP.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryHostIP"));
        addLastField(primaryHostIP, form);

        addLabel("      VMNIC", form);
        primaryVMNIC = new JTextField(15);
        primaryVMNIC.setEditable(false);
        primaryVMNIC.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryVMNIC"));
        addLastField(primaryVMNIC, form);

        addLabel("      Mgmt Vlan", form);
        primaryMgmtVlan = new JTextField(15);
        primaryMgmtVlan.setEditable(false);
        primaryMgmtVlan.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryMgmtVlan"));
        addLastField(primaryMgmtVlan, form);

        addLabel("      Data Store", form);
        primaryDataStore = new JTextField(15);
        primaryDataStore.setEditable(false);
        primaryDataStore.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryDataStore"));
        addLastField(primaryDataStore, form);

        // Second heading, built the same way as the primary one; the secondary fields below are
        // filled from the map whether or not the install is HA, so they are empty when those keys
        // were never set.
        addLabel("Secondary Host", form);
        empty = new JLabel("                             ");
        addLastField(empty, form);

        addLabel("      IP Address", form);
        secHostIP = new JTextField(15);
        secHostIP.setEditable(false);
        secHostIP.setText((String) ApplicationHelper.wizData.getDataMap().get("secHostIP"));
        addLastField(secHostIP, form);

        addLabel("      VMNIC", form);
        secVMNIC = new JTextField(15);
        secVMNIC.setEditable(false);
        secVMNIC.setText((String) ApplicationHelper.wizData.getDataMap().get("secVMNIC"));
        addLastField(secVMNIC, form);

        addLabel("      Mgmt Vlan", form);
        secMgmtVlan = new JTextField(15);
        secMgmtVlan.setEditable(false);
        secMgmtVlan.setText((String) ApplicationHelper.wizData.getDataMap().get("secMgmtVlan"));
        addLastField(secMgmtVlan, form);

        addLabel("      Data Store", form);
        secDataStore = new JTextField(15);
        secDataStore.setEditable(false);
        secDataStore.setText((String) ApplicationHelper.wizData.getDataMap().get("secDataStore"));
        addLastField(secDataStore, form);

        // The tooltip is set on the returned label, not on the text field next to it.
        addLabel("Virtual Machine Name", form).setToolTipText("This is VM");
        vMName = new JTextField(15);
        vMName.setEditable(false);
        vMName.setText((String) ApplicationHelper.wizData.getDataMap().get("vMName"));
        addLastField(vMName, form);

        addLabel("OVA Image Location", form);
        oVAImageLoc = new JTextField(15);
        oVAImageLoc.setEditable(false);
        oVAImageLoc.setText((String) ApplicationHelper.wizData.getDataMap().get("oVAImageLoc"));
        addLastField(oVAImageLoc, form);

        addLabel("Mode L2 / L3", form);

        modeL2 = new JRadioButton("L2");
        modeL3 = new JRadioButton("L3");
        final ButtonGroup group = new ButtonGroup();
        group.add(modeL2);
        group.add(modeL3);
        final String check = (String) ApplicationHelper.wizData.getDataMap().get("modeL2L3");
        // Only a value equal to "L2" ignoring case selects L2. Example: "l2" selects L2, while
        // "L3", any other text or a missing key selects L3.
        if (check != null && check.equalsIgnoreCase("L2")) {
            modeL2.setSelected(true);
            modeL3.setSelected(false);
            modeL2.setEnabled(false);
            modeL3.setEnabled(false);
        } else {
            modeL2.setSelected(false);
            modeL3.setSelected(true);
            modeL2.setEnabled(false);
            modeL3.setEnabled(false);
        }
        // L2 uses the middle constraints (RELATIVE, next-to-last cell) and L3 the last constraints
        // (REMAINDER), so both buttons share the row after the label.
        addMiddleField(modeL2, form);
        addLastField(modeL3, form);

        addLabel("Mgmnt IP Address", form);
        mgmtIPAddress = new JTextField(15);
        mgmtIPAddress.setEditable(false);
        mgmtIPAddress.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmtIPAddress"));
        addLastField(mgmtIPAddress, form);

        addLabel("Subnet Mask", form);
        subnetMask = new JTextField(15);
        subnetMask.setEditable(false);
        subnetMask.setText((String) ApplicationHelper.wizData.getDataMap().get("subnetMask"));
        addLastField(subnetMask, form);

        addLabel("Gateway IP Address", form);
        gatewayIP = new JTextField(15);
        gatewayIP.setEditable(false);
        gatewayIP.setText((String) ApplicationHelper.wizData.getDataMap().get("gatewayIP"));
        addLastField(gatewayIP, form);

        addLabel("Domain ID", form);
        domainID = new JTextField(15);
        domainID.setEditable(false);
        domainID.setText((String) ApplicationHelper.wizData.getDataMap().get("domainID"));
        addLastField(domainID, form);
    }

    /**
     * Builds the three constraint sets used by every add helper. The last-field set stretches
     * horizontally, takes all spare width (weightx 1) and ends the row; the middle set is a clone
     * that fills the next-to-last cell; the label set is a clone that takes one cell and no spare
     * width. Cloning keeps anchor, fill and the 1-pixel insets the same across all three.
     */
    public void initConstraints() {

        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new java.awt.Insets(1, 1, 1, 1);

        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        labelConstraints.weightx = 0;
        labelConstraints.gridwidth = 1;
    }

    /**
     * The parent's layout is cast to GridBagLayout, so it must already be one or a
     * ClassCastException is thrown. GridBagLayout.setConstraints stores a copy of the constraints,
     * which is why the same lastConstraints object can be reused for every row.
     */
    public void addLastField(final Component c, final Container parent) {
        final GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }

    /**
     * Places a component in a single, non-stretching cell at the start of a row; the field added
     * after it fills the rest of the row.
     */
    public void addLabel(final Component c, final Container parent) {
        final GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }

    /**
     * Convenience form that creates the JLabel and returns it, so callers can set more properties
     * such as the tooltip on the "Virtual Machine Name" label.
     */
    public JLabel addLabel(final String s, final Container parent) {
        final JLabel c = new JLabel(s);
        addLabel(c, parent);
        return c;
    }

    /**
     * Places a component in the next-to-last cell of a row; a following addLastField call closes
     * the row.
     */
    public void addMiddleField(final Component c, final Container parent) {
        final GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }

    Properties storeProps = null;
    /**
     * Review fields and radio buttons, replaced with new instances on each initComponents call;
     * none of them can be edited.
     */
    JTextField primaryHostIP = null;
    JTextField secHostIP = null;
    JTextField vMName = null;
    JTextField mgmtIPAddress = null;
    JTextField subnetMask = null;
    JTextField gatewayIP = null;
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
    JLabel empty = null;

    /**
     * Built by initConstraints and read by all add helpers; until initConstraints runs they are
     * null.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
    private boolean dns;
    private boolean netConfBasic;
    private boolean netConfAdv;
    /**
     * Read by initProgressComponents, Step3 and ProgressThread. When true, the packet VLAN row and
     * its port group step are left out, and L3 networking is configured after the SSH connection.
     */
    private boolean netConfL3;

    /**
     * Each progress step has a check-mark label that starts hidden and a blank label that starts
     * visible; ProgressThread hides the blank and shows the check mark once that step's flag is
     * set.
     */
    private JLabel configPropIcon;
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
    private JLabel cleanupRemoveIcon;
    private JLabel cleanupRemoveBlankIcon;
    private JLabel cleanupRestartIcon;
    private JLabel cleanupRestartBlankIcon;

    private JLabel validateIcon;
    private JLabel validateBlankIcon;

    private JLabel installIcon;
    private JLabel installBlankIcon;

    /**
     * Background work for the "1000V" appliance. The wizard runs start, which validates inputs and
     * then unpacks and deploys the VSM; Step3 holds the later configuration sequence with its
     * progress checklist.
     */
    class LoadData extends WizardPanelNavResult {
        LoadData() {
            // Marks the page busy as soon as allowNext creates the result; each exit of start that
            // loadInputs or step2 reports as a failure clears it again before returning.
            ReviewAdvancedConfiguration.this.setBusy(true);
        }

        /**
         * Connects to vCenter with the URL, port and credentials from the map, validates the
         * connection, then loads the inventory and datacenters. The port is cast to Integer and
         * unboxed, so a missing "vcPort" entry throws NullPointerException. An InstallerException
         * is reported through progress.failed with its message, and busy is cleared on both paths.
         */
        public void start_old(final Map settings, final ResultProgressHandle progress) {
            progress.setBusy("Connecting...");
            final String url = (String) ApplicationHelper.wizData.getDataMap().get("vcUrl");
            final String username = (String) ApplicationHelper.wizData.getDataMap().get("vcUserField");
            final String password = (String) ApplicationHelper.wizData.getDataMap().get("vcPassField");
            final int port = (Integer) ApplicationHelper.wizData.getDataMap().get("vcPort");
            final VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

            try {
                vsmInstallationController.createVcConnection(url, port, username, password);
                vsmInstallationController.validateVcConnection();
                progress.setBusy("Retrieving Hosts...");

                vsmInstallationController.loadVcInventory(null);

                vsmInstallationController.loadDatacenters(null);

                ReviewAdvancedConfiguration.this.setBusy(false);
                progress.finished(WizardPanelNavResult.PROCEED);
            } catch (final InstallerException ex) {
                progress.failed(ex.getMessage(), true);
                ReviewAdvancedConfiguration.this.setBusy(false);
            }
        }

        /**
         * Nothing to undo for any step, so it only returns true; start calls it with the failed
         * step number and ignores the result.
         */
        public boolean rollBack(final int step) {
            return true;
        }

        /**
         * Validates the user's choices against vCenter in a fixed order: VM name, primary host,
         * primary host info, primary datastore, then the same three checks for the secondary host
         * when the role is HA. The first failure clears busy, reports a message and returns false,
         * so later checks never run. Each resolved object is stored in the map for deployVsm and
         * later pages.
         */
        public boolean loadInputs(final Map settings, final ResultProgressHandle progress) {
            final VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

            // ha is dereferenced without a null check here and in deployVsm, so a missing
            // "vsmRedRole" entry throws NullPointerException.
            final String ha = (String) ApplicationHelper.getData("vsmRedRole");
            boolean isHa = false;
            if (ha.equals("HA"))
                isHa = true;
            String virtualMachineName = (String) ApplicationHelper.getData("vMName");
            // The encoded name is what gets checked for existence and stored as
            // "virtualMachineName", which deployVsm reads; the raw "vMName" entry is left as it is
            // for the review form.
            virtualMachineName = ReviewAdvancedConfiguration.helpers.encodeString(virtualMachineName);
            ApplicationHelper.setData("virtualMachineName", virtualMachineName);
            // The HA flag is passed along so the controller can check both VM names it will
            // create; an existing name stops the install before any host lookup.
            if (vsmInstallationController.vmAlreadyExists(virtualMachineName, isHa)) {
                ReviewAdvancedConfiguration.this.setBusy(false);
                progress.failed("VMName exists", false);
                return false;
            }
            //Validate "Host-1"
            final String PrimaryHostIp = (String) ApplicationHelper.getData("primaryHostIP");
            Host h1 = null;
            // The host is looked up by the IP string the user entered; a null result means vCenter
            // has no matching host.
            h1 = vsmInstallationController.getHostByIp(PrimaryHostIp);
            if (h1 == null) {
                ReviewAdvancedConfiguration.this.setBusy(false);
                progress.failed("Invalid Host " + PrimaryHostIp, false);
                return false;
            }
            // Stores the Host and its datacenter under "Host-1" and "Datacenter-1" before the host
            // info is loaded, so these entries are set even when the next step fails.
            ApplicationHelper.setData("Host-1", h1);

            ApplicationHelper.setData("Datacenter-1", h1.getDatacenter());

            // Host info is loaded before the datastore lookup below, which searches that same
            // host.
            try {
                progress.setBusy("Retrieving Primary Host info...");
                vsmInstallationController.loadPrimaryHostInfo(h1);
            } catch(InstallerException e) {
                ReviewAdvancedConfiguration.this.setBusy(false);
                progress.failed("Unable to retrieve information for host " + PrimaryHostIp, false);
                return false;
            }

            //Validate Data store-1
            final String dsname = (String) ApplicationHelper.getData("primaryDataStore");
            // A null result and an InstallerException both end with the same "Invalid Datastore"
            // message, so the user cannot tell a missing datastore from a lookup error.
            try {
                final Datastore ds1 = vsmInstallationController.getDatastoreByName(h1, dsname);
                if (ds1 == null) {
                    ReviewAdvancedConfiguration.this.setBusy(false);
                    progress.failed("Invalid Datastore" + dsname, false);
                    return false;
                }
                ApplicationHelper.setData("Datastore-1", ds1);
            } catch (final InstallerException e) {
                ReviewAdvancedConfiguration.this.setBusy(false);
                progress.failed("Invalid Datastore" + dsname, false);
                return false;
            }

            //Validate Host-2 and Data Store -2 if available
            if ((ha.equals("HA"))) {
                // Validate Host 2
                final String SecHostIp = (String) ApplicationHelper.getData("secHostIP");
                Host h2 = null;
                // Same checks as for the primary host, but stored under "Host-2" and
                // "Datacenter-2" and loaded with loadSecondaryHostInfo.
                h2 = vsmInstallationController.getHostByIp(SecHostIp);
                if (h2 == null) {
                    ReviewAdvancedConfiguration.this.setBusy(false);
                    progress.failed("Invalid Host" + SecHostIp, false);
                    return false;
                }
                ApplicationHelper.setData("Host-2", h2);

                ApplicationHelper.setData("Datacenter-2", h2.getDatacenter());

                try {
                    progress.setBusy("Retrieving Secondary Host info...");
                    vsmInstallationController.loadSecondaryHostInfo(h2);
                } catch(InstallerException e) {
                    ReviewAdvancedConfiguration.this.setBusy(false);
                    progress.failed("Unable to retrieve information for host " + SecHostIp, false);
                    return false;
                }

                // Validate DS 2
                final String dsname1 = (String) ApplicationHelper.getData("secDataStore");
                try {
                    // The secondary datastore is searched on the secondary host; its result under
                    // "Datastore-2" is what deployVsm uses for the second VM.
                    final Datastore ds2 = vsmInstallationController.getDatastoreByName(h2, dsname1);
                    if (ds2 == null) {
                        ReviewAdvancedConfiguration.this.setBusy(false);
                        progress.failed("Invalid Datastore " + dsname1, false);
                        return false;
                    }
                    ApplicationHelper.setData("Datastore-2", ds2);
                } catch (final InstallerException e) {
                    ReviewAdvancedConfiguration.this.setBusy(false);
                    progress.failed("Invalid Datastore " + dsname1, false);
                    return false;
                }
            }
            // Reached only when every check for the chosen role has passed.
            return true;
        }

        /**
         * Second stage of start: unpacks the OVA into the JVM temp directory, loads the extracted
         * files, then deploys the VM or VMs. InstallerException messages go straight to the user.
         * Any other exception is first logged with its full stack trace; both cases clear busy and
         * return false.
         */
        public boolean step2(final Map settings, final ResultProgressHandle progress) {
            progress.setBusy("Loading...");
            ReviewAdvancedConfiguration.this.setBusy(true);
            final VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();
            try {
                // The same temp directory is passed to unpackOva and loadInstallationFiles, so the
                // controller can locate the unpacked files from the returned names.
                final String tempDir = System.getProperty("java.io.tmpdir");

                ArrayList<String> files = new ArrayList<String>();
                progress.setBusy("Unpacking OVA...");
                files = vsmInstallationController.unpackOva(tempDir);

                vsmInstallationController.loadInstallationFiles(files, tempDir);

                deployVsm(vsmInstallationController, progress);

                return true;
            } catch (final InstallerException e) {
                ReviewAdvancedConfiguration.this.setBusy(false);
                progress.failed(e.getMessage(), false);
                return false;
            } catch (final Exception e) {
                ReviewAdvancedConfiguration.N1KVLogger.info(ApplicationHelper.stack2string(e));
                ReviewAdvancedConfiguration.this.setBusy(false);
                progress.failed(e.getMessage(), false);
                return false;
            }
        }

        /**
         * Deploys the VSM VM or VMs from values loadInputs stored earlier. The host or cluster
         * choice comes from "aHost": only the exact string "false" selects a cluster deployment,
         * so a missing key means host deployment. The logging dereferences ds, and for cluster
         * mode the cluster, so a missing "Datastore-1" or "selectedCluster" throws
         * NullPointerException before anything is deployed.
         */
        public void deployVsm(final VsmInstallationController vsmInstallationController, final ResultProgressHandle progress) throws InstallerException {

            final String vmName = (String) ApplicationHelper.wizData.getDataMap().get("virtualMachineName");
            String hostName = (String) ApplicationHelper.wizData.getDataMap().get("primaryHostIP");
            Datastore ds = (Datastore) ApplicationHelper.wizData.getDataMap().get("Datastore-1");
            final String ha = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
            Cluster cluster = null;
            final boolean isHa = ha.equals("HA");
            final String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
            boolean isHost = true;
            if (h != null)
                if (h.equals("false"))
                    isHost = false;

            // The cluster stays null for host deployment and is passed as null to the controller's
            // deploy methods.
            if (!isHost)
                cluster = (Cluster) ApplicationHelper.wizData.getDataMap().get("selectedCluster");

            // Passed through unchanged to every deploy call; a missing key gives null.
            final Boolean hasPgs = (Boolean) ApplicationHelper.wizData.getDataMap().get("hasPgs");

            ReviewAdvancedConfiguration.N1KVLogger.info("vmName: " + vmName);
            ReviewAdvancedConfiguration.N1KVLogger.info("hostName: " + hostName + " " + ds.getHost().getMor().get_value());
            ReviewAdvancedConfiguration.N1KVLogger.info("ds: " + ds.getName());
            ReviewAdvancedConfiguration.N1KVLogger.info("HA: " + ha);
            ReviewAdvancedConfiguration.N1KVLogger.info("isHost: " + isHost);
            if (!isHost) {
                ReviewAdvancedConfiguration.N1KVLogger.info("Cluster: " + cluster.getName() + " MOR: " + cluster.getMor().get_value());
            }

            // "standalone" deploys one VM; "HA" deploys the primary on Datastore-1, then the
            // secondary on Datastore-2, with the same name passed to both calls. Any other role
            // deploys nothing and raises no error.
            if (ha.equals("standalone")) {
                progress.setBusy("Deploying VSM VM...");

                vsmInstallationController.deployStandaloneVm(isHost, vmName, hasPgs, ds, cluster);
            } else if (ha.equals("HA")) {
                progress.setBusy("Deploying Primary VSM VM...");
                vsmInstallationController.deployPrimaryVm(isHost, vmName, hasPgs, ds, cluster);

                progress.setBusy("Deploying Secondary VSM VM...");

                // hostName is re-read only for the log line; the secondary target comes from
                // "Datastore-2" and its host.
                hostName = (String) ApplicationHelper.wizData.getDataMap().get("secHostIP");
                ds = (Datastore) ApplicationHelper.wizData.getDataMap().get("Datastore-2");

                ReviewAdvancedConfiguration.N1KVLogger.info("hostName: " + hostName + " " + ds.getHost().getMor().get_value());
                ReviewAdvancedConfiguration.N1KVLogger.info("ds: " + ds.getName());
                vsmInstallationController.deploySecondaryVm(isHost, vmName, hasPgs, ds, cluster);

            }
        }

        /**
         * Replaces the review form with the progress checklist; initProgressComponents clears the
         * page again itself before building.
         */
        private void renderProgress() {
            ReviewAdvancedConfiguration.this.removeAll();
            initProgressComponents();
        }

        /**
         * With a null icon, as happens when image loading fails, the label is created with no
         * image.
         */
        private JLabel getIconLabel(final ImageIcon i) {
            final JLabel t = new JLabel();
            t.setIcon(i);
            return t;
        }

        /**
         * Builds the checklist that Step3 and ProgressThread update. Each step row holds an
         * optional indent image, a hidden check-mark label, a visible blank label and the step
         * text. The check-mark and blank labels are stored in page fields so ProgressThread can
         * find them. updateUI refreshes the look-and-feel before the new components are added.
         */
        private void initProgressComponents() {
            ReviewAdvancedConfiguration.this.removeAll();
            ReviewAdvancedConfiguration.this.updateUI();
            ReviewAdvancedConfiguration.this.initConstraints();

            final JPanel form = new javax.swing.JPanel();
            form.setLayout(new java.awt.GridBagLayout());
            ReviewAdvancedConfiguration.this.setLayout(new BorderLayout());
            ReviewAdvancedConfiguration.this.add(form, BorderLayout.NORTH);

            ImageIcon icon = null;
            ImageIcon iconBlank = null;
            ImageIcon tabbed = null;
            // Each image is read from the classpath into a byte array and wrapped in an ImageIcon.
            // Any exception is printed and logged, leaving that icon and later ones null, so the
            // rows still appear but without images.
            try {
                final byte r[] = new byte[getClass().getResourceAsStream("/resources/checkmark-small.png").available()];
                final byte r2[] = new byte[getClass().getResourceAsStream("/resources/checkmark-blank.png").available()];
                final byte r3[] = new byte[getClass().getResourceAsStream("/resources/tab-blank.png").available()];
                getClass().getResourceAsStream("/resources/checkmark-small.png").read(r);
                getClass().getResourceAsStream("/resources/checkmark-blank.png").read(r2);
                getClass().getResourceAsStream("/resources/tab-blank.png").read(r3);
                icon = new ImageIcon(r);
                iconBlank = new ImageIcon(r2);
                tabbed = new ImageIcon(r3);
            } catch (final Exception ex) {
                ex.printStackTrace();
                ReviewAdvancedConfiguration.N1KVLogger.severe(ApplicationHelper.stack2string(ex));
            }

            final JLabel introText = new JLabel("Installation Progress: ");
            introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont().getSize()));
            // Container.add returns the component it was given, so the bold label itself, not the
            // temporary panel, is what goes into the form.
            ReviewAdvancedConfiguration.this.addLastField(new JPanel().add(introText), form);

            //Tab icons for substeps
            final JLabel tabConfigPgControl = getIconLabel(tabbed);
            final JLabel tabConfigPgMgmt = getIconLabel(tabbed);
            final JLabel tabConfigPgPacket = getIconLabel(tabbed);
            final JLabel tabCheckStatusVirtDevice = getIconLabel(tabbed);
            final JLabel tabCheckStatusPropSpec = getIconLabel(tabbed);
            final JLabel tabCheckStatusRestart = getIconLabel(tabbed);

            final JLabel tabSshConnectRegister = getIconLabel(tabbed);
            final JLabel tabSshConnectSvs = getIconLabel(tabbed);
            final JLabel tabCleanupRemove = getIconLabel(tabbed);
            final JLabel tabCleanupRestart = getIconLabel(tabbed);

            //Blank icons for image update
            ReviewAdvancedConfiguration.this.configPropBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.configPgBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.configPgControlBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.configPgMgmtBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.configPgPacketBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.setPropBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.checkStatusBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.checkStatusVirtDeviceBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.checkStatusPropSpecBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.checkStatusRestartBlankIcon = getIconLabel(iconBlank);

            ReviewAdvancedConfiguration.this.sshConnectBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.sshConnectRegisterBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.sshConnectSvsBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.cleanupBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.cleanupRemoveBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.cleanupRestartBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.validateBlankIcon = getIconLabel(iconBlank);
            ReviewAdvancedConfiguration.this.installBlankIcon = getIconLabel(iconBlank);

            //Configure Properties
            final JPanel configProp = new JPanel();
            // BoxLayout axis 0 is X_AXIS, so the marker labels and the text lie side by side; at
            // most one of the check mark and blank is visible at a time once ProgressThread swaps
            // them.
            configProp.setLayout(new javax.swing.BoxLayout(configProp, 0));
            ReviewAdvancedConfiguration.this.configPropIcon = new JLabel();
            ReviewAdvancedConfiguration.this.configPropIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.configPropIcon.setVisible(false);
            final JLabel configPropText = new JLabel("  Configuring Properties");
            configProp.add(ReviewAdvancedConfiguration.this.configPropIcon);
            configProp.add(ReviewAdvancedConfiguration.this.configPropBlankIcon);
            configProp.add(configPropText);
            ReviewAdvancedConfiguration.this.addLastField(configProp, form);

            final JPanel configPg = new JPanel();
            configPg.setLayout(new javax.swing.BoxLayout(configPg, 0));
            ReviewAdvancedConfiguration.this.configPgIcon = new JLabel();
            ReviewAdvancedConfiguration.this.configPgIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.configPgIcon.setVisible(false);
            final JLabel configPgText = new JLabel("  Configuring Network");
            configPg.add(ReviewAdvancedConfiguration.this.configPgIcon);
            configPg.add(ReviewAdvancedConfiguration.this.configPgBlankIcon);
            configPg.add(configPgText);
            ReviewAdvancedConfiguration.this.addLastField(configPg, form);

            final JPanel configPgControl = new javax.swing.JPanel();
            configPgControl.setLayout(new javax.swing.BoxLayout(configPgControl, 0));
            ReviewAdvancedConfiguration.this.configPgControlIcon = new JLabel();
            ReviewAdvancedConfiguration.this.configPgControlIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.configPgControlIcon.setVisible(false);
            final JLabel configPgControlText = new JLabel("  Control VLAN");
            configPgControl.add(tabConfigPgControl);
            configPgControl.add(ReviewAdvancedConfiguration.this.configPgControlIcon);
            configPgControl.add(ReviewAdvancedConfiguration.this.configPgControlBlankIcon);
            configPgControl.add(configPgControlText);
            ReviewAdvancedConfiguration.this.addLastField(configPgControl, form);

            final JPanel configPgMgmt = new JPanel();
            configPgMgmt.setLayout(new javax.swing.BoxLayout(configPgMgmt, 0));
            ReviewAdvancedConfiguration.this.configPgMgmtIcon = new JLabel();
            ReviewAdvancedConfiguration.this.configPgMgmtIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.configPgMgmtIcon.setVisible(false);
            final JLabel configPgMgmtText = new JLabel("  Management VLAN");
            configPgMgmt.add(tabConfigPgMgmt);
            configPgMgmt.add(ReviewAdvancedConfiguration.this.configPgMgmtIcon);
            configPgMgmt.add(ReviewAdvancedConfiguration.this.configPgMgmtBlankIcon);
            configPgMgmt.add(configPgMgmtText);
            ReviewAdvancedConfiguration.this.addLastField(configPgMgmt, form);

            // The packet VLAN row is only built when netConfL3 is false, so under L3 its label
            // fields are not set here, and ProgressThread checks netConfL3 before touching them.
            if (!ReviewAdvancedConfiguration.this.netConfL3) {
                final JPanel configPgPacket = new JPanel();
                configPgPacket.setLayout(new javax.swing.BoxLayout(configPgPacket, 0));
                ReviewAdvancedConfiguration.this.configPgPacketIcon = new JLabel();
                ReviewAdvancedConfiguration.this.configPgPacketIcon.setIcon(icon);
                ReviewAdvancedConfiguration.this.configPgPacketIcon.setVisible(false);
                final JLabel configPgPacketText = new JLabel("  Packet VLAN");
                configPgPacket.add(tabConfigPgPacket);
                configPgPacket.add(ReviewAdvancedConfiguration.this.configPgPacketIcon);
                configPgPacket.add(ReviewAdvancedConfiguration.this.configPgPacketBlankIcon);
                configPgPacket.add(configPgPacketText);
                ReviewAdvancedConfiguration.this.addLastField(configPgPacket, form);
            }
            //Set Properties
            final JPanel setProp = new JPanel();
            // Top-level rows such as this one have no tab image, which sets them apart from the
            // indented sub-steps.
            setProp.setLayout(new javax.swing.BoxLayout(setProp, 0));
            ReviewAdvancedConfiguration.this.setPropIcon = new JLabel();
            ReviewAdvancedConfiguration.this.setPropIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.setPropIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.setPropIcon.setVisible(false);
            final JLabel setPropText = new JLabel("  Setting Properties");
            setProp.add(ReviewAdvancedConfiguration.this.setPropIcon);
            setProp.add(ReviewAdvancedConfiguration.this.setPropBlankIcon);
            setProp.add(setPropText);
            ReviewAdvancedConfiguration.this.addLastField(setProp, form);

            //Check VSM Status
            final JPanel checkStatus = new JPanel();
            checkStatus.setLayout(new javax.swing.BoxLayout(checkStatus, 0));
            ReviewAdvancedConfiguration.this.checkStatusIcon = new JLabel();
            ReviewAdvancedConfiguration.this.checkStatusIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.checkStatusIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.checkStatusIcon.setVisible(false);
            final JLabel checkStatusText = new JLabel("  Checking VSM Status");
            checkStatus.add(ReviewAdvancedConfiguration.this.checkStatusIcon);
            checkStatus.add(ReviewAdvancedConfiguration.this.checkStatusBlankIcon);
            checkStatus.add(checkStatusText);
            ReviewAdvancedConfiguration.this.addLastField(checkStatus, form);

            final JPanel checkStatusVirtDevice = new JPanel();
            checkStatusVirtDevice.setLayout(new javax.swing.BoxLayout(checkStatusVirtDevice, 0));
            ReviewAdvancedConfiguration.this.checkStatusVirtDeviceIcon = new JLabel();
            ReviewAdvancedConfiguration.this.checkStatusVirtDeviceIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.checkStatusVirtDeviceIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.checkStatusVirtDeviceIcon.setVisible(false);
            final JLabel checkStatusVirtDeviceText = new JLabel("  Configuring Virtual Device Specification");
            checkStatusVirtDevice.add(tabCheckStatusVirtDevice);
            checkStatusVirtDevice.add(ReviewAdvancedConfiguration.this.checkStatusVirtDeviceIcon);
            checkStatusVirtDevice.add(ReviewAdvancedConfiguration.this.checkStatusVirtDeviceBlankIcon);
            checkStatusVirtDevice.add(checkStatusVirtDeviceText);
            ReviewAdvancedConfiguration.this.addLastField(checkStatusVirtDevice, form);

            final JPanel checkStatusPropSpec = new JPanel();
            checkStatusPropSpec.setLayout(new javax.swing.BoxLayout(checkStatusPropSpec, 0));
            ReviewAdvancedConfiguration.this.checkStatusPropSpecIcon = new JLabel();
            ReviewAdvancedConfiguration.this.checkStatusPropSpecIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.checkStatusPropSpecIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.checkStatusPropSpecIcon.setVisible(false);
            final JLabel checkStatusPropSpecText = new JLabel("  Configuring Property Specification");
            checkStatusPropSpec.add(tabCheckStatusPropSpec);
            checkStatusPropSpec.add(ReviewAdvancedConfiguration.this.checkStatusPropSpecIcon);
            checkStatusPropSpec.add(ReviewAdvancedConfiguration.this.checkStatusPropSpecBlankIcon);
            checkStatusPropSpec.add(checkStatusPropSpecText);
            ReviewAdvancedConfiguration.this.addLastField(checkStatusPropSpec, form);

            final JPanel checkStatusRestart = new JPanel();
            checkStatusRestart.setLayout(new javax.swing.BoxLayout(checkStatusRestart, 0));
            ReviewAdvancedConfiguration.this.checkStatusRestartIcon = new JLabel();
            ReviewAdvancedConfiguration.this.checkStatusRestartIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.checkStatusRestartIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.checkStatusRestartIcon.setVisible(false);
            final JLabel checkStatusRestartText = new JLabel("  Powering On VSM");
            checkStatusRestart.add(tabCheckStatusRestart);
            checkStatusRestart.add(ReviewAdvancedConfiguration.this.checkStatusRestartIcon);
            checkStatusRestart.add(ReviewAdvancedConfiguration.this.checkStatusRestartBlankIcon);
            checkStatusRestart.add(checkStatusRestartText);
            ReviewAdvancedConfiguration.this.addLastField(checkStatusRestart, form);

            //Set Up SSH Connection
            final JPanel sshConnect = new JPanel();
            sshConnect.setLayout(new javax.swing.BoxLayout(sshConnect, 0));
            ReviewAdvancedConfiguration.this.sshConnectIcon = new JLabel();
            ReviewAdvancedConfiguration.this.sshConnectIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.sshConnectIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.sshConnectIcon.setVisible(false);
            final JLabel sshConnectText = new JLabel("  Establishing SSH Connection (this might take a few minutes)");
            sshConnect.add(ReviewAdvancedConfiguration.this.sshConnectIcon);
            sshConnect.add(ReviewAdvancedConfiguration.this.sshConnectBlankIcon);
            sshConnect.add(sshConnectText);
            ReviewAdvancedConfiguration.this.addLastField(sshConnect, form);

            final JPanel sshConnectRegister = new JPanel();
            sshConnectRegister.setLayout(new javax.swing.BoxLayout(sshConnectRegister, 0));
            ReviewAdvancedConfiguration.this.sshConnectRegisterIcon = new JLabel();
            ReviewAdvancedConfiguration.this.sshConnectRegisterIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.sshConnectRegisterIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.sshConnectRegisterIcon.setVisible(false);
            final JLabel sshConnectRegisterText = new JLabel("  Registering Extension with vCenter");
            sshConnectRegister.add(tabSshConnectRegister);
            sshConnectRegister.add(ReviewAdvancedConfiguration.this.sshConnectRegisterIcon);
            sshConnectRegister.add(ReviewAdvancedConfiguration.this.sshConnectRegisterBlankIcon);
            sshConnectRegister.add(sshConnectRegisterText);
            ReviewAdvancedConfiguration.this.addLastField(sshConnectRegister, form);

            final JPanel sshConnectSvs = new JPanel();
            sshConnectSvs.setLayout(new javax.swing.BoxLayout(sshConnectSvs, 0));
            ReviewAdvancedConfiguration.this.sshConnectSvsIcon = new JLabel();
            ReviewAdvancedConfiguration.this.sshConnectSvsIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.sshConnectSvsIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.sshConnectSvsIcon.setVisible(false);
            final JLabel sshConnectSvsText = new JLabel("  Creating SVS Connection");
            sshConnectSvs.add(tabSshConnectSvs);
            sshConnectSvs.add(ReviewAdvancedConfiguration.this.sshConnectSvsIcon);
            sshConnectSvs.add(ReviewAdvancedConfiguration.this.sshConnectSvsBlankIcon);
            sshConnectSvs.add(sshConnectSvsText);
            ReviewAdvancedConfiguration.this.addLastField(sshConnectSvs, form);

            //Cleanup
            final JPanel cleanup = new JPanel();
            cleanup.setLayout(new javax.swing.BoxLayout(cleanup, 0));
            ReviewAdvancedConfiguration.this.cleanupIcon = new JLabel();
            ReviewAdvancedConfiguration.this.cleanupIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.cleanupIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.cleanupIcon.setVisible(false);
            final JLabel cleanupText = new JLabel("  Cleaning Up the Installation");
            cleanup.add(ReviewAdvancedConfiguration.this.cleanupIcon);
            cleanup.add(ReviewAdvancedConfiguration.this.cleanupBlankIcon);
            cleanup.add(cleanupText);
            ReviewAdvancedConfiguration.this.addLastField(cleanup, form);

            final JPanel cleanupRemove = new JPanel();
            cleanupRemove.setLayout(new javax.swing.BoxLayout(cleanupRemove, 0));
            ReviewAdvancedConfiguration.this.cleanupRemoveIcon = new JLabel();
            ReviewAdvancedConfiguration.this.cleanupRemoveIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.cleanupRemoveIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.cleanupRemoveIcon.setVisible(false);
            final JLabel cleanupRemoveText = new JLabel("  Removing OVF Properties");
            cleanupRemove.add(tabCleanupRemove);
            cleanupRemove.add(ReviewAdvancedConfiguration.this.cleanupRemoveIcon);
            cleanupRemove.add(ReviewAdvancedConfiguration.this.cleanupRemoveBlankIcon);
            cleanupRemove.add(cleanupRemoveText);
            ReviewAdvancedConfiguration.this.addLastField(cleanupRemove, form);

            final JPanel cleanupRestart = new JPanel();
            cleanupRestart.setLayout(new javax.swing.BoxLayout(cleanupRestart, 0));
            ReviewAdvancedConfiguration.this.cleanupRestartIcon = new JLabel();
            ReviewAdvancedConfiguration.this.cleanupRestartIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.cleanupRestartIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.cleanupRestartIcon.setVisible(false);
            final JLabel cleanupRestartText = new JLabel("  Deleting Temporary Files");
            cleanupRestart.add(tabCleanupRestart);
            cleanupRestart.add(ReviewAdvancedConfiguration.this.cleanupRestartIcon);
            cleanupRestart.add(ReviewAdvancedConfiguration.this.cleanupRestartBlankIcon);
            cleanupRestart.add(cleanupRestartText);
            ReviewAdvancedConfiguration.this.addLastField(cleanupRestart, form);

            //Validate
            final JPanel validate = new JPanel();
            validate.setLayout(new javax.swing.BoxLayout(validate, 0));
            ReviewAdvancedConfiguration.this.validateIcon = new JLabel();
            ReviewAdvancedConfiguration.this.validateIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.validateIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.validateIcon.setVisible(false);
            final JLabel validateText = new JLabel("  Validating Install");
            validate.add(ReviewAdvancedConfiguration.this.validateIcon);
            validate.add(ReviewAdvancedConfiguration.this.validateBlankIcon);
            validate.add(validateText);
            ReviewAdvancedConfiguration.this.addLastField(validate, form);

            //Install
            final JPanel install = new JPanel();
            install.setLayout(new javax.swing.BoxLayout(install, 0));
            ReviewAdvancedConfiguration.this.installIcon = new JLabel();
            ReviewAdvancedConfiguration.this.installIcon.setIcon(icon);
            ReviewAdvancedConfiguration.this.installIcon.setSize(40, 40);
            ReviewAdvancedConfiguration.this.installIcon.setVisible(false);
            final JLabel installText = new JLabel("  Installation Completed");
            install.add(ReviewAdvancedConfiguration.this.installIcon);
            install.add(ReviewAdvancedConfiguration.this.installBlankIcon);
            install.add(installText);
            ReviewAdvancedConfiguration.this.addLastField(install, form);
        }

        /**
         * Runs the configuration sequence after deployment, reporting nine steps through
         * progress.setProgress and setting ProgressThread flags as each part finishes. Traced: 1
         * properties, 2 network, 3 set properties, 4 check state, 5 power on, 6 SSH, 7 DRS and
         * cleanup, 8 validate, and the final increment makes "Completing Installation" step 9 of
         * 9. Any InstallerException from step 4 on reports its message, clears busy and returns
         * false; flags set before the failure keep their check marks.
         */
        public boolean Step3(final Map settings, final ResultProgressHandle progress) {
            renderProgress();
            ReviewAdvancedConfiguration.this.setBusy(true);
            int currentStep = 1;
            final int totalSteps = 9;
            final VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();
            final ProgressThread pt = new ProgressThread(progress);
            final Thread runner = new Thread(pt);


            /*
             *  Progress Steps Follow
             */

            //setting up progress thread
            runner.start();

            //Configure VSM VM
            final String ha = (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
            ReviewAdvancedConfiguration.N1KVLogger.info("VSM deployment: " + ha);
            // The VM is chosen by the redundancy role; its host IP below is used for port group
            // creation and cleanup.
            final VirtualMachine vm = vsmInstallationController.getVsmVm(ha);
            // Asked once up front; the answer decides whether step 2 creates port groups or only
            // marks them done.
            final boolean isPortGroupCreationRequired = vsmInstallationController.isPortGroupCreationRequired();


            //Configure Settings
            progress.setProgress("Configuring Properties...", currentStep, totalSteps);
            ReviewAdvancedConfiguration.N1KVLogger.info("Configuring Properties...");
            final String vmName = vm.getName();
            final String hostIp = vm.getHost().getIp();
            ReviewAdvancedConfiguration.N1KVLogger.info("Processing on the selected host: " + hostIp);

            final String dcName = vm.getHost().getDatacenter().getName();

            ReviewAdvancedConfiguration.N1KVLogger.info("Configuring Properties...completed");
            // This step only reads VM details, so its check mark is set right after the reads.
            pt.setConfPropFlag(true);

            //Configure Networking
            currentStep++;
            progress.setProgress("Configuring Network...", currentStep, totalSteps);
            // Port groups are created in order: control, management, then packet when not L3. Each
            // flag is set right after its call, so a failure leaves the earlier rows checked. The
            // overall network flag is set only after all requested groups succeed.
            if (isPortGroupCreationRequired) {
                ReviewAdvancedConfiguration.N1KVLogger.info("Configuring Port Groups...");
                try {
                    vsmInstallationController.configureControlPortGroup(hostIp);
                    pt.setConfigPgControlFlag(true);
                    vsmInstallationController.configureManagementPortGroup(hostIp);
                    pt.setConfigPgMgmtFlag(true);
                    if (!ReviewAdvancedConfiguration.this.netConfL3) {
                        vsmInstallationController.configurePacketPortGroup(hostIp);
                        pt.setConfigPgPacketFlag(true);
                    }
                    pt.setConfigPgFlag(true);
                } catch (final InstallerException e) {
                    progress.failed(e.getMessage(), false);
                    ReviewAdvancedConfiguration.this.setBusy(false);
                    return false;
                }
                ReviewAdvancedConfiguration.N1KVLogger.info("Creating Port Groups...completed");
            } else {
                // With no port groups to create, all four network flags are set at once; under L3
                // the packet flag is set too, but ProgressThread ignores it because that row does
                // not exist.
                pt.setConfigPgControlFlag(true);
                pt.setConfigPgMgmtFlag(true);
                pt.setConfigPgPacketFlag(true);
                pt.setConfigPgFlag(true);
            }

            // Runs after both branches, before the properties are generated.
            vsmInstallationController.removeTempPortGroup();

            //Set Properties
            currentStep++;
            progress.setProgress("Setting Properties...", currentStep, totalSteps);
            ReviewAdvancedConfiguration.N1KVLogger.info("Setting Properties...");

            // The generated properties are kept and passed to checkVsmState in the next step.
            final ArrayList<Property> props = vsmInstallationController.generateProps(true);
            pt.setSetPropFlag(true);
            ReviewAdvancedConfiguration.N1KVLogger.info("Setting Properties...completed");


            currentStep++;
            // Steps 4 to 8 share one try block, so the first InstallerException among them skips
            // every later step.
            try {
                progress.setProgress("Checking VSM State...", currentStep, totalSteps);
                vsmInstallationController.checkVsmState(vm, props);

                // Power on VM
                currentStep++;
                progress.setProgress("Powering On VSM...", currentStep, totalSteps);
                vsmInstallationController.powerOnVsm(vm);
                // Only the restart sub-step flag is set here; the parent status row needs its
                // other two sub-step flags as well before ProgressThread marks it.
                pt.setCheckStatusRestartFlag(true);

                //Establish SSH Connection - this might take a few minutes
                currentStep++;
                // The controller sleeps before the SSH step is announced, so during the wait the
                // progress text still reads "Powering On VSM...".
                vsmInstallationController.sleep(90000);
                progress.setProgress("Establishing SSH Connection...", currentStep, totalSteps);
                final N1kv n1kv = vsmInstallationController.establishSshConnection();
                // In HA the secondary VSM is powered on only after the SSH connection to the first
                // VSM is established.
                if (ha.equals("HA"))
                    vsmInstallationController.powerOnSecondaryVsm();

                // Register VSM - Extension
                vsmInstallationController.registerN1kvExtension(n1kv);
                pt.setSshConnectRegisterFlag(true);

                //Configure Networking
                vsmInstallationController.sleep(10000);
                // Under L3 the network row is marked only after L3 networking succeeds over the
                // SSH session.
                if (ReviewAdvancedConfiguration.this.netConfL3) {

                    vsmInstallationController.configureL3Networking(n1kv);
                    pt.setConfigPgFlag(true);
                }


                //SVS Connection
                vsmInstallationController.createSvsConection(n1kv);
                // The SVS flag and the SSH parent flag are set together, so the SSH row is marked
                // even before ProgressThread would derive it.
                pt.setSshConnectSvsFlag(true);
                pt.setSshConnectFlag(true);

                //DRS Rules
                currentStep++;
                // Host or cluster mode is read the same way as in deployVsm: only "aHost" equal to
                // "false" selects cluster mode.
                boolean isHost = true;
                final String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
                if (h != null)
                    if (h.equals("false"))
                        isHost = false;
                // Anti-affinity rules are set only for an HA install into a cluster with DRS
                // enabled; a null "selectedCluster" in this case throws NullPointerException at
                // isDrs. The DRS message and cleanup share step 7.
                if (!isHost)
                    if (ha.equals("HA")) {
                        //setting up drs on cluster
                        Cluster cluster = null;

                        cluster = (Cluster) ApplicationHelper.wizData.getDataMap().get("selectedCluster");
                        if (cluster.isDrs()) {
                            progress.setProgress("Setting Anti-affinity Rules...", currentStep, totalSteps);

                            vsmInstallationController.setAntiAffinityRules(cluster);
                        }
                    }

                //Cleaning up
                progress.setProgress("Cleaning Up...", currentStep, totalSteps);
                // Cleanup runs against the primary VM's host IP; the restart sub-step and the
                // cleanup parent are both marked after it.
                vsmInstallationController.cleanup(hostIp);
                pt.setCleanupRestartFlag(true);
                pt.setCleanupFlag(true);

                //Validating Install
                currentStep++;
                progress.setProgress("Validating Install...", currentStep, totalSteps);
                // Validation uses the same N1kv handle returned by establishSshConnection.
                vsmInstallationController.validateInstall(n1kv);

                // Raises currentStep to 9, the total, for the final progress message after the try
                // block.
                currentStep++;

                ReviewAdvancedConfiguration.N1KVLogger.info("Configuring VSM...complete");
                pt.setValidateFlag(true);
            } catch (final InstallerException e) {
                progress.failed(e.getMessage(), false);
                ReviewAdvancedConfiguration.this.setBusy(false);
                return false;
            }
            progress.setProgress("Completing Installation...", currentStep, totalSteps);
            // The final flag, then a short controller sleep before interrupt wakes the polling
            // thread from its one-second sleep, so the last check marks get a prompt pass before
            // the page is released.
            pt.setInstallFlag(true);
            vsmInstallationController.sleep(1000);
            runner.interrupt();
            ReviewAdvancedConfiguration.this.setBusy(false);
            progress.finished(WizardPanelNavResult.PROCEED);
            return true;
        }


        /**
         * Entry point the wizard runs for this result. It derives the basic inputs on the
         * controller first, then runs loadInputs and step2 in that order. If either stage fails,
         * it calls rollBack with that stage's number and returns, leaving the failure already
         * reported by that stage.
         */
        public void start(final Map settings, final ResultProgressHandle progress) {
            boolean failed = false;

            int step = 0;

            final VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();
            // Must run before loadInputs, which relies on the map and controller state prepared
            // from the basic inputs.
            vsmInstallationController.setDerivedBasicInputs();

            step = 1;
            if (!loadInputs(settings, progress)) {
                rollBack(step);
                return;
            }

            step = 2;
            if (!step2(settings, progress)) {
                rollBack(step);
                return;
            }

            if (!failed) {
                // Both stages passed: busy is cleared and PROCEED lets the wizard move on to the
                // next page.
                ReviewAdvancedConfiguration.this.setBusy(false);
                progress.finished(WizardPanelNavResult.PROCEED);
            } else {
                progress.setBusy("Refreshing Inventory...");
                vsmInstallationController.refreshVcInventory();
                ReviewAdvancedConfiguration.this.setBusy(false);
                progress.failed("An error occurred while rendering page. The inventory has been refreshed. Please click previous to try again.", false);
            }

        }
    }

    /**
     * Background work for the "1010" appliance: connects and validates the vCenter session, then
     * loads datacenters only, without the host inventory.
     */
    class Load1010Data extends WizardPanelNavResult {
        Load1010Data() {
            // Marks the page busy as soon as allowNext creates the result; start clears it on
            // success and on InstallerException.
            ReviewAdvancedConfiguration.this.setBusy(true);
        }

        public void start(final Map settings, final ResultProgressHandle progress) {
            progress.setBusy("Connecting...");
            final String url = (String) ApplicationHelper.wizData.getDataMap().get("vcUrl");
            final String username = (String) ApplicationHelper.wizData.getDataMap().get("vcUserField");
            final String password = (String) ApplicationHelper.wizData.getDataMap().get("vcPassField");
            // The port is unboxed from the map, so a missing "vcPort" entry throws
            // NullPointerException before any connection is tried.
            final int port = (Integer) ApplicationHelper.wizData.getDataMap().get("vcPort");
            final VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

            try {
                vsmInstallationController.createVcConnection(url, port, username, password);
                vsmInstallationController.validateVcConnection();
                progress.setBusy("Retrieving Datacenters...");

                vsmInstallationController.loadDatacenters(null);

                ReviewAdvancedConfiguration.this.setBusy(false);
                progress.finished(WizardPanelNavResult.PROCEED);
            } catch (final InstallerException ex) {
                // The InstallerException message is shown to the user, and busy is cleared after
                // the failure is reported.
                progress.failed(ex.getMessage(), true);
                ReviewAdvancedConfiguration.this.setBusy(false);
            }
        }
    }

    /**
     * Holds one flag per checklist row, set from Step3's thread through the setters and read by
     * run. Parent flags can be set directly or derived from their sub-step flags. Once a flag is
     * set, its row shows the check mark on the next pass; nothing in run turns a mark back off.
     */
    public class ProgressThread implements Runnable {
        private boolean confPropFlag;
        private boolean configPgFlag;
        private boolean configPgControlFlag;
        private boolean configPgMgmtFlag;
        private boolean configPgPacketFlag;
        private boolean setPropFlag;
        private boolean checkStatusFlag;
        private boolean checkStatusVirtDeviceFlag;
        private boolean checkStatusPropSpecFlag;
        private boolean checkStatusRestartFlag;
        private boolean sshConnectFlag;
        private boolean sshConnectRegisterFlag;
        private boolean sshConnectSvsFlag;
        private boolean cleanupFlag;
        private boolean cleanupRemoveFlag;
        private boolean cleanupRestartFlag;
        private boolean validateFlag;
        private boolean installFlag;
        private ResultProgressHandle threadProgress;

        /**
         * All flags start false so every row begins with its blank marker; the progress handle is
         * stored for the getter.
         */
        public ProgressThread(final ResultProgressHandle tp) {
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
         * Loops with no exit, pausing about a second each pass. An interrupt during the sleep is
         * caught and ignored, so it only starts the next pass early. Each pass derives parent
         * flags, then hides the blank label and shows the check mark for every flag that is set.
         */
        public void run() {
            while (true) {
                try {
                    Thread.currentThread().sleep(1000);
                } catch (final InterruptedException ex) {
                }

                // Derivation example: once control, management and packet are all set, the network
                // parent is marked even if Step3 has not set it. Under L3 the packet flag stays
                // unset on the creation path, so the parent depends on Step3's direct set instead.
                if ((this.configPgControlFlag) && (this.configPgMgmtFlag) && (this.configPgPacketFlag)) {
                    this.configPgFlag = true;
                }

                // The status parent is derived only when all three of its sub-step flags are set.
                if ((this.checkStatusVirtDeviceFlag) && (this.checkStatusPropSpecFlag) && (this.checkStatusRestartFlag)) {
                    this.checkStatusFlag = true;
                }

                // The SSH parent is derived from its register and SVS sub-steps.
                if ((this.sshConnectRegisterFlag) && (this.sshConnectSvsFlag)) {
                    this.sshConnectFlag = true;
                }

                // The cleanup parent is derived from its remove and restart sub-steps.
                if ((this.cleanupRemoveFlag) && (this.cleanupRestartFlag)) {
                    this.cleanupFlag = true;
                }


                // The labels are created by initProgressComponents before the thread starts, so
                // they are in place when the first pass runs.
                if (this.confPropFlag) {
                    ReviewAdvancedConfiguration.this.configPropBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.configPropIcon.setVisible(true);
                }
                if (this.configPgFlag) {
                    ReviewAdvancedConfiguration.this.configPgBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.configPgIcon.setVisible(true);
                }
                if (this.configPgControlFlag) {
                    ReviewAdvancedConfiguration.this.configPgControlBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.configPgControlIcon.setVisible(true);
                }
                if (this.configPgMgmtFlag) {
                    ReviewAdvancedConfiguration.this.configPgMgmtBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.configPgMgmtIcon.setVisible(true);
                }
                // The packet labels exist only when netConfL3 is false, so they are touched only
                // in that case.
                if ((this.configPgPacketFlag) && (!ReviewAdvancedConfiguration.this.netConfL3)) {
                    ReviewAdvancedConfiguration.this.configPgPacketBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.configPgPacketIcon.setVisible(true);
                }
                if (this.setPropFlag) {
                    ReviewAdvancedConfiguration.this.setPropBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.setPropIcon.setVisible(true);
                }
                if (this.checkStatusFlag) {
                    ReviewAdvancedConfiguration.this.checkStatusBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.checkStatusIcon.setVisible(true);
                }
                if (this.checkStatusVirtDeviceFlag) {
                    ReviewAdvancedConfiguration.this.checkStatusVirtDeviceBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.checkStatusVirtDeviceIcon.setVisible(true);
                }
                if (this.checkStatusPropSpecFlag) {
                    ReviewAdvancedConfiguration.this.checkStatusPropSpecBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.checkStatusPropSpecIcon.setVisible(true);
                }
                if (this.checkStatusRestartFlag) {
                    ReviewAdvancedConfiguration.this.checkStatusRestartBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.checkStatusRestartIcon.setVisible(true);
                }
                if (this.sshConnectFlag) {
                    ReviewAdvancedConfiguration.this.sshConnectBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.sshConnectIcon.setVisible(true);
                }
                if (this.sshConnectRegisterFlag) {
                    ReviewAdvancedConfiguration.this.sshConnectRegisterBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.sshConnectRegisterIcon.setVisible(true);
                }
                if (this.sshConnectSvsFlag) {
                    ReviewAdvancedConfiguration.this.sshConnectSvsBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.sshConnectSvsIcon.setVisible(true);
                }
                if (this.cleanupFlag) {
                    ReviewAdvancedConfiguration.this.cleanupBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.cleanupIcon.setVisible(true);
                }
                if (this.cleanupRemoveFlag) {
                    ReviewAdvancedConfiguration.this.cleanupRemoveBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.cleanupRemoveIcon.setVisible(true);
                }
                if (this.cleanupRestartFlag) {
                    ReviewAdvancedConfiguration.this.cleanupRestartBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.cleanupRestartIcon.setVisible(true);
                }
                if (this.validateFlag) {
                    ReviewAdvancedConfiguration.this.validateBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.validateIcon.setVisible(true);
                }
                if (this.installFlag) {
                    ReviewAdvancedConfiguration.this.installBlankIcon.setVisible(false);
                    ReviewAdvancedConfiguration.this.installIcon.setVisible(true);
                }
            }
        }

        public boolean isValidateFlag() {
            return this.validateFlag;
        }


        /**
         * Setters are called from the installer thread running Step3; the change shows on screen
         * at the next pass of run.
         */
        public void setValidateFlag(final boolean validateFlag) {
            this.validateFlag = validateFlag;
        }


        public boolean isConfPropFlag() {
            return this.confPropFlag;
        }


        public void setConfPropFlag(final boolean confPropFlag) {
            this.confPropFlag = confPropFlag;
        }


        public boolean isConfigPgFlag() {
            return this.configPgFlag;
        }


        /**
         * Set directly by Step3 after port group creation or L3 networking, or derived by run from
         * the three network sub-step flags.
         */
        public void setConfigPgFlag(final boolean configPgFlag) {
            this.configPgFlag = configPgFlag;
        }


        public boolean isConfigPgControlFlag() {
            return this.configPgControlFlag;
        }


        public void setConfigPgControlFlag(final boolean configPgControlFlag) {
            this.configPgControlFlag = configPgControlFlag;
        }


        public boolean isConfigPgMgmtFlag() {
            return this.configPgMgmtFlag;
        }


        public void setConfigPgMgmtFlag(final boolean configPgMgmtFlag) {
            this.configPgMgmtFlag = configPgMgmtFlag;
        }


        public boolean isConfigPgPacketFlag() {
            return this.configPgPacketFlag;
        }


        public void setConfigPgPacketFlag(final boolean configPgPacketFlag) {
            this.configPgPacketFlag = configPgPacketFlag;
        }


        public boolean isSetPropFlag() {
            return this.setPropFlag;
        }


        public void setSetPropFlag(final boolean setPropFlag) {
            this.setPropFlag = setPropFlag;
        }


        public boolean isCheckStatusFlag() {
            return this.checkStatusFlag;
        }


        public void setCheckStatusFlag(final boolean checkStatusFlag) {
            this.checkStatusFlag = checkStatusFlag;
        }


        public boolean isCheckStatusVirtDeviceFlag() {
            return this.checkStatusVirtDeviceFlag;
        }


        public void setCheckStatusVirtDeviceFlag(final boolean checkStatusVirtDeviceFlag) {
            this.checkStatusVirtDeviceFlag = checkStatusVirtDeviceFlag;
        }


        public boolean isCheckStatusPropSpecFlag() {
            return this.checkStatusPropSpecFlag;
        }


        public void setCheckStatusPropSpecFlag(final boolean checkStatusPropSpecFlag) {
            this.checkStatusPropSpecFlag = checkStatusPropSpecFlag;
        }


        public boolean isCheckStatusRestartFlag() {
            return this.checkStatusRestartFlag;
        }


        /**
         * Set after the VSM is powered on; the status parent needs the other two sub-step flags as
         * well before it is derived.
         */
        public void setCheckStatusRestartFlag(final boolean checkStatusRestartFlag) {
            this.checkStatusRestartFlag = checkStatusRestartFlag;
        }


        public boolean isSshConnectFlag() {
            return this.sshConnectFlag;
        }


        public void setSshConnectFlag(final boolean sshConnectFlag) {
            this.sshConnectFlag = sshConnectFlag;
        }


        public boolean isSshConnectRegisterFlag() {
            return this.sshConnectRegisterFlag;
        }


        public void setSshConnectRegisterFlag(final boolean sshConnectRegisterFlag) {
            this.sshConnectRegisterFlag = sshConnectRegisterFlag;
        }


        public boolean isSshConnectSvsFlag() {
            return this.sshConnectSvsFlag;
        }


        public void setSshConnectSvsFlag(final boolean sshConnectSvsFlag) {
            this.sshConnectSvsFlag = sshConnectSvsFlag;
        }


        public boolean isCleanupFlag() {
            return this.cleanupFlag;
        }


        /**
         * Set directly by Step3 after cleanup, alongside the restart sub-step flag.
         */
        public void setCleanupFlag(final boolean cleanupFlag) {
            this.cleanupFlag = cleanupFlag;
        }


        public boolean isCleanupRemoveFlag() {
            return this.cleanupRemoveFlag;
        }


        public void setCleanupRemoveFlag(final boolean cleanupRemoveFlag) {
            this.cleanupRemoveFlag = cleanupRemoveFlag;
        }


        public boolean isCleanupRestartFlag() {
            return this.cleanupRestartFlag;
        }


        public void setCleanupRestartFlag(final boolean cleanupRestartFlag) {
            this.cleanupRestartFlag = cleanupRestartFlag;
        }


        public boolean isInstallFlag() {
            return this.installFlag;
        }


        /**
         * The last flag Step3 sets, just before the final pause and interrupt.
         */
        public void setInstallFlag(final boolean installFlag) {
            this.installFlag = installFlag;
        }


        public ResultProgressHandle getThreadProgress() {
            return this.threadProgress;
        }


        /**
         * Replaces the stored progress handle; the loop in run does not read it.
         */
        public void setThreadProgress(final ResultProgressHandle threadProgress) {
            this.threadProgress = threadProgress;
        }


    }
}
