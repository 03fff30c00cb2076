/*
 * Runs the host side of an installer wizard: it checks SSH access and the SVS connection on a VSM,
 * decides which hosts may take a VEM, installs the VEM VIB on each chosen host and, for the
 * "addToN1k" action, builds port profiles and moves the host's adapters onto the DVS. Nearly all
 * inputs and results pass through the shared wizard data map in ApplicationHelper (keys such as
 * sshIp, vsmPassword, vemInstallAction, moduleMgmtVlan and moduleNativeVlan), and host-side work
 * goes through ApplicationHelper.vcConnection. The "addToN1k" path needs a fixed order: installVem
 * calls prepareVsmForHostAddition once, which stores svs_domain_info and l3HostVlanValue. Then
 * installVemNode runs for each host: setNativeVlanForN1kv, then createPortProfiles, which fills
 * vnicPpfMap and vswitchUplinkPpfMap, then addHostToDvs, and last migrateHost, which reads those
 * two maps back. Most failures become InstallerException messages for the user, and the detail
 * goes only to the log.
 */
package com.cisco.n1kv.installerv2.controllers;

import com.cisco.n1kv.installerv2.objects.HostMgmtInfo;
import com.cisco.n1kv.installerv2.objects.InstallerException;
import com.cisco.n1kv.installerv2.utils.vmware.UpgradeHelper;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.VemHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Module;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.PortProfileInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsDomainInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsVemInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.trilead.ssh2.Connection;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Holds no instance fields, so any instance can run any step once the earlier steps have filled
 * the map keys that step reads.
 */
public class VemInstallationController {

    private static Logger N1KVLogger = java.util.logging.Logger
            .getLogger(VemInstallationController.class.getName());

    /**
     * Attaches ApplicationHelper's file handler to the static logger, so the log lines of this
     * class also reach that handler.
     */
    public static void setHandler() {
        ApplicationHelper.addFileHandler(N1KVLogger);
    }

    /**
     * Waits for an SSH login as "admin" and turns two return codes into user messages: 1 is
     * reported as a wrong IP and 2 as wrong credentials. Any other code returns normally. Null
     * arguments are only logged, not rejected.
     */
    public void validateN1kSshConfiguration(String n1kIp, String n1kPass)
            throws InstallerException {

        if (n1kIp == null) {
            N1KVLogger.info("IP is null");
        }

        if (n1kPass == null) {
            N1KVLogger.info("Password is null");
        }

        try {
            int ret = N1kv.sshWaitForOnlineForVCInstall(n1kIp, "admin", n1kPass, 10);
            if (ret == 1) {
                throw new InstallerException(
                        "Unable to SSH to the provided VSM IP, the VSM IP address you entered is incorrect. Please try again.");
            } else if (ret == 2) {
                throw new InstallerException(
                        "Unable to SSH to the provided VSM IP, the credentials you entered is incorrect. Please try again.");
            }
        } catch (InstallerException e) {
            // Rethrown here so the broader catch below cannot swallow this method's own
            // user-facing errors.
            throw e;
        } catch (Exception e1) {
            // Any other failure is only logged, so the caller carries on as if the check had
            // passed.
            N1KVLogger.info(ApplicationHelper.stack2string(e1));
        }
    }

    /**
     * Fails whenever the VSM reports any SVS connection at all, whatever its status. A failure to
     * fetch the connection is logged and ignored, so an unreachable VSM passes this check.
     */
    public void checkForActiveSvsConnection(String n1kIp, String n1kPass) throws InstallerException {

        UpgradeHelper upHelp = new UpgradeHelper();
        N1KVLogger.info("SSH to VSM begin.");
        upHelp.setVsmIp(n1kIp);
        upHelp.setUser("admin");
        upHelp.setPass(n1kPass);
        SvsConnectionInfo connInfo = null;

        try {
            connInfo = upHelp.sendShowSvsConnection();
            if (connInfo != null) {
                String errorMessage = "An active SVS connection was detected. A VSM supports only one SVS connection.";
                N1KVLogger.warning(errorMessage);
                throw new InstallerException(
                        "An active SVS connection was detected. A VSM supports only one SVS connection.");
            }

        } catch (InstallerException e) {
            throw e;
        } catch (Exception e) {
            N1KVLogger.info("svs conn retrieval exception. continue trying...");
        }

    }

    /**
     * Copies the connection settings that VsmInstallationController holds into the given N1kv
     * before sending them. A false reply becomes an error that points the user to the log files in
     * the JVM's temp directory.
     */
    public void createSvsConnection(N1kv n1kv) throws InstallerException {
        VsmInstallationController vsmInstallationController = ApplicationHelper
                .getVsmInstallationController();

        n1kv.setSvsConnInfo(vsmInstallationController.getSvsConnectionInfo());
        boolean svsResponse = n1kv.sendSvsConnectionConfig();
        if (!svsResponse) {
            String tempDir = System.getProperty("java.io.tmpdir");
            throw new InstallerException(
                    "Error creating the SVS connection. Please check the VC and the installer logs at "
                            + tempDir);
        }
        N1KVLogger.info("SVS Connection created.");

    }

    /**
     * True for every appliance string except "1010" and "1000V_Upgrade". A null argument throws
     * NullPointerException, because equals is called on it.
     */
    public boolean isNexus1000VInstallation(String appliance) {
        if (!appliance.equals("1010") && !appliance.equals("1000V_Upgrade")) {
            return true;
        }
        return false;
    }

    /**
     * Standalone unless RED_ROLE holds exactly "secondary"; a missing key counts as standalone.
     */
    public boolean isStandaloneInstallation() {
        boolean role = true;
        String sysrole = (String) ApplicationHelper.wizData.getDataMap().get("RED_ROLE");
        if (sysrole != null && sysrole.equals("secondary")) {
            role = false;
        }
        return role;
    }

    /**
     * Checks only that the stored sshIp and vsmPassword allow an "admin" login; the connection is
     * closed in the finally block and no session is kept.
     */
    public void connectToVsm() throws IOException {
        Connection conn = new Connection((String) ApplicationHelper.wizData.getDataMap().get(
                "sshIp"));
        boolean flag = false;
        // count starts at 1 and rises after each failed connect, with a one-second pause each
        // time. After the fifth failure it reaches 6, which is greater than 5, so the loop stops
        // after five tries.
        int count = 1;
        do {
            try {
                conn.connect();
                flag = true;
            } catch (Exception e) {
                N1KVLogger.info("Waiting to SSH, ignore timeout exception. #" + count);
                count++;
                if (count > 5) {
                    flag = true;
                }

                try {
                    Thread.currentThread();
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    N1KVLogger.info(ApplicationHelper.stack2string(e1));
                }
            }

        } while (!flag);

        boolean isAuthenticated;
        try {
            isAuthenticated = conn.authenticateWithPassword("admin",
                    (String) ApplicationHelper.wizData.getDataMap().get("vsmPassword"));
        } finally {
            conn.close();
        }
        // A refused login becomes an IOException, so callers handle it like a network error.
        if (isAuthenticated == false) {
            throw new IOException("Authentication failed.");
        }
    }

