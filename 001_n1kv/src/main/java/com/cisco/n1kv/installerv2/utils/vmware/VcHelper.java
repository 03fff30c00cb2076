/*
 * Everything works through one static vim25 session that initVcHelper opens, so it must succeed
 * before any other call, and a failed login leaves that session null. Read methods turn vijava
 * managed objects into the installer's own Folder, Datacenter, Host, VirtualMachine, Vswitch, Vlan
 * and Datastore objects, which carry the mor that later calls turn back into live entities. Write
 * methods build vim25 spec objects and either call the host network system directly or wait on a
 * Task through run. Failures are raised as RemoteExceptions shaped by fault. The DVS methods need
 * setDvsUuid first, and progress check marks appear only after initProgress.
 */
package com.cisco.n1kv.installerv2.utils.vmware;

import com.cisco.n1kv.installer.wizard.ProgressSummaryPage;
import com.cisco.n1kv.installerv2.objects.HostMgmtInfo;
import com.cisco.n1kv.installerv2.objects.HostNetworkingInfo;
import com.cisco.n1kv.installerv2.objects.PortGroup;
import com.cisco.n1kv.installerv2.objects.Property;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Cluster;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datastore;
import com.cisco.n1kv.installerv2.utils.vmware.objects.ExtensionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.HostPortgroup;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VirtualMachine;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.cisco.n1kv.installerv2.wizard.pages.ReviewConfigurationPage;
import com.vmware.vim25.*;
import com.vmware.vim25.mo.*;
import com.vmware.vim25.mo.util.MorUtil;
import com.vmware.vim25.ws.SoapFaultException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The vCenter layer of both installer generations (vim25 API through vijava). All state is static:
 * callers use the class and the ApplicationHelper instance alike. Hosts are found by the IP or name
 * they carry, never by their mor. Int results: 0 ok, -1 host not found, anything else failed.
 */
public class VcHelper {

	private static Logger N1KVLogger = Logger.getLogger(VcHelper.class.getName());

	/**
	 * Null until initVcHelper succeeds, and set back to null when a login fails; every vCenter
	 * call goes through it.
	 */
	private static ServiceInstance si;
	/**
	 * The address and port are kept after connecting because importVApp puts them into the upload
	 * URLs that a lease hands back.
	 */
	private static String vcUrl;
	private static String vcUser;
	private static int vcPort;
	/**
	 * Used by addHostDvs, autonomousMoveToDvs, proxySwitch and deleteDvs; only setDvsUuid sets it.
	 */
	private static String dvsUuid;
	/** The progress tracker of either generation; its check marks are raised by setter name. */
	private static Object tracker;
	/** Names of the VMs this session deployed, last one last. */
	private static ArrayList<String> deployed = new ArrayList<String>();

	/**
	 * Holds no state of its own; an instance reaches the same static fields as the class does.
	 */
	public VcHelper() {
	}

	/**
	 * Adds the installer's file handler to this class's logger, so its records go to the installer
	 * log.
	 */
	public static void setHandler() {
		ApplicationHelper.addFileHandler(N1KVLogger);
	}

	// ---- connection and plumbing

	public static void initVcHelper(String url, String user, String pass, String vmName, String hostName, int port)
			throws Exception {
		// These are stored before the connection attempt, so they stay set even when the login
		// fails.
		vcUrl = url;
		vcUser = user;
		vcPort = port;
		try {
			si = new ServiceInstance(new URL("https://" + url + ":" + port + "/sdk"), user, pass, true);
		} catch (Exception e) {
			// Cleared so that later calls cannot go on using an earlier session after this login
			// has failed.
			si = null;
			throw fault(e);
		}
	}

	public static boolean validateVcSever() throws Exception {
		// A vCenter reports the API type VirtualCenter; a standalone ESX host reports another type
		// and gives false.
		return "VirtualCenter".equals(si.getAboutInfo().getApiType());
	}

	public static String getVcUser() {
		return vcUser;
	}

	public static List<String> getVcUsernames() throws Exception {
		List<String> names = new ArrayList<String>();
		// No domain and no group filter are given, and findUsers is true while findGroups is
		// false, so only user principals are collected.
		for (UserSearchResult u : arr(si.getUserDirectory().retrieveUserGroups(null, "", null, null, false, true, false))) {
			names.add(u.getPrincipal());
		}
		return names;
	}

	public static void setDvsUuid(String uuid) {
		dvsUuid = uuid;
	}

	/**
	 * The two overloads serve the two wizard generations; both land in tracker so that flag can
	 * raise check marks by name on either one.
	 */
	public static void initProgress(ReviewConfigurationPage.ProgressThread pt) {
		tracker = pt;
	}

	public static void initProgress(ProgressSummaryPage.ProgressThread pt) {
		tracker = pt;
	}

	/**
	 * Looks up a public method with the given name and a single boolean parameter on the tracker,
	 * then calls it with true.
	 */
	private static void flag(String setter) {
		try {
			// With no tracker registered, raising a flag does nothing.
			if (tracker != null) {
				tracker.getClass().getMethod(setter, boolean.class).invoke(tracker, true);
			}
		} catch (Exception e) {
			// A missing setter or a failing call is only logged, so a check mark can never break
			// the step that raised it.
			N1KVLogger.warning(ApplicationHelper.stack2string(e));
		}
	}

	/**
	 * The failure as callers parse it: "faultString: <message>" on a line of its own (and for a
	 * missing privilege "NoPermissionFault: <privilegeId>X</privilegeId>"), the cause chained.
	 */
	private static RemoteException fault(Exception e, String text) {
		// The text is chosen in this order: the SOAP fault string, fixed messages for a bad login
		// and a denied permission, the simple class name of any other vim25 fault, and otherwise
		// the exception's own string.
		if (text == null) {
			text = e instanceof SoapFaultException ? ((SoapFaultException) e).getFaultString()
					: e instanceof InvalidLogin ? "Cannot complete login due to an incorrect user name or password."
					: e instanceof NoPermission ? "Permission to perform this operation was denied."
					: e instanceof MethodFault ? e.getClass().getSimpleName() : String.valueOf(e);
		}
		String perm = e instanceof NoPermission
				? "NoPermissionFault: <privilegeId>" + ((NoPermission) e).getPrivilegeId() + "</privilegeId>\n" : "";
		// Line breaks in the text become spaces so the faultString stays on one line; for example
		// fault(null, "Host esx1 not found") yields "\nfaultString: Host esx1 not found\n".
		return new RemoteException("\nfaultString: " + text.replace('\n', ' ') + "\n" + perm, e);
	}

	private static RemoteException fault(Exception e) {
		// Exceptions that fault has already shaped pass through untouched, so nested catch blocks
		// such as the one in configure do not wrap them a second time; String.valueOf guards
		// against a null message.
		if (e instanceof RemoteException && String.valueOf(e.getMessage()).contains("faultString: ")) {
			return (RemoteException) e;
		}
		return fault(e, null);
	}

	/** Waits for the task; its fault is thrown with the fault text. */
	private static Object run(Task t) throws Exception {
		// waitForTask blocks until the task ends; any state other than success is raised, with
		// "Task failed" when the task carries no error.
		if (!Task.SUCCESS.equals(t.waitForTask())) {
			LocalizedMethodFault err = t.getTaskInfo().getError();
			throw fault(err == null ? null : err.getFault(), err == null ? "Task failed" : err.getLocalizedMessage());
		}
		// The task's result object, for example the HostPatchManagerResult that isVibInstalled
		// inspects.
		return t.getTaskInfo().getResult();
	}

	/**
	 * vim25 returns null instead of an empty array, so every loop over an array result goes
	 * through here and needs no null check.
	 */
	private static <T> List<T> arr(T[] a) {
		return a == null ? Collections.<T>emptyList() : Arrays.asList(a);
	}

	private static ManagedEntity entity(ManagedObjectReference mor) {
		// Produces the vijava subclass that matches the mor's type, bound to the current session;
		// callers cast the result to the type they expect.
		return MorUtil.createExactManagedEntity(si.getServerConnection(), mor);
	}

