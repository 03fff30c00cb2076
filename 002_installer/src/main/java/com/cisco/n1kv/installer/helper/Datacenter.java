/*
 * Holds one datacenter node of an inventory tree: its name, its parent folder, the hosts found
 * under it and the managed object reference that identifies it on the server. Callers fill it
 * through setters, and the hosts list starts empty so addHost works right after construction.
 */
package com.cisco.n1kv.installer.helper;

import com.cisco.n1kv.installer.wizard.VSMInstallWizard;
import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.logging.Logger;

public class Datacenter
{
  private static Logger N1KVLogger = Logger.getLogger(Datacenter.class.getName());
  private Folder parent;
  private String name;
  private ArrayList<Host> hosts;
  private ManagedObjectReference mor;
  
  
  public Datacenter()
  {
	  // The wizard's file handler is added once to the logger shared by the whole class.
	  VSMInstallWizard.addFileHandler(N1KVLogger);
	  hosts = new ArrayList<Host>();
  }
  
  public String toString()
  {
    // Turns each encoded "%2f" back into a slash for display, so a stored name "a%2fb" prints as
    // "a/b"; the name must be set before this is called.
    return this.name.replace("%2f", "/");
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public ArrayList<Host> getHosts()
  {
    // Returns the live list, so changes a caller makes to it show up here.
    return this.hosts;
  }
  
  public void addHost(Host h) {
    this.hosts.add(h);
  }
  
  public void setHosts(ArrayList<Host> hosts) {
    // Replaces the list outright; later addHost calls append to whatever list is passed here.
    this.hosts = hosts;
  }

public Folder getParent()
{
	return parent;
}

public void setParent(Folder parent)
{
	this.parent = parent;
}

   public ManagedObjectReference getMor()
   {
	   return mor;
   }
   
   public void setMor(ManagedObjectReference mor)
   {
	   this.mor=mor;
   }

}
