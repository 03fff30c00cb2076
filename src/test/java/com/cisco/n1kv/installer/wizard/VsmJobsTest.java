/*
 * Runs the VSM flows against one vCenter started when the class loads and one VsmStandIn per
 * deployment test. NAME_ASCENDING fixes the order a_deployConfigureMigrate, appletPageList,
 * b_fromConfigFile, configFileRules, failedInstallFinishes, vsmConfigRules, and b_ depends on it:
 * a_ saves installer.conf into the static file through the save dialog proxy and writes the OVF
 * that b_ imports. Each flow clears and refills the wizard's static data map, except
 * failedInstallFinishes, which only adds two keys. Pages are driven through allowNext and
 * allowFinish, except in appletPageList, which clicks the wizard's own Next button.
 */
package com.cisco.n1kv.installer.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cisco.n1kv.RecordingProgress;
import com.cisco.n1kv.VcenterStandIn;
import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Datacenter;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Host;
import com.cisco.n1kv.installerv2.utils.vmware.objects.SvsConnectionInfo;
import com.cisco.n1kv.installerv2.utils.vmware.objects.Vswitch;
import com.ice.tar.TarEntry;
import com.ice.tar.TarOutputStream;
import com.vmware.vim25.Description;
import com.vmware.vim25.Extension;
import com.vmware.vim25.KeyValue;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ServiceInstance;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.Permission;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Properties;
import java.util.logging.FileHandler;

import javax.jnlp.FileContents;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.netbeans.spi.wizard.DeferredWizardResult;
import org.netbeans.spi.wizard.WizardPage;
import org.netbeans.spi.wizard.WizardPanelNavResult;

import stubs.vsm.VsmStandIn;

