package com.cisco.n1kv;

import java.util.Map;

import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.WizardPanelNavResult;

/**
 * Runs what a page's Next / Finish returns, as the wizard does, and records how it ended.
 */
public class RecordingProgress implements ResultProgressHandle {

	public Object result;
	public String failure;
	public boolean done;

	/** Runs nav in this thread; PROCEED and REMAIN_ON_PAGE count as finished with themselves. */
	public static RecordingProgress run(DeferredWizardResult nav, Map settings) {
		RecordingProgress p = new RecordingProgress();
		if (nav == WizardPanelNavResult.PROCEED || nav == WizardPanelNavResult.REMAIN_ON_PAGE || nav == null) {
			p.finished(nav);
		} else {
			nav.start(settings, p);
		}
		return p;
	}

	public void setProgress(String description, int currentStep, int totalSteps) {
	}

	public void setBusy(String description) {
	}

	public void finished(Object result) {
		this.result = result;
		done = true;
	}

	public void failed(String message, boolean canNavigateBack) {
		failure = message;
		done = true;
	}
}
