/*
 * Drives FileChooser's import mode through its real file dialog with a file that holds a malformed
 * escape, then checks that an error message appears and the target field keeps its old text. The
 * constructor is queued on the EDT, and find polls the open windows until the chooser and then the
 * message pane show, so the test thread drives the dialogs from outside.
 */
package com.cisco.n1kv.installerv2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Import Configuration of a file that is not a configuration (needs a display: xvfb-run).
 */
public class FileChooserImportTest {

	@Test
	public void malformedFileIsReportedAndChangesNothing() throws Exception {
		File f = File.createTempFile("installer", ".conf");
		f.deleteOnExit();
		Files.write(f.toPath(), "VirtualMachine=vsm\nDomainId=\\u12G4\n".getBytes("ISO-8859-1"));
		// All eleven fields start as "old", so any overwrite by the import would show up in t[2].
		final JTextField[] t = new JTextField[11];
		for (int i = 0; i < t.length; i++) {
			t[i] = new JTextField("old");
		}
		final JRadioButton[] r = { new JRadioButton(), new JRadioButton(), new JRadioButton(), new JRadioButton() };
		// invokeLater rather than invokeAndWait keeps the test thread free to find and approve the
		// dialog while the constructor waits on it.
		SwingUtilities.invokeLater(() -> new FileChooser(t, r, null, null, null, "basic", null));

		final JFileChooser chooser = find(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		final JOptionPane error = find(JOptionPane.class);
		assertTrue(String.valueOf(error.getMessage()).contains("could not be read"));
		// Closes the message pane with OK before checking that field 2 was not changed.
		SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
		assertEquals("old", t[2].getText());
	}

	/** Waits up to 10 s for a showing window holding a component of type c. */
	private static <T> T find(Class<T> c) throws InterruptedException {
		// 200 polls of 50 ms give the 10 s limit.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				T found = w.isShowing() ? find(w, c) : null;
				if (found != null) {
					return found;
				}
			}
		}
		throw new AssertionError("no " + c.getSimpleName() + " shown");
	}

	private static <T> T find(Container parent, Class<T> c) {
		for (Component child : parent.getComponents()) {
			// Depth-first: a component of the wanted type is returned at once, other containers
			// are searched inside, and the first match in component order wins.
			T found = c.isInstance(child) ? c.cast(child) : child instanceof Container ? find((Container) child, c) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
