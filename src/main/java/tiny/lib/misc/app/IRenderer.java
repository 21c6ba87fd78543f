package tiny.lib.misc.app;

import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders adapter rows: declares the row types, inflates a row view for a type, and fills it with
 * data and state.
 */
public interface IRenderer< T > {
	/**
	 * Возвращяет количество различных видов Row. Чаще всего имеем одну строку, но имеется вариант в котором диалог отрисовывается
	 * в другой строке. Либо применяется SelectableList, где отмеченные строки подсвечиваются
	 * */
	public int getViewTypeCount(@NotNull IExAdapter< T > adapter);

	/**
	 * Возвращяет тип текущей строки данных. Какой используется тип для отображения этой строки
	 * 
	 * @param position
	 * @return
	 */
	public int getItemViewType(@NotNull IExAdapter< T > adapter, @NotNull T data, int position);

	/** Создание начального представления объекта */
	@NotNull
	public View inflateView(@NotNull IExAdapter< T > adapter, T data, @Nullable ViewGroup parent, int type);
	/**
	 * Отрисовка представления с данными
	 * @param data - данные для заполнения
	 * @param position - позиция в массиве данных
	 * @param view - контрол
	 * @param state - состояние активности контрола
	 * @param type -  Тип используемой строки
	 */
	public void fillView(@NotNull IExAdapter< T > adapter, @NotNull T data, int position, @NotNull View view, int state, int type);

	/** Возможно варианты отображения больше ниодного, поэтому вам предложено отображение по умолчанию */
	static public class ViewType {
		/** Тип отображения не определен. Либо вас он не интересует*/
		static public final int NONE = 0;
		/** Одиночное отображение в списке*/
		static public final int LIST = 1;
		/** Отображение для комбо бокса*/
		static public final int DROPDOWN = 1 << 1;
		/** Выделяемый объект в списке*/
		static public final int SELECTABLE = 1 << 2;
		/** Перемещаемый объект. Drag and Drop */
		static public final int DRAG_DROP = 1 << 3;

		/**
		 * Worked values: SELECTABLE_LIST is 4|1 = 5, SELECTABLE_DROPDOWN is 4|2 = 6, and
		 * SELECTABLE_DRAG_DROP_LIST is 4|8|1 = 13.
		 */
		static public final int SELECTABLE_LIST = SELECTABLE | LIST;
		static public final int SELECTABLE_DROPDOWN = SELECTABLE | DROPDOWN;
		static public final int SELECTABLE_DRAG_DROP_LIST = SELECTABLE | DRAG_DROP | LIST;
	}

	/** Состояние объекта отображения*/
	static public class ViewState {
		static public final int NONE = 0;
		static public final int SELECTED = 1;
		static public final int DISABLED = 1 << 1;
		static public final int EXPANDED = 1 << 2;
	}
}
