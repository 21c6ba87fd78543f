package tiny.lib.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
		return BitmapFactory.decodeStream(MiscResources.class.getClassLoader().getResourceAsStream("tiny.lib.misc/res/" + path));
	}
}
