/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.spi.wizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.netbeans.api.wizard.WizardResultReceiver;

/**
 * Runs one wizard shown in a container: a sidebar (the image under the UIManager key
 * "wizard.sidebar.image" and the steps, the current one in bold), the current page, a problem
 * line, a progress bar while deferred work runs, and Back / Next / Finish / Cancel. The wizard
 * data is one map shared by all pages. Everything here runs on the event thread.
 */
public final class WizardController {

    /** Same as Wizard.MODE_CAN_CONTINUE. */
    public static final int MODE_CAN_CONTINUE = Wizard.MODE_CAN_CONTINUE;

    private static final Logger LOG = Logger.getLogger(WizardController.class.getName());
    private static final int NEXT = 1;
    private static final int BACK = 2;
    private static final int FINISH = 3;
    private static final int RESULT = 4;

    private final Wizard wizard;
    private final Map<Object, Object> data = new HashMap<Object, Object>();
    private final WizardResultReceiver receiver;
    /** The wizard that follows the base page of a branching wizard, once asked for. */
    private Wizard branch;
    private boolean branched;
    private int index;
    private WizardPage page;
    private Progress running;
    private String failure;
    private boolean backBlocked;
    private boolean done;

    private final JPanel root = new JPanel(new BorderLayout());
    private final JPanel steps = new JPanel();
    private final JLabel header = new JLabel(" ");
    private final JPanel center = new JPanel(new BorderLayout());
    private final JTextArea problem = new JTextArea(" ");
    private final JPanel progress = new JPanel(new BorderLayout(0, 4));
    private final JLabel status = new JLabel(" ");
    private final JProgressBar bar = new JProgressBar();
    private final JButton back = new JButton("< Back");
    private final JButton next = new JButton("Next >");
    private final JButton finish = new JButton("Finish");
    private final JButton cancel = new JButton("Cancel");

