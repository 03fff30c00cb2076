/*
 * Runs VcHelper's static calls against the local server that VcenterStandIn.start launches; the
 * port it returns is shared by all tests. connect logs in before each test, so every test starts
 * from a good login even after the wrong-password test. Names get a suffix from the clock so that
 * objects made in one run do not clash with those from an earlier run. The tests cover login
 * faults, users, logger handlers, host lookup, port groups, OVF import return codes, extension
 * registration and adding a host to a distributed switch.
 */
package com.cisco.n1kv.installerv2.utils.vmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.n1kv.VcenterStandIn;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installerv2.utils.vmware.objects.ExtensionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.DVSConfigSpec;
import com.vmware.vim25.DVSCreateSpec;
import com.vmware.vim25.KeyValue;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.DistributedVirtualSwitch;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.util.MorUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.FileHandler;
import java.util.logging.Logger;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * VcHelper against a fresh vCenter stand-in of its own.
 */
public class VcHelperTest {

	/**
	 * start returns the port as text; it runs in static initialisation, once per class load,
	 * before any test.
	 */
	static final int PORT = Integer.parseInt(VcenterStandIn.start());
	/**
	 * The clock in milliseconds mod 100000 gives up to five digits; for example, 123456789 gives
	 * 56789.
	 */
	static final String SFX = Long.toString(System.currentTimeMillis() % 100000);
	static final Host HOST = new Host("127.0.1.1");

	@BeforeClass
	public static void standIn() throws Exception {
		ApplicationHelper.setFileHandler(new FileHandler(File.createTempFile("vchelper", ".log").getPath()));
	}

	@Before
	public void connect() throws Exception {
		VcHelper.initVcHelper("127.0.0.1", "administrator", "vmware", "vm", "host", PORT);
	}

	@Test
	public void wrongPasswordGivesTheFaultText() {
		try {
			VcHelper.initVcHelper("127.0.0.1", "administrator", "wrong", "vm", "host", PORT);
			fail();
		} catch (Exception e) {
			// The stack text of the thrown exception carries the server's SOAP fault string for
			// the bad login.
			assertTrue(ApplicationHelper.stack2string(e).contains("faultString: Cannot complete login due to an "
					+ "incorrect user name or password.\n"));
		}
	}

	@Test
	public void usersListed() throws Exception {
		assertTrue(VcHelper.getVcUsernames().toString(), VcHelper.getVcUsernames().contains("administrator"));
	}

	/** Each logger gets the log file handler once, and none when no log file could be made. */
	@Test
	public void fileHandlerAddedOnce() {
		// Building two Vlans must attach the file handler to Vlan's logger once, not once per
		// instance.
		new Vlan();
		new Vlan();
		assertEquals(1, Collections.frequency(Arrays.asList(Logger.getLogger(Vlan.class.getName()).getHandlers()),
				ApplicationHelper.getFileHandler()));
		FileHandler fh = ApplicationHelper.getFileHandler();
		// With no file handler set, building a Datastore must not fail; finally puts the old
		// handler back so later tests keep logging.
		ApplicationHelper.setFileHandler(null);
		try {
			new Datastore();
		} finally {
			ApplicationHelper.setFileHandler(fh);
		}
	}

	@Test
	public void hostFoundByIp() throws Exception {
		Host h = VcHelper.searchInventoryHostObject("127.0.1.2");
		assertEquals("127.0.1.2", h.getIp());
		assertEquals("DC0", h.getDatacenter().getPath());
		// An IP that no host has gives null rather than an exception.
		assertNull(VcHelper.searchInventoryHostObject("127.0.9.9"));
		assertTrue(VcHelper.checkHost(new Host("127.0.1.3")));
	}

	@Test
	public void portGroupAddReconfigureRemove() throws Exception {
		String pg = "pg" + SFX;
		// addPortgroup returns 0 on success and a nonzero value when the name already exists.
		assertEquals(0, VcHelper.addPortgroup(HOST, "vSwitch0", pg, 10));
		assertNotEquals(0, VcHelper.addPortgroup(HOST, "vSwitch0", pg, 10));
		assertEquals(0, VcHelper.reconfigPortgroup(HOST, "vSwitch0", pg, 20));
		assertEquals(20, vlanOf(pg));
		assertEquals(0, VcHelper.removePortgroup(HOST, pg));
		// Once the group is removed, vlanOf no longer finds it and returns -1.
		assertEquals(-1, vlanOf(pg));
		assertNotEquals(0, VcHelper.removePortgroup(HOST, pg));
		// An unknown host gives -1 from both add and reconfigure.
		assertEquals(-1, VcHelper.addPortgroup(new Host("127.0.9.9"), "vSwitch0", pg, 10));
		assertEquals(-1, VcHelper.reconfigPortgroup(new Host("127.0.9.9"), "vSwitch0", pg, 10));
	}

	/**
	 * Scans the host's port groups for an exact name match and returns its VLAN id, or -1 when
	 * there is none.
	 */
	private static int vlanOf(String pg) throws Exception {
		for (Vlan v : VcHelper.getPortGroups(HOST)) {
			if (v.getName().equals(pg)) {
				return v.getId();
			}
		}
		return -1;
	}

