/*
 * Holds one port group choice in public fields, with vlan typed as Object.
 */
package com.cisco.n1kv.installerv2.objects;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;

public class PortGroup {
    public Object vlan;
    public Vswitch vswitch;
    public Boolean chooseNew;
    public Boolean createVlan;
    public String name;
}
