package com.cisco.n1kv.installerv2.wizard.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.n1kv.RecordingProgress;
import com.cisco.n1kv.VcenterStandIn;
import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.HostPortGroup;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceDeviceBackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.spi.wizard.WizardPanelNavResult;

import stubs.vsm.VsmStandIn;

/**
 * The Standard and Custom VSM installation jobs: the wizard data the configuration pages store on
 * Next, then the install that the review page's Next runs, against a fresh vCenter stand-in and a fresh
 * switch stand-in started here (ports 22/80: root). Under Xvfb. Hosts 127.0.1.1 and 127.0.1.2 of the
 * stand-in inventory take the two VSMs.
 */
public class VsmInstallJobsTest {

	static final String VC_PORT = VcenterStandIn.start();
	/**
	 * The last five digits of the current time in milliseconds, 0 to 99999, appended to VM, port
	 * group and extension names so they differ between runs.
	 */
	static final String RUN = Long.toString(System.currentTimeMillis() % 100000);
	static Map<String, Object> data = ApplicationHelper.wizData.getDataMap();
	static File ova;

	@BeforeClass
	public static void setUp() throws Exception {
		ApplicationHelper.setFileHandler(new FileHandler(File.createTempFile("n1kv", ".log").getPath()));
		// The same controller without the waits for a real VSM to boot.
		Field f = ApplicationHelper.class.getDeclaredField("vsmInstallationController");
		f.setAccessible(true);
		f.set(null, new VsmInstallationController() {
			public void sleep(long millis) {
			}
		});
		// One archive serves both tests.
		ova = makeOva();
	}

	@Test(timeout = 300000)
	public void standardInstall() throws Exception {
		VsmStandIn vsm = startSwitch("127.0.0.31", "std" + RUN);
		try {
			configure("std" + RUN, "127.0.0.31");
			install(new ReviewBasicConfiguration());
			// Unlike the custom test, this one sets no port group names or password, so the
			// expected ones are n1kv-ctrl, n1kv-mgmt and admin.
			assertInstalled("std" + RUN, "n1kv-ctrl", "n1kv-mgmt", "127.0.0.31", "admin");
		} finally {
			vsm.stop();
		}
	}

	@Test(timeout = 300000)
	public void customInstall() throws Exception {
		VsmStandIn vsm = startSwitch("127.0.0.32", "cst" + RUN);
		try {
			configure("cst" + RUN, "127.0.0.32");
			// These keys add to or overwrite what configure stored, including the names and VLANs
			// of the new control and management port groups.
			String[][] custom = { { "primaryVMNIC", "vSwitch0" }, { "secVMNIC", "vSwitch0" }, { "switchName", "cst" + RUN },
					{ "adminPassword", "Passw0rdX" }, { "svsDataCtr", "DC0" }, { "priControlPGName", "ctl" + RUN },
					{ "priControlVlan", "101" }, { "priMgmtPGName", "mgt" + RUN }, { "priMgmtVlan", "100" } };
			for (String[] kv : custom) {
				data.put(kv[0], kv[1]);
			}
			data.put("telnetEnable", true);
			data.put("priControlCreateNew", true);
			data.put("priMgmtCreateNew", true);
			data.put("createNew3", false);
			// The Custom page's Next checks the data center against the vCenter's.
			new VsmInstallationController().loadDatacenterNames();
			assertTrue(((List<?>) data.get("allDatacenterNames")).contains("DC0"));
			install(new ReviewAdvanceConfiguration());
			assertInstalled("cst" + RUN, "ctl" + RUN, "mgt" + RUN, "127.0.0.32", "Passw0rdX");
		} finally {
			vsm.stop();
		}
	}

	static VsmStandIn startSwitch(String ip, String hostname) throws Exception {
		// Unlike VcAndVemJobsTest's version, this passes no password or vCenter credentials and
		// sets no log handler, because setUp set the handler once.
		return VsmStandIn.start("--address", ip, "--hostname", hostname, "--vc-port", VC_PORT);
	}

