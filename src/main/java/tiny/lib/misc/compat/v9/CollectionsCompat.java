package tiny.lib.misc.compat.v9;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Collections methods that arrived with API 9.
 */
public final class CollectionsCompat {
	private CollectionsCompat() {
	}

	/** A set backed by the given (empty) map, as Collections.newSetFromMap. */
	@NotNull
	public static <E> Set<E> newSetFromMap(@NotNull Map<E, Boolean> map) {
		return Collections.newSetFromMap(map);
	}
}
