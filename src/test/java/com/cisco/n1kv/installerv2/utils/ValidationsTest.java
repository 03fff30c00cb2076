/*
 * Pins the field rules in Validations: IP address, domain id and VLAN ranges, VM and switch names,
 * passwords, input length, OVA files, and matching typed names against popup and port-group lists.
 * Each test feeds sample values, boundary ones among them, and asserts the boolean answer. The
 * file handler is set before the Vlan used in the port-group check is built.
 */
package com.cisco.n1kv.installerv2.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.n1kv.installerv2.utils.vmware.objects.Vlan;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.io.File;
import java.util.Arrays;
import java.util.logging.FileHandler;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The field rules the Standard and Custom configuration pages apply before Next.
 */
public class ValidationsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void addressDomainAndVlanRules() {
		// Four dot-separated numbers 0..255; empty parts and blanks are refused.
		assertFalse(Validations.validateIp(new JTextField("1..2.3.4")));
		assertFalse(Validations.validateIp(new JTextField("1.2.3.4.")));
		assertFalse(Validations.validateIp(new JTextField(" 1.2.3.4")));
		assertFalse(Validations.validateIp(new JTextField("1.2.3.256")));
		// A null field is refused rather than causing an exception.
		assertFalse(Validations.validateIp(null));
		// Domain ids: 0 is refused and 4095 is accepted.
		assertFalse(Validations.validateDomainId(new JTextField("0")));
		assertTrue(Validations.validateDomainId(new JTextField("4095")));
		// Port-group VLANs may be 0, the host management VLAN may not; 3968-4047 are reserved.
		assertTrue(Validations.validateVlanId("0"));
		assertFalse(Validations.validateMgnmtVlanId("0"));
		assertFalse(Validations.validateVlanId("3968"));
		// 4048, just past the reserved block, is accepted for management, while 4094 is refused.
		assertTrue(Validations.validateMgnmtVlanId("4048"));
		assertFalse(Validations.validateMgnmtVlanId("4094"));
	}

	@Test
	public void nameAndPasswordRules() {
		// isInvalid answers true for a bad VM name.
		assertFalse(Validations.isInvalid("vsm-1.a_b"));
		// A space makes the name invalid; letters, digits, dash, dot and underscore pass.
		assertTrue(Validations.isInvalid("vsm 1"));
		assertTrue(Validations.validateSwitchName("sw-1_a"));
		// Refused: empty, a leading digit or dash, a trailing underscore, a dot, and a
		// 33-character name.
		for (String bad : new String[] { "", "1sw", "-sw", "sw_", "sw.1", "s23456789012345678901234567890123" }) {
			assertFalse(bad, Validations.validateSwitchName(bad));
		}
		assertTrue(Validations.validatePassword(new JPasswordField("Abcdefg1")));
		// Abcdefg1 passes; refused are 7 characters, no uppercase, no lowercase, no digit, and a $
		// or < sign.
		for (String bad : new String[] { "Abcdef1", "abcdefg1", "ABCDEFG1", "Abcdefgh", "Abcdefg1$", "Abcdefg1<" }) {
			assertFalse(bad, Validations.validatePassword(new JPasswordField(bad)));
		}
		// null counts as within the limit, while an empty string does not.
		assertTrue(Validations.validateInputLength(null, 32));
		assertFalse(Validations.validateInputLength("", 32));
		assertFalse(Validations.validateInputLength("123", 2));
	}

	@Test
	public void ovaFileAndListRules() throws Exception {
		File ova = tmp.newFile("vsm.OVA");
		// The uppercase .OVA extension is accepted; a .ovf file and a missing .ova file are not.
		assertTrue(Validations.isOVAFileValid(ova.getPath()));
		assertFalse(Validations.isOVAFileValid(tmp.newFile("vsm.ovf").getPath()));
		assertFalse(Validations.isOVAFileValid(new File(tmp.getRoot(), "absent.ova").getPath()));

		assertTrue(Validations.isMatchPopupList(Arrays.asList("ds1", "ds2"), "ds2"));
		// A null choice matches nothing.
		assertFalse(Validations.isMatchPopupList(Arrays.asList("ds1"), null));
		ApplicationHelper.setFileHandler(new FileHandler(tmp.newFile().getPath()));
		Vlan pg = new Vlan();
		pg.setName(" n1kv-ctrl ");
		pg.setId(100);
		// Only the list side is trimmed; the VLAN must match too.
		assertTrue(Validations.isMatchPortGroupList(Arrays.asList(pg), "n1kv-ctrl", "100"));
		assertFalse(Validations.isMatchPortGroupList(Arrays.asList(pg), " n1kv-ctrl", "100"));
		assertFalse(Validations.isMatchPortGroupList(Arrays.asList(pg), "n1kv-ctrl", "101"));
		try {
			// The VLAN text is parsed as a number, so "x" throws NumberFormatException instead of
			// returning false.
			Validations.isMatchPortGroupList(Arrays.asList(pg), "n1kv-ctrl", "x");
			fail("a non-numeric VLAN throws");
		} catch (NumberFormatException expected) {
		}
	}
}
