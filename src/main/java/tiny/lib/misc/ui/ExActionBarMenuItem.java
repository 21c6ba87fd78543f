/*
 * Holds the state of one menu entry: ids, title, icon, and the checkable, checked, visible and
 * enabled flags, plus a parent menu and a sub menu. After construction the sub menu is never null,
 * because the main constructor makes an empty one when none is given. The setters for title, icon,
 * checked, visible and enabled store the value and then push it to a MenuInterface if one is
 * registered, so a bound view follows the item. Action views, shortcuts, intents and
 * show-as-action settings are not kept.
 */
package tiny.lib.misc.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.ExFactory;

@Deprecated
public class ExActionBarMenuItem implements MenuItem {


    /**
     * The view bound through registerInterface. While it is null, setters only change the fields.
     */
    private MenuInterface menuInterface;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Only stored and returned here.
     */
    private View mButtonView;

    /**
     * Kept as a String, so a styled CharSequence passed in loses its spans.
     */
    private String title;
    private String titleCondensed;

    private Drawable icon;
    private boolean checkable = false;
    private boolean checked = false;
    private boolean visible = true;
    private boolean enabled = true;

    private int itemId;
    private int groupId;
    /**
     * Reported by getOrder. ExActionBarMenu appends items in call order and does not sort by this
     * value.
     */
    private int order;

    @Nullable
    private ExActionBarMenu parentMenuEx;
    @Nullable
    private ExActionBarMenu subMenuEx;

    /**
     * This constructor can either be standalone objekt or a sub-menu
     *
     * @param parentMenuEx
     * @param subMenuEx
     * @param itemId
     * @param groupId
     * @param order
     */
    public ExActionBarMenuItem(@Nullable ExActionBarMenu parentMenuEx, @Nullable ExActionBarMenu subMenuEx, int itemId, int groupId, int order) {

        this.itemId = itemId;
        this.groupId = groupId;
        this.order = order;

        this.parentMenuEx = parentMenuEx;
        this.subMenuEx = subMenuEx;

        // Maybe its a Objekt or main-Menu. Not a Sub-Menu
        if (this.subMenuEx == null) {
            // The new sub menu takes its context from the parent menu, or from
            // ExFactory.getContext() when there is no parent, so an item can be built on its own.
            Context context;
            if (parentMenuEx != null) context = parentMenuEx.getContext();
            else context = ExFactory.getContext();

            this.subMenuEx = new ExActionBarMenu(context, this);
        }
    }

    public ExActionBarMenuItem(ExActionBarMenu parentMenuEx) {
        this(parentMenuEx, 0, 0, 0);
    }


    public ExActionBarMenuItem(ExActionBarMenu parentMenuEx, int itemId) {
        this(parentMenuEx, itemId, 0, 0);
    }

    public ExActionBarMenuItem(ExActionBarMenu parentMenuEx, int itemId, int groupId) {
        this(parentMenuEx, itemId, groupId, 0);
    }

    /**
     * This constructor can either be standalone objekt or a sub-menu
     *
     * @param parentMenuEx
     * @param itemId
     * @param groupId
     * @param order
     */
    public ExActionBarMenuItem(ExActionBarMenu parentMenuEx, int itemId, int groupId, int order) {
        // Passes null for the sub menu, so the main constructor makes an empty one owned by this
        // item.
        this(parentMenuEx, null, itemId, groupId, order);
    }

    public ExActionBarMenuItem(ExActionBarMenu parentMenuEx, ExActionBarMenu subMenuEx) {
        this(parentMenuEx, subMenuEx, 0, 0, 0);
    }

    public ExActionBarMenuItem(ExActionBarMenu parentMenuEx, ExActionBarMenu subMenuEx, int itemId) {
        this(parentMenuEx, subMenuEx, itemId, 0, 0);
    }

    public ExActionBarMenuItem(ExActionBarMenu parentMenuEx, ExActionBarMenu subMenuEx, int itemId, int groupId) {
        this(parentMenuEx, subMenuEx, itemId, groupId, 0);
    }

    @Override
    public int getItemId() {
        return itemId;
    }

    @Nullable
    public ExActionBarMenu getParentMenu() {
        return parentMenuEx;
    }

