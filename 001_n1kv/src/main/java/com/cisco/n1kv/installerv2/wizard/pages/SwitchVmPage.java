/*
 * Builds and runs one step of a Swing wizard where the user gives the VM or VMs chosen earlier
 * their control, management and packet port groups. Each port group is either an existing one
 * found on the VM's host or a new one entered as a name, VLAN ID and vSwitch, and the user can
 * also fill in L3 interface settings. All input and output goes through the shared
 * ApplicationHelper.wizData map. initComponents reads the switch and port group lists, the VM
 * entries, the redundancy role and the aHost flag, and allowNext writes the choices back under
 * keys that recycle reads to restore the form. Nested listeners show, hide and enable rows as
 * radio buttons change, and validateContents checks the visible inputs. When aHost is "false" a
 * simpler layout is built, with existing port groups per VSM host and the L3 panel.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.RuntimeFault;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Every widget field declared at the bottom is reassigned each time initComponents runs, from the
 * constructor or from recycle. Any reference to an older widget held elsewhere goes stale after a
 * rebuild, and listeners always act on the current fields. Which widgets exist depends on the
 * branch taken: the host branch creates the choose/create rows, and the non-host branch creates
 * only the existing-port-group combos and the L3 panel.
 */
public class SwitchVmPage extends WizardPage {
    
    private static final long serialVersionUID = 1L;
    /**
     * One logger is shared by every instance, because it is static. The constructor hands it to
     * ApplicationHelper.addFileHandler each time a page object is created.
     */
    private static Logger N1KVLogger = Logger.getLogger(SwitchVmPage.class.getName());

    /**
     * Passes the step id and title to WizardPage, then builds the form. Any exception from
     * initComponents is caught rather than propagated, so the page still opens. That includes the
     * declared RuntimeFault or RemoteException, or a failure from a missing map entry such as a
     * null VM. The wizard then shows the problem text telling the user to go back, and the full
     * stack trace goes to the log.
     */
    public SwitchVmPage()
    {
        super("com.cisco.n1kv.installer.wizard.SwitchVMPage", "Configure Networking");
        ApplicationHelper.addFileHandler(N1KVLogger);
        try
        {
            initComponents();
        } catch (Exception e)
        {
            setProblem("Error during rendering page. Please go back and refresh data.");
            N1KVLogger.info(ApplicationHelper.stack2string(e));
        }
    }

    /**
     * Returns the same text passed as the title to the superclass constructor, so the step list
     * and the page header agree.
     */
    public static String getDescription()
    {
        return "Configure Networking";
    }

    /**
     * Called by the wizard framework to check the page. It returns null when the input is
     * acceptable; otherwise it returns the message for the first failing check, and later checks
     * are not run. The checks depend on two things. The first is the aHost flag in the data map.
     * The second is which mode radio is selected: L3, or the basic/L2 modes, which share the
     * non-L3 branch. In the non-host layout only the L3 fields are validated, because that layout
     * offers existing port groups only.
     */
    protected String validateContents(Component component, Object event)
    {

        // Only the exact string "false" switches to the non-host layout. A missing entry, or any
        // other value such as "False", is treated as a host install. The same test is repeated in
        // recycle, allowNext, initComponents and NetworkConfigListener, and all of them must
        // agree.
        boolean isHost = true;
        // determine whether we're installing on a host or in a hybrid configuration
        String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
        if (h != null && h.equals("false")) {
            isHost = false;
        }

        if ( isHost ) {
            // In L3 mode the packet rows are hidden, so only the control and management port
            // groups take part in these checks.
            if (networkConfigL3.isSelected()) {
                // Counts how many port groups are marked "Create New"; names are compared only
                // when at least two are new. For example, with control new and management
                // existing, newPgs is 1 and the name comparison is skipped.
                int newPgs = 0;
                if (chooseControlNew.isSelected())
                    newPgs++;
                if (chooseManagementNew.isSelected())
                    newPgs++;
                // if more than one PG we need to check the names
                if (newPgs > 1)
                {
                    String controlName = null;
                    String managementName = null;
                    if (chooseControlNew.isSelected()) {
                        controlName = controlNewName.getText();
                    }
                    if (chooseManagementNew.isSelected()) {
                        managementName = managementNewName.getText();
                    }
                    // Names are compared exactly, with case and spaces kept. "PG A" and "PG A"
                    // collide, but "PG A" and "pg a" or "PG A " do not.
                    if (controlName != null && managementName != null && controlName.equals(managementName))
                        return "New port groups must have unique names.";
                }
                // A new control port group needs a valid name first and then a VLAN parsed with
                // zero allowed. Both failures produce the same message, so a name like "pg.1"
                // gives the VLAN-range text. The log line re-runs only the VLAN check, so it shows
                // which half failed.
                if( (chooseControlNew.isSelected() && !validatePgName(controlNewName)) ||
                        (chooseControlNew.isSelected() && !validateText(controlNewVlan,true)) )
                {
                    N1KVLogger.info("cont val: "+(!validateText(controlNewVlan,true)));
                    return "Please enter a control VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
                }
                else if (chooseControlNew.isSelected() && !checkDupPgName(controlNewName)) {
                	// Reached only when the name and VLAN passed. checkDupPgName returns false
                	// only for a null field or blank text, and that case is turned into the
                	// blank-name message below.
                	N1KVLogger.info("Duplicated Control Pg Name");
                	if (controlNewName.getText().trim().length() == 0)
                		return "Please enter a port group name";
                	else
                		return "A port group named " + controlNewName.getText() + " already exists on the VSM's host.";
                }
                if( (chooseManagementNew.isSelected() && !validatePgName(managementNewName)) ||
                        (chooseManagementNew.isSelected() && !validateText(managementNewVlan,true)) )
                {
                    N1KVLogger.info("Mgmt val: "+(!validateText(managementNewVlan,true)));
                    return "Please enter a management VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
                }
                else if (chooseManagementNew.isSelected() && !checkDupPgName(managementNewName)) {
                	// Same sequence as the control port group: name and VLAN first, then the
                	// blank-name case, each with its own message.
                	N1KVLogger.info("Duplicated Management Pg Name");
                	if (managementNewName.getText().trim().length() == 0)
                		return "Please enter a port group name";
                	else
                		return "A port group named " + managementNewName.getText() + " already exists on the VSM's host.";
                }
                
                // With mgmt0 as the L3 interface, the only extra input is the host VLAN. It is
                // validated with zero_valid false, so 0 is rejected here even though 0 is accepted
                // for port group VLANs. The message states the 1-3967, 4048-4093 range to match.
                if ( l3Mgmt0.isSelected() ) {
                    // check the data
                    boolean result = !validateText(l3MgmtHostVlanValue,false);
                    if ( result ) {
                         N1KVLogger.info("L3MgmtHostVlanValue val: "+result);
                         return "Please enter a valid L3 management VLAN ID (range 1-3967, 4048-4093).";
                    }
                } else if ( l3Control0.isSelected() ) {
                    // check the data
                    if ( l3ControlIpValue == null || !validateIp(l3ControlIpValue) ) {
                         // For control0 the fields are checked in order: IP, subnet mask, gateway,
                         // then the host VLAN. The user therefore sees the first bad field only.
                         // Each address goes through validateIp's four-part dotted test, so a
                         // subnet mask is accepted by the same rule as an address.
                         return "Please enter a valid L3 control IP address. (i.e. 192.168.0.10)";
                    }
                    if ( l3ControlSubnetValue == null || !validateIp(l3ControlSubnetValue) ) {
                     return "Please enter a valid L3 control subnet mask. (i.e. 255.255.255.0)";
                    }
                    if ( l3ControlGatewayValue == null || !validateIp(l3ControlGatewayValue) ) {
                     return "Please enter a valid L3 control gateway. (i.e. 192.168.0.1)";
                    }
                    boolean result = !validateText(l3ControlHostVlanValue,false);
                    if ( result ) {
                         N1KVLogger.info("L3ControlHostVlanValue val: "+result);
                         return "Please enter a valid L3 control VLAN ID (range 1-3967, 4048-4093).";
                    }
                }
            } else {
                // The basic and L2 modes both land here. In basic mode the "Choose Existing"
                // buttons are forced on by NetworkConfigListener, so newPgs stays 0 and every
                // check below is skipped. The null tests on the radio buttons guard only the first
                // operand of each condition.
                int newPgs = 0;
                if (chooseControlNew != null && chooseControlNew.isSelected())
                    newPgs++;
                if (chooseManagementNew != null && chooseManagementNew.isSelected())
                    newPgs++;
                if (choosePacketNew != null && choosePacketNew.isSelected())
                    newPgs++;
                // if more than one PG we need to check the names
                if (newPgs > 1)
                {
                    // With up to three new port groups the names are compared pairwise: control
                    // with management, control with packet, then management with packet. For
                    // example, control "A", management "B", packet "A" fails on the second
                    // comparison.
                    String controlName = null;
                    String managementName = null;
                    String packetName = null;
                    if (chooseControlNew.isSelected()) {
                        controlName = controlNewName.getText();
                    }
                    if (chooseManagementNew.isSelected()) {
                        managementName = managementNewName.getText();
                    }
                    if (choosePacketNew.isSelected()) {
                        packetName = packetNewName.getText();
                    }
                    if (controlName != null) {
                        if (managementName != null && controlName.equals(managementName)) {
                            return "New port groups must have unique names.";
                        }
                        if (packetName != null && controlName.equals(packetName )) {
                            return "New port groups must have unique names.";
                        }
                    }
                    if (managementName != null && packetName != null && managementName.equals(packetName))
                        return "New port groups must have unique names.";
                }
                // Control, management and packet port groups are checked in that order, each with
                // the same name-then-VLAN, then blank-name pattern as the L3 branch. The first
                // failing group's message is returned.
                if( (chooseControlNew != null && chooseControlNew.isSelected() && !validatePgName(controlNewName)) ||
                        (chooseControlNew.isSelected() && !validateText(controlNewVlan,true)) )
                {
                    N1KVLogger.info("cont val: "+(!validateText(controlNewVlan,true)));
                    return "Please enter a control VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
                } else if (chooseControlNew != null && chooseControlNew.isSelected() && !checkDupPgName(controlNewName)) {
                	// Only a blank name can fail here, since checkDupPgName returns true for any
                	// non-blank text.
                	N1KVLogger.info("Duplicated Control Pg Name");
                	if (controlNewName.getText().trim().length() == 0)
                		return "Please enter a port group name";
                	else
                		return "A port group named " + controlNewName.getText() + " already exists on the VSM's host.";
                }
                // The parentheses wrap both alternatives, so either a bad name or a bad VLAN on a
                // new management port group gives the management message.
                if( (chooseManagementNew != null && chooseManagementNew.isSelected() && !validatePgName(managementNewName)
                        || chooseManagementNew.isSelected() && !validateText(managementNewVlan,true)) )
                {
                    N1KVLogger.info("Mgmt val: "+(!validateText(managementNewVlan,true)));
                    return "Please enter a management VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
                } else if (chooseManagementNew != null && chooseManagementNew.isSelected() && !checkDupPgName(managementNewName)) {
                	N1KVLogger.info("Duplicated Management Pg Name");
                	if (managementNewName.getText().trim().length() == 0)
                		return "Please enter a port group name";
                	else
                		return "A port group named " + managementNewName.getText() + " already exists on the VSM's host.";
                }
                // Packet port group checks run only outside L3 mode, because the L3 branch above
                // never reaches them.
                if( (choosePacketNew != null && choosePacketNew.isSelected() && !validatePgName(packetNewName)) ||
                        (choosePacketNew.isSelected() && !validateText(packetNewVlan,true)) )
                {
                    N1KVLogger.info("Pack val: "+(!validateText(packetNewVlan,true)));
                    return "Please enter a packet VLAN ID (range 0-3967, 4048-4093) and port group name or choose an existing one.";
                } else if (choosePacketNew != null && choosePacketNew.isSelected() && !checkDupPgName(packetNewName)) {
                	N1KVLogger.info("Duplicated Packet Pg Name");
                	if (packetNewName.getText().trim().length() == 0)
                		return "Please enter a port group name";
                	else
                		return "A port group named " + packetNewName.getText() + " already exists on the VSM's host.";
                }
            }
        } else {
            // non-host case.
            if (networkConfigL3.isSelected()) {
                // Non-host layout: the port groups come only from existing combos, so only the L3
                // interface inputs need checking. Outside L3 mode nothing is checked and the page
                // passes.
                if ( l3Mgmt0.isSelected() ) {
                    // check the data
                    boolean result = !validateText(l3MgmtHostVlanValue,false);
                    if ( result ) {
                         N1KVLogger.info("L3MgmtHostVlanValue val: "+result);
                         return "Please enter a valid L3 management VLAN ID (range 1-3967, 4048-4093).";
                    }
                } else if ( l3Control0.isSelected() ) {
                    // check the data
                    if ( l3ControlIpValue == null || !validateIp(l3ControlIpValue) ) {
                         return "Please enter a valid L3 control IP address. (i.e. 192.168.0.10)";
                    }
                    if ( l3ControlSubnetValue == null || !validateIp(l3ControlSubnetValue) ) {
                     return "Please enter a valid L3 control subnet mask. (i.e. 255.255.255.0)";
                    }
                    if ( l3ControlGatewayValue == null || !validateIp(l3ControlGatewayValue) ) {
                     return "Please enter a valid L3 control gateway. (i.e. 192.168.0.1)";
                    }
                    boolean result = !validateText(l3ControlHostVlanValue,false);
                    if ( result ) {
                         N1KVLogger.info("L3ControlHostVlanValue val: "+result);
                         return "Please enter a valid L3 control VLAN ID (range 1-3967, 4048-4093).";
                    }
                }
            }
        }

        // Reached only after every applicable check passed, since each failure returns earlier.
        // The forward navigation mode is set just on success.
        setForwardNavigationMode(1);

        // Null tells the framework the page has no problem.
        return null;
    }

