package tiny.lib.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 *  tiny.lib.misc module's resources manager
 */
@Deprecated
@SuppressWarnings({"unused", "WeakerAccess"})
public class MiscResources {

	/**
	 * 尝试通过相对路径去获取bitmap
	 * @param path 相对于类路径下tiny.lib.misc/res/的路径
	 * @return Bitmap instance, or null if might not be decoded
	 */
	public static android.graphics.Bitmap getBitmap(String path) {
		// Reads from the class loader's resources, not Android res. A missing path gives a null
		// stream, and decodeStream then returns null.
		InputStream in = MiscResources.class.getClassLoader().getResourceAsStream("tiny.lib.misc/res/" + path);
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
