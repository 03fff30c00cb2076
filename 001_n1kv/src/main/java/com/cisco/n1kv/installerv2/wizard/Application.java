/*
 * Starts a Swing installer wizard: main sets up file logging, picks the installer kind from the
 * first argument, builds the matching wizard and shows it in a frame. The wizard pages and this
 * class talk only through the static ApplicationHelper.wizData map; this code writes keys such as
 * "appType", "vemInstall" and "vcInstall" there, and later reads keys such as "complete",
 * "svsConnInfo", "migrateNetworks" and "vemInstallHosts". When the wizard finishes,
 * BackgroundResultCreator turns those keys into the text Summary shown at the end. Closing the
 * window or cancelling through WRR starts a separate installer jar and then exits the process.
 */
package com.cisco.n1kv.installerv2.wizard;

import com.cisco.n1kv.installerv2.controllers.VemInstallationController;
import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.VemHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Summary;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class Application {

    private static Logger N1KVLogger = Logger.getLogger(Application.class.getName());


    /**
     * Runs from setupWizard before the wizard is built, so the look and feel and the sidebar image
     * key are already in UIManager when the wizard is created.
     */
    public void init() {
        setupLookAndFeel();
        setupSidebarImage();
    }

    /**
     * A failure to read the image is only logged; the wizard then runs without a sidebar image.
     */
    private void setupSidebarImage() {
        try {
            UIManager.put("wizard.sidebar.image", 
                          ImageIO.read(getClass().getResource("/resources/n1kv_logo_BANNER.png")));
                } catch (IOException e1) {
                        e1.printStackTrace();
                        N1KVLogger.severe(ApplicationHelper.stack2string(e1));                        
                }
    }
    /**
     * Each failure is logged and startup goes on with Swing's current look and feel.
     */
    private static void setupLookAndFeel() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());                
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            N1KVLogger.severe(ApplicationHelper.stack2string(e));
        } catch (InstantiationException e) {
            e.printStackTrace();
            N1KVLogger.severe(ApplicationHelper.stack2string(e));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            N1KVLogger.severe(ApplicationHelper.stack2string(e));
        } catch (UnsupportedLookAndFeelException e) {
            e.printStackTrace();
            N1KVLogger.severe(ApplicationHelper.stack2string(e));
        }
    }

    public void stop() {
        System.exit(2);
    }

    public void destroy() {
        System.exit(3);
    }

    /**
     * Logging is set up first so every later step can log, and "appType" is stored before launch
     * so wizard pages can read it from the shared map.
     */
    public static void main(String[] args) throws Exception {

        setupLogging();

        String appType = getAppTypeByArguments(args);
        ApplicationHelper.wizData.getDataMap().put("appType", appType);

        logStartOfApplication(appType);

        launchApplication(appType, null);
    }
    /**
     * The shared file handler is created and handed to ApplicationHelper before the steps that
     * attach loggers through it.
     */
    static void setupLogging() {
        setupLoggingForApplication();

        setupLoggingForThisClass();
        
        setupLoggingForHelperClasses();
    }
    
    private static void setupLoggingForApplication() {
        FileHandler fh = createLogFileHandler();

        ApplicationHelper.setFileHandler(fh);
    }

    private static void setupLoggingForThisClass() {
        ApplicationHelper.addFileHandler(N1KVLogger);
    }

    private static void setupLoggingForHelperClasses() {
        
        VcHelper.setHandler();
        VemHelper.setHandler();
        VsmInstallationController.setHandler();
        VemInstallationController.setHandler();
    }
    
    /**
     * In the pattern, %t is the system temp directory and %u a number that keeps concurrent files
     * apart; the yyMMddHHmm stamp is ten digits at minute precision, and append mode means a run
     * in the same minute adds to an existing file. On any failure this returns null.
     */
    private static FileHandler createLogFileHandler() {
        FileHandler fh = null;

        try {
            String timeStamp = new SimpleDateFormat("yyMMddHHmm").format(new Date());

            fh = new FileHandler("%t/N1KV_Installer_" + timeStamp + "_%u.log", true);
            fh.setFormatter(new SimpleFormatter());
        } catch (Exception e) {
            e.printStackTrace();
            N1KVLogger.severe(ApplicationHelper.stack2string(e));
        }

        return fh;
    }

    /**
     * Only the exact, case-sensitive values "VEM" and "VC" select those kinds; no arguments, a
     * null first argument or anything else, such as "vem", gives "VSM".
     */
    private static String getAppTypeByArguments(String[] args) {
        String appType = "VSM";
        if (args.length > 0 && args[0] != null) {
            String app = args[0];

            if (app.equals("VEM")) {
                appType = "VEM";
            } else if (app.equals("VC")) {
                appType = "VC";
            } 
        }

        return appType;
    }

    /**
     * The temp directory is logged because the log file pattern in createLogFileHandler writes
     * under %t.
     */
    static void logStartOfApplication(String appType) {
        Date now = new Date(System.currentTimeMillis());

        N1KVLogger.info("Application Instance Started at " + now.toString() + " Type: " + appType);

        N1KVLogger.info("Application Logs at location : " + System.getProperty("java.io.tmpdir"));
    }

    /**
     * vsmType is passed through only to the VSM brancher; main passes null.
     */
    static void launchApplication(String appType, String vsmType) {

        setupWizard();
        launchWizard(appType, vsmType);
    }

    /**
     * "appliance" and the loaded properties must be in place before the brancher builds its pages
     * in launchWizard.
     */
    private static void setupWizard() {
        ApplicationHelper.wizData.getDataMap().put("appliance", "1000V");

        ApplicationHelper.loadProperties();
        Application a = new Application();

        a.init();
    }

    /**
     * WRR receives the cancel and finish events from the displayed wizard.
     */
    private static void launchWizard(String appType, String vsmType) {
        Wizard wiz = getWizardByAppType(appType, vsmType);
        JFrame frame = getFrame();

        WizardDisplayer.installInContainer(frame, null, wiz, null, null, new WRR());
    }

    /**
     * The VEM and VC branches also set a flag in the shared map that
     * BackgroundResultCreator.createSummary later reads; the VSM branch sets neither, so its
     * summary falls to the VSM case.
     */
    private static Wizard getWizardByAppType(String appType, String vsmType) {
        if (appType.equals("VEM")) {
            N1KVLogger.info("Appliance: Nexus 1000V VEM");
            ApplicationHelper.wizData.getDataMap().put("vemInstall", Boolean.TRUE);

            VemInstallerBrancher brancher = new VemInstallerBrancher();
            return brancher.createWizard();

        } else if (appType.equals("VC")) {
            N1KVLogger.info("Appliance: Nexus 1000V VC");
            ApplicationHelper.wizData.getDataMap().put("vcInstall", Boolean.TRUE);

            VcInstallerBrancher brancher = new VcInstallerBrancher();
            return brancher.createWizard();
        } else {
            N1KVLogger.info("Appliance: Nexus 1000V standard");

            VsmInstallerBrancher brancher = new VsmInstallerBrancher(vsmType);

            return brancher.createWizard();
        }
    }

    /**
     * The frame is made visible before the wizard is installed into it; closing it relaunches the
     * installer jar and then exits with status 0.
     */
    private static JFrame getFrame() {
        Dimension d = getWindowDimensionsByOs();
        JFrame frame = new JFrame("Cisco Nexus 1000V Installer App");

        frame.setSize(d);
        frame.setResizable(true);
        frame.setVisible(true);
        frame.addWindowListener(new WindowAdapter() {
            @Override 
            public void windowClosing(WindowEvent winEvt) {   
                launchInstaller();
                System.exit(0);
            }
        });
        
        return frame;
    }
    // Relaunches the main installer jar
    private static void launchInstaller() 
    {
	try 
        {
        String[] command= new String[3];
	    command[0]= "java";
	    command[1]= "-jar";
        command[2]= "Nexus1000V-install_CNX.jar";
        Runtime.getRuntime().exec(command);
	} 
        catch (IOException ex) 
        {
            Logger.getLogger(Application.class.getName()).log(Level.SEVERE, null, ex);
	} 
    }
    
    /**
     * The match is case-sensitive: "Linux" contains "nux" and gets 950x700, while names such as
     * "Windows 10" or "Mac OS X" reach 850x650, through the first branch or the last.
     */
    private static Dimension getWindowDimensionsByOs() {
        String operatingSystem = System.getProperty("os.name");
        N1KVLogger.info("OS: " + operatingSystem);

        int width = 0;
        int height = 0;

        if (operatingSystem.indexOf("win") >= 0) {
            width = 850;
            height = 650;
        } else if (operatingSystem.indexOf("nix") >= 0 || operatingSystem.indexOf("nux") >= 0) {
            width = 950;
            height = 700;
        } else {
            width = 850;
            height = 650;
        }

        return new Dimension(width, height);
    }

    public static WRP getWRP() {
        return new WRP();
    }

    /**
     * finish hands back a deferred result, so the summary is built later in
     * BackgroundResultCreator.start; cancel exits with status 0 without relaunching, unlike
     * WRR.cancelled.
     */
    public static class WRP implements WizardPage.WizardResultProducer {
        public Object finish(Map wizardData) throws WizardException {
            return new BackgroundResultCreator(wizardData);   
        }

        public boolean  cancel(Map settings) {
            System.err.println("CANCELLED: ");
            System.exit(0);
            return true;
        }

    }

    /**
     * Receiver passed to installInContainer: on cancel it relaunches the installer jar before
     * exiting, and a finished wizard needs no action here.
     */
    public static class WRR implements WizardResultReceiver {
        public void cancelled(Map wizardData) {
            System.err.println("CANCELLED: ");
            // Relaunch the installer when the wizard is cancelled
            launchInstaller();
            System.exit(0);
        }

        public void finished(Object wizardData) {
        }

    }

    /**
     * Passed to every BackgroundResultCreator as the abortable flag of DeferredWizardResult.
     */
    static boolean abortable = true;

    /**
     * Ignores the map it is given and reads everything from ApplicationHelper.wizData, which the
     * wizard pages fill in.
     */
    static class BackgroundResultCreator extends DeferredWizardResult {

        /**
         * Read once when the class loads and quoted in every "see the log files" message.
         */
        static String tempDir = System.getProperty("java.io.tmpdir");
        private volatile boolean aborted;

        public BackgroundResultCreator(Map wizardData) {
            super(abortable);
        }

        /**
         * Aborting ends the whole process with status 1.
         */
        public void abort() {
            aborted = false;
            System.exit(1);
        }



        /**
         * Reports completion right away with the finished summary, with no step-by-step progress.
         */
        public void start(Map wizardData, ResultProgressHandle progress) {
            progress.finished(createSummary(wizardData));
        }

        /**
         * The VEM flag is checked first, then the VC flag; with neither set, the VSM summary is
         * used.
         */
        private Object createSummary(Map wizardData) {

            if (isVemInstallation()) {
                return getVemInstallationSummary();
            } else if (isVcInstallation()) {
                return getVcInstallationSummary();
            } else {
                return getVsmInstallationSummary();
            }
        }


        /**
         * Both a missing key and Boolean.FALSE give false.
         */
        private boolean isVemInstallation() {
            Boolean b = (Boolean) ApplicationHelper.wizData.getDataMap().get("vemInstall");

            if (b != null && b) {
                return true;
            }

            return false;
        }

        private boolean isVcInstallation() {
            Boolean b = (Boolean) ApplicationHelper.wizData.getDataMap().get("vcInstall");

            if (b != null && b) {
                return true;
            }

            return false;
        }

        /**
         * Reading "complete": if it is absent the run counts as a success, Boolean.FALSE gives the
         * failure summary, and Boolean.TRUE gives a null result.
         */
        private Object getVsmInstallationSummary() {
            Object o = ApplicationHelper.wizData.getDataMap().get("complete");

            if (o == null) {
                return getSuccessfulVsmInstallationSummary();
            } else if (((Boolean) o).equals(Boolean.FALSE)) {
                return getFailedVsmInstallationSummary();
            } else {
                return null;
            }
        }

        /**
         * The success text is the connection and login part followed by the migration and VEM
         * part.
         */
        private Summary getSuccessfulVsmInstallationSummary() {
            String outputMessage = "";
            outputMessage += getInitialVsmInstallationSummary();
            outputMessage += getMigrationSummary();
            Summary summary = Summary.create(outputMessage, "Completed Successfully");
            return summary;
        }

        /**
         * "svsConnInfo" must be present here, because getConnectionInfoSummary reads from it
         * without a null check.
         */
        private String getInitialVsmInstallationSummary() {
            String msg = "Initial Virtual Supervisor Module installation Completed Successfully\n\n";

            SvsConnectionInfo info = (SvsConnectionInfo) ApplicationHelper.wizData.getDataMap().get("svsConnInfo");
            msg += getConnectionInfoSummary(info);

            msg += getVsmInfo();
            
            msg += "\n\nInitial VSM Installation has completed.\n";

            return msg;
        }
        private String getVsmInfo() {
            String msg = "\n\nYou can login to VSM using the following credentials:\n";
            msg += "VSM IP: "  + ApplicationHelper.getData("mgmtIp");
            msg += "\nUsername: admin";
            msg += "\nPassword: <set by user, or is the same as username in case of Standard installation>";
            return msg;
        }
        /**
         * The log location hint is added only when the operational status, trimmed and compared
         * case-insensitively, is neither "connected" nor "in progress"; for example " Disconnected
         * " gets the hint, and the status must not be null.
         */
        private String getConnectionInfoSummary(SvsConnectionInfo info) {
            String msg = "";
            msg += "connection " + info.getConnectionName();
            msg += "\n\tip address: " + info.getRemoteIpAddress();
            msg += "\n\tremote port: " + info.getRemotePort();
            msg += "\n\tprotocol: " + info.getProtocol();
            msg += "\n\tcertificate: " + "default";
            msg += "\n\tdatacenter name: " + info.getDatacenterName();
            msg += "\n\tDVS uuid: " + info.getUuid();
            msg += "\n\tconfig status: " + info.getConfigStatus();
            msg += "\n\toperational status: " + info.getOpStatus();
            msg += "\n\tsync status: " + info.getSyncStatus();
            msg += "\n\tversion: " + info.getVcVersion();

            N1KVLogger.info("Operational Status: " + info.getOpStatus());

            N1KVLogger.info("The tmp dir is: " + tempDir);
            if (!info.getOpStatus().trim().equalsIgnoreCase("connected") && !info.getOpStatus().trim().equalsIgnoreCase("in progress")) {
                msg += getMessageAboutInstallationLogLocation();
            }

            return msg;
        }
        
        private String getMessageAboutInstallationLogLocation() {
            return "\n\nPlease see the installation log files at: " + tempDir;
        }

        /**
         * Four outcomes: migrate and VEM skipped gives the final message, the migration lists and
         * the other-hosts hint; migrate and VEM done gives the final message, the lists and the
         * VEM summary; no migrate and VEM skipped gives only the hint; no migrate and VEM done
         * gives only the VEM summary.
         */
        private String getMigrationSummary() {
            String msg = "";
            // "migrateNetworks" must be present, since it is unboxed. An absent "vemInstallAction"
            // (the host-list sequence has no VEM step) counts as skipped.
            boolean migrateNetworks = (Boolean) ApplicationHelper.wizData.getDataMap().get("migrateNetworks");
            Object vemInstallAction = ApplicationHelper.getData("vemInstallAction");
            boolean vemInstallSkipped = vemInstallAction == null || vemInstallAction.equals("noInstall");

            if (migrateNetworks) {
                msg += getVsmInstallationFinalMessage();

                // Each list is optional; a missing one adds nothing.
                ArrayList<String> migrationSummaryN1k = (ArrayList<String>) ApplicationHelper.wizData.getDataMap().get("migrationSummaryN1k");
                ArrayList<String> migrationSummaryVnic = (ArrayList<String>) ApplicationHelper.wizData.getDataMap().get("migrationSummaryVnic");
                ArrayList<String> migrationSummaryPnic = (ArrayList<String>) ApplicationHelper.wizData.getDataMap().get("migrationSummaryPnic");

                if (migrationSummaryN1k != null) {
                    msg += getVsmMigrationSummary(migrationSummaryN1k);
                }
                if (migrationSummaryVnic != null) {
                    msg += getVnicMigrationSummary(migrationSummaryVnic);
                }

                if (migrationSummaryPnic != null) {
                    msg += getPnicMigrationSummary(migrationSummaryPnic);
                }
                
                // Message that explains how to go about installing on other hosts
                if (vemInstallSkipped) {
                    msg += getInstallOnOtherHostsMessage();
                }
            } else if (vemInstallSkipped) {
                msg += getInstallOnThisHostMessage();
            }

            if (!vemInstallSkipped) {
                msg += "\n\n" + getVemInstallationSummaryMessage();
            }

            return msg;
        }

        private String getVsmInstallationFinalMessage() {
            return (String) ApplicationHelper.wizData.getDataMap().get("finalMessage");
        }

        /**
         * Indices 0 to 5 are read as from/to pairs for control, management and packet; for example
         * [a, b, c, d] gives "Control migrated from a to b." and "Management migrated from c to
         * d."; entries past index 5 are only logged.
         */
        private String getVsmMigrationSummary(List<String> migrationSummaryN1k) {
            String msg = "";
            
            msg += "\n\tVSM VM Network Configuration:";
            
            for (int i = 0; i < migrationSummaryN1k.size(); i++) {
                
                switch (i) {
                    case 0: // Control
                        msg += "\n\t\tVSM Control migrated from " + migrationSummaryN1k.get(i);
                        break;
                    case 1:
                        msg += " to " + migrationSummaryN1k.get(i) + ".";
                        break;
                    case 2: // Management
                        msg += "\n\t\tVSM Management migrated from " + migrationSummaryN1k.get(i);
                        break;
                    case 3:
                        msg += " to " + migrationSummaryN1k.get(i) + ".";
                        break;
                    case 4: // Packet
                        msg += "\n\t\tVSM Packet migrated from " + migrationSummaryN1k.get(i);
                        break;
                    case 5:
                        msg += " to " + migrationSummaryN1k.get(i) + ".";
                        break;
                    default:
                        N1KVLogger.info("Reached default switch case. You shouldn't be here.");
                }
            }

            return msg;
        }

        /**
         * Entries are read as (adapter, target) pairs, and the i++ skips the target already
         * printed; for example [vm1, pg1, vm2] gives "vm1 migrated to pg1" and then "vm2 migrated
         * to " with nothing after it.
         */
        private String getVnicMigrationSummary(List<String> migrationSummaryVnic) {
            String msg = "";
            
            if (migrationSummaryVnic.size() > 0) {
                msg += "\n\n\tVirtual Network Adapters Migrated:";
            }
            
            for (int i = 0; i < migrationSummaryVnic.size(); i++) {
                msg += "\n\t\t" + migrationSummaryVnic.get(i) + " migrated to ";
                
                if ((i + 1) < migrationSummaryVnic.size()) {
                    msg += migrationSummaryVnic.get(i + 1);
                    i++;
                }
            }

            return msg;
        }

        /**
         * Same pairing as the virtual adapter list: even indices are sources, odd indices are
         * their targets.
         */
        private String getPnicMigrationSummary(List<String> migrationSummaryPnic) {
            String msg = "";
            
            if (migrationSummaryPnic.size() > 0) {
                msg += "\n\n\tPhysical Network Adapters Migrated:";
            }
            
            for (int i = 0; i < migrationSummaryPnic.size(); i++) {
                msg += "\n\t\t" + migrationSummaryPnic.get(i) + " migrated to ";
                
                if ((i + 1) < migrationSummaryPnic.size()) {
                    msg += migrationSummaryPnic.get(i + 1);
                    i++;
                }
            }

            return msg;
        }

        private String getInstallOnOtherHostsMessage() {
            String msg = "";
            
            msg += "\n\nYou can install VEM software on other hosts by re-running the installer and selecting the 'VEM Installation' option.";
            
            return msg;
        }

        private String getInstallOnThisHostMessage() {
            String msg = "";
            
            msg += "\n\nYou can install VEM software on other hosts by re-running the installer and selecting the 'VEM Installation' option.";
            
            return msg;
        }

        /**
         * A missing "errorDetail" is joined into the text as "null"; the log location and the
         * final message follow it.
         */
        private Summary getFailedVsmInstallationSummary() {
            String outputMessage = "Error During Initial VSM Installation\n\n";

            String detail = (String) ApplicationHelper.wizData.getDataMap().get("errorDetail");
            outputMessage += detail + '\n' + '\n';

            N1KVLogger.info("The tmp dir is: " + tempDir);
            outputMessage += getMessageAboutInstallationLogLocation();
            outputMessage += '\n';
                                
            outputMessage += getVsmInstallationFinalMessage();

            Summary summary = Summary.create(outputMessage, "Installation Failed");
            return summary;
        }

        private Summary getVemInstallationSummary() {
            Summary summary = Summary.create(getVemInstallationSummaryMessage(), "Nexus 1000V VEM Install Summary");
            return summary;
        }
        
        /**
         * Used both for a standalone VEM run and inside the VSM summary when a VEM install was not
         * skipped.
         */
        private String getVemInstallationSummaryMessage() {
            String outputMessage = "VEM Installation Complete\n\n";

            outputMessage += getVemHostsSummary();

            N1KVLogger.info("VEM Install Summary: " + outputMessage);

            N1KVLogger.info("The tmp dir is: " + tempDir);

            outputMessage += getMessageAboutInstallationLogLocation();

            return outputMessage;
        }

        /**
         * "vemInstallHosts" must be present; an empty list yields only the header line.
         */
        private String getVemHostsSummary() 
        {
            String msg = "VEM Host / Status";
            ArrayList<VemNode> vnList = (ArrayList<VemNode>) ApplicationHelper.wizData.getDataMap().get("vemInstallHosts");
            
            for (int i = 0; i < vnList.size(); i++) 
            {
                msg += getVemNodeStatus(vnList.get(i), i);
            }
            
            return msg;
        }

        /**
         * The zero-based index is shown one-based, so index 0 prints "VEM #1".
         */
        private String getVemNodeStatus(VemNode vn, int index) 
        {
            String msg = "";
            boolean installStatus = vn.isInstallSuccessful();

            msg += "\n\tVEM #" + (index + 1) + ": " + vn.getDisplayName() + ". Install status: ";
            
            if (installStatus) 
            {
                msg += "Success";
            } 
            else 
            {
                msg += "Failure";
            }
            
            return msg;
        }
       

        /**
         * Unlike the VSM path, a missing "svsConnInfo" is allowed and leaves only the header line.
         */
        private Summary getVcInstallationSummary() {
            String outputMessage = "SVS Connection Configuration Complete" + "\n" + "\n";

            SvsConnectionInfo info = (SvsConnectionInfo) ApplicationHelper.wizData.getDataMap().get("svsConnInfo");
            if (info != null) {
                outputMessage += getConnectionInfoSummary(info);
            }

            Summary summary = Summary.create(outputMessage, "Nexus 1000V Configuration Summary");
            return summary;
        }
    }

}
