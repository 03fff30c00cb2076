/*
 * Represents a folder node in an inventory tree. Each folder links to its parent folder and holds
 * child Host and Datacenter objects, and getPath joins names from the top down. A folder with no
 * parent is the root and contributes nothing to paths.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.util.ArrayList;
import java.util.logging.Logger;

/**This object is a folder object
 *
 */
public class Folder extends Host {
	private static Logger N1KVLogger = Logger.getLogger(Folder.class.getName());
	private Folder parent;
	private String name;
	private ArrayList<Host> subhosts;
	private ArrayList<Datacenter> subdc;

	public Folder() {
          ApplicationHelper.addFileHandler(N1KVLogger);
          subhosts = new ArrayList<Host>();
          subdc = new ArrayList<Datacenter>();
	}

	public Folder getParent() {
          return parent;
	}

	public void setParent(Folder parent) {
          this.parent = parent;
	}

	public Folder(String ip) {
          super("");
          subhosts = new ArrayList<Host>();
          subdc = new ArrayList<Datacenter>();
	}

	public String getName() {
          return name;
	}

	public void setName(String name) {
          this.name = name;
	}

	public ArrayList<Host> getSubhosts() {
          return subhosts;
	}

	public ArrayList<Datacenter> getSubdc() {
          return subdc;
	}

	/**
	 * Replaces the child host list (subhosts), not any address list.
	 */
	public void setIps(ArrayList<Host> subhosts) {
          this.subhosts = subhosts;
	}

	public void setSubdc(ArrayList<Datacenter> subdc) {
          this.subdc = subdc;
	}

	/**
	 * Recurses up the parent chain. The root returns "" and the first level below it returns its
	 * bare name, so root, then "vm", then "Lab" gives "vm/Lab" with no leading slash.
	 */
	public String getPath() {
          String returnValue = "";

          if (this.getParent() == null) {
            returnValue = "";
            return returnValue;
          } else {

            String tmp = getParent().getPath();
            if (tmp.length() > 0) {
              returnValue = tmp +  "/" + this.getName();
            } else {
              returnValue = this.getName();
            }

            return returnValue;
          }
	}
}
