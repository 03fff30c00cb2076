/*
 * Holds a named group of addresses with a flag as a Host subtype. Both constructors start with an
 * empty address list. Only the no-argument constructor registers the class logger, and the name
 * stays null until setName is called.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.util.ArrayList;
import java.util.logging.Logger;

/**This is a regular cluster object
 *
 */
public class Cluster extends Host {
	private static Logger N1KVLogger = Logger.getLogger(Cluster.class.getName());
	private String name;
	private ArrayList<String>ips;
	boolean drs;
	
	public Cluster(){
            ApplicationHelper.addFileHandler(N1KVLogger);
		ips=new ArrayList<String>();
		
	}
	
	public Cluster(String ip){
		super("");
		
		ips=new ArrayList<String>();
	}




	public String getName() {
		return name;
	}




	public void setName(String name) {
		this.name = name;
	}




	public ArrayList<String> getIps() {
		return ips;
	}




	public void setIps(ArrayList<String> ips) {
		this.ips = ips;
	}




	public boolean isDrs() {
		return drs;
	}




	public void setDrs(boolean drs) {
		this.drs = drs;
	}
	
	/**
	 * The name must be set first. Only the lowercase sequence %2f becomes a slash, so "a%2fb"
	 * prints as "a/b".
	 */
	public String toString(){
		
		return this.getName().replace("%2f", "/");
		
	}

	
}
