package com.zalsalor.client;

public class ClientExtensions {
    /**
     * The label of a command's menu item, or null where there is none. No command's label
     * depends on its argument or on detailed yet.
     */
    public static String tryGetCommandText(Command command, String argument, boolean detailed) {
        switch (command) {
            case SHOW_MAIN_WINDOW:
                return "Show main window";
            case EXIT:
                return "Exit";
            default:
                return null;
        }
    }
}
