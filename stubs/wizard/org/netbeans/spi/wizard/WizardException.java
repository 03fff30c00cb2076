/*
 * Stand-in for the NetBeans wizard library, written for this project; it is not the real library
 * and has only the members the installer calls.
 */
package org.netbeans.spi.wizard;

/**
 * Thrown by WizardResultProducer.finish; the wizard shows it and stays on the page.
 */
public class WizardException extends Exception {

    private static final long serialVersionUID = 1L;
}
