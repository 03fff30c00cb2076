/*
 * Models a datacenter node that sits under a Folder, keeps the Host objects added to it and its
 * vim25 reference, and builds a slash-separated path by asking its parent folder for that folder's
 * path first.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.ManagedObjectReference;

import java.util.ArrayList;
import java.util.logging.Logger;

/**Datacenter object
 *
 */
public class Datacenter {
	private static Logger N1KVLogger = Logger.getLogger(Datacenter.class.getName());
	private Folder parent;
	private String name;
	private ArrayList<Host>hosts;
    private ManagedObjectReference mor; 
	public Datacenter(){
            ApplicationHelper.addFileHandler(N1KVLogger);
		hosts=new ArrayList<Host>();
	}
	
	/**
	 * Needs a name set, and turns each lowercase %2f into a slash for display.
	 */
	public String toString(){
		return this.name.replace("%2f", "/");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Host> getHosts() {
		return hosts;
	}

	public void addHost(Host h){
		hosts.add(h);
	}
	
	public void setHosts(ArrayList<Host> hosts) {
		this.hosts = hosts;
	}

	public Folder getParent() {
		return parent;
	}

	public void setParent(Folder parent) {
		this.parent = parent;
	}

	public ManagedObjectReference getMor() {
		return mor;
	}

	public void setMor(ManagedObjectReference mor) {
		this.mor = mor;
	}
	
	/**
	 * The parent must be set before this is called. A parent path of "" (a root folder) gives just
	 * the name; otherwise parent "vm" and name "DC1" give "vm/DC1".
	 */
	public String getPath(){
		
		String returnValue="";
		
		String tmp=getParent().getPath();
		if (tmp.length()>0){
			returnValue = tmp +  "/" + this.getName();
		} else {
			returnValue = this.getName();
		}
		
		return returnValue;
	}
	
	
}
