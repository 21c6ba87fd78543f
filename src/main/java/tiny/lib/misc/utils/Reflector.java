package tiny.lib.misc.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tiny.lib.log.L;

/**
 * Набор методов для работы с полями, методами, классами через рефлексию. Удобен для хака
 */
public class Reflector {

    /**
     * зарезервированная ссылка на ненайденный конструктор
     */
    @NotNull
    public static final C NO_CTOR = new C(null);
    /**
     * зарезервированная ссылка на ненайденный метод
     */
    @NotNull
    public static final M NO_METHOD = new M(null);
    /**
     * зарезервированная ссылка на ненайденное поле
     */
    @NotNull
    public static final F NO_FIELD = new F(null);

    /**
     * Wraps a constructor that may be absent. isFound is true exactly when c is non-null, and
     * NO_CTOR is the shared value for a failed lookup.
     */
    public static class C {
        public final boolean isFound;
        @Nullable
        public final Constructor c;

        /**
         * setAccessible runs once here, so every later call through this wrapper skips Java access
         * checks.
         */
        C(@Nullable Constructor constr) {
            this.isFound = (constr != null);
            this.c = constr;
            if (constr != null) {
                constr.setAccessible(true);
            }
        }

        /**
         * создает новый объект класса с помощью конструктора. исключения логируются
         *
         * @param initArgs аргументы вызова конструктора
         * @return созданный объект или null если не вышло
         */
        @SuppressWarnings({"unchecked"})
        @Nullable
        public <T>
        T newInstance(Object... initArgs) {
            // For NO_CTOR, c is null. The NullPointerException falls into the catch below, so the
            // call logs and returns null instead of throwing.
            try {
                return (T) c.newInstance(initArgs);
            } catch (Exception e) {
                L.e("newInstance(%s): ", e, new Object[]{(c != null) ? c.getDeclaringClass().getName() : null});
                return null;
            }
        }
    }

    /**
     * Wraps a method that may be absent. isFound is true exactly when m is non-null, and NO_METHOD
     * is the shared value for a miss.
     */
    public static class M {
        public final boolean isFound;
        @Nullable
        public final Method m;

        M(@Nullable Method method) {
            this.isFound = (method != null);
            this.m = method;
            if (method != null)
                method.setAccessible(true);
        }

        /**
         * вызов метода, исключения будут залоггированы
         *
         * @param instance    (this) объект
         * @param methodParms аргументы метода
         * @return результат выполнения метода или null, если не вышло вызвать или вернулся null
         */
        @SuppressWarnings({"unchecked"})
        @Nullable
        public <T>
        T invoke(Object instance, Object... methodParms) {
            // Checked first, so a method that was never found returns null without logging an
            // error on every call.
            if (!isFound) {
                return null;
            }
            try {
                // The cast to T is unchecked and erased, so a wrong result type is not caught
                // here. It throws ClassCastException at the caller's assignment; invokeCastSafe
                // keeps that inside.
                return (T) m.invoke(instance, methodParms);
            } catch (Exception e) {
                L.e("Method.M(%s).invoke(%s): ", e, new Object[]{(m != null) ? m.getName() : null, instance});
            }
            return null;
        }

        /**
         * вызов метода, исключения будут залоггированы
         *
         * @param instance    (this) объект
         * @param methodParms аргументы метода
         * @return результат выполнения метода или null, если не вышло вызвать, вернулся null или не прошло приведение типов
         */
        @SuppressWarnings({"unchecked"})
        public <T>
        T invokeCastSafe(@NotNull Class<T> clazz, Object instance, Object... methodParms) {
            Object o = invoke(instance, methodParms);
            if (o == null) {
                return null;
            }
            try {
                // Pass a wrapper type such as Integer.class for primitive results. Class.cast
                // never accepts a value for a primitive class like int.class.
                return clazz.cast(o);
            } catch (ClassCastException e) {
                L.e("Method.M(%s).invoke(%s): ", e, new Object[]{(m != null) ? m.getName() : null, instance});
            }
            return null;
        }

        /**
         * вызывает метод
         *
         * @param instance    (this)
         * @param methodParms параметры
         * @return результат выполнения или null если не вышло вызвать
         */
        @SuppressWarnings({"unchecked"})
        @Nullable
        public <T>
        T invokeUnsafe(Object instance, Object... methodParms) throws IllegalAccessException, InvocationTargetException {
            // Same as !isFound. IllegalAccessException, InvocationTargetException and unchecked
            // errors such as IllegalArgumentException all reach the caller.
            if (m == null) {
                return null;
            }
            return (T) m.invoke(instance, methodParms);
        }
    }

    /**
     * Wraps a field that may be absent. isFound is true exactly when f is non-null, and NO_FIELD
     * is the shared value for a miss.
     */
    public static class F {
        public final boolean isFound;
        @Nullable
        public final Field f;

        public F(@Nullable Field fld) {
            this.isFound = (fld != null);
            this.f = fld;
            if (fld != null) {
                fld.setAccessible(true);
            }
        }

