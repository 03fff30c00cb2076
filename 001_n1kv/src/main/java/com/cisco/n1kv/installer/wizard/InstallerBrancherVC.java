/*
 * Starts the wizard at VCCredentialsPage and, on reaching that step, branches into a separate
 * wizard holding only VSMCredentialsPage. That wizard is built once in the constructor using the
 * given result object, and any other step name yields no sub-wizard.
 */
package com.cisco.n1kv.installer.wizard;

import java.util.Map;
import java.util.logging.Logger;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardBranchController;
import org.netbeans.spi.wizard.WizardPage;

public class InstallerBrancherVC extends WizardBranchController {

    private static Logger N1KVLogger =
      Logger.getLogger(InstallerBrancherVC.class.getName());

    Class[] credentialsSequence = null;
    Wizard credentialsWizard=null;

    public InstallerBrancherVC(jnlpmain.WRP result){
        super (new VCCredentialsPage());
        VSMInstallWizard.addFileHandler(N1KVLogger);
        credentialsSequence = new Class[] {VSMCredentialsPage.class};
	credentialsWizard = WizardPage.createWizard("Nexus 1000V Installation Management Center", credentialsSequence, result);
    }

    public Wizard getWizardForStep(String stepName, Map settings) {
        if (VCCredentialsPage.class.getName().equals(stepName))
            return credentialsWizard;
        else
            return null;
    }	
}