    /**
     * Builds a new helper from sshIp and vsmPassword on each call, so nothing set on one helper
     * carries over to the next.
     */
    public UpgradeHelper getUpgradeHelper() {
        UpgradeHelper upHelp = new UpgradeHelper();
        upHelp.setVsmIp((String) ApplicationHelper.wizData.getDataMap().get("sshIp"));
        upHelp.setUser("admin");
        upHelp.setPass((String) ApplicationHelper.wizData.getDataMap().get("vsmPassword"));
        return upHelp;

    }

    /**
     * Checks only when the VSM reports a connection with a name. That connection must be
     * "Connected", and its datacenter name is then stored under svs-datacenter-name. With no
     * connection or no name, the method returns normally.
     */
    public void verifySvsConnectionForInstall(UpgradeHelper upHelp) throws InstallerException {

        N1KVLogger.info("SSH to VSM begin.");
        SvsConnectionInfo connInfo = null;

        try {
            connInfo = upHelp.sendShowSvsConnection();
            if (connInfo != null) {
                if (connInfo.getConnectionName() != null) {

                    String state = connInfo.getOpStatus();
                    if (state.equals("Connected")) {
                        N1KVLogger.info("Verified, the SVS connection is connected.");
                        String dcName = connInfo.getDatacenterName();
                        N1KVLogger.info("SVS Datacenter: " + dcName);
                        ApplicationHelper.wizData.getDataMap().put("svs-datacenter-name", dcName);
                    } else {
                        String errorMessage = "An active SVS connection is required for VEM installation.";
                        N1KVLogger.warning(errorMessage);
                        throw new InstallerException(errorMessage);
                    }
                }
            }

        } catch (InstallerException e) {
            // Keeps the status error from being swallowed by the generic catch, which only logs
            // and carries on.
            throw e;
        } catch (Exception e) {
            N1KVLogger.info("svs conn retrieval exception. continue trying...");
        }

    }

    /**
     * Stores the helper under "upgradeHelper" before running the HA check, so the key is set even
     * when the check throws. Stricter than the install variant: a missing connection, a missing
     * status or a failed retrieval all end in the same InstallerException.
     */
    public void verifySvsConnectionForUpgrade(UpgradeHelper upHelp) throws InstallerException, Exception {

        ApplicationHelper.wizData.getDataMap().put("upgradeHelper", upHelp);
        checkHaStatus(upHelp);
        SvsConnectionInfo connInfo = null;
        try {
            connInfo = upHelp.sendShowSvsConnection();
        } catch (Exception e2) {
            // Only logged here: connInfo stays null, so the else branch below raises the error.
            N1KVLogger.info("svs conn retrieval exception. continue trying...");
        }
        if (connInfo != null && connInfo.getOpStatus() != null) {
            String state = connInfo.getOpStatus();

            if (state.equals("Connected")) {
                N1KVLogger.info("Verified, the SVS connection is connected.");
            } else {
                String errorMessage = "Please note, a connected SVS Connection is needed to continue with the upgrade application.";
                N1KVLogger.info(errorMessage);
                throw new InstallerException(
                        "Please note, a connected SVS Connection is needed to continue with the upgrade application.");

            }

        } else {
            String errorMessage = "Please note, a connected SVS Connection is needed to continue with the upgrade application.";
            N1KVLogger.info(errorMessage);
            throw new InstallerException(
                    "Please note, a connected SVS Connection is needed to continue with the upgrade application.");

        }

    }

    /**
     * showRedStatus returns two string arrays, one per entry. The check runs only when both arrays
     * and their first two entries are present. Then the second array's element 1 must be
     * "Standby", and any other value throws. Incomplete data passes silently.
     */
    private void checkHaStatus(UpgradeHelper upHelp) throws InstallerException, Exception {

        Object[] haStatus = upHelp.showRedStatus();

        String sup1[] = (String[]) ((String[]) haStatus[0]);
        String sup2[] = (String[]) ((String[]) haStatus[1]);
        if (sup1 != null && sup2 != null && sup1[0] != null && sup1[1] != null && sup2[0] != null
                && sup2[1] != null) {
            if (!sup2[1].equals("Standby")) {

                String errorMessage = "Please note, only VSM's with HA are supported by the upgrade application.";
                N1KVLogger.info(errorMessage);
                throw new InstallerException(
                        "Please note, only VSM's with HA are supported by the upgrade application.");

            }
        }

    }

    /**
     * Stores the full module map, then groups every module except keys 1 and 2 by software
     * version. Example: modules 3 and 4 on version "A" and module 5 on "B" give {"A": [3, 4], "B":
     * [5]}. The VSM version array is stored last, as initialVersion.
     */
    public void loadPropertiesFromUpgradeHelper(UpgradeHelper upHelp) throws Exception {
        HashMap<Integer, Module> modules = upHelp.getModules();
        ApplicationHelper.wizData.getDataMap().put("modules", modules);
        HashMap<String, ArrayList<Module>> sortedModules = new HashMap<String, ArrayList<Module>>();
        for (Integer key : modules.keySet()) {

            if (key != 1 && key != 2) {
                Module m = modules.get(key);
                if (sortedModules.containsKey(m.getSwVersion())) {
                    sortedModules.get(m.getSwVersion()).add(m);
                } else {
                    ArrayList<Module> newModList = new ArrayList<Module>();
                    newModList.add(m);
                    sortedModules.put(m.getSwVersion(), newModList);
                }
            }
        }
        ApplicationHelper.wizData.getDataMap().put("sortedModules", sortedModules);
        String[] ver = upHelp.getShowVersion();

        ApplicationHelper.wizData.getDataMap().put("initialVersion", ver);
    }

    /**
     * Fetches each node's host version. A failure is logged per node, so one bad host does not
     * stop the rest.
     */
    public void retrieveHostData(List<VemNode> vnList) {
        for (VemNode v : vnList) {
            try {
                ApplicationHelper.vcConnection.retrieveHostVersion(v);
            } catch (Exception e) {
                N1KVLogger.info(ApplicationHelper.stack2string(e));
            }
        }
    }

    /**
     * Asks the VSM at sshIp for its VEM index data; null becomes an InstallerException that the
     * wizard can show.
     */
    public SvsVemInfo retrieveVemData() throws InstallerException {
        SvsVemInfo svi;
        String ipAddress = (String) ApplicationHelper.wizData.getDataMap().get("sshIp");
        svi = VemHelper.getVemIndexInfo(ipAddress);
        if (svi == null) {
            String errorMessage = "Unable to retrieve VEM data. Please check the VSM and try again.";
            N1KVLogger.info(errorMessage);
            throw new InstallerException(errorMessage);
        }
        N1KVLogger.info(svi.toString());
        return svi;
    }

