package com.zalsalor.client;

import java.awt.PopupMenu;
import java.awt.image.BufferedImage;

public class TrayIcons {
    /**
     * The client's tray icon; its image is a blank placeholder.
     */
    public static class TrayIcon extends java.awt.TrayIcon {
        public TrayIcon(String tooltip, PopupMenu popupMenu) {
            super(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), tooltip, popupMenu);
            setImageAutoSize(true);
        }
    }
}
