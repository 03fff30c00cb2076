/*
 * Builds a wizard page that asks whether to add more modules and, on Yes, whether to install VEM
 * only or also add the host to Nexus 1000V with a management VLAN. `initComponents` lays out the
 * form and attaches `MigrationListener` to the four radio buttons, which toggles the second choice
 * and the VLAN field as selections change. `validateContents` checks the VLAN text, and
 * `allowNext` writes the chosen action into `ApplicationHelper.wizData`'s data map, or offers to
 * exit on No. `initConstraints` must run before any `add*` helper, since they read the constraint
 * fields it sets.
 */
package com.cisco.n1kv.installerv2.wizard.pages;

import com.cisco.n1kv.installerv2.utils.Validations;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.netbeans.spi.wizard.ResultProgressHandle;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

public class ConfirmationPage extends WizardPage {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by every instance; each constructor call passes it to
	 * `ApplicationHelper.addFileHandler`.
	 */
	private static Logger N1KVLogger = Logger.getLogger(ConfirmationPage.class.getName());
	JPanel form;
	private static String type;
	
	public ConfirmationPage() {
		
        super("com.cisco.n1kv.installer.wizard.ConfirmationPage", "Confirmation");
        ApplicationHelper.addFileHandler(N1KVLogger);
        initComponents();
	}
	
	public static String getDescription() {
		
		return "Confirmation";
     }
	
	  @Override
	  protected void recycle() {
		  super.recycle();
		  // Rebuilding the form resets the page to its defaults: Yes, the add-to-Nexus option and
		  // an empty VLAN field.
		  initComponents();
	  }
	  
	  /**
	   * Reads the radio buttons and records the outcome in the shared data map. For example, Yes
	   * with the add option and VLAN text "100" stores `vemInstallAction`=`addToN1k` and
	   * `moduleMgmtVlan`=Integer 100, then proceeds.
	   */
	  public WizardPanelNavResult allowNext(String stepName, Map settings, 
				Wizard wizard) {
			
			if(moduleYes.isSelected()){
				
				if(vibInstall.isSelected()){
					
					ApplicationHelper.wizData.getDataMap().put("vemInstallAction", "vibOnly");
				}else if(addN1k.isSelected()){
					
					ApplicationHelper.wizData.getDataMap().put("vemInstallAction", "addToN1k");
					// Stored as an Integer parsed from the field text; in this case
					// `validateContents` reports an error for empty text.
					ApplicationHelper.wizData.getDataMap().put("moduleMgmtVlan", Integer.parseInt(mgmntVlan.getText()));
					
				}
			}else if(moduleNo.isSelected()){
				
				// YES ends the JVM. NO, or closing the dialog, keeps the page open.
				int n = JOptionPane.showConfirmDialog(form,
		"You have chosen not to add any more modules. The installation will end here.\nWould you like to abort the installation?",
					"Warning", JOptionPane.YES_NO_OPTION);
				if (n == JOptionPane.YES_OPTION) {
					System.exit(0);
				}else{
					// Keeps the user on this page with the current selections intact.
					return WizardPanelNavResult.REMAIN_ON_PAGE;
				}
				
			}else{
				
			
				// Reached only when neither Yes nor No is selected in the `moreModule` group.
				ApplicationHelper.wizData.getDataMap().put("vemInstallAction", "noInstall");
			}
			return WizardPanelNavResult.PROCEED;
		}
	    
	    
		/**
		 * Clears every component from the page and stores the Yes/No group's selected command in
		 * the static `type` field.
		 */
		private void showYesButton(ActionEvent evt){
			
			removeAll();
			String command = moreModule.getSelection().getActionCommand();
			System.out.println("showYesButton..." + command);
			type = command;
	
		}
	
	private void initComponents() {

		// Clearing first keeps repeated calls from `recycle` from stacking a second form on the
		// page.
		removeAll();
		// Must come before any `addLastField` call, which reads `lastConstraints`.
		initConstraints();
		JPanel form = new JPanel();
		form.setLayout(new GridBagLayout());
		setLayout(new BorderLayout());
		// Placing the form at `NORTH` keeps it at its preferred height at the top of the page.
		add(form, BorderLayout.NORTH);


		JPanel svsDisplayPanel = new JPanel();
		svsDisplayPanel.setLayout(new GridLayout(0, 1));
		
		JPanel panel1 = new JPanel();
		panel1.setLayout(new FlowLayout(FlowLayout.LEADING));
		
		
		final JLabel migrationLabel = new JLabel("Do you want to add more modules?");
		moduleYes = new JRadioButton("Yes");
		moduleNo = new JRadioButton("No");
		moreModule = new ButtonGroup();
		moreModule.add(moduleYes);
		moreModule.add(moduleNo);
	  	// One listener serves both buttons of the group; it dispatches on the action command, not
	  	// the source.
	  	MigrationListener ml = new MigrationListener();
	  	moduleYes.addActionListener(ml);
	  	moduleNo.addActionListener(ml);
	  	// These command strings are what `MigrationListener` compares against and what
	  	// `getSelection().getActionCommand()` returns.
	  	moduleYes.setActionCommand("moduleYes");
		moduleNo.setActionCommand("moduleNo");
		moduleYes.setSelected(true);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		buttonPanel.add(moduleYes);
		buttonPanel.add(moduleNo);
		addLastField(migrationLabel, form);
		panel1.add(buttonPanel);
		addLastField(panel1, form);
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new FlowLayout(FlowLayout.LEADING));
		
