/*
 * Holds one host's networking choices in public fields. The control, management and packet
 * PortGroup records are created with the object. String-keyed maps hold host port groups and lists
 * of NIC names.
 */
package com.cisco.n1kv.installerv2.objects;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.HostPortgroup;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;

import java.util.HashMap;
import java.util.List;

public class HostNetworkingInfo {

    public PortGroup control = new PortGroup();
    public PortGroup management = new PortGroup();
    public PortGroup packet = new PortGroup();
    public List<Vlan> filteredPgrps;
    public HashMap<String, HostPortgroup> vnicPgs = new HashMap<String, HostPortgroup>();
    public HashMap<String, List<String>> vswitchPnics = new HashMap<String, List<String>>();
    public String vswitchNativeVlan;
    public String TempPortgroupName;
    /**
     * TempPortgroup is a boxed Boolean that starts null, so unboxing it before it is assigned
     * throws NullPointerException.
     */
    public Boolean TempPortgroup;
    public Host TempPortgroupHost;

}
