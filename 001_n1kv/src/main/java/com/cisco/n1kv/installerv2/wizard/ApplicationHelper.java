/*
 * Holds the installer's process-wide state in static fields and fills it from JVM system
 * properties. loadProperties reads each setting with System.getProperty, logs it and stores it
 * under a fixed key in the shared wizData map, which getData and setData expose to the rest of the
 * program. The two HostNetworkingInfo objects are picked by matching a host address against the
 * stored primary and secondary host IPs. The log FileHandler is kept here once set, so
 * addFileHandler can attach that one handler to any logger without attaching it twice.
 */
package com.cisco.n1kv.installerv2.wizard;

import com.cisco.n1kv.installerv2.controllers.VemInstallationController;
import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.objects.DataMap;
import com.cisco.n1kv.installerv2.objects.HostNetworkingInfo;
import com.cisco.n1kv.installerv2.objects.InstallerData;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.PortProfileInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class ApplicationHelper {
	
	private static Logger N1KVLogger = Logger.getLogger(ApplicationHelper.class
			.getName());

	/**
	 * These fields are public and static, so every caller reads and writes the same objects. They
	 * are created when the class is first loaded.
	 */
	public static VcHelper vcConnection = new VcHelper();
	/**
	 * Key-value store behind getData, setData and the load methods; every value that
	 * loadProperties reads is put here.
	 */
	public static DataMap wizData = new DataMap();
	public static InstallerData installerData = InstallerData.getInstance();

	public static HostNetworkingInfo primaryHostNetworkingInfo = new HostNetworkingInfo();
	public static HostNetworkingInfo secondaryHostNetworkingInfo = new HostNetworkingInfo();

	private static VsmInstallationController vsmInstallationController = new VsmInstallationController();
	private static VemInstallationController vemInstallationController = new VemInstallationController();
	/**
	 * Null until setFileHandler is called; addFileHandler does nothing while it is null.
	 */
	public static FileHandler fh;

	public static FileHandler getFileHandler() {
		return fh;
	}

	public static void setFileHandler(FileHandler fh) {
		ApplicationHelper.fh = fh;
	}

	/** Reads a resource from the class path fully and closes it. */
	public static byte[] readResource(String name) throws IOException {
		// The resource must exist: getResourceAsStream returns null for an unknown name, and the
		// read below would then throw NullPointerException rather than IOException.
		InputStream in = ApplicationHelper.class.getResourceAsStream(name);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// Copies in 4096-byte chunks until read returns -1; for example, a 10000-byte resource
			// is read as 4096, 4096 and 1808 bytes.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closing in finally releases the stream even when a read throws.
			in.close();
		}
	}

	/** Adds the log file handler to the logger once; without a log file there is none to add. */
	public static void addFileHandler(Logger logger) {
		// The contains check keeps one copy of the handler per logger, so calling this again for
		// the same logger does not write each record twice to the log file.
		if (fh != null && !Arrays.asList(logger.getHandlers()).contains(fh)) {
			logger.addHandler(fh);
		}
	}


	public static VsmInstallationController getVsmInstallationController() {
		return ApplicationHelper.vsmInstallationController;
	}

	public static VemInstallationController getVemInstallationController() {
		return ApplicationHelper.vemInstallationController;
	}

	/**
	 * Renders the exception's full stack trace as text framed by dashed lines, for use inside a
	 * log message; if printing fails, it returns a fixed message instead.
	 */
	public static String stack2string(Exception e) {
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return "\n------\n" + sw.toString() + "------\n";
		} 
		catch (Exception e2) {
			return "Failure to write stack trace to log file.";
		}
	}

	/**
	 * Each loader writes its key even when the property is absent, so after this call every one of
	 * these keys exists in wizData.
	 */
	public static void loadProperties() {
		// Load nexus1000 controller IP address.
		ApplicationHelper.loadN1kvIpAddress();
                // Load nexus1000 controller Ipv6 address.
		ApplicationHelper.loadN1kvIpv6Address();
		// Load wizard system role
		ApplicationHelper.loadSystemRole();
		// Load mgmt0 networking information from the system properties.
		ApplicationHelper.loadMgmt0NetworkConfiguration();

		// Load wizard width and height:
		loadWizardWidth();
		loadWizardHeight();

		loadUpgradeFiles();
	}


	public static Object getData(String index) {
		return wizData.getDataMap().get(index);
	}

	public static void setData(String index, Object data) {
		wizData.getDataMap().put(index, data);
	}

	public static HostNetworkingInfo getPrimaryHostNetworkingInfo() {
		return primaryHostNetworkingInfo;
	}

	public static HostNetworkingInfo getSecondaryHostNetworkingInfo() {
		return secondaryHostNetworkingInfo;
	}

	/**
	 * Returns the primary info when hostIp equals the stored primaryHostIP, otherwise the
	 * secondary info when it equals secHostIP, otherwise null. hostIp must not be null, since
	 * equals is called on it; if both stored IPs are equal, the primary wins.
	 */
	public static HostNetworkingInfo getNetworkingInfo(String hostIp) {
		if (hostIp.equals(getData("primaryHostIP"))) {
			return primaryHostNetworkingInfo;
		}
		if (hostIp.equals(getData("secHostIP"))) {
			return secondaryHostNetworkingInfo;
		}
		return null;
	}

	private static void loadN1kvIpAddress() {
            loadN1kvIpv4Address();

        }

        private static void loadN1kvIpv4Address(){
            // A missing or empty property becomes the literal string "null", so this key never
            // holds a Java null.
            String ip = System.getProperty("N1KV_IP_ADDR");

                if (ip == null || ip.length() == 0) {
                        ip = "null";
                }

                N1KVLogger.info("N1KVIP " + ip);

                wizData.getDataMap().put("N1KVIP", ip);
        }

        private static void loadN1kvIpv6Address(){
            // Same handling as the IPv4 address, stored under N1KVIPV6.
            String ipv6 = System.getProperty("N1KV_IPV6_ADDR");

                if (ipv6 == null || ipv6.length() == 0) {
                        ipv6 = "null";
                }

                N1KVLogger.info("N1KVIPV6 " + ipv6);

                wizData.getDataMap().put("N1KVIPV6", ipv6);
        }

	private static void loadSystemRole(){
		String sysrole = System.getProperty("RED_ROLE");
		
		// Only a missing property becomes "null"; an empty value is stored as the empty string,
		// unlike the two address loaders.
		if(sysrole == null)
			sysrole = "null";

		N1KVLogger.info("SYSTEM ROLE: "+sysrole);
		wizData.getDataMap().put("RED_ROLE", sysrole);
	}
	

	private static void loadMgmt0NetworkConfiguration(){
		loadMgmt0Ip();
		loadMgmt0Subnet();
		loadMgmt0Gateway();
	}
	
	private static void loadMgmt0Ip(){
		String mgmt_ip = System.getProperty("mgmt0_ip");
		
		// Same rule as the system role: absent gives "null", and empty stays empty.
		if(mgmt_ip == null)
			mgmt_ip = "null";
		
		N1KVLogger.info("mgmt_ip: " +mgmt_ip);
		
		wizData.getDataMap().put("mgmt0_ip",mgmt_ip);
	}
	
	private static void loadMgmt0Subnet(){
		String mgmt_subnet = System.getProperty("mgmt0_subnet");
		
		if(mgmt_subnet == null)
			mgmt_subnet = "null";
		
		N1KVLogger.info("mgmt_subnet: " +mgmt_subnet);
		
		wizData.getDataMap().put("mgmt0_subnet",mgmt_subnet);
	}
	
	private static void loadMgmt0Gateway(){
		String mgmt_gateway = System.getProperty("mgmt0_gateway");
		
		if(mgmt_gateway == null)
			mgmt_gateway = "null";
		
		N1KVLogger.info("mgmt_gateway: " +mgmt_gateway);
		
		wizData.getDataMap().put("mgmt0_gateway",mgmt_gateway);
	}
	
	
	private static void loadWizardWidth(){
		String wizard_width = System.getProperty("width");
		
		// -1 marks a missing width; the value is kept as a String, not a number.
		if(wizard_width == null){
			wizard_width = "-1";
			N1KVLogger.info("wizard_width: default");
		}
			
		
		
		// In the default case both the "default" line and this one are logged.
		N1KVLogger.info("wizard_width: " +wizard_width);
		
		wizData.getDataMap().put("wizard_width",wizard_width);
	}
	
	private static void loadWizardHeight(){
		String wizard_height = System.getProperty("height");
		
		if(wizard_height == null){
			wizard_height = "-1";
			N1KVLogger.info("wizard_height: default");
		}
			
		
		
		N1KVLogger.info("wizard_height: " +wizard_height);
		
		wizData.getDataMap().put("wizard_height",wizard_height);
		
	}
	
	private static void loadUpgradeFiles(){
		
		String upgrade_files = System.getProperty("upgrade_files");
		
		if(upgrade_files != null){
			
			// StringTokenizer with its default delimiters splits on spaces, tabs and line breaks.
			// For example, "a.bin  b.bin" gives [a.bin, b.bin], and a blank value gives an empty
			// list.
			StringTokenizer tokenizer = new StringTokenizer(upgrade_files);
			
			ArrayList<String> upFiles = new ArrayList<String>();
			
		
			while(tokenizer.hasMoreTokens()) {
			upFiles.add(tokenizer.nextToken());
			}
			
			N1KVLogger.info("upgrade files: " +upgrade_files);
		
			wizData.getDataMap().put("upgrade_files",upFiles);
		}
			
		
		else{
			N1KVLogger.info("upgrade files: null");
		
		    // Unlike the other loaders, a missing property stores a real null, so
		    // getData("upgrade_files") returns null whether the property was absent or the key was
		    // never set.
		    wizData.getDataMap().put("upgrade_files",null);
		}
	}

	/**
	 * Creates and stores an empty map on first use, so later calls return the same instance and
	 * changes to it stay in wizData. If the key holds null, null is returned; a value that is not
	 * a HashMap throws ClassCastException here.
	 */
	public static HashMap<String, List<PortProfileInfo>> getPortProfilemap() {
		String key = "vlanPpMap";
		if (wizData.getDataMap().containsKey(key)) {
			return (HashMap<String, List<PortProfileInfo>>) getData(key);
		} else {
			HashMap<String, List<PortProfileInfo>> map = new HashMap<String, List<PortProfileInfo>>();
			setData(key, map);
			return map;
		}

	}

}