	/** The vCenter page's Next, then what the configuration pages store and load on Next. */
	static void configure(String vm, String vsmIp) throws Exception {
		// Clears the global map first so the other test's keys do not leak in.
		data.clear();
		data.put("appliance", "1000V");
		VcCredentialsPage vcPage = new VcCredentialsPage();
		vcPage.vcUrlField.setText("127.0.0.1");
		vcPage.vcPortField.setText(VC_PORT);
		vcPage.vcUserField.setText("administrator");
		vcPage.vcPassField.setText("vmware");
		assertEquals(WizardPanelNavResult.PROCEED, RecordingProgress.run(vcPage.allowNext(null, data, null), data).result);

		// Every value here is a string, aHost included; migrateNetworks below is a Boolean.
		String[][] basic = { { "primaryHostIP", "127.0.1.1" }, { "secHostIP", "127.0.1.2" }, { "vMName", vm },
				{ "mgmtIPAddress", vsmIp }, { "subnetMask", "255.0.0.0" }, { "gatewayIP", "127.0.0.254" },
				{ "managementVLAN", "100" }, { "oVAImageLoc", ova.getPath() }, { "primaryDataStore", "LocalDS_0" },
				{ "secDataStore", "LocalDS_0" }, { "domainID", "77" }, { "aHost", "true" }, { "vsmRedRole", "HA" },
				{ "modeL2L3", "L3" } };
		for (String[] kv : basic) {
			data.put(kv[0], kv[1]);
		}
		data.put("migrateNetworks", false);
		// Both hosts are loaded with the addresses just stored as primaryHostIP and secHostIP.
		new VsmInstallationController().loadPrimaryHostInfoForUi("127.0.1.1");
		new VsmInstallationController().loadSecondaryHostInfoForUi("127.0.1.2");
	}

	static void install(ReviewConfigurationPage review) {
		RecordingProgress p = RecordingProgress.run(review.allowNext(null, data, null), data);
		// The failure is checked before the result, so a failed install fails on that assertion
		// and shows its cause.
		assertNull(p.failure);
		assertEquals(WizardPanelNavResult.PROCEED, p.result);
	}

	/** The port groups of the VM's NICs, in order. */
	static List<String> nics(ServiceInstance si, String vm) throws Exception {
		List<String> nets = new ArrayList<String>();
		for (VirtualDevice d : ((VirtualMachine) new InventoryNavigator(si.getRootFolder()).searchManagedEntity(
				"VirtualMachine", vm)).getConfig().getHardware().getDevice()) {
			if (d instanceof VirtualEthernetCard) {
				// The backing's device name is the port group, added in the order the devices are
				// listed.
				nets.add(((VirtualDeviceDeviceBackingInfo) d.getBacking()).getDeviceName());
			}
		}
		return nets;
	}

	/** Two VSM VMs on the new port groups, the port groups on both hosts, the extension, a connected SVS connection. */
	static void assertInstalled(String vm, String controlPg, String mgmtPg, String vsmIp, String password) throws Exception {
		// Opened afresh on each call, separate from the wizard's own connection.
		ServiceInstance si = new ServiceInstance(new URL("https://127.0.0.1:" + VC_PORT + "/sdk"),
				"administrator", "vmware", true);
		InventoryNavigator nav = new InventoryNavigator(si.getRootFolder());
		// Every NIC of both HA VMs, name-1 and name-2, must sit on one of the two port groups; a
		// VM with no NICs passes this loop.
		for (String name : new String[] { vm + "-1", vm + "-2" }) {
			for (String net : nics(si, name)) {
				assertTrue(name + " on " + net, net.equals(controlPg) || net.equals(mgmtPg));
			}
		}
		for (String host : new String[] { "127.0.1.1", "127.0.1.2" }) {
			Set<String> names = new HashSet<String>();
			for (HostPortGroup pg : ((HostSystem) nav.searchManagedEntity("HostSystem", host)).getConfig().getNetwork().getPortgroup()) {
				names.add(pg.getSpec().getName());
			}
			assertTrue(host + " " + names, names.contains(controlPg) && names.contains(mgmtPg));
		}
		assertNotNull(si.getExtensionManager().findExtension("standin-" + vm));

		N1kv n1kv = new N1kv();
		n1kv.setIpAddress(vsmIp);
		n1kv.setUsername("admin");
		n1kv.setPassword(password);
		// Matches the whole element, so Connected must be the complete status text.
		assertTrue(n1kv.getShowSvsConnection().contains("<conn-oper-status>Connected</conn-oper-status>"));
	}

	/** An OVA of the test descriptor (three networks: Control, Management, Packet) and a small disk. */
	static File makeOva() throws Exception {
		File dir = Files.createTempDirectory("ova").toFile();
		// The resource is copied as vsm.ovf, and a 1024-byte file of zeros serves as the disk.
		Files.copy(VsmInstallJobsTest.class.getResourceAsStream("/vsm-test.ovf"), new File(dir, "vsm.ovf").toPath());
		Files.write(new File(dir, "vsm.vmdk").toPath(), new byte[1024]);
		File ova = new File(dir, "vsm.ova");
		// -C makes the entries bare file names, and the descriptor is listed first because an OVA
		// carries the .ovf as its first entry; the test fails if tar exits non-zero.
		Process tar = new ProcessBuilder("tar", "cf", ova.getPath(), "-C", dir.getPath(), "vsm.ovf", "vsm.vmdk").start();
		assertEquals(0, tar.waitFor());
		return ova;
	}
}
