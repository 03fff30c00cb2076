// Stand-in for the switch's supervisor VM (VSM), not the real thing: the state it keeps and the
// CLI lines it understands, answered as NETCONF-style rpc-reply bodies.
package stubs.vsm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;

public class SwitchState {

	static final String NS = "urn:ietf:params:xml:ns:netconf:base:1.0";
	/** version (config.product.version) of the vCenter stand-in's ESX hosts */
	static final String ESX_VERSION = "5.1.0";

	final String hostname;
	final String address;
	String password;
	final boolean ha;
	/** set by system redundancy role */
	public String role;
	String version = "4.2(1)SV1(3)";
	final String newVersion = "4.2(1)SV1(4)";
	final String vemVersion = "4.2(1)SV1(3)";
	String domainId = "1", controlVlan = "1", packetVlan = "1", svsMode = "L2", l3intf = "";
	final TreeSet<Integer> vlans = new TreeSet<Integer>();
	final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();
	final Map<String, String> boot = new TreeMap<String, String>();
	Conn conn;
	VcenterLink vcenter;
	/** called with the temporary mgmt0 address of svs upgrade start */
	Consumer<String> standbyAddress;

	static class Profile {
		String name, type;
		boolean portGroup;
		final Map<String, String> cfg = new LinkedHashMap<String, String>();
	}

	static class Conn {
		String name, protocol = "vmware-vim", ip = "", port = "80", datacenter = "", uuid, vcVersion = "-",
				vcUuid = "-";
		boolean enabled, connected;
	}

	SwitchState(String hostname, String address, String password, boolean ha, String datacenter) {
		this.hostname = hostname;
		this.address = address;
		this.password = password;
		this.ha = ha;
		role = ha ? "primary" : "standalone";
		vlans.add(1);
		for (String sup : new String[] {"sup-1", "sup-2"}) {
			boot.put(sup + " kickstart", "kickstart-" + version + ".bin");
			boot.put(sup + " system", "system-" + version + ".bin");
		}
		if (ha) {
			conn = new Conn();
			conn.name = "vcenter";
			conn.ip = "127.0.0.1";
			conn.datacenter = datacenter;
			conn.uuid = "50 2a 6b 0c 11 d4 3e 9f-8a 70 21 3c 44 5e 6f 01";
			conn.enabled = conn.connected = true;
		}
	}

	synchronized boolean login(String user, String pass) {
		return "admin".equals(user) && password.equals(pass);
	}

	String extensionKey() {
		return "standin-" + hostname;
	}

