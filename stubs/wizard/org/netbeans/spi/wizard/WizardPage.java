/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.spi.wizard;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * One page of a wizard. Every text field, button, combo box, list and tree added to the page (at
 * any depth, also later) is watched: on user input while the page is shown, validateContents is
 * called and its result becomes the page's problem. A problem is shown under the page and
 * disables Next and Finish.
 */
public class WizardPage extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Produces the wizard's result on Finish and decides on Cancel. */
    public interface WizardResultProducer {

        /** A result, a Summary, or a DeferredWizardResult that computes one. */
        Object finish(Map wizardData) throws WizardException;

        /** True lets the wizard close. */
        boolean cancel(Map settings);
    }

    final String stepId;
    final String description;
    String problem;
    boolean busy;
    int mode = Wizard.MODE_CAN_CONTINUE;
    /** Set once the page has been shown, so the next showing recycles it. */
    boolean shown;
    /** The controller showing this page, null while it is not the current page. */
    WizardController controller;
    private boolean validating;

    public WizardPage(String stepId, String description) {
        this.stepId = stepId;
        this.description = description;
        watch(this);
    }

    /**
     * A wizard of the given page classes, in order. A class is instantiated (public no-argument
     * constructor) when its page is first reached; its static getDescription(), if any, names it
     * in the sidebar. The title is not shown; the window has its own.
     */
    public static Wizard createWizard(String title, Class[] wizardPageClasses,
            WizardResultProducer finisher) {
        return new Wizard(wizardPageClasses, finisher, null);
    }

    public WizardPanelNavResult allowNext(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    public WizardPanelNavResult allowBack(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    public WizardPanelNavResult allowFinish(String stepName, Map settings, Wizard wizard) {
        return WizardPanelNavResult.PROCEED;
    }

    /**
     * Called on user input (component and event are null when the page is shown); returns the
     * problem to show, or null.
     */
    protected String validateContents(Component component, Object event) {
        return null;
    }

    /** Called before the page is shown again after it was left. */
    protected void recycle() {
    }

    protected final void setProblem(String value) {
        problem = value;
        changed();
    }

    /** While busy, Back, Next and Finish are disabled. */
    protected final void setBusy(boolean busy) {
        this.busy = busy;
        changed();
    }

    /** Wizard.MODE_CAN_CONTINUE (1) enables Next, or Finish on the last page; 2 enables Finish. */
    protected final void setForwardNavigationMode(int value) {
        mode = value;
        changed();
    }

    private void changed() {
        WizardController c = controller;
        if (c != null) {
            c.update();
        }
    }

    private void userInput(Component source, Object event) {
        WizardController c = controller;
        if (c != null && !validating) {
            c.inputReceived();
            validating = true;
            try {
                setProblem(validateContents(source, event));
            } finally {
                validating = false;
            }
        }
    }

    /** Watches c and, if it is a container, everything in it now and later. */
    private void watch(Component c) {
        if (!(c instanceof JComponent) || ((JComponent) c).getClientProperty(Watcher.class) != null) {
            return;
        }
        JComponent jc = (JComponent) c;
        Watcher w = new Watcher(c);
        jc.putClientProperty(Watcher.class, w);
        if (c instanceof JTextComponent) {
            ((JTextComponent) c).getDocument().addDocumentListener(w);
        } else if (c instanceof AbstractButton) {
            ((AbstractButton) c).addActionListener(w);
        } else if (c instanceof JComboBox) {
            ((JComboBox) c).addActionListener(w);
        } else if (c instanceof JList) {
            ((JList) c).addListSelectionListener(w);
        } else if (c instanceof JTree) {
            ((JTree) c).addTreeSelectionListener(w);
        }
        jc.addContainerListener(w);
        for (Component child : jc.getComponents()) {
            watch(child);
        }
    }

    private final class Watcher implements ContainerListener, DocumentListener, ActionListener,
            ListSelectionListener, TreeSelectionListener {

        private final Component source;

        Watcher(Component source) {
            this.source = source;
        }

        public void componentAdded(ContainerEvent e) {
            watch(e.getChild());
        }

        public void componentRemoved(ContainerEvent e) {
        }

        public void insertUpdate(DocumentEvent e) {
            userInput(source, e);
        }

        public void removeUpdate(DocumentEvent e) {
            userInput(source, e);
        }

        public void changedUpdate(DocumentEvent e) {
            userInput(source, e);
        }

        public void actionPerformed(ActionEvent e) {
            userInput(source, e);
        }

        public void valueChanged(ListSelectionEvent e) {
            userInput(source, e);
        }

        public void valueChanged(TreeSelectionEvent e) {
            userInput(source, e);
        }
    }
}
