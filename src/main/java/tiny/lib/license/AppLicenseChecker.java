package tiny.lib.license;

import tiny.lib.misc.licensing.LicenseHelper;

/**
 * Licence states of the app, as the key app reports them.
 */
public class AppLicenseChecker {

    public enum LicenseState {
        NotLicensed(LicenseHelper.KEY_NOT_EXIST),
        NotChecked(LicenseHelper.KEY_NOT_CHECKED),
        Licensed(LicenseHelper.KEY_OK),
        WrongVersion(LicenseHelper.KEY_WRONG_VERSION);

        private final int keyStatus;

        LicenseState(int keyStatus) {
            this.keyStatus = keyStatus;
        }

        /** The LicenseHelper KEY_* code of this state. */
        public int toKeyStatus() {
            return keyStatus;
        }
    }
}
