/*
 * Wizard page that collects the VSM IP address and admin password, plus an SVS datacenter when the
 * installer runs in vCenter mode, and checks them against the live VSM before letting the wizard
 * move on. validateContents gates the forward button. allowNext and allowFinish copy the entries
 * into the shared VSMInstallWizard.wizData map and return a LoadData result, whose start method
 * reads those entries back and works over SSH and the vCenter connection held in
 * VSMInstallWizard.vcConnection. The vcInstall, datacenters, appliance, RED_ROLE and vcUrl map
 * entries must be set by earlier steps, because construction and start read them.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installerv2.utils.vmware.objects.ExtensionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.N1kv;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.UpgradeHelper;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Folder;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Module;
import com.trilead.ssh2.Connection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class VSMCredentialsPage extends WizardPage {

	
	public VSMCredentialsPage() {
		super("com.cisco.n1kv.installer.wizard.VSMCredentialsPage",getDescription());
		VSMInstallWizard.addFileHandler(N1KVLogger); //Set up our logger for this class
		// initComponents reads vcInstall and datacenters from the map, so the page's fields are
		// fixed when it is constructed.
		initComponents();
	}
	
	/**
	 * Static because it is called inside the super(...) argument, before any instance exists.
	 */
	public static String getDescription() {
		return "Enter VSM IP & Credentials";
	}
	
	private static final long serialVersionUID = 1L;
	private static Logger N1KVLogger = Logger.getLogger(VSMCredentialsPage.class.getName());
	
	/**
	 * The wizard calls this as fields change: null means valid and a string is shown as the
	 * problem. The IP is tested first, so a bad IP is reported even when the password is also
	 * empty. Forward navigation mode is set only on the valid path.
	 */
	@Override
	protected String validateContents(Component component, Object event) {
		if (vsmIP != null && validateIp(vsmIP)) {
			if (vsmPassField != null && vsmPassField.getText().length() != 0) {
				setForwardNavigationMode(1);
				return null;
			} else {
				return "Enter a valid Nexus 1000V VSM Password";
			}
		} else {
			return "Please enter a valid VSM IP address. (i.e. 192.168.0.10)";
		}		
	}
	
	/**
	 * Blank or whitespace-only credentials keep the wizard on this page. Otherwise the typed IP is
	 * stored under both N1KVIP and sshIp, and the credentials under vsmUser and vsmPassword. The
	 * returned LoadData then decides, asynchronously, whether to proceed.
	 */
	@SuppressWarnings("unchecked")
	public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
		
		// Check password length
		String vsmUser = vsmUserField.getText();
		String vsmPassword = new String(vsmPassField.getPassword());
	
		if (vsmUser == null || vsmPassword == null || vsmUser.trim().length() == 0 || vsmPassword.trim().length() == 0) {
			return WizardPanelNavResult.REMAIN_ON_PAGE;
		}
		//revert N1KVIP
		VSMInstallWizard.wizData.getDataMap().put("N1KVIP", vsmIP.getText());
		//set sship
		VSMInstallWizard.wizData.getDataMap().put("sshIp", vsmIP.getText());
		
		VSMInstallWizard.wizData.getDataMap().put("vsmUser", vsmUserField.getText());
		VSMInstallWizard.wizData.getDataMap().put("vsmPassword", new String(vsmPassField.getPassword()));
		
		// dcSvs exists only in vCenter mode; LoadData.start casts this entry to Datacenter and
		// needs its parent folder chain.
		if(dcSvs!=null){
			VSMInstallWizard.wizData.getDataMap().put("dcSvs", dcSvs.getSelectedItem());
		}
		
		return new LoadData();
	}
	
	public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
		// Same checks and stored values as for the next step
		return allowNext(stepName, settings, wizard);
	}
	
	/**
	 * Deferred navigation result: the constructor marks the page busy, and start ends by calling
	 * progress.failed (stay on the page) or progress.finished(PROCEED). The paths that report a
	 * result also clear the busy flag.
	 */
	class LoadData extends WizardPanelNavResult {
		LoadData() {
			setBusy(true);
		}
		
		/**
		 * Polls the VSM's SVS connection report until it parses and its operational status is not
		 * Disconnected, then stores the parsed SvsConnectionInfo under svsConnInfo. The caller
		 * learns of failure only because that key is still absent. One counter is shared by null
		 * responses, parse errors and Disconnected results. Each pass adds one, and the loop gives
		 * up once it passes 25.
		 */
		private void generateSvsSummary(N1kv n1kv) {
			String response = n1kv.getShowSvsConnection();
			N1KVLogger.info("First reponse: "+response);
			SvsConnectionInfo info = null;
			boolean flag = false;
			int timeout = 0;
			while(!flag) {
				// A null response is queried again; each pass adds one to the count toward the
				// limit of 25.
				if(response == null) {
					N1KVLogger.info("Error: null svs conn response.");
					timeout++;
					if (timeout > 25) {
						N1KVLogger.info("Timeout reached "+timeout+". Throwing error.");
						flag = true;
						break;
					}
					response = n1kv.getShowSvsConnection();
					continue;
				}
				// Malformed XML or a failing parser lands in the outer catch, which adds its own
				// step to the counter and fetches a fresh response.
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				try {
					// The response comes from the VSM; do not allow DOCTYPE declarations (external entities)
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			        DocumentBuilder db = dbf.newDocumentBuilder();
			        InputSource is = new InputSource();
			        is.setCharacterStream(new StringReader(response));
		
			        Document doc = db.parse(is);
			        doc.getDocumentElement().normalize();
			        NodeList nl =  doc.getElementsByTagName("__readonly__");
			        // Only the first __readonly__ element is read. If it or any required tag is
			        // missing, the null dereference is caught by the inner catch and the VSM is
			        // asked again.
			        Element e = (Element) nl.item(0);
			        info = new SvsConnectionInfo();
		       
			        try {
			        	// Counted before the status checks. For example, if the report stays
			        	// Disconnected, pass 26 raises the counter to 26, the catch sees it above
			        	// 25, and the loop stops with nothing stored.
			        	timeout++;
			        	info.setConnectionName(e.getElementsByTagName("conn-name").item(0).getChildNodes().item(0).getNodeValue());
			        	info.setRemoteIpAddress(e.getElementsByTagName("ipaddress").item(0).getChildNodes().item(0).getNodeValue());
			        	info.setRemotePort(e.getElementsByTagName("port").item(0).getChildNodes().item(0).getNodeValue());
			        	info.setProtocol(e.getElementsByTagName("proto-type").item(0).getChildNodes().item(0).getNodeValue());
			        	info.setDatacenterName(e.getElementsByTagName("datacenter-name").item(0).getChildNodes().item(0).getNodeValue());
			        	info.setUuid(e.getElementsByTagName("dvs-uuid").item(0).getChildNodes().item(0).getNodeValue());
			        	
			        	info.setConfigStatus(e.getElementsByTagName("conn-conf-status").item(0).getChildNodes().item(0).getNodeValue());
			        	info.setOpStatus(e.getElementsByTagName("conn-oper-status").item(0).getChildNodes().item(0).getNodeValue());
			        	info.setSyncStatus(e.getElementsByTagName("conn-sync-status").item(0).getChildNodes().item(0).getNodeValue());
			        
			        	/* code to get vCenter version info */
			        	try {
			        		info.setVcVersion(e.getElementsByTagName("vc-version").item(0).getChildNodes().item(0).getNodeValue());
			        	} catch (Exception e3) {
			        		N1KVLogger.warning(VSMInstallWizard.stack2string(e3));
			        	}
			        	if(info.getOpStatus().equals("Disconnected")) {
			        		N1KVLogger.info("Still Disconnected, trying again. Timeout: "+timeout); 
			        		throw new ConnectException();
			        	}
		        		// A Connected result that arrives after the limit is still treated as a
		        		// failure, so the map entry stays unset.
		        		if(timeout > 25) {
		        			N1KVLogger.info("Timeout reached "+timeout+". Throwing error.");
		        			throw new ConnectException();
		        		}
		        	
			        	
			        	N1KVLogger.info("Timeout for ssh is at: "+timeout);
			        	flag = true;
			        } catch (Exception p) {
			        	N1KVLogger.severe(VSMInstallWizard.stack2string(p));
			        	//timeout work-around
			        	response = n1kv.getShowSvsConnection();
			        	N1KVLogger.info("UUID null, reconnecting. Timeout at: "+timeout);
			        	if (timeout > 25) {
			        		flag = true;
			        		break;
			        	}
			        	continue;
			        	
			        }
				} catch (Exception e) {
					e.printStackTrace();
					N1KVLogger.info(VSMInstallWizard.stack2string(e));
					timeout++;
					if (timeout > 25) {
						break;
					}
					response = n1kv.getShowSvsConnection();
					continue;
				}
				// Reached only when the inner try finished with flag set, so the map entry is
				// written once, for a verified connection.
				VSMInstallWizard.wizData.getDataMap().put("svsConnInfo", info);
			}
		}

		@SuppressWarnings("unchecked")
		public void start(Map settings, ResultProgressHandle progress) {
			progress.setBusy("Verifying...");
			// Order matters here: wait for SSH, refuse a VSM that already has an SVS connection,
			// fetch the extension from the VSM, re-register it with vCenter, create the
			// connection, and finally verify it.
			if (isVC) {
				progress.setBusy("Validating Configurations...");
				String n1kIp = (String) VSMInstallWizard.wizData.getDataMap().get("sshIp");
				String n1kPass = (String) VSMInstallWizard.wizData.getDataMap().get("vsmPassword");
				
				// Missing values are only logged; the SSH wait below fails for them and reports
				// the error.
				if (n1kIp == null) {
					N1KVLogger.info("IP is null");
				} if (n1kPass == null) {
					N1KVLogger.info("Password is null");
				}
				
				try {
					// The user is always admin, matching the read-only user field on this page.
					boolean success = N1kv.sshWaitForOnline(n1kIp, "admin", n1kPass, 10);
					if (!success) throw new Exception("Unable to connect.");
				} catch (Exception e1) {
					N1KVLogger.info(VSMInstallWizard.stack2string(e1));
					
					setBusy(false);
					progress.failed("Unable to SSH to the provided VSM IP with the given credentials. Please try again.", true);
					return;
				}
				UpgradeHelper upHelp = new UpgradeHelper();
				N1KVLogger.info("SSH to VSM begin.");
				upHelp.setVsmIp(n1kIp);
				upHelp.setUser("admin");
				upHelp.setPass(n1kPass);
				SvsConnectionInfo connInfo = null;
				// Only a non-null result blocks the install. An exception while querying is taken
				// as no existing connection, and the install continues.
				try {
					connInfo = upHelp.sendShowSvsConnection();
					if (connInfo != null) {
						N1KVLogger.warning("An active SVS connection was detected. A VSM supports only one SVS connection.");
						progress.failed("An active SVS connection was detected. A VSM supports only one SVS connection.", true);
						setBusy(false);
						return;
					}
				} catch (Exception e) {
					N1KVLogger.info("svs conn retrieval exception. continue trying...");
				}
				progress.setBusy("Registering Extension...");
				N1kv n1kv = new N1kv();
				n1kv.setIpAddress(n1kIp);
				n1kv.setUsername("admin");
				n1kv.setPassword(n1kPass);
				
				ExtensionInfo extInfo = n1kv.getExtensionInfo();
				if (extInfo == null) {
					String tempDir = System.getProperty("java.io.tmpdir");
					progress.failed("Extension parse error. Please try configuration manually. See installer logs at " + tempDir, false);
					setBusy(false);
					return;
				} 
				
				// Unregister if exists
				try {
					VcHelper vcConnection = VSMInstallWizard.vcConnection;
					vcConnection.unregisterExtension(extInfo);
				} catch (Exception e) {
					N1KVLogger.info("Extension not found....ate the exception.");
				}
				
				try {
					VcHelper vcConnection = VSMInstallWizard.vcConnection;
					vcConnection.registerExtension(extInfo);
					N1KVLogger.info("Registered extension...");
				} catch (Exception e) {
					e.printStackTrace();
					String error = VSMInstallWizard.stack2string(e);
					N1KVLogger.info(error);
					// A registration failure does not fail the page. It records complete as false
					// and proceeds, skipping SVS connection creation and verification.
					VSMInstallWizard.wizData.getDataMap().put("complete", false);
					setBusy(false);
					progress.finished(WizardPanelNavResult.PROCEED);
					return;
				}

				progress.setBusy("Creating SVS Connection...");
				
				SvsConnectionInfo cInfo = new SvsConnectionInfo();
				cInfo.setConnectionName("vcenter");
				
				//we need to determine the folder path for the datacenter
				Datacenter svsDc = (Datacenter) VSMInstallWizard.wizData.getDataMap().get("dcSvs");
				String path = svsDc.getName();
				Folder f = svsDc.getParent();
				while (f.getParent() != null) {
					String tmp = f.getName();
					tmp = tmp.replace("/", "%2f");
					path = tmp + "/" + path;
					f = f.getParent();
				}
				N1KVLogger.info("FOLDER PATH CINFO: " + path);
				cInfo.setDatacenterName(path); //this needs to be in the directory format: "dc1/VDC/Ok"
				// The remote address is the vCenter address stored by an earlier step under vcUrl.
				String ip = (String) VSMInstallWizard.wizData.getDataMap().get("vcUrl");
				cInfo.setRemoteIpAddress(ip);
				n1kv.setSvsConnInfo(cInfo);
				
				boolean svsResponse = n1kv.sendSvsConnectionConfig();
				if (!svsResponse) {
					String tempDir = System.getProperty("java.io.tmpdir");
					progress.failed("Error creating the SVS connection. Please check the VC and the installer logs at "+tempDir, false);
					
					setBusy(false);
					return;
				}
				
				N1KVLogger.info("SVS Connection created.");
				progress.setBusy("Validating Install...");
				
				// Clears any earlier result, so a value present after generateSvsSummary proves
				// this run verified the new connection.
				VSMInstallWizard.wizData.getDataMap().remove("svsConnInfo");
				generateSvsSummary(n1kv);
				if (VSMInstallWizard.wizData.getDataMap().get("svsConnInfo") == null) {
					String tempDir = System.getProperty("java.io.tmpdir");
					progress.failed("Unable to verify the SVS connection. Please check the VC and the installer logs at "+tempDir, false);
					setBusy(false);
					return;
				}
				
				setBusy(false);
				progress.finished(WizardPanelNavResult.PROCEED);
				return;
			}
			
			// role becomes false only when the appliance is neither 1010 nor 1000V_Upgrade and
			// RED_ROLE is secondary. appliance is read without a null check, so an earlier step
			// must set it.
			String sysrole = null;
			boolean role = true;
			String appliance = (String) VSMInstallWizard.wizData.getDataMap().get("appliance");
			if(!(appliance.equals("1010") || appliance.equals("1000V_Upgrade"))) {
				sysrole = (String) VSMInstallWizard.wizData.getDataMap().get("RED_ROLE");
				role = true;
				if(sysrole != null && sysrole.equals("secondary")) {
					role = false;
				}
			}

			Connection conn = null;
			try {
				// Used as a signal: the catch for this exception below shows the standalone-only
				// message.
				if(!role) throw new UnknownServiceException();
				if (conn == null) {
					conn = new Connection((String) VSMInstallWizard.wizData.getDataMap().get("sshIp"));
					boolean flag = false;
					int count = 1;
				// Now connect
					do {
						try {
							conn.connect();
							flag = true;
						} catch (Exception e) {
							N1KVLogger.info("Waiting to SSH, ignore timeout exception. #"+count);
							count++;
							if (count > 5) {
								flag = true;
							}
							Thread.currentThread();
							Thread.sleep(1000);
						}
					} while (!flag);
					
					boolean isAuthenticated = conn.authenticateWithPassword(
							"admin", (String) VSMInstallWizard.wizData
									.getDataMap().get("vsmPassword"));

					// A rejected password becomes an IOException, so it gets the authentication
					// message below.
					if (isAuthenticated == false)
						throw new IOException("Authentication failed.");
					
					// VEM installation needs an existing SVS connection in the Connected state.
					// Its datacenter name is saved under svs-datacenter-name. If the query itself
					// throws, the exception is only logged and the page still proceeds, without
					// that name.
					if (appliance.equals("1000V")) {
						progress.setBusy("Validating Configurations...");
						UpgradeHelper upHelp = new UpgradeHelper();
						N1KVLogger.info("SSH to VSM begin.");
						upHelp.setVsmIp((String) VSMInstallWizard.wizData.getDataMap().get("sshIp"));
						upHelp.setUser("admin");
						upHelp.setPass((String) VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));

						SvsConnectionInfo connInfo = null;
						try {
							connInfo = upHelp.sendShowSvsConnection();
							if (connInfo != null && connInfo.getConnectionName() != null) {
								String state = connInfo.getOpStatus();
								if(!state.equals("Connected")) {
									N1KVLogger.warning("An active SVS connection is required for VEM installation.");
									progress.failed("An active SVS connection is required for VEM installation", true);
									setBusy(false);
									return;
								}
								N1KVLogger.info("Verified, the SVS connection is connected.");
								
								//ADD DATACENTER FOR LATER READING
						        String dcName = connInfo.getDatacenterName();
						        N1KVLogger.info("SVS Datacenter: "+dcName);
						        VSMInstallWizard.wizData.getDataMap().put("svs-datacenter-name", dcName);
						        
							} else{
								N1KVLogger.warning("An active SVS connection is required for VEM installation.");
								progress.failed("An active SVS connection is required for VEM installation", true);
								setBusy(false);
								return;
							}
							
						} catch (Exception e) {
							N1KVLogger.info("svs conn retrieval exception. continue trying...");
						}
					} else if (appliance.equals("1000V_Upgrade")) {
						progress.setBusy("Retrieving Configurations...");
						
						// SSH here to get connection and modules
						UpgradeHelper upHelp = new UpgradeHelper();		
						upHelp.setVsmIp((String) VSMInstallWizard.wizData.getDataMap().get("sshIp"));
						upHelp.setUser("admin");
						upHelp.setPass((String) VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));
						
						VSMInstallWizard.wizData.getDataMap().put("upgradeHelper", upHelp);
						
						Object[] haStatus = upHelp.showRedStatus();
						
						// Expects showRedStatus to return at least two entries, each a String
						// array; index 1 of the second one holds the state compared with Standby.
						String[] sup1 = (String[]) haStatus[0];
						String[] sup2 = (String[]) haStatus[1];
						
						// Fails only when both supervisors are reported and the second one is not standby
						if (sup1 != null && sup2 != null && sup1[0] != null && sup1[1] != null && sup2[0] != null
								&& sup2[1] != null && !sup2[1].equals("Standby")) {
							N1KVLogger.info("Please note, only VSM's with HA are supported by the upgrade application.");
							//show error
							progress.failed("Please note, only VSM's with HA are supported by the upgrade application.", true);
							setBusy(false);
							return;
						}
						
						//now verify svs connection
						SvsConnectionInfo connInfo = null;
						try {
							connInfo = upHelp.sendShowSvsConnection();
						} catch (Exception e) {
							N1KVLogger.info("svs conn retrieval exception. continue trying...");
						}
						// Unlike the 1000V path, a failed query here leaves connInfo null and
						// fails the page.
						if (connInfo == null || connInfo.getOpStatus() == null) {
							N1KVLogger.info("Please note, a connected SVS Connection is needed to continue with the upgrade application.");
							//show error
							progress.failed("Please note, a connected SVS Connection is needed to continue with the upgrade application.", true);
							setBusy(false);
							return;
						} else {
							String state = connInfo.getOpStatus();
							if(!state.equals("Connected")) {
								N1KVLogger.info("Please note, a connected SVS Connection is needed to continue with the upgrade application.");
								//show error
								progress.failed("Please note, a connected SVS Connection is needed to continue with the upgrade application.", true);
								setBusy(false);
								return;
							}
						}
						N1KVLogger.info("Verified, the SVS connection is connected.");
						
						HashMap <Integer,Module> modules = upHelp.getModules();
						VSMInstallWizard.wizData.getDataMap().put("modules", modules);
						// Groups every module except keys 1 and 2 by software version. For
						// example, modules 3 and 5 on version A and module 4 on B give A mapped to
						// [3, 5] and B mapped to [4]. List order follows HashMap key iteration.
						HashMap <String,ArrayList<Module>> sortedModules = new HashMap<String,ArrayList<Module>>();
						for (Integer key : modules.keySet()) {
							if (key == 1 || key == 2) continue;
							Module m = modules.get(key);
							if (sortedModules.containsKey(m.getSwVersion())) {
								sortedModules.get(m.getSwVersion()).add(m);
							} else {
								ArrayList<Module> newModList = new ArrayList<Module>();
								newModList.add(m);
								sortedModules.put(m.getSwVersion(),newModList);
							}
						}
						VSMInstallWizard.wizData.getDataMap().put("sortedModules", sortedModules);
						String[] ver = upHelp.getShowVersion();
						VSMInstallWizard.wizData.getDataMap().put("initialVersion",ver);
					} else {
						//wrap up
						setBusy(false);
						progress.finished(WizardPanelNavResult.PROCEED);
						return;
					}

				} else {
					return;
				}
				
			} catch (UnknownServiceException e) {
				N1KVLogger.info(VSMInstallWizard.stack2string(e));
				progress.failed("Please note, only standalone redundancy modes are currently supported in the Nexus 1000V installer application.", true);
				setBusy(false);
				return;
		    } catch (IOException e) { 	//auth fail
		    	N1KVLogger.info(VSMInstallWizard.stack2string(e));
				progress.failed("Authentication error. Please check your entry and try again. Please note SSH must be enabled on the VSM to use the installer application.", true);
				setBusy(false);
				return;
			} catch (Exception e) {
				N1KVLogger.info(VSMInstallWizard.stack2string(e));
				progress.failed("Authentication error. Please check your entry and try again. Please note SSH must be enabled on the VSM to use the installer application.", true);
				setBusy(false);
				return;
			} finally {
				if (conn != null) {
					conn.close();
				}
			}
			
			setBusy(false);
			progress.finished(WizardPanelNavResult.PROCEED);
		}
	}
	
	protected static boolean validateIp(JTextField jtf) {
		if (jtf == null)
			return false;
		
		String text = jtf.getText();
		if(text == null) {
			N1KVLogger.info("1");
			return false;
		}
		// Exactly four dot-separated tokens, each between 0 and 255
		StringTokenizer st = new StringTokenizer(text, ".");
		// StringTokenizer drops empty tokens, so .1.2.3.4 or 1..2.3.4 would still count four
		// tokens. The explicit dot checks reject these.
		if (st.countTokens() != 4 || text.startsWith(".") || text.endsWith(".") || text.indexOf("..") >= 0) 
			return false;
		
		while (st.hasMoreTokens()) {
			try {
				int val = Integer.parseInt(st.nextToken());
				if (val < 0 || val > 255) return false;
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * initConstraints must run first, because every add helper reads the constraint fields, which
	 * are null until then.
	 */
	private void initComponents() {
		initConstraints();
		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());
		setLayout(new BorderLayout());
		add(form, BorderLayout.NORTH);
		
		addLabel("VSM IP Address ", form);
		vsmIP = new JTextField();
		vsmIP.setName("vsmIP");
		// The stored N1KVIP is read and then replaced by an empty string, so the field always
		// starts empty and sshIp is reset to empty until allowNext stores the typed address.
		String ip = (String)VSMInstallWizard.wizData.getDataMap().get("N1KVIP"); 
		//overwrite existing value
		ip = null;
		ip = "";
		if(ip != null) {
			vsmIP.setText(ip);
		}
		VSMInstallWizard.wizData.getDataMap().put("sshIp", ip);
		addLastField(vsmIP, form);
		
		addLabel("VSM User Name ", form);
		vsmUserField = new JTextField();
		vsmUserField.setName("vsmUser");
		// Fixed to admin and not editable, matching the hard-coded user in LoadData.
		vsmUserField.setText("admin");
		vsmUserField.setEditable(false); //cannot change username
		addLastField(vsmUserField, form);
		
		addLabel("VSM Password ", form);
		vsmPassField = new JPasswordField();
		vsmPassField.setName("vsmPassField");
		addLastField(vsmPassField, form);
		vsmPassField.setEchoChar('*');
		
		isVC = false;
		// Only a true vcInstall enables vCenter mode; a missing entry counts as false.
		Boolean b = (Boolean)VSMInstallWizard.wizData.getDataMap().get("vcInstall");
		if (b != null && b) {
			isVC = true;
		} 
		
		if (isVC) {
			@SuppressWarnings("unchecked")
			ArrayList<Datacenter> dc = (ArrayList<Datacenter>)VSMInstallWizard.wizData.getDataMap().get("datacenters");
			addLabel("SVS Datacenter Name", form);
			// The combo holds the Datacenter objects themselves, so allowNext stores the selected
			// object rather than its name.
			dcSvs = new JComboBox<Object>(dc.toArray());
			dcSvs.setName("datacenterName");
			addLastField(dcSvs, form);
		}
	}

	/**
	 * Three constraint sets share fill, anchor and insets through cloning. Labels take no extra
	 * width and one cell. Last fields take all spare width and end the row with REMAINDER. Middle
	 * fields use RELATIVE to fill up to the last cell.
	 */
	public void initConstraints() {
	    //These constraints are used when add the last component on a line.
	    lastConstraints = new GridBagConstraints();
	    lastConstraints.fill = GridBagConstraints.HORIZONTAL;
	    lastConstraints.anchor = GridBagConstraints.NORTHWEST;
	    lastConstraints.weightx = 1.0;
	    lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
	    lastConstraints.insets = new Insets(1, 1, 1, 1);

	    //These constraints are used when add a middle component on a line.
	    middleConstraints = (GridBagConstraints) lastConstraints.clone();
	    middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

	    //These constraints are used when add the component on the left column.
	    labelConstraints = (GridBagConstraints) lastConstraints.clone();
	    labelConstraints.weightx = 0.0;
	    labelConstraints.gridwidth = 1;
	}
	
	/**
	 * Each add helper casts the parent's layout, so the parent must use GridBagLayout or the cast
	 * throws ClassCastException.
	 */
	public void addLastField(Component c, Container parent) {
	    GridBagLayout gbl = (GridBagLayout) parent.getLayout();
	    gbl.setConstraints(c, lastConstraints);
	    parent.add(c);
	}

	public void addLabel(Component c, Container parent) {
	    GridBagLayout gbl = (GridBagLayout) parent.getLayout();
	    gbl.setConstraints(c, labelConstraints);
	    parent.add(c);
	}

	/**
	 * Convenience form that wraps the text in a JLabel and returns it, so callers can keep a
	 * reference to it.
	 */
	public JLabel addLabel(String s, Container parent) {
	    JLabel c = new JLabel(s);
	    addLabel(c, parent);
	    return c;
	}
	
	public void addMiddleField(Component c, Container parent) {
	    GridBagLayout gbl = (GridBagLayout) parent.getLayout();
	    gbl.setConstraints(c, middleConstraints);
	    parent.add(c);
	}
	
	/**
	 * Package-private so the inner LoadData and the validation code can read the entries directly.
	 */
	JTextField vsmIP = null;
	JTextField vsmUserField = null;
	JPasswordField vsmPassField = null;
	
	/**
	 * Stays null unless vCenter mode is on; allowNext tests for this before storing a datacenter.
	 */
	JComboBox dcSvs = null;
	/**
	 * Set once in initComponents and read by LoadData.start to pick the vCenter flow.
	 */
	boolean isVC;

    /**
     * Null until initConstraints fills them in.
     */
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
}
