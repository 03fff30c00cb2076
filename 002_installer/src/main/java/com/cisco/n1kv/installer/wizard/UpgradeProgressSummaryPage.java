/*
 * Shows a read-only summary of the upgrade settings stored in VSMInstallWizard.wizData's data map,
 * then, when the user moves forward, swaps that summary for a five-row checklist and runs the
 * upgrade. allowNext hands the wizard a LoadData result, and its start method walks the steps in a
 * fixed order: send the upgrade start with the temporary addresses, run install with the kickstart
 * and system images, set boot variables, reload the standby module, then validate by logging in
 * over SSH. After a step, its blank placeholder label is hidden and its checkmark label shown, so
 * initProgressComponents must build those labels before start touches them. All layout helpers
 * share three GridBagConstraints fields that initConstraints must fill before any add call.
 */
package com.cisco.n1kv.installer.wizard;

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

public class UpgradeProgressSummaryPage extends WizardPage {
	private static final long serialVersionUID = 1L;
	/**
	 * One static logger is shared by every instance; the constructor passes it to
	 * VSMInstallWizard.addFileHandler each time a page is built.
	 */
	private static Logger N1KVLogger = Logger.getLogger(UpgradeProgressSummaryPage.class.getName());
	
	public UpgradeProgressSummaryPage(){
		// Step id "four" and the same description text that getDescription returns.
		super("four","Summary: Please Review Configurations");
		VSMInstallWizard.addFileHandler(N1KVLogger);
		initComponents();
	}
	
	@Override
	protected void recycle(){
		super.recycle();
		initComponents();
	}
	
	public static String getDescription(){
		return "Summary: Please Review Configurations";
	}
	
	@Override
	protected String validateContents(Component component, Object object){
		setForwardNavigationMode(1);
		return null;
	}
	
