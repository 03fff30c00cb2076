/*
 * Walks the HA upgrade from VSMCredentialsPage to UpgradeVerifyModuleAddition, running each page's
 * allowNext through next, then checks the versions and status flags the pages stored in the
 * wizard's shared data map.
 */
package com.cisco.n1kv.installer.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cisco.n1kv.RecordingProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.logging.FileHandler;

import org.junit.Test;
import org.netbeans.spi.wizard.WizardPage;

import stubs.vsm.VsmStandIn;

/**
 * The upgrade of an HA pair (UpgradeSv12Sv13) through its pages' Next and Finish, against an HA
 * switch stand-in started here on 127.0.0.53 (ports 22 and 80: needs root); about a minute of the
 * pages' own waits.
 */
public class UpgradeSv12Sv13Test {

	static final Map<String, Object> DATA = VSMInstallWizard.wizData.getDataMap();

	@Test
	public void upgradeOfHaPair() throws Exception {
		// The log handler is set inside the test, as this class has no @BeforeClass.
		VSMInstallWizard.setFileHandler(new FileHandler(File.createTempFile("upgrade", ".log").getPath()));
		VsmStandIn sw = VsmStandIn.start("--address", "127.0.0.53", "--hostname", "vsm-v1up", "--ha");
		try {
			DATA.clear();
			DATA.put("appliance", "1000V_Upgrade");
			// An ArrayList, unlike the Arrays.asList view, can change size; the two names are the
			// images the upgrade pages offer.
			DATA.put("upgrade_files", new ArrayList<String>(Arrays.asList("ks-new.bin", "sys-new.bin")));
			VSMCredentialsPage vsm = new VSMCredentialsPage();
			vsm.vsmIP.setText("127.0.0.53");
			vsm.vsmPassField.setText("Cisco123");
			next(vsm);
			next(new UpgradeDisplayModule());
			UpgradeIp ip = new UpgradeIp();
			ip.mgmtIpv4.setText("127.0.0.54"); // the standby's temporary mgmt0 address
			ip.isanImage.setSelectedItem("sys-new.bin");
			next(ip);
			next(new UpgradeProgressSummaryPage());
			UpgradeVerifyModuleAddition verify = new UpgradeVerifyModuleAddition();
			assertNull(RecordingProgress.run(verify.allowFinish(null, DATA, null), DATA).failure);
			// Element 1 of each stored array holds the version string, here going from SV1(3) to
			// SV1(4).
			assertEquals("4.2(1)SV1(3)", ((String[]) DATA.get("initialVersion"))[1]);
			assertEquals("4.2(1)SV1(4)", ((String[]) DATA.get("newVersion"))[1]);
			assertEquals(true, DATA.get("haUpgradeStatus"));
			assertEquals(true, DATA.get("upgradeFinalStatus"));
		} finally {
			sw.stop();
		}
	}

	/**
	 * Only asserts that no failure was reported; unlike VsmJobsTest.next, the result is not
	 * checked against PROCEED.
	 */
	static void next(WizardPage page) {
		assertNull(RecordingProgress.run(page.allowNext(null, DATA, null), DATA).failure);
	}
}
