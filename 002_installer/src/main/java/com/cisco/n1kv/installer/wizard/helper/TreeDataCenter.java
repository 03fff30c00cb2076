/*
 * Wraps a Datacenter for display as a tree node, with toString giving the node's label.
 */
package com.cisco.n1kv.installer.wizard.helper;

import com.cisco.n1kv.installer.helper.Datacenter;
import com.cisco.n1kv.installer.wizard.VSMInstallWizard;

import java.util.logging.Logger;

public class TreeDataCenter 
{
    private static Logger N1KVLogger = Logger.getLogger(TreeDataCenter.class.getName());
    private Datacenter dc;

    public TreeDataCenter(Datacenter dc)
    {
        VSMInstallWizard.addFileHandler(N1KVLogger);
        this.dc = dc;
    }

    public Datacenter getDatacenter()
    {
        return dc;
    }

    @Override
    public String toString() 
    {
        // Turns "%2f" back into "/", e.g. "Lab%2fEast" shows as "Lab/East". Uppercase "%2F" is
        // left as is.
        return dc.getName().replace("%2f", "/");
    }

}//end class TreeDataCenter
