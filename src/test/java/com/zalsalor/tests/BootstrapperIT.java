/*
 * Integration tests that run the bootstrapper in a child JVM and check its exit status, its output
 * and the files it leaves. It is started either directly with java -cp or under javaws with a
 * rewritten JNLP file. Each test gets its own temporary directory, which also serves as
 * java.io.tmpdir for the child, so copies land where the test can see them. The record file
 * appears only after the bootstrapper has exited, so record polls for it.
 */
package com.zalsalor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BootstrapperIT {
    /**
     * Carries a second URL-encoded parameter beside encryptionKey, so the tests check that the
     * whole query string is passed on and not just the key.
     */
    private static final String QUERY_STRING = "encryptionKey=AAECAw%3D%3D&name=a+b";
    /**
     * The build supplies the jar path as a system property; javaws.jar is supplied the same way
     * and joins it on the class path.
     */
    private static final Path JAR = Path.of(System.getProperty("zalsalor.jar"));

    @TempDir
    Path directory;

    /** Runs the bootstrapper with java -cp in workingDirectory, with java.io.tmpdir in the test's directory. */
    private String bootstrapper(Path workingDirectory, String... args) throws Exception {
        // The bootstrapper's main class is named directly instead of running the jar, and tmp
        // under the test directory becomes the child's temporary directory.
        List<String> command = new ArrayList<>(List.of("java", "-Djava.io.tmpdir=" + directory.resolve("tmp"), "-cp",
            JAR + File.pathSeparator + System.getProperty("javaws.jar"), "com.zalsalor.bootstrapper.Program"));
        command.addAll(List.of(args));
        return ClientHarness.run(workingDirectory.toFile(), "", command.toArray(new String[0]));
    }

    /** Waits for the stand-in, which runs after the bootstrapper has ended, to leave its record. */
    private static String record(Path exeDirectory) throws Exception {
        Path record = exeDirectory.resolve("launch-query-string.txt");
        // Polls up to 100 times at 100 ms, about ten seconds, then reads anyway, so a record that
        // never appears fails the test with an exception from readString.
        for (int i = 0; i < 100 && !Files.exists(record); i++) {
            Thread.sleep(100);
        }
        return Files.readString(record, StandardCharsets.UTF_8).trim();
    }

    @Test
    void invalidArgumentsPrintTheMessageAndExitWithOne() throws Exception {
        // Covers an odd argument count and an unknown type name; each must give status 1 and the
        // message, and no exe may be written.
        for (String[] args : new String[][] {{"CLIENT_LAUNCH_PARAMETERS"}, {"UNKNOWN", "value"}}) {
            String result = bootstrapper(directory, args);
            assertTrue(result.startsWith("1\n") && result.contains("Invalid program arguments"), result);
            assertTrue(!Files.exists(directory.resolve("ZalsaLor.WindowsClient.exe")), result);
        }
    }

    @Test
    void underJavawsTheStandInIsWrittenToTheCodeBaseAndStartedWithTheQueryString() throws Exception {
        Files.copy(JAR, directory.resolve("zalsalor.jar"));
        // The JNLP file is rewritten so its code base points at the test directory and its query
        // string carries the second parameter; & becomes &amp; because the file is XML.
        String jnlp = Files.readString(Path.of("zalsalor.jnlp"), StandardCharsets.UTF_8)
            .replace("file:///path/to/zalsalor/target/", directory.toUri().toString())
            .replace("encryptionKey=AAECAw%3D%3D", QUERY_STRING.replace("&", "&amp;"));
        Files.writeString(directory.resolve("zalsalor.jnlp"), jnlp);

        String result = ClientHarness.run(directory.toFile(), "YES\n", "javaws", "-headless", "zalsalor.jnlp");
        assertTrue(result.contains("Using code base to get exe directory"), result);
        assertEquals(QUERY_STRING, record(directory), result);
    }

    @Test
    void fromALowDirectoryTheCodeBaseIsCopiedToATempDirectoryNamedByTheKey() throws Exception {
        Path low = Files.createDirectories(directory.resolve("LocalLow"));
        Path tool = Files.writeString(low.resolve("tool.sh"), "from code base");
        // Made executable so the test can check that the copy keeps file modes.
        tool.toFile().setExecutable(true);
        Files.writeString(low.resolve("kept.txt"), "from code base");
        // The expected copy is tmp/ZalsaLor/1.0/ followed by the name-based UUID of the bytes 0,
        // 1, 2, 3; kept.txt is placed there first to show that existing files are not overwritten.
        Path copy = directory.resolve("tmp/ZalsaLor/1.0/" + UUID.nameUUIDFromBytes(new byte[] {0, 1, 2, 3}));
        Files.createDirectories(copy);
        Files.writeString(copy.resolve("kept.txt"), "already there");

        String result = bootstrapper(low, "CLIENT_LAUNCH_PARAMETERS", QUERY_STRING);
        assertTrue(result.startsWith("0\n"), result);
        assertEquals(QUERY_STRING, record(copy), result);
        assertTrue(copy.resolve("tool.sh").toFile().canExecute(), result);
        assertEquals("already there", Files.readString(copy.resolve("kept.txt")), result);
        // The record must appear only in the copy, so the exe was started from there and not from
        // the LocalLow directory.
        assertTrue(!Files.exists(low.resolve("launch-query-string.txt")), result);
    }

    @Test
    void whenTheStandInCannotStartTheJavaClientRunsWithTheAttachments() throws Exception {
        // A directory in the stand-in's place can be neither written nor started.
        Files.createDirectories(directory.resolve("ZalsaLor.WindowsClient.exe"));
        // Runs through ClientHarness so that, after the fallback, the Java client's window can be
        // read and its Exit chosen.
        String[] command = ClientHarness.harness("menu", "bootstrapper", "JNLP_ATTACHMENTS", "a.txt", "CLIENT_LAUNCH_PARAMETERS", QUERY_STRING);

        String result = ClientHarness.run(directory.toFile(), "", command);
        assertTrue(result.startsWith("0\n"), result);
        // The failed attempt to write or start the exe is expected to show up in the output as an
        // IOException trace.
        assertTrue(result.contains("java.io.IOException"), result);
        // The JNLP_ATTACHMENTS value is expected in the client JVM's jnlp.zalsalor.attachments
        // property, which the harness prints.
        assertTrue(result.contains("attachments: a.txt"), result);
        assertTrue(result.contains("window: ZalsaLor File: Exit"), result);
    }
}
