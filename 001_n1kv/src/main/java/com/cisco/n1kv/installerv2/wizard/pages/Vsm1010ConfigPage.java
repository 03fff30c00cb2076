package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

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

/**
 * Wizard page showing the VSM management settings and selecting the SVS
 * datacenter.
 */
public class Vsm1010ConfigPage extends WizardPage {

    private static final long serialVersionUID = 1L;

    private static Logger N1KVLogger = Logger.getLogger(Vsm1010ConfigPage.class.getName());

    /**
     * Initialize the wizard page
     */
    public Vsm1010ConfigPage() {
        super("two", "Configure VSM");
        ApplicationHelper.addFileHandler(N1KVLogger);
        initComponents();
    }

    /**
     * Returns the description for this page.
     */
    public static String getDescription() {
        return "Provide VSM Config Options";
    }

    /**
     * The contents are always valid; only the forward navigation mode is set.
     */
    @Override
    protected String validateContents(Component component, Object event) {
        // Validation never reports a problem, so this page never blocks Next.
        setForwardNavigationMode(1);
        return null;
    }

    @Override
    protected void recycle() {
        super.recycle();
        initComponents();
        // This must run after initComponents, which replaces the combo box. A saved datacenter is
        // matched against the rebuilt list with equals; if none matches, the non-editable combo
        // keeps its current selection.
        Datacenter tmpDc = (Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs");
        if (tmpDc != null) {
            dcSvs.setSelectedItem(tmpDc);
        }
    }

    /**
     * When the next button is pressed save the selections from the wizard page.
     */
    @Override
    @SuppressWarnings("rawtypes")
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        // This overwrites any earlier choice; it is null when the datacenter list is empty.
        ApplicationHelper.wizData.getDataMap().put("dcSvs", dcSvs.getSelectedItem());
        return WizardPanelNavResult.PROCEED;
    }

    /**
     * Setup the UI components used on this page.
     */
    private void initComponents() {
        removeAll();
        this.initConstraints();

        // Now create the form (JPanel)
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        // At NORTH the form rows keep their preferred height at the top of the page.
        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);

        this.addLabel("VSM IP Address", form);
        vsmIp = new JTextField(15);
        vsmIp.setName("vsmIp");
        // These fields are read-only copies of the mgmt0 values; a missing entry shows as an empty
        // field.
        vsmIp.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmt0_ip"));
        vsmIp.setEditable(false);
        addLastField(vsmIp, form);

        this.addLabel("VSM Subnet Mask", form);
        vsmSubnet = new JTextField(15);
        vsmSubnet.setName("vsmSubnet");
        vsmSubnet.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmt0_subnet"));
        vsmSubnet.setEditable(false);
        addLastField(vsmSubnet, form);

        this.addLabel("VSM Gateway IP Address", form);
        vsmGateway = new JTextField(15);
        vsmGateway.setName("vsmGateway");
        vsmGateway.setText((String) ApplicationHelper.wizData.getDataMap().get("mgmt0_gateway"));
        vsmGateway.setEditable(false);
        addLastField(vsmGateway, form);

        @SuppressWarnings("unchecked")
        ArrayList<Datacenter> dc = (ArrayList<Datacenter>) ApplicationHelper.wizData.getDataMap()
                .get("datacenters");
        this.addLabel("SVS Datacenter Name", form);
        // The combo holds a copy of the list, so later changes show up only after recycle rebuilds
        // the page.
        dcSvs = new JComboBox(dc.toArray());
        dcSvs.setName("datacenterName");
        addLastField(dcSvs, form);
    }

    /*
     * Initialize the helper "constraints" objects.
     * These is used for layout.
     */
    public void initConstraints() {
        // A label takes one column with no spare width; the last field ends the row and takes the
        // rest.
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
        addLabel(c, parent);
        return c;
    }

    /*
     * addMiddleField : adds a middle field to a row
     */
    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }

    JTextField vsmIp = null;

    JTextField vsmSubnet = null;

    JTextField vsmGateway = null;

    JTextField username = null;

    JComboBox dcSvs = null;

    /* Constraints for the last field of a row */
    GridBagConstraints lastConstraints = null;

    /* Constraints for a middle field of a row */
    GridBagConstraints middleConstraints = null;

    /* Label field */
    GridBagConstraints labelConstraints = null;
}
