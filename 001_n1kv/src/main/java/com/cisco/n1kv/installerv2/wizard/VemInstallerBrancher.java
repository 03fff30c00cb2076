/*
 * After the prerequisite page, this branch runs VcCredentialsPage, VsmCredentialsPage,
 * ConfirmationPage, VemHostListPage and VemSummaryPage in that fixed order, the same for every
 * run.
 */
package com.cisco.n1kv.installerv2.wizard;

import com.cisco.n1kv.installerv2.wizard.pages.ConfirmationPage;
import com.cisco.n1kv.installerv2.wizard.pages.VcCredentialsPage;
import com.cisco.n1kv.installerv2.wizard.pages.VemHostListPage;
import com.cisco.n1kv.installerv2.wizard.pages.VemSummaryPage;
import com.cisco.n1kv.installerv2.wizard.pages.VsmCredentialsPage;

public class VemInstallerBrancher extends InstallerBrancher {

	public VemInstallerBrancher() {
		super();
	}

	@Override
	protected Class[] getPageSequence() {
		return new Class[] { VcCredentialsPage.class, VsmCredentialsPage.class, ConfirmationPage.class, VemHostListPage.class, VemSummaryPage.class };
	}

}
