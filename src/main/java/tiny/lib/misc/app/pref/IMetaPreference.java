/*
 * Contract for a preference whose value is read and written generically, the read annotated
 * non-null.
 */
package tiny.lib.misc.app.pref;

import org.jetbrains.annotations.NotNull;

public interface IMetaPreference {

    @NotNull public <T> T getValue();

    public void setValue(Object value);

}
