/*
 * Shows the inventory stored under "rootFolder" in the shared wizard data map as a tree of
 * folders, datacenters, clusters and hosts, and lets the user pick one host. initComponents loads
 * the node icons and calls createNodes, which walks the folder hierarchy through addDCFolder and
 * addFolder and asks VCHelper for each cluster's members. valueChanged and validateContents keep
 * selectedHost in step with the tree selection. allowNext checks the chosen host, records it in
 * the map and returns LoadData, which gathers VMs, vSwitches, port groups and datastores into the
 * same map. After a failed lookup, LoadData fetches the inventory again into "rootFolder";
 * RefreshListener does the same and then rebuilds the page through recycle.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installer.VCHelper;
import com.cisco.n1kv.installer.helper.Cluster;
import com.cisco.n1kv.installer.helper.Datacenter;
import com.cisco.n1kv.installer.helper.Datastore;
import com.cisco.n1kv.installer.helper.Folder;
import com.cisco.n1kv.installer.helper.Host;
import com.cisco.n1kv.installer.helper.VirtualMachine;
import com.cisco.n1kv.installer.helper.Vlan;
import com.cisco.n1kv.installer.helper.Vswitch;
import com.cisco.n1kv.installer.wizard.helper.TreeDataCenter;
import com.cisco.n1kv.installer.wizard.helper.TreeHostSystem;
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
import java.io.IOException;
import java.io.InputStream;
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
import org.netbeans.spi.wizard.WizardController;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Select the host on which to install the VSM
 */
