/*
 * Records one virtual machine found in the inventory: its name, the host it runs on and its
 * managed object reference, with toString showing only the name.
 */
package com.cisco.n1kv.installer.helper;

import com.cisco.n1kv.installer.wizard.VSMInstallWizard;
import com.vmware.vim25.ManagedObjectReference;

import java.util.logging.Logger;

public class VirtualMachine
{
  private static Logger N1KVLogger = Logger.getLogger(VirtualMachine.class.getName());
  private String name;
  private Host parent;
  private ManagedObjectReference mor;
  
  public VirtualMachine()
  {
	  // Adds the wizard's file handler to the class-wide logger if it is not attached yet.
	  VSMInstallWizard.addFileHandler(N1KVLogger);
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  /**
   * Reads the field named parent; getHost and setHost are its only accessors.
   */
  public Host getHost() {
    return this.parent;
  }
  
  public void setHost(Host h) {
    this.parent = h;
  }
  
  public ManagedObjectReference getMor()
  {
    return this.mor;
  }
  
  public void setMor(ManagedObjectReference mor) {
    this.mor = mor;
  }
  
  public String toString()
  {
    return this.name;
  }
}
