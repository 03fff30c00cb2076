/*
 * Represents a host in the inventory, with its ip, owning datacenter and managed object reference.
 * It also offers a static check on whether a vendor and model pair is one of a fixed set;
 * checkUCSHost tests the vendor string first, then hands the model test to checkVersionList.
 */
package com.cisco.n1kv.installer.helper;

import com.cisco.n1kv.installer.wizard.VSMInstallWizard;
import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.logging.Logger;

public class Host
{
  private static Logger N1KVLogger = Logger.getLogger(Host.class.getName());
  private String ip;
  private Datacenter dc;
  /**
   * Package-private, unlike the other fields, so classes in this package can read it directly.
   */
  ManagedObjectReference mor;
  
  public Host()
  {
	  VSMInstallWizard.addFileHandler(N1KVLogger);
  }
  
  /**
   * Unlike the no-argument constructor, this one adds no file handler to the logger.
   */
  public Host(String ip) {
    this.ip = ip;
  }
  
  public String getIp() {
    return this.ip;
  }
  
  public void setIp(String ip) {
    this.ip = ip;
  }
  
  public Datacenter getDatacenter()
  {
    return this.dc;
  }
  
  public void setDatacenter(Datacenter dc) {
    this.dc = dc;
  }

  public ManagedObjectReference getMor()
  {
    return this.mor;
  }
  
  public void setMor(ManagedObjectReference mor) {
    this.mor = mor;
  }
  

  public static boolean checkUCSHost(String vendor, String model)
  {
    // The vendor must match one exact string, case included; null or any other vendor returns
    // false before the model is looked at.
    if ((vendor == null) || (!vendor.equals("Cisco Systems Inc"))) {
      return false;
    }
    
    if (checkVersionList(model)) {
      return true;
    }
    
    return false;
  }
  
  private static boolean checkVersionList(String model)
  {
    if (model == null) {
      return false;
    }
    
    // The list is rebuilt on every call, and a model passes only if it equals one of these six
    // strings exactly, so extra spaces or a different case fail.
    String[] models = { "N20-B6730-1", "N20-B6740-2", "N20-B6625-1", 
      "N20-B6625-2", "N20-B6620-2", "N20-B6620-1" };
    
    ArrayList<String> allowedModels = new ArrayList<String>();
    for (int i = 0; i < models.length; i++) {
      allowedModels.add(models[i]);
    }
    
    if (allowedModels.contains(model)) {
      return true;
    }
    return false;
  }
}
