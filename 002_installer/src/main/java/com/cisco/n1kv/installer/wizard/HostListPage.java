/*
 * Shows a wizard page with a tree built from the inventory stored under "rootFolder" in the shared
 * wizard data map, and lets the user pick one host, datacenter or cluster as the VSM's target.
 * initComponents builds the tree through createNodes, which walks folders and datacenters with
 * addDCFolder and addFolder. The selection listener and validateContents keep selectedHost in step
 * with the chosen node. On Next, allowNext checks the choice against
 * VSMInstallWizard.vcConnection, stores it under "selectedHostObject" and returns a LoadData
 * result, whose start method gathers VMs, vSwitches, port groups and datastores into the map.
 * recycle rebuilds the whole page from the map's current "rootFolder".
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.objects.TreeDataCenter;
import com.cisco.n1kv.installerv2.objects.TreeHostSystem;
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
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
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
 * Registered as wizard step "two". It listens to its own tree so that selectedHost follows the
 * selection before validation or Next reads it.
 */
public class HostListPage extends WizardPage implements TreeSelectionListener{

	private static final long serialVersionUID = 1L;
	/**
	 * One static logger is shared by the page, its renderer and LoadData. Each constructed page
	 * passes it to VSMInstallWizard.addFileHandler.
	 */
	private static Logger N1KVLogger = Logger.getLogger(HostListPage.class.getName());


	/**
	 * initComponents has to run here, because validateContents and allowNext dereference the tree
	 * field, which stays null until the tree is built.
	 */
	public HostListPage() {
		super("two", "Select Host");
		VSMInstallWizard.addFileHandler(N1KVLogger);
		initComponents();
	}

	public static String getDescription() {
		return "Select the VSM's host";
	}

	/**
	 * Produces the page's problem text from the current tree selection, where null means no
	 * problem. Only TreeHostSystem, TreeDataCenter and Cluster nodes pass. The root label, folder
	 * nodes and the "Hosts/Folders/Clusters" nodes all hold Strings, so each of them returns the
	 * message. For example, selecting a folder named "Lab" leaves selectedHost null and nullFlag
	 * true, and the message is returned.
	 */
	protected String validateContents(Component component, Object event) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if(node == null)
		{
			return "Please select a valid host, datacenter, or cluster.";
		}

		// selectedHost is refreshed here as well as in valueChanged, and allowNext dereferences it
		// for host nodes.
		Object nodeInfo = node.getUserObject();
		if(nodeInfo instanceof TreeHostSystem)
			selectedHost = (TreeHostSystem)nodeInfo;
		else
			selectedHost = null;

		// Starts true and is cleared only for datacenter or cluster nodes, so a non-host node
		// passes only if it is one of those two types.
		boolean nullFlag = true;

		if (nodeInfo instanceof TreeDataCenter)
			nullFlag = false;
		else if (nodeInfo instanceof Cluster)
			nullFlag = false;

		if (selectedHost == null && nullFlag)
		{
			return "Please select a valid host, datacenter, or cluster.";
		}

