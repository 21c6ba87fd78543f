/*
 * Preference that also reads and writes its value as a string.
 */
package tiny.lib.misc.app.pref;

import org.jetbrains.annotations.NotNull;

public interface IPrimitiveStringPreference extends IMetaPreference {

    @NotNull
    String getString();

    public void setString(String value);

}
