package com.zalsalor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The resources that the jar bundles for the native client, listed one name per line in
 * resource-names.txt beside this class and stored at the jar's root.
 */
public class UserProperties {
    public static List<String> getResourceNames() throws IOException {
        try (var reader = new BufferedReader(new InputStreamReader(UserProperties.class.getResourceAsStream("resource-names.txt"), StandardCharsets.UTF_8))) {
            return reader.lines().map(String::trim).filter(name -> !name.isEmpty()).collect(Collectors.toList());
        }
    }

    public static InputStream openResourceStream(String name) {
        return UserProperties.class.getClassLoader().getResourceAsStream(name);
    }
}
