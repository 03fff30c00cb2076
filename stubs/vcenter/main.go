// Stand-in for a vCenter server, built on the govmomi simulator (vcsim); not a real vCenter.
// It serves a simulated inventory over https to vijava 5.1 clients: one datacenter with a
// cluster of three hosts, one standalone host, a shared datastore and powered-off VMs.
// Hosts are named by loopback addresses (127.0.1.1 standalone, 127.0.1.2-4 in the cluster),
// which are also their vmk0 management addresses.
package main

import (
	"crypto/tls"
	"flag"
	"fmt"
	"log"
	"net"
	"net/url"
	"os"
	"os/signal"
	"sort"
	"syscall"

	"github.com/vmware/govmomi/simulator"
	"github.com/vmware/govmomi/vim25"
	"github.com/vmware/govmomi/vim25/mo"
	"github.com/vmware/govmomi/vim25/types"
)

func main() {
	listen := flag.String("listen", "127.0.0.1", "address to listen on")
	port := flag.Int("port", 443, "https port")
	user := flag.String("user", "administrator", "login user")
	pass := flag.String("password", "vmware", "login password")
	trace := flag.Bool("trace", false, "log SOAP requests and (unfiltered) replies to stderr")
	flag.Parse()

	addr := net.JoinHostPort(*listen, fmt.Sprint(*port))
	if l, err := net.Listen("tcp", addr); err != nil {
		log.Fatal(err) // before the model makes its temporary datastore directories
	} else {
		l.Close()
	}
	loadVijavaTypes()
	simulator.DefaultUserGroup = append(simulator.DefaultUserGroup,
		&types.UserSearchResult{FullName: *user, Principal: *user})

	model := simulator.VPX()
	model.Portgroup = 0     // no DVS at start: hosts have standard vSwitches only
	model.Autostart = false // VMs powered off
	if err := model.Create(); err != nil {
		log.Fatal(err)
	}
	customize()

	model.Service.Listen = &url.URL{Host: addr, User: url.UserPassword(*user, *pass)}
	model.Service.TLS = new(tls.Config)
	if *trace {
		simulator.Trace = true
		simulator.TraceFile = os.Stderr
	}
	server := model.Service.NewServer()
	server.Config.Handler = filterHandler(server.Config.Handler)
	fmt.Printf("vCenter stand-in ready on https://%s/sdk (user %s)\n", server.URL.Host, *user)

	sig := make(chan os.Signal, 1)
	signal.Notify(sig, os.Interrupt, syscall.SIGTERM)
	<-sig
	server.Close()
	model.Remove()
}

// customize turns the simulator's inventory into a vCenter 5.1 with ESXi 5.1 hosts named by IP,
// and adds the managers the simulator lacks.
func customize() {
	m := simulator.Map
	si := m.Get(vim25.ServiceInstance).(*simulator.ServiceInstance)
	a := &si.Content.About
	a.FullName, a.Version, a.Build, a.ApiVersion = "VMware vCenter Server 5.1.0 build-799731", "5.1.0", "799731", "5.1"
	addManagers(si.Content)

	for _, e := range m.All("ClusterComputeResource") {
		c := e.(*simulator.ClusterComputeResource)
		c.Configuration.DrsConfig = c.ConfigurationEx.(*types.ClusterConfigInfoEx).DrsConfig // DRS on, also in the old property
	}

	var hosts []*simulator.HostSystem
	for _, e := range m.All("HostSystem") {
		hosts = append(hosts, e.(*simulator.HostSystem))
	}
	// standalone host first (its parent is a plain ComputeResource), then cluster hosts by name
	sort.Slice(hosts, func(i, j int) bool {
		si, sj := hosts[i].Parent.Type == "ComputeResource", hosts[j].Parent.Type == "ComputeResource"
		if si != sj {
			return si
		}
		return hosts[i].Name < hosts[j].Name
	})
	for i, h := range hosts {
		ip := fmt.Sprintf("127.0.1.%d", i+1)
		h.Name, h.Summary.Config.Name = ip, ip
		if cr, ok := m.Get(*h.Parent).(*mo.ComputeResource); ok {
			cr.Name = ip
		}
		product := types.AboutInfo{
			Name: "VMware ESXi", FullName: "VMware ESXi 5.1.0 build-799733", Vendor: "VMware, Inc.",
			Version: "5.1.0", Build: "799733", OsType: "vmnix-x86", ProductLineId: "embeddedEsx",
			ApiType: "HostAgent", ApiVersion: "5.1",
		}
		h.Config.Product, h.Summary.Config.Product = product, &product
		h.Config.Network.Vnic[0].Spec.Ip.IpAddress = ip
		h.Config.Network.Vnic[0].Spec.Ip.Dhcp = false
		addHostManagers(h)
	}
}
