/*
 * Keeps menu items in an ArrayList in the order they were added and serves them through the Menu
 * and SubMenu interfaces, so one class can be a top-level menu or a sub menu hanging off an item.
 * Each add variant builds an ExActionBarMenuItem whose parent is this menu, sets its title and
 * appends it. Group operations loop over the list and compare group ids. A sub menu keeps a
 * reference back to the item that owns it, and its setIcon calls are forwarded to that item.
 * Shortcut and qwerty methods do nothing or return false, and addIntentOptions throws.
 */
package tiny.lib.misc.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Deprecated
public class ExActionBarMenu implements Menu, SubMenu, Iterable<ExActionBarMenuItem> {
    private Context mContext;

    /**
     * Items in the order they were added. The order argument of add is stored on the item but
     * never used to sort this list.
     */
    private ArrayList<ExActionBarMenuItem> menuItemExes;
    private String headerTitle;
    private Drawable headerIcon;
    /**
     * Only the (Context, boolean) constructor sets this; the other constructor leaves it false.
     */
    private boolean isTopLevel;

    // If its a submenu of some, containes its item
    @Nullable
    private ExActionBarMenuItem thisItemEx;

    /**
     * Builds a menu with no owning item. The null resolves to the item-taking constructor, since
     * null cannot be a boolean.
     */
    public ExActionBarMenu(Context context, boolean isTopLevel) {
        this(context, null);
        this.isTopLevel = isTopLevel;
    }

    public ExActionBarMenu(Context context, @Nullable ExActionBarMenuItem thisItemEx) {
        this.thisItemEx = thisItemEx;
        this.mContext = context;
        this.menuItemExes = new ArrayList<ExActionBarMenuItem>();
    }

    public boolean isToplevel() {
        return isTopLevel;
    }

    @Override
    @NotNull
    public MenuItem add(CharSequence charSequence) {
        // The new item takes this menu as its parent, so resource titles and icons set on it are
        // resolved through this menu's context.
        ExActionBarMenuItem item = new ExActionBarMenuItem(this);
        item.setTitle(charSequence);
        menuItemExes.add(item);

        return item;
    }

    @Override
    @NotNull
    public MenuItem add(int titleRes) {
        ExActionBarMenuItem item = new ExActionBarMenuItem(this);
        item.setTitle(titleRes);
        menuItemExes.add(item);

        return item;
    }

    @Override
    @NotNull
    public MenuItem add(int groupId, int itemId, int order, CharSequence charSequence) {
        // Menu.add takes (groupId, itemId, order). The item constructor takes itemId first, which
        // is why itemId comes before groupId.
        ExActionBarMenuItem item = new ExActionBarMenuItem(this, itemId, groupId, order);
        item.setTitle(charSequence);
        menuItemExes.add(item);
        return item;
    }

