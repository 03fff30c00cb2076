/*
 * Runs the installer wizard as an applet. start sets up the shared log file, the system look and
 * feel and the sidebar image, then sizes the content pane from "wizard_width" and "wizard_height"
 * in VSMInstallWizard.wizData, falling back to 850x650. It then creates a six-page wizard in fixed
 * order and installs it in the content pane. Finishing returns a BackgroundResultCreator that
 * formats a success summary from the "svsConnInfo" entry. Cancel, abort, stop and destroy end the
 * JVM with statuses 0, 1, 2 and 3.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installer.SvsConnectionInfo;

import java.awt.Dimension;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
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

public class main extends JApplet
{

    private static final long serialVersionUID = 1L;
    /**
     * Receives the file handler below, so this applet's messages go to the same N1KV_Installer log
     * pattern as the desktop launcher.
     */
    private static Logger N1KVLogger = Logger.getLogger(main.class.getName());

    @Override
    public void start()
    {
        FileHandler fh = null;
        try
        {
            // The pattern places the log in the temp directory with a unique number and appends to
            // it. If creation fails, a null handler is still passed on.
            fh = new FileHandler("%t/N1KV_Installer%u.log", true);
            fh.setFormatter(new SimpleFormatter());
        } catch (Exception ex)
        {
            ex.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(ex));
        }
        VSMInstallWizard.setFileHandler(fh);
        VSMInstallWizard.addFileHandler(N1KVLogger);

        try
        {
            // Each look-and-feel failure is only printed and logged, so the applet continues with
            // the look and feel already in effect.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException ex)
        {
            ex.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(ex));
        } catch (InstantiationException ex)
        {
            ex.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(ex));
        } catch (IllegalAccessException ex)
        {
            ex.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(ex));
        } catch (UnsupportedLookAndFeelException ex)
        {
            ex.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(ex));
        }
        // This block catches every Exception, so a missing image resource is also just logged and
        // the wizard opens without the sidebar picture.
        try
        {
            //get the wizard_images
            UIManager.put("wizard.sidebar.image", ImageIO.read(getClass().getResourceAsStream("/resources/n1kv_logo_BANNER.png")));
        } catch (Exception ex)
        {
            ex.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(ex));
        }

        WRP result = new WRP();
        Wizard wiz = null;
        int width = 0;
        int height = 0;
        try
        {
            // A missing key reaches Integer.parseInt as null and throws NumberFormatException,
            // which triggers the fallback. Both sizes are reset together, so width "900" with
            // height "abc" still gives 850x650.
            width = Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get("wizard_width"));
            height = Integer.parseInt((String) VSMInstallWizard.wizData.getDataMap().get("wizard_height"));
        } catch (NumberFormatException ne)
        {
            width = 850;
            height = 650;
        }
        Dimension d = new Dimension(width, height);
        this.getContentPane().setSize(d);
        try
        {
            // The order of the class array sets the order of the wizard's steps, from credentials
            // through to the progress summary page.
            wiz = WizardPage.createWizard
                    ("NIMC: Nexus 1000V Installation Management Center",
                    new Class[]
            {
                VSMCredentialsPage.class,
                VCCredentialsPage.class,
                HostListPage.class,
                SwitchVMPage.class,
                VSMConfigPage.class,
                ProgressSummaryPage.class
            }, // the wizard pages in order
                    result); // Plug in my producer
            WizardDisplayer.installInContainer(this.getContentPane(), // container for the wizard
                    null, // panel to display above the wizard, or null for no window decorations
                    wiz, // the wizard
                    null, // path to use as context object
                    null, // key to use for id to persist wizard state between invocations
                    new WRR()); // result receiver use to callback results to launching api
            // remember, the result receiver responds on the EventThread, so long lived operations should be off-loaded to another thread
        } catch (Exception ex)
        {
            ex.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(ex));
            // Only a ClassCastException ends the JVM, with status 1; any other failure is logged
            // and leaves the applet running with no wizard installed.
            if(ex instanceof ClassCastException)
            {
                System.exit(1);
            }
        }
    }

    @Override
    public void stop()
    {
        System.exit(2);
    }

    @Override
    public void destroy()
    {
        System.exit(3);
    }

    private static class WRP implements WizardPage.WizardResultProducer
    {

        /**
         * from {@link WizardPage.WizardResultProducer}
         *
         * @param wizardData all the data that the user input. This is obtained via
         * Map settings = WizardPage.getWizardData ();
         */
        public Object finish(Map wizardData) throws WizardException
        {
            //The finish method needs to return the message as a
            //DeferredWizardResult object.
            return new BackgroundResultCreator(wizardData);
        }

        /**
         * from {@link WizardPage.WizardResultProducer}
         */
        public boolean cancel(Map settings)
        {
            System.err.println("CANCELLED: ");
            System.exit(0);
            return true;
        }
    }

    /**
     * Unlike the desktop launcher's receiver, a cancel here has no launch-pad handling and simply
     * exits with status 0.
     */
    private static class WRR implements WizardResultReceiver
    {

        public void cancelled(Map wizardData)
        {
            System.err.println("CANCELLED: ");
            System.exit(0);
        }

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
     * Abortable deferred result; abort ends the JVM with status 1 instead of returning to the
     * wizard.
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
            progress.finished(createSummary(wizardData));
        }

        /**
         * Has no branches: it always builds the success text, and it needs a non-null
         * "svsConnInfo" entry holding this package's SvsConnectionInfo type, which is a different
         * class from the one the desktop launcher imports.
         */
        private Object createSummary(Map wizardData)
        {
            String outputMessage = "Initial VSM Installation Completed Successfully" + "\n\n";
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
            outputMessage += "\n\nInitial VSM Installation has completed.\nPlease see the Nexus 1000V Installation Guide for further configuration instructions.";


            Summary summary = Summary.create(outputMessage, "Completed Successfully");
            return summary;
        }
    }
}
