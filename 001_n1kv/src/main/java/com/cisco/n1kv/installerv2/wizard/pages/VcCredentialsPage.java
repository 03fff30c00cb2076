/*
 * Collects the vCenter address, HTTPS port, user ID and password for the installer wizard, and
 * keeps them in the shared ApplicationHelper.wizData data map, keyed by each field's component
 * name. recycle rebuilds the form and refills it from that map, so entries survive moving back and
 * forth between pages. allowNext writes the entries and picks a background result object from the
 * map's "appliance" entry. LoadData and Load1010Data call VsmInstallationController with the form
 * panel in a fixed order and end with PROCEED or REMAIN_ON_PAGE. initConstraints must run before
 * any add helper, because the helpers apply the constraints it builds.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class VcCredentialsPage extends WizardPage {

	private static final long serialVersionUID = 1L;
	private static Logger N1KVLogger = Logger.getLogger(VcCredentialsPage.class.getName());
	
	/**
	 * Returns the same title the constructor passes to WizardPage.
	 */
	public static String getDescription() {
		return "vCenter Server Credentials";
	}
	
        public VcCredentialsPage() {
            super ( "com.cisco.n1kv.installer.wizard.VCCredentialsPage", "vCenter Server Credentials" );
    	    ApplicationHelper.addFileHandler(N1KVLogger);
	// Builds the fields here so the null checks in validateContents pass once the page exists.
	initComponents();
        }
	
	/* If condition proceeds with success, continue with below steps to check if vc server is valid and builds
	retrieve data from vc server to populate fields/lists. This is done in LoadData Result Obj.
	*/
	protected String validateContents ( Component component, Object event ) {
		// Requires 1 to 128 characters without trimming, so a blank-only address passes here but
		// is rejected in allowNext.
		if ((vcUrlField == null) || (vcUrlField.getText().length() == 0) || (vcUrlField.getText().length() > 128)){
               		return("Enter a valid vCenter IP address or hostname.");
		}
		if ((vcPortField == null) || (!validateVcPort())){
               		return("Enter a valid vCenter IP Port (between 1-65535, i.e. 443)");
		}
		if ((vcUserField == null) || (vcUserField.getText().length() == 0)){
               		return("Enter a valid vCenter User ID (i.e. Administrator)");
		}
		if ((vcPassField == null) || (vcPassField.getText().length() == 0)){
               		return("Enter a valid vCenter Password");
		}
		// Reached only when all four checks pass; each failed check returns its message instead.
		setForwardNavigationMode(1);
		return null;
  	}	  

	/**
	 * Accepts only integers from 1 to 65535: "443" gives true, "0" and "70000" give false, and ""
	 * or "abc" make parseInt throw, which is caught and gives false.
	 */
	private boolean validateVcPort(){
		String vcPort = vcPortField.getText();
		if(vcPort == null){
			return false;
		}
		try{
		 	int portInt = Integer.parseInt(vcPort);
			if(portInt < 1 || portInt > 65535){
		 		return false;
			}
		} catch(Exception e){
		 	return false;
		}
		return true;
	}

    @Override
    protected void recycle() {
	    super.recycle();

	    try {
		    // initComponents discards the old fields and builds fresh ones, so the typed values
		    // are lost until the map lookups below restore them.
		    initComponents();
	    }
	    catch(Exception e) {
		    // On a rendering failure the problem is shown and logged, and the lookups below still
		    // run against whatever fields exist.
		    setProblem("Error during rendering page. Please go back and refresh data.");
		    N1KVLogger.info(e.toString());
	    }
	    String vcUrl = (String) ApplicationHelper.wizData.getDataMap().get(vcUrlField.getName());
	    String vcUser = (String) ApplicationHelper.wizData.getDataMap().get(vcUserField.getName());
	    String vcPass = (String) ApplicationHelper.wizData.getDataMap().get(vcPassField.getName());
	    // The port is cast to Integer because allowNext stores it as a parsed int, not as text.
	    Integer vcPort = (Integer) ApplicationHelper.wizData.getDataMap().get(vcPortField.getName());

	    if (vcUrl != null) vcUrlField.setText(vcUrl);
	    if (vcUser != null) vcUserField.setText(vcUser);
	    if (vcPass != null) vcPassField.setText(vcPass);
	    // When no port was saved, the default "443" set in initComponents stays.
	    if (vcPort != null) vcPortField.setText(Integer.toString(vcPort.intValue()));
    }

    // Object takes data from the page and populates it to the map.  This also handles logic for where to go from here.
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
	    String vcUrl = vcUrlField.getText();
	    String vcUser = vcUserField.getText();
	    // getPassword returns a char array, so it is wrapped in a String for the blank check.
	    String vcPassword = new String(vcPassField.getPassword());

	    // Trimmed lengths are checked here, so a value made only of spaces keeps the user on the
	    // page.
	    if( vcUrl == null || vcUser == null || vcPassword == null || vcUrl.trim().length() == 0 ||
			    vcUser.trim().length() == 0 || vcPassword.trim().length() == 0) {
		    return(WizardPanelNavResult.REMAIN_ON_PAGE);
	    }

	    // Keys are the component names "vcUrl", "vcUserField", "vcPassField" and "vcPort", the
	    // same keys recycle reads back.
	    ApplicationHelper.wizData.getDataMap().put(vcUrlField.getName(), vcUrlField.getText());
	    ApplicationHelper.wizData.getDataMap().put(vcUserField.getName(), vcUserField.getText());
	    ApplicationHelper.wizData.getDataMap().put(vcPassField.getName(), new String(vcPassField.getPassword()));
	    ApplicationHelper.wizData.getDataMap().put(vcPortField.getName(), Integer.parseInt(vcPortField.getText()));
	    N1KVLogger.info("URL get name: "+vcUrlField.getName());

	    // configFile is written only when absent, so a value already stored by ConfigListener or
	    // an earlier pass is kept. Otherwise it becomes TRUE only if chooseConfig exists and is
	    // selected.
	    Boolean b = (Boolean) ApplicationHelper.wizData.getDataMap().get("configFile");
	    if(b == null) {
		    if(chooseConfig != null && chooseConfig.isSelected()) {
			    ApplicationHelper.wizData.getDataMap().put("configFile", Boolean.TRUE);
		    }
		    else {
			    ApplicationHelper.wizData.getDataMap().put("configFile", Boolean.FALSE);
		    }
	    }

	    // "1000V" starts LoadData, "1010" starts Load1010Data, and any other or missing value
	    // returns null.
	    String appliance = (String) ApplicationHelper.wizData.getDataMap().get("appliance");
	    if(appliance != null) {
		    if(appliance.equals("1000V")) return(new LoadData());
		    else if(appliance.equals("1010")) return(new Load1010Data());
	    }
	    return(null);
    }

    private void initComponents() {

	    // Clearing first keeps a repeat call from recycle from stacking a second form on the page.
	    removeAll();
	    // The add helpers below read these constraints, so they must exist before the first row is
	    // added.
	    initConstraints();

	    JPanel form = new JPanel();

	    form.setLayout(new GridBagLayout());
	    this.form = form;

	    // Placing the form at NORTH keeps the rows at the top instead of stretching them over the
	    // page height.
	    setLayout(new BorderLayout());
	    add(form, BorderLayout.NORTH);
	    //vCenter IP address / hostname
	    addLabel("IP Address / Hostname",form);
	    vcUrlField = new JTextField(15);
	    vcUrlField.setName("vcUrl");
	    vcUrlField.setToolTipText("IP Address of vCenter Server x.x.x.x");
	    addLastField(vcUrlField, form);

	    //VC Port 
	    addLabel("Port (https only)",form);
	    vcPortField = new JTextField(15);
	    vcPortField.setName("vcPort");
	    // Prefills the standard HTTPS port, which recycle keeps when no port was saved.
	    vcPortField.setText("443");
	    addLastField(vcPortField, form);

	    //vCenter User ID
	    addLabel("User ID",form);
	    vcUserField = new JTextField(15);
	    vcUserField.setName("vcUserField");
	    addLastField(vcUserField, form);
	    vcUserField.setToolTipText("User needs administrator privileges");

	    //vCenter Password
	    addLabel("Password",form);
	    vcPassField = new JPasswordField(15);
	    vcPassField.setName("vcPassField");
	    addLastField(vcPassField, form);
	    vcPassField.setEchoChar('*');

    }

    public void initConstraints()
    {
	    // lastConstraints ends a row (REMAINDER) and lets the field take spare width (weightx 1).
	    // The label and middle variants are cloned from it, so they share its fill, anchor and
	    // one-pixel insets.
	    lastConstraints = new GridBagConstraints();
	    lastConstraints.fill = GridBagConstraints.HORIZONTAL;
	    lastConstraints.anchor = GridBagConstraints.NORTHWEST;
	    lastConstraints.weightx = 1;
	    lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    lastConstraints.insets = new Insets(1, 1, 1, 1);
	    middleConstraints = (GridBagConstraints)lastConstraints.clone();
	    // RELATIVE makes a middle field the next-to-last cell of its row.
	    middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

	    labelConstraints = (GridBagConstraints)lastConstraints.clone();
	    labelConstraints.weightx = 0;
	    // Labels take one cell and no spare width, so each row is a fixed label followed by a
	    // stretched field.
	    labelConstraints.gridwidth = 1;
    }

    public void addLastField(Component c, Container parent)
    {
	    // The cast requires the parent to use GridBagLayout, as form does.
	    GridBagLayout gbl = (GridBagLayout)parent.getLayout();
	    gbl.setConstraints(c, lastConstraints);
	    parent.add(c);
    }

    public void addLabel(Component c, Container parent)
    {
	    GridBagLayout gbl = (GridBagLayout)parent.getLayout();
	    gbl.setConstraints(c, labelConstraints);
	    parent.add(c);
    }

    /**
     * Wraps the text in a JLabel, adds it with label constraints, and returns it.
     */
    public JLabel addLabel(String s, Container parent)
    {
	    JLabel c = new JLabel(s);
	    addLabel(c, parent);
	    return c;
    }

    public void addMiddleField(Component c, Container parent)
    {
	    GridBagLayout gbl = (GridBagLayout)parent.getLayout();
	    gbl.setConstraints(c, middleConstraints);
	    parent.add(c);
    }

    /**
     * Each field's setName value doubles as its data map key.
     */
    JTextField vcUrlField = null;
    JTextField vcPortField = null;
    JTextField vcUserField = null;
    JPasswordField vcPassField = null;
    JPanel form;
    JLabel configLabel = null; 
    /**
     * Read by allowNext and ConfigListener. initComponents does not create it, so allowNext checks
     * it for null.
     */
    JRadioButton chooseConfig = null; 
    JRadioButton chooseNoConfig  = null; 
    ButtonGroup configFile = null;
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;

    /**
     * Stores the radio selection as configFile on every click. It dereferences chooseConfig, so it
     * may only be attached once that button exists.
     */
    class ConfigListener implements ActionListener {
	    public void actionPerformed(ActionEvent e) {
		    boolean config = false;
		    if( chooseConfig.isSelected()) {
			    config = true;
		    } else {
			    config = false;
		   } 
		    N1KVLogger.info("Saving Config value: "+ config);
		    ApplicationHelper.wizData.getDataMap().put("configFile", config);
	    }
    }

    /**
     * Exposes the protected setBusy to code outside the page.
     */
    public void setPageBusy(boolean status) {
	    setBusy(status);
    }

    /* LoadData is a result object nested within VcCredentialsPage. It is responsible for
       connecting to Vcenter, and loading the inventory and Datacenters to be used later. */
    class LoadData extends WizardPanelNavResult
    {
	    /**
	     * Marks the page busy as soon as allowNext creates the result. Every exit from start
	     * clears it again.
	     */
	    LoadData() {
		    setBusy(true);
	    }
	    /**
	     * Runs connection, inventory and datacenter loading in that order. Each step gets the form
	     * panel, and any false result stops the chain with REMAIN_ON_PAGE.
	     */
	    public void start(Map settings, ResultProgressHandle progress) {
            final VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();
		    try {
			    progress.setBusy("Connecting...");
			    if(!vsmInstallationController.createVcConnection(form)) {
				    // Connection to vCenter Server failed, refuse to go to next page
				    setBusy(false);
				    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
				    return;
			    }
			    progress.setBusy("Retrieving Hosts...");
			    if(!vsmInstallationController.loadVcInventory(form)) {
				    // Load inventory failed, refuse to go to next page
				    setBusy(false);
				    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
				    return;
			    }
			    if(!vsmInstallationController.loadDatacenters(form)) {
				    // Load Datacenter failed, refuse to go to next page
				    setBusy(false);
				    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
				    return;
			    }
			    // if we get this far one way or another, we're good
			    setBusy(false);
			    progress.finished(WizardPanelNavResult.PROCEED);
		    }
		    catch(InstallerException e) {
			    N1KVLogger.info(ApplicationHelper.stack2string(e));
			    setBusy(false);
			    progress.failed(e.getMessage(), true);
		    }
	    }
    }

    /* Load1010Data is a result object nested within VcCredentialsPage. It is responsible for
       connecting to Vcenter, and validating it. 
       */
    class Load1010Data extends WizardPanelNavResult
    {
	    Load1010Data() {
		    setBusy(true);
	    }
	    /**
	     * Same pattern as LoadData, but a validateVcServer check replaces the inventory load,
	     * giving the order connect, validate, then load datacenters.
	     */
	    public void start(Map settings, ResultProgressHandle progress) {
            final VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();
		    try {
			    progress.setBusy("Connecting...");
			    if(!vsmInstallationController.createVcConnection(form)) {
				    // Connection to vCenter Server failed, refuse to go to next page
				    setBusy(false);
				    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
				    return;
			    }
			    if(!vsmInstallationController.validateVcServer(form)) {
				    // vCenter Server validation failed, refuse to go to next page
				    setBusy(false);
				    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
				    return;
			  } else {
				    progress.setBusy("Retrieving Datacenters...");
				    // validation was successful, lets get datacenters
				    if(!vsmInstallationController.loadDatacenters(form)) {
					    // Load Datacenter failed, refuse to go to next page
					    setBusy(false);
					    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
					    return;
				    }
			    }
			    // if we get this far one way or another, we're good
			    setBusy(false);
			    progress.finished(WizardPanelNavResult.PROCEED);
		    }
		    catch(InstallerException e) {
			    N1KVLogger.info(ApplicationHelper.stack2string(e));
			    setBusy(false);
			    progress.failed(e.getMessage(), true);
		    }
	    }
    }

    /* Background task for rollback processing; it currently only waits and reports completion.
       */

    public class Rollback extends SwingWorker<Boolean, Object> {

	    int step;
	    JOptionPane pane;

	    /**
	     * Keeps the step number and the dialog pane that done updates.
	     */
	    Rollback(int step, JOptionPane pane) {
		    this.step = step;
		    this.pane = pane;
	    }
	    @Override
	    protected Boolean doInBackground() throws Exception {
		    // The returned flag becomes the value done reads through get().
		    return rollBack(step);
	    }

	    /**
	     * Returns true after the wait completes. If the sleep is interrupted, the exception is
	     * logged and false is returned.
	     */
	    public boolean rollBack(int step) {
		    ApplicationHelper.getVsmInstallationController();
		    try {
			    // No rollback steps are performed; only a fixed wait
			    Thread.sleep(1000 * 10);
			    N1KVLogger.info("Rollback complete.");
			    return true;
		    }
		    catch(Exception e) {
			    N1KVLogger.info(ApplicationHelper.stack2string(e));
		    }
		    return false;
	    }

	    @Override
	    protected void done() {
		    Boolean result;
		    try {
			    result = get();
			    // A true result shows "Rollback complete." and a false one shows "Rollback
			    // failed.".
			    if(result) pane.setMessage("Rollback complete.");
			    else pane.setMessage("Rollback failed.");
			    pane.setEnabled(true);
		    }
		    catch(Exception ignore) {
			    // If get() throws, the pane is still re-enabled, but its message is left
			    // unchanged.
			    pane.setEnabled(true);
		    }
	    }
    }
}