    /**
     * Returns false when the field is missing or its text is empty or only spaces, and true
     * otherwise. validateContents calls it only after validatePgName accepted the same field.
     */
    private boolean checkDupPgName(JTextField jtf) {
    	if ( jtf == null )
    		return false;
    	String  text = jtf.getText();
    	if ( ( text == null ) || ( text.trim().length() == 0 ) )
    		return false;
    	ArrayList<Vlan> allPgrps;
    	allPgrps = (ArrayList<Vlan>) ApplicationHelper.wizData.getDataMap().get("allPortGroups");
    	return true;
    }

    /**
     * Accepts a port group name of 1 to 64 characters made only of ASCII letters, digits, '-', '_'
     * and spaces, with at least one non-space character. For example, "Ctl PG_1" passes, while
     * "pg.1" and "pg/1" fail on the '.' and '/'.
     */
    private boolean validatePgName(JTextField jtf)
    {
        if ( jtf == null )
            return false;

        String  text = jtf.getText();

        if ( ( text == null ) || ( text.trim().length() == 0 ) )
            return false;

        // The 64-character limit counts the untrimmed text. A 63-character name with two trailing
        // spaces is 65 long and is rejected, even though the blank test above trimmed it.
        if (text.length() > 64)
            return false;

        // Scans character by character and stops at the first character outside the allowed set.
        // Letters outside a-z and A-Z, such as accented letters, count as invalid.
        for (int i=0;i<text.length();++i)
        {
            boolean valid = false;
            if (text.charAt(i) >= 'a' && text.charAt(i) <= 'z')
                valid = true;
            else if (text.charAt(i) >= 'A' && text.charAt(i) <= 'Z')
                valid = true;
            else if (text.charAt(i) >= '0' && text.charAt(i) <= '9')
                valid = true;
            else if (text.charAt(i) == '-' || text.charAt(i) == '_')
                valid = true;
            else if (text.charAt(i) == ' ')
                valid = true;
            if (!valid)
                return false;
        }

        return true;
    }

    /**
     *  Validates a VLAN ID entered in the given field.
     *
     */
    private boolean validateText(JTextField jtf, boolean zero_valid)
    {
        // A missing field or missing text is reported invalid rather than thrown, so callers can
        // pass fields that were never built.
        if ( jtf == null )
            return false;

        String  text = jtf.getText();

        if ( text == null )
            return false;

        try
        {
            // The whole text must parse as a decimal int. Leading or trailing spaces, "12a" or an
            // empty string throw NumberFormatException, which the catch below turns into false.
            int val = Integer.parseInt(jtf.getText());

            // zero_valid widens the lower bound from 1 to 0. validateContents passes true for new
            // port group VLANs and false for the L3 host VLAN fields. For example, "0" passes as a
            // port group VLAN but fails as an L3 host VLAN.
            if ( zero_valid )
            {
                if ( val < 0 || val > 4093 )
                    return false;
            }
            else
            {
                if ( val < 1 || val > 4093 )
                    return false;
            }

            // Cuts the open gap 3968..4047 out of the range. With the checks above the accepted
            // values are 0 or 1 up to 3967, and 4048 to 4093. For example, 3967 and 4048 pass,
            // while 4000 and 4094 fail.
            if ( val > 3967 && val < 4048)
                return false;
        }
        catch ( Exception e )
        {
            // Catches the parse failure as well as any other exception, so every non-numeric input
            // ends as false.
            return false;
        }

        return true;
    }

