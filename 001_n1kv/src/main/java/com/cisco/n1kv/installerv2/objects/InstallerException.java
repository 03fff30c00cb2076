package com.cisco.n1kv.installerv2.objects;

/**
 * Checked failure of an installation step. Its message is what the wizard shows to the user;
 * wrapping another exception shows that exception's class and text.
 */
public class InstallerException extends Exception {

	private static final long serialVersionUID = 1L;

	public InstallerException() {
		super();
	}

	public InstallerException(String message) {
		super(message);
	}

	public InstallerException(Exception e) {
		super(e);
	}
}
