package com.cisco.n1kv.installerv2.wizard.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.n1kv.RecordingProgress;
import com.cisco.n1kv.VcenterStandIn;
import com.cisco.n1kv.installerv2.controllers.VsmInstallationController;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.wizard.Application;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.DistributedVirtualSwitchHostMember;
import com.vmware.vim25.HostPortGroup;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.Test;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.Summary;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

import stubs.vsm.VsmStandIn;

/**
 * The host-list installation (Application with no argument): pick a host, deploy the VSM from an
 * OVA as an HA pair, new port groups, configure the VSM, then migrate the host to the switch's DVS,
 * through the code the pages' Next/Finish run. Stand-ins as in VcAndVemJobsTest (a fresh vCenter
 * stand-in of its own); host 127.0.1.3 takes the VSM.
 */
public class HostListJobTest {

	static final String VC_PORT = VcenterStandIn.start();
	static final String VSM = "127.0.0.42", HOST = "127.0.1.3", NAME = "hl";
	/**
	 * ApplicationHelper's global wizard map, the same object the pages use; login clears it before
	 * the first page.
	 */
	static Map<String, Object> data = ApplicationHelper.wizData.getDataMap();

	@Test(timeout = 300000)
	public void hostListInstallAndMigration() throws Exception {
		VsmStandIn vsm = VcAndVemJobsTest.startSwitch(VSM, NAME, VC_PORT);
		// The same controller without the waits for a real VSM to boot.
		Field f = ApplicationHelper.class.getDeclaredField("vsmInstallationController");
		f.setAccessible(true);
		f.set(null, new VsmInstallationController() {
			public void sleep(long millis) {
			}
		});
		ServiceInstance si = VcAndVemJobsTest.login(VC_PORT);
		try {
			HostListPage hosts = new HostListPage();
			JTree tree = VcAndVemJobsTest.find(hosts, JTree.class);
			// Selects the row whose label is HOST; if several match, the last one stays selected.
			for (int i = 0; i < tree.getRowCount(); i++) {
				TreePath path = tree.getPathForRow(i);
				if (path.getLastPathComponent().toString().equals(HOST)) {
					tree.setSelectionPath(path);
				}
			}
			next(hosts);

			SelectVsmImagePage image = new SelectVsmImagePage();
			image.ovaFileField.setText(VsmInstallJobsTest.makeOva().getPath());
			image.vmName.setText(NAME);
			next(image);

			SwitchVmPage network = new SwitchVmPage();
			// Each doClick picks the create-new choice before its name and VLAN fields are filled:
			// control VLAN 260, management 261.
			network.chooseControlNew.doClick();
			network.controlNewName.setText(NAME + "-ctl");
			network.controlNewVlan.setText("260");
			network.chooseManagementNew.doClick();
			network.managementNewName.setText(NAME + "-mgt");
			network.managementNewVlan.setText("261");
			next(network);

			VsmConfigPage config = new VsmConfigPage();
			config.switchNameField.setText(NAME);
			config.password.setText("Secret-12");
			config.passwordConf.setText("Secret-12");
			config.mgmtIp.setText(VSM);
			config.subnetMask.setText("255.0.0.0");
			config.gatewayIp.setText("127.0.0.1");
			config.domainId.setText("100");
			config.vswitch1Vlan.setText("1");
			next(config);

			// This page's Next performs the install, so the VM checks below must come after it.
			next(new ProgressSummaryPage());
			// Both VMs of the HA pair on the chosen port groups.
			List<String> nics = VsmInstallJobsTest.nics(si, NAME + "-1");
			// The first two NICs of hl-1 must be hl-ctl then hl-mgt, in that order, and hl-2 must
			// carry exactly the same list.
			assertEquals(Arrays.asList(NAME + "-ctl", NAME + "-mgt"), nics.subList(0, 2));
			assertEquals(nics, VsmInstallJobsTest.nics(si, NAME + "-2"));
			next(new DvsMigrationPage());
			assertEquals(Boolean.TRUE, data.get("migrationReady"));
			// Here only the absence of a recorded failure is checked. The wizard result producer's
			// finish then runs as a deferred result, and it must yield a Summary.
			VcAndVemJobsTest.proceed(new DvsMigrationSummaryPage().allowFinish(null, data, null));
			Object summary = RecordingProgress.run((DeferredWizardResult) Application.getWRP().finish(data), data).result;
			assertTrue(summary instanceof Summary);

			InventoryNavigator nav = new InventoryNavigator(si.getRootFolder());
			VirtualMachine vm = (VirtualMachine) nav.searchManagedEntity("VirtualMachine", NAME + "-1");
			assertEquals(VirtualMachinePowerState.poweredOn, vm.getRuntime().getPowerState());
			HostSystem hs = (HostSystem) nav.searchManagedEntity("HostSystem", HOST);
			String pgs = "";
			for (HostPortGroup pg : hs.getConfig().getNetwork().getPortgroup()) {
				// Each name gets a trailing space, so contains matches hl-ctl only as a whole name
				// and not as the start of a longer one.
				pgs += pg.getSpec().getName() + " ";
			}
			assertTrue(pgs, pgs.contains(NAME + "-ctl ") && pgs.contains(NAME + "-mgt "));
			N1kv n1kv = new N1kv();
			n1kv.setIpAddress(VSM);
			n1kv.setUsername("admin");
			n1kv.setPassword("Secret-12");
			assertTrue(n1kv.getShowSvsConnection().contains("<conn-oper-status>Connected<"));
			String members = "";
			// The DVS is found by the dvs_uuid held in the wizard data; the host counts as
			// migrated when its managed object id is among the members.
			for (DistributedVirtualSwitchHostMember m : si.getDistributedVirtualSwitchManager()
					.queryDvsByUuid((String) data.get("dvs_uuid")).getConfig().getHost()) {
				members += m.getConfig().getHost().get_value() + " ";
			}
			assertTrue(members, members.contains(hs.getMOR().get_value() + " "));
		} finally {
			vsm.stop();
		}
	}

	/**
	 * Runs the page's Next through proceed, which fails on any recorded failure, then requires
	 * PROCEED.
	 */
	static void next(WizardPage page) {
		assertEquals(WizardPanelNavResult.PROCEED, VcAndVemJobsTest.proceed(page.allowNext(null, data, null)));
	}
}
