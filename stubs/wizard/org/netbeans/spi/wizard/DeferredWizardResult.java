/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

/**
 * Work that runs on a background thread while the wizard shows a progress bar. start() ends by
 * calling progress.finished(...) or progress.failed(...). If the result is abortable, Cancel
 * calls abort() while it runs.
 */
public abstract class DeferredWizardResult {

    final boolean canAbort;

    protected DeferredWizardResult() {
        this(false);
    }

    protected DeferredWizardResult(boolean canAbort) {
        this.canAbort = canAbort;
    }

    public abstract void start(Map settings, ResultProgressHandle progress);

    public void abort() {
    }
}
