// Part of the stand-in for a vCenter server built on the govmomi simulator (not a real vCenter).
// Managed objects and methods the simulator lacks and the installer calls: ExtensionManager,
// DistributedVirtualSwitchManager.QueryDvsByUuid, a HostPatchManager and a HostAutoStartManager
// per host, and HostNetworkSystem port groups that several hosts may share by name
// (the simulator's AddPortGroup refuses a name another host already uses), a host's DisconnectHost_Task and
// ReconnectHost_Task, and fixes around ReconfigVM_Task and a DVS's Destroy_Task.
package main

import (
	"bytes"
	"fmt"
	"html"
	"net"
	"net/http"
	"net/url"
	"path"
	"regexp"
	"sort"
	"strings"
	"time"

	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/vim25/methods"
	"github.com/vmware/govmomi/vim25/mo"
	"github.com/vmware/govmomi/vim25/soap"
	"github.com/vmware/govmomi/vim25/types"
)

func addManagers(c types.ServiceContent) {
	simulator.Map.Put(&extensionManager{mo.ExtensionManager{Self: *c.ExtensionManager}})
	simulator.Map.Put(&dvsManager{mo.DistributedVirtualSwitchManager{Self: *c.DvSwitchManager}})
	simulator.Map.AddHandler(&dvsMembers{types.ManagedObjectReference{Type: "dvsMembers", Value: "dvsMembers"}})
}

// dvsMembers keeps a DVS's config.host in step with summary.hostMember (the simulator updates only the latter)
// and, as vCenter does, destroys a DVS's port groups with it (the simulator leaves them in the inventory).
type dvsMembers struct{ self types.ManagedObjectReference }

func (h *dvsMembers) Reference() types.ManagedObjectReference { return h.self }
func (h *dvsMembers) PutObject(mo.Reference)                  {}
func (h *dvsMembers) RemoveObject(ref types.ManagedObjectReference) {
	d, ok := simulator.Map.Get(ref).(*simulator.DistributedVirtualSwitch)
	if !ok {
		return
	}
	for _, p := range d.Portgroup {
		pg := simulator.Map.Get(p).(*simulator.DistributedVirtualPortgroup)
		for _, r := range pg.Host {
			host := simulator.Map.Get(r).(*simulator.HostSystem)
			host.Network = refsWithout(host.Network, p)
			switch cr := simulator.Map.Get(*host.Parent).(type) {
			case *simulator.ClusterComputeResource:
				cr.Network = refsWithout(cr.Network, p)
			case *mo.ComputeResource:
				cr.Network = refsWithout(cr.Network, p)
			}
		}
		dc, folder := datacenter(pg)
		folder.ChildEntity = refsWithout(folder.ChildEntity, p)
		dc.Network = refsWithout(dc.Network, p)
		simulator.Map.Remove(p)
	}
}
func (h *dvsMembers) UpdateObject(obj mo.Reference, changes []types.PropertyChange) {
	d, ok := obj.(*mo.DistributedVirtualSwitch)
	if !ok || d.Config == nil {
		return
	}
	for _, c := range changes {
		if c.Name == "summary.hostMember" {
			var members []types.DistributedVirtualSwitchHostMember
			for i := range d.Summary.HostMember {
				members = append(members, types.DistributedVirtualSwitchHostMember{RuntimeState: &types.DistributedVirtualSwitchHostMemberRuntimeState{},
					Config: types.DistributedVirtualSwitchHostMemberConfigInfo{Host: &d.Summary.HostMember[i], MaxProxySwitchPorts: 32},
					Status: "up"})
			}
			d.Config.GetDVSConfigInfo().Host = members
		}
	}
}

// runTask runs f as a task of m; a failed task's message is the fault's text, not its Go type.
func runTask(m mo.Reference, name string, f func() (types.AnyType, types.BaseMethodFault)) types.ManagedObjectReference {
	task := simulator.CreateTask(m, name, func(*simulator.Task) (types.AnyType, types.BaseMethodFault) { return f() })
	ref := task.Run()
	if e := task.Info.Error; e != nil {
		if p, ok := e.Fault.(*types.PlatformConfigFault); ok {
			e.LocalizedMessage = p.Text
		}
	}
	return ref
}

