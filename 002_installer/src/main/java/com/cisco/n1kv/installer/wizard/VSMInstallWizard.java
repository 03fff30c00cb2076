/*
 * Holds static state shared by every wizard page: the wizard data map, a vCenter helper and the
 * log file handler, with logging setup delegated to ApplicationHelper. loadProperties copies JVM
 * system properties into the data map, substituting text defaults for missing values. The pages
 * rely on it having run before they are built, since they read keys such as "N1KVIP", "mgmt0_ip"
 * and "RED_ROLE" from the map.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.objects.DataMap;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

public class VSMInstallWizard{
	
	 
	 private static Logger N1KVLogger = Logger.getLogger(VSMInstallWizard.class.getName());   

	 // save access to handler
	 public static FileHandler fh;
	 
	 // shared wizard data
	 public static DataMap wizData = ApplicationHelper.wizData;

	 // creates an instance for the vc controller
	 protected static VcHelper vcConnection = new VcHelper();

	 // getters and setters
	 public static FileHandler getFileHandler(){
		 return fh;
	 }
	 
	 public static void setFileHandler(FileHandler f){
		 // Kept here and also passed to ApplicationHelper, so both classes log to the same file.
		 fh = f;
		 ApplicationHelper.setFileHandler(f);
	 }

	 public static void addFileHandler(Logger logger){
		 // Each page constructor passes its own logger here so its messages reach the shared file.
		 ApplicationHelper.addFileHandler(logger);
	 }
	 	 
	 /*
	  * Converts the stack trace in the passed exception in a string.
	  */
	 public static String stack2string(java.lang.Exception e) {
         try {
                 java.io.StringWriter sw = new java.io.StringWriter();
                 java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                 e.printStackTrace(pw);
                 // Dashed separator lines frame the trace so it stands out in the log file.
                 return "\n------\n" + sw.toString() + "------\n";
         }
         catch(Exception e1) {
                 return "Failure to write stack trace to log file.";
         }
	 }
	 
     public static void loadProperties(){

        	// get unique identifiers
    		String ip = System.getProperty("N1KV_IP_ADDR");
			// Missing or empty addresses become the four-letter text "null". Pages then see a
			// non-null string, e.g. the credentials page shows "null" in its IP field.
			if(ip==null || ip.length()==0) ip="null";
			N1KVLogger.info("N1KVIP "+ip);
			VSMInstallWizard.wizData.getDataMap().put("N1KVIP",ip);
			
    		String ipv6 = System.getProperty("N1KV_IPV6_ADDR");
			if(ipv6==null || ipv6.length()==0) ipv6="null";
			N1KVLogger.info("N1KVIPV6 "+ipv6);
			VSMInstallWizard.wizData.getDataMap().put("N1KVIPV6",ipv6);
			
    		String sysrole = System.getProperty("RED_ROLE");
			// Only a missing role is replaced; an empty RED_ROLE value is stored as an empty
			// string.
			if(sysrole==null) sysrole="null"; 
			N1KVLogger.info("SYSTEM ROLE: "+sysrole);
			VSMInstallWizard.wizData.getDataMap().put("RED_ROLE",sysrole);
			
    		String mgmt_ip = System.getProperty("mgmt0_ip");
			if(mgmt_ip==null) mgmt_ip="null";
			N1KVLogger.info("mgmt_ip: "+mgmt_ip);
			VSMInstallWizard.wizData.getDataMap().put("mgmt0_ip",mgmt_ip);
			
    		String mgmt_subnet = System.getProperty("mgmt0_subnet");
			if(mgmt_subnet==null) mgmt_subnet="null";
			N1KVLogger.info("mgmt_subnet: "+mgmt_subnet);
			VSMInstallWizard.wizData.getDataMap().put("mgmt0_subnet",mgmt_subnet);

    		String mgmt_gateway = System.getProperty("mgmt0_gateway");
			if(mgmt_gateway==null) mgmt_gateway="null";
			N1KVLogger.info("mgmt_gateway: "+mgmt_gateway);
			VSMInstallWizard.wizData.getDataMap().put("mgmt0_gateway",mgmt_gateway);
			
			//customise wizard width
    		String wizard_width = System.getProperty("width");
			if(wizard_width == null) {
				// Defaults are stored as strings ("800" by "600"), the same type as values given
				// on the command line.
				wizard_width = "800";  // need only if width parameter is absent
				N1KVLogger.info("wizard_width: default");
			} 
			N1KVLogger.info("wizard_width: "+wizard_width);
			VSMInstallWizard.wizData.getDataMap().put("wizard_width",wizard_width);
			
			//customize wizard height
    		String wizard_height = System.getProperty("height");
			if(wizard_height == null) {
				wizard_height = "600";  // need only if height parameter is absent
				N1KVLogger.info("wizard_height: default");
			} 
			N1KVLogger.info("wizard_height: "+wizard_height);
			VSMInstallWizard.wizData.getDataMap().put("wizard_height",wizard_height);

			
			// get upgrade file location
    		String upgrade_files = System.getProperty("upgrade_files");
			if(upgrade_files != null){

				// StringTokenizer splits on whitespace, so "a.bin b.bin" yields the list [a.bin,
				// b.bin].
				StringTokenizer tokenizer = new StringTokenizer(upgrade_files);
				ArrayList<String> upFiles = new ArrayList<String>();
				
				while (tokenizer.hasMoreTokens()) {
					upFiles.add(tokenizer.nextToken());
				}				
				N1KVLogger.info("upgrade files: "+upgrade_files);
				VSMInstallWizard.wizData.getDataMap().put("upgrade_files", upFiles);
			} else {
				N1KVLogger.info("upgrade files: null");
				// An explicit null is stored so the "upgrade_files" key exists even without the
				// property.
				VSMInstallWizard.wizData.getDataMap().put("upgrade_files", null);
			}
     }
    

}
