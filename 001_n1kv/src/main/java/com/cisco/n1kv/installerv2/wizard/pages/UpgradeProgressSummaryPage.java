/*
 * Shows a read-only summary of the upgrade settings kept in the shared wizard data map, then, once
 * the user moves forward, replaces it with a five-row checklist and drives the standby upgrade
 * through the UpgradeHelper stored in that map. The summary is built by initComponents from keys
 * set on earlier pages, and allowNext hands control to LoadData. LoadData.start first calls
 * renderProgress, which creates the icon label fields that the later steps reveal. Each finished
 * step hides a row's blank placeholder and shows its checkmark. The GridBag helpers all rely on
 * the constraint fields that initConstraints fills, so it must run before any add call.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import static com.cisco.n1kv.installerv2.wizard.ApplicationHelper.stack2string;
import static com.cisco.n1kv.installerv2.wizard.ApplicationHelper.wizData;

import com.cisco.n1kv.installerv2.utils.vmware.UpgradeHelper;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.trilead.ssh2.Connection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * This class displays the upgrade summary and upgrade progress. 
 * Upgrade settings include the ip address information 
 * and the replacement images (system and kickstart).
 * This class also allows the user to view the upgrade steps for each upgrade 
 * and notifies the user of any failures.
 */
public class UpgradeProgressSummaryPage extends WizardPage {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by the page and LoadData; the constructor attaches the application's file handler to
     * it, so each page instance adds one more handler.
     */
    private static Logger N1KVLogger = Logger.getLogger(UpgradeProgressSummaryPage.class.getName());
    
    /**
     * Registers the file handler before building the summary, so the log lines written while
     * building the summary also go to the file.
     */
    public UpgradeProgressSummaryPage(){
	super("four","Host Review");
	ApplicationHelper.addFileHandler(N1KVLogger);
	initComponents();
    }
    
    /**
     * Rebuilds the summary from the current data map, so values changed on earlier pages are shown
     * when the page is revisited.
     */
    @Override
    protected void recycle() {
	super.recycle();
	initComponents();
    }

    public static String getDescription() {
	return "Host Review";
    }

    /**
     * Puts no checks on the page and always returns null, which the wizard framework treats as
     * content with no problem.
     */
    @Override
    protected String validateContents(Component component, Object event) {
	setForwardNavigationMode(1);	
	return null;
    }