func addHostManagers(h *simulator.HostSystem) {
	p := simulator.Map.Put(&patchManager{HostPatchManager: mo.HostPatchManager{Self: types.ManagedObjectReference{Type: "HostPatchManager"}}}).Reference()
	a := simulator.Map.Put(&autoStartManager{mo.HostAutoStartManager{Self: types.ManagedObjectReference{Type: "HostAutoStartManager"}}}).Reference()
	h.ConfigManager.PatchManager, h.ConfigManager.AutoStartManager = &p, &a
	simulator.Map.Put(&hostConnection{types.ManagedObjectReference{Type: "HostConnection", Value: h.Self.Value}})
	ns := simulator.Map.Get(*h.ConfigManager.NetworkSystem).(*simulator.HostNetworkSystem)
	ns.NetworkInfo = h.Config.Network // one view of the host's network, as on a real host
	simulator.Map.Put(&networkSystem{*ns})
	for _, ref := range h.Network {
		if net, ok := simulator.Map.Get(ref).(*mo.Network); ok {
			net.Host = refsWith(net.Host, h.Self)
		}
	}
}

var hostTaskRE = regexp.MustCompile(`(<(?:Disconnect|Reconnect)Host_Task[ >][^<]*<_this[^>]*type=")HostSystem"`)

// hostConnection answers a host's DisconnectHost_Task and ReconnectHost_Task, which the simulator's HostSystem
// lacks: hostRequest sends them to it (its value is the host's, its type HostConnection).
type hostConnection struct{ self types.ManagedObjectReference }

func (c *hostConnection) Reference() types.ManagedObjectReference { return c.self }

func hostRequest(body []byte) []byte {
	return hostTaskRE.ReplaceAll(body, []byte(`${1}HostConnection"`))
}

func (c *hostConnection) connect(name string, state types.HostSystemConnectionState) types.ManagedObjectReference {
	h := simulator.Map.Get(types.ManagedObjectReference{Type: "HostSystem", Value: c.self.Value}).(*simulator.HostSystem)
	return runTask(h, name, func() (types.AnyType, types.BaseMethodFault) {
		h.Runtime.ConnectionState = state // summary.runtime is the same struct
		return nil, nil
	})
}

func (c *hostConnection) DisconnectHostTask(req *types.DisconnectHost_Task) soap.HasFault {
	task := c.connect("disconnectHost", types.HostSystemConnectionStateDisconnected)
	return &methods.DisconnectHost_TaskBody{Res: &types.DisconnectHost_TaskResponse{Returnval: task}}
}

func (c *hostConnection) ReconnectHostTask(req *types.ReconnectHost_Task) soap.HasFault {
	task := c.connect("reconnectHost", types.HostSystemConnectionStateConnected)
	return &methods.ReconnectHost_TaskBody{Res: &types.ReconnectHost_TaskResponse{Returnval: task}}
}

func fault(msg string, f types.BaseMethodFault) *soap.Fault { return simulator.Fault(msg, f) }

type extensionManager struct{ mo.ExtensionManager }

func (m *extensionManager) find(key string) int {
	for i, e := range m.ExtensionList {
		if e.Key == key {
			return i
		}
	}
	return -1
}

func (m *extensionManager) RegisterExtension(req *types.RegisterExtension) soap.HasFault {
	if m.find(req.Extension.Key) >= 0 {
		return &methods.RegisterExtensionBody{Fault_: fault("Extension "+req.Extension.Key+" is already registered",
			&types.InvalidArgument{InvalidProperty: "extension.key"})}
	}
	req.Extension.LastHeartbeatTime = time.Now()
	m.ExtensionList = append(m.ExtensionList, req.Extension)
	return &methods.RegisterExtensionBody{Res: &types.RegisterExtensionResponse{}}
}

