/*
 * Shows the installer's opening window, where the user picks a complete installation, a Virtual
 * Ethernet Module installation or a vCenter Server connection. Picking the complete installation
 * rebuilds the whole form through initComponents with a Standard and Custom choice beneath it.
 * Picking one of those, or either other option, goes to buttonActionPerform. That method records
 * the application type in ApplicationHelper's shared map, hides this window, sets up logging and
 * passes the type and mode to Application.launchApplication. Exit and closing the window both end
 * the JVM.
 */
package com.cisco.n1kv.installerv2.wizard;

import java.awt.BorderLayout;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class LaunchApplication extends javax.swing.JFrame {

	private static final long serialVersionUID = 1L;
	private JButton exitButton;
	private JLabel logoLabel;
	private JRadioButton vsmButton;
	/**
	 * Shown in place of vsmButton once the form is rebuilt; it is preselected and has no listener,
	 * so it only marks the choice already made.
	 */
	private JRadioButton vsmButtonSelected;
	private JRadioButton vemButton;
	private JRadioButton vcButton;
	/**
	 * Holds the Standard and Custom buttons; it is placed only in the rebuilt layout.
	 */
	private JPanel vsmPanel;
	private JRadioButton vsmBasicButton;
	private JRadioButton vsmAdvButton;
	private JLabel introText1;
	private JLabel introText2;
	private JLabel introText3;
	private JLabel introText4;
	/**
	 * Created once with the frame and reused by every build, unlike the components, which are
	 * recreated each time; the old ones are removed from it first.
	 */
	private JPanel panel = new JPanel();


	/**
	 * Creates new form LaunchApplication
	 */
	public LaunchApplication() {
		// A null argument selects the first layout, without the Standard and Custom buttons.
		initComponents(null);
		setVisible(true);
	}

	/**
	 * Builds the form. A non-null argument rebuilds it with the
	 * Standard/Custom choice shown.
	 */
	private void initComponents(String val) {


		// The removals must happen before the fields are reassigned below, because they use the
		// old component references; removeAll on the content pane also drops the scroll pane added
		// by the previous build.
		if(val != null){
			getContentPane().removeAll();
			panel.remove(vsmButton);
			panel.remove(vemButton);
			panel.remove(exitButton);
			panel.remove(vcButton);
			panel.remove(introText1);
			panel.remove(introText2);

			panel.remove(introText3);
			panel.remove(introText4);
			panel.remove(logoLabel);
			// Marks the frame's layout as stale; the validate call at the end of this method
			// recomputes it.
			invalidate();

		}


		// Every field gets a fresh component, so the previous build's listeners stay on the
		// discarded objects.
		vsmButton = new JRadioButton();
		vsmButtonSelected = new JRadioButton();
		vemButton = new JRadioButton();
		exitButton = new JButton();
		vcButton = new JRadioButton();
		logoLabel = new JLabel();

		vsmPanel = new JPanel();
		vsmBasicButton = new JRadioButton();
		vsmAdvButton = new JRadioButton();

		// These tool tips are replaced by the ones set further down, where the buttons get their
		// labels.
		vsmBasicButton.setToolTipText("Standard mode is for new users.");
		vsmAdvButton.setToolTipText("Custom mode is for advanced users.");

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Cisco Nexus 1000V Installer App");

		vsmButton.setText("Cisco Nexus 1000V Complete Installation");      
		vsmButtonSelected.setText("Cisco Nexus 1000V Complete Installation  ");
		vsmButtonSelected.setSelected(true);


		// Choosing a complete installation launches nothing yet; it rebuilds the form so the user
		// can pick Standard or Custom.
		vsmButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showBasicAdvButton(evt);
			}
		});

		vemButton.setText("Virtual Ethernet Module Installation");

		vemButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				vemActionPerformed(evt);
			}
		});

		exitButton.setText("Exit");
		exitButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				exitActionPerformed(evt);
			}
		});

		vcButton.setText("vCenter Server Connection");
		vcButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				vcActionPerformed(evt);
			}
		});

		introText1 = new JLabel("      Nexus 1000V will be installed in 'Essential'   ");
		introText2 = new JLabel("      edition. For Advanced edition, execute ");
		introText3 = new JLabel("      'svs switch edition Advanced'");
		introText4 = new JLabel("      after installation.");

		// introText2 to introText4 take introText1's style, so all four lines are Arial 11 in that
		// same style.
		introText1.setFont(new java.awt.Font("Arial",introText1.getFont().getStyle(),11));
		introText2.setFont(new java.awt.Font("Arial",introText1.getFont().getStyle(),11));
		introText3.setFont(new java.awt.Font("Arial",introText1.getFont().getStyle(),11));
		introText4.setFont(new java.awt.Font("Arial",introText1.getFont().getStyle(),11));
		vsmBasicButton.setText("Standard");
		vsmBasicButton.setToolTipText("Installation option with minimal inputs");
		vsmBasicButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// VsmInstallerBrancher matches the mode strings "Basic" and "Advance" without
				// regard to case when choosing its page sequence.
				buttonActionPerform(evt,"VSM","Basic");
			}
		});

		vsmAdvButton.setText("Custom");
		vsmAdvButton.setToolTipText("Installation option with custom inputs");
		vsmAdvButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				buttonActionPerform(evt,"VSM","Advance");
			}

		});

		// Standard sits 330 pixels in from the panel's left edge and Custom 30 pixels after it, on
		// a shared baseline.
		GroupLayout jPanel2Layout = new GroupLayout(vsmPanel);
		vsmPanel.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel2Layout.createSequentialGroup()
						.addGap(330, 330, 330)
						.addComponent(vsmBasicButton)
						.addGap(30, 30, 30)
						.addComponent(vsmAdvButton))           
		);
		jPanel2Layout.setVerticalGroup(
				jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
						.addContainerGap(8, Short.MAX_VALUE)
						.addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(vsmBasicButton)
								.addComponent(vsmAdvButton))
								.addContainerGap())
		);

		// The image must be on the class path; getResource returns null otherwise, and building
		// the ImageIcon would then fail.
		logoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/resources/Image-000a-Cisco-Logo.png")));




		// Each build gives the panel a new GroupLayout, and val decides which of the two
		// arrangements it receives.
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		if(val == null) {
			// The logo is 270 pixels wide and starts 12 pixels in. The complete-installation
			// button is offset a further 310 pixels, so it starts at x 322, past the logo's right
			// edge at 282.
			layout.setHorizontalGroup(
					layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
							.addGap(12, 12, 12)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addGroup(layout.createSequentialGroup()
											.addComponent(logoLabel, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
											.addGap(0, 0, Short.MAX_VALUE))
											.addGroup(layout.createSequentialGroup()	
													.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)                      
															.addGroup(layout.createSequentialGroup()
																	.addGap(310, 310, 310)
																	.addComponent (vsmButton)
																	)
																	.addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																			.addGap(162, 162, 162)
																			.addComponent (vemButton)
																			.addComponent (vcButton)		
																			.addComponent (introText1)
																			.addComponent (introText2)
																			.addComponent (introText3)
																			.addComponent (introText4)
																			.addComponent (exitButton)
																			)
																			)

																			.addGap(145, 145, 145))
																	)



					)
					);
			// Vertically, after the container gap, the options stack in one column with gaps of
			// 55, 25 and 25 pixels, then 42 before the notes and 30 before Exit. The logo runs
			// alongside them from 5 pixels down at a fixed height of 350.
			layout.setVerticalGroup(
					layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
							.addContainerGap()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)					
									.addGroup(layout.createSequentialGroup()
											.addGap(55)
											.addComponent (vsmButton)
											.addGap(25)
											.addComponent (vemButton)
											.addGap(25)
											.addComponent (vcButton)
											.addGap(42)
											.addComponent (introText1)
											.addGap(5)
											.addComponent (introText2) 
											.addGap(5)                                     
											.addComponent (introText3)
											.addGap(5)
											.addComponent (introText4)                                      
											.addGap(30)
											.addComponent (exitButton)
											.addGap(40))

											.addGroup(layout.createSequentialGroup()
													.addGap(5)
													.addComponent (logoLabel, GroupLayout.PREFERRED_SIZE,350, GroupLayout.PREFERRED_SIZE)
													)
													)
									)
					)
					;
		}
		else{
			// Rebuilt arrangement: each row is offset 310 pixels except vsmPanel, which starts at
			// the column edge and relies on its own 330-pixel gap. Standard therefore lands at x
			// 342, 20 pixels right of the other rows at 322.
			layout.setHorizontalGroup(
					layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
							.addGap(12, 12, 12)
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addGroup(layout.createSequentialGroup()
											.addComponent(logoLabel, GroupLayout.PREFERRED_SIZE, 270, GroupLayout.PREFERRED_SIZE)
											.addGap(0, 0, Short.MAX_VALUE))
											.addGroup(layout.createSequentialGroup()	
													.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)                      
															.addGroup(layout.createSequentialGroup()
																	.addGap(310, 310, 310)
																	.addComponent (vsmButtonSelected)
																	)
																	.addGroup(GroupLayout.Alignment.TRAILING, layout.createParallelGroup(GroupLayout.Alignment.LEADING)
																			.addComponent(vsmPanel)
																			)
																			.addGroup(layout.createSequentialGroup()
																					.addGap(310, 310, 310)
																					.addComponent (vemButton)
																					)

																					.addGroup(layout.createSequentialGroup()
																							.addGap(310)
																							.addComponent (vcButton)

																							)
																							.addGroup(layout.createSequentialGroup()
																									.addGap(310)
																									.addComponent (introText1)

																									)

																									.addGroup(layout.createSequentialGroup()
																											.addGap(310)
																											.addComponent (introText2)

																											)

																											.addGroup(layout.createSequentialGroup()
																													.addGap(310)
																													.addComponent (introText3)

																													)

																													.addGroup(layout.createSequentialGroup()
																															.addGap(310)
																															.addComponent (introText4)

																															)

																															.addGroup(layout.createSequentialGroup()
																																	.addGap(310)
																																	.addComponent (exitButton)

																																	)
																																	)

																															.addGap(145, 145, 145)

																															)
																															)
																															)
																															);

			// vsmPanel goes just below the preselected button with 3-pixel gaps, and the gaps
			// before vcButton and before the notes shrink from 25 and 42 to 15 and 32 to make
			// room.
			layout.setVerticalGroup(
					layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
							.addContainerGap()
							.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)					
									.addGroup(layout.createSequentialGroup()
											.addGap(55)
											.addComponent (vsmButtonSelected)
											.addGap(3)
											.addComponent (vsmPanel)
											.addGap(3)
											.addComponent (vemButton)
											.addGap(15)
											.addComponent (vcButton)
											.addGap(32)
											.addComponent (introText1)
											.addGap(5)
											.addComponent (introText2) 
											.addGap(5)                                     
											.addComponent (introText3)
											.addGap(5)                                     
											.addComponent (introText4)
											.addGap(30)
											.addComponent (exitButton)
											.addGap(40))
											.addGroup(layout.createSequentialGroup()
													.addGap(5, 5, 5)
													.addComponent (logoLabel, GroupLayout.PREFERRED_SIZE,350, GroupLayout.PREFERRED_SIZE)
													)               
													)
									)
					)
					;
		}

		// The vertical scroll bar is always shown and the horizontal one never, so content wider
		// than the view is cut off rather than scrolled.
		JScrollPane scrPane = new JScrollPane(panel);
		scrPane.setVerticalScrollBarPolicy(
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
		scrPane.setHorizontalScrollBarPolicy(
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		// The frame's content pane uses BorderLayout. Adding the same scroll pane again just below
		// moves it to the center region, since a component has only one parent.
		add(scrPane,BorderLayout.NORTH);
		// Fixed frame size of 730 by 428 pixels, applied on every build.
		setSize(730, 428);
		this.setFont(new java.awt.Font("SansSerif", 0, 38));
		add(scrPane);
		// Lays out the freshly added components; without it, a rebuild triggered by a click would
		// not show the new form until the next layout pass.
		validate();

	}

	private void buttonActionPerform(java.awt.event.ActionEvent evt,String appType,String vsmType) {                                         

		// The type is stored in the shared map before the window is hidden and the Application
		// calls run, so it is already in place when they execute.
		ApplicationHelper.wizData.getDataMap().put("appType", appType);
		setVisible(false);
		Application.setupLogging();
		Application.logStartOfApplication(appType);

		Application.launchApplication(appType, vsmType);
	}

	private void showBasicAdvButton(java.awt.event.ActionEvent evt) {
		// Any non-null string selects the rebuilt layout; its text is not otherwise used.
		initComponents("showBasciAdvButton");
	}                                         



	private void vemActionPerformed(java.awt.event.ActionEvent evt) {                                        
		// The VEM and vCenter choices pass a null mode; only the complete installation has a
		// Standard or Custom mode.
		buttonActionPerform(evt,"VEM",null);
	}                        

	private void exitActionPerformed(java.awt.event.ActionEvent evt) {                                         
		// Ends the JVM with status 0, the same outcome as closing the window under EXIT_ON_CLOSE.
		System.exit(0);
	}                     

	private void vcActionPerformed(java.awt.event.ActionEvent evt) {                                         
		buttonActionPerform(evt,"VC",null);
	}                

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		/*
		 * Create and display the form
		 */
		java.awt.EventQueue.invokeLater(new Runnable() {
			// Creating the frame through invokeLater keeps Swing component construction on the
			// event dispatch thread.
			public void run() {
				new LaunchApplication();
			}
		});

	}
}
