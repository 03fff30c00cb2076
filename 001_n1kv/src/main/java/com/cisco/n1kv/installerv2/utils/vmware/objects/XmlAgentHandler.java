package com.cisco.n1kv.installerv2.utils.vmware.objects;

import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import com.trilead.ssh2.ChannelCondition;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * The switch's XML agent: an SSH subsystem "xmlagent" on port 22 that speaks NETCONF-style
 * messages ending in "]]>]]>". The switch sends a hello, the client answers with its hello and
 * one rpc whose exec-command holds CLI lines (one per line); the reply is one rpc-reply
 * (nf:data, nf:ok or nf:rpc-error with error-tag invalid-value).
 */
public class XmlAgentHandler {

	private static Logger N1KVLogger = Logger.getLogger(XmlAgentHandler.class.getName());

	public static final String DELIMITER = "]]>]]>";

	private static final String NS = "urn:ietf:params:xml:ns:netconf:base:1.0";

	/** time allowed for one reply **/
	private static final int REPLY_TIMEOUT = 120000;

	private N1kv n1kv;

	public XmlAgentHandler(N1kv n1kv) {
		ApplicationHelper.addFileHandler(N1KVLogger);
		this.n1kv = n1kv;
	}

	/**
	 * Opens an XML agent session with the switch of the N1kv and reads its hello.
	 * @return true if the agent answered
	 */
	public boolean getXMLAgentSession() {
		try {
			Connection conn = open(n1kv.getIpAddress(), n1kv.getUsername(), n1kv.getPassword());
			try {
				Session sess = conn.openSession();
				sess.startSubSystem("xmlagent");
				readMessage(sess);
				sess.close();
			} finally {
				conn.close();
			}
			return true;
		} catch (Exception e) {
			N1KVLogger.severe(ApplicationHelper.stack2string(e));
			return false;
		}
	}

	/**
	 * Connects to port 22 and logs in with a password.
	 * @throws IOException when the switch does not answer or refuses the password
	 */
	public static Connection open(String ip, String user, String pass) throws IOException {
		Connection conn = new Connection(ip);
		conn.connect(null, 10000, 30000);
		if (!conn.authenticateWithPassword(user, pass)) {
			conn.close();
			throw new IOException("Authentication failed.");
		}
		return conn;
	}

	/**
	 * Sends CLI lines as one rpc and returns the rpc-reply, without the delimiter.
	 */
	public static String send(String ip, String user, String pass, String cli) throws IOException {
		N1KVLogger.info("VSM " + ip + ": " + (cli.contains("password") ? "username ..." : cli));
		Connection conn = open(ip, user, pass);
		try {
			Session sess = conn.openSession();
			sess.startSubSystem("xmlagent");
			readMessage(sess);
			String rpc = "<?xml version=\"1.0\"?><nf:hello xmlns:nf=\"" + NS + "\"><nf:capabilities>"
					+ "<nf:capability>urn:ietf:params:xml:ns:netconf:base:1.0</nf:capability>"
					+ "</nf:capabilities></nf:hello>" + DELIMITER
					+ "<?xml version=\"1.0\"?><nf:rpc xmlns:nf=\"" + NS + "\" message-id=\"1\">"
					+ "<nf:exec-command><nf:cmd>" + escape(cli) + "</nf:cmd></nf:exec-command></nf:rpc>"
					+ DELIMITER;
			OutputStream out = sess.getStdin();
			out.write(rpc.getBytes("UTF-8"));
			out.flush();
			String reply = readMessage(sess);
			sess.close();
			return reply;
		} finally {
			conn.close();
		}
	}

	/**
	 * @return true if the reply is an rpc-error
	 */
	public static boolean isError(String reply) {
		return reply == null || reply.contains("rpc-error>");
	}

	private static String readMessage(Session sess) throws IOException {
		InputStream in = sess.getStdout();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		long end = System.currentTimeMillis() + REPLY_TIMEOUT;
		while (true) {
			String s = buf.toString("UTF-8");
			int i = s.indexOf(DELIMITER);
			if (i != -1) {
				return s.substring(0, i).trim();
			}
			if (in.available() > 0) {
				buf.write(b, 0, in.read(b));
				continue;
			}
			long left = end - System.currentTimeMillis();
			int cond = sess.waitForCondition(ChannelCondition.STDOUT_DATA | ChannelCondition.EOF
					| ChannelCondition.CLOSED, Math.max(1, left));
			if ((cond & ChannelCondition.STDOUT_DATA) != 0) {
				continue;
			}
			if ((cond & ChannelCondition.TIMEOUT) != 0) {
				throw new IOException("BufferedReader Timeout. Terminating.");
			}
			throw new IOException("The VSM closed the XML agent session.");
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
