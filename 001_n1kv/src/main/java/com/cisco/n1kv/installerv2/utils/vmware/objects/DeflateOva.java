/*
 * Extracts a tar archive, such as an OVA package, into a directory and reports the names of the
 * entries it wrote. untar streams the entries in order and checks each entry's canonical path
 * against the target directory. It then creates a directory or copies the entry's bytes into a new
 * file. Any exception ends the run, closes the stream and yields null instead of a list; main runs
 * it once on a fixed relative file name.
 */
package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import com.ice.tar.TarEntry;
import com.ice.tar.TarInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Logger;

public class DeflateOva {

  private static Logger N1KVLogger = Logger.getLogger(DeflateOva.class.getName());
	/**
	 * mkdir creates only the last level of dest. The returned names are base names only, so
	 * "a/b.vmdk" is listed as "b.vmdk", and files written before a failure stay on disk.
	 */
	public static ArrayList<String> untar(String tarFileName, File dest) {
		
		ArrayList<String> files = new ArrayList<String>();
		dest.mkdir();
	    TarEntry tarEntry = null;
	    TarInputStream tin = null;
	 
	    try{
	        N1KVLogger.info("INPUT: "+tarFileName);
	        N1KVLogger.info("OUTPUT: "+dest.toString());
	        tin = new TarInputStream(new FileInputStream(new File(tarFileName)));
	        // Both canonical forms are computed once so each entry can be tested by prefix. The
	        // added separator keeps a sibling such as /tmp/install2 from matching /tmp/install.
	        String destRoot = dest.getCanonicalPath();
	        String destPrefix = destRoot.endsWith(File.separator) ? destRoot : destRoot + File.separator;
		
	        tarEntry = tin.getNextEntry();
	        while(tarEntry != null){
	        	File destPath =  new File(dest.toString() +  File.separatorChar + tarEntry.getName());
	        	String entryPath = destPath.getCanonicalPath();
	        	// An entry that resolves to dest itself or below it is accepted. One that resolves
	        	// elsewhere, for example through "..", aborts the whole extraction.
	        	if (!entryPath.equals(destRoot) && !entryPath.startsWith(destPrefix)) {
	        		tin.close();
	        		throw new IOException("Entry is outside of the target directory: " + tarEntry.getName());
	        	}
	        	files.add(destPath.getName());
	        	N1KVLogger.info(destPath.toURI().toASCIIString());
	        	if(tarEntry.isDirectory()){
	        		destPath.mkdir();
	        	}else{
	        		// The output stream is closed in finally so a failed copy still releases the
	        		// file before the outer catch runs.
	        		FileOutputStream fout = new FileOutputStream(destPath);
	        		try {
	        			tin.copyEntryContents(fout);
	        		} finally {
	        			fout.close();
	        		}
	        	}
	        	tarEntry = tin.getNextEntry();
	        }
	        tin.close();
	        return files;
	    }catch(Exception e){
	        N1KVLogger.severe("Error untar'ing the OVA.");
	        N1KVLogger.severe(ApplicationHelper.stack2string(e));
	        if (tin != null) {
	        	try {
	        		tin.close();
	        	} catch (IOException ignored) {
	        	}
	        }
	        return null;
	    }
	}



	/**
	 * Extracts a fixed archive name from the working directory into an "install" subdirectory and
	 * ignores the returned list.
	 */
	public static void main(String[] args) {
		String ovaPath = "nexus-1000v.4.2.1.SV1.3.54.ova";

		try {
			DeflateOva.untar(ovaPath ,	new File("install"));
		} catch (Exception e) {
			e.printStackTrace();
		}


	}
}
