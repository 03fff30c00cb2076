/*
 * Checks NameUtils.getExtension: it returns the text after the last dot, lowercased, and null when
 * there is no dot, when the only dot starts the name, or when nothing follows the dot.
 */
package com.cisco.n1kv.installerv2.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

public class NameUtilsTest {

	@Test
	public void extensionIsTextAfterLastDotLowercased() {
		assertEquals("ova", NameUtils.getExtension(new File("/tmp/switch.OVA")));
		// Only the last suffix counts: vem.tar.gz gives gz.
		assertEquals("gz", NameUtils.getExtension(new File("vem.tar.gz")));
		assertNull(NameUtils.getExtension(new File("switch")));
		assertNull(NameUtils.getExtension(new File(".ova")));
		assertNull(NameUtils.getExtension(new File("switch.")));
	}
}