    /**
     * Puts the UI of the wizard into c and shows its first page; used by WizardDisplayer, not part
     * of the library's API.
     */
    public static void install(final Container c, final Object layoutConstraint, final Wizard wizard,
            final Map initialProperties, final WizardResultReceiver receiver) {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    install(c, layoutConstraint, wizard, initialProperties, receiver);
                }
            });
            return;
        }
        WizardController w = new WizardController(wizard, initialProperties, receiver);
        c.add(w.root, layoutConstraint);
        w.show(0);
        c.validate();
        c.repaint();
    }

    private WizardController(Wizard wizard, Map initialProperties, WizardResultReceiver receiver) {
        this.wizard = wizard;
        this.receiver = receiver;
        if (initialProperties != null) {
            data.putAll(initialProperties);
        }

        JPanel side = new JPanel(new BorderLayout(0, 12));
        side.setBackground(Color.WHITE);
        side.setPreferredSize(new Dimension(200, 0));
        side.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(0, 0, 0, 1, Color.GRAY),
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        Object image = UIManager.get("wizard.sidebar.image");
        if (image instanceof Image) {
            side.add(new JLabel(new ImageIcon((Image) image)), BorderLayout.NORTH);
        }
        steps.setLayout(new BoxLayout(steps, BoxLayout.Y_AXIS));
        steps.setOpaque(false);
        side.add(steps, BorderLayout.CENTER);

        header.setFont(header.getFont().deriveFont(Font.BOLD, header.getFont().getSize2D() + 4f));
        header.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
        problem.setEditable(false);
        problem.setFocusable(false);
        problem.setOpaque(false);
        problem.setLineWrap(true);
        problem.setWrapStyleWord(true);
        problem.setFont(status.getFont());
        problem.setForeground(Color.RED);
        progress.add(status, BorderLayout.NORTH);
        progress.add(bar, BorderLayout.CENTER);
        progress.setVisible(false);
        JPanel south = new JPanel(new BorderLayout(0, 4));
        south.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        south.add(problem, BorderLayout.NORTH);
        south.add(progress, BorderLayout.SOUTH);
        JPanel main = new JPanel(new BorderLayout());
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        main.add(header, BorderLayout.NORTH);
        main.add(center, BorderLayout.CENTER);
        main.add(south, BorderLayout.SOUTH);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object s = e.getSource();
                if (s == back) {
                    navigate(page.allowBack(page.stepId, data, WizardController.this.wizard), BACK);
                } else if (s == next) {
                    navigate(page.allowNext(page.stepId, data, WizardController.this.wizard), NEXT);
                } else if (s == finish) {
                    navigate(page.allowFinish(page.stepId, data, WizardController.this.wizard), FINISH);
                } else {
                    cancel();
                }
            }
        };
        for (JButton b : new JButton[] { back, next, finish, cancel }) {
            b.addActionListener(l);
            buttons.add(b);
        }

        root.add(side, BorderLayout.WEST);
        root.add(main, BorderLayout.CENTER);
        root.add(buttons, BorderLayout.SOUTH);
    }

    /** Refreshes buttons, problem line and sidebar from the current page; any thread. */
    void update() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    update();
                }
            });
            return;
        }
        boolean idle = page != null && running == null && !done && !page.busy;
        boolean ok = idle && page.problem == null;
        boolean more = index + 1 < count()
                || index == wizard.pages.length - 1 && wizard.brancher != null && !branched;
        int mode = page == null ? 0 : page.mode;
        back.setEnabled(idle && index > 0 && !backBlocked);
        next.setEnabled(ok && more && (mode & Wizard.MODE_CAN_CONTINUE) != 0);
        finish.setEnabled(ok && ((mode & Wizard.MODE_CAN_FINISH) != 0
                || !more && (mode & Wizard.MODE_CAN_CONTINUE) != 0));
        cancel.setEnabled(!done && (running == null || running.result.canAbort));
        String text = page != null && page.problem != null ? page.problem : failure;
        problem.setText(text == null || done ? " " : text);
        root.setCursor(Cursor.getPredefinedCursor(idle || done ? Cursor.DEFAULT_CURSOR : Cursor.WAIT_CURSOR));

        steps.removeAll();
        for (int i = 0; i < count(); i++) {
            JLabel step = new JLabel(html((i + 1) + ". " + owner(i).description(local(i))));
            step.setFont(step.getFont().deriveFont(i == index ? Font.BOLD : Font.PLAIN));
            step.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
            steps.add(step);
        }
        if (wizard.brancher != null && !branched) {
            steps.add(new JLabel("..."));
        }
        steps.revalidate();
        steps.repaint();
    }

    /** The user typed or clicked on the current page: an earlier failure message goes. */
    void inputReceived() {
        if (SwingUtilities.isEventDispatchThread()) {
            failure = null;
        }
    }

    private static String html(String s) {
        return "<html><body style='width:125px'>" + s.replace("&", "&amp;").replace("<", "&lt;") + "</body></html>";
    }

    private int count() {
        return wizard.pages.length + (branch == null ? 0 : branch.pages.length);
    }

    private Wizard owner(int i) {
        return i < wizard.pages.length ? wizard : branch;
    }

    private int local(int i) {
        return i < wizard.pages.length ? i : i - wizard.pages.length;
    }

    /** Shows page i: instantiates it when first reached, recycles it when shown again. */
    private void show(int i) {
        WizardPage p;
        try {
            p = owner(i).page(local(i));
        } catch (Exception e) {
            Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
            LOG.log(Level.SEVERE, "Cannot create wizard page " + (i + 1), t);
            failure = "Cannot create the page: " + t;
            update();
            return;
        }
        if (page != null) {
            page.controller = null;
        }
        if (p.shown) {
            p.problem = null;
            p.recycle();
        }
        p.shown = true;
        page = p;
        index = i;
        failure = null;
        backBlocked = false;
        center.removeAll();
        center.add(p, BorderLayout.CENTER);
        header.setText(owner(i).description(local(i)));
        p.controller = this;
        if (p.problem == null) {
            p.problem = p.validateContents(null, null);
        }
        center.revalidate();
        center.repaint();
        update();
    }

    private void navigate(WizardPanelNavResult r, int action) {
        if (r == null || r == WizardPanelNavResult.PROCEED) {
            proceed(action, r);
        } else if (r != WizardPanelNavResult.REMAIN_ON_PAGE) {
            run(r, action);
        }
    }

    private void proceed(int action, Object result) {
        if (action == RESULT) {
            complete(result);
        } else if (result == WizardPanelNavResult.REMAIN_ON_PAGE) {
            update();
        } else if (action == NEXT) {
            if (index == wizard.pages.length - 1 && wizard.brancher != null) {
                branch();
            }
            if (index + 1 < count()) {
                show(index + 1);
            } else {
                update();
            }
        } else if (action == BACK) {
            show(index - 1);
        } else {
            produce();
        }
    }

    private void branch() {
        WizardPage last = (WizardPage) wizard.pages[wizard.pages.length - 1];
        branch = wizard.brancher.getWizardForStep(last.stepId, data);
        branched = true;
    }

    /** The producer of the wizard the current page belongs to. */
    private WizardPage.WizardResultProducer producer() {
        if (index >= wizard.pages.length) {
            return branch.producer;
        }
        if (wizard.producer != null || wizard.brancher == null) {
            return wizard.producer;
        }
        branch();
        return branch == null ? null : branch.producer;
    }

    private void produce() {
        WizardPage.WizardResultProducer p = producer();
        Object r;
        try {
            r = p == null ? data : p.finish(data);
        } catch (WizardException e) {
            failure = e.toString();
            update();
            return;
        }
        if (r instanceof DeferredWizardResult) {
            run((DeferredWizardResult) r, RESULT);
        } else {
            complete(r);
        }
    }

    /** The wizard is done: a Summary is shown in place of the page, and the receiver told. */
    private void complete(Object r) {
        done = true;
        page.controller = null;
        if (r instanceof Summary) {
            center.removeAll();
            center.add(((Summary) r).component, BorderLayout.CENTER);
            header.setText("Summary");
            center.revalidate();
            center.repaint();
        }
        update();
        receiver.finished(r instanceof Summary ? ((Summary) r).result : r);
    }

    private void cancel() {
        if (running != null) {
            if (running.result.canAbort) {
                DeferredWizardResult r = running.result;
                running = null;
                progress.setVisible(false);
                r.abort();
                update();
            }
            return;
        }
        WizardPage.WizardResultProducer p = producer();
        if (p == null || p.cancel(data)) {
            if (page != null) {
                page.controller = null;
            }
            Container parent = root.getParent();
            parent.remove(root);
            parent.validate();
            parent.repaint();
            receiver.cancelled(data);
        }
    }

    /** Runs r.start on a background thread with the progress bar shown. */
    private void run(final DeferredWizardResult r, int action) {
        final Progress p = new Progress(r, action);
        running = p;
        failure = null;
        status.setText(" ");
        bar.setIndeterminate(true);
        progress.setVisible(true);
        update();
        new Thread(new Runnable() {
            public void run() {
                try {
                    r.start(data, p);
                } catch (RuntimeException e) {
                    LOG.log(Level.SEVERE, "Wizard background work failed", e);
                    p.failed(e.toString(), true);
                }
            }
        }, "wizard-background").start();
    }

    private void end(Progress p, boolean ok, Object value, boolean canGoBack) {
        if (running != p) {
            return;
        }
        running = null;
        progress.setVisible(false);
        if (ok) {
            proceed(p.action, value);
        } else {
            failure = String.valueOf(value);
            backBlocked = !canGoBack;
            update();
        }
    }

    private final class Progress implements ResultProgressHandle {

        final DeferredWizardResult result;
        final int action;

        Progress(DeferredWizardResult result, int action) {
            this.result = result;
            this.action = action;
        }

        public void setProgress(String description, int currentStep, int totalSteps) {
            report(description, currentStep, totalSteps);
        }

        public void setBusy(String description) {
            report(description, -1, 0);
        }

        public void finished(Object value) {
            end(true, value, true);
        }

        public void failed(String message, boolean canNavigateBack) {
            end(false, message, canNavigateBack);
        }

        private void report(final String description, final int current, final int total) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    status.setText(description);
                    bar.setIndeterminate(current < 0);
                    bar.setMaximum(total);
                    bar.setValue(current);
                }
            });
        }

        private void end(final boolean ok, final Object value, final boolean canGoBack) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    WizardController.this.end(Progress.this, ok, value, canGoBack);
                }
            });
        }
    }
}