	/** Runs CLI lines; a show ends the list. @return the rpc-reply body */
	synchronized String execute(String cli) {
		String mode = "";
		Profile pp = null;
		boolean newGroup = false;
		for (String raw : cli.split("\n")) {
			String line = raw.trim().replaceAll("\\s+", " ");
			if (line.isEmpty()) {
				continue;
			}
			if (line.startsWith("show ")) {
				return show(line.substring(5));
			}
			String[] w = line.split(" ");
			String err = null;
			if (line.equals("configure terminal") || line.equals("configure") || line.equals("end")
					|| line.equals("exit")) {
				mode = "";
			} else if (line.startsWith("copy ")) {
				// running-config saved / restored: nothing to change
			} else if (line.startsWith("install all kickstart ") && w.length == 6 && w[4].equals("system")) {
				if (!w[3].endsWith(".bin") || !w[5].endsWith(".bin")) {
					err = "Invalid image name";
				} else {
					// Any two names ending in .bin switch version to the fixed newVersion, and
					// show version then reports it for both kickstart and system. The real switch
					// reports the version held in the installed images, which the names given here
					// do not affect.
					version = newVersion;
					for (String sup : new String[] {"sup-1", "sup-2"}) {
						boot.put(sup + " kickstart", image(w[3]));
						boot.put(sup + " system", image(w[5]));
					}
				}
			} else if (line.startsWith("reload module ")) {
				// the module comes back at once
			} else if (line.startsWith("system redundancy role ")) {
				if (w.length == 4 && (w[3].equals("primary") || w[3].equals("secondary") || w[3].equals("standalone"))) {
					role = w[3];
				} else {
					err = "Invalid command";
				}
			} else if (w[0].equals("username") && w.length == 4 && w[2].equals("password")) {
				// A username line for any other user is accepted and dropped here, while the real
				// switch creates or changes that account.
				if (w[1].equals("admin")) {
					password = w[3];
				}
			} else if (w[0].equals("vlan") && w.length == 2) {
				err = addVlans(w[1]);
			} else if (line.equals("svs-domain")) {
				mode = "domain";
			} else if (line.startsWith("svs connection ") && w.length == 3) {
				if (conn == null) {
					conn = new Conn();
					conn.name = w[2];
				}
				mode = "conn";
			} else if (w[0].equals("port-profile")) {
				// the name is the rest of the line, spaces included
				boolean typed = w.length > 3 && w[1].equals("type");
				String name = line.split(" ", typed ? 4 : 2)[typed ? 3 : 1];
				pp = profiles.get(name);
				if (pp == null) {
					pp = new Profile();
					pp.name = name;
					pp.type = typed && w[2].equals("ethernet") ? "Ethernet" : "Vethernet";
					profiles.put(name, pp);
				}
				mode = "pp";
			} else if (w[0].equals("interface") && w.length == 2) {
				mode = "intf";
			} else if (line.startsWith("ip route ") && w.length == 4) {
				// routes are not kept
			} else if ((w[0].equals("boot") && w.length >= 3) || (line.startsWith("no boot ") && w.length >= 3)) {
				boolean no = w[0].equals("no");
				String var = w[no ? 2 : 1];
				String sup = w.length > 3 ? w[3] : null;
				for (String s : new String[] {"sup-1", "sup-2"}) {
					if (sup == null || sup.equals(s)) {
						boot.put(s + " " + var, no ? null : image(w[2]));
					}
				}
			} else if (mode.equals("domain")) {
				err = domain(line, w);
			} else if (mode.equals("conn")) {
				err = connection(line, w);
			} else if (mode.equals("pp")) {
				if (line.equals("vmware port-group")) {
					pp.portGroup = true;
					newGroup = conn != null && conn.connected;
				}
				int i = line.lastIndexOf(' ');
				pp.cfg.put(i == -1 ? line : line.substring(0, i), line);
			} else if (mode.equals("intf") && line.startsWith("ip address ")) {
				// control0/mgmt0 address: not kept
			} else {
				err = "Invalid command";
			}
			if (err != null) {
				return error(err + " at '" + line + "'");
			}
		}
		if (newGroup) {
			try {
				sync();
			} catch (Exception e) {
				System.err.println("vCenter port group: " + e);
			}
		}
		return "<nf:ok/>";
	}

	private String domain(String line, String[] w) {
		if (line.startsWith("domain id ") && w.length == 3) {
			domainId = w[2];
		} else if (line.startsWith("control vlan ") && w.length == 3) {
			controlVlan = w[2];
		} else if (line.startsWith("packet vlan ") && w.length == 3) {
			packetVlan = w[2];
		} else if (line.equals("svs mode L2")) {
			svsMode = "L2";
			l3intf = "";
		} else if (line.startsWith("svs mode L3 interface ") && w.length == 5) {
			svsMode = "L3";
			l3intf = w[4];
		} else if (line.startsWith("svs upgrade start")) {
			for (int i = 3; i + 2 < w.length; i++) {
				if (w[i].equals("mgmt0") && w[i + 1].equals("ipv4") && standbyAddress != null) {
					standbyAddress.accept(w[i + 2]);
				}
			}
		} else if (line.equals("svs upgrade complete")) {
			// nothing to change
		} else {
			return "Invalid command";
		}
		return null;
	}

	private String connection(String line, String[] w) {
		if (w[0].equals("protocol") && w.length == 2) {
			conn.protocol = w[1];
		} else if (line.startsWith("remote ip address ") && (w.length == 4 || (w.length == 6 && w[4].equals("port")))) {
			conn.ip = w[3];
			conn.port = w.length == 6 ? w[5] : "80";
		} else if (line.startsWith("vmware dvs datacenter-name ") && w.length >= 4) {
			conn.datacenter = line.substring("vmware dvs datacenter-name ".length());
		} else if (line.startsWith("admin user ") || line.startsWith("max-ports ")) {
			// accepted, not kept
		} else if (line.equals("no connect")) {
			conn.enabled = conn.connected = false;
		} else if (line.equals("connect")) {
			conn.enabled = true;
			try {
				sync();
				conn.connected = true;
			} catch (Exception e) {
				conn.connected = false;
				return "Connection to vCenter " + conn.ip + " failed: " + e;
			}
		} else {
			return "Invalid command";
		}
		return null;
	}

