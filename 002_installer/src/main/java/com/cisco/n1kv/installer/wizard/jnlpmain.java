/*
 * Runs the installer wizard as a standalone desktop program. main sets up the file log, the look
 * and feel, the appliance value and the properties, builds the wizard through InstallerBrancher
 * with WRP as its result producer, and places it in a fixed-size frame. When the wizard finishes,
 * WRP returns a BackgroundResultCreator, which builds the summary text from the shared
 * VSMInstallWizard.wizData map that the wizard pages filled in. Cancel, abort, stop and destroy
 * each end the JVM with their own status: 0, 1, 2 and 3.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installer.SvsConnectionInfo;
import com.cisco.n1kv.installer.VCHelper;

import java.awt.Dimension;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Summary;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * This class is responsible of starting 
 * the Nexus 1000V installer wizard in a standalone frame.
 *
 */
public class jnlpmain {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by all code in this class; main attaches the file handler to it through
	 * VSMInstallWizard.addFileHandler.
	 */
	private static Logger N1KVLogger = Logger.getLogger(jnlpmain.class.getName());

	public void init(){
		try{
			// If the image cannot be read, the IOException is logged and the wizard runs without
			// the sidebar image.
			UIManager.put("wizard.sidebar.image", ImageIO.read(getClass().getResourceAsStream("/resources/n1kv_logo_BANNER.png")));
		}catch(IOException e){
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}
	}

	/**
	 * Exits the application with status 2.
	 */
	public void stop(){
		System.exit(2);
	}
	
	/**
	 * Exits the application with status 3.
	 */
	public void destroy(){

		System.exit(3);	
	}
	
	/**
	 * finish returns a deferred result, so the summary is built through DeferredWizardResult.start
	 * rather than returned directly; cancel ends the JVM with status 0, so its return statement is
	 * never reached.
	 */
	protected static class WRP implements WizardPage.WizardResultProducer{
		public Object finish( Map wizardData ) throws WizardException {
			return new BackgroundResultCreator( wizardData );
		}

		public boolean cancel (Map settings) {
			System.err.println("CANCELLED: " + settings);
			System.exit(0);
			return true;
		}
	}

	/**
	 * Both callbacks do nothing, so the frame is left as it is when the wizard ends or is
	 * cancelled.
	 */
	private static class WRR implements WizardResultReceiver {

		public void cancelled(Map wizardData) {}


		public void finished(Object wizardData) {}

	};

	/**
	 * Read each time a BackgroundResultCreator is constructed and passed to DeferredWizardResult.
	 */
	static boolean abortable = true;

	static class BackgroundResultCreator extends DeferredWizardResult {

		private volatile boolean aborted;

		public BackgroundResultCreator( Map wizardData ) {
			super( abortable );
		}

		/**
		 * Aborting the background result ends the whole JVM with status 1.
		 */
		public void abort() {
			this.aborted = false;
			System.exit(1);
		}

		/**
		 * The summary is built synchronously and reported in a single call, with no intermediate
		 * progress updates.
		 */
		public void start(Map wizardData, ResultProgressHandle progress) {
			
			progress.finished( createSummary(wizardData) );
		}

