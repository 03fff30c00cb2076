/*
 * Limits a Swing file chooser to directories and to files whose extension, as returned by
 * NameUtils.getExtension, is "ova". Directories stay visible so the user can browse into them.
 */
package com.cisco.n1kv.installer.wizard.helper;

import com.cisco.n1kv.installerv2.objects.NameUtils;

import java.io.File;
import java.util.logging.Logger;

import javax.swing.filechooser.FileFilter;

public class ISOFileFilter extends FileFilter 
{
    private static Logger N1KVLogger = Logger.getLogger(ISOFileFilter.class.getName());


    //Accept directories and files with the ova extension
    @Override
    public boolean accept(File f) 
    {
        if (f.isDirectory()) 
        {
            return true;
        }

        String extension = NameUtils.getExtension(f);
        // A file with no extension yields null here and is rejected.
        if (extension != null) 
        {
            // The match is case-sensitive, so "ova" passes but "OVA" does not.
            if (extension.equals("ova")) 
            {
                return true;
            } 
            else 
            {
                return false;
            }
        }
        return false;
    }

    //Get the description
    @Override
    public String getDescription() 
    {
        // Label shown in the chooser's file-type list.
        return "Open Virtual Appliance Format (*.ova)";
    }


}
