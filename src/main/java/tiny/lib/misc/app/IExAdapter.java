package tiny.lib.misc.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.misc.utils.ROList;

/**
 * ExAdapter - это класс который позволяет расширить штатный адаптер и дать ему новые возможности. Данный класс сделан с учетом
 * того что все адаптеры для списка должны отрисовываться всего лишь с помощью 2х строк. Хотя мы имеем кучу паттернов для рендеринга
 * таких строк, которые позволяют расширить возможности. Однако в основном это преследуют цели:
 *  - Отсечение лишних обновлений
 *  - группировка строк
 *  
 *  При этом каждая строка в списке непосредственно должна быть отрисована в 2 строки. Это сделано в паттерне ExViewHolder
 *  
 *  Не забывайте что наследник адаптер примет на себя множество интерфейсов и его функциональность будет заметно шире нежели сам ExAdapter 
 */
public interface IExAdapter< T > {
	//////////////////////////////////////////////////////
	// Получение данных
	/**
	 * Данный метод возвращает ридонли данные из адаптера
	 * В случае курсора они будут закастованы в объекты
	 * @return
	 */
	@NotNull
	ROList<T> getItems();
	/**
	 * The adapter's type, paired with getType().
	 */
	public void setType(int type);

	//////////////////////////////////////////////////////
	// Методы Adapter
	public int getCount();
	@Nullable
	public T getItem(int position);
	public long getItemId(int position);
	public int getItemViewType(int position);
	@Nullable
	public View getView(int position, View convertView, ViewGroup parent);
	public int getViewTypeCount();
	/**
	 * ExViewHolder inflates rows with getLayoutInflater(parent) and takes its wrapper context from
	 * getContext(), so both must work before any row is built.
	 */
	public LayoutInflater getLayoutInflater();
	@Nullable
	public View getDropDownView(int position, View convertView, ViewGroup parent);

	///////////////////////////////////////////////////
	// Состояния
	public void disableItem(int position, boolean disable);
	public void disableItem(@NotNull T object, boolean disable);
	public boolean isDisabled(int position);
	public boolean isDisabled(T object);
	public boolean isSelected(int position);
	public boolean isSelected(@NotNull T object);
	public void selectItem(int position, boolean select);
	public void selectItem(@NotNull T object, boolean select);
	public void expandItem(int position, boolean expand);
	public void expandItem(@NotNull T object, boolean expand);
	public boolean isExpanded(int position);
	public boolean isExpanded(T object);
	public void clearSelection();
	/**
	 * Выделяет все элементы списка
	 */
	public void selectAll();
	public int getSelectedCount();
	public int getState(T object);
	public int getType();
	
	///////////////////////////////////////////////////
	// События
	/**
	 * Вызывает событие обновления данных в адаптере
	 */
	public void notifyDataSetChanged();

	/**
	 * Сообщить что все данные в адаптере изменились
	 */
	public void notifyDataSetInvalidated();
	@NotNull
	public <S extends IRenderer<T>> S getRenderer();
	/**
	 * Переключение элемента списка
	 * @param position
	 */
	public void toggleItem(int position);
	@NotNull
	public Collection<T> getSelected();
	@Nullable
	public CharSequence getSearchConstraint();
	
	/**
	 * Возвращяет контекст для текущего адаптера. Если адаптры содержат мнлго под адаптров, то это должно быть переопределено
	 * @return
	 */
	Context getContext();
	/**
	 * Валидайтор т.к. групп адаптер содержит несколько подадаптеров, то для каждого view нужно определяет для кого она относится
	 */
	Context getContext(View view);
	
	Filter getFilter();
	/**
	 * Group adapters should return the inflater of the sub-adapter that owns the view.
	 */
	LayoutInflater getLayoutInflater(View view);
}
