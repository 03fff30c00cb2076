/*
 * Holds a port profile's settings and keeps parsed copies of its VLAN strings. Setting the allowed
 * or system VLANs at once expands them into sorted lists, and equality compares those lists rather
 * than the raw text. equals therefore depends on getMode being non-null. Max and min port counts
 * carry flags that tell an explicit value, including 0, from one never set.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

/**This object holds basic port profile information
 *
 */
public class PortProfileInfo {
  private static Logger N1KVLogger = Logger.getLogger(PortProfileInfo.class.getName());
  private String name;
  private String type;
  private String mode;
  private String allowedVlan;
  private List<String> allowedVlanList;
  private String systemVlan;
  private List<String> systemVlanList;
  private boolean isChannelGroup;
  private String channelGroupMode;
  private boolean l3Capability;
  /**
   * Native VLAN starts as "1" and matters to equals only in trunk mode.
   */
  private String nativeVlan = "1";
  private int maxPorts;
  private boolean isMaxPortsSet;
  private int minPorts;
  private boolean isMinPortsSet;

  public PortProfileInfo() {
    ApplicationHelper.addFileHandler(N1KVLogger);
    l3Capability = false;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getMode() {
    return mode;
  }

  public void setMode(String mode) {
    this.mode = mode;
  }

  public String getAllowedVlan() {
    return allowedVlan;
  }

  public void setAllowedVlan(String allowedVlan) {
    this.allowedVlan = allowedVlan;
    // Keeps the list in step with the string; the list is recomputed only here.
    setAllowedVlanList();
  }

  private void setAllowedVlanList() {
    allowedVlanList = vlanStringToList(getAllowedVlan());
  }

  /**
   * Splits on commas, expands each a-b item into every number from a to b, and keeps other items
   * as written. For example "10,2-4" gives 10,2,3,4. Range ends must parse as integers, a range
   * with a greater than b adds nothing, and the input must not be null.
   */
  private List<String> vlanStringToList(String vlans){
    List<String> vlanList = new ArrayList<String>();
    String[] csvVlans = vlans.split(",");
    for (int i = 0; i < csvVlans.length; i++) {
      String csvVlan = csvVlans[i];
      if (csvVlan.contains("-")) {
        String[] range = csvVlan.split("-");
        int lo = Integer.parseInt(range[0]);
        int hi = Integer.parseInt(range[1]);
        for (int j = lo; j <= hi; j++) {
          vlanList.add(Integer.toString(j));
        }
      } else {
        vlanList.add(csvVlan);
      }
    }
    // Sorts in string order, not numeric order, so "10,2-4" ends as ["10","2","3","4"]. Sorting
    // makes lists built from the same VLANs in a different order compare equal.
    Collections.sort(vlanList);
    return vlanList;
  }

  public List<String> getAllowedVlanList() {
    return allowedVlanList;
  }

  public String getSystemVlan() {
    return systemVlan;
  }

  public void setSystemVlan(String systemVlan) {
    this.systemVlan = systemVlan;
    // Same parsing as the allowed list, so system VLAN text follows the same comma and range
    // rules.
    setSystemVlanList();
  }

  private void setSystemVlanList() {
    systemVlanList = vlanStringToList(getSystemVlan());
  }

  public List<String> getSystemVlanList() {
    return systemVlanList;
  }

  public boolean isChannelGroup() {
    return isChannelGroup;
  }

  public void setChannelGroup(boolean isChannelGroup) {
    this.isChannelGroup = isChannelGroup;
  }

  public String getChannelGroupMode() {
    return channelGroupMode;
  }

  public void setChannelGroupMode(String channelGroupMode) {
    this.channelGroupMode = channelGroupMode;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public boolean isL3Capability() {
    return l3Capability;
  }

  public void setL3Capability(boolean l3Capability) {
    this.l3Capability = l3Capability;
  }

  public String getNativeVlan() {
    return this.nativeVlan;
  }

  public void setNativeVlan(String vlan) {
    this.nativeVlan = vlan;
  }

  public int getMaxPorts() {
    return maxPorts;
  }

  public void setMaxPorts(int maxPorts) {
    this.maxPorts = maxPorts;
    // The flag records that a value was set, so an explicit 0 differs from the default 0.
    this.isMaxPortsSet = true;
  }

  public boolean isMaxPortsSet() {
    return this.isMaxPortsSet;
  }

  public int getMinPorts() {
    return minPorts;
  }

  public void setMinPorts(int minPorts) {
    this.minPorts = minPorts;
    // Marks the minimum as explicitly set, mirroring setMaxPorts.
    this.isMinPortsSet = true;

  }

  public boolean isMinPortsSet() {
    return this.isMinPortsSet;
  }

  /**
   * Compares mode, the L3 flag and both parsed VLAN lists first. After that, trunk profiles must
   * also share a native VLAN, access profiles match with no further checks, and any other mode
   * returns false.
   */
  @Override
  public boolean equals(Object that) {
    if (that == null){
      return false;
    }

    if (!(that instanceof PortProfileInfo)) {
      return false;
    }

    PortProfileInfo thatPpf = (PortProfileInfo) that;
    if (!this.getMode().equals(thatPpf.mode))
      return false;
    if (this.isL3Capability() != thatPpf.isL3Capability())
      return false;
    if (!Objects.equals(this.getAllowedVlanList(), thatPpf.getAllowedVlanList()))
      return false;
    if (!Objects.equals(this.getSystemVlanList(), thatPpf.getSystemVlanList()))
      return false;

    if (this.getMode().equals("trunk")) {
      if (this.getNativeVlan().equals(thatPpf.getNativeVlan())) {
        return true;
      } else {
        return false;
      }
    } else if (this.getMode().equals("access")) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Uses only fields that equals always compares, so equal profiles always share a hash. Native
    // VLAN is left out because only trunk mode checks it.
    return Objects.hash(mode, l3Capability, allowedVlanList, systemVlanList);
  }

}
