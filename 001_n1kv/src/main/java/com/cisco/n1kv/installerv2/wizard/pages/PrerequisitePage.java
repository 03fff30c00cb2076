/*
 * Builds a wizard page that shows a read-only, HTML-formatted prerequisites list and always lets
 * the user move forward or back. The list is picked from the "appType" entry in the shared wizard
 * data map. The constructor attaches a file handler to the class logger, then calls
 * initComponents. initComponents resets the page, prepares the GridBag constraint templates
 * through initConstraints, assembles one HTML string and places it in a JLabel inside a scrollable
 * panel. The add helpers each apply one of three prepared constraint templates, so initConstraints
 * must run before any of them.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class PrerequisitePage extends WizardPage {

    private static final long serialVersionUID = 1L;
    /**
     * The logger is static, so every instance of the page passes the same Logger to addFileHandler
     * in its constructor.
     */
    private static Logger N1KVLogger = Logger.getLogger(PrerequisitePage.class.getName());
    JPanel form;

    public PrerequisitePage() {
        // The first argument is the step id the wizard framework uses to identify this page; the
        // second is the title shown for the step.
        super("com.cisco.n1kv.installer.wizard.PrerequisitePage", "Prerequisites");

        ApplicationHelper.addFileHandler(N1KVLogger);
        // The text is built once, here in the constructor, so "appType" must already be in the
        // wizard data when the page is created; a later change shows only if initComponents runs
        // again.
        initComponents();

    }

    /**
     * Static so the step title can be read without building the page; it matches the title passed
     * to super.
     */
    public static String getDescription() {
        return "Prerequisites";
    }

    /**
     * The page collects no input, so there is nothing to validate; settings and wizard are ignored
     * and the user may always proceed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {

        return WizardPanelNavResult.PROCEED;
    }

    /**
     * Going back is allowed unconditionally for the same reason as allowNext.
     */
    @SuppressWarnings("unchecked")
    @Override
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    private void initComponents() {
        // Clearing existing children lets this method run again without stacking a second copy of
        // the panel and scroll pane.
        this.removeAll();       //clear the page
        // The constraint templates must exist before addLastField below, because
        // GridBagLayout.setConstraints copies the object it is given and fails on null.
        initConstraints();

        // This local panel, not the field of the same name, is the one filled and shown.
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        setLayout(new java.awt.BorderLayout());
        // A component can have only one parent, so wrapping this panel in the scroll pane later
        // moves it off the page's north area into the scroll pane's viewport.
        add(form, BorderLayout.NORTH);
        String outputMessage = null;


        // A JLabel renders its text as HTML only when the string starts with "<html>"; the style
        // rule tightens list margins so the items sit close to the headings.
        outputMessage = "<html>";
        outputMessage += "<style>ul { margin-top: 1px;margin-left: 10px; }</style>";

        // The cast throws ClassCastException if the map holds a non-String value. A null or
        // unrecognised value matches no branch, leaving only the opening tag, the style block and
        // the closing tag, which gives a blank label.
        String appType = (String) ApplicationHelper.wizData.getDataMap().get("appType");
        System.out.println("appType " + appType);
        // equalsIgnoreCase lets "VSM", "vsm" or "Vsm" all select this branch.
        if (appType != null && appType.equalsIgnoreCase("vsm")) {
            outputMessage += "<br><b>Cisco Nexus 1000V Installer App Prerequisites</b><br>";
            outputMessage += "If you migrate the host and adapters from the VMware vSwitch to the Cisco Nexus 1000V DVS.";
            outputMessage += "<ul>- The host must have one or more physical NICs on each VMware vSwitch in use</ul>";
            outputMessage += "<ul>- The VMware vSwitch does not have any active VMs.</ul><br>";
            outputMessage += "To prevent a disruption in connectivity during migration, any VMs that share a VMware vSwitch with port groups used by the VSM must be powered off.<br>";
            outputMessage += "<ul>You must also configure the VSM connection to the vCenter server datacenter where the host resides.</ul><br>";
            outputMessage += "<ul>- No VEMs were previously installed on the host where the VSM resides.</ul><br>";

            outputMessage += "<br><b>Host Prerequisites</b><br>";
            outputMessage += "The ESX or ESXi hosts to be used for the Cisco Nexus 1000V have the following prerequisites:<br>";
            outputMessage += "<ul>- You have already installed and prepared the vCenter Server for host management using the instructions from VMware.</ul><br>";
            outputMessage += "<ul>- HTTP client has been enabled.</ul><br>";
            outputMessage += "<ul>- You should have the VMware vSphere Client installed.</ul><br>";
            outputMessage += "<ul>- You have already installed the VMware Enterprise Plus license on the hosts.</ul><br>";
            outputMessage += "<ul>- All VEM hosts must be running ESXi 5.0 or later releases.</ul><br>";
            outputMessage += "<ul>- Two physical NICs on each host for redundancy.</ul><br>";
            outputMessage += "<ul>- All hosts must have Layer 2 connectivity to each other.</ul><br>";
            outputMessage += "<ul>- If you are using a set of switches, make sure that the inter-switch trunk links carry all relevant VLANs, including control and packet VLANs. The uplink should be a trunk port carrying all VLANs configured on the host.</ul><br>";
            outputMessage += "<ul>- The control and management VLANs must already be configured on the host to be used for the VSM VM.</ul><br>";
            outputMessage += "<ul>- Make sure that the VM to be used for the VSM meets the minimum requirements:  http://www.cisco.com/en/US/docs/switches/datacenter/nexus1000/sw/4_2_1_s_v_1_5_1/install_upgrade/vsm_vem/guide/n1000v_installupgrade_install.html#wp1148571 </ul><br>";

            outputMessage += "<br><b>Upstream Switch Prerequisites</b><br>";
            outputMessage += "The switch upstream from the Cisco Nexus 1000V has the following prerequisites:<br>";
            outputMessage += "<ul>- If you are using a set of switches, make sure that the inter-switch trunk links carry all relevant VLANs, including control and packet VLANs. The uplink should be a trunk port that carries all VLANs configured on the host.</ul><br>";
            outputMessage += "<ul>- The following spanning tree prerequisites apply to the switch upstream from the Cisco Nexus 1000V on the ports connected to the VEM.</ul><br>";
            outputMessage += "<ul>On upstream switches, the following configuration is mandatory:</ul><br>";
            outputMessage += "On your Catalyst 6500 series switches with Cisco IOS software:<br>";
            outputMessage += "(config-if) portfast trunk<br>";
            outputMessage += "or<br>";
            outputMessage += "(config-if) portfast edge trunk<br>";
            outputMessage += "On your Cisco Nexus 5000 series switches with Cisco NX-OS software: <br>";
            outputMessage += "(config-if) spanning-tree port type edge trunk<br>";
            outputMessage += "<ul>\ufffd\ufffd\ufffd On upstream switches we highly recommend that you enable the following globally:</ul><br>";
            outputMessage += "Global BPDU Filtering<br>";
            outputMessage += "Global BPDU Guard<br>";
            outputMessage += "<ul>On upstream switches where you cannot globally enable BPDU Filtering and BPDU Guard, we highly recommend that you configure the following:</ul><br>";
            outputMessage += "(config-if) spanning-tree bpdu filter<br>";
            outputMessage += "(config-if) spanning-tree bpdu guard<br>";
            outputMessage += "For more information about spanning tree and its supporting commands, see the documentation for your upstream switch.<br>";

            outputMessage += "<br><b>The Cisco Nexus 1000V VSM software has the following prerequisites:</b><br>";
            outputMessage += "<ul>- For L3 mode using Installer, only ESXi host is supported and ESX Service Console is not supported.</ul><br>";
            outputMessage += "<ul>- You have the VSM IP address.</ul><br>";
            outputMessage += "<ul>- You have installed the appropriate vCenter Server and VMware Update Manager versions.</ul><br>";
            outputMessage += "VSMs have the following prerequisites:<br>";
            outputMessage += "<ul>- If you are installing redundant VSMs, make sure that you first install and set up the software on the primary VSM before installing and setting up the software on the secondary VSM.</ul><br>";
            outputMessage += "<ul>- You have already identified the HA role for this VSM from the list: http://www.cisco.com/en/US/docs/switches/datacenter/nexus1000/sw/4_2_1_s_v_1_5_1/install_upgrade/vsm_vem/guide/n1000v_installupgrade_install.html#wp1150030 </ul><br>";

            outputMessage += "<br><b>The Cisco Nexus 1000V VEM software has the following prerequisites: </b><br>";
            outputMessage += "<ul>- When you perform any VUM operation on hosts that are a part of a cluster, ensure that VMWare high <br>availability (HA), VMware fault tolerance (FT), and VMware distributed power management (DPM) features <br>are disabled for the entire cluster. Otherwise, VUM cannot install the hosts in the cluster.</ul><br>";
            outputMessage += "<ul>- You have a copy of your VMware documentation available for installing software on a host.</ul><br>";
            outputMessage += "<ul>- For a VUM-based installation, you must deploy VUM and configure it with correct URLs, make sure that the VSM is connected to the<br> vCenter Server.</ul><br>";

        } else if (appType != null && appType.equalsIgnoreCase("vem")) {
            outputMessage += "<br><b>The Cisco Nexus 1000V VEM software has the following prerequisites: </b><br><br>";
            outputMessage += "<ul>- When you perform any VUM operation on hosts that are a part of a cluster, ensure that VMWare high <br>availability (HA), VMware fault tolerance (FT), and VMware distributed power management (DPM) features <br>are disabled for the entire cluster. Otherwise, VUM cannot install the hosts in the cluster.</ul><br>";
            outputMessage += "<ul>- You have a copy of your VMware documentation available for installing software on a host.</ul><br>";
            outputMessage += "<ul>- For a VUM-based installation, you must deploy VUM and configure it with correct URLs, make sure that the VSM is connected to the<br> vCenter Server.</ul><br>";
            // The trailing line breaks add blank space under the short list and make the label
            // taller.
            outputMessage += "<br><br><br><br><br><br><br><br><br><br><br><br><br>";

        } else if (appType != null && appType.equalsIgnoreCase("vc")) {
            outputMessage += "<br><b>The Cisco Nexus 1000V VC software has the following prerequisites: </b><br><br>";
            outputMessage += "<ul>- Nexus 1000V software must be installed correctly.</ul><br>";
            outputMessage += "<ul>- SSH connection must be enabled to the Virtual Supervisor Machine (VSM).</ul><br>";
            outputMessage += "<ul>- SVS domain must be configured on the machine.</ul><br>";
            outputMessage += "<ul>- User will require to enter Vcenter and VSM administrator login credentials.</ul><br>";
            // Extra line breaks pad this even shorter list the same way as the other short branch.
            outputMessage += "<br><br><br><br><br><br><br><br><br><br><br><br><br><br><br><br><br><br><br><br><br><br>";

        }

        // Closing the HTML here covers every branch, including the one where no text was added.
        outputMessage += "</html>";

        JLabel message = new JLabel(outputMessage, SwingConstants.LEFT);
        // Top alignment keeps the text at the top whenever the label is given more height than its
        // content needs.
        message.setVerticalAlignment(SwingConstants.TOP);
        // With the last-field template the label takes the whole row and stretches horizontally
        // with the panel.
        addLastField(message, form);

        JScrollPane scrPane = new JScrollPane(form);
        scrPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Keeping the vertical bar always visible means the viewport width does not change when
        // the content height crosses the visible height.
        scrPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        // With no constraint, BorderLayout puts the scroll pane in the centre, where it takes all
        // space the north area leaves.
        add(scrPane);


    }

    /**
     * Builds three templates: a last-in-row cell that spans the remainder and stretches; a
     * next-to-last cell (RELATIVE width); and a label cell of width 1 with weight 0. Extra
     * horizontal space therefore goes to the fields, never to the labels. All three share top-left
     * anchoring, horizontal fill and 1-pixel insets. The two variants are clones, so changing them
     * leaves lastConstraints unaltered.
     */
    public void initConstraints() {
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

    /**
     * The parent must use GridBagLayout, or the cast throws ClassCastException. Because
     * setConstraints stores a copy, the one shared template can be applied to any number of
     * components.
     */
    public void addLastField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }

    /**
     * Label cells take one column and no extra width, so a label keeps its preferred size beside
     * the field that follows.
     */
    public void addLabel(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }

    /**
     * Returns the created JLabel so the caller can change its text later.
     */
    public JLabel addLabel(String s, Container parent) {
        JLabel c = new JLabel(s);
        addLabel(c, parent);
        return c;
    }

    /**
     * RELATIVE width puts the component just before the row's last cell; a later addLastField call
     * then closes the row.
     */
    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }
    /**
     * The three templates stay null until initConstraints runs; every add helper depends on that
     * call having happened first.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
}
