/*
 * Wraps a datacenter for display in a tree, with toString giving the label; building one also
 * attaches the shared file handler to this class's logger.
 */
package com.cisco.n1kv.installerv2.objects;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.util.logging.Logger;

public class TreeDataCenter {

    private static Logger N1KVLogger = Logger.getLogger(TreeDataCenter.class
            .getName());
    // Object of datacenter type
    private Datacenter dc;

    /**
     * @param dcObj
     *            the dc to set
     */
    public TreeDataCenter(Datacenter dcObj) {
        ApplicationHelper.addFileHandler(N1KVLogger);
        dc = dcObj;
    }

    /**
     * @return the dc
     */
    public Datacenter getDatacenter() {
        return dc;
    }

    public String toString() {
        // Lowercase "%2f" in the name becomes '/'; replace is case-sensitive, so "%2F" stays as it
        // is.
        return dc.getName().replace("%2f", "/");
    }
}
