/*
 * Round-trips the user configuration through FileChooser: one constructor saves a ConfigData to
 * the file chosen in the dialog, and the other loads that file back into text fields, radio
 * buttons and a telnet box, all given in page order. choose runs each constructor on the EDT,
 * finds the showing JFileChooser, approves it with the temp file and waits for the constructor to
 * finish, so the save is complete before the file is read. The advanced test also reads the saved
 * file as java.util.Properties to check three keys.
 */
package com.cisco.n1kv.installerv2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cisco.n1kv.installerv2.objects.ConfigData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Save then Import of the user configuration pages, through the real file dialog (needs a
 * display: run under xvfb-run). Widgets are passed in the pages' order.
 */
public class FileChooserTest {

	@Test
	public void advanceSaveThenLoadRestoresFields() throws Exception {
		final ConfigData c = new ConfigData();
		// Values listed in the order the advanced page passes its fields; the setters below fill
		// ConfigData with the same values, so index i here is what t[i] must hold after the load.
		String[] expected = { "h1", "h2", "vsm", "10.0.0.5", "255.255.255.0", "10.0.0.1", "/x/a.ova", "vSwitch0", "ds1",
				"vSwitch1", "ds2", "7", "sw1", "admin", "Pass1word", "dc1", "ctlPg", "11", "mgmtPg", "pktPg", "13", "Pass1word2",
				"12", "100" };
		c.setPrimaryHostIP("h1"); c.setSecHostIP("h2"); c.setvMName("vsm"); c.setMgmtIPAddress("10.0.0.5");
		c.setSubnetMask("255.255.255.0"); c.setGatewayIP("10.0.0.1"); c.setoVAImageLoc("/x/a.ova");
		c.setPrimaryVMNIC("vSwitch0"); c.setPrimaryDataStore("ds1"); c.setSecVMNIC("vSwitch1"); c.setSecDataStore("ds2");
		c.setDomainID("7"); c.setSwitchName("sw1"); c.setAdminUserName("admin"); c.setAdminPassword("Pass1word");
		c.setSysDataCtr("dc1"); c.setPriControlPGName("ctlPg"); c.setPriControlVlan("11"); c.setPriMgmtPGName("mgmtPg");
		c.setPriPacketPGName("pktPg"); c.setPriPacketVlan("13"); c.setConfirmPassword("Pass1word2"); c.setPriMgmtVlan("12");
		c.setManagementVLAN("100");
		// Radio choices go to the buttons, not the text fields, and are checked against want
		// below.
		c.setModeL2L3("L2"); c.setPriControlCreateNew("New"); c.setPriMgmtCreateNew("Exist"); c.setPriPacketCreateNew("New");
		c.setMigrateHostDVS("Yes"); c.setTelnetEnable("1");

		final File f = File.createTempFile("installer", ".conf");
		f.deleteOnExit();
		// A save in advance mode writes NetConf as Advanced and telnet "1" as EnableTelnet True.
		choose(f, () -> new FileChooser(c, "advance"));

		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(f)) {
			p.load(in);
		}
		assertEquals("Advanced", p.getProperty("NetConf"));
		assertEquals("True", p.getProperty("EnableTelnet"));
		assertEquals("vsm", p.getProperty("VirtualMachine"));

		final JTextField[] t = fields(expected.length);
		// Ten buttons form five pairs, each starting on its second button, so a selected first
		// button shows that the load chose it.
		final JRadioButton[] r = radios(10);
		final JCheckBox[] telnet = { new JCheckBox() };
		choose(f, () -> new FileChooser(t, r, telnet, null, null, "advance", null));

