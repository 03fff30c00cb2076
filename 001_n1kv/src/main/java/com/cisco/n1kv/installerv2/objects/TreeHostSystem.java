/*
 * Wraps a host for tree display, labelled by its IP address; unlike the datacenter wrapper, the
 * wrapped host can be swapped later through setHost.
 */
package com.cisco.n1kv.installerv2.objects;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.util.logging.Logger;

public class TreeHostSystem {

    private static Logger N1KVLogger = Logger.getLogger(TreeHostSystem.class
            .getName());
    Host host;

    public TreeHostSystem(Host host) {
        ApplicationHelper.addFileHandler(N1KVLogger);
        this.host = host;
    }

    public String toString() {
        // The label is the IP with lowercase "%2f" turned into '/'.
        return host.getIp().replace("%2f", "/");
    }

    public Host getHost() {
        return host;
    }

    public void setHost(Host host) {
        this.host = host;
    }
}
