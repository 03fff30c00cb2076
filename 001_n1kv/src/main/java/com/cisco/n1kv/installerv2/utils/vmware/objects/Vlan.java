package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.util.Objects;
import java.util.logging.Logger;

/**
 * Value object for one VLAN that the installer reads from a host, identified by its name, id and
 * the vswitch it sits on.
 */
public class Vlan {

	private static Logger N1KVLogger = Logger.getLogger(Vlan.class.getName());
	
	private String name;
	private int id;
	//the vswitch this vlan is on
	private String vswitch;
	
	//this is the host object that these vlan objects belong to
	private Host parent;
	
	public Vlan(){
        ApplicationHelper.addFileHandler(N1KVLogger);
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public boolean equals(Object obj){
		if(!(obj instanceof Vlan)) return false;
		
		Vlan other = (Vlan)obj;
		
		// Equal only when name, id and vswitch all match. The parent host is not compared, so the
		// same VLAN under two hosts compares equal.
		if(Objects.equals(other.name, this.name) && other.id == this.id && Objects.equals(other.vswitch, this.vswitch)) return true;
		
		return false;
	}
	
	public int hashCode(){
		return Objects.hash(id, name, vswitch);
	}
	
	public String toString(){
		
		String name = this.getName();
		int id = this.getId();
		
		if(name != null){
			
			//chop off the name if it exceeds 18 chars
			if(name.length() > 18){
				// Names over 18 characters are cut to 15 plus "...", so a 20-character name prints
				// as 18 characters.
				name = name.substring(0, 15) + "...";
			}
			
			return name + ", " + "VLAN: " + id;    
		}else{
			//there is no name for this vlan
			return "VLAN: " + id;
		} 
	}

	public String getVswitch() {
		return vswitch;
	}

	public void setVswitch(String vswitch) {
		this.vswitch = vswitch;
	}
	
	public Host getHost(){
		return this.parent;
	}
	
	public void setHost(Host h){
		this.parent = h;
	}

	

	
	
	
}