		/**
		 * Chooses the summary by the "complete" entry: null gives the success text, Boolean.FALSE
		 * gives the failure text, and any other value gives a null summary.
		 */
		private Object createSummary(Map wizardData){

			Summary summary;
			Object complete = VSMInstallWizard.wizData.getDataMap().get("complete");
			String msg = (String)VSMInstallWizard.wizData.getDataMap().get("finalMessage");
			
			// This branch needs "svsConnInfo" to be present, and it needs "migrateNetworks" to
			// hold a Boolean, because that value is unboxed.
			if(complete == null){
				String outputMessage = "Initial VSM Installation Completed Successfully\n\n";
				SvsConnectionInfo info = (SvsConnectionInfo)VSMInstallWizard.wizData.getDataMap().get("svsConnInfo");
				outputMessage += "connection " + info.getConnectionName();
				outputMessage += "\n\tip address: " + info.getRemoteIpAddress();
				outputMessage += "\n\tremote port: " + info.getRemotePort();
				outputMessage += "\n\tprotocol: " + info.getProtocol();
				outputMessage += "\n\tcertificate: default";
				outputMessage += "\n\tdatacenter name: " + info.getDatacenterName();
				outputMessage += "\n\tDVS uuid: " + info.getUuid(); 
				outputMessage += "\n\tconfig status: " + info.getConfigStatus();
				outputMessage += "\n\toperational status: " + info.getOpStatus();
				outputMessage += "\n\tsync status: " + info.getSyncStatus();
				outputMessage += "\n\tversion: " + info.getVcVersion();
				String tempDir = System.getProperty("java.io.tmpdir");
				N1KVLogger.info("Operational Status: " + info.getOpStatus());
				N1KVLogger.info("The tmp dir is: " + tempDir);
				// The log-location hint is added only when the trimmed status is neither
				// "connected" nor "in progress", ignoring case; for example, " Disconnected " adds
				// the hint.
				if(!info.getOpStatus().trim().equalsIgnoreCase("connected") && !info.getOpStatus().trim().equalsIgnoreCase("in progress")){
					outputMessage += "\n\nPlease see the installation log files at: ";
					outputMessage += tempDir;
				}
				outputMessage += "\n\nInitial VSM Installation has completed.\n";
				// The final message is appended only when network migration was chosen.
				if((Boolean)VSMInstallWizard.wizData.getDataMap().get("migrateNetworks")){
					outputMessage += msg;
				}

				ArrayList<String> migrationSummaryN1k = (ArrayList<String>) VSMInstallWizard.wizData.getDataMap().get("migrationSummaryN1k");
				ArrayList<String> migrationSummaryVnic = (ArrayList<String>) VSMInstallWizard.wizData.getDataMap().get("migrationSummaryVnic");
				ArrayList<String> migrationSummaryPnic = (ArrayList<String>) VSMInstallWizard.wizData.getDataMap().get("migrationSummaryPnic");
				if(migrationSummaryN1k != null) {
					if((Boolean)VSMInstallWizard.wizData.getDataMap().get("migrateNetworks")){
						outputMessage += "\n\tVSM VM Network Configuration:";
						// Entries are read in from/to pairs by position. For example, [a, b, c, d]
						// produces "VSM Control migrated from a to b." and then "VSM Management
						// migrated from c to d.". Any entry past index 5 is only logged.
						for(int i=0; i<migrationSummaryN1k.size() ;i++){
							switch(i){
							case 0:
								outputMessage += "\n\t\t" + "VSM Control migrated from " + migrationSummaryN1k.get(i);
								break;
							case 1:
								outputMessage += " to " + migrationSummaryN1k.get(i) + ".";
								break;
							case 2:
								outputMessage += "\n\t\t" + "VSM Management migrated from " + migrationSummaryN1k.get(i);
								break;
							case 3:
								outputMessage += " to " + migrationSummaryN1k.get(i) + ".";
								break;
							case 4:
								outputMessage += "\n\t\t" + "VSM Packet migrated from " + migrationSummaryN1k.get(i);
								break;
							case 5:
								outputMessage += " to " + migrationSummaryN1k.get(i) + ".";
								break;
							default:
								N1KVLogger.info("Reached default switch case. You shouldn't be here.");
								break;
							}
						}
					}
				}
				if(migrationSummaryVnic != null) {
					if((Boolean)VSMInstallWizard.wizData.getDataMap().get("migrateNetworks")){
						if(migrationSummaryVnic.size() > 0){
							outputMessage += "\n\n\tVirtual Network Adapters Migrated:";
						}
						// Entries are treated as source/destination pairs; the inner i++ skips the
						// destination that was just written. For example, [x, y, z] gives "x
						// migrated to y" and then "z migrated to " with nothing after it.
						for(int i=0; i<migrationSummaryVnic.size(); i++){
							outputMessage += "\n\t\t" + migrationSummaryVnic.get(i) + " migrated to ";
							if(i+1 < migrationSummaryVnic.size()){
								outputMessage += migrationSummaryVnic.get(i+1);
								i++;
							}
						}
					}
				}
				if(migrationSummaryPnic != null) {
					if((Boolean)VSMInstallWizard.wizData.getDataMap().get("migrateNetworks")){
						if(migrationSummaryPnic.size() > 0){
							outputMessage += "\n\n\tPhysical Network Adapters Migrated:";
						}
						// Same pairing as for the virtual adapters, applied to the physical
						// adapter list.
						for(int i=0; i<migrationSummaryPnic.size(); i++){
							outputMessage += "\n\t\t" + migrationSummaryPnic.get(i) + " migrated to ";
							if(i+1 < migrationSummaryPnic.size()){
								outputMessage += migrationSummaryPnic.get(i+1);
								i++;
							}
						}
					}
				}
				summary = Summary.create(outputMessage,"Completed Successfully");
			}else if (((Boolean) complete).equals(Boolean.FALSE)){
				// Failure branch; a missing errorDetail or finalMessage appears in the text as
				// "null" through string concatenation.
				String outputMessage = "Error During Initial VSM Installation\n\n";
				String detail = (String) VSMInstallWizard.wizData.getDataMap().get("errorDetail");
				outputMessage += detail + '\n' + '\n';
				String tempDir = System.getProperty("java.io.tmpdir");
				N1KVLogger.info("The tmp dir is: " + tempDir);
				outputMessage+= "Please see the installation log files at: ";
				outputMessage+= tempDir; 
				outputMessage+= '\n';
				outputMessage+= msg;
				summary = Summary.create(outputMessage,"Installation Failed");
			}else{
				// This null summary is what progress.finished receives.
				summary = null;
			}
			return summary;
		}
	}

