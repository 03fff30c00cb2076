package com.cisco.n1kv.installer.helper;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

public class DeflateOva
{
  private static Logger N1KVLogger = Logger.getLogger(DeflateOva.class.getName());
  
  /**
   * Extracts each tar entry under dest and returns the bare entry names in archive order. Entries
   * that resolve outside dest are left out of both the disk and the list.
   */
  public static ArrayList<String> untar(String tarFileName, File dest)
    throws IOException
  {
    ArrayList<String> files = new ArrayList<String>();
    TarEntry tarEntry = null;
    // Only the last directory level is created. A missing parent makes the writes below fail.
    dest.mkdir();
    N1KVLogger.info("INPUT: " + tarFileName);
    
    N1KVLogger.info("OUTPUT: " + dest.toString());
    
    // The root is canonical so that the prefix test compares resolved paths, with ".." and links
    // already worked out.
    String destRoot = dest.getCanonicalPath();
    
    TarInputStream tin = new TarInputStream(new FileInputStream(new File(tarFileName)));
    

    try
    {
      for (tarEntry = tin
        .getNextEntry(); tarEntry != null; 
        tarEntry = tin.getNextEntry())
      {
        File destPath = new File(dest.toString() + File.separatorChar + tarEntry.getName());
      
        // skip entries whose path would end up outside the destination directory
        String entryPath = destPath.getCanonicalPath();
        // The added separator keeps a sibling such as "install2" from passing as inside "install".
        if (!entryPath.equals(destRoot) && !entryPath.startsWith(destRoot + File.separator))
        {
          N1KVLogger.warning("Skipping entry outside destination: " + tarEntry.getName());
          continue;
        }
      
        // Only the last path component is kept, so same-named files in different folders appear
        // twice.
        files.add(destPath.getName());
      

        N1KVLogger.info(destPath.toURI().toASCIIString());
        if (tarEntry.isDirectory())
        {
          destPath.mkdir();
        }
        else
        {
          FileOutputStream fout = new FileOutputStream(destPath);
          try
          {
            tin.copyEntryContents(fout);
          }
          finally
          {
            fout.close();
          }
        }
      }
    }
    finally
    {
      tin.close();
    }
    
    return files;
  }
  
  /**
   * Unpacks the named archive from the working directory into "install".
   */
  public static void main(String[] args) {
    String ovaPath = "nexus-1000v.4.2.1.SV1.3.54.ova";
    try {
      untar(ovaPath, new File("install"));
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
