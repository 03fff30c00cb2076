/*
 * Builds the wizard page that reports how the preceding install step ended, using values read from
 * the shared VSMInstallWizard.wizData map, and asks whether to migrate the host and its networks.
 * The "portgroupConfig" entry decides whether extra L3 address fields appear. Choosing No lets the
 * wizard finish with "migrateNetworks" set to false. Choosing Yes makes Next run LoadData in the
 * background, which checks the datacenters, diagnoses the network setup, detects or installs the
 * VEM through installVem, and writes summary tables back into the map. The form is rebuilt from
 * the map on every recycle.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installer.SvsConnectionInfo;
import com.cisco.n1kv.installer.SvsVemInfo;
import com.cisco.n1kv.installer.VCHelper;
import com.cisco.n1kv.installer.VemHelper;
import com.cisco.n1kv.installer.helper.Datacenter;
import com.cisco.n1kv.installer.helper.VemNode;
import com.cisco.n1kv.installer.helper.VirtualMachine;
import com.cisco.n1kv.installer.helper.Vswitch;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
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

    /**
     * One static logger serves every instance, and each constructor call passes it to
     * VSMInstallWizard.addFileHandler again.
     */
    private static Logger N1KVLogger =
        Logger.getLogger(DvsMigrationPage.class.getName());
    
    public DvsMigrationPage() {
        super(DvsMigrationPage.class.getName(), "Configure Migration");

        VSMInstallWizard.addFileHandler(N1KVLogger);

        initComponents();
    }
    
    /**
     * Rebuilds the form so that it reflects map values written after the first construction. This
     * relies on initComponents starting with removeAll, so widgets are not added twice.
     */
    protected void recycle() {
        super.recycle();
        initComponents();
    }
    
    public static String getDescription() {
        return "Configure Migration";
    }
    
    /**
     * Returning null marks the page valid, and any returned string is the error shown. Addresses
     * are checked only when Yes is selected and the mode is L3. The entered text is copied into a
     * throwaway JTextField because VSMConfigPage.validateIp takes a field, not a string.
     */
    protected String validateContents(Component component, Object event) {         
        if ((migrateYes != null) && (migrateYes.isSelected())) {
            if (netConfL3) {
                // The null check covers only a missing field or text; an empty string still goes
                // to validateIp.
                if ((l3IpValue != null) && (l3IpValue.getText() != null)) {
                    // Check if IP address is valid
                    javax.swing.JTextField tmp = new javax.swing.JTextField();
                    tmp.setText(l3IpValue.getText());
                    if (!VSMConfigPage.validateIp(tmp))
                        return "Please enter a valid L3 IP Address.";
                }

                if ((l3SubnetValue != null) && (l3SubnetValue.getText() != null)) {
                    // Check if subnet mask is valid
                    javax.swing.JTextField tmp = new javax.swing.JTextField();
                    tmp.setText(l3SubnetValue.getText());
                    if (!VSMConfigPage.validateIp(tmp))
                        return "Please enter a valid L3 Subnet Address.";
                }

            }
            // Yes selects forward navigation mode 1 and anything else selects mode 2. allowNext
            // handles the Yes path and allowFinish handles the No path.
            setForwardNavigationMode(1);
        } else {
            setForwardNavigationMode(2);
        }        
        return null;
    }
        
    /**
     * If Yes is not selected, Next keeps the user on the page. On Yes, the flag and any L3 texts
     * are stored first, so that LoadData and later pages can read them from the map.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings,
                                          Wizard wizard) {        
        if (migrateYes.isSelected()) {
           VSMInstallWizard.wizData.getDataMap().put("migrateNetworks", Boolean.TRUE);                   
           if (netConfL3) {
             // Retrieve values from L3 fields
             if ((l3IpValue != null) && (l3IpValue.getText() != null))
                 VSMInstallWizard.wizData.getDataMap().put("vmk_l3IpValue",l3IpValue.getText());

             if ((l3SubnetValue != null) && (l3SubnetValue.getText() != null))
                 VSMInstallWizard.wizData.getDataMap().put("vmk_l3SubnetValue", l3SubnetValue.getText());
           }
           // LoadData marks itself busy in its constructor, and the wizard then calls its start
           // method to do the work.
           return new LoadData();                                 
        }        
        return WizardPanelNavResult.REMAIN_ON_PAGE;
    }
    
    /**
     * Finish succeeds only when No is selected, and it records "migrateNetworks" as false.
     * migrateNo is assigned only in the branch of initComponents where "complete" is absent. If it
     * is still null, the process exits with status -1, and the return that follows is never
     * reached because System.exit does not return normally.
     */
    public WizardPanelNavResult allowFinish(String stepName, Map settings,
                                            Wizard wizard) {                
        if ((migrateNo != null) && (migrateNo.isSelected())) {
            VSMInstallWizard.wizData.getDataMap().put("migrateNetworks", Boolean.FALSE);
            return WizardPanelNavResult.PROCEED;
        } else if (null == migrateNo) {
          System.exit(-1);
          return WizardPanelNavResult.REMAIN_ON_PAGE;
        } else {
            return WizardPanelNavResult.REMAIN_ON_PAGE;
        }
    }
    
  /**
   * Going back from this page is always refused.
   */
  public WizardPanelNavResult allowBack(String stepName, Map settings,
                                          Wizard wizard) {
      return WizardPanelNavResult.REMAIN_ON_PAGE;
  }

    private
    void initComponents() {
        // Clears earlier widgets, because recycle calls this method again on the same page.
        removeAll();
        // Must run before any addLastField call, since that method reads lastConstraints.
        initConstraints();
        
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        // Placing the form at NORTH keeps its rows stacked at the top instead of stretching them
        // over the page height.
        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);

        // Exactly one of the three flags ends up true. A missing or unrecognised "portgroupConfig"
        // value falls back to basic, and the match is case-sensitive, so "l3" also becomes basic.
        netConfBasic = false;
        netConfAdv = false;
        netConfL3 = false;
        if (VSMInstallWizard.wizData.getDataMap().get("portgroupConfig") == null) {
           N1KVLogger.info("Default/Advanced config not detected. Reverting to default...");
           netConfBasic = true;
        } else if (((String)VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("basic")) {
          netConfBasic = true;
        } else if (((String)VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("advanced")) {
          netConfAdv = true;
        } else if (((String)VSMInstallWizard.wizData.getDataMap().get("portgroupConfig")).equals("L3")) {
          netConfL3 = true;
        } else {
          netConfBasic = true;
        }

        JPanel svsDisplayPanel = new JPanel();
        svsDisplayPanel.setLayout(new java.awt.GridLayout(0,1));  
        JLabel svs = null;
        
        // "complete" selects one of three cases. Absent means success: the summary and the
        // migration question are shown. Boolean false means an error message is shown. Boolean
        // true adds nothing, which leaves the form empty.
        Object o = VSMInstallWizard.wizData.getDataMap().get("complete");
        if (o == null){
            // The stored uuid is stored again as "dvs_uuid" so that LoadData can pass it to
            // VCHelper.setDvsUuid.
            SvsConnectionInfo info = (SvsConnectionInfo)
              VSMInstallWizard.wizData.getDataMap().get("svsConnInfo");            
            
            VSMInstallWizard.wizData.getDataMap().put("dvs_uuid", info.getUuid());
            // The HTML markup lets the JLabel render line breaks and the nested lists, and the
            // style rule shrinks the gap above each list.
            String outputMessage = "<html>";
            outputMessage += "<style>ul { margin-top: 1px; }</style>";
            outputMessage += "<br>Initial VSM Installation Completed Successfully<br>";        
            outputMessage += "<br># show svs connections<ul>";
            outputMessage += "connection " +info.getConnectionName();
            outputMessage += "<ul>";
            outputMessage += "ip address: " +info.getRemoteIpAddress();
            outputMessage +=  "<br>remote port: "+info.getRemotePort();
            outputMessage += "<br>protocol: "+info.getProtocol();
            outputMessage += "<br>certificate: default";
            outputMessage += "<br>datacenter name: "+info.getDatacenterName();
            outputMessage += "<br>DVS uuid: "+info.getUuid();
            outputMessage += "<br>config status: "+info.getConfigStatus();
            outputMessage += "<br>operational status: "+info.getOpStatus();
            outputMessage += "<br>sync status: "+info.getSyncStatus();
            outputMessage += "<br>version: "+info.getVcVersion();
            outputMessage += "</ul></ul>";
            String tempDir = System.getProperty("java.io.tmpdir");

            N1KVLogger.info("Operational Status: " + info.getOpStatus());
            N1KVLogger.info("The tmp dir is: " + tempDir);

            // The pointer to the log directory is added only when the trimmed status, compared
            // without regard to case, is neither "connected" nor "in progress". For example, "
            // Connected " suppresses it and "disconnected" shows it.
            if (!((info.getOpStatus().trim()).
                  equalsIgnoreCase("connected")) &&
                !((info.getOpStatus().trim()).
                  equalsIgnoreCase("in progress"))) {
              outputMessage+= "<br><br>Please see the installation log files at: ";
              outputMessage += tempDir;
            }

            outputMessage += "</html>";
            svs = new JLabel(outputMessage);
            svsDisplayPanel.add(svs);
            addLastField(svsDisplayPanel,form);

            JPanel migrationQuestion = new JPanel();
            migrationQuestion.setLayout(new java.awt.FlowLayout(java.awt.
                                                                FlowLayout.LEADING));
            JLabel migrationLabel = new JLabel("Would you like to migrate this host and its networks to the DVS?");
            migrateYes = new JRadioButton("Yes");
            migrateNo = new JRadioButton("No");
            // No is preselected, so finishing without touching the buttons records no migration.
            // This also matches the L3 fields starting disabled.
            migrateNo.setSelected(true);
            // The ButtonGroup makes Yes and No mutually exclusive.
            migrate = new ButtonGroup();
            migrate.add(migrateYes);
            migrate.add(migrateNo);
            MigrationListener ml = new MigrationListener();
            migrateYes.addActionListener(ml);
            migrateNo.addActionListener(ml);
            // These command strings are what MigrationListener compares against.
            migrateYes.setActionCommand("migrate");
            migrateNo.setActionCommand("no_migrate");
            
            // Panel for boxes so that they don't occupy full width of panel
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new java.awt.GridLayout(1,2));
            buttonPanel.add(migrateYes);
            buttonPanel.add(migrateNo);
            addLastField(migrationLabel,form); 
            migrationQuestion.add(buttonPanel);
            addLastField(migrationQuestion,form);
            
            // The L3 fields are created only in L3 mode. validateContents, allowNext and
            // MigrationListener read them only while netConfL3 is true.
            if (netConfL3) {
                JPanel l3IpPanel = new JPanel();
                l3IpPanel.setLayout(new java.awt.GridLayout(2,2));

                JLabel l3Ip = new JLabel("    VMKernel L3 IP address: ");
                l3IpValue = new JTextField();
                JLabel l3Subnet = new JLabel("    VMKernel L3 subnet mask: ");
                l3SubnetValue = new JTextField();

                l3IpPanel.add(l3Ip);
                l3IpPanel.add(l3IpValue);
                l3IpPanel.add(l3Subnet);
                // The fields start disabled to match the preselected No, and MigrationListener
                // enables them when Yes is chosen.
                l3IpValue.setEnabled(false);
                l3SubnetValue.setEnabled(false);
                l3IpPanel.add(l3SubnetValue);

                addLastField(l3IpPanel,form);
            }
        } else if (((Boolean)o).equals(false)) { 
            String outputMessage = "<html>";
            outputMessage += "Error During Initial VSM Installation<br/><br/>";
            String detail = (String)VSMInstallWizard.wizData.getDataMap().get("errorDetail");
            outputMessage += detail+"<br><br>";

            String tempDir = System.getProperty("java.io.tmpdir");
            N1KVLogger.info("The tmp dir is: " + tempDir);
            outputMessage+= "Please see the installation log files at: ";
            outputMessage += tempDir;

            svs = new JLabel(outputMessage);

            svsDisplayPanel.add(svs);
            
            addLastField(svsDisplayPanel,form);
        } 
    }
    
    /**
     * Builds three GridBag templates. "last" fills the rest of the row and takes any extra width.
     * "middle" stops one cell before the row's last cell. "label" takes a single cell with no
     * extra width. The two variants are clones, so changing one does not alter lastConstraints.
     */
    public void initConstraints() {
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1.0;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets( 1, 1, 1, 1 );
        
        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;
        
        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        labelConstraints.weightx = 0.0;
        labelConstraints.gridwidth = 1;            
    }
    
    /**
     * Places c on its own full-width row. The cast requires that parent uses a GridBagLayout.
     */
    public void addLastField( Component c, Container parent) {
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
     * Convenience overload that creates the label, places it in a single cell and returns it to
     * the caller.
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
     * Enables the L3 fields for Yes and disables them for No. In other modes nothing happens,
     * because the fields are not built there.
     */
    class MigrationListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (e.getActionCommand().equals("migrate")) {
               if (netConfL3) {
                   l3IpValue.setEnabled(true);
                   l3SubnetValue.setEnabled(true);
               }
            } else if (e.getActionCommand().equals("no_migrate")) {
               if (netConfL3) {
                   l3IpValue.setEnabled(false);
                   l3SubnetValue.setEnabled(false);
               }
            }
        }
    }
    
    /**
     * Navigation result that the wizard completes asynchronously by calling start. Busy is set at
     * construction and cleared just before finishing.
     */
    class LoadData extends WizardPanelNavResult {
        LoadData() {
            setBusy(true);
        }
        /**
         * Progress is reported out of three steps. currentStep advances after a diagnosis that
         * throws nothing and again after VEM detection. So full analysis ends at 3 of 3, a thrown
         * diagnosis ends at 2 of 3, and mismatched datacenters end at 1 of 3. The result is always
         * PROCEED; later pages learn the outcome from "migrationReady".
         */
        public void start(Map data, ResultProgressHandle panel){            
            int totalSteps = 3;
            int currentStep = 1;  
            
            if (migrateYes.isSelected()){   
               String uuid =  (String)VSMInstallWizard.wizData.
                 getDataMap().get("dvs_uuid");
               VCHelper.setDvsUuid(uuid);
              
               boolean validDatacenter = false;
               boolean diagnosis = false;
               boolean vum = false;
                                             
               // Both map entries are cast and dereferenced, so "selectedDatacenter" and "dcSvs"
               // must be present. Their names must match exactly, otherwise the whole analysis is
               // skipped.
               String vsmDatacenter = 
                 ((Datacenter)VSMInstallWizard.wizData.getDataMap().
                  get("selectedDatacenter")).getName();
               String svsDatacenter = 
                 ((Datacenter)VSMInstallWizard.wizData.getDataMap().
                  get("dcSvs")).getName();
               N1KVLogger.info("VSM Datacenter: " + vsmDatacenter);
               N1KVLogger.info("SVS Datacenter: " + svsDatacenter);
               if (vsmDatacenter.equals(svsDatacenter))
                   validDatacenter = true;
               
               String ha = (String)VSMInstallWizard.wizData.getDataMap().get("vsmRedRole");
               boolean isHost = true;
               String h = (String)VSMInstallWizard.wizData.getDataMap().get("aHost");
               if ((h != null) && (h.equals("false")))
                   isHost = false;
               
               VirtualMachine vm1 = null;
               VirtualMachine vm2 = null;
               // A "standalone" role uses only "standaloneVm". Any other role loads the primary
               // and secondary VMs.
               if (ha.equals("standalone"))
                   vm1 = (VirtualMachine)VSMInstallWizard.wizData.getDataMap().get("standaloneVm");
               else {
                   vm1 = (VirtualMachine)VSMInstallWizard.wizData.getDataMap().get("primaryVm");
                   vm2 = (VirtualMachine)VSMInstallWizard.wizData.getDataMap().get("secondaryVm");
               }
               
               if (validDatacenter) {
                 try
                 {
                   panel.setProgress("Analyzing Network Configuration...",currentStep,totalSteps);
                   N1KVLogger.info("Analyzing Network Configuration...");                
                   // Two VMs whose hosts report equal IP strings are diagnosed together in one
                   // call. Otherwise each VM is diagnosed alone, and the secondary only when the
                   // primary passed.
                   boolean sameHost = false;
                   if ((vm2 != null) &&
                       (vm1.getHost().getIp().equals(vm2.getHost().getIp())))
                       sameHost = true;
                   if (sameHost)
                     diagnosis =
                         VCHelper.diagnoseNetworkConfig(vm1, vm2);
                   else{
                     diagnosis =
                             VCHelper.diagnoseNetworkConfig(vm1, null);
                     if ((diagnosis) && (vm2 != null))
                       diagnosis =
                               VCHelper.diagnoseNetworkConfig(vm2, null);
                   }
                   currentStep++;
                   N1KVLogger.info("Analyzing Network Configuration...done");                
                 } catch (Exception e) {
                    N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                 }
                 
                 panel.setProgress("Detecting VUM Installation...",currentStep,totalSteps); 
                 N1KVLogger.info("Detecting VUM Installation...");                
                 // When detection reports false, the VEM is installed on vm1's host. vum then
                 // takes the result of looking for a vib name matching "vem-v", three digits and
                 // "-n1kv", not the result of installVem.
                 vum = VCHelper.detectVum();
                 if(!vum) {
                   N1KVLogger.info("VUM not installed. Install VEM using VEM installer.");
                   VemNode vn = new VemNode(vm1.getHost().getIp(),vm1.getHost());
                   boolean result = installVem(vn);
                   if (!result)
                      N1KVLogger.info("VEM installation failed on VSM host.");
                   else 
                      N1KVLogger.info("VEM installation succeeded on VSM host.");
                   final String VEM_MODULE_PATTERN = "vem-v\\d\\d\\d-n1kv";
                   vum = VCHelper.isVibInstalled(vn, VEM_MODULE_PATTERN);
                 } 
                 N1KVLogger.info("Detecting VUM Installation...done");
                 currentStep++;
               }
               
               N1KVLogger.info("Datacenter status: "+validDatacenter);
               N1KVLogger.info("Diagnosis status: "+diagnosis);
               N1KVLogger.info("VUM status: "+vum);
               
               // Summaries are built only when all three checks pass; otherwise "migrationReady"
               // is stored as false.
               if (validDatacenter && diagnosis && vum){                  
                 ArrayList<String[]> n1kPgSummary = new ArrayList<String[]>();
                 ArrayList<String[]> preMigrateVnicSummary = new ArrayList<String[]>();
                 ArrayList<String[]> preMigratePhysSummary = new ArrayList<String[]>();
                 VSMInstallWizard.wizData.getDataMap().
                     put("migrationReady",Boolean.TRUE);
                 
                 // Build table of data to present to the user for editing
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
                 // get host vnics
                 ArrayList<String[]> hostVnics = VCHelper.retrieveVnics(vm1.getHost());
                 // create array of vswitch(s) that are valid to migrate
                 ArrayList<Vswitch> migrateVs = 
                   (ArrayList<Vswitch>)VSMInstallWizard.wizData.getDataMap().
                   get("migrateVswitches");
                 // Each vnic array is read at index 2 (vnic), 0 (port group) and 5, which must be
                 // non-null and equal to the name of one of the migratable vswitches. For example,
                 // port group "Mgmt" gives the port profile "n1kv-pp-Mgmt".
                 for (String[] vnic : hostVnics) {
                     String[] vnicSummary = new String[3];
                     vnicSummary[0] = vnic[2]; // Vnic
                     vnicSummary[1] = vnic[0]; // Portgroup
                     vnicSummary[2] = "n1kv-pp-"+vnic[0]; // Portprofile
                     if (vnic[5] != null) {
                         boolean add = false;
                         for (Vswitch vs : migrateVs) {
                             if (vs.getName().equals(vnic[5])) {
                                add = true;
                                break;   
                             }
                         }
                         
                         if (add) {
                           preMigrateVnicSummary.add(vnicSummary);
                         }
                     }                                                
                 }
                 
                 // One row per migratable vswitch: its pnics joined by ", " and an uplink name
                 // numbered by list position. For example, the second vswitch with pnics a and b
                 // yields "a, b" and "n1kv-uplink1".
                 for (int j = 0; j < migrateVs.size(); j++) {
                   Vswitch v = migrateVs.get(j);
                   String[] pnicSummary = new String[2];
                   // Starting from an empty string keeps the first += from producing a leading
                   // "null".
                   pnicSummary[0] = new String();
                   for (int s = 0; s < v.getPnics().size(); s++) {
                           if (s != 0)
                             pnicSummary[0] += ", ";
                           pnicSummary[0] += v.getPnics().get(s);
                   }
                   pnicSummary[1] = "n1kv-uplink"+j;                     
                   preMigratePhysSummary.add(pnicSummary);                 
                 }
                 
                 VSMInstallWizard.wizData.getDataMap().put("n1kPgSummary",n1kPgSummary);
                 VSMInstallWizard.wizData.getDataMap().put("vnicSummary",preMigrateVnicSummary);
                 VSMInstallWizard.wizData.getDataMap().put("pnicSummary",preMigratePhysSummary);           
               } else {
                  VSMInstallWizard.wizData.getDataMap().
                   put("migrationReady",Boolean.FALSE);
               }             
            }
            panel.setProgress("Analysis Complete...",currentStep,totalSteps);                                                              
            setBusy(false);
            panel.finished(WizardPanelNavResult.PROCEED);
        }
    }
    
    /**
     * Each stage logs and returns false on failure: reading the host version, fetching the VEM
     * data for the "mgmtIp" address, matching a VEM, then downloading, unzipping, resolving the
     * vib path and patching. The VEM URL becomes the base URL, then "/", then the vib path read
     * from vmware.xml.
     */
    private boolean installVem(VemNode vemnode) {
        N1KVLogger.info("Installing VEM...start");
        try {
            VCHelper.retrieveHostVersion(vemnode);
        }
        catch (Exception e) {
            N1KVLogger.info(VSMInstallWizard.stack2string(e));
            return false;
        }
        
        String n1kIp = (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIp");
        SvsVemInfo svi = VemHelper.getVemIndexInfo(n1kIp);
        if (svi == null) {
            N1KVLogger.info("Unable to retrieve VEM data. Please check the VSM and try again.");
            return false;
        }
        
        N1KVLogger.info(svi.toString());
        
        boolean match = VemHelper.matchVem(svi, vemnode);
        if (!match) {
            N1KVLogger.info("Matching VEM not found for " + vemnode.getDisplayName());
            return false;
        }

        N1KVLogger.info("Matching VEM found for " + vemnode.getDisplayName());

        String tempDir = System.getProperty("java.io.tmpdir");

        try {          
            StringBuilder url = new StringBuilder();
            // output folder
            File dest = new File(tempDir + File.separatorChar + "n1k_install");
            url.append(vemnode.getVemInfo().getBaseUrl());
            url.append("/");
            url.append(vemnode.getVemInfo().getFilename());
            N1KVLogger.info("File location" + url.toString());
            VemHelper.downloadFile(url.toString(), dest, "metadata.zip");

            String file = dest.toString() + File.separatorChar + "metadata.zip";
            // Unzip downloaded file
            File dest2 = new File(tempDir + File.separatorChar + "n1k_install" + File.separatorChar + "vem");
            VemHelper.unzipFile(file, dest2);
            // get the vib path from xml file
            String dest3 = tempDir + File.separatorChar + "n1k_install" + File.separatorChar + "vem" + File.separatorChar + "vmware.xml";
            String data = VemHelper.getVemVibPath(dest3);
            N1KVLogger.info(data);
            vemnode.setVemUrl(vemnode.getVemInfo().getBaseUrl()+"/"+data);
            
            boolean result = VCHelper.patchHost(vemnode);
            
            // Only the unpacked vem folder is removed, and this happens whatever patchHost
            // returned. An exception raised earlier skips the removal.
            N1KVLogger.info("Deleting VEM files from tmp directory ...");
            VemHelper.deleteDir(dest2);

            if (result) {
                N1KVLogger.info("Installing VEM...complete");
            } else {
                N1KVLogger.severe("Installing VEM...failed");
            }

            return result;
        } catch (Exception e) {
            N1KVLogger.info("Installing VEM...failed");
            N1KVLogger.info(VSMInstallWizard.stack2string(e));
            return false;
        }
     }
    
    /**
     * These widgets are created only in the success branch of initComponents and stay null until
     * then.
     */
    JRadioButton migrateYes = null;
    JRadioButton migrateNo = null;
    ButtonGroup migrate = null;  
    JTextField l3IpValue = null;
    JTextField l3SubnetValue = null;
    
    /**
     * initComponents sets these, with exactly one true after each call.
     */
    boolean netConfBasic;
    boolean netConfAdv;
    boolean netConfL3;
    
    /**
     * initConstraints rebuilds these on every call to initComponents.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
}
