/*
 * Checks how VsmInstallationController turns the shared wizard data map into the VSM deployment
 * properties and the SVS domain settings, and how it decides on port-group creation and handles
 * VLAN 0. Each test writes keys into the map from ApplicationHelper.wizData, then calls the
 * controller, and the assertions show the controller reading those same entries. setUp clears the
 * map and seeds domain id 77, telnet on and a datacenter named DC%2f1 before every test.
 */
package com.cisco.n1kv.installerv2.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cisco.n1kv.installerv2.objects.HostNetworkingInfo;
import com.cisco.n1kv.installerv2.objects.Property;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsDomainInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;

import org.junit.Before;
import org.junit.Test;

/**
 * How the VSM's VLANs and port groups are derived from the wizard data the review page leaves.
 */
public class VsmInstallationControllerTest {

	/**
	 * Because setUp clears this map before each test, keys put by one test do not leak into the
	 * next.
	 */
	Map<String, Object> data = ApplicationHelper.wizData.getDataMap();
	VsmInstallationController c = new VsmInstallationController();

	@Before
	public void setUp() throws Exception {
		// Gives the application's loggers a handler that writes to a new temp file before any
		// controller code runs.
		ApplicationHelper.setFileHandler(new FileHandler(File.createTempFile("n1kv", ".log").getPath()));
		data.clear();
		data.put("domainId", "77");
		data.put("telnet", "1");
		Datacenter dc = new Datacenter();
		// The stored name is percent-encoded; generateProps decodes %2f to a slash, which yields
		// DatacenterName DC/1.
		dc.setName("DC%2f1");
		data.put("dcSvs", dc);
	}

	/**
	 * Builds a port-group VLAN entry: a Vlan with an id and the name of the vSwitch that holds it.
	 */
	static Vlan vlan(int id, String vswitch) {
		Vlan v = new Vlan();
		v.setId(id);
		v.setVswitch(vswitch);
		return v;
	}

	/**
	 * Flattens a property list to key and value so assertions can look up by key; a duplicate key
	 * keeps its last value.
	 */
	static Map<String, String> byKey(List<Property> props) {
		Map<String, String> m = new HashMap<String, String>();
		for (Property p : props) {
			m.put(p.getKey(), p.getValue());
		}
		return m;
	}

	@Test
	public void untaggedVlansTakeTheVswitchNativeVlan() {
		// A new control VLAN "0" on vSwitch0 (native 100); no packet VLAN: packet follows control.
		Vswitch vs0 = new Vswitch();
		vs0.setName("vSwitch0");
		data.put("controlVLAN", "0");
		data.put("controlVswitch", vs0);
		data.put("vSwitch0NativeVlan", "100");
		data.put("managementVLAN", vlan(7, "vSwitch0"));
		// true asks for the primary set: control "0" on vSwitch0 resolves through the key
		// vSwitch0NativeVlan to 100, and the management Vlan object gives its own id, 7.
		Map<String, String> p = byKey(c.generateProps(true));
		assertEquals("100", p.get("ControlVlan"));
		assertEquals("100", p.get("PacketVlan"));
		assertEquals("7", p.get("ManagementVlan"));
		// telnet "1" in the map comes out as "True".
		assertEquals("True", p.get("EnableTelnet"));
		assertEquals("DC/1", p.get("DatacenterName"));
		// false asks for the secondary VSM's set, which carries HARole secondary and the same
		// domain id, 77.
		Map<String, String> secondary = byKey(c.generateProps(false));
		assertEquals("secondary", secondary.get("HARole"));
		assertEquals("77", secondary.get("DomainId"));

		// L2 domain: an existing untagged port group on vSwitch1 takes vSwitch1's native VLAN.
		data.put("portgroupConfig", "L2");
		// Here controlVLAN is a Vlan object with id 0, so the native VLAN key is built from its
		// vswitch name: vSwitch1NativeVlan, 5.
		data.put("controlVLAN", vlan(0, "vSwitch1"));
		data.put("vSwitch1NativeVlan", "5");
		data.put("packetVLAN", "12");
		SvsDomainInfo d = c.getSvsDomainInfo();
		assertEquals("5", d.getControlVlan());
		assertEquals("12", d.getPacketVlan());
		// In L3 getSvsDomainInfo reports the mode and the L3 interface and leaves the control VLAN
		// null.
		data.put("portgroupConfig", "L3");
		data.put("l3Interface", "mgmt0");
		d = c.getSvsDomainInfo();
		assertEquals("L3", d.getMode());
		assertEquals("mgmt0", d.getL3intf());
		assertNull(d.getControlVlan());
	}

	@Test
	public void portGroupsToCreateAndVlanZeroForTheSwitch() {
		data.put("primaryHostIP", "127.0.1.1");
		data.put("portgroupConfig", "L3");
		// The primary host info is looked up after primaryHostIP is set; its createVlan flags are
		// changed in place, and the results below depend on them.
		HostNetworkingInfo primary = ApplicationHelper.getPrimaryHostNetworkingInfo();
		primary.control.createVlan = false;
		primary.management.createVlan = false;
		primary.packet.createVlan = true;
		// In L3 there is no packet port group.
		assertFalse(c.isPortGroupCreationRequired("127.0.1.1"));
		// In L2 the packet group, marked for creation, makes the answer true.
		data.put("portgroupConfig", "L2");
		assertTrue(c.isPortGroupCreationRequired("127.0.1.1"));

		// The switch has no VLAN 0: untagged becomes 1, as text or as a port group.
		Vlan existing = vlan(0, "vSwitch0");
		data.put("managementVLAN", "0");
		data.put("controlVLAN", existing);
		data.put("packetVLAN", "12");
		// A nonzero VLAN such as packet 12 is left as it is.
		c.translateVlan0To1ForN1kv();
		assertEquals("1", data.get("managementVLAN"));
		assertEquals(1, existing.getId());
		assertEquals("12", data.get("packetVLAN"));
		// The translation also reaches the primary host's management entry, stored as the string
		// "1".
		assertEquals("1", primary.management.vlan);
	}
}
