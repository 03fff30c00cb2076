package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Page that collects vCenter address, port, user and password. For the "1000V" appliance it also
 * offers a config-file choice. On Next it connects and loads the inventory and datacenters, or
 * only the datacenters, depending on the appliance.
 */
public class VCCredentialsPage extends WizardPage {

	private static final long serialVersionUID = 1L;
	/**
	 * N1KVLogger logger
	 */
	private static Logger N1KVLogger = Logger.getLogger(VCCredentialsPage.class.getName());

	/**
	 * VC Credentials Page
	 */
	public VCCredentialsPage() {
		super(VCCredentialsPage.class.getName(), "Enter vCenter Credentials");
		// Adds the shared file handler to this logger once.
		VSMInstallWizard.addFileHandler(N1KVLogger);
		initComponents();
	}

	/**
	 * Getter for the description of the wizard step
	 * 
	 * @return String - describing the wizard step
	 */
	public static String getDescription() {
		return "Enter vCenter Credentials";

	}

	/**
	 * validateContents method for validating the step configuration
	 * 
	 * @param component
	 * @param event
	 * @return String - containing the problem if it exists
	 */
	@Override
	protected String validateContents(Component component, Object event) {
		// The address is only checked for length (at most 128 characters); a blank address passes
		// here but is caught in allowNext.
		if (vcUrlField == null || vcUrlField.getText().length() > 128) {
			return "Enter a valid vCenter IP address or hostname.";
		}
		// The port must parse as an int from 1 to 65535: "443" passes, while "0", "70000" and "
		// 443" fail, since parseInt does not trim.
		if (vcPortField == null || validateVcPort() == false) {
			return "Enter a valid vCenter IP Port (between 1-65535, i.e. 443)";

		}

		if ((vcUserField == null) || (vcUserField.getText().length() == 0)) {
			return "Enter a valid vCenter User ID (i.e. Administrator)";
		}
		if ((vcPassField == null) || (vcPassField.getText().length() == 0)) {
			return "Enter a valid vCenter Password";
		}
		// allow continuing to the next step
		setForwardNavigationMode(1);
		// Returning null means no problem, which lets the wizard continue.
		return null;
	}