	/** Creates the switch's DVS and the port groups of exported profiles in vCenter. */
	private void sync() throws Exception {
		List<String> groups = new ArrayList<String>();
		for (Profile p : profiles.values()) {
			if (p.portGroup) {
				groups.add(p.name);
			}
		}
		String[] r = vcenter.sync(conn.ip, conn.datacenter, hostname, extensionKey(), groups);
		conn.uuid = r[0];
		conn.vcVersion = r[1];
		conn.vcUuid = r[2];
	}

	private String addVlans(String list) {
		try {
			for (String part : list.split(",")) {
				String[] range = part.split("-");
				int lo = Integer.parseInt(range[0]), hi = Integer.parseInt(range[range.length - 1]);
				if (lo < 1 || hi > 4094) {
					return "Invalid VLAN";
				}
				for (int v = lo; v <= hi; v++) {
					vlans.add(v);
				}
			}
			return null;
		} catch (NumberFormatException e) {
			return "Invalid VLAN";
		}
	}

	private static String image(String name) {
		String s = name.startsWith("bootflash:") ? name.substring("bootflash:".length()) : name;
		return s.replaceFirst("^/+", "");
	}

	// ----- replies

	static String error(String message) {
		return "<nf:rpc-error><nf:error-type>application</nf:error-type><nf:error-tag>invalid-value</nf:error-tag>"
				+ "<nf:error-severity>error</nf:error-severity><nf:error-message>" + esc(message)
				+ "</nf:error-message></nf:rpc-error>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String el(String tag, Object value) {
		return "<" + tag + ">" + esc(String.valueOf(value)) + "</" + tag + ">";
	}

	/** nf:data with one element per command word and, unless rows is null, the __readonly__ part */
	static String data(String cmd, String rows) {
		String[] words = ("show " + cmd).split(" ");
		StringBuilder sb = new StringBuilder("<nf:data>");
		for (int i = 0; i < words.length; i++) {
			sb.append(i == words.length - 1 && rows == null ? "<" + words[i] + "/>" : "<" + words[i] + ">");
		}
		if (rows != null) {
			String opt = "__XML__OPT_Cmd_show_" + cmd.replace(' ', '_') + "___readonly__";
			sb.append("<").append(opt).append("><__readonly__>").append(rows).append("</__readonly__></")
					.append(opt).append(">");
		}
		for (int i = words.length - 1; i >= 0; i--) {
			if (i != words.length - 1 || rows != null) {
				sb.append("</").append(words[i]).append(">");
			}
		}
		return sb.append("</nf:data>").toString();
	}

