package tiny.lib.misc.app;

/**
 * An object that wraps another one and hands it out.
 */
public interface ExWrapper<T> {
	T getBase();
}
