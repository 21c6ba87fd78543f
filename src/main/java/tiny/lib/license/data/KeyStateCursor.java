package tiny.lib.license.data;

import android.database.MatrixCursor;

import tiny.lib.license.AppLicenseChecker;
import tiny.lib.log.L;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.licensing.LicenseHelper;

/**
 * Key state cursor
 * <ul>
 * <li>Column {@code KEY_VERSION}: version of key data</li>
 * <li>Column {@code KEY_DATA}: formed data</li>
 * <li>Column {@code KEY_DATA_SIGNATURE}: signature of data</li>
 * </ul>
 */
public class KeyStateCursor extends MatrixCursor {
    private static String[] KEY_STATE_COLUMNS = {
            "KEY_VERSION", "KEY_DATA", "KEY_DATA_SIGNATURE"
    };

    private KeyStateCursor(String[] colNames, int numRows) {
        super(colNames, numRows);
    }

    /**
     * Builds a one-row cursor of key version, key data and its signature. The signature is
     * computed over the exact string placed in KEY_DATA, so both must come from the same data
     * value.
     */
    public static KeyStateCursor fromLicenseState(AppLicenseChecker.LicenseState licState) {
        KeyStateCursor curs = new KeyStateCursor(KEY_STATE_COLUMNS, 1);
        String data = LicenseHelper.getKeyData(licState.toKeyStatus());
        L.d("KeyData: '%s', KeyVersion: %d", data, LicenseHelper.getKeyVersion());
        curs.addRow(new Object[]{
                LicenseHelper.getKeyVersion(),
                data,
                LicenseHelper.getKeyDataSign(ExFactory.getContext(), data)
        });
        return curs;
    }
}
