/*
 * Swing wizard page that collects the basic install settings for a primary and a secondary host, a
 * VM name, an OVA path and network values, and passes them on as shared wizard data.
 * validateContents decides whether the form may move forward. allowNext copies every field into
 * ApplicationHelper's shared data and returns LoadData, which loads host details through
 * VsmInstallationController in the background. LoadData then checks the chosen datastores and OVA
 * file and either proceeds or stays on the page. Browse buttons open one of two extra frames: an
 * inventory tree built from the stored "rootFolder" for picking a host IP, or a radio-button list
 * of names read from shared data. The static browseType records which button opened a frame, so
 * the shared select handlers know which field to fill.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.ConfigData;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.objects.TreeDataCenter;
import com.cisco.n1kv.installerv2.objects.TreeHostSystem;
import com.cisco.n1kv.installerv2.utils.FileChooser;
import com.cisco.n1kv.installerv2.utils.StatusDialog;
import com.cisco.n1kv.installerv2.utils.Validations;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.RuntimeFault;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 *
 * Wizard page for Basic Configuration options.
 *
 */
public class UserConfigBasicPage extends WizardPage implements ActionListener, TreeSelectionListener {
	private static final long serialVersionUID = 1L;

	/**
	 * One static logger serves every instance of the page, so any handler added to it in the
	 * constructor applies to all of them.
	 */
	private static Logger N1KVLogger = Logger.getLogger(UserConfigBasicPage.class.getName());

	/**
	 * Initializes the page and adds a log file handler
	 */
	public UserConfigBasicPage() {
		// Passes the step identifier and an empty description to the wizard library's page
		// constructor.
		super("com.cisco.n1kv.installer.wizard.UserConfigBasicPage", "");
		ApplicationHelper.addFileHandler(N1KVLogger);
		// Builds the form first, because the inventory chooser built next is a separate frame that
		// fills the same fields through browseType.
		initComponents();
		initHostIPChooser();
	}

	/**
	 * Supplies the step title; the wizard library looks for this static method when pages are
	 * passed to it as classes.
	 */
	public static String getDescription() {
		return ("Standard Configuration Data");
	}

	/**
	 * The wizard asks this after user input. It checks fields in a fixed order and returns the
	 * message for the first failure, and any non-null result blocks forward navigation. Every
	 * failure also disables Save Configuration, so only a form that passes all checks can be
	 * saved. Empty-field checks only test length, so a field holding spaces passes them. For
	 * example, filled host and datastore fields with a 33-character VM name return the VM name
	 * message.
	 */
	protected String validateContents(Component component, Object event) {
		if (primaryHostIP == null || (primaryHostIP.getText().length() == 0)) {
			generateConfigButton.setEnabled(false);
			return ("Enter a valid primary host IP address.");
		}
		if (primaryDataStore == null || (primaryDataStore.getText().length() == 0)) {
			generateConfigButton.setEnabled(false);
			return ("Enter a valid primary data store.");
		}
		if (secHostIP == null || (secHostIP.getText().length() == 0)) {
			generateConfigButton.setEnabled(false);
			return ("Enter a valid secondary host IP address");
		}
		if (secDataStore == null || (secDataStore.getText().length() == 0)) {
			generateConfigButton.setEnabled(false);
			return ("Enter a valid seconday data store.");
		}
		// The name must pass the character check and fit within 32 characters, as the message
		// states.
		if (vMName == null || Validations.isInvalid(vMName.getText()) || !Validations.validateInputLength(vMName.getText(), 32)) {
			generateConfigButton.setEnabled(false);
			return ("Enter a valid Virtual Machine Name (only support: a-z,A-Z,0-9 and . - _, Max 32 characters).");
		}
		if (oVAImageLoc == null || (oVAImageLoc.getText().length() == 0)) {
			generateConfigButton.setEnabled(false);
			return ("Enter a valid OVA image location");
		}
		// The IP checks hand the whole text field to Validations rather than its text.
		if (mgmtIPAddress == null || !Validations.validateIp(mgmtIPAddress)) {
			generateConfigButton.setEnabled(false);
			return ("Please enter a valid management IP address. (i.e. 192.168.0.10)");
		}
		if (subnetMask == null || !Validations.validateIp(subnetMask)) {
			generateConfigButton.setEnabled(false);
			return ("Please enter a valid subnet mask. (i.e. 255.255.255.0)");
		}
		if (gatewayIP == null || !Validations.validateIp(gatewayIP)) {
			generateConfigButton.setEnabled(false);
			return ("Please enter a valid gateway IP address. (i.e. 192.168.0.1)");
		}
		if (domainID == null || !Validations.validateDomainId(domainID)) {
			generateConfigButton.setEnabled(false);
			return ("Please enter a valid Domain ID <1-4095>.");
		}
		// Unlike the checks above, the VLAN check passes only the text, and the allowed ranges are
		// those quoted in the message.
		if (managementVLAN == null || !Validations.validateMgnmtVlanId(managementVLAN.getText())) {
			generateConfigButton.setEnabled(false);
			return ("Please enter the Management VLAN ID of the host <1-3967,4048-4093>.");
		}
		// Only when every check has passed is saving enabled and forward navigation opened;
		// returning null reports no problem.
		generateConfigButton.setEnabled(true);
		setForwardNavigationMode(1);
		return (null);
	}

	/**
	 * Runs when the wizard reuses the page. It rebuilds the widgets and refills them from the
	 * shared data map, using the same keys that allowNext writes as component names. Any
	 * exception, such as a key never stored, is caught; setProblem then shows a message that keeps
	 * the user from moving on, and the error is logged.
	 */
	protected void recycle() {
		super.recycle();
		try {
			// Rebuilding replaces every field object, so widgets from before this call no longer
			// appear on the page.
			initComponents();
			primaryHostIP.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryHostIP"));
			secHostIP.setText((String) ApplicationHelper.wizData.getDataMap().get("secHostIP"));
			vMName.setText((String) ApplicationHelper.wizData.getDataMap().get("vMName"));
			mgmtIPAddress.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmtIPAddress"));
			subnetMask.setText((String) ApplicationHelper.wizData.getDataMap().get("subnetMask"));
			gatewayIP.setText((String) ApplicationHelper.wizData.getDataMap().get("gatewayIP"));
			oVAImageLoc.setText((String) ApplicationHelper.wizData.getDataMap().get("oVAImageLoc"));
			primaryDataStore.setText((String) ApplicationHelper.wizData.getDataMap().get("primaryDataStore"));
			secDataStore.setText((String) ApplicationHelper.wizData.getDataMap().get("secDataStore"));
			domainID.setText((String) ApplicationHelper.wizData.getDataMap().get("domainID"));

			managementVLAN.setText((String) ApplicationHelper.wizData.getDataMap().get("managementVLAN"));
			// The value was stored as a Boolean by allowNext. If it is absent, unboxing null
			// throws, and the catch below handles it.
			if ((Boolean) ApplicationHelper.wizData.getDataMap().get("migrateNetworks")) {
				migrateHostYes.setSelected(true);
			} else {
				migrateHostNo.setSelected(true);
			}
		} catch (Exception e) {
			setProblem("Error during rendering page. Please go back and refresh data.");
			N1KVLogger.info(e.toString());
		}
	}