func (m *extensionManager) UnregisterExtension(req *types.UnregisterExtension) soap.HasFault {
	i := m.find(req.ExtensionKey)
	if i < 0 {
		return &methods.UnregisterExtensionBody{Fault_: fault("Extension "+req.ExtensionKey+" not found", &types.NotFound{})}
	}
	m.ExtensionList = append(m.ExtensionList[:i:i], m.ExtensionList[i+1:]...)
	return &methods.UnregisterExtensionBody{Res: &types.UnregisterExtensionResponse{}}
}

// SetPublicKey: the extension's certificate; the stand-in accepts it for a registered extension.
func (m *extensionManager) SetPublicKey(req *types.SetPublicKey) soap.HasFault {
	if m.find(req.ExtensionKey) < 0 {
		return &methods.SetPublicKeyBody{Fault_: fault("Extension "+req.ExtensionKey+" not found", &types.NotFound{})}
	}
	return &methods.SetPublicKeyBody{Res: &types.SetPublicKeyResponse{}}
}

func (m *extensionManager) FindExtension(req *types.FindExtension) soap.HasFault {
	res := &types.FindExtensionResponse{}
	if i := m.find(req.ExtensionKey); i >= 0 {
		res.Returnval = &m.ExtensionList[i]
	}
	return &methods.FindExtensionBody{Res: res}
}

type dvsManager struct {
	mo.DistributedVirtualSwitchManager
}

func (m *dvsManager) QueryDvsByUuid(req *types.QueryDvsByUuid) soap.HasFault {
	for _, e := range simulator.Map.All("") {
		if d, ok := e.(*simulator.DistributedVirtualSwitch); ok && d.Uuid == req.Uuid {
			ref := d.Reference()
			return &methods.QueryDvsByUuidBody{Res: &types.QueryDvsByUuidResponse{Returnval: &ref}}
		}
	}
	return &methods.QueryDvsByUuidBody{Fault_: fault("No DVS with uuid "+req.Uuid, &types.NotFound{})}
}

// patchManager records what was installed on its host; QueryHostPatch lists it as XML:
// <esxupdate-response><version>1.50</version><vib-list><vib><name>N</name><url>U</url></vib>...
type patchManager struct {
	mo.HostPatchManager
	vibs [][2]string // name, url
}

func (m *patchManager) result() *types.HostPatchManagerResult {
	var x strings.Builder
	x.WriteString("<esxupdate-response><version>1.50</version><vib-list>")
	for _, v := range m.vibs {
		n, u := html.EscapeString(v[0]), html.EscapeString(v[1])
		fmt.Fprintf(&x, "<vib><vibID>%s</vibID><name>%s</name><url>%s</url></vib>", n, n, u)
	}
	x.WriteString("</vib-list></esxupdate-response>")
	return &types.HostPatchManagerResult{Version: "1.50", XmlResult: x.String()}
}

// install fetches each URL (like a host downloading the bundle; only loopback hosts are reachable here)
// and records it under its file name without extension, or under name if given.
func (m *patchManager) install(urls []string, name string) types.BaseMethodFault {
	client := http.Client{Timeout: 30 * time.Second}
	for _, s := range urls {
		u, err := url.Parse(s)
		if err == nil {
			if ip := net.ParseIP(u.Hostname()); (ip == nil || !ip.IsLoopback()) && u.Hostname() != "localhost" {
				err = fmt.Errorf("host %q not reachable", u.Hostname())
			}
		}
		var res *http.Response
		if err == nil {
			if res, err = client.Get(s); err == nil {
				res.Body.Close()
				if res.StatusCode != http.StatusOK {
					err = fmt.Errorf("HTTP %s", res.Status)
				}
			}
		}
		if err != nil {
			return &types.PlatformConfigFault{Text: "Could not download " + s + ": " + err.Error()}
		}
		n := name
		if n == "" {
			n = strings.TrimSuffix(strings.TrimSuffix(path.Base(u.Path), ".vib"), ".zip")
		}
		m.vibs = append(m.vibs, [2]string{n, s})
	}
	return nil
}

