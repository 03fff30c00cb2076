// Stand-in for the switch's supervisor VM (VSM), not the real thing: its link to vCenter. On
// `connect` it creates the switch's DVS and one port group per exported port profile through the
// vim25 API (vijava 5.1), as the real switch does.
package stubs.vsm;

import com.vmware.vim25.DVPortgroupConfigSpec;
import com.vmware.vim25.DVSConfigSpec;
import com.vmware.vim25.DVSCreateSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.DistributedVirtualPortgroup;
import com.vmware.vim25.mo.DistributedVirtualSwitch;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.util.MorUtil;

import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VcenterLink {

	final int port;
	final String user, password;

	VcenterLink(int port, String user, String password) {
		this.port = port;
		this.user = user;
		this.password = password;
	}

	/**
	 * Makes sure the DVS and the port groups exist.
	 * @param datacenterPath inventory path of the datacenter ("folder/dc", "/" in a name as "%2f")
	 * @return {dvs uuid, vCenter full name, vCenter instance uuid}
	 */
	String[] sync(String host, String datacenterPath, String dvsName, String extensionKey, List<String> portGroups)
			throws Exception {
		ServiceInstance si = new ServiceInstance(new URL("https://" + host + ":" + port + "/sdk"), user, password, true);
		try {
			ManagedEntity dc = si.getSearchIndex().findByInventoryPath(datacenterPath);
			if (!(dc instanceof Datacenter)) {
				throw new Exception("no datacenter " + datacenterPath);
			}
			Folder net = ((Datacenter) dc).getNetworkFolder();
			DistributedVirtualSwitch dvs = null;
			ManagedEntity[] children = net.getChildEntity();
			for (int i = 0; children != null && i < children.length; i++) {
				if (children[i] instanceof DistributedVirtualSwitch && children[i].getName().equals(dvsName)) {
					dvs = (DistributedVirtualSwitch) children[i];
				}
			}
			if (dvs == null) {
				DVSConfigSpec config = new DVSConfigSpec();
				config.setName(dvsName);
				config.setExtensionKey(extensionKey);
				DVSCreateSpec spec = new DVSCreateSpec();
				spec.setConfigSpec(config);
				Task task = net.createDVS_Task(spec);
				if (!Task.SUCCESS.equals(task.waitForTask())) {
					throw new Exception("DVS creation failed: " + task.getTaskInfo().getError().getLocalizedMessage());
				}
				dvs = (DistributedVirtualSwitch) MorUtil.createExactManagedEntity(si.getServerConnection(),
						(ManagedObjectReference) task.getTaskInfo().getResult());
			}
			Set<String> existing = new HashSet<String>();
			DistributedVirtualPortgroup[] groups = dvs.getPortgroup();
			for (int i = 0; groups != null && i < groups.length; i++) {
				existing.add(groups[i].getName());
			}
			for (String name : portGroups) {
				if (!existing.contains(name)) {
					DVPortgroupConfigSpec pg = new DVPortgroupConfigSpec();
					pg.setName(name);
					pg.setType("earlyBinding");
					pg.setNumPorts(32);
					Task task = dvs.addDVPortgroup_Task(new DVPortgroupConfigSpec[] {pg});
					if (!Task.SUCCESS.equals(task.waitForTask())) {
						// e.g. the name is taken in the datacenter: the switch stays connected
						System.err.println("port group " + name + " failed: "
								+ task.getTaskInfo().getError().getLocalizedMessage());
					}
				}
			}
			return new String[] {dvs.getUuid(), si.getAboutInfo().getFullName(), si.getAboutInfo().getInstanceUuid()};
		} finally {
			si.getServerConnection().logout();
		}
	}
}
