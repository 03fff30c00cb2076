/*
 * Shows a modal "please wait" dialog that closes itself after a fixed delay; initDialog blocks
 * until then, because the one-shot timer is what hides the modal dialog.
 */
package com.cisco.n1kv.installerv2.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

public class StatusDialog extends JFrame {

    private static final long serialVersionUID = 1L;
    private int length;

    public StatusDialog() {
        length = 2500;// 2.5 seconds

    }

    public void initDialog() {
        JFrame jf = new JFrame();
        final JDialog dialog = new JDialog(jf, "Nexus 1000V", true);
        Timer timer = new Timer(length, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose();

            }
        });

        timer.setRepeats(false);
        // The timer is started before setVisible(true) because showing a modal dialog blocks here,
        // so a timer started later would never run.
        timer.start();

        String outputMessage = "<html><b>";
        outputMessage += "<ul>This might take a while, please wait ...&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp</ul><br>";
        outputMessage += "</b></html>";

        dialog.setLocation(100, 100);

        JLabel text = new JLabel(outputMessage);
        dialog.add(text);

        dialog.pack();
        dialog.setVisible(true);
        // Runs only after the dialog is hidden and disposed, then releases the hidden owner frame.
        jf.dispose();

    }

}
