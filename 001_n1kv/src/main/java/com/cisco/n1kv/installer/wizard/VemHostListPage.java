/*
 * Builds a wizard page that lists the hosts of one datacenter so the user can pick where to
 * install a VEM, then checks the picks before moving on. initComponents reads the datacenter name
 * and root folder from the shared VSMInstallWizard.wizData map and walks the inventory through
 * createNodes, searchDCinFolder, collectHosts and addFolder. It shows the resulting VemNode
 * entries in a multi-select JList, or a label when none are found. On Next, allowNext returns a
 * LoadData result that fetches each selected host's version, checks every host against VEM data
 * from the VSM and stores the selection back into the shared map.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsVemInfo;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.VemHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;
import com.cisco.n1kv.installerv2.objects.TreeDataCenter;
import com.cisco.n1kv.installerv2.objects.TreeHostSystem;
import com.vmware.vim25.RuntimeFault;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class VemHostListPage extends WizardPage implements
	TreeSelectionListener {
    
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and the inner classes; the constructor attaches the wizard's file
     * handler to it before initComponents logs anything.
     */
    private static Logger N1KVLogger = 
	Logger.getLogger(VemHostListPage.class.getName());
    
    public VemHostListPage() {
	super("com.cisco.n1kv.installer.wizard.VemHostListPage",
		"Select VEM Host(s) " + "- Use Ctrl to select multiple hosts");
	VSMInstallWizard.addFileHandler(N1KVLogger);
	initComponents();
    }
    
    public static String getDescription() {
	return "Select VEM Host(s)";
    }
    
    @Override
    protected String validateContents(Component component,
	    Object event) {
	// Returning null reports no problem, so content never blocks the page here; the real gate is
	// allowNext.
	setForwardNavigationMode(1);
	return null;
	}
    
    @Override
    public WizardPanelNavResult allowNext(String stepName, Map settings,
	    Wizard wizard) {
	// list is null when initComponents found no eligible host. If hosts are listed but none is
	// selected, LoadData still runs: its loops see an empty selection, allFound stays true, and an
	// empty list is stored once the VEM data is fetched.
	if (list == null) {
	    N1KVLogger.info("No Host eligible for installation.");
	    return WizardPanelNavResult.REMAIN_ON_PAGE;
	}
	else
	    return new LoadData();
    }
    
    @SuppressWarnings("deprecation")
	private void initComponents() {
	// recycle calls this again when the user comes back, so the old list or label must be removed
	// first or both would sit side by side in the grid.
	removeAll();
	// load the various icons used in the tree.
	try {
	    
	    byte[] b1;
	    byte[] b2;
	    byte[] b3;
	    byte[] b4;
	    // If any read throws, the icons after it stay null; the check below only logs, and the
	    // renderer then shows no custom icon for that type.
	    b1 = ApplicationHelper.readResource("/resources/datacenter.png");
	    b2 = ApplicationHelper.readResource("/resources/folder.png");
	    b3 = ApplicationHelper.readResource("/resources/host.png");
	    b4 = ApplicationHelper.readResource("/resources/cluster.png");
	    
	    datacenterIcon = new ImageIcon(b1);
	    folderIcon = new ImageIcon(b2);
	    hostIcon = new ImageIcon(b3);
	    clusterIcon = new ImageIcon(b4);
	    
	} catch (Exception e) {

	    e.printStackTrace();
	    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
	}

	if (datacenterIcon == null || folderIcon == null || hostIcon == null
		|| clusterIcon == null)
	    N1KVLogger.info("One of the icons didn't load.");

	// reset selection - in case of going back
	selectedHost = null;

	// One row with any number of columns, so the single child (list or label) fills the whole
	// page.
	this.setLayout(new GridLayout(1, 0));
	N1KVLogger.info("Init. Comp for page 2");
	// If this key is missing, the substring call in createNodes throws, createNodes returns null,
	// and the page shows the no-host label.
	String dcName = (String) VSMInstallWizard.wizData.getDataMap().get(
		"svs-datacenter-name");
	ArrayList<VemNode> vemNodes = createNodes(dcName);
	try {
	    UIManager.setLookAndFeel(UIManager
		    .getSystemLookAndFeelClassName());
	} catch (Exception e) {
	    e.printStackTrace();
	    N1KVLogger.severe(VSMInstallWizard.stack2string(e));

	}

	// Both a failed search (null) and an empty search show the label, and list is set to null so
	// allowNext keeps the user here.
	if (vemNodes == null || vemNodes.size() == 0) {
	    list = null;
	    msg = new JLabel("No Host eligible for installation",
		    JLabel.CENTER);
	    this.add(msg);

	} else {
	    // set up the list
	    VemNode[] nodes = new VemNode[vemNodes.size()];
	    for (int i = 0; i < vemNodes.size(); i++) {
		nodes[i] = (VemNode) vemNodes.get(i);
		N1KVLogger.info("Vem Node " + i + ": " + nodes[i]);
	    }
	    // JList defaults to multiple-interval selection, which is what makes the Ctrl+Click hint
	    // in the header work.
	    list = new JList(nodes);
	    JScrollPane scrollingList = new JScrollPane(list);
	    scrollingList.setColumnHeaderView(new JLabel("Please use Ctrl + Click to select multiple hosts."));
	    this.add(scrollingList);
	    	
	    }

	
    }


    @Override
    protected void recycle() {
	super.recycle();

	// Rebuilding rereads the datacenter name and the inventory from the shared map, so a changed
	// earlier choice is reflected.
	initComponents();
    }
    
    
    /**
     * Strips any path prefix, so "Folder1/DC-A" becomes "DC-A", which is compared against bare
     * datacenter names in searchDCinFolder. Any exception, including a missing name or root
     * folder, is logged and yields null rather than a partial list.
     */
    public ArrayList<VemNode> createNodes(String dcName) {
    	
    	try {
    	    
    	    // get the svs datacenter name
    	    dcName = dcName.substring(dcName.lastIndexOf("/")+1);
    	    N1KVLogger.info("Looking for DC name " + dcName);
    	    
    	    ArrayList<VemNode> vemNodeList = new ArrayList<VemNode>();
    	    
    	    // get the root folder
    	    Folder root = (Folder) VSMInstallWizard.wizData.getDataMap().get("rootFolder");
    	    
    	    searchDCinFolder(root, dcName, vemNodeList);
    	    
    	    return vemNodeList;
    	} catch (Exception e) {
    	    e.printStackTrace();
    	    N1KVLogger.severe(VSMInstallWizard.stack2string(e));

    	}

    	return null;
        }
    
    public ArrayList<VemNode> collectHosts(Datacenter dc){
    	try {
    	    ArrayList<VemNode> vemNodeList = new ArrayList<VemNode>();
      		N1KVLogger.info("Collecting Hosts from DC " + dc.getName());
      		    
      		ArrayList<Host> hosts = dc.getHosts();
      		ArrayList<Host> cHosts;
      		
      		    for (int j = 0; j < hosts.size(); j++) {
    			Host host = hosts.get(j);
    			// check if this host is a cluster
    			if (host instanceof Cluster) {
    				N1KVLogger.info("CLUSTER!!!!!!!!!!!");
    				Cluster c = (Cluster) host;

    			    	c.setDatacenter(dc);
    			    	VcHelper vcConnection = VSMInstallWizard.vcConnection;
			    	cHosts = vcConnection.getClusterHosts(c);
			    	for (Host h: cHosts) {
    					VemNode vn = new VemNode(c.getName() + "/" + h.getIp(), h);
    					vemNodeList.add(vn);
			    	}
    			    
    			}
    			
    			// check if a folder
    			else if (host instanceof Folder) {
    				// Giving the folder the datacenter lets addFolder hand it down to nested
    				// folders through getDatacenter.
    				host.setDatacenter(dc);
    				((Folder)host).getName();
    				addFolder((Folder)host, vemNodeList);
    			}
    			
    			else { 
    			    host.setDatacenter(dc);
    			    // no cluster, no selectedInstance
    			    VemNode vn = new VemNode(host.getIp(), host);
    			    vemNodeList.add(vn);
    			    
    			}
    		    }
    	    return vemNodeList;
    	}
    	catch (Exception e) {
    	    e.printStackTrace();
    	    N1KVLogger.severe(VSMInstallWizard.stack2string(e));

    	}
	return null;
    }
    
    /**
     * Depth first: nested folders are searched before this folder's own datacenters, so their
     * hosts come earlier in the list. Every datacenter whose name matches adds its hosts, so equal
     * names in different folders all contribute. Non-folder subhosts are ignored here, and
     * exceptions reach createNodes.
     */
    private void searchDCinFolder(Folder f, String dcName, ArrayList<VemNode> vemNodeList) throws RuntimeFault, RemoteException{	
	N1KVLogger.info("Looking in folder" + f.getName());
	
	// check the subhosts
    	if (f.getSubhosts() != null && f.getSubhosts().size() > 0) {
    		ArrayList<Host> subhosts = f.getSubhosts();
    		for(int i = 0; i < subhosts.size(); i++) {
    			if (subhosts.get(i) instanceof Folder) {
    				searchDCinFolder((Folder) subhosts.get(i), dcName, vemNodeList);
    			}
    		}
    	}

    	// check the datacenter(s)
    	ArrayList<Datacenter> dcs = f.getSubdc();
    	for (int i = 0; i < dcs.size(); i++) {
    	    Datacenter dc = dcs.get(i);
    	    if (!dc.getName().equals(dcName)) {
    		N1KVLogger.info("DC name " + dc.getName() + " doesn't match " + dcName);
    	    } else {
    	    	ArrayList<VemNode> dcHosts = collectHosts(dc);
    	    	// A datacenter whose collection failed is skipped while the others are kept.
    	    	if (dcHosts != null)
    	    		vemNodeList.addAll(dcHosts);
    	    }
    	}
    	
    }
    
    /**
     * Mirrors collectHosts one level down: nested folders inherit this folder's datacenter and
     * recurse, clusters expand to "cluster/ip" entries, and other hosts are labelled by IP.
     * Exceptions are not caught here but in collectHosts.
     */
    private void addFolder (Folder f, ArrayList<VemNode> vemNodeList) throws RuntimeFault, RemoteException {
    	ArrayList<Host> subhosts = f.getSubhosts();
    	for (int i = 0; i < subhosts.size(); i++) {
    		if (subhosts.get(i) instanceof Folder) {
    			subhosts.get(i).setDatacenter(f.getDatacenter());
    			((Folder)subhosts.get(i)).getName();
    			addFolder((Folder)subhosts.get(i), vemNodeList);
    		}
    		else if (subhosts.get(i) instanceof Cluster) {
    			N1KVLogger.info("folder-cluster");
    			N1KVLogger.info("CLUSTER!!!!!!!!!!!");
    			Cluster c = (Cluster) subhosts.get(i);
    			VcHelper vcConnection = VSMInstallWizard.vcConnection;
		    	ArrayList<Host> cHosts = vcConnection.getClusterHosts(c);
		    	for (Host h: cHosts) {
					VemNode vn = new VemNode(c.getName() + "/" + h.getIp(), h);
					vemNodeList.add(vn);
		    	}
			    	
			}
    		else {
    			VemNode vn = new VemNode(subhosts.get(i).getIp(), 
    				subhosts.get(i));
    			vemNodeList.add(vn);
    		}
 	}
    	

    }
    

    /**
         * Required by TreeSelectionListener interface.
         * 	func: listens for the event that a tree node has been selected.
         */
    public void valueChanged(TreeSelectionEvent e) {
	DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
		.getLastSelectedPathComponent();

	if (node == null)
	    return;

	Object nodeInfo = node.getUserObject();

	// Only host nodes count as a selection; picking a folder or datacenter node clears it.
	if (nodeInfo instanceof TreeHostSystem) {

	    selectedHost = (TreeHostSystem) nodeInfo;
	}

	else
	    selectedHost = null;

    }
    
    /*
	 * Initializes the GridBagLayout constraints for the subcomponents on our
	 * panel.
	 */
	public void initConstraints() {

//		 Constraints for the 'End' (bottom) component of the panel.
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);

		// Constraints for 'Middle' components of the panel
		middleConstraints = (GridBagConstraints) lastConstraints.clone();
		middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

		// Constraints for Labels of the panel.
		labelConstraints = (GridBagConstraints) lastConstraints.clone();
		// Zero weight leaves all extra width to the fields, so labels keep their natural size.
		// initConstraints must run before any add helper, or they pass null constraints.
		labelConstraints.weightx = 0;
		labelConstraints.gridwidth = 1;
	}

	/**
	 * Adds the 'end' (last) component to the parent. Uses 'last' GridBag
	 * constraints. The last component is also the right component in each
	 * GridBag row.
	 * 
	 * @param c
	 *            component to add.
	 * @param parent
	 *            Container to add the component to that has a GridBag layout.
	 */
	public void addLastField(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, lastConstraints);
		parent.add(c);
	}

	/**
	 * Adds a 'label' component to the parent. Uses 'label' GridBag
	 * constraints. Label are just the left component in each GridBag row.
	 * 
	 * @param c
	 *            component to add.
	 * @param parent
	 *            Container to add the component to that has a GridBag layout.
	 */
	public void addLabel(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, labelConstraints);
		parent.add(c);
	}// end method addLabel
	/**
	 * Unlike the Component overload, this adds the label without setting constraints, so the
	 * parent's layout places it by its own defaults.
	 */
	public JLabel addLabel(String s, Container parent ) 
    { 
	JLabel c = new JLabel(s);
        parent.add (c); 
        return c;
    }
	/**
	 * Adds a 'middle' field component to the parent. Uses 'middle' GridBag
	 * constraints. Middle components are in the middle (left or right) column
	 * of each GridBag row.
	 * 
	 * @param c
	 *            component to add.
	 * @param parent
	 *            Container to add the component to that has a GridBag layout.
	 */
	public void addMiddleField(Component c, Container parent) {
		GridBagLayout gbl = (GridBagLayout) parent.getLayout();
		gbl.setConstraints(c, middleConstraints);
		parent.add(c);
	}
    
    /**
         * Customizing our JTree so that:
         * 1. We can have different icons for different types of nodes.
         * 2. include our 'Host Object' in the tree.
         */
    public class InventoryRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	public InventoryRenderer() {
	}
	
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean bSelected, boolean bExpanded, 
		boolean bLeaf, int iRow, boolean bHasFocus ) {
	    // Call default JTree Renderer to get it to work with our custom Host Object.
	    super.getTreeCellRendererComponent(tree, value, bSelected, bExpanded, bLeaf, iRow, bHasFocus);
	    
	    // Assumes the tree is built from DefaultMutableTreeNode instances; any other node type
	    // fails this cast.
	    DefaultMutableTreeNode node = ( DefaultMutableTreeNode )value;
	    Object userObj = node.getUserObject();
	    
	    if ( !bSelected )
		setForeground( Color.black);
	    
	    else
		setForeground(Color.white);
	    
	    if (userObj == null) {
		N1KVLogger.info("user obj null. terminate.");
		return this;
	    }
	    
	    // Cluster and Folder entries are handled as Host values elsewhere in this class, so they
	    // are tested before Host; checked in the other order, they would get the host icon. Plain
	    // String nodes are drawn as folders.
	    if ( userObj instanceof Cluster )
		setIcon( clusterIcon);
		
	    else if ( userObj instanceof Datacenter || userObj instanceof TreeDataCenter)
		setIcon( datacenterIcon);
	    
	    else if ( userObj instanceof Folder || userObj instanceof String)
		setIcon( folderIcon);
	
	    else if ( userObj instanceof Host || userObj instanceof TreeHostSystem)
		setIcon( hostIcon);
	   
	    
	   return this;
	}
	
	 
    }
    
    private ImageIcon datacenterIcon = null, folderIcon = null, 
    	hostIcon=null, clusterIcon=null;
    private TreeHostSystem selectedHost = null;
    private JTree tree = null;
    private JPanel leftPanel = null;
    private JList list = null;
    private JLabel msg = null;
    
    GridBagConstraints lastConstraints = null, middleConstraints = null, 
    	labelConstraints = null;
    
    
    /**
     * Runs after Next and reports through the progress handle. The steps are version lookup for
     * each selected host, then one VEM index fetch from the VSM, then a match check for every
     * host. It proceeds only if all three steps pass, and each failure clears busy before
     * reporting.
     */
    class LoadData extends WizardPanelNavResult {
	
	LoadData() {
		setBusy(true);
	}

	public void start(Map settings,
	    ResultProgressHandle progress) {
	    setBusy(true);
	    
	    progress.setBusy("Retrieving Host Data...");
	    N1KVLogger.info("Retrieving Host Data...");
	    
	    // check the host(s)' versions
	    ArrayList<VemNode> vnList= new ArrayList<VemNode>();
	    // list is non-null here because allowNext creates LoadData only when hosts were listed.
	    int[] selectedIx = list.getSelectedIndices();
	    for (int i=0; i<selectedIx.length; i++) {
	    	VemNode sel = (VemNode) list.getModel().getElementAt(selectedIx[i]);
	    	N1KVLogger.info("Selected Host #" + i + ": " + sel.getDisplayName());
	    	vnList.add(sel);
	    }
	    
	   	    
	    
	    for (VemNode v: vnList) { 
	    	// A version lookup failure is logged and that host is still checked against the VEM
	    	// data below.
	    	try {
	    		VcHelper vcConnection = VSMInstallWizard.vcConnection;
    			vcConnection.retrieveHostVersion(v);
    			}
    		catch (Exception e) {
    			N1KVLogger.info(VSMInstallWizard.stack2string(e));
    		}
	    	
	    }
	    
	   

	    progress.setBusy("Retrieving VEM Data...");
	    N1KVLogger.info("Retrieving VEM Data...");
	    String ipAddress = (String) VSMInstallWizard.wizData.getDataMap().get("sshIp");
	    // The VSM address comes from the "sshIp" entry in the shared map; a null result fails the
	    // step and keeps the user on the page's results.
	    SvsVemInfo svi = VemHelper.getVemIndexInfo(ipAddress);
	    
	    if (svi == null) {
	    	setBusy(false);
	    	N1KVLogger.info("Unable to retrieve VEM data. Please check the VSM and try again.");
	    	progress.failed("Unable to retrieve VEM data. Please check the VSM and try again.", true);
	    	return;
	    }
	   
	    N1KVLogger.info(svi.toString());
	    boolean allFound = true;
	    // The loop keeps going after a mismatch so every host without a VEM is logged, not just
	    // the first.
	    for (VemNode v: vnList) {
	    	// check if there's matching VEM for the selected host(s)	    	
	    	boolean match = VemHelper.matchVem(svi, v);
	    	if (match == false ) {
	    		N1KVLogger.info("Matching VEM not found for " + v.getDisplayName());
	    		allFound = false;
	    	}
	    	else {
	    		N1KVLogger.info("Matching VEM found for " + v.getDisplayName());
	    	}

	    }
	    
	    if (!allFound) {
	    	setBusy(false);
		    N1KVLogger.info("Matching VEM not found in the VSM depot. Please check the VSM depot or select supported hosts.");
		    progress.failed("Matching VEM not found in the VSM depot. Please check the VSM depot or select supported hosts.", true);
		    return;
	    }
	    
	  
	    // The checked selection goes into the shared map under "vemInstallHosts" before
	    // proceeding, so it is in place when navigation continues.
	    VSMInstallWizard.wizData.getDataMap().put("vemInstallHosts", vnList);
	    setBusy(false);
	    progress.finished(WizardPanelNavResult.PROCEED);
	    
	   
	    
	}
    }
    
   
}