		// Reached only once the selection is acceptable, so forward navigation is enabled only for
		// a valid choice.
		setForwardNavigationMode(1);
		return null;
	}

	/**
	 * The second gate, run when Next is pressed. It makes remote checks that validateContents does
	 * not. A host must pass checkHost and return at least one VM. A cluster needs at least one
	 * host that passes checkHost and has a VM. A datacenter passes with no remote check. On
	 * success, the chosen object is stored and a LoadData is returned, and the wizard then runs
	 * that LoadData to fetch the data.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if(node == null)
		{
			setProblem("Please select a valid host, datacenter, or cluster.");
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}

		Object nodeInfo = node.getUserObject();
		if(nodeInfo instanceof TreeHostSystem)
		{
			try 
			{
				// Reads the selectedHost field rather than nodeInfo; valueChanged or
				// validateContents set that field to this same node's object.
				if(!(VSMInstallWizard.vcConnection.checkHost(selectedHost.getHost())))
				{
					setProblem("This host is not connected or is not accessible.");
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
				ArrayList<VirtualMachine> vm = VSMInstallWizard.vcConnection.getVms(selectedHost.getHost());
				if(vm==null || vm.isEmpty())
				{
					setProblem("This host has no VMs.");
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
			} 
			catch (RuntimeFault e) 
			{
				e.printStackTrace();
				N1KVLogger.severe(VSMInstallWizard.stack2string(e));
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
				N1KVLogger.severe(VSMInstallWizard.stack2string(e));
			}
		}
		else if (nodeInfo instanceof Cluster)
		{
			// vms becomes true as soon as any connected host in the cluster reports a VM.
			ArrayList<Host> clusterHosts = null;
			boolean vms = false;

			try {
				clusterHosts = VSMInstallWizard.vcConnection.getClusterHosts((Cluster)nodeInfo);
			} 
			catch (Exception e) 
			{
				N1KVLogger.severe(VSMInstallWizard.stack2string(e));
			}

			// A failed lookup leaves clusterHosts null, so it gets the same message as a cluster
			// with no hosts.
			if(clusterHosts == null || clusterHosts.size() == 0)
			{
				setProblem("This cluster has no hosts.");
				return WizardPanelNavResult.REMAIN_ON_PAGE;
			}

			try{

				// Hosts that fail checkHost are skipped, and the loop stops at the first host with
				// a VM. For example, with three hosts where the first is disconnected, the second
				// has 0 VMs and the third has 2, vms turns true on the third. An exception part
				// way through ends the loop and leaves vms as it was.
				for(int i = 0; i < clusterHosts.size(); i++)
				{
					if(VSMInstallWizard.vcConnection.checkHost(clusterHosts.get(i)))
					{
						ArrayList<VirtualMachine> vm = VSMInstallWizard.vcConnection.getVms(clusterHosts.get(i));
						if(vm!= null && !vm.isEmpty())
						{
							vms = true;
							break;
						}
					}
				}

			}
			catch(Exception e)
			{
				e.printStackTrace();
				N1KVLogger.severe(VSMInstallWizard.stack2string(e));
			}

			if(!vms)
			{
				setProblem("This cluster has no connected VMs.");
				return WizardPanelNavResult.REMAIN_ON_PAGE;
			}
		}

		// LoadData.start reads "selectedHostObject" to choose its branch. For hosts, the IP stored
		// under "selectedHost" is read back there as a String to build new Host objects.
		VSMInstallWizard.wizData.getDataMap().put("selectedHostObject",nodeInfo);
		if(nodeInfo instanceof TreeHostSystem)
		{
			VSMInstallWizard.wizData.getDataMap().put("selectedHost", selectedHost.getHost().getIp());
			VSMInstallWizard.wizData.getDataMap().put("selectedDatacenter", selectedHost.getHost().getDatacenter());
		}

		// Constructing LoadData marks the page busy; every exit from LoadData.start clears it
		// again.
		return new LoadData();
	}

	/**
	 * Builds the page from scratch, and recycle uses it to rebuild. removeAll stops repeated calls
	 * from stacking panels. The icons are loaded before the tree so the renderer can use them.
	 * selectedHost is cleared because the new tree starts with no selection.
	 */
	private void initComponents()
	{
		removeAll();

		// Each resource is read whole by readResource, which closes its stream. A missing
		// resource throws, the exception is logged, and the icons
		// remain null.
		try {
			byte[] icon1= ApplicationHelper.readResource("/resources/datacenter.png");
			byte[] icon2 = ApplicationHelper.readResource("/resources/folder.png");
			byte[] icon3= ApplicationHelper.readResource("/resources/host.png");
			byte[] icon4= ApplicationHelper.readResource("/resources/cluster.png");

			datacenterIcon = new ImageIcon(icon1);
			folderIcon = new ImageIcon(icon2);
			hostIcon = new ImageIcon(icon3);
			clusterIcon = new ImageIcon(icon4);
		} 

		catch (Exception e) 
		{
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}

		// Only logs. A missing icon stays null and is passed to setIcon as null by the renderer.
		if(datacenterIcon == null || folderIcon == null || hostIcon == null || clusterIcon == null)
			N1KVLogger.info("One of the icons didn't load.");

		selectedHost = null;
		this.setLayout(new GridLayout(1,0));
		N1KVLogger.info("Init. Comp for page 2");
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("vCenter Inventory");
		createNodes(top);

		try
		{
			// UIManager is global, so this changes the look and feel of the whole application.
			// Setting it before the JTree is created lets the tree take the new look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}

		tree = new JTree(top);
		tree.setName("selectedHost");
		tree.setFont(new Font("SansSerif", Font.PLAIN, 12));
		// Single selection lets getLastSelectedPathComponent stand for the one chosen item
		// everywhere it is read.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.setCellRenderer(new InventoryRenderer());
		tree.addTreeSelectionListener(this);

		// getRowCount is read again on each pass and grows as rows open. The loop therefore
		// expands every nested level, not just the first. For example, a root with two datacenters
		// starts at 3 rows and keeps growing as each datacenter opens.
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);

		final JScrollPane treeView = new JScrollPane(tree);
		leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.setBackground(Color.white);
		leftPanel.add(treeView,BorderLayout.CENTER);
		this.add(leftPanel);
	}

	/**
	 * Called by the wizard when the page is reused and by RefreshListener. super.recycle runs
	 * first, then the page is rebuilt from whatever "rootFolder" now holds.
	 */
	@Override
	protected void recycle()
	{
		super.recycle();
		initComponents();
	}

	/**
	 * Fills top in two passes. The first pass covers the Folder entries among the root's subhosts,
	 * recursing through addDCFolder; non-Folder entries there are skipped. The second pass covers
	 * the root's datacenters. The user object types chosen here (String, TreeDataCenter, Cluster,
	 * TreeHostSystem) decide what validateContents accepts, which icon the renderer draws and
	 * which LoadData branch runs. Any exception, such as a missing "rootFolder", is logged and
	 * leaves top partly filled.
	 */
	public void createNodes(DefaultMutableTreeNode top)
	{
		try
		{
			final Folder root = (Folder)VSMInstallWizard.wizData.getDataMap().get("rootFolder");
			if(root.getSubhosts() != null && root.getSubhosts().size() > 0)
			{
				for(int p = 0; p < root.getSubhosts().size(); p++)
				{
					final Host h = root.getSubhosts().get(p);
					if(h instanceof Folder)
					{
						String name = (((Folder)h).getName());
						// Only the lowercase "%2f" sequence is shown as a slash; for example,
						// "Lab%2fEast" is shown as "Lab/East".
						DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(name.replace("%2f", "/"));
						addDCFolder((Folder)h,folderNode);
						top.add(folderNode);
					}
				}   	}

			if(root.getSubdc() != null && root.getSubdc().size() > 0)
			{
				ArrayList<Datacenter> dcs = (ArrayList<Datacenter>)root.getSubdc();
				DefaultMutableTreeNode dcNode = null;

				for (int i = 0 ; i < dcs.size(); i++)
				{
					Datacenter dc = (Datacenter) dcs.get(i);
					dcNode = new DefaultMutableTreeNode(new TreeDataCenter(dc));
					top.add(dcNode);

					// Each datacenter gets one grouping node holding its members. That node's user
					// object is a String, so selecting it never passes validation.
					DefaultMutableTreeNode hostsNode = new DefaultMutableTreeNode("Hosts/Folders/Clusters");
					dcNode.add(hostsNode);
					ArrayList<Host> hosts = dc.getHosts();

					for (int j = 0; j < hosts.size(); j++)
					{
						final Host host = (Host) hosts.get(j);
						if(host instanceof Cluster)
						{
							N1KVLogger.info("CLUSTER!!!!!!!!!!!");
							final Cluster c = (Cluster)host;
							// Setting the datacenter on the inventory object itself lets LoadData
							// later copy it into "selectedDatacenter". This mutates the shared
							// objects held in "rootFolder".
							c.setDatacenter(dc);
							DefaultMutableTreeNode clusterNode = new DefaultMutableTreeNode(c);
							hostsNode.add(clusterNode);
						}
						else if(host instanceof Folder)
						{
							// The folder's datacenter is set before addFolder runs, because
							// addFolder copies f.getDatacenter() onto every descendant.
							host.setDatacenter(dc);
							final String nm = (((Folder)host).getName());
							DefaultMutableTreeNode f = new DefaultMutableTreeNode(nm.replace("%2f", "/"));
							addFolder((Folder)host,f);
							hostsNode.add(f);
						}
						else
						{
							host.setDatacenter(dc);
							final DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(new TreeHostSystem(host));
							hostsNode.add(dmtn);
						}
					}
				}
			}   
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}
	}

	/**
	 * Recurses through folders above the datacenter level. Nested folders are added first, then
	 * this folder's datacenters, laid out the same way as in createNodes' second pass. Any
	 * exception thrown here propagates to createNodes, whose catch ends the build.
	 */
	private void addDCFolder(Folder f, DefaultMutableTreeNode node) 
	{
		ArrayList<Host> subH = f.getSubhosts();

		for(int i = 0; i < subH.size(); i++)
			if(subH.get(i) instanceof Folder)
			{
				String nm = ((Folder)subH.get(i)).getName(); 
				DefaultMutableTreeNode subnode = new DefaultMutableTreeNode(nm.replace("%2f", "/"));
				addDCFolder((Folder)subH.get(i),subnode);
				node.add(subnode);
			}

		// The cast assumes getSubdc returns an ArrayList.
		ArrayList<Datacenter> dcs = (ArrayList<Datacenter>)f.getSubdc();
		DefaultMutableTreeNode dcNode = null;

		for (int i = 0 ; i < dcs.size(); i++)
		{
			Datacenter dc = (Datacenter) dcs.get(i);
			dcNode = new DefaultMutableTreeNode(new TreeDataCenter(dc));
			node.add(dcNode);

			DefaultMutableTreeNode hostsNode = new DefaultMutableTreeNode("Hosts/Folders/Clusters");
			dcNode.add(hostsNode);
			ArrayList<Host> hosts = dc.getHosts();

			for (int j = 0; j < hosts.size(); j++)
			{
				final Host host = (Host) hosts.get(j);
				if(host instanceof Cluster)
				{
					N1KVLogger.info("CLUSTER!!!!!!!!!!!");
					final Cluster c = (Cluster)host;
					c.setDatacenter(dc);
					DefaultMutableTreeNode clusterNode = new DefaultMutableTreeNode(c);
					hostsNode.add(clusterNode);
				}
				else if(host instanceof Folder)
				{
					host.setDatacenter(dc);

					final String nm = (((Folder)host).getName());
					DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(nm.replace("%2f", "/"));
					addFolder((Folder)host,folderNode);
					hostsNode.add(folderNode);
				}
				else
				{
					host.setDatacenter(dc);
					final DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(new TreeHostSystem(host));
					hostsNode.add(dmtn);
				}
			}
		}
	}

	/**
	 * Recurses through folders below a datacenter, adding nodes directly under hostsNode. Every
	 * descendant inherits f's datacenter. Subfolders and clusters keep their own objects.
	 */
	private void addFolder(Folder f, DefaultMutableTreeNode hostsNode) 
	{
		ArrayList<Host> subhosts = f.getSubhosts();
		for(int i = 0; i < subhosts.size(); i++)
		{
			if(subhosts.get(i) instanceof Folder)
			{
				subhosts.get(i).setDatacenter(f.getDatacenter());

				final String nm = (((Folder)subhosts.get(i)).getName());
				DefaultMutableTreeNode subfolder = new DefaultMutableTreeNode(nm.replace("%2f","/"));
				addFolder((Folder)subhosts.get(i),subfolder);
				hostsNode.add(subfolder);
			}
			else if(subhosts.get(i) instanceof Cluster)
			{
				N1KVLogger.info("folder-cluster");
				final Cluster c = (Cluster)subhosts.get(i);
				c.setDatacenter(f.getDatacenter());
				DefaultMutableTreeNode clusterNode = new DefaultMutableTreeNode(c);
				hostsNode.add(clusterNode);
			}
			else
			{
				// A new Host carrying only the IP and datacenter stands in the tree instead of the
				// inventory object. LoadData's host branch uses only those two values, plus the
				// Host itself for getDatastores.
				Host h = new Host();
				h.setIp(subhosts.get(i).getIp());
				h.setDatacenter(f.getDatacenter());

				final DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode(new TreeHostSystem(h));
				hostsNode.add(dmtn);
			}

		}
	}

	/*Listener for the 'Refresh' button
	 *Call the getInventory() method in VCHelper to retrieve the
	 *host/datacenter/folder/cluster inventory, then re-render the 
	 *side panel.
	 */

	class RefreshListener implements ActionListener
	{
		/**
		 * Acts only on the "refresh" action command. The inventory is re-read synchronously on the
		 * calling thread, and "rootFolder" is replaced before recycle. Replacing it first matters
		 * because recycle rebuilds the tree from that map entry.
		 */
		public void actionPerformed(ActionEvent e)
		{
			System.out.print("Refresh ActionEvent received...");
			if(e.getActionCommand().equals("refresh"))
			{
				HostListPage.this.setBusy(true);

				N1KVLogger.info("Starting to re-retrieve inventory");
				Folder rootFolder = VSMInstallWizard.vcConnection.getInventory();
				VSMInstallWizard.wizData.getDataMap().put("rootFolder", rootFolder);
				N1KVLogger.info("Done re-retrieving inventory");
				
				HostListPage.this.setBusy(false);

				HostListPage.this.recycle();
			}
		}
	}

	/*
	 * The text color and icon for each tree node.
	 */

	public class InventoryRenderer extends DefaultTreeCellRenderer 
	{
		private static final long serialVersionUID = 1L;

		public InventoryRenderer()
		{
			super();
		}

		/**
		 * Reuses the default renderer's label, then forces the text colour and chooses the icon
		 * from the node's user object. The checks run in order and the first match wins, with
		 * Cluster tested first. Strings, which cover the root label, folder names and grouping
		 * nodes, get the folder icon.
		 */
		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean bSelected, boolean bExpanded, boolean bLeaf, int iRow, boolean bHasFocus) 
		{
			super.getTreeCellRendererComponent(tree, value, bSelected, bExpanded, bLeaf, iRow, bHasFocus);    
			final DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			final Object userObj = node.getUserObject();

			// The foreground is set explicitly: black on unselected rows, white on the selected
			// row.
			if(!bSelected)
				setForeground(Color.black);
			else
				setForeground(Color.white);

			// A node with no user object keeps the default renderer's icon.
			if(userObj == null)
			{
				N1KVLogger.info("user obj null. terminate.");
				return this;
			}

			if(userObj instanceof Cluster)
				setIcon(clusterIcon);
			else if(userObj  instanceof Datacenter || userObj instanceof TreeDataCenter)
				setIcon(datacenterIcon);
			else if(userObj instanceof Folder || userObj instanceof String)
				setIcon(folderIcon);
			else if(userObj instanceof Host || userObj instanceof TreeHostSystem)
				setIcon(hostIcon);

			return this;
		}
	}

	/**
	 * Keeps selectedHost in step with the tree. It is set only for host nodes and cleared for any
	 * other node. An empty selection returns early and leaves the previous value.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
		if(node == null) 
			return;

		Object nodeInfo = node.getUserObject();
		if(nodeInfo instanceof TreeHostSystem)
			selectedHost = (TreeHostSystem)nodeInfo;
		else
			selectedHost = null;

	}

	/**
	 * Builds three GridBag constraint templates. These must exist before addLastField, addLabel or
	 * addMiddleField runs, since each of them dereferences one. last spans the rest of the row and
	 * stretches horizontally; middle is the next-to-last cell; label takes one cell and does not
	 * grow. Cloning keeps the three templates from sharing one object.
	 */
	public void initConstraints()
	{
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets( 1, 1, 1, 1 );

		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		labelConstraints.weightx = 0;
		labelConstraints.gridwidth = 1;
	}
	/**
	 *add the indicated component to the indicated container as the
	 *last field of its row.
	 *@param c A Swing component.
	 *@param parent The SWING container to which the component is added.
	 **/
	public void addLastField( Component c, Container parent )
	{
		// The parent must use GridBagLayout, or this cast throws ClassCastException.
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, lastConstraints);
		parent.add( c );
	}

	/**
	 *add the indicated label to the indicated container, using the
	 *label constraints.
	 *@param c A Swing component.
	 *@param parent The SWING container to which the component is
	 *added.
	 **/
	public void addLabel( Component c, Container parent )
	{
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, labelConstraints);
		parent.add(c);
	}

	/**
	 *constructs a JLabel containing the given text and adds it using
	 *its addLabel command.
	 *@param s The string that will appear in the label.
	 *@param parent The SWING container to which the component is added.
	 *@return JLabel  The constructed Swing label.
	 **/
	public JLabel addLabel(String s, Container parent)
	{
		JLabel c = new JLabel( s );
		addLabel( c, parent );
		return c;
	}

	/**
	 *add the component to the indicated parent as the next-to-last
	 *field of its row.
	 *@param c The SWING component.
	 *@param parent The SWING container to which the component is added.
	 **/
	public void addMiddleField( Component c, Container parent )
	{
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, middleConstraints);
		parent.add(c);
	}

	/**
	 * A deferred navigation result: the wizard calls start with a progress handle, and start ends
	 * by calling either finished(PROCEED) or failed(message, true), where true allows going back.
	 * Each branch fills the same map keys, "allVirtualMachines", "allSwitches", "allPortGroups"
	 * and "allDatastores", for later pages.
	 */
	class LoadData extends WizardPanelNavResult 
	{
		LoadData() 
		{
			setBusy(true);
		}

		public void start(Map settings, ResultProgressHandle progress) 
		{
			// Set by any caught lookup error except the datastore lookups. It matters only at the
			// end, where it turns an otherwise complete load into an inventory refresh followed by
			// a failure.
			boolean failed = false;
			// Reset to "false" on every run; only the single-host path sets it to "true".
			VSMInstallWizard.wizData.getDataMap().put("aHost", "false");
			Object o = VSMInstallWizard.wizData.getDataMap().get("selectedHostObject");
			if(o instanceof TreeHostSystem)
			{
				N1KVLogger.fine("O instanceof TreeHostSystem");
				Host h = ((TreeHostSystem) o).getHost();
				if(h.getDatacenter() == null)
					N1KVLogger.warning("ALERT: Current Datacenter is NULL");
				VSMInstallWizard.wizData.getDataMap().put("selectedDatacenter", h.getDatacenter());
				
				final String host = (String) VSMInstallWizard.wizData.getDataMap().get("selectedHost");
				// A TreeHostSystem whose Host is a Cluster takes the cluster-wide path below
				// rather than the single-host path.
				if(h instanceof Cluster)	
				{
					N1KVLogger.fine("Host h instanceof Cluster");
					progress.setBusy("Retrieving VMs...");
					
					ArrayList<Host> clusterHosts = null;
					
					try
					{
					clusterHosts = VSMInstallWizard.vcConnection.getClusterHosts((Cluster)h);
					}
					catch(Exception e)
					{
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));
						failed = true;
					}
					
					// VMs, then switches, then port groups are collected across the hosts that
					// pass checkHost, and null results are skipped. An exception ends that stage's
					// loop, keeps what was gathered so far and sets failed. A null clusterHosts is
					// handled the same way, leaving the list empty.
					ArrayList<VirtualMachine> vm = new ArrayList<VirtualMachine>();
					try{
						for(int i = 0; i < clusterHosts.size(); i++)
						{
							if(VSMInstallWizard.vcConnection.checkHost(clusterHosts.get(i)))
							{
								ArrayList<VirtualMachine> vms = VSMInstallWizard.vcConnection.getVms(clusterHosts.get(i));
								if(vms != null)
									vm.addAll(vms);
							}
						}
					}
					catch(Exception e)
					{
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));
						failed = true;
					}
					VSMInstallWizard.wizData.getDataMap().put("allVirtualMachines", vm);

					progress.setBusy("Retrieving vSwitches...");
					ArrayList<Vswitch> switches = new ArrayList<Vswitch>();

					try{
						for(int i = 0; i < clusterHosts.size(); i++)
						{
							if(VSMInstallWizard.vcConnection.checkHost(clusterHosts.get(i)))
							{
								ArrayList<Vswitch> hostSwitches = VSMInstallWizard.vcConnection.getSwitches(clusterHosts.get(i));
								if(hostSwitches!=null)
									switches.addAll(hostSwitches);
							}
						}
					}
					catch(Exception e)
					{
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));
						failed = true;
					}
					VSMInstallWizard.wizData.getDataMap().put("allSwitches", switches);

					progress.setBusy("Retrieving Port Groups...");

					ArrayList<Vlan> pgrps = new ArrayList<Vlan>();
					try{
						for(int i = 0; i < clusterHosts.size(); i++)
						{
							if(VSMInstallWizard.vcConnection.checkHost(clusterHosts.get(i)))
							{
								ArrayList<Vlan> hostPortGroups = VSMInstallWizard.vcConnection.getPortGroups(clusterHosts.get(i));
								if(hostPortGroups != null)
									pgrps.addAll(hostPortGroups);
							}
						}

					}
					catch(Exception e)
					{
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));
						failed = true;
					}
					
					if(pgrps==null || pgrps.size()==0)
					{
						N1KVLogger.info("No vSwitches/Pgs found.");
						setBusy(false);
						progress.failed("An error occurred as no port groups were present on the selected inventory item. "
								+ "The inventory has been refreshed. Please click previous to try again.",true);
						return;
					}
					else
						VSMInstallWizard.wizData.getDataMap().put("allPortGroups", pgrps);
					
					// Datastore errors are only logged; an empty or null result is caught by the
					// final check after the branches.
					ArrayList<Datastore> datastores = null;
					
					try
					{
					datastores = VSMInstallWizard.vcConnection.getDatastores((Cluster)h);
					}
					catch(Exception e)
					{
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					}
					VSMInstallWizard.wizData.getDataMap().put("allDatastores", datastores);
				}
				else
				{
					N1KVLogger.fine("Host h !instanceof Cluster");
					progress.setBusy("Retrieving VMs...");
					// Single-host path: the remote calls use a new Host built from the stored IP,
					// except getDatastores, which is given h.
					final String ip = host;
					VSMInstallWizard.wizData.getDataMap().put("aHost", "true");
					ArrayList<VirtualMachine> vm = null;
					
					try
					{
					vm = VSMInstallWizard.vcConnection.getVms(new Host(ip));
					}
					catch(Exception e)
					{
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));
						failed = true;
					}
					VSMInstallWizard.wizData.getDataMap().put("allVirtualMachines", vm);

					progress.setBusy("Retrieving vSwitches...");
					ArrayList<Vswitch> switches = null;

					Host notCluster = new Host(ip);
					
					try
					{
					switches = VSMInstallWizard.vcConnection.getSwitches(notCluster);
					}
					catch(Exception e)
					{
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));
						failed = true;
					}
					
					VSMInstallWizard.wizData.getDataMap().put("allSwitches", switches);

					progress.setBusy("Retrieving Port Groups...");

					ArrayList<Vlan> pgrps = null;

					try
					{
					pgrps = VSMInstallWizard.vcConnection.getPortGroups(notCluster);
					}
					catch(Exception e)
					{
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));
						failed = true;
					}
					
					//No port groups on the host: clear busy state and fail
					if(pgrps==null || pgrps.size()==0)
					{
						N1KVLogger.info("No vSwitches/Pgs found.");
						setBusy(false);
						progress.failed("An error occurred as no port groups were present on the selected inventory item. "
								+ "The inventory has been refreshed. Please click previous to try again.",true);
						return;
					}
					else
						VSMInstallWizard.wizData.getDataMap().put("allPortGroups", pgrps);
					
					ArrayList<Datastore> datastores = null;
					
					try
					{
					datastores = VSMInstallWizard.vcConnection.getDatastores(h);
					}
					catch(Exception e)
					{
						N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					}
					VSMInstallWizard.wizData.getDataMap().put("allDatastores", datastores);
				}
			}
			else if(o instanceof TreeDataCenter)
			{
				N1KVLogger.fine("O instanceof TreeDataCenter");
				progress.setBusy("Retrieving VMs...");
				// The datacenter path gathers over every host in the datacenter, stage by stage,
				// using the same rules as the cluster path.
				Datacenter chosen = ((TreeDataCenter) o).getDatacenter();
				VSMInstallWizard.wizData.getDataMap().put("selectedDatacenter", chosen);

				if(chosen==null)
					N1KVLogger.info("ALERT: Datacenter chosen, but NULL.");

				ArrayList<Host> dcHosts = null;
				
				try
				{
				dcHosts = VSMInstallWizard.vcConnection.getDcHosts(chosen);
				}
				catch(Exception e)
				{
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					failed = true;
				}

				ArrayList<VirtualMachine> vm = new ArrayList<VirtualMachine>();
				
				try{
					for(int i = 0; i < dcHosts.size(); i++)
					{
						if(VSMInstallWizard.vcConnection.checkHost(dcHosts.get(i)))
						{
							ArrayList<VirtualMachine> vms = VSMInstallWizard.vcConnection.getVms(dcHosts.get(i));
							if(vms != null)
								vm.addAll(vms);
						}
					}
				}
				catch(Exception e)
				{
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					failed = true;
				}
				VSMInstallWizard.wizData.getDataMap().put("allVirtualMachines", vm);

				progress.setBusy("Retrieving vSwitches...");
				ArrayList<Vswitch> switches = new ArrayList<Vswitch>();

				try{
					for(int i = 0; i < dcHosts.size(); i++)
					{
						if(VSMInstallWizard.vcConnection.checkHost(dcHosts.get(i)))
						{
							ArrayList<Vswitch> hostSwitches = VSMInstallWizard.vcConnection.getSwitches(dcHosts.get(i));
							if(hostSwitches!=null)
								switches.addAll(hostSwitches);
						}
					}
				}
				catch(Exception e)
				{
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					failed = true;
				}
				VSMInstallWizard.wizData.getDataMap().put("allSwitches", switches);

				progress.setBusy("Retrieving Port Groups...");

				ArrayList<Vlan> pgrps = new ArrayList<Vlan>();
				try{
					for(int i = 0; i < dcHosts.size(); i++)
					{
						if(VSMInstallWizard.vcConnection.checkHost(dcHosts.get(i)))
						{
							ArrayList<Vlan> hostPortGroups = VSMInstallWizard.vcConnection.getPortGroups(dcHosts.get(i));
							if(hostPortGroups != null)
								pgrps.addAll(hostPortGroups);
						}
					}

				}
				catch(Exception e)
				{
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					failed = true;
				}
				
				if(pgrps==null || pgrps.size()==0)
				{
					N1KVLogger.info("No vSwitches/Pgs found.");
					setBusy(false);
					progress.failed("An error occurred as no port groups were present on the selected inventory item. "
							+ "The inventory has been refreshed. Please click previous to try again.",true);
					return;
				}
				else
					VSMInstallWizard.wizData.getDataMap().put("allPortGroups", pgrps);
				
				// Unlike the other paths, datastores here are gathered per connected host rather
				// than in one call.
				ArrayList<Datastore> datastores = new ArrayList<Datastore>();
				try{
					for(int i = 0; i < dcHosts.size(); i++)
					{
						if(VSMInstallWizard.vcConnection.checkHost(dcHosts.get(i)))
						{
							// A datastore shared by several hosts is listed once, with the first of them.
							for(Datastore d : VSMInstallWizard.vcConnection.getDatastores(dcHosts.get(i)))
								if(!datastores.contains(d))
									datastores.add(d);
						}
					}
				}
				catch(Exception e)
				{
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
				}
				VSMInstallWizard.wizData.getDataMap().put("allDatastores", datastores);
			}
			else if(o instanceof Cluster)	
			{
				N1KVLogger.fine("O instanceof Cluster");
				progress.setBusy("Retrieving VMs...");

				VSMInstallWizard.wizData.getDataMap().put("selectedDatacenter", ((Cluster) o).getDatacenter());
				if(((Cluster) o).getDatacenter()==null)
					N1KVLogger.info("ALERT: Cluster chosen, but datacenter is null");

				ArrayList<Host> clusterHosts = null;
				
				try
				{
				clusterHosts = VSMInstallWizard.vcConnection.getClusterHosts((Cluster)o);
				}
				catch(Exception e)
				{
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					failed = true;
				}

				ArrayList<VirtualMachine> vm = new ArrayList<VirtualMachine>();

				try{
					for(int i = 0; i < clusterHosts.size(); i++)
					{
						if(VSMInstallWizard.vcConnection.checkHost(clusterHosts.get(i)))
						{
							ArrayList<VirtualMachine> vms = VSMInstallWizard.vcConnection.getVms(clusterHosts.get(i));
							if(vms != null)
								vm.addAll(vms);
						}
					}
				}
				catch(Exception e)
				{
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					failed = true;
				}

				VSMInstallWizard.wizData.getDataMap().put("allVirtualMachines", vm);
				progress.setBusy("Retrieving vSwitches...");
				ArrayList<Vswitch> switches = new ArrayList<Vswitch>();

				try{
					for(int i = 0; i < clusterHosts.size(); i++)
					{
						if(VSMInstallWizard.vcConnection.checkHost(clusterHosts.get(i)))
						{
							ArrayList<Vswitch> hostSwitches = VSMInstallWizard.vcConnection.getSwitches(clusterHosts.get(i));
							if(hostSwitches!=null)
								switches.addAll(hostSwitches);
						}
					}
				}
				catch(Exception e)
				{
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					failed = true;
				}
				
				// Only the Cluster path requires at least one vSwitch, and only here is
				// "allSwitches" stored after that check.
				if(switches.size()==0)
				{
					N1KVLogger.info("No vSwitches found.");
					setBusy(false);
					progress.failed("An error occurred as no vswitches were present on the selected inventory item. "
							+ "The inventory has been refreshed. Please click previous to try again.",true);
					return;
				}
				else
					VSMInstallWizard.wizData.getDataMap().put("allSwitches", switches);
				
				progress.setBusy("Retrieving Port Groups...");

				ArrayList<Vlan> pgrps = new ArrayList<Vlan>();
				try{
					for(int i = 0; i < clusterHosts.size(); i++)
					{
						if(VSMInstallWizard.vcConnection.checkHost(clusterHosts.get(i)))
						{
							ArrayList<Vlan> hostPortGroups = VSMInstallWizard.vcConnection.getPortGroups(clusterHosts.get(i));
							if(hostPortGroups != null)
								pgrps.addAll(hostPortGroups);
						}
					}
				}
				catch(Exception e)
				{
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					failed = true;
				}
				
				N1KVLogger.info("Pgrp size: "+pgrps.size());

				if(pgrps==null || pgrps.size()==0)
				{
					N1KVLogger.info("No vSwitches/Pgs found.");
					setBusy(false);
					progress.failed("An error occurred as no port groups were present on the selected inventory item. "
							+ "The inventory has been refreshed. Please click previous to try again.",true);
					return;
				}
				else
					VSMInstallWizard.wizData.getDataMap().put("allPortGroups", pgrps);
				
				ArrayList<Datastore> datastores = null;
				
				try
				{
				datastores = VSMInstallWizard.vcConnection.getDatastores((Cluster) o);
				}
				catch(Exception e)
				{
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
				}

				VSMInstallWizard.wizData.getDataMap().put("allDatastores", datastores);
			}

			// Every path ends here. A missing or empty datastore list fails without refreshing the
			// inventory. Otherwise failed decides between proceeding and a refresh followed by a
			// failure.
			ArrayList<Datastore> ds = (ArrayList<Datastore>)VSMInstallWizard.wizData.getDataMap().get("allDatastores");
			
			if(ds == null || ds.isEmpty())
			{
				N1KVLogger.info("No Datstores found on the chosen item.");
				setBusy(false);
				progress.failed("The selected inventory object does not have any valid datastores.",true);
			}
			else
			{
				if(!failed)
				{
					setBusy(false);
					progress.finished(WizardPanelNavResult.PROCEED);
				}
				else
				{
					// The fresh rootFolder is stored so the tree built on the next recycle
					// reflects current inventory. The failure allows back navigation (true).
					progress.setBusy("Refreshing Inventory...");
					N1KVLogger.info("Starting to re-retrieve inventory");
					Folder rootFolder = VSMInstallWizard.vcConnection.getInventory();
					VSMInstallWizard.wizData.getDataMap().put("rootFolder", rootFolder);
					N1KVLogger.info("Done re-retrieving inventory");
					
					setBusy(false);
					progress.failed("An error occurred while rendering page. The inventory has been refreshed. "
							+ "Please click previous to try again.",true);
				}
			}

		}
	}


	/**
	 * The icons are loaded in initComponents and read by InventoryRenderer; any that fail to load
	 * stay null.
	 */
	private ImageIcon datacenterIcon = null,folderIcon = null, hostIcon = null, clusterIcon = null;
	/**
	 * The host from the current tree selection, or null when no host node is selected.
	 */
	private TreeHostSystem selectedHost = null;
	private JTree tree = null;
	private JPanel leftPanel = null;
	/**
	 * Package-private templates that stay null until initConstraints runs.
	 */
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;

}
