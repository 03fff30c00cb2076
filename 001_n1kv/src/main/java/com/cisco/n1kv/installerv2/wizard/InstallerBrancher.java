/*
 * Base for the installer's wizards. Each one starts on PrerequisitePage, and when the wizard
 * reaches the step id tested in getWizardForStep, it branches to a sub-wizard built from the page
 * classes the subclass returns.
 */
package com.cisco.n1kv.installerv2.wizard;

import com.cisco.n1kv.installerv2.wizard.pages.PrerequisitePage;

import java.util.Map;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Custom wizard for Installer wizard
 */
public abstract class InstallerBrancher extends WizardBranchController {
	/** Create a new Wizard */
	public InstallerBrancher() {
		super(new PrerequisitePage());
	}

	@Override
	public Wizard getWizardForStep(@SuppressWarnings("rawtypes") String step, @SuppressWarnings("rawtypes") Map settings) {
		if ("com.cisco.n1kv.installer.wizard.PrerequisitePage".equals(step)) {
			return WizardPage.createWizard("Cisco Nexus 1000V Installer App", getPageSequence(), Application.getWRP());
		}

		return null;
	}

	/**
	 * Called from getWizardForStep, so the sequence is chosen when the branch is built, not at
	 * construction.
	 */
	protected abstract Class[] getPageSequence();
}
