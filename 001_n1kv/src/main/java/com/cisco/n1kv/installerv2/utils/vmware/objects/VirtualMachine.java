/*
 * Holds a virtual machine's name, the Host it sits on and its vim25 reference; toString gives the
 * bare name.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.ManagedObjectReference;

import java.util.logging.Logger;

public class VirtualMachine {
  private static Logger N1KVLogger = Logger.getLogger(VirtualMachine.class.getName());
  private String name;
  /**
   * Exposed through getHost and setHost, although the field itself is named parent.
   */
  private Host parent;
  private ManagedObjectReference mor;

  public VirtualMachine() {
    ApplicationHelper.addFileHandler(N1KVLogger);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Host getHost() {
    return this.parent;
  }

  public void setHost(Host h) {
    this.parent = h;
  }

  public ManagedObjectReference getMor() {
    return mor;
  }

  public void setMor(ManagedObjectReference mor) {
    this.mor = mor;
  }

  public String toString() {
    return this.name;
  }
}
