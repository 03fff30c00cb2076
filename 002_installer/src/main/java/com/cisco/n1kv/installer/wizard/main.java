package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;

import java.awt.Dimension;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.imageio.ImageIO;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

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
 * the Nexus 1000V installer wizard 
 * Also controls life-cycle of applet
 * @see JApplet
 *
 */
public class main extends JApplet{
	private static final long serialVersionUID = 1L;
	
	private static Logger N1KVLogger = Logger.getLogger(main.class.getName());
	
	/**
	 * Applet entry point. It sets up logging, the appliance value, the properties and the look and
	 * feel, then builds the wizard inside the applet's content pane.
	 */
	public void start(){
		FileHandler fh = null;
	     
		try {
			fh = new FileHandler("%t/N1KV_Installer%u.log", true);
			fh.setFormatter(new SimpleFormatter());
		} catch (Exception e1) {
			e1.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
		}
		VSMInstallWizard.setFileHandler(fh);
		VSMInstallWizard.addFileHandler(N1KVLogger);
		VSMInstallWizard.wizData.getDataMap().put("appliance", "1000V");
		VSMInstallWizard.loadProperties();
		
		try {
			// Each failure is logged, and the applet keeps its current look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
		} catch (InstantiationException e1) {
			e1.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
		} catch (UnsupportedLookAndFeelException e1) {
			e1.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
		}
		// Catching Exception also covers a missing resource. There getResourceAsStream yields null
		// and ImageIO.read throws IllegalArgumentException.
		try{
			UIManager.put("wizard.sidebar.image", ImageIO.read(getClass().getResourceAsStream("/resources/n1kv_logo_BANNER.png")));
		} catch (Exception e){
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}
		WRP result = new WRP();
		Wizard wiz = null;
		int width = 0;
		int height = 0;

		try{
			// A missing or non-numeric size falls back to 850x650 for both values, since
			// Integer.parseInt(null) also throws NumberFormatException.
			width = Integer.parseInt((String)VSMInstallWizard.wizData.getDataMap().get("wizard_width"));
			height = Integer.parseInt((String)VSMInstallWizard.wizData.getDataMap().get("wizard_height"));
		}catch(NumberFormatException e){
			width = 850;
			height = 650;
		}
		Dimension d = new Dimension(width, height);
		this.getContentPane().setSize(d);
		try{
			// Pages appear in the order of the class array, from vCenter credentials to the progress
			// summary. WRP produces the result on finish.
			wiz = WizardPage.createWizard("NIMC: Nexus 1000V Installation Management Center", 
					new Class[]{ VCCredentialsPage.class, HostListPage.class, SelectVSMImagePage.class, 
					SwitchVMPage.class, VSMConfigPage.class, ProgressSummaryPage.class }, result);
			WizardDisplayer.installInContainer(this.getContentPane() ,/* The frame "content pane" into which the wizards
		 * 					   UI will be placed */
		null, /* A reference to the wizard's JPanel implementation, if
		 * 					   you actually care about this because you're drilling into
		 * 					   the UI or want to do some cleanup when the UI finishes
		 * 					   or is cancelled - can pass null */
		wiz, null, /* Seed map - a bunch of key/value pairs or null */
		null, /*a helper object to control navigation from pages
		 * 								  read only, can be null */
		new WRR());
		
		}catch (Exception e1){
			// Only a ClassCastException ends the JVM, with status 1. Any other exception is
			// logged and start just returns.
			e1.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e1));
			if(e1 instanceof ClassCastException){
				System.exit(1);
			}
		}
		
	}

	/**
	 * Example host outside a browser: a frame that holds the applet and starts it.
	 */
	public static void main(String[] args){
		JFrame frame = new JFrame("Installation Management Center");
		main applet = new main();
		frame.getContentPane().add(applet);
		frame.setSize(850, 650);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		applet.init();
		applet.start();
	}

	/**
	 * Called when the applet is stopped; exits with status 2.
	 */
	public void stop(){
		System.exit(2);
	}
	/**
	 * Called just before browser kills the container in which the applet instance exists.
	 */
	public void destroy(){
		
		System.exit(3);	
	}
	
	/**
	 * Cancelling ends the JVM with status 0. Abort, stop and destroy exit with 1, 2 and 3, so each
	 * ending has its own status.
	 */
	private static class WRP implements WizardPage.WizardResultProducer{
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
	 * Both callbacks do nothing, because every outcome is handled by WRP or an exit call.
	 */
	private static class WRR implements WizardResultReceiver {

		public void cancelled(Map wizardData) {}


		public void finished(Object wizardData) {}

	};

	static boolean abortable = true;

	static class BackgroundResultCreator extends DeferredWizardResult {

		private volatile boolean aborted;

		public BackgroundResultCreator( Map wizardData ) {
			super( abortable );
		}

		public void abort() {
			this.aborted = false;
			System.exit(1);
		}

		public void start(Map wizardData, ResultProgressHandle progress) {

			progress.finished( createSummary(wizardData) );
		}
		

		/**
		 * Always reports success. It reads only "svsConnInfo", ignoring wizardData and any
		 * "complete" flag, and adds no migration detail.
		 */
		private Object createSummary(Map wizardData){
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
			outputMessage += "\n\nInitial VSM Installation has completed.\nPlease see the Nexus 1000V Installation Guide for further configuration instructions.";
			Summary summary = Summary.create(outputMessage,"Completed Successfully");

			return summary;
		}
	}

}
