package com.cisco.n1kv.installerv2.wizard.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.n1kv.RecordingProgress;
import com.cisco.n1kv.VcenterStandIn;
import com.cisco.n1kv.installerv2.objects.HostNetworkingInfo;
import com.cisco.n1kv.installerv2.utils.vmware.VemHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsVemInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.vmware.vim25.DistributedVirtualSwitchHostMember;
import com.vmware.vim25.mo.DistributedVirtualSwitch;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ServiceInstance;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;

import javax.swing.JList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.netbeans.spi.wizard.WizardPanelNavResult;

import stubs.vsm.VsmStandIn;

/**
 * The vCenter connection job, then the VEM installation job on the switch it connected, through
 * the code their pages' Next/Finish run, against a fresh vCenter stand-in and a fresh switch stand-in
 * started here (ports 22/80: root). Under Xvfb. Host 127.0.1.4 of the stand-in inventory takes the VEM.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VcAndVemJobsTest {

	static final String VC_PORT = VcenterStandIn.start();
	static final String VSM = "127.0.0.41", PASS = "Cisco123", HOST = "127.0.1.4";
	static Map<String, Object> data = ApplicationHelper.wizData.getDataMap();
	static VsmStandIn vsm;
	static ServiceInstance si;

	@BeforeClass
	public static void setUp() throws Exception {
		vsm = startSwitch(VSM, "vem", VC_PORT);
		si = login(VC_PORT);
	}

	static VsmStandIn startSwitch(String ip, String hostname, String vcPort) throws Exception {
		ApplicationHelper.setFileHandler(new FileHandler(File.createTempFile("n1kv", ".log").getPath()));
		return VsmStandIn.start("--address", ip, "--password", PASS, "--hostname", hostname, "--vc-port", vcPort,
				"--vc-user", "administrator", "--vc-password", "vmware");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		vsm.stop();
	}

	/** Fresh wizard data, then the vCenter page's Next. */
	static ServiceInstance login(String vcPort) throws Exception {
		// Clearing first drops keys that an earlier test or class left in the global map, and the
		// primary host networking info is reset along with it.
		data.clear();
		ApplicationHelper.primaryHostNetworkingInfo = new HostNetworkingInfo();
		data.put("appliance", "1000V");
		ApplicationHelper.loadProperties();
		VcCredentialsPage vcPage = new VcCredentialsPage();
		vcPage.vcUrlField.setText("127.0.0.1");
		vcPage.vcPortField.setText(vcPort);
		vcPage.vcUserField.setText("administrator");
		vcPage.vcPassField.setText("vmware");
		// Only the Next result is asserted; the returned ServiceInstance is a separate session the
		// test opens for its own checks.
		assertEquals(WizardPanelNavResult.PROCEED, RecordingProgress.run(vcPage.allowNext(null, data, null), data).result);
		return new ServiceInstance(new URL("https://127.0.0.1:" + vcPort + "/sdk"), "administrator", "vmware", true);
	}

	static Object proceed(WizardPanelNavResult nav) {
		RecordingProgress p = RecordingProgress.run(nav, data);
		// The recorded failure doubles as the message, so a failed job shows its cause; the result
		// goes back unchecked for the caller to compare.
		assertNull(p.failure, p.failure);
		return p.result;
	}

	/**
	 * Depth-first in component order. A child of the wanted type is returned at once; otherwise a
	 * container child is searched before its next sibling. Null comes back when no descendant
	 * matches.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			T t = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/**
	 * A fresh page for each call, so no field values carry over from an earlier Next or Finish.
	 */
	static VsmCredentialsPage switchPage() {
		VsmCredentialsPage page = new VsmCredentialsPage();
		page.vsmIP.setText(VSM);
		page.vsmPassField.setText(PASS);
		return page;
	}

	@Test(timeout = 120000)
	public void a_vcConnectionJob() throws Exception {
		// Without an SVS connection the VEM job's switch page finds no datacenter to list hosts from.
		RecordingProgress.run(switchPage().allowNext(null, data, null), data);
		assertNull(data.get("svs-datacenter-name"));
		// With vcInstall set, the switch page's Finish runs the connection job; the flag is set
		// back to false at the end so later pages do not see it.
		data.put("vcInstall", true);
		assertEquals(WizardPanelNavResult.PROCEED, proceed(switchPage().allowFinish(null, data, null)));
		assertTrue(N1kv.sendShowSvsConnection(VSM, "admin", PASS).contains("<conn-oper-status>Connected<"));
		N1kv n1kv = new N1kv();
		n1kv.setIpAddress(VSM);
		// The extension is looked up by the key getExtensionInfo gives for this switch's address.
		assertNotNull(si.getExtensionManager().findExtension(n1kv.getExtensionInfo().getKey()));
		data.put("vcInstall", false);
	}

	/** Adding a host to the switch: only a connected host out of maintenance mode without the VEM. */
	@Test(timeout = 60000)
	public void b_hostEligibility() throws Exception {
		data.put("vemInstallAction", "addToN1k");
		data.put("moduleMgmtVlan", 10);
		data.put("netConfL3", false);
		HostSystem hs = (HostSystem) new InventoryNavigator(si.getRootFolder()).searchManagedEntity("HostSystem", HOST);
		// The host is eligible at first, and maintenance mode and then a disconnect each make it
		// ineligible. Each finally block undoes its change, so c_ finds the host connected and out
		// of maintenance mode.
		assertTrue(eligible());
		hs.enterMaintenanceMode(0, false).waitForTask();
		try {
			assertFalse(eligible());
		} finally {
			hs.exitMaintenanceMode(0).waitForTask();
		}
		hs.disconnectHost().waitForTask();
		try {
			assertFalse(eligible());
		} finally {
			hs.reconnectHost_Task(null).waitForTask();
		}
	}

	static boolean eligible() {
		// Builds a new VemNode for HOST on every call, so each check asks the controller afresh.
		return ApplicationHelper.getVemInstallationController().isVemInstallEligible(new VemNode(HOST, new Host(HOST)));
	}

	@Test(timeout = 120000)
	public void c_vemInstallJob() throws Exception {
		// Unlike the first Next in a_, this one proceeds and stores DC0, because a_ left the
		// switch with an SVS connection.
		assertEquals(WizardPanelNavResult.PROCEED, proceed(switchPage().allowNext(null, data, null)));
		assertEquals("DC0", data.get("svs-datacenter-name"));
		ConfirmationPage confirm = new ConfirmationPage();
		confirm.mgmntVlan.setText("10");
		assertEquals(WizardPanelNavResult.PROCEED, confirm.allowNext(null, data, null));
		VemHostListPage hosts = new VemHostListPage();
		JList list = find(hosts, JList.class);
		for (int i = 0; i < list.getModel().getSize(); i++) {
			// Entries are matched on text ending in /HOST; the last match stays selected.
			if (list.getModel().getElementAt(i).toString().endsWith("/" + HOST)) {
				list.setSelectedIndex(i);
			}
		}
		assertEquals(WizardPanelNavResult.PROCEED, proceed(hosts.allowNext(null, data, null)));
		// The summary page's Finish performs the install; afterwards the first entry of
		// vemInstallHosts must record success.
		assertEquals(WizardPanelNavResult.PROCEED, proceed(new VemSummaryPage().allowFinish(null, data, null)));

		assertTrue(((List<VemNode>) data.get("vemInstallHosts")).get(0).isInstallSuccessful());
		assertFalse(eligible()); // the VEM is on the host now
		HostSystem hs = (HostSystem) new InventoryNavigator(si.getRootFolder()).searchManagedEntity("HostSystem", HOST);
		String members = "";
		DistributedVirtualSwitch dvs = si.getDistributedVirtualSwitchManager().queryDvsByUuid((String) data.get("dvs_uuid"));
		for (DistributedVirtualSwitchHostMember m : dvs.getConfig().getHost()) {
			members += m.getConfig().getHost().get_value() + " ";
		}
		// Trailing spaces keep one managed object id from matching the start of a longer one.
		assertTrue(members, members.contains(hs.getMOR().get_value() + " "));
	}

	/** The switch's vib-map: ESX version to VIB path, one entry per vib_map, text trimmed. */
	@Test
	public void vibMapParsing() throws Exception {
		// Port 0 lets the system choose a free port, which getAddress reports once the server is
		// bound.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		serve(http, "/vib-map.xml", "<vib_maps><vib_map><esx> 5.0.0 </esx><vib_relative_path>a/vem-v150.vib</vib_relative_path></vib_map>"
				+ "<vib_map><esx>5.1.0</esx><vib_relative_path>\n b/vem-v151.vib\n</vib_relative_path></vib_map></vib_maps>");
		http.start();
		try {
			Map<String, String> expected = new HashMap<String, String>();
			expected.put("5.0.0", "a/vem-v150.vib");
			expected.put("5.1.0", "b/vem-v151.vib");
			// Only host and port are passed. Both keys must be present, with the spaces around
			// 5.0.0 and the newlines around the second path removed.
			assertEquals(expected, VemHelper.getVibMap("127.0.0.1:" + http.getAddress().getPort()));
		} finally {
			http.stop(0);
		}
	}

	/** A depot that answers every request with an error: the index is still read, without metadata. */
	@Test(timeout = 150000)
	public void indexWithFailingDepot() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The port is already bound after create, so the index can name this same server in its
		// patchUrl before start.
		String vsm = "127.0.0.1:" + http.getAddress().getPort();
		// Only /index.xml has a context, so the depot URL under /depot matches none and HttpServer
		// answers it with 404.
		serve(http, "/index.xml", "<vendorList><vendor><indexfile>vem-index.xml</indexfile>"
				+ "<patchUrl>http://" + vsm + "/depot</patchUrl></vendor></vendorList>");
		http.start();
		try {
			SvsVemInfo info = VemHelper.getVemIndexInfo(vsm);
			assertNotNull(info);
			assertNull(info.getMetadata());
		} finally {
			http.stop(0);
		}
	}

	/** Answers GET path with body. */
	static void serve(HttpServer http, String path, final String body) {
		http.createContext(path, new HttpHandler() {
			public void handle(HttpExchange x) throws java.io.IOException {
				// The length comes from the encoded bytes rather than the string, so
				// Content-Length matches what is written; getBytes uses the platform default
				// charset.
				byte[] b = body.getBytes();
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				// Closing the exchange ends the response; the handler answers any method on any
				// path under the context's prefix.
				x.close();
			}
		});
	}
}
