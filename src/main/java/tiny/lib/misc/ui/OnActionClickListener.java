package tiny.lib.misc.ui;

import android.view.MenuItem;

/**
 * Interface definition for a callback to be invoked when an item in this
 * ExActionBar has been clicked.
 */
@Deprecated
public interface OnActionClickListener {

    /**
     * Callback method to be invoked when an item in this ExActionBar has been clicked.
     *
     * @param item The MenuItem that was clicked
     */
    public void onClick(MenuItem item);
}
