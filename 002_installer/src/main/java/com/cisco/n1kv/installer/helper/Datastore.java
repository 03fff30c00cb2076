/*
 * Describes one datastore: its name, free space, the host it was found on and its managed object
 * reference. Identity is by name alone, since equals and hashCode both read only the name. Two
 * instances with the same name but different hosts or free space therefore count as equal in sets
 * and maps.
 */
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
	  // The wizard's file handler is added to the class-wide logger once, if not already present.
	  VSMInstallWizard.addFileHandler(N1KVLogger);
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
	
	 public boolean equals(Object obj)
	  {
	    if (!(obj instanceof Datastore))
	      return false;
	    Datastore other = (Datastore)obj;
	    // Two null names also count as equal; testing the other name for null first avoids calling
	    // equals on null.
	    if (other.name == null ? this.name == null : other.name.equals(this.name))
	      return true;
	    return false;
	  }

	 public int hashCode()
	  {
	    // Stays in line with equals: a null name hashes to 0, and any two equal datastores share
	    // the same name hash.
	    return this.name == null ? 0 : this.name.hashCode();
	  }
}
