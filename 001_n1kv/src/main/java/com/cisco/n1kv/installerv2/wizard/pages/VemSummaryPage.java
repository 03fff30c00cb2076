/*
 * Shows a read-only review of the vCenter address, the VSM address and every host chosen for VEM
 * installation, all read from the shared wizard data map, and runs the installation when the user
 * leaves the page with Next or Finish. Both navigation methods return a LoadData result, which
 * marks the page busy, calls the VEM installation controller with this page and then lets the
 * wizard proceed. The grid-bag helper methods all read three constraint fields, so initConstraints
 * must run before any row is added. A second layout, a checklist of upgrade steps with hidden
 * checkmarks, replaces the review form when renderProgress is called.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.controllers.VemInstallationController;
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
     * The logger is static, so every instance shares it, and its name comes from
     * UpgradeProgressSummaryPage rather than this class.
     */
    private static Logger N1KVLogger = Logger.getLogger(UpgradeProgressSummaryPage.class.getName());

    /**
     * Each progress step has a pair of labels in the same row: a checkmark label created hidden,
     * and a blank-icon label beside it. They are fields rather than locals so they stay reachable
     * after initProgressComponents returns.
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

    /**
     * Initialize the wizard page
     */
    public VemSummaryPage() {
        super("com.cisco.n1kv.installer.wizard", "Host Review");
        ApplicationHelper.addFileHandler(N1KVLogger);
        // The page is built from the data map at construction, so "vemInstallHosts" must already
        // hold a list; if it is missing, the host loop throws a NullPointerException.
        initComponents();
    }

    @Override
    protected void recycle() {
        super.recycle();
        // Rebuilding on recycle makes the summary reflect values that earlier pages changed since
        // the last visit.
        initComponents();
    }

    /**
     * Returns the description for this page.
     *
     * @return description of this panel
     */
    public static String getDescription() {
        return "Host Review";
    }

    /**
     * The contents are always valid; only the forward navigation mode is set.
     */
    @Override
    protected String validateContents(Component component, Object event) {
        setForwardNavigationMode(1);
        return null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // A new LoadData is created on each Next, and its constructor sets the page busy before
        // the wizard calls start.
        return new LoadData();
    }

    @Override
    @SuppressWarnings("rawtypes")
    public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
        // Finish takes the same path as Next, so finishing from this page also installs the VEMs.
        return new LoadData();
    }

    /**
     * Setup the UI components used on this page.
     */
    private void initComponents() {
        // Clearing first stops a rebuild from recycle from stacking a second form under the old
        // one.
        removeAll();
        // addLabel and addLastField pass these constraint fields to GridBagLayout, which clones
        // them, so they must be set before the first row is added.
        this.initConstraints();
        // A one-row grid makes the single scroll pane fill the whole page.
        setLayout(new GridLayout(1, 0));

        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());

        String vsmIp = (String) ApplicationHelper.wizData.getDataMap().get("sshIp");
        String vcIp = (String) ApplicationHelper.wizData.getDataMap().get("vcUrl");
        // Each row is a label placed with labelConstraints (one cell, no extra width) followed by
        // a field placed with lastConstraints (rest of the row), so the label and field pairs
        // stack one per line.
        JLabel vcIpLabel = this.addLabel("vCenter Server IP Address", form);
        vcIpLabel.setToolTipText("Format : xx.xx.xx.xx");
        JTextField vcSummary = new JTextField(15);
        vcSummary.setEditable(false);
        vcSummary.setText(vcIp);
        N1KVLogger.info("Summary: VC IP, " + vcIp);
        this.addLastField(vcSummary, form);

        JLabel vsmIpLabel = this.addLabel("Virtual Supervisor Module IP Address", form);
        vsmIpLabel.setToolTipText("Format : xx.xx.xx.xx");
        JTextField vsmSummary = new JTextField(15);
        vsmSummary.setEditable(false);
        vsmSummary.setText(vsmIp);
        N1KVLogger.info("Summary: VSM IP, " + vsmIp);
        this.addLastField(vsmSummary, form);

        @SuppressWarnings("unchecked")
        ArrayList<VemNode> vnList = (ArrayList<VemNode>) ApplicationHelper.wizData.getDataMap().get("vemInstallHosts");
        // One row per selected host, numbered from 1; for example, two hosts give rows "#1" and
        // "#2", and an empty list adds no VEM rows.
        for (int i = 0; i < vnList.size(); i++) {
            this.addLabel("Virtual Ethernet Module #" + (i + 1), form);
            JTextField vemSummary = new JTextField(15);
            vemSummary.setEditable(false);
            vemSummary.setText(vnList.get(i).getDisplayName());
            N1KVLogger.info("Summary: VEM #" + (i + 1) + ", " + vnList.get(i).getDisplayName());
            this.addLastField(vemSummary, form);
        }

        JPanel panel = new JPanel(new BorderLayout());
        // Placing the form in NORTH keeps the rows at their natural height at the top instead of
        // stretching them, and the scroll pane scrolls once many hosts push the form past the
        // visible area.
        panel.add(form, BorderLayout.NORTH);

        final JScrollPane scrollpane = new JScrollPane(panel);
        add(scrollpane);
    }

    private JLabel getIconLabel(ImageIcon icon) {
        JLabel label = new JLabel();
        label.setIcon(icon);
        return label;
    }

    private void initProgressComponents() {
        removeAll();
        // The UI is refreshed after the old components are removed and before the checklist is
        // built in their place.
        updateUI();
        this.initConstraints();

        // Now create the form (JPanel)
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        // This replaces the one-row grid set by initComponents, so the checklist sits at the top
        // at its natural height.
        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);

        ImageIcon icon = null;
        ImageIcon iconBlank = null;

        // Any failure reading the images is caught and logged, and the page is still built; the
        // icon variables can then stay null, leaving the labels without an image.
        try {
            byte[] smallBytes = ApplicationHelper.readResource("/resources/checkmark-small.png");
            byte[] blankBytes = ApplicationHelper.readResource("/resources/checkmark-blank.png");

            icon = new ImageIcon(smallBytes);
            iconBlank = new ImageIcon(blankBytes);
        } catch (Exception e) {
            e.printStackTrace();
            N1KVLogger.severe(ApplicationHelper.stack2string(e));
        }

        JLabel introText = new JLabel("Upgrade Progress: ");
        introText.setFont(new Font(introText.getFont().getName(), Font.BOLD, introText.getFont()
                .getSize()));
        // Container.add returns the component it was given, so introText itself, not the new
        // JPanel, is what gets placed on the form.
        addLastField(new JPanel().add(introText), form);

        // Blank placeholder icons for each step
        applyIpPropertiesBlankIcon = this.getIconLabel(iconBlank);
        installCmdBlankIcon = this.getIconLabel(iconBlank);
        bootVarsBlankIcon = this.getIconLabel(iconBlank);
        reloadBlankIcon = this.getIconLabel(iconBlank);
        validateBlankIcon = this.getIconLabel(iconBlank);

        JPanel applyIpPropertiesPanel = new JPanel();
        applyIpPropertiesPanel.setLayout(new BoxLayout(applyIpPropertiesPanel, BoxLayout.X_AXIS));
        applyIpPropertiesIcon = new JLabel();
        applyIpPropertiesIcon.setIcon(icon);
        // Only the blank placeholder shows at first, which keeps each step's text at the same
        // indent as the rows whose checkmark becomes visible.
        applyIpPropertiesIcon.setVisible(false);
        JLabel applyIpPropertiesText = new JLabel("  Applying Upgrade IP Properties");
        applyIpPropertiesPanel.add(applyIpPropertiesIcon);
        applyIpPropertiesPanel.add(applyIpPropertiesBlankIcon);
        applyIpPropertiesPanel.add(applyIpPropertiesText);
        addLastField(applyIpPropertiesPanel, form);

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

        JPanel validatePanel = new JPanel();
        validatePanel.setLayout(new BoxLayout(validatePanel, BoxLayout.X_AXIS));
        validateIcon = new JLabel();
        validateIcon.setIcon(icon);
        validateIcon.setSize(40, 40);
        validateIcon.setVisible(false);
        JLabel validateText = new JLabel("  Validating Standby Upgrade (this might take a few minutes)");
        validatePanel.add(validateIcon);
        validatePanel.add(validateBlankIcon);
        validatePanel.add(validateText);
        addLastField(validatePanel, form);
    }

    /**
     * Swaps the review form for the upgrade-progress checklist; initProgressComponents clears the
     * page again itself.
     */
    private void renderProgress() {
        removeAll();
        this.initProgressComponents();
    }

    /*
     * Initialize the helper "constraints" objects.
     * These is used for layout.
     */
    public void initConstraints() {
        // Derivation: lastConstraints ends a row (REMAINDER) and takes all extra width (weightx
        // 1). The clones share its fill, anchor and insets, then differ only in their span:
        // middleConstraints takes the cell before the last (RELATIVE), and labelConstraints takes
        // one cell with weightx 0, so any width the label does not need goes to the field.
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets(1, 1, 1, 1);
        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;
        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        labelConstraints.weightx = 0;
        labelConstraints.gridwidth = 1;
    }

    /*
     * addLastField : adds a field to the end of a row
     */
    public void addLastField(Component c, Container parent) {
        // The parent must use GridBagLayout or this cast throws a ClassCastException.
        // setConstraints stores a copy, so reusing one constraints object for many components is
        // allowed.
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }

    /*
     * addLabel : adds a label component to a row
     */
    public void addLabel(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }

    /*
     * addLabel : adds a label component to a row
     */
    public JLabel addLabel(String s, Container parent) {
        JLabel c = new JLabel(s);
        // Returns the new label so callers can decorate it, as initComponents does with tooltips.
        addLabel(c, parent);
        return c;
    }

    /*
     * addMiddleField : adds a middle field to a row
     */
    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        // With RELATIVE, a field added here takes the next-to-last cell, which allows a label, a
        // middle field and a last field in one row.
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }

    /* Constraints for the last field of a row */
    GridBagConstraints lastConstraints = null;
    /* Constraints for a middle field of a row */
    GridBagConstraints middleConstraints = null;
    /* Label field */
    GridBagConstraints labelConstraints = null;

    /*
     * Runs the VEM installation when the page is left.
     */
    class LoadData extends WizardPanelNavResult {

        LoadData() {
            // Runs on the navigation call, before start, so the page is already busy while the
            // wizard prepares the progress display.
            VemSummaryPage.this.setBusy(true);
        }

        @SuppressWarnings("rawtypes")
        public void start(Map settings, ResultProgressHandle progress) {
            progress.setBusy("Installing VEM...");
            N1KVLogger.info("Installing VEM...");

            VemInstallationController vemInstallationController = ApplicationHelper
                    .getVemInstallationController();
            // The installation runs synchronously inside start, and this page instance is handed
            // to the controller.
            vemInstallationController.installVem(VemSummaryPage.this);

            // The busy flag is cleared and PROCEED is sent only after installVem returns; if
            // installVem throws, neither line runs.
            VemSummaryPage.this.setBusy(false);
            progress.finished(WizardPanelNavResult.PROCEED);
        }
    }
}
