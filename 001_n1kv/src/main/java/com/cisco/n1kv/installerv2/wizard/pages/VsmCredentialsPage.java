/*
 * Collects the VSM address, the fixed "admin" user name, the password and, for a vCenter install,
 * an SVS datacenter, then checks and applies them through the installer controllers.
 * validateContents uses validateIp and a non-empty password check to enable forward navigation.
 * allowNext and allowFinish copy the entries into the shared ApplicationHelper.wizData map and
 * return a LoadData result, whose start method reads the map back. On the standalone path it
 * connects to the VSM and verifies its SVS connection; on the vCenter path it registers the
 * extension and creates the SVS connection. Any error is shown in a dialog and keeps the wizard on
 * this page. The layout helpers depend on initConstraints having filled the three constraint
 * fields first.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VemInstallationController;
import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.utils.vmware.UpgradeHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * VSM Login page
 * 
 */
public class VsmCredentialsPage extends WizardPage
{

	private static final long serialVersionUID = 1L;

	// N1K Logger
	private static Logger N1KVLogger = Logger.getLogger(VsmCredentialsPage.class.getName());

	public VsmCredentialsPage()
	{
		super("com.cisco.n1kv.installer.wizard.VSMCredentialsPage", "Enter VSM IP & Credentials");
		ApplicationHelper.addFileHandler(N1KVLogger);
		// initComponents reads "vcInstall" and "datacenters" from wizData, so an earlier page must
		// store them before this page is constructed.
		initComponents();
	}

	/**
     * Return the description of the page. The description will be used by the
     * wizard's navigation panel.
     */
	public static String getDescription()
	{
		// Returns the same text the constructor passes to super as the page title.
		return "Enter VSM IP & Credentials";
	}

	/**
	 * Method to validate the location of the VSM/Credentials. The IP is validated octet by octet
	 */
	@Override
	protected String validateContents(Component component, Object event)
	{
		// return a string containing a description of the invalid input, or null if valid
		if (vsmIP == null || (!validateIp(vsmIP)))
			return "Please enter a valid VSM IP address. (i.e. 192.168.0.10)";
		// A password of only spaces passes this check, because it only tests length, but allowNext
		// trims it to length 0 and keeps the wizard on the page.
		if (vsmPassField == null || vsmPassField.getText().length() == 0)
			return "Enter a valid Nexus 1000V VSM Password";
		// 1: forward navigation allowed (continue)
		setForwardNavigationMode(1);
		return null;
	}

	/**
	 * Validate and save data for the Next button
	 */
	@Override
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
	{
	    // The user field is fixed to "admin" and is not editable, so in practice this check turns
	    // on the password alone.
	    String vsmUser = vsmUserField.getText();
        String vsmPassword = new String(vsmPassField.getPassword());
		if (vsmUser == null || vsmPassword == null || vsmUser.trim().length() == 0 || vsmPassword.trim().length() == 0)
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		// The same IP is stored under both "N1KVIP" and "sshIp"; LoadData.start later reads
		// "sshIp" and "vsmPassword" back from this map on the vCenter path.
		ApplicationHelper.wizData.getDataMap().put("N1KVIP", vsmIP.getText());
		ApplicationHelper.wizData.getDataMap().put("sshIp", vsmIP.getText());
		ApplicationHelper.wizData.getDataMap().put("vsmUser", vsmUserField.getText());
		ApplicationHelper.wizData.getDataMap().put("vsmPassword", new String(vsmPassField.getPassword()));
		// dcSvs exists only on a vCenter install, so on other installs the "dcSvs" key is left as
		// it was. On a vCenter install the stored value is the selected Datacenter object itself.
		if (dcSvs != null)
			ApplicationHelper.wizData.getDataMap().put("dcSvs", dcSvs.getSelectedItem());
		// Creating LoadData marks the page busy at once; the checks run later in LoadData.start.
		return new LoadData();
	}

