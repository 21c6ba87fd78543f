package tiny.lib.misc.app;

/**
 * An activity that ExActivityStack records: it keeps an instance id across recreation and tells
 * whether it is paused or destroyed.
 */
public interface IMiscActivity {
	int getActivityInstanceId();

	boolean isPaused();

	boolean isDestroyed();
}
