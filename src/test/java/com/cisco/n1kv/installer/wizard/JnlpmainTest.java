package com.cisco.n1kv.installer.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.n1kv.RecordingProgress;
import com.cisco.n1kv.VcenterStandIn;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;

import javax.swing.JList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.netbeans.spi.wizard.WizardPanelNavResult;

import stubs.vsm.VsmStandIn;

/**
 * The v1 jobs `jnlpmain VC` and `jnlpmain VEM` through their pages' Next and Finish, against the
 * fresh vCenter stand-in of its own and switch
 * stand-ins started here (ports 22 and 80: needs root).
 */
public class JnlpmainTest {

	static final String VC_PORT = VcenterStandIn.start();
	/**
	 * The wizard's static data map, shared with every other test class in the JVM; credentials
	 * clears it so no flow sees values another left.
	 */
	static final Map<String, Object> DATA = VSMInstallWizard.wizData.getDataMap();

	@BeforeClass
	public static void standIn() throws Exception {
		VSMInstallWizard.setFileHandler(new FileHandler(File.createTempFile("jnlpmain", ".log").getPath()));
	}

	/** As jnlpmain starts the flow `flag`: VCCredentialsPage's Next, then VSMCredentialsPage filled in. */
	static VSMCredentialsPage credentials(String flag, String vsmIp) {
		DATA.clear();
		DATA.put("appliance", "1000V");
		DATA.put(flag, true);
		VCCredentialsPage vc = new VCCredentialsPage();
		vc.vcUrlField.setText("127.0.0.1");
		vc.vcPortField.setText(VC_PORT);
		vc.vcUserField.setText("administrator");
		vc.vcPassField.setText("vmware");
		// allowNext hands back a deferred result; RecordingProgress.run executes it in this
		// thread, and it must end with PROCEED for the flow to go on.
		assertEquals(WizardPanelNavResult.PROCEED, RecordingProgress.run(vc.allowNext(null, DATA, null), DATA).result);
		VSMCredentialsPage vsm = new VSMCredentialsPage();
		vsm.vsmIP.setText(vsmIp);
		vsm.vsmPassField.setText("Cisco123");
		return vsm;
	}

	@Test
	public void vcConnection() throws Exception {
		// Its own loopback address keeps this switch apart from the others the suite starts;
		// --vc-port points it at this class's vCenter.
		VsmStandIn sw = VsmStandIn.start("--address", "127.0.0.51", "--hostname", "vsm-v1vc", "--vc-port", VC_PORT);
		try {
			VSMCredentialsPage vsm = credentials("vcInstall", "127.0.0.51");
			assertEquals("DC0", vsm.dcSvs.getSelectedItem().toString());
			assertNull(RecordingProgress.run(vsm.allowFinish(null, DATA, null), DATA).failure);
			// A set "complete" marks a failed step; the text is the assertion's message.
			assertNull("extension registration failed", DATA.get("complete"));
			assertEquals("Connected", ((SvsConnectionInfo) DATA.get("svsConnInfo")).getOpStatus());
		} finally {
			sw.stop();
		}
	}

	@Test
	public void vemInstallation() throws Exception {
		// --ha: a switch whose SVS connection to DC0 is connected, as the VEM flow requires
		VsmStandIn sw = VsmStandIn.start("--address", "127.0.0.52", "--hostname", "vsm-v1vem", "--ha", "--vc-port",
				VC_PORT);
		try {
			VSMCredentialsPage vsm = credentials("vemInstall", "127.0.0.52");
			assertNull(RecordingProgress.run(vsm.allowNext(null, DATA, null), DATA).failure);
			VemHostListPage hosts = new VemHostListPage();
			JList list = find(hosts, JList.class);
			for (int i = 0; i < list.getModel().getSize(); i++) {
				if (list.getModel().getElementAt(i).toString().equals("127.0.1.1")) {
					list.setSelectedIndex(i);
				}
			}
			assertNull(RecordingProgress.run(hosts.allowNext(null, DATA, null), DATA).failure);
			VemSummaryPage summary = new VemSummaryPage();
			assertNull(RecordingProgress.run(summary.allowFinish(null, DATA, null), DATA).failure);
			VemNode v = ((List<VemNode>) DATA.get("vemInstallHosts")).get(0);
			assertTrue(v.isInstallSuccessful());
			// The pattern takes three digits, so a bundle named like vem-v150-n1kv counts as
			// installed.
			assertTrue(VcHelper.isVibInstalled(v, "vem-v\\d\\d\\d-n1kv"));
			// back on the host page for a datacenter with no eligible host: Next stays there
			DATA.put("svs-datacenter-name", "NoSuchDC");
			hosts.recycle();
			// Here allowNext returns REMAIN_ON_PAGE itself, so it is compared directly instead of
			// being run through RecordingProgress.
			assertEquals(WizardPanelNavResult.REMAIN_ON_PAGE, hosts.allowNext(null, DATA, null));
		} finally {
			sw.stop();
		}
	}

	/**
	 * Depth-first in component order: a child is tested before its own children, so the first
	 * match met is returned; c itself is never tested, and null means no match anywhere below it.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) {
				return type.cast(k);
			}
			T t = k instanceof Container ? find((Container) k, type) : null;
			if (t != null) {
				return t;
			}
		}
		return null;
	}
}