	/**
	 * Called when the user presses Next. Each text field is stored under its component name, set
	 * by setName in initComponents, so those names must stay equal to the keys recycle reads back.
	 * Two fixed values, aHost "true" and vsmRedRole "HA", are stored as well. The returned
	 * LoadData makes the final decision on whether to leave the page.
	 */
	@SuppressWarnings("rawtypes")
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		ApplicationHelper.setData(primaryHostIP.getName(), primaryHostIP.getText());
		N1KVLogger.info(primaryHostIP.getName() + ":" + primaryHostIP.getText());
		ApplicationHelper.setData(secHostIP.getName(), secHostIP.getText());
		ApplicationHelper.setData(vMName.getName(), vMName.getText());
		// The L2 button is created disabled and L3 starts selected, so a user click always leaves
		// "L3" here.
		ApplicationHelper.setData("modeL2L3", (modeL2.isSelected() ? "L2" : "L3"));
		// The stored value is the button's label text, "Layer L3", not its selection state.
		ApplicationHelper.setData(modeL3.getName(), modeL3.getText());
		ApplicationHelper.setData(mgmtIPAddress.getName(), mgmtIPAddress.getText());
		ApplicationHelper.setData(subnetMask.getName(), subnetMask.getText());
		ApplicationHelper.setData(gatewayIP.getName(), gatewayIP.getText());
		ApplicationHelper.setData(managementVLAN.getName(), managementVLAN.getText());
		ApplicationHelper.setData(oVAImageLoc.getName(), oVAImageLoc.getText());
		ApplicationHelper.setData(primaryDataStore.getName(), primaryDataStore.getText());
		ApplicationHelper.setData(secDataStore.getName(), secDataStore.getText());
		ApplicationHelper.setData(domainID.getName(), domainID.getText());
		ApplicationHelper.setData("aHost", "true");
		ApplicationHelper.setData("vsmRedRole", "HA");

		// The migration choice goes straight into the map as a Boolean, not through setData,
		// because recycle reads it back with a Boolean cast.
		if (migrateHostYes.isSelected()) {
			ApplicationHelper.wizData.getDataMap().put("migrateNetworks", true);
		} else {
			ApplicationHelper.wizData.getDataMap().put("migrateNetworks", false);
		}

		// Values are logged after storing, so the log shows what later steps will read.
		N1KVLogger.info(primaryHostIP.getName() + ": " + primaryHostIP.getText());
		N1KVLogger.info(secHostIP.getName() + ": " + secHostIP.getText());
		N1KVLogger.info(vMName.getName() + ": " + vMName.getText());
		N1KVLogger.info("modeL2L3: " + (modeL2.isSelected() ? "L2" : "L3"));
		N1KVLogger.info(modeL3.getName() + ":" + modeL3.getText());
		N1KVLogger.info(mgmtIPAddress.getName() + ": " + mgmtIPAddress.getText());
		N1KVLogger.info(subnetMask.getName() + ": " + subnetMask.getText());
		N1KVLogger.info(gatewayIP.getName() + ": " + gatewayIP.getText());
		N1KVLogger.info(managementVLAN.getName() + ": " + managementVLAN.getText());
		N1KVLogger.info(oVAImageLoc.getName() + ": " + oVAImageLoc.getText());
		N1KVLogger.info(primaryDataStore.getName() + ": " + primaryDataStore.getText());
		N1KVLogger.info(secDataStore.getName() + ": " + secDataStore.getText());
		N1KVLogger.info(domainID.getName() + ": " + domainID.getText());
		N1KVLogger.info("aHost: true");
		N1KVLogger.info("vsmRedRole: HA");
		N1KVLogger.info(migrateHostYes.getName() + ": " + migrateHostYes.isSelected());
		N1KVLogger.info(migrateHostNo.getName() + ": " + migrateHostNo.isSelected());

