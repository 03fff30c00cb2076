/*
 * Input checks for the installer wizard: most are static predicates that test strings or Swing
 * fields for IPv4 addresses, names, passwords, domain and VLAN IDs, OVA paths and list membership,
 * each returning true or false. validateConfigInputs goes further: it reads earlier wizard choices
 * from the ApplicationHelper data store, asks the installation controller about the chosen hosts
 * and the VSM address, and returns every problem found as one string of messages, each ending in
 * "<br> ". An empty string means no check failed.
 */
package com.cisco.n1kv.installerv2.utils;

import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.HostMgmtInfo;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Validations {
    private static Logger N1KVLogger = Logger.getLogger(VcHelper.class
            .getName());

    static int REQD_SPACE = 1024;

    public boolean isValidIp(String url) {
        StringTokenizer st;
        String text;

        text = url;

        if (text == null) {
            N1KVLogger.info("1");
            return false;
        }

        // StringTokenizer skips empty tokens, so "1.2.3.4." is refused on its own.
        st = new StringTokenizer(text, ".");
        if (st.countTokens() != 4 || text.startsWith(".") || text.endsWith(".") || text.indexOf("..") >= 0) {
            return false;
        }

        while (st.hasMoreTokens()) {
            try {
                // A non-numeric part, such as "a" in "1.a.2.3", makes parseInt throw, and the
                // catch treats that as invalid.
                int val = Integer.parseInt(st.nextToken());
                if (val < 0 || val > 255)
                    return false;
            } catch (Exception e) {
                return false;
            }

        }
        return true;
    }

    /**
     * Returns true when the name is not made up solely of ASCII letters, digits, underscore, '-'
     * or '.'; an empty name also counts as invalid, since '+' needs at least one character.
     */
    public static boolean isInvalid(String name) {
        final String REGEX = "^[-\\w.]+";
        Pattern pattern = Pattern.compile(REGEX);
        Matcher matcher = pattern.matcher(name);
        if (matcher.matches())
            return false;
        else
            return true;
    }

    // Switchname should not contain any special characters or numerics at the start.
    public static boolean validateSwitchName(String name) {
        if (name == null) {
            return false;
        }
        // Length of switch name string should be in between 1 and 32.
        if (name.length() > 32 || name.length() == 0)
            return false;

        // Switch name string should only contain alphanumeric characters, '-' or '_'.
        // It should not have any other special characters.
        for (int i = 0; i < name.length(); i++) {
            if (((name.charAt(i) >= 'a') && (name.charAt(i) <= 'z'))
                    || ((name.charAt(i) >= 'A') && (name.charAt(i) <= 'Z')))
                continue;
            else if ((name.charAt(i) == '-') || (name.charAt(i) == '_'))
                continue;
            else if ((name.charAt(i) >= '0') && (name.charAt(i) <= '9'))
                continue;
            else
                return false;
        }

        // Switch name string should not begin or end with '-' or '_'.
        int first = 0;
        // The loop above ran over a name of length 1 to 32, so last is at least 0 and both ends
        // can be read; for example "a-b" passes, "a-" fails at the end and "9ab" fails on its
        // first character.
        int last = name.length() - 1;
        if (name.charAt(first) == '-' || name.charAt(first) == '_')
            return false;
        else if (name.charAt(last) == '-' || name.charAt(last) == '_')
            return false;
        // Switch name string should not begin with a numeric.
        else if ((name.charAt(first) >= '0') && (name.charAt(first) <= '9'))
            return false;

        // Switch name string passed all tests and is validated. 
        return true;
    }

    // Password should contain 8 characters atleast.
    public static boolean validatePassword(JPasswordField adminPassword) {

        // The characters are copied into a String one by one, so an empty field gives length 0 and
        // fails the length check.
        char[] pass = adminPassword.getPassword();
        String passStr = "";

        for (int i = 0; i < pass.length; i++)
            passStr += pass[i];

        if (passStr.length() < 8)
            return false;

        // Password should contain atleast one uppercase, lowcase and a numeric.
        boolean num = false;
        boolean cap = false;
        boolean small = false;

        // Only ASCII A-Z, a-z and 0-9 set the flags; "Abcdefg1" sets all three, while "abcdefg1"
        // has no uppercase letter.
        for (int i = 0; i < passStr.length(); i++) {
            if (passStr.charAt(i) >= 'A' && passStr.charAt(i) <= 'Z') {
                cap = true;
            }
            if (passStr.charAt(i) >= 'a' && passStr.charAt(i) <= 'z') {
                small = true;
            }
            if (passStr.charAt(i) >= '0' && passStr.charAt(i) <= '9') {
                num = true;
            }
        }

        // Password should not contain special characters $,\,?,&,<,> 
        boolean noInvalidChars = (!(passStr.indexOf('$') != -1)
                && !(passStr.indexOf('\\') != -1)
                && !(passStr.indexOf('?') != -1)
                && !(passStr.indexOf('&') != -1)
                && !(passStr.indexOf('<') != -1) && !(passStr.indexOf('>') != -1));

        // All four conditions must hold, so "Abcdefg1$" meets the class rules yet fails on '$'.
        if (num && cap && small && noInvalidChars)
            return true;

        return false;
    }

    /**
     * Accepts a whole number from 1 to 4095; empty or non-numeric text makes parseInt throw and
     * returns false, and "4096" fails the range test.
     */
    public static boolean validateDomainId(JTextField domainID) {
        if (domainID == null) {
            return false;
        }
        String text = domainID.getText();

        if (text == null) {
            return false;
        }

        try {
            int val = Integer.parseInt(text);
            if (val < 1 || val > 4095)
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Unlike validateMgnmtVlanId, this accepts 0; a null or non-numeric string returns false.
     */
    public static boolean validateVlanId(String vlan) {

        if (vlan == null) {
            return false;
        }

        try {
            int vlanId = Integer.parseInt(vlan);

            // VlanId could be from [0]-[4093], except the reserved range [3968]-[4047]
            if (vlanId < 0)
                return false;

            if (vlanId > 4093)
                return false;

            // The comparisons are strict, so 3967 and 4048 pass, while 3968 through 4047, for
            // example 4000, are refused.
            if ((vlanId > 3967) && (vlanId < 4048))
                return false;
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Makes the same checks as validateVlanId and also refuses 0, so the accepted range starts at
     * 1.
     */
    public static boolean validateMgnmtVlanId(String vlan) {
        if (vlan == null) {
            return false;
        }

        try {
            int vlanId = Integer.parseInt(vlan);

            // VlanId could be from [1]-[4093], except the reserved range [3968]-[4047]
            if (vlanId < 0)
                return false;

            if (vlanId > 4093)
                return false;

            if ((vlanId > 3967) && (vlanId < 4048))
                return false;

            if (vlanId == 0)
                return false;
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Applies the same dotted-quad rules as isValidIp to a field's text; a null field or null text
     * returns false before tokenizing.
     */
    public static boolean validateIp(JTextField jtf) {
        StringTokenizer st;
        if (jtf == null) {
            return false;
        }
        String text = jtf.getText();

        if (text == null) {
            return false;
        }

        st = new StringTokenizer(text, ".");
        if (st.countTokens() != 4 || text.startsWith(".") || text.endsWith(".") || text.indexOf("..") >= 0) {
            return false;
        }

        while (st.hasMoreTokens()) {
            try {
                int val = Integer.parseInt(st.nextToken());
                if (val < 0 || val > 255)
                    return false;
            } catch (Exception e) {
                return false;
            }

        }

        return true;
    }

    /**
     * Fails only for a non-null input that is empty or longer than length; for example, with
     * length 32 both "" and a 33-character string fail, while null passes.
     */
    public static boolean validateInputLength(String input, int length) {
        if ((input != null) && (input.length() > length || input.length() == 0))
            return false;
        return true;
    }

    /**
     * The path must end in an "ova" extension, compared ignoring case so "vsm.OVA" qualifies, and
     * must also exist on disk.
     */
    public static boolean isOVAFileValid(String input) {
        String ext = "";
        boolean validFile = false;
        if (input == null || input.equals(""))
            return false;

        // The extension is the text after the last '.'; with no '.', lastIndexOf gives -1, so the
        // whole string is taken as the extension.
        ext = input.substring(input.lastIndexOf(".") + 1, input.length());

        if (ext.equalsIgnoreCase("ova"))
            validFile = true;

        if (validFile) {
            File file = new File(input);
            if (file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when input exactly equals any entry (case-sensitive); the loop keeps scanning after a
     * match, and a null input never matches.
     */
    public static boolean isMatchPopupList(List<String> popupList, String input) {
        boolean ret = false;
        for (String list : popupList) {
            if (input != null && input.equals(list))
                ret = true;
        }
        return ret;
    }

    /**
     * True when some Vlan has the given name, compared against the trimmed stored name, and the
     * same numeric ID; for example name "mgmt" and vlan "10" match a Vlan named "mgmt " with id
     * 10.
     */
    public static boolean isMatchPortGroupList(List<Vlan> popupList,
            String name, String vlan) {
        boolean ret = false;
        for (Vlan list : popupList) {
            // The && chain tests the name first, so vlan is parsed only for entries whose name
            // matches; a non-numeric vlan then throws NumberFormatException out of this method.
            if (name != null && name.equals(list.getName().trim()) && vlan != null && Integer.valueOf(vlan).intValue() == list.getId())
                ret = true;
        }
        return ret;
    }

    /**
     * Parses the field as a VLAN-style number: zero_valid picks a lower bound of 0 or 1, the upper
     * bound is 4093, and the band 3968 to 4047 is refused either way.
     */
    public static boolean validateText(JTextField jtf, boolean zero_valid) {
        if (jtf == null) {
            return false;
        }
        String text = jtf.getText();

        if (text == null) {
            return false;
        }

        try {
            int val = Integer.parseInt(jtf.getText());

            if (zero_valid == true) {
                if (val < 0 || val > 4093)
                    return false;
            }

            else {
                if (val < 1 || val > 4093)
                    return false;
            }

            if ((val > 3967) && (val < 4048))
                return false;

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Checks the hosts and address picked in earlier wizard steps, read from ApplicationHelper
     * under keys such as "primaryHostIP", "vsmRedRole" and "mgmtIPAddress", and appends one
     * message for each failed check.
     */
    public static String validateConfigInputs() {
        String invalidFields = "";
        new Helpers();
        VsmInstallationController vsmInstallationController = ApplicationHelper
                .getVsmInstallationController();

        String ha = (String) ApplicationHelper.getData("vsmRedRole");
        String PrimaryHostIp = (String) ApplicationHelper
                .getData("primaryHostIP");
        Host h1 = vsmInstallationController.getHostByIp(PrimaryHostIp);
        // A disconnected primary host ends the checks at once and returns only that message, so
        // the later host checks and the VSM address check are not run.
        if (!vsmInstallationController.isHostConnected(h1)) {
            invalidFields += "Host " + PrimaryHostIp
                    + " is either disconnected or not responding. Please fix it and try again. "
                    + "<br> ";
            return invalidFields;
        }

        if (vsmInstallationController.isVibInstalled(h1)) {
            invalidFields += "Host " + PrimaryHostIp
                    + " already has VEMs installed on it. Please uninstall them and try again."
                    + "<br> ";
        }

        if (vsmInstallationController.isHostInMaintenanceMode(h1)) {
            invalidFields += "Host " + PrimaryHostIp
                    + " is in maintenance mode. Please exit maintenance mode and try again. "
                    + "<br> ";
        }

        if (vsmInstallationController.isCosHostIfL3(h1)) {
            invalidFields += "Host " + PrimaryHostIp
                    + " is an ESX host. ESX hosts are not allowed in L3 mode. "
                    + "<br> ";
        }

        //If the picked vSwitch is not the one carrying management traffic, migrating hosts to DVS is not allowed.
        Boolean migrateYes = (Boolean) ApplicationHelper
                .getData("migrateNetworks");
        String vSwitchName = (String) ApplicationHelper
                .getData("primaryVMNIC");

        if (vSwitchName != null) {
            HostMgmtInfo primaryMgmtInfo = (HostMgmtInfo) ApplicationHelper
                    .getData("HostManagementInfo-1");
            // The picked vSwitch is compared with the one recorded in the host's management info,
            // and the message is added only when the names differ and migration was requested.
            if (!vSwitchName.equals(primaryMgmtInfo.Vswitch)
                    && migrateYes) {
                invalidFields += "On Host " + PrimaryHostIp + ", a " +
                        "vSwitch other than the one carrying management" +
                        " traffic was picked. Hence, migrating hosts to DVS is not allowed. "
                        + "<br> ";
            }
        }

        // The secondary host gets the same sequence of checks only when the role is exactly "HA";
        // if it is disconnected, the method returns early with the primary-host messages already
        // collected.
        if (ha.equals("HA")) {
        	String SecHostIp = (String) ApplicationHelper
                   .getData("secHostIP");
            Host h2 = vsmInstallationController.getHostByIp(SecHostIp);
        	if (!vsmInstallationController.isHostConnected(h2)) {
        		invalidFields += "Host " + SecHostIp
                   + " is either disconnected or not responding. Please fix it and try again. "
                   + "<br> ";
                return invalidFields;
        	}

        	if (vsmInstallationController.isVibInstalled(h2)) {
    		    invalidFields += "Host " + SecHostIp
                   + " already has VEMs installed on it. Please uninstall them and try again. "
                   + "<br> ";
        	}

        	if (vsmInstallationController.isHostInMaintenanceMode(h2)) {
        	    invalidFields += "Host " + SecHostIp
                   + " is in maintenance mode. Please exit maintenance mode and try again. "
                   + "<br> ";
        	}

            if (vsmInstallationController.isCosHostIfL3(h2)) {
                invalidFields += "Host " + SecHostIp
                        + " is an ESX host. ESX hosts are not allowed in L3 mode. "
                        + "<br> ";
            }
            
            String vSwitchName2 = (String) ApplicationHelper
                    .getData("secVMNIC");
            if (vSwitchName2 != null) {
                HostMgmtInfo secondaryMgmtInfo = (HostMgmtInfo) ApplicationHelper
                        .getData("HostManagementInfo-2");
                if (!vSwitchName2.equals(secondaryMgmtInfo.Vswitch)
                        && migrateYes) {
                    invalidFields += "On Host " + SecHostIp + ", a " +
                            "vSwitch other than the one carrying management" +
                            " traffic was picked. Hence, migrating hosts to DVS is not allowed. "
                            + "<br> ";
                }
            }
        }

        String vsmIp = (String) ApplicationHelper.getData("mgmtIPAddress");
        // The VSM address check runs last, so it is skipped whenever either host was found
        // disconnected.
        if (!vsmInstallationController.isVsmIpAvailable(vsmIp)) {
            invalidFields += "The VSM IP " + vsmIp
                    + " does not seem to be free. Please enter another one. "
                    + "<br> ";
        }

        return invalidFields;
    }
}