	@Test
	public void ovfImportCodes() throws Exception {
		File dir = Files.createTempDirectory("ovf").toFile();
		String rasd = "http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_ResourceAllocationSettingData";
		String vssd = "http://schemas.dmtf.org/wbem/wscim/1/cim-schema/2/CIM_VirtualSystemSettingData";
		// A minimal OVF descriptor: one disk of 1 unit of byte * 2^20, that is 1 MiB, backed by
		// vsm.vmdk, a SCSI controller of subtype lsilogic, and an E1000 NIC on network Control.
		Files.write(new File(dir, "vsm.ovf").toPath(), ("<Envelope xmlns=\"http://schemas.dmtf.org/ovf/envelope/1\" "
				+ "xmlns:ovf=\"http://schemas.dmtf.org/ovf/envelope/1\" xmlns:rasd=\"" + rasd + "\">"
				+ "<References><File ovf:href=\"vsm.vmdk\" ovf:id=\"f1\" ovf:size=\"512\"/></References>"
				+ "<DiskSection><Info/><Disk ovf:capacity=\"1\" ovf:capacityAllocationUnits=\"byte * 2^20\" "
				+ "ovf:diskId=\"d1\" ovf:fileRef=\"f1\"/></DiskSection>"
				+ "<NetworkSection><Info/><Network ovf:name=\"Control\"/></NetworkSection>"
				+ "<VirtualSystem ovf:id=\"vsm\"><Info/><VirtualHardwareSection><Info/><System><vssd:VirtualSystemType "
				+ "xmlns:vssd=\"" + vssd + "\">vmx-07</vssd:VirtualSystemType></System>"
				+ "<Item><rasd:ElementName>scsi</rasd:ElementName><rasd:InstanceID>1</rasd:InstanceID>"
				+ "<rasd:ResourceSubType>lsilogic</rasd:ResourceSubType><rasd:ResourceType>6</rasd:ResourceType></Item>"
				+ "<Item><rasd:ElementName>disk</rasd:ElementName><rasd:HostResource>ovf:/disk/d1</rasd:HostResource>"
				+ "<rasd:InstanceID>2</rasd:InstanceID><rasd:Parent>1</rasd:Parent><rasd:ResourceType>17</rasd:ResourceType>"
				+ "</Item><Item><rasd:Connection>Control</rasd:Connection><rasd:ElementName>nic</rasd:ElementName>"
				+ "<rasd:InstanceID>3</rasd:InstanceID><rasd:ResourceSubType>E1000</rasd:ResourceSubType>"
				+ "<rasd:ResourceType>10</rasd:ResourceType></Item>"
				+ "</VirtualHardwareSection></VirtualSystem></Envelope>").getBytes());
		// The disk file is 512 bytes, matching ovf:size 512 in References.
		Files.write(new File(dir, "vsm.vmdk").toPath(), new byte[512]);
		Files.write(new File(dir, "bad.ovf").toPath(), "not a descriptor".getBytes());
		Datastore ds = VcHelper.getDatastores(HOST).get(0);
		KeyValue[] props = new KeyValue[0];
		String name = "vsm" + SFX;
		// Return codes: -3 for an unparsable descriptor, -1 for an unknown host and 0 on success;
		// the imported VM is deleted at the end.
		assertEquals(-3, VcHelper.importVApp(HOST, new File(dir, "bad.ovf").getPath(), name, ds, props, false));
		assertEquals(-1, VcHelper.importVApp(new Host("127.0.9.9"), new File(dir, "vsm.ovf").getPath(), name, ds, props,
				false));
		assertEquals(0, VcHelper.importVApp(HOST, new File(dir, "vsm.ovf").getPath(), name, ds, props, false));
		assertNotNull(VcHelper.getVMByName(name));
		VcHelper.deleteVms(Collections.singletonList(VcHelper.getVMByName(name)));
	}

	@Test
	public void extensionRegisterThenUnregister() throws Exception {
		ExtensionInfo x = new ExtensionInfo();
		x.setKey("test.extension." + SFX);
		x.setVersion("1.0");
		x.setLabel("label");
		x.setSummary("summary");
		x.setServerUrl("http://127.0.0.9/");
		// Register then unregister succeeds; a second unregister of the same key throws, with a
		// fault string in its stack text.
		VcHelper.registerExtension(x);
		VcHelper.unregisterExtension(x);
		try {
			VcHelper.unregisterExtension(x);
			fail();
		} catch (Exception e) {
			assertTrue(ApplicationHelper.stack2string(e).contains("faultString: "));
		}
	}

	@Test
	public void hostAddedToDvs() throws Exception {
		// The switch is created directly through the vim25 API so its uuid can be handed to
		// VcHelper; the final true skips certificate checks.
		ServiceInstance si = new ServiceInstance(new URL("https://127.0.0.1:" + PORT + "/sdk"), "administrator", "vmware",
				true);
		DVSConfigSpec config = new DVSConfigSpec();
		config.setName("dvs" + SFX);
		DVSCreateSpec spec = new DVSCreateSpec();
		spec.setConfigSpec(config);
		// Creates the switch in DC0's network folder and waits for the task, whose result is the
		// new switch's reference.
		Task t = ((Datacenter) si.getSearchIndex().findByInventoryPath("DC0")).getNetworkFolder().createDVS_Task(spec);
		assertEquals(Task.SUCCESS, t.waitForTask());
		DistributedVirtualSwitch dvs = (DistributedVirtualSwitch) MorUtil.createExactManagedEntity(
				si.getServerConnection(), (ManagedObjectReference) t.getTaskInfo().getResult());
		VcHelper.setDvsUuid(dvs.getUuid());
		// addHostDvs joins HOST to the switch named by setDvsUuid; the check compares HOST's
		// managed object id with the switch's first host member.
		VcHelper.addHostDvs(HOST);
		assertEquals(VcHelper.searchInventoryHostObject("127.0.1.1").getMor().get_value(),
				dvs.getSummary().getHostMember()[0].get_value());
		VcHelper.deleteDvs();
	}
}