/**
 * The v1 jobs of `jnlpmain`: VSM deployment from an OVA, configuration and host migration, then
 * the same from the installer.conf that run saved, through the pages' Next and Finish, and the
 * applet's page list up to its summary, against the fresh vCenter stand-in of its own and switch
 * stand-ins started here (ports 22 and 80: needs root). The Web Start file services are a stub holding the saved file. Each
 * ProgressSummaryPage run waits 100 s, as the code does. The VSMs go to host 127.0.1.1, in a
 * vCenter with VUM (the migration requires it).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class VsmJobsTest {

	/**
	 * Started when the class loads, one vCenter for this class only; setUp connects to it.
	 */
	static final String VC_PORT = VcenterStandIn.start();
	/**
	 * The management address of each deployed VSM and the address its VsmStandIn listens on.
	 */
	static final String IP = "127.0.0.53";
	/**
	 * The remainder keeps at most five digits: at 1234567890123 ms it is 90123, giving v1vsm90123,
	 * so names change from run to run.
	 */
	static final String VM = "v1vsm" + System.currentTimeMillis() % 100000;
	static final Map<String, Object> DATA = VSMInstallWizard.wizData.getDataMap();
	/**
	 * Written by ova(); b_fromConfigFile imports this same descriptor, so an earlier ova() call in
	 * this JVM must have created it.
	 */
	static final File OVF = new File(System.getProperty("java.io.tmpdir"), "v1vsm-ova/vsm.ovf");
	static ServiceInstance si;
	/**
	 * The bytes of the last installer.conf saved through the dialog proxy; Open reads whatever
	 * this holds at that moment.
	 */
	static byte[] file;

	@BeforeClass
	public static void setUp() throws Exception {
		VSMInstallWizard.setFileHandler(new FileHandler(File.createTempFile("v1vsm", ".log").getPath()));
		// Save keeps the file, Open hands it back
		final Object contents = proxy(FileContents.class, (p, m, a) -> m.getName().equals("canRead") ? (Object) true
				: m.getName().equals("getInputStream") ? new ByteArrayInputStream(file) : "installer.conf");
		// Every method of every Web Start service returns the FileContents proxy, which answers
		// canRead with true, getInputStream with a fresh stream over file and any other call with
		// "installer.conf". saveFileDialog also drains its third argument, the stream to save,
		// byte by byte into file.
		final InvocationHandler dialogs = (p, m, a) -> {
			if (m.getName().equals("saveFileDialog")) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				for (int c; (c = ((InputStream) a[2]).read()) != -1;) {
					b.write(c);
				}
				file = b.toByteArray();
			}
			return contents;
		};
		// Each lookup gets the service's interface name as its first argument and returns a proxy
		// of that interface backed by dialogs.
		ServiceManager.setServiceManagerStub((ServiceManagerStub) proxy(ServiceManagerStub.class,
				(p, m, a) -> proxy(Class.forName((String) a[0]), dialogs)));
		// The final true makes the connection skip checking the server certificate.
		si = new ServiceInstance(new URL("https://127.0.0.1:" + VC_PORT + "/sdk"), "administrator", "vmware", true);
		// Registers the extension keyed com.vmware.vcIntegrity, which the migration looks for,
		// with a heartbeat of now.
		Extension vum = new Extension();
		vum.setKey("com.vmware.vcIntegrity");
		vum.setVersion("5.1");
		vum.setDescription(new Description());
		vum.getDescription().setLabel("VUM");
		vum.getDescription().setSummary("VUM");
		vum.setLastHeartbeatTime(Calendar.getInstance());
		si.getExtensionManager().registerExtension(vum);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Removes the extension registered in setUp once all tests of the class are done.
		si.getExtensionManager().unregisterExtension("com.vmware.vcIntegrity");
	}

	/** Only the VSM may run on a host that migrates: the other VMs on 127.0.1.1 are powered off. */
	static void powerOffVms() throws Exception {
		// Each VM on the host that is powered on is powered off, waiting for its task to end
		// before the next; VMs already off are left alone.
		HostSystem h = (HostSystem) new InventoryNavigator(si.getRootFolder()).searchManagedEntity("HostSystem",
				"127.0.1.1");
		for (com.vmware.vim25.mo.VirtualMachine v : h.getVms()) {
			if (v.getRuntime().getPowerState() == VirtualMachinePowerState.poweredOn) {
				v.powerOffVM_Task().waitForTask();
			}
		}
	}

	/**
	 * A dynamic proxy implementing just the given interface, defined in that interface's own class
	 * loader.
	 */
	static Object proxy(Class<?> type, InvocationHandler h) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, h);
	}

	/**
	 * Stricter than the upgrade test's next: besides no failure, the deferred result must be
	 * PROCEED.
	 */
	static void next(WizardPage page) {
		RecordingProgress r = RecordingProgress.run(page.allowNext(null, DATA, null), DATA);
		assertNull(r.failure);
		assertEquals(WizardPanelNavResult.PROCEED, r.result);
	}

	/** As jnlpmain starts the VSM flow; VCCredentialsPage filled in, its Next. */
	static void credentials(boolean configFile) {
		DATA.clear();
		DATA.put("appliance", "1000V");
		// Called after the map is cleared and before the page is built, so the page starts from
		// what it loads.
		VSMInstallWizard.loadProperties();
		// The button clicked next picks between loading a saved installer.conf (ValidateConfigPage
		// in b_fromConfigFile) and entering the values page by page.
		VCCredentialsPage vc = fill(new VCCredentialsPage());
		(configFile ? vc.chooseConfig : vc.chooseNoConfig).doClick();
		next(vc);
	}

	static VCCredentialsPage fill(VCCredentialsPage vc) {
		vc.vcUrlField.setText("127.0.0.1");
		vc.vcPortField.setText(VC_PORT);
		vc.vcUserField.setText("administrator");
		vc.vcPassField.setText("vmware");
		return vc;
	}

	static void fill(VSMConfigPage config, String domainId) {
		config.switchNameField.setText(VM);
		config.password.setText("Secret-1");
		config.passwordConf.setText("Secret-1");
		config.mgmtIp.setText(IP);
		config.subnetMask.setText("255.0.0.0");
		config.gatewayIp.setText("127.0.0.1");
		config.domainId.setText(domainId);
		config.vswitch1Vlan.setText("1");
	}

	/** Migration "Yes" (the default), the summary page's Finish and the wizard's summary. */
	static void migrate() throws Exception {
		next(new DvsMigrationPage());
		RecordingProgress r = RecordingProgress.run(new DvsMigrationSummaryPage().allowFinish(null, DATA, null), DATA);
		assertNull(r.failure);
		// The value WRP's finish returns is run like a page result and must finish with a non-null
		// result.
		assertNotNull(RecordingProgress.run((DeferredWizardResult) new jnlpmain.WRP().finish(DATA), DATA).result);
		// A set "complete" marks a failed install (failedInstallFinishes stores FALSE there);
		// errorDetail goes into the message.
		assertNull("install failed: " + DATA.get("errorDetail"), DATA.get("complete"));
		assertEquals("Connected", ((SvsConnectionInfo) DATA.get("svsConnInfo")).getOpStatus());
		assertTrue((String) DATA.get("finalMessage"), ((String) DATA.get("finalMessage")).contains("successfully"));
		// port groups are named per datacenter: the next switch's DVS takes the same names
		VcHelper.deleteDvs();
	}

	@Test(timeout = 600000)
	public void a_deployConfigureMigrate() throws Exception {
		// The switch's hostname matches the VM name entered below.
		VsmStandIn sw = VsmStandIn.start("--address", IP, "--hostname", VM, "--vc-port", VC_PORT);
		try {
			powerOffVms();
			credentials(false);
			HostListPage hosts = new HostListPage();
			JTree tree = JnlpmainTest.find(hosts, JTree.class);
			for (int i = 0; i < tree.getRowCount(); i++) {
				TreePath path = tree.getPathForRow(i);
				if (((DefaultMutableTreeNode) path.getLastPathComponent()).toString().equals("127.0.1.1")) {
					tree.setSelectionPath(path);
				}
			}
			next(hosts);
			SelectVSMImagePage image = new SelectVSMImagePage();
			image.ovaFileField.setText(ova().getPath());
			image.vmName.setText(VM);
			next(image);
			next(new SwitchVMPage());
			VSMConfigPage config = new VSMConfigPage();
			fill(config, "153");
			assertNull(config.validateContents(null, null));
			next(config);
			ProgressSummaryPage review = new ProgressSummaryPage();
			// The click goes through the save dialog proxy and leaves installer.conf in file for
			// b_fromConfigFile.
			review.saveButton.doClick();
			next(review);
			migrate();
			assertNotNull(VcHelper.getVMByName(VM));
			// The switch reports the primary role once configured.
			assertEquals("primary", sw.state.role);
		} finally {
			sw.stop();
		}
	}

	/**
	 * The applet (`main`): its own wizard, from the first page through each page's Next up to its
	 * summary page, which is built from what the pages before it stored (the deployment itself is
	 * a_'s). Starting leaves the JVM's security manager in place; a datacenter is chosen, and the
	 * VSM goes to the host of the datastore chosen in it.
	 */
	@Test(timeout = 300000)
	public void appletPageList() throws Exception {
		main applet = new main();
		// Allows every permission, so start runs under it and setting the manager back to null
		// below is not refused.
		SecurityManager sandbox = new SecurityManager() {
			public void checkPermission(Permission perm) {
			}
		};
		System.setSecurityManager(sandbox);
		applet.start();
		// start must leave the installed manager in place.
		assertSame(sandbox, System.getSecurityManager());
		System.setSecurityManager(null);
		Container c = applet.getContentPane();
		// Pages are fetched from the applet as it shows them; none is built here.
		fill(shown(c, VCCredentialsPage.class)).chooseNoConfig.doClick();
		next(c);
		JTree tree = JnlpmainTest.find(shown(c, HostListPage.class), JTree.class);
		for (int i = 0; i < tree.getRowCount(); i++) {
			// A datacenter row, not a host: the summary must then show the host of the datastore
			// chosen in DC0.
			if (tree.getPathForRow(i).getLastPathComponent().toString().equals("DC0")) {
				tree.setSelectionRow(i);
			}
		}
		next(c);
		SelectVSMImagePage image = shown(c, SelectVSMImagePage.class);
		image.ovaFileField.setText(ova().getPath());
		// The p suffix keeps this name apart from a_'s VM.
		image.vmName.setText(VM + "p");
		next(c);
		shown(c, SwitchVMPage.class);
		next(c);
		VSMConfigPage config = shown(c, VSMConfigPage.class);
		fill(config, "154");
		next(c);
		assertEquals("127.0.1.1", shown(c, ProgressSummaryPage.class).hostSummary.getText());
	}

	/** The page of that type once the wizard in c shows it. */
	static <T> T shown(Container c, Class<T> type) throws InterruptedException {
		// Polls up to 600 times at 100 ms, about 60 s, returning the first match from
		// JnlpmainTest.find; otherwise an AssertionError names the page type.
		for (int i = 0; i < 600; i++) {
			T page = JnlpmainTest.find(c, type);
			if (page != null) {
				return page;
			}
			Thread.sleep(100);
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** Clicks the wizard's Next in c once it is enabled. */
	static void next(Container c) throws Exception {
		JButton next = nextButton(c);
		// No bound of its own: the test's timeout ends a wait on a button that never enables.
		while (!next.isEnabled()) {
			Thread.sleep(100);
		}
		// The click runs on the event dispatch thread, and invokeAndWait returns only after its
		// listeners have run.
		SwingUtilities.invokeAndWait(next::doClick);
	}

	static JButton nextButton(Container c) {
		for (Component k : c.getComponents()) {
			// Depth-first: a JButton with other text is a Container too and is searched inside
			// before later siblings; null if no "Next >" button lies below c.
			JButton b = k instanceof JButton && "Next >".equals(((JButton) k).getText()) ? (JButton) k
					: k instanceof Container ? nextButton((Container) k) : null;
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test(timeout = 600000)
	public void b_fromConfigFile() throws Exception {
		// Set only by a_deployConfigureMigrate's Save, which runs earlier under the name ordering.
		assertNotNull("the first job saved no installer.conf", file);
		VsmStandIn sw = VsmStandIn.start("--address", IP, "--hostname", VM + "c", "--vc-port", VC_PORT);
		try {
			powerOffVms();
			credentials(true);
			// the file names a deployed VSM VM that is not configured yet
			Host host = VcHelper.searchInventoryHostObject("127.0.1.1");
			// Deploys a VM named VM + "c" from the OVF written earlier onto the host's first
			// datastore with no properties; the import must return 0.
			assertEquals(0, VcHelper.importVApp(host, OVF.getPath(), VM + "c", VcHelper.getDatastores(host).get(0),
					new KeyValue[0]));
			// Matching whole lines ending in "\n" keeps VM from matching a longer name; replace
			// then renames every VirtualMachine value, e.g. v1vsm90123 to v1vsm90123c.
			String conf = new String(file, "ISO-8859-1");
			assertTrue(conf, conf.contains("VirtualMachine=" + VM + "\n") && conf.contains("Password=Secret-1\n"));
			file = conf.replace("VirtualMachine=" + VM, "VirtualMachine=" + VM + "c").getBytes("ISO-8859-1");
			ValidateConfigPage open = new ValidateConfigPage();
			// Open goes through the dialog proxy and reads the rewritten file.
			open.loadButton.doClick();
			next(open);
			assertEquals(VM + "c", DATA.get("virtualMachineName"));
			next(new ProgressSummaryPage());
			migrate();
		} finally {
			sw.stop();
		}
	}

	/** ValidateConfigPage's Open with a saved file changed by the given key=value lines. */
	static boolean accepts(String... changes) throws Exception {
		// Starts from a base that must pass, as the first accepts() call checks. Each change drops
		// its key ("VirtualMachine") or, split at its first '=', replaces the value, e.g.
		// "L3Vlan=20" sets L3Vlan to 20.
		Properties p = new Properties();
		p.load(new ByteArrayInputStream(("Datacenter=DC0\nVirtualMachine=vsm\nNetConf=Basic\nHostName=vsm\n"
				+ "ManagementIpV4=10.0.0.5\nManagementIpV4Subnet=255.255.255.0\nGatewayIpV4=10.0.0.1\nDomainId=10\n"
				+ "SvsDatacenter=DC0\nHARole=standalone\nEnableTelnet=False\nNativeVlan=1").getBytes()));
		for (String c : changes) {
			p.remove(c.split("=")[0]);
			if (c.contains("=")) {
				p.setProperty(c.split("=")[0], c.substring(c.indexOf('=') + 1));
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		p.store(b, null);
		file = b.toByteArray();
		ValidateConfigPage page = new ValidateConfigPage();
		page.loadButton.doClick();
		// proceed is read right after Open, as loading and validating the file left it.
		return page.proceed;
	}

	@Test
	public void configFileRules() throws Exception {
		// The file from a_deployConfigureMigrate is put back afterwards.
		byte[] saved = file;
		try {
			// With vcType ip the base passes; with hostname it fails until DNSIp is added.
			DATA.put("vcType", "ip");
			assertTrue(accepts());
			assertFalse(accepts("VirtualMachine"));
			assertFalse(accepts("HARole=secondary"));
			assertFalse(accepts("DomainId=4096"));
			assertFalse(accepts("EnableTelnet=yes"));
			assertFalse(accepts("NativeVlan=4000"));
			assertFalse(accepts("HostName=1vsm"));
			assertFalse(accepts("ManagementIpV4=10.0.0.256"));
			assertFalse(accepts("NetConf=basic"));
			// Advanced networking needs all three port groups: without Packet it is rejected.
			assertFalse(accepts("NetConf=Advanced", "Control=a", "Management=b"));
			assertTrue(accepts("NetConf=Advanced", "Control=a", "Management=b", "Packet=c"));
			assertTrue(accepts("NetConf=L3", "Control=a", "Management=b", "L3Interface=mgmt0", "L3Vlan=20"));
			// An L3 interface on control0 also needs the control address, subnet and gateway.
			assertFalse(accepts("NetConf=L3", "Control=a", "Management=b", "L3Interface=control0", "L3Vlan=20"));
			assertTrue(accepts("NetConf=L3", "Control=a", "Management=b", "L3Interface=control0", "L3Vlan=20",
					"ControlIpV4=10.1.0.5", "ControlIpV4Subnet=255.255.255.0", "ControlIpV4Gateway=10.1.0.1"));
			DATA.put("vcType", "hostname");
			assertFalse(accepts());
			assertTrue(accepts("DNSIp=10.0.0.2"));
		} finally {
			file = saved;
		}
	}

	/** After a failed install the migration page holds only the error: Finish still ends the wizard. */
	@Test
	public void failedInstallFinishes() {
		// The map is not cleared here, so these two keys come on top of what earlier tests left.
		DATA.put("complete", Boolean.FALSE);
		DATA.put("errorDetail", "Error deploying the VSM VM.");
		DvsMigrationPage page = new DvsMigrationPage();
		assertNull(page.validateContents(null, null));
		// allowFinish returns PROCEED directly, not a deferred result.
		assertEquals(WizardPanelNavResult.PROCEED, page.allowFinish(null, DATA, null));
	}

	@Test
	public void vsmConfigRules() {
		assertTrue(VSMConfigPage.validateIp(new JTextField("192.168.0.10")));
		assertFalse(VSMConfigPage.validateIp(new JTextField("..10.0.0.1")));
		assertFalse(VSMConfigPage.validateIp(new JTextField("10.0.0.256")));
		assertFalse(VSMConfigPage.validateIp(new JTextField("10.0.0")));
		assertFalse(VSMConfigPage.validateIp(new JTextField(" 10.0.0.1")));
		assertTrue(VSMConfigPage.validateSwitchName("vsm-1_a"));
		assertFalse(VSMConfigPage.validateSwitchName("1vsm"));
		assertFalse(VSMConfigPage.validateSwitchName("vsm-"));
		assertFalse(VSMConfigPage.validateSwitchName("vsm 1"));
		// 33 characters long, rejected though otherwise well formed.
		assertFalse(VSMConfigPage.validateSwitchName("v23456789012345678901234567890123"));
		// Accepted: 3967 and 4048; rejected: 0, 3968 and 4094.
		assertTrue(VSMConfigPage.validateVlanId("3967") && VSMConfigPage.validateVlanId("4048"));
		assertFalse(VSMConfigPage.validateVlanId("0") || VSMConfigPage.validateVlanId("3968")
				|| VSMConfigPage.validateVlanId("4094"));

		// the page: one vSwitch, L3 over control0
		Vswitch vs = new Vswitch();
		vs.setName("vSwitch0");
		DATA.clear();
		VSMInstallWizard.loadProperties();
		DATA.put("allDatacenters", new ArrayList<Datacenter>());
		for (String pg : new String[] {"control", "management", "packet"}) {
			// For "control" this puts createControlVLAN, controlVLAN and controlVswitch; all three
			// port groups share vSwitch0 and VLAN 10.
			DATA.put("create" + Character.toUpperCase(pg.charAt(0)) + pg.substring(1) + "VLAN", true);
			DATA.put(pg + "VLAN", "10");
			DATA.put(pg + "Vswitch", vs);
		}
		DATA.put("portgroupConfig", "L3");
		DATA.put("l3Interface", "control0");
		DATA.put("l3ControlIp", "10.0.0.9");
		DATA.put("l3ControlSubnetValue", "255.255.255.0");
		VSMConfigPage page = new VSMConfigPage();
		page.switchNameField.setText("vsm");
		page.password.setText("secret-1");
		page.passwordConf.setText("secret-1");
		page.mgmtIp.setText("10.0.0.5");
		page.subnetMask.setText("255.255.255.0");
		page.gatewayIp.setText("10.0.0.1");
		page.domainId.setText("4095");
		page.vswitch1Vlan.setText("1");
		assertTrue(page.validateContents(null, null).startsWith("Please enter a valid password."));
		page.password.setText("Secret-1");
		assertEquals("Passwords do not match.", page.validateContents(null, null));
		page.passwordConf.setText("Secret-1");
		assertEquals("The mgmt0 and control0 interfaces cannot belong to the same subnet.",
				page.validateContents(null, null));
		page.mgmtIp.setText("10.0.1.5");
		assertNull(page.validateContents(null, null));
		page.domainId.setText("4096");
		assertEquals("Please enter a valid Domain ID. (i.e. 100)", page.validateContents(null, null));
	}

	/** An OVA of the test descriptor (three networks, vApp properties) and its small disk. */
	static File ova() throws Exception {
		// Rebuilt on every call: the descriptor resource is copied over OVF, a 1024-byte zero disk
		// is written beside it, and both go into vsm.ova as tar entries, descriptor first, each
		// with its exact size.
		OVF.getParentFile().mkdirs();
		Files.copy(VsmJobsTest.class.getResourceAsStream("/vsm-test.ovf"), OVF.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		Files.write(new File(OVF.getParentFile(), "vsm.vmdk").toPath(), new byte[1024]);
		File ova = new File(OVF.getParentFile(), "vsm.ova");
		TarOutputStream tar = new TarOutputStream(new FileOutputStream(ova));
		for (String name : new String[] {"vsm.ovf", "vsm.vmdk"}) {
			byte[] b = Files.readAllBytes(new File(OVF.getParentFile(), name).toPath());
			TarEntry e = new TarEntry(name);
			e.setSize(b.length);
			tar.putNextEntry(e);
			tar.write(b);
			tar.closeEntry();
		}
		tar.close();
		return ova;
	}
}
