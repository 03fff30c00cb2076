/*
 * Runs the last wizard step of moving a host's networking onto the distributed switch: it shows
 * what will be migrated, then runs the migration and shows its progress. The page reads its flags
 * and summary lists from the shared ApplicationHelper.wizData data map. It builds either a
 * two-column summary or an explanation, and writes flattened copies of the summary lists back to
 * the map. On finish, the inner LoadData result calls the installation controller in a fixed
 * order. It first replaces the page with a checklist whose checkmark labels are created by
 * initProgressComponents, and it ends by storing the final message and a completion flag in the
 * same map. The GridBag constraint templates must be set by initConstraints before any add helper
 * runs.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.ArrayList;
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

/*
 * 
 * DvsMigrationSummary Page
 * 
 * 
 * */
public class DvsMigrationSummaryPage extends WizardPage {


	private static final long serialVersionUID = 1L;
        /**
         * Shared by the page and by the inner LoadData class; the constructor hands it to
         * ApplicationHelper.addFileHandler before anything is logged.
         */
        private static Logger N1KVLogger = Logger
			.getLogger(DvsMigrationSummaryPage.class.getName());

	/**
	 * Copied from the "migrationReady" map entry each time initComponents runs, and set to false
	 * when that entry is absent; allowBack decides from this field, while LoadData.start reads the
	 * map entry again instead.
	 */
	boolean migrateReady;
        
        /**
		 * Builds the page showing the summary of the host to DVS migration.
		 */
	@SuppressWarnings("unchecked")
	public DvsMigrationSummaryPage() {

		// The first argument is the step identifier and the second the title shown to the user,
		// the same text that getDescription returns.
		super("com.cisco.n1kv.installer.wizard.DvsMigrationSummaryPage",
				"Host To DVS Migration");
                // Add logging
		ApplicationHelper.addFileHandler(N1KVLogger);

		// The content reflects the data map as it stands at construction; recycle rebuilds it so
		// later changes to the map appear.
		initComponents();

	}
        
        /**
	 * Recycling this step.
	 */
	@Override
	protected void recycle() {
		// The superclass is reset first, then the page rebuilds itself from the current map
		// values.
		super.recycle();
		initComponents();		
	}

	/**
	 * Static, so the wizard can get the step description without creating the page.
	 */
	public static String getDescription() {
		return "Host To DVS Migration";
	}

	@Override
	protected String validateContents(Component component, Object object) {
		// Returning null reports no problem, so the page's contents never block navigation; the
		// forward navigation mode is set again on every validation pass.
		setForwardNavigationMode(1);
		return null;
	}

	/**
	 * Going back is only allowed when no migration is pending.
	 */
	public WizardPanelNavResult allowBack(String stepName, Map settings,
			Wizard wizard) {

		// For example, with "migrationReady" true in the map at the last rebuild, pressing Back
		// returns REMAIN_ON_PAGE and the user stays here; with it false or absent, Back proceeds.
		if (!migrateReady)
			return WizardPanelNavResult.PROCEED;
		else
			return WizardPanelNavResult.REMAIN_ON_PAGE;
	}
        
        /**
	* Runs the migration when networks are to be migrated.
	*/
	public WizardPanelNavResult allowFinish(String stepName, Map settings,
			Wizard wizard) {

        // When "migrateNetworks" is true, the returned LoadData keeps the wizard busy and the
        // wizard later calls its start method with a progress handle; otherwise PROCEED finishes
        // at once with no migration.
        Boolean migrationNetworks = (Boolean) ApplicationHelper.wizData.getDataMap().get("migrateNetworks");
        if (migrationNetworks) {
            return new LoadData();
		}
		return WizardPanelNavResult.PROCEED;
	}
        