    @Override
    public int getGroupId() {
        return groupId;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @NotNull
    @Override
    public MenuItem setTitle(@Nullable CharSequence charSequence) {
        // A null title becomes an empty one by calling this method again with "", which also
        // updates the view.
        if (charSequence != null) {
            this.title = charSequence.toString();

            // Update view if exists
            if (menuInterface != null) menuInterface.setTitle(charSequence.toString());
        } else setTitle("");
        return this;
    }

    @NotNull
    @Override
    public MenuItem setTitle(int titleRes) {
        // Needs a parent menu for its context. An id of 0 gives an empty title rather than keeping
        // the old one.
        if (titleRes != 0)
            setTitle(parentMenuEx.getContext().getString(titleRes));
        else setTitle("");
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @NotNull
    @Override
    public MenuItem setTitleCondensed(@Nullable CharSequence charSequence) {
        // Null is ignored and the earlier condensed title is kept. Unlike the title, this value is
        // not pushed to the view.
        if (charSequence != null) {
            this.titleCondensed = charSequence.toString();
        }
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        return titleCondensed;
    }

    @NotNull
    @Override
    public MenuItem setIcon(Drawable drawable) {
        this.icon = drawable;

        // Update view if exists
        if (menuInterface != null) {
            menuInterface.setIcon(drawable);
        }
        return this;
    }

    @NotNull
    @Override
    public MenuItem setIcon(int iconRes) {
        // Zero leaves the icon as it is, whereas setIcon(null) clears it and passes null to the
        // view.
        if (iconRes != 0) {
            setIcon(parentMenuEx.getContext().getResources().getDrawable(iconRes));
        }
        return this;
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @NotNull
    @Override
    public MenuItem setCheckable(boolean b) {
        // Only the field changes; unlike setChecked, no view update is made.
        this.checkable = b;

        return this;
    }

    @Override
    public boolean isCheckable() {
        return checkable;
    }

    @NotNull
    @Override
    public MenuItem setChecked(boolean b) {
        this.checked = b;

        // Update view if exists
        if (menuInterface != null) menuInterface.setChecked(b);
        return this;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @NotNull
    @Override
    public MenuItem setVisible(boolean b) {
        this.visible = b;

        // Update view if exists
        if (menuInterface != null) menuInterface.setVisible(b);
        return this;
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @NotNull
    @Override
    public MenuItem setEnabled(boolean b) {
        this.enabled = b;

        // Update view if exists
        if (menuInterface != null) menuInterface.setEnabled(b);
        return this;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean hasSubMenu() {
        // True only when the sub menu holds at least one item. An item always has a sub menu
        // object, so null is not what is tested.
        return subMenuEx.size() > 0;
    }

    @Nullable
    @Override
    public ExActionBarMenu getSubMenu() {
        return subMenuEx;
    }

    @NotNull
    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        // Only stored; nothing in this class calls it.
        this.onMenuItemClickListener = onMenuItemClickListener;
        return this;
    }

    @Nullable
    public SubMenu createSubMenu() {
        // Replaces any earlier sub menu, including the empty one from the constructor, with a new
        // empty menu owned by this item. Needs a parent menu for its context.
        subMenuEx = new ExActionBarMenu(parentMenuEx.getContext(), this);
        return subMenuEx;
    }

    public void registerInterface(MenuInterface menuInterface) {
        this.menuInterface = menuInterface;
    }

    public void hidePopup() {
        // Does nothing when no view is registered.
        if (menuInterface != null) menuInterface.hidePopup();
    }

    public boolean hasActivePopUp() {
        // Unlike hidePopup, this requires a registered interface.
        return menuInterface.isPopupShowing();
    }

    public View getButtonView() {
        return mButtonView;
    }

    public void setButtonView(View buttonView) {
        this.mButtonView = buttonView;
    }

    /**
     * The action-view, shortcut and intent methods below keep nothing: getters return false, 0 or
     * null, and setters only return this for chaining.
     */
    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean expandActionView() {
        return false;
    }

    @Nullable
    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Nullable
    @Override
    public View getActionView() {
        return null;
    }

    @Override
    public char getAlphabeticShortcut() {
        return 0;
    }

    @Nullable
    @Override
    public Intent getIntent() {
        return null;
    }

    @Nullable
    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    @Override
    public char getNumericShortcut() {
        return 0;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @NotNull
    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        return this;
    }

    @NotNull
    @Override
    public MenuItem setActionView(int i) {
        return this;
    }

    @NotNull
    @Override
    public MenuItem setActionView(View view) {
        return this;
    }

    @NotNull
    @Override
    public MenuItem setAlphabeticShortcut(char c) {
        return this;
    }

    @NotNull
    @Override
    public MenuItem setIntent(Intent intent) {
        return this;
    }

    @NotNull
    @Override
    public MenuItem setNumericShortcut(char c) {
        return this;
    }

    @NotNull
    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener onActionExpandListener) {
        return this;
    }

    @NotNull
    @Override
    public MenuItem setShortcut(char c, char c1) {
        return this;
    }

    @Override
    public void setShowAsAction(int i) {

    }

    @NotNull
    @Override
    public MenuItem setShowAsActionFlags(int i) {
        return this;
    }
}
