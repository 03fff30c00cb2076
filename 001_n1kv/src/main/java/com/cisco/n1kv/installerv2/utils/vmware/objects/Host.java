/*
 * Base node for inventory objects, holding an address, the owning Datacenter and a vim25
 * reference; Cluster and Folder extend it. It also offers a static check that pairs an exact
 * vendor string with a fixed list of six model codes.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.logging.Logger;

/**This object is a host object
 *
 */
public class Host {
	private static Logger N1KVLogger = Logger.getLogger(Host.class.getName());
	private String ip;
	private Datacenter dc;
        /**
         * Package-private, so classes in this package may read it directly as well as through
         * getMor.
         */
        ManagedObjectReference mor;
	
	/**
	 * Only this constructor registers the file handler on the logger; Host(String) just stores the
	 * address.
	 */
	public Host() {
            ApplicationHelper.addFileHandler(N1KVLogger);
	}

	public Host(String ip) {
		this.ip = ip;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	/**Returns the datacenter object
	 */
	public Datacenter getDatacenter() {
		return dc;
	}
	
	public void setDatacenter(Datacenter dc) {
		this.dc = dc;
	}

    public ManagedObjectReference getMor() {
        return mor;
    }

    public void setMor(ManagedObjectReference mor) {
        this.mor = mor;
    }

	/**
	 * True only when the vendor matches exactly, case included, and the model is one of the listed
	 * codes; a null for either gives false.
	 */
	public static boolean checkUCSHost(String vendor, String model) {
    
    if (vendor != null && vendor.equals("Cisco Systems Inc")) {
      if (checkVersionList(model))
        return true;
      else
        return false;
    } else {
      return false;
    }

  }

  /**
   * The list is rebuilt on every call, and the lookup uses String.equals, so case and spacing must
   * match.
   */
  private static boolean checkVersionList(String model) {
    if (model == null)
      return false;
    String[] models = { "N20-B6730-1", "N20-B6740-2", "N20-B6625-1", "N20-B6625-2", "N20-B6620-2", "N20-B6620-1" };
    ArrayList<String> allowedModels = new ArrayList<String>();
    for (int i = 0; i < models.length; i++) {
      allowedModels.add(models[i]);
    }

		return allowedModels.contains(model);
	}

}