        /**
         * возвращает значение поля. исключения логируются
         *
         * @param instanceObj (this)
         * @return значение поля или null, мб не найдено и вернуло я null
         */
        @SuppressWarnings({"unchecked", "UnusedDeclaration"})
        @Nullable
        public <T>
        T get(Object instanceObj) {
            try {
                // Pass null as instanceObj for a static field. On NO_FIELD the
                // NullPointerException is caught and logged, and the result is null.
                return (T) f.get(instanceObj);
            } catch (Exception e) {
                L.e("Reflector.F(%s).get(%s)", e, new Object[]{(f != null) ? f.getName() : null, instanceObj});
            }
            return null;
        }

        /**
         * возвращает значение поля. исключения логируются
         *
         * @param instanceObj (this)
         * @return значение поля или null, мб не найдено и вернуло я null или не прошло приведение типов
         */
        @SuppressWarnings({"unchecked"})
        @Nullable
        public <T>
        T getCastSafe(@NotNull Class<T> clazz, Object instanceObj) {
            Object o = get(instanceObj);
            if (o == null) {
                return null;
            }
            try {
                return clazz.cast(o);
            } catch (ClassCastException e) {
                L.e("Reflector.F(%s).get(%s)", e, new Object[]{(f != null) ? f.getName() : null, instanceObj});
            }
            return null;
        }

        /**
         * Returns false when the field is missing or the write is rejected. The error is logged,
         * not thrown.
         */
        public boolean set(Object instanceObj, Object value) {
            try {
                f.set(instanceObj, value);
                return true;
            } catch (Exception e) {
                L.e("Reflector.F(%s).set(%s)", e, new Object[]{(f != null) ? f.getName() : null, instanceObj});
            }
            return false;
        }

        public int getInt(Object instanceObj) {
            try {
                // Field.getInt also widens byte, short and char fields. A failure returns 0, which
                // cannot be told apart from a stored 0.
                return f.getInt(instanceObj);
            } catch (Exception e) {
                L.e("Reflector.F(%s).getInt(%s)", e, new Object[]{(f != null) ? f.getName() : null, instanceObj});
            }
            return 0;
        }
    }

    /**
     * getConstructor sees only public constructors declared by fromClass itself, and parms must
     * match exactly. A null class ends in NO_CTOR through the caught exception.
     */
    @NotNull
    public static C findCtor(@Nullable Class<?> fromClass, Class<?>... parms) {
        try {
            return new C(fromClass.getConstructor(parms));
        } catch (Exception ignored) {
        }
        return NO_CTOR;
    }

    /**
     * Получить метод класса в виде объекта
     *
     * @param fromClass класс в котором ищем
     * @param name      имя метода
     * @param parms     через запятую аргументы
     * @return объект с методом, с методом будет null если не нашло ничего
     */
    @NotNull
    public static M findMethod(@Nullable
                               Class<?> fromClass, @NotNull String name, Class<?>... parms) {
        // getDeclaredMethod finds any visibility, but only in one class, so the loop walks up the
        // superclass chain. Object is tried before stopping, so its methods are found. Parameter
        // types must match exactly, with no boxing or subtypes. A null class throws inside the try
        // and returns NO_METHOD.
        while (true) {
            try {
                return new M(fromClass.getDeclaredMethod(name, parms));
            } catch (Exception ignored) {
            }
            if (fromClass == null || fromClass == Object.class) {
                return NO_METHOD;
            }
            fromClass = fromClass.getSuperclass();
        }
    }

    /**
     * Получить метод класса в виде объекта, кидает исключение если ничего не нашло
     *
     * @param fromClass класс в котором ищем
     * @param name      имя метода
     * @param parms     через запятую аргументы
     * @return объект с методом
     * @throws NoSuchMethodException если метод не найден
     */
    @NotNull
    public static M findMethodUnsafe(@Nullable
                                     Class<?> fromClass, @NotNull String name, Class<?>... parms) throws NoSuchMethodException {
        while (true) {
            try {
                return new M(fromClass.getDeclaredMethod(name, parms));
            } catch (Exception ignored) {
            }
            if (fromClass == null || fromClass == Object.class) {
                // The message names the last class tried: "in class Object" after a full walk, or
                // null when fromClass was null.
                throw new NoSuchMethodException(String.format("Method %s not found in class %s", name,
                        fromClass != null ? fromClass.getSimpleName() : null));
            }
            fromClass = fromClass.getSuperclass();
        }
    }

    /**
     * поиск метода с кешем: сохраняем M для класса объекта, чтобы не искать метод повторно.
     *
     * @param cache     кеш для метода. обычно private static final HashMap<Class<?>, M> для самого себя
     * @param fromClass класс объекта (не метода, так как метод может быть родительским)
     * @param name      имя метода
     * @param parms     аргументы
     * @return метод из кеша
     */
    @NotNull
    public static M findMethod(@NotNull HashMap<Class<?>, M> cache, @NotNull Class<?> fromClass, @NotNull String name, Class<?>... parms) {
        // The key is the class only, not name or parms, so each cache map must serve a single
        // method signature. Misses are stored too, as NO_METHOD, so a failed lookup is never
        // repeated. Any other access to the map must also synchronize on it.
        synchronized (cache) {
            M result = cache.get(fromClass);
            if (result == null) {
                result = findMethod(fromClass, name, parms);
                cache.put(fromClass, result);
            }
            return result;
        }
    }

