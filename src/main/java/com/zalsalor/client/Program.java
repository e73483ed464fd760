/*
 * The Java client: a main window with a menu bar and, where the system has a tray, a tray icon
 * whose menu is built each time it may become visible. Its arguments are those of the
 * bootstrapper.
 */
package com.zalsalor.client;

import com.zalsalor.Constants;
import com.zalsalor.Extensions;

import java.awt.PopupMenu;
import java.awt.SystemTray;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class Program {
    /**
     * Set by start on the event thread and read by runCommand, which shows and raises it for
     * SHOW_MAIN_WINDOW.
     */
    private static JFrame mainWindow;

    public static void main(String[] args) throws Exception {
        // The arguments are only checked for their shape here, and the parsed list is dropped;
        // ClientIT expects status 1 and the message for a lone argument.
        if (Extensions.tryGetProgramArgumentTypeAndValueList(args) == null) {
            Constants.ExceptionTraceSource.traceMessage(Constants.InvalidProgramArgumentsMessage);
            System.exit(1);
        }

        // start runs on the event thread, and main returns only once the window exists, which
        // ClientHarness relies on when it reads Frame.getFrames().
        SwingUtilities.invokeAndWait(Program::start);
    }

    private static void start() {
        // One listener serves both the menu bar and the tray menu, so every item goes through
        // runCommand.
        MenuExtensions.MenuItemListener listener = Program::runCommand;

        mainWindow = new JFrame("ZalsaLor");
        mainWindow.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        var menuBar = new JMenuBar();
        var fileMenu = MenuExtensions.wrapJMenuBar(menuBar).addMenu("File", "file", -1);
        MenuExtensions.addMenuItem(fileMenu, Command.EXIT, null, false, listener);
        mainWindow.setJMenuBar(menuBar);
        mainWindow.setSize(400, 300);
        mainWindow.setVisible(true);

        if (SystemTray.isSupported()) {
            var popupMenu = new PopupMenu();
            var trayIcon = new TrayIcons.TrayIcon("ZalsaLor", popupMenu);
            // The tray menu is cleared before it is refilled, because the listener runs each time
            // the menu may become visible and would otherwise pile up duplicate items.
            MenuExtensions.wrapAWTMenu(popupMenu, "tray", trayIcon).addMenuListener(holder -> {
                holder.removeAll();
                MenuExtensions.addMenuItem(holder, Command.SHOW_MAIN_WINDOW, null, false, listener);
                MenuExtensions.addMenuItem(holder, Command.EXIT, null, false, listener);
            });
            try {
                // Adding to the system tray can still fail even when the tray is supported; the
                // failure is traced and the client carries on with only its window.
                SystemTray.getSystemTray().add(trayIcon);
            }
            catch (Exception e) {
                Constants.ExceptionTraceSource.traceException(e);
            }
        }
    }

    private static void runCommand(MenuExtensions.MenuItemWrapper menuItem) {
        switch (MenuExtensions.getCommand(menuItem)) {
            case SHOW_MAIN_WINDOW:
                mainWindow.setVisible(true);
                mainWindow.toFront();
                break;
            case EXIT:
                // Exit status 0 is what ClientIT and BootstrapperIT expect after Exit is chosen.
                System.exit(0);
                break;
        }
    }
}
