/*
 * Builds a wizard page that collects temporary upgrade addresses and the new system and kickstart
 * images for a VSM upgrade. initComponents reads flags from the shared VSMInstallWizard.wizData
 * map (mgmtIpv4, mgmtIpv6, svsMode, L3Interface, upgradeHelper, upgrade_files) and creates only
 * the fields those flags call for, leaving the rest null. validateContents checks the IPv4 fields
 * and image choices as the user edits; allowNext checks the IPv6 field and writes every entry back
 * into the same map; recycle rebuilds the form and refills it from that map. The Boolean flags,
 * helper and file list must be in the map before construction, because unboxing a missing flag
 * throws NullPointerException.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.UpgradeHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.Inet6Address;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class UpgradeIp extends WizardPage  {

    private static final long serialVersionUID = 1L;
    private static Logger N1KVLogger = Logger.getLogger(UpgradeIp.class.getName());
    /**
     * Read-only copy of the helper's current VSM address; every new address is compared against it
     * so the temporary address differs from the current one.
     */
    JTextField currentVsmIp;
    /**
     * These three fields stay null unless initComponents created them for the current flags, which
     * is why validation and navigation test them for null first.
     */
    JTextField mgmtIpv6;
    JTextField mgmtIpv4;
    JTextField controlIpv4;
    /**
     * Both combo boxes are filled from the same upgrade_files list, so the same file can be chosen
     * twice; validateContents rejects that case.
     */
    JComboBox isanImage;
    JComboBox kickstartImage;
    
    public UpgradeIp() {
        
        // The description passed here is the same text getDescription returns.
        super("three","Enter Upgrade Information");
        VSMInstallWizard.addFileHandler(N1KVLogger);
        initComponents();
    }

    public static String getDescription()
    {
        return("Enter Upgrade Information");
    }

    /**
     * Returns a message describing the first problem found, or null when the page is complete;
     * checks run in order mgmt IPv4, control IPv4, system image, kickstart image. The IPv6 field
     * is not checked here but only when Next is pressed, in allowNext.
     */
    protected String validateContents(Component component, Object event)
    {
        // validate that mgmtIpv4 and controlIpv4 are valid addresses.
        
        if (mgmtIpv4 != null)
        {
            if( !validateIp(mgmtIpv4) )
            {
                return ("Please enter a valid IPv4 mgmt0 address.");
            }
            else
            {
                if (mgmtIpv4.getText() != null && (mgmtIpv4.getText().equals(currentVsmIp.getText())))
                {
                    return("The IPv4 mgmt0 address entered matches the current IP. They must be unique.");
                }
            }
        }
        else
        {
            N1KVLogger.info("mgmtIpv4 obj does not exist.");
        }
        if (controlIpv4 != null)
        {
            if( !validateIp(controlIpv4) )
            {
                return ("Please enter a valid IPv4 control0 address.");
            }
            else
            {
                if (controlIpv4.getText() != null && (controlIpv4.getText().equals(currentVsmIp.getText())))
                {
                    return("The IPv4 control0 address entered matches the current IP. They must be unique.");
                }
            }
        }
        else
        {
            N1KVLogger.info("controlIpv4 obj does not exist.");
        }
        
        // Example: system "a.bin" with kickstart null gives the kickstart message; both "a.bin"
        // gives the "different images" message; "a.bin" and "b.bin" passes.
        String system = null;
        String kickstart = null;
        if( isanImage.getSelectedItem() != null )
        {
            system = (String )isanImage.getSelectedItem();
            if (kickstartImage.getSelectedItem() != null)
            {
                kickstart = (String )kickstartImage.getSelectedItem();
                if (system.equals(kickstart))
                {
                    return("Please choose different system and kickstart images.");
                }
                // Reached only when every check above passed.
                setForwardNavigationMode(1);
                return(null);
            }
            else
            {
                return("You must choose a valid kickstart image.");
            }
        }
        else
        {
            return("You must choose a valid system image.");
        }
    }
    private boolean validateIp(JTextField jtf)
    {
        if (jtf == null)
        {
            return(false);
        }
        String text = jtf.getText();
        
        if (text == null)
        {
            N1KVLogger.info("1");
            return(false);
        }
        
        StringTokenizer st = new StringTokenizer(text, ".");
        if (st.countTokens() != 4 || text.startsWith(".") || text.endsWith(".") || text.indexOf("..") >= 0)
        {
            return(false);
        }
        
        while (st.hasMoreTokens())
        {
            try
            {
                int val = Integer.parseInt(st.nextToken());
                
                // Negative parts such as "-1" parse without error, so the lower bound is needed as
                // well as the upper one.
                if (val < 0 || val > 255)
                {
                    return(false);
                }
                
            }
            catch (Exception e)
            {
                return(false);
            }
        }
        
        return(true);
    }
    public static boolean isProperIPv6Address(String address)
    {
        try
        {
            // Only IPv6 literals are accepted; any exception from getByName maps to false.
            if (address == null || address.indexOf(':') < 0)
            {
                return false;
            }
            return Inet6Address.getByName(address) instanceof Inet6Address;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    public static boolean isUnEqualIPv6Address(String address1, String address2)
    {
        try
        {
            Inet6Address add1 = (Inet6Address) Inet6Address.getByName(address1);
            Inet6Address add2 = (Inet6Address) Inet6Address.getByName(address2);
            if(!add1.equals(add2))
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            return true;
        }
    }

    /**
     * Discards all components and nulls the optional fields so initComponents recreates exactly
     * the ones the current flags call for; saved values are restored only after the new fields
     * exist.
     */
    protected void recycle()
    {
        super.recycle();
        removeAll();
        mgmtIpv4 = null;
        mgmtIpv6 = null;
        controlIpv4 = null;
        initComponents();
        
        boolean mgmtv4 = (Boolean) ((VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4")));
        boolean mgmtv6 = (Boolean) ((VSMInstallWizard.wizData.getDataMap().get("mgmtIpv6")));
        String svsMode = (String) VSMInstallWizard.wizData.getDataMap().get("svsMode");
        String l3interface = null;
        
        if( mgmtv4 )
        {
            
            String mgmtv4Data = (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4Address");
            if(mgmtv4Data != null)
            {
                N1KVLogger.info("Recycle Mgmt IPv4: " + mgmtv4Data);
                // Safe to dereference: the same mgmtv4 flag made initComponents create this field
                // just above.
                mgmtIpv4.setText(mgmtv4Data);
            }
            
        }
        if( mgmtv6 )
        {
            
            String mgmtv6Data = (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIpv6Address");
            if(mgmtv6Data != null)
            {
                N1KVLogger.info("Recycle Mgmt IPv6: " + mgmtv6Data);
                mgmtIpv6.setText(mgmtv6Data);
            }
            
        }
        if (svsMode != null && svsMode.equals("L3"))
        {
            l3interface = (String) VSMInstallWizard.wizData.getDataMap().get("L3Interface");

            if( l3interface != null && l3interface.contains("control"))
            {
                String controlipv4Data = (String) VSMInstallWizard.wizData.getDataMap().get("controlIpv4Address");
                if(controlipv4Data != null)
                {
                    N1KVLogger.info("Recycle Control IPv4: " + controlipv4Data);
                    controlIpv4.setText(controlipv4Data);
                }
            }
            else if( l3interface != null && l3interface.contains("mgmt") && !mgmtv4)
            {
                
                String mgmtv4Data = (String) VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4Address");
                if(mgmtv4Data != null)
                {
                    N1KVLogger.info("Recycle Mgmt IPv4: " + mgmtv4Data);
                    mgmtIpv4.setText(mgmtv4Data);
                }
            }
        }
        
         String isanData = (String)VSMInstallWizard.wizData.getDataMap().get("systemImage");
         if (isanData != null)
         {
            N1KVLogger.info("Recycle System Image: " + isanData);
            // For these non-editable combo boxes, a saved name no longer in upgrade_files leaves
            // the default first-item selection unchanged.
            isanImage.setSelectedItem(isanData);
         }
         
         String ksData = (String)VSMInstallWizard.wizData.getDataMap().get("kickstartImage");
         if (ksData != null)
         {
            N1KVLogger.info("Recycle KS Image: " + ksData);
            kickstartImage.setSelectedItem(ksData);
         }
         
    }

    /**
     * Runs when Next is pressed: shows a dialog and stays on the page if the IPv6 entry is invalid
     * or equals the current IP; otherwise stores all entries in the shared map under the keys
     * recycle reads and returns a LoadData result.
     */
    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard)
    {
        // validate the IPv6 mgmt0 address before moving on
        if (mgmtIpv6 != null)
        {
            if( !isProperIPv6Address(mgmtIpv6.getText()) )
            {
                JOptionPane.showMessageDialog(this, "Please enter a valid IPv6 mgmt0 address.");
                return WizardPanelNavResult.REMAIN_ON_PAGE;
            }
            else
            {
                // Example: entering "fe80::1" when the current IP is "fe80:0:0:0:0:0:0:1" is
                // rejected, because isUnEqualIPv6Address compares parsed addresses.
                if (mgmtIpv6.getText() != null && (!isUnEqualIPv6Address(mgmtIpv6.getText(),currentVsmIp.getText())))
                {
                    JOptionPane.showMessageDialog(this, "The IPv6 mgmt0 address entered matches the current IP. They must be unique.");
                    return WizardPanelNavResult.REMAIN_ON_PAGE;
                }
            }
        }
        else
        {
            N1KVLogger.info("mgmtIpv6 obj does not exist.");
        }
        
        boolean mgmtv4 = (Boolean) ((VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4")));
        boolean mgmtv6 = (Boolean) ((VSMInstallWizard.wizData.getDataMap().get("mgmtIpv6")));
        String svsMode = (String) VSMInstallWizard.wizData.getDataMap().get("svsMode");
        String l3interface = null;
        if( mgmtv4 )
        {
            
            // Each branch below mirrors the field creation in initComponents, so the field read
            // here exists whenever its branch is taken.
            VSMInstallWizard.wizData.getDataMap().put("mgmtIpv4Address", mgmtIpv4.getText());
            N1KVLogger.info("Mgmt IPv4: " + mgmtIpv4.getText());
            
        }
        if( mgmtv6 )
        {
            
            VSMInstallWizard.wizData.getDataMap().put("mgmtIpv6Address", mgmtIpv6.getText());
            N1KVLogger.info("Mgmt IPv6: " + mgmtIpv6.getText());
            
        }
        
        if (svsMode != null && svsMode.equals("L3"))
        {
            l3interface = (String) VSMInstallWizard.wizData.getDataMap().get("L3Interface");
            if( l3interface != null && l3interface.contains("control"))
            {
                VSMInstallWizard.wizData.getDataMap().put("controlIpv4Address", controlIpv4.getText());
                N1KVLogger.info("Control IPv4: " + controlIpv4.getText());
            }
            else if( l3interface != null && l3interface.contains("mgmt") && !mgmtv4)
            {
                VSMInstallWizard.wizData.getDataMap().put("mgmtIpv4Address", mgmtIpv4.getText());
                N1KVLogger.info("Mgmt IPv4: " + mgmtIpv4.getText());
                
            }
        }
        
        
        // Selections are stored as the list's String elements; recycle casts them back to String.
        VSMInstallWizard.wizData.getDataMap().put("systemImage", isanImage.getSelectedItem());
        VSMInstallWizard.wizData.getDataMap().put("kickstartImage", kickstartImage.getSelectedItem());
        
        // Constructing LoadData marks this page busy until its start method runs.
        return new LoadData();
    }
    
    /**
     * initConstraints must run first because every add helper reads the constraint templates. The
     * form sits in the NORTH slot of a BorderLayout, so its rows keep their preferred height at
     * the top of the page.
     */
    private void initComponents()
    {
        initConstraints();
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());
        setLayout(new BorderLayout());
        add(form, BorderLayout.NORTH);
        
        // The helper must be present, since its getVsmIp call below would otherwise throw
        // NullPointerException.
        UpgradeHelper upHelp =  (UpgradeHelper) (VSMInstallWizard.wizData.getDataMap().get("upgradeHelper"));
        

        boolean mgmtv4 = (Boolean) ((VSMInstallWizard.wizData.getDataMap().get("mgmtIpv4")));
        boolean mgmtv6 = (Boolean) ((VSMInstallWizard.wizData.getDataMap().get("mgmtIpv6")));
        String svsMode = (String) VSMInstallWizard.wizData.getDataMap().get("svsMode");
        String l3interface = null;
        
        // Display the current VSM IP.
        final JLabel currentVsmIpLabel = new JLabel("Current VSM IP Address: ");
        currentVsmIp = new JTextField();
        currentVsmIp.setText(upHelp.getVsmIp());
        currentVsmIp.setEditable(false);
        addLabel(currentVsmIpLabel, form);
        addLastField(currentVsmIp, form);
        
        if( mgmtv4 )
        {
            final JLabel mgmtIpv4Label = new JLabel("Temporary Upgrade Ipv4 address for interface mgmt 0: ");
            mgmtIpv4 = new JTextField();
            addLabel(mgmtIpv4Label, form);
            addLastField(mgmtIpv4, form);
            
        }
        if( mgmtv6 )
        {
            final JLabel mgmtIpv6Label = new JLabel("Temporary Upgrade Ipv6 address for interface mgmt 0: ");
            mgmtIpv6 = new JTextField();
            addLabel(mgmtIpv6Label, form);
            addLastField(mgmtIpv6, form);
        }
        if (svsMode != null && svsMode.equals("L3"))
        {
            l3interface = (String) VSMInstallWizard.wizData.getDataMap().get("L3Interface");

            if( l3interface != null && l3interface.contains("control"))
            {
                final JLabel controlIpv4Label = new JLabel("Temporary Upgrade Ipv4 address for L3 interface control 0: ");
                controlIpv4 = new JTextField();
                addLabel(controlIpv4Label,form);
                addLastField(controlIpv4, form);
            }
            else if( l3interface != null && l3interface.contains("mgmt") && !mgmtv4)
            {
                final JLabel mgmtIpv4Label = new JLabel("Temporary Upgrade Ipv4 address for L3 interface mgmt 0: ");
                mgmtIpv4 = new JTextField();
                addLabel(mgmtIpv4Label, form);
                addLastField(mgmtIpv4, form);
            }
        }
        
        // The list must be present. A non-empty list preselects its first file in each box; an
        // empty list leaves both selections null, which validateContents reports as a missing
        // system image.
        ArrayList<String> upFiles = (ArrayList<String>)(VSMInstallWizard.wizData.getDataMap().get("upgrade_files"));
        
        // Get the system image file name.
        addLabel("New System Image", form);
        isanImage = new JComboBox(upFiles.toArray());
        addLastField(isanImage,form);
        
        // Get the kickstart image file name.
        addLabel("New Kickstart Image", form);
        kickstartImage = new JComboBox(upFiles.toArray());
        addLastField(kickstartImage,form);
        
        // Display a warning note.
        JPanel notePanel = new JPanel();
        String text = "<html><center>Note: Please be sure to choose VSM images (New System / New Kickstart)<br>";
        text = text + "for release version 4.2(1)SV1(4).<br>";
        text = text + "Failure to do so will impact the upgrade process.</center></html>";
        JLabel warningNote = new JLabel(text);
        // deriveFont with a float changes only the size, to 12.5 points, keeping the style.
        warningNote.setFont(warningNote.getFont().deriveFont((float)12.5));
        warningNote.setForeground(Color.RED);
        // XOR flips the bold bit of the current style, so a plain font becomes bold and an already
        // bold one becomes plain.
        warningNote.setFont(warningNote.getFont().deriveFont(warningNote.getFont().getStyle() ^ Font.BOLD));
        notePanel.add(warningNote);
        addLastField(notePanel,form);
        
    }

    /**
     * Builds three templates: last ends a row (REMAINDER), middle takes the cells up to the last
     * one (RELATIVE), and label is a single cell with weightx 0, so fields take all spare width.
     * Cloning keeps changes to one template from altering the others.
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
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

        labelConstraints = (GridBagConstraints)lastConstraints.clone();
        labelConstraints.weightx = 0;
        labelConstraints.gridwidth = 1;
    }

    /**
     * The parent must use GridBagLayout or the cast throws ClassCastException. setConstraints
     * copies the template, so one template can serve many components.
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

    /**
     * Convenience overload that wraps the text in a new JLabel, lays it out as a label cell and
     * returns it to the caller.
     */
    public JLabel addLabel(String s, Container parent)
    {
        JLabel c = new JLabel(s);
        addLabel(c, parent);
        return c;
    }

    /**
     * Places the component in the cells before the row's final field, using the RELATIVE width
     * template.
     */
    public void addMiddleField(Component c, Container parent)
    {
        GridBagLayout gbl = (GridBagLayout)parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }

    /**
     * Shared layout templates; they stay null until initConstraints fills them, at the start of
     * every initComponents call.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;

    /**
     * Navigation result for moving past this page: the constructor sets the page busy when
     * allowNext creates it, and start shows a progress message, clears the busy state and finishes
     * with PROCEED so the wizard advances.
     */
    class LoadData extends WizardPanelNavResult
    {
        LoadData()
        {
            UpgradeIp.this.setBusy(true);
        }

        public void start(Map settings, ResultProgressHandle progress)
        {
            progress.setBusy("Preparing Summary...");
            UpgradeIp.this.setBusy(false);
            progress.finished(WizardPanelNavResult.PROCEED);
        }
    }
}
