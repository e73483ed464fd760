/*
 * Puts Swing menus (JMenuBar, JPopupMenu, JMenu, JMenuItem) and AWT menus (Menu, MenuItem,
 * CheckboxMenuItem) behind one set of interfaces, so callers can build, walk and update a menu
 * without knowing which toolkit backs it. Three entry points return holder wrappers: wrapJMenuBar,
 * wrapJPopupMenu and wrapAWTMenu. A holder's addMenu or addMenuItem creates the native component,
 * attaches it and returns a new wrapper around it; getItem also builds a new wrapper on each call,
 * so wrappers hold no state beyond a reference and one component can have many wrappers. A menu's
 * tag is kept in the component's name, and each item carries a command string of the form
 * "Command" or "Command:argument", which getCommand and getCommandArgument parse back.
 */
package com.zalsalor.client;

import com.zalsalor.Extensions;

import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class MenuExtensions {
    /**
     * Operations on a single entry. Because it extends MenuComponentWrapper, any item can be
     * walked as a subtree; plain items report zero children.
     */
    public interface MenuItemWrapper extends MenuComponentWrapper {
        String getCommandString();

        void setEnabled(boolean enabled);

        void setChecked(boolean checked);

        void addActionListener(ActionListener listener);
    }

    /**
     * Minimal traversal contract used by populateMenuHierarchy; getItem may return null for
     * entries that have no item wrapper, such as separators.
     */
    public interface MenuComponentWrapper {
        int getItemCount();

        MenuItemWrapper getItem(int index);
    }

    /**
     * A submenu is both an item (enable state, command) and a container that accepts items,
     * separators and further submenus.
     */
    public interface MenuWrapper
        extends MenuItemWrapper, MenuItemHolderWrapper {
    }

    /**
     * Default leaf behaviour: no children, so getItem throws for every index. The menu wrappers
     * override both methods.
     */
    private static abstract class AbstractMenuItemWrapper
        implements MenuItemWrapper {
        public int getItemCount() {
            return 0;
        }

        public MenuItemWrapper getItem(int index) {
            throw new IndexOutOfBoundsException();
        }
    }

    private static class JMenuItemWrapper
        extends AbstractMenuItemWrapper
        implements MenuItemWrapper {
        private JMenuItem menuItem;

        private JMenuItemWrapper(JMenuItem menuItem) {
            this.menuItem = menuItem;
        }

        public void setEnabled(boolean enabled) {
            menuItem.setEnabled(enabled);
        }

        public void setChecked(boolean checked) {
            menuItem.setSelected(checked);
        }

        public String getCommandString() {
            // Any NullPointerException while reading the model's command becomes a null command
            // string, which getCommand in turn reports as null.
            try {
                return menuItem.getModel().getActionCommand();
            }
            catch (NullPointerException e) {
                return null;
            }
        }

        public void addActionListener(ActionListener listener) {
            menuItem.addActionListener(listener);
        }
    }

    private static class AWTMenuItemWrapper
        extends AbstractMenuItemWrapper
        implements MenuItemWrapper {
        private MenuItem menuItem;

        private AWTMenuItemWrapper(MenuItem menuItem) {
            this.menuItem = menuItem;
        }

        public void setEnabled(boolean enabled) {
            menuItem.setEnabled(enabled);
        }

        public void setChecked(boolean checked) {
            // Do nothing - checkbox menu items should override this
        }

        public String getCommandString() {
            // AWT's getActionCommand falls back to the label when no command was set. Without this
            // check a submenu would report its label as a command.
            if (menuItem instanceof Menu) {
                return null;
            }

            return menuItem.getActionCommand();
        }

        public void addActionListener(ActionListener listener) {
            menuItem.addActionListener(listener);
        }
    }

    private static class AWTCheckboxMenuItemWrapper
        extends AWTMenuItemWrapper
    {
        /**
         * Typed copy of the same item the superclass holds, so setState and addItemListener need
         * no cast.
         */
        private CheckboxMenuItem menuItem;

        private AWTCheckboxMenuItemWrapper(CheckboxMenuItem menuItem) {
            super(menuItem);
            this.menuItem = menuItem;
        }

        @Override
        public void setChecked(boolean checked) {
            menuItem.setState(checked);
        }

        @Override
        public void addActionListener(final ActionListener listener) {
            // A CheckboxMenuItem reports toggles as ItemEvents rather than ActionEvents. The
            // listener runs only when the item becomes checked, and it gets a null event, so
            // unchecking fires nothing and listeners must not read the event.
            menuItem.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        listener.actionPerformed(null);
                    }
                }
            });
        }
    }

    private static class JMenuWrapper
        extends JMenuItemWrapper
        implements MenuWrapper {
        private JMenu menu;

        private JMenuWrapper(JMenu menu, String tag) {
            super(menu);
            this.menu = menu;
            // The tag lives in the component name; removeMenu and the visibility callback read it
            // back from there.
            this.menu.setName(tag);
        }

        public MenuWrapper addMenu(String text, String tag, int indexToAddAt) {
            JMenu newMenu = new JMenu(text);
            newMenu.setName(tag);
            // An index of -1 appends. Any other value is passed to insert as the position among
            // existing entries.
            if (indexToAddAt == -1) {
                menu.add(newMenu);
            } else {
                menu.insert(newMenu, indexToAddAt);
            }
            return wrapJMenu(newMenu, tag);
        }

        public void removeAll() {
            menu.removeAll();
        }

        public void addMenuSeparator() {
            menu.addSeparator();
        }

        public void addMenuListener(final MenuVisibilityListener listener) {
            menu.addMenuListener(new MenuListener() {
                // Fires when the menu is selected, before its popup shows, so the listener can
                // rebuild or enable items. Passing the current name keeps the tag on the new
                // wrapper.
                public void menuSelected(MenuEvent e) {
                    listener.menuMayBecomeVisible(wrapJMenu(menu, menu.getName()));
                }

                public void menuDeselected(MenuEvent e) {
                }

                public void menuCanceled(MenuEvent e) {
                }
            });
        }

        public MenuItemWrapper addMenuItem(String commandString, boolean checkable, MenuItemListener listener, String text) {
            JMenuItem newMenuItem = createJMenuItem(commandString, checkable, listener, text);
            menu.add(newMenuItem);
            return wrapJMenuItem(newMenuItem);
        }

        public int getItemCount() {
            return menu.getItemCount();
        }

        public MenuItemWrapper getItem(int index) {
            // JMenu.getItem gives null for a separator, which yields null so traversal skips it.
            JMenuItem item = menu.getItem(index);
            return item == null ? null : wrapJMenuItem(item);
        }

        /**
         * Only the menu bar holder can remove menus by tag; submenus and popups reject the call.
         */
        public void removeMenu(String tag) {
            throw new UnsupportedOperationException("This method can only be called to remove top-level menus from the Menu Bar");
        }
    }

    private static class AWTMenuWrapper
        extends AWTMenuItemWrapper
        implements MenuWrapper {
        private Menu menu;
        /**
         * AWT menus have no open event, so a mouse press on this tray icon stands in for one.
         * Submenus made through addMenu inherit it.
         */
        private TrayIcons.TrayIcon trayIcon;

        private AWTMenuWrapper(Menu menu, String tag, TrayIcons.TrayIcon trayIcon) {
            super(menu);
            this.menu = menu;
            this.menu.setName(tag);
            this.trayIcon = trayIcon;
        }

        public MenuWrapper addMenu(String text, String tag, int indexToAddAt) {
            Menu newMenu = new Menu(text);
            newMenu.setName(tag);
            if (indexToAddAt == -1) {
                menu.add(newMenu);
            } else {
                menu.insert(newMenu, indexToAddAt);
            }
            return wrapAWTMenu(newMenu, tag, trayIcon);
        }

        public void removeAll() {
            menu.removeAll();
        }

        public void addMenuSeparator() {
            menu.addSeparator();
        }

        public void addMenuListener(final MenuVisibilityListener listener) {
            // Every mouse press on the tray icon triggers the listener, not only the presses that
            // open the menu.
            trayIcon.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    listener.menuMayBecomeVisible(wrapAWTMenu(menu, menu.getName(), trayIcon));
                }
            });
        }

        public MenuItemWrapper addMenuItem(String commandString, boolean checkable, MenuItemListener listener, String text) {
            // The command is set before addListener wraps the item, and the returned wrapper is a
            // second instance around the same item.
            MenuItem item = checkable ? new CheckboxMenuItem(text) : new MenuItem(text);
            item.setActionCommand(commandString);
            addListener(wrapAWTMenuItem(item, trayIcon), listener);
            menu.add(item);

            return wrapAWTMenuItem(item, trayIcon);
        }

        public int getItemCount() {
            return menu.getItemCount();
        }

        public MenuItemWrapper getItem(int index) {
            return wrapAWTMenuItem(menu.getItem(index), trayIcon);
        }

        public void removeMenu(String tag) {
            throw new UnsupportedOperationException("This method can only be called to remove top-level menus from the Menu Bar");
        }
    }

    public interface MenuVisibilityListener {
        /**
         * The holder is a fresh wrapper around the menu about to show, ready for removeAll and
         * addMenuItem to rebuild its contents.
         */
        void menuMayBecomeVisible(MenuItemHolderWrapper holder);
    }

    public interface MenuItemHolderWrapper
        extends MenuHolderWrapper {
        /**
         * commandString is stored as the item's action command. When checkable is true a checkbox
         * item is created, and the listener gets the item's wrapper when it is chosen.
         */
        MenuItemWrapper addMenuItem(String commandString, boolean checkable, MenuItemListener listener, String text);

        void addMenuSeparator();

        void removeAll();

        void addMenuListener(MenuVisibilityListener listener);
    }

    public interface MenuHolderWrapper
        extends MenuComponentWrapper {
        /**
         * indexToAddAt of -1 appends; other values insert at that position.
         */
        MenuWrapper addMenu(String text, String tag, int indexToAddAt);

        void removeMenu(String tag);
    }

    /**
     * Holder for a menu bar. Only top-level menus are exposed, and the bar is revalidated after
     * each add or remove so its layout picks up the change.
     */
    public static MenuHolderWrapper wrapJMenuBar(final JMenuBar menuBar) {
        return new MenuHolderWrapper() {
            public MenuWrapper addMenu(String text, String tag, int indexToInsertAt) {
                JMenu newMenu = new JMenu(text);
                newMenu.setName(tag);
                if (indexToInsertAt == -1) {
                    menuBar.add(newMenu);
                } else {
                    // Container.add with an index places the menu at that position among the bar's
                    // children.
                    menuBar.add(newMenu, indexToInsertAt);
                }
                menuBar.revalidate();
                return wrapJMenu(newMenu, tag);
            }

            public int getItemCount() {
                return menuBar.getMenuCount();
            }

            public MenuItemWrapper getItem(int index) {
                JMenu requestedMenu = menuBar.getMenu(index);
                return wrapJMenu(requestedMenu, requestedMenu.getName());
            }

            public void removeMenu(String tag) {
                // Removes the first menu whose name equals the tag and then stops. Menus with a
                // null name never match, and an unmatched tag changes nothing.
                for (int i = 0; i < menuBar.getMenuCount(); i++) {
                    String menuTag = menuBar.getMenu(i).getName();
                    if (menuTag != null && menuTag.equals(tag)) {
                        menuBar.remove(i);
                        menuBar.revalidate();
                        break;
                    }
                }
            }
        };
    }

    public static MenuItemHolderWrapper wrapJPopupMenu(final JPopupMenu menu) {
        return new MenuItemHolderWrapper() {
            public MenuWrapper addMenu(String text, String tag, int indexToInsertAt) {
                JMenu newMenu = new JMenu(text);
                newMenu.setName(tag);
                if (indexToInsertAt == -1) {
                    menu.add(newMenu);
                } else {
                    menu.insert(newMenu, indexToInsertAt);
                }
                return wrapJMenu(newMenu, tag);
            }

            public void removeAll() {
                menu.removeAll();
            }

            public void addMenuSeparator() {
                menu.addSeparator();
            }

            public MenuItemWrapper addMenuItem(String commandString, boolean checkable, MenuItemListener listener, String text) {
                JMenuItem newMenuItem = createJMenuItem(commandString, checkable, listener, text);
                menu.add(newMenuItem);
                return wrapJMenuItem(newMenuItem);
            }

            public int getItemCount() {
                // Counts every child component, separators included, so getItem can return null
                // for some indices below this count.
                return menu.getComponentCount();
            }

            public MenuItemWrapper getItem(int index) {
                Component item = menu.getComponent(index);
                // Non-item children such as separators yield null, which populateMenuHierarchy
                // skips.
                return item instanceof JMenuItem ? wrapJMenuItem((JMenuItem) item) : null;
            }

            public void removeMenu(String tag) {
                throw new UnsupportedOperationException("This method can only be called to remove top-level menus from the Menu Bar");
            }

            public void addMenuListener(final MenuVisibilityListener listener) {
                menu.addPopupMenuListener(new PopupMenuListener() {
                    // Runs just before the popup shows, giving the listener a chance to refresh
                    // items.
                    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                        listener.menuMayBecomeVisible(wrapJPopupMenu(menu));
                    }

                    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    }

                    public void popupMenuCanceled(PopupMenuEvent e) {
                    }
                });
            }
        };
    }

    private static MenuItemWrapper wrapJMenuItem(JMenuItem menuItem) {
        // A JMenu gets a menu wrapper so traversal descends into it, keeping the tag in its name.
        return menuItem instanceof JMenu ?
            wrapJMenu((JMenu) menuItem, menuItem.getName()) :
            new JMenuItemWrapper(menuItem);
    }

    private static MenuItemWrapper wrapAWTMenuItem(MenuItem menuItem, TrayIcons.TrayIcon trayIcon) {
        // Menu and CheckboxMenuItem both extend MenuItem, so they are tested before the plain
        // case. AWT separators are plain items labelled "-", and they map to null so traversal
        // skips them. A submenu keeps its tag and the parent's tray icon.
        if (menuItem instanceof Menu) {
            return wrapAWTMenu((Menu) menuItem, menuItem.getName(), trayIcon);
        } else if (menuItem instanceof CheckboxMenuItem) {
            return new AWTCheckboxMenuItemWrapper((CheckboxMenuItem) menuItem);
        }
        else if ("-".equals(menuItem.getLabel())) {
            return null;
        }
        else {
            return new AWTMenuItemWrapper(menuItem);
        }
    }

    private static MenuWrapper wrapJMenu(JMenu menu, String tag) {
        return new JMenuWrapper(menu, tag);
    }

    /**
     * Public entry point for a tray menu; the tray icon supplies the visibility events for
     * addMenuListener.
     */
    public static MenuWrapper wrapAWTMenu(Menu menu, String tag, TrayIcons.TrayIcon trayIcon) {
        return new AWTMenuWrapper(menu, tag, trayIcon);
    }

    /**
     * Used by JMenuWrapper and the popup holder. A JCheckBoxMenuItem still fires ActionEvents, so
     * here the listener runs on both check and uncheck, unlike the AWT checkbox path.
     */
    private static JMenuItem createJMenuItem(String commandString, boolean checkable, MenuItemListener listener, String text) {
        JMenuItem item = checkable ? new JCheckBoxMenuItem(text) : new JMenuItem(text);
        item.setActionCommand(commandString);
        addListener(wrapJMenuItem(item), listener);
        return item;
    }

    public interface MenuItemListener {
        void menuItemSelected(MenuItemWrapper menuItem);
    }

    public static MenuItemWrapper addMenuItem(MenuItemHolderWrapper menu, Command command, String commandArgument, boolean checkable, MenuItemListener listener) {
        // The label comes from ClientExtensions.tryGetCommandText for this command and argument.
        return addMenuItem(menu, command, commandArgument, checkable, listener, ClientExtensions.tryGetCommandText(command, commandArgument, false));
    }

    public static MenuItemWrapper addMenuItem(MenuItemHolderWrapper menu, Command command, String commandArgument, boolean checkable, MenuItemListener listener, String text) {
        // Builds the command string. For a command C, argument "5" gives "C:5", and a null or
        // empty argument gives just "C".
        return menu.addMenuItem(command + (Extensions.isNullOrEmpty(commandArgument) ? "" : ":" + commandArgument), checkable, listener, text);
    }

    private static String[] getCommandComponents(MenuItemWrapper menuItem) {
        try {
            // The limit of 2 splits only at the first colon, so "C:a:b" yields ["C", "a:b"] and
            // the argument keeps its colons. A null command string surfaces as a
            // NullPointerException and becomes null.
            return menuItem.getCommandString().split(":", 2);
        }
        catch (NullPointerException e) {
            return null;
        }
    }

    public static Command getCommand(MenuItemWrapper menuItem) {
        try {
            // Null components cause a NullPointerException on indexing, which becomes a null
            // result. An unknown name makes Enum.valueOf throw IllegalArgumentException, which is
            // not caught here.
            return Command.valueOf(getCommandComponents(menuItem)[0]);
        }
        catch (NullPointerException e) {
            return null;
        }
    }

    public static String getCommandArgument(MenuItemWrapper menuItem) {
        String[] commandComponents = getCommandComponents(menuItem);
        // Returns "" when the string has no colon, so "C" gives "". The item must have a command
        // string, because a null component array is indexed without a check.
        return commandComponents.length > 1 ? commandComponents[1] : "";
    }

    private static void addListener(final MenuItemWrapper menuItem, final MenuItemListener listener) {
        // The captured wrapper is passed to the listener, so it may differ from the instance the
        // caller got back from addMenuItem.
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listener.menuItemSelected(menuItem);
            }
        });
    }

    /**
     * Depth-first pre-order: each parent is added before its children. Null children and their
     * subtrees are skipped, recursion stops at leaves because they report zero items, and the list
     * is appended to, never cleared.
     */
    public static void populateMenuHierarchy(MenuComponentWrapper root, List<? super MenuItemWrapper> menuItemList) {
        for (int i = 0; i < root.getItemCount(); i++) {
            MenuItemWrapper child = root.getItem(i);
            if (child != null) {
                menuItemList.add(child);
                populateMenuHierarchy(child, menuItemList);
            }
        }
    }

    /**
     * Collects the positions of set bits. For example flags 5 (binary 101) gives {0, 2}; bit 63 is
     * included because 1L << 63 is negative but nonzero.
     */
    public static Set<Integer> getIndicesFromFlags(long flags) {
        Set<Integer> indices = new HashSet<Integer>();
        for (int i = 0; i < Long.SIZE; i++) {
            if ((flags & (1L << i)) != 0) {
                indices.add(i);
            }
        }
        return indices;
    }

    /**
     * Inverse of getIndicesFromFlags: {0, 2} gives 5. Java uses only the low six bits of a long
     * shift count, so index 64 sets bit 0, and a null element fails when it is unboxed.
     */
    public static long getFlagsFromIndices(Set<Integer> indices) {
        long flags = 0;
        for (Iterator<Integer> indicesIterator = indices.iterator(); indicesIterator.hasNext();) {
            flags |= (1L << indicesIterator.next());
        }
        return flags;
    }
}
