package tiny.lib.misc.app;

import android.database.Cursor;

import org.jetbrains.annotations.NotNull;

/**
 * Представленние для адаптера, при условии что вы используете курсор для данных
 */
public interface ICursorRenderer<T> extends IRenderer<T> {
	/**
	 * Вызывается при проходе по циклу курсора для каждого объекта
	 * @param cursor
	 * @param position
	 * @return
	 */
	@NotNull
	T objectFromCursor(Cursor cursor, int position);
}