		assertArrayEquals(expected, texts(t));
		// Layer 2, control New, management Existing, packet New, migrate Yes
		boolean[] want = { true, false, true, false, false, true, true, false, true, false };
		// Pairs in order: (0,1) true,false is L2; (2,3) control New; (4,5) false,true management
		// Exist; (6,7) packet New; (8,9) migrate Yes.
		for (int i = 0; i < want.length; i++) {
			assertEquals("radio " + i, want[i], r[i].isSelected());
		}
		assertTrue(telnet[0].isSelected());
	}

	@Test
	public void basicSaveThenLoadRestoresFields() throws Exception {
		final ConfigData c = new ConfigData();
		// The basic page has eleven fields; ManagementVLAN 100 comes last in page order, though it
		// is set earlier.
		String[] expected = { "h1", "h2", "vsm", "10.0.0.5", "255.255.255.0", "10.0.0.1", "/x/a.ova", "ds1", "ds2", "7", "100" };
		c.setPrimaryHostIP("h1"); c.setSecHostIP("h2"); c.setvMName("vsm"); c.setMgmtIPAddress("10.0.0.5");
		c.setSubnetMask("255.255.255.0"); c.setGatewayIP("10.0.0.1"); c.setManagementVLAN("100"); c.setoVAImageLoc("/x/a.ova");
		c.setPrimaryDataStore("ds1"); c.setSecDataStore("ds2"); c.setDomainID("7");
		c.setModeL2L3("L3"); c.setMigrateHostDVS("Yes");

		final File f = File.createTempFile("installer", ".conf");
		f.deleteOnExit();
		choose(f, () -> new FileChooser(c, "basic"));
		final JTextField[] t = fields(expected.length);
		final JRadioButton[] r = radios(4);
		// Basic mode takes four radios, that is two pairs.
		choose(f, () -> new FileChooser(t, r, null, null, null, "basic", null));

		assertArrayEquals(expected, texts(t));
		// r[1] is the second button of the first pair, L3; r[2] is the first button of the second
		// pair, migrate Yes.
		assertTrue(r[1].isSelected() && r[2].isSelected());
	}

	/** Runs the constructor on the EDT and approves its file dialog with f. */
	private static void choose(final File f, Runnable constructor) throws Exception {
		// The FutureTask wraps the constructor so that get() can later wait for it and rethrow
		// anything it threw.
		FutureTask<Object> task = new FutureTask<Object>(constructor, null);
		SwingUtilities.invokeLater(task);
		JFileChooser fc = null;
		// Polls every 50 ms, up to 200 times (10 s), until a showing window holds a chooser.
		for (int i = 0; fc == null && i < 200; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && fc == null) {
					fc = find(w);
				}
			}
		}
		final JFileChooser chooser = fc;
		// Selecting and approving run on the EDT; approving ends the dialog so the constructor can
		// go on with the chosen file.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		// Returns only after the constructor has finished, and rethrows any exception from it
		// wrapped in ExecutionException.
		task.get();
	}

	private static JFileChooser find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JFileChooser) {
				return (JFileChooser) child;
			}
			// Depth-first; a subtree that holds a chooser is searched a second time to return it.
			if (child instanceof Container && find((Container) child) != null) {
				return find((Container) child);
			}
		}
		return null;
	}

	private static JTextField[] fields(int n) {
		JTextField[] t = new JTextField[n];
		for (int i = 0; i < n; i++) {
			t[i] = new JTextField();
		}
		return t;
	}

	/** Pairs in one group each, second button selected as on a fresh page. */
	private static JRadioButton[] radios(int n) {
		JRadioButton[] r = new JRadioButton[n];
		// n must be even, since buttons i and i+1 are filled together.
		for (int i = 0; i < n; i += 2) {
			ButtonGroup g = new ButtonGroup();
			r[i] = new JRadioButton();
			r[i + 1] = new JRadioButton();
			g.add(r[i]);
			g.add(r[i + 1]);
			r[i + 1].setSelected(true);
		}
		return r;
	}

	private static String[] texts(JTextField[] t) {
		String[] s = new String[t.length];
		for (int i = 0; i < t.length; i++) {
			s[i] = t[i].getText();
		}
		return s;
	}
}
