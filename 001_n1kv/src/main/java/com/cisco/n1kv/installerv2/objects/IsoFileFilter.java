package com.cisco.n1kv.installerv2.objects;

import java.io.File;
import java.util.logging.Logger;

import javax.swing.filechooser.FileFilter;

/**
 * File filter for a JFileChooser with a custom getDescription
 * method so that the drop down box shows the appropriate
 * filter type.
 */
public class IsoFileFilter extends FileFilter
{

    /** The N1KV logger. */
    private static Logger N1KVLogger = Logger.getLogger(IsoFileFilter.class.getName());

    String fileType;

    /**
     * fileType is a bare extension without a dot, such as "ova" or "xml". It must be lowercase,
     * because accept compares it against a lowercased file name.
     */
    public IsoFileFilter(String fileType)
    {
        this.fileType = fileType;
    }

    /**
     * Accept all directories and all files of the filter's type.
     * 
     * @param f the file to compare
     * @return
     *         <dl>
     *         <dt>true if file is directory</dt>
     *         <dd>File is directory</dd>
     *         <dt>false if otherwise</dt>
     *         <dd>File is not of the filter's type</dd>
     *         <dt>false if no extension found</dt>
     *         <dd>Format unknown</dd>
     *         </dl>
     */
    @Override
    public boolean accept(File f)
    {
        // Directories are always accepted so that the chooser can still open folders.
        if (f.isDirectory())
        {
            return true;
        }

        String extension = NameUtils.getExtension(f);
        if (extension != null)
        {
            // This is an exact String.equals match. If fileType is null it never matches, and
            // every file is rejected.
            if (extension.equals(fileType))
            {
                // With fileType "ova", the file "switch.ova" passes because its lowercased name
                // ends with "ova".
                return f.isDirectory() || f.getName().toLowerCase().endsWith(fileType);
            }
            return false;
        }
        return false;
    }

    /**
     * Provide a description of the file format.
     * 
     * @return A description of the file format, or an empty
     *         String if the format is unknown
     */
    @Override
    public String getDescription()
    {
        String ret = "";
        if (fileType != null && fileType.equals("ova"))
        {
            ret = "Open Virtual Appliance Format (*.ova)";
        }
        else if (fileType != null && fileType.equals("xml"))
        {
            ret = "Open XML Format (*.xml)";
        }
        return ret;
    }
}
