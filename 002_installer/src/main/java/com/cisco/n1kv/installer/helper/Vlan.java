/*
 * Describes one VLAN seen on a host: its name, numeric id, the name of the vswitch it belongs to,
 * and the owning host. equals compares name, id and vswitch but not the host, and toString builds
 * a short label that trims long names.
 */
package com.cisco.n1kv.installer.helper;

import com.cisco.n1kv.installer.wizard.VSMInstallWizard;

import java.util.logging.Logger;

public class Vlan
{
  private static Logger N1KVLogger = Logger.getLogger(Vlan.class.getName());
  private String name;
  private int id;
  private String vswitch;
  private Host parent;
  
  public Vlan()
  {
	  VSMInstallWizard.addFileHandler(N1KVLogger);
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public int getId() {
    return this.id;
  }
  
  public void setId(int id) {
    this.id = id;
  }
  
  public boolean equals(Object obj)
  {
    if (!(obj instanceof Vlan)) {
      return false;
    }
    Vlan other = (Vlan)obj;
    // All three of name, id and vswitch must match; the other object's name and vswitch are called
    // on, so both must be set before comparing.
    if ((other.name.equals(this.name)) && (other.id == this.id) && 
      (other.vswitch.equals(this.vswitch))) {
      return true;
    }
    return false;
  }
  
  public String toString()
  {
    String name = getName();
    int id = getId();
    if (name != null) {
      // Names over 18 characters keep their first 15 plus "...", so a 20-character name becomes an
      // 18-character label, while a name of exactly 18 stays whole.
      if (name.length() > 18) {
        name = name.substring(0, 15) + "...";
      }
      return name + ", " + "VLAN: " + id;
    }
    // With no name the label is just the id, for example "VLAN: 10".
    return "VLAN: " + id;
  }
  
  public String getVswitch()
  {
    return this.vswitch;
  }
  
  public void setVswitch(String vswitch) {
    this.vswitch = vswitch;
  }
  
  public Host getHost()
  {
    return this.parent;
  }
  
  public void setHost(Host h) {
    this.parent = h;
  }
}
