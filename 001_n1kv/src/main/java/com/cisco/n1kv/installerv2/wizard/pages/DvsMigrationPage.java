package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * <p>
 * GUI page of the main wizard window that displays the results of the initial Nexus 1000V installation and provides
 * the user the ability to migrate host networking to the Nexus 1000V
 * </p>
 */

public class DvsMigrationPage extends WizardPage {
    /**
     * Unique ID
     */
    private static final long serialVersionUID = 1L;
    /**
     * The Installer's main logging utility
     */
    private static Logger N1KVLogger = Logger.getLogger(DvsMigrationPage.class.getName());
    /**
     * Constructor sets up the wizard page
     */
    public DvsMigrationPage() {
        // The title matches getDescription, so the page heading and the step description read the
        // same.
        super("com.cisco.n1kv.installer.wizard.DvsMigrationPage", "Installation Summary & Host Migration Option"); 
        // add file handler for logging purposes
        ApplicationHelper.addFileHandler(N1KVLogger);
        initComponents();
    }
    
    @Override
    protected void recycle()
    {
    	super.recycle();
    	// Rebuilding on recycle makes the page reflect the current "complete", "svsConnInfo" and
    	// "portgroupConfig" values. It also replaces the radio buttons and text fields.
    	initComponents();
    }

    /**
     * Provide a short description of this page to be use by the wizard framework
     * 
     * @return the page text description
     */
    public static String getDescription() {
        // This text is the same as the title passed to the constructor.
        return "Installation Summary & Host Migration Option";
    }

    /**
     * Validates the contents of this panel and provides feedback to the wizard framework
     * 
     * @param panel
     * @param settings
     * @return the feedback
     */
    protected String validateContents(Component panel, Object settings) {
        // forward navigation is allowed whether or not migration is chosen
        if (null != migrateYes && migrateYes.isSelected()) {
            // if user chooses migation and selects L3 mode, check for validity
            if (this.netConfL3) {
                if (null != this.l3IpValue) {
                    if (null != this.l3IpValue.getText()) {
                        // validateIp takes a JTextField, so the text is copied into a throwaway
                        // field and the check works on that instead of the page's own field.
                        JTextField tmp = new JTextField();
                                tmp.setText(this.l3IpValue.getText());
                        if (!VsmConfigPage.validateIp(tmp)) {
                        }
                    }
                }
                if (null != this.l3SubnetValue) {
                    if (null != this.l3SubnetValue.getText()) {
                        JTextField tmp = new JTextField();
                        tmp.setText(this.l3SubnetValue.getText());
                        if (!VsmConfigPage.validateIp(tmp)) {
                        }
                    }
                }
            }
            // Forward navigation is enabled in both branches, so the checks above do not gate
            // Next.
            setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
        } else {
            setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
        }
        
        // Returning null tells the wizard framework the page has no problem to report.
        return null;
    }

