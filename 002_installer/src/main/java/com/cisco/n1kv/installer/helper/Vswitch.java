/*
 * Describes one virtual switch on a host: its name, the physical NIC names and objects attached to
 * it, the NIC teaming policy text and the owning host. Both NIC lists start empty so addPnic and
 * addPnicObj can be used at once. equals looks only at the name, and toString lists the NIC names,
 * not the NIC objects.
 */
package com.cisco.n1kv.installer.helper;

import com.cisco.n1kv.installer.wizard.VSMInstallWizard;
import com.vmware.vim25.PhysicalNic;

import java.util.ArrayList;
import java.util.logging.Logger;

public class Vswitch
{
  private static Logger N1KVLogger = Logger.getLogger(Vswitch.class.getName());
  private String name;
  private ArrayList<String> pnics;
  /**
   * Kept beside pnics but filled separately; nothing here keeps the two lists in step, and this
   * class has no getter for it.
   */
  private ArrayList<PhysicalNic> pnicsObj;
  private Host parent;
  private String nicTeamingPolicy;
  
  public Vswitch()
  {
	  VSMInstallWizard.addFileHandler(N1KVLogger);
    this.pnics = new ArrayList<String>();
    this.pnicsObj = new ArrayList<PhysicalNic>();
  }
  
  public String getName() {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getNicTeamingPolicy() {
    return this.nicTeamingPolicy;
  }
  
  public void setNicTeamingPolicy(String nicTeam) {
    this.nicTeamingPolicy = nicTeam;
  }
  
  public ArrayList<String> getPnics()
  {
    return this.pnics;
  }
  
  public void setPnics(ArrayList<String> pnics) {
    this.pnics = pnics;
  }
  
  public void addPnic(String pnic) {
    this.pnics.add(pnic);
  }
  
  public void setPnicsObj(ArrayList<PhysicalNic> pnics)
  {
    this.pnicsObj = pnics;
  }
  
  public void addPnicObj(PhysicalNic pnic) {
    this.pnicsObj.add(pnic);
  }
  
  public boolean equals(Object obj)
  {
    if (!(obj instanceof Vswitch)) {
      return false;
    }
    Vswitch other = (Vswitch)obj;
    if (other == null) {
      return false;
    }
    // Only names are compared, so the other switch must have a name set.
    if (other.name.equals(this.name)) {
      return true;
    }
    return false;
  }
  
  public String toString()
  {
    // For a switch named vSwitch0 with pnics vmnic0 and vmnic1 the result is "vSwitch0, PNICs:
    // vmnic0, vmnic1"; with no pnics it ends in ", PNICs: ".
    String allPnics = ", PNICs: ";
    for (int i = 0; i < this.pnics.size(); i++) {
      allPnics = allPnics + this.pnics.get(i);
      if (i < this.pnics.size() - 1) {
        allPnics = allPnics + ", ";
      }
    }
    return this.name + allPnics;
  }
  
  public Host getParent() {
    return this.parent;
  }
  
  public void setParent(Host parent) {
    this.parent = parent;
  }
}