	/**
	 * Validate and save data for the Finish button
	 */
	@Override
	public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard)
	{
	    // Mirrors allowNext step for step, so Finish stores the same keys and runs the same
	    // LoadData checks.
	    String vsmUser = vsmUserField.getText();
        String vsmPassword = new String(vsmPassField.getPassword());
	    if (vsmUser == null || vsmPassword == null || vsmUser.trim().length() == 0 || vsmPassword.trim().length() == 0)
            return WizardPanelNavResult.REMAIN_ON_PAGE;
		ApplicationHelper.wizData.getDataMap().put("N1KVIP", vsmIP.getText());
		ApplicationHelper.wizData.getDataMap().put("sshIp", vsmIP.getText());
		ApplicationHelper.wizData.getDataMap().put("vsmUser", vsmUserField.getText());
		ApplicationHelper.wizData.getDataMap().put("vsmPassword", new String(vsmPassField.getPassword()));
		if (dcSvs != null)
			ApplicationHelper.wizData.getDataMap().put("dcSvs", dcSvs.getSelectedItem());
		return new LoadData();
	}
	
	/**
	 * Validate the IP field by checking its four dot-separated octets
	 */
	static protected boolean validateIp(JTextField jtf)
	{
		if (jtf == null)
			return false;

		// Parse field to an IP
		String text = jtf.getText();
		if (text == null)
		{
			N1KVLogger.info("1");
			return false;
		}
		else
		{
			// StringTokenizer drops empty tokens, so repeated, leading or trailing dots are
			// refused on their own.
			StringTokenizer st = new StringTokenizer(text, ".");
			// IP has 4 octets
			if (st.countTokens() != 4 || text.startsWith(".") || text.endsWith(".") || text.indexOf("..") >= 0)
				return false;

			// Validate each octet
			while (st.hasMoreTokens())
			{
				try
				{
					// Non-numeric octets such as "x" or " 1" make parseInt throw, and the catch
					// turns that into false. Digits out of range, such as "300", are parsed and
					// then rejected by the range test.
					int val = Integer.parseInt(st.nextToken());
					// IP Address cannot have a value < 0 or > 255
					if (val < 0 || val > 255)
						return false;
				}
				catch (Exception e)
				{
					return false;
				}
			}
		}
		// All valid, return true
		return true;
	}

	private void initComponents()
	{

		// The constraint fields must exist before any addLabel or addLastField call, since those
		// helpers pass them to the layout.
		initConstraints();

		form = new JPanel();
		// The add helpers cast the parent's layout to GridBagLayout, so form needs this layout
		// before any row is added.
		form.setLayout(new GridBagLayout());

		this.setLayout(new BorderLayout());
		this.add(form, BorderLayout.NORTH);

		addLabel("VSM IP Address ", form);
		vsmIP = new JTextField();
		vsmIP.setName("vsmIP");
		String ip = (String) ApplicationHelper.wizData.getDataMap().get("N1KVIP");

		// The stored IP is discarded; the field starts empty
		ip = null;
		ip = "";
		if (ip != null)
		{
			vsmIP.setText(ip);
		}
		// Because ip is always "" here, the null check always passes and "sshIp" is reset to an
		// empty string each time the page is built. It stays empty until allowNext overwrites it.
		ApplicationHelper.wizData.getDataMap().put("sshIp", ip);
		addLastField(vsmIP, form);

		addLabel("VSM User Name ", form);
		vsmUserField = new JTextField();
		vsmUserField.setName("vsmUser");
		// The vCenter path in LoadData also hard-codes "admin" when it builds the N1kv object, so
		// this value and that one must agree.
		vsmUserField.setText("admin");
		vsmUserField.setEditable(false);
		addLastField(vsmUserField, form);

		addLabel("VSM Password ", form);
		vsmPassField = new JPasswordField();
		vsmPassField.setName("vsmPassField");
		addLastField(vsmPassField, form);
		vsmPassField.setEchoChar('*');

		isVC = false;
		Boolean vcInstall = (Boolean) ApplicationHelper.wizData.getDataMap().get("vcInstall");
		// isVC is fixed when the page is built, so a later change to "vcInstall" does not change
		// which branch LoadData.start takes.
		if (vcInstall != null && vcInstall == true)
		{
			isVC = true;
		}

		if (isVC)
		{ // Obtain the datacenter list for the vCenter
			ArrayList<Datacenter> dc = (ArrayList<Datacenter>) ApplicationHelper.wizData.getDataMap().get("datacenters");
			addLabel("SVS Datacenter Name", form);
			// A missing "datacenters" entry makes dc null, and toArray then throws a
			// NullPointerException. The combo box shows each Datacenter through its toString.
			dcSvs = new JComboBox(dc.toArray());
			dcSvs.setName("datacenterName");
			addLastField(dcSvs, form);
		}
	}

	public void initConstraints()
	{
		// All three constraints share fill, anchor and insets through clone. lastConstraints ends
		// a row (REMAINDER), middleConstraints is next-to-last (RELATIVE), and labelConstraints
		// takes one cell with weightx 0. A label plus a last field therefore form a two-column row
		// in which only the field widens.
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1.0;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);

		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		labelConstraints.weightx = 0.0;
		labelConstraints.gridwidth = 1;
	}

	public void addLastField(Component c, Container parent)
	{
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		// GridBagLayout.setConstraints stores a copy, so the same constraints object can be reused
		// for every row.
		gbl.setConstraints(c, lastConstraints);
		parent.add(c);
	}

	public void addLabel(Component c, Container parent)
	{
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, labelConstraints);
		parent.add(c);
	}

	public JLabel addLabel(String s, Container parent)
	{
		JLabel c = new JLabel(s);
		addLabel(c, parent);
		return c;
	}

	public void addMiddleField(Component c, Container parent)
	{
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, middleConstraints);
		parent.add(c);
	}

	// Variable Fields
	JTextField vsmIP = null;
	JTextField vsmUserField = null;
	JPasswordField vsmPassField = null;
	/**
	 * Stays null unless initComponents saw vcInstall set to true.
	 */
	JComboBox dcSvs = null;

	// Data Storage/Form Setup
	JPanel form = null;
	/**
	 * Set in initComponents and read by LoadData.start to choose between the standalone path and
	 * the vCenter path.
	 */
	boolean isVC;

	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;

	/**
	 * Method to handle the Installers data requirements/load any settings uploaded from the VSM
	 */
	class LoadData extends WizardPanelNavResult
	{
		LoadData()
		{
			// Set busy here, before start runs; each branch in start clears it before calling
			// progress.finished.
			VsmCredentialsPage.this.setBusy(true);
		}

		/**
		 * Transition call which leads to the next configuration window in the installer
		 */
		@Override
		public void start(Map settings, ResultProgressHandle progress)
		{

		    VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();
		    VemInstallationController vemInstallationController = ApplicationHelper.getVemInstallationController();

		    progress.setBusy("Verifying...");
            // Non-vCenter Install
            if (!isVC){
                // The appliance string selects which verification runs after the VSM connection
                // succeeds.
                String appliance = (String) ApplicationHelper.wizData.getDataMap().get("appliance");
                try {
                    //If standalone nexus 1000V installer
                    boolean isStandaloneNexus1000VInstallation = vemInstallationController.isNexus1000VInstallation(appliance) && 
                                                                 vemInstallationController.isStandaloneInstallation();
                    
                    // Anything other than a standalone Nexus 1000V install throws
                    // UnknownServiceException, only so that its catch block shows the
                    // standalone-only message.
                    if(isStandaloneNexus1000VInstallation){
                        vemInstallationController.connectToVsm();
                    } else {
                        throw new UnknownServiceException();
                    }
                    
                    //Loaded switch "1000V"
                    if(appliance.equals("1000V")){
                        progress.setBusy("Validating Configurations...");
                        // "1000V" verifies the SVS connection for a fresh install. "1000V_Upgrade"
                        // verifies it for an upgrade and then loads properties from the same
                        // UpgradeHelper. Any other appliance proceeds without either check.
                        UpgradeHelper upHelp = vemInstallationController.getUpgradeHelper();
                        vemInstallationController.verifySvsConnectionForInstall(upHelp);
                    }//Loaded switch "1000V_Upgrade"
                    else if(appliance.equals("1000V_Upgrade")){
                        progress.setBusy("Retrieving Configurations...");
                        UpgradeHelper upHelp = vemInstallationController.getUpgradeHelper();
                        vemInstallationController.verifySvsConnectionForUpgrade(upHelp);
                        vemInstallationController.loadPropertiesFromUpgradeHelper(upHelp);
                    }else{
                        setBusy(false);
                        progress.finished(WizardPanelNavResult.PROCEED);
                        return;
                    }
                    setBusy(false);
                    progress.finished(WizardPanelNavResult.PROCEED);
                    return;
                }catch (UnknownServiceException e){
                    // UnknownServiceException is a subclass of IOException, so this catch must
                    // stay ahead of the IOException catch, or the standalone-only message would
                    // never be shown.
                    setBusy(false);
                    JOptionPane.showMessageDialog(
                            form,
                            new JComponent[] { new JLabel(
                                    "Error: Please note, only standalone redundancy modes are currently supported in the Nexus 1000V installer application.")},
                                    "Error", JOptionPane.ERROR_MESSAGE);                
                    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
                    return;
                }
                catch (IOException e) {
                    // An IOException and any other unexpected exception both show the same
                    // authentication and SSH message.
                    setBusy(false);
                    JOptionPane.showMessageDialog(
                            form,
                            new JComponent[] { new JLabel(
                                    "Error: Authentication error. Please check your entry and try again. Please note SSH must be enabled on the VSM to use the installer application.")},
                                    "Error", JOptionPane.ERROR_MESSAGE);                
                    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
                    return;
                }
                catch (InstallerException e) {
                    // An InstallerException shows the exception's own message rather than a fixed
                    // text.
                    setBusy(false);
                    JOptionPane.showMessageDialog(
                            form,
                            new JComponent[] { new JLabel(
                                    "Error: " + e.getMessage())},
                                    "Error", JOptionPane.ERROR_MESSAGE);                
                    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
                    return;
                }                 
                catch(Exception e){
                    setBusy(false);
                    JOptionPane.showMessageDialog(
                            form,
                            new JComponent[] { new JLabel(
                                    "Error: Authentication error. Please check your entry and try again. Please note SSH must be enabled on the VSM to use the installer application.")},
                                    "Error", JOptionPane.ERROR_MESSAGE);                
                    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
                    return;                    
                }
            }//vCenter Install Code
			else{
			    // These values come from the map that allowNext filled just before this result was
			    // returned.
			    String n1kIp = (String) ApplicationHelper.wizData.getDataMap().get("sshIp");
			    String n1kPass = (String) ApplicationHelper.wizData.getDataMap().get("vsmPassword");
			    progress.setBusy("Validating Configurations...");
		    
                try {
                    // The steps run in order: SSH validation, the SVS connection check, extension
                    // registration, SVS connection creation and install validation. An
                    // InstallerException at any step skips the remaining steps. Other exception
                    // types are not caught in this branch.
                    vemInstallationController.validateN1kSshConfiguration(n1kIp, n1kPass);
                    vemInstallationController.checkForActiveSvsConnection(n1kIp,n1kPass);
                    N1kv n1kv = new N1kv();
                    
                    n1kv.setIpAddress(n1kIp);
                    n1kv.setUsername("admin");
                    n1kv.setPassword(n1kPass);
                    
                    progress.setBusy("Registering Extension...");
                    vsmInstallationController.registerN1kvExtension(n1kv);
                    progress.setBusy("Creating SVS Connection...");
                    vemInstallationController.createSvsConnection(n1kv);
                    progress.setBusy("Validating Install...");
                    vsmInstallationController.validateInstall(n1kv);
                } catch (InstallerException e) {
                    setBusy(false);
                    JOptionPane.showMessageDialog(
                            form,
                            new JComponent[] { new JLabel(
                                    "Error: " + e.getMessage())},
                                    "Error", JOptionPane.ERROR_MESSAGE);                
                    progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
                    return;
                }
                // This point is reached only when all five vCenter steps finish without an
                // InstallerException.
                setBusy(false);
                progress.finished(WizardPanelNavResult.PROCEED);
                return;
			}
		}
	}
}