    @Override
    @NotNull
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        // Same argument swap as above. titleRes is a string resource id for the title.
        ExActionBarMenuItem item = new ExActionBarMenuItem(this, itemId, groupId, order);
        item.setTitle(titleRes);
        menuItemExes.add(item);
        return item;
    }

    @Nullable
    @Override
    public SubMenu addSubMenu(CharSequence charSequence) {
        // The sub menu is created first with no owner, then linked to the item with setItem,
        // because each needs the other to exist. The item keeps this sub menu instead of making
        // its own.
        ExActionBarMenu subMenu = new ExActionBarMenu(getContext(), false);
        ExActionBarMenuItem item = new ExActionBarMenuItem(this, subMenu);
        subMenu.setItem(item);

        item.setTitle(charSequence);
        menuItemExes.add(item);
        return item.getSubMenu();
    }

    private void setItem(ExActionBarMenuItem item) {
        thisItemEx = item;
    }

    @Nullable
    @Override
    public SubMenu addSubMenu(int titleRes) {
        // The item is built with its own empty sub menu. createSubMenu then replaces it with a
        // fresh one owned by the item, and that fresh one is returned.
        ExActionBarMenuItem item = new ExActionBarMenuItem(this);
        item.setTitle(titleRes);
        menuItemExes.add(item);

        return item.createSubMenu();
    }

    @Nullable
    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence charSequence) {
        ExActionBarMenuItem item = new ExActionBarMenuItem(this, itemId, groupId, order);
        item.setTitle(charSequence);
        menuItemExes.add(item);
        return item.createSubMenu();
    }

    @Nullable
    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        ExActionBarMenuItem item = new ExActionBarMenuItem(this, itemId, groupId, order);
        item.setTitle(titleRes);
        menuItemExes.add(item);
        return item.createSubMenu();
    }

    @Override
    public int addIntentOptions(int i, int i1, int i2, ComponentName componentName, Intent[] intents, Intent intent, int i3, MenuItem[] menuItems) {
        throw new RuntimeException("addIntentOptions not implemented!");
    }

    @Override
    public void clearHeader() {

    }

    @Override
    public void close() {

    }

    @Override
    public void removeItem(int id) {
        // Only the first item with this id is removed. If none matches, found stays null and
        // remove(null) leaves the list unchanged, since the add methods never store null.
        ExActionBarMenuItem found = null;
        for (ExActionBarMenuItem item : menuItemExes) {
            if (item.getItemId() == id) {
                found = item;
                break;
            }
        }
        menuItemExes.remove(found);
    }

    public void removeItem(ExActionBarMenuItem item) {
        menuItemExes.remove(item);
    }

    @Override
    public void removeGroup(int i) {
        // Matches are gathered first and removed after the loop, because removing inside a
        // for-each over the ArrayList would throw ConcurrentModificationException.
        ArrayList<ExActionBarMenuItem> removeListEx = new ArrayList<ExActionBarMenuItem>();
        for (ExActionBarMenuItem item : menuItemExes) {
            if (item.getGroupId() == i) removeListEx.add(item);
        }
        for (ExActionBarMenuItem item : removeListEx) {
            menuItemExes.remove(item);
        }
    }

    @Override
    public void clear() {
        // Removing from the last index down means no remaining element has to shift on each
        // removal.
        for (int i = menuItemExes.size() - 1; i >= 0; i--) {
            menuItemExes.remove(i);
        }
    }

    @Override
    public void setGroupCheckable(int i, boolean b, boolean b1) {
        for (ExActionBarMenuItem item : menuItemExes) {
            // Only the checkable flag is set; the exclusive flag b1 is not stored.
            if (item.getGroupId() == i) item.setCheckable(b);
        }
    }

    @Override
    public void setGroupVisible(int i, boolean b) {
        for (ExActionBarMenuItem item : menuItemExes) {
            if (item.getGroupId() == i) item.setVisible(b);
        }
    }

    @Override
    public void setGroupEnabled(int i, boolean b) {

        for (ExActionBarMenuItem item : menuItemExes) {
            if (item.getGroupId() == i) item.setEnabled(b);
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (ExActionBarMenuItem item : menuItemExes) {
            // Returns true as soon as one item is visible; an empty menu gives false.
            if (item.isVisible()) return true;
        }
        return false;
    }

    @Nullable
    @Override
    public MenuItem findItem(int i) {
        // Returns the first item in this menu whose id matches, or null. Items inside sub menus
        // are not searched.
        for (ExActionBarMenuItem item : menuItemExes) {
            if (item.getItemId() == i) return item;
        }
        return null;
    }

    @Override
    public int size() {
        return menuItemExes.size();
    }

    @Override
    public boolean isShortcutKey(int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int i, int i1) {
        return false;
    }

    @Override
    public boolean performShortcut(int i, KeyEvent keyEvent, int i1) {
        return false;
    }

    @Override
    public void setQwertyMode(boolean b) {

    }

    @NotNull
    @Override
    public ExActionBarMenuItem getItem(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return menuItemExes.get(index);
    }

    @NotNull
    @Override
    public SubMenu setHeaderTitle(int i) {
        // A resource id of 0 is ignored and the earlier title is kept.
        if (i != 0) {
            headerTitle = getContext().getString(i);
        }
        return this;
    }

    @NotNull
    @Override
    public SubMenu setHeaderTitle(@Nullable CharSequence charSequence) {
        // Null leaves the earlier title in place.
        if (charSequence != null) {
            headerTitle = charSequence.toString();
        }
        return this;
    }

    @NotNull
    @Override
    public SubMenu setHeaderIcon(int i) {
        // Zero leaves the earlier icon. Resources.getDrawable(int) loads the drawable without a
        // theme.
        if (i != 0) {
            headerIcon = getContext().getResources().getDrawable(i);
        }
        return this;
    }

    @NotNull
    @Override
    public SubMenu setHeaderIcon(Drawable drawable) {
        headerIcon = drawable;
        return this;
    }

    @NotNull
    @Override
    public SubMenu setHeaderView(View view) {
        // The view is not kept; this menu is only returned for chaining.
        return this;
    }

    @NotNull
    @Override
    public SubMenu setIcon(int i) {
        if (i != 0) {
            // Forwards to the owning item, so thisItemEx must be set, as it is for sub menus made
            // by addSubMenu or by an item.
            thisItemEx.setIcon(i);
        }
        return this;
    }

    @NotNull
    @Override
    public SubMenu setIcon(Drawable drawable) {
        thisItemEx.setIcon(drawable);
        return this;
    }

    @Nullable
    @Override
    public ExActionBarMenuItem getItem() {
        return thisItemEx;
    }

    public Context getContext() {
        return mContext;
    }

    @NotNull
    @Override
    public Iterator<ExActionBarMenuItem> iterator() {
        // This is the list's own iterator, so remove() on it removes from this menu. Changing the
        // menu during iteration makes the iterator fail fast.
        return menuItemExes.iterator();
    }
}
