/*
 * Pairs a Host with a display name and tracks what is known about installing onto it: product
 * line, version, the matching SvsVemMetadataInfo, a download location and whether the install
 * succeeded. toString returns the display name, so that text is what appears wherever the node is
 * turned into a string.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

public class VemNode {
	private String displayName;
	private Host object;
	private String productLineId;
	private String version;
	private SvsVemMetadataInfo vemInfo;
	private String vemUrl;
	private boolean installSuccessful;
	private boolean is50;
	
	/**
	 * Install status and the is50 flag both start false; the other fields stay null until set.
	 */
	public VemNode(String dn, Host h){
	    this.object=h;
	    this.displayName=dn;
        this.installSuccessful=false;
        this.is50=false;
		
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public Host getObject() {
		return object;
	}

	public void setObject(Host object) {
		this.object = object;
	}

	public String getProductLineId() {
		return productLineId;
	}

	public void setProductLineId(String productLineId) {
		this.productLineId = productLineId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public SvsVemMetadataInfo getVemInfo() {
		return vemInfo;
	}

	public void setVemInfo(SvsVemMetadataInfo vemInfo) {
		this.vemInfo = vemInfo;
	}

	public String getVemUrl() {
		return vemUrl;
	}

	public void setVemUrl(String vemUrl) {
		this.vemUrl = vemUrl;
	}

	public boolean isInstallSuccessful() {
		return installSuccessful;
	}

	public void setInstallSuccessful(boolean installSuccessful) {
		this.installSuccessful = installSuccessful;
	}
	
	public boolean isIs50() {
	  return this.is50;
  }
  
  public void setIs50(boolean is50) {
    this.is50 = is50;
  }
	
	/**
	 * Returns null if the node was built with a null display name.
	 */
	public String toString(){
		return this.displayName;
	}
}