	/**
	 * Returns a deferred result instead of a plain one: constructing LoadData marks the page busy
	 * at once, and its start method then performs the whole upgrade and reports through the
	 * progress handle.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard){
		return new LoadData();
	}
	
    /**
     * Clears the page and builds a GridBag form pinned to the top of a BorderLayout. If the HA
     * status can't be read, the method logs and returns early, leaving an empty form and creating
     * none of the summary fields.
     */
    private void initComponents(){
        removeAll();
        initConstraints();
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        setLayout(new BorderLayout());
        add(form, "North");
		
		// The casts assume each key holds the expected type; a missing "mgmtIpv4" or "mgmtIpv6"
		// entry makes the Boolean unboxing throw NullPointerException.
		UpgradeHelper upHelp = (UpgradeHelper)VSMInstallWizard.wizData.getDataMap().get("upgradeHelper");
		String activeIp = upHelp.getVsmIp();
		
		boolean mgmtv4 = (boolean)(Boolean)VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4");
		boolean mgmtv6 = (boolean)(Boolean)VSMInstallWizard.wizData.getDataMap().get("mgmtIpv6");
		
		String svsMode = (String)VSMInstallWizard.wizData.getDataMap().get("svsMode");
		String[] initVer = (String[])VSMInstallWizard.wizData.getDataMap().get("initialVersion");
		
		Object[] haState = null;
		try{
			// An exception is only printed, so haState stays null and the early-return check below
			// handles it like a missing status.
			haState = upHelp.showRedStatus();
		}catch(Exception e){
			e.printStackTrace();
		}
		String[] active = null;
		String[] standby = null;
		if(haState != null){
			active = (String[])haState[0];
			standby = (String[])haState[1];
		}
		
		//No HA state for the active or standby VSM
		if(active == null || standby == null){
			N1KVLogger.info("Dual NULL VSM, returning");
			return;
		}
		
		//Active VSM		
		addLabel( "Active VSM" ,form);
		activeVSMIp = new JTextField(15);
		activeVSMIp.setEditable(false);
		activeVSMIp.setText(active[0] + ": "+activeIp);
		N1KVLogger.info("Summary: Active VSM " + activeVSMIp.getText());
		addLastField(activeVSMIp,form);
		
		//Mgmtv4 IP
		if(mgmtv4){
			addLabel( "Temporary Upgrade Ipv4 address for interface mgmt 0: " ,form);
			mgmtv4IpSummary = new JTextField(15);
			mgmtv4IpSummary.setEditable(false);
			mgmtv4IpSummary.setText((String)VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4Address"));
			N1KVLogger.info("Summary: Mgmtv4 Ip " + mgmtv4IpSummary.getText());
			addLastField(mgmtv4IpSummary,form);
		}
		
		//Mgmtv6 IP
		if(mgmtv6){
			addLabel( "Temporary Upgrade Ipv6 address for interface mgmt 0: " ,form);
			mgmtv6IpSummary = new JTextField(15);
			mgmtv6IpSummary.setEditable(false);
			mgmtv6IpSummary.setText((String)VSMInstallWizard.wizData.getDataMap().get("mgmtIpv6Address"));
			N1KVLogger.info("Summary: Mgmtv6 Ip " + mgmtv6IpSummary.getText());
			addLastField(mgmtv6IpSummary,form);
		}
		
		//L3 interface
		if(svsMode != null && svsMode.equals("L3")){
			String l3interface = (String)VSMInstallWizard.wizData.getDataMap().get("L3Interface");
			
			if(l3interface != null && l3interface.contains("control")){
				addLabel( "Temporary Upgrade Ipv4 address for L3 interface control 0: " ,form);
				controlv4IpSummary = new JTextField(15);
				controlv4IpSummary.setEditable(false);
				controlv4IpSummary.setText((String)VSMInstallWizard.wizData.getDataMap().get("controlIpv4Address"));
				N1KVLogger.info("Summary: Controlv4Ip " + controlv4IpSummary.getText());
				addLastField(controlv4IpSummary, form);
				
			}else if(l3interface != null && l3interface.contains("mgmt") && !mgmtv4){
				addLabel( "Temporary Upgrade Ipv4 address for L3 interface mgmt 0: " ,form);
				mgmtv4IpSummary = new JTextField(15);
				mgmtv4IpSummary.setEditable(false);
				mgmtv4IpSummary.setText((String)VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4Address"));
				N1KVLogger.info("Summary: Mgmtv4 Ip " + mgmtv4IpSummary.getText());
				addLastField(mgmtv4IpSummary, form);
			}
		}

		addLabel("System Image",form);
		systemImageSummary = new JTextField(15);
		systemImageSummary.setEditable(false);
		// The "bootflash:" prefix matches the strings start sends, so an image named "sys.bin" is
		// shown and installed as "bootflash:sys.bin".
		systemImageSummary.setText("bootflash:" + (String)VSMInstallWizard.wizData.getDataMap().get("systemImage"));
		N1KVLogger.info("Summary: System Image " + systemImageSummary.getText());
		addLastField(systemImageSummary, form);
		
		addLabel("Kickstart Image",form);
		kickstartImageSummary = new JTextField(15);
		kickstartImageSummary.setEditable(false);
		kickstartImageSummary.setText("bootflash:" + (String)VSMInstallWizard.wizData.getDataMap().get("kickstartImage"));
		N1KVLogger.info("Summary: Kickstart Image " + kickstartImageSummary.getText());
		addLastField(kickstartImageSummary,form);
	
		// The modules table appears only when the data map holds a JTable under "oldModTable";
		// otherwise the form ends with the kickstart row.
		JTable oldModTable = (JTable)VSMInstallWizard.wizData.getDataMap().get("oldModTable");
		if(oldModTable != null){
			JLabel upgradeTheseModsLabel = new JLabel("<html><br>The following modules are not upgraded:</html>");
			upgradeTheseModsLabel.setForeground(Color.RED);
			// XOR toggles the bold bit of the current style: a plain font becomes bold, an already
			// bold font becomes plain.
			upgradeTheseModsLabel.setFont(upgradeTheseModsLabel.getFont().deriveFont((upgradeTheseModsLabel.getFont().getStyle() ^ Font.BOLD)));
			
			// A fixed 500 by 150 viewport makes long module lists scroll instead of stretching the
			// form.
			oldModTable.setPreferredScrollableViewportSize(new Dimension(500, 150));
			JPanel oldModPanel = new JPanel();
			JScrollPane scrollModTable = new JScrollPane(oldModTable);
			oldModPanel.add(scrollModTable);
			oldModPanel.setOpaque(true);
			
			addLastField(upgradeTheseModsLabel, form);
			addLastField(oldModPanel, form);
		}
    }
    
    /**
     * Wraps an icon in a label; if icon loading failed the icon is null and the label shows
     * nothing.
     */
    private JLabel getIconLabel(ImageIcon icon){
    	JLabel label = new JLabel();
    	label.setIcon(icon);
    	return label;
    }

    /**
     * Each of the five rows is a horizontal BoxLayout panel holding a hidden checkmark label, a
     * visible blank label and the step text; start marks a step done by flipping the visibility of
     * the pair. If the images can't be read, the error is logged and the icons stay null, so rows
     * show text only.
     */
    private void initProgressComponents(){
        removeAll();
        updateUI();
        initConstraints();
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        setLayout(new BorderLayout());
        add(form, "North");
        
        ImageIcon icon = null;
        ImageIcon iconBlank = null;
        try{
        	byte[] icon1 = ApplicationHelper.readResource("/resources/checkmark-small.png");
        	byte[] icon2 = ApplicationHelper.readResource("/resources/checkmark-blank.png");
			icon = new ImageIcon(icon1);
			iconBlank = new ImageIcon(icon2);
        }catch(Exception e){
        	e.printStackTrace();
       		N1KVLogger.severe(VSMInstallWizard.stack2string(e));
        }
        
        JLabel introText = new JLabel("Upgrade Progress: ");
		introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont().getSize()));
		
		// Container.add returns the component it was given, so the label itself, not the throwaway
		// panel, is what goes into the form.
		addLastField(new JPanel().add(introText), form);
		
		applyIpPropertiesBlankIcon = this.getIconLabel(iconBlank);
		installCmdBlankIcon = this.getIconLabel(iconBlank);
		bootVarsBlankIcon = this.getIconLabel(iconBlank);
		reloadBlankIcon = this.getIconLabel(iconBlank);
		validateBlankIcon = this.getIconLabel(iconBlank);
		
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
     * Replaces the summary with the checklist; initProgressComponents clears the page again
     * itself.
     */
    private void renderProgress(){
		this.removeAll();
		initProgressComponents();
    }
    
    /**
     * The numeric values are the AWT constants HORIZONTAL fill, NORTHWEST anchor and REMAINDER
     * width (0), so a last field ends its row. The middle copy uses RELATIVE width (-1); the label
     * copy has width 1 and zero weight, so a label keeps its preferred width while the field
     * beside it takes the extra space. Cloning keeps the three sets independent.
     */
    public void initConstraints() {
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = 2;
        lastConstraints.anchor = 18;
        lastConstraints.weightx = 1.0D;
        lastConstraints.gridwidth = 0;
        lastConstraints.insets = new Insets(1, 1, 1, 1);
        middleConstraints = (GridBagConstraints)lastConstraints.clone();
        middleConstraints.gridwidth = -1;
        labelConstraints = (GridBagConstraints)lastConstraints.clone();
        labelConstraints.weightx = 0.0D;
        labelConstraints.gridwidth = 1;
    }

	/**
	 * The parent must use GridBagLayout or the cast throws ClassCastException; initConstraints
	 * must have run first.
	 */
	public void addLastField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout)parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
		parent.add(c);
    }

	public void addLabel(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout)parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
		parent.add(c);
	}

	/**
	 * A label followed by addLastField forms one row: label in one cell, field filling the rest.
	 */
	public JLabel addLabel(String s, Container parent) {
        JLabel c = new JLabel(s);
		addLabel(c, parent);
        return(c);
    }
	
	public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout)parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
		parent.add(c);
    }
	
	/**
	 * Returns true only for status 0. Any other status logs, and -1 adds a second log line, before
	 * failing the progress handle with a message pointing to the java.io.tmpdir folder.
	 */
	private boolean checkError(int status, ResultProgressHandle progress){
		if(status != 0){
			N1KVLogger.severe("An error has occured. The VC may have been modified during processing.");
			if(status == -1)
				N1KVLogger.severe("HostMOR found as null.");
			
			String tempDir = System.getProperty("java.io.tmpdir");
			progress.failed("An error has occured. Please try manually. See upgrade logs at " + tempDir, false);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Summary fields are reassigned on each build; a row that a later build skips keeps the
	 * component from the earlier build.
	 */
	JTextField mgmtv4IpSummary = null;
	JTextField activeVSMIp = null;
	JTextField mgmtv6IpSummary = null;
	JTextField controlv4IpSummary = null;
	JTextField systemImageSummary = null;
	JTextField kickstartImageSummary = null;
	JTextField currVerSummary = null;
	/**
	 * Checkmark and blank labels come in pairs, one pair per progress step; all are null until
	 * initProgressComponents runs.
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
	
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
	
	/**
	 * Setting busy in the constructor locks the page from the moment allowNext returns, before
	 * start begins.
	 */
	class LoadData extends WizardPanelNavResult {
		LoadData(){
			UpgradeProgressSummaryPage.this.setBusy(true);
		}
		
		/**
		 * Takes the text after "faultString: " up to the next newline; if it mentions Permission,
		 * it appends the id found between privilegeId tags on the line after "NoPermissionFault:".
		 * For example "faultString: Permission
		 * denied.\n...NoPermissionFault:<privilegeId>System.View</privilegeId>\n" yields
		 * "Permission denied. The selected vCenter user needs the following permission:
		 * System.View". With no marker or no newline the result is empty.
		 */
		private String parseError(String error){
			String outputMessage = new String();
			
			int start = error.indexOf("faultString: ");
			if(start != -1){
				int end = error.indexOf('\n', start);
				
				if(end != -1){
					outputMessage = error.substring(start + "faultString: ".length(), end);
					if(outputMessage.contains("Permission")){
						int startPerm = error.indexOf("NoPermissionFault:");
						
						if(startPerm != -1){
							int endPerm = error.indexOf('\n', startPerm);
							if(endPerm != -1){
								String permError = error.substring(startPerm + "NoPermissionFault:".length(), endPerm);
								
								startPerm = permError.indexOf("<privilegeId>");
								if(startPerm != -1){
									endPerm = permError.indexOf("</privilegeId>", startPerm);
									if(endPerm != -1){
										permError = permError.substring(startPerm+"<privilegeId>".length(), endPerm);
										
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
		 * Runs on the result handed back by allowNext; the kickstart and system strings are built
		 * exactly as in the summary.
		 */
		public void start(Map settings, ResultProgressHandle progress){
			String kickstart = "bootflash:" + (String)VSMInstallWizard.wizData.getDataMap().get("kickstartImage");
			String system = "bootflash:" + (String)VSMInstallWizard.wizData.getDataMap().get("systemImage");
			
			renderProgress();
			UpgradeProgressSummaryPage.this.setBusy(true);
			// The progress counter runs from 1 to 5, one step per checklist row.
			int totalSteps = 5;
			int currentStep = 1;
			progress.setProgress("Applying IP Configurations...",currentStep, totalSteps);
			N1KVLogger.info("Applying IP Configurations...");
			
			UpgradeHelper upHelp = (UpgradeHelper)VSMInstallWizard.wizData.getDataMap().get("upgradeHelper");
			
			String activeIp = (String)VSMInstallWizard.wizData.getDataMap().get("N1KVIP");
			
			boolean mgmtv4 = (boolean)(Boolean)VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4");
			boolean mgmtv6 = (boolean)(Boolean)VSMInstallWizard.wizData.getDataMap().get("mgmtIpv6");
			
			String svsMode = (String)VSMInstallWizard.wizData.getDataMap().get("svsMode");
						
			// Addresses stay null unless enabled, and the choice mirrors the summary's L3 rules so
			// the values sent match the rows the user reviewed.
			String mgmtIpv4 = null;
			String mgmtIpv6 = null;
			String controlIpv4 = null;
			
			if(mgmtv4){
				mgmtIpv4 = (String)VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4Address");
			}
			
			if(mgmtv6){
				mgmtIpv6 = (String)VSMInstallWizard.wizData.getDataMap().get("mgmtIpv6Address");
			}
			
			if(svsMode != null && svsMode.equals("L3")){
				String l3interface = (String)VSMInstallWizard.wizData.getDataMap().get("L3Interface");
				
				if(l3interface != null && l3interface.contains("control")){
					controlIpv4 = (String)VSMInstallWizard.wizData.getDataMap().get("controlIpv4Address");
				}else if(l3interface != null && l3interface.contains("mgmt") && !mgmtv4){
					mgmtIpv4 = (String)VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4Address");
				}
			}
			
			// A failure here is only logged; the flow continues and this step still gets its
			// checkmark.
			try{
				N1KVLogger.info("Active Command start: svs upgrade start");
				upHelp.sendSvsUpgradeStart(mgmtIpv4, mgmtIpv6, controlIpv4);
				N1KVLogger.info("Active Command finish: svs upgrade start");
			}catch(Exception e){
				N1KVLogger.severe(VSMInstallWizard.stack2string(e));
			}
			
			applyIpPropertiesBlankIcon.setVisible(false);
			applyIpPropertiesIcon.setVisible(true);
			
			currentStep++;
			progress.setProgress("Applying Install Command...", currentStep, totalSteps);
			N1KVLogger.info("Applying Install Command...");
			
			// A false return or an exception from install stops the upgrade and re-enables the
			// page.
			try{
				N1KVLogger.info("Active Command start: " + "install all kickstart " + kickstart + " system " + system);				
				boolean stat = upHelp.install(kickstart, system);
				
				if(!stat){
					progress.failed("Error: The install command failed with the provided kickstart (" + kickstart + ") and system (" + system + ") images. Please check your values and try again.",true);
					UpgradeProgressSummaryPage.this.setBusy(false);
					return;
				}
				N1KVLogger.info("Active Command finish: " + "install all kickstart " + kickstart + " system " + system);
				
			}catch(Exception installEx){
				N1KVLogger.severe(VSMInstallWizard.stack2string(installEx));
				progress.failed("Error: The install command failed with the provided kickstart (" + kickstart + ") and system (" + system + ") images. Please check your values and try again.",true);
				UpgradeProgressSummaryPage.this.setBusy(false);
				return;
			}
			
			installCmdBlankIcon.setVisible(false);
			installCmdIcon.setVisible(true);
			
			currentStep++;
			progress.setProgress("Setting Boot Variables...", currentStep, totalSteps);
			N1KVLogger.info("Setting Boot Variables...");
			
			// As with the upgrade start, a boot-variable error is only logged and the step is
			// still marked done.
			try{
				N1KVLogger.info("Active Command start: " + "copy run start");
				upHelp.cleanBootVars(kickstart, system);
				N1KVLogger.info("Active Command finish: " + "copy run start");
				
			}catch(Exception bootVarsEx){
				N1KVLogger.severe(VSMInstallWizard.stack2string(bootVarsEx));
			}
			
			String standbyModule = (String)VSMInstallWizard.wizData.getDataMap().get("standbyModSlot");
			String activeModule = (String)VSMInstallWizard.wizData.getDataMap().get("activeModSlot");
			
			bootVarsBlankIcon.setVisible(false);
			bootVarsIcon.setVisible(true);
			
			currentStep++;
			progress.setProgress("Reloading Standby Module...",currentStep, totalSteps);
			N1KVLogger.info("Reloading Standby Module...");
			
			// Maps the slot name to a module number: "sup-2" gives "2", "sup-1" gives "1". Any
			// other value, or a null slot, throws inside the try, is logged, and the flow goes on
			// without a reload.
			try{
				String mod = null;
				if(standbyModule.equals("sup-2"))
					mod = "2";
				else if(standbyModule.equals("sup-1"))
					mod = "1";
				else
					throw new Exception();
				
				N1KVLogger.info("Active Command start: " + "reload module " + mod);
				upHelp.sendReloadModule(mod, true);
				N1KVLogger.info("Active Command finish: " + "reload module " + mod);
			}catch(Exception reloadEx){
				N1KVLogger.severe(VSMInstallWizard.stack2string(reloadEx));
			}
			
			reloadBlankIcon.setVisible(false);
			reloadIcon.setVisible(true);
			
			currentStep++;
			progress.setProgress("Validating Upgrade...",currentStep,totalSteps);
			N1KVLogger.info("Validating Upgrade...");
			
			// Three 10-second sleeps give the standby 30 seconds before the first SSH attempt.
			boolean pass = false;
			for(int i = 0; i < 3; i++){
				try{
					Thread.currentThread().sleep(10000);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
				N1KVLogger.info("Slept for " + (i*10) + " sec...");
			}
			
			// The IPv4 address, including the one chosen by the L3 mgmt branch, is preferred over
			// IPv6; the control address is never used. With neither, the try below throws at once
			// and reports that the VSM could not be contacted.
			String sshIp = null;
			if(mgmtIpv4 != null)
				sshIp = mgmtIpv4;
			else if(mgmtv6 && mgmtIpv6 != null)
				sshIp = mgmtIpv6;
			
			if(sshIp != null){
				N1KVLogger.info("SSH to new IP: " + sshIp);
			}
			
			//Retry the SSH connection up to 25 times while the VSM comes back up
			Connection conn = null;
			try{
				if(sshIp == null)
					throw new Exception();
				else if(conn == null){
					int countSSH = 1;
					boolean breakLoop = false;
					conn = new Connection(sshIp);
					
					// countSSH starts at 1 and grows after each failed connect with a one-second
					// pause, so the loop stops on success or after the 25th failure.
					do{
						try{
							conn.connect();
							breakLoop = true;
						}catch(Exception e){
							N1KVLogger.info("Waiting to SSH, ignore timeout exception. " + "#" + countSSH);
							countSSH++;
							if(countSSH > 25)
								breakLoop = true;
							Thread.currentThread().sleep(1000);
						}
					}while(breakLoop == false);
					
					if(conn == null){
						throw new IOException("Couldn't contact host.");
					}else{
						// Logs in as admin with the password from the data map; pass simply
						// records whether authentication succeeded.
						boolean isAuthenticated = conn.authenticateWithPassword("admin", (String)VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));
						
					 	if (isAuthenticated == false){
					 		pass = false;
					 	}else{
					 		pass = true;
					 	}
					}
					
				}
			}catch(Exception e){
				N1KVLogger.info(VSMInstallWizard.stack2string(e));
				progress.failed("Error: Could not contact the upgraded VSM. Please check the connection.",false);
				UpgradeProgressSummaryPage.this.setBusy(false);
				return;
			}finally{
				if(conn != null)
					conn.close();
			}
			
			// Only a successful login checks the last row and finishes with PROCEED; otherwise the
			// failure message names the address that was tried.
			if(pass){
				validateBlankIcon.setVisible(false);
				validateIcon.setVisible(true);
				
				UpgradeProgressSummaryPage.this.setBusy(false);
				progress.finished(WizardPanelNavResult.PROCEED);
			}else{
				UpgradeProgressSummaryPage.this.setBusy(false);
				progress.failed("Error: Could not contact the upgraded VSM at " + sshIp +". Please check the connection.",false);
			}
		}
	}
}