    private boolean validateIp(JTextField jtf)
    {
        if ( jtf == null )
            return false;

        String  text = jtf.getText();

        if ( text == null )
        {
            N1KVLogger.info("1");
            return false;
        }

        // StringTokenizer skips empty pieces between delimiters, so consecutive dots or leading
        // and trailing dots do not add tokens. "1..2.3" counts as three tokens and fails the count
        // check.
        StringTokenizer st = new StringTokenizer (text, ".");
        if ( st.countTokens() != 4 )
            return false;
        while (st.hasMoreTokens())
        {
            try
            {
                // Each token must parse as an int. A sign, letters or spaces inside a token make
                // parsing fail, and the method returns false.
                int val = Integer.parseInt(st.nextToken());

                if ( val < 0 || val > 255 )
                    return false;
            }
            catch ( Exception e )
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Finds the vSwitch a port group belongs to on its host.
     */
    private Vswitch getVswitch(Vlan v)
    {
        // Callers pass the selected combo item cast to Vlan, which can be null when the list is
        // empty. A null port group yields null, and the callers show "Not accessible." for it.
        if (v == null)
            return null;

        // Expects the allSwitches list in the data map; the loop below dereferences it without a
        // null test.
        ArrayList<Vswitch> switches = (ArrayList<Vswitch>)ApplicationHelper.wizData.getDataMap().get("allSwitches");

        String vswitchName = v.getVswitch();

        for (Vswitch vs : switches)
        {
            // A vSwitch matches only if both its name and its parent host's IP equal the port
            // group's. For example, two hosts may each have a vSwitch with the same name, and the
            // host IP picks the one on the port group's own host.
            if (vs.getName().equals(vswitchName) && vs.getParent().getIp().equals(v.getHost().getIp()))
                return vs;
        }

        // Null means no vSwitch in allSwitches matched the port group's name and host.
        return null;
    }

    /**
     * Called when the wizard shows this page again. It rebuilds the whole form from scratch and
     * then restores the earlier choices from the keys allowNext stored, so allowNext and this
     * method must agree on key names and value types. An exception during the rebuild is logged
     * and reported as the page problem, and the restore code below still runs against whatever
     * widgets exist.
     */
    @Override
    protected void recycle()
    {
        super.recycle();
        try
        {
            initComponents();
        } catch (Exception e)
        {
            setProblem("Error during rendering page. Please go back and refresh data.");
            N1KVLogger.info(e.toString());
        }

        // Same aHost test as elsewhere; only the exact string "false" selects the non-host restore
        // path.
        boolean isHost = true;
        // determine whether we're installing on a host or in a hybrid configuration
        String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
        if (h != null && h.equals("false")) {
            isHost = false;
        }

        if ( isHost ) {
            // These flags were stored by allowNext as Booleans. They are unboxed in the if
            // statements below, so in the host layout all three keys must be present before
            // recycle runs. Only control and management are needed in L3 mode.
            Boolean cpv = (Boolean)ApplicationHelper.wizData.getDataMap().get("createPacketVLAN");
            Boolean ccv = (Boolean)ApplicationHelper.wizData.getDataMap().get("createControlVLAN");
            Boolean cmv = (Boolean)ApplicationHelper.wizData.getDataMap().get("createManagementVLAN");


            boolean netConfBasic = false;
            boolean netConfAdv = false;
            boolean netConfL3 = false;

            // Maps the saved mode string to one of three flags. A missing value falls back to
            // advanced. An unrecognised value falls back to basic in this host branch but to
            // advanced in the non-host branch further down.
            if ( ApplicationHelper.wizData.getDataMap().get("portgroupConfig") == null ) {
                N1KVLogger.info("Default/Advanced config not detected. Reverting to adv...");
                netConfAdv = true;
            } else if ( ((String)ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("basic") ) {
                netConfBasic = true;
            } else if ( ((String)ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("advanced") ) {
                netConfAdv = true;
            } else if ( ((String)ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("L3") ) {
                netConfL3 = true;
            } else {
                netConfBasic = true;
            }

            // In basic mode only the radio buttons are set and the method returns. The port group
            // selections are not restored, so the combos keep the first entries chosen by
            // initComponents until allowNext copies the management choice again.
            if ( netConfBasic ) {
                networkConfigBasic.setSelected(true);
                networkConfigAdv.setSelected(false);
                return;
            } else if ( netConfAdv ) {
                networkConfigBasic.setSelected(false);
                networkConfigAdv.setSelected(true);
                showComps();
                controlPanel1.setVisible(true);
                controlPanel2.setVisible(true);
                managementPanel1.setVisible(true);
                managementPanel2.setVisible(true);
                packetPanel1.setVisible(true);
                packetPanel2.setVisible(true);
            } else if ( netConfL3 ) {
                hideComps();
                remove(l3Panel);
                networkConfigBasic.setSelected(false);
                networkConfigAdv.setSelected(false);
                networkConfigL3.setSelected(true);

                chooseControlPanel.setVisible(true);
                chooseControlOld.setVisible(true);
                chooseControlNew.setVisible(true);
                controlLabel.setVisible(true);
                chooseManagementPanel.setVisible(true);
                chooseManagementOld.setVisible(true);
                chooseManagementNew.setVisible(true);
                managementLabel.setVisible(true);
                controlPanel1.setVisible(true);
                controlPanel2.setVisible(true);
                managementPanel1.setVisible(true);
                managementPanel2.setVisible(true);
                packetLabel.setVisible(false);
                packetPanel1.setVisible(false);
                packetPanel2.setVisible(false);
                choosePacketPanel.setVisible(false);

                // The l3Interface entry must exist when the saved mode is L3, since equals is
                // called on it directly. allowNext stores "mgmt0" or "control0".
                String intfL3 = (String)ApplicationHelper.wizData.getDataMap().get("l3Interface");

                // restore the saved L3 values
                if ( intfL3.equals("mgmt0") ) {
                   l3Control0.setSelected(false);
                   l3Mgmt0.setSelected(true);
                   // Both interfaces share the l3HostVlanValue key, so the saved value is restored
                   // into whichever VLAN field belongs to the saved interface.
                   String tmp = (String)ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue");
                   if ( tmp != null )
                       l3MgmtHostVlanValue.setText(tmp);
                } else if ( intfL3.equals("control0") ) {
                   l3Mgmt0.setSelected(false);
                   l3Control0.setSelected(true);
                   // Each control0 field is restored only when its key is present, so a field left
                   // out by allowNext stays empty rather than showing "null".
                   String tmp = (String)ApplicationHelper.wizData.getDataMap().get("l3ControlIp");
                   if ( tmp != null )
                       l3ControlIpValue.setText(tmp);
                   tmp = (String)ApplicationHelper.wizData.getDataMap().get("l3ControlSubnetValue");
                   if ( tmp != null )
                       l3ControlSubnetValue.setText(tmp);
                   tmp = (String)ApplicationHelper.wizData.getDataMap().get("l3ControlGatewayValue");
                   if ( tmp != null )
                       l3ControlGatewayValue.setText(tmp);
                   tmp = (String)ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue");
                   if ( tmp != null )
                       l3ControlHostVlanValue.setText(tmp);
                } else {
                    N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
                }

                // show the data panel of the chosen interface
                 if ( intfL3.equals("mgmt0") ) {
                      // Swaps the data panel the same way L3Listener does. Both panels are removed
                      // first, which is harmless for the one not present, and then the chosen one
                      // is appended below the interface chooser.
                      N1KVLogger.info("L3 Interface change: mgmt0");
                      l3Panel.remove(l3MgmtData);
                      l3Panel.remove(l3ControlData);
                      l3Panel.add(l3MgmtData);
                      updateUI();
                  } else if ( intfL3.equals("control0") ) {
                      N1KVLogger.info("L3 Interface change: control0");
                      l3Panel.remove(l3MgmtData);
                      l3Panel.remove(l3ControlData);
                      l3Panel.add(l3ControlData);
                      updateUI();
                  }

                                    
                 l3Panel.setVisible(true);
                 // Inserts the L3 panel at child index 10 of the form. In the host layout the
                 // children are the blank label, mode panel, blank, control chooser, control
                 // panels, blank, management chooser, management panels, blank, packet chooser and
                 // packet panels, which are indexes 0 to 10. The L3 panel therefore lands just
                 // before the packet panels, after the management rows. Container.add detaches it
                 // from any earlier parent first, so this leaves one copy.
                 form.add(l3Panel,10);
                 revalidate();
                 updateUI();
            }
            
            Vlan pickedControl = null;
            Vlan pickedManagement = null;
            Vlan pickedPacket = null;
    
            // allowNext stores controlVLAN as the chosen Vlan object for an existing port group,
            // but as the VLAN text for a new one. In the text case a bare Vlan is built so its id
            // can be shown; for example, "100" becomes a Vlan with id 100. Text that does not
            // parse throws NumberFormatException here.
            if (ApplicationHelper.wizData.getDataMap().get("controlVLAN") instanceof Vlan)
                pickedControl = (Vlan)ApplicationHelper.wizData.getDataMap().get("controlVLAN");
            else
            {
                pickedControl = new Vlan();
                pickedControl.setId(Integer.parseInt((String)ApplicationHelper.wizData.getDataMap().get("controlVLAN")));
            }
            if (ApplicationHelper.wizData.getDataMap().get("managementVLAN") instanceof Vlan)
                    pickedManagement = (Vlan)ApplicationHelper.wizData.getDataMap().get("managementVLAN");
            else
            {
                pickedManagement = new Vlan();
                pickedManagement.setId(Integer.parseInt((String)ApplicationHelper.wizData.getDataMap().get("managementVLAN")));
            }
    
            // Packet data is read back only outside L3 mode, matching the rows L3 mode shows.
            if ( !netConfL3 ) {
                if (ApplicationHelper.wizData.getDataMap().get("packetVLAN") instanceof Vlan)
                    pickedPacket = (Vlan)ApplicationHelper.wizData.getDataMap().get("packetVLAN");
                else
                {
                    pickedPacket = new Vlan();
                    pickedPacket.setId(Integer.parseInt((String)ApplicationHelper.wizData.getDataMap().get("packetVLAN")));
                }
            }
    
            // Logs the values about to be restored; the packet line is skipped in L3 mode because
            // pickedPacket stays null there.
            N1KVLogger.info("RECYCLE:");
            N1KVLogger.info( "CONTROL: " + ccv + " " + pickedControl.toString() );
            N1KVLogger.info( "MGMT: " + cmv + " " + pickedManagement.toString() );
            if ( !netConfL3 ) {
               N1KVLogger.info( "PACKET: " + cpv + " " + pickedPacket.toString() );
            }
            N1KVLogger.info( "END" );
    
            // Selecting through the ButtonGroup does not fire the radio's ActionListener. The
            // enabled states that ControlListener would set are therefore applied here directly.
            // The same holds for the management and packet blocks below.
            if (ccv)
            {
                chooseControl.setSelected( chooseControlNew.getModel(), true);
                controlNewName.setText((String)ApplicationHelper.wizData.getDataMap().get("controlName"));
                // A non-editable JComboBox ignores setSelectedItem for an object not equal to one
                // of its items. The stored vSwitch takes effect only if Vswitch equality matches
                // an entry in the rebuilt list.
                controlNewVs.setSelectedItem((Vswitch)ApplicationHelper.wizData.getDataMap().get("controlVswitch"));
                controlNewVlan.setText(Integer.toString(pickedControl.getId()));
                controlOld.setEnabled(false);
                controlOldDesc.setEnabled(false);
                controlNewName.setEnabled(true);
                controlNewVlan.setEnabled(true);
                controlNewVs.setEnabled(true);
            }
            else
            {
                // Restores an existing-port-group choice. The stored Vlan is matched by equality
                // against the rebuilt combo, and against the "Not applicable." placeholder list it
                // matches nothing.
                chooseControl.setSelected(chooseControlOld.getModel(), true);
                controlOld.setSelectedItem((Vlan)ApplicationHelper.wizData.getDataMap().get("controlVLAN"));
                controlNewName.setEnabled(false);
                controlNewVlan.setEnabled(false);
                controlNewVs.setEnabled(false);
                controlOld.setEnabled(true);
                controlOldDesc.setEnabled(true);
            }
    
            if (cmv)
            {
                chooseManagement.setSelected( chooseManagementNew.getModel(), true);
                managementNewName.setText((String)ApplicationHelper.wizData.getDataMap().get("managementName"));
                mgmtNewVs.setSelectedItem((Vswitch)ApplicationHelper.wizData.getDataMap().get("managementVswitch"));
                managementNewVlan.setText(Integer.toString(pickedManagement.getId()));
                managementOld.setEnabled(false);
                managementOldDesc.setEnabled(false);
                managementNewName.setEnabled(true);
                managementNewVlan.setEnabled(true);
                mgmtNewVs.setEnabled(true);
            }
            else
            {
                chooseManagement.setSelected( chooseManagementOld.getModel(), true);
                managementOld.setSelectedItem((Vlan)ApplicationHelper.wizData.getDataMap().get("managementVLAN"));
                managementNewName.setEnabled(false);
                managementNewVlan.setEnabled(false);
                mgmtNewVs.setEnabled(false);
                managementOld.setEnabled(true);
                managementOldDesc.setEnabled(true);
            }
    
            // The packet block is skipped in L3 mode, leaving the packet widgets as initComponents
            // built them.
            if ( !netConfL3 ) {
                if (cpv)
                {
                    choosePacket.setSelected( choosePacketNew.getModel(), true);
                    packetNewName.setText((String)ApplicationHelper.wizData.getDataMap().get("packetName"));
                    packetNewVs.setSelectedItem((Vswitch)ApplicationHelper.wizData.getDataMap().get("packetVswitch"));
                    packetNewVlan.setText(Integer.toString(pickedPacket.getId()));
                    packetOld.setEnabled(false);
                    packetOldDesc.setEnabled(false);
                    packetNewName.setEnabled(true);
                    packetNewVlan.setEnabled(true);
                    packetNewVs.setEnabled(true);
                }
                else
                {
                    choosePacket.setSelected( choosePacketOld.getModel(), true);
                    packetOld.setSelectedItem((Vlan)ApplicationHelper.wizData.getDataMap().get("packetVLAN"));
                    packetNewName.setEnabled(false);
                    packetNewVlan.setEnabled(false);
                    packetNewVs.setEnabled(false);
                    packetOld.setEnabled(true);
                    packetOldDesc.setEnabled(true);
                }
            }
        } else {
            // Non-host restore: the three primary combos get back their stored Vlan objects by
            // equality. Nothing else is restored until the L3 block below.
            controlOld.setSelectedItem(ApplicationHelper.wizData.getDataMap().get("controlVLAN"));
            managementOld.setSelectedItem(ApplicationHelper.wizData.getDataMap().get("managementVLAN"));
            packetOld.setSelectedItem(ApplicationHelper.wizData.getDataMap().get("packetVLAN"));
            String ha =
                (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
            // vsmRedRole must be present. Any value other than "standalone" means a second VSM,
            // whose combos exist and whose selections were stored under the "2" keys.
            if (!ha.equals("standalone"))
            {
                controlOld2.setSelectedItem(ApplicationHelper.wizData.getDataMap().get("controlVLAN2"));
                managementOld2.setSelectedItem(ApplicationHelper.wizData.getDataMap().get("managementVLAN2"));
                packetOld2.setSelectedItem(ApplicationHelper.wizData.getDataMap().get("packetVLAN2"));
            }
    
            // Only L3 mode changes anything in the non-host layout. Advanced and basic both leave
            // the default selection from initComponents, with the L3 panel hidden.
            boolean netConfBasic = false;
            boolean netConfAdv = false;
            boolean netConfL3 = false;
    
            if ( ApplicationHelper.wizData.getDataMap().get("portgroupConfig") == null ) {
                N1KVLogger.info("Default/Advanced config not detected. Reverting to adv...");
                netConfAdv = true;
            } else if ( ((String)ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("basic") ) {
                netConfBasic = true;
            } else if ( ((String)ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("advanced") ) {
                netConfAdv = true;
            } else if ( ((String)ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("L3") ) {
                netConfL3 = true;
            } else {
                netConfAdv = true;
            }

            // In the non-host layout the L3 panel was already added to the form by initComponents,
            // so only its contents and visibility change here. No form.add is needed.
            if ( netConfL3 ) {
                networkConfigAdv.setSelected(false);
                networkConfigL3.setSelected(true);
                String intfL3 = (String)ApplicationHelper.wizData.getDataMap().get("l3Interface");

                // restore the saved L3 values
                if ( intfL3.equals("mgmt0") ) {
                   l3Control0.setSelected(false);
                   l3Mgmt0.setSelected(true);
                   String tmp = (String)ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue");
                   if ( tmp != null )
                       l3MgmtHostVlanValue.setText(tmp);
                } else if ( intfL3.equals("control0") ) {
                   l3Mgmt0.setSelected(false);
                   l3Control0.setSelected(true);
                   String tmp = (String)ApplicationHelper.wizData.getDataMap().get("l3ControlIp");
                   if ( tmp != null )
                       l3ControlIpValue.setText(tmp);
                   tmp = (String)ApplicationHelper.wizData.getDataMap().get("l3ControlSubnetValue");
                   if ( tmp != null )
                       l3ControlSubnetValue.setText(tmp);
                   tmp = (String)ApplicationHelper.wizData.getDataMap().get("l3ControlGatewayValue");
                   if ( tmp != null )
                       l3ControlGatewayValue.setText(tmp);
                   tmp = (String)ApplicationHelper.wizData.getDataMap().get("l3HostVlanValue");
                   if ( tmp != null )
                       l3ControlHostVlanValue.setText(tmp);
                } else {
                    N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
                }

                // show the data panel of the chosen interface
                 if ( intfL3.equals("mgmt0") ) {
                      N1KVLogger.info("L3 Interface change: mgmt0");
                      l3Panel.remove(l3MgmtData);
                      l3Panel.remove(l3ControlData);
                      l3Panel.add(l3MgmtData);
                      updateUI();
                  } else if ( intfL3.equals("control0") ) {
                      N1KVLogger.info("L3 Interface change: control0");
                      l3Panel.remove(l3MgmtData);
                      l3Panel.remove(l3ControlData);
                      l3Panel.add(l3ControlData);
                      updateUI();
                  }

                                    
                 l3Panel.setVisible(true);
                 revalidate();
                 updateUI();
            }
        }
    }

    /**
     * Keeps the wizard on this page when the user presses Back, so navigation backwards from this
     * step is refused.
     */
    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard)
    {
        return WizardPanelNavResult.REMAIN_ON_PAGE;
    }

    /**
     * Copies the page state into the shared data map and lets the wizard proceed; validateContents
     * is expected to have passed already. The host branch stores the mode, the create flags and
     * either new port group details or the chosen Vlan objects, plus the L3 values in L3 mode. The
     * non-host branch stores existing selections only. The value stored under each VLAN key is
     * what recycle later inspects with instanceof.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
    {
        
        boolean isHost = true;
        // determine whether we're installing on a host or in a hybrid configuration
        String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
        if (h != null && h.equals("false")) {
            isHost = false;
        }

        // Host layout: exactly one of the three mode buttons is expected to be selected, since
        // they share a ButtonGroup.
        if ( isHost ) {
            boolean networkl2Basic = false;
            boolean networkl2Advanced = false;
            boolean networkl3 = false;
            
            if ( networkConfigBasic.isSelected() ) {
                ApplicationHelper.wizData.getDataMap().put("portgroupConfig", "basic");
                networkl2Basic = true;
                
                // use the management port group for control and packet as well
               
                Vlan mgmt = (Vlan) managementOld.getSelectedItem();
                // In basic mode the management choice is reused for control and packet. Each combo
                // is scanned for the first Vlan equal to the selected management one, and that
                // index is selected. For example, if the management combo shows its fourth entry,
                // the same object at index 3 of the identically built control list is chosen.
                // Non-Vlan entries such as the placeholder are skipped.
                for (int i = 0; i < controlOld.getItemCount(); i++){
                	Object item = controlOld.getItemAt(i);
                	if (item instanceof Vlan){
	                	if (mgmt.equals(item)){
	                		N1KVLogger.info("Found matching (for Control)...");
	                		controlOld.setSelectedIndex(i);                	
	                		break;
	                	}
                	}
                }
                
                for (int i = 0; i < packetOld.getItemCount(); i++){
                	Object item = packetOld.getItemAt(i);
                	if (item instanceof Vlan){
    	            	if (mgmt.equals(item)){
    	            		N1KVLogger.info("Found matching (for Packet)...");
    	            		packetOld.setSelectedIndex(i);
    	            		break;
    	            	}
                	}
                }
            } else if ( networkConfigAdv.isSelected() ) {
                // Advanced and L3 only record the mode here; their port group data is stored by
                // the shared block below.
                ApplicationHelper.wizData.getDataMap().put("portgroupConfig", "advanced");
                networkl2Advanced = true;
            } else if ( networkConfigL3.isSelected() ) {
                ApplicationHelper.wizData.getDataMap().put("portgroupConfig", "L3");
                networkl3 = true;
            }
            

               // Stores the complete allPortGroups list under filteredPgrps, not the host-filtered
               // field of this class, together with the vSwitch selected in dvs.
               ApplicationHelper.wizData.getDataMap().put("filteredPgrps",
                   ApplicationHelper.wizData.getDataMap().get("allPortGroups"));
               ApplicationHelper.wizData.getDataMap().put("selectedVSwitch", dvs.getSelectedItem());
                // update form data
               ApplicationHelper.wizData.getDataMap().put("createPacketVLAN", choosePacketNew.isSelected());
               // The three create flags are stored as Booleans for recycle to unbox. The packet
               // flag is written even in L3 mode, where the packet widgets are hidden.
               ApplicationHelper.wizData.getDataMap().put("createControlVLAN", chooseControlNew.isSelected());
               ApplicationHelper.wizData.getDataMap().put("createManagementVLAN", chooseManagementNew.isSelected());
               // A new port group stores its name, vSwitch and VLAN text, so controlVLAN becomes a
               // String such as "100". An existing one stores the selected Vlan object. haControl
               // gets the port group name in both cases. The management and packet blocks below
               // follow the same pattern.
               if(chooseControlNew.isSelected())
               {
                   ApplicationHelper.wizData.getDataMap().put("chooseControlNew", Boolean.TRUE);
                   ApplicationHelper.wizData.getDataMap().put("controlName", controlNewName.getText());
                   ApplicationHelper.wizData.getDataMap().put("haControl", controlNewName.getText());
                   ApplicationHelper.wizData.getDataMap().put("controlVswitch", controlNewVs.getSelectedItem());
                   ApplicationHelper.wizData.getDataMap().put("controlVLAN", controlNewVlan.getText());
               }
               else
               {
                   ApplicationHelper.wizData.getDataMap().put("chooseControlNew", Boolean.FALSE);
                   ApplicationHelper.wizData.getDataMap().put("controlVLAN", controlOld.getSelectedItem());
                   // The selected item is cast to Vlan to read its name. This assumes the combo
                   // holds port groups rather than the "Not applicable." placeholder string.
                   ApplicationHelper.wizData.getDataMap().put("haControl", ((Vlan) controlOld.getSelectedItem()).getName());
               }
               if(chooseManagementNew.isSelected())
               {
                   ApplicationHelper.wizData.getDataMap().put("chooseManagementNew", Boolean.TRUE);
                   ApplicationHelper.wizData.getDataMap().put("managementName", managementNewName.getText());
                   ApplicationHelper.wizData.getDataMap().put("haManagement", managementNewName.getText());
                   ApplicationHelper.wizData.getDataMap().put("managementVswitch", mgmtNewVs.getSelectedItem());
                   ApplicationHelper.wizData.getDataMap().put("managementVLAN", managementNewVlan.getText());
               }
               else
               {
                   ApplicationHelper.wizData.getDataMap().put("chooseManagementNew", Boolean.FALSE);
                   ApplicationHelper.wizData.getDataMap().put("managementVLAN", managementOld.getSelectedItem());
                   ApplicationHelper.wizData.getDataMap().put("haManagement", ((Vlan) managementOld.getSelectedItem()).getName());
               }
               if(choosePacketNew.isSelected())
               {
                   ApplicationHelper.wizData.getDataMap().put("choosePacketNew", Boolean.TRUE);
                   ApplicationHelper.wizData.getDataMap().put("packetName", packetNewName.getText());
                   ApplicationHelper.wizData.getDataMap().put("haPacket", packetNewName.getText());
                   ApplicationHelper.wizData.getDataMap().put("packetVswitch", packetNewVs.getSelectedItem());
                   ApplicationHelper.wizData.getDataMap().put("packetVLAN", packetNewVlan.getText());
               }
               else
               {
                   ApplicationHelper.wizData.getDataMap().put("choosePacketNew", Boolean.FALSE);
                   ApplicationHelper.wizData.getDataMap().put("packetVLAN", packetOld.getSelectedItem());
                   ApplicationHelper.wizData.getDataMap().put("haPacket", ((Vlan) packetOld.getSelectedItem()).getName());
               }
            

            // Logs the saved choices; the L3 branch adds the interface fields and skips packet.
            if ( networkl2Basic || networkl2Advanced ) {
                N1KVLogger.info( "SAVING L2:" );
                N1KVLogger.info( "CONTROL: " + chooseControlNew.isSelected() + " " + ApplicationHelper.wizData.getDataMap().get("controlVLAN").toString() );
                N1KVLogger.info( "MGMT: " + chooseManagementNew.isSelected() + " " + ApplicationHelper.wizData.getDataMap().get("managementVLAN").toString() );
                N1KVLogger.info( "PACKET: " + choosePacketNew.isSelected() + " " + ApplicationHelper.wizData.getDataMap().get("packetVLAN").toString() );
                N1KVLogger.info( "END L2" );
            } else if ( networkl3 ) {
                N1KVLogger.info( "CONTROL: " + chooseControlNew.isSelected() + " " + ApplicationHelper.wizData.getDataMap().get("controlVLAN").toString() );
                N1KVLogger.info( "MGMT: " + chooseManagementNew.isSelected() + " " + ApplicationHelper.wizData.getDataMap().get("managementVLAN").toString() );


                // Records which interface L3 uses and its inputs. Both interfaces write the host
                // VLAN under the shared l3HostVlanValue key, and only control0 writes the IP,
                // subnet and gateway keys.
                if ( l3Mgmt0.isSelected() ) {
                   ApplicationHelper.wizData.getDataMap().put("l3Interface", "mgmt0");
                   ApplicationHelper.wizData.getDataMap().put("l3HostVlanValue", l3MgmtHostVlanValue.getText());
                } else if ( l3Control0.isSelected() ) {
                   ApplicationHelper.wizData.getDataMap().put("l3Interface", "control0");
                   ApplicationHelper.wizData.getDataMap().put("l3ControlIp", l3ControlIpValue.getText());
                   ApplicationHelper.wizData.getDataMap().put("l3ControlSubnetValue", l3ControlSubnetValue.getText());
                   ApplicationHelper.wizData.getDataMap().put("l3ControlGatewayValue", l3ControlGatewayValue.getText());
                   ApplicationHelper.wizData.getDataMap().put("l3HostVlanValue", l3ControlHostVlanValue.getText());
                } else {
                    N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
                }

                N1KVLogger.info( "SAVING L3:" );
                if ( l3Mgmt0.isSelected() ) {
                     N1KVLogger.info( "L3 Interface: mgmt0" );
                     N1KVLogger.info( "L3 Host VLAN ID: " + l3MgmtHostVlanValue.getText() );
                } else {
                     N1KVLogger.info( "L3 Interface: control0" );
                     N1KVLogger.info( "L3 IP: " + l3ControlIpValue.getText() );
                     N1KVLogger.info( "L3 Subnet: "+ l3ControlSubnetValue.getText() );
                     N1KVLogger.info( "L3 Gateway: " + l3ControlGatewayValue.getText() );
                     N1KVLogger.info( "L3 Host VLAN ID: " + l3ControlHostVlanValue.getText() );
                }
                N1KVLogger.info( "END L3" );
            }
        } else {
            // Non-host layout: there is no basic button here, so the mode is advanced or L3.
            boolean networkl2Advanced = false;
            boolean networkl3 = false;
            
            if ( networkConfigAdv.isSelected() ) {
                ApplicationHelper.wizData.getDataMap().put("portgroupConfig", "advanced");
                networkl2Advanced = true;
            } else if ( networkConfigL3.isSelected() ) {
                ApplicationHelper.wizData.getDataMap().put("portgroupConfig", "L3");
                networkl3 = true;
            }
            
            // Port groups cannot be created in this layout, so every choose and create flag is
            // forced to false and each VLAN key holds the selected combo item.
            ApplicationHelper.wizData.getDataMap().put("chooseControlNew", Boolean.FALSE);
            ApplicationHelper.wizData.getDataMap().put("createControlVLAN", Boolean.FALSE);
            ApplicationHelper.wizData.getDataMap().put("controlVLAN", controlOld.getSelectedItem());
            ApplicationHelper.wizData.getDataMap().put("chooseManagementNew", Boolean.FALSE);
            ApplicationHelper.wizData.getDataMap().put("createManagementVLAN", Boolean.FALSE);
            ApplicationHelper.wizData.getDataMap().put("managementVLAN", managementOld.getSelectedItem());
            ApplicationHelper.wizData.getDataMap().put("choosePacketNew", Boolean.FALSE);
            ApplicationHelper.wizData.getDataMap().put("createPacketVLAN", Boolean.FALSE);
            ApplicationHelper.wizData.getDataMap().put("packetVLAN", packetOld.getSelectedItem());
            String ha =
                (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");
            // The secondary VSM's choices go under the same keys with a "2" suffix, and only when
            // the role is not "standalone". This matches the condition under which initComponents
            // built those combos.
            if (!ha.equals("standalone"))
            {
                ApplicationHelper.wizData.getDataMap().put("chooseControlNew2", Boolean.FALSE);
                ApplicationHelper.wizData.getDataMap().put("controlVLAN2", controlOld2.getSelectedItem());
                ApplicationHelper.wizData.getDataMap().put("chooseManagementNew2", Boolean.FALSE);
                ApplicationHelper.wizData.getDataMap().put("managementVLAN2", managementOld2.getSelectedItem());
                ApplicationHelper.wizData.getDataMap().put("choosePacketNew2", Boolean.FALSE);
                ApplicationHelper.wizData.getDataMap().put("packetVLAN2", packetOld2.getSelectedItem());
            }

            if ( networkl3 ) {
                if ( l3Mgmt0.isSelected() ) {
                   ApplicationHelper.wizData.getDataMap().put("l3Interface", "mgmt0");
                   ApplicationHelper.wizData.getDataMap().put("l3HostVlanValue", l3MgmtHostVlanValue.getText());
                } else if ( l3Control0.isSelected() ) {
                   ApplicationHelper.wizData.getDataMap().put("l3Interface", "control0");
                   ApplicationHelper.wizData.getDataMap().put("l3ControlIp", l3ControlIpValue.getText());
                   ApplicationHelper.wizData.getDataMap().put("l3ControlSubnetValue", l3ControlSubnetValue.getText());
                   ApplicationHelper.wizData.getDataMap().put("l3ControlGatewayValue", l3ControlGatewayValue.getText());
                   ApplicationHelper.wizData.getDataMap().put("l3HostVlanValue", l3ControlHostVlanValue.getText());
                } else {
                    N1KVLogger.info("L3 with no control0 and mgmt0. Error.");
                }

                N1KVLogger.info( "SAVING L3:" );
                if ( l3Mgmt0.isSelected() ) {
                     N1KVLogger.info( "L3 Interface: mgmt0" );
                     N1KVLogger.info( "L3 Host VLAN ID: " + l3MgmtHostVlanValue.getText() );
                } else {
                     N1KVLogger.info( "L3 Interface: control0" );
                     N1KVLogger.info( "L3 IP: " + l3ControlIpValue.getText() );
                     N1KVLogger.info( "L3 Subnet: "+ l3ControlSubnetValue.getText() );
                     N1KVLogger.info( "L3 Gateway: " + l3ControlGatewayValue.getText() );
                     N1KVLogger.info( "L3 Host VLAN ID: " + l3ControlHostVlanValue.getText() );
                }
                N1KVLogger.info( "END L3" );
            }
        }

        // The returned result marks the wizard busy until its start method reports PROCEED.
        return new LoadData();
    }
    
    /**
     * Rebuilds the whole page from the data map. The branch depends on aHost: the host branch
     * builds mode radios, choose/create rows for three port groups on the VM's host, and a
     * detached L3 panel. The non-host branch builds existing-port-group combos per VSM host and an
     * L3 panel added hidden. The map must already hold vsmRedRole, the VM entry or entries,
     * allSwitches and, in the non-host branch, allPortGroups.
     */
    private void initComponents() throws RuntimeFault, RemoteException
    {

        // Clears the previous build so a rebuild from recycle does not stack a second form under
        // the first.
        this.removeAll();

        // configure constraints
        this.initConstraints();

        // Create the main form container.
        this.form = new JPanel();
        // The form uses GridBagLayout because the addLastField and addLabel helpers cast the
        // parent's layout to GridBagLayout. initConstraints must have run before the first of
        // these helper calls.
        form.setLayout(new GridBagLayout());

        // The form sits in the NORTH slot of a BorderLayout, so it keeps its preferred height at
        // the top of the page.
        this.setLayout(new BorderLayout());

        add(form, BorderLayout.NORTH);

        // check what redundancy role is configured
        // determine the role
        String ha =
            (String) ApplicationHelper.wizData.getDataMap().get("vsmRedRole");

        // vsmRedRole is used without a null test below, so it must be present.
        N1KVLogger.info("VSM deployment: " + ha);

        boolean isHost = true;
        // determine whether we're installing on a host or in a hybrid configuration
        String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
        if (h != null && h.equals("false")) {
            isHost = false;
        }
        
        // A standalone role reads one VM. Any other role reads a primary and a secondary VM, and
        // only the non-host branch uses the secondary.
        VirtualMachine vm = null;
        VirtualMachine vm_2 = null;
        if (ha.equals("standalone"))
        {
            vm = (VirtualMachine)ApplicationHelper.wizData.getDataMap().get("standaloneVm");
        } else {
            vm = (VirtualMachine)ApplicationHelper.wizData.getDataMap().get("primaryVm");
            vm_2 = (VirtualMachine)ApplicationHelper.wizData.getDataMap().get("secondaryVm");
        }

        // A missing VM is only logged here. The host branch then fails when it reads the VM's
        // host, and that exception surfaces through the catch in the constructor or recycle as the
        // page problem.
        if(vm == null)
        {
            N1KVLogger.info("VM info is null. Error.");
        }
        else
        {
            N1KVLogger.info("Chosen VM Info: " + vm.getName());
        }
        
        if (!ha.equals("standalone")) {
            if(vm_2 == null)
            {
                N1KVLogger.info("VM2 info is null. Error.");
            }
            else
            {
                N1KVLogger.info("Chosen VM2 Info: " + vm_2.getName());
            }
        }

        // we've now capture the vm info selected in the previous wizard, now configure interactions with the pages.
        if ( isHost )
        {
            // The IP of the VM's host is the key for filtering vSwitches and port groups to that
            // host.
            String selectedHost = vm.getHost().getIp();
            N1KVLogger.info("VSM1 Host: " + selectedHost);
            boolean tempPgCreated = false;
            // A TempPortgroup flag of true forces all three port groups to "Create New". The
            // existing choices are then disabled and their combos replaced with a "Not
            // applicable." entry.
            Boolean b = (Boolean)ApplicationHelper.wizData.getDataMap().get("TempPortgroup");
            if (b != null && b)
            {
                tempPgCreated = true;
            }
    
            // Built with the dvs combo but not added to the form in this method. hideComps hides
            // it, so it must exist before hideComps first runs.
            vswitchPanel = new JPanel();
            vswitchPanel.setLayout( new GridLayout( 1, 2 ) );
            Dimension pdim = new Dimension(200, 25);
            vswitchPanel.add(new JLabel( "Choose vSwitch Port Group:" ));
    
    
            // Keeps only the vSwitches whose parent host IP equals the VM's host. This list feeds
            // dvs and the three new-port-group vSwitch combos.
            ArrayList<Vswitch> switches = (ArrayList<Vswitch>)ApplicationHelper.wizData.getDataMap().get("allSwitches");
            ArrayList<Vswitch> chosenSwitches =new ArrayList<Vswitch>();
            for(int p=0; p<switches.size(); p++)
            {
                Vswitch aSwitch = switches.get(p);
                if(aSwitch.getParent().getIp().equals(selectedHost)){
                    chosenSwitches.add(aSwitch);	
                }
            }
    
            dvs =  new JComboBox(chosenSwitches.toArray());
            vswitchPanel.add(dvs);

            ArrayList<Vlan> allPgrps;
            allPgrps = (ArrayList<Vlan>)ApplicationHelper.wizData.getDataMap().get("allPortGroups");
    
            // Get Vswitches that are running on the chosen host.
            ArrayList<Vswitch> hostSwitches = new ArrayList<Vswitch>();
            // hostSwitches is filtered by the same test as chosenSwitches, so both lists hold the
            // same vSwitches.
            for(int e =0; e<switches.size(); e++){
                if(switches.get(e).getParent().getIp().equals(selectedHost)){
                   hostSwitches.add(switches.get(e));
                }
            }
    
            // For each host vSwitch, adds every port group whose vSwitch name and host IP match
            // it, so port groups come out grouped by vSwitch order. A missing allPortGroups list
            // yields an empty result rather than an exception.
            ArrayList<Vlan> chosenPgrps = new ArrayList<Vlan>();
            for(Vswitch foundVswitch:hostSwitches){
                for(int e =0; allPgrps != null && e<allPgrps.size(); e++){
                    if(allPgrps.get(e).getVswitch().equals(foundVswitch.getName()) && (allPgrps.get(e).getHost().getIp().equals(foundVswitch.getParent().getIp()))){
                        chosenPgrps.add(allPgrps.get(e));
                    }
                }
            }
    
            // Logs the chosen port group names, each preceded by a space.
            String tmp = new String();
            for(int q = 0; q<chosenPgrps.size(); q++)
              tmp += " " + chosenPgrps.get(q).getName();
            N1KVLogger.info(tmp);
            this.filteredPgrps = chosenPgrps;

            /* add blank line */
            this.addLastField(new JLabel(), form);
            // add the combo box option
            JPanel netConfPanel = new JPanel();
            // The three mode radios share one ButtonGroup and one listener, which tells them apart
            // by these action commands. Only the L2 and L3 buttons are placed in the panel below.
            networkConfigBasic = new JRadioButton("Default L2: Choose the Management VLAN for all port groups.", true);
            networkConfigBasic.setActionCommand("networkConfigBasic");
            networkConfigAdv = new JRadioButton("L2: Configure port groups for L2.");
            networkConfigAdv.setActionCommand("networkConfigAdv");
            networkConfigL3 = new JRadioButton("L3: Configure port groups for L3.");
            networkConfigL3.setActionCommand("networkConfigL3");
            // disallow both to be selected at once
            networkConfigMethod = new ButtonGroup();
            networkConfigMethod.add(networkConfigBasic);
            networkConfigMethod.add(networkConfigAdv);
            networkConfigMethod.add(networkConfigL3);
            NetworkConfigListener ncl = new NetworkConfigListener();
            networkConfigBasic.addActionListener(ncl);
            networkConfigAdv.addActionListener(ncl);
            networkConfigL3.addActionListener(ncl);
            // add the combos
            netConfPanel.setLayout(new GridLayout(4, 1));
            netConfPanel.add(new JLabel("Please choose a configuration option: "));
            // Advanced L2 is the initial mode; the block near the end of this branch applies its
            // visibility.
            networkConfigAdv.setSelected(true);
            networkConfigL3.setSelected(false);
            networkConfigBasic.setSelected(false);
            netConfPanel.add(networkConfigAdv);
            netConfPanel.add(networkConfigL3);
    
            this.addLastField(netConfPanel,form);
    
            this.addLastField(new JLabel(""), form);
    
            /* Control Portgroup */
            controlLabel = new JLabel("Control Port Group:");
            // add the combo box option
            chooseControlOld = new JRadioButton("Choose Existing", true);
            // The "Choose Existing" button sends "controlOld". The "Create New" button has no
            // explicit command, so it sends its label and ControlListener treats it as the other
            // case.
            chooseControlOld.setActionCommand("controlOld");
            chooseControlNew = new JRadioButton("Create New");
            // disallow both to be selected at once
            chooseControl = new ButtonGroup();
            chooseControl.add(chooseControlOld);
            chooseControl.add(chooseControlNew);
            // With a temporary port group, "Create New" is preselected and "Choose Existing"
            // cannot be clicked.
            if(tempPgCreated) { 
                chooseControlNew.setSelected(true);
                chooseControlOld.setSelected(false); 
                chooseControlOld.setEnabled(false);
            }
            ControlListener cl = new ControlListener();
            chooseControlOld.addActionListener(cl);
            chooseControlNew.addActionListener(cl);
    
            // One listener serves all three existing-port-group combos and tells them apart by
            // action command.
            PortGroupListener pgl = new PortGroupListener();
    
            // add the combos
            chooseControlPanel = new JPanel();
            chooseControlPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
            chooseControlPanel.add(controlLabel);
            chooseControlPanel.add(chooseControlOld);
            chooseControlPanel.add(chooseControlNew);
            this.addLastField(chooseControlPanel, form);
    
            // add the list of port groups
            JPanel controlMain = new JPanel();
            controlMain.setLayout(new GridLayout(1,2));
            
            // The placeholder is a String, not a Vlan. PortGroupListener ignores it, and no
            // vSwitch is looked up for it.
            if(tempPgCreated)
            {
                String controlOldVals[] = new String[1];
                controlOldVals[0] = "Not applicable.";
                controlOld = new JComboBox(controlOldVals);
            }
            else
            {
                controlOld = new JComboBox(chosenPgrps.toArray());
            }
            controlOld.setActionCommand("controlOld");
            controlOld.addActionListener(pgl);
            controlPanel1 = new JPanel();
            controlPanel1.setToolTipText("Provides control connectivity between the Nexus 1000V VSM and VEMs. Please associate it with the port group that corresponds to the \"control VLAN\" configured in the VSM.");
            JLabel oldControlLabel = new JLabel("Port Group:");
            controlPanel1.setLayout(new GridLayout(2,1));
            JPanel controlPanel1drop = new JPanel();
            controlPanel1drop.setLayout(new FlowLayout(FlowLayout.LEADING));
            controlPanel1drop.add(oldControlLabel);
            controlPanel1drop.add(controlOld);
            JPanel controlPanel1right = new JPanel();
            controlPanel1right.setLayout(new FlowLayout(FlowLayout.LEADING));
            controlOldDesc = new JLabel();
            if(tempPgCreated)
            {
                controlOldDesc.setText("Not accessible.");
            }
            else
            {
                // Shows the vSwitch of the initially selected port group. An empty list gives a
                // null selection, which getVswitch turns into "Not accessible.".
                Vswitch vs = getVswitch((Vlan)controlOld.getSelectedItem());
                if (vs == null)
                    controlOldDesc.setText("Not accessible.");
                else
                    controlOldDesc.setText(truncatePnicList(vs.toString()));
            }
            controlPanel1right.add(new JLabel("vSwitch:      "));
            controlPanel1right.add(controlOldDesc);
            controlPanel1.add(controlPanel1drop);
            controlPanel1.add(controlPanel1right);
    
            // add the panel with the creation info
            controlPanel2 = new JPanel();
            // Three rows of label and field: name, VLAN ID and vSwitch for a new control port
            // group.
            controlPanel2.setLayout( new GridLayout(3, 2 ) );
            JLabel newControlVlanLabel = new JLabel("VLAN ID:");
            JLabel newControlNameLabel = new JLabel("Port Group Name:");
            JLabel newControlVsLabel = new JLabel("vSwitch:");
            controlNewName = new JTextField(10);
            controlNewVlan = new JTextField(10);
            controlNewVs =  new JComboBox(chosenSwitches.toArray());
            controlPanel2.add(newControlNameLabel);
            controlPanel2.add(controlNewName);
            controlPanel2.add(newControlVlanLabel);
            controlPanel2.add(controlNewVlan);
            controlPanel2.add(newControlVsLabel);
            controlPanel2.add(controlNewVs);
            // Both panels start hidden; a mode selection decides whether they are shown.
            controlPanel1.setVisible(false);
            controlPanel2.setVisible(false);
            controlMain.add(controlPanel1);
            controlMain.add(controlPanel2);
            this.addLastField(controlMain, form);
            // disable the creation controls until selected
            controlNewName.setEnabled(false);
            // The creation fields stay disabled until "Create New" is chosen, either through
            // ControlListener or through the temp-port-group block below.
            controlNewVlan.setEnabled(false);
            controlNewVs.setEnabled(false);
    
            /* add blank line */
            this.addLastField(new JLabel(), form);
    
            /* management port group */
            managementLabel = new JLabel("Management Port Group:");
            // add the combo box option
            chooseManagementOld = new JRadioButton("Choose Existing", true);
            chooseManagementOld.setActionCommand("managementOld");
            chooseManagementNew = new JRadioButton("Create New");
            // disallow both to be selected at once
            chooseManagement = new ButtonGroup();
            chooseManagement.add(chooseManagementOld);
            chooseManagement.add(chooseManagementNew);
            if(tempPgCreated) { 
                chooseManagementNew.setSelected(true); 
                chooseManagementOld.setSelected(false);
                chooseManagementOld.setEnabled(false);
            }
            ManagementListener ml = new ManagementListener();
            chooseManagementOld.addActionListener(ml);
            chooseManagementNew.addActionListener(ml);
            // add the combos
            chooseManagementPanel = new JPanel();
            chooseManagementPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
            chooseManagementPanel.add(managementLabel);
            chooseManagementPanel.add(chooseManagementOld);
            chooseManagementPanel.add(chooseManagementNew);
            this.addLastField(chooseManagementPanel, form);
    
            // add the list of port groups
            JPanel managementMain = new JPanel();
            managementMain.setLayout(new GridLayout(1,2));
            if(tempPgCreated)
            {
                String managementOldVals[] = new String[1];
                managementOldVals[0] = "Not applicable.";
                managementOld = new JComboBox(managementOldVals);
            }
            else
            {
                managementOld = new JComboBox(chosenPgrps.toArray());
            }
            managementOld.setActionCommand("managementOld");
            managementOld.addActionListener(pgl);
            managementPanel1 = new JPanel();
            managementPanel1.setLayout(new GridLayout(2,1));
            managementPanel1.setToolTipText("This network provides connectivity (ssh/telnet/scp) to the Cisco Nexus 1000V Virtual Supervisor Module. Please associate it with the port group that corresponds to the subnet, the \"interface mgmt0\" is configured within the VSM.");
            JLabel oldManagementLabel = new JLabel("Port Group:");
            JPanel managementPanel1drop = new JPanel();
            managementPanel1drop.setLayout(new FlowLayout(FlowLayout.LEADING));
            managementPanel1drop.add(oldManagementLabel);
            managementPanel1drop.add(managementOld);
            JPanel managementPanel1right = new JPanel();
            managementPanel1right.setLayout(new FlowLayout(FlowLayout.LEADING));
            managementOldDesc = new JLabel();
            if(tempPgCreated)
            {
                managementOldDesc.setText("Not accessible.");
            }
            else
            {
                Vswitch vs = getVswitch((Vlan)managementOld.getSelectedItem());
                if (vs == null)
                    managementOldDesc.setText("Not accessible.");
                else
                    managementOldDesc.setText(truncatePnicList(vs.toString()));
            }
            managementPanel1right.add(new JLabel("vSwitch:      "));
            managementPanel1right.add(managementOldDesc);
            managementPanel1.add(managementPanel1drop);
            managementPanel1.add(managementPanel1right);
    
            // add the panel with the creation info
            managementPanel2 = new JPanel();
            managementPanel2.setLayout( new GridLayout(3, 2 ) );
            JLabel newMgmtVlanLabel = new JLabel("VLAN ID:");
            JLabel newMgmtNameLabel = new JLabel("Port Group Name:");
            JLabel newMgmtVsLabel = new JLabel("vSwitch:");
            managementNewVlan = new JTextField(10);
            managementNewName = new JTextField(10);
            mgmtNewVs =  new JComboBox(chosenSwitches.toArray());
            managementPanel2.add(newMgmtNameLabel);
            managementPanel2.add(managementNewName);
            managementPanel2.add(newMgmtVlanLabel);
            managementPanel2.add(managementNewVlan);
            managementPanel2.add(newMgmtVsLabel);
            managementPanel2.add(mgmtNewVs);
            managementPanel1.setVisible(false);
            managementPanel2.setVisible(false);
            managementMain.add(managementPanel1);
            managementMain.add(managementPanel2);
            this.addLastField(managementMain, form);
            // disable the creation controls until selected
            managementNewName.setEnabled(false);
            managementNewVlan.setEnabled(false);
            mgmtNewVs.setEnabled(false);
    
            /* add blank line */
            this.addLastField(new JLabel(), form);
    
            /* packet port group */
            packetLabel = new JLabel("Packet Port Group:");
            // add the combo box option
            choosePacketOld = new JRadioButton("Choose Existing", true);
            choosePacketOld.setActionCommand("packetOld");
            choosePacketNew = new JRadioButton("Create New");
            // disallow both to be selected at once
            choosePacket = new ButtonGroup();
            choosePacket.add(choosePacketOld);
            choosePacket.add(choosePacketNew);
            if(tempPgCreated) { 
                choosePacketNew.setSelected(true); 
                choosePacketOld.setSelected(false); 
                choosePacketOld.setEnabled(false);
            }
            PacketListener pl = new PacketListener();
            choosePacketOld.addActionListener(pl);
            choosePacketNew.addActionListener(pl);
    
            // add the combos
            choosePacketPanel = new JPanel();
            choosePacketPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
            choosePacketPanel.add(packetLabel);
            choosePacketPanel.add(choosePacketOld);
            choosePacketPanel.add(choosePacketNew);
            this.addLastField(choosePacketPanel, form);
    
            if(tempPgCreated)
            {
                String packetOldVals[] = new String[1];
                packetOldVals[0] = "Not applicable.";
                packetOld = new JComboBox(packetOldVals);
            }
            else
            {
                packetOld = new JComboBox(chosenPgrps.toArray());
            }
            packetOld.setActionCommand("packetOld");
            packetOld.addActionListener(pgl);
    
            // add the list of port groups
            JPanel packetMain = new JPanel();
            packetMain.setLayout(new GridLayout(1,2));
    
            packetPanel1 = new JPanel();
            packetPanel1.setToolTipText("Provides internal packet connectivity between the Nexus 1000V VSM and VEMs. Please associate it with the port group that corresponds to the \"packet VLAN\" configured in the VSM.");
            JLabel oldPacketLabel = new JLabel("Port Group:");
            packetPanel1.setLayout(new GridLayout(2,1));
            JPanel packetPanel1drop = new JPanel();
            packetPanel1drop.setLayout(new FlowLayout(FlowLayout.LEADING));
            packetPanel1drop.add(oldPacketLabel);
            packetPanel1drop.add(packetOld);
            JPanel packetPanel1right = new JPanel();
            packetPanel1right.setLayout(new FlowLayout(FlowLayout.LEADING));
            packetOldDesc = new JLabel();
            if(tempPgCreated)
            {
                packetOldDesc.setText("Not accessible.");
            }
            else
            {
                Vswitch vs = getVswitch((Vlan)packetOld.getSelectedItem());
                if (vs == null)
                    packetOldDesc.setText("Not accessible.");
                else
                    packetOldDesc.setText(truncatePnicList(vs.toString()));
            }
            packetPanel1right.add(new JLabel("vSwitch:      "));
            packetPanel1right.add(packetOldDesc);
            packetPanel1.add(packetPanel1drop);
            packetPanel1.add(packetPanel1right);
    
            // add the panel with the creation info
            packetPanel2 = new JPanel();
            packetPanel2.setLayout( new GridLayout(3, 2 ) );
            JLabel newPacketVlanLabel = new JLabel("VLAN ID:");
            JLabel newPacketNameLabel = new JLabel("Port Group Name:");
            JLabel newPacketVsLabel = new JLabel("vSwitch:");
            packetNewVlan = new JTextField(10);
            packetNewName = new JTextField(10);
            packetNewVs =  new JComboBox(chosenSwitches.toArray());
            packetPanel2.add(newPacketNameLabel);
            packetPanel2.add(packetNewName);
            packetPanel2.add(newPacketVlanLabel);
            packetPanel2.add(packetNewVlan);
            packetPanel2.add(newPacketVsLabel);
            packetPanel2.add(packetNewVs);
            packetPanel1.setVisible(false);
            packetPanel2.setVisible(false);
            packetMain.add(packetPanel1);
            packetMain.add(packetPanel2);
            this.addLastField(packetMain, form);
            // disable the creation controls until selected
            packetNewName.setEnabled(false);
            packetNewVlan.setEnabled(false);
            packetNewVs.setEnabled(false);
    
            // add action listeners to textfields
            controlNewVlan.addActionListener( new TextListener() );
            // A JTextField fires its action when Enter is pressed, so pressing Enter in any
            // new-VLAN field re-runs validateContents.
            managementNewVlan.addActionListener( new TextListener() );
            packetNewVlan.addActionListener( new TextListener() );
            

            // L3 panel
            l3Panel = new JPanel();
            // The L3 panel stacks the interface chooser above one data panel. The data panel is
            // swapped between the mgmt0 and control0 variants, and only one is present at a time.
            l3Panel.setLayout(new BoxLayout(l3Panel, BoxLayout.Y_AXIS));

            l3Mgmt0 = new JRadioButton("mgmt0");
            l3Control0 = new JRadioButton("control0");
            l3Mgmt0.setActionCommand("l3Mgmt0");
            l3Control0.setActionCommand("l3Control0");
            L3Listener l3listener = new L3Listener();
            l3Mgmt0.addActionListener(l3listener);
            l3Control0.addActionListener(l3listener);
            // mgmt0 is selected first, matching the mgmt0 data panel added to the L3 panel below.
            l3Mgmt0.setSelected(true);
            l3Interface = new ButtonGroup();
            l3Interface.add(l3Mgmt0);
            l3Interface.add(l3Control0);

            l3InterfacePanel = new JPanel();
            l3InterfacePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
            l3InterfacePanel.add(new JLabel("Choose an interface for L3 Connectivity: "));
            l3InterfacePanel.add(l3Mgmt0);
            l3InterfacePanel.add(l3Control0);

            // mgmt0 needs only a host VLAN; control0 also needs an IP, subnet mask and gateway.
            l3MgmtData = new JPanel();
            JLabel l3MgmtHostVlan = new JLabel("    Enter L3 mgmt0 Interface Port Profile VLAN ID: ");
            l3MgmtHostVlanValue = new JTextField();
            l3MgmtData.setLayout(new GridLayout(1, 2));
            l3MgmtData.add(l3MgmtHostVlan);
            l3MgmtData.add(l3MgmtHostVlanValue);

            l3ControlData = new JPanel();
            JLabel l3ControlIp = new JLabel("    L3 interface control0 IP address: ");
            l3ControlIpValue = new JTextField();
            JLabel l3ControlSubnet = new JLabel("    L3 interface control0 subnet mask: ");
            l3ControlSubnetValue = new JTextField();
            JLabel l3ControlGateway = new JLabel("    L3 interface control0 gateway: ");
            l3ControlGatewayValue = new JTextField();
            JLabel l3ControlHostVlan = new JLabel("    Enter L3 control0 Interface Port Profile VLAN ID: ");
            l3ControlHostVlanValue = new JTextField();

            l3ControlData.setLayout(new GridLayout(4, 2));
            l3ControlData.add(l3ControlIp);
            l3ControlData.add(l3ControlIpValue);
            l3ControlData.add(l3ControlSubnet);
            l3ControlData.add(l3ControlSubnetValue);
            l3ControlData.add(l3ControlGateway);
            l3ControlData.add(l3ControlGatewayValue);
            l3ControlData.add(l3ControlHostVlan);
            l3ControlData.add(l3ControlHostVlanValue);

            // The L3 panel is not added to the form here; it is inserted only when L3 mode is
            // chosen or restored.
            l3Panel.add(l3InterfacePanel);
            l3Panel.add(l3MgmtData);

            // Hides every choose/create row before the advanced-mode block shows them again.
            hideComps();

            // and then show stuff
            chooseControlOld.setSelected(true);
            // Resets all three port groups to "Choose Existing"; the temp-port-group block at the
            // end overrides this when needed.
            chooseControlNew.setSelected(false);
            chooseManagementOld.setSelected(true);
            chooseManagementNew.setSelected(false);
            choosePacketOld.setSelected(true);
            choosePacketNew.setSelected(false);

            // init the combo boxs contents
            if( controlOld.getItemCount() > 0 )
                controlOld.setSelectedIndex(controlOld.getSelectedIndex());
            if( packetOld.getItemCount() > 0 )
                packetOld.setSelectedIndex(packetOld.getSelectedIndex());

            // Applies advanced-mode visibility the same way the networkConfigAdv branch of
            // NetworkConfigListener does, so a fresh page and a page switched back to L2 look
            // alike.
            networkConfigAdv.setSelected(true);
            if (networkConfigAdv.isSelected()) {
                hideComps();
                l3Panel.setVisible(false);
                remove(l3Panel);
                showComps();
                chooseControlOld.setSelected(true);
                chooseControlNew.setSelected(false);
                chooseManagementOld.setSelected(true);
                chooseManagementNew.setSelected(false);
                choosePacketOld.setSelected(true);
                choosePacketNew.setSelected(false);
                controlPanel1.setVisible(true);
                controlPanel2.setVisible(true);
                managementPanel1.setVisible(true);
                managementPanel2.setVisible(true);
                packetPanel1.setVisible(true);
                packetPanel2.setVisible(true);
                chooseControlPanel.setVisible(true);
                chooseManagementPanel.setVisible(true);
                choosePacketPanel.setVisible(true);
                revalidate();
                updateUI();
                
            }

            // Final override for a temporary port group. The ButtonGroup selection sets "Create
            // New" without firing listeners, so the enabled states are set here by hand. The old
            // buttons are also disabled so "Choose Existing" cannot be picked.
            if(tempPgCreated)
            {
                chooseControl.setSelected( chooseControlNew.getModel(), true);
                controlOld.setEnabled(false);
                controlOldDesc.setEnabled(false);
                controlNewName.setEnabled(true);
                controlNewVlan.setEnabled(true);
                controlNewVs.setEnabled(true);
                    
                chooseManagement.setSelected( chooseManagementNew.getModel(), true);
                managementOld.setEnabled(false);
                managementOldDesc.setEnabled(false);
                managementNewName.setEnabled(true);
                managementNewVlan.setEnabled(true);
                mgmtNewVs.setEnabled(true);
                    
                choosePacket.setSelected( choosePacketNew.getModel(), true);
                packetOld.setEnabled(false);
                packetOldDesc.setEnabled(false);
                packetNewName.setEnabled(true);
                packetNewVlan.setEnabled(true);
                packetNewVs.setEnabled(true);
                
                chooseControlNew.setSelected(true);
                chooseControlOld.setSelected(false);
                chooseControlOld.setEnabled(false);
                  
                chooseManagementNew.setSelected(true);
                chooseManagementOld.setSelected(false);
                chooseManagementOld.setEnabled(false);
                
                choosePacketNew.setSelected(true);
                choosePacketOld.setSelected(false);
                choosePacketOld.setEnabled(false);
            }
        } else {
            // non-host case

            // add the combo box option
            JPanel netConfPanel = new JPanel();
            // Non-host layout: the same three mode radios are created so that validateContents,
            // recycle and allowNext can read them. Only L2 and L3 are placed in the panel.
            networkConfigBasic = new JRadioButton("Default L2: Choose the Management VLAN for all port groups.", true);
            networkConfigBasic.setActionCommand("networkConfigBasic");
            networkConfigAdv = new JRadioButton("L2: Configure port groups for L2.");
            networkConfigAdv.setActionCommand("networkConfigAdv");
            networkConfigL3 = new JRadioButton("L3: Configure port groups for L3.");
            networkConfigL3.setActionCommand("networkConfigL3");
            // disallow both to be selected at once
            networkConfigMethod = new ButtonGroup();
            networkConfigMethod.add(networkConfigBasic);
            networkConfigMethod.add(networkConfigAdv);
            networkConfigMethod.add(networkConfigL3);
            NetworkConfigListener ncl = new NetworkConfigListener();
            networkConfigBasic.addActionListener(ncl);
            networkConfigAdv.addActionListener(ncl);
            networkConfigL3.addActionListener(ncl);
            // add the combos
            netConfPanel.setLayout(new GridLayout(4, 1));
            netConfPanel.add(new JLabel("Please choose a configuration option: "));
            networkConfigAdv.setSelected(true);
            networkConfigL3.setSelected(false);
            networkConfigBasic.setSelected(false);
            netConfPanel.add(networkConfigAdv);
            netConfPanel.add(networkConfigL3);

            this.addLastField(netConfPanel,form);

            this.addLastField(new JLabel(""), form);

            // we have to create separate comoboxes for vswitch and PG based on the VSM rather than just one
            // so we'll have to combine elements of the comobobox creation methods already there.

            // port groups for the 1st vsm
            String selectedHost1 = vm.getHost().getIp();
    
            // The first VSM's host IP limits its port group list. The secondary VSM below repeats
            // the same filtering with its own host.
            N1KVLogger.info("VSM1 Host: " + selectedHost1);
            
            ArrayList<Vswitch> switches = (ArrayList<Vswitch>)ApplicationHelper.wizData.getDataMap().get("allSwitches");
            ArrayList<Vswitch> chosenSwitches =new ArrayList<Vswitch>();
            for(int p=0; p<switches.size(); p++)
            {
                Vswitch aSwitch = switches.get(p);
                if(aSwitch.getParent().getIp().equals(selectedHost1)){
                    chosenSwitches.add(aSwitch);	
                }
            }

            ArrayList<Vlan> allPgrps;
            allPgrps = (ArrayList<Vlan>)ApplicationHelper.wizData.getDataMap().get("allPortGroups");

            // Get Vswitches that are running on the chosen host.
            ArrayList<Vswitch> hostSwitches = new ArrayList<Vswitch>();
            for(int e =0; e<switches.size(); e++){
                if(switches.get(e).getParent().getIp().equals(selectedHost1)){
                   hostSwitches.add(switches.get(e));
                }
            }

            // Port groups on the first VSM's host, grouped by vSwitch. Unlike the host branch,
            // this loop expects allPortGroups to be present.
            ArrayList<Vlan> chosenPgrps = new ArrayList<Vlan>();
            for(Vswitch foundVswitch:hostSwitches){
                for(int e =0; e<allPgrps.size(); e++){
                    if(allPgrps.get(e).getVswitch().equals(foundVswitch.getName()) && (allPgrps.get(e).getHost().getIp().equals(foundVswitch.getParent().getIp()))){
                        chosenPgrps.add(allPgrps.get(e));
                    }

                }
            }

            // Three separate combos built from the same port group list, so each can select
            // independently.
            controlOld = new JComboBox(chosenPgrps.toArray());
            managementOld = new JComboBox(chosenPgrps.toArray());
            packetOld = new JComboBox(chosenPgrps.toArray());


            // Each row pairs a label, placed with labelConstraints, with a combo that ends the
            // row, placed with lastConstraints.
            this.addLastField(new JLabel("VSM 1 on Host " + selectedHost1 + ": "), form);
            this.addLastField(new JLabel(), form);
            this.addLabel("Primary Control Portgroup  ", form);
            this.addLastField(controlOld, form);
            this.addLabel("Primary Management Portgroup  ", form);
            this.addLastField(managementOld, form);
            this.addLabel("Primary Packet Portgroup  ", form);
            this.addLastField(packetOld, form);

             /* add blank line */
            this.addLastField(new JLabel(), form);
            this.addLastField(new JLabel(), form);

            if (!ha.equals("standalone"))
            {
                // Reached only for a redundant role, so the secondary VM entry must be present
                // here.
                String selectedHost2 = vm_2.getHost().getIp();

                N1KVLogger.info("VSM2 Host: " + selectedHost2);

                ArrayList<Vswitch> switches2 = (ArrayList<Vswitch>)ApplicationHelper.wizData.getDataMap().get("allSwitches");
                ArrayList<Vswitch> chosenSwitches2 =new ArrayList<Vswitch>();
                for(int p=0; p<switches2.size(); p++)
                {
                    Vswitch aSwitch = switches2.get(p);
                    if(aSwitch.getParent().getIp().equals(selectedHost2)){
                        chosenSwitches2.add(aSwitch);	
                    }
                }

                ArrayList<Vlan> allPgrps2;
                allPgrps2 = (ArrayList<Vlan>)ApplicationHelper.wizData.getDataMap().get("allPortGroups");

                // Get Vswitches that are running on the chosen host.
                ArrayList<Vswitch> hostSwitches2 = new ArrayList<Vswitch>();
                for(int e =0; e<switches2.size(); e++){
                    if(switches2.get(e).getParent().getIp().equals(selectedHost2)){
                       hostSwitches2.add(switches2.get(e));
                    }
                }

                ArrayList<Vlan> chosenPgrps2 = new ArrayList<Vlan>();
                for(Vswitch foundVswitch:hostSwitches2){
                    for(int e =0; e<allPgrps2.size(); e++){
                        if(allPgrps2.get(e).getVswitch().equals(foundVswitch.getName()) && (allPgrps2.get(e).getHost().getIp().equals(foundVswitch.getParent().getIp()))){
                            chosenPgrps2.add(allPgrps2.get(e));
                        }

                    }
                }


                // Secondary combos exist only when the role is not "standalone"; recycle and
                // allowNext use them under the same condition.
                controlOld2 = new JComboBox(chosenPgrps2.toArray());
                managementOld2 = new JComboBox(chosenPgrps2.toArray());
                packetOld2 = new JComboBox(chosenPgrps2.toArray());

                this.addLastField(new JLabel("VSM 2 on Host " + selectedHost2 + ": "), form);
                this.addLastField(new JLabel(), form);
                this.addLabel("Secondary Control Portgroup  ", form);
                this.addLastField(controlOld2, form);
                this.addLabel("Secondary Management Portgroup  ", form);
                this.addLastField(managementOld2, form);
                this.addLabel("Secondary Packet Portgroup  ", form);
                this.addLastField(packetOld2, form);

                 /* add blank line */
                this.addLastField(new JLabel(), form);
    
    
            }

             // L3 panel
            l3Panel = new JPanel();
            l3Panel.setLayout(new BoxLayout(l3Panel, BoxLayout.Y_AXIS));

            l3Mgmt0 = new JRadioButton("mgmt0");
            l3Control0 = new JRadioButton("control0");
            l3Mgmt0.setActionCommand("l3Mgmt0");
            l3Control0.setActionCommand("l3Control0");
            L3Listener l3listener = new L3Listener();
            l3Mgmt0.addActionListener(l3listener);
            l3Control0.addActionListener(l3listener);
            l3Mgmt0.setSelected(true);
            l3Interface = new ButtonGroup();
            l3Interface.add(l3Mgmt0);
            l3Interface.add(l3Control0);

            l3InterfacePanel = new JPanel();
            l3InterfacePanel.setLayout(new FlowLayout(FlowLayout.LEADING));
            l3InterfacePanel.add(new JLabel("Choose an interface for L3 Connectivity: "));
            l3InterfacePanel.add(l3Mgmt0);
            l3InterfacePanel.add(l3Control0);

            l3MgmtData = new JPanel();
            JLabel l3MgmtHostVlan = new JLabel("    Enter L3 mgmt0 Interface Port Profile VLAN ID: ");
            l3MgmtHostVlanValue = new JTextField();
            l3MgmtData.setLayout(new GridLayout(1, 2));
            l3MgmtData.add(l3MgmtHostVlan);
            l3MgmtData.add(l3MgmtHostVlanValue);

            l3ControlData = new JPanel();
            JLabel l3ControlIp = new JLabel("    L3 interface control0 IP address: ");
            l3ControlIpValue = new JTextField();
            JLabel l3ControlSubnet = new JLabel("    L3 interface control0 subnet mask: ");
            l3ControlSubnetValue = new JTextField();
            JLabel l3ControlGateway = new JLabel("    L3 interface control0 gateway: ");
            l3ControlGatewayValue = new JTextField();
            JLabel l3ControlHostVlan = new JLabel("    Enter L3 control0 Interface Port Profile VLAN ID: ");
            l3ControlHostVlanValue = new JTextField();

            l3ControlData.setLayout(new GridLayout(4, 2));
            l3ControlData.add(l3ControlIp);
            l3ControlData.add(l3ControlIpValue);
            l3ControlData.add(l3ControlSubnet);
            l3ControlData.add(l3ControlSubnetValue);
            l3ControlData.add(l3ControlGateway);
            l3ControlData.add(l3ControlGatewayValue);
            l3ControlData.add(l3ControlHostVlan);
            l3ControlData.add(l3ControlHostVlanValue);

            l3Panel.add(l3InterfacePanel);
            l3Panel.add(l3MgmtData);

            // The L3 panel is added to the end of the form but hidden. NetworkConfigListener only
            // toggles its visibility in this layout.
            l3Panel.setVisible(false);

            this.addLastField(l3Panel,form);
        }
    }

    /**
     * Hides the vSwitch panel and the three choose rows with their labels and buttons. It uses
     * host-layout widgets only, so calling it in the non-host layout would dereference null
     * fields.
     */
    private void hideComps()
    {
        vswitchPanel.setVisible(false);
        chooseControlPanel.setVisible(false);
        chooseControlOld.setVisible(false);
        chooseControlNew.setVisible(false);
        controlLabel.setVisible(false);
        chooseManagementPanel.setVisible(false);
        chooseManagementOld.setVisible(false);
        chooseManagementNew.setVisible(false);
        managementLabel.setVisible(false);
        choosePacketPanel.setVisible(false);
        choosePacketOld.setVisible(false);
        choosePacketNew.setVisible(false);
        packetLabel.setVisible(false);
    }

    /**
     * Reverses hideComps for the choose rows. The vSwitch panel stays hidden.
     */
    private void showComps()
    {
        chooseControlPanel.setVisible(true);
        chooseControlOld.setVisible(true);
        chooseControlNew.setVisible(true);
        controlLabel.setVisible(true);
        chooseManagementPanel.setVisible(true);
        chooseManagementOld.setVisible(true);
        chooseManagementNew.setVisible(true);
        managementLabel.setVisible(true);
        choosePacketPanel.setVisible(true);
        choosePacketOld.setVisible(true);
        choosePacketNew.setVisible(true);
        packetLabel.setVisible(true);
    }
    
    

    /**
     * Refreshes the vSwitch label next to an existing-port-group combo when its selection changes.
     * The label shows the port group's vSwitch, shortened by truncatePnicList.
     */
    class PortGroupListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if( e.getActionCommand().equals( "controlOld" ) )
            {
                N1KVLogger.info("Control Old Pg ActionEvent received: ");
                // Returns early for a null selection or the "Not applicable." placeholder, so only
                // real Vlan items are looked up.
                if(controlOld.getSelectedItem() == null || !(controlOld.getSelectedItem() instanceof Vlan))
                  return;
                controlOldDesc.setText(truncatePnicList(getVswitch((Vlan)controlOld.getSelectedItem()).toString()));
            }
            else if( e.getActionCommand().equals( "managementOld" ) )
            {
                N1KVLogger.info("Management Old Pg ActionEvent received: ");
                if(managementOld.getSelectedItem() == null || !(managementOld.getSelectedItem() instanceof Vlan))
                  return;
                managementOldDesc.setText(truncatePnicList(getVswitch((Vlan)managementOld.getSelectedItem()).toString()));
            }
            else if( e.getActionCommand().equals( "packetOld" ) )
            {
                N1KVLogger.info("Packet Old Pg ActionEvent received: ");
                if(packetOld.getSelectedItem() == null || !(packetOld.getSelectedItem() instanceof Vlan))
                  return;
                packetOldDesc.setText(truncatePnicList(getVswitch((Vlan)packetOld.getSelectedItem()).toString()));
            }
        }
    }

    /**
     * Switches the page between basic, L2 and L3 modes by showing, hiding and enabling widgets. In
     * the non-host layout it only toggles the L3 panel.
     */
    class NetworkConfigListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // aHost and TempPortgroup are read from the map at event time, so the values in effect
            // when the user clicks are used.
            boolean isHost = true;
            // determine whether we're installing on a host or in a hybrid configuration
            String h = (String) ApplicationHelper.wizData.getDataMap().get("aHost");
            if (h != null && h.equals("false")) {
                isHost = false;
            }
            boolean tempPgCreated = false;
            
            Boolean b = (Boolean)ApplicationHelper.wizData.getDataMap().get("TempPortgroup");
            if (b != null && b)
            {
                tempPgCreated = true;
            }

            if ( isHost ) {
                
                N1KVLogger.info( "NetConf ActionEvent received: " );
                // Basic mode hides every port group row and forces "Choose Existing" with the
                // creation fields disabled, so allowNext stores existing Vlans. allowNext then
                // copies the management choice to control and packet.
                if( e.getActionCommand().equals( "networkConfigBasic" ) ) {
                    hideComps();
                    l3Panel.setVisible(false);
                    remove(l3Panel);
                    chooseControlOld.setSelected(true);
                    chooseControlNew.setSelected(false);
                    chooseManagementOld.setSelected(true);
                    chooseManagementNew.setSelected(false);
                    choosePacketOld.setSelected(true);
                    choosePacketOld.setSelected(false);


                    // init the combo boxs contents
                    if( controlOld.getItemCount() > 0 )
                        controlOld.setSelectedIndex(controlOld.getSelectedIndex());
                    if( packetOld.getItemCount() > 0 )
                        packetOld.setSelectedIndex(packetOld.getSelectedIndex());

                    // Even the existing combos are hidden in basic mode; allowNext reads the
                    // selected Vlans from them anyway.
                    controlPanel1.setVisible(false);
                    controlPanel2.setVisible(false);
                    managementPanel1.setVisible(false);
                    managementPanel2.setVisible(false);
                    packetPanel1.setVisible(false);
                    packetPanel2.setVisible(false);
                    chooseControlPanel.setVisible(false);
                    chooseManagementPanel.setVisible(false);
                    choosePacketPanel.setVisible(false);
                    controlNewName.setEnabled(false);
                    controlNewVlan.setEnabled(false);
                    controlNewVs.setEnabled(false);
                    managementNewName.setEnabled(false);
                    managementNewVlan.setEnabled(false);
                    mgmtNewVs.setEnabled(false);
                    packetNewName.setEnabled(false);
                    packetNewVlan.setEnabled(false);
                    packetNewVs.setEnabled(false);
                    controlOld.setEnabled(true);
                    controlOldDesc.setEnabled(true);
                    managementOld.setEnabled(true);
                    managementOldDesc.setEnabled(true);
                    packetOld.setEnabled(true);
                    packetOldDesc.setEnabled(true);

                    revalidate();
                    updateUI();
                } else if( e.getActionCommand().equals( "networkConfigAdv" ) ) {
                    hideComps();
                    l3Panel.setVisible(false);
                    remove(l3Panel);
                    showComps();
                    chooseControlOld.setSelected(true);
                    chooseControlNew.setSelected(false);
                    chooseManagementOld.setSelected(true);
                    chooseManagementNew.setSelected(false);
                    choosePacketOld.setSelected(true);
                    choosePacketNew.setSelected(false);
                
                    controlPanel1.setVisible(true);
                    controlPanel2.setVisible(true);
                    managementPanel1.setVisible(true);
                    managementPanel2.setVisible(true);
                    packetPanel1.setVisible(true);
                    packetPanel2.setVisible(true);

                    chooseControlPanel.setVisible(true);
                    chooseManagementPanel.setVisible(true);
                    choosePacketPanel.setVisible(true);

                    // Selecting a radio directly does not fire its ActionListener, so the "Create
                    // New" fields keep the enabled state they had before this point.
                    if(tempPgCreated)
                    {
                        chooseControlNew.setSelected(true);
                        chooseControlOld.setSelected(false);
                        chooseControlOld.setEnabled(false);

                        chooseManagementNew.setSelected(true);
                        chooseManagementOld.setSelected(false);
                        chooseManagementOld.setEnabled(false);
          
                        choosePacketNew.setSelected(true);
                        choosePacketOld.setSelected(false);
                        choosePacketOld.setEnabled(false);
                    }



                    revalidate();
                    updateUI();
                } else if( e.getActionCommand().equals( "networkConfigL3" ) ) {
                    hideComps();
                    remove(l3Panel);

                    chooseControlPanel.setVisible(true);
                    chooseControlOld.setVisible(true);
                    chooseControlNew.setVisible(true);
                    controlLabel.setVisible(true);
                    chooseManagementPanel.setVisible(true);
                    chooseManagementOld.setVisible(true);
                    chooseManagementNew.setVisible(true);
                    managementLabel.setVisible(true);
                    
                    controlPanel1.setVisible(true);
                    controlPanel2.setVisible(true);
                    managementPanel1.setVisible(true);
                    managementPanel2.setVisible(true);
                    packetLabel.setVisible(false);
                    packetPanel1.setVisible(false);
                    packetPanel2.setVisible(false);
                    choosePacketPanel.setVisible(false);
                    l3Panel.setVisible(true);
                    form.add(l3Panel,10);
                    if(tempPgCreated)
                    {
                        chooseControlNew.setSelected(true);
                        chooseControlOld.setSelected(false);
                        chooseControlOld.setEnabled(false);

                        chooseManagementNew.setSelected(true);
                        chooseManagementOld.setSelected(false);
                        chooseManagementOld.setEnabled(false);

                        choosePacketNew.setSelected(true);
                        choosePacketOld.setSelected(false);
                        choosePacketOld.setEnabled(false);
                    }

                    revalidate();
                    updateUI();
                }
            } else {
                N1KVLogger.info( "NetConf ActionEvent received: " );
                // The non-host layout has no choose/create rows, so only the L3 panel's visibility
                // changes.
                if( e.getActionCommand().equals( "networkConfigAdv" ) ) {
                    l3Panel.setVisible(false);
                    revalidate();
                    updateUI();
                } else if( e.getActionCommand().equals( "networkConfigL3" ) ) {
                    l3Panel.setVisible(true);
                    revalidate();
                    updateUI();
                }
            }
        }
    }

    /**
     * Swaps the L3 data panel to match the chosen interface. Both panels are removed first, which
     * is harmless for the absent one, so exactly one data panel follows the interface chooser.
     */
    class L3Listener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            System.out.print("L3 ActionEvent received: ");
            if( e.getActionCommand().equals( "l3Mgmt0" ) ) {
                N1KVLogger.info("L3 Interface change: mgmt0");
                l3Panel.remove(l3MgmtData);
                l3Panel.remove(l3ControlData);
                l3Panel.add(l3MgmtData);
                updateUI();
            } else if( e.getActionCommand().equals( "l3Control0" ) ) {
                N1KVLogger.info("L3 Interface change: control0");
                l3Panel.remove(l3MgmtData);
                l3Panel.remove(l3ControlData);
                l3Panel.add(l3ControlData);
                updateUI();
            }
        }
    }

    /**
     * "Choose Existing" sends "controlOld"; any other command, including "Create New"'s default
     * label, enables the creation fields and disables the existing combo instead.
     */
    class ControlListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            System.out.print("ActionEvent received: ");
            if( e.getActionCommand().equals( "controlOld" ) )
            {
                N1KVLogger.info("choose existing control");
                controlNewName.setEnabled(false);
                controlNewVlan.setEnabled(false);
                controlNewVs.setEnabled(false);
                controlOld.setEnabled(true);
                controlOldDesc.setEnabled(true);
            }
            else
            {
                N1KVLogger.info("create new control");
                controlOld.setEnabled(false);
                controlOldDesc.setEnabled(false);
                controlNewName.setEnabled(true);
                controlNewVlan.setEnabled(true);
                controlNewVs.setEnabled(true);
            }
        }
    }