		if (primaryHostIP.getText().equals(secHostIP.getText())) {
		}
		return new LoadData();
	}

	/**
	 * Deferred navigation result: the wizard runs start with a progress handle and waits for
	 * finished to say whether to stay or proceed. The constructor marks the page busy. Each path
	 * in start that calls finished first calls setBusy(false).
	 */
	class LoadData extends WizardPanelNavResult {
		LoadData() {
			setBusy(true);
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
        public void start(Map settings, ResultProgressHandle progress) { 
			// Load order: primary host, secondary host, then the other user names. A fresh
			// controller is used for each step, and the datastore checks below read their lists
			// from shared data after these loads.
			List<String> vcUserPopup = new ArrayList<String>();
			boolean exception = false;
			VsmInstallationController controller;
			try {

				// ---------------------------Load Primary Host data----------------------//
				progress.setBusy("Validating primary host input data...");
				// refresh with new inputs
				controller = new VsmInstallationController();
				controller.loadPrimaryHostInfoForUi((String) ApplicationHelper.wizData.getDataMap().get("primaryHostIP"));

				// ---------------------------Load Primary Host data----------------------//

				// ---------------------------Load Secondary Host data----------------------//
				progress.setBusy("Validating secondary host input data...");
				// refresh with new inputs
				controller = new VsmInstallationController();
				controller.loadSecondaryHostInfoForUi((String) ApplicationHelper.wizData.getDataMap().get("secHostIP"));
				// ---------------------------Load Secondary Host data----------------------//

				// ---------------------------Load Vc User data----------------------//
				controller = new VsmInstallationController();
				vcUserPopup = controller.getOtherVcUserNames();
				// ---------------------------Load Vc User data----------------------//
			} catch (InstallerException e) {
				exception = true;
				setBusy(false);
				JOptionPane.showMessageDialog(frame,
						new JComponent[] { new JLabel("Error  " + e.getMessage()) }, "Error",
						JOptionPane.ERROR_MESSAGE);
				progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
			}

			if (!exception) {
				// Datastore names are looked up under per-host keys: suffix -1 for the primary
				// host and -2 for the secondary host.
				List<String> priDSPopup = (List<String>) ApplicationHelper.getData("datastoreNames-1");
				List<String> secDSPopup = (List<String>) ApplicationHelper.getData("datastoreNames-2");
				String invalidFields = "";
				// Each rejected value adds one HTML line. For example, a primary datastore "ds9"
				// missing from the list gives "Host 1 data store: ds9<br>".
				if (!Validations.isMatchPopupList(priDSPopup, (String) ApplicationHelper.wizData.getDataMap().get(
						"primaryDataStore"))) {
					invalidFields += "Host 1 data store: "
							+ ((String) ApplicationHelper.wizData.getDataMap().get("primaryDataStore")) + "<br>";
				}
				if (!Validations.isMatchPopupList(secDSPopup, (String) ApplicationHelper.wizData.getDataMap().get(
						"secDataStore"))) {
					invalidFields += "Host 2 data store: "
							+ ((String) ApplicationHelper.wizData.getDataMap().get("secDataStore")) + "<br> ";
				}
				// The OVA check reads the live field, while the message shows the stored copy;
				// allowNext has just stored that same text.
				if (oVAImageLoc != null && !Validations.isOVAFileValid(oVAImageLoc.getText())) {
					invalidFields += "OVA File Location: "
							+ ((String) ApplicationHelper.wizData.getDataMap().get("oVAImageLoc")) + "<br> ";
				}

				// invalidFields is not changed between this test and the next one, so exactly one
				// of the two blocks runs.
				if (!invalidFields.equals("")) {
					setBusy(false);
					JOptionPane.showMessageDialog(
							frame,
							new JComponent[] { new JLabel("<html><br>The following input data is incorrect, please try again:<br><br>"
									+ invalidFields + "</html>") }, "Error", JOptionPane.ERROR_MESSAGE);
					progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
				}

				if (invalidFields.equals("")) {

					progress.setBusy("Validating config data...");
					// validateConfigInputs takes no arguments. An empty result means the whole
					// configuration is valid; otherwise its text is shown as HTML.
					String invalidConfigInputs = Validations.validateConfigInputs();
					if (!invalidConfigInputs.equals("")) {
						setBusy(false);
						JOptionPane.showMessageDialog(
								frame,
								new JComponent[] { new JLabel("<html>" + invalidConfigInputs + "</html>") }, "Error",
								JOptionPane.ERROR_MESSAGE);
						progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
					} else {
						setBusy(false);
						// PROCEED is reached only after the host loads, the datastore checks, the
						// OVA check and the config check have all passed.
						progress.finished(WizardPanelNavResult.PROCEED);
					}

				}
			}

		}
	}

	/**
	 * Builds the form on a GridBagLayout, one row at a time. Each row starts with addLabel (one
	 * cell), may have addMiddleField, and ends with addLastField, which closes the row. A row that
	 * skips addLastField runs into the next one. removeAll clears earlier widgets when recycle
	 * calls this again, and initConstraints must run before any add helper.
	 */
	private void initComponents() {
		removeAll();
		initConstraints();
		JPanel form = new JPanel();
		form.setLocation(10, 10);
		form.setLayout(new GridBagLayout());
		setLayout(new BorderLayout());
		add(form, BorderLayout.NORTH);

		// Blank labels fill the last cell of rows that have no button. The label of spaces reused
		// below widens that column.
		empty = new JLabel("");
		loadConfigButton = new JButton();
		loadConfigButton.setText("Import Configuration");
		loadConfigButton.setToolTipText("Allows the import of a predefined configuration");
		loadConfigButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				loadConfigFile(evt);
			}
		});

		generateConfigButton = new JButton();
		generateConfigButton.setText("Save Configuration");
		generateConfigButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				generateBasicConfig(evt);
			}
		});

		// The action command tells the shared handler which field to fill. browseIpPopup stores it
		// in browseType, and fillIPInput reads it after a host is chosen.
		JButton browsePriIP = new JButton("Browse");
		browsePriIP.setActionCommand("browsePriIP");
		browsePriIP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browseIpPopup(evt);
			}
		});

		JButton browseSecIP = new JButton("Browse");
		browseSecIP.setActionCommand("browseSecIP");
		browseSecIP.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browseIpPopup(evt);
			}
		});

		JButton browsePriDS = new JButton("Browse");
		browsePriDS.setActionCommand("browsePriDS");
		browsePriDS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The host text is read when the button is clicked, so the datastore list follows
				// whatever host is typed at that moment.
				browsePopup(evt, primaryHostIP.getText());
			}
		});

		JButton browseSecDS = new JButton("Browse");
		browseSecDS.setActionCommand("browseSecDS");
		browseSecDS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browsePopup(evt, secHostIP.getText());
			}
		});

		addLabel(loadConfigButton, form);
		addLastField(empty, form);
		addLabel("Host 1 (Primary VSM's Host)", form).setToolTipText("Host IP address for frist supervisor");
		empty = new JLabel("                             ");
		addLastField(empty, form);
		addLabel("      IP Address / Name", form);
		primaryHostIP = new JTextField(15);
		primaryHostIP.setName("primaryHostIP");
		addMiddleField(primaryHostIP, form);
		addLastField(browsePriIP, form);
		addLabel("      Data Store", form);
		primaryDataStore = new JTextField(15);
		primaryDataStore.setName("primaryDataStore");
		addMiddleField(primaryDataStore, form);
		addLastField(browsePriDS, form);
		addLabel("Host 2 (Secondary VSM's Host)", form).setToolTipText("Host IP address for backup supervisor");
		empty = new JLabel("                             ");
		addLastField(empty, form);
		addLabel("      IP Address / Name", form);
		secHostIP = new JTextField(15);
		secHostIP.setName("secHostIP");
		addMiddleField(secHostIP, form);
		addLastField(browseSecIP, form);
		addLabel("      Data Store", form);
		secDataStore = new JTextField(15);
		secDataStore.setName("secDataStore");
		addMiddleField(secDataStore, form);
		addLastField(browseSecDS, form);
		addLabel("Virtual Machine Name", form).setToolTipText("Virtual Machine Name (no special charachters allowed)");
		vMName = new JTextField(15);
		vMName.setName("vMName");
		addLastField(vMName, form);
		// This button uses the page as its listener; actionPerformed reacts only to the
		// "FileChooserOVA" command.
		JButton browseOVA = new JButton("Browse");
		browseOVA.setActionCommand("FileChooserOVA");
		browseOVA.addActionListener(this);
		addLabel("OVA Image Location", form);
		oVAImageLoc = new JTextField(15);
		oVAImageLoc.setName("oVAImageLoc");
		addMiddleField(oVAImageLoc, form);
		addLastField(browseOVA, form);
		addLabel("Layer 2 / Layer 3 Connectivity", form);
		// The two mode buttons share a ButtonGroup, so only one can be selected. L2 cannot be
		// clicked, and L3 is selected by default.
		modeL2 = new JRadioButton("Layer L2");
		modeL2.setEnabled(false);
		modeL3 = new JRadioButton("Layer L3");
		ButtonGroup group = new ButtonGroup();
		group.add(modeL2);
		group.add(modeL3);
		modeL2.setName("modeL2");
		addMiddleField(modeL2, form);
		modeL3.setName("modeL3");
		modeL3.setSelected(true);
		addLastField(modeL3, form);
		addLabel("VSM IP Address", form).setToolTipText("Management IP address for the Cisco Nexus 1000v");
		mgmtIPAddress = new JTextField(15);
		mgmtIPAddress.setName("mgmtIPAddress");
		addLastField(mgmtIPAddress, form);
		addLabel("Subnet Mask", form);
		subnetMask = new JTextField(15);
		subnetMask.setName("subnetMask");
		addLastField(subnetMask, form);
		addLabel("Gateway IP Address", form);
		gatewayIP = new JTextField(15);
		gatewayIP.setName("gatewayIP");
		addLastField(gatewayIP, form);
		addLabel("Domain ID", form);
		domainID = new JTextField(15);
		domainID.setName("domainID");
		addLastField(domainID, form);

        JButton browseVCUsers = new JButton("Browse");
		browseVCUsers.setActionCommand("browseVCUsers");
		browseVCUsers.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browseDVSDeletionUsers(evt);
			}
		});
		JButton browsePriVMNIC = new JButton("Browse");
		browsePriVMNIC.setActionCommand("browsePriVMNIC");
		browsePriVMNIC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browsePopup(evt, primaryHostIP.getText());
			}
		});

		JButton browseSecVMNIC = new JButton("Browse");
		browseSecVMNIC.setActionCommand("browseSecVMNIC");
		browseSecVMNIC.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				browsePopup(evt, secHostIP.getText());
			}
		});

		addLabel("Management VLAN", form);
		managementVLAN = new JTextField(15);
		managementVLAN.setName("managementVLAN");
		addLastField(managementVLAN, form);
		addLabel("Migrate Host(s) to DVS", form);
		// The No button starts selected, so migration is off unless the user or an imported
		// configuration picks Yes.
		migrateHostYes = new JRadioButton("Yes");
		migrateHostNo = new JRadioButton("No");
		ButtonGroup group2 = new ButtonGroup();
		group2.add(migrateHostYes);
		group2.add(migrateHostNo);
		migrateHostNo.setName("migrateHostNo");
		migrateHostNo.setSelected(true);
		addMiddleField(migrateHostYes, form);
		addLastField(migrateHostNo, form);
		addLabel(generateConfigButton, form);
		addLastField(new JLabel(" "), form);
		addLastField(new JLabel("<html> <br><br><br><br><br><br><br></html>"), form);

		// Wrapping form in the scroll pane moves it out of the page. Adding the scroll pane at
		// NORTH then replaces form in that BorderLayout region.
		JScrollPane scrPane = new JScrollPane(form);
		scrPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		add(scrPane, BorderLayout.NORTH);
	}

	/**
	 * Creates three constraint templates, cloned from one so they share fill, anchor and insets.
	 * lastConstraints spans the rest of the row with weight 1, so it takes the spare width.
	 * middleConstraints uses RELATIVE to fill up to the last cell. labelConstraints is one cell
	 * wide with weight 0, so labels keep their preferred width. GridBagLayout copies constraints
	 * on setConstraints, so one template can serve many components.
	 */
	public void initConstraints() {
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);

		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		labelConstraints.weightx = 0;
		labelConstraints.gridwidth = 1;
	}

	public void addLastField(Component c, Container parent) {
		// The parent must use a GridBagLayout; any other layout makes this cast throw
		// ClassCastException.
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, lastConstraints);
		parent.add(c);
	}

	public void addLabel(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, labelConstraints);
		parent.add(c);
	}

	/**
	 * Returns the new label so callers can chain a tooltip onto it.
	 */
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
	 * Widget fields start as null and are filled by initComponents. Each recycle replaces them
	 * with new objects, so code holding an older reference no longer affects the page.
	 */
	JTextField primaryLabel = null;
	JTextField primaryHostIP = null;
	JTextField secHostIP = null;
	JTextField vMName = null;
	JRadioButton modeL2 = null;
	JRadioButton modeL3 = null;
	JTextField mgmtIPAddress = null;
	JTextField subnetMask = null;
	JTextField gatewayIP = null;
	JTextField oVAImageLoc = null;
	JTextField managementVLAN = null;
	JTextField primaryVMNIC = null;
	JTextField primaryMgmtVlan = null;
	JTextField primaryDataStore = null;
	JTextField primaryNativeVlan = null;
	JTextField secVMNIC = null;
	JTextField secMgmtVlan = null;
	JTextField secDataStore = null;
	JTextField domainID = null;
	JTextField secNativeVlan = null;

	JButton loadConfigButton = null;
	JButton generateConfigButton = null;
	JLabel empty = null;
	JLabel configLabel = null;

	JRadioButton chooseConfig = null;
	JRadioButton chooseNoConfig = null;
	ButtonGroup configFile = null;
	JRadioButton migrateHostYes = null;
	JRadioButton migrateHostNo = null;

	/**
	 * Records the command, then shows the inventory frame if it is hidden. That frame and its tree
	 * are built only once, in the constructor, so the tree reflects the "rootFolder" data present
	 * at construction.
	 */
	private void browseIpPopup(ActionEvent evt) {
		browseType = evt.getActionCommand();

		if (!frame.isVisible()) {
			frame.setSize(350, 500);
			frame.setVisible(true);
		}
	}

	/**
	 * These fields are static, so every instance of the page shares them. browseType is set by
	 * each browse handler and read later by createDialogBox, the Select listener and fillIPInput.
	 * showDialog is true only while no list popup is open.
	 */
	static private String browseType;
	private static boolean showDialog = true;

	/**
	 * An empty host field shows an error naming the primary or secondary host, chosen by the
	 * command. Otherwise, if no popup is open, it shows a status dialog and builds the list popup.
	 * An empty content pane means createDialogBox failed; the method then returns with showDialog
	 * still true, so the user can try again.
	 */
	private void browsePopup(ActionEvent evt, String hostIP) {
		browseType = evt.getActionCommand();
		if (hostIP == null || (hostIP != null && hostIP.equals(""))) {
			if (browseType != null
					&& (browseType.equalsIgnoreCase("browsePriDS") || browseType.equalsIgnoreCase("browsePriVMNIC"))) {
				JOptionPane.showMessageDialog(frame, new JComponent[] { new JLabel("Please enter a valid Primary IP and try again.") }, "Error",
						JOptionPane.ERROR_MESSAGE);
			}
			if (browseType != null
					&& (browseType.equalsIgnoreCase("browseSecDS") || browseType.equalsIgnoreCase("browseSecVMNIC"))) {
				JOptionPane.showMessageDialog(frame, new JComponent[] { new JLabel("Please enter a valid Secondary IP and try again.") }, "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		} else {
			if (showDialog) {
				StatusDialog statusDialog = new StatusDialog();
				statusDialog.initDialog();
				initPopup(hostIP);
				if (frame2.getContentPane().getComponentCount() == 0) {
					return;
				}
				showDialog = false;
				frame2.setSize(350, 500);
				frame2.setVisible(true);
				// A closing listener is attached to the frame just created. Closing the window
				// sets showDialog back to true, so the popup can be opened again.
				frame2.addWindowListener(new WindowAdapter() // allow reopening after the window is closed
				{
					public void windowClosing(WindowEvent winEvt) {
						showDialog = true;
					}
				});
			}
		}

	}

	/**
	 * Opens the list popup for the "browseVCUsers" command, whose entries come from the
	 * controller. The Select handler has no branch for this command, so choosing an entry only
	 * closes the popup.
	 */
	private void browseDVSDeletionUsers(ActionEvent evt) {
		browseType = evt.getActionCommand();
		if (showDialog) {
			initNetworkAdminPopup();
			showDialog = false;
			frame2.setSize(350, 500);
			frame2.setVisible(true);
		}

	}

	/**
	 * Copies the current field values into a ConfigData and creates a FileChooser in "basic" mode
	 * over it, then hides that chooser frame. The migration choice is written here as "Yes" or
	 * "No", whereas the shared data holds a Boolean.
	 */
	private void generateBasicConfig(ActionEvent evt) {
		ConfigData config = new ConfigData();
		config.setPrimaryHostIP(primaryHostIP.getText());
		config.setSecHostIP(secHostIP.getText());
		config.setvMName(vMName.getText());
		config.setModeL2L3((modeL2.isSelected() ? "L2" : "L3"));
		config.setMgmtIPAddress(mgmtIPAddress.getText());
		config.setSubnetMask(subnetMask.getText());
		config.setGatewayIP(gatewayIP.getText());
		config.setManagementVLAN(managementVLAN.getText());
		config.setoVAImageLoc(oVAImageLoc.getText());
		config.setPrimaryDataStore(primaryDataStore.getText());
		config.setSecDataStore(secDataStore.getText());
		config.setDomainID(domainID.getText());
		config.setMigrateHostDVS((migrateHostYes.isSelected() ? "Yes" : "No"));
		FileChooser fileFrame = new FileChooser(config, "basic");
		fileFrame.setVisible(false);
	}

	/**
	 * Hands the live text fields and radio buttons to a FileChooser so it can work on the widgets
	 * themselves. Since recycle replaces the widgets, only those on screen at click time are
	 * passed.
	 */
	private void loadConfigFile(ActionEvent evt) {
		JTextField[] textFields = { primaryHostIP, secHostIP, vMName, mgmtIPAddress, subnetMask, gatewayIP, oVAImageLoc, primaryDataStore,
				secDataStore, domainID, managementVLAN };
		JRadioButton[] radioFields = { modeL2, modeL3, migrateHostYes, migrateHostNo };
		FileChooser fileFrame = new FileChooser(textFields, radioFields, null, null, null,
				"basic", frame);
		fileFrame.setVisible(false);
	}

	/**
	 * Only the OVA browse command is handled here; the other buttons have their own listeners.
	 */
	public void actionPerformed(ActionEvent arg0) {
		if ("FileChooserOVA".equals(arg0.getActionCommand())) {
			FileChooser fileFrame = new FileChooser(oVAImageLoc);
			fileFrame.setVisible(false);
		}
	}

	/**
	 * Builds a new popup frame around the list for the current browseType. Closing the window sets
	 * showDialog back to true so the popup can be opened again.
	 */
	private void initNetworkAdminPopup() {
		frame2 = new JFrame("Nexus 1000V Installation");
		frame2.add(createDialogBox(null));
		frame2.setSize(100, 250);
		frame2.pack();
		frame2.addWindowListener(new WindowAdapter() // allow reopening after the window is closed
		{
			public void windowClosing(WindowEvent winEvt) {
				showDialog = true;
			}
		});
	}

	/**
	 * Each call replaces frame2 with a new frame. If createDialogBox returns null, nothing is
	 * added, which browsePopup detects from the zero component count.
	 */
	private void initPopup(String hostIP) {
		frame2 = new JFrame("Nexus 1000V Installation");
		JScrollPane pane = createDialogBox(hostIP);
		if (pane == null) {
			return;
		}
		frame2.add(pane);
		frame2.setSize(100, 250);
		frame2.pack();
	}

	/**
	 * For datastore and vSwitch commands it first reloads the host's details, then picks the list
	 * by browseType: PriDS reads datastoreNames-1, SecDS datastoreNames-2, PriVMNIC
	 * vswitchNames-1, SecVMNIC vswitchNames-2, and VCUsers asks the controller. If the load throws
	 * InstallerException, an error is shown and null is returned. Each name becomes a radio button
	 * whose label is wrapped in HTML and whose action command is the plain name, so the Select
	 * handler gets the raw value.
	 */
	@SuppressWarnings("unchecked")
	private JScrollPane createDialogBox(String hostIP) {
		try {
			if ((browseType != null && browseType.equalsIgnoreCase("browsePriDS")) || browseType.equalsIgnoreCase("browsePriVMNIC")) {
				// refresh with new inputs
				VsmInstallationController controller = new VsmInstallationController();
				controller.loadPrimaryHostInfoForUi(hostIP);
			} else if (((browseType != null && browseType.equalsIgnoreCase("browseSecDS")) || browseType.equalsIgnoreCase("browseSecVMNIC"))) {

				// refresh with new inputs
				VsmInstallationController controller = new VsmInstallationController();
				controller.loadSecondaryHostInfoForUi(hostIP);
			}

		} catch (InstallerException e) {
			JOptionPane.showMessageDialog(frame, new JComponent[] { new JLabel("Error  " + e.getMessage()) }, "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		ButtonGroup group = new ButtonGroup();
		JButton selectButton = null;
		List<String> list = new ArrayList<String>();

		if (browseType != null && browseType.equalsIgnoreCase("browsePriDS")) {
			list = (List<String>) ApplicationHelper.getData("datastoreNames-1");
		} else if (browseType != null && browseType.equalsIgnoreCase("browseSecDS")) {
			list = (List<String>) ApplicationHelper.getData("datastoreNames-2");
		} else if (browseType != null && browseType.equalsIgnoreCase("browsePriVMNIC")) {
			list = (List<String>) ApplicationHelper.getData("vswitchNames-1");
		} else if (browseType != null && browseType.equalsIgnoreCase("browseSecVMNIC")) {
			list = (List<String>) ApplicationHelper.getData("vswitchNames-2");
		} else if (browseType != null && browseType.equalsIgnoreCase("browseVCUsers")) {
			try {
				list = new VsmInstallationController().getOtherVcUserNames();
			} catch (InstallerException e1) {
				e1.printStackTrace();
			}
		}

		// An empty list gives a popup with only the prompt and the Select button.
		JRadioButton[] radioButtons = new JRadioButton[list.size()];

		for (int i = 0; i < list.size(); i++) {
			radioButtons[i] = new JRadioButton("<html>" + list.get(i) + "</html>");
			radioButtons[i].setActionCommand(list.get(i));
			group.add(radioButtons[i]);
		}

		selectButton = new JButton("Select");
		// With nothing selected, Select just closes the popup and allows reopening. For example,
		// with list ["ds1","ds2"] and browsePriDS, choosing ds2 sets primaryDataStore to "ds2".
		selectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (group.getSelection() == null) {
					showDialog = true;
					frame2.setVisible(false);
					return;
				}
				String selected = group.getSelection().getActionCommand();
				if (browseType != null && browseType.equalsIgnoreCase("browsePriDS")) {
					primaryDataStore.setText(selected);
				} else if (browseType != null && browseType.equalsIgnoreCase("browseSecDS")) {
					secDataStore.setText(selected);
				} else if (browseType != null && browseType.equalsIgnoreCase("browsePriVMNIC")) {
					primaryVMNIC.setText(selected);
				} else if (browseType != null && browseType.equalsIgnoreCase("browseSecVMNIC")) {
					secVMNIC.setText(selected);
				}
				showDialog = true;
				frame2.setVisible(false);
			}
		});

		return createPane("Please make a selection:", radioButtons, selectButton);
	}

	/**
	 * Stacks the prompt and the radio buttons vertically at the top, with the action button at the
	 * bottom, all inside an always-vertical scroll pane.
	 */
	private JScrollPane createPane(String description, JRadioButton[] radioButtons, JButton showButton) {
		int numChoices = radioButtons.length;
		JPanel box = new JPanel();
		JLabel label = new JLabel(description);
		box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
		box.add(label);
		for (int i = 0; i < numChoices; i++) {
			box.add(radioButtons[i]);
		}

		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.add(box, BorderLayout.NORTH);
		pane.add(showButton, BorderLayout.SOUTH);
		JScrollPane scrPane = new JScrollPane(pane);
		scrPane.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		return scrPane;
	}

	/**
	 * Builds the host-picker frame: it loads four tree icons from classpath resources, then builds
	 * the tree from createNodes. An icon load failure is logged and leaves that icon null, which
	 * the renderer then sets as the icon. The system look and feel is set before the tree and
	 * button are created, so they use it. The tree allows only one selection, and nothing happens
	 * until Select Host is pressed.
	 */
	private void initHostIPChooser() {
		frame = new JFrame("Nexus 1000V Installation");
		// tree render icons
		try {
			byte[] icon1 = ApplicationHelper.readResource("/resources/datacenter.png");
			byte[] icon2 = ApplicationHelper.readResource("/resources/folder.png");
			byte[] icon3 = ApplicationHelper.readResource("/resources/host.png");
			byte[] icon4 = ApplicationHelper.readResource("/resources/cluster.png");
			datacenterIcon = new ImageIcon(icon1);
			folderIcon = new ImageIcon(icon2);
			hostIcon = new ImageIcon(icon3);
			clusterIcon = new ImageIcon(icon4);
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}

		if (datacenterIcon == null || folderIcon == null || hostIcon == null || clusterIcon == null)
			N1KVLogger.info("One of the icons didn't load.");
		selectedHost = null;

		setLayout(new GridLayout(1, 0));

		// create tree
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("vCenter Inventory");
		createNodes(top);
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}

		tree = new JTree(top);
		tree.setName("selectedHost");
		tree.setFont(new Font("SansSerif", Font.PLAIN, 12));
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new InventoryRenderer());

		tree.addTreeSelectionListener(this);
		// getRowCount is read again on each pass, and expanding a row adds its children as new
		// rows. The loop therefore goes on into nested levels and opens the whole tree.
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}

		JScrollPane treeView = new JScrollPane(tree);

		selectButton = new JButton();
		selectButton.setText("Select Host");
		selectButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectActionPerformed(evt);
			}
		});

		// create the leftPanel
		leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.setBackground(Color.white);
		leftPanel.add(treeView, BorderLayout.CENTER);
		leftPanel.add(selectButton, BorderLayout.PAGE_END);

		frame.add(leftPanel);
		frame.setSize(200, 350);
		frame.pack();
	}

	private ImageIcon datacenterIcon = null;
	private ImageIcon folderIcon = null;
	private ImageIcon hostIcon = null;
	private ImageIcon clusterIcon = null;
	private TreeHostSystem selectedHost = null;
	private JTree tree = null;
	private JPanel leftPanel = null;
	private JFrame frame = null;
	private JFrame frame2 = null;
	private JButton selectButton = null;
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;
	/**
	 * Static, so every page instance shares the last node chosen in selectActionPerformed.
	 */
	private static DefaultMutableTreeNode node;

	/**
	 * Tree selection changes are ignored; the selection is read only when Select Host is pressed.
	 */
	public void valueChanged(TreeSelectionEvent arg0) {
	}

	/**
	 * Fills the tree from the "rootFolder" stored in shared data in two passes. First, the folders
	 * among the root's sub-hosts are added through addDCFolder. Then each datacenter gets a
	 * "Hosts/Folders/Clusters" child holding clusters, folders and plain hosts. Folder names have
	 * "%2f" turned into "/", so "lab%2fwest" shows as "lab/west". If fetching a cluster's hosts
	 * throws, the method returns at once and the tree keeps only the nodes added so far.
	 */
	public void createNodes(DefaultMutableTreeNode top) {
		 try {
		 Folder root = (Folder)ApplicationHelper.wizData.getDataMap().get("rootFolder");
		 if(root != null && root.getSubhosts() != null && root.getSubhosts().size() > 0){
             for(int p = 0; p < root.getSubhosts().size(); p++){
                 Host h = root.getSubhosts().get(p);
                 if(h instanceof Folder){
                     String name = ((Folder)h).getName();
                     DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(name.replace("%2f", "/"));
                     addDCFolder((Folder)h, folderNode);
                     top.add(folderNode);
                 }
             }
		 }
		 if(root != null && root.getSubdc() != null && root.getSubdc().size() > 0){
		 ArrayList<Datacenter> dcs = root.getSubdc();
		 DefaultMutableTreeNode dcNode = null;
		 for(int i=0; i < dcs.size(); i++){
		 Datacenter dc = (Datacenter)dcs.get(i);
		 dcNode = new DefaultMutableTreeNode(new TreeDataCenter(dc));
		 top.add(dcNode);
		 // dc: list of hosts/folders/clusters
		 DefaultMutableTreeNode hostsNode = new DefaultMutableTreeNode("Hosts/Folders/Clusters");
		 dcNode.add(hostsNode);
		 ArrayList<Host> hosts = dc.getHosts();
		 for(int j=0; j < hosts.size(); j++){
		 Host host = (Host)hosts.get(j);
		 if(host instanceof Cluster){
		 N1KVLogger.info("CLUSTER!!!!!!!!!!!");
		 Cluster c = (Cluster)host;
		 // Each node object is tagged with its datacenter, so a host picked later carries it
		 // along.
		 c.setDatacenter(dc);
		 DefaultMutableTreeNode clusterNode = new DefaultMutableTreeNode(c);
		 hostsNode.add(clusterNode);
		 ArrayList<Host> clusterHosts = null;
		 try{
		 clusterHosts = VcHelper.getClusterHosts(c);
		 }catch(Exception e){
		 N1KVLogger.severe(ApplicationHelper.stack2string(e));
		 return;
		 }
		 try{
		 for(int itr=0; itr < clusterHosts.size(); itr++){
		 Host clusterhost = clusterHosts.get(itr);
		 // Only cluster hosts that checkHost accepts are added. An exception inside this loop
		 // stops adding the rest of this cluster's hosts, but the outer loop carries on.
		 if(VcHelper.checkHost(clusterHosts.get(itr))){
		 N1KVLogger.info(" Adding hosts to cluster");
		 clusterhost.setDatacenter(dc);
		 DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(new TreeHostSystem(clusterhost));
		 clusterNode.add(dmtn);
		 }
		 }
		 }catch(Exception e){
		 N1KVLogger.severe(ApplicationHelper.stack2string(e));
		 }
		 } else if (host instanceof Folder){
		 N1KVLogger.info("Folder");
		 host.setDatacenter(dc);
		 String nm = ((Folder)host).getName();
		 DefaultMutableTreeNode f = new DefaultMutableTreeNode(nm.replace("%2f", "/"));
		 addFolder((Folder)host, f);
		 hostsNode.add(f);
		 } else {
		 N1KVLogger.info("dmtn");
		 host.setDatacenter(dc);
		 DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(new TreeHostSystem(host));
		 hostsNode.add(dmtn);
		 }
		 }
		 }
		 }
		 } catch (Exception e) {
        e.printStackTrace();
        N1KVLogger.severe(ApplicationHelper.stack2string(e));
       
		 }
	}

	 /**
	  * Handles folders that sit above datacenters. It recurses into sub-folders first and then
	  * adds the folder's datacenters, so sub-folder nodes come before datacenter nodes, and
	  * entries that are neither are skipped. A datacenter's contents are built as in createNodes.
	  * A failed cluster fetch returns only from this call, so the caller goes on with its other
	  * folders.
	  */
	 private void addDCFolder(Folder f, DefaultMutableTreeNode node){
	     ArrayList<Host> subH = f.getSubhosts();
	   //first go through sub folders
         for(int i=0; i < (subH).size(); i++){
             if(subH.get(i) instanceof Folder){
                 String nm = ((Folder)subH.get(i)).getName();
                 DefaultMutableTreeNode subnode = new DefaultMutableTreeNode(nm.replace("%2f", "/"));
                 addDCFolder((Folder) subH.get(i), subnode);
                 node.add(subnode);
             }
         }
         //then add datacenters
         ArrayList<Datacenter> dcs = f.getSubdc();
         
         DefaultMutableTreeNode dcNode = null;
         for(int i=0; i < dcs.size(); i++){
             Datacenter dc = (Datacenter)dcs.get(i);
             dcNode = new DefaultMutableTreeNode(new TreeDataCenter(dc));
             node.add(dcNode);
             // dc: list of hosts/folders/clusters
             DefaultMutableTreeNode hostsNode = new DefaultMutableTreeNode("Hosts/Folders/Clusters");
             dcNode.add(hostsNode);
             ArrayList<Host> hosts = dc.getHosts();
             for(int j=0; j < hosts.size(); j++){
                 Host host = (Host)hosts.get(j);
                 if(host instanceof Cluster){
                     N1KVLogger.info("CLUSTER!!!!!!!!!!!");
                     Cluster c = (Cluster)host;
                     c.setDatacenter(dc);
                     DefaultMutableTreeNode clusterNode = new DefaultMutableTreeNode(c);
                     hostsNode.add(clusterNode);
                     ArrayList<Host> clusterHosts = null;
                     try{
                         clusterHosts = VcHelper.getClusterHosts(c);
                     }catch(Exception e){
                         N1KVLogger.severe(ApplicationHelper.stack2string(e));
                         return;
                     }
                     try{
                         for(int itr=0; itr < clusterHosts.size(); itr++){
                             Host clusterhost = (Host)clusterHosts.get(itr);
                             if(VcHelper.checkHost(clusterHosts.get(itr))){
                                 N1KVLogger.info(" Adding hosts to cluster");
                                 clusterhost.setDatacenter(dc);
                                 DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(new TreeHostSystem(clusterhost));
                                 clusterNode.add(dmtn);
                             }
                         }
                     }catch(Exception e){
                         N1KVLogger.severe(ApplicationHelper.stack2string(e));
                     }
                 } else if (host instanceof Folder){
                     host.setDatacenter(dc);
                     String nm = ((Folder)host).getName();
                     DefaultMutableTreeNode f1 = new DefaultMutableTreeNode(nm.replace("%2f", "/"));
                     addFolder((Folder)host, f1);
                     hostsNode.add(f1);
                 } else {
                     host.setDatacenter(dc);
                     DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(new TreeHostSystem(host));
                     hostsNode.add(dmtn);
                 }
             }
         }
	     
	 }
	/**
	 * Handles folders inside a datacenter. Each child gets the parent folder's datacenter, so the
	 * datacenter set by the caller reaches every nested level. Sub-folders recurse, clusters list
	 * the hosts that pass checkHost, and plain hosts are added as TreeHostSystem nodes.
	 */
	private void addFolder(Folder f, DefaultMutableTreeNode hostsNode){
		ArrayList<Host> subhosts = f.getSubhosts();
		for(int i=0; i < subhosts.size(); i++){
			if(subhosts.get(i) instanceof Folder){
				subhosts.get(i).setDatacenter(f.getDatacenter());
				String nm = ((Folder)subhosts.get(i)).getName();
				DefaultMutableTreeNode subfolder = new DefaultMutableTreeNode(nm.replace("%2f", "/"));
				addFolder((Folder)subhosts.get(i), subfolder);
				hostsNode.add(subfolder);
			} else if (subhosts.get(i) instanceof Cluster){
				N1KVLogger.info("folder-cluster");
				Cluster c = (Cluster)subhosts.get(i);
				c.setDatacenter(f.getDatacenter());
				DefaultMutableTreeNode clusterNode = new DefaultMutableTreeNode(c);
				hostsNode.add(clusterNode);
				ArrayList<Host> clusterHosts = null;
				try{
					clusterHosts = VcHelper.getClusterHosts(c);
				}catch(Exception e){
					N1KVLogger.severe(ApplicationHelper.stack2string(e));
					return;
				}
				try{
					for(int itr=0; itr < clusterHosts.size(); itr++){
						Host clusterhost = (Host)clusterHosts.get(itr);
						if(VcHelper.checkHost(clusterHosts.get(itr))){
							N1KVLogger.info(" Adding hosts to cluster");
							clusterhost.setDatacenter(f.getDatacenter());
							DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(new TreeHostSystem(clusterhost));
							clusterNode.add(dmtn);
						}
					}
				}catch(Exception e){
					N1KVLogger.severe(ApplicationHelper.stack2string(e));
				}
			} else {
				// A plain host is added as a new Host carrying only its IP and the folder's
				// datacenter, not the original object.
				Host h = new Host();
				h.setIp(subhosts.get(i).getIp());
				h.setDatacenter(f.getDatacenter());
				DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(new TreeHostSystem(h));
				hostsNode.add(dmtn);
			}
		}
	}

	/**
	 * Accepts only a node whose user object is a TreeHostSystem. Folders, clusters and datacenters
	 * give an error and the frame stays open. A host that checkHost rejects also gives an error.
	 * If checkHost throws RuntimeFault or RemoteException, the error is only logged and the host
	 * is still used. On success the IP goes to fillIPInput and the frame is hidden.
	 */
	private void selectActionPerformed(ActionEvent evt) {
		Object nodeInfo = null;
		node = null;
		node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		String errMsg = "";
		if (node == null) {
			errMsg = "Please select a valid host.";
			JOptionPane.showMessageDialog(frame, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		nodeInfo = node.getUserObject();
		if (nodeInfo instanceof TreeHostSystem) {
			TreeHostSystem selections = (TreeHostSystem) nodeInfo;
			selectedHost = selections;
			try {
				if (!VcHelper.checkHost(selectedHost.getHost())) {
					errMsg = "This host is not connected or is not accessible.";
					JOptionPane.showMessageDialog(frame, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (RuntimeFault e) {
				e.printStackTrace();
				N1KVLogger.severe(ApplicationHelper.stack2string(e));

			} catch (RemoteException e) {
				e.printStackTrace();
				N1KVLogger.severe(ApplicationHelper.stack2string(e));

			}
		} else {
			errMsg = "Please select valid host.";
			JOptionPane.showMessageDialog(frame, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		StatusDialog statusDialog = new StatusDialog();
		statusDialog.initDialog();
		fillIPInput(selectedHost.getHost().getIp());
		frame.setVisible(false);
	}

	/**
	 * Chooses the target by browseType. For the primary host it sets the IP, loads host details,
	 * fills the management VLAN when one is returned, loads again and puts the first name in
	 * datastoreNames-1 into the datastore field. For example, ["ds-a","ds-b"] gives "ds-a". The
	 * secondary host does the same without the VLAN. An empty list leaves the datastore field as
	 * it was, and an InstallerException skips the remaining steps.
	 */
	@SuppressWarnings("unchecked")
	private void fillIPInput(String input) {
		if (browseType != null && browseType.equalsIgnoreCase("browsePriIP")) {
			primaryHostIP.setText(input);
			// refresh with new inputs
			VsmInstallationController vsmController;
			try {
				vsmController = new VsmInstallationController();
				vsmController.loadPrimaryHostInfoForUi(input);
				String ret = vsmController.getManagementVlanForUi();
				if (ret != null && !ret.equals("")) {
					managementVLAN.setText(ret);
				}
				// refresh with new inputs
				new VsmInstallationController().loadPrimaryHostInfoForUi(input);
				List<String> list = (List<String>) ApplicationHelper.getData("datastoreNames-1");
				if (list.size() > 0) {
					primaryDataStore.setText((String) list.get(0));
				}

			} catch (InstallerException e1) {
				e1.printStackTrace();
			}
		} else if (browseType != null && browseType.equalsIgnoreCase("browseSecIP")) {
			secHostIP.setText(input);
			try {
				// refresh with new inputs
				new VsmInstallationController().loadSecondaryHostInfoForUi(input);
				List<String> list = (List<String>) ApplicationHelper.getData("datastoreNames-2");
				if (list.size() > 0) {
					secDataStore.setText((String) list.get(0));
				}
			} catch (InstallerException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Draws tree cells with black text, or white when selected, and an icon chosen by the node's
	 * user object. Cluster is tested before Host, since clusters stand in for hosts in the tree
	 * code and would otherwise get the host icon. String user objects, such as folder names, the
	 * root label and the "Hosts/Folders/Clusters" label, get the folder icon.
	 */
	public class InventoryRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean bSelected, boolean bExpanded, boolean bLeaf, int iRow,
				boolean bHasFocus) {
			// The superclass call sets the text and default icons first; the code below then
			// overrides colour and icon.
			super.getTreeCellRendererComponent(tree, value, bSelected, bExpanded, bLeaf, iRow, bHasFocus);

			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObj = node.getUserObject();

			if (!bSelected) {
				setForeground(Color.black);
			} else {
				setForeground(Color.white);
			}

			// A node without a user object keeps the default look set by the superclass call.
			if (userObj == null) {
				N1KVLogger.info("user obj null. terminate.");
				return this;
			} else if (userObj instanceof Cluster) {
				setIcon(clusterIcon);
			} else if (userObj instanceof Datacenter || userObj instanceof TreeDataCenter) {
				setIcon(datacenterIcon);
			} else if (userObj instanceof Folder || userObj instanceof String) {
				setIcon(folderIcon);
			} else if (userObj instanceof Host || userObj instanceof TreeHostSystem) {
				setIcon(hostIcon);
			}
			return this;

		}
	}

}
