/*
 * Chooses the complete-installation page sequence from two inputs: the Boolean configFile entry in
 * ApplicationHelper's shared map and the mode string given at construction. A true configFile
 * entry overrides the mode and gives the four-page sequence starting with ValidateConfigPage.
 * Otherwise the mode selects the Standard, Custom or default sequence.
 */
package com.cisco.n1kv.installerv2.wizard;

import com.cisco.n1kv.installerv2.wizard.pages.ConfirmationPage;
import com.cisco.n1kv.installerv2.wizard.pages.DvsMigrationPage;
import com.cisco.n1kv.installerv2.wizard.pages.DvsMigrationSummaryPage;
import com.cisco.n1kv.installerv2.wizard.pages.HostListPage;
import com.cisco.n1kv.installerv2.wizard.pages.ProgressSummaryPage;
import com.cisco.n1kv.installerv2.wizard.pages.ReviewAdvanceConfiguration;
import com.cisco.n1kv.installerv2.wizard.pages.ReviewBasicConfiguration;
import com.cisco.n1kv.installerv2.wizard.pages.SelectVsmImagePage;
import com.cisco.n1kv.installerv2.wizard.pages.SwitchVmPage;
import com.cisco.n1kv.installerv2.wizard.pages.UserConfigAdvancePage;
import com.cisco.n1kv.installerv2.wizard.pages.UserConfigBasicPage;
import com.cisco.n1kv.installerv2.wizard.pages.ValidateConfigPage;
import com.cisco.n1kv.installerv2.wizard.pages.VcCredentialsPage;
import com.cisco.n1kv.installerv2.wizard.pages.VemHostListPage;
import com.cisco.n1kv.installerv2.wizard.pages.VemSummaryPage;
import com.cisco.n1kv.installerv2.wizard.pages.VsmConfigPage;

public class VsmInstallerBrancher extends InstallerBrancher {

	private String vsmType;
	public VsmInstallerBrancher(String type) {
		super();
		vsmType = type;
	}

	@Override
	protected Class[] getPageSequence() {
		// This runs each time getWizardForStep builds the branch, so configFile is read at that
		// moment rather than when the brancher was created.
		if (!configFileExists()) {
			return getSequenceWithoutConfigFile();
		}
		return getSequenceWithConfigFile();
	}

	private boolean configFileExists() {
		boolean config = false;
		// A missing entry and Boolean.FALSE both mean no config file; a value of any other type
		// throws ClassCastException here.
		Boolean configFile = (Boolean) ApplicationHelper.wizData.getDataMap().get("configFile");
		if (configFile != null && configFile) {
			config = true;
		}
		return config;
	}

	private Class[] getSequenceWithoutConfigFile() {
		// Matching ignores case, so the "Basic" passed by LaunchApplication selects this six-page
		// sequence, and its "Advance" selects the next one.
		if (vsmType != null && vsmType.equalsIgnoreCase("basic")) {
			return new Class[] {

					VcCredentialsPage.class, UserConfigBasicPage.class, ReviewBasicConfiguration.class, ConfirmationPage.class,
					VemHostListPage.class, VemSummaryPage.class

			};
		} else if (vsmType != null && vsmType.equalsIgnoreCase("advance")) {
			return new Class[] {
					VcCredentialsPage.class, UserConfigAdvancePage.class, ReviewAdvanceConfiguration.class, ConfirmationPage.class,
					VemHostListPage.class, VemSummaryPage.class };
		} else {
			// Any other mode, null included, gets the eight-page sequence that begins with
			// HostListPage.
			return new Class[] {
					VcCredentialsPage.class, HostListPage.class, SelectVsmImagePage.class, SwitchVmPage.class, VsmConfigPage.class, ProgressSummaryPage.class, DvsMigrationPage.class,
					DvsMigrationSummaryPage.class };
		}
	}

	private Class[] getSequenceWithConfigFile() {
		return new Class[] { ValidateConfigPage.class, ProgressSummaryPage.class, DvsMigrationPage.class, DvsMigrationSummaryPage.class };
	}
}