    /**
     * Checks every node instead of stopping at the first miss, so the log names each host without
     * a match before the single exception is thrown. An empty list passes.
     */
    public void checkForMatchingVemInDepot(List<VemNode> vnList, SvsVemInfo svi)
            throws InstallerException {

        boolean allFound = true;
        for (VemNode v : vnList) {
            boolean match = VemHelper.matchVem(svi, v);
            if (match == false) {
                N1KVLogger.info("Matching VEM not found for " + v.getDisplayName());
                allFound = false;
            } else {
                N1KVLogger.info("Matching VEM found for " + v.getDisplayName());

            }
        }
        if (!allFound) {
            String errorMessage = "Matching VEM not found in the VSM depot. Please check the VSM depot or select supported hosts.";
            N1KVLogger.info(errorMessage);
            throw new InstallerException(errorMessage);
        }

    }

    /**
     * Reads the chosen hosts and the action from the wizard map. The VSM is prepared once, and
     * only when there are hosts and the action is "addToN1k".
     */
    public void installVem(Component parentComponent) {
        try {
            ArrayList<VemNode> vnList = (ArrayList<VemNode>) ApplicationHelper.wizData.getDataMap()
                    .get("vemInstallHosts");
            String action = (String) ApplicationHelper.wizData.getDataMap().get("vemInstallAction");

            String tempDir = System.getProperty("java.io.tmpdir");

            if (vnList.size() != 0 && action.equals("addToN1k")) {
                // Prepare the migration settings here
                N1kv n1kv = getN1kv();
                prepareVsmForHostAddition(n1kv);

            }

            // Each host failure opens the abort dialog. Choosing "No" moves on to the next host,
            // so later hosts are still tried.
            for (VemNode v : vnList) {

                try {
                    installVemNode(v, tempDir);
                } catch (InstallerException e) {
                    showAbortDialog(parentComponent, e.getMessage());

                }

            }

        }
        catch (Exception e) {

            // Any other failure, such as a missing map key or an error while preparing the VSM, is
            // only logged, and no host is installed.
            N1KVLogger.info(ApplicationHelper.stack2string(e));

        }

    }

    /**
     * Builds a new N1kv with the "admin" user from sshIp and vsmPassword on each call.
     */
    public N1kv getN1kv() {
        String n1kIp, n1kPass;
        n1kIp = (String) ApplicationHelper.wizData.getDataMap().get("sshIp");

        n1kPass = (String) ApplicationHelper.wizData.getDataMap().get("vsmPassword");
        N1kv n1kv = new N1kv();
        n1kv.setIpAddress(n1kIp);
        n1kv.setUsername("admin");
        n1kv.setPassword(n1kPass);
        return n1kv;
    }

    /**
     * Runs the VIB step unless the action is "addToN1k" and isVumInstalled reports true. Because
     * of the short-circuit OR, isVumInstalled is only queried for "addToN1k".
     */
    private void installVemNode(VemNode v, String tempDir) throws InstallerException {

        HashMap<String, String> vibMap;

        try {
            String action = (String) ApplicationHelper.wizData.getDataMap().get("vemInstallAction");

            if (!action.equals("addToN1k") || !isVumInstalled()) {

                // Unboxed directly, so the key must hold a Boolean. getVibMap stores true there.
                Boolean isVibMapAvailable = (Boolean) ApplicationHelper.getData("isVibMapAvailable");
                if (isVibMapAvailable) {
                    VemHelper.setIsVersion50(v);
                    vibMap = (HashMap<String, String>) ApplicationHelper.getData("vibMap");
                    String hostVersion = v.getVersion();
                    String n1kIp = (String) ApplicationHelper.getData("sshIp");
                    v.setVemUrl("http://" + n1kIp + "/" + vibMap.get(hostVersion));
                    N1KVLogger.info("Found matching VIB for Host version: " + hostVersion);
                    N1KVLogger.info(v.getVemUrl());
                } else {
                    // Without a VIB map, the path comes from the metadata zip in the VEM depot and
                    // is joined to the same base URL.
                    String data = getVemVibPath(v);
                    v.setVemUrl(v.getVemInfo().getBaseUrl() + "/" + data);
                }
                ApplicationHelper.vcConnection.patchHost(v);

                // Checks after patching that a VIB named "vem-v", three digits, then "-n1kv" is
                // now present; how the pattern is matched is up to isVibInstalled.
                final String VEM_MODULE_PATTERN = "vem-v\\d\\d\\d-n1kv";
                if (!ApplicationHelper.vcConnection.isVibInstalled(v, VEM_MODULE_PATTERN)) {
                    throw new InstallerException("VEM was not installed on the host "
                            + v.getObject().getIp() + ".");

                }
            }

            // For "addToN1k" the steps must run in this order: the native VLAN is set first
            // because createPortProfiles reads moduleNativeVlan, and migration reads the profile
            // maps that prepareHostforDvsAddition stores.
            if (action.equals("addToN1k")) {

                // Prepare VSMs here
                String n1kIp, n1kPass;
                n1kIp = (String) ApplicationHelper.wizData.getDataMap().get("sshIp");

                n1kPass = (String) ApplicationHelper.wizData.getDataMap().get("vsmPassword");
                N1kv n1kv = new N1kv();
                n1kv.setIpAddress(n1kIp);
                n1kv.setUsername("admin");
                n1kv.setPassword(n1kPass);
                setNativeVlanForN1kv(v.getObject());

                prepareHostforDvsAddition(n1kv, v.getObject());

                // migrate the host
                migrateHost(v.getObject());

            }
            v.setInstallSuccessful(true);
        } catch (Exception e) {
            N1KVLogger.info(ApplicationHelper.stack2string(e));
            v.setInstallSuccessful(false);
            throw new InstallerException("Adding host " + v.getObject().getIp()
                    + "to Nexus 1000V failed.");

        }
    }

    /**
     * Wraps detectVum with log lines; a false result means the VIB must be installed by this class
     * itself.
     */
    private boolean isVumInstalled() {
        N1KVLogger.info("Detecting VUM Installation...");

        boolean vum = ApplicationHelper.vcConnection.detectVum();
        if (!vum) {
            N1KVLogger.info("VUM not installed. Install VEM using VEM installer.");

        }

        N1KVLogger.info("Detecting VUM Installation...done");
        return vum;

    }

    /**
     * Picks the native VLAN before any port profile is made. Example with moduleMgmtVlan 100: a
     * host on VLAN 100 gets native VLAN 1, and an untagged host (0) gets native VLAN 100. A host
     * on VLAN 200 is only logged, and moduleNativeVlan keeps its earlier value.
     */
    private void setNativeVlanForN1kv(Host h) {
        int mgmtVlan;
        HostMgmtInfo mgmtInfo = ApplicationHelper.vcConnection.getHostManagementInfo(h.getIp());
        mgmtVlan = (Integer) ApplicationHelper.wizData.getDataMap().get("moduleMgmtVlan");

        if (mgmtInfo.mgmtVlan > 0) {
            if (mgmtInfo.mgmtVlan == mgmtVlan) {
                ApplicationHelper.setData("moduleNativeVlan", 1);
            } else {
                N1KVLogger.info("Management VLAN mismatch for host " + h.getIp());
            }

        } else {
            ApplicationHelper.setData("moduleNativeVlan", mgmtVlan);
        }

    }

