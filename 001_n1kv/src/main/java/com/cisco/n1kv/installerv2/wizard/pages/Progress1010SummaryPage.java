/*
 * Shows a read-only summary of the vCenter and VSM settings held in the shared wizard data map.
 * When the user finishes, it runs the install and ticks off each step on the same form. The
 * constructor and recycle both rebuild the summary through initComponents, which must set up the
 * grid constraints before any row is added. allowFinish returns a LoadData result whose start
 * method adds the progress rows, registers the extension with vCenter, sends the SVS connection
 * config to the VSM and polls its status until the reply parses. The parsed connection is stored
 * back in the data map under svsConnInfo.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.ExtensionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.StringReader;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Progress1010SummaryPage extends WizardPage {

	private static final long serialVersionUID = 1L;
	/**
	 * Static, so every page instance shares one logger; the constructor attaches the application's
	 * file handler to it.
	 */
	private static Logger N1KVLogger = Logger.getLogger(Progress1010SummaryPage.class.getName());

	/**
	 * Builds the summary at once, so the earlier pages must already have put vcUrl, the mgmt0
	 * values and dcSvs into the data map.
	 */
	public Progress1010SummaryPage() {
		super("three", "Summary: Please Review Configurations");
		ApplicationHelper.addFileHandler(N1KVLogger);
		initComponents();
	}

	@Override
	protected void recycle() {
		// Rebuilds the whole form so the fields show the data map's current values, since the user
		// may have gone back and changed them.
		super.recycle();
		initComponents();
	}

	public static String getDescription() {
		return "Summary: Please Review Configurations";
	}

	/**
	 * Returning null reports no problem, so nothing on this read-only page blocks navigation.
	 */
	protected String validateContents(Component component, Object event) {
		setForwardNavigationMode(1);
		return null;
	}

	/**
	 * A fresh LoadData on each call, so a repeated finish attempt runs the install from the first
	 * step again.
	 */
	public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
		return new LoadData();
	}

	private void initComponents() {

		// Clears the page so a rebuild from recycle does not stack a second form under the first.
		removeAll();

		// Must come before any addLabel or addLastField call, because those read the constraint
		// fields, which are null until now.
		initConstraints();
		form = new JPanel();
		form.setLayout(new GridBagLayout());
		setLayout(new BorderLayout());
		add(form, BorderLayout.NORTH);
		// set up fields

		addLabel("vCenter IP Address", form);
		vcIpSummary = new JTextField(15);
		vcIpSummary.setEditable(false);
		vcIpSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("vcUrl"));

		N1KVLogger.info("Summary: VSM IP Address, " + (String) ApplicationHelper.wizData.getDataMap().get("vcUrl"));

		addLastField(vcIpSummary, form);

		addLabel("VSM IP Address", form);
		vsmIpSummary = new JTextField(15);
		vsmIpSummary.setEditable(false);
		vsmIpSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmt0_ip"));

		N1KVLogger.info("Summary: VSM IP Address, " + (String) ApplicationHelper.wizData.getDataMap().get("mgmt0_ip"));

		addLastField(vsmIpSummary, form);

		addLabel("VSM Subnet Mask", form);
		vsmSubnetSummary = new JTextField(15);
		vsmSubnetSummary.setEditable(false);
		vsmSubnetSummary.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmt0_subnet"));

		N1KVLogger.info("Summary: VSM Subnet Mask, " + (String) ApplicationHelper.wizData.getDataMap().get("mgmt0_subnet"));

		addLastField(vsmSubnetSummary, form);

		addLabel("VSM Gateway IP Address", form);
		vsmGatewaySummary = new JTextField(15);
		vsmGatewaySummary.setEditable(false);
		vsmGatewaySummary.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmt0_gateway"));

		N1KVLogger.info("Summary: VSM Gateway IP Address, " + (String) ApplicationHelper.wizData.getDataMap().get("mgmt0_gateway"));

		addLastField(vsmGatewaySummary, form);

		addLabel("Datacenter (SVS)", form);
		svsDcSummary = new JTextField(15);
		// dcSvs is cast and printed directly, so it must be a Datacenter already in the map or the
		// page fails to build.
		svsDcSummary.setText(((Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs")).toString());
		svsDcSummary.setEditable(false);
		N1KVLogger.info("Summary: Datacenter (SVS), " + ((Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs")).toString());
		addLastField(svsDcSummary, form);

	}

	// ~ Innerclasses ..........................................................

	class LoadData extends WizardPanelNavResult {
		/**
		 * Marks the outer page busy from the moment the wizard receives this result, before start
		 * runs.
		 */
		LoadData() {
			setBusy(true);
		}

		/**
		 * Runs the five install steps in order. Each step reports to the progress handle and then
		 * swaps that step's blank icon for its checkmark. The VSM is addressed by mgmt0_ip with
		 * the user admin and the password from vsmPassword.
		 */
		public void start(Map settings, ResultProgressHandle progress) {

			renderProgress();
			setBusy(true);

			// currentStep goes 1 to 5 and is passed with totalSteps, so the bar reads 1 of 5 at
			// registration and 5 of 5 at completion.
			int totalSteps = 5;
			int currentStep = 1;
			progress.setProgress("Registering Extension...", currentStep, totalSteps);
			N1KVLogger.info("Registering Extension...");
			N1kv n1kv = new N1kv();
			n1kv.setIpAddress((String) ApplicationHelper.wizData.getDataMap().get("mgmt0_ip"));
			n1kv.setUsername("admin");
			n1kv.setPassword((String) ApplicationHelper.wizData.getDataMap().get("vsmPassword"));
			ExtensionInfo extInfo = n1kv.getExtensionInfo();

			/* Unregister the extension if it is already present */
			try {
				// Clears any earlier registration first so the register call below starts from a
				// clean state; a failure here is only logged.
				VcHelper.unregisterExtension(extInfo);
			} catch (Exception e) {
				N1KVLogger.info("Extension not found....ate the exception.");
			}

			// A failed registration is logged, but the install still goes on to the SSH step.
			try {
				VcHelper.registerExtension(extInfo);
				N1KVLogger.info("Registered extension...");
			} catch (Exception e) {
				e.printStackTrace();
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
			}
			N1KVLogger.info(" n1kv.getXmlHandler().getXMLAgentSession().. ");

			regExtBlankIcon.setVisible(false);
			regExtIcon.setVisible(true);

			currentStep++;

			progress.setProgress("Establishing SSH Connection...", currentStep, totalSteps);
			n1kv.getXmlHandler().getXMLAgentSession();

			SvsConnectionInfo cInfo = new SvsConnectionInfo();
			cInfo.setConnectionName("vcenter");
			Datacenter svsDc = (Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs");
			String path = svsDc.getName();
			Folder f = svsDc.getParent();
			// Builds the datacenter's inventory path by prefixing parent folder names. The loop
			// stops at the folder whose parent is null, so that topmost folder is left out.
			// Slashes in folder names become %2f so they are not read as separators. Example: DC1
			// in folder Lab/East inside Prod, inside the root, gives Prod/Lab%2fEast/DC1. The
			// datacenter must have a parent folder, because f.getParent() is called on it.
			while (f.getParent() != null) {
				String tmp = f.getName();
				tmp = tmp.replace("/", "%2f");
				path = tmp + "/" + path;
				f = f.getParent();
			}
			N1KVLogger.info("FOLDER PATH CINFO: " + path);
			cInfo.setDatacenterName(path);
			// The remote address of the SVS connection is the vCenter address the user entered on
			// an earlier page.
			String ip = (String) ApplicationHelper.wizData.getDataMap().get("vcUrl");
			cInfo.setRemoteIpAddress(ip);

			sshConnectBlankIcon.setVisible(false);
			sshConnectIcon.setVisible(true);

			currentStep++;
			progress.setProgress("Creating SVS Connection...", currentStep, totalSteps);

			n1kv.setSvsConnInfo(cInfo);
			n1kv.sendConnectConfig();

			svsConnectBlankIcon.setVisible(false);
			svsConnectIcon.setVisible(true);

			currentStep++;
			progress.setProgress("Validating Configuration...", currentStep, totalSteps);

			// The config is sent a second time here before the first status query.
			n1kv.sendConnectConfig();
			String response = n1kv.getShowSvsConnection();
			N1KVLogger.info("First response: " + response);
			SvsConnectionInfo info = null;
			boolean flag = false;
			// One counter shared by all three retry paths; the install fails once it passes 25,
			// that is on the 26th failed attempt.
			int timeout = 0;
			while (!flag) {

				// A null reply is queried again without parsing and without storing anything in
				// the data map.
				if (response == null) {
					N1KVLogger.info("Error: null svs conn response.");
					response = n1kv.getShowSvsConnection();
					timeout++;
					
					if (timeout > 25) {
						progress.failed("Timeout reached. Something went wrong. Please try manually.", false);
						setBusy(false);
						return;
					}
					continue;
				}

				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					// the response comes from the device; do not resolve external entities
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(response));
					Document doc = db.parse(is);
					doc.getDocumentElement().normalize();
					// Reads the first __readonly__ element. Each value is the text of the first
					// child of the first element with that tag, so a missing tag throws and falls
					// to the outer catch, which queries again.
					NodeList nl = doc.getElementsByTagName("__readonly__");
					Element e = (Element) nl.item(0);
					info = new SvsConnectionInfo();
					info.setConnectionName(e.getElementsByTagName("conn-name").item(0).getChildNodes().item(0).getNodeValue());
					info.setRemoteIpAddress(e.getElementsByTagName("ipaddress").item(0).getChildNodes().item(0).getNodeValue());
					info.setRemotePort(e.getElementsByTagName("port").item(0).getChildNodes().item(0).getNodeValue());
					info.setProtocol(e.getElementsByTagName("proto-type").item(0).getChildNodes().item(0).getNodeValue());
					info.setDatacenterName(e.getElementsByTagName("datacenter-name").item(0).getChildNodes().item(0).getNodeValue());
					// A missing dvs-uuid gets its own retry: the connect config is re-sent before
					// the next query, and the continue skips the data map update.
					try {
						info.setUuid(e.getElementsByTagName("dvs-uuid").item(0).getChildNodes().item(0).getNodeValue());
					} catch (Exception ex) {
						N1KVLogger.severe(ApplicationHelper.stack2string(ex));
						n1kv.sendConnectConfig();
						response = n1kv.getShowSvsConnection();
						N1KVLogger.info("UUID null, reconnecting. Timeout at: " + timeout);
						timeout++;
						
						if (timeout > 25) {
							progress.failed("Timeout reached. Something went wrong. Please try manually.", false);
							setBusy(false);
							return;
						}
						continue;
					}
					info.setConfigStatus(e.getElementsByTagName("conn-conf-status").item(0).getChildNodes().item(0).getNodeValue());
					info.setOpStatus(e.getElementsByTagName("conn-oper-status").item(0).getChildNodes().item(0).getNodeValue());
					info.setSyncStatus(e.getElementsByTagName("conn-sync-status").item(0).getChildNodes().item(0).getNodeValue());
					// Only a reply with every field present ends the loop.
					flag = true;
				} catch (Exception e) {
					e.printStackTrace();
					N1KVLogger.severe(ApplicationHelper.stack2string(e));
					// After a parse failure the loop still reaches the put below, so svsConnInfo
					// can hold a partly filled object until a later pass succeeds.
					response = n1kv.getShowSvsConnection();
					timeout++;
					if (timeout > 25) {
						progress.failed("Timeout reached. Something went wrong. Please try manually.", false);
						setBusy(false);
						return;
					}
				}

				ApplicationHelper.wizData.getDataMap().put("svsConnInfo", info);
			}
			N1KVLogger.info("Validating Configuration...complete");
			validateBlankIcon.setVisible(false);
			validateIcon.setVisible(true);

			currentStep++;

			// Nothing is sent for this step; it only ticks the last icon.
			progress.setProgress("Completing Installation...", currentStep, totalSteps);
			installBlankIcon.setVisible(false);
			installIcon.setVisible(true);
			
			try {
				// The pause keeps the last checkmark on screen for about a second before the
				// wizard moves on.
				Thread.currentThread().sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
			}
			
			setBusy(false);

			progress.finished(WizardPanelNavResult.PROCEED);
		}
	}

	/**
	 * A null icon gives a label with no image, which is what happens when loading the resources
	 * below fails.
	 */
	private JLabel getIconLabel(ImageIcon icon) {
		JLabel iconLabel = new JLabel();
		iconLabel.setIcon(icon);
		return iconLabel;
	}

	private void initProgressComponents() {

		ImageIcon icon = null;
		ImageIcon iconBlank = null;
		ImageIcon tabbed = null;

		// If any resource fails to load, the icons from that point on stay null and the rows are
		// built without those images.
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

		// The blank icon serves as a spacer row between the summary fields and the progress rows.
		JLabel spacerLabel = getIconLabel(iconBlank);
		addLastField(spacerLabel, form);

		// intro
		JLabel introText = new JLabel("Installation Progress: ");
		introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont().getSize()));
		// add returns the label itself, so the label is what goes into the form, not the new
		// panel.
		addLastField(new JPanel().add(introText), form);

		// Each step row holds a checkmark that starts hidden next to a visible blank of the same
		// size, so the text stays put when start swaps them.
		regExtBlankIcon = getIconLabel(iconBlank);
		sshConnectBlankIcon = getIconLabel(iconBlank);
		svsConnectBlankIcon = getIconLabel(iconBlank);
		installBlankIcon = getIconLabel(iconBlank);
		validateBlankIcon = getIconLabel(iconBlank);

		// Create Extension
		JPanel regExt = new JPanel();
		regExt.setLayout(new BoxLayout(regExt, BoxLayout.X_AXIS));
		regExtIcon = new JLabel();
		regExtIcon.setIcon(icon);
		regExtIcon.setVisible(false);
		JLabel regExtText = new JLabel("  Registering Extension with vCenter");
		regExt.add(regExtIcon);
		regExt.add(regExtBlankIcon);
		regExt.add(regExtText);
		addLastField(regExt, form);

		JPanel sshConnect = new JPanel();
		sshConnect.setLayout(new BoxLayout(sshConnect, BoxLayout.X_AXIS));
		sshConnectIcon = new JLabel();
		sshConnectIcon.setIcon(icon);
		sshConnectIcon.setVisible(false);
		JLabel configPgText = new JLabel("  Establish SSH Connection");
		sshConnect.add(sshConnectIcon);
		sshConnect.add(sshConnectBlankIcon);
		sshConnect.add(configPgText);
		addLastField(sshConnect, form);

		JPanel svsConnect = new JPanel();
		svsConnect.setLayout(new BoxLayout(svsConnect, BoxLayout.X_AXIS));
		svsConnectIcon = new JLabel();
		svsConnectIcon.setIcon(icon);
		svsConnectIcon.setSize(40, 40);
		svsConnectIcon.setVisible(false);
		JLabel setPropText = new JLabel("  Creating SVS Connection");
		svsConnect.add(svsConnectIcon);
		svsConnect.add(svsConnectBlankIcon);
		svsConnect.add(setPropText);
		addLastField(svsConnect, form);

		JPanel validate = new JPanel();
		validate.setLayout(new BoxLayout(validate, BoxLayout.X_AXIS));
		validateIcon = new JLabel();
		validateIcon.setIcon(icon);
		validateIcon.setSize(40, 40);
		validateIcon.setVisible(false);
		JLabel validateText = new JLabel("  Validating Configuration");
		validate.add(validateIcon);
		validate.add(validateBlankIcon);
		validate.add(validateText);
		addLastField(validate, form);

		JPanel install = new JPanel();
		install.setLayout(new BoxLayout(install, BoxLayout.X_AXIS));
		installIcon = new JLabel();
		installIcon.setIcon(icon);
		installIcon.setSize(40, 40);
		installIcon.setVisible(false);
		JLabel installText = new JLabel("  Installation Completed");
		install.add(installIcon);
		install.add(installBlankIcon);
		install.add(installText);
		addLastField(install, form);

	}

	/**
	 * Called from start, so the progress rows are appended below the summary fields only when the
	 * install begins.
	 */
	private void renderProgress() {
		initProgressComponents();
	}

	/**
	 * The three sets share fill, anchor and insets by cloning. A last field takes the rest of the
	 * row and stretches. A label takes one cell and does not stretch, so a label followed by a
	 * last field makes a two-column row.
	 */
	public void initConstraints() {
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);

		// RELATIVE places the component in the next-to-last cell of the row.
		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		labelConstraints.weightx = 0;
		labelConstraints.gridwidth = 1;
	}

	/**
	 * The form must use a GridBagLayout, or the cast fails.
	 */
	public void addLastField(Component c, Container form) {
		GridBagLayout gbl = (GridBagLayout) form.getLayout();
		gbl.setConstraints(c, lastConstraints);
		form.add(c);
	}

	/**
	 * Uses the fixed-width, non-stretching label constraints so the value column takes the extra
	 * width.
	 */
	public void addLabel(Component c, Container form) {
		GridBagLayout gbl = (GridBagLayout) form.getLayout();
		gbl.setConstraints(c, labelConstraints);
		form.add(c);
	}

	/**
	 * Returns the new label so a caller can change it later.
	 */
	public JLabel addLabel(String title, Container form) {
		JLabel label = new JLabel(title);
		addLabel(label, form);
		return label;
	}

	/**
	 * Meant for a component placed between a label and a last field on the same row.
	 */
	public void addMiddleField(Component c, Container form) {
		GridBagLayout gbl = (GridBagLayout) form.getLayout();
		gbl.setConstraints(c, middleConstraints);
		form.add(c);
	}

	JTextField vcIpSummary = null;
	JTextField vsmIpSummary = null;
	JTextField vsmSubnetSummary = null;
	JTextField vsmGatewaySummary = null;
	JTextField svsDcSummary = null;
	/**
	 * Holds the summary rows and, once installing starts, the progress rows; initComponents
	 * replaces it on every rebuild.
	 */
	private JPanel form;
	/**
	 * Each step has a checkmark label and a blank label; start hides the blank and shows the
	 * checkmark when that step is done.
	 */
	private JLabel regExtIcon;
	private JLabel regExtBlankIcon;
	private JLabel sshConnectIcon;
	private JLabel sshConnectBlankIcon;
	private JLabel svsConnectIcon;
	private JLabel svsConnectBlankIcon;
	private JLabel validateIcon;
	private JLabel validateBlankIcon;
	private JLabel installIcon;
	private JLabel installBlankIcon;

	/**
	 * Null until initConstraints runs, which initComponents does before adding any row.
	 */
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;
}
