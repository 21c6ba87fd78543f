package tiny.lib.misc.app;

/**
 * Marks an adapter whose changes can be observed (BaseAdapter's data-set observers).
 */
public interface IAdapterObserver {
}