    /**
     * Retrieve VEM Vib information from the repo.
     * 
     * @throws ParserConfigurationException
     * @throws java.io.IOException
     */
    private String getVemVibPath(VemNode v) throws ParserConfigurationException, IOException {

        // Downloads the depot's metadata zip to <tmp>/n1k_install/metadata.zip and unpacks it into
        // <tmp>/n1k_install/vem. It then reads vmware.xml from there to pick this node's VIB path.
        // Only the unpacked folder is deleted afterwards; the zip stays.
        String data, tempVmwareXmlFile, tempMetadataFile;
        String tempDir = System.getProperty("java.io.tmpdir");
        File tempVemFolder, tempMetadataFolder;
        // Download the vem install file.
        tempMetadataFolder = new File(tempDir + File.separatorChar + "n1k_install");
        VemHelper.downloadFile(getVemFileName(v), tempMetadataFolder, "metadata.zip");
        tempMetadataFile = tempMetadataFolder.toString() + File.separatorChar + "metadata.zip";
        tempVemFolder = new File(tempDir + File.separatorChar + "n1k_install" + File.separatorChar + "vem");
        VemHelper.unzipFile(tempMetadataFile, tempVemFolder);
        tempVmwareXmlFile = tempDir + File.separatorChar + "n1k_install" + File.separatorChar + "vem"
                + File.separatorChar + "vmware.xml";
        data = VemHelper.getVemVibPath(tempVmwareXmlFile, v);
        N1KVLogger.info(data);
        N1KVLogger.info("Deleting VEM files from tmp directory ...");
        VemHelper.deleteDir(tempVemFolder);

        return data;

    }

    private String getVemFileName(VemNode v) {
        StringBuilder url = new StringBuilder();

        url.append(v.getVemInfo().getBaseUrl());
        url.append("/");
        url.append(v.getVemInfo().getFilename());
        N1KVLogger.info("File location: " + url.toString());
        return url.toString();
    }

    /**
     * Only "addToN1k" and "vibOnly" can return true; "noInstall" and any other value return false.
     * A null action throws NullPointerException.
     */
    public boolean isVemInstallEligible(VemNode node) {
        Host h = node.getObject();
        HostMgmtInfo mgmtInfo = new HostMgmtInfo();
        int mgmtVlan;
        boolean installEligible = false;

        String action = (String) ApplicationHelper.wizData.getDataMap().get("vemInstallAction");
        N1KVLogger.info("vemInstallAction : " + action);

        if (action.equals("noInstall")) {

            installEligible = false;
        }

        // A host qualifies for "addToN1k" only if it has a management vmknic and its management
        // VLAN is 0 or equal to moduleMgmtVlan. Example with moduleMgmtVlan 100: a host on 0 or
        // 100 goes on, and a host on 200 is rejected.
        if (action.equals("addToN1k")) {

            N1KVLogger.info("Check Host : " + h.getIp());
            mgmtVlan = (Integer) ApplicationHelper.wizData.getDataMap().get("moduleMgmtVlan");
            N1KVLogger.info("mgmtVlan" + mgmtVlan);
            mgmtInfo = ApplicationHelper.vcConnection.getHostManagementInfo(h.getIp());
            if (mgmtInfo.vmknic != null) {
                if (mgmtInfo.mgmtVlan != mgmtVlan && mgmtInfo.mgmtVlan != 0) {
                    N1KVLogger.info("Host " + h.getIp()
                            + " not eligible - Management VLAN incompatible.");

                } else {

                    retrieveHostVersion(node);
                    // The && chain stops at the first failing check, so the later checks do not
                    // run and their "not eligible" lines are not logged.
                    if (isHostConnected(h) && !isVibInstalled(node)
                            && !isCosHostIfL3(h) && !hasActiveVms(h) && !isHostInMaintenanceMode(h)) {

                        installEligible = true;
                    }
                }
            } else {
                N1KVLogger.info("Host " + h.getIp()
                        + " not eligible - No management vmknic detected.");
            }
        }
        // "vibOnly" skips the VLAN, COS, VM and maintenance checks; it needs only a connected host
        // with no VEM VIB yet.
        if (action.equals("vibOnly")) {

            retrieveHostVersion(node);

            if (isHostConnected(h) && !isVibInstalled(node)) {
                installEligible = true;
            }

            else {
                installEligible = false;
            }
        }

        return installEligible;

    }

    /**
     * Errors are logged as severe and swallowed, so the node may keep no version and the
     * eligibility checks still run.
     */
    private void retrieveHostVersion(VemNode node) {
        try {
            ApplicationHelper.vcConnection.retrieveHostVersion(node);
        } catch (Exception e1) {
            N1KVLogger.severe(ApplicationHelper.stack2string(e1));
        }
    }

    /**
     * Uses the same VIB name pattern as the check after installing. A true result here makes the
     * host ineligible.
     */
    private boolean isVibInstalled(VemNode v) {

        final String VEM_MODULE_PATTERN = "vem-v\\d\\d\\d-n1kv";

        boolean isVibInstalled = ApplicationHelper.vcConnection.isVibInstalled(v,
                VEM_MODULE_PATTERN);
        if (isVibInstalled) {
            N1KVLogger.info("Host " + v.getObject().getIp()
                    + " not eligible - a VIB is already installed.");

        }
        return isVibInstalled;
    }

    /**
     * A true result makes the host ineligible; the reason is logged.
     */
    private boolean isHostInMaintenanceMode(Host host) {

        boolean isMaintenanceMode = ApplicationHelper.vcConnection.isHostInMaintenanceMode(host);
        if (isMaintenanceMode) {
            N1KVLogger.info("Host " + host.getIp()
                    + " not eligible - It is in maintenance mode.");
        }
        return isMaintenanceMode;
    }

    /**
     * A false result, meaning disconnected or not responding, makes the host ineligible.
     */
    private boolean isHostConnected(Host host) {

        boolean isConnected = ApplicationHelper.vcConnection.isHostConnected(host);
        if (!isConnected) {
            N1KVLogger.info("Host " + host.getIp()
                    + " not eligible - It is either disconnected or not responding.");

        }
        return isConnected;
    }

