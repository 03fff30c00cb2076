/*
 * Collects the OVA file path, redundancy mode, VM name and datastore for a new VSM, then unpacks
 * the OVA in the background. initComponents builds the form, and the datastore choices come from
 * the "allDatastores" list in the shared wizard data map, so that entry must exist before the page
 * is built. validateContents and allowNext both require a non-empty path. allowNext then writes
 * the choices into the map and returns LoadData, whose start untars the archive and stores the
 * resulting OVF and VMDK paths as "ovfFile" and "vmdkFile". recycle rebuilds the form, so values
 * typed earlier are cleared.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installer.helper.DeflateOva;
import com.cisco.n1kv.installerv2.objects.IsoFileFilter;
import com.cisco.n1kv.installerv2.objects.TreeDataCenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class SelectVSMImagePage extends WizardPage implements ActionListener{
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so one logger is shared by all instances, and each constructor call attaches the
	 * wizard's file handler to it again.
	 */
	private static Logger N1KVLogger = Logger.getLogger(SelectVSMImagePage.class.getName());

	public SelectVSMImagePage() {
		super("five", "Select OVA file for VSM");
		VSMInstallWizard.addFileHandler(N1KVLogger);
		initComponents();
	}
	
	public static String getDescription() {
        return "Select OVA File to create VSM";
    }

	/**
     * Implemented to ensure that an OVA file path has been entered before allowing the user to proceed.
     */
    protected String validateContents(Component component, Object event) {
        // Only emptiness is checked here; whether the path names a readable OVA is found out only
        // when LoadData untars it.
        if (ovaFileField == null || ovaFileField.getText().length() == 0) {
            return "No OVA file selected.";
        } else {
            setForwardNavigationMode(1);
            return null;
        }
    }
    
    // Used to reset the components when navigating between pages.
    @Override
    protected void recycle() {
		super.recycle();
		// initComponents clears the page itself, so this rebuild empties the text fields and
		// re-reads the datastore list from the wizard data.
		initComponents();
	}
    
    public WizardPanelNavResult allowNext (String stepName, Map settings, Wizard wizard) {
        if (ovaFileField == null || ovaFileField.getText().length() == 0) {
        	JOptionPane.showMessageDialog(this, "No OVA file selected. Please enter a filepath.");
            return WizardPanelNavResult.REMAIN_ON_PAGE;
        } else {
        	// The key is the text field's name, "ovaFileField", set in initComponents, and the
        	// path is stored exactly as typed.
        	VSMInstallWizard.wizData.getDataMap().put(this.ovaFileField.getName(), this.ovaFileField.getText());
        	VSMInstallWizard.wizData.getDataMap().put("virtualMachineName", this.vmName.getText());        	
        	// The selection is always one of the two fixed strings, "standalone" or "HA".
        	VSMInstallWizard.wizData.getDataMap().put("vsmRedRole", haField.getSelectedItem().toString());
        	// With an empty datastore list the combo box has no selection, and the page stays open
        	// until a datastore is selected.
        	Datastore ds = (Datastore)dsField.getSelectedItem();
        	if (ds == null) {
        		JOptionPane.showMessageDialog(this, "No datastore selected. Please select a datastore.");
        		return WizardPanelNavResult.REMAIN_ON_PAGE;
        	}
        	VSMInstallWizard.wizData.getDataMap().put("selectedDatastore", ds);
        	// A datacenter has no host of its own: the VSM goes to the host of its datastore.
        	if (VSMInstallWizard.wizData.getDataMap().get("selectedHostObject") instanceof TreeDataCenter) {
        		// This overwrites "selectedHost" with the IP of the host that owns the chosen
        		// datastore.
        		VSMInstallWizard.wizData.getDataMap().put("selectedHost", ds.getHost().getIp());
        	}
            // Navigation waits for LoadData to report success or failure instead of moving on at
            // once.
            return new LoadData();
        }
    }

    private void initComponents() {
    	// Every rebuild starts from an empty page; without this, recycle would stack a second copy
    	// of the form below the first.
    	removeAll();
        // The add helpers read these constraint fields, so they must be built before any component
        // is added.
        initConstraints(); 
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        this.setLayout(new BorderLayout());
        this.add(form, BorderLayout.NORTH);
        
        JButton fileChooser2 = new JButton("Browse OVA");
        fileChooser2.setActionCommand("FileChooserOVA");
    	fileChooser2.addActionListener(this);
    	
    	// Select OVA file for VSM deployment
        addLabel("OVA Image", form);
        ovaFileField = new JTextField(15);
        ovaFileField.setName("ovaFileField");
        // fc2 outlives rebuilds, so its old filter is removed first; otherwise each recycle would
        // add another filter.
        fc2.resetChoosableFileFilters();
        fc2.addChoosableFileFilter(new IsoFileFilter("ova"));
        fc2.setAcceptAllFileFilterUsed(false);
        // The text field takes the RELATIVE slot and the button ends the row, which puts both on
        // the label's line.
        addMiddleField(ovaFileField, form);
        addLastField(fileChooser2, form);
        
        // Choice of Standalone or HA mode. Default is HA.
        addLabel("System Redundancy", form); 
        String[] haChoices = {"standalone","HA"};
        haField = new JComboBox<String>(haChoices);
        // Index 1 is "HA", which makes HA the preselected mode.
        haField.setSelectedIndex(1);
        addLastField(haField, form);
        
    	// Select VM name
    	addLabel("Virtual Machine Name", form);
        vmName = new JTextField();
        addLastField(vmName, form);
        
        // Datastore to store VSM files
        ArrayList<Datastore> datastores = (ArrayList<Datastore>)VSMInstallWizard.wizData.getDataMap().get("allDatastores");
        // The list is copied into an array in its original order for the combo box. An empty list
        // gives a combo box with no selection, which allowNext rejects.
        Datastore[] dsChoices = new Datastore[datastores.size()];
        for (int i=0;i<datastores.size();i++) {
        	dsChoices[i] = datastores.get(i);
        }
        addLabel("VSM Datastore", form); 
        dsField = new JComboBox<Datastore>(dsChoices);
        addLastField(dsField, form);
    }
    
    /**
     * Builds three layout templates. lastConstraints ends a row and takes the spare width (weightx
     * 1). middleConstraints fills every cell but the last one. labelConstraints takes one cell and
     * no spare width. The clones keep changes to one template out of the others.
     */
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
    
    /**
     * The parent must use a GridBagLayout, or the cast throws a ClassCastException.
     */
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

    JComboBox haField=null, dsField=null;
    JTextField vmName=null;
    /**
     * Created once per page instance, so it keeps the last browsed directory across recycle.
     */
    JFileChooser fc2 = new JFileChooser();
    JTextField ovaFileField = null;
    GridBagConstraints lastConstraints = null,
                       middleConstraints = null,
                       labelConstraints = null;
    
    // Listener called to launch the file chooser and set the file text field value
    public void actionPerformed(ActionEvent ae){
    	if ("FileChooserOVA".equals(ae.getActionCommand())){
    		int returnVal = fc2.showOpenDialog(this);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc2.getSelectedFile();
                // A cancelled or closed dialog leaves the field unchanged.
                ovaFileField.setText(file.getAbsolutePath());
            }
        } 
    }	
    
    // Loads the contents of the selected OVA and sets File paths to the OVF and VMDK files for the deploy step
    class LoadData extends WizardPanelNavResult {
    	
        /**
         * A busy result makes the wizard call start with a progress handle instead of acting on
         * the result right away.
         */
        LoadData () {
            setBusy(true);
        }
        
		public void start (Map settings, ResultProgressHandle progress) {
		    progress.setBusy("Loading...");
		    
	        try {
	        	// Determine the temp dir where the ova files will be untarred to
	        	String tempDir = System.getProperty("java.io.tmpdir");
	        	// The returned names are relative to the n1k_install directory, which is why each
	        	// match below is joined back onto the same directory.
	        	ArrayList<String> files = DeflateOva.untar(ovaFileField.getText(), new File(tempDir+File.separator+"n1k_install"));
	        	
		        // Locate the 2 expected files (vmdk & ovf) within the ova
	        	Pattern ovfPattern = Pattern.compile(".*ovf$");
	        	// Both patterns are case-sensitive and require only the ending, so "vsm.ovf" and
	        	// "disk1.vmdk" match. If several names match, the last one wins. If none match,
	        	// null is stored.
	        	Pattern vmdkPattern = Pattern.compile(".*vmdk$");
	        	String ovfFile = null, vmdkFile = null;
	        	Matcher matcher = null;
	        	
	        	for (String f : files) {
	        		matcher = ovfPattern.matcher(f);
	        		if (matcher.matches()) {
	        			ovfFile = tempDir+File.separator+"n1k_install"+File.separator+f;
	        			continue;
	        		}
	        		matcher = vmdkPattern.matcher(f);
	        		if (matcher.matches()) {
	        			vmdkFile = tempDir+File.separator+"n1k_install"+File.separator+f;
	        		}
	        	}
	        	N1KVLogger.info("OVF file: " + ovfFile);
	        	N1KVLogger.info("VMDK file: " + vmdkFile);
	        	VSMInstallWizard.wizData.getDataMap().put("ovfFile", ovfFile);
	        	VSMInstallWizard.wizData.getDataMap().put("vmdkFile", vmdkFile);
	        } catch (Exception e1) {
	        	e1.printStackTrace();
	        	N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
	        	setBusy(false);
	        	// Returning here ensures finished is not also called after failed, and the dialog
	        	// shows the exception's own message.
	        	progress.failed("Could not load the OVA file: " + e1.getMessage(), true);
	        	return;
	        }
		    
			// Reached only when the OVA was loaded, so the wizard proceeds with the ovfFile and
			// vmdkFile keys set above.
			setBusy(false);
		    progress.finished(WizardPanelNavResult.PROCEED);
		}
    }
}