        /**
	 * Create components of this page
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {

            // Clearing the old children first keeps repeated calls from recycle from stacking a
            // second form under the first.
            removeAll();

            // Layout
            initConstraints();

            // Form Panel
            JPanel form = new JPanel();
            form.setLayout(new GridBagLayout());

            // The form sits in the NORTH region, so its rows stay at the top of the page instead
            // of stretching to fill the height.
            setLayout(new BorderLayout());
            add(form, BorderLayout.NORTH);

        
            // Only "migrationReady" gets a default when missing; "migrateNetworks" is used as read
            // and decides the message in the not-ready branch.
            Boolean migrationReadyFlag = (Boolean) ApplicationHelper.wizData
                            .getDataMap().get("migrationReady");
            Boolean migrationNetworks = (Boolean) ApplicationHelper.wizData
                            .getDataMap().get("migrateNetworks");

            if(migrationReadyFlag != null) {
                migrateReady = migrationReadyFlag;
            } else {
                N1KVLogger.info("Migration Ready Flag not found. Boolean value was null. Defaulting to false.");
                migrateReady = false;
            }
            
            
            // The ready branch lists the planned changes; the other branch only shows a single
            // text label.
            if (migrateReady == true) {
                JLabel introText = new JLabel(
					"The following components will be migrated:");
                addLastField(introText, form);

                JPanel summaryPanel = new JPanel();

                // Zero rows with two columns lets the grid grow to any number of rows, filling
                // left to right, so every add call must come in pairs; this is why each heading is
                // followed by an empty label.
                summaryPanel.setLayout(new GridLayout(0, 2));

                // Each list entry is a String array: port-profile entries use indexes 0 and 1,
                // virtual adapter entries use 0, 1 and 2, and physical adapter entries use 0 and
                // 1. The lists must be present, since they are iterated and sized directly.
                ArrayList<String[]> n1kPgSummary = (ArrayList<String[]>) ApplicationHelper.wizData.getDataMap().get("n1kPgSummary");
                ArrayList<String[]> vnicSummary = (ArrayList<String[]>) ApplicationHelper.wizData.getDataMap().get("vnicSummary");
                ArrayList<String[]> pnicSummary = (ArrayList<String[]>) ApplicationHelper.wizData.getDataMap().get("pnicSummary");
                
                
                // The port-profile heading is always added, even for an empty list, while the
                // adapter headings below appear only when their list has entries.
                summaryPanel.add(new JLabel("Cisco Nexus 1000V Port Profiles to be created:"));
                summaryPanel.add(new JLabel(""));
                // Flattened as name then second column: entries {"a","b"} and {"c","d"} give [a,
                // b, c, d], stored later under "migrationSummaryN1k".
                ArrayList<String> migrationSummaryN1k = new ArrayList<String>();
                
                for(String[] n1kPg : n1kPgSummary) {
                    // Wrapping the first column in an HTML list tag indents the name under its
                    // heading; the second column stays plain text.
                    JLabel col1 = new JLabel("<html><ul>"+n1kPg[0]+"</ul></html>");
                    JLabel col2 = new JLabel(n1kPg[1]);
                    summaryPanel.add(col1);
                    summaryPanel.add(col2);
                    migrationSummaryN1k.add(n1kPg[0]);
                    migrationSummaryN1k.add(n1kPg[1]);
                    N1KVLogger.info("Migration Summary: N1K PPF, "+n1kPg[0]+" "+n1kPg[1]);
                }
                
                // Skipping the heading for an empty list keeps the grid free of a header row with
                // nothing under it.
                if(vnicSummary.size() > 0) {
                    summaryPanel.add(new JLabel("Virtual Adapters to be migrated: "));
                    summaryPanel.add(new JLabel(""));
                }
                ArrayList<String> migrationSummaryVnic = new ArrayList<String>();
                for(String[] vnic : vnicSummary) {
                    // The first column joins the first two fields as name(second). For example,
                    // {"vmk0","Management","x"} shows "vmk0(Management)" beside "x".
                    JLabel col1 = new JLabel("<html><ul>"+vnic[0]+"("+vnic[1]+")</ul></html>");
                    JLabel col2 = new JLabel(vnic[2]);
                    summaryPanel.add(col1);
                    summaryPanel.add(col2);
                    
                    // The flattened copy keeps the same joined text without the HTML wrapper, so
                    // it pairs with the third field just as the grid row does.
                    migrationSummaryVnic.add(vnic[0]+"("+vnic[1]+")");
                    migrationSummaryVnic.add(vnic[2]);
                    
                    N1KVLogger.info("Migration Summary: VNIC PPF, " +vnic[0]+" "+vnic[1]+" "+vnic[2]);
                }
                if(pnicSummary.size() > 0) {
                    summaryPanel.add(new JLabel("Physical Adapters to be migrated: "));
                    summaryPanel.add(new JLabel(""));
                }
                ArrayList<String> migrationSummaryPnic = new ArrayList<String>();
                for(String[] pnic : pnicSummary) {
                    JLabel col1 = new JLabel("<html><ul>"+pnic[0]+"</ul></html>");
                    JLabel col2 = new JLabel(pnic[1]);
                    summaryPanel.add(col1);
                    summaryPanel.add(col2);
                    
                    migrationSummaryPnic.add(pnic[0]);
                    migrationSummaryPnic.add(pnic[1]);
                    
                    N1KVLogger.info("Migration Summary: PNIC PPF, " +pnic[0]+" "+pnic[1]);
                }
                
                // The whole grid goes into the form as one full-width row below the intro text.
                addLastField(summaryPanel, form);
              
                // These three entries are rewritten on every rebuild, so they always match the
                // summary currently on screen.
                ApplicationHelper.wizData.getDataMap().put("migrationSummaryN1k", migrationSummaryN1k);
                ApplicationHelper.wizData.getDataMap().put("migrationSummaryVnic", migrationSummaryVnic);
                ApplicationHelper.wizData.getDataMap().put("migrationSummaryPnic", migrationSummaryPnic);
                
            } else {
                // The text depends on "migrateNetworks": false gives a plain completion notice,
                // and true explains why the host cannot be migrated automatically.
                JLabel sorry = new JLabel();
                String text;
                if (!migrationNetworks) {
                   text = "<html> VSM installation Completed </html>";
                } else {
                   text = "<html>Sorry, this host is not eligible to be migrated.<br>"
				+ "A given host must have 1 or more physical NICs on each vSwitch in use.<br>"
				+ "Additionally, this vSwitch must not have any active VMs.<br>";
                   text = text
				+ "The host must also be using a VUM enabled vCenter with the created SVS connection in its datacenter or install n1k VEMs using VEM installer or manually."
				+ "<br>Please see the Nexus 1000V documentation for further information.</html>";
                }
                sorry.setText(text);
                addLastField(sorry, form);
            }            
        }
        
        /**
         * Creates a label that shows only the given icon; if image loading failed and the icon is
         * null, the label is empty but still takes its place in the row.
         */
        private JLabel getIconLabel(ImageIcon i) {
            JLabel t = new JLabel();
            t.setIcon(i);
            return t;
        }
        