	private String show(String cmd) {
		if (cmd.equals("svs connections")) {
			if (conn == null) {
				return data(cmd, null);
			}
			return data(cmd, el("conn-name", conn.name) + el("ipaddress", conn.ip) + el("port", conn.port)
					+ el("proto-type", conn.protocol + " https") + el("datacenter-name", conn.datacenter)
					+ (conn.uuid == null ? "" : el("dvs-uuid", conn.uuid))
					+ el("conn-conf-status", conn.enabled ? "Enabled" : "Disabled")
					+ el("conn-oper-status", conn.connected ? "Connected" : "Disconnected")
					+ el("conn-sync-status", conn.connected ? "Complete" : "-") + el("vc-version", conn.vcVersion)
					+ el("vc-uuid", conn.vcUuid));
		}
		if (cmd.equals("svs domain")) {
			return data(cmd, el("domain_id", domainId) + el("control_vlan", controlVlan)
					+ el("packet_vlan", packetVlan) + el("svs_mode", svsMode) + el("intf", l3intf)
					+ el("svs_status", "Config push to VC successful."));
		}
		if (cmd.equals("system redundancy status")) {
			// Redundancy status is fixed here: this supervisor is always sup-1 and Active, and the
			// other one is Standby only when ha is set. The real switch reports the supervisor the
			// session runs on and its actual state.
			return data(cmd, el("rdn_mode_admin", "HA") + el("rdn_mode_oper", ha ? "HA" : "None")
					+ el("this_sup", "(sup-1)") + el("this_sup_rd_st", "Active") + el("this_sup_sup_st", "Active")
					+ el("oth_sup", "(sup-2)") + el("oth_sup_rd_st", ha ? "Standby" : "Not present"));
		}
		if (cmd.equals("version")) {
			return data(cmd, el("kickstart_ver_str", version) + el("sys_ver_str", version)
					+ el("kick_file_name", "bootflash:///" + boot.get("sup-1 kickstart"))
					+ el("isan_file_name", "bootflash:///" + boot.get("sup-1 system")) + el("host_name", hostname));
		}
		// The module table is made up here: supervisor 1 always appears, and supervisor 2 with
		// VEMs 3 and 4 only when ha is set. Each VEM has the server address 127.0.1.m and the host
		// name esx-m. The real switch lists the VEMs of the hosts that have actually attached.
		if (cmd.equals("module") || cmd.equals("module vem")) {
			return data(cmd, modules(cmd.equals("module vem")));
		}
		if (cmd.equals("ip interface mgmt0") || cmd.equals("ipv6 interface mgmt0")) {
			boolean v4 = cmd.startsWith("ip ");
			return data(cmd, "<TABLE_intf><ROW_intf>" + el("intf-name", "mgmt0") + el("prefix", v4 ? address : "")
					+ el("link-state", v4 ? "TRUE" : "FALSE") + "</ROW_intf></TABLE_intf>");
		}
		if (cmd.startsWith("boot")) {
			StringBuilder sb = new StringBuilder("\n");
			for (String sup : new String[] {"sup-1", "sup-2"}) {
				if (cmd.equals("boot") || cmd.equals("boot " + sup)) {
					sb.append(sup).append("\n");
					for (String var : new String[] {"kickstart", "system"}) {
						if (boot.get(sup + " " + var) != null) {
							sb.append(var).append(" variable = bootflash:/").append(boot.get(sup + " " + var))
									.append("\n");
						}
					}
				}
			}
			return "<nf:data>" + esc(sb.append("No module boot variable set\n").toString()) + "</nf:data>";
		}
		if (cmd.equals("vlan all-ports")) {
			StringBuilder sb = new StringBuilder("<TABLE_vlanbriefallports>");
			for (int v : vlans) {
				sb.append("<ROW_vlanbriefallports>").append(el("vlanshowbr-vlanid", v))
						.append(el("vlanshowbr-vlanname", v == 1 ? "default" : String.format("VLAN%04d", v)))
						.append(el("vlanshowbr-vlanstate", "active")).append("</ROW_vlanbriefallports>");
			}
			return data(cmd, sb.append("</TABLE_vlanbriefallports>").toString());
		}
		if (cmd.equals("port-profile usage")) {
			StringBuilder sb = new StringBuilder("<TABLE_port_profile>");
			for (Profile p : profiles.values()) {
				sb.append("<ROW_port_profile>").append(el("profile_name", p.name))
						.append("<TABLE_interface><ROW_interface><interface/></ROW_interface></TABLE_interface>")
						.append("</ROW_port_profile>");
			}
			return data(cmd, sb.append("</TABLE_port_profile>").toString());
		}
		if (cmd.equals("port-profile brief")) {
			StringBuilder sb = new StringBuilder("<TABLE_port_profile>");
			int veth = 0, eth = 0;
			for (Profile p : profiles.values()) {
				sb.append("<ROW_port_profile>").append(el("profile_name", p.name)).append(el("profile_type", p.type))
						.append(el("intf_cnt", 0)).append("</ROW_port_profile>");
				if (p.type.equals("Ethernet")) {
					eth++;
				} else {
					veth++;
				}
			}
			sb.append("</TABLE_port_profile><TABLE_intf_count>");
			sb.append("<ROW_intf_count>").append(el("intf_type", "Vethernet")).append(el("prfl_count", veth))
					.append(el("intf_count", 0)).append("</ROW_intf_count>");
			sb.append("<ROW_intf_count>").append(el("intf_type", "Ethernet")).append(el("prfl_count", eth))
					.append(el("intf_count", 0)).append("</ROW_intf_count>");
			return data(cmd, sb.append("</TABLE_intf_count>").toString());
		}
		if (cmd.startsWith("port-profile name ")) {
			Profile p = profiles.get(cmd.substring("port-profile name ".length()));
			if (p == null) {
				return error("port-profile does not exist");
			}
			String sys = "", l3 = "no", max = "32", min = "1";
			StringBuilder cfg = new StringBuilder(), eval = new StringBuilder();
			for (String line : p.cfg.values()) {
				if (line.startsWith("system vlan ")) {
					sys = line.substring("system vlan ".length());
				} else if (line.equals("capability l3control")) {
					l3 = "yes";
				} else if (line.startsWith("max-ports ")) {
					max = line.substring("max-ports ".length());
				} else if (line.startsWith("min-ports ")) {
					min = line.substring("min-ports ".length());
				}
				cfg.append("<ROW_cfg>").append(el("cfg", line)).append("</ROW_cfg>");
				eval.append("<ROW_eval_cfg>").append(el("eval_cfg", line)).append("</ROW_eval_cfg>");
			}
			return data("port-profile name", "<TABLE_port_profile><ROW_port_profile>"
					+ el("profile_name", p.name) + el("type", p.type) + "<desc/>"
					+ el("status", p.cfg.containsKey("state") ? 1 : 0) + el("max_ports", max) + el("min_ports", min)
					+ "<inherit/>" + el("sys_vlans", sys) + el("port_group", p.portGroup ? p.name : "")
					+ el("cap_l3", l3) + "<TABLE_cfg>" + cfg + "</TABLE_cfg><TABLE_eval_cfg>" + eval
					+ "</TABLE_eval_cfg></ROW_port_profile></TABLE_port_profile>");
		}
		return error("Invalid command: show " + cmd);
	}

