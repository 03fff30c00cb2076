/*
 * Defines a checked throwable, extending Throwable directly, that carries no extra state.
 */
package com.cisco.n1kv.installerv2.objects;

public class ProceedWithInstallation extends Throwable
{

	private static final long serialVersionUID = 1L;

}
