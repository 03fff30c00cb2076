/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.spi.wizard;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A finished wizard's result that is shown as its last screen; the receiver gets result.
 */
public final class Summary {

    final Component component;
    final Object result;

    private Summary(Component component, Object result) {
        this.component = component;
        this.result = result;
    }

    public static Summary create(String text, Object result) {
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        return new Summary(new JScrollPane(area), result);
    }
}