func (m *patchManager) InstallHostPatchV2Task(req *types.InstallHostPatchV2_Task) soap.HasFault {
	task := runTask(m, "installHostPatchV2", func() (types.AnyType, types.BaseMethodFault) {
		if f := m.install(append(append(req.MetaUrls, req.BundleUrls...), req.VibUrls...), ""); f != nil {
			return nil, f
		}
		return m.result(), nil
	})
	return &methods.InstallHostPatchV2_TaskBody{Res: &types.InstallHostPatchV2_TaskResponse{Returnval: task}}
}

func (m *patchManager) InstallHostPatchTask(req *types.InstallHostPatch_Task) soap.HasFault {
	task := runTask(m, "installHostPatch", func() (types.AnyType, types.BaseMethodFault) {
		return nil, m.install([]string{req.Repository.Url}, req.UpdateID)
	})
	return &methods.InstallHostPatch_TaskBody{Res: &types.InstallHostPatch_TaskResponse{Returnval: task}}
}

func (m *patchManager) QueryHostPatchTask(req *types.QueryHostPatch_Task) soap.HasFault {
	task := runTask(m, "queryHostPatch", func() (types.AnyType, types.BaseMethodFault) { return m.result(), nil })
	return &methods.QueryHostPatch_TaskBody{Res: &types.QueryHostPatch_TaskResponse{Returnval: task}}
}

type autoStartManager struct{ mo.HostAutoStartManager }

func (m *autoStartManager) ReconfigureAutostart(req *types.ReconfigureAutostart) soap.HasFault {
	if req.Spec.Defaults != nil {
		m.Config.Defaults = req.Spec.Defaults
	}
next:
	for _, p := range req.Spec.PowerInfo {
		for i := range m.Config.PowerInfo {
			if m.Config.PowerInfo[i].Key == p.Key {
				m.Config.PowerInfo[i] = p
				continue next
			}
		}
		m.Config.PowerInfo = append(m.Config.PowerInfo, p)
	}
	return &methods.ReconfigureAutostartBody{Res: &types.ReconfigureAutostartResponse{}}
}

// networkSystem keeps host port groups as a host does (HostVirtualSwitch.portgroup holds keys) and
// maps each port group name to one Network of the datacenter, shared by the hosts that have it.
type networkSystem struct{ simulator.HostNetworkSystem }

func (s *networkSystem) host() *simulator.HostSystem {
	return simulator.Map.Get(s.Host.Self).(*simulator.HostSystem)
}

func (s *networkSystem) datacenter() (*simulator.Datacenter, *simulator.Folder) {
	return datacenter(s.host())
}

// datacenter returns e's datacenter and its network folder.
func datacenter(e mo.Entity) (*simulator.Datacenter, *simulator.Folder) {
	for {
		e = simulator.Map.Get(*e.Entity().Parent).(mo.Entity)
		if dc, ok := e.(*simulator.Datacenter); ok {
			return dc, simulator.Map.Get(dc.NetworkFolder).(*simulator.Folder)
		}
	}
}

func (s *networkSystem) portgroup(name string) int {
	for i, pg := range s.NetworkInfo.Portgroup {
		if pg.Spec.Name == name {
			return i
		}
	}
	return -1
}

func (s *networkSystem) vswitch(name string) *types.HostVirtualSwitch {
	for i := range s.NetworkInfo.Vswitch {
		if s.NetworkInfo.Vswitch[i].Name == name {
			return &s.NetworkInfo.Vswitch[i]
		}
	}
	return nil
}

func refsWith(refs []types.ManagedObjectReference, ref types.ManagedObjectReference) []types.ManagedObjectReference {
	for _, r := range refs {
		if r == ref {
			return refs
		}
	}
	return append(append([]types.ManagedObjectReference(nil), refs...), ref)
}