		vibInstall = new JRadioButton("Install VEM");
		addN1k = new JRadioButton ("Install VEM and add module to Nexus 1000V");
		// Selected by default, which matches the VLAN field being left editable at the end of this
		// method.
		addN1k.setSelected(true);
		btnGroup = new ButtonGroup();
		btnGroup.add(vibInstall);
		btnGroup.add(addN1k);
	  	MigrationListener ml2 = new MigrationListener();
	  	vibInstall.addActionListener(ml2);
	  	addN1k.addActionListener(ml2);
	  	vibInstall.setActionCommand("vibInstall");
		addN1k.setActionCommand("addN1k");
		JPanel buttonPanel2 = new JPanel();
		buttonPanel2.setLayout(new GridLayout(1, 2));
		buttonPanel2.add(vibInstall);
		buttonPanel2.add(addN1k);
		panel2.add(buttonPanel2);
		addLastField(panel2, form);
		panel2.setEnabled(false);
		
		String msg = "<html><br>The user needs to enter in the vlan number of the ESX/ESXi hosts vmk management interface, while selecting the <br>hosts for the VEM installation in the host selection page.<br><br></html>";
		final JLabel label2 = new JLabel(msg, SwingConstants.LEFT);
		addLastField(label2, form);
		
		JPanel vlanPanel = new JPanel();
		vlanPanel.setLayout(new GridLayout(1, 2));
		
		// The leading spaces in the text shift the caption to the right within its grid cell.
		final JLabel mVlan = new JLabel("                                  Management VLAN of the host:");
		mgmntVlan = new JTextField();
		vlanPanel.add(mVlan);
		vlanPanel.add(mgmntVlan);
		addLastField(vlanPanel, form);
		
		String criteriaMessage = "<html><br><br><b>Host Selection Criteria:</b><br><br>";
		criteriaMessage += "To install VEM on a host, the host: <br>";
		criteriaMessage += "<ul><li>Must be connected to the vCenter (should not be in a disconnected or not-responding state)</li>";
		criteriaMessage += "<li>Cannot have any previous VEMs installed</li>";
		criteriaMessage += "<li>VSM should have an Active SVS Connection to vCenter Server</li></ul><br>";
		criteriaMessage += "In addition, to add the host to Nexus 1000V, the host: <br>";
		criteriaMessage += "<ul><li>Cannot be a COS (ESX 4.x) host if the VSM is in setup in L3 mode</li>";
		criteriaMessage += "<li>Cannot have any active Virtual Machines</li>";
		criteriaMessage += "<li>Cannot be in maintenance mode</li>";
		criteriaMessage += "<li>VSM should have an Active SVS Connection to vCenter Server</li></ul><br></html>";
	
