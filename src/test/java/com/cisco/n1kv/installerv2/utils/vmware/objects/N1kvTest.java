package com.cisco.n1kv.installerv2.utils.vmware.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.n1kv.installerv2.utils.vmware.UpgradeHelper;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.io.File;
import java.util.logging.FileHandler;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.n1kv.VcenterStandIn;

import stubs.vsm.VsmStandIn;

/**
 * N1kv against a fresh switch stand-in started here on 127.0.0.9 (ports 22 and 80: needs root).
 * The connect test uses a fresh vCenter stand-in of its own.
 */
public class N1kvTest {

	static final String IP = "127.0.0.9";
	static final String TEMP = "Cisco123";
	static final String PASS = "Secret-1";
	static final String VC_PORT = VcenterStandIn.start();
	static VsmStandIn vsm;
	static N1kv n1kv = new N1kv();
	static UpgradeHelper uh = new UpgradeHelper(true);

	@BeforeClass
	public static void start() throws Exception {
		ApplicationHelper.setFileHandler(new FileHandler(File.createTempFile("n1kv", ".log").getPath()));
		vsm = VsmStandIn.start("--address", IP, "--hostname", "vsm-test", "--password", TEMP, "--vc-port", VC_PORT);
		N1kv.sendConfPass(IP, "admin", TEMP, PASS);
		n1kv.setIpAddress(IP);
		n1kv.setUsername("admin");
		n1kv.setPassword(PASS);
		uh.setVsmIp(IP);
		uh.setUser("admin");
		uh.setPass(PASS);
	}

	@AfterClass
	public static void stop() throws Exception {
		vsm.stop();
	}

	@Test
	public void temporaryPasswordIsReplaced() throws Exception {
		// The call gives 0 with the new password and 2 with the replaced temporary one; the plain
		// variant gives false for a password the switch never had.
		assertEquals(0, N1kv.sshWaitForOnlineForVCInstall(IP, "admin", PASS, 1));
		assertEquals(2, N1kv.sshWaitForOnlineForVCInstall(IP, "admin", TEMP, 1));
		assertFalse(N1kv.sshWaitForOnline(IP, "admin", "wrong", 1));
	}

	@Test
	public void vlanAndPortProfileReadBack() {
		n1kv.sendVlanCreation(260);
		assertTrue(n1kv.sendShowVlanAllPorts().contains("<vlanshowbr-vlanid>260</vlanshowbr-vlanid>"));

		PortProfileInfo uplink = new PortProfileInfo();
		uplink.setName("n1kv-eth-1");
		uplink.setType("Ethernet");
		uplink.setMode("trunk");
		uplink.setAllowedVlan("260-261");
		uplink.setSystemVlan("260,261");
		uplink.setNativeVlan("260");
		uplink.setChannelGroup(true);
		uplink.setChannelGroupMode("mac-pinning");
		n1kv.sendPortProfileConfig(uplink);
		// The profile read back by name must equal the one sent, as PortProfileInfo's equals
		// compares them. Only this Ethernet profile is expected on the fresh switch, and an
		// unknown name gives null.
		assertEquals(uplink, uh.getPortProfileByName(n1kv, "n1kv-eth-1"));
		assertEquals(1, uh.getEthernetPortProfileCount(n1kv));
		assertNull(uh.getPortProfileByName(n1kv, "absent"));
	}

	@Test
	public void standaloneRedundancyStatus() throws Exception {
		// Each element is a String[] row; joined with spaces, a switch running without a peer
		// shows sup-1 active and sup-2 not present.
		Object[] red = uh.showRedStatus();
		assertEquals("sup-1 Active", String.join(" ", (String[]) red[0]));
		assertEquals("sup-2 Not present", String.join(" ", (String[]) red[1]));
	}

	@Test
	public void svsConnectionAbsentThenConnected() throws Exception {
		// Nothing sets up an SVS connection before sendSvsConnectionConfig below, so the first
		// query gives null.
		assertNull(uh.sendShowSvsConnection());
		SvsConnectionInfo c = new SvsConnectionInfo();
		c.setRemoteIpAddress("127.0.0.1");
		c.setDatacenterName("DC0");
		n1kv.setSvsConnInfo(c);
		assertTrue(n1kv.sendSvsConnectionConfig());
		SvsConnectionInfo info = uh.sendShowSvsConnection();
		assertEquals("Connected", info.getOpStatus());
		assertNotNull(info.getUuid());
	}
}
