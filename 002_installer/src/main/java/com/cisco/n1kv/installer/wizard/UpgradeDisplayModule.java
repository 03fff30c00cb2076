/*
 * Summarizes VEM modules, grouped by software version, from the "sortedModules" map in the wizard
 * data. It counts the modules whose version is one of three fixed old versions and lists them in a
 * table. Forward navigation is blocked while any old module remains, unless the override toggle is
 * selected. Refresh List re-reads the modules through the "upgradeHelper" entry, regroups them,
 * and rebuilds the page. On Next, the counts and the override state are saved, and LoadData
 * fetches the SVS domain and mgmt0 information into the map. The counts computed by initComponents
 * are the state that validateContents and allowNext read.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.UpgradeHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Module;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class UpgradeDisplayModule extends WizardPage {
	private static final long serialVersionUID = 1L;
	private static Logger N1KVLogger = Logger.getLogger(UpgradeDisplayModule.class.getName());
	/**
	 * Holds one summary line per version key, rebuilt on every initComponents call.
	 */
	ArrayList<String> modVersions;
	/**
	 * Created only when a build finds old modules, which is why allowNext checks it for null.
	 */
	JToggleButton overrideButton;
	JButton refresh;
	JLabel overrideNote;
	JPanel notePanel;
	/**
	 * netOldModules counts the modules in old versions and netModules counts all non-supervisor
	 * modules. Both are reset at the start of each build.
	 */
	int netOldModules, netModules;
	
	public UpgradeDisplayModule() {
		super("two", "Verify Module Upgrade");
		VSMInstallWizard.addFileHandler(N1KVLogger);
		initComponents();
	}
	
	public static String getDescription() {
        return "Verify Module Upgrade";
    }
	
	protected String validateContents(Component component, Object event) {
		// If old modules exist, but override is not selected, then do not allow next
		if (netOldModules > 0 && !overrideButton.isSelected()) {
			return "To proceed, either upgrade all modules or override.";
		} else {
			setForwardNavigationMode(1);
			return null;
		}
	}
	
	// Used to reset the components when navigating between pages.
    @Override
    protected void recycle() {
		super.recycle();
		// initComponents here does not clear the page itself, so callers must call removeAll
		// first, as RefreshListener also does.
		this.removeAll();
		initComponents();
	}
    
    public WizardPanelNavResult allowNext (String stepName, Map settings, Wizard wizard) {
        // The condition short-circuits, so overrideButton is read only when old modules exist,
        // which is exactly when it was created.
        if (netOldModules > 0 && !overrideButton.isSelected()) {
            return WizardPanelNavResult.REMAIN_ON_PAGE;
        } else {
        	VSMInstallWizard.wizData.getDataMap().put("netModules", netModules);
        	VSMInstallWizard.wizData.getDataMap().put("netOldModules", netOldModules);
        	if (overrideButton != null)
        		VSMInstallWizard.wizData.getDataMap().put("overrideStatus", overrideButton.isSelected());
        	else
        		VSMInstallWizard.wizData.getDataMap().put("overrideStatus", false);
            return new LoadData();
        }
    }
	
	private void initComponents() {
		initConstraints();

		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());
		this.setLayout(new BorderLayout());
		this.add(form, BorderLayout.NORTH);
		
		// Pull the existing module cache from the wizard
		modVersions = new ArrayList<String> ();
		// Versions are compared by exact string equality, so only these three keys count as old.
		String[] oldVersions = {"4.0(4)SV1(1)","4.0(4)SV1(2)","4.0(4)SV1(3)"};
		HashMap<String, ArrayList<Module>> sortedMod = 
			(HashMap<String, ArrayList<Module>>)VSMInstallWizard.wizData.getDataMap().get("sortedModules");
		int numOld=0;
		netOldModules=0;
		netModules=0;
		// Example: {"4.0(4)SV1(2)": 3 modules, "X": 2 modules} gives numOld 1, netOldModules 3 and
		// netModules 5. Here numOld counts old versions rather than modules and is only logged.
		for (String key : sortedMod.keySet()) {
			String text ="Number of Modules with VEM Version " + key +
					": " + sortedMod.get(key).size();
			for (int i=0;i<oldVersions.length;i++) {
				if (key.equals(oldVersions[i])) {
					numOld++;
					netOldModules+=sortedMod.get(key).size();
					break;
				}
			}
			netModules += sortedMod.get(key).size();
			modVersions.add(text);
		}
		N1KVLogger.info("Num Old: " + numOld);
		N1KVLogger.info("Net Old Modules: " + netOldModules);
		N1KVLogger.info("Net Total Modules: " + netModules);
		
		// Create a panel to hold the contents and labels.
		JPanel oldModPanel = new JPanel();
		oldModPanel.setLayout(new GridLayout(1,0));
		
		// Data table for old modules
		String[] cols = {"Module #", "Sw", "Hw", "Server IP"};
		// Rows are sized to netOldModules, so the second pass over the same unchanged map fills
		// exactly every row. Row order follows the HashMap's iteration order, not version order.
		Object [][] data = new Object[netOldModules][cols.length];
		int index=0;
		for (String key : sortedMod.keySet()) {
			boolean old=false;
			for (int i=0;i<oldVersions.length;i++) {
				if (key.equals(oldVersions[i])) {
					old=true;
					break;
				}
			}
			if (old) {
				ArrayList<Module> traversalList = sortedMod.get(key);
				// loop through the different versions at finer scale to get individual mods, one row each
				for (int j=0;j<traversalList.size();j++, index++) {
					// loop through the various fields for data entry
					for (int i=0;i<cols.length;i++) {
						// The column index picks the getter. i stays below cols.length, so the
						// default case cannot be reached.
						switch (i) {
							case 0:
								data[index][i] = new Integer(traversalList.get(j).getModuleNumber());
								break;
							case 1:
								data[index][i] = traversalList.get(j).getSwVersion();
								break;
							case 2:
								data[index][i] = traversalList.get(j).getHwVersion();
								break;
							case 3:
								data[index][i] = traversalList.get(j).getSrvrIp();
								break;
							default:
								// should never happen
								N1KVLogger.severe("You shouldn't be here.");
								break;
						}
					}
				}
			}
		}
		
		// The casts require column 0 to hold an Integer and the other columns Strings, matching
		// what the switch above stores.
		for (int i=0;i<data.length;i++) {
			String text = new String();
			for (int j=0;j<data[i].length;j++) {
				if (j==0)
					text += ((Integer)data[i][j]).toString() + " ";
				else
					text += (String)data[i][j] + " ";
			}
			N1KVLogger.info(text);
		}
		
		// Label to provide information to the end user regarding the detected VEMs, etc using HTML formatting.
		String outputMessage = "<html>";
		// The style rule trims the gap above the version list in the HTML label.
		outputMessage += "<style>ul { margin-top: 1px; }</style>";
		outputMessage += "<br>Total Number of Modules: "+netModules;
		outputMessage += "<br>Total Number of Old Modules: "+netOldModules;
		
		if (netOldModules > 0) {
			outputMessage += "<br><br>'show module' Results:<ul>";
			for (int i=0;i<modVersions.size();i++) {
				// "<br>" goes between lines, not before the first one, so the list starts right
				// after the opening ul tag.
				if (i != 0)
					outputMessage += "<br>";
				outputMessage += modVersions.get(i);
			}
			outputMessage += "</ul>";
			// Override button
			overrideButton = new JToggleButton("Override: Force Upgrade");
			overrideButton.addActionListener(new OverrideListener());
			overrideButton.setActionCommand("override");
		} else {
			if (netModules > 0)
				outputMessage += "<br><br>All attached Virtual Ethernet Modules are up to date and upgrade ready.";
			else
				outputMessage += "<br><br>No Virtual Ethernet Modules were detected. Please proceed to upgrade.";
			// With no old modules, nothing can block the page, so it is marked passable and any
			// earlier problem text is cleared.
			setForwardNavigationMode(1);
			setProblem(null);
		}
		outputMessage += "</html>";
		addLastField(new JLabel(outputMessage),form);
		
		if (netOldModules > 0) {
			// Instructions
			JPanel upgradeTheseModsPanel = new JPanel();
			JLabel upgradeTheseModsLabel = new JLabel("Please upgrade the following modules:");
			upgradeTheseModsLabel.setFont(upgradeTheseModsLabel.getFont().deriveFont(
				upgradeTheseModsLabel.getFont().getStyle() ^ Font.BOLD));
			upgradeTheseModsPanel.add(upgradeTheseModsLabel);
			addLastField(upgradeTheseModsPanel, form);
			// Table with data
			JTable oldModTable = new JTable(data, cols);
			oldModTable.setEnabled(false);
			oldModTable.setPreferredScrollableViewportSize(new Dimension(500, 200));
			oldModTable.setOpaque(true);
			// The table is published for later pages. The else branch stores null, so a refresh
			// that finds no old modules does not leave a stale table behind.
			VSMInstallWizard.wizData.getDataMap().put("oldModTable", oldModTable);
			JScrollPane scrollModTable = new JScrollPane(oldModTable);
			oldModPanel.add(scrollModTable);
			// Add the panel to the form
			oldModPanel.setOpaque(true);
			addLastField(oldModPanel,form);
			// Add buttons with a special center-alignment on the panel
			JPanel bottomButtonPanel = new JPanel();
			refresh = new JButton("Refresh List");
			refresh.setActionCommand("refresh");
			refresh.addActionListener(new RefreshListener());
			bottomButtonPanel.add(refresh);
			bottomButtonPanel.add(overrideButton);
			addLastField(bottomButtonPanel, form);
			
			// Essentially a hidden label that will allow us to alert the user of potential "Danger Will Robinson"
			// scenarios.
			notePanel = new JPanel();
			String text = "<html><center>Note: Forcing an override can cause modules<br>to lose connectivity during the upgrade process.</center></html>";
			overrideNote = new JLabel(text);
			overrideNote.setForeground(Color.RED);
			overrideNote.setFont(overrideNote.getFont().deriveFont(
					overrideNote.getFont().getStyle() ^ Font.BOLD));
			// Hidden until OverrideListener sees the toggle selected.
			overrideNote.setVisible(false);
			notePanel.add(overrideNote);
			// Add note panel to page
			addLastField(notePanel,form);
		} else {
			VSMInstallWizard.wizData.getDataMap().put("oldModTable", null);
		}
	}
	
	public void initConstraints() {
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets (1, 1, 1, 1);

        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        labelConstraints.weightx = 0;
        labelConstraints.gridwidth = 1;
    }

	public void addLastField (Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }

    public void addLabel (Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }

    public JLabel addLabel (String s, Container parent) {
        JLabel c = new JLabel (s);
        addLabel (c, parent);
        return c;
    }

    public void addMiddleField (Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }
    
    GridBagConstraints lastConstraints = null,
                       middleConstraints = null,
                       labelConstraints = null;
                       
    class OverrideListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		if (e.getActionCommand().equals("override")) {
    	    	if (overrideButton.isSelected()) 
    	    		overrideNote.setVisible(true);
    	    	else
    	    		overrideNote.setVisible(false);
    	    	notePanel.updateUI();
    	    	// The panels are refreshed so the note's visibility change shows at once.
    	    	UpgradeDisplayModule.this.updateUI();
    	    }
    	}
    }
    
    class RefreshListener implements ActionListener {
    	public void actionPerformed(ActionEvent e) {
    		if (e.getActionCommand().equals("refresh")) {
    			N1KVLogger.info("Refreshing the module inventory...");
		    	// Get the helper from the wizard data
		    	UpgradeHelper upHelp = (UpgradeHelper)VSMInstallWizard.wizData.getDataMap().get("upgradeHelper");
		    	// Retrieve the list of modules from the vsm
		    	HashMap<Integer,Module> modules = null;
				try {
					// Modules are keyed by module number. On failure, the error is logged and the
					// page stays as it was, without a message.
					modules = upHelp.getModules();
				} catch (Exception e1) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
					return;
				}
				VSMInstallWizard.wizData.getDataMap().put("modules", modules);
					
				// Sort them based on software version
				HashMap<String, ArrayList<Module>> sortedModules = new HashMap<String, ArrayList<Module>> ();
				for(Integer key : modules.keySet()) {
					// Filter out the supervisors
					if (key == 1 || key == 2)
						continue;
					Module m = modules.get(key);
					// Groups by software version. For example, modules 3 and 4 on version A and
					// module 5 on version B give {A: [3, 4], B: [5]}.
					if (sortedModules.containsKey(m.getSwVersion())) {
						sortedModules.get(m.getSwVersion()).add(m);
					} else {
						ArrayList<Module> newModList = new ArrayList<Module>();
						newModList.add(m);
						sortedModules.put(m.getSwVersion(), newModList);
					}
				}
				VSMInstallWizard.wizData.getDataMap().put("sortedModules", sortedModules);
    			
				// Refresh this page
				removeAll();
				initComponents();
				UpgradeDisplayModule.this.updateUI();
				
    		}
    	}
    }
	
	// This class loads the information for the SVS Domain attributes and whether the VSM has any management
	// IP addresses configured, and stores it in the wizard data.
	class LoadData extends WizardPanelNavResult {
		LoadData () {
			setBusy(true);
		}
		
		public void start (Map settings, ResultProgressHandle progress) {
			// Get the helper from the wizard data
			UpgradeHelper upHelp = (UpgradeHelper)VSMInstallWizard.wizData.getDataMap().get("upgradeHelper");
			String svsMode=null;
			boolean mgmtv4=false, mgmtv6=false;
			try {
				progress.setBusy("Retrieving SVS Domain information...");
				// Anything other than a two-element array is only logged, and then no "svsMode" is
				// stored. The mgmt0 checks still run either way.
				String[] val = upHelp.getSvsDomainInfo();
				if (val != null && val.length == 2) {
					// 0 = mode, 1 = l3 interface
					svsMode = val[0];
					N1KVLogger.info("SVS Mode: " + svsMode);
					// "L3Interface" is written only in L3 mode with a non-null interface, and an
					// earlier value in the map is not removed otherwise.
					if (svsMode.equals("L3") && val[1] != null) {
						String l3int = val[1];
						N1KVLogger.info("L3 Interface: " + l3int);
						VSMInstallWizard.wizData.getDataMap().put("L3Interface", l3int);
					}
					VSMInstallWizard.wizData.getDataMap().put("svsMode", svsMode);
				} else {
					N1KVLogger.severe("ERROR: An error occured retrieving the svs domain information, Null Values");
				}
				progress.setBusy("Retrieving mgmt0 information...");
				mgmtv4 = upHelp.containsMgmtIpv4();
				mgmtv6 = upHelp.containsMgmtIpv6();
				N1KVLogger.info("MGMT IPV4: " + mgmtv4);
				N1KVLogger.info("MGMT IPV6: " + mgmtv6);
				VSMInstallWizard.wizData.getDataMap().put("mgmtIpv4", mgmtv4);
				VSMInstallWizard.wizData.getDataMap().put("mgmtIpv6", mgmtv6);
        	} catch (Exception e1) {
        		N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
        		setBusy(false);
        		// Any exception from either step stops the load and shows a single combined
        		// message, with the details only in the log.
        		progress.failed("Error: Could not retrieve the SVS domain and mgmt0 information from the VSM. Please check the connection.", true);
        		return;
        	}
			setBusy(false);
		    // Proceeds once retrieval has completed without an exception.
		    progress.finished(WizardPanelNavResult.PROCEED);
		}
	}
}
