/*
 * After the prerequisite page, this branch shows only VcCredentialsPage and then
 * VsmCredentialsPage.
 */
package com.cisco.n1kv.installerv2.wizard;

import com.cisco.n1kv.installerv2.wizard.pages.VcCredentialsPage;
import com.cisco.n1kv.installerv2.wizard.pages.VsmCredentialsPage;

public class VcInstallerBrancher extends InstallerBrancher {

	public VcInstallerBrancher() {
		super();
	}

	@Override
	protected Class[] getPageSequence() {
		return new Class[] { VcCredentialsPage.class, VsmCredentialsPage.class };
	}
}
