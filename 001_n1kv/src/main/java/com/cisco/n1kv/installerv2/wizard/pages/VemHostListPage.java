/*
 * Builds the wizard step where the user picks the hosts to install on. initComponents runs at
 * construction and again on recycle. It checks that a VSM address is known, reads the domain mode
 * into "netConfL3", walks the inventory folder tree stored under "rootFolder" to find the named
 * datacenter, keeps only install-eligible hosts and shows them in a multi-select JList.
 * validateContents blocks the step through the hasHost and hasVSM flags that initComponents sets.
 * On Next, allowNext hands back a LoadData whose start reads the JList selection, gathers host and
 * VEM data through the controller, and stores the chosen nodes under "vemInstallHosts".
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VemInstallationController;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.objects.TreeDataCenter;
import com.cisco.n1kv.installerv2.objects.TreeHostSystem;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.VemHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsDomainInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsVemInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.RuntimeFault;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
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
		TreeSelectionListener{

	private static final long serialVersionUID = 1L;
	/**
	 * Static logger shared by the page and its inner classes; the constructor attaches the
	 * application's file handler to it.
	 */
	private static Logger N1KVLogger = 
    		Logger.getLogger(VemHostListPage.class.getName());

	/**
	 * Fetched once per page instance; initComponents uses it for the VSM domain lookup and the
	 * per-host eligibility check.
	 */
	public VemInstallationController vemInstallationController
		= ApplicationHelper.getVemInstallationController();
	public VemHostListPage()
	{
		// super() must be called 1st, as it is used below...
		super("com.cisco.n1kv.installer.wizard.VemHostListPage", "Hosts Selection");
		// Attached before initComponents so the messages logged while the page is first built go
		// through the handler.
		ApplicationHelper.addFileHandler(N1KVLogger);
		
		initComponents();			
	}
	
	/**
	 * Returns the same title that the constructor passes to super.
	 */
	public static String getDescription() { 
		return "Hosts Selection"; 
	}

    /**
     * hasHost is checked first, but initComponents only clears it inside the VSM branch. So with
     * no VSM, hasHost stays true and the VSM message is returned. With a VSM but no eligible host,
     * the host message is returned instead. Any non-null string stops the wizard from moving
     * forward.
     */
    protected String validateContents(Component component, Object event)
    { 
    	if(!hasHost)
    		return "Error: Can't proceed. Check for the Criteria in Previous Page. Cancel Installation, fix issues & re-run Installer.";
    	
    	if(!hasVSM)
    		return "Error: No VSM Domain is retrieved.  Please go to previous page to re-enter inputs, or cancel the installation.";
    	
    	setForwardNavigationMode(1);
    	return null;
    }

	/**
	 * The step name, settings and wizard are ignored; a fresh LoadData is returned on every call,
	 * so moving forward waits until its start reports PROCEED.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
    {
		return new LoadData();
    }

    /**
     * Both flags start true and are only cleared by initComponents, which resets them on every
     * rebuild.
     */
    private boolean hasHost = true;
    private boolean hasVSM = true;

	private void initComponents()
    {    	
		// recycle runs this again, so the host and VSM flags are reset and the old components are
		// removed before the page is rebuilt.
		hasHost = true;
		hasVSM = true;
		removeAll();
		
		// All four reads finish before any icon is assigned, so if any read throws, none of the
		// icons is set by this pass and the null check below logs it.
		try {
			byte[] icon1 = ApplicationHelper.readResource("/resources/datacenter.png");
			byte[] icon2 = ApplicationHelper.readResource("/resources/folder.png");
			byte[] icon3 = ApplicationHelper.readResource("/resources/host.png");
			byte[] icon4 = ApplicationHelper.readResource("/resources/cluster.png");
			
			datacenterIcon = new ImageIcon(icon1); 
			folderIcon = new ImageIcon(icon2);
			hostIcon = new ImageIcon(icon3);
			clusterIcon = new ImageIcon(icon4);
		} catch(Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		if(datacenterIcon == null || folderIcon == null || hostIcon == null || clusterIcon == null)
			N1KVLogger.info("One of the icons didn't load.");
		
		selectedHost = null;

    	N1KVLogger.info("Init. Comp for page 2");

    	String dcName = "";
    	// The stored name may be a path; createNodes keeps only the part after the last "/".
    	dcName = (String) ApplicationHelper.wizData.getDataMap().get("svs-datacenter-name");
    	
    	// Set to false before the domain query so that a failed lookup, or any mode other than
    	// "L3", leaves the host treated as on the same L2 domain.
    	ApplicationHelper.setData("netConfL3", Boolean.FALSE); // by default, host is assumed to be on the same L2 domain

    	N1kv n1kv = vemInstallationController.getN1kv();

    	// A VSM counts as present only when the controller has an N1kv with a non-empty IP
    	// address. Otherwise nothing is added to the page and validateContents reports the VSM
    	// error.
    	if(n1kv != null && 
    			n1kv.getIpAddress() != null && !n1kv.getIpAddress().equals(""))

    	{
    		try
    		{
    			// If this query throws, the error is only logged: hasVSM stays true and netConfL3
    			// stays false.
    			SvsDomainInfo dInfo = vemInstallationController.getSvsDomainInfo(n1kv);
    			if (dInfo.getMode().equals("L3"))
    				ApplicationHelper.setData("netConfL3", Boolean.TRUE);
    		}
    		catch (Exception e)
    		{
    			N1KVLogger.severe(ApplicationHelper.stack2string(e));
    		}
    	} 
    	else
    	{
    		hasVSM = false;
    	}

    	if (hasVSM)
    	{
    		List<VemNode> vemNodes = new ArrayList<VemNode>();

    		// A null or empty datacenter name skips the inventory search and leaves vemNodes as
    		// the empty list created above.
    		if(dcName != null && !dcName.equals("")) {
    			vemNodes = createNodes(dcName);
    		} else { // should not happen
    			hasHost = false;
    		}
    		
    		// This covers both a missing datacenter name and a search that found no eligible host.
    		if(vemNodes.size() == 0) hasHost = false;

    		try {
    			// The look and feel is set before the list is created, so the new components pick
    			// it up; a failure is logged and the default look is kept.
    			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    		} catch(Exception e) {
    			e.printStackTrace();
    			N1KVLogger.severe(ApplicationHelper.stack2string(e));
    		}

    		// The nodes are copied into an array for the JList constructor, and each node is
    		// logged with its position.
    		VemNode[] nodes = new VemNode[vemNodes.size()];
    		for (int i = 0; i < vemNodes.size(); i++)
    		{
    			nodes[i] = vemNodes.get(i);
    			N1KVLogger.info("Vem Node " + i + ": " + nodes[i]);
    		}

    		// A JList's default selection model allows multiple intervals, which is what the Ctrl
    		// + Click hint in the column header relies on.
    		list = new JList(nodes);
    		JScrollPane scrollingList = new JScrollPane(list);
    		scrollingList.setColumnHeaderView(new JLabel("Please use Ctrl + Click to select multiple hosts."));
    		
    		JLabel mesg = new JLabel("Please select hosts for installation from below list:");
    		this.setLayout(new BorderLayout());
    		
    		this.add(mesg, BorderLayout.NORTH);
    		this.add(scrollingList, BorderLayout.CENTER);

    	}
    	
    }
	
	protected void recycle()
	{
		// The framework's recycle runs first, then the page is rebuilt from current wizard data.
		super.recycle();
		initComponents();
	}

	/**
	 * Example: "vc/dc1" becomes "dc1"; a name with no "/" gives lastIndexOf -1, so substring(0)
	 * keeps the whole name. Matching hosts are filtered by isVemInstallEligible, keeping search
	 * order. An exception is logged, and the list built so far is returned, possibly empty.
	 */
	public ArrayList<VemNode> createNodes(String dcName)
	{
		dcName = dcName.substring(dcName.lastIndexOf("/") + 1);
		N1KVLogger.info("Looking for DC name " + dcName);
		
		ArrayList<VemNode> vemNodeList = new ArrayList<VemNode>();
        ArrayList<VemNode> finalList = new ArrayList<VemNode>();
        
		try {
			// The inventory root must already be stored under "rootFolder"; searchDCinFolder
			// starts from it.
			Folder root = (Folder) ApplicationHelper.wizData.getDataMap().get("rootFolder");
			
			//recursively search through folders
			searchDCinFolder(root, dcName, vemNodeList);
			
			for(int i = 0; i < vemNodeList.size(); i++) { //check install eligibility of node
				VemNode candidate = vemNodeList.get(i);
				boolean eligible = vemInstallationController.isVemInstallEligible(candidate);
				if(eligible) { //need to add node to final list
					finalList.add(vemNodeList.get(i));
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}

		return finalList;
	}
	
	/**
	 * Builds display names for the hosts of one datacenter. A cluster expands into its member
	 * hosts named "clusterName/ip", a folder is walked by addFolder, and any other host is named
	 * by its IP. Any exception is logged and null is returned, which searchDCinFolder checks for.
	 */
	public ArrayList<VemNode> collectHosts(Datacenter dc) 
	{		
		try {			
			N1KVLogger.info("Collecting Hosts from DC " + dc.getName());
			ArrayList<VemNode> vemNodeList = new ArrayList<VemNode>();
			ArrayList<Host> hosts = dc.getHosts();
			for(int j = 0; j < hosts.size(); ++j) {
				Host host = hosts.get(j);
				if(host instanceof Cluster) {
					N1KVLogger.info("CLUSTER!!!!!!!!!!!");
					Cluster c = (Cluster)host;
					// The datacenter is set on the cluster before VcHelper.getClusterHosts is
					// called with it.
					c.setDatacenter(dc);
					ArrayList<Host> cHosts =  VcHelper.getClusterHosts(c);
					for(Host h : cHosts) {
						VemNode vn = new VemNode(c.getName()+"/"+h.getIp(), h);
						vemNodeList.add(vn);
					}
				} else if(host instanceof Folder) {
					host.setDatacenter(dc);
					((Folder) host).getName();
					
					//recursively iterate through folders
					addFolder((Folder)host, vemNodeList);
				}
				else {
					host.setDatacenter(dc);
					VemNode vn = new VemNode(host.getIp(), host);
					vemNodeList.add(vn);
				}
			}
			return vemNodeList;
		} catch(Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		return null;
	}	
	
	/**
	 * Works depth-first: it visits subfolders first, then this folder's datacenters. Every
	 * datacenter anywhere in the tree whose name equals dcName adds its hosts, so two same-named
	 * datacenters in different folders both contribute.
	 */
	private void searchDCinFolder(Folder f, String dcName, 
			ArrayList<VemNode> vemNodeList) throws RuntimeFault, RemoteException {
		
		N1KVLogger.info("Looking in folder" + f.getName());
		if (f.getSubhosts() != null && f.getSubhosts().size() > 0) {
			ArrayList<Host> subhosts = f.getSubhosts();
		
			for(int i = 0; i < subhosts.size(); ++i) {				
				if (subhosts.get(i) instanceof Folder)
					searchDCinFolder((Folder) subhosts.get(i), dcName, vemNodeList);
			}
		}
		
		ArrayList<Datacenter> dcs = f.getSubdc();
		for (int i = 0; i < dcs.size(); i++) {			
			Datacenter dc = dcs.get(i);
			if(dc.getName().equals(dcName)) {
				ArrayList<VemNode> dcHosts = collectHosts(dc);
				if (dcHosts != null)
					vemNodeList.addAll(dcHosts);
			} else {
				N1KVLogger.info("DC name " + dc.getName() + " doesn't match " + dcName);
			}
		}
	}
	
	/**
	 * Recurses through nested folders into the caller's list, using the same naming as
	 * collectHosts. The folder's datacenter is copied only onto child folders before recursing
	 * into them.
	 */
	private void addFolder(Folder f, ArrayList<VemNode> vemNodeList) throws RuntimeFault, RemoteException
	{
		ArrayList<Host> subhosts = f.getSubhosts();
		
		for (int i = 0; i < subhosts.size(); i++) {
			
			if (subhosts.get(i) instanceof Folder) {
				subhosts.get(i).setDatacenter(f.getDatacenter());
				((Folder) subhosts.get(i)).getName();
				addFolder((Folder) subhosts.get(i), vemNodeList);
			}
            else if(subhosts.get(i) instanceof Cluster) 
            {
            	N1KVLogger.info("folder-cluster");
            	N1KVLogger.info("CLUSTER!!!!!!!!!!!");
				Cluster c = (Cluster)subhosts.get(i);
				ArrayList<Host> cHosts =  VcHelper.getClusterHosts(c);
				for(Host h : cHosts) {
					VemNode vn = new VemNode(c.getName()+"/"+h.getIp(), h);
					vemNodeList.add(vn);
				}
            }
			else {
				VemNode vn = new VemNode(subhosts.get(i).getIp(), subhosts.get(i));
				vemNodeList.add(vn);
			}
		}
	}
	
	/**
	 * Keeps the selected tree node's TreeHostSystem in selectedHost. Any other kind of node clears
	 * it, and an empty selection leaves it unchanged.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
	    // Returns the last path element of the selection.
	    // This method is useful only when the selection model allows a single selection.
	    DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                    tree.getLastSelectedPathComponent();
	    
	    if (node == null)
	    	return;
	    
	    Object nodeInfo = node.getUserObject();
	    
	    if (nodeInfo instanceof TreeHostSystem) {
	    	selectedHost = (TreeHostSystem)nodeInfo;
	    } else {
			selectedHost = null;
		}
	}
	
    /**
     * lastConstraints ends a row (REMAINDER) and stretches horizontally. middleConstraints uses
     * -1, which is GridBagConstraints.RELATIVE, so it takes the next-to-last cell.
     * labelConstraints takes one cell with no extra width. Both copies are cloned so they share
     * the fill, anchor and insets.
     */
    public void initConstraints()
    {
    	lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1.0d;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets(1,1,1,1);

        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = -1;

        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        labelConstraints.weightx = 0;
        labelConstraints.gridwidth = 1;
    }

    /**
     * The parent must use GridBagLayout or the cast throws, and initConstraints must run first so
     * the constraints are set.
     */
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
    
    /**
     * Unlike the Component overload, this adds the label without applying any GridBag constraints.
     */
    public JLabel addLabel(String s, Container parent)
    {
        JLabel c = new JLabel(s);
        parent.add(c);
        return c;
    }
    
    public void addMiddleField(Component c, Container parent)
    {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }
            
    /**
     * Loaded in initComponents; InventoryRenderer picks among them by tree node type.
     */
    private ImageIcon    datacenterIcon = null;
    private ImageIcon    folderIcon = null;
    private ImageIcon    hostIcon = null;
    private ImageIcon    clusterIcon = null;
    
    /**
     * Written by valueChanged and cleared in initComponents.
     */
    private TreeHostSystem selectedHost = null;
    
    private JTree 		 tree = null;
    private JList 		 list = null;
    
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;   
	
	class LoadData extends WizardPanelNavResult 
	{
		LoadData()
		{
	        // Marks the page busy as soon as the navigation result is created, before the wizard
	        // calls start.
	        setBusy(true);
		}
	
	    /**
	     * Collects the selected nodes and retrieves each host's version, logging and skipping
	     * failures. It then asks the VSM at "sshIp" for VEM index info and fails if none comes
	     * back. matchVem runs for every node, so every unmatched host is logged before the single
	     * failure is reported.
	     */
	    public void start2(Map settings, ResultProgressHandle progress)
	    {
	    	setBusy(true);
	    	
	    	if(!hasHost)
	    		progress.finished(WizardPanelNavResult.REMAIN_ON_PAGE);
	    	    	        
	        progress.setBusy("Retrieving Host Data...");
	        
	        N1KVLogger.info("Retrieving Host Data...");
	        
	        ArrayList<VemNode> vnList = new ArrayList<VemNode>();
	        
	        int selectedIx[] = list.getSelectedIndices();
	        for (int i = 0; i < selectedIx.length; i++) 
	        {
	        	VemNode sel = (VemNode)list.getModel().getElementAt(selectedIx[i]);
	        	N1KVLogger.info("Selected Host #" + i + ": " + sel.getDisplayName());
	        	vnList.add(sel);	        	
	        }
	        
	        for(VemNode v : vnList) {
	            try {
	            	VcHelper.retrieveHostVersion(v);
	            } catch(Exception e) {
	            	N1KVLogger.info(ApplicationHelper.stack2string(e));
	            }
	        }
	        
	    	progress.setBusy("Retrieving VEM Data...");
	        
	        N1KVLogger.info("Retrieving VEM Data...");
	        
	        String ipAddress = (String) ApplicationHelper.wizData.getDataMap().get("sshIp");
	        
	        SvsVemInfo svi = VemHelper.getVemIndexInfo(ipAddress);
	        
	        if(svi == null) {
	        	setBusy(false);
	        	N1KVLogger.info("Unable to retrieve VEM data. Please check the VSM and try again.");
	    		progress.failed("Unable to retrieve VEM data. Please check the VSM and try again.",true);
	    		return;
	        } else {
	        	N1KVLogger.info(svi.toString());
	        }
	        
	        boolean allFound = true;
	        boolean found = false;
	        for(VemNode v : vnList) {
	        	found = VemHelper.matchVem(svi, v);
	        	if(!found) {
	        		N1KVLogger.info("Matching VEM not found for " + v.getDisplayName());
	        		allFound = false;
	        	} else {
	        		N1KVLogger.info("Matching VEM found for " + v.getDisplayName());
	        	}
	        }	        
	        
	    	if (!allFound)
	    	{
	    		setBusy(false);
	    		N1KVLogger.info("Matching VEM not found in the VSM depot. Please check the VSM depot or select supported hosts.");
	    		progress.failed("Matching VEM not found in the VSM depot. Please check the VSM depot or select supported hosts.", true);
	    		return;	    		
	    	} 
	    	
	        ApplicationHelper.wizData.getDataMap().put("vemInstallHosts", vnList);

	        setBusy(false);
	        progress.finished(WizardPanelNavResult.PROCEED);            
	    }
	    
		/**
		 * Gathers host data for the selected nodes, then loads the VIB map. If that throws
		 * InstallerException, it falls back to retrieveVemData and checks the depot for matching
		 * VEMs. A false map result, or a failure in the fallback, ends the step through
		 * progress.failed and clears busy.
		 */
		public void start(Map settings, ResultProgressHandle progress)
		{
			setBusy(true);
	        
	        progress.setBusy("Retrieving Host Data...");
	        
	        N1KVLogger.info("Retrieving Host Data...");
	        
	        ArrayList<VemNode> vnList = getSelectedVemNodeList();
	        
	        VemInstallationController vemInstallationController = ApplicationHelper.getVemInstallationController();
	        vemInstallationController.retrieveHostData(vnList);
	        
	        progress.setBusy("Retrieving VEM Data...");
	        
	        N1KVLogger.info("Retrieving VEM Data...");
	        // Cleared before the map lookup so a value left from an earlier attempt does not carry
	        // over.
	        ApplicationHelper.setData("isVibMapAvailable", Boolean.FALSE);
	        
	        try {
	        	boolean result = vemInstallationController.getVibMap();
	        	if(!result) {
	        		setBusy(false);
	        		progress.failed("Getting VEM map failed", true);
	        		return;
	        	}
	        } catch (InstallerException ie) {
	        	N1KVLogger.info(ie.getMessage());
	        	N1KVLogger.info("Trying to retreive VEM Data from metadata files.");
	        	SvsVemInfo svi;
				try {
					svi = vemInstallationController.retrieveVemData();
		        	vemInstallationController.checkForMatchingVemInDepot(vnList, svi);
				} catch (InstallerException e) {
					setBusy(false);
	        		progress.failed(e.getMessage(), true);
	        		return;
				}
	        }
	        
	        // Only reached when neither the map lookup nor the fallback failed; later steps read
	        // the chosen nodes from this key.
	        ApplicationHelper.wizData.getDataMap().put("vemInstallHosts", vnList);
	        
	        setBusy(false);
	        progress.finished(WizardPanelNavResult.PROCEED);	        
		}
		
		/**
		 * getSelectedIndices returns indices in increasing order, so the result follows list
		 * order, not click order, and is empty when nothing is selected.
		 */
		private ArrayList<VemNode> getSelectedVemNodeList() {
			ArrayList<VemNode> vnList = new ArrayList<VemNode>();
	        int selectedIx[] = list.getSelectedIndices();
	        for (int i = 0; i < selectedIx.length; i++) 
	        {
	        	VemNode sel = (VemNode)list.getModel().getElementAt(selectedIx[i]);
	        	N1KVLogger.info("Selected Host #" + i + ": " + sel.getDisplayName());
	        	vnList.add(sel);	        	
	        }
	        return vnList;
		}			
	}
	
	/**
	 * Chooses each tree cell's text colour from its selected state and its icon from the type of
	 * the node's user object. It assumes every node is a DefaultMutableTreeNode.
	 */
	public class InventoryRenderer extends DefaultTreeCellRenderer 
	{
		private static final long serialVersionUID = 1L;

		public Component getTreeCellRendererComponent(JTree tree,
		                             Object     value,
		                             boolean       bSelected,
		                             boolean       bExpanded,
		                             boolean       bLeaf, 
		                             int        iRow,   
		                             boolean      bHasFocus)
		{
		    super.getTreeCellRendererComponent( tree, value, 
		                                        bSelected, bExpanded,
		                                        bLeaf, iRow,
		                                        bHasFocus);
		    
		    // we know that the structure the tree holds inside it are
		    // DefaultMutableTreeNodes
		    DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		    
		    // .. and that in the user object, we have stored our
		    // application's Node class
		    Object userObj = node.getUserObject( );
		    
		    if (!bSelected)
		    	setForeground(Color.black);
		    else 
		    	setForeground(Color.white);
		    
		    // A node with no user object keeps the default icon that super set.
		    if (userObj == null) 
		    {
		    	N1KVLogger.info("user obj null. terminate.");
		    	return this;
		    }
		    // Cluster is tested first, so a cluster object gets the cluster icon even if it would
		    // also pass a later test; an object matching no test keeps the default icon.
		    if (userObj instanceof Cluster)
		    	setIcon(clusterIcon);
		    else if (userObj instanceof Datacenter || userObj instanceof TreeDataCenter)
		    	setIcon(datacenterIcon);		    
		    else if (userObj instanceof Folder || userObj instanceof String)
		    	setIcon(folderIcon);
		    else if (userObj instanceof Host || userObj instanceof TreeHostSystem)
		    	setIcon(hostIcon);
		    
		    return this;
		}
	}
}
