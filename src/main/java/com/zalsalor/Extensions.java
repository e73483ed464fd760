package com.zalsalor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class Extensions {
    /**
     * Reads the arguments as pairs of a ProgramArgumentType name and its value. Returns null when
     * a name is unknown or its value is missing.
     */
    public static List<Tuple.TuplePair<Services.ProgramArgumentType, String>> tryGetProgramArgumentTypeAndValueList(String[] args) {
        if (args.length % 2 != 0) {
            return null;
        }

        List<Tuple.TuplePair<Services.ProgramArgumentType, String>> list = new ArrayList<>();
        for (int i = 0; i < args.length; i += 2) {
            try {
                list.add(new Tuple.TuplePair<>(Services.ProgramArgumentType.valueOf(args[i]), args[i + 1]));
            }
            catch (IllegalArgumentException e) {
                return null;
            }
        }
        return list;
    }

    /**
     * Copies the tree under source into destination, keeping file modes. Unless overwrite is
     * set, files that already exist in destination are kept.
     */
    public static void copyFiles(File source, File destination, boolean overwrite) throws IOException {
        if (source.isDirectory()) {
            destination.mkdirs();
            for (String name : source.list()) {
                copyFiles(new File(source, name), new File(destination, name), overwrite);
            }
        }
        else if (overwrite || !destination.exists()) {
            Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    public static void writeTo(InputStream input, OutputStream output) throws IOException {
        input.transferTo(output);
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