        /**
         * Each checklist step has a checkmark label that starts hidden and a blank placeholder
         * that starts visible. LoadData.start hides the placeholder and shows the checkmark as
         * each step finishes. All of these fields stay null until initProgressComponents runs.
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
        
    /**
     * Replaces the summary with the progress checklist; LoadData.start calls it before any step so
     * the icon fields exist when it toggles them.
     */
    private void initProgressComponents() {
            removeAll();
            // Called after removeAll so the emptied page is refreshed before the checklist is
            // built.
            updateUI();

            // Layout
            initConstraints();

            // Form Panel
            JPanel form = new JPanel();
            form.setLayout(new GridBagLayout());

            setLayout(new BorderLayout());
            add(form, BorderLayout.NORTH);

            // If any resource read throws, the stack trace is logged and the icons not yet built
            // stay null, so their labels show no image.
            ImageIcon icon = null;
            ImageIcon iconBlank = null;
            ImageIcon tabbed = null;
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
            introText.setFont(new Font(introText.getFont().getName(),
                    java.awt.Font.BOLD, introText.getFont().getSize()));
            // Container.add returns the component it was given, so the bold label itself, not the
            // temporary panel, is what goes into the form.
            addLastField(new JPanel().add(introText), form);
    
            // Add the stuff that is going to be done
            JLabel tabMigrateVirt = getIconLabel(tabbed);
            // These blank tab icons indent the physical and virtual adapter rows under the
            // "Migrate Eligible Adapters" row.
            JLabel tabMigratePhys = getIconLabel(tabbed);
            
            // The blank placeholders hold the space of a checkmark, so step texts line up whether
            // or not their checkmark is shown yet.
            retrieveNetworkBlankIcon = getIconLabel(iconBlank);
            verifyVumBlankIcon =  getIconLabel(iconBlank);
            addHostBlankIcon = getIconLabel(iconBlank);
            createPpfBlankIcon = getIconLabel(iconBlank);
            migrateVirtBlankIcon = getIconLabel(iconBlank);
            migratePhysBlankIcon = getIconLabel(iconBlank);
            migrateMainBlankIcon = getIconLabel(iconBlank);
            migrateCompleteBlankIcon = getIconLabel(iconBlank);
            
            // Every step row follows the same pattern: a horizontal box holding the hidden
            // checkmark, the blank placeholder and the step text, added as one full-width form
            // row.
            JPanel retrieveNetwork = new JPanel();
            retrieveNetwork.setLayout(new BoxLayout(retrieveNetwork, BoxLayout.X_AXIS));
            retrieveNetworkIcon = new JLabel();
            retrieveNetworkIcon.setIcon(icon);
            retrieveNetworkIcon.setVisible(false);
            JLabel retrieveNetworkText = new JLabel("  Retrieving Network Configurations");
            retrieveNetwork.add(retrieveNetworkIcon);
            retrieveNetwork.add(retrieveNetworkBlankIcon);
            retrieveNetwork.add(retrieveNetworkText);
            addLastField(retrieveNetwork, form);
            
            JPanel verifyVum = new JPanel();
            verifyVum.setLayout(new BoxLayout(verifyVum, BoxLayout.X_AXIS));
            verifyVumIcon = new JLabel();
            verifyVumIcon.setIcon(icon);
            verifyVumIcon.setVisible(false);
            JLabel verifyVumText = new JLabel("  Checking for VUM");
            verifyVum.add(verifyVumIcon);
            verifyVum.add(verifyVumBlankIcon);
            verifyVum.add(verifyVumText);
            addLastField(verifyVum,form);
            
            JPanel addHost = new JPanel(); 
            addHost.setLayout(new BoxLayout(addHost, BoxLayout.X_AXIS));
            addHostIcon = new JLabel();
            addHostIcon.setIcon(icon);
            addHostIcon.setSize(40, 40);
            addHostIcon.setVisible(false);
            JLabel addHostText = new JLabel("  Add host to the Cisco Nexus 1000V");
            addHost.add(addHostIcon);
            addHost.add(addHostBlankIcon);
            addHost.add(addHostText);
            addLastField(addHost, form);
            
            JPanel createPpf = new JPanel();
            createPpf.setLayout(new BoxLayout(createPpf, BoxLayout.X_AXIS));
            createPpfIcon = new JLabel();
            createPpfIcon.setIcon(icon);
            createPpfIcon.setSize(40, 40);
            createPpfIcon.setVisible(false);
            JLabel createPpfText = new JLabel("  Creating Port Profiles");
            createPpf.add(createPpfIcon);
            createPpf.add(createPpfBlankIcon);
            createPpf.add(createPpfText);
            addLastField(createPpf, form);
            
            // Rows appear as eligible adapters, then physical, then virtual, but LoadData marks
            // physical and virtual done before the eligible-adapters row.
            JPanel migrateMain = new JPanel();
            migrateMain.setLayout(new BoxLayout(migrateMain, BoxLayout.X_AXIS));
            migrateMainIcon = new JLabel();
            migrateMainIcon.setIcon(icon);
            migrateMainIcon.setSize(40, 40);
            migrateMainIcon.setVisible(false);
            JLabel migrateMainText = new JLabel("  Migrate Eligible Adapters");
            migrateMain.add(migrateMainIcon);
            migrateMain.add(migrateMainBlankIcon);
            migrateMain.add(migrateMainText);
            addLastField(migrateMain, form);
 
            JPanel migratePhys = new JPanel();
            migratePhys.setLayout(new BoxLayout(migratePhys, BoxLayout.X_AXIS));
            migratePhysIcon = new JLabel();
            migratePhysIcon.setIcon(icon);
            migratePhysIcon.setSize(40, 40);
            migratePhysIcon.setVisible(false);
            
            JLabel migratePhysText = new JLabel("  Migrate Physical Adapters");
            migratePhys.add(tabMigratePhys);
            migratePhys.add(migratePhysIcon);
            
            migratePhys.add(migratePhysBlankIcon);
            migratePhys.add(migratePhysText);
            addLastField(migratePhys, form);
 
            JPanel migrateVirt = new JPanel();
            migrateVirt.setLayout(new BoxLayout(migrateVirt, BoxLayout.X_AXIS));
            migrateVirtIcon  = new JLabel();
            migrateVirtIcon.setIcon(icon);
            migrateVirtIcon.setSize(40, 40);
            migrateVirtIcon.setVisible(false);
            
            JLabel migrateVirtText = new JLabel("  Migrate Virtual Adapters");
            migrateVirt.add(tabMigrateVirt);
            migrateVirt.add(migrateVirtIcon);
            
            migrateVirt.add(migrateVirtBlankIcon);
            migrateVirt.add(migrateVirtText);
            addLastField(migrateVirt, form);
 
            // The final row is checked only after completeMigrationProcess returns without an
            // exception.
            JPanel migrateComplete = new JPanel();
            migrateComplete.setLayout(new BoxLayout(migrateComplete, BoxLayout.X_AXIS));
            migrateCompleteIcon = new JLabel();
            migrateCompleteIcon.setIcon(icon);
            migrateCompleteIcon.setSize(40, 40);
            migrateCompleteIcon.setVisible(false);
            JLabel migrateCompleteText = new JLabel("  Migration Completed");
            migrateComplete.add(migrateCompleteIcon);
            migrateComplete.add(migrateCompleteBlankIcon);
            migrateComplete.add(migrateCompleteText);
            addLastField(migrateComplete, form);
          
        }
        
