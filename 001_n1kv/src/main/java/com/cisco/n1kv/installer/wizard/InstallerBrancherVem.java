/*
 * Puts the vCenter credentials page in front of a three-page sub-wizard. That sub-wizard is
 * created once, in the constructor, so every call to getWizardForStep for the base step returns
 * the same instance and keeps its pages' state; any other step name gives null.
 */
package com.cisco.n1kv.installer.wizard;

import java.util.Map;
import java.util.logging.Logger;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Branch controller whose base step is VCCredentialsPage. After that step the wizard continues
 * into a sub-wizard holding VSMCredentialsPage, VemHostListPage and VemSummaryPage.
 */
public class InstallerBrancherVem extends WizardBranchController {

    private static Logger N1KVLogger =
      Logger.getLogger(InstallerBrancherVem.class.getName());

    Class[] vemSequence = null;
    Wizard vemWizard=null;

    public InstallerBrancherVem(jnlpmain.WRP result){
        super (new VCCredentialsPage());
        VSMInstallWizard.addFileHandler(N1KVLogger);
        vemSequence = new Class[] {VSMCredentialsPage.class, VemHostListPage.class, VemSummaryPage.class};
	vemWizard = WizardPage.createWizard("Installation Management Center", vemSequence, result);
    }

    public Wizard getWizardForStep(String stepName, Map settings) {
        // The step is matched by the base page's fully qualified class name, so moving or renaming
        // that page class changes the name compared here.
        if (VCCredentialsPage.class.getName().equals(stepName))
            return vemWizard;
        else
            return null;
    }
}
