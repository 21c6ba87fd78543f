/*
 * Looks up preferences on a screen by string key or integer id, both annotated non-null.
 */
package tiny.lib.misc.app.pref;

import org.jetbrains.annotations.NotNull;

public interface IPreferenceScreen {

    @NotNull
    public IMetaPreference findPreference(String key);

    @NotNull
    public IMetaPreference findPreferenceById(int id);
}
