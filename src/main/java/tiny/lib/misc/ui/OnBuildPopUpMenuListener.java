package tiny.lib.misc.ui;

import android.view.MenuItem;

/**
 * This listener will be apply when making popup menu.
 */
@Deprecated
public interface OnBuildPopUpMenuListener {

    /**
     * Called for the menu you build.
     *
     * @param selectedItem the menu item.
     */
    void OnBuildPopUpMenu(MenuItem selectedItem);
}
