package tiny.lib.misc.app;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Коллекция в которой можно получить ID объекта или наоборот объект в зависимости от ID
 *
 * @param <T>
 */
public interface IdCollection<T> extends Collection<T> {
	/**
	 * Maps each object to its id and back. FastIdToggleCollection treats id 0 as "no id".
	 */
	public int getIdOfObject(T object);
	@NotNull
	public T getObjectById(int id);
}
