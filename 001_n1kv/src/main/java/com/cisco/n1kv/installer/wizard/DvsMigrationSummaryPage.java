/*
 * Shows a summary of what a DVS migration will move and, once the wizard finishes, carries out
 * that migration while ticking off progress rows on the same page. All input comes from the shared
 * map VSMInstallWizard.wizData.getDataMap(): initComponents reads the readiness flag and three
 * summary tables and writes flattened summaries back, while LoadData.start reads VM, vSwitch, VLAN
 * and credential entries and then writes a final message and a completion flag. allowFinish hands
 * the wizard a LoadData. Its start method swaps the page to the progress layout, adds the host or
 * hosts to the DVS, creates VLANs and port profiles on the VSM, and moves adapters through
 * VCHelper.autonomousMoveToDvs. It then repoints the VSM VMs with changeVsmPpf and sends a copy
 * run. The GridBag helper methods depend on initConstraints running after each removeAll and
 * before the first add.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installer.N1KV;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.cisco.n1kv.installer.PortProfileInfo;
import com.cisco.n1kv.installer.VCHelper;
import com.cisco.n1kv.installer.helper.Host;
import com.cisco.n1kv.installer.helper.VemNode;
import com.cisco.n1kv.installer.helper.VirtualMachine;
import com.cisco.n1kv.installer.helper.Vlan;
import com.cisco.n1kv.installer.helper.Vswitch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * A wizard page whose content is rebuilt more than once: the summary layout is built on
 * construction and on recycle, and the progress layout replaces it when the finish result starts.
 */
public class DvsMigrationSummaryPage extends WizardPage {

	private static final long serialVersionUID = 1L;
	private static Logger N1KVLogger = Logger.getLogger(DvsMigrationSummaryPage.class.getName());
	/**
	 * Mirror of the map's "migrationReady" entry as read by initComponents; it is false when the
	 * entry is missing. allowBack reads this field, while LoadData.start reads the map again into
	 * a local of the same name.
	 */
	boolean migrateReady;
	/**
	 * Each migration step owns a pair of labels in one row. The ...Icon label holds the checkmark
	 * and starts hidden, and the ...BlankIcon label holds a blank image and starts visible.
	 * Completing a step hides the blank and shows the checkmark, so the row keeps its width and
	 * its text stays aligned.
	 */
	private JLabel retrieveNetworkIcon;
	private JLabel retrieveNetworkBlankIcon;
	private JLabel verifyVumIcon;
	private JLabel verifyVumBlankIcon;
	private JLabel addHostIcon;
	private JLabel addHostBlankIcon;
	private JLabel createPpfIcon;
	private JLabel createPpfBlankIcon;
	private JLabel migrateMainIcon;
	private JLabel migrateMainBlankIcon;
	private JLabel migrateVirtIcon;
	private JLabel migrateVirtBlankIcon;
	private JLabel migratePhysIcon;
	private JLabel migratePhysBlankIcon;
	private JLabel migrateCompleteIcon;
	private JLabel migrateCompleteBlankIcon;
	
	public DvsMigrationSummaryPage() {
		super(DvsMigrationSummaryPage.class.getName(), "DVS Migration");
		
		// Hands this class's logger to VSMInstallWizard.addFileHandler before initComponents
		// writes its first log line.
		VSMInstallWizard.addFileHandler(N1KVLogger);
		initComponents();	
	}
	
	/**
	 * Returns a description for the wizard steps dialog.
	 *
	 * @return A description for the wizard steps dialog.
	 */
	public static String getDescription() {
		return "DVS Migration";
	}
	
	
	/* Page Initialization */
	@Override
	protected void recycle() {
		// Rebuilds the summary from the current map contents each time the framework recycles the
		// page, so readiness or summary changes made on earlier pages show up here.
		super.recycle();
		initComponents();	
		
	}
	
	/* Validate user-provided data */
	@Override
	protected String validateContents(Component component, Object event) {
	
		// The page has no user input to check, so every event returns null, meaning no problem.
		// The forward navigation mode is set again on each validation call.
		setForwardNavigationMode(2);
		
		return null;
	}

