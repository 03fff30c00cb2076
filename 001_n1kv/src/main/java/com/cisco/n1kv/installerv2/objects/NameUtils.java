package com.cisco.n1kv.installerv2.objects;

import java.io.File;

public class NameUtils {

	/**
	 * The text after the last '.' of the file name, lowercased, or null when the name has no dot
	 * or starts or ends with it ("a.OVA" gives "ova", ".ova" and "a." give null).
	 */
	public static String getExtension(File f) {
		String ext = null;
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}
}
