/*
 * Routes the installer after the vCenter credentials page into one of two page sequences. Both
 * sub-wizards are built once in the constructor. getWizardForStep picks either the full install
 * path or the imported-config validation path, based on the configFile flag in the shared data
 * map. Both sequences end with the progress page and the DVS migration pages.
 */
package com.cisco.n1kv.installer.wizard;

import java.util.Map;
import java.util.logging.Logger;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

public class InstallerBrancher extends WizardBranchController {
	
	private static Logger N1KVLogger = Logger.getLogger(InstallerBrancher.class.getName());
	
	Class[] c1Sequence = null;
	Wizard c1 = null;

	Class[] c2Sequence = null;
	Wizard c2 = null;

	@SuppressWarnings("unchecked")
	public InstallerBrancher(jnlpmain.WRP result) {
		super(new VCCredentialsPage());
		VSMInstallWizard.addFileHandler(N1KVLogger);
		c1Sequence = new Class[] { HostListPage.class, SelectVSMImagePage.class, SwitchVMPage.class, VSMConfigPage.class, ProgressSummaryPage.class, 
				DvsMigrationPage.class, DvsMigrationSummaryPage.class };
		c1 = WizardPage.createWizard("Nexus 1000V Installation Management Center", c1Sequence, result);
		c2Sequence = new Class[] { ValidateConfigPage.class, ProgressSummaryPage.class,
				DvsMigrationPage.class, DvsMigrationSummaryPage.class };
		c2 = WizardPage.createWizard("Nexus 1000V Installation Management Center", c2Sequence, result);

	}

	/**
	 * Branching happens only at the credentials step, which is matched by its class name. A null
	 * or false configFile picks c1, true picks c2, and any other step gets null.
	 */
	public Wizard getWizardForStep(String step, Map data) {
		if ((VCCredentialsPage.class.getName()).equals(step)) {

			boolean config = false;
			Boolean b = (Boolean) VSMInstallWizard.wizData.getDataMap().get("configFile");
			if (null != b && b) {
				config = true;
			}
			if (!config) {
				// default install
				return c1;
			} else {
				// validate imported config
				return c2;
			}
		}
		return null;
	}
}
