/*
 * Builds and validates a wizard page that collects the VSM switch name, admin password, management
 * addressing, an optional DNS address, the domain ID, the datacenter, the telnet choice, and one
 * native VLAN ID for each distinct vswitch carrying the control, management and packet port
 * groups. Its layout and prefilled values come from the shared map in ApplicationHelper.wizData,
 * so earlier pages must fill that map before this page is built. validateContents checks field
 * formats as the user edits and enables forward navigation. allowNext checks that required fields
 * are non-empty and then writes every value back into the same map under fixed keys. recycle
 * rebuilds the form and restores those saved values, so allowNext and recycle must use the same
 * key names.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class VsmConfigPage extends WizardPage {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances and by the static validators; validateIp logs through it.
     */
    private static Logger N1KVLogger = Logger.getLogger(VsmConfigPage.class.getName());

    /**
     * The file handler is registered before initComponents so the VLAN and vswitch messages logged
     * while building the form reach it. initComponents reads many keys from the shared map and
     * casts them, so those keys must already be present when the page is constructed.
     */
    public VsmConfigPage() {
        super("com.cisco.n1kv.installer.wizard.VSMConfigPage", "Configure VSM");
        ApplicationHelper.addFileHandler(N1KVLogger);
        initComponents();
    }

    /**
     * Static title, the same text passed as the page title to the superclass constructor.
     */
    public static String getDescription() {
        return "Configure VSM";
    }

    /**
     * Checks run as a fixed chain, and the first failure's message is returned for display: switch
     * name, password rules, password match and length, management IP, subnet mask, the
     * mgmt0/control0 subnet clash, gateway, DNS (only when that row exists), domain ID, then each
     * native VLAN field that is shown. Returning null after setting forward navigation mode 1
     * marks the page complete.
     */
    protected String validateContents(Component component, Object event) {
        if (switchNameField != null && validateSwitchName(switchNameField.getText())) {
            if (password != null && validatePassword()) {
                if (password != null && passwordConf != null) {
                    // Arrays of different length can never match, and this check also keeps the
                    // loop below from indexing past the end of the shorter confirmation array.
                    if (password.getPassword().length != passwordConf.getPassword().length) {
                        return "Passwords do not match.";
                    }
                    // tmp only supplies the length; both passwords are copied character by
                    // character into strings so they can be compared with equals.
                    char[] tmp = new char[password.getPassword().length];
                    String pass1 = new String();
                    String pass2 = new String();
                    for (int i = 0; i < tmp.length; i++) {
                        pass1 += password.getPassword()[i];
                        pass2 += passwordConf.getPassword()[i];
                    } if (!pass1.equals(pass2)) {
                        return "Passwords do not match.";
                    }
                    // The upper bound is checked only here, after the two strings match;
                    // validatePassword enforces only the lower bound of 8.
                    if (pass1.length() > 64) {
                        return "Password length is too long (Maximum 64 characters).";
                    }
                } if (mgmtIp != null && validateIp(mgmtIp)) {
                    if (subnetMask != null && validateIp(subnetMask)) {
                        boolean L3 = false;
                        // The mgmt0/control0 clash matters only for an L3 setup where control0 was
                        // chosen as the L3 interface; both map values are cast to String and
                        // compared directly.
                        if (((String) ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("L3")) {
                            L3 = true;
                        }
                        boolean control0 = false;
                        if (L3 && ((String) ApplicationHelper.wizData.getDataMap().get("l3Interface")).equals("control0")) {
                            control0 = true;
                        }
                        if (L3 && control0) {
                            String controlIp = (String) ApplicationHelper.wizData.getDataMap().get("l3ControlIp");
                            String controlSubnet = (String) ApplicationHelper.wizData.getDataMap().get("l3ControlSubnetValue");
                            boolean subnet = checkSubnet(mgmtIp.getText(), subnetMask.getText(), controlIp, controlSubnet);
                            if (subnet) {
                                return "The mgmt0 and control0 interfaces cannot belong to the same subnet.";
                            }
                        } if (gatewayIp != null && validateIp(gatewayIp)) {
                            // dnsIp exists only when initComponents added the DNS row, which is
                            // what the dns flag records.
                            if (dns && (dnsIp == null || !validateIp(dnsIp))) {
                                return "Please enter a valid DNS IP address. (i.e. 192.168.0.10)";
                            } if (!validateDomainId()) {
                                return "Please enter a valid Domain ID. (i.e. 100)";
                            } if (controlFlag) {
                                boolean ret = validateVlanId(vswitch1Vlan.getText());
                                if (!ret) {
                                    return "Please enter a valid native VLAN ID <1-3967,4048-4093>";
                                }
                            } if (managementFlag) {
                                boolean ret = validateVlanId(vswitch2Vlan.getText());
                                if (!ret) {
                                    return "Please enter a valid native VLAN ID <1-3967,4048-4093>";
                                }
                            } if (packetFlag) {
                                boolean ret = validateVlanId(vswitch3Vlan.getText());
                                if (!ret) {
                                    return "Please enter a valid native VLAN ID <1-3967,4048-4093>";
                                }
                            } setForwardNavigationMode(1);
                            return null;
                        } return "Please enter a valid gateway IP address. (i.e. 192.168.0.1)";
                    } return "Please enter a valid subnet mask. (i.e. 255.255.255.0)";
                } return "Please enter a valid management IP address. (i.e. 192.168.0.10)";
            } return "Please enter a valid password. (Must contain 1 number, 1 lowercase letter & 1 uppercase letter. Minimum password length: 8)";
        } return "Please enter a valid switch name.";
    }

    // Returns true when both addresses, masked with their own subnet masks, give the same network
    private boolean checkSubnet(String ip1, String mask1, String ip2, String mask2) {
        // Any address that does not split into four numeric parts yields null, and the pair is
        // then treated as not sharing a subnet.
        String[] binaryIp1 = getBinaryIp(ip1);
        String[] binaryIp2 = getBinaryIp(ip2);
        String[] binaryMask1 = getBinaryIp(mask1);
        String[] binaryMask2 = getBinaryIp(mask2);
        if (binaryIp1 == null || binaryIp2 == null || binaryMask1 == null || binaryMask2 == null) {
            return false;
        } String[] andIp1 = getAndIp(binaryIp1, binaryMask1);
        String[] andIp2 = getAndIp(binaryIp2, binaryMask2);
        if (andIp1 == null || andIp2 == null || andIp1.length != andIp2.length) {
            return false;
        } for (int i = 0; i < andIp1.length; i++) {
            String tmp1 = andIp1[i];
            String tmp2 = andIp2[i];
            if (tmp1.length() < tmp2.length()) {
                int diff = tmp2.length() - tmp1.length();
                for (int j = 0; j < diff; j++) {
                    tmp1 = "0" + tmp1;
                }
            } else if (tmp2.length() < tmp1.length()) {
                int diff = tmp1.length() - tmp2.length();
                for (int j = 0; j < diff; j++) {
                    tmp2 = "0" + tmp2;
                }
            } if (!tmp1.equals(tmp2)) {
                return false;
            }
        } return true;
    }

    /**
     * Bitwise AND over binary octet strings. Each pair is left-padded with zeros to a common
     * length, and a result bit is 1 only where both inputs have 1. Example: octet 9 ("1001") with
     * mask octet 0 ("0") pads to "1001" and "0000" and gives "0000". Returns null when the arrays
     * differ in length.
     */
    private String[] getAndIp(String[] addr1, String[] addr2) {
        if (addr1.length != addr2.length) {
            return null;
        } String[] andIp = new String[addr1.length];
        for (int i = 0; i < addr1.length; i++) {
            String tmp1 = addr1[i];
            String tmp2 = addr2[i];
            if (tmp1.length() < tmp2.length()) {
                int diff = tmp2.length() - tmp1.length();
                for (int j = 0; j < diff; j++) {
                    tmp1 = "0" + tmp1;
                }
            } else if (tmp2.length() < tmp1.length()) {
                int diff = tmp1.length() - tmp2.length();
                for (int j = 0; j < diff; j++) {
                    tmp2 = "0" + tmp2;
                }
            } andIp[i] = new String();
            for (int j = 0; j < tmp1.length(); j++) {
                if (tmp1.charAt(j) == tmp2.charAt(j) && tmp1.charAt(j) == '1') {
                    andIp[i] += "1";
                } else {
                    andIp[i] += "0";
                }
            }
        } return andIp;
    }

    /**
     * Each dotted part goes through Integer.toBinaryString, so 10 becomes "1010" and 255 becomes
     * "11111111", with no leading zeros. The method returns null unless there are exactly four
     * parts and all of them parse as int. Values are not range-checked here.
     */
    private String[] getBinaryIp(String ip) {
        StringTokenizer st = new StringTokenizer(ip, ".");
        String[] binIp = new String[4];
        if (st.countTokens() != 4) {
            return null;
        } for (int i = 0; i < 4 && st.hasMoreTokens(); i++) {
            try {
                binIp[i] = Integer.toBinaryString(Integer.parseInt(st.nextToken()));
            } catch (Exception e) {
                return null;
            }
        } return binIp;
    }

    /**
     * Accepts 1–3967 and 4048–4093 and rejects everything else, including null and non-numeric
     * text. For example, 4000 falls in the excluded gap and 4094 is above the top.
     */
    protected static boolean validateVlanId(String vlan) {
        if (vlan == null) {
            return false;
        } try {
            int vlanId = Integer.parseInt(vlan);
            if (vlanId <= 0) {
                return false;
            } if (vlanId > 4093) {
                return false;
            } if (vlanId > 3967 && vlanId < 4048) {
                return false;
            } return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The domain ID must be an integer from 1 to 4095; text that does not parse, such as "1a", is
     * rejected.
     */
    private boolean validateDomainId() {
        if (domainId == null) {
            return false;
        } String text = domainId.getText();
        if (text == null) {
            return false;
        } try {
            int val = Integer.parseInt(text);
            if (val < 1 || val > 4095) {
                return false;
            } return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Requires exactly four dot-separated parts, each 0–255. StringTokenizer skips empty tokens,
     * so "1..2.3.4" still counts four; the explicit checks for a leading dot, a trailing dot and
     * ".." reject such text. A part like "-1" parses but fails the range test.
     */
    protected static boolean validateIp(JTextField jtf) {
        if (jtf == null) {
            return false;
        } String text = jtf.getText();
        if (text == null) {
            N1KVLogger.info("1");
            return false;
        } StringTokenizer st = new StringTokenizer(text, ".");
        if (st.countTokens() != 4 || text.startsWith(".") || text.endsWith(".") || text.indexOf("..") >= 0) {
            return false;
        } while (st.hasMoreTokens()) {
            try {
                int val = Integer.parseInt(st.nextToken());
                if (val < 0 || val > 255) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }
        } return true;
    }

    /**
     * Names are 1–32 characters of ASCII letters, digits, '-' and '_'. They may not start or end
     * with '-' or '_', and may not start with a digit. For example, "vsm-1" passes while "1vsm",
     * "vsm_" and "my vsm" fail.
     */
    protected static boolean validateSwitchName(String name) {
        if (name == null) {
            return false;
        } if (name.length() > 32 || name.length() == 0) {
            return false;
        } for (int i = 0; i < name.length(); i++) {
            if (!(name.charAt(i) >= 'a' && name.charAt(i) <= 'z') && !(name.charAt(i) >= 'A' && name.charAt(i) <= 'Z') && name.charAt(i) != '-' && name.charAt(i) != '_' && !(name.charAt(i) >= '0' && name.charAt(i) <= '9')) {
                return false;
            }
        } int first = 0;
        int last = name.length() - 1;
        if (name.charAt(first) == '-' || name.charAt(first) == '_') {
            return false;
        } if (name.charAt(last) == '-' || name.charAt(last) == '_') {
            return false;
        } if (name.charAt(first) >= '0' && name.charAt(first) <= '9') {
            return false;
        } return true;
    }

    /**
     * Reads the password field directly, so it must already exist. The password needs at least 8
     * characters, with at least one ASCII uppercase letter, lowercase letter and digit. For
     * example, "Passw0rd" passes and "password1" fails for lacking an uppercase letter. Other
     * characters are allowed but count toward none of the three.
     */
    private boolean validatePassword() {
        char[] pass = password.getPassword();
        String passStr = "";
        for (int i = 0; i < pass.length; i++) {
            passStr += pass[i];
        } if (passStr.length() < 8) {
            return false;
        } boolean num = false;
        boolean cap = false;
        boolean small = false;
        for (int i = 0; i < passStr.length(); i++) {
            if (passStr.charAt(i) >= 'A' && passStr.charAt(i) <= 'Z') {
                cap = true;
            } if (passStr.charAt(i) >= 'a' && passStr.charAt(i) <= 'z') {
                small = true;
            } if (passStr.charAt(i) >= '0' && passStr.charAt(i) <= '9') {
                num = true;
            }
        } if (num && cap && small) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the form from scratch, then fills each control from the values allowNext saved
     * under the same keys, skipping any key that is absent. initComponents recomputes the flags,
     * vswitches and prefilled mgmt values first, so restored entries overwrite those defaults.
     */
    @Override
    protected void recycle() {
        super.recycle();
        initComponents();
        String sName = (String) ApplicationHelper.wizData.getDataMap().get("switchName");
        String mIp = (String) ApplicationHelper.wizData.getDataMap().get("mgmtIp");
        String netmask = (String) ApplicationHelper.wizData.getDataMap().get("subnetMask");
        String gateway = (String) ApplicationHelper.wizData.getDataMap().get("gatewayIp");
        String dnsVal = (String) ApplicationHelper.wizData.getDataMap().get("dnsIp");
        String dId = (String) ApplicationHelper.wizData.getDataMap().get("domainId");
        Datacenter tmpDc = (Datacenter) ApplicationHelper.wizData.getDataMap().get("dcSvs");
        String dc = null;
        if (tmpDc != null) {
            dc = tmpDc.getName();
        } String pass = (String) ApplicationHelper.wizData.getDataMap().get("vsmPassword");
        String telnet = (String) ApplicationHelper.wizData.getDataMap().get("telnet");
        if (sName != null) {
            switchNameField.setText(sName);
        } if (mIp != null) {
            mgmtIp.setText(mIp);
        } if (netmask != null) {
            subnetMask.setText(netmask);
        } if (gateway != null) {
            gatewayIp.setText(gateway);
        } if (dns && dnsVal != null) {
            dnsIp.setText(dnsVal);
        } if (dId != null) {
            domainId.setText(dId);
        } if (dc != null) {
            for (int i = 0; i < dcSvs.getItemCount(); i++) {
                if (dc.equals(((Datacenter) dcSvs.getItemAt(i)).getName())) {
                    dcSvs.setSelectedIndex(i);
                    break;
                }
            }
        } if (pass != null) {
            password.setText(pass);
            passwordConf.setText(pass);
        } if (telnet != null) {
            // Telnet is stored as the strings "0" and "1"; any other value leaves the checkbox as
            // built.
            if (telnet.equals("0")) {
                enableTelnet.setSelected(false);
            } else if (telnet.equals("1")) {
                enableTelnet.setSelected(true);
            }
        } if (controlFlag) {
            // Native VLAN entries are keyed by vswitch name plus "NativeVlan", so a value comes
            // back only if the vswitch for that role still has the same name.
            String txt = (String) ApplicationHelper.wizData.getDataMap().get(controlSwitch.getName() + "NativeVlan");
            if (txt != null) {
                vswitch1Vlan.setText(txt);
            }
        } if (managementFlag) {
            String txt = (String) ApplicationHelper.wizData.getDataMap().get(managementSwitch.getName() + "NativeVlan");
            if (txt != null) {
                vswitch2Vlan.setText(txt);
            }
        } if (packetFlag) {
            String txt = (String) ApplicationHelper.wizData.getDataMap().get(packetSwitch.getName() + "NativeVlan");
            if (txt != null) {
                vswitch3Vlan.setText(txt);
            }
        }
    }

    /**
     * While the switch name, management IP, mask, gateway or domain ID is empty, this shows a
     * dialog and keeps the user on the page; format checks are left to validateContents. Once all
     * are filled, it copies every value into the shared map and proceeds.
     */
    @Override
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        if (switchNameField == null || switchNameField.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please fill in all fields.");
            return WizardPanelNavResult.REMAIN_ON_PAGE;
        } if (mgmtIp == null || mgmtIp.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please fill in all fields.");
            return WizardPanelNavResult.REMAIN_ON_PAGE;
        } if (subnetMask == null || subnetMask.getText().length() == 0) {
            JOptionPane.showMessageDialog(this, "Please fill in all fields.");
            return WizardPanelNavResult.REMAIN_ON_PAGE;
        }
        {
            if (gatewayIp == null || gatewayIp.getText().length() == 0) {
                JOptionPane.showMessageDialog(this, "Please fill in all fields.");
                return WizardPanelNavResult.REMAIN_ON_PAGE;
            } if (domainId == null || domainId.getText().length() == 0) {
                JOptionPane.showMessageDialog(this, "Please fill in all fields.");
                return WizardPanelNavResult.REMAIN_ON_PAGE;
            } ApplicationHelper.wizData.getDataMap().put("switchName", switchNameField.getText());
            ApplicationHelper.wizData.getDataMap().put("mgmtIp", mgmtIp.getText());
            ApplicationHelper.wizData.getDataMap().put("subnetMask", subnetMask.getText());
            ApplicationHelper.wizData.getDataMap().put("gatewayIp", gatewayIp.getText());
            if (dns) {
                ApplicationHelper.wizData.getDataMap().put("dnsIp", dnsIp.getText());
            } ApplicationHelper.wizData.getDataMap().put("domainId", domainId.getText());
            // Stores the selected Datacenter object itself; recycle reads it back and matches it
            // by name.
            ApplicationHelper.wizData.getDataMap().put("dcSvs", dcSvs.getSelectedItem());
            // The password is saved as a String in the shared map so recycle can refill both
            // password fields.
            ApplicationHelper.wizData.getDataMap().put("vsmPassword", new String(password.getPassword()));
            if (enableTelnet.isSelected()) {
                ApplicationHelper.wizData.getDataMap().put("telnet", "1");
            } else {
                ApplicationHelper.wizData.getDataMap().put("telnet", "0");
            } ApplicationHelper.wizData.getDataMap().put("controlNativeVlanFlag", new Boolean(controlFlag));
            ApplicationHelper.wizData.getDataMap().put("managementNativeVlanFlag", new Boolean(managementFlag));
            ApplicationHelper.wizData.getDataMap().put("packetNativeVlanFlag", new Boolean(packetFlag));
            if (controlFlag) {
                ApplicationHelper.wizData.getDataMap().put(controlSwitch.getName() + "NativeVlan", vswitch1Vlan.getText());
            } if (managementFlag) {
                ApplicationHelper.wizData.getDataMap().put(managementSwitch.getName() + "NativeVlan", vswitch2Vlan.getText());
            } if (packetFlag) {
                ApplicationHelper.wizData.getDataMap().put(packetSwitch.getName() + "NativeVlan", vswitch3Vlan.getText());
            } return WizardPanelNavResult.PROCEED;
        }
    }

    /**
     * removeAll lets recycle call this again without duplicating rows, and initConstraints must
     * run before any add helper. Rows are added top to bottom in the order of the calls below.
     */
    private void initComponents() {
        removeAll();
        initConstraints();
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);
        addLabel("Switch Name", form);
        switchNameField = new JTextField(15);
        switchNameField.setName("vsmName");
        addLastField(switchNameField, form);
        addLabel("Admin User Name", form);
        username = new JTextField(15);
        username.setText("admin");
        username.setEditable(false);
        addLastField(username, form);
        addLabel("Enter Admin Password", form);
        password = new JPasswordField(15);
        addLastField(password, form);
        password.setEchoChar('*');
        addLabel("Confirm Admin Password", form);
        passwordConf = new JPasswordField(15);
        addLastField(passwordConf, form);
        passwordConf.setEchoChar('*');
        addLabel("Mgmt IP Address", form);
        mgmtIp = new JTextField(15);
        mgmtIp.setName("mgmtIPAddr");
        // Each mgmt0 default is applied unless the map holds the literal text "null".
        String init_mgmt_ip = (String) ApplicationHelper.wizData.getDataMap().get("mgmt0_ip");
        if (!init_mgmt_ip.equals("null")) {
            mgmtIp.setText(init_mgmt_ip);
        } addLastField(mgmtIp, form);
        addLabel("Subnet Mask", form);
        subnetMask = new JTextField(15);
        subnetMask.setName("subnetMask");
        String init_mgmt_subnet = (String) ApplicationHelper.wizData.getDataMap().get("mgmt0_subnet");
        if (!init_mgmt_subnet.equals("null")) {
            subnetMask.setText(init_mgmt_subnet);
        } addLastField(subnetMask, form);
        addLabel("Gateway IP Address", form);
        gatewayIp = new JTextField(15);
        gatewayIp.setName("gatewayIPAddr");
        String init_mgmt_gateway = (String) ApplicationHelper.wizData.getDataMap().get("mgmt0_gateway");
        if (!init_mgmt_gateway.equals("null")) {
            gatewayIp.setText(init_mgmt_gateway);
        } addLastField(gatewayIp, form);
        // The DNS row and the dns flag appear only when vcType is "hostname".
        String vcType = (String) ApplicationHelper.wizData.getDataMap().get("vcType");
        dns = false;
        if (vcType != null && vcType.equals("hostname")) {
            addLabel("DNS IP Address", form);
            dns = true;
            dnsIp = new JTextField(15);
            addLastField(dnsIp, form);
        } addLabel("Domain ID", form);
        domainId = new JTextField(15);
        domainId.setName("domainId");
        addLastField(domainId, form);
        // Unchecked cast; the combo shows the Datacenter objects themselves.
        ArrayList<Datacenter> dc = (ArrayList<Datacenter>) ApplicationHelper.wizData.getDataMap().get("datacenters");
        addLabel("SVS Datacenter Name", form);
        dcSvs = new JComboBox(dc.toArray());
        dcSvs.setName("datacenterName");
        addLastField(dcSvs, form);
        int controlVlan = -1;
        controlSwitch = null;
        int managementVlan = -1;
        managementSwitch = null;
        int packetVlan = -1;
        packetSwitch = null;
        boolean L3 = false;
        if (((String) ApplicationHelper.wizData.getDataMap().get("portgroupConfig")).equals("L3")) {
            L3 = true;
        } if ((Boolean) ApplicationHelper.wizData.getDataMap().get("chooseControlNew") && (Boolean) ApplicationHelper.wizData.getDataMap().get("createControlVLAN")) {
            String vlan = (String) ApplicationHelper.wizData.getDataMap().get("controlVLAN");
            controlVlan = Integer.parseInt(vlan);
            controlSwitch = (Vswitch) ApplicationHelper.wizData.getDataMap().get("controlVswitch");
        } else {
            Vlan v = (Vlan) ApplicationHelper.wizData.getDataMap().get("controlVLAN");
            controlVlan = v.getId();
            controlSwitch = getVswitch(v);
        } if (controlSwitch == null) {
            N1KVLogger.severe("Error: vswitch for control port group not found.");
        } if ((Boolean) ApplicationHelper.wizData.getDataMap().get("chooseManagementNew") && (Boolean) ApplicationHelper.wizData.getDataMap().get("createManagementVLAN")) {
            String vlan = (String) ApplicationHelper.wizData.getDataMap().get("managementVLAN");
            managementVlan = Integer.parseInt(vlan);
            managementSwitch = (Vswitch) ApplicationHelper.wizData.getDataMap().get("managementVswitch");
        } else {
            Vlan v = (Vlan) ApplicationHelper.wizData.getDataMap().get("managementVLAN");
            managementVlan = v.getId();
            managementSwitch = getVswitch(v);
        } if (managementSwitch == null) {
            N1KVLogger.severe("Error: vswitch for management port group not found.");
        } if (!L3) {
            if ((Boolean) ApplicationHelper.wizData.getDataMap().get("choosePacketNew") && (Boolean) ApplicationHelper.wizData.getDataMap().get("createPacketVLAN")) {
                String vlan = (String) ApplicationHelper.wizData.getDataMap().get("packetVLAN");
                packetVlan = Integer.parseInt(vlan);
                packetSwitch = (Vswitch) ApplicationHelper.wizData.getDataMap().get("packetVswitch");
            } else {
                Vlan v = (Vlan) ApplicationHelper.wizData.getDataMap().get("packetVLAN");
                packetVlan = v.getId();
                packetSwitch = getVswitch(v);
            } if (packetSwitch == null) {
                N1KVLogger.severe("Error: vswitch for packet port group not found.");
            }
        } N1KVLogger.info("Control vlan: " + controlVlan);
        N1KVLogger.info("Management vlan: " + managementVlan);
        if (!L3) {
            N1KVLogger.info("Packet vlan: " + packetVlan);
        } controlFlag = false;
        managementFlag = false;
        packetFlag = false;
        // controlFlag always ends up true, so the control vswitch always gets a native VLAN row.
        controlFlag = true;
        N1KVLogger.info("Control switch: " + controlSwitch.getName());
        N1KVLogger.info("Management switch: " + managementSwitch.getName());
        if (!L3) {
            N1KVLogger.info("Packet switch: " + packetSwitch.getName());
        } if (!controlSwitch.getName().equals(managementSwitch.getName())) {
            managementFlag = true;
        } if (!L3 && !controlSwitch.getName().equals(packetSwitch.getName()) && !managementSwitch.getName().equals(packetSwitch.getName())) {
            packetFlag = true;
        } if (controlFlag) {
            addLabel(controlSwitch.getName() + " Native VLAN ID", form);
            vswitch1Vlan = new JTextField(15);
            addLastField(vswitch1Vlan, form);
        } if (managementFlag) {
            addLabel(managementSwitch.getName() + " Native VLAN ID", form);
            vswitch2Vlan = new JTextField(15);
            addLastField(vswitch2Vlan, form);
        } if (packetFlag) {
            addLabel(packetSwitch.getName() + " Native VLAN ID", form);
            vswitch3Vlan = new JTextField(15);
            addLastField(vswitch3Vlan, form);
        } JPanel ssh = new JPanel();
        enableSSH = new JCheckBox();
        // Disabled and checked, so the box only shows that SSH is on; its state is never saved.
        enableSSH.setEnabled(false);
        enableSSH.setSelected(true);
        ssh.add(enableSSH);
        ssh.add(new JLabel("  Enable SSH (RSA 2048 bits)"));
        addMiddleField(ssh, form);
        JPanel telnet = new JPanel();
        enableTelnet = new JCheckBox();
        telnet.add(enableTelnet);
        telnet.add(new JLabel("  Enable Telnet"));
        addMiddleField(telnet, form);
        N1KVLogger.info("Control flag: " + controlFlag);
        N1KVLogger.info("Management flg: " + managementFlag);
        if (!L3) {
            N1KVLogger.info("Packet flag: " + packetFlag);
        } ApplicationHelper.wizData.getDataMap().put("controlNativeVlanFlag", new Boolean(controlFlag));
        ApplicationHelper.wizData.getDataMap().put("managementNativeVlanFlag", new Boolean(managementFlag));
        if (!L3) {
            ApplicationHelper.wizData.getDataMap().put("packetNativeVlanFlag", new Boolean(packetFlag));
        }
    }

    /**
     * Returns the first entry in "allSwitches" whose name equals the VLAN's vswitch name and whose
     * parent IP equals the VLAN host's IP. Matching on both name and host IP tells apart
     * same-named vswitches on different hosts. Returns null when nothing matches.
     */
    private Vswitch getVswitch(Vlan v) {
        ArrayList<Vswitch> switches = (ArrayList<Vswitch>) ApplicationHelper.wizData.getDataMap().get("allSwitches");
        for (Vswitch vswitch : switches) {
            if (vswitch.getName().equals(v.getVswitch()) && vswitch.getParent().getIp().equals(v.getHost().getIp())) {
                return vswitch;
            }
        } return null;
    }
    /**
     * A navigation result that marks the page busy when constructed. Its start method shows a
     * "Loading..." busy message, clears busy, and finishes with PROCEED straight away.
     */
    class LoadData extends WizardPanelNavResult {

        LoadData() {
            VsmConfigPage.this.setBusy(true);
        }

        @Override
        public void start(Map map, ResultProgressHandle progress) {
            progress.setBusy("Loading...");
            VsmConfigPage.this.setBusy(false);
            progress.finished(WizardPanelNavResult.PROCEED);
        }
    }
    /**
     * Form controls are replaced on every initComponents call, so a reference held from before a
     * recycle points to a discarded component.
     */
    JTextField switchNameField = null;
    JTextField mgmtIp = null;
    JTextField subnetMask = null;
    JTextField gatewayIp = null;
    JTextField dnsIp = null;
    /**
     * True only when initComponents built the DNS row.
     */
    boolean dns;
    JTextField domainId = null;
    JTextField username = null;
    JTextField vswitch1Vlan = null;
    JTextField vswitch2Vlan = null;
    JTextField vswitch3Vlan = null;
    /**
     * Record which native VLAN rows exist; validateContents, allowNext and recycle touch
     * vswitch1Vlan, vswitch2Vlan and vswitch3Vlan only when the matching flag is set.
     */
    boolean controlFlag;
    boolean managementFlag;
    boolean packetFlag;
    Vswitch controlSwitch = null;
    Vswitch managementSwitch = null;
    Vswitch packetSwitch = null;
    JPasswordField password = null;
    JPasswordField passwordConf = null;
    JCheckBox enableSSH = null;
    JCheckBox enableTelnet = null;
    JComboBox dcSvs = null;
    /**
     * GridBag templates used by the add helpers, created in initConstraints.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;

    /**
     * All three come from one template. The last field takes the rest of the row and stretches
     * horizontally. The middle field uses RELATIVE, so it ends just before the row's last cell.
     * Labels take one cell with weight 0, so extra width goes to the fields.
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
     * GridBagLayout.setConstraints stores a copy, so one template can serve every component. The
     * parent must use GridBagLayout or the cast fails.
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
     * Wraps the text in a JLabel, places it in the label column and returns it.
     */
    public JLabel addLabel(String s, Container parent) {
        JLabel c = new JLabel(s);
        addLabel(c, parent);
        return c;
    }

    /**
     * Used for the SSH and Telnet checkbox panels.
     */
    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }
}
