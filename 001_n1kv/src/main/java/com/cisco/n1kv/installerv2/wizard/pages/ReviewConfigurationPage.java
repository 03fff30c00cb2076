/*
 * Runs the last step of the install wizard, building the install from the answers saved on earlier
 * pages. On leaving the page, allowNext picks a deferred result by appliance type. Load1010Data
 * connects to vCenter and loads datacenters. LoadData runs five stages in order: read inputs,
 * deploy the VSM VMs, configure them and the DVS, check migration readiness, then migrate host
 * networking; a stage that returns false ends the chain. The stages share state through
 * ApplicationHelper's data map, the two host networking info objects, and this page's step
 * counters and status labels. A ProgressThread polls volatile flags to update the labels on the
 * event thread, and a failure opens a dialog that can start a Rollback worker chosen by stage
 * number.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.HostMgmtInfo;
import com.cisco.n1kv.installerv2.objects.HostNetworkingInfo;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.objects.ProceedWithInstallation;
import com.cisco.n1kv.installerv2.objects.Property;
import com.cisco.n1kv.installerv2.utils.Helpers;
import com.cisco.n1kv.installerv2.utils.Validations;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Subclasses supply initComponents, adaptInputs and setAssumedInputs, and everything else,
 * including the install run, is shared. The constructor calls initComponents, so in Java that
 * override runs before the subclass's own field initializers and constructor body.
 */
public abstract class ReviewConfigurationPage extends WizardPage {

    private static final long serialVersionUID = 1L;
    /**
     * The logger is named after ReviewBasicConfiguration, so records from every subclass share
     * that name. The constructor attaches a file handler to it each time a page is built.
     */
    private static Logger N1KVLogger = Logger.getLogger(ReviewBasicConfiguration.class.getName());
    private static Validations validations = new Validations();
    /**
     * Shared helper, used in loadInputs to encode the VM name before it is stored.
     */
    private static Helpers helpers = new Helpers();

    /**
     * Panel passed to the controller when the 1010 path loads datacenters. The progress view
     * builds its own local panel with the same name and does not use this one.
     */
    JPanel form;

    /**
     * The superclass is set up first, then the file handler is attached, then the subclass builds
     * its components.
     */
    public ReviewConfigurationPage(String path, String title) {
        super(path, title);
        ApplicationHelper.addFileHandler(N1KVLogger);
        initComponents();
    }

    /**
     * After the wizard recycles the page, the subclass rebuilds its components so the page shows
     * fresh content.
     */
    protected void recycle() {
        super.recycle();
        initComponents();
    }

    /**
     * Reports no problem for any component, so the page never blocks on its own contents. The
     * forward navigation mode is set again on every check.
     */
    @Override
    protected String validateContents(Component c, Object o) {
        setForwardNavigationMode(1);
        return null;
    }

    /**
     * Chooses the long-running work to run when the user moves forward, based on the appliance
     * value in the wizard data: "1000V" gives LoadData and "1010" gives Load1010Data. A missing or
     * other value returns null, and this page starts no work.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        String appliance = (String)ApplicationHelper.wizData.getDataMap().get("appliance");

        if(appliance != null){
            if(appliance.equals("1000V")){
                return new LoadData();
            }else if(appliance.equals("1010")){
                return new Load1010Data();
            }
        }

        return null;
    }

    protected abstract void initComponents();

    /**
     * Deferred step for the 1010 appliance. It opens a vCenter connection from the stored
     * credentials and loads datacenters into this page's form before the wizard moves on.
     */
    class Load1010Data extends WizardPanelNavResult{
        Load1010Data(){
            // Marks the page busy as soon as the result is created, before start runs.
            setBusy(true);
        }

        public void start(Map settings, ResultProgressHandle progress){
            progress.setBusy("Connecting...");
            String url = (String) ApplicationHelper.wizData.getDataMap().get("vcUrl");
            String username = (String) ApplicationHelper.wizData.getDataMap().get("vcUserField");
            String password = (String) ApplicationHelper.wizData.getDataMap().get("vcPassField");
            // The port is stored as an Integer and unboxed here, so the vcPort key must hold a
            // value or the cast fails before any connection is tried.
            int port = (Integer) ApplicationHelper.wizData.getDataMap().get("vcPort");

            VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

            // Connect, then validate, then load datacenters, since each step needs the one before
            // it. Any InstallerException is reported through progress.failed with its message, and
            // the busy flag is cleared on both the success and failure paths.
            try {
                vsmInstallationController.createVcConnection(url, port, username, password);
                vsmInstallationController.validateVcConnection();

                progress.setBusy("Retrieving Datacenters...");
                vsmInstallationController.loadDatacenters(form);

                setBusy(false);
                // PROCEED lets the wizard advance only after the datacenters are loaded.
                progress.finished(WizardPanelNavResult.PROCEED);

            } catch (InstallerException ex) {
                progress.failed(ex.getMessage(), true);
                setBusy(false);
            }
        }
    } //end of inner class

    /**
     * Deferred step for the 1000V appliance that carries out the whole install and, if requested,
     * the network migration.
     */
    class LoadData extends WizardPanelNavResult{

        LoadData(){
            setBusy(true);
        }

        /**
         * Runs the stages in a fixed order and stops at the first one that returns false; a
         * failing stage has already shown its own dialog. The chain also stops when no migration
         * was requested: configureVsmAndDvs finishes the progress handle in that case, and
         * prepareForMigration then returns false at once.
         */
        public void start(Map settings, ResultProgressHandle progress){

            if (!loadInputs(settings, progress)) {
                return;
            }

            if (!checkUploadAndDeployVsm(settings, progress)) {
                return;
            }

            if (!configureVsmAndDvs(settings, progress)) {
                return;
            }

            if (!prepareForMigration(settings, progress)) {
                return;
            }

            migrateToDvs(settings, progress);
        }

        /**
         * Turns the stored answers into host, datastore and networking objects in the data map. It
         * returns false after showing a step 1 dialog if a host's info cannot be read or a
         * datastore or datacenter name does not resolve. It returns true once every lookup and
         * derivation succeeds.
         */
        public boolean loadInputs(Map settings, ResultProgressHandle progress) {

            VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();
            // "HA" selects the two-host path, and any other value follows the single-host path.
            // The value must be non-null, since equals is called on it below.
            String ha = (String)ApplicationHelper.getData("vsmRedRole");

            // Load primary host data
            String virtualMachineName = (String)ApplicationHelper.getData("vMName");
            // The encoded name is stored under a separate key, virtualMachineName, which deployVsm
            // reads later. The vMName entry keeps the name as entered.
            virtualMachineName = helpers.encodeString(virtualMachineName);
            ApplicationHelper.setData("virtualMachineName", virtualMachineName);

            String PrimaryHostIp = (String)ApplicationHelper.getData("primaryHostIP");
            // Host-1 and Datacenter-1 are stored before the host info is loaded, so later stages
            // can find them by key.
            Host h1 = vsmInstallationController.getHostByIp(PrimaryHostIp);
            ApplicationHelper.setData("Host-1", h1);
            ApplicationHelper.setData("Datacenter-1", h1.getDatacenter());

            try {
                progress.setBusy("Retrieving Primary Host info...");
                vsmInstallationController.loadPrimaryHostInfo(h1);
            } catch (InstallerException e) {
                setBusy(false);
                // Step 1 has no case in Rollback, so no undo runs when this dialog leads to a
                // rollback; nothing has been deployed at this point.
                showRollbackDialog(1, "Unable to retrieve information for host " + PrimaryHostIp);
                return false;
            }

            String dsname = (String)ApplicationHelper.getData("primaryDataStore");
            Datastore ds1 = null;
            try {
                // A null result and a thrown exception are handled the same way: both mean the
                // name matches no datastore on this host.
                ds1 = vsmInstallationController.getDatastoreByName(h1, dsname);
                if(ds1 == null){ // Error. was not able to find the datastore
                    setBusy(false);
                    showRollbackDialog(1, "Invalid Datastore "+dsname);
                    return false;
                }else{
                    ApplicationHelper.setData("Datastore-1", ds1);
                }
            } catch (InstallerException ex) { // Error. was not able to find the datastore
                setBusy(false);
                showRollbackDialog(1, "Invalid Datastore "+dsname);
                return false;
            }

            // Load secondary host data
            Host h2 = null;
            // The secondary host goes through the same lookups, using the secondary input keys and
            // the -2 suffix on stored entries.
            if(ha.equals("HA")){
                String SecHostIp = (String)ApplicationHelper.getData("secHostIP");
                h2 = vsmInstallationController.getHostByIp(SecHostIp);
                ApplicationHelper.setData("Host-2", h2);
                ApplicationHelper.setData("Datacenter-2", h2.getDatacenter());
                try {
                    progress.setBusy("Retrieving Secondary Host info...");
                    vsmInstallationController.loadSecondaryHostInfo(h2);
                } catch (InstallerException e) {
                    setBusy(false);
                    showRollbackDialog(1, "Unable to retrieve information for host " + SecHostIp);
                    return false;
                } 
                dsname = (String)ApplicationHelper.getData("secDataStore");
                Datastore ds2 = null;
                try {
                    ds2 = vsmInstallationController.getDatastoreByName(h2, dsname);
                    if(ds2 == null){ // Error. was not able to find the datastore
                        setBusy(false);
                        showRollbackDialog(1, "Invalid Datastore "+dsname);
                        return false;
                    }else{
                        ApplicationHelper.setData("Datastore-2", ds2);
                    }
                } catch (InstallerException ex) { // Error. was not able to find the datastore
                    setBusy(false);
                    showRollbackDialog(1, "Invalid Datastore "+dsname);
                    return false;
                }
            } // end if

            // Internally generate some data
            try {
                // The subclass hooks run first, so the entries they derive are in place before the
                // load steps read the data map. The four load calls also depend on their order.
                // Port groups are filtered by the vSwitch chosen in loadVswitchInfo. The native
                // VLAN is computed from the vSwitch and VLAN values the calls before it placed in
                // the networking info.
                adaptInputs();
                setAssumedInputs();

                // Load vSwitch Data
                loadVswitchInfo();

                // Load portgroup data
                loadPortgroupInfo();

                // Load Networking info objects
                loadHostNetworkingInfoObjects();

                //load native vlan info
                loadNativeVlanInfo();
            } catch (InstallerException e) {
                showRollbackDialog(1, e.getMessage());
                return false;
            }

            // Handle the case when a user has provided a
            // new Datacenter to be created.
            // Update the selectedDatacenter data item.
            String enteredSvsDatacenter = (String)ApplicationHelper.getData("svsDatacenter");
            // The name must already resolve in vCenter, otherwise a step 1 dialog is shown. When
            // svsDatacenter is absent, the earlier selectedDatacenter entry stays as it is.
            if(enteredSvsDatacenter != null){
                try {
                    Datacenter dc = vsmInstallationController.getDatacenterByName(enteredSvsDatacenter);
                    ApplicationHelper.setData("dcSvs", dc);
                    // dcSvs is stored first and then copied, so both keys refer to the same
                    // Datacenter object.
                    ApplicationHelper.setData("selectedDatacenter", ApplicationHelper.getData("dcSvs"));
                } catch (InstallerException e) { // Error. was not able to find the datacenter
                    setBusy(false);
                    showRollbackDialog(1, "Invalid Datacenter "+enteredSvsDatacenter);
                    return false;
                }
            }

            return true;
        }

