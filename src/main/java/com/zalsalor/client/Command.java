package com.zalsalor.client;

/**
 * The commands that the client's menus hold.
 */
public enum Command {
    SHOW_MAIN_WINDOW,
    EXIT
}
