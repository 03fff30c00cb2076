/*
 * Fetches XML descriptors over HTTP from a given address, parses them with a DOM parser that does
 * not load external entities or DTDs, and turns them into metadata objects, a version-to-path map
 * or a single relative path. getVemIndexInfo reads index.xml and fills vendor fields, using fixed
 * defaults when an element is absent. It then joins the patch URL and index file name and passes
 * the result to getMetadataInfo. matchVem picks the first metadata entry whose product id and
 * version pattern fit a host, and stores that entry and the is50 flag on the host node.
 * downloadFile, unzipFile and getVemVibPath fetch an archive, extract it and read a path from its
 * descriptor, with is50 choosing how that path is looked up.
 */
package com.cisco.n1kv.installerv2.utils.vmware;

import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsVemInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsVemMetadataInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.VemNode;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VemHelper
{	
	
	/**
	 * Shared static logger used by every method; the constructor and setHandler are the only
	 * places that attach the application's file handler to it.
	 */
	private static Logger N1KVLogger = Logger.getLogger(VemHelper.class.getName());
	

	/**
	 * The only effect is handing the shared logger to ApplicationHelper.addFileHandler, exactly as
	 * setHandler does, so static callers can get the same result without creating an instance.
	 */
	public VemHelper() {
		ApplicationHelper.addFileHandler(N1KVLogger);
	}
	
	public static void setHandler() {
		ApplicationHelper.addFileHandler(N1KVLogger);
	}
	
	//Keep the parser from resolving external entities and DTDs.
	private static void disableExternalEntities(DocumentBuilderFactory factory) throws ParserConfigurationException {
		// Every parse in this class calls this before newDocumentBuilder, because features set on
		// the factory apply only to builders it creates afterwards; setFeature throws
		// ParserConfigurationException if the parser does not recognise a feature name.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setExpandEntityReferences(false);
	}
	
	/**
	 * Scans the metadata in list order and returns true at the first entry that fits, so an
	 * earlier entry wins over a later one. A null list, which getMetadataInfo returns when it
	 * fails, logs and returns false.
	 */
	public static boolean matchVem(SvsVemInfo vemData, VemNode host)
	{
		ArrayList<SvsVemMetadataInfo> metadataList = vemData.getMetadata();
		
		if (metadataList == null) {
			N1KVLogger.info("Matching VEM not found.");
			return false;
		}
		
		for (SvsVemMetadataInfo m : metadataList) {
			
			// Product ids are compared with exact, case-sensitive string equality.
			if (m.getProductId().equals(host.getProductLineId())) {
				N1KVLogger.info("VEM pattern: " + m.getVersion());
				// The entry's version text is used as a regular expression, so an unescaped dot
				// matches any character, and matches() requires the whole host version to fit, not
				// just a prefix.
				Pattern patt = Pattern.compile(m.getVersion());
				Matcher matcher = patt.matcher(host.getVersion());
				
				if (matcher.matches()) {
					// The matched entry is stored on the host before the release check, so it is
					// set whichever branch follows.
					host.setVemInfo(m);
					
					//Check VEM release 
					Pattern patt2 = Pattern.compile("4.*");
					// "4.*" matches any string that starts with the character 4, so "4.1.0" takes
					// the 4.1 branch and "5.0.0" sets is50; the flag is only ever set to true here
					// and never cleared.
					matcher = patt2.matcher(m.getVersion());
					
					if (!matcher.matches()) {
						//Not V4, so ESX5.0.
						host.setIs50(true);
						N1KVLogger.info("Not 4.1 Host.");
					} else {
						N1KVLogger.info("4.1 Host.");
					}
					
					N1KVLogger.info("Found matching VEM. " + m.getFilename());
					return true;
				}
			}
		}
		
		//VEM not found.
		N1KVLogger.info("Matching VEM not found.");
		return false;
	
	}
	
	/**
	 * The URL stream is opened before any folder is created, so a bad URL throws before the disk
	 * is touched. An existing file with the same name is overwritten, and the two nested finally
	 * blocks close the output and then the input even when copying fails.
	 */
	public static void downloadFile(String url, File destFolder, String destFile) throws IOException {
	  BufferedInputStream in = new BufferedInputStream(new URL(url).openStream());
	  try {
	  destFolder.mkdirs();
	  FileOutputStream fos = new FileOutputStream(destFolder.toString() + File.separatorChar + destFile);
	  BufferedOutputStream bout = new BufferedOutputStream(fos,1024);
	  try {
	  byte[] data = new byte[1024];
	  int count = 0;
	  
	  // The loop ends only when read returns -1 at end of stream; each pass writes exactly the
	  // count just read, which is at most 1024 bytes.
	  while((count=in.read(data,0,1024)) >= 0) {
	    bout.write(data, 0, count);
	  }
	  } finally {
	  bout.close();
	  }
	  } finally {
	  in.close();
	  }
	}
	
	/**
	 * Extracts each entry under path in archive order. Directories are created as they appear, and
	 * files are copied one byte at a time. If any entry would land outside path, an IOException is
	 * thrown, and entries extracted before it stay on disk.
	 */
	public static void unzipFile(String filePath, File path) throws IOException {
		ZipFile zf = new ZipFile(filePath);
		FileOutputStream fout;
		InputStream in;
		int c;
		// getCanonicalPath drops the trailing separator, so the next step adds it back. Without
		// it, a root of /tmp/vem would also accept /tmp/vem2/x as inside the root by plain prefix
		// matching.
		String rootPath = new File(path.toString() + File.separatorChar).getCanonicalPath();
		
		if (!rootPath.endsWith(File.separator)) {
			rootPath = rootPath + File.separator;
		}
			
		try {
		for (Enumeration e = zf.entries(); e.hasMoreElements(); ) {
			
			ZipEntry ze = (ZipEntry) e.nextElement();
			N1KVLogger.info("Unzipping " + ze.getName());
			File destFile = new File(path.toString() + File.separatorChar + ze.getName());
			
			// An entry name such as ../x resolves above the root once made canonical, fails this
			// prefix test and aborts the whole extraction.
			if (!destFile.getCanonicalPath().startsWith(rootPath)) {
				zf.close();
				throw new IOException("Zip entry is outside the target directory: " + ze.getName());
			}
			
			if (ze.isDirectory()) {
				destFile.mkdirs();
				continue;
			}
			
			File destinationParent = destFile.getParentFile();
			
			// Parents are created for every file because an archive may list a file before, or
			// without, an entry for its directory.
			destinationParent.mkdirs();
			fout = new FileOutputStream(destFile);
			
			in = zf.getInputStream(ze);
			c = in.read();
			
			while(c != -1) {
				fout.write(c);
				c = in.read();
			}
			
			in.close();
			fout.close();
		
		}
		} finally {
			zf.close();
		}
	
	}
	
	/**
	 * Reads the local file named by xml line by line, rejoins the lines with newlines and parses
	 * the text. An IOException or a parse error is logged and turns into null, while a
	 * ParserConfigurationException from configuring the factory propagates. For non-is50 hosts the
	 * result is the text of the first relativePath element in document order, or null if there is
	 * none.
	 */
	public static String getVemVibPath(String xml, VemNode vemNode) throws ParserConfigurationException
	{
	
		try {
			BufferedReader in = new BufferedReader( new FileReader(xml));
			String str;
			StringBuilder vmwareXml = new StringBuilder();
			
			while ((str=in.readLine()) != null) {
				
				if (str == null) {
					break;
				}
				
				vmwareXml.append(str+"\n"); // combine lines so we can parse them as one big string.

			}
			
			in.close();
					
			//Use the XML Parser!
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(vmwareXml.toString()));
			Document doc = null;
			
			try {
				doc = db.parse(inStream);
			} catch (Exception e) {
				
				N1KVLogger.severe("XML Parse Error.");
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
				return null;
			}
			
			//Attempt to read relativePath data from it.		
			if (vemNode.isIs50()) {
				// is50 hosts need the path whose dependency constraint fits the host version, not
				// simply the first relativePath in the file.
				return getMatchingVibPath(doc, vemNode);
			} else {
				String vmwareVibData = null;
							
				NodeList nodeList = doc.getElementsByTagName("relativePath");
				Node node = nodeList.item(0);
				
				if (node == null) {
					return null;
				}
				Element e = (Element) node;				
				vmwareVibData = e.getTextContent();
				
				N1KVLogger.info("[RelativePath] Key: " + e.getTextContent());
				return vmwareVibData;
			}
		
		
		} catch (IOException e) {
			N1KVLogger.info(ApplicationHelper.stack2string(e));
			return null;
		}
		
	}
	
	/**
	 * Walks bulletin, then vibList, then the first relationships, then the first depends, then
	 * each constraint, and returns the first relativePath under the vibList that fits.
	 * getElementsByTagName searches all descendants, not just direct children, so nested elements
	 * also count. Returns null when nothing fits.
	 */
	private static String getMatchingVibPath(Document doc, VemNode vemNode) {
		NodeList bulletinList = doc.getElementsByTagName("bulletin");

		for(int i = 0; i < bulletinList.getLength(); i++) {
			Node bulletinNode = bulletinList.item(i);
			Element bulletin = (Element) bulletinNode;
			NodeList vibList = bulletin.getElementsByTagName("vibList");
			
				for (int j = 0; j < vibList.getLength(); j++) {
					Node vibNode = vibList.item(j);
					Element vib = (Element) vibNode;
					
					//Check for depends under relationships
					Node relationshipsNode = vib.getElementsByTagName("relationships").item(0);
					if (relationshipsNode == null) {
						continue;
					}
					Element relationships = (Element) relationshipsNode;
					Node dependsNode = relationships.getElementsByTagName("depends").item(0);
					if (dependsNode == null) {
						continue;
					}
					Element depends = (Element)dependsNode;
					NodeList constraints = depends.getElementsByTagName("constraint");
					
					for (int k = 0; k < constraints.getLength(); k++) {
						Node constraintNode = constraints.item(k);
						Element constraint = (Element) constraintNode;
						
						// Only constraints named esx-base are checked; every other name is
						// skipped.
						if (constraint.getAttribute("name").equals("esx-base")) {
							String relationOperator = constraint.getAttribute("relation");
							String version = constraint.getAttribute("version");
							String hostVersion = vemNode.getVersion();
							boolean isMatch = false;
							
							// "=" needs exact string equality, so "5.0" does not equal "5.0.0".
							// "<<" needs a numerically older host, for example host "5.0.0"
							// against version "5.1.0" gives -1 and a match. Any other relation
							// value never matches.
							if (relationOperator.equals("=")) {
								isMatch = hostVersion.equals(version);
							} else if (relationOperator.equals("<<")){
								isMatch = (compareVersion(hostVersion, version) < 0); //Is hostVersion older than the vib we need?
							}
							
							if (isMatch) {
								String vmwareVibData = null;
								NodeList nodeList = vib.getElementsByTagName("relativePath");
								Node node = nodeList.item(0);
								Element e = (Element) node;
								vmwareVibData = e.getTextContent();
								
								N1KVLogger.info("[RelativePath] Key: " + e.getTextContent());
								return vmwareVibData;
								
							}
							
						} 
					}
				}
		}
		
		return null; //No matches found
	}
	
	
	/**
	 * Splits both strings on literal dots and compares the shared leading parts as integers.
	 * "5.10" against "5.9" gives 1 because 10 > 9 numerically, and "5.0" against "5.0.1" gives 0
	 * because the extra part is not compared. Integer.parseInt throws NumberFormatException for a
	 * part such as "0-1".
	 */
	private static int compareVersion(String v1, String v2) {
		String decimalSeparator = "\\.";
		String[] v1Parts = v1.split(decimalSeparator);
		String[] v2Parts = v2.split(decimalSeparator);
		int minLength = Math.min(v1Parts.length, v2Parts.length);
		
		for (int i = 0; i < minLength; i++) {
			int v1Part = Integer.parseInt(v1Parts[i]);
			int v2Part = Integer.parseInt(v2Parts[i]);
			
			if (v1Part > v2Part) {
				return 1;
			} else if (v1Part < v2Part) {
				return -1;
			}
		}
		
		//All common parts are equal; extra parts are ignored.
		return 0;
	}
	
	/**
	 * Fetches index.xml from the given address, fills vendor name, code, index file and patch URL
	 * from the first element of each name anywhere in the document, then loads the metadata list.
	 * Any exception not handled inside, including an interrupted sleep, is logged and gives null.
	 */
	public static SvsVemInfo getVemIndexInfo(String ipAddress)
	{
		
		try {
		
			int count = 1;
			boolean flag = false;			
			URL vsm = new URL("http://" + ipAddress + "/index.xml");			
			URLConnection vsmConnection = null;			
			DataInputStream dis = null;
			
			
			//Initiate HTTP GET using URLConnection. Gives up once count reaches 10.
			do {
				try {
					
					vsmConnection = vsm.openConnection();
					// Turning caches off makes each retry ask the server again instead of reusing
					// a stored reply while the remote side is still starting.
					vsmConnection.setUseCaches(false);			
					dis = new DataInputStream(vsmConnection.getInputStream());
					flag = true;
				
				} catch (Exception e) {
					
					N1KVLogger.info("Waiting for VSM to come up, ignoring exception. #"+count);
					count++;
					
					if (count >= 10) {
						N1KVLogger.info("Unable to connect.");
						return null;
					}
					
					Thread.currentThread().sleep(5000);
				
				}
				
			} while (flag == false);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
			String line;
			StringBuilder indexXml = new StringBuilder();
			
			while ((line = reader.readLine()) != null) {
				indexXml.append(line + "\n");
			}
			reader.close();
			
			SvsVemInfo vemInfo = new SvsVemInfo();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(indexXml.toString()));
			Document doc = null;
			
			try {
				doc = db.parse(inStream);
			} catch (Exception e) {
				
				N1KVLogger.severe("Extension Parse Error.");
				N1KVLogger.severe(ApplicationHelper.stack2string(e));

				return null;
			}
			
			//Attempt to read Vendor data from it.			
			NodeList nodeList = doc.getElementsByTagName("name");
			
			if (nodeList != null && nodeList.getLength() > 0) {			
				Node node = nodeList.item(0);
				Element e = (Element) node;				
				vemInfo.setVendorName(e.getTextContent());
				N1KVLogger.info("[Vendor] Key: " + e.getTextContent());
			} else {
				vemInfo.setVendorName("Cisco");
				N1KVLogger.info("[Vendor] Default Key: Cisco");
			}
			
			nodeList = doc.getElementsByTagName("code");
			
			if (nodeList != null && nodeList.getLength() > 0) {			
				Node node = nodeList.item(0);
				Element e = (Element) node;				
				vemInfo.setVendorCode(e.getTextContent());
				N1KVLogger.info("[code] Key: " + e.getTextContent());
			} else {
				vemInfo.setVendorCode("CISCO");
				N1KVLogger.info("[code] Default Key: CISCO");
			}
			
			nodeList = doc.getElementsByTagName("indexfile");
			
			if (nodeList != null && nodeList.getLength() > 0) {			
				Node node = nodeList.item(0);
				Element e = (Element) node;				
				vemInfo.setVendorIndexFile(e.getTextContent());
				N1KVLogger.info("[IndexFile] Key: " + e.getTextContent());
			} else {
				vemInfo.setVendorIndexFile("cisco-vem-index.xml");
				N1KVLogger.info("[IndexFile] Default Key: cisco-vem-index.xml");
			}
			
			
			nodeList = doc.getElementsByTagName("patchUrl");
			
			if (nodeList != null && nodeList.getLength() > 0) {			
				Node node = nodeList.item(0);
				Element e = (Element) node;				
				vemInfo.setVendorPatchUrl(e.getTextContent());
				N1KVLogger.info("[PatchURL] Key: " + e.getTextContent());
			} else {
				//The vendor patch URL is not set, so it stays null.
				N1KVLogger.info("[PatchURL] Default Key: null");
			}
			
			// Without a patchUrl element the joined string begins with "null/" and has no
			// protocol, so new URL fails inside getMetadataInfo. That returns null, which matchVem
			// then treats as no match.
			N1KVLogger.info("Patch URL: " + vemInfo.getVendorPatchUrl() + "/" + vemInfo.getVendorIndexFile());
			vemInfo.setMetadata(getMetadataInfo(vemInfo.getVendorPatchUrl() + "/" + vemInfo.getVendorIndexFile(), vemInfo));
					
			return vemInfo;
		
		} catch (Exception ioe) {
			N1KVLogger.info("IOException: ");
			ioe.printStackTrace();
			N1KVLogger.info(ApplicationHelper.stack2string(ioe));
			N1KVLogger.info("RETURNING NULL");
		
			return null;
		}
	}

	/**
	 * Same retry loop as getVemIndexInfo but with 10-second waits and no log line per failed
	 * attempt. Each metadata element becomes one entry built from the parent's patch URL plus its
	 * productId, version and url children. No metadata elements gives an empty list, while a fetch
	 * or parse failure gives null.
	 */
	private static ArrayList<SvsVemMetadataInfo> getMetadataInfo(String url, SvsVemInfo parent) 
	{
		
		try {
		
			int count = 1;
			boolean flag = false;			
			URL vsm = new URL(url);			
			URLConnection vsmConnection = null;			
			DataInputStream dis = null;
			
			
			//Initiate HTTP GET using URLConnection. Gives up once count reaches 10.
			do {
				try {
					
					vsmConnection = vsm.openConnection();
					vsmConnection.setUseCaches(false);			
					dis = new DataInputStream(vsmConnection.getInputStream());
					flag = true;
				
				} catch (Exception e) {
				
					count++;
					
					if (count >= 10) {
						N1KVLogger.info("Unable to connect.");
						return null;
					}
					
					Thread.currentThread().sleep(10000);
				
				}
				
			} while (flag == false);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
			String line;
			StringBuilder metadataXml = new StringBuilder();
						
			while ((line = reader.readLine()) != null) {
				metadataXml.append(line+"\n");
			}
			
			reader.close();
			
			ArrayList<SvsVemMetadataInfo> metadata = new ArrayList<SvsVemMetadataInfo>();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(metadataXml.toString()));
			Document doc = null;
			
			try {
				doc = db.parse(inStream);
			} catch (Exception e) {				
				N1KVLogger.severe("Extension Parse Error.");
				N1KVLogger.severe(ApplicationHelper.stack2string(e));
				return null;
			}
			
			//Attempt to read metadata entries from it.			
			NodeList nodeList = doc.getElementsByTagName("metadata");
			
			if (nodeList != null && nodeList.getLength() > 0) {	
				
				for (int i = 0; i < nodeList.getLength(); i++) {
				
					// An element missing any of productId, version or url leaves e null, and the
					// resulting exception reaches the outer catch, so the whole call returns null
					// rather than a partial list.
					Element subnode = (Element) nodeList.item(i);
					SvsVemMetadataInfo metadataEntry = new SvsVemMetadataInfo(parent.getVendorPatchUrl());				
					NodeList subnodeList = subnode.getElementsByTagName("productId");
					Node node = subnodeList.item(0);
					Element e = (Element) node;				
					metadataEntry.setProductId(e.getTextContent());
					N1KVLogger.info("[ProductId] Key: " + e.getTextContent());
					subnodeList = subnode.getElementsByTagName("version");
					node = subnodeList.item(0);
					e = (Element) node;				
					metadataEntry.setVersion(e.getTextContent());
					N1KVLogger.info("[Version] Key: " + e.getTextContent());
					subnodeList = subnode.getElementsByTagName("url");
					node = subnodeList.item(0);
					e = (Element) node;				
					metadataEntry.setFilename(e.getTextContent());
					N1KVLogger.info("[Filename] Key: " + e.getTextContent());
					metadata.add(metadataEntry);
					
				}
				
				return metadata;
			
			} else {
				
				N1KVLogger.info("No Metadata entries found.");
				return metadata;
			}
		
		} catch (Exception ioe) {
			
			N1KVLogger.info("IOException: ");
			ioe.printStackTrace();
			N1KVLogger.info(ApplicationHelper.stack2string(ioe));
			N1KVLogger.info("RETURNING NULL");
			return null;
		
		}
	
	
	
	}

	/**
	 * Deletes depth-first: children first, then the directory itself. It stops at the first child
	 * that cannot be deleted and leaves the remaining items in place. A plain file is deleted
	 * directly, and the result is whatever File.delete returns, false for a path that does not
	 * exist.
	 */
	public static boolean deleteDir(File dir) {    
		if (dir.isDirectory()) {        
			//List all the files and subdirectories        
			String[] children = dir.list();        
			
			//Delete all children        
			for (int i = 0; i < children.length; i++) {            
				//Recursive calls
				boolean success = deleteDir(new File(dir, children[i]));                
				
				if (!success) {                
					//If deletion of child fails, return false                
					return false;            
				}        
			
			}    
		
		}     
		// After deleting all children or if it was already a file, delete it          
		return dir.delete();
	}
	
	
	/**
	 * Fetches vib-map.xml and maps the trimmed esx text of each vib_map element to its trimmed
	 * vib_relative_path. Returns null when the fetch fails, when parsing fails or when the
	 * document has no vib_map elements, so callers never get an empty map.
	 */
	public static HashMap<String, String> getVibMap(String ipAddress)
	{
		
		try {
		
			int count = 1;
			boolean flag = false;			
			URL vsm = new URL("http://" + ipAddress + "/vib-map.xml");			
			URLConnection vsmConnection = null;			
			DataInputStream dis = null;
						
			//Initiate HTTP GET using URLConnection. Gives up once count reaches 10.
			do {
				try {
					
					vsmConnection = vsm.openConnection();
					vsmConnection.setUseCaches(false);			
					dis = new DataInputStream(vsmConnection.getInputStream());
					flag = true;
				
				} catch (IOException e) {
					
					// HttpURLConnection reports an HTTP 404 as FileNotFoundException, meaning the
					// server answered but the file is not there yet; both cases are retried the
					// same way.
					if (e instanceof FileNotFoundException){
						N1KVLogger.info("File vib-map.xml not found on the VSM. Waiting. #"+count);
					}else{	
						N1KVLogger.info("Waiting for VSM to come up, ignoring exception. #"+count);
					}
					
					count++;
					if (count >= 10) {
						N1KVLogger.info("Unable to connect or could not find vib-map on the VSM.");
						N1KVLogger.info(ApplicationHelper.stack2string(e));
						return null;
					}
					
					Thread.currentThread().sleep(5000);				
				}
				
			} while (flag == false);
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(dis));
			String line;
			StringBuilder vibMapXml = new StringBuilder();
			
			while ((line = reader.readLine()) != null) {
				vibMapXml.append(line + "\n");
			}
			reader.close();
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			disableExternalEntities(factory);
			DocumentBuilder db = factory.newDocumentBuilder();
			InputSource inStream = new InputSource();
			inStream.setCharacterStream(new StringReader(vibMapXml.toString()));
			Document doc = null;
			
			try {
				doc = db.parse(inStream);
			} catch (Exception e) {
				
				N1KVLogger.severe("Extension Parse Error.");
				N1KVLogger.severe(ApplicationHelper.stack2string(e));

				return null;
			}
			
		
			//Attempt to read ESX version data from it.			
			NodeList nodeList = doc.getElementsByTagName("vib_map");
			
			if (nodeList != null && nodeList.getLength() > 0) {			
				HashMap<String, String> vibMap = new HashMap<String, String>();
				
				N1KVLogger.info("Reading VIB map file..");
				
				for (int i=0; i < nodeList.getLength(); i++){				
					Node vibMapNode = nodeList.item(i);
					Element vibMapItem = (Element) vibMapNode;
					Element esxVersionEl = (Element) vibMapItem.getElementsByTagName("esx").item(0);
					Element vibRelativePathEl = (Element) vibMapItem.getElementsByTagName("vib_relative_path").item(0);
					String esxVersion = esxVersionEl.getTextContent().trim();
					String vibRelativePath = vibRelativePathEl.getTextContent().trim();
					N1KVLogger.info("ESX Version: "+ esxVersion);
					N1KVLogger.info("VIB Relative Path: "+ vibRelativePath);
					// A repeated esx version replaces the earlier path, so the last vib_map
					// element for that version wins.
					vibMap.put(esxVersion, vibRelativePath);
				}					
				
				return vibMap;			
			}
		
		} catch (Exception ioe) {
			
			N1KVLogger.info("IOException: ");
			ioe.printStackTrace();
			N1KVLogger.info(ApplicationHelper.stack2string(ioe));			
		}
		
		N1KVLogger.info("RETURNING NULL");
		
		return null;		
	}
	
	
	/**
	 * Applies the same "4.*" test as matchVem, but to the host version rather than a metadata
	 * entry. For example, "5.0.0" sets is50 to true, while "4.1.0" leaves the flag unchanged,
	 * since it is never set back to false.
	 */
	public static void setIsVersion50(VemNode vemnode) {
		
		String hostVersion = vemnode.getVersion();
		Pattern versionPattern = Pattern.compile("4.*");
		Matcher matcher = versionPattern.matcher(hostVersion);
		
		if (!matcher.matches()) {
			vemnode.setIs50(true);
			N1KVLogger.info("Not 4.1 Host.");
		} else {
			N1KVLogger.info("4.1 Host.");
		}
	}

	
	/**
	 * Manual run of the download and unzip helpers: the archive is saved as metadata.zip in an
	 * n1k_install folder under the system temp directory and extracted into its vem subfolder. Any
	 * failure surfaces as an IOException from main.
	 */
	public static void main(String []args) throws IOException, ParserConfigurationException {
		String tempDir = System.getProperty("java.io.tmpdir");
		String url = "http://203.0.113.10/cisco/CISCO-VEM500-4.2.1.1.5.0.120-3.0.3-metadata.zip";
		
		//Test download
		File dest = new File(tempDir, "n1k_install");
		VemHelper.downloadFile(url, dest, "metadata.zip");
		
		//Test unzip
		String file = dest.toString()+File.separatorChar+"metadata.zip";
		File dest2 = new File(dest, "vem");
		VemHelper.unzipFile(file, dest2);
		String dest3 = dest2.toString()+File.separatorChar+"vmware.xml";
	
	}
	
	

}
