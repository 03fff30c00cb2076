/*
 * Builds the wizard step that shows the VSM management address, subnet mask and gateway as
 * read-only fields and lets the user pick a datacenter from a combo box. All values come from the
 * shared wizard data map: the three addresses from the mgmt0 keys that
 * VSMInstallWizard.loadProperties fills, and the choices from the "datacenters" list. On Next, the
 * chosen datacenter is written back to the map under "dcSvs". When the page is shown again,
 * recycle rebuilds the form and reselects that stored choice. The form-building helpers rely on
 * initConstraints having run first, which initComponents does itself.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class VSM1010ConfigPage extends WizardPage{

	private static final long serialVersionUID = 1L;
	private static Logger N1KVLogger = Logger.getLogger(VSM1010ConfigPage.class.getName());
	 
     public VSM1010ConfigPage(){
         super( "two", "Configure VSM" );        
         VSMInstallWizard.addFileHandler(N1KVLogger);
         initComponents();         
     }
    
    public static String getDescription() {
        return "Provide VSM Config Options";
    }
    protected String validateContents( Component component, Object event ) {
        // 1 = can continue
        setForwardNavigationMode(1);
        return null;
    }
    
    /**
     * Rebuilds the whole form, so the read-only fields pick up any map values that changed since
     * construction, and only then restores the previous datacenter choice.
     */
    @Override
    protected void recycle() {
	    	super.recycle();
	    	
	        initComponents();
	        

	        // restore datacenter choice
	        Datacenter tmpDc = (Datacenter)VSMInstallWizard.wizData.getDataMap().get("dcSvs");
	        if(tmpDc != null){
	        	// The combo box is not editable, so the stored object is selected only if an equal
	        	// item is in the rebuilt list. Otherwise the selection stays on the first
	        	// datacenter.
	        	dcSvs.setSelectedItem(tmpDc);
	        } 
    }
    
    /** Saves the datacenter choice and always proceeds to the next step. */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
   {

    	// save datacenter choice
    	VSMInstallWizard.wizData.getDataMap().put("dcSvs", dcSvs.getSelectedItem());

        WizardPanelNavResult result = WizardPanelNavResult.PROCEED;
        
        return result;
    }
    
    private void initComponents() {


    	// recycle calls initComponents again, so the old form must be removed first or a second
    	// copy would be stacked under BorderLayout.NORTH.
    	this.removeAll();
    	initConstraints();
    	
    	
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        setLayout(new BorderLayout());
        
        // set the form
        add(form, BorderLayout.NORTH);
        
        
        addLabel("VSM IP Address", form);
        vsmIp = new JTextField(15);
        vsmIp.setName("vsmIp");
        // loadProperties stores the text "null" for a missing property, so the field can show the
        // word null rather than staying empty.
        vsmIp.setText((String)VSMInstallWizard.wizData.getDataMap().get("mgmt0_ip"));
        vsmIp.setEditable(false);
        addLastField(vsmIp, form);
        
        addLabel("VSM Subnet Mask", form);
        vsmSubnet = new JTextField(15);
        vsmSubnet.setName("vsmSubnet");
        vsmSubnet.setText((String)VSMInstallWizard.wizData.getDataMap().get("mgmt0_subnet"));
        vsmSubnet.setEditable(false);
        addLastField(vsmSubnet, form);
        
        addLabel("VSM Gateway IP Address", form);
        vsmGateway = new JTextField(15);
        vsmGateway.setName("vsmGateway");
        vsmGateway.setText((String)VSMInstallWizard.wizData.getDataMap().get("mgmt0_gateway"));
        vsmGateway.setEditable(false);
        addLastField(vsmGateway, form);
        
        // The combo lists the datacenters in list order and preselects the first one.
        ArrayList<Datacenter> dc = (ArrayList)VSMInstallWizard.wizData.getDataMap().get("datacenters");
        
        // choose available datacenter
        addLabel("SVS Datacenter Name", form);
        dcSvs = new JComboBox(dc.toArray());
        dcSvs.setName("datacenterName");;
        addLastField(dcSvs, form);
        
    }
    public void initConstraints() {
        // These are the shared row settings: a field placed with lastConstraints ends its row
        // (REMAINDER) and takes all extra width (weightx 1).
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1.0;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets(1, 1, 1, 1);
        
        // Cloned so that changing gridwidth or weightx below leaves lastConstraints untouched.
        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        // With weightx 0 and width 1 the label keeps its natural size. Each addLabel/addLastField
        // pair therefore forms one row: label on the left, stretched field on the right.
        labelConstraints.weightx = 0.0;
        labelConstraints.gridwidth = 1;            
    }
    /**
     * The parent must already use a GridBagLayout, or the cast fails. The constraints are
     * registered before the component is added.
     */
    public void addLastField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }
    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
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
    
    // constraints
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
    
    // vm info
    JTextField vsmIp = null;
    JTextField vsmSubnet = null;
    JTextField vsmGateway = null;
    
    JTextField username = null;
    
    JComboBox dcSvs = null;
}
