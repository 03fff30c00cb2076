/*
 * Runs a Swing wizard for upgrading the VSM. main opens an appending log file in the temp
 * directory and hands it to VSMInstallWizard, then sets the shared data map's appliance key to
 * "1000V_Upgrade" and loads properties. It then builds a five-page wizard and installs it in a
 * fixed 800x600 frame. On finish, WRP returns a BackgroundResultCreator, whose start reports a
 * Summary built from flags and versions read from VSMInstallWizard.wizData. Cancel, abort, stop
 * and destroy each end the JVM, with exit codes 0, 1, 2 and 3.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;

import java.awt.Dimension;
import java.io.IOException;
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

// VSM upgrade application
public class UpgradeSv12Sv13 {

	private static final long serialVersionUID = 1L;

	/**
	 * N1KVLogger logger
	 */
	private static Logger N1KVLogger = Logger.getLogger(UpgradeSv12Sv13.class
			.getName());

	public UpgradeSv12Sv13() {
	}

	public void init() {
		// Set sidebar image
		try {

			// Called from main before the wizard is built; a read failure is only logged, and the
			// wizard is still created.
			UIManager.put("wizard.sidebar.image", ImageIO.read(getClass()
					.getResourceAsStream("/resources/n1kv_logo_BANNER.png")));

		} catch (IOException e) {
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}
	}

	public void stop() {
		System.exit(2);
	}

	public void destroy() {
		System.exit(3);
	}

	/**
	 * Wizard result producer class
	 */
	private static class WRP implements WizardPage.WizardResultProducer {

		@Override
		public Object finish(Map wizardData) throws WizardException {
			// The map passed in is not kept; the summary later reads the shared VSMInstallWizard
			// data map instead.
			return new BackgroundResultCreator(wizardData);
		}

		@Override
		public boolean cancel(Map settings) {
			System.err.println("CANCELLED: " + settings);
			// The process ends here with status 0, so the return statement is not reached.
			System.exit(0);
			return true;
		}
	}

	/**
	 * Wizard result receiver class
	 */
	private static class WRR implements WizardResultReceiver {

		@Override
		public void finished(Object wizardData) {
		}

		@Override
		public void cancelled(Map wizardData) {
		}
	}

	/**
	 * Whether the result creation can be aborted
	 */
	static boolean abortable = true;

	/**
	 * Background result creator
	 */
	static class BackgroundResultCreator extends DeferredWizardResult {

		private volatile boolean aborted = false;

		public BackgroundResultCreator(Map wizardData) {
			// abortable is read once at construction, so changing it later does not affect an
			// existing creator.
			super(UpgradeSv12Sv13.abortable);
		}

		/**
		 * Abort by exiting the application
		 */
		@Override
		public void abort() {
			aborted = false;
			// Status 1 separates an abort from a cancel, which exits with 0.
			System.exit(1);
		}

		/**
		 * Report the summary upon starting
		 */
		@Override
		public void start(Map wizardData, final ResultProgressHandle progress) {
			// The summary is built synchronously and passed as the final result, with no
			// intermediate progress reported.
			progress.finished(createSummary(wizardData));
		}

		/**
		 * Create the summary panel for creating the wizard description
		 * 
		 * @param wizardData
		 * @return the summary
		 */
		private Object createSummary(Map wizardData) {
			// Both flags must already be in the shared map; a missing key casts to null and
			// unboxing it throws NullPointerException.
			boolean haUp = (Boolean) VSMInstallWizard.wizData.getDataMap().get(
					"haUpgradeStatus");
			boolean pass = (Boolean) VSMInstallWizard.wizData.getDataMap().get(
					"upgradeFinalStatus");

			// build the summary according to the wizard data

			String outputMessage = "VSM Upgrade Completed Successfully!\n\n";
			// Index 1 of each array is the version text shown. The two version lines are added
			// only when both arrays and both index-1 entries are non-null.
			String[] initVer = (String[]) VSMInstallWizard.wizData
					.getDataMap().get("initialVersion");
			String[] newVer = (String[]) VSMInstallWizard.wizData
					.getDataMap().get("newVersion");

			if ((initVer != null) && (newVer != null)) {
				if ((initVer[1] != null) && (newVer[1] != null)) {
					outputMessage = outputMessage + "\n\nOriginal Version: "
							+ initVer[1];
					outputMessage = outputMessage + "\nNew Version: "
							+ newVer[1] + "\n\n";
				}
			}

			outputMessage = outputMessage + "HA Status: ";
			// The HA and config outcomes each add their own paragraph, so a failure in one does
			// not change the other's text.
			if (haUp) {
				outputMessage = outputMessage
						+ "The HA pair was restored.\n\n";
			} else {
				outputMessage = outputMessage
						+ "The HA pair was not restored.\n"
						+ "Please see the upgrade guide for further details.\n\n";
			}

			outputMessage = outputMessage + "\nConfig Restoration: ";

			if (pass) {
				outputMessage = outputMessage
						+ "The initial configuration was fully restored.\n"
						+ "The tempororary upgrade IPs have now been freed.";
			} else {
				outputMessage = outputMessage
						+ "The initial configuration was not fully restored.\n"
						+ "Please try contacting the VSM at the temporary IP.";
				outputMessage = outputMessage
						+ "\nFor additional information, please see the upgrade guide for further details.";
			}

			outputMessage = outputMessage
					+ "\n\nVSM Upgrade has completed.\n"
					+ "Please see the Nexus 1000V Release Guide for further features & instructions.";

			// The title is fixed; the per-step outcomes appear only in the message body.
			Summary summary = Summary.create(outputMessage,
					"Completed Successfully");

			return summary;
		}
	}

	// Main function
	public static void main(String[] args) throws Exception {
		// The log path expands %t to the system temp directory and %u to a number that keeps
		// concurrent instances apart; true makes the handler append. If creation fails, fh stays
		// null when it is passed on.
		FileHandler fh = null;

		// fileHandler creation
		try {
			// Log file in the temporary directory
			fh = new FileHandler("%t/N1KV_Upgrade%u.log", true);
			fh.setFormatter(new SimpleFormatter());

		} catch (Exception e) {
			e.printStackTrace();
			N1KVLogger.severe(VSMInstallWizard.stack2string(e));
		}

		VSMInstallWizard.setFileHandler(fh);
		// add the log file handler
		VSMInstallWizard.addFileHandler(N1KVLogger);

		Date now = new Date(System.currentTimeMillis());
		N1KVLogger.info("Application Instance Started at " + now.toString());

		VcHelper.setHandler();

		UIManager
				.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

		N1KVLogger.info("Appliance: Nexus 1000V upgrade");
		// Pages read this key to choose behaviour; VCCredentialsPage, for example, returns no
		// loader and makes no connection for this value.
		VSMInstallWizard.wizData.getDataMap().put("appliance", "1000V_Upgrade");
		VSMInstallWizard.loadProperties();

		UpgradeSv12Sv13 upgrade = new UpgradeSv12Sv13();

		upgrade.init();
		WRP result = new WRP();
		Wizard wiz = null;

		// The page classes' array order is the step order, and result receives finish and cancel.
		wiz = WizardPage
				.createWizard(
						"Nexus 1000V Upgrade",
						new Class[] { VSMCredentialsPage.class,
								UpgradeDisplayModule.class,
								UpgradeIp.class,
								UpgradeProgressSummaryPage.class,
								UpgradeVerifyModuleAddition.class }, result);

		// Render frame for the wizard steps

		Dimension size = new Dimension(800, 600);
		final JFrame frame = new JFrame("Nexus 1000V Upgrade");
		frame.setSize(size);
		frame.setResizable(false);
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		// WRR ignores finish and cancel notifications, and closing the frame exits the process.
		WizardDisplayer.installInContainer(frame, null, wiz, null, null,
				new WRR());
	}
}