        /**
         * Copies the management, control and packet answers for each host from the data map into
         * the shared HostNetworkingInfo objects. The secondary set uses the -2 keys and is filled
         * even for a single host. The vlan value is copied without a cast: it holds either a typed
         * VLAN string when a new VLAN is created or the Vlan port group chosen in
         * loadPortgroupInfo, and loadNativeVlanInfo reads it accordingly.
         */
        public void loadHostNetworkingInfoObjects(){

            // Load primary host networking info object
            HostNetworkingInfo primaryInfo = ApplicationHelper.getPrimaryHostNetworkingInfo();

            primaryInfo.management.chooseNew = (Boolean)ApplicationHelper.getData("chooseManagementNew");
            primaryInfo.management.createVlan = (Boolean)ApplicationHelper.getData("createManagementVLAN");
            primaryInfo.management.vlan = ApplicationHelper.getData("managementVLAN");
            primaryInfo.management.name = (String)ApplicationHelper.getData("managementName");

            primaryInfo.control.chooseNew = (Boolean)ApplicationHelper.getData("chooseControlNew");
            primaryInfo.control.createVlan = (Boolean)ApplicationHelper.getData("createControlVLAN");
            primaryInfo.control.vlan = ApplicationHelper.getData("controlVLAN");
            primaryInfo.control.name = (String)ApplicationHelper.getData("controlName");

            primaryInfo.packet.chooseNew = (Boolean)ApplicationHelper.getData("choosePacketNew");
            primaryInfo.packet.createVlan = (Boolean)ApplicationHelper.getData("createPacketVLAN");
            primaryInfo.packet.vlan = ApplicationHelper.getData("packetVLAN");
            primaryInfo.packet.name = (String)ApplicationHelper.getData("packetName");

            // Load secondary host networking info object
            HostNetworkingInfo secondaryInfo = ApplicationHelper.getSecondaryHostNetworkingInfo();

            secondaryInfo.management.chooseNew = (Boolean)ApplicationHelper.getData("chooseManagementNew-2");
            secondaryInfo.management.createVlan = (Boolean)ApplicationHelper.getData("createManagementVLAN-2");
            secondaryInfo.management.vlan = ApplicationHelper.getData("managementVLAN-2");
            secondaryInfo.management.name = (String)ApplicationHelper.getData("managementName-2");

            secondaryInfo.control.chooseNew = (Boolean)ApplicationHelper.getData("chooseControlNew-2");
            secondaryInfo.control.createVlan = (Boolean)ApplicationHelper.getData("createControlVLAN-2");
            secondaryInfo.control.vlan = ApplicationHelper.getData("controlVLAN-2");
            secondaryInfo.control.name = (String)ApplicationHelper.getData("controlName-2");

            secondaryInfo.packet.createVlan = (Boolean)ApplicationHelper.getData("createPacketVLAN-2");
            secondaryInfo.packet.chooseNew = (Boolean)ApplicationHelper.getData("choosePacketNew-2");
            secondaryInfo.packet.vlan = ApplicationHelper.getData("packetVLAN-2");
            secondaryInfo.packet.name = (String)ApplicationHelper.getData("packetName-2");
        }

