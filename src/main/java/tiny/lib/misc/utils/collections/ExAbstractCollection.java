package tiny.lib.misc.utils.collections;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.RandomAccess;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base for the extended collections: subclasses supply size() and iterator(), and everything else
 * is built on those two. Adding fails until add is overridden, and clear and the remove methods
 * need an iterator that supports remove. Every bulk operation walks a RandomAccess List by index,
 * which avoids creating an iterator, and any other collection through its iterator; both walk in
 * iteration order.
 */
public abstract class ExAbstractCollection<E> implements IExCollection<E> {

    /**
     * Returns {@code true} if any element of the input {@link Collection} matches the search condition.
     *
     * @param search the search condition
     *
     * @return {@code true} if any {@link Collection} element matches the search condition, {@code false} otherwise
     * including the case when the {@link Collection} is empty
     */
    @Override
    public boolean any(@NotNull Ops.Search<E> search) {
        // The size is read once before the loop, so the callback must not add or remove elements
        // of this collection while it runs, or indexes go out of range or get skipped.
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            // Stops at the first match, so the condition may run on only some of the elements. An
            // empty collection gives false.
            for (int i = 0; i < size; i++)
                if (search.op(list.get(i)))
                    return true;
        } else {
            for (E e : this)
                if (search.op(e))
                    return true;
        }
        return false;
    }

    /**
     * Executes the operation over each element of the {@link Collection}.
     *
     * @param op the operation code block
     */
    @Override
    public void each(@NotNull Ops.Op<E> op) {
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++)
                op.op(list.get(i));
        } else {
            for (E e : this)
                op.op(e);
        }
    }

    /**
     * Returns a new list whose elements are calculated by applying the map function on each element of the input
     * {@link Collection}.
     *
     * @param map the map operation
     * @param <S> new type of the list elements
     *
     * @return the list of the mapped values
     */
    @Override
    @NotNull
    public <S> IExList<S> collect(@NotNull Ops.Map<E, S> map) {
        // The new list keeps the iteration order. Null mapped values are kept, unlike findResults.
        final IExList<S> result = new ExArrayList<>();
        collect(result, map);
        return result;
    }

    /**
     * Stores in the {@code out} {@link Collection} all values which are calculated by applying the map function on each
     * element of the input {@link Collection}.
     *
     * @param out the output {@link Collection}
     * @param map the map operation
     * @param <S> new type of the list elements
     */
    @Override
    public <S> void collect(@NotNull Collection<S> out, @NotNull Ops.Map<E, S> map) {
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++)
                out.add(map.op(list.get(i)));
        } else {
            for (E e : this)
                out.add(map.op(e));
        }
    }

    /**
     * Returns a new {@link Map} whose keys are calculated by applying the map function on each element of the input
     * {@link Collection}.
     *
     * @param map a map operation, which will produce the keys in the output {@link Map}
     * @param <S> new type of the map keys
     *
     * @return the new {@link Map} instance
     */
    @NotNull
    @Override
    public <S> Map<S, E> collectEntries(@NotNull Ops.Map<E, S> map) {
        // Backed by a HashMap, so the entries have no defined order. Duplicate keys keep the last
        // element.
        final Map<S, E> result = new HashMap<>();
        collectEntries(result, map);
        return result;
    }

    /**
     * Stores in the {@code out} {@link Map} all entries whose keys are calculated by applying the map function on each
     * element of the input {@link Collection}.
     *
     * @param map a map operation, which will produce the keys in the {@link Map}
     * @param out the output {@link Map}
     * @param <S> new type of the map keys
     * @param <M> the output {@link Map}
     *
     * @return the {@code out} {@link Map} instance
     */
    @NotNull
    @Override
    public <S, M extends Map<S, E>> M collectEntries(@NotNull M out, @NotNull Ops.Map<E, S> map) {
        // A later element whose key equals an earlier one overwrites it, so each key keeps the
        // last element in iteration order.
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++) {
                final E e = list.get(i);
                out.put(map.op(e), e);
            }
        } else {
            for (E e : this)
                out.put(map.op(e), e);
        }
        return out;
    }

    /**
     * Stores in the {@code out} {@link Map} lists of all elements, whose keys are calculated by applying the map
     * function on each element of the input {@link Collection}.
     *
     * @param out the output {@link Map}
     * @param map a map operation, which will produce the keys in the {@link Map}
     * @param <S> new type of the map keys
     * @param <M> the output {@link Map}
     *
     * @return the {@code out} {@link Map} instance
     */
    @NotNull
    @Override
    public <S, M extends Map<S, IExList<E>>> M map(@NotNull M out, @NotNull Ops.Map<E, S> map) {
        // Groups into the caller's map with ExLinkedList values. Unlike groupBy, a null key is
        // kept as a group. Lists already in out for a key are appended to, not replaced.
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++) {
                final E e = list.get(i);
                S key = map.op(e);
                IExList<E> value = out.get(key);
                if (value == null) {
                    value = new ExLinkedList<>();
                    out.put(key, value);
                }
                value.add(e);
            }
        } else {
            for (E e : this) {
                S key = map.op(e);
                IExList<E> value = out.get(key);
                if (value == null) {
                    value = new ExLinkedList<>();
                    out.put(key, value);
                }
                value.add(e);
            }
        }
        return out;
    }

    /**
     * Returns the number of elements in the input {@link Collection} that match the search condition.
     *
     * @param search the search condition
     *
     * @return the number of elements matching the condition
     */
    @Override
    public int count(@NotNull Ops.Search<E> search) {
        // Counts matches of the condition, not elements, so an empty collection gives 0.
        int found = 0;
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++)
                if (search.op(list.get(i)))
                    found++;
        } else {
            for (E e : this)
                if (search.op(e))
                    found++;
        }
        return found;
    }

    /**
     * Returns the first {@link Collection} element matching the search condition.
     *
     * @param search the search condition
     *
     * @return the first found element or {@code null} if there is no suitable element
     */
    @Override
    @Nullable
    public E find(@NotNull Ops.Search<E> search) {
        // A null return means either no match or a matching element that is itself null.
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++) {
                final E e = list.get(i);
                if (search.op(e))
                    return e;
            }
        } else {
            for (E e : this)
                if (search.op(e))
                    return e;
        }
        return null;
    }

    /**
     * Stores all {@link Collection} elements matching the search condition.
     *
     * @param out    a {@link Collection} for result storing
     * @param search the search condition
     */
    @Override
    public void findAll(@NotNull Collection<E> out, @NotNull Ops.Search<E> search) {
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++) {
                final E e = list.get(i);
                if (search.op(e))
                    out.add(e);
            }
        } else {
            for (E e : this)
                if (search.op(e))
                    out.add(e);
        }
    }

    /**
     * Returns the list of all {@link Collection} element matching the search condition.
     *
     * @param search the search condition
     *
     * @return the list of found elements
     */
    @NotNull
    @Override
    public IExList<E> findAll(@NotNull Ops.Search<E> search) {
        // A new ExArrayList is filled in iteration order, and is empty when nothing matches.
        IExList<E> result = new ExArrayList<>();
        findAll(result, search);
        return result;
    }

    /**
     * Returns the first not {@code null} value from the {@link Collection}.
     *
     * @param map a map operation
     * @param <S> a value type
     *
     * @return the first not {@code null} value from the {@link Collection}
     */
    @Override
    public <S> S findResult(@NotNull Ops.Map<E, S> map) {
        // Returns null when no element maps to a non-null value.
        return findResult(null, map);
    }

    /**
     * Returns the first not {@code null} value from the {@link Collection} or the default value.
     *
     * @param def the default value
     * @param map a map operation
     * @param <S> a value type
     *
     * @return the first not {@code null} value from the {@link Collection}
     */
    @Override
    public <S> S findResult(S def, @NotNull Ops.Map<E, S> map) {
        // The map operation stops at the first non-null result, so it may run on only some of the
        // elements. def is returned only when every result is null, including when the collection
        // is empty.
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++) {
                final S result = map.op(list.get(i));
                if (result != null)
                    return result;
            }
        } else {
            for (E e : this) {
                final S result = map.op(e);
                if (result != null)
                    return result;
            }
        }
        return def;
    }

    /**
     * Returns the list of all {@link Collection} element, producing not {@code null} values by applying the map
     * operation on them.
     *
     * @param map the map operation
     * @param <S> new type of the list elements
     *
     * @return the list of found elements
     */
    @NotNull
    @Override
    public <S> IExList<S> findResults(@NotNull Ops.Map<E, S> map) {
        IExList<S> result = new ExArrayList<>();
        findResults(result, map);
        return result;
    }

    /**
     * Stores in the {@code out} {@link Collection} all values which are calculated by applying the map function on each
     * element of the input {@link Collection}. The {@code null} values will be ignored.
     *
     * @param out the output {@link Collection}
     * @param map the map operation
     * @param <S> new type of the list elements
     */
    @Override
    public <S> void findResults(@NotNull Collection<S> out, @NotNull Ops.Map<E, S> map) {
        // Null results are skipped, so out may get fewer values than there are elements.
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++) {
                final S s = map.op(list.get(i));
                if (s != null)
                    out.add(s);
            }
        } else {
            for (E e : this) {
                final S s = map.op(e);
                if (s != null)
                    out.add(s);
            }
        }
    }


    /**
     * Returns a new {@link Map} with lists whose keys are calculated by applying the map function on each element of
     * the input {@link Collection}.
     *
     * @param map a map operation, which will produce the keys in the output {@link Map}
     * @param <S> a type of key elements in the output {@link Map}
     *
     * @return the new {@link Map} instance
     */
    @NotNull
    @Override
    public <S> Map<S, IExList<E>> groupBy(@NotNull Ops.Map<E, S> map) {
        // Backed by a HashMap, so groups have no defined order. Within each group the elements
        // keep their iteration order.
        final Map<S, IExList<E>> out = new HashMap<>();
        groupBy(out, map);
        return out;
    }

    /**
     * Stores in the {@code out} {@link Map} lists of all elements, whose keys are calculated by applying the map
     * function on each element of the input {@link Collection}.
     *
     * @param out the output {@link Map}
     * @param map a map operation, which will produce the keys in the {@link Map}
     * @param <S> a type of key elements in the output {@link Map}
     */
    @Override
    public <S> void groupBy(@NotNull Map<S, IExList<E>> out, @NotNull Ops.Map<E, S> map) {
        // Elements whose key is null are dropped. Groups use ExArrayList values and, as in map,
        // existing lists in out are extended.
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++) {
                final E e = list.get(i);
                final S key = map.op(e);
                if (key != null) {
                    IExList<E> value = out.get(key);
                    if (value == null) {
                        value = new ExArrayList<>();
                        out.put(key, value);
                    }
                    value.add(e);
                }
            }
        } else {
            for (E e : this) {
                final S key = map.op(e);
                if (key != null) {
                    IExList<E> value = out.get(key);
                    if (value == null) {
                        value = new ExArrayList<>();
                        out.put(key, value);
                    }
                    value.add(e);
                }
            }
        }
    }

    /**
     * An acc operation applied successively to every element in the list (front to the end),
     * each time on the accumulated result and the next {@link Collection} element.
     *
     * @param acc the acc operation
     *
     * @return result result value of applying acc operation over every element
     */
    @Override
    public E inject(@NotNull Ops.Acc<E> acc) {
        return inject(null, acc);
    }

    /**
     * An acc operation applied successively to every element in the list (front to the end),
     * each time on the accumulated result, starting with {@code initial}, and the next {@link Collection} element.
     *
     * @param initial the initial value of the acc operation
     * @param acc     the acc operation
     *
     * @return result result value of applying acc operation over every element
     */
    @Override
    public E inject(E initial, @NotNull Ops.Acc<E> acc) {
        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            int i = 0;
            if (initial == null && size > 0)
                initial = list.get(i++);
            for (; i < size; i++)
                initial = acc.op(initial, list.get(i));
        } else {
            boolean first = true;
            for (E e : this) {
                if (first && initial == null) {
                    first = false;
                    initial = e;
                    continue;
                }
                initial = acc.op(initial, e);
            }
        }
        return initial;
    }

    /**
     * Conversion of the {@link Collection} elements to the string.
     * Special elements insertion to the non-extreme positions.
     *
     * @param prefix    the string prefix
     * @param separator special element inserted between non-extreme entries of {@link Collection}
     *
     * @return resulting string
     */
    @NotNull
    @Override
    public String join(@Nullable E prefix, String separator) {
        final StringBuilder result = new StringBuilder();

        final boolean hasPrefix = prefix != null;
        if (hasPrefix)
            result.append(prefix);

        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            int size = size();
            for (int i = 0; i < size; i++) {
                // The prefix is treated as a leading item, so a separator also follows it. With
                // prefix p, separator "-" and elements a, b the result is "p-a-b". With no
                // elements it is just "p", and with no prefix it is "a-b". Null elements print as
                // "null".
                if (i > 0 || hasPrefix)
                    result.append(separator);
                result.append(String.valueOf(list.get(i)));
            }
        } else {
            // The first element is written outside the loop so that no separator comes before it
            // unless there is a prefix.
            final Iterator<E> it = this.iterator();
            if (it.hasNext()) {
                if (hasPrefix)
                    result.append(separator);
                result.append(String.valueOf(it.next()));
            }

            while (it.hasNext()) {
                result.append(separator);
                result.append(String.valueOf(it.next()));
            }
        }
        return result.toString();
    }

    /**
     * Conversion of the {@link Collection} elements to the string.
     * Special elements insertion to the non-extreme positions.
     *
     * @param separator special element inserted between non-extreme entries of {@link Collection}
     *
     * @return resulting string
     */
    @NotNull
    @Override
    public String join(String separator) {
        return join(null, separator);
    }

    /**
     * Splits a {@link Collection} into two disjoint sub-collections or pairs:
     * {@code pair::0} (elements that do not match the search condition) and {@code pair::1} (elements that match that
     * condition).
     *
     * @param search the search condition
     *
     * @return a pair of sub-lists
     */
    @NotNull
    @Override
    public IExList<IExList<E>> split(@NotNull Ops.Search<E> search) {
        final IExList<E> trueE = new ExArrayList<>();
        final IExList<E> falseE = new ExArrayList<>();

        if (this instanceof RandomAccess && this instanceof List) {
            List<E> list = (List<E>) this;
            final int size = size();
            for (int i = 0; i < size; i++) {
                final E e = list.get(i);
                if (search.op(e))
                    trueE.add(e);
                else
                    falseE.add(e);
            }
        } else {
            for (E entry : this)
                if (search.op(entry))
                    trueE.add(entry);
                else
                    falseE.add(entry);
        }
        // The order is fixed: index 0 holds the elements that do not match and index 1 the ones
        // that do. Both lists always exist, even if empty, and keep their relative order.
        final IExList<IExList<E>> out = new ExArrayList<>();
        out.add(falseE);
        out.add(trueE);
        return out;
    }

    /**
     * Recurses into every element that is itself an Iterable, to any depth, so only leaves reach
     * out. Recursion depth equals nesting depth. Inner elements are added to out unchecked as E.
     */
    private void flattenIn(@NotNull Collection<E> out, Iterable<E> iterable) {
        if (iterable instanceof RandomAccess && iterable instanceof List) {
            List<E> list = (List<E>) iterable;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                E e = list.get(i);
                if (e instanceof Iterable)
                    flattenIn(out, (Iterable<E>) e);
                else
                    out.add(e);
            }
        } else {
            for (E e : iterable)
                if (e instanceof Iterable)
                    flattenIn(out, (Iterable<E>) e);
                else
                    out.add(e);
        }
    }

    /**
     * Flattens all internal {@link Iterable} elements.
     *
     * @return the flattened {@code this} {@link Collection}
     */
    @NotNull
    @Override
    public IExList<E> flatten() {
        IExList<E> out = new ExArrayList<E>();
        flattenIn(out, this);
        return out;
    }

    @Override
    public boolean add(E e) {
        throw new UnsupportedOperationException();
    }

    /**
     * Each element goes through add, so with the default add this throws on the first element. An
     * empty c returns false without calling add.
     */
    @Override
    public boolean addAll(@NotNull Collection<? extends E> c) {
        boolean modified = false;
        for (E e : c)
            if (add(e))
                modified = true;
        return modified;
    }

    /**
     * Removes one element at a time through the iterator, so it needs an iterator that supports
     * remove.
     */
    @Override
    public void clear() {
        Iterator<E> e = iterator();
        while (e.hasNext()) {
            e.next();
            e.remove();
        }
    }

    /**
     * A null o is matched with == and never calls equals. Otherwise o.equals is called on each
     * element, so o's equals decides the match.
     */
    @Override
    public boolean contains(@Nullable Object o) {
        Iterator<E> e = iterator();
        if (o != null) {
            while (e.hasNext())
                if (o.equals(e.next()))
                    return true;
        } else {
            while (e.hasNext())
                if (e.next() == null)
                    return true;
        }
        return false;
    }

    /**
     * An empty c always gives true.
     */
    @Override
    public boolean containsAll(@NotNull Collection<?> c) {
        for (Object e : c)
            if (!contains(e))
                return false;
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Relies on size() alone, so its cost is the cost of size().
        return size() == 0;
    }

    /**
     * Only the first equal element in iteration order is removed.
     */
    @Override
    public boolean remove(@Nullable Object o) {
        Iterator<E> it = iterator();
        if (o != null) {
            while (it.hasNext()) {
                if (o.equals(it.next())) {
                    it.remove();
                    return true;
                }
            }
        } else {
            while (it.hasNext()) {
                if (it.next() == null) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Membership is decided by c.contains, once per element of this collection.
     */
    @Override
    public boolean removeAll(@NotNull Collection<?> c) {
        Iterator<E> it = iterator();
        boolean modified = false;
        while (it.hasNext()) {
            if (c.contains(it.next())) {
                it.remove();
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Every element that c does not contain is removed through the iterator.
     */
    @Override
    public boolean retainAll(@NotNull Collection<?> c) {
        Iterator<E> it = iterator();
        boolean modified = false;
        while (it.hasNext())
            if (!c.contains(it.next())) {
                it.remove();
                modified = true;
            }
        return modified;
    }

    @NotNull
    @Override
    public Object[] toArray() {
        // Assumes the iterator yields exactly size() elements. If it yields fewer, it.next()
        // throws, and any extra ones are not copied.
        final int size = size();
        final Iterator<E> it = iterator();
        final Object[] result = new Object[size];
        for (int i = 0; i < size; i++)
            result[i] = it.next();
        return result;
    }

    @NotNull
    @Override
    public <T> T[] toArray(@NotNull T[] a) {
        final int size = size();
        // An array that is too small is replaced by a new one of the same component type, found
        // through reflection. Otherwise the caller's array is filled in place. Elements that are
        // not of that type cause an ArrayStoreException.
        if (size > a.length)
            a = (T[]) Array.newInstance(a.getClass().getComponentType(), size);
        final Iterator<E> it = iterator();
        int i = 0;
        while (it.hasNext())
            a[i++] = (T) it.next();
        // If the array is longer than the collection, the slot right after the last element is set
        // to null. Slots after that are left unchanged.
        if (i < a.length)
            a[i] = null;
        return a;
    }

    @Override
    public abstract int size();


    /**
     * This class extends Object directly and does not override equals, so equality and hash are
     * both by identity.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @NotNull
    @Override
    public String toString() {
        // Shows only the class name and the size, not the elements. For three elements the text
        // looks like "pkg.Cls[]:(size = 3)".
        return String.format("%s[]:(size = %s)", getClass().getName(), size());
    }

    @NotNull
    @Override
    public abstract Iterator<E> iterator();
}
