/*
 * Describes one virtual switch on a host: its name, teaming policy, owning host, and its physical
 * NICs kept in two lists, one of names and one of PhysicalNic objects. The name list is what
 * toString prints. Identity rests on the name alone, since equals and hashCode both use only it,
 * so two switches with the same name but different NICs count as equal in sets and maps.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;
import com.vmware.vim25.PhysicalNic;

import java.util.ArrayList;
import java.util.logging.Logger;

public class Vswitch {

    private static Logger N1KVLogger = Logger.getLogger(Vswitch.class.getName());
	private String name;
	private ArrayList<String> pnics;
	private ArrayList<PhysicalNic> pnicsObj;
	
	//this is the host object that this vswitch belongs to
	private Host parent;
	private String nicTeamingPolicy;
	
	/**
	 * Both lists start empty so addPnic and addPnicObj can be called without a setter first; the
	 * logger is also attached to the shared file handler here.
	 */
	public Vswitch(){
            ApplicationHelper.addFileHandler(N1KVLogger);
            pnics = new ArrayList<String>();
            pnicsObj = new ArrayList<PhysicalNic>();
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNicTeamingPolicy() {
		return nicTeamingPolicy;
	}
	public void setNicTeamingPolicy(String nicTeam) {
		this.nicTeamingPolicy = nicTeam;
	}
	 public ArrayList<String> getPnics() {
		return pnics;
	}
	/**
	 * Stores the caller's list itself, so later addPnic calls append to that same list.
	 */
	public void setPnics(ArrayList<String> pnics) {
		this.pnics = pnics;
	}
	public void addPnic(String pnic) {
		this.pnics.add(pnic);
	}
	
	public void setPnicsObj(ArrayList<PhysicalNic> pnics){
		this.pnicsObj = pnics;
	}
	
	public void addPnicObj(PhysicalNic pnic){
		this.pnicsObj.add(pnic);
	}
	
	/**
	 * Equality compares only the name, matching hashCode; NIC lists, policy and parent are
	 * ignored.
	 */
	public boolean equals(Object obj){
		
		if(!(obj instanceof Vswitch)) return false;
		
		Vswitch other = (Vswitch)obj;
		
		if(other == null) return false;
		
		if(other.name.equals(this.name)) return true;
		
		return false;
		
	}
	
	public int hashCode(){
		return name == null ? 0 : name.hashCode();
	}
	
	/**
	 * Example: name "vSwitch0" with pnics [vmnic0, vmnic1] gives "vSwitch0, PNICs: vmnic0,
	 * vmnic1"; with no pnics it gives "vSwitch0, PNICs: ".
	 */
	public String toString(){
		String allPnics = ", PNICs: ";
		for(int i = 0; i < pnics.size(); i++){
			allPnics += pnics.get(i);
			if(i < pnics.size() - 1) allPnics += ", ";
		}
		
		return this.name + allPnics;
	}

	
		// Return the parent Host object
		public Host getParent() {
			return parent;
		}
		
		// Set the parent Host object
		public void setParent(Host parent) {
			this.parent = parent;
		}

	
	
	
}