    /**
     * Throws InstallerException when the map is missing or empty, so that the caller falls back to
     * the metadata files; returns false on any other failure. It returns true only after vibMap and
     * isVibMapAvailable have both been stored.
     */
    public boolean getVibMap() throws InstallerException {
        try {
            String n1kIp;

            n1kIp = (String) ApplicationHelper.wizData.getDataMap().get("sshIp");

            HashMap<String, String> vibMap;
            vibMap = VemHelper.getVibMap(n1kIp);
            // A null or empty map is treated as "not found". That exception passes through the
            // first catch below and is rethrown, unlike other failures.
            if (vibMap == null || vibMap.size() == 0) {
                throw new InstallerException("VEM Map file not found on VSM.");
            } else {
                ApplicationHelper.setData("vibMap", vibMap);
                ApplicationHelper.setData("isVibMapAvailable", true);
            }

        } catch (InstallerException e) {
            N1KVLogger.info(e.getMessage());
            throw e;
        } catch (Exception e) {
            N1KVLogger.info("Error finding VIB Map on VSM.");
            N1KVLogger.info(ApplicationHelper.stack2string(e));
            return false;

        }

        return true;

    }

    /**
     * A host with running VMs is excluded; the reason is logged.
     */
    private boolean hasActiveVms(Host h) {
        boolean hasActiveVms = ApplicationHelper.vcConnection.hasActiveVms(h);
        if (hasActiveVms) {
            N1KVLogger.info("Host " + h.getIp() + " not eligible - has active VMs.");
        }
        return hasActiveVms;
    }

    /**
     * Matters only in L3 mode (netConfL3, which must be set, since it is unboxed). A failed check
     * returns true, so a host that cannot be checked is excluded.
     */
    private boolean isCosHostIfL3(Host h) {
        Boolean l3Mode = (Boolean) ApplicationHelper.getData("netConfL3");
        if (l3Mode) {
            try {
                boolean isCosHost = ApplicationHelper.vcConnection.isCostHost(h);
                if (isCosHost) {
                    N1KVLogger.info("Host " + h.getIp()
                            + " not eligible - COS host (L3 mode).");
                    return true;
                } else {
                    return false;
                }
            } catch (Exception e) {
                N1KVLogger.severe(ApplicationHelper.stack2string(e));
                return true;
            }
        } else {
            return false;
        }

    }

    /**
     * Sends the show command to the VSM and logs the raw reply.
     */
    public SvsConnectionInfo getSvsConnInfo(N1kv n1kv) {
        SvsConnectionInfo info = new SvsConnectionInfo();
        String response = n1kv.getShowSvsConnection();
        N1KVLogger.info("First reponse: " + response);

        return info;

    }

    /**
     * Reads the domain XML by plain string search, not with a parser. Example:
     * "<svs_mode>L3</svs_mode>...<intf>mgmt0</intf>" gives mode "L3" and interface "mgmt0". It
     * returns null when svs_mode is missing, or when the mode is L3 and no interface follows.
     */
    public SvsDomainInfo getSvsDomainInfo(N1kv n1kv) throws Exception {

        SvsDomainInfo dInfo = new SvsDomainInfo();
        String svsDomainXml = N1kv.getShowSvsDomain(n1kv.getIpAddress(), n1kv.getUsername(),
                n1kv.getPassword());
        String searchStr = "<svs_mode>";
        int start = svsDomainXml.indexOf(searchStr);
        int end = -1;
        if (start != -1) {
            end = svsDomainXml.indexOf("</svs_mode>", start);
        }
        if (start != -1 && end != -1) {
            String mode = svsDomainXml.substring(start + searchStr.length(), end);
            N1KVLogger.info("SVS Mode: " + mode);
            dInfo.setMode(mode);
        } else {
            return null;
        }

        if (dInfo.getMode().equals("L3")) {
            searchStr = "<intf>";
            // The search for the interface starts at the svs_mode tag, so an <intf> that appears
            // earlier in the text is never picked.
            start = svsDomainXml.indexOf(searchStr, start);
            // String.indexOf treats a negative start as 0, so end can be found even when start is
            // -1. The check below needs both to be valid.
            end = svsDomainXml.indexOf("</intf>", start);
            if (start != -1 && end != -1) {
                String l3interface = svsDomainXml.substring(start + searchStr.length(), end);
                N1KVLogger.info("L3 Interface: " + l3interface);
                dInfo.setL3intf(l3interface);

            } else {
                return null;
            }
        }
        // The control and packet VLANs are optional and are searched from the start of the text;
        // when a tag is absent, that field is simply not set.
        searchStr = "<control_vlan>";
        start = svsDomainXml.indexOf(searchStr);
        end = -1;
        if (start != -1) {
            end = svsDomainXml.indexOf("</control_vlan>", start);
        }
        if (start != -1 && end != -1) {
            String ctrlvlan = svsDomainXml.substring(start + searchStr.length(), end);
            dInfo.setControlVlan(ctrlvlan);
        }

        searchStr = "<packet_vlan>";
        start = svsDomainXml.indexOf(searchStr);
        end = -1;
        if (start != -1) {
            end = svsDomainXml.indexOf("</packet_vlan>", start);
        }
        if (start != -1 && end != -1) {
            String pktvlan = svsDomainXml.substring(start + searchStr.length(), end);
            dInfo.setPacketVlan(pktvlan);
        }
        return dInfo;

    }

