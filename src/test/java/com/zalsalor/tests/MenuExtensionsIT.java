/*
 * Tests MenuExtensions on the three kinds of holder it wraps: a Swing menu bar, a Swing popup menu
 * and an AWT popup menu behind a tray icon. A shared listener records each chosen item in chosen,
 * so every test checks which items fired and with what argument. The tests also walk the built
 * hierarchy with populateMenuHierarchy and convert between flags and indices.
 */
package com.zalsalor.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zalsalor.client.Command;
import com.zalsalor.client.MenuExtensions;
import com.zalsalor.client.MenuExtensions.MenuItemWrapper;
import com.zalsalor.client.TrayIcons;

import java.awt.CheckboxMenuItem;
import java.awt.PopupMenu;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class MenuExtensionsIT {
    private final List<String> chosen = new ArrayList<>();
    /**
     * Each entry reads command/argument, such as SHOW_MAIN_WINDOW/a:b for the item added with
     * argument a:b.
     */
    private final MenuExtensions.MenuItemListener listener =
        item -> chosen.add(MenuExtensions.getCommand(item) + "/" + MenuExtensions.getCommandArgument(item));

    @Test
    void menuBarAddsInsertsAndRemovesMenusAndItsHierarchySkipsSeparators() {
        JMenuBar menuBar = new JMenuBar();
        MenuExtensions.MenuHolderWrapper bar = MenuExtensions.wrapJMenuBar(menuBar);
        MenuExtensions.MenuWrapper file = bar.addMenu("File", "file", -1);
        // Index 0 inserts View ahead of File, which was added with -1.
        bar.addMenu("View", "view", 0);
        assertEquals("View", menuBar.getMenu(0).getText());

        MenuExtensions.addMenuItem(file, Command.SHOW_MAIN_WINDOW, "a:b", false, listener);
        file.addMenuSeparator();
        MenuExtensions.MenuWrapper more = file.addMenu("More", "more", -1);
        MenuExtensions.addMenuItem(more, Command.EXIT, null, false, listener);
        // Removing a submenu through a menu wrapper is expected to be unsupported, unlike removing
        // a menu from the bar.
        assertThrows(UnsupportedOperationException.class, () -> file.removeMenu("more"));

        List<MenuItemWrapper> items = new ArrayList<>();
        MenuExtensions.populateMenuHierarchy(bar, items);
        List<Command> commands = new ArrayList<>();
        items.forEach(item -> commands.add(MenuExtensions.getCommand(item)));
        // Five entries: the bar's View and File menus, File's command item, the More submenu and
        // More's Exit. The separator is left out, and menus give null as their command.
        assertEquals(java.util.Arrays.asList(null, null, Command.SHOW_MAIN_WINDOW, null, Command.EXIT), commands);

        // Menu 1 is File, because View now sits at index 0.
        JMenuItem show = menuBar.getMenu(1).getItem(0);
        assertEquals("Show main window", show.getText());
        show.doClick();
        assertEquals(List.of("SHOW_MAIN_WINDOW/a:b"), chosen);

        // Removing an unknown name is expected to change nothing and not throw.
        bar.removeMenu("none");
        bar.removeMenu("view");
        assertEquals(1, menuBar.getMenuCount());
        assertEquals("File", menuBar.getMenu(0).getText());
    }

    @Test
    void popupMenuIsRebuiltWhenItWillShowAndCheckableItemsFireBothWays() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame();
            JButton invoker = new JButton();
            frame.add(invoker);
            frame.pack();
            frame.setVisible(true);
            JPopupMenu popupMenu = new JPopupMenu();
            // The listener clears and rebuilds the popup each time it will show, so after two
            // showings there must still be only one separator and one item.
            MenuExtensions.wrapJPopupMenu(popupMenu).addMenuListener(holder -> {
                holder.removeAll();
                holder.addMenuSeparator();
                MenuExtensions.addMenuItem(holder, Command.EXIT, "1", true, listener);
            });
            // Shown, hidden and shown again so that the rebuild runs twice.
            popupMenu.show(invoker, 0, 0);
            popupMenu.setVisible(false);
            popupMenu.show(invoker, 0, 0);
            frame.dispose();

            List<MenuItemWrapper> items = new ArrayList<>();
            MenuExtensions.populateMenuHierarchy(MenuExtensions.wrapJPopupMenu(popupMenu), items);
            // The separator is not counted, which leaves only the Exit item.
            assertEquals(1, items.size());
            // Component 0 is the separator and component 1 the checkable Exit item.
            JMenuItem exit = (JMenuItem) popupMenu.getComponent(1);
            // Two clicks toggle the checkable Swing item on and then off, and the listener is
            // expected to fire both times.
            exit.doClick();
            exit.doClick();
            assertEquals(List.of("EXIT/1", "EXIT/1"), chosen);
        });
    }

    @Test
    void trayMenuIsBuiltOnAPressAndCheckboxesFireOnlyWhenChecked() {
        PopupMenu popupMenu = new PopupMenu();
        TrayIcons.TrayIcon trayIcon = new TrayIcons.TrayIcon("test", popupMenu);
        MenuExtensions.wrapAWTMenu(popupMenu, "tray", trayIcon).addMenuListener(holder -> {
            holder.removeAll();
            holder.addMenu("More", "more", -1);
            holder.addMenuSeparator();
            // The wrapper returned for the item lets it start in the checked state.
            MenuExtensions.addMenuItem(holder, Command.SHOW_MAIN_WINDOW, "", true, listener).setChecked(true);
        });
        // The AWT tray menu is built only on a mouse press, delivered by calling the icon's
        // listeners directly; the icon is never added to a system tray.
        for (MouseListener mouseListener : trayIcon.getMouseListeners()) {
            mouseListener.mousePressed(new MouseEvent(new JButton(), MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, true));
        }

        List<MenuItemWrapper> items = new ArrayList<>();
        MenuExtensions.populateMenuHierarchy(MenuExtensions.wrapAWTMenu(popupMenu, "tray", trayIcon), items);
        // The More submenu and the show item; the separator is skipped.
        assertEquals(2, items.size());
        assertNull(MenuExtensions.getCommand(items.get(0)));
        ((MenuExtensions.MenuWrapper) items.get(0)).addMenuListener(holder -> { });
        // The name given to addMenu becomes the AWT menu's component name.
        assertEquals("more", popupMenu.getItem(0).getName());
        assertEquals(Command.SHOW_MAIN_WINDOW, MenuExtensions.getCommand(items.get(1)));

        CheckboxMenuItem show = (CheckboxMenuItem) popupMenu.getItem(2);
        assertEquals(true, show.getState());
        // Of a deselect followed by a select, only the select is expected to record a choice,
        // unlike the Swing checkable item, which fires both ways.
        show.dispatchEvent(new ItemEvent(show, ItemEvent.ITEM_STATE_CHANGED, show, ItemEvent.DESELECTED));
        show.dispatchEvent(new ItemEvent(show, ItemEvent.ITEM_STATE_CHANGED, show, ItemEvent.SELECTED));
        assertEquals(List.of("SHOW_MAIN_WINDOW/"), chosen);
    }

    @Test
    void flagsAndIndicesConvertBothWays() {
        // Bit i stands for index i: 5 sets bits 0 and 2, and Long.MIN_VALUE sets bit 63, the sign
        // bit.
        assertEquals(Set.of(0, 2, 63), MenuExtensions.getIndicesFromFlags(5L | Long.MIN_VALUE));
        assertEquals(5L | Long.MIN_VALUE, MenuExtensions.getFlagsFromIndices(Set.of(0, 2, 63)));
    }
}
