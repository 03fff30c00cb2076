/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.spi.wizard;

import java.util.Map;

/**
 * What allowNext, allowBack and allowFinish return: PROCEED, REMAIN_ON_PAGE, or a subclass whose
 * start() runs in the background; its progress.finished(x) then proceeds (stays if x is
 * REMAIN_ON_PAGE) and progress.failed(...) stays on the page.
 */
public abstract class WizardPanelNavResult extends DeferredWizardResult {

    public static final WizardPanelNavResult PROCEED = new Fixed();
    public static final WizardPanelNavResult REMAIN_ON_PAGE = new Fixed();

    protected WizardPanelNavResult() {
    }

    private static final class Fixed extends WizardPanelNavResult {
        public void start(Map settings, ResultProgressHandle progress) {
        }
    }
}