    /**
     * Overwrites the connection details on the given N1kv with sshIp, "admin" and vsmPassword from
     * the map. The vNIC profiles are built first because they fill vsVlans, the per-vSwitch VLAN
     * sets that the uplink profiles then trunk.
     */
    public void createPortProfiles(N1kv n1kv, Host h) {
        N1KVLogger.info("Creating Port Profiles...");
        String portProfileNamePrefix;
        ArrayList<Vswitch> migrateVs;
        migrateVs = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get(
                "migrateVswitches");

        HashMap<String, HashSet<String>> vsVlans = new HashMap<String, HashSet<String>>();

        n1kv.setIpAddress((String) ApplicationHelper.wizData.getDataMap().get("sshIp"));
        n1kv.setUsername("admin");
        n1kv.setPassword((String) ApplicationHelper.wizData.getDataMap().get("vsmPassword"));
        N1KVLogger.info("ip " + n1kv.getIpAddress());
        N1KVLogger.info("user " + n1kv.getUsername());
        // Each profile carries this prefixed name when getPortProfileNameIfMatchFound looks for an
        // existing match. A newly sent profile is renamed in the helpers below.
        portProfileNamePrefix = "n1kv-" + h.getIp() + "-pp-";

        // Create the VM Kernel Nic Port Profile
        createVnicPortProfileOnHost(n1kv, h, portProfileNamePrefix, migrateVs, vsVlans);

        // Create the Ethernet Port Profiles
        String l3Vlan;
        l3Vlan = (String) ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue");
        boolean l3UplinkVlan = false;
        // l3HostVlanValue is stored by prepareVsmForHostAddition only in L3 mode, so its presence
        // decides whether the uplink trunks also carry that VLAN.
        if (l3Vlan != null) {
            l3UplinkVlan = true;
        }

        portProfileNamePrefix = "n1kv-" + h.getIp() + "-uplink";

        String vswitchNativeVlan;
        // moduleNativeVlan must already hold an Integer; setNativeVlanForN1kv or an earlier wizard
        // step provides it.
        vswitchNativeVlan = Integer.toString((Integer) ApplicationHelper.wizData.getDataMap().get(
                "moduleNativeVlan"));

        createPnicPortProfileOnHost(n1kv, portProfileNamePrefix, migrateVs, vsVlans, l3UplinkVlan,
                l3Vlan, vswitchNativeVlan);

        N1KVLogger.info("Creating Port Profiles...done");

        N1KVLogger.info("Waiting for 10 seconds for the Port Profiles to be created...");
        try {
            // Waits a fixed ten seconds so the new profiles exist before the host is added to the
            // DVS. An interrupt only prints a stack trace and the method goes on.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        N1KVLogger.info("Done.");

    }

    /**
     * Each vNIC array is read by position: [0] is the key for names and maps, [2] the vmk name,
     * [3] the VLAN text and [5] the owning vSwitch. Only vNICs on a vSwitch listed in migrateVs
     * get a profile and a vnicPpfMap entry.
     */
    private void createVnicPortProfileOnHost(N1kv n1kv, Host host, String portProfileNamePrefix,
            ArrayList<Vswitch> migrateVs, HashMap<String, HashSet<String>> vsVlans) {
        String managementVnic = ApplicationHelper.vcConnection.getHostManagementInfo(host.getIp()).vmknic;
        ArrayList<String[]> hostVnics = ApplicationHelper.vcConnection.retrieveVnics(host);
        SvsDomainInfo dInfo = (SvsDomainInfo) ApplicationHelper.getData("svs_domain_info");
        HashSet<String> dvsVlanSet = new HashSet<String>();
        // In L2 mode the control and packet VLANs are added to the trunk set of each vSwitch that
        // carries a migrated vNIC.
        if (dInfo.getMode().equals("L2")) {
            if (dInfo.getControlVlan() != null) {
                dvsVlanSet.add(dInfo.getControlVlan());
            }
            if (dInfo.getPacketVlan() != null) {
                dvsVlanSet.add(dInfo.getPacketVlan());
            }
        }

        HashMap<String, String> vnicPpfMap = new HashMap<String, String>();
        UpgradeHelper uh = getUpgradeHelper();

        for (String[] vnic : hostVnics) {
            String vmkName = vnic[2];
            String portProfName = portProfileNamePrefix + vnic[0];
            PortProfileInfo ppf = new PortProfileInfo();
            ppf.setName(portProfName);
            ppf.setType("VEthernet");
            ppf.setMode("access");
            Boolean l3Mode = (Boolean) ApplicationHelper.getData("netConfL3");
            // The L3 capability goes only to the host's management vmknic, and only in L3 mode; it
            // later adds "-l3" to the profile name.
            if (l3Mode && managementVnic.equals(vnic[0])) {
                ppf.setL3Capability(true);
            }
            ppf.setMaxPorts(256);
            ppf.setMinPorts(16);
            // -1 stands for "no VLAN". A missing or unparsable value keeps it, which sends the
            // vNIC down the native-VLAN branch below.
            int vlan = -1;
            try {
                vlan = Integer.parseInt(vnic[3]);
            } catch (Exception e) {
                N1KVLogger.warning(ApplicationHelper.stack2string(e));
            }

            boolean add = false;
            if (vnic[5] != null) {
                for (Vswitch vs : migrateVs) {
                    if (vs.getName().equals(vnic[5])) {
                        add = true;
                        break;
                    }
                }
            }

            if (add) {

                // add it to the vswitch-vlan list
                String nativeVnicVswitch = vnic[5];
                // A HashSet per vSwitch, so a VLAN seen on several vNICs of the same vSwitch is
                // trunked only once.
                if (vsVlans.containsKey(nativeVnicVswitch)) {
                    vsVlans.get(nativeVnicVswitch).addAll(dvsVlanSet);
                } else {
                    HashSet<String> aSet = new HashSet<String>();
                    aSet.addAll(dvsVlanSet);
                    vsVlans.put(nativeVnicVswitch, aSet);
                }

                // Add native vlan new ID
                String nativeVnicVlan = Integer.toString((Integer) ApplicationHelper.wizData
                        .getDataMap().get("moduleNativeVlan"));
                // A port group without its own VLAN ID, or with ID 0, uses moduleNativeVlan both
                // as its access VLAN and on its vSwitch's trunk, and that VLAN is created on the
                // VSM.
                if (vlan <= 0) {
                    /*
                     * PortGroup has no built-in VLAN ID. Use the native-vlan ID.
                     */
                    N1KVLogger.info("vSwitch: " + nativeVnicVswitch + " for " + vmkName);
                    N1KVLogger.info("Native VLAN ID: " + nativeVnicVlan);
                    if (vsVlans.containsKey(nativeVnicVswitch)) {
                        vsVlans.get(nativeVnicVswitch).add(nativeVnicVlan);
                    } else {
                        HashSet<String> aSet = new HashSet<String>();
                        aSet.add(nativeVnicVlan);
                        vsVlans.put(nativeVnicVswitch, aSet);
                    }
                    ppf.setAllowedVlan(nativeVnicVlan);
                    ppf.setSystemVlan(nativeVnicVlan);

                    n1kv.sendVlanCreation((Integer) ApplicationHelper.wizData.getDataMap().get(
                            "moduleNativeVlan"));
                } else {
                    /*
                     * PortGroup has built-in VLAN ID.
                     */
                    ppf.setAllowedVlan(Integer.toString(vlan));
                    ppf.setSystemVlan(Integer.toString(vlan));
                    n1kv.sendVlanCreation(vlan);
                    N1KVLogger.info("vSwitch: " + nativeVnicVswitch + " for " + vmkName);
                    N1KVLogger.info("VLAN ID: " + vlan);
                    if (vsVlans.containsKey(nativeVnicVswitch)) {
                        vsVlans.get(nativeVnicVswitch).add(Integer.toString(vlan));
                    } else {
                        HashSet<String> aSet = new HashSet<String>();
                        aSet.add(Integer.toString(vlan));
                        vsVlans.put(nativeVnicVswitch, aSet);
                    }
                }

                // Create this portprofile if necessary
                String ppfName = uh.getPortProfileNameIfMatchFound(n1kv, ppf);
                // When no existing profile matches, a new one is named after its VLAN. Example:
                // VLAN 20 on the L3 management vmknic gives "n1kv-veth-vlan-20-l3"; an untagged
                // vNIC with native VLAN 1 gives "n1kv-veth-vlan-1".
                if (ppfName == null) {
                    String suffix = "";
                    if (vlan <= 0) {
                        suffix = nativeVnicVlan;
                    } else {
                        suffix += vlan;
                    }
                    if (ppf.isL3Capability()) {
                        suffix += "-l3";
                    }
                    ppf.setName("n1kv-veth-vlan-" + suffix);
                    n1kv.sendPortProfileConfig(ppf);
                    uh.addPortProfileToMap(ppf);
                    ppfName = ppf.getName();
                }
                vnicPpfMap.put(vnic[0], ppfName);

            }
        }

        // Stored for migrateVirtualAdapters, which looks up each vNIC's profile by the same
        // vnic[0] key.
        ApplicationHelper.setData("vnicPpfMap", vnicPpfMap);

    }

    /**
     * Makes one trunk uplink profile for each vSwitch in migrateVs and records the profile chosen
     * for each vSwitch name in vswitchUplinkPpfMap.
     */
    private void createPnicPortProfileOnHost(N1kv n1kv, String portProfileNamePrefix,
            ArrayList<Vswitch> migrateVs, HashMap<String, HashSet<String>> vsVlans,
            boolean l3UplinkVlan, String l3Vlan, String vswitchNativeVlan) {
        HashMap<String, String> vswitchUplinkPpfMap = new HashMap<String, String>();

        UpgradeHelper uh = getUpgradeHelper();

        for (int j = 0; j < migrateVs.size(); j++) {
            Vswitch v = migrateVs.get(j);
            // The candidate name holds the vSwitch index and the native VLAN. Example: index 0 and
            // native VLAN 1 give "n1kv-<ip>-uplink0-1".
            String portProfName = portProfileNamePrefix + j + "-" + vswitchNativeVlan;
            PortProfileInfo ppf = new PortProfileInfo();
            ppf.setName(portProfName);
            ppf.setType("Ethernet");
            ppf.setMode("trunk");

            if (vsVlans.containsKey(v.getName())) {

                HashSet<String> vlanList = vsVlans.get(v.getName());

                // Create a comma separated list of vlans
                String list = new String();
                // Joins the set with commas in HashSet order, which is not fixed. Example:
                // {"20","1"} with l3Vlan "100" gives "20,1,100" or "1,20,100". The L3 VLAN is
                // appended only when it is not already in the set.
                for (String s : vlanList) {
                    if (list.length() > 0) {
                        list += ",";
                    }
                    list += s;
                }

                if (l3UplinkVlan) {
                    if (!vlanList.contains(l3Vlan)) {
                        list += "," + l3Vlan;
                    }
                }
                N1KVLogger.info("Trunk vlan list for " + v.getName() + ": " + list);
                ppf.setAllowedVlan(list);
                ppf.setSystemVlan(list);

            } else {
                // A vSwitch with no migrated vNIC gets only the native VLAN on its trunk.
                N1KVLogger.info("Didn't find vlan list for " + v.getName());
                ppf.setAllowedVlan(vswitchNativeVlan);
                ppf.setSystemVlan(vswitchNativeVlan);
            }

            if (v.getNicTeamingPolicy() != null) {
                N1KVLogger.info("Nic Policy: " + v.getNicTeamingPolicy());
                // Source-MAC, source-port-ID and explicit-failover teaming all map to a
                // MAC-pinning channel group. Any other or null policy gets no channel group.
                if (v.getNicTeamingPolicy().equals("loadbalance_srcmac")) {
                    ppf.setChannelGroup(true);
                    ppf.setChannelGroupMode("mac-pinning");
                } else if (v.getNicTeamingPolicy().equals("loadbalance_ip")) {

                    boolean val = false;
                    try {
                        String[] hostVendorInfo = ApplicationHelper.vcConnection
                                .retrieveHostVendorInfo(v.getParent().getIp());
                        if (hostVendorInfo != null) {
                            if (hostVendorInfo[0] != null) {
                                N1KVLogger.info("Host Vendor: " + hostVendorInfo[0]);
                            }

                            if (hostVendorInfo[1] != null) {
                                N1KVLogger.info("Host Model: " + hostVendorInfo[1]);
                            }
                        }
                        // IP-hash teaming always enables the channel group, but it sets MAC
                        // pinning only when Host.checkUCSHost accepts the vendor and model. If the
                        // lookup throws, val stays false and no mode is set.
                        val = Host.checkUCSHost(hostVendorInfo[0], hostVendorInfo[1]);

                        if (!val) {
                            N1KVLogger.info("Not detected to be a UCS Host.");
                        }
                    } catch (Exception e) {
                        N1KVLogger.info(ApplicationHelper.stack2string(e));
                    }

                    ppf.setChannelGroup(true);

                    // For iphash - use mac pinning only in case of UCS host
                    if (val) {
                        ppf.setChannelGroupMode("mac-pinning");
                    }
                } else if (v.getNicTeamingPolicy().equals("loadbalance_srcid")) {
                    ppf.setChannelGroup(true);
                    ppf.setChannelGroupMode("mac-pinning");
                } else if (v.getNicTeamingPolicy().equals("failover_explicit")) {
                    ppf.setChannelGroup(true);
                    ppf.setChannelGroupMode("mac-pinning");
                }

            }

            try {
                // If creating the native VLAN throws, VLAN 1 is created instead. The profile's
                // native VLAN below still uses vswitchNativeVlan.
                n1kv.sendVlanCreation((Integer) ApplicationHelper.wizData.getDataMap().get(
                        "moduleNativeVlan"));
            } catch (Exception e) {
                N1KVLogger.severe("Number format exception when parsing Native VLAN ID for vSwitch. Defaulting to 1.");
                n1kv.sendVlanCreation(1);
            }
            ppf.setNativeVlan(vswitchNativeVlan);

            String ppfName = uh.getPortProfileNameIfMatchFound(n1kv, ppf);
            // A new uplink profile is numbered one past the VSM's current count of Ethernet
            // profiles. Example: 3 existing gives "n1kv-eth-4".
            if (ppfName == null) {
                int count = uh.getEthernetPortProfileCount(n1kv);
                count++;
                ppf.setName("n1kv-eth-" + count);
                n1kv.sendPortProfileConfig(ppf);
                uh.addPortProfileToMap(ppf);
                ppfName = ppf.getName();

            }
            vswitchUplinkPpfMap.put(v.getName(), ppfName);
        }

        // Stored for migratePhysicalAdapters, which looks up each vSwitch's uplink profile by
        // name.
        ApplicationHelper.setData("vswitchUplinkPpfMap", vswitchUplinkPpfMap);

    }

    /**
     * Must run before any host's port profiles are built. It stores svs_domain_info, which
     * createVnicPortProfileOnHost reads, and in L3 mode stores the management VLAN as the string
     * l3HostVlanValue, which goes onto the uplink trunks. It also passes the DVS UUID to
     * vcConnection. It returns true or throws.
     */
    public boolean prepareVsmForHostAddition(N1kv n1kv) throws Exception {
        ApplicationHelper.getVsmInstallationController();

        long mgmtVlan = (Integer) ApplicationHelper.wizData.getDataMap().get("moduleMgmtVlan");

        // The mode is read below without a null check, so a domain reply without svs_mode stops
        // this step with an exception.
        SvsDomainInfo dInfo = getSvsDomainInfo(n1kv);

        UpgradeHelper upHelp = new UpgradeHelper();

        upHelp.setVsmIp(n1kv.getIpAddress());
        upHelp.setUser("admin");
        upHelp.setPass(n1kv.getPassword());
        SvsConnectionInfo connInfo = null;

        connInfo = upHelp.sendShowSvsConnection();
        // With no SVS connection, dvs_uuid is left unset and vcConnection gets no UUID.
        if (connInfo != null) {
            String uuid = connInfo.getUuid();
            ApplicationHelper.wizData.getDataMap().put("dvs_uuid", uuid);
            ApplicationHelper.vcConnection.setDvsUuid(uuid);
        }

        if (dInfo.getMode().equals("L3")) {
            ApplicationHelper.wizData.getDataMap()
                    .put("l3HostVlanValue", Long.toString(mgmtVlan));
        }

        ApplicationHelper.setData("svs_domain_info", dInfo);

        return true;

    }

    /**
     * Puts all of the host's vSwitches under migrateVswitches before createPortProfiles reads that
     * key, so every vSwitch is set up for migration. The profiles must exist before the host joins
     * the DVS. Exceptions pass through unchanged.
     */
    public boolean prepareHostforDvsAddition(N1kv n1kv, Host h) throws Exception {

        try {

            // Getting the host vswitch
            ArrayList<Vswitch> hostVswitch = ApplicationHelper.vcConnection.getSwitches(h);
            ApplicationHelper.wizData.getDataMap().put("migrateVswitches", hostVswitch);

            createPortProfiles(n1kv, h);

            addHostToDvs(h);

        } catch (Exception e) {
            throw e;
        }

        return true;
    }

    /**
     * Logs "done" only when addHostDvs returns normally; any exception passes through unchanged.
     */
    public void addHostToDvs(Host h) throws Exception {

        N1KVLogger.info("Adding Host to DVS...");
        try {
            ApplicationHelper.vcConnection.addHostDvs(h);
        } catch (Exception e) {
            throw e;
        }
        N1KVLogger.info("Adding Host to DVS...done");

    }

    /**
     * Builds two pairs of parallel lists: vSwitch i goes with uplink profile i, and vmk name i
     * goes with vNIC profile i. Both rely on the maps that createPortProfiles stored for this same
     * host.
     */
    private void migrateHost(Host h) throws InstallerException {
        ArrayList<String> listof_vmkName = new ArrayList<String>();
        ArrayList<String> listof_ppfName = new ArrayList<String>();
        ArrayList<Vswitch> listof_switches = new ArrayList<Vswitch>();
        ArrayList<String> listof_uplinkPpfName = new ArrayList<String>();

        // Add physical adapters to array list
        migratePhysicalAdapters(listof_switches, listof_uplinkPpfName, h);

        // Add virtual adapters to array list
        migrateVirtualAdapters(listof_vmkName, listof_ppfName, h);
        migrate(h, listof_vmkName, listof_ppfName, listof_switches, listof_uplinkPpfName);

    }

    /**
     * Adds every vSwitch in migrateVswitches in list order. A vSwitch missing from
     * vswitchUplinkPpfMap is paired with a null profile name.
     */
    private void migratePhysicalAdapters(ArrayList<Vswitch> listof_switches,
            ArrayList<String> listof_uplinkPpfName, Host h) {
        String portProfileNamePrefix;
        ArrayList<Vswitch> migrateVs;
        migrateVs = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get(
                "migrateVswitches");
        portProfileNamePrefix = "n1kv-" + h.getIp() + "-uplink";
        String vswitchNativeVlan;
        vswitchNativeVlan = Integer.toString((Integer) ApplicationHelper.wizData.getDataMap().get(
                "moduleNativeVlan"));
        HashMap<String, String> vswitchUplinkPpfMap = (HashMap<String, String>) ApplicationHelper
                .getData("vswitchUplinkPpfMap");

        for (int i = 0; i < migrateVs.size(); i++) {
            Vswitch v = migrateVs.get(i);
            String portProfName = vswitchUplinkPpfMap.get(v.getName());
            listof_switches.add(v);
            listof_uplinkPpfName.add(portProfName);

        }
    }

    /**
     * Reads the host's vNICs again and applies the same vSwitch filter as
     * createVnicPortProfileOnHost, so each vmk name here lines up with the profile made for it.
     */
    private void migrateVirtualAdapters(ArrayList<String> listof_vmkName,
            ArrayList<String> listof_ppfName, Host h) {
        ArrayList<Vswitch> migrateVs;
        migrateVs = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get(
                "migrateVswitches");
        String portProfileNamePrefix = "n1kv-" + h.getIp() + "-pp-";
        HashMap<String, String> vnicPpfMap = (HashMap<String, String>) ApplicationHelper
                .getData("vnicPpfMap");
        ArrayList<String[]> hostVnics = ApplicationHelper.vcConnection.retrieveVnics(h);

        for (String[] vnic : hostVnics) {
            String vmkName = vnic[2];
            String portProfName = vnicPpfMap.get(vnic[0]);
            boolean add = false;
            if (vnic[5] != null) {
                for (Vswitch vs : migrateVs) {
                    if (vs.getName().equals(vnic[5])) {
                        add = true;
                        break;
                    }
                }
            }

            if (add) {

                listof_vmkName.add(vmkName);
                listof_ppfName.add(portProfName);

            }
        }
    }

    /**
     * Converts the lists to arrays in the same order, so the index pairing holds, and hands them
     * to autonomousMoveToDvs. Any failure is logged as severe and becomes an error that points the
     * user to the migration guide.
     */
    public void migrate(Host h, ArrayList<String> listof_vmkName,
            ArrayList<String> listof_ppfName, ArrayList<Vswitch> listof_switches,
            ArrayList<String> listof_uplinkPpfName) throws InstallerException {

        try {
            N1KVLogger.info("Starting migration finally...");
            String ip = null;
            String subnet = null;

            // convert the arraylists into array[]
            String[] ppfNames = listof_ppfName.toArray(new String[listof_ppfName.size()]);
            String[] vmkNames = listof_vmkName.toArray(new String[listof_vmkName.size()]);

            Vswitch[] array_switches = listof_switches.toArray(new Vswitch[listof_switches.size()]);
            String[] array_uplinks = listof_uplinkPpfName.toArray(new String[listof_uplinkPpfName
                    .size()]);

            ApplicationHelper.vcConnection.autonomousMoveToDvs(h, vmkNames, ppfNames, array_switches,
                    array_uplinks, false, null, null);

        } catch (Exception e) {

            N1KVLogger.severe(ApplicationHelper.stack2string(e));

            throw new InstallerException(
                    "An error has occurred during migration: Unable to move network adapters. Please see the migration guide to finish the migration process.");

        }

    }

    /**
     * "Yes" is option index 0 and ends the whole JVM through System.exit(0). "No", or closing the
     * dialog (which returns -1), simply returns, and installVem goes on with the next host.
     */
    public void showAbortDialog(Component parentComponent, String message) {
        Object[] options = {
                "Yes", "No"
        };
        int n = JOptionPane.showOptionDialog(parentComponent, message + "\nDo you want to abort?",
                "Adding to Nexus 1000v failed", JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
        if (n == 0) {

            System.exit(0);

        }

    }

}
