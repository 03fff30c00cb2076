/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.api.wizard;

import java.util.Map;

/**
 * Told how a wizard installed by WizardDisplayer ended. Called on the event thread.
 */
public interface WizardResultReceiver {

    /** The wizard finished; result is the producer's result (a Summary's own result). */
    void finished(Object result);

    /** The user cancelled and the producer agreed. */
    void cancelled(Map settings);
}
