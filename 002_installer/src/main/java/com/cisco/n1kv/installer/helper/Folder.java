/*
 * Models a folder node in the inventory tree that holds hosts and datacenters as children and
 * points to its parent folder. It extends Host, so it also inherits Host's ip, datacenter and
 * reference fields alongside its own name and parent.
 */
package com.cisco.n1kv.installer.helper;

import com.cisco.n1kv.installer.wizard.VSMInstallWizard;

import java.util.ArrayList;
import java.util.logging.Logger;

public class Folder extends Host
{
  private static Logger N1KVLogger = Logger.getLogger(Folder.class.getName());
  private Folder parent;
  private String name;
  private ArrayList<Host> subhosts;
  private ArrayList<Datacenter> subdc;
  
  public Folder()
  {
	  VSMInstallWizard.addFileHandler(N1KVLogger);
	  subhosts = new ArrayList<Host>();
	  subdc = new ArrayList<Datacenter>();
  }
  
  public Folder getParent() {
    return this.parent;
  }
  
  public void setParent(Folder parent) {
    this.parent = parent;
  }
  
  /**
   * The argument is not used: the inherited ip is set to an empty string, and unlike the
   * no-argument constructor no file handler is added to the logger.
   */
  public Folder(String ip) { super("");
    this.subhosts = new ArrayList<Host>();
    this.subdc = new ArrayList<Datacenter>();
  }
  


  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public ArrayList<Host> getSubhosts()
  {
    return this.subhosts;
  }
  
  public ArrayList<Datacenter> getSubdc() {
    return this.subdc;
  }
  
  /**
   * Replaces the subhosts list whatever the method name says; getSubhosts then returns the list
   * set here.
   */
  public void setIps(ArrayList<Host> subhosts) {
    this.subhosts = subhosts;
  }
  
  public void setSubdc(ArrayList<Datacenter> subdc)
  {
    this.subdc = subdc;
  }
}