    /**
     * Same toggle as ControlListener, for the management port group and its "managementOld"
     * command.
     */
    class ManagementListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            System.out.print("ActionEvent received: ");
            if( e.getActionCommand().equals( "managementOld" ) )
            {
                N1KVLogger.info("choose existing management");
                managementNewName.setEnabled(false);
                managementNewVlan.setEnabled(false);
                mgmtNewVs.setEnabled(false);
                managementOld.setEnabled(true);
                managementOldDesc.setEnabled(true);
            }
            else
            {
                N1KVLogger.info("create new management");
                managementOld.setEnabled(false);
                managementOldDesc.setEnabled(false);
                managementNewName.setEnabled(true);
                managementNewVlan.setEnabled(true);
                mgmtNewVs.setEnabled(true);
            }
        }
    }

    /**
     * Same toggle as ControlListener, for the packet port group and its "packetOld" command.
     */
    class PacketListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            System.out.print("ActionEvent received: ");
            if( e.getActionCommand().equals( "packetOld" ) )
            {
                N1KVLogger.info("choose existing packet");
                packetNewName.setEnabled(false);
                packetNewVlan.setEnabled(false);
                packetNewVs.setEnabled(false);
                packetOld.setEnabled(true);
                packetOldDesc.setEnabled(true);
            }
            else
            {
                N1KVLogger.info("create new packet");
                packetOld.setEnabled(false);
                packetOldDesc.setEnabled(false);
                packetNewName.setEnabled(true);
                packetNewVlan.setEnabled(true);
                packetNewVs.setEnabled(true);
            }
        }
    }

    class TextListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Runs the full page validation when Enter is pressed in a VLAN field; the returned
            // message is not used here.
            validateContents(null, null);
        }
    }

    /**
     * Result handed back by allowNext. It starts busy, and its start method reports PROCEED so the
     * wizard moves on.
     */
    class LoadData extends WizardPanelNavResult
    {
        
        LoadData()
        {
            setBusy(true);
        }
        
        /**
         * Clears the busy flag, then tells the progress handle to finish with PROCEED; no other
         * work is done here.
         */
        public void start(Map settings, ResultProgressHandle progress)
        {
            setBusy(false);
            progress.finished(PROCEED);
        }
        
    }
    
    /**
     * GridBag templates shared by the helpers below and created by initConstraints. They stay null
     * until initConstraints runs, so any helper call before that fails.
     */
    private GridBagConstraints lastConstraints = null;
    private GridBagConstraints middleConstraints = null;
    private GridBagConstraints labelConstraints = null;
    
    public void initConstraints()
    {
        // Initialize the constraints.
        lastConstraints = new GridBagConstraints();
        // Every template fills horizontally from the top-left, with 1-pixel insets on every side.
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1.0D;
        // REMAINDER makes a component the last one in its row, so the next add starts a new row.
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets(1, 1, 1, 1 );
        
        // Cloned so that changing the width or weight of one template does not change the others.
        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        // RELATIVE makes the component next-to-last in its row, leaving room for one field placed
        // with lastConstraints.
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;
        
        // A label takes one cell and no extra width, so the field after it gets the spare
        // horizontal space.
        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        labelConstraints.weightx = 0.0D;
        labelConstraints.gridwidth = 1;
    }
    
    /**
     * Places a component as the last cell of its row. The parent must use GridBagLayout or the
     * cast throws. GridBagLayout stores a copy of the constraints, so the shared template can be
     * reused.
     */
    public void addLastField(Component c, Container parent)
    {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }
    
    /**
     * Places a component as a one-cell, non-stretching label; a following addLastField completes
     * the row.
     */
    public void addLabel(Component c, Container parent)
    {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }
    
    /**
     * Creates the label, adds it and returns it so the caller can change it later.
     */
    public JLabel addLabel( String s, Container parent )
    {
        JLabel c = new JLabel(s);
        addLabel(c, parent);
        return c;
    }
    
    /**
     * Places a component as the next-to-last cell of its row.
     */
    public void addMiddleField(Component c, Container parent)
    {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }
    
    /**
     * Main GridBag container of the page, placed at the top of the page's BorderLayout. The
     * host-layout L3 panel is inserted into it by index.
     */
    JPanel form = null;
    /**
     * Host-layout vSwitch combo; allowNext stores its selection as selectedVSwitch.
     */
    JComboBox dvs = null;
    JRadioButton networkConfigBasic = null;
    JRadioButton networkConfigAdv = null;
    JRadioButton networkConfigL3 = null;
    ButtonGroup networkConfigMethod = null;
    JLabel controlLabel = null;
    JPanel controlPanel1 = null;
    JPanel controlPanel2 = null;
    JRadioButton chooseControlOld = null;
    JRadioButton chooseControlNew = null;
    JLabel managementLabel = null;
    JPanel managementPanel1 = null;
    JPanel managementPanel2 = null;
    JRadioButton chooseManagementOld = null;
    JRadioButton chooseManagementNew = null;
    JLabel packetLabel = null;
    JPanel packetPanel1 = null;
    JPanel packetPanel2 = null;
    JRadioButton choosePacketOld = null;
    JRadioButton choosePacketNew = null;

    /**
     * Holds the interface chooser plus exactly one of l3MgmtData or l3ControlData.
     */
    JPanel l3Panel = null;
    JPanel l3MgmtData = null;
    JPanel l3ControlData = null;
    JPanel l3InterfacePanel = null;
    JRadioButton l3Mgmt0 = null;
    JRadioButton l3Control0 = null;
    ButtonGroup l3Interface = null;
    JTextField l3MgmtIpValue = null;
    JTextField l3MgmtSubnetValue = null;
    JTextField l3MgmtHostVlanValue = null;

    JTextField l3ControlIpValue = null;
    JTextField l3ControlSubnetValue = null;
    JTextField l3ControlGatewayValue = null;
    JTextField l3ControlHostVlanValue = null;

    JPanel vswitchPanel = null;
    ButtonGroup chooseControl = null;
    ButtonGroup choosePacket = null;
    ButtonGroup chooseManagement = null;
    /**
     * Existing-port-group combos for the primary VSM. In the host layout they hold either Vlan
     * items or the single "Not applicable." string.
     */
    JComboBox controlOld = null;
    JComboBox managementOld = null;
    JComboBox packetOld = null;
    /**
     * Secondary VSM combos, created only in the non-host layout when the role is not "standalone".
     */
    JComboBox controlOld2 = null;
    JComboBox managementOld2 = null;
    JComboBox packetOld2 = null;
    /**
     * Inputs for new port groups, used only in the host layout. The VLAN field text is stored as a
     * String under the matching VLAN key.
     */
    JTextField controlNewName = null;
    JTextField controlNewVlan = null;
    JComboBox controlNewVs = null;
    JTextField managementNewName = null;
    JTextField managementNewVlan = null;
    JComboBox mgmtNewVs = null;
    JTextField packetNewName = null;
    JTextField packetNewVlan = null;
    JComboBox packetNewVs = null;
    /**
     * Show the vSwitch of the selected existing port group, or "Not accessible.".
     */
    JLabel controlOldDesc = null;
    JLabel managementOldDesc = null;
    JLabel packetOldDesc = null;
    JPanel chooseControlPanel = null;
    JPanel chooseManagementPanel = null;
    JPanel choosePacketPanel = null;
    /**
     * Port groups on the VM host's vSwitches, set in the host branch of initComponents.
     */
    ArrayList<Vlan> filteredPgrps = null;
    
    /**
     * Shortens a comma-separated vSwitch description for display. Text with three or fewer
     * comma-separated parts is returned unchanged. Longer text keeps the first two parts and
     * appends ",...". For example, "vs0,p1,p2,p3" becomes "vs0, p1,...", while "vs0,p1,p2" is
     * returned as is.
     */
    private static String truncatePnicList(String value)
    {
        StringTokenizer tokenizer = new StringTokenizer(value, ",");
        // StringTokenizer ignores empty pieces, so "a,,b,c" counts as three tokens and is returned
        // unchanged.
        if (tokenizer.countTokens() <= 3)
            return value;
        return tokenizer.nextToken() + ", " + tokenizer.nextToken() + ",...";
    }

}
