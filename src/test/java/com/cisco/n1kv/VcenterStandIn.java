package com.cisco.n1kv;

import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * A fresh vCenter stand-in (stubs/vcenter) for one test class, so that no class sees what another
 * left in vCenter: started on a free port of 127.0.0.1, stopped when the test JVM ends.
 */
public class VcenterStandIn {

	/** Starts one and returns its port. */
	public static String start() {
		try {
			ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
			final String port = "" + s.getLocalPort();
			s.close();
			if (new ProcessBuilder("stubs/vcenter/run.sh", "--background", "-port", port).inheritIO().start().waitFor() != 0) {
				throw new IllegalStateException("vCenter stand-in did not start");
			}
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					try {
						new ProcessBuilder("stubs/vcenter/run.sh", "--stop", "-port", port).inheritIO().start().waitFor();
					} catch (Exception e) {
					}
				}
			});
			return port;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
