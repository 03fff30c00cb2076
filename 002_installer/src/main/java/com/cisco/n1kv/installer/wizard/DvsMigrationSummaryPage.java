/*
 * Builds the wizard's last page, which moves a host's networking onto the distributed switch. It
 * first shows a summary of what will move, then, on Finish, shows a checklist that is ticked off
 * as each step runs. The migrationReady flag in the shared wizard data map chooses between the
 * summary and an ineligibility message, and it also gates the work in LoadData.start.
 * initComponents reads three summary lists from that map and writes flattened copies back.
 * LoadData.start reads the earlier VLAN, vSwitch and login choices, creates VLANs and port
 * profiles on the switch, moves adapters through VcHelper, and stores finalMessage and a
 * completion flag. The GridBag helpers depend on initConstraints having filled the three
 * constraint fields before any field is added.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.PortProfileInfo;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;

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
 * Holds the migrateReady flag and eight pairs of check and blank labels, one pair per progress
 * row. The pair fields are replaced each time initProgressComponents runs, so LoadData calls it
 * before it touches any of them.
 */
public class DvsMigrationSummaryPage extends WizardPage{
	
    private static final long serialVersionUID = 1L;

    //create an instance of the logger
    private static Logger N1KVLogger = Logger.getLogger(DvsMigrationSummaryPage.class.getName());
    
    //flag for eligible hosts
    boolean migrateReady;
    
    /**
     * Each progress row has a check label, hidden until the step completes, and a blank label
     * shown in the meantime. Hiding one label and showing the other marks the row done without
     * adding or removing components.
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
     * addFileHandler is applied to the class logger before initComponents, so the logging it sets
     * up is in place before the first build logs the flag lookup.
     */
    public DvsMigrationSummaryPage() {
        super("eight", "DVS Migration");
        VSMInstallWizard.addFileHandler(N1KVLogger);
        initComponents();
    }   
     
    /**
     * Rebuilds the page from the current wizard data each time the wizard recycles it, so the page
     * reflects a changed migrationReady flag or changed summaries. initComponents clears the old
     * children first.
     */
    @Override
    protected void recycle(){
        super.recycle();
        initComponents();        
    } 
    
    /**
     * Returns the same text that the constructor passes as the page title.
     */
    static public String getDescription() {
        return "DVS Migration";
    }
    
    /**
     * Returns null, so this page never reports a validation problem. The navigation mode is set
     * again on every validation call, not once at construction.
     */
    protected String validateContents(Component component, Object event) {
        // only finishing is allowed from this page
        setForwardNavigationMode(2);
        return null;
    }
    
