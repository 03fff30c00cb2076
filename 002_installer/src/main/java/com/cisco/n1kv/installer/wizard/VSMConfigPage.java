/*
 * A wizard page that collects the VSM switch name, admin password, management address settings, an
 * optional DNS server, the domain ID, the SVS datacenter, one native VLAN per distinct vswitch,
 * and the telnet choice. initComponents builds the form from values already held in the shared
 * VSMInstallWizard.wizData map, such as datacenters, switches and the control, management and
 * packet VLAN choices. validateContents runs its checks in a fixed order and returns the first
 * error message, or null once all pass. allowNext requires the mandatory fields to be non-empty
 * and then writes every value back into the same map. recycle rebuilds the form and refills it
 * from those map keys, so entries survive moving back and forth between pages.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;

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

public class VSMConfigPage extends WizardPage
{

        private static final long serialVersionUID = 1L;
	
	/**
	 * Shared by every instance and by the static validators; validateIp writes to it as well.
	 */
	private static Logger N1KVLogger = Logger.getLogger(VSMConfigPage.class.getName());
	
	public VSMConfigPage()
	{
	    // The first argument is the wizard step ID and the second is the page title;
	    // getDescription returns the same title text.
	    super("com.cisco.n1kv.installer.wizard.VSMConfigPage", "Configure VSM");
            // Hands the logger to VSMInstallWizard.addFileHandler before initComponents, which
            // logs the VLAN and vswitch choices through it.
            VSMInstallWizard.addFileHandler(N1KVLogger);
	    initComponents();
	}
	
	public static String getDescription()
	{
                return "Configure VSM";
        }

        /**
         * Checks run in a fixed order: switch name, password rules, password match, management IP,
         * subnet mask, the L3 control0 subnet clash, gateway, DNS, domain ID, then each visible
         * native VLAN field. Only the first failure's message is returned, and null means the page
         * is valid.
         */
        protected String validateContents(Component component, Object event)
	{	
		if ((switchNameField == null) || (!VSMConfigPage.validateSwitchName(switchNameField.getText())))
		{
			return "Please enter a valid switch name.";
		}

		if ((password == null) || (!validatePassword()))
		{
			return "Please enter a valid password. (Must contain 1 number, 1 lowercase letter & 1 uppercase letter. Minimum password length: 8)";
		}

		// Lengths are compared first so that the loop below can index both arrays up to the same
		// bound. For example, "Abcdefg1" and "Abcdefg2" have equal lengths and fail only at the
		// string comparison.
		if ((password != null) && (passwordConf != null))
		{
			if (password.getPassword().length != passwordConf.getPassword().length)
			{
				return "Passwords do not match.";
			}
			
			// Only the length of tmp is used, and it equals the password length.
			char []tmp = new char [password.getPassword().length];
			String pass1 = new String();
			String pass2 = new String();
				
			for (int i = 0; i < tmp.length; i++)
			{
				pass1 += password.getPassword()[i];
				pass2 += passwordConf.getPassword()[i];
			}
		
			if (!pass1.equals(pass2))
			{
				return "Passwords do not match.";
			}
		}

		if ((mgmtIp == null) || (!VSMConfigPage.validateIp(mgmtIp)))
		{
			return "Please enter a valid management IP address. (i.e. 192.168.0.10)";
		}
		if ((subnetMask == null) || (!VSMConfigPage.validateIp(subnetMask)))
                {
                        return "Please enter a valid subnet mask. (i.e. 255.255.255.0)";
                }

		// The map must hold a String under portgroupConfig, because it is cast and compared on
		// every validation pass.
		boolean L3 = false;
		if (((String)(VSMInstallWizard.wizData.getDataMap().get("portgroupConfig"))).equals("L3"))
		{
			L3 = true;
		}
		
		boolean control0 = false;
		if (L3)
		{
			if (((String)(VSMInstallWizard.wizData.getDataMap().get("l3Interface"))).equals("control0"))
                	{
                        	control0 = true;
			}
               	}
		if  (L3 && control0)
		{
			String controlIp = (String)(VSMInstallWizard.wizData.getDataMap().get("l3ControlIp"));
			String controlSubnet = (String)(VSMInstallWizard.wizData.getDataMap().get("l3ControlSubnetValue"));
			boolean subnet = checkSubnet(mgmtIp.getText(), subnetMask.getText(), controlIp, controlSubnet);
			
			if (subnet)
			{
				return "The mgmt0 and control0 interfaces cannot belong to the same subnet.";
			}
		}

		if ((gatewayIp == null) || (!VSMConfigPage.validateIp(gatewayIp)))
		{
			return "Please enter a valid gateway IP address. (i.e. 192.168.0.1)";
		}
		// The dns flag is true only when initComponents created the DNS row, so dnsIp is checked
		// only when it exists.
		if (dns)
		{
			if ((dnsIp == null) || (!VSMConfigPage.validateIp(dnsIp)))
			{
				return "Please enter a valid DNS IP address. (i.e. 192.168.0.10)";
			}
		}
		if (!validateDomainId())
		{
			return "Please enter a valid Domain ID. (i.e. 100)";
		}

		// The flags come from initComponents and match the fields it created, so only visible
		// native VLAN fields are checked.
		if (controlFlag)
		{
			boolean ret = validateVlanId(vswitch1Vlan.getText());
			if (!ret)
			{
				return "Please enter a valid native VLAN ID <1-3967,4048-4093>";
			}
		}
		if (managementFlag)
		{
			boolean ret = validateVlanId(vswitch2Vlan.getText());
			if (!ret)
			{
				return "Please enter a valid native VLAN ID <1-3967,4048-4093>";
			}
		}
		if (packetFlag)
		{
			boolean ret = validateVlanId(vswitch3Vlan.getText());
			if (!ret)
			{
				return "Please enter a valid native VLAN ID <1-3967,4048-4093>";
			}
		}

		// Reached only when every check has passed; the forward navigation mode is then set to 1.
		setForwardNavigationMode(1);
		return null;
	}

	/** Returns true if subnets match, false otherwise. */
	private boolean checkSubnet(String address1, String subnet1, String address2, String subnet2)
	{
		String []binAddr1;
		String []binAddr2;
		String []binSubnet1;
		String []binSubnet2;

		binAddr1 = getBinaryIp(address1);
		binAddr2 = getBinaryIp(address2);
		binSubnet1 = getBinaryIp(subnet1);
		binSubnet2 = getBinaryIp(subnet2);

		if (binAddr1 == null || binAddr2 == null || binSubnet1 == null || binSubnet2 == null)
		{
			return false;
		}	

		String []andIp1 = getAndIp(binAddr1, binSubnet1);
		String []andIp2 = getAndIp(binAddr2, binSubnet2);

		if (andIp1 == null || andIp2 == null || andIp1.length != andIp2.length)
		{
			return false;
		}

		// Each octet is left-padded to a common length because getAndIp keeps the longer input
		// length. For example, 5 masked with 0 gives "000" and 10 masked with 0 gives "0000", and
		// after padding these compare equal.
		for (int i = 0; i < andIp1.length; i++)
		{
			String tmp1 = andIp1[i];
			String tmp2 = andIp2[i];
			if (tmp1.length() < tmp2.length())
			{
				int diff = tmp2.length() - tmp1.length();

				for (int j = 0; j < diff; j++)
				{
					tmp1 = "0" + tmp1;
				}
			}
			else if (tmp2.length() < tmp1.length())
			{
				int diff = tmp1.length() - tmp2.length();

                                for (int j = 0; j < diff; j++)
                                {
                                        tmp2 = "0" + tmp2;
                                }
			}

			if (!(tmp1.equals(tmp2)))
			{
				return false;
			}
		}

		return true;
	}

	/** Performs an and and returns the result */
	private String[] getAndIp(String[] addr1, String[] addr2)
	{
		// A null return here is treated by checkSubnet as "not the same subnet".
		if (addr1.length != addr2.length)
		{
			return null;
		}

		String []andIp = new String [addr1.length];

		for (int i = 0; i < addr1.length; i++)
		{
			String tmp1 = addr1[i];
			String tmp2 = addr2[i];

			if (tmp1.length() < tmp2.length())
			{
				int diff = tmp2.length() - tmp1.length();

				for (int j = 0; j < diff; j++)
				{
					tmp1 = "0" + tmp1;
				}
			}
			else if (tmp2.length() < tmp1.length())
			{
				int diff = tmp1.length() - tmp2.length();

				 for (int j = 0; j < diff; j++)
                                 {
                                         tmp2 = "0" + tmp2;
                                 }
			}

			andIp[i] = new String();
			for (int j = 0; j < tmp1.length(); j++)
			{
				if ((tmp1.charAt(j) == tmp2.charAt(j)) && (tmp1.charAt(j) == '1'))
				{
					andIp[i] += "1";
				}
				else
				{
					andIp[i] += "0";
				}
			}
		}

		return andIp;
	}

	/** Returns array of binary ip if valid, null on error */
	private String[] getBinaryIp(String ip)
	{
		StringTokenizer st = new StringTokenizer(ip, ".");
        	String [] binIp = new String [4];

        	if (!(st.countTokens() == 4)) 
		{
                	return null;
		}

		int i = 0;
        	while (i < 4 && st.hasMoreTokens())
		{
            		try
			{
				binIp[i] = Integer.toBinaryString(Integer.parseInt(st.nextToken()));
				i++;
			}
            		catch(Exception e)
			{
				return null;
			}
        	}

		return binIp;	
	}

	/** Retruns true if the vlanId is valid, false otherwsie */
       protected static boolean validateVlanId(String vlan)
        {
                if (vlan == null)
                {
                        return false;
                }
                else
                {
                     try
                     {
                        int vlanId = Integer.parseInt(vlan);

                        if (vlanId <= 0)
                        {
                              return false;
                        }
                        if (vlanId > 4093)
                        {
                              return false;
                        }
                        if ((vlanId > 3967) && (vlanId < 4048))
                        {
                              return false;
                        }
                        return true;
                     }
                     catch(Exception e)
                     {
                              return false;
                     }
                }
        }

	/** Returns true if the domain id is valid (1-4095), false otherwise */
	private boolean validateDomainId()
	{
		if (domainId == null)
		{
			return false;
		}

		String text = domainId.getText();
		if (text == null)
		{
			return false;
		}

		try
		{
			int val = Integer.parseInt(text);
			if (val < 1 || val > 4095)
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}

		return true;
	}

	/** Returns true if the IP address is valid, false otherwise */
	protected static boolean validateIp(JTextField jtf)
	{
		if (jtf == null)
		{
			return false;
		}

		String text = jtf.getText();
		if (text == null)
		{
			N1KVLogger.info("1");
			return false;
		}

		// StringTokenizer skips empty tokens, so repeated, leading or trailing dots are refused
		// on their own.
		StringTokenizer st = new StringTokenizer(text, ".");
		int val;

		if (!(st.countTokens() == 4) || text.startsWith(".") || text.endsWith(".") || text.indexOf("..") >= 0)
		{
			return false;
		}

		while (st.hasMoreTokens())
		{
			try
			{
				val = Integer.parseInt(st.nextToken());
				if (val < 0 || val > 255)
				{
					return false;
				}
			}
			catch (Exception e)
			{
				return false;
			}
		}

		return true;
	}

	/** Returns true if the switch name is valid, false otherwise */
	protected static boolean validateSwitchName(String name)
	{
		//max length of 32
		//allowable characters include alphanumerics, hyphen, and underscore
		
		//check for bad length
		if ((name == null) || (name.length() > 32) || (name.length() == 0))
		{
			return false;
		}

		//check for non allowable characters
		for (int i = 0; i < name.length(); i++)
		{
			if (!(((name.charAt(i) >= 'a') && (name.charAt(i) <= 'z')) || ((name.charAt(i) >= 'A') && (name.charAt(i) <= 'Z')) || (name.charAt(i) == '-') || (name.charAt(i) == '_') || ((name.charAt(i) >= '0') && (name.charAt(i) <= '9'))))
			{
				return false;
			}
		}

		//can't begin with '_' or '-' and can't end with '_' or '-'
		int first = 0;
                int last = name.length() - 1;
		if ((name.charAt(first) == '-') || (name.charAt(first) == '_'))
		{
			return false;
		}
		if ((name.charAt(last) == '-') || (name.charAt(last) == '_'))
                {
                        return false;
                }
		// A leading digit is also refused, although digits are allowed elsewhere. For example,
		// "n1kv" passes while "1kv" fails.
		if ((name.charAt(first) >= '0') && (name.charAt(first) <= '9'))
		{
			return false;
		}

		return true;
	}

	/** Gets characters from the password and checks to make sure it conforms to the password specification */
	private boolean validatePassword()
	{
		char [] pass = password.getPassword();
		String passStr = "";
		for (int i = 0; i < pass.length; i++)
		{
			passStr += pass[i];
		}

		if (passStr.length() < 8)
		{
			return false;
		}

		boolean num = false;
		boolean cap = false;
		boolean small = false;

		for (int i = 0; i < passStr.length(); i++)
		{
			if ((passStr.charAt(i) >= 'A') && (passStr.charAt(i) <= 'Z'))
			{
				cap = true;
			}

			if ((passStr.charAt(i) >= 'a') && (passStr.charAt(i) <= 'z'))
			{
				small = true;
			}
		
			if ((passStr.charAt(i) >= '0') && (passStr.charAt(i) <= '9'))
			{
				num = true;
			}
		}

	        if ((num) && (cap) && (small))
		{
			return true;
		}

		return false;
	}

	@Override
        protected void recycle()
        {
		super.recycle();
		initComponents();
		String sName = (String)(VSMInstallWizard.wizData.getDataMap().get("switchName"));
		String mIp = (String)(VSMInstallWizard.wizData.getDataMap().get("mgmtIp"));
		String netmask = (String)(VSMInstallWizard.wizData.getDataMap().get("subnetMask"));
		String gateway = (String)(VSMInstallWizard.wizData.getDataMap().get("gatewayIp"));
		String dnsVal = (String)(VSMInstallWizard.wizData.getDataMap().get("dnsIp"));
		String dId = (String)(VSMInstallWizard.wizData.getDataMap().get("domainId"));
		Datacenter tmpDc = (Datacenter)(VSMInstallWizard.wizData.getDataMap().get("dcSvs"));
		String dc = null;
	     	if (tmpDc != null)	
		{
               		dc = tmpDc.getName();
		}
		String pass = (String)(VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));
		String telnet = (String)(VSMInstallWizard.wizData.getDataMap().get("telnet"));

		if (sName != null)
		{
			switchNameField.setText(sName);
		}
		if (mIp != null)
		{
			mgmtIp.setText(mIp);
		}
		if (netmask != null)
		{
			subnetMask.setText(netmask);
		}
		if (gateway != null)
		{
			gatewayIp.setText(gateway);
		}
		// The DNS value is restored only if the rebuilt form has a DNS row.
		if (dns && (dnsVal != null))
		{
			dnsIp.setText(dnsVal);
		}
		if (dId != null)
		{
			domainId.setText(dId);
		}
		// The datacenter is reselected by name, by comparing it with each Datacenter in the combo
		// box. If no name matches, the default selection stays.
		if (dc != null)
		{
			for (int i = 0; i < dcSvs.getItemCount(); i++)
			{
				if (dc.equals(((Datacenter)dcSvs.getItemAt(i)).getName()))
				{
					dcSvs.setSelectedIndex(i);
					break;
				}
			}
		}
		if (pass != null)
		{
			password.setText(pass);
			passwordConf.setText(pass);
		}
		// Only "0" and "1" change the checkbox; any other stored value leaves it unchecked as
		// built.
		if (telnet != null)
		{
			if (telnet.equals("0"))
			{
				enableTelnet.setSelected(false);
			}
			else if (telnet.equals("1"))
			{
				enableTelnet.setSelected(true);
			}
		}
		// Native VLAN keys are the vswitch name followed by "NativeVlan", so a value comes back
		// only when a vswitch with the same name still gets a field.
		if (controlFlag)
		{
			String txt = (String)(VSMInstallWizard.wizData.getDataMap().get(controlSwitch.getName() + "NativeVlan"));
		
			if (txt != null)
			{
				vswitch1Vlan.setText(txt);
			}
		}
		if (managementFlag)
		{
			String txt = (String)(VSMInstallWizard.wizData.getDataMap().get(managementSwitch.getName() + "NativeVlan"));

			if (txt != null)
			{
				vswitch2Vlan.setText(txt);
			} 
		}
		if (packetFlag)
		{
			String txt = (String)(VSMInstallWizard.wizData.getDataMap().get(packetSwitch.getName() + "NativeVlan"));

			if (txt != null)
			{
				vswitch3Vlan.setText(txt);
			}
		}
	}

	/**
	 * Only five fields are checked, and only for being non-empty; format checks belong to
	 * validateContents. On a miss, a dialog is shown and the wizard stays on the page.
	 */
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
	{

		if ((switchNameField == null) || (switchNameField.getText().length() == 0))
		{
			JOptionPane.showMessageDialog(this, "Please fill in all fields.");
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
		else if ((mgmtIp == null) || (mgmtIp.getText().length() == 0))
		{
			JOptionPane.showMessageDialog(this, "Please fill in all fields.");
                        return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
		else if ((subnetMask == null) || (subnetMask.getText().length() == 0))
		{	
			JOptionPane.showMessageDialog(this, "Please fill in all fields.");
                        return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
		else if ((gatewayIp == null) || (gatewayIp.getText().length() == 0))
		{
			JOptionPane.showMessageDialog(this, "Please fill in all fields.");
                        return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
		else if ((domainId == null) || (domainId.getText().length() == 0))
		{
			JOptionPane.showMessageDialog(this, "Please fill in all fields.");
                        return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
		
		VSMInstallWizard.wizData.getDataMap().put("switchName", switchNameField.getText());
		VSMInstallWizard.wizData.getDataMap().put("mgmtIp", mgmtIp.getText());
		VSMInstallWizard.wizData.getDataMap().put("subnetMask", subnetMask.getText());
		VSMInstallWizard.wizData.getDataMap().put("gatewayIp", gatewayIp.getText());
		// When there is no DNS row, dnsIp is not written, so any earlier value under that key
		// stays in the map.
		if (dns)
		{
			VSMInstallWizard.wizData.getDataMap().put("dnsIp", dnsIp.getText());
		}
		VSMInstallWizard.wizData.getDataMap().put("domainId", domainId.getText());
		VSMInstallWizard.wizData.getDataMap().put("dcSvs", dcSvs.getSelectedItem());
		// The password is stored as a String built from the field's characters.
		VSMInstallWizard.wizData.getDataMap().put("vsmPassword", new String(password.getPassword()));
		if (enableTelnet.isSelected())
		{
			VSMInstallWizard.wizData.getDataMap().put("telnet", "1");
		}
		else
		{
			VSMInstallWizard.wizData.getDataMap().put("telnet", "0");
		}
		
		// The same flags are also stored by initComponents; they are written again here next to
		// the VLAN values.
		VSMInstallWizard.wizData.getDataMap().put("controlNativeVlanFlag", new Boolean(controlFlag));
		VSMInstallWizard.wizData.getDataMap().put("managementNativeVlanFlag", new Boolean(managementFlag));
		VSMInstallWizard.wizData.getDataMap().put("packetNativeVlanFlag", new Boolean(packetFlag));

		if (controlFlag)
		{
			VSMInstallWizard.wizData.getDataMap().put(controlSwitch.getName() + "NativeVlan", vswitch1Vlan.getText());
		}
		
		if (managementFlag)
		{
			VSMInstallWizard.wizData.getDataMap().put(managementSwitch.getName() + "NativeVlan", vswitch2Vlan.getText());
		}
	
		if (packetFlag)
		{
			VSMInstallWizard.wizData.getDataMap().put(packetSwitch.getName() + "NativeVlan", vswitch3Vlan.getText());
		}

		return WizardPanelNavResult.PROCEED;
				
	}

	 /**
	  * removeAll clears any earlier form first, so recycle can call this again without duplicating
	  * rows.
	  */
	 private void initComponents()
	{

		removeAll();
		initConstraints();

		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());
		this.setLayout(new BorderLayout());
		this.add(form, BorderLayout.NORTH);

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
			// The literal text "null" in the mgmt0 keys means there is no preset value; these keys
			// must hold Strings.
			String init_mgmt_ip = ((String) VSMInstallWizard.wizData.getDataMap().get("mgmt0_ip"));
			if (!(init_mgmt_ip.equals("null")))
				mgmtIp.setText(init_mgmt_ip);
			addLastField(mgmtIp, form);

		addLabel("Subnet Mask", form);
		subnetMask = new JTextField(15);
		subnetMask.setName("subnetMask");
		String init_mgmt_subnet = ((String) VSMInstallWizard.wizData.getDataMap().get("mgmt0_subnet"));
                if (!(init_mgmt_subnet.equals("null")))
                    subnetMask.setText(init_mgmt_subnet);
		addLastField(subnetMask, form);

			addLabel("Gateway IP Address", form);
			gatewayIp = new JTextField(15);
			gatewayIp.setName("gatewayIPAddr");
			String init_mgmt_gateway = ((String) VSMInstallWizard.wizData.getDataMap().get("mgmt0_gateway"));
			if (!(init_mgmt_gateway.equals("null")))
				gatewayIp.setText(init_mgmt_gateway);
			addLastField(gatewayIp, form);
		
		// The DNS row and the dns flag exist only when vcType is "hostname". The flag then drives
		// validation, saving and restoring of dnsIp.
		String vcType = (String)(VSMInstallWizard.wizData.getDataMap().get("vcType"));
		dns = false;
		
		if (vcType != null)
		{
			if (vcType.equals("hostname"))
			{
				addLabel("DNS IP Address", form);
				dns = true;
				dnsIp = new JTextField(15);
				addLastField(dnsIp, form);
			}
		}

		addLabel("Domain ID", form);
		domainId = new JTextField(15);
		domainId.setName("domainId");
		addLastField(domainId, form);

		// The combo box items are the Datacenter objects themselves, and allowNext stores the
		// selected object as is.
		ArrayList<Datacenter> dc = (ArrayList<Datacenter>)VSMInstallWizard.wizData.getDataMap().get("allDatacenters");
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
		// When a new VLAN is created, the map holds its number as a String and the vswitch
		// directly. Otherwise it holds a Vlan object, and the vswitch is looked up with
		// getVswitch. The VLAN numbers are only logged.
		if((Boolean)VSMInstallWizard.wizData.getDataMap().get("createControlVLAN"))
		{
			String vlan = (String)(VSMInstallWizard.wizData.getDataMap().get("controlVLAN"));
			controlVlan = Integer.parseInt(vlan);
			controlSwitch = (Vswitch)(VSMInstallWizard.wizData.getDataMap().get("controlVswitch"));
		}
		else
		{
			Vlan v = (Vlan)(VSMInstallWizard.wizData.getDataMap().get("controlVLAN"));
			controlVlan = v.getId();
			controlSwitch = getVswitch(v);
		}
		if (controlSwitch == null)
		{
			N1KVLogger.severe("Error: vswitch for control port group not found.");
		}

		if((Boolean)VSMInstallWizard.wizData.getDataMap().get("createManagementVLAN"))
		{
			String vlan = (String)(VSMInstallWizard.wizData.getDataMap().get("managementVLAN"));
			managementVlan = Integer.parseInt(vlan);
			managementSwitch = (Vswitch)(VSMInstallWizard.wizData.getDataMap().get("managementVswitch"));
		}
		else
		{
			Vlan v = (Vlan)(VSMInstallWizard.wizData.getDataMap().get("managementVLAN"));
			managementVlan = v.getId();
			managementSwitch = getVswitch(v);
		}
		if (managementSwitch == null)
		{
			N1KVLogger.severe("Error: vswitch for management port group not found.");
		}

		if((Boolean)VSMInstallWizard.wizData.getDataMap().get("createPacketVLAN"))
		{
			String vlan = (String)VSMInstallWizard.wizData.getDataMap().get("packetVLAN");
			packetVlan = Integer.parseInt(vlan);
			packetSwitch = (Vswitch)(VSMInstallWizard.wizData.getDataMap().get("packetVswitch"));
		}
		else
		{
			Vlan v = (Vlan)(VSMInstallWizard.wizData.getDataMap().get("packetVLAN"));
			packetVlan = v.getId();
			packetSwitch = getVswitch(v);
		}
		if (packetSwitch == null)
		{
			N1KVLogger.severe("Error: vswitch for packet port group not found.");
		}

		N1KVLogger.info("Control vlan: " + controlVlan);
		N1KVLogger.info("Management vlan: " + managementVlan);
		N1KVLogger.info("Packet vlan: " + packetVlan);

		//one native VLAN field per distinct vswitch
		controlFlag = false;
		managementFlag = false;
		packetFlag = false;

		// A control field is always shown. A management field is added when its vswitch name
		// differs from the control one, and a packet field when it differs from both. For example,
		// control and packet on vsA with management on vsB gives two fields, for vsA and vsB.
		controlFlag = true;
		N1KVLogger.info("Control switch: " + controlSwitch.getName());
		N1KVLogger.info("Management switch: " + managementSwitch.getName());
		N1KVLogger.info("Packet switch: " + packetSwitch.getName());

		if (!controlSwitch.getName().equals(managementSwitch.getName()))
		{
			managementFlag = true;
		}
		if (!controlSwitch.getName().equals(packetSwitch.getName()) && !managementSwitch.getName().equals(packetSwitch.getName()))
		{
			packetFlag = true;
		}

		if (controlFlag)
		{
			addLabel(controlSwitch.getName() + " Native VLAN ID", form);
			vswitch1Vlan = new JTextField(15);
			addLastField(vswitch1Vlan, form);
		}
		if (managementFlag)
		{
			addLabel(managementSwitch.getName() + " Native VLAN ID", form);
			vswitch2Vlan = new JTextField(15);
			addLastField(vswitch2Vlan, form);
		}
		if (packetFlag)
		{
			addLabel(packetSwitch.getName() + " Native VLAN ID", form);
			vswitch3Vlan = new JTextField(15);
			addLastField(vswitch3Vlan, form);
		}

		// The SSH box is fixed as checked and disabled, and its state is not read anywhere else on
		// this page.
		JPanel ssh = new JPanel();
		enableSSH = new JCheckBox();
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
		N1KVLogger.info("Packet flag: " + packetFlag);
		// The flags are stored at build time so that the map matches the current layout even
		// before allowNext runs.
		VSMInstallWizard.wizData.getDataMap().put("controlNativeVlanFlag", new Boolean(controlFlag));
		VSMInstallWizard.wizData.getDataMap().put("managementNativeVlanFlag", new Boolean(managementFlag));
		VSMInstallWizard.wizData.getDataMap().put("packetNativeVlanFlag", new Boolean(packetFlag));
	}

	/**
	 * Matches on both the vswitch name and the parent host IP, so switches with the same name on
	 * different hosts stay distinct. Returns the first match, or null if there is none.
	 */
	private Vswitch getVswitch(Vlan v)
	{
		ArrayList<Vswitch> switches = (ArrayList<Vswitch>)(VSMInstallWizard.wizData.getDataMap().get("allSwitches"));

		for (Vswitch vswitch : switches)
		{
			if (vswitch.getName().equals(v.getVswitch()) && vswitch.getParent().getIp().equals(v.getHost().getIp()))
			{
				return vswitch;
			}
		}

		return null;
	}

	/**
	 * Three templates are built. "last" ends a row and takes the spare width, "middle" uses
	 * gridwidth -1 (RELATIVE) to sit next to last, and "label" takes one cell with no extra width.
	 */
	public void initConstraints()
	{
		lastConstraints = new GridBagConstraints();
		lastConstraints.fill = GridBagConstraints.HORIZONTAL;
		lastConstraints.anchor = GridBagConstraints.NORTHWEST;
		lastConstraints.weightx = 1;
		lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		lastConstraints.insets = new Insets(1, 1, 1, 1);

		middleConstraints = (GridBagConstraints)lastConstraints.clone();
		middleConstraints.gridwidth = -1;

		labelConstraints = (GridBagConstraints)lastConstraints.clone();
		labelConstraints.weightx = 0;
		labelConstraints.gridwidth = 1;
	}

	/**
	 * The parent must use GridBagLayout, or the cast fails. setConstraints copies the template, so
	 * the same object can serve every field.
	 */
	public void addLastField(Component c, Container parent)
	{
		GridBagLayout gbl = (GridBagLayout)parent.getLayout();
		gbl.setConstraints(c, lastConstraints);
		parent.add(c);
	}

	public void addLabel(Component c, Container parent)
	{
		GridBagLayout gbl = (GridBagLayout)parent.getLayout();
		gbl.setConstraints(c, labelConstraints);
		parent.add(c);
	}

	public JLabel addLabel(String s, Container parent)
	{
		JLabel c = new JLabel(s);
		addLabel(c, parent);
		return c;
	}

	/**
	 * Used for the SSH and telnet checkbox rows.
	 */
	public void addMiddleField(Component c, Container parent)
	{
		GridBagLayout gbl = (GridBagLayout)parent.getLayout();
		gbl.setConstraints(c, middleConstraints);
		parent.add(c);
	}

	/**
	 * The page is marked busy when this is constructed. start shows "Loading...", clears the busy
	 * state and finishes with PROCEED.
	 */
	class LoadData extends WizardPanelNavResult
	{
		LoadData()
		{
			VSMConfigPage.this.setBusy(true);
		}

		public void start(Map settings, ResultProgressHandle progress)
		{
			progress.setBusy("Loading...");

			VSMConfigPage.this.setBusy(false);
			progress.finished(WizardPanelNavResult.PROCEED);
		}
	}


	//data
	JTextField switchNameField = null;
	JTextField mgmtIp = null;
	JTextField subnetMask = null;
	JTextField gatewayIp = null;
	JTextField dnsIp = null;
	/**
	 * This is true only while the DNS row exists, in which case dnsIp is non-null.
	 */
	boolean dns;
	JTextField domainId = null;
	JTextField username = null;
	/**
	 * These hold the native VLAN fields for the control, management and packet vswitches, in that
	 * order. Each one exists only when its matching flag is set.
	 */
	JTextField vswitch1Vlan = null;
	JTextField vswitch2Vlan = null;
	JTextField vswitch3Vlan = null;
	/**
	 * Set in initComponents to show one native VLAN field per distinct vswitch name.
	 */
	boolean controlFlag;
	boolean managementFlag;
	boolean packetFlag;
	/**
	 * These are resolved in initComponents, either from the map or through getVswitch; their names
	 * form the native VLAN map keys.
	 */
	Vswitch controlSwitch = null;
	Vswitch managementSwitch = null;
	Vswitch packetSwitch = null;
	JPasswordField password = null;
	JPasswordField passwordConf = null;
	JCheckBox enableSSH = null;
	JCheckBox enableTelnet = null;
	JComboBox dcSvs = null;
	/**
	 * These are rebuilt by initConstraints on every initComponents call.
	 */
	GridBagConstraints lastConstraints = null;
	GridBagConstraints middleConstraints = null;
	GridBagConstraints labelConstraints = null;
}
