/*
 * Shows a read-only summary of the vCenter address, the VSM address and each VEM host chosen
 * earlier, all read from the shared VSMInstallWizard.wizData map, and then installs VEM on those
 * hosts. The summary form is rebuilt from scratch in the constructor and in recycle, so going back
 * and forward shows the current map values. Both Next and Finish return a LoadData result. Its
 * start method downloads and extracts each host's metadata, works out the VIB location, asks the
 * shared vCenter connection to patch the host and records the outcome on the VemNode. The GridBag
 * helpers read three shared constraint fields, which initConstraints must fill before any add
 * call.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.VemHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class VemSummaryPage extends WizardPage {

    private static final long serialVersionUID = 1L;

    /**
     * The constructor attaches the wizard's file handler to this static logger, so summary and
     * install messages also reach that log.
     */
    private static Logger N1KVLogger = Logger.getLogger(UpgradeProgressSummaryPage.class.getName());

    /**
     * Each progress row holds two image labels ahead of its text: a checkmark label that starts
     * hidden and a blank-image label that is shown. They are kept as fields so code outside the
     * builder can reach them.
     */
    private JLabel applyIpPropertiesIcon;
    private JLabel applyIpPropertiesBlankIcon;
    private JLabel installCmdIcon;
    private JLabel installCmdBlankIcon;
    private JLabel bootVarsIcon;
    private JLabel bootVarsBlankIcon;
    private JLabel reloadIcon;
    private JLabel reloadBlankIcon;
    private JLabel validateIcon;
    private JLabel validateBlankIcon;

    public VemSummaryPage() {
        super("com.cisco.n1kv.installer.wizard", "VEM Install Summary");
        VSMInstallWizard.addFileHandler(N1KVLogger);
        {
            initComponents();
        }
    }

    // This method just resets the info when the back button is pressed
    @Override
    protected void recycle() {
        super.recycle();
        // Rebuilding here re-reads the addresses and host list from the shared map, so edits made
        // on earlier pages show up when the user comes back.
        initComponents();

    }

    public static String getDescription() {
        return "Summary: Please Review Configurations";
    }

    protected String validateContents(Component component, Object event) {
        setForwardNavigationMode(1);
        // Returning null reports no problem, so this page never blocks navigation on its contents.
        return null;
    }

    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // The install runs on Next as well as on Finish, and building LoadData marks this page
        // busy at once.
        return new LoadData();
    }

    public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
        return new LoadData();
    }

    private void initComponents() {
        removeAll();
        // Constraints must exist before addLabel or addLastField run, because those helpers only
        // apply the current constraint objects. A one-row GridLayout lets the single scroll pane
        // fill the page.
        initConstraints();
        setLayout(new GridLayout(1, 0));

        // The dynamic components are added last or they are not refreshable.
        // static components are refreshed also.

        // BEGIN REGION: configuration summary
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());

        // Both values are cast to String, so these map entries must hold strings or be absent.
        String vsmIp = (String) VSMInstallWizard.wizData.getDataMap().get("sshIp");
        String vcIp = (String) VSMInstallWizard.wizData.getDataMap().get("vcUrl");
        addLabel("VC IP Address", form);
        JTextField vcSummary = new JTextField(15);
        vcSummary.setEditable(false);
        vcSummary.setText(vcIp);
        N1KVLogger.info("Summary: VC IP, " + vcIp);
        addLastField(vcSummary, form);

        addLabel("VSM IP Address", form);
        JTextField vsmSummary = new JTextField(15);
        vsmSummary.setEditable(false);
        vsmSummary.setText(vsmIp);
        N1KVLogger.info("Summary: VSM IP, " + vsmIp);
        addLastField(vsmSummary, form);

        // The host list must be present under this key, because the loop calls size() on it
        // without a null check.
        ArrayList<VemNode> vnList = (ArrayList<VemNode>) VSMInstallWizard.wizData.getDataMap().get("vemInstallHosts");

        for (int i = 0; i < vnList.size(); i++) {

            // Numbering is shown from 1, so index 0 appears as "VEM #1".
            addLabel("VEM #" + (i + 1), form);
            JTextField vemSummary = new JTextField(15);
            vemSummary.setEditable(false);
            vemSummary.setText(vnList.get(i).getDisplayName());
            N1KVLogger.info("Summary: VEM #" + (i + 1) + ", " + vnList.get(i).getDisplayName());
            addLastField(vemSummary, form);
        }

        JPanel panel = new JPanel(new BorderLayout());
        // Putting the form at NORTH keeps its rows at their preferred height at the top instead of
        // stretching them to fill the panel.
        panel.add(form, BorderLayout.NORTH);

        // The scroll pane lets a long host list scroll rather than grow the page.
        JScrollPane scrollpane = new JScrollPane(panel);
        add(scrollpane);
        // END REGION: configuration summary

    }

    /**
     * A null icon gives a label that shows no image, which is what the progress rows get when the
     * resources failed to load.
     */
    private JLabel getIconLabel(ImageIcon icon) {
        JLabel label = new JLabel();
        label.setIcon(icon);
        return label;
    }

    private void initProgressComponents() {
        // Clears the summary view, refreshes the look and re-creates the constraints before the
        // progress rows are added.
        removeAll();
        updateUI();
        initConstraints();

        // BEGIN REGION: Progress base and summary
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());

        // BorderLayout replaces the one-row GridLayout set by initComponents, and the form sits at
        // NORTH so its rows keep their natural height.
        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);

        // END REGION: Progress base and summary

        // The dynamic components are added last or they are not refreshable.
        // static components are refreshed also.
        /*
         * Icon cue when the task is initiated and done. TODO: Need an
         * alternative cue for the failure state.
         */

        ImageIcon icon = null;
        ImageIcon iconBlank = null;
        try {
            // Each resource is read fully and closed. If anything throws, the icons stay null and
            // the rows show no image.
            byte[] smallIconBytes = ApplicationHelper.readResource("/resources/checkmark-small.png");
            byte[] blankIconBytes = ApplicationHelper.readResource("/resources/checkmark-blank.png");
            icon = new ImageIcon(smallIconBytes);
            iconBlank = new ImageIcon(blankIconBytes);

        } catch (Exception e) {
            e.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(e));
        }

        // BEGIN REGION: Progress components
        JLabel introText = new JLabel("Upgrade Progress: ");
        introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont().getSize()));
        // JPanel.add returns the component passed in, so the bold label itself is what goes into
        // the form as a full-width row.
        addLastField(new JPanel().add(introText), form);
        // apply IP address and host properties panel

        applyIpPropertiesBlankIcon = getIconLabel(iconBlank);
        installCmdBlankIcon = getIconLabel(iconBlank);
        bootVarsBlankIcon = getIconLabel(iconBlank);
        reloadBlankIcon = getIconLabel(iconBlank);
        validateBlankIcon = getIconLabel(iconBlank);

        JPanel applyIpPropertiesPanel = new JPanel();
        applyIpPropertiesPanel.setLayout(new BoxLayout(applyIpPropertiesPanel, BoxLayout.X_AXIS));
        // Rows are built the same way: a hidden checkmark label, then a blank label, then the step
        // text, laid out left to right by a horizontal BoxLayout and added as a full-width form
        // row.
        applyIpPropertiesIcon = new JLabel();
        applyIpPropertiesIcon.setIcon(icon);
        applyIpPropertiesIcon.setVisible(false);
        JLabel applyIpPropertiesText = new JLabel("  Applying Upgrade IP Properties");
        applyIpPropertiesPanel.add(applyIpPropertiesIcon);
        applyIpPropertiesPanel.add(applyIpPropertiesBlankIcon);
        applyIpPropertiesPanel.add(applyIpPropertiesText);
        addLastField(applyIpPropertiesPanel, form);

        // execute install command panel

        JPanel installCmdPanel = new JPanel();
        installCmdPanel.setLayout(new BoxLayout(installCmdPanel, BoxLayout.X_AXIS));
        installCmdIcon = new JLabel();
        installCmdIcon.setIcon(icon);
        installCmdIcon.setVisible(false);
        JLabel installCmdText = new JLabel("  Executing Install Command");
        installCmdPanel.add(installCmdIcon);
        installCmdPanel.add(installCmdBlankIcon);
        installCmdPanel.add(installCmdText);
        addLastField(installCmdPanel, form);

        // apply boot variables panel

        JPanel bootVarsPanel = new JPanel();
        bootVarsPanel.setLayout(new BoxLayout(bootVarsPanel, BoxLayout.X_AXIS));
        bootVarsIcon = new JLabel();
        bootVarsIcon.setIcon(icon);
        bootVarsIcon.setSize(40, 40);
        bootVarsIcon.setVisible(false);
        JLabel bootVarsText = new JLabel("  Setting Boot Variables");
        bootVarsPanel.add(bootVarsIcon);
        bootVarsPanel.add(bootVarsBlankIcon);
        bootVarsPanel.add(bootVarsText);
        addLastField(bootVarsPanel, form);

        // reload standby panel

        JPanel reloadPanel = new JPanel();
        reloadPanel.setLayout(new BoxLayout(reloadPanel, BoxLayout.X_AXIS));
        reloadIcon = new JLabel();
        reloadIcon.setIcon(icon);
        reloadIcon.setSize(40, 40);
        reloadIcon.setVisible(false);
        JLabel reloadText = new JLabel("  Reloading Standby VSM");
        reloadPanel.add(reloadIcon);
        reloadPanel.add(reloadBlankIcon);
        reloadPanel.add(reloadText);
        addLastField(reloadPanel, form);

        // validate standby VSM panel

        JPanel validatePanel = new JPanel();
        validatePanel.setLayout(new BoxLayout(validatePanel, BoxLayout.X_AXIS));
        validateIcon = new JLabel();
        validateIcon.setIcon(icon);
        validateIcon.setSize(40, 40);
        validateIcon.setVisible(false);
        JLabel validateText = new JLabel("  Validating Standby Upgrade (this may take a few minutes)");
        validatePanel.add(validateIcon);
        validatePanel.add(validateBlankIcon);
        validatePanel.add(validateText);
        addLastField(validatePanel, form);

        // END REGION: Progress components

    }

    private void renderProgress() {
        // Swaps the page from the summary form to the progress rows; the summary components are
        // dropped.
        removeAll();
        initProgressComponents();
    }

    public void initConstraints() {
        // Three constraint sets share these settings. lastConstraints takes the rest of the row
        // and all extra width, middleConstraints takes the cell before the last, and
        // labelConstraints takes one cell with no extra width. So addLabel followed by
        // addLastField gives a two-cell row where the label keeps its width and the field
        // stretches.
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets(1, 1, 1, 1);
        // Cloning means that changing gridwidth or weightx on the copies leaves lastConstraints
        // untouched.
        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;
        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        labelConstraints.weightx = 0;
        labelConstraints.gridwidth = 1;
    }

    public void addLastField(Component c, Container parent) {
        // The parent must use GridBagLayout, or this cast throws ClassCastException.
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }

    /** Adds a label to our form and tracks its cell position and alignment. */
    public void addLabel(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }

    /**
     * Adds a label with the specified text, and tracks the row and horizontal
     * alignment.
     */
    public JLabel addLabel(String s, Container parent) {
        JLabel c = new JLabel(s);
        addLabel(c, parent);
        return c;
    }

    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        // RELATIVE makes the component fill up to the cell just before the row's last one.
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }

    /**
     * These stay null until initConstraints runs, and the add helpers pass whatever is stored
     * here.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;

    // BEGIN TASKS

    class LoadData extends WizardPanelNavResult {

        LoadData() {
            // The busy flag set here is cleared at the end of start, after every host has been
            // handled.
            VemSummaryPage.this.setBusy(true);
        }

        /**
         * Runs each host in order, and a host that throws is logged and marked as not installed
         * before the loop moves on.
         * The busy flag is cleared and PROCEED is reported whatever happened to the hosts, so an
         * empty list or every host failing still proceeds.
         */
        public void start(Map settings, ResultProgressHandle progress) {
            progress.setBusy("Installing VEM...");
            N1KVLogger.info("Installing VEM...");
            // The list is read again at install time, so the hosts installed are the ones in the
            // map when Next or Finish is pressed.
            ArrayList<VemNode> vnList = (ArrayList<VemNode>) VSMInstallWizard.wizData.getDataMap().get("vemInstallHosts");
            // Every host uses the same working folders. With a temp dir of /tmp, the archive lands
            // at /tmp/n1k_install/metadata.zip and is extracted under /tmp/n1k_install/vem, where
            // vmware.xml is read.
            String tempDir = System.getProperty("java.io.tmpdir");
            for (VemNode v : vnList) {
                try {
                     StringBuilder url = new StringBuilder();
                     File dest = new File(tempDir + File.separatorChar + "n1k_install");
                     url.append(v.getVemInfo().getBaseUrl());
                     url.append("/");
                     url.append(v.getVemInfo().getFilename());
                     N1KVLogger.info("File location" + url.toString());
                     // The source is the node's base URL, a slash and its file name, and the
                     // download is saved under the fixed name metadata.zip.
                     VemHelper.downloadFile(url.toString(), dest, "metadata.zip");

                     String file = (dest.toString() + File.separatorChar + "metadata.zip");
                     File vemDir = new File(tempDir + File.separatorChar + "n1k_install" + File.separatorChar + "vem");
                     VemHelper.unzipFile(file, vemDir);

                     String vmwareXmlPath = tempDir + File.separatorChar + "n1k_install" + File.separatorChar + "vem"
                             + File.separatorChar + "vmware.xml";

                     // The path returned from vmware.xml for this node is joined to the same base
                     // URL. For example, base "B" and returned "p/v.vib" give the VEM URL
                     // "B/p/v.vib".
                     String data = VemHelper.getVemVibPath(vmwareXmlPath, v);
                     N1KVLogger.info(data);
                     v.setVemUrl(v.getVemInfo().getBaseUrl() + "/" + data);
                     VcHelper vcConnection = VSMInstallWizard.vcConnection;
                     // The host's install flag holds whatever patchHost reports.
                     v.setInstallSuccessful(vcConnection.patchHost(v));

                     // finally delete files from tmp directory.
                     N1KVLogger.info("Deleting VEM files from tmp directory ..." );
                     // Only the extracted vem folder is removed; metadata.zip stays in
                     // n1k_install, and the next host's download uses the same name. A host that
                     // throws earlier skips this delete.
                     VemHelper.deleteDir(vemDir);
                 } catch (Exception e) {
                     // The full stack trace is logged, and the host is marked as not installed, so
                     // one failing host does not stop the others.
                     N1KVLogger.severe(VSMInstallWizard.stack2string(e));
                     v.setInstallSuccessful(false);
                  }
             }
            VemSummaryPage.this.setBusy(false);
            progress.finished(WizardPanelNavResult.PROCEED);

        }
    }


}
