package tiny.lib.misc.app;

import android.view.View;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Direct children only, with no recursion, and the list is never null.
 */
public interface IViewGroup {
	/**
	 * Метод возвращяет непосредственных детей выбранного представления. Не рекурсивно, а непосредственно
	 * @return лист из детей
	 */
	@NotNull
	List<View> getChildren();
}
