/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.spi.wizard;

import java.util.Arrays;

/**
 * A sequence of pages, each either a page instance or a page class that is instantiated when the
 * page is first reached (page constructors read what earlier pages stored), and the producer
 * that finishes or cancels. A wizard made by a WizardBranchController holds only its base pages;
 * the controller supplies the pages that follow.
 */
public final class Wizard {

    /** The user can go to the next page, or finish when this is the last page. */
    public static final int MODE_CAN_CONTINUE = 1;
    /** The user can finish from this page. */
    static final int MODE_CAN_FINISH = 2;

    final Object[] pages;
    final WizardPage.WizardResultProducer producer;
    final WizardBranchController brancher;

    Wizard(Object[] pages, WizardPage.WizardResultProducer producer, WizardBranchController brancher) {
        this.pages = Arrays.copyOf(pages, pages.length, Object[].class);
        this.producer = producer;
        this.brancher = brancher;
    }

    /** The page at index i, instantiated from its class the first time it is needed. */
    WizardPage page(int i) throws Exception {
        if (pages[i] instanceof Class) {
            pages[i] = ((Class<?>) pages[i]).getConstructor().newInstance();
        }
        return (WizardPage) pages[i];
    }

    /**
     * The sidebar text of page i: the description the page was built with, else the page class's
     * static getDescription(), else the class name.
     */
    String description(int i) {
        Object p = pages[i];
        if (p instanceof WizardPage && ((WizardPage) p).description != null
                && ((WizardPage) p).description.length() > 0) {
            return ((WizardPage) p).description;
        }
        Class<?> c = p instanceof Class ? (Class<?>) p : p.getClass();
        try {
            return (String) c.getMethod("getDescription").invoke(null);
        } catch (Exception e) {
            return c.getSimpleName();
        }
    }
}