	/** The host named by h.getIp(): host name first, then a vmknic address. */
	private static HostSystem find(Host h) throws RemoteException {
		if (h == null || h.getIp() == null) {
			return null;
		}
		InventoryNavigator nav = new InventoryNavigator(si.getRootFolder());
		// The by-name search is taken only when the returned entity's name is exactly the
		// argument.
		ManagedEntity e = nav.searchManagedEntity("HostSystem", h.getIp());
		if (e != null && e.getName().equals(h.getIp())) {
			return (HostSystem) e;
		}
		// Fallback for hosts registered under a name: every host in the inventory is scanned, and
		// the first whose vmknic has this IP address wins.
		for (ManagedEntity m : arr(nav.searchManagedEntities("HostSystem"))) {
			HostConfigInfo c = ((HostSystem) m).getConfig();
			// Hosts with no configuration or network info are skipped rather than failing the
			// scan.
			for (HostVirtualNic n : arr(c == null || c.getNetwork() == null ? null : c.getNetwork().getVnic())) {
				if (n.getSpec().getIp() != null && h.getIp().equals(n.getSpec().getIp().getIpAddress())) {
					return (HostSystem) m;
				}
			}
		}
		return null;
	}

	private static HostSystem need(Host h) throws RemoteException {
		HostSystem hs = find(h);
		// Unlike find, this raises a shaped fault, which is why methods that throw use need while
		// the int-returning ones use find and return -1.
		if (hs == null) {
			throw fault(null, "Host " + (h == null ? null : h.getIp()) + " not found");
		}
		return hs;
	}

	private static HostNetworkInfo net(HostSystem hs) {
		return hs.getConfig().getNetwork();
	}

	/**
	 * Gives the spec of the first port group with exactly this name, or null; undoMigration relies
	 * on the null to decide that a port group must be created.
	 */
	private static HostPortGroupSpec portgroup(HostNetworkInfo net, String name) {
		for (HostPortGroup pg : arr(net.getPortgroup())) {
			if (pg.getSpec().getName().equals(name)) {
				return pg.getSpec();
			}
		}
		return null;
	}

	/**
	 * Returns the live spec object, which autonomousMoveToDvs and undoMigration edit in place and
	 * send back as the new vSwitch configuration.
	 */
	private static HostVirtualSwitchSpec vswitchSpec(HostNetworkInfo net, String name) {
		for (HostVirtualSwitch s : arr(net.getVswitch())) {
			if (s.getName().equals(name)) {
				return s.getSpec();
			}
		}
		return null;
	}

	private static com.vmware.vim25.mo.Datacenter dcOf(ManagedEntity e) {
		// Climbs parent links until it reaches a Datacenter; the result is null when no ancestor
		// is one.
		while (e != null && !(e instanceof com.vmware.vim25.mo.Datacenter)) {
			e = e.getParent();
		}
		return (com.vmware.vim25.mo.Datacenter) e;
	}

	/**
	 * Rebuilds the folder chain upward and stops at the first parent that is not a Folder.
	 */
	private static Folder toFolder(ManagedEntity f) {
		Folder x = new Folder("");
		x.setName(f.getName());
		x.setMor(f.getMOR());
		if (f.getParent() instanceof com.vmware.vim25.mo.Folder) {
			x.setParent(toFolder(f.getParent()));
		}
		return x;
	}

	private static Datacenter toDc(com.vmware.vim25.mo.Datacenter d, Folder parent) {
		Datacenter dc = new Datacenter();
		dc.setName(d.getName());
		dc.setMor(d.getMOR());
		// A parent passed in while the tree is being built is reused; otherwise the folder chain
		// is rebuilt from vCenter.
		dc.setParent(parent != null ? parent : toFolder(d.getParent()));
		return dc;
	}

	private static Host toHost(HostSystem hs, Datacenter dc) {
		// The host's inventory name becomes the Host's IP, so find later matches it through the
		// by-name search.
		Host h = new Host(hs.getName());
		h.setMor(hs.getMOR());
		h.setDatacenter(dc != null ? dc : toDc(dcOf(hs), null));
		return h;
	}

	private static VirtualMachine toVm(com.vmware.vim25.mo.VirtualMachine v, Datacenter dc) {
		VirtualMachine vm = new VirtualMachine();
		vm.setName(v.getName());
		vm.setMor(v.getMOR());
		// The owning host comes from the VM's runtime host reference and shares the datacenter
		// given here.
		vm.setHost(toHost((HostSystem) entity(v.getRuntime().getHost()), dc));
		return vm;
	}

	private static com.vmware.vim25.mo.VirtualMachine vmOf(VirtualMachine vm) {
		return (com.vmware.vim25.mo.VirtualMachine) entity(vm.getMor());
	}

	private static com.vmware.vim25.mo.VirtualMachine vmOn(HostSystem hs, String name) throws RemoteException {
		// Only VMs registered on this host are searched, and the first one with exactly the given
		// name is returned.
		for (com.vmware.vim25.mo.VirtualMachine v : arr(hs.getVms())) {
			if (v.getName().equals(name)) {
				return v;
			}
		}
		return null;
	}

	// ---- inventory reads