    /**
     * Moving forward does not advance at once: it returns a LoadData result, whose start method
     * runs the upgrade and reports through a progress handle.
     */
    @Override
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
	return new LoadData();
    }
    
    /**
     * Precondition: the data map must hold an UpgradeHelper under "upgradeHelper" and Boolean
     * values under "mgmtIpv4" and "mgmtIpv6"; a missing Boolean fails with a NullPointerException
     * when it is unboxed.
     */
    private void initComponents() {
	this.removeAll();
	initConstraints();
	JPanel form = new JPanel();
	form.setLayout(new GridBagLayout());

	setLayout(new java.awt.BorderLayout());
	this.add(form, BorderLayout.NORTH);
	
	UpgradeHelper upHelp = (UpgradeHelper) wizData.getDataMap().get("upgradeHelper");
	String activeIp = upHelp.getVsmIp();
	boolean mgmtv4 = (Boolean) wizData.getDataMap().get("mgmtIpv4");
	boolean mgmtv6 = (Boolean) wizData.getDataMap().get("mgmtIpv6");
	
	String svsMode = (String) wizData.getDataMap().get("svsMode");
	
	String[] initVer = (String[])wizData.getDataMap().get("initialVersion");

	
	// showRedStatus is expected to return the active VSM's details at index 0 and the standby's at
	// index 1; an exception is printed and leaves haState null.
	Object[] haState = null;
	try {
	    haState = upHelp.showRedStatus();
	} catch (Exception e) {
	    e.printStackTrace();
	}
	
	String[] active = null;
	String[] standby = null;
	
	if (haState != null) {
	    active = (String[])haState[0];
	    standby = (String[])haState[1];
	}
	
	// Without both VSMs the method returns after adding only the empty form, so the page shows no
	// fields at all.
	if (active == null || standby == null) {
	    N1KVLogger.info("Dual NULL VSM, returning");
	    return;
	}
	
	addLabel("Active VSM", form);
	activeVSMIp = new JTextField(15);
	activeVSMIp.setEditable(false);
	activeVSMIp.setText(active[0] + ": " + activeIp);
	N1KVLogger.info("Summary: Active VSM "+activeVSMIp.getText());
	addLastField(activeVSMIp, form);
	
	if (mgmtv4) {
	    addLabel("Temporary Upgrade Ipv4 address for interface mgmt 0: ", form);
	    mgmtv4IpSummary = new JTextField (15);
	    mgmtv4IpSummary.setEditable(false);
	    mgmtv4IpSummary.setText((String)wizData.getDataMap().get("mgmtIpv4Address"));
	    N1KVLogger.info("Summary: Mgmtv4 Ip "+mgmtv4IpSummary.getText());
	    addLastField (mgmtv4IpSummary, form);
	}
	
	if (mgmtv6) {
	    addLabel("Temporary Upgrade Ipv6 address for interface mgmt 0: ", form);
	    mgmtv6IpSummary = new JTextField(15);
	    mgmtv6IpSummary.setEditable(false);
	    mgmtv6IpSummary.setText((String)wizData.getDataMap().get("mgmtIpv6Address"));
	    N1KVLogger.info("Summary: Mgmtv6 Ip "+mgmtv6IpSummary.getText());
	    addLastField(mgmtv6IpSummary, form);
	}
	
	// In L3 mode a control interface takes precedence; the mgmt branch runs only when mgmtv4 is
	// false, so the mgmt IPv4 field is never added twice. For example, L3Interface "mgmt0" with
	// mgmtv4 true shows only the earlier mgmt row.
	if (svsMode != null && svsMode.equals("L3")) {
	    String l3interface = (String) wizData.getDataMap().get("L3Interface");
	     if (l3interface != null && l3interface.contains("control")) { //check for control v4 for upgrade
		 addLabel("Temporary Upgrade Ipv4 address for L3 interface control 0: ", form);
		controlv4IpSummary = new JTextField (15);
		controlv4IpSummary.setEditable(false);
		controlv4IpSummary.setText((String)wizData.getDataMap().get("controlIpv4Address"));
		N1KVLogger.info("Summary: Controlv4Ip "+controlv4IpSummary.getText());
		addLastField(controlv4IpSummary, form);
	    }
	    else if (l3interface != null && l3interface.contains("mgmt") && !mgmtv4) {
		addLabel("Temporary Upgrade Ipv4 address for L3 interface mgmt 0: ", form);
		mgmtv4IpSummary = new JTextField (15);
		mgmtv4IpSummary.setEditable(false);
		mgmtv4IpSummary.setText((String)wizData.getDataMap().get("mgmtIpv4Address"));
		N1KVLogger.info("Summary: Mgmtv4 Ip "+mgmtv4IpSummary.getText());
		addLastField(mgmtv4IpSummary, form);
	    }
	}
	
	addLabel("System Image", form);
	systemImageSummary = new JTextField(15);
	systemImageSummary.setEditable(false);
	// The stored image names are bare file names; the "bootflash:" prefix matches the paths later
	// passed to install in LoadData.start.
	systemImageSummary.setText("bootflash:" + (String)wizData.getDataMap().get("systemImage"));
	N1KVLogger.info("Summary: System Image "+systemImageSummary.getText());
	addLastField(systemImageSummary, form);
	
	addLabel("Kickstart Image", form);
	kickstartImageSummary = new JTextField(15);
	kickstartImageSummary.setEditable(false);
	kickstartImageSummary.setText("bootflash:" + (String)wizData.getDataMap().get("kickstartImage"));
	N1KVLogger.info("Summary: Kickstart Image "+kickstartImageSummary.getText());
	addLastField(kickstartImageSummary, form);
	
	// The table of modules that were not upgraded is optional; when the key is absent, no warning
	// or table is shown.
	JTable oldModTable = (JTable) wizData.getDataMap().get("oldModTable");
	if (oldModTable != null) {
	    JLabel upgradeTheseModsLabel = new JLabel("<html><br>The following modules are not upgraded:</html>");
	    upgradeTheseModsLabel.setForeground(Color.RED);
	    // XOR toggles the bold bit, so a label font that is already bold would become plain.
	    upgradeTheseModsLabel.setFont(upgradeTheseModsLabel.getFont().deriveFont(upgradeTheseModsLabel.getFont().getStyle() ^ Font.BOLD));
	    
	    // Caps the visible table area at 500 by 150 pixels; the scroll pane handles any further
	    // rows.
	    oldModTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
	    
	    JPanel oldModPanel = new JPanel();
	    JScrollPane scrollModTable = new JScrollPane (oldModTable);
	    oldModPanel.add(scrollModTable);
	    oldModPanel.setOpaque(true);
	    
	    addLastField(upgradeTheseModsLabel, form);
	    addLastField(oldModPanel, form);
	}
    }

    /**
     * Wraps an icon in an otherwise empty label; start later hides these labels as placeholders
     * when the checkmarks appear.
     */
    private JLabel getIconLabel(ImageIcon iconImage) {
	JLabel label = new JLabel();
	label.setIcon(iconImage);
	return label;
    }

    /**
     * Builds five step rows, each holding a hidden checkmark label, a visible blank-icon
     * placeholder and a text label. The hidden and blank icons sit side by side, so start only
     * toggles visibility. It never rebuilds the layout.
     */
    private void initProgressComponents() {
	this.removeAll();
	this.updateUI();
	
	initConstraints();
	JPanel form = new JPanel();
	form.setLayout(new GridBagLayout());

	setLayout(new java.awt.BorderLayout());
	this.add(form, BorderLayout.NORTH);
	
	ImageIcon icon = null;
	ImageIcon iconBlank = null;
	// If loading throws, the exception is logged and any icon not yet loaded stays null, so the
	// rows still show their text.
	try {
	    icon = new ImageIcon(this.getClass().getResource("/resources/checkmark-small.png"));
	    iconBlank = new ImageIcon(this.getClass().getResource("/resources/checkmark-blank.png"));
	
	} catch (Exception e) {
	    e.printStackTrace();
	    N1KVLogger.severe(stack2string(e));
	}	
	
	JLabel introText = new JLabel ("Upgrade Progress: ");
	introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont().getSize()));
	
	// Container.add returns the component it was given, so the bold label itself is placed in the
	// form and the temporary JPanel is discarded.
	addLastField(new JPanel().add(introText), form);
	
	// These blank placeholders and the checkmark labels below are fields, because LoadData.start
	// switches their visibility once each step ends.
	applyIpPropertiesBlankIcon = getIconLabel(iconBlank);
	installCmdBlankIcon = getIconLabel(iconBlank);
	bootVarsBlankIcon = getIconLabel(iconBlank);
	reloadBlankIcon = getIconLabel(iconBlank);
	validateBlankIcon = getIconLabel(iconBlank);
	
	JPanel applyIpPropertiesPanel = new JPanel();
	applyIpPropertiesPanel.setLayout(new BoxLayout(applyIpPropertiesPanel, BoxLayout.X_AXIS));
	applyIpPropertiesIcon = new JLabel();
	applyIpPropertiesIcon.setIcon(icon);
	applyIpPropertiesIcon.setVisible(false);
	JLabel applyIpPropertiesText = new JLabel("  Applying Upgrade IP Properties");
	applyIpPropertiesPanel.add(applyIpPropertiesIcon);
	applyIpPropertiesPanel.add(applyIpPropertiesBlankIcon);
	applyIpPropertiesPanel.add(applyIpPropertiesText);
	addLastField(applyIpPropertiesPanel, form);
	
	JPanel installCmdPanel = new JPanel();
	installCmdPanel.setLayout(new BoxLayout(installCmdPanel, BoxLayout.X_AXIS));
	installCmdIcon = new JLabel();
	installCmdIcon.setIcon(icon);
	installCmdIcon.setVisible(false);
	JLabel installCmdText = new JLabel("  Executing Install Command");
	installCmdPanel.add(installCmdIcon);
	installCmdPanel.add(installCmdBlankIcon);
	installCmdPanel.add(installCmdText);
	addLastField(installCmdPanel, form);
	
	JPanel bootVarsPanel = new JPanel();
	bootVarsPanel.setLayout(new BoxLayout(bootVarsPanel, BoxLayout.X_AXIS));
	bootVarsIcon = new JLabel();
	bootVarsIcon.setIcon(icon);
	bootVarsIcon.setSize(40, 40);
	bootVarsIcon.setVisible(false);
	JLabel bootVarsText = new JLabel("  Setting Boot Variables");
	bootVarsPanel.add(bootVarsIcon);
	bootVarsPanel.add(bootVarsBlankIcon);
	bootVarsPanel.add(bootVarsText);
	addLastField(bootVarsPanel, form);

	JPanel reloadPanel = new JPanel();
	reloadPanel.setLayout(new BoxLayout(reloadPanel, BoxLayout.X_AXIS));
	reloadIcon = new JLabel();
	reloadIcon.setIcon(icon);
	reloadIcon.setSize(40, 40);
	reloadIcon.setVisible(false);
	JLabel reloadText = new JLabel("  Reloading Standby VSM");
	reloadPanel.add(reloadIcon);
	reloadPanel.add(reloadBlankIcon);
	reloadPanel.add(reloadText);
	addLastField(reloadPanel, form);

	JPanel validatePanel = new JPanel();
	validatePanel.setLayout(new BoxLayout(validatePanel, BoxLayout.X_AXIS));
	validateIcon = new JLabel();
	validateIcon.setIcon(icon);
	validateIcon.setSize(40, 40);
	validateIcon.setVisible(false);
	JLabel validateText = new JLabel("  Validating Standby Upgrade (this may take a few minutes)");
	validatePanel.add(validateIcon);
	validatePanel.add(validateBlankIcon);
	validatePanel.add(validateText);
	addLastField(validatePanel, form);
    }
    
    /**
     * Swaps the summary form for the progress checklist; initProgressComponents clears the page as
     * well.
     */
    private void renderProgress(){
	removeAll();
	initProgressComponents();
    }
    
    /**
     * Sets up three constraint profiles. "last" ends a row and takes spare width, "middle" fills
     * up to the last cell, and "label" is a single cell with no extra width. A summary row is a
     * label followed by a last field, for example "System Image" and then its text field.
     */
    public void initConstraints(){
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets(1, 1, 1, 1);
        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;
        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        labelConstraints.weightx = 0;
        labelConstraints.gridwidth = 1;
    }
    /**
     * The parent must use GridBagLayout, otherwise the cast throws; the same holds for addLabel
     * and addMiddleField.
     */
    public void addLastField(Component c, Container parent){
        GridBagLayout gbl = (GridBagLayout)parent.getLayout();
        gbl.setConstraints(c,lastConstraints);
        parent.add(c);
    }
    
    public void addLabel(Component c, Container parent){
        GridBagLayout gbl = (GridBagLayout)parent.getLayout();
        gbl.setConstraints(c,labelConstraints);
        parent.add(c);
    }
    
    /**
     * Convenience overload that creates the label from text and returns it, so callers can style
     * it further.
     */
    public JLabel addLabel(String s, Container parent){
        JLabel c = new JLabel(s);
        addLabel(c, parent);
        return c;
    }
    
    public void addMiddleField(Component c, Container parent){
        GridBagLayout gbl = (GridBagLayout)parent.getLayout();
        gbl.setConstraints(c,middleConstraints);
        parent.add(c);
    }
    
    /**
     * Navigation result that runs the upgrade in start and reports it through the
     * ResultProgressHandle; busy is set at construction so the wizard is marked busy before start
     * runs.
     */
    class LoadData extends WizardPanelNavResult {
	
	LoadData() {
	    setBusy(true);
	}

	/**
	 * Extracts the text after "faultString: " up to the next newline, character 10. When that text
	 * mentions "Permission", it also appends the privilegeId found in the NoPermissionFault line.
	 * For example, "faultString: Permission denied\nNoPermissionFault:
	 * <privilegeId>P</privilegeId>\n" yields "Permission denied" plus the permission sentence and
	 * "P". The result is an empty string when no fault string or newline is found.
	 */
	private String parseError(String error) {	    
	    String outputMessage = new String();
	    //Get the fault string
	    
	    int start = error.indexOf("faultString: ");
	    if (start != -1) {
		int end =  error.indexOf((char)10, start);
		if (end != -1) {
		    // Skips the 13 characters of "faultString: "; the 18 and 13 below likewise skip
		    // "NoPermissionFault:" and "<privilegeId>".
		    outputMessage = error.substring(start + 13, end);
		    //Look for the privilege ID missing, if exists
		     if (outputMessage.contains("Permission")) {
			int startPerm = error.indexOf("NoPermissionFault:"); 
			if (startPerm != -1) {
			    int endPerm = error.indexOf((char)10, startPerm);
			    if (endPerm != -1) {
				String permError = error.substring(startPerm + 18, endPerm);
				 startPerm = permError.indexOf("<privilegeId>");
				if (startPerm != -1) {
				    endPerm = permError.indexOf("</privilegeId>", startPerm);
				    if (endPerm != -1) {
					permError = permError.substring(startPerm + 13,  endPerm);
					//The user needs the privilege ID on the VC
					outputMessage = outputMessage + " The selected vCenter user needs the following permission: ";
					outputMessage = outputMessage + permError;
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
	 * Runs the five upgrade steps in a fixed order: temporary IPs, install, boot variables,
	 * standby reload, validation. Exceptions in steps one, three and four are only logged, and the
	 * flow moves on. A false result or an exception from install stops early.
	 */
	public void start(Map settings, final ResultProgressHandle progress) {
	    // Rebuilds the same "bootflash:" paths that the summary displayed, so the install uses
	    // exactly what the user reviewed.
	    String kickstart = "bootflash:" + (String)wizData.getDataMap().get("kickstartImage");
	    String system = "bootflash:" + (String)wizData.getDataMap().get("systemImage");
	    
	    // Must come before any step, because it creates the icon labels that each step makes
	    // visible.
	    renderProgress();
	    setBusy(true);
	    
	    // The progress handle counts from step 1 to step 5, and each phase increments currentStep
	    // before it reports.
	    int totalSteps = 5;
	    int currentStep = 1;
	    progress.setProgress("Applying IP Configurations...", currentStep, totalSteps);
	    N1KVLogger.info("Applying IP Configurations...");
	    
	    UpgradeHelper upHelp = (UpgradeHelper)wizData.getDataMap().get("upgradeHelper");
	    String activeIp = (String) wizData.getDataMap().get("N1KVIP");
	    boolean mgmtv4 = (Boolean) wizData.getDataMap().get("mgmtIpv4");
	    boolean mgmtv6 = (Boolean) wizData.getDataMap().get("mgmtIpv6");
	    String svsMode = (String) wizData.getDataMap().get("svsMode");
	    String mgmtIpv4 = null;
	    String mgmtIpv6 = null;
	    String controlIpv4 = null;
	    if (mgmtv4)
		mgmtIpv4 = (String) wizData.getDataMap().get("mgmtIpv4Address");
	    if (mgmtv6)
		mgmtIpv6 = (String) wizData.getDataMap().get("mgmtIpv6Address");
	    // Mirrors the address choice in initComponents, so the addresses sent match the ones shown
	    // in the summary; unused addresses stay null.
	    if (svsMode != null && svsMode.equals("L3")) {
		String l3interface = (String) wizData.getDataMap().get("L3Interface");
		if (l3interface != null && l3interface.contains("control")) // check for control interface for upgrade
		    controlIpv4 = (String) wizData.getDataMap().get("controlIpv4Address");
		else if (l3interface != null && l3interface.contains("mgmt") && !mgmtv4) //check for mgmt interface for upgrade
		    mgmtIpv4 = (String) wizData.getDataMap().get("mgmtIpv4Address");
	    }
	    
	    // A failure here is only logged; the checkmark below is still shown and the flow continues
	    // to the install.
	    try {
		// send svs upgrade start
		N1KVLogger.info("Active Command start: svs upgrade start");
		upHelp.sendSvsUpgradeStart(mgmtIpv4, mgmtIpv6, controlIpv4);
		N1KVLogger.info("Active Command finish: svs upgrade start");
	    } catch (Exception e1) {
		N1KVLogger.severe(stack2string(e1));
	    }
	    applyIpPropertiesBlankIcon.setVisible(false);
	    applyIpPropertiesIcon.setVisible(true);
	    
	    currentStep++;
	    progress.setProgress("Applying Install Command...", currentStep, totalSteps);
	    N1KVLogger.info("Applying Install Command...");
	    try {
		N1KVLogger.info("Active Command start: install all kickstart " + kickstart + " system " + system);
		boolean stat = upHelp.install(kickstart, system);
		// A false return or an exception from install aborts.
		if (!stat) {
		    progress.failed("Error: The install command failed with the provided kickstart (" + kickstart + ") and system (" + system + ") images. Please check your values and try again.", true);
		    setBusy(false);
		    return;
		}
		N1KVLogger.info("Active Command finish: install all kickstart " + kickstart + " system " + system);
	    } catch (Exception e) {
		N1KVLogger.severe(stack2string(e));
		progress.failed("Error: The install command failed with the provided kickstart (" + kickstart + ") and system (" + system + ") images. Please check your values and try again.", true);
		setBusy(false);
		return;
	    }
	    // Reached only when install returned true without throwing.
	    installCmdBlankIcon.setVisible(false);
	    installCmdIcon.setVisible(true);
	    
	    currentStep++;
	    progress.setProgress("Setting Boot Variables...", currentStep, totalSteps);
	    N1KVLogger.info("Setting Boot Variables...");
	    // As with the IP step, an exception is logged and the boot-variable checkmark is still
	    // shown.
	    try {
		N1KVLogger.info("Active Command start: copy run start");
		upHelp.cleanBootVars(kickstart, system);
		N1KVLogger.info("Active Command finish: copy run start");
	    } catch (Exception e) {
		N1KVLogger.severe(stack2string(e));
	    }
	    String activeModule = (String) wizData.getDataMap().get("activeModSlot");
	    String standbyModule = (String) wizData.getDataMap().get("standbyModSlot");
	    bootVarsBlankIcon.setVisible(false);
	    bootVarsIcon.setVisible(true);
	    
	    currentStep++;
	    progress.setProgress("Reloading Standby Module...", currentStep, totalSteps);
	    N1KVLogger.info("Reloading Standby Module...");
	    
	    // Maps the standby slot name to a module number: "sup-2" becomes "2" and "sup-1" becomes
	    // "1". Any other value, or a null slot, throws; the exception is caught and logged, and
	    // the flow continues.
	    try{
		String mod = null;
		if (standbyModule.equals("sup-2"))
		    mod = "2";
		else if (standbyModule.equals("sup-1"))
		    mod = "1";

		if (mod == null)
		    throw new Exception();
		N1KVLogger.info("Active Command start: reload module " + mod);
		upHelp.sendReloadModule(mod, true);
		N1KVLogger.info("Active Command finish: reload module " + mod);
	    } catch (Exception e) {
		N1KVLogger.severe(stack2string(e));
	    }
	    reloadBlankIcon.setVisible(false);
	    reloadIcon.setVisible(true);
	    
	    currentStep++;
	    progress.setProgress("Validating Upgrade...", currentStep, totalSteps);
	    N1KVLogger.info("Validating Upgrade...");
	    
	    //Thread "sleep"
	    boolean pass = false;
	    // Waits a fixed 30 seconds, three sleeps of 10 seconds each, before the first SSH attempt,
	    // so the reloaded standby has time to come up. An interruption only shortens that sleep.
	    for (int i = 0; i < 3; ++i) {
		try {
		    Thread.currentThread().sleep(10 * 1000);
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
		N1KVLogger.info("Slept for " + (10 * i) + " sec...");
	    }
	    
	    // The mgmt IPv4 address is preferred over IPv6, and the L3 control address is used when
	    // neither is set. mgmtIpv4 is set either by its mgmt flag or by the L3 mgmt branch.
	    String sshIp = null;
	    if (mgmtIpv4 != null)
		sshIp = mgmtIpv4;
	    else if (mgmtv6 && mgmtIpv6 != null)
		sshIp = mgmtIpv6;
	    else if (controlIpv4 != null)
		sshIp = controlIpv4;
	    
	    if (sshIp != null)
		N1KVLogger.info("SSH to new IP: " + sshIp);
	    
	    
	    //SSH attempt
	    Connection conn = null;
	    
	    // With no upgrade address there is nothing to reach, so the thrown exception sends control
	    // to the failure branch below.
	    try {
		if (sshIp == null)
		    throw new Exception();
		
		if (conn == null) {
		    conn = new Connection(sshIp);
		    
		    //Retry the connection while the VSM comes back up
		    boolean flag = false;
		    // Tries connect up to 25 times, one second apart. After the 25th failure the loop ends
		    // anyway, and the steps that follow run on a connection that never opened.
		    int count = 1;				
		    do {					
			try {
			    conn.connect(); 							
			    flag = true;										
			} catch (Exception e) {
			    N1KVLogger.info("Waiting to SSH, ignore timeout exception. #" + count++);								
			    if (count > 25)                                                                                             
				flag = true;                                    				
			    Thread.currentThread().sleep(1000); //wait 1 second before the next attempt
			}
		    } while (flag == false);
		    
		    //connection did not go well, don't continue
		    if (conn == null)
			throw new IOException("Couldn't contact host.");		
		    
		    // Logs in as admin with the password stored under "vsmPassword"; a rejected login
		    // leaves pass false, and the failure message below reports it.
		    boolean isAuthenticated = conn.authenticateWithPassword("admin", (String)wizData.getDataMap().get("vsmPassword"));					
		    
		    if(isAuthenticated == false){							
			pass = false;
		    }else{							
			pass = true;
		    }											
		}
	    } catch (Exception e) {
		// Any exception in the SSH phase ends the upgrade here with a connection error, and busy
		// is cleared so the wizard can respond again.
		N1KVLogger.info(ApplicationHelper.stack2string(e));
		progress.failed("Error: Could not contact the upgraded VSM. Please check the connection.", false);
		setBusy(false);
		return;
	    } finally {
		// Runs on every path, including the early return, so the SSH connection is closed whether
		// or not authentication succeeded.
		if (conn != null)
		    conn.close();
	    }
	    
	    // Only a successful login marks validation done and lets the wizard proceed; otherwise the
	    // failure names the address that was tried.
	    if(pass) {
		validateBlankIcon.setVisible(false);
		validateIcon.setVisible(true);
		
		setBusy(false);
		progress.finished(WizardPanelNavResult.PROCEED);
	    }
	    else{
		setBusy(false);
		progress.failed("Error: Could not contact the upgraded VSM at " + sshIp + ". Please check the connection.", false);
	    }
	}
    }

    /**
     * Read-only summary fields, replaced each time initComponents runs; fields whose rows are not
     * shown keep their last value or null.
     */
    JTextField mgmtv4IpSummary = null;
    JTextField activeVSMIp = null;
    JTextField mgmtv6IpSummary = null;
    JTextField controlv4IpSummary = null;
    JTextField systemImageSummary = null;
    JTextField kickstartImageSummary = null;
    JTextField currVerSummary = null;
    
    /**
     * Paired checkmark and blank labels for the five progress rows; they are null until
     * initProgressComponents runs, so start must call renderProgress before it touches them.
     */
    private JLabel applyIpPropertiesIcon;
    private JLabel applyIpPropertiesBlankIcon;
    private JLabel installCmdIcon;
    private JLabel installCmdBlankIcon;
    private JLabel bootVarsIcon;
    private JLabel bootVarsBlankIcon;
    private JLabel reloadIcon;
    private JLabel reloadBlankIcon;
    private JLabel validateIcon;
    private JLabel validateBlankIcon;
    
    // Variables declaration
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
    
    /**
     * A status of zero passes and returns true. Any other value logs an error, adds a note when
     * the status is -1, fails the progress handle with a message pointing to the system temp
     * directory, and returns false.
     */
    private boolean checkError(int status, ResultProgressHandle progress){
	if (status != 0){
	    N1KVLogger.severe("An error has occured. The VC may have been modified during processing.");
	    if (status == -1)
		N1KVLogger.severe("HostMOR found as null.");
	    String tempDir = System.getProperty("java.io.tmpdir");
	    progress.failed("An error has occured. Please try manually. See upgrade logs at " + tempDir, false);
	    return false;
	}
	else
	    return true;	
    }   
}