func refsWithout(refs []types.ManagedObjectReference, ref types.ManagedObjectReference) []types.ManagedObjectReference {
	var out []types.ManagedObjectReference
	for _, r := range refs {
		if r != ref {
			out = append(out, r)
		}
	}
	return out
}

func stringsWithout(list []string, s string) []string {
	var out []string
	for _, v := range list {
		if v != s {
			out = append(out, v)
		}
	}
	return out
}

func (s *networkSystem) AddPortGroup(ctx *simulator.Context, req *types.AddPortGroup) soap.HasFault {
	spec := req.Portgrp
	vs := s.vswitch(spec.VswitchName)
	switch {
	case spec.Name == "":
		return &methods.AddPortGroupBody{Fault_: fault("", &types.InvalidArgument{InvalidProperty: "portgrp.name"})}
	case vs == nil:
		return &methods.AddPortGroupBody{Fault_: fault("vSwitch "+spec.VswitchName+" not found", &types.NotFound{})}
	case s.portgroup(spec.Name) >= 0:
		return &methods.AddPortGroupBody{Fault_: fault("Port group "+spec.Name+" already exists", &types.AlreadyExists{Name: spec.Name})}
	}
	key := "key-vim.host.PortGroup-" + spec.Name
	vs.Portgroup = append(vs.Portgroup, key)
	policy := types.HostNetworkPolicy{}
	if vs.Spec.Policy != nil {
		policy = *vs.Spec.Policy
	}
	s.NetworkInfo.Portgroup = append(s.NetworkInfo.Portgroup, types.HostPortGroup{
		Key: key, Vswitch: vs.Key, Spec: spec, ComputedPolicy: policy})

	h := s.host()
	dc, folder := s.datacenter()
	net, _ := simulator.Map.FindByName(spec.Name, folder.ChildEntity).(*mo.Network)
	if net == nil {
		net = &mo.Network{}
		net.Name = spec.Name
		simulator.Map.PutEntity(folder, net)
		folder.ChildEntity = refsWith(folder.ChildEntity, net.Self)
		dc.Network = refsWith(dc.Network, net.Self)
		net.Summary = &types.NetworkSummary{Network: &net.Self, Name: net.Name, Accessible: true}
	}
	net.Host = refsWith(net.Host, h.Self)
	h.Network = refsWith(h.Network, net.Self)
	return &methods.AddPortGroupBody{Res: &types.AddPortGroupResponse{}}
}

func (s *networkSystem) UpdatePortGroup(req *types.UpdatePortGroup) soap.HasFault {
	i := s.portgroup(req.PgName)
	if i < 0 {
		return &methods.UpdatePortGroupBody{Fault_: fault("Port group "+req.PgName+" not found", &types.NotFound{})}
	}
	pg := &s.NetworkInfo.Portgroup[i]
	spec := req.Portgrp
	if spec.Name == "" {
		spec.Name = req.PgName
	}
	if spec.VswitchName == "" {
		spec.VswitchName = pg.Spec.VswitchName
	}
	if spec.VswitchName != pg.Spec.VswitchName {
		vs := s.vswitch(spec.VswitchName)
		if vs == nil {
			return &methods.UpdatePortGroupBody{Fault_: fault("vSwitch "+spec.VswitchName+" not found", &types.NotFound{})}
		}
		old := s.vswitch(pg.Spec.VswitchName)
		old.Portgroup = stringsWithout(old.Portgroup, pg.Key)
		vs.Portgroup = append(vs.Portgroup, pg.Key)
		pg.Vswitch = vs.Key
	}
	pg.Spec = spec
	return &methods.UpdatePortGroupBody{Res: &types.UpdatePortGroupResponse{}}
}

