/*
 * Builds a wizard page that shows the inventory tree stored under "rootFolder" in the shared
 * wizard data, lets the user pick one host, and loads that host's data before the wizard moves on.
 * initComponents reads the icons, builds the tree through createNodes, addDCFolder and addFolder,
 * and InventoryRenderer picks an icon for each node type. valueChanged and validateContents keep
 * selectedHost in step with the selected node. allowNext checks the host, writes the selection
 * keys into the wizard data and returns a LoadData result, whose start method fills the VM,
 * vSwitch, port group and datastore lists through the installation controller. The refresh
 * listener and recycle rebuild the page from a freshly fetched inventory.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.objects.TreeDataCenter;
import com.cisco.n1kv.installerv2.objects.TreeHostSystem;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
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
 *  This class defines the second wizard page.
 */
public class HostListPage extends WizardPage implements
		TreeSelectionListener {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Static logger shared by every page instance; the constructor passes it to
	 * ApplicationHelper.addFileHandler each time a page is built.
	 */
	private static Logger N1KVLogger = Logger.getLogger(HostListPage.class.getName());

	/**
	 * Create a new <code>HostListPage</code>.
	 */
	public HostListPage() {
		super("com.cisco.n1kv.installer.wizard.HostListPage", "Select Host"); 
		ApplicationHelper.addFileHandler(N1KVLogger);
		// initComponents reads "rootFolder" from the wizard data, so that entry must be set before
		// the page is constructed; otherwise createNodes logs the failure and the tree shows only
		// its root.
		initComponents(); 
	}

	public static String getDescription() {
		return "Select the VSM's host";
	}

	/**
	 * Validate the contents of the panel. If the panel is valid (and the wizard may
	 * proceed to the next panel when requested), this method should return null. If the
	 * panel is not valid,  it should return a message suitable for display to
	 * the user which identifies the problem.
	 */
	protected String validateContents(Component component, Object event) {
		
		// Single-selection mode is set in initComponents, so the last path component is the whole
		// selection; null means nothing is selected yet.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();

		if (node == null) {
			return "Please select a valid host.";
		}

		Object nodeInfo = node.getUserObject();		
		
		// selectedHost is refreshed here as well as in valueChanged, so allowNext sees the host
		// that matches the current node.
		if (nodeInfo instanceof TreeHostSystem) {
			selectedHost = (TreeHostSystem) nodeInfo;
		} else {
			selectedHost = null;
		}
		
		// nullFlag is true on every branch, so the outcome rests only on selectedHost: a host node
		// passes, while a datacenter, cluster, folder or label node gets the message.
		boolean nullFlag = true;

		if (nodeInfo instanceof TreeDataCenter) {
			nullFlag = true;
		} else if (nodeInfo instanceof Cluster) {
			nullFlag = true;
		}

		if (selectedHost == null && nullFlag) {
			return "Please select a valid host.";
		} else {
			// Returning null clears the problem, and the forward mode lets the wizard continue to
			// the next step.
			setForwardNavigationMode(Wizard.MODE_CAN_CONTINUE);
			return null;
		}
	}
	
	/**
	 * Runs when the user asks for the next step. It reads the selected node again, checks a host
	 * node against the server, records the selection in the wizard data and returns a LoadData
	 * result that does the slow loading; any failed check sets a problem and keeps the user on
	 * this page.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();

		if (node == null) {
			setProblem("Please select a valid host.");
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
		
		Object nodeInfo = node.getUserObject();
		
		// selectedHost is used below rather than nodeInfo; valueChanged and validateContents set
		// it from this same selected node.
		if (nodeInfo instanceof TreeHostSystem) {
			try {
				
				// checkHost is asked first; a false answer stops here with a message before any VM
				// listing is tried.
				if (!VcHelper.checkHost(selectedHost.getHost())) {
					setProblem("This host is not connected or is not accessible.");
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
				
				// The returned VM list is not kept; this call matters here only because a
				// RuntimeFault or RemoteException from it keeps the user on the page.
				VcHelper.getVms(selectedHost.getHost());
				
			} catch (RuntimeFault e) {
				e.printStackTrace();
				// Both fault types are handled alike: the stack trace is logged and the same
				// message is shown.
				N1KVLogger.severe(ApplicationHelper
						.stack2string(e));
				setProblem("Unable to check whether this host is accessible.");
				return WizardPanelNavResult.REMAIN_ON_PAGE;
			} catch (RemoteException e) {
				e.printStackTrace();
				N1KVLogger.severe(ApplicationHelper
						.stack2string(e));
				setProblem("Unable to check whether this host is accessible.");
				return WizardPanelNavResult.REMAIN_ON_PAGE;
			}			
		} 
		else if (nodeInfo instanceof Cluster) {
			// A cluster node is refused here, so only host nodes and other non-cluster nodes get
			// past this point.
			setProblem("Please select valid host.");
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}

		// The raw user object is stored for LoadData.start, which branches on its type; it is
		// written for every node that gets this far, host or not.
		ApplicationHelper.wizData.getDataMap().put("selectedHostObject", (Object)nodeInfo);
		
		if ( nodeInfo instanceof TreeHostSystem ) {
			// The host's IP is stored as a string under "selectedHost"; LoadData reads this key
			// back to build the Host it loads VMs, vSwitches and port groups for.
			ApplicationHelper.setData("selectedHost",(String) selectedHost.getHost().getIp());
			// The controller finds this host's networking info (getNetworkingInfo) under this key.
			ApplicationHelper.setData("primaryHostIP", selectedHost.getHost().getIp());
			// LoadData.start sets "selectedDatacenter" again from the same host object.
			ApplicationHelper.setData("selectedDatacenter",(Object) selectedHost.getHost().getDatacenter());
		}
						
		// The LoadData constructor marks the page busy at once; start clears the busy state before
		// each of its normal exits.
		return new LoadData();
	}

	// /////////////////////////////////////////////////////////////
	// Private stuff.
	private ImageIcon datacenterIcon = null;
	/**
	 * The four icons are set by initComponents and read by InventoryRenderer; they are created
	 * only after all four resources are read, so one failed read leaves all four as they were
	 * before the call.
	 */
	private ImageIcon folderIcon = null;
	private ImageIcon hostIcon = null;
	private ImageIcon clusterIcon = null;

	/**
	 * Host whose node is currently selected, or null when the selection is anything else; set by
	 * valueChanged and validateContents, read by allowNext.
	 */
	private TreeHostSystem selectedHost = null;

	/**
	 * The tree and panel are built anew on each initComponents call.
	 */
	private JTree tree = null;
	private JPanel leftPanel = null;

	/**
	 * initComponents - creates all the components.
	 */

	private void initComponents() {
		// removeAll drops the previous panel, so recycle can call this method again without
		// stacking a second tree on the page.
		this.removeAll();
		try {
			// If any of these reads throws, the error is only logged and page building goes on.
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
			N1KVLogger.severe(ApplicationHelper
					.stack2string(e));
		}

		// Logging only; the page is still built when an icon is missing.
		if (datacenterIcon == null || folderIcon == null || hostIcon == null
				|| clusterIcon == null)
			N1KVLogger.info("One of the icons didn't load.");

		// Reset because the new tree starts with nothing selected.
		selectedHost = null;

				
		// One row with as many columns as children, so the single panel added below fills the
		// page.
		setLayout(new GridLayout(1, 0));
		N1KVLogger.info("Init. Comp for page 2");		
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("vCenter Inventory");
		createNodes(top);

		try {
			// The system look and feel is set before the JTree is created, so the tree and the
			// components made after it use that look; a failure is logged and the current look
			// stays.
			javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper
					.stack2string(e));
		}

		tree = new JTree(top);
		tree.setName("selectedHost"); //$NON-NLS-1$
		tree.setFont(new Font("SansSerif", Font.PLAIN, 12));
		// Single selection keeps getLastSelectedPathComponent equal to the only selected node,
		// which every handler on this page relies on.
		tree.getSelectionModel()
				.setSelectionMode(
						TreeSelectionModel.SINGLE_TREE_SELECTION);

		InventoryRenderer renderer = new InventoryRenderer();
		tree.setCellRenderer(renderer);
		// The page itself listens, so valueChanged sees each selection change.
		tree.addTreeSelectionListener(this);

		int i;
		// getRowCount is read again on each pass and grows as rows open, so the loop works its way
		// down and expands every node, not only the first level.
		for (i = 0; i < tree.getRowCount(); i++) {
			tree.expandRow(i);
		}

		// The scroll pane sits in the centre of a white BorderLayout panel, which becomes the
		// page's only child.
		JScrollPane treeView = new JScrollPane(tree);

		leftPanel = new JPanel();

		leftPanel.setLayout(new BorderLayout());
		leftPanel.setBackground(Color.white);
		leftPanel.add(treeView, BorderLayout.CENTER);
		add(leftPanel);

	}

	/**
	 * Resets the page when the wizard reuses it; initComponents rebuilds the tree from whatever
	 * "rootFolder" now holds, which is how a refresh shows a new inventory.
	 */
	@Override
	protected void recycle() {
		super.recycle();
		initComponents();
	}

	// Actual methods that create the tree model.
	public void createNodes(DefaultMutableTreeNode top) {
		// Builds the tree under top in two passes over the root folder: first its Folder entries,
		// each filled by addDCFolder, then its datacenters, each given a "Hosts/Folders/Clusters"
		// label node holding clusters, folders and plain hosts. An exception that escapes the
		// inner handlers is logged and ends the build, leaving the nodes added so far.
		DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode();		
		DefaultMutableTreeNode hostsNode = null;
		DefaultMutableTreeNode dcNode = null;
		String nm;
		ArrayList<Datacenter> dcs = null;
		Datacenter dc;
		Host host;
		ArrayList<Host> hosts;
		
		try {
			// A missing or wrong-typed entry throws here or on the next line and is caught by the
			// outer handler, so the tree keeps only its root.
			Folder root = (Folder) ApplicationHelper.wizData.getDataMap().get("rootFolder");
			// At this level only Folder entries of the root's host list are shown; other entries
			// are skipped.
			if (root.getSubhosts() != null && root.getSubhosts().size() > 0) {
				for (int p = 0; p < root.getSubhosts().size(); p++) {
					Host h = root.getSubhosts().get(p);
					if (h instanceof Folder) {
						nm = ((Folder) h).getName();
						dcNode = new DefaultMutableTreeNode(
								nm.replace("%2f", "/"));
						addDCFolder((Folder) h, dcNode);
						top.add(dcNode);
					}
				}
			}		
		
			if (root.getSubdc() != null && root.getSubdc().size() > 0) {
				dcs = root.getSubdc();
				for (int i = 0; i < dcs.size(); i++) {
					dc = dcs.get(i);
					// Datacenters are wrapped in TreeDataCenter; validateContents rejects a
					// selected node of this type.
					dcNode = new DefaultMutableTreeNode(new TreeDataCenter(dc));
					top.add(dcNode);
					hostsNode = new DefaultMutableTreeNode(
							"Hosts/Folders/Clusters");
					dcNode.add(hostsNode);

					hosts = dc.getHosts();
					for (int j = 0; j < hosts.size(); j++) {
						
						host = hosts.get(j);
						
						if (host instanceof Cluster) {
							N1KVLogger.info("CLUSTER!!!!!!!!!!!");
							Cluster c = (Cluster) host;
							// Each cluster and each of its member hosts gets the datacenter it was
							// found under, so LoadData can read it back from the selected object.
							c.setDatacenter(dc);

							DefaultMutableTreeNode clusterNode = new DefaultMutableTreeNode(
									c);

							hostsNode.add(clusterNode);

							ArrayList<Host> clusterHosts = null;
							try {								
								clusterHosts = VcHelper.getClusterHosts(c);
							} catch (Exception e) {
								N1KVLogger
										.severe(ApplicationHelper.stack2string(e));
								// A failure to list one cluster's hosts skips only that cluster,
								// which is left in the tree without hosts.
								continue;
							}
							try {
								Host clusterhost;

								for (int itr = 0; itr < clusterHosts.size(); itr++) {
									clusterhost = clusterHosts.get(itr);
									// Only members that pass checkHost are added, so a cluster of
									// three hosts with one failing the check shows two children;
									// an exception stops adding that cluster's remaining hosts,
									// but the build goes on.
									if (VcHelper.checkHost(clusterHosts.get(itr))) {
										N1KVLogger.info(" Adding hosts to cluster");
										clusterhost.setDatacenter(dc);												
										dmtn = new DefaultMutableTreeNode(new TreeHostSystem(clusterhost));
										clusterNode.add(dmtn);
									}
								}
							} catch (Exception e) {
								N1KVLogger
										.severe(ApplicationHelper.stack2string(e));
							}
						} else if (host instanceof Folder) {
							N1KVLogger.info("Folder");
							// The folder's datacenter is set before addFolder runs, because
							// addFolder copies f.getDatacenter() onto everything beneath it.
							host.setDatacenter(dc);
							nm = ((Folder) host).getName();

							DefaultMutableTreeNode f = new DefaultMutableTreeNode(nm.replace("%2f","/"));

							addFolder((Folder) host, f);

							hostsNode.add(f);
						} else {
							N1KVLogger.info("dmtn");
							host.setDatacenter(dc);
							dmtn = new DefaultMutableTreeNode(new TreeHostSystem(host));
							hostsNode.add(dmtn);
						}
						
					}

				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper
					.stack2string(e));
		}
	} // End of createNodes

	/**
	 * Fills the node for a folder that holds datacenters, in the same way as createNodes: it
	 * recurses into each subfolder first, then adds each datacenter with a label node and the same
	 * cluster, folder and host handling. Exceptions outside the cluster handlers go up to the
	 * outer catch in createNodes.
	 */
	private void addDCFolder(Folder f, DefaultMutableTreeNode node) {
		ArrayList<Host> subH = f.getSubhosts();
		String nm;
		DefaultMutableTreeNode dmtn = new DefaultMutableTreeNode();		
		DefaultMutableTreeNode subnode;
		DefaultMutableTreeNode dcNode = null;
		ArrayList<Datacenter> dcs = null;
		Datacenter dc;
		ArrayList<Host> hosts;
		Host host;
		DefaultMutableTreeNode hostsNode;
		
		// subH and dcs are walked without a null check, so the folder must carry both lists, even
		// when they are empty.
		for (int i = 0; i < subH.size(); i++) {
			if (subH.get(i) instanceof Folder) {
				nm = ((Folder) subH.get(i)).getName();
				subnode = new DefaultMutableTreeNode(nm.replace("%2f","/"));
				// Each subfolder's contents are built before it is attached, depth first.
				addDCFolder((Folder) subH.get(i), subnode);
				node.add(subnode);
			}
		}
		
		dcs = f.getSubdc();
		
		for (int i = 0; i < dcs.size(); i++) {
			dc = dcs.get(i);
			dcNode = new DefaultMutableTreeNode(new TreeDataCenter(dc));
			node.add(dcNode);
			hostsNode = new DefaultMutableTreeNode(
					"Hosts/Folders/Clusters");
			dcNode.add(hostsNode);

			hosts = dc.getHosts();
			for (int j = 0; j < hosts.size(); j++) {
				
				host = hosts.get(j);
				
				if (host instanceof Cluster) {
					N1KVLogger.info("CLUSTER!!!!!!!!!!!");
					Cluster c = (Cluster) host;
					c.setDatacenter(dc);

					DefaultMutableTreeNode clusterNode = new DefaultMutableTreeNode(
							c);

					hostsNode.add(clusterNode);

					ArrayList<Host> clusterHosts = null;
					try {								
						clusterHosts = VcHelper.getClusterHosts(c);
					} catch (Exception e) {
						N1KVLogger
								.severe(ApplicationHelper.stack2string(e));
						continue;
					}
					try {
						Host clusterhost;

						for (int itr = 0; itr < clusterHosts.size(); itr++) {
							clusterhost = clusterHosts.get(itr);
							if (VcHelper.checkHost(clusterHosts.get(itr))) {
								N1KVLogger.info(" Adding hosts to cluster");
								clusterhost.setDatacenter(dc);												
								dmtn = new DefaultMutableTreeNode(new TreeHostSystem(clusterhost));
								clusterNode.add(dmtn);
							}
						}
					} catch (Exception e) {
						N1KVLogger
								.severe(ApplicationHelper.stack2string(e));
					}
				} else if (host instanceof Folder) {
					host.setDatacenter(dc);
					nm = ((Folder) host).getName();

					DefaultMutableTreeNode f1 = new DefaultMutableTreeNode(nm.replace("%2f","/"));

					addFolder((Folder) host, f1);

					hostsNode.add(f1);
				} else {
					host.setDatacenter(dc);
					dmtn = new DefaultMutableTreeNode(new TreeHostSystem(host));
					hostsNode.add(dmtn);
				}
				
			}

		}
	}
	
	/**
	 * Fills the node for a folder found inside a datacenter's host list: subfolders recurse,
	 * clusters get their checked members as in createNodes, and every other entry becomes a
	 * TreeHostSystem node. Each entry takes f's datacenter, so the datacenter set on the top
	 * folder reaches hosts at any depth.
	 */
	private void addFolder(Folder f, DefaultMutableTreeNode hostsNode) {
		ArrayList<Host> subhosts = f.getSubhosts();
		String nm;

		DefaultMutableTreeNode dmtn;
		DefaultMutableTreeNode subfolder;

		for (int i = 0; i < subhosts.size(); i++) {

			if (subhosts.get(i) instanceof Folder) {
				// The datacenter is copied down before recursing, so the subfolder can pass it on.
				subhosts.get(i).setDatacenter(f.getDatacenter());
				nm = ((Folder) subhosts.get(i)).getName();
				subfolder = new DefaultMutableTreeNode(nm.replace("%2f", "/"));
				addFolder((Folder) subhosts.get(i), subfolder);
				hostsNode.add(subfolder);
			} else if (subhosts.get(i) instanceof Cluster) {
				N1KVLogger.info("folder-cluster");
				Cluster c = (Cluster) subhosts.get(i);
				c.setDatacenter(f.getDatacenter());

				DefaultMutableTreeNode clusterNode = new DefaultMutableTreeNode(
						c);

				hostsNode.add(clusterNode);

				ArrayList<Host> clusterHosts = null;
				try {
					clusterHosts = VcHelper.getClusterHosts(c);
				} catch (Exception e) {
					N1KVLogger
							.severe(ApplicationHelper.stack2string(e));
					continue;
				}
				try {
					Host clusterhost;

					for (int itr = 0; itr < clusterHosts.size(); itr++) {
						clusterhost = clusterHosts.get(itr);
						if (VcHelper.checkHost(clusterHosts.get(itr))) {
							N1KVLogger.info(" Adding hosts to cluster");
							clusterhost.setDatacenter(f.getDatacenter());
							dmtn = new DefaultMutableTreeNode(new TreeHostSystem(clusterhost));
							clusterNode.add(dmtn);
						}
					}
				} catch (Exception e) {
					N1KVLogger
							.severe(ApplicationHelper.stack2string(e));
				}
			} else {
				// The tree holds the listed host object itself, with this folder's datacenter set.
				Host h = subhosts.get(i);
				h.setIp(subhosts.get(i).getIp());
				h.setDatacenter(f.getDatacenter());
				dmtn = new DefaultMutableTreeNode(new TreeHostSystem(h));
				hostsNode.add(dmtn);
			}
		}
	}

	/**
	 * Keeps selectedHost in step with selection changes: a host node sets it, any other node
	 * clears it, and an empty selection (null node) leaves it unchanged.
	 */
	public void valueChanged(TreeSelectionEvent e) {

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();

		if (node == null)
			return;

		Object nodeInfo = node.getUserObject();

		if (nodeInfo instanceof TreeHostSystem) {
			selectedHost = (TreeHostSystem) nodeInfo;
		} else {
			selectedHost = null;
		}
	}

	// ///////////////////////////////////////////////////////
	// Following are the inner classes.

	class RefreshListener implements ActionListener {
		/**
		 * Fetches the whole inventory again on a "refresh" action, stores it as "rootFolder" and
		 * calls recycle so initComponents redraws the tree from it; setBusy brackets the fetch,
		 * and other action commands are ignored.
		 */
		public void actionPerformed(ActionEvent e) {
			// when the user presses the refresh button the inventory
			// is fetched again
			System.out.print("Refresh ActionEvent received..."); //$NON-NLS-1$
			if (e.getActionCommand().equals("refresh")) {
				setBusy(true);
				N1KVLogger.info("Starting to re-retrieve inventory");
				Folder rootFolder = VcHelper.getInventory();
				ApplicationHelper.wizData.getDataMap().put("rootFolder",(Folder) rootFolder);
				N1KVLogger.info("Done re-retrieving inventory");
				setBusy(false);
				recycle(); // This will redraw the page.
			}
		}
	}

	/**
	 * Navigation result that does the slow loading for the chosen object; start reports the
	 * outcome through the progress handle with finished(PROCEED) or failed.
	 */
	class LoadData extends WizardPanelNavResult {

		LoadData() {
			HostListPage.this.setBusy(true);
		}

		/**
		 * Picks a path by the type of "selectedHostObject". A host loads VMs, vSwitches and port
		 * groups for a new Host built from the stored IP, and datastores for the tree's own host
		 * object. A cluster loads the same lists for all its hosts and stops with a message when a
		 * list comes back empty. An InstallerException on either path refreshes the inventory and
		 * fails with a message.
		 */
		@Override
		public void start(Map settings,ResultProgressHandle progress) {
			
			VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();
			
			boolean failed = false;
			
			Object o1 = null;
			
			// "aHost" is reset to "false" first, so it reads "true" only once a host object has
			// been found below.
			ApplicationHelper.wizData.getDataMap().put("aHost", "false");
			
			o1 = ApplicationHelper.wizData.getDataMap().get("selectedHostObject");
			
			if (o1 instanceof TreeHostSystem) {
				
				N1KVLogger.info("O instanceof TreeHostSystem");
				Host h = ((TreeHostSystem) o1).getHost();
				if(h.getDatacenter() == null)
					N1KVLogger.warning("ALERT: Current Datacenter is NULL");
				ApplicationHelper.setData("selectedDatacenter",(Object) h.getDatacenter());
				
				String host = (String) ApplicationHelper.getData("selectedHost"); //$NON-NLS-1$
				
				String SecHost = (String) ApplicationHelper.wizData.getDataMap().get("SecondaryHost");
				
				N1KVLogger.info("Host h !instanceof Cluster");
				N1KVLogger.info("MOR: " + h.getMor().get_value());
							
				//Add the aHost value to WizardData to indicate that it is a host and not a cluster
				ApplicationHelper.wizData.getDataMap().put("aHost","true");
							
				// Built from the stored IP string, so the first three loads use this new Host
				// while the datastore load uses h from the tree.
				Host notCluster = new Host(host);
										
								
				//this is to load vms, vswitches, port groups and datastores (not clusters)
				try {
					progress.setBusy("Retrieving VMs...");
					vsmInstallationController.loadVms(notCluster, "allVirtualMachines");
					
					progress.setBusy("Retrieving vSwitches...");
					vsmInstallationController.loadVswitches(notCluster, "allSwitches");
					
					progress.setBusy("Retrieving Port Groups...");
					vsmInstallationController.loadPortGroups(notCluster, "allPortGroups");
					
					progress.setBusy("Retrieving Datastores...");
					vsmInstallationController.loadDatastores(h, "Datastores-1");
					
				} catch (InstallerException e) {
					failed = true;
				}

			} else if (o1 instanceof Cluster) {
				N1KVLogger.info("O instanceof Cluster");
				Cluster cluster =  (Cluster)o1;
				N1KVLogger.info("MOR: " + cluster.getMor().get_value());
				// then store the current cluster that is selected
				ApplicationHelper.wizData.getDataMap().put("selectedCluster",(Cluster) cluster);
					
				progress.setBusy("Retrieving VMs...");
				ApplicationHelper.wizData.getDataMap().put("selectedDatacenter",(Object) cluster.getDatacenter());
				if(cluster.getDatacenter() == null)
					N1KVLogger.info("ALERT: Cluster chosen, but datacenter is null");
				
				try {					
					List<Host> clusterHosts = vsmInstallationController.getClusterHosts(cluster);
					
					progress.setBusy("Retrieving VMs...");
					vsmInstallationController.loadVms(clusterHosts, "allVirtualMachines");
					
					progress.setBusy("Retrieving vSwitches...");
					vsmInstallationController.loadVswitches(clusterHosts, "allSwitches");
					
					// The list is read back from the wizard data under the same key that was
					// passed to loadVswitches.
					List<Vswitch> switches = (List<Vswitch>)ApplicationHelper.wizData.getDataMap().get("allSwitches");
					
					// An empty list ends the step here with its own message, without the inventory
					// refresh done at the end.
					if (switches.size() == 0) {
						N1KVLogger.info("No vSwitches found.");
						HostListPage.this.setBusy(false);
						progress.failed("An error occurred as no vswitches were present " +
								"on the selected inventory item. The inventory has been " +
								"refreshed. Please click previous to try again.", false);
						return;
					}

					progress.setBusy("Retrieving Port Groups...");
					vsmInstallationController.loadPortGroups(clusterHosts, "allPortGroups");
					
					List<Vlan> pgrps =(List<Vlan>) ApplicationHelper.wizData.getDataMap().get("allPortGroups");
					
					if (pgrps.size() == 0) {
						N1KVLogger.info("No vSwitches/Pgs found.");
						HostListPage.this.setBusy(false);
						progress.failed("An error occurred as no port groups were present " +
								"on the selected inventory item. The inventory has been refreshed. " +
								"Please click previous to try again.", false);
						return;
					}
					
					progress.setBusy("Retrieving Datastores...");
					vsmInstallationController.loadDatastores(cluster, "Datastores-1");					
					
				} catch (InstallerException e) {
					failed = true;
				}	
				
				
				// This check also runs after an InstallerException above; if the list is null or
				// empty at that point, this message is shown and the inventory refresh below is
				// skipped.
				ArrayList<Datastore> ds1;
				ds1 =(ArrayList<Datastore>) ApplicationHelper.wizData.getDataMap().get("Datastores-1");
				if(ds1 == null || ds1.isEmpty()){
					N1KVLogger.info("No Datastores found on the chosen item.");
					HostListPage.this.setBusy(false);
					progress.failed(
							"The selected inventory object does not have any valid datastores.", true);
					return;
				}
					
			} // end of cluster only info

			// Reached by a host, by a cluster whose lists were all non-empty, or by any other
			// object type, which loads nothing and proceeds.
			if (!failed) {
				HostListPage.this.setBusy(false);
				progress.finished(WizardPanelNavResult.PROCEED);
			} else {
								
				progress.setBusy("Refreshing Inventory...");
				// The inventory is refreshed before failing, so the tree rebuilt after going back
				// reflects the current server state.
				vsmInstallationController.refreshVcInventory();
				HostListPage.this.setBusy(false);									
				progress.failed(
						"An error occurred while rendering page. The inventory has been refreshed. " +
						"Please click previous to try again.", false);
			} // end of else
		} // end of start method in LoadData class
	} // end of LoadData class
	// ////////////////////////////////////////////
	// Subclasses (and interfaces) of internal interest.

	public class InventoryRenderer extends DefaultTreeCellRenderer {
		private static final long serialVersionUID = 1L;

		public InventoryRenderer() {
			super();
		}

		/**
		 * Colours the text black or white by selection and picks an icon from the node's user
		 * object; String objects, which label folders, the root and the "Hosts/Folders/Clusters"
		 * nodes, get the folder icon. Cluster and Folder are tested before Host, which matters
		 * because both appear as elements of Host lists.
		 */
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean bSelected, boolean bExpanded, boolean bLeaf, int iRow,
				boolean bHasFocus) {
			// The superclass call sets text, colours and default icon first; the settings below
			// override them.
			super.getTreeCellRendererComponent(tree, value, bSelected,
					bExpanded, bLeaf, iRow, bHasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObj = node.getUserObject();

			
			if (!bSelected) {
				setForeground(Color.black);
			} else {
				setForeground(Color.white);
			}

			// A node with no user object keeps the look set so far.
			if (userObj == null) {
				N1KVLogger.info("user obj null. terminate.");
				return this;
			}
			
			if (userObj instanceof Cluster) {

				setIcon(clusterIcon);
				
			} else if (userObj instanceof Datacenter ||
					userObj instanceof TreeDataCenter) {

				setIcon(datacenterIcon);
			} else if (userObj instanceof Folder ||
					userObj instanceof String) {

				setIcon(folderIcon);
			} else if ((userObj instanceof Host ||
					userObj instanceof TreeHostSystem)) {
				setIcon(hostIcon);
			} 

			return this;
		}
	}

	/**
	 * Layout constraints for GridBagLayout forms; initConstraints must run before any add method,
	 * since they are null until then.
	 */
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;

	public void initConstraints() {
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1.0;
		// REMAINDER makes a field the last in its row; middle fields take RELATIVE (next to last),
		// and labels take one cell and no extra width.
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new java.awt.Insets(1, 1, 1, 1);

		// clone gives each constraint set its own copy, so changing gridwidth here leaves
		// lastConstraints as it is.
		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		labelConstraints.weightx = 0.0;
		labelConstraints.gridwidth = 1;
	}

	public void addLastField(Component c, Container parent) {
		// The parent must already use a GridBagLayout; the cast fails otherwise.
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
	 * Wraps the text in a JLabel, adds it with the label constraints and returns it so the caller
	 * can change it later.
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

} // end of HostList
