package com.cisco.n1kv.installerv2.utils.vmware.objects;

/**
 * The switch's vCenter extension: read from the switch and registered in vCenter under its key.
 */
public class ExtensionInfo {

	private String key;
	private String version;
	private String company;
	private String label;
	private String summary;
	private String serverUrl;
	private String certificate;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	/** The certificate (public key) vCenter holds for the extension. */
	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}
}
