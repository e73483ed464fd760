package com.zalsalor;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The client's launch parameters, given as a query string of the form name=value&amp;... whose
 * values are URL-encoded. The parameter encryptionKey holds the key in Base64.
 */
public class ClientLaunchParameters {
    public String originalQueryString;
    public EncryptionKey encryptionKey;

    public static ClientLaunchParameters fromQueryString(String queryString) {
        if (queryString == null) {
            return null;
        }

        var parameters = new ClientLaunchParameters();
        parameters.originalQueryString = queryString;
        for (String pair : queryString.split("&")) {
            String[] nameAndValue = pair.split("=", 2);
            if (nameAndValue.length == 2 && URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8).equals("encryptionKey")) {
                parameters.encryptionKey = new EncryptionKey(Base64.getDecoder().decode(URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8)));
            }
        }
        return parameters;
    }

    public static class EncryptionKey {
        private final byte[] bytes;

        public EncryptionKey(byte[] bytes) {
            this.bytes = bytes;
        }

        public byte[] toArray() {
            return bytes.clone();
        }
    }
}
