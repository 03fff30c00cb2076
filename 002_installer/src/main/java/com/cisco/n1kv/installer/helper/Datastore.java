package com.cisco.n1kv.installer.helper;

import com.cisco.n1kv.installer.wizard.VSMInstallWizard;
import com.vmware.vim25.ManagedObjectReference;

import java.util.logging.Logger;

public class Datastore
{
  private static Logger N1KVLogger = Logger.getLogger(Datastore.class.getName());
  private String name;
  private long freespace;
  private Host host;
  private ManagedObjectReference mor;
  
  public Datastore()
  {
	  // Every new instance adds the wizard's file handler to the class-wide logger.
	  N1KVLogger.addHandler(VSMInstallWizard.getFileHandler());
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public ManagedObjectReference getMor()
  {
    return this.mor;
  }
  
  public void setMor(ManagedObjectReference mor)
  {
    this.mor = mor;
  }
  
  public long getFreespace()
  {
    return this.freespace;
  }
  
  public void setFreespace(long freespace)
  {
    this.freespace = freespace;
  }
  
  public Host getHost() {
    return this.host;
  }
  
  public void setHost(Host host) {
    this.host = host;
  }
  
	public String toString()
	{
		return this.name;
	}
	
	 /**
	  * Datastores compare by name alone. Free space, host and mor play no part, so the same name
	  * on two hosts counts as equal.
	  */
	 public boolean equals(Object obj)
	  {
	    Datastore other = (Datastore)obj;
	    if (other.name.equals(this.name))
	      return true;
	    return false;
	  }
}