func (s *networkSystem) RemovePortGroup(ctx *simulator.Context, req *types.RemovePortGroup) soap.HasFault {
	i := s.portgroup(req.PgName)
	if i < 0 {
		return &methods.RemovePortGroupBody{Fault_: fault("Port group "+req.PgName+" not found", &types.NotFound{})}
	}
	for _, v := range s.NetworkInfo.Vnic {
		if v.Portgroup == req.PgName {
			return &methods.RemovePortGroupBody{Fault_: fault("Port group "+req.PgName+" is used by "+v.Device,
				&types.ResourceInUse{Name: req.PgName})}
		}
	}
	pg := s.NetworkInfo.Portgroup[i]
	if vs := s.vswitch(pg.Spec.VswitchName); vs != nil {
		vs.Portgroup = stringsWithout(vs.Portgroup, pg.Key)
	}
	s.NetworkInfo.Portgroup = append(s.NetworkInfo.Portgroup[:i:i], s.NetworkInfo.Portgroup[i+1:]...)

	h := s.host()
	dc, folder := s.datacenter()
	if net, ok := simulator.Map.FindByName(req.PgName, folder.ChildEntity).(*mo.Network); ok {
		net.Host = refsWithout(net.Host, h.Self)
		h.Network = refsWithout(h.Network, net.Self)
		if len(net.Host) == 0 && len(net.Vm) == 0 {
			folder.ChildEntity = refsWithout(folder.ChildEntity, net.Self)
			dc.Network = refsWithout(dc.Network, net.Self)
			simulator.Map.Remove(net.Self)
		}
	}
	return &methods.RemovePortGroupBody{Res: &types.RemovePortGroupResponse{}}
}

var (
	thisRE = regexp.MustCompile(`<_this[^>]*>([^<]+)</_this>`)
	uuidRE = regexp.MustCompile(`<switchUuid>([^<]+)</switchUuid>`)
)

// reconfigVM adjusts two simulator habits around a ReconfigVM_Task request (body); call the returned
// func once it has run. (1) The simulator moves an edited device to the end of the VM's device list;
// vCenter keeps the order. (2) It lets a NIC join a DVS only if every host of the VM's cluster is a
// member; vCenter asks that of the VM's host only: meanwhile the other hosts count as members.
func reconfigVM(body []byte) func() {
	t := thisRE.FindSubmatch(body)
	if !bytes.Contains(body, []byte("<ReconfigVM_Task")) || t == nil {
		return func() {}
	}
	vm, ok := simulator.Map.Get(types.ManagedObjectReference{Type: "VirtualMachine", Value: string(t[1])}).(*simulator.VirtualMachine)
	if !ok || vm.Runtime.Host == nil {
		return func() {}
	}
	pos := map[int32]int{}
	for i, d := range vm.Config.Hardware.Device {
		pos[d.GetVirtualDevice().Key] = i
	}
	rank := func(d types.BaseVirtualDevice) int {
		if i, ok := pos[d.GetVirtualDevice().Key]; ok {
			return i
		}
		return len(pos)
	}
	restore := []func(){func() {
		dev := vm.Config.Hardware.Device
		sort.SliceStable(dev, func(i, j int) bool { return rank(dev[i]) < rank(dev[j]) })
	}}

	h := simulator.Map.Get(*vm.Runtime.Host).(*simulator.HostSystem)
	var hosts []types.ManagedObjectReference
	switch cr := simulator.Map.Get(*h.Parent).(type) {
	case *simulator.ClusterComputeResource:
		hosts = cr.Host
	case *mo.ComputeResource:
		hosts = cr.Host
	}
	for _, u := range uuidRE.FindAllSubmatch(body, -1) {
		for _, e := range simulator.Map.All("") {
			d, ok := e.(*simulator.DistributedVirtualSwitch)
			if !ok || d.Uuid != string(u[1]) || len(refsWith(d.Summary.HostMember, h.Self)) != len(d.Summary.HostMember) {
				continue
			}
			saved := d.Summary.HostMember
			for _, o := range hosts {
				d.Summary.HostMember = refsWith(d.Summary.HostMember, o)
			}
			restore = append(restore, func() { d.Summary.HostMember = saved })
		}
	}
	return func() { // last first: a DVS named by several NICs was saved again once widened
		for i := len(restore) - 1; i >= 0; i-- {
			restore[i]()
		}
	}
}
