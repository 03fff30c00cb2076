/*
 * Shows the result of the initial VSM installation and asks whether to move the host and its
 * networks onto the DVS. initComponents rebuilds the form from the shared wizard data map, reading
 * the install result from "complete", the connection details from "svsConnInfo" and the port group
 * mode from "portgroupConfig". validateContents and the navigation methods then read the radio
 * buttons and the L3 fields. Choosing Yes and pressing Next stores the L3 values and runs
 * LoadData. LoadData checks the datacenters, the network config and VUM in the background, then
 * writes migrationReady and port group, vNIC and pNIC summaries back into the map. Choosing No
 * ends the wizard through Finish.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class DvsMigrationPage extends WizardPage {

	private static final long serialVersionUID = 1L;
	private static Logger N1KVLogger = Logger.getLogger(DvsMigrationPage.class.getName());
	

	/**
	 * Attaches VSMInstallWizard's file handler to this page's logger, then builds the form from
	 * whatever the data map holds at construction time.
	 */
	public DvsMigrationPage() {
		super("seven", "Configure Migration");
		VSMInstallWizard.addFileHandler(N1KVLogger);
		initComponents();
	}
	

	@Override
	protected void recycle() {
		super.recycle();
		initComponents();
	}
	

	public static String getDescription() {
		return "Configure Migration";
	}
	
	/**
	 * Returns an error string to block navigation, or null to allow it. Only L3 mode with Yes
	 * selected is checked. The text is copied into a scratch JTextField because
	 * VSMConfigPage.validateIp is handed a field, not a string. migrateYes is null when the error
	 * view was built, and that case takes the else branch.
	 */
	protected String validateContents(Component component, Object event) {
		
		if (migrateYes != null && migrateYes.isSelected()) {
			if (netConfL3) {
				if (l3IpValue != null && l3IpValue.getText() != null) {
					JTextField tmp = new JTextField();
					tmp.setText(l3IpValue.getText());
					if (!VSMConfigPage.validateIp(tmp)) {
						return "Please enter a valid L3 IP Address.";
					}
				}
				if (l3SubnetValue != null && l3SubnetValue.getText() != null) {
					JTextField tmp = new JTextField();
					tmp.setText(l3SubnetValue.getText());
					if (!VSMConfigPage.validateIp(tmp)) {
						return "Please enter a valid L3 Subnet Address.";
					}
				}
			}
			// Forward mode 1 for Yes and 2 for No matches the pairing in allowNext and
			// allowFinish: Yes only goes on through Next, and No only through Finish.
			setForwardNavigationMode(1);
		} else {
			setForwardNavigationMode(2);
		}
		return null;
	}
	
	/**
	 * Only a Yes choice moves forward. It records migrateNetworks=true, stores the L3 address and
	 * mask in L3 mode, and returns a LoadData result so the analysis runs before the next page. No
	 * keeps the user here, because that path ends through Finish.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		
		if (migrateYes.isSelected()) {
			VSMInstallWizard.wizData.getDataMap().put("migrateNetworks", Boolean.TRUE);
			if (netConfL3) {
				if (l3IpValue != null && l3IpValue.getText() != null) {
					VSMInstallWizard.wizData.getDataMap().put("vmk_l3IpValue", l3IpValue.getText());
				}
				if (l3SubnetValue != null && l3SubnetValue.getText() != null) {
					VSMInstallWizard.wizData.getDataMap().put("vmk_l3SubnetValue", l3SubnetValue.getText());
				}
			}
			return new LoadData();

		} else {
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
	}
	
	/**
	 * Finishing is allowed when No is selected, or when no radio buttons were built at all (the
	 * error view). Either way it records migrateNetworks=false. With Yes selected, the user has to
	 * use Next.
	 */
	public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
		
		if (migrateNo == null || migrateNo.isSelected()) {
			VSMInstallWizard.wizData.getDataMap().put("migrateNetworks", Boolean.FALSE);
			return WizardPanelNavResult.PROCEED;
		}
		
		else {
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
	}
	
	
	/**
	 * Back always keeps the user on this page, whatever is selected.
	 */
	public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
		return WizardPanelNavResult.REMAIN_ON_PAGE;
	}
	
	
	

	private void initComponents() {
		// Clears earlier components so that repeated calls through recycle do not stack duplicate
		// forms.
		this.removeAll();
		
		// The constraints must exist before any addLastField call below.
		initConstraints();

		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());

		setLayout(new BorderLayout());
		this.add(form, BorderLayout.NORTH);

		// The flags are reset on each build, and exactly one ends up true. A missing or
		// unrecognised portgroupConfig falls back to basic; for example "L3" sets netConfL3, while
		// "l3" gives basic because equals is case-sensitive.
		netConfBasic = false;
		netConfAdv = false;
		netConfL3 = false;

		if (VSMInstallWizard.wizData.getDataMap().get("portgroupConfig") == null) {
			N1KVLogger.info("Default/Advanced config not detected. Reverting to default...");
			netConfBasic = true;
		}

		else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("basic")) {
			netConfBasic = true;
		} 

		else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("advanced")) {
			netConfAdv = true;
		}

		else if (((String) VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("L3")) {
			netConfL3 = true;
		}

		else {
			netConfBasic = true;
		}

		JPanel svsDisplayPanel = new JPanel();
		svsDisplayPanel.setLayout(new GridLayout(0,1));

		JLabel svs = null;
		
		// The "complete" entry decides the view. Null shows the success summary and the migration
		// question, Boolean false shows the error detail, and any other value leaves the form
		// empty.
		Object o = VSMInstallWizard.wizData.getDataMap().get("complete");
		
		if (o == null) {
		
			String outputMessage;
			
			// svsConnInfo must be present on this path. Its UUID is saved as dvs_uuid, which
			// LoadData later passes to VcHelper.setDvsUuid.
			SvsConnectionInfo info = (SvsConnectionInfo) VSMInstallWizard.wizData.getDataMap().get("svsConnInfo");

			VSMInstallWizard.wizData.getDataMap().put("dvs_uuid", info.getUuid());
			
			// Builds an HTML label laid out like "show svs connections" output, using nested lists
			// for indentation.
			outputMessage = "<html>";
	
			outputMessage += "<style>ul { margin-top: 1px; }</style>";
			
			outputMessage += "<br>Initial VSM Installation Completed Successfully<br>";
			outputMessage += "<br># show svs connections<ul>";
			outputMessage += "connection " + info.getConnectionName();
			outputMessage += "<ul>";
			outputMessage += "ip address: " + info.getRemoteIpAddress();
			outputMessage += "<br>remote port: " + info.getRemotePort();
			outputMessage += "<br>protocol: " + info.getProtocol();
			outputMessage += "<br>certificate: " + "default";
			outputMessage += "<br>datacenter name: " + info.getDatacenterName();
			outputMessage += "<br>DVS uuid: " + info.getUuid();
			outputMessage += "<br>config status: " + info.getConfigStatus();
			outputMessage += "<br>operational status: " + info.getOpStatus();
			outputMessage += "<br>sync status: " + info.getSyncStatus();
			outputMessage += "<br>version: " + info.getVcVersion();
			outputMessage += "</ul></ul>";
			
			String tempDir = System.getProperty("java.io.tmpdir");
	
			N1KVLogger.info("Operational Status: " + info.getOpStatus());
			N1KVLogger.info("The tmp dir is: " + tempDir);
			
			// The log location is appended only when the trimmed operational status, compared
			// without regard to case, is neither "connected" nor "in progress"; "disconnected",
			// for example, shows it.
			if (info.getOpStatus().trim().equalsIgnoreCase("connected") || info.getOpStatus().trim().equalsIgnoreCase("in progress")) {
				// no log location is shown for these states
			}
			else {
				outputMessage += "<br><br>Please see the installation log files at: ";
				outputMessage += tempDir;
			}
			
			outputMessage += "</html>";
	
			svs = new JLabel(outputMessage);
			svsDisplayPanel.add(svs);
			addLastField(svsDisplayPanel, form);
	
			JPanel migrationQuestion = new JPanel();
			migrationQuestion.setLayout(new FlowLayout(FlowLayout.LEADING));
	
			JLabel migrationLabel = new JLabel("Would you like to migrate this host and its networks to the DVS?");
	
			// Yes is preselected, so a user who changes nothing continues into migration through
			// Next.
			migrateYes = new JRadioButton("Yes");
			migrateYes.setSelected(true);
	
			migrateNo = new JRadioButton("No");
	
			migrate = new ButtonGroup();
			migrate.add(migrateYes);
			migrate.add(migrateNo);
	
			// One listener serves both buttons and tells them apart by action command.
			MigrationListener ml = new MigrationListener();
			migrateYes.addActionListener(ml);
			migrateNo.addActionListener(ml);
			migrateYes.setActionCommand("migrate");
			migrateNo.setActionCommand("no_migrate");
	
			JPanel buttonPanel = new JPanel();
			buttonPanel.setLayout(new GridLayout(1,2));
	
			buttonPanel.add(migrateYes);
			buttonPanel.add(migrateNo);
	
			addLastField(migrationLabel, form);
			migrationQuestion.add(buttonPanel);
	
			addLastField(migrationQuestion, form);
	
			// The VMKernel address and mask fields are created only in L3 mode; validateContents,
			// allowNext and the listener touch them only under the same flag.
			if (netConfL3) {
				JPanel l3IpPanel = new JPanel();
				l3IpPanel.setLayout(new GridLayout(2, 2));
				JLabel l3Ip = new JLabel("    VMKernel L3 IP address: ");
				l3IpValue = new JTextField();
				JLabel l3Subnet = new JLabel("    VMKernel L3 subnet mask: ");
				l3SubnetValue = new JTextField();
				l3IpPanel.add(l3Ip);
				l3IpPanel.add(l3IpValue);
				l3IpPanel.add(l3Subnet);
				l3IpPanel.add(l3SubnetValue);			
	
				addLastField(l3IpPanel, form);
			}
		}
			
			
		else if (((Boolean) o).equals(false)) {
			String outputMessage;
			
			outputMessage = "<html>";
			outputMessage += "Error During Initial VSM Installation<br/><br/>";
			
			// The stored errorDetail text goes straight into the HTML label, followed by the JVM
			// temp directory given as the log location.
			String detail = (String)VSMInstallWizard.wizData.getDataMap().get("errorDetail");
			outputMessage += detail + "<br><br>";
			
			String tempDir = System.getProperty("java.io.tmpdir");
	
			N1KVLogger.info("The tmp dir is: " + tempDir);
			
			outputMessage += "Please see the installation log files at: ";
			outputMessage += tempDir;	
	
			svs = new JLabel(outputMessage);
			svsDisplayPanel.add(svs);
			addLastField(svsDisplayPanel, form);
		}
	}

	/**
	 * These controls are created only on the success view and are null otherwise, which
	 * validateContents and allowFinish check for.
	 */
	JRadioButton migrateYes = null;
	JRadioButton migrateNo = null;
	ButtonGroup migrate = null;
	
	JTextField l3IpValue = null;
	JTextField l3SubnetValue = null;

	/**
	 * Port group mode flags set by initComponents; in this class only netConfL3 changes behaviour.
	 */
	boolean netConfBasic;
	boolean netConfAdv;
	boolean netConfL3;

	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;
	
	/**
	 * Builds three GridBag templates. "last" ends its row and stretches across it, "middle" fills
	 * up to the last cell (RELATIVE), and "label" takes one cell with no extra width. middle and
	 * label are clones of last, so they share its fill, anchor and insets.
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

	/**
	 * The parent must use GridBagLayout for the cast to hold. lastConstraints gives the component
	 * a full row, so the parts added this way stack vertically.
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
	 * Enables the L3 fields for Yes and disables them for No. In the other modes those fields are
	 * not used, so nothing is touched.
	 */
	class MigrationListener implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			if (e.getActionCommand().equals("migrate")) {
				if (netConfL3) {
					l3IpValue.setEnabled(true);
					l3SubnetValue.setEnabled(true);
				}
			}

			else if (e.getActionCommand().equals("no_migrate")) {
				if (netConfL3) {
					l3IpValue.setEnabled(false);
					l3SubnetValue.setEnabled(false);
				}
			}
		}
	}

	/**
	 * Analyzes the network configuration asynchronously. Shows a progress dialog.
	 */
	class LoadData extends WizardPanelNavResult {

		/**
		 * Marks the result busy so that the wizard shows progress while start runs.
		 */
		LoadData() {
			setBusy(true);
		}

		@SuppressWarnings("unchecked")
		public void start(Map settings, ResultProgressHandle progress) {
			int totalSteps = 3;
			// Progress goes from 1 of 3 to 3 of 3. If diagnosis throws, currentStep is not
			// advanced, so VUM shows step 1 and the end shows step 2.
			int currentStep = 1;
			
			if (migrateYes.isSelected()) {
				VirtualMachine vm = (VirtualMachine)VSMInstallWizard.wizData.getDataMap().get("selectedVm");
				String uuid = (String)VSMInstallWizard.wizData.getDataMap().get("dvs_uuid");
				VcHelper vcConnection = VSMInstallWizard.vcConnection;
				VcHelper.setDvsUuid(uuid);
				boolean validDatacenter = false;
				boolean diagnosis = false;
				boolean vum = false;
				
				String vsmDatacenter = ((Datacenter)VSMInstallWizard.wizData.getDataMap().get("selectedDatacenter")).getName();
				String svsDatacenter = ((Datacenter)VSMInstallWizard.wizData.getDataMap().get("dcSvs")).getName();
				
				N1KVLogger.info("VSM Datacenter: " + vsmDatacenter);
				N1KVLogger.info("SVS Datacenter: " + svsDatacenter);
				
				// Datacenters are compared by name only: the one stored as selectedDatacenter
				// against the one stored as dcSvs.
				if (vsmDatacenter.equals(svsDatacenter)) {
					validDatacenter = true;
				}
				
				if (validDatacenter) {
					try {
						progress.setProgress("Analyzing Network Configuration...", currentStep, totalSteps);
						N1KVLogger.info("Analyzing Network Configuration...");
						VcHelper vcConnection1 = VSMInstallWizard.vcConnection;
						diagnosis = VcHelper.diagnoseNetworkConfig(vm);
						currentStep++;
						N1KVLogger.info("Analyzing Network Configuration...done");
					} catch (Exception e) {
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					}
		
					progress.setProgress("Detecting VUM Installation...", currentStep, totalSteps);
						
					N1KVLogger.info("Detecting VUM Installation...");
					VcHelper vcConnection1 = VSMInstallWizard.vcConnection;
					vum = VcHelper.detectVum();
					N1KVLogger.info("Detecting VUM Installation...done");
					
					currentStep++;
					
				}
				N1KVLogger.info("Datacenter status: " + validDatacenter);
				N1KVLogger.info("Diagnosis status: " + diagnosis);
				N1KVLogger.info("VUM status: " + vum);
				
				if (validDatacenter && diagnosis && vum) {
					ArrayList<String[]> n1kPgSummary = new ArrayList<String[]>();
					ArrayList<String[]> preMigrateVnicSummary = new ArrayList<String[]>();
					ArrayList<String[]> preMigratePhysSummary = new ArrayList<String[]>();
					
					VSMInstallWizard.wizData.getDataMap().put("migrationReady", true);
					
					// Three fixed rows pair each system role with its port group name.
					String[] n1kControl = new String[2];
					n1kControl[0] = "Control";
					n1kControl[1] = "n1kv-system-control";
					n1kPgSummary.add(n1kControl);
					
					String[] n1kManagement = new String[2];
					n1kManagement[0] = "Management";
					n1kManagement[1] = "n1kv-system-management";
					n1kPgSummary.add(n1kManagement);	
					
					String[] n1kPacket = new String[2];
					n1kPacket[0] = "Packet";
					n1kPacket[1] = "n1kv-system-packet";
					n1kPgSummary.add(n1kPacket);
					
					VcHelper vcConnection1 = VSMInstallWizard.vcConnection;
					ArrayList<String[]> hostVnics = VcHelper.retrieveVnics(vm.getHost());
					ArrayList<Vswitch> migrateVs = (ArrayList<Vswitch>)VSMInstallWizard.wizData.getDataMap()
							.get("migrateVswitches");
					
					// Each vNIC row becomes [vnic[2], vnic[0], "n1kv-pp-" + vnic[0]]; for example,
					// vnic[0] "vmk0" gives "n1kv-pp-vmk0". Rows with a null vnic[5], or with a
					// vswitch name not in migrateVswitches, are dropped.
					for (String[] vnic : hostVnics) {
						String[] vnicSummary = new String[3];
						vnicSummary[0] = vnic[2];
						vnicSummary[1] = vnic[0];
						vnicSummary[2] = "n1kv-pp-" + vnic[0];
						if (vnic[5] != null) {
							//keep only vnics on a vswitch selected for migration
							boolean add3 = false;
							for (Vswitch vs: migrateVs) {
								if (vs.getName().equals(vnic[5])) {
									add3 = true;
									break;
								}
							}
							if (add3) {
								preMigrateVnicSummary.add(vnicSummary);
							}
						}
					}
					
					// Builds one row per vswitch to migrate: its pNIC names joined with ", " and
					// an uplink named by list index. For example, index 0 with vmnic0 and vmnic1
					// gives ["vmnic0, vmnic1", "n1kv-uplink0"]. A vswitch with no pNICs gets an
					// empty first cell.
					for (int j = 0; j < migrateVs.size(); j++) {
						Vswitch v = migrateVs.get(j);
						String[] pnicSummary = new String[2];
						pnicSummary[0] = new String();
						for (int s = 0; s < v.getPnics().size(); s++){
							if (s != 0) {
								pnicSummary[0] = pnicSummary[0] + ", ";
							}
							pnicSummary[0] = pnicSummary[0] + (String) v.getPnics().get(s);
						}
						pnicSummary[1] = "n1kv-uplink" + j;
						preMigratePhysSummary.add(pnicSummary);
					}
				
					VSMInstallWizard.wizData.getDataMap().put("n1kPgSummary", n1kPgSummary);
					VSMInstallWizard.wizData.getDataMap().put("vnicSummary", preMigrateVnicSummary);
					VSMInstallWizard.wizData.getDataMap().put("pnicSummary", preMigratePhysSummary);
					
				}
				else {
					VSMInstallWizard.wizData.getDataMap().put("migrationReady", false);
				}
			}
			
			// Reached on every path. setBusy(false) and finished(PROCEED) end the progress display
			// and move on.
			progress.setProgress("Analysis Complete...",currentStep,totalSteps);
			
			setBusy(false);
			progress.finished(WizardPanelNavResult.PROCEED);
		}
	}
	
}