	public static Folder getInventory() {
		// The root node mirrors the vCenter root folder and has an empty name; on an error the
		// tree built so far is returned.
		Folder root = new Folder("");
		ArrayList<Datacenter> all = new ArrayList<Datacenter>();
		try {
			addChildren(si.getRootFolder(), root, all);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		// The flat datacenter list is stored even after a failure, so it may be partial or empty.
		ApplicationHelper.setData("allDatacenters", all);
		return root;
	}

	private static void addChildren(com.vmware.vim25.mo.Folder f, Folder node, ArrayList<Datacenter> all)
			throws RemoteException {
		// Datacenters go into the node's subdc list and the flat list, folders into its subhosts
		// with recursion, and any other child entity is skipped.
		for (ManagedEntity e : arr(f.getChildEntity())) {
			if (e instanceof com.vmware.vim25.mo.Datacenter) {
				Datacenter dc = toDc((com.vmware.vim25.mo.Datacenter) e, node);
				node.getSubdc().add(dc);
				all.add(dc);
				// A null parent makes the datacenter's top-level hosts attach to the datacenter
				// itself.
				addHosts(((com.vmware.vim25.mo.Datacenter) e).getHostFolder(), dc, null);
			} else if (e instanceof com.vmware.vim25.mo.Folder) {
				Folder sub = new Folder("");
				sub.setName(e.getName());
				sub.setMor(e.getMOR());
				sub.setParent(node);
				node.getSubhosts().add(sub);
				addChildren((com.vmware.vim25.mo.Folder) e, sub, all);
			}
		}
	}

	private static void addHosts(com.vmware.vim25.mo.Folder f, Datacenter dc, Folder parent) throws RemoteException {
		for (ManagedEntity e : arr(f.getChildEntity())) {
			Host h;
			// The cluster check has to come before the ComputeResource check because a cluster is
			// also a ComputeResource.
			if (e instanceof ClusterComputeResource) {
				Cluster c = new Cluster("");
				c.setName(e.getName());
				c.setMor(e.getMOR());
				for (HostSystem hs : arr(((ClusterComputeResource) e).getHosts())) {
					// The cluster lists its members by host name, the same value that find
					// matches.
					c.getIps().add(hs.getName());
				}
				ComputeResourceConfigInfo cfg = ((ClusterComputeResource) e).getConfigurationEx();
				// DRS counts as on only when the configuration is a ClusterConfigInfoEx with a DRS
				// config whose enabled flag is true; a null flag counts as off.
				c.setDrs(cfg instanceof ClusterConfigInfoEx && ((ClusterConfigInfoEx) cfg).getDrsConfig() != null
						&& Boolean.TRUE.equals(((ClusterConfigInfoEx) cfg).getDrsConfig().getEnabled()));
				h = c;
			} else if (e instanceof com.vmware.vim25.mo.Folder) {
				Folder sub = new Folder("");
				sub.setName(e.getName());
				sub.setMor(e.getMOR());
				// A top-level host folder gets the null parent, so its own parent link is empty.
				sub.setParent(parent);
				addHosts((com.vmware.vim25.mo.Folder) e, dc, sub);
				h = sub;
			} else if (e instanceof ComputeResource && ((ComputeResource) e).getHosts() != null) {
				// A standalone compute resource stands for its first host.
				h = toHost(((ComputeResource) e).getHosts()[0], dc);
			} else {
				continue;
			}
			h.setDatacenter(dc);
			// Entries at the top level go to the datacenter, nested ones into their folder's
			// subhosts.
			if (parent == null) {
				dc.addHost(h);
			} else {
				parent.getSubhosts().add(h);
			}
		}
	}

	public static ArrayList<Datacenter> getVcDatacenter() {
		ArrayList<Datacenter> list = new ArrayList<Datacenter>();
		try {
			// A failing search is logged and the datacenters found so far are returned.
			for (ManagedEntity e : arr(new InventoryNavigator(si.getRootFolder()).searchManagedEntities("Datacenter"))) {
				list.add(toDc((com.vmware.vim25.mo.Datacenter) e, null));
			}
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		return list;
	}

	/** All hosts of a datacenter, cluster and folder members included (v1). */
	public static ArrayList<Host> getDcHosts(Datacenter dc) throws RemoteException {
		ArrayList<Host> list = new ArrayList<Host>();
		// The navigator searches the whole subtree below the datacenter, which is how hosts inside
		// clusters and folders are reached.
		for (ManagedEntity e : arr(new InventoryNavigator(entity(dc.getMor())).searchManagedEntities("HostSystem"))) {
			list.add(toHost((HostSystem) e, dc));
		}
		return list;
	}

	public static ArrayList<Host> getClusterHosts(Cluster c) throws RuntimeFault, RemoteException {
		ArrayList<Host> list = new ArrayList<Host>();
		// Each member host gets the cluster's datacenter instead of one rebuilt from vCenter.
		for (HostSystem hs : arr(((ClusterComputeResource) entity(c.getMor())).getHosts())) {
			list.add(toHost(hs, c.getDatacenter()));
		}
		return list;
	}

	public static Host searchInventoryHostObject(String ip) {
		try {
			HostSystem hs = find(new Host(ip));
			// A null datacenter makes toHost rebuild it from the host's ancestors; an unknown host
			// or an error both give null.
			return hs == null ? null : toHost(hs, null);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return null;
		}
	}

	/** True when the host is known and connected. */
	public static boolean checkHost(Host h) throws RuntimeFault, RemoteException {
		HostSystem hs = find(h);
		// An unknown host gives false instead of an exception.
		return hs != null && hs.getRuntime().getConnectionState() == HostSystemConnectionState.connected;
	}

	public static ArrayList<VirtualMachine> getVms(Host h) throws RuntimeFault, RemoteException {
		// Raises a fault when the host is unknown; every VM carries the datacenter of the Host
		// passed in.
		HostSystem hs = need(h);
		ArrayList<VirtualMachine> list = new ArrayList<VirtualMachine>();
		for (com.vmware.vim25.mo.VirtualMachine v : arr(hs.getVms())) {
			list.add(toVm(v, h.getDatacenter()));
		}
		return list;
	}

	public static ArrayList<Vswitch> getSwitches(Host h) throws RemoteException {
		HostNetworkInfo net = net(need(h));
		ArrayList<Vswitch> list = new ArrayList<Vswitch>();
		for (HostVirtualSwitch s : arr(net.getVswitch())) {
			Vswitch v = new Vswitch();
			v.setName(s.getName());
			v.setParent(h);
			// A vSwitch names its uplinks by key, and each key is matched to the host's physical
			// NICs to get the device name and the NIC object.
			for (String key : arr(s.getPnic())) {
				for (PhysicalNic p : arr(net.getPnic())) {
					if (p.getKey().equals(key)) {
						v.addPnic(p.getDevice());
						v.addPnicObj(p);
					}
				}
			}
			// The teaming policy is copied only when the vSwitch spec has one.
			HostNetworkPolicy policy = s.getSpec().getPolicy();
			if (policy != null && policy.getNicTeaming() != null) {
				v.setNicTeamingPolicy(policy.getNicTeaming().getPolicy());
			}
			list.add(v);
		}
		return list;
	}

	/** The host's port groups; null when it has none (v1 reads null as "no port groups"). */
	public static ArrayList<Vlan> getPortGroups(Host h) throws RemoteException {
		ArrayList<Vlan> list = new ArrayList<Vlan>();
		// Each Vlan records its VLAN id, its vSwitch name and the Host passed in.
		for (HostPortGroup pg : arr(net(need(h)).getPortgroup())) {
			Vlan v = new Vlan();
			v.setName(pg.getSpec().getName());
			v.setId(pg.getSpec().getVlanId());
			v.setVswitch(pg.getSpec().getVswitchName());
			v.setHost(h);
			list.add(v);
		}
		return list.isEmpty() ? null : list;
	}

	/** Datastores of a host, or of a cluster when given one; each carries the argument as host. */
	public static ArrayList<Datastore> getDatastores(Host h) throws RemoteException {
		ArrayList<Datastore> list = new ArrayList<Datastore>();
		// A Cluster is read through its own mor, and any other Host through find; each datastore's
		// free space is the value vCenter reports in its summary.
		com.vmware.vim25.mo.Datastore[] all = h instanceof Cluster
				? ((ComputeResource) entity(h.getMor())).getDatastores() : need(h).getDatastores();
		for (com.vmware.vim25.mo.Datastore x : arr(all)) {
			Datastore d = new Datastore();
			d.setName(x.getName());
			d.setFreespace(x.getSummary().getFreeSpace());
			d.setMor(x.getMOR());
			d.setHost(h);
			list.add(d);
		}
		return list;
	}

	public static List<String> getPnicNames(Host h) throws RemoteException {
		List<String> names = new ArrayList<String>();
		for (PhysicalNic p : arr(net(need(h)).getPnic())) {
			names.add(p.getDevice());
		}
		return names;
	}

	/**
	 * The management vmknic is the one holding the host's address, else the first one. vmknic and
	 * portGroup hold its port group name, the name retrieveVnics reports in column 0.
	 */
	public static HostMgmtInfo getHostManagementInfo(String hostIp) {
		// Never throws: after a failure the result holds only hostIp.
		HostMgmtInfo m = new HostMgmtInfo();
		m.hostIp = hostIp;
		try {
			HostNetworkInfo net = net(need(new Host(hostIp)));
			HostVirtualNic mgmt = null;
			for (HostVirtualNic n : arr(net.getVnic())) {
				if (mgmt == null || (n.getSpec().getIp() != null && hostIp.equals(n.getSpec().getIp().getIpAddress()))) {
					mgmt = n;
				}
			}
			if (mgmt != null) {
				m.vmknic = mgmt.getPortgroup();
				m.portGroup = mgmt.getPortgroup();
				m.hostSubnet = mgmt.getSpec().getIp() == null ? null : mgmt.getSpec().getIp().getSubnetMask();
				// The vSwitch and VLAN are filled only when the vmknic's port group is a standard
				// one on this host.
				HostPortGroupSpec pg = portgroup(net, mgmt.getPortgroup());
				if (pg != null) {
					m.Vswitch = pg.getVswitchName();
					m.mgmtVlan = pg.getVlanId();
				}
			}
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		return m;
	}

	/** One row per network adapter in device order: {label, Vlan of its port group, its Vswitch}. */
	public static ArrayList<Object[]> getVmPg(VirtualMachine vm, ArrayList<Vlan> pgs, ArrayList<Vswitch> switches) {
		ArrayList<Object[]> rows = new ArrayList<Object[]>();
		for (VirtualDevice d : arr(vmOf(vm).getConfig().getHardware().getDevice())) {
			if (d instanceof VirtualEthernetCard) {
				Vlan pg = null;
				Vswitch vs = null;
				for (int i = 0; pgs != null && i < pgs.size(); i++) {
					// An adapter is matched by the device name of its standard network backing,
					// and the last matching entry wins; an adapter with any other backing gets a
					// null port group and switch.
					if (d.getBacking() instanceof VirtualEthernetCardNetworkBackingInfo && pgs.get(i).getName()
							.equals(((VirtualEthernetCardNetworkBackingInfo) d.getBacking()).getDeviceName())) {
						pg = pgs.get(i);
					}
				}
				// The vSwitch is looked up only after a port group has been found, by the port
				// group's vSwitch name.
				for (int i = 0; pg != null && switches != null && i < switches.size(); i++) {
					if (switches.get(i).getName().equals(pg.getVswitch())) {
						vs = switches.get(i);
					}
				}
				rows.add(new Object[] {d.getDeviceInfo().getLabel(), pg, vs});
			}
		}
		return rows;
	}

	/** The VM of exactly this name, or null. */
	public static VirtualMachine getVMByName(String name) {
		try {
			ManagedEntity e = new InventoryNavigator(si.getRootFolder()).searchManagedEntity("VirtualMachine", name);
			// Search failures are logged and read as not found.
			return e != null && e.getName().equals(name) ? toVm((com.vmware.vim25.mo.VirtualMachine) e, null) : null;
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return null;
		}
	}

	public static VirtualMachine retrieveVirtualMachineByName(String name, ArrayList<Datacenter> dcs) {
		try {
			// Datacenters are searched in list order and the first exact name match is returned
			// with that datacenter; a null list gives null.
			for (int i = 0; dcs != null && i < dcs.size(); i++) {
				ManagedEntity e = new InventoryNavigator(entity(dcs.get(i).getMor())).searchManagedEntity("VirtualMachine", name);
				if (e != null && e.getName().equals(name)) {
					return toVm((com.vmware.vim25.mo.VirtualMachine) e, dcs.get(i));
				}
			}
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		return null;
	}

	public static String[] retrieveHostVendorInfo(String hostIp) throws RemoteException {
		// Raises a fault for an unknown host; the result is {vendor, model}.
		HostSystemInfo info = need(new Host(hostIp)).getHardware().getSystemInfo();
		return new String[] {info.getVendor(), info.getModel()};
	}

	/** One row per vmknic: {port group, ip, device, VLAN id, mac, vSwitch}; never null. */
	public static ArrayList<String[]> retrieveVnics(Host h) {
		ArrayList<String[]> rows = new ArrayList<String[]>();
		try {
			HostNetworkInfo net = net(need(h));
			for (HostVirtualNic n : arr(net.getVnic())) {
				// The VLAN id and vSwitch are null when the vmknic's port group is not a standard
				// one, and the IP is null without an IP spec; an error is logged and the rows
				// built so far are returned.
				HostPortGroupSpec pg = portgroup(net, n.getPortgroup());
				rows.add(new String[] {n.getPortgroup(), n.getSpec().getIp() == null ? null : n.getSpec().getIp().getIpAddress(),
						n.getDevice(), pg == null ? null : Integer.toString(pg.getVlanId()), n.getSpec().getMac(),
						pg == null ? null : pg.getVswitchName()});
			}
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		return rows;
	}

	public static boolean isHostInMaintenanceMode(Host h) {
		try {
			// An unknown host or a failed read is logged and gives false, the same as not in
			// maintenance mode.
			return need(h).getRuntime().isInMaintenanceMode();
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}

	public static boolean isHostConnected(Host h) {
		try {
			// Unknown hosts and errors both give false.
			return checkHost(h);
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}

	/** True for a classic ESX host (with a service console). */
	public static boolean isCostHost(Host h) throws RemoteException {
		HostConfigInfo c = need(h).getConfig();
		// Either the product line id esx or the presence of a service console vmknic is enough.
		return "esx".equals(c.getProduct().getProductLineId()) || c.getNetwork().getConsoleVnic() != null;
	}

	public static boolean hasActiveVms(Host h) {
		// An unknown host or an error gives false after logging, like a host with no powered-on
		// VM.
		try {
			for (com.vmware.vim25.mo.VirtualMachine v : arr(need(h).getVms())) {
				if (v.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn) {
					return true;
				}
			}
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
		}
		return false;
	}

	// ---- host port groups

	private static HostPortGroupSpec pgSpec(String name, int vlan, String vswitch) {
		HostPortGroupSpec spec = new HostPortGroupSpec();
		spec.setName(name);
		spec.setVlanId(vlan);
		spec.setVswitchName(vswitch);
		// The empty policy sets no overrides for the port group.
		spec.setPolicy(new HostNetworkPolicy());
		return spec;
	}

	public static int addPortgroup(Host h, String vswitch, String pg, int vlan) throws RuntimeFault, RemoteException {
		// An unknown host returns -1 without throwing; a refusal from vCenter is logged and gives
		// -2.
		HostSystem hs = find(h);
		if (hs == null) {
			return -1;
		}
		try {
			hs.getHostNetworkSystem().addPortGroup(pgSpec(pg, vlan, vswitch));
			return 0;
		} catch (RemoteException e) {
			// fault is used here only to shape the logged text; nothing is thrown.
			N1KVLogger.severe(ApplicationHelper.stack2string(fault(e)));
			return -2;
		}
	}

	public static int reconfigPortgroup(Host h, String vswitch, String pg, int vlan) throws RuntimeFault, RemoteException {
		HostSystem hs = find(h);
		if (hs == null) {
			return -1;
		}
		try {
			// The port group keeps its name; only its VLAN and vSwitch are taken from the new
			// spec.
			hs.getHostNetworkSystem().updatePortGroup(pg, pgSpec(pg, vlan, vswitch));
			return 0;
		} catch (RemoteException e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(fault(e)));
			return -2;
		}
	}

	public static int removePortgroup(Host h, String pg) throws RemoteException {
		HostSystem hs = find(h);
		if (hs == null) {
			return -1;
		}
		try {
			hs.getHostNetworkSystem().removePortGroup(pg);
			return 0;
		} catch (RemoteException e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(fault(e)));
			return -2;
		}
	}

	// ---- OVF deployment, VM configuration and power

	public static int importVApp(Host h, String ovfPath, String vmName, Datastore ds, KeyValue[] props) throws Exception {
		// Host mode, in which the VM is pinned to the host that h names.
		return importVApp(h, ovfPath, vmName, ds, props, false);
	}

	/**
	 * Deploys the OVF (its networks mapped onto "n1kTemp" or the host's first network) and uploads
	 * its disks; no power-on. 0 ok; -1 invalid host; -2 no networks; -3 invalid descriptor; -4
	 * import failed.
	 */
	public static int importVApp(Host h, String ovfPath, String vmName, Datastore ds, KeyValue[] props,
			boolean isCluster) throws Exception {
		// In cluster mode h's mor is the cluster itself and no host is pinned; in host mode the
		// resource pool comes from the host's parent compute resource.
		HostSystem hs = isCluster ? null : find(h);
		ComputeResource cr = isCluster ? (h.getMor() == null ? null : (ComputeResource) entity(h.getMor()))
				: hs == null ? null : (ComputeResource) hs.getParent();
		if (cr == null) {
			return -1;
		}
		// The candidate networks are those the host sees, or in cluster mode those the cluster
		// sees.
		Network[] nets = hs != null ? hs.getNetworks() : cr.getNetworks();
		if (nets == null || nets.length == 0) {
			return -2;
		}
		// The first network is the fallback target, and the last network named n1kTemp replaces
		// it.
		Network target = nets[0];
		for (Network n : nets) {
			if (n.getName().equals("n1kTemp")) {
				target = n;
			}
		}
		String ovf;
		try {
			// The descriptor is read whole as UTF-8 text; an unreadable file counts as an invalid
			// descriptor, -3.
			ovf = new String(Files.readAllBytes(new File(ovfPath).toPath()), "UTF-8");
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return -3;
		}
		ArrayList<OvfNetworkMapping> maps = new ArrayList<OvfNetworkMapping>();
		// Every Network element, with or without the ovf prefix, whose first attribute is ovf:name
		// is mapped to the target; for example <Network ovf:name="VM Network"> maps "VM Network".
		Matcher m = Pattern.compile("<(?:ovf:)?Network\\s+ovf:name=\"([^\"]+)\"").matcher(ovf);
		while (m.find()) {
			OvfNetworkMapping nm = new OvfNetworkMapping();
			nm.setName(m.group(1));
			nm.setNetwork(target.getMOR());
			maps.add(nm);
		}
		OvfCreateImportSpecParams p = new OvfCreateImportSpecParams();
		p.setEntityName(vmName);
		p.setLocale("");
		p.setDeploymentOption("");
		// The given properties go into the import spec as its property mapping, so the VM is
		// deployed with them already set.
		p.setPropertyMapping(props);
		p.setNetworkMapping(maps.toArray(new OvfNetworkMapping[0]));
		if (hs != null) {
			p.setHostSystem(hs.getMOR());
		}
		OvfCreateImportSpecResult r;
		try {
			r = si.getOvfManager().createImportSpec(ovf, cr.getResourcePool(),
					(com.vmware.vim25.mo.Datastore) entity(ds.getMor()), p);
		} catch (RemoteException e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(fault(e)));
			return -3;
		}
		// Any error in the spec result, or a missing import spec, gives -3 after logging the first
		// error message.
		if (r.getError() != null && r.getError().length > 0 || r.getImportSpec() == null) {
			N1KVLogger.severe("Invalid OVF descriptor: "
					+ (r.getError() == null ? "" : r.getError()[0].getLocalizedMessage()));
			return -3;
		}
		HttpNfcLease lease = null;
		try {
			// The vApp goes into the VM folder of the datacenter above the compute resource; hs is
			// null in cluster mode.
			lease = cr.getResourcePool().importVApp(r.getImportSpec(), dcOf(cr).getVmFolder(), hs);
			// Polls every half second until the lease leaves the initializing state.
			while (lease.getState() == HttpNfcLeaseState.initializing) {
				Thread.sleep(500);
			}
			// A lease that ends in any other state than ready is thrown into the catch below and
			// gives -4.
			if (lease.getState() != HttpNfcLeaseState.ready) {
				throw fault(null, lease.getError() == null ? "Lease failed" : lease.getError().getLocalizedMessage());
			}
			long total = 0;
			long done = 0;
			// The file sizes are summed once so that the progress of all disks can be reported as
			// one percentage.
			for (OvfFileItem fi : arr(r.getFileItem())) {
				total += fi.getSize();
			}
			for (HttpNfcLeaseDeviceUrl du : arr(lease.getInfo().getDeviceUrl())) {
				for (OvfFileItem fi : arr(r.getFileItem())) {
					// File items are paired with lease device URLs by import key; each file's path
					// is relative to the OVF's directory.
					if (fi.getDeviceId().equals(du.getImportKey())) {
						// The lease URLs carry a * in place of the host, which is replaced by the
						// vCenter address and port; done is carried from one upload into the next.
						done = upload(lease, du.getUrl().replace("://*/", "://" + vcUrl + ":" + vcPort + "/"),
								new File(new File(ovfPath).getParentFile(), fi.getPath()), fi.isCreate(), done, total);
					}
				}
			}
			lease.httpNfcLeaseComplete();
		} catch (Exception e) {
			// Any failure is logged and the lease is aborted; a failing abort is only logged, and
			// the result is -4.
			N1KVLogger.severe(ApplicationHelper.stack2string(fault(e)));
			try {
				if (lease != null) {
					lease.httpNfcLeaseAbort(null);
				}
			} catch (Exception e2) {
				N1KVLogger.warning(ApplicationHelper.stack2string(e2));
			}
			return -4;
		}
		// Only successful imports are recorded; configVSM(String) and removeOvf act on this list.
		deployed.add(vmName);
		return 0;
	}

	private static long upload(HttpNfcLease lease, String url, File f, boolean create, long done, long total)
			throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		// Chunked streaming sends the disk in 64 KiB pieces instead of buffering it whole; a
		// create item is sent with PUT, any other with POST.
		c.setChunkedStreamingMode(64 * 1024);
		c.setRequestMethod(create ? "PUT" : "POST");
		// The session cookie authenticates the upload on the vCenter connection.
		c.setRequestProperty("Cookie", si.getServerConnection().getVimService().getWsc().getCookie());
		c.setRequestProperty("Content-Type", "application/x-vnd.vmware-streamVmdk");
		try {
			try (OutputStream out = c.getOutputStream(); InputStream in = new FileInputStream(f)) {
				byte[] buf = new byte[64 * 1024];
				int percent = -1;
				// done grows by each chunk after it is written, so the returned total includes
				// this whole file.
				for (int n; (n = in.read(buf)) > 0; done += n) {
					out.write(buf, 0, n);
					// Progress is sent only when the whole percentage changes; with a total of
					// 1000 bytes and 250-byte chunks the lease receives 25, 50, 75 and 100.
					if (total > 0 && (done + n) * 100 / total != percent) {
						percent = (int) ((done + n) * 100 / total);
						lease.httpNfcLeaseProgress(percent);
					}
				}
			}
			// The response is read only after the stream has closed, and any code of 300 or more
			// is raised as a fault.
			if (c.getResponseCode() >= 300) {
				throw fault(null, "Upload of " + f.getName() + " failed: HTTP " + c.getResponseCode());
			}
			return done;
		} finally {
			// The connection is released on success and on failure alike.
			c.disconnect();
		}
	}

	/** Port group names for NICs 1-3 (control, management, packet) from the wizard data. */
	private static String[] pgNames(String hostIp) {
		HostNetworkingInfo info = hostIp == null ? null : ApplicationHelper.getNetworkingInfo(hostIp);
		// Without networking info for the host, all three entries are null and the names come from
		// the wizard data alone.
		PortGroup[] pgs = info == null ? new PortGroup[3] : new PortGroup[] {info.control, info.management, info.packet};
		String[] roles = {"control", "management", "packet"};
		String[] names = new String[3];
		for (int i = 0; i < 3; i++) {
			Object vlan = ApplicationHelper.getData(roles[i] + "VLAN");
			// Per role, the port group name from the networking info wins, then the name of a Vlan
			// stored under controlVLAN, managementVLAN or packetVLAN, then the string stored under
			// controlName, managementName or packetName; the result may still be null.
			names[i] = pgs[i] != null && pgs[i].name != null ? pgs[i].name
					: vlan instanceof Vlan ? ((Vlan) vlan).getName() : (String) ApplicationHelper.getData(roles[i] + "Name");
		}
		return names;
	}

	/** Rebinds NICs 1..n to the named port groups (standard ones, or the DVS's when given). */
	private static void setNics(com.vmware.vim25.mo.VirtualMachine v, String[] pgs, DistributedVirtualSwitch dvs)
			throws Exception {
		ArrayList<VirtualDeviceConfigSpec> specs = new ArrayList<VirtualDeviceConfigSpec>();
		// The networks come from the host the VM currently runs on.
		Network[] nets = ((HostSystem) entity(v.getRuntime().getHost())).getNetworks();
		int i = 0;
		for (VirtualDevice d : arr(v.getConfig().getHardware().getDevice())) {
			// i counts Ethernet cards, so the nth card gets pgs[n-1]; a null entry leaves its card
			// as it is, and cards past the array are skipped. With {"a", null, "b"}, card 1 goes
			// to a, card 2 is kept and card 3 goes to b.
			if (!(d instanceof VirtualEthernetCard) || i >= pgs.length || pgs[i++] == null) {
				continue;
			}
			if (dvs == null) {
				VirtualEthernetCardNetworkBackingInfo b = new VirtualEthernetCardNetworkBackingInfo();
				b.setDeviceName(pgs[i - 1]);
				for (Network n : arr(nets)) {
					// The network mor is set from a standard network of that name, ignoring DVS
					// port groups with the same name; with no match only the device name is set.
					if (n.getName().equals(pgs[i - 1]) && !(n instanceof DistributedVirtualPortgroup)) {
						b.setNetwork(n.getMOR());
					}
				}
				d.setBacking(b);
			} else {
				DistributedVirtualSwitchPortConnection c = new DistributedVirtualSwitchPortConnection();
				c.setSwitchUuid(dvs.getUuid());
				// Raises a fault when the DVS has no port group of that name.
				c.setPortgroupKey(dvPortgroup(dvs, pgs[i - 1]));
				VirtualEthernetCardDistributedVirtualPortBackingInfo b = new VirtualEthernetCardDistributedVirtualPortBackingInfo();
				b.setPort(c);
				d.setBacking(b);
			}
			// The edit spec carries the whole existing device with only its backing changed.
			specs.add(edit(d));
		}
		VirtualMachineConfigSpec cs = new VirtualMachineConfigSpec();
		cs.setDeviceChange(specs.toArray(new VirtualDeviceConfigSpec[0]));
		// All cards are changed in one reconfigure task.
		run(v.reconfigVM_Task(cs));
	}

	private static VirtualDeviceConfigSpec edit(VirtualDevice d) {
		VirtualDeviceConfigSpec s = new VirtualDeviceConfigSpec();
		s.setOperation(VirtualDeviceConfigSpecOperation.edit);
		s.setDevice(d);
		return s;
	}

	/** Sets the vApp properties, adding those the VM does not have yet. */
	private static void setProps(com.vmware.vim25.mo.VirtualMachine v, List<Property> props) throws Exception {
		VmConfigInfo have = v.getConfig().getVAppConfig();
		List<VAppPropertyInfo> infos = arr(have == null ? null : have.getProperty());
		int next = 0;
		for (VAppPropertyInfo i : infos) {
			// New properties need unused keys, so numbering starts one past the largest key in
			// use; keys 0, 1 and 4 make the first new key 5.
			next = Math.max(next, i.getKey() + 1);
		}
		ArrayList<VAppPropertySpec> specs = new ArrayList<VAppPropertySpec>();
		for (Property p : props) {
			VAppPropertySpec s = new VAppPropertySpec();
			s.setOperation(ArrayUpdateOperation.add);
			VAppPropertyInfo info = null;
			for (VAppPropertyInfo i : infos) {
				// A property already present under the same id is edited in place, the last such
				// match winning; any other property is added as a string.
				if (i.getId().equals(p.getKey())) {
					info = i;
					s.setOperation(ArrayUpdateOperation.edit);
				}
			}
			if (info == null) {
				info = new VAppPropertyInfo();
				info.setKey(next++);
				info.setId(p.getKey());
				info.setType("string");
			}
			info.setValue(p.getValue());
			s.setInfo(info);
			specs.add(s);
		}
		// With nothing to change, no reconfigure task is started.
		if (!specs.isEmpty()) {
			VmConfigSpec vc = new VmConfigSpec();
			vc.setProperty(specs.toArray(new VAppPropertySpec[0]));
			VirtualMachineConfigSpec cs = new VirtualMachineConfigSpec();
			cs.setVAppConfig(vc);
			run(v.reconfigVM_Task(cs));
		}
	}

	private static int configure(com.vmware.vim25.mo.VirtualMachine v, List<Property> props, String[] pgs)
			throws Exception {
		try {
			// NICs are rebound before properties are written, and each check mark is raised only
			// after its step has succeeded.
			setNics(v, pgs, null);
			flag("setCheckStatusVirtDeviceFlag");
			setProps(v, props);
			flag("setCheckStatusPropSpecFlag");
			return 0;
		} catch (Exception e) {
			// Any failure is rethrown as a shaped fault, so the method either returns 0 or throws.
			throw fault(e);
		}
	}

	/** Before the first boot: NICs onto the control/management/packet port groups, then the properties. */
	public static int configVSM(VirtualMachine vm, ArrayList<Property> props) throws Exception {
		// The VM's host name serves as the key for the networking info in the wizard data.
		return configure(vmOf(vm), props, pgNames(vm.getHost() == null ? null : vm.getHost().getIp()));
	}

	/** v1: the VM last deployed on the host, powered off, configured and powered on again. */
	public static int configVSM(String hostIp, ArrayList<Property> props) throws Exception {
		HostSystem hs = find(new Host(hostIp));
		if (hs == null) {
			return -1;
		}
		// The name is the VM this session deployed last, or the wizard's virtualMachineName when
		// none has been deployed.
		com.vmware.vim25.mo.VirtualMachine v = vmOn(hs, deployed.isEmpty()
				? (String) ApplicationHelper.getData("virtualMachineName") : deployed.get(deployed.size() - 1));
		if (v == null) {
			// 1 means the host has no VM of that name.
			return 1;
		}
		// The VM is powered off only when it is running, but the power check mark is raised either
		// way.
		if (v.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn) {
			run(v.powerOffVM_Task());
		}
		flag("setCheckStatusPowerFlag");
		// A failure here throws, so the VM stays powered off and the restart mark is not raised.
		configure(v, props, pgNames(hostIp));
		run(v.powerOnVM_Task(null));
		flag("setCheckStatusRestartFlag");
		return 0;
	}

	public static int configSecondaryVSM(VirtualMachine vm, ArrayList<Property> props, String[] portgroups)
			throws Exception {
		// The caller names the port groups for NICs 1 to 3 instead of having them taken from the
		// wizard data.
		return configure(vmOf(vm), props, portgroups);
	}

	public static int powerOnVapp(VirtualMachine vm) throws Exception {
		try {
			run(vmOf(vm).powerOnVM_Task(null));
			return 0;
		} catch (Exception e) {
			throw fault(e);
		}
	}

	/**
	 * An unknown host throws, while a missing VM returns 1.
	 */
	public static int powerOnVapp(Host h, String vmName) throws Exception {
		com.vmware.vim25.mo.VirtualMachine v = vmOn(need(h), vmName);
		if (v == null) {
			return 1;
		}
		run(v.powerOnVM_Task(null));
		return 0;
	}

	public static void powerOffVms(List<VirtualMachine> vms) throws Exception {
		for (VirtualMachine vm : vms) {
			// Only running VMs are powered off, one after another; the first failure stops the
			// loop.
			if (vmOf(vm).getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn) {
				run(vmOf(vm).powerOffVM_Task());
			}
		}
	}

	public static void deleteVms(List<VirtualMachine> vms) throws Exception {
		for (VirtualMachine vm : vms) {
			// VMs are destroyed in list order, and the first failure leaves the rest in place.
			run(vmOf(vm).destroy_Task());
		}
	}

	public static void disconnectVirtualCdrom(VirtualMachine vm) throws Exception {
		com.vmware.vim25.mo.VirtualMachine v = vmOf(vm);
		ArrayList<VirtualDeviceConfigSpec> specs = new ArrayList<VirtualDeviceConfigSpec>();
		for (VirtualDevice d : arr(v.getConfig().getHardware().getDevice())) {
			// Every CD-ROM that has connection settings is disconnected now and is set not to
			// connect at the next power-on.
			if (d instanceof VirtualCdrom && d.getConnectable() != null) {
				d.getConnectable().setConnected(false);
				d.getConnectable().setStartConnected(false);
				specs.add(edit(d));
			}
		}
		VirtualMachineConfigSpec cs = new VirtualMachineConfigSpec();
		cs.setDeviceChange(specs.toArray(new VirtualDeviceConfigSpec[0]));
		run(v.reconfigVM_Task(cs));
	}

	/** Blanks the vApp properties (the temporary password among them) of the VMs deployed on the host. */
	public static int removeOvf(String hostIp) throws Exception {
		HostSystem hs = find(new Host(hostIp));
		if (hs == null) {
			return -1;
		}
		try {
			// A recorded VM that is not on this host yields no properties and is skipped.
			for (String name : deployed) {
				com.vmware.vim25.mo.VirtualMachine v = vmOn(hs, name);
				VmConfigInfo have = v == null ? null : v.getConfig().getVAppConfig();
				ArrayList<Property> blank = new ArrayList<Property>();
				for (VAppPropertyInfo i : arr(have == null ? null : have.getProperty())) {
					// Ids are kept and only the values are replaced, so each property becomes an
					// edit in setProps.
					blank.add(new Property(i.getId(), ""));
				}
				if (!blank.isEmpty()) {
					setProps(v, blank);
				}
			}
		} catch (Exception e) {
			throw fault(e);
		}
		// The cleanup mark is raised only after every VM has been handled.
		flag("setCleanupRemoveFlag");
		return 0;
	}

	public static void setAntiAffinity(Cluster c, String ruleName, VirtualMachine vm1, VirtualMachine vm2)
			throws Exception {
		ClusterAntiAffinityRuleSpec rule = new ClusterAntiAffinityRuleSpec();
		rule.setName(ruleName);
		rule.setEnabled(true);
		// The rule keeps exactly these two VMs apart.
		rule.setVm(new ManagedObjectReference[] {vm1.getMor(), vm2.getMor()});
		ClusterRuleSpec s = new ClusterRuleSpec();
		s.setOperation(ArrayUpdateOperation.add);
		s.setInfo(rule);
		ClusterConfigSpecEx cs = new ClusterConfigSpecEx();
		cs.setRulesSpec(new ClusterRuleSpec[] {s});
		// The modify flag of true merges this rule into the cluster's existing configuration.
		run(((ClusterComputeResource) entity(c.getMor())).reconfigureComputeResource_Task(cs, true));
	}

	/** The VMs start with the host, in list order. */
	public static void setVmRebootParametersForHost(Host h, List<VirtualMachine> vms) throws Exception {
		AutoStartDefaults defaults = new AutoStartDefaults();
		defaults.setEnabled(true);
		AutoStartPowerInfo[] power = new AutoStartPowerInfo[vms.size()];
		for (int i = 0; i < power.length; i++) {
			power[i] = new AutoStartPowerInfo();
			power[i].setKey(vms.get(i).getMor());
			// Start order follows list position from 1 up; the -1 delays and the systemDefault
			// settings leave timing to the host's defaults.
			power[i].setStartOrder(i + 1);
			power[i].setStartDelay(-1);
			power[i].setWaitForHeartbeat(AutoStartWaitHeartbeatSetting.systemDefault);
			power[i].setStartAction("powerOn");
			power[i].setStopDelay(-1);
			power[i].setStopAction("systemDefault");
		}
		HostAutoStartManagerConfig cfg = new HostAutoStartManagerConfig();
		cfg.setDefaults(defaults);
		cfg.setPowerInfo(power);
		need(h).getHostAutoStartManager().reconfigureAutostart(cfg);
	}

	// ---- extension

	public static void registerExtension(ExtensionInfo x) throws RemoteException {
		Description d = new Description();
		// The same description object is shared by the extension, its server entry and its client
		// entry.
		d.setLabel(x.getLabel());
		d.setSummary(x.getSummary());
		ExtensionServerInfo server = new ExtensionServerInfo();
		server.setUrl(x.getServerUrl());
		server.setDescription(d);
		server.setCompany(x.getCompany());
		server.setType("DVS");
		server.setAdminEmail(new String[] {""});
		ExtensionClientInfo client = new ExtensionClientInfo();
		client.setVersion(x.getVersion());
		client.setDescription(d);
		client.setCompany(x.getCompany());
		client.setType("DVS");
		client.setUrl(x.getServerUrl());
		Extension e = new Extension();
		e.setKey(x.getKey());
		e.setVersion(x.getVersion());
		e.setCompany(x.getCompany());
		e.setDescription(d);
		e.setServer(new ExtensionServerInfo[] {server});
		e.setClient(new ExtensionClientInfo[] {client});
		// The last heartbeat is stamped with the current time at registration.
		e.setLastHeartbeatTime(Calendar.getInstance());
		try {
			si.getExtensionManager().registerExtension(e);
			// The certificate is attached only after registration has succeeded, and only when one
			// is given.
			if (x.getCertificate() != null) {
				si.getExtensionManager().setPublicKey(x.getKey(), x.getCertificate());
			}
		} catch (RemoteException ex) {
			throw fault(ex);
		}
	}

	/** Throws when the extension is not registered. */
	public static void unregisterExtension(ExtensionInfo x) throws RemoteException {
		try {
			si.getExtensionManager().unregisterExtension(x.getKey());
		} catch (RemoteException e) {
			throw fault(e);
		}
	}

	// ---- DVS migration and rollback

	private static DistributedVirtualSwitch dvs(String uuid) throws Exception {
		// Every datacenter's network folder is searched in full, and the first switch with this
		// uuid is returned; none found raises a fault.
		for (ManagedEntity d : arr(new InventoryNavigator(si.getRootFolder()).searchManagedEntities("Datacenter"))) {
			InventoryNavigator nav = new InventoryNavigator(((com.vmware.vim25.mo.Datacenter) d).getNetworkFolder());
			for (ManagedEntity e : arr(nav.searchManagedEntities("ManagedEntity"))) {
				if (e instanceof DistributedVirtualSwitch && ((DistributedVirtualSwitch) e).getUuid().equals(uuid)) {
					return (DistributedVirtualSwitch) e;
				}
			}
		}
		throw fault(null, "No DVS with uuid " + uuid);
	}

	private static String dvPortgroup(DistributedVirtualSwitch dvs, String name) throws RemoteException {
		// Gives the port group key that port connections and uplink specs need; an unknown name
		// raises a fault.
		for (DistributedVirtualPortgroup p : arr(dvs.getPortgroup())) {
			if (p.getName().equals(name)) {
				return p.getKey();
			}
		}
		throw fault(null, "Port group " + name + " not found on the DVS");
	}

	/**
	 * Whether the VM's host can move to the DVS: no VEM installed, no powered-on VM but the VSMs,
	 * a vSwitch with uplinks. Those vSwitches go to "migrateVswitches" ("migrateVswitches2" for
	 * the secondary VSM's host).
	 */
	public static boolean diagnoseNetworkConfig(VirtualMachine vm, VirtualMachine other) throws Exception {
		HostSystem hs = (HostSystem) entity(vmOf(vm).getRuntime().getHost());
		Host h = vm.getHost();
		// The VIB check uses the Host stored on the VM and looks for a VIB named vem-v, then three
		// digits, then -n1kv.
		if (isVibInstalled(h, "vem-v\\d\\d\\d-n1kv")) {
			N1KVLogger.info("VEM already installed on " + h.getIp());
			return false;
		}
		for (com.vmware.vim25.mo.VirtualMachine v : arr(hs.getVms())) {
			// The VM itself and the other VM, when one is given, are not counted as active.
			if (v.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn && !v.getName().equals(vm.getName())
					&& (other == null || !v.getName().equals(other.getName()))) {
				N1KVLogger.info("Active VM " + v.getName() + " on " + h.getIp());
				return false;
			}
		}
		ArrayList<Vswitch> migrate = new ArrayList<Vswitch>();
		for (Vswitch s : getSwitches(h)) {
			// Only vSwitches that have at least one uplink are candidates for migration.
			if (!s.getPnics().isEmpty()) {
				migrate.add(s);
			}
		}
		// The secondary key is used only when no other VM is given and this VM's name equals
		// secondaryVmName.
		boolean secondary = other == null && vm.getName().equals(ApplicationHelper.getData("secondaryVmName"));
		ApplicationHelper.setData(secondary ? "migrateVswitches2" : "migrateVswitches", migrate);
		// False when no vSwitch on the host has an uplink, though the empty list is still stored.
		return !migrate.isEmpty();
	}

	public static boolean diagnoseNetworkConfig(VirtualMachine vm) throws Exception {
		return diagnoseNetworkConfig(vm, null);
	}

	public static void addHostDvs(Host h) throws Exception {
		DistributedVirtualSwitch d = dvs(dvsUuid);
		DistributedVirtualSwitchHostMemberConfigSpec member = new DistributedVirtualSwitchHostMemberConfigSpec();
		member.setOperation("add");
		member.setHost(need(h).getMOR());
		DVSConfigSpec spec = new DVSConfigSpec();
		// The spec must carry the switch's current config version or vCenter rejects the change.
		spec.setConfigVersion(d.getConfig().getConfigVersion());
		spec.setHost(new DistributedVirtualSwitchHostMemberConfigSpec[] {member});
		run(d.reconfigureDvs_Task(spec));
	}

	/**
	 * The backing lists the full set of uplinks the proxy switch keeps; undoMigration passes an
	 * empty list to take all of them away.
	 */
	private static HostProxySwitchConfig proxySwitch(List<DistributedVirtualSwitchHostMemberPnicSpec> pnics) {
		DistributedVirtualSwitchHostMemberPnicBacking b = new DistributedVirtualSwitchHostMemberPnicBacking();
		b.setPnicSpec(pnics.toArray(new DistributedVirtualSwitchHostMemberPnicSpec[0]));
		HostProxySwitchSpec spec = new HostProxySwitchSpec();
		spec.setBacking(b);
		HostProxySwitchConfig c = new HostProxySwitchConfig();
		c.setChangeOperation("edit");
		c.setUuid(dvsUuid);
		c.setSpec(spec);
		return c;
	}

	private static HostVirtualSwitchConfig vswitchEdit(String name, HostVirtualSwitchSpec spec) {
		HostVirtualSwitchConfig c = new HostVirtualSwitchConfig();
		c.setChangeOperation("edit");
		c.setName(name);
		c.setSpec(spec);
		return c;
	}

	private static HostVirtualNicConfig vnicEdit(String device, String pg, HostVirtualNicSpec spec) {
		HostVirtualNicConfig c = new HostVirtualNicConfig();
		c.setChangeOperation("edit");
		c.setDevice(device);
		c.setPortgroup(pg);
		c.setSpec(spec);
		return c;
	}

	/**
	 * In one network update: the uplinks of vswitches[i] onto DVS port group uplinkPpfs[i], vmknic
	 * vmkNames[j] onto DVS port group vmkPpfs[j] (with the given static address when isL3).
	 */
	public static void autonomousMoveToDvs(Host h, String[] vmkNames, String[] vmkPpfs, Vswitch[] vswitches,
			String[] uplinkPpfs, boolean isL3, String l3Ip, String l3Subnet) throws Exception {
		HostSystem hs = need(h);
		HostNetworkInfo net = net(hs);
		DistributedVirtualSwitch d = dvs(dvsUuid);
		ArrayList<DistributedVirtualSwitchHostMemberPnicSpec> pnics = new ArrayList<DistributedVirtualSwitchHostMemberPnicSpec>();
		HostVirtualSwitchConfig[] vss = new HostVirtualSwitchConfig[vswitches.length];
		// vswitches and uplinkPpfs are parallel arrays, and every uplink of vswitches[i] goes to
		// the DVS port group uplinkPpfs[i].
		for (int i = 0; i < vswitches.length; i++) {
			for (String pnic : vswitches[i].getPnics()) {
				DistributedVirtualSwitchHostMemberPnicSpec p = new DistributedVirtualSwitchHostMemberPnicSpec();
				p.setPnicDevice(pnic);
				p.setUplinkPortgroupKey(dvPortgroup(d, uplinkPpfs[i]));
				pnics.add(p);
			}
			HostVirtualSwitchSpec spec = vswitchSpec(net, vswitches[i].getName());
			// Removing the bridge takes all uplinks off the vSwitch, and the NIC order is cleared
			// so that it no longer names them.
			spec.setBridge(null);
			if (spec.getPolicy() != null && spec.getPolicy().getNicTeaming() != null) {
				spec.getPolicy().getNicTeaming().setNicOrder(null);
			}
			vss[i] = vswitchEdit(vswitches[i].getName(), spec);
		}
		HostVirtualNicConfig[] vnics = new HostVirtualNicConfig[vmkNames.length];
		// vmkNames and vmkPpfs are parallel arrays; the DVS connection chooses the target port, so
		// no standard port group name is given.
		for (int j = 0; j < vmkNames.length; j++) {
			DistributedVirtualSwitchPortConnection c = new DistributedVirtualSwitchPortConnection();
			c.setSwitchUuid(dvsUuid);
			c.setPortgroupKey(dvPortgroup(d, vmkPpfs[j]));
			HostVirtualNicSpec spec = new HostVirtualNicSpec();
			spec.setDistributedVirtualPort(c);
			// A static address is set only for Layer 3 with an address given; otherwise the vmknic
			// keeps its IP settings.
			if (isL3 && l3Ip != null) {
				HostIpConfig ip = new HostIpConfig();
				ip.setDhcp(false);
				ip.setIpAddress(l3Ip);
				ip.setSubnetMask(l3Subnet);
				spec.setIp(ip);
			}
			vnics[j] = vnicEdit(vmkNames[j], "", spec);
		}
		HostNetworkConfig cfg = new HostNetworkConfig();
		cfg.setProxySwitch(new HostProxySwitchConfig[] {proxySwitch(pnics)});
		cfg.setVswitch(vss);
		cfg.setVnic(vnics);
		// One modify call applies the proxy switch, vSwitch and vmknic changes together.
		hs.getHostNetworkSystem().updateNetworkConfig(cfg, "modify");
	}

	public static void changeVsmPpf(VirtualMachine vm, String controlPpf, String mgmtPpf, String packetPpf, String uuid)
			throws Exception {
		// Takes the uuid argument instead of dvsUuid, and moves NICs 1 to 3 onto the named DVS
		// port groups.
		setNics(vmOf(vm), new String[] {controlPpf, mgmtPpf, packetPpf}, dvs(uuid));
	}

	public static void moveVsmVmToVswitch(VirtualMachine vm, String[] portgroups) throws Exception {
		setNics(vmOf(vm), portgroups, null);
	}

	/** Uplinks and vmknics back to their vSwitches, as recorded in the host's networking info. */
	public static void undoMigration(Host h) throws Exception {
		HostNetworkingInfo info = ApplicationHelper.getNetworkingInfo(h.getIp());
		// A host with no recorded networking info is left as it is.
		if (info == null) {
			return;
		}
		HostSystem hs = need(h);
		HostNetworkInfo net = net(hs);
		ArrayList<HostVirtualSwitchConfig> vss = new ArrayList<HostVirtualSwitchConfig>();
		// Each recorded vSwitch gets its recorded uplinks back as a bond bridge.
		for (Map.Entry<String, List<String>> e : info.vswitchPnics.entrySet()) {
			HostVirtualSwitchBondBridge b = new HostVirtualSwitchBondBridge();
			b.setNicDevice(e.getValue().toArray(new String[0]));
			HostVirtualSwitchSpec spec = vswitchSpec(net, e.getKey());
			spec.setBridge(b);
			vss.add(vswitchEdit(e.getKey(), spec));
		}
		ArrayList<HostPortGroupConfig> pgs = new ArrayList<HostPortGroupConfig>();
		ArrayList<HostVirtualNicConfig> vnics = new ArrayList<HostVirtualNicConfig>();
		for (Map.Entry<String, HostPortgroup> e : info.vnicPgs.entrySet()) {
			HostPortgroup p = e.getValue();
			// A recorded port group that no longer exists is recreated with its recorded VLAN and
			// vSwitch before the vmknic is pointed at it.
			if (portgroup(net, e.getKey()) == null) {
				HostPortGroupConfig c = new HostPortGroupConfig();
				c.setChangeOperation("add");
				c.setSpec(pgSpec(e.getKey(), p.getVlanId(), p.getVswitchName()));
				pgs.add(c);
			}
			HostVirtualNicSpec spec = new HostVirtualNicSpec();
			spec.setPortgroup(e.getKey());
			// The vmknic, named by the recorded entry, moves back to the port group named by the
			// map key.
			vnics.add(vnicEdit(p.getName(), e.getKey(), spec));
		}
		HostNetworkConfig cfg = new HostNetworkConfig();
		// The empty backing releases every DVS uplink in the same update that hands the uplinks
		// back to the vSwitches.
		cfg.setProxySwitch(new HostProxySwitchConfig[] {
				proxySwitch(new ArrayList<DistributedVirtualSwitchHostMemberPnicSpec>())});
		cfg.setVswitch(vss.toArray(new HostVirtualSwitchConfig[0]));
		cfg.setPortgroup(pgs.toArray(new HostPortGroupConfig[0]));
		cfg.setVnic(vnics.toArray(new HostVirtualNicConfig[0]));
		hs.getHostNetworkSystem().updateNetworkConfig(cfg, "modify");
	}

	public static void deleteDvs() throws Exception {
		// Destroys the switch that setDvsUuid named and waits for the task.
		run(dvs(dvsUuid).destroy_Task());
	}

	// ---- VUM, VIBs, VEM

	public static boolean detectVum() {
		try {
			// VUM counts as present when vCenter has this extension key registered; errors count
			// as absent.
			return si.getExtensionManager().findExtension("com.vmware.vcIntegrity") != null;
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}

	public static boolean isVibInstalled(VemNode vn, String regex) {
		return isVibInstalled(vn.getObject(), regex);
	}

	/** True when the host's patch list names a VIB matching regex. */
	public static boolean isVibInstalled(Host h, String regex) {
		try {
			// The patch query runs with no spec, and its XML result is searched for the pattern
			// anywhere, not as a whole match.
			Object r = run(need(h).getHostPatchManager().queryHostPatch_Task(null));
			return r instanceof HostPatchManagerResult && ((HostPatchManagerResult) r).getXmlResult() != null
					&& Pattern.compile(regex).matcher(((HostPatchManagerResult) r).getXmlResult()).find();
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			// An unknown host, a failed query or a bad pattern all give false, the same as not
			// installed.
			return false;
		}
	}

	public static void retrieveHostVersion(VemNode vn) throws RemoteException {
		// Raises a fault for an unknown host; the version and product line id come from the host's
		// product info.
		AboutInfo product = need(vn.getObject()).getConfig().getProduct();
		vn.setVersion(product.getVersion());
		vn.setProductLineId(product.getProductLineId());
	}

	/** Installs the VIB at vn.getVemUrl() on the host. */
	public static boolean patchHost(VemNode vn) {
		try {
			// Only the VIB URL list is filled; the metadata URLs, bundle URLs and operation spec
			// are left null, and any failure is logged and gives false.
			run(need(vn.getObject()).getHostPatchManager().installHostPatchV2_Task(null, null,
					new String[] {vn.getVemUrl()}, null));
			return true;
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(fault(e)));
			return false;
		}
	}
}
