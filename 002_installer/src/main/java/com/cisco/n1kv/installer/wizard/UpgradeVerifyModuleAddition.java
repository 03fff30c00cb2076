/*
 * Drives a wizard page that compares the modules seen by the active VSM with those seen by the
 * standby and, on finish, runs a switchover upgrade across both. initComponents reads the
 * management address and the active UpgradeHelper from the shared wizard data map, builds and
 * stores a standby helper, and shows tables of attached and missing modules. validateContents
 * blocks progress while modules are missing unless the override toggle is on. allowFinish records
 * the override choice and returns LoadData, whose start method swaps the page for a checklist,
 * walks both helpers through role changes, boot variables, reload and HA polling, and writes
 * status flags back to the data map. initComponents must have stored the standby helper before
 * LoadData.start reads it.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.UpgradeHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Module;
import com.trilead.ssh2.Connection;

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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class UpgradeVerifyModuleAddition extends WizardPage{
	
	private static final long serialVersionUID = 1L;
	/**
	 * Gets the file handler from VSMInstallWizard.addFileHandler in the constructor, so every info
	 * and severe message below goes there as well as to the default logging handlers.
	 */
	private static Logger N1KVLogger = Logger.getLogger(UpgradeVerifyModuleAddition.class.getName());
	
	ArrayList<String> modVersions;
	JToggleButton overrideButton;
	JButton refresh;
	JLabel overrideNote;
	JPanel notePanel;

	/**
	 * Set to the number of missing modules at the end of initComponents and reset to 0 at its
	 * start, so an early return leaves it at 0 and validateContents lets the user continue.
	 */
	int netOldModules;
    
	/**
	 * Each step of the progress checklist has a pair of labels: a hidden checkmark and a visible
	 * blank placeholder of the same kind; LoadData.start swaps their visibility when that step is
	 * done.
	 */
	private JLabel disconnectPrimaryIcon;
    private JLabel disconnectPrimaryBlankIcon;
	private JLabel changeRoleIcon;
	private JLabel changeRoleBlankIcon;
	private JLabel changeBootVarIcon;
	private JLabel changeBootVarBlankIcon;
	private JLabel changePrimaryIcon;
	private JLabel changePrimaryBlankIcon;
	private JLabel reloadIcon;
	private JLabel reloadBlankIcon;
	private JLabel upgradeCompleteIcon;
	private JLabel upgradeCompleteBlankIcon;
	private JLabel validateIcon;
	private JLabel validateBlankIcon;
	
    public UpgradeVerifyModuleAddition(){
    	
        super("five", "Verify Module Insertion");
        VSMInstallWizard.addFileHandler(N1KVLogger);
        initComponents();
    }
    
    public static String getDescription(){
        return "Verify Module Insertion";
    }
    
    protected String validateContents(Component component, Object event){
    	
    	//Don't proceed unless override is set to true.
    	if(netOldModules > 0 && !overrideButton.isSelected())
    		return "To proceed, either upgrade all modules or override.";

    	//at this point, the result was good, so we allow forward nav
        setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
        return null;
    }

    protected void recycle() {
        // Rebuilds the whole inventory view, which repeats the remote module queries rather than
        // reusing the earlier result.
        super.recycle();
        removeAll();
        initComponents();
    }
    /**
     * Always keeps the user on this page, so the wizard cannot step back from module verification.
     */
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard){    	

        return WizardPanelNavResult.REMAIN_ON_PAGE;
    }
    
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard){
    	
    	return null;
    }

    /**
     * The override choice is saved before the upgrade starts; if no toggle was ever created (no
     * missing modules, or an early return in initComponents), false is stored.
     */
    public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard){
    	
    	if(overrideButton != null)
    		VSMInstallWizard.wizData.getDataMap().put("overrideStatus2", overrideButton.isSelected());
    	else
    		VSMInstallWizard.wizData.getDataMap().put("overrideStatus2", false);
    	
    	// Returning LoadData hands control to its start method, which performs the actual upgrade
    	// steps in the background.
    	return new LoadData();
    }
    /**
     * Matches the module's software version exactly against three fixed strings; any other text,
     * including a differently spaced or cased one, counts as not old. getSwVersion must not return
     * null here, since equals is called on it.
     */
    private boolean isModuleOld(Module m){
    	
    	String[]  oldVersions = {"4.0(4)SV1(1)", "4.0(4)SV1(2)", "4.0(4)SV1(3)"};
    	String version = m.getSwVersion();
    	
    	for(int i = 0; i < oldVersions.length; i++){
    		if(version.equals(oldVersions[i]))
    			return true;
    	}
    	return false;
    }
    private void initComponents(){
    	 
    	// Clears previous content so a refresh does not stack a second copy of the form below the
    	// first.
    	removeAll();
    	// Must run before any addLastField call, since those read the constraint fields it sets.
    	initConstraints();
        //panel for info
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        
        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);
        netOldModules = 0;
      
        //get ssh ip from vsm page
        modVersions = new ArrayList<String>();
        
        // Both flags are unboxed from Boolean, so these keys must be present in the data map or
        // the cast value will throw NullPointerException.
        boolean mgmtv4 = (Boolean) VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4");
        boolean mgmtv6 = (Boolean) VSMInstallWizard.wizData.getDataMap().get("mgmtIpv6");
        String mgmtIpv4 = null;
        String mgmtIpv6 = null;
    	String sshIp = null;
        
        if(mgmtv4){
            mgmtIpv4 = (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4Address");
        }
        if(mgmtv6){
            mgmtIpv6 = (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIpv6Address");
        }
        // IPv4 wins when both are enabled and set; IPv6 is used only as the fallback. With
        // neither, the page is left empty below.
        if(mgmtv4 && mgmtIpv4 != null){
            sshIp = mgmtIpv4;      	
        }else if(mgmtv6 && mgmtIpv6 != null){
            sshIp = mgmtIpv6;
        }
        
        if(sshIp == null)
        	return;
 
    	// The chosen management address is both recorded as the standby address and used to build
    	// the standby helper, which reuses the active helper's user and password.
    	VSMInstallWizard.wizData.getDataMap().put("standbyIp", sshIp);
    	
        UpgradeHelper upHelpActive = (UpgradeHelper) VSMInstallWizard.wizData.getDataMap().get("upgradeHelper");
        UpgradeHelper upHelpStandby = new UpgradeHelper();
        upHelpStandby.setVsmIp(sshIp);
        upHelpStandby.setUser(upHelpActive.getUser());
        upHelpStandby.setPass(upHelpActive.getPass());
        // LoadData.start later fetches this helper under the same key, so it depends on this page
        // having been built at least once.
        VSMInstallWizard.wizData.getDataMap().put("upgradeHelperStandby", upHelpStandby);
        
        HashMap<Integer, Module> activeModules = null;
        HashMap<Integer, Module> standbyModules = null;
        // getModules is asked of the active helper and getModulesBl of the standby one; if either
        // throws, the error is logged and the page stays empty with netOldModules still 0.
        try {
			activeModules = upHelpActive.getModules();
	        standbyModules = upHelpStandby.getModulesBl();
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
			return;
		}
        
        HashMap<Integer, Module> commonModules = new HashMap<Integer, Module>();
        HashMap<Integer, Module> missingModules = new HashMap<Integer, Module>();
        
        // Walks the active inventory and sorts each module by whether the standby also reports its
        // slot number.
        for(Integer key : activeModules.keySet()){
        	// Slots 1 and 2 are skipped; LoadData treats sup-1 and sup-2 as modules 1 and 2, so
        	// these are the supervisors themselves rather than attached modules.
        	if(key == 1 || key == 2)
        		continue;
        	
        	if(!activeModules.containsKey(key))
        		continue;
        	
        	Module m = activeModules.get(key);
	    
	        //dont include modules on 4.0(4)SV1(3) and older
	        if(isModuleOld(m))
	        	continue;
	        
        	// Presence is judged by slot number only; versions on the two sides are not compared.
        	if(standbyModules.containsKey(key))
        		commonModules.put(key, m);       	
        	else
        		missingModules.put(key, m);
        }
  
        String[] cols = {"Module #", "Sw", "Hw", "Server IP"};
       
        JPanel missingModPanel = new JPanel();
        missingModPanel.setLayout(new GridLayout(1,0));
        // One row per missing module; rows follow HashMap iteration order, so the table is not
        // sorted by slot.
        Object [][] data = new Object[missingModules.keySet().size()][cols.length];
 
        int index = 0;
        for(Integer key : missingModules.keySet()){
        	Module m = missingModules.get(key);
      	
        	for(int i=0; i < cols.length; i++){   		
        	    // The column index picks the getter: 0 slot number, 1 software, 2 hardware, 3
        	    // server IP, matching the order of cols.
        	    switch (i){
        	    	case 0:
        	    		data[index][i] = new Integer(m.getModuleNumber());
        	    		break;
        	        case 1:
        	        	data[index][i] = m.getSwVersion();
        	        	break;
        	        case 2:
        	        	data[index][i] = m.getHwVersion();
        	        	break;
        	        case 3:
        	        	data[index][i] = m.getSrvrIp();
        	        	break;
        	        default:
        	        	N1KVLogger.severe("You shouldn't be here.");
        	        }
        	}
        	index++;
        }
      //table for attaached Modules
        
        JPanel attachedModPanel = new JPanel();
        attachedModPanel.setLayout(new GridLayout(1,0));
        // Unlike the missing list, this table takes every module the standby reports, with no slot
        // or version filter.
        Object [][] data2 = new Object[standbyModules.keySet().size()][cols.length];
 
        int index2 = 0;
        for(Integer key : standbyModules.keySet()){
        	Module m = standbyModules.get(key);
      	
        	for(int i=0; i < cols.length; i++){   		
        	    switch (i){
        	    	case 0:
        	    		data2[index2][i] = new Integer(m.getModuleNumber());
        	    		break;
        	        case 1:
        	        	data2[index2][i] = m.getSwVersion();
        	        	break;
        	        case 2:
        	        	data2[index2][i] = m.getHwVersion();
        	        	break;
        	        case 3:
        	        	data2[index2][i] = m.getSrvrIp();
        	        	break;
        	        default:
        	        	N1KVLogger.severe("You shouldn't be here.");
        	        }
        	}
        	index2++;
        }
      
        // Writes each row to the log as space-separated values; column 0 is cast to Integer and
        // the rest to String, which matches how the rows were filled.
        for(int i = 0; i < data.length; i++){
        	
        	String text = new String();
        	for(int j = 0; j < data[i].length; j++){
        		
        		if(j == 0)
        			text = text + ((Integer) data[i][j]).toString() + " ";
        		else
        			text = text + (String) data[i][j] + " ";
        	}
        	N1KVLogger.info(text);
        }
        for(int i = 0; i < data2.length; i++){
        	
        	String text = new String();
        	for(int j = 0; j < data2[i].length; j++){
        		
        		if(j == 0)
        			text = text + ((Integer) data2[i][j]).toString() + " ";
        		else
        			text = text + (String) data2[i][j] + " ";
        	}
        	N1KVLogger.info(text);
        }
      
        String outputMessage="<html>";

        outputMessage += "<style>ul { margin-top: 1px; }</style>";
        // The two totals use different sources: attached counts the unfiltered standby inventory,
        // missing counts only filtered active modules absent on the standby.
        outputMessage += "<br>Total Number of Attached Modules: " + standbyModules.size();
        outputMessage += "<br>Total Number of Missing Modules: " + missingModules.size();

    	// Neither attached nor missing modules means nothing blocks progress, so forward
    	// navigation is enabled and any problem text cleared.
    	if(missingModules.size() <= 0 && standbyModules.size() <= 0){
    		
            outputMessage += "<br><br>All connected Virtual Ethernet Modules are attached and upgrade ready.";
    		setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
    		setProblem(null);
    	}
    	else{
    		 outputMessage += "<br><br>'show module' Results:"; 
    		
         	// The override toggle exists only when something is missing; validateContents reads it
         	// under the same condition, since netOldModules is then greater than 0.
         	if(missingModules.size() > 0){
         	    //Override button 	
         	    overrideButton = new JToggleButton("Override: Force Upgrade");
         	    overrideButton.addActionListener(new OverrideListener());
         	    overrideButton.setActionCommand("override");        	
         	}
         	// Missing is empty but the standby reports modules, so the page is treated as ready in
         	// the same way as the empty case.
         	if(missingModules.size() == 0 && standbyModules.size() > 0){
         		outputMessage += "<br><br>All connected Virtual Ethernet Modules are attached and upgrade ready."; 
        		setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
        		setProblem(null);
         	}
    	}

        outputMessage += "</html>";
    	addLastField(new JLabel(outputMessage), form);
    	
        // The attached table is shown in green, the missing one below it in red; each goes on its
        // own row of the form.
        if(standbyModules.keySet().size() > 0){
        	   
        	JLabel attachedModLabel = new JLabel("<html><br>The following modules have been attached:</html>");
        	attachedModLabel.setForeground(Color.GREEN);
        	// XOR with BOLD flips the bold bit of the current style, so a label font that is
        	// already bold would become plain.
        	attachedModLabel.setFont(attachedModLabel.getFont().deriveFont(attachedModLabel.getFont().getStyle() ^ Font.BOLD));      
        	
	        JTable attachedModTable = new JTable(data2, cols);
	        attachedModTable.setPreferredScrollableViewportSize(new Dimension(500, 50));
	        attachedModTable.setOpaque(true);      
	        JScrollPane scrollAttachedModTable = new JScrollPane(attachedModTable);
	        attachedModPanel.add(scrollAttachedModTable);
	        attachedModPanel.setOpaque(true); 
	        
	        addLastField(attachedModLabel, form);
	        addLastField(attachedModPanel, form);
        }
        
        if(missingModules.size() > 0){
        	JLabel missingModLabel = new JLabel("<html><br>The following modules are missing:</html>");
        	missingModLabel.setForeground(Color.RED);
        	missingModLabel.setFont(missingModLabel.getFont().deriveFont(missingModLabel.getFont().getStyle() ^ Font.BOLD));
        	
		    JTable missingModTable = new JTable(data, cols);
	        missingModTable.setPreferredScrollableViewportSize(new Dimension(500, 50));
	        missingModTable.setOpaque(true);
	        JScrollPane scrollModTable = new JScrollPane(missingModTable);
	        missingModPanel.add(scrollModTable);
	        missingModPanel.setOpaque(true);
	        	        
        	addLastField(missingModLabel, form);
        	addLastField(missingModPanel, form);
        	
        	// The refresh and override buttons and the override note are added only when modules
        	// are missing.
        	JPanel bottomButtonPanel = new JPanel();
        	
        	//button for refresh feature
        	refresh = new JButton("Refresh List");
    	    refresh.setActionCommand("refresh");
    	    refresh.addActionListener(new RefreshListener());
        	
    	    bottomButtonPanel.add(refresh);
    	    bottomButtonPanel.add(overrideButton);
    	  
    	    addLastField(bottomButtonPanel, form);
    	    
    	    notePanel = new JPanel();
    	    
    	    String text = "<html><center>Note: Forcing an override can cause modules<br>to lose connectivity during the upgrade process.</center></html>";
    	    
    	    overrideNote = new JLabel(text);
    	    overrideNote.setForeground(Color.RED);
    	    overrideNote.setFont(overrideNote.getFont().deriveFont(overrideNote.getFont().getStyle() ^ Font.BOLD));
    	    // Hidden until OverrideListener sees the toggle selected.
    	    overrideNote.setVisible(false);
    	    
    	    notePanel.add(overrideNote);
    	    addLastField(notePanel, form);
        }
       
        // Set last, after the view is built, so validateContents sees the count from this run.
        netOldModules = missingModules.size();
    }  
    /**
     * Wraps an icon in a plain label so each blank placeholder is its own component and can be
     * hidden independently.
     */
    private JLabel getIconLabel(ImageIcon i){
    	
    	JLabel t = new JLabel();
    	t.setIcon(i);  	
    	return t;
    }
    /**
     * Replaces the inventory view with a fixed checklist of seven upgrade steps in the order
     * LoadData.start completes them.
     */
    private void initProgressComponents(){
    	
    	removeAll();
    	updateUI();
    	initConstraints();
        //panel for info
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        
        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);
       
        ImageIcon icon = null;
        ImageIcon iconBlank = null;
        
    	// Icons are loaded from the classpath; a failure is logged and the labels are then built
    	// with whatever icon values were set, possibly null.
    	try{
            icon = new ImageIcon(this.getClass().getResource("/resources/checkmark-small.png"));
            iconBlank = new ImageIcon(this.getClass().getResource("/resources/checkmark-blank.png"));
        } catch(Exception e){
            e.printStackTrace();	    
            N1KVLogger.severe(VSMInstallWizard.stack2string(e));
        }
        
        //Title
        JLabel introText = new JLabel("Upgrade Progress: ");
        introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont().getSize()));
        // Container.add returns the component it was given, so the bold title label itself, not
        // the temporary panel, is placed in the form.
        addLastField(new JPanel().add(introText), form);
               
        //blank placeholders shown until each step's checkmark appears
        disconnectPrimaryBlankIcon = getIconLabel(iconBlank);
        changeRoleBlankIcon = getIconLabel(iconBlank);
        changeBootVarBlankIcon = getIconLabel(iconBlank);
        changePrimaryBlankIcon = getIconLabel(iconBlank);
        reloadBlankIcon = getIconLabel(iconBlank);
        upgradeCompleteBlankIcon = getIconLabel(iconBlank);
        validateBlankIcon = getIconLabel(iconBlank);
        
        JPanel disconnectPrimaryPanel = new JPanel();     
        disconnectPrimaryPanel.setLayout(new BoxLayout(disconnectPrimaryPanel, BoxLayout.X_AXIS));
        disconnectPrimaryIcon = new JLabel();
        disconnectPrimaryIcon.setIcon(icon);
        disconnectPrimaryIcon.setVisible(false);
        JLabel disconnectPrimaryText = new JLabel("  Disconnecting Active SVS Connection");
        
        disconnectPrimaryPanel.add(disconnectPrimaryIcon);
        disconnectPrimaryPanel.add(disconnectPrimaryBlankIcon);
        disconnectPrimaryPanel.add(disconnectPrimaryText);
        addLastField(disconnectPrimaryPanel, form);
        
        JPanel changeRolePanel = new JPanel();     
        changeRolePanel.setLayout(new BoxLayout(changeRolePanel, BoxLayout.X_AXIS));
        changeRoleIcon = new JLabel();
        changeRoleIcon.setIcon(icon);
        changeRoleIcon.setVisible(false);
        JLabel changeRoleText = new JLabel("  Changing Active VSM Role");
        changeRolePanel.add(changeRoleIcon);
        changeRolePanel.add(changeRoleBlankIcon);
        changeRolePanel.add(changeRoleText);
        addLastField(changeRolePanel, form);
        
        JPanel changeBootVarPanel = new JPanel();     
        changeBootVarPanel.setLayout(new BoxLayout(changeBootVarPanel, BoxLayout.X_AXIS));
        changeBootVarIcon = new JLabel();
        changeBootVarIcon.setIcon(icon);
        changeBootVarIcon.setSize(40, 40);
        changeBootVarIcon.setVisible(false);
        JLabel changeBootVarText = new JLabel("  Setting Boot Variables");
        changeBootVarPanel.add(changeBootVarIcon);
        changeBootVarPanel.add(changeBootVarBlankIcon);
        changeBootVarPanel.add(changeBootVarText);
        addLastField(changeBootVarPanel, form);
        
        JPanel changePrimaryPanel = new JPanel();     
        changePrimaryPanel.setLayout(new BoxLayout(changePrimaryPanel, BoxLayout.X_AXIS));
        changePrimaryIcon = new JLabel();
        changePrimaryIcon.setIcon(icon);
        changePrimaryIcon.setSize(40, 40);
        changePrimaryIcon.setVisible(false);
        JLabel changePrimaryText = new JLabel("  Reverting Primary Role");
        changePrimaryPanel.add(changePrimaryIcon);
        changePrimaryPanel.add(changePrimaryBlankIcon);
        changePrimaryPanel.add(changePrimaryText);
        addLastField(changePrimaryPanel, form);
        
        JPanel reloadPanel = new JPanel();     
        reloadPanel.setLayout(new BoxLayout(reloadPanel, BoxLayout.X_AXIS));
        reloadIcon = new JLabel();
        reloadIcon.setIcon(icon);
        reloadIcon.setSize(40, 40);
        reloadIcon.setVisible(false);
        JLabel reloadText = new JLabel("  Upgrading VSM");
        reloadPanel.add(reloadIcon);
        reloadPanel.add(reloadBlankIcon);
        reloadPanel.add(reloadText);
        addLastField(reloadPanel, form);
        
        JPanel upgradeCompletePanel = new JPanel();     
        upgradeCompletePanel.setLayout(new BoxLayout(upgradeCompletePanel, BoxLayout.X_AXIS));
        upgradeCompleteIcon = new JLabel();
        upgradeCompleteIcon.setIcon(icon);
        upgradeCompleteIcon.setSize(40, 40);
        upgradeCompleteIcon.setVisible(false);
        JLabel upgradeCompleteText = new JLabel("  Completing Upgrade");
        upgradeCompletePanel.add(upgradeCompleteIcon);
        upgradeCompletePanel.add(upgradeCompleteBlankIcon);
        upgradeCompletePanel.add(upgradeCompleteText);
        addLastField(upgradeCompletePanel, form);
        
        JPanel validatePanel = new JPanel();     
        validatePanel.setLayout(new BoxLayout(validatePanel, BoxLayout.X_AXIS));
        validateIcon = new JLabel();
        validateIcon.setIcon(icon);
        validateIcon.setSize(40, 40);
        validateIcon.setVisible(false);
        JLabel validateText = new JLabel("  Validating Upgrade");
        validatePanel.add(validateIcon);
        validatePanel.add(validateBlankIcon);
        validatePanel.add(validateText);
        addLastField(validatePanel, form);
    }
    /**
     * Called from LoadData.start to switch the page to the checklist; initProgressComponents
     * clears the page again itself.
     */
    private void renderProgress(){
    	
    	removeAll();
    	initProgressComponents();
    }
    
    /**
     * Builds three constraint sets from one base: lastConstraints puts a component alone on its
     * row, middleConstraints leaves room for one more component after it, and labelConstraints
     * takes one cell with no extra width.
     */
    public void initConstraints() {
       lastConstraints = new GridBagConstraints();
       lastConstraints.fill = GridBagConstraints.HORIZONTAL;
       lastConstraints.anchor = GridBagConstraints.NORTHWEST;
       lastConstraints.weightx = 1.0;
       lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
       lastConstraints.insets = new Insets(1,1,1,1);
       // Cloning gives each set its own Insets copy-free base values, so changing gridwidth or
       // weightx on one does not alter lastConstraints.
       middleConstraints = (GridBagConstraints) lastConstraints.clone();
       middleConstraints.gridwidth = GridBagConstraints.RELATIVE;
       labelConstraints = (GridBagConstraints) lastConstraints.clone();
       labelConstraints.weightx = 0;
       labelConstraints.gridwidth = 1;
    }
    
    /**
     * The parent must use GridBagLayout, otherwise the cast throws ClassCastException.
     */
    public void addLastField(Component c, Container parent) {
       GridBagLayout gbl = (GridBagLayout) parent.getLayout();
       gbl.setConstraints(c, lastConstraints);
       parent.add(c);
    }
    
    public void addLabel(Component c, Container parent) {
       GridBagLayout gbl = (GridBagLayout) parent.getLayout();
       gbl.setConstraints(c, labelConstraints);
       parent.add(c);
    }
    
    public JLabel addLabel(String s, Container parent) {
       JLabel c = new JLabel(s);
       addLabel(c, parent);
       return c;
    }
    
    public void addMiddleField(Component c, Container parent) {
       GridBagLayout gbl = (GridBagLayout) parent.getLayout();
       gbl.setConstraints(c, middleConstraints);
       parent.add(c);
    }
    /**
     * These null initialisers run before the constructor body, so the values set by
     * initConstraints through initComponents are not overwritten by them.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
    
    //ActionListener for refresh button
    class RefreshListener implements ActionListener {
    	
    	/**
    	 * Re-queries both inventories and rebuilds the view; updateUI then refreshes the look of
    	 * the rebuilt components.
    	 */
    	public void actionPerformed(ActionEvent e) {
			
    		if(e.getActionCommand().equals("refresh")){
			    
    			N1KVLogger.info("Refreshing the module inventory...");
    			removeAll();
    			initComponents();
                updateUI();
    		}
		}    	
    }
    
    //ActionListener for Override button
    class OverrideListener implements ActionListener {
    	
    	/**
    	 * Shows the warning note only while the override toggle is pressed, and hides it again
    	 * when released.
    	 */
    	public void actionPerformed(ActionEvent e) {
			
    		if(e.getActionCommand().equals("override")){
    			
    			if(overrideButton.isSelected())
    				overrideNote.setVisible(true);
    			else
    				overrideNote.setVisible(false);

    			notePanel.updateUI();
    			updateUI();
    		}
		}    	
    }

    
    /**
     * Navigation result whose start method runs the upgrade and reports through the progress
     * handle; the constructor marks it busy so the wizard shows work in progress.
     */
    class LoadData extends WizardPanelNavResult{
    	
        LoadData(){
            setBusy(true);
        }
        public void start(Map settings, ResultProgressHandle progress){
        	
        	// Both image names get a bootflash: prefix; a missing key would yield the text
        	// bootflash:null.
        	String kickstart = "bootflash:" + (String) VSMInstallWizard.wizData.getDataMap().get("kickstartImage");
    	    String system =  "bootflash:" + (String) VSMInstallWizard.wizData.getDataMap().get("systemImage");
    	   
    	    renderProgress();
            setBusy(true);
                      
            // Progress is reported as the current step out of this total, with currentStep raised
            // once after each completed task.
            int totalSteps = 8;            
            int currentStep = 1;
                       
            //Task 1: disconnect SVS connection primary vsm
            progress.setProgress("Disconnecting Active DVS...", currentStep, totalSteps);
            N1KVLogger.info("Disconnecting Active DVS...");
              
            UpgradeHelper upHelp = (UpgradeHelper) VSMInstallWizard.wizData.getDataMap().get("upgradeHelper");
            UpgradeHelper upHelpStandby = (UpgradeHelper) VSMInstallWizard.wizData.getDataMap().get("upgradeHelperStandby");
            
            //get version string for reporting
            String[] newVer = null;
            // The standby's version is fetched for later reporting; on failure null is stored
            // under newVersion and the upgrade continues.
            try {
				newVer = upHelpStandby.getShowVersion();
			} catch (Exception e5) {
				
				N1KVLogger.severe(VSMInstallWizard.stack2string(e5));
			}
            VSMInstallWizard.wizData.getDataMap().put("newVersion", newVer);
            
	        //get module slot number for reporting
	        String activeModule = (String) VSMInstallWizard.wizData.getDataMap().get("activeModSlot");
	        String standbyModule = (String) VSMInstallWizard.wizData.getDataMap().get("standbyModSlot");
            
            // Boot variables on the standby are the only step here whose exception stops the
            // upgrade; the failure is reported and start returns before the active side is
            // touched.
            try {
            	
            	N1KVLogger.info("Standby Command start: no boot <system/kickstart>");
            	N1KVLogger.info("Standby Command start: boot system " + system + " kickstart " + kickstart);
				upHelpStandby.setAllBootVars(kickstart, system);
            	N1KVLogger.info("Standby Command finish: no boot <system/kickstart>");
            	N1KVLogger.info("Standby Command finish: boot system " + system + " kickstart " + kickstart);
            } catch (Exception e2) {
            	
            	N1KVLogger.severe(VSMInstallWizard.stack2string(e2));
            	setBusy(false);
            	progress.failed("Error: Could not set the boot variables on the standby VSM. Please check the connection.", false);
            	return;
            }
            
            // A failure to disconnect is only logged, and the sequence goes on.
            try {
            	
            	N1KVLogger.info("Active Command start: no connect"); 
				upHelp.sendNoSvsConnect();
            	N1KVLogger.info("Active Command finish: no connect"); 
            } catch (Exception e4) {
            	
            	N1KVLogger.severe(VSMInstallWizard.stack2string(e4));
            }
            
            disconnectPrimaryBlankIcon.setVisible(false);
            disconnectPrimaryIcon.setVisible(true);
            
            currentStep += 1;

            //Task 2: change role of the active vsm to secondary
            progress.setProgress("Changing Role...", currentStep, totalSteps);
            N1KVLogger.info("Changing Role...");
          
            boolean result = false;
            
            // A false result from the role change aborts the upgrade, but an exception is only
            // logged and the steps continue.
            try {
            	N1KVLogger.info("Active Command start: system redundancy role secondary");
            	result = upHelp.sendChangeRole("secondary");
            	
            	if(!result){
        			setBusy(false);
        			progress.failed("Unable to receive a server response. Please check the network connectivity", false);
        			return;
            	}
            	N1KVLogger.info("Active Command finish: system redundancy role secondary");
            } catch (Exception e4) {
            	
            	N1KVLogger.severe(VSMInstallWizard.stack2string(e4));
            }
            
            changeRoleBlankIcon.setVisible(false);
            changeRoleIcon.setVisible(true);
           
            currentStep += 1;
            
            //Task 3: Show red status to get the role of the vsms
            progress.setProgress("Setting Boot Variables...", currentStep, totalSteps);
            N1KVLogger.info("Setting Boot Variables...");
            
            Object[] tmpArr = null;
             
            // The active helper's redundancy status is read before its boot variables are changed,
            // since its first entry names the active supervisor needed for the reload in task 5.
            try {
				tmpArr = upHelp.showRedStatus();
			} catch (Exception e3) {
				N1KVLogger.severe(VSMInstallWizard.stack2string(e3));
			}
            // showRedStatus also answers null when the reply cannot be read
            if (tmpArr == null) {
				setBusy(false);
				progress.failed("Error: Could not read the redundancy status of the active VSM. Please check the connection.", false);
				return;
			}
            
            // Element 0 holds the active VSM fields; element 0 of that array is its supervisor
            // name, for example sup-1.
            String[] activeVsm = (String[]) tmpArr[0];
           
        	// Boot variables on the active side use the same kickstart and system images as the
        	// standby; a failure is only logged.
        	try {
        		
        		N1KVLogger.info("Active Command start: no boot <system/kickstart>");
        		N1KVLogger.info("Active Command start: boot system " + system + " kickstart " + kickstart); 
				upHelp.setAllBootVars(kickstart, system);
        		N1KVLogger.info("Active Command finish: no boot <system/kickstart>");
        		N1KVLogger.info("Active Command finish: boot system " + system + " kickstart " + kickstart); 
			} catch (Exception e2) {
				
				N1KVLogger.severe(VSMInstallWizard.stack2string(e2));
			}
        	
        	changeBootVarBlankIcon.setVisible(false);
        	changeBootVarIcon.setVisible(true);
        	
        	currentStep += 1;
        	
        	//Task 4: Change back the primary vsm role.
            progress.setProgress("Reverting Primary Role...", currentStep, totalSteps);
            N1KVLogger.info("Reverting Primary Role...");
             
            // Makes the standby primary; as in task 2, only a false result aborts.
            try {
            	N1KVLogger.info("Standby Command start: system redundancy role primary");
            	result = upHelpStandby.sendChangeRole("primary");
            	
            	if(!result){
        			setBusy(false);
        			progress.failed("Unable to receive a server response. Please check the network connectivity", false);
        			return;
            	}
            	N1KVLogger.info("Standby Command finish: system redundancy role primary");
            } catch (Exception e2) {
            	
            	N1KVLogger.severe(VSMInstallWizard.stack2string(e2));
            }
            
            changePrimaryBlankIcon.setVisible(false);
        	changePrimaryIcon.setVisible(true);
        	
        	currentStep += 1;
        		
        	//Task 5: complete the svs upgrade and reload the active vsm module
        	progress.setProgress("Upgrading VSM...", currentStep, totalSteps);
        	N1KVLogger.info("Upgrading VSM...");
        	
        	// The upgrade-complete command and the reload share one try, so an exception from the
        	// first also skips the reload.
        	try {
				
        		N1KVLogger.info("Standby Command start: svs upgrade complete");
				upHelpStandby.sendSvsUpgradeComplete();
				N1KVLogger.info("Standby Command finish: svs upgrade complete");
				
				String mod = null;
				
				// The supervisor name picks the slot to reload: sup-1 gives module 1, sup-2 gives
				// module 2; any other name throws so the reload is skipped and only logged.
				if(activeVsm[0].equals("sup-1"))
					mod = "1";
				else if(activeVsm[0].equals("sup-2"))
					mod = "2";
				
				if(mod == null)
					throw new Exception();
				
        		N1KVLogger.info("Active Command start: reload module " + mod);         
				upHelp.sendReloadModule(mod, false);
				N1KVLogger.info("Active Command finish: reload module " + mod);  
        	} catch (Exception e) {
				
        		N1KVLogger.severe(VSMInstallWizard.stack2string(e));
			}

        	reloadBlankIcon.setVisible(false);
        	reloadIcon.setVisible(true);
         	
        	currentStep += 1;
        	
        	//Task 6: validate the upgrade
            progress.setProgress("Validating Upgrade...", currentStep, totalSteps);
            N1KVLogger.info("Validating Upgrade...");
               
            boolean pass = false;  		
        	//wait for HA connection to wake back up
        	for (int i=0; i<3; i++) {
        		
        		try {
        			Thread.currentThread();
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
				}
        	    N1KVLogger.info("Slept for " + i*10 + " sec...");
        	}
        	
        	int count = 1;
        	boolean haUp = false;
        	
        	// Polls at most nine times, count 1 through 9, sleeping 10 seconds after each failed
        	// check; in the worst case that is 90 seconds on top of the first 30.
        	while(count < 10 && !haUp){
        		
            	Object[] data = null;
            	try {
					data = upHelpStandby.showRedStatus();				
        		} catch (Exception e) {
					
					e.printStackTrace();
				}
            	if(data != null){
	            	String[] vsm1 = (String[]) data[0];
	    			String[] vsm2 = (String[]) data[1];  	
	            	
	            	// HA counts as restored only when the first entry reports Active and the
	            	// second Standby; the reverse order keeps polling.
	            	if(vsm1 != null && vsm2 != null && vsm1[1].equals("Active") && vsm2[1].equals("Standby")){
	            		
	            		haUp = true;
	            		break;
	            	}
            	}
            	N1KVLogger.info("HA reconnect attempt: " + count);
            	++count;
            	
            	try {
        			Thread.currentThread();
					Thread.sleep(10000);
				} 
            	catch (InterruptedException e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
				}
        	}
        	
        	if(haUp)
        		N1KVLogger.info("System reclaimed its HA pair VSM.");
            else 
            	N1KVLogger.info("Unable to recover the HA pair VSM.");
        	
        	// Stored whether or not HA came back; the steps below run in either case.
        	VSMInstallWizard.wizData.getDataMap().put("haUpgradeStatus", new Boolean(haUp));
        	    
    		try {
    			
    			N1KVLogger.info("Standby Command start: copy bootflash:system.cfg.saved running");
    			// Copies the saved configuration file into the running configuration on the
    			// standby helper's switch; a failure is only logged.
    			upHelpStandby.sendRestoreConfig("bootflash:system.cfg.saved");
    			N1KVLogger.info("Standby Command finish: copy bootflash:system.cfg.saved running");
    		} catch (Exception e) {
				
    			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
			}

        	upgradeCompleteBlankIcon.setVisible(false);
        	upgradeCompleteIcon.setVisible(true);

        	//retries for getting ssh control back    		
    		Connection conn = null;
    		try {
    			if (conn == null) {
    				conn = new Connection((String) VSMInstallWizard.wizData.getDataMap().get("N1KVIP"));
    				boolean isConnected = false;
    				count = 1;
    				// Retries the SSH connection once a second; after the 25th failure count
    				// reaches 26, the loop exits with isConnected set to true even though no
    				// connection was made.
    				do {
    					try {
    						conn.connect();
    						isConnected = true;
    					} 
    					catch (Exception e) {
    						N1KVLogger.info("Waiting to SSH, ignore timeout exception. #" + count);
    						if (++count > 25) {
    							isConnected = true;
    						}
    						Thread.currentThread();
							Thread.sleep(1000);
    					}
    				} while (!isConnected);
    				if (conn == null) {
    					throw new IOException("Couldn't contact host.");
    				}
    			
    				// Logs in as admin with the stored VSM password; pass is the authentication
    				// result, and any exception here or above ends with pass false.
    				boolean isAuthenticated = conn.authenticateWithPassword("admin", (String) VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));
    				
    				if(!isAuthenticated){
    					pass = false;
    				}
    				else{
    					pass = true;
    				}
    			}
    		} catch(IOException e){
    			
    			pass = false;
    		}
    		catch (Exception e) {
    			
    			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
    			pass = false;
    		}
    		finally {
    			// The connection is closed whatever the outcome, so it is only used to check that
    			// the switch accepts a login.
    			if (conn != null)
    				conn.close();
    		}
    		
    		// pass records only the SSH login check; the earlier HA result is kept separately
    		// under haUpgradeStatus.
    		VSMInstallWizard.wizData.getDataMap().put("upgradeFinalStatus", new Boolean(pass));
    		
    		// Only a successful login sends upgrade complete on the active helper; both branches
    		// tick the last checkmark and finish with PROCEED, so the wizard moves on either way.
    		if(pass) {
    			N1KVLogger.info("Successfully rolled back upgrade config.");
    			
    			try {
    				
    				N1KVLogger.info("Active Command start: svs upgrade complete");
    				upHelp.sendSvsUpgradeComplete();
    				N1KVLogger.info("Active Command finish: svs upgrade complete");
    			} catch (Exception e) {
    				
    				N1KVLogger.severe(VSMInstallWizard.stack2string(e));
    			}
    			
    			validateBlankIcon.setVisible(false);
    			validateIcon.setVisible(true);
    			
    			setBusy(false);
    			
           	    progress.finished(WizardPanelNavResult.PROCEED);
    		}
    		else{
    			N1KVLogger.info("Unsuccessful in rollback of upgrade config.");
    			validateBlankIcon.setVisible(false);
    			validateIcon.setVisible(true);
    			setBusy(false);

                progress.finished(WizardPanelNavResult.PROCEED);
    		}
        }
    }
}