public class HostListPage extends WizardPage implements TreeSelectionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so every instance and both inner classes log through one logger; each constructor
	 * call passes it to VSMInstallWizard.addFileHandler.
	 */
	private static Logger N1KVLogger = Logger.getLogger(HostListPage.class
			.getName());

	/**
	 * Filled by initComponents and read by InventoryRenderer when it paints; each stays null until
	 * its resource loads.
	 */
	private ImageIcon datacenterIcon = null, folderIcon = null, hostIcon = null,
			clusterIcon = null;
	/**
	 * Holds a value only while the selected node wraps a TreeHostSystem; allowNext reads its host,
	 * so it must match the current selection.
	 */
	private TreeHostSystem selectedHost = null;
	/**
	 * Replaced on every initComponents; validateContents, allowNext and valueChanged all read its
	 * last selected node.
	 */
	private JTree tree = null;
	private JPanel leftPanel = null;

	/**
	 * Creates a new instance of HostListPage
	 */
	public HostListPage() {
		super("com.cisco.n1kv.installer.wizard.HostListPage", "Select Host");
		VSMInstallWizard.addFileHandler(N1KVLogger);
		// The tree is built from whatever "rootFolder" holds now; if that entry is missing,
		// createNodes logs the failure and the tree shows only its root label.
		initComponents();
	}

	@Override
	protected void recycle() {
		// Rebuilding here is what makes a new "rootFolder" visible, for example after
		// RefreshListener stores a fresh inventory; the rebuilt page also drops any earlier
		// selection.
		super.recycle();
		initComponents();
	}

	private void initComponents() {
		// Clears the old panel first, so a rebuild from recycle replaces the tree instead of
		// adding a second one beside it in the grid.
		this.removeAll();
		// Get Datacenter, Folder, Host icon images
		InputStream in1 = null, in2 = null, in3 = null, in4 = null;
		try {
			// Each resource is opened once; available() sizes the buffer and the same stream fills
			// it. A missing resource gives a null stream and the exception lands in the catch
			// below. That icon and the ones after it keep their earlier values.
			in1 = this.getClass().getResourceAsStream("/resources/datacenter.png");
			in2 = this.getClass().getResourceAsStream("/resources/folder.png");
			in3 = this.getClass().getResourceAsStream("/resources/host.png");
			in4 = this.getClass().getResourceAsStream("/resources/cluster.png");
			byte[] headerBG_bytes = new byte[in1.available()];
			byte[] headerBG_bytes2 = new byte[in2.available()];
			byte[] headerBG_bytes3 = new byte[in3.available()];
			byte[] headerBG_bytes4 = new byte[in4.available()];
			in1.read(headerBG_bytes);
			in2.read(headerBG_bytes2);
			in3.read(headerBG_bytes3);
			in4.read(headerBG_bytes4);

			datacenterIcon = new ImageIcon(headerBG_bytes);
			folderIcon = new ImageIcon(headerBG_bytes2);
			hostIcon = new ImageIcon(headerBG_bytes3);
			clusterIcon = new ImageIcon(headerBG_bytes4);
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		} finally {
			closeStream(in1);
			closeStream(in2);
			closeStream(in3);
			closeStream(in4);
		}
		// A null icon only leaves that kind of node drawn without a picture; the page is still
		// built.
		if (datacenterIcon == null || folderIcon == null || hostIcon == null
				|| clusterIcon == null)
			N1KVLogger.info("One of the icons didn't load.");

		// The new tree starts with nothing selected, so the cached host is cleared to match it.
		selectedHost = null;
		// One row with as many columns as needed; the single left panel therefore fills the whole
		// page.
		this.setLayout(new GridLayout(1, 0));
		N1KVLogger.info("Init. Comp for page 2");

		// Initialize the TreeLayout
		DefaultMutableTreeNode top = new DefaultMutableTreeNode(
				"vCenter Inventory");
		// The nodes are added before the JTree is created, so the tree model holds the whole
		// hierarchy from the start.
		createNodes(top);

		try {
			// Applies the system look and feel to the whole application before the tree is
			// created; a failure is only logged and the current look stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}
		tree = new JTree(top);
		tree.setName("selectedHost");
		tree.setFont(new Font("SansSerif", Font.PLAIN, 12));
		// With single selection, getLastSelectedPathComponent returns the one node that the checks
		// and allowNext act on.
		tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);

		tree.setCellRenderer(new InventoryRenderer());
		// Listen for TreeListener events
		tree.addTreeSelectionListener(this);

		// Expand all of the trees in the tree layout
		for (int row = 0; row < tree.getRowCount(); row++) {
			tree.expandRow(row);
		}

		// Create the Scroll pane
		JScrollPane treeView = new JScrollPane(tree);

		// Panel holding the tree view
		leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		leftPanel.setBackground(Color.white);
		leftPanel.add(treeView, BorderLayout.CENTER);
		this.add(leftPanel);
	}

	private static void closeStream(InputStream in) {
		// A failed close is logged, not thrown, so the finally block in initComponents still
		// closes the remaining streams.
		if (in == null)
			return;
		try {
			in.close();
		} catch (IOException e) {
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}
	}

	/**
	 * @param top
	 */
	public void createNodes(DefaultMutableTreeNode top) {

		DefaultMutableTreeNode dmtn = null;
		try {
			// A missing entry gives null here, and the NullPointerException from the next line
			// lands in the outer catch, which leaves top with no children.
			Folder root = (Folder) VSMInstallWizard.wizData.getDataMap().get(
					"rootFolder");

			// First pass: only Folder children of the root are shown here, each expanded by
			// addDCFolder; other kinds of child under the root are not added.
			if (root.getSubhosts() != null && root.getSubhosts().size() > 0) {
				for (int i = 0; i < root.getSubhosts().size(); i++) {
					Host h = root.getSubhosts().get(i);
					if (h instanceof Folder) {
						String nm = ((Folder) h).getName();
						DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(
								nm.replace("%2f", "/"));
						addDCFolder(((Folder) h), dmtn2);
						top.add(dmtn2);
					}
				}// end of for loop
			}// end of outer if
			
			// Second pass: for each datacenter directly under the root, a datacenter node plus a
			// "Hosts/Folders/Clusters" label node that groups its entries.
			if (root.getSubdc() != null && root.getSubdc().size() > 0) {
				ArrayList<Datacenter> dcs = root.getSubdc();
				DefaultMutableTreeNode hostsNode = null;
				DefaultMutableTreeNode datacenterNode = null;
				for (int i = 0; i < dcs.size(); i++) {
					Datacenter dc = dcs.get(i);
					datacenterNode = new DefaultMutableTreeNode(
							new TreeDataCenter(dc));
					top.add(datacenterNode);

					hostsNode = new DefaultMutableTreeNode(
							"Hosts/Folders/Clusters");
					datacenterNode.add(hostsNode);

					ArrayList<Host> hosts = dc.getHosts();
					for (int j = 0; j < hosts.size(); j++) {
						Host h = hosts.get(j);
						// The Cluster object itself becomes the node's user object rather than a
						// TreeHostSystem, so selecting a cluster leaves selectedHost null and
						// validateContents refuses it.
						if (h instanceof Cluster) {
							N1KVLogger.info("CLUSTER!!!!!!!!!!!");
							Cluster c = (Cluster) h;
							// Stamping the datacenter here is what lets LoadData later put a
							// non-null "selectedDatacenter" into the map for this cluster.
							c.setDatacenter(dc);
							DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(
									c);
							hostsNode.add(dmtn2);

							ArrayList<Host> ch = null;
							try {
								// Members are fetched from the server per cluster while the tree
								// is being built, so large inventories make page construction
								// slower.
								ch = VCHelper.getClusterHosts(c);
							} catch (Exception e) {
								N1KVLogger.severe(VSMInstallWizard
										.stack2string(e));
								// A failed cluster lookup skips only this cluster's hosts; later
								// hosts and datacenters are still listed.
								continue;
							}
							try {
								// Only members that pass VCHelper.checkHost are listed; if an
								// exception interrupts the loop, the members already added stay
								// and the rest of this cluster is skipped.
								for (int l = 0; l < ch.size(); l++) {
									Host clusterhost = ch.get(l);
									if (VCHelper.checkHost(ch.get(l))) {
										N1KVLogger
												.info(" Adding hosts to cluster");
										clusterhost.setDatacenter(dc);
										dmtn = new DefaultMutableTreeNode(
												new TreeHostSystem(clusterhost));
										dmtn2.add(dmtn);
									}
								}
							} catch (Exception e) {
								N1KVLogger.severe(VSMInstallWizard
										.stack2string(e));
							}

						} else if (h instanceof Folder) {
							N1KVLogger.info("Folder");
							// The datacenter must be set before addFolder runs, because addFolder
							// copies f.getDatacenter() into every nested folder, cluster and host.
							h.setDatacenter(dc);
							String nm = ((Folder) h).getName();
							DefaultMutableTreeNode dmtn3 = new DefaultMutableTreeNode(
									nm.replace("%2f", "/"));

							addFolder(((Folder) h), dmtn3);
							hostsNode.add(dmtn3);

						} else {
							N1KVLogger.info("dmtn");
							h.setDatacenter(dc);
							dmtn = new DefaultMutableTreeNode(
									new TreeHostSystem(h));
							hostsNode.add(dmtn);
						}
					}// end of inner for loop
				}// end of outer for loop
			}// end of outer if statement
		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}
	}

	/**
	 * Recurses through folders that hold datacenters: nested folders are added first and the
	 * folder's datacenters after them, each datacenter laid out as in the second pass of
	 * createNodes.
	 */
	private void addDCFolder(Folder rootFolder,
			DefaultMutableTreeNode folderNode) {

		DefaultMutableTreeNode dmtn = null;
		ArrayList<Host> subH = rootFolder.getSubhosts();
		for (int k = 0; k < subH.size(); k++) {
			if (subH.get(k) instanceof Folder) {
				String nm = ((Folder) subH.get(k)).getName();
				DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(
						nm.replace("%2f", "/"));
				addDCFolder(((Folder) subH.get(k)), dmtn2);
				folderNode.add(dmtn2);

			}
		}
		// Same layout as the datacenter pass in createNodes: a datacenter node, a grouping label,
		// then clusters, host folders and hosts beneath that label.
		ArrayList<Datacenter> dcs = rootFolder.getSubdc();
		DefaultMutableTreeNode hostsNode = null;
		DefaultMutableTreeNode datacenterNode = null;
		for (int i = 0; i < dcs.size(); i++) {
			Datacenter dc = dcs.get(i);
			datacenterNode = new DefaultMutableTreeNode(new TreeDataCenter(dc));
			folderNode.add(datacenterNode);

			hostsNode = new DefaultMutableTreeNode("Hosts/Folders/Clusters");
			datacenterNode.add(hostsNode);

			ArrayList<Host> hosts = dc.getHosts();
			for (int j = 0; j < hosts.size(); j++) {
				Host h = hosts.get(j);
				if (h instanceof Cluster) {
					N1KVLogger.info("CLUSTER!!!!!!!!!!!");
					Cluster c = (Cluster) h;
					c.setDatacenter(dc);
					DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(c);
					hostsNode.add(dmtn2);

					ArrayList<Host> ch = null;
					try {
						ch = VCHelper.getClusterHosts(c);
					} catch (Exception e) {
						N1KVLogger
								.severe(VSMInstallWizard.stack2string(e));
						// Only this cluster is skipped; the rest of the datacenter is listed.
						continue;
					}
					try {
						for (int l = 0; l < ch.size(); l++) {
							Host clusterhost = ch.get(l);
							if (VCHelper.checkHost(ch.get(l))) {
								N1KVLogger.info(" Adding hosts to cluster");
								clusterhost.setDatacenter(dc);
								dmtn = new DefaultMutableTreeNode(
										new TreeHostSystem(clusterhost));
								dmtn2.add(dmtn);
							}
						}
					} catch (Exception e) {
						N1KVLogger
								.severe(VSMInstallWizard.stack2string(e));
					}

				} else if (h instanceof Folder) {
					h.setDatacenter(dc);
					String nm = ((Folder) h).getName();
					DefaultMutableTreeNode dmtn3 = new DefaultMutableTreeNode(
							nm.replace("%2f", "/"));
					addFolder(((Folder) h), dmtn3);
					hostsNode.add(dmtn3);

				} else {
					h.setDatacenter(dc);
					dmtn = new DefaultMutableTreeNode(new TreeHostSystem(h));
					hostsNode.add(dmtn);
				}
			}
		}// end of for loop
	}

	/**
	 * Recurses through host folders below a datacenter; the datacenter travels down from f, so the
	 * caller must stamp f before calling.
	 */
	private void addFolder(Folder f, DefaultMutableTreeNode hostsNode) {
		DefaultMutableTreeNode dmtn = null;
		ArrayList<Host> subhosts = f.getSubhosts();
		for (int j = 0; j < subhosts.size(); j++) {
			if (subhosts.get(j) instanceof Folder) {
				// Stamped before recursing, so the nested folder passes the same datacenter on to
				// its own children.
				subhosts.get(j).setDatacenter(f.getDatacenter());
				String nm = ((Folder) subhosts.get(j)).getName();
				DefaultMutableTreeNode dmtn3 = new DefaultMutableTreeNode(
						nm.replace("%2f", "/"));
				addFolder(((Folder) subhosts.get(j)), dmtn3);
				hostsNode.add(dmtn3);
			} else if (subhosts.get(j) instanceof Cluster) {
				N1KVLogger.info("folder-cluster");
				Cluster c = (Cluster) subhosts.get(j);
				c.setDatacenter(f.getDatacenter());
				DefaultMutableTreeNode dmtn2 = new DefaultMutableTreeNode(c);
				hostsNode.add(dmtn2);

				ArrayList<Host> ch = null;
				try {
					ch = VCHelper.getClusterHosts(c);
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					// Only this cluster is skipped; the rest of the folder is listed.
					continue;
				}
				try {
					for (int l = 0; l < ch.size(); l++) {
						Host clusterhost = ch.get(l);
						if (VCHelper.checkHost(ch.get(l))) {
							N1KVLogger.info(" Adding hosts to cluster");
							clusterhost.setDatacenter(f.getDatacenter());
							dmtn = new DefaultMutableTreeNode(new TreeHostSystem(
									clusterhost));
							dmtn2.add(dmtn);
						}
					}
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
				}

			} else {
				// The listed inventory object itself goes into the tree node, stamped with the
				// folder's datacenter.
				Host h = subhosts.get(j);
				h.setIp(subhosts.get(j).getIp());
				h.setDatacenter(f.getDatacenter());
				dmtn = new DefaultMutableTreeNode(new TreeHostSystem(h));
				hostsNode.add(dmtn);
			}
		}
	}

	/**
	 * An inner class so it can reach this page's icon fields; one renderer label is reconfigured
	 * for every node that is painted.
	 */
	public class InventoryRenderer extends DefaultTreeCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean bSelected, boolean bExpanded, boolean bLeaf, int iRow,
				boolean bHasFocus) {
			// The superclass sets the text from the user object's toString along with the default
			// colours and icon; the lines below override the colour and the icon.
			super.getTreeCellRendererComponent(tree, value, bSelected,
					bExpanded, bLeaf, iRow, bHasFocus);
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			Object userObj = (Object) node.getUserObject();

			// Black text normally and white on the selection highlight.
			if (!bSelected) {
				setForeground(Color.black);

			} else {
				setForeground(Color.white);
			}

			// With no user object the default icon from the superclass stays.
			if (userObj == null) {
				N1KVLogger.info("user obj null. terminate.");
				return this;
			}

			// Order matters: Cluster and Folder both pass as Host, so they are tested before the
			// Host check or they would get the host icon. String labels such as folder names and
			// "Hosts/Folders/Clusters" get the folder icon.
			if (userObj instanceof Cluster) {
				setIcon(clusterIcon);
			} else if (userObj instanceof Datacenter
					|| userObj instanceof TreeDataCenter) {
				setIcon(datacenterIcon);
			} else if (userObj instanceof Folder || userObj instanceof String) {
				setIcon(folderIcon);
			} else if (userObj instanceof Host
					|| userObj instanceof TreeHostSystem) {
				setIcon(hostIcon);

			}
			return this;
		}
	}

	@Override
	protected String validateContents(Component component, Object event) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();
		if (node == null)
			return "Please select a valid host.";

		Object userObject = node.getUserObject();

		// Only a node wrapping a TreeHostSystem passes; datacenter, cluster and label nodes all
		// lead to the message below.
		if (userObject instanceof TreeHostSystem) {
			selectedHost = (TreeHostSystem) userObject;
		} else
			selectedHost = null;

		boolean bValidMD = true;
		if (userObject instanceof TreeDataCenter) {
			bValidMD = true;
		} else if (userObject instanceof Cluster) {
			bValidMD = true;
		}
		if (selectedHost == null && bValidMD)
			return "Please select a valid host.";

		// Lets the user continue to the next step rather than finish the wizard from this page.
		setForwardNavigationMode(WizardController.MODE_CAN_CONTINUE);
		return null;
	}

	public static String getDescription() {
		return "Select the VSM's host";
	}

	@Override
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();
		if (node == null) {
			this.setProblem("Please select a valid host.");
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}

		Object userObject = node.getUserObject();

		if (userObject instanceof TreeHostSystem) {
			try {
				// selectedHost was set from this same node by valueChanged or validateContents, so
				// it holds the host wrapped by the selected TreeHostSystem.
				if (!VCHelper.checkHost(selectedHost.getHost())) {
					this.setProblem("This host is not connected or is not accessible.");
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
				// The VM list is discarded here; a RuntimeFault or RemoteException from either
				// call is only logged, and navigation carries on.
				VCHelper.getVms(selectedHost.getHost());

			} catch (RuntimeFault e) {
				e.printStackTrace();
				N1KVLogger
						.severe(VSMInstallWizard.stack2string(e));
			} catch (RemoteException e) {
				e.printStackTrace();
				N1KVLogger
						.severe(VSMInstallWizard.stack2string(e));
			}
		} else if (userObject instanceof Cluster) {
			this.setProblem("Please select valid host.");
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
		// LoadData reads the choice from the map, not from this page, so it must be stored before
		// LoadData is returned.
		VSMInstallWizard.wizData.getDataMap().put("selectedHostObject",
				userObject);
		if (userObject instanceof TreeHostSystem) {
			// The host's IP is stored as a plain string; LoadData builds new Host objects from it
			// for its lookups.
			VSMInstallWizard.wizData.getDataMap().put("selectedHost",
					selectedHost.getHost().getIp());
			VSMInstallWizard.wizData.getDataMap().put("selectedDatacenter",
					selectedHost.getHost().getDatacenter());
		}

		// Its constructor marks the page busy; the framework then calls its start method.
		return new LoadData();
	}

	// Get the tree values when a selection is chosen
	public void valueChanged(TreeSelectionEvent event) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
				.getLastSelectedPathComponent();

		if (node == null)
			return;

		Object userObject = node.getUserObject();

		if (userObject instanceof TreeHostSystem) {
			selectedHost = (TreeHostSystem) userObject;
		} else
			selectedHost = null;
	}

	// GridBag constraints used by the layout helpers below
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;

	/**
	 * Each constraint is cloned from lastConstraints, so all three share fill, anchor and
	 * one-pixel insets: last ends a row and stretches, middle takes every cell but the last, and
	 * label takes one cell and does not stretch.
	 */
	public void initConstraints() {
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1.0d;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);
		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;
		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		labelConstraints.weightx = 0.0d;
		labelConstraints.gridwidth = 1;
	}

	public void addLastField(Component c, Container y) {
		GridBagLayout gbl = (GridBagLayout) y.getLayout();
		gbl.setConstraints(c, lastConstraints);
		y.add(c);
	}

	public void addLabel(Component c, Container y) {
		GridBagLayout gbl = (GridBagLayout) y.getLayout();
		gbl.setConstraints(c, labelConstraints);
		y.add(c);
	}

	/**
	 * Creates the label, places it with the label constraints and returns it so the caller can
	 * change it later.
	 */
	public JLabel addLabel(String name, Container y) {
		JLabel l = new JLabel(name);
		addLabel(l, y);
		return l;
	}

	public void addMiddleField(Component c, Container y) {
		GridBagLayout gbl = (GridBagLayout) y.getLayout();
		gbl.setConstraints(c, middleConstraints);
		y.add(c);
	}

	class RefreshListener implements ActionListener {
		/**
		 * Reacts only to the "refresh" command and ignores any other action command.
		 */
		public void actionPerformed(ActionEvent evt) {
			System.out.print("Refresh ActionEvent received...");

			Folder rf;

			if (evt.getActionCommand().equals("refresh")) {

				setBusy(true);
				N1KVLogger.info("Starting to re-retrieve inventory");
				// Fetches the whole inventory within this call while the page is marked busy.
				rf = VCHelper.getInventory();
				VSMInstallWizard.wizData.getDataMap().put(
						"rootFolder", rf);
				N1KVLogger.info("Done re-retrieving inventory");
				setBusy(false);
				// Runs after the new folder is stored, so createNodes builds the tree from the
				// fresh inventory.
				HostListPage.this.recycle();
			}
		}
	}

	/**
	 * Class for retrieving and loading all of the datastores, port group
	 * information, and VMs from the host or cluster selected by the user on
	 * this wizard page. If no datastores are available, the step fails so the
	 * user can select a different destination.
	 */
	class LoadData extends WizardPanelNavResult {

		LoadData() {
			// Each return path in start clears this busy state again.
			setBusy(true);
		}

		@Override
		public void start(Map settings, ResultProgressHandle progress) {
			// Set when a VM, switch, port group or cluster-member lookup throws; it decides
			// whether the step proceeds or refreshes the inventory and fails.
			boolean bHadTrouble = false;

			// Reset on each run and set to "true" only in the single-host branch, so the map
			// records which branch ran.
			VSMInstallWizard.wizData.getDataMap().put("aHost", "false");

			// host is the host selected in the host list panel
			Object O = VSMInstallWizard.wizData.getDataMap().get(
					"selectedHostObject");
			if (O instanceof TreeHostSystem) {
				N1KVLogger.info("O instanceof TreeHostSystem");
				Host notCluster = ((TreeHostSystem) O).getHost();
				if (notCluster.getDatacenter() == null)
					N1KVLogger.warning("ALERT: Current Datacenter is NULL");
				VSMInstallWizard.wizData.getDataMap().put("selectedDatacenter",
						notCluster.getDatacenter());
				// The IP that allowNext stored; the VM, switch and port group lookups use new Host
				// objects built from it, while datastores use the tree's own host object.
				String host = ((String) VSMInstallWizard.wizData.getDataMap()
						.get("selectedHost"));
				N1KVLogger.info("Host h !instanceof Cluster");
				N1KVLogger.info("MOR: " + notCluster.getMor().get_value());

				// Retrieve the virtual machine list on the host, for later
				// migration procedures
				progress.setBusy("Retrieving VMs...");
				VSMInstallWizard.wizData.getDataMap().put("aHost", "true");
				ArrayList<VirtualMachine> vm = null;
				try {
					vm = VCHelper
							.getVms(new Host((String) host));
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					bHadTrouble = true;
				}
				// Stored even when the lookup failed, in which case the value is null; unlike the
				// cluster branch, this branch does not stop on empty switch or port group lists.
				VSMInstallWizard.wizData.getDataMap().put("allVirtualMachines",
						vm);

				progress.setBusy("Retrieving vSwitches...");
				ArrayList<Vswitch> switches = null;
				Host sampleHost = new Host((String) host);
				try {
					switches = VCHelper.getSwitches(sampleHost);
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					bHadTrouble = true;
				}
				VSMInstallWizard.wizData.getDataMap().put("allSwitches",
						switches);

				progress.setBusy("Retrieving Port Groups...");
				ArrayList<Vlan> pgrps = null;
				try {
					pgrps = VCHelper.getPortGroups(sampleHost);
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					bHadTrouble = true;
				}
				N1KVLogger.info("No vSwitches/Pgs found.");
				VSMInstallWizard.wizData.getDataMap().put("allPortGroups", pgrps);

				ArrayList<Datastore> datastores = null;
				try {
					// A failure here does not set bHadTrouble; a null result is caught by the
					// datastore check after both branches.
					datastores = VCHelper.getDatastores(notCluster);
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
				}

				VSMInstallWizard.wizData.getDataMap().put("allDatastores",
						datastores);

			} else if (O instanceof Cluster) {
				N1KVLogger.info("O instanceof Cluster");
				N1KVLogger.info("MOR: "
						+ ((Cluster) O).getMor()
								.get_value());

				VSMInstallWizard.wizData.getDataMap().put("selectedCluster",
						(Cluster) O);
				progress.setBusy("Retrieving VMs...");
				VSMInstallWizard.wizData.getDataMap().put("selectedDatacenter",
						((Cluster) O).getDatacenter());
				if (((Cluster) O).getDatacenter() == null)
					N1KVLogger
							.info("ALERT: Cluster chosen, but datacenter is null");

				// Each lookup below covers only members that pass checkHost and merges their
				// lists; an exception ends the loop with partial results. E.g. with three members
				// where the second throws, vm holds only the first member's VMs.
				ArrayList<Host> h = null;
				try {
					h = VCHelper.getClusterHosts(((Cluster) O));
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					bHadTrouble = true;
				}
				ArrayList<VirtualMachine> vm = new ArrayList<VirtualMachine>();
				try {
					for (int l = 0; l < h.size(); l++) {
						if (VCHelper.checkHost(h.get(l))) {
							ArrayList<VirtualMachine> temp = VCHelper
									.getVms(h.get(l));

							if (temp != null) {
								vm.addAll(temp);

							}
						}
					}
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					bHadTrouble = true;
				}
				VSMInstallWizard.wizData.getDataMap().put("allVirtualMachines",
						vm);

				progress.setBusy("Retrieving vSwitches...");
				ArrayList<Vswitch> switches = new ArrayList<Vswitch>();
				try {
					for (int l = 0; l < h.size(); l++) {
						if (VCHelper.checkHost(h.get(l))) {
							ArrayList<Vswitch> temp = VCHelper
									.getSwitches(h.get(l));

							if (temp != null) {
								switches.addAll(temp);

							}
						}
					}
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					bHadTrouble = true;
				}
				// Fails at once without refreshing the inventory, so port groups and datastores
				// are never looked up.
				if (switches.size() == 0) {
					N1KVLogger.info("No vSwitches found.");
					setBusy(false);
					progress.failed(
							"An error occurred as no vswitches were present on the selected inventory item. "
									+ "The inventory has been refreshed. Please click previous to try again.",
							false);
					return;
				}
				VSMInstallWizard.wizData.getDataMap().put("allSwitches",
						switches);

				progress.setBusy("Retrieving Port Groups...");
				ArrayList<Vlan> pgrps = new ArrayList<Vlan>();
				try {
					for (int l = 0; l < h.size(); l++) {
						if (VCHelper.checkHost(h.get(l))) {
							ArrayList<Vlan> temp = VCHelper
									.getPortGroups(h.get(l));

							if (temp != null) {
								pgrps.addAll(temp);

							}
						}
					}
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
					bHadTrouble = true;
				}
				N1KVLogger.info("Pgrp size: " + pgrps.size());
				if (pgrps == null || pgrps.size() == 0) {
					N1KVLogger.info("No vSwitches/Pgs found.");
					setBusy(false);
					progress.failed(
							"An error occurred as no port groups were present on the selected inventory item. "
									+ "The inventory has been refreshed. Please click previous to try again.",
							false);
					return;
				}
				VSMInstallWizard.wizData.getDataMap().put("allPortGroups", pgrps);

				ArrayList<Datastore> datastores = null;
				try {
					datastores = VCHelper
							.getDatastores((Cluster) O);
				} catch (Exception e) {
					N1KVLogger.severe(VSMInstallWizard.stack2string(e));
				}
				VSMInstallWizard.wizData.getDataMap().put("allDatastores",
						datastores);
			}

			// Shared by both branches; for any other selected object it reads whatever
			// "allDatastores" already held.
			ArrayList<Datastore> ds = (ArrayList<Datastore>) VSMInstallWizard.wizData
					.getDataMap().get("allDatastores");
			// A missing or empty datastore list fails the step even when every other lookup
			// succeeded.
			if (ds == null || ds.isEmpty()) {
				N1KVLogger.info("No Datastores found on the chosen item.");
				setBusy(false);
				progress.failed(
						"The selected inventory object does not have any valid datastores.",
						true);
				return;
			}
			// The step proceeds only if no lookup threw; otherwise a fresh inventory is fetched
			// and the step fails.
			if (!bHadTrouble) {
				setBusy(false);
				progress.finished(WizardPanelNavResult.PROCEED);
			} else {
				progress.setBusy("Refreshing Inventory...");
				N1KVLogger.info("Starting to re-retrieve inventory");
				// Only the map is updated here; this page's tree changes once initComponents runs
				// again, for example through recycle.
				Folder rootFolder = VCHelper.getInventory();
				VSMInstallWizard.wizData.getDataMap().put("rootFolder",
						rootFolder);
				N1KVLogger.info("Done re-retrieving inventory");
				setBusy(false);
				progress.failed(
						"An error occurred while rendering page. The inventory has been refreshed. Please click previous to try again.",
						false);
			}

		}// end start

	}
}