	public static void main(String args[]) throws Exception{
		// This is to set the FileHandler and other handlers for logger.
        FileHandler fh = null;
     
		try {
			// %t expands to the system temp directory and %u to a unique number that avoids file
			// conflicts; true appends to an existing log. If creation fails, fh stays null and is
			// still passed on.
			fh = new FileHandler("%t/N1KV_Installer%u.log", true);
			fh.setFormatter(new SimpleFormatter());
		} catch (Exception e1) {
			e1.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
		}
		
		VSMInstallWizard.setFileHandler(fh);
		VSMInstallWizard.addFileHandler(N1KVLogger);
		Date now = new Date(System.currentTimeMillis());
		N1KVLogger.info("Application Instance Started at " + now.toString());
		VCHelper.setHandler();
		// Look-and-feel exceptions are not caught here and propagate out of main.
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		N1KVLogger.info("Appliance: Nexus 1000V standard");
        VSMInstallWizard.wizData.getDataMap().put("appliance", "1000V");
        // The wizard size keys are read from the data map after this call.
        VSMInstallWizard.loadProperties();
		jnlpmain j = new jnlpmain();
		j.init();
		WRP result = new WRP();
		InstallerBrancher brancher = new InstallerBrancher(result);
		// init ran just before this, so the sidebar image is already set in UIManager.
		Wizard wiz = brancher.createWizard();
		
		int width = 0;
		int height = 0;

		// If either value is missing or not a number, both dimensions fall back together. For
		// example, width "900" with height "abc" still gives 850x650.
		try{
			width = Integer.parseInt((String)VSMInstallWizard.wizData.getDataMap().get("wizard_width"));
			height = Integer.parseInt((String)VSMInstallWizard.wizData.getDataMap().get("wizard_height"));
		}catch(NumberFormatException e){
			width = 850;
			height = 650;
		}
		Dimension d = new Dimension(width, height);
		JFrame frame = new JFrame("Nexus 1000V Installation Management Center");
		frame.setSize(d);
		frame.setResizable(false);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The wizard UI is placed into the already visible frame, and WRR receives its end
		// callbacks.
		WizardDisplayer.installInContainer(frame ,/* The frame "content pane" into which the wizards
		* 					   UI will be placed */
		null, /* A reference to the wizard's JPanel implementation, if
		* 					   you actually care about this because you're drilling into
		* 					   the UI or want to do some cleanup when the UI finishes
		* 					   or is cancelled - can pass null */
		wiz, null, /* Seed map - a bunch of key/value pairs or null */
		null, /*a helper object to control navigation from pages
		* 								  read only, can be null */
		new WRR());
		

	}

}
