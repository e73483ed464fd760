/*
 * Runs the client in a child JVM through ClientHarness, from the system temporary directory, and
 * checks its exit status and what it prints. The first test also checks that a lone argument, an
 * odd count, is rejected with status 1. The second test opens the tray menu, checks its two
 * labels, and checks that Show main window makes the hidden window visible.
 */
package com.zalsalor.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class ClientIT {
    private final File directory = new File(System.getProperty("java.io.tmpdir"));

    @Test
    void startsWithItsWindowMenuAndExitEndsIt() throws Exception {
        String result = ClientHarness.run(directory, "", ClientHarness.harness("menu", "client"));
        assertTrue(result.startsWith("0\n") && result.contains("window: ZalsaLor File: Exit"), result);

        result = ClientHarness.run(directory, "", ClientHarness.harness("menu", "client", "EXIT"));
        assertTrue(result.startsWith("1\n") && result.contains("Invalid program arguments"), result);
    }

    @Test
    void trayMenuIsBuiltWhenPressedAndItsItemsRunTheirCommands() throws Exception {
        String result = ClientHarness.run(directory, "", ClientHarness.harness("tray", "client"));
        assertTrue(result.startsWith("0\n"), result);
        assertTrue(result.contains("tray: [Show main window, Exit]"), result);
        assertTrue(result.contains("visible after Show main window: true"), result);
    }
}
