/*
 * Wraps commands sent through N1kv to one remote supervisor and turns the XML or plain-text
 * replies into booleans, string arrays, a SvsConnectionInfo or a map of Module objects. The
 * address, user name and password are held in fields that callers must set first; every method
 * passes those three values to N1kv unchanged. install stores the slot numbers and old boot
 * variables in VSMInstallWizard.wizData's data map, and cleanBootVars reads them back, so install
 * must run first. The XML readers parse the reply from a StringReader with the shared factory,
 * then walk it by tag name and take the first text child of the first match. Most of them catch
 * parsing and lookup failures, log them, and return false, null or a partly filled result;
 * sendNoSvsConnect lets such failures propagate.
 */
package com.cisco.n1kv.installer;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Module;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installer.wizard.VSMInstallWizard;

import java.io.StringReader;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class UpgradeHelper {
    /**
     * Static logger shared by all instances; the no-argument constructor attaches the wizard's
     * file handler to it, and the boolean constructor does not.
     */
    private static Logger N1KVLogger = Logger.getLogger(UpgradeHelper.class.getName());
    /**
     * Connection target and credentials. They start as null, so the setters must run before any
     * method that contacts the device.
     */
    private String vsmIp;
    private String user;
    private String pass;

    public UpgradeHelper() {
        // The logger is static and shared by every instance, so the wizard's file handler is added
        // only when it is not already attached.
        VSMInstallWizard.addFileHandler(N1KVLogger);
    }
    /**
     * Skips attaching the wizard file handler and does not read its argument; main uses it.
     */
    public UpgradeHelper(boolean testOnly) {  }

    public String getVsmIp() {
        return vsmIp;
    }

    public void setVsmIp(String vsmIp) {
        this.vsmIp = vsmIp;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    // Parser factory that does not resolve external entities or DTDs in device responses
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // If one setFeature call throws, the calls after it in this block are skipped, and the
        // factory is returned with only the settings applied so far.
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException ignored) {
        }
        // XInclude processing is turned off so that included documents are not fetched while
        // parsing.
        dbf.setXIncludeAware(false);
        return dbf;
    }

    /**
     * Reads the link-state text of the first ROW_intf row in the IPv4 management reply: "TRUE"
     * gives true, "FALSE" gives false, and any other text is logged and gives false. Parse errors
     * and missing elements are caught and also give false. Only exceptions thrown by the N1kv call
     * itself, which runs before the try, reach the caller.
     */
    public boolean containsMgmtIpv4() throws Exception {
        String ipv4 = N1kv.getMgmtIpv4(vsmIp, user, pass);
        DocumentBuilderFactory dbf = newDocumentBuilderFactory();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(ipv4));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList ipInfo = doc.getElementsByTagName("ROW_intf");
            // If the reply has no ROW_intf, item(0) is null and the next line throws a
            // NullPointerException, which the catch turns into false.
            Element e = (Element)ipInfo.item(0);
            String val = e.getElementsByTagName("link-state").item(0).getChildNodes().item(0).getNodeValue();
            // The match is case sensitive, so "true" goes to the else branch and yields false.
            if(val.equals("TRUE"))
                return true;
            else if(val.equals("FALSE"))
                return false;
            else {
                N1KVLogger.severe("Error - You shouldn't be here: IPV4, no TRUE or FALSE");
                return false;
            }

        }catch(Exception e) {
            N1KVLogger.severe(VSMInstallWizard.stack2string(e));
            return false;
        }

    }

    /**
     * Mirrors containsMgmtIpv4 for the IPv6 reply, so changes to the reply format must be made in
     * both methods.
     */
    public boolean containsMgmtIpv6() throws Exception {
        String ipv6 = N1kv.getMgmtIpv6(vsmIp, user, pass);
        DocumentBuilderFactory dbf = newDocumentBuilderFactory();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(ipv6));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList ipInfo = doc.getElementsByTagName("ROW_intf");
            Element e = (Element)ipInfo.item(0);
            String val = e.getElementsByTagName("link-state").item(0).getChildNodes().item(0).getNodeValue();
            if(val.equals("TRUE"))
                return true;
            else if(val.equals("FALSE"))
                return false;
            else {
                N1KVLogger.severe("Error - You shouldn't be here: IPV6, no TRUE or FALSE");
                return false;
            }

        }catch(Exception e) {
            N1KVLogger.severe(VSMInstallWizard.stack2string(e));
            return false;
        }
    }

    /**
     * Finds each marker in the boot reply for module mod and keeps the text from the end of the
     * marker through the first ".bin" after it. For example, "kickstart variable =
     * bootflash:/ks.1.bin" yields "ks.1.bin". That is returned as "bootflash:ks.1.bin", so the
     * slash after the colon is dropped.
     */
    public String[] showBootVar(String mod) throws Exception {
        String boot = N1kv.sendShowBoot(vsmIp,user,pass, mod);
        String searchStr = "kickstart variable = bootflash:/";
        int start = boot.indexOf(searchStr);
        // When start is -1, indexOf searches from position 0, so end can be found even without a
        // marker; the test below requires both to be found.
        int end = boot.indexOf(".bin", start);
        String kickstart = null;
        if( (start!=-1) && (end!=-1))
            kickstart = boot.substring(start+searchStr.length(), end + 4);
        searchStr = "system variable = bootflash:/";
        start = boot.indexOf(searchStr);
        end = boot.indexOf(".bin", start);
        String system = null;
        if ((start!=-1) && (end!=-1))
            system = boot.substring(start + searchStr.length(),end + 4);
        // If a marker is missing, concatenation produces "bootflash:null" rather than null, so
        // callers cannot detect the gap by a null check.
        String[] ret = new String[] {"bootflash:"+kickstart, "bootflash:"+system};
        return ret;
    }

    /**
     * Returns two String[] pairs of {slot, redundancy state}: the first for this supervisor and
     * the second for the other. On any parse or lookup failure it prints and logs the stack trace
     * and returns null; install and changeBootActive treat null as failure.
     */
    public Object[] showRedStatus() throws Exception{
        String redStatus = N1kv.getRedStatus(vsmIp, user, pass);
        DocumentBuilderFactory dbf = newDocumentBuilderFactory();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(redStatus));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList nl = doc.getElementsByTagName("__readonly__");
            Element e = (Element)nl.item(0);
            String thisSup = e.getElementsByTagName("this_sup").item(0).getChildNodes().item(0).getNodeValue();
            String thisSupState = e.getElementsByTagName("this_sup_rd_st").item(0).getChildNodes().item(0).getNodeValue();
            String otherSup = e.getElementsByTagName("oth_sup").item(0).getChildNodes().item(0).getNodeValue();
            String otherSupState = e.getElementsByTagName("oth_sup_rd_st").item(0).getChildNodes().item(0).getNodeValue();
            // The first and last characters of each slot value are dropped, so a 7-character value
            // keeps its middle 5. A value of one character makes substring throw, which leads to
            // the null return.
            String[] ret1 = new String[] {thisSup.substring(1,thisSup.length()-1), thisSupState};
            String[] ret2 = new String[] {otherSup.substring(1,otherSup.length()-1),otherSupState};
            Object[] ret = new Object[]{ret1, ret2};
            return ret;

        } catch (Exception e) {

            e.printStackTrace();
            N1KVLogger.severe(VSMInstallWizard.stack2string(e));
        }
        return null;
    }

    public void sendSvsUpgradeStart(String mgmtIpv4, String mgmtIpv6, String controlIpv4) throws Exception {
        N1kv.sendSvsUpgrade(vsmIp,user,pass,mgmtIpv4,mgmtIpv6,controlIpv4);
    }

    /**
     * Reads the first conn-name under the first __readonly__ element and sends the no-connect
     * command for that name. Returns false without sending anything when conn-name has no text.
     * Unlike the other readers, this method does not catch parse errors or missing elements; they
     * reach the caller as exceptions.
     */
    public boolean sendNoSvsConnect() throws Exception {
        String svsConn = N1kv.sendShowSvsConnection(vsmIp, user, pass);
        String connName = null;
        DocumentBuilderFactory dbf = newDocumentBuilderFactory();
        DocumentBuilder db = dbf.newDocumentBuilder();
        InputSource is = new InputSource();
        is.setCharacterStream(new StringReader(svsConn));
        Document doc = db.parse(is);
        doc.getDocumentElement().normalize();
        NodeList nl = doc.getElementsByTagName("__readonly__");
        Element e = (Element)nl.item(0);
        // An empty conn-name element has no child, so item(0) is null and connName stays null. A
        // missing conn-name or __readonly__ element throws instead.
        Node connNode = e.getElementsByTagName("conn-name").item(0).getChildNodes().item(0);
        if(connNode != null)
            connName = connNode.getNodeValue();
        if(connName == null)
            return false;
        N1kv.setNoSvsConnect(vsmIp, user, pass, connName);
        return true;

    }

    /**
     * Every exception from the role change is logged with the same timeout message and reported as
     * false, whatever its real cause.
     */
    public boolean sendChangeRole(String role) {
        try{
            N1kv.sendChangeRole(vsmIp, user, pass, role);
            return true;
        }catch(Exception e){
            N1KVLogger.severe("BufferedReader Timeout. Terminating.");
            return false;
        }
    }

    /**
     * Sends the install only when the other supervisor's state is not "Not present". First it
     * stores the active slot, the standby slot and the active slot's boot variables under
     * "activeModSlot", "standbyModSlot" and "oldBootVariables", which cleanBootVars reads later.
     * Returns false when the status cannot be read, when no standby is present, or when the reply
     * contains "invalid-value".
     */
    public boolean install(String kickstart, String system) throws Exception {
        Object[] mods = showRedStatus();
        String activeModule = null;
        String standbyModule = null;
        if(mods !=null) {
            String[] mod1 = (String[])mods[0];
            String[] mod2 = (String[])mods[1];
            activeModule = mod1[0];
            // mod2[1] is the other supervisor's state, compared exactly and case sensitively.
            if(!mod2[1].equals("Not present")) {
                standbyModule = mod2[0];
                if(activeModule!=null && standbyModule!=null){

                    // The boot variables are read before the install command, so the stored values
                    // are the ones in place before the install.
                    String [] oldVars = showBootVar(activeModule);
                    VSMInstallWizard.wizData.getDataMap().put("activeModSlot", activeModule);
                    VSMInstallWizard.wizData.getDataMap().put("standbyModSlot",standbyModule);
                    VSMInstallWizard.wizData.getDataMap().put("oldBootVariables", oldVars);
                    // The reply is checked only for "invalid-value"; any other text counts as
                    // success.
                    String ret = N1kv.sendInstall(vsmIp, user, pass, kickstart, system);
                    if(ret.contains("invalid-value")){
                        return false;
                    }
                    return true;
                }
                else
                    return false;
            }
            else {
                N1KVLogger.info("Standby not detected.");
                return false;
            }
        }
        else
            return false;

    }

    /**
     * Reads back the three entries that install stored, with casts. A missing entry gives null,
     * and a value of another type throws ClassCastException. The device then receives only a
     * running-config copy, and the method returns true unless that call throws.
     */
    public boolean cleanBootVars(String kickstart, String system) throws Exception {
        String [] oldVars = (String[])VSMInstallWizard.wizData.getDataMap().get("oldBootVariables");
        String activeModule = (String)VSMInstallWizard.wizData.getDataMap().get("activeModSlot");
        String standbyModule = (String)VSMInstallWizard.wizData.getDataMap().get("standbyModSlot");
        N1kv.sendCopyRun(vsmIp, user, pass);
        return true;

    }

    public boolean cleanBoot() throws Exception {
        // Clears the boot variables only for the fixed module name "sup-1".
        N1kv.sendNoBoot(vsmIp, user, pass, "sup-1");
        return true;
    }

    public boolean setSingleBootVars(String kickstart, String system, String module) throws Exception {
        // Order matters: clear the module's old variables, set the new ones, then copy the running
        // config. Copying before sendBoot would save the old settings.
        N1kv.sendNoBoot(vsmIp, user, pass, module);
        N1kv.sendBoot(vsmIp, user, pass, module, kickstart, system);
        N1kv.sendCopyRun(vsmIp, user, pass);
        return true;
    }

    public boolean setAllBootVars(String kickstart, String system) throws Exception {
        // Passes the four-character string "null" as the module, not a null reference.
        N1kv.sendNoBoot(vsmIp, user, pass, "null");
        N1kv.sendBootAll(vsmIp, user, pass, kickstart, system);
        N1kv.sendCopyRun(vsmIp, user, pass);
        return true;
    }

    /**
     * Points the active supervisor's boot variables at the given images and copies the running
     * config. Returns false when the redundancy status cannot be read.
     */
    public boolean changeBootActive(String kickstart, String system) throws Exception {
        Object[] mods = showRedStatus();
        String activeModule = null;
        if(mods !=null) {
            String[] mod1 = (String[])mods[0];
            activeModule = mod1[0];
            if(activeModule == null)
                return false;
            N1kv.sendNoBoot(vsmIp, user, pass, activeModule);
            N1kv.sendBoot(vsmIp, user, pass, activeModule, kickstart, system);
            N1kv.sendCopyRun(vsmIp, user, pass);
            return true; 
        }
        return false;
    }

    /**
     * Uses string search instead of XML parsing. Returns {mode, null}, or for mode "L3" {mode,
     * interface}; returns null when either tag pair is missing. For example,
     * "<svs_mode>L3</svs_mode><intf>abc</intf>" yields {"L3", "abc"}.
     */
    public String [] getSvsDomainInfo() throws Exception {
        String svsDomainXml = N1kv.getShowSvsDomain(vsmIp,user,pass);
        String searchStr = "<svs_mode>";
        int start = svsDomainXml.indexOf(searchStr);
        int end  = -1;
        String mode;
        if(start!=-1)
            end = svsDomainXml.indexOf("</svs_mode>",start);
        if( (start==-1) || (end==-1))
            return null;
        mode = svsDomainXml.substring(start+searchStr.length(), end);
        N1KVLogger.info("SVS Mode: " + mode);
        String[] ret = new String[2];
        ret[0] = mode;
        ret[1] = null;
        if(mode.equals("L3")) {
            searchStr = "<intf>";
            // The search starts at the svs_mode offset, so only an intf tag after it is used.
            start = svsDomainXml.indexOf(searchStr, start);
            end = svsDomainXml.indexOf("</intf>", start);
            String l3interface;
            if((start==-1)||(end==-1))
                return null;
            l3interface = svsDomainXml.substring(start+searchStr.length(), end);
            N1KVLogger.info("L3 Interface: "+l3interface);
            ret[1] = l3interface;
        }
        return ret;
    }

    public void sendReloadModule(String module, boolean wait) throws Exception {
        // The wait flag is passed to N1kv unchanged; whether and how long the call blocks depends
        // on N1kv.
        N1kv.sendReloadModule(vsmIp,user,pass,module,wait);
    }

    public void sendRestoreConfig(String file) throws Exception {
        N1kv.sendRestoreConf(vsmIp, user, pass, file);
    }

    /**
     * Fills a SvsConnectionInfo from ten fields under the first __readonly__ element, and returns
     * null when that element is absent. If a later field is missing or empty, the exception is
     * logged and the partly filled info is returned: fields set before the failing one hold
     * values, and the rest are unset.
     */
    public SvsConnectionInfo sendShowSvsConnection() throws Exception {
        String data =  N1kv.sendShowSvsConnection(vsmIp, user, pass);
        DocumentBuilderFactory dbf = newDocumentBuilderFactory();
        SvsConnectionInfo info = null;
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(data));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList nl = doc.getElementsByTagName("__readonly__");
            Element e = (Element)nl.item(0);
            if(e==null){
                N1KVLogger.severe("SVS Connection: was not present");
                return null;
            }
            info = new SvsConnectionInfo();
            info.setConnectionName(e.getElementsByTagName("conn-name").item(0).getChildNodes().item(0).getNodeValue());
            info.setRemoteIpAddress(e.getElementsByTagName("ipaddress").item(0).getChildNodes().item(0).getNodeValue());
            info.setRemotePort(e.getElementsByTagName("port").item(0).getChildNodes().item(0).getNodeValue());
            info.setProtocol(e.getElementsByTagName("proto-type").item(0).getChildNodes().item(0).getNodeValue());
            info.setDatacenterName(e.getElementsByTagName("datacenter-name").item(0).getChildNodes().item(0).getNodeValue());
            info.setUuid(e.getElementsByTagName("dvs-uuid").item(0).getChildNodes().item(0).getNodeValue());
            info.setConfigStatus(e.getElementsByTagName("conn-conf-status").item(0).getChildNodes().item(0).getNodeValue());
            info.setOpStatus(e.getElementsByTagName("conn-oper-status").item(0).getChildNodes().item(0).getNodeValue());
            info.setSyncStatus(e.getElementsByTagName("conn-sync-status").item(0).getChildNodes().item(0).getNodeValue());
            info.setVcVersion(e.getElementsByTagName("vc-version").item(0).getChildNodes().item(0).getNodeValue());

        }
        catch(Exception p){
            N1KVLogger.severe(VSMInstallWizard.stack2string(p));
        }

        return info;
    }

    /**
     * Returns {kickstart version, system version}. On failure the array is still returned, with
     * null in the entries that were not reached.
     */
    public String[] getShowVersion() throws Exception {
        String showVer = N1kv.getShowVersion(vsmIp, user, pass);
        DocumentBuilderFactory dbf = newDocumentBuilderFactory();
        String[] version = new String[2];
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(showVer));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList nl = doc.getElementsByTagName("__readonly__");
            Element e = (Element)nl.item(0);
            String ks = e.getElementsByTagName("kickstart_ver_str").item(0).getChildNodes().item(0).getNodeValue();
            String sys = e.getElementsByTagName("sys_ver_str").item(0).getChildNodes().item(0).getNodeValue();
            version[0] = ks;
            version[1] = sys;

        } catch (Exception e) {
            N1KVLogger.severe(VSMInstallWizard.stack2string(e));
        }
        return version;
    }

    public void sendSvsUpgradeComplete() throws Exception {

          // Logs the raw reply of the upgrade-complete command before copying the running config.
          String temp = N1kv.sendSvsUpgradeComplete(vsmIp, user, pass);
          N1KVLogger.info(temp);
          N1kv.sendCopyRun(vsmIp, user, pass);
    }

    /**
     * Builds a map from module number to Module by joining four tables on module number.
     * ROW_modinfo rows create the modules, and the wwn, mac and server rows update them, so the
     * modinfo loop must run first. If a later row's number has no modinfo entry, get returns null
     * and the setter throws. The exception is caught, and the map is returned as filled so far.
     */
    public HashMap<Integer,Module> getModules() throws Exception {
        String showModXml = N1kv.getShowModule(vsmIp, user, pass);
        HashMap<Integer,Module> modules = new HashMap<Integer, Module>();
        DocumentBuilderFactory dbf = newDocumentBuilderFactory();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(showModXml));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList modInfo = doc.getElementsByTagName("TABLE_modinfo");
            NodeList modwwninfo = doc.getElementsByTagName("TABLE_modwwninfo");
            NodeList modmacinfo = doc.getElementsByTagName("TABLE_modmacinfo");
            NodeList modsrvinfo = doc.getElementsByTagName("TABLE_modsrvinfo");
            // Each table element must exist. If it is absent, item(0) is null, the cast and call
            // throw, and filling stops at that table.
            NodeList modInfoRow = ((Element)modInfo.item(0)).getElementsByTagName("ROW_modinfo");
            for(int i=0; i<modInfoRow.getLength(); i++){
                Module m = new Module();
                Element e = (Element)modInfoRow.item(i);
                // Non-numeric module or port text makes parseInt throw NumberFormatException,
                // which is caught below and ends the parsing.
                m.setModuleNumber(Integer.parseInt((e.getElementsByTagName("modinf").item(0).getChildNodes().item(0).getNodeValue())));
                m.setPorts((Integer.parseInt(e.getElementsByTagName("ports").item(0).getChildNodes().item(0).getNodeValue())));
                m.setType(e.getElementsByTagName("modtype").item(0).getChildNodes().item(0).getNodeValue());
                m.setModel(e.getElementsByTagName("model").item(0).getChildNodes().item(0).getNodeValue());
                m.setStatus(e.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue());
                // If two rows share a module number, the later Module replaces the earlier one in
                // the map.
                modules.put(m.getModuleNumber(),m);
            }
            NodeList modwwninfoRow = ((Element)modwwninfo.item(0)).getElementsByTagName("ROW_modwwninfo");
            for(int i =0; i<modwwninfoRow.getLength(); i++) {
                Element e = (Element)modwwninfoRow.item(i);
                Integer modKey = Integer.parseInt(e.getElementsByTagName("modwwn").item(0).getChildNodes().item(0).getNodeValue());
                Module m = modules.get(modKey);
                m.setSwVersion(e.getElementsByTagName("sw").item(0).getChildNodes().item(0).getNodeValue());
                m.setHwVersion(e.getElementsByTagName("hw").item(0).getChildNodes().item(0).getNodeValue());
            }
            NodeList modmacinfoRow = ((Element)modmacinfo.item(0)).getElementsByTagName("ROW_modmacinfo");
            for(int i=0; i<modmacinfoRow.getLength(); i++){
                Element e = (Element)modmacinfoRow.item(i);
                Integer modKey = Integer.parseInt(e.getElementsByTagName("modmac").item(0).getChildNodes().item(0).getNodeValue());
                Module m = modules.get(modKey);
                m.setMac(e.getElementsByTagName("mac").item(0).getChildNodes().item(0).getNodeValue());
                m.setSerialNo(e.getElementsByTagName("serialnum").item(0).getChildNodes().item(0).getNodeValue());
            }
            NodeList modsrvinfoRow = ((Element)modsrvinfo.item(0)).getElementsByTagName("ROW_modsrvinfo");
            for(int i=0; i<modsrvinfoRow.getLength(); i++){
                Element e = (Element)modsrvinfoRow.item(i);
                Integer modKey = Integer.parseInt(e.getElementsByTagName("modsrv").item(0).getChildNodes().item(0).getNodeValue());
                Module m = modules.get(modKey);
                m.setSrvrIp(e.getElementsByTagName("srvip").item(0).getChildNodes().item(0).getNodeValue());
                m.setSrvrUuid(e.getElementsByTagName("srvuuid").item(0).getChildNodes().item(0).getNodeValue());
                m.setSrvrName(e.getElementsByTagName("srvname").item(0).getChildNodes().item(0).getNodeValue());
            }

        } catch (Exception e) {
            N1KVLogger.severe(VSMInstallWizard.stack2string(e));
        }
        return modules;
    }

    /**
     * Same join as getModules, but over the VEM module reply, with versions taken from
     * TABLE_modver rows keyed by modver. Changes to the shared row handling must be made in both
     * methods.
     */
    public HashMap<Integer, Module> getModulesBl() throws Exception {
        String showModXml = N1kv.getShowModuleVem(vsmIp, user, pass);
        HashMap<Integer,Module> modules = new HashMap<Integer, Module>();
        DocumentBuilderFactory dbf = newDocumentBuilderFactory();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(showModXml));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList modInfo = doc.getElementsByTagName("TABLE_modinfo");
            NodeList modver = doc.getElementsByTagName("TABLE_modver");
            NodeList modmacinfo = doc.getElementsByTagName("TABLE_modmacinfo");
            NodeList modsrvinfo = doc.getElementsByTagName("TABLE_modsrvinfo");
            NodeList modInfoRow = ((Element)modInfo.item(0)).getElementsByTagName("ROW_modinfo");
            for(int i=0; i<modInfoRow.getLength(); i++){
                Module m = new Module();
                Element e = (Element)modInfoRow.item(i);
                m.setModuleNumber(Integer.parseInt((e.getElementsByTagName("modinf").item(0).getChildNodes().item(0).getNodeValue())));
                m.setPorts((Integer.parseInt(e.getElementsByTagName("ports").item(0).getChildNodes().item(0).getNodeValue())));
                m.setType(e.getElementsByTagName("modtype").item(0).getChildNodes().item(0).getNodeValue());
                m.setModel(e.getElementsByTagName("model").item(0).getChildNodes().item(0).getNodeValue());
                m.setStatus(e.getElementsByTagName("status").item(0).getChildNodes().item(0).getNodeValue());
                modules.put(m.getModuleNumber(),m);
            }
            // In this method the variable modwwninfoRow holds ROW_modver rows.
            NodeList modwwninfoRow = ((Element)modver.item(0)).getElementsByTagName("ROW_modver");
            for(int i =0; i<modwwninfoRow.getLength(); i++) {
                Element e = (Element)modwwninfoRow.item(i);
                Integer modKey = Integer.parseInt(e.getElementsByTagName("modver").item(0).getChildNodes().item(0).getNodeValue());
                Module m = modules.get(modKey);
                m.setSwVersion(e.getElementsByTagName("sw").item(0).getChildNodes().item(0).getNodeValue());
                m.setHwVersion(e.getElementsByTagName("hw").item(0).getChildNodes().item(0).getNodeValue());
            }
            NodeList modmacinfoRow = ((Element)modmacinfo.item(0)).getElementsByTagName("ROW_modmacinfo");
            for(int i=0; i<modmacinfoRow.getLength(); i++){
                Element e = (Element)modmacinfoRow.item(i);
                Integer modKey = Integer.parseInt(e.getElementsByTagName("modmac").item(0).getChildNodes().item(0).getNodeValue());
                Module m = modules.get(modKey);
                m.setMac(e.getElementsByTagName("mac").item(0).getChildNodes().item(0).getNodeValue());
                m.setSerialNo(e.getElementsByTagName("serialnum").item(0).getChildNodes().item(0).getNodeValue());
            }
            NodeList modsrvinfoRow = ((Element)modsrvinfo.item(0)).getElementsByTagName("ROW_modsrvinfo");
            for(int i=0; i<modsrvinfoRow.getLength(); i++){
                Element e = (Element)modsrvinfoRow.item(i);
                Integer modKey = Integer.parseInt(e.getElementsByTagName("modsrv").item(0).getChildNodes().item(0).getNodeValue());
                Module m = modules.get(modKey);
                m.setSrvrIp(e.getElementsByTagName("srvip").item(0).getChildNodes().item(0).getNodeValue());
                m.setSrvrUuid(e.getElementsByTagName("srvuuid").item(0).getChildNodes().item(0).getNodeValue());
                m.setSrvrName(e.getElementsByTagName("srvname").item(0).getChildNodes().item(0).getNodeValue());
            }

        } catch (Exception e) {
            N1KVLogger.severe(VSMInstallWizard.stack2string(e));
        }
        return modules;
    }

    /**
     * Manual check that uses the boolean constructor, so no wizard file handler is attached, and
     * prints the connection's operational status. If sendShowSvsConnection returns null, the
     * getOpStatus call throws NullPointerException.
     */
    public static void main(String[] args) throws Exception {
        UpgradeHelper test = new UpgradeHelper(true);
        test.setVsmIp("172.23.233.64");
        test.setUser("admin");
        test.setPass("<password>");
        System.out.println(test.sendShowSvsConnection().getOpStatus());
    }

}
