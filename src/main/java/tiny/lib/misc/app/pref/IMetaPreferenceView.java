/*
 * Contract for a preference component that exposes its View and visibility.
 */
package tiny.lib.misc.app.pref;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public interface IMetaPreferenceView {

    @NotNull
    public View getView();

    public boolean isVisible();
}
