package tiny.lib.misc.app;

import java.util.Collection;

/**
 * The selection of an adapter's objects, with an "all toggled" state.
 */
public interface ToggleCollection<T> extends Collection<T> {
	void setObjects(Collection<?> items);

	boolean isAllToggled();

	void toggleAll(boolean state);
}
