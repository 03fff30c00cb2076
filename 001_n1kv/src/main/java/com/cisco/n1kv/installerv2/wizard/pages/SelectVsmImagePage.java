/*
 * Collects the OVA file, redundancy mode, VM name and datastore. On Next it stores them in the
 * shared data map and runs the deployment in the background. validateContents allows forward
 * navigation only when a file path and a valid name are present. allowNext checks again, saves the
 * values and returns LoadData. LoadData checks readiness, unpacks the OVA into the temp directory,
 * loads the files and deploys one VM or a primary and a secondary. Going back runs
 * RefreshInventory, which reloads the inventory into the map. The form needs Datastores-1 in the
 * map each time it is built.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.objects.IsoFileFilter;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 *  Select VSM Image and its location.
 *
 */
public class SelectVsmImagePage extends WizardPage implements ActionListener 
{

	private static final long serialVersionUID = 1L;

	private static Logger N1KVLogger = Logger.getLogger(SelectVsmImagePage.class.getName());

	public SelectVsmImagePage()
	{
		super("com.cisco.n1kv.installer.wizard.SelectVSMImagePage", "Select OVA file for VSM");
		ApplicationHelper.addFileHandler(N1KVLogger);
		// Built at construction, so Datastores-1 must already be in the data map when the page is
		// created.
		initComponents();
	}

	public static String getDescription()
	{
		return "Select OVA File to create VSM";
	}


	/**
	 * Checks in order, file path then VM name, and returns the first message; null means the page
	 * is complete.
	 */
	protected String validateContents(Component component, Object event)
	{
		if ( ovaFileField == null || ovaFileField.getText().length() == 0 )
			return "No OVA file selected.";
		else if ( !checkVmName(vmName) ) 		 
			return "Please enter a valid VM name.";
		else
		{
			setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
			return null;
		}
	}

	@Override
	protected void recycle()
	{
		// Rebuilds the whole form, so typed values are lost and the datastore list is read again
		// from the map.
		super.recycle();
		initComponents();
	}

	public WizardPanelNavResult allowNext(final String stepName, Map settings, Wizard wizard)
	{
		// The same empty check as validateContents, here with a dialog that keeps the page open.
		if ( ovaFileField == null || ovaFileField.getText().length() == 0 )
		{
			JOptionPane.showMessageDialog(this,"No OVA file selected. Please enter a filepath.");
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
		else
		{
			// The key is the field's name, "oVAImageLoc", set in initComponents and read by
			// unpackOva. Renaming the field changes the stored key.
			ApplicationHelper.wizData.getDataMap().put(ovaFileField.getName(), ovaFileField.getText());
			try
			{
				// Stored URL-encoded as UTF-8, e.g. "my vm" becomes "my+vm". If encoding throws,
				// the exception is logged and virtualMachineName keeps any earlier value.
				String vmNameParam = vmName.getText();
				N1KVLogger.info("Original VmName :" + vmNameParam);
				vmNameParam = URLEncoder.encode(vmNameParam, "UTF-8");
				N1KVLogger.info("Encoded VmName :" + vmNameParam);
				ApplicationHelper.wizData.getDataMap().put("virtualMachineName", vmNameParam);
			}
			catch(Exception e)
			{
				N1KVLogger.info(ApplicationHelper.stack2string(e));
			}

			// Either "standalone" or "HA"; deployVsm picks its branch from this string.
			ApplicationHelper.wizData.getDataMap().put("vsmRedRole", haField.getSelectedItem().toString());

			// Null when the datastore list is empty. deployVsm reads this value without checking
			// for null, so the page stays open until a datastore is selected.
			Datastore ds = (Datastore)dsField.getSelectedItem();
			if ( ds == null )
			{
				JOptionPane.showMessageDialog(this,"No datastore selected. Please select a datastore.");
				return WizardPanelNavResult.REMAIN_ON_PAGE;
			}
			ApplicationHelper.wizData.getDataMap().put("selectedDatastore", ds);
			// deployPrimaryVm and deploySecondaryVm read the datacenter of each VM under these keys;
			// both VMs go to the host chosen on the previous page.
			ApplicationHelper.setData("Datacenter-1", ApplicationHelper.getData("selectedDatacenter"));
			ApplicationHelper.setData("Datacenter-2", ApplicationHelper.getData("selectedDatacenter"));

			// Next completes only if LoadData.start finishes with PROCEED.
			return new LoadData();
		}
	}

	public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard)
	{
		return new RefreshInventory();
	}

