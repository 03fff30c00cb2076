/*
 * Groups one vendor's index details (name, code, index file and patch location) with a list of
 * SvsVemMetadataInfo entries, and prints them all as text. The list starts empty and addMetadata
 * appends to it, so toString shows the entries in insertion order.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.util.ArrayList;
import java.util.logging.Logger;

/**This object holds the SVS VEM information
 *
 */
public class SvsVemInfo {

  private static Logger N1KVLogger = Logger.getLogger(SvsVemInfo.class.getName());
  private String vendorName;
  private String vendorCode;
  private String vendorIndexFile;
  private String vendorPatchUrl;
  private ArrayList<SvsVemMetadataInfo> metadata;

  public SvsVemInfo() {
    ApplicationHelper.addFileHandler(N1KVLogger);
    metadata = new ArrayList<>();
  }

  /**
   * Writes one header line, then one line per metadata entry in list order. If setMetadata stored
   * null, only the header is returned and the null is logged.
   */
  @Override
  public String toString() {
    StringBuilder result = new StringBuilder();
    result.append("VEM INDEX { vendorName:"+vendorName+", vendorCode:"+vendorCode+", vendorIndexFile:"+vendorIndexFile+", vendorPatchUrl:"+vendorPatchUrl+"}\n");
    if (metadata != null) {
      for (SvsVemMetadataInfo i : metadata) {
        result.append(i.toString() + "\n");
      }
    } else {
      N1KVLogger.info("Metadata is null");
    }

    return result.toString();
  }

  public String getVendorName() {
    return vendorName;
  }

  public void setVendorName(String vendorName) {
    this.vendorName = vendorName;
  }

  public String getVendorCode() {
    return vendorCode;
  }

  public void setVendorCode(String vendorCode) {
    this.vendorCode = vendorCode;
  }

  public String getVendorIndexFile() {
    return vendorIndexFile;
  }

  public void setVendorIndexFile(String vendorIndexFile) {
    this.vendorIndexFile = vendorIndexFile;
  }

  public String getVendorPatchUrl() {
    return vendorPatchUrl;
  }

  public void setVendorPatchUrl(String vendorPatchUrl) {
    this.vendorPatchUrl = vendorPatchUrl;
  }

  /**
   * Returns the live list, so changes made by the caller show up here.
   */
  public ArrayList<SvsVemMetadataInfo> getMetadata() {
    return metadata;
  }

  public void setMetadata(ArrayList<SvsVemMetadataInfo> metadata) {
    this.metadata = metadata;
  }

  /**
   * Needs a non-null list, as set by the constructor or by setMetadata.
   */
  public void addMetadata(SvsVemMetadataInfo metadataEntry) {
    this.metadata.add(metadataEntry);
  }

}