	/**
	 * Blocks Back only while the host is migration-ready, as read by the latest initComponents. An
	 * ineligible host can still go back to earlier pages.
	 */
	public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
		if(migrateReady) 
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		return WizardPanelNavResult.PROCEED;
	}
	
	/**
	 * Next always proceeds; this page adds no checks of its own.
	 */
	public WizardPanelNavResult allowNext(String stepName,
			                              Map settings,
			                              Wizard wizard)
	{
		return WizardPanelNavResult.PROCEED;
	}
	
	/**
	 * Finish does not complete at once. It returns a LoadData result that the wizard runs through
	 * start with a progress handle, and the migration work and the final message are produced
	 * there.
	 */
	public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
		return new LoadData();
	}
	
    /**
     * removeAll is needed because recycle calls this method again on the same panel.
     * initConstraints must run before the first addLastField, which reads lastConstraints.
     */
    private void initComponents() {
        removeAll();
        initConstraints();
                
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        setLayout(new BorderLayout());
        add(form,BorderLayout.NORTH);
                     
        // The flag is read as a Boolean object so that a missing key can be detected and logged. A
        // value of another type stored under this key would fail the cast.
        Boolean migrationReadyFlag = (Boolean)VSMInstallWizard.wizData.getDataMap().get("migrationReady");
        
        if(migrationReadyFlag != null) {
			migrateReady = migrationReadyFlag.booleanValue();
        }
        else {
        	N1KVLogger.info("Migration Ready Flag not found. Boolean value was null. Defaulting to false.");
        	migrateReady = false;
        }
                
		// In the ready case the page lists the components to be migrated. Otherwise it shows only
		// a fixed explanation.
		if(migrateReady){
			addLastField(new JLabel("The following components will be migrated:"), form);

			JPanel summaryPanel = new JPanel();
			// Zero rows lets the grid grow to any number of rows with two columns, so components
			// must be added in pairs. Each section header is followed by an empty label so that
			// the name/value pairs after it stay aligned.
			summaryPanel.setLayout(new GridLayout(0,2));

			// Get the migration summaries stored in wizData
			ArrayList<String[]> n1kPgSummary = (ArrayList<String[]>) VSMInstallWizard.wizData.getDataMap().get("n1kPgSummary");
			// These lists are iterated without a null check, so they must be present whenever
			// migrationReady is true. The loops read indices 0 and 1 of each entry, and 0 to 2 for
			// virtual adapters, so a shorter array throws.
			ArrayList<String[]> vnicSummary = (ArrayList<String[]>) VSMInstallWizard.wizData.getDataMap().get("vnicSummary");
			ArrayList<String[]> pnicSummary = (ArrayList<String[]>) VSMInstallWizard.wizData.getDataMap().get("pnicSummary");
			
			//format and display each of the summaries
			summaryPanel.add(new JLabel("Nexus 1000V Port Profiles to be created: "));
			summaryPanel.add(new JLabel(""));
			// Flattened copy for later use. Each entry adds two consecutive strings, name then
			// value, so entry k sits at indices 2k and 2k+1, and the list is twice as long as the
			// summary.
			ArrayList<String> migrationSummaryN1k = new ArrayList<String>();
			for(String[] n1kPg : n1kPgSummary){
				// The html and ul wrapping makes JLabel render the name as HTML, indented like a
				// list item under its section header.
				JLabel col1 = new JLabel("<html><ul>"+n1kPg[0]+"</ul></html>");
				JLabel col2 = new JLabel(n1kPg[1]);
				summaryPanel.add(col1);
				summaryPanel.add(col2);
				migrationSummaryN1k.add(n1kPg[0]);
				migrationSummaryN1k.add(n1kPg[1]);
				N1KVLogger.info("Migration Summary: N1K PPF, "+n1kPg[0]+" "+n1kPg[1]);
			}

			// The port profile header is always shown, but the adapter headers appear only when
			// their lists are non-empty, so an empty list adds no rows at all.
			if(vnicSummary.size()>0) {
				summaryPanel.add(new JLabel("Virtual Adapters to be migrated: "));
				summaryPanel.add(new JLabel(""));
			}

			ArrayList<String> migrationSummaryVnic = new ArrayList<String>();
			for(String[] vnic : vnicSummary){
				// A virtual adapter shows index 0 with index 1 in parentheses. For example, the
				// entry {"a","b","c"} gives a left cell a(b) and a right cell c. The cached list
				// stores the same combined string followed by index 2.
				JLabel col1 = new JLabel("<html><ul>"+vnic[0]+"("+vnic[1]+")</ul></html>");
				JLabel col2 = new JLabel(vnic[2]);
				summaryPanel.add(col1);
				summaryPanel.add(col2);
				migrationSummaryVnic.add(vnic[0]+"("+vnic[1]+")");
				migrationSummaryVnic.add(vnic[2]);
				N1KVLogger.info("Migration Summary: VNIC PPF, "+vnic[0]+" "+vnic[1]+" "+vnic[2]);
			}

			if(pnicSummary.size()>0) {
				summaryPanel.add(new JLabel("Physical Adapters to be migrated: "));
				summaryPanel.add(new JLabel(""));
			}

			ArrayList<String> migrationSummaryPnic = new ArrayList<String>();
			// Physical adapters follow the same two-cell pattern as port profiles: index 0 on the
			// left, index 1 on the right.
			for(String[] pnic : pnicSummary){
				JLabel col1 = new JLabel("<html><ul>"+pnic[0]+"</ul></html>");
				JLabel col2 = new JLabel(pnic[1]);
				summaryPanel.add(col1);
				summaryPanel.add(col2);
				migrationSummaryPnic.add(pnic[0]);
				migrationSummaryPnic.add(pnic[1]);
				N1KVLogger.info("Migration Summary: PNIC PPF, "+pnic[0]+" "+pnic[1]);
			}
			
			// The whole two-column grid takes one full-width row of the form.
			addLastField(summaryPanel, form);

			//cache the summaries in wizData
			VSMInstallWizard.wizData.getDataMap().put("migrationSummaryN1k", migrationSummaryN1k);
			// The flattened lists are written back on every rebuild, replacing earlier copies, so
			// the map always holds what the page last showed.
			VSMInstallWizard.wizData.getDataMap().put("migrationSummaryVnic", migrationSummaryVnic);
			VSMInstallWizard.wizData.getDataMap().put("migrationSummaryPnic", migrationSummaryPnic);

		}
		
		else {
			// The eligibility rules are stated only in this text; nothing in this method checks
			// them.
			JLabel sorry = new JLabel();
			String text = "<html>Sorry, this host is not eligible to be migrated.<br>A given host must have 1 or more physical NICs on each vSwitch in use.<br>Additionally, this vSwitch must not have any active VMs.<br>";
			text       += "The host must also be using a VUM enabled vCenter with the created SVS connection in its datacenter.<br>Please see the Nexus 1000V documentation for further information.</html>";
			sorry.setText(text);
			addLastField(sorry, form);
		}
	}

	/**
	 * Returns a label that shows only the given icon. If resource loading failed the icon is null,
	 * and the label is simply empty.
	 */
	private JLabel getIconLabel(ImageIcon iconImage) {
		JLabel label = new JLabel();
		label.setIcon(iconImage);
		return label;
	}

	/**
	 * Replaces the summary with a checklist of eight rows and recreates every check and blank
	 * field, so any references taken before this call no longer point at the labels on screen.
	 * updateUI re-applies the current look and feel to the panel after its children are removed.
	 */
	private void initProgressComponents() {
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

		// If any resource fails to load, the remaining loads in this block are skipped and those
		// icons stay null. The rows are still built, just without images.
		try {
			byte[] checkmarkSmallData = ApplicationHelper.readResource("/resources/checkmark-small.png");
			byte[] checkmarkBlankData = ApplicationHelper.readResource("/resources/checkmark-blank.png");
			byte[] tabBlankData = ApplicationHelper.readResource("/resources/tab-blank.png");

			icon = new ImageIcon(checkmarkSmallData);
			iconBlank = new ImageIcon(checkmarkBlankData);
			tabbed = new ImageIcon(tabBlankData);
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}

		JLabel introText = new JLabel("Installation Progress: ");
        introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont().getSize()));
        // Container.add returns the component passed in, so the bold label itself becomes the form
        // row and the temporary JPanel holds nothing.
        addLastField(new JPanel().add(introText),form);

		// These spacer labels sit first in the physical and virtual rows, indenting them under the
		// main migrate row that comes before them.
		JLabel tabMigrateVirt = getIconLabel(tabbed);
		JLabel tabMigratePhys = getIconLabel(tabbed);

		// Each row needs its own blank label because a Swing component can have only one parent,
		// even though all the labels share one icon instance.
		retrieveNetworkBlankIcon = getIconLabel(iconBlank);
		verifyVumBlankIcon = getIconLabel(iconBlank);
		addHostBlankIcon = getIconLabel(iconBlank);
		createPpfBlankIcon = getIconLabel(iconBlank);
		migrateVirtBlankIcon = getIconLabel(iconBlank);
		migratePhysBlankIcon = getIconLabel(iconBlank);
		migrateMainBlankIcon = getIconLabel(iconBlank);
		migrateCompleteBlankIcon = getIconLabel(iconBlank);

		// Each row lays out check, blank and text from left to right. The check starts hidden, so
		// only the blank shows until LoadData swaps them.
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
		JLabel verifyVumText = new JLabel("  Verifying VUM Installation");
		verifyVum.add(verifyVumIcon);
		verifyVum.add(verifyVumBlankIcon);
		verifyVum.add(verifyVumText);
		addLastField(verifyVum, form);

		JPanel addHost = new JPanel();
        addHost.setLayout(new BoxLayout(addHost,BoxLayout.X_AXIS));
        addHostIcon = new JLabel();
        addHostIcon.setIcon(icon);
        addHostIcon.setSize(40,40);
        addHostIcon.setVisible(false);
        JLabel addHostText = new JLabel("  Add Host to Nexus 1000V DVS");
        addHost.add(addHostIcon);
        addHost.add(addHostBlankIcon);
        addHost.add(addHostText);
        addLastField(addHost,form);

        JPanel createPpf = new JPanel();
        createPpf.setLayout(new BoxLayout(createPpf,BoxLayout.X_AXIS));
        createPpfIcon = new JLabel();
        createPpfIcon.setIcon(icon);
        createPpfIcon.setSize(40,40);
        createPpfIcon.setVisible(false);
        JLabel createPpfText = new JLabel("  Creating Port Profiles");
        createPpf.add(createPpfIcon);
        createPpf.add(createPpfBlankIcon);
        createPpf.add(createPpfText);
        addLastField(createPpf,form);

        JPanel migrateMain = new JPanel();
        migrateMain.setLayout(new BoxLayout(migrateMain,BoxLayout.X_AXIS));
        migrateMainIcon = new JLabel();
        migrateMainIcon.setIcon(icon);
        migrateMainIcon.setSize(40,40);
        migrateMainIcon.setVisible(false);
        JLabel migrateMainText = new JLabel("  Migrate Eligible Adapters");
        migrateMain.add(migrateMainIcon);
        migrateMain.add(migrateMainBlankIcon);
        migrateMain.add(migrateMainText);
        addLastField(migrateMain,form);

        // The physical row is added above the virtual row. LoadData ticks both together after the
        // single move call succeeds.
        JPanel migratePhys = new JPanel();
        migratePhys.setLayout(new BoxLayout(migratePhys,BoxLayout.X_AXIS));
        migratePhysIcon = new JLabel();
        migratePhysIcon.setIcon(icon);
        migratePhysIcon.setSize(40,40);
        migratePhysIcon.setVisible(false);
        JLabel migratePhysText = new JLabel("  Migrate Physical Adapters");
        migratePhys.add(tabMigratePhys);
        migratePhys.add(migratePhysIcon);
        migratePhys.add(migratePhysBlankIcon);
        migratePhys.add(migratePhysText);
        addLastField(migratePhys,form);

        JPanel migrateVirt = new JPanel();
        migrateVirt.setLayout(new BoxLayout(migrateVirt,BoxLayout.X_AXIS));
        migrateVirtIcon = new JLabel();
        migrateVirtIcon.setIcon(icon);
        migrateVirtIcon.setSize(40,40);
        migrateVirtIcon.setVisible(false);
        JLabel migrateVirtText = new JLabel("  Migrate Virtual Adapters");
        migrateVirt.add(tabMigrateVirt);
        migrateVirt.add(migrateVirtIcon);
        migrateVirt.add(migrateVirtBlankIcon);
        migrateVirt.add(migrateVirtText);
        addLastField(migrateVirt,form);

        // The completion row is ticked only after the port profile change and the configuration
        // save both succeed.
        JPanel migrateComplete = new JPanel();
        migrateComplete.setLayout(new BoxLayout(migrateComplete,BoxLayout.X_AXIS));
        migrateCompleteIcon = new JLabel();
        migrateCompleteIcon.setIcon(icon);
        migrateCompleteIcon.setSize(40,40);
        migrateCompleteIcon.setVisible(false);
        JLabel migrateCompleteText = new JLabel("  Migration Completed");
        migrateComplete.add(migrateCompleteIcon);
        migrateComplete.add(migrateCompleteBlankIcon);
        migrateComplete.add(migrateCompleteText);
        addLastField(migrateComplete,form);
	}
		
	 /**
	  * Builds three constraint templates from one base. Fill 2 is HORIZONTAL, anchor 18 is
	  * NORTHWEST and gridwidth 0 is REMAINDER, so a last field stretches across the form and ends
	  * its row. The middle copy uses gridwidth -1, RELATIVE, so it ends just before the last cell;
	  * the label copy takes one cell and no extra width.
	  */
	 public void initConstraints()
	 {
	 	lastConstraints = new GridBagConstraints();
	 	lastConstraints.fill = 2;
	 	lastConstraints.anchor = 18;
	 	lastConstraints.weightx = 1.0D;
	 	lastConstraints.gridwidth = 0;
	 	lastConstraints.insets = new Insets(1,1,1,1);
	 	// clone is needed because the changes to gridwidth and weightx below would otherwise alter
	 	// lastConstraints itself.
	 	middleConstraints = (GridBagConstraints)lastConstraints.clone();
	 	middleConstraints.gridwidth = -1;
	 	labelConstraints = (GridBagConstraints)lastConstraints.clone();
	 	labelConstraints.weightx = 0.0D;
	 	labelConstraints.gridwidth = 1;
	 }
	 
	 /**
	  * Casts the parent's layout, so the parent must use GridBagLayout. setConstraints stores a
	  * copy, so one template object can serve many components.
	  */
	 public void addLastField(Component c, Container parent)
	 {
	 	GridBagLayout gbl = (GridBagLayout)parent.getLayout();
	 	gbl.setConstraints(c, lastConstraints);
	 	parent.add(c);
	 }
	 
	 /**
	  * Same as addLastField, but with the one-cell label template.
	  */
	 public void addLabel(Component c, Container parent)
	{
	 	GridBagLayout gbl = (GridBagLayout)parent.getLayout();
	 	gbl.setConstraints(c, labelConstraints);
	 	parent.add(c);
	}
	 
	/**
	 * Creates the label, places it with the label template, and returns it so the caller can
	 * update its text later.
	 */
	public JLabel addLabel(String s, Container parent)
	{
	 	JLabel c = new JLabel(s);
	 	addLabel(c, parent);
	 	return c;
	}
	 
	/**
	 * Places c with the RELATIVE-width template, filling the row up to its final cell.
	 */
	public void addMiddleField(Component c, Container parent)
	{
	 	GridBagLayout gbl = (GridBagLayout)parent.getLayout();
	 	gbl.setConstraints(c, middleConstraints);
	 	parent.add(c);
	}
	    
    /**
     * These are null until initConstraints runs. Both initComponents and initProgressComponents
     * call it before adding fields.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
    
    /**
     * Deferred result that performs the migration when the user presses Finish. It updates the
     * page's icon fields, which must be the ones created by the initProgressComponents call made
     * at the start of start.
     */
    class LoadData extends WizardPanelNavResult {
    	
    	LoadData() {
			// Marks the wizard busy from the moment Finish is pressed. Each return in start is
			// preceded by setBusy(false).
			setBusy(true);
		}

		/**
		 * Runs the stages in a fixed order, each reported to the progress handle and ticked on the
		 * checklist: network analysis, detectVum, adding the host, VLAN and port profile creation,
		 * collecting uplinks, collecting VMKs, the adapter move, and the profile switch with save.
		 * A failure while adding the host, moving adapters or switching profiles stops the run
		 * with progress.failed; otherwise it ends with finished(PROCEED).
		 */
		public void start(Map settings, ResultProgressHandle progress) 
		{
			// currentStep goes up by one after each completed stage. When no stage fails, it
			// reports 1 for analysis, 2 for detection, 3 for adding the host, 4 for port profiles,
			// 5 and 6 for the two collection stages, and 7 for completion, all out of 8.
			int totalSteps = 8;
			int currentStep = 1;

			// These three system profile names are used both when creating the profiles below and
			// when changeVsmPpf moves the VSM onto them.
			String controlPpf = "n1kv-system-control";
			String managementPpf = "n1kv-system-management";
			String packetPpf = "n1kv-system-packet";

			// Stays empty on the success path until the end. Both not-ready paths fill it with
			// their own text.
			String finalMessage = new String();

			// As in initComponents, a missing migrationReady key counts as not ready.
			boolean migrateReady = Boolean.TRUE.equals(VSMInstallWizard.wizData.getDataMap().get("migrationReady"));

			//Run Migration automatically if using "Eligible Adapter Migration"
			if (migrateReady) {

			    N1KVLogger.info("Migration eligible.");

				// Swaps the summary for the checklist before any stage runs, so the icon fields
				// used below point at labels that are on screen.
				initProgressComponents();
				
				VirtualMachine vm = (VirtualMachine)VSMInstallWizard.wizData.getDataMap().get("selectedVm");
				String uuid = (String)VSMInstallWizard.wizData.getDataMap().get("dvs_uuid");
				VcHelper vcConnection = VSMInstallWizard.vcConnection;
				// Set before any of the VcHelper calls below.
				VcHelper.setDvsUuid(uuid);
				// The later work runs only if both this flag and the detectVum result are true.
				boolean diagnosis = false;

                try
                {
                    // Prepare for migration
                    String networkDiagnosis = "Analyzing Network Configuration...";
                    progress.setProgress(networkDiagnosis, currentStep, totalSteps);
                    N1KVLogger.info(networkDiagnosis);

                    // diagnosis becomes true only after the progress call succeeds. An exception
                    // leaves it false, which skips all later work and leads to the not-ready
                    // message.
                    diagnosis = true;

                    retrieveNetworkBlankIcon.setVisible(false);
                    retrieveNetworkIcon.setVisible(true);

                    currentStep++;
                    N1KVLogger.info(networkDiagnosis+"done");
                }

                catch (Exception e) {
                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                    progress.failed("An error has occurred during migration. Please see the migration guide to finish the migration process.", false);
                    setBusy(false);
                }

                // Check if VUM is enabled on vCenter
                String checkingVumInfo = "Detecting VUM Installation...";
    			// Runs outside any try block, so detection is attempted even when the analysis
    			// stage failed.
    			progress.setProgress(checkingVumInfo, currentStep, totalSteps);
    			N1KVLogger.info(checkingVumInfo);

    			VcHelper vcConnection1 = VSMInstallWizard.vcConnection;
    			boolean vum = VcHelper.detectVum();

    			verifyVumBlankIcon.setVisible(false);
                verifyVumIcon.setVisible(true);

    			currentStep++;

    			N1KVLogger.info(checkingVumInfo+"done");

                // Both must hold for the migration to run. Otherwise the page still finishes, with
                // the not-ready text appended to finalMessage.
                if(diagnosis && vum){

                    String nativeControl = null;
                    String nativeManagement = null;
                    String nativePacket = null;

                    // Check if Control, Management and Packet are created automatically
                    boolean createControl = (Boolean)VSMInstallWizard.wizData.getDataMap().get("createControlVLAN");
        			// The three create flags are unboxed directly, so they must be present in the
        			// map at this point.
        			boolean createManagement = (Boolean)VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN");
                    boolean createPacket = (Boolean)VSMInstallWizard.wizData.getDataMap().get("createPacketVLAN");

        			// If automatically created, the native VLAN id is looked up
        			// through the chosen vSwitch (name)
        			if(createControl){
        				// Native VLAN ids are stored as Strings under the vSwitch name followed by
        				// NativeVlan. For example, a control vSwitch named vSwitch1 is read from
        				// key vSwitch1NativeVlan. The value may be null if no such key was stored;
        				// it is parsed only where a chosen VLAN of 0 falls back to it.
        				Vswitch v = (Vswitch)VSMInstallWizard.wizData.getDataMap().get("controlVswitch");
        				nativeControl = (String)VSMInstallWizard.wizData.getDataMap().get(v.getName()+"NativeVlan");
        			}
        			// If not, it is looked up through the existing control vlan's vSwitch
        			// Native VLAN vSwitch Naming Convention --> vsName+NativeVlan
        			else {
        				Vlan v = (Vlan)VSMInstallWizard.wizData.getDataMap().get("controlVLAN");
        				nativeControl = (String)VSMInstallWizard.wizData.getDataMap().get(v.getVswitch()+"NativeVlan");
        			}
        			
        			if(createManagement){
        				// Same lookup as for control, using the management vSwitch or VLAN.
        				Vswitch v = (Vswitch)VSMInstallWizard.wizData.getDataMap().get("managementVswitch");
        				nativeManagement = (String)VSMInstallWizard.wizData.getDataMap().get(v.getName()+"NativeVlan");
        			}
        			else {
        				Vlan v = (Vlan)VSMInstallWizard.wizData.getDataMap().get("managementVLAN");
        				nativeManagement = (String)VSMInstallWizard.wizData.getDataMap().get(v.getVswitch()+"NativeVlan");
        			}

        			if(createPacket){
        				// Same lookup as for control, using the packet vSwitch or VLAN.
        				Vswitch v = (Vswitch)VSMInstallWizard.wizData.getDataMap().get("packetVswitch");
        				nativePacket = (String)VSMInstallWizard.wizData.getDataMap().get(v.getName()+"NativeVlan");
        			}
        			else {
        				Vlan v = (Vlan)VSMInstallWizard.wizData.getDataMap().get("packetVLAN");
        				nativePacket = (String)VSMInstallWizard.wizData.getDataMap().get(v.getVswitch()+"NativeVlan");
        			}
        			
        			N1KVLogger.info("Control vSwitch Native VLAN ID: "+nativeControl);
        			N1KVLogger.info("Management vSwitch Native VLAN ID: "+nativeManagement);
        			N1KVLogger.info("Packet vSwitch Native VLAND ID: "+ nativePacket);

        			try{
                        // Add the ESXi host to the DVS
                        String connectHost = "Adding Host to DVS...";
                        progress.setProgress(connectHost, currentStep, totalSteps);
                        N1KVLogger.info(connectHost);

                        VcHelper vcConnection2 = VSMInstallWizard.vcConnection;
                        // If adding the host to the distributed switch fails, the run stops here,
                        // before any VLAN or port profile is created.
                        VcHelper.addHostDvs(vm.getHost());

                        addHostBlankIcon.setVisible(false);
                        addHostIcon.setVisible(true);

                        currentStep++;
                        N1KVLogger.info(connectHost+"done");
    				}

    				catch (Exception e) {
                        N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                        progress.failed("An error has occurred during migration. Please see the migration guide to finish the migration process.", false);
                        setBusy(false);
                        return;
                    }

                    // Generating the port profiles automatically
                    String ppfCreation = "Creating Port Profiles...";
                    progress.setProgress(ppfCreation, currentStep, totalSteps);
                    N1KVLogger.info(ppfCreation);

                    // migrateVs lists the vSwitches chosen for migration. vsVlans maps a vSwitch
                    // name to the set of VLAN id strings it must carry, and it later becomes each
                    // uplink's trunk list.
                    ArrayList<Vswitch> migrateVs = (ArrayList<Vswitch>)VSMInstallWizard.wizData.getDataMap().get("migrateVswitches");
                    HashMap<String,HashSet<String>> vsVlans = new HashMap<String, HashSet<String>>();
                    VcHelper vcConnection2 = VSMInstallWizard.vcConnection;

                    // The host's adapter list is read once and used twice: first to create
                    // profiles, then to collect VMK names. Both passes therefore see the same
                    // entries in the same order.
                    ArrayList<String[]> hostVnics = VcHelper.retrieveVnics(vm.getHost());
                    // Every VLAN and port profile below is sent through this one object, which
                    // logs in with a fixed admin user and the password chosen earlier.
                    N1kv n1kv = new N1kv();
                    n1kv.setIpAddress((String)VSMInstallWizard.wizData.getDataMap().get("mgmtIp"));
                    n1kv.setUsername("admin");
                    n1kv.setPassword((String)VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));

                    int controlVlan = -1;
                    String dataVs = null;
                    // When the new-VLAN flag is set, the controlVLAN entry holds a value whose
                    // string form is parsed as the id, and the vSwitch comes from controlVswitch.
                    // Otherwise the same key holds a Vlan object that carries its id and vSwitch
                    // name, so this key holds different types depending on the flag.
                    if (((Boolean)VSMInstallWizard.wizData.getDataMap().get("chooseControlNew")).booleanValue())
                    {
                        controlVlan = Integer.parseInt(VSMInstallWizard.wizData.getDataMap().get("controlVLAN").toString());
                        Vswitch tmp = (Vswitch)VSMInstallWizard.wizData.getDataMap().get("controlVswitch");
                        dataVs = tmp.getName();
                    }
                    else
                    {
                        Vlan cv = (Vlan)VSMInstallWizard.wizData.getDataMap().get("controlVLAN");
                        controlVlan = cv.getId();
                        dataVs = cv.getVswitch();
                    }

                    if (dataVs != null)
                    {
                        N1KVLogger.info("vSwitch: " + dataVs);
                        N1KVLogger.info("Control vlan is: " + controlVlan);
                        // An id of 0 is replaced by the vSwitch's native VLAN string. For example,
                        // control VLAN 0 on vSwitch1 with vSwitch1NativeVlan set to 5 creates VLAN
                        // 5 and adds "5" to the set for vSwitch1.
                        if (controlVlan != 0)
                        {
                            n1kv.sendVlanCreation(controlVlan);
                            // The sets merge duplicates, so two roles on the same vSwitch with the
                            // same VLAN produce a single trunk entry.
                            if (vsVlans.containsKey(dataVs)) {
                                (vsVlans.get(dataVs)).add(Integer.toString(controlVlan));
                            }
                            else
                            {
                                N1KVLogger.info("Insert new vSwitch: " + dataVs);
                                HashSet<String> aSet = new HashSet<String>();
                                aSet.add(Integer.toString(controlVlan));
                                vsVlans.put(dataVs, aSet);
                            }
                        }
                        else
                        {
                            n1kv.sendVlanCreation(Integer.parseInt(nativeControl));
                            if (vsVlans.containsKey(dataVs))
                            {
                                (vsVlans.get(dataVs)).add(nativeControl);
                            }
                            else
                            {
                                N1KVLogger.info("Insert new vSwitch: " + dataVs);
                                HashSet<String> aSet = new HashSet<String>();
                                aSet.add(nativeControl);
                                vsVlans.put(dataVs, aSet);
                            }
                        }
                    }
                    // Reset so the next role's null check cannot see this role's vSwitch name.
                    dataVs = null;

                    int managementVlan = -1;
                    // Same steps as for control, for the management role and its map keys.
                    if (((Boolean)VSMInstallWizard.wizData.getDataMap().get("chooseManagementNew")).booleanValue())
                    {
                        managementVlan = Integer.parseInt(VSMInstallWizard.wizData.getDataMap().get("managementVLAN").toString());
                        Vswitch tmp = (Vswitch)VSMInstallWizard.wizData.getDataMap().get("managementVswitch");
                        dataVs = tmp.getName();
                    }
                    else
                    {
                        Vlan mv = (Vlan)VSMInstallWizard.wizData.getDataMap().get("managementVLAN");
                        managementVlan = mv.getId();
                        dataVs = mv.getVswitch();
                    }

                    if (dataVs != null)
                    {
                        N1KVLogger.info("vSwitch: " + dataVs);
                        N1KVLogger.info("Management vlan is: " + managementVlan);
                        if (managementVlan != 0)
                        {
                            n1kv.sendVlanCreation(managementVlan);
                            if (vsVlans.containsKey(dataVs)) {
                                (vsVlans.get(dataVs)).add(Integer.toString(managementVlan));
                            }
                            else
                            {
                                N1KVLogger.info("Insert new vSwitch: " + dataVs);
                                HashSet<String> aSet = new HashSet<String>();
                                aSet.add(Integer.toString(managementVlan));
                                vsVlans.put(dataVs, aSet);
                            }
                        }
                        else
                        {
                            n1kv.sendVlanCreation(Integer.parseInt(nativeManagement));
                            if (vsVlans.containsKey(dataVs))
                            {
                                (vsVlans.get(dataVs)).add(nativeManagement);
                            }
                            else
                            {
                                N1KVLogger.info("Insert new vSwitch: " + dataVs);
                                HashSet<String> aSet = new HashSet<String>();
                                aSet.add(nativeManagement);
                                vsVlans.put(dataVs, aSet);
                            }
                        }
                    }
                    dataVs = null;

                    int packetVlan = -1;
                    // Same steps as for control, for the packet role and its map keys.
                    if (((Boolean)VSMInstallWizard.wizData.getDataMap().get("choosePacketNew")).booleanValue())
                    {
                        packetVlan = Integer.parseInt(VSMInstallWizard.wizData.getDataMap().get("packetVLAN").toString());
                        Vswitch tmp = (Vswitch)VSMInstallWizard.wizData.getDataMap().get("packetVswitch");
                        dataVs = tmp.getName();
                    }
                    else
                    {
                        Vlan pv = (Vlan)VSMInstallWizard.wizData.getDataMap().get("packetVLAN");
                        packetVlan = pv.getId();
                        dataVs = pv.getVswitch();
                    }

                    if (dataVs != null)
                    {
                        N1KVLogger.info("vSwitch: " + dataVs);
                        N1KVLogger.info("Packet vlan is: " + packetVlan);
                        if (packetVlan != 0)
                        {
                            n1kv.sendVlanCreation(packetVlan);
                            if (vsVlans.containsKey(dataVs)) {
                                (vsVlans.get(dataVs)).add(Integer.toString(packetVlan));
                            }
                            else
                            {
                                N1KVLogger.info("Insert new vSwitch: " + dataVs);
                                HashSet<String> aSet = new HashSet<String>();
                                aSet.add(Integer.toString(packetVlan));
                                vsVlans.put(dataVs, aSet);
                            }
                        }
                        else
                        {
                            n1kv.sendVlanCreation(Integer.parseInt(nativePacket));
                            if (vsVlans.containsKey(dataVs))
                            {
                                (vsVlans.get(dataVs)).add(nativePacket);
                            }
                            else
                            {
                                N1KVLogger.info("Insert new vSwitch: " + dataVs);
                                HashSet<String> aSet = new HashSet<String>();
                                aSet.add(nativePacket);
                                vsVlans.put(dataVs, aSet);
                            }
                        }
                    }
                    dataVs = null;

                    // Builds the three system port profiles, with i choosing the role. An id other
                    // than -1 and 0 is used as is; otherwise the native string is used. For
                    // example, with management VLAN 0 and native "5", the management profile gets
                    // "5" as both its allowed and system VLAN.
                    for (int i = 0; i < 3; i++)
                    {
                        String name = new String();
                        String vlan = new String();
                        switch (i) {
                            case 0:
                                name = name + controlPpf;
                                if ((controlVlan != -1) && (controlVlan != 0)) {
                                    vlan = vlan + Integer.toString(controlVlan);
                                }
                                else {
                                    vlan = vlan + nativeControl;
                                }
                                break;
                            case 1:
                                name = name + managementPpf;
                                if ((managementVlan != -1) && (managementVlan != 0)) {
                                    vlan = vlan + Integer.toString(managementVlan);
                                }
                                else {
                                    vlan = vlan + nativeManagement;
                                }
                                break;
                            case 2:
                                name = name + packetPpf;
                                if ((packetVlan != -1) && (packetVlan != 0)) {
                                    vlan = vlan + Integer.toString(packetVlan);
                                }
                                else {
                                    vlan = vlan + nativePacket;
                                    }
                                break;
                            default:
                                N1KVLogger.severe("You reached the default case, you shouldn't be here. Something went wrong.");
                                }
                        // Each system profile is an access-mode VEthernet profile whose allowed
                        // and system VLAN are the same single id. That VLAN is created just before
                        // the profile that uses it.
                        PortProfileInfo ppf = new PortProfileInfo();
                        ppf.setName(name);
                        ppf.setType("VEthernet");
                        ppf.setMode("access");
                        ppf.setAllowedVlan(vlan);
                        ppf.setSystemVlan(vlan);
                        n1kv.sendVlanCreation(Integer.parseInt(vlan));
                        n1kv.sendPortProfileConfig(ppf);
                    }

                    // Creates one profile per host adapter, named n1kv-pp- followed by index 0 of
                    // the entry. Only adapters whose index 5 names a migrating vSwitch get one.
                    for(String[] vnic : hostVnics){
        				vm.getHost();
        				String vmkName = vnic[2];
        				String portProfName = "n1kv-pp-"+vnic[0];

        				PortProfileInfo ppf = new PortProfileInfo();
        				ppf.setName(portProfName);
        				ppf.setType("VEthernet");
        				ppf.setMode("access");

        				int vlan = -1;

        				try {
                            // A missing or non-numeric index 3 is logged as a warning and leaves
                            // vlan at -1, which sends the adapter to the native VLAN branch below.
                            vlan = Integer.parseInt(vnic[3]);
        				}

        				catch (Exception e) {
                            N1KVLogger.warning(VSMInstallWizard.stack2string(e));
        				}

        				boolean add = false;

        				// add is true only when index 5 is non-null and equals the name of a
        				// vSwitch in migrateVs.
        				if(vnic[5]!=null){
        					for(Vswitch vs : migrateVs){
        						if(vs.getName().equals(vnic[5])){
        							add=true;
        							break;
        						}
        					}
        				}

        				if(add) {
                            String nativeVnicVswitch = vnic[5];
                            // vlan <= 0 covers both the parse failure (-1) and id 0, and in both
                            // cases the vSwitch's native VLAN string is used. That id joins
                            // vsVlans only if the vSwitch already has a set, so a vSwitch that
                            // none of the three roles used gets no set here and later trunks only
                            // its native VLAN.
                            if(vlan<=0){
        						N1KVLogger.info("vSwitch: "+nativeVnicVswitch+" for "+vmkName);
        						String nativeVnicVlan = (String)VSMInstallWizard.wizData.getDataMap().get(nativeVnicVswitch+"NativeVlan");
        						N1KVLogger.info("Native VLAN ID: "+nativeVnicVlan);
        						if(vsVlans.containsKey(nativeVnicVswitch)){
        							vsVlans.get(nativeVnicVswitch).add(nativeVnicVlan);
                                }
        						ppf.setAllowedVlan(nativeVnicVlan);
                                ppf.setSystemVlan(nativeVnicVlan);
                                n1kv.sendVlanCreation(Integer.parseInt(nativeVnicVlan));
        					}
                            else {
								ppf.setAllowedVlan(Integer.toString(vlan));
                        		ppf.setSystemVlan(Integer.toString(vlan));
                        		n1kv.sendVlanCreation(vlan);
                        		N1KVLogger.info("vSwitch: "+nativeVnicVswitch+" for "+vmkName);
								N1KVLogger.info("VLAN ID: "+vlan);

                                // As in the native branch, the id joins vsVlans only if the
                                // vSwitch already has a set.
                                if(vsVlans.containsKey(nativeVnicVswitch)){
									vsVlans.get(nativeVnicVswitch).add(Integer.toString(vlan));
        						}
        					}

                            n1kv.sendPortProfileConfig(ppf);
        				}
        			}

                    // Any non-null value is appended to every trunk list built from vsVlans. It is
                    // not added to uplinks that fall back to the native VLAN alone.
                    String l3Vlan = (String)VSMInstallWizard.wizData.getDataMap().get("l3HostVlanValue");
                    boolean l3UplinkVlan = false;
                    if(l3Vlan != null) {
                        l3UplinkVlan = true;
                    }

                    // Uplink profile n1kv-uplink followed by j is built for migrateVs.get(j). The
                    // collection loop below names uplinks with the same index over the same list,
                    // so the profiles and the switches passed to the move line up.
                    for(int j=0; j<migrateVs.size(); j++){
        				Vswitch v = migrateVs.get(j);
						vm.getHost();
        				String portProfName = "n1kv-uplink"+j;
        				PortProfileInfo ppf = new PortProfileInfo();
        				ppf.setName(portProfName);
        				ppf.setType("Ethernet");
        				ppf.setMode("trunk");
        				String vswitchNativeVlan = (String)VSMInstallWizard.wizData.getDataMap().get(migrateVs.get(j).getName()+"NativeVlan");

        				// Joins the set with commas. For example, {"10","20"} with l3Vlan "30"
        				// gives "10,20,30", though 10 and 20 may come in either order because
        				// HashSet order is not fixed. The same string is used as both the allowed
        				// and system VLAN list.
        				if(vsVlans.containsKey(v.getName())){
        					HashSet<String> vlanList = vsVlans.get(v.getName());
                            String list = new String();
        					for(String s : vlanList){
        						if(list.length()>0) {
        							list+=",";
                                }
        						list+=s;
        					}

                            if(l3UplinkVlan) {
								list = list + "," + l3Vlan;
        					}

        					N1KVLogger.info("Trunk vlan list for "+v.getName()+": "+list);
        					ppf.setAllowedVlan(list);
                            ppf.setSystemVlan(list);
        				}
                        else {
							N1KVLogger.info("Didn't find vlan list for "+v.getName());
							ppf.setAllowedVlan(vswitchNativeVlan);
                			ppf.setSystemVlan(vswitchNativeVlan);
        				}

        				// Source MAC, source port id and explicit failover each turn on a channel
        				// group in mac-pinning mode. IP hash turns the channel group on and sets
        				// mac-pinning only when the vendor check returns true. Any other policy,
        				// or none, leaves the channel group unset.
        				if(v.getNicTeamingPolicy()!=null){
                            N1KVLogger.info("Nic Policy: "+v.getNicTeamingPolicy());

        					if(v.getNicTeamingPolicy().equals("loadbalance_srcmac")){
                                ppf.setChannelGroup(true);
                                ppf.setChannelGroupMode("mac-pinning");
                            }

                            else if(v.getNicTeamingPolicy().equals("loadbalance_ip")){
                                // val stays false if the vendor lookup or check throws, including
                                // when ret is null. In that case the profile gets a channel group
                                // with no mode set.
                                boolean val = false;

        						//mac-pinning is only used for UCS hosts
        						try{
        							VcHelper vcConnection3 = VSMInstallWizard.vcConnection;
        							// The lookup uses the IP of the vSwitch's parent, not the
        							// selected VM's host.
        							String[] ret = VcHelper.retrieveHostVendorInfo(v.getParent().getIp());

        							if(ret!=null) {
                                        if(ret[0] != null) {
        									N1KVLogger.info("Host Vendor: "+ret[0]);
        								}
                                        if(ret[1] != null) {
        									N1KVLogger.info("Host Model: "+ret[1]);
                                        }
        							}

        							val = Host.checkUCSHost(ret[0], ret[1]);

        							if(!val) {
                                        N1KVLogger.info("Not detected to be a UCS Host.");
        							}
							    }

                                catch(Exception e) {
                                    N1KVLogger.info(VSMInstallWizard.stack2string(e));
        						}

                                ppf.setChannelGroup(true);
                                if(val){
                                    ppf.setChannelGroupMode("mac-pinning");
        						}
                            }

                            else if(v.getNicTeamingPolicy().equals("loadbalance_srcid")){
        						ppf.setChannelGroup(true);
        						ppf.setChannelGroupMode("mac-pinning");
        					}

                            else if(v.getNicTeamingPolicy().equals("failover_explicit")){
        						ppf.setChannelGroup(true);
                                ppf.setChannelGroupMode("mac-pinning");
                            }
        				}

                        try{
                            // If the native VLAN string is null or not a number, parseInt throws
                            // and VLAN 1 is created instead. setNativeVlan below still receives
                            // the string as read.
                            n1kv.sendVlanCreation(Integer.parseInt(vswitchNativeVlan));
        				}

        				catch(Exception e){
                            N1KVLogger.severe("Number format exception when parsing Native VLAN ID for vSwitch. Defaulting to 1.");
                            n1kv.sendVlanCreation(1);
        				}

                        ppf.setNativeVlan(vswitchNativeVlan);
                        n1kv.sendPortProfileConfig(ppf);
                    }

                    // The profile row is ticked only after every system, adapter and uplink
                    // profile has been sent.
                    createPpfBlankIcon.setVisible(false);
                    createPpfIcon.setVisible(true);

                    currentStep++;
                    N1KVLogger.info(ppfCreation+"done");

                    // Two pairs of parallel lists: VMK names with their profile names, and
                    // vSwitches with their uplink profile names. Each pair is matched by index.
                    ArrayList<String> listof_vmkName = new ArrayList<String>();
                    ArrayList<String> listof_ppfName = new ArrayList<String>();
                    ArrayList<Vswitch> listof_switches = new ArrayList<Vswitch>();
                    ArrayList<String> listof_uplinkPpfName = new ArrayList<String>();

                    // Collect the uplinks to migrate
                    String migratePhysAdapters = "Migrating Physical Adapters...";

                    progress.setProgress(migratePhysAdapters, currentStep, totalSteps);
                    N1KVLogger.info(migratePhysAdapters);

                    // This stage only collects names. Nothing moves until autonomousMoveToDvs
                    // below, so this stage and the next report progress before the actual move.
                    for(int i=0; i<migrateVs.size(); i++){
        				Vswitch v = migrateVs.get(i);
						vm.getHost();
        				String portProfName = "n1kv-uplink"+i;
        				listof_switches.add(v);
        				listof_uplinkPpfName.add(portProfName);
                    }

                    currentStep++;
                    N1KVLogger.info(migratePhysAdapters+"done");

                    // Collect the VMKs to migrate
                    String migrateVirtAdapters = "Migrating Virtual Adapters...";

                    progress.setProgress(migrateVirtAdapters, currentStep, totalSteps);
                    N1KVLogger.info(migrateVirtAdapters);

                    // Uses the same filter as the profile pass, so each VMK collected here has a
                    // profile named n1kv-pp- followed by its index 0 created above.
                    for(String[] vnic : hostVnics){
        				vm.getHost();
        				String vmkName = vnic[2];
        				String portProfName = "n1kv-pp-"+vnic[0];

        				boolean add = false;

        				if(vnic[5]!=null){
        					for(Vswitch vs : migrateVs){
        						if(vs.getName().equals(vnic[5])){
        							add=true;
        							break;
        						}
        					}
        				}

        				if(add){
        					listof_vmkName.add(vmkName);
        					listof_ppfName.add(portProfName);
        				}
                    }

                    //put it all together --> migrate!
                    try{
                        N1KVLogger.info("Starting migration finally...");
        				// Copies each list into an array in the same order, keeping vmkNames[q]
        				// paired with ppfNames[q] and array_switches[q] paired with
        				// array_uplinks[q].
        				String[] ppfNames = new String[listof_ppfName.size()];

        				for(int q=0; q<ppfNames.length; q++){
                            ppfNames[q] = listof_ppfName.get(q);
                        }
        				String[] vmkNames = new String[listof_vmkName.size()];
        				for(int q=0; q<vmkNames.length; q++) {
                            vmkNames[q] = listof_vmkName.get(q);
                        }
        				Vswitch[] array_switches = new Vswitch[listof_switches.size()];
        				for(int q=0; q<array_switches.length; q++) {
                            array_switches[q] = listof_switches.get(q);
                        }
        				String[] array_uplinks = new String[listof_uplinkPpfName.size()];
        				for(int q=0; q<array_uplinks.length; q++) {
                            array_uplinks[q] = listof_uplinkPpfName.get(q);
                        }

                        //final check for l3 configurations
                        String L3_config = (String)VSMInstallWizard.wizData.getDataMap().get("portgroupConfig");

        				// In L3 mode the IP and subnet are passed with true only when both are
        				// set. Otherwise, and in any other mode, the call passes false with null
        				// values.
        				if(L3_config.equals("L3")){
                            String ip = null;
                            String subnet = null;

        					ip = (String)VSMInstallWizard.wizData.getDataMap().get("vmk_l3IpValue");
        					subnet = (String)VSMInstallWizard.wizData.getDataMap().get("vmk_l3SubnetValue");

        					if(ip != null && subnet != null){
        						VcHelper vcConnection3 = VSMInstallWizard.vcConnection;
        						VcHelper.autonomousMoveToDvs(vm.getHost(), vmkNames, ppfNames, array_switches, array_uplinks, true, ip, subnet);
        					}

                            else{
        						VcHelper vcConnection3 = VSMInstallWizard.vcConnection;
                                VcHelper.autonomousMoveToDvs(vm.getHost(), vmkNames, ppfNames, array_switches, array_uplinks, false, null, null);
                            }
        				}

        				else {
        					VcHelper vcConnection3 = VSMInstallWizard.vcConnection;
        					VcHelper.autonomousMoveToDvs(vm.getHost(), vmkNames, ppfNames, array_switches, array_uplinks, false, null, null);
                        }

        				N1KVLogger.info("migration done...");
        			}

        			catch (Exception e) {
        				N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                        progress.failed("An error has occurred during migration: Unable to move network adapters. Please see the migration guide to finish the migration process.", false);
        				setBusy(false);
        				return;
                    }

                    // Both adapter rows are ticked together because a single call moved both kinds
                    // of adapters.
                    migratePhysBlankIcon.setVisible(false);
                    migratePhysIcon.setVisible(true);

        			migrateVirtBlankIcon.setVisible(false);
        			migrateVirtIcon.setVisible(true);

        			currentStep++;
        			N1KVLogger.info(migrateVirtAdapters+"done");

        			// The parent row is ticked last, after both of its sub-rows.
        			migrateMainBlankIcon.setVisible(false);
        			migrateMainIcon.setVisible(true);
        			N1KVLogger.info("Migrating All Eligible Adapters Completed");

                    // Switch the VSM to the system port profiles and save the configuration
                    String changingSysPortProfs = "Completing Migration Process...";
                    progress.setProgress(changingSysPortProfs, currentStep, totalSteps);
                    N1KVLogger.info(changingSysPortProfs);

                    try{
                        VcHelper vcConnection3 = VSMInstallWizard.vcConnection;
                        // Moves the VSM onto the three system profiles created above, then saves
                        // the switch's running configuration. A failure here stops the run after
                        // the adapters have already been moved.
                        VcHelper.changeVsmPpf(vm, controlPpf, managementPpf, packetPpf, uuid);
                        N1KVLogger.info("Starting copy run: "+new Date(System.currentTimeMillis()));
			            n1kv.sendCopyRunConfig();
                        N1KVLogger.info("Finished copy run: "+new Date(System.currentTimeMillis()));
        			}

                    catch (Exception e) {
                        N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                        progress.failed("An error has occurred during migration. Please see the migration guide to finish the migration process.", false);
        				setBusy(false);
        				return;
                    }

                    migrateCompleteBlankIcon.setVisible(false);
                    migrateCompleteIcon.setVisible(true);

                    N1KVLogger.info(changingSysPortProfs+"done");

                    //completed!
                    finalMessage += "Congratulations, migration completed successfully. ";
                    // The success text ends with a heading and lists nothing after it.
                    finalMessage += "Please see the installation guide for further details.";
                    finalMessage += "\n\nThe following network configurations have been migrated:";
                }

    			else {
    				// The message starts with blank lines and is appended to the empty
    				// finalMessage.
    				finalMessage += "\n\nThis host is not ready for automated migration.\n\tThe VC in use must have VUM and the host must have a valid network configuration.\n\tPlease see the installation guide for further details.";
                }
            }

    		//host not ready for "Eligible Adapter Migration"
    		else{
    			N1KVLogger.info("Not migration eligible.");
    			// This path replaces finalMessage and adds a hint about migrating manually, which
    			// the other not-ready text does not include.
    			finalMessage = "\n\nThis host is not ready for automated migration.\n\tThe VC in use must have VUM and the host must have a valid network configuration.\n\tTo complete the installation, you may want to migrate your network configurations to the DVS.\n\nPlease see the installation guide for further details.";
            }

            // Both keys are written on every path that reaches this point, including the not-ready
            // paths and a failed first stage. The early returns skip them.
            VSMInstallWizard.wizData.getDataMap().put("finalMessage", finalMessage);
            VSMInstallWizard.wizData.getDataMap().put("migrationCompelted", Boolean.TRUE);
            setBusy(false);
			// Clears the busy state first, then tells the wizard to proceed, ending the deferred
			// Finish.
			progress.finished(WizardPanelNavResult.PROCEED);
		}
    }
}