	/**
	 * Rejects a missing field and text that is blank or only whitespace. The 80-character limit
	 * counts the untrimmed text, so "  a " (length 4) passes.
	 */
	private boolean checkVmName(JTextField jtf) 
	{
		if ( jtf == null )
			return false;
		String text = jtf.getText();
		if ( text == null || text.trim().length() == 0 ) 
		{
			return false;
		}
		else
		{
			if ( text.length() > 80 )
				return false;
			return true;
		}
	}

	private void initComponents()
	{
		removeAll();
		initConstraints();
		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());
		setLayout(new BorderLayout());
		add(form, BorderLayout.NORTH);
		JButton browseButton = new JButton("Browse OVA");
		browseButton.setActionCommand("FileChooserOVA");
		browseButton.addActionListener(this);

		addLabel( "OVA Image", form );
		ovaFileField = new JTextField(15);
		ovaFileField.setName("oVAImageLoc");
		// fileChooser outlives recycle; without the reset, each rebuild would add one more "ova"
		// filter.
		fileChooser.resetChoosableFileFilters();
		fileChooser.addChoosableFileFilter(new IsoFileFilter("ova"));
		// Only the filter added above is offered, not the chooser's accept-all option.
		fileChooser.setAcceptAllFileFilterUsed(false);
		addMiddleField(ovaFileField, form);
		addLastField(browseButton, form);

		addLabel( "System Redundancy", form );
		String[] haChoices = { "standalone", "HA" };
		haField = new JComboBox(haChoices);
		// Index 1 makes "HA" the default.
		haField.setSelectedIndex(1);
		addLastField(haField, form);

		addLabel( "Virtual Machine Name", form);
		vmName = new JTextField();
		addLastField(vmName, form);

		// Datastores-1 must be in the map or size() throws NullPointerException. An empty list
		// gives an empty combo box, whose null selection allowNext rejects.
		ArrayList<Datastore> datastores = (ArrayList<Datastore>)ApplicationHelper.wizData.getDataMap().get("Datastores-1");
		Datastore[] dsChoices = new Datastore[datastores.size()];
		
		for(int i = 0; i < datastores.size(); i++)
		{
			dsChoices[i] = datastores.get(i);
		}
		
