/*
 * URL-encodes a string as UTF-8 in form style, so spaces become '+', logging both the input and
 * the encoded result.
 */
package com.cisco.n1kv.installerv2.utils;

import com.cisco.n1kv.installerv2.utils.vmware.VcHelper;
import com.cisco.n1kv.installerv2.wizard.ApplicationHelper;

import java.net.URLEncoder;
import java.util.logging.Logger;

public class Helpers {

    private static Logger N1KVLogger = Logger.getLogger(VcHelper.class
            .getName());

    public String encodeString(String rawString) {
        // Starting from the raw value means that on any exception the original string is returned
        // unchanged, so a null input comes back as null.
        String encodedString = rawString;
        try {
            N1KVLogger.info("Original  :" + rawString);
            encodedString = URLEncoder.encode(rawString, "UTF-8");
            N1KVLogger.info("Encoded  :" + encodedString);
        } catch (Exception e) {
            N1KVLogger.info(ApplicationHelper.stack2string(e));
        }

        return encodedString;

    }

}