		final JLabel message = new JLabel(criteriaMessage, SwingConstants.LEFT);
		addLastField(message, form);
		mgmntVlan.setEditable(true);
	}

	public WizardPanelNavResult allowBack(String stepName, Map settings,
			Wizard wizard) {

			// Every Back request gets a `ProcessBack` result, whose `start` reports a failure
			// instead of moving back.
			return new ProcessBack();  
	}
	
	 class ProcessBack extends WizardPanelNavResult {
		 
	        ProcessBack () {
	        	
	            // Clears the page's busy state as soon as the result object is created.
	            ConfirmationPage.this.setBusy (false);
	        }

	        public void start(Map settings, ResultProgressHandle handle) {
	        	// The message is handed to the progress handle as a failure, with `false` as the
	        	// second argument.
	        	handle.failed("Sorry, the installation cannot go back at this stage, please click 'Prev' "
		      		+ "button to go to back to previous page and continue finishing installation", false);
	        }
	    }
	 
	/**
	 * Returns null when the page is valid, or a message describing the problem. With Yes, the add
	 * option and empty VLAN text, the result is "Enter a valid management VLAN."; with No, the
	 * result is always null.
	 */
	protected String validateContents(Component component, Object event) {
			
		// Within a `ButtonGroup` that starts with `addN1k` selected, this holds only if neither
		// VEM option is selected.
		if (moduleYes.isSelected() && !(vibInstall.isSelected()) && !(addN1k.isSelected())) {

			return "Enter select next option.";
		}else if(!moduleNo.isSelected()){
			
			// The null check on `mgmntVlan` comes before `getText` so the call is never made on a
			// null field.
			if((addN1k.isSelected()) && (mgmntVlan == null || mgmntVlan.getText().length() == 0
					|| !Validations.validateText(mgmntVlan, false))){
				
				return "Enter a valid management VLAN.";
			}
		}

		return null;

	}

	JRadioButton moduleYes = null;
	JRadioButton moduleNo = null;
	ButtonGroup moreModule = null;
	JRadioButton vibInstall = null;
	JRadioButton addN1k = null;
	ButtonGroup btnGroup = null;
	JTextField mgmntVlan = null;

	  /**
	   * `lastConstraints` makes a component fill the rest of its row horizontally.
	   * `middleConstraints` makes it the next-to-last cell (RELATIVE), and `labelConstraints`
	   * gives it a single cell that takes no extra width.
	   */
	  public void initConstraints() {
		  
		  lastConstraints=new GridBagConstraints();
		  lastConstraints.fill=GridBagConstraints.HORIZONTAL;
		  lastConstraints.anchor=GridBagConstraints.NORTHWEST;
		  lastConstraints.weightx= 1.0;
		  lastConstraints.gridwidth = GridBagConstraints.REMAINDER;
		  lastConstraints.insets=new Insets(1,1,1,1);
		  // Cloning lets each variant change its own fields without altering `lastConstraints`.
		  middleConstraints=(GridBagConstraints)lastConstraints.clone();
		  middleConstraints.gridwidth=GridBagConstraints.RELATIVE;
		  labelConstraints=(GridBagConstraints)lastConstraints.clone();
		  labelConstraints.weightx=0;
		  labelConstraints.gridwidth=1;
	  }
	  public void addLastField(Component c,Container parent) {
		  // `parent` must use a `GridBagLayout`, or this cast throws `ClassCastException`.
		  GridBagLayout gbl=(GridBagLayout)(parent.getLayout());
		  gbl.setConstraints(c,lastConstraints);
		  parent.add(c);
	  }
	  public void addLabel(Component c,Container parent) {
		  GridBagLayout gbl=(GridBagLayout)(parent.getLayout());
		  gbl.setConstraints(c,labelConstraints);
		  parent.add(c);
	  }
	  /**
	   * Convenience overload that creates the label, places it with `labelConstraints` and returns
	   * it to the caller.
	   */
	  public JLabel addLabel(String s,Container parent) {
		  JLabel c=new JLabel(s);
		  addLabel(c,parent);
		  return c;
	  }
	  public void addMiddleField(Component c,Container parent) {
		  GridBagLayout gbl=(GridBagLayout)(parent.getLayout());
		  gbl.setConstraints(c,middleConstraints);
		  parent.add(c);
	  }
	  GridBagConstraints lastConstraints=null;
	  GridBagConstraints middleConstraints=null;
	  GridBagConstraints labelConstraints=null;
	 
	  class MigrationListener implements ActionListener {
		   
		  public void actionPerformed(ActionEvent e) {
			  
			   if(e.getActionCommand().equals("moduleYes")){
				   
				   String command = moreModule.getSelection().getActionCommand();
					System.out.println("command..." + command);
					vibInstall.setEnabled(true);
					addN1k.setEnabled(true);
					
					// Re-enabling after No restores the VLAN field to editable only when the add
					// option is still selected.
					if(!addN1k.isSelected()){
						
						mgmntVlan.setEditable(false);
					}else{
						
						mgmntVlan.setEditable(true);
					}
				    
			   }else if(e.getActionCommand().equals("moduleNo")){
				   
				   String command = moreModule.getSelection().getActionCommand();
					System.out.println("command..." + command);
					
					// Choosing No locks the second choice and the VLAN field, so none of them can
					// be changed until Yes is chosen again.
					vibInstall.setEnabled(false);
					addN1k.setEnabled(false);
					mgmntVlan.setEditable(false);
				   
			   }else if(e.getActionCommand().equals("vibInstall")){
				   
				   String command = btnGroup.getSelection().getActionCommand();
					System.out.println("command..." + command);
					// Installing VEM alone needs no VLAN, so the field becomes read-only; its
					// existing text is left in place.
					mgmntVlan.setEditable(false);
				    
			   }else if(e.getActionCommand().equals("addN1k")){
				   
				   String command = btnGroup.getSelection().getActionCommand();
					System.out.println("command..." + command);
					mgmntVlan.setEditable(true);
			   }
		  }
	  }
}
