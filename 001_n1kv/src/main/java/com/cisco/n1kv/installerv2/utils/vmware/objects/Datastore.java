/*
 * Holds a datastore's name, free space, owning Host and vim25 reference, with equality and hashing
 * both keyed on the name alone, so two instances with the same name count as one in sets or list
 * lookups.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.ManagedObjectReference;

import java.util.logging.Logger;

public class Datastore {
  private static Logger N1KVLogger = Logger.getLogger(Datastore.class.getName());
  private String name;
  private long freespace;
  private Host host;
  private ManagedObjectReference mor;

  public Datastore() {
    ApplicationHelper.addFileHandler(N1KVLogger);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public ManagedObjectReference getMor() {
    return mor;
  }

  public void setMor(ManagedObjectReference mor) {
    this.mor = mor;
  }

  public long getFreespace() {
    return freespace;
  }

  public void setFreespace(long freespace) {
    this.freespace = freespace;
  }

  public Host getHost() {
    return host;
  }

  public void setHost(Host host) {
    this.host = host;
  }


  public String toString() {
    return this.name;
  }

  /**
   * Reads the other object's name field directly and compares by String.equals; free space, host
   * and reference play no part.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof Datastore))
      return false;
    Datastore other = (Datastore) obj;
    if (other.name.equals(this.name))
      return true;
    else
      return false;
  }

  /**
   * A null name hashes to 0, which keeps hashing in line with the name-only equality.
   */
  public int hashCode() {
    return name == null ? 0 : name.hashCode();
  }
}
