/*
 * Lets an item push its title, icon, checked, visible and enabled state to its bound view, and
 * query or close that view's popup.
 */
package tiny.lib.misc.ui;

import android.graphics.drawable.Drawable;

import org.jetbrains.annotations.NotNull;

@Deprecated
public interface MenuInterface {
    public void setTitle(String title);
    public void setIcon(Drawable icon);
    public void setChecked(boolean checked);
    public void setVisible(boolean visible);
    public void setEnabled(boolean enabled);
    public void hidePopup();
    public boolean isPopupShowing();

    @NotNull
    ExActionBarMenuItem getMenuItem();
}
