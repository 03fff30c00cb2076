/*
 * Starts the installer wizard as a desktop program. main reads a mode from args[0]: "VEM", "VC",
 * or the default "VSM". It records that mode in the shared VSMInstallWizard.wizData map, builds a
 * wizard from the matching brancher and shows it in a fixed-size JFrame. When the user finishes,
 * WRP.finish returns a BackgroundResultCreator, whose start builds a text Summary from entries
 * that wizard pages have left in that same map, choosing the VSM, VC or VEM report from the flags
 * main stored. A non-null second argument marks a start from the launch pad; in that case closing
 * the frame or cancelling through WRR first runs launchInstaller, then exits.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Summary;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

public class jnlpmain
{

    private static final long serialVersionUID = 1L;
    /**
     * Shared by every nested class and by main; main attaches VSMInstallWizard's file handler to
     * it, so these messages go to the installer log file as well.
     */
    private static Logger N1KVLogger = Logger.getLogger(jnlpmain.class.getName());

    /**
     * Stores the banner image in UIManager under "wizard.sidebar.image", where the wizard reads
     * its sidebar picture; main calls this before creating the wizard. If the read fails, the
     * error is printed and logged, and the wizard still opens without the image.
     */
    public void init()
    {
        try
        {
            //get the wizard_images
            UIManager.put("wizard.sidebar.image", ImageIO.read(getClass().getResourceAsStream("/resources/n1kv_logo_BANNER.png")));
        } catch (IOException ex)
        {
            ex.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(ex));
        }
    }

    /**
     * Ends the JVM with status 2. Abort, stop and destroy in this class use statuses 1, 2 and 3,
     * so the exit code shows which path ended the run.
     */
    public void stop()
    {
        System.exit(2);
    }

    public void destroy()
    {
        System.exit(3);
    }

    /**
     * Result producer handed to each brancher. finish defers the summary work to
     * BackgroundResultCreator; cancel ends the process at once with status 0.
     */
    protected static class WRP implements WizardPage.WizardResultProducer
    {

        /**
         * from {@link WizardPage.WizardResultProducer}
         *
         * @param wizardData all the data that the user input. This is obtained via
         * Map settings = WizardPage.getWizardData ();
         */
        @Override
        public Object finish(Map wizardData) throws WizardException
        {
            // The wizard library calls the returned object's start method with a progress handle
            // to obtain the final result shown to the user.
            return new BackgroundResultCreator(wizardData);
        }

        /**
         * from {@link WizardPage.WizardResultProducer}
         */
        @Override
        public boolean cancel(Map settings)
        {
            System.err.println("CANCELLED: 1");
            System.exit(0);
            return true;
        }
    }

    /**
     * Receives the displayer's callbacks. isLaunchPad is main's second argument, which is null
     * when the program was started with fewer than two arguments.
     */
    private static class WRR implements WizardResultReceiver
    {

        public WRR(String isLaunchPad)
        {
            this.isLaunchPad = isLaunchPad;
        }
        String isLaunchPad = null;

        @Override
        public void cancelled(Map wizardData)
        {
            N1KVLogger.info("1: " + isLaunchPad);
            // Under a launch-pad start, a cancel restarts the launch-pad jar before this process
            // exits, so the user is not left with no window.
            if (isLaunchPad != null)
            {
                launchInstaller();
            }
            System.exit(0);
        }

        @Override
        public void finished(Object wizardData)
        {
        }
    }
    /**
     * This is the object that does the "back ground work". To do this we return
     * and instance of {@link DeferredWizardResult}.
     */
    static boolean abortable = true;

    /**
     * Deferred result built with abortable set to true; abort does not return control to the
     * wizard but ends the JVM with status 1.
     */
    static class BackgroundResultCreator extends DeferredWizardResult
    {

        private volatile boolean aborted;

        public BackgroundResultCreator(Map wizardData)
        {
            super(abortable);
        }

        @Override
        public void abort()
        {
            aborted = false;
            System.exit(1);
        }

        @Override
        public void start(Map wizardData, ResultProgressHandle progress)
        {
            // Building the summary is only string work, so it is done in one step and handed
            // straight to progress.finished, with no intermediate progress reported.
            progress.finished(createSummary(wizardData));
        }

        /**
         * Picks the report from two flags. vemInstall is true whenever the "vemInstall" key is
         * present, whatever its value; vcInstall is true only when "vcInstall" holds Boolean.TRUE.
         * The VSM report runs only when neither flag is set; VC wins over VEM when both are set.
         * For example, main in VEM mode stores vemInstall=true and no vcInstall, so the final else
         * builds the VEM report.
         */
        private Object createSummary(Map wizardData)
        {
            Object type = VSMInstallWizard.wizData.getDataMap().get("vemInstall");
            boolean vemInstall = false;
            boolean vcInstall = false;
            if (type == null)
            {
                vemInstall = false;
            }
            else
            {
                vemInstall = true;
            }

            // for virtual center install
            Boolean b = (Boolean) VSMInstallWizard.wizData.getDataMap().get("vcInstall");
            if(b != null && b)
            {
                vcInstall = true;
            }

            // The VSM report branches on the "complete" entry. When it is absent, the success text
            // is built; when it is Boolean.FALSE, the failure text is built; when it is
            // Boolean.TRUE, neither branch runs and the method reaches the final return of null.
            if (!vemInstall && !vcInstall)
            {
                //VSM Install
                Object o = VSMInstallWizard.wizData.getDataMap().get("complete");
                // "finalMessage" is appended to the success text only when networks were migrated,
                // but it is always appended to the failure text.
                String msg = (String) VSMInstallWizard.wizData.getDataMap().get("finalMessage");
                if (o == null)
                {
                    String outputMessage = "Initial VSM Installation Completed Successfully" + "\n\n";
                    //if no error occurred
                    SvsConnectionInfo info = (SvsConnectionInfo) VSMInstallWizard.wizData.getDataMap().get("svsConnInfo");
                    //complete message code
                    outputMessage += "connection " + info.getConnectionName();
                    outputMessage += "\n\tip address: " + info.getRemoteIpAddress();
                    outputMessage += "\n\tremote port: " + info.getRemotePort();
                    outputMessage += "\n\tprotocol: " + info.getProtocol();
                    outputMessage += "\n\tcertificate: default";
                    outputMessage += "\n\tdatacenter name: " + info.getDatacenterName();
                    outputMessage += "\n\tDVS uuid: " + info.getUuid();
                    outputMessage += "\n\tconfig status: " + info.getConfigStatus();
                    outputMessage += "\n\toperational status: " + info.getOpStatus();
                    outputMessage += "\n\tsync status: " + info.getSyncStatus();
                    outputMessage += "\n\tversion: " + info.getVcVersion();

                    String tempDir = System.getProperty("java.io.tmpdir");
                    N1KVLogger.info("Operational Status: " + info.getOpStatus());
                    N1KVLogger.info("The tmp dir is: " + tempDir);
                    // The status is trimmed and compared ignoring case. "connected" and "in
                    // progress" count as healthy; any other status adds a pointer to the log
                    // directory. For example, " Connected " adds nothing, while "disconnected"
                    // appends the temp-directory path.
                    if (!(info.getOpStatus().trim().equalsIgnoreCase("connected") || info.getOpStatus().trim().equalsIgnoreCase("in progress")))
                    {
                        //error occurs
                        outputMessage += "\n\nPlease see the installation log files at: ";
                        outputMessage += tempDir;
                    }
                    outputMessage += "\n\nInitial VSM Installation has completed.\n";

                    // "migrateNetworks" must hold a Boolean at this point; unboxing a missing
                    // entry throws NullPointerException. Every migration section below also
                    // depends on it being true.
                    boolean migrateNetworks = (Boolean) VSMInstallWizard.wizData.getDataMap().get("migrateNetworks");
                    if(migrateNetworks)
                    {
                        outputMessage += msg;
                    }

                    ArrayList<String> migrationSummaryN1k = (ArrayList<String>) VSMInstallWizard.wizData.getDataMap().get("migrationSummaryN1k");
                    ArrayList<String> migrationSummaryVnic = (ArrayList<String>) VSMInstallWizard.wizData.getDataMap().get("migrationSummaryVnic");
                    ArrayList<String> migrationSummaryPnic = (ArrayList<String>) VSMInstallWizard.wizData.getDataMap().get("migrationSummaryPnic");

                    if(migrationSummaryN1k != null && migrateNetworks)
                    {
                        outputMessage += "\n\tVSM VM Network Configuration:";
                        // The N1k list is read by position as from/to pairs: 0 and 1 for control,
                        // 2 and 3 for management, 4 and 5 for packet. Any entry past index 5 is
                        // only logged. For example, [A, B, C, D] yields "VSM Control migrated from
                        // A to B." and "VSM Management migrated from C to D."
                        for(int i =0;i<migrationSummaryN1k.size();i++)
                        {
                            switch(i)
                            {
                                case 0:
                                    outputMessage += "\n\t\tVSM Control migrated from " + migrationSummaryN1k.get(i);
                                    break;
                                case 1:
                                    outputMessage += " to " + migrationSummaryN1k.get(i) + ".";
                                    break;
                                case 2:
                                    outputMessage += "\n\t\tVSM Management migrated from " + migrationSummaryN1k.get(i);
                                    break;
                                case 3:
                                    outputMessage += " to " + migrationSummaryN1k.get(i) + ".";
                                    break;
                                case 4:
                                    outputMessage += "\n\t\tVSM Packet migrated from " + migrationSummaryN1k.get(i);
                                    break;
                                case 5:
                                    outputMessage += " to " + migrationSummaryN1k.get(i) + ".";
                                    break;
                                default:
                                    N1KVLogger.info("Reached default switch case. You shouldn't be here.");
                            }
                        }
                    }
                    if(migrationSummaryVnic != null && migrateNetworks)
                    {
                        // The heading is written only when the list has entries, so an empty list
                        // adds no text at all.
                        if(migrationSummaryVnic.size() > 0)
                        {
                            outputMessage += "\n\n\tVirtual Network Adapters Migrated:";
                        }
                        // Entries are taken as adapter/target pairs; the inner i++ together with
                        // the loop's own step moves two places at a time. With an odd count, the
                        // last line ends in "migrated to " with no target. For example, [nicA,
                        // pg1, nicB] gives "nicA migrated to pg1" and then "nicB migrated to ".
                        for(int i = 0;i<migrationSummaryVnic.size();i++)
                        {
                            outputMessage += "\n\t\t" + migrationSummaryVnic.get(i) + " migrated to ";
                            if(i+1<migrationSummaryVnic.size())
                            {
                                outputMessage += migrationSummaryVnic.get(i+1);
                                i++;
                            }
                        }
                    }

                    if(migrationSummaryPnic != null && migrateNetworks)
                    {
                        if(migrationSummaryPnic.size() > 0)
                        {
                            outputMessage += "\n\n\tPhysical Network Adapters Migrated:";
                        }
                        // Uses the same pairing rule as the virtual adapters above: two entries
                        // per line, and a lone last entry prints without a target.
                        for(int i = 0;i<migrationSummaryPnic.size();i++)
                        {
                            outputMessage += "\n\t\t" + migrationSummaryPnic.get(i)+ " migrated to ";
                            if(i+1<migrationSummaryPnic.size())
                            {
                                outputMessage += migrationSummaryPnic.get(i+1);
                                i++;
                            }
                        }
                    }

                    // The two hints differ only in wording, "other hosts" against "this host";
                    // both give the same VEM command line.
                    if(migrateNetworks)
                    {
                        outputMessage += "\n\n\tYou can install VEM software on other hosts using VEM installer.";
                        outputMessage += "\n\tSyntax : java -jar Nexus1000V-install.jar VEM";
                    }
                    else
                    {
                        outputMessage += "\n\n\tYou can install VEM software on this host using VEM installer.";
                        outputMessage += "\n\tSyntax : java -jar Nexus1000V-install.jar VEM";
                    }

                    // The second argument of Summary.create becomes the summary's result object,
                    // and the text is what the wizard shows on its final page.
                    Summary summary = Summary.create(outputMessage, "Completed Successfully");
                    return summary;
                }
                else if (((Boolean) o).equals(Boolean.FALSE))
                {
                    //if an error occurred
                    String outputMessage = "Error During Initial VSM Installation" + "\n\n";
                    // A missing "errorDetail" is concatenated as the text "null".
                    String detail = (String) VSMInstallWizard.wizData.getDataMap().get("errorDetail");
                    outputMessage += detail + '\n' + '\n';
                    String tempDir = System.getProperty("java.io.tmpdir");
                    N1KVLogger.info("The tmp dir is: " + tempDir);

                    outputMessage += "Please see the installation log files at: ";
                    outputMessage += tempDir;
                    outputMessage += '\n';
                    outputMessage += msg;
                    Summary summary = Summary.create(outputMessage, "Installation Failed");
                    return summary;
                }
            }
            else if(vcInstall == true)
            {
                //VC Install
                String outputMessage = "SVS Connection Configuration Complete" + "\n\n";
                SvsConnectionInfo info = (SvsConnectionInfo) VSMInstallWizard.wizData.getDataMap().get("svsConnInfo");
                // Unlike the VSM branch, a missing "svsConnInfo" entry here produces only the
                // header line instead of failing.
                if(info != null)
                {
                    //complete message code
                    outputMessage += "connection " + info.getConnectionName();
                    outputMessage += "\n\tip address: " + info.getRemoteIpAddress();
                    outputMessage += "\n\tremote port: " + info.getRemotePort();
                    outputMessage += "\n\tprotocol: " + info.getProtocol();
                    outputMessage += "\n\tcertificate: default";
                    outputMessage += "\n\tdatacenter name: " + info.getDatacenterName();
                    outputMessage += "\n\tDVS uuid: " + info.getUuid();
                    outputMessage += "\n\tconfig status: " + info.getConfigStatus();
                    outputMessage += "\n\toperational status: " + info.getOpStatus();
                    outputMessage += "\n\tsync status: " + info.getSyncStatus();
                    outputMessage += "\n\tversion: " + info.getVcVersion();

                    String tempDir = System.getProperty("java.io.tmpdir");
                    N1KVLogger.info("Operational Status: " + info.getOpStatus());
                    N1KVLogger.info("The tmp dir is: " + tempDir);
                    if (!(info.getOpStatus().trim().equalsIgnoreCase("connected") || info.getOpStatus().trim().equalsIgnoreCase("in progress")))
                    {
                        //error occurs
                        outputMessage += "\n\nPlease see the installation log files at: ";
                        outputMessage += tempDir;
                    }
                }
                Summary summary = Summary.create(outputMessage, "Nexus 1000V Configuration Summary");
                return summary;
            }
            else
            {
                //VEM Install
                String outputMessage = "VEM Installation Complete" + "\n\n";
                outputMessage += "VEM Host / Status";
                // "vemInstallHosts" must be present. Hosts are numbered from 1, so with two hosts
                // the first line reads "VEM #1: <display name>. Install status: Success" or
                // "Failure".
                ArrayList<VemNode> vnList = (ArrayList<VemNode>) VSMInstallWizard.wizData.getDataMap().get("vemInstallHosts");
                for (int i = 0; i < vnList.size(); i++ )
                {
                    boolean installStatus = vnList.get(i).isInstallSuccessful();
                    outputMessage += "\n\t" + "VEM " + "#" + (i + 1) + ": " + vnList.get(i).getDisplayName() + ". Install status: ";
                    if(installStatus)
                        outputMessage += "Success";
                    else
                        outputMessage += "Failure";
                }
                String tempDir = System.getProperty("java.io.tmpdir");
                // The summary is logged before the log-directory hint is added, so the log holds
                // only the per-host results.
                N1KVLogger.info("VEM Install Summary: " + outputMessage);
                N1KVLogger.info("The tmp dir is: " + tempDir);
                // The VEM report always points to the log directory, whether the hosts succeeded
                // or failed.
                outputMessage += "\n\nPlease see the installation log files at: ";
                outputMessage += tempDir;
                Summary summary = Summary.create(outputMessage, "Nexus 1000V VEM Install Summary");
                return summary;
                //end VEM Install
            }
            return null;
        }
    }

    /**
     * Starts "java -jar" on the launch-pad jar as a separate process, resolved against the current
     * working directory, and does not wait for it to finish. If the process fails to start, the
     * failure is only logged at SEVERE.
     */
    private static void launchInstaller()
    {
        try
        {
            String[] command = new String[3];
            command[0] = "java";
            command[1] = "-jar";
            command[2] = "Nexus1000V-launchPad.jar";
            Runtime.getRuntime().exec(command);
        } catch (IOException ex)
        {
            Logger.getLogger(jnlpmain.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Counts calls to main; every call after the first returns at once, so the logging and frame
     * setup run only once per JVM.
     */
    private static int counter = 0;
    public static void main(String[] args) throws Exception
    {
        counter++;
        if(counter > 1)
            return;

        FileHandler fh = null;
        try
        {
            // In the FileHandler pattern, %t expands to the system temp directory and %u to a
            // number that keeps concurrent instances apart; true appends to an existing log. If
            // creation fails, fh stays null and is still passed on below.
            fh = new FileHandler("%t/N1KV_Installer%u.log", true);
            fh.setFormatter(new SimpleFormatter());
        } catch (Exception ex)
        {
            ex.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(ex));
        }
        VSMInstallWizard.setFileHandler(fh);
        VSMInstallWizard.addFileHandler(N1KVLogger);
        Date now = new Date(System.currentTimeMillis());
        // args[0] must match "VEM" or "VC" exactly, case included; any other value keeps "VSM".
        // For example, "vem" starts the VSM wizard.
        String appType = "VSM";//determines if this is a vem, vc or vsm installer: VSM, VEM or VC. default is VSM
        if(args.length > 0 && args[0] != null)
        {
            String app = args[0];
            if(app.equals("VEM"))
                appType = "VEM";
            else if(app.equals("VC"))
                appType = "VC";
        }
        String isLaunchPad = null;
        // Any non-null second argument switches on launch-pad behaviour, whatever its text.
        if(args.length > 1 && args[1] != null)
        {
            isLaunchPad = args[1];
        }

        N1KVLogger.info("Application Instance Started at " + now.toString() + " Type: " + appType);
        
        VcHelper.setHandler();
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        String operatingSystem = System.getProperty("os.name");
        N1KVLogger.info("OS: " + operatingSystem);
        int width = 0;
        int height = 0;
        // Operating system names containing "nix" or "nux" get 950x700; every other name,
        // including the "win" match, gets 850x650. For example, "Linux" contains "nux", so the
        // frame is 950x700.
        if ((operatingSystem != null) && (operatingSystem.indexOf("win") >= 0))
        {
            width = 850;
            height = 650;
        }
        else if ((operatingSystem != null) && ((operatingSystem.indexOf("nix") >= 0) || (operatingSystem.indexOf("nux") >= 0)))
        {
            width = 950;
            height = 700;
        }
        else
        {
            width = 850;
            height = 650;
        }
        if(appType.equals("VEM"))
        {
            N1KVLogger.info("Appliance: Nexus 1000V VEM");
            // These entries are stored before loadProperties and before wizard creation.
            // "vemInstall" is the key createSummary later tests to choose the VEM report.
            VSMInstallWizard.wizData.getDataMap().put("appliance", "1000V");
            VSMInstallWizard.wizData.getDataMap().put("vemInstall", true);
            VSMInstallWizard.loadProperties();
            //Here we specify the flow
            jnlpmain j = new jnlpmain();
            // Runs before createWizard so that the sidebar image is already in UIManager when the
            // wizard is built.
            j.init();

            WRP result = new WRP();
            InstallerBrancherVem brancher = new InstallerBrancherVem(result);
            Wizard wiz = brancher.createWizard();
            Dimension d = new Dimension(width, height);
            JFrame frame = new JFrame("Nexus 1000V Installation Management Center");
            frame.setSize(d);
            frame.setResizable(false);
            frame.setVisible(true);
            // Without a launch-pad argument, closing the window simply exits. With one, the
            // listener restarts the launch pad and then exits with status 0.
            if(isLaunchPad == null)
                frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
            else
                frame.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(WindowEvent winEvt) {
                        launchInstaller();
                        System.exit(0);
                    }
                });
            // The receiver carries isLaunchPad, so a cancel follows the same relaunch rule as
            // closing the window.
            WizardDisplayer.installInContainer(frame, null, wiz, null, null, new WRR(isLaunchPad));
        }
        else if (appType.equals("VC"))
        {
            // Stores "vcInstall" as Boolean.TRUE, which createSummary requires before it builds
            // the VC connection report.
            N1KVLogger.info("Appliance: Nexus 1000V VC");
            VSMInstallWizard.wizData.getDataMap().put("appliance", "1000V");
            VSMInstallWizard.wizData.getDataMap().put("vcInstall", true);
            VSMInstallWizard.loadProperties();
            //Here we specify the flow
            jnlpmain j = new jnlpmain();
            j.init();

            WRP result = new WRP();
            InstallerBrancherVC brancher = new InstallerBrancherVC(result);
            Wizard wiz = brancher.createWizard();
            Dimension d = new Dimension(width, height);
            JFrame frame = new JFrame("Nexus 1000V Installation Management Center");
            frame.setSize(d);
            frame.setResizable(false);
            frame.setVisible(true);
            if(isLaunchPad == null)
                frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
            else
                frame.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(WindowEvent winEvt) {
                        launchInstaller();
                        System.exit(0);
                    }
                });
            WizardDisplayer.installInContainer(frame, null, wiz, null, null, new WRR(isLaunchPad));
        }
        else
        {
            //VSM install
            N1KVLogger.info("Appliance: Nexus 1000V standard");
            // No mode flag is stored here, so both vemInstall and vcInstall stay false in
            // createSummary and the VSM report is built.
            VSMInstallWizard.wizData.getDataMap().put("appliance", "1000V");

            VSMInstallWizard.loadProperties();
            //Here we specify the flow
            jnlpmain j = new jnlpmain();
            j.init();

            WRP result = new WRP();
            InstallerBrancher brancher = new InstallerBrancher(result);
            Wizard wiz = brancher.createWizard();
            Dimension d = new Dimension(width, height);
            JFrame frame = new JFrame("Nexus 1000V Installation Management Center");
            frame.setSize(d);
            frame.setResizable(false);
            frame.setVisible(true);
            if(isLaunchPad == null)
                frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
            else
                frame.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(WindowEvent winEvt) {
                        launchInstaller();
                        System.exit(0);
                    }
                });
            WizardDisplayer.installInContainer(frame, null, wiz, null, null, new WRR(isLaunchPad));
        }
    }
}
