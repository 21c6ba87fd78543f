/*
 * Caches each enum type's constants in static concurrent maps, so lookups by ordinal or by loose
 * name skip repeated reflection. cacheValues and from share the ordinal array cache, which is
 * filled lazily on first use. parse keeps a separate per-type name table. Concurrent first calls
 * may build an entry twice, and the later put replaces an equal one.
 */
package tiny.lib.misc.utils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Enums {
    private static ConcurrentHashMap<Class<? extends Enum>, Object[]> map = new ConcurrentHashMap<Class<? extends Enum>, Object[]>();

    private static ConcurrentHashMap<Class<? extends Enum>, HashMap<String, Enum>> mapByName = new ConcurrentHashMap<Class<? extends Enum>, HashMap<String, Enum>>();

    @SuppressWarnings("unchecked")
    public static void cacheValues(@NotNull final Class<? extends Enum> clazz) {
        Object[] enumConstants = map.get(clazz);
        if (enumConstants != null)
            return;

        enumConstants = clazz.getEnumConstants();
        map.put(clazz, enumConstants);
    }

    @SuppressWarnings("unchecked")
    @NotNull
    public static <E extends Enum>
    E from(@NotNull final Class<E> clazz, final int ordinal) {
        Object[] enumConstants = map.get(clazz);

        if (enumConstants == null) {
            enumConstants = clazz.getEnumConstants();
            map.put(clazz, enumConstants);
        }

        // An ordinal outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
        return (E) enumConstants[ordinal];
    }

    @NotNull
    public static <E extends Enum> E parse(@Nullable String name, @NotNull final E defaultValue) {
        if (name == null)
            return defaultValue;

        @SuppressWarnings("unchecked")
        final Class<E> enumType = (Class<E>) defaultValue.getDeclaringClass();
        HashMap<String, Enum> hashMap = mapByName.get(enumType);

        if (hashMap == null) {
            hashMap = new HashMap<String, Enum>();

            @SuppressWarnings("unchecked")
            final E[] values = enumType.getEnumConstants();
            for (E e : values) {
                String enumName = e.name().toLowerCase();
                hashMap.put(enumName, e);
                // Each constant is keyed by its lowercased name and by that name without
                // underscores, so FOO_BAR answers to foo_bar and foobar. If two constants collapse
                // to the same key, the later one wins.
                hashMap.put(enumName.replaceAll("_+", ""), e);
            }

            mapByName.put(enumType, hashMap);
        }

        name = name.toLowerCase();

        Enum e = hashMap.get(name);

        if (e != null) {
            //noinspection unchecked
            return (E) e;
        }

        // The second try drops underscores, colons and hyphens: "Foo-Bar" lowercases to foo-bar
        // and misses, then becomes foobar and matches FOO_BAR.
        String newName = name.replaceAll("[_:-]+", "");
        e = hashMap.get(newName);

        if (e != null) {
            //noinspection unchecked
            return (E) e;
        }

        // An unmatched name, like a null one, yields defaultValue rather than an error.
        return defaultValue;
    }
}