    /**
     * Получить объект класс поля
     *
     * @param fromClass класс в котором ищем
     * @param name      имя поля
     * @return объект с полем, с полем будет null если не нашло ничего
     */
    @NotNull
    @SuppressWarnings("UnusedDeclaration")
    public static F findField(@Nullable Class<?> fromClass, @NotNull String name) {
        // Stops before Object, not after it as findMethod does. Only the superclass chain is
        // searched, so constants declared in implemented interfaces are not found.
        while (fromClass != null) {
            try {
                return new F(fromClass.getDeclaredField(name));
            } catch (Exception ignored) {
            }
            fromClass = fromClass.getSuperclass();
            if (fromClass == Object.class) {
                break;
            }
        }
        return NO_FIELD;
    }

    /**
     * возвращает класс по его полному имени
     *
     * @param name полное имя класса
     * @return объект класс или null, если класс не найден
     */
    @Nullable
    public static Class<?> findClass(@NotNull String name) {
        try {
            // Class.forName uses the class loader of Reflector and initializes the class, running
            // its static initializers. Errors such as NoClassDefFoundError or
            // ExceptionInInitializerError are not Exceptions and pass through.
            return Class.forName(name);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * возвращает класс по его имени и пакету
     *
     * @param pkg       пакет в котором искать
     * @param classname собственно класс в этом пакете
     * @return объект класс или null, если класс не найден
     */
    @Nullable
    public static Class<?> findClass(@NotNull String pkg, @NotNull String classname) {
        // Example: "android.os" and "Build" give "android.os.Build". A nested class needs '$' in
        // classname, or findInnerClass.
        return findClass(pkg + '.' + classname);
    }

    /**
     * Находит внутренний класс class1>$innerclassname><br/>
     * Например класс com.test.MyClassA$MyClassB
     *
     * @param clazz          класс в котором ищется внутренний class2 с именем class1$class2
     * @param innerclassname собственно внутренний класс
     * @return объект класс или null, если класс не найден
     */
    @Nullable
    public static Class<?> findInnerClass(@NotNull Class<?> clazz, @NotNull String innerclassname) {
        // For deeper nesting, pass the rest of the binary name, e.g. "B$C" for A$B$C.
        return findClass(clazz.getName() + '$' + innerclassname);
    }

    /**
     * Достает статическое поле int
     *
     * @param clazz       класс в котором ищется поле
     * @param fieldName   имя поля
     * @param notFoundVal значение не найденного поля
     * @return значение или notFoundVal
     */
    public static int getStaticInt(@Nullable Class<?> clazz, @NotNull String fieldName, int notFoundVal) {
        if (clazz == null) {
            return notFoundVal;
        }
        // notFoundVal covers only a missing class or field. A field that exists but is non-static
        // or not int-compatible yields 0 from getInt.
        F f = Reflector.findField(clazz, fieldName);
        if (!f.isFound) {
            return notFoundVal;
        }
        return f.getInt(null);
    }

    /**
     * Достает статическое поле int
     *
     * @param classname   имя класса в котором ищется поле
     * @param fieldName   имя поля
     * @param notFoundVal значение не найденного поля
     * @return значение или notFoundVal
     */
    public static int getStaticInt(@NotNull String classname, @NotNull String fieldName, int notFoundVal) {
        Class<?> clazz = findClass(classname);
        return getStaticInt(clazz, fieldName, notFoundVal);
    }

    /**
     * Достает статическое поле String
     *
     * @param clazz       класс в котором ищется поле
     * @param fieldName   имя поля
     * @param notFoundVal значение не найденного поля
     * @return значение или notFoundVal
     */
    @SuppressWarnings({"UnusedDeclaration"})
    @Nullable
    public static String getStaticString(@Nullable Class<?> clazz, @NotNull String fieldName, String notFoundVal) {
        if (clazz == null) {
            return notFoundVal;
        }
        F f = Reflector.findField(clazz, fieldName);
        if (!f.isFound) {
            return notFoundVal;
        }
        // Only a missing class or field gives notFoundVal. A failed read gives null, and a
        // non-String value makes this cast throw ClassCastException to the caller.
        return (String) f.get(null);
    }

    /**
     * Достает статическое поле String
     *
     * @param classname   имя класса в котором ищется поле
     * @param fieldName   имя поля
     * @param notFoundVal значение не найденного поля
     * @return значение или notFoundVal
     */
    @SuppressWarnings({"UnusedDeclaration"})
    @Nullable
    public static String getStaticString(@NotNull final String classname, @NotNull String fieldName, String notFoundVal) {
        Class<?> clazz = findClass(classname);
        return getStaticString(clazz, fieldName, notFoundVal);
    }

}
