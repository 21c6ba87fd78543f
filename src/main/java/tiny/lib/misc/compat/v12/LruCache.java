package tiny.lib.misc.compat.v12;

/**
 * LruCache on every API level (android.util.LruCache exists only from API 12); the support
 * library's copy does the work.
 */
public class LruCache<K, V> extends android.support.v4.util.LruCache<K, V> {

	public LruCache(int maxSize) {
		super(maxSize);
	}
}
