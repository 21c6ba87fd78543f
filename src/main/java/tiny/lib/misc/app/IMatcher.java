package tiny.lib.misc.app;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IMatcher<T> extends IRenderer<T> {
	/**
	 * How the constraint is compared with the object.
	 */
	enum MatchKind { ANY, WORD, EXACT };

	/**
	 * Этот интрефейс используется в точках поиске. В реализации вы должны попытаться примерить фразу с объектом
	 * @param constraint фраза для поиска
	 * @param toMatch объект поиска
	 * @param matchAction режим сопоставления
	 * @return удалось ли сопоставить объект с фразой
	 */
	boolean matches(@NotNull T toMatch, @Nullable String constraint, @NotNull MatchKind matchAction);
}