        /**
         * Sets up three templates. lastConstraints uses REMAINDER (0) for gridwidth, so its
         * component ends the row and spans the remaining width. middleConstraints uses RELATIVE
         * (-1), taking all but the last cell. labelConstraints takes one cell with zero horizontal
         * weight, so labels keep their width while fields stretch.
         */
        public void initConstraints() {
		this.lastConstraints = new GridBagConstraints();
		this.lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		this.lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		this.lastConstraints.weightx = 1.0D;
		this.lastConstraints.gridwidth = 0;
		this.lastConstraints.insets = new Insets(1, 1, 1, 1);

		// Cloning keeps the later changes to the middle and label templates from altering the
		// last-field template.
		this.middleConstraints = ((GridBagConstraints) this.lastConstraints
				.clone());
		this.middleConstraints.gridwidth = -1;

		this.labelConstraints = ((GridBagConstraints) this.lastConstraints
				.clone());

		this.labelConstraints.weightx = 0.0D;
		this.labelConstraints.gridwidth = 1;
	}

	/**
	 * The parent must already use a GridBagLayout or the cast fails. GridBagLayout.setConstraints
	 * stores a copy, so one template can be reused for every component.
	 */
	public void addLastField(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, this.lastConstraints);
		parent.add(c);
	}

	/**
	 * Places a component in a single non-stretching cell, for a label before its field on the same
	 * row.
	 */
	public void addLabel(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, this.labelConstraints);
		parent.add(c);
	}

	/**
	 * Convenience form that wraps the text in a new label, places it with the label template and
	 * returns it so the caller can change it later.
	 */
	public JLabel addLabel(String s, Container parent) {
		JLabel c = new JLabel(s);
		addLabel(c, parent);
		return c;
	}

	/**
	 * Places a component in the next-to-last position of its row, leaving the last cell for a
	 * component added with addLastField.
	 */
	public void addMiddleField(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, this.middleConstraints);
		parent.add(c);
	}
            /* end form setup */

        GridBagConstraints lastConstraints = null;
	/**
	 * These stay null until initConstraints runs, which both component builders do before adding
	 * anything.
	 */
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;
        
        /**
         * A deferred navigation result: the wizard waits on it and calls start, and the busy flag
         * set in the constructor stays on until start clears it.
         */
        class LoadData extends WizardPanelNavResult
        {

            LoadData() {
                setBusy(true);
            }

            @Override
            public void start(Map map, ResultProgressHandle progress) {
                // Progress is reported as currentStep of eight. Traced through the success path,
                // the stages report 1 (analyze), 2 (VUM), 3 (add host), 4 (port profiles), 5
                // (physical), 6 (virtual) and 7 (complete) before finished is called.
                int totalSteps = 8;
                int currentStep = 1;
                // The same three port-profile names go to both createPortProfiles and
                // completeMigrationProcess, so the profiles that are created and those that are
                // completed match.
                String controlPpf = "n1kv-system-control";
                String managementPpf = "n1kv-system-management";
                String packetPpf = "n1kv-system-packet";
                String finalMessage =  new String();
                              
                // The flag is read again from the map here, not from the page's migrateReady
                // field.
                boolean migrateReady = (Boolean)ApplicationHelper.wizData.getDataMap().get("migrationReady");
                if(migrateReady == true) {
                    VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();
                    
                    //Migration can occur without user intervention. We can run the migration.
                    N1KVLogger.info("Migration eligible.");

                    // The checklist must be built before the steps below, since they toggle the
                    // icon fields it assigns.
                    initProgressComponents();
                    
                    // The second array element is read directly, so the controller must return at
                    // least two entries; that element may be null, which the secondary-host test
                    // below allows for.
                    VirtualMachine[] vms = (VirtualMachine[]) vsmInstallationController.getVsmVms();
                    VirtualMachine vm1 = vms[0];
                    VirtualMachine vm2 = vms[1];
                    boolean diagnosis = false;
                    boolean sameHost = vsmInstallationController.sameHost(vm1, vm2);
                    vsmInstallationController.setDvsUuidInVcHelper();
                    
                    try
                    {
 
                    	// This stage only reports progress and sets diagnosis. If it throws,
                    	// diagnosis stays false, so the migration steps are skipped and the
                    	// not-ready text is stored.
                    	progress.setProgress("Analyzing Network Configuration...", currentStep, totalSteps);
                        N1KVLogger.info("Analyzing Network Configuration...");
                        diagnosis = true;
                    retrieveNetworkBlankIcon.setVisible(false);
                    retrieveNetworkIcon.setVisible(true);
                    currentStep++;
                   
                    N1KVLogger
				.info("Analyzing Network Configuration...done");
                    }catch(Exception e)
                    {
                            N1KVLogger.severe(ApplicationHelper.stack2string(e));
                            progress
				.failed(
						"An error has occurred during migration. Please see the migration guide to finish the migration process.",
						false);
                            setBusy(false);
                    }
                    // vum is set to true and never changed, so only diagnosis decides whether the
                    // migration steps run.
                    boolean vum = true;
                    progress.setProgress("Detecting VUM Installation...", currentStep, totalSteps);
                    verifyVumBlankIcon.setVisible(false);
                    verifyVumIcon.setVisible(true);
                    currentStep++;

                    if (diagnosis && vum) {
                        // True only when a second VSM VM exists and sameHost reported the two on
                        // different hosts; every controller call below receives it.
                        boolean isSecondaryOnDifferentHost = !sameHost && vm2 != null;
                        try
                        {
                            progress.setProgress("Adding Host to DVS...", currentStep, totalSteps);
                            vsmInstallationController.addHostToDvs(isSecondaryOnDifferentHost, vm1, vm2);

                            /* Step: Add Host To Cisco Distributed Virtual Switch */
                            addHostBlankIcon.setVisible(false);
                            addHostIcon.setVisible(true);
                            currentStep++;

                            progress.setProgress("Creating Port Profiles...", currentStep, totalSteps);
                            N1kv n1kv = new N1kv();
                            vsmInstallationController.createPortProfiles(
                            n1kv, vms, isSecondaryOnDifferentHost,
                            controlPpf, managementPpf, packetPpf);
                            createPpfBlankIcon.setVisible(false);
                            createPpfIcon.setVisible(true);
                            currentStep++;

                            // The eight lists are created empty and handed to
                            // migratePhysicalAdapters and migrateVirtualAdapters. The same
                            // instances then go to migrate, so anything the first two calls put in
                            // them reaches migrate.
                            ArrayList<String> listof_vmkName = new ArrayList<String>();
        					ArrayList<String> listof_ppfName = new ArrayList<String>();
        					ArrayList<Vswitch> listof_switches = new ArrayList<Vswitch>();
        					ArrayList<String> listof_uplinkPpfName = new ArrayList<String>();
        					ArrayList<String> listof_vmkName2 = new ArrayList<String>();
        					ArrayList<String> listof_ppfName2 = new ArrayList<String>();
        					ArrayList<Vswitch> listof_switches2 = new ArrayList<Vswitch>();
        					ArrayList<String> listof_uplinkPpfName2 = new ArrayList<String>();

    						progress.setProgress("Migrating Physical Adapters...", currentStep, totalSteps);
                            vsmInstallationController.migratePhysicalAdapters(
                                    isSecondaryOnDifferentHost, vms,
                                    listof_switches, listof_uplinkPpfName,
                                    listof_switches2,
                                    listof_uplinkPpfName2);

                            // The physical checkmark is not shown here; both adapter checkmarks
                            // appear only after migrate succeeds.
                            currentStep++;
        					
        					progress.setProgress("Migrating Virtual Adapters...", currentStep, totalSteps);
        					vsmInstallationController.migrateVirtualAdapters(isSecondaryOnDifferentHost, vms, listof_vmkName, listof_ppfName, listof_vmkName2, listof_ppfName2);
        					// migrate runs only after both adapter calls have returned, since it
        					// receives the lists they were given.
        					vsmInstallationController.migrate(vms, isSecondaryOnDifferentHost, listof_vmkName, 
        							listof_ppfName, listof_switches, listof_uplinkPpfName, listof_vmkName2, listof_ppfName2, listof_switches2, listof_uplinkPpfName2);
                            /* Step: Migrate Virtual Adapters */
                            migratePhysBlankIcon.setVisible(false);
                            migratePhysIcon.setVisible(true);
                            migrateVirtBlankIcon.setVisible(false);
                            migrateVirtIcon.setVisible(true);
                            currentStep++;
                            N1KVLogger.info("Migrating Virtual Adapters...done");
                            
                            /* Step: Migrate All Eligible Adapters */
                            migrateMainBlankIcon.setVisible(false);
                            // The eligible-adapters row is marked done only after both the
                            // physical and the virtual rows.
                            migrateMainIcon.setVisible(true);
                            N1KVLogger.info("Migrating All Eligible Adapters Completed");
                       
                            progress.setProgress("Completing Migration Process...", currentStep, totalSteps);
        					vsmInstallationController.completeMigrationProcess(n1kv, vms, controlPpf, managementPpf, packetPpf);
                            /* Step: Complete migration process */
                            migrateCompleteBlankIcon.setVisible(false);
                            migrateCompleteIcon.setVisible(true);
                            N1KVLogger.info("Completing Migration Process...done");
                        }
                        catch(InstallerException e)
                        {
                            // An InstallerException shows its own message, while any other
                            // exception logs its stack and shows the generic text. Both return
                            // early, so finalMessage and the completion flag are not written and
                            // finished is never called.
                            progress.failed(e.getMessage(), false);
                            setBusy(false);
                            return;
                        }catch(Exception e)
                        {
                            N1KVLogger.severe(ApplicationHelper.stack2string(e));
                            progress.failed("An error has occurred during migration. Please see the migration guide to finish the migration process.", false);
                            setBusy(false);
                            return;
                        }

                        // The success text ends with a heading line for a list of migrated
                        // configurations that other code may append.
                        finalMessage += "Congratulations, migration completed successfully. ";
                        finalMessage += "Please see the installation guide for further details.";
                        finalMessage += "\n\nThe following network configurations have been migrated:";
                    } else {
                        // Reached when diagnosis is false; unlike the branch below, this text
                        // starts from the empty string built earlier.
                        finalMessage += "\n\nThis host is not ready for automated migration."
					+ "\n\tThe VC in use must have VUM and the host must have a valid network configuration."
					+ "\n\tPlease see the installation guide for further details.";
                    }
                } else {
                    N1KVLogger.info("Not migration eligible.");
                    //Migration cannot occur without user intervention
		    finalMessage = "\n\nThis host is not ready for automated migration."
				+ "\n\tThe VC in use must have VUM and the host must have a valid network configuration."
				+ "\n\tTo complete the installation, you may want to migrate your network configurations to the DVS.\n\nPlease see the installation guide for further details.";
                    
                }
                // Both entries are written whenever start reaches this point, including the
                // not-eligible cases. Readers must use the exact key string "migrationCompelted".
                ApplicationHelper.wizData.getDataMap().put("finalMessage", finalMessage);
                ApplicationHelper.wizData.getDataMap().put("migrationCompelted", true);
                setBusy(false);

                // Clearing busy and then reporting finished with PROCEED lets the wizard leave
                // this page and complete.
                progress.finished(PROCEED);
            }
        }
}
