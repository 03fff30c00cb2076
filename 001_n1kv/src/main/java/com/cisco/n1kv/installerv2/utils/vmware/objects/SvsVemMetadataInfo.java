package com.cisco.n1kv.installerv2.utils.vmware.objects;

/**
 * One metadata entry of the switch's VEM index: for hosts of product productId whose version
 * matches the regular expression version, the VEM bundle is baseUrl + "/" + filename.
 */
public class SvsVemMetadataInfo {

	private String baseUrl;
	private String productId;
	private String version;
	private String filename;

	public SvsVemMetadataInfo(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	@Override
	public String toString() {
		return "VEM METADATA { productId:" + productId + ", version:" + version + ", filename:" + filename + ", baseUrl:" + baseUrl + "}";
	}
}