	private String modules(boolean vemOnly) {
		int first = vemOnly ? 3 : 1, last = ha ? 4 : 1;
		StringBuilder info = new StringBuilder("<TABLE_modinfo>");
		StringBuilder ver = new StringBuilder(vemOnly ? "<TABLE_modver>" : "<TABLE_modwwninfo>");
		StringBuilder mac = new StringBuilder("<TABLE_modmacinfo>");
		StringBuilder srv = new StringBuilder("<TABLE_modsrvinfo>");
		String verRow = vemOnly ? "ROW_modver" : "ROW_modwwninfo";
		for (int m = first; m <= last; m++) {
			if (m == 2 && !ha) {
				continue;
			}
			boolean vem = m > 2;
			info.append("<ROW_modinfo>").append(el("modinf", m)).append(el("ports", vem ? 248 : 0))
					.append(el("modtype", vem ? "Virtual Ethernet Module" : "Virtual Supervisor Module"))
					.append(el("model", vem ? "NA" : "VSM")).append(el("status", vem ? "ok" : m == 1 ? "active *"
							: "ha-standby")).append("</ROW_modinfo>");
			ver.append("<").append(verRow).append(">").append(el(vemOnly ? "modver" : "modwwn", m))
					.append(el("sw", vem ? vemVersion : version))
					.append(el("hw", vem ? "VMware ESXi " + ESX_VERSION + " (3.2)" : "0.0"))
					.append("</").append(verRow).append(">");
			mac.append("<ROW_modmacinfo>").append(el("modmac", m))
					.append(el("mac", String.format("00-50-56-00-00-%02x to 00-50-56-00-00-%02x", m * 16, m * 16 + 15)))
					.append(el("serialnum", "NA")).append("</ROW_modmacinfo>");
			if (vem) {
				srv.append("<ROW_modsrvinfo>").append(el("modsrv", m)).append(el("srvip", "127.0.1." + m))
						.append(el("srvuuid", String.format("00000000-0000-0000-0000-0000000000%02d", m)))
						.append(el("srvname", "esx-" + m)).append("</ROW_modsrvinfo>");
			}
		}
		return info.append("</TABLE_modinfo>") + ver.append(vemOnly ? "</TABLE_modver>" : "</TABLE_modwwninfo>")
				.toString() + mac.append("</TABLE_modmacinfo>") + srv.append("</TABLE_modsrvinfo>");
	}
}
