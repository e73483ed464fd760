/*
 * Test helper that runs commands in child processes and, as the child's main, drives the client's
 * UI from inside that child. run merges the child's output into a temp file, writes its standard
 * input, waits and returns the status and output. harness builds the java command that re-enters
 * main here, on this JVM's class path.
 */
package com.zalsalor.tests;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Runs programs in a child JVM. As a main it is that child: "menu|tray client|bootstrapper args..."
 * starts the program, prints what its window (or tray menu) shows, and chooses Exit there.
 */
public class ClientHarness {
    public static void main(String[] args) throws Exception {
        String[] programArgs = Arrays.copyOfRange(args, 2, args.length);
        if (args[1].equals("client")) {
            com.zalsalor.client.Program.main(programArgs);
        } else {
            com.zalsalor.bootstrapper.Program.main(programArgs);
        }

        SwingUtilities.invokeAndWait(() -> {
            // Takes the first frame in the child JVM, which is the client's main window because
            // the program's main has already returned after building it.
            JFrame frame = (JFrame) Frame.getFrames()[0];
            JMenu menu = frame.getJMenuBar().getMenu(0);
            System.out.println("attachments: " + System.getProperty("jnlp.zalsalor.attachments"));
            System.out.println("window: " + frame.getTitle() + " " + menu.getText() + ": " + menu.getItem(0).getText());
            if (args[0].equals("menu")) {
                // The first item in the client's File menu is Exit, whose System.exit ends the
                // child, so nothing after this click runs.
                menu.getItem(0).doClick();
                return;
            }

            TrayIcon trayIcon = SystemTray.getSystemTray().getTrayIcons()[0];
            // Each mouse listener's mousePressed is called directly, which triggers the menu
            // rebuild without a real click on the tray.
            for (MouseListener listener : trayIcon.getMouseListeners()) {
                listener.mousePressed(new MouseEvent(frame, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, true));
            }
            PopupMenu popupMenu = trayIcon.getPopupMenu();
            List<String> labels = new ArrayList<>();
            for (int i = 0; i < popupMenu.getItemCount(); i++) {
                labels.add(popupMenu.getItem(i).getLabel());
            }
            System.out.println("tray: " + labels);
            // The frame is hidden first, so the printed visibility shows whether Show main window
            // made it visible again.
            frame.setVisible(false);
            choose(popupMenu.getItem(0));
            System.out.println("visible after " + popupMenu.getItem(0).getLabel() + ": " + frame.isVisible());
            // The second item is Exit, which ends the child with status 0.
            choose(popupMenu.getItem(1));
        });
    }

    private static void choose(MenuItem item) {
        // An ActionEvent dispatched on the item reaches its action listeners without any menu
        // being shown.
        item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, item.getActionCommand()));
    }

    /** Runs the command in directory with input on its standard input; gives "exit status\noutput". */
    public static String run(File directory, String input, String... command) throws Exception {
        File output = File.createTempFile("output", ".txt");
        // Standard error goes into the same file, so the returned text also holds traces and stack
        // traces.
        Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).redirectOutput(output).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing the stream after the input means a child reading standard input sees end of
        // input.
        process.getOutputStream().close();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            // A child still running after 60 seconds is killed and waited for, so exitValue does
            // not throw, and its status is returned like any other.
            process.destroyForcibly().waitFor();
        }
        return process.exitValue() + "\n" + Files.readString(output.toPath());
    }

    /** The command that runs this harness's main in a child JVM with the test class path. */
    public static String[] harness(String... args) {
        List<String> command = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"), ClientHarness.class.getName()));
        command.addAll(List.of(args));
        return command.toArray(new String[0]);
    }
}