		addLabel( "VSM Datastore", form );
		dsField = new JComboBox(dsChoices);
		addLastField(dsField, form);
	}
	
	/**
	 * Three placements for GridBagLayout rows. Last takes the rest of the row and stretches;
	 * middle is next-to-last; a label takes one cell and does not stretch. The OVA row gives
	 * label, then text field (middle), then Browse button (last).
	 */
	public void initConstraints() 
	{
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1.0;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);
		// Cloned so each variant can change its own fields without altering lastConstraints.
		middleConstraints = (GridBagConstraints)lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;
		labelConstraints = (GridBagConstraints)lastConstraints.clone();
		labelConstraints.weightx = 0.0;
		labelConstraints.gridwidth = 1;
	}

	public void addLastField(Component c, Container parent) 
	{
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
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
	
	JComboBox haField=null;
	JComboBox dsField=null;
	JTextField vmName = null;	
	JFileChooser fileChooser = new JFileChooser();
	JTextField ovaFileField = null;
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;


	/**
	 * Only the Browse command is handled; cancelling the dialog leaves the path field unchanged.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if ("FileChooserOVA".equals(event.getActionCommand()))
		{
			int returnVal = fileChooser.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				File file = fileChooser.getSelectedFile();
				ovaFileField.setText(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Start the vsm installation process.
	 */
	class LoadData extends WizardPanelNavResult
	{
		LoadData()
		{
			setBusy(true);
		}

		/**
		 * Each step feeds the next: readiness is checked before unpacking, unpackOva returns the
		 * names of the files it extracted to tempDir, and loadInstallationFiles reads them from
		 * that same directory before deployment.
		 */
		public void start(Map settings, ResultProgressHandle progress)
		{
			progress.setBusy("Loading...");
			setBusy(true);
			VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

			try
			{
				vsmInstallationController.checkDeploymentReadiness();

				String tempDir = System.getProperty("java.io.tmpdir");
				ArrayList <String> files = new ArrayList<String>();
				progress.setBusy("Unpacking OVA...");
				files = vsmInstallationController.unpackOva(tempDir);
				vsmInstallationController.loadInstallationFiles(files, tempDir);
				deployVsm(vsmInstallationController,progress);
			}
			catch(InstallerException e)
			{
				setBusy(false);
				progress.failed(e.getMessage(), false);
				return;
			}
			catch(Exception e)
			{
				N1KVLogger.info(ApplicationHelper.stack2string(e));
				setBusy(false);
				progress.failed(e.getMessage(), false);
				return;
			}

			setBusy(false);
			progress.finished(WizardPanelNavResult.PROCEED);
		}


		/**
		 * Reads the values allowNext stored, plus selectedHost, aHost and hasPgs from earlier
		 * pages. Only aHost "false" selects cluster deployment and reads selectedCluster; null or
		 * any other value deploys to a host, and cluster stays null.
		 */
		public void deployVsm(VsmInstallationController vsmInstallationController, ResultProgressHandle progress) throws InstallerException
		{
			String vmName = (String)ApplicationHelper.wizData.getDataMap().get("virtualMachineName");
			String hostName = (String)ApplicationHelper.wizData.getDataMap().get("selectedHost");
			Datastore ds = (Datastore)ApplicationHelper.wizData.getDataMap().get("selectedDatastore");
			String ha = (String)ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
			Cluster cluster = null;

			ha.equals("HA");

			String hostFlag = (String)ApplicationHelper.wizData.getDataMap().get("aHost");

			boolean isHost = true;
			if(hostFlag != null && hostFlag.equals("false"))
				isHost = false;

			if(isHost == false)
				cluster = (Cluster)ApplicationHelper.wizData.getDataMap().get("selectedCluster");

			Boolean hasPgs = (Boolean)ApplicationHelper.wizData.getDataMap().get("hasPgs");

			N1KVLogger.info("vmName: "+vmName);
			N1KVLogger.info("hostName: "+hostName+" "+ds.getHost().getMor().get_value());
			N1KVLogger.info("ds: "+ds.getName());
			N1KVLogger.info("HA: "+ha);
			N1KVLogger.info("isHost: "+isHost);
			if(!isHost)
			{
				N1KVLogger.info("Cluster: "+cluster.getName() + " MOR: "+cluster.getMor().get_value());
			}

			// "standalone" deploys one VM. "HA" deploys primary then secondary with the same name,
			// datastore and cluster. Any other value deploys nothing and returns normally.
			if(ha.equals("standalone"))
			{
				progress.setBusy("Deploying VSM VM...");
				vsmInstallationController.deployStandaloneVm(isHost, vmName, hasPgs, ds, cluster);
			}
			else if(ha.equals("HA"))
			{
				progress.setBusy("Deploying Primary VSM VM...");
				vsmInstallationController.deployPrimaryVm(isHost, vmName, hasPgs, ds, cluster);
				progress.setBusy("Deploying Secondary VSM VM...");
				vsmInstallationController.deploySecondaryVm(isHost, vmName, hasPgs, ds, cluster);
			}
		}
	}

	class RefreshInventory extends WizardPanelNavResult
	{
		RefreshInventory()
		{
			setBusy(true);
		}

		/**
		 * Fetches the inventory through the static VcHelper.getInventory and stores it under
		 * rootFolder, then proceeds back.
		 */
		public void start(Map settings, ResultProgressHandle progress)
		{
			progress.setBusy("Refreshing Inventory...");

			N1KVLogger.info("Starting to re-retrieve inventory");

			VcHelper vcConnection = ApplicationHelper.vcConnection;
			Folder rootFolder = VcHelper.getInventory();
			ApplicationHelper.wizData.getDataMap().put("rootFolder", rootFolder);

			setBusy(false);
			N1KVLogger.info("Finished re-retrieving inventory.");
			progress.finished(WizardPanelNavResult.PROCEED);
		}
	}
}