    /**
     * @see org.netbeans.spi.wizard.WizardPage#allowNext(java.lang.String, java.util.Map, org.netbeans.spi.wizard.Wizard)
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // Only the success branch of initComponents builds migrateYes; without it, migration is
        // treated as not chosen. The migrateNetworks flag is always written, so later pages can read
        // it without a null check.
        if (null != this.migrateYes && this.migrateYes.isSelected()) {
            ApplicationHelper.wizData.getDataMap().put("migrateNetworks", true);
            if (this.netConfL3) {
                if (null != this.l3IpValue) {
                    if (null != this.l3IpValue.getText()) {
                        // Raw text is stored unchecked, and only in L3 mode. Choosing No does not
                        // remove values stored on an earlier pass.
                        ApplicationHelper.wizData.getDataMap().put("vmk_l3IpValue", this.l3IpValue.getText());
                    }
                }
                if (null != this.l3SubnetValue) {
                    if (null != this.l3SubnetValue.getText()) {
                        ApplicationHelper.wizData.getDataMap().put("vmk_l3SubnetValue", this.l3SubnetValue.getText());
                    }
                }
            }
            return new LoadData();
        }
        else {
            ApplicationHelper.wizData.getDataMap().put("migrateNetworks", false);
            return new LoadData();
        }
    }
   
    /**
     * @see org.netbeans.spi.wizard.WizardPage#allowBack(java.lang.String, java.util.Map, org.netbeans.spi.wizard.Wizard)
     */
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
        // Going back is always refused, so once the summary is shown the user can only move
        // forward.
        return WizardPanelNavResult.REMAIN_ON_PAGE;
    }

    /**
     * Initialize components, namely the user display and various radio buttons and text fields
     */
    private void initComponents() {
        // removes any existing fields. Only applicable when recycled; no effect otherwise.
        removeAll();

        // all components will be laid out using the GridBagLayout
        initConstraints();

        // panels that contain the elements on this page
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        // The form sits in NORTH, so it keeps its preferred height at the top of the page instead
        // of stretching to fill it.
        this.setLayout(new BorderLayout());
        this.add(form, BorderLayout.NORTH);

        // reset boolean flags
        this.netConfBasic = false;
        // All three flags are cleared first, so a recycle with a different "portgroupConfig"
        // leaves exactly one of them set after the chain below.
        this.netConfAdv = false;
        this.netConfL3 = false;
        
        // Check the port group configuration; default to basic if it is missing or unknown
        if ((String) ApplicationHelper.wizData.getDataMap().get("portgroupConfig") == null) {
            // something went wrong previously, default back to basic
            N1KVLogger.info("Default/Advanced config not detected. Reverting to default...");
            this.netConfBasic = true;
        } else if (((String) ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("basic")) {
            this.netConfBasic = true;
        } else if (((String) ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("advanced")) {
            this.netConfAdv = true;
        } else if (((String) ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("L3")) {
            this.netConfL3 = true;
        } else { 
            // uh-oh, something went wrong. default back to basic
            this.netConfBasic = true;
        }
            
        // set up panel to display installation results
        JPanel svsDisplayPanel = new JPanel();
        // Zero rows lets the grid grow to any number of rows in one column.
        svsDisplayPanel.setLayout(new GridLayout(0, 1));
        JLabel svs = null;

        Object complete = ApplicationHelper.wizData.getDataMap().get("complete");
        
        // Only a null "complete" is treated as success. Boolean.TRUE matches neither branch and
        // leaves the form empty, and a non-Boolean value throws ClassCastException at the cast
        // below. The success path also expects "svsConnInfo" to hold an SvsConnectionInfo and
        // copies its UUID into "dvs_uuid" for later pages.
        if (complete == null) {
            
            // if successful retrieve the info necessary to display it to the user
            SvsConnectionInfo info = (SvsConnectionInfo) ApplicationHelper.wizData.getDataMap().get("svsConnInfo");
            // set dvs_uuid in data map
            ApplicationHelper.wizData.getDataMap().put("dvs_uuid", info.getUuid());
            
            // Format info to display to the user
            String outputMessage = "<html>";
            outputMessage += "<style>ul { margin-top: 1px; }</style>";
           
            outputMessage += "<br>Initial VSM Installation Completed Successfully<br>";
            
            // Display contents of show svs connections
            outputMessage += "<br># show svs connections<ul>";
            outputMessage += "connection " + info.getConnectionName();
            outputMessage += "<ul>";
            outputMessage += "ip address: " + info.getRemoteIpAddress();
            outputMessage += "<br>remote port: " + info.getRemotePort();
            outputMessage += "<br>protocol: " + info.getProtocol();
            outputMessage += "<br>certificate: default";
            outputMessage += "<br>datacenter name: " + info.getDatacenterName();
            outputMessage += "<br>admin: " + info.getAdmin();
            outputMessage += "<br>max-ports: " + info.getMaxPorts();
            outputMessage += "<br>DVS uuid: " + info.getUuid();
            outputMessage += "<br>config status: " + info.getConfigStatus();
            outputMessage += "<br>operational status: " + info.getOpStatus();
            outputMessage += "<br>sync status: " + info.getSyncStatus();
            outputMessage += "<br>version: " + info.getVcVersion();
            outputMessage += "<br>vc-uuid: " + info.getVcUuid();
            outputMessage += "</ul></ul>";
            
            // find out where the logs are located
            String tempDir = System.getProperty("java.io.tmpdir");
            N1KVLogger.info("Operational Status: " + info.getOpStatus());         
            N1KVLogger.info("The tmp dir is: " + tempDir);
            
            // Providing an error log for further troubleshooting if it is available
            if (!info.getOpStatus().trim().equalsIgnoreCase("connected") && 
                    (!info.getOpStatus().trim().equalsIgnoreCase("in progress"))) {
                // The log location is shown only when the trimmed operational status is neither
                // "connected" nor "in progress", ignoring case.
                outputMessage += "<br><br>Please see the installation log files at: ";
                outputMessage += tempDir;
            }
            outputMessage += "</html>";
    
            // Finally display to user and add display to panel
            svs = new JLabel(outputMessage);
            svsDisplayPanel.add(svs);
            addLastField(svsDisplayPanel, form);
 
         
    
            // [y/N] if host migration to Nexus 1000v desired
            // dealt with radio buttons
            JPanel migrationQuestion = new JPanel();
            migrationQuestion.setLayout(new FlowLayout(FlowLayout.LEADING));
            JLabel migrationLabel = new JLabel("Migrate the host networking to the Cisco Nexus 1000V.  ?");
            migrationLabel.setToolTipText("Migrate all interfaces from the management vswitch to the Nexus 1000v");
            
            migrateYes = new JRadioButton("Yes");
            // Yes is the default. Unless the user picks No, allowNext records migrateNetworks as
            // true and LoadData runs the migration checks.
            migrateYes.setSelected(true);
            migrateNo = new JRadioButton("No");
            migrate = new ButtonGroup();
            migrate.add(migrateYes);
            migrate.add(migrateNo);
            MigrationListener ml = new MigrationListener();
            this.migrateYes.addActionListener(ml);
            this.migrateNo.addActionListener(ml);
            this.migrateYes.setActionCommand("migrate");
            this.migrateNo.setActionCommand("no_migrate");
            
            JPanel buttonPanel = new JPanel();
            // One row of two cells puts Yes and No side by side.
            buttonPanel.setLayout(new GridLayout(1, 2));
            
            buttonPanel.add(migrateYes);
            buttonPanel.add(migrateNo);
            addLastField(migrationLabel, form);
            migrationQuestion.add(buttonPanel);
            
            addLastField(migrationQuestion, form);
    
            // If L3 mode was selected, create the vmkernel IP and subnet mask fields
            // (the panel holding them is not added to the form)
            if (this.netConfL3) {
                JPanel l3IpPanel = new JPanel();
                l3IpPanel.setLayout(new GridLayout(2, 2));
                JLabel l3Ip = new JLabel("    VMKernel L3 IP address: ");
                this.l3IpValue = new JTextField();
                JLabel l3Subnet = new JLabel("    VMKernel L3 subnet mask: ");
                this.l3SubnetValue = new JTextField();
                l3IpPanel.add(l3Ip);
                l3IpPanel.add(l3IpValue);
                l3IpPanel.add(l3Subnet);
                l3IpPanel.add(l3SubnetValue);
            }
        }
        else if (((Boolean) complete).equals(Boolean.FALSE)) {
            // Format info to display to the user
            String outputMessage = "<html>";

            outputMessage += "Error During Initial VSM Installation<br/><br/>";
            String detail = (String) ApplicationHelper.wizData.getDataMap().get("errorDetail");
            outputMessage += detail + "<br><br>";
            
            // find out where the logs are located
            String tempDir = System.getProperty("java.io.tmpdir");
            N1KVLogger.info("The tmp dir is: " + tempDir);
            outputMessage += "Please see the installation log files at: ";
            outputMessage += tempDir;

            // Finally display to user and add display to panel
            svs = new JLabel(outputMessage);
            svsDisplayPanel.add(svs);
            addLastField(svsDisplayPanel, form);
        }
    }
 
    /**
     * Detail of the layout constraints that will be used by the layout manager
     */
    public void initConstraints() {
        // REMAINDER makes each component added with these constraints end its row and take the
        // full width.
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1.0;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets(1, 1, 1, 1);

        // Cloning keeps later changes from altering lastConstraints. RELATIVE makes the component
        // the next-to-last in its row.
        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        // A zero weight and a single cell keep labels at their preferred width, so extra space
        // goes to the fields.
        labelConstraints.weightx = 0;
        labelConstraints.gridwidth = 1;
    }
 
    /**
     * Adds a field to the current component container
     * 
     * @param c the component to add
     * @param parent the component container
     */
    public void addLastField(Component c, Container parent) {
        // The parent must use GridBagLayout, or this cast throws ClassCastException.
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }

    /**
     * Label a field to the current component container
     * 
     * @param c the component to label
     * @param parent the component container
     */
    public void addLabel(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }

    /**
     * Create a label with the given text and add it to the component container
     * 
     * @param s label text
     * @param parent component container
     * @return the created label
     */
    public JLabel addLabel(String s, Container parent) {
        JLabel c = new JLabel(s);
        this.addLabel(c, parent);
        return c;
    }

    /**
     * Add a middle field component to component container
     * 
     * @param c component
     * @param parent component container
     */
    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }

    JRadioButton migrateYes = null;
    JRadioButton migrateNo = null;

    ButtonGroup migrate = null;
    JTextField l3IpValue = null;
    JTextField l3SubnetValue = null;
    
    boolean netConfBasic;
    boolean netConfAdv;
    boolean netConfL3;
    GridBagConstraints lastConstraints = null;

    GridBagConstraints middleConstraints = null;

    GridBagConstraints labelConstraints = null;
    
    /**
     * Defines that action to take with the [y/N] option is selected for host migration
     */
    class MigrationListener implements ActionListener {
        public void actionPerformed (ActionEvent e) {
            if (e.getActionCommand().equals("migrate")) {
                // enable L3 IP and subnet fields if in L3 mode
                if (netConfL3 ) {
                    l3IpValue.setEnabled(true);
                    l3SubnetValue.setEnabled(true);
                }
            }
            else if (e.getActionCommand().equals("no_migrate")) {
                // disable L3 IP and subnet fields if in L3 mode
                if (netConfL3) {
                    l3IpValue.setEnabled(false);
                    l3SubnetValue.setEnabled(false);
                }
            }
        }
    }
    
    /**
     * Checks whether the host(s) are ready for migration and prepares them if so
     */
    class LoadData extends WizardPanelNavResult {
        LoadData() {
            setBusy(true);
        }
        
        public void start(Map settings, ResultProgressHandle progress) {
            VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();
            // Progress reports step 1 of 3, then 2 of 3. Steps advance only when the datacenter is
            // valid.
            int totalSteps = 3;
            int currentStep = 1;

            if (null != migrateYes && migrateYes.isSelected()) {
                // Gathering DVS info from VC
                vsmInstallationController.setDvsUuidInVcHelper();
                
                // Checking datacenters in VC
                boolean validDatacenter = vsmInstallationController.isDatacenterValid();
                
                // Diagnosing Network Configuration
                boolean diagnosis = false;
        
                // this value will hold a flag indicating whether or not VMWare Update Manager/VEM is installed
                boolean vum = false;
        
                VirtualMachine vms[] = vsmInstallationController.getVsmVms();
                
                // we do not need to perform all this logic if the datacenter isn't even valid
                if (validDatacenter) {
                    // confirm network configuration
                    progress.setProgress("Analyzing Network Configuration...", currentStep, totalSteps);
                    diagnosis = vsmInstallationController.isNetworkConfigurationFine(vms);        
                    ++currentStep;
        
                    // Determining Update Manager / VEM status
                    progress.setProgress("Detecting VUM Installation...", currentStep, totalSteps);
                    vum = vsmInstallationController.isVumInstalled();
                    // When VUM is absent, a VEM is installed on the first VSM's host. The second
                    // host is tried only if the first install succeeded and the second VM is on a
                    // different host. vum ends up as the result of the last attempt.
                    if (!vum) {
                        // attempt to install a VEM
                        vum = vsmInstallationController.installVem(vms[0].getHost());
        
                        // if it was successful and there's a standby, attempt to install a VEM there also
                        if (vum && (vms[1] != null) && !vsmInstallationController.sameHost(vms[0], vms[1])) {
                            vum = vsmInstallationController.installVem(vms[1].getHost());
                        }
                    }
                    ++currentStep;
                }
        
                // logging for debugging
                N1KVLogger.info("Datacenter status: " + validDatacenter);
                N1KVLogger.info("Diagnosis status: " + diagnosis);
                N1KVLogger.info("VUM status: " + vum);
        
                // determine if the system is ready to start migration
                boolean migrationReady = (validDatacenter && diagnosis && vum);
                // This is written only on the Yes path. On the No path any value from an earlier
                // run stays in the map.
                ApplicationHelper.wizData.getDataMap().put("migrationReady", migrationReady);
                
                // Prepare host for migration
                if (migrationReady) { 
                    vsmInstallationController.prepareForMigration(vms[0].getHost());
                }
            }
            // The wizard always finishes with PROCEED, even when migration is not ready. Later
            // steps must read "migrationReady" rather than assume success.
            setBusy(false);
        
            // finish the job on a good note!
            progress.finished(WizardPanelNavResult.PROCEED);
        }
        
    }
}
