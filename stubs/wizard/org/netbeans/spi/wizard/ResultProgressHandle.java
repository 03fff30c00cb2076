/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.spi.wizard;

/**
 * Given to DeferredWizardResult.start(); may be called from any thread.
 */
public interface ResultProgressHandle {

    /** Shows the text and a bar at currentStep of totalSteps. */
    void setProgress(String description, int currentStep, int totalSteps);

    /** Shows the text and a bar with no known end. */
    void setBusy(String description);

    /** The work succeeded; result is the outcome (see WizardPanelNavResult, Summary). */
    void finished(Object result);

    /** The work failed: the message is shown and the wizard stays on the page. */
    void failed(String message, boolean canNavigateBack);
}
