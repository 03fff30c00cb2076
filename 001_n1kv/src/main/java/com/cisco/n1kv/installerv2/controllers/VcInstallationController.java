/*
 * Declares a class whose only member is a static per-class logger.
 */
package com.cisco.n1kv.installerv2.controllers;

import java.util.logging.Logger;

public class VcInstallationController
{

    private static Logger N1KVLogger = Logger.getLogger(VcInstallationController.class.getName());

}
