/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.api.wizard;

import java.awt.Container;
import java.util.Map;

import javax.swing.Action;

import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardController;

/**
 * Shows a wizard.
 */
public class WizardDisplayer {

    /**
     * Adds the wizard's UI (sidebar, page, problem line, Back / Next / Finish / Cancel) to c with
     * the given layout constraint and shows its first page. initialProperties, if not null, seed
     * the wizard data. helpAction is not used.
     */
    public static void installInContainer(Container c, Object layoutConstraint, Wizard awizard,
            Action helpAction, Map initialProperties, WizardResultReceiver receiver) {
        WizardController.install(c, layoutConstraint, awizard, initialProperties, receiver);
    }
}
