package com.cisco.n1kv.installerv2.utils.vmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Module;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.io.File;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.logging.FileHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.vsm.VsmStandIn;

/**
 * How UpgradeHelper reads an HA pair's replies (the upgrade pages rest on it), against an HA switch
 * stand-in started here on 127.0.0.55 (ports 22 and 80: needs root).
 */
public class UpgradeHelperTest {

	static VsmStandIn vsm;
	/**
	 * One helper is shared by all tests; start configures it before any test runs.
	 */
	static UpgradeHelper uh = new UpgradeHelper(true);

	@BeforeClass
	public static void start() throws Exception {
		ApplicationHelper.setFileHandler(new FileHandler(File.createTempFile("upgradehelper", ".log").getPath()));
		vsm = VsmStandIn.start("--address", "127.0.0.55", "--hostname", "vsm-uh", "--ha");
		uh.setVsmIp("127.0.0.55");
		uh.setUser("admin");
		uh.setPass("Cisco123");
	}

	@AfterClass
	public static void stop() throws Exception {
		vsm.stop();
	}

	@Test
	public void redundancyAndModuleTables() throws Exception {
		Object[] red = uh.showRedStatus();
		// Each row from showRedStatus is a String array, joined here with spaces.
		assertEquals("sup-1 Active", String.join(" ", (String[]) red[0]));
		assertEquals("sup-2 Standby", String.join(" ", (String[]) red[1]));
		HashMap<Integer, Module> all = uh.getModules();
		assertEquals("[1, 2, 3, 4]", new TreeSet<Integer>(all.keySet()).toString());
		assertEquals("4.2(1)SV1(3)", all.get(3).getSwVersion());
		assertEquals("127.0.1.3", all.get(3).getSrvrIp());
		// getModulesBl returns only slots 3 and 4 of the four that getModules gives.
		HashMap<Integer, Module> vems = uh.getModulesBl();
		assertEquals("[3, 4]", new TreeSet<Integer>(vems.keySet()).toString());
		assertEquals("127.0.1.4", vems.get(4).getSrvrIp());
	}

	@Test
	public void bootVariablesAndInstall() throws Exception {
		assertArrayEquals(new String[] {"bootflash:kickstart-4.2(1)SV1(3).bin", "bootflash:system-4.2(1)SV1(3).bin"},
				uh.showBootVar("sup-1"));
		uh.cleanBoot();
		// After cleanBoot, both boot paths come back as bootflash:null.
		assertArrayEquals(new String[] {"bootflash:null", "bootflash:null"}, uh.showBootVar("sup-1"));
		// Image names without the .bin ending make install return false; with it, install returns
		// true.
		assertFalse(uh.install("bootflash:ks-new", "bootflash:sys-new"));
		assertTrue(uh.install("bootflash:ks-new.bin", "bootflash:sys-new.bin"));
		// A successful install records the standby slot, sup-2, in the wizard data map, and sup-2
		// then boots the new system image.
		assertEquals("sup-2", ApplicationHelper.wizData.getDataMap().get("standbyModSlot"));
		assertEquals("bootflash:sys-new.bin", uh.showBootVar("sup-2")[1]);
		// Index 1 of getShowVersion now holds the newer version.
		assertEquals("4.2(1)SV1(4)", uh.getShowVersion()[1]);
	}
}