	/**
	 * Validate the IP port user input
	 * 
	 * @return boolean true if section is valid, else false
	 */
	private boolean validateVcPort() {
		String text = vcPortField.getText();
		if (text == null) {
			return false;
		}
		try {
			int val = Integer.parseInt(text);
			if ((val < 1) || (val > 65535)) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Check whether the vCenter input is a dotted IPv4 address
	 * 
	 * @return boolean true if the input is an IP address, else false
	 */
	private boolean validateVcUrl() {
		String text = vcUrlField.getText();
		if (text == null) {
			N1KVLogger.info("1");
			return false;
		}
		StringTokenizer tokenizer = new StringTokenizer(text, ".");
		if (tokenizer.countTokens() != 4 || text.startsWith(".") || text.endsWith(".") || text.indexOf("..") >= 0) {
			return false;
		}
		while (tokenizer.hasMoreTokens()) {
			try {
				int val = Integer.parseInt(tokenizer.nextToken());
				if ((val < 0) || (val > 255)) {
					return false;
				}
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Redraw the wizard step and populate existing user configuration
	 * information
	 */
	@Override
	protected void recycle() {
		// initComponents replaces every field, so saved values are restored only after the
		// rebuild; otherwise the fresh defaults (empty text, port 443) would show.
		super.recycle();

		try {
			initComponents();
		} catch (Exception e) {
			setProblem("Error during rendering page. " + "Please go back and refresh data.");
			N1KVLogger.info(e.toString());
		}

		// getWizardData

		String vcUrl = (String) VSMInstallWizard.wizData.getDataMap().get(vcUrlField.getName());
		String vcUser = (String) VSMInstallWizard.wizData.getDataMap().get(vcUserField.getName());
		String vcPass = (String) VSMInstallWizard.wizData.getDataMap().get(vcPassField.getName());
		// allowNext stores the port as an Integer, so this cast matches.
		Integer vcPort = (Integer) VSMInstallWizard.wizData.getDataMap().get(vcPortField.getName());

		// If exists, restore corresponding values
		if (vcUrl != null) {
			vcUrlField.setText(vcUrl);
		}

		if (vcUser != null) {
			vcUserField.setText(vcUser);
		}

		if (vcPass != null) {
			vcPassField.setText(vcPass);
		}
		if (vcPort != null) {
			vcPortField.setText(Integer.toString(vcPort.intValue()));
		}

		String appliance = (String) VSMInstallWizard.wizData.getDataMap().get("appliance");
		// The radio buttons exist only for "1000V", the same condition initComponents uses to
		// create them.
		if ((appliance != null) && (appliance.equals("1000V"))) {
			boolean config = false;
			Boolean configFlag = (Boolean) VSMInstallWizard.wizData.getDataMap().get("configFile");
			if (configFlag != null) {
				if (configFlag.booleanValue() == true) {
					config = true;
				}
			}

			if (config) {
				chooseConfig.setSelected(true);
				chooseNoConfig.setSelected(false);
			} else {
				chooseConfig.setSelected(false);
				chooseNoConfig.setSelected(true);
			}
		}
	}

	/**
	 * Method activated after user selects next, page navigation
	 * 
	 * @param stepName
	 * @param settings
	 * @param wizard
	 * @return WizardPanelNavResult to load the data, REMAIN_ON_PAGE if the
	 *         entries are incomplete, or null
	 */
	@Override
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {

		String vcUrl = vcUrlField.getText();
		String vcUser = vcUserField.getText();
		String vcPassword = new String(vcPassField.getPassword());

		// Entries that are empty or only whitespace keep the user on this page.
		if ((vcUrl == null) || (vcUser == null) || (vcPassword == null) || (vcUrl.trim().length() == 0) || (vcUser.trim().length() == 0) || (vcPassword.trim().length() == 0)) {
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}

		// The component names are the data map keys; LoadData and Load1010Data read "vcUrl",
		// "vcUserField", "vcPassField" and "vcPort" literally.
		VSMInstallWizard.wizData.getDataMap().put(vcUrlField.getName(), vcUrlField.getText());
		VSMInstallWizard.wizData.getDataMap().put(vcUserField.getName(), vcUserField.getText());
		VSMInstallWizard.wizData.getDataMap().put(vcPassField.getName(), new String(vcPassField.getPassword()));
		// Stored as an Integer; recycle and the loaders cast it back and unbox it.
		VSMInstallWizard.wizData.getDataMap().put(vcPortField.getName(), Integer.parseInt(vcPortField.getText()));

		N1KVLogger.info("URL get name: " + vcUrlField.getName());

		Boolean configFlag = (Boolean) VSMInstallWizard.wizData.getDataMap().get("configFile");

		// configFile is written here only when still unset; once ConfigListener has recorded a
		// click, that choice is kept.
		if (configFlag == null) {
			if ((chooseConfig != null) && (chooseConfig.isSelected())) {
				VSMInstallWizard.wizData.getDataMap().put("configFile", true);
			} else {
				VSMInstallWizard.wizData.getDataMap().put("configFile", false);
			}
		}

		String appliance = (String) VSMInstallWizard.wizData.getDataMap().get("appliance");

		// "1000V" loads inventory and datacenters, "1010" datacenters. Any other value, including
		// "1000V_Upgrade", returns null without connecting.
		if (appliance != null) {
			if (appliance.equals("1000V")) {
				return new LoadData();
			} else if (appliance.equals("1010")) {
				return new Load1010Data();
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Initialize the components of the page
	 */
	private void initComponents() {
		// recycle calls this again, so old components must be removed before new ones are added.
		removeAll(); // We need to clear all components prior to adding the
						// necessary ones

		initConstraints();

		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());
		setLayout(new BorderLayout());
		add(form, BorderLayout.NORTH);

		addLabel("vCenter IP", form);
		vcUrlField = new javax.swing.JTextField(15);
		vcUrlField.setName("vcUrl");
		addLastField(vcUrlField, form);

		addLabel("Port (https only)", form);
		vcPortField = new javax.swing.JTextField(15);
		vcPortField.setName("vcPort");
		// Default port; recycle overwrites it when a port was saved earlier.
		vcPortField.setText("443");
		addLastField(vcPortField, form);

		addLabel("vCenter User ID", form);
		vcUserField = new javax.swing.JTextField(15);
		vcUserField.setName("vcUserField");
		addLastField(vcUserField, form);

		addLabel("vCenter Password", form);
		vcPassField = new javax.swing.JPasswordField(15);
		vcPassField.setName("vcPassField");
		addLastField(vcPassField, form);

		vcPassField.setEchoChar('*');

		String appliance = (String) VSMInstallWizard.wizData.getDataMap().get("appliance");
		if ((appliance != null) && (appliance.equals("1000V"))) {
			// Add config file or no config file choice
			JPanel chooseConfigPanel = new JPanel();
			chooseConfigPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

			configLabel = new JLabel("Use a configuration file:");

			chooseConfig = new JRadioButton("Yes");
			chooseNoConfig = new JRadioButton("No");
			ConfigListener listener = new ConfigListener();
			chooseNoConfig.addActionListener(listener);
			chooseConfig.addActionListener(listener);
			// "No" is preselected, which matches allowNext storing false when nothing was clicked.
			chooseNoConfig.setSelected(true);
			configFile = new ButtonGroup();
			configFile.add(chooseConfig);
			configFile.add(chooseNoConfig);
			chooseConfigPanel.add(configLabel);
			chooseConfigPanel.add(chooseConfig);
			chooseConfigPanel.add(chooseNoConfig);

			addLastField(chooseConfigPanel, form);
		}
	}

	/**
	 * Function for creating the grid bag layout
	 */
	public void initConstraints() {
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1;
		// REMAINDER ends the row, so each "last" field takes the rest of its line.
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);
		// The clones share fill, anchor and insets. Middle fields stop before the last cell;
		// labels take one cell and get no extra width.
		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;
		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		labelConstraints.weightx = 0;
		labelConstraints.gridwidth = 1;
	}

	/**
	 * Function for adding fixed components to the GridBagLayout
	 * 
	 * @param component
	 * @param container
	 */
	public void addLastField(Component component, Container container) {
		GridBagLayout gbl = (GridBagLayout) container.getLayout();
		gbl.setConstraints(component, lastConstraints);
		container.add(component);
	}

	/**
	 * Function for adding labels to the GridBagLayout
	 * 
	 * @param component
	 * @param container
	 */
	public void addLabel(Component component, Container container) {
		GridBagLayout gbl = (GridBagLayout) container.getLayout();
		gbl.setConstraints(component, labelConstraints);
		container.add(component);
	}

	/**
	 * Function for creating labels to add to the GridBagLayout
	 * 
	 * @param text
	 * @param container
	 * @return JLabel
	 */
	public JLabel addLabel(String text, Container container) {
		JLabel result = new JLabel(text);
		addLabel(result, container);
		return result;
	}

	/**
	 * Function for adding middle fields to the GridBagLayout
	 * 
	 * @param component
	 * @param container
	 */
	public void addMiddleField(Component component, Container container) {
		GridBagLayout gbl = (GridBagLayout) container.getLayout();
		gbl.setConstraints(component, middleConstraints);
		container.add(component);
	}

	/**
	 * VC Credentials Variables
	 */
	javax.swing.JTextField vcUrlField = null;
	javax.swing.JTextField vcPortField = null;
	javax.swing.JTextField vcUserField = null;
	javax.swing.JPasswordField vcPassField = null;
	JLabel configLabel = null;
	JRadioButton chooseConfig = null; // Yes radio button
	JRadioButton chooseNoConfig = null; // No radio button
	ButtonGroup configFile = null; // Yes/No radio button
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;

	/**
	 * Radio command listener class
	 */
	class ConfigListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			boolean config = false;

			if (chooseConfig.isSelected()) {
				config = true;
			} else {
				config = false;
			}

			// Record the choice
			N1KVLogger.info("Saving Config value: " + config);
			// Saved on every click, so the choice is already in the map when allowNext runs.
			VSMInstallWizard.wizData.getDataMap().put("configFile", config);
		}
	}

	/**
	 * The Class LoadData
	 * 
	 * Class to load initial data as the user proceeds
	 */
	class LoadData extends WizardPanelNavResult {

		/**
		 * Creates a new instance of LoadData
		 */
		LoadData() {
			// The result starts busy; each outcome in start clears it again.
			setBusy(true);
		}

		/**
		 * Conduct Initial Connection to the host
		 * 
		 * @param settings
		 * @param progress
		 */
		@Override
		public void start(Map settings, final ResultProgressHandle progress) {
			progress.setBusy("Connecting...");

			String url = (String) VSMInstallWizard.wizData.getDataMap().get("vcUrl");
			String userName = (String) VSMInstallWizard.wizData.getDataMap().get("vcUserField");
			String password = (String) VSMInstallWizard.wizData.getDataMap().get("vcPassField");
			String vmName = "vm";
			String hostName = "host";
			// Unboxing needs "vcPort" in the map; allowNext puts it there before returning this
			// loader.
			int port = (Integer) VSMInstallWizard.wizData.getDataMap().get("vcPort");

			// Reads the page's address field rather than the map; false means the address is
			// treated as a hostname.
			if (validateVcUrl() == false) {
				N1KVLogger.info("VC Input: Hostname");
				VSMInstallWizard.wizData.getDataMap().put("vcType", "hostname");
			} else {
				N1KVLogger.info("VC Input: IP address");
				VSMInstallWizard.wizData.getDataMap().put("vcType", "ip");
			}

			N1KVLogger.info("new url: " + url + ":" + port);

			boolean exception = false;

			try {
				VcHelper.initVcHelper(url, userName, password, vmName, hostName, port);
			} catch (Exception e) {
				exception = true;
				String stackTrace = VSMInstallWizard.stack2string(e);
				N1KVLogger.severe(stackTrace);

				String outputMessage = null;
				boolean fail = false;

				// Shows the user the text after "faultString: " up to the end of that line. The 13
				// skipped characters are the marker itself. For example, "faultString: Cannot
				// complete login" gives "Cannot complete login".
				int start = stackTrace.indexOf("faultString: ");
				if (start != -1) {
					int end = stackTrace.indexOf('\n', start);
					if (end != -1) {
						outputMessage = stackTrace.substring(start + 13, end);
						if (outputMessage != null) {
							progress.failed(outputMessage + ". Please click next to check your entry and try again.", true);
						} else {
							fail = true;
						}
					} else {
						fail = true;
					}
				} else {
					fail = true;
				}

				// Used when the trace has no fault line or the line has no end.
				if (fail) {
					progress.failed("An unknown error has occurred. Please click next to check your entry and try again.", true);
				}

				// We need to reset the page
				setBusy(false);
			}

			try {
				// The second stage runs only when the connection succeeded; otherwise failure has
				// already been reported.
				if (!exception) {
					boolean vcValidation = VcHelper.validateVcSever();
					if (!vcValidation) {
						progress.failed("The provided IP address is not a VC Server instance. " + "Please provide a VC server IP address and try again.", true);
						setBusy(false);
					} else {

						Boolean configFlag = (Boolean) VSMInstallWizard.wizData.getDataMap().get("configFile");
						// The inventory tree is fetched only when no config file was chosen; it is
						// stored as "rootFolder" for later steps.
						if ((configFlag == null) || (!configFlag)) {
							// If config file isn't chosen, then tree is
							// necessary
							// This is where we grab inventory

							progress.setBusy("Retrieving Hosts...");
							Folder rootFolder = VcHelper.getInventory();

							VSMInstallWizard.wizData.getDataMap().put("rootFolder", rootFolder);
						}
						VSMInstallWizard.wizData.getDataMap().put("datacenters", VcHelper.getVcDatacenter());

						setBusy(false);
						progress.finished(WizardPanelNavResult.PROCEED);

					}
				}
			} catch (Exception e) {
				N1KVLogger.severe(VSMInstallWizard.stack2string(e));
				progress.failed(e.getMessage() + ". Please check your entry and try again.", true);
				setBusy(false);
			}
		}
	}

	/**
	 * The Class Load1010Data
	 * 
	 * Class to load initial data as the user proceeds
	 */
	class Load1010Data extends WizardPanelNavResult {

		/**
		 * Creates a new instance of Load1010Data
		 */
		Load1010Data() {
			setBusy(true);
		}

		/**
		 * Conduct Initial Connection to the host
		 * 
		 * @param settings
		 * @param progress
		 */
		@Override
		public void start(Map settings, final ResultProgressHandle progress) {
			progress.setBusy("Connecting...");

			String url = (String) VSMInstallWizard.wizData.getDataMap().get("vcUrl");
			String userName = (String) VSMInstallWizard.wizData.getDataMap().get("vcUserField");
			String password = (String) VSMInstallWizard.wizData.getDataMap().get("vcPassField");
			String vmName = "vm";
			String hostName = "host";
			int port = (Integer) VSMInstallWizard.wizData.getDataMap().get("vcPort");

			if (validateVcUrl() == false) {
				N1KVLogger.info("VC Input: Hostname");
				VSMInstallWizard.wizData.getDataMap().put("vcType", "hostname");
			} else {
				N1KVLogger.info("VC Input: IP address");
				VSMInstallWizard.wizData.getDataMap().put("vcType", "ip");
			}

			N1KVLogger.info("new url: " + url + ":" + port);

			boolean exception = false;

			try {
				VcHelper.initVcHelper(url, userName, password, vmName, hostName, port);
			} catch (Exception e) {
				exception = true;
				String stackTrace = VSMInstallWizard.stack2string(e);
				N1KVLogger.severe(stackTrace);

				String outputMessage = null;
				boolean fail = false;

				int start = stackTrace.indexOf("faultString: ");
				if (start != -1) {
					int end = stackTrace.indexOf('\n', start);
					if (end != -1) {
						outputMessage = stackTrace.substring(start + 13, end);
						if (outputMessage != null) {
							progress.failed(outputMessage + ". Please click next to check your entry and try again.", true);
						} else {
							fail = true;
						}
					} else {
						fail = true;
					}
				} else {
					fail = true;
				}

				if (fail) {
					progress.failed("An unknown error has occurred. Please click next to check your entry and try again.", true);
				}

				// We need to reset the page
				setBusy(false);
			}

			try {
				boolean vcValidation;
				if (!exception) {
					vcValidation = VcHelper.validateVcSever();
					if (vcValidation == false) {
						progress.failed("The provided IP address is not a VC Server instance. " + "Please provide a VC server IP address and try again.", true);
						setBusy(false);
					} else {
						progress.setBusy("Retrieving Datacenters...");
						ArrayList<Datacenter> allDC = VcHelper.getVcDatacenter();
						// An empty datacenter list fails the step. Otherwise the list is stored as
						// "datacenters" and the wizard proceeds.
						if (allDC.size() > 0) {
							VSMInstallWizard.wizData.getDataMap().put("datacenters", allDC);
							setBusy(false);
							progress.finished(WizardPanelNavResult.PROCEED);
						} else {
							progress.failed("The chosen VC has no datacenters. " + "Please choose a different VC and try again.", true);
							setBusy(false);
						}
					}
				}
			} catch (Exception e) {
				N1KVLogger.severe(VSMInstallWizard.stack2string(e));
				progress.failed(e.getMessage() + ". Please check your entry and try again.", true);
				setBusy(false);

			}
		}
	}
}
