/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

/**
 * A wizard whose base page is followed by pages chosen at run time: when the user leaves the last
 * base page, getWizardForStep(its step id, wizard data) gives the wizard whose pages come next
 * (null: none).
 */
public abstract class WizardBranchController {

    private final WizardPage base;

    protected WizardBranchController(WizardPage onlyBasePage) {
        base = onlyBasePage;
    }

    protected abstract Wizard getWizardForStep(String step, Map settings);

    public final Wizard createWizard() {
        return new Wizard(new Object[] { base }, null, this);
    }
}