        /**
         * Picks the vSwitch each VSM host will use and records it for all three traffic types. It
         * also sets the page-wide netConfL3 flag from portgroupConfig, which must be non-null. If
         * no vSwitch was chosen on an earlier page, the vSwitch named in the host's
         * HostManagementInfo is used.
         */
        public void loadVswitchInfo() throws InstallerException {
            //loading vswitch info

            netConfL3 = ((String)ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("L3");

            List<Vswitch> vswitches1 = (List<Vswitch>)ApplicationHelper.getData("Switches-1");
            HostMgmtInfo primaryMgmtInfo = (HostMgmtInfo)ApplicationHelper.getData("HostManagementInfo-1");

            String vSwitchName = (String)ApplicationHelper.getData("vSwitch-1");
            // Fallback to the management info's vSwitch. The name is then matched against the
            // host's switch list, and a name with no match leaves a null vSwitch in the networking
            // info.
            if(vSwitchName == null){
                vSwitchName = primaryMgmtInfo.Vswitch;
            }

            N1KVLogger.info("vSwitch "+vSwitchName+" selected on primary host.");

            Vswitch vswitch1 = getVswitchByName(vswitches1,vSwitchName);

            HostNetworkingInfo primaryInfo = ApplicationHelper.getPrimaryHostNetworkingInfo();

            // All three traffic types share one vSwitch per host, so one lookup fills all three.
            primaryInfo.management.vswitch = vswitch1;
            primaryInfo.control.vswitch = vswitch1;
            primaryInfo.packet.vswitch = vswitch1;

            ApplicationHelper.setData("managementVswitch", primaryInfo.management.vswitch);
            ApplicationHelper.setData("controlVswitch", primaryInfo.control.vswitch);
            ApplicationHelper.setData("packetVswitch",primaryInfo.control.vswitch);

            String ha = (String)ApplicationHelper.getData("vsmRedRole");
            if(ha.equals("HA")){
                List<Vswitch> vswitches2 = (List<Vswitch>)ApplicationHelper.getData("Switches-2");
                HostMgmtInfo secondaryMgmtInfo = (HostMgmtInfo)ApplicationHelper.getData("HostManagementInfo-2");

                String vSwitchName2 = (String)ApplicationHelper.getData("vSwitch-2");
                if(vSwitchName2 == null){
                    vSwitchName2 = secondaryMgmtInfo.Vswitch;
                }

                N1KVLogger.info("vSwitch "+vSwitchName2+" selected on secondary host.");

                Vswitch vswitch2 = getVswitchByName(vswitches2,vSwitchName2);

                HostNetworkingInfo secondaryInfo = ApplicationHelper.getSecondaryHostNetworkingInfo();

                secondaryInfo.management.vswitch = vswitch2;
                secondaryInfo.control.vswitch = vswitch2;
                secondaryInfo.packet.vswitch = vswitch2;

                ApplicationHelper.setData("managementVswitch-2", secondaryInfo.management.vswitch);
                ApplicationHelper.setData("controlVswitch-2", secondaryInfo.control.vswitch);
                ApplicationHelper.setData("packetVswitch-2",secondaryInfo.packet.vswitch);
            }
        }

        /**
         * Narrows each host's port groups to those on its chosen vSwitch. Then, for VLANs that
         * reuse an existing port group, it replaces the stored VLAN entries with the matching Vlan
         * objects. It reads management.vswitch, so loadVswitchInfo must run first.
         */
        public void loadPortgroupInfo(){
            //loading portgroup info

            ApplicationHelper.setData("allPortGroups",ApplicationHelper.getData("PortGroups-1"));
            ApplicationHelper.setData("allPortGroups-2",ApplicationHelper.getData("PortGroups-2"));

            //filter ports of switches used by the VSM for installation first
            ArrayList<Vlan> chosenPgrps1 = new ArrayList<Vlan>();

            Vswitch vswitch1 = ApplicationHelper.getPrimaryHostNetworkingInfo().management.vswitch;

            ArrayList<Vlan> allPgrps = ((ArrayList<Vlan>)ApplicationHelper.wizData.getDataMap().get("allPortGroups"));
            // The null check is in the loop condition, so a missing list gives an empty filtered
            // list. A port group is kept only if both its vSwitch name and its host IP match. For
            // example, if the list holds a vSwitch0 group from host A and one from host B, and the
            // chosen vSwitch0 belongs to host A, only host A's group is kept.
            for(int i = 0; allPgrps != null && i < allPgrps.size(); i++){
                if(allPgrps.get(i).getVswitch().equals(vswitch1.getName()) && allPgrps.get(i).getHost().getIp().equals(vswitch1.getParent().getIp())){
                    //filter based on parent host ip also
                    chosenPgrps1.add(allPgrps.get(i));
                }
            }
            // The same list object is stored in the data map and on the networking info, so
            // changes to one show in the other.
            ApplicationHelper.setData("filteredPgrps",chosenPgrps1);

            HostNetworkingInfo primaryInfo = ApplicationHelper.getPrimaryHostNetworkingInfo();
            primaryInfo.filteredPgrps = chosenPgrps1;

            // Do the same for secondary
            ArrayList<Vlan> chosenPgrps2 = new ArrayList<Vlan>();

            // Runs even for a single host. With no PortGroups-2 list the loop body never runs, so
            // the secondary vSwitch is never read.
            Vswitch vswitch2 = ApplicationHelper.getSecondaryHostNetworkingInfo().management.vswitch;

            ArrayList<Vlan> allPgrps2 = ((ArrayList<Vlan>)ApplicationHelper.wizData.getDataMap().get("allPortGroups-2"));
            for(int i = 0; allPgrps2 != null && i < allPgrps2.size(); i++){
                if(allPgrps2.get(i).getVswitch().equals(vswitch2.getName()) && allPgrps2.get(i).getHost().getIp().equals(vswitch2.getParent().getIp())){
                    //filter based on parent host ip also
                    chosenPgrps2.add(allPgrps2.get(i));
                }
            }
            ApplicationHelper.setData("filteredPgrps-2",chosenPgrps2);

            HostNetworkingInfo secondaryInfo = ApplicationHelper.getSecondaryHostNetworkingInfo();
            secondaryInfo.filteredPgrps = chosenPgrps2;

            // Update VLAN data.
            Boolean createManagementVlan = (Boolean)ApplicationHelper.getData("createManagementVLAN");
            // Applies only when an existing port group is reused. For each host, the first
            // filtered port group whose name equals the entered name replaces managementVLAN; if
            // no name matches, the entry keeps its earlier value. The flag is unboxed, so
            // createManagementVLAN must be set.
            if(!createManagementVlan){ // if using an existing VLAN; load info
                String managementName = (String)ApplicationHelper.getData("managementName");
                for(Vlan portgroup: chosenPgrps1){
                    if(portgroup.getName().equals(managementName)){
                        ApplicationHelper.setData("managementVLAN", portgroup);
                        break;
                    }
                }
                for(Vlan portgroup: chosenPgrps2){
                    if(portgroup.getName().equals(managementName)){
                        ApplicationHelper.setData("managementVLAN-2", portgroup);
                        break;
                    }
                }
            }

            Boolean createControlVlan = (Boolean)ApplicationHelper.getData("createControlVLAN");
            // Same name lookup as above, for the control VLAN; createControlVLAN must be set.
            if(!createControlVlan){
                String controlName = (String)ApplicationHelper.getData("controlName");
                for(Vlan portgroup: chosenPgrps1){
                    if(portgroup.getName().equals(controlName)){
                        ApplicationHelper.setData("controlVLAN", portgroup);
                        break;
                    }
                }
                for(Vlan portgroup: chosenPgrps2){
                    if(portgroup.getName().equals(controlName)){
                        ApplicationHelper.setData("controlVLAN-2", portgroup);
                        break;
                    }
                }
            }

            netConfL3 = ((String)ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("L3");

            if(netConfL3){
                //in L3 mode the packet VLAN takes the control VLAN value
                ApplicationHelper.setData("packetVLAN",ApplicationHelper.getData("controlVLAN"));
                ApplicationHelper.setData("packetVLAN-2",ApplicationHelper.getData("controlVLAN-2"));
            }else {
                // Uses Boolean.TRUE.equals, so a missing createPacketVLAN counts as reusing an
                // existing port group and the name lookup runs. In L3 mode the packet entries
                // instead point to the control entries' values, so no packet port group is looked
                // up.
                Boolean createPacketVlan = (Boolean)ApplicationHelper.getData("createPacketVLAN");
                if(!Boolean.TRUE.equals(createPacketVlan)){
                    String packetName = (String)ApplicationHelper.getData("packetName");
                    for(Vlan portgroup: chosenPgrps1){
                        if(portgroup.getName().equals(packetName)){
                            ApplicationHelper.setData("packetVLAN", portgroup);
                            break;
                        }
                    }
                    for(Vlan portgroup: chosenPgrps2){
                        if(portgroup.getName().equals(packetName)){
                            ApplicationHelper.setData("packetVLAN-2", portgroup);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Linear search by exact name that returns the first match, or null if the list has no
         * switch with that name. The list itself must not be null.
         */
        private Vswitch getVswitchByName(List<Vswitch> allVswitches, String vswitchName){
            for(Vswitch vswitch: allVswitches){
                if(vswitch.getName().equals(vswitchName)){
                    return vswitch;
                }
            }
            return null;
        }

        /**
         * Decides the native VLAN for each VSM host's vSwitch and records it in the networking
         * info and under the key formed by the vSwitch name plus "NativeVlan". The management VLAN
         * id comes from one of three places: the host's management info if the chosen vSwitch is
         * the management vSwitch, the typed string if a new VLAN is created, or the chosen Vlan
         * port group otherwise.
         */
        public void loadNativeVlanInfo(){
            // **** Setting the vswitch native vlan value here *****

            HostMgmtInfo primaryMgmtInfo = (HostMgmtInfo)ApplicationHelper.getData("HostManagementInfo-1");
            HostNetworkingInfo primaryInfo = ApplicationHelper.getPrimaryHostNetworkingInfo();
            Vswitch vswitch1 = primaryInfo.management.vswitch;

            int managementVlan;
            if(vswitch1.getName().equals(primaryMgmtInfo.Vswitch))
                managementVlan = primaryMgmtInfo.mgmtVlan;
            else if(primaryInfo.management.createVlan)
                managementVlan = Integer.parseInt((String)primaryInfo.management.vlan);
            else
                managementVlan = ((Vlan)primaryInfo.management.vlan).getId();

            String userEnteredVlan = (String) ApplicationHelper.getData("userEnteredVlan");

            // Any positive management VLAN id gives native VLAN "1"; an id of zero or below falls
            // back to userEnteredVlan. For example, a new management VLAN typed as "100" parses to
            // 100 and gives "1", while a management vSwitch reporting 0 gives the value the user
            // entered.
            if(managementVlan > 0){
                ApplicationHelper.getPrimaryHostNetworkingInfo().vswitchNativeVlan="1";
                ApplicationHelper.setData(vswitch1.getName()+"NativeVlan", "1");
            }else{
               ApplicationHelper.getPrimaryHostNetworkingInfo().vswitchNativeVlan=userEnteredVlan;
               ApplicationHelper.setData(vswitch1.getName()+"NativeVlan", userEnteredVlan);
            }

            //update l3hostVlanValue if it was default value (0)
            if(((String)ApplicationHelper.getData("l3HostVlanValue")).equals("0")){
               // l3HostVlanValue must be non-null. While it still holds "0", it takes the primary
               // host's native VLAN just computed, for example "1" in the first case above.
               ApplicationHelper.setData("l3HostVlanValue", ApplicationHelper.getPrimaryHostNetworkingInfo().vswitchNativeVlan);
            }

            String ha = (String)ApplicationHelper.getData("vsmRedRole");
            if(ha.equals("HA")){
                HostMgmtInfo secondaryMgmtInfo = (HostMgmtInfo)ApplicationHelper.getData("HostManagementInfo-2");
                HostNetworkingInfo secondaryInfo = ApplicationHelper.getSecondaryHostNetworkingInfo();
                Vswitch vswitch2 = secondaryInfo.management.vswitch;

                int managementVlan2;
                if(vswitch2.getName().equals(secondaryMgmtInfo.Vswitch))
                    managementVlan2 = secondaryMgmtInfo.mgmtVlan;
                else if(secondaryInfo.management.createVlan)
                    managementVlan2 = Integer.parseInt((String)secondaryInfo.management.vlan);
                else
                    managementVlan2 = ((Vlan)secondaryInfo.management.vlan).getId();

                // The secondary host reads the same userEnteredVlan key as the primary, so both
                // hosts fall back to one value.
                String userEnteredVlan2 = (String) ApplicationHelper.getData("userEnteredVlan");

                if(managementVlan2 > 0){
                    ApplicationHelper.getSecondaryHostNetworkingInfo().vswitchNativeVlan="1";
                    ApplicationHelper.setData(vswitch2.getName()+"NativeVlan", "1");
                }else{
                    ApplicationHelper.getSecondaryHostNetworkingInfo().vswitchNativeVlan=userEnteredVlan2;
                    ApplicationHelper.setData(vswitch2.getName()+"NativeVlan", userEnteredVlan2);
                }
            }
        }

        /**
         * Checks that vCenter is ready, unpacks the OVA into the JVM temp directory, loads the
         * unpacked files, and deploys the VSM VM or VMs. Any failure shows a step 2 dialog, whose
         * rollback deletes deployed VMs. Exceptions other than InstallerException are logged with
         * their stack trace first.
         */
        public boolean checkUploadAndDeployVsm(Map settings, ResultProgressHandle progress) {
            progress.setBusy("Loading...");

            setBusy(true);

            VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

            try {

                vsmInstallationController.checkDeploymentReadinessv2();

                // The same directory is passed to unpackOva and loadInstallationFiles, so the load
                // step reads from where the unpack step wrote.
                String tempDir = System.getProperty("java.io.tmpdir");
                ArrayList<String> files = new ArrayList<String>();

                progress.setBusy("Unpacking OVA...");
                files = vsmInstallationController.unpackOva(tempDir); //if fails throws exception here
                vsmInstallationController.loadInstallationFiles(files, tempDir);

                deployVsm(vsmInstallationController, progress);

                return true;
            } catch (InstallerException e) {
                setBusy(false);
                showRollbackDialog(2, e.getMessage());
                return false;
            } catch (Exception e) {
                N1KVLogger.info(ApplicationHelper.stack2string(e));
                setBusy(false);
                showRollbackDialog(2, e.getMessage());
                return false;
            }
        }

        /**
         * Reads the deployment target from the data map and asks the controller to create the VM
         * or VMs. "standalone" deploys one VM; "HA" deploys the primary and then the secondary,
         * both passed the same VM name; any other role deploys nothing. Any InstallerException
         * goes up to checkUploadAndDeployVsm.
         */
        public void deployVsm(VsmInstallationController vsmInstallationController, ResultProgressHandle progress) throws InstallerException {

            // Get installation info
            String vmName = (String)ApplicationHelper.wizData.getDataMap().get("virtualMachineName");
            String ha = (String)ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
            boolean isHa;
            boolean isHost = true;
            Cluster cluster = null;
            isHa = ha.equals("HA");
            String h = (String)ApplicationHelper.wizData.getDataMap().get("aHost");
            // A cluster is used only when aHost is exactly "false". Otherwise the VMs go to the
            // chosen host and cluster stays null.
            if(h!=null && h.equals("false")){
                isHost = false;
            }
            if(!isHost){
                cluster = (Cluster)ApplicationHelper.wizData.getDataMap().get("selectedCluster");
            }
            String hostName = (String)ApplicationHelper.wizData.getDataMap().get("primaryHostIP");
            Datastore ds1 = (Datastore)ApplicationHelper.wizData.getDataMap().get("Datastore-1");
            // hasPgs-1 is passed unchanged to the deploy call. The secondary's value is read only
            // in HA mode and is null otherwise.
            Boolean hasPgs1 = (Boolean)ApplicationHelper.wizData.getDataMap().get("hasPgs-1");

            // Print install info
            String hostName2=null;
            Datastore ds2=null;
            Boolean hasPgs2 = null;

            if(isHa){
                hostName2 = (String)ApplicationHelper.wizData.getDataMap().get("secHostIP");
                ds2 = (Datastore)ApplicationHelper.wizData.getDataMap().get("Datastore-2");
                hasPgs2 = (Boolean)ApplicationHelper.wizData.getDataMap().get("hasPgs-2");
            }

            // These log lines dereference the datastores and, for a cluster deploy, the cluster.
            // So Datastore-1, Datastore-2 in HA, and selectedCluster for a cluster deploy must be
            // set by now; loadInputs stores the datastores.
            N1KVLogger.info("vmName: "+vmName);
            N1KVLogger.info("hostName: "+hostName+" "+ds1.getHost().getMor().get_value());
            N1KVLogger.info("ds: "+ds1.getName());
            if(isHa){
                N1KVLogger.info("hostName (Secondary): "+hostName2+" "+ds2.getHost().getMor().get_value());
                N1KVLogger.info("ds (Secondary): "+ds2.getName());
            }
            N1KVLogger.info("HA: "+ha);
            N1KVLogger.info("isHost: "+isHost);
            if(!isHost){
                N1KVLogger.info("Cluster: "+cluster.getName()+" MOR: "+cluster.getMor().get_value());
            }

            if (ha.equals("standalone")) {
                progress.setBusy("Deploying VSM VM...");
                vsmInstallationController.deployStandaloneVm(isHost, vmName,hasPgs1, ds1, cluster); // param - standalone
            } else if (ha.equals("HA")) {
                progress.setBusy("Deploying Primary VSM VM...");
                vsmInstallationController.deployPrimaryVm(isHost, vmName, hasPgs1, ds1, cluster); // param - primary
                progress.setBusy("Deploying Secondary VSM VM...");
                vsmInstallationController.deploySecondaryVm(isHost, vmName,hasPgs2, ds2, cluster); // param - secondary
            }
        }

        /**
         * Switches the page to the progress view, starts a ProgressThread, and runs the
         * configuration steps in order: port groups, properties, VSM state check and power on, SSH
         * and extension registration, SVS connection, secondary power on, reboot order,
         * anti-affinity, cleanup and validation. Any InstallerException shows a step 3 dialog and
         * stops the poller. Returns true on success, and without migration it also finishes the
         * wizard result here.
         */
        public boolean configureVsmAndDvs(Map settings, ResultProgressHandle progress) {
            renderProgress();

            setBusy(true);

            // Set total number of steps
            currentStep = 1;
            // With migration, six more steps are counted, so totalSteps is 9 or 15. currentStep
            // starts at 1 and rises as each block completes, and the bar shows currentStep of
            // totalSteps, for example 3 of 9 during Setting Properties.
            totalSteps = 9; // Each step starts with a label and ends with a checkmark. Last checkmark is for Installation Completed.
            // Update steps if user is asking for migration
            Boolean migrateYes = (Boolean)ApplicationHelper.getData("migrateNetworks");
            // migrateNetworks is unboxed and must be set before this stage runs.
            if(migrateYes)
            	totalSteps +=6;

            VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

            // The poller runs on its own thread and is passed to the controller through
            // initProgress. Each exit from this method interrupts runner, which ends the poll
            // loop.
            ProgressThread pt = new ProgressThread(progress);
            Thread runner = new Thread(pt);
            runner.start();

            vsmInstallationController.initProgress(pt);

            String ha = (String)ApplicationHelper.wizData.getDataMap().get("vsmRedRole");

            //print
            N1KVLogger.info("VSM deployment: "+ha);

            boolean isHa = ha.equals("HA");

            VirtualMachine vm1 = (VirtualMachine)ApplicationHelper.getData("primaryVm");

            progress.setProgress("Configuring Properties...", currentStep, totalSteps);
            N1KVLogger.info("Configuring Properties...");

            String name1 = vm1.getName();
            String hostIp1 = vm1.getHost().getIp();

            //print
            N1KVLogger.info("Processing on the selected host: "+hostIp1);

            String dcName1 = vm1.getHost().getDatacenter().getName();

            VirtualMachine vm2 = null;
            String hostIp2 = null;
            String dcName2 = null;

            if(isHa){

                vm2 = (VirtualMachine)ApplicationHelper.getData("secondaryVm");

                hostIp2 = vm2.getHost().getIp();

                //print
                N1KVLogger.info("Processing on the secondary VSM host: "+hostIp2);

                dcName2 = vm2.getHost().getDatacenter().getName();
            }

            N1KVLogger.info("Configuring Properties...completed");

            // Only VM names, host IPs and datacenter names are read before this point, so the
            // properties row is marked done once the VMs' hosts are known.
            pt.setConfPropFlag(true);
            currentStep++;

            progress.setProgress("Configuring Network...", currentStep, totalSteps);

            //check if port groups creation is required
            boolean isPortGroupCreationRequired1 = vsmInstallationController.isPortGroupCreationRequired(hostIp1);
            boolean isPortGroupCreationRequired2=false;
            if(isHa)
            	isPortGroupCreationRequired2 = vsmInstallationController.isPortGroupCreationRequired(hostIp2);

            // Local copy of the L3 setting. In L3 mode no packet port group is configured and its
            // flag stays false.
            boolean netConfL3 = ((String)ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("L3");

            // Port groups are created only when at least one VSM host needs them; if neither does,
            // all four network flags are set at once. For a single host the secondary check stays
            // false, so the primary alone decides.
            if(!isPortGroupCreationRequired1 && !isPortGroupCreationRequired2){
                //if port groups already exist on both the hosts, no need for creating them
                pt.setConfigPgControlFlag(true);
                pt.setConfigPgMgmtFlag(true);
		        pt.setConfigPgPacketFlag(true);
                pt.setConfigPgFlag(true);
            } else {

                N1KVLogger.info("Configuring Port Groups...");
                try {
                    // Each type is configured on the primary and then, in HA, on the secondary
                    // before its flag is set, so a checkmark means every VSM host has that port
                    // group.
                    vsmInstallationController.configureControlPortGroupv2(hostIp1);
                    if(isHa) { vsmInstallationController.configureControlPortGroupv2(hostIp2); }

                    pt.setConfigPgControlFlag(true);
                    vsmInstallationController.configureManagementPortGroupv2(hostIp1);
                    if(isHa) { vsmInstallationController.configureManagementPortGroupv2(hostIp2); }

                    pt.setConfigPgMgmtFlag(true);

                    if(!netConfL3){
                      vsmInstallationController.configurePacketPortGroupv2(hostIp1);
                      if(isHa) { vsmInstallationController.configurePacketPortGroupv2(hostIp2); }

                      pt.setConfigPgPacketFlag(true);
                    }

                    // configPgFlag is set directly here because in L3 mode the packet flag stays
                    // false, and ProgressThread only derives this flag when all three child flags
                    // are true.
                    pt.setConfigPgFlag(true);

                } catch (InstallerException e) {
                    showRollbackDialog(3, e.getMessage());
                    setBusy(false);
                    runner.interrupt();
                    return false;
                }

                N1KVLogger.info("Configuring Port Groups...completed");
            }

            // Temporary port groups are removed whether or not new port groups were created above.
            vsmInstallationController.removeTempPortGroupv2(hostIp1);
            if(isHa) { vsmInstallationController.removeTempPortGroupv2(hostIp2); }

            // Setting property specs
            currentStep++;
            progress.setProgress("Setting Properties...", currentStep, totalSteps);

            N1KVLogger.info("Setting Properties...");

            // Generate required property objects for the vsm vm(s)
            ArrayList<Property> props = vsmInstallationController.generateProps(true); //force = true

            pt.setSetPropFlag(true);

            N1KVLogger.info("Setting Properties...completed");

            currentStep++;

            try {
                // Checking the state of the set of all vsm vms
                progress.setProgress("Checking VSM State...", currentStep, totalSteps);
                // The properties generated above are passed here with the primary VM.
                vsmInstallationController.checkVsmState(vm1, props);

                currentStep++;
                progress.setProgress("Powering On VSM...", currentStep, totalSteps);

                // Power On all vsm vms
                vsmInstallationController.powerOnVsm(vm1);

                pt.setCheckStatusRestartFlag(true);
                currentStep++;

                // Waits 120000 ms, which is two minutes, after power on before the first SSH
                // attempt.
                vsmInstallationController.sleep(120000L);

                progress.setProgress("Establishing SSH Connection...", currentStep, totalSteps);

                N1kv n1kv = vsmInstallationController.establishSshConnection();

                // The session object returned above is used to register the extension, to create
                // the SVS connection, and later to validate the install.
                vsmInstallationController.registerN1kvExtension(n1kv);

                pt.setSshConnectRegisterFlag(true);

                //wait 10 seconds after registering extension
                vsmInstallationController.sleep(10000L);

                if(netConfL3){
                    pt.setConfigPgFlag(true);
                }

                vsmInstallationController.createSvsConection(n1kv);

                pt.setSshConnectSvsFlag(true);
                pt.setSshConnectFlag(true);
                currentStep++;

                //Call power on secondary only for HA deployment. The v2 method names the
                //secondary's port groups from its networking info; if the secondary cannot be
                //configured, the install goes on with the primary.
                if(ha.equals("HA")){
                  // Only ProceedWithInstallation is caught here, so in that case the install goes
                  // on with the primary alone. Any other exception type leaves this block as
                  // usual.
                  try {
                    vsmInstallationController.powerOnSecondaryVsmv2();
                  } catch (ProceedWithInstallation e) {
                    N1KVLogger.warning("Secondary VSM could not be configured. Proceeding with the primary VSM.");
                  }
                }

                // Setting VM properties for reboot order:
                VirtualMachine[] allVms = {vm1, vm2};
                // For a single host vm2 is still null, so the array passed for the reboot order
                // holds the primary and a null second entry.
                vsmInstallationController.setVsmVmRebootParameters(allVms);

                //set anti-affinity rules on HA cluster deployment
                boolean isHost1 = true;
                String h1 = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
                if(h1!=null && h1.equals("false")){
                     isHost1 = false; //if user chose to deploy computer cluster
                }

                // Anti-affinity rules are set only for an HA deployment into a cluster with DRS
                // enabled. Host deployments and standalone VSMs skip this block.
                if(!isHost1 && ha.equals("HA")){ // User chose computer cluster ; set anti-affinity rules only if DRS is enabled
                    Cluster cluster = (Cluster) ApplicationHelper.wizData.getDataMap().get("selectedCluster");

                    if(cluster.isDrs()){

                        progress.setProgress("Setting Anti-affinity Rules...", currentStep, totalSteps);
                        vsmInstallationController.setAntiAffinityRules(cluster);
                    }
                }

                progress.setProgress("Cleaning Up...", currentStep, totalSteps);

                // Each VSM VM's virtual CD is disconnected and each host is cleaned up before the
                // cleanup flags are set.
                vsmInstallationController.disconnectVirtualCd(vm1);
                if(isHa) { vsmInstallationController.disconnectVirtualCd(vm2); }

                vsmInstallationController.cleanup(hostIp1);
                if(isHa) { vsmInstallationController.cleanup(hostIp2); }

                pt.setCleanupRestartFlag(true);
                pt.setCleanupFlag(true);
                currentStep++;

                progress.setProgress("Validating Install...", currentStep, totalSteps);

                // Validate VSM
                vsmInstallationController.validateInstall(n1kv);
                currentStep++;

                N1KVLogger.info("Configuring VSM...complete");

                pt.setValidateFlag(true);

            } catch (InstallerException e) {
                setBusy(false);
                showRollbackDialog(3, e.getMessage());
                runner.interrupt();
                return false;
            }

            progress.setProgress("Completing Installation...", currentStep, totalSteps);

            pt.setInstallFlag(true);

            // The one-second pause equals the poller's sleep interval, so the poller gets a pass
            // to show the final checkmark before it is interrupted.
            vsmInstallationController.sleep(1000L);

            runner.interrupt();

            // If user did not choose to do migration, finish the wizard here.
            if(!migrateYes){
                // With migration requested the result is left open, and migrateToDvs finishes it
                // later.
                setBusy(false);
                progress.finished(WizardPanelNavResult.PROCEED);
            }

            return true;
        }

        /**
         * Decides whether the hosts can be migrated to the DVS and stores the answer as
         * migrationReady for migrateToDvs. Readiness needs a valid datacenter, a network
         * configuration the controller accepts for the VSM VMs, and either VUM or a successful VEM
         * install. Returns false at once when no migration was requested, and returns false after
         * a step 3 dialog when the hosts are not ready.
         */
        public boolean prepareForMigration(Map settings, ResultProgressHandle progress) {
        	
        	Boolean migrateYes = (Boolean)ApplicationHelper.getData("migrateNetworks");
        	if(!migrateYes) // if user did not ask for migration, no need to proceed further
        		return false;
        	
            VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

            vsmInstallationController.setDvsUuidInVcHelper();

            boolean validDatacenter;
            boolean diagnosis = false;
            boolean vum = false;
            boolean migrationReady;

            validDatacenter = vsmInstallationController.isDatacenterValid();
            VirtualMachine vms[] = vsmInstallationController.getVsmVms();
            // If the datacenter is invalid, the network and VUM checks are skipped, both results
            // stay false, and currentStep does not advance.
            if(validDatacenter){
            	progress.setProgress("Analyzing Network Configuration...", currentStep, totalSteps);
            	diagnosis = vsmInstallationController.isNetworkConfigurationFine(vms);
            	currentStep++;

            	progress.setProgress("Detecting VUM Installation...", currentStep, totalSteps);
            	vum      = vsmInstallationController.isVumInstalled();

            	// Without VUM, the VEM is installed on the primary VSM's host, then on the
            	// secondary's host only if the first install succeeded and a secondary exists on a
            	// different host. vum then holds the result of the last install attempted.
            	if(!vum){
	                progress.setProgress("Install VEMs using VEM installer...", currentStep, totalSteps);
	                //install vem using the VEM installer
	                vum = vsmInstallationController.installVem(vms[0].getHost());
	                if(vum && vms[1]!=null && !vsmInstallationController.sameHost(vms[0], vms[1])){
	                    //first host succeeded and the secondary vsm is on another host
	                    vum = vsmInstallationController.installVem(vms[1].getHost());
	                }
	            }
            	currentStep++;
            }

            N1KVLogger.info("Datacenter status: " + validDatacenter);
            N1KVLogger.info("Diagnosis status: " + diagnosis);
            N1KVLogger.info("VUM status: " + vum);

            // All three must hold. For example, a valid datacenter and a good diagnosis with a
            // failed VEM install give false, and the caution text is shown.
            migrationReady = (validDatacenter && diagnosis && vum);
            ApplicationHelper.wizData.getDataMap().put("migrationReady", migrationReady);

            if(migrationReady){
                // Only the primary VM's host is passed to the controller here.
                vsmInstallationController.prepareForMigration(vms[0].getHost());
                return true;
            }else{
                String text = "Caution: You cannot migrate this host because: \n";
                text += "* A host must have one or more physical NICs on each vSwitch that you use.\n";
                text += "* The vSwitch must not have any active VMs. \n";
                text += "* The host must not have any Cisco Nexus 1000V VEMs preinstalled on it \n and it must use a VUM-enabled vCenter Server or have supported VIBs in a VSM depot.\n";
                text += "Please see the Nexus 1000V documentation for further information.\n";
                setBusy(false);
                showRollbackDialog(3, text);
                return false;
            }    
        }

        /**
         * Moves host networking onto the Nexus 1000V DVS when migrationReady is true. It adds the
         * hosts, creates system port profiles, migrates physical and virtual adapters, and then
         * completes the process. Each finished step updates its own label directly, because the
         * ProgressThread was already stopped. On success the outcome text is stored as
         * finalMessage and the result is finished; a failure shows a step 4 dialog instead and
         * returns without finishing.
         */
        public void migrateToDvs(Map settings, ResultProgressHandle progress){
            // The three port profile names are passed to both createPortProfiles and
            // completeMigrationProcess, so both calls use the same names.
            String controlPpf = "n1kv-system-control";
            String managementPpf = "n1kv-system-management";
            String packetPpf = "n1kv-system-packet";
            String finalMessage = new String();

            // prepareForMigration stores migrationReady; it is unboxed here, so that stage must
            // run first.
            boolean migrateReady = ((Boolean)ApplicationHelper.wizData.getDataMap().get("migrationReady")).booleanValue();

            if(migrateReady){
                VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

                N1KVLogger.info("Migration eligible.");

                // Rebuilds the progress view so the migration rows and their label fields exist
                // before the steps below change them.
                initProgressComponents();

                VirtualMachine vms[] = vsmInstallationController.getVsmVms();

                boolean sameHost;
                boolean isSecondaryOnDifferentHost;

                VirtualMachine vm1 = vms[0];
                VirtualMachine vm2 = vms[1];

                sameHost = vsmInstallationController.sameHost(vm1, vm2);
                // The secondary counts as on a different host only if a second VM exists and the
                // controller says it is not on the primary's host; a null vm2 gives false.
                isSecondaryOnDifferentHost = !sameHost && vm2 != null;

                try {
                    progress.setProgress("Adding Host to DVS...", currentStep, totalSteps);
                    vsmInstallationController.addHostToDvs(isSecondaryOnDifferentHost,vm1,vm2);
                    addHostBlankIcon.setVisible(false);
                    addHostIcon.setVisible(true);
                    currentStep++;

                    progress.setProgress("Creating Port Profiles...", currentStep, totalSteps);
                    // One N1kv object is passed to both createPortProfiles and
                    // completeMigrationProcess, so both calls work on the same object.
                    N1kv n1kv  = new N1kv();

                    vsmInstallationController.createPortProfiles(n1kv,vms,isSecondaryOnDifferentHost,controlPpf,managementPpf,packetPpf);
                    createPpfBlankIcon.setVisible(false);
                    createPpfIcon.setVisible(true);
                    currentStep++;

                    //migration for physical and virtual adapters
                    ArrayList<String> listof_vmkName = new ArrayList<String>();
                    // The same list objects go to both adapter calls and then to migrate, so
                    // whatever the adapter calls add reaches migrate; the -2 lists belong to the
                    // secondary host. Those three calls must keep this order.
                    ArrayList<String> listof_ppfName = new ArrayList<String>();
                    ArrayList<Vswitch> listof_switches = new ArrayList<Vswitch>();
                    ArrayList<String> listof_uplinkPpfName = new ArrayList<String>();

                    ArrayList<String> listof_vmkName2 = new ArrayList<String>();
                    ArrayList<String> listof_ppfName2 = new ArrayList<String>();
                    ArrayList<Vswitch> listof_switches2 = new ArrayList<Vswitch>();
                    ArrayList<String> listof_uplinkPpfName2 = new ArrayList<String>();

                    vsmInstallationController.migratePhysicalAdapters(isSecondaryOnDifferentHost,vms,listof_switches,listof_uplinkPpfName,listof_switches2,listof_uplinkPpfName2);

                    vsmInstallationController.migrateVirtualAdapters(isSecondaryOnDifferentHost,vms,listof_vmkName,listof_ppfName,listof_vmkName2,listof_ppfName2);

                    //pass here the adapter info retrieved from Host
                    vsmInstallationController.migrate(vms, isSecondaryOnDifferentHost, listof_vmkName, listof_ppfName, listof_switches, listof_uplinkPpfName,
                                                      listof_vmkName2, listof_ppfName2, listof_switches2, listof_uplinkPpfName2);

                    currentStep++;
	                N1KVLogger.info("Migrating Virtual Adapters...done");
	                migrateMainBlankIcon.setVisible(false);
                    migrateMainIcon.setVisible(true);
                    N1KVLogger.info("Migrating All Eligible Adapters Completed");

                    progress.setProgress("Completing Migration Process...", currentStep, totalSteps);

                    vsmInstallationController.completeMigrationProcess(n1kv,vms,controlPpf,managementPpf,packetPpf);

                    //flip up the last step's icon
                    migrateCompleteBlankIcon.setVisible(false);
                    migrateCompleteIcon.setVisible(true);
                    N1KVLogger.info("Completing Migration Process...done");
                    currentStep++;
                    
                } catch (InstallerException e){
                    setBusy(false);
                    showRollbackDialog(4, e.getMessage());
                    return;

                } catch (Exception e){
                    // Unexpected exceptions are logged with their stack trace, and the user sees a
                    // generic message that points to the migration guide.
                    N1KVLogger.severe(ApplicationHelper.stack2string(e));
                    String message ="An error has occurred during migration.";
                    message += " Please see the migration guide to finish the migration process.";
                    showRollbackDialog(4,message);
                    setBusy(false);
                    return;
                }
                finalMessage += "Congratulations, migration completed successfully. ";
                finalMessage += "Please see the installation guide for further details.";
            }else{
                finalMessage += "\n\nThis host is not ready for automated migration.";
                finalMessage += "\n\tThe VC in use must have VUM and the host must have a valid network configuration.";
                finalMessage += "\n\tPlease see the installation guide for further details.";
            }

            ApplicationHelper.wizData.getDataMap().put("finalMessage", finalMessage);
            // Any code that reads this flag must use the key exactly as written here.
            ApplicationHelper.wizData.getDataMap().put("migrationCompelted", true);
            setBusy(false);
            progress.finished(WizardPanelNavResult.PROCEED);
        }

        /**
         * Shows a modal failure dialog whose only button is Abort; choosing it ends the JVM with
         * status 0. If the dialog is closed instead, showOptionDialog returns -1 (CLOSED_OPTION),
         * this method returns, and the caller returns false. The step value states how far the
         * install got, and the Rollback worker uses it to decide what to undo.
         */
        public void showRollbackDialog(int step, String message) {

            // Pop-up the rollback dialog
            Object[] options = {"Abort"};
            // ReviewConfigurationPage.this parents the dialog on the page, because plain this here
            // would be the inner result object.
            int n = JOptionPane.showOptionDialog(ReviewConfigurationPage.this,
                    message,
                    "Installation Failed",
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,     //don't use a custom Icon
                    options,  //the titles of buttons
                    options[0]); //default button title

            // Abort is the only button and sits at index 0, so pressing it returns 0.
            if (n == 0) {
                // User chose Abort
                System.exit(0);
            } else if (n == 1) {
                // Answer is Rollback
                // Create a "rollback in progress" dialog (informative pane) to show what's happening
                JOptionPane pane = new JOptionPane("Attempting rollback of the installation performed so far...\nDo not close this dialog.",
                            JOptionPane.INFORMATION_MESSAGE);
                Object[] rollBackOptions = {"Abort"};
                pane.setOptions(rollBackOptions);
                // Start the rollback in a separate thread
                new Rollback(step, pane).execute();
                // Show the pane
                JDialog dialog = pane.createDialog(ReviewConfigurationPage.this, "Rollback Installation");
                dialog.setVisible(true);

                N1KVLogger.info("Closing the Rollback dialog");
                
                System.exit(0);   
            }
        }

        /**
         * Clears the page and builds the progress view. initProgressComponents also clears the
         * page, so the result is the same either way.
         */
        private void renderProgress(){
            removeAll();
            initProgressComponents();
        }

        /**
         * Wraps an icon in a label. A null icon gives a label with no image, which happens when
         * the images fail to load.
         */
        private JLabel getIconLabel(ImageIcon i) {
            JLabel t = new JLabel();
            t.setIcon(i);
            return t;
        }

        /**
         * Replaces the page content with a column of step rows, one per installation step, plus
         * four more rows when migration was requested. Each row has a checkmark label, hidden at
         * first, and a blank label, shown at first, before the text; the progress code later swaps
         * which one is visible. Sub-steps start with a tab image so they sit indented under their
         * parent row.
         */
        private void initProgressComponents() {
            removeAll();
            updateUI();

            // The constraints must exist before addLastField runs, since it applies
            // lastConstraints to each row.
            initConstraints();
            // This local panel hides the page's form field. All rows go into this new panel,
            // placed at the top of a BorderLayout.
            JPanel form = new JPanel();
            form.setLayout(new GridBagLayout());

            setLayout(new BorderLayout());
            add(form, BorderLayout.NORTH);

            // Setup images for icons
            ImageIcon icon = null;
            ImageIcon iconBlank = null;
            ImageIcon tabbed = null;

            try{
                byte[] icon1 = ApplicationHelper.readResource("/resources/checkmark-small.png");  //Read image data into a byte array.
                byte[] icon2 = ApplicationHelper.readResource("/resources/checkmark-blank.png");
                byte[] icon3 = ApplicationHelper.readResource("/resources/tab-blank.png");
                icon = new ImageIcon(icon1);   // Build image from bytes.
                iconBlank = new ImageIcon(icon2);
                tabbed = new ImageIcon(icon3);
            } catch (Exception e){
                // The three icons are built only after all three reads succeed, so one failed read
                // leaves them all null and the rows show text without images.
                e.printStackTrace();
                N1KVLogger.severe(ApplicationHelper.stack2string(e));
                // Could not load icon files!
            }

            JLabel introText = new JLabel("Installation Progress: ");
            introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont().getSize()));
            // JPanel.add returns the component it was given, so the bold label itself, not the
            // temporary panel, becomes the row.
            addLastField(new JPanel().add(introText), form);

            JLabel tabConfigPgControl = getIconLabel(tabbed);
            JLabel tabConfigPgMgmt = getIconLabel(tabbed);
            JLabel tabConfigPgPacket = getIconLabel(tabbed);
            JLabel tabCheckStatusVirtDevice = getIconLabel(tabbed);
            JLabel tabCheckStatusPropSpec = getIconLabel(tabbed);
            JLabel tabCheckStatusRestart = getIconLabel(tabbed);
            JLabel tabSshConnectRegister = getIconLabel(tabbed);
            JLabel tabSshConnectSvs = getIconLabel(tabbed);
            JLabel tabCleanupRemove = getIconLabel(tabbed);
            JLabel tabCleanupRestart = getIconLabel(tabbed);

            // The blank labels are stored in page fields so ProgressThread and migrateToDvs can
            // hide them later. The tab labels stay local because nothing changes them.
            configPropBlankIcon = getIconLabel(iconBlank);
            configPgBlankIcon = getIconLabel(iconBlank);
            configPgControlBlankIcon = getIconLabel(iconBlank);
            configPgMgmtBlankIcon = getIconLabel(iconBlank);
            configPgPacketBlankIcon = getIconLabel(iconBlank);
            setPropBlankIcon = getIconLabel(iconBlank);
            checkStatusBlankIcon = getIconLabel(iconBlank);
            checkStatusVirtDeviceBlankIcon = getIconLabel(iconBlank);
            checkStatusPropSpecBlankIcon = getIconLabel(iconBlank);
            checkStatusRestartBlankIcon = getIconLabel(iconBlank);
            sshConnectBlankIcon = getIconLabel(iconBlank);
            sshConnectRegisterBlankIcon = getIconLabel(iconBlank);
            sshConnectSvsBlankIcon = getIconLabel(iconBlank);
            cleanupBlankIcon = getIconLabel(iconBlank);
            cleanupRemoveBlankIcon = getIconLabel(iconBlank);
            cleanupRestartBlankIcon = getIconLabel(iconBlank);
            validateBlankIcon = getIconLabel(iconBlank);
            installBlankIcon = getIconLabel(iconBlank);

            // configProp
            JPanel configProp = new JPanel();
            configProp.setLayout(new BoxLayout(configProp, BoxLayout.X_AXIS));
            configPropIcon = new JLabel();
            configPropIcon.setIcon(icon);
            configPropIcon.setVisible(false);
            JLabel configPropText = new JLabel("  Configuring Properties");
            configProp.add(configPropIcon);
            configProp.add(configPropBlankIcon);
            configProp.add(configPropText);
            addLastField(configProp, form);

            JPanel configPg = new JPanel();
            configPg.setLayout(new BoxLayout(configPg, BoxLayout.X_AXIS));
            configPgIcon = new JLabel();
            configPgIcon.setIcon(icon);
            configPgIcon.setVisible(false);
            JLabel configPgText = new JLabel("  Configuring Network");
            configPg.add(configPgIcon);
            configPg.add(configPgBlankIcon);
            configPg.add(configPgText);
            addLastField(configPg, form);

            JPanel configPgControl = new JPanel();
            configPgControl.setLayout(new BoxLayout(configPgControl, BoxLayout.X_AXIS));
            configPgControlIcon = new JLabel();
            configPgControlIcon.setIcon(icon);
            configPgControlIcon.setVisible(false);
            JLabel configPgControlText = new JLabel("  Control VLAN");
            configPgControl.add(tabConfigPgControl);
            configPgControl.add(configPgControlIcon);
            configPgControl.add(configPgControlBlankIcon);
            configPgControl.add(configPgControlText);
            addLastField(configPgControl, form);

            JPanel configPgMgmt = new JPanel();
            configPgMgmt.setLayout(new BoxLayout(configPgMgmt, BoxLayout.X_AXIS));
            configPgMgmtIcon = new JLabel();
            configPgMgmtIcon.setIcon(icon);
            configPgMgmtIcon.setVisible(false);
            JLabel configPgMgmtText = new JLabel("  Management VLAN");
            configPgMgmt.add(tabConfigPgMgmt);
            configPgMgmt.add(configPgMgmtIcon);
            configPgMgmt.add(configPgMgmtBlankIcon);
            configPgMgmt.add(configPgMgmtText);
            addLastField(configPgMgmt, form);

	    // In L3 mode the Packet VLAN row is left out and its label fields are not rebuilt.
	    // ProgressThread checks netConfL3 before it touches them.
	    if(!netConfL3){
              JPanel configPgPacket = new JPanel();
              configPgPacket.setLayout(new BoxLayout(configPgPacket, BoxLayout.X_AXIS));
              configPgPacketIcon = new JLabel();
              configPgPacketIcon.setIcon(icon);
              configPgPacketIcon.setVisible(false);
              JLabel configPgPacketText = new JLabel("  Packet VLAN");
              configPgPacket.add(tabConfigPgPacket);
              configPgPacket.add(configPgPacketIcon);
              configPgPacket.add(configPgPacketBlankIcon);
              configPgPacket.add(configPgPacketText);
              addLastField(configPgPacket, form);
            }

            // setProp ; 1 item
            JPanel setProp = new JPanel();
            setProp.setLayout(new BoxLayout(setProp, BoxLayout.X_AXIS));
            setPropIcon = new JLabel();
            setPropIcon.setIcon(icon);
            setPropIcon.setSize(40, 40);
            setPropIcon.setVisible(false);
            JLabel setPropText = new JLabel("  Setting Properties");
            setProp.add(setPropIcon);
            setProp.add(setPropBlankIcon);
            setProp.add(setPropText);
            addLastField(setProp, form);

            // checkStatus ; 1 item
            JPanel checkStatus = new JPanel();
            checkStatus.setLayout(new BoxLayout(checkStatus, BoxLayout.X_AXIS));
            checkStatusIcon = new JLabel();
            checkStatusIcon.setIcon(icon);
            checkStatusIcon.setSize(40, 40);
            checkStatusIcon.setVisible(false);
            JLabel checkStatusText = new JLabel("  Checking VSM Status");
            checkStatus.add(checkStatusIcon);
            checkStatus.add(checkStatusBlankIcon);
            checkStatus.add(checkStatusText);
            addLastField(checkStatus, form);

            // checkStatus.checkStatusVirtDevice ; 1 item
            JPanel checkStatusVirtDevice = new JPanel();
            checkStatusVirtDevice.setLayout(new BoxLayout(checkStatusVirtDevice, BoxLayout.X_AXIS));
            checkStatusVirtDeviceIcon = new JLabel();
            checkStatusVirtDeviceIcon.setIcon(icon);
            checkStatusVirtDeviceIcon.setSize(40, 40);
            checkStatusVirtDeviceIcon.setVisible(false);
            JLabel checkStatusVirtDeviceText = new JLabel("  Configuring Virtual Device Specification");
            checkStatusVirtDevice.add(tabCheckStatusVirtDevice);
            checkStatusVirtDevice.add(checkStatusVirtDeviceIcon);
            checkStatusVirtDevice.add(checkStatusVirtDeviceBlankIcon);
            checkStatusVirtDevice.add(checkStatusVirtDeviceText);
            addLastField(checkStatusVirtDevice, form);

            // checkStatus.checkStatusPropSpec ; 1 item
            JPanel checkStatusPropSpec = new JPanel();
            checkStatusPropSpec.setLayout(new BoxLayout(checkStatusPropSpec, BoxLayout.X_AXIS));
            checkStatusPropSpecIcon = new JLabel();
            checkStatusPropSpecIcon.setIcon(icon);
            checkStatusPropSpecIcon.setSize(40, 40);
            checkStatusPropSpecIcon.setVisible(false);
            JLabel checkStatusPropSpecText = new JLabel("  Configuring Property Specification");
            checkStatusPropSpec.add(tabCheckStatusPropSpec);
            checkStatusPropSpec.add(checkStatusPropSpecIcon);
            checkStatusPropSpec.add(checkStatusPropSpecBlankIcon);
            checkStatusPropSpec.add(checkStatusPropSpecText);
            addLastField(checkStatusPropSpec, form);

            // checkStatus.checkStatusRestart ; 1 item
            JPanel checkStatusRestart = new JPanel();
            checkStatusRestart.setLayout(new BoxLayout(checkStatusRestart, BoxLayout.X_AXIS));
            checkStatusRestartIcon = new JLabel();
            checkStatusRestartIcon.setIcon(icon);
            checkStatusRestartIcon.setSize(40, 40);
            checkStatusRestartIcon.setVisible(false);
            JLabel checkStatusRestartText = new JLabel("  Powering On VSM");
            checkStatusRestart.add(tabCheckStatusRestart);
            checkStatusRestart.add(checkStatusRestartIcon);
            checkStatusRestart.add(checkStatusRestartBlankIcon);
            checkStatusRestart.add(checkStatusRestartText);
            addLastField(checkStatusRestart, form);

            // sshConnect ; 1 item
            JPanel sshConnect = new JPanel();
            sshConnect.setLayout(new BoxLayout(sshConnect, BoxLayout.X_AXIS));
            sshConnectIcon = new JLabel();
            sshConnectIcon.setIcon(icon);
            sshConnectIcon.setSize(40, 40);
            sshConnectIcon.setVisible(false);
            JLabel sshConnectText = new JLabel("  Establishing SSH Connection (this might take a few minutes)");
            sshConnect.add(sshConnectIcon);
            sshConnect.add(sshConnectBlankIcon);
            sshConnect.add(sshConnectText);
            addLastField(sshConnect, form);

            // sshConnect.sshConnectRegister ; 1 item
            JPanel sshConnectRegister = new JPanel();
            sshConnectRegister.setLayout(new BoxLayout(sshConnectRegister, BoxLayout.X_AXIS));
            sshConnectRegisterIcon = new JLabel();
            sshConnectRegisterIcon.setIcon(icon);
            sshConnectRegisterIcon.setSize(40, 40);
            sshConnectRegisterIcon.setVisible(false);
            JLabel sshConnectRegisterText = new JLabel("  Registering Extension with vCenter");
            sshConnectRegister.add(tabSshConnectRegister);
            sshConnectRegister.add(sshConnectRegisterIcon);
            sshConnectRegister.add(sshConnectRegisterBlankIcon);
            sshConnectRegister.add(sshConnectRegisterText);
            addLastField(sshConnectRegister, form);

            // sshConnect.sshConnectSvs ; 1 item
            JPanel sshConnectSvs = new JPanel();
            sshConnectSvs.setLayout(new BoxLayout(sshConnectSvs, BoxLayout.X_AXIS));
            sshConnectSvsIcon = new JLabel();
            sshConnectSvsIcon.setIcon(icon);
            sshConnectSvsIcon.setSize(40, 40);
            sshConnectSvsIcon.setVisible(false);
            JLabel sshConnectSvsText = new JLabel("  Creating SVS Connection");
            sshConnectSvs.add(tabSshConnectSvs);
            sshConnectSvs.add(sshConnectSvsIcon);
            sshConnectSvs.add(sshConnectSvsBlankIcon);
            sshConnectSvs.add(sshConnectSvsText);
            addLastField(sshConnectSvs, form);

            // cleanup ; 1 item
            JPanel cleanup = new JPanel();
            cleanup.setLayout(new BoxLayout(cleanup, BoxLayout.X_AXIS));
            cleanupIcon = new JLabel();
            cleanupIcon.setIcon(icon);
            cleanupIcon.setSize(40, 40);
            cleanupIcon.setVisible(false);
            JLabel cleanupText = new JLabel("  Cleaning Up the Installation");
            cleanup.add(cleanupIcon);
            cleanup.add(cleanupBlankIcon);
            cleanup.add(cleanupText);
            addLastField(cleanup, form);

            // cleanup.cleanupRemove ; 1 item
            JPanel cleanupRemove = new JPanel();
            cleanupRemove.setLayout(new BoxLayout(cleanupRemove, BoxLayout.X_AXIS));
            cleanupRemoveIcon = new JLabel();
            cleanupRemoveIcon.setIcon(icon);
            cleanupRemoveIcon.setSize(40, 40);
            cleanupRemoveIcon.setVisible(false);
            JLabel cleanupRemoveText = new JLabel("  Removing OVF Properties");
            cleanupRemove.add(tabCleanupRemove);
            cleanupRemove.add(cleanupRemoveIcon);
            cleanupRemove.add(cleanupRemoveBlankIcon);
            cleanupRemove.add(cleanupRemoveText);
            addLastField(cleanupRemove, form);

            // cleanup.cleanupRestart ; 1 item
            JPanel cleanupRestart = new JPanel();
            cleanupRestart.setLayout(new BoxLayout(cleanupRestart, BoxLayout.X_AXIS));
            cleanupRestartIcon = new JLabel();
            cleanupRestartIcon.setIcon(icon);
            cleanupRestartIcon.setSize(40, 40);
            cleanupRestartIcon.setVisible(false);
            JLabel cleanupRestartText = new JLabel("  Deleting Temporary Files");
            cleanupRestart.add(tabCleanupRestart);
            cleanupRestart.add(cleanupRestartIcon);
            cleanupRestart.add(cleanupRestartBlankIcon);
            cleanupRestart.add(cleanupRestartText);
            addLastField(cleanupRestart, form);

            // validate ; 1 item
            JPanel validate = new JPanel();
            validate.setLayout(new BoxLayout(validate, BoxLayout.X_AXIS));
            validateIcon = new JLabel();
            validateIcon.setIcon(icon);
            validateIcon.setSize(40, 40);
            validateIcon.setVisible(false);
            JLabel validateText = new JLabel("  Validating Install");
            validate.add(validateIcon);
            validate.add(validateBlankIcon);
            validate.add(validateText);
            addLastField(validate, form);

            // install ; 1 item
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

            // If user asked for migration; add rows for migration progress
            Boolean migrateYes = (Boolean)ApplicationHelper.getData("migrateNetworks");
            // Migration rows and their label fields are created only when migrateNetworks is true.
            // migrateToDvs changes them only after prepareForMigration has passed that same check.
            if (migrateYes) {

                JLabel tabSshConnectMigrationCheck = getIconLabel(tabbed);
                JLabel tabMigrateMain = getIconLabel(tabbed);
                addHostBlankIcon = getIconLabel(iconBlank);
		        createPpfBlankIcon = getIconLabel(iconBlank);
                migrateMainBlankIcon = getIconLabel(iconBlank);
                migrateCompleteBlankIcon = getIconLabel(iconBlank);

                // migrate ;
                JPanel addHost = new JPanel();
                addHost.setLayout(new BoxLayout(addHost, BoxLayout.X_AXIS));
                addHostIcon = new JLabel();
                addHostIcon.setIcon(icon);
                addHostIcon.setSize(40, 40);
                addHostIcon.setVisible(false);
                JLabel addHostText = new JLabel("  Add Host to Nexus 1000V DVS");
                addHost.add(addHostIcon);
                addHost.add(addHostBlankIcon);
                addHost.add(addHostText);
                addLastField(addHost, form);

                // migrate ;
                JPanel createPpf = new JPanel();
                createPpf.setLayout(new BoxLayout(createPpf, BoxLayout.X_AXIS));
                createPpfIcon = new JLabel();
                createPpfIcon.setIcon(icon);
                createPpfIcon.setSize(40, 40);
                createPpfIcon.setVisible(false);
                JLabel createPpfText = new JLabel("  Creating Port Profiles");
                createPpf.add(createPpfIcon);
                createPpf.add(createPpfBlankIcon);
                createPpf.add(createPpfText);
                addLastField(createPpf, form);

                // migrate.main ; 1 item
                JPanel migrateMain = new JPanel();
                migrateMain.setLayout(new BoxLayout(migrateMain, BoxLayout.X_AXIS));
                migrateMainIcon = new JLabel();
                migrateMainIcon.setIcon(icon);
                migrateMainIcon.setSize(40, 40);
                migrateMainIcon.setVisible(false);
                JLabel migrateMainText = new JLabel("  Migrate Eligible Adapters");
                migrateMain.add(migrateMainIcon);
                migrateMain.add(migrateMainBlankIcon);
                migrateMain.add(migrateMainText);
                addLastField(migrateMain, form);

                // migrate.migrateComplete ; 1 item
                JPanel migrateComplete = new JPanel();
                migrateComplete.setLayout(new BoxLayout(migrateComplete, BoxLayout.X_AXIS));
                migrateCompleteIcon = new JLabel();
                migrateCompleteIcon.setIcon(icon);
                migrateCompleteIcon.setSize(40, 40);
                migrateCompleteIcon.setVisible(false);
                JLabel migrateCompleteText = new JLabel("  Migration Completed");
                migrateComplete.add(migrateCompleteIcon);
                migrateComplete.add(migrateCompleteBlankIcon);
                migrateComplete.add(migrateCompleteText);
                addLastField(migrateComplete, form);
            }
        }
    } //end of inner class

    /**
     * Polls once a second until interrupted. On each pass it derives parent flags from their
     * children, then posts a task to the Swing event thread that swaps the blank label for the
     * checkmark for every flag that is set. In the shown code, flags are only ever set to true and
     * each pass re-applies all set flags, so a missed pass loses nothing. The flags are volatile
     * because the installer thread writes them while this thread and the event thread read them.
     */
    public class ProgressThread implements Runnable {
        private volatile boolean confPropFlag;
        private volatile boolean configPgFlag;
        private volatile boolean configPgControlFlag;
        private volatile boolean configPgMgmtFlag;
        private volatile boolean configPgPacketFlag;
        private volatile boolean setPropFlag;
        private volatile boolean checkStatusFlag;
        private volatile boolean checkStatusVirtDeviceFlag;
        private volatile boolean checkStatusPropSpecFlag;
        private volatile boolean checkStatusRestartFlag;
        private volatile boolean sshConnectFlag;
        private volatile boolean sshConnectRegisterFlag;
        private volatile boolean sshConnectSvsFlag;
        private volatile boolean cleanupFlag;
        private volatile boolean cleanupRemoveFlag;
        private volatile boolean cleanupRestartFlag;
        private volatile boolean validateFlag;
        private volatile boolean installFlag;
        private ResultProgressHandle threadProgress;

        public ProgressThread(ResultProgressHandle tp) {
            threadProgress = tp;
            confPropFlag = false;
            configPgFlag = false;
            configPgControlFlag = false;
            configPgMgmtFlag = false;
            configPgPacketFlag = false;
            setPropFlag = false;
            checkStatusFlag = false;
            checkStatusVirtDeviceFlag = false;
            checkStatusPropSpecFlag = false;
            checkStatusRestartFlag = false;
            sshConnectFlag = false;
            sshConnectRegisterFlag = false;
            sshConnectSvsFlag = false;
            cleanupFlag = false;
            cleanupRemoveFlag = false;
            cleanupRestartFlag = false;
            validateFlag = false;
            installFlag = false;
        }

        public void run() {
            while (!Thread.currentThread().isInterrupted()) {

                try {
                    Thread.currentThread().sleep(1000L);
                } catch (InterruptedException ie) {
                    // Restoring the interrupt status ends the loop at the next check; the pass in
                    // progress still finishes and posts one last update.
                    Thread.currentThread().interrupt();
                }

                // Derived flags: for example, configPgFlag becomes true once control, management
                // and packet are all done. In L3 mode packet never completes, which is why
                // configureVsmAndDvs sets configPgFlag itself.
                if(configPgControlFlag && configPgMgmtFlag && configPgPacketFlag) {
                   configPgFlag = true;
                }

                if(checkStatusVirtDeviceFlag && checkStatusPropSpecFlag && checkStatusRestartFlag){
                   checkStatusFlag = true;
                }

                if(sshConnectRegisterFlag && sshConnectSvsFlag){
                   sshConnectFlag = true;
                }

                if(cleanupRemoveFlag && cleanupRestartFlag){
                   cleanupFlag = true;
                }

                // Swing components are changed only inside invokeLater, on the event thread. The
                // flags are read again when the task runs there.
                SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                if (confPropFlag) {
                    configPropBlankIcon.setVisible(false);
                    configPropIcon.setVisible(true);
                }
                if (configPgFlag) {
                    configPgBlankIcon.setVisible(false);
                    configPgIcon.setVisible(true);
                }
                if (configPgControlFlag) {
                    configPgControlBlankIcon.setVisible(false);
                    configPgControlIcon.setVisible(true);
                }
                if (configPgMgmtFlag) {
                    configPgMgmtBlankIcon.setVisible(false);
                    configPgMgmtIcon.setVisible(true);
                }
	            // The packet row can be absent in L3 mode, so its labels are touched only when
	            // netConfL3 is false.
	            if (configPgPacketFlag && !netConfL3) {
                    configPgPacketBlankIcon.setVisible(false);
                    configPgPacketIcon.setVisible(true);
                }
                if (setPropFlag) {
                    setPropBlankIcon.setVisible(false);
                    setPropIcon.setVisible(true);
                }
                if (checkStatusFlag) {
                    checkStatusBlankIcon.setVisible(false);
                    checkStatusIcon.setVisible(true);
                }
                if (checkStatusVirtDeviceFlag) {
                    checkStatusVirtDeviceBlankIcon.setVisible(false);
                    checkStatusVirtDeviceIcon.setVisible(true);
                }
                if (checkStatusPropSpecFlag) {
                    checkStatusPropSpecBlankIcon.setVisible(false);
                    checkStatusPropSpecIcon.setVisible(true);
                }
                if (checkStatusRestartFlag) {
                    checkStatusRestartBlankIcon.setVisible(false);
                    checkStatusRestartIcon.setVisible(true);
                }
                if (sshConnectFlag) {
                    sshConnectBlankIcon.setVisible(false);
                    sshConnectIcon.setVisible(true);
                }
                if (sshConnectRegisterFlag) {
                    sshConnectRegisterBlankIcon.setVisible(false);
                    sshConnectRegisterIcon.setVisible(true);
                }
                if (sshConnectSvsFlag) {
                    sshConnectSvsBlankIcon.setVisible(false);
                    sshConnectSvsIcon.setVisible(true);
                }
                if (cleanupFlag) {
                    cleanupBlankIcon.setVisible(false);
                    cleanupIcon.setVisible(true);
                }
                if (cleanupRemoveFlag) {
                    cleanupRemoveBlankIcon.setVisible(false);
                    cleanupRemoveIcon.setVisible(true);
                }
                if (cleanupRestartFlag) {
                    cleanupRestartBlankIcon.setVisible(false);
                    cleanupRestartIcon.setVisible(true);
                }
                if (validateFlag) {
                    validateBlankIcon.setVisible(false);
                    validateIcon.setVisible(true);
                }
                if (installFlag) {
                    installBlankIcon.setVisible(false);
                    installIcon.setVisible(true);
                }
                }
                });
            }
        }

        public boolean isValidateFlag() {
            return validateFlag;
        }

        public void setValidateFlag(boolean validateFlag) {
            this.validateFlag = validateFlag;
        }

        public boolean isConfPropFlag() {
            return confPropFlag;
        }

        public void setConfPropFlag(boolean confPropFlag) {
            this.confPropFlag = confPropFlag;
        }

        public boolean isConfigPgFlag() {
            return configPgFlag;
        }

        public void setConfigPgFlag(boolean configPgFlag) {
            this.configPgFlag = configPgFlag;
        }

        public boolean isConfigPgControlFlag() {
            return configPgControlFlag;
        }

        public void setConfigPgControlFlag(boolean configPgControlFlag) {
            this.configPgControlFlag = configPgControlFlag;
        }

        public boolean isConfigPgMgmtFlag() {
            return configPgMgmtFlag;
        }

        public void setConfigPgMgmtFlag(boolean configPgMgmtFlag) {
            this.configPgMgmtFlag = configPgMgmtFlag;
        }

        public boolean isConfigPgPacketFlag() {
            return configPgPacketFlag;
        }

        public void setConfigPgPacketFlag(boolean configPgPacketFlag) {
            this.configPgPacketFlag = configPgPacketFlag;
        }

        public boolean isSetPropFlag() {
            return setPropFlag;
        }

        public void setSetPropFlag(boolean setPropFlag) {
            this.setPropFlag = setPropFlag;
        }

        public boolean isCheckStatusFlag() {
            return checkStatusFlag;
        }

        public void setCheckStatusFlag(boolean checkStatusFlag) {
            this.checkStatusFlag = checkStatusFlag;
        }

        public boolean isCheckStatusVirtDeviceFlag() {
            return checkStatusVirtDeviceFlag;
        }

        public void setCheckStatusVirtDeviceFlag(boolean checkStatusVirtDeviceFlag) {
            this.checkStatusVirtDeviceFlag = checkStatusVirtDeviceFlag;
        }

        public boolean isCheckStatusPropSpecFlag() {
            return checkStatusPropSpecFlag;
        }

        public void setCheckStatusPropSpecFlag(boolean checkStatusPropSpecFlag) {
            this.checkStatusPropSpecFlag = checkStatusPropSpecFlag;
        }

        public boolean isCheckStatusRestartFlag() {
            return checkStatusRestartFlag;
        }

        public void setCheckStatusRestartFlag(boolean checkStatusRestartFlag) {
            this.checkStatusRestartFlag = checkStatusRestartFlag;
        }

        public boolean isSshConnectFlag() {
            return sshConnectFlag;
        }

        public void setSshConnectFlag(boolean sshConnectFlag) {
            this.sshConnectFlag = sshConnectFlag;
        }

        public boolean isSshConnectRegisterFlag() {
            return sshConnectRegisterFlag;
        }

        public void setSshConnectRegisterFlag(boolean sshConnectRegisterFlag) {
            this.sshConnectRegisterFlag = sshConnectRegisterFlag;
        }

        public boolean isSshConnectSvsFlag() {
            return sshConnectSvsFlag;
        }

        public void setSshConnectSvsFlag(boolean sshConnectSvsFlag) {
            this.sshConnectSvsFlag = sshConnectSvsFlag;
        }

        public boolean isCleanupFlag() {
            return cleanupFlag;
        }

        public void setCleanupFlag(boolean cleanupFlag) {
            this.cleanupFlag = cleanupFlag;
        }

        public boolean isCleanupRemoveFlag() {
            return cleanupRemoveFlag;
        }

        public void setCleanupRemoveFlag(boolean cleanupRemoveFlag) {
            this.cleanupRemoveFlag = cleanupRemoveFlag;
        }

        public boolean isCleanupRestartFlag() {
            return cleanupRestartFlag;
        }

        public void setCleanupRestartFlag(boolean cleanupRestartFlag) {
            this.cleanupRestartFlag = cleanupRestartFlag;
        }

        public boolean isInstallFlag() {
            return installFlag;
        }

        public void setInstallFlag(boolean installFlag) {
            this.installFlag = installFlag;
        }

        public ResultProgressHandle getThreadProgress() {
            return threadProgress;
        }

        public void setThreadProgress(ResultProgressHandle threadProgress) {
            this.threadProgress = threadProgress;
        }
    }

    /**
     * SwingWorker that undoes work off the event thread, based on the stage that failed. It then
     * reports the outcome in the information pane from the event thread.
     */
    public class Rollback extends SwingWorker<Boolean, Object> {

        int step;
        JOptionPane pane;

        Rollback(int step, JOptionPane pane) {
            this.step = step;
            this.pane = pane;
        }

        @Override
        protected Boolean doInBackground() {
            // Runs on a worker thread, and done runs afterwards on the event thread.
            return rollBack(step);
        }

        /**
         * Higher step numbers undo more. Case 4 has no break and falls into case 3, so a migration
         * failure also deletes the DVS and powers off and deletes the VMs. Step 2 only deletes the
         * VMs, and step 1 or any other value does nothing. Any exception stops the remaining undo
         * actions and returns false.
         */
        public boolean rollBack(int step) {

            VsmInstallationController vsmInstallationController = ApplicationHelper.getVsmInstallationController();

            try {

                switch(step) {

                    case 4:

                        // Move the vsm vms back to vswitches and undo the migration,
                        // then continue with the step 3 rollback
                        vsmInstallationController.moveVsmVmsToVswitch();
                        vsmInstallationController.undoMigration();

                    case 3:

                        // Rollback steps:
                        // 1. delete vds
                        // 2. powerdown vsm vms
                        // 3. delete vsm vms from disk

                        // Delete this dvs object from vCenter
                        vsmInstallationController.deleteDvs();

                        vsmInstallationController.powerOffVsmVms();

                        // deleteVsmVms is called through the class name, as a static method.
                        VsmInstallationController.deleteVsmVms();
                        break;

                    case 2:

                        // delete the deployed vsm vms
                        VsmInstallationController.deleteVsmVms();
                        break;

                    default:
                        break;
                }
            } catch (InstallerException e) {
                // rollback errors are reported as a failed rollback
                return false;
            } catch (Exception e) {
                return false;
            }

            N1KVLogger.info("Rollback complete.");

            return true;
        }

        @Override
        protected void done() {
            try {
                // get() returns the value from doInBackground. If it throws, the catch leaves the
                // pane unchanged.
                Boolean result = get();
                if (result.booleanValue()) {
                    pane.setMessage("Rollback complete.");
                } else {
                    pane.setMessage("Rollback failed.");
                }
                Object[] options = {"OK"};
                // Swapping the options replaces the Abort button with OK once the rollback has
                // ended.
                pane.setOptions(options);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Builds the three GridBag templates used by the add helpers. lastConstraints ends a row with
     * gridwidth REMAINDER and fills horizontally, and labelConstraints is one cell wide with no
     * extra horizontal weight. middleConstraints uses 1-2, which is -1, the value of
     * GridBagConstraints.RELATIVE, so a middle field sits next to last in its row.
     */
    public void initConstraints() {
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1.0;
        lastConstraints.gridwidth = java.awt.GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets(1,1,1,1);

        // The templates are cloned, so a later change to one does not alter the others.
        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = 1-2;
        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        labelConstraints.weightx = 0;
        labelConstraints.gridwidth = 1;
    }

    /**
     * Null until initConstraints runs, and the add helpers need these set first.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;

    /**
     * The parent must use a GridBagLayout, since its layout is cast to one.
     * GridBagLayout.setConstraints stores a copy of the constraints, so the shared template can be
     * reused for every row.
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

    /**
     * Creates the label, places it with the label constraints, and returns it so the caller can
     * change its text later.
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
     * Subclass hook run by loadInputs before the vSwitch and port group steps. An
     * InstallerException from it ends in a step 1 dialog.
     */
    public abstract void setAssumedInputs() throws InstallerException;

    /**
     * Subclass hook run by loadInputs just before setAssumedInputs.
     */
    public abstract void adaptInputs();

    private boolean dns;
    private boolean netConfBasic;
    private boolean netConfAdv;
    /**
     * Set from portgroupConfig in loadVswitchInfo. The progress view and ProgressThread read it to
     * leave out the packet row.
     */
    private boolean netConfL3;

    /**
     * Each step has a checkmark label and a blank label. The progress code shows the blank at
     * first, then hides it and shows the checkmark once the step is done.
     */
    private JLabel configPropIcon;
    private JLabel configPropBlankIcon;

    private JLabel configPgIcon;
    private JLabel configPgBlankIcon;
    private JLabel configPgControlIcon;
    private JLabel configPgControlBlankIcon;
    private JLabel configPgMgmtIcon;
    private JLabel configPgMgmtBlankIcon;

    private JLabel configPgPacketIcon;
    private JLabel configPgPacketBlankIcon;

    private JLabel setPropIcon;
    private JLabel setPropBlankIcon;

    private JLabel checkStatusIcon;
    private JLabel checkStatusBlankIcon;
    private JLabel checkStatusVirtDeviceIcon;
    private JLabel checkStatusVirtDeviceBlankIcon;
    private JLabel checkStatusPropSpecIcon;
    private JLabel checkStatusPropSpecBlankIcon;
    private JLabel checkStatusRestartIcon;
    private JLabel checkStatusRestartBlankIcon;

    private JLabel sshConnectIcon;
    private JLabel sshConnectBlankIcon;
    private JLabel sshConnectRegisterIcon;
    private JLabel sshConnectRegisterBlankIcon;
    private JLabel sshConnectSvsIcon;
    private JLabel sshConnectSvsBlankIcon;

    private JLabel cleanupIcon;
    private JLabel cleanupBlankIcon;
    private JLabel cleanupRemoveIcon;
    private JLabel cleanupRemoveBlankIcon;
    private JLabel cleanupRestartIcon;
    private JLabel cleanupRestartBlankIcon;

    private JLabel validateIcon;
    private JLabel validateBlankIcon;

    private JLabel installIcon;
    private JLabel installBlankIcon;

    /**
     * These migration fields are created only when migration was requested; see
     * initProgressComponents.
     */
    private JLabel migrateMainIcon;
    private JLabel migrateMainBlankIcon;
    private JLabel addHostIcon;
    private JLabel addHostBlankIcon;
    private JLabel createPpfIcon;
    private JLabel createPpfBlankIcon;

    private JLabel migrateCompleteIcon;
    private JLabel migrateCompleteBlankIcon;

    // Progress counters shared by the installation steps
    private int currentStep;
    /**
     * currentStep and totalSteps are shared by configureVsmAndDvs, prepareForMigration and
     * migrateToDvs; each stage continues counting from where the previous one stopped.
     */
    private int totalSteps;
}
