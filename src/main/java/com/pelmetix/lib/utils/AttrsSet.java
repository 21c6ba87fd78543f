/*
 * Provides an in-memory AttributeSet backed by an array of Attr records, each holding a namespace,
 * a name, a name resource id, a Type tag and a boxed value. Name-based lookups go through a
 * HashMap keyed by namespace and name, which is filled from the array on the first such lookup;
 * index-based lookups read the array directly. A typed getter returns the stored value only when
 * the record's Type matches, and otherwise the caller's default. Unknown names resolve to a shared
 * NONE record. Class, position, id, style and list queries return fixed values and consult no
 * records.
 */
package com.pelmetix.lib.utils;

import android.util.AttributeSet;

import java.util.HashMap;

@Deprecated
public class AttrsSet implements AttributeSet {

    private static final String NS_ANDROID = "http://schemas.android.com/apk/res/android";

    /**
     * Joins namespace and local name with a colon; for example, ("ns", "step") gives "ns:step".
     * findAttr and Attr.getMapKey must both build keys this way for lookups to match.
     */
    private static String mapKey(String ns, String name) {
        return ns + ":" + name;
    }

    /**
     * Records in the order the caller supplied; index-based getters use these positions, so an
     * out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    private final Attr[] attrs;

    /**
     * Filled lazily by findAttr. A later record with the same namespace:name key overwrites an
     * earlier one, so name lookups see the last such record while index lookups still reach each
     * one.
     */
    private final HashMap<String, Attr> attrsMap;

    /**
     * Returned for unknown names so callers need no null check; its Type None fails every typed
     * check, so each typed getter falls back to its default.
     */
    private static final Attr NONE = new Attr("", "", 0, Type.None, "");

    private Attr findAttr(final String ns, final String name) {
        final int mapSize = attrsMap.size();

        // initial hashing
        if( mapSize < 1 && mapSize != attrs.length) {
            for( final Attr attr: attrs )
                attrsMap.put(attr.getMapKey(), attr);
        }

        final Attr a = attrsMap.get(mapKey(ns, name));

        return (a == null) ? NONE : a;
    }

    public AttrsSet(Attr[] attrs) {
        super();

        this.attrs = attrs;
        this.attrsMap = new HashMap<String, Attr>();
    }

    @Override
    public String getClassAttribute() {
        return null;
    }

    @Override
    public int getAttributeCount() {
        return attrs.length;
    }

    @Override
    public String getAttributeName(int index) {
        return attrs[index].name;
    }

    @Override
    public String getAttributeValue(int index) {
        // Calls toString on the boxed value, so an IntAttr holding 5 yields "5".
        return attrs[index].value.toString();
    }

    @Override
    public String getAttributeValue(final String ns, final String name) {
        final Attr a = findAttr(ns, name);

        return a.value.toString();
    }

    @Override
    public String getPositionDescription() {
        return null;
    }

    @Override
    public int getAttributeNameResource(int index) {
        return attrs[index].nameResId;
    }

    @Override
    public boolean getAttributeBooleanValue(final String ns, final String name, boolean defaultValue) {
        final Attr a = findAttr(ns, name);

        // The cast follows the type check, so a record tagged Bool must hold a Boolean or a
        // ClassCastException is thrown.
        return (a.type == Type.Bool) ? (Boolean) a.value : defaultValue;
    }

    @Override
    public int getAttributeResourceValue(final String ns, final String name, int defaultValue) {
        final Attr a = findAttr(ns, name);

        // Only records tagged ResId count as references; Attrs relies on this to choose between
        // loading a resource and parsing a literal.
        return (a.type == Type.ResId) ? (Integer) a.value : defaultValue;
    }

    @Override
    public int getAttributeIntValue(final String ns, final String name, int defaultValue) {
        final Attr a = findAttr(ns, name);

        return (a.type == Type.Int) ? (Integer) a.value : defaultValue;
    }

    @Override
    public int getAttributeUnsignedIntValue(final String ns, final String name, int defaultValue) {
        final Attr a = findAttr(ns, name);

        // Reads the same Int records as the signed getter, with no unsigned conversion.
        return (a.type == Type.Int) ? (Integer) a.value : defaultValue;
    }

    @Override
    public float getAttributeFloatValue(final String ns, final String name, float defaultValue) {
        final Attr a = findAttr(ns, name);

        return (a.type == Type.Float) ? (Float) a.value : defaultValue;
    }

    @Override
    public String getIdAttribute() {
        return null;
    }

    @Override
    public int getIdAttributeResourceValue(int defaultValue) {
        return defaultValue;
    }

    @Override
    public int getAttributeResourceValue(int index, int defaultValue) {
        final Attr a = attrs[index];

        return (a.type == Type.ResId) ? (Integer) a.value : defaultValue;
    }

    @Override
    public int getStyleAttribute() {
        return 0;
    }

    @Override
    public int getAttributeListValue(String ns, String name, String[] options, int defaultValue) {
        return defaultValue;
    }

    @Override
    public boolean getAttributeBooleanValue(int index, boolean defaultValue) {
        final Attr a = attrs[index];

        return (a.type == Type.Bool) ? (Boolean) a.value : defaultValue;
    }

    @Override
    public int getAttributeIntValue(int index, int defaultValue) {
        final Attr a = attrs[index];

        return (a.type == Type.Int) ? (Integer) a.value : defaultValue;
    }

    @Override
    public int getAttributeUnsignedIntValue(int index, int defaultValue) {
        final Attr a = attrs[index];

        return (a.type == Type.Int) ? (Integer) a.value : defaultValue;
    }

    @Override
    public float getAttributeFloatValue(int index, float defaultValue) {
        final Attr a = attrs[index];

        return (a.type == Type.Float) ? (Float) a.value : defaultValue;
    }

    @Override
    public int getAttributeListValue(int index, String[] options, int defaultValue) {
        return 0;
    }

    /**
     * Immutable attribute record; the protected constructor limits creation to subclasses such as
     * IntAttr and to this package.
     */
    public static class Attr {

        public final String ns;

        public final String name;

        public final int nameResId;

        public final Type type;

        public final Object value;

        protected Attr(String ns, String name, int nameResId, Type type, Object value) {
            super();

            this.ns = ns;
            this.name = name;
            this.nameResId = nameResId;
            this.type = type;
            this.value = value;
        }

        String getMapKey() {
            return mapKey(ns, name);
        }

    }

    /**
     * Boxes an int value, and the Type argument decides which getter can read it: Type.ResId makes
     * getAttributeResourceValue return it, while Type.Int makes getAttributeIntValue return it.
     */
    public static class IntAttr extends Attr {

        public IntAttr(String ns, String name, int nameResId, Type type, int value) {
            super(ns, name, nameResId, type, value);
        }

        /**
         * Short form that fixes the namespace to the platform's android URI.
         */
        public IntAttr(String name, int nameResId, Type type, int value) {
            super(NS_ANDROID, name, nameResId, type, value);
        }

    }

    public static enum Type {

        None, ResId, Int, Bool, Float, Style, Id

    }

}
