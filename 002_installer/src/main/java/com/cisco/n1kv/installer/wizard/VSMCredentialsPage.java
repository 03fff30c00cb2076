/*
 * Builds the step that collects the VSM address and password, then checks them over SSH before the
 * wizard moves on. allowNext stores the entries in the shared data map and returns a LoadData
 * result. The wizard then runs LoadData.start with a progress handle, and start reads the stored
 * values back from the map. Depending on the "appliance" value, start also checks the redundancy
 * state. For an upgrade it further requires a connected SVS connection and caches an
 * UpgradeHelper, the module list grouped by software version, and the initial version for later
 * steps. The page is marked busy when LoadData is created, and every exit path of start clears it.
 */
package com.cisco.n1kv.installer.wizard;

import com.cisco.n1kv.installer.SvsConnectionInfo;
import com.cisco.n1kv.installer.UpgradeHelper;
import com.cisco.n1kv.installer.helper.Module;
import com.trilead.ssh2.Connection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.net.UnknownServiceException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class VSMCredentialsPage extends WizardPage{

	private static final long serialVersionUID = 1L;
	
	 private static Logger N1KVLogger = Logger.getLogger(VSMCredentialsPage.class.getName());   
	 
     public VSMCredentialsPage(){
         super( "one", "Enter VSM Credentials" );
         VSMInstallWizard.addFileHandler(N1KVLogger);
         
         initComponents();
         
     }
     
    public static String getDescription() {
        return "Enter VSM Credentials";
    }
        
    protected String validateContents( Component component, Object event) {
        // Checks the password without trimming, so a password of only spaces passes here.
        // allowNext trims and then keeps the wizard on this page.
        if(vsmPassField == null || vsmPassField.getText().length() == 0){
            return "Enter a valid Nexus 1000V VSM Password";
        }
        
        // 1 = can continue
        setForwardNavigationMode(1);

        return null;
    }
    
    /** Saves the credentials and verifies them against the VSM in the background;
     * stays on the page if user name or password is empty. */
    public WizardPanelNavResult allowNext( String stepName, Map settings, Wizard wizard) {

    	String vsmUser = vsmUserField.getText(); 
    	String vsmPassword = new String(vsmPassField.getPassword()); 
        // An empty or whitespace-only user name or password leaves the wizard on the page without
        // starting verification.
        if(vsmUser==null || vsmPassword == null || vsmUser.trim().length()==0|| vsmPassword.trim().length()==0){
            return WizardPanelNavResult.REMAIN_ON_PAGE;
         }
        
        // save 
        VSMInstallWizard.wizData.getDataMap().put("vsmUser", vsmUserField.getText()); 
        // Both values are stored before verification runs, so they stay in the map even when the
        // check later fails.
        VSMInstallWizard.wizData.getDataMap().put("vsmPassword", new String(vsmPassField.getPassword())); 
        
        // Overwrites the address stored by initComponents with whatever is in the field now;
        // LoadData connects to this value.
        VSMInstallWizard.wizData.getDataMap().put("sshIp", vsmIP.getText());
        // The wizard defers navigation to LoadData.start, which ends with
        // progress.finished(PROCEED) or progress.failed.
        return new LoadData();

    }
        
    // Load Data class
    class LoadData extends WizardPanelNavResult{
    	LoadData(){
    		super();
    		// Set busy here, at creation. Every return and catch in start calls setBusy(false) to
    		// release it.
    		VSMCredentialsPage.this.setBusy(true);
    	}
    	
    	public void start(java.util.Map settings, ResultProgressHandle progress){
    		


    		// verify connections 
    		progress.setBusy("Verifying...");
    		String sysrole = null;
    		boolean role = true;
    		String appliance = (String)VSMInstallWizard.wizData.getDataMap().get("appliance");
    		// The role check applies only to appliance types other than "1010" and
    		// "1000V_Upgrade". loadProperties stores the text "null" when RED_ROLE is absent. Only
    		// the exact value "secondary" turns role false.
    		if(!appliance.equals("1010") && !appliance.equals("1000V_Upgrade")){
    			
            	sysrole = (String)VSMInstallWizard.wizData.getDataMap().get("RED_ROLE");
        		role = true;

            	if(sysrole!=null){
            		if(sysrole.equals("secondary")){
            			role = false;
            		}      		
            	}
    		}
    		
    		Connection conn = null;
    		
    		try{
    			if(!role){
					// Used purely to jump to the catch that reports the standalone-only message.
					// No connection is opened.
					throw new UnknownServiceException();
    			}
    			             
                if(conn == null){
                	
            		conn = new Connection((String)VSMInstallWizard.wizData.getDataMap().get("sshIp"));
            		// retry the connect up to five times, one second apart
            		boolean flag = false;
            		// Up to five connect attempts. After the fifth failure the loop ends without a
            		// connection, and the page fails with a connection error.
            		int count = 1;
            		// count starts at 1 and grows after each failed connect(). The fifth failure
            		// raises it to 6, which both ends the loop and triggers the failure report
            		// below. A one-second sleep follows every failure, the last one included.
            		do {
            			try{            			
            				conn.connect();
            				flag = true;
            			}catch(Exception e){
            				N1KVLogger.info("Waiting to SSH, ignore timeout exception."+" #"+count);
            				count++;	
            				if(count > 5){
            					flag = true;
            				}
            				Thread.currentThread().sleep(1000);
            				
            			}
            		} while (!flag);
            		
            		if(count > 5){
            			N1KVLogger.info("Unable to connect to the VSM over SSH.");
            			progress.failed("Unable to connect to the VSM. Please check the VSM IP address and note SSH must be enabled on the VSM to use the installer application.", true);
            			VSMCredentialsPage.this.setBusy(false);
            			return;
            		}
            		
            		// Always logs in as "admin", matching the fixed, non-editable user field, with
            		// the password saved by allowNext.
            		boolean isAuthenticated = conn.authenticateWithPassword("admin", (String)VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));
            		
            		if (isAuthenticated == false)
            			throw new IOException("Authentication failed.");

					if(appliance.equals("1000V")){
	                    progress.setBusy("Validating Configurations...");

	                    UpgradeHelper upHelp = new UpgradeHelper();
	                    upHelp.setVsmIp((String)VSMInstallWizard.wizData.getDataMap().get("sshIp"));
	                    upHelp.setUser("admin");
	                    upHelp.setPass((String)VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));
	    
	                    // fail if a secondary supervisor is already present
	                    Object[] haStatus = upHelp.showRedStatus();
	                    
	                    String[] sup1 = (String[])haStatus[0];
	                    String[] sup2 = (String[])haStatus[1];
	                    
						// Needs at least two entries in haStatus. The step fails only when all
						// four values are present and the second supervisor's status is anything
						// but "Not present". For example, "Standby" fails; a null entry passes.
						if(sup1!=null && sup2!=null && sup1[0]!=null && sup1[1]!=null && sup2[0]!=null && sup2[1]!=null && !sup2[1].equals("Not present")){
							N1KVLogger.info("A HA configuration must be added after initial VSM configuration.");
	                    	progress.failed("A HA configuration must be added after initial VSM configuration", true);
							VSMCredentialsPage.this.setBusy(false);
	                    	return;
						}

	                    
					} else if(appliance.equals("1000V_Upgrade")){
	                    progress.setBusy("Retrieving Configurations...");

	                    UpgradeHelper upHelp = new UpgradeHelper();
	                    upHelp.setVsmIp((String)VSMInstallWizard.wizData.getDataMap().get("sshIp"));
	                    upHelp.setUser("admin");
	                    upHelp.setPass((String)VSMInstallWizard.wizData.getDataMap().get("vsmPassword"));
	                    // Cached in the map so later steps can reuse the same helper and
	                    // credentials.
	                    VSMInstallWizard.wizData.getDataMap().put("upgradeHelper", upHelp);
	    
	                    // verify supervisor is primary and secondary is standby
	                    Object[] haStatus = upHelp.showRedStatus();
	                    
	                    String[] sup1 = (String[]) haStatus[0];
	                    String[] sup2 = (String[]) haStatus[1];
	                    
						// Here the second supervisor must report exactly "Standby". If any of the
						// four values is null, the check is skipped and the upgrade continues.
						if(sup1!=null && sup2!=null && sup1[0]!=null && sup1[1]!=null && sup2[0]!=null && sup2[1]!=null && !sup2[1].equals("Standby")){
							N1KVLogger.info("Please note, only VSM's with HA are supported by the upgrade application.");
	                    	progress.failed("Please note, only VSM's with HA are supported by the upgrade application.", true);
							VSMCredentialsPage.this.setBusy(false);
	                    	return;
						}

						
						
						SvsConnectionInfo connInfo = null;
						// An exception here is only logged, and connInfo stays null, so it ends in
						// the same failure as a missing connection.
						try{
				        	connInfo = upHelp.sendShowSvsConnection();

						} catch (Exception e){
				        	N1KVLogger.info("svs conn retrieval exception. continue trying...");
						}
						//connected
						if(connInfo==null || connInfo.getOpStatus()==null){
							N1KVLogger.info("Please note, a connected SVS Connection is needed to continue with the upgrade application.");
	                    	progress.failed("Please note, a connected SVS Connection is needed to continue with the upgrade application.", true);
							VSMCredentialsPage.this.setBusy(false);
	                    	return;
						} else {
							String state = connInfo.getOpStatus();
			            	// Case-sensitive: only the exact status "Connected" lets the upgrade
			            	// continue.
			            	if(!state.equals("Connected")){
								N1KVLogger.info("Please note, a connected SVS Connection is needed to continue with the upgrade application.");
		                    	progress.failed("Please note, a connected SVS Connection is needed to continue with the upgrade application.", true);
								VSMCredentialsPage.this.setBusy(false);
		                    	return;
			            	}
						}

						N1KVLogger.info("Verified, the SVS connection is connected.");
						
						// get vem modules
						HashMap<Integer, Module> modules = upHelp.getModules();
						VSMInstallWizard.wizData.getDataMap().put("modules", modules);
	    
						
						// group modules by software version
						HashMap<String, ArrayList<Module>> sortedModules = new HashMap<String, ArrayList<Module>>();
	
						// Module numbers 1 and 2 are skipped. For example, modules 3 and 4 on
						// version A and module 5 on version B give {A=[3,4], B=[5]}.
						for (Integer key: modules.keySet()){
							// removing primary and secondary
							if(key != 1 && key !=2){
								Module m = modules.get(key);
								if(sortedModules.containsKey(m.getSwVersion())){
									sortedModules.get(m.getSwVersion()).add(m);
								} else {
									ArrayList<Module> newModList = new ArrayList<Module>();
									newModList.add(m);
									sortedModules.put(m.getSwVersion(), newModList);
								}
							}
						}
						// save sorted to wiz data
						VSMInstallWizard.wizData.getDataMap().put("sortedModules", sortedModules);
						
						// get initial version
						String[] ver = upHelp.getShowVersion();
						VSMInstallWizard.wizData.getDataMap().put("initialVersion", ver);

					}

            		// unbusify wizard
                    VSMCredentialsPage.this.setBusy(false);

                    // Reached for every appliance type once login succeeds and any type-specific
                    // checks pass.
                    progress.finished(WizardPanelNavResult.PROCEED);
                            	
                }

    		} catch(UnknownServiceException e){
    			N1KVLogger.info(VSMInstallWizard.stack2string(e));
    			progress.failed("Please note, only standalone redundancy modes are currently supported in the Nexus 1000V installer application.", true);
				VSMCredentialsPage.this.setBusy(false);    			
    		} catch (IOException e) {
            	// SSH exception
            	N1KVLogger.info(VSMInstallWizard.stack2string(e));
            	progress.failed("Authentication error. Please check your entry and try again. Please note SSH must be enabled on the VSM to use the installer application.", true);
    			VSMCredentialsPage.this.setBusy(false);            	
            } catch (Exception e) {
            	// SSH exception
            	N1KVLogger.info(VSMInstallWizard.stack2string(e));
            	progress.failed("Authentication error. Please check your entry and try again. Please note SSH must be enabled on the VSM to use the installer application.", true);
    			VSMCredentialsPage.this.setBusy(false);            	
            } finally {
            	// Runs on every path, including the early returns inside the try, so the SSH
            	// session is always closed.
            	if(conn != null){
            		conn.close();
            	}
            }

    	}
    
    }

    private void initComponents() {

    	initConstraints();
    	
    	
        JPanel form = new JPanel();
        form.setLayout(new GridBagLayout());

        setLayout(new BorderLayout());
        
        // set the form
        add(form, BorderLayout.NORTH);
             
        addLabel("VSM IP Address ", form);
        vsmIP = new JTextField();
        vsmIP.setName("vsmIP");
        // loadProperties stores "null" as text when N1KV_IP_ADDR is unset, so the field can show
        // that word. It stays empty only if the key is missing entirely.
        String ip = (String)VSMInstallWizard.wizData.getDataMap().get("N1KVIP");
        if(ip != null){
            vsmIP.setText(ip);                   
        }      
        // The SSH target is taken from this stored value when the page is built and is replaced
        // by the field's text when Next is pressed.
        VSMInstallWizard.wizData.getDataMap().put("sshIp", ip);

        addLastField(vsmIP, form);

        addLabel("VSM User Name ", form);        
        vsmUserField = new JTextField();      
        vsmUserField.setName("vsmUser");
        // Fixed to "admin" and read-only, matching the user name used for SSH login.
        vsmUserField.setText("admin");
        vsmUserField.setEditable(false);
        addLastField(vsmUserField, form);
        
        addLabel("VSM Password ", form);  
        vsmPassField = new JPasswordField();
        vsmPassField.setName("vsmPassField");
        addLastField(vsmPassField, form);
        vsmPassField.setEchoChar('*');
        
    }
    /**
     * Same row layout as the config page: labels keep their natural width and each field fills the
     * rest of its row.
     */
    public void initConstraints() {
        lastConstraints = new GridBagConstraints();
        lastConstraints.fill = GridBagConstraints.HORIZONTAL;
        lastConstraints.anchor = GridBagConstraints.NORTHWEST;
        lastConstraints.weightx = 1.0;
        lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
        lastConstraints.insets = new Insets(1, 1, 1, 1);
        
        middleConstraints = (GridBagConstraints) lastConstraints.clone();
        middleConstraints.gridwidth = GridBagConstraints.RELATIVE;

        labelConstraints = (GridBagConstraints) lastConstraints.clone();
        labelConstraints.weightx = 0.0;
        labelConstraints.gridwidth = 1;            
    }
    public void addLastField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, lastConstraints);
        parent.add(c);
    }
    public void addMiddleField(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, middleConstraints);
        parent.add(c);
    }
        
    public void addLabel(Component c, Container parent) {
        GridBagLayout gbl = (GridBagLayout) parent.getLayout();
        gbl.setConstraints(c, labelConstraints);
        parent.add(c);
    }
    public JLabel addLabel(String s, Container parent) {
        JLabel c = new JLabel(s);
        addLabel(c, parent);
        return c;
    }    
    
    // constraints
    GridBagConstraints lastConstraints = null;
    GridBagConstraints middleConstraints = null;
    GridBagConstraints labelConstraints = null;
    
    // vm info
    JTextField vsmIP = null;
    // reg information
    JTextField vsmUserField = null;
    JPasswordField vsmPassField = null;

}
