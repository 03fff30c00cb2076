/*
 * Wraps a Host for display as a tree node labelled by its IP. The wrapped host can be swapped
 * later.
 */
package com.cisco.n1kv.installer.wizard.helper;

import com.cisco.n1kv.installer.helper.Host;
import com.cisco.n1kv.installer.wizard.VSMInstallWizard;

import java.util.logging.Logger;

public class TreeHostSystem 
{
    private static Logger N1KVLogger = Logger.getLogger(TreeHostSystem.class.getName());
    Host host;

    public TreeHostSystem(Host host)
    {
        VSMInstallWizard.addFileHandler(N1KVLogger);
        this.host = host;
    }

    @Override
    public String toString() 
    {
        // Turns "%2f" into "/" for display. A null IP would throw here.
        return host.getIp().replace("%2f", "/");
    }

    public Host getHost() 
    {
        return host;
    }

    /**
     * Replaces the wrapped host, so later labels and getHost calls use the new one.
     */
    public void setHost(Host host) 
    {
        this.host = host;
    }

}//end class TreeHostSystem
