/*
 * Checks a server address against a fixed allowlist by reducing it to a bare host name and
 * comparing the SHA-256 hex digest of that name with the stored digests, so the allowed host names
 * never appear as plain text in the code.
 */
package com.ixvitor.nationfaction.security;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class DomainGuard {
    private DomainGuard() {}

    public static boolean isAuthorized(String value) {
        String domain = value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
        int scheme = domain.indexOf("://");
        if (scheme >= 0) domain = domain.substring(scheme + 3);
        int slash = domain.indexOf('/');
        if (slash >= 0) domain = domain.substring(0, slash);
        int port = domain.indexOf(':');
        if (port >= 0) domain = domain.substring(0, port);
        while (domain.endsWith(".")) domain = domain.substring(0, domain.length() - 1);
        return ALLOWED.contains(hash(domain));
    }

    private static String hash(String value) {
        try {
            // Each byte becomes two lowercase hex digits, high nibble first, giving 64 characters;
            // masking with 0xF after the unsigned shift keeps negative bytes in range.
            byte[] data = MessageDigest.getInstance("SHA-256").digest(value.getBytes("UTF-8"));
            StringBuilder out = new StringBuilder(64);
            for (byte b : data) {
                out.append(Character.forDigit(b >>> 4 & 0xF, 16));
                out.append(Character.forDigit(b & 0xF, 16));
            }
            return out.toString();
        } catch (Exception ignored) {
            return "";
        }
    }

    private static final Set<String> ALLOWED = new HashSet<String>(Arrays.asList(
        "b2e2bab2591e1c84e599fb7b7dadab995c072679a96582b333697bbaf9d67a6e",
        "472c8503510e584a9d3ca98a887e69183002169c489441591e0fb86320b5e5f2",
        "fe2eca6563c4c03d439a0a3f9391a0b3e52670a9182cbe79fc300301df6c940f",
        "bff8271d0ea28507cf845233f34a9c4c090f72666c702593ef199bedc5b31637",
        "1394f7959a77bf6f3eadbde39d195a5d7eaceabe657f5aa17bfdef7f9744adf3"
    ));
}