	/* Rules to enable/disable back, next and finish buttons */
	public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
		// Once the summary says migration is ready, going back is refused and the user stays on
		// this page; a page that cannot migrate still lets the user go back.
		if(!migrateReady) {
			return WizardPanelNavResult.PROCEED;
		} else {
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
	}
	
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		return WizardPanelNavResult.PROCEED;
	}
	
	public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
		// Finish returns a fresh LoadData, a result that is busy from construction. All migration
		// work happens in its start method, not here.
		return new LoadData();
	}

	/* Visual Components */
	private void initComponents() {
		// Clears the previous layout so recycle can call this repeatedly without stacking
		// duplicate panels. initConstraints must follow before any add helper is used.
		removeAll();
		initConstraints();	

		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		// The GridBag panel sits in the NORTH slot of a BorderLayout, so its rows keep their
		// preferred height instead of stretching to fill the page.
		this.setLayout(new BorderLayout());
		this.add(p, BorderLayout.NORTH);


		/** Main components of Page **/
		Boolean migrationReadyFlag = (Boolean) VSMInstallWizard.wizData.getDataMap().get("migrationReady");
		// A missing flag is treated as not ready, which shows the caution text and leaves back
		// navigation allowed.
		if (migrationReadyFlag != null)
			migrateReady = migrationReadyFlag.booleanValue();
		else {
			N1KVLogger.info("Migration Ready Flag not found. Boolean value was null. Defaulting to false.");
			migrateReady = false;
		}
		if(migrateReady) {
			addLastField(new JLabel("The following components will be migrated:"), p);
			
			JPanel summaryPanel = new JPanel();
			// Two columns with as many rows as needed. Each entry adds a name label and a value
			// label, and each section heading is paired with an empty label so that later rows
			// stay in their columns.
			summaryPanel.setLayout(new GridLayout(0, 2));
			
			// These three lists come from earlier pages. Each element is a String array whose
			// fields are read by fixed position below. They are used without a null check, so all
			// three must be present whenever the ready flag is true.
			ArrayList<String[]> n1kPgSummary = (ArrayList<String[]>) VSMInstallWizard.wizData.getDataMap().get("n1kPgSummary");
			ArrayList<String[]> vnicSummary = (ArrayList<String[]>) VSMInstallWizard.wizData.getDataMap().get("vnicSummary");
			ArrayList<String[]> pnicSummary = (ArrayList<String[]>) VSMInstallWizard.wizData.getDataMap().get("pnicSummary");
			
			summaryPanel.add(new JLabel("Nexus 1000V Port Profiles to be created: "));
			summaryPanel.add(new JLabel(""));
			// Flattened copy of the port profile rows for use outside this page. Names and values
			// alternate, so the row ["p1", "v1"] becomes two entries, "p1" then "v1".
			ArrayList<String> migrationSummaryN1k = new ArrayList<String>();
			for(String[] n1kPg:n1kPgSummary) {
				// The HTML list wrapper indents the name under its heading; the plain-text value
				// goes in the second column.
				JLabel col1 = new JLabel("<html><ul>" + n1kPg[0] + "</ul></html>");
				JLabel col2 = new JLabel(n1kPg[1]);
				summaryPanel.add(col1);
				summaryPanel.add(col2);
				migrationSummaryN1k.add(n1kPg[0]);
				migrationSummaryN1k.add(n1kPg[1]);
				N1KVLogger.info("Migration Summary: N1K PPF, " + n1kPg[0] + " " + n1kPg[1]);
			}
			// Adapter headings appear only for non-empty sections, whereas the port profile
			// heading above is added even when its list is empty.
			if(vnicSummary.size() > 0) {
				summaryPanel.add(new JLabel("Virtual Adapters to be migrated: "));
				summaryPanel.add(new JLabel(""));
			}
			ArrayList<String> migrationSummaryVnic = new ArrayList<String>();
			for(String[] vnic:vnicSummary) {
				// The label joins the first two fields as first(second). The same joined text is
				// what goes into the flattened summary, followed by the third field.
				JLabel col1 = new JLabel("<html><ul>" + vnic[0] + "(" + vnic[1] + ")" + "</ul></html>");
				JLabel col2 = new JLabel(vnic[2]);
				summaryPanel.add(col1);
				summaryPanel.add(col2);
				migrationSummaryVnic.add(vnic[0] + "(" +vnic[1] + ")");
				migrationSummaryVnic.add(vnic[2]);
				N1KVLogger.info("Migration Summary: VNIC PPF, " + vnic[0] + " " + vnic[1] + " " + vnic[2]);
			}

			if(pnicSummary.size() > 0) {
				summaryPanel.add(new JLabel("Physical Adapters to be migrated: "));
				summaryPanel.add(new JLabel(""));
			}
			ArrayList<String> migrationSummaryPnic = new ArrayList<String>();
			for(String[] pnic:pnicSummary) {
				JLabel col1 = new JLabel("<html><ul>" + pnic[0] + "</ul></html>");
				JLabel col2 = new JLabel(pnic[1]);
				summaryPanel.add(col1);
				summaryPanel.add(col2);
				migrationSummaryPnic.add(pnic[0]);
				migrationSummaryPnic.add(pnic[1]);
				N1KVLogger.info("Migration Summary: PNIC PPF, " + pnic[0] + " " + pnic[1]);
			}
			
			// The whole two-column table is added as a single full-width row below the intro
			// label.
			addLastField(summaryPanel, p);
			
			// Written only on the ready path. When the page is rebuilt as not ready, these keys
			// keep whatever values they held before.
			VSMInstallWizard.wizData.getDataMap().put("migrationSummaryN1k", migrationSummaryN1k);
			VSMInstallWizard.wizData.getDataMap().put("migrationSummaryVnic", migrationSummaryVnic);
			VSMInstallWizard.wizData.getDataMap().put("migrationSummaryPnic", migrationSummaryPnic);
			
		} else {
			// When migration is not possible, the page shows only this HTML caution text listing
			// the host conditions, and no summary keys are written.
			JLabel sorry = new JLabel();
			String text = "<html>Caution: You cannot migrate this host because: <br>* A host must have one or more physical NICs on each vSwitch that you use.<br>* The vSwitch must not have any active VMs. <br>";
			text = text + "* The host must not have any Cisco Nexus 1000V VIBs preinstalled on it <br> and it must use a VUM-enabled vCenter Server or have supported VIBs in a VSM depot.<br>Please see the Nexus 1000V documentation for further information.</html>";
			sorry.setText(text);
			addLastField(sorry, p);
		}
	}
	
	/**
	 * Wraps an image in a bare label. A null icon, as left by a failed resource read, yields a
	 * label with no image.
	 */
	private JLabel getIconLabel(ImageIcon iconImage) {
		JLabel label;
		label = new JLabel();
		label.setIcon(iconImage);
		
		return label;
	}
	
	private void initProgressComponents() {
		// Replaces the summary view with the progress view. LoadData.start calls this once
		// migration is known to be eligible.
		removeAll();
		// updateUI reapplies the current look and feel to this page after its children are
		// removed.
		this.updateUI();
		initConstraints();	

		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		this.setLayout(new BorderLayout());
		this.add(p, BorderLayout.NORTH);

	    /** Add Icons **/
	    ImageIcon icon = null;
	    ImageIcon iconBlank = null; 
	    ImageIcon tabbed = null;

	    try {
	        // Each image is read fully from its own stream, which is then closed. If any
	        // resource fails, the remaining icons stay null and their labels show
	        // no image.
	        byte[] iconData = ApplicationHelper.readResource("/resources/checkmark-small.png");
	        byte[] blankIconData = ApplicationHelper.readResource("/resources/checkmark-blank.png");
	        byte[] tabIconData = ApplicationHelper.readResource("/resources/tab-blank.png");

	        icon = new ImageIcon(iconData);
	        iconBlank = new ImageIcon(blankIconData);	  
	        tabbed = new ImageIcon(tabIconData);
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	N1KVLogger.severe(VSMInstallWizard.stack2string(e));
	    }
	    // Intro Text
	    JLabel introText = new JLabel("Installation Progress: ");
	    introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont().getSize()));
	    // JPanel.add returns the component it was given. The bold label itself, not the temporary
	    // panel, therefore becomes the row in p, and adding it to p takes it out of that panel.
	    addLastField(new JPanel().add(introText), p);
	    
		// Tab labels carry a blank image and indent the physical and virtual adapter rows, placing
		// them under the main migration row as sub-steps.
		JLabel tabMigrateVirt = getIconLabel(tabbed);	
		JLabel tabMigratePhys = getIconLabel(tabbed);
		// The blank labels are created before the rows so each row can add its pair. All of them
		// share the one blank ImageIcon instance.
		retrieveNetworkBlankIcon = getIconLabel(iconBlank);
		verifyVumBlankIcon = getIconLabel(iconBlank);
		addHostBlankIcon = getIconLabel(iconBlank);
		createPpfBlankIcon = getIconLabel(iconBlank);
		migrateVirtBlankIcon = getIconLabel(iconBlank);
		migratePhysBlankIcon = getIconLabel(iconBlank);
		migrateMainBlankIcon = getIconLabel(iconBlank);
		migrateCompleteBlankIcon = getIconLabel(iconBlank);
		

		// Add Panel for progress bars...
		JPanel retrieveNetwork = new JPanel();
		retrieveNetwork.setLayout(new BoxLayout( retrieveNetwork, BoxLayout.X_AXIS ));
		retrieveNetworkIcon = new JLabel();
		retrieveNetworkIcon.setIcon(icon);
		// Stays hidden until step 0 completes in LoadData.start.
		retrieveNetworkIcon.setVisible(false);
		JLabel retrieveNetworkText = new JLabel("  Retrieving Network Configurations");
		retrieveNetwork.add(retrieveNetworkIcon);
		retrieveNetwork.add(retrieveNetworkBlankIcon);
		retrieveNetwork.add(retrieveNetworkText);
		addLastField(retrieveNetwork, p);
		
		JPanel verifyVum = new JPanel();
		verifyVum.setLayout(new BoxLayout( verifyVum, BoxLayout.X_AXIS ));
        verifyVumIcon = new JLabel();
        verifyVumIcon.setIcon(icon);
        verifyVumIcon.setVisible(false);
		JLabel verifyVumText = new JLabel("  Verifying VUM Installation");
		verifyVum.add(verifyVumIcon);
		verifyVum.add(verifyVumBlankIcon);
		verifyVum.add(verifyVumText);
		addLastField(verifyVum, p);

		JPanel addHost = new JPanel();
		addHost.setLayout(new BoxLayout( addHost, BoxLayout.X_AXIS ));
        addHostIcon = new JLabel();
        addHostIcon.setIcon(icon);
		addHostIcon.setSize(40, 40);
		addHostIcon.setVisible(false);
		JLabel addHostText = new JLabel("  Add Host to Nexus 1000V DVS");
		addHost.add(addHostIcon);
		addHost.add(addHostBlankIcon);
		addHost.add(addHostText);
		addLastField(addHost, p);
		
		JPanel createPpf = new JPanel();
		createPpf.setLayout(new BoxLayout( createPpf, BoxLayout.X_AXIS ));
		createPpfIcon = new JLabel();
        createPpfIcon.setIcon(icon);
		createPpfIcon.setSize(40, 40);
        createPpfIcon.setVisible(false);
		JLabel createPpfText = new JLabel("  Creating Port Profiles");
		createPpf.add(createPpfIcon);
		createPpf.add(createPpfBlankIcon);
		createPpf.add(createPpfText);
		addLastField(createPpf, p);
		
		// Rows appear on screen in this order: retrieve, VUM, add host, port profiles, main
		// migration, the physical and virtual sub-rows, then completion. The main row and both
		// sub-rows are ticked together after the adapter move.
		JPanel migrateMain = new JPanel();
		migrateMain.setLayout(new BoxLayout( migrateMain, BoxLayout.X_AXIS ));
		migrateMainIcon = new JLabel();
        migrateMainIcon.setIcon(icon);
		migrateMainIcon.setSize(40, 40);
		migrateMainIcon.setVisible(false);
		JLabel migrateMainText = new JLabel("  Migrate Eligible Adapters");
		migrateMain.add(migrateMainIcon);
		migrateMain.add(migrateMainBlankIcon);
		migrateMain.add(migrateMainText);
		addLastField(migrateMain, p);
		
		JPanel migratePhys = new JPanel();
		migratePhys.setLayout(new BoxLayout( migratePhys, BoxLayout.X_AXIS ));
		migratePhysIcon = new JLabel();
        migratePhysIcon.setIcon(icon);
		migratePhysIcon.setSize(40, 40);
		migratePhysIcon.setVisible(false);
		JLabel migratePhysText = new JLabel("  Migrate Physical Adapters");
        // The tab label goes first so the indentation comes before the checkmark pair.
        migratePhys.add(tabMigratePhys);
		migratePhys.add(migratePhysIcon);
		migratePhys.add(migratePhysBlankIcon);
		migratePhys.add(migratePhysText);
		addLastField(migratePhys, p);
		
		JPanel migrateVirt = new JPanel();
		migrateVirt.setLayout(new BoxLayout( migrateVirt, BoxLayout.X_AXIS ));
		migrateVirtIcon = new JLabel();
        migrateVirtIcon.setIcon(icon);
		migrateVirtIcon.setSize(40, 40);
		migrateVirtIcon.setVisible(false);
		JLabel migrateVirtText = new JLabel("  Migrate Virtual Adapters");
        migrateVirt.add(tabMigrateVirt);
		migrateVirt.add(migrateVirtIcon);
		migrateVirt.add(migrateVirtBlankIcon);
		migrateVirt.add(migrateVirtText);
		addLastField(migrateVirt, p);
		
		JPanel migrateComplete = new JPanel();
		migrateComplete.setLayout(new BoxLayout( migrateComplete, BoxLayout.X_AXIS ));
		migrateCompleteIcon = new JLabel();
        migrateCompleteIcon.setIcon(icon);
		migrateCompleteIcon.setSize(40, 40);
        migrateCompleteIcon.setVisible(false);
		JLabel migrateCompleteText = new JLabel("  Migration Completed");
		migrateComplete.add(migrateCompleteIcon);
		migrateComplete.add(migrateCompleteBlankIcon);
		migrateComplete.add(migrateCompleteText);
		addLastField(migrateComplete, p);

	}
	

	/* Utility functions to maintain format and alignment */
	public void initConstraints() {
		//first and last constraints
		lastConstraints = new GridBagConstraints();
		// Builds the three constraint templates used by the add helpers. They are fields, so this
		// must run after each removeAll and before the first add; both layout builders do so.
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1.0;
		// REMAINDER makes every addLastField component end its row, so those components stack one
		// per row down the panel.
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);
		// The middle and label templates are clones, so changing their gridwidth and weight leaves
		// lastConstraints untouched. RELATIVE makes a middle field the next-to-last cell, and a
		// label takes one cell with no extra width.
		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;
		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		labelConstraints.weightx = 0;
		labelConstraints.gridwidth = 1;
	}

	public void addLastField(Component c, Container p){
		// The container must use GridBagLayout or the cast fails. setConstraints stores its own
		// copy of the template, so one template serves every component.
		GridBagLayout gbl = (GridBagLayout)p.getLayout();
		gbl.setConstraints(c, lastConstraints);
		p.add(c);
	}

	public void addLabel(Component c, Container p){
		GridBagLayout gbl = (GridBagLayout)p.getLayout();
		gbl.setConstraints(c, labelConstraints);
		p.add(c);
	}

	/**
	 * Convenience form that creates the label, places it in a one-cell column and returns it so
	 * the caller can change its text later.
	 */
	public JLabel addLabel(String s, Container p){
		JLabel c = new JLabel(s);
		addLabel(c,p);
		return c;
	}

	public void addMiddleField(Component c, Container p){
		GridBagLayout gbl = (GridBagLayout)p.getLayout();
		gbl.setConstraints(c, middleConstraints);
		p.add(c);
	}
	
	/**
	 * Constraint templates filled by initConstraints; they are null until it runs.
	 */
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;
	
	/* Performs the migration when the wizard finishes */
	class LoadData extends WizardPanelNavResult {
		LoadData() {
			// Marks the page busy as soon as Finish produces this result, before start begins.
			setBusy(true);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void start (Map settings, ResultProgressHandle progress) {
			// Progress is reported out of 8. currentStep is 1 for analysis, 2 for the VUM check, 3
			// for adding hosts, 4 for port profiles, 5 for physical adapters, 6 for virtual
			// adapters and 7 for completion. The bar therefore shows 7 of 8 when finished is
			// called.
			int totalSteps = 8; int currentStep = 1;
			// System port profile names. The same three strings are passed to changeVsmPpf at the
			// end, so the profiles created below and the VSM switch-over always agree on them.
			String controlPpf = "n1kv-system-control";
			String managementPpf = "n1kv-system-management";
			String packetPpf = "n1kv-system-packet";
			String finalMessage = new String();
			
			// The flag is read again from the map rather than from the field, so start follows the
			// map's current value.
			boolean migrateReady = (Boolean)VSMInstallWizard.wizData.getDataMap().get("migrationReady");
			if (migrateReady) {
				N1KVLogger.info("Migration eligible.");

				// Swaps the page to the progress view before any remote call, so checkmarks can be
				// revealed as each step completes.
				initProgressComponents();
				
				// Infer placement for primary and secondary (if applicable)
				String ha = (String) VSMInstallWizard.wizData.getDataMap().get("vsmRedRole");
				boolean isHost = true;
				String aHost = (String) VSMInstallWizard.wizData.getDataMap().get("aHost");
				if (aHost != null) {
					if (aHost.equals("false")) 
						isHost = false;
				}
				VirtualMachine vm1 = null; VirtualMachine vm2 = null;
				// vsmRedRole decides placement: "standalone" uses only standaloneVm, and any other
				// value uses primaryVm and secondaryVm. The role is compared without a null check,
				// so it must be present.
				if (ha.equals("standalone")) {
					vm1 = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("standaloneVm");
					
				} else {
					vm1 = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("primaryVm");
					vm2 = (VirtualMachine) VSMInstallWizard.wizData.getDataMap().get("secondaryVm");
				}
				
				// When both VSM VMs run on hosts with the same IP, the second host counts as
				// already handled. It is not added to the DVS again and gets no port profiles or
				// adapter move of its own, but changeVsmPpf is still applied to vm2 at the end.
				boolean sameHost = false;
				if (vm2 != null) 
					if(vm1.getHost().getIp().equals(vm2.getHost().getIp())) 
						sameHost = true;

				// Set DVS UUID so we can query for new Host to add to the right DVS
				final String uuid = (String) VSMInstallWizard.wizData.getDataMap().get("dvs_uuid");
				// Set before addHostDvs is called. The same uuid is passed to changeVsmPpf at the
				// end.
				VCHelper.setDvsUuid(uuid);
				
				// 0. Retrieve Current Port Group Configurations 
				boolean diagnosis = false;
				try {
					progress.setProgress("Analyzing Network Configuration...", currentStep, totalSteps);
					N1KVLogger.info("Analyzing Network Configuration...");
					
					// No remote query happens in this step; diagnosis becoming true is what lets
					// migration proceed, together with vum. If this block threw, diagnosis would
					// stay false and start would go on to the VUM check and then to the not-ready
					// message.
					diagnosis = true;
					
					// Display Done
					retrieveNetworkBlankIcon.setVisible(false);
					// The same two-line swap follows every step: hide the blank placeholder, then
					// show the checkmark.
					retrieveNetworkIcon.setVisible(true);
					currentStep++;
					
					N1KVLogger.info("Analyzing Network Configuration...done");
					
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					progress.failed("An error has occurred during migration. Please see the migration guide to finish the migration process.", false);
					setBusy(false);
					
				}
				
				// 1. Detect VUM Installation 
				progress.setProgress("Detecting VUM Installation...", currentStep, totalSteps);
				N1KVLogger.info("Detecting VUM Installation...");
				
		   		// When detectVum returns false, the check falls back to looking on vm1's host for
		   		// an installed module whose name fits the pattern. Either result being true lets
		   		// migration continue.
		   		boolean vum =  VCHelper.detectVum();
		   		if(!vum) { //if VUM not installed

		   			N1KVLogger.info("VUM not installed. Alternately check if n1k-vib is installed"
		   					+ " using VEM installer or manually");
		   			VemNode vn = new VemNode(vm1.getHost().getIp(), vm1.getHost());
		   			// The regex expects exactly three digits between "vem-v" and "-n1kv", as in
		   			// vem-v123-n1kv.
		   			String VEM_MODULE_PATTERN = "vem-v\\d\\d\\d-n1kv";
		   			vum = VCHelper.isVibInstalled(vn,VEM_MODULE_PATTERN );
		   		}
				
				// Display Done...
				verifyVumBlankIcon.setVisible(false);
				// The VUM row is ticked even when neither check succeeds; the outcome shows only
				// in which branch runs next.
				verifyVumIcon.setVisible(true);
				currentStep++;				
				N1KVLogger.info("Detecting VUM Installation...done");
				
				// Everything from adding hosts through the copy run happens only when both flags
				// hold. Otherwise start skips to the not-ready message and still finishes
				// normally.
				if (diagnosis && vum) {

					// Variables for Native VLAN IDs
					String nativeControl = null;
					String nativeManagement = null;
					String nativePacket = null;

					// Determine which Native VLAN ID to use for Control PPF
					boolean createControl = (Boolean) VSMInstallWizard.wizData.getDataMap().get("createControlVLAN");
					boolean createManagement = (Boolean) VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN");
					boolean createPacket = (Boolean) VSMInstallWizard.wizData.getDataMap().get("createPacketVLAN");

					// Native VLAN IDs are stored per vSwitch under the key name + "NativeVlan", so
					// a vSwitch named vSwitch0 is looked up as "vSwitch0NativeVlan". A new VLAN
					// takes its vSwitch from the chosen Vswitch object, and an existing VLAN takes
					// it from the name held in the Vlan.
					if (createControl) { //if new vlan, set Control PPF's native VLAN to vSwitch's Native VLAN ID
						Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("controlVswitch");
						nativeControl = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName() + "NativeVlan");
					} else { //if existing vlan, set Control PPF's native VLAN to vSwitch's Native VLAN ID
						Vlan v = (Vlan) VSMInstallWizard.wizData.getDataMap().get("controlVLAN");
						nativeControl = (String) VSMInstallWizard.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
					}

					if (createManagement) { //if new vlan, set Management PPF's native VLAN to vSwitch's Native VLAN ID
						Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("managementVswitch");
						nativeManagement = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName() + "NativeVlan");
					} else { //if existing vlan, set Management PPF's native VLAN to vSwitch's Native VLAN ID
						Vlan v = (Vlan) VSMInstallWizard.wizData.getDataMap().get("managementVLAN");
						nativeManagement = (String) VSMInstallWizard.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
					}

					if (createPacket) { //if new vlan, set Packet PPF's native VLAN to vSwitch's Native VLAN ID
						Vswitch v = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("packetVswitch");
						nativePacket = (String) VSMInstallWizard.wizData.getDataMap().get(v.getName() + "NativeVlan");
					} else { //if existing vlan, set Packet PPF's native VLAN to vSwitch's Native VLAN ID
						Vlan v = (Vlan) VSMInstallWizard.wizData.getDataMap().get("packetVLAN");
						nativePacket = (String) VSMInstallWizard.wizData.getDataMap().get(v.getVswitch() + "NativeVlan");
					}

					N1KVLogger.info("Control vSwitch Native VLAN ID: " + nativeControl);
					N1KVLogger.info("Management vSwitch Native VLAN ID: " + nativeManagement);
					N1KVLogger.info("Packet vSwitch Native VLAND ID: " + nativePacket);

					// 2. Add Host to DVS
					try {
						progress.setProgress("Adding Host to DVS...", currentStep, totalSteps);
						N1KVLogger.info("Adding Host to DVS...");
						
						// vm1's host is added first, and the second host only when it is a
						// different host. An exception from either call ends start through
						// progress.failed.
						VCHelper.addHostDvs(vm1.getHost());

						// attempt to add 2nd host
						if (!sameHost && (vm2 != null)) 
							VCHelper.addHostDvs(vm2.getHost());
							
						addHostBlankIcon.setVisible(false);
						addHostIcon.setVisible(true);
						currentStep++;
						N1KVLogger.info("Adding Host to DVS...done");
						
					} catch (Exception e) {
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));	
						progress.failed("An error has occurred during migration. Please see the migration guide to finish the migration process.", false);
						setBusy(false);
						return;
					}

					// 3. Create Port Profiles on N1K
					progress.setProgress("Creating Port Profiles...", currentStep, totalSteps);
					N1KVLogger.info("Creating Port Profiles...");
					// migrateVswitches lists the vSwitches chosen on vm1's host. vsVlans maps each
					// vSwitch name to the set of VLAN IDs, as strings, that its trunk uplink must
					// carry; the set keeps a repeated ID from being listed twice.
					ArrayList<Vswitch> migrateVs = (ArrayList<Vswitch>) VSMInstallWizard.wizData.getDataMap().get("migrateVswitches");
					HashMap<String, HashSet<String>> vsVlans = new HashMap<String, HashSet<String>>();
					// Each vNIC row is a String array read by position: field 0 forms the port
					// profile name, field 2 is the adapter name, field 3 its VLAN and field 5 its
					// vSwitch.
					ArrayList<String[]> hostVnics = VCHelper.retrieveVnics(vm1.getHost());

					// Same logic, but for the secondary host
					ArrayList<Vswitch> migrateVs2 = null;
					HashMap<String, HashSet<String>> vsVlans2 = null;
					ArrayList<String[]> hostVnics2 = null;
					// Second-host state stays null when there is only one VSM host, so every later
					// use is guarded by the same vm2 != null && !sameHost test.
					if (vm2 != null && !sameHost) {
						migrateVs2 = (ArrayList<Vswitch>) VSMInstallWizard.wizData.getDataMap().get("migrateVswitches2");
						vsVlans2 = new HashMap<String, HashSet<String>>();
						hostVnics2 = VCHelper.retrieveVnics(vm2.getHost());
					}

					// One VSM session object serves every VLAN and port profile call below and the
					// final copy run. It uses the management IP and password from the map with the
					// fixed user admin.
					N1KV n1kv = new N1KV();
					n1kv.setIpAddress((String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp"));
					n1kv.setUsername("admin");
					n1kv.setPassword((String)VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));

					// Handle System Port Profiles
					//	Collects the VLANs of each vSwitch for its trunk uplink
					int controlVlan = -1;
					String dataVs = null;
					// chooseControlNew decides the form of controlVLAN. For a new VLAN the entry
					// is parsed from its string form and the vSwitch comes from controlVswitch;
					// otherwise the entry is a Vlan object carrying both the ID and the vSwitch
					// name.
					if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("chooseControlNew")) {
						controlVlan = Integer.parseInt(VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString());
						Vswitch tmp = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("controlVswitch");
						dataVs = tmp.getName();

					} else {
						Vlan cv = (Vlan)VSMInstallWizard.wizData.getDataMap().get("controlVLAN");
						controlVlan = cv.getId();
						dataVs = cv.getVswitch();
					}

					// Add control VLAN to vswitch's vlan set
					if(dataVs!= null) {
						N1KVLogger.info("vSwitch: " + dataVs);
						N1KVLogger.info("Control vlan is: " + controlVlan);
						
						// For existing or new vlans, register on N1K
						if(controlVlan != 0) {
							// A nonzero ID is created on the VSM and recorded for its vSwitch's
							// trunk. Because the set is shared per vSwitch name, control,
							// management and packet VLANs on one vSwitch end up in one set.
							n1kv.sendVlanCreation(controlVlan);
							if (vsVlans.containsKey(dataVs)) {
								vsVlans.get(dataVs).add(Integer.toString(controlVlan));
							} else {
								N1KVLogger.info("Insert new vSwitch: " + dataVs);
								HashSet<String> aSet = new HashSet<String>();
								aSet.add(Integer.toString(controlVlan));
								vsVlans.put(dataVs, aSet);
							}
						} else { // VLAN 0, so add native vlan
							// VLAN 0 is replaced by the vSwitch's native VLAN, which is both
							// created on the VSM and recorded in the trunk set. The native entry
							// must be numeric here, since parseInt has no fallback.
							n1kv.sendVlanCreation(Integer.parseInt(nativeControl));
							if (vsVlans.containsKey(dataVs)) {
								vsVlans.get(dataVs).add(nativeControl);
							} else {
								N1KVLogger.info("Insert new vSwitch: " + dataVs);
								HashSet<String> aSet = new HashSet<String>();
								aSet.add(nativeControl);
								vsVlans.put(dataVs, aSet);
							}
						}
					}
					// dataVs is cleared between the three system VLANs so a later one never reuses
					// the previous vSwitch name.
					dataVs = null;
					
					int managementVlan = -1;
					if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("chooseManagementNew")) {
						managementVlan = Integer.parseInt(VSMInstallWizard.wizData.getDataMap().get("managementVLAN").toString());
						Vswitch tmp = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("managementVswitch");
						dataVs = tmp.getName();
					} else {
						Vlan mv = (Vlan)VSMInstallWizard.wizData.getDataMap().get("managementVLAN");
						managementVlan = mv.getId();
						dataVs = mv.getVswitch();
					}

					// Add management VLAN to vswitch's vlan set
					if(dataVs!= null) {
						N1KVLogger.info("vSwitch: " + dataVs);
						N1KVLogger.info("Management vlan is: " + managementVlan);

						// For existing or new vlans, register on N1K
						if(managementVlan != 0) {
							n1kv.sendVlanCreation(managementVlan);
							if (vsVlans.containsKey(dataVs)) {
								vsVlans.get(dataVs).add(Integer.toString(managementVlan));
							} else {
								N1KVLogger.info("Insert new vSwitch: " + dataVs);
								HashSet<String> aSet = new HashSet<String>();
								aSet.add(Integer.toString(managementVlan));
								vsVlans.put(dataVs, aSet);
							}	
						} else { // VLAN 0, so add native vlan
							n1kv.sendVlanCreation(Integer.parseInt(nativeManagement));
							if (vsVlans.containsKey(dataVs)) {
								vsVlans.get(dataVs).add(nativeManagement);
							} else {
								N1KVLogger.info("Insert new vSwitch: " + dataVs);
								HashSet<String> aSet = new HashSet<String>();
								aSet.add(nativeManagement);
								vsVlans.put(dataVs, aSet);
							}
						}
					}

					dataVs = null;
					int packetVlan = -1;
					if ((Boolean)VSMInstallWizard.wizData.getDataMap().get("choosePacketNew")) {
						packetVlan = Integer.parseInt(VSMInstallWizard.wizData.getDataMap().get("packetVLAN").toString());
						Vswitch tmp = (Vswitch) VSMInstallWizard.wizData.getDataMap().get("packetVswitch");
						dataVs = tmp.getName();
					} else {
						Vlan pv = (Vlan)VSMInstallWizard.wizData.getDataMap().get("packetVLAN");
						packetVlan = pv.getId();
						dataVs = pv.getVswitch();
					}

					// Add Packet VLAN to vswitch's vlan set
					if(dataVs!= null) {
						N1KVLogger.info("vSwitch: " + dataVs);
						N1KVLogger.info("Packet vlan is: " + packetVlan);

						// For existing or new vlans, register on N1K
						if(packetVlan != 0) {
							n1kv.sendVlanCreation(packetVlan);
							if (vsVlans.containsKey(dataVs)) {
								vsVlans.get(dataVs).add(Integer.toString(packetVlan));
							} else {
								N1KVLogger.info("Insert new vSwitch: " + dataVs);
								HashSet<String> aSet = new HashSet<String>();
								aSet.add(Integer.toString(packetVlan));
								vsVlans.put(dataVs, aSet);
							}							
						} else { // VLAN 0, so add native vlan
							n1kv.sendVlanCreation(Integer.parseInt(nativePacket));
							if (vsVlans.containsKey(dataVs)) {
								vsVlans.get(dataVs).add(nativePacket);
							} else {
								N1KVLogger.info("Insert new vSwitch: " + dataVs);
								HashSet<String> aSet = new HashSet<String>();
								aSet.add(nativePacket);
								vsVlans.put(dataVs, aSet);
							}
						}
					}

					// Create Control, Management and Packet PPFs
					dataVs = null;
					// Builds the three system port profiles in the order control, management,
					// packet. A VLAN of -1 (never set) or 0 falls back to the native VLAN, so
					// controlVlan 0 with nativeControl "5" gives allowed and system VLAN "5".
					for (int i = 0; i < 3; i++) {
						String name = new String();
						String vlan = new String();
						switch(i) {  
						case 0:   
							name = name + controlPpf;
							if (controlVlan != -1 && controlVlan != 0) {
								vlan = vlan + Integer.toString(controlVlan);
							} else { // otherwise use the native vlan
									vlan = vlan + nativeControl; 
								}
							break;
						case 1:   
							name = name + managementPpf; 
							if (managementVlan != -1 && managementVlan != 0) {
								vlan = vlan + Integer.toString(managementVlan); 
							} else { // otherwise use the native vlan
								vlan = vlan + nativeManagement; 
							}
							break;
						case 2:   
							name = name + packetPpf; 
							if (packetVlan != -1 && packetVlan != 0) { 
								vlan = vlan + Integer.toString(packetVlan); 
							} else { // otherwise use the native vlan
								vlan = vlan + nativePacket; 
							}
							break;
						default:  N1KVLogger.severe("You reached the default case, you shouldn't be here. Something went wrong.");
						}

						// Create System PPFs
						PortProfileInfo ppf = new PortProfileInfo();
						ppf.setName(name);
						ppf.setType("VEthernet");
						ppf.setMode("access");
						ppf.setAllowedVlan(vlan);
						ppf.setSystemVlan(vlan);
						// The VLAN string is parsed again here. A native entry that is missing or
						// not numeric throws NumberFormatException, which this block does not
						// catch and which therefore propagates out of start.
						n1kv.sendVlanCreation(Integer.parseInt(vlan));
						n1kv.sendPortProfileConfig(ppf);

					}

					// Handle Regular Port Profiles 

					for (String[] vnic: hostVnics) {
						vm1.getHost();
						String vmkName = vnic[2];
						// The profile name is built from the vNIC's field 0, so a row whose field
						// 0 is "mgmt" gives "n1kv-pp-mgmt". The adapter-gathering loop rebuilds
						// the same name, so both places must use this prefix.
						String portProfName = "n1kv-pp-" + vnic[0];
						PortProfileInfo ppf = new PortProfileInfo();
						ppf.setName(portProfName);
						ppf.setType("VEthernet");
						ppf.setMode("access");
						int vlan = -1;
						// A missing or non-numeric VLAN field leaves vlan at -1, which the vlan <=
						// 0 test below treats the same as VLAN 0.
						try {
							vlan = Integer.parseInt(vnic[3]);	
						} catch (Exception e) {
							N1KVLogger.warning(VSMInstallWizard.stack2string(e));
						}
						
						// Only handle vNICs on a vSwitch selected for migration

						boolean add = false;
						// A vNIC is handled only when its field 5 equals the name of a vSwitch in
						// migrateVs. A null field skips the vNIC.
						if (vnic[5] != null)
							for(Vswitch vs : migrateVs) {
								if(vs.getName().equals(vnic[5])) {
									add = true;
									break;
								}
							}

						if(add) {
							String nativeVnicVswitch = vnic[5];	
							// Without a VLAN ID, use the vSwitch's native VLAN
							if (vlan <= 0) {
								N1KVLogger.info("vSwitch: " + nativeVnicVswitch + " for " + vmkName);

								String nativeVnicVlan = (String) VSMInstallWizard.wizData.getDataMap().get(nativeVnicVswitch + "NativeVlan");
								N1KVLogger.info("Native VLAN ID: " + nativeVnicVlan);

								// The VLAN is recorded only if the vSwitch already has a set,
								// which is the case only when one of the three system VLANs was
								// placed on it. vNIC VLANs on any other vSwitch never reach a
								// trunk list.
								if (vsVlans.containsKey(nativeVnicVswitch)) {
									vsVlans.get(nativeVnicVswitch).add(nativeVnicVlan);
								}
								ppf.setAllowedVlan(nativeVnicVlan);
								ppf.setSystemVlan(nativeVnicVlan);
								n1kv.sendVlanCreation(Integer.parseInt(nativeVnicVlan));
							} else { 
								// Allowed and system VLAN are both the single vNIC VLAN, which is
								// created on the VSM before the profile that refers to it is sent.
								ppf.setAllowedVlan(Integer.toString(vlan));
								ppf.setSystemVlan(Integer.toString(vlan));
								n1kv.sendVlanCreation(vlan);
								N1KVLogger.info("vSwitch: " + nativeVnicVswitch + " for " + vmkName);
								N1KVLogger.info("VLAN ID: " + vlan);

								if (vsVlans.containsKey(nativeVnicVswitch)) {
									vsVlans.get(nativeVnicVswitch).add(Integer.toString(vlan));
								}
							}
							n1kv.sendPortProfileConfig(ppf);
						}
					}

					// Handle Regular Port Profiles -2nd Host
					if (vm2 != null && !sameHost) {
						for (String[] vnic: hostVnics2) {
							vm2.getHost();
							String vmkName = vnic[2];
							// The second host follows the rules of the loop above, using the
							// n1kv-pp2- prefix together with its own migrateVs2 and vsVlans2.
							String portProfName = "n1kv-pp2-" + vnic[0];
							PortProfileInfo ppf = new PortProfileInfo();
							ppf.setName(portProfName);
							ppf.setType("VEthernet");
							ppf.setMode("access");
							int vlan = -1;
							try {
								vlan = Integer.parseInt(vnic[3]);	
							} catch (Exception e) {
								N1KVLogger.warning(VSMInstallWizard.stack2string(e));
							}
							
							// Only handle vNICs on a vSwitch selected for migration

							boolean add = false;
							if (vnic[5] != null)
								for(Vswitch vs : migrateVs2) {
									if(vs.getName().equals(vnic[5])) {
										add = true;
										break;
									}
								}

							if(add) {
								String nativeVnicVswitch = vnic[5];	
								// Without a VLAN ID, use the vSwitch's native VLAN
								if (vlan <= 0) {
									N1KVLogger.info("vSwitch: " + nativeVnicVswitch + " for " + vmkName);

									String nativeVnicVlan = (String) VSMInstallWizard.wizData.getDataMap().get(nativeVnicVswitch + "NativeVlan");
									N1KVLogger.info("Native VLAN ID: " + nativeVnicVlan);

									if (vsVlans2.containsKey(nativeVnicVswitch)) {
										vsVlans2.get(nativeVnicVswitch).add(nativeVnicVlan);
									}
									ppf.setAllowedVlan(nativeVnicVlan);
									ppf.setSystemVlan(nativeVnicVlan);
									n1kv.sendVlanCreation(Integer.parseInt(nativeVnicVlan));
								} else { 
									ppf.setAllowedVlan(Integer.toString(vlan));
									ppf.setSystemVlan(Integer.toString(vlan));
									n1kv.sendVlanCreation(vlan);
									N1KVLogger.info("vSwitch: " + nativeVnicVswitch + " for " + vmkName);
									N1KVLogger.info("VLAN ID: " + vlan);

									if (vsVlans2.containsKey(nativeVnicVswitch)) {
										vsVlans2.get(nativeVnicVswitch).add(Integer.toString(vlan));
									}
								}
								n1kv.sendPortProfileConfig(ppf);
							}
						}

					}
										
					// Handle Uplink Port Profiles 

					// Trunk VLANs: the VLANs collected per vSwitch plus the optional L3 host VLAN

					String l3Vlan = (String) VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue");
					// The optional L3 host VLAN is appended to every trunk list built from a
					// collected set; uplinks without a set do not get it.
					boolean l3UplinkVlan = false;
					if (l3Vlan != null) 
						l3UplinkVlan = true;

					
					
					for (int j = 0; j < migrateVs.size(); j++) {						
						Vswitch v = migrateVs.get(j);
						vm1.getHost();
						// Uplink names are indexed by position in migrateVs, so the first vSwitch
						// gets "n1kv-uplink0". The physical adapter step rebuilds the same names
						// in the same order, so the list must not change in between.
						String portProfName = "n1kv-uplink" + j;		
						PortProfileInfo ppf = new PortProfileInfo();
						ppf.setName(portProfName);
						ppf.setType("Ethernet");
						ppf.setMode("trunk");

						String vswitchNativeVlan = (String) VSMInstallWizard.wizData.getDataMap().get(migrateVs.get(j).getName() + "NativeVlan");

						// The trunk list joins the set with commas in HashSet iteration order and
						// then adds the L3 VLAN. A set {"10","20"} with l3Vlan "30" gives
						// "10,20,30" or "20,10,30". A vSwitch with no set trunks only its native
						// VLAN.
						if (vsVlans.containsKey(v.getName())) {
							HashSet<String> vlanList = vsVlans.get(v.getName());
							String list = new String();
							for (String s : vlanList) {
								if (list.length() > 0) {
									list = list + ",";
								}
								list = list + s;
							}
							
							if (l3UplinkVlan) {
								list = list + "," + l3Vlan;
							}

							N1KVLogger.info("Trunk vlan list for " + v.getName() + ": " + list);
							ppf.setAllowedVlan(list);
							ppf.setSystemVlan(list);
						} else {
							N1KVLogger.info("Didn't find vlan list for " + v.getName());
							ppf.setAllowedVlan(vswitchNativeVlan);
							ppf.setSystemVlan(vswitchNativeVlan);
						}

						// Populate channel group and mode from the NIC teaming policy
						if (v.getNicTeamingPolicy() != null) {
							// The NIC teaming policy picks the port channel settings.
							// loadbalance_srcmac, loadbalance_srcid and failover_explicit all get
							// a channel group in mac-pinning mode. loadbalance_ip gets a channel
							// group whose mode is set only when Host.checkUCSHost accepts the
							// host. Any other policy, or none, leaves the channel group unset.
							N1KVLogger.info("Nic Policy: " + v.getNicTeamingPolicy());
							if (v.getNicTeamingPolicy().equals("loadbalance_srcmac")) {
								ppf.setChannelGroup(true);
								ppf.setChannelGroupMode("mac-pinning");
							} else if (v.getNicTeamingPolicy().equals("loadbalance_ip")) {
								// Find Model and Vendor information about the host;
								// a UCS host gets mode "mac-pinning", any other host
								// gets the channel group without a mode
								boolean val = false;
								// A failed vendor lookup is caught and logged, including a null
								// result array whose fields are then read. val stays false, so the
								// channel group is sent without a mode.
								try {
									//GetHardwareInfo
									String [] hostVendorInfo = VCHelper.retrieveHostVendorInfo(v.getParent().getIp());
									if (hostVendorInfo != null) {
										if (hostVendorInfo[0] != null) 
											N1KVLogger.info("Host Vendor: " + hostVendorInfo[0]);
										if (hostVendorInfo[1] != null)
											N1KVLogger.info("Host Model: " + hostVendorInfo[1]);
									}
									val = Host.checkUCSHost(hostVendorInfo[0], hostVendorInfo[1]);
									if(!val)
										N1KVLogger.info("Not detected to be a UCS Host.");
									
								} catch (Exception e) {
									N1KVLogger.info(VSMInstallWizard.stack2string(e));
								}
								ppf.setChannelGroup(true);
								if (val) {
									ppf.setChannelGroupMode("mac-pinning");	
								}

							} else if (v.getNicTeamingPolicy().equals("loadbalance_srcid")) {
								ppf.setChannelGroup(true);
								ppf.setChannelGroupMode("mac-pinning");
							} else if (v.getNicTeamingPolicy().equals("failover_explicit")) {
								ppf.setChannelGroup(true);
								ppf.setChannelGroupMode("mac-pinning");
							}
						}
						// If the vSwitch's native VLAN is missing or not numeric, VLAN 1 is
						// created instead, while setNativeVlan still receives the original value.
						// Each uplink profile is sent only after this creation attempt.
						try {
							n1kv.sendVlanCreation(Integer.parseInt(vswitchNativeVlan));
						} catch (Exception e) {
							N1KVLogger.severe("Number format exception when parsing Native VLAN ID for vSwitch. Defaulting to 1.");
							n1kv.sendVlanCreation(1);
						}
						ppf.setNativeVlan(vswitchNativeVlan);
						n1kv.sendPortProfileConfig(ppf);
					}

					// Uplink PPFs for 2nd host
					if (vm2 != null && !sameHost) {
						for (int j = 0; j < migrateVs2.size(); j++) {						
							Vswitch v = migrateVs2.get(j);
							vm2.getHost();
							// Second-host uplinks use the prefix n1kv-uplink2 plus the index, so
							// the first one is "n1kv-uplink20". Otherwise this loop repeats the
							// rules of the first host's uplink loop.
							String portProfName = "n1kv-uplink2" + j;		
							PortProfileInfo ppf = new PortProfileInfo();
							ppf.setName(portProfName);
							ppf.setType("Ethernet");
							ppf.setMode("trunk");

							String vswitchNativeVlan = (String) VSMInstallWizard.wizData.getDataMap().get(migrateVs2.get(j).getName() + "NativeVlan");

							if (vsVlans2.containsKey(v.getName())) {
								HashSet<String> vlanList = vsVlans2.get(v.getName());
								String list = new String();
								for (String s : vlanList) {
									if (list.length() > 0) {
										list = list + ",";
									}
									list = list + s;
								}
								
								if (l3UplinkVlan) {
									list = list + "," + l3Vlan;
								}

								N1KVLogger.info("Trunk vlan list for " + v.getName() + ": " + list);
								ppf.setAllowedVlan(list);
								ppf.setSystemVlan(list);
							} else {
								N1KVLogger.info("Didn't find vlan list for " + v.getName());
								ppf.setAllowedVlan(vswitchNativeVlan);
								ppf.setSystemVlan(vswitchNativeVlan);
							}

							// Populate channel group and mode from the NIC teaming policy
							if (v.getNicTeamingPolicy() != null) {
								N1KVLogger.info("Nic Policy: " + v.getNicTeamingPolicy());
								if (v.getNicTeamingPolicy().equals("loadbalance_srcmac")) {
									ppf.setChannelGroup(true);
									ppf.setChannelGroupMode("mac-pinning");
								} else if (v.getNicTeamingPolicy().equals("loadbalance_ip")) {
									// Find Model and Vendor information about the host;
									// a UCS host gets mode "mac-pinning", any other host
									// gets the channel group without a mode
									boolean val = false;
																		
									try {
										//GetHardwareInfo
										String [] hostVendorInfo = VCHelper.retrieveHostVendorInfo(v.getParent().getIp());
										if (hostVendorInfo != null) {
											if (hostVendorInfo[0] != null) 
												N1KVLogger.info("Host Vendor: " + hostVendorInfo[0]);
											if (hostVendorInfo[1] != null)
												N1KVLogger.info("Host Model: " + hostVendorInfo[1]);
										}
										val = Host.checkUCSHost(hostVendorInfo[0], hostVendorInfo[1]);
										if(!val)
											N1KVLogger.info("Not detected to be a UCS Host.");
										
									} catch (Exception e) {
										N1KVLogger.info(VSMInstallWizard.stack2string(e));
									}
									ppf.setChannelGroup(true);
									if (val) {
										ppf.setChannelGroupMode("mac-pinning");	
									}

								} else if (v.getNicTeamingPolicy().equals("loadbalance_srcid")) {
									ppf.setChannelGroup(true);
									ppf.setChannelGroupMode("mac-pinning");
								} else if (v.getNicTeamingPolicy().equals("failover_explicit")) {
									ppf.setChannelGroup(true);
									ppf.setChannelGroupMode("mac-pinning");
								}
							}
							try {
								n1kv.sendVlanCreation(Integer.parseInt(vswitchNativeVlan));
							} catch (Exception e) {
								N1KVLogger.severe("Number format exception when parsing Native VLAN ID for vSwitch. Defaulting to 1.");
								n1kv.sendVlanCreation(1);
							}
							ppf.setNativeVlan(vswitchNativeVlan);
							n1kv.sendPortProfileConfig(ppf);
						}
					}
					
					
					// Display Done...
					createPpfBlankIcon.setVisible(false);
					// Ticked only after every system, vNIC and uplink profile for both hosts has
					// been sent.
					createPpfIcon.setVisible(true);
					currentStep++;		
					N1KVLogger.info("Creating Port Profiles...done");
					
					// Collect the uplinks and virtual adapters, then move each host to the DVS in one call

					// List for Storing Information...
					
					ArrayList<String> listof_vmkName = new ArrayList<String>();
					// These lists form parallel pairs: listof_vmkName[i] moves to profile
					// listof_ppfName[i], and listof_switches[i] uplinks to
					// listof_uplinkPpfName[i]. The lists ending in 2 hold the same data for the
					// second host.
					ArrayList<String> listof_ppfName = new ArrayList<String>();
					ArrayList<Vswitch> listof_switches = new ArrayList<Vswitch>();
					ArrayList<String> listof_uplinkPpfName = new ArrayList<String>();

					ArrayList<String> listof_vmkName2 = new ArrayList<String>();
					ArrayList<String> listof_ppfName2 = new ArrayList<String>();
					ArrayList<Vswitch> listof_switches2 = new ArrayList<Vswitch>();
					ArrayList<String> listof_uplinkPpfName2 = new ArrayList<String>();
					
					// 4. Migrate Physical Adapters 

					progress.setProgress("Migrating Physical Adapters...", currentStep, totalSteps);
					// This step only collects vSwitches and uplink names; nothing moves until
					// autonomousMoveToDvs below. Its checkmark is therefore shown later, together
					// with the virtual adapter row.
					N1KVLogger.info("Migrating Physical Adapters...");
					
					// Same code logic as before, but for uplinks instead of data-vmks
					for (int i = 0; i < migrateVs.size(); i++) {						
						Vswitch v = migrateVs.get(i);
	
						// Rebuilt with the same index as in the uplink profile loop, so
						// "n1kv-uplink" + i names the profile created for this vSwitch.
						String portProfName = "n1kv-uplink" + i;
						listof_switches.add(v);
						listof_uplinkPpfName.add(portProfName);
						
					}
					
					// Same code logic as before, but for uplinks instead of data-vmks
					if (vm2 != null && !sameHost) {
						for (int i = 0; i < migrateVs2.size(); i++) {						
							Vswitch v = migrateVs2.get(i);
		
							String portProfName = "n1kv-uplink2" + i;
							listof_switches2.add(v);
							listof_uplinkPpfName2.add(portProfName);
							
						}
					}
					
					
					// The step counter advances here even though no remote call has been made for
					// this step.
					currentStep++;				
					N1KVLogger.info("Migrating Physical Adapters...done");

					// 5. Migrate Virtual Adapters
					progress.setProgress("Migrating Virtual Adapters...", currentStep, totalSteps);
					N1KVLogger.info("Migrating Virtual Adapters...");
					
					// Gather list of virtual adapters to migrate over
					for (String[] vnic: hostVnics) {
						// Uses the same vSwitch filter as the vNIC profile loop, so each collected
						// adapter has a profile with the matching name.
						String vmkName = vnic[2];
						String portProfName = "n1kv-pp-" + vnic[0];
						
						boolean add = false;
						if (vnic[5] != null)
							for(Vswitch vs : migrateVs) {
								if(vs.getName().equals(vnic[5])) {
									add = true;
									break;
								}
							}
						if(add) {
							// Name and profile are added together so the two lists keep equal
							// length and matching order.
							listof_vmkName.add(vmkName);
							listof_ppfName.add(portProfName);
						}

					}
					
					if (vm2 != null && !sameHost) {
						for (String[] vnic: hostVnics2) {
							String vmkName = vnic[2];
							String portProfName = "n1kv-pp2-" + vnic[0];
							
							
							boolean add = false;
							if (vnic[5] != null)
								for(Vswitch vs : migrateVs2) {
									if(vs.getName().equals(vnic[5])) {
										add = true;
										break;
									}
								}
							if(add) {
								listof_vmkName2.add(vmkName);
								listof_ppfName2.add(portProfName);
							}

						}
					}
					
					// 6. Migrate Eligible Adapters
					
					try {
						N1KVLogger.info("Starting migration finally...");

						// Convert the collected lists to arrays

						String [] ppfNames = new String[listof_ppfName.size()];
						// The lists are copied into arrays of the same length and order, the form
						// autonomousMoveToDvs takes. With no eligible adapters the arrays are
						// empty, not null.
						for (int q = 0; q < ppfNames.length; q++) {
							ppfNames[q] = listof_ppfName.get(q);
						}
						String [] vmkNames = new String[listof_vmkName.size()];
						for (int q = 0; q < vmkNames.length; q++) {
							vmkNames[q] = listof_vmkName.get(q);
						}
						Vswitch [] array_switches = new Vswitch[listof_switches.size()];
						for (int q = 0; q < array_switches.length; q++) {
							array_switches[q] = listof_switches.get(q);
						}
						String [] array_uplinks = new String[listof_uplinkPpfName.size()];
						for (int q = 0; q < array_uplinks.length; q++) {
							array_uplinks[q] = listof_uplinkPpfName.get(q);
						}
						
						// For a single host these stay null and are never passed on, since every
						// call that would use them checks vm2 and sameHost.
						String [] ppfNames2 = null;
						String [] vmkNames2 = null;
						Vswitch [] array_switches2 = null;
						String [] array_uplinks2 = null;
						
						if (vm2 != null && !sameHost) {
							ppfNames2 = new String[listof_ppfName2.size()];
							for (int q = 0; q < ppfNames2.length; q++) {
								ppfNames2[q] = listof_ppfName2.get(q);
							}
							vmkNames2 = new String[listof_vmkName2.size()];
							for (int q = 0; q < vmkNames2.length; q++) {
								vmkNames2[q] = listof_vmkName2.get(q);
							}
							array_switches2 = new Vswitch[listof_switches2.size()];
							for (int q = 0; q < array_switches2.length; q++) {
								array_switches2[q] = listof_switches2.get(q);
							}
							array_uplinks2 = new String[listof_uplinkPpfName2.size()];
							for (int q = 0; q < array_uplinks2.length; q++) {
								array_uplinks2[q] = listof_uplinkPpfName2.get(q);
							}
						}

						// With an L3 port group configuration, pass the vmk IP settings if given
						String L3_config = (String)VSMInstallWizard.wizData.getDataMap().get("portgroupConfig");
						// In the L3 configuration, each host gets its vmk IP and subnet only if
						// both values are present. If either is missing, the call passes false and
						// nulls, as in the non-L3 path.
						if (L3_config.equals("L3")) {
							String ip = null;
							String subnet = null;
							

							// For 2nd host
							String ip2 = null;
							String subnet2 = null;
							

							
							ip = (String) VSMInstallWizard.wizData.getDataMap().get("vmk_l3IpValue");
							subnet = (String) VSMInstallWizard.wizData.getDataMap().get("vmk_l3SubnetValue");
						
							ip2 = (String) VSMInstallWizard.wizData.getDataMap().get("vmk_l3IpValue2");
							subnet2 = (String) VSMInstallWizard.wizData.getDataMap().get("vmk_l3SubnetValue2");
						
							if (ip != null && subnet != null) {
								VCHelper.autonomousMoveToDvs(vm1.getHost(), vmkNames, ppfNames, array_switches, array_uplinks, true, ip, subnet);
								
							} else {
								VCHelper.autonomousMoveToDvs(vm1.getHost(), vmkNames, ppfNames, array_switches, array_uplinks, false, null, null);
								
							}
							
							// The second host reads its own ip2 and subnet2 keys, regardless of
							// whether the first host had values.
							if (vm2 != null && !sameHost) {
								if (ip2 != null && subnet2 != null) {
									VCHelper.autonomousMoveToDvs(vm2.getHost(), vmkNames2, ppfNames2, array_switches2, array_uplinks2, true, ip2, subnet2);
								} else {
									VCHelper.autonomousMoveToDvs(vm2.getHost(), vmkNames2, ppfNames2, array_switches2, array_uplinks2, false, null, null);	
								}
							}

						} else {
							// Outside L3 mode, no IP settings are passed for either host.
							VCHelper.autonomousMoveToDvs(vm1.getHost(), vmkNames, ppfNames, array_switches, array_uplinks, false, null, null);

							if (vm2 != null && !sameHost) {
								VCHelper.autonomousMoveToDvs(vm2.getHost(), vmkNames2, ppfNames2, array_switches2, array_uplinks2, false, null, null);
							}
						}

						N1KVLogger.info("migration done...");

					} catch (Exception e1) {
						N1KVLogger.severe(VSMInstallWizard.stack2string(e1));				
						progress.failed("An error has occurred during migration: Unable to move network adapters. Please see the migration guide to finish the migration process.", false);
						setBusy(false);
						// This failure returns early, as do the host-add and VSM port profile failures.
						// finalMessage and the completion flag are not written, and
						// progress.finished is never called.
						return;
					}
					// The physical, virtual and main migration rows are ticked at once because a
					// single autonomousMoveToDvs call per host moved uplinks and adapters
					// together.
					migratePhysBlankIcon.setVisible(false);
					migratePhysIcon.setVisible(true);
					migrateVirtBlankIcon.setVisible(false);
					migrateVirtIcon.setVisible(true);
					
					currentStep++;
					N1KVLogger.info("Migrating Virtual Adapters...done");

					migrateMainBlankIcon.setVisible(false);
					migrateMainIcon.setVisible(true);
					N1KVLogger.info("Migrating All Eligible Adapters Completed");

					// Final Step - completion message
					progress.setProgress("Completing Migration Process...", currentStep, totalSteps);
					N1KVLogger.info("Completing Migration Process...");

						// Change Port Profiles of VSMs
					try {
						// changeVsmPpf runs for vm1 and for vm2 whenever it exists, even when both
						// are on one host. Each call receives the three system profile names and
						// the DVS uuid.
						N1KVLogger.info("VM1 migrated: " + vm1.getName());
						VCHelper.changeVsmPpf(vm1, controlPpf, managementPpf, packetPpf, uuid);
						if (vm2 != null) {
							N1KVLogger.info("VM2 migrated: " + vm2.getName());
							VCHelper.changeVsmPpf(vm2, controlPpf, managementPpf, packetPpf, uuid);
						}
						// Do Copy Run;
						N1KVLogger.info("Starting copy run: " + new Date(System.currentTimeMillis()));
						// The copy run is sent last, after all VLANs, port profiles and VSM
						// changes, and its start and end times are logged around the call.
						n1kv.sendCopyRunConfig();
						N1KVLogger.info("Finished copy run: " + new Date(System.currentTimeMillis()));
					} catch (Exception e) {
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));	
						progress.failed("An error has occurred during migration. Please see the migration guide to finish the migration process.", false);
						setBusy(false);
						return;
					}

					
					// Display Done...
					migrateCompleteBlankIcon.setVisible(false);
					// Reached only when every earlier step succeeded. The completion row is the
					// one row not ticked in the adapter move block.
					migrateCompleteIcon.setVisible(true);
					N1KVLogger.info("Completing Migration Process...done");

					// Append success message
					finalMessage = finalMessage + "Congratulations, migration completed successfully. ";
					// The success text is built in three parts and stored in the map under
					// finalMessage below.
					finalMessage = finalMessage + "Please see the installation guide for further details.";
					finalMessage = finalMessage + "\n\nThe following network configurations have been migrated:";


				} else {
					// Reached when diagnosis or vum is false. The host is not migrated, yet start
					// still ends normally with this message.
					finalMessage = finalMessage + "\n\nThis host is not ready for automated migration.";
					finalMessage = finalMessage + "\n\tThe VC in use must have VUM and the host must have a valid network configuration.";
					finalMessage = finalMessage +"\n\tPlease see the installation guide for further details.";

				}

			} else {
				// Not ready from the start: no progress view is shown and no remote call is made;
				// only the message is stored.
				N1KVLogger.info("Not migration eligible.");
				finalMessage = "\n\n" + "This host is not ready for automated migration.";
				finalMessage = finalMessage + "\n\tThe VC in use must have VUM and the host must have a valid network configuration.";
				finalMessage = finalMessage +"\n\tTo complete the installation, you may want to migrate your network configurations to the DVS.";
				finalMessage = finalMessage +"\n\nPlease see the installation guide for further details.";
			}
			// Both the successful and the not-ready paths end here, storing the message and
			// setting the completion flag under the key as spelled.
			VSMInstallWizard.wizData.getDataMap().put("finalMessage", finalMessage);
			VSMInstallWizard.wizData.getDataMap().put("migrationCompelted", true);
			
			// The busy state is cleared before finished is reported with PROCEED.
			setBusy(false);
			progress.finished(WizardPanelNavResult.PROCEED);
		}
	}
	
}
